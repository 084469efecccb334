/*
 * Draws one calendar month as a custom View: a month-and-year title, a row of weekday names, and a
 * grid of day numbers with markers for a begin day and a last day and a filled band for the days
 * between them. Taps on the grid become a CalendarDay that goes to the listener only if it passes
 * the selectable-day checks. The constructor reads style attributes into colors and into static
 * sizes, then initView builds the paints from them. setMonthParams must be called with month and
 * year before measuring or drawing, and onSizeChanged must have supplied the width that both
 * drawing and hit-testing divide into seven columns. Bounds come either from a rule JSON (start,
 * end and unusable days) or from a minimum date array.
 */
package com.lorvador.components.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dortalin.lorvador.components.R;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The size fields marked static below are shared by every instance, so each new view overwrites
 * them with the sizes from its own TypedArray.
 */
class SimpleMonthView extends View {
    /**
     * Keys of the map given to setMonthParams; month and year are always read, and every other key
     * keeps the view's previous value when it is absent.
     */
    public static final String VIEW_PARAMS_HEIGHT = "height";
    public static final String VIEW_PARAMS_YEAR = "year";
    public static final String VIEW_PARAMS_MONTH = "month";
    public static final String VIEW_PARAMS_WEEK_START = "week_start";
    public static final String VIEW_PARAMS_SELECTED_BEGIN_DAY = "selected_begin_day";
    public static final String VIEW_PARAMS_SELECTED_LAST_DAY = "selected_last_day";
    public static final String VIEW_PARAMS_SELECTED_BEGIN_MONTH = "selected_begin_month";
    public static final String VIEW_PARAMS_SELECTED_LAST_MONTH = "selected_last_month";
    public static final String VIEW_PARAMS_SELECTED_BEGIN_YEAR = "selected_begin_year";
    public static final String VIEW_PARAMS_SELECTED_LAST_YEAR = "selected_last_year";

    /**
     * DEFAULT_HEIGHT only seeds mMonthDivHeight before the constructor replaces it; MIN_HEIGHT is
     * the lower clamp applied to a row height passed in setMonthParams.
     */
    protected static int DEFAULT_HEIGHT = 32;
    protected static final int DEFAULT_NUM_ROWS = 6;
    protected static int MIN_HEIGHT = 10;
    protected static int DAY_SEPARATOR_WIDTH = 1;
    /**
     * Header height, weekday-label text size and marker half size are filled in by the constructor
     * from attributes or dimension resources.
     */
    protected static int MONTH_HEADER_HEIGHT;
    protected static int WEEK_NAME_BAR_SIZE;
    protected static int DAY_NUM_HALF_WIDTH;
    /**
     * Replaced in the constructor by 10dp converted to pixels; it pushes the first row of digits
     * down and lifts the small labels drawn above a digit.
     */
    protected static int DAY_ROW_MARGIN = 1;

    protected static int DAY_DIGIT_SIZE;
    protected static int MONTH_TITLE_SIZE;

    protected int mWidth;
    protected Paint mDayDigitPaint;
    protected Paint mMonthTitlePaint;
    protected Paint mSelectedCirclePaint;
    protected Paint mSelectedPointPaint;
    protected Paint mWeekPaint;
    protected boolean mHasToday = false;
    protected boolean mIsPrev = false;
    /**
     * Selection ends use -1 for "not set"; month is 0-based like Calendar.MONTH, and begin may
     * fall after last, which the drawing code handles in both orders.
     */
    protected int mSelectedBeginDay = -1;
    protected int mSelectedLastDay = -1;
    protected int mSelectedBeginMonth = -1;
    protected int mSelectedLastMonth = -1;
    protected int mSelectedBeginYear = -1;
    protected int mSelectedLastYear = -1;
    /**
     * Day of month of today when this view's month contains it, otherwise -1; mHasToday mirrors
     * that.
     */
    protected int mToday = -1;
    protected int mWeekStart = Calendar.SUNDAY;
    protected int mNumDays = 7;
    /**
     * Number of day cells, replaced by the length of the month in setMonthParams.
     */
    protected int mNumCells = mNumDays;
    /**
     * Calendar.DAY_OF_WEEK constant (1 for Sunday to 7 for Saturday) of the first day of the shown
     * month.
     */
    protected int mDayOfWeekStart = 0;
    protected int mMonth;
    protected int mYear;
    protected int mPadding = 0;
    protected int mNumRows = DEFAULT_NUM_ROWS;
    /**
     * Height of one week row in pixels; total view height is the header plus this times mNumRows.
     */
    protected int mMonthDivHeight = DEFAULT_HEIGHT;
    private OnDayClickListener mOnDayClickListener;
    private DateFormatSymbols mDateFormatSymbols = new DateFormatSymbols();
    private boolean isRuleJson = false;
    /**
     * Days that the rule JSON marks as not selectable; month is stored 0-based to match mMonth.
     */
    private LinkedList<UnUseDay> unUseDays = new LinkedList<>();

