/*
 * Runs PuzzleAdapter.showPopup for the listener's holder and position when the posted message
 * executes.
 */
package app.puzzle.adapter;

public class ShowPopupRunnable implements Runnable {

    private final PuzzleItemClickListener listener;

    public ShowPopupRunnable(PuzzleItemClickListener listener){
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.adapter.showPopup(listener.holder,listener.position);
    }

}
