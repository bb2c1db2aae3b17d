package com.velmefen.scorefastfree;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import unnamed.Note;
import unnamed.Page;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ShapeTypes;
import unnamed.Lyric;
import unnamed.GestureHelper;
import unnamed.Settings;

/**
 * Draws score notation onto a Canvas; the private helpers share per-note state (columnX, noteY,
 * centerY, baseY, hasLyric) that must be set before each helper is called.
 */
public class ScoreView extends HorizontalScrollView {
	private GestureHelper gestureDetector;
	protected Score score = null;
	protected Page currentPage = null;
	private float dragOffset = 0;
	private boolean dragging = false;
	private Rect visibleRect = new Rect();
	private float centerY = 0;
	private float baseY = 0;
	private float columnX = 0;
	private float noteY = 0;
	public ArrayList<Integer> notationIndices = new ArrayList<Integer>();
	private RectF ovalRect = new RectF();
	private boolean hasLyric = false;
	private int currentKey = -1;
	public PointF anchorPoint;
	public PointF endPoint;
	private Paint paint;
	
	public static int selectedIndex = -1;
	public static Object cachedValue = null;
	
	public static List<Integer> hiddenNotationCodes = null;
	
	/**
	 * Returns Integer.MAX_VALUE when drawCommands is null, lacks 10109, or holds none of the step
	 * codes, so callers can tell "no step" apart from every real result in the range -7..7.
	 */
	private int resolveStepIndex(Note note) {
		int stepIndex = Integer.MAX_VALUE;
		if (note.drawCommands != null) {
			// Only the first matching code counts: if several step codes are present, the earlier
			// branch wins, so 10110 takes precedence over 10111 and the positive codes over the
			// negative ones.
			if(note.drawCommands.contains(10109)) {
				if (note.drawCommands.contains(10110)) {
					stepIndex = 0;
				}
				else if (note.drawCommands.contains(10111)) {
					stepIndex = 1;
				}
				else if (note.drawCommands.contains(10112)) {
					stepIndex = 2;
				}
				else if (note.drawCommands.contains(10113)) {
					stepIndex = 3;
				}
				else if (note.drawCommands.contains(10114)) {
					stepIndex = 4;
				}
				else if (note.drawCommands.contains(10115)) {
					stepIndex = 5;
				}
				else if (note.drawCommands.contains(10116)) {
					stepIndex = 6;
				}
				else if (note.drawCommands.contains(10117)) {
					stepIndex = 7;
				}
				else if (note.drawCommands.contains(10121)) {
					stepIndex = -1;
				}
				else if (note.drawCommands.contains(10122)) {
					stepIndex = -2;
				}
				else if (note.drawCommands.contains(10123)) {
					stepIndex = -3;
				}
				else if (note.drawCommands.contains(10124)) {
					stepIndex = -4;
				}
				else if (note.drawCommands.contains(10125)) {
					stepIndex = -5;
				}
				else if (note.drawCommands.contains(10126)) {
					stepIndex = -6;
				}
				else if (note.drawCommands.contains(10127)) {
					stepIndex = -7;
				}
			}
		}
		return stepIndex;
	}
	