    /**
     * Month Calendar साठी template
     *
     * @param context context
     */
    public SimpleMonthView(Context context, int[] date, String ruleJson, TypedArray array) {
        super(context);
        // A non-empty rule JSON switches the view to rule mode, where clicks and greying follow a
        // start date, an end date and the unusable-day list.
        if (!TextUtils.isEmpty(ruleJson)) {
            isRuleJson = true;
            try {
                JSONObject jsonObject = new JSONObject(ruleJson);
                // Both values are split on '-' into year, month and day; optString gives an empty
                // string for a missing key, so every part stays 0.
                String startTime = jsonObject.optString("startTime");
                String endTime = jsonObject.optString("endTime");
                String[] _startTime = startTime.split("-");
                String[] _endTime = endTime.split("-");
                int[] _start_time = new int[3];
                int[] _end_time = new int[3];
                // Only the first three parts are used, and a part that is empty or not all digits
                // leaves its slot at 0.
                for (int j = 0; j < _startTime.length; j++) {
                    if (j < 3 && !TextUtils.isEmpty(_startTime[j]) && TextUtils.isDigitsOnly(_startTime[j])) {
                        _start_time[j] = Integer.parseInt(_startTime[j]);
                    }
                }
                // Zero parts are clamped: year 0 becomes 1, month 0 becomes index 0, day 0 becomes
                // 1, and the 1-based month is turned into Calendar's 0-based month.
                mMinSelectableDay.set(Calendar.YEAR, _start_time[0] < 1 ? 1 : _start_time[0]);
                mMinSelectableDay.set(Calendar.MONTH, ((_start_time[1] - 1) < 0) ? 0 : (_start_time[1] - 1));
                mMinSelectableDay.set(Calendar.DAY_OF_MONTH, _start_time[2] < 1 ? 1 : _start_time[2]);
                for (int j = 0; j < _endTime.length; j++) {
                    if (j < 3 && !TextUtils.isEmpty(_endTime[j]) && TextUtils.isDigitsOnly(_endTime[j])) {
                        _end_time[j] = Integer.parseInt(_endTime[j]);
                    }
                }
                // With no usable endTime the maximum becomes year 1, month index 0, day 1; the
                // rest of the class reads year 1 as "no upper bound". mMaxSelectableDay is
                // non-null whenever isRuleJson stays true.
                mMaxSelectableDay = Calendar.getInstance();
                mMaxSelectableDay.set(Calendar.YEAR, _end_time[0] < 1 ? 1 : _end_time[0]);
                mMaxSelectableDay.set(Calendar.MONTH, ((_end_time[1] - 1) < 0) ? 0 : (_end_time[1] - 1));
                mMaxSelectableDay.set(Calendar.DAY_OF_MONTH, _end_time[2] < 1 ? 1 : _end_time[2]);
                JSONArray jsonArray = jsonObject.optJSONArray("unUse");
                // A missing "unUse" array is treated as empty.
                int size = jsonArray != null ? jsonArray.length() : 0;
                for (int j = 0; j < size; j++) {
                    String[] dates = jsonArray.getString(j).split("-");
                    // Entries that do not split into exactly three parts are skipped; parts of a
                    // three-part entry go through parseInt, which throws NumberFormatException on
                    // a non-number, and that exception is not caught here.
                    if (dates.length == 3) {
                        UnUseDay unUseDay = new UnUseDay();
                        unUseDay.setYear(Integer.parseInt(dates[0]));
                        unUseDay.setMonth(Integer.parseInt(dates[1]) - 1);
                        unUseDay.setDay(Integer.parseInt(dates[2]));
                        unUseDays.add(unUseDay);
                    }
                }
            } catch (JSONException e) {
                // Any JSON error turns rule mode back off, so clicks and greying use the
                // minimum-date path instead.
                isRuleJson = false;
                e.printStackTrace();
            }
        } else if (date != null && date.length > 2) {
            // The date array holds year, 1-based month and day; it only sets the minimum when
            // month is positive and day non-zero, otherwise the minimum stays at the moment the
            // field was created.
            if (date[0] >= 0 && date[1] > 0 && date[2] != 0) {
                mMinSelectableDay.set(Calendar.YEAR, date[0] < 1 ? 1 : date[0]);
                mMinSelectableDay.set(Calendar.MONTH, ((date[1] - 1) < 0) ? 0 : (date[1] - 1));
                mMinSelectableDay.set(Calendar.DAY_OF_MONTH, date[2] < 1 ? 1 : date[2]);
            }
        }
        setBackgroundColor(0xFFFFFFFF);
        mDayOfWeekTypeface = context.getString(R.string.sans_serif);
        mMonthTitleTypeface = context.getString(R.string.sans_serif);
        // Attribute colors fall back to the library's default text color or to fixed values when
        // the attribute is not set.
        int defColor = ContextCompat.getColor(context, R.color.def_txt_clr);
        mCurrentDayTextColor = array.getColor(R.styleable.DayPickerView_colorCurrentDay, defColor);
        mMonthTextColor = array.getColor(R.styleable.DayPickerView_colorMonthName, defColor);
        mWeekTextColor = array.getColor(R.styleable.DayPickerView_colorDayName, 0xFF7B7B7B);
        mDayDigitTextColor = array.getColor(R.styleable.DayPickerView_colorNormalDay, defColor);
        mPreviousDayTextColor = array.getColor(R.styleable.DayPickerView_colorPreviousDay, 0xFFC1C1C1);
        mLinkedDayBgColor = array.getColor(R.styleable.DayPickerView_colorLinkedDaysBg, ContextCompat.getColor(context, R.color.linked_bg_clr));
        mSelectedDayDigitColor = array.getColor(R.styleable.DayPickerView_colorSelectedDayText, 0xFFFFFFFF);

        DAY_DIGIT_SIZE = array.getDimensionPixelSize(R.styleable.DayPickerView_textSizeDay,
                getResources().getDimensionPixelSize(R.dimen.day_digit_size));
        MONTH_TITLE_SIZE = array.getDimensionPixelSize(R.styleable.DayPickerView_textSizeMonth,
                getResources().getDimensionPixelSize(R.dimen.month_year_title_size));
        WEEK_NAME_BAR_SIZE = array.getDimensionPixelSize(R.styleable.DayPickerView_textSizeDayName,
                getResources().getDimensionPixelSize(R.dimen.text_size_day_name));
        MONTH_HEADER_HEIGHT = array.getDimensionPixelOffset(R.styleable.DayPickerView_headerMonthHeight,
                getResources().getDimensionPixelOffset(R.dimen.header_month_height));
        DAY_NUM_HALF_WIDTH = array.getDimensionPixelSize(R.styleable.DayPickerView_dayNumHalfWidth,
                getResources().getDimensionPixelOffset(R.dimen.day_num_half_width));
        // 10 dp in pixels.
        DAY_ROW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        // The configured calendar height minus the header, split evenly over six rows. Example:
        // 400px height and 100px header give rows of (400 - 100) / 6 = 50px.
        mMonthDivHeight = (array.getDimensionPixelSize(R.styleable.DayPickerView_calendarHeight,
                getResources().getDimensionPixelOffset(R.dimen.calendar_height)) - MONTH_HEADER_HEIGHT) / DEFAULT_NUM_ROWS;

        // When previous days are disabled, days before mMinSelectableDay are greyed and, outside
        // rule mode, their clicks are ignored.
        isPrevDayEnabled = array.getBoolean(R.styleable.DayPickerView_enablePreviousDay, false);
        mDrawRect = array.getBoolean(R.styleable.DayPickerView_drawRoundRect, true);

        mStringBuilder = new StringBuilder(50);
        // Must run last: initView reads the colors, sizes and typeface names assigned above.
        initView();
    }

