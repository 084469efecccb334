/*
 * Builds a PIN pad entirely in code: a cancel icon, a hidden hint line, a framed row of six boxes
 * and a three-column keypad. Key taps add to or trim one StringBuilder, and after each change
 * every box is redrawn from it, so that buffer is the only input state. Once it holds six digits,
 * more key presses do nothing until delete or cleanInputPin shortens it. The owner wires the
 * cancel icon through getImgCancel, because this view attaches no click handler to it.
 */
package com.android.mileslife.view.widget.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.R;

/**
 * Six-digit PIN entry with its own number pad: a cancel button, a hint line
 * (R.id.pay_ret_hint_tv, hidden until the owner shows it), six boxes that fill with dots, and
 * keys 1-9, 0 and delete. When the sixth digit is typed the whole PIN goes to the
 * OnPasswordInputFinish listener. The system keyboard is never used.
 */
public class PasswordView extends LinearLayout {

    private static final int PIN_LENGTH = 6;

    /**
     * Holds the digits typed so far and never grows past PIN_LENGTH. Only inputDigit, deleteDigit
     * and cleanInputPin write to it, and each calls refreshBoxes afterwards.
     */
    private final StringBuilder mPin = new StringBuilder();
    private final TextView[] mBoxes = new TextView[PIN_LENGTH];
    private ImageView mImgCancel;
    private OnPasswordInputFinish mOnFinish;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        buildViews(context);
    }

    /**
     * Converts dp to pixels and truncates. For example, 0.5 dp on a 1.5x screen gives 0.75, which
     * becomes 0, so callers wrap 1 dp and 0.5 dp sizes in Math.max(1, ...).
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildViews(Context context) {
        mImgCancel = new ImageView(context);
        mImgCancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mImgCancel.setPadding(dp(12), dp(12), dp(12), dp(12));
        addView(mImgCancel, new LayoutParams(dp(48), dp(48)));

        TextView hintTv = new TextView(context);
        // The id lets the owner find this line with findViewById and show a message in it; this
        // class never changes the line after building it.
        hintTv.setId(R.id.pay_ret_hint_tv);
        hintTv.setTextColor(0xFFE64340);
        hintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintTv.setGravity(Gravity.CENTER);
        hintTv.setVisibility(GONE);
        LayoutParams hintLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintLp.bottomMargin = dp(8);
        addView(hintTv, hintLp);

        LinearLayout boxesRow = new LinearLayout(context);
        boxesRow.setOrientation(HORIZONTAL);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(1, dp(1)), 0xFFCCCCCC);
        frame.setColor(Color.WHITE);
        boxesRow.setBackground(frame);
        // Dividers go only before boxes 1 to 5, so the six boxes get five lines between them.
        // Weight 1 with width 0 gives each box an equal share of the row.
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFCCCCCC);
                boxesRow.addView(divider, new LayoutParams(Math.max(1, dp(1)), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(0xFF333333);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            mBoxes[i] = box;
            boxesRow.addView(box, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        LayoutParams boxesLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        boxesLp.leftMargin = dp(24);
        boxesLp.rightMargin = dp(24);
        boxesLp.bottomMargin = dp(24);
        addView(boxesRow, boxesLp);

        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        keypad.setBackgroundColor(0xFFE5E5E5);
        // The blank entry fills the bottom-left cell so that 0 sits under 8. It gets no background
        // or listener, so it shows the grey keypad colour and ignores taps.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
        for (final String key : keys) {
            TextView keyTv = new TextView(context);
            keyTv.setText(key);
            keyTv.setGravity(Gravity.CENTER);
            keyTv.setTextColor(0xFF333333);
            keyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if (!key.isEmpty()) {
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD1D1D1));
                background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
                keyTv.setBackground(background);
                keyTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("⌫".equals(key)) {
                            deleteDigit();
                        } else {
                            inputDigit(key);
                        }
                    }
                });
            }
            // Width 0 with a column weight of 1 splits each row into three equal keys. Margins of
            // at least one pixel let the grey keypad background show through as grid lines.
            GridLayout.LayoutParams keyLp = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            keyLp.width = 0;
            keyLp.height = dp(54);
            int gap = Math.max(1, dp(0.5f));
            keyLp.setMargins(gap, gap, gap, gap);
            keypad.addView(keyTv, keyLp);
        }
        addView(keypad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void inputDigit(String digit) {
        // A full buffer blocks extra digits, so the listener is called once for each time the PIN
        // reaches six digits.
        if (mPin.length() >= PIN_LENGTH) {
            return;
        }
        mPin.append(digit);
        refreshBoxes();
        // Digits typed before setOnFinishInput still fill the boxes; reaching six digits then
        // calls no listener.
        if (mPin.length() == PIN_LENGTH && mOnFinish != null) {
            mOnFinish.inputFinish(mPin.toString());
        }
    }

    private void deleteDigit() {
        if (mPin.length() > 0) {
            mPin.deleteCharAt(mPin.length() - 1);
            refreshBoxes();
        }
    }

    private void refreshBoxes() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // For example, with three digits typed, boxes 0 to 2 show a dot and boxes 3 to 5 are
            // blank.
            mBoxes[i].setText(i < mPin.length() ? "●" : "");
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinish) {
        mOnFinish = onFinish;
    }

    public ImageView getImgCancel() {
        return mImgCancel;
    }

    /**
     * Empties the entered digits.
     */
    public void cleanInputPin() {
        // Clearing does not call the listener, so the owner can call this after a wrong PIN and
        // let the user type again.
        mPin.setLength(0);
        refreshBoxes();
    }
}
