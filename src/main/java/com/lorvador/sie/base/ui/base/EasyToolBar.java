/*
 * Title bar view that inflates title_nav_view into itself. It holds a title, a right-hand
 * container for extra views, and a left back area. A click on the back area first notifies the
 * optional callback and then, if enabled, finishes the host Activity. The XML attributes
 * title_text and back_finish_enable set the title and the back behaviour.
 */
package com.lorvador.sie.base.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.lorvador.sie.base.R;

public class EasyToolBar extends RelativeLayout implements View.OnClickListener {





    /**标题*/
    TextView titleTv;
    /**右侧视图容器*/
    LinearLayout rightLl;

    /**
     * Stays false for bars built in code; the XML constructor sets it from the attribute, which
     * defaults to true.
     */
    private boolean isBackFinish ;

    private OnClickTitleBarBackCallback mCallBack ;


    public EasyToolBar(Context context) {
        super(context);
       findView();
    }

    public EasyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView();
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EasyToolBar);
        // A title given as a string resource reference wins; otherwise a literal string is used,
        // and an absent or empty value leaves the layout's own text.
        if (ta.getResourceId(R.styleable.EasyToolBar_title_text, 0) != 0) {
            setTitle(ta.getResourceId(R.styleable.EasyToolBar_title_text, 0));
        } else if (!TextUtils.isEmpty(ta.getString(R.styleable.EasyToolBar_title_text))) {
            setTitle(ta.getString(R.styleable.EasyToolBar_title_text));
        }


        setBackFinishEnable(ta.getBoolean(R.styleable.EasyToolBar_back_finish_enable,true));
        ta.recycle();
    }


    private void findView(){


        // Passing this as the root attaches the layout as children of the bar, so rootView is the
        // bar itself.
        View rootView = inflate(getContext(),R.layout.title_nav_view,this);

        rightLl = (LinearLayout) rootView.findViewById(R.id.lv_title_right);

        titleTv = (TextView) rootView.findViewById(R.id.tv_title);

        int padding = AppConfig.dip2px(15);

        // Sets the same horizontal inset on both sides and no vertical padding.
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.color.white);


       rootView. findViewById(R.id.lv_title_left).setOnClickListener(this);

    }






    public void setOnClickBackCallback(OnClickTitleBarBackCallback callBack){

        mCallBack = callBack;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setTitle(int resId) {
       titleTv.setText(resId);
    }

    public void setBackFinishEnable(boolean backFinishEnable) {
        isBackFinish = backFinishEnable;
    }

    public void addRightView(View view) {
        rightLl.addView(view);
    }




    public interface OnClickTitleBarBackCallback{
        void onClickBack(View view);
    }


    @Override
    public void onClick(View v) {
        // The callback runs before finishing, so it can still act on the Activity.
        if (mCallBack!=null)
            mCallBack.onClickBack(v);
        if (isBackFinish){
            // Only an Activity context can be finished; with any other context the click just runs
            // the callback.
            if (getContext() instanceof Activity){
                ((Activity) getContext()).finish();
            }

        }
    }
}