    /**
     * Month Calendar साठी template
     *
     * @param context context
     */
    public SimpleMonthView(Context context, String ruleJson, TypedArray array) {
        // Passes an all-zero date array, which fails the month check in the main constructor, so
        // the minimum selectable day stays at the creation moment.
        this(context, new int[3], ruleJson, array);
    }

    /**
     * Rows needed to hold the leading blank cells plus every day. Example: offset 6 and 31 days
     * give 37 cells, 37 / 7 = 5 remainder 2, so 6 rows.
     */
    private int calculateNumRows() {
        int offset = findDayOffset();
        int dividend = (offset + mNumCells) / mNumDays;
        int remainder = (offset + mNumCells) % mNumDays;
        return dividend + (remainder > 0 ? 1 : 0);
    }

    private void drawMonthDayLabels(Canvas canvas) {
        // Labels sit in the middle of the weekday bar just below the month header.
        int y = MONTH_HEADER_HEIGHT + (WEEK_NAME_BAR_SIZE / 2);
        int dayWidthHalf = (mWidth - mPadding * 2) / (mNumDays * 2);
        // For the HK country setting the short weekday names are replaced with a fixed set of
        // strings in the 1-based layout that getShortWeekdays uses.
        if ("HK".equals(Locale.getDefault().getCountry())) {
            mDateFormatSymbols.setShortWeekdays(
                    new String[]{"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"});
        }
        String[] dayLabels = mDateFormatSymbols.getShortWeekdays();
        for (int i = 0; i < mNumDays; i++) {
            // Column i shows weekday (i + mWeekStart) mod 7; a result of 0 is not a valid
            // constant, but get on the lenient calendar gives back a normalized value from 1 to 7,
            // which indexes the 1-based label array.
            int calendarDay = (i + mWeekStart) % mNumDays;
            // Each column is 2 * dayWidthHalf wide and the label is centred in it. Example: width
            // 700 and no padding give dayWidthHalf 50, so centres at 50, 150, 250 and so on.
            int x = (2 * i + 1) * dayWidthHalf + mPadding;
            mDayLabelCalendar.set(Calendar.DAY_OF_WEEK, calendarDay);
            canvas.drawText(dayLabels[mDayLabelCalendar.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.getDefault()), x, y, mWeekPaint);
        }
    }

    private void drawMonthTitle(Canvas canvas) {
        int x = (mWidth + 2 * mPadding) / 2;
        // Places the title baseline in the middle of the header area above the weekday bar,
        // lowered by a third of the title text size.
        int y = (MONTH_HEADER_HEIGHT - WEEK_NAME_BAR_SIZE) / 2 + (MONTH_TITLE_SIZE / 3);
        // Lowercases the formatted month and year and then capitalizes only the first character.
        StringBuilder stringBuilder = new StringBuilder(getMonthAndYearString().toLowerCase());
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        canvas.drawText(stringBuilder.toString(), x, y, mMonthTitlePaint);
    }

    private int findDayOffset() {
        // Number of blank cells before day 1, counted from the week start. Example: the month
        // starts on Sunday (1) and the week on Monday (2): 1 < 2, so (1 + 7) - 2 = 6 and day 1
        // lands in the last column.
        return (mDayOfWeekStart < mWeekStart ? (mDayOfWeekStart + mNumDays) : mDayOfWeekStart) - mWeekStart;
    }

    /**
     * mDayLabelCalendar is only used to turn column numbers into weekday indexes; mCalendar is
     * moved to the first of the shown month by setMonthParams; today is captured once when the
     * view is created.
     */
    protected final Calendar mDayLabelCalendar = Calendar.getInstance();
    protected final Calendar mCalendar = Calendar.getInstance();
    protected final Calendar today = Calendar.getInstance();
    protected Calendar mMinSelectableDay = Calendar.getInstance();
    /**
     * Set only by a parsed rule JSON; it stays null in the minimum-date mode.
     */
    protected Calendar mMaxSelectableDay;

