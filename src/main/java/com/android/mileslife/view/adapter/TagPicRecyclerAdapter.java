/*
 * Shows a list of picture tags, each with an image loaded by Glide and a name laid over it.
 * onCreateViewHolder inflates the tag view and resizes it through AdaptiveEngine, and
 * onBindViewHolder fills the name and image from the PkgPicTag at that position. A click passes
 * the position and tag to the listener set through setOnItemClickListener.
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
import com.android.mileslife.model.entity.PkgPicTag;
import com.android.mileslife.xutil.AdaptiveEngine;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

public class TagPicRecyclerAdapter extends RecyclerView.Adapter<TagPicRecyclerAdapter.ViewHolder> {
    private Context context;
    private LinkedList<PkgPicTag> picList;


    public TagPicRecyclerAdapter(Context context, LinkedList<PkgPicTag> data) {
        this.context = context;
        this.picList = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_type_pic_tag_view, parent, false);
        // Width and height are both given 328.0 against 720, so the tag is sized from those two
        // numbers before the holder is built.
        AdaptiveEngine.widthAdaptive(720, 328.0, view);
        AdaptiveEngine.heightAdaptive(720, 328.0, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String typeName = picList.get(position).getName();
        viewHolder.typeNameTv.setText(typeName);
        String picUrl = picList.get(position).getIcon();
        Glide.with(context).load(picUrl).crossFade().into(viewHolder.picIv);
        // The item view carries the picture URL as its tag, so other code can read it from the
        // view.
        viewHolder.itemView.setTag(picUrl);
        // The listener field is read when clicked, not when bound, so setting it after binding
        // still works and a null listener makes clicks do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time, and the item is read from the
                    // list again when clicked.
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
     * The tag arrives as an Object, so receivers cast it back to PkgPicTag.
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
            picIv = (ImageView) itemView.findViewById(R.id.pkg_pic_tag_bg_iv);
            typeNameTv = (TextView) itemView.findViewById(R.id.pkg_pic_tag_over_tv);
        }
    }

}
