/*
 * Common base for request helpers. Each call serializes a parameter map to JSON and, except in
 * doRequestNotEncrypt, encrypts it with ThreeDES. It then replaces the map's contents with method
 * and value entries and sends it through the shared VolleyUtil to the single url endpoint. Calls
 * differ only by the method string and the value payload. Subclasses read the cached userId, which
 * is set at class initialization and changes only through refreshUserId.
 */
package com.zenlelin.opp.youjie.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.VolleyUtil;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.ThreeDES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class API {
	// 借款详情链接
	public static final String PROJECT_DETAILS = "http://www.loan-app.example/invest_detail_rpb/";
	/**
	 * Read once from BaseApplication when the class initializes; later changes to the server URL
	 * are not seen here.
	 */
	public static String APIURL = BaseApplication.getServerUrl();
	public static String QINIUURL = BaseApplication.getServerUrl() + "/cdn/";
	/**
	 * Page size for subclasses, sent as text, so 10 becomes "10".
	 */
	public static int LENGTH = 10;
	protected static final String url = BaseApplication.getServerUrl() + "/app/test";
	//借款协议
	public static final String LOAN_AGREEMENT = "http://www.loan-app.example/loanAgreement/loanAgreement.htm";
	//网络借贷协议：
	public static final String WEB_AGREEMENT = "http://www.loan-app.example/loanAgreement/networkuseAgreement.xhtml";
	

	protected static final VolleyUtil volley = VolleyUtil.getInstance();
	/**
	 * Cached at class load; requests made after a user change carry the old id until refreshUserId
	 * runs.
	 */
	protected static String userId = Preference.getInstance().getUserId();
	/** 更新userId */
	public static void refreshUserId() {
		userId = Preference.getInstance().getUserId();
	}
	/**
	 * 加密
	 * 
	 * @param map
	 * @param method
	 * @param listener
	 */
	protected static void doRequest(HashMap<String, String> map, String method, GsonRequest.GsonListener<Result> listener) {
		String json = JsonUtil.toJson(map);
		// --------加密----------
		String value = ThreeDES.encryptWithKey(json);
		// The caller's map is emptied and reused as the request body, so it holds only method and
		// value after this call.
		map.clear();
		map.put("method", method);
		map.put("value", value);
		volley.doGsonRequest(url, map, listener);
	}
	/**
	 * 不加密直接传值
	 * 
	 * @param map
	 * @param method
	 * @param listener
	 */
	protected static void doRequestNotEncrypt(HashMap<String, String> map, String method, GsonRequest.GsonListener<Result> listener) {
		String value = JsonUtil.toJson(map);
		try {
			// The encoded form is only logged; the posted value is the plain JSON. If encoding
			// throws, nothing is sent and listener is never called.
			String value_url = URLEncoder.encode(value,"UTF-8");
			LogUtil.i("value", value_url);
			LogUtil.i("json", value);
			map.clear();
			map.put("method", method);
			map.put("value", value);
			volley.doGsonRequest(url, map, listener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 另一个传入 listener
	 * 
	 * @param map
	 * @param method
	 * @param listener
	 */
	protected static void doRequest(HashMap<String, String> map, String method, Response.Listener<String> listener) {
		String json = JsonUtil.toJson(map);
		String value = ThreeDES.encryptWithKey(json);
		LogUtil.i("value", value);
		map.clear();
		map.put("method", method);
		map.put("value", value);
		// The listener receives the raw response string rather than a parsed Result.
		volley.doRequest(map, url, listener);
	}

	/**
	 * 同上，出错时调 errorListener
	 */
	protected static void doRequest(HashMap<String, String> map, String method, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		String value = ThreeDES.encryptWithKey(JsonUtil.toJson(map));
		map.clear();
		map.put("method", method);
		map.put("value", value);
		// Sends an explicit POST; errorListener receives network or server failures.
		volley.doRequest(Request.Method.POST, map, url, listener, errorListener);
	}
}
