package com.zalverel.activity;

/** The Facebook comments of a post (EXTRA_URL, the post URL) in a WebActivity. */
public class FacebookCommentsActivity extends WebActivity {
}
