/*
 * Builds parameter maps for loan, comment, like, upload, certification and trend server calls and
 * hands each to the inherited request methods. The method name selects the server operation, and
 * an op or objName entry often selects a sub-operation. Most methods put the cached userId in the
 * map, and thin wrappers such as getLoan, getCommentList and doPraise fix the other arguments of a
 * general handler. uploadPic alone uses doRequestNotEncrypt, and realNameCertification alone uses
 * the string-response overload with an error listener. Paging is either by curPage with size or by
 * index offset with length, always sent as strings.
 */
package com.zenlelin.opp.youjie.api;

import com.android.volley.Response;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.bean.Result;

import java.util.HashMap;

public class HomeAPI extends API {
	//上传图片类型：0 证件照(正面)，1：证件照（反面），2：生活照
	public static String IDPOSITIVE = "0";
	public static String IDNEGATIVE = "1";
	public static String LIFEPHOTO = "2";
	/**
	 * 根据借款id查询借款信息、投资信息、借款人信息
	 * 
	 * @param loanId
	 * @param listener
	 */
	public static void loanIdFindRequest(String loanId, final GsonRequest.GsonListener<Result> listener) {
		// objName lists, comma separated, which objects to return; loanRepaysFind calls the same
		// method with loanRepays instead.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("objName", "loan,user,invests");
		doRequest(map, "loanIdFindRequestHandler", listener);
	}

	/**
	 * 获取借款的回款计划
	 * 
	 * @param loanId
	 * @param listener
	 */
	public static void loanRepaysFind(String loanId, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("objName", "loanRepays");
		doRequest(map, "loanIdFindRequestHandler", listener);
	}

	/**
	 * 查找借款项目列表
	 * <p>
	 * status：已筹满/ 筹款中/ 已还款/ 已逾期 all / hasfull / chouing / hasrepay / expiredate
	 * businessType 金融类好友圈 / 1：生活圈 / 2 默认金融
	 * 
	 * @param isRecommend
	 * @param status
	 * @param curPage
	 * @param size
	 * @param businessType
	 * @param listener
	 */
	public static void loanRequestHandler(String isRecommend, String status, String curPage, String size, String businessType,
			final GsonRequest.GsonListener<Result> listener) {
		// All arguments are strings and are sent as given, with no checks here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("isRecommend", isRecommend);
		map.put("status", status);
		map.put("curPage", curPage);
		map.put("size", size);
		map.put("businessType", businessType);
		doRequest(map, "loanRequestHandler", listener);
	}

	public static void getLoan(String curPage, final GsonRequest.GsonListener<Result> listener) {
		// Fixes isRecommend 1, status all and businessType 1, with size LENGTH, so each call
		// fetches page curPage of ten entries.
		loanRequestHandler("1", "all", curPage, LENGTH + "", "1", listener);
	}

	/**
	 * 根据关键字查询借款
	 * 
	 * @param searchParam
	 * @param listener
	 */
	public static void searchLoanRequestHandler(String searchParam, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("serchParam", searchParam);
		doRequest(map, "serchLoanRequestHandler", listener);
	}

	/**
	 * 获取某条项目信息的所有评论/新增评论/删除评论
	 * 
	 * @param content
	 * @param loanId
	 * @param index
	 * @param length
	 * @param beCallBackUser
	 * @param op
	 *            观察评论watchComment、保存评论saveComment、删除评论deleteComment、回复评论callBackComment
	 * @param listener
	 */
	public static void CommentRequestHandler(String content, String loanId, String index, String length, String beCallBackUser,
			String op, final GsonRequest.GsonListener<Result> listener) {
		// Entries an op does not use are sent as empty strings by the wrappers below rather than
		// left out.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("content", content);// 评论内容
		map.put("ip", userId);
		map.put("loanId", loanId);
		map.put("index", index);// 偏移量，获取评论使用
		map.put("length", length);// 查询条数
		map.put("beCallBackUser", beCallBackUser);// 被回复人id
		map.put("op", op);
		doRequest(map, "commentRequestHandler", listener);
	}

	/**
	 * 获取评论列表 loanId index
	 * 
	 * @param loanId
	 * @param index
	 * @param listener
	 */
	public static void getCommentList(String loanId, String index, final GsonRequest.GsonListener<Result> listener) {
		// Length is the literal 10, not LENGTH. Index is an offset, so after the first ten
		// comments, passing 10 fetches the next ten.
		CommentRequestHandler("", loanId, index, "10", "", "watchComment", listener);
	}

	/**
	 * 发表评论 //评论内容 借款id
	 * 
	 * @param content
	 * @param loanId
	 * @param listener
	 */
	public static void sendComment(String content, String loanId, final GsonRequest.GsonListener<Result> listener) {
		// Index and length are empty because saving needs no paging, and beCallBackUser is empty
		// because this is not a reply.
		CommentRequestHandler(content, loanId, "", "", "", "saveComment", listener);
	}

