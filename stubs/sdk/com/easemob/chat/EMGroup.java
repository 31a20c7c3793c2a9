// Stand-in for the Easemob chat SDK's group (com.easemob.chat.EMGroup): a group created on this
// device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String owner, String[] members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.members = new ArrayList<String>(Arrays.asList(members));
		if (!this.members.contains(owner)) {
			this.members.add(0, owner);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	/** 群主在前 */
	public List<String> getMembers() {
		return members;
	}
}
