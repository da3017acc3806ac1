/*
 * Wraps Apache HttpClient calls for a GET with url substitution, a form-encoded POST, a multipart
 * file upload and a file download. Each call takes a client from getHttpClient, builds its request
 * from a parameter map, and reads the whole response body. The body is decoded as UTF-8, or for
 * downloads written to disk. Errors are caught and turned into the PtHttpConstants.FAILURE string
 * rather than thrown. The finally blocks close any streamed response content through consume.
 * Every client shares the one static parameter set built at class load.
 */
package com.welnovel.business.httpcomponent;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class PtHttpClientUtils {
    private static final String TAG = "HttpClientUtils";

    private static final int REQUEST_TIMEOUT = 5 * 1000; // 设置请求超时5秒钟

    private static final int SO_TIMEOUT = 5 * 1000; // 设置等待数据超时5秒钟

    private static HttpParams httpParams = null;

    static {
        // These settings apply to every client from getHttpClient. Connecting and waiting for data
        // each give up after 5000 ms, requests use HTTP/1.1, and a body is preceded by an Expect:
        // 100-continue handshake.
        httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(httpParams, "HttpComponents/1.1");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
    }

    /**
     * Closing the content stream of a streamed entity lets the client release its connection.
     * Non-streaming or null entities hold no open stream, so they are left alone.
     */
    public static void consume(HttpEntity entity) throws IOException {
        if (entity != null && entity.isStreaming()) {
            InputStream instream = entity.getContent();
            if (instream != null) {
                instream.close();
            }
        }
    }

    /**
     * Returns the UTF-8 body, or FAILURE when the request throws or the response has no entity.
     * Params are not sent as a query string; they are spliced into the url text.
     */
    public static String doGet(HttpClient httpClient, String url, Map<String, String> params) {
        String ret = PtHttpConstants.FAILURE;
        HttpEntity entity = null;

        try {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                // Each key is replaced literally wherever it appears. For example, url
                // "book/{id}/page" with {"{id}": "7"} becomes "book/7/page". A null value makes
                // replace throw, which ends in FAILURE.
                url = url.replace(key, params.get(key));
            }

            // 创建httpget.
            HttpGet httpGet = new HttpGet(url);

            // 执行get请求.
            HttpResponse response = httpClient.execute(httpGet);

            entity = response.getEntity();

            if (entity != null) {
                // The charset the server declares is ignored; the bytes are always decoded as
                // UTF-8.
                byte[] b = EntityUtils.toByteArray(entity);
                ret = new String(b, "utf-8");
            }
        } catch (Exception e) {
            ret = PtHttpConstants.FAILURE;
            Log.e(TAG, "doGet error!", e);
        } finally {
            try {
                if (entity != null) {
                    consume(entity);
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Sends every map entry as a form field and returns the UTF-8 body. It returns FAILURE on any
     * exception or when the response carries no entity.
     */
    public static String doPost(HttpClient httpClient, String url, Map<String, String> params) {
        String ret = PtHttpConstants.FAILURE;
        HttpEntity entity = null;
        try {
            // 创建httppost.
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            Set<String> keySet = params.keySet();
            for (String key : keySet) {

                Log.d(TAG, "key:" + key + ",value:" + params.get(key));
                nvps.add(new BasicNameValuePair(key, params.get(key)));
            }

            // Encodes the fields as application/x-www-form-urlencoded, escaping them as UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

            // 执行post请求.
            HttpResponse response = httpClient.execute(httppost);

            entity = response.getEntity();

            if (entity != null) {
                byte[] b = EntityUtils.toByteArray(entity);
                ret = new String(b, "utf-8");
            }
        } catch (Exception e) {
            ret = PtHttpConstants.FAILURE;
            Log.e(TAG, "doPost error!", e);
            e.printStackTrace();
        } finally {
            try {
                if (entity != null) {
                    consume(entity);
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 描述：发送form表单请求并上传文件.
     *
     * @param httpClient
     *            the httpclient
     * @param url
     *            the url
     * @param params
     *            the params
     * @param files
     *            the files
     * @return String
     */
    public static String postFile(HttpClient httpClient, String url, Map<String, String> params, Map<String, File> files) {
        // Stays FAILURE unless a response entity is read. Each string param becomes a text/plain
        // UTF-8 part and each file a file part under its map key.
        String ret = PtHttpConstants.FAILURE;// 声明返回结果

        HttpEntity entity = null;
        try {
            // 设置传递的参数
            HttpPost httppost = new HttpPost(url);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();

            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                StringBody body = new StringBody(params.get(key), PtHttpConstants.TEXT_PLAIN_UTF_8_ContentType);
                multipartEntityBuilder.addPart(key, body);
            }

            keySet = files.keySet();
            for (String key : keySet) {
                FileBody fileBody = new FileBody(files.get(key));
                multipartEntityBuilder.addPart(key, fileBody);
            }

            // Merges all string and file parts into one multipart request body.
            HttpEntity reqEntity = multipartEntityBuilder.build();
            httppost.setEntity(reqEntity);

            // 执行post请求.
            HttpResponse response = httpClient.execute(httppost);

            entity = response.getEntity();

            if (entity != null) {
                byte[] b = EntityUtils.toByteArray(entity);
                ret = new String(b, "utf-8");
            }
        } catch (Exception e) {
            ret = PtHttpConstants.FAILURE;
            Log.e(TAG, "postFile error!", e);
        } finally {
            try {
                if (entity != null) {
                    consume(entity);
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    public static String getFile(HttpClient httpClient, String url, File file) {
        // Starts as SUCCESSFUL; an exception or a status other than 2xx changes that, and the
        // latter writes nothing. A response with no entity writes nothing but still reports SUCCESSFUL.
        String ret = PtHttpConstants.SUCCESSFUL;

        HttpEntity entity = null;
        try {
            // 创建httpget.
            HttpGet httpGet = new HttpGet(url);

            HttpResponse response = httpClient.execute(httpGet);

            entity = response.getEntity();

            // Dividing by 100 keeps only the status class. For example, 204 gives 2 and passes,
            // while 404 gives 4 and fails.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                ret = PtHttpConstants.FAILURE;
            } else if (entity != null) {
                byte[] data = EntityUtils.toByteArray(entity);
                FileUtils.writeByteArrayToFile(file, data);
            }
        } catch (Exception e) {
            ret = PtHttpConstants.FAILURE;
            Log.e(TAG, "getFile error!", e);
        } finally {
            try {
                if (entity != null) {
                    consume(entity);
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Returns a new client on each call. The caller owns it and must shut down its connection
     * manager, as BusinessManager does after each post.
     */
    public static HttpClient getHttpClient() {
        return new DefaultHttpClient(httpParams);
    }
}
