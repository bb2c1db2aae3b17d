package com.velmefen.scorefastfree;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppState;
import unnamed.GestureHelper;
import unnamed.HistoryUtil;
import unnamed.InstrumentNonMidi;
import unnamed.KeySignature;
import unnamed.Notation;
import unnamed.PasteTask;
import unnamed.Score;
import unnamed.ScoreAppUtil;
import unnamed.Stave;
import unnamed.TimeSignature;
import unnamed.TupletHelper;

/**
 * Horizontally scrolling view of the score. addNotation2 checks a tap against the layout and
 * editing rules, then adds the chosen notation to the Score singleton's stave or rejects it with a
 * message.
 */
public class ScoreView extends HorizontalScrollView
{
	/**
	 * -1 means nothing is selected. addNotation2 resets it after each insert or rejection that
	 * should end the selection.
	 */
	public static int selectedIndex = -1;

	public static Object cachedValue = null;

	/**
	 * Passed unchanged to every addNote call made here.
	 */
	public static List<Integer> hiddenNotationCodes = null;

	public PointF anchorPoint;

	public PointF endPoint;

	private int stateValue;

	protected Score score = null;

	private float dragOffset = 0.0F;
	private boolean dragging = false;
	private boolean drawEnabled = true;
	private boolean isScrolling = false;
	private Rect visibleRect = new Rect();

	private Notation selectedElement = null;
	private Stave currentStaff = null;

	private float centerY = 0.0F;
	private float baseY = 0.0F;

	private float columnX = 0.0F;
	private float noteY = 0.0F;
	private Stave currentItem = null;

	private float bufferY = 0.0F;

	public ArrayList<Integer> notationIndices = new ArrayList<>();
	private float accumulatedOffset = 0.0F;
	private HashMap<String, Integer> durationMap = null;
	protected SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

	private Paint paint;

	private GestureHelper gestureHelper;

