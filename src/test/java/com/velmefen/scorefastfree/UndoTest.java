package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppState;
import unnamed.Bar;
import unnamed.KeySignature;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ToolbarLayout;
import unnamed.ToolbarOption;

/**
 * Native graphics make draw() fill real pixels, which the hidden-rest check compares. The fixed
 * 800x480 dp screen at mdpi makes one dp one pixel, so tap coordinates reach the same notations on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UndoTest {

    private ScoreActivity editor;
    /**
     * The stave that place() and notes() work on; tests point it at another stave to fill that
     * one.
     */
    private Stave stave;

    private void openEditor() {
        editor = ScoreEditorTest.openEditor();
        // A dialog shown on opening is dismissed so that it does not stay over the editor while
        // the test taps the score.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        stave = Score.getInstance().staves.get(0);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs whatever falls due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Run what the event posted before the next event is sent.
        idle(0);
    }

    /** A tap on the score, far enough from the last that it is no double tap. */
    private void tap(float x, float y) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x, y);
        touch(AppState.scoreView, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /** A note or rest tapped in at the first free place, steps half units above the middle line. */
    private Notation place(int steps) {
        // x ends as the right edge of the rightmost notation in the first voice; one unit past it
        // is the first free place.
        float x = 0;
        for (Notation n : stave.bars.get(0).values()) {
            x = Math.max(x, n.position.x + n.width);
        }
        // The middle line lies two units below staveY, and each step is half a unit. Steps 2 gives
        // 1 unit below staveY, one line higher; steps -2 gives 3 units, one line lower.
        tap(x + Stave.unitSize, stave.staveY + Stave.unitSize * (2 - steps * 0.5F));
        Notation last = null;
        for (Notation n : stave.bars.get(0).values()) {
            // The rightmost note or rest is the one just tapped; with >= the later of two at the
            // same x wins. Null if the voice holds neither.
            if ((n.kind == 0 || n.kind == 500) && (last == null || n.position.x >= last.position.x)) {
                last = n;
            }
        }
        return last;
    }

    /** Count notes tapped into each stave in turn, one step higher each; the last stave stays the current one. */
    private void fillEveryStave(int count) {
        // Staves come in the map's own order; the stave field is left on the last one.
        for (Stave s : Score.getInstance().staves.values()) {
            stave = s;
            for (int i = 0; i < count; i++) {
                place(i);
            }
        }
    }

    private void select(Notation n) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, n.position.x, n.position.y);
        // Held past the long-press timeout, the press counts as a long press, which selects the
        // notation under it.
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        touch(AppState.scoreView, MotionEvent.ACTION_UP, n.position.x, n.position.y);
        idle(500);
    }

    /** Runs an option as the user does: a tap on its toolbar button, else its menu item. */
    private void option(int code) {
        ToolbarOption button = ToolbarLayout.findButton(code);
        if (button == null) {
            // Codes without a toolbar button go through the activity's options menu.
            shadowOf(editor).clickMenuItem(code);
        } else {
            touch(AppState.optionsView, MotionEvent.ACTION_DOWN, button.coverage.centerX(), button.coverage.centerY());
            touch(AppState.optionsView, MotionEvent.ACTION_UP, button.coverage.centerX(), button.coverage.centerY());
        }
        idle(0);
    }

    private AlertDialog dialog() {
        // Assumes the latest dialog is an AlertDialog; any other kind throws a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view of the type in the latest dialog. */
    private <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is tried before its children, so the first match in
        // pre-order wins. Null if none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    private void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * What the user sees of the score: the notations of every stave in their order and places, the
     * tempo and the display switches.
     */
    private static String score() {
        return score(true);
    }

    /** The score as the user sees it; without places, the notations only in their order (a tuplet respaces its bar). */
    private static String score(boolean places) {
        ArrayList<String> all = new ArrayList<>();
        for (Stave s : Score.getInstance().staves.values()) {
            ArrayList<Notation> notations = new ArrayList<>();
            for (Map<Integer, Notation> voice : s.bars) {
                notations.addAll(voice.values());
            }
            // Notations at the same x are ordered by kind. The sort is stable, so ties of equal
            // kind keep their insertion order and the string stays the same from run to run.
            notations.sort((m, n) -> m.position.x != n.position.x ? Float.compare(m.position.x, n.position.x) : m.kind - n.kind);
            for (Notation n : notations) {
                // Any other value counts as empty, so the string never depends on which object
                // holds it.
                Object value = n.value instanceof KeySignature ? "key" + ((KeySignature) n.value).getFifths()
                        : n.value instanceof Bar ? ((Bar) n.value).getBeats() + "/" + ((Bar) n.value).getBeatType()
                        : n.value instanceof String[] ? String.join(",", (String[]) n.value) : n.value instanceof Integer ? n.value : "";
                // Tie arcs and a dynamic's marker and place follow the spacing; "no dynamic" (10890) shows nothing.
                ArrayList<Integer> shown = new ArrayList<>();
                for (int code : n.drawCommands == null ? new ArrayList<Integer>() : n.drawCommands) {
                    if (code != 10800 && code != 10890 && code != 10899 && (code < 1000000 || code >= 1800000) && (code < 3000000 || code >= 3200000)) shown.add(code);
                }
                // The stave's selectedIndex is part of every entry, so the state it records must
                // match as well.
                all.add(s.selectedIndex + "/" + n.voice + "/" + n.kind + "/" + value + "/" + n.index + (places ? "@" + n.position.x : "") + "," + n.position.y + shown + (n.annotations == null ? "" : n.annotations.stream().map(t -> t.text).collect(java.util.stream.Collectors.joining(","))));
            }
        }
        // Tempo and the three display switches are appended because they live outside the
        // notations and have undo steps of their own.
        return all + " " + Score.tempoText + AppState.colorByVoice + AppState.showWholeBarRests + AppState.scoreAsPages;
    }

    /** The edit changes the score; undo puts it back as before, redo as after. */
    private void undoRedo(Runnable edit) {
        String before = score();
        edit.run();
        String after = score();
        // Guards the check: an edit that changed nothing would make the undo comparison pass
        // trivially.
        assertNotEquals(before, after);
        option(2100);
        assertEquals(before, score());
        assertTrue(AppState.redoAvailable);
        option(2101);
        assertEquals(after, score());
        // Clears the selection so that the next edit starts from nothing selected.
        Score.clearSelection();
    }

    @Test
    public void notesAndRestsUndoneAndRedoneFromTheToolbar() throws Exception {
        openEditor();
        String empty = score();
        // Nothing to undo: the score stays as it is.
        assertFalse(AppState.undoAvailable);
        option(2100);
        assertEquals(empty, score());
        option(3);
        place(0);
        place(2);
        option(503);
        place(0);
        String written = score();
        // Three entries, so three undos reach the empty score; the fourth below finds nothing to
        // undo.
        for (int i = 0; i < 3; i++) {
            option(2100);
        }
        assertEquals(empty, score());
        assertFalse(AppState.undoAvailable);
        option(2100);
        assertEquals(empty, score());
        ScoreEditorTest.screenshot(editor, "undo-undone");
        for (int i = 0; i < 3; i++) {
            option(2101);
        }
        assertEquals(written, score());
        assertFalse(AppState.redoAvailable);
        ScoreEditorTest.screenshot(editor, "undo-redone");
        // A new edit after an undo empties redo.
        option(2100);
        option(3);
        place(4);
        assertFalse(AppState.redoAvailable);
        String edited = score();
        // Nothing is left to redo, so the score must stay as edited.
        option(2101);
        assertEquals(edited, score());
        // A tuplet (three in the time of two) is one row: one undo takes it out, one redo puts it back.
        String before = score(false);
        // Tuplet group ids count on over the whole run; the next test starts from the same id.
        int tupletIds = AppState.tupletCounter;
        pickTriplet();
        place(0);
        place(1);
        place(2);
        option(2592);
        String tuplet = score(false);
        assertNotEquals(before, tuplet);
        option(2100);
        assertEquals(before, score(false));
        option(2101);
        assertEquals(tuplet, score(false));
        AppState.tupletCounter = tupletIds;
    }

    /** The score as the user sees it, after the score view is drawn. */
    private static String drawn() {
        // Each state is read after a draw, as the user would see it.
        draw();
        return score();
    }

    @Test
    public void undoChainGoesBackToTheEmptyScoreAndRedoForward() throws Exception {
        openEditor();
        ArrayList<String> states = new ArrayList<>();
        states.add(drawn());
        option(3);
        Notation d = null;
        // B C D E | A, then D sharpened: every undo finds its notation where it stood.
        for (int steps : new int[] {0, 1, 2, 3, -1}) {
            Notation n = place(steps);
            d = steps == 2 ? n : d;
            states.add(drawn());
        }
        // A half, an eighth and two sixteenths after A, the first sixteenth deleted: the delete
        // keeps the widths that entry gave, so its undo and the rows before it find their notes.
        option(2);
        place(0);
        states.add(drawn());
        option(4);
        place(1);
        states.add(drawn());
        option(5);
        Notation f = place(2);
        states.add(drawn());
        place(3);
        states.add(drawn());
        option(2591);
        select(f);
        option(2590);
        states.add(drawn());
        option(2592);
        option(2591);
        select(d);
        option(10901);
        states.add(drawn());
        // A sixteenth rest closes bar 2 | a whole rest | a half, a quarter and an eighth rest and an
        // eighth; the quarter rest deleted, then a note. Each rest's undo finds it however often it
        // was drawn, and no replay that takes a rest out empties what is left to redo.
        for (int[] entry : new int[][] {{505, 0}, {501, 0}, {502, 0}, {503, 0}, {504, 0}, {4, 1}}) {
            option(entry[0]);
            Notation n = place(entry[1]);
            // f keeps the entry made with 503, which is the one deleted below.
            f = entry[0] == 503 ? n : f;
            states.add(drawn());
        }
        option(2591);
        select(f);
        option(2590);
        states.add(drawn());
        option(2592);
        option(3);
        place(2);
        states.add(drawn());
        // The last state is the current one, so undoing starts from the one before it and walks
        // back to the empty score.
        for (int i = states.size() - 2; i >= 0; i--) {
            option(2100);
            assertEquals(states.get(i), drawn());
        }
        assertFalse(AppState.undoAvailable);
        ScoreEditorTest.screenshot(editor, "undo-chain-empty");
        // Redo walks forward again from the first state after the empty one.
        for (int i = 1; i < states.size(); i++) {
            option(2101);
            assertEquals(states.get(i), drawn());
        }
        assertFalse(AppState.redoAvailable);
        ScoreEditorTest.screenshot(editor, "undo-chain-redone");
    }

    @Test
    public void accidentalsTiesMovesAndDynamicsUndoneAndRedone() throws Exception {
        openEditor();
        option(3);
        Notation a = place(0);
        Notation b = place(0);
        Notation c = place(-2);
        option(2592);
        option(2591);
        undoRedo(() -> { select(a); select(b); option(2400); });
        undoRedo(() -> { select(a); option(10901); });
        undoRedo(() -> { select(c); option(2301); });
        undoRedo(() -> { select(c); option(2303); });
        undoRedo(() -> { option(10803); tap(c.position.x + 2, c.position.y + 30); option(2592); });
        ScoreEditorTest.screenshot(editor, "undo-edits");
    }

    /** The notes of the first voice in their order. */
    private Notation[] notes() {
        return stave.bars.get(0).values().stream().filter(n -> n.kind == 0)
                .sorted((m, n) -> Float.compare(m.position.x, n.position.x)).toArray(Notation[]::new);
    }

    @Test
    public void deletedSharpComesBackWithItsPitchAndSpelling() throws Exception {
        // C sharpened, a C after it; the C sharp deleted, drawn, undone and redone.
        openEditor();
        option(3);
        Notation c = place(1);
        option(2592);
        option(2591);
        select(c);
        option(10901);
        option(2591);
        option(3);
        place(1);
        option(2592);
        option(2591);
        String sharp = score();
        select(c);
        option(2590);
        String deleted = score();
        // The deleted state is drawn before the undo, so the undo must hold after the view has
        // drawn what it takes back.
        draw();
        option(2100);
        assertEquals(sharp, score());
        Notation[] notes = notes();
        // The first note comes back at 73 with accidental 1 and the second stays at 72 with 0. The
        // undo restores pitch and spelling, not only the place.
        assertEquals(73, notes[0].index);
        assertEquals(1, notes[0].accidental, 0);
        assertEquals(72, notes[1].index);
        assertEquals(0, notes[1].accidental, 0);
        draw();
        option(2101);
        assertEquals(deleted, score());
        assertEquals(100, notes()[0].accidental, 0);
    }

    @Test
    public void structureTextAndDisplayEditsUndoneAndRedone() throws Exception {
        openEditor();
        option(3);
        Notation a = place(0);
        Notation last = a;
        for (int i = 1; i < 4; i++) {
            last = place(i);
        }
        option(2592);
        // A key and a time signature go into the empty bar after the full first bar.
        Notation barLine = stave.getFollowingBarLineInLayer(0, last.position.x);
        undoRedo(() -> { option(10100); find(ListView.class).performItemClick(null, 5, 5); tap(barLine.position.x + 5, 170); ok(); });
        undoRedo(() -> { option(10200); find(ListView.class).performItemClick(null, 1, 1); ok(); tap(barLine.position.x + 40, 170); ok(); });
        undoRedo(() -> { option(10400); find(ListView.class).performItemClick(null, 3, 3); ok(); });
        undoRedo(() -> { option(10100); find(ListView.class).performItemClick(null, 5, 5); tap(200, 170); ok(); });
        undoRedo(() -> { select(a); option(2120); find(EditText.class).setText("la"); ok(); });
        undoRedo(() -> { select(a); option(2121); ok(); });
        undoRedo(() -> { select(a); option(2125); find(EditText.class).setText("C"); ok(); });
        undoRedo(() -> { select(a); option(2126); ok(); });
        // After each undoRedo its switch stays as the redo left it, so all three are on before the
        // undos below.
        for (int code : new int[] {2520, 2522, 2110}) {
            undoRedo(() -> option(code));
        }
        // Undo after a redo goes on to the edits before it: the three switches (which outlive the
        // score) are undone in turn.
        for (int i = 0; i < 3; i++) {
            option(2100);
        }
        assertFalse(AppState.colorByVoice || AppState.showWholeBarRests || AppState.scoreAsPages);
    }

    @Test
    public void timeSignatureInEveryStaveUndoneAndRedone() throws Exception {
        // The piano's two staves, each with a full bar: 3/4 at bar 2 goes into both, then a note.
        openEditor();
        option(3);
        fillEveryStave(4);
        option(2592);
        Notation barLine = stave.getBarLine(-2);
        String before = score();
        option(10200);
        find(ListView.class).performItemClick(null, 1, 1);
        ok();
        tap(barLine.position.x + 5, 170);
        ok();
        String added = score();
        for (Stave s : Score.getInstance().staves.values()) {
            assertEquals(3, ((Bar) s.getFollowingTimeSignatureNotation(barLine.position.x).value).getBeats());
        }
        stave = Score.getInstance().staves.get(0);
        option(3);
        place(0);
        option(2592);
        String noted = score();
        // Undo takes the signature out of both staves, redo puts it back into both and the note's
        // redo follows.
        option(2100);
        option(2100);
        assertEquals(before, score());
        ScoreEditorTest.screenshot(editor, "i26-time-undone");
        option(2101);
        assertEquals(added, score());
        option(2101);
        assertEquals(noted, score());
    }

    @Test
    public void timeSignatureReachesALaterStaveOnItsLinesAndNotOnceUndone() throws Exception {
        // The piano's treble with a full bar takes 3/4 at bar 2, then the bass is filled: its bar 2
        // takes the 3/4 where its 4/4 stands; in a fresh score the 3/4 is undone first and reaches no stave.
        for (int undone = 0; undone < 2; undone++) {
            openEditor();
            // Kept before the stave field moves on, to read the bass after it is filled.
            Stave bass = Score.getInstance().staves.get(1);
            option(3);
            for (int i = 0; i < 4; i++) {
                place(i);
            }
            option(2592);
            option(10200);
            find(ListView.class).performItemClick(null, 1, 1);
            ok();
            tap(stave.getBarLine(-2).position.x + 5, 170);
            ok();
            if (undone == 1) {
                option(2100);
            }
            stave = bass;
            option(3);
            for (int i = 0; i < 7; i++) {
                place(i);
            }
            option(2592);
            Notation time = bass.getFollowingTimeSignatureNotation(bass.getBarLine(-2).position.x);
            if (undone == 0) {
                assertEquals(3, ((Bar) time.value).getBeats());
                assertEquals(bass.getFollowingTimeSignatureNotation(0).position.y, time.position.y, 0);
            } else {
                assertTrue(time == null);
            }
            // Three quarters close a 3/4 bar 2 and leave a 4/4 one open.
            assertEquals(undone == 0, bass.getBarLine(-3) != null);
        }
    }

    @Test
    public void keySignatureDeletedFromEveryStaveUndoneAndRedone() throws Exception {
        // Flute and Oboe, each with a full bar and two notes in bar 2; a key signature added at bar 2.
        editor = ScoreEditorTest.openEditorForFluteAndOboe();
        option(3);
        fillEveryStave(6);
        option(2592);
        Notation barLine = stave.getBarLine(-2);
        String before = score();
        option(10100);
        find(ListView.class).performItemClick(null, 5, 5);
        tap(barLine.position.x + 5, 170);
        ok();
        String added = score();
        Notation key = stave.getFollowingKeySignatureNotation(barLine.position.x);
        option(2591);
        // Selecting the Oboe's selects the Flute's too: the delete takes both, undo puts both back.
        undoRedo(() -> { select(key); option(2590); });
        String deleted = score();
        for (Stave s : Score.getInstance().staves.values()) {
            assertTrue(s.getFollowingKeySignatureNotation(barLine.position.x) == null);
        }
        // The delete is one step, as the addition is: two undos go back past both, two redos forward.
        option(2100);
        assertEquals(added, score());
        option(2100);
        assertEquals(before, score());
        option(2101);
        assertEquals(added, score());
        option(2101);
        assertEquals(deleted, score());
        ScoreEditorTest.screenshot(editor, "undo-key-deleted");
        // Selected in both staves, drawn between the steps: still one undo and one redo step, no dialog.
        option(2100);
        // Kept to show at the end that none of the steps below opened a dialog.
        Object shown = ShadowDialog.getLatestDialog();
        for (Stave s : Score.getInstance().staves.values()) {
            select(s.getFollowingKeySignatureNotation(barLine.position.x));
        }
        option(2590);
        // Deleting with both selected by hand gives the same state as the single selection above.
        assertEquals(deleted, score());
        for (String state : new String[] {added, before}) {
            draw();
            option(2100);
            assertEquals(state, score());
        }
        for (String state : new String[] {added, deleted}) {
            draw();
            option(2101);
            assertEquals(state, score());
        }
        assertFalse(AppState.redoAvailable);
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    /** Waits for PasteTask, which works in the background behind the progress overlay. */
    private void waitForPaste() throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds. The real sleep gives the background work
        // time, and idle(0) runs what it posted to the main thread. If the overlay is still up
        // after that, the method returns anyway.
        for (int i = 0; i < 200 && editor.progressBarLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    @Test
    public void pasteAndDeleteUndoneAndRedone() throws Exception {
        openEditor();
        ArrayList<Notation> notes = new ArrayList<>();
        for (int k = 0; k < 8; k++) {
            // The third of the first bar is a rest.
            option(k == 2 ? 503 : 3);
            // Pitches 0 to 3 twice: two bars of four.
            notes.add(place(k % 4));
        }
        option(2592);
        option(2591);
        undoRedo(() -> {
            select(notes.get(4));
            select(notes.get(5));
            option(2561);
            option(2562);
            place(0);
            // A Runnable cannot throw a checked exception, so an interrupt fails the test as an
            // AssertionError.
            try {
                waitForPaste();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Notation last = notes.get(0);
        // The rightmost note of the first voice, rests skipped.
        for (Notation n : stave.bars.get(0).values()) {
            last = n.kind == 0 && n.position.x > last.position.x ? n : last;
        }
        // The last note, then a rest and a note of a full bar with bars after it: what follows moves
        // left, and undo puts each back in its place, not on or in a chord with the next one; every
        // notation stands where it stood before the delete, and after the redo as after the delete.
        for (Notation note : new Notation[] {last, notes.get(2), notes.get(1)}) {
            option(2591);
            String before = score();
            select(note);
            option(2590);
            String deleted = score();
            assertNotEquals(before, deleted);
            option(2100);
            assertEquals(before, score());
            option(2101);
            assertEquals(deleted, score());
        }
        ScoreEditorTest.screenshot(editor, "undo-paste");
    }

    /** The score view drawn into a bitmap: its pixels stand where the notations do. */
    private static Bitmap draw() {
        // The view must already be laid out: Bitmap.createBitmap throws on a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(AppState.scoreView.getWidth(), AppState.scoreView.getHeight(), Bitmap.Config.ARGB_8888);
        AppState.scoreView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pasteIntoAVoiceBarsBehindFillsThemWithHiddenRests() throws Exception {
        openEditor();
        option(3);
        ArrayList<Notation> notes = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            notes.add(place(k));
        }
        option(2592);
        option(2591);
        select(notes.get(0));
        select(notes.get(1));
        option(2561);
        // Voice 2 takes the bar line of bar 1; voice 1 goes on with a second bar.
        option(2502);
        option(2501);
        option(503);
        place(0);
        option(3);
        for (int k = 1; k < 4; k++) {
            place(k);
        }
        option(2591);
        option(2502);
        // The number of notations in the second voice before the paste; the undo must return to
        // exactly this number.
        int voice2 = stave.bars.get(1).size();
        String before = score();
        option(2562);
        tap(stave.getLastElementInLayer(0).position.x + 30, stave.staveY + Stave.unitSize * 2);
        waitForPaste();
        // Undo takes the rest, its bar line and the copies away; redo puts them back.
        String pasted = score();
        option(2100);
        assertEquals(voice2, stave.bars.get(1).size());
        option(2101);
        assertEquals(pasted, score());
        // Voice 2's bar 2 holds a hidden whole-bar rest on the stave; the copies follow in bar 3.
        Notation rest = stave.findNoteAfterInStaff(1, stave.getFollowingBarLineInLayer(1, notes.get(3).position.x).position.x);
        assertEquals(500, rest.kind);
        assertTrue(rest.drawCommands.contains(521));
        assertEquals(stave.staveY, rest.position.y, 0.01F);
        Notation barLine = stave.findNoteAfterInStaff(1, rest.position.x);
        assertEquals(-3, barLine.getBarNumber(barLine));
        assertEquals(notes.get(0).index, stave.findNoteAfterInStaff(1, barLine.position.x).index);
        // It shows only while the whole-bar rests are shown (2522).
        Bitmap hidden = draw();
        option(2522);
        Bitmap shown = draw();
        ScoreEditorTest.screenshot(editor, "undo-hidden-rest");
        int changed = 0;
        // Compares one pixel row, 1.3 units below the rest's y, across the rest's width; the two
        // drawings must differ in at least one pixel.
        for (int x = (int) rest.position.x; x < rest.position.x + rest.width; x++) {
            changed += hidden.getPixel(x, (int) (rest.position.y + Stave.unitSize * 1.3F)) != shown.getPixel(x, (int) (rest.position.y + Stave.unitSize * 1.3F)) ? 1 : 0;
        }
        assertTrue(changed > 0);
        // The switch and the voice outlive the score: undo turns the switch off. The next undo takes
        // the paste away, its rests drawn since, and gives the voice-1 rest back its 522 mark.
        option(2100);
        option(2100);
        assertEquals(before, score());
        // Back to the first voice; the voice outlives the score, so later tests would otherwise
        // start in voice 2.
        option(2501);
    }

    /** Arms the tuplet that the picker's items 1 and 2 give: three in the time of two. */
    private void pickTriplet() {
        option(999999999);
        for (int item : new int[] {1, 2}) {
            // The grid is looked up again for each pick, because the first click may show another
            // grid.
            GridView grid = find(GridView.class);
            grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
            // Lets the click's effects run before the next pick.
            idle(0);
        }
    }

    @Test
    public void aDeletedTupletBeforeANoteComesBackBeforeItAndGoesAgain() throws Exception {
        // A triplet C D E and a quarter F; the triplet's notes deleted (they become tuplet rests,
        // which stay selected), then its rests, as one row. Undo puts the rests back as they were,
        // not notes on the line of their place, before the F, which moves right again; redo takes them out.
        openEditor();
        int tupletIds = AppState.tupletCounter;
        option(3);
        pickTriplet();
        place(1);
        place(2);
        place(3);
        option(3);
        place(4);
        option(2591);
        // Selects the three notes before the last one: with four notes, indexes 0, 1 and 2, the
        // triplet but not the F.
        for (int i = 4; i > 1; i--) {
            select(notes()[notes().length - i]);
        }
        option(2590);
        String rests = drawn();
        option(2590);
        String deleted = drawn();
        assertNotEquals(rests, deleted);
        option(2100);
        assertEquals(rests, drawn());
        ScoreEditorTest.screenshot(editor, "undo-tuplet-before-note");
        option(2101);
        assertEquals(deleted, drawn());
        ScoreEditorTest.screenshot(editor, "undo-tuplet-before-note-redone");
        option(2100);
        assertEquals(rests, drawn());
        assertTrue(AppState.undoAvailable && AppState.redoAvailable);
        // Restored so that the tuplet ids of later tests do not depend on this one.
        AppState.tupletCounter = tupletIds;
    }
}
