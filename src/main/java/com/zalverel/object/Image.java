/*
 * Two JSON renditions of an image, each with URL and pixel size.
 */
package com.zalverel.object;

public class Image {
    public Size big_thumb;
    public Size medium;

    public static class Size {
        public String url;
        public int width;
        public int height;
    }
}
