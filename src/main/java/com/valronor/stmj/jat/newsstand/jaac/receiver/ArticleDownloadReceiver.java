/*
 * Turns article download broadcasts into calls on one listener. For either of two actions, matched
 * without regard to case, it reads the serialized DownloadInfo extra, stores on it the action that
 * delivered it, and passes it to onArticleDownload. Any other action, a missing extra or an unset
 * listener means the broadcast is ignored, so setDownloadStatusChangeListener must be called
 * before broadcasts arrive.
 */
package com.valronor.stmj.jat.newsstand.jaac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.jaac.download.manager.bean.DownloadInfo;

public class ArticleDownloadReceiver extends BroadcastReceiver {

    /**
     * Null until the setter is called, and while null every broadcast is dropped.
     */
    private OnDownloadStatusChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        DownloadInfo downloadInfo;
        if (intent.getAction().equalsIgnoreCase(
                "com.valronor.stmj.jat.newsstand.jaac.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            downloadInfo =
                    (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                // Both actions reach the same callback, so the action stored here is how the
                // listener tells them apart.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase(
                "com.valronor.stmj.jat.newsstand.jaac.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            downloadInfo =
                    (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        }
    }

    public interface OnDownloadStatusChangeListener {
        void onArticleDownload(DownloadInfo downloadInfo);
    }

    public void setDownloadStatusChangeListener(OnDownloadStatusChangeListener listener) {
        this.listener = listener;
    }
}
