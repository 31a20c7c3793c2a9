/*
 * Loan search screen: initListener attaches the list adapter and, when the launching Intent's
 * extras carry a non-empty "content" string, puts it in the search box and searches at once. The
 * search button runs the same searchProject. That method shows a loading dialog, sends the box
 * text through HomeAPI, and on success parses the "data" member of the returned JSON into Loan
 * objects that replace the list contents. Two onEventMainThread handlers update the praise and
 * follow flags of matching loans already in the list.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.adapter.LoanProjectAdapter;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends FrameActivity implements View.OnClickListener {

	@ViewInject(id = R.id.backpress_btn)
	private Button backpress_btn;
	@ViewInject(id = R.id.search_content_et)
	private EditText search_content_et;
	@ViewInject(id = R.id.search_btn)
	private Button search_btn;
	@ViewInject(id = R.id.list_project)
	private ListView list_project;
	private LoanProjectAdapter mAdapter;

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void initListener() {
		backpress_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		// The adapter is created before the automatic search below, because the search callback
		// writes into mAdapter.
		mAdapter = new LoanProjectAdapter(getActivity());
		list_project.setAdapter(mAdapter);
		// 获取内容并显示
		Bundle mBundle = getIntent().getExtras();
		String content = mBundle.getString("content");
		if (!CheckUtil.isNull(content)) {
			search_content_et.setText(content);
			searchProject();
		}
	}

	/**
	 * 根据输入的内容进行查询
	 */
	private void searchProject() {
		showLoadingDialog();
		String content = search_content_et.getText().toString();
		// The query is whatever the box holds when this is called, so an initial search uses the
		// Intent text just copied into it.
		HomeAPI.searchLoanRequestHandler(content, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				// 获取项目列表数据
				try {
					// result.getResult() is parsed as a JSON object, and its "data" string is
					// converted into an ArrayList of Loan through a Gson TypeToken.
					JSONObject jsonObj = new JSONObject(result.getResult());
					String data = jsonObj.getString("data");
					Type type = new TypeToken<ArrayList<Loan>>() {
					}.getType();
					ArrayList<Loan> mResults = JsonUtil.fromJson(data, type);
					// A null parse result keeps the previous rows, but the adapter is still
					// notified.
					if (mResults != null) {
						mAdapter.replaceAll(mResults);
					}
					mAdapter.notifyDataSetChanged();

					LogUtil.i("msg", result.toString());
					hideLoadingDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
			}
		});

	}

	/**
	 * 点赞响应
	 * 
	 * @param praiseEvent
	 */
	public void onEventMainThread(MessageEvent.PraiseEvent praiseEvent) {
		String id = praiseEvent.getLoanId();
		// The ArrayList copy is shallow, so the setters below change the same Loan objects the
		// adapter holds; replaceAll then reloads them.
		List<Loan> list = new ArrayList<Loan>(mAdapter.getData());
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				// The boolean is stored as a string, so true becomes "true"; every loan whose id
				// matches gets the flag.
				list.get(i).setIsPraise(praiseEvent.isPraise() + "");

			}
		}
		mAdapter.replaceAll(list);
	}

	/**
	 * 关注响应
	 * 
	 * @param attentionEvent
	 */
	public void onEventMainThread(MessageEvent.AttentionEvent attentionEvent) {
		String id = attentionEvent.getUserId();
		List<Loan> list = new ArrayList<Loan>(mAdapter.getData());
		for (int i = 0; i < list.size(); i++) {
			// Matching is by the loan's user id, so following one user updates every listed loan
			// from that user.
			if (id.equals(list.get(i).getUserId())) {
				list.get(i).setIsAttention(attentionEvent.isAttention() + "");

			}
		}
		mAdapter.replaceAll(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress_btn: {
			onBackPressed();
		}
			break;
		case R.id.search_btn: {
			searchProject();
		}
			break;
		default:
			break;
		}
	}

}
