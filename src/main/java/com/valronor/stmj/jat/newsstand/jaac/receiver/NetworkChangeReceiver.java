package com.valronor.stmj.jat.newsstand.jaac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.jaac.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.jaac.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.jaac.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.jaac.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.jaac.utils.AppUtils;

/**
 * A single process-wide instance, so every registration shares one register-event flag.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * When true, the next broadcast is treated as the one delivered on registration and is
     * skipped.
     */
    private boolean isBroadcastRegisterEvent = false;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetworkChangeReceiver ourInstance;

    private NetworkChangeReceiver() {
        // Rejects any second construction once the instance exists, for example through
        // reflection.
        if (ourInstance != null) {
            throw new RuntimeException(
                    "Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NetworkChangeReceiver getInstance() {
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (ourInstance == null) {
                    ourInstance = new NetworkChangeReceiver();
                }
            }
        }
        return ourInstance;
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Unless this is the broadcast delivered on registration, check the network state
         * and perform the necessary operations while the app is in foreground
         */
        if (intent.getExtras() != null && !isBroadcastRegisterEvent() && ApplicationLifecycleHandler
                .INSTANCE.isAppInForeground()) {
            performOperationsBasedOnNetworkAvailability(context);
        } else {
            // The flag is cleared on every skipped broadcast, so only one broadcast is skipped
            // after registration. A broadcast without extras, or one received while the app is in
            // background, also clears it.
            setBroadcastRegisterEvent(false);
        }
    }

    /**
     * Perform the operation based on network state
     */
    private void performOperationsBasedOnNetworkAvailability(Context context) {

        // The application context must be a JBSMApplication, or this cast throws
        // ClassCastException.
        JBSMApplication jbsmApplication = (JBSMApplication) context.getApplicationContext();

        /*
         * Verify any internet connectivity is available.
         *
         * If internet is not available then perform below steps.
         * Mark that the network dialog has to be displayed on download.
         * Set the isNetworkAvailable flag to false
         *
         * If internet is available then perform below steps.
         * Reset the network dialog flag.
         * set application's flag isNetworkAvailable to true as we have internet present.
         *
         * Verify the external storage permission.
         * If required permission is not granted , then return from here.
         *
         * For network available case ,
         * Fetch the IP based authentication in background
         */

        if (!AppUtils.checkNetwork(context.getApplicationContext())) {

            /*
             * Display the network error message if user wants to perform download
             */
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
            jbsmApplication.setNetworkAvailable(false);
        } else {

            /*
             * Reset the network dialog flag to avoid displaying the error message on download.
             */
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);
            jbsmApplication.setNetworkAvailable(true);

            /*
             * Verify permission is present  , if present then only perform IP fetching and network operations.
             */
            if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
                // The availability flags above are already updated at this point. Only IP
                // authentication and the network operations wait for storage permission.
                return;
            }

            /*
             * Perform IP authentication here in background
             */
            new IpUtils().performIpAuthInBackground(context.getApplicationContext(), null);

            /*
             * Perform Network Operations
             */
            AppUtils.handleNetworkOperations(context.getApplicationContext());
        }
    }

    /**
     * Set to true before registering, so that the broadcast delivered on registration is ignored
     * once.
     */
    public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }
}
