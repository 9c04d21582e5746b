/*
 * Adds two extra key names, EXTRA_ID and EXTRA_IS_FROM_MENU, to WebActivity.
 */
package com.zalverel.activity;

/** A site page (EXTRA_URL, the page URL) in a WebActivity. */
public class PageActivity extends WebActivity {
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";
}
