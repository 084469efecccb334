/*
 * Shows air-mile cards in a CardStackView, with two card layouts chosen per item. getItemViewType
 * picks a layout from the card's code, onCreateView uses that same layout id to build a
 * ColorItemViewHolder or EKItemViewHolder, and bindView hands the card to that holder's onBind.
 * Both holders fill in the miles, number and name, and wire an edit icon that opens
 * UserOptCLCardActivity with an edit URL and the card id as extras. The standard holder tints its
 * background with the card's colour, while the "ek" holder picks a drawable from the tier and
 * groups the card number into blocks.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirCard;
import com.android.mileslife.view.activity.UserOptCLCardActivity;
import com.android.mileslife.view.widget.cardstack.CardStackView;
import com.android.mileslife.view.widget.cardstack.RxAdapterStack;
import com.bumptech.glide.Glide;

public class AdapterStackTest extends RxAdapterStack<AirCard> {
    public AdapterStackTest(Context context) {
        super(context);
    }

    @Override
    public void bindView(AirCard data, int position, CardStackView.ViewHolder holder) {
        // Null cards are skipped, so the holder keeps whatever it last showed; any other holder
        // type is ignored.
        if (holder instanceof ColorItemViewHolder) {
            if (data != null) {
                ColorItemViewHolder hold = (ColorItemViewHolder) holder;
                hold.onBind(data, position);
            }
        } else if (holder instanceof EKItemViewHolder) {
            if (data != null) {
                EKItemViewHolder hold = (EKItemViewHolder) holder;
                hold.onBind(data, position);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateView can compare against the
        // same ids; getItem must not return null here.
        String code = getItem(position).getCode();
        // The code is matched ignoring case, so "EK" and "ek" both get the ek layout, and a null
        // or other code gets the standard layout.
        return (code != null && code.toLowerCase().equals("ek")) ? R.layout.ek_card_item : R.layout.one_card_item;
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        if (viewType == R.layout.one_card_item) {
            return new ColorItemViewHolder(getLayoutInflater().inflate(R.layout.one_card_item, parent, false));
        } else if (viewType == R.layout.ek_card_item) {
            return new EKItemViewHolder(getLayoutInflater().inflate(R.layout.ek_card_item, parent, false));
        } else {
            // Unknown view types fall back to the standard card layout rather than failing.
            return new ColorItemViewHolder(getLayoutInflater().inflate(R.layout.one_card_item, parent, false));
        }
    }


    private static class ColorItemViewHolder extends CardStackView.ViewHolder {
        TextView milesTv, cNoTv, cNameTv;
        ImageView logoIv;
        View editIcon, cardRT;

        ColorItemViewHolder(View view) {
            super(view);
            cardRT = view.findViewById(R.id.air_card_ll);
            milesTv = (TextView) view.findViewById(R.id.air_gained_miles_tv);
            cNoTv = (TextView) view.findViewById(R.id.air_card_no_tv);
            cNameTv = (TextView) view.findViewById(R.id.air_card_name_tv);
            editIcon = view.findViewById(R.id.edit_card_iv);
            logoIv = (ImageView) view.findViewById(R.id.air_logo_iv);
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        void onBind(final AirCard data, int position) {
            // getCardBgClr must be a string Color.parseColor accepts, such as "#RRGGBB", or this
            // throws; SRC_IN keeps the drawable's shape and replaces its colour.
            cardRT.getBackground().setColorFilter(Color.parseColor(data.getCardBgClr()), PorterDuff.Mode.SRC_IN);
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads data when clicked, which is the card captured by this
                    // bind, so a later bind replaces it with a new listener.
                    Intent intent = new Intent(getContext(), UserOptCLCardActivity.class);
                    intent.putExtra("editOneCardUrl","https://www.cardapp.example/useraccount/ffp/edit/?id=" + data.getId());
                    intent.putExtra("oneCardId",""+data.getId());
                    getContext().startActivity(intent);
                }
            });

            milesTv.setText("" + data.getAllMiles());
            cNoTv.setText(data.getCardNo());
            cNameTv.setText(data.getCardName());
            Glide
                    .with(getContext())
                    .load(data.getCardLogoUrl())
                    .dontAnimate()
                    .into(logoIv);
        }
    }


    private static class EKItemViewHolder extends CardStackView.ViewHolder {

        TextView nameTv, milesTv, tierTv, numbTv;
        View editIcon, cardRL;

        EKItemViewHolder(View view) {
            super(view);
            cardRL = view.findViewById(R.id.ekc_ll);
            editIcon = view.findViewById(R.id.ekc_edit_iv);
            nameTv = (TextView) view.findViewById(R.id.ekc_name_tv);
            milesTv = (TextView) view.findViewById(R.id.ekc_gained_miles_tv);
            tierTv = (TextView) view.findViewById(R.id.ekc_tier_tv);
            numbTv = (TextView) view.findViewById(R.id.ekc_numb_tv);
            // setLetterSpacing exists only from API 21, so older devices keep the layout's default
            // spacing for these labels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextView nameS, tierS, numbS;
                nameS = (TextView) view.findViewById(R.id.ekc_name_sign);
                tierS = (TextView) view.findViewById(R.id.ekc_tier_sign_tv);
                numbS = (TextView) view.findViewById(R.id.ekc_numb_sign_tv);
                nameS.setLetterSpacing(0.2f);
                tierS.setLetterSpacing(0.2f);
                numbS.setLetterSpacing(0.2f);
            }
        }

        @Override
        public void onItemExpand(boolean b) {

        }

        void onBind(final AirCard data, int position) {

            String tier = data.getTier();
            // Tier prefixes are compared in lower case, so "Gold Plus" gets the gold background;
            // an empty tier or an unmatched prefix leaves the background unchanged.
            if (!TextUtils.isEmpty(tier)) {

                if (tier.toLowerCase().startsWith("silver")) {
                    cardRL.setBackgroundResource(R.drawable.ek_tier_silver);
                } else if (tier.toLowerCase().startsWith("gold")) {
                    cardRL.setBackgroundResource(R.drawable.ek_tier_gold);
                } else if (tier.toLowerCase().startsWith("platinum")) {
                    cardRL.setBackgroundResource(R.drawable.ek_tier_platinum);
                } else if (tier.toLowerCase().startsWith("io")) {
                    cardRL.setBackgroundResource(R.drawable.ek_tier_io);
                }

            }

            nameTv.setText(data.getCardName());
            milesTv.setText("" + data.getAllMiles());
            tierTv.setText(data.getTier());

            // An all-digit number gets an "EK" prefix; an empty, null or mixed number is used as
            // is, and null ends up as empty text.
            String eManberNo = (!TextUtils.isEmpty(data.getCardNo()) && TextUtils.isDigitsOnly(data.getCardNo())) ? ("EK" + data.getCardNo()) : data.getCardNo();
            StringBuilder formatCardNumber = new StringBuilder(eManberNo == null ? "" : eManberNo);
            // Spaces go in at 2, 6 and 10, counting earlier inserts: "123456789" becomes
            // "EK123456789", then "EK 123456789", "EK 123 456789" and finally "EK 123 456 789".
            if (formatCardNumber.length() > 2) formatCardNumber.insert(2, " ");
            if (formatCardNumber.length() > 6) formatCardNumber.insert(6, " ");
            if (formatCardNumber.length() > 10) formatCardNumber.insert(10, " ");
            numbTv.setText(formatCardNumber.toString());

            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserOptCLCardActivity.class);
                    intent.putExtra("editOneCardUrl", "https://www.cardapp.example/useraccount/ffp/edit/?id=" + data.getId());
                    intent.putExtra("oneCardId", "" + data.getId());
                    getContext().startActivity(intent);
                }
            });
        }


    }
}
