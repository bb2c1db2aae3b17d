package unnamed;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Stave {

	static public float unitSize;
	public float anchorY;
	public int mode = 0;
	public int selectedIndex = -1;
	public static float barSpacing;
	public static float barSpacing2;
	public static float barMargin;
	static public float originY;
	public int maxWidth = 100;
	public InstrumentNonMidi instrument;
	public int defaultPitch = 77;
	public int bottomMargin2 = 64;
	public int barSpacing3 = 33;

	public static float leftMargin2;

	public Map<Integer, Notation> notationsById = new HashMap<Integer, Notation>();
	public Map<Integer, Notation> cachedNotations = null;

	public List<Map<Integer, Notation>> bars = new ArrayList<Map<Integer, Notation>>();


	protected void propagateNotationWidth(Stave referenceStave, Notation targetNotation) {
			ArrayList<Notation> sNotations = referenceStave.getSimultaneousNotations2(targetNotation);
			for (Notation sNotation : sNotations) {
				sNotation.width = targetNotation.width;
			}

	}

	protected float adjustNotationsWidth2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean checkForSimultaneousNotesAtAnyBeat, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			ArrayList<Integer> beatsAffected2 = new ArrayList<Integer>();
			float widthBeforeAdjustment = aNotation.width;

			if (Score.shortestDurationInBeats.get(voice) == null) {
				Bar timeSignatureBefore = getPrecedingType10200DataInLayer(aNotation.voice, aNotation.position.x);
				TimeSignature timeSignature2 = new TimeSignature(timeSignatureBefore);
				Score.cacheTimeSignature(voice, timeSignature2);
			}

			Notation aNotationPrevious = stave.findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				Notation aNotationPrevious1 = stave.findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
				if (checkForSimultaneousNotesAtAnyBeat) {
					Notation notationBefore = null;
					// kind 500 with value 520 never looks for a preceding note
					if (!(aNotation.kind == 500 && (Integer) aNotation.value == 520)) {
						notationBefore = stave.findRestingNoteAfterBounded(aNotation.voice, aNotation.position.x - Stave.unitSize * 0.05f);
					}

					if (notationBefore != null) {
						Bar timeSignatureBefore = getPrecedingType10200DataInLayer(aNotation.voice, aNotation.position.x);
						int timeSignatureDuration = stave.getWidthForDuration(timeSignatureBefore);
						int shortestDurationInTimeSignature = stave.getNotationDuration(timeSignatureBefore, getMaxDurationsOfSimultaneousNotesInBB);
						// Number of beats in the bar, e.g. a bar width of 4 units divided by a
						// beat of 1 unit gives 4 beats. A zero beat duration would throw here.
						int beatLimit = timeSignatureDuration / shortestDurationInTimeSignature;

						// shortest duration allowed per beat, keyed by 1-based beat number
						TreeMap<Integer, Integer> maximumsInBB = new TreeMap<Integer, Integer>();

						for (int i = 0; i < beatLimit; i++) {
							if ((i + 1) < notationsDurationBeatPartDurations.get(0)) {
								maximumsInBB.put(i + 1, Score.shortestDurationInBeats.get(voice)[i]);
							} else {
								maximumsInBB.put(i + 1, getNotationDuration(timeSignatureBefore, AppState.roundDurations));
							}
						}

						//Check integrity of maximum size of beats
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave = collectNotes(voice, aNotationPrevious, true, null, getMaxDurationsOfSimultaneousNotesInBB);
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave2 = getUniqueNoteHeads(aNotation.voice, aNotationPrevious1);
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave3 = new ArrayList<Notation>(simultaneousNotesInSameScoreAndStave2);

						simultaneousNotesInSameScoreAndStave.removeAll(simultaneousNotesInSameScoreAndStave2);
						if (!simultaneousNotesInSameScoreAndStave.isEmpty()) {
							for (Notation simultaneousNotation2 : simultaneousNotesInSameScoreAndStave) {
								ArrayList<Integer> simultaneousNotesDurationBeatPartDurations = stave.getBeatPartDurations(simultaneousNotation2, 0, getMaxDurationsOfSimultaneousNotesInBB);
								for (int beatPart = 0; beatPart < simultaneousNotesDurationBeatPartDurations.size(); beatPart += 2) {
									// Beat-part lists alternate beat number and duration, so even
									// indexes are 1-based beat numbers and the next entry is the
									// duration inside that beat. A beat number not present in the
									// map unboxes null and throws.
									if (simultaneousNotesDurationBeatPartDurations.get(beatPart + 1) < maximumsInBB.get(simultaneousNotesDurationBeatPartDurations.get(beatPart))) {
										maximumsInBB.put(simultaneousNotesDurationBeatPartDurations.get(beatPart), simultaneousNotesDurationBeatPartDurations.get(beatPart + 1));
									}
								}
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation2);

								// Converts an absolute offset into a 1-based beat number: with a
								// beat of 4, an offset of 9 gives (9 - 1) / 4 + 1 = 3.
								int vPos = (offsetAbsSimultaneous - offsetAbsSimultaneous %
										shortestDurationInTimeSignature) / shortestDurationInTimeSignature + 1;

								// A note that starts part way into a beat limits that beat to the
								// distance from the beat start, e.g. offset 9 with beat 4 limits
								// beat 3 to 1.
								int offsetInBeat = offsetAbsSimultaneous % shortestDurationInTimeSignature;
								if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > offsetInBeat)) {
									maximumsInBB.put(vPos, offsetInBeat);
								}
								if (simultaneousNotation2.kind2 + offsetInBeat < shortestDurationInTimeSignature) {
									// What is left of the beat after the note ends, e.g. beat 4,
									// offset in beat 1 and duration 2 leaves 1. It is applied only
									// when the note also starts off the beat.
									int remainingInBeat = shortestDurationInTimeSignature - (simultaneousNotation2.kind2 + offsetInBeat);

									if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > remainingInBeat)) {
										maximumsInBB.put(vPos, remainingInBeat);
									}
								}
							}
						}

						for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
							ArrayList<Notation> simultaneousNotesInSameChord = stave.getNotationsWithBeat(aNotation.voice, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), getMaxDurationsOfSimultaneousNotesInBB);
							for (Notation simultaneousNotation : simultaneousNotesInSameChord) {
								simultaneousNotesInSameScoreAndStave3.remove(simultaneousNotation);
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								// Beat that holds the point where this note's duration ends when
								// counted from the chord note's start.
								int vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))
										/ shortestDurationInTimeSignature + 1;

								// This branch checks for null before reading the map, so a beat
								// past the end of the bar is skipped instead of throwing.
								if (maximumsInBB.get(vPos) != null) {
									if (maximumsInBB.get(vPos) > simultaneousNotation.kind2) {
										maximumsInBB.put(vPos, simultaneousNotation.kind2);
									}

									offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
									int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										maximumsInBB.put(vPos, offsetAbsRemaining);
									}

									// Space left in the beat after the chord note, e.g. beat 4,
									// chord duration 3 and remainder 2 give 4 - 5 % 4 = 3. A
									// remainder of exactly one beat makes this equal to the beat
									// length.
									offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;
									offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
									vPos = (offsetAbsSimultaneous -
											(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

									// Only beats inside the bar are narrowed, so a note that runs
									// into the next bar does not limit a beat that is not in this
									// map.
									if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										int maximumDurationOfSameSponge = offsetAbsRemaining;
										maximumsInBB.put(vPos, maximumDurationOfSameSponge);
									}
								}
							}
						}

						// Only note heads not already handled as chord notes above are left in
						// this list, so each head is counted once.
						for (Notation simultaneousNotation : simultaneousNotesInSameScoreAndStave3) {
							ArrayList<Integer> shortestDurationsInBeats2 = stave.getBeatPartDurations(simultaneousNotation, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
							int maximumDurationOfSameSponge2 = 0;
							for (int beatPart = 0; beatPart < shortestDurationsInBeats2.size(); beatPart += 2) {
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								// Steps through the note's beat parts and adds the duration seen
								// so far, so each part lands on the beat it falls in.
								int vPos = ((offsetAbsSimultaneous + maximumDurationOfSameSponge2 + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2 + maximumDurationOfSameSponge2) % shortestDurationInTimeSignature))/
										shortestDurationInTimeSignature + 1;
								if (maximumsInBB.get(vPos) != null && shortestDurationsInBeats2.get(beatPart + 1) > 0 && maximumsInBB.get(vPos) > shortestDurationsInBeats2.get(beatPart + 1)) {
									maximumsInBB.put(vPos, shortestDurationsInBeats2.get(beatPart + 1));
								}
								maximumDurationOfSameSponge2 += shortestDurationsInBeats2.get(beatPart + 1);
							}

							int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
							int vPos;

							vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
									((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))/
									shortestDurationInTimeSignature + 1;

							offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
							int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;

							if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
								maximumsInBB.put(vPos, offsetAbsRemaining);
							}

							offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;

							offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
							vPos = (offsetAbsSimultaneous -
									(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

							if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
								int maximumDurationOfSameSponge = offsetAbsRemaining;
								maximumsInBB.put(vPos, maximumDurationOfSameSponge);
							}
						}

						// Every beat is written back in ascending order because the map is sorted,
						// so earlier beats are resized before later ones.
						for (Integer vPos : maximumsInBB.keySet()) {
							Score.applyDurationWidth(null, aNotationPrevious1, vPos, maximumsInBB.get(vPos), true);
						}

						// Runs after the per-beat limits are stored, so notes from this one onward
						// are measured against the updated table.
						adjustWidthOfNotationsFromNotation(stave, aNotation.voice, aNotation, voice, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
					}
				}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					// The recorded table may be shorter than the beat numbers found, e.g. after a
					// time signature change. Such a beat adds no width and is only logged.
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurationInBeats.get(voice).length) {
						Log.e("Stave", "adjustNotationsWidth() :: Adjusting width of aNotation beat is too high when beatNumber = " + (notationsDurationBeatPartDurations.get(beatPart) - 1) + " when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString() + " when aNotation = " + aNotation + " Fix!!!");
					} else {
						int shortestDurationInBeat = Score.shortestDurationInBeats.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							// Width grows in proportion to the note's share of the beat's shortest
							// duration: duration 2 against a shortest duration of 1 gives 2 times
							// the base note size.
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							if (!beatsAffected2.contains(notationsDurationBeatPartDurations.get(beatPart))) {
								beatsAffected2.add(notationsDurationBeatPartDurations.get(beatPart));
							}

							// the beat is shorter than its recorded shortest duration: shrink it first
							Score.applyDurationWidth(null, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), aNotation.kind2, false);

							// Read again because the call above can lower the stored value, and
							// the width must use the new one.
							shortestDurationInBeat = Score.shortestDurationInBeats.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
							float additionalWidthForTyplet = (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
							aNotationsAdjustedWidth += additionalWidthForTyplet;
						}
					}
				}

				// A zero width is still stored, so the note collapses; the log entry is the only
				// sign of it.
				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustNotationsWidth() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustNotationsWidth() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}

			//Check if simultaneous notations in other parts / voices and modify them width
			adjustWidthOfNotationsInOtherStaves(aNotation, voice, stave.selectedIndex, aNotation.voice, null, getMaxDurationsOfSimultaneousNotesInBB);

			//Adjust the notations before this one
			adjustWidthOfNotationsBeforeNotation(stave, aNotation.voice, aNotation, voice, getMaxDurationsOfSimultaneousNotesInBB);
			// Returns the change in width, which is positive when the note grew. It is zero when
			// width adjustment is switched off.
			adjusted = aNotation.width - widthBeforeAdjustment;
		}
		return adjusted;
	}

	/**
	 * Same steps as adjustNotationsWidth2, but it uses the per-instrument tables and limits the
	 * search for notes to this stave's instrument mask.
	 */
	protected float adjustNotationsWidthInstrumentOnly2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean checkForSimultaneousNotesAtAnyBeat, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			ArrayList<Integer> beatsAffected2 = new ArrayList<Integer>();
			float widthBeforeAdjustment = aNotation.width;

			if (Score.shortestDurationInBeatsInstrument.get(voice) == null) {
				Bar timeSignatureBefore = getPrecedingType10200DataInLayer(aNotation.voice, aNotation.position.x);
				TimeSignature timeSignature2 = new TimeSignature(timeSignatureBefore);
				Score.cacheTimeSignatureForStave(stave, voice, timeSignature2);
			}

			Notation aNotationPrevious = stave.findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				Notation aNotationPrevious1 = stave.findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
					if (checkForSimultaneousNotesAtAnyBeat) {
						Notation aNotationBefore = null;
						// kind 500 with value 520 never looks for a preceding note
						if (!(aNotation.kind == 500 && (Integer) aNotation.value == 520)) {
							aNotationBefore = stave.findRestingNoteAfterBounded(aNotation.voice, aNotation.position.x - Stave.unitSize * 0.05f);
						}

						if (aNotationBefore != null) {
							Bar timeSignatureBefore = getPrecedingType10200DataInLayer(aNotation.voice, aNotation.position.x);
							int timeSignatureDuration = stave.getWidthForDuration(timeSignatureBefore);
							int shortestDurationInTimeSignature = stave.getNotationDuration(timeSignatureBefore, getMaxDurationsOfSimultaneousNotesInBB);
							int beatLimit = timeSignatureDuration / shortestDurationInTimeSignature;

							// shortest duration allowed per beat, keyed by 1-based beat number
							TreeMap<Integer, Integer> maximumsInBB = new TreeMap<Integer, Integer>();

							for (int i = 0; i < beatLimit; i++) {
								if ((i + 1) < notationsDurationBeatPartDurations.get(0)) {
									maximumsInBB.put(i + 1, Score.shortestDurationInBeatsInstrument.get(voice)[i]);
								} else {
									maximumsInBB.put(i + 1, getNotationDuration(timeSignatureBefore, AppState.roundDurations));
								}
							}

							// Passing false and the instrument mask keeps the collected notes to
							// the staves of this instrument.
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave = collectNotes(voice, aNotationPrevious, false, Score.instrumentMask(Score.staveIndex(stave)), getMaxDurationsOfSimultaneousNotesInBB);
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave2 = getUniqueNoteHeads(aNotation.voice, aNotationPrevious1);
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave3 = new ArrayList<Notation>(simultaneousNotesInSameScoreAndStave2);

							simultaneousNotesInSameScoreAndStave.removeAll(simultaneousNotesInSameScoreAndStave2);
								for (Notation simultaneousNotation2 : simultaneousNotesInSameScoreAndStave) {
									ArrayList<Integer> simultaneousNotesDurationBeatPartDurations = stave.getBeatPartDurations(simultaneousNotation2, 0, getMaxDurationsOfSimultaneousNotesInBB);
									for (int beatPart = 0; beatPart < simultaneousNotesDurationBeatPartDurations.size(); beatPart += 2) {
										if (simultaneousNotesDurationBeatPartDurations.get(beatPart + 1) < maximumsInBB.get(simultaneousNotesDurationBeatPartDurations.get(beatPart))) {
											maximumsInBB.put(simultaneousNotesDurationBeatPartDurations.get(beatPart), simultaneousNotesDurationBeatPartDurations.get(beatPart + 1));
										}
									}

									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation2);

									int vPos = (offsetAbsSimultaneous - offsetAbsSimultaneous %
											shortestDurationInTimeSignature) / shortestDurationInTimeSignature + 1;

									int offsetInBeat = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > offsetInBeat)) {
										maximumsInBB.put(vPos, offsetInBeat);
									}
									if (simultaneousNotation2.kind2 + offsetInBeat < shortestDurationInTimeSignature) {
										int remainingInBeat = shortestDurationInTimeSignature - (simultaneousNotation2.kind2 + offsetInBeat);

										if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > remainingInBeat)) {
											maximumsInBB.put(vPos, remainingInBeat);
										}
									}
								}

							for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
								ArrayList<Notation> simultaneousNotesInSameChord = stave.getNotationsWithBeat(aNotation.voice, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), getMaxDurationsOfSimultaneousNotesInBB);
								for (Notation simultaneousNotation : simultaneousNotesInSameChord) {
									simultaneousNotesInSameScoreAndStave3.remove(simultaneousNotation);
									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
									int vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
											((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))
											/ shortestDurationInTimeSignature + 1;

									// Unlike the general version, there is no null check here, so
									// a beat outside the map throws.
									if (maximumsInBB.get(vPos) > simultaneousNotation.kind2) {
										maximumsInBB.put(vPos, simultaneousNotation.kind2);
									}

									offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
									int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										maximumsInBB.put(vPos, offsetAbsRemaining);
									}

									offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;
									offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
									vPos = (offsetAbsSimultaneous -
											(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

									if (offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										int maximumDurationOfSameSponge = offsetAbsRemaining;
										maximumsInBB.put(vPos, maximumDurationOfSameSponge);
									}
								}
							}

							for (Notation simultaneousNotation : simultaneousNotesInSameScoreAndStave3) {
								ArrayList<Integer> shortestDurationsInBeats2 = stave.getBeatPartDurations(simultaneousNotation, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
								int maximumDurationOfSameSponge2 = 0;
								for (int beatPart = 0; beatPart < shortestDurationsInBeats2.size(); beatPart += 2) {
									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
									int vPos = ((offsetAbsSimultaneous + maximumDurationOfSameSponge2 + aNotation.kind2) -
											((offsetAbsSimultaneous + aNotation.kind2 + maximumDurationOfSameSponge2) % shortestDurationInTimeSignature))/
											shortestDurationInTimeSignature + 1;
									if (shortestDurationsInBeats2.get(beatPart + 1) > 0 && maximumsInBB.get(vPos) > shortestDurationsInBeats2.get(beatPart + 1)) {
										maximumsInBB.put(vPos, shortestDurationsInBeats2.get(beatPart + 1));
									}
									maximumDurationOfSameSponge2 += shortestDurationsInBeats2.get(beatPart + 1);
								}

								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								int vPos;

								vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))/
										shortestDurationInTimeSignature + 1;

								offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
								int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;

								if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
									maximumsInBB.put(vPos, offsetAbsRemaining);
								}

								offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;

								offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
								vPos = (offsetAbsSimultaneous -
										(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

								if (offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
									int maximumDurationOfSameSponge = offsetAbsRemaining;
									maximumsInBB.put(vPos, maximumDurationOfSameSponge);
								}
							}

							for (Integer vPos : maximumsInBB.keySet()) {
								Score.applyDurationWidthInstrument(null, aNotationPrevious1, vPos, maximumsInBB.get(vPos), true);
							}

							adjustWidthOfNotationsFromNotation(stave, aNotation.voice, aNotation, voice, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
						}
					}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					// The bound check reads the general table while the value below is read from
					// the instrument table. Both must therefore have at least as many beats.
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurationInBeats.get(voice).length) {
						Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: Adjusting width of aNotation beat is too high when beatNumber = "+(notationsDurationBeatPartDurations.get(beatPart) - 1)+" when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString() + " Fix!!!");
					} else {
						int shortestDurationInBeat = Score.shortestDurationInBeatsInstrument.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							if (!beatsAffected2.contains(notationsDurationBeatPartDurations.get(beatPart))) {
								beatsAffected2.add(notationsDurationBeatPartDurations.get(beatPart));
							}

							// the beat is shorter than its recorded shortest duration: shrink it first
							Score.applyDurationWidthInstrument(null, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), aNotation.kind2, false);

							shortestDurationInBeat = Score.shortestDurationInBeatsInstrument.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
							float additionalWidthForTyplet = (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
							aNotationsAdjustedWidth += additionalWidthForTyplet;
						}
					}
				}

				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}

			//Check if simultaneous notations in other parts / voices and modify them width
			adjustWidthOfNotationsInOtherStaves(aNotation, voice, stave.selectedIndex, aNotation.voice, Score.instrumentMask(Score.staveIndex(stave)), getMaxDurationsOfSimultaneousNotesInBB);

			//Adjust the notations before this one
			adjustWidthOfNotationsBeforeNotation(stave, aNotation.voice, aNotation, voice, getMaxDurationsOfSimultaneousNotesInBB);
			adjusted = aNotation.width - widthBeforeAdjustment;
		}
		return adjusted;
	}

	/**
	 * Recomputes only this note's width from the stored shortest durations. It never changes the
	 * tables or any other note.
	 */
	protected float adjustOnlyNotationsWidth2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			float widthBeforeAdjustment = aNotation.width;

			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurationInBeats.get(voice).length) {
						Log.e("Stave", "adjustOnlyNotationsWidth() :: Adjusting width of aNotation when beatNumber is too high. Fix!!! beatNumber = "+(notationsDurationBeatPartDurations.get(beatPart) - 1)+" when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString());
					} else {
						int shortestDurationInBeat = Score.shortestDurationInBeats.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							// When a beat part is shorter than the recorded shortest duration, it
							// adds no width here, because the table is left as it is.
							Log.e("Stave", "adjustOnlyNotationsWidth() :: (notationsDurationBeatPartDurations.get(bp + 1) < shortestDurationInBeat)...");
						}
					}
				}

				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustOnlyNotationsWidth() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustOnlyNotationsWidth() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}
			adjusted = aNotation.width - widthBeforeAdjustment;
		}

		return adjusted;
	}

	/**
	 * Only kinds 0 and 500 are handled. When a new duration is shorter than the shortest one
	 * recorded for its beat, the table is lowered and every stave is adjusted again.
	 */
	public void doDurationChanges2(Stave stave, Notation aNotation) {

		if (aNotation != null) {
			if ((aNotation.kind == 0) || (aNotation.kind == 500)) {

				Bar timeSignatureBefore = stave.getPrecedingType10200Data(aNotation.position.x);
				if (timeSignatureBefore != null) {
					Notation aNotationPrevious = stave.findPrecedingType10310InLayer(aNotation.voice, aNotation.position.x);
					// The voice number is taken from the preceding marker, not from the note
					// itself. If there is no preceding marker, this throws.
					int voiceNumber = aNotationPrevious.beatIndexOf(aNotationPrevious);

					int offsetAbsDurationBeforeNotation = stave.computeOffsetAccumulated(aNotation);
					// An offset at or past the bar length means the note lies outside the bar
					// found, so nothing is changed.
					if (offsetAbsDurationBeforeNotation >= stave.getWidthForDuration(timeSignatureBefore)) {

						Log.e("Stave", "doDurationChanges() :: durationOfBarBeforeNotation > duration of bar! " +
								"Fix - previousBarLine is probably not the real bar line needed or a needed bar line was not inserted when it should have been!");
					} else {
						int beatNumber = stave.getBeatNumber(stave.computeOffsetAccumulated(aNotation),
								timeSignatureBefore, AppState.roundDurations);
						if (Score.shortestDurationInBeats.get(voiceNumber)[beatNumber - 1] > aNotation.kind2) {
							Score.applyDurationWidth(null, aNotationPrevious, beatNumber, aNotation.kind2, false);
							stave.adjustWidthOfAllStaves(voiceNumber, beatNumber, aNotationPrevious, true, null, true);
						}
					}
				} else {
					Log.e("Stave", "doDurationChanges() :: previousTimeSignature was null. Fix!");
					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
							"There seems to be no Time Signature before where you are editing in the score.",
							"Please insert a Time Signature and try again.");
				}
			}
		}
	}

	/**
	 * For transposing instruments this collects the tied notes of the same value within a tenth of
	 * a unit horizontally, keeping one per vertical position. Otherwise it returns only the note
	 * itself.
	 */
	public ArrayList<Notation> getSimultaneousNotations2(Notation aNotate) {

		float refPos = aNotate.position.x;
		int value = (Integer) aNotate.value;
		ArrayList<Notation> simultaneousNotes = new ArrayList<Notation>();
		ArrayList<Notation> headNotes = new ArrayList<Notation>();

		if (instrument.isTransposing) {
			// The note's voice is used as the index into bars, so it must be a valid index.
			Iterator<Notation> iSimultaneous = bars.get(aNotate.voice).values().iterator();
			boolean samePitchAsNoteHead = false;

			while (iSimultaneous.hasNext()) {

				Notation notation = iSimultaneous.next();
				if (notation.isTied) {
					float testPos = notation.position.y;

					if (value == (Integer) notation.value) {
						float position = notation.position.x;

						// within a tenth of a unit of the reference position
						if ((refPos - Stave.unitSize * 0.1f) <= position
								&& position <= refPos + Stave.unitSize * 0.1f) {
							Iterator<Notation> iHead = headNotes.iterator();
							samePitchAsNoteHead = false;
							while (iHead.hasNext()) {
								Notation note = iHead.next();
								if (note.position.y == testPos) {
									samePitchAsNoteHead = true;
									break;
								}
							}
							if (samePitchAsNoteHead == false) {
								simultaneousNotes.add(notation);
								headNotes.add(notation);
							}
						}
					}
				}
			}
		} else {
			simultaneousNotes.add(aNotate);
		}

		// Some values above 220110 that end in 0 or 2 always include the note itself, even when it
		// was not found as tied.
		if (((Integer) aNotate.value) > 220110 && ((Integer) aNotate.value % 10 == 0 || (Integer) aNotate.value % 10 == 2)) {
			if (simultaneousNotes.contains(aNotate) == false) {
				simultaneousNotes.add(aNotate);
			}
		}

		Collections.sort(simultaneousNotes, Notation.notationComparator);
		return simultaneousNotes;
	}

	/**
	 * Same search as the transposing branch of getSimultaneousNotations2, with the voice, value
	 * and position given directly.
	 */
	public ArrayList<Notation> getNotationsAtPosition(int voice, int value, float refPos) {
		ArrayList<Notation> simultaneousNotes = new ArrayList<Notation>();
		ArrayList<Notation> headNotes = new ArrayList<Notation>();
		Iterator<Notation> iSimultaneous = bars.get(voice).values().iterator();
		boolean samePitchAsNoteHead = false;
		while (iSimultaneous.hasNext()) {

			Notation notation = iSimultaneous.next();
			if (notation.isTied) {
				float testPos = notation.position.y;

				if (value == (Integer) notation.value) {
					float position = notation.position.x;

					// within a tenth of a unit of the reference position
					if ((refPos - Stave.unitSize * 0.1f) <= position
							&& position <= refPos + Stave.unitSize * 0.1f) {
						Iterator<Notation> iHead = headNotes.iterator();
						samePitchAsNoteHead = false;
						while (iHead.hasNext()) {
							Notation note = iHead.next();
							if (note.position.y == testPos) {
								samePitchAsNoteHead = true;
								break;
							}
						}
						if (samePitchAsNoteHead == false) {
							simultaneousNotes.add(notation);
							headNotes.add(notation);
						}
					}
				}
			}
		}

		Collections.sort(simultaneousNotes, Notation.notationComparator);
		return simultaneousNotes;
	}


	/**
	 * Returns the note with the highest index, or null for a null or empty list. Indexes below 0
	 * are never matched.
	 */
	protected Notation getMaxIndexNotation(ArrayList<Notation> notes) {
		int max = -1;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index > max) {
						max = note.index;
						match = note;
					}
				}
			}
		}
		return match;
	}

	protected Notation getMaxIndexNotationExcluding(ArrayList<Notation> notes, Notation excluded) {
		int max = -1;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					// Notes at the same position as the excluded one are skipped.
					if (isSamePosition(excluded, note) == false) {
						if (note.index > max) {
							max = note.index;
							match = note;
						}
					}
				}
			}
		}
		return match;
	}


	/**
	 * Returns the note whose index comes next after the excluded note's index. Gaps of 1000 or
	 * more are never matched, and excluded must not be null.
	 */
	protected Notation getNextIndexNotation(ArrayList<Notation> notes, Notation excluded) {
		int min = 1000;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index > excluded.index) {
						if ((note.index - excluded.index) < min) {
							min = note.index - excluded.index;
							match = note;
						}
					}
				}
			}
		}
		return match;
	}

	/**
	 * Returns the note with the lowest index below 200, or null if there is none.
	 */
	public Notation getMinIndexNotation(ArrayList<Notation> notes) {
		int min = 200;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index < min) {
						min = note.index;
						match = note;
					}
				}
			}
		}
		return match;
	}

}
