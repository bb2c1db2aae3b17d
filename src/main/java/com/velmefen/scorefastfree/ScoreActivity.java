package com.velmefen.scorefastfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The score editor: ScoreView in its scrollers, OptionsView (the toolbar) in optionsScroller, and
 * a progress overlay that the background tasks show while they work.
 */
public class ScoreActivity extends Activity {

	/** False while there is no score to draw (ScoreView.onDraw then draws nothing). */
	public static boolean scoreExists = false;
	/** Whether the editor is in front; ScoreView shows its warning dialogs only then. */
	public static boolean isActive = false;
	/** True while a score is being opened again from the working file. */
	public static boolean restoringScore = false;
	/** True once the score has been edited since it was opened or saved. */
	public static boolean scoreModified = false;

	/** The container of ScoreView; its drawing rectangle is the visible part of the score. */
	public static View scoreScroller;
	/** The scroller that moves over the score in both directions. */
	public static SceneScroller sceneScroller;
	/** The horizontal scroller holding OptionsView. */
	public static HorizontalScrollView optionsScroller;

	// The progress overlay shown by CreateScoreFromFileTask, ZoomTask and PasteTask.
	public View progressBarLayout;
	public TextView progressBarText;
	public ProgressBar progressBar;
	public ProgressBar progressBarHorizontal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("gap");
	}

	/** Loads the saved app state before the score is read again from the working file. */
	public static void loadAppState() {
		throw new UnsupportedOperationException("gap");
	}

	/** Ends the restoring of a score. */
	public void resetRestoringFlag() {
		restoringScore = false;
	}

	/**
	 * Tells the user about problems, given as groups of four strings: title, message, hint and
	 * stave index. An empty list means there is nothing to report.
	 */
	public void showNotification(ArrayList<String> notifications) {
		throw new UnsupportedOperationException("gap");
	}

	/** Recovers from running out of memory; error code 1 means while zooming. */
	public void handleLowMemory(int errorCode) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Scrolls over the score in both directions.
	 */
	public static class SceneScroller extends FrameLayout {

		public SceneScroller(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** Scrolls so that the point (x, y) of the score is at the top left, kept inside the score. */
		public void scrollToPoint(int x, int y) {
			View content = getChildAt(0);
			int maxX = Math.max(0, content.getWidth() - getWidth());
			int maxY = Math.max(0, content.getHeight() - getHeight());
			scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
		}

		public void scrollToPosition(int x, int y) { scrollToPoint(x, y); }
	}
}
