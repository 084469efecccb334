/*
 * Activity base that fixes the creation order: the preContentView hook, then the layout from
 * getContentViewResId, then initView. It also adds a slide-in animation when navigating with
 * explicit intents and dismisses any toast on back. Subclasses whose layout contains the
 * R.id.toolbar EasyToolBar call initTitleBar to set its title.
 */
package com.lorvador.sie.base.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lorvador.sie.base.R;
import com.lorvador.sie.base.core.util.ToastTip;

public abstract class BaseActivity extends AppCompatActivity{

    protected  EasyToolBar easyToolBar;


    protected abstract int getContentViewResId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);



    /**设置标题栏*/
    protected void initTitleBar(String title) {
        // The bar is looked up on every call, so initTitleBar only works after setContentView,
        // that is from initView or later.
        findTitleBar();
        easyToolBar.setTitle(title);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Implicit intents have no component and start without the custom transition.
        if (!(intent == null || intent.getComponent() == null)) {//显式Intent才加切换动画
            overridePendingTransition(R.anim.move_right_in_activity, R.anim.hold_long);
        }
    }
    @Override
    public void finish() {
        super.finish();
    }



    public void  toast(String tipStr){
        ToastTip.show(tipStr);
    }


    public void preContentView(){}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ToastTip.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses can request window features here.
        preContentView();
        setContentView(getContentViewResId());
        initView(savedInstanceState);


    }


    /*find title bar*/
    private void findTitleBar(){
        easyToolBar = (EasyToolBar) findViewById(R.id.toolbar);
    }
}
