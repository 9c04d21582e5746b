/*
 * Runs the post request in the background and reports on the UI thread: success goes to the
 * callback and then to PostNetworkStatusCommunicator with the post's id, and any failure goes to
 * onPostFailed. The callback must not be null.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zalverel.object.Post;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.PostNetworkStatusCommunicator;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the post of the given id from the endpoint (endpoint + post_id) and parses it. */
public class LoadPostAsyncTask extends AsyncTask<Integer, Void, Post> {
    private final LoadPostTaskResultCallback callback;
    private final String endpoint;

    public LoadPostAsyncTask(LoadPostTaskResultCallback callback, String endpoint) {
        this.callback = callback;
        this.endpoint = endpoint;
    }

    @Override
    protected Post doInBackground(Integer... ids) {
        // Only ids[0] is used; setQueryParameter replaces any post_id already on the endpoint, so
        // endpoint?post_id=1 with id 42 becomes endpoint?post_id=42.
        String url = HttpUrl.parse(endpoint).newBuilder().setQueryParameter("post_id", String.valueOf(ids[0])).build().toString();
        Request request = new Request.Builder().url(AuthorizeFunctions.updateLinkIfNeeded(url)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // An answer that is not 2xx, an I/O error or JSON that fails to parse all end in null.
            return response.isSuccessful() ? new Gson().fromJson(response.body().string(), Post.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Post post) {
        if (post == null) {
            callback.onPostFailed();
        } else {
            callback.onPostReceived(post);
            PostNetworkStatusCommunicator.notifyPostUpdated(post, post.id);
        }
    }
}
