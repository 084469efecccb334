/*
 * Static helpers that HelperActivity uses for URL-specific behaviour: choosing the title bar and
 * right-hand menu from substrings of the page URL, handling clicks on those views, and pushing
 * picked dates and step data into the page through callJavascript. It also drives the Google Fit
 * step permission flow. scenedStep requests permission with REQUEST_NEED_SO_OAUTH_CODE, and the
 * answer returns through onActivityResult, which turns the signed-in account into a StepModel
 * subscription or a fallback. All request codes here are compared in one switch, so their values
 * must stay distinct.
 */
package com.android.mileslife.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.impl.HelperModel;
import com.android.mileslife.model.impl.StepModel;
import com.android.mileslife.view.activity.cpn.MyRuleActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.widget.DropTitleView;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.constant.SieConstant;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

import java.util.Set;

public class SceneHelper {

    /**
     * In onActivityResult the first code subscribes the step model after sign-in, and the second
     * only reconnects it.
     */
    final static public int REQUEST_NEED_SO_OAUTH_CODE = 4449;
    final static public int REQUEST_AGAIN_SO_OAUTH_CODE = 4450;

    // rq codes
    public static final int REQ_LOGIN_CODE = 512;
    public static final int REQ_ALBUM_CODE = 101;
    public static final int REQ_ONE_DAY = 51;
    public static final int REQ_MANY_DAYS = 52;

    /**
     * A null or empty URL is ignored; otherwise HelperActivity opens with the URL in the web_url
     * extra.
     */
    public static void routeWeb(Context context, String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        Intent intent = new Intent(context, HelperActivity.class);
        intent.putExtra("web_url", webUrl);
        context.startActivity(intent);
    }

