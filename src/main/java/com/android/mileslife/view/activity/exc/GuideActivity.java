/*
 * Onboarding pager shown before the main screen. On creation it records the version code and
 * builds its pages from the Chinese image set (three pages, without guide_p2) when the app
 * language starts with "zh", or from the four-image set otherwise. Each page is bound by its
 * drawable id to a title, up to three bullet rows and a closing line from string resources. The
 * skip link and the start view both open MainActivity and finish this activity without animation,
 * and the skip link is hidden on the last page.
 */
package com.android.mileslife.view.activity.exc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.constant.S;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil;
import com.zhengsr.viewpagerlib.bean.PageBean;
import com.zhengsr.viewpagerlib.indicator.ZoomIndicator;
import com.zhengsr.viewpagerlib.view.GlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
@SuppressWarnings("unchecked")
public class GuideActivity extends Activity {

    /**
     * Chinese page set; it omits guide_p2, so that page's texts are never shown in Chinese.
     */
    private int[] resId_zh = new int[]{
            R.drawable.guide_p1,
            R.drawable.guide_p3,
            R.drawable.guide_p4,
    };
    private int[] resId_en = new int[]{
            R.drawable.guide_p1,
            R.drawable.guide_p2,
            R.drawable.guide_p3,
            R.drawable.guide_p4,
    };

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 121dp at density 1.5 gives 181.5 +
     * 0.5, which truncates to 182px.
     */
    private int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Runs TransitionUtil.next after launching any intent that names an explicit component.
        super.startActivityForResult(intent, requestCode);
        if (intent != null && intent.getComponent() != null) {
            TransitionUtil.next(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_activity);

        //记录安装或更新的版本
        SharedPref.store("appVersionCode", AppConfig.getVersionCode(this));

        final GuideActivity me = this;

        final View skipTv = findViewById(R.id.skip_tv);
        final View startV = findViewById(R.id.start);
        // Shared by skip and start: opens MainActivity, finishes this activity and turns off the
        // exit animation.
        View.OnClickListener clickListener = v -> {
            startActivity(new Intent(me, MainActivity.class));
            me.finish();
            me.overridePendingTransition(0, 0);
        };
        skipTv.setOnClickListener(clickListener);
        startV.setOnClickListener(clickListener);

        GlideViewPager viewPager = findViewById(R.id.guide_viewpager);
        final ZoomIndicator zoomIndicator = findViewById(R.id.guide_zi);

        // The drawable ids themselves are the page data; the binder below switches on each id to
        // pick the page's text.
        final List<Integer> list = new ArrayList<>();
        if (S.appLang.startsWith("zh")) {
            for (int resId : resId_zh) {
                list.add(resId);
            }
        } else {
            for (int resId : resId_en) {
                list.add(resId);
            }
        }

        // The start view is handed to the pager library through setOpenView, and its behaviour
        // there belongs to the library.
        final PageBean bean = new PageBean.Builder<Integer>()
                .setDataObjects(list)
                .setIndicator(zoomIndicator)
                .setOpenView(startV)
                .builder();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Hides skip on the last page: with three pages, position 2 gives 3 % 3 == 0, and
                // the modulo also matches later multiples such as position 5.
                if ((position + 1) % bean.datas.size() == 0) {
                    skipTv.setVisibility(View.INVISIBLE);
                } else {
                    skipTv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Binder for each page view: finds the page's fields, then fills them according to the
        // drawable id.
        viewPager.setPageListener(bean, R.layout.guide_viewpager_layout, (View view, Object data) -> {
            View layBtmLL = view.findViewById(R.id.dock_btm_ll);
            ImageView pageIv = view.findViewById(R.id.page_pic_iv);
            TextView titleTv = view.findViewById(R.id.page_txt_title);
            TextView txt1Tv = view.findViewById(R.id.page_txt_1);
            TextView txt2Tv = view.findViewById(R.id.page_txt_2);
            TextView txt3Tv = view.findViewById(R.id.page_txt_3);
            TextView txt4Tv = view.findViewById(R.id.page_txt_4);
            View gou1V = view.findViewById(R.id.page_gou_1);
            View gou2V = view.findViewById(R.id.page_gou_2);
            View gou3V = view.findViewById(R.id.page_gou_3);
            View txt1V = (View) txt1Tv.getParent();
            View txt2V = (View) txt2Tv.getParent();
            View txt3V = (View) txt3Tv.getParent();
            // Data that is not an Integer leaves the view exactly as inflated.
            if (data instanceof Integer) {
                int res = (int) data;
                pageIv.setImageResource(res);
                // The bottom margin (121dp) and the hidden ticks are reset on every bind before
                // the switch, so only guide_p1 shows ticks and only guide_p4 raises the margin to
                // 212dp.
                FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) layBtmLL.getLayoutParams();
                layParams.setMargins(0, 0, 0, dip2px(121));

                gou1V.setVisibility(View.GONE);
                gou2V.setVisibility(View.GONE);
                gou3V.setVisibility(View.GONE);
                switch (res) {
                    case R.drawable.guide_p1:
                        gou1V.setVisibility(View.VISIBLE);
                        gou2V.setVisibility(View.VISIBLE);
                        gou3V.setVisibility(View.VISIBLE);
                        titleTv.setText(R.string.guide_page_title);
                        txt4Tv.setText(R.string.guide_list_4);
                        setPagerText(getString(R.string.guide_list_1), txt1Tv, txt1V);
                        setPagerText(getString(R.string.guide_list_2), txt2Tv, txt2V);
                        setPagerText(getString(R.string.guide_list_3), txt3Tv, txt3V);
                        break;
                    case R.drawable.guide_p2:
                        titleTv.setText(R.string.guide_page_title_2);
                        txt4Tv.setText(R.string.guide_list_24);
                        setPagerText(getString(R.string.guide_list_21), txt1Tv, txt1V);
                        setPagerText(getString(R.string.guide_list_22), txt2Tv, txt2V);
                        setPagerText(getString(R.string.guide_list_23), txt3Tv, txt3V);
                        break;
                    case R.drawable.guide_p3:
                        titleTv.setText(R.string.guide_page_title_3);
                        txt4Tv.setText(R.string.guide_list_34);
                        setPagerText(getString(R.string.guide_list_31), txt1Tv, txt1V);
                        setPagerText(getString(R.string.guide_list_32), txt2Tv, txt2V);
                        setPagerText(getString(R.string.guide_list_33), txt3Tv, txt3V);
                        break;
                    case R.drawable.guide_p4:
                        layParams.setMargins(0, 0, 0, dip2px(212));
                        titleTv.setText(R.string.guide_page_title_4);
                        txt4Tv.setText(R.string.guide_list_44);
                        setPagerText(getString(R.string.guide_list_41), txt1Tv, txt1V);
                        setPagerText(getString(R.string.guide_list_42), txt2Tv, txt2V);
                        setPagerText(getString(R.string.guide_list_43), txt3Tv, txt3V);
                        break;
                    // An id matching none of the four keeps its image, the 121dp margin and hidden
                    // ticks, with the layout's own text.
                    default:
                }
            }
        });
    }

    /**
     * Hides a bullet row's parent layout when its string is empty or exactly "0", so a string
     * resource can drop a row; otherwise it shows the row with the text.
     */
    private void setPagerText(String txt, TextView textView, View pTextLay) {
        if (TextUtils.isEmpty(txt) || txt.equals("0")) {
            pTextLay.setVisibility(View.GONE);
        } else {
            pTextLay.setVisibility(View.VISIBLE);
            textView.setText(txt);
        }
    }

}
