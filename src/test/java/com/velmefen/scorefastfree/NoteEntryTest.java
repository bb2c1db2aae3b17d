/*
 * Robolectric tests that drive the score editor as a user would, by touching the toolbar options
 * view and the score view, then checking the Notation objects of the first stave. Each test starts
 * with openNewScore, which resets the app-wide voice settings and opens a new editor. The tap
 * helpers work out touch positions from the stave's geometry and the notations already placed.
 * After every touch the main looper is drained, so the editor's posted work is done before the
 * next check. Results are read back through lastNote and notes, which look the notations up in the
 * stave's bars.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ToolbarOption;

/**
 * Native graphics let the screenshots render real pixels; at mdpi one dp is one pixel, so the
 * touch coordinates below are pixels on an 800 by 480 landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NoteEntryTest {

    /**
     * The open editor, used for menu clicks and screenshots.
     */
    private ScoreActivity editor;
    /**
     * The score's first stave, whose bars and geometry every tap helper reads.
     */
    private Stave stave;

    /** A new score from the wizard (its defaults), open in the editor. */
    private void openNewScore() {
        // Voices and their colours are app-wide settings that one test may have changed.
        AppState.voiceNumber = 0;
        AppState.colorByVoice = false;
        editor = ScoreEditorTest.openEditor();
        // Taken after openEditor, so the helpers measure the score that was just opened.
        stave = Score.getInstance().staves.get(0);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; tasks posted with a delay wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapOption(int code) {
        // The option's coverage rectangle is where it sits in the options view, so its centre
        // lands on that option.
        ToolbarOption option = ToolbarOption.findByCode(code);
        touch(AppState.optionsView, MotionEvent.ACTION_DOWN, option.coverage.centerX(), option.coverage.centerY());
        // Down and up are sent as separate events, each followed by an idle, as a real tap would
        // be.
        touch(AppState.optionsView, MotionEvent.ACTION_UP, option.coverage.centerX(), option.coverage.centerY());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys, so each event reads as a fresh
        // touch at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** A tap on the score at the first free place of the stave, steps half units above its middle line. */
    private Notation tapScore(int steps) {
        // The right edge of the rightmost notation in the current voice, or 0 if that voice is
        // empty.
        float x = 0;
        for (Notation n : stave.bars.get(AppState.voiceNumber).values()) {
            x = Math.max(x, n.position.x + n.width);
        }
        // One unit past that edge is free space. For y, staveY plus two units is the middle line
        // and each step is half a unit, so steps 0, 1 and -2 give indices 71, 72 and 67 in the
        // first test.
        return tapScoreAt(x + Stave.unitSize, stave.staveY + Stave.unitSize * 2 - steps * Stave.unitSize * 0.5F);
    }

    private Notation tapScoreAt(float x, float y) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x, y);
        touch(AppState.scoreView, MotionEvent.ACTION_UP, x, y);
        // Far enough apart that two taps are not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The note just entered, or null if the tap added nothing, for example a refused note.
        return lastNote();
    }

    private Notation lastNote() {
        Notation last = null;
        for (Notation n : stave.bars.get(AppState.voiceNumber).values()) {
            // Only kinds 0 and 500 count, the kinds the tests give notes and rests. With >=, a tie
            // in x goes to the notation met later in the map.
            if ((n.kind == 0 || n.kind == 500) && (last == null || n.position.x >= last.position.x)) {
                last = n;
            }
        }
        return last;
    }

    private void longPress(Notation n) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, n.position.x, n.position.y);
        // Holding 100 ms past the platform's long-press timeout makes the touch a long press
        // rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        touch(AppState.scoreView, MotionEvent.ACTION_UP, n.position.x, n.position.y);
        // The same 500 ms pause as after a tap, so a later tap is not read as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search of the view tree; returns the first GridView found, or null if there is
     * none.
     */
    private static android.widget.GridView grid(View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.GridView found = grid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pick(android.app.Dialog dialog, int position) {
        android.widget.GridView g = grid(dialog.getWindow().getDecorView());
        // Clicks the item with a view built from the grid's own adapter, using the position as the
        // id, as a touch on that cell would.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        idle();
    }

    /**
     * Collects notations of one kind from every voice, not only the current one.
     */
    private ArrayList<Notation> notes(int kind) {
        ArrayList<Notation> found = new ArrayList<>();
        for (int voice = 0; voice < stave.voiceCount; voice++) {
            for (Notation n : stave.bars.get(voice).values()) {
                if (n.kind == kind) {
                    found.add(n);
                }
            }
        }
        // Sorted by Notation's natural order, so tests can pick entries such as the second bar
        // line by index.
        java.util.Collections.sort(found);
        return found;
    }

    @Test
    public void notesRestsAndDotsFillTheBarAtTheTappedPitch() {
        openNewScore();
        ArrayList<Object> sounds = new ArrayList<>();
        // Records each buffer of audio written, to count the sounds made when notes are entered.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(data));
        tapOption(3);
        Notation b = tapScore(0);
        // The first note sounds once when it is entered.
        assertEquals(1, sounds.size());
        Notation c = tapScore(1);
        // Option 3 gives value 3; step 0 lands on the middle line, index 71, which has the pitch
        // name Bn.
        assertEquals(Integer.valueOf(3), b.value);
        assertEquals(71, b.index);
        assertEquals("Bn", b.pitchName);
        assertEquals(72, c.index);
        assertTrue(c.position.x > b.position.x);
        tapOption(995);
        // Option 995 adds a dot: from value 3 it makes 10.
        assertEquals(Integer.valueOf(10), ScoreView.notationValue);
        Notation dotted = tapScore(-2);
        assertEquals(Integer.valueOf(10), dotted.value);
        assertEquals(67, dotted.index);
        // Tapping 995 again turns the dot off before the rest option is chosen, so the rest is not
        // dotted.
        tapOption(995);
        tapOption(504);
        Notation rest = tapScore(0);
        assertEquals(500, rest.kind);
        assertEquals(Integer.valueOf(504), rest.value);
        // The bar is full: a bar line closes it and the next note opens the second bar.
        ArrayList<Notation> barLines = notes(10310);
        // The second bar line (index 1) closes bar 1; the first stands earlier in the stave.
        assertEquals(2, barLines.size());
        // The closing bar line starts exactly at the rest's right edge.
        assertEquals(rest.position.x + rest.width, barLines.get(1).position.x, 0.01F);
        assertEquals(-2, barLines.get(1).getBarNumber(barLines.get(1)));
        tapOption(4);
        Notation eighth = tapScore(2);
        Notation next = tapScore(3);
        // The eighth goes past the closing bar line, into bar 2.
        assertTrue(eighth.position.x > barLines.get(1).position.x);
        // Two eighths on one beat share a beam, the first carrying it to the second.
        assertEquals(eighth, eighth.leftNeighbour);
        assertEquals(next, eighth.parent);
        // Beamed notes share one stem direction.
        assertEquals(eighth.direction, next.direction);
    }

    @Test
    public void notesOfTwoValuesInABeatAreBeamedAndFlaggedAsTheirValues() throws Exception {
        openNewScore();
        tapOption(4);
        Notation eighth = tapScore(0);
        tapOption(5);
        Notation sixteenth = tapScore(1);
        // An eighth and a 16th: each its own parent with no lead link, so each draws its flags.
        assertFlagged(eighth);
        assertFlagged(sixteenth);
        // A second 16th is beamed with the first, the eighth keeps its flag.
        Notation third = tapScore(2);
        assertFlagged(eighth);
        assertBeamed(sixteenth, third);
        // Two 16ths and an eighth in the next beat: the 16ths beamed, the eighth flagged.
        Notation first = tapScore(0);
        Notation second = tapScore(1);
        tapOption(4);
        Notation last = tapScore(2);
        assertBeamed(first, second);
        assertFlagged(last);
        // A dotted eighth and a 16th in the third beat: two flagged notes.
        tapOption(995);
        Notation dotted = tapScore(0);
        tapOption(995);
        tapOption(5);
        Notation after = tapScore(1);
        // Option 4 with a dot gives 11, while option 3 with a dot gave 10 in the first test.
        assertEquals(Integer.valueOf(11), dotted.value);
        assertFlagged(dotted);
        assertFlagged(after);
        // Saves a picture of the beams and flags as the editor draws them.
        ScoreEditorTest.screenshot(editor, "24-beams");
    }

    /** A lone note as ScoreView draws it with its flags: its own parent, with no lead link. */
    private static void assertFlagged(Notation n) {
        assertEquals(n, n.parent);
        assertEquals(null, n.leftNeighbour);
    }

    /** Two notes as ScoreView draws them under one beam: the lead its own leftNeighbour, the last its parent. */
    private static void assertBeamed(Notation lead, Notation last) {
        assertEquals(lead, lead.leftNeighbour);
        assertEquals(last, lead.parent);
        assertEquals(lead, last.leftNeighbour);
        assertEquals(last, last.parent);
    }

    @Test
    public void refusalsGuardTheBar() {
        openNewScore();
        tapOption(3);
        // Three notes from option 3 leave one beat free in bar 1.
        tapScore(0);
        tapScore(0);
        tapScore(0);
        tapOption(1);
        assertEquals(3, notes(0).size());
        // Option 1 needs more beats than remain, so the tap is refused and the count stays at
        // three.
        Notation last = tapScore(0);
        assertEquals(3, notes(0).size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                "It is not possible to add a whole note in bar 1, as there would then be too many beats in the bar."));
        // Forty pixels right of the last note and four units above the stave's top: a place where
        // no note may go, which gets a different refusal.
        tapScoreAt(last.position.x + 40, stave.topY - Stave.unitSize * 4);
        assertEquals(3, notes(0).size());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Sorry but you cannot add a whole note there."));
    }

    @Test
    public void accidentalsChangeTheSelectedNotes() {
        openNewScore();
        tapOption(3);
        Notation a = tapScore(0);
        Notation b = tapScore(0);
        // The long press on b leaves a visible and b not, and the accidental options that follow
        // change a only.
        longPress(b);
        assertTrue(a.visible && !b.visible);
        // Option 10901 raises a by one, from 71 to 72, and names it B#.
        tapOption(10901);
        assertEquals(72, a.index);
        assertEquals("B#", a.pitchName);
        assertEquals(1.0F, a.accidental, 0.0F);
        assertEquals(71, b.index);
        tapOption(10902);
        // 10902 gives 70, not 71: the accidental replaces the sharp instead of adding to it.
        assertEquals(70, a.index);
        assertEquals(-1.0F, a.accidental, 0.0F);
        tapOption(10903);
        // 10903 puts a back on 71 with the name Bn.
        assertEquals(71, a.index);
        assertEquals("Bn", a.pitchName);
    }

    @Test
    public void aSharpAddedToTheFirstOfTwoCsGivesTheSecondItsNatural() throws Exception {
        openNewScore();
        tapOption(3);
        Notation first = tapScore(1);
        Notation second = tapScore(1);
        // Menu item 2591 is clicked before the long press here, and again before each later long
        // press that precedes a deletion.
        shadowOf(editor).clickMenuItem(2591);
        longPress(first);
        tapOption(10901);
        ScoreEditorTest.screenshot(editor, "24-sharp");
        assertEquals(73, first.index);
        // The second C keeps index 72, with accidental 0.
        assertEquals(72, second.index);
        assertEquals(0.0F, second.accidental, 0.0F);
        // Once the sharp note is deleted the C needs its natural no more.
        shadowOf(editor).clickMenuItem(2591);
        longPress(first);
        // Menu item 2590 deletes the selected note, leaving one notation of kind 0.
        shadowOf(editor).clickMenuItem(2590);
        ScoreEditorTest.screenshot(editor, "24-sharp-deleted");
        assertEquals(1, notes(0).size());
        assertEquals(100.0F, second.accidental, 0.0F);
    }

    @Test
    public void dynamicsGoOnTheNearestNoteAndComeOffAgain() {
        openNewScore();
        tapOption(3);
        Notation a = tapScore(0);
        tapOption(10803);
        // Taps 3 pixels right of the note and three units below its head, near that note.
        tapScoreAt(a.position.x + 3, a.position.y + Stave.unitSize * 3);
        // Adding a dynamic attaches several draw commands to the note, not only 10803.
        assertTrue(a.drawCommands.containsAll(java.util.Arrays.asList(10800, 10803, 10899, 10897)));
        // Option 2800 takes the dynamic's commands off again and leaves 10890 on the note.
        tapOption(2800);
        assertTrue(a.drawCommands.contains(10890));
        assertTrue(!a.drawCommands.contains(10803) && !a.drawCommands.contains(10899));
    }

    @Test
    public void aDynamicWithNoNoteBeforeItGoesOnTheNextOrIsRefused() throws Exception {
        openNewScore();
        tapOption(10803);
        // Only the clef and the signatures stand before the tap: the dialog says there is no note.
        tapScore(-6);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Addition of dynamic not possible.", shadowOf(dialog).getTitle().toString());
        ScoreEditorTest.screenshot(editor, "dynamic-refused");
        dialog.dismiss();
        // Just left of the key signature: no note after the tap either, only signatures.
        float beforeKey = notes(10100).get(0).position.x - Stave.unitSize / 2;
        tapScoreAt(beforeKey, stave.staveY + Stave.unitSize * 5);
        // A new dialog opened, so this tap was refused as well.
        assertNotSame(dialog, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tapOption(3);
        Notation a = tapScore(0);
        tapOption(10803);
        // Three pixels left of the note still attaches the dynamic to that note.
        tapScoreAt(a.position.x - 3, a.position.y + Stave.unitSize * 3);
        assertTrue(a.drawCommands.containsAll(java.util.Arrays.asList(10800, 10803)));
        // Left of the key signature, the next note is the one after the signatures.
        tapOption(10804);
        // With a note in the score, the same tap left of the key signature now succeeds and goes
        // on note a.
        tapScoreAt(beforeKey, a.position.y + Stave.unitSize * 3);
        assertTrue(a.drawCommands.contains(10804));
        ScoreEditorTest.screenshot(editor, "dynamic-first-note");
    }

    @Test
    public void tieJoinsTwoNotesOfOnePitchAndComesOffAgain() {
        openNewScore();
        tapOption(2);
        // Option 2 notes one step below the middle line, so both have the same pitch.
        Notation a = tapScore(-1);
        Notation b = tapScore(-1);
        // Option 2400 gives the first note 10500 and the second 10501.
        tapOption(2400);
        assertTrue(a.drawCommands.contains(10500));
        assertTrue(b.drawCommands.contains(10501));
        tapOption(2401);
        // After option 2401 removes the tie, a note's draw command list may be null.
        assertTrue(a.drawCommands == null || !a.drawCommands.contains(10500));
        assertTrue(b.drawCommands == null || !b.drawCommands.contains(10501));
    }

    @Test
    public void tieJoinsTwoNotesOverABarLine() throws Exception {
        openNewScore();
        tapOption(1);
        Notation a = tapScore(-1);
        Notation b = tapScore(-1);
        // With option 1 the second note no longer fits in bar 1, so it lies past the bar line.
        assertTrue(notes(10310).get(1).position.x < b.position.x);
        tapOption(2400);
        assertTrue(a.drawCommands.contains(10500));
        assertTrue(b.drawCommands.contains(10501));
        ScoreEditorTest.screenshot(editor, "tie-over-bar-line");
    }

    @Test
    public void tupletPickerPlacesTheTupletNoteByNote() {
        openNewScore();
        tapOption(999999999);
        // Picks item 1 in the first dialog, then item 2 in the dialog that opens next.
        pick(org.robolectric.shadows.ShadowAlertDialog.getLatestDialog(), 1);
        pick(org.robolectric.shadows.ShadowAlertDialog.getLatestDialog(), 2);
        ArrayList<Notation> tuplet = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each tap goes one step higher than the last, at the next free place.
            tuplet.add(tapScore(i));
        }
        for (int i = 0; i < 3; i++) {
            // Each note carries encodeTuplet(3, 2, 4, position, 1), where the position counts 1 to
            // 3; the group id is stripped so the notes compare alike.
            assertEquals(unnamed.TupletHelper.encodeTuplet(3, 2, 4, i + 1, 1), unnamed.TupletHelper.stripTupletGroupId((Integer) tuplet.get(i).value));
        }
        assertEquals(1, notes(301).size());
        // One kind-301 notation belongs to the group, with the text value "3_1".
        assertEquals("3_1", notes(301).get(0).value);
        // The first note's parent is the third.
        assertEquals(tuplet.get(2), tuplet.get(0).parent);
        // The next tap starts a new triplet.
        assertEquals(2320411, ScoreView.notationValue);
    }

    @Test
    public void movesShiftTheSelectedNotes() throws Exception {
        openNewScore();
        tapOption(3);
        Notation a = tapScore(0);
        Notation b = tapScore(0);
        longPress(b);
        float y = a.position.y;
        // Option 2301 moves a up one step, half a unit higher, from 71 to 72.
        tapOption(2301);
        assertEquals(72, a.index);
        assertEquals(y - Stave.unitSize * 0.5F, a.position.y, 0.01F);
        tapOption(2302);
        tapOption(2302);
        // Two steps down from 72 give 71, then 69: the moves follow scale steps, not semitones.
        assertEquals(69, a.index);
        float x = a.position.x;
        // Menu item 2304 moves the selection right; 2303 moves it left.
        shadowOf(editor).clickMenuItem(2304);
        assertTrue(a.position.x > x);
        // Right, a stops before b's head; left, at the time signature, where it was placed.
        for (int i = 0; i < 10; i++) {
            shadowOf(editor).clickMenuItem(2304);
        }
        // Ten more moves right stop with a's bounds at b's left edge, and a toast says no move was
        // made.
        assertTrue(a.position.x > x + Stave.unitSize && a.bounds.right <= b.bounds.left);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("None of your selections could be moved right."));
        for (int i = 0; i < 10; i++) {
            shadowOf(editor).clickMenuItem(2303);
        }
        // Ten moves left bring a back to its first x, no further, and a toast says no move was
        // made.
        assertEquals(x, a.position.x, 0.01F);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("None of your selections could be moved left."));
        // The last note, moved right past the first screen, stays within the scrollable score.
        shadowOf(editor).clickMenuItem(2591);
        longPress(b);
        for (int i = 0; i < 140; i++) {
            // 140 moves right carry b past the first 800-pixel screen.
            shadowOf(editor).clickMenuItem(2304);
        }
        idle();
        // Scrolls so that b lies 400 pixels inside the visible area for the screenshot.
        ScoreActivity.sceneScroller.scrollTo((int) b.position.x - 400, 0);
        ScoreEditorTest.screenshot(editor, "35-moved-right");
        assertTrue(b.position.x > 800 && b.bounds.right < AppState.scoreView.getWidth());
    }

    @Test
    public void aNoteTappedIntoAShortenedBarMakesRoomAndCancelsTheSharpBeforeIt() throws Exception {
        openNewScore();
        tapOption(3);
        Notation sharp = tapScore(1);
        tapOption(10901);
        // A sharp note, then four more notes: four notes fill bar 1 and next opens bar 2.
        Notation deleted = tapScore(0);
        tapScore(0);
        tapScore(0);
        Notation next = tapScore(0);
        shadowOf(editor).clickMenuItem(2591);
        longPress(deleted);
        // Deleting one note leaves bar 1 a beat short.
        shadowOf(editor).clickMenuItem(2590);
        Notation barLine = notes(10310).get(1);
        // Taps one unit left of the closing bar line, at the sharp note's height.
        tapScoreAt(barLine.position.x - Stave.unitSize, sharp.position.y);
        // In sorted order the new note is the fourth note of kind 0.
        Notation c = notes(0).get(3);
        ScoreEditorTest.screenshot(editor, "shortened-bar");
        // The bar line and the next bar move right by the new note's width; the note, a C after a
        // C sharp in its bar, shows a natural.
        assertEquals(c.position.x + c.width, barLine.position.x, 0.01F);
        assertEquals(barLine.position.x + barLine.width, next.position.x, 0.01F);
        assertEquals(73, sharp.index);
        assertEquals(72, c.index);
        assertEquals(0.0F, c.accidental, 0.0F);
    }

    @Test
    public void voiceTwoTypedUnderVoiceOneFillsItsBarsOneByOne() throws Exception {
        openNewScore();
        tapOption(3);
        ArrayList<Notation> upper = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six notes two steps up: four fill bar 1 and two go into bar 2.
            upper.add(tapScore(2));
        }
        Notation barLine = notes(10310).get(1);
        // Voice 2 takes voice 1's bar lines; four quarters under voice 1's bar 1 fill it up to the
        // one bar line, the next tap goes into bar 2 under voice 1's bar 2. The score is drawn
        // between the taps.
        shadowOf(editor).clickMenuItem(2502);
        ArrayList<Notation> lower = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each voice 2 note is tapped under the voice 1 note at the same x, three units below
            // staveY.
            lower.add(tapScoreAt(upper.get(i).position.x, stave.staveY + Stave.unitSize * 3));
            ScoreEditorTest.screenshot(editor, "35-voice2-" + (i + 1));
        }
        ArrayList<Notation> lowerBarLines = new ArrayList<>();
        // Voice 2's bar lines right of the first upper note; only one, taken from voice 1, is
        // expected.
        for (Notation n : stave.bars.get(1).values()) {
            if (n.kind == 10310 && n.position.x > upper.get(0).position.x) {
                lowerBarLines.add(n);
            }
        }
        assertEquals(1, lowerBarLines.size());
        assertEquals(barLine.position.x, lowerBarLines.get(0).position.x, 0.01F);
        assertEquals(lower.get(3).position.x + lower.get(3).width, barLine.position.x, 0.01F);
        // All five taps made notes in voice 2's bars.
        assertEquals(5, stave.bars.get(1).values().stream().filter(n -> n.kind == 0).count());
        assertEquals(1, lower.get(4).voice);
        assertEquals(upper.get(4).position.x, lower.get(4).position.x, 0.01F);
    }

    @Test
    public void voicesTakeTheNewNotesInTheirColour() throws Exception {
        openNewScore();
        AppState.colorByVoice = true;
        // Menu item 2502 makes new notes go into the second voice, voice 1, as the next assertions
        // show.
        shadowOf(editor).clickMenuItem(2502);
        tapOption(3);
        Notation a = tapScore(0);
        assertEquals(1, a.voice);
        assertTrue(stave.bars.get(1).containsValue(a));
        Bitmap bitmap = ScoreEditorTest.screenshot(editor, "voices");
        int[] at = new int[2];
        AppState.scoreView.getLocationInWindow(at);
        // The stem, right of the (selected, highlighted) head, is drawn in the second voice's colour.
        int stemX = at[0] + (int) (a.position.x + Notation.headWidth * 0.5F);
        int stemY = at[1] + (int) (a.position.y - Notation.scaleUnit * 0.6F);
        // Either that pixel or the one left of it must be in the second voice's colour, which
        // allows for rounding.
        assertTrue(bitmap.getPixel(stemX, stemY) == AppState.voice2Color || bitmap.getPixel(stemX - 1, stemY) == AppState.voice2Color);
    }

}
