/*
 * Fixed-size popup menu of seven options, numbered zero to six, that reports each tap to an
 * OptionListener as the option's index. setMode picks which pair of leading options is shown:
 * modes 0 and 2 show options zero and one, and any other mode shows options two and three. Mode
 * never changes options four to six. setOptionVisible then hides or shows only the first option of
 * the active pair, so it should be called after setMode; until setMode runs, mode is 0. Tapping
 * option zero or one closes the popup, while the other options leave it open.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.image.ScreenUtil;

import com.melladex.puzzle.R;

public class OptionPopup extends PopupWindow implements View.OnClickListener {

    public LinearLayout optionZero, optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix;
    public OptionListener listener;
    /**
     * Only the values 0 and 2 are treated specially; every other value selects the second option
     * pair.
     */
    public int mode;

    public OptionPopup(Context context) {
        super(context);
        // Sizes are given in dp and converted to pixels, so the popup is 330 by 60 dp at any
        // screen density.
        this.setWidth(ScreenUtil.dpToPx(context, 330));
        this.setHeight(ScreenUtil.dpToPx(context, 60));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_option, null);
        ViewGroup.LayoutParams menuParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(menuParams);
        this.setContentView(contentView);
        // Touches outside the popup are allowed to reach it, and the transparent background means
        // only the inflated layout's own drawing is visible.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        bindViews(contentView);
    }

    /**
     * Finds all seven option views in the inflated layout and routes every click to onClick. Each
     * id must exist in the layout, or assigning the click listener fails with a
     * NullPointerException.
     */
    public final void bindViews(View root) {
        optionZero = root.findViewById(R.id.optionZero);
        optionOne = root.findViewById(R.id.optionOne);
        optionTwo = root.findViewById(R.id.optionTwo);
        optionThree = root.findViewById(R.id.optionThree);
        optionFour = root.findViewById(R.id.optionFour);
        optionFive = root.findViewById(R.id.optionFive);
        optionSix = root.findViewById(R.id.optionSix);

        optionZero.setOnClickListener(this);
        optionOne.setOnClickListener(this);
        optionFive.setOnClickListener(this);
        optionSix.setOnClickListener(this);
        optionTwo.setOnClickListener(this);
        optionThree.setOnClickListener(this);
        optionFour.setOnClickListener(this);

    }

    /**
     * Toggles only the first option of the current group: optionZero in modes 0 and 2, and
     * optionTwo in any other mode.
     */
    public void setOptionVisible(boolean isOptionVisible) {
        if (isOptionVisible) {
            if (mode != 0 && mode != 2) {
                optionTwo.setVisibility(View.VISIBLE);
            } else {
                optionZero.setVisibility(View.VISIBLE);
            }
        } else {
            if (mode != 0 && mode != 2) {
                optionTwo.setVisibility(View.GONE);
            } else {
                optionZero.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * 切换mode
     */
    public void setMode(int mode) {
        // Stored so that setOptionVisible can later tell which pair is active.
        this.mode = mode;
        if (mode == 0 || mode == 2) {
            optionTwo.setVisibility(View.GONE);
            optionThree.setVisibility(View.GONE);
            optionZero.setVisibility(View.VISIBLE);
            optionOne.setVisibility(View.VISIBLE);
        } else {
            optionZero.setVisibility(View.GONE);
            optionOne.setVisibility(View.GONE);
            optionTwo.setVisibility(View.VISIBLE);
            optionThree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.optionZero:
                if (listener != null) {
                    listener.onOptionSelected(0);
                }
                // dismiss runs even when no listener is set.
                dismiss();
                break;

            case R.id.optionOne:
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
                dismiss();
                break;

            case R.id.optionTwo:
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
                break;

            case R.id.optionThree:
                if (listener != null) {
                    listener.onOptionSelected(3);
                }
                break;

            case R.id.optionFour:
                if (listener != null) {
                    listener.onOptionSelected(4);
                }
                break;

            case R.id.optionFive:
                if (listener != null) {
                    listener.onOptionSelected(5);
                }
                break;

            case R.id.optionSix:
                if (listener != null) {
                    listener.onOptionSelected(6);
                }
                break;
        }
    }

    public interface OptionListener {

        /**
         * action is the tapped option's index, from 0 to 6, matching the views optionZero through
         * optionSix.
         */
        void onOptionSelected(int action);
    }
}
