package com.valronor.stmj.jat.newsstand.jaac.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.jaac.receiver.NetworkChangeReceiver;

/**
 * The application. It tracks which activities are in the foreground and listens for network
 * changes for as long as the process lives.
 */
public class JBSMApplication extends Application {

    /**
     * Set by NetworkChangeReceiver whenever the connectivity changes while the app is in the
     * foreground.
     */
    private boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);

        NetworkChangeReceiver networkChangeReceiver = NetworkChangeReceiver.getInstance();
        // Skip the broadcast that is delivered on registration
        networkChangeReceiver.setBroadcastRegisterEvent(true);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }
}
