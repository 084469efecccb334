/*
 * Shows the web list of delivery addresses and opens UserAddDelivAddrsActivity for editing or
 * adding, telling the two cases apart by the URL. Each pause marks the page for reload and
 * refreshes the previous screen. The next resume reloads the web view, so changes made in the
 * add/edit screen appear on return.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

/**
 * <p>
 * 管理 配送地址 : 新增/删除/编辑 视图
 */
public class UserManaDelivAddrsActivity extends H5Activity{

    private boolean isReStart;
    private String manaAddrStr;


    @Override
    public String url() {
        manaAddrStr = getIntent().getStringExtra("manaAddrUrl");
        return manaAddrStr;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON , 0);

    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        boolean flag = true;

        LogPrinter.d("mana deliv Url = " + url);

        if (url.contains("android:back")){
            finish();
        }else if (url.contains(SieConstant.MATCH_URL + "/useraccount/address/edit/?id=")){ //编辑 配送地址
            Intent intent = new Intent(this , UserAddDelivAddrsActivity.class);
            intent.putExtra("addDaUrl" , url);
            intent.putExtra("isDaEdit" , true);
            startActivity(intent);
        }else if (url.contains(SieConstant.MATCH_URL + "/useraccount/address/edit/")){ //新增配送地址
            Intent intent = new Intent(this , UserAddDelivAddrsActivity.class);
            intent.putExtra("addDaUrl" , url);
            intent.putExtra("isDaEdit" , false);
            startActivity(intent);
        }else{
            flag = DeliveryUrl.startOptUrl(this , webView , null ,manaAddrStr , url);
        }

        return flag;
    }

    @Override
    public void viewOnClick(View v) {

    }


    @Override
    protected void onPause() {
        // Set here and cleared in onResume, so the first resume after creation does not reload the
        // page.
        isReStart = true;
        pressBackRefreshA(); //刷新 前一个activity的数据
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogPrinter.d("onResume..");
        if (isReStart){ //重新显示时刷新页面
            refreshWeb();
            isReStart = false;
        }

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
