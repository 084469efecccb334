/*
 * Lets the user pick one city from a tag list and returns it to the caller as "cityNameSelect".
 * The list comes from the ACache entry "citys" when it holds at least one city; otherwise
 * downCitys fetches a JSON array of names, fills the adapter and caches it for 3600 seconds. The
 * loading overlay is hidden once either source has been handled, including a failed download. The
 * adapter must exist before either path fills it, which is why initAdapter runs before the cache
 * lookup.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mileslife.R;
import com.android.mileslife.adapter.CityTagAdapter;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.cache.ACache;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.flowlayout.FlowLayoutView;
import com.android.mileslife.widget.flowlayout.OnTagSelectListener;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @Description:选择城市页面
 */
public class SelectCityActivity extends BaseActivity {

	private FlowLayoutView flowLayout;

	private String nowCity;
	/**
	 * Backing list for the tags; filled once, from the cache or from the download.
	 */
	private ArrayList<String> cityList;
	private ACache aCache;

	/**
	 * Name of the last tapped city; reset to "" when the selection becomes empty.
	 */
	private String sb = "";
	private CityTagAdapter<String> mSizeTagAdapter;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.select_city_activity);
		aCache = ACache.get(this);
		cityList = new ArrayList<String>();
		nowCity = getIntent().getStringExtra("selectedCity");
		setTitleBarBack(-1);
		setTitleBarTxt("城市定位");
		initAnim();
		flowLayout = (FlowLayoutView) findViewById(R.id.select_city_fl);
		initAdapter();
		@SuppressWarnings("unchecked")
		ArrayList<String> value = (ArrayList<String>) aCache
				.getAsObject("citys");
		if (null != value && value.size() > 0) {
			cityList.addAll(value);
			mSizeTagAdapter.onlyAddAll(cityList);
			mSizeTagAdapter.notifyDataSetChanged();
			InitApplication.sieLog.debug("cache city");
			findViewById(R.id.loading_anim_web_rl).setVisibility(View.INVISIBLE);
		} else {
			downCitys();
		}
	}

	@SuppressWarnings("unchecked")
	private void initAdapter() {
		// The adapter gets the caller's "selectedCity" extra at construction.
		mSizeTagAdapter = new CityTagAdapter<String>(this, nowCity);
		flowLayout.setAdapter(mSizeTagAdapter);
		// single-choice mode
		flowLayout.setTagCheckedMode(1);
		flowLayout.setOnTagSelectListener(new OnTagSelectListener() {
			@Override
			public void onItemSelect(FlowLayoutView parent,
					List<Integer> selectedList) {
				if (selectedList != null && selectedList.size() > 0) {
					// In single-choice mode the list holds at most one index, so sb ends as that
					// tag's text.
					for (int i : selectedList) {
						sb = (String) parent.getAdapter().getItem(i);
					}
					Intent data = new Intent();
					data.putExtra("cityNameSelect", sb);
					setResult(RESULT_OK, data);
					finish();
				} else {
					sb = "";
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// onlyOneAnim limits the loading animation thread to the first resume of this activity.
		if (onlyOneAnim) {
			onlyOneAnim = false;
			if (animThread == null) {
				animThread = new Thread(new Runnable() {

					@Override
					public void run() {
						animSet();
					}
				});
			}
			animThread.start();
		}
		super.onResume();
	}

	private void downCitys() {
		OkHttpTool.getInstance().get().url(UrlVerifyUtil.addVerify("http://www.travelshop.example/products/get_city_list/?format=json"))
				.build().asyncExecute(new MapCallback() {
					@Override
					public void onError(Call call, Exception e) {
						showToast("网络不给力,请检查网络!");
						findViewById(R.id.loading_anim_web_rl).setVisibility(
								View.INVISIBLE);
					}

					@Override
					public void onResponse(HashMap<String, Object> response) {
						// The response body is expected to be a JSON array whose elements are cast
						// to String one by one.
						String citys = (String) response.get("body");
						InitApplication.sieLog.debug("citys = " + citys);
						try {
							JSONArray array = new JSONArray(citys);
							for (int i = 0; i < array.length(); i++) {
								cityList.add((String) array.get(i));
							}
							mSizeTagAdapter.onlyAddAll(cityList);
							mSizeTagAdapter.notifyDataSetChanged();
							// Only a successful parse reaches this put, so a malformed body is
							// never cached and the next visit downloads again.
							aCache.put("citys", cityList, 3600);
						} catch (JSONException e) {
							InitApplication.reportException(this, e);
						}
						findViewById(R.id.loading_anim_web_rl).setVisibility(
								View.INVISIBLE);
					}
				});
	}

	@Override
	public void viewOnClick(View v) {

	}

	@Override
	protected void onDestroy() {
		animThread = null;
		super.onDestroy();
	}
}
