package com.easemob.applib.widget.photoview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片点击: 记下触点, 点击时把触点在控件上的相对位置 (0~1) 交给监听器
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnClickListener {
	private OnPhotoTapListener photoTapListener;
	private float lastX;
	private float lastY;

	@SuppressLint("ClickableViewAccessibility")
	public PhotoViewAttacher(ImageView imageView) {
		imageView.setOnTouchListener(this);
		imageView.setOnClickListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		return false;
	}

	@Override
	public void onClick(View v) {
		if (photoTapListener != null) {
			photoTapListener.onPhotoTap(v, v.getWidth() > 0 ? lastX / v.getWidth() : 0,
					v.getHeight() > 0 ? lastY / v.getHeight() : 0);
		}
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
