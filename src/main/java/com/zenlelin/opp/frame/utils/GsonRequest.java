/*
 * Volley request whose response body is decoded into a Result with Gson. The charset comes from
 * the response headers. deliverResponse then routes it to the listener's success or fail method
 * according to Result.isOk. A network error goes to the Volley error listener and then also to
 * onFailResponse with an empty Result. So one listener sees every outcome.
 */
package com.zenlelin.opp.frame.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zenlelin.opp.youjie.bean.Result;

import java.io.UnsupportedEncodingException;

public class GsonRequest extends Request<Result> {
    /**
     * Each request has its own Gson instance, used on Volley's parsing thread.
     */
    private Gson mGson = new Gson();
    private final GsonListener<Result> mListener;

    /**
     * HTTP请求类型使用默认的.
     *
     * @param url      请求路径
     * @param listener 成功的回调接口
     */
    public GsonRequest(String url, GsonListener<Result> listener,
                       Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    /**
     * 支持自定义HTTP请求类型.
     *
     * @param method   HTTP请求类型
     * @param listener 成功的回调接口
     */
    public GsonRequest(int method, String url,
                       GsonListener<Result> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<Result> parseNetworkResponse(
            NetworkResponse response) {
        Response<Result> result = null;
        try {
            // The charset is taken from the Content-Type header, falling back to Volley's default
            // when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response are kept, so Volley's cache can serve this request.
            result = Response.success(
                    mGson.fromJson(jsonString, Result.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset becomes a ParseError here.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(Result response) {
        // A server reply that parsed but is not OK reaches onFailResponse with its real content.
        if (response.isOk()) {
            mListener.onSuccessResponse(response);
        } else {
            mListener.onFailResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // The empty Result lets fail handlers run without a server reply; it carries no error
        // details.
        mListener.onFailResponse(new Result());
    }

    public static interface GsonListener<T> {
        public void onSuccessResponse(T response);

        public void onFailResponse(T response);
    }
}
