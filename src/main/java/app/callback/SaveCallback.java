package app.callback;

/**
 * Result of a save task: the saved path, or a failure message.
 */
public interface SaveCallback {

    void onSaved(String path);

    void onFailed(String message);
}
