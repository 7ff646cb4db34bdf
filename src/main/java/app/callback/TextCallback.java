package app.callback;

/**
 * Receives a text value and a label value through separate calls.
 */
public interface TextCallback {

    void onText(String text);

    void onLabel(String label);
}
