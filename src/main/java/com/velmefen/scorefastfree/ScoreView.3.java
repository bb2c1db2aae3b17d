package com.velmefen.scorefastfree;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Articulation;
import unnamed.GestureHelper;
import unnamed.KeySignature;
import unnamed.Settings;
import unnamed.Note;
import unnamed.Score;
import unnamed.Stave;
import unnamed.ShapeTypes;
import unnamed.Instrument;
import unnamed.Lyric;
import unnamed.TimeSignature;

public class ScoreView extends HorizontalScrollView {

	public static List<Integer> hiddenNotationCodes = null;

	public static int selectedIndex = -1;
	public static Object cachedValue = null;

	public PointF anchorPoint;
	public PointF endPoint;

	protected Score score = null;

	protected SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());

	private float dragOffset = 0f;
	private boolean dragging = false;

	/** The drawn bounds of the visible region */
	private Rect visibleRect = new Rect();
	private float centerY = 0, columnX = 0, noteY = 0;

	public ArrayList <Integer> notationIndices = new ArrayList<Integer> ();

	private RectF ovalRect = new RectF();

	private int lastAddedIndex, gapCount;

	private boolean hasLyric = false;

	private GestureHelper gestureDetector;

	private Paint paint;

	/**
	 * Draws one item of a stave, dispatching on its kind; columnX and noteY are fields, so this
	 * call overwrites them and later kinds read the values set here.
	 */
	private void drawNote(Canvas canvas, Paint paint, Stave stave, Note currentNote) {
		// Stack mode places items at their anchor, otherwise at their position; every visibility
		// test below uses whichever pair is chosen here.
		if (Settings.stackMode) {
			columnX = currentNote.anchor.x;
			noteY = currentNote.anchor.y;
		} else {
			columnX = currentNote.position.x;
			noteY = currentNote.position.y;
		}

		paint.setColor(Settings.noteColor);

		switch (currentNote.kind) {
		case 0:
			// An item off screen is still drawn when it carries command 10500 or has a parent or
			// left neighbour, because it may join items that are on screen.
			if (visibleRect.contains((int)columnX, (int)noteY)
					|| (currentNote.drawCommands != null && currentNote.drawCommands.contains(10500))
					|| currentNote.parent != null
					|| currentNote.leftNeighbour != null) {
				// Kind 0 requires value to be an Integer; any other type fails this cast.
				int type = (Integer) currentNote.value;
				switch (type) {
				// Cases 8 to 14 have no break after drawNoteHead and fall through into the
				// matching 1 to 7 case, so they draw a head and then the same body as the plain
				// value.
				case 8:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 1:
					drawNoteOval(canvas, paint, stave, currentNote);
					break;
				case 9:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 2:
					drawHollowNote(canvas, paint, stave, currentNote);
					break;
				case 10:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 3:
					drawFilledNote(canvas, paint, stave, currentNote);
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 4:
				case 5:
				case 6:
				case 7:
					drawNoteWithStem(canvas, paint, stave, currentNote);
					break;
				default:
					// Values above 220110 are split by their last digit: a remainder above 1 draws
					// a head here, otherwise drawNoteByType handles it. Values at or below 220110
					// that match no case draw nothing.
					if ((Integer)currentNote.value > 220110) {
						if ((Integer)currentNote.value % 10 > 1) { // tuplet head
							paint.setColor(Settings.noteColor);
							if (ShapeTypes.getTupletType(currentNote) == 2 || ShapeTypes.getTupletType(currentNote) == 9 ||
									ShapeTypes.getTupletType(currentNote) == 1 || ShapeTypes.getTupletType(currentNote) == 8) {
								// Tuplet types 1, 2, 8 and 9 get a stroked oval, all others a
								// filled one.
								paint.setStyle(Paint.Style.STROKE);
							} else
								paint.setStyle(Paint.Style.FILL);
							// Selection is checked after linking, so a linked item that is also
							// selected shows the selected colour. Neither colour applies in print
							// mode.
							if (currentNote.isLinked && !Settings.printMode)
								paint.setColor(Settings.linkedColor);
							if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode)
								paint.setColor(Settings.selectedColor);
							// The oval is 1.08 head widths wide and one head height tall, centred
							// on the item; for example, with headWidth 10 it spans columnX - 5.4
							// to columnX + 5.4.
							ovalRect.left = columnX - Note.headWidth * .54f;
							ovalRect.top = noteY - Note.headHeight * .5f;
							ovalRect.right = columnX + Note.headWidth * .54f;
							ovalRect.bottom = noteY + Note.headHeight * .5f;
							canvas.drawOval(ovalRect, paint);
							// The colour is reset after the oval so the ledger lines and rest mark
							// never take the selection colour.
							paint.setColor(Settings.noteColor);
							paint.setStrokeWidth(Note.strokeWidth);
							if (currentNote.widths != null)
								for (float frame : currentNote.widths) {
									canvas.drawLine(columnX - Note.headWidth * Note.ledgerLineRatio, frame,
											columnX + Note.headWidth * Note.ledgerLineRatio, frame, paint);
								}
							if (currentNote.accidental < 100) {
								drawRestMark(canvas, paint, stave, currentNote);
							}
						} else { // tuplet other than head
							drawNoteByType(canvas, paint, stave, currentNote);
						}
					}
				}

				if (currentNote.drawCommands != null) {
					// A tie is drawn for either 10500 or 10501, whether or not the item itself is
					// on screen.
					if (currentNote.drawCommands.contains(10500)
							|| currentNote.drawCommands.contains(10501)) {
						drawTie(canvas, paint, currentNote);
					}
					// Voices are coloured only when colorByVoice is on and the instrument is
					// transposing; voices outside 0 to 3 fall back to the note colour.
					paint.setColor(!Settings.colorByVoice ?
							Settings.noteColor :
							!stave.instrument.isTransposing ? Settings.defaultVoiceColor :
									currentNote.voice == 0 ? Settings.voice1Color :
											currentNote.voice == 1 ? Settings.voice2Color :
													currentNote.voice == 2 ? Settings.voice3Color :
															currentNote.voice == 3 ? Settings.voice4Color : Settings.noteColor);
					// A symbol glyph is drawn only when 10800 and 10899 are both present along
					// with 10896 or 10897. Among 10801 to 10808 only the first present is drawn.
					if (currentNote.drawCommands.contains(10800)
							&& currentNote.drawCommands.contains(10899)
							&& ( currentNote.drawCommands.contains(10896)
									|| currentNote.drawCommands.contains(10897))) {
						if (currentNote.drawCommands.contains(10801))
							drawSymbolGlyph(canvas, paint, currentNote, 10801);
						else if (currentNote.drawCommands.contains(10802))
							drawSymbolGlyph(canvas, paint, currentNote, 10802);
						else if (currentNote.drawCommands.contains(10803))
							drawSymbolGlyph(canvas, paint, currentNote, 10803);
						else if (currentNote.drawCommands.contains(10804))
							drawSymbolGlyph(canvas, paint, currentNote, 10804);
						else if (currentNote.drawCommands.contains(10805))
							drawSymbolGlyph(canvas, paint, currentNote, 10805);
						else if (currentNote.drawCommands.contains(10806))
							drawSymbolGlyph(canvas, paint, currentNote, 10806);
						else if (currentNote.drawCommands.contains(10807))
							drawSymbolGlyph(canvas, paint, currentNote, 10807);
						else if (currentNote.drawCommands.contains(10808))
							drawSymbolGlyph(canvas, paint, currentNote, 10808);
						else if (currentNote.drawCommands.contains(10890))
							;
					}
					// Lyrics are drawn at most once per item, as soon as any beam position is
					// non-negative.
					for (int position : currentNote.getBeamPositions()) {
						if (position > -1) {
							drawLyrics(canvas, paint, stave, currentNote);
							break;
						}
					}

				}
				// display the text items attached to the note
				if (currentNote.annotations != null)
					for (Lyric textItem : currentNote.annotations) {
						drawTextItem(canvas, paint, currentNote, textItem);
					}
			}
			break;
		case 301:
			if (Settings.stackMode) {
				// Labels use a box reaching 4 units either side; the label is drawn when either
				// corner is on screen.
				if (visibleRect.contains((int)(currentNote.anchor.x - Stave.unitSize * 4), (int)(currentNote.anchor.y - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(currentNote.anchor.x + Stave.unitSize * 4), (int)(currentNote.anchor.y + Stave.unitSize * 4)))
					drawLabel(canvas, paint, stave, currentNote);
				break;
			}
			if (visibleRect.contains((int)(currentNote.position.x - Stave.unitSize * 4), (int)(currentNote.position.y - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(currentNote.position.x + Stave.unitSize * 4), (int)(currentNote.position.y + Stave.unitSize * 4)))
				drawLabel(canvas, paint, stave, currentNote);
			break;
		case 500:
			if (visibleRect.contains((int)columnX, (int)noteY)) {
				// hasLyric is a field and is set only for kind 500 items that are on screen; other
				// items leave its previous value unchanged.
				hasLyric = !Settings.colorByVoice && currentNote.drawCommands != null && currentNote.drawCommands.contains(522);
				switch (((Integer)currentNote.value).intValue()) {
				// The same fall-through pattern as kind 0: values 508 to 514 add a head and then
				// run the 501 to 507 body.
				case 508:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 501:
					drawBar(canvas, paint, stave, currentNote);
					break;
				case 509:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 502:
					drawLowerBar(canvas, paint, stave, currentNote);
					break;
				case 510:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 503:
					drawIcon(canvas, paint, stave, currentNote);
					break;
				case 511:
				case 512:
				case 513:
				case 514:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 504:
				case 505:
				case 506:
				case 507:
					paint.setColor(Settings.noteColor);
					// Score marks are drawn only for stave modes 1 to 4, 6 to 8 and 10; every
					// other mode draws nothing for values 504 to 507.
					switch(stave.mode) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
					case 10:
						drawScoreMark(canvas, paint, stave, currentNote);
						break;
					}
					break;
				case 520:
					drawRest(canvas, paint, stave, currentNote);
					break;
				case 525:
					drawMultiRest(canvas, paint, stave, currentNote);
					break;
				}

				if (currentNote.annotations != null)
					for (Lyric textItem : currentNote.annotations) {
						drawTextItem(canvas, paint, currentNote, textItem);
					}
			}
			break;

		case 10000:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 2), (int)noteY) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 2), (int)(noteY + Stave.unitSize * 7))) {
				paint.setStyle(Paint.Style.STROKE);
				drawTuningMark(canvas, paint, stave, (Integer)currentNote.value, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode);
			}
			break;
		case 10100:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 2), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 7), (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Kind 10100 requires value to be a KeySignature.
				drawMark(canvas, paint, stave, ((KeySignature)currentNote.value).getKey(), resolveStepIndex(currentNote), (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode);
			}
			break;
		case 10200:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 4), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 4), (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(Note.strokeWidth);
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode)
					paint.setColor(Settings.selectedColor);
				paint.setTextSize(Stave.unitSize * 2.7f);
				paint.setTextAlign(Paint.Align.CENTER);
				// Mode 10 places the time signature numbers around centerY, which is a field and
				// not set in this method; other modes place them around the item's own y.
				if (stave.mode == 10) {
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeats(),
							columnX + Stave.unitSize * .4f, centerY - .035f * Stave.unitSize, paint);
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeatUnit(),
							columnX + Stave.unitSize * .4f, centerY + 1.97f * Stave.unitSize, paint);
				}
				else {
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeats(),
							columnX + Stave.unitSize * .4f, noteY - 1.035f * Stave.unitSize, paint);
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeatUnit(),
							columnX + Stave.unitSize * .4f, noteY + 0.97f * Stave.unitSize, paint);
				}
			}
			break;
		case 10310:
			if (visibleRect.contains((int)columnX, (int)noteY) ||
					visibleRect.contains((int)columnX, (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.STROKE);
				
				if (Settings.stackMode) {
					int stepIndex = currentNote.getStepIndex(currentNote);
					// the next beat, or else the first beat of the next group, decides whether this item repeats
					boolean isDownbeatRepeat = false;
					boolean isTopRowRepeat = false;
					if (Settings.stackMode && !Settings.topPage) {
						// In the bottom page the next beat of this group decides. If that beat or
						// its bar entry is null, beat 1 of the next group is checked instead.
						// Element 6 of the entry is compared with this item's step index.
						if (Score.instance().bottomGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1) != null &&
								Score.instance().bottomGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1).get(currentNote.bar) != null)
							isDownbeatRepeat = (Integer) Score.instance().bottomGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1).get(currentNote.bar).get(6) == stepIndex;
						else
							isTopRowRepeat =
									Score.instance().bottomGroups.get(currentNote.groupStart + 1) != null &&
									Score.instance().bottomGroups.get(currentNote.groupStart + 1).beats.get(1) != null &&
									Score.instance().bottomGroups.get(currentNote.groupStart + 1).beats.get(1).get(currentNote.bar) != null &&
									(Integer) Score.instance().bottomGroups.get(currentNote.groupStart + 1).beats.get(1).get(currentNote.bar).get(6) == stepIndex;
					} else if (Settings.stackMode && Settings.topPage) {
						// In the top page, bar numbers are offset by 1000, so 1000 is subtracted
						// before indexing the top groups.
						if (Score.instance().topGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1) != null &&
								Score.instance().topGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1).get(currentNote.bar - 1000) != null)
							isDownbeatRepeat = (Integer) Score.instance().topGroups.get(currentNote.groupStart).beats.get(currentNote.beatIndex + 1).get(currentNote.bar - 1000).get(6) == stepIndex;
						else
							isTopRowRepeat = Score.instance().topGroups.get(currentNote.groupStart + 1) != null &&
									Score.instance().topGroups.get(currentNote.groupStart + 1).beats.get(1) != null &&
									Score.instance().topGroups.get(currentNote.groupStart + 1).beats.get(1).get(currentNote.bar - 1000) != null &&
									(Integer) Score.instance().topGroups.get(currentNote.groupStart + 1).beats.get(1).get(currentNote.bar - 1000).get(6) == stepIndex;
					}
					if (isDownbeatRepeat || isTopRowRepeat) { // draw repeat mark
						// When the item repeats, 10314 is drawn as 10311 and 10316 as 10315; every
						// other value is drawn unchanged. The last two flags are swapped compared
						// with the non-repeat call.
						if ((Integer)currentNote.value == 10314) {
							drawStaveItem(canvas, paint, stave, 10311, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode, false, true);
						} else if ((Integer)currentNote.value == 10316) {
							drawStaveItem(canvas, paint, stave, 10315, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode, false, true);
						} else
							drawStaveItem(canvas, paint, stave, (Integer)currentNote.value, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode, false, true);
					} else {
						drawStaveItem(canvas, paint, stave, (Integer)currentNote.value, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode, true, false);
					}
				}
				else { // not in stack mode
					drawStaveItem(canvas, paint, stave, (Integer)currentNote.value,
							currentNote.getStepIndex(currentNote), currentNote.beatIndex,
							(currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode, true, false);
				}
			}
			break;
		case 10403: // tempo mark
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 20), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 30), (int)(noteY + Stave.unitSize * 4))) {

				// In stack mode the tempo mark is shifted: on the bottom page it moves 1 unit
				// left, and on the top page it starts at the left margin, 0.2 units lower. This
				// changes the columnX field, so the label block at the end of the method sees the
				// shifted value.
				if (Settings.stackMode && !Settings.topPage)
					columnX -= Stave.unitSize * 1;

				else if (Settings.stackMode && Settings.topPage) {
					columnX = Score.leftMargin;
					noteY += Stave.unitSize * .2f;
				}
					
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode)
					paint.setColor(Settings.selectedColor);
				// values[0] is the tempo, values[1] is the beat unit code and values[2] is
				// optional text. Indexes 0 and 1 must parse as integers.
				String[] values = (String[])currentNote.value;
				float textWidth = 0;
				if (values[2] != null) {
					// The placeholder text is skipped, leaving textWidth at 0, so the glyph starts
					// at columnX.
					if (!values[2].equalsIgnoreCase("(No Tempo Text)")) {
						paint.setStyle(Paint.Style.FILL);
						paint.setTextSkewX(-.25f);
						paint.setTextSize(1.3f * Stave.unitSize);
						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(values[2], columnX, noteY
								- (stave.mode == 10 ?
										1.4f * Stave.unitSize :
										.7f * Stave.unitSize), paint);
						// The measured width includes a trailing space, which keeps a gap between
						// the text and the beat glyph.
						textWidth = paint.measureText(values[2] + " ");
						paint.setTextSkewX(0);
						paint.setTextAlign(Paint.Align.CENTER);
					}
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSkewX(-.25f);
				paint.setTextSize(1.3f * Stave.unitSize);
				paint.setTextAlign(Paint.Align.LEFT);
				
				// the beat unit glyph, dotted ones followed by a dot
				switch (Integer.parseInt(values[1])) {
				case 1:
					canvas.drawText("\ue1d2", columnX + textWidth + .2f *
							Stave.unitSize, noteY
							- (stave.mode == 10 ?
									1.95f * Stave.unitSize :
									1.25f * Stave.unitSize), paint);
					break;
				case 2:
					canvas.drawText("\ue1d3", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 3:
					canvas.drawText("\ue1d5", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 4:
					canvas.drawText("\ue1d7", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 5:
					canvas.drawText("\ue1d9", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 6:
					canvas.drawText("\ue1db", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.2f * Stave.unitSize :
									.5f * Stave.unitSize), paint);
					break;
				case 9: {
					canvas.drawText("\ue1d3", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					// The dot is placed after the note glyph's measured width plus 0.19 units.
					// Codes 11 and 12 instead pull the dot back by 0.3 and 0.25 units.
					float dotOffset = paint.measureText("\ue1d3") + .19f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);					
					break;
				}
				case 10: {
					canvas.drawText("\ue1d5", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue104") + .19f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);
					break;
				}
				case 11: {
					canvas.drawText("\ue1d7", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue1d7") - .3f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);
					break;
				}
				case 12: {
					canvas.drawText("\ue1d9", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue1d9") - .25f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.75f * Stave.unitSize), paint);
					break;
				}
				}
				
				paint.setTextSize(1.5f * Stave.unitSize);
				// The "=" and the tempo number sit at fixed offsets of 0.8 and 2.4 units past
				// textWidth, regardless of which glyph was drawn.
				canvas.drawText(" = ", columnX + textWidth + .8f * Stave.unitSize, noteY -
						(stave.mode == 10 ? 1.35f * Stave.unitSize :
							.65f * Stave.unitSize), paint);
				paint.setTextSize(1.3f * Stave.unitSize);
				canvas.drawText("" + Articulation.convertTempo(Integer.parseInt(values[0]),
						Integer.parseInt(values[1])), columnX + textWidth + 2.4f * Stave.unitSize, noteY -
								(stave.mode == 10 ? 1.4f * Stave.unitSize :
									.7f * Stave.unitSize), paint);
				// Skew and alignment are reset because paint is shared with later draws, which
				// expect centred, unskewed text.
				paint.setTextSkewX(0);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			break;
		case 10600:
			int stepIndex = Score.staveIndex(stave);
			// Stave names are not drawn in stack mode. A stave index beyond the end of
			// hiddenStaveNames counts as not hidden.
			if (!Settings.stackMode && (Settings.hiddenStaveNames.size() <= stepIndex || !Settings.hiddenStaveNames.get(stepIndex)) &&
					(visibleRect.contains((int)(columnX - Stave.unitSize * 20), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 30), (int)(noteY + Stave.unitSize * 4)))) {
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printMode)
					paint.setColor(Settings.selectedColor);
				Instrument value = (Instrument)currentNote.value;
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(Note.strokeWidth);
				paint.setTextSize(Stave.unitSize * 1.5f);
				paint.setTextAlign(Paint.Align.LEFT);
				int i = Stave.indexAmongSameInstrument(stave);
				// A number is appended only when the stave's index among staves of the same
				// instrument is above 0, for example "Violin 2"; index 0 shows the bare name.
				String id = i > 0 ? " " + i : "";
				canvas.drawText(value.fullName + id, columnX, noteY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			break;
		}

		// Mode 10 staves never show the index or pitch labels.
		if (stave.mode == 10) {
			// do nothing
		}
		else if (currentNote.kind == 0 &&
				(visibleRect.contains((int)(columnX - Stave.unitSize * 3), (int)(noteY - Stave.unitSize * 4)) ||
				visibleRect.contains((int)(columnX + Stave.unitSize * 3), (int)(noteY + Stave.unitSize * 4)))) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Settings.labelColor);
			paint.setTextSize(.8f * Stave.unitSize);
			paint.setTextAlign(Paint.Align.CENTER);
			String text;
			if (Settings.showNoteIndex && !Settings.topPage) {
				canvas.drawText("" + currentNote.index, columnX, noteY - .65f * Stave.unitSize, paint);
			}
			if (Settings.showPitchNames) {
				// Accidental letters are replaced by glyph characters before their length is
				// checked, so a name such as "Cs" becomes two characters, drawn as a small letter
				// and a larger glyph.
				text = currentNote.pitchName.replace('#', '\ue262').replace
						('b', '\ue260').replace('s', '\ue263').replace
						('f', '\ue264').replace('n', '\ue261');
				if (text.length() == 2) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(0, 1), columnX - .25f * Stave.unitSize, noteY + .3f * Stave.unitSize , paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + .05f * Stave.unitSize, paint);
				}
				else if (text.length() == 1)
					canvas.drawText(text, columnX, noteY + .3f * Stave.unitSize, paint);
			}
			if (Settings.showFullNames && !Settings.topPage) {
				text = currentNote.fullName.replace('#', '\ue262').replace('b',
						'\ue260').replace('s', '\ue263').replace
						('f', '\ue264').replace('n', '\ue261');
				// Three-character full names draw the middle character larger than the outer two;
				// names of any other length than 2 or 3 are not drawn.
				if (text.length() == 3) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(0, 1), columnX - .25f * Stave.unitSize, noteY + 1.35f * Stave.unitSize , paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + 1.25f * Stave.unitSize, paint);
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(2, 3), columnX + .75f * Stave.unitSize, noteY + 1.35f * Stave.unitSize , paint);					
				}
				else if (text.length() == 2) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText(text.substring(0, 1), columnX - .25f * Stave.unitSize,
							noteY + 1.35f * Stave.unitSize, paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + 1.25f * Stave.unitSize, paint);
				}
			}
			// The colour is restored at the end because the shared paint carries into the next
			// item's draw.
			paint.setColor(Settings.noteColor);
		}
		
	}

}
