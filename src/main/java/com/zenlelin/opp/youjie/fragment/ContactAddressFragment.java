/*
 * Shows the device contacts in a letter-indexed list and marks which numbers are registered. On
 * first setup it starts an async contact query. The resulting ContactLocalAddressEvent fills the
 * list once, is reposted as a sticky ContactAddressEvent, and is uploaded. The data array in the
 * upload reply becomes a ContactAddressBookEvent, whose handler flags registered contacts by exact
 * phone match. Because the instance is a static single, the list and adapter survive view
 * rebuilds.
 */
package com.zenlelin.opp.youjie.fragment;

import android.content.ContentUris;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.QuickAlphabeticBar;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.task.MyContactAsyncQueryHandler;
import com.zenlelin.opp.youjie.adapter.SendMessageAdapter;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.AddressBookUser;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录：手机通讯录按拼音A-Z排列，右侧字母索引。通讯录只读取并上传一次，服务器返回其中已注册的号码
 */
public class ContactAddressFragment extends BaseFragment {
	/**
	 * Single shared instance, which keeps addressList and the adapter across views.
	 */
	private static ContactAddressFragment fragment;
	@ViewInject(id = R.id.contact_list_view)
	private ListView mListView;
	@ViewInject(id = R.id.fast_scroller)
	private QuickAlphabeticBar alphabeticBar;
	private QuickAdapter<ContactAddress> adapter;
	// 手机通讯录，收到第一份查询结果后不再替换
	private List<ContactAddress> addressList;

	public static ContactAddressFragment getInstance() {
		if (fragment == null) {
			fragment = new ContactAddressFragment();
		}
		return fragment;
	}

	/**
	 * Exposes the index bar to other classes; it is null until the view has been injected.
	 */
	public QuickAlphabeticBar getAlphabeticBar() {
		return alphabeticBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact_address);
	}

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
		// Queried only while no list is held, so a rebuilt view reuses the list instead of reading
		// contacts again; a second result arriving after one is held is ignored by the handler.
		if (addressList == null) {
			new MyContactAsyncQueryHandler(activity.getContentResolver())
					.asyncQueryContact(EventBus.getDefault());
		}
	}

	@Override
	protected void initComponent() {
		// Created once and attached to the new ListView on each rebuild.
		if (adapter == null) {
			adapter = new QuickAdapter<ContactAddress>(activity, R.layout.item_contact_address) {
				@Override
				protected void convert(BaseAdapterHelper helper, final ContactAddress item) {
					// 有头像时从通讯录读取，否则显示默认头像
					String photo = item.getPhotoId() > 0 ? ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, item.getContactId()).toString() : "";
					helper.setText(R.id.name, item.getDisplayName())
							.setText(R.id.number, item.getPhoneNum())
							.setVisible(R.id.number, View.VISIBLE)
							.setImageUrl(R.id.avatar, photo)
							.setText(R.id.invite, item.isRegister() ? "已注册" : "邀请");
					// Registered contacts keep an active button that only shows a toast; the
					// others send an invitation request for their number.
					helper.setOnClickListener(R.id.invite, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (item.isRegister()) {
								showToast("已注册");
							} else {
								invitation(item.getPhoneNum());
							}
						}
					});
				}
			};
		}
		mListView.setAdapter(adapter);
		alphabeticBar.init(activity);
		alphabeticBar.setListView(mListView);
		// The index is restored at once if contacts were loaded before this view was built.
		if (addressList != null) {
			showAlphabeticBar();
		}
	}

	@Override
	protected void initListener() {
	}

	private void showAlphabeticBar() {
		// Builds the letter index from the held list, so it must not run while addressList is
		// null.
		alphabeticBar.setAlphaIndexer(SendMessageAdapter.getAlphaIndexer(addressList));
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 手机通讯录查询完成：显示列表，供通讯录搜索使用（sticky），并上传服务器查询已注册的号码
	 */
	public void onEventMainThread(MessageEvent.ContactLocalAddressEvent event) {
		// The first result wins; later results, such as one from a repeated query, are ignored.
		if (addressList != null) {
			return;
		}
		addressList = event.getList();
		adapter.replaceAll(addressList);
		showAlphabeticBar();
		// Posted as sticky, so a subscriber that registers later still receives the list.
		EventBus.getDefault().postSticky(new MessageEvent.ContactAddressEvent(addressList));
		// Called only here, so the upload happens once per held list.
		uploadAddressBook();
	}

	private void uploadAddressBook() {
		UserAPI.uploadAddressBook(addressList, new GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "uploadAddressBook---" + result.toString());
				try {
					// The payload is an object whose data array lists the registered numbers; if
					// the array is missing or the JSON is bad, the error is printed and the flags
					// stay unchanged.
					JSONObject json = new JSONObject(result.getResult());
					List<AddressBookUser> users = JsonUtil.fromJson(json.getJSONArray("data").toString(),
							new TypeToken<List<AddressBookUser>>() {
							});
					EventBus.getDefault().post(new MessageEvent.ContactAddressBookEvent(users));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "uploadAddressBook---" + result.toString());
			}
		});
	}

	/**
	 * 按号码标出已注册的联系人
	 */
	public void onEventMainThread(MessageEvent.ContactAddressBookEvent event) {
		// A set gives constant-time lookup and merges duplicate numbers.
		Set<String> phones = new HashSet<String>();
		for (AddressBookUser user : event.getAddressBookUsers()) {
			phones.add(user.getPhoneNum());
		}
		// addressList is set before the upload starts, so it is not null here.
		for (ContactAddress address : addressList) {
			// The match is exact text, so the same number written with and without spaces does not
			// match.
			address.setRegister(phones.contains(address.getPhoneNum()));
		}
		// Redraws the rows so each button's text switches between the invite and registered
		// labels.
		adapter.notifyDataSetChanged();
	}

	private void invitation(String mobilePhone) {
		// The dialog is hidden on both success and failure.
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
}
