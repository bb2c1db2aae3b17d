/*
 * Copies the user's stored settings from the default SharedPreferences into static Settings fields
 * and reacts to the ones that changed since the last load. For each setting it reads the stored
 * value or a default and compares it with the value recorded in Settings.preferenceCache. If a
 * recorded value differs, it reports an Analytics event, then records the new value through
 * storePreference. On the first load the cache holds none of these keys, so no events or change
 * effects fire; later changes can set the options-layout flag, zero OptionsView.selectionCount or
 * switch the analytics tracker on or off.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.R;

public class SettingsLoader
{
    // Retrieve specific preference from the shared preferences
    public static void loadPreferences(Context context)
    {
        // Reads from the application context's default store, so the same store is used whichever
        // Context the caller passes.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // With no stored value, option text defaults to on only when the screen is taller than 480
        // pixels. Math.abs keeps a rect reported with inverted edges from flipping the test.
        Settings.displayOptionText = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_option_text), Math.abs(Settings.getScreenRect(context).height()) > 480);
        // The containsKey check skips the event when this key has not been recorded before, so a
        // first load never counts as a change. The cast relies on this key being recorded as a
        // Boolean, as the line after does.
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_option_text))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_option_text)) != Settings.displayOptionText))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_option_text), "changed to " + Settings.displayOptionText);
        // Records the value just read so the next load compares against it.
        storePreference(context.getString(R.string.preference_key_display_option_text), Settings.displayOptionText);

        Settings.displayOptionsTop = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_options_top), false);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_options_top))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_options_top)) != Settings.displayOptionsTop))
        {
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_options_top), "changed to " + Settings.displayOptionsTop);
            // A move of the options between top and bottom sets this flag for other code to act
            // on; nothing in this method clears it.
            Settings.optionsLayoutChanged = true;
        }
        storePreference(context.getString(R.string.preference_key_display_options_top), Settings.displayOptionsTop);

        // Single-row options default to on only when the screen is wider than 1000 pixels.
        Settings.displayOptionsOneRow = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_options_one_row), Math.abs(Settings.getScreenRect(context).width()) > 1000);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_options_one_row))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_options_one_row)) != Settings.displayOptionsOneRow))
        {
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_options_one_row), "changed to " + Settings.displayOptionsOneRow);
            // Zeroing the selection count follows a change of row layout, the same step the
            // notation change takes below.
            OptionsView.selectionCount = 0;
        }
        storePreference(context.getString(R.string.preference_key_display_options_one_row), Settings.displayOptionsOneRow);

        // Runs after the three display settings above are read, so toolbar sizes reflect the new
        // text, position and row choices. It runs on every load, whether or not anything changed.
        ToolbarOption.recalculateSizes();

        Settings.fullScreen = sharedPreferences.getBoolean(context.getString(R.string.preference_key_full_screen), false);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_full_screen))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_full_screen)) != Settings.fullScreen))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_full_screen), "changed to " + Settings.fullScreen);
        storePreference(context.getString(R.string.preference_key_full_screen), Settings.fullScreen);

        // String settings fall back to localized default resources and are compared with equals,
        // so only a change of text triggers an event.
        Settings.newScoreTitle = sharedPreferences.getString(context.getString(R.string.preference_key_new_score_title), context.getString(R.string.preference_default_new_score_title));
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_new_score_title))) && !((String) Settings.preferenceCache.get(context.getString(R.string.preference_key_new_score_title))).equals(Settings.newScoreTitle))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_new_score_title), "changed to " + Settings.newScoreTitle);
        storePreference(context.getString(R.string.preference_key_new_score_title), Settings.newScoreTitle);

        Settings.newScoreComposer = sharedPreferences.getString(context.getString(R.string.preference_key_new_score_composer), context.getString(R.string.preference_default_new_score_composer));
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_new_score_composer))) && !((String) Settings.preferenceCache.get(context.getString(R.string.preference_key_new_score_composer))).equals(Settings.newScoreComposer))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_new_score_composer), "changed to " + Settings.newScoreComposer);
        storePreference(context.getString(R.string.preference_key_new_score_composer), Settings.newScoreComposer);

        Settings.newScoreCopyright = sharedPreferences.getString(context.getString(R.string.preference_key_new_score_copyright), context.getString(R.string.preference_default_new_score_copyright));
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_new_score_copyright))) && !((String) Settings.preferenceCache.get(context.getString(R.string.preference_key_new_score_copyright))).equals(Settings.newScoreCopyright))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_new_score_copyright), "changed to " + Settings.newScoreCopyright);
        storePreference(context.getString(R.string.preference_key_new_score_copyright), Settings.newScoreCopyright);

        Settings.noteEntryAudioPlay = sharedPreferences.getBoolean(context.getString(R.string.preference_key_note_entry_audio_play), true);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_note_entry_audio_play))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_note_entry_audio_play)) != Settings.noteEntryAudioPlay))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_note_entry_audio_play), "changed to " + Settings.noteEntryAudioPlay);
        storePreference(context.getString(R.string.preference_key_note_entry_audio_play), Settings.noteEntryAudioPlay);

        // Volume is kept as text in the store and parsed here. Stored text that is not a number
        // makes parseFloat throw NumberFormatException, which stops the rest of the load.
        Settings.noteEntryAudioVolume = Float.parseFloat(sharedPreferences.getString(context.getString(R.string.preference_key_note_entry_audio_volume), "0.8"));
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_note_entry_audio_volume))) && ((Float) Settings.preferenceCache.get(context.getString(R.string.preference_key_note_entry_audio_volume)) != Settings.noteEntryAudioVolume))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_note_entry_audio_volume), "changed to " + Settings.noteEntryAudioVolume);
        // The cache holds the parsed Float, not the stored text.
        storePreference(context.getString(R.string.preference_key_note_entry_audio_volume), Settings.noteEntryAudioVolume);

        // The boolean preference becomes one of two mode codes: true gives 10401 and false gives
        // 10402. The code, not the boolean, is what gets cached and compared on the next load.
        if (sharedPreferences.getBoolean(context.getString(R.string.preference_key_notation_terms), true))
            Settings.notationMode = 10401;
        else
            Settings.notationMode = 10402;
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_notation_terms))) && ((Integer) Settings.preferenceCache.get(context.getString(R.string.preference_key_notation_terms)) != Settings.notationMode))
        {
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_notation_terms), "changed to " + Settings.notationMode);
            // The toolbar's labels are fixed when it is built, so it is built again in the new terms.
            OptionsView.selectionCount = 0;
        }
        storePreference(context.getString(R.string.preference_key_notation_terms), Settings.notationMode);

        Settings.displayNoteName = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_note_name), false);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_note_name))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_note_name)) != Settings.displayNoteName))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_note_name), "changed to " + Settings.displayNoteName);
        storePreference(context.getString(R.string.preference_key_display_note_name), Settings.displayNoteName);

        Settings.displayNoteNameOctave = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_note_name_octave), false);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_note_name_octave))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_note_name_octave)) != Settings.displayNoteNameOctave))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_note_name_octave), "changed to " + Settings.displayNoteNameOctave);
        storePreference(context.getString(R.string.preference_key_display_note_name_octave), Settings.displayNoteNameOctave);

        Settings.displayMidiNumber = sharedPreferences.getBoolean(context.getString(R.string.preference_key_display_midi_number), false);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_display_midi_number))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_display_midi_number)) != Settings.displayMidiNumber))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_display_midi_number), "changed to " + Settings.displayMidiNumber);
        storePreference(context.getString(R.string.preference_key_display_midi_number), Settings.displayMidiNumber);

        Settings.firstTimeHelpMessageScore = sharedPreferences.getBoolean(context.getString(R.string.preference_key_first_time_help_message_score), true);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_first_time_help_message_score))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_first_time_help_message_score)) != Settings.firstTimeHelpMessageScore))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_first_time_help_message_score), "changed to " + Settings.firstTimeHelpMessageScore);
        storePreference(context.getString(R.string.preference_key_first_time_help_message_score), Settings.firstTimeHelpMessageScore);

        Settings.firstTimeHelpMessageNewScore = sharedPreferences.getBoolean(context.getString(R.string.preference_key_first_time_help_message_new_score), true);
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_first_time_help_message_new_score))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_first_time_help_message_new_score)) != Settings.firstTimeHelpMessageNewScore))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_first_time_help_message_new_score), "changed to " + Settings.firstTimeHelpMessageNewScore);
        storePreference(context.getString(R.string.preference_key_first_time_help_message_new_score), Settings.firstTimeHelpMessageNewScore);

        // Holds the field's value from before this load, not the cache entry, so the tracker is
        // switched only when the setting flips. On a first load the comparison is against whatever
        // value the field already held.
        boolean previousAnalytics = Settings.collectAnalytics;
        Settings.collectAnalytics = sharedPreferences.getBoolean(context.getString(R.string.preference_key_collect_google_analytics), true);
        // The event for this setting is sent before the opt-out is switched below.
        if ((Settings.preferenceCache.containsKey(context.getString(R.string.preference_key_collect_google_analytics))) && ((Boolean) Settings.preferenceCache.get(context.getString(R.string.preference_key_collect_google_analytics)) != Settings.collectAnalytics))
            Analytics.sendEvent("Settings", context.getString(R.string.preference_key_collect_google_analytics), "changed to " + Settings.collectAnalytics);
        storePreference(context.getString(R.string.preference_key_collect_google_analytics), Settings.collectAnalytics);

        // Equal values before and after mean nothing to do, so the second branch is reached only
        // when the value flipped.
        if ((previousAnalytics && Settings.collectAnalytics) || (!previousAnalytics && !Settings.collectAnalytics))
        {
            // ignore
        }
        else if ((!previousAnalytics && Settings.collectAnalytics) || (previousAnalytics && !Settings.collectAnalytics))
        {
            // Turning collection on clears the opt-out and fetches a tracker by
            // Settings.trackerName. Turning it off sets the opt-out and drops the tracker
            // reference, so code that uses Settings.tracker must handle null.
            if (Settings.collectAnalytics)
            {
                AnalyticsTracker.getInstance(context.getApplicationContext()).setOptOut(false);
                Settings.tracker = Settings.getTracker(Settings.trackerName);
            }
            else
            {
                AnalyticsTracker.getInstance(context.getApplicationContext()).setOptOut(true);
                Settings.tracker = null;
            }
        }

    }

    /**
     * Writes only to the in-memory cache, replacing any earlier value for the key. Nothing is
     * saved back to SharedPreferences; the cache serves only as the record that the next
     * loadPreferences call compares against.
     */
    public static void storePreference(String key, Object value)
    {
        Settings.preferenceCache.put(key, value);
    }

}
