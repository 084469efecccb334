/*
 * Feeds AirCard items into a CardStackView, choosing per item between a generic card layout and an
 * EK card layout. getItemViewType returns the layout resource id itself as the view type,
 * onCreateView inflates that layout into the matching holder, and bindView forwards the item to
 * that holder's onBind. Both holders show the edit icon only while their card is expanded. Tapping
 * the icon opens UserOptCLCardActivity with an edit URL and the card id.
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
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;

/**
 * Card stack adapter for air cards.
 */
public class FFPStackAdapter extends RxAdapterStack< AirCard > {

	public FFPStackAdapter( Context context ) {

		super( context );
	}

	@Override
	public void bindView( AirCard data, int position, CardStackView.ViewHolder holder ) {

		// Null items are not bound, so the holder keeps whatever it showed before; holders of any
		// other class are ignored.
		if ( holder instanceof ColorItemViewHolder ) {
			ColorItemViewHolder h = ( ColorItemViewHolder ) holder;
			if ( null != data ) {
				h.onBind( data, position );
			}
		} else if ( holder instanceof EKItemViewHolder ) {
			EKItemViewHolder h = ( EKItemViewHolder ) holder;
			if ( null != data ) {
				h.onBind( data, position );
			}
		}
	}

	@Override
	public int getItemViewType( int position ) {

		// The layout id doubles as the view type, so onCreateView can compare against it directly.
		// A code of "EK" in any letter case picks the EK layout; a null or any other code falls
		// back to the generic card.
		String code = getItem( position ).getCode();
		if ( code == null ) {
			return R.layout.one_card_item;
		}
		if ( code.toLowerCase().equals( "ek" ) ) {
			return R.layout.ek_card_item;
		}
		return R.layout.one_card_item;
	}

	@Override
	protected CardStackView.ViewHolder onCreateView( ViewGroup parent, int viewType ) {

		// Unknown view types also get the generic holder, so bindView only ever receives one of
		// the two holder classes.
		if ( viewType == R.layout.one_card_item ) {
			View view = getLayoutInflater().inflate( R.layout.one_card_item, parent, false );
			return new ColorItemViewHolder( view );
		} else if ( viewType == R.layout.ek_card_item ) {
			View view = getLayoutInflater().inflate( R.layout.ek_card_item, parent, false );
			return new EKItemViewHolder( view );
		} else {
			View view = getLayoutInflater().inflate( R.layout.one_card_item, parent, false );
			return new ColorItemViewHolder( view );
		}
	}

	/**
	 * Generic card showing a tinted background, the gained miles, the card number, the card name
	 * and the airline logo.
	 */
	private static class ColorItemViewHolder extends CardStackView.ViewHolder {

		View cardRT;
		View editIcon;
		TextView milesTv;
		TextView cNoTv;
		TextView cNameTv;
		ImageView logoIv;

		ColorItemViewHolder( View view ) {

			super( view );
			cardRT = view.findViewById( R.id.air_card_ll );
			milesTv = ( TextView ) view.findViewById( R.id.air_gained_miles_tv );
			cNoTv = ( TextView ) view.findViewById( R.id.air_card_no_tv );
			cNameTv = ( TextView ) view.findViewById( R.id.air_card_name_tv );
			editIcon = view.findViewById( R.id.edit_card_iv );
			logoIv = ( ImageView ) view.findViewById( R.id.air_logo_iv );
		}

		@Override
		public void onItemExpand( boolean b ) {

			// INVISIBLE rather than GONE keeps the icon's space, so the card content does not
			// shift as the stack expands or collapses.
			if ( b ) {
				editIcon.setVisibility( View.VISIBLE );
			} else {
				editIcon.setVisibility( View.INVISIBLE );
			}
		}

