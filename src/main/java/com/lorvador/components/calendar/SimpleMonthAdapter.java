package com.lorvador.components.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

/**
 * One SimpleMonthView per month, from the current month on. Without a date rule the calendar
 * picks a range: the first tap sets its first end, the second its last end (then the controller
 * hears the range), a third tap starts over. With a date rule (JSON with "startTime",
 * "endTime" as year-month-day and an "unUse" list) it picks a single day and ends at the
 * endTime month; otherwise it runs to December of the controller's maximum year.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder>
        implements SimpleMonthView.OnDayClickListener {

    private static final int MONTHS_IN_YEAR = 12;

    private final Context mContext;
    private final DatePickerController mController;
    private final TypedArray mTypedArray;
    private final int[] mDate;
    private final String mRuleJson;
    private final boolean mSingleDay;
    private final int mFirstYear;
    private final int mFirstMonth;
    private final int mItemCount;
    private final SelectedDays<CalendarDay> mSelectedDays = new SelectedDays<>();

    SimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray, int[] date, String ruleJson) {
        mContext = context;
        mController = controller;
        mTypedArray = typedArray;
        mDate = date;
        mRuleJson = ruleJson;
        mSingleDay = !TextUtils.isEmpty(ruleJson);
        Calendar now = Calendar.getInstance();
        mFirstYear = now.get(Calendar.YEAR);
        mFirstMonth = now.get(Calendar.MONTH);
        int[] end = mSingleDay ? ruleDate("endTime") : null;
        int count;
        if (end != null) {
            count = (end[0] - mFirstYear) * MONTHS_IN_YEAR + (end[1] - 1) - mFirstMonth + 1;
        } else {
            count = (controller.getMaxYear() - mFirstYear + 1) * MONTHS_IN_YEAR - mFirstMonth;
        }
        mItemCount = Math.max(1, count);
    }

    /**
     * {year, month 1-based} of a rule date, or null when the rule has no usable one.
     */
    private int[] ruleDate(String key) {
        try {
            String[] parts = new JSONObject(mRuleJson).optString(key).split("-");
            if (parts.length >= 2 && TextUtils.isDigitsOnly(parts[0]) && TextUtils.isDigitsOnly(parts[1])
                    && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                if (year > 1 && month >= 1 && month <= MONTHS_IN_YEAR) {
                    return new int[]{year, month};
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Position of the month of the first selectable day (the rule's startTime or the given
     * date), 0 when that is this month, in the past or unknown.
     */
    int firstSelectablePosition() {
        int year;
        int month;
        if (mSingleDay) {
            int[] start = ruleDate("startTime");
            if (start == null) {
                return 0;
            }
            year = start[0];
            month = start[1] - 1;
        } else if (mDate != null && mDate.length > 2 && mDate[0] > 0 && mDate[1] > 0) {
            year = mDate[0];
            month = mDate[1] - 1;
        } else {
            return 0;
        }
        int position = (year - mFirstYear) * MONTHS_IN_YEAR + month - mFirstMonth;
        return Math.max(0, Math.min(position, mItemCount - 1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleMonthView view = new SimpleMonthView(mContext, mDate, mRuleJson, mTypedArray);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setClickable(true);
        view.setOnDayClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleMonthView monthView = holder.simpleMonthView;
        HashMap<String, Integer> params = new HashMap<>();
        int month = (mFirstMonth + position) % MONTHS_IN_YEAR;
        int year = mFirstYear + (mFirstMonth + position) / MONTHS_IN_YEAR;

        CalendarDay first = mSelectedDays.getFirst();
        CalendarDay last = mSelectedDays.getLast();
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_BEGIN_YEAR, first != null ? first.year : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_BEGIN_MONTH, first != null ? first.month : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_BEGIN_DAY, first != null ? first.day : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_LAST_YEAR, last != null ? last.year : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_LAST_MONTH, last != null ? last.month : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_SELECTED_LAST_DAY, last != null ? last.day : -1);
        params.put(SimpleMonthView.VIEW_PARAMS_YEAR, year);
        params.put(SimpleMonthView.VIEW_PARAMS_MONTH, month);
        params.put(SimpleMonthView.VIEW_PARAMS_WEEK_START, Calendar.getInstance().getFirstDayOfWeek());
        monthView.reuse();
        monthView.setMonthParams(params);
        monthView.invalidate();
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    @Override
    public void onDayClick(SimpleMonthView simpleMonthView, CalendarDay calendarDay) {
        if (calendarDay != null) {
            mController.onDayOfMonthSelected(calendarDay.year, calendarDay.month, calendarDay.day);
            setSelectedDay(calendarDay);
        }
    }

    private void setSelectedDay(CalendarDay calendarDay) {
        if (mSingleDay) {
            mSelectedDays.setFirst(calendarDay);
            mSelectedDays.setLast(calendarDay);
        } else if (mSelectedDays.getFirst() != null && mSelectedDays.getLast() == null) {
            mSelectedDays.setLast(calendarDay);
            mController.onDateRangeSelected(mSelectedDays);
        } else if (mSelectedDays.getLast() != null) {
            mSelectedDays.setFirst(calendarDay);
            mSelectedDays.setLast(null);
        } else {
            mSelectedDays.setFirst(calendarDay);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleMonthView simpleMonthView;

        ViewHolder(SimpleMonthView itemView) {
            super(itemView);
            simpleMonthView = itemView;
        }
    }

    /**
     * A day of the calendar; month is 0-based.
     */
    public static class CalendarDay {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * A new Calendar at the start of this day.
         */
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar;
        }
    }

    /**
     * The two ends of a pick, in tap order; last is null until the second tap.
     */
    public static class SelectedDays<K> {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        void setLast(K last) {
            this.last = last;
        }
    }
}
