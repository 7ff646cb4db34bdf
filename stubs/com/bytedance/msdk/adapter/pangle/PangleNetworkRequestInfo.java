// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Pangle app id and slot id sent along with a splash request.
package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {
    private final String appId;
    private final String adnSlotId;

    public PangleNetworkRequestInfo(String appId, String adnSlotId) {
        this.appId = appId;
        this.adnSlotId = adnSlotId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdnSlotId() {
        return adnSlotId;
    }
}
