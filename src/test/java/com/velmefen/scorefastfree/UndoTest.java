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

    @Test
    public void notesUndoneAndRedone() throws Exception {
        openEditor();
        Stave st = Score.getInstance().staves.get(0);
        ArrayList<String> before = notations();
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
        System.out.println("undo1 " + notations());
        option(2100);
        System.out.println("undo2 " + notations() + " " + AppState.undoAvailable + AppState.redoAvailable);
        save("undone");
        option(2101);
        option(2101);
        System.out.println("redo " + notations());
        save("redone");
    }
}
