/*
 * Shows the user's frequent-flyer cards as an animated card stack. initView registers for
 * EventBus, wires the back and add buttons, and calls downCards, which GETs the card list
 * asynchronously. The response is parsed into AirCard objects, and a default card is moved to the
 * front before the list goes to FFPStackAdapter. A "delCardScs" event clears the list and
 * recreates the activity. The EventBus registration made in initView is removed in onDestroy.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirCard;
import com.android.mileslife.view.activity.SelectAirlineH5Activity;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.adapter.FFPStackAdapter;
import com.android.mileslife.view.widget.cardstack.CardStackView;
import com.android.mileslife.view.widget.cardstack.RxAdapterUpDownAnimator;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用会员卡列表。
 * */
public class PersonalCLCardListActivity extends AppSwipeActivity implements View.OnClickListener{


    private CardStackView stackView;
    private FFPStackAdapter adapter;
    /**
     * Filled only by the download callback and handed to the adapter; it is cleared before each
     * refill.
     */
    private LinkedList<AirCard> cards=new LinkedList<>();
    private View noCardsV;

    /**
     * Receives String events posted on the default EventBus; strings other than "delCardScs" are
     * ignored.
     */
    @Subscribe
    public void onEvent(String msg){
        switch (msg){
            case "delCardScs":
                // Clearing first means the rebuilt screen starts from an empty list instead of
                // showing the deleted card.
                cards.clear(); recreate();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus:
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.user_clcard_list_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        //设置状态栏颜色
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#FF272727"));
        //注册EventBus:
        EventBus.getDefault().register(this);

        // Both buttons are routed to onClick, which switches on the view id.
        findViewById(R.id.user_clcard_item_back_iv).setOnClickListener(this);
        findViewById(R.id.user_clcard_item_add_iv).setOnClickListener(this);
        noCardsV=findViewById(R.id.no_ffc_tv);
        stackView=(CardStackView)findViewById(R.id.multi_card_csv);
        adapter=new FFPStackAdapter(this);
        stackView.setRxAdapterAnimator(new RxAdapterUpDownAnimator(stackView));
        stackView.setAdapter(adapter);

        downCards();
    }

    @Override
    protected String settleUmSKey() {
        return TrackName.MyFFP.name();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.user_clcard_item_back_iv:
                finish();
                break;
            case R.id.user_clcard_item_add_iv:
                //添加会员卡
                startActivity(new Intent(PersonalCLCardListActivity.this,SelectAirlineH5Activity.class));
                break;
        }
    }

    private void downCards()  {
        // The card endpoint URL is passed through UrlVerifyUtil.addVerify before the request is
        // built.
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.CARDS_URL)).build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The error is only shown when the message is non-null and its
                        // default-charset encoding is under 524288 bytes; otherwise the failure
                        // passes silently.
                        if(e.getMessage()!=null&&e.getMessage().getBytes().length<524288)
                            Toast.makeText(PersonalCLCardListActivity.this,getString(R.string.get_list_null)+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("pn cl cards = "+response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // Clears old entries so that a repeated response does not duplicate
                            // cards.
                            if(cards.size()>0) cards.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                AirCard card = new AirCard();
                                JSONObject cmpData=obj.optJSONObject("company_data");
                                // A missing company_data becomes an empty object, so the logo,
                                // color and code lookups below yield empty strings instead of
                                // throwing.
                                if(cmpData==null) cmpData=new JSONObject();
                                // getBoolean, getLong and getString throw when a key is absent.
                                // The catch block then ends parsing and the adapter keeps its
                                // previous data.
                                card.setDefCard(obj.getBoolean("default"));
                                card.setAllMiles(obj.getLong("miles"));
                                card.setCardNo(obj.getString("number"));
                                card.setId(obj.getLong("id"));
                                // optString returns "" for missing names, so a card with neither
                                // name gets the single space " ".
                                card.setCardName(obj.optString("first_name")+" "+obj.optString("last_name"));
                                card.setTier(obj.optString("tier"));
                                String cardLogo=cmpData.optString("light_logo");
                                // Falls back to new_icon only when light_logo is absent or empty.
                                if(TextUtils.isEmpty(cardLogo)) cardLogo=cmpData.optString("new_icon");
                                card.setCardLogoUrl(cardLogo);
                                card.setCardBgClr(cmpData.optString("card_bgcolor"));
                                card.setCode(cmpData.optString("code"));
                                cards.add(card);
                            }
                            if(cards.size()>0) {
                                // Only the first default card found after index 0 is moved to the
                                // front.
                                if(!cards.get(0).isDefCard()) {
                                    for (int i = 1; i < cards.size(); i++) {
                                        if (cards.get(i).isDefCard()) {
                                            // set(0, x) returns the element it replaced, so one
                                            // statement swaps the two cards. For example, [A, B*,
                                            // C] with i=1 becomes [B*, A, C].
                                            cards.set(i, cards.set(0, cards.get(i)));
                                            break;
                                        }
                                    }
                                }
                                // Skips the view updates if the activity was destroyed while the
                                // request was in flight.
                                if(!isDestroyed()) {
                                    noCardsV.setVisibility(View.INVISIBLE);
                                    adapter.updateData(cards);
                                }
                            } else {
                                noCardsV.setVisibility(View.VISIBLE);
                                Toast.makeText(PersonalCLCardListActivity.this,
                                        getString(R.string.no_card),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
