/*
 * Unit tests of the ad core: AdCache lookups by unit and status, the ten-slot ring for native
 * entries, AdEntry id and cache-path rules, AdConfigParser's keys for each target, and how
 * JsonObjectMapper maps nested JSON onto AdMaterial. freshCache nulls the AdCache singleton so
 * every test starts from an empty cache. The entry helper first adds an entry to the cache and
 * only then applies its status.
 */
package com.cysarel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cysarel.json.JsonObjectMapper;
import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.HashUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Before
    public void freshCache() throws Exception {
        Field f = AdCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static AdEntry entry(String id, AdEntry.AdType2 type, int status) {
        AdEntry entry = new AdEntry(id, type);
        AdCache.getInstance().add(entry);
        // applyStatus keeps only 16, 17 and 18; any other value sets the status to 0.
        AdEntry.applyStatus(entry, status);
        return entry;
    }

    @Test
    public void cacheFindsEntriesOfUnitByStatus() {
        AdCache cache = AdCache.getInstance();
        // Each addUid call builds a distinct id for the unit, and unit lookups match entries
        // through the unit part of the id.
        AdEntry ready = entry(AdEntry.addUid("u"), AdEntry.AdType2.INTERSTITIAL, 17);
        AdEntry loading = entry(AdEntry.addUid("v"), AdEntry.AdType2.INTERSTITIAL, 16);
        // Only 17 is found for presenting. An entry at 16 is returned by findInterstitialEntry,
        // but neither findPreferredEntry nor findRewardedEntry returns it.
        assertSame(ready, cache.findPreferredEntry("u"));
        assertNull(cache.findPreferredEntry("v"));
        assertSame(loading, cache.findInterstitialEntry("v"));
        assertNull(cache.findRewardedEntry("v"));

        // A showing entry blocks its whole unit for presenting, not for the rewarded lookup.
        entry(AdEntry.addUid("u"), AdEntry.AdType2.INTERSTITIAL, 18);
        assertNull(cache.findPreferredEntry("u"));
        assertSame(ready, cache.findRewardedEntry("u"));

        // Only 16, 17 and 18 are kept; anything else resets to 0.
        AdEntry.applyStatus(ready, 19);
        assertEquals(0, ready.getStatus());
        // A second remove of the same id returns false, and the removed id no longer yields a
        // payload.
        assertTrue(cache.remove(ready.getId()));
        assertFalse(cache.remove(ready.getId()));
        assertNull(cache.getPayload(ready.getId()));
    }

    @Test
    public void nativeEntriesTakeARingOfTen() {
        AdCache cache = AdCache.getInstance();
        // Eleven native entries go into ten slots, so n10 takes the slot of n0.
        for (int i = 0; i < 11; i++) {
            entry("n" + i, AdEntry.AdType2.NATIVE, 17);
        }
        assertNull(cache.findEntry("n0"));
        assertTrue(cache.findEntry("n1") != null && cache.findEntry("n10") != null);
        // The slot at the cursor is evicted even for a non-native entry, which takes no slot.
        entry("i", AdEntry.AdType2.INTERSTITIAL, 17);
        assertNull(cache.findEntry("n1"));
        assertTrue(cache.findEntry("i") != null && cache.findEntry("n2") != null);
        entry("n11", AdEntry.AdType2.NATIVE, 17);
        assertTrue(cache.findEntry("n2") != null && cache.findEntry("i") != null);
    }

    @Test
    public void entryIdsCarryTheirUnitAndCacheByPageUrl() {
        String a = AdEntry.addUid("unit");
        // Two ids for the same unit differ. stripUid gives the unit back, and it leaves unchanged
        // both an id without a marker and one with two markers.
        assertNotEquals(a, AdEntry.addUid("unit"));
        assertEquals("unit", AdEntry.stripUid(a));
        assertEquals("plain", AdEntry.stripUid("plain"));
        assertEquals("a_2uid_b_2uid_c", AdEntry.stripUid("a_2uid_b_2uid_c"));

        // The cache path is the cache directory, a separator and the hash of the payload's video
        // page URL; with no payload, the string "null" is hashed.
        String dir = CacheDirProvider.getInstance(RuntimeEnvironment.getApplication()).getCacheDir();
        AdEntry entry = new AdEntry(a, AdEntry.AdType2.INTERSTITIAL);
        assertEquals(dir + File.separator + HashUtil.hash("null"), entry.getCachePath());
        AdBean payload = new AdBean();
        payload.setVideoPageUrl("http://h/v.html");
        entry.setPayload(payload);
        assertEquals(dir + File.separator + HashUtil.hash("http://h/v.html"), entry.getCachePath());
        assertEquals("", HashUtil.hash(null));
        // Pins the hash of "abc" to a fixed 32-hex-digit value, so a change of hash function
        // breaks every cache path.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
    }

    @Test
    public void configParserReadsEachTargetByItsOwnKeys() throws Exception {
        // For preview, scb sets the close countdown and sgsb the install delay, and
        // show_replay_button enables replay. show_close_button does not override scb, and the
        // countdown stays 15 despite sfcb.
        AdBean preview = new AdConfigParser(new JSONObject("{\"response_target\":\"preview\",\"video_page_url\":\"p\","
                + "\"scb\":4,\"sgsb\":2,\"show_replay_button\":1,\"show_close_button\":9,\"source\":1,\"sfcb\":3}")).parseConfig();
        assertEquals("p", preview.getVideoPageUrl());
        assertEquals(4, preview.getCloseCountdown());
        assertEquals(2, preview.getInstallButtonDelay());
        assertEquals(15, preview.getInterstitialCountdown());
        assertTrue(preview.isReplayEnabled() && preview.isPlayable() && !preview.isApi());

        // For yumi_self, show_close_button sets the close countdown instead of scb,
        // show_force_close_button sets the interstitial countdown, and the install delay is -1.
        AdBean self = new AdConfigParser(new JSONObject("{\"response_target\":\"yumi_self\",\"scb\":4,"
                + "\"show_close_button\":5,\"show_force_close_button\":6,\"web_data\":\"<b/>\"}")).parseConfig();
        assertEquals(5, self.getCloseCountdown());
        assertEquals(6, self.getInterstitialCountdown());
        assertEquals(-1, self.getInstallButtonDelay());
        assertEquals("<b/>", self.getWebData());
        assertTrue(self.isApi() && !self.isPlayable() && !self.isReplayEnabled());

        // An unknown target, a missing target and a null JSON object all give null.
        assertNull(new AdConfigParser(new JSONObject("{\"response_target\":\"other\"}")).parseConfig());
        assertNull(new AdConfigParser(new JSONObject()).parseConfig());
        assertNull(new AdConfigParser(null).parseConfig());
    }

    @Test
    public void mapperFollowsKeyPathsAndWidensWholeNumbers() throws Exception {
        // getRatio returns 2.0 from the whole number 2 under html, not the 1.5 of the first
        // material, so whole numbers are widened to double. The title comes from the first
        // material, and the explicit null video_page_url maps to null.
        String json = "{\"native\":{\"type\":\"material\",\"material\":[{\"title\":\"T\",\"ratios\":1.5},{\"title\":\"X\"}],"
                + "\"html\":{\"ratios\":2},\"tracker\":{\"native_present_trackers\":[\"p1\",\"p2\"]}},"
                + "\"package_name\":\"com.x\",\"native_download\":true,\"download_url\":\"d\",\"market_url\":[\"m\"],"
                + "\"countdown_seconds\":7,\"video_page_url\":null}";
        AdMaterial material = new JsonObjectMapper().fromJson(AdMaterial.class, json);
        assertEquals("T", material.getTitle());
        assertEquals(2.0, material.getRatio(), 0);
        assertEquals(Arrays.asList("p1", "p2"), material.getPresentTrackers());
        assertTrue(material.isMaterial());
        assertNull(material.getDescription());
        // The nested payload reads the same JSON.
        assertEquals("com.x", material.getPackageName());
        assertTrue(material.isNativeDownload());
        assertEquals("d", material.getDownloadUrl());
        assertEquals(Arrays.asList("m"), material.getMarketUrls());
        assertEquals(7, material.getPayload().getCountdownSeconds());
        assertNull(material.getPayload().getVideoPageUrl());
    }
}
