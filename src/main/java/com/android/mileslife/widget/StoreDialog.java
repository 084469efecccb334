/*
 * Dialog that shows a caller-given layout with three tappable text views and routes taps to
 * optional callbacks: hp_tv and tucao_tv both call the positive callback's clickConfirm, and
 * nopj_tv calls the negative callback's clickCancel. The callbacks are read at click time, so
 * setpCallback and setnCallback may be called before or after showing. Taps do not close the
 * dialog; a callback must do that.
 */
package com.android.mileslife.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;

public class StoreDialog extends Dialog implements View.OnClickListener{
    int layoutRes;
    private String txt;
    Context context;
    private positiveCallback pCallback;
    private negativeCallback nCallback;
    public StoreDialog(Context context) {
        super(context);
        this.context=context;
    }

    public StoreDialog(Context context, int resLayout) {
        super(context);
        this.context=context;
        this.layoutRes = resLayout;
    }

    public StoreDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context=context;
        this.layoutRes = resLayout;
    }
    
    public StoreDialog(Context context, int theme, int resLayout,String txt) {
        super(context, theme);
        this.context=context;
        this.layoutRes = resLayout;
        this.txt=txt;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(layoutRes);
    	// The layout must contain hp_tv, tucao_tv and nopj_tv; each lookup is used without a null
    	// check.
    	TextView hp_tv = (TextView) findViewById(R.id.hp_tv);
    	TextView tucao_tv = (TextView) findViewById(R.id.tucao_tv);
    	TextView nopj_tv = (TextView) findViewById(R.id.nopj_tv);
    	hp_tv.setOnClickListener(this);
    	tucao_tv.setOnClickListener(this);
    	nopj_tv.setOnClickListener(this);
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hp_tv:
			// An unset callback makes the tap do nothing.
			if (pCallback!=null) {
				pCallback.clickConfirm();
			}
			break;
		case R.id.tucao_tv:
			if (pCallback!=null) {
				pCallback.clickConfirm();
			}
			break;
		case R.id.nopj_tv:
			if (nCallback!=null) {
				nCallback.clickCancel();
			}
			break;
		default:
			break;
		}
	}
	
	public interface positiveCallback{
		public void clickConfirm();
	}
	
	public interface negativeCallback{
		public void clickCancel();
	}
	
	/**
	 * Passing null clears the callback, so later taps on the matching views do nothing.
	 */
	public void setpCallback(positiveCallback pCallback){
		this.pCallback=pCallback;
	}
	
	public void setnCallback(negativeCallback nCallback){
		this.nCallback=nCallback;
	}

   

}
