/*
 * Builds a view pager whose pages are ImageViews, created on demand and filled by Glide. The
 * counter text is kept in step with the selected page. Every way out goes through finish, which
 * returns the page shown last.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: a full-screen pager of the album "amUrls" opened at "amIndex", with a "3/8" counter.
 * A tap on a picture or back closes it with RESULT_OK and "sIndex", the index last shown, so the
 * caller (started through DeliveryUrl.routePhotoPreview, request 101) can scroll its album there.
 */
public class PreviewPhotoActivity extends AppActivity {

    private List<String> urls;
    private ViewPager pager;
    private TextView indexTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        // A missing album becomes an empty list, so the adapter's count is 0 and showIndex shows
        // the no-photo text instead of a counter.
        urls = getIntent().getStringArrayListExtra("amUrls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("amIndex", 0);
        // A start index outside the album falls back to the first photo; for example, amIndex 8
        // with 8 urls becomes 0, and -1 also becomes 0.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }

        indexTv = (TextView) findViewById(R.id.preview_photo_index_tv);
        pager = (ViewPager) findViewById(R.id.preview_photo_vp);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The pager jumps to the start page without animation. showIndex is then called directly,
        // so the counter is set even when the start page is already the current one.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        if (urls.isEmpty()) {
            indexTv.setText(R.string.no_photo);
        } else {
            // Positions are 0-based, so position 0 of 8 photos shows "1/8".
            indexTv.setText((position + 1) + "/" + urls.size());
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The null check covers finish being called before onCreate has assigned the pager; in
        // that case index 0 is returned.
        data.putExtra("sIndex", pager == null ? 0 : pager.getCurrentItem());
        setResult(RESULT_OK, data);
        super.finish();
        // Replaces the default exit animation with a fade; Android needs this call right after
        // finish to apply it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView, and that view is also the key object handed back to
            // the pager, which is why isViewFromObject compares by identity.
            ImageView photoIv = new ImageView(PreviewPhotoActivity.this);
            photoIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(photoIv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The placeholder picture stays in place until the photo at that position finishes
            // loading.
            Glide.with(PreviewPhotoActivity.this).load(urls.get(position)).placeholder(R.drawable.map_pay_def_pic)
                    .crossFade().into(photoIv);
            return photoIv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Clearing Glide's request on the view first means a load still in flight will not
            // land in a page that is being removed.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
