/*
 * Fans or followed users plus a total count. The total is held apart from data, so it need not
 * equal data.size().
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 粉丝/关注列表，total为总数
 */
public class ContactUserList {
	private long total;
	/**
	 * Null if the response has no list, since the field has no default.
	 */
	private List<ContactUser> data;

	public long getTotal() {
		return total;
	}

	public List<ContactUser> getData() {
		return data;
	}

	/**
	 * 一条关注关系：attentionUser关注了beAttentionUser，其余字段为对方的资料，status为"new"表示新粉丝
	 */
	public static class ContactUser {
		private String attentionUser;
		private String beAttentionUser;
		private String nickname;
		private String portrait;
		private String remarks;
		private String addressBookUser;
		private String status;

		public String getAttentionUser() {
			return attentionUser;
		}

		public String getBeAttentionUser() {
			return beAttentionUser;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPortrait() {
			return portrait;
		}

		public String getRemarks() {
			return remarks;
		}

		public String getAddressBookUser() {
			return addressBookUser;
		}

		public String getStatus() {
			return status;
		}
	}
}
