/*
 * Routes download progress broadcasts to one listener with four callbacks. onReceive reads the
 * serialized DownloadInfo extra, then picks a callback by action, matched ignoring case. Details
 * go to onDownloadInfoUpdated, the downloading-receiver action splits on status into cancel or
 * completed, and the downloading broadcast reports a pending count for a badge. Before each
 * callback the info is given its action. With no listener set through
 * setDownloadActionChangeListener, broadcasts are read but no callback runs.
 */
package com.valronor.stmj.jat.newsstand.jaac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.jaac.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {

    public interface OnDownloadActionListener {

        void onDownloadCancel(DownloadInfo downloadInfo);

        void onDownloadCompleted(DownloadInfo downloadInfo);

        void onDownloadInfoUpdated(DownloadInfo downloadInfo);

        void onDownloadingUpdateBadge(int pendingDownloadCount);
    }

    private OnDownloadActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        DownloadInfo downloadInfo =
                (DownloadInfo) intent.getSerializableExtra("extra_download_info");

        // Every action but the badge update, which passes on only the count, needs a DownloadInfo
        // extra, or the broadcast is dropped.
        if (downloadInfo == null && !"com.valronor.stmj.jat.newsstand.jaac.downloadingbroadcast".equalsIgnoreCase(intent.getAction())) {
            return;
        }

        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.jaac.ACTION_DOWNLOAD_DETAILS")) {
            if (listener != null) {
                // Non-null here, since the check above lets a null info through only for the badge
                // action.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(downloadInfo);
            }
        } else if (intent.getAction()
                .equalsIgnoreCase("com.valronor.stmj.jat.newsstand.jaac.ACTION_DOWNLOADINGRECEIVER")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // Status 45 marks a cancelled download
                if (downloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(downloadInfo);
                } else {
                    // Any status other than 45 is reported as completed.
                    listener.onDownloadCompleted(downloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.jaac.downloadingbroadcast")) {
            if (listener != null) {
                if (downloadInfo != null) {
                    downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                }
                // A missing count extra is passed on as 0.
                listener.onDownloadingUpdateBadge(intent.getIntExtra(
                        "extra_total_pending_download_count", 0));
            }
        }
    }

    /**
     * Replaces any earlier listener, because only one is held at a time.
     */
    public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }
}
