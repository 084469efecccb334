/*
 * Shows a web search-results page and adds native sort or filter controls over it, chosen by
 * patterns in the "searchUrl" extra. initView reads nbUrl, which only url() sets, so url() must
 * have run first. The link then leads either to a plain sort list (sorts, shown in a RecyclerView
 * over a shade) or to a multi-tab drop-down filter (datas, built from cached or downloaded tag
 * JSON). A sort pick passes a new URL to the page's changeUrl script function, while a filter pick
 * reloads the WebView with parameters inserted into the verified URL. A second title-bar button
 * opens a map screen with the current page's query and, for some pages, a tab index read from the
 * page.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.view.adapter.SortRecyclerAdapter;
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapter;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.FilterData;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnFilterDoneListener, so the drop-down menu adapter built in
 * initFilterDropDownView reports each finished filter choice back to onFilterDone.
 */
public class SearchPageActivity extends H5Activity implements
    OnFilterDoneListener {

  private RecyclerView recyclerView;
  private View shadeView;
  private SortRecyclerAdapter adapter;
  private View btmArrow;
  /**
   * Raw search link from the "searchUrl" extra; pattern checks, sort picks and the map button all
   * build on it.
   */
  private String nbUrl;

  /**
   * Sort options for the RecyclerView; the adapter is given this same list, so appending to it and
   * calling notifyDataSetChanged is how the list updates.
   */
  private LinkedList<InnerLevel> sorts = new LinkedList<>();
  /**
   * Filter tabs for the drop-down menu, appended by jsonTagAnalyze; the menu adapter is given this
   * same list.
   */
  private LinkedList<DropBean> datas = new LinkedList<>();

  private DropDownMenu dropDownMenu;
  /**
   * nbUrl with UrlVerifyUtil's verification added; filter choices are inserted into this copy
   * before each reload.
   */
  private String loadUrl;
  private ACache aCache;
  private String mallSubTagsUrl;
  private String sendUrl;
  private int typeTabIndex = 0;  // 地图页类型tab index

  /**
   * Area id taken from the "zone=" parameter for play filters; it is appended to every tag cache
   * key, so each area caches its tags separately, and it stays empty for other pages.
   */
  private String zoneId = "";

  @Override
  public void title(String title) {
    try {
      // Passes the title through Check.convertPercent and UTF-8 decoding so a percent-encoded
      // title shows as text; on failure the title bar is left unchanged.
      setTitleBarTxt(URLDecoder.decode(Check.convertPercent(title), "utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String url() {
    // Both values are kept: nbUrl for pattern matching and sort picks, loadUrl as the base for
    // filter reloads; the unverified link is what is returned.
    nbUrl = getIntent().getStringExtra("searchUrl");
    loadUrl = UrlVerifyUtil.addVerify(nbUrl);
    return nbUrl;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    btmArrow = findViewById(R.id.sort_arr_iv);
    recyclerView = findViewById(R.id.nb_select_sort_rv);
    shadeView = findViewById(R.id.nb_select_sort_shade);
    // Tapping the shade closes the sort list; viewOnClick handles it by id.
    shadeView.setOnClickListener(this);

    setTitleBarBack(BackIcon.DEF_ICON, 0);
    setTitleBarPicOpt(R.drawable.right_sort);
    zoneId = "";
    // hasMap also picks the sort endpoint that supportSort uses for links outside the search
    // paths.
    final boolean hasMap = getIntent().getBooleanExtra("hasMap", false);
    boolean privileges = getIntent().getBooleanExtra("isPrivileges", false);
    if (hasMap) {
      setSecBarOpt(R.drawable.icon_map);
    }

    // Only links with category 生活 that contain deal_tag=47 get the area filter, unless the caller
    // passes noNeedFilter.
    boolean needFilter = false;
    if (Check.hasUrlKeyVal(nbUrl, "category", "生活")
        && nbUrl.contains("deal_tag=47")) {
      LogPrinter.d("hwwl---------------");
      boolean noNeedFilter = getIntent().getBooleanExtra("noNeedFilter", false);
      if (noNeedFilter) {
        needFilter = false;
      } else {
        needFilter = true;
      }
    }
    // The sort list adapter is set up in every case, even when the sort button ends up hidden.
    initAdapter();
    dropDownMenu = findViewById(R.id.dropDownMenu);

    // Without the area filter, onlySort may still set up a filter for some links; when it returns
    // true only the sort list is offered, otherwise the sort button is hidden.
    if (!needFilter) {
      dropDownMenu.setHideTabBar(true);
      boolean supportSort = onlySort(nbUrl, privileges);
      if (supportSort) {
        supportSort(hasMap);
      } else {
        ((ImageView) findViewById(R.id.cmm_item_opt_iv)).setVisibility(View.INVISIBLE);
      }
    } else {
      // zoneId has to be set before supportFilter, which skips the play tags while it is empty.
      zoneId = Check.foundMiddleNum(nbUrl, "zone=", "&|$");
      String tagsUrl = SieConstant.SEA_PLAY_TAG_URL + zoneId;
      ((ImageView) findViewById(R.id.cmm_item_opt_iv)).setVisibility(View.INVISIBLE);
      dropDownMenu.setHideTabBar(false);
      supportFilter("sea_play_tags", tagsUrl);
    }
    TrackPlugin.bindEvent(SearchPageActivity.this, TrackPlugin.EventName.ToSearchRetPage.getValue());
  }

  /**
   * 获取引导到此次搜索页的接口url，根据这些url规律来判断是否只需要排序，还是得显示筛选排序等
   */
  private boolean onlySort(String link, boolean privileges) {
    // These parameters go into both the cache key and the tag request, so links with the same
    // parameters and branch read the same cache entry.
    String matchParam = Check.allParams(link);
    LogPrinter.d("filter data allParams - " + matchParam);
    // Only the two search paths can get a filter; any other link goes straight to sort-only. The
    // checks run in order, so a VIP hotel link takes the first branch even when privileges is set.
    if (link.contains("/products/v2/search/")
        || link.contains("/staticpage/products/search.html")) {
      if (link.contains("category=酒店&vip=1")) {
        String key = "distinguish-" + matchParam;
        String tagsUrl = SieConstant.UNITE_TAG_URL + matchParam + "&filter=city&filter=brand&filter=sort";
        supportFilter(key, tagsUrl);
        dropDownMenu.setHideTabBar(false);
        return false;
      }

      if (privileges) {
        //尊享礼遇
        String brandCode = Check.foundMiddleStr(link, "brand=", "&|$");
        // The brand code joins the key so each brand caches its own city and sort tabs.
        String key = "privileges-" + matchParam + brandCode;
        String tagsUrl = SieConstant.UNITE_TAG_URL + matchParam + "&filter=city&filter=sort";
        supportFilter(key, tagsUrl);
        dropDownMenu.setHideTabBar(false);
        return false;
      }

      // Mall sub-lists need category 生活 and a sub_category that is not spa, not 玩乐 and not the
      // percent-encoded value listed.
      if (!link.contains("sub_category=spa")
          && !Check.hasUrlKeyVal(link, "sub_category", "玩乐")
          && !link.contains("sub_category=%E7%94%9F%E6%B4%BB&")
          && link.contains("sub_category=")
          && Check.hasUrlKeyVal(link, "category", "生活")) {
        mallSubTagsUrl = SieConstant.UNITE_TAG_URL + matchParam + "&filter=sort&format=json";
        LogPrinter.d("商城 filter tags url - " + mallSubTagsUrl);
        String key = "mall_sublist-" + matchParam;
        supportFilter(key, mallSubTagsUrl);
        dropDownMenu.setHideTabBar(false);
        return false;
      }
    }

    //都不是上面的意图，则只需要排序，而不是显示筛选、排序
    return true;
  }

  // 优先读取缓存的筛选标签，没有则网络获取
  private void supportFilter(String key, String s) {
    // 玩乐标签需等区域 id 确定后再加载
    if ("sea_play_tags".endsWith(key) && TextUtils.isEmpty(zoneId)) {
      // Returning here never calls initFilterDropDownView, so the menu gets no adapter.
      return;
    }
    // aCache is assigned here and reused by the downTags callback to store the response, which is
    // why downTags runs only after this line.
    aCache = ACache.init(this);
    String tags = aCache
        .getAsString(key + zoneId);
    LogPrinter.d("storeKey, tags = " + key + zoneId + " --> " + tags);
    // The string "null" is treated like a missing entry.
    if (tags != null && !tags.equals("null") && tags.length() > 0) {
      try {
        JSONArray jsonArray = new JSONArray(tags);
        jsonTagAnalyze(jsonArray);
        // If the cached JSON yields no tab with options, the tags are downloaded again; a parse
        // error in the cache only prints and leaves the menu as is.
        if (datas.size() == 0) {
          downTags(key, s);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      downTags(key, s);
    }
  }

  @Override
  public void onFilterDone(int position, int type, FilterData data) {
    // Type 0 puts the triangle back on the tab indicator; any other type clears it.
    if (type == 0) {
      dropDownMenu.getIndicator().setTriangle();
    } else {
      dropDownMenu.getIndicator().setNull();
    }
    dropDownMenu.setPositionIndicatorText(data.getTabIndex(), data.getTabTxt());
    LogPrinter.d("搜索结果列表 params = " + data.getMaps().toString());
    StringBuilder sb = new StringBuilder();
    // Each non-empty value is a ready key=value pair; they are joined with '&', e.g. values
    // "city=1", "" and "sort=2" become "&city=1&sort=2" and then "city=1&sort=2" after the leading
    // '&' is removed.
    for (Map.Entry entry : (Set<Map.Entry>) data.getMaps().entrySet()) {
      String val = (String) entry.getValue();
      if (!TextUtils.isEmpty(val)) {
        sb.append("&");
        sb.append(val);
      }
    }
    if (sb.length() > 0) {
      sb.deleteCharAt(0);
    }
    // The base is always loadUrl, never the previous sendUrl.
    sendUrl = UrlVerifyUtil.insertParams(loadUrl, sb.toString());
    webView.loadUrl(sendUrl);
    dropDownMenu.close();
  }

  // 网络获取数据
  private void downTags(final String filterProduct, String tagsUrl) {
    // Failures are ignored, which leaves the menu without these tabs.
    OkHttpTool.get().url(UrlVerifyUtil.addVerify(tagsUrl)).build()
        .asyncExecute(new StringCallback() {
          @Override
          public void onResponse(String response) {
            LogPrinter.d("玩乐区域/尊享礼遇/商城分类 " + filterProduct + zoneId + ", tags = " + response);
            JSONArray jsonArray;
            try {
              jsonArray = new JSONArray(response);
              jsonTagAnalyze(jsonArray);
              // Stored only after a successful parse, under the same key plus zoneId that
              // supportFilter reads, with a lifetime of 300 after which supportFilter downloads
              // again.
              aCache.put(filterProduct + zoneId, response, 300);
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
   * Each top-level item with an "options" array becomes one DropBean tab; items without it are
   * skipped.
   */
  private void jsonTagAnalyze(JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject item = jsonArray.getJSONObject(i);
      if (!item.has("options")) {
        continue;
      }
      JSONArray options = item.getJSONArray("options");
      // A tab is two-level when any option has its own "options"; then each option becomes a
      // TwoLevelTag, otherwise the whole item becomes one TwoLevelTag whose inner levels are its
      // options.
      boolean hasInnerLevel = false;
      for (int j = 0; j < options.length(); j++) {
        if (options.getJSONObject(j).has("options")) {
          hasInnerLevel = true;
          break;
        }
      }
      DropBean bean = new DropBean();
      bean.setTabName(item.optString("name"));
      bean.setArgs(item.optString("args"));
      bean.setBoth(hasInnerLevel);
      if (!hasInnerLevel) {
        bean.setData(addZuTags(item));
      } else {
        LinkedList<TwoLevelTag> twoLevelBeans = new LinkedList<>();
        for (int j = 0; j < options.length(); j++) {
          twoLevelBeans.add(addZuTags(options.getJSONObject(j)));
        }
        bean.setData(twoLevelBeans);
      }
      datas.add(bean);
    }
    // Runs after every parse, even when nothing was added.
    initFilterDropDownView();
  }

  /**
   * Builds a TwoLevelTag from the object's name and args with one InnerLevel per entry of its
   * "options" array; a missing array gives an empty list, and missing fields come back as empty
   * strings from optString.
   */
  private TwoLevelTag addZuTags(JSONObject item) throws JSONException {
    TwoLevelTag tag = new TwoLevelTag(
        item.optString("name"),
        item.optString("args"));
    JSONArray options = item
        .optJSONArray("options");

    LinkedList<InnerLevel> innerLevels = new LinkedList<>();
    for (int k = 0; options != null && k < options.length(); k++) {
      innerLevels
          .add(new InnerLevel(
              options.getJSONObject(k).optString("args"),
              options.getJSONObject(k).optString("name"),
              options.getJSONObject(k).optString("value"),
              options.getJSONObject(k).optString("tab")));
    }
    tag.setInnerLevels(innerLevels);

    return tag;
  }

  private void initFilterDropDownView() {
    // The first parse creates the adapter over datas; later parses only ask it to update, since it
    // already holds the same list.
    if (dropDownMenu.getmMenuAdapter() == null) {
      DropMenuAdapter dropMenuAdapter = new DropMenuAdapter(this, datas, this);
      dropDownMenu.setMenuAdapter(dropMenuAdapter);
    } else {
      dropDownMenu.getmMenuAdapter().update();
    }
  }

  /**
   * local is the hasMap flag: links outside the search paths use the local sort endpoint when a
   * map is offered, the common one otherwise.
   */
  private void supportSort(boolean local) {
    if (nbUrl == null) {
      return;
    }
    String url = null;
    // Search-path links choose an endpoint by their category value, matched either as the first
    // parameter or after '&'.
    if (nbUrl.contains("/products/v2/search/")
        || nbUrl.contains("/staticpage/products/search.html")) {
      if (nbUrl.contains("?category=%E7%BE%8E%E9%A3%9F") || nbUrl
          .contains("&category=%E7%BE%8E%E9%A3%9F")) {
        url = SieConstant.MILES_DOMAIN_URL + "/products/search/mlf/sort/?format=json";
      } else if (nbUrl.contains("?category=%E9%85%92%E5%BA%97") || nbUrl
          .contains("&category=%E9%85%92%E5%BA%97")) {
        url = SieConstant.MILES_DOMAIN_URL + "/products/search/hotel/sort/?format=json";
      } else if (nbUrl.contains("?category=%E7%94%9F%E6%B4%BB") || nbUrl
          .contains("&category=%E7%94%9F%E6%B4%BB")) {
        url = SieConstant.MILES_DOMAIN_URL + "/products/search/life/sort/?format=json";
      } else if (nbUrl.contains("?category=%E5%95%86%E5%9F%8E") || nbUrl
          .contains("&category=%E5%95%86%E5%9F%8E")) {
        url = SieConstant.MILES_DOMAIN_URL + "/api/v1/products/common/sort/?format=json";
      }
    } else if (local) {
      url = SieConstant.MILES_DOMAIN_URL + "/api/v1/products/local/sort/?format=json";
    } else {
      url = SieConstant.MILES_DOMAIN_URL + "/api/v1/products/common/sort/?format=json";
    }
    // A search link matching none of the four categories falls back to the common endpoint.
    if (url == null) {
      url = SieConstant.MILES_DOMAIN_URL + "/api/v1/products/common/sort/?format=json";
    }

    OkHttpTool.get().url(UrlVerifyUtil.addVerify(url)).build()
        .asyncExecute(new StringCallback() {

          @Override
          public void onResponse(String response) {
            LogPrinter.d("支持排序 sorts = " + response);
            try {
              JSONArray jsonArray = new JSONArray(response);
              // Each element becomes an InnerLevel appended to sorts, the list the adapter shows.
              for (int i = 0; i < jsonArray.length(); i++) {
                InnerLevel bean = new InnerLevel();
                bean.setInArgs(jsonArray.getJSONObject(i).optString("args"));
                bean.setInName(jsonArray.getJSONObject(i).optString("name"));
                bean.setInVal(jsonArray.getJSONObject(i).optString("value"));
                bean.setInTab(jsonArray.getJSONObject(i).optString("tab"));

                sorts.add(bean);
              }
              LogPrinter.d("支持排序 data len = " + sorts.size());
              adapter.notifyDataSetChanged();
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }

          @Override
          public void onError(Call call, Exception e) {

          }
        });
  }

  private void initAdapter() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new SortRecyclerAdapter(sorts);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new SortRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, Object object) {
        // Builds args=value from the tapped entry, e.g. args "order" and value "price" give
        // "order=price", inserts it into the unverified nbUrl and hands the result to the page's
        // changeUrl function instead of reloading.
        String isSingleLimit = sorts.get(position).getInArgs();
        String isSingleVal = sorts.get(position).getInVal();
        String insertParams = isSingleLimit + "=" + isSingleVal;
        String newUrl = UrlVerifyUtil.insertParams(nbUrl, insertParams);
        LogPrinter.d("url (after filter) = " + newUrl);
        // The indicator stops when the page navigates to a URL containing "android:loadingEnd",
        // handled in interceptURL.
        startLoading();
        webView.evaluateJavascript("javascript:changeUrl('" + newUrl + "')",
            new ValueCallback<String>() {
              @Override
              public void onReceiveValue(String value) {
                LogPrinter.d("changeUrl ret = " + value);
              }
            });
        // Hides the list the same way a shade tap does.
        recyclerView.setAnimation(AnimationUtils.loadAnimation(
            SearchPageActivity.this, R.anim.dd_menu_out));
        recyclerView.setVisibility(View.INVISIBLE);
        shadeView.setBackgroundColor(Color.parseColor("#00000000"));
        shadeView.setClickable(false);
        btmArrow.setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void viewOnClick(View v) {
    switch (v.getId()) {
      case R.id.cmm_item_opt_iv:
        // Showing the list also darkens the shade and makes it clickable; hiding keeps the shade
        // view visible but transparent and not clickable.
        if (recyclerView.getVisibility() != View.VISIBLE) {
          recyclerView.setAnimation(AnimationUtils.loadAnimation(
              SearchPageActivity.this, R.anim.dd_menu_in));
          recyclerView.setVisibility(View.VISIBLE);
          btmArrow.setVisibility(View.VISIBLE);
          shadeView.setVisibility(View.VISIBLE);
          shadeView.setBackgroundColor(Color.parseColor("#7f000000"));
          shadeView.setClickable(true);
        } else {
          recyclerView.setAnimation(AnimationUtils.loadAnimation(
              SearchPageActivity.this, R.anim.dd_menu_out));
          recyclerView.setVisibility(View.INVISIBLE);
          btmArrow.setVisibility(View.INVISIBLE);
          shadeView.setBackgroundColor(Color.parseColor("#00000000"));
          shadeView.setClickable(false);
        }
        break;
      case R.id.cmm_item_sec_opt_iv:
        Intent intent = new Intent();
        // Uses getH5Url() while the WebView has no URL yet.
        String webMapUrl = webView.getUrl() == null ? getH5Url() : webView.getUrl();
        LogPrinter.d("webView to map url 1 = " + webMapUrl);
        boolean neeWait = false;
        // For these two pages the map opens from the script callback once the page reports its
        // tab, and neeWait stops the normal route at the end of this case.
        if (webMapUrl.contains("localsearch.html") || webMapUrl.contains("nearby.html")) {
          neeWait = true;
          intent.putExtra("hasTypeTabs", true);
          try {
            webView.evaluateJavascript("javascript:getTabIndex()", new ValueCallback<String>() {
              @Override
              public void onReceiveValue(String value) {
                if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                  // The page's index is stored plus one, e.g. "0" gives 1; an empty or "null"
                  // result keeps the previous typeTabIndex.
                  int tabIndex = Integer.parseInt(value);
                  LogPrinter.d("getTabIndex ret = " + tabIndex);
                  SearchPageActivity.this.typeTabIndex = tabIndex + 1;
                }
                // evaluateJavascript delivers this callback later on the UI thread, after this
                // method has finished, so the intent already carries mapShowUrl and distance.
                intent.putExtra("typeTabIndex", typeTabIndex);
                DeliveryUrl.routeMap(SearchPageActivity.this, intent);
              }
            });
          } catch (Exception e) {
            // If the script call throws, the map opens at once with the stored index.
            intent.putExtra("typeTabIndex", typeTabIndex);
            DeliveryUrl.routeMap(this, intent);
            e.printStackTrace();
          }
        } else {
          intent.putExtra("hasTypeTabs", false);
          intent.putExtra("typeTabIndex", -1);
        }
        // localsearch links keep their query minus sub_category, e.g.
        // "...localsearch.html?category=a&sub_category=b#/" becomes "category=a&sub_category=b",
        // then "?category=a", appended to SEARCH_URL.
        if (webMapUrl.contains("localsearch.html")) {
          String endSubstr = webMapUrl.substring(webMapUrl.indexOf(".html?") + 6, webMapUrl.length());
          if (endSubstr.endsWith("#/")) {
            endSubstr = endSubstr.substring(0, endSubstr.indexOf("#/"));
          }
          if (endSubstr.contains("sub_category=")) {
            String[] split = endSubstr.split("&");
            StringBuilder sb = new StringBuilder("?");
            for (int i = 0; i < split.length; i++) {
              if (split[i].contains("sub_category")) {
                continue;
              }
              sb.append(split[i]);
              sb.append("&");
            }
            // Removes the trailing '&', or the lone '?' when every pair was a sub_category one.
            sb.deleteCharAt(sb.length() - 1);
            endSubstr = sb.toString();

          } else {
            endSubstr = "?" + endSubstr;
          }
          webMapUrl = SieConstant.SEARCH_URL + endSubstr;
        } else if (webMapUrl.contains("nearby.html")) {
          // nearby pages always map to this fixed query.
          webMapUrl = SieConstant.SEARCH_URL + "?category=本地&sub_category=美食";
        }
        LogPrinter.d("webView to map url 2 = " + webMapUrl);
        intent.putExtra("mapShowUrl", webMapUrl);
        intent.putExtra("distance", -111);
        if (!neeWait) {
          DeliveryUrl.routeMap(this, intent);
        }
        break;
      case R.id.nb_select_sort_shade:
        recyclerView.setAnimation(AnimationUtils.loadAnimation(
            SearchPageActivity.this, R.anim.dd_menu_out));
        recyclerView.setVisibility(View.INVISIBLE);
        btmArrow.setVisibility(View.INVISIBLE);
        shadeView.setBackgroundColor(Color.parseColor("#00000000"));
        shadeView.setClickable(false);
        break;
    }
  }

  @Override
  public void loaded(WebView view, String url) {
    // Clearing history after each load keeps earlier result pages out of the WebView's back list.
    view.clearHistory();
  }

  @Override
  public boolean interceptURL(WebView view, String url) {
    LogPrinter.d("搜索结果 web = " + url);

    // Search API links load in the WebView; the "android:loadingEnd" marker stops the loading
    // indicator, and every other link goes to DeliveryUrl with nbUrl as the reference link.
    if (url.contains("/products/v2/search/")) {
      return false;
    } else if (url.contains("android:loadingEnd")) {
      stopLoading();
      return true;
    } else {
      return DeliveryUrl.startOptUrl(this, view, null, nbUrl, url);
    }
  }

  @Override
  protected int getContentViewResId() {
    return R.layout.miles_deal_nearby_activity;
  }

}
