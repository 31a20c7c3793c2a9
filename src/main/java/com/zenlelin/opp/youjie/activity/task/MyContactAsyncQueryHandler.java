package com.zenlelin.opp.youjie.activity.task;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.easemob.util.HanziToPinyin;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.MessageEvent.ContactLocalAddressEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 异步查询手机通讯录（姓名、号码），按姓名拼音A-Z排序后以ContactLocalAddressEvent发出
 */
public class MyContactAsyncQueryHandler extends AsyncQueryHandler {
	private static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID };
	private EventBus eventBus;

	public MyContactAsyncQueryHandler(ContentResolver cr) {
		super(cr);
	}

	public void asyncQueryContact(EventBus eventBus) {
		this.eventBus = eventBus;
		startQuery(0, null, Phone.CONTENT_URI, PROJECTION, null, null, Phone.SORT_KEY_PRIMARY);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		List<ContactAddress> list = new ArrayList<ContactAddress>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactAddress address = new ContactAddress();
				String number = cursor.getString(2);
				number = number == null ? "" : number.replaceAll("[^0-9]", "");
				// 去掉国家码：+86 138 0000 1111 -> 13800001111
				if (number.length() == 13 && number.startsWith("86")) {
					number = number.substring(2);
				}
				String name = cursor.getString(1) == null ? number : cursor.getString(1);
				address.setContactId(cursor.getLong(0));
				address.setDisplayName(name);
				address.setPhoneNum(number);
				address.setPhotoId(cursor.getLong(3));
				address.setSortKey(getSortKey(name));
				list.add(address);
			}
			cursor.close();
		}
		Collections.sort(list, new Comparator<ContactAddress>() {
			@Override
			public int compare(ContactAddress lhs, ContactAddress rhs) {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}
		});
		eventBus.post(new ContactLocalAddressEvent(list));
	}

	/**
	 * 姓名的大写拼音，如“张三”为ZHANGSAN；不以字母开头的前面加#，首字符即索引字母
	 */
	private String getSortKey(String name) {
		StringBuilder key = new StringBuilder();
		for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(name)) {
			key.append(token.target);
		}
		String sortKey = key.toString().toUpperCase();
		if (sortKey.length() == 0 || sortKey.charAt(0) < 'A' || sortKey.charAt(0) > 'Z') {
			sortKey = "#" + sortKey;
		}
		return sortKey;
	}
}
