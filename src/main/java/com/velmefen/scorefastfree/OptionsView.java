package com.velmefen.scorefastfree;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.AppState;
import unnamed.ToolbarOption;

/**
 * The options toolbar of the score editor. ToolbarLayout.buildToolbar() fills
 * AppState.toolbarOptions with the ToolbarOptions this view draws, and a tapped option arms a tool
 * or runs an action. ScoreActivity holds it in optionsScroller and registers it as
 * AppState.optionsView.
 */
public class OptionsView extends View {

	/**
	 * The running maximum of ToolbarOption.coverage.right, that is the width of the toolbar's
	 * content. Setting it to 0 asks for the toolbar to be built again.
	 */
	public static int selectionCount = 0;
	// Stroke widths of the toolbar icons, and the width of a chord pad key.
	public static float smallMargin = ToolbarOption.unitSize * 0.1F;
	public static float largeMargin = ToolbarOption.unitSize * 0.25F;
	public static float chordButtonWidth = ToolbarOption.unitSize * 3.0F;

	/** Cleared when an option's action is refused or its confirmation cancelled; nothing sets or reads it. */
	public boolean dirty = false;
	/** False while the toolbar is hidden (double tap on the score toggles it). */
	public boolean enabled = true;
	/** The scroll position of optionsScroller kept while the toolbar is hidden. */
	public int scrollPosition = 0;

	public OptionsView(Context context) {
		super(context);
	}

	public OptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns whether the toolbar option with this code is selected (armed). A code the toolbar
	 * does not place is never selected.
	 */
	public static boolean isSelected(int optionCode) {
		ToolbarOption option = ToolbarOption.findByCode(optionCode);
		return option != null && option.selected;
	}

	/** Clears the selected (armed) state of every toolbar option. */
	public static void clearSelection2() {
		for (ToolbarOption option : AppState.toolbarOptions) {
			option.selected = false;
		}
	}

	/**
	 * Applies the accidental value (-2 double flat to 2 double sharp) to the selected note.
	 */
	public static void showHelpDialog(int accidentalValue) {
		throw new UnsupportedOperationException("gap");
	}

	/** Draws the toolbar again, with the options' current states. */
	public void redraw() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		throw new UnsupportedOperationException("gap");
	}
}
