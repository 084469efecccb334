/*
 * Reads the day's step total from Google Fit and turns it into a signed JSON payload for the
 * hosting HelperActivity. Two GoogleApiClient instances are built: one for sign-in and one that
 * asks for the fitness activity-read scope. Either a successful account subscription (subscribe)
 * or a scope-client subscription (scopeSubscribe) leads to getStepToken, which fetches a server
 * token. readData then reads the local daily total, and combineJson signs the result, stores it in
 * stepJson and passes it to SendStepCallBack. The "miles_health_beta" preference routes connection
 * events and subscription failures onto the scope-client path, and checkSent uses stepJson with
 * isSentStep to tell whether a built payload is still waiting to be sent.
 */
package com.android.mileslife.model.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.SignBody;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.SignatureService;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Step Model
 * {@link HelperActivity}
 */
public class StepModel {

    private int fail_num = 0;
    /**
     * Starts false; setSent sets it and checkSent reads it, and no method here clears it again.
     */
    private boolean isSentStep;

    /**
     * Stays null until combineJson reaches its first put, and is replaced by a new object on each
     * later run.
     */
    private JSONObject stepJson;
    /**
     * Serves as both the Activity for resolution and sign-in intents and the Context for Fit
     * clients and dialogs; the null checks guard subscribe, readData and betaVer.
     */
    private HelperActivity context;
    private SendStepCallBack stepCallBack;

    /**
     * Never connected in this class; it is used only for silentSignIn and for building the
     * interactive sign-in intent.
     */
    private final GoogleApiClient signInClient;
    /**
     * Connected on demand, through the constructor flag, reConnect or the platform; its callbacks
     * drive scopeSubscribe and the resolution flow.
     */
    private final GoogleApiClient scopeClient;

