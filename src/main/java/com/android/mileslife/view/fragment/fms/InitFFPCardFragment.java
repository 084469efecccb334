/*
 * Lists the frequent-flyer cards bound to the user's account and offers a row for linking another
 * one. showBoundCards fetches the card list, refills the cards list that backs the RecyclerView
 * adapter and, once at least one card exists, tells the hosting ProfileInitActivity to make its
 * next button clickable. It runs when the view is created and again whenever the EventBus delivers
 * the string "boundFFPCard", which LinkSkywardsFragment posts after a successful link. Tapping the
 * header row starts linking: a stored referring company id leads through getUnBindCardInfo to
 * FillOutFFPCardActivity, otherwise SelectAirlineActivity opens with cid.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirCard;
import com.android.mileslife.view.activity.ntv.FillOutFFPCardActivity;
import com.android.mileslife.view.activity.ntv.ProfileInitActivity;
import com.android.mileslife.view.activity.ntv.SelectAirlineActivity;
import com.android.mileslife.view.adapter.rcyc.HeaderAndFooterWrapper;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.ItemSpacingDecoration;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;

import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays all cards that linked to user accounts
 */
public class InitFFPCardFragment extends Fragment {

    private RecyclerView cardRv;
    private HeaderAndFooterWrapper adapter;
    /**
     * Handed to RcycCmmAdapter as its data; showBoundCards clears and refills it, then calls
     * adapter.notifyDataSetChanged.
     */
    private LinkedList<AirCard> cards = new LinkedList<>();
    /**
     * Receiver for triggerFFPFm; may stay null, in which case triggering does nothing.
     */
    private NextStepCallBack nextStepCallBack;
    /**
     * Id of a loaded card whose company code is "ek" in any letter case; if several match, the
     * last one in the response wins. Passed as the "cid" extra to SelectAirlineActivity and stays
     * null until such a card loads.
     */
    private String cid;

    public void setNextStepCallBack(NextStepCallBack nextStepCallBack) {
        this.nextStepCallBack = nextStepCallBack;
    }

    /**
     * Signals the callback with onNext(true); it is a no-op when no callback was set.
     */
    public void triggerFFPFm(){
        if (nextStepCallBack!=null) {
            nextStepCallBack.onNext(true);
        }
    }

    /**
     * Called by EventBus for every String posted while this fragment is registered (onCreate to
     * onDetach); only "boundFFPCard" reloads the list, other strings are ignored.
     */
    @Subscribe
    public void onEvent(String eventStr) {
        switch (eventStr) {
            case "boundFFPCard":
                showBoundCards();
                break;
        }
    }

