// Stand-in for the UMeng share SDK (com.umeng.socialize.weixin.view.WXCallbackActivity): the screen WeChat calls
// back into. WeChat is not on this machine, so no callback can carry anything; the screen closes itself. Not the
// real SDK.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
