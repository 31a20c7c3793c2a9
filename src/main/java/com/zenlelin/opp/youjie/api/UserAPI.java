package com.zenlelin.opp.youjie.api;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.Result;

import java.util.HashMap;
import java.util.List;

public class UserAPI extends API {
	/**
	 * 个人信息
	 * <p>
	 * op 查询 personalInfo 完善资料 completePersonalInfo 项目/粉丝/关注数 userCount
	 * 
	 * @param user2
	 *            被查询的用户
	 * @param op
	 * @param listener
	 */
	public static void userInfoRequestHandler(String user2, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("user2", user2);
		map.put("op", op);
		doRequest(map, "userInfoRequestHandler", listener);
	}

	public static void getPersonalInfo(final GsonRequest.GsonListener<Result> listener) {
		userInfoRequestHandler(userId, "personalInfo", listener);
	}

	public static void getPersonalInfo(String user2, final GsonRequest.GsonListener<Result> listener) {
		userInfoRequestHandler(user2, "personalInfo", listener);
	}

	public static void getUserInfo(String user2, final GsonRequest.GsonListener<Result> listener) {
		userInfoRequestHandler(user2, "userCount", listener);
	}

	/**
	 * 完善个人资料
	 * 
	 * @param nickname
	 * @param sex
	 *            M / F
	 * @param homeAddress
	 *            省-市
	 * @param signature
	 * @param listener
	 */
	public static void completePersonalInfo(String nickname, String sex, String homeAddress, String signature,
			final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("nickname", nickname);
		map.put("sex", sex);
		map.put("homeAddress", homeAddress);
		map.put("signature", signature);
		map.put("op", "completePersonalInfo");
		doRequest(map, "userInfoRequestHandler", listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 上传头像/背景图，不加密
	 * <p>
	 * op 头像 uploadAvatar 背景 uploadBackground
	 */
	private static void uploadImage(String image, String fileName, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("fileName", fileName);
		map.put("op", op);
		map.put("image", image);
		doRequestNotEncrypt(map, "appUploadPhotoRequest", listener);
	}

	public static void updateAvatar(String image, String fileName, final GsonRequest.GsonListener<Result> listener) {
		uploadImage(image, fileName, "uploadAvatar", listener);
	}

	public static void updateBackground(String image, String fileName, final GsonRequest.GsonListener<Result> listener) {
		uploadImage(image, fileName, "uploadBackground", listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 照片墙（照片存于七牛）
	 * <p>
	 * op 上传凭证 getToken 查询 queryPhoto 保存 savePhoto 排序 orderPhoto 删除 deletePhoto
	 * 
	 * @param user2
	 * @param fileName
	 *            删除时以逗号分隔多个文件名
	 * @param order
	 * @param token
	 * @param op
	 * @param listener
	 */
	public static void photoRequestHandler(String user2, String fileName, String order, String token, String op,
			final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("user2", user2);
		map.put("fileName", fileName);
		map.put("order", order);
		map.put("token", token);
		map.put("op", op);
		doRequest(map, "photoRequestHandler", listener);
	}

	public static void getToken(final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler("", "", "", "", "getToken", listener);
	}

	public static void getMyPhoto(String token, final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler(userId, "", "", token, "queryPhoto", listener);
	}

	public static void getUserPhoto(String user2, final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler(user2, "", "", "", "queryPhoto", listener);
	}

	public static void savePhoto(String fileName, final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler("", fileName, "", "", "savePhoto", listener);
	}

	public static void orderPhoto(String fileName, String order, final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler("", fileName, order, "", "orderPhoto", listener);
	}

	public static void deletePhoto(String fileName, final GsonRequest.GsonListener<Result> listener) {
		photoRequestHandler("", fileName, "", "", "deletePhoto", listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 关注相关
	 * <p>
	 * op 关注 guanzhu 取消 cancelAtt 是否关注 isAttention 新粉丝数 newFuns 新粉丝已读 changeStatus
	 * 
	 * @param beAttentionUser
	 * @param op
	 * @param listener
	 */
	public static void attention(String beAttentionUser, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("beAttentionUser", beAttentionUser);
		map.put("op", op);
		doRequest(map, "attentionRequestHandler", listener);
	}

	public static void isAttention(String beAttentionUser, final GsonRequest.GsonListener<Result> listener) {
		attention(beAttentionUser, "isAttention", listener);
	}

	/** 关注粉丝 */
	public static void focusUser(String beAttentionUser, final GsonRequest.GsonListener<Result> listener) {
		attention(beAttentionUser, "guanzhu", listener);
	}

	public static void newAttentionUser(final GsonRequest.GsonListener<Result> listener) {
		attention("", "newFuns", listener);
	}

	public static void changeStatus(final GsonRequest.GsonListener<Result> listener) {
		attention("", "changeStatus", listener);
	}

	/**
	 * 粉丝/关注列表
	 * <p>
	 * op 粉丝 funsList 关注 attentionList
	 * 
	 * @param user2
	 *            列表所属用户
	 * @param index
	 *            页码，从1开始
	 * @param op
	 * @param listener
	 */
	public static void attentionListRequest(String user2, int index, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("user2", user2);
		map.put("op", op);
		map.put("index", index + "");
		map.put("length", LENGTH + "");
		doRequest(map, "attentionRequestHandler", listener);
	}

	public static void getFollowerList(String user2, int index, final GsonRequest.GsonListener<Result> listener) {
		attentionListRequest(user2, index, "funsList", listener);
	}

	public static void getMyFollowerList(int index, final GsonRequest.GsonListener<Result> listener) {
		getFollowerList(userId, index, listener);
	}

	public static void getMyFollowerList(final GsonRequest.GsonListener<Result> listener) {
		getFollowerList(userId, 1, listener);
	}

	public static void getConcernerList(String user2, int index, final GsonRequest.GsonListener<Result> listener) {
		attentionListRequest(user2, index, "attentionList", listener);
	}

	public static void getMyConcernerList(int index, final GsonRequest.GsonListener<Result> listener) {
		getConcernerList(userId, index, listener);
	}

	public static void getMyConcernerList(final GsonRequest.GsonListener<Result> listener) {
		getConcernerList(userId, 1, listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 通讯录好友、搜索、附近的人、备注
	 * <p>
	 * op appRegFriends newRegFriends changeNewRegFriendStatus uploadAddressBook searchFriends searchMyFriend
	 * aroundUsers setRemarks
	 */
	private static HashMap<String, String> contactMap(String op) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("op", op);
		return map;
	}

	/** 已注册的通讯录好友 */
	public static void getAppRegFriends(int index, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("appRegFriends");
		map.put("index", index + "");
		map.put("length", LENGTH + "");
		doRequest(map, "contactRequestHandler", listener);
	}

	public static void getNewRegFriends(final GsonRequest.GsonListener<Result> listener) {
		doRequest(contactMap("newRegFriends"), "contactRequestHandler", listener);
	}

	public static void changeNewRegFriendStatus(final GsonRequest.GsonListener<Result> listener) {
		doRequest(contactMap("changeNewRegFriendStatus"), "contactRequestHandler", listener);
	}

	/** 上传手机通讯录，返回其中已注册的号码 */
	public static void uploadAddressBook(List<ContactAddress> contacts, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("uploadAddressBook");
		map.put("addressBook", JsonUtil.toJson(contacts));
		doRequest(map, "contactRequestHandler", listener);
	}

	/** 按手机号/昵称搜索用户 */
	public static void searchFriends(String keyword, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("searchFriends");
		map.put("keyword", keyword);
		doRequest(map, "contactRequestHandler", listener);
	}

	/**
	 * 搜索我的好友/粉丝/关注
	 * 
	 * @param type
	 *            friends / funs / attention
	 * @param keyword
	 * @param listener
	 */
	public static void searchMyFriend(String type, String keyword, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("searchMyFriend");
		map.put("type", type);
		map.put("keyword", keyword);
		doRequest(map, "contactRequestHandler", listener);
	}

	/** 附近的人，同时保存自己的位置 */
	public static void getAroundUsers(int index, double latitude, double longitude, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("aroundUsers");
		map.put("index", index + "");
		map.put("length", LENGTH + "");
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		doRequest(map, "contactRequestHandler", listener);
	}

	public static void setRemarks(String user2, String remarks, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = contactMap("setRemarks");
		map.put("user2", user2);
		map.put("remarks", remarks);
		doRequest(map, "contactRequestHandler", listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 短信分享/邀请
	 * <p>
	 * op 分享项目 shareProject 分享应用 shareApp 邀请 invitation
	 * 
	 * @param loanId
	 * @param phones
	 *            逗号分隔的手机号
	 * @param op
	 * @param listener
	 */
	public static void shareRequestHandler(String loanId, String phones, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("phones", phones);
		map.put("op", op);
		doRequest(map, "shareRequestHandler", listener);
	}

	public static void shareProjectByMessage(String loanId, String phones, final GsonRequest.GsonListener<Result> listener) {
		shareRequestHandler(loanId, phones, "shareProject", listener);
	}

	public static void shareAppByMessage(String phones, final GsonRequest.GsonListener<Result> listener) {
		shareRequestHandler("", phones, "shareApp", listener);
	}

	public static void invitation(String mobile, final GsonRequest.GsonListener<Result> listener) {
		shareRequestHandler("", mobile, "invitation", listener);
	}
}
