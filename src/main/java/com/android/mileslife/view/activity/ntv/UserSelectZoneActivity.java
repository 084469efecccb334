/*
 * Lets the user pick a phone calling code in one of two ways: a grid of popular codes or a full
 * list of nations read from a local database. Both routes end in pickZone, which returns the code
 * and the shown name as the result and closes the screen. The list is filled synchronously in
 * initView, with no network request.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.Zone;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.adapter.HotZoneGridAdapter;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.xutil.cache.DBManager;

import java.util.LinkedList;

/**
 * 选择手机号的国家/地区区号: 上方热门区号, 下方全部国家 (本地 nation 库).
 * <p>
 * Started for a result by UserLoginActivity and BindPhoneActivity (REQ_CODE_ZONE). A pick returns
 * RESULT_OK with "picked_zone" (the calling code, e.g. "+65") and "picked_nation" (the name
 * shown); back returns RESULT_CANCELED and the caller keeps its code.
 */
public class UserSelectZoneActivity extends AppSwipeActivity implements View.OnClickListener {

    private LinkedList<Zone> nations = new LinkedList<>();

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_user_select_zone;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(R.string.ns_zone_title);

        //热门区号
        GridView hotGv = (GridView) findViewById(R.id.user_select_zone_hot_gv);
        final HotZoneGridAdapter hotAdapter = new HotZoneGridAdapter(this);
        hotGv.setAdapter(hotAdapter);
        hotGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's item text is the name that is returned as "picked_nation"; the code
                // comes from getZoneCode.
                pickZone(hotAdapter.getZoneCode(position), hotAdapter.getItem(position));
            }
        });

        //全部国家/地区
        DBManager dbManager = new DBManager(this);
        // The database file is copied into place before getNations reads from it.
        dbManager.copyDBFile();
        // Filled once, before the adapter is attached, so no notify is needed.
        nations.addAll(dbManager.getNations());

        ListView zoneLv = (ListView) findViewById(R.id.user_select_zone_lv);
        // Shown when the database returns no nations.
        zoneLv.setEmptyView(findViewById(R.id.user_select_zone_empty_tv));
        zoneLv.setAdapter(new ListCmmAdapter<Zone>(this, nations, R.layout.activity_user_select_zone_item) {
            @Override
            public void convert(ListViewHolder holder, Zone zone) {
                holder.setText(R.id.user_select_zone_name_tv, zone.getName());
                holder.setText(R.id.user_select_zone_code_tv, zone.getZone_code());
            }
        });
        zoneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Zone zone = nations.get(position);
                pickZone(zone.getZone_code(), zone.getName());
            }
        });
    }

    private void pickZone(String zoneCode, String nation) {
        Intent data = new Intent();
        data.putExtra("picked_zone", zoneCode);
        data.putExtra("picked_nation", nation);
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cmm_item_back_iv) {
            // Back finishes without setting a result, so the caller gets RESULT_CANCELED.
            finish();
        }
    }
}