    private String mDayOfWeekTypeface;
    private String mMonthTitleTypeface;

    protected int mCurrentDayTextColor;
    protected int mMonthTextColor;
    protected int mWeekTextColor;
    protected int mDayDigitTextColor;
    protected int mPreviousDayTextColor;
    protected int mLinkedDayBgColor;
    protected int mSelectedDayDigitColor;

    protected final Boolean isPrevDayEnabled;
    protected final Boolean mDrawRect;

    protected final StringBuilder mStringBuilder;

    private String getMonthAndYearString() {
        mStringBuilder.setLength(0);
        long millis = mCalendar.getTimeInMillis();
        // Start and end are the same instant, and the flags ask for month and year without the day
        // of the month.
        return DateUtils.formatDateRange(getContext(), millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    private void onDayClick(SimpleMonthAdapter.CalendarDay calendarDay) {
        // Rule mode: a year-1 maximum means no end date was given and the click passes without any
        // range or unusable-day check; otherwise the day must lie within the bounds and not be in
        // the unusable list.
        if (isRuleJson) {
            int maxYear = mMaxSelectableDay.get(Calendar.YEAR);
            if (mOnDayClickListener != null && (maxYear == 1 || durDay(calendarDay.day, mMinSelectableDay, mMaxSelectableDay))) {
                mOnDayClickListener.onDayClick(this, calendarDay);
            }
        } else {
            // Outside rule mode a click passes when previous days are enabled or the day is not
            // before the minimum; nothing happens without a listener.
            if (mOnDayClickListener != null && (isPrevDayEnabled || !prevDay(calendarDay.day, mMinSelectableDay))) {
                mOnDayClickListener.onDayClick(this, calendarDay);
            }
        }
    }

    /**
     * Compares the given day of this view's month and year with the day held by the calendar
     * argument.
     */
    private boolean sameDay(int monthDay, Calendar today) {
        return mYear == today.get(Calendar.YEAR) && mMonth == today.get(Calendar.MONTH) && monthDay == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when the given day of the shown month falls strictly before the calendar's date,
     * checked year first, then month, then day.
     */
    private boolean prevDay(int day, Calendar calendar) {
        return mYear < calendar.get(Calendar.YEAR) ||
                (mYear == calendar.get(Calendar.YEAR) && mMonth < calendar.get(Calendar.MONTH)) ||
                mYear == calendar.get(Calendar.YEAR) && mMonth == calendar.get(Calendar.MONTH) &&
                        day < calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same as prevDay but also true on the calendar's own date.
     */
    private boolean prevDayV1(int day, Calendar calendar) {
        return mYear < calendar.get(Calendar.YEAR) ||
                (mYear == calendar.get(Calendar.YEAR) && mMonth < calendar.get(Calendar.MONTH)) ||
                mYear == calendar.get(Calendar.YEAR) && mMonth == calendar.get(Calendar.MONTH) &&
                        day <= calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when the given day of the shown month falls strictly after the calendar's date.
     */
    private boolean nextDay(int day, Calendar calendar) {
        return mYear > calendar.get(Calendar.YEAR) ||
                (mYear == calendar.get(Calendar.YEAR) && mMonth > calendar.get(Calendar.MONTH)) ||
                mYear == calendar.get(Calendar.YEAR) && mMonth == calendar.get(Calendar.MONTH) &&
                        day > calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A day is selectable when it is not before the start, not after the end and not in the
     * unusable list for this month and year.
     */
    private boolean durDay(int day, Calendar prev, Calendar next) {
        boolean isUnUsed = false;
        for (int i = 0, size = unUseDays.size(); i < size; i++) {
            final UnUseDay unUseDay = unUseDays.get(i);
            if (unUseDay.getDay() == day && unUseDay.getMonth() == mMonth && unUseDay.getYear() == mYear) {
                isUnUsed = true;
                break;
            }
        }
        return !prevDay(day, prev) && !nextDay(day, next) && !isUnUsed;
    }

    protected void drawMonthNums(Canvas canvas) {
        // Baseline of the first row: half the row height plus half the digit size, below the
        // header and the row margin. Example: row 50, digit 20, header 100, margin 30 give 35 - 1
        // + 100 + 30 = 164.
        int y = ((mMonthDivHeight + DAY_DIGIT_SIZE) / 2) - DAY_SEPARATOR_WIDTH + MONTH_HEADER_HEIGHT + DAY_ROW_MARGIN;
        int dayWidthHalf = (mWidth - mPadding * 2) / (mNumDays * 2);
        // j is the column of the current day; it starts after the leading blanks and wraps to 0 at
        // the end of each week.
        int j = findDayOffset();
        for (int day = 1; day <= mNumCells; day++) {
            int x = 2 * j * dayWidthHalf + dayWidthHalf + mPadding;
            if (isRuleJson) {
                // In rule mode a selected end only gets a rounded square in the accent color, with
                // no check-in or check-out label and no band between the ends.
                if (mMonth == mSelectedBeginMonth && mSelectedBeginDay == day && mSelectedBeginYear == mYear ||
                        mMonth == mSelectedLastMonth && mSelectedLastDay == day && mSelectedLastYear == mYear) {
                    if (mDrawRect) {
                        float[] corner = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
                        // The marker is a square of side 2 * DAY_NUM_HALF_WIDTH around the cell
                        // centre, raised a third of the digit size from the baseline so it sits
                        // around the digits.
                        RectF rectF = new RectF(x - DAY_NUM_HALF_WIDTH, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + DAY_NUM_HALF_WIDTH, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH);
                        Path path = new Path();
                        path.addRoundRect(rectF, corner, Path.Direction.CW);
                        canvas.drawPath(path, mSelectedPointPaint);
                    }
                }
            } else {
                if (mMonth == mSelectedBeginMonth && mSelectedBeginDay == day && mSelectedBeginYear == mYear ||
                        mMonth == mSelectedLastMonth && mSelectedLastDay == day && mSelectedLastYear == mYear) {
                    if (mDrawRect) {
                        RectF rectF = new RectF(x - DAY_NUM_HALF_WIDTH, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + DAY_NUM_HALF_WIDTH, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH);
                        Path path = new Path();
                        // This cell is the last day and last is on or after begin, so it is the
                        // later end and gets a marker rounded only on its right side.
                        if (mSelectedLastDay != -1 && mSelectedLastDay == day && mMonth == mSelectedLastMonth && mYear == mSelectedLastYear &&
                                (mSelectedLastYear > mSelectedBeginYear ||
                                        mSelectedLastYear == mSelectedBeginYear && mSelectedLastMonth > mSelectedBeginMonth ||
                                        (mSelectedLastYear == mSelectedBeginYear && mSelectedBeginMonth == mSelectedLastMonth
                                                && mSelectedLastDay >= mSelectedBeginDay)
                                )) {
                            // Begin and last are the same day: the marker is rounded on all
                            // corners and gets the in-out label; when that day is also today the
                            // label is prefixed with '/' and moved right so it does not overlap
                            // the today label drawn at x.
                            if (mSelectedLastDay != -1 && day == mSelectedLastDay && mSelectedLastDay == mSelectedBeginDay
                                    && mSelectedLastMonth == mSelectedBeginMonth && mSelectedLastYear == mSelectedBeginYear) {
                                path.addRoundRect(rectF, new float[]{20, 20, 20, 20, 20, 20, 20, 20}, Path.Direction.CW);
                                if (mHasToday && mToday == day) {
                                    flagDate(canvas, '/' + getContext().getString(R.string.in_out_txt), 0xFFFF6827, y, x + 32 + DAY_NUM_HALF_WIDTH * 2);
                                } else {
                                    flagDate(canvas, getContext().getString(R.string.in_out_txt), 0xFFFF6827, y, x + 4);
                                }
                            } else {
                                // Corner radii run top-left, top-right, bottom-right, bottom-left
                                // as x,y pairs, so this rounds only the right side and the shape
                                // opens toward earlier days.
                                path.addRoundRect(rectF, new float[]{0, 0, 20, 20, 20, 20, 0, 0}, Path.Direction.CW);
                                flagDate(canvas, getContext().getString(R.string.check_out_txt), 0xFFFF6827, y, x);
                            }
                        } else if (mSelectedLastDay != -1 && mSelectedBeginDay == day && mMonth == mSelectedBeginMonth && mYear == mSelectedBeginYear &&
                                (mSelectedLastYear < mSelectedBeginYear ||
                                        mSelectedLastYear == mSelectedBeginYear && mSelectedLastMonth < mSelectedBeginMonth ||
                                        (mSelectedLastYear == mSelectedBeginYear && mSelectedBeginMonth == mSelectedLastMonth
                                                && mSelectedLastDay < mSelectedBeginDay)
                                )) {
                            // This cell is the begin day but last falls before it, so begin is the
                            // later end and is drawn as the closing cap with the check-out label.
                            path.addRoundRect(rectF, new float[]{0, 0, 20, 20, 20, 20, 0, 0}, Path.Direction.CW);
                            flagDate(canvas, getContext().getResources().getString(R.string.check_out_txt), 0xFFFF6827, y, x);
                        } else {
                            // Every other selected end is the earlier one, including a begin day
                            // with no last day yet: rounded on the left and labelled check-in.
                            path.addRoundRect(rectF, new float[]{20, 20, 0, 0, 0, 0, 20, 20}, Path.Direction.CW);
                            if (mHasToday && mToday == day) {
                                flagDate(canvas, '/' + getContext().getString(R.string.check_in_txt), 0xFFFF6827, y, x - 16 + DAY_NUM_HALF_WIDTH * 2);
                            } else {
                                flagDate(canvas, getContext().getString(R.string.check_in_txt), 0xFFFF6827, y, x);
                            }
                        }
                        canvas.drawPath(path, mSelectedPointPaint);
                        // When the two ends are consecutive day numbers, the gap between their
                        // markers is filled so they join. Example: dayWidthHalf 50 and half width
                        // 30 give a 40px rectangle ending at the left edge of this marker.
                        if (day == mSelectedLastDay && mSelectedBeginDay + 1 == day || day == mSelectedBeginDay && mSelectedLastDay + 1 == day) {
                            canvas.drawRect(new RectF(x - DAY_NUM_HALF_WIDTH - (dayWidthHalf - DAY_NUM_HALF_WIDTH) * 2, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                    x - DAY_NUM_HALF_WIDTH, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                        }
                    } else {
                        // Without rounded rectangles a selected end is drawn as a circle in the
                        // band color.
                        canvas.drawCircle(x, y - (DAY_DIGIT_SIZE / 3), DAY_NUM_HALF_WIDTH, mSelectedCirclePaint);
                    }
                }
            }
            // The digit paint is shared by all cells, so color and typeface are reset for every
            // day before the later checks override them: selection, then days before the minimum,
            // then rule-mode limits.
            if (mHasToday && mToday == day) {
                flagDate(canvas, getContext().getString(R.string.today_txt), 0xFF7B7B7B, y, x);
                mDayDigitPaint.setColor(mCurrentDayTextColor);
                mDayDigitPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                //Normal color
                mDayDigitPaint.setColor(mDayDigitTextColor);
                mDayDigitPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            //Selected day Typeface color change
            if (mMonth == mSelectedBeginMonth && mSelectedBeginDay == day && mSelectedBeginYear == mYear
                    || mMonth == mSelectedLastMonth && mSelectedLastDay == day && mSelectedLastYear == mYear) {
                // A selected end always uses the selected text color, drawn over its marker.
                mDayDigitPaint.setColor(mSelectedDayDigitColor);
            }
            if (mSelectedBeginDay != -1 && mSelectedLastDay != -1 && mSelectedBeginYear == mSelectedLastYear && mSelectedBeginMonth == mSelectedLastMonth
                    && mSelectedBeginDay == mSelectedLastDay) {
                if (day == mSelectedBeginDay && mMonth == mSelectedBeginMonth && mYear == mSelectedBeginYear) {
                    mDayDigitPaint.setColor(mSelectedDayDigitColor);
                }
            }
            // The band between the ends is drawn only outside rule mode, one full cell width (x ±
            // dayWidthHalf) per in-between day, in the linked-days color.
            if (!isRuleJson) {
                // Same year: fills days strictly between the ends when both are in this month, or
                // days after or before the end that falls in this month when the ends are in
                // different months, in either order of begin and last.
                if (mSelectedBeginDay != -1 && mSelectedLastDay != -1 && mSelectedBeginYear == mSelectedLastYear && mYear == mSelectedBeginYear) {
                    if (mSelectedBeginMonth == mSelectedLastMonth && mMonth == mSelectedBeginMonth
                            && (mSelectedBeginDay < mSelectedLastDay && day > mSelectedBeginDay && day < mSelectedLastDay
                            || mSelectedBeginDay > mSelectedLastDay && day < mSelectedBeginDay && day > mSelectedLastDay)
                            || mSelectedBeginMonth < mSelectedLastMonth && mMonth == mSelectedBeginMonth && day > mSelectedBeginDay
                            || mSelectedBeginMonth < mSelectedLastMonth && mMonth == mSelectedLastMonth && day < mSelectedLastDay
                            || mSelectedBeginMonth > mSelectedLastMonth && mMonth == mSelectedBeginMonth && day < mSelectedBeginDay
                            || mSelectedBeginMonth > mSelectedLastMonth && mMonth == mSelectedLastMonth && day > mSelectedLastDay) {
                        // Next to an end, the band is extended into the end's cell from its marker
                        // edge to the cell edge so it meets the marker.
                        if (day - 1 == mSelectedBeginDay || day - 1 == mSelectedLastDay) {
                            canvas.drawRect(new RectF(x - dayWidthHalf - (dayWidthHalf - DAY_NUM_HALF_WIDTH), y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                    x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                        }
                        if (day + 1 == mSelectedLastDay || day + 1 == mSelectedBeginDay) {
                            canvas.drawRect(new RectF(x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                    x + dayWidthHalf + (dayWidthHalf - DAY_NUM_HALF_WIDTH), y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                        }
                        canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                    }
                }
                // Ends in different years: in the month holding an end, fills the days on the side
                // that faces the other end.
                if (mSelectedBeginDay != -1 && mSelectedLastDay != -1 && mSelectedBeginYear != mSelectedLastYear) {
                    if (mSelectedBeginYear == mYear && mMonth == mSelectedBeginMonth || mSelectedLastYear == mYear && mMonth == mSelectedLastMonth) {
                        if (mSelectedBeginYear < mSelectedLastYear && mYear == mSelectedBeginYear && mMonth == mSelectedBeginMonth && day > mSelectedBeginDay
                                || mSelectedBeginYear < mSelectedLastYear && mYear == mSelectedLastYear && mMonth == mSelectedLastMonth && day < mSelectedLastDay
                                || mSelectedBeginYear > mSelectedLastYear && mYear == mSelectedBeginYear && mMonth == mSelectedBeginMonth && day < mSelectedBeginDay
                                || mSelectedBeginYear > mSelectedLastYear && mYear == mSelectedLastYear && mMonth == mSelectedLastMonth && day > mSelectedLastDay) {
                            canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                    x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                        }
                    }
                }
                // Same year: every day of a month that lies strictly between the begin and last
                // months is filled.
                if (mSelectedBeginDay != -1 && mSelectedLastDay != -1 && mSelectedBeginYear == mSelectedLastYear && mYear == mSelectedBeginYear) {
                    if (mMonth > mSelectedBeginMonth && mMonth < mSelectedLastMonth && mSelectedBeginMonth < mSelectedLastMonth) {
                        canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                    } else if (mMonth < mSelectedBeginMonth && mMonth > mSelectedLastMonth && mSelectedBeginMonth > mSelectedLastMonth) {
                        canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                    }
                }
                // Different years: fills whole months after the earlier end's month in its year
                // and before the later end's month in its year.
                if (mSelectedBeginDay != -1 && mSelectedLastDay != -1 && mSelectedBeginYear != mSelectedLastYear) {
                    if (mSelectedBeginYear < mSelectedLastYear &&
                            (mMonth > mSelectedBeginMonth && mYear == mSelectedBeginYear || mMonth < mSelectedLastMonth && mYear == mSelectedLastYear)) {
                        canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                    } else if (mSelectedBeginYear > mSelectedLastYear &&
                            (mMonth < mSelectedBeginMonth && mYear == mSelectedBeginYear || mMonth > mSelectedLastMonth && mYear == mSelectedLastYear)) {
                        canvas.drawRect(new RectF(x - dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) - DAY_NUM_HALF_WIDTH,
                                x + dayWidthHalf, y - (DAY_DIGIT_SIZE / 3) + DAY_NUM_HALF_WIDTH), mSelectedCirclePaint);
                    }
                }
            }
            // Days before the minimum are greyed unless previous days are enabled; this overrides
            // the selected color.
            if (!isPrevDayEnabled) {
                if (prevDay(day, mMinSelectableDay)) {
                    mDayDigitPaint.setColor(mPreviousDayTextColor);
                }
            }
            if (isRuleJson && !isPrevDayEnabled) {
                boolean enable = false;
                int maxYear = mMaxSelectableDay.get(Calendar.YEAR);
                // A maximum of year 1 means no end date, so days are never greyed for being after
                // it.
                if (maxYear != 1) {
                    enable = true;
                }
                // After the maximum the day is greyed; on or before it, the day is greyed only if
                // it is in the unusable list. With a year-1 maximum the on-or-before test is false
                // for every later year, so unusable days are then not greyed.
                if (enable && nextDay(day, mMaxSelectableDay)) {
                    mDayDigitPaint.setColor(mPreviousDayTextColor);
                } else if (prevDayV1(day, mMaxSelectableDay)) {
                    for (int i = 0, size = unUseDays.size(); i < size; i++) {
                        final UnUseDay unUseDay = unUseDays.get(i);
                        if (unUseDay.getYear() == mYear && unUseDay.getMonth() == mMonth && unUseDay.getDay() == day) {
                            mDayDigitPaint.setColor(mPreviousDayTextColor);
                        }
                    }
                }
            }
            // Formats with the default locale, so digits follow that locale.
            canvas.drawText(String.format(Locale.getDefault(), "%d", day), x, y, mDayDigitPaint);
            j++;
            // After the seventh column the next day starts a new row one row height lower.
            if (j == mNumDays) {
                j = 0;
                y += mMonthDivHeight;
            }
        }
    }

    private void flagDate(Canvas canvas, String text, @ColorInt int color, int y, int x) {
        // A new paint is built per label at 12sp, centred on x and in the given color.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(false);
        // The label baseline is lifted above the digit by the row margin plus the marker half
        // size, so it sits over the marker.
        canvas.drawText(text, x, y - DAY_ROW_MARGIN - DAY_NUM_HALF_WIDTH, paint);
    }

    /* Returns the day-of-month under the specified clicked point. */
    public SimpleMonthAdapter.CalendarDay getDayFromLocation(float x, float y) {
        float padding = mPadding;
        // Taps in the side padding or past the width map to no day.
        if ((x < padding) || (x > mWidth - mPadding)) {
            return null;
        }

        // The float is cast to int before the division, so a tap above the grid but within one row
        // height of it gives row 0 like the first row.
        int yDay = (int) (y - MONTH_HEADER_HEIGHT) / mMonthDivHeight;
        // Column index from x, minus the leading blanks, plus one. Example: width 700, no padding,
        // offset 6 and x = 160 give 160 * 7 / 700 = 1, then 1 - 6 + 1 = -4; in row 1 that becomes
        // -4 + 7 = 3.
        int day = ((int) ((x - padding) * mNumDays / (mWidth - mPadding - mPadding)) - findDayOffset()) + 1;
        day += yDay * mNumDays;
        // Blank cells before day 1 or after the month's last day give a value outside 1..days in
        // month and return null, as does a month index outside 0..11.
        if (mMonth > 11 || mMonth < 0 || CalendarUtils.getDaysInMonth(mMonth, mYear) < day || day < 1) {
            return null;
        }
        return new SimpleMonthAdapter.CalendarDay(mYear, mMonth, day);
    }

    /**
     * Sets up the text and style properties for painting. Override this if you
     * want to use a different paint.
     */

    protected void initView() {
        // Title and weekday paints use the typeface names read from resources; all paints centre
        // text on the x they are given.
        mMonthTitlePaint = new Paint();
        mMonthTitlePaint.setFakeBoldText(true);
        mMonthTitlePaint.setAntiAlias(true);
        mMonthTitlePaint.setTextSize(MONTH_TITLE_SIZE);
        mMonthTitlePaint.setTypeface(Typeface.create(mMonthTitleTypeface, Typeface.NORMAL));
        mMonthTitlePaint.setColor(mMonthTextColor);
        mMonthTitlePaint.setTextAlign(Paint.Align.CENTER);
        mMonthTitlePaint.setStyle(Paint.Style.FILL);

        // Fills the rounded end markers with a fixed accent color.
        mSelectedPointPaint = new Paint();
        mSelectedPointPaint.setFakeBoldText(true);
        mSelectedPointPaint.setAntiAlias(true);
        mSelectedPointPaint.setColor(0xFFFF6827);
        mSelectedPointPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPointPaint.setStyle(Paint.Style.FILL);

        // Fills the band between the ends, the joins and the circle markers with the linked-days
        // background color.
        mSelectedCirclePaint = new Paint();
        mSelectedCirclePaint.setFakeBoldText(true);
        mSelectedCirclePaint.setAntiAlias(true);
        mSelectedCirclePaint.setColor(mLinkedDayBgColor);
        mSelectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setStyle(Paint.Style.FILL);

        mWeekPaint = new Paint();
        mWeekPaint.setAntiAlias(true);
        mWeekPaint.setTextSize(WEEK_NAME_BAR_SIZE);
        mWeekPaint.setColor(mWeekTextColor);
        mWeekPaint.setTypeface(Typeface.create(mDayOfWeekTypeface, Typeface.NORMAL));
        mWeekPaint.setStyle(Paint.Style.FILL);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setFakeBoldText(true);

        mDayDigitPaint = new Paint();
        mDayDigitPaint.setAntiAlias(true);
        mDayDigitPaint.setTextSize(DAY_DIGIT_SIZE);
        mDayDigitPaint.setColor(mDayDigitTextColor);
        mDayDigitPaint.setStyle(Paint.Style.FILL);
        mDayDigitPaint.setTextAlign(Paint.Align.CENTER);
        mDayDigitPaint.setFakeBoldText(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters only where shapes overlap: drawMonthNums paints each marker before
        // its digit so the digit stays on top.
        drawMonthTitle(canvas);
        drawMonthDayLabels(canvas);
        drawMonthNums(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int unused) {
        // The height spec is ignored: height is the header plus the row count. Example: header 100
        // and 5 rows of 50 give 350.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MONTH_HEADER_HEIGHT + (mMonthDivHeight * mNumRows));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width used by column math in drawing and hit-testing; it stays 0 until the first layout.
        mWidth = w;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A day is chosen on finger-up so the whole gesture counts as one tap; ACTION_DOWN only
        // calls performClick.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SimpleMonthAdapter.CalendarDay calendarDay = getDayFromLocation(event.getX(), event.getY());
            if (calendarDay != null) {
                onDayClick(calendarDay);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public interface OnDayClickListener {
        void onDayClick(SimpleMonthView simpleMonthView, SimpleMonthAdapter.CalendarDay calendarDay);
    }

    public void reuse() {
        // Resets the row count to six and asks for a new layout; setMonthParams sets the real
        // count for the next month.
        mNumRows = DEFAULT_NUM_ROWS;
        requestLayout();
    }

    @SuppressLint("WrongConstant")
    public void setMonthParams(HashMap<String, Integer> params) {
        // Throws only when both month and year are missing.
        if (!params.containsKey(VIEW_PARAMS_MONTH) && !params.containsKey(VIEW_PARAMS_YEAR)) {
            throw new InvalidParameterException("You must specify month and year for this view");
        }
        // The params map is kept as the view's tag.
        setTag(params);

        // We keep the current value for any params not present
        if (params.containsKey(VIEW_PARAMS_HEIGHT)) {
            // Row heights below MIN_HEIGHT are raised to it.
            mMonthDivHeight = params.get(VIEW_PARAMS_HEIGHT);
            if (mMonthDivHeight < MIN_HEIGHT) {
                mMonthDivHeight = MIN_HEIGHT;
            }
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_BEGIN_DAY)) {
            mSelectedBeginDay = params.get(VIEW_PARAMS_SELECTED_BEGIN_DAY);
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_LAST_DAY)) {
            mSelectedLastDay = params.get(VIEW_PARAMS_SELECTED_LAST_DAY);
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_BEGIN_MONTH)) {
            mSelectedBeginMonth = params.get(VIEW_PARAMS_SELECTED_BEGIN_MONTH);
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_LAST_MONTH)) {
            mSelectedLastMonth = params.get(VIEW_PARAMS_SELECTED_LAST_MONTH);
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_BEGIN_YEAR)) {
            mSelectedBeginYear = params.get(VIEW_PARAMS_SELECTED_BEGIN_YEAR);
        }
        if (params.containsKey(VIEW_PARAMS_SELECTED_LAST_YEAR)) {
            mSelectedLastYear = params.get(VIEW_PARAMS_SELECTED_LAST_YEAR);
        }
        // Month is 0-based as in Calendar.MONTH.
        mMonth = params.get(VIEW_PARAMS_MONTH);
        mYear = params.get(VIEW_PARAMS_YEAR);

        // Today is cleared and looked up again because the same view can be reused for another
        // month.
        mHasToday = false;
        mToday = -1;

        // Moving the calendar to the first of the month gives the weekday that findDayOffset
        // needs.
        mCalendar.set(Calendar.MONTH, mMonth);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mDayOfWeekStart = mCalendar.get(Calendar.DAY_OF_WEEK);

        // Without a week_start key the week starts on the calendar's locale-based first day.
        if (params.containsKey(VIEW_PARAMS_WEEK_START)) {
            mWeekStart = params.get(VIEW_PARAMS_WEEK_START);
        } else {
            mWeekStart = mCalendar.getFirstDayOfWeek();
        }

        // Each day is compared with the captured today to find today's cell.
        mNumCells = CalendarUtils.getDaysInMonth(mMonth, mYear);
        for (int i = 0; i < mNumCells; i++) {
            final int day = i + 1;
            if (sameDay(day, today)) {
                mHasToday = true;
                mToday = day;
            }
            mIsPrev = prevDay(day, mMinSelectableDay);
        }
        // Needs mDayOfWeekStart, mWeekStart and mNumCells set above, so it must stay last.
        mNumRows = calculateNumRows();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mOnDayClickListener = onDayClickListener;
    }
}
