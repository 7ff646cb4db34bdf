package app.puzzle;

public interface PuzzleTask {

    void setWidth(int width);

    void start2();

    /**
     * Implementations store the total for the build to use, so call this before start2.
     */
    int computeHeight();

    void setCallback(BasePuzzleTask.PuzzleCallback callback);
}
