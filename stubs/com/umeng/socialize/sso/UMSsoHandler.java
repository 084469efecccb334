// Stand-in for the old UMeng share SDK v4 (com.umeng.socialize.sso.UMSsoHandler): a platform's single sign-on
// handler; not the real SDK.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