	// Note codes above 220110 are tuplet notes; 301 is the code skipped when looking for neighbouring notations.
	public Notation addNotation2(int staveIndex, int chosenNotationCode, Object notationExtra)
	{
		this.score = Score.getInstance();
		boolean outOfRange = false;
		ArrayList hiddenRestPositions = null;
		boolean tryAgain;
		// tryAgain is set when a note (0) or rest (500) arrives with no extra or a negative one.
		// In that case no duration can be worked out and the method reports an internal error. The
		// extra is read as an Integer, so for these codes it must be one.
		if (chosenNotationCode != 0 && chosenNotationCode != 500 || notationExtra != null && ((Integer) notationExtra).intValue() >= 0)
		{
			tryAgain = false;
		} else
		{
			tryAgain = true;
		}
		Stave staff = this.score.staves.get(staveIndex);
		int offset;
		if (staff.instrument.isTransposing)
		{
			offset = AppState.instrumentOffset;
		} else
		{
			offset = 0;
		}
		// The y is adjusted to the stave before the pitch lookup, because midiNumber is read from
		// this adjusted y.
		this.anchorPoint.y = adjustYForStave(staff, this.anchorPoint.y);
		int defaultPitch = staff.defaultPitch;
		// Mode 10 staves ignore the vertical position and always use the stave's default pitch.
		int midiNumber = staff.mode != 10 ? staff.getMidiNumberForY(this.anchorPoint.y) : defaultPitch;
		boolean isBeyondLastBarLine;
		// While finalBarLineIndex is negative, a tap to the right of finalBarX is refused for
		// every code except a bar line (10310). A bar line whose extra is 10311 is never refused
		// here.
		if (Score.finalBarLineIndex < 0)
		{
			if (chosenNotationCode == 10310 && ((Integer) notationExtra).intValue() == 10311)
			{
				isBeyondLastBarLine = false;
			} else if (chosenNotationCode != 10310 && this.anchorPoint.x > Score.finalBarX)
			{
				isBeyondLastBarLine = true;
			} else
			{
				isBeyondLastBarLine = false;
			}
		} else
		{
			isBeyondLastBarLine = false;
		}
		Notation addedNotation;
		// Every gate must pass before anything is added: a pitch was found, the tap lies between
		// startY and endY, the tap is right of the scroll limit (which limit depends on
		// snapToTouch), tryAgain is false, and the tap is not past the last bar line.
		if (midiNumber >= 0 && this.anchorPoint.y <= staff.endY && this.anchorPoint.y >= staff.startY
				&& (AppState.snapToTouch ? this.anchorPoint.x > Score.scrollLimitX : this.anchorPoint.x > Score.scrollLimitXAlt)
				&& !tryAgain && !isBeyondLastBarLine)
		{
			boolean didAddInstrument;

			// =====================================================================================
			//		Insert instrument(s)
			// =====================================================================================
			if (chosenNotationCode == 10601 && notationExtra != null && notationExtra.getClass().equals(InstrumentNonMidi.class))
			{
				ArrayList<Stave> insertedStaves = null;
				int count = 0;
				// A tap above the first stave line of stave 0 inserts the new instrument(s) at the
				// very top of the score.
				if (staveIndex == 0 && this.anchorPoint.y < staff.staveY)
				{
					// A program number of 148 or more with the full 0..127 range stands for an
					// instrument group. Each member is inserted at the next index, so the group
					// keeps its order. insertedStaves keeps only the last addInstrument result,
					// and an unlisted group number inserts nothing.
					if (((InstrumentNonMidi) notationExtra).programNumber >= 148 && ((InstrumentNonMidi) notationExtra).standardRangeLowestMidi == 0
							&& ((InstrumentNonMidi) notationExtra).standardRangeHighestMidi == 127)
					{
						int groupOffset = 0;
						switch (((InstrumentNonMidi) notationExtra).programNumber)
						{
						case 148:
							insertedStaves = null;
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(148))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								count++;
								groupOffset++;
							}
							break;
						case 149:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(149))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 150:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(150))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 151:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(151))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						default:
							break;
						}
					} else
					{
						insertedStaves = this.score.addInstrument((InstrumentNonMidi) notationExtra, staveIndex);
						count = 1;
					}
					// New staves were inserted at index 0, so their false flags go at the front
					// and every existing flag moves down by count.
					if (!AppState.selectedFlags.isEmpty())
					{
						int capacity = AppState.selectedFlags.size() + count;
						List flags = new ArrayList<>(capacity);
						for (int flagIndex = 0; flagIndex < count; flagIndex++)
						{
							flags.add(Boolean.valueOf(false));
						}
						for (Boolean flag : AppState.selectedFlags)
						{
							flags.add(flag);
						}
						AppState.selectedFlags.clear();
						AppState.selectedFlags.addAll(flags);
					}
				} else
				{
					int insertIndex;
					// Mode 6 staves insert two places after the tapped index. Every other mode
					// inserts one place after it.
					if (staff.mode == 6)
					{
						insertIndex = staveIndex + 2;
					} else if (staff.mode == 7)
					{
						insertIndex = staveIndex + 1;
					} else if (staff.mode == 8)
					{
						insertIndex = staveIndex + 1;
					} else
					{
						insertIndex = staveIndex + 1;
					}
					if (((InstrumentNonMidi) notationExtra).programNumber >= 148 && ((InstrumentNonMidi) notationExtra).standardRangeLowestMidi == 0
							&& ((InstrumentNonMidi) notationExtra).standardRangeHighestMidi == 127)
					{
						int groupOffset = 0;
						switch (((InstrumentNonMidi) notationExtra).programNumber)
						{
						case 148:
							{
								insertedStaves = null;
								count = 0;
								int firstGroupOffset = 0;
								for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(148))
								{
									insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + firstGroupOffset);
									count++;
									firstGroupOffset++;
								}
								break;
							}
						case 149:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(149))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 150:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(150))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 151:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(151))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						default:
							break;
						}
					} else
					{
						insertedStaves = this.score.addInstrument((InstrumentNonMidi) notationExtra, insertIndex);
						count = 1;
					}
					if (!AppState.selectedFlags.isEmpty())
					{
						// selectedFlags holds one entry per stave and must stay aligned after an
						// insert. oldCount is taken after the insert, so the new staves are
						// subtracted from it. Example: 4 staves, tapped index 1, 2 staves
						// inserted. The size is now 6, so oldCount is 4, and the new list is
						// flags[0..1], false, false, flags[2..3].
						int tappedIndex = Score.barIndexOf(staff);
						int oldCount = Score.getStaves().size() - count;
						int capacity = AppState.selectedFlags.size() + count;
						List flags = new ArrayList<>(capacity);
						for (int flagIndex = 0; flagIndex < tappedIndex + 1; flagIndex++)
						{
							flags.add(AppState.selectedFlags.get(flagIndex));
						}
						for (int flagIndex = 0; flagIndex < count; flagIndex++)
						{
							flags.add(Boolean.valueOf(false));
						}
						for (int flagIndex = tappedIndex + 1; flagIndex < oldCount; flagIndex++)
						{
							flags.add(AppState.selectedFlags.get(flagIndex));
						}
						AppState.selectedFlags.clear();
						AppState.selectedFlags.addAll(flags);
					}
				}
				if (insertedStaves != null && !insertedStaves.isEmpty())
				{
					Score.clearSelection();
					Score.refreshStaves();
					Score.selectedTouchX = -1.0F;
					Score.rebuildLayout();
					Score.setAnchor(-1);
					Score.currentPageNumber = 1;
					// Scrolls so that the first inserted stave appears with four unit sizes of
					// space above it.
					ScoreActivity.sceneScroller.scrollToPosition(0, (int) (insertedStaves.get(0).staveY - Stave.unitSize * 4.0F));
				}
				didAddInstrument = true;
				// Clearing the selection stops the same instrument from being inserted again on
				// the next tap.
				ScoreView.selectedIndex = -1;
			} else
			{
				didAddInstrument = false;
			}
			if (!didAddInstrument)
			{
				boolean barComplete = false;
				boolean canAdd;

				// =====================================================================================
				//		Maximum number of bars
				// =====================================================================================
				if (chosenNotationCode != 10310)
				{
					// Bar numbers are stored as negatives, as the *-1 in every message shows. A
					// bar at or below maxBars is therefore past the limit. Example: maxBars -11
					// shows the user a limit of 10 bars. Bar lines (10310) skip this check.
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					if (previousBarLine == null)
					{
						canAdd = false;
						Log.e("ScoreView",
								"addNotation() :: previousBarLineNotation was null when checking for adding past AppState.maximumNumberOfBars - fix!!!");
					} else if (previousBarLine.barNumberOf(previousBarLine) <= AppState.maxBars)
					{
						canAdd = false;
						ScoreAppUtil.showMessageDialog("Maximum number of bars added.",
								"You have already added the maximum number of bars (" + (AppState.maxBars + 1) * -1
										+ ") available in " + AppState.scoreKind + ". No more bars can be added to that " + staff.instrument.fullName
										+ " stave.",
								AppState.appName
										+ " has no limit on the number of bars that can be added to any instrument's stave(s).");
					} else
					{
						canAdd = true;
					}
				} else
				{
					canAdd = true;
				}

				// =====================================================================================
				//		Check key signature and time signature are not split from the bar line
				// =====================================================================================
				if (canAdd && chosenNotationCode != 10000)
				{
					// A notation may not split a bar line from the key signature straight after
					// it. Code 10000 is exempt from this guard. The next guard, which keeps a key
					// signature and its time signature together, exempts only -1.
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					Notation nextNotation = staff.getNoteAfter(offset, this.anchorPoint.x);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 10310 && nextNotation.kind == 10100)
					{
						canAdd = false;
						if (chosenNotationCode != 10981)
						{
							ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
									+ " between a bar line and its immediately following key signature.", -1, false);
						} else
						{
							ScoreAppUtil.showToast("You cannot paste your selection between a bar line and its immediately following key signature.",
									-1, false);
						}
					}
				}
				if (canAdd && chosenNotationCode != -1)
				{
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					Notation nextNotation = staff.getNoteAfter(offset, this.anchorPoint.x);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 10100 && nextNotation.kind == 10200)
					{
						canAdd = false;
						if (chosenNotationCode != 10981)
						{
							ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
									+ " between a key signature and its immediately following time signature.", -1,
									false);
						} else
						{
							ScoreAppUtil.showToast("You cannot paste your selection between a key signature and its immediately following time signature.",
									-1, false);
						}
					}
				}

				// =====================================================================================
				//		Check tuplet notes are contiguous before adding
				// =====================================================================================
				if (canAdd && chosenNotationCode != -1)
				{
					// Code 301 is skipped on both sides, so it never counts as the neighbour when
					// deciding whether the tap lies inside a tuplet.
					Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
					Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 0 && nextNotation.kind == 0
							&& ((Integer) previousNotation.value).intValue() > 220110 && ((Integer) nextNotation.value).intValue() > 220110)
					{
						int groupA = TupletHelper.getTupletGroupId((Integer) previousNotation.value);
						int groupB = TupletHelper.getTupletGroupId((Integer) nextNotation.value);
						// Between two notes of the same tuplet group, only a bar line (10310) is
						// accepted. A dynamic (10800) is also let through when the previous note's
						// last digit is neither 0 nor 2. A note is refused with the tuplet-chord
						// message, and any other code with the plain tuplet message.
						if (groupA == groupB && (groupA != groupB || chosenNotationCode != 10800 || ((Integer) previousNotation.value).intValue() % 10 == 0
								|| ((Integer) previousNotation.value).intValue() % 10 == 2))
						{
							if (chosenNotationCode == 0 && ((Integer) previousNotation.value).intValue() % 10 != 0
									&& ((Integer) previousNotation.value).intValue() % 10 != 2)
							{
								canAdd = false;
								if (chosenNotationCode != 10981)
								{
									ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
											+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
											+ AppState.editionName, -1, false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Paste not possible.",
											"You cannot paste your selection between notes of a tuplet.",
											"Please try again.");
								}
							} else if (chosenNotationCode != 10310)
							{
								canAdd = false;
								if (chosenNotationCode != 10981)
								{
									ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra) + " between notes of a tuplet.", -1,
											false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Paste not possible.",
											"You cannot paste your selection between notes of a tuplet.",
											"Please try again.");
								}
							}
						}
					}
				}
				boolean addToChord;

				// =====================================================================================
				//		Notes and rests
				// =====================================================================================
				if (canAdd && chosenNotationCode == 0 || chosenNotationCode == 500)
				{
					int duration = Notation.sizeOf(chosenNotationCode, notationExtra);
					// On transposing staves, a note tapped inside an existing note's or rest's
					// bounds snaps to that notation's x. If the durations match, the note joins it
					// as a chord. A key signature neighbour is replaced by the notation before it.
					// Tuplet notes (above 220110) are never snapped to.
					if (canAdd && staff.instrument.isTransposing && chosenNotationCode == 0)
					{
						Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
						if (previousNotation.kind == 10100)
						{
							Notation noteBefore = staff.getNoteBeforeOf(offset, previousNotation.position.x);
							if (noteBefore != null)
							{
								previousNotation = noteBefore;
							}
						}
						Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
						if (previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() < 220110 && previousNotation.sizeX == duration
								&& previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							// A neighbour carrying 10501 cannot take a chord note, so the add is
							// refused.
							if (previousNotation.drawCommands != null && previousNotation.drawCommands.contains(10501))
							{
								Notation barLine = staff.getPreviousBarLine(offset, previousNotation.position.x);
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + barLine.barNumberOf(barLine) * -1
										+ ", because in this version of " + AppState.appVersion
										+ " a note can only be positioned with the first note of an existing tied note to form a tied note chord.",
										-1, staff.instrument.isTransposing);
								addToChord = false;
								canAdd = false;
							} else
							{
								this.anchorPoint.x = previousNotation.position.x;
								addToChord = true;
							}
						} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() < 220110 && nextNotation.sizeX == duration
								&& nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							if (nextNotation.drawCommands != null && nextNotation.drawCommands.contains(10501))
							{
								canAdd = false;
								Notation barLine = staff.getPreviousBarLine(offset, nextNotation.position.x);
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + barLine.barNumberOf(barLine) * -1
										+ ", because in this version of " + AppState.appVersion
										+ " a note can only be positioned with the first note of an existing tied note to form a tied note chord.",
										-1, staff.instrument.isTransposing);
								addToChord = false;
							} else
							{
								this.anchorPoint.x = nextNotation.position.x;
								addToChord = true;
							}
						} else if (previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() < 220110 && previousNotation.sizeX != duration
								&& previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							this.anchorPoint.x = previousNotation.position.x;
							addToChord = false;
						} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() < 220110 && nextNotation.sizeX != duration
								&& nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							this.anchorPoint.x = nextNotation.position.x;
							addToChord = false;
						} else if (previousNotation.kind == 500 && previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							this.anchorPoint.x = previousNotation.position.x;
							addToChord = false;
						} else if (nextNotation != null && nextNotation.kind == 500 && nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							this.anchorPoint.x = nextNotation.position.x;
							addToChord = false;
						} else
						{
							addToChord = false;
						}
						// Undo/redo overrides the snap decision. A replay that is not pending
						// never forms a chord, and a pending replay always does.
						if (AppState.isUndoRedo && !AppState.isUndoRedoPending)
						{
							addToChord = false;
						} else if (AppState.isUndoRedo && AppState.isUndoRedoPending)
						{
							addToChord = true;
						}
					} else
					{
						addToChord = false;
					}

					// =====================================================================================
					//		Not between notes of a tie
					// =====================================================================================
					if (canAdd)
					{
						Notation previousNote = staff.getPreviousNote(offset, this.anchorPoint.x);
						// A note may not go where the previous note carries 10500. The error
						// message calls this placing it between the notes of a tie. Undo/redo
						// skips this check.
						if (!AppState.isUndoRedo && previousNote != null && previousNote.drawCommands != null && previousNote.drawCommands.contains(10500))
						{
							canAdd = false;
							Notation tappedNotation;
							if (AppState.snapToTouch)
							{
								// With snapToTouch, the bar number is taken from endPoint mapped
								// onto the current page rather than from anchorPoint.
								tappedNotation = staff.getNoteAt(Score.mapPoint(Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), this.endPoint, -1, false).x);
							} else
							{
								tappedNotation = staff.getNoteAt(this.anchorPoint.x);
							}
							ScoreAppUtil.showToast("It is not possible to insert a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + tappedNotation.barNumberOf(tappedNotation) * -1
									+ ", between notes of a tie.", -1, true);
						}
					}

					// =====================================================================================
					//		Total duration does not exceed the time signature
					// =====================================================================================
					if (canAdd)
					{
						TimeSignature timeSignature = staff.getTimeSignatureAt(offset, this.anchorPoint.x);
						if (timeSignature != null)
						{
							// Bar length is beats times the unit's duration, so 3/8 gives 3 *
							// DURATION_EIGHTH. A beat unit not listed keeps the quarter default.
							int beatLength = Notation.DURATION_QUARTER;
							switch (timeSignature.getBeatUnit())
							{
							case 1:
								beatLength = Notation.DURATION_WHOLE;
								break;
							case 2:
								beatLength = Notation.DURATION_HALF;
								break;
							case 4:
								beatLength = Notation.DURATION_QUARTER;
								break;
							case 8:
								beatLength = Notation.DURATION_EIGHTH;
								break;
							case 16:
								beatLength = Notation.DURATION_SIXTEENTH;
								break;
							case 32:
								beatLength = Notation.DURATION_THIRTY_SECOND;
								break;
							default:
								break;
							}
							int barLength = timeSignature.getBeats() * beatLength;
							if (duration > barLength)
							{
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " to a " + timeSignature.getBeats() + "/"
										+ timeSignature.getBeatUnit() + " bar as there would then be too many beats in the bar.", -1,
										false);
								canAdd = false;
							} else
							{
								Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
								Notation nextBarLine = staff.getNextBarLine(offset, this.anchorPoint.x);
								if (nextBarLine != null)
								{
									// When a next bar line exists, the bar's content is summed
									// between the two bar lines. A chord note adds no duration, so
									// it skips the overflow test.
									int usedBeats = staff.sumDurations(staff.getNotationsBetween(offset, previousBarLine, nextBarLine));
									if (!addToChord && usedBeats + duration > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar "
												+ previousBarLine.barNumberOf(previousBarLine) * -1
												+ ", as there would then be too many beats in the bar.", -1, true);
										canAdd = false;
									}
								} else if (!addToChord)
								{
									// Last, open bar. On transposing staves, a tap into a later
									// bar than the one just after a bar line, clef, key or time
									// signature first fills the skipped bars with hidden whole-bar
									// rests. The x then moves to just after the tapped bar's time
									// signature, else its key signature, else its bar line.
									Notation barNotation;
									if (staff.instrument.isTransposing)
									{
										Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
										if (previousNotation.kind == 10310 || previousNotation.kind == 10000 || previousNotation.kind == 10100 || previousNotation.kind == 10200)
										{
											if (previousNotation.kind == 10000 || previousNotation.kind == 10100 || previousNotation.kind == 10200)
											{
												previousNotation = staff.getPreviousBarLine(offset, previousNotation.position.x);
											}
											if (AppState.snapToTouch)
											{
												barNotation = staff.getNoteAt(Score.mapPoint(Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), this.endPoint, -1,
														false).x);
											} else
											{
												barNotation = staff.getNoteAt(this.anchorPoint.x);
											}
											if (barNotation != null && barNotation.barNumberOf(barNotation) != previousNotation.barNumberOf(previousNotation))
											{
												// Fill the skipped bars with hidden whole bar rests first
												Object[] result = staff.addHiddenWholeBarRestsToBars(offset, previousNotation, barNotation);
												float restsEndX = (Float) result[0];
												if (restsEndX != -1.0F)
												{
													// The global hiddenRestPositions is set only when it
													// is still null. The local copy is the one passed to
													// addNote.
													if (AppState.hiddenRestPositions == null)
													{
														AppState.hiddenRestPositions = (ArrayList) result[1];
													}
													hiddenRestPositions = (ArrayList) result[1];
													Notation timeSignatureNotation = staff.getTimeSignatureInBar(offset, restsEndX, barNotation.barNumberOf(barNotation));
													if (timeSignatureNotation != null)
													{
														this.anchorPoint.x = Notation.widthOf(10200, timeSignatureNotation.value) + timeSignatureNotation.position.x;
													} else
													{
														Notation keySignatureNotation = staff.getKeySignatureInBar(offset, restsEndX, barNotation.barNumberOf(barNotation));
														if (keySignatureNotation != null)
														{
															this.anchorPoint.x = Notation.widthOf(((KeySignature) keySignatureNotation.value).getKeyIndex(),
																	staff.getKeyWidth(offset, keySignatureNotation.position.x)) + keySignatureNotation.position.x;
														} else
														{
															this.anchorPoint.x = Notation.widthOf(10310, Integer.valueOf(10311)) + restsEndX;
														}
													}
												} else
												{
													Log.e("ScoreView",
															"addNotation() :: Did not add hidden whole bar rest(s) successfully! Fix!");
													// If the rests could not be added, the count falls
													// back to the bar of the previous bar line.
													barNotation = previousBarLine;
													hiddenRestPositions = null;
												}
											} else
											{
												barNotation = previousBarLine;
												hiddenRestPositions = null;
											}
										} else
										{
											barNotation = previousBarLine;
											hiddenRestPositions = null;
										}
									} else
									{
										barNotation = previousBarLine;
										hiddenRestPositions = null;
									}
									int usedBeats = staff.sumDurationAt(offset, barNotation.position.x);
									if (usedBeats + duration > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + "" + " in bar "
												+ barNotation.barNumberOf(barNotation) * -1
												+ ", as there would then be too many beats in the bar."
												+ (staff.instrument.isTransposing && chosenNotationCode == 0
														? " If adding to a chord, please ensure you tap directly above or below other notes in the chord."
														: ""), -1, staff.instrument.isTransposing);
										canAdd = false;
									} else if (usedBeats + duration == barLength)
									{
										barComplete = true;
									}
								} else
								{
									// A chord note in the last bar is refused only if the bar is
									// already over length. It marks the bar complete only during
									// undo/redo.
									int usedBeats = staff.sumDurationAt(offset, previousBarLine.position.x);
									if (usedBeats > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + "" + " in bar "
												+ previousBarLine.barNumberOf(previousBarLine) * -1
												+ ", as there would then be too many beats in the bar."
												+ (staff.instrument.isTransposing && chosenNotationCode == 0
														? " If adding to a chord, please ensure you tap directly above or below other notes in the chord."
														: ""), -1, staff.instrument.isTransposing);
										canAdd = false;
									}
									if (AppState.isUndoRedo && usedBeats == barLength)
									{
										barComplete = true;
									} else
									{
										barComplete = false;
									}
								}
							}
							// An out-of-range pitch does not stop the add. It only shows a warning
							// and later sets outOfRange on the added note.
							if (canAdd && chosenNotationCode == 0 && staff.mode != 10
									&& (staff.getMidiNumberForY(this.anchorPoint.y) > staff.rangeHighest || staff.getMidiNumberForY(this.anchorPoint.y) < staff.rangeLowest))
							{
								outOfRange = true;
								ScoreAppUtil.showToast("The pitch of a note(s) is outside the standard range of "
										+ (staff.instrument.fullName.startsWith("A") || staff.instrument.fullName.startsWith("E")
												|| staff.instrument.fullName.startsWith("I") || staff.instrument.fullName.startsWith("O")
												|| staff.instrument.fullName.startsWith("U") ? "an" : "a") + " " + staff.instrument.fullName + ".", -1, false);
							}
							// A tuplet note that fails ends tuplet entry. The pending selection,
							// the cached value and the options selection are cleared so that the
							// next tap does not continue the tuplet.
							if (!canAdd && notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110)
							{
								AppState.awaitingTuplet = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								OptionsView.clearSelection2();
								AppState.undoHistory.refresh();
							}
						} else
						{
							// No time signature applies here. Bar number -1 means the tap is
							// before the first time signature.
							Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
							if (previousBarLine != null)
							{
								if (previousBarLine.barNumberOf(previousBarLine) == -1)
								{
									ScoreAppUtil.showToast("You can't add a note or rest before the first time signature.", -1, false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Missing time signature.", "Please add a time signature.",
											"Sorry but I need a time signature or I can't do my job correctly.");
								}
							}
							canAdd = false;
							Log.e("ScoreView", "addNotation() :: Error getting previous time signature.");
							barComplete = false;
							outOfRange = false;
						}
					} else
					{
						barComplete = false;
						outOfRange = false;
					}

					// =====================================================================================
					//		Tuplet notes: same stave, correct place and order
					// =====================================================================================
					if (canAdd)
					{
						if (chosenNotationCode == 0)
						{
							Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
							if (previousNotation != null)
							{
								Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
								if (canAdd && notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110
										&& ((Integer) notationExtra).intValue() % 10 > 1)
								{
									// The entry under valueKeys[3] gives the note's place in its
									// tuplet, where 1 is the first note, as the check further down
									// shows.
									durationMap = TupletHelper.getTupletValues2(((Integer) notationExtra).intValue());
									// Every note after the first must go on the stave that holds
									// its group's first note. An empty group list is also refused.
									if (durationMap.get(TupletHelper.valueKeys[3]).intValue() != 1)
									{
										ArrayList<Notation> tupletNotations = TupletHelper.getNotationsInTuplet(TupletHelper.getTupletGroupId((Integer) notationExtra), staff);
										if (tupletNotations != null && !tupletNotations.isEmpty())
										{
											Notation firstTupletNotation = tupletNotations.get(0);
											if (staff.index != firstTupletNotation.staveIndex)
											{
												canAdd = false;
												ScoreAppUtil.showToast("You tapped the " + staff.instrument.fullName
														+ " stave. Please add the tuplet note to the "
														+ Score.getInstance().staves.get(Integer.valueOf(firstTupletNotation.staveIndex)).instrument.fullName
														+ " stave. Tuplet notes must be in the same stave. Please try again.",
														-1, true);
											}
										} else if (tupletNotations != null && tupletNotations.isEmpty())
										{
											canAdd = false;
											ScoreAppUtil.showToast("You tapped the " + staff.instrument.fullName
													+ " stave. Please add the tuplet note to the correct stave. Tuplet notes must be in the same stave. Please try again.",
													-1, true);
										}
									}
								}
								if (canAdd)
								{
									if (previousNotation != null && nextNotation != null && previousNotation.kind == 0 && nextNotation.kind == 0
											&& ((Integer) previousNotation.value).intValue() > 220110
											&& ((Integer) nextNotation.value).intValue() > 220110)
									{
										if (TupletHelper.getTupletGroupId((Integer) previousNotation.value) != TupletHelper.getTupletGroupId((Integer) nextNotation.value))
										{
											canAdd = true;
										} else
										{
											canAdd = false;
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.editionName, -1, false);
										}
									} else if (previousNotation != null && previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() > 220110
											&& previousNotation.sizeX == duration && previousNotation.position.x + Stave.unitSize * 0.5F >= this.anchorPoint.x
											&& previousNotation.position.x - Stave.unitSize * 0.5F <= this.anchorPoint.x)
									{
										canAdd = false;
										if (staff.instrument.isTransposing)
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " to form tuplet chords. Tuplet chords are not possible in this version of "
													+ AppState.editionName, -1, false);
										} else
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.editionName, -1, false);
										}
									} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() > 220110
											&& nextNotation.sizeX == duration && nextNotation.position.x + Stave.unitSize * 0.5F >= this.anchorPoint.x
											&& nextNotation.position.x - Stave.unitSize * 0.5F <= this.anchorPoint.x)
									{
										canAdd = false;
										if (staff.instrument.isTransposing)
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " to form tuplet chords. Tuplet chords are not possible in this version of "
													+ AppState.editionName, -1, false);
										} else
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.editionName, -1, false);
										}
									}
								}
								if (canAdd)
								{
									if (previousNotation != null)
									{
										if (notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110)
										{
											durationMap = TupletHelper.getTupletValues2(((Integer) notationExtra).intValue());
											if (durationMap.get(TupletHelper.valueKeys[3]).intValue() == 1)
											{
												// First note of a tuplet: the whole tuplet must fit in the bar
												if (staff.getBarWidth(staff.getTimeSignatureAt(offset, this.anchorPoint.x))
														- staff.sumDurations(staff.getNotationsBetween(offset, staff.getPreviousBarLine(offset, this.anchorPoint.x), staff.getNextBarLine(offset, this.anchorPoint.x)))
														< TupletHelper.getTupletBeats((Integer) notationExtra))
												{
													ScoreAppUtil.showToast("The tuplet you are trying to add to the " + staff.instrument.fullName
															+ " stave needs more beats than are available in the tapped bar.",
															-1, true);
													canAdd = false;
													AppState.awaitingTuplet = false;
													ScoreView.selectedIndex = -1;
													cachedValue = null;
													OptionsView.clearSelection2();
													AppState.undoHistory.refresh();
												}
											} else if (previousNotation.kind == 0)
											{
												if (((Integer) previousNotation.value).intValue() > 220110
														&& TupletHelper.getTupletGroupId((Integer) notationExtra) == TupletHelper.getTupletGroupId((Integer) previousNotation.value))
												{
													// A later tuplet note must directly follow the
													// previous note of its own group. Example: the
													// previous note is at place 2, so this one must be
													// at place 3.
													if (((Integer) TupletHelper.getTupletValues2(((Integer) previousNotation.value).intValue()).get(TupletHelper.valueKeys[3]))
															.intValue() + 1 != durationMap.get(TupletHelper.valueKeys[3]).intValue())
													{
														ScoreAppUtil.showToast("You touched the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
																-1, true);
														canAdd = false;
													}
												} else
												{
													ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
															-1, true);
													canAdd = false;
												}
											} else
											{
												ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
														-1, true);
												canAdd = false;
											}
										}
									} else
									{
										ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
												-1, true);
										canAdd = false;
										Log.e("ScoreView", "addNotation(...) :: previousNotation == null - fix!!!");
									}
								}
							} else
							{
								ScoreAppUtil.showToast("There has been a technical error (no previous notation could be found). We apologise for the inconvenience. Please try again.",
										-1, true);
								canAdd = false;
								Log.e("ScoreView", "addNotation(...) :: previousNotation == null - fix!!!");
							}
						}
						// Rests never join chords.
						if (canAdd && chosenNotationCode == 500)
						{
							addToChord = false;
						}
					}
				} else if (canAdd && chosenNotationCode == 500)
				{
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Dynamics
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10800)
				{
					if (notationExtra != null)
					{
						Notation targetNote = staff.getPreviousNote(offset, this.anchorPoint.x);
						Notation nextNote = staff.getNextNote(offset, this.anchorPoint.x);
						// A dynamic skips past one tuplet note whose last digit is 0 or 2 on each
						// side. If two such notes are in a row, that side has no target.
						if (targetNote != null && ((Integer) targetNote.value).intValue() > 220110
								&& (((Integer) targetNote.value).intValue() % 10 == 0 || ((Integer) targetNote.value).intValue() % 10 == 2))
						{
							targetNote = staff.getPreviousNote(offset, targetNote.position.x);
							if (targetNote != null && ((Integer) targetNote.value).intValue() > 220110 && (((Integer) targetNote.value).intValue()
									% 10 == 0 || ((Integer) targetNote.value).intValue() % 10 == 2))
							{
								targetNote = null;
							}
						}
						if (nextNote != null && ((Integer) nextNote.value).intValue() > 220110
								&& (((Integer) nextNote.value).intValue() % 10 == 0 || ((Integer) nextNote.value).intValue() % 10 == 2))
						{
							nextNote = staff.getNextNote(offset, nextNote.position.x);
							if (nextNote != null && ((Integer) nextNote.value).intValue() > 220110 && (((Integer) nextNote.value).intValue()
									% 10 == 0 || ((Integer) nextNote.value).intValue() % 10 == 2))
							{
								nextNote = null;
							}
						}
						// Pick the nearer of the two notes
						if (targetNote != null && nextNote != null)
						{
							// The nearer of the two notes is chosen. A tie in distance goes to the
							// previous note.
							if (!(this.anchorPoint.x - targetNote.position.x <= nextNote.position.x - this.anchorPoint.x))
							{
								if (this.anchorPoint.x - targetNote.position.x > nextNote.position.x - this.anchorPoint.x)
								{
									targetNote = nextNote;
								} else
								{
									targetNote = null;
								}
							}
						} else if (targetNote == null || nextNote != null)
						{
							if (targetNote == null && nextNote != null)
							{
								targetNote = nextNote;
							} else if (targetNote == null && nextNote == null)
							{
								ScoreAppUtil.showMessageDialog("Addition of dynamic not possible.",
										"I can not find a note on which to add the selected dynamic in  the " + staff.instrument.fullName
												+ " stave.", "Please try again.");
								targetNote = null;
								canAdd = false;
							} else
							{
								targetNote = null;
							}
						}
						if (targetNote != null)
						{
							ArrayList<Notation> simultaneousNotations = staff.getSimultaneousNotations(targetNote);
							Notation dynamicNote;
							// The dynamic goes on the lowest-index notation of the chord, or on
							// the target itself if there are no simultaneous notations.
							if (simultaneousNotations == null || simultaneousNotations.isEmpty() || (dynamicNote = staff.getMinIndexNotation(simultaneousNotations)) == null)
							{
								dynamicNote = targetNote;
							}
							if (dynamicNote.drawCommands == null)
							{
								dynamicNote.drawCommands = new ArrayList<>();
							}
							int previousDynamic;
							// The previous dynamic is read only for direct user edits, for the
							// history row. Replays, suppressed history and pastes record 10890.
							if (!AppState.isUndoRedo && !AppState.suppressHistory && !AppState.isPasting)
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									previousDynamic = 10801;
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									previousDynamic = 10802;
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									previousDynamic = 10803;
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									previousDynamic = 10804;
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									previousDynamic = 10805;
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									previousDynamic = 10806;
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									previousDynamic = 10807;
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									previousDynamic = 10808;
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									previousDynamic = 10890;
								} else
								{
									previousDynamic = 10890;
								}
							} else
							{
								previousDynamic = 10890;
							}
							// 10800 marks a notation that already has a dynamic. The first
							// matching level code is cleared, along with 3000000 and 3100000,
							// before the new level is set. Any level other than 10890 also gets
							// 10899.
							if (dynamicNote.drawCommands.contains(10800))
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									dynamicNote.setCode(10801, false);
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									dynamicNote.setCode(10802, false);
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									dynamicNote.setCode(10803, false);
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									dynamicNote.setCode(10804, false);
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									dynamicNote.setCode(10805, false);
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									dynamicNote.setCode(10806, false);
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									dynamicNote.setCode(10807, false);
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									dynamicNote.setCode(10808, false);
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									dynamicNote.setCode(10890, false);
								}
								dynamicNote.setCode(3000000, false);
								dynamicNote.setCode(3100000, false);
								if (((Integer) notationExtra).intValue() == 10801)
								{
									dynamicNote.setCode(10801, true);
								} else if (((Integer) notationExtra).intValue() == 10802)
								{
									dynamicNote.setCode(10802, true);
								} else if (((Integer) notationExtra).intValue() == 10803)
								{
									dynamicNote.setCode(10803, true);
								} else if (((Integer) notationExtra).intValue() == 10804)
								{
									dynamicNote.setCode(10804, true);
								} else if (((Integer) notationExtra).intValue() == 10805)
								{
									dynamicNote.setCode(10805, true);
								} else if (((Integer) notationExtra).intValue() == 10806)
								{
									dynamicNote.setCode(10806, true);
								} else if (((Integer) notationExtra).intValue() == 10807)
								{
									dynamicNote.setCode(10807, true);
								} else if (((Integer) notationExtra).intValue() == 10808)
								{
									dynamicNote.setCode(10808, true);
								}
								if (((Integer) notationExtra).intValue() == 10890)
								{
									dynamicNote.setCode(10890, true);
								} else
								{
									dynamicNote.setCode(10899, true);
								}
							} else
							{
								dynamicNote.setCode(10800, true);
								if (((Integer) notationExtra).intValue() == 10801)
								{
									dynamicNote.setCode(10801, true);
								} else if (((Integer) notationExtra).intValue() == 10802)
								{
									dynamicNote.setCode(10802, true);
								} else if (((Integer) notationExtra).intValue() == 10803)
								{
									dynamicNote.setCode(10803, true);
								} else if (((Integer) notationExtra).intValue() == 10804)
								{
									dynamicNote.setCode(10804, true);
								} else if (((Integer) notationExtra).intValue() == 10805)
								{
									dynamicNote.setCode(10805, true);
								} else if (((Integer) notationExtra).intValue() == 10806)
								{
									dynamicNote.setCode(10806, true);
								} else if (((Integer) notationExtra).intValue() == 10807)
								{
									dynamicNote.setCode(10807, true);
								} else if (((Integer) notationExtra).intValue() == 10808)
								{
									dynamicNote.setCode(10808, true);
								}
								if (((Integer) notationExtra).intValue() == 10890)
								{
									dynamicNote.setCode(10890, true);
								} else
								{
									dynamicNote.setCode(10899, true);
								}
							}
							// Extra annotations are appended only after all the codes are set.
							dynamicNote.drawCommands.addAll(Notation.extraAnnotationsOf(dynamicNote));
							if (simultaneousNotations != null && !simultaneousNotations.isEmpty())
							{
								// The same level is copied to the other notations of the chord.
								// They have 10899 cleared and never set, and their extra
								// annotations are not appended.
								for (Notation otherNotation : simultaneousNotations)
								{
									if (!otherNotation.equals(dynamicNote))
									{
										if (otherNotation.drawCommands == null)
										{
											otherNotation.drawCommands = new ArrayList<>();
										}
										if (otherNotation.drawCommands.contains(10800))
										{
											if (otherNotation.drawCommands.contains(10801))
											{
												otherNotation.setCode(10801, false);
											} else if (otherNotation.drawCommands.contains(10802))
											{
												otherNotation.setCode(10802, false);
											} else if (otherNotation.drawCommands.contains(10803))
											{
												otherNotation.setCode(10803, false);
											} else if (otherNotation.drawCommands.contains(10804))
											{
												otherNotation.setCode(10804, false);
											} else if (otherNotation.drawCommands.contains(10805))
											{
												otherNotation.setCode(10805, false);
											} else if (otherNotation.drawCommands.contains(10806))
											{
												otherNotation.setCode(10806, false);
											} else if (otherNotation.drawCommands.contains(10807))
											{
												otherNotation.setCode(10807, false);
											} else if (otherNotation.drawCommands.contains(10808))
											{
												otherNotation.setCode(10808, false);
											} else if (otherNotation.drawCommands.contains(10890))
											{
												otherNotation.setCode(10890, false);
											}
											otherNotation.setCode(10899, false);
											otherNotation.setCode(3000000, false);
											otherNotation.setCode(3100000, false);
											if (((Integer) notationExtra).intValue() == 10801)
											{
												otherNotation.setCode(10801, true);
											} else if (((Integer) notationExtra).intValue() == 10802)
											{
												otherNotation.setCode(10802, true);
											} else if (((Integer) notationExtra).intValue() == 10803)
											{
												otherNotation.setCode(10803, true);
											} else if (((Integer) notationExtra).intValue() == 10804)
											{
												otherNotation.setCode(10804, true);
											} else if (((Integer) notationExtra).intValue() == 10805)
											{
												otherNotation.setCode(10805, true);
											} else if (((Integer) notationExtra).intValue() == 10806)
											{
												otherNotation.setCode(10806, true);
											} else if (((Integer) notationExtra).intValue() == 10807)
											{
												otherNotation.setCode(10807, true);
											} else if (((Integer) notationExtra).intValue() == 10808)
											{
												otherNotation.setCode(10808, true);
											} else if (((Integer) notationExtra).intValue() == 10890)
											{
												otherNotation.setCode(10890, true);
											}
										} else
										{
											otherNotation.setCode(10800, true);
											if (((Integer) notationExtra).intValue() == 10801)
											{
												otherNotation.setCode(10801, true);
											} else if (((Integer) notationExtra).intValue() == 10802)
											{
												otherNotation.setCode(10802, true);
											} else if (((Integer) notationExtra).intValue() == 10803)
											{
												otherNotation.setCode(10803, true);
											} else if (((Integer) notationExtra).intValue() == 10804)
											{
												otherNotation.setCode(10804, true);
											} else if (((Integer) notationExtra).intValue() == 10805)
											{
												otherNotation.setCode(10805, true);
											} else if (((Integer) notationExtra).intValue() == 10806)
											{
												otherNotation.setCode(10806, true);
											} else if (((Integer) notationExtra).intValue() == 10807)
											{
												otherNotation.setCode(10807, true);
											} else if (((Integer) notationExtra).intValue() == 10808)
											{
												otherNotation.setCode(10808, true);
											} else if (((Integer) notationExtra).intValue() == 10890)
											{
												otherNotation.setCode(10890, true);
											}
										}
									}
								}
							}
							staff.updateSlurDecorationsPair(dynamicNote, (Notation) null);
							int newDynamic = 10890;
							if (!AppState.isUndoRedo && !AppState.suppressHistory && !AppState.isPasting)
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									newDynamic = 10801;
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									newDynamic = 10802;
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									newDynamic = 10803;
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									newDynamic = 10804;
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									newDynamic = 10805;
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									newDynamic = 10806;
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									newDynamic = 10807;
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									newDynamic = 10808;
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									newDynamic = 10890;
								}
							}
							if (!AppState.isUndoRedo && !AppState.suppressHistory && !AppState.isPasting)
							{
								// The history row joins its fields with "_" and stores positions
								// unscaled. It holds fixed "QQ" fields, then the previous and new
								// dynamic joined by "YY".
								HistoryUtil.addRow2(HistoryUtil.setCurrentHistoryRow(30,
										dynamicNote.staveIndex + "_" + dynamicNote.voice + "_" + dynamicNote.kind + "_" + dynamicNote.value + "_" + ScoreAppUtil.unscaleValue(dynamicNote.position.x)
												+ "_" + ScoreAppUtil.unscaleValue(dynamicNote.position.y) + "_" + dynamicNote.index + "_QQ_QQ_QQ_QQ_QQ_QQ_" + previousDynamic + "YY" + newDynamic));
							}
							// Move the following staves down if the dynamic needs more room
							float staveBaseline = Score.staveBaselines.get(staff.index).floatValue();
							float clearance = staff.measureClearance(staff);
							if (clearance > staveBaseline)
							{
								float shift = Stave.unitSize * (clearance - staveBaseline);
								staff.layout();
								for (int nextIndex = staveIndex + 1; nextIndex < Score.getInstance().staves.size(); nextIndex++)
								{
									Stave nextStave = Score.getInstance().getStave(nextIndex);
									nextStave.startY += shift;
									nextStave.layout();
									nextStave.positionByType(nextStave, shift);
								}
								Score.clearSelection();
								Score.refreshStaves2();
								Score.selectedTouchX = -1.0F;
								Score.rebuildLayout();
							}
						} else
						{
							ScoreAppUtil.showMessageDialog("Addition of dynamic not possible.",
									"I can not find a note on which to add the selected dynamic in  the " + staff.instrument.fullName
											+ " stave.", "Please try again.");
							canAdd = false;
						}
						barComplete = false;
						hiddenRestPositions = null;
						addToChord = false;
					} else
					{
						ScoreAppUtil.showToast("There has been a technical error (notation extra was null). We apologise for the inconvenience. Please try again.",
								-1, true);
						Log.e("ScoreView", "addNotation(...) :: notationExtra == null - fix!!!");
						canAdd = false;
						barComplete = false;
						hiddenRestPositions = null;
						addToChord = false;
					}
				}

				// =====================================================================================
				//		Key signature
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10100)
				{
					// An x of exactly zero is moved just off zero before the bar line lookup.
					if (this.anchorPoint.x == 0.0F)
					{
						this.anchorPoint.x = Stave.unitSize * 0.1F;
					}
					this.anchorPoint.y = staff.keySignatureY;
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					float barLineX = previousBarLine.position.x;
					Notation nextBarLine = staff.getNextBarLine(offset, previousBarLine.position.x);
					float maxX;
					if (nextBarLine != null)
					{
						maxX = nextBarLine.position.x;
					} else
					{
						maxX = Float.MAX_VALUE;
					}
					KeySignature newKey = (KeySignature) notationExtra;
					// This all-zero key is used as the current key when the stave has no key
					// notation.
					KeySignature currentKey = new KeySignature(0L, 0L, 0, 0);
					Notation currentKeyNotation = staff.getKeyNotation(offset, maxX);
					if (currentKeyNotation != null)
					{
						currentKey = (KeySignature) currentKeyNotation.value;
					}
					// The same key and mode already in effect is a no-op. In every case canAdd
					// ends false here, and a new key is added only through the confirmKeySignature
					// dialog.
					if (currentKey != null && newKey != null && newKey.getKeyIndex() == currentKey.getKeyIndex() && newKey.getMode() == currentKey.getMode())
					{
						ScoreView.selectedIndex = -1;
						cachedValue = null;
						OptionsView.selectedElement.dirty = false;
						AppState.undoHistory.refresh();
						ScoreAppUtil.showMessageDialog("Key signature already exists.",
								"The key signature you are adding is already the key signature effective in that bar.",
								"Are you trying to make me do more work than is necessary?");
					} else
					{
						// The key signature goes right after the bar line, or after the notation
						// that follows the bar line when there is one.
						this.anchorPoint = new PointF(previousBarLine.width + barLineX, staff.keySignatureY);
						Notation afterBarLine = staff.getNotationAfterBarLine(offset, maxX);
						if (afterBarLine != null && afterBarLine.position.x > barLineX)
						{
							this.anchorPoint = new PointF(afterBarLine.width + afterBarLine.position.x, staff.keySignatureY);
						}
						Notation keyNotation = staff.getKeyNotation(offset, maxX);
						if (keyNotation != null)
						{
							if (keyNotation.position.x > barLineX)
							{
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.confirmKeySignature("Replace Key Signature?",
										"Replace the existing key signature in that bar with the selected key signature and adjust the following bars (up to the next key signature) in all staves?",
										"Note: If the tapped stave is for a transposing instrument please make sure the key signature you are changing to is the 'written' key signature (not 'sounding') for the transposing instrument so that any other staves in the score will be adjusted correctly.",
										staff, offset, keyNotation, newKey, keyNotation.position.x);
							} else
							{
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.confirmKeySignature("Add Key Signature?",
										"Add the selected key signature in that bar and adjust the following bars (up to the next key signature) in all staves?",
										"Note: If the tapped stave is for a transposing instrument please make sure the key signature you are adding is the 'written' key signature (not 'sounding') for the transposing instrument so that any other staves in the score will be adjusted correctly.",
										staff, offset, keyNotation, newKey, this.anchorPoint.x);
							}
						} else
						{
							Log.e("ScoreView", "addNotation() :: previousKeySignatureNotationCheck was null. Fix!");
						}
					}
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
					canAdd = false;
				}

				// =====================================================================================
				//		Time signature
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10200)
				{
					if (this.anchorPoint.x == 0.0F)
					{
						this.anchorPoint.x = 2.0F;
					}
					this.anchorPoint.y = staff.timeSignatureY;
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					float barLineX = previousBarLine.position.x;
					// The first time signature (bar -1) can be replaced only while no bar line has
					// a number other than -1. If shortestDurationInBeats lists the bar,
					// canReplaceTimeSignature checks it against the allowed codes.
					if (previousBarLine.barNumberOf(previousBarLine) == -1)
					{
						List<Integer> allowedCodes = new ArrayList<>();
						allowedCodes.add(Integer.valueOf(10000));
						allowedCodes.add(Integer.valueOf(10100));
						allowedCodes.add(Integer.valueOf(10200));
						allowedCodes.add(Integer.valueOf(10403));
						allowedCodes.add(Integer.valueOf(10400));
						allowedCodes.add(Integer.valueOf(10600));
						Notation lastBarLine = Score.getLastBarLine();
						boolean canReplace;
						if (lastBarLine != null)
						{
							if (lastBarLine.barNumberOf(lastBarLine) != -1)
							{
								canReplace = false;
							} else if (Score.shortestDurationInBeats.containsKey(previousBarLine.barNumberOf(previousBarLine)))
							{
								canReplace = Score.canReplaceTimeSignature(previousBarLine, allowedCodes);
							} else
							{
								canReplace = true;
							}
						} else
						{
							// A missing last bar line blocks the add but leaves canReplace true,
							// so no dialog is shown.
							canAdd = false;
							Log.e("ScoreView",
									"addNotation() :: chosenNotationCode is a time signature - currentLastBarLineNotation [1] was null!!! Fix!!!");
							canReplace = true;
						}
						if (!canReplace)
						{
							canAdd = false;
							ScoreView.selectedIndex = -1;
							cachedValue = null;
							OptionsView.selectedElement.dirty = false;
							AppState.undoHistory.refresh();
							ScoreAppUtil.showMessageDialog("Time signature cannot be replaced.",
									"Please try again and only replace the first time signature where there is nothing at all (except a clef, key signature and time signature, in any stave) after the first bar line.",
									"Please try again.");
						}
					} else if (previousBarLine.barNumberOf(previousBarLine) == Score.finalBarLineIndex)
					{
						canAdd = false;
						ScoreView.selectedIndex = -1;
						cachedValue = null;
						OptionsView.selectedElement.dirty = false;
						AppState.undoHistory.refresh();
						ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
								"The time signature you are adding would be placed after the final bar line of your score. That is not possible.",
								"Please try again.");
					}
					if (canAdd)
					{
						boolean canInsert = true;
						if (previousBarLine.barNumberOf(previousBarLine) != -1)
						{
							List<Integer> allowedCodes = new ArrayList<>();
							allowedCodes.add(Integer.valueOf(10000));
							allowedCodes.add(Integer.valueOf(10100));
							Notation lastBarLine = Score.getLastBarLine();
							if (lastBarLine != null)
							{
								// In later bars, a time signature may go only in the last bar.
								// That bar must be listed in shortestDurationInBeats and pass
								// canReplaceTimeSignature with codes 10000 and 10100.
								canInsert = lastBarLine.barNumberOf(lastBarLine) == previousBarLine.barNumberOf(previousBarLine)
										? Score.shortestDurationInBeats.containsKey(Integer.valueOf(previousBarLine.barNumberOf(previousBarLine))) ? Score.canReplaceTimeSignature(previousBarLine, allowedCodes) : false
										: false;
							} else
							{
								Log.e("ScoreView",
										"addNotation() :: chosenNotationCode is a time signature - currentLastBarLineNotation [2] was null!!! Fix!!!");
							}
						}
						if (!canInsert)
						{
							canAdd = false;
							ScoreView.selectedIndex = -1;
							cachedValue = null;
							OptionsView.selectedElement.dirty = false;
							AppState.undoHistory.refresh();
							ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
									"Please try again and only add a new time signature where there is nothing at all (except a key signature, in any stave) after the bar line before where you tap.",
									null);
						} else
						{
							TimeSignature newTime = (TimeSignature) notationExtra;
							TimeSignature currentTime;
							if (previousBarLine.barNumberOf(previousBarLine) == -1)
							{
								// For the first bar, the current time signature is looked up at
								// Float.MAX_VALUE.
								currentTime = staff.getTimeSignatureAt(offset, Float.MAX_VALUE);
							} else
							{
								currentTime = staff.getTimeSignatureAt(offset, barLineX);
							}
							if (currentTime == null)
							{
								canAdd = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								OptionsView.selectedElement.dirty = false;
								AppState.undoHistory.refresh();
								ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
										"There was a technical problem encountered while adding the time signature. We apologise for the inconvenience",
										"Please try again.");
							} else if (currentTime != null && newTime.getBeats() == currentTime.getBeats() && newTime.getBeatUnit() == currentTime.getBeatUnit())
							{
								canAdd = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								OptionsView.selectedElement.dirty = false;
								AppState.undoHistory.refresh();
								ScoreAppUtil.showMessageDialog("Time Signature already exists.",
										"The Time Signature you are adding already exists as the time signature for that bar.",
										"The new time signature will not be added.");
							} else
							{
								// The new time signature is placed after the bar line, then after
								// any following notation, then after a key signature that comes
								// after the bar line. It is added only through the
								// confirmTimeSignature dialog.
								this.anchorPoint = new PointF(previousBarLine.width + barLineX, staff.timeSignatureY);
								Notation afterBarLine = staff.getNotationAfterBarLine(offset, Float.MAX_VALUE);
								if (afterBarLine != null && afterBarLine.position.x > barLineX)
								{
									this.anchorPoint = new PointF(afterBarLine.width + afterBarLine.position.x, staff.timeSignatureY);
								}
								Notation keyNotation = staff.getKeyNotation(offset, Float.MAX_VALUE);
								if (keyNotation != null && keyNotation.position.x > barLineX)
								{
									this.anchorPoint = new PointF(keyNotation.width + keyNotation.position.x, staff.timeSignatureY);
								}
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.confirmTimeSignature("Add Time Signature?", "Add the selected time signature in that bar?",
										"WARNING! Time signatures cannot be deleted, except as part of an \"Undo/Redo\" (because of the complexity of adjusting bar lengths of subsequent bars)! It is recommended to use the \"Save as...\" option to save your existing score as a new score before adding a time signature change.",
										staff, offset, newTime, this.anchorPoint);
								canAdd = false;
							}
						}
					}
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Paste selection
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10981)
				{
					// A clipboard with one entry or none is treated as empty. The early returns
					// here skip the undoRedoFailed bookkeeping at the end.
					if (AppState.clipboard == null || AppState.clipboard.size() <= 1)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.", "Please make a selection to paste.", "Please try again.");
						return null;
					}
					canAdd = false;
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					if (previousNotation == null)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.", "The paste was not possible there.", "Please try again.");
						return null;
					}
					float pasteX = previousNotation.position.x + previousNotation.width;
					Notation tappedNotation = staff.getNoteAt(this.anchorPoint.x);
					Notation previousBarLine = staff.getPreviousBarLine(offset, previousNotation.position.x);
					// If the tapped notation is in a different bar from the previous notation, the
					// paste starts right after the tapped notation.
					float startX = tappedNotation.barNumberOf(tappedNotation) != previousBarLine.barNumberOf(previousBarLine) ? tappedNotation.position.x + tappedNotation.width : pasteX;
					if (staff.getNoteAfter(offset, previousNotation.position.x) != null)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.",
								"The paste was not possible there. You can only paste where there is nothing  after where you tap.",
								"Please try again.");
						return null;
					}
					ScoreActivity activity = (ScoreActivity) AppState.activity;
					// The paste runs in a PasteTask. canAdd is already false, so the common add
					// step below does nothing for it.
					new PasteTask(staff, offset, startX, activity).execute(new Void[0]);
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				} else
				{
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Add the notation
				// =====================================================================================
				if (canAdd)
				{
					// Tuplet notes (value above 220110) never start the bar-completion step here,
					// even when their duration fills the bar exactly.
					boolean completeBar = chosenNotationCode == 0 && ((Integer) notationExtra).intValue() > 220110 ? false : barComplete;
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					if (previousNotation != null)
					{
						if (chosenNotationCode != 0 && chosenNotationCode != 500)
						{
							if (chosenNotationCode != 10800)
							{
								// Other codes, except dynamics, first call addAccidental at the
								// previous notation's x with their own width. They are then placed
								// right after that notation.
								staff.addAccidental(previousNotation.position.x, Notation.widthOf(chosenNotationCode, notationExtra));
								this.anchorPoint.x = previousNotation.width + previousNotation.position.x;
							}
						} else if (!addToChord)
						{
							// Chord notes keep their snapped x. Other notes and rests are placed
							// right after the previous notation.
							this.anchorPoint.x = previousNotation.width + previousNotation.position.x;
						}
						addedNotation = null;
						if (chosenNotationCode != 0 && chosenNotationCode != 500)
						{
							if (chosenNotationCode == 10800)
							{
								if (AppState.scoreDocument != null)
								{
									AppState.scoreDocument.modified = true;
								}
								if (!AppState.suppressHistory && AppState.autoScroll && !Score.layoutPending)
								{
									Score.refreshStaves();
								}
							} else if (staff.mode == 10)
							{
								// Mode 10 staves pin the notation's y to staveY.
								addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, false, false, false, false, null);
							} else
							{
								addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, this.anchorPoint, -2, hiddenNotationCodes, null, false, false, false, false, null);
							}
						} else
						{
							if (AppState.scoreDocument != null)
							{
								AppState.scoreDocument.modified = true;
							}
							if (chosenNotationCode == 0)
							{
								// isNoteBeingAdded is true only while addNote runs for a note.
								AppState.isNoteBeingAdded = true;
							}
							if (staff.mode == 10)
							{
								if (chosenNotationCode == 0)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
									if (addedNotation != null)
									{
										// Notes on mode 10 staves are never marked out of range.
										addedNotation.outOfRange = false;
									}
								} else if (chosenNotationCode == 500)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
								}
							} else
							{
								if (staff.instrument.isTransposing)
								{
									if (chosenNotationCode == 0)
									{
										// Only notes on transposing staves pass the instrument
										// offset. Rests always sit at staveY.
										addedNotation = staff.addNote(chosenNotationCode, notationExtra, offset, this.anchorPoint, -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true, hiddenRestPositions);
									} else if (chosenNotationCode == 500)
									{
										addedNotation = staff.addNote(chosenNotationCode, notationExtra, offset, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
												hiddenRestPositions);
									}
								} else if (chosenNotationCode == 0)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, this.anchorPoint, -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true, hiddenRestPositions);
								} else if (chosenNotationCode == 500)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
								}
								if (addedNotation != null)
								{
									addedNotation.outOfRange = outOfRange;
								}
							}
							if (chosenNotationCode == 0)
							{
								AppState.isNoteBeingAdded = false;
							}
						}
						AppState.undoHistory.refresh();
						// A pending undo/redo works out completeBar again. It is true when the bar
						// is now exactly full and nothing follows the bar.
						if (addedNotation != null && addedNotation.kind == 0 && AppState.isUndoRedo && AppState.isUndoRedoPending)
						{
							Notation previousBarLine = staff.getPreviousBarLine(offset, addedNotation.position.x);
							if (previousBarLine != null)
							{
								int beatsBefore = staff.sumDurationAt(offset, previousBarLine.position.x) - addedNotation.sizeX;
								TimeSignature timeSignature = staff.getTimeSignatureAt(offset, addedNotation.position.x);
								if (timeSignature != null)
								{
									int barWidth = staff.getBarWidth(timeSignature);
									if (beatsBefore + addedNotation.sizeX == barWidth)
									{
										completeBar = staff.getNoteAfterBar(offset, previousBarLine) == null;
									}
								} else
								{
									Log.e("ScoreView",
											"addNotation() :: During undo/redo aPreviousTimeSignature was null. Fix!!!");
								}
							} else
							{
								Log.e("ScoreView",
										"addNotation() :: During undo/redo thePreviousBarLine was null. Fix!!!");
							}
						}
						// Pastes never run the bar-completion step.
						if (completeBar && !AppState.isPasting)
						{
							if (AppState.isUndoRedo && !AppState.isUndoRedoPending)
							{
								Notation voiceNotation = staff.findNotationForVoice(addedNotation.voice);
								if (voiceNotation != null)
								{
									if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
									{
										staff.addAccidentalAfter(staff, offset, voiceNotation);
									}
								} else if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
								{
									staff.addAccidentalAfter(staff, offset, addedNotation);
								}
							} else if (addedNotation != null && addedNotation.selected2)
							{
								if (chosenNotationCode != 0 || ((Integer) notationExtra).intValue() <= 220110)
								{
									Notation voiceNotation = staff.findNotationForVoice(addedNotation.voice);
									if (voiceNotation != null)
									{
										if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
										{
											staff.addAccidentalAfter(staff, offset, voiceNotation);
										}
									} else if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
									{
										staff.addAccidentalAfter(staff, offset, addedNotation);
									}
								}
							} else
							{
								staff.addAccidentalAfter(staff, offset, addedNotation);
							}
						}
						staff.refreshLinks(staff, addedNotation);
						if (addedNotation != null && !AppState.isPasting && !AppState.suppressHistory)
						{
							if (AppState.snapToTouch)
							{
								ScoreActivity.sceneScroller.scrollToPosition((int) (addedNotation.pagePosition.x - AppState.cursorBounds.width() * 0.5F),
										(int) (addedNotation.pagePosition.y - AppState.cursorBounds.height() * 0.5F));
							} else
							{
								// Scrolls back 12 units divided by zoomDivisor, using integer
								// division. Example: zoomDivisor 5 gives 2 units, and any value
								// above 12 gives 0.
								ScoreActivity.sceneScroller.scrollToPosition((int) (addedNotation.position.x - (AppState.zoomDivisor > 0 ? Stave.unitSize * (12 / AppState.zoomDivisor) : Stave.unitSize * 12.0F)),
										ScoreActivity.sceneScroller.getScrollY());
							}
						}
					} else
					{
						Log.e("ScoreView", "addNotation() :: previousNotation was null. Fix!");
						addedNotation = null;
					}
				} else
				{
					if (AppState.isUndoRedo)
					{
						// During undo/redo, a refused add marks the replay as failed, except for
						// dynamics, key signatures and time signatures.
						if (chosenNotationCode != 10800 && chosenNotationCode != 10100 && chosenNotationCode != 10200)
						{
							AppState.undoRedoFailed = true;
						} else
						{
							AppState.undoRedoFailed = false;
						}
					}
					addedNotation = null;
				}
			} else
			{
				addedNotation = null;
			}
		} else if (tryAgain)
		{
			Log.e("ScoreView",
					"addNotation() :: tryAgain :: chosenNotationCode = " + chosenNotationCode + " :: chosenNotationExtra = " + notationExtra);
			ScoreAppUtil.showMessageDialog("There has been an internal error.", "Sorry but I couldn't calculate what to do. Please try again.",
					"Please accept my humble apologies.");
			addedNotation = null;
		} else
		{
			// A bar line refused at this point also clears the options selection.
			if (chosenNotationCode == 10310)
			{
				OptionsView.clearSelection2();
				AppState.undoHistory.refresh();
			}
			String description = Notation.describeCode(chosenNotationCode, notationExtra);
			// "an" is used before a vowel. description.substring(0, 1) needs a non-empty
			// description.
			ScoreAppUtil.showToast("Sorry but you cannot add a"
					+ (!description.substring(0, 1).equalsIgnoreCase("a") && !description.substring(0, 1).equalsIgnoreCase("e")
							&& !description.substring(0, 1).equalsIgnoreCase("i") && !description.substring(0, 1).equalsIgnoreCase("o")
							&& !description.substring(0, 1).equalsIgnoreCase("u") ? " " : "n ") + description
					+ " there. You might have tapped where I am not looking for taps. Please try again.", -1, true);
			addedNotation = null;
		}
		return addedNotation;
	}
}
