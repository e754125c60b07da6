/*
 * Robolectric tests of NetworkChangeReceiver as JBSMApplication registers it. An activity is set
 * up before each test, so the lifecycle handler counts the app as in the foreground, and a local
 * HttpServer answers at the address in R.string.ip_auth_server_url. broadcast() sets the active
 * network, sends CONNECTIVITY_ACTION and waits for the ip-auth thread, so the assertions see any
 * stored answer. The tests cover the skipped first broadcast, the network flag, the dialog
 * preference, queued downloads handed to DownloadManager, the app in the background and a failing
 * server.
 */
package com.valronor.stmj.jat.newsstand.jaac.receiver;

import static com.valronor.stmj.jat.newsstand.jaac.database.JBSMContentProviderTest.resetDatabase;
import static com.valronor.stmj.jat.newsstand.jaac.database.JBSMContentProviderTest.row;
import static com.valronor.stmj.jat.newsstand.jaac.database.JBSMContentProviderTest.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.jaac.R;
import com.valronor.stmj.jat.newsstand.jaac.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.jaac.providers.JBSMSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * The cast holds only when the test application is JBSMApplication, whose onCreate registers
     * the lifecycle handler and the receiver.
     */
    private final JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = application.getContentResolver();
    private ActivityController<Activity> activity;
    private HttpServer ipAuthServer;

    @Before
    public void bringAppToForeground() {
        // setup() takes the activity through create, start and resume, so the started-activity
        // count is 1.
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            // Stopping brings the count back to zero before the next test builds its own activity.
            activity.pause().stop().destroy();
        }
        if (ipAuthServer != null) {
            ipAuthServer.stop(0);
        }
        resetDatabase();
    }

    /**
     * Serves the IP-authentication answer at the address that the app's setting names.
     */
    private void serveIpAuth(int status, String answer) throws Exception {
        URI address = URI.create(application.getString(R.string.ip_auth_server_url));
        // Binds to the host and port parsed from the app's setting and serves only that path, so
        // the app's request reaches this server.
        ipAuthServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        ipAuthServer.createContext(address.getPath(), exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The status is sent as given. A 500 makes IpUtils.requestIpAuth throw, so nothing is
            // stored.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ipAuthServer.start();
    }

    private void broadcast(boolean online) throws InterruptedException {
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The shadow ConnectivityManager returns this NetworkInfo, so AppUtils.checkNetwork
        // matches the broadcast's online value.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        // Delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Wait for the IP authentication that the broadcast started, if any
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // IpUtils names its worker thread "ip-auth". Joining it, for at most 20 seconds, lets
            // the provider insert finish before the assertions run.
            if (thread.getName().equals("ip-auth")) {
                thread.join(20000);
            }
        }
        // Runs anything the finished thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean networkDialogRequired() {
        return JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application);
    }

    private String storedIpAuth() {
        try (Cursor cursor = resolver.query(uri("AuthenticationTbl"), new String[]{"is_ip_authenticated"}, null, null, null)) {
            // "none" means that no IP-authentication answer has ever been stored.
            return cursor.moveToFirst() ? cursor.getString(0) : "none";
        }
    }

    private int queued(String queue) {
        try (Cursor cursor = resolver.query(uri(queue), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void onlineWithPermissionAuthenticatesAndHandsOnQueuedDownloads() throws Exception {
        // Without this grant, the online path changes only the flags, as the second test shows.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serveIpAuth(200, "authenticated\n");
        for (String queue : new String[]{"sequential_download", "parallel_download"}) {
            // One row in each queue, with _id 1, a download_url and a file_path.
            ContentValues values = row(1, "download_url", "http://127.0.0.1/" + queue + ".pdf");
            values.put("file_path", "/sdcard/" + queue + ".pdf");
            resolver.insert(uri(queue), values);
        }
        // The first broadcast is skipped because JBSMApplication set the register-event flag. The
        // second, offline one clears the network flag and asks for the network dialog.
        broadcast(false);
        broadcast(false);
        assertFalse(application.isNetworkAvailable());
        assertTrue(networkDialogRequired());

        // Online with permission: the flag is set, the dialog is cleared, the answer
        // "authenticated" is stored as 1 and both queued downloads are handed on.
        broadcast(true);
        assertTrue(application.isNetworkAvailable());
        assertFalse(networkDialogRequired());
        assertEquals("1", storedIpAuth());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        // DownloadManager ids 0 and 1 follow the queue order in AppUtils, sequential first. Each
        // queue is left empty.
        for (long id = 0; id < 2; id++) {
            String name = id == 0 ? "sequential_download" : "parallel_download";
            DownloadManager.Request request = downloads.getRequest(id);
            assertEquals("http://127.0.0.1/" + name + ".pdf", shadowOf(request).getUri().toString());
            assertEquals("/sdcard/" + name + ".pdf", shadowOf(request).getDestination().getPath());
            assertEquals(0, queued(name));
        }
    }

    @Test
    public void firstBroadcastIsSkippedAndWithoutPermissionOnlyFlagsChange() throws Exception {
        serveIpAuth(200, "authenticated\n");
        // Skipped as the registration broadcast, so the flag keeps its default, false.
        broadcast(true);
        assertFalse(application.isNetworkAvailable());

        broadcast(true);
        assertTrue(application.isNetworkAvailable());
        assertFalse(networkDialogRequired());
        // Without the storage permission, no IP authentication was stored, so the table stays
        // empty.
        assertEquals("none", storedIpAuth());
    }

    @Test
    public void inBackgroundNothingChanges() throws Exception {
        // Stopping the only activity brings the count to zero, so the receiver ignores both
        // broadcasts and the flag stays false.
        activity.pause().stop().destroy();
        activity = null;
        broadcast(true);
        broadcast(true);
        assertFalse(application.isNetworkAvailable());
    }

    @Test
    public void failedIpAuthKeepsTheStoredAnswer() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An earlier answer of 1 that the failed request must leave untouched.
        resolver.insert(uri("AuthenticationTbl"), row(1, "is_ip_authenticated", 1));
        serveIpAuth(500, "authenticated\n");
        broadcast(true);
        broadcast(true);
        assertTrue(application.isNetworkAvailable());
        assertEquals("1", storedIpAuth());
    }
}
