/*
 * No-op listener that doRequest uses when the caller passes none.
 */
package com.welnovel.business.listener;

public class EmptyListener implements RequestListener {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(String result) {
    }
}
