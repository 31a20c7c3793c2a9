/*
 * Lets the user reorder grid cells by long-pressing one and dragging a bitmap snapshot of it under
 * the finger. dispatchTouchEvent records the down point, the long-click listener passes it to
 * startDrag to build the snapshot and hide the source cell through the adapter, onTouchEvent swaps
 * items while the snapshot exists, and dispatchDraw paints the snapshot on top. A non-null
 * mDragBitmap is the shared sign that a drag is in progress.
 */
package com.zenlelin.opp.frame.widgets.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Map;

/**
 * 可长按拖动排序的GridView，adapter须实现 DragGridBaseAdapter。
 * 长按一格后它随手指移动，经过别的格子时 reorderItems 调整顺序；松手结束。
 * 添加照片的"+"格（item_text 为 "-2"）始终在最后，不能拖动也不能被换位；单击仍走 OnItemClickListener。
 */
public class DragGridView extends GridView {

	/**
	 * Position currently held by the dragged item; it follows the item after each swap and is
	 * INVALID_POSITION when idle.
	 */
	private int mDragPosition = INVALID_POSITION;
	// 被拖动格子的镜像，画在手指位置
	private Bitmap mDragBitmap;
	/**
	 * Down point saved in dispatchTouchEvent, because the long-click callback receives no
	 * coordinates.
	 */
	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	// 按下点相对格子左上角的偏移
	private int mOffsetX;
	private int mOffsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (isAddItem(position)) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	private boolean isAddItem(int position) {
		return "-2".equals(((Map<?, ?>) getAdapter().getItem(position)).get("item_text"));
	}

	private void startDrag(View view, int position) {
		mDragPosition = position;
		// Keeps the snapshot under the same spot of the finger: a press at x 230 on a cell whose
		// left is 200 gives mOffsetX 30, so the bitmap is drawn at mMoveX - 30.
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mMoveX = mDownX;
		mMoveY = mDownY;
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// 放在ScrollView等容器中时，拖动期间不让父容器抢走触摸
		getParent().requestDisallowInterceptTouchEvent(true);
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no snapshot there is no drag, so scrolling and clicks follow normal GridView
		// handling.
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			int position = pointToPosition(mMoveX, mMoveY);
			// E.g. dragging from 2 over 4 calls reorderItems(2, 4), hides cell 4 and makes 4 the
			// drag position, so the next swap starts from there.
			if (position != INVALID_POSITION && position != mDragPosition && !isAddItem(position)) {
				DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
				adapter.reorderItems(mDragPosition, position);
				adapter.setHideItem(position);
				mDragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((DragGridBaseAdapter) getAdapter()).setHideItem(-1);
			mDragBitmap.recycle();
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			invalidate();
			// 让GridView复位自身的触摸状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so the snapshot sits above every cell.
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
		}
	}
}
