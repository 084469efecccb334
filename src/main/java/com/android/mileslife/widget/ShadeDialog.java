/*
 * Dialog that shows a caller-given layout and cancels itself when the view with id shade_container
 * is tapped; onCreate attaches the click listener that onClick answers.
 */
package com.android.mileslife.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.mileslife.R;

public class ShadeDialog extends Dialog implements View.OnClickListener{
    int layoutRes;
    private String txt;
    public ShadeDialog(Context context) {
        super(context);
    }

    public ShadeDialog(Context context, int resLayout) {
        super(context);
        this.layoutRes = resLayout;
    }

    public ShadeDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.layoutRes = resLayout;
    }
    
    public ShadeDialog(Context context, int theme, int resLayout,String txt) {
        super(context, theme);
        this.layoutRes = resLayout;
        this.txt=txt;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(layoutRes);
        // The layout must contain shade_container, since the lookup result is used without a null
        // check.
        View parent = findViewById(R.id.shade_container);
        parent.setOnClickListener(this);
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shade_container:
			// cancel() also runs any cancel listener set on the dialog, which dismiss() would not.
			this.cancel();
			break;
		default:
			break;
		}
	}
   

}
