/*
 * Checks that home screen actions reach Firebase analytics. A Robolectric shadow replaces
 * FirebaseAnalytics and records each call in static collections, so nothing is sent. The test
 * clears the recorded events and starts the home screen with the community feature switched on in
 * the title manifest. It then drives the galaxy menu and asserts on the last three recorded
 * events, in order.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.RecordingAnalytics.class)
public class AnalyticsTest {

    /** Records what reaches Firebase, which sends nothing here. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static, so it outlives every shadow instance and every test in the same JVM. A test must
         * clear it before use, as the test below does first.
         */
        static final List<String> EVENTS = new ArrayList<>();
        public static final Map<String, String> USER_PROPERTIES = new HashMap<>();

        @Implementation
        protected void setUserProperty(String name, String value) {
            USER_PROPERTIES.put(name, value);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Launch events carry a date that differs on every run, so a bundle holding a "date"
            // key is recorded as the word date instead of its contents. Other bundles keep
            // Bundle.toString, which the assertions match text for text.
            EVENTS.add(name + " " + (params.containsKey("date") ? "date" : params.toString()));
        }
    }

    @Test
    public void launchGalaxyAppsAndCommunityAreLoggedThroughAnalyticsManager() throws Exception {
        RecordingAnalytics.EVENTS.clear();
        HomeActivity home = Home.start("\"showCommunity\": false", "\"showCommunity\": true");
        // Starting the home screen alone logs the launch event.
        assertTrue(RecordingAnalytics.EVENTS.contains("Launched_Application date"));

        home.findViewById(R.id.galaxy_fab).performClick();
        Home.idle();
        home.findViewById(R.id.sml_library).performClick();
        home.findViewById(R.id.galaxy_fab).performClick();
        Home.idle();
        home.findViewById(R.id.community).performClick();
        List<String> events = RecordingAnalytics.EVENTS;
        // Read from the end because the launch and menu events come first. The app pick and the
        // community pick add these three last, in this order: opening the app, then accessing and
        // opening the community.
        assertEquals("Opened_Galaxy_App Bundle[{appName=Skyscape, packageName=com.telbeza.android.ui}]", events.get(events.size() - 3));
        assertEquals("Accessed_Community Bundle[{accessFrom=GALAXY}]", events.get(events.size() - 2));
        assertEquals("Opened_Community Bundle[{accessFrom=GALAXY}]", events.get(events.size() - 1));
    }
}
