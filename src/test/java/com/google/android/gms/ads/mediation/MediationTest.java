/*
 * Robolectric unit tests that pin down what the ad request values and the mapper return for given
 * inputs. Two helpers set every other argument to null, zero or false, so each assert varies only
 * the options or the flag list; setUp starts the shared local server first.
 */
package com.google.android.gms.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.b.c;
import com.google.android.gms.internal.arg;
import com.velbetra.ilos.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Only options and flags differ between calls made through here.
     */
    private static m request(arg options, List<?> flags) {
        return new m(null, 0, null, null, false, 0, options, flags, false);
    }

    /** Options of the given level, every value set away from the builder's defaults. */
    private static c options(int level, arg.Video video) {
        // The 2 and 3 here reappear below as imageOrientation and adChoicesPlacement, so a 0 where
        // 3 was passed means that level held the value back.
        return request(new arg(level, true, 2, true, 3, video), null).h();
    }

    @Test
    public void requestGivesItsFieldsAndListFlagsBack() {
        Date date = new Date(1000L);
        Set<String> keywords = Collections.singleton("k");
        Location location = new Location("test");
        m request = new m(date, 1, keywords, location, true, 4, null, null, false);
        assertSame(date, request.a());
        assertEquals(1, request.b());
        assertSame(keywords, request.c());
        // location and the first flag come in the other order to the fields they fill
        assertSame(location, request.d());
        assertEquals(4, request.e());
        assertTrue(request.f());
        assertFalse(request.g());
        // The last constructor argument alone decides g(): false above, true here.
        assertTrue(new m(null, 0, null, null, false, 0, null, null, true).g());

        // Flags are matched as strings: "2" sets i() and "1" sets j(), each without the other,
        // while the integers 2 and 1 set neither and a null list leaves both false.
        assertTrue(request(null, Arrays.asList("2")).i());
        assertFalse(request(null, Arrays.asList("2")).j());
        assertTrue(request(null, Arrays.asList("1")).j());
        assertFalse(request(null, Arrays.asList("1")).i());
        assertFalse(request(null, Arrays.asList(2, 1)).i());
        assertFalse(request(null, null).i());
        assertFalse(request(null, null).j());
    }

    @Test
    public void optionsFollowTheVersionLevel() {
        // With no options object, h() gives null instead of an empty result.
        assertNull(request(null, null).h());

        c level1 = options(1, new arg.Video(true));
        assertTrue(level1.returnUrlsForImageAssets);
        assertEquals(2, level1.imageOrientation);
        assertTrue(level1.requestMultipleImages);
        // Level 1 leaves adChoicesPlacement at 0 although 3 was passed, and drops the video
        // options.
        assertEquals(0, level1.adChoicesPlacement);
        assertNull(level1.videoOptions);

        c level2 = options(2, new arg.Video(true));
        assertEquals(2, level2.imageOrientation);
        // From level 2 the placement of 3 comes through, but video options still wait for level 3.
        assertEquals(3, level2.adChoicesPlacement);
        assertNull(level2.videoOptions);

        c level3 = options(3, new arg.Video(true));
        assertEquals(3, level3.adChoicesPlacement);
        assertTrue(level3.videoOptions.startMuted);

        // At level 3 a null video argument still yields null video options, while the other values
        // are kept.
        c level3NoVideo = options(3, null);
        assertEquals(3, level3NoVideo.adChoicesPlacement);
        assertTrue(level3NoVideo.requestMultipleImages);
        assertNull(level3NoVideo.videoOptions);
    }

    @Test
    public void mapperKeepsItsBundleAndFlags() {
        j mapper = new j() {
        };
        Bundle extras = mapper.c();
        extras.putString("k", "v");
        // The same bundle comes back on each call, so values put into it persist.
        assertSame(extras, mapper.c());
        assertEquals("v", mapper.c().getString("k"));

        // Both flags start false, and each setter changes only its own flag, checked in both
        // directions.
        assertFalse(mapper.a());
        assertFalse(mapper.b());
        mapper.a(true);
        assertTrue(mapper.a());
        assertFalse(mapper.b());
        mapper.b(true);
        assertTrue(mapper.b());
        mapper.a(false);
        assertFalse(mapper.a());
        mapper.b(false);
        assertFalse(mapper.b());
    }
}
