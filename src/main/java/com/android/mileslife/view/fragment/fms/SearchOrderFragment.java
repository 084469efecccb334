/*
 * Runs an order search screen with its own search bar and no standard title bar. The field gets
 * focus and the keyboard opens shortly after layout. Tapping the search text or pressing the
 * keyboard's search or enter key opens HelperActivity on the order search web page with the typed
 * name URL-encoded. The back button closes the keyboard and then finishes the activity.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

import org.apache.commons.lang3.StringUtils;

public class SearchOrderFragment extends SuperFragment implements TextView.OnEditorActionListener {

    private ClearEditText scCet;

    @Override
    protected String getTitleTxt() {
        return "";
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.search_order_fragment;
    }

    @Override
    protected int getTitleBarViewID() {
        // The layout supplies its own back button and search bar, so the shared top bar is hidden.
        return HIDE_TOP_VIEW;
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        scCet = getCenterView().findViewById(R.id.search_activity_item_search_key_cet);

        View searchBack = getCenterView().findViewById(R.id.cmm_title_bar_left);
        View searchTv = getCenterView().findViewById(R.id.search_item_search_tv);

        searchBack.setOnClickListener(this);
        searchTv.setOnClickListener(this);

        scCet.setHint(R.string.pd_order_shw);

        scCet.setOnEditorActionListener(this);

        scCet.requestFocus();

        // The 100 ms delay gives the focused field time to attach before the keyboard is opened.
        scCet.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtil.openKeyboard(getActivity(), scCet);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.cmm_title_bar_left) {
            KeyBoardUtil.closeKeyboard(getActivity());

            MilesHandler handler = new MilesHandler();
            // Finishing 300 ms after closing the keyboard lets it hide first; by then the activity
            // may be gone or already finishing, hence both checks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing())
                            getActivity().finish();
                    }
                }
            }, 300);

        } else if (v.getId() == R.id.search_item_search_tv) {
            String key = scCet.getText().toString();

            // Blank text, including whitespace only, does nothing here.
            if (StringUtils.isNotBlank(key)) {
                Intent intent = new Intent(getActivity(), HelperActivity.class);
                // Uri.encode escapes the name, e.g. "a b" becomes "a%20b", so spaces and reserved
                // characters do not break the query.
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/order/ordersearch.html?name=" + Uri.encode(key) + "#/");
                startActivity(intent);

                KeyBoardUtil.closeKeyboard(getActivity());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // keyEvent is null for IME actions such as search, so the enter check must guard against
        // null.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            String key = textView.getText().toString();

            // Only empty text is rejected here, so whitespace-only text still starts a search from
            // the keyboard, unlike the search button. Returning false lets the default key
            // handling go on.
            if (key.length() <= 0) return false;

            Intent intent = new Intent(getActivity(), HelperActivity.class);

            intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/order/ordersearch.html?name=" + Uri.encode(key) + "#/");

            startActivity(intent);

            KeyBoardUtil.closeKeyboard(getActivity());

            // Returning true marks the action as handled.
            return true;
        }

        return false;
    }
}
