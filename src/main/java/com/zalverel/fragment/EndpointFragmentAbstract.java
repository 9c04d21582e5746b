/*
 * Base for screens that show one endpoint in the fragment_web layout. onViewCreated caches the
 * context and the loading and error views, and when type is FAVORITES it subscribes to the
 * "updated-favorites_list" broadcast, which calls onFavoritesUpdated until onDestroyView. A pager
 * tab with _hasTabStarted set runs onUserVisibleHint the first time it becomes visible.
 * showLoading and hideLoading only work after onViewCreated, because that is where the loading
 * view is found.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalverel.config.type.NavigationType;
import com.zalverel.tools.LoadingErrorHandler;
import com.ncvnews.app.android.R;

/** A tab or screen that shows one endpoint, with its loading and error views. */
public abstract class EndpointFragmentAbstract extends Fragment {
    NavigationType type;
    String endpoint;
    /**
     * Created with the fragment, so it exists before the view; onViewCreated attaches the error
     * layout to it.
     */
    final LoadingErrorHandler loadingError = new LoadingErrorHandler();
    Context context;
    boolean _firstPagerTab = false;
    boolean _hasTabStarted = false;
    boolean _fromActivity = false;

    private View loadingView;

    /**
     * A field, not a local, so onDestroyView can unregister the same instance that onViewCreated
     * registered.
     */
    private final BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFavoritesUpdated();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onDestroyView reaches the same LocalBroadcastManager that the registration below
        // used.
        context = getContext();
        loadingView = view.findViewById(R.id.loading);
        loadingError.setView(view.findViewById(R.id.layout_error));
        // type must be set before this runs; a later change to FAVORITES does not register the
        // receiver.
        if (type == NavigationType.FAVORITES) {
            LocalBroadcastManager.getInstance(context).registerReceiver(favoritesReceiver, new IntentFilter("updated-favorites_list"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (context != null) {
            // LocalBroadcastManager ignores a receiver it does not hold, so for types other than
            // FAVORITES this does nothing.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(favoritesReceiver);
        }
    }

    /** A deferred first pager tab starts once it is shown. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && _hasTabStarted) {
            // Cleared before the call, so later visibility changes never start the tab a second
            // time.
            _hasTabStarted = false;
            onUserVisibleHint();
        }
    }

    void showLoading() {
        // loadingView is set in onViewCreated; calling this before then throws
        // NullPointerException.
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** The file picker that a page's file input opens. */
    Intent fileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return Intent.createChooser(intent, null);
    }

    public abstract void onFavoritesUpdated();

    public abstract void onSearchQueryUpdated(String query);

    abstract void onUserVisibleHint();
}
