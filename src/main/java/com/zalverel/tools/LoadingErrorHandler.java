/*
 * Shows or hides a screen's error view and sets its reason text, which falls back to a favourites
 * or a loading-error string by navigation type. setView must come first, since setAction, show,
 * hide and getState all use the view it stores.
 */
package com.zalverel.tools;

import android.view.View;
import android.widget.TextView;

import com.zalverel.config.type.NavigationType;
import com.ncvnews.app.android.R;

/** The error view of a screen: a reason and a retry button. */
public class LoadingErrorHandler {
    public interface OnRetryListener {
        void onClick();
    }

    private View view;
    private TextView reasonView;
    private NavigationType type;
    private String reason;

    public void setView(View view) {
        this.view = view;
        reasonView = view.findViewById(R.id.error_reason);
        // Reapplies a reason stored before the view existed, then starts the view hidden.
        setReason(reason);
        hide();
    }

    public void setAction(final OnRetryListener listener) {
        view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setType(NavigationType type) {
        this.type = type;
    }

    /** A null reason shows the default text: for favourites, that there are none. */
    public void setReason(String reason) {
        this.reason = reason;
        if (reasonView != null) {
            reasonView.setText(reason != null ? reason : reasonView.getContext().getString(
                    type == NavigationType.FAVORITES ? R.string.no_favorites : R.string.loading_error));
        }
    }

    public void show() {
        // Reapplies the reason so that the default text follows a type set after setReason was
        // called.
        setReason(reason);
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    /** Whether the view stays after a successful load: the favourites tab with no favourites. */
    public boolean getState() {
        // Needs the view for its context; any type other than FAVORITES gives false.
        return type == NavigationType.FAVORITES && !DatabaseFunctions.isFavoritesAvailable(view.getContext());
    }
}
