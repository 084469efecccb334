/*
 * Runs a three-page swipeable introduction that ends by opening MainActivity. onCreate builds the
 * pager's three page views, a row of three dot indicators, two layout scenes, and the fade and
 * slide animations for the logo and start button. After that, the page-change callbacks drive
 * everything. While the user drags, onPageScrolled feeds the swipe offset into one of two
 * TransitionPlayer objects to scrub the scene transitions. onPageSelected loads the logo images
 * and starts their horizontal loops on the middle page, and onPageScrollStateChanged and onDestroy
 * stop those loops through cleanAnim. The pager's internal scroller is replaced by reflection so
 * page flips are slower and eased.
 */
package com.android.mileslife.view.activity.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.transitions.everywhere.Scene;
import android.transitions.everywhere.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.linfaxin.transitionplayer.TransitionPlayer;
import com.lorvador.sie.base.core.util.AppConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own ViewPager; the page index it receives (0, 1 or 2) decides which scene root is
 * visible, which images are loaded and whether the start button can be clicked.
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * One dot per page, created in onCreate; onPageSelected indexes this array by page position,
     * so its length has to match MyAdapter.getCount.
     */
    private ImageView[] imageViews;

    // 滑动过渡视图
    private Scene pageScene1; // 中间场景
    /**
     * Both scenes are built in onCreate and entered once after a short delay; afterwards
     * onPageScrolled only toggles their roots' visibility and scrubs the matching player.
     */
    private Scene pageScene2; // 最后场景
    /**
     * Faded and slid in with set when the last page is selected, faded out with mHideAnimation
     * when the user returns from it to page 1.
     */
    private ImageView logoView;
    // 进入动画
    private AnimationSet set;
    // 开始按钮
    private View mStartBtn;
    // 显示动画
    private AlphaAnimation mShowAnimation;
    // 隐藏动画
    private AlphaAnimation mHideAnimation;
    // 过渡View定义
    private List<View> viewArray;

    // 引导场景1滑动视图
    private View firSceneView;
    /**
     * Image slots inside the first scene root, looked up on the first page selection rather than
     * in onCreate, after the delayed scene entry has run; page 0 fills all fourteen from
     * draw1ShareId, page 1 refills and animates the first twelve from draw2ShareId.
     */
    private ImageView ga1Iv1;
    private ImageView ga1Iv2;
    private ImageView ga1Iv3;
    private ImageView ga1Iv4;
    private ImageView ga1Iv5;
    private ImageView ga1Iv6;
    private ImageView ga1Iv7;
    private ImageView ga1Iv8;
    private ImageView ga1Iv9;
    private ImageView ga1Iv10;
    private ImageView ga1Iv11;
    private ImageView ga1Iv12;
    private ImageView ga1Iv13;
    private ImageView ga1Iv14;

    // 屏幕宽度
    private int wid;
    // 过渡动画持续度
    TransitionPlayer customTransition1 = new TransitionPlayer();
    /**
     * Each player is passed to TransitionManager.go with its scene and later scrubbed by
     * setCurrentFraction in onPageScrolled: customTransition1 follows the swipe between pages 0
     * and 1, this one the swipe between pages 1 and 2.
     */
    TransitionPlayer customTransition2 = new TransitionPlayer();

    // 引导1 动画图片
    private int[] draw1ShareId = {R.drawable.ana, R.drawable.hn_air, R.drawable.kris_flyer, R.drawable.british_awe,
            R.drawable.cn_eastern_air, R.drawable.eva_air, R.drawable.miles_more, R.drawable.iberia_plus,
            R.drawable.cn_southern_air, R.drawable.phoenix_miles, R.drawable.emirates_skws, R.drawable.qatar_club,
            R.drawable.mileage_plus, R.drawable.sc_air};

    // 引导2 动画图片
    private int[] draw2ShareId = {R.drawable.ahu_luh, R.drawable.aman, R.drawable.banyan_tree, R.drawable.kingsjoy,
            R.drawable.belmond, R.drawable.club_med, R.drawable.trb, R.drawable.min, R.drawable.park_hyatt, R
            .drawable.rosewood, R.drawable.belmond, R.drawable.fuchun};

    /**
     * lastPosition holds the previously selected page so case 1 can detect a return from page 2;
     * nowPosition holds the current page and decides in onPageScrollStateChanged whether loops are
     * stopped.
     */
    private int lastPosition = 0;
    private int nowPosition = 0;

    /**
     * Converts a fixed 10 dp to pixels with the display density, rounding half up; at density 2.0
     * that is 10 * 2 + 0.5 = 20.5, truncated to 20 px.
     */
    private int dip2px() {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (10 * scale + 0.5f);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Hands the framework the context returned by UnifyApp.attachContext instead of newBase,
        // so resources resolved through this activity come from that wrapped context.
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        // Writes the current version code under "appVersionCode" each time this screen is created.
        SharedPref.store("appVersionCode", AppConfig.getVersionCode(this));

        ViewPager extraPager = (ViewPager) findViewById(R.id.extra_pager);
        // Swaps the pager's scroller before any page flip can happen; see
        // initSmoothScrollToViewPager.
        initSmoothScrollToViewPager(extraPager);
        ViewGroup aiGroup = (ViewGroup) findViewById(R.id.ga_view_group);
        firSceneView = findViewById(R.id.root_view_s1);

        // Three indicators for three pages; only index 0 starts focused because the pager opens on
        // page 0.
        imageViews = new ImageView[3];
        LinearLayout.LayoutParams linear1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, and this one params object is passed to all three dots.
        linear1.setMargins(10, 0, 10, 0);

        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(),
                    dip2px()));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            aiGroup.addView(imageViews[i], linear1);
        }
        mStartBtn = findViewById(R.id.start);
        // Starting MainActivity and then finishing removes the guide from the back stack;
        // overridePendingTransition(0, 0) right after suppresses the switch animation.
        View.OnClickListener finishClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        };
        mStartBtn.setOnClickListener(finishClick);

        // Screen width in pixels; every horizontal image offset and the loop speed are fractions
        // of it.
        wid = getResources().getDisplayMetrics().widthPixels;

        // fillAfter keeps the final alpha once a fade ends, so a faded-out start button stays
        // invisible until the next fade-in.
        mShowAnimation = new AlphaAnimation(0, 1);
        mHideAnimation = new AlphaAnimation(1, 0);
        mShowAnimation.setDuration(400);
        mHideAnimation.setDuration(400);
        mShowAnimation.setFillAfter(true);
        mHideAnimation.setFillAfter(true);

        // Logo entrance: fades in over 1800 ms while rising from 40% of its own height below its
        // place over 2000 ms; the decelerate interpolator is shared by both parts because the set
        // was built with true.
        set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF,
                0f);
        alphaAnimation.setDuration(1800);
        translateAnimation.setDuration(2000);
        set.addAnimation(alphaAnimation);
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        set.setInterpolator(new DecelerateInterpolator());

        // The three pages inflate one layout; the second page's titles are rewritten and the third
        // hides its title block. The order in viewArray is the page order MyAdapter hands out.
        viewArray = new ArrayList<>();
        View appendView1 = View.inflate(this, R.layout.guide_viewpage, null);
        View appendView2 = View.inflate(this, R.layout.guide_viewpage, null);
        View appendView3 = View.inflate(this, R.layout.guide_viewpage, null);
        appendView3.findViewById(R.id.title_ll).setVisibility(View.GONE);

        ((TextView) appendView2.findViewById(R.id.title_tv1)).setText("最优质");
        ((TextView) appendView2.findViewById(R.id.title_tv2)).setText("精选商户");

        viewArray.add(appendView1);
        viewArray.add(appendView2);
        viewArray.add(appendView3);

        View secSceneView = findViewById(R.id.root_view_s2);
        // getSceneForLayout binds guide_scene2 to the first scene root and guide_scene3 to the
        // second; entering a scene replaces that root's content with the layout.
        pageScene1 = Scene.getSceneForLayout((ViewGroup) firSceneView, R.layout.guide_scene2,
                this);
        pageScene2 = Scene.getSceneForLayout((ViewGroup) secSceneView, R.layout.guide_scene3,
                this);
        // Runs 50 ms later through the pager's message queue, so both scenes are entered after
        // onCreate has returned.
        extraPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionManager.go(pageScene1, customTransition1);
                TransitionManager.go(pageScene2, customTransition2);
            }
        }, 50);
        logoView = (ImageView) findViewById(R.id.ga3_logo_iv);

        // The adapter and listener are attached last because onPageScrolled dereferences
        // pageScene1 and pageScene2, which must already exist.
        MyAdapter pagerAdapter = new MyAdapter();
        extraPager.setAdapter(pagerAdapter);
        extraPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Once a page past the first has settled (offset 0), nothing is updated; position 0 still
        // passes, so resting on page 0 resets the first transition to fraction 0.
        if (positionOffset == 0 && position > 0) {
            return;
        }
        // position is the left page of the pair on screen and positionOffset how far the next page
        // has come in; halfway from page 0 to 1 gives position 0 and offset 0.5, so
        // customTransition1 is scrubbed to 0.5.
        switch (position) {
            case -1:
            case 0:// 引导界面
                pageScene1.getSceneRoot().setVisibility(View.VISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.INVISIBLE);
                customTransition1.setCurrentFraction(positionOffset);
                break;
            case 1:// 过渡一
                pageScene1.getSceneRoot().setVisibility(View.INVISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.VISIBLE);
                customTransition2.setCurrentFraction(positionOffset);
                break;
            case 2: // 引导界面二
                pageScene1.getSceneRoot().setVisibility(View.INVISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.INVISIBLE);
                // On the last page both scene roots are hidden and the second transition is pinned
                // to its end.
                customTransition2.setCurrentFraction(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Marks the selected dot focused and every other dot unfocused; position must be below
        // imageViews.length.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[position]
                    .setBackgroundResource(R.drawable.page_indicator_focused);
            if (position != i) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
        // Each slot is looked up only while still null, so the lookups run once and later
        // selections reuse the references.
        if (ga1Iv1 == null) {
            ga1Iv1 = (ImageView) firSceneView.findViewById(R.id.ga_iv1);
        }
        if (ga1Iv2 == null) {
            ga1Iv2 = (ImageView) firSceneView.findViewById(R.id.ga_iv2);
        }
        if (ga1Iv3 == null) {
            ga1Iv3 = (ImageView) firSceneView.findViewById(R.id.ga_iv3);
        }
        if (ga1Iv4 == null) {
            ga1Iv4 = (ImageView) firSceneView.findViewById(R.id.ga_iv4);
        }
        if (ga1Iv5 == null) {
            ga1Iv5 = (ImageView) firSceneView.findViewById(R.id.ga_iv5);
        }
        if (ga1Iv6 == null) {
            ga1Iv6 = (ImageView) firSceneView.findViewById(R.id.ga_iv6);
        }
        if (ga1Iv7 == null) {
            ga1Iv7 = (ImageView) firSceneView.findViewById(R.id.ga_iv7);
        }
        if (ga1Iv8 == null) {
            ga1Iv8 = (ImageView) firSceneView.findViewById(R.id.ga_iv8);
        }
        if (ga1Iv9 == null) {
            ga1Iv9 = (ImageView) firSceneView.findViewById(R.id.ga_iv9);
        }
        if (ga1Iv10 == null) {
            ga1Iv10 = (ImageView) firSceneView.findViewById(R.id.ga_iv10);
        }
        if (ga1Iv11 == null) {
            ga1Iv11 = (ImageView) firSceneView.findViewById(R.id.ga_iv11);
        }
        if (ga1Iv12 == null) {
            ga1Iv12 = (ImageView) firSceneView.findViewById(R.id.ga_iv12);
        }
        if (ga1Iv13 == null) {
            ga1Iv13 = (ImageView) firSceneView.findViewById(R.id.ga_iv13);
        }
        if (ga1Iv14 == null) {
            ga1Iv14 = (ImageView) firSceneView.findViewById(R.id.ga_iv14);
        }

        // Recorded before the switch so onPageScrollStateChanged sees the page just selected.
        nowPosition = position;
        switch (position) {
            case 0:
                ga1Iv1.setImageResource(draw1ShareId[0]);
                ga1Iv2.setImageResource(draw1ShareId[1]);
                ga1Iv3.setImageResource(draw1ShareId[2]);
                ga1Iv4.setImageResource(draw1ShareId[3]);
                ga1Iv5.setImageResource(draw1ShareId[4]);
                ga1Iv6.setImageResource(draw1ShareId[5]);
                ga1Iv7.setImageResource(draw1ShareId[6]);
                ga1Iv8.setImageResource(draw1ShareId[7]);
                ga1Iv9.setImageResource(draw1ShareId[8]);
                ga1Iv10.setImageResource(draw1ShareId[9]);
                ga1Iv11.setImageResource(draw1ShareId[10]);
                ga1Iv12.setImageResource(draw1ShareId[11]);
                ga1Iv13.setImageResource(draw1ShareId[12]);
                ga1Iv14.setImageResource(draw1ShareId[13]);
                break;
            case 1:
                // Only a return from the last page hides the logo and start button and disables
                // the button; the show fade is reset to 400 ms because case 2 lengthens it to
                // 1000.
                if (lastPosition == 2) { // 从最后一页返回时隐藏 logo 和开始按钮
                    logoView.startAnimation(mHideAnimation);
                    mStartBtn.startAnimation(mHideAnimation);
                    mShowAnimation.setDuration(400);
                    mStartBtn.setClickable(false);
                }
                // Page 1 reuses the first twelve slots for the draw2ShareId images; slots 13 and
                // 14 keep their current images.
                ga1Iv1.setImageResource(draw2ShareId[0]);
                ga1Iv2.setImageResource(draw2ShareId[1]);
                ga1Iv3.setImageResource(draw2ShareId[2]);
                ga1Iv4.setImageResource(draw2ShareId[3]);
                ga1Iv5.setImageResource(draw2ShareId[4]);
                ga1Iv6.setImageResource(draw2ShareId[5]);
                ga1Iv7.setImageResource(draw2ShareId[6]);
                ga1Iv8.setImageResource(draw2ShareId[7]);
                ga1Iv9.setImageResource(draw2ShareId[8]);
                ga1Iv10.setImageResource(draw2ShareId[9]);
                ga1Iv11.setImageResource(draw2ShareId[10]);
                ga1Iv12.setImageResource(draw2ShareId[11]);

                // Computed once from the screen width: with wid 1080, speed = 1080 * 0.433 / 2 =
                // 233.82, which setTransXAnim divides into its distances to get durations.
                if (speed <= 0) { // 设初次动画图片交接的速度
                    speed = (wid * 0.433f) / (1f * 2);
                }
                // 引导1内容流动
                setTransXAnim(ga1Iv1, 1, wid * 0.02f);
                // pos multiplies the first leg's travel of 0.43 screen widths, so the four groups
                // travel one to four such steps; the middle image of each group gets no extra
                // offset, the other two get 2% of the width.
                setTransXAnim(ga1Iv4, 1, 0);
                setTransXAnim(ga1Iv7, 1, wid * 0.02f);
                setTransXAnim(ga1Iv2, 2, wid * 0.02f);
                setTransXAnim(ga1Iv5, 2, 0);
                setTransXAnim(ga1Iv8, 2, wid * 0.02f);
                setTransXAnim(ga1Iv3, 3, wid * 0.02f);
                setTransXAnim(ga1Iv6, 3, 0);
                setTransXAnim(ga1Iv9, 3, wid * 0.02f);
                setTransXAnim(ga1Iv10, 4, wid * 0.02f);
                setTransXAnim(ga1Iv11, 4, 0);
                setTransXAnim(ga1Iv12, 4, wid * 0.02f);
                break;
            case 2:
                // The start button fades in over 1000 ms and becomes clickable at the same moment.
                logoView.startAnimation(set);
                mShowAnimation.setDuration(1000);
                mStartBtn.startAnimation(mShowAnimation);
                mStartBtn.setClickable(true);
                break;
            default:
                break;
        }
        // Updated last so the case 1 check above compared against the page selected before this
        // one.
        lastPosition = position;
    }

    /**
     * Negative until page 1 is first selected; setTransXAnim multiplies distances by 1000 before
     * dividing by it, so results come out in milliseconds.
     */
    private float speed = -1f; // 引导页1 图片平移速度

    @Override
    public void onPageScrollStateChanged(int state) {
        // Loops are stopped when a drag begins from page 0 or 1 and when the pager settles on page
        // 0 or 2; they keep running while resting on page 1.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (nowPosition != 2)
                    cleanAnim();
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (nowPosition != 1)
                    cleanAnim();
                break;
        }
    }

    private void setTransXAnim(final View view, final int pos, final float offsetX) {
        // Skips views not yet laid out (right edge 0) and views already animating, so selecting
        // page 1 again does not restart a running loop; cleanAnim clears them so the next start
        // begins fresh.
        if (view.getRight() == 0 || view.getAnimation() != null) {
            return;
        }
        LogPrinter.d("sieLL anim start...");
        // First leg slides left from the view's place; with wid 1080, pos 2 and offsetX 21.6, toX
        // = -2 * 1080 * 0.43 + 21.6 = -907.2.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -pos * wid * 0.43f + offsetX,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        float distance = pos * wid * 1000 * 0.43f + offsetX;
        // Same example: distance = 2 * 1080 * 1000 * 0.43 + 21.6 = 928821.6, divided by speed
        // 233.82 gives about 3972 ms.
        long duration = (long) (distance / (1f * speed));
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 首段平移结束后，从屏幕右侧循环平移
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, wid * 1.27f - (wid * (pos - 1) * 0.43f + offsetX),
                        Animation.ABSOLUTE, -pos * wid * 0.43f,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

                // Same example for the loop: fromX = 1371.6 - (464.4 + 21.6) = 885.6, toX =
                // -928.8, distance = (1371.6 + 464.4 + 21.6) * 1000 = 1857600, so duration is
                // about 7944 ms.
                float distance = (wid * 1.27f + wid * 0.43f + offsetX) * 1000;
                long duration = (long) (distance / speed);
                translateAnimation.setDuration(duration);
                translateAnimation.setInterpolator(new LinearInterpolator());
                // RESTART jumps back to fromX at each repeat, and INFINITE keeps the loop going
                // until the view's animation is cleared.
                translateAnimation.setRepeatMode(Animation.RESTART);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(translateAnimation);
            }
        });
        view.startAnimation(translateAnimation);
    }

    private void cleanAnim() {
        // Each slot is cleared now and again on a later turn of the message loop, catching an
        // animation started after the first clear, such as the loop the end listener in
        // setTransXAnim starts; the null checks cover calls before any slot was looked up.
        if (ga1Iv1 != null && ga1Iv1.getAnimation() != null) {
            ga1Iv1.clearAnimation();
            ga1Iv1.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv1.clearAnimation();
                }
            });
        }
        if (ga1Iv2 != null && ga1Iv2.getAnimation() != null) {
            ga1Iv2.clearAnimation();
            ga1Iv2.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv2.clearAnimation();
                }
            });
        }
        if (ga1Iv3 != null && ga1Iv3.getAnimation() != null) {
            ga1Iv3.clearAnimation();
            ga1Iv3.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv3.clearAnimation();
                }
            });
        }
        if (ga1Iv4 != null && ga1Iv4.getAnimation() != null) {
            ga1Iv4.clearAnimation();
            ga1Iv4.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv4.clearAnimation();
                }
            });
        }
        if (ga1Iv5 != null && ga1Iv5.getAnimation() != null) {
            ga1Iv5.clearAnimation();
            ga1Iv5.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv5.clearAnimation();
                }
            });
        }
        if (ga1Iv6 != null && ga1Iv6.getAnimation() != null) {
            ga1Iv6.clearAnimation();
            ga1Iv6.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv6.clearAnimation();
                }
            });
        }
        if (ga1Iv7 != null && ga1Iv7.getAnimation() != null) {
            ga1Iv7.clearAnimation();
            ga1Iv7.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv7.clearAnimation();
                }
            });
        }
        if (ga1Iv8 != null && ga1Iv8.getAnimation() != null) {
            ga1Iv8.clearAnimation();
            ga1Iv8.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv8.clearAnimation();
                }
            });
        }
        if (ga1Iv9 != null && ga1Iv9.getAnimation() != null) {
            ga1Iv9.clearAnimation();
            ga1Iv9.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv9.clearAnimation();
                }
            });
        }
        if (ga1Iv10 != null && ga1Iv10.getAnimation() != null) {
            ga1Iv10.clearAnimation();
            ga1Iv10.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv10.clearAnimation();
                }
            });
        }
        if (ga1Iv11 != null && ga1Iv11.getAnimation() != null) {
            ga1Iv11.clearAnimation();
            ga1Iv11.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv11.clearAnimation();
                }
            });
        }
        if (ga1Iv12 != null && ga1Iv12.getAnimation() != null) {
            ga1Iv12.clearAnimation();
            ga1Iv12.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv12.clearAnimation();
                }
            });
        }
        if (ga1Iv13 != null && ga1Iv13.getAnimation() != null) {
            ga1Iv13.clearAnimation();
            ga1Iv13.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv13.clearAnimation();
                }
            });
        }
        if (ga1Iv14 != null && ga1Iv14.getAnimation() != null) {
            ga1Iv14.clearAnimation();
            ga1Iv14.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv14.clearAnimation();
                }
            });
        }
    }

    /**
     * Serves the three views prebuilt in onCreate instead of inflating per page.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must equal viewArray's size and imageViews' length, since both are indexed by page
            // position.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view itself is returned as the page key, which is what isViewFromObject compares
            // and destroyItem removes from the container.
            container.addView(viewArray.get(position));
            return viewArray.get(position);
        }
    }


    /**
     * Failures are caught and printed, leaving the pager with its own scroller and default flip
     * speed.
     */
    private void initSmoothScrollToViewPager(ViewPager viewPager) {
        try {
            Interpolator sInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Quintic ease-out: t = 0 gives (-1)^5 + 1 = 0, t = 0.5 gives (-0.5)^5 + 1 =
                    // 0.96875, t = 1 gives 1, so most of the movement happens early.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };
            // 替换 ViewPager 的 Scroller，使翻页滑动时间加倍
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, new Scroller(this, sInterpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, duration * 2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any image loops still running when the activity goes away.
        cleanAnim();
    }
}
