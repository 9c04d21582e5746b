/*
 * Checks how BaseApplication.readConfig turns JSON into Config objects, as plain JUnit with no
 * Android runtime. The JSON is written with unquoted keys, which the reader accepts. The tests pin
 * down how integer fields treat each kind of JSON value, and which defaults settings take when
 * left out or set to null.
 */
package com.zalverel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParseException;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;

import org.junit.Test;

import java.io.StringReader;

public class ConfigTest {
    /**
     * Reads from a string, so no config file or asset is involved.
     */
    private static Config read(String json) {
        return BaseApplication.readConfig(new StringReader(json));
    }

    @Test
    public void integersAreReadFromNumbersAndNumericStringsOnly() {
        // A JSON number is read as is.
        assertEquals(4, (int) read("{adSettings: {nativeAdListSpacing: 4}}").getAdSettings().getNativeAdListSpacing());
        // A string holding digits is parsed into the integer.
        assertEquals(7, (int) read("{adSettings: {nativeAdListSpacing: \"7\"}}").getAdSettings().getNativeAdListSpacing());
        // A string that isn't a number becomes 0 instead of failing.
        assertEquals(0, (int) read("{adSettings: {nativeAdListSpacing: \"seven\"}}").getAdSettings().getNativeAdListSpacing());
        // A boolean fails the whole read with JsonParseException.
        assertThrows(JsonParseException.class, () -> read("{adSettings: {nativeAdListSpacing: true}}"));
    }

    @Test
    public void settingsLeftOutGetTheirDefaults() {
        // An explicit null platform gets the same default as a missing one, as the check for
        // "admob" below shows.
        Config config = read("{rootUrl: \"http://site\", horizontalNavigation: [{title: \"Home\"}], adSettings: {platform: null}}");
        assertEquals("http://site", config.getRootUrl());
        assertEquals("", config.getActionBarColor());
        assertEquals(NavigationType.CATEGORY, config.getHorizontalNavigation().get(0).getType());
        assertEquals("", config.getHorizontalNavigation().get(0).getUrl());
        assertEquals("admob", config.getAdSettings().getPlatform());
        assertEquals(AdPosition.BOTTOM, config.getAdSettings().getBannerPosition());
        assertEquals(10, (int) config.getAdSettings().getNativeAdListSpacing());
        assertEquals(CommentsSystem.DISABLED, config.getCommentsSettings().getSystem());
        assertEquals(ListType.WEB, config.getPostSettings().getType());
        assertEquals("", config.getLoginSettings().getOauthUrl());
        // Without a bottom navigation section the tab list is empty, not null.
        assertTrue(config.getBottomNavigation().getTabs().isEmpty());
    }
}
