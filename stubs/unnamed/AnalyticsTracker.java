// Stand-in for com.google.android.gms.analytics.GoogleAnalytics and its Tracker (Google Analytics
// v4), which can't be had here. It hands out trackers that send nothing anywhere.
package unnamed;

import android.content.Context;

public final class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /** GoogleAnalytics.setAppOptOut. The stand-in sends nothing, so there is nothing to stop. */
    public void setOptOut(boolean optOut) {
    }

    /** GoogleAnalytics.newTracker: a tracker for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored here, where the real call ties the tracker to that property.
        return new Tracker();
    }

    /** Stand-in for the Google Analytics v4 Tracker. */
    public static class Tracker {

        /** Tracker.send of an event hit (category, action, label, value). The stand-in sends nothing. */
        public void sendEvent(String category, String action, String label, long value) {
        }
    }
}
