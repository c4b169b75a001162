package com.elvovia.oemad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule the movie-ad slots rest on (AdCacheImpl with DefaultAdValidator): a cached ad is served
 * to a slot the media config lists; once seen through it is pinned and not served again until the
 * server's next playable time has come; an ad past its campaign end is not served at all.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    private static final String SLOT = "676319";

    private final JsonResponseParser parser = new JsonResponseParser();
    private final InMemoryAdStorage playable = new InMemoryAdStorage();

    @Test
    public void aSeenAdWaitsForItsNextPlayableTimeAndAnEndedOneIsNotServed() throws Exception {
        AtomicReference<MediaConfig> mediaConfig = new AtomicReference<>(
                parser.parseSettings("{\"ds\":[{\"i\":\"" + SLOT + "\",\"f\":[7]}],\"sn\":false}"));
        AdCacheImpl cache = new AdCacheImpl(null,
                new DefaultAdValidator(null, new OemFiveAdConfig("FIVE_APP_ID"), new Random(), playable),
                null, mediaConfig, new AtomicReference<SoundSettings>(), playable, new Random());
        Ad ad = downloaded(1, System.currentTimeMillis() + 86400000L);
        cache.register(ad);

        assertSame(ad, cache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, SLOT).right);
        assertEquals(OemFiveAdListener.ErrorCode.BAD_SLOT_ID, cache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, "1").left);

        cache.pinAd(ad.ccId);
        assertEquals(OemFiveAdListener.ErrorCode.NO_CACHED_AD, cache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, SLOT).left);
        // what the next ad fetch's SET_NEXT_PLAYABLE_TIMESTAMP_MS operation does
        playable.setTimestamp(ad.ccId, System.currentTimeMillis() - 1);
        assertSame(ad, cache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, SLOT).right);

        cache.pinAd(ad.ccId);
        cache.register(downloaded(2, System.currentTimeMillis() - 1));
        assertEquals(OemFiveAdListener.ErrorCode.NO_CACHED_AD, cache.findAd(OemFiveAdFormat.CUSTOM_LAYOUT, SLOT).left);
    }

    @Test
    public void theAdStoreItMakesIsWritableByTheAppAlone() throws Exception {
        new FileAdStorage(RuntimeEnvironment.getApplication(), parser).ensureDirectory();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.elvovia.oemad");
        assertFalse(Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    /** A custom-layout ad as the ad server sends it, with its movie already downloaded. */
    private Ad downloaded(int creative, long campaignEndMs) throws Exception {
        Ad ad = parser.parseAd("{\"ots\":\"1-1-" + creative + "\",\"ts\":0,\"cm\":1,\"cmv\":1,\"cr\":" + creative
                + ",\"fqt\":2,\"cmt\":" + campaignEndMs + ",\"w\":320,\"h\":180,\"m\":\"http://ads.example/m.mp4\","
                + "\"mms\":15000,\"cfg\":{\"lo\":{\"w\":320,\"h\":180,\"ls\":[],\"cs\":[]}}}");
        ad.movie.isTotal = true;
        return ad;
    }
}
