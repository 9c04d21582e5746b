/*
 * launchImages delegates to launchImageViewer, which sends an ACTION_VIEW intent so any installed
 * image viewer can open the URL. saveImage shows a yes/no dialog built on the web view's context
 * and, only on yes, passes the URL to ZalverelDownloadManager; no just closes the dialog.
 */
package com.zalverel.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.zalverel.tools.ZalverelDownloadManager;
import com.ncvnews.app.android.R;

/** Opens tapped images in the image viewer and saves long-pressed ones. */
public class ImageSaveListener implements ImageClickListener {
    private final Context context;
    private final WebView webView;

    public ImageSaveListener(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void launchImages(String url) {
        launchImageViewer(url);
    }

    public void launchImageViewer(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        context.startActivity(intent);
    }

    /** Asks whether to save the image, then hands it to the download manager. */
    public void saveImage(final String url) {
        new AlertDialog.Builder(webView.getContext())
                .setMessage(R.string.save_image)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZalverelDownloadManager.getDownloadManager().downloadImage(url);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
