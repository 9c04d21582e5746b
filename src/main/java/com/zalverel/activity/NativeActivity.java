/*
 * Loads a JSON array of posts from EXTRA_ENDPOINT in a background AsyncTask, then lists their
 * titles in a RecyclerView. Tapping a title opens ArticleActivity with the post id and the same
 * endpoint. loadPosts and showPosts bracket each attempt: the spinner shows while loading, and a
 * null result shows the error layout, whose retry calls loadPosts again. When Facebook list ads
 * are configured, the post adapter is wrapped in a native ad wrapper, which onDestroy releases.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalverel.config.AdSettings;
import com.zalverel.object.Post;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.LoadingErrorHandler;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.utils.ToolbarUtils;
import com.ncvnews.app.android.R;

import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The endpoint's posts as a native list; with the Facebook ad platform, native ads between them. */
public class NativeActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ENDPOINT = "EXTRA_ENDPOINT";

    /**
     * Kept for reloads and handed on to each opened article.
     */
    private String endpoint;
    private RecyclerView list;
    private View loading;
    /**
     * One handler owns the error layout for the screen's lifetime; its retry action is set once in
     * onCreate.
     */
    private final LoadingErrorHandler loadingError = new LoadingErrorHandler();
    /**
     * Set only when ads wrap the list and null otherwise, which is why onDestroy checks it.
     */
    private FacebookNativeRecyclerAdapterWrapper adapterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native);
        ToolbarUtils.setUpToolbar(this, getIntent().getStringExtra(EXTRA_TITLE));

        endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        loading = findViewById(R.id.loading);
        loadingError.setView(findViewById(R.id.layout_error));
        loadingError.setAction(new LoadingErrorHandler.OnRetryListener() {
            @Override
            public void onClick() {
                loadPosts();
            }
        });
        loadPosts();
    }

    private void loadPosts() {
        // The error is hidden before each attempt, so a retry never shows the spinner and the
        // error together.
        loadingError.hide();
        loading.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        new PostsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endpoint);
    }

    private void showPosts(List<Post> posts) {
        loading.setVisibility(View.GONE);
        // A null list covers every failure from PostsTask: a bad status, a parse error or an
        // exception.
        if (posts == null) {
            loadingError.show();
            return;
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new PostsAdapter(posts);
        AdSettings ads = AdSettings.instance();
        // Ads appear only with the facebook platform and a non-empty list unit id; admob or an
        // empty id keeps the plain adapter.
        if ("facebook".equals(ads.getPlatform()) && !ads.getNativeAdListUnitId().isEmpty()) {
            // The spacing also sets the first ad index. With the AdSettings defaults, that means
            // spacing 10 and a limit of 3 ads.
            adapterWrapper = FacebookNativeRecyclerAdapterWrapper.builder(this)
                    .setSingleAdUnitId(ads.getNativeAdListUnitId())
                    .setNoOfDataBetweenAds(ads.getNativeAdListSpacing())
                    .setLimitOfAds(ads.getNativeAdListLimit())
                    .setFirstAdIndex(ads.getNativeAdListSpacing())
                    .setAdapter(adapter)
                    .build();
            // The wrapper becomes the list's adapter, with the post adapter inside it.
            adapter = adapterWrapper;
        }
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (adapterWrapper != null) {
            adapterWrapper.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The endpoint's posts as JSON; null when they can't be had. */
    private class PostsTask extends AsyncTask<String, Void, List<Post>> {
        @Override
        protected List<Post> doInBackground(String... urls) {
            // Forces format=json on the endpoint URL, replacing any format value already there;
            // for example, a query of format=rss becomes format=json.
            String url = HttpUrl.parse(urls[0]).newBuilder().setQueryParameter("format", "json").build().toString();
            // updateLinkIfNeeded may rewrite the URL before the request is built.
            Request request = new Request.Builder().url(AuthorizeFunctions.updateLinkIfNeeded(url)).build();
            // try-with-resources closes the response on every path.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx status gives null; otherwise the body must be a JSON array of Post
                // objects.
                return response.isSuccessful() ? Arrays.asList(new Gson().fromJson(response.body().string(), Post[].class)) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Post> posts) {
            // onPostExecute runs on the main thread, so showPosts may touch views.
            showPosts(posts);
        }
    }

    private class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Post> posts;

        PostsAdapter(List<Post> posts) {
            this.posts = posts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The anonymous ViewHolder is just the inflated item_post view. onBindViewHolder casts
            // it to TextView, so that layout's root must be a TextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Post post = posts.get(position);
            ((TextView) holder.itemView).setText(post.title);
            // Each bind sets a new listener that captures that row's post, so a recycled row opens
            // its current article.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NativeActivity.this, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, post.id);
                    intent.putExtra(ArticleActivity.EXTRA_ENDPOINT, endpoint);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }
}
