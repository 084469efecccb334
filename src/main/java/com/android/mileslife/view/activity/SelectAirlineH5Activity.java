/*
 * Loads a fixed airline-selection web page and closes when a "delCardScs" string event arrives
 * over EventBus; registering in initView is paired with unregistering in onDestroy.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectAirlineH5Activity extends H5Activity {

  @Subscribe
  public void onEvent(String event) {
    // Any other event string is ignored.
    switch (event) {
      case "delCardScs":
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public String url() {

    return SieConstant.SELECT_AIR_COMPASS_URL;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    EventBus.getDefault().register(this);

    setTitleBarBack(BackIcon.DEF_ICON, 0);
  }

  @Override
  public void viewOnClick(View v) {

  }

  @Override
  public boolean interceptURL(WebView view, String url) {
    LogPrinter.d("选择airline h5 = " + url);

    // 绑卡编辑页交给原生绑卡页面处理
    if (url.contains(SieConstant.MATCH_URL + "/useraccount/ffp/edit/?company=")) {
      Intent intent = new Intent(this, UserBindCLCardActivity.class);
      intent.putExtra("bindClcUrl", url);
      startActivity(intent);
      finishSilently();
      return true;
    }

    // Other links are routed by DeliveryUrl with this page's fixed URL as the reference.
    return DeliveryUrl.startOptUrl(this, view, null, SieConstant.SELECT_AIR_COMPASS_URL, url);
  }

  @Override
  protected int getContentViewResId() {
    return R.layout.cmm_h5_content;
  }


}
