package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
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
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ToolbarOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NoteEntryTest {

    private ScoreActivity editor;
    private Stave stave;

    /** A new score from the wizard (its defaults), open in the editor. */
    private void openNewScore() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("com.velmefen.scorefastfree.NewScore", true);
        NewScoreActivity wizard = Robolectric.buildActivity(NewScoreActivity.class, intent).setup().get();
        wizard.findViewById(R.id.createLinearLayout).performClick();
        idle();
        editor = Robolectric.buildActivity(ScoreActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().visible().get();
        idle();
        stave = Score.getInstance().staves.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapOption(int code) {
        ToolbarOption option = ToolbarOption.findByCode(code);
        touch(AppState.optionsView, MotionEvent.ACTION_DOWN, option.coverage.centerX(), option.coverage.centerY());
        touch(AppState.optionsView, MotionEvent.ACTION_UP, option.coverage.centerX(), option.coverage.centerY());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** A tap on the score at the first free place of the stave, steps half units above its middle line. */
    private Notation tapScore(int steps) {
        float x = Score.getInstance().widestVoiceWidth;
        x = 0;
        for (Notation n : stave.bars.get(AppState.voiceNumber).values()) {
            x = Math.max(x, n.position.x + n.width);
        }
        return tapScoreAt(x + Stave.unitSize, stave.staveY + Stave.unitSize * 2 - steps * Stave.unitSize * 0.5F);
    }

    private Notation tapScoreAt(float x, float y) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x, y);
        touch(AppState.scoreView, MotionEvent.ACTION_UP, x, y);
        // Far enough apart that two taps are not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return lastNote();
    }

    private Notation lastNote() {
        Notation last = null;
        for (Notation n : stave.bars.get(AppState.voiceNumber).values()) {
            if ((n.kind == 0 || n.kind == 500) && (last == null || n.position.x >= last.position.x)) {
                last = n;
            }
        }
        return last;
    }

    private void screenshot(String name) throws Exception {
        View root = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void longPress(Notation n) {
        touch(AppState.scoreView, MotionEvent.ACTION_DOWN, n.position.x, n.position.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        touch(AppState.scoreView, MotionEvent.ACTION_UP, n.position.x, n.position.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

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
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        idle();
    }

    private static String d(Notation n) {
        return n.kind + " v" + n.value + " voice " + n.voice + " idx " + n.index + " " + n.pitchName + " acc " + n.accidental + " at " + n.position + " dir " + n.direction + " codes " + n.drawCommands + " sel " + n.visible;
    }

    @Test
    public void explore() throws Exception {
        openNewScore();
        tapOption(3);
        Notation a = tapScore(0);
        Notation b = tapScore(0);
        System.out.println("A " + d(a) + "\nB " + d(b));
        Score.clearSelection();
        longPress(a);
        System.out.println("after long press A " + d(a) + " B sel " + b.visible);
        tapOption(10901);
        System.out.println("sharp A " + d(a) + " toast " + ShadowToast.getTextOfLatestToast());
        longPress(b);
        tapOption(2400);
        System.out.println("tie A " + d(a) + "\nB " + d(b) + " dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        tapOption(10803);
        tapScoreAt(b.position.x + 2, b.position.y + 30);
        System.out.println("dyn B " + d(b) + " toast " + ShadowToast.getTextOfLatestToast());
        tapOption(2301);
        System.out.println("up A " + d(a) + "\nB " + d(b));
        screenshot("explore1");
        Score.clearSelection();
        tapOption(999999999);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog " + dialog + " showing " + dialog.isShowing());
        screenshot("picker");
        pick(dialog, 1);
        dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        pick(dialog, 2);
        System.out.println("armed " + ScoreView.notationType + " " + ScoreView.notationValue);
        for (int i = 0; i < 3; i++) {
            Notation t = tapScore(2 - i);
            System.out.println("tuplet " + d(t) + " toast " + ShadowToast.getTextOfLatestToast() + " dlg " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " armed " + ScoreView.notationType + "/" + ScoreView.notationValue + " opts " + AppState.optionsView.enabled);
        }
        for (Notation n : stave.bars.get(0).values()) if (n.kind == 301 || n.kind == 10310) System.out.println("label/bar " + n.kind + " " + n.value + " at " + n.position);
        System.out.println("armed after " + ScoreView.notationType + " " + ScoreView.notationValue);
        screenshot("tuplet");
        screenshot("picker");
    }

    @Test
    public void notesRestsAndDotsLandAtTheTappedPitch() throws Exception {
        openNewScore();
        for (ToolbarOption o : AppState.toolbarOptions) System.out.println("opt " + o.optionCode + " " + o.coverage);
        System.out.println("stave y " + stave.staveY + " top " + stave.topY + " bottom " + stave.bottomY + " unit " + Stave.unitSize);
        tapOption(3);
        Notation n = tapScore(0);
        System.out.println("note " + n.kind + " " + n.value + " " + n.index + " " + n.pitchName + " at " + n.position);
        n = tapScore(1);
        System.out.println("note " + n.kind + " " + n.value + " " + n.index + " " + n.pitchName + " at " + n.position);
        tapOption(4);
        n = tapScore(2);
        n = tapScore(3);
        tapOption(504);
        n = tapScore(0);
        System.out.println("rest " + n.kind + " " + n.value + " at " + n.position + " " + ShadowToast.getTextOfLatestToast());
        screenshot("notes");
    }
}
