/*
 * Shows the user's saved credit cards in a vertical list during profile setup. A header row above
 * the list opens the add-card screen. When a promotion is running, one ad image appears as a
 * footer. onCreateView builds the list and then starts two independent asynchronous requests:
 * getCardList refills the shared cards list and refreshes the wrapped adapter, while getAdList
 * adds the footer and stores adLink. Taps are resolved by adapter position (header at 0, cards at
 * 1..size, ad at size + 1), and a card added on the add-card screen triggers a fresh fetch.
 */
package com.android.mileslife.view.fragment.fms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.CreditCard;
import com.android.mileslife.view.activity.me.AddCreditActivity;
import com.android.mileslife.view.activity.ntv.ProfileInitActivity;
import com.android.mileslife.view.adapter.rcyc.HeaderAndFooterWrapper;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.ItemSpacingDecoration;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首登第3步: 绑定信用卡
 *
 */
public class InitCreditCardFragment extends Fragment {

    /**
     * Request code passed to AddCreditActivity and matched again in onActivityResult before the
     * list is reloaded.
     */
    private final static int REQ_ADD_CREDIT = 0x91;

    private RecyclerView cardRv;
    private HeaderAndFooterWrapper adapter;

    /**
     * Indexed by the value binderDisplay derives from the card scheme, so the order here must
     * match the indexes chosen in that switch.
     */
    private int[] iconRes = {
            R.drawable.american_express,
            R.drawable.jcb,
            R.drawable.master_card,
            R.drawable.visa};

    /**
     * Backing list handed to the inner adapter once; getCardList clears and refills this same
     * object so the adapter keeps seeing current data.
     */
    private LinkedList<CreditCard> cards = new LinkedList<>();
    /**
     * Target opened by a tap on the ad footer; stays null until getAdList finds a promotion
     * running now, and a footer-position tap does nothing while it is null.
     */
    private String adLink = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset on every view creation so that a link from an earlier view is not opened before
        // the new ad request has answered.
        adLink = null;

        View view = inflater.inflate(R.layout.init_credit_card_fragment, container, false);
        cardRv = (RecyclerView) view.findViewById(R.id.init_credit_card_rv);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cardRv.setLayoutManager(llm);
        // The 9dp spacing is converted to pixels before it is passed to the decoration.
        cardRv.addItemDecoration(new ItemSpacingDecoration(0, 1, AppConfig.dip2px(9f), 0));

        // The card adapter is wrapped so a header and footers can surround the card rows; the
        // click handling below relies on exactly one header coming before the cards.
        adapter = new HeaderAndFooterWrapper<>(new RcycCmmAdapter<CreditCard>(getContext(), cards, R.layout.credit_card_item) {

            @Override
            protected void binderDisplay(RcycViewHolder holder, CreditCard item, int position) {
                holder.setText(R.id.name_tv, item.getNickname());
                holder.setText(R.id.numb_tv, item.getNumber());
                // 未知卡种也显示最后一个图标
                int resId = 3;
                // Maps scheme codes to icon indexes: 1 → 0, 7 → 1, 11 → 2, 12 → 3. For example, a
                // card with scheme 7 is drawn with iconRes[1].
                switch (item.getCard_scheme()) {
                    case 1:
                        resId = 0;
                        break;
                    case 7:
                        resId = 1;
                        break;
                    case 11:
                        resId = 2;
                        break;
                    case 12:
                        resId = 3;
                        break;
                }
                holder.setImageResource(R.id.avatar_iv, iconRes[resId]);
            }

            @Override
            public void createView(RcycViewHolder holder) {

            }

        });
        // Layout named as a footer but added as the header, so it takes position 0 and serves as
        // the add-card entry.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.init_credit_card_footer, cardRv, false);

        adapter.addHeaderView(headView);
        // Positions count the header. With 3 cards, 0 is the header, 1–3 are cards and 4 (3 + 1)
        // is the ad footer. Taps on card rows fall through both branches and do nothing.
        cardRv.addOnItemTouchListener(new RcycItemClickListener(false, cardRv, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int childPos) {
                LogPrinter.d("pos - " + childPos);
                if (childPos == 0) {
                    Intent intent2 = new Intent(getActivity(), AddCreditActivity.class);
                    // The result comes back in onActivityResult, which refetches the cards when
                    // one was added.
                    startActivityForResult(intent2, REQ_ADD_CREDIT);
                } else if (cards.size() + 1 == childPos) {
                    if (adLink != null) {
                        DeliveryUrl.browseWeb(getActivity(), adLink, null);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int childPos) {

            }
        }));

        // The two requests below are asynchronous and may finish in either order; each touches the
        // adapter only from its own callback.
        cardRv.setAdapter(adapter);

        //加载数据
        getCardList();

        //获取广告
        getAdList();

