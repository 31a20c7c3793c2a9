/*
 * Title bar widget that inflates view_title, registers itself as the click handler of five child
 * views, and forwards each click to the OnViewClickListener the caller set for that slot. The
 * center title comes from the titleText XML attribute or from the setters. The right-side and
 * second-button setters also make their view visible, and the listener setters only store a
 * callback that onClick reads later.
 */
package com.zenlelin.opp.frame.widgets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelin.opp.youjie.R;

public class TitleView extends FrameLayout implements android.view.View.OnClickListener{
	private LinearLayout mLeftBtnContainer;
	
	private Button mLeftBtn;
	private Button mRightBtn;
	private Button mSecondBtn;
	private TextView mRightTv;
	private TextView mTitleTextTv;
	
	private OnViewClickListener mOnRightButtonClickListener;
	private OnViewClickListener mOnLeftButtonClickListener;
	private OnViewClickListener mOnSecondClickListener;
	private OnViewClickListener mOnRightTextViewClickListener;
	
	public TitleView(Context context) {
		this(context, null);
	}
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title,
				this,true);
		
		mLeftBtnContainer = (LinearLayout)findViewById(R.id.left_btn_container);
				
		mLeftBtn = (Button)findViewById(R.id.left_btn);
		mTitleTextTv = (TextView)findViewById(R.id.title_text);
		mRightBtn = (Button)findViewById(R.id.right_btn);
		mSecondBtn = (Button)findViewById(R.id.second_btn);
		mRightTv = (TextView)findViewById(R.id.right_tv);
		
		// The left container, the three buttons and the right text view all route to onClick
		// below, which dispatches by view id.
		mLeftBtnContainer.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mSecondBtn.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		
		getAttrs(context, attrs);
	}
	
	private void getAttrs(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		try{
			// The title text is null when the attribute is absent, which leaves the layout's text in
			// place.
			String titleText = a.getString(R.styleable.TitleView_titleText);
			if(titleText != null){
				mTitleTextTv.setText(titleText);
			}
			
		}finally{
			a.recycle();
		}
	}
	
	public void setTitleText(String title){
		mTitleTextTv.setText(title);
	}
	public void setTitleText(int title){
		mTitleTextTv.setText(title);
	}
	
	public void hideTitleText(){
		// INVISIBLE keeps the title's space in the layout, while removeTitleText uses GONE to
		// collapse it.
		mTitleTextTv.setVisibility(View.INVISIBLE);
	}

	public void removeTitleText(){
		mTitleTextTv.setVisibility(View.GONE);
	}
	
	public void setLeftBtn(OnViewClickListener listener){
		this.mOnLeftButtonClickListener = listener;
	}
	
	public void setLeftImage(int image){
		mLeftBtn.setBackgroundResource(image);
	}
	
	public void hideLeftBtn(){
		// Clearing the listener also silences the left container, which stays visible and still
		// reaches the same case in onClick.
		mOnLeftButtonClickListener = null;
		mLeftBtn.setVisibility(View.INVISIBLE);
	}
	
	
	@SuppressLint("NewApi")
	public void setRightImage(int image){
		// Each of these setters makes its view visible first, so one call both shows and fills it.
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setBackgroundResource(image);
	}
	
	public void setRightBtnText(String text){
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(text);
	}
	
	@SuppressLint("NewApi")
	public void setSecondImage(int image){
		mSecondBtn.setVisibility(View.VISIBLE);
		mSecondBtn.setBackgroundResource(image);	
	}
	/**
	 * 右button控制事件
	 * @param listener
	 */
	public void setRightBtn(OnViewClickListener listener){
		this.mOnRightButtonClickListener = listener;
	}
	
	/**
	 * 第二个button控制事件
	 * @param listener
	 */
	public void setSecondBtn(OnViewClickListener listener){
		this.mOnSecondClickListener = listener;
	}
	
	public void setRightTv(String text){
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(text);
	}
	
	public void setRightTv(int text){
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(text);
	}
	
	public void setRightTvListener(OnViewClickListener listener){
		this.mOnRightTextViewClickListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Every listener is optional, and a click on a slot with none set is ignored.
		switch(v.getId()){
		// The container and the button share one listener, which receives whichever of the two
		// views was tapped.
		case R.id.left_btn_container:
		case R.id.left_btn:
			if(mOnLeftButtonClickListener != null){
				mOnLeftButtonClickListener.onClick(v);
			}
			break;
		case R.id.right_btn:
			if(mOnRightButtonClickListener != null){
				mOnRightButtonClickListener.onClick(v);
			}
			break;
		case R.id.right_tv:
			if(mOnRightTextViewClickListener != null){
				mOnRightTextViewClickListener.onClick(v);
			}
			break;
		case R.id.second_btn:
			if(mOnSecondClickListener != null){
				// This slot passes the TitleView itself, not the tapped button, so v.getId()
				// inside the listener gives this view's id.
				mOnSecondClickListener.onClick(this);
			}
			break;
		}
	}
	
	/**
	 * This single-method callback is shared by all four slots; its argument is the view that
	 * onClick hands over.
	 */
	public interface OnViewClickListener{
		abstract void onClick(View v);
	}
}