		void onBind( final AirCard data, int position ) {

			// An empty color leaves the layout's own background. Otherwise the drawable is tinted
			// with SRC_IN, which keeps its shape and replaces its color. Color.parseColor throws
			// IllegalArgumentException for text it cannot parse.
			if ( ! TextUtils.isEmpty( data.getCardBgClr() ) ) {
				cardRT.getBackground().setColorFilter(
						Color.parseColor( data.getCardBgClr() ), PorterDuff.Mode.SRC_IN );
			}

			//更新按钮点击
			editIcon.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View view ) {

					// The listener captures this item's data, and rebinding installs a new
					// listener, so the URL and id always match the card currently shown.
					Intent intent = new Intent( getContext(), UserOptCLCardActivity.class );
					intent.putExtra( "editOneCardUrl", SieConstant.MILES_DOMAIN_URL + "/useraccount/ffp/edit/?id=" + data.getId() );
					intent.putExtra( "oneCardId", data.getId() + "" );
					getContext().startActivity( intent );
				}
			} );

			// Appending an empty string turns the miles value into text, so setText never reads it
			// as a string resource id.
			milesTv.setText( data.getAllMiles() + "" );
			cNoTv.setText( data.getCardNo() );
			cNameTv.setText( data.getCardName() );
			// dontAnimate stops Glide from fading the logo in on every rebind.
			Glide.with( getContext() ).load( data.getCardLogoUrl() ).dontAnimate().into( logoIv );
		}
	}

	private static class EKItemViewHolder extends CardStackView.ViewHolder {

		View cardRL;
		View editIcon;
		TextView nameTv;
		TextView milesTv;
		TextView tierTv;
		TextView numbTv;

		EKItemViewHolder( View view ) {

			super( view );
			cardRL = view.findViewById( R.id.ekc_ll );
			editIcon = view.findViewById( R.id.ekc_edit_iv );
			nameTv = ( TextView ) view.findViewById( R.id.ekc_name_tv );
			milesTv = ( TextView ) view.findViewById( R.id.ekc_gained_miles_tv );
			tierTv = ( TextView ) view.findViewById( R.id.ekc_tier_tv );
			numbTv = ( TextView ) view.findViewById( R.id.ekc_numb_tv );

			// setLetterSpacing exists only from API 21, so older devices keep default spacing on
			// the three label views.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

				TextView nameSignTv = ( TextView ) view.findViewById( R.id.ekc_name_sign );
				TextView tierSignTv = ( TextView ) view.findViewById( R.id.ekc_tier_sign_tv );
				TextView numbSignTv = ( TextView ) view.findViewById( R.id.ekc_numb_sign_tv );

				nameSignTv.setLetterSpacing( 0.2f );
				tierSignTv.setLetterSpacing( 0.2f );
				numbSignTv.setLetterSpacing( 0.2f );
			}
		}

		@Override
		public void onItemExpand( boolean b ) {

			if ( b ) {
				editIcon.setVisibility( View.VISIBLE );
			} else {
				editIcon.setVisibility( View.INVISIBLE );
			}
		}

		void onBind( final AirCard data, int position ) {

			//EK卡层次设置
			String tier = data.getTier();
			// The tier prefix, matched case-insensitively, picks the background drawable; an empty
			// or unmatched tier leaves the current background in place.
			if ( ! TextUtils.isEmpty( tier ) ) {
				if ( tier.toLowerCase().startsWith( "silver" ) ) {
					cardRL.setBackgroundResource( R.drawable.ek_tier_silver );
				} else if ( tier.toLowerCase().startsWith( "gold" ) ) {
					cardRL.setBackgroundResource( R.drawable.ek_tier_gold );
				} else if ( tier.toLowerCase().startsWith( "platinum" ) ) {
					cardRL.setBackgroundResource( R.drawable.ek_tier_platinum );
				} else if ( tier.toLowerCase().startsWith( "io" ) ) {
					cardRL.setBackgroundResource( R.drawable.ek_tier_io );
				}
			}

			//更新按钮点击
			editIcon.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View view ) {

					Intent intent = new Intent( getContext(), UserOptCLCardActivity.class );
					intent.putExtra( "editOneCardUrl", SieConstant.MILES_DOMAIN_URL + "/useraccount/ffp/edit/?id=" +
							data.getId() );
					intent.putExtra( "oneCardId", data.getId() + "" );
					getContext().startActivity( intent );
				}
			} );

			nameTv.setText( data.getCardName() );
			milesTv.setText( data.getAllMiles() + "" );
			tierTv.setText( data.getTier() );

			// A digits-only number gets an "EK" prefix. Spaces are then inserted at indexes 2, 6
			// and 10, each index counted after the earlier insertions. For "123456789":
			// "EK123456789" becomes "EK 123456789", then "EK 123 456789", then "EK 123 456 789".
			// Each insert only happens when the text is longer than its index, so short numbers
			// get fewer spaces.
			String cardNo = data.getCardNo();
			if ( ! TextUtils.isEmpty( data.getCardNo() ) && TextUtils.isDigitsOnly( data.getCardNo() ) ) {
				cardNo = "EK" + data.getCardNo();
			}

			StringBuilder stringBuilder = new StringBuilder( cardNo );
			if ( stringBuilder.length() > 2 ) {
				stringBuilder.insert( 2, " " );
			}
			if ( stringBuilder.length() > 6 ) {
				stringBuilder.insert( 6, " " );
			}
			if ( stringBuilder.length() > 10 ) {
				stringBuilder.insert( 10, " " );
			}
			numbTv.setText( stringBuilder.toString() );
		}
	}
}
