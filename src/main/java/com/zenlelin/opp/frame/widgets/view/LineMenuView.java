/*
 * Menu row widget: it inflates view_line_menu into itself, keeps the label TextView and the
 * ImageView, and applies the LineMenu XML attributes once at construction. Afterwards the setters
 * replace the label, or show the image view with a new background.
 */
package com.zenlelin.opp.frame.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.youjie.R;

public class LineMenuView extends FrameLayout {
	private TextView mLabelTv;
	private ImageView mMenuImage;
	
	private String mLabel;
	private Drawable mImage;
	private int mTextSize;
	private int mPaddingLeft;
	
	private int mColor;
	
	private Paint mPaint;

	/**
	 * The setters below use the child views found in the constructors.
	 */
	public LineMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineMenuView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		mPaint = new Paint();
		// Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
		// so the two findViewById calls can find them. getAttrs has to run after that lookup
		// because it writes to mLabelTv.
		LayoutInflater.from(context).inflate(R.layout.view_line_menu,
				this,true);
		
		mLabelTv = (TextView)findViewById(R.id.label);
		mMenuImage = (ImageView)findViewById(R.id.menu_image);
		
		getAttrs(context,attrs);
	}
	public LineMenuView(Context context) {
		this(context, null);
		mPaint = new Paint();
	}
	
	public void setMenuContent(int label,int imageRes){
		mLabelTv.setText(label);
		mMenuImage.setVisibility(View.VISIBLE);
		// The image is set as a background, so it is scaled to the view's bounds rather than used
		// as the view's source.
		mMenuImage.setBackgroundResource(imageRes);
	}
	
	public void setMenuLabel(int label){
		mLabelTv.setText(label);
	}
	
	public void setMenuLabel(String label){
		mLabelTv.setText(label);
	}
	
	public void setMenuImage(int image){
		mMenuImage.setVisibility(View.VISIBLE);
		mMenuImage.setBackgroundResource(image);
	}
	
	
	private void getAttrs(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineMenu);
		try{
			mLabel = a.getString(R.styleable.LineMenu_menuLabel);
			mImage = a.getDrawable(R.styleable.LineMenu_menuImage);
			// When an attribute is absent, the defaults are #333333 for the color, 36 px for the
			// text size and 0 for the left padding.
			mColor = a.getColor(R.styleable.LineMenu_menuLabelColor, Color.parseColor("#333333"));
			mTextSize = a.getDimensionPixelOffset(R.styleable.LineMenu_menuTextSize, 36);
			mPaddingLeft = a.getDimensionPixelOffset(R.styleable.LineMenu_menuPaddingLeft, 0);
			
			// An absent menuLabel yields null, which keeps the text from the layout.
			if(mLabel!=null){
				mLabelTv.setText(mLabel);
			}
			
			// Only the left padding is replaced; the other three sides keep their layout values.
			mLabelTv.setPadding(mPaddingLeft, mLabelTv.getPaddingTop(), mLabelTv.getPaddingRight(), mLabelTv.getPaddingBottom());
			
		}finally{
			// Recycling in finally returns the TypedArray even if a lookup throws.
			a.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
	}
}
