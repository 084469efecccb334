/*
 * Backs a grid of popular country and region calling codes. Each cell shows one label from the
 * hot_calling_codes string array, and getZoneCode returns the dialing code at the same position
 * from a fixed list.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.mileslife.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 热门国家/地区区号.
 */

public class HotZoneGridAdapter extends BaseAdapter {

	/**
	 * Kept in the same order as the resource array, since getZoneCode indexes it by grid position;
	 * a position of seven or more throws ArrayIndexOutOfBoundsException.
	 */
	private String[] zoneArr = {
			"+86", "+81", "+82", "+852", "+853", "+886", "+65"
	};
	
	private List<String> mCities;
	private Context mContext;
	
	public HotZoneGridAdapter( Context context ) {

		mContext = context;
		mCities = new ArrayList<>();
		mCities.addAll( Arrays.asList( context.getResources().
				getStringArray( R.array.hot_calling_codes ) ) );
	}

	@Override
	public int getCount() {

		return mCities == null ? 0 : mCities.size();
	}

	public String getZoneCode( int pos ) {
		return zoneArr == null ? null : zoneArr[ pos ];
	}

	@Override
	public String getItem( int position ) {

		return mCities == null ? null : mCities.get( position );
	}

	@Override
	public long getItemId( int position ) {

		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {

		HotCityViewHolder holder;
		// Rows are recycled: a new row stores its holder as the view tag, and a reused row reads
		// it back instead of looking up the TextView again.
		if ( convertView == null ) {

			convertView = LayoutInflater.from( mContext ).inflate( R.layout.hot_zone_gridview_item,
					parent, false );
			holder = new HotCityViewHolder();
			holder.name = ( TextView ) convertView.findViewById( R.id.tv_hot_city_name );
			convertView.setTag( holder );
		} else {
			holder = ( HotCityViewHolder ) convertView.getTag();
		}

		holder.name.setText( mCities.get( position ) );
		return convertView;
	}

	public static class HotCityViewHolder {

		TextView name;
	}

}
