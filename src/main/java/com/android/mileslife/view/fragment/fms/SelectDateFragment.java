/*
 * Lets the user pick a check-in and check-out range on a DayPickerView and hands both dates back
 * to the calling activity as its result. initViews sets up the picker from the "dateArr" argument
 * and a locale derived from S.appLang, then drops a check-in hint popup. The first day tap swaps
 * that hint for a check-out hint. onDateRangeSelected formats both ends as strings and enables the
 * confirm button, and a confirm click returns them. The cancel button first dismisses any open
 * hint, so a second tap is needed to finish.
 */
package com.android.mileslife.view.fragment.fms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.constant.S;
import com.lorvador.components.calendar.DatePickerController;
import com.lorvador.components.calendar.DayPickerView;
import com.lorvador.components.calendar.SimpleMonthAdapter;

import java.util.Calendar;

public class SelectDateFragment extends SuperFragment implements DatePickerController {
    private TextView dcTv;
    private DayPickerView dayPickerView;
    private View gdpV;
    private View gdpV2;
    /**
     * startDate and endDate stay null until a range is chosen; the delayed check-out hint reads
     * endDate being null to decide whether it should still appear.
     */
    private String startDate;
    private String endDate;
    private PopupWindow firPopup;
    private PopupWindow secPopup;
    /**
     * Starts true and is cleared on the first day tap, so the swap from the check-in hint to the
     * check-out hint happens only once per screen.
     */
    private boolean isOnlyCheckOut = true;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.in_out_hotel_time);
    }

    @Override
    protected int getBackType() {
        return HIDE_BACK;
    }

    @Override
    protected int getRightType() {
        return TXT_OPT_RES;
    }

    @Override
    protected String getOptStr() {
        return getString(R.string.action_cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        dayPickerView = (DayPickerView) getCenterView().findViewById(R.id.pickerView);
        dcTv = (TextView) getCenterView().findViewById(R.id.date_confirm_tv);
        View dcLnl = getCenterView().findViewById(R.id.date_confirm_ll);
        gdpV = getCenterView().findViewById(R.id.gone_for_ppw_v);
        gdpV2 = getCenterView().findViewById(R.id.gone_for_ppw_v2);
        dcLnl.setOnClickListener(this);
        dcTv.setOnClickListener(this);
        // Confirm starts unclickable so no result can be sent before a range exists; only
        // onDateRangeSelected makes it clickable.
        dcTv.setClickable(false);
        int[] dateAry = getArguments().getIntArray("dateArr");
        // calendar language and region follow the app language
        String appLang = S.appLang;
        String lang;
        String country;
        // The "-hant" suffix is tested before the "zh" prefix because such codes also start with
        // "zh": "zh-hant" gives zh/HK, "zh-hans" gives zh/CN, and anything else, such as "en",
        // gives en/SG.
        if (appLang.endsWith("-hant")) {
            lang = "zh";
            country = "HK";
        } else if (appLang.startsWith("zh")) {
            lang = "zh";
            country = "CN";
        } else {
            lang = "en";
            country = "SG";
        }
        dayPickerView.setController(this, dateAry, lang, country);
        // Shows the check-in hint 350 ms after setup, dropped below the anchor view gdpV, and
        // keeps it in firPopup so a day tap or cancel can dismiss it.
        new MilesHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firPopup = showPopup(gdpV, getString(R.string.pls_check_in));
            }
        }, 350);

    }

    /**
     * Inflates the shared hint layout, sets its text unless tips is null, and shows it full width
     * below parentView. It is made non-touchable so the popup itself takes no touches. The window
     * is returned so the caller can keep it for dismissal.
     */
    public PopupWindow showPopup(View parentView, String tips) {
        View groupPtView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.popup_empty_content_layout, null);
        if (tips != null)
            ((TextView) groupPtView.findViewById(R.id.toast_txt_tv)).setText(tips);
        PopupWindow popupWindow = new PopupWindow(groupPtView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.ShowPopup);
        popupWindow.setTouchable(false);
        popupWindow.showAsDropDown(parentView);
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.cmm_item_opt_tv:
                // With a hint showing, cancel only dismisses the hint; with none showing, the
                // activity finishes without setting a result.
                if (!clearPopupAnim())
                    getActivity().finish();
                break;
            case R.id.date_confirm_tv:
                Intent intent = new Intent();
                // The range goes back under the keys "sttDate" and "endDate" with RESULT_OK.
                intent.putExtra("sttDate", startDate);
                intent.putExtra("endDate", endDate);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
        // The base handler runs after the switch for every click, including ids this switch does
        // not handle.
        super.onClick(v);
    }

    /**
     * Returns true if at least one of the two hints was showing and got dismissed, which tells
     * onClick whether to stop there.
     */
    private boolean clearPopupAnim() {
        boolean clearFlag = false;
        if (firPopup != null && firPopup.isShowing()) {
            firPopup.dismiss();
            clearFlag = true;
        }
        if (secPopup != null && secPopup.isShowing()) {
            secPopup.dismiss();
            clearFlag = true;
        }
        return clearFlag;
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.select_date_layout;
    }

    @Override
    public int getMaxYear() {
        return 4068289;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Any single tap disables confirm until the picker reports a complete range again.
        dcTv.setClickable(false);
        if (isOnlyCheckOut) {
            if (firPopup != null && firPopup.isShowing())
                firPopup.dismiss();
            // The check-out hint is scheduled 500 ms later and appears only if endDate is still
            // null then. If a range arrives within that window, no hint is shown.
            new MilesHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (endDate == null)
                        secPopup = showPopup(gdpV2, getString(R.string.pls_check_out));
                }
            }, 500);
            isOnlyCheckOut = false;
        }
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        if (secPopup != null && secPopup.isShowing())
            secPopup.dismiss();
        int sttMth = 0;
        int endMth = 0;
        // The two ends may come in either order, so the calendars are compared to make startDate
        // the earlier one. MONTH gets 1 added and no field is zero-padded, so month index 0 with
        // day 5 is written as year-1-5.
        if (selectedDays.getLast().getCalendar().compareTo(selectedDays.getFirst().getCalendar()) >= 0) {
            sttMth = selectedDays.getFirst().getCalendar().get(Calendar.MONTH) + 1;
            endMth = selectedDays.getLast().getCalendar().get(Calendar.MONTH) + 1;
            startDate = selectedDays.getFirst().getCalendar().get(Calendar.YEAR) + "-" +
                    sttMth + "-" + selectedDays.getFirst().getCalendar().get(Calendar.DATE);
            endDate = selectedDays.getLast().getCalendar().get(Calendar.YEAR) + "-"
                    + endMth + "-" + selectedDays.getLast().getCalendar().get(Calendar.DATE);
        } else {
            sttMth = selectedDays.getLast().getCalendar().get(Calendar.MONTH) + 1;
            endMth = selectedDays.getFirst().getCalendar().get(Calendar.MONTH) + 1;
            startDate = selectedDays.getLast().getCalendar().get(Calendar.YEAR) + "-" +
                    sttMth + "-" + selectedDays.getLast().getCalendar().get(Calendar.DATE);
            endDate = selectedDays.getFirst().getCalendar().get(Calendar.YEAR) + "-"
                    + endMth + "-" + selectedDays.getFirst().getCalendar().get(Calendar.DATE);
        }
        // Switches confirm to the active background and makes it clickable, so it can now return
        // the range.
        dcTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
        dcTv.setClickable(true);
    }
}
