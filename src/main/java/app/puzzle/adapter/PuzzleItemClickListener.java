/*
 * Handles clicks on PuzzleAdapter rows. A tap on a selected row deselects it and hides its mark in
 * place. Otherwise the tap makes this bean the only selected one, rebinds all rows and posts the
 * popup to the row's container.
 */
package app.puzzle.adapter;

import android.view.View;

import com.melladex.puzzle.bean.PuzzleBean;

public class PuzzleItemClickListener implements View.OnClickListener {

    final PuzzleAdapter adapter;
    final PuzzleBean bean;
    final PuzzleAdapter.PuzzleViewHolder holder;
    final int position;

    public PuzzleItemClickListener(PuzzleAdapter adapter, PuzzleBean bean, PuzzleAdapter.PuzzleViewHolder holder, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (bean.isSelected()) {
            bean.setSelected(false);
            holder.selectedMark.setVisibility(View.GONE);
        } else {
            for (PuzzleBean puzzleBean : adapter.puzzleBeans) {
                if (puzzleBean == bean) {
                    puzzleBean.setSelected(true);
                } else {
                    puzzleBean.setSelected(false);
                }
            }

            adapter.notifyDataSetChanged();

            // Posted so that the popup opens after the current click handling, once the rebind has
            // been requested.
            holder.container.post(new ShowPopupRunnable(this));

        }
    }

}
