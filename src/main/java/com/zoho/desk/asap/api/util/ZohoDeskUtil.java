/*
 * Reports whether the device has a connected Wi-Fi or mobile network by checking the type name and
 * connection state of each network that the system ConnectivityManager lists.
 */
package com.zoho.desk.asap.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ZohoDeskUtil {

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiNetwork = false;
        boolean isMobileNetwork = false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        // Type names are compared ignoring case. A connected network of any other type sets
        // neither flag, and an empty list returns false.
        for(NetworkInfo networkInfo : networkInfos) {
            if(networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) {
                    isWifiNetwork = true;
                }
            }

            if(networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected()) {
                    isMobileNetwork = true;
                }
            }
        }

        return isWifiNetwork || isMobileNetwork;
    }
}
