/*
 * Hosts a web page in an H5Activity screen and adds native behaviour around it. pre_setContentView
 * reads the "web_url" extra before the layout is chosen. Order URLs are sent to a native order
 * screen. Membership pages get a transparent title bar. A StepModel is built to push step data to
 * the page. interceptURL handles "android:" commands from the page, and anything else goes to
 * DeliveryUrl. webStart watches the payment URLs and fills shared flags and orderNo. The back
 * icon, onBackPressed and page callbacks read those flags to lock back, query the order status
 * over HTTP, or open the result screen through intoNextPage.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.impl.HelperModel;
import com.android.mileslife.model.impl.StepModel;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.fragment.fms.SelectDateFragment;
import com.android.mileslife.view.fragment.fms.SelectDayFragment;
import com.android.mileslife.view.widget.DropTitleView;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.ImageUtil;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.FileHelper;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.norvofen.hbb.client.ScrollListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperActivity extends H5Activity {
    /**
     * Set only when url() runs. initView, settleUmSKey, onResume and the share code all read it.
     */
    private String webUrl = null;
    private boolean isMemberShipDetail = false;

    /**
     * pre_setContentView may swap this for the tall membership layout. getContentViewResId returns
     * whatever value it holds at that moment.
     */
    @LayoutRes
    private int contentId = R.layout.helper_activity;
    private DropTitleView dropTitleView;

    private UMengShare shareHelper;

    private TitleType type;

    private boolean hasShareButton;

    public StepModel getStepModel() {
        return stepModel;
    }

    private StepModel stepModel;

    /**
     * isTopUp is set when a recharge URL starts. It makes the back icon finish, and it makes the
     * status check return early.
     */
    private boolean isTopUp, isMilesPay;
    private String orderNo;
    /**
     * disableBackKey blocks back navigation. checkPayedRet turns a back press into an order status
     * query. isReloadFrontPage makes android:back call pressBackRefreshA first.
     */
    private boolean checkPayedRet, disableBackKey, isReloadFrontPage;

    @Override
    protected void pre_setContentView() {
        //对内容页面进行WebChromeClient处理
        useCstChromeClient();
        String url = getIntent().getStringExtra("web_url");
        boolean isApplyAward = false;
        if (!TextUtils.isEmpty(url)) {
            // Buy and payment pages open in UserCommitOrderActivity instead. The code then carries
            // on and still builds the StepModel for the silently finishing screen.
            if (url.contains("/order/buy/") || url.contains("/staticpage/payment/pay.html")) {
                TrackPlugin.bindEvent(this, TrackPlugin.EventName.BuyOrder.getValue());
                Intent i2 = new Intent(this, UserCommitOrderActivity.class);
                i2.putExtra("orderUrl", url);
                startActivity(i2);
                finishSilently();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            //会员详情页使用透明状态栏布局
            if (url.endsWith("/user") && url.contains("/staticpage/account/membership.html")) {
                isMemberShipDetail = true;
                contentId = R.layout.helper_activity_tall;
                //保持顶部一致
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //判断是否为miles4miles活动页
            if (url.contains("/staticpage/event/miles4miles.html")) {
                isApplyAward = true;
            }
        }
        // The StepModel callback pushes steps only after the first page has finished loading and
        // only while checkSent allows it. setSent runs before the JavaScript call, so the same
        // data is not pushed twice.
        stepModel = new StepModel(this, step -> {
            if (StepModel.checkSent(stepModel)) {
                if (isFinishPoint) {
                    if (webView != null && !isFinishing()) {
                        stepModel.setSent();
                        callJavascript("initSteps", new String[]{step});
                    }
                }

            }
        }, isApplyAward);
        SceneHelper.scenedStep(this, stepModel, url);
    }

    @Override
    protected int getContentViewResId() {
        return contentId;
    }

    @Override
    public String url() {
        return webUrl = getIntent().getStringExtra("web_url");
    }

    /**
     * mkdirs returns false when the directory already exists or cannot be made. In that case its
     * files are deleted, so uploads start from an empty directory.
     */
    private void prepareUploadDirs() {
        String p = ImageUtil.getDirPath();
        File dir = new File(p);
        if (!dir.mkdirs()) {
            FileHelper.deleteFilesInDir(p);
        }
    }


    /**
     * Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 15dp gives
     * 15*2+0.5=30.5, which becomes 30.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (isMemberShipDetail) {
            // Pushes the title bar down by the status bar height, because the translucent status
            // bar lets content draw underneath it.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.top_bar_ll).getLayoutParams();
            lp.topMargin = AppConfig.getStatusHeight(this);
            final View topBar = findViewById(R.id.cmm_item_c);
            topBar.setBackgroundColor(Color.TRANSPARENT);
            ((ImageView) findViewById(R.id.cmm_item_back_iv)).setImageResource(R.drawable.white_go_back_icon);
            ((TextView) findViewById(R.id.cmm_item_title_tv)).setTextColor(Color.WHITE);
            findViewById(R.id.cmm_bar_line).setVisibility(View.INVISIBLE);

            final SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.TRANSPARENT);

            // Scroll offset sets the black overlay alpha. At density 2, y1=30, y2=200 and y3=326.
            // At y=20 the alpha is 0. At y=80 it is 50. At y=150 it is capped at 100. At y=250 it
            // is 125. Past 326 it is 255.
            webView.setOnScrollChangeListener(new ScrollListener() {
                final int y1 = dip2px(15), y2 = dip2px(100), y3 = dip2px(163);

                @Override
                public void onScrolled(int x, int y, int oldX, int oldY) {
                    //根据滑动距离调整顶部栏透明度
                    int alpha = 255;
                    if (y <= y1) {
                        alpha = 0;
                    } else if (y <= y2) {
                        alpha = y - y1 > 100 ? 100 : y - y1;
                    } else if (y <= y3) {
                        alpha = y / 2 > 255 ? 255 : y / 2;
                    }
                    int color = Color.argb(alpha, 0, 0, 0);
                    topBar.setBackgroundColor(color);
                    tintManager.setStatusBarTintColor(color);
                }
            });
        }
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // Returns the title type that title() checks.
        type = SceneHelper.scenedMidTitle(this, new HelperModel(this), webUrl);

        //右上角菜单图标
        int rightIndex = SceneHelper.scenedRightIconMenu(webUrl);
        // -1 means this URL has no right-hand menu icon.
        if (rightIndex != -1) {
            setTitleBarPicOpt(rightIndex);
        }

        dropTitleView = (DropTitleView) findViewById(R.id.mw_drop_t_v);
        shareHelper = new UMengShare(this);
        // When sharing succeeds, the platform name is passed back to the page.
        shareHelper.setSharedListener(pf -> callJavascript("shareSuccessWithPlatform", new String[]{pf}));

        // WeChat article pages always show a share button. title_wx then supplies their share
        // title.
        if (webUrl.startsWith("https://mp.weixin.qq.com")) {
            hasShareButton = true;
            setTitleBarPicOpt(R.drawable.share_icon);
        }

        prepareUploadDirs();
    }

    @Override
    public void viewOnClick(View v) {
        // The back icon follows onBackPressed's rules. A top-up finishes the screen. A locked back
        // tags the view "backFixed" and shows a wait message unless a check is pending. A pending
        // check queries the order status.
        if (v.getId() == R.id.cmm_item_back_iv) {
            if (isTopUp) {
                //充值到此结束, 按后退即finish()
                finish();
            }
            if (disableBackKey) {
                v.setTag("backFixed");
                if (!checkPayedRet) {
                    toast(getString(R.string.bp_pay_wait));
                }
            }
            if (checkPayedRet && !isFinishing()) {
                checkPayedOrderStatus();
            }
            return;
        }
        SceneHelper.clicked(this, v, webUrl);
    }

    /**
     * The last title the page reported, used as the share title for the WeChat share JSON built in
     * initShareContent.
     */
    String title_wx = "";

    @Override
    public void title(String title) {
        title_wx = title;

        // Both branches call super.title with the same title.
        if (type != null) {
            if(type == TitleType.AirLineInfo) {
                super.title(title);
                return;
            }

        }
        super.title(title);
    }

    @Override
    protected String settleUmSKey() {
        // Help pages report the Help track name, and all other pages share the key "TheRest".
        if (webUrl.contains("/useraccount/help/")) return TrackName.Help.name();
        return "TheRest";
    }

    @Override
    protected void onResume() {
        // The sign-in page asks the page for card info on every resume, before the base class
        // resumes.
        if (webUrl.contains("/staticpage/signIn/signIn.html")) {
            callJavascript("getCardInfo", new String[]{""});
        }
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //分场景处理
        SceneHelper.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ArrayList<String> albumUrls = new ArrayList<>();

    /**
     * Returns true when this screen handled the URL itself. Unmatched URLs return whatever
     * DeliveryUrl.startOptUrl returns.
     */
    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("web help url = " + url);
        boolean isBackPressed = url.startsWith("android:back"),
                isCreditDone = url.startsWith("android:creditDone"),
                isPaySuccess = url.startsWith("android:paySuccess");

        // android:back refreshes the previous screen only after a credit card callback has set
        // isReloadFrontPage.
        if (isBackPressed) {
                if (isReloadFrontPage) pressBackRefreshA();
                finish();
        } else if (url.startsWith("android:paying")) {
            //充值页面支付中.用户按回退无效
            disableBackKey = true;
        } else if (url.startsWith("android:payed")) {
            //充值 | 购买支付成功后, 主动检查当前订单状态
            disableBackKey = false; checkPayedRet = true;
        } else if (url.startsWith("android:disableBack")) {
            //禁用回退, 防止用户支付中途回退
            disableBackKey = true;
            // Back is locked, then the page is told to submit the order.
            callJavascript("submitOrder", new String[]{""});
        } else if (isCreditDone) {
            pressBackRefreshA();
            finish();
        } else if (isPaySuccess) {
            //充值或支付成功使用
            if (disableBackKey) {EventBus.getDefault().post("closeCmtOrder");}
            intoNextPage();
        } else if (url.startsWith("android:updateTitle")) {
            LogPrinter.d("title - " + view.getTitle());
            dropTitleView.initState(view.getTitle());
            setTitleBarTxt(view.getTitle());
        } else if (url.startsWith("android:selectDate")) {
            // evaluateJavascript hands back the JavaScript value encoded as JSON, so a string
            // arrives wrapped in quotes, which are stripped. A value containing "startTime" is
            // passed as a rule to the single-day picker. Otherwise, a year-month-day string is
            // split on "-" and parsed into three integers for the multi-day picker.
            view.evaluateJavascript("javascript:getDate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String ret) {
                    LogPrinter.d("ret - " + ret);
                    if (ret != null && ret.contains("startTime")) {
                        if (ret.startsWith("\"")) {
                            ret = ret.substring(1, ret.length() - 1);
                        }
                        Intent x = new Intent(HelperActivity.this, CommonActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("fmClazz", SelectDayFragment.class);
                        b.putString("dateRule", ret);
                        x.putExtras(b);
                        startActivityForResult(x, SceneHelper.REQ_ONE_DAY);
                    } else if (ret != null && !ret.contains("{")) {
                        {
                            if (ret.startsWith("\"")) {
                                ret = ret.substring(1, ret.length() - 1);
                            }
                            String[] chosenDate = ret.split("-");
                            // Fewer than three parts opens nothing.
                            if (chosenDate.length > 2) {
                                int year = Integer.parseInt(chosenDate[0]);
                                int month = Integer.parseInt(chosenDate[1]);
                                int day = Integer.parseInt(chosenDate[2]);
                                int[] dateArr = new int[]{year, month, day};
                                Intent x = new Intent(HelperActivity.this, CommonActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("fmClazz", SelectDateFragment.class);
                                b.putIntArray("dateArr", dateArr);
                                x.putExtras(b);
                                startActivityForResult(x, SceneHelper.REQ_MANY_DAYS);
                            }
                        }
                    }
                }
            });
        } else if (url.startsWith("android:getCommentPic")) {
            //评论提取图片地址并展示
            albumUrls.clear();
            // Expects {"list":[urls],"index":n}. The list is cleared before the call. The preview
            // opens only when at least one URL was read, and optInt makes index default to 0.
            view.evaluateJavascript("javascript:getCommentPic()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        LogPrinter.d("CommentPic = " + value);
                        JSONObject obj = new JSONObject(value);
                        JSONArray arr = obj.optJSONArray("list");
                        for (int i = 0; i < arr.length(); i++) {
                            albumUrls.add(arr.getString(i));
                        }
                        if (albumUrls.size() > 0) {
                            Intent it = new Intent();
                            it.putStringArrayListExtra("amUrls", albumUrls);
                            it.putExtra("amIndex", obj.optInt("index"));
                            DeliveryUrl.routePhotoPreview(HelperActivity.this, it);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (url.startsWith("android:showShareButton")) {
            //显示右上角的分享按钮, showShareButton
            hasShareButton = true;
            setTitleBarPicOpt(R.drawable.share_icon);
        } else if (url.contains("android:getSteps")) {
            if (StepModel.checkSent(stepModel)) {
                callJavascript("initSteps", new String[]{stepModel.getStepJson().toString()});
            }
        } else if (url.contains("android:share")) {
            // A result of "null" means the page returned nothing, and no share sheet is opened.
            callJavascript("getShareInfo", new String[]{""}, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null")) {
                        initShareContent(value);
                    }
                }
            });
        } else if (url.contains("/ffp/ffa/select/")) {
            Intent it = new Intent(this, UserCLCardListActivity.class);
            it.putExtra("cardListUrl", url);
            it.putExtra("noPreRefresh", true);
            startActivity(it);
        } else {
            return DeliveryUrl.startOptUrl(this, view, shareHelper, webUrl, url);
        }
        return true;
    }

    public boolean isHasShareButton() {
        return hasShareButton;
    }

    @Override
    public void webStart(WebView view, String url) {
        // Each starting URL is checked against every payment pattern below in turn, so several
        // flags can change on one load.
        super.webStart(view, url);
        //充值标记
        if (url.contains("/payment/2c2p/pay/recharge/")) {
            isTopUp = true;
            // Takes the order number between "orderId=" and the next "&" or the end of the URL.
            orderNo = Check.foundMiddleNum(url, "orderId=", "&|$");
        }
        //起始页面并不是matchUrl , 此时为2c2p流程
        if (!url.contains(SieConstant.MATCH_URL) && url.contains("2c2p.")) {
            LogPrinter.d("2c2p endpoint start...");
            toast(getString(R.string.paying));
            startLoading();
        }
        //绑卡设置状态为paying
        if (url.contains("/payment/2c2p/bind/")) {
            disableBackKey = true;
            toast(getString(R.string.bp_pay_wait));
        }
        boolean autoPay = url.contains("&auto=1") || url.contains("?auto=1");
        if (url.contains("/2c2p/pay/package/") || url.contains("/2c2p/pay/producer/")) {
            // Back is locked only for auto-pay in an English-language app.
            if (S.appLang.endsWith("en") && autoPay) {
                disableBackKey = true;
            }
            if (url.contains("/2c2p/pay/producer/")) {//秒积分
                isMilesPay = true;
            }
            // The lookbehind takes the digits after "orderId=". For example, "...?orderId=123&x=1"
            // gives "123".
            Pattern p = Pattern.compile("(?<=orderId=)\\d+(?=$|&|/)");
            Matcher m = p.matcher(url);
            if (m.find()) {
                orderNo = m.group();
                LogPrinter.d("2c2p orderNo = " + orderNo);
            }
        }
        if (url.contains("/payment/2c2p/frontend/callback/")) {
            //延迟设置检查标记
            view.postDelayed(() -> checkPayedRet = true, 1000);
            //清空History
            view.clearHistory();
            stopLoading();
            LogPrinter.i("2c2p执行完, 呈现的是Done页面");
        }
        //信用卡支付结果回调
        if (url.contains("/payment/citic/callback/")) {
            // A card payment result means the previous screen must refresh after android:back.
            isReloadFrontPage = true;
            //订单支付完成后,需要去订单详情刷新订单,故需要check标记true情况
            view.postDelayed(() -> checkPayedRet = true, 1000);
            if (url.contains("/payment/citic/callback/payorder/")) {
                isMilesPay = true;
                // For example, ".../callback/payorder/456/" gives orderNo "456" and marks a miles
                // payment.
                Pattern p = Pattern.compile("(?<=/payorder/)\\d+(?=/|$)");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    orderNo = m.group();
                    LogPrinter.d("citic orderNo = " + orderNo);
                }
            } else if (url.contains("/payment/citic/callback/package/")) {
                Pattern p = Pattern.compile("(?<=/package/)\\d+(?=/|$)");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    orderNo = m.group();
                    LogPrinter.d("citic orderNo = " + orderNo);
                }
            }
        }
        //此模式为信用卡页面
        if (url.contains(".creditcard.ecitic.com/")) {
            // Recomputed on every page start. Back is locked only on the order detail fragment and
            // is released when another page loads.
            disableBackKey = url.endsWith("#/orderDetail");
            LogPrinter.d("fl: " + disableBackKey);
            if (url.contains("/payResult/")) {
                view.clearHistory();
            }
        }
    }

    /**
     * The StepModel callback reads this, so steps are pushed only after a page has finished
     * loading.
     */
    private Boolean isFinishPoint = false;

    @Override
    public void loaded(WebView view, String url) {
        super.loaded(view, url);
        // Only the first finished page triggers receiveFinished. Later redirects skip it.
        if (!isFinishPoint) {
            isFinishPoint = true;
            SceneHelper.receiveFinished(this, url, stepModel);
        }
        //检测是否是2c2p的开端页面
        if (!url.contains(SieConstant.MATCH_URL) && url.contains("2c2p.")) {
            LogPrinter.d("2c2p endpoint finish...");
            startLoading();
        }
    }

    @Override
    public void onBackPressed() {
        LogPrinter.d("back pressed...");
        // isCheck stops the default back. A locked back without a pending check shows the wait
        // message and stays. A pending check runs the status query instead.
        boolean isCheck = false;
        if (disableBackKey) {
            if (!checkPayedRet) {
                toast(getString(R.string.bp_pay_wait));
            }
            isCheck = true;
        }
        if (checkPayedRet && !isFinishing()) {
            checkPayedOrderStatus();
            isCheck = true;
        }
        if (!isCheck) {
            super.onBackPressed();
        }
    }

    /**
     * 去到支付结果页
     */
    private void intoNextPage() {
        // orderNo stays null if no URL pattern matched. The result screen receives whatever was
        // captured.
        LogPrinter.d("2c2p isMilesPay = " + isMilesPay);
        LogPrinter.d("2c2p isTopUp = " + isTopUp);
        LogPrinter.d("2c2p orderNo = " + orderNo);
        Intent i = new Intent(this, OrderResultActivity.class);
        i.putExtra("orderNo", orderNo);
        i.putExtra("isTopUp", isTopUp);
        i.putExtra("isMilesPay", isMilesPay);
        startActivity(i);
        finishSilently();
    }

    void initShareContent(String orginal) {
        try {
            // For WeChat pages whose info is the literal "null", a JSON object is built from
            // webUrl and title_wx. The content is then unescaped.
            String content = DeUnicodeUtil.unescape(webUrl.startsWith("https://mp.weixin.qq.com")&&orginal!=null &&orginal.equals("null")
                    ? "{\"adUrl\":\"" + webUrl + "\",\"desc\":\"\",\"image\":\"\",\"title\":\"" + title_wx + "\"}" : orginal);
            if (content != null) {
                JSONObject object = new JSONObject(content);
                // title, desc and image are required, and a missing key throws and is caught
                // below. adUrl and isWxmp are optional.
                String title = object.getString("title");
                String subTitle = object.getString("desc");
                String adUrl = object.optString("adUrl");
                String imgUrl = object.getString("image");
                boolean isWxmp = object.optBoolean("isWxmp", false);
                // Without adUrl, a message is shown instead of the share sheet.
                if (!TextUtils.isEmpty(adUrl)) {
                    if (shareHelper != null) {
                        shareHelper.setUmengContent(isWxmp, title, subTitle, imgUrl, adUrl);
                        shareHelper.openShare();
                    }
                } else {
                    toast(getString(R.string.no_share_url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询支付状态
     */
    private void checkPayedOrderStatus() {
        // Top-ups return early, so back does nothing more here.
        if (isTopUp) return;//充值支付直接返回,此时用户看到的是支付结果
        String urlPrefix;
        // Miles payments check "payorder/" and others check "order/". For example, order 123 gives
        // CHECK_ORDER_STATE_URL + "order/123/?format=json", and addVerify then adds verification.
        if (isMilesPay) {
            urlPrefix = "payorder/" + orderNo + "/?format=json";
        } else {
            urlPrefix = "order/" + orderNo + "/?format=json";
        }
        String url = SieConstant.CHECK_ORDER_STATE_URL + urlPrefix;
        url = UrlVerifyUtil.addVerify(url);
        OkHttpTool.get().url(url).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network error closes the screen without posting closeCmtOrder.
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LogPrinter.d("ret - " + response);
                    JSONObject o = new JSONObject(response);
                    String status = o.optString("status");
                    //如果返回 交易成功(status == S || C) 即走到下一页面, 否则退出当前页面即可
                    if (status.equalsIgnoreCase("S") || status.equalsIgnoreCase("C")) {
                        EventBus.getDefault().post("closeCmtOrder");
                        intoNextPage();
                    } else {
                        EventBus.getDefault().post("closeCmtOrder");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("closeCmtOrder");
                    finish();
                }
            }
        });
    }

}
