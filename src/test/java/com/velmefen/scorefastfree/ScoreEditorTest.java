/*
 * Drives the score editor along the user's path. MainActivity is set up first. NewScoreActivity is
 * then built with the New score extra, and a click on its Create layout yields the intent that
 * builds ScoreActivity. The static helpers openWizard, create, openEditor, screenshot, touch and
 * tapOption are also called from SettingsTest and StructureTest, so changing their steps changes
 * those tests as well. Assertions read static state (Score.getInstance(), AppState's views,
 * ScoreActivity.scoreExists) rather than the activity objects, so the main looper is idled before
 * that state is checked.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppState;
import unnamed.KeySignatureNames;
import unnamed.Score;
import unnamed.ToolbarOption;

/** The editor, reached as a user reaches it: New score on the title screen, the wizard, Create. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoreEditorTest {

    /** The wizard as MainView's New score button starts it. */
    static NewScoreActivity openWizard() {
        // The title screen is set up first, as on a device, so any state it prepares exists before
        // the wizard starts; its controller is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent();
        // Sets the same extra key and value that the New score button uses.
        intent.putExtra("com.velmefen.scorefastfree.NewScore", true);
        // visible() attaches the window so views are measured and get real sizes, which the height
        // and width checks in the tests rely on.
        return Robolectric.buildActivity(NewScoreActivity.class, intent).setup().visible().get();
    }

    /** Taps Create and opens the editor that it starts. */
    static ScoreActivity create(NewScoreActivity wizard) {
        wizard.findViewById(R.id.createLinearLayout).performClick();
        // Runs whatever the click queued on the main looper, so a started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        Intent next = shadowOf(wizard).getNextStartedActivity();
        // If Create refused and started nothing, next is null and this line throws instead of
        // failing the comparison.
        assertEquals(".ScoreActivity", next.getComponent().getShortClassName());
        ScoreActivity editor = Robolectric.buildActivity(ScoreActivity.class, next).setup().visible().get();
        // Lets the editor finish the work queued during its own start before the caller inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The editor with a new score of the wizard's first selections. */
    static ScoreActivity openEditor() {
        return create(openWizard());
    }

    /** The editor with a new score for Flute and Oboe, the wizard's first two instruments. */
    static ScoreActivity openEditorForFluteAndOboe() {
        NewScoreActivity wizard = openWizard();
        ExpandableListView instruments = (ExpandableListView) wizard.findViewById(R.id.newScoreInstrumentsList);
        // Expanding group 0 turns its children into flat list positions: 0 is the group row, so 1
        // and 2 are its first two children.
        instruments.expandGroup(0);
        instruments.performItemClick(null, 1, 0);
        instruments.performItemClick(null, 2, 0);
        return create(wizard);
    }

    /** Draws the activity's window into a bitmap and saves it as /tmp/NAME.png. */
    static android.graphics.Bitmap screenshot(android.app.Activity activity, String name) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a width or height of zero makes
        // createBitmap throw.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path under /tmp is fixed by name, so a later run with the same name overwrites the
        // file; PNG ignores the quality value 100.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /**
     * Builds a one-pointer event with downTime 0 and the given eventTime and sends it through
     * normal dispatch; callers space events by time, as in the double-tap test.
     */
    static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Taps the toolbar option with this code. */
    static void tapOption(int code) {
        // An unknown code gives a null option, and the next line throws.
        ToolbarOption option = ToolbarOption.findByCode(code);
        // The down and up are 50 ms apart at the option's stored location, taken as coordinates in
        // optionsView.
        touch(AppState.optionsView, MotionEvent.ACTION_DOWN, option.location.x, option.location.y, 0);
        touch(AppState.optionsView, MotionEvent.ACTION_UP, option.location.x, option.location.y, 50);
    }

    @Test
    public void createWithTwoInstrumentsShowsTwoStaves() {
        ScoreActivity editor = openEditorForFluteAndOboe();
        assertEquals(2, Score.getInstance().staves.size());
        assertTrue(ScoreActivity.scoreExists);
        // The score view must reach at least the second stave's bottom edge.
        assertTrue(AppState.scoreView.getHeight() >= Score.getInstance().staves.get(1).bottomY);
        assertTrue(AppState.optionsView.getWidth() > 0);
    }

    @Test
    public void createRefusesWhatThisEditionOrTheTextsDoNotAllow() {
        NewScoreActivity wizard = openWizard();
        // Writes four instruments into the default preferences file (package name plus
        // "_preferences"); commit is synchronous, so the next wizard reads them at start.
        wizard.getSharedPreferences(wizard.getPackageName() + "_preferences", 0).edit()
                .putString("scoreInstrumentsSelected", "73,71,56,40").commit();
        wizard = openWizard();
        ((EditText) wizard.findViewById(R.id.scoreTitleEditText)).setText("");
        ((EditText) wizard.findViewById(R.id.scoreComposerEditText)).setText("12345678901234567890123456789012345678901234567890");
        wizard.findViewById(R.id.createLinearLayout).performClick();
        // A null intent shows that Create started nothing.
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());
        // The titles of all shown dialogs are joined with ';' in the list's order, so the contains
        // check requires all three refusals to appear consecutively in that order.
        StringBuilder titles = new StringBuilder();
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            titles.append(shadowOf((AlertDialog) dialog).getTitle()).append(';');
        }
        assertTrue(titles.toString(), titles.toString().contains("Too many instruments;No score title entered;Score composer too long;"));
    }

    /** Opens the wizard's Key tab, taps Create and gives the key the score was made in. */
    private static String createAfterKeyTab(NewScoreActivity wizard) {
        wizard.findViewById(R.id.keySignatureLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) wizard.findViewById(R.id.newScoreKeySignatureSelected)).getText().toString();
        create(wizard);
        // Score.initialKeySignature is static, so it describes the score created last; the result
        // reads "label; created key".
        return shown + "; " + KeySignatureNames.getDisplayName(Score.initialKeySignature.getScale(), Score.initialKeySignature.getFifths());
    }

    @Test
    public void openingTheKeyTabKeepsTheChosenKey() {
        // The wizard's default key reads C major both on the tab and in the created score.
        assertEquals("C major; C major", createAfterKeyTab(openWizard()));
        NewScoreActivity wizard = openWizard();
        wizard.findViewById(R.id.keySignatureLinearLayout).performClick();
        Gallery minor = (Gallery) wizard.findViewById(R.id.keySignatureSelectionMinorGallery);
        // Item 5 of the minor gallery is chosen and a score is created with it; a new wizard must
        // then show B minor and create in B minor again.
        minor.performItemClick(null, 5, 5);
        create(wizard);
        assertEquals("B minor; B minor", createAfterKeyTab(openWizard()));
    }

    @Test
    public void toolbarArmsAndClearsAnOptionAndGoesHome() {
        ScoreActivity editor = openEditor();
        // Arms option 3; tapping 2592 must then disarm it.
        tapOption(3);
        assertTrue(OptionsView.isSelected(3));
        tapOption(2592);
        assertFalse(OptionsView.isSelected(3));
        // Option 2580 starts MainActivity and finishes the editor.
        tapOption(2580);
        assertEquals(".MainActivity", shadowOf(editor).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void doubleTapHidesAndShowsTheToolbar() {
        openEditor();
        for (int i = 0; i < 2; i++) {
            // The visibility is read first, so the expected result is the opposite of the current
            // state on each pass: hidden, then shown again.
            boolean shown = AppState.optionsView.getVisibility() == View.VISIBLE;
            // The two taps are 100 ms apart (the first up at 50, the second down at 150) and at
            // the same point, so they form one double tap.
            touch(AppState.scoreView, MotionEvent.ACTION_DOWN, 300, 100, 0);
            touch(AppState.scoreView, MotionEvent.ACTION_UP, 300, 100, 50);
            touch(AppState.scoreView, MotionEvent.ACTION_DOWN, 300, 100, 150);
            touch(AppState.scoreView, MotionEvent.ACTION_UP, 300, 100, 200);
            assertEquals(shown ? View.GONE : View.VISIBLE, AppState.optionsView.getVisibility());
        }
    }
}
