/*
 * Lets the user pick a single day and returns it to the calling activity. It follows the same
 * pattern as the range picker, with one hint popup and no range handling. Each day tap stores that
 * day as a "year-month-day" string and enables confirm. A confirm click returns the string under
 * "sltDay". Cancel dismisses the hint first and finishes on the next tap.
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

public class SelectDayFragment extends SuperFragment implements DatePickerController {
    private TextView dcTv;
    private DayPickerView dayPickerView;
    private View gdpV;
    private String sltDay;
    private PopupWindow firPopup;
    /**
     * Only makes the first day tap dismiss the hint; later taps skip that step.
     */
    private boolean isOnlyCheckOut = true;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.slt_use_day);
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
        dcLnl.setOnClickListener(this);
        dcTv.setOnClickListener(this);
        // Unclickable until the first day tap, so an unset sltDay cannot be confirmed.
        dcTv.setClickable(false);
        // The "dateRule" string goes to the picker's string overload of setController, which
        // interprets it.
        String dateRule = getArguments().getString("dateRule");
        // calendar language and region follow the app language
        String appLang = S.appLang;
        String lang;
        String country;
        // The suffix test is case-sensitive and uses "Hant". A code that matches it gives zh/HK,
        // other codes starting with "zh" give zh/CN, and everything else gives en/SG.
        if (appLang.endsWith("Hant")) {
            lang = "zh";
            country = "HK";
        } else if (appLang.startsWith("zh")) {
            lang = "zh";
            country = "CN";
        } else {
            lang = "en";
            country = "SG";
        }
        dayPickerView.setController(this, dateRule, lang, country);
        // The hint appears 350 ms after setup below gdpV and is kept in firPopup so the first day
        // tap or cancel can dismiss it.
        new MilesHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firPopup = showPopup(gdpV, getString(R.string.pls_slt_a_day));
            }
        }, 350);

    }

    /**
     * Builds a full-width, non-touchable hint window below parentView, with tips as its text when
     * it is not null, and returns it so the caller can dismiss it.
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
                // A cancel tap with the hint showing only closes the hint; without it, the
                // activity finishes without setting a result.
                if (!clearPopupAnim())
                    getActivity().finish();
                break;
            case R.id.date_confirm_tv:
                Intent intent = new Intent();
                intent.putExtra("sltDay", sltDay);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
        super.onClick(v);
    }

    /**
     * Returns true only if the one hint was showing and got dismissed.
     */
    private boolean clearPopupAnim() {
        boolean clearFlag = false;
        if (firPopup != null && firPopup.isShowing()) {
            firPopup.dismiss();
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
        // Adds 1 to the month the picker reports and pads nothing, so month 0 and day 9 become
        // year-1-9. Each tap overwrites the previous choice.
        sltDay = year + "-" + (month + 1) + "-" + day;
        // Confirm stays enabled after the first tap, because nothing in this fragment disables it
        // again.
        dcTv.setClickable(true);
        dcTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
        if (isOnlyCheckOut) {
            if (firPopup != null && firPopup.isShowing())
                firPopup.dismiss();
            isOnlyCheckOut = false;
        }
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }
}
