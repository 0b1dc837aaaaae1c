/*
 * Shows a swipeable pager of image file paths passed in the launching intent, opening at a given
 * index and displaying a one-based "current/total" counter. onCreate sets the layout, status bar
 * and action bar, finds the pager and counter, and only then runs initData, which writes to both
 * views. If the path list is missing or empty, the activity finishes without an adapter. Each page
 * is a new ImageView decoded from its path when the pager creates it, and it is removed from the
 * container when the pager destroys it.
 */
package com.lorsalia.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.util.BitmapUtils;
import com.lorsalia.sdk.util.StatusUtil;

import java.util.ArrayList;

public class QYSPhotoPreviewActivity extends BaseActivity {


    /**
     * Intent extra keys: a String ArrayList of file paths, and an int start index that defaults to
     * 0 when absent.
     */
    public static final String EXTRAS_IMAGES = "images";
    public static final String EXTRAS_POSITIN = "position";

    private ViewPager mViewPage;
    private TextView mTvCurPosition;

    private PhotoPageAdapter mAdapter;

    private ArrayList<String> mImagesPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_photo_preview);

        StatusUtil.setStatusBarLightMode(this, Color.WHITE);

        initActionBar();

        mViewPage = (ViewPager) findViewById(R.id.viewpage);
        mTvCurPosition = (TextView) findViewById(R.id.tv_position);

        initData();
    }

    private void initData() {

        mImagesPath = getIntent().getStringArrayListExtra(EXTRAS_IMAGES);
        int pos = getIntent().getIntExtra(EXTRAS_POSITIN, 0);


        if (mImagesPath != null && !mImagesPath.isEmpty()) {
            mAdapter = new PhotoPageAdapter();
            mViewPage.setAdapter(mAdapter);
            mViewPage.setCurrentItem(pos);
            // The counter is one-based; pos 0 with 3 paths shows "1/3".
            mTvCurPosition.setText((pos + 1) + "/" + mImagesPath.size());

            mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping to index 2 of 3 paths shows "3/3".
                    mTvCurPosition.setText((position + 1) + "/" + mImagesPath.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {

            finish();

        }

    }

    /**
     * Reads mImagesPath from the activity, and is created only after that list is known to be
     * non-empty.
     */
    private class PhotoPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImagesPath.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            // Decoded on each instantiate with 1080 and 1540 as the size arguments, so a page that
            // the pager destroys and later recreates is decoded again.
            Bitmap bitmap = BitmapUtils.getSmallBitmap(mImagesPath.get(position), 1080, 1540);
            imageView.setImageBitmap(bitmap);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object returned by instantiateItem is the ImageView itself, so an identity
            // check matches a view to its page.
            return view == o;
        }
    }
}
