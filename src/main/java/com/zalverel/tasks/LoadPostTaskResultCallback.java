/*
 * Callbacks receiving a loaded Post, or told that loading failed.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public interface LoadPostTaskResultCallback {
    void onPostReceived(Post post);

    void onPostFailed();
}