        return view;
    }

    /**
     * Requests type-0 ads in the app language and shows the first entry whose date window contains
     * the current time. The break stops later matches from adding more footers. Network errors and
     * JSON errors leave the list without an ad.
     */
    private void getAdList() {
        String url = SieConstant.MILES_DOMAIN_URL + "/api/v1/promotion/ad/?type=0&language=" + S.appLang;
        OkHttpTool.get().url(url).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String ret) {
                LogPrinter.d("首登3步广告 - ret: " + ret);
                try {
                    //广告信息
                    String frontImg;
                    JSONObject resJson = new JSONObject(ret);
                    // A response with no objects array means there is nothing to show.
                    JSONArray adJArr = resJson.optJSONArray("objects");
                    if (adJArr == null) {
                        return;
                    }
                    for (int i = 0, len = adJArr.length(); i < len; i++) {
                        JSONObject aditem = adJArr.getJSONObject(i);
                        String st = aditem.optString("start_date");
                        String end = aditem.optString("end_date");
                        // periodType returns 2 only while now lies strictly inside the window.
                        // Results 1 (not started) and -1 (ended or unparsable) both skip the
                        // entry.
                        int per = periodType(st, end);
                        //只有在促销期
                        if (2 == per) {
                            frontImg = aditem.optString("front_image");
                        } else {
                            continue;
                        }
                        // The answer can arrive after the fragment is detached, when there is no
                        // activity to inflate the footer from.
                        if (getActivity() == null) {
                            return;
                        }
                        View footView = getActivity().getLayoutInflater().inflate(R.layout.init_credit_card_ad_footer, cardRv, false);
                        ImageView adImage = (ImageView) footView.findViewById(R.id.init_add_credit_ad_iv);
                        // Added after the card rows, so it sits at cards.size() + 1, the position
                        // the click listener checks before opening adLink.
                        adapter.addFootView(footView);
                        if (getActivity() != null) {
                            Glide.with(InitCreditCardFragment.this).load(frontImg).into(adImage);
                        }

                        adLink = aditem.optString("url");
                        break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断当前时间点所处的时间段
     *
     * @param startTime 时间段起始时间点
     * @param endTime   时间段结束时间点
     * @return 1 - 表示还没到时间段;  2 - 就表示在时间段内;  其他情况 (含已过时间段、解析失败) 返回 -1
     */
    private int periodType(String startTime, String endTime) {

        // Stays -1 for ended periods and for parse failures; only the two branches below change
        // it.
        int nowStage = -1;

        // Server times separate date and time with a T. Swapping it for a space lets the pattern
        // below match. DateFormat.parse stops after the seconds field, so any trailing fraction or
        // zone text is ignored.
        startTime = startTime.replace("T", " ");
        endTime = endTime.replace("T", " ");

        // Times are read in the device's default time zone, since no zone is set on the format.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date dStartTime = dateFormat.parse(startTime);
            Date dEndTime = dateFormat.parse(endTime);
            Calendar startC = Calendar.getInstance();
            startC.setTime(dStartTime);

            Calendar endC = Calendar.getInstance();
            endC.setTime(dEndTime);

            //取当前时间
            Calendar nowC = Calendar.getInstance();
            nowC.setTime(new Date());

            // Both comparisons are strict, so a current time exactly equal to start or end yields
            // -1.
            if (nowC.after(startC) && nowC.before(endC)) {
                nowStage = 2;
            } else if (nowC.before(startC)) {
                nowStage = 1;
            } else {
                nowC.after(endC);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nowStage;
    }

    /**
     * Fetches the signed card-list URL, replaces cards with the parsed objects array and refreshes
     * the adapter. A response without that array leaves the current list and the next button
     * unchanged.
     */
    private void getCardList() {
        String url = UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/creditcard/");
        OkHttpTool.get().url(url).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A toast appears only when the error has a message under 524288 bytes and the
                // fragment still has a context.
                if (e.getMessage() != null && e.getMessage().getBytes().length < 524288) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.req_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onResponse(String ret) {

                LogPrinter.d("信用卡张数 = " + ret);
                try {
                    JSONObject retJo = new JSONObject(ret);
                    JSONArray creditArr = retJo.optJSONArray("objects");
                    if (creditArr == null) {
                        return;
                    }
                    TypeToken<List<CreditCard>> token = new TypeToken<List<CreditCard>>() {
                    };

                    // Gson maps each array element onto CreditCard fields; an empty array
                    // therefore clears the list.
                    List<CreditCard> creditCardList = new Gson().fromJson(creditArr.toString(), token.getType());
                    // Cleared and refilled in place rather than replaced, because the inner
                    // adapter holds this list reference.
                    cards.clear();
                    cards.addAll(creditCardList);
                    adapter.notifyDataSetChanged();

                    // A non-empty list enables the host's next button, which requires the host to
                    // be ProfileInitActivity. An empty list never disables it here.
                    if (cards.size() > 0 && getActivity() != null) {
                        ((ProfileInitActivity) getActivity()).nextClickable(true);
                    }

                } catch (JSONException ignored) {

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the add-card screen finished with RESULT_OK for this request code and
        // set the Added extra to true.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_ADD_CREDIT) {
                boolean isAdded = data.getBooleanExtra("Added", false);
                if (isAdded) {
                    getCardList();
                }
            }
        }
        // Always passed on to the superclass, whichever branch above ran.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
