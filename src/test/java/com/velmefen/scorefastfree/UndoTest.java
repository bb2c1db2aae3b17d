package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ToolbarOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UndoTest {

    private ScoreActivity editor;

    private void openEditor() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent i = new Intent().putExtra("com.velmefen.scorefastfree.NewScore", true);
        NewScoreActivity wizard = Robolectric.buildActivity(NewScoreActivity.class, i).setup().get();
        wizard.findViewById(R.id.createLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        editor = Robolectric.buildActivity(ScoreActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void option(int code) {
        ToolbarOption o = ToolbarOption.findByCode(code);
        tap(AppState.optionsView, o.coverage.centerX(), o.coverage.centerY());
    }

    /** The notations of the first stave, as kind/value/index strings. */
    private static ArrayList<String> notations() {
        ArrayList<String> all = new ArrayList<>();
        for (java.util.Map<Integer, Notation> bar : Score.getInstance().staves.get(0).bars) {
            for (Notation n : bar.values()) {
                if (n.kind == 0 || n.kind == 500) all.add(n.kind + "/" + n.value + "/" + n.index + "/" + n.voice);
            }
        }
        return all;
    }

    private void save(String name) throws Exception {
        View root = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/u/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void accidentalUndoneAndRedone() throws Exception {
        openEditor();
        Stave st = Score.getInstance().staves.get(0);
        ScoreView.notationType = 0;
        ScoreView.notationValue = 3;
        tap(AppState.scoreView, 120, st.staveY);
        ScoreView.notationType = -1;
        ScoreView.notationValue = null;
        Notation note = null;
        for (Notation n : st.bars.get(0).values()) if (n.kind == 0) note = n;
        longPress(AppState.scoreView, note.position.x, note.position.y);
        if (Score.getInstance().getSelectedNotations().isEmpty()) note.visible = true;
        System.out.println("selected " + Score.getInstance().getSelectedNotations().size() + " " + note.pitchName + note.index);
        OptionsView.showHelpDialog(1);
        System.out.println("sharp " + note.pitchName + note.index + " undo " + AppState.undoAvailable);
        option(2100);
        System.out.println("undone " + notations() + " " + AppState.undoAvailable + AppState.redoAvailable);
        option(2101);
        System.out.println("redone " + notations() + " " + AppState.undoAvailable + AppState.redoAvailable);
        save("acc");
    }

    private ArrayList<String> full() {
        ArrayList<String> all = new ArrayList<>();
        for (java.util.Map<Integer, Notation> bar : Score.getInstance().staves.get(0).bars) {
            for (Notation n : bar.values()) {
                if (n.kind == 0 || n.kind == 500) all.add(n.kind + "/" + n.value + "/" + n.index + "@" + n.position.x + "," + n.position.y + " " + n.drawCommands);
            }
        }
        java.util.Collections.sort(all);
        return all;
    }

    private void check(String name, Runnable edit) {
        ArrayList<String> before = full();
        try {
            edit.run();
        } catch (RuntimeException e) {
            System.out.println(name + " EDIT FAILED " + e);
            e.printStackTrace(System.out);
            return;
        }
        ArrayList<String> after = full();
        try {
            option(2100);
            ArrayList<String> undone = full();
            option(2101);
            ArrayList<String> redone = full();
            System.out.println(name + " changed=" + !before.equals(after) + " undoOK=" + before.equals(undone) + " redoOK=" + after.equals(redone));
            if (!before.equals(undone)) System.out.println("  before " + before + "\n  undone " + undone);
            if (!after.equals(redone)) System.out.println("  after " + after + "\n  redone " + redone);
        } catch (RuntimeException e) {
            System.out.println(name + " UNDO FAILED " + e);
            e.printStackTrace(System.out);
        }
    }

    @Test
    public void scratch() throws Exception {
        openEditor();
        Stave st = Score.getInstance().staves.get(0);
        ScoreView.notationType = 0;
        ScoreView.notationValue = 3;
        tap(AppState.scoreView, 120, st.staveY + Stave.unitSize * 2);
        tap(AppState.scoreView, 160, st.staveY + Stave.unitSize * 2);
        ScoreView.notationType = -1;
        ScoreView.notationValue = null;
        ArrayList<Notation> notes = new ArrayList<>();
        for (Notation n : st.bars.get(0).values()) if (n.kind == 0) notes.add(n);
        java.util.Collections.sort(notes);
        System.out.println("notes " + full());
        for (Notation n : notes) n.visible = true;
        check("tie", () -> Score.getInstance().addTieToSelection(Score.getInstance().getSelectedNotations()));
        for (Notation n : notes) n.visible = true;
        check("untie", () -> Score.getInstance().deleteTieFromSelection(Score.getInstance().getSelectedNotations()));
        Score.getInstance().clearSelection();
        notes.get(0).visible = true;
        check("up", () -> Score.getInstance().moveSelectedNotes(1));
        Score.getInstance().clearSelection();
        notes.get(1).visible = true;
        check("shift", () -> Score.getInstance().shiftSelectedNotes(-1));
        Score.getInstance().clearSelection();
        ScoreView.notationType = 10800;
        ScoreView.notationValue = 10806;
        check("dynamic", () -> tap(AppState.scoreView, notes.get(0).position.x, notes.get(0).position.y));
        ScoreView.notationType = -1;
        ScoreView.notationValue = null;
        Score.getInstance().clearSelection();
        check("tempo", () -> Score.changeTempo(120, "Allegro"));
        System.out.println("tempo now " + Score.initialTempo.getValue() + " " + Score.tempoText);
        for (Notation n : notes) n.visible = true;
        check("lyrics", () -> Score.addReplaceLyrics("la li", 1, Score.getInstance().getSelectedNotations()));
        Score.getInstance().clearSelection();
        for (Notation n : notes) n.visible = true;
        check("chords", () -> Score.addReplaceChords("C G", Score.getInstance().getSelectedNotations()));
        Score.getInstance().clearSelection();
        ScoreView.notationType = 10100;
        ScoreView.notationValue = new unnamed.KeySignature(0L, 0L, 2, 0);
        check("key", () -> tap(AppState.scoreView, 300, st.staveY + Stave.unitSize * 2));
        ScoreView.notationType = 10200;
        ScoreView.notationValue = new unnamed.Bar(0L, 0L, 3, 4, 24, 8);
        check("time", () -> tap(AppState.scoreView, 400, st.staveY + Stave.unitSize * 2));
        for (int code : new int[] {2520, 2522, 2110}) {
            boolean[] before = {AppState.colorByVoice, AppState.showWholeBarRests, AppState.scoreAsPages};
            editor.runOption(code);
            boolean[] after = {AppState.colorByVoice, AppState.showWholeBarRests, AppState.scoreAsPages};
            try {
            option(2100);
            boolean[] undone = {AppState.colorByVoice, AppState.showWholeBarRests, AppState.scoreAsPages};
            option(2101);
            boolean[] redone = {AppState.colorByVoice, AppState.showWholeBarRests, AppState.scoreAsPages};
            System.out.println("toggle " + code + " " + java.util.Arrays.toString(before) + java.util.Arrays.toString(after) + java.util.Arrays.toString(undone) + java.util.Arrays.toString(redone));
            } catch (RuntimeException e) { e.printStackTrace(System.out); }
        }
        save("scratch");
    }

    @Test
    public void notesUndoneAndRedone() throws Exception {
        openEditor();
        Stave st = Score.getInstance().staves.get(0);
        ArrayList<String> before = notations();
        System.out.println("fresh ptr " + AppState.undoRowPointer + " " + AppState.undoAvailable + " row1 " + java.util.Arrays.toString(unnamed.HistoryUtil.readRow(1)));
        ScoreView.notationType = 0;
        ScoreView.notationValue = 3;
        float x = 0;
        for (Notation n : st.bars.get(0).values()) x = Math.max(x, n.position.x + n.width);
        System.out.println("x " + x + " final " + Score.finalBarLineX + " lim " + Score.scrollLimitX + " " + Score.scrollLimitXAlt + " scroll " + ScoreActivity.sceneScroller.getScrollX());
        tap(AppState.scoreView, x + 5, st.staveY);
        tap(AppState.scoreView, x + 40, st.staveY - Stave.unitSize);
        ArrayList<String> after = notations();
        System.out.println("before " + before + " after " + after + " undo " + AppState.undoAvailable);
        save("added");
        option(2100);
        System.out.println("undo1 " + notations() + " ptr " + AppState.undoRowPointer);
        option(2100);
        System.out.println("undo2 " + notations() + " " + AppState.undoAvailable + AppState.redoAvailable);
        save("undone");
        option(2101);
        option(2101);
        System.out.println("redo " + notations());
        save("redone");
    }
}
