package com.velmefen.scorefastfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.HistoryUtil;
import unnamed.Notation;
import unnamed.Score;
import unnamed.ScoreAppUtil;
import unnamed.ScoreSymbolDrawable;
import unnamed.Stave;
import unnamed.ToolbarLayout;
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
	/**
	 * Static, so these are computed once from unitSize when the class loads: with unitSize 40 they
	 * are 4, 10 and 120. A later change of unitSize does not reach them.
	 */
	public static float largeMargin = ToolbarOption.unitSize * 0.25F;
	public static float chordButtonWidth = ToolbarOption.unitSize * 3.0F;

	/** Cleared when an option's action is refused or its confirmation cancelled; nothing sets or reads it. */
	public boolean dirty = false;
	/** False while the toolbar is hidden (double tap on the score toggles it). */
	public boolean enabled = true;
	/** The scroll position of optionsScroller kept while the toolbar is hidden. */
	public int scrollPosition = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The bounds handed to every icon drawable in onDraw.
	 */
	private final Rect iconSize = new Rect(0, 0, 1, 1);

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
		// Null when no placed option has the code.
		return option != null && option.selected;
	}

	/** Clears the selected (armed) state of every toolbar option; auto-scroll (2004) keeps its switch. */
	public static void clearSelection2() {
		for (ToolbarOption option : AppState.toolbarOptions) {
			option.selected = option.optionCode == 2004 && !AppState.seekDisabled;
		}
	}

	/**
	 * Applies the accidental value (-2 double flat to 2 double sharp) to the selected note.
	 */
	public static void showHelpDialog(int accidentalValue) {
		ArrayList<Notation> notes = new ArrayList<>();
		for (Notation n : Score.getInstance().getSelectedNotations()) {
			// Percussion staves (mode 10) have no pitched lines to alter.
			if (n.kind == 0 && Score.getInstance().getStaveByIndex(n.staveIndex).mode != 10) {
				notes.add(n);
			}
		}
		// With nothing to change the toast is the only effect: no history row is written and
		// scoreModified is left as it was.
		if (notes.isEmpty()) {
			ScoreAppUtil.showToast("Please select the note(s) to change first (long press on a note).", -1, false);
			return;
		}
		StringBuilder rows = new StringBuilder();
		for (Notation n : notes) {
			// The old index and name are taken before spell changes them, so the history row holds
			// both sides of the change.
			int oldIndex = n.index;
			String oldName = n.pitchName;
			spell(n, accidentalValue);
			// Rows are joined by "XX" and their fields by "_"; after "_QQQ5_" come old index, old
			// name, new index and new name, separated by "YY". Positions are stored unscaled.
			rows.append(rows.length() > 0 ? "XX" : "").append(n.staveIndex).append("_").append(n.voice).append("_").append(n.kind)
					.append("_").append(n.value).append("_").append(ScoreAppUtil.unscaleValue(n.position.x)).append("_")
					.append(ScoreAppUtil.unscaleValue(n.position.y)).append("_").append(n.index).append("_QQQ5_")
					.append(oldIndex).append("YY").append(oldName).append("YY").append(n.index).append("YY").append(n.pitchName);
		}
		// An undo or redo that replays this change must not add a row of its own.
		if (!AppState.isUndoRedo) {
			HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(20, rows.toString()));
		}
		ScoreActivity.scoreModified = true;
	}

	/** Gives the note the accidental value on its line, and spells it and the later notes of its letter in the bar. */
	public static void spell(Notation n, int accidentalValue) {
		Stave stave = Score.getInstance().getStaveByIndex(n.staveIndex);
		// y is snapped to the stave's nearest line key so the two line maps below can be looked up
		// by it.
		float line = stave.nearestYKey(n.position.y);
		// The note keeps its line: the natural of the line moved by the accidental.
		int natural = stave.floatToPitch.get(line);
		n.index = natural + accidentalValue;
		// accidentalValue + 2 picks from "fbn#s": -2 gives 'f', -1 'b', 0 'n', 1 '#', 2 's'. A
		// value outside -2..2 throws StringIndexOutOfBoundsException.
		n.pitchName = stave.floatToLabel.get(line) + "fbn#s".charAt(accidentalValue + 2);
		// The octave comes from the line's natural by integer division: 60 gives 60 / 12 - 1 = 4,
		// and 59 gives 3.
		n.fullName = n.pitchName + (natural / 12 - 1);
		// The note's accidental is resolved against the key signature first; its chord and the
		// later notes of its letter then follow it.
		n.resolveAccidental(stave, n, stave.getPrecedingKeySignatureInLayer(n.voice, n.position.x));
		n.applyAccidentalToChord(stave, n);
		stave.resolveNotesSameLetterAfter(n);
	}

	/** Draws the toolbar again, with the options' current states. */
	public void redraw() {
		invalidate();
	}

	/**
	 * Builds the toolbar again when it is empty or selectionCount was reset: one row, or two rows
	 * (compact with the toolbar on top, the rows swapped at the bottom), as Settings say.
	 */
	private void buildIfNeeded() {
		if (selectionCount == 0 || AppState.toolbarOptions.isEmpty()) {
			// buildToolbar reads these modes, so they are copied from the display settings before
			// it runs.
			AppState.isFullMode = AppState.displayOptionsOneRow;
			AppState.isCompactMode = AppState.displayOptionsTop;
			// The width is found again from zero as the options are placed.
			selectionCount = 0;
			ToolbarLayout.buildToolbar();
		}
	}

	private float textSize() {
		return ToolbarOption.unitSize * 0.8F;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is selectionCount, so the toolbar must be built before measuring.
		buildIfNeeded();
		float bottom = 0;
		for (ToolbarOption option : AppState.toolbarOptions) {
			bottom = Math.max(bottom, option.coverage.bottom);
		}
		// Height is the lowest option's bottom plus smallPadding; an empty toolbar is smallPadding
		// high.
		setMeasuredDimension(selectionCount, (int) (bottom + ToolbarOption.smallPadding));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildIfNeeded();
		canvas.drawColor(0xFFFFFFFF);
		float unit = ToolbarOption.unitSize;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize());
		for (ToolbarOption option : AppState.toolbarOptions) {
			// A touched option is shaded; an armed one is drawn in the active colour by its icon.
			if (option.beingTouched || option.selected) {
				paint.setColor(option.beingTouched ? 0xFFCCCCCC : 0xFFE0F0E0);
				canvas.drawRect(option.coverage, paint);
			}
			// The icon is drawn smaller at the top of the option, and smaller still above its text.
			float iconScale = AppState.displayOptionText ? 0.5F : 0.7F;
			canvas.save();
			canvas.translate(option.location.x - unit * iconScale, option.coverage.top);
			canvas.scale(iconScale, iconScale);
			new ScoreSymbolDrawable(getContext(), option.optionCode, iconSize).draw(canvas);
			canvas.restore();
			if (AppState.displayOptionText) {
				paint.setColor(option.selected ? AppState.activeColor : 0xFF000000);
				canvas.drawText(option.textLine1, option.location.x, option.coverage.bottom - textSize(), paint);
				canvas.drawText(option.textLine2, option.location.x, option.coverage.bottom, paint);
			}
		}
	}

	/** A finger lifted over an option runs it; the option is shaded while it is touched. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every option's shading is cleared on each event, so it follows the finger and goes when
		// it lifts or the gesture is cancelled. Where options overlap, the last in the list wins.
		ToolbarOption touched = null;
		for (ToolbarOption option : AppState.toolbarOptions) {
			option.beingTouched = false;
			if (option.coverage.contains(event.getX(), event.getY())) {
				touched = option;
			}
		}
		int action = event.getActionMasked();
		if (touched != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			touched.beingTouched = true;
		}
		else if (touched != null && action == MotionEvent.ACTION_UP) {
			((ScoreActivity) getContext()).runOption(touched.optionCode);
		}
		invalidate();
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}
}
