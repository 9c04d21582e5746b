/*
 * Queues a download of the URL with the system download manager and saves it in the public
 * Downloads directory under the last segment of the URL's path.
 */
package com.zalverel.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.zalverel.application.BaseApplication;
import com.zalverel.utils.Utils;

/** Hands files to Android's download manager. */
public class ZalverelDownloadManager {
    private static final ZalverelDownloadManager downloadManager = new ZalverelDownloadManager();

    public static ZalverelDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void downloadImage(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Shows the notification while the download runs and keeps it after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Utils.getFileName(url));
        // Reaches the system service through the application context, so no activity is needed.
        DownloadManager manager = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
