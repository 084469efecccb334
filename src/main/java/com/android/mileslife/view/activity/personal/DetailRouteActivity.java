/*
 * Shows one milestone page from the "dRouteUrl" extra and lets the user delete it. A delete icon
 * appears in the title bar only for current milestone info pages. Tapping it runs delGoal, which
 * takes the id from the URL, posts a delete request, and on success closes the screen and posts
 * "delMilesGoal". interceptURL reloads on timeout, closes this screen and the route list on the
 * back marker, and opens every http or https link in NoExpectedWebActivity.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述: 加一里程碑详情页
 */
public class DetailRouteActivity extends H5Activity {

    private String dRouteUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        dRouteUrl = getIntent().getStringExtra("dRouteUrl");
        // 加一里程碑   删除设置
        if (dRouteUrl != null && dRouteUrl.contains("/promotion/milestone/info") && !dRouteUrl.contains("ispast")) {
            setTitleBarPicOpt(R.drawable.delete_icon);
        }


        loadWebUrl(UrlVerifyUtil.addVerify(dRouteUrl));

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("dra URL = " + url);
        boolean ret = false;
        if (url.contains("android:timeOut")) {
            ret = true;
            webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        } else if (url.startsWith("android:back")) {
            ret = true;
            EventBus.getDefault().post("craClose");
            finish();
        } else if (url.startsWith("http")) {//其他网页
            ret = true;
            Intent intent = new Intent(this, NoExpectedWebActivity.class);
            intent.putExtra("otherWebUrl", url);
            startActivity(intent);
        }
        return ret;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            // The title-bar option icon is the only click handled, and initView sets that icon
            // only for deletable pages.
            case R.id.cmm_item_opt_iv:

                delGoal();
                break;

        }
    }

    /**
     * 删除目标
     */
    private void delGoal() {
        String gIdStr = "";
        // Takes the word characters right after "/info/" when followed by "/", "?", "#" or the end, e.g.
        // ".../milestone/info/123/" gives "123". With no match,
        // gIdStr stays "" and the request goes to ".../delete//".
        String reg = "(?<=/info/)\\w+(?=[/?#]|$)";
        Matcher m = Pattern.compile(reg).matcher(dRouteUrl);
        if (m.find()) {
            gIdStr = m.group();
            LogPrinter.d("gIdStr = " + gIdStr);
        }
        // The POST adds no parameters; the id travels only in the path, so "123" gives
        // .../delete/123/.
        String delGoalUrl = "https://www.travelapp.example/promotion/milestone/delete/" + gIdStr + "/";
        OkHttpTool.post().url(UrlVerifyUtil.addVerify(delGoalUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                toast(getString(R.string.del_fail));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    String isSucs = root.optString("success");

                    // Success is any "success" value starting with capital "T"; optString returns
                    // "" for a missing key, which counts as failure. A network error shows the
                    // failure toast.
                    if (isSucs != null && isSucs.startsWith("T")) {//删除成功
                        toast(getString(R.string.del_success));
                        // finish runs before the post, so listeners of "delMilesGoal" receive it
                        // after this screen has started closing.
                        finish();
                        EventBus.getDefault().post("delMilesGoal");
                    } else {
                        toast(getString(R.string.del_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(getString(R.string.del_fail));
                }
            }
        });
    }

}
