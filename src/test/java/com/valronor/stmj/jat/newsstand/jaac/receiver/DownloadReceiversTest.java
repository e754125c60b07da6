/*
 * Robolectric tests of ArticleDownloadReceiver and DownloadActionChangeReceiver. send() broadcasts
 * an action with a pending-download count of 3 and, when a status is given, a DownloadInfo in
 * extra_download_info. The Recorder logs each listener callback with the action that the receiver
 * stamped on the info. The tests check that nothing reaches a listener before one is set, that an
 * intent without a DownloadInfo produces no callback, and which status leads to which callback.
 */
package com.valronor.stmj.jat.newsstand.jaac.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.jaac.download.manager.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    /**
     * These action strings must match the ones the receivers check, or the broadcasts go
     * unanswered.
     */
    private static final String PREFIX = "com.valronor.stmj.jat.newsstand.jaac.";
    private static final String ARTICLE_MEDIA = PREFIX + "intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
    private static final String ARTICLE_STATUS = PREFIX + "intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
    private static final String DETAILS = PREFIX + "ACTION_DOWNLOAD_DETAILS";
    private static final String DOWNLOADING = PREFIX + "ACTION_DOWNLOADINGRECEIVER";
    private static final String BADGE = PREFIX + "downloadingbroadcast";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Records each callback as its name and the action stamped on the DownloadInfo.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * One object implements both listener interfaces, so a single calls list records the callbacks
     * of either receiver in order.
     */
    private final Recorder recorder = new Recorder();

    private class Recorder implements ArticleDownloadReceiver.OnDownloadStatusChangeListener,
            DownloadActionChangeReceiver.OnDownloadActionListener {
        public void onArticleDownload(DownloadInfo info) {
            calls.add("article " + info.getDownloadIntentFilterAction());
        }

        public void onDownloadCancel(DownloadInfo info) {
            calls.add("cancel " + info.getDownloadIntentFilterAction());
        }

        public void onDownloadCompleted(DownloadInfo info) {
            calls.add("completed " + info.getDownloadIntentFilterAction());
        }

        public void onDownloadInfoUpdated(DownloadInfo info) {
            calls.add("details " + info.getDownloadIntentFilterAction());
        }

        public void onDownloadingUpdateBadge(int pendingDownloadCount) {
            calls.add("badge " + pendingDownloadCount);
        }
    }

    private void register(android.content.BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        application.registerReceiver(receiver, filter);
    }

    private void send(String action, Integer status) {
        // The pending count is always 3, which is why the badge callback below reports "badge 3".
        Intent intent = new Intent(action).putExtra("extra_total_pending_download_count", 3);
        // A null status sends no DownloadInfo, to check that the receivers drop such intents.
        if (status != null) {
            DownloadInfo info = new DownloadInfo();
            info.setDownloadStatus(status);
            intent.putExtra("extra_download_info", info);
        }
        application.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before send returns, so calls is complete
        // when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleDownloadsReachTheListenerWithTheirAction() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        register(receiver, ARTICLE_MEDIA, ARTICLE_STATUS);
        // Sent before any listener is set, so nothing is recorded.
        send(ARTICLE_MEDIA, 1);
        receiver.setDownloadStatusChangeListener(recorder);
        // No DownloadInfo, so no callback, even though a listener is now set.
        send(ARTICLE_MEDIA, null);
        send(ARTICLE_MEDIA, 1);
        // The receiver stamps each broadcast's own action on the info, which is how the two
        // article entries differ.
        send(ARTICLE_STATUS, 1);
        assertEquals(List.of("article " + ARTICLE_MEDIA, "article " + ARTICLE_STATUS), calls);
    }

    @Test
    public void downloadActionsReachTheirCallbacks() {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        register(receiver, DETAILS, DOWNLOADING, BADGE);
        // Both of these arrive before the listener is set and are not recorded.
        send(DETAILS, 1);
        send(BADGE, null);
        receiver.setDownloadActionChangeListener(recorder);
        send(DETAILS, null);
        // Without a DownloadInfo, DOWNLOADING produces neither cancel nor completed.
        send(DOWNLOADING, null);
        send(DETAILS, 1);
        // Status 45 leads to onDownloadCancel, and status 8 in the next line to
        // onDownloadCompleted, as the expected list shows.
        send(DOWNLOADING, 45);
        send(DOWNLOADING, 8);
        // The badge callback needs no DownloadInfo. It reads the count from
        // extra_total_pending_download_count.
        send(BADGE, null);
        assertEquals(List.of("details " + DETAILS, "cancel " + DOWNLOADING, "completed " + DOWNLOADING,
                "badge 3"), calls);
    }
}
