/*
 * isPostType is true only for the exact string "post"; a null type gives false.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

/** A post or page as the site's JSON gives it. */
public class Post {
    public int id;
    public String title;
    public String url;
    public String content;
    public int comments_count;
    /**
     * Starts empty, so JSON without list_images leaves an empty list.
     */
    public List<Image> list_images = new ArrayList<>();
    public String type;

    public int getId() {
        return id;
    }

    public int getComments_count() {
        return comments_count;
    }

    public boolean isPostType() {
        return "post".equals(type);
    }
}
