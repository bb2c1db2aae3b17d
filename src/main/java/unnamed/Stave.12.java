package unnamed;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stave {

	public static float unitSize;
	public static float barSpacing;
	public static float barSpacing2;
	public static float barMargin;
	public static float leftMargin2;

	public InstrumentNonMidi instrument;
	
	public float scale;
	public float staveY;
	public float thresholdY;

	public int mode = 0;
	public int selectedIndex = -1;
	public int maxWidth = 100;

	public int defaultLineSpacing = 20;
	public int defaultPitch = 77;
	public int bottomMargin2 = 64;
	public int ledgerSpacing = 128;

	public int barSpacing3 = 33;

	public Map<Integer, Float> heightByIndex = null;
	
	public int voiceCount = 1;
	
	public Map<Integer, Notation> notationsById = new HashMap<>();
	public Map<Integer, Notation> cachedNotations = null;
	
	/**
	 * Sums kind2 of the resting notes in a voice from x onward. Each step searches again from the
	 * last x, and notations sharing an x are counted once.
	 */
	public int sumDurationAt(int voice, float x) {
		int sum = 0;
		float xPosition = -1;
		Notation notation = findRestingNoteAfterBounded(voice, x);
		if(notation != null) {
			// If no notation lies after x the result is 0. The loop ends only when the bounded
			// search returns null.
			while(notation != null) {
				if(notation.position.x != xPosition) {
					xPosition = notation.position.x;
					sum += notation.kind2;
					notation = findRestingNoteAfterBounded(voice, xPosition);
				}
				else notation = findRestingNoteAfterBounded(voice, xPosition);
			}
		}
		return sum;
	}
	
	/**
	 * Gives the duration of one counted beat in the bar's time signature, or -1 for a beat size
	 * other than 1, 2, 4, 8, 16 or 32.
	 */
	protected int getNotationDuration(Bar aBar, boolean inTuplet) {
		int notationDuration = -1;
		int count = aBar.getBeats();
		
		switch(aBar.getBeatSize()) {
			case 1:
				notationDuration = Notation.sizeOf(0, 1);
				break;
			case 2:
				notationDuration = Notation.sizeOf(0, 2);
				break;
			case 4:
				if(inTuplet) {
					// In a tuplet, a quarter-size bar with a beat count that is a multiple of 3
					// and above 3 takes the sizeOf(0, 9) beat. Any other quarter-size bar takes
					// sizeOf(0, 3).
					if(count % 3 == 0 && count > 3) {
						notationDuration = Notation.sizeOf(0, 9);
					}
					else {
						notationDuration = Notation.sizeOf(0, 3);
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 3);
				}
				break;
			case 8:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 10);
					}
					else {
						// With fewer than 6 beats that are not a multiple of 3, the whole bar
						// counts as one beat. For example, 5 beats gives sizeOf(0, 4) * 5, which
						// matches getBeatsForDuration returning 1.
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 4) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 4);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 4);
				}
				break;
			case 16:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 11);
					}
					else {
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 5) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 5);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 5);
				}
				break;
			case 32:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 12);
					}
					else {
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 6) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 6);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 6);
				}
				break;
		}
		
		return notationDuration;
	}

	/**
	 * Gives the number of beats the bar is counted in, matching getNotationDuration case by case.
	 * Returns -1 for an unknown beat size.
	 */
	protected int getBeatsForDuration(Bar aBar, boolean inTuplet) {
		int beats = aBar.getBeats();

		switch(aBar.getBeatSize()) {
		case 1:
			break;
		case 2:
			break;
		case 4:
			if(inTuplet) {
				// For example, 6 beats in a tuplet are counted as 2 beats, each of sizeOf(0, 9).
				if(beats % 3 == 0 && beats > 3) {
					beats /= 3;
				}
			}
			break;
		case 8:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		case 16:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		case 32:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		default:
			beats = -1;
			break;
		}
	
		return beats;
	}
	
	/**
	 * Gives the tick of a notation as the tick at the start of its bar plus its offset within the
	 * bar. Returns 0, with a log entry, when no preceding bar line is found in the voice.
	 */
	protected long getNotationTick2(Notation aNotation) {
		long ticks = 0;
		Notation previousBarLine = findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
		if(previousBarLine != null) {
			ticks = getTickAt(previousBarLine.getBarNumber(previousBarLine)) + computeOffsetAccumulated(aNotation);
		}
		else {
			Log.e("Stave","getNotationTick(Notation aNotation) :: previousBarLine was null. Fix!!!");
		}
		return ticks;
	}

	/**
	 * Gives the tick at the start of a bar. Bar numbers are used through Math.abs, so a negative
	 * number counts like its positive. Score.pageSizeChanges must hold a key -1 for the starting
	 * time signature.
	 */
	protected long getTickAt(int barNumber) {
		long ticks = 0;
		int cumulativeBars = 0;
		TimeSignature startingTimeSignature = Score.pageSizeChanges.get(-1);
		Bar adHocBar = new Bar(0, 0, startingTimeSignature.beats, startingTimeSignature.beatSize, startingTimeSignature.beatsPerBeatGroup, startingTimeSignature.groupSize);
		// When only the starting signature exists, every bar has the same length. For example, bar
		// 3 starts at 2 * getWidthForDuration(bar).
		if(Score.pageSizeChanges.keySet().size() == 1) {
			ticks = getWidthForDuration(adHocBar) * (Math.abs(barNumber)-1);
		}
		else {
			List<Integer> barNumbersOfTimeSignaturesInScore = Score.getPageSizeChangeBars();
			int closestPreviousBarNumberOfTimeSignaturesInScore = findPreviousBeat(barNumber, barNumbersOfTimeSignaturesInScore);
			ticks = getTicksBeforeBeat(closestPreviousBarNumberOfTimeSignaturesInScore, barNumbersOfTimeSignaturesInScore);
			
			TimeSignature aTimeSignature = Score.pageSizeChanges.get(closestPreviousBarNumberOfTimeSignaturesInScore);
			// Counts the full bars between the last signature change and the requested bar, and
			// adds them at that signature's bar length.
			cumulativeBars = Math.abs(barNumber - closestPreviousBarNumberOfTimeSignaturesInScore);
			adHocBar = new Bar(0, 0, aTimeSignature.beats, aTimeSignature.beatSize, aTimeSignature.beatsPerBeatGroup, aTimeSignature.groupSize);
			ticks += (getWidthForDuration(adHocBar) * cumulativeBars);
		}
		
		return ticks;
	}

	/**
	 * Adds up the ticks from the start up to the bar of the given signature change. Each span is
	 * counted at the length of the signature that was in force before it.
	 */
	private long getTicksBeforeBeat(int closestPreviousBarNumberOfTimeSignaturesInScore, List<Integer> barNumbersOfTimeSignaturesInScore) {
		int durationOfBarInPreviousTimeSignature;
		long cumulativeTicksAtSpecifiedBarLine = 0;
		
		// Returns 0 when there is no change besides the starting one, or when the target lies
		// beyond the second list entry.
		if(barNumbersOfTimeSignaturesInScore.size() > 1 && closestPreviousBarNumberOfTimeSignaturesInScore <= barNumbersOfTimeSignaturesInScore.get(1)) {
			TimeSignature startingTimeSignature = Score.pageSizeChanges.get(-1);
			Bar adHocBar = new Bar(0, 0, startingTimeSignature.beats, startingTimeSignature.beatSize, startingTimeSignature.beatsPerBeatGroup, startingTimeSignature.groupSize);
			
			durationOfBarInPreviousTimeSignature = getWidthForDuration(adHocBar);
			
			int previousBarNumber = -1;
			for(int aBarNumberOfTimeSignature : barNumbersOfTimeSignaturesInScore) {
				if(aBarNumberOfTimeSignature != -1) {
				
					// The first span runs from -1. For example, a change at bar 5 adds 6 bars of
					// the starting length.
					cumulativeTicksAtSpecifiedBarLine += (durationOfBarInPreviousTimeSignature * Math.abs(aBarNumberOfTimeSignature - previousBarNumber));
					//stop once the ticks up to the requested time signature are counted
					if(aBarNumberOfTimeSignature == closestPreviousBarNumberOfTimeSignaturesInScore) break;
					TimeSignature aTimeSignature = Score.pageSizeChanges.get(aBarNumberOfTimeSignature);
					
					adHocBar = new Bar(0, 0, aTimeSignature.beats, aTimeSignature.beatSize, aTimeSignature.beatsPerBeatGroup, aTimeSignature.groupSize);
					durationOfBarInPreviousTimeSignature = getWidthForDuration(adHocBar);
					previousBarNumber = aBarNumberOfTimeSignature;
				}
			}
		}
		return cumulativeTicksAtSpecifiedBarLine;
	}

	/**
	 * Picks the last entry whose absolute value does not exceed the given bar, and stops at the
	 * first larger one. This assumes the list is sorted in ascending order. Returns -1 if none
	 * qualifies.
	 */
	private int findPreviousBeat(int aBeatNumber, List<Integer> beatNumbers) {
		int target = -1;
		int closestDiff = Integer.MAX_VALUE;
		for(Integer sortedIndex : beatNumbers) {
			int diff = Math.abs(aBeatNumber) - Math.abs(sortedIndex);
			if(diff < 0 || diff >= closestDiff) {
				break;
			}
			closestDiff = diff;
			target = sortedIndex;
		}	
		return target;
	}
	
	/**
	 * Collects the visible notations in every voice's bar that has the same bar number as
	 * aNotation. The x is nudged by half a unit so that a bar line at exactly that x still counts
	 * as preceding it.
	 */
	public ArrayList<Notation> getSimultaneousNotations(Notation aNotation) {
		ArrayList<Notation> simultaneousNotations = new ArrayList<>();
		for(int voice=0;voice<voiceCount;voice++) {
			Notation previousBarLine = findPrecedingType10310InLayer(voice, aNotation.position.x + unitSize * 0.5f);
			// This assumes every voice has a preceding bar line at this x. A null result here
			// would throw.
			if(previousBarLine.getBarNumber(previousBarLine) == aNotation.getBarNumber(aNotation)) {
				simultaneousNotations.addAll(getVisibleNotationsAtTick(previousBarLine));
			}	
		}
		Collections.sort(simultaneousNotations);
		return simultaneousNotations;
	}
	
	/**
	 * Keeps only kinds 0, 500, 10000, 10100 and 10200 from the notations between this bar line and
	 * the next one in the same voice.
	 */
	public ArrayList<Notation> getVisibleNotationsAtTick(Notation aBarLine) {

		ArrayList<Notation> viewableNotations = new ArrayList<>();
		Notation next2 = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, next2);
		for(Notation aNotationInVisibleNotations : visibleNotations) {
			if(aNotationInVisibleNotations.kind == 0 || aNotationInVisibleNotations.kind == 500 || aNotationInVisibleNotations.kind == 10000 || aNotationInVisibleNotations.kind == 10100 || aNotationInVisibleNotations.kind == 10200) {
				viewableNotations.add(aNotationInVisibleNotations);
			}
		}
		Collections.sort(viewableNotations);
		return viewableNotations;
	}

	public ArrayList<Notation> getSimultaneousNoteHeads(Notation aNotation) {
		ArrayList<Notation> simultaneousNoteHeads = new ArrayList<>();
		for(int voice=0;voice<voiceCount;voice++) {
			Notation previousBarLine = findPrecedingType10310InLayer(voice, aNotation.position.x + unitSize * 0.5f);
			if(previousBarLine.getBarNumber(previousBarLine) == aNotation.getBarNumber(aNotation)) {
				simultaneousNoteHeads.addAll(getNoteHeadsAtTick(previousBarLine));
			}	
		}
		Collections.sort(simultaneousNoteHeads);
		return simultaneousNoteHeads;
	}
	
	/**
	 * Note heads are kinds 0 and 500.
	 */
	public ArrayList<Notation> getNoteHeadsAtTick(Notation aBarLine) {

		ArrayList<Notation> viewableNoteHeads = new ArrayList<>();
		Notation next2 = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, next2);
		for(Notation aNotationInVisibleNotations : visibleNotations) {
			if(aNotationInVisibleNotations.kind == 0 || aNotationInVisibleNotations.kind == 500) {
				viewableNoteHeads.add(aNotationInVisibleNotations);
			}
		}
		Collections.sort(viewableNoteHeads);
		return viewableNoteHeads;
	}

	public ArrayList<Notation> getNoteHeadsBefore(Notation aReferenceNotation, Notation aBarLine) {
		ArrayList<Notation> noteHeadsBefore = new ArrayList<>();
		//only one note head per x position is taken
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				// The test is strict, so a note head at the reference x is left out.
				// getNoteHeadsFrom includes that x instead, and together the two methods split the
				// bar.
				if(aReferenceNotation.position.x > aPotentialNoteHead.position.x) {
					boolean noteHeadIsAlreadyAccountedFor = false; 
					// Keeps only the first note head found at each x, so a chord adds one entry.
					// Which one is kept depends on the order collectElementsBetween returns.
					for(Notation aNoteHead : noteHeadsAccountedFor) {
						if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
							noteHeadIsAlreadyAccountedFor = true;
						}
					}
					if(!noteHeadIsAlreadyAccountedFor) {
						noteHeadsBefore.add(aPotentialNoteHead);
						noteHeadsAccountedFor.add(aPotentialNoteHead);
					}
				}
			}
		}
		
		Collections.sort(noteHeadsBefore);
		return noteHeadsBefore;
	}

	public ArrayList<Notation> getNoteHeadsFrom(Notation aReferenceNotation, Notation aBarLine) {

		ArrayList<Notation> noteHeadsFrom = new ArrayList<>();
		//only one note head per x position is taken
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				if(aReferenceNotation.position.x <= aPotentialNoteHead.position.x) {
					boolean noteHeadIsAlreadyAccountedFor = false; 
					for(Notation aNoteHead : noteHeadsAccountedFor) {
						if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
							noteHeadIsAlreadyAccountedFor = true;
						}
					}
					if(!noteHeadIsAlreadyAccountedFor) {
						noteHeadsFrom.add(aPotentialNoteHead);
						noteHeadsAccountedFor.add(aPotentialNoteHead);
					}
				}
			}
		}
		
		Collections.sort(noteHeadsFrom);
		return noteHeadsFrom;
	}

	/**
	 * aStaveNumber is passed as the voice index to the layer lookups.
	 */
	public ArrayList<Notation> getUniqueNoteHeads(int aStaveNumber, Notation aReferenceNotation) {
		
		ArrayList<Notation> uniqueNoteHeads = new ArrayList<>();
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aStaveNumber, aReferenceNotation);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aStaveNumber, aReferenceNotation, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				boolean noteHeadIsAlreadyAccountedFor = false; 
				for(Notation aNoteHead : noteHeadsAccountedFor) {
					if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
						noteHeadIsAlreadyAccountedFor = true;
					}
				}
				if(!noteHeadIsAlreadyAccountedFor) {
					uniqueNoteHeads.add(aPotentialNoteHead);
					noteHeadsAccountedFor.add(aPotentialNoteHead);
				}
			}
		}
		Collections.sort(uniqueNoteHeads);
		return uniqueNoteHeads;
	}

	public ArrayList<Notation> getNotationsWithBeat(int aStaveNumber, Notation aReferenceNotation, int aBeatNumber, boolean inTuplet) {
		ArrayList<Notation> notationsWithBeat = new ArrayList<>();
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		Bar aBar;
		// A bar number of -1 takes the time signature after x, and any other bar number takes the
		// one before it in the voice.
		if(aReferenceNotation.getBarNumber(aReferenceNotation) == -1) {
			aBar = getFollowingType10200Data(aReferenceNotation.position.x);
		}
		else {
			aBar = getPrecedingType10200DataInLayer(aReferenceNotation.voice, aReferenceNotation.position.x);
		}
		Notation nextTimeSignature = findFollowingType10310InLayer(aStaveNumber, aReferenceNotation.position.x);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aStaveNumber, aReferenceNotation, nextTimeSignature);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				boolean noteHeadIsAlreadyAccountedFor = false; 
				for(Notation aNoteHead : noteHeadsAccountedFor) {
					if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
						noteHeadIsAlreadyAccountedFor = true;
					}
				}
				if(!noteHeadIsAlreadyAccountedFor) {
					// Only note heads that fit in the bar and fall on the requested 1-based beat
					// are kept, one per x.
					if(hasRoomInBar(aPotentialNoteHead, inTuplet)) {
						if(getBeatNumber(computeOffsetAccumulated(aPotentialNoteHead), aBar, inTuplet) == aBeatNumber) {
							notationsWithBeat.add(aPotentialNoteHead);
							noteHeadsAccountedFor.add(aPotentialNoteHead);
						}	
					}
				}
			}
		}
		Collections.sort(notationsWithBeat);
		return notationsWithBeat;
	}
	
	/**
	 * Gives the bar width for the time signature. In a tuplet it is the sum of the widths of the
	 * unique note heads, and it falls back to the plain width when there are none. Returns 0 for a
	 * null bar or an unknown beat size.
	 */
	protected float getNotationWidth(Bar aBar, int aStaveNumber, Notation aReferenceNotation, boolean inTuplet) {
		
		float width = 0;
		if(aBar != null) {
			int count = aBar.getBeats();
			if(!inTuplet) {
				switch(aBar.getBeatSize()) {
					case 1: width = count * Notation.breveSize; break;
					case 2: width = count * Notation.wholeSize; break;
					case 4: width = count * Notation.halfSize; break;
					case 8: width = count * Notation.quarterSize; break;
					case 16: width = count * Notation.eighthSize; break;
					case 32: width = count * Notation.sixteenthSize; break;
				}
			}
			else {
				ArrayList<Notation> uniqueNoteHeads = getUniqueNoteHeads(aStaveNumber, aReferenceNotation);
				if(uniqueNoteHeads != null && !uniqueNoteHeads.isEmpty()) {
					for(Notation aNotation : uniqueNoteHeads) {
						width += aNotation.width;
					}	
				}
				else {
					switch(aBar.getBeatSize()) {
					case 1: width = count * Notation.breveSize; break;
					case 2: width = count * Notation.wholeSize; break;
					case 4: width = count * Notation.halfSize; break;
					case 8: width = count * Notation.quarterSize; break;
					case 16: width = count * Notation.eighthSize; break;
					case 32: width = count * Notation.sixteenthSize; break;
					}
				}
			}
		}
		return width;
	}
	
	/**
	 * Gives the 1-based beat that a duration offset into the bar falls on. For example, an offset
	 * of 250 with a beat length of 100 gives beat 3. Returns -1 when the offset reaches the bar's
	 * length.
	 */
	protected int getBeatNumber(int aPosition, Bar aBar, boolean inTuplet) {
		int beatNumber = -1;
		if(aPosition < getWidthForDuration(aBar)) {
			int noteLength = getNotationDuration(aBar, inTuplet);
			beatNumber = ((aPosition - aPosition % noteLength)/ noteLength) + 1;
		}
		else {
			Log.e("Stave","getBeatNumberOfDurationIntoBar() :: durationIntoBar >= durationOfBar Fix!");
		}
		return beatNumber;
	}
	
	//returns pairs of (beat number, duration within that beat)
	protected ArrayList<Integer> getBeatPartDurations(Notation aNotation, int aBeatPart, boolean inTuplet) {
		ArrayList<Integer> durations = new ArrayList<>();
		if(aNotation.kind2 > 0) {
			Stave stave = Score.getInstance().getStave(aNotation.bar);
			Bar aBar = stave.getPrecedingType10200Data(aNotation.position.x);
			if(aBar != null) {
				int durationRemaining = aNotation.kind2;	
				int durationOfBeat = getNotationDuration(aBar, inTuplet);
				int durationOfBar = getWidthForDuration(aBar);
				int durationOfBarBeforeBeatPart;
				if(aBeatPart == 0) {
					durationOfBarBeforeBeatPart = stave.computeOffsetAccumulated(aNotation);
				}
				else {
					durationOfBarBeforeBeatPart = stave.computeOffsetBefore(aNotation, aBeatPart);
				}
				
				// An offset equal to the bar's length still passes here, but getBeatNumber then
				// returns -1, which leads to the empty-list branch below.
				if(durationOfBarBeforeBeatPart <= durationOfBar) {
					int beatNumberOfBeatPart = getBeatNumber(durationOfBarBeforeBeatPart, aBar, inTuplet);
					if(beatNumberOfBeatPart > 0) {
						durations.add(beatNumberOfBeatPart);
						int index = 0;
						// Decides whether the rest of the duration fits in the current beat. When
						// it does not, only the part up to the beat boundary is recorded and the
						// remainder moves to later beats.
						if((durationOfBarBeforeBeatPart % durationOfBeat == 0
								? (durationOfBeat < durationRemaining ? durationRemaining : durationOfBeat - durationRemaining)
								: durationOfBarBeforeBeatPart % durationOfBeat + durationRemaining) <= durationOfBeat) {
							durations.add(durationRemaining);
							durationRemaining = 0;
						}
						else {
							durations.add(durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
							durationRemaining -= (durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
						}
						while(durationRemaining > 0) {
							// index points at the last recorded beat, so index - 1 is the duration
							// just added. That duration advances the offset into the next beat.
							index += 2;
							beatNumberOfBeatPart++;
							durations.add(beatNumberOfBeatPart);
							durationOfBarBeforeBeatPart += durations.get(index - 1);
							if((durationOfBarBeforeBeatPart % durationOfBeat == 0
									? (durationOfBeat < durationRemaining ? durationRemaining : durationOfBeat - durationRemaining)
									: durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat + durationRemaining) <= durationOfBeat) {
								durations.add(durationRemaining);
								durationRemaining = 0;
							}
							else {
								durations.add(durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
								durationRemaining -= durationOfBeat;
							}
						}
					}
					else {
						Log.e("Stave","getNotationsDurationBeatPartDurations() :: beatNumberOfBeatPart was < 1. Fix!!!");
						durations = new ArrayList<>();
					}					
				}
				else {
					Log.e("Stave","getNotationsDurationBeatPartDurations() :: durationOfBarBeforeBeatPart > durationOfBar Fix!!!");
				}

			}
			else {
				Log.e("Stave","getNotationsDurationBeatPartDurations() :: previousTimeSignature was null when aNotation = " + aNotation);
				ScoreAppUtil.showMessageDialog("Previous Time Signature not found.", "There seems to be no Time Signature before where you are editing in the score.", "Please insert a Time Signature and try again.");
			}
		}
		else {
			Log.e("Stave","getNotationsDurationBeatPartDurations() :: aNotation.notationDuration was NOT > 0. Fix!");
		}
		return durations;
	}
	
	/**
	 * Widens the note heads in the bar at firstNotation for the chosen staves, and returns the
	 * total width added. In a tuplet every stave is used. Otherwise only the staves listed in
	 * excludeStaveIndexes are used.
	 */
	protected float adjustWidthOfAllStaves(int aBar, int aStave, Notation firstNotation, boolean inTuplet, int[] excludeStaveIndexes, boolean powerOf2) {
		
		float totalWidening = 0;
		if(AppState.widthAdjustEnabled == true) {
			ArrayList<Stave> persistentStavesNeedingAdjustment = new ArrayList<>();
			if(inTuplet) {
				for(int i=0;i<Score.getInstance().staves.size();i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(i));
				}
			}
			else {
				for(int i=0;i<excludeStaveIndexes.length;i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(excludeStaveIndexes[i]));	
				}
			}
			
			ArrayList<Float> accountedForNoteHeadsForVoice = new ArrayList<>();
			
			for(Stave stave : persistentStavesNeedingAdjustment) {
				for(int voice=0;voice<stave.voiceCount;voice++) {
					Notation previousBarLine = stave.findPrecedingType10310InLayer(voice, firstNotation.position.x + Stave.unitSize);

					if(previousBarLine != null) {
						ArrayList<Notation> noteHeads = stave.getNoteHeadsAtTick(previousBarLine);
						if(!noteHeads.isEmpty()) {
							// Kind 0 heads at the same x shift the layer only once per voice, so a
							// chord is not shifted again for each of its heads. Kind 500 always
							// shifts.
							accountedForNoteHeadsForVoice.clear();
							for(Notation aNoteHead : noteHeads) {
								float notationsAdjustmentValue = adjustNotationsWidth2(stave, aNoteHead, aBar, aStave, false, powerOf2);
								if(notationsAdjustmentValue != 0) {
									if(aNoteHead.kind == 500) {
										shiftLayerAfter(stave, voice, aNoteHead.position.x, notationsAdjustmentValue);
									}
									else if(aNoteHead.kind == 0 && !accountedForNoteHeadsForVoice.contains(aNoteHead.position.x)) {
										shiftLayerAfter(stave, voice, aNoteHead.position.x, notationsAdjustmentValue);
										accountedForNoteHeadsForVoice.add(aNoteHead.position.x);
									}
									totalWidening += notationsAdjustmentValue;
								}
								
								// This assumes value is an Integer. A value above 220110 gets its
								// tuplet bracket placed again after the shift.
								if(((Integer) aNoteHead.value).intValue() > 220110) {
									TupletHelper.placeTupletBracket(aNoteHead);
								}
							}
						}
					}
				}
			}
		}
		
		return totalWidening;
	}
	
	protected void adjustWidthOfNotationsInOtherStaves(Notation aReferenceNotation, int aBar, int aStave, int aVoice, int[] excludeStaveIndexes, boolean inTuplet) {
		if(AppState.widthAdjustEnabled == true) {
			ArrayList<Stave> persistentStavesNeedingAdjustment = new ArrayList<>();
			if(excludeStaveIndexes != null) {
				for(int aStaveIndex : excludeStaveIndexes) {
					if(aStaveIndex != -1) {
						// Stave indexes are looked up with an offset of 1000, and an entry of -1
						// is skipped. A null array means every stave in the score.
						persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(aStaveIndex + 1000));	
					}
				}
			}
			else {
				for(int i=0;i<Score.getInstance().staves.size();i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(i));
				}
			}
			
			for(Stave aStave2 : persistentStavesNeedingAdjustment) {
				for(int voice=0;voice<aStave2.voiceCount;voice++) {
					// Skips the voice that is being edited, which is found by comparing
					// selectedIndex with aStave and wrapStaveIndex(aVoice).
					if(!(aStave2.selectedIndex == aStave && voice == wrapStaveIndex(aVoice))) {
						Notation previousBarLine = aStave2.findPrecedingType10310InLayer(voice, aReferenceNotation.position.x);

						if(previousBarLine != null) {
							if(previousBarLine.getBarNumber(previousBarLine) == aBar) {
								ArrayList<Notation> noteHeads = aStave2.getUniqueNoteHeads(voice, previousBarLine);
								if(!noteHeads.isEmpty()) {
									for(Notation aNoteHead : noteHeads) {
										float binaryWidth = aNoteHead.width;
										ArrayList<Integer> notationsDurationBeatPartDurations = aStave2.getBeatPartDurations(aNoteHead, 0, inTuplet);
										if(!notationsDurationBeatPartDurations.isEmpty()) {
											float aNotationsAdjustedWidth = 0;
											for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
												float shortestDurationInBeatsMaybeAsPowerOf2;
												if(AppState.useInstrumentDurations == true) {
													// The table is indexed by beat number - 1. Unlike
													// adjustWidthOfNotationsBeforeNotation, there is no
													// bounds check here.
													shortestDurationInBeatsMaybeAsPowerOf2 = ((float)Score.shortestDurationInBeatsInstrument.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1]);
												}
												else {
													shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurationInBeats.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
												}
												// Each beat part's width is its duration divided by
												// that beat's shortest duration, times baseWidth *
												// widthFactor. For example, a duration of 2 against
												// a shortest duration of 1 gives twice the base
												// unit.
												aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
											}
		
											// A total of 0 leaves the old width unchanged, so the
											// shift below is also 0.
											if(aNotationsAdjustedWidth == 0) {
												Log.e("Stave","adjustWidthOfNotationsInBarAllStavesExceptSpecifiedVoice() :: aNotationsAdjustedWidth = 0. Fix!!!");
											}
											else {
												aNoteHead.width = aNotationsAdjustedWidth;
											}
											propagateNotationWidth(aStave2, aNoteHead);
											float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
											if(notationsAdjustmentValue2 != 0) {
												//offset only while the layer is shifted
												aNoteHead.offsetFlag += 500;
												aStave2.shiftLayerAfter(aStave2, voice, aNoteHead.position.x, notationsAdjustmentValue2);
												aNoteHead.offsetFlag -= 500;
											}
											
											if(((Integer) aNoteHead.value).intValue() > 220110) {
												TupletHelper.placeTupletBracket(aNoteHead);
											}
										}
									}
								}
							}
						}
					}
				}	
			}
		}
	}
	
	protected void adjustWidthOfNotationsBeforeNotation(Stave aStave, int aVoice, Notation aReferenceNotation, int aBar, boolean inTuplet) {
		if(AppState.widthAdjustEnabled == true) {
			Notation previousBarLine = aStave.findPrecedingType10310InLayer(aReferenceNotation.voice, aReferenceNotation.position.x);

			if(previousBarLine != null) {
				ArrayList<Notation> noteHeads = aStave.getNoteHeadsBefore(aReferenceNotation, previousBarLine);
				if(!noteHeads.isEmpty()) {
					for(Notation aNoteHead : noteHeads) {
						float binaryWidth = aNoteHead.width;
						ArrayList<Integer> notationsDurationBeatPartDurations = aStave.getBeatPartDurations(aNoteHead, 0, inTuplet);
						if(!notationsDurationBeatPartDurations.isEmpty()) {
							float aNotationsAdjustedWidth = 0;
							for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
								if(AppState.useInstrumentDurations == true) {
									if((notationsDurationBeatPartDurations.get(bp) - 1) < Score.shortestDurationInBeatsInstrument.get(aBar).length && (notationsDurationBeatPartDurations.get(bp) - 1) >= 0) {
										float shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurationInBeatsInstrument.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
										aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
									}
									else {
										Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() [instrument only] :: notationsDurationBeatPartDurations.get(bp) - 1 >= Score.shortestDurationInBeats.get(barNumber).length which would have caused an ArrayIndexOutOfBoundsException - Fix!!!");
									}
								}
								else {
									if((notationsDurationBeatPartDurations.get(bp) - 1) < Score.shortestDurationInBeats.get(aBar).length && (notationsDurationBeatPartDurations.get(bp) - 1) >= 0) {
										float shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurationInBeats.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
										aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
									}
									else {
										Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() :: notationsDurationBeatPartDurations.get(bp) - 1 >= Score.shortestDurationInBeats.get(barNumber).length which would have caused an ArrayIndexOutOfBoundsException - Fix!!!");
									}
								}
							}
			
							if(aNotationsAdjustedWidth == 0) {
								Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() :: aNotationsAdjustedWidth = 0. Fix!!!");
							}
							else {
								aNoteHead.width = aNotationsAdjustedWidth;
							}
							propagateNotationWidth(aStave, aNoteHead);
							float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
							if(notationsAdjustmentValue2 != 0) {
								//offset only while the layer is shifted
								aNoteHead.offsetFlag += 500;
								aStave.shiftLayerAfter(aStave, aVoice, aNoteHead.position.x, notationsAdjustmentValue2);
								aNoteHead.offsetFlag -= 500;
								
								// The reference moves by the same amount as the layer after it, so
								// later lookups by its x still find it.
								aReferenceNotation.position.x = notationsAdjustmentValue2 + aReferenceNotation.position.x;
							}
							
							if(((Integer) aNoteHead.value).intValue() > 220110) {
								TupletHelper.placeTupletBracket(aNoteHead);
							}
						}
					}
				}			
			}
		}
	}

	protected void adjustWidthOfNotationsFromNotation(Stave aStave, int aVoice, Notation aReferenceNotation, int aBar, int aBeatPart, boolean inTuplet) {
		if(AppState.widthAdjustEnabled == true) {
			Notation previousBarLine = aStave.findPrecedingType10310InLayer(aReferenceNotation.voice, aReferenceNotation.position.x);

			if(previousBarLine != null) {
				ArrayList<Notation> noteHeads = aStave.getNoteHeadsFrom(aReferenceNotation, previousBarLine);
				// The reference note is removed so that its own width is not recomputed here.
				noteHeads.remove(aReferenceNotation);
			
				if(!noteHeads.isEmpty()) {
					for(Notation aNoteHead : noteHeads) {
						float binaryWidth = aNoteHead.width;
						ArrayList<Integer> notationsDurationBeatPartDurations = aStave.getBeatPartDurations(aNoteHead, aBeatPart, inTuplet);
						if(!notationsDurationBeatPartDurations.isEmpty()) {
							float aNotationsAdjustedWidth = 0;
							for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
								float shortestDurationInBeatsMaybeAsPowerOf2;
								if(AppState.useInstrumentDurations == true) {
									shortestDurationInBeatsMaybeAsPowerOf2 = ((float)Score.shortestDurationInBeatsInstrument.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1]);
								}
								else {
									shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurationInBeats.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
								}
								aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
							}
			
							if(aNotationsAdjustedWidth == 0) {
								Log.e("Stave","adjustWidthOfNotationsInBarFromNotation() :: aNotationsAdjustedWidth = 0. Fix!!!");
							}
							else {
								aNoteHead.width = aNotationsAdjustedWidth;
							}
							propagateNotationWidth(aStave, aNoteHead);
							float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
							if(notationsAdjustmentValue2 != 0) {
								//offset only while the layer is shifted
								aNoteHead.offsetFlag += 500;
								aStave.shiftLayerAfter(aStave, aNoteHead.voice, aNoteHead.position.x, notationsAdjustmentValue2);
								aNoteHead.offsetFlag -= 500;
							}
							if(((Integer) aNoteHead.value).intValue() > 220110) {
								TupletHelper.placeTupletBracket(aNoteHead);
							}
						}
					}
				}			
			}
		}
	}
	
}
