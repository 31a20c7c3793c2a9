/*
 * Full-screen viewer for one image whose address arrives as the "url" extra. initComponent sets
 * the layout, binds the PhotoView and starts a background download through the shared ImageLoader.
 * When loading finishes, the bitmap is shown, or the default avatar if it is null or loading
 * failed. A tap on the photo or the back key closes the screen.
 */
package com.zenlelin.opp.youjie.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.easemob.applib.widget.photoview.PhotoView;
import com.easemob.applib.widget.photoview.PhotoViewAttacher;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图查看
 */
public class BigImageActivity extends FrameActivity {

	/**
	 * Assigned in initComponent, so initListener depends on that hook having run first.
	 */
	private PhotoView image;

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		this.setContentView(R.layout.activity_big_image);
		image = this.findViewById(R.id.image);
		Bundle mBundle = this.getIntent().getExtras();
		String url = mBundle.getString("url");
		// With an empty url no load is started and the PhotoView stays blank.
		if (!CheckUtil.isNull(url)) {
			// 在后台下载，下完再显示
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap mBitmap) {
					// A completed load can still hand back a null bitmap, so it falls back to the
					// same avatar as a failure.
					if (mBitmap == null) {
						image.setImageResource(R.drawable.default_avatar);
					} else {
						image.setImageBitmap(mBitmap);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					image.setImageResource(R.drawable.default_avatar);
				}
			});
		}
	}

	@Override
	protected void initListener() {
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Any tap position closes the viewer; x and y are ignored.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
