package com.zalverel.activity;

/** The Disqus comments of a post (EXTRA_URL) in a WebActivity. */
public class DiscussCommentsActivity extends WebActivity {
}
