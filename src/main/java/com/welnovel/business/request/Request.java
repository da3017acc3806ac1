/*
 * Holds one request's url, form parameters and result listener for the background task to read. It
 * also fixes the platform value sent with every request. Its constructor adds an appOS entry to
 * the caller's own map when that key is absent.
 */
package com.welnovel.business.request;

import com.welnovel.business.listener.RequestListener;

import java.util.Map;

public class Request {
    public static final String TAG = "Strategy";

    /**
     * 成功
     */
    public static final String SUCCESS = "1";

    /**
     * 失败
     */
    public static final String FAILED = "0";

    /**
     * 错误
     */
    public static final String ERROR = "3";

    /**
     * 平台
     */
    public static final String APP_OS = "android";

    /**
     * url
     */
    private String url;

    /**
     * 请求参数
     */
    private Map<String, String> params;

    /**
     * Called by the task before sending and with the response text afterwards.
     */
    private RequestListener listener;

    /**
     * params must be non-null, because containsKey-style access on it would throw; doRequest
     * checks this before building a Request.
     */
    public Request(String url, Map<String, String> params, RequestListener listener) {

        // An existing appOS value is kept. For example, {"id": "5"} becomes {"id": "5", "appOS":
        // "android"}.
        if (!params.keySet().contains("appOS")) {
            params.put("appOS", APP_OS);
        }

        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public RequestListener getListener() {
        return this.listener;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getUrl() {
        return this.url;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
