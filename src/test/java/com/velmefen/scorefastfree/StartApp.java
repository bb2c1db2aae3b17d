/*
 * Renders the title screen without a device. MainActivity is set up and its decor view is drawn
 * into a TextCanvas. The MainView surface is then driven on the same canvas by calling its surface
 * callbacks and onDraw the requested number of times, shifted to where the view sits in the
 * window. Texts come from drawText calls and from shown TextViews found by walking the view tree,
 * kept in first-seen order without repeats. start saves the bitmap as a PNG and prints the texts.
 */
package com.velmefen.scorefastfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs MainActivity in Robolectric, draws the title screen's frames,
 * saves the screen to target/screen.png and prints the texts on it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    /** A canvas that keeps every text drawn on it. */
    static class TextCanvas extends Canvas {
        /**
         * LinkedHashSet keeps first-drawn order and drops repeats, so a text drawn again in each
         * frame is listed once.
         */
        final Set<String> texts = new LinkedHashSet<>();
        /**
         * Set by drawScreen after drawing ends; null until then.
         */
        Bitmap bitmap;

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    /** Draws the activity's window with the title screen's frames up to the given one. */
    static TextCanvas drawScreen(MainActivity activity, int frames) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        TextCanvas canvas = new TextCanvas(bitmap);
        root.draw(canvas);
        // findMainView must find a MainView in the tree; otherwise view is null and the next line
        // throws.
        MainView view = findMainView(root);
        // onDraw is called directly on this canvas, and surfaceCreated and surfaceDestroyed
        // bracket the frames as the holder would.
        view.surfaceCreated(view.getHolder());
        int[] at = new int[2];
        // The view's offset in the window lines up frames drawn in view coordinates with the
        // window bitmap, and the clip keeps them inside the view's bounds.
        view.getLocationInWindow(at);
        canvas.translate(at[0], at[1]);
        canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
        // The frames are drawn over one another on the same canvas; start asks for 400.
        for (int i = 0; i < frames; i++) {
            view.onDraw(canvas);
        }
        view.surfaceDestroyed(view.getHolder());
        // TextView texts are added after the drawn ones, so they come later in the order unless
        // already present.
        collectTexts(root, canvas.texts);
        canvas.bitmap = bitmap;
        return canvas;
    }

    /**
     * A depth-first search that returns the first MainView, or null if there is none.
     */
    static MainView findMainView(View view) {
        if (view instanceof MainView) {
            return (MainView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MainView found = findMainView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collectTexts(View view, Set<String> texts) {
        // isShown excludes views hidden by themselves or by an ancestor, and empty texts are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextCanvas screen = drawScreen(activity, 400);
        // A relative path resolved against the working directory; if target does not exist,
        // FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
        System.out.println("Texts on the screen:");
        for (String text : screen.texts) {
            System.out.println("  " + text);
        }
    }
}
