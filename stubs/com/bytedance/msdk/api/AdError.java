// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Error handed to the load/show failure callbacks.
package com.bytedance.msdk.api;

public class AdError {
    private static final int ERROR_CODE_NO_AD = 20005;

    private final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load gets: nothing to show. */
    public static AdError noFill() {
        return new AdError(ERROR_CODE_NO_AD, "no fill");
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "'}";
    }
}
