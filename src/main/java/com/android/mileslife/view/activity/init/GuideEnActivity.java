/*
 * Runs a three-page English onboarding pager and then opens MainActivity from a start button on
 * the last page. On creation it saves the app version code, slows the pager's page scrolls, builds
 * three indicator dots and inflates the three page views. Two scene transitions are entered
 * shortly after creation and then driven by hand from the pager's scroll offset. Page selection
 * swaps the images in the first scene's fourteen views, starts endless horizontal scrolling on
 * page 1 and fades in the logo and start button on page 2. Scroll-state changes and onDestroy stop
 * the scrolling loops through cleanAnim.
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

public class GuideEnActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * 自定义下方追踪View
     */
    private ImageView[] imageViews;//初始化页面圆点显示状态view
    /**
     * The three page views are inflated once in onCreate, and MyAdapter hands the same instances
     * to the pager each time.
     */
    private List<View> viewArray;

    /**
     * 最后一页
     */
    private ImageView logoView;
    private View mStartBtn;
    /**
     * Shared by the logo and the start button; page 1 sets the show duration back to 400 ms and
     * page 2 sets it to 1000 ms before each use.
     */
    private AlphaAnimation mShowAnimation, mHideAnimation;
    /**
     * Played on the logo when page 2 is selected: a 1.8 s fade-in together with a 2 s upward
     * slide.
     */
    private AnimationSet set;
    /**
     * lastPosition holds the page selected before the current one, so page 1 can tell whether it
     * was entered from page 2; nowPosition is read by onPageScrollStateChanged.
     */
    private int lastPosition = 0, nowPosition = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever UnifyApp.attachContext returns before the
        // activity uses any resources.
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_en_activity);

        //记录当前版本号(appVersionCode)
        SharedPref.store("appVersionCode", AppConfig.getVersionCode(this));

        ViewPager viewPager = (ViewPager) findViewById(R.id.extra_pager);

        //放慢ViewPager切换速度
        initSmoothScrollToViewPager(viewPager);

        //初始化页面圆点显示状态
        ViewGroup group = (ViewGroup) findViewById(R.id.ga_view_group);
        // Root of the first scene; onPageSelected also looks up its fourteen image views beneath
        // it.
        firSceneView = findViewById(R.id.root_view_s1);
        imageViews = new ImageView[3];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, while the dot size comes from dip2px and so scales with
        // screen density.
        params.setMargins(10, 0, 10, 0);
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 10 dp square; for example, at a density of 3.0 that is 30 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(), dip2px());
            layoutParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            // Page 0 is shown first, so only the first dot starts out focused.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            group.addView(imageViews[i], layoutParams);
        }

        // 启动按钮
        mStartBtn = findViewById(R.id.start);
        //跳转到主界面事件
        View.OnClickListener finishClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition(0, 0) after finish turns off the window animation for
                // this switch.
                startActivity(new Intent(GuideEnActivity.this, MainActivity.class));
                GuideEnActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        };
        mStartBtn.setOnClickListener(finishClick);

        // Screen width in pixels; setTransXAnim derives every distance and the scroll speed from
        // it.
        wid = getResources().getDisplayMetrics().widthPixels;

        /**
         * 设置logo照片与文字slide+渐显动画
         */
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mShowAnimation.setDuration(400);
        mHideAnimation.setDuration(400);
        // fillAfter keeps each view at its final alpha after the animation ends instead of
        // snapping back.
        mShowAnimation.setFillAfter(true);
        mHideAnimation.setFillAfter(true);

        //2秒
        set = new AnimationSet(true);

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        // Starts 40% of the logo's own height below its place and ends at its place.
        TranslateAnimation trAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
        aa.setDuration(1800);
        trAnim.setDuration(2000);
        set.addAnimation(aa);
        set.addAnimation(trAnim);
        set.setFillAfter(true);
        // Setting the interpolator on the set applies deceleration to both child animations.
        set.setInterpolator(new DecelerateInterpolator());

        viewArray = new ArrayList<>();
        View view1 = View.inflate(this, R.layout.guide_viewpage_en, null);
        View view2 = View.inflate(this, R.layout.guide_viewpage_en, null);
        View view3 = View.inflate(this, R.layout.guide_viewpage_en, null);
        ((ImageView) view2.findViewById(R.id.ga_ad_pic_iv)).setImageResource(R.drawable.ga2_en_txt);
        // The third page hides its picture.
        view3.findViewById(R.id.ga_ad_pic_iv).setVisibility(View.INVISIBLE);
        viewArray.add(view1);
        viewArray.add(view2);
        viewArray.add(view3);

        View secSceneView = findViewById(R.id.root_view_s2);

        //Transition Scene
        pageScene1 = Scene.getSceneForLayout((ViewGroup) firSceneView, R.layout.guide_en_scene2, GuideEnActivity.this);
        // Each scene puts the given layout into its scene root when the scene is entered.
        pageScene2 = Scene.getSceneForLayout((ViewGroup) secSceneView, R.layout.guide_en_scene3, GuideEnActivity.this);

        //延迟50ms后进入两个场景
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The two players are the transitions passed to go; onPageScrolled later sets
                // their progress by hand through setCurrentFraction.
                TransitionManager.go(pageScene1, customTransition1);
                TransitionManager.go(pageScene2, customTransition2);
            }
        }, 50);

        //最后一页的logo
        logoView = (ImageView) findViewById(R.id.ga3_logo_iv);

        //ViewPager adapter和OnPageChangeListener
        MyAdapter myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        // Scroll, selection and state callbacks all arrive on this activity.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Initialized before onCreate runs, so they exist by the time the delayed runnable uses them.
     */
    TransitionPlayer customTransition1 = new TransitionPlayer();
    TransitionPlayer customTransition2 = new TransitionPlayer();

    /**
     * 第一页共享view布局
     */
    private Scene pageScene1;

    /**
     * 第二页共享view布局
     */
    private Scene pageScene2;

    /**
     * The adapter serves the pre-built views in viewArray, and each view is its own key object.
     */
    class MyAdapter extends PagerAdapter {

        /**
         * desc: 返回页面个数
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key from instantiateItem is the view itself, so identity is enough.
            return view == o;
        }

        /**
         * desc:销毁
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed here so the same instance can be added again when the page comes
            // back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is 0 to 2, matching getCount.
            container.addView(viewArray.get(position));
            return viewArray.get(position);
        }

    }

    /**
     * Assigned in onCreate before anything reads it.
     */
    private View firSceneView;

    /**
     * 滑动变化背景，文字的动画事件
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //技巧2. 滑动PagerAdapter的时候对整个Activity的layout进行改变，或对进入的scene的layout中的组件进行改变(属性，而非位置)
        if (positionOffset == 0 && position > 0) {
            return;// 当viewPager切换完毕之后，onPageScrolled就会不停的回调，positionOffset为0，position为切换前的position
        }
        // While dragging from page n to n+1, position is n and positionOffset goes from 0 to 1.
        // For example, halfway from page 0 to page 1 shows scene 1 and sets its transition to 0.5.
        switch (position) {
            // Handled the same as page 0.
            case -1:
            case 0: {
                pageScene1.getSceneRoot().setVisibility(View.VISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.INVISIBLE);
                customTransition1.setCurrentFraction(positionOffset);
                break;
            }
            case 1: {
                pageScene1.getSceneRoot().setVisibility(View.INVISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.VISIBLE);
                customTransition2.setCurrentFraction(positionOffset);
                break;
            }
            case 2: {
                pageScene1.getSceneRoot().setVisibility(View.INVISIBLE);
                pageScene2.getSceneRoot().setVisibility(View.INVISIBLE);
                // Past page 2 both scene roots are hidden, and the second transition is held at
                // its end state.
                customTransition2.setCurrentFraction(1);
                break;
            }
        }
    }

    /**
     * A negative value means "not computed yet"; page 1 sets it once from wid.
     */
    private float speed = -1.0f;
    private int wid;

    /**
     * Cached on first page selection, then reused by setTransXAnim and cleanAnim.
     */
    private ImageView ga1Iv1, ga1Iv2, ga1Iv3, ga1Iv4, ga1Iv5, ga1Iv6, ga1Iv7, ga1Iv8, ga1Iv9, ga1Iv10, ga1Iv11, ga1Iv12, ga1Iv13, ga1Iv14;

    @Override
    public void onPageSelected(int position) {
        //更新指引小圆点状态
        for (int i = 0; i < imageViews.length; i++) {
            // After the loop, the selected dot is focused and every other dot is unfocused.
            imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
            if (position != i) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
        // Each view is looked up only while its field is still null, so later selections reuse the
        // cached reference.
        if(ga1Iv1 == null) {
            ga1Iv1 = (ImageView) firSceneView.findViewById(R.id.ga_iv1);
        }
        if(ga1Iv2 == null){
             ga1Iv2 = (ImageView) firSceneView.findViewById(R.id.ga_iv2);
        }
        if(ga1Iv3 == null){
             ga1Iv3 = (ImageView) firSceneView.findViewById(R.id.ga_iv3);
        }
        if(ga1Iv4 == null){
             ga1Iv4 = (ImageView) firSceneView.findViewById(R.id.ga_iv4);
        }
        if(ga1Iv5 == null){
             ga1Iv5 = (ImageView) firSceneView.findViewById(R.id.ga_iv5);
        }
        if(ga1Iv6 == null){
             ga1Iv6 = (ImageView) firSceneView.findViewById(R.id.ga_iv6);
        }
        if(ga1Iv7 == null){
             ga1Iv7 = (ImageView) firSceneView.findViewById(R.id.ga_iv7);
        }
        if(ga1Iv8 == null){
             ga1Iv8 = (ImageView) firSceneView.findViewById(R.id.ga_iv8);
        }
        if(ga1Iv9 == null){
             ga1Iv9 = (ImageView) firSceneView.findViewById(R.id.ga_iv9);
        }
        if(ga1Iv10 == null){
             ga1Iv10 = (ImageView) firSceneView.findViewById(R.id.ga_iv10);
        }
        if(ga1Iv11 == null){
             ga1Iv11 = (ImageView) firSceneView.findViewById(R.id.ga_iv11);
        }
        if(ga1Iv12 == null){
             ga1Iv12 = (ImageView) firSceneView.findViewById(R.id.ga_iv12);
        }
        if(ga1Iv13 == null){
             ga1Iv13 = (ImageView) firSceneView.findViewById(R.id.ga_iv13);
        }
        if(ga1Iv14 == null){
             ga1Iv14 = (ImageView) firSceneView.findViewById(R.id.ga_iv14);
        }
        // Recorded before the switch so onPageScrollStateChanged sees the newly selected page.
        nowPosition = position;
        switch (position) {
            // Page 0 fills all fourteen views from draw1ShareId.
            case 0: {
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
            }
            case 1: {
                // Returning from page 2 fades out the logo and start button and stops the button
                // from taking clicks.
                if (lastPosition == 2) {
                    logoView.startAnimation(mHideAnimation);
                    mStartBtn.startAnimation(mHideAnimation);
                    mShowAnimation.setDuration(400);
                    mStartBtn.setClickable(false);
                }
                // draw2ShareId has twelve entries, so views 13 and 14 keep whatever image they
                // already have.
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

                // In pixels per second: 43.3% of the screen width every two seconds. For example,
                // wid = 1080 gives 233.82.
                if(speed <= 0){
                    speed = wid * 0.433f / 2.0f;//每两秒走过屏宽的0.433
                }

                // The views are grouped by pos 1 to 4, and a larger pos moves a group further left
                // in the first pass. The middle view of each group gets no offset; the others get
                // 2% of the width.
                setTransXAnim(ga1Iv1,1, wid * 0.02f);
                setTransXAnim(ga1Iv4,1, 0);
                setTransXAnim(ga1Iv7,1, wid * 0.02f);

                setTransXAnim(ga1Iv2,2, wid * 0.02f);
                setTransXAnim(ga1Iv5,2, 0);
                setTransXAnim(ga1Iv8,2, wid * 0.02f);

                setTransXAnim(ga1Iv3,3, wid * 0.02f);
                setTransXAnim(ga1Iv6,3, 0);
                setTransXAnim(ga1Iv9,3, wid * 0.02f);

                setTransXAnim(ga1Iv10,4, wid * 0.02f);
                setTransXAnim(ga1Iv11,4, 0);
                setTransXAnim(ga1Iv12,4, wid * 0.02f);
                break;
            }
            case 2: {
                // The logo slides and fades in while the start button fades in over 1000 ms and
                // becomes clickable.
                logoView.startAnimation(set);
                mShowAnimation.setDuration(1000);
                mStartBtn.startAnimation(mShowAnimation);
                mStartBtn.setClickable(true);
                break;
            }
        }
        // Updated last, so the page 1 case above could still read the previous page.
        lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When the pager settles on a page other than page 1, the scrolling loops are stopped.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if(nowPosition != 1) {
                cleanAnim();
            }
        } else if(state == ViewPager.SCROLL_STATE_DRAGGING){//拖拽
            // When a drag starts, the loops are stopped unless the current page is page 2.
            if(nowPosition != 2) {
                cleanAnim();
            }
        }
    }


    /**
     * 先左移到起点，之后循环横向滚动
     */
    private void setTransXAnim(final View view, final int pos, final float offsetX) {
        // Views that are not laid out yet (right edge still 0) are skipped, and so are views that
        // already have an animation. Because the views keep their animation until cleanAnim clears
        // it, a second selection of page 1 does not restart the loops.
        if(view.getRight() == 0 || view.getAnimation() != null) return;
        LogPrinter.d("sieLL anim start...");
        // First pass: slides left from the view's own position by pos × 43% of the width, less
        // offsetX.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0-wid*pos*0.43f + offsetX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,0);
        // Distance over speed, in milliseconds. For example, wid = 1080, pos = 1 and offsetX =
        // 21.6 give a move to -442.8 px taking about 1986 ms.
        long duration = (long) ((wid*1000*pos*0.43f + offsetX) / (speed * 1.0f));
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Each loop starts at 127% of the width, less the group's shift, and ends at the
                // first pass's left end, ignoring offsetX. For example, wid = 1080, pos = 1 and
                // offsetX = 21.6 run from 1350 px to -464.4 px.
                TranslateAnimation animation3 = new TranslateAnimation(Animation.ABSOLUTE, wid * 1.27f - (wid*(pos -1) * 0.43f + offsetX), Animation.ABSOLUTE, 0-wid*pos*0.43f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,0);
                // With the same example values this is 1000 × 1857.6 / 233.82, about 7944 ms per
                // loop.
                long duration2 = (long) (1000*(wid*1.27f + wid*0.43f + offsetX) / speed);
                animation3.setDuration(duration2);
                animation3.setInterpolator(new LinearInterpolator());
                // RESTART with INFINITE repeats jumps the view back to its start point each cycle,
                // so it runs until cleanAnim clears it.
                animation3.setRepeatMode(Animation.RESTART);
                animation3.setRepeatCount(Animation.INFINITE);
                view.startAnimation(animation3);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Replaces any animation the view had; fillAfter holds the end position until the loop
        // takes over.
        view.startAnimation(animation);
    }

    /**
     * Stops the animations on all fourteen image views; views that are not cached yet or have no
     * animation are skipped.
     */
    private void cleanAnim(){
        if(ga1Iv1 != null && ga1Iv1.getAnimation() != null) {
            ga1Iv1.clearAnimation();
            // A second clear is posted to the UI queue so that an animation started after this
            // pass, such as the loop that setTransXAnim's end listener starts, is removed too.
            ga1Iv1.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv1.clearAnimation();
                }
            });
        }
        if(ga1Iv2 != null && ga1Iv2.getAnimation() != null) {
            ga1Iv2.clearAnimation();
            ga1Iv2.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv2.clearAnimation();
                }
            });
        }
        if(ga1Iv3 != null && ga1Iv3.getAnimation() != null) {
            ga1Iv3.clearAnimation();
            ga1Iv3.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv3.clearAnimation();
                }
            });
        }
        if(ga1Iv4 != null && ga1Iv4.getAnimation() != null) {
            ga1Iv4.clearAnimation();
            ga1Iv4.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv4.clearAnimation();
                }
            });
        }
        if(ga1Iv5 != null && ga1Iv5.getAnimation() != null) {
            ga1Iv5.clearAnimation();
            ga1Iv5.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv5.clearAnimation();
                }
            });
        }
        if(ga1Iv6 != null && ga1Iv6.getAnimation() != null) {
            ga1Iv6.clearAnimation();
            ga1Iv6.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv6.clearAnimation();
                }
            });
        }
        if(ga1Iv7 != null && ga1Iv7.getAnimation() != null) {
            ga1Iv7.clearAnimation();
            ga1Iv7.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv7.clearAnimation();
                }
            });
        }
        if(ga1Iv8 != null && ga1Iv8.getAnimation() != null) {
            ga1Iv8.clearAnimation();
            ga1Iv8.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv8.clearAnimation();
                }
            });
        }
        if(ga1Iv9 != null && ga1Iv9.getAnimation() != null) {
            ga1Iv9.clearAnimation();
            ga1Iv9.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv9.clearAnimation();
                }
            });
        }
        if(ga1Iv10 != null && ga1Iv10.getAnimation() != null) {
            ga1Iv10.clearAnimation();
            ga1Iv10.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv10.clearAnimation();
                }
            });
        }
        if(ga1Iv11 != null && ga1Iv11.getAnimation() != null) {
            ga1Iv11.clearAnimation();
            ga1Iv11.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv11.clearAnimation();
                }
            });
        }
        if(ga1Iv12 != null && ga1Iv12.getAnimation() != null) {
            ga1Iv12.clearAnimation();
            ga1Iv12.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv12.clearAnimation();
                }
            });
        }
        if(ga1Iv13 != null && ga1Iv13.getAnimation() != null) {
            ga1Iv13.clearAnimation();
            ga1Iv13.post(new Runnable() {
                @Override
                public void run() {
                    ga1Iv13.clearAnimation();
                }
            });
        }
        if(ga1Iv14 != null && ga1Iv14.getAnimation() != null) {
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
     * Page 0 images for ga1Iv1 to ga1Iv14, indexed in that order; it must hold at least fourteen
     * entries.
     */
    private int[] draw1ShareId = {
            R.drawable.ana,
            R.drawable.hn_air,
            R.drawable.kris_flyer,
            R.drawable.british_awe,
            R.drawable.cn_eastern_air,
            R.drawable.eva_air,
            R.drawable.miles_more_en,
            R.drawable.iberia_plus,

            R.drawable.cn_southern_air,
            R.drawable.phoenix_miles,
            R.drawable.emirates_skws,
            R.drawable.qatar_club,

            R.drawable.mileage_plus,
            R.drawable.sc_air
    };

    /**
     * Page 1 images for ga1Iv1 to ga1Iv12 only.
     */
    private int[] draw2ShareId = {
            R.drawable.como,
            R.drawable.waldorf_astoria,
            R.drawable.mala_hg,
            R.drawable.belmond,
            R.drawable.luxury_hotels,
            R.drawable.chefs_table,
            R.drawable.takuyo,
            R.drawable.capella,

            R.drawable.songts_am,
            R.drawable.waldorf_astoria,
            R.drawable.luxury_hotels,
            R.drawable.le_yuan,
    };

    /**
     * 10dip转为PX
     */
    private int dip2px() {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds 10 dp to the nearest pixel; for example, a density of 2.625 gives 26.75 and so
        // 26.
        return (int) (10 * scale + 0.5f);
    }


    private void initSmoothScrollToViewPager(ViewPager viewPager) {

        try {

            // Computes (t-1)^5 + 1, a fast start easing to a stop. For example, t = 0.5 gives
            // 0.96875, so most of the move is done by the halfway point.
            Interpolator sInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };

            Field mScroller;
            // Reaches the pager's private scroller field by reflection, since it has no public
            // setter.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new Scroller(this, sInterpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Doubles every duration the pager asks for, which slows both settling and
                    // programmatic page changes.
                    super.startScroll(startX, startY, dx, dy, duration * 2);
                }
            };
            // Applies only to this pager instance; any failure above leaves the pager's own
            // scroller in place.
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            // Reflection errors are printed and otherwise ignored.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless loops so they do not keep running on views of a destroyed activity.
        cleanAnim();
    }
}