	/**
	 * 回复评论 评论内容 借款id 被评论人
	 * 
	 * @param content
	 * @param loanId
	 * @param beCallBackUser
	 * @param listener
	 */
	public static void sendChildrenComments(String content, String loanId, String beCallBackUser, final GsonRequest.GsonListener<Result> listener) {
		// Same as sendComment, but it names the user being replied to and uses op callBackComment.
		CommentRequestHandler(content, loanId, "", "", beCallBackUser, "callBackComment", listener);
	}

	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 点赞相关
	 * <p>
	 * op 点赞 dianzan 查询 query 取消 cancel
	 * 
	 * @param loanId
	 * @param op
	 * @param listener
	 */
	public static void praiseRequestHandler(String loanId, String op, final GsonRequest.GsonListener<Result> listener) {
		// The adapter's PraiseListener calls this directly with dianzan or cancel; the three
		// wrappers below each fix op.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("op", op);// dianzan query cancel
		doRequest(map, "praiseRequestHandler", listener);
	}

	public static void doPraise(String loanId, final GsonRequest.GsonListener<Result> listener) {
		praiseRequestHandler(loanId, "dianzan", listener);
	}

	public static void queryPraise(String loanId, final GsonRequest.GsonListener<Result> listener) {
		praiseRequestHandler(loanId, "query", listener);
	}
	
	public static void cancelPraise(String loanId, final GsonRequest.GsonListener<Result> listener) {
		praiseRequestHandler(loanId, "cancel", listener);
	}
	
	/* ----------------------------------------------------------------------------------------------- */
	/**
	 * 上传照片
	 * <p>
	 * 
	 * @param image
	 * @param fileName
	 * @param type
	 * @param listener
	 */
	public static void uploadPic(String image, String fileName, String type, final GsonRequest.GsonListener<Result> listener) {
		// Goes through doRequestNotEncrypt, so the whole map, image string included, is posted as
		// plain JSON. type takes IDPOSITIVE, IDNEGATIVE or LIFEPHOTO.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("fileName", fileName);
		map.put("op", "uploadPic");
		map.put("type", type);
		// 照片信息
		map.put("image", image);
		doRequestNotEncrypt(map, "appUploadPhotoRequest", listener);
	}
	
	
	// 发布借款 title money deadline rate repayType description
	public static void LoanRpbReleaseRequest(String title,String money,
			 String deadline,String rate,String repayType, String description,
			final GsonRequest.GsonListener<Result> listener) {
		// Money, deadline and rate arrive as caller-formatted strings and are not checked here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("title", title);
		map.put("money", money);
		map.put("deadline", deadline);
		map.put("rate", rate);
		map.put("repayType", repayType);
		map.put("description", description);
		doRequest(map, "loanRpbReleaseRequest", listener);
	}
	

