package com.easemob.applib.model;

import android.content.Context;

import com.easemob.applib.db.UserDao;
import com.easemob.applib.domain.User;

import java.util.Map;

/**
 * 联系人存在本地数据库
 */
public class MyHXSDKModel extends HXSDKModel {

	public MyHXSDKModel(Context context) {
		super(context);
	}

	public Map<String, User> getContactList() {
		return new UserDao(context).getContactList();
	}

	public void addContact(User user) {
		new UserDao(context).saveContact(user);
	}
}
