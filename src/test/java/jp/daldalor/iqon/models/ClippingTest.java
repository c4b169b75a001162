/*
 * Robolectric test of building a Clipping from server JSON: a complete object fills every getter,
 * with the string count parsed to a number and a pr_flag of 1 read as true.
 */
package jp.daldalor.iqon.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clipping from the server's JSON (the clipping lists of Home and a brand show these fields). */
@RunWith(RobolectricTestRunner.class)
public class ClippingTest {

    @Test
    public void readsTheServerKeysAndStopsAtTheFirstBadValue() throws Exception {
        Clipping clipping = new Clipping(new JSONObject(
                "{\"clipping_id\":\"c1\",\"title\":\"Spring coats\",\"url\":\"http://www.fashion.example/c1\","
                        + "\"favorite_count\":\"12\",\"magazine_name\":\"Mag\",\"pr_flag\":1,\"time\":\"2026-03-01\"}"));
        assertEquals("c1", clipping.getClippingId());
        assertEquals("Spring coats", clipping.getTitle());
        assertEquals("http://www.fashion.example/c1", clipping.getArticleUrl());
        assertEquals(12, clipping.getFavoriteCount());
        assertEquals("Mag", clipping.getMagazineName());
        assertTrue(clipping.isPr());
        assertFalse(clipping.isExternal());
        assertEquals("2026-03-01", clipping.getTime());

        // The non-numeric count makes the reading stop there. The count stays 0 and magazine_name,
        // which follows it, stays null, while the title read before it is kept.
        Clipping broken = new Clipping(new JSONObject(
                "{\"title\":\"T\",\"favorite_count\":\"many\",\"magazine_name\":\"Mag\"}"));
        assertEquals("T", broken.getTitle());
        assertEquals(0, broken.getFavoriteCount());
        assertNull(broken.getMagazineName());
    }
}
