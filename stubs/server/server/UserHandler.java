// Stands in for the backend's user handlers (UserAPI): profiles, avatar/background upload, the
// photo wall (Qiniu upload tokens), follows and fans, address-book friends, search, nearby users,
// remarks, and SMS sharing/invitations (through the SMS gateway stand-in).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlelin.opp.frame.utils.StateCode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserHandler extends Api {
	static final int MAX_PHOTOS = 8;

	UserHandler(Store s) {
		super(s);
	}

	/** userInfoRequestHandler：personalInfo / userCount / completePersonalInfo */
	Object userInfo(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		if ("completePersonalInfo".equals(op)) {
			String nickname = str(p, "nickname"), sex = str(p, "sex"), address = str(p, "homeAddress"),
					signature = str(p, "signature");
			if (nickname.isEmpty() || nickname.length() > 10)
				throw fail(StateCode.MODEL_COL_ERROR, "昵称为1到10个字");
			if (!"M".equals(sex) && !"F".equals(sex))
				throw fail(StateCode.MODEL_COL_ERROR, "请选择性别");
			if (address.isEmpty())
				throw fail(StateCode.MODEL_COL_NOT_EMPTY, "请选择地区");
			if (signature.length() > 15)
				throw fail(StateCode.MODEL_COL_SIZE_EXCEED, "个性签名不能超过15个字");
			v.nickname = nickname;
			v.sex = sex;
			v.homeAddress = address;
			v.signature = signature;
			return new Said("资料保存成功", "");
		}
		Store.Usr u = owner(p, v);
		if ("personalInfo".equals(op))
			return userJson(u, v);
		if (!"userCount".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		int projects = 0, funs = 0, attentions = 0;
		for (Store.Loan l : s.loans)
			projects += l.userId.equals(u.id) ? 1 : 0;
		for (Store.Follow f : s.follows) {
			funs += f.to.equals(u.id) ? 1 : 0;
			attentions += f.from.equals(u.id) ? 1 : 0;
		}
		return o("projectCount", projects, "funsCount", funs, "attentionCount", attentions);
	}

	/** appUploadPhotoRequest（明文）op uploadAvatar / uploadBackground：应答图片路径 */
	Object uploadImage(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		boolean avatar = "uploadAvatar".equals(op);
		String path = save((avatar ? "avatar_" : "background_") + v.id + "_" + s.next() + ".jpg", image(p));
		if (avatar)
			v.portrait = path;
		else
			v.background = path;
		return new Said("上传成功", path);
	}

	/** photoRequestHandler：getToken / queryPhoto / savePhoto / orderPhoto / deletePhoto */
	Object photo(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		String fileName = str(p, "fileName");
		if ("getToken".equals(op)) {
			long deadline = System.currentTimeMillis() / 1000 + 3600;
			String policy = "{\"scope\":\"youjie-photo\",\"deadline\":" + deadline + "}";
			String token = "youjie:" + YoujieServer.sha1((v.id + s.next()).getBytes(Charset.forName("UTF-8"))) + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(Charset.forName("UTF-8")));
			s.tokens.put(token, v.id);
			return token;
		}
		if ("queryPhoto".equals(op)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (String f : owner(p, v).photos)
				list.add(o("fileName", f));
			return data(list);
		}
		if ("savePhoto".equals(op)) {
			if (!s.files.containsKey(fileName))
				throw fail(StateCode.PARAM_ILLEGAL, "照片尚未上传");
			if (!v.photos.contains(fileName)) {
				if (v.photos.size() >= MAX_PHOTOS)
					throw fail(StateCode.RES_FILE_OVER_MAX, "最多只能上传8张照片");
				v.photos.add(fileName);
			}
			return new Said("保存成功", "");
		}
		if ("orderPhoto".equals(op)) {
			if (!v.photos.remove(fileName))
				throw fail(StateCode.PARAM_ILLEGAL, "照片不存在");
			v.photos.add(Math.max(0, Math.min(num(p, "order", 0), v.photos.size())), fileName);
			return "";
		}
		if ("deletePhoto".equals(op)) {
			for (String f : fileName.split(","))
				v.photos.remove(f.trim());
			return new Said("删除成功", "");
		}
		throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
	}

	/** attentionRequestHandler 的关注操作：guanzhu / cancelAtt / isAttention / newFuns / changeStatus / funsList / attentionList */
	Object attention(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		String target = str(p, "beAttentionUser");
		if ("guanzhu".equals(op)) {
			if (user(target) == v)
				throw fail(StateCode.FAILED, "不能关注自己");
			if (s.follow(v.id, target) != null)
				throw fail(StateCode.FAILED, "您已经关注过了");
			s.addFollow(v.id, target);
			return new Said("关注成功", "");
		}
		if ("cancelAtt".equals(op)) {
			if (!s.follows.remove(s.follow(v.id, target)))
				throw fail(StateCode.FAILED, "您还没有关注");
			return new Said("已取消关注", "");
		}
		if ("isAttention".equals(op))
			return String.valueOf(s.follow(v.id, user(target).id) != null);
		if ("newFuns".equals(op) || "changeStatus".equals(op)) {
			int fresh = 0;
			for (Store.Follow f : s.follows)
				if (f.to.equals(v.id) && !f.seen) {
					fresh++;
					f.seen |= "changeStatus".equals(op);
				}
			return o("total", fresh);
		}
		boolean funs = "funsList".equals(op);
		if (!funs && !"attentionList".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		Store.Usr u = owner(p, v);
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Store.Follow f : s.follows)
			if (funs ? f.to.equals(u.id) && !(u == v && s.follow(v.id, f.from) != null) : f.from.equals(u.id))
				list.add(0, contactJson(f.from, f.to, funs && u == v && !f.seen, v, u.id));
		return page(list, num(p, "index", 1), num(p, "length", 10), "data");
	}

	/** contactRequestHandler：通讯录好友、搜索、附近的人、备注 */
	Object contact(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		if ("appRegFriends".equals(op) || "newRegFriends".equals(op) || "changeNewRegFriendStatus".equals(op)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			int fresh = 0;
			for (String id : v.book.keySet())
				if (s.users.containsKey(id) && !id.equals(v.id)) {
					JsonObject u = userJson(s.users.get(id), v);
					if (!v.seenFriends.contains(id)) {
						fresh++;
						u.addProperty("status", "new");
						// 应用把我的好友都当作已关注：新好友在我的好友里出现时替我关注他
						if (!"newRegFriends".equals(op) && s.follow(v.id, id) == null)
							s.addFollow(v.id, id);
						if ("changeNewRegFriendStatus".equals(op))
							v.seenFriends.add(id);
					}
					list.add(u);
				}
			if ("appRegFriends".equals(op))
				return page(list, num(p, "index", 1), num(p, "length", 10), "userList");
			return o("total", fresh);
		}
		if ("uploadAddressBook".equals(op)) {
			JsonArray book;
			try {
				book = GSON.fromJson(str(p, "addressBook"), JsonArray.class);
			} catch (RuntimeException e) {
				book = null;
			}
			if (book == null)
				throw fail(StateCode.PARAM_ILLEGAL, "通讯录格式不正确");
			v.book.clear();
			List<JsonElement> found = new ArrayList<JsonElement>();
			for (JsonElement e : book) {
				JsonObject c = e.getAsJsonObject();
				String sent = c.has("phoneNum") ? c.get("phoneNum").getAsString() : "";
				String m = mobile(sent);
				if (!m.matches("1\\d{10}"))
					continue;
				v.book.put(m, c.has("displayName") ? c.get("displayName").getAsString() : "");
				if (s.users.containsKey(m) && !m.equals(v.id))
					found.add(o("phoneNum", sent, "userId", m));
			}
			return data(found);
		}
		if ("searchFriends".equals(op)) {
			String key = str(p, "keyword");
			if (key.isEmpty())
				throw fail(StateCode.PARAM_ILLEGAL, "请输入搜索内容");
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Store.Usr u : s.users.values())
				if (u != v && (u.id.contains(key) || u.nickname.contains(key)))
					list.add(o("isAttention", s.follow(v.id, u.id) != null, "user", userJson(u, v)));
			return list.isEmpty() ? "" : data(list);
		}
		if ("searchMyFriend".equals(op))
			return searchMine(v, str(p, "type"), str(p, "keyword"));
		if ("aroundUsers".equals(op))
			return around(p, v);
		if ("setRemarks".equals(op)) {
			Store.Usr u = user(str(p, "user2"));
			String remarks = str(p, "remarks");
			if (remarks.length() > 8)
				throw fail(StateCode.MODEL_COL_SIZE_EXCEED, "备注不能超过8个字");
			if (remarks.isEmpty())
				v.remarks.remove(u.id);
			else
				v.remarks.put(u.id, remarks);
			return new Said("备注已保存", "");
		}
		throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
	}

	/** 手机号：去掉空格、横线和开头的 +86/86 */
	static String mobile(String phone) {
		String d = phone.replaceAll("[^0-9]", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	/** 在我的好友(friends) / 粉丝(funs) / 关注(attention) 里按名字或手机号搜索 */
	Object searchMine(Store.Usr v, String type, String key) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		if ("friends".equals(type)) {
			for (String id : s.friendsOf(v.id))
				list.add(contactJson(v.id, id, false, v));
		} else if ("funs".equals(type) || "attention".equals(type)) {
			for (Store.Follow f : s.follows)
				if ("funs".equals(type) ? f.to.equals(v.id) : f.from.equals(v.id))
					list.add(contactJson(f.from, f.to, false, v));
		} else {
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的搜索类型");
		}
		List<JsonElement> found = new ArrayList<JsonElement>();
		for (JsonElement e : list) {
			JsonObject c = e.getAsJsonObject();
			String other = "funs".equals(type) ? c.get("attentionUser").getAsString() : c.get("beAttentionUser").getAsString();
			if (other.contains(key) || c.get("nickname").getAsString().contains(key) || c.get("remarks").getAsString().contains(key)
					|| c.get("addressBookUser").getAsString().contains(key))
				found.add(c);
		}
		return data(found);
	}

	/** 附近的人：保存我的位置，应答其他有位置的用户（近的在前，裸数组） */
	Object around(Map<String, String> p, final Store.Usr v) {
		try {
			v.lat = Double.parseDouble(str(p, "latitude"));
			v.lng = Double.parseDouble(str(p, "longitude"));
		} catch (NumberFormatException e) {
			throw fail(StateCode.PARAM_ILLEGAL, "位置信息不正确");
		}
		v.located = true;
		List<Store.Usr> near = new ArrayList<Store.Usr>();
		for (Store.Usr u : s.users.values())
			if (u != v && u.located)
				near.add(u);
		Collections.sort(near, new Comparator<Store.Usr>() {
			@Override
			public int compare(Store.Usr a, Store.Usr b) {
				return Double.compare(distance(v, a), distance(v, b));
			}
		});
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Store.Usr u : near)
			list.add(o("id", u.id, "nickname", u.nickname, "portrait", u.portrait, "sex", u.sex, "latitude", u.lat,
					"longitud", u.lng));
		return page(list, num(p, "index", 1), num(p, "length", 10), "data").get("data");
	}

	/** 球面距离（米） */
	static double distance(Store.Usr a, Store.Usr b) {
		double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.lng - a.lng) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** shareRequestHandler：shareProject / shareApp / invitation，经短信网关发给 phones 里的每个号码 */
	Object share(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		Set<String> phones = new LinkedHashSet<String>();
		for (String phone : str(p, "phones").split(","))
			if (mobile(phone).matches("1\\d{10}"))
				phones.add(mobile(phone));
		if (phones.isEmpty())
			throw fail(StateCode.PARAM_ILLEGAL, "请选择要发送的联系人");
		String name = v.nickname.isEmpty() ? v.id : v.nickname, text;
		if ("shareProject".equals(op)) {
			Store.Loan l = loan(str(p, "loanId"));
			text = "【有借】" + name + "向您推荐借款“" + l.name + "”，金额" + amount(l.money) + "元，详情：" + s.projectUrl + l.id;
		} else if ("shareApp".equals(op) || "invitation".equals(op)) {
			text = "【有借】" + name + "邀请您使用有借，好友之间的借款与投资，下载：" + s.downloadUrl;
		} else {
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		}
		for (String phone : phones)
			s.sms(phone, text);
		return new Said("短信已发送", "");
	}
}
