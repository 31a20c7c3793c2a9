// Stands in for the backend's wallet handlers (MineAPI, centerHandler) and for ChinaPnR (汇付天下):
// balance, bank cards, cash flow, the provider's pages for recharge/withdraw/invest/card
// binding (left unpaid until a test's markPaid), repayments from the balance, investments, help, assistant
// messages and the version check.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlelin.opp.frame.utils.StateCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineHandler extends Api {
	/** 提现手续费（元/笔） */
	static final double FEE = 2;

	MineHandler(Store s) {
		super(s);
	}

	static Store.Order order(Store s, String kind, Store.Usr v, double money) {
		Store.Order o = new Store.Order();
		o.id = "P" + s.next();
		o.kind = kind;
		o.userId = v.id;
		o.money = money;
		s.orders.add(o);
		return o;
	}

	/** 汇付付款页面：只显示订单，不付款 */
	static String payPage(Store.Order o, String what) {
		// Unlike a real ChinaPnR payment page, this page takes no payment. It only shows the
		// order, which stays unpaid until paid(orderId) is called with its id.
		return html("汇付天下", "<p>" + what + "</p><p>订单号：" + o.id + "</p><p>金额：" + amount(o.money + o.fee)
				+ "元</p><p>订单已提交，等待汇付天下确认付款。</p>");
	}

	static void verified(Store.Usr v) {
		if (!v.verified)
			throw fail(StateCode.FAILED, "请先完成实名认证");
	}

	/* ---------------- 测试确认付款、实名、绑卡 ---------------- */

	boolean paid(String orderId) {
		for (Store.Order o : s.orders)
			if (o.id.equals(orderId) && !o.paid && !"card".equals(o.kind))
				return pay(o, user(o.userId));
		return false;
	}

	private boolean pay(Store.Order o, Store.Usr v) {
		if ("recharge".equals(o.kind)) {
			v.balance += o.money;
			s.flow(v.id, "ti_balance", "充值", o.money, "汇付天下充值");
		} else if ("withdraw".equals(o.kind)) {
			if (v.balance < o.money + o.fee)
				return false;
			String card = "银行卡";
			for (Store.Card c : cards(v))
				if (c.id.equals(o.cardId))
					card = cardName(c);
			v.balance -= o.money + o.fee;
			s.flow(v.id, "to_balance", "提现", o.money, "提现到" + card);
			s.flow(v.id, "to_balance", "手续费", o.fee, "提现手续费");
		} else if ("invest".equals(o.kind)) {
			Store.Loan l = loan(o.loanId);
			if (!Store.RAISING.equals(l.status) || o.money > l.money - s.invested(l) || o.money > v.balance)
				return false;
			Store.Invest i = new Store.Invest();
			i.id = s.next();
			i.loanId = l.id;
			i.userId = v.id;
			i.money = o.money;
			i.time = System.currentTimeMillis();
			s.invests.add(i);
			v.balance -= o.money;
			v.frozen += o.money;
			s.flow(v.id, "freeze", "投资冻结", o.money, "投资“" + l.name + "”");
			if (s.invested(l) >= l.money)
				disburse(l);
		} else {
			Store.Loan l = loan(o.loanId);
			Store.Repay r = l.plan.get(o.period - 1);
			double due = r.interest + r.corpus;
			if (r.paid != 0 || v.balance < due)
				return false;
			v.balance -= due;
			s.flow(v.id, "to_balance", "还款", due, "“" + l.name + "”第" + r.period + "期还款");
			for (Store.Invest i : s.invests)
				if (i.loanId.equals(l.id)) {
					double back = cents(due * i.money / l.money);
					user(i.userId).balance += back;
					s.flow(i.userId, "ti_balance", "回款", back, "“" + l.name + "”第" + r.period + "期回款");
				}
			r.paid = System.currentTimeMillis();
			if (l.plan.get(l.plan.size() - 1).paid != 0) {
				l.status = Store.REPAID;
				s.message(l.userId, "借款已还清", "您的借款“" + l.name + "”已全部还清。");
			}
		}
		o.paid = true;
		return true;
	}

	/** 满标放款：投资人的冻结金额转给借款人，生成还款计划 */
	private void disburse(Store.Loan l) {
		for (Store.Invest i : s.invests)
			if (i.loanId.equals(l.id)) {
				user(i.userId).frozen -= i.money;
				s.flow(i.userId, "to_frozen", "放款", i.money, "“" + l.name + "”满标，冻结金额转给借款人");
				s.message(i.userId, "投资的项目已满标", "您投资的“" + l.name + "”已满标放款，开始计息。");
			}
		user(l.userId).balance += l.money;
		s.flow(l.userId, "ti_balance", "借款到账", l.money, "“" + l.name + "”满标放款");
		s.message(l.userId, "借款已满标", "您的借款“" + l.name + "”已筹满，借款已转入您的账户余额。");
		l.status = Store.REPAYING;
		l.plan = plan(l, System.currentTimeMillis());
	}

	/** 还款计划：等额本息 / 一次性还本付息 / 按月付息到期还本（默认） */
	static List<Store.Repay> plan(Store.Loan l, long start) {
		List<Store.Repay> plan = new ArrayList<Store.Repay>();
		double r = l.rate / 100 / 12, left = l.money;
		boolean annuity = l.repayType.contains("等额"), once = l.repayType.contains("一次");
		int n = once ? 1 : l.deadline;
		double payment = r == 0 ? l.money / n : l.money * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
		for (int k = 1; k <= n; k++) {
			Store.Repay p = new Store.Repay();
			p.period = k;
			p.interest = cents(once ? l.money * r * l.deadline : left * r);
			p.corpus = k == n ? cents(left) : annuity ? cents(payment - p.interest) : 0;
			left -= p.corpus;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(start);
			c.add(Calendar.MONTH, once ? l.deadline : k);
			p.day = c.getTimeInMillis();
			plan.add(p);
		}
		return plan;
	}

	void verify(String mobile, String realname, String idCard) {
		Store.Usr u = user(mobile);
		u.verified = true;
		u.realname = realname;
		u.idCard = idCard;
	}

	boolean completeCard(String mobile) {
		for (Store.Order o : s.orders)
			if (o.userId.equals(mobile) && "card".equals(o.kind) && !o.paid) {
				// Unlike ChinaPnR card binding, where the user enters the card details, this binds
				// a fixed bank and a card number made from "62270000" plus the mobile number.
				Store.Card c = new Store.Card();
				c.id = s.next();
				c.userId = mobile;
				c.name = "中国建设银行";
				c.bankNo = "CCB";
				c.cardNo = "62270000" + mobile;
				s.cards.add(c);
				o.paid = true;
				return true;
			}
		return false;
	}

	/* ---------------- 账户 ---------------- */

	/** realNameCertificationHandler：checkRealName 已认证才成功；realNameCertification 应答汇付开户页面 */
	Object realName(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		if ("checkRealName".equals(op)) {
			verified(v);
			return new Said("已实名认证", "");
		}
		if (!"realNameCertification".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		if (v.verified)
			throw fail(StateCode.FAILED, "您已完成实名认证");
		// Unlike ChinaPnR account opening, this page collects no name or ID number. The user
		// becomes verified only when verify(mobile, realname, idCard) is called.
		return html("汇付天下 实名开户", "<p>手机号：" + v.id + "</p><p>请在汇付天下页面填写真实姓名和身份证号，完成开户后即完成实名认证。</p>");
	}

	/** centerHandler：CenterResult */
	Object center(Map<String, String> p) {
		Store.Usr v = me(p);
		return o("balcance", amount(v.balance), "frozen", amount(v.frozen));
	}

	/** 银行名和卡号后4位 */
	static String cardName(Store.Card c) {
		return c.name + " 尾号" + c.cardNo.substring(c.cardNo.length() - 4);
	}

	List<Store.Card> cards(Store.Usr v) {
		List<Store.Card> list = new ArrayList<Store.Card>();
		for (Store.Card c : s.cards)
			if (c.userId.equals(v.id))
				list.add(c);
		return list;
	}

	/** accountRequestHandler：queryBalance / queryBankCard / withdrawFee / cashFlow */
	Object account(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		if ("queryBalance".equals(op))
			return amount(v.balance);
		if ("queryBankCard".equals(op)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Store.Card c : cards(v))
				list.add(o("id", c.id, "name", c.name, "cardNo", c.cardNo, "bankNo", c.bankNo));
			return arr(list);
		}
		if ("withdrawFee".equals(op))
			return o("fee", amount(FEE), "money", amount(money(p, "money")));
		if (!"cashFlow".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		String type = str(p, "type");
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Store.Flow f : s.flows)
			if (f.userId.equals(v.id) && (type.isEmpty() || type.equals(f.type)))
				list.add(0, o("time", Store.time(f.time), "type", f.label, "money", amount(f.money), "typeInfo", f.typeInfo));
		return page(list, num(p, "curPage", 1), num(p, "size", 10), "data");
	}

	/** chinapnrRequestHandler：account / recharge / bindCard / deleteCard / withdraw，应答汇付页面 */
	Object chinapnr(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		verified(v);
		if ("account".equals(op)) {
			StringBuilder sb = new StringBuilder("<p>账户：" + v.id + "（" + v.realname + "）</p><p>可用余额：" + amount(v.balance)
					+ "元</p><p>冻结金额：" + amount(v.frozen) + "元</p>");
			for (Store.Card c : cards(v))
				sb.append("<p>银行卡：").append(cardName(c)).append("</p>");
			return html("汇付天下 账户", sb.toString());
		}
		if ("recharge".equals(op))
			return payPage(order(s, "recharge", v, money(p, "money")), "充值");
		if ("bindCard".equals(op)) {
			if (!cards(v).isEmpty())
				throw fail(StateCode.FAILED, "您已绑定银行卡");
			Store.Order o = order(s, "card", v, 0);
			return html("汇付天下 绑定银行卡", "<p>订单号：" + o.id + "</p><p>请在汇付天下页面填写银行卡信息。</p>");
		}
		Store.Card card = null;
		for (Store.Card c : cards(v))
			if (c.id.equals(str(p, "cardId")))
				card = c;
		if (card == null)
			throw fail(StateCode.PARAM_ILLEGAL, "请先绑定银行卡");
		if ("deleteCard".equals(op)) {
			s.cards.remove(card);
			return new Said("银行卡已解绑", "");
		}
		if (!"withdraw".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		double money = money(p, "money");
		if (!amount(FEE).equals(amount(money(p, "fee"))))
			throw fail(StateCode.PARAM_ILLEGAL, "手续费有误");
		if (money + FEE > v.balance)
			throw fail(StateCode.FAILED, "余额不足");
		Store.Order o = order(s, "withdraw", v, money);
		o.fee = FEE;
		o.cardId = card.id;
		return payPage(o, "提现到" + cardName(card));
	}

	/** repayMoneyRequestHandler：repayPlan（见 HomeHandler）/ repayStatus / advanceRepay */
	Object repay(Map<String, String> p, String op) {
		Store.Usr v = me(p);
		Store.Loan l = loan(str(p, "loanId"));
		if (!l.userId.equals(v.id))
			throw fail(StateCode.FAILED, "只有借款人可以还款");
		Store.Repay r = null;
		for (Store.Repay x : l.plan)
			if (r == null && x.paid == 0)
				r = x;
		if (r == null)
			throw fail(StateCode.FAILED, "该借款没有待还款项");
		if ("repayStatus".equals(op))
			return data(o("id", l.id + "-" + r.period, "period", r.period, "interest", r.interest, "corpus", r.corpus,
					"repayDay", Store.time(r.day), "status", "未还款"));
		if (!"advanceRepay".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		if (r.interest + r.corpus > v.balance)
			throw fail(StateCode.FAILED, "余额不足，请先充值");
		// 从余额扣还当期，回款给投资人
		Store.Order o = order(s, "repay", v, cents(r.interest + r.corpus));
		o.loanId = l.id;
		o.period = r.period;
		pay(o, v);
		return new Said("SUCCESS", "");
	}

	static JsonObject data(JsonObject one) {
		return o("data", one);
	}

	/** myInvestRequestHandler：user2 投资过的项目，每个项目一行（id 为借款id） */
	Object myInvest(Map<String, String> p) {
		Store.Usr v = me(p);
		Store.Usr u = owner(p, v);
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (int k = s.invests.size() - 1; k >= 0; k--) {
			Store.Invest i = s.invests.get(k);
			if (i.userId.equals(u.id))
				sums.put(i.loanId, (sums.containsKey(i.loanId) ? sums.get(i.loanId) : 0) + i.money);
		}
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			Store.Loan l = loan(e.getKey());
			Store.Usr b = user(l.userId);
			double interest = 0;
			for (Store.Repay r : l.plan.isEmpty() ? plan(l, l.time) : l.plan)
				interest += r.interest;
			list.add(o("id", l.id, "loanId", l.id, "userId", b.id, "loanUserNickName", b.nickname, "portrait", b.portrait,
					"remarks", remark(v, b.id), "addressBookUser", bookName(v, b.id), "status", l.status, "loanName",
					l.name, "loanType", "人品贷", "loanMoney", l.money, "jd", progress(l), "deadline", String.valueOf(l.deadline),
					"ratePercent", String.valueOf(l.rate), "friendsType", label(v, b.id),
					"friendsCount", s.sameFriends(v.id, b.id).size(), "investMoney", amount(e.getValue()), "interest",
					amount(interest * e.getValue() / l.money), "isAttention", String.valueOf(s.follow(v.id, b.id) != null),
					"isPraise", String.valueOf(s.praises.contains(l.id + "|" + v.id))));
		}
		return page(list, num(p, "curPage", 1), num(p, "size", 10), "data");
	}

	/* ---------------- 消息、帮助、版本 ---------------- */

	/** messageRequestHandler：help / assistant / newAssistant / assistantLoan */
	Object message(Map<String, String> p, String op, HomeHandler home) {
		Store.Usr v = me(p);
		List<JsonElement> list = new ArrayList<JsonElement>();
		if ("help".equals(op)) {
			for (String[] h : s.help)
				list.add(o("title", h[0], "content", h[1]));
		} else if ("assistant".equals(op) || "newAssistant".equals(op)) {
			boolean fresh = false;
			for (Store.Msg m : s.messages)
				if (m.to.isEmpty() || m.to.equals(v.id)) {
					list.add(0, o("title", m.title, "content", m.content, "time", Store.time(m.time)));
					fresh |= m.time > v.readMsgTime;
				}
			if ("newAssistant".equals(op))
				return o("data", String.valueOf(fresh));
			v.readMsgTime = System.currentTimeMillis();
		} else if ("assistantLoan".equals(op)) {
			List<Store.Loan> loans = new ArrayList<Store.Loan>();
			for (Store.Loan l : s.loans)
				if (home.raising(l))
					loans.add(l);
			list.addAll(home.loans(loans, v));
		} else {
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		}
		return page(list, num(p, "curPage", 1), num(p, "size", 10), "data");
	}

	/** versionRequestHandler：有更新时应答 {data: VersionInfo}，已是最新时无 result */
	Object version(Map<String, String> p) {
		String[] mine = str(p, "version").split("\\."), now = s.version.split("\\.");
		for (int i = 0; i < Math.max(mine.length, now.length); i++) {
			int a = i < mine.length ? (int) HomeHandler.parseLong(mine[i]) : 0, b = i < now.length ? (int) HomeHandler.parseLong(now[i]) : 0;
			if (a != b)
				return a < b ? o("data", o("download_url", s.downloadUrl, "version", s.version)) : null;
		}
		return null;
	}
}
