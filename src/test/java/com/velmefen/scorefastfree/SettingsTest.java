/*
 * Checks that preferences changed in PreferencesActivity reach the static Settings fields, and
 * through them the toolbar and score drawing. Each test opens the settings from MainActivity or
 * ScoreActivity, by menu item or by drawer row. It taps preference rows found by key, then goes
 * back: the test hands a cancelled result to the opener, and the opener reloads the settings and
 * shows the update toast. Where a start value is not fixed, it is read first and compared after
 * the change. Some preferences are tapped a second time to check that the effect reverses.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Settings;
import unnamed.Stave;
import unnamed.ToolbarOption;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {

    /** Opens the settings from a screen, by its menu item or by the main screen's drawer row. */
    private static PreferencesActivity open(Activity main, boolean fromDrawer) {
        if (fromDrawer) {
            ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        } else {
            assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        }
        // Runs the work the click queued, so the started intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The settings must be started for a result with request code 1, which back() later
        // answers.
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
    }

    /** Taps the row of the preference with the given key. */
    private static void tap(PreferencesActivity settings, int key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows are matched by preference key rather than by position, so rows with other keys,
            // or that are not a Preference, are skipped; the first match is clicked.
            if (row instanceof Preference && settings.getString(key).equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, i);
                // Idling completes any dialog or value change from the click before the next tap.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown key fails with the key string in the message.
        throw new AssertionError("no row for " + settings.getString(key));
    }

    /** Back from the settings to the screen that opened them, which reloads them. */
    private static void back(Activity main, PreferencesActivity settings) {
        settings.onBackPressed();
        // receiveResult finds the pending request by the intent that started the settings, so the
        // settings' own intent is passed; RESULT_CANCELED is what a Back press yields.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The exact toast text is required, so every test that goes back through here depends on
        // it.
        assertEquals("Your " + Settings.appName + " settings were updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangedFromMenuAndDrawerTakeEffect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read first because the stored value is not fixed; tapping the checkbox row flips it.
        boolean optionText = Settings.displayOptionText;
        PreferencesActivity settings = open(main, false);
        tap(settings, R.string.preference_key_display_option_text);
        back(main, settings);
        assertEquals(!optionText, Settings.displayOptionText);

        settings = open(main, true);
        tap(settings, R.string.preference_key_notation_terms);
        // The volume row opens a list dialog, and item 1 of that list is picked.
        tap(settings, R.string.preference_key_note_entry_audio_volume);
        AlertDialog volumes = ShadowAlertDialog.getLatestAlertDialog();
        volumes.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        back(main, settings);
        // The values the app gives for those choices; the zero delta requires an exact float.
        assertEquals(10402, Settings.notationMode);
        assertEquals(0.4F, Settings.noteEntryAudioVolume, 0F);
    }

    @Test
    public void analyticsAndToolbarPlacementFollowTheirChanges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tracker exists right after MainActivity starts.
        assertNotNull(Settings.tracker);
        // Reset first, so the later check shows that this change set the flag.
        Settings.optionsLayoutChanged = false;
        PreferencesActivity settings = open(main, true);
        tap(settings, R.string.preference_key_collect_google_analytics);
        tap(settings, R.string.preference_key_display_options_top);
        back(main, settings);
        assertNull(Settings.tracker);
        assertTrue(Settings.displayOptionsTop && Settings.optionsLayoutChanged);

        settings = open(main, false);
        // Tapping analytics a second time turns it back on, and the reload creates the tracker
        // again.
        tap(settings, R.string.preference_key_collect_google_analytics);
        back(main, settings);
        assertNotNull(Settings.tracker);
    }

    /** The distinct heights of the toolbar's option rows. */
    private static Set<Float> rows() {
        // Options on one row share the same y, so the set's size is the number of rows; the values
        // must be exactly equal for a HashSet to merge them.
        Set<Float> rows = new HashSet<>();
        for (ToolbarOption option : AppState.toolbarOptions) {
            rows.add(option.location.y);
        }
        return rows;
    }

    @Test
    public void editorLaysOutItsToolbarAgain() {
        ScoreActivity editor = ScoreEditorTest.openEditor();
        assertEquals(2, rows().size());
        View toolbar = editor.findViewById(R.id.options_scroller);
        LinearLayout screen = editor.findViewById(R.id.score_layout);
        // Index 1 puts the toolbar below the first child of score_layout; after the top placement
        // it is index 0.
        assertEquals(1, screen.indexOfChild(toolbar));
        int height = toolbar.getHeight();

        PreferencesActivity settings = open(editor, false);
        // One row and option text change together, and the toolbar's height must differ from its
        // two-row height.
        tap(settings, R.string.preference_key_display_options_one_row);
        tap(settings, R.string.preference_key_display_option_text);
        back(editor, settings);
        assertEquals(1, rows().size());
        assertTrue(toolbar.getHeight() != height);

        settings = open(editor, false);
        // Top placement is turned on and one row is toggled back off, so two rows come back.
        tap(settings, R.string.preference_key_display_options_top);
        tap(settings, R.string.preference_key_display_options_one_row);
        back(editor, settings);
        assertEquals(0, screen.indexOfChild(toolbar));
        assertEquals(2, rows().size());
    }

    /** The texts that the score view draws. */
    private static List<String> drawnTexts() {
        List<String> texts = new ArrayList<>();
        View score = AppState.scoreView;
        // Draws the score view into a fresh bitmap through a Canvas that records each string; only
        // the String overload of drawText with four arguments is caught, so text drawn through
        // other overloads is missed.
        score.draw(new Canvas(Bitmap.createBitmap(score.getWidth(), score.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    @Test
    public void noteNamesAndToolbarTermsFollowTheirSettings() {
        ScoreActivity editor = ScoreEditorTest.openEditor();
        Stave stave = Score.getInstance().staves.get(0);
        ScoreEditorTest.tapOption(3);
        float x = 0;
        // x ends as the right edge of the rightmost notation in bar 0, so the tap one unit further
        // lands after everything already there.
        for (Notation n : stave.bars.get(0).values()) {
            x = Math.max(x, n.position.x + n.width);
        }
        // The tap is two units below the top line, where the comment below places the note.
        ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x + Stave.unitSize, stave.staveY + Stave.unitSize * 2, 0);
        ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_UP, x + Stave.unitSize, stave.staveY + Stave.unitSize * 2, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // A crotchet B on the middle line; its name is drawn as the letter and a natural sign.
        assertFalse(drawnTexts().contains("B"));
        // The toolbar text for option 3 before the terms setting changes.
        assertEquals("Crotchet", ToolbarOption.findByCode(3).textLine2);

        PreferencesActivity settings = open(editor, false);
        tap(settings, R.string.preference_key_display_note_name);
        tap(settings, R.string.preference_key_notation_terms);
        back(editor, settings);
        // After both toggles the letter is drawn as its own string, and option 3's first text line
        // uses the other term.
        assertTrue(drawnTexts().contains("B"));
        assertEquals("Quarter", ToolbarOption.findByCode(3).textLine1);
    }
}
