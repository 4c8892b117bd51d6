/*
 * Keeps the last network state, connection type and mobile subtype that callers set, and maps them
 * to a drawable only when updateIcon is called. The setters alone change nothing on screen. One
 * static instance serves the whole process, and each getInstance points it at the given icon.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.cylenex.iptv.R;

/**
 * Shows the connection in the header's network icon: off while not connected, else Wi-Fi,
 * Ethernet, or the mobile generation that the subtype tells (2G, 3G, 4G and newer).
 */
public class SignalIconUpdater {
    /**
     * Static, so it lives as long as the process and keeps a reference to the last icon view.
     */
    private static SignalIconUpdater instance;
    private ImageView icon;
    /**
     * Until setNetworkState is given CONNECTED, the off icon is shown.
     */
    private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    private int networkType = -1;
    private int cellularType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    private SignalIconUpdater() {
    }

    // The one instance draws into the icon of the last call, so a recreated header keeps working.
    public static SignalIconUpdater getInstance(Context context, ImageView icon) {
        if (instance == null) {
            instance = new SignalIconUpdater();
        }
        instance.icon = icon;
        return instance;
    }

    public void setNetworkState(NetworkInfo.State networkState) {
        this.networkState = networkState;
    }

    // One of the ConnectivityManager.TYPE_ values.
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    // One of the TelephonyManager.NETWORK_TYPE_ values; read only for a mobile connection.
    public void setCellularType(int cellularType) {
        this.cellularType = cellularType;
    }

    public void updateIcon() {
        // Touches a view, so it must run on the main thread; it throws NullPointerException if the
        // icon given to getInstance was null.
        icon.setImageResource(getIconRes());
    }

    private int getIconRes() {
        // CONNECTING and every other state but CONNECTED count as off.
        if (networkState != NetworkInfo.State.CONNECTED) {
            return R.drawable.ic_network_off;
        }
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return R.drawable.ic_network_wifi;
            case ConnectivityManager.TYPE_MOBILE:
                // Only here is cellularType read.
                return getMobileIconRes();
            // Ethernet, and any other wired or unknown connection.
            default:
                return R.drawable.ic_network_ethernet;
        }
    }

    private int getMobileIconRes() {
        // For example, NETWORK_TYPE_NR gives the 4G icon, while EDGE, GPRS and UNKNOWN fall to the
        // 2G default.
        switch (cellularType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return R.drawable.ic_network_4g;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return R.drawable.ic_network_3g;
            default:
                return R.drawable.ic_network_2g;
        }
    }
}
