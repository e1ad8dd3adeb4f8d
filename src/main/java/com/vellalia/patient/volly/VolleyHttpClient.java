/*
 * Every request goes through one Volley queue, created on the first getInstance call and reused
 * after. getJson and post both pass their maps through noNulls, and each request is queued as a
 * Utf8Request through add, which also turns off Volley's response cache.
 */
package com.vellalia.patient.volly;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley 网络请求封装：GET 参数拼在地址后，POST 以表单提交，响应一律按 UTF-8 解码。
 * 值为 null 的参数不发送。
 */
public class VolleyHttpClient {
	private static final String CHARSET = "UTF-8";
	private static VolleyHttpClient instance;
	private RequestQueue mRequestQueue;

	private VolleyHttpClient(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static synchronized VolleyHttpClient getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the long-lived queue
			// holds no reference to an activity.
			instance = new VolleyHttpClient(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * GET 请求
	 *
	 * @param tag
	 *            请求标记，调用处都传 null，不使用
	 */
	public void getJson(String url, Map<String, String> params, Object tag,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringBuilder sb = new StringBuilder(url);
		// Uses '&' when the URL already has a query; e.g. "a.ap?x=1" with {y: "2"} gives
		// "a.ap?x=1&y=2", and "a.ap" gives "a.ap?y=2". An empty map leaves the URL unchanged.
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : noNulls(params).entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this branch is not expected to run;
			// the exception is rethrown unchecked so the method signature declares no checked
			// exception.
			throw new RuntimeException(e);
		}
		add(new Utf8Request(Request.Method.GET, sb.toString(), null, listener, errorListener));
	}

	/**
	 * POST 表单请求
	 *
	 * @param tag
	 *            请求标记，调用处都传 null，不使用
	 */
	public void post(String url, Map<String, String> params, Object tag,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		add(new Utf8Request(Request.Method.POST, url, noNulls(params), listener, errorListener));
	}

	private void add(Request<String> request) {
		// With caching off, every call reaches the server instead of being answered with an
		// earlier response stored for the same URL.
		request.setShouldCache(false);
		mRequestQueue.add(request);
	}

	private static Map<String, String> noNulls(Map<String, String> params) {
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null)
					map.put(e.getKey(), e.getValue());
			}
		}
		return map;
	}

	/** 表单参数、UTF-8 响应的字符串请求 */
	private static class Utf8Request extends StringRequest {
		private final Map<String, String> params;

		Utf8Request(int method, String url, Map<String, String> params,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// StringRequest would take the charset from the Content-Type header; decoding here
			// ignores that header, so a response with no charset still reads as UTF-8.
			return Response.success(new String(response.data, Charset.forName(CHARSET)),
					HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
