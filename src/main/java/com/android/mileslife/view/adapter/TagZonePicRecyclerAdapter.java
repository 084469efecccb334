/*
 * Shows a list of zone picture tags, each with an image loaded by Glide and its name laid over it.
 * onCreateViewHolder inflates the zone tag view and resizes it through AdaptiveEngine, and
 * onBindViewHolder fills the name and image from the HZoneTag at that position. A click passes the
 * position and tag to the listener set through setOnItemClickListener.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.HZoneTag;
import com.android.mileslife.xutil.AdaptiveEngine;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

public class TagZonePicRecyclerAdapter extends RecyclerView.Adapter<TagZonePicRecyclerAdapter.ViewHolder> {
    private Context context;
    private LinkedList<HZoneTag> picList;


    public TagZonePicRecyclerAdapter(Context context, LinkedList<HZoneTag> data) {
        this.context = context;
        picList = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_pic_tag_view, parent, false);
        // Width uses 242.0 and height 176.0 against 720, so zone tiles are wider than they are
        // tall, unlike the square sizing in TagPicRecyclerAdapter.
        AdaptiveEngine.widthAdaptive(720, 242.0, view);
        AdaptiveEngine.heightAdaptive(720, 176.0, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String typeName = picList.get(position).getName();
        viewHolder.typeNameTv.setText(typeName);
        String picUrl = picList.get(position).getIcon();
        Glide.with(context).load(picUrl).crossFade().into(viewHolder.picIv);
        // The picture URL is stored as the item view's tag so it can be read back from the view.
        viewHolder.itemView.setTag(picUrl);
        // A null listener makes clicks do nothing; the field is read when clicked, so a listener
        // set after binding still gets clicks.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured at bind time is sent with the HZoneTag read from the
                    // list when clicked.
                    listener.onItemClick(position, picList.get(position));
                }

            }
        });
    }


    private OnItemClickListener listener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return picList.size();
    }


    /**
     * The tag arrives as an Object, so receivers cast it back to HZoneTag.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Object o);
    }

    /**
     * ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView picIv;
        private TextView typeNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            picIv = (ImageView) itemView.findViewById(R.id.zone_pic_tag_bg_iv);
            typeNameTv = (TextView) itemView.findViewById(R.id.zone_pic_tag_over_tv);
        }
    }

}
