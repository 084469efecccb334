/*
 * Builds one card view per AirCard and adds each to a parent layout, with the default card first.
 * update finds the default card's index, draws it, then draws every other card in list order, and
 * drawView inflates the card layout, colours it, fills its texts and logo, and appends it to the
 * parent. The edit icon opens UserOptCLCardActivity for that card.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirCard;
import com.android.mileslife.view.activity.UserOptCLCardActivity;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

public class AirCardAdapter {
    private Context context;
    private View parent;
    private LinkedList<AirCard> datas;


    public AirCardAdapter(Context context, View v, LinkedList<AirCard> datas) {
        this.context = context;
        this.parent = v;
        this.datas = datas;
    }

    /**
     * Does nothing without a parent or with an empty list. With cards [A, B(default), C] the views
     * are added as B, A, C; with no default card, defPos stays 0 and the list order is kept.
     */
    public void update() {
        if (parent == null || datas.size() <= 0) return;
        int defPos = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isDefCard()) {
                defPos = i;
                break;
            }
        }

        drawView(defPos);

        for (int k = 0; k < datas.size(); k++) {
            if (k != defPos) drawView(k);
        }
    }

    /**
     * The parent must be a ViewGroup and the card background a GradientDrawable, because both are
     * cast without checks.
     */
    private void drawView(final int index) {
        View v = LayoutInflater.from(context).inflate(R.layout.one_card_item, null);
        if (v == null) return;
        GradientDrawable gr = (GradientDrawable) v.findViewById(R.id.air_card_ll).getBackground();
        // An empty colour keeps the layout's own background colour.
        if (!TextUtils.isEmpty(datas.get(index).getCardBgClr())) {
            gr.setColor(Color.parseColor(datas.get(index).getCardBgClr()));
        }

        v.findViewById(R.id.edit_card_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is read again when clicked, so the click uses whichever card holds
                // that index in the list at that time.
                Intent intent = new Intent(context, UserOptCLCardActivity.class);
                intent.putExtra("editOneCardUrl", "https://www.cardapp.example/useraccount/ffp/edit/?id=" + datas.get(index).getId());
                intent.putExtra("oneCardId", "" + datas.get(index).getId());
                context.startActivity(intent);
            }
        });

        ImageView logoIv = (ImageView) v.findViewById(R.id.air_logo_iv);
        TextView mielsTv = (TextView) v.findViewById(R.id.air_gained_miles_tv);
        TextView cNoTv = (TextView) v.findViewById(R.id.air_card_no_tv);
        TextView cNameTv = (TextView) v.findViewById(R.id.air_card_name_tv);


        mielsTv.setText("" + datas.get(index).getAllMiles());
        cNoTv.setText(datas.get(index).getCardNo());
        cNameTv.setText(datas.get(index).getCardName());

        Glide
                .with(context)
                .load(datas.get(index).getCardLogoUrl())
                .dontAnimate()
                .into(logoIv);

        ((ViewGroup) parent).addView(v);


    }


}
