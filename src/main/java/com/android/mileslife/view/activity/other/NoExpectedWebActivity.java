/*
 * Hosts one web page in a WebView and turns the page's own links and "android:" command URLs into
 * native screens and actions. Any URL not matched in interceptURL goes to DeliveryUrl. As a card
 * payment runs, webStart and loaded read each URL to set payment flags and pull out the order
 * number. Those flags decide whether back is blocked, and getOrderStatus and intoNextPage later
 * check the order and open the result screen. The page's file input is served through a picker
 * dialog, a permission request and onActivityResult. On the mileage info page, a drop-down of
 * airlines fetched from the server reloads the page for the chosen airline.
 */
package com.android.mileslife.view.activity.other;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.OrderResultActivity;
import com.android.mileslife.view.activity.UserCLCardListActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.camp.CampaignActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.ntv.PreviewPhotoActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.personal.PersonalBalanceActivity;
import com.android.mileslife.view.activity.personal.PersonalCollectListActivity;
import com.android.mileslife.view.activity.personal.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.personal.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.personal.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.personal.PersonalOrderListActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.fragment.fms.SelectDayFragment;
import com.android.mileslife.view.widget.webview.MilesWebChromeClient;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.ImageUtil;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.tbruyelle.rxpermissions.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模糊webView跳转
 *
 */

public class NoExpectedWebActivity extends H5Activity implements MilesWebChromeClient.OpenFileChooserCallBack {
    /**
     * Raw URL from the "otherWebUrl" extra. Its substrings decide which toolbar features initView
     * turns on. It is also reused for the share payload, the sign-in refresh in onResume and
     * DeliveryUrl.
     */
    private String owUrl;
    private String sTitle;
    private String sDesc;
    private String sImage;
    private UMengShare uMengShare;
    private String sAdUrl;
    /**
     * Pending file-chooser answer for the single-Uri form. Every path that ends a pick answers it
     * once, with a Uri or null, and then sets it to null.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending file-chooser answer for the array form, handled under the same answer-once-then-null
     * rule as mUploadMsg.
     */
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * Intent last launched for the album or the camera. onActivityResult passes it to
     * ImageUtil.retrievePath together with the returned data.
     */
    private Intent mSourceIntent;
    /**
     * Order number pulled from payment URLs in webStart, then read by getOrderStatus and
     * intoNextPage.
     */
    private String orderNo;
    /**
     * Set by the page command android:payed. Once the page has also sent android:paying, back
     * triggers an order status check instead of a wait toast.
     */
    private boolean isCreditDone;
    /**
     * Set by the page command android:paying. From then on, both back paths stop leaving the page
     * normally.
     */
    private boolean isCrediting;
    /**
     * Request codes for album and camera. Both are handled by one shared branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private TextView titleTv;
    private RecyclerView recyclerView;
    private View shadeView;
    /**
     * Request code for the day picker screen, 0x2A (42), which keeps it apart from the two image
     * codes.
     */
    private static final int REQ_CODE_DAY = 0x2A;
    /**
     * Image URLs sent by the page for the photo preview, cleared before each getCommentPic
     * request.
     */
    private ArrayList<String> albumUrls = new ArrayList<>();
    /**
     * Backing list for the airline adapter, appended to by supportAirs.
     */
    private LinkedList<AirLine> airsType = new LinkedList<>();
    private RcycCmmAdapter adapter;
    /**
     * In mileage mode only the first page title is taken, so later reloads keep the airline name
     * chosen in the list.
     */
    private boolean isFirCreate = true;
    private boolean hasShareIcon = false;
    private boolean goneSltFfp = false;
    /**
     * Latest page title, used as the share title for URLs that carry mileslife_share=true.
     */
    private String outUrlTitle = "";
    /**
     * True only when owUrl is the mileage info page; it switches on the airline drop-down and the
     * title rule.
     */
    private boolean isMilesMsg = false;
    /**
     * Payment state flags. initView resets six of them; isArrivedThrPayLink keeps its initial
     * false. After that, only webStart, loaded and interceptURL change them. They decide what back
     * does and which extras intoNextPage sends.
     */
    private boolean isMilesPay = false;
    private boolean is2c2pPreBind = false;
    private boolean is2c2pPreRecharge = false;
    private boolean is2c2pPrePay = false;
    private boolean isCiticPrePay = false;
    private boolean isArrivedThrPayLink = false;
    private boolean isPayedCallbackLink = false;

