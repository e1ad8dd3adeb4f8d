/*
 * Callback for the request wrappers: one resData call per request.
 */
package com.vellalia.patient.root;

import com.android.volley.VolleyError;

/*
 * 请求参数通用监听器
 */
public abstract class ReqListener {
	protected abstract void resData(int reqState,String dataStr,VolleyError error);
}
