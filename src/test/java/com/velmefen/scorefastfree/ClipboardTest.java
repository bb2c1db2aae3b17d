package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ToolbarOption;
import unnamed.TupletHelper;

/**
 * Native graphics let the screenshots draw. Every tap is in pixels of this landscape 800 by 480
 * mdpi screen, where one dp is one pixel, so another qualifier moves every notation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ClipboardTest {

    private ScoreActivity editor;
    private Stave stave;

    private void openNewScore() {
        editor = ScoreEditorTest.openEditor();
        stave = Score.getInstance().staves.get(0);
        // Score is a singleton shared by all tests, so voice 1 is chosen again each time. tapEnd
        // and pasteAtEnd rely on AppState.voiceNumber.
        shadowOf(editor).clickMenuItem(2501);
    }

    private static void idle(long millis) {
        // Only this moves the paused main looper's clock. Delayed work posted by a touch, such as
        // a long press, runs only when the clock passes its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapOption(int code) {
        ToolbarOption option = ToolbarOption.findByCode(code);
        press(AppState.optionsView, option.coverage.centerX(), option.coverage.centerY(), 0);
    }

    /** A touch held for holdMillis: a tap, or a long press when held long enough. */
    static void press(View view, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        // Both events share one down time. The hold between them comes from idle advancing
        // SystemClock.uptimeMillis, not from real time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms after lifting lets delayed work from the touch run before the next step looks at
        // the score.
        idle(400);
    }

    /** Taps the score at the first free place of the chosen voice, steps half units above the stave's middle line. */
    private void tapEnd(int steps) {
        Notation last = stave.getLastElementInLayer(AppState.voiceNumber);
        // One unit right of the last notation's right edge, in the current voice. The y is worked
        // out from staveY: steps 0 gives staveY + 2 units, steps 2 gives staveY + 1 unit, and
        // negative steps go below.
        press(AppState.scoreView, last.position.x + last.width + Stave.unitSize,
                stave.staveY + Stave.unitSize * (2 - steps * 0.5F), 0);
    }

    /** Taps the score after the last notation with Paste armed, and waits for PasteTask to end. */
    private void pasteAtEnd() throws InterruptedException {
        tapEnd(0);
        // The paste runs off the main thread. The real sleep lets it go on, and idle(0) runs what
        // it posts back. The loop gives up silently after 200 × 20 ms = 4 s, and it is the later
        // asserts that catch a paste that has not finished.
        for (int i = 0; i < 200 && editor.progressBarLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    private void longPress(Notation n) {
        // Half a unit inside the notation, at its own height, so the press lands on it rather than
        // between notations.
        press(AppState.scoreView, n.position.x + Stave.unitSize * 0.5F, n.position.y, 1000);
    }

    private List<Notation> notes() {
        List<Notation> notes = new ArrayList<>();
        // The TreeSet puts the notations in their own compareTo order, and it keeps only one of
        // any two that compare equal. Only layer 0 of bars is read.
        for (Notation n : new TreeSet<>(stave.bars.get(0).values())) {
            if (n.kind == 0) {
                notes.add(n);
            }
        }
        return notes;
    }

    /** Quarter notes entered from the toolbar (four a bar), then the selection cleared. */
    private List<Notation> enter(int count) {
        openNewScore();
        tapOption(3);
        for (int k = 0; k < count; k++) {
            // Steps 0 to 3 repeat every four notes, so each bar's quarters climb the stave.
            tapEnd(k % 4);
        }
        tapOption(2591);
        assertTrue(Score.getInstance().getSelectedNotations().isEmpty());
        return notes();
    }

    /** The two notes selected, copied, and pasted after the last notation. */
    private void copyAndPaste(Notation a, Notation b) throws InterruptedException {
        longPress(a);
        longPress(b);
        tapOption(2561);
        shadowOf(editor).clickMenuItem(2562);
        pasteAtEnd();
    }

    @Test
    public void selectCopyPasteAtALaterBarThenDeleteIt() throws Exception {
        List<Notation> placed = enter(8);
        // A drag along the score first; the long presses after it select.
        long down = SystemClock.uptimeMillis();
        AppState.scoreView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 100, 0));
        AppState.scoreView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        AppState.scoreView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300, 100, 0));
        idle(400);
        longPress(placed.get(4));
        longPress(placed.get(5));
        assertEquals(2, Score.getInstance().getSelectedNotations().size());

        tapOption(2561);
        assertEquals(2, AppState.clipboard.size());
        assertEquals(stave, AppState.clipboardSource);
        shadowOf(editor).clickMenuItem(2562);
        pasteAtEnd();
        // These are the notes after the eight typed ones, in other words the copies.
        List<Notation> pasted = notes().subList(8, notes().size());
        assertEquals(2, pasted.size());
        Notation thirdBar = stave.getPrecedingBarLineInLayer(0, pasted.get(0).position.x);
        // Bar numbers of bar lines are negative. The line before the first copy being -3 puts the
        // copies in bar 3, after the two full bars.
        assertEquals(-3, thirdBar.getBarNumber(thirdBar));
        // index is compared to show each copy keeps its source's pitch, in order.
        assertEquals(placed.get(4).index, pasted.get(0).index);
        assertEquals(placed.get(5).index, pasted.get(1).index);
        // The progress bar must be gone once the paste ends.
        assertEquals(View.GONE, editor.progressBarLayout.getVisibility());
        ScoreEditorTest.screenshot(editor, "clipboard");

        // Unselect clears the selection; the pasted notes, selected again, are deleted and the two
        // full bars stay as they were.
        tapOption(2591);
        assertTrue(Score.getInstance().getSelectedNotations().isEmpty());
        longPress(pasted.get(0));
        longPress(pasted.get(1));
        tapOption(2590);
        assertEquals(placed, notes());
        Notation secondBarEnd = stave.getFollowingBarLineInLayer(0, placed.get(7).position.x);
        assertEquals(-3, secondBarEnd.getBarNumber(secondBarEnd));
        // No bar line follows bar 2's closing line, so the deleted copies leave no empty bar 3
        // behind.
        assertEquals(null, stave.getFollowingBarLineInLayer(0, secondBarEnd.position.x));
    }

    @Test
    public void pasteAfterTheLastNoteOfAnUnfinishedBarFollowsIt() throws Exception {
        List<Notation> placed = enter(6);
        copyAndPaste(placed.get(0), placed.get(1));
        // Bar 2 holds its two notes and the copies, no rest, and the bar line that closes it.
        List<Notation> layer = new ArrayList<>(new TreeSet<>(stave.bars.get(0).values()));
        // The last typed note begins the list. Then come the two copies and the closing bar line,
        // with nothing between them.
        layer = layer.subList(layer.indexOf(placed.get(5)), layer.size());
        // Four entries mean no rest was added to fill bar 2.
        assertEquals(4, layer.size());
        assertEquals(placed.get(0).index, layer.get(1).index);
        assertEquals(placed.get(1).index, layer.get(2).index);
        assertEquals(-3, layer.get(3).getBarNumber(layer.get(3)));
        ScoreEditorTest.screenshot(editor, "clipboard-unfinished");
    }

    @Test
    public void notesEnteredAfterPastedOnesCountThemInTheirBar() throws Exception {
        List<Notation> placed = enter(5);
        copyAndPaste(placed.get(0), placed.get(1));
        tapOption(2591);
        // Bar 2 holds a typed quarter and two pasted ones: a half is refused, a quarter closes it.
        tapOption(2);
        tapEnd(0);
        assertEquals(7, notes().size());
        // The toast text is passed in as the failure message, so a wrong toast shows in the
        // report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                "It is not possible to add a half note in bar 2, as there would then be too many beats in the bar."));
        tapOption(3);
        tapEnd(0);
        Notation last = notes().get(7);
        Notation barLine = stave.getFollowingBarLineInLayer(0, last.position.x);
        assertEquals(-3, barLine.getBarNumber(barLine));
        // Both notes have the same preceding bar line, so the quarter closed bar 2 and did not
        // start bar 3.
        assertEquals(stave.getPrecedingBarLineInLayer(0, notes().get(4).position.x), stave.getPrecedingBarLineInLayer(0, last.position.x));
    }

    @Test
    public void pastedEighthsAreBeamedAsTypedOnes() throws Exception {
        // Two eighths and three quarters fill bar 1; its eighths and first quarter are pasted
        // into bar 2.
        openNewScore();
        tapOption(4);
        tapEnd(0);
        tapEnd(1);
        tapOption(3);
        for (int k = 2; k < 5; k++) {
            tapEnd(k);
        }
        tapOption(2591);
        List<Notation> typed = notes();
        longPress(typed.get(0));
        longPress(typed.get(1));
        longPress(typed.get(2));
        tapOption(2561);
        shadowOf(editor).clickMenuItem(2562);
        pasteAtEnd();
        ScoreEditorTest.screenshot(editor, "36-pasted-eighths");
        // The drawing beams a note to its parent: the typed pair's first has the second as parent,
        // and so must the pasted pair's.
        List<Notation> pasted = notes().subList(5, 8);
        // The copy keeps the eighth's value.
        assertEquals(typed.get(0).value, pasted.get(0).value);
        assertEquals(typed.get(1), typed.get(0).parent);
        assertEquals(pasted.get(1), pasted.get(0).parent);
        assertEquals(pasted.get(0), pasted.get(1).leftNeighbour);
    }

    @Test
    public void aTapAfterAPasteAddsTheLitNoteValue() throws Exception {
        // Quarters typed from the toolbar, two pasted from the menu after a tap between notes is
        // refused; the quarter stays lit, so the next tap adds a quarter and pastes nothing.
        List<Notation> placed = enter(4);
        longPress(placed.get(0));
        longPress(placed.get(1));
        tapOption(2561);
        shadowOf(editor).clickMenuItem(2562);
        // One pixel left of the third note, inside the full bar. The asserted dialog refuses a
        // paste there.
        press(AppState.scoreView, placed.get(2).position.x - 1, stave.staveY, 0);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("nothing  after where you tap"));
        // Paste is still armed after the refusal, so the tap at the end pastes.
        pasteAtEnd();
        assertEquals(6, notes().size());
        // Option 3 stays selected through the paste. The next tap therefore adds a quarter, and
        // the clipboard is not pasted again.
        assertTrue(ToolbarOption.findByCode(3).selected);
        tapEnd(0);
        ScoreEditorTest.screenshot(editor, "36-tap-after-paste");
        assertEquals(View.GONE, editor.progressBarLayout.getVisibility());
        assertEquals(7, notes().size());
        assertEquals(placed.get(0).value, notes().get(6).value);
    }

    private List<Notation> rests() {
        List<Notation> rests = new ArrayList<>();
        for (Notation n : new TreeSet<>(stave.bars.get(0).values())) {
            if (n.kind == 500) {
                rests.add(n);
            }
        }
        return rests;
    }

    @Test
    public void aPastedRestStandsOnItsStaveAndIsUndoneAfterDrawing() throws Exception {
        // A note, a rest and two notes fill bar 1, a note starts bar 2; the note and the rest are
        // pasted after it.
        openNewScore();
        tapOption(3);
        tapEnd(0);
        tapOption(503);
        tapEnd(0);
        tapOption(3);
        for (int k = 2; k < 5; k++) {
            // With k running 2 to 4, the steps are 2, 3 and 0. The third of these notes starts bar
            // 2.
            tapEnd(k % 4);
        }
        tapOption(2591);
        Notation rest = rests().get(0);
        copyAndPaste(notes().get(0), rest);
        assertEquals(2, rests().size());
        // The copied rest is drawn at the height of the rest it came from, within 0.01 pixel.
        assertEquals(rest.position.y, rests().get(1).position.y, 0.01F);
        ScoreEditorTest.screenshot(editor, "27-clipboard-rest");
        // Undo takes the copies away, redo puts them back, the score drawn between each.
        tapOption(2100);
        assertEquals(1, rests().size());
        assertEquals(4, notes().size());
        ScoreEditorTest.screenshot(editor, "27-clipboard-rest-undone");
        tapOption(2101);
        assertEquals(rest.position.y, rests().get(1).position.y, 0.01F);
        ScoreEditorTest.screenshot(editor, "27-clipboard-rest-redone");
        tapOption(2100);
        assertEquals(1, rests().size());
        assertEquals(4, notes().size());
        // After undoing a redo, redo must be available again.
        assertTrue(AppState.redoAvailable);
    }

    @Test
    public void deletingTheNotesBeforePastedOnesKeepsTheirBarLine() throws Exception {
        List<Notation> placed = enter(4);
        copyAndPaste(placed.get(0), placed.get(1));
        List<Notation> pasted = notes().subList(4, 6);
        tapOption(2591);
        longPress(placed.get(0));
        longPress(placed.get(1));
        tapOption(2590);
        Notation barLine = stave.getPrecedingBarLineInLayer(0, pasted.get(0).position.x);
        // The copies still lie in bar 2 after the notes before them are gone.
        assertEquals(-2, barLine.getBarNumber(barLine));
        // The bar line did not move left into the space the deleted notes freed.
        assertTrue(barLine.position.x > placed.get(3).position.x);
        ScoreEditorTest.screenshot(editor, "clipboard-deleted");
        // Two undos put the notes back in bar 1, before its bar line.
        tapOption(2100);
        tapOption(2100);
        List<Notation> back = notes();
        assertEquals(6, back.size());
        // The line that closed bar 1 follows its fourth note again, ahead of the copies.
        assertEquals(barLine, stave.getFollowingBarLineInLayer(0, back.get(3).position.x));
        assertTrue(barLine.position.x < pasted.get(0).position.x);
    }

    /** Picks the item at position in the grid of the picker dialog that is showing. */
    static void pick(int position) {
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        views.add(content);
        // Breadth first: each ViewGroup adds its children to the end of the list. Only the first
        // GridView found is clicked. With none, nothing happens and nothing fails.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof GridView) {
                ((GridView) views.get(i)).performItemClick(null, position, position);
                idle(0);
                return;
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
    }

    /** A triplet of eighths from the tuplet option, tapped in after the last notation. */
    private void typeTriplet() {
        // The picker dialogs opened by this option are answered by pick, one after the other.
        tapOption(999999999);
        pick(1);
        pick(2);
        for (int k = 0; k < 3; k++) {
            tapEnd(k);
        }
    }

    @Test
    public void aTupletPastedAcrossABarLineIsReported() throws Exception {
        openNewScore();
        tapOption(3);
        // Three quarters here and a triplet of eighths (one quarter's worth) fill bar 1. Three
        // quarters and an eighth then leave half a beat in bar 2.
        for (int k = 0; k < 3; k++) {
            tapEnd(k);
        }
        typeTriplet();
        tapOption(3);
        for (int k = 0; k < 3; k++) {
            tapEnd(k);
        }
        tapOption(4);
        tapEnd(0);
        tapOption(2591);
        List<Notation> placed = notes();
        // The three triplet members, placed[3] to placed[5], are selected.
        for (int k = 3; k < 6; k++) {
            longPress(placed.get(k));
        }
        tapOption(2561);
        assertEquals(3, AppState.clipboard.size());
        shadowOf(editor).clickMenuItem(2562);
        pasteAtEnd();
        // The one-beat triplet cannot fit the half beat left in bar 2, so nothing is pasted at
        // all.
        assertEquals(placed.size(), notes().size());
        // The report is the last dialog shown. Earlier ones stay in the list.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog report = (AlertDialog) shown.get(shown.size() - 1);
        assertEquals("Paste not possible.", shadowOf(report).getTitle().toString());
        assertTrue(shadowOf(report).getMessage().toString().contains("tuplet that when pasted would go across a bar line"));
        // The score stays on screen behind the report.
        assertEquals(View.VISIBLE, ScoreActivity.scoreScroller.getVisibility());
    }

    @Test
    public void aPastedTripletIsBeamedAndNumberedAsTheTypedOne() throws Exception {
        // A triplet of eighths and three quarters fill bar 1; the triplet is pasted into bar 2.
        openNewScore();
        typeTriplet();
        tapOption(3);
        for (int k = 3; k < 6; k++) {
            tapEnd(k);
        }
        tapOption(2591);
        List<Notation> typed = notes();
        for (int k = 0; k < 3; k++) {
            longPress(typed.get(k));
        }
        tapOption(2561);
        shadowOf(editor).clickMenuItem(2562);
        pasteAtEnd();
        ScoreEditorTest.screenshot(editor, "36b-pasted-triplet");
        // The beam joins the first member to the last, as in the typed triplet, and each
        // triplet has its own "3".
        List<Notation> pasted = notes().subList(6, 9);
        assertEquals(typed.get(2), typed.get(0).parent);
        // A copy is beamed by its own members, not by the typed ones.
        assertEquals(pasted.get(2), pasted.get(0).parent);
        assertEquals(pasted.get(0), pasted.get(2).leftNeighbour);
        List<String> labels = new ArrayList<>();
        for (Notation n : stave.bars.get(0).values()) {
            if (n.kind == 301) {
                // A kind-301 value is a String. Only the part after its last '_' is kept.
                labels.add(((String) n.value).substring(((String) n.value).lastIndexOf('_') + 1));
            }
        }
        // There are two labels: the typed triplet's and the copy's. The copy's ends in the group
        // id carried by a pasted member's value.
        assertEquals(2, labels.size());
        assertTrue(labels.contains("" + TupletHelper.getTupletGroupId((Integer) pasted.get(1).value)));
    }

    @Test
    public void voiceOnePastedIntoABarThatVoiceTwoHasFilled() throws Exception {
        // Voice 2: four quarters fill bar 1, a whole rest bar 2; its closing bar line made a start repeat.
        openNewScore();
        shadowOf(editor).clickMenuItem(2502);
        tapOption(3);
        for (int k = 0; k < 4; k++) {
            // With k running 0 to 3, steps -4 to -7 place voice 2's notes 4 to 5.5 units below
            // staveY, under the stave's middle line.
            tapEnd(-4 - k);
        }
        tapOption(501);
        tapEnd(0);
        // After the whole rest, the last element of layer 1 is the bar line that closes bar 2.
        Notation repeat = stave.getLastElementInLayer(1);
        tapOption(2451);
        // Two pixels right of that bar line, at staveY + 2 units, so the tap falls on the line.
        press(AppState.scoreView, repeat.position.x + 2, stave.staveY + Stave.unitSize * 2, 0);
        ScoreEditorTest.screenshot(editor, "35b-voice2");
        // Voice 1: four quarters fill bar 1, the last two tied.
        shadowOf(editor).clickMenuItem(2501);
        tapOption(3);
        for (int k = 0; k < 4; k++) {
            // Steps 2, 3, 4, 4. The last two have the same pitch, so they can be tied.
            tapEnd(Math.min(k, 2) + 2);
        }
        tapOption(2591);
        List<Notation> placed = notes();
        longPress(placed.get(2));
        longPress(placed.get(3));
        tapOption(2400);
        tapOption(2591);
        ScoreEditorTest.screenshot(editor, "35b-voice1");
        // The first two, then the tied two (as a half, right after them though voice 2's bar 3 line lies
        // before), are pasted into voice 1's bar 2 and close it with voice 1's own bar 3 line, a start
        // repeat as voice 2's.
        int shown = ShadowDialog.getShownDialogs().size();
        copyAndPaste(placed.get(0), placed.get(1));
        ScoreEditorTest.screenshot(editor, "35b-pasted");
        tapOption(2591);
        copyAndPaste(placed.get(2), placed.get(3));
        ScoreEditorTest.screenshot(editor, "35b-pasted-tied");
        // No dialog was opened: neither paste was refused.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        List<Notation> pasted = notes().subList(4, notes().size());
        // There are three notes: two quarters and a single note for the tied pair.
        assertEquals(3, pasted.size());
        for (Notation n : pasted) {
            Notation barLine = stave.getPrecedingBarLineInLayer(0, n.position.x);
            assertEquals(-2, barLine.getBarNumber(barLine));
        }
        assertEquals(placed.get(0).index, pasted.get(0).index);
        assertEquals(placed.get(1).index, pasted.get(1).index);
        assertEquals(placed.get(2).index, pasted.get(2).index);
        // The tied pair's copy begins exactly at the right edge of the note before it.
        assertEquals(pasted.get(1).position.x + pasted.get(1).width, pasted.get(2).position.x, 0);
        Notation end = stave.getFollowingBarLineInLayer(0, pasted.get(2).position.x);
        assertEquals(-3, end.getBarNumber(end));
        assertEquals(10314, end.value);
    }
}