	/**
	 * 会员登录后 获取总账户和待收待还相关信息
	 */
	public static void CenterHandler(final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The log reads Preference afresh while the request sends the cached userId; the two
		// differ if the user changed without refreshUserId.
		LogUtil.i("queryBlanace", Preference.getInstance().getUserId());
		map.put("userId", userId);
		doRequest(map, "centerHandler", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	public static void PnrpayInvestRequest(String loanId, String investMoney, final GsonRequest.GsonListener<Result> listener) {
		// Sends the investment amount as the caller's string, under the cached userId.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("investMoney", investMoney);
		doRequest(map, "pnrpayInvestRequestHandler", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 实名认证第一步 查询借款人信息
	 * <p>
	 * Reqeust realname loanId
	 * <p>
	 * Response realname loanId idcardNO mobile email visible
	 * 
	 * @param loanId
	 * @param realName
	 * @param listener
	 */
	public static void checkLoanRequest(String loanId, String realName, final GsonRequest.GsonListener<Result> listener) {
		// Sends no userId; the lookup uses only loanId and realname.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loanId", loanId);
		map.put("realname", realName);
		doRequest(map, "checkLoanRequest", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 实名认证第二步 登陆用户 信息保存
	 * <p>
	 * 
	 * @param realName
	 * @param idCardNo
	 * @param mobile
	 * @param email
	 * @param listener
	 * @param errorListener 网络或服务器出错时
	 */
	public static void realNameCertification(String realName, String idCardNo, String mobile, String email,
			final Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Uses the four-argument doRequest, so listener gets the raw response string and
		// errorListener handles network or server failure, in place of a Result callback.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("realName", realName);
		map.put("idCardNo", idCardNo);
		map.put("mobile", mobile);
		map.put("email", email);
		map.put("op", "realNameCertification");
		doRequest(map, "realNameCertificationHandler", listener, errorListener);
	}

	/**
	 * 实名认证第二步 查询是否实名认证过
	 * <p>
	 * Response realName idCardNo mobile email visible
	 * 
	 * @param listener
	 */
	public static void checkRealName(final GsonRequest.GsonListener<Result> listener) {
		// Shares its server method with realNameCertification. op checkRealName selects the query,
		// and the four fields go as empty placeholders.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("realName", "");
		map.put("idCardNo", "");
		map.put("mobile", "");
		map.put("email", "");
		map.put("op", "checkRealName");
		doRequest(map, "realNameCertificationHandler", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// 我的借款借款查询 userId user2 op curPage
	// 注：对于自己的借款userId与user2一样，可获取全部状态借款，对于朋友借款需要两个ID区分。
	public static void getUserLoan(String user2, String curPage, final GsonRequest.GsonListener<Result> listener) {
		// Pages by curPage, with LENGTH entries per page.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("user2", user2);// (朋友、或自己）
		map.put("op", "all");
		map.put("curPage", curPage);
		map.put("size", LENGTH + "");
		doRequest(map, "myLoanRequestHandler", listener);
	}

	public static void getMyLoan(String curPage, final GsonRequest.GsonListener<Result> listener) {
		// The same call as getUserLoan, without a user2 entry.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("op", "all");
		map.put("curPage", curPage);
		map.put("size", LENGTH + "");
		doRequest(map, "myLoanRequestHandler", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------
	public static void repayMoneyRequestHandler(String userId, String loanId, String op, final GsonRequest.GsonListener<Result> listener) {
		// This userId parameter hides the cached field, so the id sent is whatever the caller
		// passes; getRepayPlan supplies the cached one.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanId", loanId);
		map.put("op", op);
		doRequest(map, "repayMoneyRequestHandler", listener);
	}

	/**
	 * 获取借款人的回款计划
	 * 
	 * @param loanId
	 * @param listener
	 */
	public static void getRepayPlan(String loanId, final GsonRequest.GsonListener<Result> listener) {
		repayMoneyRequestHandler(userId, loanId, "repayPlan", listener);
	}

	// ----------------------------------------------------------------------------------------------------------------

	// 关注人借款
	/**
	 * @param index
	 * @param listener
	 */
	public static void getAttPersonLoan(String index, final GsonRequest.GsonListener<Result> listener) {
		// beAttentionUser is empty and op attLoan selects the loans, while getAttPersonInvest uses
		// attInvest. Both page by index offset with LENGTH entries.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("beAttentionUser", "");
		map.put("op", "attLoan");
		map.put("index", index);
		map.put("length", LENGTH + "");
		doRequest(map, "attentionRequestHandler", listener);
	}

	public static void getAttPersonInvest(String index, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("beAttentionUser", "");
		map.put("op", "attInvest");
		map.put("index", index);
		map.put("length", LENGTH + "");
		doRequest(map, "attentionRequestHandler", listener);
	}
	
	/**
	 * 查询与借款人的共同好友
	 * 
	 * @param loanUser
	 * @param listener
	 */
	public static void getSameFriends(String loanUser, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loanUser", loanUser);
		doRequest(map, "sameFriendsRequest", listener);
	}
	
	/**
	 * 好友动态
	 * 
	 * @param index
	 * @param listener
	 */
	public static void getFriendTrends(String index,final GsonRequest.GsonListener<Result> listener){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId",userId);
		map.put("beAttentionUser","");
		map.put("op","loanAndInvest");
		// time is read from Preference on each call and turned into text by concatenation;
		// getMyTrends reads a separate stored time.
		map.put("time", Preference.getInstance().getFriendTrendTime()+"");
		map.put("index", index);
		map.put("length",LENGTH+"");
		doRequest(map,"attentionRequestHandler",listener);
	}
	/**
	 * 我的动态
	 * 
	 * @param index
	 * @param listener
	 */
	public static void getMyTrends(String index, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("beAttentionUser", "");
		map.put("op", "myLoanAndInvest");
		map.put("time", Preference.getInstance().getMyTrendTime() + "");
		map.put("index", index);
		map.put("length", LENGTH + "");
		doRequest(map, "attentionRequestHandler", listener);
	}
	
	/**
	 * 借款/投资最新动态
	 * 
	 * @param time
	 * @param listener
	 */
	public static void getNewTrends(String time, final GsonRequest.GsonListener<Result> listener) {
		// The caller supplies time; index and length are sent empty, so no paging values reach the
		// server.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("beAttentionUser", "");
		map.put("op", "newLoanAndInvest");
		map.put("time", time);
		map.put("index", "");
		map.put("length", "");
		doRequest(map, "attentionRequestHandler", listener);
	}
}
