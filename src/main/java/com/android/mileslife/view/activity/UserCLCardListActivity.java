/*
 * Lists cards in a web page named by the "cardListUrl" extra. It sends edit links and add links to
 * separate activities. Each pause sets isReStart, and the next resume reloads the page, so changes
 * made in a child screen show up on return.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCLCardListActivity extends H5Activity {

    /**
     * Becomes true in onPause, so refreshWeb runs only on a resume that follows a pause and not on
     * the first one.
     */
    private boolean isReStart;

    private String clUrl;
    /**
     * Read from the intent. When it is true, onPause skips pressBackRefreshA.
     */
    private boolean noPreRefresh;

    @Override
    public String url() {
        clUrl = getIntent().getStringExtra("cardListUrl");
        return clUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        noPreRefresh = getIntent().getBooleanExtra("noPreRefresh", false);
    }

    @Override
    protected void onPause() {
        isReStart = true;
        if (!noPreRefresh) {
            pressBackRefreshA();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReStart) {
            refreshWeb();
            isReStart = false;
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        boolean interceptUrl = true;

        // This check has to come before the add branch, because every URL containing
        // "/ffp/ffa/edit/?id=" also contains "/ffp/ffa/edit/".
        if (url.contains(SieConstant.MATCH_URL + "/ffp/ffa/edit/?id=")) { // 查看编辑详情
            LogPrinter.d("reg url = " + url);

            String cardId = null;
            // The id is the run of word characters after "id=" that ends at "&" or at the end of
            // the URL. For example, "?id=42&x=1" yields "42", while "?id=ab-c" yields no match
            // because "-" is not a word character.
            Pattern patten = Pattern.compile("(?<=id=)\\w+(?=&|$)");
            Matcher matcher = patten.matcher(url);
            if(matcher.find()){
                cardId = matcher.group();
                LogPrinter.d("reg daId = " + cardId);
            }

            // If no id matches, nothing opens, yet the URL still counts as handled because
            // interceptUrl stays true.
            if (cardId != null) {
                Intent intent = new Intent(this, UserOptCLCardActivity.class);
                intent.putExtra("editOneCardUrl", url);
                intent.putExtra("oneCardId", cardId);
                startActivity(intent);
            }

        } else if (url.contains(SieConstant.MATCH_URL + "/ffp/ffa/edit/")) { // 添加常旅卡
            Intent intent = new Intent(this, UserAddCLCardActivity.class);
            intent.putExtra("addOneCardUrl", url);
            startActivity(intent);
        } else {
            interceptUrl = DeliveryUrl.startOptUrl(this, view, null, clUrl, url);
        }

        return interceptUrl;
    }

}
