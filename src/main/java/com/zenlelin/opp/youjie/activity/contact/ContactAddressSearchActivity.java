/*
 * Filters the phone's contacts by name or number and lets the user invite the ones not yet
 * registered. The extras "page" and "key" choose the title and an initial keyword. The full
 * contact list arrives as a ContactAddressEvent and is kept in addressList; if a key was passed,
 * it is filtered right away. Each later search action filters the stored list again and replaces
 * the adapter's rows. A row's invite button calls UserAPI.invitation unless the contact is already
 * registered.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.frame.widgets.view.TitleView.OnViewClickListener;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.MyContactAsyncQueryHandler;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.MessageEvent.ContactAddressEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactAddressSearchActivity extends FrameActivity implements
		OnEditorActionListener {

	/**
	 * A page of 0, which is also what getInt returns when the extra is missing, gives the
	 * contacts-search title.
	 */
	private int page;
	private String key;
	private String type;

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(id = R.id.key_word)
	private EditText mKeyWordEt;
	private MyContactAsyncQueryHandler queryHandler;
	private QuickAdapter<ContactAddress> adapter;
	// 所有联系人
	private List<ContactAddress> addressList;

	@Override
	protected void receiveDataFromPreActivity() {
		// Without extras, page stays 0 and key stays null, which the key field shows as text
		// through StringUtil.toString.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			page = bundle.getInt("page");
			key = bundle.getString("key");
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_contact_search);
		mTitleView.setLeftBtn(new OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText(R.string.contact_search);
		mKeyWordEt.setText(StringUtil.toString(key));
		if (page == 0) {
			mTitleView.setTitleText("搜索通信录");
		}
		initAdapter();
	}

	/**
	 * 按号码或名字筛选联系人
	 */
	private void searchFriend(String key) {
		// Matching is a case-sensitive substring test on number or name: the key "138" matches
		// "13800001111". Before the contact list has arrived, addressList is null and the rows are
		// left as they are.
		List<ContactAddress> matches = new ArrayList<ContactAddress>();
		if (addressList != null) {
			for (ContactAddress address : addressList) {
				if (address.getPhoneNum().contains(key)
						|| address.getDisplayName().contains(key)) {
					matches.add(address);
				}
			}
			adapter.replaceAll(matches);
		}
	}

	public void onEventMainThread(ContactAddressEvent event) {
		addressList = event.getAddress();
		// A keyword passed by the caller is applied as soon as contacts are available; otherwise
		// the list stays empty until the user searches.
		if (!StringUtil.isEmpty(key)) {
			searchFriend(key);
		}
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new QuickAdapter<ContactAddress>(this,
					R.layout.item_contact_address) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						ContactAddress item) {
					helper.setText(R.id.name, item.getDisplayName());
					helper.setText(R.id.number, item.getPhoneNum());
					helper.setVisible(R.id.number, View.VISIBLE);// 将手机号码显示

					// A photo id of 0 or less means no picture. Otherwise the photo stream is
					// opened by contact id and decoded for the avatar.
					if (item.getPhotoId() <= 0) { // 如果没有头像即为0
						helper.setImageResource(R.id.avatar,
								R.drawable.default_avatar);
					} else {
						// 否则就有头像
						Uri uri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								item.getContactId());
						InputStream input = ContactsContract.Contacts
								.openContactPhotoInputStream(context
										.getContentResolver(), uri);
						Bitmap contactPhoto = BitmapFactory
								.decodeStream(input);
						helper.setImageBitmap(R.id.avatar, contactPhoto);
					}

					// The label shows registration state; the click listener checks the same flag.
					if (item.isRegister()) {
						helper.setText(R.id.invite, "已注册");
					} else {
						helper.setText(R.id.invite, "邀请");
					}
					helper.setOnClickListener(R.id.invite, new MyClickListener(
							item));
				}
			};
		}
		// The adapter starts with no rows and is filled only through searchFriend.
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		mKeyWordEt.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Empty input returns false so the editor handles the key itself.
		if (StringUtil.isEmpty(v.getText().toString())) { // 输入为空时
			return false;
		}
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchFriend(v.getText().toString());
		}
		return true;
	}

	private void invitation(String mobilePhone) {
		showLoadingDialog();
		UserAPI.invitation(mobilePhone, new GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "invitation---" + result.toString());
				showToast("已发送邀请");
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "invitation---" + result.toString());
				hideLoadingDialog();
			}
		});
	}

	/**
	 * One listener per bound row, holding that row's contact so a click invites the right number.
	 */
	private class MyClickListener implements OnClickListener {
		private ContactAddress contact;

		public MyClickListener(ContactAddress contact) {
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.invite:
				// Registered contacts get only a toast and no request.
				if (contact.isRegister()) {
					showToast("已注册");
				} else {
					// 发送邀请
					invitation(contact.getPhoneNum());
				}
				break;
			}
		}
	}
}
