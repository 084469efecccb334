package com.lorvador.components.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dortalin.lorvador.components.R;

import java.util.Locale;

/**
 * Vertical list of months to pick days from. Colours and sizes come from the DayPickerView
 * styleable attributes of the layout. Nothing shows until setController is called.
 */
public class DayPickerView extends RecyclerView {

    private final TypedArray mTypedArray;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept for the life of the view: every month view reads its colours and sizes from it.
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DayPickerView);
        setLayoutManager(new LinearLayoutManager(context));
        setVerticalScrollBarEnabled(false);
        setFadingEdgeLength(0);
    }

    /**
     * Range picking, with the days before date ({year, month 1-based, day}) greyed, or before
     * today when date is null or incomplete. lang and country set the language of month and
     * weekday names.
     */
    public void setController(DatePickerController controller, int[] date, String lang, String country) {
        start(controller, date, null, lang, country);
    }

    /**
     * Single-day picking under a date rule: JSON with "startTime" and "endTime" (year-month-day)
     * and an "unUse" list of such dates that cannot be picked.
     */
    public void setController(DatePickerController controller, String ruleJson, String lang, String country) {
        start(controller, null, ruleJson, lang, country);
    }

    private void start(DatePickerController controller, int[] date, String ruleJson, String lang, String country) {
        // The month views read month and weekday names from the default locale.
        Locale.setDefault(new Locale(lang, country));
        SimpleMonthAdapter adapter = new SimpleMonthAdapter(getContext(), controller, mTypedArray, date, ruleJson);
        setAdapter(adapter);
        scrollToPosition(adapter.firstSelectablePosition());
    }
}
