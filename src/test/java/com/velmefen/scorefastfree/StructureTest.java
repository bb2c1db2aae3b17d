/*
 * Exercises the editor's structure options (key, time signature, tempo, title, instruments, bar
 * lines, lyrics and chords) end to end. Each test opens a new score through
 * ScoreEditorTest.openEditor, runs options as toolbar taps or menu clicks, taps the score view at
 * set coordinates, and answers the dialogs that follow. Most results are read from Score's static
 * instance by filtering bar 0 of a stave on a notation kind code. Each tap on the score view is
 * followed by a second of idle time, so two taps in a row are never read as a double tap. Several
 * tests end by saving a screenshot under /tmp.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.Articulation;
import unnamed.Bar;
import unnamed.KeySignature;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Settings;
import unnamed.Stave;
import unnamed.ToolbarLayout;
import unnamed.ToolbarOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StructureTest {

    /**
     * Set by openEditor; option() uses it for menu clicks.
     */
    private ScoreActivity editor;

    private void openEditor() {
        editor = ScoreEditorTest.openEditor();
        // The first-time help is closed.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly on Settings.scoreView, skipping dispatch and any touch
        // listeners; both events share the down time t.
        Settings.scoreView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Settings.scoreView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Time passes, so that the next tap is not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ArrayList<ListView> lists(View view, ArrayList<ListView> found) {
        // Depth-first, so list indexes follow layout order, and a ListView's own children are not
        // searched; ExpandableListView is a ListView, so it is found too.
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private void ok() {
        // The positive button must exist; idling runs what its click queued.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<Notation> kinds(Stave stave, int kind) {
        ArrayList<Notation> found = new ArrayList<>();
        // Only bar 0 is searched, and indexes into the result follow the iteration order of that
        // bar's map.
        for (Notation n : stave.bars.get(0).values()) {
            if (n.kind == kind) {
                found.add(n);
            }
        }
        return found;
    }

    /** Runs an option as the user does: a tap on its toolbar button, else its menu item. */
    private void option(int code) {
        ToolbarOption button = ToolbarLayout.findButton(code);
        // Codes without a toolbar button are clicked as menu item ids instead.
        if (button == null) {
            shadowOf(editor).clickMenuItem(code);
        } else {
            long t = SystemClock.uptimeMillis();
            // The tap hits the centre of the button's coverage rectangle, in optionsView's
            // coordinates.
            float x = button.coverage.centerX(), y = button.coverage.centerY();
            AppState.optionsView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            AppState.optionsView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places a quarter note with the note tool; it is selected as the selection job selects it. */
    private Notation selectedNote() {
        // Arms the note tool, places a note at (150, 170), then taps the same option again.
        option(3);
        tap(150, 170);
        option(3);
        // Kind 0 filters notes, so this is the first note in bar 0; setting visible is how these
        // tests mark a notation as chosen before acting on it.
        Notation note = kinds(Score.getInstance().staves.get(0), 0).get(0);
        note.visible = true;
        return note;
    }

    @Test
    public void keySignatureFromThePickerChangesTheKey() throws Exception {
        openEditor();
        // F (MIDI 77) on the top line.
        float top = Score.getInstance().staves.get(0).staveY;
        option(3);
        tap(150, top);
        option(3);
        // 10100 is run as a menu item and is also the kind code that kinds() uses to find the key
        // signature.
        shadowOf(editor).clickMenuItem(10100);
        ListView minor = lists(dialog().getWindow().getDecorView(), new ArrayList<>()).get(1);
        // F sharp minor, three sharps.
        minor.performItemClick(null, 6, 6);
        tap(200, 170);
        ok();
        for (Stave stave : Score.getInstance().staves.values()) {
            // Every stave gets the key of three sharps, not only the one tapped.
            assertEquals(3, ((KeySignature) kinds(stave, 10100).get(0).value).getFifths());
        }
        // The F is named E# and its head stands on the E space.
        Notation note = kinds(Score.getInstance().staves.get(0), 0).get(0);
        assertEquals("E#", note.pitchName);
        // Half a unit below the top line is the space just beneath it.
        assertEquals(top + Stave.unitSize / 2, note.position.y, 0.01f);
        // The same key again is refused.
        shadowOf(editor).clickMenuItem(10100);
        lists(dialog().getWindow().getDecorView(), new ArrayList<>()).get(1).performItemClick(null, 6, 6);
        tap(200, 170);
        // The refusal is a dialog whose title is this text.
        assertEquals("Key signature already exists.", shadowOf(dialog()).getTitle().toString());
        Notation key = kinds(Score.getInstance().staves.get(0), 10100).get(0);
        // The time signature (kind 10200) must start at or to the right of the key's right edge,
        // so the two do not overlap.
        assertTrue(kinds(Score.getInstance().staves.get(0), 10200).get(0).position.x >= key.position.x + key.width);
        ScoreEditorTest.screenshot(editor, "key");
    }

    @Test
    public void timeSignatureFromThePickerChangesTheMeterAfterTheWarning() throws Exception {
        openEditor();
        option(10200);
        // 3 over 4.
        lists(dialog().getWindow().getDecorView(), new ArrayList<>()).get(0).performItemClick(null, 1, 1);
        ok();
        // After the meter is confirmed, a tap on the score brings a warning whose message must
        // mention "cannot be deleted"; the change applies only after its OK.
        tap(200, 170);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("cannot be deleted"));
        ok();
        assertEquals(3, ((Bar) kinds(Score.getInstance().staves.get(0), 10200).get(0).value).getBeats());
        ScoreEditorTest.screenshot(editor, "time");
    }

    @Test
    public void tempoDialogChangesTheTempo() throws Exception {
        openEditor();
        option(10400);
        ArrayList<ListView> lists = lists(dialog().getWindow().getDecorView(), new ArrayList<>());
        lists.get(0).performItemClick(null, 3, 3);
        // Item 3 of list 0 and item 9 of list 1 give the tempo text at index 3 and 120 beats per
        // minute.
        lists.get(1).performItemClick(null, 9, 9);
        ok();
        // The value of kind 10403 is a String array: index 0 holds the beats per minute and index
        // 2 the tempo text.
        String[] text = (String[]) kinds(Score.getInstance().staves.get(0), 10403).get(0).value;
        assertEquals("120", text[0]);
        assertEquals(Articulation.getTempoTexts().get(3), text[2]);
        // Opened again, the dialog stands on the score's tempo: a new beats per minute keeps the text.
        option(10400);
        // Item 11 of list 1 gives 140, two items past the 120 of item 9, and the text from the
        // first choice is kept.
        lists(dialog().getWindow().getDecorView(), new ArrayList<>()).get(1).performItemClick(null, 11, 11);
        ok();
        text = (String[]) kinds(Score.getInstance().staves.get(0), 10403).get(0).value;
        assertEquals("140", text[0]);
        assertEquals(Articulation.getTempoTexts().get(3), text[2]);
        ScoreEditorTest.screenshot(editor, "tempo");
    }

    @Test
    public void titleDialogKeepsTheWizardsRules() throws Exception {
        openEditor();
        option(10450);
        AlertDialog edit = dialog();
        ArrayList<EditText> fields = new ArrayList<>();
        // The first child of the custom view holds the fields in order; 0 is the title and 1 the
        // composer.
        ViewGroup layout = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            fields.add((EditText) layout.getChildAt(i));
        }
        fields.get(0).setText("");
        ok();
        // An empty title is not applied, so the score keeps "Title".
        assertEquals("Title", Score.getInstance().title);
        option(10450);
        layout = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("Sonata");
        ((EditText) layout.getChildAt(1)).setText("Anna");
        ok();
        assertEquals("Sonata", Score.getInstance().title);
        assertEquals("Anna", Score.getInstance().composer);
        ScoreEditorTest.screenshot(editor, "title");
    }

    @Test
    public void instrumentsAreAddedUpToThreeAndDeleted() throws Exception {
        openEditor();
        for (int added = 0; added < 2; added++) {
            option(10600);
            // The first ListView in the dialog is the instrument list; expanding group 0 makes
            // flat position 1 its first child.
            ExpandableListView list = (ExpandableListView) lists(dialog().getWindow().getDecorView(), new ArrayList<>()).get(0);
            list.expandGroup(0);
            list.performItemClick(null, 1, 1);
            // The first above the first stave, the second on the piano.
            tap(200, Score.getInstance().staves.get(added).staveY + (added == 0 ? -Stave.unitSize : 20));
        }
        // The editor started with one instrument and two were added.
        assertEquals(3, Score.getInstruments().size());
        ScoreEditorTest.screenshot(editor, "instruments");
        // The staves below the new first one moved by as much as it is high.
        for (int i = 1; i < Score.getInstance().staves.size(); i++) {
            // Each stave's top equals the bottom of the stave above it, so no gap or overlap was
            // left.
            assertEquals(Score.getInstance().staves.get(i - 1).bottomY, Score.getInstance().staves.get(i).topY, 0.01f);
        }
        // The score view grew to hold the last stave.
        assertTrue(Settings.scoreView.getHeight() > Score.getInstance().staves.get(Score.getInstance().staves.size() - 1).staveY);
        option(10600);
        // A fourth instrument is refused with a dialog.
        assertEquals("Too many instruments", shadowOf(dialog()).getTitle().toString());
        // The last instrument's name selected and deleted, after the warning.
        Stave last = Score.getInstance().staves.get(Score.getInstance().staves.size() - 1);
        kinds(last, 10600).get(0).visible = true;
        // The deletion asks for confirmation, which ok() accepts.
        last.deleteSelectedNotations(false, false, false);
        ok();
        assertEquals(2, Score.getInstruments().size());
        option(2201);
        // After option 2201, the first entry of AppState.hiddenStaves is set.
        assertTrue(AppState.hiddenStaves.get(0));
        ScoreEditorTest.screenshot(editor, "names");
        // The first instrument deleted, the tempo text goes to the new first stave, above its top line.
        Stave first = Score.getInstance().staves.get(0);
        kinds(first, 10600).get(0).visible = true;
        first.deleteSelectedNotations(false, false, false);
        ok();
        Stave piano = Score.getInstance().staves.get(0);
        // The tempo text moved to the new first stave, one beamSpan above its staveY.
        assertEquals(piano.staveY - Stave.beamSpan, kinds(piano, 10403).get(0).position.y, 0.01f);
        ScoreEditorTest.screenshot(editor, "first_deleted");
        // With the last instrument, a new score is offered instead.
        kinds(piano, 10600).get(0).visible = true;
        piano.deleteSelectedNotations(false, false, false);
        ok();
        // Deleting the only instrument brings this dialog, and its OK starts NewScoreActivity.
        assertEquals("Deleting the only instrument!", shadowOf(dialog()).getTitle().toString());
        ok();
        assertEquals(".NewScoreActivity", shadowOf(editor).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void barLinesBecomeFinalAndRepeat() throws Exception {
        openEditor();
        // A whole note fills the bar, and its closing bar line is drawn.
        option(1);
        tap(150, 170);
        option(1);
        // get(1) is the second bar line in bar 0's order, the one that closes the whole note
        // according to the comment above.
        Notation barLine = kinds(Score.getInstance().staves.get(0), 10310).get(1);
        option(2451);
        // The x offset of 2 puts the tap just right of the bar line's position.
        tap(barLine.position.x + 2, 170);
        assertEquals(10314, barLine.value);
        option(2450);
        tap(barLine.position.x + 2, 170);
        assertEquals(10312, barLine.value);
        // Making the bar line final also selects its bar.
        assertEquals(barLine.getBarNumber(barLine), Score.selectedBar);
        // Nothing goes after the final bar line.
        option(3);
        tap(barLine.position.x + 40, 170);
        // The tap after the final bar line adds no note, and a toast explains why.
        assertEquals(1, kinds(Score.getInstance().staves.get(0), 0).size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("you cannot add"));
        // Made final elsewhere, the bar line goes back to its repeat.
        option(2450);
        tap(30, 170);
        assertEquals(10314, barLine.value);
        ScoreEditorTest.screenshot(editor, "barlines");
    }

    @Test
    public void lyricsAndChordsGoOnTheSelectedNotes() throws Exception {
        openEditor();
        Notation note = selectedNote();
        option(2120);
        ((EditText) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("Hal");
        ok();
        assertEquals(1, (int) note.getLyricLines().get(0));
        option(2125);
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        // Child 0 of the layout is the chord text field; child 1 holds the pad, whose first child
        // is the group of pad keys.
        ViewGroup pad = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        // The next page of the pad, one of its chords, and the delete key before the cursor.
        pad.getChildAt(1).performClick();
        ((EditText) layout.getChildAt(0)).setText("Am7x");
        ((EditText) layout.getChildAt(0)).setSelection(4);
        pad.getChildAt(2).performClick();
        pad.getChildAt(4).performClick();
        ok();
        // The chord is stored as the note's last annotation.
        assertEquals("Am7", note.annotations.get(note.annotations.size() - 1).text);
        ScoreEditorTest.screenshot(editor, "lyrics");
        option(2121);
        ok();
        assertEquals(-1, (int) note.getLyricLines().get(0));
        option(2126);
        ok();
    }
}
