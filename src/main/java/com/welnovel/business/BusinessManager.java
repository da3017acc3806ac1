/*
 * Sends form-encoded POST requests off the main thread and passes each text response to a
 * RequestListener. doRequest wraps url, params and listener in a Request, then starts an
 * HttpReqeustTask. The task calls onPreExecute first, posts through PtHttpClientUtils on a
 * background thread with a fresh client, and finally delivers the response string to
 * onPostExecute. Callers share one lazily created instance.
 */
package com.welnovel.business;

import android.os.AsyncTask;

import com.welnovel.business.httpcomponent.PtHttpClientUtils;
import com.welnovel.business.listener.EmptyListener;
import com.welnovel.business.listener.RequestListener;
import com.welnovel.business.request.Request;
import com.welnovel.utils.PtLogUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;

public class BusinessManager {
    private static final String TAG = "BusinessManager";

    private static BusinessManager instance = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static BusinessManager getInstance() {
        if (null == instance) {
            synchronized (BusinessManager.class) {
                if (null == instance) {
                    instance = new BusinessManager();
                }
            }
        }
        return instance;
    }

    private BusinessManager() {
    }

    private class HttpReqeustTask extends AsyncTask<Void, Void, String> {
        private Request reqeust;

        private RequestListener listener;

        public HttpReqeustTask(Request request) {
            reqeust = request;
            listener = reqeust.getListener();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PtLogUtils.log(TAG, PtLogUtils.getThreadName());
            listener.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            PtLogUtils.log(TAG, PtLogUtils.getThreadName());
            // Stays empty only if getting the client throws, because doPost catches its own errors
            // and returns FAILURE instead.
            String result = "";
            try {
                HttpClient httpClient = PtHttpClientUtils.getHttpClient();
                result = PtHttpClientUtils.doPost(httpClient, reqeust.getUrl(), reqeust.getParams());
                // Each request builds its own client, so its connections are released here once
                // the body has been read.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                PtLogUtils.loge(TAG, PtLogUtils.getThreadName(), e);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            PtLogUtils.log(TAG, PtLogUtils.getThreadName() + "result:" + result);
            // Turns a null result into an empty string, so the listener never receives null.
            if (StringUtils.isEmpty(result)) {
                result = "";
            }
            listener.onPostExecute(result);
        }
    }

    public synchronized void doRequest(String url, Map<String, String> params, RequestListener Listener) {
        PtLogUtils.log(TAG, PtLogUtils.getThreadName());
        if (StringUtils.isNotEmpty(url) && null != params) {
            // A missing listener is replaced by a no-op one, so the task can call it unchecked. An
            // empty url or null params starts no task and calls no listener.
            if (null == Listener) {
                Listener = new EmptyListener();
            }
            Request request = new Request(url, params, Listener);
            new HttpReqeustTask(request).execute();
        }
    }
}
