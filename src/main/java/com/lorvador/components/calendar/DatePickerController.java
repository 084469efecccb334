package com.lorvador.components.calendar;

/**
 * The owner of a DayPickerView: gives the last year the calendar shows and hears the picks.
 */
public interface DatePickerController {

    /**
     * The calendar runs until December of this year.
     */
    int getMaxYear();

    /**
     * Every tapped day; month is 0-based.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * The second tap of a range pick, with both ends in tap order (the first may come after the
     * last).
     */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
