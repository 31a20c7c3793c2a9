/*
 * Vertical index bar that draws # and A-Z in equal slices of its height. onTouchEvent maps the
 * touch y to a slice, shows that letter in the overlay TextView found by init, and jumps the bound
 * ListView to the row stored for the letter in alphaIndexer. init, setListView and setAlphaIndexer
 * can each be skipped; the matching step is then left out.
 */
package com.zenlelin.opp.frame.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.youjie.R;

import java.util.HashMap;

/**
 * 通讯录右侧的字母索引条（#、A-Z）：按住或滑过某个字母时，浮层显示该字母，
 * 列表跳到 alphaIndexer 中该字母的第一行，松开后浮层隐藏
 */
public class QuickAlphabeticBar extends View {

	/**
	 * 27 symbols with # at index 0; drawing and touch mapping both use this order.
	 */
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private TextView mDialogText;
	private ListView mList;
	// 字母 -> 该字母第一行在adapter中的位置
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Height that touches are mapped over; onSizeChanged sets it, so a later size change
	 * overwrites a value given to setHeight.
	 */
	private float mHeight;
	private Paint paint = new Paint();

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 取界面中 id 为 fast_position 的TextView作为字母浮层
	 */
	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHeight(float height) {
		mHeight = height;
	}

	public TextView getDialogText() {
		return mDialogText;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets height / 27; the text is at most 12 sp and shrinks to 80% of a slice on
		// short bars. With slice 30 and text 24, the baseline is at 30 × (i + 1) - 3, centring the
		// text in its slice.
		float itemHeight = getHeight() / (float) LETTERS.length();
		paint.setTextSize(Math.min(itemHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f,
					itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// E.g. mHeight 540 and y 100 give 100 / 540 × 27 = 5.0, so index 5, the letter E.
		int index = (int) (event.getY() / mHeight * LETTERS.length());
		// Drags above or below the bar give negative or too-large indexes; the clamp keeps them on
		// # or Z.
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		String letter = LETTERS.substring(index, index + 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (mDialogText != null) {
				mDialogText.setText(letter);
				mDialogText.setVisibility(View.VISIBLE);
			}
			// Letters missing from the indexer leave the list where it is.
			if (mList != null && alphaIndexer != null && alphaIndexer.containsKey(letter)) {
				// 列表可能带有头部（如下拉刷新的头），位置要加上头部数
				mList.setSelection(alphaIndexer.get(letter) + mList.getHeaderViewsCount());
			}
			break;
		// UP, CANCEL and any other action hide the overlay.
		default:
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Returning true keeps the MOVE events of the gesture coming to this view.
		return true;
	}
}
