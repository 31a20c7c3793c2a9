/*
 * Full-screen pager over the image URLs in the "images" extra, opening at the "position" extra
 * (default 0). Each page is a new ImageView filled by the shared ImageLoader and added to the
 * pager's container, and a tap on any page finishes the activity.
 */
package com.zenlelin.opp.youjie.utils;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

/**
 * 左右滑动查看多张图片：extras "images"（完整url数组）与 "position"（先显示的一张），点击图片关闭
 */
public class ImageShowerActivity extends FrameActivity {

	@ViewInject(id = R.id.view_pager)
	private ViewPager mViewPager;

	private String[] images;
	private int position;

	@Override
	protected void receiveDataFromPreActivity() {
		images = getIntent().getStringArrayExtra("images");
		position = getIntent().getIntExtra("position", 0);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.imageshower);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so identity comparison suffices and
				// destroyItem can remove the object as a view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(container.getContext());
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// This position is the page index passed in by the pager, not the field holding
				// the start page.
				ImageLoader.getInstance().displayImage(images[position], image,
						UniversalImageLoaderUtil.getPhotoBackground());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter so the pager has items to move to.
		mViewPager.setCurrentItem(position);
	}

	@Override
	protected void initListener() {
	}
}
