/*
 * Shows map markers in a RecyclerView, drawing every position as a marker card; the last position
 * uses the footer layout and adds a loading spinner. onBindViewHolder fills in the name, a
 * one-based index, a category-dependent info line, price and miles text, a resized cover image and
 * a halal badge. For the footer only, it then sets the spinner from pullStatus. The list is kept
 * by reference, and changeLoadStatus updates the spinner by rebinding all rows.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.MarkerBeanV4;
import com.android.mileslife.view.widget.ShapedImageView;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.S;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

public class MapGalleryAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  //上拉刷新footer

    //上拉加载状态
    public static final int PULL_LOAD = 0;
    /**
     * Values for changeLoadStatus; only LOADING makes the footer spinner visible.
     */
    public static final int LOADING = 1;
    public static final int HIDE_LOAD = 2;
    /**
     * Starts at PULL_LOAD, so the footer spinner stays hidden until
     * changeLoadStatus(LOADING).
     */
    private int pullStatus = PULL_LOAD;

    private Context context;
    private LinkedList< MarkerBeanV4 > mDatas;
    /**
     * Query appended to every cover URL so the image service returns a picture fitted to 280 by
     * 200 at quality 90.
     */
    private static String RESIZE = "?x-oss-process=image/resize,m_lfit,w_280,h_200,limit_1/auto-orient,0/quality,q_90";

    public MapGalleryAdapter( Context context, LinkedList< MarkerBeanV4 > mDatas ) {

        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount( ) {

        return mDatas.size();
    }

    @Override
    public int getItemViewType( int position ) {

        // 最后一个item 设置为footerView
        if ( position + 1 == getItemCount() ) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

        if ( viewType == TYPE_ITEM ) {
            View view = LayoutInflater.from( context ).inflate( R.layout.map_marker_item, parent,
                    false );
            return new ItemViewHolder( view );
        } else if ( viewType == TYPE_FOOTER ) {
            View view = LayoutInflater.from( context ).inflate( R.layout.map_loading, parent, false );
            return new FootViewHolder( view );
        }
        // getItemViewType only returns the two types above, so this null is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

        // FootViewHolder extends ItemViewHolder, so this cast holds for both types, and the footer
        // is also filled with the last marker's data.
        ItemViewHolder ivh = ( ItemViewHolder ) holder;

        ivh.mkName.setText( mDatas.get( position ).getFields().getName() );// 设置名字
        // Numbering is one-based: position 0 shows "1".
        ivh.mkNo.setText( ( position + 1 ) + "" );

        MarkerBeanV4.FieldsBean.CurrencyAttrBean currencyBean = mDatas.get( position ).getFields().getCurrency_attr();
        //防止空指针异常
        if ( currencyBean == null ) {
            LogPrinter.d( "currencyBean is null.." );
            // An empty bean replaces missing currency data, so the symbol, name and code getters
            // below still have an object to call.
            currencyBean = new MarkerBeanV4.FieldsBean.CurrencyAttrBean();
        }
        if ( position == 0 ) {
            LogPrinter.d( "pos 0 category --- " + mDatas.get( position ).getCategory() + "" );
            LogPrinter.d( "pos 0 --- " + mDatas.get( position ).getFields().toString() );
        }

        // The distance is divided by 1000 and printed with one decimal; 2345 gives "2.3km".
        double dist = mDatas.get( position ).getFields().getDistance() / 1000.0;
        // Categories 0 and 1 show area, flavor, average price and an earning ratio; 2 and 3 show
        // price, city, deal tag and miles in the same way. Any other category leaves these three
        // texts as the recycled row had them.
        switch ( mDatas.get( position ).getCategory() ) {
            case 0:
            case 1:

                ivh.mkInfo.setText( mDatas.get( position ).getFields().getBiz_area() + " | " + mDatas.get
                        ( position ).getFields().getFlavor() + " | " + String.format( "%.1fkm", dist ) );

                //平均价格
                float avg_p = mDatas.get( position ).getFields().getAvg_price();
                ivh.mkPrice.setText( context.getString( R.string.map_pdt_avg ) + " " + currencyBean.getSymbol() + " " +
                        avg_p );

                //积里数 与 赚取
                String earnStr;
                // A Chinese UI names the currency; other languages use its code.
                if ( S.appLang.startsWith( "zh" ) ) {
                    earnStr = currencyBean.getName() + context.getString( R.string.map_pdt_earn );
                } else {
                    earnStr = currencyBean.getCode() + context.getString( R.string.map_pdt_earn );
                }
                float ratio = mDatas.get( position ).getFields().getPay_ratio();

                // A ratio above 1 reads as ratio currency units earning 1 mile, so 2.0 gives
                // "2.0", the earn text, then "1". Otherwise the ratio is inverted and truncated,
                // so 0.25 gives 1 unit per 4 miles and 0.3 gives 1 unit per 3 miles.
                if ( ratio > 1 ) {
                    ivh.mkMiles.setText( ratio + earnStr + 1 + context.getString( R.string
                            .map_pdt_miles ) );
                } else {
                    float f = 1 / ratio;
                    ivh.mkMiles.setText( 1 + earnStr + ( int ) f + context.getString( R
                            .string.map_pdt_miles ) );
                }
                break;
            case 2:
                float price = mDatas.get( position ).getFields().getPrice();
                ivh.mkPrice.setText( currencyBean.getSymbol() + " " + price );
                ivh.mkInfo.setText( mDatas.get( position ).getFields().getCity() + " | " + mDatas
                        .get( position ).getFields()
                        .getDeal_tag() + " | " + String.format( "%.1fkm", dist ) );
                ivh.mkMiles.setText( mDatas.get( position ).getFields().getMiles() + context
                        .getString( R.string.map_pdt_miles ) );
                break;
            case 3:
                float price_2 = mDatas.get( position ).getFields().getPrice();
                ivh.mkPrice.setText( currencyBean.getSymbol() + " " + price_2 );
                ivh.mkInfo.setText( mDatas.get( position ).getFields().getCity() + " | " + mDatas
                        .get( position ).getFields()
                        .getDeal_tag() + " | " + String.format( "%.1fkm", dist ) );
                ivh.mkMiles.setText( mDatas.get( position ).getFields().getMiles() + context
                        .getString( R.string.map_pdt_miles ) );
                break;
        }

        // Covers load from the image host with the resize query, showing map_pay_def_pic until the
        // image arrives.
        Glide.with( context ).load( "https://img-new.mileslife.com/" + mDatas.get( position ).getFields()
                .getFront_image() + RESIZE )
                .placeholder( R.drawable.map_pay_def_pic )
                .crossFade()
                .into( ivh.mkCover );

        //halal 标签
        if ( mDatas.get( position ).getFields().isHalal() ) {
            ivh.halalV.setVisibility( View.VISIBLE );
        } else {
            // GONE removes the badge and its space on rows that are not halal, including recycled
            // rows that showed it before.
            ivh.halalV.setVisibility( View.GONE );
        }

        //刷新的进度条
        if ( holder instanceof FootViewHolder ) {
            FootViewHolder footViewHolder = ( FootViewHolder ) holder;
            // PULL_LOAD and HIDE_LOAD both hide the spinner as INVISIBLE, which keeps the footer's
            // height.
            switch ( pullStatus ) {

                case PULL_LOAD:
                    footViewHolder.progress.setVisibility( View.INVISIBLE );
                    break;
                case LOADING:
                    footViewHolder.progress.setVisibility( View.VISIBLE );
                    break;
                case HIDE_LOAD:
                    footViewHolder.progress.setVisibility( View.INVISIBLE );
                    break;
            }
        }
    }

    public void changeLoadStatus( int status ) {

        // notifyDataSetChanged rebinds every row, which is how the footer picks up the new status.
        this.pullStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Footer reuses every marker view lookup from ItemViewHolder and adds the spinner.
     */
    private class FootViewHolder extends ItemViewHolder {

        private ProgressBar progress;

        FootViewHolder( View itemView ) {
            super( itemView );
            progress = ( ProgressBar ) itemView.findViewById( R.id.map_pb );
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ShapedImageView mkCover;
        private TextView mkNo;
        private View halalV;
        private TextView mkName;
        private TextView mkInfo;
        private TextView mkPrice;
        private TextView mkMiles;

        ItemViewHolder( View itemView ) {
            super( itemView );

            mkCover = ( ShapedImageView ) itemView.findViewById( R.id.mm_cover_iv );
            mkNo = ( TextView ) itemView.findViewById( R.id.mm_cover_bh_tv );
            halalV = itemView.findViewById( R.id.mm_cover_halal_iv );
            mkName = ( TextView ) itemView.findViewById( R.id.mm_producer_name_tv );
            mkInfo = ( TextView ) itemView.findViewById( R.id.mm_producer_info_tv );
            mkPrice = ( TextView ) itemView.findViewById( R.id.mm_avg_price_tv );
            mkMiles = ( TextView ) itemView.findViewById( R.id.mm_deli_miles_tv );
        }
    }
}
