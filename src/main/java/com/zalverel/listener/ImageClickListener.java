/*
 * One callback that receives the URL of a tapped image.
 */
package com.zalverel.listener;

public interface ImageClickListener {
    void launchImages(String url);
}
