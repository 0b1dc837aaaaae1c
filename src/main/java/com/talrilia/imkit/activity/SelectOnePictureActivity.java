/*
 * Shows a list of image paths full-screen in a swipeable pager and returns that list, with an
 * "original picture" flag, to the caller. onCreate reads the paths and edit mode from the intent,
 * initView styles and wires the bars, and initPicData builds one ImageView per path for MyAdapter.
 * In edit mode the first image is copied and opened in AnnotationWithZoneActivity, and the result
 * it leaves in the shared Bimp.selectedMap replaces the list and rebuilds the pages.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.common.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.widget.RightPointView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SelectOnePictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	View top_back;

	RightPointView sure;
	/**
	 * Returned as "isPictureOriginal"; starts false and is set true in edit mode.
	 */
	public boolean isChecked = false;
	ArrayList<String> imageLists;
	/**
	 * Built in step with imageLists by initPicData, so getCount and instantiateItem index the same
	 * range.
	 */
	private ImageView[] mImageViews;
	private ViewPager mViewPaper;
	ImageView iv_picture_select;
	private boolean edit_mode;
	View rl_picture_select_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select_layout);
		imageLists = this.getIntent().getStringArrayListExtra("Urilist");
		// A missing extra becomes an empty list, so the pager shows zero pages instead of failing
		// on size().
		if(imageLists==null){
			imageLists = new ArrayList<>();
		}
		edit_mode= this.getIntent().getBooleanExtra("edit_mode", false);
		isChecked = false;
		initView();
	}

	public void initView() {
		Button ll_edit=(Button) findViewById(R.id.ll_edit);
		View ll_old_pic=findViewById(R.id.ll_old_pic);
		if (edit_mode){
			// Edit mode turns the original-picture flag on by default.
			isChecked=true;
		ll_edit.setVisibility(View.VISIBLE);
		ll_edit.setText(LanguageUtil.getText(SelectOnePictureActivity.this, "edit"));
		ll_old_pic.setVisibility(View.GONE);
		ll_edit.setOnClickListener(this);}
		else {
			ll_edit.setVisibility(View.GONE);
			ll_old_pic.setVisibility(View.VISIBLE);
		}

		rl_picture_select_bottom = findViewById(R.id.rl_picture_select_bottom);
		iv_picture_select = (ImageView) findViewById(R.id.iv_picture_select);

		TextView tv_clicktip = (TextView) findViewById(R.id.tv_clicktip);
		tv_clicktip.setText(LanguageUtil.getText(SelectOnePictureActivity.this, "big_picticue"));
		Button picture_send = (Button) findViewById(R.id.picture_send);
		picture_send.setText(LanguageUtil.getText(SelectOnePictureActivity.this, "send"));
		// Color.parseColor throws on a malformed color string; catching it keeps the rest of setup
		// running with default colors.
		try {
			rl_picture_select_bottom.setBackgroundColor(TopMenuManager
					.getManager().getBackGroundColor());
			tv_clicktip.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		top_back = findViewById(R.id.iv_back);
		top_back.setOnClickListener(this);
		sure = (RightPointView)findViewById(R.id.sure);
		sure.setOnClickListener(this);
		sure.setColor(TopMenuManager.getManager().getNav_btn_color());
		sure.setPointMode(false);
		mViewPaper = (ViewPager) findViewById(R.id.vp_picture_select);
		initPicData();
	}

	private void initPicData() {
		// The array is rebuilt on every call, so a changed imageLists after editing gets fresh
		// views.
		mImageViews = new ImageView[imageLists.size()];
		ImageView imageView = null;
		for (int i = 0; i < mImageViews.length; i++) {
			imageView = new ImageView(SelectOnePictureActivity.this);
			mImageViews[i] = imageView;
			String url = imageLists.get(i);
			if(!url.startsWith("file:///")){
				url = "file:///"+url;
			}
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		mViewPaper.setAdapter(new MyAdapter());
		mViewPaper.setOnPageChangeListener(this);
		mViewPaper.setCurrentItem(0);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_back) {//返回键
			SelectOnePictureActivity.this.finish();
		} else if (id == R.id.sure) {
			Intent intent = new Intent();
			intent.putExtra("isPictureOriginal", isChecked);
			intent.putExtra("Urilist", imageLists);
			setResult(RESULT_OK, intent);
			finish();
		}else if(id==R.id.iv_picture_select){
			// Flips the flag and swaps the checkbox drawable to match.
			if (isChecked) {
				isChecked=false;
				iv_picture_select.setImageResource(R.drawable.picture_unchecked);
			} else {
				isChecked=true;
				iv_picture_select.setImageResource(R.drawable.picture_checked);
			}
		}else if(id==R.id.picture_send){
			Intent intent = new Intent();
			intent.putExtra("isPictureOriginal", isChecked);
			intent.putExtra("Urilist", imageLists);
			setResult(RESULT_OK, intent);
			finish();
		}else if(id==R.id.ll_edit){
			String FILE_DOWNLOAD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ecology.view/image/";
			// The static PATH is set before the copy and the launch so the editor reads the
			// destination of this copy.
			AnnotationWithZoneActivity.PATH = FILE_DOWNLOAD + AnnotationWithZoneActivity.getFileName();
			// Only the first image is edited, even when the list holds more.
			FileUtils.copyFile(imageLists.get(0), AnnotationWithZoneActivity.PATH, FILE_DOWNLOAD);
			Intent intent = new Intent(SelectOnePictureActivity.this, AnnotationWithZoneActivity.class);
			intent.putExtra("shouldAddToBitmap",true);
			intent.putExtra("isFromPicEdit",true);
			startActivityForResult(intent, 103);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 103 matches the request code used when launching the editor.
		if(resultCode==RESULT_OK&&requestCode==103){
			LinkedHashMap<String, Bitmap> bitmapMap = Bimp.selectedMap;
			if(bitmapMap!=null&&bitmapMap.size()>0){
				for(Map.Entry<String,Bitmap> entry:bitmapMap.entrySet()){
					String fileName = entry.getKey();
					// The list is cleared on each entry, so only the last entry in the map's
					// iteration order remains.
					imageLists.clear();
					imageLists.add(fileName);
				}
				initPicData();
				// Clearing the shared map after use keeps a later result from reusing these
				// entries.
				Bimp.selectedMap.clear();
			}
		}
	}

	/**
	 * Serves the ImageViews prebuilt by initPicData instead of creating views per page.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			// Index 0 is the insertion position among the pager's children, not the page position.
			pViewPager.addView(mImageViews[position], 0);
			return mImageViews[position];
		}
	}


	/**
	 * Page changes need no handling; these satisfy the listener interface.
	 */
	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
