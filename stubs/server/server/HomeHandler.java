// Stands in for the backend's loan handlers (HomeAPI): loan lists, search, details, comments,
// praises, loan application, investment (ChinaPnR page), repayment plan, trends, common friends.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlelin.opp.frame.utils.StateCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HomeHandler extends Api {
	HomeHandler(Store s) {
		super(s);
	}

	/** loanIdFindRequestHandler：objName 列出要的部分（loan, user, invests, loanRepays） */
	Object loanFind(Map<String, String> p) {
		Store.Usr v = me(p);
		Store.Loan l = loan(str(p, "loanId"));
		JsonObject result = new JsonObject();
		for (String part : str(p, "objName").split(",")) {
			if ("loan".equals(part))
				result.add("loan", loanJson(l, v));
			else if ("user".equals(part))
				result.add("user", userJson(user(l.userId), v));
			else if ("invests".equals(part))
				result.add("invests", arr(investsJson(l, v)));
			else if ("loanRepays".equals(part))
				result.add("loanRepays", arr(repaysJson(l)));
		}
		return result;
	}

	/** bean.Invest：投资记录，新的在前 */
	List<JsonObject> investsJson(Store.Loan l, Store.Usr v) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.Invest i : s.invests)
			if (i.loanId.equals(l.id)) {
				Store.Usr u = user(i.userId);
				list.add(0, o("id", i.id, "userId", u.id, "nickName", u.nickname, "remarks", remark(v, u.id),
						"addressBookUser", bookName(v, u.id), "friendsType", label(v, u.id), "investMoney", i.money, "time",
						Store.time(i.time)));
			}
		return list;
	}

	/** bean.LoanRepay */
	List<JsonObject> repaysJson(Store.Loan l) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.Repay r : l.plan)
			list.add(o("id", l.id + "-" + r.period, "period", r.period, "loanUser", l.userId, "guarantyType", "人品贷",
					"repayType", l.repayType, "interest", r.interest, "corpus", r.corpus, "repayDay", Store.time(r.day),
					"time", r.paid == 0 ? null : Store.time(r.paid), "status", r.paid == 0 ? "未还款" : "已还款"));
		return list;
	}

	boolean expired(Store.Loan l) {
		return Store.RAISING.equals(l.status) && System.currentTimeMillis() > l.time + RAISE_DAYS * DAY;
	}

	/** 筹款中且未过期 */
	boolean raising(Store.Loan l) {
		return Store.RAISING.equals(l.status) && !expired(l);
	}

	List<JsonElement> loans(List<Store.Loan> list, Store.Usr v) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (int i = list.size() - 1; i >= 0; i--)
			out.add(loanJson(list.get(i), v));
		return out;
	}

	/** loanRequestHandler：status = all / hasfull / chouing / hasrepay / expiredate */
	Object loanList(Map<String, String> p) {
		Store.Usr v = me(p);
		String status = str(p, "status");
		List<Store.Loan> list = new ArrayList<Store.Loan>();
		for (Store.Loan l : s.loans) {
			if ("all".equals(status) || status.isEmpty() || "hasfull".equals(status) && !Store.RAISING.equals(l.status)
					|| "chouing".equals(status) && raising(l) || "hasrepay".equals(status) && Store.REPAID.equals(l.status)
					|| "expiredate".equals(status) && expired(l))
				list.add(l);
		}
		return page(loans(list, v), num(p, "curPage", 1), num(p, "size", 10), "data");
	}

	/** serchLoanRequestHandler：按项目名、描述、借款人昵称或手机号查找 */
	Object search(Map<String, String> p) {
		Store.Usr v = me(p);
		String key = str(p, "serchParam");
		if (key.isEmpty())
			throw fail(StateCode.PARAM_ILLEGAL, "请输入搜索内容");
		List<Store.Loan> list = new ArrayList<Store.Loan>();
		for (Store.Loan l : s.loans)
			if (l.name.contains(key) || l.description.contains(key) || user(l.userId).nickname.contains(key)
					|| l.userId.contains(key))
				list.add(l);
		return data(loans(list, v));
	}

	/** myLoanRequestHandler：user2 的借款（没有 user2 时为自己的） */
	Object userLoans(Map<String, String> p) {
		Store.Usr v = me(p);
		String owner = owner(p, v).id;
		List<Store.Loan> list = new ArrayList<Store.Loan>();
		for (Store.Loan l : s.loans)
			if (l.userId.equals(owner))
				list.add(l);
		return page(loans(list, v), num(p, "curPage", 1), num(p, "size", 10), "data");
	}

	/** commentRequestHandler：watchComment / saveComment / callBackComment */
	Object comment(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		Store.Loan l = loan(str(p, "loanId"));
		if ("watchComment".equals(op)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Store.Comment c : s.comments)
				if (c.loanId.equals(l.id)) {
					Store.Usr u = user(c.userId);
					Store.Usr to = s.users.get(c.beCallBackUser);
					String finalName = to == null ? "" : !remark(v, to.id).isEmpty() ? remark(v, to.id)
							: !bookName(v, to.id).isEmpty() ? bookName(v, to.id) : to.nickname;
					list.add(0, o("id", c.id, "loanId", c.loanId, "userId", u.id, "ip", c.ip, "beCallBackUser",
							c.beCallBackUser, "body", c.body, "createTime", Store.time(c.time), "portrait", u.portrait,
							"nickname", u.nickname, "remarks", remark(v, u.id), "addressBookUser", bookName(v, u.id),
							"finalName", finalName));
				}
			JsonObject page = page(list, num(p, "index", 1), num(p, "length", 10), "data");
			page.addProperty("count", list.size());
			return page;
		}
		if (!"saveComment".equals(op) && !"callBackComment".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		String body = str(p, "content");
		if (body.isEmpty())
			throw fail(StateCode.MODEL_COL_NOT_EMPTY, "评论内容不能为空");
		if (body.length() > 500)
			throw fail(StateCode.MODEL_COL_SIZE_EXCEED, "评论内容太长");
		Store.Comment c = new Store.Comment();
		c.id = s.next();
		c.loanId = l.id;
		c.userId = v.id;
		c.ip = str(p, "ip");
		c.beCallBackUser = "callBackComment".equals(op) ? user(str(p, "beCallBackUser")).id : "";
		c.body = body;
		c.time = System.currentTimeMillis();
		s.comments.add(c);
		return new Said("评论成功", c.id);
	}

	/** praiseRequestHandler：dianzan / cancel / query */
	Object praise(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		Store.Loan l = loan(str(p, "loanId"));
		String key = l.id + "|" + v.id;
		if ("dianzan".equals(op)) {
			if (!s.praises.add(key))
				throw fail(StateCode.FAILED, "您已经赞过了");
			return new Said("点赞成功", "");
		}
		if ("cancel".equals(op)) {
			if (!s.praises.remove(key))
				throw fail(StateCode.FAILED, "您还没有赞过");
			return new Said("已取消", "");
		}
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (String k : s.praises)
			if (k.startsWith(l.id + "|"))
				list.add(o("loanId", l.id, "userId", k.substring(l.id.length() + 1)));
		return o("totalPraise", list.size(), "data", arr(list));
	}

	/** appUploadPhotoRequest（明文）：type 0 身份证正面，1 反面，2 生活照；应答文件路径 */
	Object uploadPic(Map<String, String> p) {
		Store.Usr v = me(p);
		int type = num(p, "type", -1);
		if (type < 0 || type > 2)
			throw fail(StateCode.PARAM_ILLEGAL, "图片类型不正确");
		String path = save("id" + type + "_" + v.id + "_" + s.next() + ".jpg", image(p));
		if (type == 0)
			v.idCardPic = path;
		else if (type == 1)
			v.idCardPic2 = path;
		else
			v.photo = path;
		return new Said("上传成功", path);
	}

	/** loanRpbReleaseRequest：发布借款 */
	Object release(Map<String, String> p) {
		Store.Usr v = me(p);
		if (!v.verified)
			throw fail(StateCode.FAILED, "请先完成实名认证");
		String title = str(p, "title"), description = str(p, "description");
		double money, rate;
		int deadline = num(p, "deadline", 0);
		try {
			money = Double.parseDouble(str(p, "money"));
			rate = Double.parseDouble(str(p, "rate"));
		} catch (NumberFormatException e) {
			throw fail(StateCode.PARAM_ILLEGAL, "借款金额或年利率格式不正确");
		}
		if (title.isEmpty() || title.length() > 40)
			throw fail(StateCode.MODEL_COL_ERROR, "借款标题为1到40个字");
		if (money <= 0 || money % 100 != 0)
			throw fail(StateCode.MODEL_COL_ERROR, "借款金额须为100的整数倍");
		if (deadline < 1 || deadline > 36)
			throw fail(StateCode.MODEL_COL_ERROR, "借款期限为1到36个月");
		if (rate < 0 || rate > 24)
			throw fail(StateCode.MODEL_COL_ERROR, "年利率为0到24%");
		if (description.length() > 1000)
			throw fail(StateCode.MODEL_COL_SIZE_EXCEED, "借款描述不能超过1000字");
		Store.Loan l = new Store.Loan();
		l.id = s.next();
		l.userId = v.id;
		l.name = title;
		l.money = money;
		l.rate = rate;
		l.deadline = deadline;
		l.repayType = str(p, "repayType");
		l.description = description;
		l.time = System.currentTimeMillis();
		s.loans.add(l);
		s.message(v.id, "借款发布成功", "您的借款“" + title + "”已发布，筹款期" + RAISE_DAYS + "天。");
		return new Said("借款发布成功", l.id);
	}

	/** pnrpayInvestRequestHandler：生成待付款的投资订单，应答汇付付款页面 */
	Object invest(Map<String, String> p) {
		Store.Usr v = me(p);
		Store.Loan l = loan(str(p, "loanId"));
		double money = money(p, "investMoney");
		if (!v.verified)
			throw fail(StateCode.FAILED, "请先完成实名认证");
		if (l.userId.equals(v.id))
			throw fail(StateCode.FAILED, "不能投资自己的借款");
		if (!raising(l))
			throw fail(StateCode.FAILED, "该项目已停止筹款");
		if (money % 50 != 0)
			throw fail(StateCode.PARAM_ILLEGAL, "投资金额须为50的整数倍");
		if (money > l.money - s.invested(l))
			throw fail(StateCode.PARAM_ILLEGAL, "投资金额超过剩余可投金额");
		if (money > v.balance)
			throw fail(StateCode.FAILED, "余额不足，请先充值");
		Store.Order o = MineHandler.order(s, "invest", v, money);
		o.loanId = l.id;
		return MineHandler.payPage(o, "投资“" + l.name + "”");
	}

	/** checkLoanRequest：投标密码为借款人的真实姓名 */
	Object checkLoan(Map<String, String> p) {
		Store.Usr u = user(loan(str(p, "loanId")).userId);
		if (u.realname.isEmpty() || !u.realname.equals(str(p, "realname")))
			throw fail(StateCode.USER_PASS_ERROR, "投标密码不正确");
		return "";
	}

	/** repayMoneyRequestHandler op=repayPlan */
	Object repayPlan(Map<String, String> p) {
		me(p);
		return data(repaysJson(loan(str(p, "loanId"))));
	}

	/** sameFriendsRequest：与借款人的共同好友 */
	Object sameFriends(Map<String, String> p) {
		Store.Usr v = me(p);
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (String id : s.sameFriends(v.id, user(str(p, "loanUser")).id)) {
			Store.Usr u = user(id);
			list.add(o("beAttentionUser", id, "nickname", u.nickname, "portrait", u.portrait, "remarks", remark(v, id),
					"addressBookUser", bookName(v, id)));
		}
		return data(list);
	}

	/** attentionRequestHandler：loanAndInvest 好友动态，myLoanAndInvest 我的动态，newLoanAndInvest 有无新动态 */
	Object trends(Map<String, String> p, String op) {
		final Store.Usr v = me(p);
		boolean mine = "myLoanAndInvest".equals(op);
		if (!mine && !"loanAndInvest".equals(op) && !"newLoanAndInvest".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		final List<Object[]> found = new ArrayList<Object[]>();
		for (Store.Loan l : s.loans) {
			boolean byPeople = mine ? l.userId.equals(v.id) : !l.userId.equals(v.id) && s.follow(v.id, l.userId) != null;
			long last = byPeople ? l.time : 0;
			List<JsonObject> invests = new ArrayList<JsonObject>();
			for (Store.Invest i : s.invests)
				if (i.loanId.equals(l.id) && (mine ? byPeople || i.userId.equals(v.id)
						: !i.userId.equals(v.id) && s.follow(v.id, i.userId) != null)) {
					Store.Usr u = user(i.userId);
					invests.add(0, o("investPhone", u.id, "investNickName", u.nickname, "investRemarks", remark(v, u.id),
							"investAddressBookUser", bookName(v, u.id), "friendsType", label(v, u.id), "money", i.money));
					last = Math.max(last, i.time);
				}
			if (last > 0)
				found.add(new Object[] { l, last, invests, byPeople ? "loan" : "invest" });
		}
		long now = System.currentTimeMillis();
		if ("newLoanAndInvest".equals(op)) {
			long since = parseLong(str(p, "time"));
			boolean fresh = false;
			for (Object[] f : found)
				fresh |= (Long) f[1] > since;
			return o("data", String.valueOf(fresh), "querytime", now);
		}
		Collections.sort(found, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[1], (Long) a[1]);
			}
		});
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Object[] f : found) {
			Store.Loan l = (Store.Loan) f[0];
			Store.Usr u = user(l.userId);
			@SuppressWarnings("unchecked")
			List<JsonObject> invests = (List<JsonObject>) f[2];
			list.add(o("id", l.id, "user_id", u.id, "loannickname", u.nickname, "nickname", u.nickname, "portrait",
					u.portrait, "remarks", remark(v, u.id), "addressBookUser", bookName(v, u.id), "sex", u.sex, "name",
					l.name, "status", l.status, "guaranty_type", "人品贷", "loanMoney", l.money, "money", l.money, "jd", progress(l),
					"deadline", l.deadline, "rate", l.rate / 100, "commit_time", Store.time(l.time), "type", f[3],
					"friendsType", s.relation(v.id, u.id), "friendsCount", s.sameFriends(v.id, u.id).size(), "isAttention",
					String.valueOf(s.follow(v.id, u.id) != null), "isPraise",
					String.valueOf(s.praises.contains(l.id + "|" + v.id)), "investsList", arr(invests)));
		}
		JsonObject page = page(list, num(p, "index", 1), num(p, "length", 10), "data");
		page.addProperty("querytime", now);
		return page;
	}

	static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
