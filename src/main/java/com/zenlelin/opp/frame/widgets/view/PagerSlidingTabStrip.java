/*
 * Horizontal tab bar bound to a ViewPager whose adapter must already be set, because setViewPager
 * reads the page count and titles from it. setViewPager builds one TextView per page in a
 * LinearLayout and installs PageListener on the pager, which forwards every callback to the
 * listener given to setOnPageChangeListener. Scroll callbacks update currentPosition and
 * currentPositionOffset, which onDraw uses to slide the indicator between neighbouring tabs, and
 * scroll the strip so the current tab stays near the left edge. Selection changes and the text and
 * layout setters restyle the tabs through updateTabStyles.
 */
package com.zenlelin.opp.frame.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelin.opp.youjie.R;

/**
 * ViewPager的标签栏：每页一个标签（文字取 getPageTitle），点击标签切换页面，
 * 底部指示条随页面滑动移动，选中标签的文字用 selectedTextColor
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	// 使用者设置的页面监听，所有回调都转发给它
	private OnPageChangeListener delegatePageListener;

	/**
	 * Number of tabs built by the last setViewPager; while it is 0, onDraw and scrollToChild
	 * return early.
	 */
	private int tabCount;
	private int currentPosition = 0;
	/**
	 * Fraction, from 0 up to but not including 1, scrolled from currentPosition toward the next
	 * page, as reported by onPageScrolled.
	 */
	private float currentPositionOffset = 0f;
	/**
	 * Page whose tab gets selectedTabTextColor; it changes on selection, not while scrolling.
	 */
	private int selectedPosition = 0;
	/**
	 * Last x passed to scrollTo, kept to skip repeated scrolls to the same place.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	/**
	 * When true the tabs share the width equally through weight 1; otherwise each one wraps its
	 * text.
	 */
	private boolean shouldExpand = false;
	// 以下尺寸在构造时由 dp/sp 换算为 px
	private int scrollOffset = 52;
	private int indicatorHeight = 4;
	private int underlineHeight = 1;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int tabTextSize = 13;
	private int tabBackgroundResId = R.drawable.background_tab;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the strip's width when the tabs are narrower, which
		// expanded tabs need.
		setFillViewport(true);
		// Makes sure onDraw runs, since it paints the indicator, underline and dividers.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// E.g. at density 2.0, scrollOffset 52 becomes 104 px and indicatorHeight 4 becomes 8 px;
		// the cast drops fractions.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

		// XML attributes override the converted defaults and are read in px; scrollOffset,
		// dividerPadding and tabPadding have no attribute here and keep their defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		tabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabTextSize, tabTextSize);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// The 1 is in px and is not scaled by density.
		dividerPaint.setStrokeWidth(1);
	}

	/**
	 * 按pager的adapter建立标签，并接管pager的页面监听（使用者的监听经 setOnPageChangeListener 设置）
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// A listener set directly on the pager later would replace PageListener and stop the
		// indicator from following the pages.
		pager.setOnPageChangeListener(new PageListener());
		// Clearing first lets setViewPager be called again, e.g. after the adapter's page count
		// has changed.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Starts on the pager's current page so the indicator and the highlight agree before any
		// scroll callback.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Layout params are rebuilt on every call, so setShouldExpand can switch between
			// weighted and wrapped widths.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// tabTextSize already holds px, so PX keeps it from being scaled a second time.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
	}

	/**
	 * 滚动标签栏，使当前标签离左边 scrollOffset
	 */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// E.g. tab 2 has left 300, offset 40 and scrollOffset 104, so newScrollX is 300 + 40 - 104
		// = 236. The first tab with no offset is not shifted, so the strip rests at 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips scrollTo when nothing changed, since onPageScrolled fires for every frame of a
		// swipe.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		final int height = getHeight();
		// 指示条：在当前标签与下一个标签之间按滑动比例插值
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// E.g. the current tab spans 0..200, the next 200..300 and the offset is 0.5, giving an
		// indicator from 100 to 250. The last tab has no next tab and keeps its own bounds.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		// 底线
		rectPaint.setColor(underlineColor);
		// Spans the whole container, so the underline scrolls with the tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 分割线
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab but the last, inset vertically by
		// dividerPadding.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The page fraction becomes px inside the current tab: 0.25 of a 200 px tab scrolls 50
			// px further.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the swipe settles, aligns to the current page's tab with no offset, in case
				// the last scroll callback left a partial one.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only selection recolors the tabs; during a swipe the highlight stays on the old tab
			// until this callback.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Receives each PageListener callback after the strip has updated itself.
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Setters that change text or layout restyle every tab, while the color and height setters
	 * only redraw.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * @param resId 标签背景，0为无背景
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
