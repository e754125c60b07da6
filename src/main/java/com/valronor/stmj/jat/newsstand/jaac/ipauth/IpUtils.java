package com.valronor.stmj.jat.newsstand.jaac.ipauth;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valronor.stmj.jat.newsstand.jaac.R;
import com.valronor.stmj.jat.newsstand.jaac.database.JBSMContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * IP-based authentication: the server at R.string.ip_auth_server_url answers whether the address
 * that a request comes from has institutional access, with a body of "authenticated" or "not
 * authenticated".
 */
public class IpUtils {

    private static final String TAG = "IpUtils";

    private static final Uri AUTHENTICATION_URI =
            Uri.parse(JBSMContract.BASE_URI + "AuthenticationTbl");

    private static final int TIMEOUT_MILLIS = 15000;

    public interface OnIpAuthListener {
        void onIpAuthResult(boolean isIpAuthenticated);
    }

    /**
     * Asks the server on a background thread, stores its answer in AuthenticationTbl, then tells
     * the listener, if there is one, on that thread. A request that fails changes nothing.
     */
    public void performIpAuthInBackground(final Context context, final OnIpAuthListener listener) {
        new Thread(() -> {
            try {
                boolean isIpAuthenticated = requestIpAuth(context.getString(R.string.ip_auth_server_url));
                ContentValues values = new ContentValues();
                // One row, replaced by each answer
                values.put("_id", 1);
                values.put("is_ip_authenticated", isIpAuthenticated);
                context.getContentResolver().insert(AUTHENTICATION_URI, values);
                if (listener != null) {
                    listener.onIpAuthResult(isIpAuthenticated);
                }
            } catch (IOException e) {
                Log.w(TAG, "IP authentication failed", e);
            }
        }, "ip-auth").start();
    }

    private static boolean requestIpAuth(String serverUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("IP authentication server answered " + connection.getResponseCode());
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String answer = reader.readLine();
                return answer != null && answer.trim().equals("authenticated");
            }
        } finally {
            connection.disconnect();
        }
    }
}
