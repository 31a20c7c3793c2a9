// Stand-in for the Easemob chat SDK's group manager (com.easemob.chat.EMGroupManager): groups are
// created and kept in memory on this device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
	private final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** 群本来就在内存中 */
	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/**
	 * Nothing reaches a server: the id comes from a local counter seeded with the clock, unlike
	 * Easemob, whose server creates the group and assigns its id.
	 */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvite) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		EMGroup group = new EMGroup(String.valueOf(lastId.incrementAndGet()), groupName, owner, members);
		groups.put(group.getGroupId(), group);
		return group;
	}

	void clear() {
		groups.clear();
	}
}
