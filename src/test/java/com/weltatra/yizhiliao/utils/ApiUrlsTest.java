/*
 * Pins the exact strings ApiUrls builds: page addresses under HOST whose folder follows the stored
 * serverCountry, API paths with their query arguments, the image-style suffix, and the UGC policy
 * page on its own host.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    private static final String HOST = "https://api.sample-app.example/api/";

    @Test
    public void pagesFollowTheUsersRegion() {
        // serverCountry 2 selects the ar-sa page folder for the three pages checked below.
        PrefsManager.getInstance().putInt("serverCountry", 2);
        assertEquals(HOST + "pages/ar-sa/share-result.html?auth=1", ApiUrls.getShareResultUrl(1));
        assertEquals(HOST + "pages/ar-sa/Q&A.html", ApiUrls.getQaUrl());
        assertEquals(HOST + "pages/ar-sa/share.html?code=x7", ApiUrls.getShareUrl("x7"));
    }

    @Test
    public void addressesCarryTheirArguments() {
        assertEquals(HOST + "match?first=1", ApiUrls.getMatchUrl("1"));
        // A begin of 0 adds no query, while 20 gives ?begin=20.
        assertEquals(HOST + "account/profit/history", ApiUrls.getProfitHistoryUrl(0));
        assertEquals(HOST + "account/profit/history?begin=20", ApiUrls.getProfitHistoryUrl(20));
        assertEquals(HOST + "pages/id-id/unipin_dcb.html?order=a&price=2&unipin=3", ApiUrls.getUnipinDcbUrl("a", 2, 3));
        // An aliyuncs.com address gets the x-oss-process style appended; the x.example address
        // comes back unchanged.
        assertEquals("https://b.aliyuncs.com/p.png?x-oss-process=style/ttm-600", ApiUrls.appendImageStyle("https://b.aliyuncs.com/p.png"));
        assertEquals("https://x.example/p.png", ApiUrls.appendImageStyle("https://x.example/p.png"));
        assertEquals("http://www.sample-live.example/pages/UGCP.html?app=sampleapp", ApiUrls.getUgcPolicyUrl());
    }
}
