/*
 * Shows one milestone promotion page, whose address comes from the "dRouteUrl" extra, and lets the
 * user delete it. initView adds a delete icon for info pages not marked past. Tapping the icon
 * runs delGoal, which takes the goal id from the page URL and posts a delete request; on success
 * it closes the screen and posts "delMilesGoal". The page's "android:back" callback posts
 * "craClose" so that ChooseRouteActivity closes too, and http or https links open in
 * HelperActivity.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailRouteActivity extends H5Activity {

    /**
     * Set by url(); both initView and delGoal read it.
     */
    private String dRouteUrl;

    @Override
    public String url() {
        dRouteUrl = getIntent().getStringExtra("dRouteUrl");
        return dRouteUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // 未过期的目标才显示删除
        if (dRouteUrl != null && dRouteUrl.contains("/promotion/milestone/info") && !dRouteUrl.contains("ispast"))
            setTitleBarPicOpt(R.drawable.delete_icon);
    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        LogPrinter.d("dra URL = " + url);

        boolean interceptUrl = false;

        if (url.startsWith("android:back")) {
            // 同时关闭路线选择页
            EventBus.getDefault().post("craClose");
            finish();
            interceptUrl = true;
        } else if (url.startsWith("http")) {
            interceptUrl = true;
            Intent pgmIntent = new Intent(this, HelperActivity.class);
            pgmIntent.putExtra("web_url", url);
            startActivity(pgmIntent);
        }
        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_opt_iv:
                delGoal();
                break;
        }
    }

    private void delGoal() {
        String gIdStr = "";
        // Takes the word characters right after "/info/" that end at a slash or at the end of the
        // URL. For ".../info/123/" the id is "123", but for ".../info/123?x" nothing matches and
        // the id stays empty.
        Pattern p = Pattern.compile("(?<=/info/)\\w+(?=/|$)");
        Matcher m = p.matcher(dRouteUrl);
        if (m.find()) {
            gIdStr = m.group();
            LogPrinter.d("gIdStr = " + gIdStr);
        }

        String url = SieConstant.MILES_DOMAIN_URL + "/promotion/milestone/delete/" + gIdStr + "/";
        OkHttpTool.post().url(UrlVerifyUtil.addVerify(url)).build().asyncExecute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String isSuccess = jo.optString("success");
                    // optString gives an empty string when "success" is missing, so only a value
                    // starting with "T" counts as success.
                    if (isSuccess != null && isSuccess.startsWith("T")) {
                        toast(getString(R.string.del_success));
                        finish();
                        // Posted after finish() so subscribers elsewhere can react to the
                        // deletion. An unparsable response shows the failure toast.
                        EventBus.getDefault().post("delMilesGoal");
                    } else
                        toast(getString(R.string.del_fail));
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(getString(R.string.del_fail));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure shows the same failure toast and keeps the screen open.
                toast(getString(R.string.del_fail));
            }
        });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
