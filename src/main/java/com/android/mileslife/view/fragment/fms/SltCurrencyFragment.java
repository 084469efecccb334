/*
 * Shows a list of five currencies and saves the one the user taps. Labels follow S.appLang, and
 * the stored "ccyVal" code gets a check mark while rows are bound. A tap moves the check mark,
 * stores the new code, posts "SWCCY-" plus the code on the default EventBus and starts
 * MainActivity. lastPos links the adapter and the click listener by remembering which row shows
 * the mark.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.CmmVal;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.S;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class SltCurrencyFragment extends SuperFragment {
    private LinkedList<CmmVal> cmmVals = new LinkedList<>();
    private ListView ccyLv;
    /**
     * Position of the row showing the check mark. The adapter sets it when it binds the stored
     * currency, and each tap updates it; it stays 0 if nothing matched.
     */
    private int lastPos;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.currency);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        ccyLv = (ListView) getCenterView().findViewById(R.id.currency_lv);
        // Language codes ending in "zh" or "-hans" get simplified Chinese labels, "-hant" gets
        // traditional labels, and others get the bare codes. All three branches add the same codes
        // in the order CNY, SGD, USD, HKD, THB, so a position maps to the same code in every
        // language.
        if (S.appLang.endsWith("zh") || S.appLang.endsWith("-hans")) {
            cmmVals.add(new CmmVal("CNY", "人民币｜¥"));
            cmmVals.add(new CmmVal("SGD", "新币｜S＄"));
            cmmVals.add(new CmmVal("USD", "美元｜US＄"));
            cmmVals.add(new CmmVal("HKD", "港币｜HK＄"));
            cmmVals.add(new CmmVal("THB", "泰铢｜฿"));
        } else if (S.appLang.endsWith("-hant")) {
            cmmVals.add(new CmmVal("CNY", "人民幣｜¥"));
            cmmVals.add(new CmmVal("SGD", "新加坡幣｜S＄"));
            cmmVals.add(new CmmVal("USD", "美元｜US＄"));
            cmmVals.add(new CmmVal("HKD", "港幣｜HK＄"));
            cmmVals.add(new CmmVal("THB", "泰銖｜฿"));
        } else {
            cmmVals.add(new CmmVal("CNY", "CNY｜¥"));
            cmmVals.add(new CmmVal("SGD", "SGD｜S＄"));
            cmmVals.add(new CmmVal("USD", "USD｜US＄"));
            cmmVals.add(new CmmVal("HKD", "HKD｜HK＄"));
            cmmVals.add(new CmmVal("THB", "THB｜฿"));
        }
        String orgCurrency = SharedPref.getString("ccyVal", "");
        ListCmmAdapter<CmmVal> testAdapter = new ListCmmAdapter<CmmVal>(getContext(), cmmVals, R.layout.switch_lang_item) {
            @Override
            public void convert(ListViewHolder listViewHolder, CmmVal testBean) {
                listViewHolder.setText(R.id.lang_txt_tv, testBean.getShowName());
                // The row's code is compared with the stored one. An empty stored value matches no
                // row, so no mark is shown.
                if (testBean.getPostVal().equals(orgCurrency)) {
                    listViewHolder.setVisible(R.id.lang_checked_iv, true);
                    lastPos = cmmVals.indexOf(testBean);
                }
            }
        };
        ccyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the mark on the row at lastPos before showing it on the tapped row.
                ccyLv.getChildAt(lastPos).findViewById(R.id.lang_checked_iv).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.lang_checked_iv).setVisibility(View.VISIBLE);
                lastPos = position;
                SharedPref.store("ccyVal", cmmVals.get(position).getPostVal());
                // The event is a single string, for example "SWCCY-USD" after tapping the third
                // row.
                EventBus.getDefault().post("SWCCY-" + cmmVals.get(position).getPostVal());
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });
        ccyLv.setAdapter(testAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.slt_currency_layout;
    }
}
