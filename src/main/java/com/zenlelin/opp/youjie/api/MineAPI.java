package com.zenlelin.opp.youjie.api;

import com.android.volley.Response;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.youjie.bean.Result;

import java.util.HashMap;

public class MineAPI extends API {
	/**
	 * 账户相关
	 * <p>
	 * op 余额 queryBalance 银行卡 queryBankCard 提现手续费 withdrawFee 资金流水 cashFlow
	 * 
	 * @param money
	 * @param curPage
	 * @param type
	 *            资金流水类型："" freeze unfreeze ti_balance to_balance to_frozen
	 * @param op
	 * @param listener
	 */
	public static void accountRequestHandler(String money, String curPage, String type, String op,
			final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("money", money);
		map.put("curPage", curPage);
		map.put("size", LENGTH + "");
		map.put("type", type);
		map.put("op", op);
		doRequest(map, "accountRequestHandler", listener);
	}

	public static void queryBalance(final GsonRequest.GsonListener<Result> listener) {
		accountRequestHandler("", "", "", "queryBalance", listener);
	}

	public static void queryBankCard(final GsonRequest.GsonListener<Result> listener) {
		accountRequestHandler("", "", "", "queryBankCard", listener);
	}

	public static void calculateWithdrawFee(String money, final GsonRequest.GsonListener<Result> listener) {
		accountRequestHandler(money, "", "", "withdrawFee", listener);
	}

	public static void queryCashFlow(String curPage, String type, final GsonRequest.GsonListener<Result> listener) {
		accountRequestHandler("", curPage, type, "cashFlow", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 汇付天下页面（返回HTML）
	 * <p>
	 * op 会员后台 account 充值 recharge 绑卡 bindCard 解绑 deleteCard 提现 withdraw
	 * 
	 * @param cardId
	 * @param money
	 * @param op
	 * @param listener
	 */
	public static void chinapnrRequestHandler(String cardId, String money, String op, final Response.Listener<String> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("cardId", cardId);
		map.put("money", money);
		map.put("op", op);
		doRequest(map, "chinapnrRequestHandler", listener);
	}

	public static void goChinapnr(final Response.Listener<String> listener) {
		chinapnrRequestHandler("", "", "account", listener);
	}

	public static void recharge(String money, final Response.Listener<String> listener) {
		chinapnrRequestHandler("", money, "recharge", listener);
	}

	public static void bindingCard(final Response.Listener<String> listener) {
		chinapnrRequestHandler("", "", "bindCard", listener);
	}

	public static void deleteBoundCard(String cardId, final Response.Listener<String> listener) {
		chinapnrRequestHandler(cardId, "", "deleteCard", listener);
	}

	public static void withdrawDeposit(String cardId, String fee, String money, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("cardId", cardId);
		map.put("fee", fee);
		map.put("money", money);
		map.put("op", "withdraw");
		doRequest(map, "chinapnrRequestHandler", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/** 提前还款（返回HTML） */
	public static void advanceRepay(String loanId, final Response.Listener<String> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("op", "advanceRepay");
		doRequest(map, "repayMoneyRequestHandler", listener);
	}

	/** 当期还款状态 */
	public static void queryRepayStatus(String loanId, final GsonRequest.GsonListener<Result> listener) {
		HomeAPI.repayMoneyRequestHandler(userId, loanId, "repayStatus", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/** 某用户的借款 */
	public static void getLoan(String user2, String curPage, final GsonRequest.GsonListener<Result> listener) {
		HomeAPI.getUserLoan(user2, curPage, listener);
	}

	/**
	 * 某用户的投资
	 * 
	 * @param user2
	 *            朋友或自己
	 * @param curPage
	 * @param listener
	 */
	public static void getInvest(String user2, String curPage, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("user2", user2);
		map.put("op", "all");
		map.put("curPage", curPage);
		map.put("size", LENGTH + "");
		doRequest(map, "myInvestRequestHandler", listener);
	}

	public static void getMyInvest(String curPage, final GsonRequest.GsonListener<Result> listener) {
		getInvest(userId, curPage, listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 帮助、小助手消息
	 * <p>
	 * op 帮助 help 小助手消息 assistant 是否有新消息 newAssistant 小助手推荐的项目 assistantLoan
	 * 
	 * @param curPage
	 * @param op
	 * @param listener
	 */
	public static void messageRequestHandler(String curPage, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("curPage", curPage);
		map.put("size", LENGTH + "");
		map.put("op", op);
		doRequest(map, "messageRequestHandler", listener);
	}

	public static void queryHelpMessage(String curPage, final GsonRequest.GsonListener<Result> listener) {
		messageRequestHandler(curPage, "help", listener);
	}

	public static void queryAssistantMessage(String curPage, final GsonRequest.GsonListener<Result> listener) {
		messageRequestHandler(curPage, "assistant", listener);
	}

	public static void queryNewAssistantMessage(final GsonRequest.GsonListener<Result> listener) {
		messageRequestHandler("", "newAssistant", listener);
	}

	public static void queryAssistantDetailMessage(String curPage, final GsonRequest.GsonListener<Result> listener) {
		messageRequestHandler(curPage, "assistantLoan", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 检查新版本，已是最新时result为空
	 * 
	 * @param version
	 *            当前versionName
	 * @param listener
	 */
	public static void getNewVersion(String version, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("version", version);
		doRequest(map, "versionRequestHandler", listener);
	}
}
