// Stands in for the loan platform's database: everything the backend kept, held in memory.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static class Usr {
		public String id, password, nickname = "", sex = "", homeAddress = "", signature = "", portrait = "",
				background = "", realname = "", idCard = "", photo = "", idCardPic = "", idCardPic2 = "";
		public long registerTime, readMsgTime;
		public boolean verified, located, canReset;
		public double lat, lng, balance, frozen;
		/** 通讯录：手机号 -> 通讯录里的名字 */
		public Map<String, String> book = new HashMap<String, String>();
		/** 备注：用户id -> 备注名 */
		public Map<String, String> remarks = new HashMap<String, String>();
		/** 看过的通讯录好友（新好友提示用） */
		public Set<String> seenFriends = new LinkedHashSet<String>();
		/** 相册：七牛文件名，按顺序 */
		public List<String> photos = new ArrayList<String>();
	}

	public static class Follow {
		public String from, to;
		public boolean seen;
	}

	public static class Loan {
		public String id, userId, name, repayType, description, status = RAISING;
		public double money, rate;
		public int deadline;
		public long time;
		public List<Repay> plan = new ArrayList<Repay>();
	}

	public static class Repay {
		public int period;
		public double interest, corpus;
		public long day, paid;
	}

	public static class Invest {
		public String id, loanId, userId;
		public double money;
		public long time;
	}

	public static class Comment {
		public String id, loanId, userId, ip, beCallBackUser, body;
		public long time;
	}

	/** 汇付页面上的一笔待付款：invest / recharge / repay / withdraw / card */
	public static class Order {
		public String id, kind, userId, loanId, cardId;
		public double money, fee;
		public int period;
		public boolean paid;
	}

	/** 资金流水：type 为筛选类别（freeze / unfreeze / ti_balance / to_balance / to_frozen），label 为显示名 */
	public static class Flow {
		public String userId, type, label, typeInfo;
		public double money;
		public long time;
	}

	public static class Card {
		public String id, userId, name, cardNo, bankNo;
	}

	public static class Msg {
		/** 收件人，空为全体 */
		public String to = "", title, content;
		public long time;
	}

	public static final String RAISING = "筹款中", REPAYING = "还款中", REPAID = "已还款";

	public final Map<String, Usr> users = new LinkedHashMap<String, Usr>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Loan> loans = new ArrayList<Loan>();
	public final List<Invest> invests = new ArrayList<Invest>();
	public final List<Comment> comments = new ArrayList<Comment>();
	/** loanId + "|" + userId */
	public final Set<String> praises = new LinkedHashSet<String>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Flow> flows = new ArrayList<Flow>();
	public final List<Card> cards = new ArrayList<Card>();
	public final List<Msg> messages = new ArrayList<Msg>();
	public final List<String[]> help = new ArrayList<String[]>();
	/** 短信网关发出的短信：手机号 -> 内容 */
	public final Map<String, List<String>> sms = new HashMap<String, List<String>>();
	/** 手机号 -> 最近一次验证码 */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** 七牛上传凭证 -> 用户id */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** 文件名 -> 内容（七牛和头像共用） */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 运营填写：当前版本、下载地址、借款详情网页地址 */
	public String version = "", downloadUrl = "", projectUrl = "";
	private int seq = 1000;

	public String next() {
		return String.valueOf(++seq);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public Follow follow(String from, String to) {
		for (Follow f : follows)
			if (f.from.equals(from) && f.to.equals(to))
				return f;
		return null;
	}

	public void addFollow(String from, String to) {
		Follow f = new Follow();
		f.from = from;
		f.to = to;
		follows.add(f);
	}

	/** 好友：互相关注，或在对方的通讯录里 */
	public boolean friends(String a, String b) {
		return !a.equals(b) && (follow(a, b) != null && follow(b, a) != null || inBook(a, b) || inBook(b, a));
	}

	boolean inBook(String owner, String id) {
		Usr u = users.get(owner);
		return u != null && users.containsKey(id) && u.book.containsKey(id);
	}

	public List<String> friendsOf(String a) {
		List<String> list = new ArrayList<String>();
		for (String id : users.keySet())
			if (friends(a, id))
				list.add(id);
		return list;
	}

	public List<String> sameFriends(String a, String b) {
		List<String> list = friendsOf(a);
		list.retainAll(friendsOf(b));
		return list;
	}

	/** 好友关系：0 好友（互相关注），1 间接好友（有共同好友），2 陌生人 */
	public String relation(String a, String b) {
		return friends(a, b) ? "0" : sameFriends(a, b).isEmpty() ? "2" : "1";
	}

	public Loan loan(String id) {
		for (Loan l : loans)
			if (l.id.equals(id))
				return l;
		return null;
	}

	public double invested(Loan l) {
		double sum = 0;
		for (Invest i : invests)
			if (i.loanId.equals(l.id))
				sum += i.money;
		return sum;
	}

	public void flow(String userId, String type, String label, double money, String info) {
		Flow f = new Flow();
		f.userId = userId;
		f.type = type;
		f.label = label;
		f.money = money;
		f.typeInfo = info;
		f.time = System.currentTimeMillis();
		flows.add(f);
	}

	public void message(String to, String title, String content) {
		Msg m = new Msg();
		m.to = to;
		m.title = title;
		m.content = content;
		m.time = System.currentTimeMillis();
		messages.add(m);
	}

	public void sms(String mobile, String text) {
		List<String> list = sms.get(mobile);
		if (list == null)
			sms.put(mobile, list = new ArrayList<String>());
		list.add(text);
	}
}
