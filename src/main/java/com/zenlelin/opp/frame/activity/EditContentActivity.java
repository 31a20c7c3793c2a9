package com.zenlelin.opp.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

/**
 * 编辑一段文字（昵称、签名、备注等）：extras 为 title、maxLength、content、hint（见 YoujieUtils.setEditContentBundle），
 * 保存时以 "content" 返回；返回键不带数据关闭
 */
public class EditContentActivity extends FrameActivity {

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.limit_content)
	private EditText mContent;
	@ViewInject(id = R.id.remainder)
	private TextView mRemainder;

	private String title;
	private int maxLength;
	private String content;
	private String hint;

	@Override
	protected void receiveDataFromPreActivity() {
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		maxLength = bundle.getInt("maxLength");
		content = bundle.getString("content");
		hint = bundle.getString("hint");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_edit_content);
		mTitleView.setTitleText(title);
		mTitleView.setRightTv(R.string.save);
		mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mContent.setHint(hint);
		mContent.setText(content);
		mContent.setSelection(mContent.length());
		mRemainder.setText(String.valueOf(maxLength - mContent.length()));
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
				Intent intent = new Intent();
				intent.putExtra("content", mContent.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 剩余可输入的字数
				mRemainder.setText(String.valueOf(maxLength - s.length()));
			}
		});
	}
}