    /**
     * With connect false no connection is started here, so scopeSubscribe and selfSolution do
     * nothing on this client until reConnect or another connect happens.
     */
    public StepModel(HelperActivity activity, SendStepCallBack stepCallBack, boolean connect) {
        this.context = activity;
        this.stepCallBack = stepCallBack;

        signInClient = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.RECORDING_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();

        scopeClient = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.RECORDING_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.i("sss", "Client onConnected..");
                        // A connection by itself reads nothing: the subscription starts
                        // automatically only when the beta preference has been stored as true.
                        if (SharedPref.getBoolean("miles_health_beta", false))
                            scopeSubscribe();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.w("sss", "Client  onConnection Suspended..");
                    }
                })
                .addOnConnectionFailedListener(connectionResult -> {
                    Log.e("sss", "Client onConnection Failed..");
                    // Only failures that carry a resolution start one, and its result reaches the
                    // activity under REQUEST_AGAIN_SO_OAUTH_CODE; all other failures are only
                    // logged.
                    if (connectionResult.hasResolution()) {
                        try {
                            connectionResult.startResolutionForResult(context, SceneHelper.REQUEST_AGAIN_SO_OAUTH_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Sentry.capture("收集信息【startResolutionForResult】： " + e.getMessage());
                        }
                    }
                })
                .build();
        if (connect)
            scopeClient.connect();
        // Registered on the Application, which outlives the activity, so the callback removes
        // itself and disconnects scopeClient when this particular activity is destroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Identity comparison, so the destruction of any other activity leaves the client
                // connected.
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    scopeClient.disconnect();
                }
            }
        });
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-resolvable error shows Play services'
     * own dialog with request code 71, and any other error only shows a toast.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (instance.isUserResolvableError(result)) {
                instance.getErrorDialog(activity, result, 71).show();
            } else {
                ToastTip.show("Google Play services is disabled on this device");
            }
            return false;
        }
        return true;
    }

    public void reConnect() {
        // Skipping a client that is connecting or already connected avoids starting a second
        // connection attempt.
        if (!scopeClient.isConnecting() && !scopeClient.isConnected()) {
            scopeClient.connect();
        }
    }

    /**
     * Tries a silent sign-in first. If the result is available at once, it either subscribes or
     * shows a toast. Otherwise it launches the interactive sign-in and also waits for the silent
     * result, so both paths can end in subscribe.
     */
    public void silentLeading(Activity activity) {
        OptionalPendingResult<GoogleSignInResult> silentSignInRet = Auth.GoogleSignInApi.silentSignIn(signInClient);
        if (silentSignInRet == null)
            return;

        if (silentSignInRet.isDone()) {
            Log.d("sss", "silentSignInRet 01");
            GoogleSignInResult result = silentSignInRet.get();
            if (result.isSuccess()) {
                subscribe(result.getSignInAccount());
            } else {
                ToastTip.show(activity.getString(R.string.unable_get_steps));
            }
        } else {
            // The interactive intent is started before the callback is attached, so its result
            // arrives separately through the activity under REQUEST_NEED_SO_OAUTH_CODE.
            signInGoogleAccount(activity);
            Log.d("sss", "silentSignInRet 02");
            silentSignInRet.setResultCallback(googleSignInResult -> {
                Log.d("sss", "silentSignInRet 03");
                if (googleSignInResult.isSuccess()) {
                    subscribe(googleSignInResult.getSignInAccount());
                } else {
                    ToastTip.show(activity.getString(R.string.unable_get_steps));
                }
            });
        }
    }

    /**
     * Uses the scope client when it is already connected; otherwise it falls back to the
     * interactive Google sign-in.
     */
    public void selfSolution() {
        if (scopeClient.isConnected()) {
            scopeSubscribe();
        } else {
            signInGoogleAccount(context);
        }
    }

    /**
     * Does nothing when scopeClient is not connected, so callers never get an error from it in
     * that state.
     */
    private void scopeSubscribe() {
        if (scopeClient.isConnected()) {
            Log.d("sss", "scopeSubscribe start" + "... \n");
            Fitness.RecordingApi.subscribe(scopeClient, DataType.TYPE_STEP_COUNT_CUMULATIVE)
                    .setResultCallback(status -> {
                        if (status.isSuccess()) {
                            // The account comes from the last signed-in account, not from
                            // scopeClient, and is passed unchanged into getStepToken and readData.
                            getStepToken(GoogleSignIn.getLastSignedInAccount(context));
                            // -5001: subscription already exists
                            if (status.getStatusCode() == -5001) {
                                Log.w("Fit subscribe", "[ResultCallback] Existing subscription for activity detected.");
                            } else {
                                Log.i("Fit subscribe", "[ResultCallback] Successfully subscribed!");
                            }
                        } else {
                            ToastTip.show(context.getString(R.string.subscribe_ggac) + status.getStatusMessage());
                            Log.e("Fit subscribe", "[ResultCallback] There was a problem subscribing.");
                            // Only status code 5000 starts a resolution, answered under
                            // REQUEST_NEED_SO_OAUTH_CODE; any other failure ends with the toast
                            // and the log.
                            if (status.getStatusCode() == 5000) {
                                try {
                                    status.startResolutionForResult(context, SceneHelper.REQUEST_NEED_SO_OAUTH_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Subscribes through the task-based RecordingClient. On success it continues to getStepToken,
     * and a null account is replaced by the last signed-in account at that moment.
     */
    public void subscribe(GoogleSignInAccount account) {
        if (context == null)
            return;
        Fitness.getRecordingClient(context, account)
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnSuccessListener(aVoid -> {
                    getStepToken(account == null ? GoogleSignIn.getLastSignedInAccount(context) : account);
                })
                .addOnFailureListener(e -> {
                    Log.e("Fit subscribe", "OnFailure", e);
                    ToastTip.show(context.getString(R.string.subscribe_ggac) + e.getMessage());
                    // The fallback runs only in beta mode: a failure message starting with "4: "
                    // also launches the interactive sign-in, and in every beta case scopeSubscribe
                    // is tried, which needs a connected scopeClient.
                    if (SharedPref.getBoolean("miles_health_beta", false)) {
                        if (e.getMessage() != null && e.getMessage().startsWith("4: "))
                            signInGoogleAccount(context);
                        scopeSubscribe();
                        SharedPref.store("miles_health_beta", true);
                    }
                });
    }

    /**
     * The result is delivered to the activity's onActivityResult under REQUEST_NEED_SO_OAUTH_CODE;
     * this class does not handle it itself.
     */
    private void signInGoogleAccount(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(signInClient);
        activity.startActivityForResult(signInIntent, SceneHelper.REQUEST_NEED_SO_OAUTH_CODE);
    }

    /**
     * Shows a dialog that offers the scope-client path. Both buttons run scopeSubscribe at once.
     * "Always" also stores the beta flag, so later connections and subscribe failures take that
     * path without asking.
     */
    private void betaVer() {
        if (context == null)
            return;
        new XXDialog(context, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, StepModel.this.context.getString(R.string.xxd_title_notice));
                holder.setText(R.id.cmm_dialog_msg, "Google Account authorization return failure, switch to the beta version?");
                holder.setText(R.id.confirm_btn, "Always");
                holder.setText(R.id.cancel_btn, "Try once");

                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepModel.this.scopeSubscribe();
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepModel.this.scopeSubscribe();
                        SharedPref.store("miles_health_beta", true);
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(context, 0, 0).placeWithFade(XXDialog.MID).showDialog(context);
    }

    /**
     * GET request with verification parameters added by UrlVerifyUtil. A network error is only
     * printed, so the chain stops with no payload and no callback.
     */
    private void getStepToken(GoogleSignInAccount account) {
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/promotion/steptomiles/token/"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Expects {"data":{"token":...}}. A missing data object throws inside
                            // the try and silently ends the chain, while a missing token yields an
                            // empty string that readData still uses.
                            final JSONObject data = jsonObject.optJSONObject("data");
                            readData(data.optString("token"), account);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads today's total step delta recorded on this device for the account. An empty data set
     * counts as 0; otherwise the first data point's steps field is used. For example, one point of
     * 4200 steps leads to combineJson(context, token, 4200).
     */
    private void readData(final String token, GoogleSignInAccount account) {
        if (context == null)
            return;
        Fitness.getHistoryClient(context, account)
                .readDailyTotalFromLocalDevice(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                    @Override
                    public void onSuccess(DataSet dataSet) {
                        long total;
                        if (dataSet.isEmpty()) {
                            total = 0;
                        } else {
                            total = dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                        }
                        Log.i("Fit readData", "[OnSuccess] Total steps: " + total);
                        // context is checked again because the task completes asynchronously after
                        // the read was started.
                        if (context != null)
                            combineJson(context, token, total);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("Fit readData", "[OnFailure] There was a problem getting the step count.", e);
                        if (context != null)
                            ToastTip.show(context.getString(R.string.get_steps_ex) + e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DataSet>() {
                    @Override
                    public void onComplete(@NonNull Task<DataSet> task) {
                        if (task.isSuccessful()) {
                            Log.i("Fit readData", "[OnComplete] Successfully read!");
                        } else {
                            Log.w("Fit readData", "[OnComplete] There was a problem getting the step count.", task.getException());
                        }
                    }
                });
    }

    /**
     * True only when an instance exists, has built a payload, and has not been marked sent; a null
     * model or one whose fetch never finished gives false.
     */
    public static boolean checkSent(StepModel stepModel) {
        return stepModel != null && stepModel.getStepJson() != null && !stepModel.isSentStep;
    }

    public void setSent() {
        this.isSentStep = true;
    }

    public JSONObject getStepJson() {
        return stepJson;
    }

    /**
     * Builds a SignBody from today's date as yyyyMMdd in the default locale, the server token, the
     * step count and the stored user phone. It signs the body and keeps the result in stepJson.
     */
    private void combineJson(@NonNull Context context, String token, long steps) {
        final SignBody signBody = new SignBody();
        signBody.setDay(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        signBody.setToken(token);
        signBody.setSteps(steps);
        signBody.setUser(SharedPref.getUserPhone());
        String phoneToken = App.Companion.getSelf().getPhoneToken();
        // The app's phone token is used only when it has at least six characters; a
        // three-character token such as "abc" falls back to the Udesk SDK token.
        signBody.setDevice(!TextUtils.isEmpty(phoneToken) && phoneToken.length() >= 6 ? phoneToken : UdeskSDKManager.getInstance().getSdkToken(context));

        try {
            // stepJson is assigned before the puts, so an exception part way through leaves it
            // holding only the fields put so far, and checkSent sees it as non-null.
            stepJson = new JSONObject();
            stepJson.put("device", signBody.getDevice());
            // Steps are stored as a string, so a count of 4200 goes out as "4200".
            stepJson.put("steps", "" + signBody.getSteps());
            stepJson.put("day", signBody.getDay());
            stepJson.put("user", signBody.getUser());
            // The signature is computed from signBody, which also carries the token, rather than
            // from stepJson; the token itself is never put into the JSON.
            String sign = new SignatureService().signature(context.getAssets(), signBody);
            stepJson.put("sign", sign);
            LogPrinter.d("stepJson.toString() - " + stepJson.toString());
            // Without a callback the payload is only kept for getStepJson and checkSent.
            if (stepCallBack != null) {
                LogPrinter.d("call initStep ... ");
                stepCallBack.initStep(stepJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the finished payload as a JSON string, once for each successful combineJson run.
     */
    public interface SendStepCallBack {
        void initStep(String json);
    }
}
