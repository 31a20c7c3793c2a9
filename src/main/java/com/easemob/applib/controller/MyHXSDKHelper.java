/*
 * Subclass of HXSDKHelper that supplies a MyHXSDKModel and keeps the contacts in an in-memory map
 * keyed by username. getContactList fills the map from the model once a HX id exists. The add and
 * update methods write to the map and then to the model, so the two stay in step.
 */
package com.easemob.applib.controller;

import com.easemob.applib.domain.User;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.applib.model.MyHXSDKModel;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.youjie.application.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHXSDKHelper extends HXSDKHelper {
	/**
	 * Null until getContactList loads it from the model or setContactList assigns it.
	 */
	private Map<String, User> contactList;

	@Override
	protected void initHXOptions() {
		super.initHXOptions();
	}

	@Override
	protected HXSDKModel createModel() {
		return new MyHXSDKModel(appContext);
	}

	@Override
	public MyHXSDKModel getModel() {
		return (MyHXSDKModel) hxModel;
	}


	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// The model is read only when a HX id exists and nothing is cached yet, so after that
		// first load the cached map is returned until setContactList replaces it.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}
		// With no HX id, each call returns a new empty HashMap, so entries put into it are not
		// kept.
		LogUtil.i("msg", String.valueOf(contactList));
		// 未登录时还没有好友表，给空表
		return contactList != null ? contactList : new HashMap<String, User>();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		// Assigning null makes the next getContactList reload from the model, if a HX id exists.
		this.contactList = contactList;
	}


	/**
	 * 添加联系人（已存在的不添加）
	 * 
	 * @param userList
	 */
	public void addContactList(List<User> userList) {

		// Uses the field directly, so the map must already be set through getContactList or
		// setContactList; usernames already present are skipped, and only new ones reach the
		// model.
		for (User user : userList) {
			if (!contactList.containsKey(user.getUsername())) {
				contactList.put(user.getUsername(), user);
				getModel().addContact(user);
			}
		}

	}

	/**
	 * 添加一个联系人
	 * 
	 * @param contact
	 */
	public void addContact(User contact) {
		if (!contactList.containsKey(contact.getUsername())) {
			contactList.put(contact.getUsername(), contact);
			getModel().addContact(contact);
		}
	}
	

	/**
	 * 更新一个联系人
	 * 
	 * @param contact
	 */
	public void updateContact(User contact) {
		// Only a username already cached is touched; the cached User gets just the new nick, while
		// the model gets the whole passed contact through addContact.
		if (contactList.containsKey(contact.getUsername())) {
			contactList.get(contact.getUsername()).setNick(contact.getNick());
			getModel().addContact(contact);
		}
	}

	/**
	 * 检测用户是否存储过
	 * 
	 * @param hxid
	 * @return
	 */
	public boolean hasSaved(String hxid) {
		// Going through the application's helper means the lazy load in getContactList runs before
		// the lookup.
		User user = BaseApplication.getHxSDKHelper().getContactList().get(hxid);
		return user != null;

	}
}