    /**
     * Acts only on the miles4miles event page, when Check.isPlayAppID holds and the step model
     * finds Play services. The checks short-circuit, so checkPlayServices runs only after the
     * first two pass.
     */
    public static void scenedStep(Activity activity, @NonNull StepModel stepModel, String url) {
        Log.d("Fit", "url = " + url);

        if (url == null || !url.contains("/staticpage/event/miles4miles.html")
                || !Check.isPlayAppID() || !stepModel.checkPlayServices(activity)) {
            return;
        }

        // 估计是没有权限啊
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .build();
        // Without permission for both cumulative and delta step counts it requests them, and the
        // answer arrives in onActivityResult under REQUEST_NEED_SO_OAUTH_CODE. With permission
        // already granted it calls silentLeading directly.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), fitnessOptions)) {

            GoogleSignIn.requestPermissions(activity, REQUEST_NEED_SO_OAUTH_CODE,
                    GoogleSignIn.getLastSignedInAccount(activity),
                    fitnessOptions);

            Log.d("Fit", "拒绝...");
        } else {
            Log.d("Fit", "允许...");

            stepModel.silentLeading(activity);

        }
    }

    // 处理标题
    public static TitleType scenedMidTitle(final HelperActivity activity, @NonNull HelperModel helperModel, @NonNull String url) {
        // The mileage info page gets an invisible drop view and a clickable title with a down
        // arrow, and the method returns AirLineInfo. The gallery page, matched case-insensitively,
        // swaps the common title bar for the mall bar and wires its back and search buttons, but
        // still returns null like every other URL.
        if (url.contains("/staticpage/ffp/mileage_info.html")) {
            DropTitleView dropTitleView = (DropTitleView) activity.findViewById(R.id.mw_drop_t_v);
            dropTitleView.setVisibility(View.INVISIBLE);
            TextView midTitle = (TextView) activity.findViewById(R.id.cmm_item_title_tv);
            // Title clicks go to the activity's listener, and clicked() handles this id by
            // toggling the drop view.
            midTitle.setOnClickListener(activity);
            midTitle.setText(R.string.air_miles_msg);


            // Converts 4dp to pixels with the display density, giving 4 at density 1.0 and 12 at
            // 3.0, with the cast truncating any fraction.
            int d_id = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    activity.getResources().getDisplayMetrics());


            midTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(activity, R.drawable.mm_down_arr), null);
            midTitle.setCompoundDrawablePadding(d_id);

            helperModel.initDropListener(dropTitleView, midTitle, activity.webView);
            helperModel.supportAirs(dropTitleView, midTitle);

            return TitleType.AirLineInfo;
        } else if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("/staticpage/products/ebusinessgallery.html")) {

            activity.findViewById(R.id.cmm_item_c).setVisibility(View.GONE);
            activity.findViewById(R.id.mall_type_top_bar).setVisibility(View.VISIBLE);

            activity.findViewById(R.id.mt_item_back_iv).setOnClickListener(activity);
            activity.findViewById(R.id.mt_item_search_ll).setOnClickListener(activity);
        }
        return null;
    }

    // 处理 抬头的menu
    public static String scenedRightTextMenu(@NonNull String url) {
        // Returns an empty string for URLs containing this marker and null otherwise, so callers
        // can tell the two cases apart.
        if (url.contains("kkk-v-iii")) {
            return "";
        }
        return null;
    }

    /**
     * Returns the drawable for the right-hand icon, or -1 when the URL needs none. The share URL
     * tests here match those in clicked, so the two lists must change together.
     */
    public static int scenedRightIconMenu(@NonNull String url) {
        if (url.contains("/staticpage/ota/booking.html")) {
            return R.drawable.vip_plc_blk;
        } else if (url.contains("/staticpage/signIn/signIn.html")
                || url.contains("mileslife_share=true")
                || url.contains("/ffp/company/promotion/detail/")) {
            return R.drawable.share_icon;
        } else if (url.contains("/staticpage/products/seaplay.html")) {
            return R.drawable.search_org_ico;
        }
        return -1;
    }

    public static void clicked(final HelperActivity activity,
                               final View view, final String url) {
        // The share step below runs before the null view check, so a call with a null view can
        // only trigger sharing.
        if (url == null || activity == null) {
            return;
        }

        // On share-capable pages, or when the activity reports a share button, it asks the page's
        // getShareInfo and hands the reply to initShareContent.
        if (url.contains("/staticpage/signIn/signIn.html")
                || url.contains("mileslife_share=true")
                || activity.isHasShareButton()
                || url.contains("/ffp/company/promotion/detail/")) {
            activity.callJavascript("getShareInfo", new String[]{""}, activity::initShareContent);
        }

        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.mt_item_back_iv: {
                activity.finish();
            }
            break;
            // The mall search opens SearchActivity on tab 2 with the mall search port and an empty
            // secondary port.
            case R.id.mt_item_search_ll: {
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("tabIndex", 2);
                intent.putExtra("searchPort", "商城");
                intent.putExtra("secPort", "");
                activity.startActivity(intent);
            }
            break;
            // The right icon's action depends on the URL, just as in scenedRightIconMenu: booking
            // opens the rules page and seaplay opens search on tab 1. Share pages have no case
            // here because the share step above already handled them.
            case R.id.cmm_item_opt_iv: {
                if (url.contains("/staticpage/ota/booking.html")) {
                    Intent vIntent = new Intent(activity, MyRuleActivity.class);
                    vIntent.putExtra("ruleUrl", SieConstant.MILES_DOMAIN_URL + "/otarule.html");
                    activity.startActivity(vIntent);
                } else if (url.contains("/staticpage/products/seaplay.html")) {
                    Intent searchIntent = new Intent(activity, SearchActivity.class);
                    searchIntent.putExtra("tabIndex", 1);
                    searchIntent.putExtra("searchPort", "旅行");
                    searchIntent.putExtra("secPort", "type");
                    activity.startActivity(searchIntent);
                }

            }
            break;
            case R.id.cmm_item_title_tv:
                DropTitleView dropTitleView = (DropTitleView) activity.findViewById(R.id.mw_drop_t_v);
                dropTitleView.toggle();
                break;

        }

    }

    public static void receiveFinished(final HelperActivity activity, @NonNull String url, StepModel stepModel) {
        // Pushes the step JSON into the page's initSteps only when StepModel.checkSent approves
        // the model.
        if (StepModel.checkSent(stepModel)) {
            activity.callJavascript("initSteps", new String[]{stepModel.getStepJson().toString()});
        }
    }

    public static void onActivityResult(final HelperActivity activity, int requestCode, int resultCode, Intent data) {
        Log.d("helper", "------result data------");

        // Logs every extra before any branching, even for cancelled results.
        outputIntent(data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQ_ONE_DAY: {
                    // Date pickers that return no data end the method here and send nothing to the
                    // page.
                    if (data == null) return;
                    String sltDay = data.getStringExtra("sltDay");
                    activity.callJavascript("initDate", new String[]{sltDay});
                }
                break;
                case REQ_MANY_DAYS: {
                    if (data == null) return;

                    String sttDate = data.getStringExtra("sttDate");
                    String endDate = data.getStringExtra("endDate");
                    activity.callJavascript("initDate", new String[]{sttDate, endDate});
                }
                break;

                case REQUEST_NEED_SO_OAUTH_CODE: {
                    ToastTip.show("Loading steps...");
                    // Shows a loading toast, then turns the sign-in result into a subscription.
                    useSignedAccount(activity, data);
                }
                break;

                case REQUEST_AGAIN_SO_OAUTH_CODE: {
                    if (activity.getStepModel() != null) {
                        activity.getStepModel().reConnect();
                    }
                }
                break;

                default:
                    // pass
            }
        } else {

            // Of the non-OK results only the permission request is handled, and it still runs
            // useSignedAccount so that the last-account or selfSolution fallbacks apply.
            if (requestCode == REQUEST_NEED_SO_OAUTH_CODE) {
                Log.e("Fit", "signed in [!OK]");

                useSignedAccount(activity, data);
            }
        }
    }

    /**
     * Logs extras as "key:value; " pairs, for example "a:1; b:x; ". A null intent or one without
     * extras logs nothing.
     */
    public static void outputIntent(Intent intent) {
        StringBuilder builder = new StringBuilder();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bl = intent.getExtras();
        Set<String> keys = intent.getExtras().keySet();
        for (String k : keys) {
            builder.append(k).append(":").append(bl.get(k)).append("; ");
        }

        Log.d("helper", builder.toString());
    }

    /**
     * On an ApiException the account stays null and a toast depends on the status code: 16 or
     * 12501 show the unable-to-get-steps message, 12500 shows nothing, and any other code is
     * appended to the account-code message.
     */
    private static void useSignedAccount(final HelperActivity activity, Intent data) {
        GoogleSignInAccount googleSignInAccount = null;
        // get account
        try {
            googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
        } catch (ApiException e) {
            e.printStackTrace();
            Log.e("Fit", "signed in - " + e.getMessage());


            if (e.getStatusCode() == 16 || e.getStatusCode() == 12501) {

                ToastTip.show(activity.getString(R.string.unable_get_steps));

            } else if (e.getStatusCode() != 12500) {
                ToastTip.show(activity.getString(R.string.google_acc_code) + e.getStatusCode());
            }
        }

        // Prefers the fresh account, then the last signed-in one, and otherwise falls back to
        // selfSolution. Nothing happens when the activity has no step model.
        if (activity.getStepModel() != null) {
            if (googleSignInAccount != null) {
                activity.getStepModel().subscribe(googleSignInAccount);
            } else if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                activity.getStepModel().subscribe(GoogleSignIn.getLastSignedInAccount(activity));
            } else {
                activity.getStepModel().selfSolution();
            }
        }

    }

}
