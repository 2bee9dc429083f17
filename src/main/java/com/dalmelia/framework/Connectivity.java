/*
 * A broadcast receiver that init registers for connectivity and Wi-Fi state broadcasts. On each
 * broadcast it reads the active network and passes connected, Wi-Fi, mobile, roaming and metered
 * flags to CppCom.networkState; deinit unregisters it.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity extends BroadcastReceiver {
    private Activity activity = null;

    Connectivity(Activity activity) {
        this.activity = activity;
    }

    void init() {
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered twice with separate filters; the single unregisterReceiver call in deinit
        // removes both registrations.
        activity.registerReceiver(this, new IntentFilter("android.net.wifi.STATE_CHANGE"));
    }

    void deinit() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = false;
        boolean wifi = false, mobile = false;
        // Broadcasts without extras are ignored, and no state is reported for them.
        if (intent == null || intent.getExtras() == null)
            return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();

        // connected comes from the CONNECTED state, while wifi and mobile also need isConnected()
        // and a matching type. With no active network all of these are false, but the metered flag
        // is still read from the manager.
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        }
        if (netInfo != null
                        && netInfo.isConnected()
                        && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            wifi = true;
        if (netInfo != null
                        && netInfo.isConnected()
                        && netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            mobile = true;

        CppCom.networkState(connected, wifi, mobile, netInfo != null && netInfo.isRoaming(), manager.isActiveNetworkMetered());
    }
}
