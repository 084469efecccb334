/*
 * Hosts a screen made of an optional title bar, a central content layout and a reload area, all
 * filled into one common_fragment layout. Subclasses choose layouts, title text, back icon and
 * right-hand options by overriding the protected getters. initViews reads those getters once
 * during onCreateView. The URL stored under EXTRA_URL is read in onCreate and passed to loadData
 * on first view creation and again on each reload tap. Screens are chained by storing the target
 * class under "fmClazz", which newInstance later turns back into a fragment.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.model.impl.Smoothstep;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;

public class SuperFragment extends Fragment implements View.OnClickListener {

    /**
     * Left unassigned, so it is 0; a back type of 0 keeps the title bar layout's own back image.
     */
    public static int DEFAULT_RES;
    public static int GONE_RES = -1;
    public static int HIDE_BACK = -2;
    public static int HIDE_TOP_VIEW = -101;
    public static int ICON_OPT_RES = 22;
    public static int SEC_OPT_RES = 10;
    public static int TXT_OPT_RES = 11;
    /**
     * Argument key read in onCreate; its value must be a String, or the cast there fails.
     */
    public static String EXTRA_URL = "fmUrl";
    private String mUrl;
    private View mCenterView;
    private View mTitleBar;
    private Toast mToast;
    protected Context mContext;
    protected LinearLayout mReloadLayout;

    /**
     * 获取下一个fragment的实例
     */
    public static SuperFragment newInstance(Bundle mBundle) {
        // Returns null when the bundle is null, when it holds no "fmClazz" entry, or when the
        // class cannot be built through its public no-argument constructor.
        SuperFragment fragment = null;
        try {
            if (mBundle != null) {
                // The class object is stored by toNextFragment under this same key.
                Class<?> clazz = (Class<?>) mBundle.getSerializable("fmClazz");
                if (clazz != null)
                    fragment = (SuperFragment) clazz.newInstance();
                else
                    fragment = null;
                if (fragment != null)
                    fragment.setArguments(mBundle);
            }
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            return null;
        }
        return fragment;
    }

    /**
     * Adds "fmClazz" to the caller's bundle, so the bundle must be non-null and is changed in
     * place.
     */
    public void toNextFragment(Bundle bundle, Class<? extends SuperFragment> clazz) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        bundle.putSerializable("fmClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 取消以此fragment为标签的正在执行的请求
     */
    @Override
    public void onDetach() {
        // Only requests that were registered with this fragment instance as their tag are
        // cancelled.
        OkHttpTool.getInstance().cancelTaskWithTag(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        //初始化url
        if (getArguments() != null) {
            mUrl = (String) getArguments().get(EXTRA_URL);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews must run before loadData, so that subclasses loading data already have the
        // center view.
        View view = inflater.inflate(R.layout.common_fragment, null);
        mContext = getActivity();
        initViews(view);

        //第一次自动加载数据
        if (mUrl != null)
            loadData(mUrl);

        return view;
    }

    /**
     * initial views
     */
    protected void initViews(View contentLayout) {
        // A title bar id equal to HIDE_TOP_VIEW hides the top container and leaves mTitleBar null.
        // The title bar setters that use mTitleBar then must not be called.
        FrameLayout topLayout = (FrameLayout) contentLayout.findViewById(R.id.fragment_content_top);
    	/*
    	 * top title
    	 */
        if (getTitleBarViewID() == HIDE_TOP_VIEW) {
            topLayout.setVisibility(View.GONE);
        } else {
            // The back icon and right option are configured before the bar is attached, and the
            // title text is set after it.
            mTitleBar = LayoutInflater.from(getActivity()).inflate(getTitleBarViewID(), null);
            setTitleBarBack(getBackType());
            setRightOpt(getRightType());
            topLayout.addView(mTitleBar);
            setTitleBarTxt(getTitleTxt());
        }

        // A tap here calls loadData again with the same URL.
        mReloadLayout = (LinearLayout) contentLayout.findViewById(R.id.cmm_fm_reload_ll);
        mReloadLayout.setOnClickListener(this);
    	/*
    	 * center
    	 */
        FrameLayout centerLayout = (FrameLayout) contentLayout.findViewById(R.id.fragment_content_center);
        mCenterView = LayoutInflater.from(getActivity()).inflate(getCenterViewID(), null);
        centerLayout.addView(mCenterView);
    }

    /**
     * Types other than the three option constants add nothing. The default ICON_OPT_RES with
     * getOptPicId returning 0 also adds nothing, because setTitleBarPicOpt returns early on 0.
     */
    private void setRightOpt(int type) {
        if (type == TXT_OPT_RES) {
            setTitleBarTxtOpt(getOptStr());
        } else if (type == ICON_OPT_RES) {
            setTitleBarPicOpt(getOptPicId());
        } else if (type == SEC_OPT_RES) {
            setSecBarOpt(getSecOptPicId());
        }
    }

    /**
     * Any value besides DEFAULT_RES, GONE_RES and HIDE_BACK is treated as a drawable id for the
     * back icon.
     */
    protected int getBackType() {
        return DEFAULT_RES;
    }

    protected int getRightType() {
        return ICON_OPT_RES;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                // A back icon tagged with the String "backFixed" ignores taps instead of finishing
                // the activity.
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof String) {
                        if ("backFixed".equals(tag)) {
                            return;
                        }
                    }
                }
                getActivity().finish();
                return;

            case R.id.cmm_fm_reload_ll:
                // The option views also register this listener, but their ids reach the default
                // branch. Subclasses that need them must override onClick.
                loadData(mUrl);
                return;

            default:
                return;
        }
    }

    /**
     * get centerView for the future use
     */
    public View getCenterView() {
        return this.mCenterView;
    }

    private void setTitleBarBack(int returnType) {
        ImageView backView = (ImageView) mTitleBar.findViewById(R.id.cmm_item_back_iv);
        if (backView != null) {
            backView.setOnClickListener(this);
            // GONE_RES removes the icon from layout, while HIDE_BACK keeps its space but makes it
            // invisible.
            if (returnType == GONE_RES) {
                backView.setVisibility(View.GONE);
            } else if (returnType == HIDE_BACK) {
                backView.setVisibility(View.INVISIBLE);
            } else if (returnType != DEFAULT_RES) {
                backView.setImageResource(returnType);
            }
        }
        adjustAppBarActionWidth();
    }

    private void setTitleBarTxt(String title) {
        if (title != null && !title.contains("www.")) {
            TextView titleView = (TextView) mTitleBar.findViewById(R.id.cmm_item_title_tv);
            // Fades the title from 10% to full opacity over 300 ms.
            AlphaAnimation animation = new AlphaAnimation(0.1f, 1);
            animation.setDuration(300);
            animation.setInterpolator(new Smoothstep());
            titleView.startAnimation(animation);
            titleView.setText(title);
        }
    }

    /**
     * 0 means no icon, so nothing is made visible.
     */
    private void setTitleBarPicOpt(int picUrl) {
        if (picUrl == 0) {
            return;
        }
        setTitleBarOpt(0, picUrl, null);
    }

    private void setTitleBarTxtOpt(String txt) {
        setTitleBarOpt(1, 0, txt);
    }

    /**
     * The optional sec-option container is shown only when the layout has one. The icon itself is
     * required once picUrl is non-zero.
     */
    private void setSecBarOpt(int picUrl) {
        if (picUrl == 0) {
            return;
        }
        ImageView backView = (ImageView) mTitleBar.findViewById(R.id.cmm_item_sec_opt_iv);
        View fl = mTitleBar.findViewById(R.id.cmm_item_sec_opt_fl);
        backView.setOnClickListener(this);
        if (fl != null) {
            fl.setVisibility(View.VISIBLE);
        }
        backView.setVisibility(View.VISIBLE);
        backView.setImageResource(picUrl);
        adjustAppBarActionWidth();
    }

    protected void setSecBarTxtOpt(String txt) {
        TextView backView = (TextView) mTitleBar.findViewById(R.id.cmm_item_sec_opt_tv);
        View fl = mTitleBar.findViewById(R.id.cmm_item_sec_opt_fl);
        if (fl != null) {
            fl.setVisibility(View.VISIBLE);
        }
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        backView.setText(txt);
        adjustAppBarActionWidth();
    }

    /**
     * Gives the left block the same width as the right block, so the title between them has equal
     * space on both sides. For example, a right block 120 px wide sets the left width to 120.
     */
    private void adjustAppBarActionWidth() {
        final View rightView = mTitleBar.findViewById(R.id.cmm_title_bar_right);
        final View leftView = mTitleBar.findViewById(R.id.cmm_title_bar_left);
        if (rightView == null || leftView == null) {
            return;
        }
        // The 200 ms delay lets the layout pass give rightView a width. A width still at 0 skips
        // the change.
        rightView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = rightView.getWidth();
                if (width <= 0) {
                    return;
                }
                ViewGroup parentView = (ViewGroup) leftView.getParent();
                // The width is only applied when the left view sits in a LinearLayout, whose
                // LayoutParams the cast expects.
                if (parentView instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                    if (width != params.width) {
                        params.width = width;
                        leftView.setLayoutParams(params);
                    }
                }
            }
        }, 200);
    }

    /**
     * Type 1 shows the text option, and any other type shows the icon option. A null txt keeps the
     * layout's own text.
     */
    private void setTitleBarOpt(int type, int picUrl, String txt) {
        if (type == 1) {
            TextView backView = (TextView) mTitleBar.findViewById(R.id.cmm_item_opt_tv);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
            if (txt != null) {
                backView.setText(txt);
            }
        } else {
            ImageView backView = (ImageView) mTitleBar.findViewById(R.id.cmm_item_opt_iv);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
            backView.setImageResource(picUrl);
        }
        adjustAppBarActionWidth();
    }

    /**
     * Show Toast Message
     */
    public void showToast(String text) {
        // Quietly does nothing once the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // Texts of 512 KiB (524,288 bytes) or more in the default charset are dropped without
        // showing anything.
        if (text.getBytes().length >= 1024 * 512) {
            return;
        }
        // Reusing one Toast means a new message replaces the one on screen instead of queuing
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    protected int getTitleBarViewID() {
        return R.layout.cmm_title_bar_item;
    }

    protected int getCenterViewID() {
        return R.layout.center_fragment;
    }

    /**
     * 0 means no right icon, which combined with the default ICON_OPT_RES shows no right option.
     */
    protected int getOptPicId() {
        return 0;
    }

    protected String getOptStr() {
        return "opt";
    }

    protected int getSecOptPicId() {
        return 0;
    }

    protected String getTitleTxt() {
        return "Mileslife";
    }

    /**
     * Called once from onCreateView when a URL is present, and on every reload tap.
     */
    protected void loadData(String url) {
        //由子类重写以加载数据
    }
}
