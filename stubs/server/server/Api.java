// Stands in for the backend's shared service layer: parameter reading, failures, paging and the
// JSON shapes (User, Loan, ContactUser) that several of the backend's handlers answer with.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlelin.opp.frame.utils.StateCode;

import java.util.Base64;
import java.util.List;
import java.util.Map;

class Api {
	static final Gson GSON = new Gson();
	static final long DAY = 24L * 3600 * 1000;
	/** 筹款期限（天） */
	static final int RAISE_DAYS = 30;
	static final String[] RELATION = { "好友", "间接好友", "陌生人" };
	final Store s;

	Api(Store s) {
		this.s = s;
	}

	/** 失败应答：resultCode 与 resultMsg */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** 汇付、实名认证的页面：放在 result 里作为字符串应答，app 交给 WebView 显示 */
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	/** 成功应答带自己的 resultMsg */
	static class Said {
		final String msg;
		final Object result;

		Said(String msg, Object result) {
			this.msg = msg;
			this.result = result;
		}
	}

	static Fail fail(int code, String msg) {
		return new Fail(code, msg);
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(str(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 金额：正数，否则失败 */
	static double money(Map<String, String> p, String key) {
		try {
			double d = Double.parseDouble(str(p, key));
			if (d > 0 && !Double.isInfinite(d))
				return cents(d);
		} catch (NumberFormatException e) {
		}
		throw fail(StateCode.PARAM_ILLEGAL, "金额格式不正确");
	}

	static double cents(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String amount(double d) {
		return String.format("%.2f", d);
	}

	static JsonObject o(Object... kv) {
		JsonObject obj = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			obj.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return obj;
	}

	static JsonArray arr(List<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list)
			a.add(e);
		return a;
	}

	/** 分页（页码从1起，0按1算）：{curPage, maxPage, total, key:[…]} */
	static JsonObject page(List<? extends JsonElement> all, int page, int size, String key) {
		page = Math.max(page, 1);
		size = size < 1 ? 10 : size;
		int from = Math.min((page - 1) * size, all.size());
		return o("curPage", page, "maxPage", Math.max(1, (all.size() + size - 1) / size), "total", all.size(), key,
				arr(all.subList(from, Math.min(from + size, all.size()))));
	}

	static JsonObject data(List<? extends JsonElement> list) {
		return o("data", arr(list));
	}

	/** 明文请求里的 Base64 图片 */
	static byte[] image(Map<String, String> p) {
		try {
			byte[] image = Base64.getMimeDecoder().decode(str(p, "image"));
			if (image.length > 0)
				return image;
		} catch (IllegalArgumentException e) {
		}
		throw fail(StateCode.PARAM_ILLEGAL, "图片上传失败");
	}

	/** 存文件，应答 APIURL 下的路径 */
	String save(String key, byte[] data) {
		s.files.put(key, data);
		return "/cdn/" + key;
	}

	/** 当前用户（请求里的 userId） */
	Store.Usr me(Map<String, String> p) {
		Store.Usr u = s.users.get(str(p, "userId"));
		if (u == null)
			throw fail(StateCode.USER_NOT_LOGIN, "请先登录");
		return u;
	}

	Store.Usr user(String id) {
		Store.Usr u = s.users.get(id);
		if (u == null)
			throw fail(StateCode.USER_NOT_FOUND, "用户不存在");
		return u;
	}

	/** 请求里的 user2，没有时为当前用户 */
	Store.Usr owner(Map<String, String> p, Store.Usr v) {
		return str(p, "user2").isEmpty() ? v : user(str(p, "user2"));
	}

	Store.Loan loan(String id) {
		Store.Loan l = s.loan(id);
		if (l == null)
			throw fail(StateCode.PARAM_ILLEGAL, "借款项目不存在");
		return l;
	}

	static String remark(Store.Usr viewer, String id) {
		String r = viewer == null ? null : viewer.remarks.get(id);
		return r == null ? "" : r;
	}

	/** 好友关系的文字 */
	String label(Store.Usr v, String id) {
		return RELATION[Integer.parseInt(s.relation(v.id, id))];
	}

	static String bookName(Store.Usr viewer, String id) {
		String r = viewer == null ? null : viewer.book.get(id);
		return r == null ? "" : r;
	}

	/** bean.User：本人看到全部资料，别人看不到证件号 */
	JsonObject userJson(Store.Usr u, Store.Usr viewer) {
		boolean self = viewer == u;
		return o("id", u.id, "username", u.id, "mobileNumber", u.id, "nickname", u.nickname, "sex", u.sex, "homeAddress",
				u.homeAddress, "signature", u.signature, "portrait", u.portrait, "background", u.background, "realname",
				u.realname, "idCard", self ? u.idCard : "", "photo", u.photo, "idCardPic", self ? u.idCardPic : "",
				"idCardPic2", self ? u.idCardPic2 : "", "registerTime", Store.time(u.registerTime), "status", "",
				"remarks", remark(viewer, u.id), "addressBookUser", bookName(viewer, u.id), "friendsType",
				viewer == null ? "2" : s.relation(viewer.id, u.id));
	}

	/** ContactUserList.ContactUser：一条关注关系 from -> to，带“对方”的显示资料 */
	JsonObject contactJson(String from, String to, boolean fresh, Store.Usr viewer) {
		return contactJson(from, to, fresh, viewer, viewer.id);
	}

	/** 同上，“对方”是相对于列表的主人 owner 而言的 */
	JsonObject contactJson(String from, String to, boolean fresh, Store.Usr viewer, String owner) {
		String other = owner.equals(from) ? to : from;
		Store.Usr u = user(other);
		return o("attentionUser", from, "beAttentionUser", to, "nickname", u.nickname, "portrait", u.portrait, "remarks",
				remark(viewer, other), "addressBookUser", bookName(viewer, other), "status", fresh ? "new" : "");
	}

	String lastStrTime(Store.Loan l) {
		if (!Store.RAISING.equals(l.status))
			return "已结束";
		long left = l.time + RAISE_DAYS * DAY - System.currentTimeMillis();
		return left > 0 ? "剩余" + (left + DAY - 1) / DAY + "天" : "已过期";
	}

	float progress(Store.Loan l) {
		return (float) (s.invested(l) * 100 / l.money);
	}

	/** bean.Loan，按查看者算关系、关注、点赞 */
	JsonObject loanJson(Store.Loan l, Store.Usr viewer) {
		Store.Usr u = user(l.userId);
		String v = viewer == null ? "" : viewer.id;
		return o("id", l.id, "userId", l.userId, "name", l.name, "money", l.money, "loanMoney", l.money, "jd", progress(l),
				"deadline", l.deadline, "rate", l.rate / 100, "ratePercent", l.rate, "actualRatePercent", l.rate,
				"repayType", l.repayType, "description", l.description, "status", l.status, "lastStrTime", lastStrTime(l),
				"commitTime", Store.time(l.time), "guarantyType", "人品贷", "nickname", u.nickname, "realname", u.realname,
				"portrait", u.portrait, "remarks", remark(viewer, u.id), "addressBookUser", bookName(viewer, u.id),
				"friendsType", s.relation(v, u.id), "friendsCount", s.sameFriends(v, u.id).size(), "isAttention",
				String.valueOf(s.follow(v, u.id) != null), "isPraise", String.valueOf(s.praises.contains(l.id + "|" + v)));
	}
}
