/*
 * Starts the app and checks that the intro screen's view reaches both trackers: the in-app tracker
 * with the page id as its name and the Japanese title, and Firebase as a screen_view event
 * carrying that title and MainActivity as the class.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tracking.IconItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** RunwayChannelApp.trackScreen hands a screen view on to Firebase and, under its page id, to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTrackingTest {

    @Before
    public void reset() {
        StubServers.reset();
        // Both recorders are cleared so that only the events of this test are matched.
        FirebaseAnalytics.clearRecorded();
        IconItem.clearRecorded();
    }

    @Test
    public void screenViewIsTrackedUnderItsPageId() {
        RunningApp.start();
        // The page view arrives only after the looper has run, so the test polls for it before
        // reading the record.
        RunningApp.waitFor("the intro's page view", () -> IconItem.recorded().stream()
                .anyMatch(r -> r.type == IconItem.Type.PAGE_VIEW && "イントロダクション".equals(r.title)));
        IconItem.Record view = IconItem.recorded().stream()
                .filter(r -> r.type == IconItem.Type.PAGE_VIEW && "イントロダクション".equals(r.title)).findFirst().get();
        assertEquals("app_introduction", view.name);
        assertTrue(FirebaseAnalytics.recordedEvents().stream().anyMatch(e -> e.name.equals(FirebaseAnalytics.Event.SCREEN_VIEW)
                && "イントロダクション".equals(e.params.getString(FirebaseAnalytics.Param.SCREEN_NAME))
                && "MainActivity".equals(e.params.getString(FirebaseAnalytics.Param.SCREEN_CLASS))));
    }
}
