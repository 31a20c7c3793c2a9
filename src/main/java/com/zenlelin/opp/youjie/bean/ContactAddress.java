/*
 * Mutable record for one phone contact. Unlike the server beans, it has setters, so it can be
 * built field by field and its register flag can be flipped once registration status is known.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 手机通讯录联系人，sortKey为姓名拼音（A-Z索引用），register表示号码已注册
 */
public class ContactAddress {
	private String displayName;
	private String phoneNum;
	private long contactId;
	/**
	 * Zero or less means there is no photo, and the list then shows the default avatar instead of
	 * a contacts URI.
	 */
	private long photoId;
	private String sortKey;
	/**
	 * False until the server's list of registered numbers arrives; it is then set by exact
	 * phone-number match.
	 */
	private boolean register;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}
}
