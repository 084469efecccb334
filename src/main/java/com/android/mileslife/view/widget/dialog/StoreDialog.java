/*
 * Dialog that shows a given layout with three tappable text views and routes taps to two
 * callbacks. onCreate sets the content from layoutRes and registers the dialog itself as the click
 * listener for hp_tv, tucao_tv and nopj_tv. onClick sends the first two to the positive callback's
 * clickConfirm and the third to the negative callback's clickCancel.
 */
package com.android.mileslife.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;

public class StoreDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutRes;
    private positiveCallback pCallback;
    private negativeCallback nCallback;
    private String txt;

    public StoreDialog(Context context) {
        super(context);
        this.context = context;
    }

    public StoreDialog(Context context, int layoutRes) {
        super(context);
        this.context=context;
        this.layoutRes = layoutRes;
    }

    public StoreDialog(Context context, int themeResId, int layoutRes) {
        super(context, themeResId);
        this.context=context;
        this.layoutRes = layoutRes;
    }

    /**
     * txt is stored but onCreate does not put it into any view.
     */
    public StoreDialog(Context context, int themeResId, int layoutRes, String txt) {
        super(context, themeResId);
        this.context=context;
        this.layoutRes = layoutRes;
        this.txt = txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain hp_tv, tucao_tv and nopj_tv, because all three get a click
        // listener without null checks.
        setContentView(layoutRes);
        TextView hpTv = (TextView) findViewById(R.id.hp_tv);
        TextView tucaoTv=(TextView)findViewById(R.id.tucao_tv);
        TextView nopjTv=(TextView)findViewById(R.id.nopj_tv);
        hpTv.setOnClickListener(this);
        tucaoTv.setOnClickListener(this);
        nopjTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // hp_tv and tucao_tv both lead to clickConfirm. A tap with no callback set does nothing,
        // and no branch dismisses the dialog, so callers must close it themselves.
        switch (view.getId()){
            case R.id.hp_tv:
                if (pCallback != null)
                    pCallback.clickConfirm();
                break;
            case R.id.tucao_tv:
                if (pCallback != null)
                    pCallback.clickConfirm();
                break;
            case R.id.nopj_tv:
                if (nCallback !=null)
                    nCallback.clickCancel();
                break;
        }

    }

    public interface positiveCallback {

        /**
         * 点击了确定按钮
         */
        void clickConfirm();
    }

    public interface negativeCallback {

        /**
         * 点击了取消按钮
         */
        void clickCancel();
    }

    /**
     * Callbacks can be set before or after show, since onClick checks them at tap time.
     */
    public void setpCallback(positiveCallback pCallback) {
        this.pCallback = pCallback;
    }

    public void setnCallback(negativeCallback nCallback) {
        this.nCallback = nCallback;
    }
}
