/*
 * Turns chat ids into User objects for display. Lookups read the helper's contact map. When an id
 * is missing, they start a personal-info request, and on success it builds a User with nick, id,
 * avatar and index header, adds it to the helper, and posts it on EventBus so views can refresh.
 * Each call returns what the map holds at that moment. So for an unknown id, before the request
 * succeeds, getUserInfo gives a User built from the id alone and getNickname gives "".
 */
package com.easemob.applib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.easemob.applib.domain.Constant;
import com.easemob.applib.domain.User;
import com.easemob.util.HanziToPinyin;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class UserUtils {
	/**
	 * 通过username来获取User类对象,先检测本地通讯录，没有则发请求获取
	 * 
	 * @param hxid
	 * @return
	 */
	public static User getUserInfo(final String hxid) {
		// 检查本地通讯录有没有数据
		if (!hasSaved(hxid)) {
			// 如果没有，请求网络
			getPersonalInfo(hxid);

		}
		// The request above does not change this lookup's outcome unless it has already succeeded;
		// a missing entry is replaced by a bare User, so the method never returns null.
		User user = BaseApplication.getHxSDKHelper().getContactList().get(hxid);

		if (user == null) {
			user = new User(hxid);
		}

		return user;

	}

	/**
	 * 检查本地通讯录有没有数据
	 * 
	 * @param hxid
	 * @return
	 */
	public static boolean hasSaved(String hxid) {
		return BaseApplication.getHxSDKHelper().hasSaved(hxid);
	}

	/**
	 * set user avatar 如果是当前用户就显示自己的头像，如果是其他用户就取给定名字的Ｕser头像
	 * 
	 * @param avatarView
	 */
	public static void setUserAvatar(Context context, String hxid, ImageView avatarView) {
		// The signed-in user's avatar path comes from Preference rather than the contact map, so
		// no request is sent for one's own id.
		if (hxid.equals(Preference.getInstance().getUserId())) {
			ImageLoader.getInstance().displayImage(API.APIURL + Preference.getInstance().getAvatar(),
					avatarView, UniversalImageLoaderUtil.getInstance());
		} else {
			User user = getUserInfo(hxid);
			if (user != null) {
				ImageLoader.getInstance().displayImage(
						API.APIURL   + user.getAvatar(), avatarView, UniversalImageLoaderUtil.getInstance());
			}
		}
	}

	/**
	 * get user's nick name
	 */
	public static String getNickname(String hxid) {
		if (!hasSaved(hxid)) {
			getPersonalInfo(hxid);

		}
		// Result: "" when not cached, the nick when it is non-empty, else the id itself.
		User user = BaseApplication.getHxSDKHelper().getContactList().get(hxid);
		String nick = "";
		if (user == null) {
			nick = "";
		} else if (!StringUtil.isEmpty(user.getNick()))
			nick = user.getNick();
		else
			nick = hxid;
		return nick;
	}

	public static void getPersonalInfo(final String userId) {
		UserAPI.getPersonalInfo(userId, new  GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());

				// The response's result field is parsed as the app's User bean, and only a parsed
				// object leads to a contact.
				com.zenlelin.opp.youjie.bean.User userInfo =  JsonUtil
						.fromJson(result.getResult(), com.zenlelin.opp.youjie.bean.User.class);
				if (userInfo != null) {
					User user = new User();

					// The displayed name is picked by YoujieUtils from remarks, address-book name,
					// nickname and id.
					String userName = YoujieUtils.getUserNameWithoutStar(userInfo.getRemarks(),
							userInfo.getAddressBookUser(), userInfo.getNickname(), userInfo.getId());
					user.setNick(userName);
					user.setUsername(userInfo.getId());
					user.setAvatar(userInfo.getPortrait());
					setUserHeader(userId, user);

					// addContact skips a username already in the map, so a second response for the
					// same id changes nothing there.
					BaseApplication.getHxSDKHelper().addContact(user);
					// 通知界面刷新名字和头像
					EventBus.getDefault().post(user);

				}
			}

			// Failures are only logged; the id stays unsaved, so the next lookup sends another
			// request.
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());

			}
		});
	}

	/**
	 * set header
	 * 
	 * @param username
	 * @param user
	 */
	private static void setUserHeader(String username, User user) {
		// The header letter is taken from the nick, or from the username when the nick is empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			// For example, a nick of "8ball" gives header "#".
			user.setHeader("#");
		} else {
			// The first character goes through HanziToPinyin and the first letter of its target is
			// upper-cased; any result outside a–z after lower-casing falls back to "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

}
