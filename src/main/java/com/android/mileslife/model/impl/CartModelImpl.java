/*
 * Keeps the shopping cart as a flat list of CartPackage rows (TITLE headers, VALID items and
 * INVALID items) loaded from the Miles server, together with the money and mile totals. It also
 * sends async calls that delete rows, clear expired rows, sync counts or fetch recommendations.
 * readDealsFromRemote empties the list and marks the cache dirty, so the next getDeals fetches;
 * otherwise getDeals hands back the cached Cart. Deletions edit cart.getDeals() in place only
 * after the server confirms, then report through the callback passed in. Every request passes its
 * URL through UrlVerifyUtil.addVerify.
 */
package com.android.mileslife.model.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.ICartModel;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.entity.RecGood;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartModelImpl implements ICartModel {

    /**
     * Null until the first successful fetch in getDeals; most public methods return early, with no
     * callback, while it is null.
     */
    private Cart cart;
    /**
     * Starts false, so getDeals delivers nothing until readDealsFromRemote has set it; a
     * successfully parsed fetch resets it.
     */
    private boolean mCacheIsDirty = false; //缓存是否脏了
    /**
     * The last package_counts body sent by refreshRemoteDeals; a new body equal to it skips the
     * request.
     */
    private String pastJson = "{}";

    /**
     * The list getCollection exposes; the same object is passed to each new Cart and is appended
     * to on every successful fetch.
     */
    private List<CartPackage> cartItems = new LinkedList<>();

    @Override
    public List<CartPackage> getCollection() {
        return cartItems;
    }

    /**
     * Weights each row that is both VALID and selected by its count. For example, selected rows
     * 3×100 and 1×50 give money 350; unselected and INVALID rows add nothing.
     */
    private void setTotalData() {
        if (null == cart) return;
        List<CartPackage> cartDeals = cart.getDeals();
        int money = 0;
        int miles = 0;
        for (int i = 0; i < cartDeals.size(); i++) {
            if (cartDeals.get(i).getView_type() == CartPackage.VALID
                    && cartDeals.get(i).isSelected()) {
                money += cartDeals.get(i).getCount()
                        * cartDeals.get(i).getPackage_price();
                miles += cartDeals.get(i).getCount()
                        * cartDeals.get(i).getPackage_miles();
            }
        }
        cart.setTotalMoney(money);
        cart.setTotalMiles(miles);
    }

    @Override
    public void delSltItems(@NonNull final DelSltDealsCallback callback) {
        if (null == cart) return;
        List<CartPackage> cartDeals = cart.getDeals(); //数据链接,手动去更新数据源
        StringBuilder sb = new StringBuilder();
        // Collects the ids of selected VALID rows from the end backwards, e.g. 12;9;4;, then drops
        // the trailing semicolon. With nothing selected no request is sent and the callback never
        // runs.
        for (int i = cartDeals.size() - 1; i >= 0; i--) {
            if (cartDeals.get(i).isSelected() && cartDeals.get(i).getView_type() == CartPackage.VALID) {
                sb.append(cartDeals.get(i).getId());
                sb.append(";");
            }
        }
        int index = sb.lastIndexOf(";");
        if (index >= 0) {
            sb.deleteCharAt(index);
            postDelDeal(sb.toString(), callback);
        }
    }

    @Override
    public void changeASltItemDealNum(boolean isAdd, int position) {
    }

    @Override
    public void changeSltItemsNum(boolean isAdd, int position) {
    }

    /**
     * Asks the server to clear expired items. On success it removes the trailing run of rows and
     * reports the summed counts, the start index and the row count.
     */
    @Override
    public void clearExpiredItems(@NonNull final ClearExpiredDealsCallback callback) { //清空失效产品
        if (null == cart) return;
        final List<CartPackage> cartItems = cart.getDeals();
        final String url = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/del/";
        Map<String, String> p = new HashMap<>();
        p.put("action", "clear_expired");
        OkHttpTool.postForm()
                .params(p)
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures report the req_error string followed by the exception
                        // message.
                        callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // When success is false or missing, the server's msg is passed on
                            // (optString gives an empty string if it is absent).
                            if (jsonObject.optBoolean("success")) {
                                //获取失效数据的条数
                                int num = 1, si;
                                for (int i = cartItems.size() - 2; i >= 0; i--) {
                                    if (cartItems.get(i).getView_type() == CartPackage.INVALID) {
                                        num++;
                                    } else {
                                        break;
                                    }
                                }

                                si = cartItems.size() - num; //找到失效数据的起始位置
                                int count = 0;
                                LogPrinter.d("size = " + cartItems.size());
                                LogPrinter.d("si = " + si);
                                LogPrinter.d("num = " + num);
                                // si is -1 only for an empty list; nothing is removed then, but
                                // onDeleted still fires with count 0.
                                if (si >= 0) {
                                    // Going backwards means removing index i never shifts a row
                                    // still to be visited.
                                    for (int i = cartItems.size() - 1; i >= si; i--) { //删除计算数量
                                        count += cartItems.get(i).getCount();
                                        cartItems.remove(i);
                                    }
                                }
                                callback.onDeleted(count, si, num);
                            } else {
                                callback.onFailure(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed response prints the trace and is reported as a failure.
                            e.printStackTrace();
                            callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Deletes the one swiped-out row at position by its deal id. It then repairs the section title
     * and part_end flags and reports which item rows remain.
     */
    @Override
    public void delSlideOutItem(final int dealId, final int position, @NonNull final DelSlideItemCallback callback) { //删除滑出item
        LogPrinter.d("del deal id - " + dealId);
        if (null == cart) return;
        final List<CartPackage> cartItems = cart.getDeals();
        final String url = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/del/";
        Map<String, String> p = new HashMap<>();
        p.put("ids", "" + dealId);
        p.put("action", "del_package");
        OkHttpTool.postForm()
                .params(p)
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            LogPrinter.d("del deal ret - " + response);
                            if (jsonObject.optBoolean("success")) {
                                // The row is read before anything is removed, so the callback gets
                                // the deleted package.
                                CartPackage cartPackage = cartItems.get(position);
                                boolean isAll = false, isOtherSlt = true, isHeaderDel = false;
                                // Reads position - 1, so position 0 would throw here.
                                if (cartItems.get(position - 1).getView_type() == CartPackage.TITLE) { //_表头
                                    // An item directly under a title that is the last row, or that
                                    // ends its section, takes its title with it. For example, with
                                    // [T, A(part_end), T2, B] at position 1, T is removed, then
                                    // index 0 (now A), which leaves [T2, B].
                                    if (position + 1 == cartItems.size()) { //表头item只有商品+1
                                        cartItems.remove(position - 1);
                                        isHeaderDel = true;
                                    } else if (position + 1 < cartItems.size() &&
                                            cartItems.get(position).isPart_end()) { //表头商品多于1,
                                        cartItems.remove(position - 1);
                                        isHeaderDel = true;
                                    }
                                } else if (cartItems.get(position).isPart_end()) { //表中
                                    cartItems.get(position - 1).setPart_end(true);
                                }
                                if (isHeaderDel) {
                                    // After the title is removed, the deleted item has shifted to
                                    // position - 1.
                                    cartItems.remove(position - 1);
                                } else {
                                    cartItems.remove(position);
                                }

                                //找删完item后,是否还有其他未选择的项; 遇到已选项则停止
                                boolean hasUnselected = false;
                                int i = 0;
                                for (; i < cartItems.size(); i++) {
                                    if (cartItems.get(i).getView_type() == CartPackage.VALID ||
                                            cartItems.get(i).getView_type() == CartPackage.INVALID) {
                                        if (cartItems.get(i).isSelected()) {
                                            break;
                                        }
                                        // Set for any item row met before the first selected one.
                                        hasUnselected = true;
                                    }
                                }
                                if (i >= cartItems.size()) { //没有已选项
                                    // With no selected item row left, isOtherSlt is true only if
                                    // any VALID or INVALID row remains at all; if a selected row
                                    // is found, both flags keep their defaults (true, false).
                                    isOtherSlt = hasUnselected;
                                    isAll = true;
                                }
                                callback.onDeleted(cartPackage, isOtherSlt, isAll);
                            } else {
                                callback.onFailure(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Recomputes the totals from the current selection flags; flag changes made elsewhere show up
     * in the totals only after this call or a fetch.
     */
    public void changeHeaderOrAllItems() {
        setTotalData();
    }

    /**
     * Clearing here matters because a fetch appends with addAll; without it, rows would appear
     * twice.
     */
    @Override
    public void readDealsFromRemote() {
        this.mCacheIsDirty = true;
        cartItems.clear();
    }

    @Override
    public void getDeals(@NonNull final LoadDealsCallback callback) {
        // Passes true to onDealsLoaded after a fresh fetch and false for the cached cart.
        // onFailure gets false for a network error and true for a parse error.
        if (mCacheIsDirty) {
            final String url = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/";
            OkHttpTool.get()
                    .url(UrlVerifyUtil.addVerify(url))
                    .build()
                    .asyncExecute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            callback.onFailure(false);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                // A missing amount reads as 0 and still counts as success; a
                                // negative amount leaves the cache dirty and sends no callback.
                                final int amount = jsonObject.optInt("amount"); //购物袋数据条数
                                if (amount >= 0) {
                                    cartItems.addAll(CartPackage.parseJSON(jsonObject));
                                    mCacheIsDirty = false;
                                    // The cart is rebuilt over cartItems, and the totals are set
                                    // before onDealsLoaded, so the callback sees current totals.
                                    cart = new Cart(cartItems);
                                    cart.setTitleNum(amount); //购物袋数据条数
                                    setTotalData();
                                    LogPrinter.d("ret carts = " + cart.getDeals());
                                    callback.onDealsLoaded(cart, true);
                                }
                            } catch (JSONException e) {
                                callback.onFailure(true);
                                LogPrinter.ex(e);
                            }
                        }
                    });
            // Returning here keeps the cached branch below from also firing while the request is
            // pending.
            return;
        }
        // When the cache is clean but nothing was ever loaded, no callback runs at all.
        if (cart == null) return;
        callback.onDealsLoaded(cart, false);
    }

    @Override
    public void refreshRemoteDeals() {
        if (null == cart) return;
        List<CartPackage> cartDeals = cart.getDeals();
        StringBuilder json = new StringBuilder("{");
        // Builds a package_id→count map over VALID rows. For example, ids 5 and 8 with counts 2
        // and 1 give {"5":2,"8":1}. If no row qualifies, no comma is found and the method returns
        // without sending.
        for (int i = 0; i < cartDeals.size(); i++) {
            if (cartDeals.get(i).getView_type() == CartPackage.VALID) {
                int packageId = cartDeals.get(i).getPackage_id();
                // Rows with this package_id are left out of the body.
                if (packageId != -11) {
                    json.append("\"").append(packageId).append("\":").append(cartDeals.get(i).getCount()).append(",");
                }
            }
        }
        int index = json.lastIndexOf(",");
        if (index >= 0) {
            json.deleteCharAt(index);
        } else {
            return;
        }
        json.append("}");
        LogPrinter.d("json old post = " + pastJson);
        LogPrinter.d("json new post = " + json.toString());
        if (pastJson.equals(json.toString())) { //是否相同提交
            return;
        }
        // Stored before the request goes out, so a later call with unchanged counts is skipped
        // whatever this request's outcome.
        pastJson = json.toString();
        final String url = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/refresh/";
        // The body is the literal text package_counts= followed by the JSON, sent as form-encoded
        // content.
        OkHttpTool.postStringWithType()
                .typeContent(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), "package_counts=" + pastJson)
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The reply is only logged and parsed; the cart is not changed by it.
                        LogPrinter.d("ret = " + response);
                        try {
                            new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void getRcdDeals(@NonNull final LoadRcdDealsCallback callback) { //猜你喜欢api
        final String url = SieConstant.MILES_DOMAIN_URL + "/products/guess/shopcart/";
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // Only status success leads to a callback; network errors and other
                            // statuses end silently.
                            if (!TextUtils.isEmpty(status) && status.equals("success")) {
                                JSONArray array = jsonObject.optJSONArray("objects");
                                int length = array.length();
                                JSONObject objSub;
                                JSONObject fields;
                                List<RecGood> rcdGoods = new LinkedList<>();
                                RecGood rcdGood;
                                String symbol = ""; //无货币信息时沿用上一条的符号
                                for (int i = 0; i < length; i++) {
                                    // getJSONObject throws on a non-object entry, so then no list
                                    // is delivered at all.
                                    objSub = array.getJSONObject(i);
                                    if (objSub == null) return;
                                    fields = objSub.optJSONObject("fields");
                                    rcdGood = new RecGood();
                                    rcdGood.setGoodId(objSub.optLong("pk"));
                                    rcdGood.setCoverImg(fields.optString("front_image"));
                                    rcdGood.setGoodDesc(fields.optString("name"));
                                    rcdGood.setGoodTag(fields.optString("deal_tag"));
                                    JSONObject currencyObj = fields.optJSONObject("currency_attr");
                                    if (currencyObj != null) {
                                        symbol = currencyObj.optString("symbol");
                                    }
                                    // Joins the symbol to the price text, e.g. symbol $ and price
                                    // 99 give $99; entries before the first currency_attr get no
                                    // symbol.
                                    rcdGood.setGoodPrice(symbol + fields.optString("price"));
                                    // For example, miles 500 gives 最高500里程.
                                    rcdGood.setGoodMiles("最高" + fields.optString("miles") + "里程");
                                    rcdGoods.add(rcdGood);
                                }
                                callback.onRcdDealsLoaded(rcdGoods);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //发送选择删除的产品
    private void postDelDeal(String idStr, @NonNull final DelSltDealsCallback callback) {
        // Sends the semicolon-joined ids from delSltItems and edits the list only after the server
        // confirms.
        LogPrinter.d("del deal idStr - " + idStr);
        final String url = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/del/";
        Map<String, String> p = new HashMap<>();
        p.put("ids", idStr);
        p.put("action", "del_package");
        OkHttpTool.postForm()
                .params(p)
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            LogPrinter.d("del deal ret - " + response);
                            if (jsonObject.optBoolean("success")) {
                                // Uses the cart field, so the cart must still be set when the
                                // reply arrives.
                                List<CartPackage> cartDeals = cart.getDeals(); //数据链接,手动去更新数据源
                                int count = 0;
                                // Removes selected VALID or TITLE rows from the end, adding up
                                // their counts. A removed row that ends its section passes
                                // part_end to an unselected row above it, but never to index 0,
                                // because i - 1 > 0 is required.
                                for (int i = cartDeals.size() - 1; i >= 0; i--) {
                                    if ((cartDeals.get(i).getView_type() == CartPackage.VALID ||
                                            cartDeals.get(i).getView_type() == CartPackage.TITLE) && cartDeals.get(i).isSelected()) {
                                        if (i - 1 > 0 && !cartDeals.get(i - 1).isSelected() && cartDeals.get(i).isPart_end()) {
                                            cartDeals.get(i - 1).setPart_end(true);
                                        }
                                        count += cartDeals.get(i).getCount();
                                        cartDeals.remove(i);
                                    }
                                }

                                // True when any VALID or INVALID row remains, whatever its
                                // selection.
                                boolean isOtherSelected = false;
                                for (int i = 0; i < cartDeals.size(); i++) {
                                    if (cartDeals.get(i).getView_type() == CartPackage.VALID ||
                                            cartDeals.get(i).getView_type() == CartPackage.INVALID) {
                                        isOtherSelected = true;
                                    }
                                }
                                callback.onDeleted(count, isOtherSelected);
                            } else {
                                callback.onFailure(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(App.Companion.getSelf().getString(R.string.req_error) + e.getMessage());
                        }
                    }
                });
    }

}
