/*
 * Builds the list of app languages and marks the one saved in SharedPref. Simplified Chinese and
 * English are always listed. Traditional Chinese is added when the current city is Hong Kong, or
 * when the cached city list marks the selected city as supporting "zh-hant". Tapping a different
 * row moves the check mark and applies the language through UnifyApp. After 500 ms it posts an
 * "SWL-" event and returns to the main screen.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.model.entity.Lang;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.cache.ACache;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换语言
 */
public class LanguageActivity extends AppSwipeActivity implements View.OnClickListener{

    private ListView langLv;
    /**
     * Order matters because list positions index into it: when Hong Kong adds Traditional Chinese
     * it sits between the other two, while the cache path appends it after English.
     */
    private LinkedList<Lang> langs = new LinkedList<>();

    /**
     * Set in convert for the row matching the stored locale. It stays -1 when no row matches.
     */
    private int lastPos = -1;            //最后一次选择的位置

    @Override
    protected int getContentViewResId() {
        return R.layout.language_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        langLv = (ListView) findViewById(R.id.lang_lv);
        TextView titleTv = (TextView) findViewById(R.id.cmm_item_title_tv);
        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        titleTv.setText(getString(R.string.switch_lang));

        // 先写死是否有繁体语言, 根据当前城市判断
        langs.add(new Lang("zh", "简体中文", "CN"));
        // The city check comes from App.cityName, so the Hong Kong row is added before English and
        // shifts it to position 2.
        if ("香港".equals(App.cityName.getCityVal())){
            langs.add(new Lang("zh", "繁體中文", "HK"));
        }
        langs.add(new Lang("en", "English", "SG"));

        // 后期添加完繁体就不再获取
        if (langs.size() < 3) {
            try {
                String cityListJStr = ACache.init(this).getAsString("devCityList");
                List<CityTag> cityTags = CityTag.parseJSON(cityListJStr, App.cityName.getCityVal());
                int citySize = cityTags.size();
                if (citySize > 0){
                    for (int i = 0; i < citySize; i ++){
                        // Only the first selected city is examined; the loop stops there even if
                        // that city lacks "zh-hant".
                        if (cityTags.get(i).isSelected()){
                            if (cityTags.get(i).getLangs().contains("zh-hant")){
                                langs.add(new Lang("zh", "繁體中文", "HK"));
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //当前应用语言
        final String savedLang = SharedPref.getString("LocaleLang", "");
        final String region = SharedPref.getString("LocaleRegion", "");

        ListCmmAdapter langAdapter = new ListCmmAdapter<Lang>(this, langs, R.layout.switch_lang_item) {
            @Override
            public void convert(ListViewHolder listViewHolder, Lang lang) {
                listViewHolder.setText(R.id.lang_txt_tv, lang.getName());
                // English is checked whenever the saved language is "en", whatever the region; a
                // Chinese row also needs a region match ignoring case, so "zh" with "hk" checks
                // the HK row and leaves the CN row unchecked.
                if (lang.getId().equals(savedLang)){
                    if (lang.getId().equals("en")) {
                        listViewHolder.setVisible(R.id.lang_checked_iv, true);
                        lastPos = langs.indexOf(lang);
                    }else if (region.equalsIgnoreCase(lang.getRegion())){
                        listViewHolder.setVisible(R.id.lang_checked_iv, true);
                        lastPos = langs.indexOf(lang);
                    }
                }
            }
        };

        langLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already-selected row only toasts its name and changes no setting.
                if (lastPos == position){
                    ToastTip.show(langs.get(position).getName());
                    return;
                }
                // -1 means nothing was checked, so there is no old mark to clear.
                if (lastPos >= 0) {
                    langLv.getChildAt(lastPos).findViewById(R.id.lang_checked_iv).setVisibility(View.INVISIBLE);
                }
                view.findViewById(R.id.lang_checked_iv).setVisibility(View.VISIBLE);
                lastPos = position;

                String langId = langs.get(position).getId();
                String langRegion = langs.get(position).getRegion();
                final String wrapLang = UnifyApp.adaptiveAppLanguage(LanguageActivity.this, langId, langRegion);

                // The 500 ms delay leaves the new check mark visible briefly before the event is
                // posted and the app returns to the main screen.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("SWL-" + wrapLang);
                        DeliveryUrl.backMain(LanguageActivity.this, new Intent());
                    }
                }, 500);
            }
        });

        langLv.setAdapter(langAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:         // 退出
                finish();
                break;
        }
    }
}
