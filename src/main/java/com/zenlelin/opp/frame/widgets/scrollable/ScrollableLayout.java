/*
 * Collapses a header by scrolling the whole layout. On each MOVE past the touch slop,
 * dispatchTouchEvent decides whether the layout scrolls itself or the children get the event,
 * asking the delegate whether the inner list can still scroll toward its top. While the layout
 * scrolls, the children are sent one synthetic CANCEL; when the header reaches an end mid-gesture,
 * a synthetic DOWN hands the drag back to them. scrollTo clamps every scroll to 0..maxScroll and
 * onScrollChanged reports each change. The delegate has to be set before the first downward drag
 * on a partly collapsed header.
 */
package com.zenlelin.opp.frame.widgets.scrollable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zenlelin.opp.youjie.R;

/**
 * 可收起头部的布局：子View按 自身高度+maxScroll 测量。手指上滑时先把整个布局向上滚动（收起头部）到 maxScroll，
 * 之后的拖动交给子View里的列表；手指下滑时，列表已到顶（delegate 返回 false）才把头部展开。
 */
public class ScrollableLayout extends FrameLayout {

	private int maxScroll;
	private int touchSlop;
	private float downY;
	private float lastY;
	// 本次手势已超过 touchSlop
	private boolean isMoved;
	// 子View已收到 CANCEL，交还拖动时要先补发 DOWN
	private boolean isChildCancelled;
	private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
	private OnScrollChangedListener onScrollChangedListener;

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollableLayout);
		maxScroll = a.getDimensionPixelSize(R.styleable.ScrollableLayout_scrollable_maxScroll, 0);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
		this.canScrollVerticallyDelegate = delegate;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children get height + maxScroll so they still fill the view after scrolling maxScroll
		// away: a 1000 px layout with maxScroll 200 lays children out in 1200 px but reports 1000
		// for itself.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScroll, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including ones the framework makes, is clamped; y 250 with maxScroll 200
		// lands on 200, and y -10 lands on 0.
		super.scrollTo(x, Math.max(0, Math.min(maxScroll, y)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(t, oldt, maxScroll);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			isMoved = false;
			isChildCancelled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// Until the finger has moved touchSlop from the down point, events go straight to the
			// children, so taps still reach them.
			if (!isMoved && Math.abs(y - downY) < touchSlop) {
				break;
			}
			isMoved = true;
			int dy = (int) (lastY - y);// 正值为手指上滑
			// lastY moves by the whole-pixel part only, so fractions add up instead of being lost:
			// from lastY 100 to y 97.6, dy is 2 and lastY becomes 98.
			lastY -= dy;
			// A sub-pixel move while the layout owns the gesture is swallowed, so the cancelled
			// children see no stray MOVE.
			if (dy == 0 && isChildCancelled) {
				return true;
			}
			int scrollY = getScrollY();
			// Up-drag scrolls while the header is not fully collapsed; down-drag scrolls only
			// while it is partly collapsed and the list cannot scroll further toward its top.
			if ((dy > 0 && scrollY < maxScroll)
					|| (dy < 0 && scrollY > 0 && !canScrollVerticallyDelegate.canScrollVertically(-1))) {
				scrollTo(0, scrollY + dy);
				if (!isChildCancelled) {
					isChildCancelled = true;
					dispatchToChildren(ev, MotionEvent.ACTION_CANCEL);
				}
				return true;
			}
			if (isChildCancelled) {
				// 头部已到尽头，从这一点起把拖动交还给列表
				isChildCancelled = false;
				dispatchToChildren(ev, MotionEvent.ACTION_DOWN);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Children that were cancelled get no UP or CANCEL for a gesture they no longer track.
			if (isChildCancelled) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void dispatchToChildren(MotionEvent ev, int action) {
		// Copies the event so its coordinates match, changes only the action, and goes through
		// super so this class's own routing is skipped.
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(action);
		super.dispatchTouchEvent(event);
		event.recycle();
	}

	public interface CanScrollVerticallyDelegate {
		/**
		 * @param direction 负数为向上（列表能否再往顶部滚）
		 */
		boolean canScrollVertically(int direction);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int y, int oldY, int maxY);
	}
}
