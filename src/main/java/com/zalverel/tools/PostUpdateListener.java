/*
 * Receives each post and id that PostNetworkStatusCommunicator passes to its listeners.
 */
package com.zalverel.tools;

import com.zalverel.object.Post;

public interface PostUpdateListener {
    void postUpdated(Post post, int id);
}
