/*
 * Callbacks for when URL handling starts and finishes and an article loads.
 */
package com.zalverel.listener;

public interface ArticleLoadHandlingListener {
    void onUrlHandlingStarted();

    void onUrlHandlingFinished();

    void onArticleLoaded();
}
