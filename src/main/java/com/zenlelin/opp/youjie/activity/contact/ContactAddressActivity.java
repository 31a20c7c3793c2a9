/*
 * Lets the user pick people from the phone's contacts and have the server text them a share of
 * either a project or the app. The extras "op" and "value" choose the mode and the project id.
 * initListener starts an asynchronous contacts query that reports through the default EventBus.
 * The ContactLocalAddressEvent it produces fills a SendMessageAdapter and sets up the alphabetic
 * fast-scroll bar. The title bar's save button reads the selected phones from the adapter, calls
 * the matching UserAPI share method and closes the screen on success.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.QuickAlphabeticBar;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.frame.widgets.view.TitleView.OnViewClickListener;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.MyContactAsyncQueryHandler;
import com.zenlelin.opp.youjie.adapter.SendMessageAdapter;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.MessageEvent.ContactLocalAddressEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactAddressActivity extends FrameActivity implements
		OnItemClickListener {

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.contact_list)
	private PullToRefreshListView mListView;
	@ViewInject(id = R.id.fast_scroller)
	private QuickAlphabeticBar alphabeticBar;
	private SendMessageAdapter adapter;
	private MyContactAsyncQueryHandler queryHandler;
	/**
	 * These defaults are replaced by the intent extras in receiveDataFromPreActivity.
	 */
	private String op = "";
	private String loanId = "";

	@Override
	protected void receiveDataFromPreActivity() {
		op = getIntent().getStringExtra("op");
		loanId = getIntent().getStringExtra("value");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_contact_address);
		mTitleView.setLeftBtn(new OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText("请选择好友");
		mTitleView.setRightImage(R.drawable.save);
		mTitleView.setRightBtn(new OnViewClickListener() {
			@Override
			public void onClick(View v) {
				// 通讯录还没读出来时没有可选的人
				if (adapter == null)
					return;
				// The selection is sent in its string form as the phone parameter of both share
				// calls.
				String phoneParam = adapter.getSelectedPhone().toString();
				// Any op other than "shareLoan" or "shareAPP" makes the button do nothing.
				if (op.equals("shareLoan")) {
					// 分享项目发送短信
					shareProjectByMessage(loanId, phoneParam);
				} else if (op.equals("shareAPP")) {
					// 分享app发送短信
					shareAppByMessage(phoneParam);
				}
			}
		});
	}

	@Override
	protected void initListener() {
		// The query runs off the main thread; its result comes back as a ContactLocalAddressEvent
		// handled in onEventMainThread.
		queryHandler = new MyContactAsyncQueryHandler(getActivity()
				.getContentResolver());
		queryHandler.asyncQueryContact(EventBus.getDefault());
	}

	public void onEventMainThread(ContactLocalAddressEvent event) {
		setAdapter(event.getList());
	}

	/**
	 * The first list creates the adapter, attaches the click listener and prepares and shows the
	 * fast-scroll bar, all once. Later lists only refresh the existing adapter.
	 */
	private void setAdapter(List<ContactAddress> list) {
		if (adapter == null) {
			adapter = new SendMessageAdapter(getActivity(), list, alphabeticBar);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
			alphabeticBar.init(this);
			alphabeticBar.setListView(mListView.getRefreshableView());
			alphabeticBar.setHeight(alphabeticBar.getHeight());
			alphabeticBar.setVisibility(View.VISIBLE);
		} else {
			adapter.refresh(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 项目短信分享
	 * 
	 * @param loanId
	 * @param phone
	 */
	private void shareProjectByMessage(String loanId, String phone) {
		showLoadingDialog();
		UserAPI.shareProjectByMessage(loanId, phone,
				new GsonListener<Result>() {
					@Override
					public void onSuccessResponse(Result result) {
						LogUtil.i("msg", "shareProjectByMessage-----"
								+ result.toString());
						hideLoadingDialog();
						// The screen closes only after the server confirms the send.
						finish();
						showToast("短信已发送");
					}

					@Override
					public void onFailResponse(Result result) {
						LogUtil.i("msg", "shareProjectByMessage-----"
								+ result.toString());
						// On failure the dialog closes but the screen stays open with the
						// selection kept.
						hideLoadingDialog();
					}
				});
	}

	/**
	 * 应用短信分享
	 * 
	 * @param phone
	 */
	private void shareAppByMessage(String phone) {
		showLoadingDialog();
		UserAPI.shareAppByMessage(phone, new GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg",
						"shareAppByMessage-----" + result.toString());
				showToast("短信已发送");
				finish();
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg",
						"shareAppByMessage-----" + result.toString());
				hideLoadingDialog();
			}
		});
	}
}
