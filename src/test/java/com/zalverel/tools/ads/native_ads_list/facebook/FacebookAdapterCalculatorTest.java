/*
 * Checks how FacebookAdapterCalculator interleaves ads with list content. It covers three things:
 * which positions may hold an ad, which content index each non-ad row maps back to, and how many
 * ads get published. The answers depend on how many ads were fetched and how much content exists.
 * The first index, spacing and limit are all set before any query, because every answer is
 * computed from them.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FacebookAdapterCalculatorTest {
    @Test
    public void placesAdsFromTheFirstIndexEverySpacingUpToTheLimitAndMapsContentBack() {
        FacebookAdapterCalculator calculator = new FacebookAdapterCalculator();
        calculator.setFirstAdIndex(2);
        calculator.setNoOfDataBetweenAds(3);
        calculator.setLimitOfAds(2);

        // list: c0 c1 AD c2 c3 c4 AD c5 c6 c7 c8 ... (no third ad: limit)
        int[] content = {0, 1, -1, 2, 3, 4, -1, 5, 6, 7, 8, 9, 10};
        for (int position = 0; position < content.length; position++) {
            assertEquals("ad at " + position, content[position] < 0, calculator.canShowAdAtPosition(position, 5));
            if (content[position] >= 0) {
                // Each content row maps back by subtracting the ads above it. For example,
                // position 7 has ads at 2 and 6 above it, so it maps to c5.
                assertEquals("content at " + position, content[position], calculator.getOriginalContentPosition(position, 5, 20));
            }
        }
        // With only one ad fetched, the second slot at 6 stays content. Everything after the
        // single ad at 2 shifts down by one.
        assertEquals(false, calculator.canShowAdAtPosition(6, 1)); // only one ad being fetched
        assertEquals(6, calculator.getOriginalContentPosition(7, 1, 20)); // so c6 at 7

        assertEquals(2, calculator.getAdsCountToPublish(5, 20)); // limit
        assertEquals(1, calculator.getAdsCountToPublish(1, 20)); // fetching
        assertEquals(1, calculator.getAdsCountToPublish(5, 4)); // what the content fits
        assertEquals(0, calculator.getAdsCountToPublish(5, 1)); // content ends before the first index
    }
}
