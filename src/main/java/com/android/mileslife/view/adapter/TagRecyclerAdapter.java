/*
 * Shows a list of text tags inflated from a layout resource chosen by the caller, and reports
 * clicks to an optional listener. The three-argument constructor also takes a city name, and
 * onBindViewHolder marks as selected the tag whose name equals that city, but only when the layout
 * is flow_tag_item. The item view carries the tag text as its tag.
 */
package com.android.mileslife.view.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.Tag;

import java.util.LinkedList;

public class TagRecyclerAdapter extends RecyclerView.Adapter<TagRecyclerAdapter.ViewHolder> {
    private LinkedList<Tag> data;
    /**
     * Layout used for every row; it must contain a TextView with id tag_view_tv.
     */
    @LayoutRes
    private int res;
    private String city;

    public TagRecyclerAdapter(LinkedList<Tag> data, @LayoutRes int resource) {
        this.data = data;
        res = resource;
    }

    /**
     * With this constructor a matching tag can be shown as selected; the two-argument constructor
     * leaves city null, so no tag is ever selected.
     */
    public TagRecyclerAdapter(LinkedList<Tag> data, @LayoutRes int resource, String city) {
        this.data = data;
        res = resource;
        this.city = city;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String tagTxt = data.get(position).getName();
        viewHolder.tagView.setText(tagTxt);
        viewHolder.itemView.setTag(tagTxt);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured at bind time is passed along with the Tag object read
                    // from the list when clicked.
                    listener.onItemClick(position, data.get(position));
                }
            }
        });

        // The match is exact and case-sensitive: city "Paris" selects "Paris" but not "paris", and
        // any other layout never selects a tag.
        if (res == R.layout.flow_tag_item && city != null && tagTxt != null && tagTxt.equals(city)) {
            viewHolder.tagView.setSelected(true);
        } else {
            // Clearing the selection matters because RecyclerView reuses holders, so a row bound
            // earlier as selected would otherwise stay selected.
            viewHolder.tagView.setSelected(false);
        }
    }


    private OnItemClickListener listener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object o);
    }

    /**
     * ViewHolder
     */

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tagView;

        public ViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.tag_view_tv);

        }


    }
}
