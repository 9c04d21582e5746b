/*
 * Refreshes and then reads the page cache in the background, delivering the result on the UI
 * thread. The cache is read even after a failed or skipped download, so offline the previous copy
 * is delivered; only a URL never cached gives onCacheFailed. Without a callback the task only
 * refreshes the cache.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Online, downloads the URL into the page cache; then hands the cached copy to the callback (if
 * any), or tells it that there is none.
 */
public class CashedDataSyncTask extends AsyncTask<Void, Void, String> {
    private final String type;
    private final String url;
    private final LoadCacheTaskResultCallback callback;

    public CashedDataSyncTask(String type, String url, LoadCacheTaskResultCallback callback) {
        this.type = type;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (CommonFunctions.hasInternet()) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    // Stored under url with type; an existing copy of the same URL is replaced.
                    DatabaseFunctions.saveCache(type, url, response.body().string());
                }
            } catch (Exception e) {
                // the cached copy stays as it was
            }
        }
        return DatabaseFunctions.getCache(url);
    }

    @Override
    protected void onPostExecute(String data) {
        if (callback == null) {
            return;
        }
        if (data != null) {
            callback.onCacheReceived(data);
        } else {
            callback.onCacheFailed();
        }
    }
}
