/*
 * Keeps one app-wide static list of listeners and calls each one with a post and its id; listeners
 * must remove themselves, because the list holds them until then.
 */
package com.zalverel.tools;

import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.List;

/** Tells the screens in the foreground that a post has arrived from the network. */
public class PostNetworkStatusCommunicator {
    private static final List<PostUpdateListener> listeners = new ArrayList<>();

    public static void addListener(PostUpdateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PostUpdateListener listener) {
        listeners.remove(listener);
    }

    public static void notifyPostUpdated(Post post, int id) {
        // Iterates over a copy, so listeners may add or remove themselves during a call.
        for (PostUpdateListener listener : new ArrayList<>(listeners)) {
            listener.postUpdated(post, id);
        }
    }
}
