/*
 * Shows the user's bound phone number and controls whether it may be rebound. Rebinding is allowed
 * when no previous rebind date is stored under "rebindPN", or when more than 180 days have passed
 * since that date. When allowed, a click routes to the login flow with "isEditBindNo" set.
 * Otherwise it shows the part of the rebind notice before its first comma.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Title: 绑定手机号和重绑定手机号
 */
public class BindPhoneFragment extends SuperFragment {

    private TextView rebindTv;
    private boolean canRebind = false;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.bound_numb);
    }

    @Override
    protected void initViews(View centerView) {
        super.initViews(centerView);
        rebindTv = (TextView) getCenterView().findViewById(R.id.user_click_rebind_tv);
        rebindTv.setOnClickListener(this);
        TextView userNameTv = (TextView) getCenterView().findViewById(R.id.bind_numb_user_name);
        if (SharedPref.getLoginState()) {
            String userNameVal = "";
            // Login type 1 shows an empty name. Other login types show the stored phone number.
            if (1 != SharedPref.getLoginType()) {
                userNameVal = SharedPref.getUserPhone();
            }
            // Only the text after the first '-' is shown, so a stored "A-B" displays as "B".
            if (userNameVal.contains("-")) {
                userNameVal = userNameVal.substring(userNameVal.indexOf("-") + 1);
            }
            userNameTv.setText(userNameVal);
        }
        getReBindBtnBg();
    }

    /**
     * Counts calendar days from s to e by subtracting their day-of-year values. When the years
     * differ, it adds the length of each year from year1 up to, but not including, year2. Example:
     * from day 300 of a 365-day year to day 10 of the next year gives 365 + (10 - 300) = 75.
     */
    private int disDays(Date s, Date e) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(s);
        int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = aCalendar.get(Calendar.YEAR);

        Calendar bCalendar = Calendar.getInstance();
        bCalendar.setTime(e);
        int day2 = bCalendar.get(Calendar.DAY_OF_YEAR);
        int year2 = bCalendar.get(Calendar.YEAR);

        int days = day2 - day1;
        if (year1 != year2) {   //不同年
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // A leap year is divisible by 4 but not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {//闰年
                    timeDistance += 366;
                } else {//不是闰年
                    timeDistance += 365;
                }
            }
            days = timeDistance + (day2 - day1);

        }
        LogPrinter.d("disR days = " + days);
        return days;
    }

    private void getReBindBtnBg() {
        String preDate = SharedPref.getString("rebindPN", "");
        LogPrinter.d("pre date = " + preDate);
        // A stored value shorter than 5 characters, including the empty default, counts as no
        // previous rebind, so rebinding is allowed at once.
        if (preDate.length() < 5) {
            canRebind = true;
            rebindTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
            rebindTv.setClickable(true);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date s = sdf.parse(preDate);
                Date e = new Date();
                int result = disDays(s, e);
                // Rebinding needs more than 180 days, so exactly 180 still blocks it. When it is
                // blocked the background is left unchanged.
                if (result > 180) {
                    canRebind = true;
                    rebindTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    rebindTv.setClickable(true);
                } else {
                    canRebind = false;
                }
            } catch (ParseException e) {
                // If the date fails to parse, canRebind keeps its earlier value, which is false on
                // first setup.
                e.printStackTrace();
            }

        }
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.bind_numb_layout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_click_rebind_tv:
                if (canRebind) {
                    Intent intent = new Intent();
                    intent.putExtra("isEditBindNo", true);
                    DeliveryUrl.routeLogin(getActivity(), intent);
                } else {
                    String ts = getString(R.string.rebind_title);
                    Toast.makeText(getActivity(), ts.substring(0, ts.indexOf(",")), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
