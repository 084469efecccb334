/*
 * Lists InnerLevel names as selectable tags with one tag marked as selected. When a listener is
 * set, a tap records the tapped row and rebinds all rows so only that one shows as selected. It
 * then passes the position and item to the listener.
 */
package com.android.mileslife.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.InnerLevel;

import java.util.LinkedList;

public class SortRecyclerAdapter extends RecyclerView.Adapter< SortRecyclerAdapter.ViewHolder > {

	private LinkedList< InnerLevel > list;
	private OnItemClickListener listener = null;
	/**
	 * Starts at 0, so the first tag shows as selected before any tap.
	 */
	private int clickedPos;

	public SortRecyclerAdapter( LinkedList< InnerLevel > list ) {

		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

		View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.sort_list_tag_view,
				parent, false );
		return new ViewHolder( itemView );
	}

	@Override
	public void onBindViewHolder( final ViewHolder viewHolder, final int position ) {

		String name = list.get( position ).getInName();
		viewHolder.tagTv.setText( name );
		viewHolder.itemView.setTag( name );

		// The listener receives the position captured at bind time, while the highlight uses
		// getLayoutPosition at tap time. Without a listener, a tap changes nothing.
		viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {

				if ( listener != null ) {
					clickedPos = viewHolder.getLayoutPosition();
					notifyDataSetChanged();
					listener.onItemClick( position, list.get( position ) );
				}
			}
		} );
		
		if ( position == clickedPos ) {
			viewHolder.tagTv.setSelected( true );
		} else {
			viewHolder.tagTv.setSelected( false );
		}
	}


	public void setOnItemClickListener( OnItemClickListener listener ) {

		this.listener = listener;
	}

	@Override
	public int getItemCount( ) {

		return list.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView tagTv;

		public ViewHolder( View itemView ) {

			super( itemView );
			tagTv = ( TextView ) itemView.findViewById( R.id.sort_list_tag_tv );
		}
	}

	public interface OnItemClickListener {

		void onItemClick( int position, Object itemData );
	}
}