	/**
	 * Despite the name, every branch here draws a single dot with Note.dotRadius, offset from the
	 * note at (columnX, noteY).
	 */
	private void drawNoteHead(Canvas ctx, Paint paint, Stave stave, Note note) {
		paint.setStyle(Paint.Style.FILL);
		// Colour precedence: the selection colour set below overrides the linked colour, and
		// highlightAll turns off both overrides.
		if (note.isLinked && Settings.highlightAll == false) {
			paint.setColor(Settings.linkedColor);
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		else {
			// A note with a lyric that is not linked always takes the default colour, even when
			// colouring by voice is on.
			if (this.hasLyric == true && note.isLinked == false) {
				paint.setColor(Settings.defaultColor);
			}
			else if (this.hasLyric == false && note.isLinked == false) {
				if (Settings.colorByVoice == false) {
					paint.setColor(Settings.defaultColor);
				}
				else if (stave.instrument.enabled == false) {
					paint.setColor(Settings.inactiveColor);
				}
				else {
					// Only voices 0 to 3 have their own colour; any other voice number falls back
					// to the default colour.
					if (note.voice == 0) {
						paint.setColor(Settings.voice0Color);
					}
					else if (note.voice == 1) {
						paint.setColor(Settings.voice1Color);
					}
					else if (note.voice == 2) {
						paint.setColor(Settings.voice2Color);
					}
					else if (note.voice == 3) {
						paint.setColor(Settings.voice3Color);
					}
					else {
						paint.setColor(Settings.defaultColor);
					}
				}
			}
		}
		if (note.kind == 0) {
			// For values above 220110, only those whose last digit is 0 or 2 get a dot here; every
			// other kind-0 value goes to the else branch.
			if (((Integer)note.value).intValue() > 220110 && (((Integer)note.value).intValue() % 10 == 0 || ((Integer)note.value).intValue() % 10 == 2)) {
				if (stave.isAlignedToGrid(note.position.y)) {
					ctx.drawCircle(columnX + Note.noteHeadWidth * 1.1F,
						noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
				}
				else {
					ctx.drawCircle(columnX + Note.noteHeadWidth * 1.1F,
						noteY + Stave.unitSize * 1.15F, Note.dotRadius, paint);
				}
			}
			else {
				if (stave.isAlignedToGrid(note.position.y)) {
					// The 3.0 * unitSize shift applies only in alternateLayout on mode-10 staves.
					// For example, with unitSize 10 the dot sits at noteY + 27 instead of noteY -
					// 3.
					if (Settings.alternateLayout && stave.mode == 10) {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.8F,
							noteY - Stave.unitSize * 0.3F + Stave.unitSize * 3.0F, Note.dotRadius, paint);
					}
					else {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.8F,
							noteY - Stave.unitSize * 0.3F, Note.dotRadius, paint);						
					}
				}
				else {
					ctx.drawCircle(columnX + Note.noteHeadWidth * 0.8F,
						noteY, Note.dotRadius, paint);
				}
			}
		}
		else if (note.kind == 500) {
			if (this.hasLyric == true && Settings.alternateLayout == false) {
				if (Settings.pageMode) {
					// This changes the noteY field itself, not a local copy, so every later helper
					// drawing the same note sees the moved Y until the field is set again.
					noteY = this.currentPage.getStaveGroupTopLeft(Integer.valueOf(note.beatIndex)).y + (this.centerY - Score.offsetY);
				}
				else {
					noteY = this.centerY;
				}
			}
			// The "< 220110" test is always true when the value is between 508 and 514. The effect
			// is that these seven values are moved to two units above the stave line in scroll
			// mode.
			if (Settings.pageMode == false && stave.mode == 10
			 && ((Integer)note.value).intValue() < 220110
			 && (((Integer)note.value).intValue() == 508
			  || ((Integer)note.value).intValue() == 509
			  || ((Integer)note.value).intValue() == 510
			  || ((Integer)note.value).intValue() == 511
			  || ((Integer)note.value).intValue() == 512
			  || ((Integer)note.value).intValue() == 513
			  || ((Integer)note.value).intValue() == 514)) {
				noteY = stave.staveY - Stave.unitSize * 2;
			}
			// Runs after the block above, so in page mode with highlightAll this Y setting
			// replaces any earlier one for mode-10 staves.
			if (Settings.highlightAll && Settings.pageMode && Settings.alternateLayout == false && stave.mode == 10
			 && ((Integer)note.value).intValue() < 220110
			 && (((Integer)note.value).intValue() == 508
			  || ((Integer)note.value).intValue() == 509
			  || ((Integer)note.value).intValue() == 510
			  || ((Integer)note.value).intValue() == 511
			  || ((Integer)note.value).intValue() == 512
			  || ((Integer)note.value).intValue() == 513
			  || ((Integer)note.value).intValue() == 514)) {
				noteY = stave.staveY + Stave.unitSize * 0.75F;
			}
			// Grid-aligned notes get a lower dot (+1.5 or +0.5 units) than off-grid ones (+1.75 or
			// +0.75). Values 513 and 514 sit one unit higher than 508 to 512.
			if (stave.isAlignedToGrid(note.position.y)) {
				// Unboxing note.value throws if it is null or not an Integer; values outside 508
				// to 514 draw nothing.
				switch((Integer)note.value) {
					case 508: {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.8F,
							noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
					}
					break;
					case 509: {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.8F,
							noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
					}
					break;
					case 510: {
						ctx.drawCircle(columnX + Stave.unitSize * 0.85F,
							noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
					}
					break;
					case 511: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.35F,
							noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
					}
					break;
					case 512: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.6F,
							noteY + Stave.unitSize * 1.5F, Note.dotRadius, paint);
					}
					break;
					case 513: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.8F,
							noteY + Stave.unitSize * 0.5F, Note.dotRadius, paint);
					}
					break;
					case 514: {
						ctx.drawCircle(columnX + Stave.unitSize * 2F,
							noteY + Stave.unitSize * 0.5F, Note.dotRadius, paint);
					}
					break;
					default: {
					}
					break;
				}
			}
			else {
				switch((Integer)note.value) {
					case 508: {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.7F,
							noteY + Stave.unitSize * 1.75F, Note.dotRadius, paint);
					}
					break;
					case 509: {
						ctx.drawCircle(columnX + Note.noteHeadWidth * 0.7F,
							noteY + Stave.unitSize * 1.75F, Note.dotRadius, paint);
					}
					break;
					case 510: {
						ctx.drawCircle(columnX + Stave.unitSize * 0.8F,
							noteY + Stave.unitSize * 1.75F, Note.dotRadius, paint);
					}
					break;
					case 511: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.25F,
							noteY + Stave.unitSize * 1.75F, Note.dotRadius, paint);
					}
					break;
					case 512: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.5F,
							noteY + Stave.unitSize * 1.75F, Note.dotRadius, paint);
					}
					break;
					case 513: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.75F,
							noteY + Stave.unitSize * 0.75F, Note.dotRadius, paint);
					}
					break;
					case 514: {
						ctx.drawCircle(columnX + Stave.unitSize * 2F,
							noteY + Stave.unitSize * 0.75F, Note.dotRadius, paint);
					}
					break;
					default : {
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Despite the name, this draws accidentals from straight lines and arcs: sharp is 1, flat is
	 * -1, natural is 0, double sharp is 2 and double flat is -2. A value of 100 means no
	 * accidental.
	 */
	private void drawRestMark(Canvas ctx, Paint paint, Stave stave, Note note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Note.strokeWidth);
		// Unlike drawNoteHead, this sets no default colour, so the paint keeps whatever colour the
		// caller left on it unless the note is selected.
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		if (note.kind == 0) {
			// Glyphs are drawn to the left of the head: l is the accidental's left reference and t
			// is the note's vertical centre.
			float l = columnX - Note.accidentalOffsetX;
			float t = noteY;
			if (note.accidental != 100.0F) {
				if (note.accidental == 1.0F) {
					ctx.drawLine(l + Note.sharpStemX,
						t - Note.sharpStemTop,
						l + Note.sharpStemX,
						t + Note.sharpStemBottom,
						paint);
					ctx.drawLine(l + Note.sharpStemX + Note.sharpStemSpacing,
						t - Note.beamHeight,
						l + Note.sharpStemX + Note.sharpStemSpacing,
						t + Note.sharpSecondStemBottom,
						paint);
					ctx.drawLine(l + Note.sharpStemX - Note.sharpBarLeft,
						t - Note.sharpUpperBarTop,
						l + Note.sharpStemX + Note.sharpBarRight,
						t - Note.sharpUpperBarBottom,
						paint);
					ctx.drawLine(l + Note.sharpStemX - Note.sharpBarLeft,
						t + Note.sharpLowerBarTop,
						l + Note.sharpStemX + Note.sharpBarRight,
						t + Note.sharpLowerBarBottom,
						paint);
				}
				else if (note.accidental == -1.0F) {
					ctx.drawLine(l,
						t - Note.flatStemTop,
						l,
						t + Note.flatStemBottom,
						paint);
					// A 180-degree sweep starting at 270 traces the right half of the ellipse,
					// from top to bottom, which forms the flat's bowl.
					ctx.drawArc(new RectF(l - Stave.unitSize * 0.4F,
						t - Note.flatBowlTop,
						l + Stave.unitSize * 0.4F,
						t + Note.flatBowlBottom),
						270, 180, false, paint);
				}
				else if (note.accidental == 0.0F) {
					ctx.drawLine(l,
						t - Note.naturalStemTop,
						l,
						t + Note.naturalStemBottom,
						paint);
					ctx.drawLine(l + Note.naturalStemSpacing,
						t - Note.naturalSecondStemTop,
						l + Note.naturalStemSpacing,
						t + Note.naturalSecondStemBottom,
						paint);
					ctx.drawLine(l - Note.naturalBarLeft,
						t - Note.naturalUpperBarTop,
						l + Note.naturalBarRight,
						t - Note.naturalUpperBarBottom,
						paint);
					ctx.drawLine(l - Note.naturalBarLeft,
						t + Note.naturalLowerBarTop,
						l + Note.naturalBarRight,
						t + Note.naturalLowerBarBottom,
						paint);
				}
				else if (note.accidental == 2.0F) {
					// The two diagonals cross to form an X that is doubleSharpWidth wide and twice
					// doubleSharpHalfHeight tall.
					ctx.drawLine(l,
						t - Note.doubleSharpHalfHeight,
						l + Note.doubleSharpWidth,
						t + Note.doubleSharpHalfHeight,
						paint);
					ctx.drawLine(l,
						t + Note.doubleSharpHalfHeight,
						l + Note.doubleSharpWidth,
						t - Note.doubleSharpHalfHeight,
						paint);
				}
				else if (note.accidental == -2.0F) {
					// The left flat is moved by an extra doubleFlatShiftX and its bowl is narrower
					// (0.2 units each side) than a single flat's (0.4 units).
					ctx.drawLine(l + Note.doubleFlatOffsetX - Note.doubleFlatHalfSpacing + Note.doubleFlatShiftX,
						t - Note.flatStemTop,
						l + Note.doubleFlatOffsetX - Note.doubleFlatHalfSpacing + Note.doubleFlatShiftX,
						t + Note.flatStemBottom,
						paint);
					ctx.drawArc(new RectF(l + Note.doubleFlatOffsetX - Note.doubleFlatHalfSpacing + Note.doubleFlatShiftX - Stave.unitSize * 0.2F,
						t - Note.flatBowlTop,
						l + Note.doubleFlatOffsetX - Note.doubleFlatHalfSpacing + Note.doubleFlatShiftX + Stave.unitSize * 0.2F,
						t + Note.flatBowlBottom),
						270, 180, false, paint);
					ctx.drawLine(l + Note.doubleFlatOffsetX + Note.doubleFlatHalfSpacing,
						t - Note.flatStemTop,
						l + Note.doubleFlatOffsetX + Note.doubleFlatHalfSpacing,
						t + Note.flatStemBottom,
						paint);
					ctx.drawArc(new RectF(l + Note.doubleFlatOffsetX + Note.doubleFlatHalfSpacing - Stave.unitSize * 0.2F,
						t - Note.flatBowlTop,
						l + Note.doubleFlatOffsetX + Note.doubleFlatHalfSpacing + Stave.unitSize * 0.2F,
						t + Note.flatBowlBottom),
						270, 180, false, paint);
				}
			}
		}
	}
	
	/**
	 * Draws nothing unless the direction code 10504 (pts[0] = 1) or 10505 (pts[0] = -1) is
	 * present; the sign picks the upper or lower arc angles.
	 */
	private void drawTie(Canvas ctx, Paint paint, Note note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Note.strokeWidth);
		paint.setColor(Settings.inactiveColor);
		float[] pts = parseArcGeometry(note);
		if (pts[0] == 1 || pts[0] == -1) {
			if (note.drawCommands.contains(10500)) {
				// With 10506 the first arc is drawn at half its sweep (45 degrees instead of 90).
				if (!note.drawCommands.contains(10506)) {
					if (pts[0] == 1) {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							225, 90, false, paint);
					}
					else {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							45, 90, false, paint);
					}
				}
				else if (note.drawCommands.contains(10506)) {
					if (pts[0] == 1) {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							225, 45, false, paint);
					}
					else {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							90, 45, false, paint);
					}
				}
			}
			if (note.drawCommands.contains(10501)) {
				if (note.drawCommands.contains(10507)) {
					// The second rectangle is used only when its decoded left edge is positive; 0
					// means no 14xxxxx code was present.
					if (pts[5] > 0) {
						if (pts[0] == 1) {
							ctx.drawArc(new RectF(pts[5],
								pts[6],
								pts[7],
								pts[8]),
								270, 45, false, paint);
						}
						else {
							ctx.drawArc(new RectF(pts[5],
								pts[6],
								pts[7],
								pts[8]),
								45, 45, false, paint);
						}
					}
				}
			}
		}
	}
	
	// Arc bounds are stored in the command list as offset-encoded integers.
	private float[] parseArcGeometry(Note note) {
		// Layout: [0] is the direction (1, -1 or 0); [1..4] are the left, top, right and bottom of
		// the first arc; [5..8] are the same for the second arc. Slots with no code stay 0.
		float[] floats = new float[9];
		if (note.drawCommands.contains(10504)) {
			floats[0] = 1;
		}
		else if (note.drawCommands.contains(10505)) {
			floats[0] = -1;
		}
		if (floats[0] == 1 || floats[0] == -1) {
			for (Integer key : note.drawCommands) {
				// Each field owns a band of 100000 values; for example, 1000250 gives a left edge
				// of 250. The open bounds mean exactly 1000000 is ignored, so 0 cannot be encoded
				// and widths are limited to 99999. When a band repeats, the last code in iteration
				// order wins.
				if (key.intValue() > 1000000 && key.intValue() < 1100000) {
					floats[1] = key.intValue() - 1000000;
				}
				else if (key.intValue() > 1100000 && key.intValue() < 1200000) {
					floats[2] = key.intValue() - 1100000;
				}
				else if (key.intValue() > 1200000 && key.intValue() < 1300000) {
					floats[3] = key.intValue() - 1200000;
				}
				else if (key.intValue() > 1300000 && key.intValue() < 1400000) {
					floats[4] = key.intValue() - 1300000;
				}
				else if (key.intValue() > 1400000 && key.intValue() < 1500000) {
					floats[5] = key.intValue() - 1400000;
				}
				else if (key.intValue() > 1500000 && key.intValue() < 1600000) {
					floats[6] = key.intValue() - 1500000;
				}
				else if (key.intValue() > 1600000 && key.intValue() < 1700000) {
					floats[7] = key.intValue() - 1600000;
				}
				else if (key.intValue() > 1700000 && key.intValue() < 1800000) {
					floats[8] = key.intValue() - 1700000;
				}
			}
		}
		return floats;
	}
	
	private void drawSymbolGlyph(Canvas ctx, Paint paint, Note note, Integer key) {
		// An unmatched key leaves the text empty, so drawText draws nothing visible while the
		// paint is still changed.
		String text = "";
		if (key.intValue() == 10801) {
			text = "\ue530";
		}
		else if (key.intValue() == 10802) {
			text = "\ue52f";
		}
		else if (key.intValue() == 10803) {
			text = "\ue522";
		}
		else if (key.intValue() == 10804) {
			text = "\ue52d";
		}
		else if (key.intValue() == 10805) {
			text = "\ue52c";
		}
		else if (key.intValue() == 10806) {
			text = "\ue520";
		}
		else if (key.intValue() == 10807) {
			text = "\ue52b";
		}
		else if (key.intValue() == 10808) {
			text = "\ue52a";
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(Stave.unitSize * 2.3F);
		paint.setTextAlign(Paint.Align.CENTER);
		float[] pt = parseTextPosition(note);
		ctx.drawText(text, pt[0], pt[1], paint);
	}
	
	// Text position is stored in the command list as offset-encoded integers.
	private float[] parseTextPosition(Note note) {
		// A missing coordinate stays 0. For example, 3000120 with 3100045 gives (120, 45).
		float[] floats = new float[2];
		for (Integer key : note.drawCommands) {
			if (key.intValue() > 3000000 && key.intValue() < 3100000) {
				floats[0] = key.intValue() - 3000000;
			}
			else if (key.intValue() > 3100000 && key.intValue() < 3200000) {
				floats[1] = key.intValue() - 3100000;
			}
		}
		return floats;
	}
	
	private void drawLyrics(Canvas ctx, Paint paint, Stave stave, Note note) {
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(Stave.flagPad);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// Negative beam positions are skipped, and so are keys with no label. The Y position steps
		// by Stave.dotPad for each position value.
		for (Integer value : note.getBeamPositions()) {
			if (value > -1) {
				currentKey = note.findBeamValue(value);
				
				if (currentKey > -1 && Score.getInstance().labels.containsKey(currentKey)) {
					// The substring throws if the label is empty; the trimmed text and the hyphen
					// are drawn at separate positions.
					if (Score.cachedPositions.containsKey(currentKey)) {
						// Drop the last character and draw a hyphen at the cached position instead
						String shortLabel = Score.getInstance().labels.get(currentKey).substring(0, Score.getInstance().labels.get(Integer.valueOf(currentKey)).length() - 1);
						ctx.drawText(shortLabel,
								this.columnX,
								this.baseY + Stave.unitSize * stave.clefBias + value * Stave.dotPad,
						paint);
						ctx.drawText("-",
								Score.cachedPositions.get(Integer.valueOf(currentKey)).x,
								Score.cachedPositions.get(Integer.valueOf(currentKey)).y,
						paint);
					}
					else {
						ctx.drawText(Score.getInstance().labels.get(currentKey),
							this.columnX,
							this.baseY + Stave.unitSize * stave.clefBias + value * Stave.dotPad,
						paint);
					}
				}
			}		
		}
	}
	
	private void drawLyricText(Canvas ctx, Paint paint, Note note, Lyric lyric) {
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		if (lyric.textStyle.equals(Lyric.TextStyle.CHORD)) {
			paint.setTypeface(Settings.chordTypeface);
		}
		else if (lyric.textStyle.equals(Lyric.TextStyle.TEXT_AND_MUSIC)) {
			paint.setTypeface(Settings.textTypeface);
		}
		else if (lyric.textStyle.equals(Lyric.TextStyle.FANCY_HEADING)) {
			paint.setTypeface(Settings.headingTypeface);
		}
		else if (lyric.textStyle.equals(Lyric.TextStyle.FONT_AWESOME)) {
			paint.setTypeface(Settings.symbolTypeface);
		}
		// Bold is faked and italic is a -0.25 skew; both are reset at the end so the shared paint
		// does not carry them into later text.
		if (lyric.fontStyle.equals(Lyric.FontStyle.NONE) == false) {
			if (lyric.fontStyle.equals(Lyric.FontStyle.BOLD)) {
				paint.setFakeBoldText(true);
			}
			else if (lyric.fontStyle.equals(Lyric.FontStyle.ITALIC)) {
				paint.setTextSkewX(-0.25F);
			}
			else if (lyric.fontStyle.equals(Lyric.FontStyle.ITALIC_BOLD)) {
				paint.setFakeBoldText(true);
				paint.setTextSkewX(-0.25F);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		// Shrink longer texts at normal scale
		if (lyric.text.length() > 4 && Note.scale == 1.0F) {
			paint.setTextSize(lyric.fontSize * Stave.unitSize * (1.0F - 0.13F * (lyric.text.length() - 4)));
		}
		else {
			paint.setTextSize(lyric.fontSize * Stave.unitSize);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		if (Settings.pageMode) {
			ctx.drawText(lyric.text, lyric.pageX, lyric.pageY, paint);
		}
		else {
			ctx.drawText(lyric.text, lyric.x, lyric.y, paint);
		}
		// Resets the typeface, bold and skew on the shared paint; the colour, size and alignment
		// are left changed.
		paint.setTypeface(Settings.textTypeface);
		paint.setFakeBoldText(false);
		paint.setTextSkewX(0.0F);
	}
	
	/**
	 * Values at or below 220110 draw nothing. Even values draw with bar helpers and odd values
	 * with note helpers; the shape code is looked up from ShapeTypes.
	 */
	private void drawCodedNote(Canvas ctx, Paint paint, Stave stave, Note note) {
		if (((Integer)note.value).intValue() > 220110) {
			if (((Integer)note.value).intValue() % 2 == 0) {
				switch((Integer)ShapeTypes.getTupletValues2(((Integer)note.value).intValue()).get(ShapeTypes.valueKeys[2])) {
					case 1: {
					}
					break;
					case 9: {
						// Codes 9 to 14 draw the dot first and then fall through into their base
						// shape (2, 3 or 4 to 7); the return skips the trailing bar.
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 2: {
						drawLowerBar(ctx, paint, stave, note);
					}
					return;
					case 10: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 3: {
						drawIcon(ctx, paint, stave, note);
					}
					return;
					case 11:
					case 12:
					case 13:
					case 14: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 4:
					case 5:
					case 6:
					case 7: {
						drawScoreMark(ctx, paint, stave, note);
					}
					return;
					// Only codes 1 and 8 reach the drawBar call after the switch; code 8 also
					// draws the dot first. Unknown codes draw nothing.
					case 8: {
						drawNoteHead(ctx, paint, stave, note);
					}
					break;
					default: {
					}
					return;
				}
				drawBar(ctx, paint, stave, note);
			}
			else {
				switch((Integer)ShapeTypes.getTupletValues2(((Integer)note.value).intValue()).get(ShapeTypes.valueKeys[2])) {
					case 1: {
					}
					break;
					case 9: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 2: {
						drawHollowNote(ctx, paint, stave, note);
					}
					return;
					case 10: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 3: {
						drawFilledNote(ctx, paint, stave, note);
					}
					return;
					case 11:
					case 12:
					case 13:
					case 14: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 4:
					case 5:
					case 6:
					case 7: {
						drawNoteWithStem(ctx, paint, stave, note);
					}
					return;
					case 8: {
						drawNoteHead(ctx, paint, stave, note);
					}
					break;
					default: {
					}
					return;
				}
				drawNoteOval(ctx, paint, stave, note);
			}
		}
	}
	
	/**
	 * Page mode uses yPositions around anchor.x; scroll mode uses widths, holding Y values, around
	 * position.x.
	 */
	private void drawStaffLines(Canvas ctx, Paint paint, Note note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Note.strokeWidth);
		paint.setColor(Settings.defaultColor);
		if (Settings.pageMode) {
			for (Float yy : note.yPositions) {
				ctx.drawLine(note.anchor.x - Note.noteHeadWidth * Note.ledgerLineScale, yy,
					note.anchor.x + Note.noteHeadWidth * Note.ledgerLineScale, yy, paint);
			}
		}
		else {
			for (Float yy : note.widths) {
				ctx.drawLine(note.position.x - Note.noteHeadWidth * Note.ledgerLineScale, yy,
					note.position.x + Note.noteHeadWidth * Note.ledgerLineScale, yy, paint);
			}
		}
	}
	
	/**
	 * Ledger lines are drawn first in the default colour; the colour is then chosen again for the
	 * oval and chosen once more afterwards for the accidental.
	 */
	private void drawNoteOval(Canvas ctx, Paint paint, Stave stave, Note note) {
		if (Settings.pageMode) {
			if (note.yPositions != null) {
				drawStaffLines(ctx, paint, note);
			}
		}
		else {
			if (note.widths != null) {
				drawStaffLines(ctx, paint, note);
			}
		}
		if (Settings.colorByVoice == false) {
			paint.setColor(Settings.defaultColor);
		}
		else if (stave.instrument.enabled == false) {
			paint.setColor(Settings.inactiveColor);
		}
		else {
			if (note.voice == 0) {
				paint.setColor(Settings.voice0Color);
			}
			else if (note.voice == 1) {
				paint.setColor(Settings.voice1Color);
			}
			else if (note.voice == 2) {
				paint.setColor(Settings.voice2Color);
			}
			else if (note.voice == 3) {
				paint.setColor(Settings.voice3Color);
			}
			else {
				paint.setColor(Settings.defaultColor);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Note.strokeWidth);
		if (note.isLinked && Settings.highlightAll == false) {
			paint.setColor(Settings.linkedColor);
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		// On mode-10 staves the oval is pulled to centerY, and the noteY field is also overwritten
		// for the accidental drawn below.
		if (stave.mode == 10) {
			noteY = centerY;
		}
		// The oval is 1.06 head-widths wide and one head-height tall, centred on (columnX, noteY).
		ovalRect.left = columnX - Note.noteHeadWidth * 0.53F;
		ovalRect.top = noteY - Note.noteHeadHeight * 0.5F;
		ovalRect.right = columnX + Note.noteHeadWidth * 0.53F;
		ovalRect.bottom = noteY + Note.noteHeadHeight * 0.5F;
		ctx.drawOval(ovalRect, paint);
		if (Settings.colorByVoice == false) {
			paint.setColor(Settings.defaultColor);
		}
		else if (stave.instrument.enabled == false) {
			paint.setColor(Settings.inactiveColor);
		}
		else {
			if (note.voice == 0) {
				paint.setColor(Settings.voice0Color);
			}
			else if (note.voice == 1) {
				paint.setColor(Settings.voice1Color);
			}
			else if (note.voice == 2) {
				paint.setColor(Settings.voice2Color);
			}
			else if (note.voice == 3) {
				paint.setColor(Settings.voice3Color);
			}
			else {
				paint.setColor(Settings.defaultColor);
			}
		}
		// The value 100 means no accidental; only values below 100 are drawn.
		if (note.accidental < 100.0F) {
			drawRestMark(ctx, paint, stave, note);
		}
	}
	
}
