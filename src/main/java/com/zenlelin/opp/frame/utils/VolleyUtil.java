/*
 * Wraps one Volley request queue for string and Gson requests, which default to POST and share a
 * tag so they can be cancelled together. init builds the singleton from the first context it gets,
 * and getInstance throws until that has happened. Each request goes to the singleton's queue with
 * the shared error listener, which logs and toasts, unless doRequest is given another.
 * checkStatusOk turns a parsed JsonResult status into a boolean and a toast.
 */
package com.zenlelin.opp.frame.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.bean.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 网络连接工具
 * 
 */
public class VolleyUtil {

	/**
	 * Every request gets this same tag, so cancelRequest drops all pending ones from both request
	 * methods.
	 */
	private final String TAG = "volly_request";
	private RequestQueue mRequestQueue;
	private static volatile VolleyUtil volleyUtil;
	private Context context;
	private ErrorListener errorListener;
	private GsonRequest.GsonListener<Result> listener;

	private String imei;

	/**
	 * Each new instance gets its own queue and context, and getRequestQueue returns that queue;
	 * the request and cancel methods ignore them and use the singleton's.
	 */
	public VolleyUtil(Context context) {
		this.context = context;
		mRequestQueue = Volley.newRequestQueue(context);
		initErrorListener();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		imei = tm.getDeviceId();  
	}

	/**
	 * 初始化mRequestQueue等对象
	 * 
	 * @param context
	 */
	public static VolleyUtil init(Context context) {
		// This is double-checked locking on the volatile field; the first caller's context is
		// kept, and any context passed later is ignored.
		if (volleyUtil == null) {
			synchronized (Volley.class) {
				if (volleyUtil == null) {
					volleyUtil = new VolleyUtil(context);
				}
			}
		}
		return volleyUtil;
	}

	/**
	 * 获取实例
	 */
	public static VolleyUtil getInstance() {
		if (volleyUtil == null) {
			throw new IllegalStateException(VolleyUtil.class.getSimpleName()
					+ " is not initialized, call getInstance(..) method first.");
		}
		return volleyUtil;
	}

	private void initErrorListener() {
		errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i("msg", "initErrorListener---" + error.toString());
				// The toast appears for every failed request routed here, on top of the log line,
				// and uses the context saved at construction.
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		};
		
	}

	/**
	 * A shortcut for a POST that uses the shared toasting error listener.
	 */
	public void doRequest(final Map<String, String> params, String url,
			Listener<String> listener) {
		doRequest(Method.POST, params, url, listener, volleyUtil.errorListener);
	}

	/**
	 * Always enqueues on the singleton's queue with the given error listener (the shared one, which
	 * toasts on any failure, unless the caller has its own), whichever instance this is called on.
	 */
	public void doRequest(int method, final Map<String, String> params,
			String url, Listener<String> listener, ErrorListener errorListener) {
		Log.d("request", "url=" + url);
		StringRequest stringRequest = new StringRequest(method, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Logs each pair, then returns the map unchanged; a null or empty map sends no
				// form fields. Volley reads getParams only for methods that carry a body, such as
				// POST, so params passed with GET never reach the server.
				if (params != null) {
					Set<String> keys = params.keySet();
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = it.next();
						String value = params.get(key);
						Log.d("request", "key=" + key + ", value=" + value);
					}
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// A fresh empty map is returned, so no headers are added beyond those Volley sets
				// itself.
				return new HashMap<String, String>();
			}
		};
		stringRequest.setTag(TAG);
		// With caching off, every call goes to the network and no response is stored.
		stringRequest.setShouldCache(false);
		volleyUtil.mRequestQueue.add(stringRequest);
	}

	public void doGsonRequest(String url,
			final Map<String, String> params,
			GsonRequest.GsonListener<Result> listener) {
		
		doGsonRequest(Method.POST, url, params, listener);
	}
	
	public void doGsonRequest(int method, String url,
			final Map<String, String> params,
			GsonRequest.GsonListener<Result> listener) {
		Log.d("request", "url=" + url);
		// Unlike doRequest, this method cannot be given an error listener, so every failure gets
		// the shared log line and toast.
		GsonRequest request = new GsonRequest(method,
				url, listener,
				volleyUtil.errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (params != null) {
					Set<String> keys = params.keySet();
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = it.next();
						String value = params.get(key);
						Log.d("request", "key=" + key + ", value=" + value);
					}
				}
				return params;
			}

		};
		request.setTag(TAG);
		request.setShouldCache(false);
		volleyUtil.mRequestQueue.add(request);
	}

	public void cancelRequest() {
		volleyUtil.mRequestQueue.cancelAll(TAG);
	}

	public static boolean checkStatusOk(JsonResult result, Context context) {
		boolean isOk = false;
		// Only OK returns true; session expiry and not-logged-in show the same string resource,
		// and any other status toasts the server's message.
		if (result.status == StateCode.OK) {
			isOk = true;
		} else if( result.status == StateCode.USER_SESS_EXPIRED
				|| result.status == StateCode.USER_NOT_LOGIN){
			Toast.makeText(context, context.getString(R.string.user_not_login), Toast.LENGTH_SHORT).show();
			
		}else {
			Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

}
