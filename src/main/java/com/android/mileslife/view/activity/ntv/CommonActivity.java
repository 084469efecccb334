/*
 * Hosts any fragment named by class. The "fmClazz" extra holds a fragment class whose static
 * newInstance(Bundle) is called by reflection with all the intent extras, and the result is added
 * over android.R.id.content on first creation.
 */
package com.android.mileslife.view.activity.ntv;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.fragment.fms.SuperFragment;
import com.android.mileslife.xutil.LogPrinter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * Common 提供Activity的预定义使用
 */
public class CommonActivity extends AppSwipeActivity {

    public static final String FM_PARAM = "fmClazz";

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        // A missing intent or extras bundle stops creation with an exception instead of showing an
        // empty screen.
        if (getIntent() == null || getIntent().getExtras() == null){
            throw new IllegalArgumentException("serializable Bundle key " + FM_PARAM + " is null");
        }

        Class clz = (Class) getIntent().getExtras().getSerializable(FM_PARAM); //获取一个fragment的类对象

        if (clz != null){
            try {
                Method[] methods = clz.getDeclaredMethods();
                for (int i = 0, len = methods.length; i < len; i++) {
                    LogPrinter.d("fangFa --- " + methods[i].getName());
                }

                // getMethod finds only a public newInstance taking exactly one Bundle, and
                // invoke(null, ...) needs it to be static; a missing one is caught below and
                // leaves the screen empty.
                Method m = clz.getMethod("newInstance" , Bundle.class);

                SuperFragment fm = (SuperFragment) m.invoke(null, getIntent().getExtras()); //借助反射 ===> 调用指定的fragment的newInstance() 返回一个Fragment

                if (fm == null){
                    finish();
                    return;
                }

                // After a restore, the fragment manager re-adds the saved fragment itself, so
                // adding again would duplicate it.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content , fm)
                            .commit();
                }


            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.common_activity;
    }
}
