package com.valronor.stmj.jat.newsstand.jaac.download.manager.bean;

import java.io.Serializable;

/**
 * A download's state, sent with the download broadcasts as the extra extra_download_info. The
 * receivers stamp the broadcast's action on it, so that a listener can tell the actions apart.
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int downloadStatus;

    private String downloadIntentFilterAction;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }
}
