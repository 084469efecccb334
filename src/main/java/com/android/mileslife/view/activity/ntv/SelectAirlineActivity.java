/*
 * Lists the companies returned by the company API; a tap loads that company's details and passes
 * them on as a Bundle of card fields. loadAirlines refills airLines in place and notifies the
 * adapter. The picking flag is set by a row tap and cleared in both pickAirline callbacks, so only
 * one detail request runs at a time. handOn sends the Bundle back as the result when a caller is
 * waiting for one; otherwise it opens the Skywards page or the fill-out page. Both requests are
 * tagged with this activity so onDestroy can cancel them.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.view.fragment.fms.LinkSkywardsFragment;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要绑定常旅客卡的航空公司 (列表来自 /api/v1/company/).
 * <p>
 * Two ways in:
 * <ul>
 * <li>FillOutFFPCardActivity starts it for a result: a pick returns RESULT_OK with "logoUrl",
 * "airName", "bgClr", "airNoLen" and "airId" (long), the extras FillOutFFPCardActivity reads.</li>
 * <li>InitFFPCardFragment starts it plainly, with "cid" (the id of a bound Emirates card, or
 * null): a pick opens the bind page itself, LinkSkywardsFragment for Emirates Skywards ("ek")
 * and FillOutFFPCardActivity for the others, with the same extras, and closes this list.</li>
 * </ul>
 * Emirates is shown as added while "cid" is set, and tapping it then only says so.
 */
public class SelectAirlineActivity extends AppSwipeActivity implements View.OnClickListener {

    /**
     * The adapter holds this same list, so the list is only changed inside onResponse, which then
     * notifies the adapter.
     */
    private LinkedList<AirLine> airLines = new LinkedList<>();
    private ListCmmAdapter<AirLine> adapter;
    private TextView emptyTv;
    /**
     * Id of the user's bound Emirates card, passed by InitFFPCardFragment; null when none.
     */
    private String cid;
    /**
     * Used only to pass on to FillOutFFPCardActivity in handOn.
     */
    private boolean hasUnbind;
    /**
     * Set while the picked company's details load, so a second tap does not open two pages.
     */
    private boolean picking;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_select_airline;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        cid = getIntent().getStringExtra("cid");
        hasUnbind = getIntent().getBooleanExtra("hasUnbind", false);

        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(R.string.ns_select_airline_title);

        ListView airLv = (ListView) findViewById(R.id.select_airline_lv);
        emptyTv = (TextView) findViewById(R.id.select_airline_empty_tv);
        // emptyTv stands in for the list while it loads, after a request error, and when no
        // company is returned.
        airLv.setEmptyView(emptyTv);
        adapter = new ListCmmAdapter<AirLine>(this, airLines, R.layout.activity_select_airline_item) {
            @Override
            public void convert(ListViewHolder holder, AirLine airLine) {
                holder.setText(R.id.select_airline_name_tv, airLine.getAlName());
                // Shows the "added" mark only on the Emirates row, and only while cid is set.
                holder.setVisible(R.id.select_airline_added_tv, airLine.isSelected());
            }
        };
        airLv.setAdapter(adapter);
        airLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AirLine airLine = airLines.get(position);
                // An added row only shows the toast and sends no request.
                if (airLine.isSelected()) {
                    toast(getString(R.string.added));
                    return;
                }
                // Taps that arrive while a detail request is pending are ignored.
                if (!picking) {
                    picking = true;
                    pickAirline(airLine);
                }
            }
        });

        loadAirlines();
    }

    private static boolean isSkywards(String code) {
        // Compares without regard to case, so "EK" and "ek" both match; null or empty codes give
        // false.
        return !TextUtils.isEmpty(code) && code.toLowerCase().equals("ek");
    }

    /**
     * 支持绑卡的航司
     */
    private void loadAirlines() {
        OkHttpTool.get()
                .tag(this)
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/company/"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a failed request the list stays as it was, and the error message is
                        // appended to the text.
                        emptyTv.setText(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("select airline = " + response);
                        try {
                            // A response without "objects" clears the list and shows the empty
                            // message.
                            JSONArray objects = new JSONObject(response).optJSONArray("objects");
                            airLines.clear();
                            if (objects != null) {
                                boolean en = S.appLang.startsWith("en");
                                for (int i = 0; i < objects.length(); i++) {
                                    JSONObject company = objects.getJSONObject(i);
                                    String name = company.optString("name");
                                    String enName = company.optString("en_name");
                                    // The English name is used only when the app language is
                                    // English and en_name is non-empty; otherwise the default name
                                    // stays.
                                    if (en && !TextUtils.isEmpty(enName)) {
                                        name = enName;
                                    }
                                    String code = company.optString("code");
                                    AirLine airLine = new AirLine(company.getInt("id"), name, code);
                                    airLine.setSelected(isSkywards(code) && !TextUtils.isEmpty(cid));
                                    airLines.add(airLine);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (airLines.isEmpty()) {
                                emptyTv.setText(R.string.get_list_null);
                            }
                        } catch (JSONException e) {
                            emptyTv.setText(R.string.get_list_null);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the picked company (logo, colour, card number hint) and hands it on.
     */
    private void pickAirline(final AirLine airLine) {
        OkHttpTool.get()
                .tag(this)
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/company/" + airLine.getId() + "/"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Cleared first in both callbacks, so the user can tap again after a
                        // failure or an unreadable response.
                        picking = false;
                        toast(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        picking = false;
                        LogPrinter.d("picked company = " + response);
                        try {
                            JSONObject company = new JSONObject(response);
                            Bundle data = new Bundle();
                            data.putString("logoUrl", company.optString("card_tl_img"));
                            // The name and the number placeholder are chosen under the same test,
                            // so they are always in the same language.
                            if (S.appLang.startsWith("en") && !TextUtils.isEmpty(company.optString("en_name"))) {
                                data.putString("airName", company.optString("en_name"));
                                data.putString("airNoLen", company.optString("en_number_placeholder"));
                            } else {
                                data.putString("airName", company.optString("name"));
                                data.putString("airNoLen", company.optString("number_placeholder"));
                            }
                            data.putString("bgClr", company.optString("card_bgcolor"));
                            // Stored as a long, because the receiving screens read "airId" as a
                            // long.
                            data.putLong("airId", (long) airLine.getId());
                            // When the details lack "code", the code from the list entry is used.
                            String code = company.optString("code", airLine.getValue());
                            handOn(data, isSkywards(code));
                        } catch (JSONException e) {
                            toast(getString(R.string.req_error) + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void handOn(Bundle data, boolean skywards) {
        // getCallingActivity is non-null only when this screen was started for a result. In that
        // case the Bundle goes back to the caller and no bind page opens, even for Skywards.
        if (getCallingActivity() != null) {
            // 选择结果返回给填写卡号页
            Intent result = new Intent();
            result.putExtras(data);
            setResult(RESULT_OK, result);
            finish();
            return;
        } else if (skywards) {
            Intent intent = new Intent(this, CommonActivity.class);
            // Tells CommonActivity which fragment to host; the fragment gets the same card extras.
            data.putSerializable(CommonActivity.FM_PARAM, LinkSkywardsFragment.class);
            intent.putExtras(data);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FillOutFFPCardActivity.class);
            intent.putExtras(data);
            intent.putExtra("hasUnbind", hasUnbind);
            startActivity(intent);
        }
        // The list closes once the bind page has been started.
        finishSilently();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending list or detail request, since both were tagged with this activity.
        OkHttpTool.getInstance().cancelTaskWithTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cmm_item_back_iv) {
            finish();
        }
    }
}