    /**
     * Makes sure ImageUtil's image directory exists before the camera or picker is used; mkdirs
     * creates any missing parents.
     */
    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.no_expected_web_activity;
    }

    /**
     * In mileage mode only the first title reaches the title bar, because titleTv later shows the
     * selected airline. On other pages every title is shown and also stored for sharing.
     */
    @Override
    public void onShowWebTitle(String txt) {
        if (isMilesMsg) {
            if (isFirCreate) {
                isFirCreate = false;
                outUrlTitle = txt;
                super.onShowWebTitle(txt);
            }
        } else {
            outUrlTitle = txt;
            super.onShowWebTitle(txt);
        }
    }

    /**
     * Turns the option button into a share button. Setting hasShareIcon makes viewOnClick share
     * rather than open the agency search. It is called from initView or by the
     * android:showShareButton page command.
     */
    private void showShareIcon() {
        // 分享处理
        hasShareIcon = true;
        ImageView optIv = findViewById(R.id.cmm_item_opt_iv);
        optIv.setOnClickListener(this);
        optIv.setVisibility(View.VISIBLE);
        optIv.setImageResource(R.drawable.share_icon);
    }

    @Override
    protected void onResume() {
        // After returning from the native card list on the sign-in page, this asks the page to
        // reload its card through getCardInfo(); the result is only logged.
        super.onResume();
        // 选择卡片后返回界面, 更新Js中的签到卡片
        if (goneSltFfp && owUrl.contains("/static" + "page/signIn/signIn.html")) {
            webView.evaluateJavascript("javascript:getCardInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("getCardInfo() after select ffp - " + value);
                }
            });
        }
    }

    /**
     * Resets the payment flags and sets up the custom web client before anything loads, so the
     * first URL already passes through interceptURL and webStart.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        isMilesPay = false;
        is2c2pPreRecharge = false;
        is2c2pPrePay = false;
        isCiticPrePay = false;
        is2c2pPreBind = false;
        isPayedCallbackLink = false;
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        useCstWebClient();
        // Must not be null: every feature check below calls contains on it.
        owUrl = getIntent().getStringExtra("otherWebUrl");
        // 分享处理
        if (owUrl.contains("/static" + "page/signIn/signIn.html") || owUrl.contains("mileslife_share=true") || owUrl.contains("/ffp/company/promotion/detail/")) { // 旧版新版的分享处理
            showShareIcon();
        }
        LogPrinter.d("noExpected Page url = " + UrlVerifyUtil.addVerify(owUrl));
        // Mileage info mode: the title becomes a tappable drop-down with an arrow, and a shade
        // closes it.
        if (owUrl.contains("/static" + "page/ffp/mileage_info.html")) {
            isMilesMsg = true;
            recyclerView = findViewById(R.id.select_air_type_rv);
            shadeView = findViewById(R.id.select_air_type_shade);
            titleTv = findViewById(R.id.cmm_item_title_tv);
            titleTv.setText(R.string.air_miles_msg);
            // 4dp converted to pixels. For example, at density 3.0 the padding is 12px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.mm_down_arr);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            titleTv.setCompoundDrawablePadding(padding);
            titleTv.setOnClickListener(this);
            shadeView.setOnClickListener(this);
            // The adapter must exist before supportAirs, whose response calls
            // adapter.notifyDataSetChanged.
            initAdapter();
            supportAirs();
        }
        // 旅行社详情页标题栏旅行机构按钮，点击搜索旅行机构
        if (owUrl.contains("/static" + "page/products/seaplay.html")) {
            ImageView optIv = findViewById(R.id.cmm_item_opt_iv);
            optIv.setOnClickListener(this);
            optIv.setVisibility(View.VISIBLE);
            optIv.setImageResource(R.drawable.search_org_ico);
        }
        // 图片文件夹
        fixDirPath();
        // Only the loaded URL gets the verify suffix from addVerify; owUrl stays raw for the
        // substring checks elsewhere.
        loadWebUrl(UrlVerifyUtil.addVerify(owUrl));
        webView.setWebChromeClient(new MilesWebChromeClient(this, this));
        uMengShare = new UMengShare(this);
        // 设置分享成功后回调方法
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String platform) {
                webView.evaluateJavascript("javascript:shareSuccessWithPlatform('" + platform + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("shared js ret: " + value);
                    }
                });
            }
        });
        uMengShare.initShareContent();
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            // Back icon click, following the same flag rules as onBackPressed. Whenever leaving
            // must wait, it tags the view with "backFixed" instead.
            case R.id.cmm_item_back_iv:
                // 2c2p跳转链接
                if (isCrediting) {
                    LogPrinter.d("js函数对: paying()和paid()");
                    // The page has reported the payment done, so an order status check decides
                    // between the result screen and finishing.
                    if (isCreditDone) {
                        if (!isFinishing())
                            getOrderStatus();
                    } else {
                        v.setTag("backFixed");
                        toast(getString(R.string.bp_pay_wait));
                    }
                }
                // 2c2p预绑卡加载中
                if (is2c2pPreBind) {
                    v.setTag("backFixed");
                    toast(getString(R.string.bp_pay_wait));
                }
                // 2c2p新绑卡支付跳到第三方链接不可返回, 因为C2p与本地url有互动
                if (isArrivedThrPayLink) {
                    v.setTag("backFixed");
                    LogPrinter.d("can not BACK, isArrivedThrPayLink = true");
                }
                // 支付回调链接已到达
                if (isPayedCallbackLink)
                    if (!isFinishing())
                        getOrderStatus();
                break;
            // Title tap toggles the airline list and a half-transparent black shade (alpha 0x7f),
            // which is clickable only while open. This applies only in mileage mode, where these
            // views are set up.
            case R.id.cmm_item_title_tv:
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
                    recyclerView.setVisibility(View.VISIBLE);
                    shadeView.setVisibility(View.VISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#7f000000"));
                    shadeView.setClickable(true);
                } else {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                    recyclerView.setVisibility(View.INVISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                    shadeView.setClickable(false);
                }
                break;
            // The option button shares when hasShareIcon is set; otherwise it opens the travel
            // agency search on tab 1.
            case R.id.cmm_item_opt_iv:
                // 赋予分享能力
                if (hasShareIcon) {
                    // 新分享
                    if (owUrl.contains("mileslife_share=true")) {
                        // New-style share: builds the JSON locally from the raw URL and the last
                        // page title, with a single-space description and no image. The old-style
                        // getShareInfo() call below still runs afterwards.
                        String val = "{\"adUrl\":\"" + owUrl + "\",\"desc\":\" \",\"image\":\"\",\"title\":\"" + outUrlTitle + "\"}";
                        initShareContent(val);
                    }
                    // 旧分享
                    webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript reports a missing or undefined result as the text
                            // "null", so that text is skipped along with a real null.
                            if (value != null && !value.equals("null")) {
                                LogPrinter.d("share ret - " + value);
                                initShareContent(value);
                            }
                        }
                    });
                } else { // 旅行机构搜索
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("tabIndex", 1);
                    intent.putExtra("searchPort", "旅行");
                    intent.putExtra("secPort", "type");
                    startActivity(intent);
                }
                break;
            // Tapping the shade closes the list the same way a second title tap does.
            case R.id.select_air_type_shade:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
                break;
        }
    }

    /**
     * Fetches the supported airlines as a JSON object whose "objects" array holds items with "id"
     * and "name". Each item becomes an AirLine appended to airsType. A network error is ignored
     * and a JSON error is only printed.
     */
    private void supportAirs() {
        String airUrl = "https://www.flyerapp.example/api/v1/company/";
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(airUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("支持航司 airs = " + response);
                try {
                    JSONArray array = new JSONObject(response).optJSONArray("objects");
                    for (int i = 0; i < array.length(); i++) {
                        AirLine tag = new AirLine();
                        JSONObject object = array.getJSONObject(i);
                        int id = object.getInt("id");
                        String name = object.getString("name");
                        tag.setId(id);
                        tag.setAlName(name);
                        airsType.add(tag);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initAdapter() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Binds each airline name, stores the name as the row tag, and shows the check mark only
        // on the selected row.
        adapter = new RcycCmmAdapter<AirLine>(this, airsType, R.layout.orders_list_tag_view) {
            @Override
            public void setListener(RcycViewHolder holder) {
            }

            @Override
            protected void convert(RcycViewHolder holder, AirLine airLine, int position) {
                holder.setText(R.id.orders_list_tag_tv, airLine.getAlName());
                holder.itemView.setTag(airLine.getAlName());
                if (airLine.isSelected()) {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(true);
                    holder.setVisible(R.id.orders_list_gou_iv, true);
                } else {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(false);
                    holder.setVisible(R.id.orders_list_gou_iv, false);
                }
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        //添加监听事件
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int s = 0; s < airsType.size(); s++) {
                    airsType.get(s).setSelected(false);
                }
                airsType.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                if (titleTv.getText() != null && !titleTv.getText().toString().equals(airsType.get(position).getAlName())) {
                    titleTv.setText(airsType.get(position).getAlName());
                    startLoading();
                    // 加载选择的航司
                    String urlPart = airsType.get(position).getId() + "#/" + airsType.get(position).getId();
                    webView.loadUrl(UrlVerifyUtil.addVerify("https://www.flyerapp.example/static" + "page/ffp/mileage_info.html?ffpid=" + urlPart));
                }
                recyclerView.setAnimation(AnimationUtils.loadAnimation(NoExpectedWebActivity.this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Opens the album when read storage is already granted; otherwise it asks first. A denial
     * answers any pending chooser callback with null, so the page's file input does not wait
     * forever.
     */
    private void getSdCardPermission() {
        // 相册
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mSourceIntent = ImageUtil.choosePicture();
            startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
        } else {
            PermissionUtil.r_sdCard(NoExpectedWebActivity.this, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    Toast.makeText(NoExpectedWebActivity.this, "SD card r " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    Toast.makeText(NoExpectedWebActivity.this, "SD card r " + getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show();
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                    if (mUploadMsg5Plus != null) {
                        mUploadMsg5Plus.onReceiveValue(null);
                        mUploadMsg5Plus = null;
                    }
                }
            });
        }
    }

    /**
     * 相机和相册返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick answers both pending callbacks with null. Only the OK branch
        // calls super.onActivityResult.
        if (resultCode != Activity.RESULT_OK) {
            LogPrinter.d("photo Result not ok - " + resultCode);
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
        } else {
            LogPrinter.d("photo Result - " + requestCode);
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                case REQUEST_CODE_IMAGE_CAPTURE:
                    Uri uri;
                    try {
                        // With no chooser pending, this returns at once, which also skips the
                        // super call at the end.
                        if (mUploadMsg == null && mUploadMsg5Plus == null) {
                            LogPrinter.d("photo uri null ");
                            return;
                        }
                        String sourcePath;
                        sourcePath = ImageUtil.retrievePath(NoExpectedWebActivity.this, mSourceIntent, data);
                        LogPrinter.d("photo sourcePath - " + sourcePath);
                        // A path is passed back only when it is non-empty and the file exists;
                        // otherwise only a log line is written.
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            uri = Uri.fromFile(new File(sourcePath));
                            // The single-Uri form takes priority; the array form gets a
                            // one-element array.
                            if (mUploadMsg != null) {
                                LogPrinter.d("photo uri = " + uri);
                                mUploadMsg.onReceiveValue(uri);
                                mUploadMsg = null;
                            } else {
                                mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
                                mUploadMsg5Plus = null;
                            }
                        } else {
                            LogPrinter.d("photo sourcePath null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The date picked in the day picker screen is handed to the page's initDate(),
                // placed inside single quotes.
                case REQ_CODE_DAY:
                    LogPrinter.d("bridge ret - " + data.getStringExtra("sltDay"));
                    String sltDate = data.getStringExtra("sltDay");
                    webView.evaluateJavascript("javascript:initDate('" + sltDate + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When a page outside the app's host that matches the gateway marker finishes loading, back is
     * locked and the loading view is shown.
     */
    @Override
    public void loaded(WebView view, String url) {
        super.loaded(view, url);
        // 2c2p执行完, 且后面的链接快加载完的时候
        if (!url.contains("www.flyerapp.example") && url.contains("2c2p.")) {
            isArrivedThrPayLink = true;
            LogPrinter.d("loaded() into third 2c2p...");
            startLoading();
        }
    }

    /**
     * Every check below runs on its own, so one URL can match several. For example,
     * ".../payment/2c2p/pay/recharge/?orderId=88&x=1" sets both the recharge and the pay flags.
     * The regex then stores "88" as orderNo, replacing the value from Check.foundMiddleNum.
     */
    @Override
    protected void webStart(WebView view, String url) {
        super.webStart(view, url);
        // 2C2P
        if (url.contains("/payment/2c2p/bind/")) {
            is2c2pPreBind = true; // 2C2P绑卡预处理
            toast(getString(R.string.bp_pay_wait));
        }
        if (url.contains("/payment/2c2p/pay/recharge/")) {
            is2c2pPreRecharge = true; // 2C2P充值预处理
            orderNo = Check.foundMiddleNum(url, "orderId=", "&|$");
        }
        if (url.contains("/2c2p/pay/")) {
            is2c2pPrePay = true; // 2C2P支付预处理
            if (url.contains("/2c2p/pay/producer/")) // 套餐支付的链接
                isMilesPay = true;
            // Matches the digits right after "orderId=" that are followed by the end, "&" or "/".
            // For example, "orderId=1234&lang=en" gives "1234", and "orderId=12ab" gives no match,
            // which leaves orderNo unchanged.
            String reg = "(?<=orderId=)\\d+(?=$|&|/)";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(url);
            if (m.find()) {
                orderNo = m.group();
                LogPrinter.d("2c2p orderNo = " + orderNo);
            }
        }
        // 2c2p新绑卡支付有可能跳到第三方链接
        if (!url.contains("www.flyerapp.example") && url.contains("2c2p.")) {
            isArrivedThrPayLink = true;
            LogPrinter.d("into third 2c2p...");
            toast(getString(R.string.paying));
            startLoading();
        }
        // 返回刷新页面
        if (url.contains("/payment/2c2p/frontend/callback/")) {
            isPayedCallbackLink = true;
            view.clearHistory();
            // 2c2p执行完, 到达的是Done页面
            stopLoading();
            LogPrinter.i("2c2p执行完, 呈现的是Done页面");
        }
        // citic(中信)APP
        if (url.contains(".creditcard.ecitic.com/")) {
            if (url.endsWith("#/orderDetail")) {
                isCiticPrePay = true; // 中信支付预处理
            } else {
                isCiticPrePay = false;
            }
            // 中信支付后, 不可返回
            if (url.contains("/payResult/"))
                view.clearHistory();
        }
        // 返回刷新页面
        if (url.contains("/payment/citic/callback/")) {
            isPayedCallbackLink = true;
            if (url.contains("/payment/citic/callback/payorder/")) { // 套餐支付的支付成功页
                isMilesPay = true;
                String reg = "(?<=/payorder/)\\d+(?=/|$)";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(url);
                if (m.find()) {
                    orderNo = m.group();
                    LogPrinter.d("citic orderNo = " + orderNo);
                }
            } else if (url.contains("/payment/citic/callback/package/")) { // 订单支付的支付成功页
                String reg = "(?<=/package/)\\d+(?=/|$)";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(url);
                if (m.find()) {
                    orderNo = m.group();
                    LogPrinter.d("citic orderNo = " + orderNo);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each active payment flag blocks the default back; the activity is left normally only when
     * none of them applies.
     */
    @Override
    public void onBackPressed() {
        LogPrinter.d("back pressed...");
        boolean ret = false;
        // 2c2p跳转链接
        if (isCrediting) {
            LogPrinter.d("js函数对: paying()和paid()");
            ret = true;
            if (isCreditDone) {
                if (!isFinishing())
                    getOrderStatus();
            } else {
                toast(getString(R.string.bp_pay_wait));
            }
        }
        // 2c2p预绑卡加载中
        if (is2c2pPreBind) {
            ret = true;
        }
        // 2c2p新绑卡支付跳到第三方链接不可返回, 因为C2p与本地url有互动
        if (isArrivedThrPayLink) {
            ret = true;
            LogPrinter.d("can not BACK, isArrivedThrPayLink = true");
        }
        // 支付回调链接已到达
        if (isPayedCallbackLink) {
            ret = true;
            if (!isFinishing())
                getOrderStatus();
        }
        if (!ret) {
            super.onBackPressed();
        }
    }

    /**
     * A recharge sends only "rechargeId"; any other payment sends "orderNo" and "isMilesPay".
     * Finishing afterwards removes this page from the back stack.
     */
    private void intoNextPage() {
        LogPrinter.d("2c2p isMilesPay = " + isMilesPay);
        LogPrinter.d("2c2p is2c2pPreRecharge = " + is2c2pPreRecharge);
        LogPrinter.d("2c2p orderNo = " + orderNo);
        Intent intent = new Intent(this, OrderResultActivity.class);
        if (is2c2pPreRecharge) {
            intent.putExtra("rechargeId", orderNo);
        } else {
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("isMilesPay", isMilesPay);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when the URL was handled natively, in which case the WebView does not load it.
     * Branches are checked in order and the first match wins. goneSltFfp is cleared on every call,
     * so onResume only refreshes after the card-select branch.
     */
    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("loading noExpected Page url = " + url);
        goneSltFfp = false;
        boolean ret;
        // 产品详情的加载加过滤
        if (url.contains("www.flyerapp.example/products/detail_pay_product/")) {
            ret = true;
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/products/detail_product/")) {
            ret = true;
            Intent intent = new Intent(this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl", url);
            startActivity(intent);
        } else if (url.startsWith("android:showShareButton")) {
            ret = true;
            showShareIcon();
        } else if (url.startsWith("android:back")) {
            // android:back refreshes the previous screen only when the payment callback has been
            // reached, then closes.
            ret = true;
            if (isPayedCallbackLink)
                pressBackRefreshA(); // 刷新相应页面
            finish();
        } else if (url.startsWith("android:paying")) {
            ret = true;
            isCrediting = true;
        } else if (url.startsWith("android:payed")) {
            ret = true;
            isCreditDone = true;
        } else if (url.startsWith("android:creditDone")) {
            ret = true;
            pressBackRefreshA(); // 刷新相应页面
            finish();
        } else if (url.startsWith("android:paySuccess")) {
            ret = true;
            if (is2c2pPrePay || isCiticPrePay)
                EventBus.getDefault().post("closeCmtOrder"); // 同C2p支付成功后关闭套餐支付预下单界面
            intoNextPage();
        } else if (url.startsWith("android:updateTitle")) {
            ret = true;
            LogPrinter.d("title - " + view.getTitle());
            setTitleBarTxt(view.getTitle());
        } else if (url.startsWith("android:getCommentPic")) {
            ret = true;
            albumUrls.clear();
            // The page answers with an object shaped like {"list":[urls],"index":n}. For example,
            // three URLs with index 1 open the preview at the second image, with no transition
            // animation.
            view.evaluateJavascript("javascript:getCommentPic()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        LogPrinter.d("CommentPic = " + value);
                        JSONObject object = new JSONObject(value);
                        JSONArray array = object.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++)
                            albumUrls.add(array.getString(i));
                        if (albumUrls.size() > 0) {
                            Intent intent = new Intent(NoExpectedWebActivity.this, PreviewPhotoActivity.class);
                            intent.putStringArrayListExtra("amUrls", albumUrls);
                            intent.putExtra("amIndex", object.optInt("index"));
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (url.startsWith("android:selectDate")) {
            ret = true;
            // 解析选择天数的操作
            view.evaluateJavascript("javascript:getDate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("ret - " + value);
                    // A JS string result comes back wrapped in double quotes. The first and last
                    // characters are removed before the rule is passed to SelectDayFragment.
                    if (value != null && value.contains("startTime")) {
                        String nowVal = value;
                        if (value.startsWith("\"")) {
                            nowVal = value.substring(1, value.length() - 1);
                        }
                        Intent intent = new Intent(NoExpectedWebActivity.this, CommonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fmClazz", SelectDayFragment.class);
                        bundle.putString("dateRule", nowVal);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQ_CODE_DAY);
                    }
                }
            });
        } else if (url.contains("www.flyerapp.example/useraccount/new_balance/")) { // 我的余额
            ret = true;
            Intent intent = new Intent(this, PersonalBalanceActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/order/myorders/") || url.contains("www" + ".flyerapp.example/static" + "page/order/myorders.html")) { // 我的订单
            ret = true;
            Intent intent = new Intent(this, PersonalOrderListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/products/myfav/mlf/")) { // 我的收藏
            ret = true;
            Intent intent = new Intent(this, PersonalCollectListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/useraccount/inviterule/")) { // 邀请有礼
            ret = true;
            Intent intent = new Intent(this, PersonalInviteGiftActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/promotion/milestone/index/")) { // 里程计划
            ret = true;
            Intent intent = new Intent(this, PersonalMilesPlanActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/useraccount/message/")) { // 通知列表
            ret = true;
            Intent intent = new Intent(this, PersonalNoticeListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/useraccount/myvoucher/")) { // 我的代金券
            ret = true;
            Intent intent = new Intent(this, UserMilesVoucherActivity.class);
            intent.putExtra("umvUrl", url);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/order/invoice/")) { // 发票流程
            ret = true;
            // Unlike the other native routes, the invoice URL gets the verify suffix before it is
            // handed over.
            String iUrl = UrlVerifyUtil.addVerify(url);
            Intent intent = new Intent(this, UserCommitOrderActivity.class);
            intent.putExtra("orderUrl", iUrl);
            startActivity(intent);
        } else if (url.contains("android:ffpCard")) { // 我的签到卡
            ret = true;
            Intent intent = new Intent(this, PersonalCLCardListActivity.class);
            startActivity(intent);
        } else if (url.contains("android:setting")) { // 系统设置
            ret = true;
            Intent intent = new Intent(this, PersonalSettingActivity.class);
            startActivity(intent);
        } else if (url.contains("www.flyerapp.example/products/campaign/") || url.contains("www" + ".flyerapp.example/promotion/anniversary/index/") || url.contains("www" + ".flyerapp.example/promotion/uefa/index/")) { // 活动页
            ret = true;
            Intent intent = new Intent(this, CampaignActivity.class);
            intent.putExtra("campaignUrl", url);
            startActivity(intent);
        } else if (url.contains("android:share")) { // 友盟分享
            ret = true;
            view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null")) {
                        initShareContent(value);
                    }
                }
            });
        } else if (url.contains("/ffp/ffa/select/")) { // 连接跳转Native选择卡片
            ret = true;
            // Marks that the native card list was opened, so onResume asks the page to refresh its
            // card.
            goneSltFfp = true;
            Intent intent = new Intent(this, UserCLCardListActivity.class);
            intent.putExtra("cardListUrl", url);
            intent.putExtra("noPreRefresh", true);
            startActivity(intent);
        } else {
            // Anything unmatched is left to DeliveryUrl, whose result decides whether the WebView
            // loads the URL.
            ret = DeliveryUrl.startOptUrl(this, view, uMengShare, owUrl, url);
        }
        return ret;
    }

    /**
     * Does nothing in recharge mode. Otherwise it asks for the order detail: "payorder/" for
     * package payments, "order/" for the rest. For example, orderNo 42 without isMilesPay gives
     * "detail_order/order/42/?format=json".
     */
    private void getOrderStatus() {
        if (!is2c2pPreRecharge) {
            String suffixCO = "payorder/" + orderNo + "/?format=json";
            if (!isMilesPay)
                suffixCO = "order/" + orderNo + "/?format=json";
            String wholeUrl = "https://www.flyerapp.example/order/detail_order/" + suffixCO;
            OkHttpTool.get().url(UrlVerifyUtil.addVerify(wholeUrl)).build().asyncExecute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        LogPrinter.d("ret - " + response);
                        String status = new JSONObject(response).optString("status");
                        // Status "S" or "C", in any letter case, counts as paid and opens the
                        // result screen. Any other status, a network error or bad JSON just
                        // finishes.
                        if (status.equalsIgnoreCase("S") || status.equalsIgnoreCase("C")) {
                            if (is2c2pPrePay || isCiticPrePay)
                                EventBus.getDefault().post("closeCmtOrder"); // 同C2p支付成功后关闭套餐支付预下单界面
                            intoNextPage();
                        } else {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Decodes unicode escapes, then reads title, desc and image, all required: a missing key
     * throws and is only printed. adUrl is optional, and when it is empty a toast is shown instead
     * of sharing.
     */
    private void initShareContent(String value) {
        try {
            String unAscii = DeUnicodeUtil.unAscii(value);
            if (unAscii != null) {
                JSONObject obj = new JSONObject(unAscii);
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                // 双向分享处理(将当前URL分享)
                sAdUrl = obj.optString("adUrl");
                sImage = obj.getString("image");
                if (sAdUrl != null && sAdUrl.length() > 0) {
                    if (uMengShare != null) {
                        uMengShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);
                        uMengShare.openShare();
                    }
                } else
                    toast(getString(R.string.no_share_url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropped here; initShareContent checks for null before using it.
        uMengShare = null;
        super.onDestroy();
    }

    /**
     * Picker dialog: item 0 opens the album and any other item the camera. Cancelling answers the
     * pending callbacks through ReOnCancelListener.
     */
    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle(R.string.up_pic);
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    getSdCardPermission();
                } else {
                    getCameraPermission();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Camera counterpart of getSdCardPermission, with the same null answer on denial.
     */
    private void getCameraPermission() {
        // 相机
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mSourceIntent = ImageUtil.takeBigPicture(NoExpectedWebActivity.this);
            startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
        } else {
            PermissionUtil.camera(NoExpectedWebActivity.this, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    Toast.makeText(NoExpectedWebActivity.this, "Camera " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    mSourceIntent = ImageUtil.takeBigPicture(NoExpectedWebActivity.this);
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    Toast.makeText(NoExpectedWebActivity.this, "Camera " + getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show();
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                    if (mUploadMsg5Plus != null) {
                        mUploadMsg5Plus.onReceiveValue(null);
                        mUploadMsg5Plus = null;
                    }
                }
            });
        }
    }

    /**
     * Called by MilesWebChromeClient for the single-Uri chooser. The callback is kept until
     * onActivityResult, a denial or a cancel answers it.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Array-form counterpart of openFileChooserCallBack.
     */
    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
        mUploadMsg5Plus = filePathCallback;
        showOptions();
    }

    /**
     * Releases both pending chooser callbacks with null when the picker dialog is cancelled
     * without a choice.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
        }
    }
}
