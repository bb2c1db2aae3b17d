package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.util.Log;

import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.ScoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Score {
	// The class that holds all the instruments/staves and other Score information.

	public static KeySignature initialKeySignature;
	/**
	 * Opening time signature of the score. It stays 4/4, with 24 and 8 as the last two Bar
	 * arguments, until addInstrumentWithSignatures replaces it; the constructor and clear()
	 * restore that default. Bar -1's shortest durations and the tempo text's beats-per-minute are
	 * derived from it.
	 */
	public static Bar initialBar;
	/**
	 * Tempo value in the form bpm times Articulation.ticksFor of the time signature.
	 * getMillisPerTick divides by it, so it must be set before playback timing is read. Only the
	 * first addInstrumentWithSignatures sets it (while it is null); changeTempo replaces it and
	 * refreshScore clears it.
	 */
	public static Articulation initialTempo;
	/**
	 * Text part of the tempo marking, which is element 2 of the String[] value of the 10403
	 * notation; addInstrumentAt carries it over when the tempo moves to a new first stave.
	 */
	public static String tempoText;
	public static Score instance = null;
	/**
	 * Resolution that Notation.initSizes and getMillisPerTick use. The constructor accepts only
	 * values of 96 or more, so a smaller request keeps the value already in force.
	 */
	protected static int scoreResolution = 10080;
	/**
	 * createStaves stores the selectedIndex of the first new stave here; clear() resets it to -1.
	 */
	public static int selectedBarNumber = -1;
	public static int currentPageNumber = 1;
	public static PrintAttributes.MediaSize pageSize = PrintAttributes.MediaSize.ISO_A4;
	public static float paperScale = 0.6F;
	/**
	 * These page-layout values are computed once, when the class is loaded, from PaperSizes and
	 * the Stave.unitSize of that moment. A later change to unitSize does not reach them unless
	 * they are assigned again.
	 */
	public static float leftMargin = PaperSizes.scaleX(0.3F);
	public static float titleY = PaperSizes.scaleX(Score.paperScale);
	public static float pageGap = PaperSizes.scaleY(0.3F);
	public static float headerSpacing = PaperSizes.scaleY(0.3F);
	public static float staffTopPadding = PaperSizes.scaleY(0.5F);
	/**
	 * Top of the first stave group on page 1; the first group on later pages starts at pageGap
	 * instead, both in paginate and in findStaveOnPage.
	 */
	public static float firstPageOffset = Score.staffTopPadding + Score.pageGap;
	/**
	 * Used as a y value: the strip y where the first stave starts. addInstrument* start the first
	 * stave here, and paginate and findStaveOnPage subtract or add it when they move between strip
	 * and page coordinates.
	 */
	public static float staveStartX = Stave.unitSize * 5.0F;
	public static float bottomMarginBase = PaperSizes.scaleY(0.4F);
	/**
	 * paginate starts a new page when the next stave group would end below pageHeight minus this
	 * margin.
	 */
	public static float bottomMargin = Score.bottomMarginBase + Score.headerSpacing;
	/**
	 * Vertical gap between stacked stave groups on a page; each page-to-strip y mapping steps
	 * lineSpacing plus the instruments' height per group.
	 */
	public static float lineSpacing = Stave.unitSize * 1.0F;
	public static float staveBaseline = Score.leftMargin - Stave.unitSize * 0.08F;
	public static float noteStartX = Stave.unitSize * 2.5F;
	public static float tieSpacingFactor = 0.04F;
	public static float keyStartX = Score.noteStartX - Stave.unitSize * Score.tieSpacingFactor;
	public static float spacingE = 2.7F;
	public static float spacingF = 0.5F;
	public static float spacingG = 1.3F;
	public static float spacingH = 4.0F;
	public static float spacingI = 4.6F;
	public static float spacingJ = 5.7F;
	public static float spacingK = 2.7F;
	public static float spacingL = 1.8F;
	public static float spacingM = 2.0F;
	public static float spacingN = 1.5F;
	public static boolean showStaveNames = true;
	/**
	 * Instrument numbers chosen for printing on their own. The *Instruments helpers find each
	 * one's pages through Page.groupPageNumbersByKey and its staves through getStaveIndexes plus
	 * 1000.
	 */
	public static ArrayList<Integer> instrumentNumbers = new ArrayList<>();
	public static String defaultTitle = "";
	public static int lastSelectedIndex = -1;
	/**
	 * Width of the selection strip left of the clef. createStaves places the clef this far right
	 * of noteStartX, and convertPagePoint uses it to bound the clef hit area.
	 */
	public static float selectionWidth = Stave.unitSize * 1.0F;
	/**
	 * Bar index mapped to stave index for the key signature changes gathered during one bulk edit;
	 * beginEdit empties it and registerKeySignatureChange fills it.
	 */
	public static TreeMap<Integer, Integer> pendingKeyChanges = new TreeMap<>();
	/**
	 * Bar number whose bar line updateFinalBarLine looks for. A value above -1 resets
	 * finalBarLineX instead; a negative value that matches a bar makes updateKeySignatures write
	 * 10312 there in place of a plain 10311.
	 */
	public static int selectedBar = 0;
	/**
	 * -1 means not measured; resetLayout sets it back to -1.
	 */
	public static float cachedWidth = -1.0F;
	public static boolean enableTies = true;
	/**
	 * Page x of the selected final bar line, or -1 when there is none to mark.
	 */
	public static float finalBarLineX = -1.0F;
	/**
	 * Sum of all stave heights, or -1 while stale. getInstrumentsHeight fills it, and each method
	 * that changes stave heights sets it back to -1 first.
	 */
	public static float cachedInstrumentsHeight = -1.0F;
	/**
	 * Set by getInstruments to the number of instruments it listed.
	 */
	public static float instrumentCount = -1.0F;
	/**
	 * Strip width the music reaches. updateWidestVoiceWidth only ever raises it, so resetLayout
	 * and prepareScore set it to 0 first to let it shrink.
	 */
	public static float widestVoiceWidth = 0.0F;
	public static float extraWidth = 0.0F;
	/**
	 * True while addInstrumentAt renumbers the staves and builds the new ones.
	 */
	public static boolean layoutInProgress = false;
	/**
	 * Stave index mapped to stave height in staff units. The editing methods compare it with
	 * Stave.measureClearance and multiply the difference by Stave.unitSize to get the distance
	 * later staves move. They unbox the value, so each stave they touch needs an entry here.
	 */
	public static TreeMap<Integer, Float> staveHeights = new TreeMap<>();
	/**
	 * Lyric key mapped to the point where the hyphen after that syllable is drawn; rebuilt by
	 * updateLyricDashes and updateLyricDashesInstruments.
	 */
	public static TreeMap<Integer, PointF> lyricDashPositions = new TreeMap<>();
	/**
	 * Bar number (-1 for the opening bar, then -2, -3 and so on) mapped to an array with one entry
	 * per beat, holding the shortest duration in that beat, never more than the value
	 * getNotationDuration gives for the bar's time signature.
	 */
	public static Map<Integer, int[]> shortestDurations = null;
	/**
	 * Same layout as shortestDurations, kept per instrument by updateShortestDurationInstrument
	 * and initInstrumentShortestDurations.
	 */
	public static Map<Integer, int[]> shortestInstrumentDurations = null;
	/**
	 * Segment location mapped to key signature; -1 is the opening key, put there by the first
	 * addInstrumentWithSignatures.
	 */
	public static Map<Integer, KeySignatureNonMidi> keySignatureMap = null;
	/**
	 * Segment location mapped to time signature. putTimeSignature also rebuilds the
	 * shortestDurations of that location.
	 */
	public static Map<Integer, TimeSignature> timeSignatureMap = null;
	/**
	 * Positive segment location mapped to a state of 14, 15 or 16; the bar line it belongs to
	 * carries the negated number. The state plus 10300 is the value updateKeySignatures writes to
	 * that bar line, and validateKeySignatureChange checks how the states follow each other.
	 */
	public static TreeMap<Integer, Integer> keyStates = new TreeMap<>();

	/**
	 * Print staves of single instruments, keyed from 1000 by selectedIndex; createStaves fills
	 * this map instead of staves while AppState.printInstrumentsOnly is set.
	 */
	public Map<Integer, Stave> altStaves;
	/**
	 * Page number (from 1) mapped to a page of the full score; updateDrawingValues replaces it on
	 * each paged layout.
	 */
	public Map<Integer, Page> pages;
	/**
	 * Pages of the print parts, filled by layoutPrintPages. The *Instruments helpers read them
	 * with stave details keyed by stave index less 1000.
	 */
	public Map<Integer, Page> altPages;
	public String defaultKeyName = AppState.defaultKeyName;
	public String defaultTempoName = AppState.defaultTempoName;
	public String defaultMeterName = AppState.defaultMeterName;
	public String scoreFileName = null;
	/**
	 * Stave index mapped to stave. Many loops read staves.get(a) for a from 0 to size-1, or
	 * getStaveByIndex(index + 1 …), so the keys must stay contiguous from 0; addInstrumentAt moves
	 * later keys up to keep this true.
	 */
	public Map<Integer, Stave> staves;
	/**
	 * Lyric key (see findLyricKey) mapped to the syllable text; a notation holds only the key,
	 * inside its drawCommands.
	 */
	public Map<Integer, String> lyricsByKey;
	public Map<Integer, String> chordsByKey;

	/**
	 * Private, so scores come only from getInstance. It resets the static signature and duration
	 * maps, which means building a new score also wipes state the old one shared through statics.
	 */
	@SuppressLint("UseSparseArrays")
	private Score(int theScoreResolution) {
		// The static maps are replaced, not cleared: any reference another object still holds to
		// an old map no longer belongs to the score.
		Score.shortestDurations = new HashMap<>();
		Score.keySignatureMap = new HashMap<>();
		Score.timeSignatureMap = new HashMap<>();
		staves = new HashMap<>();
		lyricsByKey = new HashMap<>();
		chordsByKey = new HashMap<>();
		// staveHeights is emptied rather than replaced, so existing references to it stay valid.
		Score.staveHeights.clear();

		// A resolution under 96 is refused and the current scoreResolution is kept; in both cases
		// the Notation sizes are initialised from the value that is in force.
		if (theScoreResolution >= 96) {
			Score.scoreResolution = theScoreResolution;
			Notation.initSizes(theScoreResolution);
		} else
			Notation.initSizes(Score.scoreResolution);

		Score.initialKeySignature = null;
		// Default opening bar: 4/4, with 24 and 8 as the last two arguments.
		Score.initialBar = new Bar(0L, 0L, 4, 4, 24, 8);

		// Notation ids restart from 0 with each new score.
		AppState.idCounter = 0;
	}

	/**
	 * Creates the single score lazily, with the current resolution. Every static helper in this
	 * class reaches the score through this method.
	 */
	public static Score getInstance() {
		if (Score.instance == null)
			Score.instance = new Score(Score.scoreResolution);

		return Score.instance;
	}

	public static Score getInstance(int theScoreResolution) {
		// A different resolution replaces the singleton: the old score's staves and pages are
		// lost, and so are the static maps the constructor resets.
		if (Score.instance == null || Score.scoreResolution != theScoreResolution)
			Score.instance = new Score(theScoreResolution);

		return Score.instance;
	}

	public static int getScoreResolution() { return scoreResolution; }

	/**
	 * Returns the summed height (bottomY minus topY) of every stave and caches it in
	 * cachedInstrumentsHeight until something resets the cache to -1. Example: staves spanning
	 * 0–80 and 90–170 give 80 + 80 = 160. With no staves the cache is still -1 at the end, so -1
	 * is returned and nothing is cached.
	 */
	public static float getInstrumentsHeight() {
		if (Score.cachedInstrumentsHeight != -1.0F)
			return Score.cachedInstrumentsHeight;

		if (!Score.getInstance().staves.isEmpty()) {
			final float totalHeightOfInstrumentsInScore = Score.getInstance().staves.values().stream()
			    .map(stave -> stave.bottomY - stave.topY).reduce(0f, Float::sum);

			// A sum of 0 is still cached and returned; the log line only records it.
			if (totalHeightOfInstrumentsInScore == 0f)
				Log.e("ScoreClass", "getTotalHeightOfInstrumentsInScore() :: " +
						"totalHeightOfInstrumentsInScore is 0. Fix!");

			Score.cachedInstrumentsHeight = totalHeightOfInstrumentsInScore;

			return Score.cachedInstrumentsHeight;
		}

		return Score.cachedInstrumentsHeight;
	}

	/**
	 * Lists one instrument per entry, in stave-index order. A channel-5 instrument owns two
	 * consecutive staves and is listed only at the first of them. Example: staves on channels 1,
	 * 5, 5, 10 give the instruments of staves 0, 1 and 3. The count is also stored in
	 * instrumentCount.
	 */
	public static List<InstrumentNonMidi> getInstruments() {
		final List<InstrumentNonMidi> instruments = new ArrayList<InstrumentNonMidi>();

		// b tells whether the stave before was the first half of a channel-5 pair. The update part
		// copies c into b, so a flag set at one stave takes effect at the next one.
		for (int a = 0, b = 0, c = 0; a < Score.getInstance().staves.size(); a++, b = c) {
			final Stave stave = Score.getInstance().staves.get(a);
			final InstrumentNonMidi instrument = stave.instrument;

			if (b == 1) {
				// Ignore the second stave of a two-stave instrument.
				c = 0;
			} else {
				// Marks the next stave as this instrument's second stave, so that stave is
				// skipped.
				if (instrument.midiChannel == 5)
					c = 1;

				instruments.add(instrument);
			}
		}

		Score.instrumentCount = instruments.size();

		return instruments;
	}

	/**
	 * Maps an instrument number (its position in getInstruments) to [first stave index, second
	 * stave index or -1, -1]. Each channel-5 instrument before it counts as two staves. Example:
	 * instruments on channels 1, 5, 10 give [3, -1, -1] for number 2 and [1, 2, -1] for number 1.
	 * An unknown number leaves the array at all zeros.
	 */
	public static int[] getStaveIndexes(int instrumentNumber) {
		final int[] indexes = new int[3];
		int a = 0; // stave index
		int b = 0; // instrument number

		for (final InstrumentNonMidi instrument : Score.getInstruments()) {
			if (b == instrumentNumber) {
				if (instrument.midiChannel == 5) {
					indexes[0] = a;
					indexes[1] = a + 1;
					indexes[2] = -1;
				} else {
					indexes[0] = a;
					indexes[1] = -1;
					indexes[2] = -1;
				}

				break;
			}

			if (instrument.midiChannel == 5)
				a += 2;
			else
				a++;

			b++;
		}

		return indexes;
	}

	/**
	 * Returns the instrument number of a stave. A print stave's index (1000 or more) is first
	 * brought back by subtracting 1000; then the staves are walked in index order while
	 * instruments are counted, so both staves of a channel-5 pair give the same number. When
	 * nothing matches, the last instrument number is returned, or -1 when there are no staves.
	 */
	public static int getStaveIndex(Stave theStave) {
		int qSelectedIndex = theStave.selectedIndex;

		if (theStave.selectedIndex >= 1000)
			qSelectedIndex -= 1000;

		int skipNext = 0;
		int instrumentIndex = -1;

		for (int a = 0; a < Score.getInstance().staves.size(); a++) {
			final Stave stave = Score.getInstance().staves.get(a);

			if (skipNext != 0) {
				// Ignore the second stave of a two-stave instrument.
				skipNext = 0;
			} else {
				instrumentIndex++;

				if (stave.selectedIndex == qSelectedIndex)
					return instrumentIndex;

				if (stave.instrument.midiChannel == 5) {
					// The lower stave of a pair is skipped by the loop, so it is matched here
					// through the upper stave (mode 6).
					if (stave.mode == 6 && stave.selectedIndex + 1 == qSelectedIndex)
						return instrumentIndex;

					skipNext = 1;
				}
			}
		}

		return instrumentIndex;
	}

	/**
	 * Inserts an instrument before the stave at insertIndex. Later staves are renumbered and moved
	 * down, the new staves are built in the gap, first-beat widths are aligned again, and when
	 * inserting at the top the tempo and tempo text move from the old first stave to the new one.
	 * initialKeySignature must already be set. On an empty score nothing is built, a dialog is
	 * shown and an empty list is returned.
	 */
	public ArrayList<Stave> addInstrumentAt(InstrumentNonMidi selectedInstrument, int insertIndex) {
		ArrayList<Stave> newStaves = new ArrayList<>();

		if (this.staves.size() > 0) {
			Score.layoutInProgress = true;
			int midiChannel = selectedInstrument.midiChannel;
			float staveStartX = Score.staveStartX;
			// The new instrument starts where the stave above it ends. At the top it starts at
			// staveStartX, or one unit lower for channel 10.
			float startY = insertIndex > 0 ? this.staves.get(insertIndex - 1).bottomY
			    : insertIndex == 0 && midiChannel == 10 ? staveStartX + Stave.unitSize * 1.0F : staveStartX;
			Notation tempoTextNotation;
			Notation tempo;

			// The tempo notations live on stave 0, which stops being stave 0 here. They are taken
			// off it now and added again to the new first stave further down.
			if (insertIndex == 0) {
				Stave stave = this.staves.get(0);
				tempo = stave.getTempoNotation(stave, 0.0F);
				tempoTextNotation = stave.getTempoTextNotation(stave, 0.0F);
				// Clearing every selection flag first means that, once the two tempo notations are
				// marked visible, they are the only notations flagged as selected when
				// deleteSelectedNotations runs. The user's selection is lost as a result.
				this.clearNoteStates();
				tempo.visible = true;

				if (tempoTextNotation != null) {
					// Keeps the text part (element 2) so that the text added again below shows the
					// same words.
					Score.tempoText = ((String[]) tempoTextNotation.value)[2];
					tempoTextNotation.visible = true;
				}

				stave.deleteSelectedNotations(false, false, false);
			} else {
				tempoTextNotation = null;
				tempo = null;
			}

			// staveGroup is the number of index places the existing staves move by, and diff is
			// their vertical shift.
			int staveGroup = Stave.clefGroup(midiChannel);
			float diff = Stave.clefOffset(selectedInstrument);

			// Each stave from insertIndex on takes index + staveGroup and moves by diff; its key
			// in the map is changed to match in the next loop.
			for (int index = insertIndex; index < this.staves.size(); index++) {
				Stave stave = this.staves.get(index);
				stave.selectedIndex = index + staveGroup;
				stave.setItemValue(stave, index + staveGroup);
				stave.shiftOffsets(diff);
				stave.positionByType(stave, diff);
				stave.layout();
			}

			// A new map is built rather than re-putting keys in place, because a put under i +
			// staveGroup could overwrite a stave that has not moved yet.
			Map<Integer, Stave> renumberedStaves = new HashMap<>();

			for (Integer i : this.staves.keySet()) {
				renumberedStaves.put(i >= insertIndex ? i + staveGroup : i, this.staves.get(i));
			}

			this.staves = renumberedStaves;

			// The new instrument takes the score's opening key, transposed by the instrument's
			// velocity field when AppState.transposeKeys is set.
			KeySignature keySignature = new KeySignature(0L, 0L, initialKeySignature.getFifths(),
					initialKeySignature.getScale());

			newStaves = this.createStaves(insertIndex, midiChannel, selectedInstrument, startY,
					AppState.transposeKeys ? keySignature.transpose(selectedInstrument.velocity) : keySignature,
					Score.initialBar, null, null, false);
			// Widens each voice's first notation after the opening to the widest one across
			// staves, so the new stave's first beat lines up with the others.
			this.adjustBarWidths();

			// Adds back the tempo (10400) taken off the old first stave, at noteStartX on the new
			// stave 0.
			if (insertIndex == 0) {
				newStaves.get(0).addNote(10400, (Articulation) tempo.value, 0,
						new PointF(Score.noteStartX, newStaves.get(0).staveY), -1, null, null, false, false, false,
						false, null);

				if (tempoTextNotation != null) {
					// The text value is [tempo value, beats per minute of the opening bar, text],
					// the same shape createStaves builds.
					float beatsPerMinute = Articulation.toBeatsPerMinute(
							Score.initialBar.durationOf(Score.initialBar.getBeats(), Score.initialBar.getBeatValue()));
					float tempoValue = ((Articulation) tempo.value).getValue();
					String text = Score.tempoText != null ? Score.tempoText : Articulation.toTempoText(tempoValue);
					String[] valueArray = {"" + (int) tempoValue, "" + (int) beatsPerMinute, text};

					newStaves.get(0).addNote(10403, valueArray, 0,
							new PointF(Score.noteStartX, newStaves.get(0).staveY - Stave.beamSpan), -1, null,
							null, false, false, false, true, null);
				}
			}

			// Ends the rebuild flag before the height is measured again and the view redrawn.
			Score.layoutInProgress = false;
			Score.refreshScoreView();
		} else {
			ScoreAppUtil.showMessageDialog("No instruments in score.",
					"There are no instruments in your score. Please start a new score.",
					"I'm not allowed to add instruments to an empty score.");
		}

		return newStaves;
	}

	/**
	 * Appends an instrument below the last stave with the given key, time signature and tempo.
	 * tempoAndText holds the tempo text at index 0 (may be null) and the bpm number as a string at
	 * index 1, which Integer.parseInt must accept. The first call also sets the score's opening
	 * key, tempo and tempo text; every call replaces initialBar and the time signature stored
	 * under -1.
	 */
	public ArrayList<Stave> addInstrumentWithSignatures(InstrumentNonMidi selectedInstrument,
			KeySignatureNonMidi newKeySignature, TimeSignature timeSignature, String[] tempoAndText) {

		int midiChannel = selectedInstrument.midiChannel;
		float newStaffStartY = Score.staveStartX;

		// Reads the highest-keyed stave, which is the bottom one as long as keys stay contiguous
		// from 0.
		if (this.staves.size() > 0)
			newStaffStartY = this.staves.get(this.staves.size() - 1).bottomY;
		else if (this.staves.size() == 0 && midiChannel == 10)
			newStaffStartY += Stave.unitSize * 3.0F;

		KeySignature newNotationKeySignature = new KeySignature(0L, 0L, newKeySignature.key,
				newKeySignature.scale);

		// Only the first instrument sets the opening key; it is also stored under location -1 in
		// keySignatureMap.
		if (Score.initialKeySignature == null) {
			Score.initialKeySignature = new KeySignature(0L, 0L, newKeySignature.key, newKeySignature.scale);
			Score.putKeySignature(-1, new KeySignatureNonMidi(Score.initialKeySignature.getScale(),
					Score.initialKeySignature.getFifths()));
		}

		// Undo and redo take the key as given; otherwise the key is transposed by the instrument's
		// velocity field when AppState.transposeKeys is set.
		if (!AppState.isUndoRedo && AppState.transposeKeys) {
			newNotationKeySignature.transpose(selectedInstrument.velocity);
		}

		Bar newBar = Score.initialBar = new Bar(0L, 0L, timeSignature.numerator, timeSignature.denominator,
				timeSignature.ticksPerBeat, timeSignature.subdivisions);
		Articulation initialTempoCandidate = new Articulation();
		// Tempo value = bpm × Articulation.ticksFor(numerator, denominator). For example, "80"
		// with a ticksFor result of 2 gives 160.
		initialTempoCandidate.setValue(Integer.parseInt(tempoAndText[1])
				* Articulation.ticksFor(timeSignature.numerator, timeSignature.denominator));

		String initialTempoText = tempoAndText[0];

		// The text falls back to the score's tempo text, and failing that to a text derived from
		// the bpm number.
		if (initialTempoText == null && Score.tempoText != null)
			initialTempoText = Score.tempoText;
		else if (initialTempoText == null && Score.tempoText == null)
			initialTempoText = Articulation.toTempoText((float) Integer.parseInt(tempoAndText[1]));

		if (Score.initialTempo == null)
			Score.initialTempo = initialTempoCandidate;

		if (Score.tempoText == null)
			Score.tempoText = initialTempoText;

		// Appends (insertAt -1) with firstTime set, so the tempo notations are added if the new
		// first stave is stave 0.
		ArrayList<Stave> newStaffStaves = this.createStaves(-1, midiChannel, selectedInstrument, newStaffStartY,
				newNotationKeySignature, newBar, initialTempoCandidate, initialTempoText, true);

		// Must come after createStaves: putTimeSignature rebuilds the durations from
		// staves.get(0), which does not exist before the first instrument is built.
		Score.putTimeSignature(-1, new TimeSignature(Score.initialBar.getBeats(),
				Score.initialBar.getBeatValue()));

		return newStaffStaves;
	}

	/**
	 * Builds the stave or staves of one instrument and gives each its opening notations in this
	 * order: 10700 (instrument, with its program number), 10310 (value barLineType, with the list
	 * [-1]), 10000 clef, 10100 key signature, 10200 time signature, and 10600 (the instrument
	 * again, Stave.nameOffset above) except on a pair's lower stave. Each x builds on the width of
	 * the item before it. Callers must pass channel 1–5 or 10, the only channels that build
	 * staves.
	 */
	public ArrayList<Stave> createStaves(int insertAt, int midiChannel, InstrumentNonMidi instrument,
			float startY, KeySignature keySignature, Bar bar,
			Articulation tempo, String tempoTextValue, boolean firstTime) {

		ArrayList<Integer> program = new ArrayList<>();
		program.add(instrument.programNumber);

		int barLineType;

		if (Score.keyStates.containsKey(1) && Score.keyStates.get(1) == 14)
			barLineType = 10314;
		else
			barLineType = 10311;

		Stave stave;
		Stave otherStave;

		ArrayList<Stave> newStaves = new ArrayList<>();

		switch (midiChannel) {
			case 1:
			case 2:
			case 3:
			case 4: {
				// The clef value follows the MIDI channel: 10001 to 10004.
				Integer clef = 10000 + midiChannel;
				// For channels 1 to 4 the channel number is passed as the stave's mode.
				stave = new Stave(midiChannel, instrument, startY, insertAt);
				if (AppState.printInstrumentsOnly)
					this.altStaves.put(stave.selectedIndex, stave);
				else
					this.staves.put(stave.selectedIndex, stave);
				// Records the index of the new first stave.
				Score.selectedBarNumber = stave.selectedIndex;
				stave.addNote(10700, instrument, -2, new PointF(Score.noteStartX, stave.staveY), -1, program, null,
						false, false, true, true, null);
				ArrayList<Integer> newKeySignatures0 = new ArrayList<>();
				newKeySignatures0.add(-1);
				stave.addNote(10310, Integer.valueOf(barLineType), -2, new PointF(Score.noteStartX, stave.staveY), -1,
						newKeySignatures0, null, false, false, true, true, null);
				stave.addNote(10000, clef, -2,
						new PointF(Score.noteStartX + Score.selectionWidth, stave.staveY - Stave.unitSize * 3.0F),
						-1, null, null, false, false, true, true, null);
				// The key signature sits after the selection strip and the clef: noteStartX +
				// selectionWidth + clef width.
				stave.addNote(10100, keySignature, -2,
						new PointF(Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, clef),
								stave.staveY), -1, null, null, false, false, false, true, null);
				// The time signature x adds the key signature's width. Example: 25 + 10 + 30 + 18
				// = 83 for noteStartX, selectionWidth, clef width and key width.
				stave.addNote(10200, bar, -2, new PointF(
						Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, clef)
						    + Notation.widthOf(10100, (Object) keySignature),
						stave.staveY + Stave.unitSize * 3.0F), -1, null, null, false, false, false, true, null);
				stave.addNote(10600, instrument, -2,
						new PointF(Score.noteStartX, stave.staveY - Stave.nameOffset), -1, null, null,
						false, false, false, true, null);
				newStaves.add(stave);
				break;
			}
			case 5: {
				// A channel-5 instrument gets two staves: mode 6 on top with clef 10001, and mode
				// 7 below with clef 10002, starting at the upper stave's bottomY.
				stave = new Stave(6, instrument, startY, insertAt);
				if (AppState.printInstrumentsOnly)
					this.altStaves.put(stave.selectedIndex, stave);
				else
					this.staves.put(stave.selectedIndex, stave);
				Score.selectedBarNumber = stave.selectedIndex;
				stave.addNote(10700, instrument, -2, new PointF(Score.noteStartX, stave.staveY), -1, program, null,
						false, false, true, true, null);
				ArrayList<Integer> newKeySignatures2 = new ArrayList<>();
				newKeySignatures2.add(-1);
				stave.addNote(10310, Integer.valueOf(barLineType), -2, new PointF(Score.noteStartX, stave.staveY), -1,
						newKeySignatures2, null, false, false, true, true, null);
				stave.addNote(10000, Integer.valueOf(10001), -2,
						new PointF(Score.noteStartX + Score.selectionWidth, stave.staveY - Stave.unitSize * 3.0F),
						-1, null, null, false, false, true, true, null);
				stave.addNote(10100, keySignature, -2,
						new PointF(Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001)),
								stave.staveY), -1, null, null, false, false, false, true, null);
				stave.addNote(10200, bar, -2, new PointF(
						Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001))
						    + Notation.widthOf(10100, (Object) keySignature),
						stave.staveY + Stave.unitSize * 3.0F), -1, null, null, false, false, false, true, null);
				stave.addNote(10600, instrument, -2,
						new PointF(Score.noteStartX, stave.staveY - Stave.nameOffset), -1, null, null,
						false, false, false, true, null);
				newStaves.add(stave);
				// Reads the upper stave back from whichever map it was put in, so the lower stave
				// starts where the upper one ends.
				final float staveY = AppState.printInstrumentsOnly ? this.altStaves.get(stave.selectedIndex).bottomY
				    : this.staves.get(stave.selectedIndex).bottomY;
				// When inserting, the lower stave takes the next index; when appending, -1 is
				// passed again.
				final int indexValue = insertAt >= 0 ? insertAt + 1 : -1;
				// selectedBarNumber is left on the upper stave.
				otherStave = new Stave(7, instrument, staveY, indexValue);
				if (AppState.printInstrumentsOnly)
					this.altStaves.put(otherStave.selectedIndex, otherStave);
				else
					this.staves.put(otherStave.selectedIndex, otherStave);
				otherStave.addNote(10700, instrument, -2, new PointF(Score.noteStartX, otherStave.staveY), -1, program,
						null, false, false, true, true, null);
				ArrayList<Integer> newKeySignatures3 = new ArrayList<>();
				newKeySignatures3.add(-1);
				otherStave.addNote(10310, Integer.valueOf(barLineType), -2,
						new PointF(Score.noteStartX, otherStave.staveY), -1, newKeySignatures3, null, false, false,
						true, true, null);
				otherStave.addNote(10000, Integer.valueOf(10002), -2,
						new PointF(Score.noteStartX + Score.selectionWidth, otherStave.staveY - Stave.unitSize * 3.0F),
						-1, null, null, false, false, true, true, null);
				otherStave.addNote(10100, keySignature, -2, new PointF(
						Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10002)),
						otherStave.staveY), -1, null, null, false, false, false, true, null);
				otherStave.addNote(10200, bar, -2, new PointF(
						Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10002))
						    + Notation.widthOf(10100, (Object) keySignature),
						otherStave.staveY + Stave.unitSize * 3.0F), -1, null, null, false, false, false, true, null);
				newStaves.add(otherStave);
				break;
			}
			case 10: { // Percussion
				// Channel 10 uses mode 10 and clef 10005; its bar line sits one unit higher and
				// its clef four units higher, and the widths are measured as for clef 10001.
				stave = new Stave(10, instrument, startY, insertAt);
				if (AppState.printInstrumentsOnly)
					this.altStaves.put(stave.selectedIndex, stave);
				else
					this.staves.put(stave.selectedIndex, stave);
				Score.selectedBarNumber = stave.selectedIndex;
				stave.addNote(10700, instrument, -2, new PointF(Score.noteStartX, stave.staveY), -1, program, null,
						false, false, true, true, null);
				ArrayList<Integer> newKeySignatures1 = new ArrayList<>();
				newKeySignatures1.add(-1);
				stave.addNote(10310, Integer.valueOf(barLineType), -2,
						new PointF(Score.noteStartX, stave.staveY - Stave.unitSize * 1.0F),
						-1, newKeySignatures1, null, false, false, true, true, null);
				stave.addNote(10000, Integer.valueOf(10005), -2,
						new PointF(Score.noteStartX + Score.selectionWidth, stave.staveY - Stave.unitSize * 4.0F),
						-1, null, null, false, false, true, true, null);
				stave.addNote(10100, keySignature, -2,
						new PointF(Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001)),
								stave.staveY), -1, null, null, false, false, false, true, null);
				// In print-only mode the key signature's width is left out of the time signature's
				// x.
				stave.addNote(10200, bar, -2, new PointF(
						Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001))
						        + (AppState.printInstrumentsOnly ? 0.0F : Notation.widthOf(10100, (Object) keySignature)),
						stave.staveY + Stave.unitSize * 1.0F), -1, null, null, false, false, false, true, null);
				stave.addNote(10600, instrument, -2,
						new PointF(Score.noteStartX, stave.staveY - Stave.nameOffset - Stave.unitSize * 1.0F), -1,
						null, null, false, false, false, true, null);
				newStaves.add(stave);
				break;
			}
			default:
				break;
		}

		// Only when the new first stave is index 0 and the caller asks for it (firstTime) does it
		// get the tempo (10400, value 80 when none is given) and the tempo text (10403).
		if (newStaves.get(0).selectedIndex == 0 && firstTime) {
			Articulation initialTempo0;

			if (tempo == null) {
				initialTempo0 = new Articulation();
				initialTempo0.setValue(80.0F);
			} else {
				initialTempo0 = tempo;
			}

			newStaves.get(0).addNote(10400, initialTempo0, 0,
					new PointF(Score.noteStartX, newStaves.get(0).staveY), -1,
					null, null, false, false, false, false, null);
			final float beatsPerMinute0 = Articulation.toBeatsPerMinute(bar.durationOf(bar.getBeats(),
					bar.getBeatValue()));
			final String[] valueArray = {"" + (int) initialTempo0.getValue(), "" + (int) beatsPerMinute0,
				tempoTextValue};
			newStaves.get(0).addNote(10403, valueArray, 0, new PointF(
					Score.noteStartX, newStaves.get(0).staveY - Stave.beamSpan),
					-1, null, null, false, false, false, true, null);
		}

		return newStaves;
	}

	/**
	 * Rebuilds the score from scratch. It saves the score to the working MIDI file, clears the
	 * staves and the signature and duration maps, sets zoom to 1 and unitSize to its default, and
	 * starts CreateScoreFromFileTask on that file. On API 23 and later it needs storage
	 * permission; without it only the permission dialog is shown. The score's file name is put
	 * back once the task has been started.
	 */
	protected static void refreshScore() {
		if (Build.VERSION.SDK_INT >= 23 && !ScoreAppUtil.hasStoragePermission(AppState.context)) {
			ScoreAppUtil.showStoragePermissionDialog(AppState.context,
					" Your current score could not be refreshed as it needs to be saved to do so.");
		} else {
			AppState.refreshing = true;
			ProgressDialog dialog = ProgressDialog.show(AppState.context, "Working...",
				"Please wait while your score is displayed.", true, true);
			String existingFileName;

			if (Score.instance.scoreFileName != null) {
				existingFileName = Score.instance.scoreFileName != null
				    ? Score.instance.scoreFileName : "File name of my score";
			} else {
				existingFileName = null;
			}

			Log.d("ScoreClass", "refreshScore() :: Score.score.scoreFileName = " + Score.instance.scoreFileName
					+ " :: currentScoreFilename = " + existingFileName);

			// The file has to be written before clear() below empties the staves it is written
			// from.
			AppState.currentAction = AppState.workingFolder;
			MidiUtils.writeScore("velmefen_working.mid", Score.getInstance());
			Score score0 = Score.getInstance();

			if (score0 != null) {
				score0.clear();
				Score.shortestDurations.clear();
				Score.keySignatureMap.clear();
				Score.timeSignatureMap.clear();
				score0.scoreFileName = null;
				Score.initialTempo = null;
			}

			AppState.dirtyFlag = false;
			AppState.pendingSelection = null;
			AppState.pendingIndex = 0;

			if (ScoreAppUtil.scoreFileExists("velmefen_working.mid")) {
				AppState.zoomLevel = 1.0F;
				AppState.previousZoomLevel = AppState.zoomLevel;
				ScoreActivity.loadAppState();
				// unitSize goes back to the default before the reload, and the sizes that depend
				// on it are recomputed at once.
				Stave.unitSize = AppState.defaultUnitSize;
				ScoreAppUtil.updateScaleDependentSizes();
				new CreateScoreFromFileTask(ScoreAppUtil.getScoreDirectory() + "/velmefen_working.mid",
					(ScoreActivity) AppState.currentActivity).execute(new Void[0]);
			} else {
				Log.e("ScoreClass", "refreshScore() :: Util.hasExternalStoragePrivateFile(" +
					"AppState.WORKING_MIDI_FILE_NAME) was false. Fix!!!");
			}

			// clear() above set the file name to null, so the saved name is restored here.
			score0.scoreFileName = existingFileName;
			dialog.dismiss();
			AppState.refreshing = false;
		}
	}

	/**
	 * Searches by each page's pageNumber field, not by map key; returns null when no page has that
	 * number.
	 */
	public Page getPageByNumber(int pageNumber) {
		Page page = null;

		for (Page p : this.pages.values()) {
			if (p.pageNumber == pageNumber) {
				page = p;
				break;
			}
		}

		return page;
	}

	/**
	 * In print mode it looks only at altStaves keys 1000 to 1000 + size - 1. Otherwise it scans
	 * staves for a matching selectedIndex. Returns null when nothing matches.
	 */
	public Stave getStaveByIndex(int selectedIndex) {
		if (AppState.printInstrumentsOnly) {
			for (int a = 0; a < this.altStaves.size(); a++) {
				if (a + 1000 == selectedIndex) {
					return this.altStaves.get(a + 1000);
				}
			}
		} else {
			for (Stave theStave : this.staves.values()) {
				if (theStave.selectedIndex == selectedIndex) {
					return theStave;
				}
			}
		}

		return null;
	}

	/**
	 * Same search as the normal-mode branch of getStaveByIndex, but always over staves, whatever
	 * printInstrumentsOnly says.
	 */
	public Stave getStaveByNumber(int staveNumber) {
		Stave stave = null;

		for (Stave theStave : this.staves.values()) {
			if (theStave.selectedIndex == staveNumber) {
				stave = theStave;
				break;
			}
		}

		return stave;
	}

	/**
	 * Maps a strip y to the stave containing it. The bounds are strict, so a y exactly on a
	 * stave's topY or bottomY matches no stave and null is returned.
	 */
	public Stave findStaveAtY(float theY) {
		Stave foundYStave = null;

		for (Stave stave : this.staves.values()) {
			if (stave.topY < theY && theY < stave.bottomY) {
				foundYStave = stave;
				break;
			}
		}

		return foundYStave;
	}

	/**
	 * Turns a page y into a strip y and passes it to findStaveAtY. Groups sit at firstPageOffset
	 * (page 1) or pageGap (later pages), then every lineSpacing plus instruments height, as
	 * paginate stacks them. Example: page 2, group 2, pageGap 30, lineSpacing 10, height 200,
	 * staveStartX 50 and y 260 give 260 - 30 - 210 + 50 = 70. A y in the lineSpacing strip under a
	 * group is clamped to one pixel above the group's bottom, so it still hits the last stave.
	 */
	public static Stave findStaveOnPage(Page thePage, float theY) {
		final float instrumentsHeight = Score.getInstrumentsHeight();

		for (Integer groupKey : thePage.staveGroupTopLefts.keySet()) {
			int groupNumber = groupKey;
			final PointF staveGroupTopLeft = thePage.getStaveGroupTopLeft(Integer.valueOf(groupNumber));

			if (staveGroupTopLeft.y <= theY && theY <= staveGroupTopLeft.y + instrumentsHeight +
				Score.lineSpacing) {
				float y = staveGroupTopLeft.y + instrumentsHeight <= theY
				    && theY <= staveGroupTopLeft.y + instrumentsHeight + Score.lineSpacing
				    ? staveGroupTopLeft.y + instrumentsHeight - 1.0F : theY;

				return Score.getInstance()
				    .findStaveAtY(y - (thePage.pageNumber == 1 ? Score.firstPageOffset : 0.0F)
				    - (thePage.pageNumber > 1 ? Score.pageGap : 0.0F)
				    - (groupNumber > 1 ? (Score.lineSpacing + instrumentsHeight) * (groupNumber - 1) : 0.0F)
				    + Score.staveStartX);
			}
		}

		return null;
	}

	/**
	 * Only the lower stave of a pair (mode 7) has a previous stave, the one whose index is one
	 * less; any other stave, or null, gives null.
	 */
	public static Stave getPreviousStave(Stave currentStave) {
		return currentStave != null && currentStave.mode == 7
		    ? Score.getInstance().getStaveByIndex(currentStave.selectedIndex - 1) : null;
	}

	/**
	 * Turns a touch on a page into a strip point. Returns null outside the page or off any stave.
	 * Returns (-1, 1) on the clef area and (-2, 1) between the clef and the end of the key
	 * signature, unless alreadyDisplaced skips that test. Otherwise x is taken relative to the
	 * nearest notation before the point, on this page or an earlier one, and y by undoing the
	 * group's vertical offset.
	 */
	public static PointF convertPagePoint(Page page, PointF pagePoint, int voice, boolean alreadyDisplaced) {
		PointF nonPagePoint = new PointF();
		final float instrumentsHeight = Score.getInstrumentsHeight();

		if (!Page.getPageBounds(page).contains(pagePoint.x, pagePoint.y)) {
			nonPagePoint = null;
		} else {
			final int groupNumber = Page.staveGroupNumberAtY(page, pagePoint.y);
			final Stave stave = Score.findStaveOnPage(page, pagePoint.y);

			if (stave != null && page.staveGroupDetails.get(groupNumber).get(stave.selectedIndex) != null) {
				// Index 8 of a stave's group details is the width of the key signature in force
				// (see paginate), so this is where the music after clef and key begins, less 1.5
				// units.
				final float afterKeyAndClefX = (Float) page.staveGroupDetails.get(groupNumber)
				    .get(stave.selectedIndex).get(8)
				    + (Notation.clefWidth + (Score.leftMargin + Score.selectionWidth))
				    - Stave.unitSize * 1.5F;

				if (!alreadyDisplaced && pagePoint.x < afterKeyAndClefX) {
					if (Score.leftMargin <= pagePoint.x && pagePoint.x <= Score.leftMargin +
						Score.selectionWidth + Notation.clefWidth) {
						return new PointF(-1.0F, 1.0F);
					}

					if (Score.leftMargin + Score.selectionWidth + Notation.clefWidth < pagePoint.x &&
						pagePoint.x < afterKeyAndClefX) {
						return new PointF(-2.0F, 1.0F);
					}
				}

				Notation previousNotationInPage;

				// A negative voice searches all voices; any other value searches only that voice.
				if (voice < 0)
					previousNotationInPage = Page.getPreviousNotation(page, stave, pagePoint);
				else
					previousNotationInPage = Page.getPreviousNotationInPage2(page, stave, voice, pagePoint);

				// With nothing earlier on this page, the search moves to earlier pages, starting
				// from a point just under each page's last group. It goes back one page at a time
				// and stops after page 1.
				if (previousNotationInPage == null && page.pageNumber > 1) {
					int pageNumber = page.pageNumber - 1;
					Page previousPage = Score.getInstance().pages.get(pageNumber);
					PointF previousTopLeft = previousPage.getStaveGroupTopLeft(previousPage.getMaxStaveGroupNumber(previousPage));
					final float newYValue0 = Score.lineSpacing + instrumentsHeight + previousTopLeft.y;
					PointF newPagePt = new PointF(AppState.pageLeft, newYValue0);

					while (previousNotationInPage == null) {
						if (voice < 0)
							previousNotationInPage = Page.getPreviousNotation(previousPage, stave, newPagePt);
						else
							previousNotationInPage = Page.getPreviousNotationInPage2(previousPage, stave, voice, newPagePt);

						if (previousNotationInPage == null) {
							if (pageNumber - 1 > 0) {
								pageNumber--;
								previousPage = Score.getInstance().pages.get(pageNumber);
								PointF topLeft = previousPage.getStaveGroupTopLeft(previousPage.getMaxStaveGroupNumber(previousPage));
								final float newYValue1 = Score.getInstrumentsHeight() + Score.lineSpacing + topLeft.y;
								newPagePt = new PointF(AppState.pageLeft, newYValue1);
								continue;
							}

							break;
						}
					}
				}

				// Last resort: all voices on this page.
				if (previousNotationInPage == null) {
					previousNotationInPage = Page.getPreviousNotation(page, stave, pagePoint);
					Log.e("ScoreClass", "convertPagePointToNonPagePoint() :: When pagePoint = " +
							pagePoint + " used getPreviousNotationInPageAllVoices() as a last resort so " +
							"previousNotationInPage = " + previousNotationInPage + " :: " +
							"THIS SHOULD NOT EVER BE NEEDED! Fix!");
				}

				float nonPageY = 0.0F;

				// Same y mapping as findStaveOnPage, but within the group only. A y in the gap
				// under the group is clamped to one pixel above the group's bottom.
				for (Integer groupKey : page.staveGroupTopLefts.keySet()) {
					final PointF staveGroupTopLeft = page.getStaveGroupTopLeft(Integer.valueOf(groupKey.intValue()));

					if (staveGroupTopLeft.y <= pagePoint.y && pagePoint.y < staveGroupTopLeft.y +
						instrumentsHeight + Score.lineSpacing) {
						if (staveGroupTopLeft.y + instrumentsHeight <= pagePoint.y &&
							pagePoint.y <= staveGroupTopLeft.y + instrumentsHeight + Score.lineSpacing) {
							nonPageY = Score.staveStartX + instrumentsHeight - 1.0F;
						} else {
							nonPageY = pagePoint.y - staveGroupTopLeft.y + Score.staveStartX;
						}

						break;
					}
				}

				if (nonPageY == 0.0F)
					Log.e("ScoreClass",
							"convertPagePointToNonPagePoint() :: When pagePoint = "
									+ pagePoint + " nonPageY == 0. Fix!!!");

				// Number of the group containing the y; stays 1 when no group does.
				int groupOfPoint = 1;

				for (Integer groupKey : page.staveGroupTopLefts.keySet()) {
					final PointF staveGroupTopLeft = page.getStaveGroupTopLeft(Integer.valueOf(groupKey.intValue()));

					if (staveGroupTopLeft.y <= pagePoint.y && pagePoint.y < staveGroupTopLeft.y +
						instrumentsHeight + Score.lineSpacing) {
						groupOfPoint = groupKey;
						break;
					}
				}

				float nonPageX;

				// When the previous notation sits in the same page and group, the touch keeps its
				// page distance from that notation's anchor. Example: anchor.x 300, position.x
				// 1200 and page x 340 give 1240. Otherwise the point is placed 20 units after the
				// notation.
				if (previousNotationInPage.groupStart == page.pageNumber
				    && previousNotationInPage.beatIndex == groupOfPoint) {
					if (previousNotationInPage.groupStart != page.pageNumber ||
						previousNotationInPage.beatIndex != groupOfPoint) {
						Log.e("ScoreClass", "convertPagePointToNonPagePoint() :: When pagePoint"
								+ " = " + pagePoint + " nonPageX additional X could not be added." +
								" Fix!!!");
						return null;
					}

					nonPageX = previousNotationInPage.position.x + (pagePoint.x - previousNotationInPage.anchor.x);
				} else {
					nonPageX = previousNotationInPage.position.x + Stave.unitSize * 20.0F;
				}

				nonPagePoint.x = nonPageX;
				nonPagePoint.y = nonPageY;
				return nonPagePoint;
			}

			nonPagePoint = null;
		}

		return nonPagePoint;
	}

	/**
	 * Empties the staves and resets the signatures, durations, bar state and history. Pages,
	 * keyStates, lyricsByKey and lyricDashPositions are left as they are; clearPages and resetAll
	 * deal with the pages.
	 */
	public synchronized void clear() {
		this.staves.clear();
		Stave.resetIds();
		Score.selectedBarNumber = -1;
		Score.shortestDurations.clear();
		Score.keySignatureMap.clear();
		Score.timeSignatureMap.clear();
		this.defaultKeyName = AppState.defaultKeyName;
		this.defaultTempoName = AppState.defaultTempoName;
		this.defaultMeterName = AppState.defaultMeterName;
		Score.initialKeySignature = null;
		Score.initialBar = new Bar(0L, 0L, 4, 4, 24, 8);
		Score.selectedBar = 0;
		Score.finalBarLineX = -1.0F;
		Score.validationResult = 0;
		Score.cachedWidth = -1.0F;
		// The rows of the history refer to the score that is being emptied.
		HistoryUtil.clearHistory();
	}

	/**
	 * pages can still be null before the first paged layout.
	 */
	public synchronized void clearPages() {
		if (this.pages != null)
			this.pages.clear();

		Score.cachedInstrumentsHeight = -1.0F;
		Score.currentPageNumber = 1;
		Score.finalBarLineX = -1.0F;
	}

	/**
	 * Drops every selection flag (each of visible, hidden and selected2 marks a notation as
	 * selected for getSelectedNotations) and empties Page.pageNumbers.
	 */
	public void clearNoteStates() {
		for (Stave stave : this.staves.values()) {
			for (int voice = 0; voice < stave.voiceCount; voice++) {
				for (Notation note : stave.bars.get(voice).values()) {
					note.visible = false;
					note.hidden = false;
					note.selected2 = false;
				}
			}
		}

		Page.pageNumbers.clear();
	}

	/**
	 * For each selected note (kind 0) that carries 10899, removes its present dynamic code from it
	 * and from each note sounding with it, picks the dynamic to show, and sets 10800 and that code
	 * on all of them. The pick comes from groupByStemDirection, or from findDynamicAt at the
	 * note's x when there are no groups. History row 30 records the old code, "YY", then the new
	 * one. If the stave becomes shorter, the staves below move up.
	 */
	public void applyDynamics() {
		ArrayList<Notation> theNotations = this.getSelectedNotations();

		if (!theNotations.isEmpty()) {
			for (Notation aNotation : theNotations) {
				if (aNotation.kind == 0 && aNotation.drawCommands != null && !aNotation.drawCommands.isEmpty() &&
					aNotation.drawCommands.contains(10899)) {
					Stave stave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
					int existingDynamic;

					if (!AppState.isUndoRedo) {
						// The present dynamic, one of 10801–10808 or 10890 when none of those is
						// found, goes into the history row; undo and redo always record 10890.
						if (aNotation.drawCommands.contains(10801))
							existingDynamic = 10801;
						else if (aNotation.drawCommands.contains(10802))
							existingDynamic = 10802;
						else if (aNotation.drawCommands.contains(10803))
							existingDynamic = 10803;
						else if (aNotation.drawCommands.contains(10804))
							existingDynamic = 10804;
						else if (aNotation.drawCommands.contains(10805))
							existingDynamic = 10805;
						else if (aNotation.drawCommands.contains(10806))
							existingDynamic = 10806;
						else if (aNotation.drawCommands.contains(10807))
							existingDynamic = 10807;
						else if (aNotation.drawCommands.contains(10808))
							existingDynamic = 10808;
						else
							existingDynamic = 10890;
					} else {
						existingDynamic = 10890;
					}

					ArrayList<Notation> simultaneousAndTied = stave.getSimultaneousNotations(aNotation);

					// Adds the note itself in case getSimultaneousNotations did not include it.
					if (!simultaneousAndTied.contains(aNotation)) {
						simultaneousAndTied.add(aNotation);
					}

					for (Notation aSimultaneousAndTied : simultaneousAndTied) {
						// Only the first code found in the order 10801 … 10808, 10890 is removed;
						// 10899, 10896 and 10897 are each removed if present.
						if (aSimultaneousAndTied.drawCommands.contains(10801))
							aSimultaneousAndTied.setDecoration(10801, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10802))
							aSimultaneousAndTied.setDecoration(10802, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10803))
							aSimultaneousAndTied.setDecoration(10803, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10804))
							aSimultaneousAndTied.setDecoration(10804, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10805))
							aSimultaneousAndTied.setDecoration(10805, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10806))
							aSimultaneousAndTied.setDecoration(10806, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10807))
							aSimultaneousAndTied.setDecoration(10807, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10808))
							aSimultaneousAndTied.setDecoration(10808, false);
						else if (aSimultaneousAndTied.drawCommands.contains(10890))
							aSimultaneousAndTied.setDecoration(10890, false);

						if (aSimultaneousAndTied.drawCommands.contains(10899))
							aSimultaneousAndTied.setDecoration(10899, false);

						if (aSimultaneousAndTied.drawCommands.contains(10896))
							aSimultaneousAndTied.setDecoration(10896, false);

						if (aSimultaneousAndTied.drawCommands.contains(10897))
							aSimultaneousAndTied.setDecoration(10897, false);
					}

					TreeMap voices = stave.groupByStemDirection(aNotation, aNotation);
					int dynamicsDecoration = 10890;

					// One stem group: its key is the dynamic. Several groups: the first one
					// holding a notation in this voice that carries 10800 gives
					// stave.getNoteType(aNotation), unless that returns -1.
					if (voices != null && !voices.keySet().isEmpty()) {
						if (voices.keySet().size() == 1) {
							dynamicsDecoration = (Integer) new ArrayList<>(voices.keySet()).get(0);
						} else if (voices.keySet().size() > 1) {
							// Take the dynamic of the first voice group that has one.
							Iterator selectors = voices.keySet().iterator();

							search: while (selectors.hasNext()) {
								for (Notation voiceNotation : (ArrayList<Notation>) voices.get(selectors.next())) {
									if (voiceNotation.voice == aNotation.voice &&
											voiceNotation.drawCommands != null &&
											voiceNotation.drawCommands.contains(10800)) {
										int dynamicsDecorationCandidate = stave.getNoteType(aNotation);

										if (dynamicsDecorationCandidate != -1) {
											dynamicsDecoration = dynamicsDecorationCandidate;
											break search;
										}
									}
								}
							}
						}
					} else {
						// No groups: the dynamic in force in this voice at the note's x.
						dynamicsDecoration = stave.findDynamicAt(aNotation.voice, aNotation.position.x);
					}

					for (Notation aSimultaneousAndTied2 : simultaneousAndTied) {
						aSimultaneousAndTied2.setDecoration(10800, true);
						aSimultaneousAndTied2.setDecoration(dynamicsDecoration, true);
					}

					if (!AppState.isUndoRedo) {
						HistoryUtil.splitRowIds(HistoryUtil.addRow2(30,
								aNotation.staveIndex + "_" + aNotation.voice + "_" + aNotation.kind + "_" + aNotation.value + "_"
								+ ScoreAppUtil.unscaleValue(aNotation.position.x) + "_"
								+ ScoreAppUtil.unscaleValue(aNotation.position.y) + "_" + aNotation.index
								+ "_QQ_QQ_QQ_QQ_QQ_QQ_" + existingDynamic + "YY" + dynamicsDecoration));
					}

					// Heights are in staff units. Example: a drop from 12 to 10 with unitSize 8
					// moves each later stave up by 16.
					final float currentBarHeight = Score.staveHeights.get(stave.selectedIndex);
					final float calculatedStaveHeight = stave.measureClearance(stave);

					if (calculatedStaveHeight < currentBarHeight) {
						// The stave got smaller, so move all subsequent staves up:
						final float displacement = Stave.unitSize * (currentBarHeight - calculatedStaveHeight);
						stave.layout();

						// Later staves are reached by index, which needs the indices to run
						// without gaps.
						for (int a = stave.selectedIndex + 1; a < Score.getInstance().staves.size(); a++) {
							final Stave subsequentStave = Score.getInstance().getStaveByIndex(a);
							subsequentStave.topY -= displacement;
							subsequentStave.layout();
							subsequentStave.positionByType(subsequentStave, -displacement);
						}
					}
				}
			}

			// Redraw values for both modes; each of the two returns at once unless its view mode
			// applies.
			Score.updateContinuousDrawingValues();
			Score.updateDrawingValues();
			Score.cachedInstrumentsHeight = -1.0F;
			Score.getInstrumentsHeight();
		}
	}

	/**
	 * Moves each selected notation one step in direction through moveUpOrDown, with redraws
	 * suspended. A tied note inside a chord moves only when its whole tie chain is selected and no
	 * other note of the chord is; each kind of refusal shows one toast. The history texts of the
	 * moved notations are joined with "XX" into row 60. Later staves move when the stave's height
	 * changes.
	 */
	public void moveSelectedNotes(int direction) {
		AppState.suspendRedraw = true;
		final ArrayList<Notation> theNotations = this.getSelectedNotations();
		int moveCount = 0;
		final StringBuilder builder = new StringBuilder();
		boolean historyStringHasContent = false;
		boolean multipleTiesMessageShown = false;
		boolean tiedMessageShown = false;

		for (Notation aNotation : theNotations) {
			Stave stave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
			moveCount++;
			float aNotationY = aNotation.position.y;
			boolean canMove = true;

			if (aNotation.kind == 0 && aNotation.drawCommands != null && (
					aNotation.drawCommands.contains(10500) || aNotation.drawCommands.contains(10501))) {
				ArrayList<Notation> simultaneousNotations = stave.getSimultaneousNotations(aNotation);

				if (simultaneousNotations.size() > 1) {
					Notation startOfTie = stave.getNoteAtStartOfTie2(aNotation);
					ArrayList<Notation> tiedNoteChain = stave.getTiedNoteChain(startOfTie);
					// When no earlier start of tie is found, the note itself counts as the start
					// of the chain.
					Notation aNotationAtStartOfTie = startOfTie == null ? aNotation : startOfTie;

					// All notes of a tie in a tied note chord must be selected:
					for (Notation note : tiedNoteChain) {
						if (note.visible || note.selected2 || note.hidden) {
							continue;
						}

						canMove = false;

						if (!tiedMessageShown) {
							// The message uses "An" for pitch names starting with A, E or F and
							// "A" otherwise; a name ending in "n" is shown as its letter followed
							// by a symbol character.
							ScoreAppUtil.showToast("All notes in a tie, where the tie is part of a tied note chord, "
									+ "must be moved together. "
									+ (!aNotation.pitchName.startsWith("A") && !aNotation.pitchName.startsWith("E")
									    && !aNotation.pitchName.startsWith("F") ? "A " : "An ")
									+ (aNotation.pitchName.endsWith("n")
									    ? aNotation.pitchName.substring(0, 1) + "\ue261" : aNotation.pitchName)
									+ " " + aNotation.label + " could not be moved.", -1, true);
							tiedMessageShown = true;
						}

						break;
					}

					if (canMove) {
						// Only one tied group of the chord can be moved at a time:
						for (Notation note : simultaneousNotations) {
							// Skips the chain's own start and any unselected note; any other
							// selected note of the chord blocks the move.
							if (note.equals(aNotationAtStartOfTie) || !note.visible && !note.selected2 && !note.hidden)
								continue;

							if (!multipleTiesMessageShown) {
								ScoreAppUtil.showToast("Only one tied note group in a tied note chord can be moved "
										+ "at a time. "
										+ (!aNotation.pitchName.startsWith("A") && !aNotation.pitchName.startsWith("E")
										    && !aNotation.pitchName.startsWith("F") ? "A " : "An ")
										+ (aNotation.pitchName.endsWith("n")
										    ? aNotation.pitchName.substring(0, 1) + "\ue261" : aNotation.pitchName)
										+ " " + aNotation.label + " could not be moved.", -1, true);
								multipleTiesMessageShown = true;
							}

							canMove = false;
							break;
						}
					}
				}
			}

			if (canMove) {
				ArrayList<Notation> tiedNoteChain = new ArrayList<>();

				// The chain is collected before moveUpOrDown changes the note.
				if (aNotation.kind == 0 && aNotation.drawCommands != null && (
					aNotation.drawCommands.contains(10500) || aNotation.drawCommands.contains(10501))) {
					tiedNoteChain = stave.getTiedNoteChain(stave.getNoteAtStartOfTie2(aNotation));
				}

				// results[0] is the new position and results[4] the history text, which may be
				// empty.
				Object[] results = aNotation.moveUpOrDown(direction, stave);

				// Only notes whose y changed are checked for overlaps with other voices.
				if (aNotation.kind == 0 && aNotationY != ((PointF) results[0]).y)
					stave.resolveVoiceOverlaps(aNotation);

				if (!AppState.isUndoRedo) {
					if (!((String) results[4]).isEmpty()) {
						builder.append((String) results[4]);
						historyStringHasContent = true;

						// Separators go between entries, not after the last notation.
						if (moveCount < theNotations.size())
							builder.append("XX");
					}

					// The row is written once, at the last notation, and only if at least one
					// entry had text.
					if (moveCount == theNotations.size() && historyStringHasContent) {
						HistoryUtil.splitRowIds(HistoryUtil.addRow2(60, builder.toString()));
					}
				}

				if (aNotation.kind == 0 && aNotation.drawCommands != null && (
					aNotation.drawCommands.contains(10500) || aNotation.drawCommands.contains(10501))) {
					boolean allSelected = true;

					for (Notation note : tiedNoteChain) {
						if (note.visible || note.selected2 || note.hidden) {
							continue;
						}

						allSelected = false;
						break;
					}

					// A tie whose chain was not wholly selected is removed from every note of the
					// chain: both tie codes with their data, plus 10505 and 10504.
					if (!allSelected) {
						for (Notation note : tiedNoteChain) {
							if (note.drawCommands.contains(10500)) {
								note.drawCommands = Notation.stripTieData(note.drawCommands, 0);
								note.drawCommands.remove(Integer.valueOf(10500));
							}

							if (note.drawCommands.contains(10501)) {
								note.drawCommands = Notation.stripTieData(note.drawCommands, 1);
								note.drawCommands.remove(Integer.valueOf(10501));
							}

							note.drawCommands.remove(Integer.valueOf(10505));
							note.drawCommands.remove(Integer.valueOf(10504));

							if (note.drawCommands.isEmpty())
								note.drawCommands = null;
						}
					}
				}

				// Only notes and rests below thresholdY on staves other than mode 10 can change
				// the stave's height. For a positive direction only growth is handled; for a
				// negative one only shrinkage.
				if (direction > 0 && stave.mode != 10 && (aNotation.kind == 0 || aNotation.kind == 500) &&
					aNotation.position.y > stave.thresholdY) {
					final float currentBarHeight = Score.staveHeights.get(stave.selectedIndex);
					final float calculatedStaveHeight = stave.measureClearance(stave);

					if (calculatedStaveHeight > currentBarHeight) {
						// The stave got bigger, so move all subsequent staves down:
						final float displacement = Stave.unitSize * (calculatedStaveHeight - currentBarHeight);
						stave.layout();

						for (int a = stave.selectedIndex + 1; a < Score.getInstance().staves.size(); a++) {
							final Stave subsequentStave = Score.getInstance().getStaveByIndex(a);
							subsequentStave.topY += displacement;
							subsequentStave.layout();
							subsequentStave.positionByType(subsequentStave, displacement);
						}
					}
				}

				if (direction < 0 && stave.mode != 10 && (aNotation.kind == 0 || aNotation.kind == 500) &&
					aNotation.position.y > stave.thresholdY) {
					final float currentBarHeight = Score.staveHeights.get(stave.selectedIndex);
					final float calculatedStaveHeight = stave.measureClearance(stave);

					if (calculatedStaveHeight < currentBarHeight) {
						// The stave got smaller, so move all subsequent staves up:
						final float displacement = Stave.unitSize * (currentBarHeight - calculatedStaveHeight);
						stave.layout();

						for (int a = stave.selectedIndex + 1; a < Score.getInstance().staves.size(); a++) {
							final Stave subsequentStave = Score.getInstance().getStaveByIndex(a);
							subsequentStave.topY -= displacement;
							subsequentStave.layout();
							subsequentStave.positionByType(subsequentStave, -displacement);
						}
					}
				}
			}
		}

		Score.updateContinuousDrawingValues();
		Score.refreshScoreView();
		Score.cachedInstrumentsHeight = -1.0F;
		Score.getInstrumentsHeight();
		AppState.suspendRedraw = false;
	}

	/**
	 * Moves each selected notation left or right through moveLeftOrRight, which returns null for
	 * one it could not move. Each moved notation adds an entry ending in the direction, and the
	 * entries are joined with "XX" into row 61 at the last notation. Toasts report when none, or
	 * not all, of the notations moved.
	 */
	public void shiftSelectedNotes(int direction) {
		ArrayList<Notation> theNotations = this.getSelectedNotations();
		StringBuilder builder = new StringBuilder();
		int movedCount = 0;
		boolean redraw = false;
		int count = 0;

		for (Notation aNotation : theNotations) {
			count++;
			PointF additional = aNotation.moveLeftOrRight(direction,
					Score.getInstance().getStaveByIndex(aNotation.staveIndex));

			if (!AppState.isUndoRedo) {
				if (additional != null) {
					movedCount++;
					builder.append(aNotation.staveIndex + "_" + aNotation.voice + "_" + aNotation.kind + "_QQ_"
					    + ScoreAppUtil.unscaleValue(aNotation.position.x) + "_"
					    + ScoreAppUtil.unscaleValue(aNotation.position.y) + "_" + aNotation.index
					    + "_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_" + direction);

					if (count < theNotations.size())
						builder.append("XX");

					redraw = true;
				}

				if (count == theNotations.size() && redraw) {
					HistoryUtil.splitRowIds(HistoryUtil.addRow2(61, builder.toString()));
				}
			}
		}

		Score.refreshScoreView();

		// redraw is only set while history is being recorded. With isUndoRedo on, the "none could
		// be moved" toast always appears.
		if (!redraw) {
			ScoreAppUtil.showToast("None of your selections could be moved " + (direction > 0 ? "right" : "left")
					+ ". See \"Help\" for details about what can be moved left/right. Please try again.", -1, true);
		} else if (redraw && movedCount != theNotations.size()) {
			ScoreAppUtil.showToast("Not all of your selections could be moved " + (direction > 0 ? "right" : "left")
					+ ". See \"Help\" for details about what can be moved left/right. Please try again.", -1, true);
		}
	}

	/**
	 * Needs exactly two notations; otherwise a dialog explains and the selection is cleared. The
	 * left one by x must carry 10500, or nothing happens. Its tie start and tie data are removed,
	 * and the right one's 10501 too when present; history row 71 records both notes.
	 */
	public void deleteTieFromSelection(ArrayList<Notation> selections) {
		if (selections.size() != 2) {
			ScoreAppUtil.showMessageDialog("Deleting a tie not possible.",
					"There must only be two selected notes.",
					"Please clear the selections in the score and select two adjacent "
							+ "notes of the same pitch in the same stave , then delete the tie.");
			OptionsView.clearSelection2();
			AppState.optionsView.redraw();
		} else {
			Notation firstNotation = selections.get(0);
			Notation secondNotation = selections.get(1);

			if (selections.get(0).position.x > selections.get(1).position.x) {
				firstNotation = selections.get(1);
				secondNotation = selections.get(0);
			}

			if (firstNotation.drawCommands != null && !firstNotation.drawCommands.isEmpty() &&
				firstNotation.drawCommands.contains(10500)) {
				firstNotation.drawCommands = Notation.stripTieData(firstNotation.drawCommands, 0);
				firstNotation.drawCommands.remove(Integer.valueOf(10500));
				firstNotation.drawCommands = Notation.normaliseCodes(firstNotation.drawCommands);

				if (secondNotation.drawCommands != null && !secondNotation.drawCommands.isEmpty()
					&& secondNotation.drawCommands.contains(10501)) {
					secondNotation.drawCommands = Notation.stripTieData(secondNotation.drawCommands, 1);
					secondNotation.drawCommands.remove(Integer.valueOf(10501));
					secondNotation.drawCommands = Notation.normaliseCodes(secondNotation.drawCommands);
				}

				// Empty code lists become null, the same form moveSelectedNotes leaves behind.
				if (firstNotation.drawCommands != null && firstNotation.drawCommands.isEmpty()) {
					firstNotation.drawCommands = null;
				}

				if (secondNotation.drawCommands != null && secondNotation.drawCommands.isEmpty()) {
					secondNotation.drawCommands = null;
				}
				if (!AppState.isUndoRedo) {
					HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(71, tieRow(firstNotation) + "XX" + tieRow(secondNotation)));
				}
			}
		}
	}

	/**
	 * Ties exactly two selected notes: adjacent notes of the same pitch in one voice of one stave,
	 * the left one not yet tied on. The left note gets the tie start (10500), the right one the
	 * tie end (10501), and history row 70 is written.
	 */
	public void addTieToSelection(ArrayList<Notation> selections) {
		// Any count other than two leaves both null, which leads to the refusal below.
		Notation first = selections.size() == 2 ? selections.get(0) : null;
		Notation second = selections.size() == 2 ? selections.get(1) : null;
		if (first != null && first.position.x > second.position.x) {
			first = selections.get(1);
			second = selections.get(0);
		}
		// The notation after the left note in its stave and voice; the loop below walks on to the
		// first note or rest.
		Notation next = first != null ? getStaveByIndex(first.staveIndex).findNoteAfterInStaff(first.voice, first.position.x) : null;
		// A bar line, clef or signature between the two is passed over: the next note or rest counts.
		while (next != null && next.kind != 0 && next.kind != 500) next = getStaveByIndex(first.staveIndex).findNoteAfterInStaff(first.voice, next.position.x);
		// index is the field the tie rows store as the pitch, and next must sit at the right
		// note's exact x.
		if (first == null || first.kind != 0 || second.kind != 0 || first.staveIndex != second.staveIndex || first.voice != second.voice
				|| first.index != second.index || next == null || next.position.x != second.position.x
				|| first.drawCommands != null && first.drawCommands.contains(10500)) {
			ScoreAppUtil.showMessageDialog("Adding a tie not possible.",
					"There must only be two selected notes: adjacent notes of the same pitch in the same stave.",
					"Please clear the selections in the score and select two adjacent "
							+ "notes of the same pitch in the same stave, then add the tie.");
			OptionsView.clearSelection2();
			AppState.optionsView.redraw();
			return;
		}
		first.setCode(10500, true);
		second.setCode(10501, true);
		first.drawCommands = Notation.normalizeDecorations(first.drawCommands, 0);
		second.drawCommands = Notation.normalizeDecorations(second.drawCommands, 1);
		// The tie curve is computed in page or strip coordinates, to match the view mode.
		if (AppState.scoreAsPages) {
			Notation.updatePageTieDrawing(first, second);
		} else {
			Notation.updateTieDrawing(first, second);
		}
		if (!AppState.isUndoRedo) {
			HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(70, tieRow(first) + "XX" + tieRow(second)));
		}
		ScoreActivity.scoreModified = true;
	}

	/** A tied note as a history row: stave, voice, kind, value, unscaled x and y, pitch. */
	private static String tieRow(Notation n) {
		return n.staveIndex + "_" + n.voice + "_" + n.kind + "_" + n.value + "_" + ScoreAppUtil.unscaleValue(n.position.x) + "_"
				+ ScoreAppUtil.unscaleValue(n.position.y) + "_" + n.index;
	}

	public ArrayList<Notation> getSelectedNotations() {
		// Sorted list of all selected notations.
		final ArrayList<Notation> selectedNotations = new ArrayList<>();

		for (Stave stave : this.staves.values()) {
			for (int voice = 0; voice < stave.voiceCount; voice++) {
				for (Notation note : stave.bars.get(voice).values()) {
					// A notation counts as selected when any of visible, hidden or selected2 is
					// set.
					if (!note.visible && !note.hidden && !note.selected2) {
						continue;
					}

					selectedNotations.add(note);
				}
			}
		}

		// Sorted by Notation's natural order across all staves and voices together.
		Collections.sort(selectedNotations);

		return selectedNotations;
	}

	/**
	 * Only notes (kind 0), sorted within each stave and voice and then joined stave by stave and
	 * voice by voice. Unlike getSelectedNotations, the list as a whole is not sorted.
	 */
	public ArrayList<Notation> getSelectedNoteNotations() {
		final ArrayList<Notation> selectedNotations = new ArrayList<>();
		final ArrayList<Notation> stavesAndVoices = new ArrayList<>();

		for (int a = 0; a < this.staves.size(); a++) {
			final Stave stave = this.staves.get(a);

			for (int voice = 0; voice < stave.voiceCount; voice++) {
				stavesAndVoices.clear();

				for (Notation note : stave.bars.get(voice).values()) {
					if (note.kind == 0 && (note.visible || note.hidden || note.selected2)) {
						stavesAndVoices.add(note);
					}
				}

				Collections.sort(stavesAndVoices);
				selectedNotations.addAll(stavesAndVoices);
			}
		}

		return selectedNotations;
	}

	/**
	 * Notes and rests (kind 0 or 500) among the selection, unsorted, in the maps' iteration order.
	 */
	public ArrayList<Notation> getSelectedOtherNotations() {
		final ArrayList<Notation> selectedNotations = new ArrayList<>();

		for (Stave stave : this.staves.values()) {
			for (int a = 0; a < stave.voiceCount; a++) {
				for (Notation note : stave.bars.get(a).values()) {
					if ((note.kind == 0 || note.kind == 500) && (note.visible || note.hidden || note.selected2)) {
						selectedNotations.add(note);
					}
				}
			}
		}

		return selectedNotations;
	}

	/**
	 * Hit test at a point. In paged mode it checks the area of the current page's notations; in
	 * strip mode it checks the bounds of notations on the stave under the point. Only one voice is
	 * searched: AppState.altVoiceIndex for a transposing instrument, else 0. Returns null when
	 * nothing is hit.
	 */
	public static Notation findNotationAt(PointF thePoint) {
		Notation note;

		if (AppState.scoreAsPages) {
			Iterator<Notation> iterator = Score.getInstance().pages.get(Score.currentPageNumber).notations.iterator();
			int voice;

			do {
				if (!iterator.hasNext()) {
					return null;
				}

				note = iterator.next();
				voice = Score.getInstance().getStaveByIndex(note.staveIndex).instrument.isTransposing
				    ? AppState.altVoiceIndex : 0;
			} while (note == null || note.voice != voice || note.area == null
			    || !note.area.contains(thePoint.x, thePoint.y));

			return note;
		}

		Stave stave = Score.getInstance().findStaveAtY(thePoint.y);

		if (stave != null) {
			int voice = stave.instrument.isTransposing ? AppState.altVoiceIndex : 0;

			for (Notation aNote : stave.bars.get(voice).values()) {
				if (aNote == null) {
					continue;
				}

				if (aNote.bounds != null && aNote.bounds.contains(thePoint.x, thePoint.y)) {
					return aNote;
				}
			}
		}

		return null;
	}

	/**
	 * Strip-mode hit test limited to one kind. It always finds the stave with findStaveAtY, so it
	 * works on strip coordinates only.
	 */
	public static Notation findNotationOfType(PointF thePoint, int notationType) {
		Stave stave = Score.getInstance().findStaveAtY(thePoint.y);

		if (stave != null) {
			int voice = stave.instrument.isTransposing ? AppState.altVoiceIndex : 0;

			for (Notation note : stave.bars.get(voice).values()) {
				if (note == null) {
					continue;
				}

				if (note.bounds != null && note.bounds.contains(thePoint.x, thePoint.y) && note.kind == notationType) {
					return note;
				}
			}
		} else {
			Log.e("ScoreClass", "getNotationSelection() :: theStave was null. Fix!!!");
		}

		return null;
	}

	/**
	 * Hit test in a given stave and voice, by bounds and kind.
	 */
	public static Notation findNotationInStave(PointF thePoint, int notationType, int staffNumber,
		int voice) {

		Stave stave = Score.getInstance().getStaveByIndex(staffNumber);

		if (stave != null) {
			for (Notation note : stave.bars.get(voice).values()) {
				if (note == null) {
					continue;
				}

				if (note.bounds != null && note.bounds.contains(thePoint.x, thePoint.y) && note.kind == notationType)
					return note;
			}
		} else {
			Log.e("ScoreClass", "getNotationSelection() :: theStave was null. Fix!!!");
		}

		return null;
	}

	/**
	 * Looks a notation up by its fields instead of by bounds: index, exact x and kind. The y of
	 * thePoint is not used.
	 */
	public static Notation findNotationByIndex(PointF thePoint, int notationType, int staffNumber,
		int voice, int notationIndex) {

		Stave stave = Score.getInstance().getStaveByIndex(staffNumber);

		if (stave != null) {
			for (Notation note : stave.bars.get(voice).values()) {
				if (note == null) {
					continue;
				}

				if (note.index == notationIndex && note.position.x == thePoint.x && note.kind == notationType)
					return note;
			}
		} else {
			Log.e("ScoreClass", "getNotationSelection() :: theStave was null. Fix!!!");
		}

		return null;
	}

	/**
	 * Expands two end points into everything between them in one stave and voice. Each note brings
	 * the notes sounding with it, rests come alone, and the walk runs from the left end with
	 * getNextNotation to the right end; the ends may come in either order. Ends that are not notes
	 * or rests, that lie in different staves or voices, or that share an x give a dialog and an
	 * empty list. The result is sorted.
	 */
	public List<Notation> getSelectionBetween(Notation first, Notation last) {
		// Returns a list of notations between first and last:
		ArrayList<Notation> selection = new ArrayList<>();

		if (first != null && last != null) {
			if (first.kind != 0 && first.kind != 500 || last.kind != 0 && last.kind != 500) {
				ScoreAppUtil.showMessageDialog("Selection not possible",
						"Only notes or rests can start and end a selection.", "Please try again.");
			} else if (first.staveIndex == last.staveIndex) {
				if (first.voice == last.voice) {
					final Stave theStave = Score.instance.getStaveByIndex(first.staveIndex);
					int voice = first.voice;

					if (first.position.x < last.position.x) {
						if (first.kind == 500)
							selection.add(first);
						else {
							// A note end brings its whole chord.
							for (Notation firstNote : theStave.getSimultaneousNotations(first)) {
								selection.add(firstNote);
							}
						}

						// The walk stops at the other end either by identity or on reaching its x,
						// so a chord member at that x also ends it.
						for (Notation nextNotation = theStave.getNextNotation(voice, first.position.x);
						    nextNotation != null && !nextNotation.equals(last);
						    nextNotation = theStave.getNextNotation(voice, nextNotation.position.x)) {
							if (nextNotation.kind == 0) {
								for (Notation note : theStave.getSimultaneousNotations(nextNotation)) {
									selection.add(note);
								}
							} else if (nextNotation.kind == 500) {
								selection.add(nextNotation);
							}

							if (nextNotation.position.x == last.position.x)
								break;
						}

						// The far end is added last, skipping members already collected.
						if (last.kind == 500) {
							if (!selection.contains(last))
								selection.add(last);
						} else {
							for (Notation lastNote : theStave.getSimultaneousNotations(last)) {
								if (!selection.contains(lastNote))
									selection.add(lastNote);
							}
						}

						if (selection.isEmpty()) {
							ScoreAppUtil.showMessageDialog("Selection not possible",
									"There has been an error while making your selection. "
									+ "We apologise for the inconvenience.", "Please try again.");
						}
					} else if (first.position.x > last.position.x) {
						if (last.kind == 500)
							selection.add(last);
						else {
							for (Notation finalNote : theStave.getSimultaneousNotations(last)) {
								selection.add(finalNote);
							}
						}

						for (Notation nextNotation = theStave.getNextNotation(voice, last.position.x);
						    nextNotation != null && !nextNotation.equals(first);
						    nextNotation = theStave.getNextNotation(voice, nextNotation.position.x)) {
							if (nextNotation.kind == 0) {
								for (Notation aNotation : theStave.getSimultaneousNotations(nextNotation)) {
									selection.add(aNotation);
								}
							} else if (nextNotation.kind == 500) {
								selection.add(nextNotation);
							}

							if (nextNotation.position.x == first.position.x)
								break;
						}

						if (first.kind == 500) {
							if (!selection.contains(first))
								selection.add(first);
						} else {
							for (Notation firstNote : theStave.getSimultaneousNotations(first)) {
								if (!selection.contains(firstNote))
									selection.add(firstNote);
							}
						}

						if (selection.isEmpty()) {
							ScoreAppUtil.showMessageDialog("Selection not possible",
									"There has been an error while making your selection. "
									+ "We apologise for the inconvenience.", "Please try again.");
						}
					} else if (first.position.x == last.position.x) {
						ScoreAppUtil.showMessageDialog("Selection not possible",
								"The selected notes/rests are at the same beat.", "Please try again.");
					}
				} else {
					ScoreAppUtil.showMessageDialog("Selection not possible",
							"The selected notes/rests are in different voices.", "Please try again.");
				}
			} else {
				ScoreAppUtil.showMessageDialog("Selection not possible",
						"The selected notes/rests are in different staves.", "Please try again.");
			}
		} else {
			ScoreAppUtil.showMessageDialog("Selection not possible",
					"There is something wrong with the selected notes/rests.", "Please try again.");
		}

		// Sorted whatever order the walk added the notations in.
		Collections.sort(selection);

		return selection;
	}

	/**
	 * Aligns the first beat of all staves. The widest first notation after the opening sets the
	 * width of each voice's first notation, and the rest of that voice moves by the difference.
	 * Example: first widths of 30 and 45 make the first one 45 and shift the rest of its voice by
	 * 15.
	 */
	public void adjustBarWidths() {
		adjustWidths(computeFirstBeatWidth(), -1);
	}

	/**
	 * Same alignment for a single bar, measured from just after that bar's bar line in the given
	 * stave; if the stave has no such bar line, nothing changes.
	 */
	protected void adjustNotationWidths(Stave stave, int barNumber) {
		Notation barLine = stave.getBarLine(barNumber);

		if (barLine != null) adjustWidths(computeMinWidth(barLine.position.x + 1.0F, barNumber), barNumber);
	}

	/**
	 * Widest first notation of the given bar across all staves, found with findNoteAfterAnyStaff.
	 * Staves whose preceding bar line has another number are skipped, and a notation lying past
	 * the next bar line does not count. Returns 0 when there is none.
	 */
	public float computeMinWidth(float startX, int barNumber) {
		float maxWidth = 0.0F;

		for (Stave theStave : this.staves.values()) {
			Notation barLine = theStave.getBarLineBefore(startX);

			if (barLine != null && barLine.getBarNumber(barLine) == barNumber) {
				Notation nextBarLine = theStave.getFollowingBarLine(startX);
				Notation firstNote;

				if (nextBarLine == null) {
					firstNote = theStave.findNoteAfterAnyStaff(barLine.position.x);
				} else {
					firstNote = theStave.findNoteAfterAnyStaff(barLine.position.x);

					if (firstNote != null && firstNote.position.x > nextBarLine.position.x) {
						firstNote = null;
					}
				}

				if (firstNote != null && firstNote.width > maxWidth) {
					maxWidth = firstNote.width;
				}
			}
		}

		return maxWidth;
	}

	/**
	 * startX is just past the opening item of kind 10310 with value 10311, which sits at
	 * noteStartX.
	 */
	public float computeFirstBeatWidth() {
		float startX = Notation.widthOf(10310, Integer.valueOf(10311)) + Score.noteStartX;
		float maxWidth = 0.0F;

		for (Stave theStave : this.staves.values()) {
			Notation nextBarLine = theStave.getFollowingBarLine(startX);
			Notation firstNote;

			if (nextBarLine == null) {
				firstNote = theStave.findNoteAfterAnyStaff(startX);
			} else {
				firstNote = theStave.findNoteAfterAnyStaff(startX);

				if (firstNote != null && firstNote.position.x > nextBarLine.position.x) {
					firstNote = null;
				}
			}

			if (firstNote != null) {
				maxWidth = firstNote.width > maxWidth ? firstNote.width : maxWidth;
			}
		}

		return maxWidth;
	}

	/**
	 * Only widens. A voice's first notation after the bar line that is narrower than maxWidth is
	 * set to maxWidth, and everything after it moves right by the difference; wider notations are
	 * left alone.
	 */
	public void adjustWidths(float maxWidth, int barNumber) {
		for (Stave theStave : this.staves.values()) {
			for (int voice = 0; voice < theStave.voiceCount; voice++) {
				Notation barLine = theStave.getBarLineInVoice(voice, barNumber);

				if (barLine != null) {
					Notation nextBarLine = theStave.getFollowingBarLineInLayer(voice, barLine.position.x);
					Notation firstNote;

					if (nextBarLine == null) {
						firstNote = theStave.getNoteAfter(voice, barLine.position.x);
					} else {
						firstNote = theStave.getNoteAfter(voice, barLine.position.x);

						if (firstNote != null && firstNote.position.x > nextBarLine.position.x) {
							firstNote = null;
						}
					}

					if (firstNote != null && firstNote.width < maxWidth) {
						float width = maxWidth - firstNote.width;
						firstNote.width = maxWidth;
						theStave.shiftLayerAfter(theStave, voice, firstNote.position.x, width);
					}
				}
			}
		}
	}

	/**
	 * Has two uses. Given a new bar line (kind 10310), it seeds that bar's per-beat array once,
	 * filling every entry with the value getNotationDuration gives for the time signature in
	 * force. Given an existing bar line, it lowers entry barNumber - 1 to newDuration when
	 * newDuration is at most that value: for undo whatever the old entry was, otherwise only when
	 * newDuration is smaller. Example: [24, 24, 24, 24], barNumber 2 and newDuration 12 give [24,
	 * 12, 24, 24]. barNumber is therefore a 1-based beat position and must lie within the array.
	 */
	public static void updateShortestDuration(Notation newBarLine, Notation existingBarLine, int barNumber,
		int newDuration, boolean forUndo) {

		if (newBarLine != null && newBarLine.kind == 10310) {
			final Stave theStave = Score.getInstance().getStaveByIndex(newBarLine.staveIndex);
			final int existingBarNumber = newBarLine.getBarNumber(newBarLine);

			if (!Score.shortestDurations.containsKey(existingBarNumber)) {
				Bar previousTimeSignature;

				// Bar -1 takes the opening time signature; later bars take the one in force at the
				// bar line.
				if (existingBarNumber == -1)
					previousTimeSignature = Score.initialBar;
				else
					previousTimeSignature = theStave.getTimeSignatureAt(newBarLine.voice, newBarLine.position.x);

				if (previousTimeSignature != null) {
					final int totalBeats = theStave.getBeatsForDuration(previousTimeSignature,
							AppState.beatsInUnits);
					final int fullDuration = theStave.getNotationDuration(previousTimeSignature,
							AppState.beatsInUnits);
					final int[] newTimeSignatureDurationArray = new int[totalBeats];

					for (int a = 0; a < totalBeats; a++) {
						newTimeSignatureDurationArray[a] = fullDuration;
					}

					Score.shortestDurations.put(existingBarNumber, newTimeSignatureDurationArray);
				} else {
					Log.e("ScoreClass", "updateShortestDurationInBeats() :: " +
						"When newBarLine != null previousTimeSignature was null.");

					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
						"There seems to be no Time Signature before where you are editing in the score.",
						"Please insert a Time Signature and try again.");
				}
			}
		} else if (existingBarLine != null && existingBarLine.kind == 10310) {
			final Stave theStave = Score.getInstance().getStaveByIndex(existingBarLine.staveIndex);
			final int existingBarNumber = existingBarLine.getBarNumber(existingBarLine);
			int fullDuration = 0;

			if (existingBarNumber == -1)
				fullDuration = theStave.getNotationDuration(Score.initialBar, AppState.beatsInUnits);
			else {
				Bar previousTimeSignature = theStave.getTimeSignatureAt(existingBarLine.voice,
						existingBarLine.position.x);

				if (previousTimeSignature != null) {
					fullDuration = theStave.getNotationDuration(previousTimeSignature,
							AppState.beatsInUnits);
				} else {
					Log.e("ScoreClass", "updateShortestDurationInBeats() :: When existingBarLine != " +
						"null previousTimeSignature was null.");

					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
						"There seems to be no Time Signature before where you are editing in the score.",
						"Please insert a Time Signature and try again.");
				}
			}

			if (Score.shortestDurations.containsKey(existingBarNumber)) {
				final int[] newTimeSignatureDurationArray = shortestDurations.get(existingBarNumber);

				if (forUndo) {
					if (newDuration <= fullDuration) {
						if (newTimeSignatureDurationArray.length > barNumber - 1) {
							newTimeSignatureDurationArray[barNumber - 1] = newDuration;
						}
					}
				} else {
					if (newDuration <= fullDuration) {
						if (newTimeSignatureDurationArray[barNumber - 1] > newDuration) {
							newTimeSignatureDurationArray[barNumber - 1] = newDuration;
						}
					}
				}
			} else {
				Log.e("ScoreClass", "updateShortestDurationInBeats() :: " +
					"shortestDurationNotationInBeats.containsKey(existingBarNumber) when " +
					"existingBarNumber = " + existingBarNumber + " was false when " +
					"it should have been true!!!");
			}
		}
	}

	/**
	 * Same steps as updateShortestDuration, applied to shortestInstrumentDurations.
	 */
	public static void updateShortestDurationInstrument(Notation newBarLine, Notation existingBarLine,
		int barNumber, int newDuration, boolean forUndo) {

		if (newBarLine != null && newBarLine.kind == 10310) {
			final Stave theStave = Score.getInstance().getStaveByIndex(newBarLine.staveIndex);
			final int existingBarNumber = newBarLine.getBarNumber(newBarLine);

			if (!Score.shortestInstrumentDurations.containsKey(existingBarNumber)) {
				Bar previousTimeSignature;

				if (existingBarNumber == -1)
					previousTimeSignature = Score.initialBar;
				else
					previousTimeSignature = theStave.getTimeSignatureAt(newBarLine.voice, newBarLine.position.x);

				if (previousTimeSignature != null) {
					final int totalBeats = theStave.getBeatsForDuration(previousTimeSignature,
							AppState.beatsInUnits);
					final int fullDuration = theStave.getNotationDuration(previousTimeSignature,
							AppState.beatsInUnits);
					final int[] newTimeSignatureDurationArray = new int[totalBeats];

					for (int a = 0; a < totalBeats; a++) {
						newTimeSignatureDurationArray[a] = fullDuration;
					}

					Score.shortestInstrumentDurations.put(existingBarNumber,
							newTimeSignatureDurationArray);
				} else {
					Log.e("ScoreClass", "updateShortestDurationInBeatsInstrument() :: " +
						"When newBarLine != null previousTimeSignature was null.");

					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
						"There seems to be no Time Signature before where you are editing in the score.",
						"Please insert a Time Signature and try again.");
				}
			}
		} else if (existingBarLine != null && existingBarLine.kind == 10310) {
			final Stave theStave = Score.getInstance().getStaveByIndex(existingBarLine.staveIndex);
			final int existingBarNumber = existingBarLine.getBarNumber(existingBarLine);
			int fullDuration = 0;

			if (existingBarNumber == -1)
				fullDuration = theStave.getNotationDuration(Score.initialBar, AppState.beatsInUnits);
			else {
				Bar previousTimeSignature = theStave.getTimeSignatureAt(existingBarLine.voice,
						existingBarLine.position.x);

				if (previousTimeSignature != null) {
					fullDuration = theStave.getNotationDuration(previousTimeSignature,
							AppState.beatsInUnits);
				} else {
					Log.e("ScoreClass", "updateShortestDurationInBeatsInstrument() :: " +
						"When existingBarLine = " + existingBarLine + " :: previousTimeSignature " +
						"was null.");

					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
						"There seems to be no Time Signature before where you are editing in the score.",
						"Please insert a Time Signature and try again.");
				}
			}

			if (Score.shortestInstrumentDurations.containsKey(existingBarNumber)) {
				final int[] newTimeSignatureDurationArray = Score.shortestInstrumentDurations
						.get(existingBarNumber);

				if (forUndo) {
					if (newDuration <= fullDuration) {
						if (newTimeSignatureDurationArray.length > barNumber - 1) {
							newTimeSignatureDurationArray[barNumber - 1] = newDuration;
						}
					}
				} else {
					if (newDuration <= fullDuration) {
						if (newTimeSignatureDurationArray[barNumber - 1] > newDuration) {
							newTimeSignatureDurationArray[barNumber - 1] = newDuration;
						}
					}
				}
			} else {
				Log.e("ScoreClass", "updateShortestDurationInBeatsInstrument() :: " +
					"shortestDurationNotationInBeatsInstrument.containsKey(existingBarNumber) " +
					"when existingBarNumber = " + existingBarNumber + " was false when it should " +
					"have been true!!!");
			}
		}
	}

	/**
	 * Rebuilds a bar's per-beat array for a new time signature, keeping old entries that are
	 * shorter than the new full value. Example: old [12, 30], three beats and a full value of 24
	 * give [12, 24, 24]. The beat count and full value come from stave 0, which must exist.
	 */
	protected static void initShortestDurations(Integer barNumber, TimeSignature timeSignature) {
		Bar tempTimeSignature = new Bar(0L, 0L, timeSignature.numerator, timeSignature.denominator,
			timeSignature.ticksPerBeat, timeSignature.subdivisions);
		final int totalBeats = Score.getInstance().staves.get(0).getBeatsForDuration(
			tempTimeSignature, AppState.beatsInUnits);
		final int fullDuration = Score.getInstance().staves.get(0).getNotationDuration(
			tempTimeSignature, AppState.beatsInUnits);
		final int[] newTimeSignatureDurationArray = new int[totalBeats];

		for (int a = 0; a < totalBeats; a++) {
			if (Score.shortestDurations.get(barNumber) == null
					|| a >= Score.shortestDurations.get(barNumber).length) {
				newTimeSignatureDurationArray[a] = fullDuration;
			} else {
				if (Score.shortestDurations.get(barNumber)[a] >= fullDuration) {
					newTimeSignatureDurationArray[a] = fullDuration;
				} else {
					newTimeSignatureDurationArray[a] = Score.shortestDurations.get(barNumber)[a];
				}
			}
		}

		Score.shortestDurations.put(barNumber, newTimeSignatureDurationArray);
	}

	/**
	 * Same rebuild for shortestInstrumentDurations, with the beat count and full value taken from
	 * the given stave.
	 */
	protected static void initInstrumentShortestDurations(Stave theStave, Integer barNumber,
		TimeSignature timeSignature) {

		Bar tempTimeSignature = new Bar(0L, 0L, timeSignature.numerator, timeSignature.denominator,
			timeSignature.ticksPerBeat, timeSignature.subdivisions);
		final int totalBeats = theStave.getBeatsForDuration(tempTimeSignature,
				AppState.beatsInUnits);
		final int fullDuration = theStave.getNotationDuration(tempTimeSignature,
				AppState.beatsInUnits);
		final int[] newTimeSignatureDurationArray = new int[totalBeats];

		for (int a = 0; a < totalBeats; a++) {
			if (Score.shortestInstrumentDurations.get(barNumber) == null ||
				a >= Score.shortestInstrumentDurations.get(barNumber).length) {
				newTimeSignatureDurationArray[a] = fullDuration;
			} else {
				if (Score.shortestInstrumentDurations.get(barNumber)[a] >= fullDuration) {
					newTimeSignatureDurationArray[a] = fullDuration;
				} else {
					newTimeSignatureDurationArray[a] = Score.shortestInstrumentDurations.get(barNumber)[a];
				}
			}
		}

		Score.shortestInstrumentDurations.put(barNumber, newTimeSignatureDurationArray);
	}

	public static void clearShortestDurations(Integer existingBarNumber) {
		Score.shortestDurations.remove(existingBarNumber);
	}

	/**
	 * Start time in milliseconds of the bar numbered timeSignatureNumber, from its tick in stave
	 * 0. Bar -1, and any number above it, gives 0.
	 */
	public static int getOffsetMillis(int timeSignatureNumber) {
		return (int) (timeSignatureNumber < -1
		    ? Score.getInstance().staves.get(Integer.valueOf(0)).getTickAt(timeSignatureNumber)
		        * Score.getMillisPerTick() : 0.0F);
	}

	/**
	 * Tick counts of 0 or below give 0.
	 */
	public static int ticksToMillis(long ticks) {
		return (int) (ticks > 0L ? Score.getMillisPerTick() * ticks : 0.0F);
	}

	/**
	 * 60000 / (tempo value × resolution). Example: 80 and 10080 give about 0.0744 ms per tick.
	 * initialTempo must be set before this is called.
	 */
	public static float getMillisPerTick() {
		return 60000.0F / (Score.initialTempo.getValue() * Score.getScoreResolution());
	}

	/**
	 * Sets a new opening tempo and text on stave 0. The value of the last tempo notation and the
	 * array of the last tempo text are replaced, initialTempo and tempoText follow, playback
	 * restarts from the top, and row 100 records old value YY old text YY new value YY new text.
	 * newInitialTempo is in bpm; the stored value multiplies it by Articulation.ticksFor of the
	 * time signature after x 0.
	 */
	public static void changeTempo(float newInitialTempo, String newTempoText) {
		if (Score.instance.getStaveByIndex(0) != null) {
			Stave firstStave = Score.instance.getStaveByIndex(0);
			Bar timeSignature = (Bar) firstStave.getFollowingTimeSignatureNotation(0.0F).value;
			Notation tempoNotation = firstStave.getPrecedingTempoNotation(firstStave, Float.MAX_VALUE);
			Articulation tempoValue = (Articulation) tempoNotation.value;
			Notation initialText = firstStave.getPrecedingTempoTextNotation(firstStave, Float.MAX_VALUE);
			// The old text is read before it is replaced, for the history row.
			String[] existingInitialText0 = (String[]) initialText.value;
			Articulation initialTempo0 = new Articulation();
			initialTempo0.setValue(Articulation.ticksFor(timeSignature.getBeats(),
				timeSignature.getBeatValue()) * newInitialTempo);

			if (tempoNotation != null)
				tempoNotation.value = initialTempo0;

			Score.initialTempo = initialTempo0;
			final float beatsPerMinute0 = Articulation.toBeatsPerMinute(timeSignature.durationOf(
				timeSignature.getBeats(), timeSignature.getBeatValue()));
			Score.tempoText = newTempoText;
			final String[] valueArray = {"" + (int) newInitialTempo, "" + (int) beatsPerMinute0, newTempoText};

			if (initialText != null)
				initialText.value = valueArray;
			else {
				Score.instance.getStaveByIndex(0).addNote(10403, valueArray, 0,
					new PointF(Score.leftMargin, Score.instance.getStaveByIndex(0).staveY - Stave.beamSpan),
					-1, null, null, false, false, false, true, null);
			}

			// Playback must restart from the beginning after a tempo change.
			AppState.playFromBar = -1;
			// playFromBar is saved in the default SharedPreferences under "playFromBar", so the
			// reset is kept after the app stops.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				AppState.optionsView.getContext()).edit();
			editor.putInt("playFromBar", AppState.playFromBar);
			editor.apply();

			if (!AppState.isUndoRedo) {
				AppState.scoreView.invalidate();
				ScoreAppUtil.showToast("Your score's tempo has been changed.", -1, false);
				// The redraw, the toast and row 100 happen only outside undo/redo.
				HistoryUtil.splitRowIds(HistoryUtil.addRow2(100,
					"0_0_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_" + tempoValue.getValue() + "YY"
					+ existingInitialText0[2] + "YY" + initialTempo0.getValue() + "YY" + newTempoText));
			}
		} else if (!AppState.isUndoRedo) {
			ScoreAppUtil.showToast("Your score's tempo could not be changed due to a technical difficulty. "
				+ "Please try again.", -1, false);
		}
	}

	public static void putKeySignature(Integer segmentLocation, KeySignatureNonMidi keySignature) {
		Score.keySignatureMap.put(segmentLocation, keySignature);
	}

	public static void removeKeySignature(Integer segmentLocation) {
		Score.keySignatureMap.remove(segmentLocation);
	}

	/**
	 * Storing a time signature also rebuilds the per-beat durations of that location, which needs
	 * stave 0 to exist.
	 */
	public static void putTimeSignature(Integer segmentLocation, TimeSignature timeSignature) {
		Score.timeSignatureMap.put(segmentLocation, timeSignature);
		Score.initShortestDurations(segmentLocation, timeSignature);
	}

	/**
	 * Acts only on later locations (not -1) that already have an entry: the entry is removed and
	 * the durations are rebuilt from the new signature.
	 */
	public static void updateTimeSignature(Integer barLinePosition, Bar timeSignature) {
		if (Score.timeSignatureMap.containsKey(barLinePosition) && barLinePosition != -1) {
			Score.timeSignatureMap.remove(barLinePosition);
			Score.initShortestDurations(barLinePosition, new TimeSignature(timeSignature));
		}
	}

	/**
	 * Keys are returned from high to low. For bar locations -1, -2, -3 this is score order: [-3,
	 * -1, -2] gives [-1, -2, -3].
	 */
	public static List<Integer> getTimeSignatureKeys() {
		List<Integer> keys = new ArrayList<Integer>();

		for (Integer key : Score.timeSignatureMap.keySet()) {
			keys.add(key);
		}

		Collections.sort(keys);
		Collections.reverse(keys);

		return keys;
	}

	/**
	 * A bar line (kind 10310, number -1 or below) is movable when some staves have it as their
	 * last bar line and, for each of them, the last element is either a bar line of that number
	 * or, when allowedTypes is given, of an allowed kind. Any other last element makes it
	 * unmovable, and so does having no such stave.
	 */
	public static boolean isBarLineMovable(Notation barLine, List<Integer> allowedTypes) {
		boolean isMovable = false;

		if (barLine != null && barLine.kind == 10310 && barLine.getBarNumber(barLine) <= -1) {
			ArrayList<Stave> theStaves = Score.getStavesWithBarLine(barLine);
			boolean hasStaves = theStaves != null && !theStaves.isEmpty();

			if (hasStaves) {
				boolean foundAllowedType = false;

				for (Stave stave : theStaves) {
					Notation lastNotation = stave.getLastElement(stave);

					if (lastNotation != null) {
						if (lastNotation.kind != 10310) {
							if (allowedTypes != null) {
								for (Integer type : allowedTypes) {
									if (type == lastNotation.kind) {
										foundAllowedType = true;
										break;
									}
								}

								if (!foundAllowedType) {
									return isMovable;
								}

								continue;
							}

							return isMovable;
						}

						if (lastNotation.kind == 10310
						    && lastNotation.getBarNumber(lastNotation) == barLine.getBarNumber(barLine)) {
							continue;
						}

						return isMovable;
					}
				}
			}

			isMovable = hasStaves;
		}

		return isMovable;
	}

	/**
	 * Bar numbers here are -1 and below, so the last bar line is the one with the lowest number
	 * among the staves' last bar lines; on a tie, the later stave in map order wins. Returns null
	 * when no stave has one at -1 or below.
	 */
	public static Notation findLastBarLine() {
		Notation lastBarLine = null;
		int lastBarNr = -1;

		for (Integer id : Score.instance.staves.keySet()) {
			Notation barLine0 = Score.instance.staves.get(id).findLastBarLine();

			if (barLine0 != null && barLine0.getBarNumber(barLine0) <= lastBarNr) {
				lastBarNr = barLine0.getBarNumber(barLine0);
				lastBarLine = barLine0;
			}
		}

		return lastBarLine;
	}

	public static int getLastBarLineNumber() {
		final Notation lastBarLine = findLastBarLine();

		return (lastBarLine != null ? lastBarLine.getBarNumber(lastBarLine) : -1);
	}

	/**
	 * Returns the last bar's number when any stave sharing that bar line ends in a note or rest;
	 * otherwise the number before it (last + 1), never above -1. Example: a last bar of -4 gives
	 * -4 if some stave ends in a note and -3 if none does; with no bar lines the result is -1.
	 */
	public static int getPreviousBarLineNumber() {
		int previousBarLineNumber = 0;
		final Notation lastBarLine = findLastBarLine();

		if (lastBarLine != null && lastBarLine.getBarNumber(lastBarLine) < -1) {
			ArrayList<Stave> theStaves = Score.getStavesWithBarLine(lastBarLine);

			if (theStaves == null || theStaves.isEmpty()) {
				return 1;
			}

			previousBarLineNumber = 0;

			for (Stave stave : theStaves) {
				Notation lastNotation = stave.getLastElement(stave);
				previousBarLineNumber = lastNotation != null && lastNotation.kind != 10310
				    && (lastNotation.kind == 0 || lastNotation.kind == 500)
				    ? lastBarLine.getBarNumber(lastBarLine) : previousBarLineNumber;
			}
		}

		if (previousBarLineNumber == 0 && lastBarLine != null) {
			previousBarLineNumber = lastBarLine.getBarNumber(lastBarLine) + 1;

			if (previousBarLineNumber >= -1)
				previousBarLineNumber = -1;
		} else if (previousBarLineNumber >= -1)
			previousBarLineNumber = -1;

		return previousBarLineNumber;
	}

	/**
	 * Staves whose own last bar line has the same number; empty for a notation that is not of kind
	 * 10310.
	 */
	public static ArrayList<Stave> getStavesWithBarLine(Notation barLine) {
		ArrayList<Stave> theStaves = new ArrayList<Stave>();

		if (barLine.kind == 10310) {
			final int barNumber = barLine.getBarNumber(barLine);

			for (Integer sKey : Score.instance.staves.keySet()) {
				final Stave stave = Score.instance.staves.get(sKey);
				Notation otherBarLine = stave.findLastBarLine();

				if (otherBarLine != null && otherBarLine.getBarNumber(otherBarLine) == barNumber) {
					theStaves.add(stave);
				}
			}
		}

		return theStaves;
	}

	/**
	 * Writes newBarNumber as the value of each stave's last bar line numbered oldBarNumber.
	 */
	public static void setBarNumber(int oldBarNumber, int newBarNumber) {
		for (Integer sKey : Score.instance.staves.keySet()) {
			Notation barLine0 = Score.instance.staves.get(sKey).findLastBarLine();

			if (barLine0 != null && barLine0.getBarNumber(barLine0) == oldBarNumber) {
				barLine0.value = newBarNumber;
			}
		}
	}

	/**
	 * With selectedBar above -1 there is no final bar line to mark. Otherwise the anchor x of the
	 * selected bar's bar line on the last page is stored; that page is read under key
	 * pages.size(), so pages must be numbered 1 to n. Print-only mode leaves the value unchanged.
	 */
	public static void updateFinalBarLine() {
		if (Score.selectedBar > -1) {
			Score.finalBarLineX = -1.0F;
		} else if (!AppState.printInstrumentsOnly && Score.getInstance().pages != null) {
			final Page lastPage = Score.getInstance().pages.get(Score.getInstance().pages.size());

			if (lastPage != null && lastPage.notations != null && !lastPage.notations.isEmpty()) {
				for (Notation aNotation : lastPage.notations) {
					if (aNotation.kind == 10310 && aNotation.getBarNumber(aNotation) == Score.selectedBar) {
						Score.finalBarLineX = aNotation.anchor.x;
						return;
					}
				}

				return;
			}

			Log.e("ScoreClass",
					"setFinalBarLineXPageValues() :: lastPage was null or lastPage.pageNotations "
							+ "was null or lastPage.pageNotations was empty. Fix!!!");
		}
	}

	/**
	 * Searches keyVector strictly after currentKeyNumber, or strictly before it when reverse is
	 * set, for the first key whose value + 10300 equals searchVectorKey. Integer.MIN_VALUE instead
	 * takes the next or previous key whatever its value. Integer.MAX_VALUE means not found.
	 * Example: {2: 14, 5: 15, 8: 15} gives 5 for 10315 searched forward from 2, and 2 for 10314
	 * searched backward from 8.
	 */
	public static int findKeyNumber(TreeMap<Integer, Integer> keyVector, int searchVectorKey,
		int currentKeyNumber, boolean reverse) {

		if (searchVectorKey != Integer.MIN_VALUE) {
			NavigableSet<Integer> currentKeySet = keyVector.navigableKeySet();

			// descendingSet().tailSet(current, false) holds the keys below current, nearest first.
			for (Integer otherKey : (reverse ? currentKeySet.descendingSet() : currentKeySet)
			    .tailSet(Integer.valueOf(currentKeyNumber), false)) {
				if (keyVector.get(otherKey) + 10300 == searchVectorKey) {
					return otherKey;
				}
			}

			return Integer.MAX_VALUE;
		}

		Integer otherKey = keyVector.navigableKeySet().higher(currentKeyNumber);

		if (reverse) {
			otherKey = keyVector.navigableKeySet().lower(currentKeyNumber);
		}

		if (otherKey != null) {
			return otherKey;
		}

		return Integer.MAX_VALUE;
	}

	/**
	 * Returns 0 when a change to keyStates leaves a valid order, else an error code. The change,
	 * newSelectors, is applied to a copy of keyStates, and when dressSelector is 0 the copy is
	 * checked in key order. With isLinear, a location whose bar (the negated location) has a tie
	 * starting right after its bar line is refused first, with 10384.
	 */
	public static int validateKeySignatureChange(int dressSelector,
		TreeMap<Integer, Integer> newSelectors, boolean isLinear) {

		int errorIdentifier = 0;

		if (isLinear) {
			for (Integer existingKey : newSelectors.keySet()) {
				if (Score.hasTieInStave(existingKey * -1)) {
					errorIdentifier = 10384;
					break;
				}
			}

			if (errorIdentifier != 0)
				return errorIdentifier;
		}

		TreeMap<Integer, Integer> tempKeyVector = (TreeMap<Integer, Integer>) Score.keyStates.clone();
		Iterator<Integer> cursorKeys = newSelectors.keySet().iterator();

		// Linear changes: an empty keyStates takes them all. Otherwise new locations are added and
		// existing ones merge: 14 with 15 or 16 gives 16, 15 with 14 or 16 gives 16, 16 with 14
		// gives 14, and 16 with 15 gives 15.
		if (isLinear) {
			if (Score.keyStates.isEmpty())
				tempKeyVector.putAll(newSelectors);
			else if (dressSelector == 0) {
				while (cursorKeys.hasNext()) {
					Integer cursorKey = cursorKeys.next();

					if (!Score.keyStates.containsKey(cursorKey)) {
						tempKeyVector.put(cursorKey, newSelectors.get(cursorKey));
						continue;
					}

					for (Integer existingKey : Score.keyStates.keySet()) {
						if (cursorKey.equals(existingKey)) {
							int cursorKeyValue = newSelectors.get(cursorKey);
							int otherCursorKeyValue = Score.keyStates.get(existingKey);

							if (otherCursorKeyValue == 14) {
								if (cursorKeyValue == 15 || cursorKeyValue == 16)
									tempKeyVector.put(existingKey, 16);
							} else if (otherCursorKeyValue == 15) {
								if (cursorKeyValue == 14 || cursorKeyValue == 16)
									tempKeyVector.put(existingKey, 16);
							} else if (otherCursorKeyValue == 16) {
								if (cursorKeyValue == 14)
									tempKeyVector.put(existingKey, 14);
								else if (cursorKeyValue == 15)
									tempKeyVector.put(existingKey, 15);
							}

							break;
						}
					}
				}
			}
		} else if (dressSelector == 0 && newSelectors.size() == 1) {
			// A single non-linear change drops a location that holds 16; the value in newSelectors
			// is not read.
			if (Score.keyStates.get(newSelectors.firstKey()).equals(16)) {
				tempKeyVector.remove(newSelectors.firstKey());
			}
		} else if (dressSelector == 0) {
			// Several non-linear changes take states away: 14 on 14 and 15 on 15 are removed, 16
			// with 14 leaves 15, and 16 with 15 leaves 14.
			while (cursorKeys.hasNext()) {
				Integer cursorKey = cursorKeys.next();

				for (Integer existingKey : Score.keyStates.keySet()) {
					if (cursorKey.equals(existingKey)) {
						int cursorKeyValue = newSelectors.get(cursorKey);
						int otherCursorKeyValue = Score.keyStates.get(existingKey);

						if (otherCursorKeyValue == 14) {
							if (cursorKeyValue == 14)
								tempKeyVector.remove(existingKey);
						} else if (otherCursorKeyValue == 15) {
							if (cursorKeyValue == 15)
								tempKeyVector.remove(existingKey);
						} else if (otherCursorKeyValue == 16) {
							if (cursorKeyValue == 14)
								tempKeyVector.put(existingKey, 15);
							else if (cursorKeyValue == 15)
								tempKeyVector.put(existingKey, 14);
						}

						break;
					}
				}
			}
		}

		// Check rules: each 14 must be followed by a 15 or 16 (10380 if none) that comes before
		// the next 14 (10381). Example: {2: 14, 4: 14, 6: 15} fails at 2 with 10381, because the
		// closer at 6 lies past the 14 at 4, while {2: 14, 5: 15} passes.
		Iterator<Integer> keys = tempKeyVector.keySet().iterator();

		while (keys.hasNext()) {
			// When dressSelector is not 0 this loop stops at once.
			if (dressSelector != 0)
				break;

			Integer cursorKey = keys.next();
			Integer cursorKeyValue = tempKeyVector.get(cursorKey);

			if (cursorKeyValue + 10300 == 10314) {
				int partnerKey = Score.findKeyNumber(tempKeyVector, 10315, cursorKey, false);
				int sameKey = Score.findKeyNumber(tempKeyVector, 10314, cursorKey, false);
				int bothKey = Score.findKeyNumber(tempKeyVector, 10316, cursorKey, false);

				// bothKey ends as the nearer of the next 15 and the next 16, or MAX_VALUE when
				// neither exists.
				if (partnerKey != Integer.MAX_VALUE && bothKey != Integer.MAX_VALUE) {
					if (partnerKey <= bothKey)
						bothKey = partnerKey;
				} else if (partnerKey != Integer.MAX_VALUE || bothKey == Integer.MAX_VALUE) {
					bothKey = partnerKey;
				}

				if (bothKey == Integer.MAX_VALUE) {
					errorIdentifier = 10380;
					break;
				}

				if (bothKey > sameKey) {
					errorIdentifier = 10381;
					break;
				}
			} else if (cursorKeyValue + 10300 == 10315) {
				// A 15 needs a 14 or 16 before it (10382 if none) that lies after the previous 15
				// (10383).
				int partnerKey = Score.findKeyNumber(tempKeyVector, 10314, cursorKey, true);
				int sameKey = Score.findKeyNumber(tempKeyVector, 10315, cursorKey, true);
				int bothKey = Score.findKeyNumber(tempKeyVector, 10316, cursorKey, true);

				// partnerKey ends as the nearer, meaning the larger, of the previous 14 and the
				// previous 16, or -1 when neither exists.
				if (partnerKey != Integer.MAX_VALUE && bothKey != Integer.MAX_VALUE) {
					if (partnerKey < bothKey)
						partnerKey = bothKey;
				} else if (partnerKey == Integer.MAX_VALUE && bothKey != Integer.MAX_VALUE) {
					partnerKey = bothKey;
				} else if (partnerKey == Integer.MAX_VALUE && bothKey == Integer.MAX_VALUE) {
					partnerKey = -1;
				}

				int previousSameKey = sameKey == Integer.MAX_VALUE ? -1 : sameKey;

				if (partnerKey == -1) {
					errorIdentifier = 10382;
					break;
				}

				if (partnerKey < previousSameKey) {
					errorIdentifier = 10383;
					break;
				}
			} else if (cursorKeyValue + 10300 == 10316) {
				// A 16 is checked both ways: backward like a 15, forward like a 14.
				int partnerKey = Score.findKeyNumber(tempKeyVector, 10314, cursorKey, true);
				int sameKey = Score.findKeyNumber(tempKeyVector, 10315, cursorKey, true);
				int bothKey = Score.findKeyNumber(tempKeyVector, 10316, cursorKey, true);

				if (partnerKey != Integer.MAX_VALUE && bothKey != Integer.MAX_VALUE) {
					if (partnerKey >= bothKey)
						bothKey = partnerKey;
				} else if (partnerKey != Integer.MAX_VALUE && bothKey == Integer.MAX_VALUE) {
					bothKey = partnerKey;
				} else if (partnerKey == Integer.MAX_VALUE && bothKey == Integer.MAX_VALUE) {
					bothKey = -1;
				}

				if (sameKey == Integer.MAX_VALUE)
					sameKey = -1;

				if (bothKey == -1) {
					errorIdentifier = 10382;
					break;
				}

				if (bothKey < sameKey) {
					errorIdentifier = 10383;
					break;
				}

				int nextPartnerKey = Score.findKeyNumber(tempKeyVector, 10315, cursorKey, false);
				int nextSameKey = Score.findKeyNumber(tempKeyVector, 10314, cursorKey, false);
				int nextBothKey = Score.findKeyNumber(tempKeyVector, 10316, cursorKey, false);

				if (nextPartnerKey != Integer.MAX_VALUE && nextBothKey != Integer.MAX_VALUE) {
					if (nextPartnerKey <= nextBothKey)
						nextBothKey = nextPartnerKey;
				} else if (nextPartnerKey != Integer.MAX_VALUE || nextBothKey == Integer.MAX_VALUE) {
					nextBothKey = nextPartnerKey;
				}

				if (nextBothKey == Integer.MAX_VALUE) {
					errorIdentifier = 10380;
					break;
				}

				if (nextBothKey > nextSameKey) {
					errorIdentifier = 10381;
					break;
				}
			}
		}

		return errorIdentifier;
	}

	/**
	 * Writes each location's state to the bar lines of bar -location in every stave and voice: the
	 * keyStates value + 10300, or 10311 when the location has no state (a redo expects one). When
	 * that bar is the negative selectedBar, a plain 10311 becomes 10312, and dress keeps that
	 * value for the remaining staves of the location.
	 */
	public static void updateKeySignatures(int[] keySelectionVector, boolean isRedo) {
		for (int a = 0; a < keySelectionVector.length; a++) {
			int segmentLocation = keySelectionVector[a];
			int dress = isRedo ? Score.keyStates.get(Integer.valueOf(segmentLocation)) + 10300
			    : Score.keyStates.containsKey(Integer.valueOf(segmentLocation))
			        ? Score.keyStates.get(Integer.valueOf(segmentLocation)) + 10300 : 10311;

			for (Integer sKey : Score.instance.staves.keySet()) {
				final Stave stave = Score.instance.staves.get(sKey);

				for (int voice = 0; voice < stave.voiceCount; voice++) {
					Notation barLine = stave.getBarLineInVoice(voice, segmentLocation * -1);

					if (barLine != null) {
						if (Score.selectedBar < 0 && Score.selectedBar == barLine.getBarNumber(barLine)
						    && dress == 10311) {
							dress = 10312;
						}

						barLine.value = dress;
					}
				}
			}
		}
	}

	/**
	 * Serialises keyStates as "location:state;" in ascending location order: {2: 14, 5: 15} gives
	 * "2:14;5:15;", and an empty map gives an empty string.
	 */
	protected static String serializeKeySignatures() {
		String keysConcatenation = "";

		for (Integer segmentLocation : Score.keyStates.navigableKeySet()) {
			final Integer keyState = Score.keyStates.get(segmentLocation);
			keysConcatenation = keysConcatenation + segmentLocation + ":" + keyState + ";";
		}

		return keysConcatenation;
	}

	/**
	 * True when, in any stave and voice, the first note after the given bar's bar line starts a
	 * tie (10500). A positive argument is negated first; bar -1, and anything above it, is never
	 * checked and gives false.
	 */
	protected static boolean hasTieInStave(int segment) {
		boolean foundTiedNote = false;

		if (segment > 0)
			segment *= -1;

		if (segment < -1) {
			for (Integer sKey : Score.instance.staves.keySet()) {
				final Stave stave = Score.instance.staves.get(sKey);

				if (stave != null) {
					for (int voice = 0; voice < stave.voiceCount; voice++) {
						Notation barLine = stave.getBarLineInVoice(voice, segment);

						if (barLine != null) {
							Notation nextNotation = stave.findNoteAfterInStaff(voice, barLine.position.x);

							if (nextNotation != null && nextNotation.kind == 0 && nextNotation.drawCommands != null
							    && nextNotation.drawCommands.contains(10500)) {
								return true;
							}
						}
					}
				}
			}
		}

		return foundTiedNote;
	}

	/** Measures the staves' height again and lays the score view out and draws it again. */
	public static void refreshScoreView() {
		Score.cachedInstrumentsHeight = -1.0F;
		Score.getInstrumentsHeight();
		// The view may not exist yet; the height is measured whether it does or not.
		if (AppState.scoreView != null) {
			AppState.scoreView.requestLayout();
			AppState.scoreView.invalidate();
		}
	}

	/**
	 * Lays the score out on pages again and recomputes ties, dynamics, tuplet labels, lyric dashes
	 * and text positions for the paged layout only.
	 */
	public static void updateDrawingValues() {
		if (AppState.scoreAsPages) {
			// The score's staves are laid out on pages again (a part's pages are laid out for print).
			if (!AppState.printInstrumentsOnly) {
				// A fresh map is built each time, so pages from an earlier layout are dropped, and
				// the TreeMap copy hands the staves to paginate in index order. This must run
				// first, because the steps below read the anchors, page numbers and groups
				// paginate sets.
				getInstance().pages = new HashMap<>();
				paginate(new ArrayList<>(new TreeMap<>(getInstance().staves).values()), getInstance().pages, 1, 0);
			}
			Score.updateTieDrawingValuesPage();
			ArrayList<Notation> notations;

			if (AppState.printInstrumentsOnly)
				notations = Score.getDynamicNotationsInstruments();
			else
				notations = Score.getDynamicNotations();

			if (!notations.isEmpty()) {
				for (Notation aNotation : notations) {
					// Old dynamic draw data is cleared before the page values are added, so
					// repeated layouts do not stack them.
					aNotation.drawCommands = Notation.clearDynamicDrawData(aNotation.drawCommands);
					aNotation.drawCommands.addAll(Notation.getPageDynamicDrawValues(aNotation));
				}
			}

			// Tuplet labels take their page anchor from TupletHelper; strip mode lays them out
			// again instead.
			if (AppState.printInstrumentsOnly)
				notations = Score.getTupletTextNotationsInstruments();
			else
				notations = Score.getTupletTextNotations();

			if (!notations.isEmpty()) {
				for (Notation aNotation : notations) {
					aNotation.anchor = TupletHelper.getTupletLabelPosition(aNotation);
				}
			}

			// -1 redoes the dashes of every lyric line.
			if (AppState.printInstrumentsOnly)
				Score.updateLyricDashesInstruments(-1);
			else
				Score.updateLyricDashes(-1);

			if (AppState.printInstrumentsOnly)
				notations = Score.getTextNotationsInstruments();
			else
				notations = Score.getTextNotations();

			if (!notations.isEmpty()) {
				for (Notation aNotation : notations) {
					TextNonMidi.updatePagePositions(aNotation);
				}
			}

			if (Score.selectedBar < 0) {
				Score.updateFinalBarLine();
			} else {
				Score.updateFinalBarLine();
			}
		}
	}

	/**
	 * Uses the print parts' pairs in print mode and the score's pairs otherwise, for voices 0 to
	 * 3. Only complete pairs whose two notes both carry codes are drawn.
	 */
	public static void updateTieDrawingValuesPage() {
		Map<Integer, Map<Integer, ArrayList<Notation>>> tiedNotationPairs = AppState.printInstrumentsOnly
		    ? getTiedNotePairsInstruments() : getTiedNotePairsPage();

		for (int voice = 0; voice < 4; voice++) {
			Map<Integer, ArrayList<Notation>> notePairs = tiedNotationPairs.get(voice);

			if (notePairs != null && !notePairs.isEmpty()) {
				for (List<Notation> aTiedNotePair : notePairs.values()) {
					if (aTiedNotePair.size() == 2) {
						if (aTiedNotePair.get(0) != null && aTiedNotePair.get(1) != null) {
							if (aTiedNotePair.get(0).drawCommands != null &&
								aTiedNotePair.get(1).drawCommands != null) {

								Notation.updatePageTieDrawing(aTiedNotePair.get(0), aTiedNotePair.get(1));
							} else {
								Log.e("ScoreClass", "updateTieDrawingValuesPage() :: "
										+"aTiedNotePair.get(0).notationDecorations = "
										+ aTiedNotePair.get(0).drawCommands);
								Log.e("ScoreClass", "updateTieDrawingValuesPage() :: aTiedNotePair."
										+"get(1).notationDecorations = "
										+ aTiedNotePair.get(1).drawCommands);
							}
						} else {
							Log.e("ScoreClass", "updateTieDrawingValuesPage() :: aTiedNotePair.get(0)"
									+" = " + aTiedNotePair.get(0));
							Log.e("ScoreClass", "updateTieDrawingValuesPage() :: aTiedNotePair.get(1)"
									+" = " + aTiedNotePair.get(1));
						}
					} else {
						Log.e("ScoreClass", "updateTieDrawingValuesPage() :: aTiedNotePair.size() "
								+"was not 2 when aTiedNotePair = "
								+ aTiedNotePair);
					}
				}
			}
		}
	}

	/**
	 * Strip-mode counterpart of updateDrawingValues. It is skipped in paged mode and while
	 * AppState.suspendRedraw is set. Old tie data is stripped from both ends before each tie is
	 * drawn again; dynamics, tuplets, the dashes of every lyric line and the chord positions
	 * follow.
	 */
	public static void updateContinuousDrawingValues() {
		if (!AppState.scoreAsPages && !AppState.suspendRedraw) {
			Map<Integer, ArrayList<Notation>> notePairs = Score.getTiedNotePairs();

			if (!notePairs.isEmpty()) {
				for (List<Notation> aTiedNotePair : notePairs.values()) {
					if (aTiedNotePair.size() == 2) {
						if (aTiedNotePair.get(0) != null && aTiedNotePair.get(1) != null) {
							if (aTiedNotePair.get(0).drawCommands != null &&
								aTiedNotePair.get(1).drawCommands != null) {

								// Strip the stored tie data from each end first, so
								// updateTieDrawing starts from clean codes.
								aTiedNotePair.get(0).drawCommands = Notation.stripTieData(
									aTiedNotePair.get(0).drawCommands, 0);
								aTiedNotePair.get(1).drawCommands = Notation.stripTieData(
									aTiedNotePair.get(1).drawCommands, 1);
								Notation.updateTieDrawing(aTiedNotePair.get(0), aTiedNotePair.get(1));
							} else {
								Log.e("ScoreClass", "updateContinuousDrawingValues() :: aTiedNotePair."
										+"get(0).notationDecorations = "
										+ aTiedNotePair.get(0).drawCommands);
								Log.e("ScoreClass", "updateContinuousDrawingValues() :: aTiedNotePair"
										+".get(1).notationDecorations = "
										+ aTiedNotePair.get(1).drawCommands);
							}
						} else {
							Log.e("ScoreClass", "updateContinuousDrawingValues() :: aTiedNotePair.get"
									+"(0) = " + aTiedNotePair.get(0));
							Log.e("ScoreClass", "updateContinuousDrawingValues() :: aTiedNotePair.get"
									+"(1) = " + aTiedNotePair.get(1));
						}
					} else {
						Log.e("ScoreClass", "updateContinuousDrawingValues() :: aTiedNotePair.size()"
								+" was not 2 when aTiedNotePair = "
								+ aTiedNotePair);
					}
				}
			}

			ArrayList<Notation> theNotations = Score.getDynamicNotations();

			if (!theNotations.isEmpty()) {
				for (Notation aNotation : theNotations) {
					aNotation.drawCommands = Notation.clearDynamicDrawData(aNotation.drawCommands);
					aNotation.drawCommands.addAll(Notation.getDynamicDrawValues(aNotation));
				}
			}

			theNotations = Score.getTupletTextNotations();

			if (!theNotations.isEmpty()) {
				for (Notation aNotation : theNotations) {
					TupletHelper.relayoutTuplet(aNotation);
				}
			}

			Score.updateLyricDashes(-1);

			ArrayList<Notation> theTextNotations = Score.getTextNotations();

			if (!theTextNotations.isEmpty()) {
				for (Notation aNotation : theTextNotations) {
					TextNonMidi.updateChordPositions(aNotation);
				}
			}
		}
	}

	/**
	 * Pairs each notation carrying 10500 with stave.getTieEnd of it, per stave and per voice in
	 * sorted order, under keys 0, 1, 2 … in the order found. A tie start without an end is left
	 * out.
	 */
	public static Map<Integer, ArrayList<Notation>> getTiedNotePairs() {
		final Map<Integer, ArrayList<Notation>> tiedNotePairs = new HashMap<>();

		for (Stave stave : Score.getInstance().staves.values()) {
			for (int voice = 0; voice < stave.voiceCount; voice++) {
				List<Notation> stavesAndVoices = new ArrayList<>(stave.bars.get(voice).values());
				Collections.sort(stavesAndVoices);

				for (Notation aNotation : stavesAndVoices) {
					if (aNotation.drawCommands != null && aNotation.drawCommands.contains(10500)) {
						ArrayList<Notation> tiedNotePair = new ArrayList<>(2);
						tiedNotePair.add(0, aNotation);
						Notation aTiedEnd = stave.getTieEnd(aNotation);

						if (aTiedEnd != null) {
							tiedNotePair.add(1, aTiedEnd);
							tiedNotePairs.put(tiedNotePairs.size(), tiedNotePair);
							continue;
						}

						if (!AppState.isUndoRedo && !AppState.pasteInProgress) {
							Log.e("ScoreClass", "getTiedNotePairs() :: notationTiedToNotation was null"
									+" when aNotation = " + aNotation
									+" Fix!!! But during undo/redo, paste and file opening this can be "
									+"ignored.");
						}
					}
				}
			}
		}

		return tiedNotePairs;
	}

	/**
	 * Paged version: for voices 0 to 3, the stave's notes on all pages of the score, sorted with
	 * Page.sortNotations and paired the same way. Keys count up within each voice across all
	 * staves.
	 */
	public static Map<Integer, Map<Integer, ArrayList<Notation>>> getTiedNotePairsPage() {
		final Map<Integer, Map<Integer, ArrayList<Notation>>> tiedNotePairsPage = new HashMap<>();
		tiedNotePairsPage.put(0, new HashMap<>());
		tiedNotePairsPage.put(1, new HashMap<>());
		tiedNotePairsPage.put(2, new HashMap<>());
		tiedNotePairsPage.put(3, new HashMap<>());

		Map<Integer, ArrayList<Notation>> stavesAndVoices0 = new TreeMap<>();
		stavesAndVoices0.put(0, new ArrayList<>());
		stavesAndVoices0.put(1, new ArrayList<>());
		stavesAndVoices0.put(2, new ArrayList<>());
		stavesAndVoices0.put(3, new ArrayList<>());

		// Reads staves 0 to size-1 by key.
		for (int a = 0; a < Score.getInstance().staves.size(); a++) {
			Stave stave = Score.getInstance().staves.get(a);
			stavesAndVoices0.get(0).clear();
			stavesAndVoices0.get(1).clear();
			stavesAndVoices0.get(2).clear();
			stavesAndVoices0.get(3).clear();

			for (int pageNumber = 1; pageNumber <= Score.getInstance().pages.size(); pageNumber++) {
				for (Notation aNotation : Score.getInstance().pages.get(pageNumber).notations) {
					if (aNotation.kind == 0 && aNotation.staveIndex == stave.selectedIndex) {
						if (aNotation.voice == 0)
							stavesAndVoices0.get(0).add(aNotation);
						else if (aNotation.voice == 1)
							stavesAndVoices0.get(1).add(aNotation);
						else if (aNotation.voice == 2)
							stavesAndVoices0.get(2).add(aNotation);
						else if (aNotation.voice == 3)
							stavesAndVoices0.get(3).add(aNotation);
					}
				}
			}

			for (int voice = 0; voice < 4; voice++) {
				ArrayList<Notation> stavesAndVoices = Page.sortNotations(stavesAndVoices0.get(Integer.valueOf(voice)));
				stavesAndVoices0.put(voice, stavesAndVoices);
			}

			for (int voice = 0; voice < 4; voice++) {
				for (Notation aNotation : stavesAndVoices0.get(voice)) {
					if (aNotation.drawCommands != null && aNotation.drawCommands.contains(10500)) {
						ArrayList<Notation> tiedNotePair = new ArrayList<>(2);
						tiedNotePair.add(0, aNotation);
						Notation aTiedEnd = stave.getTieEnd(aNotation);

						if (aTiedEnd != null) {
							tiedNotePair.add(1, aTiedEnd);
							tiedNotePairsPage.get(voice).put(tiedNotePairsPage.get(voice).size(), tiedNotePair);
							continue;
						}

						if (!AppState.isUndoRedo && !AppState.pasteInProgress) {
							Log.e("ScoreClass", "getTiedNotePairsPage() :: notationTiedToNotation"
								+" was null. Fix!!! But during undo/redo, paste and file opening"
								+" this can be ignored.");
						}
					}
				}
			}
		}

		return tiedNotePairsPage;
	}

	/**
	 * Print version: for each print instrument, its one or two staves (getStaveIndexes plus 1000)
	 * and its pages in altPages, as Page.groupPageNumbersByKey lists them.
	 */
	public static Map<Integer, Map<Integer, ArrayList<Notation>>> getTiedNotePairsInstruments() {
		final Map<Integer, Map<Integer, ArrayList<Notation>>> tiedNotePairsInstrument = new HashMap<>();
		tiedNotePairsInstrument.put(0, new HashMap<>());
		tiedNotePairsInstrument.put(1, new HashMap<>());
		tiedNotePairsInstrument.put(2, new HashMap<>());
		tiedNotePairsInstrument.put(3, new HashMap<>());

		final HashMap<Integer, ArrayList<Integer>> instrumentPageNumbers = Page.groupPageNumbersByKey();
		Map<Integer, ArrayList<Notation>> stavesAndVoices0 = new TreeMap<>();
		stavesAndVoices0.put(0, new ArrayList<>());
		stavesAndVoices0.put(1, new ArrayList<>());
		stavesAndVoices0.put(2, new ArrayList<>());
		stavesAndVoices0.put(3, new ArrayList<>());

		for (Integer anInstrumentToPrintNumber : Score.instrumentNumbers) {
			final ArrayList<Integer> instrumentPages = instrumentPageNumbers.get(anInstrumentToPrintNumber);

			if (instrumentPages != null) {
				// Entries of -1 mark a stave the instrument does not have.
				final int[] staveIndexes = Score.getStaveIndexes(anInstrumentToPrintNumber.intValue());
				ArrayList<Stave> staffStaves = new ArrayList<>();

				for (int a : staveIndexes) {
					if (a != -1) {
						staffStaves.add(Score.getInstance().getStaveByIndex(a + 1000));
					}
				}

				for (Stave stave : staffStaves) {
					stavesAndVoices0.get(0).clear();
					stavesAndVoices0.get(1).clear();
					stavesAndVoices0.get(2).clear();
					stavesAndVoices0.get(3).clear();

					for (Integer pageNumber : instrumentPages) {
						for (Notation aNotation : Score.getInstance().altPages.get(pageNumber.intValue()).notations) {
							if (aNotation.kind == 0 && aNotation.staveIndex == stave.selectedIndex) {
								if (aNotation.voice == 0)
									stavesAndVoices0.get(0).add(aNotation);
								else if (aNotation.voice == 1)
									stavesAndVoices0.get(1).add(aNotation);
								else if (aNotation.voice == 2)
									stavesAndVoices0.get(2).add(aNotation);
								else if (aNotation.voice == 3)
									stavesAndVoices0.get(3).add(aNotation);
							}
						}
					}

					for (int voice = 0; voice < 4; voice++) {
						ArrayList<Notation> stavesAndVoices = Page.sortNotations(stavesAndVoices0.get(Integer.valueOf(voice)));
						stavesAndVoices0.put(voice, stavesAndVoices);
					}

					for (int voice = 0; voice < 4; voice++) {
						for (Notation aNotation : stavesAndVoices0.get(voice)) {
							if (aNotation.drawCommands != null && aNotation.drawCommands.contains(10500)) {
								ArrayList<Notation> tiedNotePair = new ArrayList<>(2);
								tiedNotePair.add(0, aNotation);
								Notation aTiedEnd = stave.getTieEnd(aNotation);

								if (aTiedEnd != null) {
									tiedNotePair.add(1, aTiedEnd);
									tiedNotePairsInstrument.get(voice).put(
									    tiedNotePairsInstrument.get(voice).size(), tiedNotePair);
									continue;
								}

								if (!AppState.isUndoRedo && !AppState.pasteInProgress) {
									Log.e("ScoreClass", "getTiedNotePairsInstruments() :: notation"
										+"TiedToNotation was null. Fix!!! But during undo/redo, paste "
										+"and file opening this can be ignored.");
								}
							}
						}
					}
				}

				continue;
			}

			Log.e("ScoreClass", "getTiedNotePairsInstruments() :: When "
					+"anInstrumentToPrintNumber = " + anInstrumentToPrintNumber
					+" then anInstrumentsPageNumbers was null. Fix???");
		}

		return tiedNotePairsInstrument;
	}

	/**
	 * Notations carrying 10899, the code applyDynamics requires before it acts on a note.
	 */
	public static ArrayList<Notation> getDynamicNotations() {
		final ArrayList<Notation> dynamicNotations = new ArrayList<>();

		for (Stave stave : Score.getInstance().staves.values()) {
			for (int voice = 0; voice < stave.voiceCount; voice++) {
				for (Notation aNotation : stave.bars.get(voice).values()) {
					if (aNotation.drawCommands != null && aNotation.drawCommands.contains(10899)) {
						dynamicNotations.add(aNotation);
					}
				}
			}
		}

		return dynamicNotations;
	}

	/**
	 * Print version, collected from each print instrument's pages in altPages.
	 */
	public static ArrayList<Notation> getDynamicNotationsInstruments() {
		final ArrayList<Notation> dynamicNotations = new ArrayList<>();
		final HashMap<Integer, ArrayList<Integer>> instrumentPageNumbers = Page.groupPageNumbersByKey();

		for (Integer anInstrumentToPrintNumber : Score.instrumentNumbers) {
			final ArrayList<Integer> instrumentPages = instrumentPageNumbers.get(anInstrumentToPrintNumber);

			if (instrumentPages != null) {
				for (Integer pageNumber : instrumentPages) {
					for (Notation aNotation : Score.getInstance().altPages.get(pageNumber.intValue()).notations) {
						if (aNotation.drawCommands != null && aNotation.drawCommands.contains(10899))
							dynamicNotations.add(aNotation);
					}
				}
			} else {
				Log.e("ScoreClass", "getNotesWithDynamicsToDisplayInstruments() :: "
						+"When anInstrumentToPrintNumber = " + anInstrumentToPrintNumber
						+" then anInstrumentsPageNumbers was null. Fix???");
			}
		}

		return dynamicNotations;
	}

	/**
	 * Notations of kind 301, which both layout passes place again as tuplet labels.
	 */
	public static ArrayList<Notation> getTupletTextNotations() {
		final ArrayList<Notation> tupletLabelNotations = new ArrayList<>();

		for (Stave stave : Score.getInstance().staves.values()) {
			for (int a = 0; a < stave.voiceCount; a++) {
				for (Notation aNotation : stave.bars.get(a).values()) {
					if (aNotation.kind == 301) {
						tupletLabelNotations.add(aNotation);
					}
				}
			}
		}

		return tupletLabelNotations;
	}

	public static ArrayList<Notation> getTupletTextNotationsInstruments() {
		final ArrayList<Notation> tupletLabelNotations = new ArrayList<>();
		final HashMap<Integer, ArrayList<Integer>> instrumentPageNumbers = Page.groupPageNumbersByKey();

		for (Integer anInstrumentToPrintNumber : Score.instrumentNumbers) {
			final ArrayList<Integer> instrumentPages = instrumentPageNumbers.get(anInstrumentToPrintNumber);

			if (instrumentPages != null) {
				for (Integer pageNumber : instrumentPages) {
					for (Notation aNotation : Score.getInstance().altPages.get(pageNumber.intValue()).notations) {
						if (aNotation.kind == 301)
							tupletLabelNotations.add(aNotation);
					}
				}
			} else {
				Log.e("ScoreClass", "getTupletTextNotationsInstruments() :: "
						+"When anInstrumentToPrintNumber = " + anInstrumentToPrintNumber
						+" then anInstrumentsPageNumbers was null. Fix???");
			}
		}

		return tupletLabelNotations;
	}

	/**
	 * Notations with at least one annotation; both layout passes position their text.
	 */
	public static ArrayList<Notation> getTextNotations() {
		final ArrayList<Notation> textNotations = new ArrayList<>();

		for (Stave stave : Score.getInstance().staves.values()) {
			for (int a = 0; a < stave.voiceCount; a++) {
				for (Notation aNotation : stave.bars.get(a).values()) {
					if (aNotation.annotations != null && !aNotation.annotations.isEmpty()) {
						textNotations.add(aNotation);
					}
				}
			}
		}

		return textNotations;
	}

	public static ArrayList<Notation> getTextNotationsInstruments() {
		final ArrayList<Notation> textNotations = new ArrayList<>();
		final HashMap<Integer, ArrayList<Integer>> instrumentPageNumbers = Page.groupPageNumbersByKey();

		for (Integer anInstrumentToPrintNumber : Score.instrumentNumbers) {
			final ArrayList<Integer> instrumentPages = instrumentPageNumbers.get(anInstrumentToPrintNumber);

			if (instrumentPages != null) {
				for (Integer pageNumber : instrumentPages) {
					for (Notation aNotation : Score.getInstance().altPages.get(pageNumber.intValue()).notations) {
						if (aNotation.annotations != null && !aNotation.annotations.isEmpty())
							textNotations.add(aNotation);
					}
				}
			} else {
				Log.e("ScoreClass", "getTupletTextNotationsInstruments() :: "
						+"When anInstrumentToPrintNumber = " + anInstrumentToPrintNumber
						+" then anInstrumentsPageNumbers was null. Fix???");
			}
		}

		return textNotations;
	}

	/**
	 * Puts one word of input on each notation in order, on lyric line lyricLine, replacing the
	 * word already there or taking a new lyric key. A stave whose number of lyric lines grows gets
	 * taller, and the staves below move down, both when the list reaches another stave and at the
	 * end. Row 120 records the line YY old YY new for each change, with "JJ" for none. Returns
	 * false when words and notations do not pair up, on an underscore, on null input, or when no
	 * free key exists.
	 */
	public static boolean addReplaceLyrics(String input, int lyricLine, ArrayList<Notation> notations) {
		Map<Integer, Float> staveShifts = new TreeMap<>();
		List<Integer> adjustedStaves = new ArrayList<>();
		TreeMap<Integer, ArrayList<Object>> changes = new TreeMap<>();
		boolean success;

		if (input != null) {
			// Underscores are refused; the history rows built below separate their fields with
			// "_".
			if (!Score.containsUnderscore(input)) {
				// Runs of spaces can leave empty words, which the loop below skips without using a
				// notation.
				String[] words = Score.normalize(input).split(" ");
				int nextLyricKey = -1;
				Iterator<Notation> iterator = notations.iterator();
				int changeIndex = -1;
				int staveChanges = 0;
				int staveCount = 0;
				int currentStave = -1;
				int appliedLyrics = 0;

				notationLoop: while (true) {
					if (!iterator.hasNext()) {
						success = true;
						break;
					}

					Notation aNotation = iterator.next();

					if (currentStave == -1) {
						currentStave = aNotation.staveIndex;
						staveCount++;
					}

					// On reaching a new stave, the shifts gathered for the stave before move every
					// stave below it down, and a new set starts.
					if (currentStave != aNotation.staveIndex) {
						// Move the staves below the staves that got more lyric lines:
						int offset = 1;

						for (Integer staveIndex : staveShifts.keySet()) {
							for (; Score.getInstance().staves.containsKey(staveIndex + offset); offset++) {
								Stave theStave = Score.getInstance().staves.get(staveIndex + offset);
								float topY = theStave.topY;
								theStave.topY = staveShifts.get(staveIndex) + topY;
								theStave.layout();
								theStave.positionByType(theStave, staveShifts.get(staveIndex));
							}
						}

						staveShifts.clear();
						currentStave = aNotation.staveIndex;
						staveCount++;
						staveChanges++;
					}

					// More notations than words: stop with a dialog.
					if (appliedLyrics >= words.length) {
						int selectionsLeft = notations.size() - appliedLyrics;
						ScoreAppUtil.showMessageDialog(AppState.context, "Too many notes selected.",
								"There " + (selectionsLeft == 1 ? "was one more selected note"
								: "were " + selectionsLeft + " more notes") + " than lyrics entered, so" +
								" not all your selected notes have had lyrics added or replaced.", "");
						success = false;
						break;
					}

					do {
						if (!words[appliedLyrics].isEmpty() && !words[appliedLyrics].equals(" ")) {
							String word = words[appliedLyrics];

							if (aNotation.drawCommands == null) {
								aNotation.drawCommands = new ArrayList<>();
							}

							// An existing key for this line is reused and only its text replaced.
							int previousKey = Score.findLyricKey(aNotation.drawCommands, lyricLine);

							if (previousKey != -1) {
								ArrayList<Object> change = new ArrayList<>(3);
								change.add(aNotation);
								change.add(Score.getInstance().lyricsByKey.get(previousKey));
								change.add(word);
								changeIndex++;
								changes.put(changeIndex, change);
								Score.getInstance().lyricsByKey.put(previousKey, word);
							} else {
								// The next free key is looked up once and then counted up, because
								// every new key in this call belongs to the same line.
								if (nextLyricKey == -1) {
									nextLyricKey = Score.getNextLyricKey(lyricLine);
								}

								if (nextLyricKey == -1) {
									Log.e("ScoreClass", "addReplaceLyricsOnSelectedNotes() :: nextLyricKey == -1. Fix!");
									success = false;
									ScoreAppUtil.showMessageDialog(AppState.context, "Lyric not added/replaced.",
											"There was a technical error.",
											"We apologise for the inconvenience. Please try again.");
									break notationLoop;
								}

								ArrayList<Object> change = new ArrayList<>(3);
								change.add(aNotation);
								change.add("JJ");
								change.add(word);
								changeIndex++;
								changes.put(changeIndex, change);
								Score.getInstance().lyricsByKey.put(nextLyricKey, word);
								aNotation.drawCommands.add(Integer.valueOf(nextLyricKey));
								nextLyricKey++;
								Stave theStave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
								final int maxStaveLine = theStave.maximumLyricsLine;
								theStave.maximumLyricsLine = theStave.findMaxLyricNumber();

								// When the stave's highest lyric line goes up, the stave grows by
								// the added lines times Stave.dotPad, plus Stave.zeroSize for mode
								// 6; bottomY grows only once per stave in each call.
								if (!staveShifts.containsKey(theStave.selectedIndex)
								    && theStave.maximumLyricsLine > maxStaveLine) {
									float stavePadding;

									if (theStave.mode == 6)
										stavePadding = Stave.zeroSize;
									else
										stavePadding = 0.0F;

									staveShifts.put(theStave.selectedIndex,
										(theStave.maximumLyricsLine - maxStaveLine) * Stave.dotPad + stavePadding);

									if (!adjustedStaves.contains(theStave.selectedIndex)) {
										float bottomY = theStave.bottomY;
										theStave.bottomY = stavePadding
										    + ((theStave.maximumLyricsLine - maxStaveLine) * Stave.dotPad + bottomY);
										adjustedStaves.add(Integer.valueOf(theStave.selectedIndex));
									}
								}
							}

							appliedLyrics++;
							continue notationLoop;
						}

						appliedLyrics++;
					} while (appliedLyrics < words.length);

					// Only empty words were left, which counts as too many notations.
					int selectionsLeft = notations.size() - appliedLyrics;
					ScoreAppUtil.showMessageDialog(AppState.context, "Too many notes selected.",
							"There " + (selectionsLeft == 1 ? "was one more selected note"
							: "were " + selectionsLeft + " more notes") + " than lyrics entered, so" +
							" not all your selected notes have had lyrics added or replaced.", "Please try again.");
					success = false;
					break;
				}

				// Once any notation has been seen, staveCount is one more than staveChanges, so
				// the last stave's shifts are applied here.
				if (staveCount > staveChanges) {
					int offset = 1;

					for (Integer staveIndex : staveShifts.keySet()) {
						for (; Score.getInstance().staves.containsKey(staveIndex + offset); offset++) {
							Stave theStave = Score.getInstance().staves.get(staveIndex + offset);
							float topY = theStave.topY;
							theStave.topY = staveShifts.get(staveIndex) + topY;
							theStave.layout();
							theStave.positionByType(theStave, staveShifts.get(staveIndex));
						}
					}
				}

				if (!changes.isEmpty()) {
					Score.adjustNoteWidthsForLyrics(Notation.lyricSpacing);
				}

				ScoreActivity.scoreModified = true;
				Score.updateContinuousDrawingValues();
				Score.refreshScoreView();
				Score.cachedInstrumentsHeight = -1.0F;
				Score.getInstrumentsHeight();
				Score.updateLyricDashes(lyricLine);

				if (!AppState.isUndoRedo && !AppState.pasteInProgress && !changes.isEmpty()) {
					StringBuilder builder = new StringBuilder();
					int count = 0;

					for (Integer key : changes.keySet()) {
						ArrayList<Object> change = changes.get(key);
						Notation changed = (Notation) change.get(0);
						count++;
						builder.append(changed.staveIndex);
						builder.append("_");
						builder.append(changed.voice);
						builder.append("_");
						builder.append(changed.kind);
						builder.append("_");
						builder.append(changed.value);
						builder.append("_");
						builder.append(ScoreAppUtil.unscaleValue(changed.position.x));
						builder.append("_");
						builder.append(ScoreAppUtil.unscaleValue(changed.position.y));
						builder.append("_");
						builder.append(changed.index);
						builder.append("_");
						builder.append("QQQ12");
						builder.append("_");
						builder.append(lyricLine + "YY" + (String) change.get(1) + "YY" + (String) change.get(2));

						if (count < changes.size()) {
							builder.append("XX");
						}
					}

					HistoryUtil.splitRowIds(HistoryUtil.addRow2(120, builder.toString()));
				}

				// More words than notations: reported after the changes are kept.
				if (appliedLyrics > notations.size() || words.length > notations.size()) {
					int selectionsLeft = words.length - notations.size();
					ScoreAppUtil.showMessageDialog(AppState.context, "Too many lyrics.",
							"There " + (selectionsLeft == 1 ? "was one more lyric"
							: "were " + selectionsLeft + " more lyrics") + " entered than selected notes," +
							" so not all your lyrics have been added or replaced.", "");
					success = false;
				}

				if (notations != null && !notations.isEmpty()) {
					// Move the cursor to where the selection finished:
					final Notation lastChosen = notations.get(notations.size() - 1);
					PointF centeredField;

					if (AppState.scoreAsPages) {
						centeredField = new PointF(lastChosen.anchor.x, lastChosen.anchor.y);
						Stave theStave = Score.findStaveOnPage(
							Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), centeredField.y);
						// The scroll target's y is the lyric line: clefBias units plus thresholdY
						// plus lyricLine × dotPad.
						centeredField.y = theStave.clefBias * Stave.unitSize + theStave.thresholdY
						    + lyricLine * Stave.dotPad;
						Score.currentPageNumber = lastChosen.groupStart;
					} else {
						centeredField = new PointF(lastChosen.position.x, lastChosen.position.y);
						Stave theStave = Score.getInstance().findStaveAtY(centeredField.y);
						centeredField.y = theStave.clefBias * Stave.unitSize + theStave.thresholdY
						    + lyricLine * Stave.dotPad;
					}

					HistoryUtil.scrollToPoint(centeredField);
				}

				return success;
			}

			ScoreAppUtil.showMessageDialog(AppState.context, "Underscore found.",
				"There was an underscore character '_' in your entered lyrics. " +
				"Underscores are not allowed in lyrics, sorry.", "Please try again.");
			success = false;
		} else {
			success = false;
			ScoreAppUtil.showMessageDialog(AppState.context, "Lyrics not added/replaced.",
				"There were no lyrics able to be added or replaced.", "Please try again.");
		}

		return success;
	}

	protected static int findLyricKey(List<Integer> beamArray, int staffNumber) {
		if (beamArray != null) {
			for (int value : beamArray) {
				if (value >= 2000000 && value < 2500000) {
					final int beamKey = value;

					if (beamKey - 2000000 - value % 100000 == (staffNumber - 1) * 100000)
						return beamKey;
				}
			}
		}

		return -1;
	}

	protected static int getNextLyricKey(int staffNumber) {
		int value = -1;
		int start = -1;

		for (Integer theKey : Score.getInstance().lyricsByKey.keySet()) {
			if (theKey >= 2000000 + (staffNumber - 1) * 100000
			    && theKey < 2000000 + staffNumber * 100000) {
				if (theKey > start) {
					value = theKey;
					start = value;
				}
			}
		}

		if (value == -1) // Keys start from x000000 of the lyric line.
		{
			value = 2000000 + (staffNumber - 1) * 100000 - 1;
		}

		return value + 1;
	}

	private static boolean containsUnderscore(String input) {
		return input.contains("_");
	}

	/**
	 * Trims, turns tabs, line breaks, form feeds and underscores into spaces, and folds double
	 * spaces: "  la\tla  " gives "la la". Each replaceAll pass folds pairs only once, so longer
	 * runs can keep more than one space.
	 */
	private static String normalize(String input) {
		return input.trim().replaceAll("  ", " ").replaceAll(" _ ", " ").replaceAll("[\n\t\r\f_]", " ")
			.replaceAll("  ", " ");
	}

	/**
	 * Removes each notation's lyric on lyricLine (the first key it holds for that line). The stave
	 * shrinks and later staves move, mirroring addReplaceLyrics, and row 121 records the old text
	 * YY "JJ". When no lyric is left anywhere in the score, the dash positions are cleared and the
	 * default note spacing returns.
	 */
	public static void deleteLyrics(int lyricLine, ArrayList<Notation> notations) {
		Map<Integer, Float> staveShifts = new TreeMap<>();
		List<Integer> adjustedStaves = new ArrayList<>();
		int staveCount = 0;
		TreeMap<Integer, ArrayList<Object>> changes = new TreeMap<>();
		int changeIndex = -1;
		int staveChanges = 0;
		int currentStave = -1;

		for (Notation aNotation : notations) {
			if (currentStave == -1) {
				currentStave = aNotation.staveIndex;
				staveCount++;
			}

			if (currentStave != aNotation.staveIndex) {
				// Move the staves below the staves that lost lyric lines:
				int offset = 1;

				for (Integer staveIndex : staveShifts.keySet()) {
					for (; Score.getInstance().staves.containsKey(staveIndex + offset); offset++) {
						Stave theStave = Score.getInstance().staves.get(staveIndex + offset);
						float topY = theStave.topY;
						theStave.topY = staveShifts.get(staveIndex) + topY;
						theStave.layout();
						theStave.positionByType(theStave, staveShifts.get(staveIndex));
					}
				}

				staveShifts.clear();
				currentStave = aNotation.staveIndex;
				staveCount++;
				staveChanges++;
			}

			if (aNotation.drawCommands == null) {
				continue;
			}

			// Codes outside this line's key range are other data and are skipped.
			for (Integer lyricKey : aNotation.drawCommands) {
				if (lyricKey < 2000000 || lyricKey >= 2500000
				    || lyricKey - 2000000 - lyricKey % 100000 != 100000 * (lyricLine - 1)) {
					continue;
				}

				ArrayList<Object> change = new ArrayList<>(3);
				change.add(aNotation);
				change.add(Score.getInstance().lyricsByKey.get(lyricKey));
				change.add("JJ");
				changeIndex++;
				changes.put(changeIndex, change);
				Score.getInstance().lyricsByKey.remove(lyricKey);
				// The loop breaks right after this change, so the iterator never moves on over the
				// changed list.
				aNotation.drawCommands.remove(Integer.valueOf(lyricKey.intValue()));
				Score.lyricDashPositions.remove(lyricKey);

				if (aNotation.drawCommands.isEmpty()) {
					aNotation.drawCommands = null;
				}

				Stave theStave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
				final int maxStaveLine = theStave.maximumLyricsLine;
				theStave.maximumLyricsLine = theStave.findMaxLyricNumber();

				// Shrink: the lines lost times dotPad, which is negative; a mode-6 stave left with
				// no lines also gives back Stave.zeroSize.
				if (!staveShifts.containsKey(theStave.selectedIndex) && theStave.maximumLyricsLine < maxStaveLine) {
					float stavePadding;

					if (theStave.mode == 6 && theStave.maximumLyricsLine == 0) {
						stavePadding = -Stave.zeroSize;
					} else {
						stavePadding = 0.0F;
					}

					staveShifts.put(theStave.selectedIndex,
						(theStave.maximumLyricsLine - maxStaveLine) * Stave.dotPad + stavePadding);

					if (!adjustedStaves.contains(theStave.selectedIndex)) {
						float bottomY = theStave.bottomY;
						theStave.bottomY = stavePadding
						    + ((theStave.maximumLyricsLine - maxStaveLine) * Stave.dotPad + bottomY);
						adjustedStaves.add(Integer.valueOf(theStave.selectedIndex));
					}
				}

				break;
			}
		}

		if (staveCount > staveChanges) {
			int offset = 1;

			for (Integer staveIndex : staveShifts.keySet()) {
				for (; Score.getInstance().staves.containsKey(staveIndex + offset); offset++) {
					Stave theStave = Score.getInstance().staves.get(staveIndex + offset);
					float topY = theStave.topY;
					theStave.topY = staveShifts.get(staveIndex) + topY;
					theStave.layout();
					theStave.positionByType(theStave, staveShifts.get(staveIndex));
				}
			}
		}

		if (Score.getInstance().lyricsByKey.isEmpty()) {
			Score.lyricDashPositions.clear();
			Score.adjustNoteWidthsForLyrics(Notation.defaultSpacing);
		}

		ScoreActivity.scoreModified = true;
		Score.updateContinuousDrawingValues();
		Score.refreshScoreView();
		Score.cachedInstrumentsHeight = -1.0F;
		Score.getInstrumentsHeight();

		if (!Score.getInstance().lyricsByKey.isEmpty()) {
			Score.updateLyricDashes(lyricLine);
		}

		if (!AppState.isUndoRedo && !changes.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			int count = 0;

			for (Integer key : changes.keySet()) {
				ArrayList<Object> change = changes.get(key);
				Notation changed = (Notation) change.get(0);
				count++;
				builder.append(changed.staveIndex);
				builder.append("_");
				builder.append(changed.voice);
				builder.append("_");
				builder.append(changed.kind);
				builder.append("_");
				builder.append(changed.value);
				builder.append("_");
				builder.append(ScoreAppUtil.unscaleValue(changed.position.x));
				builder.append("_");
				builder.append(ScoreAppUtil.unscaleValue(changed.position.y));
				builder.append("_");
				builder.append(changed.index);
				builder.append("_");
				builder.append("QQQ12");
				builder.append("_");
				builder.append(lyricLine + "YY" + (String) change.get(1) + "YY" + (String) change.get(2));

				if (count < changes.size()) {
					builder.append("XX");
				}
			}

			HistoryUtil.splitRowIds(HistoryUtil.addRow2(121, builder.toString()));
		}

		if (notations != null && !notations.isEmpty()) {
			// Move the cursor to where the selection finished:
			final Notation lastChosen = notations.get(notations.size() - 1);
			PointF centeredField;

			if (AppState.scoreAsPages) {
				centeredField = new PointF(lastChosen.anchor.x, lastChosen.anchor.y);
				Stave theStave = Score.findStaveOnPage(
					Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), centeredField.y);
				centeredField.y = theStave.clefBias * Stave.unitSize + theStave.thresholdY
				    + lyricLine * Stave.dotPad;
				Score.currentPageNumber = lastChosen.groupStart;
			} else {
				centeredField = new PointF(lastChosen.position.x, lastChosen.position.y);
				Stave theStave = Score.getInstance().findStaveAtY(centeredField.y);
				centeredField.y = theStave.clefBias * Stave.unitSize + theStave.thresholdY
				    + lyricLine * Stave.dotPad;
			}

			HistoryUtil.scrollToPoint(centeredField);
		}
	}

	/**
	 * Recomputes where a hyphen goes after each syllable that ends in "-". In strip mode it sits
	 * halfway between the note and its dash target. In paged mode it sits halfway between the two
	 * anchors when both are in the same group, and otherwise two units before the right end of the
	 * note's own group. lyricLine -1 redoes every line; any other value redoes only that line.
	 */
	public static void updateLyricDashes(int lyricLine) {
		clearLyricDashPositions(lyricLine);

		for (Stave theStave : Score.getInstance().staves.values()) {
			if (theStave.maximumLyricsLine > 0) {
				for (int voice = 0; voice < theStave.voiceCount; voice++) {
					for (Notation aNotation : theStave.bars.get(voice).values()) {
						if (aNotation.kind != 0) {
							continue;
						}

						List<Integer> lyricLines = aNotation.getLyricLines();

						if (lyricLine != -1) {
							if (aNotation.getLyricKey(lyricLine) > -1) {
								Integer lyricKey = aNotation.getLyricKey(lyricLine);
								final String lyricAtKey = Score.getInstance().lyricsByKey.get(lyricKey);

								// A syllable that is only "-" gets no dash.
								if (lyricAtKey.length() > 1 && lyricAtKey.endsWith("-")) {
									Notation nextNote = Score.findLyricDashTarget(theStave, Integer.valueOf(lyricLine),
										aNotation);

									if (nextNote != null) {
										// In paged mode, index 1 of the group details is the
										// stave's y on the page and index 2 is the group's right
										// end less leftMargin, both filled by paginate; the y adds
										// four units except on mode-10 staves.
										if (AppState.scoreAsPages) {
											if (aNotation.groupStart == nextNote.groupStart
											    && aNotation.beatIndex == nextNote.beatIndex) {
												// Example: anchors at x 100 and 160 put the dash at
												// 130.
												Score.lyricDashPositions.put(lyricKey, new PointF(
													aNotation.anchor.x + (nextNote.anchor.x - aNotation.anchor.x) * 0.5F,
													(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
													    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(1)
													    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
													    + Stave.unitSize * theStave.clefBias
													    + lyricLine * Stave.dotPad));
											} else {
												// The dash goes at the start of the next line:
												Score.lyricDashPositions.put(lyricKey, new PointF(
													(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
													    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(2)
													    + Score.leftMargin - Stave.unitSize * 2.0F,
													(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
													    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(1)
													    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
													    + Stave.unitSize * theStave.clefBias
													    + lyricLine * Stave.dotPad));
											}
										} else {
											Score.lyricDashPositions.put(lyricKey, new PointF(
												(nextNote.position.x - aNotation.position.x) * 0.5F + aNotation.position.x,
												theStave.thresholdY + Stave.unitSize * theStave.clefBias
												    + lyricLine * Stave.dotPad));
										}
									}
								}
							}

							continue;
						}

						if (aNotation.hasLyrics(lyricLines)) {
							for (Integer aValue : lyricLines) {
								if (aValue > -1) {
									Integer lyricKey = aNotation.getLyricKey(aValue.intValue());
									final String lyricAtKey = Score.getInstance().lyricsByKey.get(lyricKey);

									if (lyricAtKey.length() > 1 && lyricAtKey.endsWith("-")) {
										Notation nextNote = Score.findLyricDashTarget(theStave, aValue, aNotation);

										if (nextNote != null) {
											if (AppState.scoreAsPages) {
												if (aNotation.groupStart == nextNote.groupStart
												    && aNotation.beatIndex == nextNote.beatIndex) {
													Score.lyricDashPositions.put(lyricKey, new PointF(
														aNotation.anchor.x + (nextNote.anchor.x - aNotation.anchor.x) * 0.5F,
														(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
														    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(1)
														    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
														    + Stave.unitSize * theStave.clefBias
														    + aValue.intValue() * Stave.dotPad));
												} else {
													Score.lyricDashPositions.put(lyricKey, new PointF(
														(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
														    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(2)
														    + Score.leftMargin - Stave.unitSize * 2.0F,
														(Float) Score.getInstance().getPageByNumber(aNotation.groupStart)
														    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex).get(1)
														    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
														    + Stave.unitSize * theStave.clefBias
														    + aValue.intValue() * Stave.dotPad));
												}
											} else {
												Score.lyricDashPositions.put(lyricKey, new PointF(
													(nextNote.position.x - aNotation.position.x) * 0.5F + aNotation.position.x,
													aValue.intValue() * Stave.dotPad
													    + (theStave.thresholdY + Stave.unitSize * theStave.clefBias)));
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

	/**
	 * Print version, over altPages, where the group details are keyed by stave index less 1000.
	 * Every syllable ending in "-", a lone "-" included, gets a dash.
	 */
	public static void updateLyricDashesInstruments(int lyricLine) {
		clearLyricDashPositions(lyricLine);
		final HashMap<Integer, ArrayList<Integer>> instrumentPageNumbers = Page.groupPageNumbersByKey();

		for (Integer anInstrumentToPrintNumber : Score.instrumentNumbers) {
			final ArrayList<Integer> instrumentPages = instrumentPageNumbers.get(anInstrumentToPrintNumber);

			if (instrumentPages != null) {
				for (Integer pageNumber : instrumentPages) {
					for (Notation aNotation : Score.getInstance().altPages.get(pageNumber.intValue()).notations) {
						if (aNotation.kind != 0) {
							continue;
						}

						final Stave theStave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
						List<Integer> lyricLines = aNotation.getLyricLines();

						if (lyricLine != -1) {
							if (aNotation.getLyricKey(lyricLine) > -1) {
								Integer lyricKey = aNotation.getLyricKey(lyricLine);

								if (Score.getInstance().lyricsByKey.get(lyricKey).endsWith("-")) {
									Notation nextNote = Score.findLyricDashTarget(theStave, Integer.valueOf(lyricLine),
										aNotation);

									if (nextNote != null) {
										if (aNotation.groupStart == nextNote.groupStart
										    && aNotation.beatIndex == nextNote.beatIndex) {
											Score.lyricDashPositions.put(lyricKey, new PointF(
												aNotation.anchor.x + (nextNote.anchor.x - aNotation.anchor.x) * 0.5F,
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(1)
												    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
												    + Stave.unitSize * theStave.clefBias
												    + lyricLine * Stave.dotPad));
										} else {
											Score.lyricDashPositions.put(lyricKey, new PointF(
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(2)
												    + Score.leftMargin - Stave.unitSize * 2.0F,
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(1)
												    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
												    + Stave.unitSize * theStave.clefBias
												    + lyricLine * Stave.dotPad));
										}
									}
								}
							}

							continue;
						}

						for (Integer aValue : lyricLines) {
							if (aValue > -1) {
								Integer lyricKey = aNotation.getLyricKey(aValue.intValue());

								if (Score.getInstance().lyricsByKey.get(lyricKey).endsWith("-")) {
									Notation nextNote = Score.findLyricDashTarget(theStave, aValue, aNotation);

									if (nextNote != null) {
										if (aNotation.groupStart == nextNote.groupStart
										    && aNotation.beatIndex == nextNote.beatIndex) {
											Score.lyricDashPositions.put(lyricKey, new PointF(
												aNotation.anchor.x + (nextNote.anchor.x - aNotation.anchor.x) * 0.5F,
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(1)
												    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
												    + Stave.unitSize * theStave.clefBias
												    + aValue.intValue() * Stave.dotPad));
										} else {
											Score.lyricDashPositions.put(lyricKey, new PointF(
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(2)
												    + Score.leftMargin - Stave.unitSize * 2.0F,
												(Float) Score.getInstance().altPages.get(aNotation.groupStart)
												    .staveGroupDetails.get(aNotation.beatIndex).get(aNotation.staveIndex - 1000).get(1)
												    + (theStave.mode != 10 ? Stave.unitSize * 4.0F : 0.0F)
												    + Stave.unitSize * theStave.clefBias
												    + aValue.intValue() * Stave.dotPad));
										}
									}
								}
							}
						}
					}
				}

				continue;
			}

			Log.e("ScoreClass", "calculateLyricDashDrawingLocationsInstruments() :: "
					+"When anInstrumentToPrintNumber = " + anInstrumentToPrintNumber
					+" then anInstrumentsPageNumbers was null. Fix???");
		}
	}

	/**
	 * Returns the first note after aNotation's x in the lowest-numbered voice that has one,
	 * provided aNotation holds a lyric on lyricLevel; otherwise returns null. The lyric test looks
	 * at aNotation, not at the candidate note.
	 */
	public static Notation findLyricDashTarget(Stave stave, Integer lyricLevel, Notation aNotation) {
		final List<Notation> elements = new ArrayList<Notation>();

		for (int voice = 0; voice < stave.voiceCount; voice++) {
			elements.clear();

			for (Notation aNotation2 : stave.bars.get(voice).values()) {
				if (aNotation2.kind == 0 && aNotation2.position.x > aNotation.position.x) {
					elements.add(aNotation2);
				}
			}

			Collections.sort(elements);

			for (Notation otherNotation : elements) {
				if (aNotation.getLyricLines().get(lyricLevel.intValue() - 1) > -1) {
					return otherNotation;
				}
			}
		}

		return null;
	}

	/**
	 * One line's keys are found with the same formula as in findLyricKey; -1 empties the whole
	 * map.
	 */
	private static void clearLyricDashPositions(int lyricLevel) {
		if (lyricLevel != -1) {
			List<Integer> lyricKeys = new ArrayList<>();

			for (Integer theKey : Score.lyricDashPositions.keySet()) {
				if (theKey - 2000000 - theKey % 100000 == (lyricLevel - 1) * 100000) {
					lyricKeys.add(theKey);
				}
			}

			for (Integer aLyricKey : lyricKeys) {
				Score.lyricDashPositions.remove(aLyricKey);
			}
		} else
			Score.lyricDashPositions.clear();
	}

	/**
	 * Switches note spacing to spacing when lyric spacing is on and the value differs. Each note
	 * or rest, once per chord, gets a width change from computeLyricWidth for its bar and beat
	 * length, and the rest of its voice moves by that change. The widest strip width is raised
	 * afterwards if needed. Each note needs a preceding bar line in its voice.
	 */
	public static void adjustNoteWidthsForLyrics(float spacing) {
		if (AppState.lyricsSpacingEnabled && spacing != Notation.currentSpacing) {
			Notation.currentSpacing = spacing;
			ArrayList<Notation> handled = new ArrayList<>();

			for (Stave stave : Score.getInstance().staves.values()) {
				for (int voice = 0; voice < stave.voiceCount; voice++) {
					handled.clear();

					for (Notation aNotation : stave.bars.get(voice).values()) {
						// Chord members already handled are skipped, so a chord moves its voice
						// only once.
						if (aNotation.kind != 0 && aNotation.kind != 500 || handled.contains(aNotation)) {
							continue;
						}

						handled.add(aNotation);
						Bar timeSignature = stave.getTimeSignatureAt(voice, aNotation.position.x);

						if (timeSignature != null) {
							ArrayList<Notation> simultaneousNotations = stave.getSimultaneousNotations(aNotation);
							Notation previousBarLine = stave.getPrecedingBarLineInLayer(voice, aNotation.position.x);
							float widthChange = stave.computeLyricWidth(stave, aNotation,
								previousBarLine.getBarNumber(previousBarLine),
								stave.toBeats(stave.getDuration(aNotation), timeSignature, AppState.beatsInUnits),
								AppState.beatsInUnits);

							if (widthChange != 0.0F) {
								stave.shiftLayerAfter(stave, voice, aNotation.position.x, widthChange);
							}

							if (simultaneousNotations.size() > 1) {
								for (Notation simultaneous : simultaneousNotations) {
									if (!simultaneous.equals(aNotation)) {
										handled.add(simultaneous);
									}
								}
							}

							continue;
						}

						Log.e("ScoreClass", "adjustWidthOfNotesRestsForLyrics() :: thePreviousTimeSignature was "
							+ "null when the notation being constructed = " + aNotation);
					}
				}
			}

			Score.updateWidestVoiceWidth();
		}
	}

	/**
	 * Only raises widestVoiceWidth: to at least the last element's x plus barSpacing, and to at
	 * least the right edge of the screen.
	 */
	public static void updateWidestVoiceWidth() {
		Notation lastNotation = Stave.getLastElementOfScore();

		if (lastNotation != null) {
			if (Score.widestVoiceWidth < lastNotation.position.x + Stave.barSpacing)
				Score.widestVoiceWidth = lastNotation.position.x + Stave.barSpacing;

			if (Score.widestVoiceWidth < AppState.screenRect.right)
				Score.widestVoiceWidth = AppState.screenRect.right;
		} else {
			Log.e("ScoreClass", "updateScoreWidestVoiceWidthForLyrics() :: "
					+"lastNotationAllStavesAllVoices was null. Fix!!!");
		}
	}

	/**
	 * Like addReplaceLyrics, but for chord names. The notations are sorted, and each note or rest
	 * takes the next non-empty word as a CHORD annotation styled for its stave, replacing the
	 * first existing one; row 130 records old YY new, with "JJ" for none. Other kinds are skipped
	 * without using a word. Returns false when there are no notations, on null input, or when the
	 * counts of words and notations differ.
	 */
	public static boolean addReplaceChords(String input, ArrayList<Notation> notations) {
		boolean success = true;

		if (notations != null && !notations.isEmpty()) {
			TreeMap<Integer, ArrayList<Object>> changes = new TreeMap<>();
			int indexCounter = -1;

			if (input != null) {
				String[] words = Score.normalize(input).split(" ");

				if (words.length == 0) {
					ScoreAppUtil.showMessageDialog(AppState.context, "Chord names not added/replaced.",
							"There were no chord names entered to be added or replaced.", "Please try again.");
					success = false;
				}

				if (success) {
					int appliedChords = 0;
					Collections.sort(notations);

					notationLoop: for (Notation aNotation : notations) {
						if (aNotation.kind == 0 || aNotation.kind == 500) {
							if (appliedChords < words.length) {
								do {
									if (!words[appliedChords].isEmpty() && !words[appliedChords].equals(" ")) {
										String text2 = words[appliedChords];

										if (aNotation.annotations == null) {
											aNotation.annotations = new ArrayList<>();
										}

										TextNonMidi existingChord = null;

										for (TextNonMidi annotation : aNotation.annotations) {
											if (annotation.type.equals(TextNonMidi.TextType.CHORD)) {
												existingChord = annotation;
												break;
											}
										}

										final TextNonMidi newChord = new TextNonMidi(text2, TextNonMidi.TextType.CHORD);
										// The style is computed with the stave found by number.
										newChord.applyChordStyle(Score.getInstance().getStaveByNumber(aNotation.staveIndex),
											aNotation, newChord);
										ArrayList<Object> change = new ArrayList<>(3);
										change.add(aNotation);
										change.add(existingChord != null ? existingChord.text : "JJ");
										change.add(newChord.text);
										indexCounter++;
										changes.put(indexCounter, change);

										if (existingChord != null) {
											aNotation.annotations.remove(existingChord);
										}

										aNotation.annotations.add(newChord);
										appliedChords++;
										continue notationLoop;
									}

									appliedChords++;
								} while (appliedChords < words.length);

								int selectionsLeft = notations.size() - appliedChords;
								ScoreAppUtil.showMessageDialog(AppState.context, "Too many selected notes/rests.",
										"There " + (selectionsLeft == 1 ? "was one more selected note/rest"
										: "were " + selectionsLeft + " more notes/rests") + " than chord names entered, so" +
										" not all your selected notes/rests have had chord names added or replaced.",
										"Please try again.");
								success = false;
								break;
							}

							int selectionsLeft = notations.size() - appliedChords;
							ScoreAppUtil.showMessageDialog(AppState.context, "Too many selected notes/rests.",
									"There " + (selectionsLeft == 1 ? "was one more selected note/rest"
									: "were " + selectionsLeft + " more notes/rests") + " than chord names entered, so" +
									" not all your selected notes/rests have had chord names added or replaced.", "");
							success = false;
							break;
						}

						Log.e("ScoreClass", "addReplaceChordsOnSelectedNotations() :: aNotation was " +
							"not a note or rest. Doing nothing when aNotation = " + aNotation);
					}

					ScoreActivity.scoreModified = true;
					Score.updateContinuousDrawingValues();
					Score.refreshScoreView();

					if (!AppState.isUndoRedo && !AppState.pasteInProgress && !changes.isEmpty()) {
						StringBuilder builder = new StringBuilder();
						int count = 0;

						for (Integer key : changes.keySet()) {
							ArrayList<Object> change = changes.get(key);
							Notation changed = (Notation) change.get(0);
							count++;
							builder.append(changed.staveIndex);
							builder.append("_");
							builder.append(changed.voice);
							builder.append("_");
							builder.append(changed.kind);
							builder.append("_");
							builder.append(changed.value);
							builder.append("_");
							builder.append(ScoreAppUtil.unscaleValue(changed.position.x));
							builder.append("_");
							builder.append(ScoreAppUtil.unscaleValue(changed.position.y));
							builder.append("_");
							builder.append(changed.index);
							builder.append("_");
							builder.append("QQQ13");
							builder.append("_");
							builder.append(new StringBuilder().append(change.get(1) != null ? change.get(1) : "JJ")
								.append("YY").append(change.get(2) != null ? change.get(2) : "JJ").toString());

							if (count < changes.size()) {
								builder.append("XX");
							}
						}

						HistoryUtil.splitRowIds(HistoryUtil.addRow2(130, builder.toString()));
					}

					if (appliedChords > notations.size() || words.length > notations.size()) {
						int selectionsLeft = words.length - notations.size();
						ScoreAppUtil.showMessageDialog(AppState.context, "Too many chord names chosen.",
								"There " + (selectionsLeft == 1 ? "was one more chord name"
								: "were " + selectionsLeft + " more chord names") + " entered than selected notes/rests," +
								" so not all your chord names have been added or replaced.", "");
						success = false;
					}

					if (notations != null && !notations.isEmpty()) {
						// Move the cursor to where the selection finished:
						final Notation lastChosen = notations.get(notations.size() - 1);
						PointF centeredField;

						if (AppState.scoreAsPages) {
							centeredField = new PointF(lastChosen.anchor.x, lastChosen.anchor.y);
							// The scroll target's y is Stave.chordOffset above the stave's line.
							centeredField.y = Score.findStaveOnPage(
								Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), centeredField.y).staveY
							    - Stave.chordOffset;
							Score.currentPageNumber = lastChosen.groupStart;
						} else {
							centeredField = new PointF(lastChosen.position.x, lastChosen.position.y);
							centeredField.y = Score.getInstance().findStaveAtY(centeredField.y).staveY - Stave.chordOffset;
						}

						HistoryUtil.scrollToPoint(centeredField);
					}

					return success;
				}
			} else {
				success = false;
				ScoreAppUtil.showMessageDialog(AppState.context, "Chord names not added/replaced.",
						"There were no chord names able to be added or replaced.", "Please try again.");
			}
		} else {
			success = false;
			ScoreAppUtil.showMessageDialog(AppState.context, "Chord names not added/replaced.",
					"There were no selected notes/rests.", "Please try again.");
		}

		return success;
	}

	/**
	 * Removes the first chord annotation of each selected note or rest, records row 131 as old YY
	 * "JJ", and reports how many had none. Returns true whenever the list was not empty.
	 */
	public static boolean deleteChords(ArrayList<Notation> selectedNotationsVector) {
		boolean success = false;

		if (selectedNotationsVector != null && !selectedNotationsVector.isEmpty()) {
			TreeMap<Integer, ArrayList<Object>> changes = new TreeMap<>();
			Collections.sort(selectedNotationsVector);
			int indexCounter = -1;

			for (Notation aNotation : selectedNotationsVector) {
				if (aNotation.kind != 0 && aNotation.kind != 500 || aNotation.annotations == null
				    || aNotation.annotations.isEmpty()) {
					continue;
				}

				TextNonMidi existingChord = null;

				for (TextNonMidi annotation : aNotation.annotations) {
					if (annotation.type.equals(TextNonMidi.TextType.CHORD)) {
						existingChord = annotation;
						break;
					}
				}

				if (existingChord != null) {
					ArrayList<Object> change = new ArrayList<>(3);
					change.add(aNotation);
					change.add(existingChord.text);
					change.add("JJ");
					indexCounter++;
					changes.put(indexCounter, change);
					aNotation.annotations.remove(existingChord);
				}
			}

			Score.updateContinuousDrawingValues();
			Score.refreshScoreView();

			if (!AppState.isUndoRedo && !changes.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				int count = 0;

				for (Integer key : changes.keySet()) {
					ArrayList<Object> change = changes.get(key);
					Notation changed = (Notation) change.get(0);
					count++;
					builder.append(changed.staveIndex);
					builder.append("_");
					builder.append(changed.voice);
					builder.append("_");
					builder.append(changed.kind);
					builder.append("_");
					builder.append(changed.value);
					builder.append("_");
					builder.append(ScoreAppUtil.unscaleValue(changed.position.x));
					builder.append("_");
					builder.append(ScoreAppUtil.unscaleValue(changed.position.y));
					builder.append("_");
					builder.append(changed.index);
					builder.append("_");
					builder.append("QQQ13");
					builder.append("_");
					builder.append(new StringBuilder().append(change.get(1) != null ? change.get(1) : "JJ")
						.append("YY").append(change.get(2) != null ? change.get(2) : "JJ").toString());

					if (count < changes.size()) {
						builder.append("XX");
					}
				}

				HistoryUtil.splitRowIds(HistoryUtil.addRow2(131, builder.toString()));
			}

			if (changes.size() < selectedNotationsVector.size()) {
				int selectionsLeft = selectedNotationsVector.size() - changes.size();
				ScoreAppUtil.showMessageDialog(AppState.context, "Some notes/rests had no chord names.",
						"There " + (selectionsLeft == 1 ? "was one selected note/rest that did not"
						+" have a chord name." : "were " + selectionsLeft + " selected notes/rests that did not"
						+" have chord names."), "");
			}

			if (selectedNotationsVector != null && !selectedNotationsVector.isEmpty()) {
				final Notation lastChosen = selectedNotationsVector.get(selectedNotationsVector.size() - 1);
				PointF centeredField;

				if (AppState.scoreAsPages) {
					centeredField = new PointF(lastChosen.anchor.x, lastChosen.anchor.y);
					centeredField.y = Score.findStaveOnPage(
						Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), centeredField.y).staveY
					    - Stave.chordOffset;
					Score.currentPageNumber = lastChosen.groupStart;
				} else {
					centeredField = new PointF(lastChosen.position.x, lastChosen.position.y);
					centeredField.y = Score.getInstance().findStaveAtY(centeredField.y).staveY - Stave.chordOffset;
				}

				HistoryUtil.scrollToPoint(centeredField);
			}

			success = true;
		} else {
			ScoreAppUtil.showMessageDialog(AppState.context, "Chord names could not be deleted.",
					"There were no selected notes/rests.", "Please try again.");
		}

		return success;
	}

	// Title block, print and playback state read by the views, the print adapter and the player.
	public String title;
	public String composer;
	public String copyright;
	public Stave selectedStave;
	public boolean modified;
	// Page labels: sizes and offsets in staff units, as the screen's header labels take them.
	public static float rightMargin = Score.leftMargin;
	public static float titleTextSize = 2.2F;
	public static float titleOffset;
	public static float composerTextSize = 1.5F;
	public static float composerOffset = -2.0F;
	public static float measureBarCountY_Modifier = 2.0F;
	public static float lrNumStageY = 2.0F;
	public static boolean pageRangeOn;
	public static float pageFontSize;
	public static float pageRangeY;
	public static float lrFontSize = 1.5F;
	public static int widthMode;
	public static float firstHeaderY;
	public static float firstHeaderOffset;
	public static float headerY;
	public static float nnlFontSize;
	public static float scrollLimitX;
	public static float scrollLimitXAlt;
	public static float selectedTouchX = -1.0F;
	public static boolean suppressRelayout;
	public static boolean suppressRedraw;
	public static float pendingShift;
	public static int pendingTupletStart;
	public static float pendingTupletEnd = -1.0F;
	public static float minimumY;
	public static int validationResult;
	public static int printInstrument = -1;
	public static float layoutOffset;
	public static float startOffset;
	public static int playbackBarPosition;
	public static float playbackSeconds = -1.0F;
	public static ArrayList<Notation> scheduledNotes = new ArrayList<>();
	public static Map<Integer, Integer> barLineStarts = new HashMap<>();

	// The forms other classes call the methods above by.
	public static Score getScore() { return getInstance(); }

	public static Score instance() { return getInstance(); }

	public static Score get() { return getInstance(); }

	public Stave getStave(int selectedIndex) { return getStaveByIndex(selectedIndex); }

	public Stave staveAt(int selectedIndex) { return getStaveByIndex(selectedIndex); }

	public Stave getStaveNumbered(int staveNumber) { return getStaveByNumber(staveNumber); }

	public static Stave staveAtY(Page thePage, float theY) { return findStaveOnPage(thePage, theY); }

	public static void clearSelection() { getInstance().clearNoteStates(); }

	public ArrayList<Stave> addInstrument(InstrumentNonMidi instrument, int insertIndex) { return addInstrumentAt(instrument, insertIndex); }

	public ArrayList<Stave> addInstrument(InstrumentNonMidi instrument, KeySignatureNonMidi keySignature, TimeSignature timeSignature, String[] tempoAndText) { return addInstrumentWithSignatures(instrument, keySignature, timeSignature, tempoAndText); }

	public static Notation findNotationIgnoringPitch(PointF thePoint, int notationType, int staffNumber, int voice) { return findNotationInStave(thePoint, notationType, staffNumber, voice); }

	public static Notation findNotation(PointF thePoint, int notationType, int staffNumber, int voice, int notationIndex) { return findNotationByIndex(thePoint, notationType, staffNumber, voice, notationIndex); }

	public static void applyDurationWidth(Notation newBarLine, Notation existingBarLine, int barNumber, int newDuration, boolean forUndo) { updateShortestDuration(newBarLine, existingBarLine, barNumber, newDuration, forUndo); }

	public static void refreshLayout() { updateContinuousDrawingValues(); }

	public static void refreshPages() { updateDrawingValues(); }

	/**
	 * Each of the two returns at once unless its view mode applies, so only one of them does any
	 * work.
	 */
	public static void updateTies() { updateDrawingValues(); updateContinuousDrawingValues(); }

	public static void refresh() { refreshScoreView(); }

	// Steps of editing jobs not joined yet (new score, key and bar changes, lyrics, print).
	/**
	 * Lays out a score built in memory (the new-score screen) for ScoreActivity: its height and
	 * width are measured again, its drawing values computed, and it opens at page 1.
	 */
	public static void prepareScore() {
		// The height and width caches are dropped first, so the layout below measures from
		// scratch.
		Score.cachedInstrumentsHeight = -1.0F;
		Score.widestVoiceWidth = 0.0F;
		Score.updateWidestVoiceWidth();
		Score.currentPageNumber = 1;
		Score.updateDrawingValues();
		Score.updateContinuousDrawingValues();
	}

	/** Drops the cached widths and heights of the layout, so that the next refresh measures the score again. */
	public static void resetLayout() {
		Score.cachedWidth = -1.0F;
		Score.cachedInstrumentsHeight = -1.0F;
		Score.widestVoiceWidth = 0.0F;
		Score.updateWidestVoiceWidth();
		Score.updateDrawingValues();
	}

	/** Lays each instrument's print staves (altStaves, keyed from 1000) out on pages of its own (altPages). */
	public static void layoutPrintPages() {
		int pageNumber = 1;
		ArrayList<Stave> part = new ArrayList<>();
		for (Stave stave : new TreeMap<>(getInstance().altStaves).values()) {
			if (stave != null) {
				part.add(stave);
				// A two-stave instrument's upper stave (mode 6) goes on with the lower one.
				if (stave.mode != 6) {
					// Page numbers run on from one part to the next, and 1000 is taken off stave
					// indices to key the group details.
					pageNumber = paginate(part, getInstance().altPages, pageNumber, 1000);
					part = new ArrayList<>();
				}
			}
		}
	}

	/**
	 * Lays the staves out on pages of AppState.pageWidth x pageHeight, numbered from firstPage: the
	 * music is cut at bar lines into stave groups as wide as a page takes, and the groups go down
	 * the pages. Each notation gets its place on the page (anchor), its group (beatIndex) and its
	 * page (groupStart); each group its staves' details, keyed by stave number less keyOffset, as
	 * Page lists them. Returns the next free page number.
	 */
	private static int paginate(List<Stave> staves, Map<Integer, Page> pages, int firstPage, int keyOffset) {
		float height = 0.0F;
		float musicX = -1.0F;
		float endX = 0.0F;
		TreeSet<Float> barLines = new TreeSet<>();
		// height is the total stave height one group needs; musicX is the leftmost 10200 notation;
		// barLines holds the x of every 10310 notation; endX is the right end of the furthest
		// notation.
		for (Stave stave : staves) {
			height += stave.bottomY - stave.topY;
			for (Map<Integer, Notation> voice : stave.bars) {
				for (Notation n : voice.values()) {
					if (n.kind == 10200 && (musicX < 0.0F || n.position.x < musicX))
						musicX = n.position.x;
					if (n.kind == 10310)
						barLines.add(n.position.x);
					endX = Math.max(endX, n.position.x + n.width);
				}
			}
		}
		// With no 10200 notation, the music starts a clef width plus a bar line space after
		// noteStartX.
		if (musicX < 0.0F)
			musicX = Score.noteStartX + Notation.clefWidth + Notation.barlineSpacing;
		// Every group's music starts where the first group's time signature stands.
		final float pageMusicX = musicX + Score.leftMargin - Score.noteStartX;
		// Width a group's music has on the page after its start.
		final float groupWidth = AppState.pageWidth - Score.leftMargin - pageMusicX;
		ArrayList<Float> starts = new ArrayList<>();
		starts.add(musicX);
		float previous = -1.0F;
		// A group is broken at the previous bar line once a bar line lies more than groupWidth
		// past the group's start; a single bar wider than groupWidth stays whole, because previous
		// must lie past the start. Example: musicX 100, groupWidth 500 and bar lines at 300, 550,
		// 700 give starts 100 and 550.
		for (float x : barLines) {
			float start = starts.get(starts.size() - 1);
			if (x > musicX && x - start > groupWidth && previous > start)
				starts.add(previous);
			previous = x;
		}
		int pageNumber = firstPage - 1;
		int group = 0;
		float groupY = 0.0F;
		for (int g = 0; g < starts.size(); g++) {
			// A new page starts for the first group, and whenever this group, stacked under the
			// one before, would end below pageHeight - bottomMargin.
			float nextY = groupY + Score.lineSpacing + height;
			if (group == 0 || nextY + height > AppState.pageHeight - Score.bottomMargin) {
				Page page = new Page();
				page.pageNumber = ++pageNumber;
				page.staveGroupTopLefts = new TreeMap<>();
				page.staveGroupDetails = new TreeMap<>();
				page.notations = new ArrayList<>();
				pages.put(pageNumber, page);
				group = 1;
				// The first group sits at firstPageOffset on the run's first page and at pageGap
				// on every other page; findStaveOnPage uses the same offsets.
				groupY = pageNumber == firstPage ? Score.firstPageOffset : Score.pageGap;
			} else {
				group++;
				groupY = nextY;
			}
			Page page = pages.get(pageNumber);
			page.staveGroupCount = group;
			page.staveGroupTopLefts.put(group, new PointF(Score.leftMargin, groupY));
			final float start = starts.get(g);
			final boolean last = g + 1 == starts.size();
			final float end = last ? endX : starts.get(g + 1);
			// shiftX and shiftY move strip coordinates onto the page: strip x start lands at
			// pageMusicX, and strip y staveStartX lands at the group's top.
			final float shiftX = pageMusicX - start;
			final float shiftY = groupY - Score.staveStartX;
			// Bar number shown for the group: 1 plus the bar lines after musicX up to and
			// including start, so the first group gets 1.
			final int barNumber = 1 + barLines.subSet(musicX, false, start, true).size();
			Map<Integer, List<Object>> details = new TreeMap<>();
			page.staveGroupDetails.put(group, details);
			for (Stave stave : staves) {
				Notation key = stave.getPrecedingKeySignatureNotation(start);
				// Detail list, read by position elsewhere: 0 mode, 1 stave y on the page, 2 group
				// end less leftMargin, 3 instrument name (first group only, not on a lower stave),
				// 4 the value 10311, 5 barlineSpacing, 6 bar number, 7 key fifths, 8 key width, 9
				// Integer.MAX_VALUE.
				details.put(stave.selectedIndex - keyOffset, new ArrayList<>(Arrays.asList((Object) stave.mode, stave.staveY + shiftY,
						end + shiftX - Score.leftMargin, g == 0 && stave.mode != 7 ? stave.instrument.fullName : "", 10311, Notation.barlineSpacing, barNumber,
						key == null ? 0 : ((KeySignature) key.value).getFifths(), key == null ? 0.0F : key.width, Integer.MAX_VALUE)));
				for (Map<Integer, Notation> voice : stave.bars) {
					for (Notation n : voice.values()) {
						float x = n.position.x;
						// A bar line where a group ends closes that group; the next group opens without it.
						if ((g == 0 || x > start || x == start && n.kind != 10310) && (last || x < end || x == end && n.kind == 10310)) {
							// The first group also takes everything left of musicX, such as clefs
							// and signatures, and the last group takes everything up to the end.
							n.anchor = new PointF(x + shiftX, n.position.y + shiftY);
							n.beatIndex = group;
							n.groupStart = pageNumber;
							page.notations.add(n);
						}
					}
				}
			}
		}
		// Next free page number, so a following part continues the numbering.
		return pageNumber + 1;
	}

	/**
	 * Starts an edit that changes the staves in bulk (a key signature change, a paste): the shift
	 * and the key changes that the edit gathers start empty, and the score counts as changed.
	 */
	public void beginEdit() {
		pendingShift = 0.0F;
		pendingKeyChanges.clear();
		ScoreActivity.scoreModified = true;
	}

	/** Records that the stave took the key signature queued for the bar, and that the score changed. */
	public void registerKeySignatureChange(Stave stave, int barIndex) {
		pendingKeyChanges.put(barIndex, stave.selectedIndex);
		ScoreActivity.scoreModified = true;
	}

	/** A key signature change at the bar was deleted: new bar lines of that index no longer take it, and the score changed. */
	public static void markKeySignatureChanged(Integer barIndex) {
		removeKeySignature(barIndex);
		ScoreActivity.scoreModified = true;
	}

	/** The bar of this index is gone: the key signature queued for it goes too (the first bar's, -1, stays). */
	public static void restoreBarIndex(Integer barIndex) {
		if (barIndex != -1) {
			removeKeySignature(barIndex);
		}
	}

	/** Undo of lyrics added where the notes had none ("JJ" in the row): the lyrics go again. */
	public static void addJoinedLyrics(int lyricLine, ArrayList<Notation> notations) { deleteLyrics(lyricLine, notations); }

	/** Undo of chord names added where the notes had none ("JJ" in the row): the chord names go again. */
	public static void addJoinedChords(ArrayList<Notation> notations) { deleteChords(notations); }

	/** Clears the staves, signatures and pages, as the new-score screen does before it starts. */
	public static void resetAll() {
		getInstance().clear();
		getInstance().clearPages();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		return str.append(this.staves.toString())
			.append(" scoreResolution = ").append(Score.scoreResolution)
			.append(" initialKeySignature = ").append(Score.initialKeySignature)
			.append(" initialTimeSignature = ").append(Score.initialBar).toString();
	}

	/**
	 * Two scores are equal when their default key and tempo names match and they hold the same
	 * number of staves; the staves' contents and the meter name are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = true;

		if (obj == this)
			isEqual = true;
		else if (obj == null)
			isEqual = false;
		else if (this.getClass() != obj.getClass())
			isEqual = false;
		else {
			Score that = (Score) obj;
			isEqual = this.defaultKeyName.equals(that.defaultKeyName)
			    && this.defaultTempoName.equals(that.defaultTempoName)
			    && this.staves.size() == that.staves.size();
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		return this.defaultKeyName.hashCode() + this.defaultTempoName.hashCode()
		    + this.staves.hashCode();
	}

}
