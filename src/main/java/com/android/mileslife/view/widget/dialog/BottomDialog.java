/*
 * Builds the whole sheet in the private constructor, so create() takes a snapshot of the Builder:
 * options added after create() never appear. The constructor assembles a vertical root that holds
 * a rounded white card for the title and options and a second rounded card for cancel, then sets
 * the window to sit at the bottom at full width. The static helpers row, rounded, divider and dp
 * produce the pieces. show() only displays the dialog already built.
 */
package com.android.mileslife.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet sliding up from the bottom: an optional title, one row per option and a separate
 * cancel row. Tapping an option closes the sheet and then runs its listener; cancel, back or a
 * tap outside only close it.
 */
public class BottomDialog {

    private final Dialog mDialog;

    private BottomDialog(Builder builder) {
        Context context = builder.context;
        mDialog = new Dialog(context, R.style.XXDialogStyle);
        mDialog.setCanceledOnTouchOutside(true);

        int gap = dp(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(rounded(context, Color.WHITE));
        // Puts a divider only between rows, never above the first one. With a title and two
        // options the card reads title, divider, option, divider, option; with no title it reads
        // option, divider, option.
        boolean first = true;
        if (!TextUtils.isEmpty(builder.title)) {
            TextView titleTv = row(context, builder.title, builder.titleColor, 13);
            // The title has no click listener, so it drops the pressed overlay that row() gives
            // every row.
            titleTv.setBackground(null);
            group.addView(titleTv);
            first = false;
        }
        for (final Option option : builder.options) {
            if (!first) {
                group.addView(divider(context));
            }
            first = false;
            TextView optionTv = row(context, option.text, option.color, 17);
            optionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running the listener, so the sheet is already closing when
                    // the option's action starts; a null listener just closes the sheet.
                    mDialog.dismiss();
                    if (option.listener != null) {
                        option.listener.onOptionClick();
                    }
                }
            });
            group.addView(optionTv);
        }
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancel gets its own rounded card, set apart from the option card by the top margin
        // below.
        TextView cancelTv = row(context, context.getString(R.string.action_cancel), Color.parseColor("#007aff"), 17);
        cancelTv.setBackground(rounded(context, Color.WHITE));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.topMargin = gap;
        root.addView(cancelTv, cancelLp);

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the two rounded white cards and the gaps
            // around them visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.window_bottom_in_bottom_out);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width plus bottom gravity pins the sheet to the screen's bottom edge;
            // wrap_content height lets it grow with the number of options.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static GradientDrawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 10));
        return drawable;
    }

    private static TextView row(Context context, String text, int color, int textSizeSp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(context, 52));
        int pad = dp(context, 10);
        tv.setPadding(pad, pad, pad, pad);
        // StateListDrawable picks the first state set that matches, so the empty set must come
        // last to act as the default after the pressed state.
        StateListDrawable pressed = new StateListDrawable();
        pressed.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x11000000));
        pressed.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        tv.setBackground(pressed);
        return tv;
    }

    private static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // Keeps the half-dp line at least 1 px: at density 1.0, 0.5 casts to 0 and is raised to 1.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 0.5f))));
        return line;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    private static class Option {
        final String text;
        final int color;
        final OnOptionClickListener listener;

        Option(String text, int color, OnOptionClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Collects the title and options; create builds the sheet. Options are shown in adding order.
     */
    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Gray is used only when setTitle is never called, and then no title row appears anyway.
         */
        private int titleColor = Color.GRAY;
        private final List<Option> options = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * An empty title shows no title row.
         */
        public Builder setTitle(String title, int color) {
            this.title = title;
            this.titleColor = color;
            return this;
        }

        public Builder addOption(String text, int color, OnOptionClickListener listener) {
            options.add(new Option(text, color, listener));
            return this;
        }

        public BottomDialog create() {
            return new BottomDialog(this);
        }
    }
}
