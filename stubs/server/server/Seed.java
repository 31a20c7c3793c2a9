// Stands in for what the platform's operators entered in the backend: the assistant user "admin",
// the help texts, the system messages, the current app version and the web addresses.
package server;

class Seed {
	static void load(Store s) {
		Store.Usr admin = new Store.Usr();
		admin.id = "admin";
		admin.nickname = "小助手";
		admin.signature = "有借官方小助手";
		admin.registerTime = System.currentTimeMillis();
		s.users.put(admin.id, admin);

		s.help.add(new String[] { "如何发起借款？", "完成实名认证后，在首页点击“发起借款”，填写借款标题、金额（100的整数倍）、期限（1到36个月）、年利率（不超过24%）和还款方式即可。" });
		s.help.add(new String[] { "如何投资？", "在项目详情页输入投资金额（50的整数倍），余额足够时进入汇付天下页面完成支付。超过1000元需输入投标密码（借款人真实姓名）。" });
		s.help.add(new String[] { "资金由谁托管？", "所有资金由第三方支付平台汇付天下托管，充值、提现、投资、还款都在汇付天下页面完成。" });
		s.help.add(new String[] { "提现收费吗？", "每笔提现收取2元手续费，提现前需先绑定本人银行卡。" });
		s.help.add(new String[] { "什么时候开始计息？", "项目筹满后放款，从放款当天开始计息，借款人按还款计划还款，回款直接进入投资人余额。" });
		s.help.add(new String[] { "好友关系是怎么来的？", "通讯录中的联系人和互相关注的用户是您的好友，与借款人有共同好友的用户是间接好友。" });

		s.message("", "欢迎使用有借", "有借是好友之间的借款平台：向朋友借钱，把钱借给朋友。");

		s.version = "1.0";
		s.downloadUrl = "http://www.loan-app.example/download/index.html";
		s.projectUrl = "http://www.loan-app.example/invest_detail_rpb/";
	}
}
