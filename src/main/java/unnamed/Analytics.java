package unnamed;

/**
 * Sends usage events (category, action, label and an optional value) through Settings.tracker.
 * SettingsLoader sets the tracker to null when the user opts out, and then nothing is sent.
 */
public class Analytics {

    public static void trackEvent(String category, String action, String label) {
        // An event without a value is sent with value 0.
        trackEvent(category, action, label, 0L);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        // The tracker is null before the preferences first obtain it and after the user opts out.
        // The event is then dropped, not kept for later.
        if (Settings.tracker != null) {
            Settings.tracker.sendEvent(category, action, label, value);
        }
    }

    /** SettingsLoader's name for trackEvent. */
    public static void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