    /**
     * This method show bound cards to user
     */
    private void showBoundCards() {
        // Fetches the card list from CARDS_URL passed through UrlVerifyUtil.addVerify; network
        // errors are ignored, so the current list stays as it is.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.CARDS_URL))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        //do nothing
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("init ffp cards = "+response);
                        try {
                            // The response must be a JSON array of card objects; anything else
                            // lands in the catch block before cards.clear, leaving the list
                            // unchanged.
                            JSONArray jsonArray = new JSONArray(response);
                            cards.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AirCard airCard = new AirCard();
                                // company_data may be absent; an empty object keeps the optString
                                // calls below returning "", so such a card gets an empty logo URL,
                                // colour and code.
                                JSONObject companyData = jsonObject.optJSONObject("company_data");
                                if (companyData == null) {
                                    companyData = new JSONObject();
                                }
                                // number and id are required: getString and getLong throw if
                                // either is missing, which ends the loop in the catch block with
                                // only the earlier cards added and no adapter refresh.
                                airCard.setCardNo(jsonObject.getString("number"));
                                long id = jsonObject.getLong("id");
                                airCard.setId(id);
                                // Missing names become empty strings, e.g. first_name "X" with no
                                // last_name gives "X ".
                                airCard.setCardName(jsonObject.optString("first_name") + " " + jsonObject.optString("last_name"));
                                airCard.setTier(jsonObject.optString("tier"));
                                airCard.setCardLogoUrl(companyData.optString("card_tl_img"));
                                airCard.setCardBgClr(companyData.optString("card_bgcolor"));
                                String code = companyData.optString("code");
                                airCard.setCode(code);
                                // The match ignores case, so "EK" and "ek" both set cid; an empty
                                // code is skipped.
                                if (!TextUtils.isEmpty(code) && code.toLowerCase().equals("ek")) {
                                    cid = "" + id;
                                }
                                cards.add(airCard);
                            }
                            adapter.notifyDataSetChanged();
                            LogPrinter.d("size -- " + cards.size());
                            // An empty result leaves the next button's state untouched;
                            // getActivity is checked because the response can arrive after the
                            // fragment is detached, and the host is cast to ProfileInitActivity.
                            if (cards.size() > 0) {
                                if (getActivity() != null) {
                                    ((ProfileInitActivity) getActivity()).nextClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_ffp_card_fragment, container, false);
        //list view
        cardRv = (RecyclerView) view.findViewById(R.id.init_ffp_card_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardRv.setLayoutManager(linearLayoutManager);
        //init adapter
        cardRv.addItemDecoration(new ItemSpacingDecoration(0, 1, AppConfig.dip2px(9), 0));
        // Wrapped in HeaderAndFooterWrapper so a header row can sit at position 0; binderDisplay
        // and createView are empty, so each card is drawn by one of the two delegates below.
        adapter = new HeaderAndFooterWrapper<>(new RcycCmmAdapter<AirCard>(getContext(), cards) {
            @Override
            protected void binderDisplay(RcycViewHolder viewHolder, AirCard data, int pos) {
            }

            @Override
            protected void addViewType() {
                addItemViewDelegate(new ItemViewDelegate<AirCard>() {
                    @Override
                    public boolean isForViewType(AirCard item, int position) {
                        // Takes every non-null card whose code is null or not "ek" in any case;
                        // together with the next delegate it splits cards into two disjoint view
                        // types, and a null item matches neither.
                        return item != null && (item.getCode() == null || !item.getCode().toLowerCase().equals("ek"));
                    }

                    @Override
                    public void delegateDisplay(RcycViewHolder holder, AirCard airCard, int position) {
                        // The item layout's air_card_ll background is cast to GradientDrawable; it
                        // is recoloured only when card_bgcolor starts with "#", e.g. "#1A6FB0", so
                        // an empty colour keeps the layout's default.
                        GradientDrawable gradientDrawable = (GradientDrawable) holder.getView(R.id.air_card_ll).getBackground();
                        LogPrinter.d("clr = " + airCard.getCardBgClr());
                        if (airCard.getCardBgClr() != null && airCard.getCardBgClr().startsWith("#")) {
                            gradientDrawable.setColor(Color.parseColor(airCard.getCardBgClr()));
                        }
                        holder.setText(R.id.air_card_no_tv, airCard.getCardNo());
                        holder.setText(R.id.air_card_name_tv, airCard.getCardName());
                        ImageView logoIv = (ImageView) holder.getView(R.id.air_logo_iv);
                        // The logo is loaded only while the fragment has an activity, since
                        // Glide.with needs an attached fragment.
                        if (logoIv != null && airCard.getCardLogoUrl() != null && getActivity() != null) {
                            Glide.with(InitFFPCardFragment.this).load(airCard.getCardLogoUrl()).dontAnimate().into(logoIv);
                        }
                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.one_ff_card_item;
                    }
                });
                addItemViewDelegate(new ItemViewDelegate<AirCard>() {
                    @Override
                    public boolean isForViewType(AirCard item, int position) {
                        // Takes "ek" cards; they reuse the same item layout but get a
                        // tier-specific background instead of the server colour, and no logo is
                        // loaded.
                        return item != null && item.getCode() != null && item.getCode().toLowerCase().equals("ek");
                    }

                    @Override
                    public void delegateDisplay(RcycViewHolder holder, AirCard airCard, int position) {
                        String tier = airCard.getTier();
                        View cardRllt = holder.getView(R.id.air_card_ll);
                        // Tier is matched by lowercase prefix, e.g. "Gold Plus" gives the gold
                        // background; an empty or unrecognised tier keeps the layout's default.
                        if (!TextUtils.isEmpty(tier)) {
                            if (tier.toLowerCase().startsWith("silver")) {
                                cardRllt.setBackgroundResource(R.drawable.fl_ekct_silver);
                            } else if (tier.toLowerCase().startsWith("gold")) {
                                cardRllt.setBackgroundResource(R.drawable.fl_ekct_gold);
                            } else if (tier.toLowerCase().startsWith("platinum")) {
                                cardRllt.setBackgroundResource(R.drawable.fl_ekct_platinum);
                            } else if (tier.toLowerCase().startsWith("io")) {
                                cardRllt.setBackgroundResource(R.drawable.fl_ekct_io);
                            } else if (tier.toLowerCase().startsWith("blue")) {
                                cardRllt.setBackgroundResource(R.drawable.fl_ekct_blue);
                            }
                        }
                        holder.setText(R.id.air_card_no_tv, airCard.getCardNo());
                        holder.setText(R.id.air_card_name_tv, airCard.getCardName());

                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.one_ff_card_item;
                    }
                });
            }

            @Override
            public void createView(RcycViewHolder holder) {

            }

        });
        //add footer layout as list header
        View foot = getActivity().getLayoutInflater().inflate(R.layout.init_ffp_card_footer, cardRv, false);
        // The init_ffp_card_footer layout goes in as the wrapper's header, so it sits at adapter
        // position 0 and the cards start at position 1.
        adapter.addHeaderView(foot);
        //add click listener
        cardRv.addOnItemTouchListener(new RcycItemClickListener(false, cardRv, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only position 0, the header row, reacts; taps on card rows do nothing.
                switch (position) {
                    case 0:
                        // refer_company holds a company id as text; the "null" default and an
                        // empty value both mean no referring company, which sends the user to pick
                        // an airline instead.
                        String referCompany = SharedPref.getString("refer_company", "null");
                        if (!TextUtils.isEmpty(referCompany)&&!referCompany.equals("null")) {
                            // e.g. "12" fetches company 12 and opens the card form for it
                            // directly.
                            int airId = Integer.parseInt(referCompany);
                            getUnBindCardInfo(airId);
                        } else {
                            Intent airCompIntent = new Intent(getActivity(), SelectAirlineActivity.class);
                            airCompIntent.putExtra("cid", cid);
                            startActivity(airCompIntent);
                        }
                        break;
                }
                //link ffp accounts
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // The adapter is attached before the first load, so the notifyDataSetChanged in the
        // response reaches the RecyclerView.
        cardRv.setAdapter(adapter);
        //load user cards
        showBoundCards();
        return view;
    }

    /**
     * Fetches the company record for airId and, when it has a non-empty card_tl_img logo, opens
     * FillOutFFPCardActivity filled with its name, number placeholder, colour and id; a missing
     * logo, a network error or an unparsable response opens nothing.
     */
    private void getUnBindCardInfo(final int airId) {
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/company/" + airId + "/"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("unbind company = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String logoUrl = jsonObject.optString("card_tl_img");
                            if (!TextUtils.isEmpty(logoUrl)) {
                                if (getActivity() == null) {
                                    return;
                                }
                                Intent fillOutIntent = new Intent(getActivity(), FillOutFFPCardActivity.class);
                                fillOutIntent.putExtra("logoUrl", logoUrl);
                                // English text is used only when the app language starts with "en"
                                // and en_name is non-empty, e.g. "en" with a blank en_name falls
                                // back to name and number_placeholder.
                                if (S.appLang.startsWith("en") && !TextUtils.isEmpty(jsonObject.optString("en_name"))) {
                                    fillOutIntent.putExtra("airName", jsonObject.optString("en_name"));
                                    fillOutIntent.putExtra("airNoLen", jsonObject.optString("en_number_placeholder"));
                                } else {
                                    fillOutIntent.putExtra("airName", jsonObject.optString("name"));
                                    fillOutIntent.putExtra("airNoLen", jsonObject.optString("number_placeholder"));
                                }
                                fillOutIntent.putExtra("bgClr", jsonObject.optString("card_bgcolor"));
                                // The cast stores the extra as a long, sent along with
                                // hasUnbind=true.
                                fillOutIntent.putExtra("airId", (long) airId);
                                fillOutIntent.putExtra("hasUnbind",true);
                                startActivity(fillOutIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
