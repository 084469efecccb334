/*
 * Shows the download layout and looks up its progress bar and count text, with the base context
 * wrapped through UnifyApp.attachContext.
 */
package com.android.mileslife.view.activity.other;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.UnifyApp;

public class DownActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private TextView numTv;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is given to super, so this activity's resources are resolved through
        // whatever attachContext returns.
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_activity);

        progressBar = (ProgressBar) findViewById(R.id.load_progress);
        numTv = (TextView) findViewById(R.id.load_count);
    }
}
