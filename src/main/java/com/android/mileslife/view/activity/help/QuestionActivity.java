/*
 * Shows a question page whose URL comes from the "qusUrl" extra. qUrl is assigned only inside
 * url(), and the other methods read that field. Besides routing links, the screen runs a
 * date-picking round trip. A selectDate marker makes the page report its date through getDate().
 * The parsed parts go to SelectDateFragment inside CommonActivity. The chosen start and end dates
 * come back through onActivityResult and are pushed into the page with initDate.
 */
package com.android.mileslife.view.activity.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.cpn.MyRuleActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.fragment.fms.SelectDateFragment;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

public class QuestionActivity extends H5Activity {

    private String qUrl;
    /**
     * Holds the first three dash-separated numbers of the page's date. The same array is reused
     * for every picker launch.
     */
    private int[] mDataArr=new int[3];
    /**
     * Used by onActivityResult to recognise the picker's result.
     */
    private static final int REQ_CODE_DATE=41;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        qUrl = getIntent().getStringExtra("qusUrl");
        return qUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // Only the booking page gets a rules icon, and viewOnClick maps that icon to a fixed rules
        // page.
        if(qUrl.contains("/staticpage/ota/booking.html")){
            setTitleBarPicOpt(R.drawable.vip_plc_blk);
        }
        LogPrinter.d("question url = "+ qUrl);
    }

    @Override
    public void viewOnClick(View view) {
        if(view.getId()==R.id.cmm_item_opt_iv){//规则
            if(qUrl!=null){
                if(qUrl.contains("/staticpage/ota/booking.html")) {
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    intent.putExtra("ruleUrl", "https://www.travelrewards.example/otarule.html");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean interceptURL(final WebView view, String url) {

        LogPrinter.d("question = "+ url);
        boolean isOpt=false;
        // Every branch sets isOpt to true, except the final one, which returns whatever
        // DeliveryUrl.startOptUrl decides.
        if(url.contains("android:timeOut")){
            webView.reload();
            isOpt=true;
        }
        else if(url.contains("www.travelrewards.example/feedback/")){
            isOpt=true;
            startActivity(new Intent(this,FeedbackActivity.class));
        }
        else if(url.startsWith("android:selectDate")){
            isOpt=true;
            // The script result arrives asynchronously. The picker therefore opens from this
            // callback, after interceptURL has already returned true.
            view.evaluateJavascript("javascript:getDate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("ret - "+value);
                    // evaluateJavascript hands back a string result JSON-quoted, so the
                    // surrounding quotes are stripped. For example, "\"1-2-3\"" becomes 1-2-3,
                    // splits into three parts and fills mDataArr with 1, 2, 3. Fewer than three
                    // parts opens nothing, and a non-numeric part makes parseInt throw.
                    if(value!=null&&value.contains("-")) {
                        String nowVal=value;
                        if(value.startsWith("\"")){
                            nowVal=value.substring(1,value.length()-1);
                        }
                        String[] split = nowVal.split("-");
                        if(split.length>2) {
                            mDataArr[0] = Integer.parseInt(split[0]);
                            mDataArr[1] = Integer.parseInt(split[1]);
                            mDataArr[2] = Integer.parseInt(split[2]);

                            Intent intent=new Intent(QuestionActivity.this,CommonActivity.class);
                            Bundle bundle=new Bundle();

                            bundle.putSerializable("fmClazz", SelectDateFragment.class);
                            bundle.putIntArray("dateArr",mDataArr);

                            intent.putExtras(bundle);
                            startActivityForResult(intent,REQ_CODE_DATE);
                        }
                    }
                }
            });
        }
        else if(url.contains("android:updateTitle")){
            isOpt=true;
        }
        else {
            isOpt = DeliveryUrl.startOptUrl(this, view, null, qUrl, url);
        }
        return isOpt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the date request is handled. sttDate and endDate are inserted into
        // the script as quoted text, and a missing extra is inserted as the text null.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode==REQ_CODE_DATE){
                String sttDate=data.getStringExtra("sttDate");
                String endDate=data.getStringExtra("endDate");

                webView.evaluateJavascript("javascript:initDate('"+sttDate+"','"+endDate+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
