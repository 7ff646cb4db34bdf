package app.puzzle;

public interface PuzzleTask {

    void setWidth(int width);

    void start();

    /**
     * Implementations store the total for the build to use, so call this before start.
     */
    int computeHeight();

    void setCallback(BasePuzzleTask.PuzzleCallback callback);
}
