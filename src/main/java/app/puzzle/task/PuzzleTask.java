package app.puzzle.task;

/**
 * Contract for save/share jobs. isValid reports whether the cached input is still held, and
 * execute depends on it.
 */
public interface PuzzleTask {
    //用户开始保存/分享
    void execute();


    boolean isValid();

    //释放内存
    void clear();
}
