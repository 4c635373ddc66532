/*
 * Image pager: reads an array of URLs and a start index from the intent, creates one ImageView per
 * page on demand, and lets Picasso load each URL into it. Pages are removed again when the
 * ViewPager destroys them.
 */
package com.solsalio.cardstore.client.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.client.BaseActivity;

/**
 * 图片浏览：从 extra_current_position 开始显示 extra_images_urls
 */
public class GalleryDetailActivity extends BaseActivity {

    public static final String EXTRA_IMAGES_URLS = "extra_images_urls";
    public static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    ViewPager mPager;
    String[] mUrls;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_gallery_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayExtra(EXTRA_IMAGES_URLS);
        // A missing extra becomes an empty array, so getCount returns 0 instead of throwing.
        if (mUrls == null) {
            mUrls = new String[0];
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // The load runs asynchronously, so the page shows empty until the image arrives.
                Picasso.with(container.getContext()).load(mUrls[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with the addView in instantiateItem; without it, destroyed pages would
                // stay in the container.
                container.removeView((View) object);
            }
        });
        // Applied after the adapter is set; ViewPager clamps an out-of-range index into the page
        // range, and with no pages this has no effect.
        mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0));
    }
}
