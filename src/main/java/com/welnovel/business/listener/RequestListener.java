/*
 * Callbacks a request task runs before sending and after receiving its response.
 */
package com.welnovel.business.listener;

public interface RequestListener {

    public abstract void onPreExecute();

    public abstract void onPostExecute(String result);

}
