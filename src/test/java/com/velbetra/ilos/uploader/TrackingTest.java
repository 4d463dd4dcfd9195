/*
 * Checks that showing the startup screen and tapping on it send analytics hits, read back in order
 * from Robolectric's log under one tag. The test also checks that the application keeps one
 * tracker per id. setUp starts the test server before each test. Each assertion reads a hit by its
 * index, so it depends on how many hits were sent before it.
 */
package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.analytics.HitBuilders;
import com.velbetra.ilos.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** The hits the tracker stand-in has logged so far. */
    private static List<ShadowLog.LogItem> hits() {
        return ShadowLog.getLogsForTag("GAv4");
    }

    /**
     * Passes when every param appears anywhere in the hit at index, in any order; an index past
     * the logged hits throws IndexOutOfBoundsException instead of failing the assertion.
     */
    private static void assertHit(int index, String... params) {
        String hit = hits().get(index).msg;
        for (String param : params) {
            assertTrue(hit + " lacks " + param, hit.contains(param));
        }
    }

    @Test
    public void screensAndClicksReachTheirTrackers() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Creating and resuming the activity through setup() must send exactly one hit, the
        // startup screen view.
        assertEquals(1, hits().size());
        assertHit(0, "&t=screenview", "&cd=Startup", "&tid=UA-XXXXXXXX-X");

        activity.findViewById(R.id.capture_guest_button).performClick();
        assertHit(1, "&t=event", "&el=capture screen guest", "&cd=Startup");
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertHit(2, "&t=event", "&ec=UX", "&ea=click", "&el=info");
        assertEquals(3, hits().size());

        // One tracker per id: the app tracker is the one the screen sends through, and the two
        // XML trackers take their ids from res/xml.
        IlosApp app = (IlosApp) activity.getApplication();
        assertSame(activity.tracker, app.getTracker(TrackerId.APP_TRACKER));
        // An empty screen-view hit is enough to read back which tracking id this tracker sends
        // under.
        app.getTracker(TrackerId.GLOBAL_TRACKER).send(new HitBuilders.AppViewBuilder().build());
        assertHit(3, "&tid=UA-00000000-1");
        app.getTracker(TrackerId.ECOMMERCE_TRACKER).send(new HitBuilders.AppViewBuilder().build());
        assertHit(4, "&tid=UA-00000000-2");
    }
}
