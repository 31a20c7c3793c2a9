package com.zenlelin.opp.frame.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪图片：从 "url" 指定的文件居中裁出正方形（头像、背景），"photo_clip_scale" 为 true 时裁出身份证比例的矩形；
 * 确认后以 JPEG 字节 "photo_result" 返回，返回键不带数据关闭
 */
public class ClipImageActivity extends FrameActivity {

	/** 输出宽度（px），JPEG 远小于 Intent 能传的 1MB */
	private static final int CLIP_WIDTH = 640;
	/** 身份证宽高比 85.6mm : 54mm */
	private static final float ID_CARD_RATIO = 85.6f / 54f;

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.id_clipImageLayout)
	private ImageView mClipImage;

	private boolean isIdCard;
	private String url;
	private Bitmap mBitmap;

	@Override
	protected void receiveDataFromPreActivity() {
		isIdCard = getIntent().getBooleanExtra("photo_clip_scale", false);
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initData() {
		float ratio = isIdCard ? ID_CARD_RATIO : 1f;
		int clipHeight = Math.round(CLIP_WIDTH / ratio);
		// 先只读尺寸，按裁剪框大小缩小采样，避免大照片占满内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= CLIP_WIDTH
				&& options.outHeight / (options.inSampleSize * 2) >= clipHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(url, options);
		if (source == null) {
			return;
		}
		// 居中取最大的 ratio 比例区域，再缩放到 CLIP_WIDTH
		int width = source.getWidth();
		int height = Math.round(width / ratio);
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = Math.round(height * ratio);
		}
		Bitmap clip = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		mBitmap = Bitmap.createScaledBitmap(clip, CLIP_WIDTH, clipHeight, true);
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_clip_image);
		mTitleView.setTitleText(R.string.picture);
		if (mBitmap == null) {
			showToast(R.string.cant_find_pictures);
			finish();
			return;
		}
		mTitleView.setRightTv(R.string.finish);
		mClipImage.setImageBitmap(mBitmap);
	}

	@Override
	protected void initListener() {
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				Intent intent = new Intent();
				intent.putExtra("photo_result", out.toByteArray());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
