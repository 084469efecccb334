/*
 * Activity that inherits everything from the Umeng WeChat callback activity and adds nothing.
 */
package com.android.mileslife.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
