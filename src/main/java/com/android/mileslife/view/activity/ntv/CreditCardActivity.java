/*
 * Shows the signed-in user's saved payment cards in a list, lets them delete cards, and links to a
 * screen for adding one. cantClick fetches the card list, replaces the contents of the shared
 * cards list in place and refreshes the wrapped adapter. Tapping Edit flips isDone, and every row
 * bind then reads it to show or hide its delete button. A delete goes through a confirm dialog to
 * postDelCard, which removes the row only after the server confirms. getAdList adds an ad footer
 * below the add-card footer for the first ad whose period is in progress, and the tap listener
 * maps footer positions to those two actions.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.CreditCard;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.activity.me.AddCreditActivity;
import com.android.mileslife.view.adapter.rcyc.HeaderAndFooterWrapper;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.ItemSpacingDecoration;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends AppSwipeActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the add-card screen; onActivityResult
     * checks it before deciding whether to reload the list.
     */
    private static final int REQ_ADD_CREDIT = 0x90;
    private HeaderAndFooterWrapper adapter;
    private RecyclerView cardRv;
    private TextView editTv;
    private View errView;
    /**
     * Durations are not set here; each Edit/Done tap sets both to 400 ms before starting them.
     */
    AlphaAnimation aaShow = new AlphaAnimation(0.1f, 1.0f);
    AlphaAnimation aaHide = new AlphaAnimation(1.0f, 0.4f);
    /**
     * Backing list handed to the inner adapter. It is only mutated in place (clear/addAll, remove)
     * and never reassigned, so the adapter keeps seeing the same list object.
     */
    private LinkedList<CreditCard> cards = new LinkedList<>();
    /**
     * Edit mode flag: true after tapping Edit, false after Done. binderDisplay reads it on every
     * bind to show or hide the delete buttons and the last footer.
     */
    private boolean isDone = false;
    /**
     * Order matters: binderDisplay picks an entry by index, so index 0 must be the first drawable
     * listed and index 3 the fallback for any other scheme.
     */
    private int[] iconRes = {R.drawable.american_express, R.drawable.jcb, R.drawable.master_card, R.drawable.visa};
    /**
     * Stays null until getAdList finds an active ad, and a tap on the ad footer does nothing while
     * it is null.
     */
    private String adLink = null;

    @Override
    protected int getContentViewResId() {
        return R.layout.credit_card_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        editTv = (TextView) findViewById(R.id.cmm_item_opt_tv);
        View backIv = findViewById(R.id.cmm_item_back_iv);
        TextView titleTv = (TextView) findViewById(R.id.cmm_item_title_tv);
        errView = findViewById(R.id.cmm_no_net_ll);
        findViewById(R.id.cmm_no_net_tv).setOnClickListener(this);
        titleTv.setText("Payment");
        backIv.setOnClickListener(this);
        editTv.setText("Edit");
        editTv.setVisibility(View.VISIBLE);
        editTv.setOnClickListener(this);

        cardRv = (RecyclerView) findViewById(R.id.credit_card_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        cardRv.setLayoutManager(manager);
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(0, 1, AppConfig.dip2px(9), 0);
        cardRv.addItemDecoration(decoration);

        // The inner adapter creates and binds card rows, and the wrapper appends footer views
        // after them. No header is added, so the position of a card row is also its index in
        // cards.
        adapter = new HeaderAndFooterWrapper<>(new RcycCmmAdapter<CreditCard>(this, cards, R.layout.credit_card_item) {
            @Override
            public void createView(final RcycViewHolder holder) {
                View delBtn = holder.getView(R.id.del_card_tv);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button labels are swapped against their ids: confirm_btn is labelled
                        // Cancel and only dismisses, while cancel_btn is labelled Delete and
                        // performs the deletion.
                        new XXDialog(CreditCardActivity.this, R.layout.cmm_dialog_layout) {
                            @Override
                            public void convert(final Dialog dialog, DialogViewHolder dialogHolder) {
                                dialogHolder.setText(R.id.cmm_dialog_title, CreditCardActivity.this.getString(R.string.xxd_title_notice));
                                dialogHolder.setViewGone(R.id.cmm_dialog_sub_msg);
                                dialogHolder.setText(R.id.cmm_dialog_msg, "Delete this card?");
                                dialogHolder.setText(R.id.confirm_btn, "Cancel");
                                dialogHolder.setText(R.id.cancel_btn, "Delete");
                                dialogHolder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialogHolder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The position is read at tap time, not when the row was
                                        // bound, so earlier removals are already reflected. It can
                                        // be negative if the holder is no longer attached, which
                                        // the range check below rejects.
                                        int pos = holder.getAdapterPosition();
                                        LogPrinter.d("pos = " + pos);
                                        if (pos >= 0 && pos < cards.size()) {
                                            String token = cards.get(pos).getToken();
                                            try {
                                                LogPrinter.d("token = " + token);
                                                // postDelCard indexes cards directly, so it relies
                                                // on the range check above. Any exception it throws
                                                // is caught here, and the dialog is dismissed either
                                                // way.
                                                postDelCard(pos, token);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }.setSize(CreditCardActivity.this, 0, 0).placeWithFade(XXDialog.MID).showDialog(CreditCardActivity.this);
                    }
                });
            }

            @Override
            protected void binderDisplay(RcycViewHolder holder, CreditCard data, int position) {
                holder.setText(R.id.name_tv, data.getNickname());
                holder.setText(R.id.numb_tv, data.getNumber());
                // card scheme -> icon index: 1 amex, 7 jcb, 11 master, otherwise visa
                int index = 3;
                if (data.getCard_scheme() == 1) {
                    index = 0;
                } else if (data.getCard_scheme() == 7) {
                    index = 1;
                } else if (data.getCard_scheme() == 11) {
                    index = 2;
                }
                holder.setImageResource(R.id.avatar_iv, iconRes[index]);
                // The wrapper's last footer is hidden in edit mode and shown otherwise. This
                // happens inside each row bind, so with zero cards no bind runs and the footer
                // keeps its previous visibility.
                View lastFooterView = adapter.getLastFooterView();
                if (isDone) {
                    holder.setVisible(R.id.del_card_tv, true);
                    if (lastFooterView != null) lastFooterView.setVisibility(View.INVISIBLE);
                } else {
                    holder.setGone(R.id.del_card_tv, false);
                    if (lastFooterView != null) lastFooterView.setVisibility(View.VISIBLE);
                }
            }
        });
        View footerView = getLayoutInflater().inflate(R.layout.credit_card_footer, cardRv, false);
        adapter.addFootView(footerView);
        // Taps are reported by wrapper position. With 3 cards, position 3 is the add-card footer
        // added just below and opens the add screen, and position 4 is the ad footer, opened in a
        // browser only once adLink is set.
        cardRv.addOnItemTouchListener(new RcycItemClickListener(false, cardRv, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                if (cards.size() == i) {
                    startActivityForResult(new Intent(CreditCardActivity.this, AddCreditActivity.class), REQ_ADD_CREDIT);
                } else if (cards.size() + 1 == i && adLink != null) {
                    DeliveryUrl.browseWeb(CreditCardActivity.this, adLink, null);
                }

            }

            @Override
            public void onItemLongClick(View view, int i) {

            }
        }));
        cardRv.setAdapter(adapter);
        // Offline, the list is never requested and the error view is shown at once; its retry text
        // calls cantClick(true). The ad request below is sent either way.
        if (NetUtil.isConnected(this)) {
            cantClick(true);
        } else {
            errView.setVisibility(View.VISIBLE);
        }

        getAdList();
    }

    /**
     * 获取广告列表
     */
    private void getAdList() {
        // The query carries the app language and the current city, so the ads returned depend on
        // both.
        OkHttpTool.get().url(SieConstant.MILES_DOMAIN_URL + "/api/v1/promotion/ad/?type=0&language=" + S.appLang + "&city=" + App.cityName.getCityVal())
                .build().asyncExecute(new StringCallback() {
            @Override
            public void onResponse(String ret) {
                LogPrinter.d("广告 - ret: " + ret);
                // Glide refuses to load for a destroyed activity, so a late answer is dropped.
                if (isDestroyed()) return;
                try {
                    JSONObject bkObj = new JSONObject(ret);
                    JSONArray arrayObject = bkObj.optJSONArray("objects");
                    // A response without an objects array adds no footer and leaves adLink null.
                    if (arrayObject == null) return;
                    int ln = arrayObject.length();
                    for (int i = 0; i < ln; i++) {
                        JSONObject itemPro = arrayObject.getJSONObject(i);
                        String startTime = itemPro.optString("start_date");
                        String endTime = itemPro.optString("end_date");
                        // Only an ad whose period is in progress (2) is used. The loop breaks on
                        // the first match, so each call adds at most one ad footer and sets adLink
                        // from that same item.
                        int periodType = periodType(startTime, endTime);
                        if (periodType == 2) {
                            String adImgUrl = itemPro.optString("front_image");
                            View adFooter = getLayoutInflater().inflate(R.layout.init_credit_card_ad_footer, cardRv, false);
                            ImageView adIv = (ImageView) adFooter.findViewById(R.id.init_add_credit_ad_iv);
                            adapter.addFootView(adFooter);
                            Glide.with(CreditCardActivity.this).load(adImgUrl).into(adIv);
                            adLink = itemPro.optString("url");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * pos must be a valid index into cards, because cards.get throws otherwise; the dialog's click
     * handler checks the range before calling.
     */
    private void postDelCard(final int pos, String cardToken) {
        final CreditCard card = cards.get(pos);
        Map<String, String> params = new HashMap<>();
        params.put("token", cardToken);
        // The card token is sent as a form field, and the unbind URL is passed through
        // UrlVerifyUtil.addVerify first.
        OkHttpTool.postForm().params(params).url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/creditcard/unbind/"))
                .build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure is only logged, so the row stays in the list.
                LogPrinter.d("err = " + e.getMessage());
            }

            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    // A missing or non-boolean success field counts as false, which leaves the row
                    // in place.
                    boolean success = jsonObject.optBoolean("success", false);
                    LogPrinter.d("success = " + success);
                    if (success) {
                        // The list may have been reloaded or shortened while the request was in
                        // flight, so the card is looked up again before removing. Rows are only
                        // removed after the server reports success.
                        int at = cards.indexOf(card);
                        if (at >= 0) {
                            cards.remove(at);
                            adapter.notifyItemRemoved(at);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads the whole card list. With init true, a network error shows the error view; the
     * refresh after adding a card passes false, so a failed refresh there leaves the current list
     * shown without the error view.
     */
    private void cantClick(final boolean init) {
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/creditcard/")).build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (init) errView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(String ret) {
                        LogPrinter.d("信用卡张数 = " + ret);
                        // Any response hides the error view, even one that later fails to parse.
                        errView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            JSONObject meta = jsonObject.optJSONObject("meta");
                            JSONArray objects = jsonObject.optJSONArray("objects");
                            // If meta or objects is missing, the list and the Edit button are left
                            // as they were.
                            if (meta == null || objects == null) {
                                return;
                            }
                            // The Edit button follows the server's total_count, not the parsed
                            // list's length. A missing count reads as 0 and disables Edit.
                            int count = meta.optInt("total_count");
                            if (count == 0) {
                                editTv.setEnabled(false);
                                editTv.setTextColor(ContextCompat.getColor(CreditCardActivity.this, R.color.gray_orange));
                            } else {
                                editTv.setEnabled(true);
                                editTv.setTextColor(ContextCompat.getColor(CreditCardActivity.this, R.color.primary_orange));
                            }
                            TypeToken<List<CreditCard>> typeToken = new TypeToken<List<CreditCard>>() {
                            };
                            // Gson maps the objects array onto CreditCard, and an empty array
                            // gives an empty list. The result is copied into cards instead of
                            // replacing it, because the adapter holds that list.
                            List<CreditCard> cardList = new Gson().fromJson(objects.toString(), typeToken.getType());
                            cards.clear();
                            cards.addAll(cardList);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only for this request code, an OK result and an Added extra of
        // true; cancelling the add screen causes no request.
        if (resultCode == RESULT_OK && requestCode == REQ_ADD_CREDIT) {
            boolean addedCard = data.getBooleanExtra("Added", false);
            if (addedCard) {
                cantClick(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                finish();
                break;
            case R.id.cmm_item_opt_tv:
                aaShow.setDuration(400);
                aaHide.setDuration(400);
                // The current mode is read back from the button's text, which this method only
                // ever sets to Edit or Done.
                String status = editTv.getText().toString();
                if (status.equals("Edit")) {
                    isDone = true;
                    editTv.startAnimation(aaHide);
                    editTv.setText("Done");
                    editTv.startAnimation(aaShow);
                    // A full rebind is needed because each row decides delete-button visibility
                    // from isDone while it is being bound.
                    adapter.notifyDataSetChanged();
                } else if (status.equals("Done")) {
                    isDone = false;
                    editTv.startAnimation(aaHide);
                    editTv.setText("Edit");
                    editTv.startAnimation(aaShow);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cmm_no_net_tv:
                cantClick(true);
                break;
        }
    }

    /**
     * 获取时间段是未开始，还是进行中。
     *
     * @return -1：错误或已结束，1：未开始，2：进行中
     */
    private int periodType(String startStr, String endStr) {
        // The T separator is turned into a space so the text fits the pattern below. parse(String)
        // reads from the start and ignores any trailing text after the seconds.
        startStr = startStr.replace("T", " ");
        endStr = endStr.replace("T", " ");
        // The parsed times are taken in the device's default time zone.
        SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Stays -1 if either string fails to parse, and the ParseException is only printed.
        int result = -1;
        try {
            Date startDate = fmtDate.parse(startStr);
            Date endDate = fmtDate.parse(endStr);
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            Calendar end = Calendar.getInstance();
            end.setTime(endDate);
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            // The comparisons are strict: when now equals start, neither branch runs and the
            // result stays -1. If start is after end, the result can never be 2.
            if (now.after(start) && now.before(end)) {
                result = 2;
            } else if (now.before(start)) {
                result = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
