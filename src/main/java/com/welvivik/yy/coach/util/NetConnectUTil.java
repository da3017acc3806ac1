/*
 * Tells whether the device has a usable network, in two forms. NetWork returns a boolean and shows
 * a toast when neither Wi-Fi nor mobile is connected. getNetworkState returns one of the three
 * NETWORN constants instead. Both read per-type NetworkInfo from the ConnectivityManager.
 */
package com.welvivik.yy.coach.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetConnectUTil {
    /**
     * 检查网络是否可用
     */
    public static boolean NetWork(Context context){
        // Starts false and becomes true only when mobile or Wi-Fi is connected.
        boolean isNetAvailable= false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //检查网络连接
        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile network info.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
            Toast.makeText(context, "网络连接中断，请重试", Toast.LENGTH_LONG).show();
        }else {
            isNetAvailable = true;
        }
        return isNetAvailable;
    }

    // 没有连接网络
    public static final int NETWORN_NONE = 0;
    // 无线网络
    public static final int NETWORN_WIFI = 1;
    // 移动网络
    public static final int NETWORN_MOBILE = 2;

    /**
     * Wi-Fi is checked first, so with both Wi-Fi and mobile up the result is NETWORN_WIFI (1);
     * CONNECTING counts the same as CONNECTED for both types.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wifi
        NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
            return NETWORN_WIFI;
        }

        // 手机
        NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null mobile info gives a null state, which matches neither comparison and so yields
        // NETWORN_NONE (0).
        state = mobNetInfo == null ? null : mobNetInfo.getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return NETWORN_MOBILE;
        }else{
            return NETWORN_NONE;
        }

    }
}
