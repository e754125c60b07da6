/*
 * Static helpers: a connectivity check, a storage-permission check and a step that empties the two
 * download queues into the system DownloadManager. The queues are read through the content
 * provider, in a fixed order and sorted by _id, so the requests reach DownloadManager in the same
 * order the rows were queued.
 */
package com.valronor.stmj.jat.newsstand.jaac.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.jaac.database.JBSMContract;

import java.io.File;

public final class AppUtils {

    /**
     * The tables in which downloads wait for the network.
     */
    private static final String[] DOWNLOAD_QUEUES = {"sequential_download", "parallel_download"};

    private AppUtils() {
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the null check
        // turns into false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        // Reports only the WRITE_EXTERNAL_STORAGE grant. It never asks the user for it.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the downloads that wait in the download queues to the DownloadManager, each row's
     * download_url into its file_path, and takes them off their queue.
     */
    public static void handleNetworkOperations(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The sequential queue is drained first, so its rows get the lower DownloadManager ids.
        // NetworkChangeReceiverTest expects id 0 for the sequential row and id 1 for the parallel
        // one.
        for (String queue : DOWNLOAD_QUEUES) {
            Uri queueUri = Uri.parse(JBSMContract.BASE_URI + queue);
            Cursor cursor = context.getContentResolver().query(queueUri,
                    new String[]{"_id", "download_url", "file_path"}, null, null, "_id");
            // A null cursor skips only that queue, and the other queue is still drained.
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    // The indexes follow the projection above: 1 is download_url and 2 is
                    // file_path, which becomes a file: URI for the destination.
                    downloadManager.enqueue(new DownloadManager.Request(Uri.parse(cursor.getString(1)))
                            .setDestinationUri(Uri.fromFile(new File(cursor.getString(2)))));
                    // Each row is deleted only after its enqueue returns, so a row whose enqueue
                    // throws stays queued.
                    context.getContentResolver().delete(queueUri, "_id = ?", new String[]{cursor.getString(0)});
                }
            } finally {
                // The cursor is closed even when an enqueue or a delete throws.
                cursor.close();
            }
        }
    }
}
