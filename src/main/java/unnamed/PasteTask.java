/*
 * Pastes the notations held in AppState.clipboard into a stave at a chosen x position, as an
 * Android AsyncTask, while keeping bar lengths, ties, chords and tuplets consistent. onPreExecute
 * swaps the score views for a progress display. doInBackground first checks the whole clipboard,
 * then creates notations one by one through Stave.addNotation, splitting any that cross a bar line
 * into tied pieces and adding bar lines where a bar fills. onPostExecute restores the views,
 * refreshes ties, scrolls to the result and writes a history row. Problems come back as groups of
 * strings in the returned list, not as exceptions.
 */
package unnamed;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velmefen.scorefastfree.ScoreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes no parameters, reports integer progress percentages and returns error text. An AsyncTask
 * executes only once, so each paste needs a new instance; the fields below are filled during that
 * single run and read again in onPostExecute and scrollToNotation.
 */
public class PasteTask extends AsyncTask<Void, Integer, ArrayList<String>> {

    /**
     * Index passed to the stave lookups (getBar, findNextNotation and the like) together with
     * positions. It is kept apart from stave.selectedIndex, which is the value every error group
     * reports as its last entry.
     */
    private int staveIndex;
    /**
     * X position where pasting begins. doInBackground moves it past any hidden whole bar rests it
     * inserts first, and the final value is written, unscaled, into the full history records in
     * onPostExecute.
     */
    private float startX;
    /**
     * Activity whose progress widgets are shown and hidden around the paste. When it is null,
     * onPreExecute clears canPaste and the other phases do nothing.
     */
    private ScoreActivity activity;
    private Stave stave;

    /**
     * Most recent notation added to the stave, bar lines included. Bar-completion checks and next
     * positions are measured from it, and onPostExecute scrolls to it when no lyric target was
     * set.
     */
    private Notation lastPasted = null ;
    /**
     * First piece created for the current clipboard notation. Lyrics are attached to it, so a note
     * split into tied pieces carries its lyric on the opening piece only.
     */
    private Notation firstPasted = null ;
    /**
     * Set to the first piece of a note whose lyrics were copied. When set, onPostExecute scrolls
     * to it instead of lastPasted, and scrollToNotation waits 400 ms and leaves a 10-unit top
     * margin instead of 6.
     */
    private Notation scrollTarget = null ;
    /**
     * Cleared in onPreExecute when the activity or stave is null. doInBackground then returns an
     * empty list without touching the score, and onPostExecute skips all of its work.
     */
    private boolean canPaste = true ;
    /**
     * Tells a failed paste apart from one that finished with warnings. Both can leave entries in
     * the error list, but only a failure skips the tie refresh, the scroll and the history row in
     * onPostExecute.
     */
    private boolean pasteFailed = false ;
    /**
     * Counts clipboard notations skipped because their computed Y was less than Score.minimumY. A
     * non-zero count adds a "not fully completed" warning group; it does not set pasteFailed.
     */
    private int pitchErrorCount = 0 ;

    /**
     * Notations created by the paste paths while not in silent mode, plus any hidden whole bar
     * rests. Bar lines added along the way are not put here. The list is sorted and serialised
     * into the history row after the paste.
     */
    private ArrayList<Notation> pastedNotations = new ArrayList<Notation>();
    /**
     * Clipboard positions to skip because an earlier notation already accounted for them. In the
     * check pass these are tuplet members, tie ends and chord members; the list is then cleared,
     * and in the paste pass it holds only tie ends folded into a tied duration.
     */
    private ArrayList<Integer> tiedIndexes = new ArrayList<Integer>();
    /**
     * List that findTieEnd searches. It is filled from AppState.clipboard in the same order, so
     * the positions it returns can be used directly as clipboard indexes.
     */
    private ArrayList<Notation> clipboardNotations = new ArrayList<Notation>();

    /**
     * Only stores its arguments; every check happens later, in onPreExecute and doInBackground.
     */
    public PasteTask(Stave stave, int staveIndex, float startX, ScoreActivity activity) {
        this.stave = stave;
        this.staveIndex = staveIndex;
        this.startX = startX;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (activity!=null) {
            if (stave!=null) {
                this.activity.progressBarText.setText(AppState.appName + "\n\nPasting your selection...");
                ScoreActivity.optionsScroller.setVisibility(View.GONE);
                ScoreActivity.scoreScroller.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                activity.progressBarHorizontal.setVisibility(View.VISIBLE);
                activity.progressBarLayout.setVisibility(View.VISIBLE);
            } else {
                // Without a stave there is nothing to paste into, so the later phases are turned
                // off instead of failing on a null stave.
                canPaste = false;
            }
        } else {
            canPaste = false;
        }
    }

    /**
     * Works in two passes over AppState.clipboard. The check pass simulates how the bar fills, and
     * rejects tuplets that would cross a bar line, selections that start inside a tied chord, and
     * chords when instrument.isTransposing is false. The paste pass then creates the notations. An
     * empty returned list means a complete paste; warnings can be present without a failure.
     */
    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        // Pastes the notations in the selection at the currently selected location.
        // Draw command 10500 marks the start of a tie and 10501 the end of a tie.

        ArrayList<String> errors = new ArrayList<String>();

        // When onPreExecute turned pasting off, the empty list goes straight back and
        // onPostExecute ignores it.
        if (canPaste) {
            try {
                // A paste needs a non-empty clipboard, a clipboardSource and a clipboardStaveIndex
                // of zero or more. Otherwise the "make a selection" group is returned and
                // pasteFailed is set.
                if (AppState.clipboard != null && !AppState.clipboard.isEmpty() && AppState.clipboardSource != null && AppState.clipboardStaveIndex > -1) {

                    // Used only by the check pass, to refuse chords on this stave's instrument.
                    InstrumentNonMidi instrument = this.stave.instrument;

                    // The bar at startX supplies the limit for the check pass.
                    // durationToFillPlacementBar is what getDuration reports for that bar, and
                    // every simulated width below is compared with it.
                    Bar destinationBar = this.stave.getBar(this.staveIndex, this.startX) ;
                    int durationToFillPlacementBar = this.stave.getDuration(destinationBar) ;
                    // These are the bar line before startX and the first notation after startX.
                    // When that next notation is a bar line (kind 10310) with a different bar
                    // number, the bars between them get hidden whole bar rests before anything is
                    // pasted.
                    Notation firstCurrentlySelectedNotation = this.stave.getBarLineBefore(this.startX) ;
                    Notation lastCurrentlySelectedNotation = this.stave.findNextNotation(this.staveIndex, this.startX) ;

                    // Whole bar rests are added first when the layer ends with a bar line of an earlier bar than the paste position
                    boolean addWholeBarRests = lastCurrentlySelectedNotation.kind == 10310 && firstCurrentlySelectedNotation.getBarNumber(firstCurrentlySelectedNotation) != lastCurrentlySelectedNotation.getBarNumber(lastCurrentlySelectedNotation);

                    // Make notations list for pasting
                    for(Notation notation : AppState.clipboard) {
                        // The clipboard entries are copied in order, so positions in
                        // clipboardNotations match positions in AppState.clipboard.
                        clipboardNotations.add(notation) ;
                    }

                    // Get currentDurationOfBar
                    Notation pasteStartNotation = this.stave.getBarLineBefore(this.startX);
                    // Finds how much of the target bar is already filled. This is the span from
                    // the bar line before startX to the next bar line or, when no bar line
                    // follows, getDurationOfBarBefore measured from the earlier bar line.
                    Notation pasteBarLine = this.stave.getNextBarLineAfter(pasteStartNotation);
                    int currentDurationOfBar ;
                    if (pasteBarLine != null) {
                        currentDurationOfBar = this.stave.getDuration(this.stave.getBarBetween(this.staveIndex, pasteStartNotation, pasteBarLine)) ;
                    } else {
                        currentDurationOfBar = this.stave.getDurationOfBarBefore(this.staveIndex, pasteStartNotation.position.x) ;
                    }

                    // A bar that is already fuller than its limit is only logged; the check pass
                    // carries on with this value.
                    if (currentDurationOfBar > durationToFillPlacementBar) {
                        Log.e("PasteSelectionTask", "pasteSelection() :: [1] currentDurationOfBar > maximumDurationOfBar - Fix!!!");
                    }

                    // Check the tuplets and chords of the selection before anything is pasted
                    for (int n = 0; n < AppState.clipboard.size(); n++) {
                        // Indexes already counted as part of an earlier tuplet, tie chain or chord
                        // are skipped, so their duration is not added to the simulated bar a
                        // second time.
                        if (!this.tiedIndexes.contains(n)) {
                            // These widths start at zero for each notation, so only a tuplet or
                            // chord that begins at this index adds a block width.
                            boolean chordAdjusted = false;
                            int chordWidth = 0;
                            boolean tupletAdjusted = false;
                            int tupletWidth = 0;

                            Notation notation = AppState.clipboard.get(n);
                            // Kind 0 values above 220110 are treated as tuplet notes. Those above
                            // 1220110 carry a tuplet group id; values in between have none and end
                            // the paste with the "no tuplet id" error.
                            if (notation.kind == 0 && ((Integer) notation.value) > 220110) {
                                if (notation.kind == 0 && ((Integer) notation.value) > 1220110) {
                                    tupletWidth += notation.kind2;
                                    int endTuplet = TupletHelper.getTupletGroupId(((Integer) notation.value));
                                    // Consecutive kind 0 notations that share this group id form
                                    // one tuplet. Their kind2 durations are summed and their
                                    // indexes marked as handled, so the tuplet is measured as one
                                    // block. For example, three members of duration 2 give
                                    // tupletWidth 6.
                                    for (int tIndex = (n + 1); tIndex < AppState.clipboard.size() && AppState.clipboard.get(tIndex).kind == 0 && TupletHelper.getTupletGroupId(((Integer) AppState.clipboard.get(tIndex).value)) == endTuplet; tIndex++) {
                                        this.tiedIndexes.add(tIndex);
                                        tupletWidth += AppState.clipboard.get(tIndex).kind2;
                                    }

                                    tupletAdjusted = true;
                                    // The whole tuplet must fit into what is left of the bar. With
                                    // a limit of 16 and 12 already used, a width of 6 gives 18 and
                                    // fails, while a width of 4 gives exactly 16 and passes.
                                    if ((currentDurationOfBar + tupletWidth) > durationToFillPlacementBar) {
                                        // Each error group has four entries: a title, an
                                        // explanation, advice, and the stave's selectedIndex as
                                        // text. They are inserted at positions 0 to 3, so a group
                                        // added later moves earlier groups behind it.
                                        errors.add(0, "Paste not possible.");
                                        errors.add(1, "Your selection contains a tuplet that when pasted would go across a bar line. This is not possible in this version of " + AppState.appName + ".");
                                        errors.add(2, "Please make a new selection and/or try again.");
                                        errors.add(3, "" + this.stave.selectedIndex);
                                        this.pasteFailed = true;
                                        return errors;
                                    }
                                } else {
                                    errors.add(0, "Paste not possible.");
                                    errors.add(1, "There has been a technical problem (no tuplet id) with the notes in your selection to paste. We apologise for the inconvenience.");
                                    errors.add(2, "Please make a new selection and/or try again.");
                                    errors.add(3, "" + this.stave.selectedIndex);
                                    this.pasteFailed = true;
                                    return errors;
                                }
                            }

                            // Chords
                            if (notation.kind == 0 && (n + 1) < AppState.clipboard.size() && AppState.clipboard.get(n + 1).position.x == notation.position.x) {
                                // The first note of this chord starts a tie. The chord's width is
                                // that note's kind2 plus the kind2 of each tie end along the same
                                // pitch, so the whole tied chord counts as one block.
                                if (notation.drawCommands != null && notation.drawCommands.contains(10500)) {
                                    // A first chord note that both ends and starts a tie means the
                                    // selection begins inside a tied chord, which this code
                                    // refuses.
                                    if (notation.drawCommands.contains(10501)) {
                                        errors.add(0, "Paste not possible.");
                                        errors.add(1, "The notes selected for pasting start in the middle of a tied note chord, which is not allowed in this version of " + AppState.appName + ".");
                                        errors.add(2, "Please make a new selection and/or try again.");
                                        errors.add(3, "" + this.stave.selectedIndex);
                                        this.pasteFailed = true;
                                        return errors;
                                    }
                                    chordAdjusted = true;
                                    chordWidth += notation.kind2;
                                    // Find the end of each tie
                                    Notation nextReadyToPasteNotation;
                                    // findTieEnd searches forward for the next note with the same
                                    // pitch index that ends a tie, and returns -1 when there is
                                    // none. Each tie end it finds is marked so it is not measured
                                    // again.
                                    int nIndex = this.findTieEnd(this.clipboardNotations, (n + 1), notation.index);
                                    if (nIndex != -1) {
                                        nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                        if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                            chordWidth += nextReadyToPasteNotation.kind2;
                                            this.tiedIndexes.add(nIndex);
                                        } else {
                                            Log.e("PasteSelectionTask", "pasteSelection() :: [check loop] The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                        }
                                    } else {
                                        nextReadyToPasteNotation = null;
                                    }
                                    // A tie end that also starts a new tie continues the chain.
                                    // The walk stops at the first end without a new start, or when
                                    // no further end exists. A note tied through three notes of
                                    // duration 4 brings chordWidth to 12.
                                    while (nextReadyToPasteNotation != null) {
                                        if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10500)) {
                                            nIndex = this.findTieEnd(this.clipboardNotations, (nIndex + 1), notation.index);
                                            if (nIndex != -1) {
                                                nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                                if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                                    chordWidth += nextReadyToPasteNotation.kind2;
                                                    this.tiedIndexes.add(nIndex);
                                                } else {
                                                    Log.e("PasteSelectionTask", "pasteSelection() :: [check loop] [in while loop] The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                                }
                                            } else {
                                                nextReadyToPasteNotation = null;
                                            }
                                        } else {
                                            nextReadyToPasteNotation = null;
                                        }
                                    }
                                    // also add the notes of the chord to the tiedIndexes list
                                    for (int cNIndex = n; cNIndex + 1 < AppState.clipboard.size() && AppState.clipboard.get(cNIndex + 1).position.x == notation.position.x; cNIndex++) {
                                        Notation cNNotation = AppState.clipboard.get(cNIndex + 1);
                                        this.tiedIndexes.add(cNIndex + 1);

                                        nIndex = this.findTieEnd(this.clipboardNotations, (cNIndex + 1), cNNotation.index);
                                        if (nIndex != -1) {
                                            nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                            if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                                this.tiedIndexes.add(nIndex);
                                            } else {
                                                Log.e("PasteSelectionTask", "pasteSelection() :: [check loop] [nIndex loop] The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                            }
                                        } else {
                                            nextReadyToPasteNotation = null;
                                        }
                                        while (nextReadyToPasteNotation != null) {
                                            if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10500)) {
                                                nIndex = this.findTieEnd(this.clipboardNotations, (nIndex + 1), cNNotation.index);
                                                if (nIndex != -1) {
                                                    nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                                    if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                                        this.tiedIndexes.add(nIndex);
                                                    } else {
                                                        Log.e("PasteSelectionTask", "pasteSelection() :: [check loop] [nIndex loop] [in while loop] The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                                    }
                                                } else {
                                                    nextReadyToPasteNotation = null;
                                                }
                                            } else {
                                                nextReadyToPasteNotation = null;
                                            }
                                        }
                                    }

                                } else {
                                    // An untied chord adds only the first note's duration; the
                                    // other members sharing its x are marked and skipped.
                                    for (int cInd = n + 1; cInd < AppState.clipboard.size() && AppState.clipboard.get(cInd).position.x == notation.position.x; cInd++) {
                                        this.tiedIndexes.add(cInd);
                                    }
                                }
                                // Check the instrument is an instrument that can play chords
                                if (!instrument.isTransposing) {
                                    errors.add(0, "Paste not possible.");
                                    errors.add(1, "The instrument you are trying to paste to is not capable (normally) of playing chords (multiphonics and other advanced performance techniques are not supported in this version of " + AppState.appName + ").");
                                    errors.add(2, "Please make a new selection and/or try again.");
                                    errors.add(3, "" + this.stave.selectedIndex);
                                    this.pasteFailed = true;
                                    return errors;
                                }
                            }

                            // Works out the width this notation adds to the simulated bar: the
                            // tuplet block, the tied chord chain, or the notation's own kind2.
                            int notationWidthToAdd = 0;
                            if (!tupletAdjusted) {
                                if (!chordAdjusted) {
                                    notationWidthToAdd = notation.kind2;
                                } else {
                                    notationWidthToAdd = chordWidth;
                                }
                                // Non-tuplet widths are reduced modulo the bar limit before being
                                // added; tupletWidth is 0 on this branch. A width of 20 with a
                                // limit of 16 counts as 4.
                                notationWidthToAdd = (notationWidthToAdd % durationToFillPlacementBar) + tupletWidth;
                            } else {
                                notationWidthToAdd = tupletWidth;
                            }

                            // Simulates the bar filling up. Below the limit the fill grows;
                            // exactly at the limit a new bar starts at 0; beyond it the overflow
                            // carries into the next bar. With limit 16 and fill 12, adding 4
                            // resets the fill to 0, and adding 8 leaves 4.
                            if ((currentDurationOfBar + notationWidthToAdd) < durationToFillPlacementBar) {
                                currentDurationOfBar += notationWidthToAdd;
                            } else if ((currentDurationOfBar + notationWidthToAdd) == durationToFillPlacementBar) {
                                currentDurationOfBar = 0;
                            } else if ((currentDurationOfBar + notationWidthToAdd) > durationToFillPlacementBar) {
                                currentDurationOfBar += notationWidthToAdd;
                                currentDurationOfBar = currentDurationOfBar % durationToFillPlacementBar;
                            }
                        }
                    }

                    // Whole bar rests go in before any notation is created.
                    // addHiddenWholeBarRestsToBars2 returns the x after which pasting should
                    // begin, plus the rests it added; a finalX of -1 means it failed.
                    if (addWholeBarRests) {
                        // The flag is raised before the stave changes and is cleared on the paths
                        // that finish or stop the paste.
                        AppState.pasteInProgress = true ;

                        Object[] result = this.stave.addHiddenWholeBarRestsToBars2(this.staveIndex, lastCurrentlySelectedNotation, firstCurrentlySelectedNotation);
                        Float finalX = (Float)result[0];
                        if (finalX != -1) {
                            // startX moves past the whole bar rest found one unit beyond finalX,
                            // so the first pasted notation follows the inserted rests.
                            Notation wholeBarRest = this.stave.findNextNotation(this.staveIndex, Stave.unitSize + finalX);
                            this.startX = finalX + wholeBarRest.width;
                            // The inserted rests are recorded with the pasted notations, so they
                            // appear in the history row as well.
                            this.pastedNotations.addAll((ArrayList)result[1]);
                        } else {
                            Log.e("PasteSelectionTask", "pasteSelection() :: Whole bar rests were not added without error.");
                            errors.add(0, "Paste not possible.");
                            errors.add(1, "Pasting was not possible because there was a technical problem (whole bar rest problem) while adding the notations to paste into the selected stave.");
                            errors.add(2, "Please try again.");
                            errors.add(3, "" + this.stave.selectedIndex);
                            this.pasteFailed = true;
                            return errors;
                        }
                    }

                    // A lyric copied in the loop below sets this again; otherwise onPostExecute
                    // falls back to lastPasted.
                    this.scrollTarget = null ;

                    // Make new notations
                    KeySignature previousKeySignature = this.stave.getPrecedingKeySignature(this.startX);
                    if (previousKeySignature != null) {

                        AppState.pasteInProgress = true ;
                        // Called once, before the first notation of the paste pass is created.
                        Score.instance.beginEdit();

                        // previousN and i drive the main loop. An index that is skipped with
                        // continue leaves i unchanged, and the next pass moves on by one because
                        // previousN equals i.
                        int previousN = -1;
                        // Position where the next clipboard notation goes. Each branch sets it
                        // after adding notations: usually to the x just after the last piece, or
                        // to the same x when the next clipboard notation is a chord member.
                        PointF previousNPoint = null ;
                        // Offset from getTranspositionOffset, added to every pasted pitch index
                        // both for the Y lookup and for the index stored in the new notation.
                        int clefOffset = this.stave.getTranspositionOffset(this.stave);
                        // The check pass used tiedIndexes for its own skipping. The paste pass
                        // starts empty and refills it only with tie ends folded into a tied
                        // duration.
                        this.tiedIndexes.clear();
                        // Holds -1 outside a tied chord, 0 for the first tied member of a chord,
                        // and a count that rises for later tied members. It decides whether the
                        // bar fill is measured afresh or taken from chordStartDurationOfBar.
                        int chordTieCount = -1;
                        List<TextNonMidi> annotations = null;
                        // Bar fill measured for the first tied chord member. Later members reuse
                        // it, because by the time they are pasted the first member's pieces have
                        // already been added to the bar.
                        int chordStartDurationOfBar = 0;
                        // Whether the previous clipboard notation was a tied chord member. It lets
                        // the next member continue chordTieCount instead of restarting it at 0.
                        boolean chordTied = false;
                        // Set when any note carries the 10800 and 10899 pair. After the loop it
                        // triggers the stave height check that can move the following staves.
                        boolean extrasAdded = false;
                        // Tuplet group id given to pasted tuplet members. A tuplet start takes a
                        // new id, later members reuse it, and non-tuplet notations reset it to -1.
                        int tupletId = -1;
                        // Extra draw commands a note hands to its first pasted piece. The tie
                        // codes 10500 and 10501 are stripped from a copy before use and then added
                        // back per piece by the tie rules.
                        List<Integer> extraDrawCommands = null;
                        // The last kind 0 draw command list. A notation of another kind takes it
                        // as its own commands, so currentDrawCommands is never taken from a
                        // non-note.
                        List<Integer> previousDrawCommands = null;
                        // Set when a plain notation ends its chord. The bar-completion check
                        // accepts it even while the chord flag is still true.
                        boolean chordFinished = false;
                        int i = 0;
                        // Whether the last piece of a split tie left a tie open. When true, the
                        // next group of pieces starts by ending that tie.
                        boolean tieCarried = false;
                        // X of the first piece of a tied chord, so later members are placed at the
                        // same x instead of after the earlier member. The value -1 means it is not
                        // in use.
                        float chordX = -1.0F;

                        while (i < AppState.clipboard.size()) {
                            // An index that hit continue without moving i is met again here.
                            // Stepping i by one prevents an endless loop, and the break covers
                            // stepping past the last index.
                            if (previousN == i) {
                                // the previous notation has already been dealt with
                                i++;
                                if (i >= AppState.clipboard.size()) {
                                    break;
                                }
                            }
                            previousN = i;
                            int index = i;

                            // Check if the index is in tiedIndexes and skip if it is
                            if (this.tiedIndexes.contains(index)) {
                                continue;
                            }

                            Notation clipboardNotation = AppState.clipboard.get(index);

                            // Determine whether the notation is part of a chord and whether that chord is tied
                            boolean currentChord;
                            boolean tiedChord;
                            // A notation counts as part of a chord when the clipboard neighbour on
                            // either side has the same x.
                            if ((index + 1 < AppState.clipboard.size() && clipboardNotation.position.x == AppState.clipboard.get(index + 1).position.x)
                                    || (index > 0 && clipboardNotation.position.x == AppState.clipboard.get(index - 1).position.x)) {
                                currentChord = true;
                                chordFinished = false;
                                // For a tied chord member, the count restarts at 0 only when the
                                // previous clipboard notation was not a tied chord member;
                                // otherwise it rises. A three-note tied chord gives counts 0, 1
                                // and 2.
                                if (clipboardNotation.drawCommands != null && clipboardNotation.drawCommands.contains(10500)) {
                                    if (chordTied) {
                                        chordTieCount++;
                                        tiedChord = true;
                                    } else {
                                        chordStartDurationOfBar = 0;
                                        chordTieCount = 0;
                                        tiedChord = true;
                                    }
                                } else {
                                    // An untied chord member clears the tied-chord state, so a
                                    // later tied chord starts from fresh values.
                                    chordX = -1.0F;
                                    chordStartDurationOfBar = 0;
                                    chordTieCount = -1;
                                    tiedChord = false;
                                }
                            } else {
                                // A single notation also clears the chord state, so that chordX
                                // and the stored bar fill do not leak into the next chord.
                                currentChord = false;
                                chordX = -1.0F;
                                chordStartDurationOfBar = 0;
                                chordTieCount = -1;
                                tiedChord = false;
                            }

                            // The limit for this notation's bar comes from the bar at startX for
                            // the first clipboard notation, and from the bar at previousNPoint for
                            // any later one.
                            Bar checkingBar = this.stave.getBar(this.staveIndex, index == 0 ? this.startX : previousNPoint.x);
                            int maximumDurationOfBar = this.stave.getDuration(checkingBar);
                            // Later members of a tied chord reuse chordX, so they share the x of
                            // the first member's opening piece.
                            float noteX = index == 0 ? this.startX : chordX > -1.0F ? chordX : previousNPoint.x;
                            // Kind 500 notations sit on staveY; all others take the Y for their
                            // shifted pitch under previousKeySignature.
                            float noteY = clipboardNotation.kind == 500 ? this.stave.staveY : this.stave.getYForMidiNumber(clipboardNotation.index + clefOffset, previousKeySignature);
                            PointF notePoint = new PointF(noteX, noteY);
                            // A Y less than Score.minimumY cannot be placed. The notation is
                            // skipped and counted in pitchErrorCount, progress still advances, and
                            // previousNPoint takes this point so the next notation starts from the
                            // same x.
                            if (notePoint.y < Score.minimumY) {
                                Log.e("PasteSelectionTask", "pasteSelection() :: Pasting a notation resulted in an uncalculable Y location.");
                                i = index + 1;
                                this.pitchErrorCount++;
                                publishProgress((int) ((float) i / AppState.clipboard.size() * 100.0F));
                                chordTied = tiedChord;
                                previousNPoint = notePoint;
                                continue;
                            }

                            // Kind 0 notes outside mode 10 are flagged outOfRange when the pitch
                            // read back from their Y is above stave.maxWidth or below
                            // stave.defaultLineSpacing. The flag is copied onto each piece created
                            // for that note outside mode 10.
                            boolean outOfRange = clipboardNotation.kind == 0 && this.stave.mode != 10
                                    && (this.stave.getMidiNumberForY(notePoint.y) > this.stave.maxWidth || this.stave.getMidiNumberForY(notePoint.y) < this.stave.defaultLineSpacing);

                            List<Integer> currentDrawCommands;
                            // Only kind 0 notations supply their own draw commands; other kinds
                            // carry the previous list forward.
                            if (clipboardNotation.kind == 0) {
                                currentDrawCommands = clipboardNotation.drawCommands;
                                // When a note's commands contain both 10800 and 10899, a new list
                                // is built from 10800, the first of 10801 to 10808 that is
                                // present, and 10899. The pasted note receives that list, and
                                // extrasAdded later triggers the stave height check.
                                if (currentDrawCommands != null && currentDrawCommands.contains(10800) && clipboardNotation.drawCommands.contains(10899)) {
                                    extraDrawCommands = new ArrayList<Integer>();
                                    Notation.setDrawCommand(extraDrawCommands, 10800, true);
                                    if (currentDrawCommands.contains(10801)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10801, true);
                                    } else if (currentDrawCommands.contains(10802)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10802, true);
                                    } else if (currentDrawCommands.contains(10803)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10803, true);
                                    } else if (currentDrawCommands.contains(10804)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10804, true);
                                    } else if (currentDrawCommands.contains(10805)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10805, true);
                                    } else if (currentDrawCommands.contains(10806)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10806, true);
                                    } else if (currentDrawCommands.contains(10807)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10807, true);
                                    } else if (currentDrawCommands.contains(10808)) {
                                        Notation.setDrawCommand(extraDrawCommands, 10808, true);
                                    }
                                    Notation.setDrawCommand(extraDrawCommands, 10899, true);
                                    extrasAdded = true;
                                } else {
                                    // A note without that pair passes no extra commands, so no
                                    // extras from an earlier note reach this one.
                                    extraDrawCommands = null;
                                }
                            } else {
                                currentDrawCommands = previousDrawCommands;
                            }
                            previousDrawCommands = currentDrawCommands;

                            // Annotations are rebuilt as new TextNonMidi objects from text and
                            // type, so the pasted notation holds its own annotation objects
                            // instead of the clipboard's.
                            if (clipboardNotation.annotations != null) {
                                annotations = new ArrayList<TextNonMidi>();
                                for (TextNonMidi annotation : clipboardNotation.annotations) {
                                    String text = annotation.text;
                                    TextNonMidi.TextType style = annotation.type;
                                    annotations.add(new TextNonMidi(text, style));
                                }
                            }

                            int nextIndex;
                            boolean chordContinues;
                            // A kind 0 note that starts a tie is pasted as one combined duration:
                            // its own kind2 plus the kind2 of every tie end along its pitch. Those
                            // ends go into tiedIndexes so the loop skips them.
                            if (clipboardNotation.kind == 0 && currentDrawCommands != null && currentDrawCommands.contains(10500)) {
                                // Tied note: add up the duration of the whole tie
                                int tiedDuration = clipboardNotation.kind2;
                                // A note at the last clipboard position has no later tie end to
                                // collect, so tiedDuration stays at its own duration.
                                if (AppState.clipboard.size() > index + 1) {
                                    Notation nextReadyToPasteNotation;
                                    int nIndex = this.findTieEnd(this.clipboardNotations, index + 1, clipboardNotation.index);
                                    if (nIndex != -1) {
                                        nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                        if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                            tiedDuration += nextReadyToPasteNotation.kind2;
                                            this.tiedIndexes.add(nIndex);
                                        } else {
                                            Log.e("PasteSelectionTask", "pasteSelection() :: The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                        }
                                    } else {
                                        nextReadyToPasteNotation = null;
                                    }
                                    // Follows the chain while each tie end also opens a new tie.
                                    // Notes tied through three pieces of duration 4 give
                                    // tiedDuration 12.
                                    while (nextReadyToPasteNotation != null) {
                                        if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10500)) {
                                            nIndex = this.findTieEnd(this.clipboardNotations, nIndex + 1, clipboardNotation.index);
                                            if (nIndex != -1) {
                                                nextReadyToPasteNotation = AppState.clipboard.get(nIndex);
                                                if (nextReadyToPasteNotation.drawCommands != null && nextReadyToPasteNotation.drawCommands.contains(10501)) {
                                                    tiedDuration += nextReadyToPasteNotation.kind2;
                                                    this.tiedIndexes.add(nIndex);
                                                } else {
                                                    Log.e("PasteSelectionTask", "pasteSelection() :: [in while loop] The nextReadyToPasteNotation was not an end of a tie when it should have been - FIX!!!");
                                                }
                                            } else {
                                                nextReadyToPasteNotation = null;
                                            }
                                        } else {
                                            nextReadyToPasteNotation = null;
                                        }
                                    }
                                }

                                int durationOfBar;
                                // Later tied chord members reuse the fill measured for the first
                                // member. Others measure from the previous bar line to the next
                                // one, or use getDurationOfBarBefore when no bar line follows.
                                if (chordTieCount != 0 && currentChord) {
                                    durationOfBar = chordStartDurationOfBar;
                                } else {
                                    Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, notePoint.x);
                                    Notation nextBarLine = this.stave.getBarLineAfter(this.staveIndex, barLine);
                                    if (nextBarLine != null) {
                                        durationOfBar = this.stave.getDuration(this.stave.getBarBetween(this.staveIndex, barLine, nextBarLine));
                                    } else {
                                        durationOfBar = this.stave.getDurationOfBarBefore(this.staveIndex, barLine.position.x);
                                    }
                                    // Only the first tied chord member stores its measurement for
                                    // the members that follow.
                                    if (chordTieCount == 0) {
                                        chordStartDurationOfBar = durationOfBar;
                                    }
                                }

                                // A bar already over its limit adds the technical error group and
                                // sets pasteFailed, and the tie is still processed below.
                                if (durationOfBar > maximumDurationOfBar) {
                                    Log.e("PasteSelectionTask", "pasteSelection() :: [1] currentDurationOfBar > maximumDurationOfBar - Fix!!!");
                                    index = Integer.MAX_VALUE;
                                    AppState.pasteInProgress = false;
                                    errors.add(0, "Paste not possible.");
                                    errors.add(1, "Pasting was not possible because there was a technical problem (duration of bar too long) while adding the notations to paste into the selected stave. We apologise for the inconvenience.");
                                    errors.add(2, "Please try again.");
                                    errors.add(3, "" + this.stave.selectedIndex);
                                    this.pasteFailed = true;
                                }

                                // A tied duration that runs past the bar limit is written as
                                // pieces spread across bars, joined by ties.
                                if (durationOfBar + tiedDuration > maximumDurationOfBar) {
                                    // The tie goes across one or more bar lines
                                    int barsToCross = 1;
                                    if (durationOfBar + tiedDuration > maximumDurationOfBar * 2) {
                                        barsToCross = (durationOfBar + tiedDuration - (durationOfBar + tiedDuration) % maximumDurationOfBar) / maximumDurationOfBar;
                                        if ((durationOfBar + tiedDuration) % maximumDurationOfBar == 0) {
                                            barsToCross--;
                                        }
                                    }
                                    int segmentDuration = 0;
                                    int pasteIndex = index;
                                    int barIndex = 0;
                                    PointF segmentPoint = notePoint;
                                    int durationPasted = 0;
                                    int notationCount = 0;

                                    // Runs once per bar. barIndex 0 fills the rest of the first
                                    // bar, the last barIndex takes what remains, and any bar in
                                    // between takes a full bar; for 12+24 with limit 16 the parts
                                    // are 4, 16 and 4. Setting pasteIndex to Integer.MAX_VALUE
                                    // stops it early.
                                    while (barIndex <= barsToCross && durationPasted < tiedDuration && pasteIndex < Integer.MAX_VALUE) {
                                        if (barIndex == 0) {
                                            // Fill the rest of the current bar
                                            int firstDuration = maximumDurationOfBar - durationOfBar;
                                            float segmentX = pasteIndex == 0 ? this.startX : segmentPoint.x;
                                            ArrayList<Integer> notationExtrasToFillFirstPartOfNotationsDuration = new ArrayList<Integer>();
                                            // splitDuration breaks the room left into note values.
                                            // The offset passed is 0 when the next notation at
                                            // segmentX lies beyond the previous one; otherwise it
                                            // is the previous notation's kind2 plus the duration
                                            // before it in its bar.
                                            Notation previousNotation = this.stave.getPreviousNotation(this.staveIndex, segmentX);
                                            Bar segmentBar = this.stave.getBar(this.staveIndex, segmentX);
                                            if (previousNotation != null) {
                                                if (this.stave.findNextNotation(this.staveIndex, segmentX).position.x > previousNotation.position.x) {
                                                    notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, segmentBar, 0, AppState.durationMode);
                                                } else {
                                                    int durationBefore = this.stave.getDurationOfBarBeforeNotation(previousNotation);
                                                    notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, segmentBar, previousNotation.kind2 + durationBefore, AppState.durationMode);
                                                }
                                            } else {
                                                notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, segmentBar, 0, AppState.durationMode);
                                            }
                                            // No values for the room left means nothing can be
                                            // written there, so the paste returns the technical
                                            // error group.
                                            if (notationExtrasToFillFirstPartOfNotationsDuration.size() == 0) {
                                                Log.e("PasteSelectionTask", "pasteSelection() :: notationExtrasToFillFirstPartOfNotationsDuration.size() = " + notationExtrasToFillFirstPartOfNotationsDuration.size() + " - Fix!!!");
                                                AppState.pasteInProgress = false;
                                                errors.add(0, "Paste not possible.");
                                                errors.add(1, "Pasting was not possible because there was a technical problem (no notes/rests for duration) while adding the notations to paste into the selected stave.");
                                                errors.add(2, "Please try again.");
                                                errors.add(3, "" + this.stave.selectedIndex);
                                                this.pasteFailed = true;
                                                return errors;
                                            }

                                            // Working copies of the carried state; they are
                                            // written back to the outer variables once the bar is
                                            // done.
                                            float segmentChordX = chordX;
                                            List<Integer> drawCommands = extraDrawCommands;
                                            boolean tie = tieCarried;
                                            PointF point = segmentPoint;
                                            int count = notationCount;
                                            for (Integer value : notationExtrasToFillFirstPartOfNotationsDuration) {
                                                count++;
                                                List<Integer> dCommands;
                                                // Only the first piece keeps the extra commands,
                                                // taken from a copy with the tie codes removed.
                                                // Later pieces start with no commands.
                                                if (count > 1) {
                                                    dCommands = null;
                                                } else if (drawCommands != null) {
                                                    List<Integer> withoutTieStart = Notation.copyDrawCommands(drawCommands, 0);
                                                    withoutTieStart.remove(Integer.valueOf(10500));
                                                    List<Integer> withoutTieEnd = Notation.copyDrawCommands(withoutTieStart, 1);
                                                    withoutTieEnd.remove(Integer.valueOf(10501));
                                                    dCommands = Notation.toDrawCommandList(withoutTieEnd);
                                                } else {
                                                    dCommands = drawCommands;
                                                }
                                                if (dCommands == null) {
                                                    dCommands = new ArrayList<Integer>();
                                                }
                                                boolean nextTie;
                                                // Tie codes chain the pieces. A single piece opens a
                                                // tie, after ending a carried one. With two or more
                                                // pieces, the first opens a tie (ending a carried
                                                // one first), middle pieces end and reopen, and the
                                                // last ends and reopens so the tie runs on into the
                                                // next bar. Two pieces with no carried tie give
                                                // [10500] and then [10501, 10500].
                                                if (count == 1 && !tie && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = true;
                                                } else if (count == 1 && tie && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = true;
                                                } else {
                                                    nextTie = tie;
                                                }
                                                if (count == 1 && !nextTie && notationExtrasToFillFirstPartOfNotationsDuration.size() > 1) {
                                                    dCommands.add(Integer.valueOf(10500));
                                                } else if (count == 1 && nextTie && notationExtrasToFillFirstPartOfNotationsDuration.size() > 1) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = false;
                                                }
                                                if (count > 1 && count < notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                } else if (count > 1 && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = true;
                                                }

                                                // In mode 10 the piece goes on staveY with the
                                                // instrument's standardRangeLowestMidi as its pitch.
                                                // Other modes use the shifted clipboard pitch and
                                                // the computed point.
                                                if (this.stave.mode == 10) {
                                                    this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(point.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, dCommands,
                                                            count == 1 ? annotations : null, false, true, true, false, null);
                                                    if (count == 1) {
                                                        this.firstPasted = this.lastPasted;
                                                    }
                                                } else {
                                                    // When notations already exist at this x for this
                                                    // value, the new piece takes their x and so joins
                                                    // them.
                                                    ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, value.intValue(), point.x);
                                                    if (!existingNotations.isEmpty()) {
                                                        point.x = existingNotations.get(0).position.x;
                                                    }
                                                    this.lastPasted = this.stave.addNotation(clipboardNotation.kind, value, this.staveIndex, point, clipboardNotation.index + clefOffset,
                                                            dCommands, count == 1 && existingNotations.isEmpty() ? annotations : null, chordTieCount > 0,
                                                            true, true, false, null);
                                                    this.lastPasted.outOfRange = outOfRange;
                                                    if (count == 1) {
                                                        this.firstPasted = this.lastPasted;
                                                    }
                                                }
                                                // Adding a piece that ends a tie updates and
                                                // refreshes the score's ties straight away, before
                                                // the next piece is added.
                                                if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501)) {
                                                    Score.updateTies();
                                                    Score.refresh();
                                                }
                                                if (!AppState.silentMode) {
                                                    pastedNotations.add(this.lastPasted);
                                                }
                                                // The next piece starts where this one ends: its x
                                                // plus its width.
                                                PointF nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, point.y);
                                                // The opening piece of the first tied chord member
                                                // records its x, so the other members of that chord
                                                // are placed there.
                                                segmentChordX = count == 1 && tiedChord && chordTieCount == 0 ? this.lastPasted.position.x : segmentChordX;
                                                drawCommands = dCommands;
                                                tie = nextTie;
                                                point = nextPoint;
                                            }

                                            // Add a bar line if there is none after the new notations
                                            Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, this.lastPasted.position.x);
                                            boolean barLineAdded = false;
                                            if (this.stave.getBarLineAfter(this.staveIndex, barLine) == null) {
                                                if (barLine.getBarNumber(barLine) - 1 == Score.selectedBar) {
                                                    int barLineCode;
                                                    if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                        barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                                    } else {
                                                        barLineCode = 10312;
                                                    }
                                                    if (this.stave.mode == 10) {
                                                        this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null,
                                                                null, false, false, false, false, null);
                                                    } else {
                                                        this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY), -1, null,
                                                                null, false, false, false, false, null);
                                                    }
                                                    // The earlier note at the clipboard note's voice, x
                                                    // and pitch has its tie removed through removeTie
                                                    // when it still starts one.
                                                    Notation tiedNotation = this.stave.getPreviousNoteAtIndex(clipboardNotation.voice, clipboardNotation.position.x, clipboardNotation.index);
                                                    if (tiedNotation != null && tiedNotation.drawCommands != null && tiedNotation.drawCommands.contains(10500)) {
                                                        this.stave.removeTie(tiedNotation, tiedNotation.index);
                                                    }
                                                    // pasteIndex + 1 below the clipboard size means
                                                    // clipboard notations remain after this bar line.
                                                    // Setting pasteIndex to Integer.MAX_VALUE ends the
                                                    // segment loop and, through nextIndex, the main
                                                    // loop, with the "end of the score" message.
                                                    if (pasteIndex + 1 < AppState.clipboard.size()) {
                                                        pasteIndex = Integer.MAX_VALUE;
                                                        AppState.pasteInProgress = false;
                                                        errors.add(0, "Paste could not be completed.");
                                                        errors.add(1, "The end of the score was reached before the paste could be completed.");
                                                        errors.add(2, "Please try again.");
                                                        errors.add(3, "" + this.stave.selectedIndex);
                                                    }
                                                    barLineAdded = true;
                                                } else {
                                                    // A tie may not continue into a bar that has an
                                                    // entry in Score.keyStates. Such a tie fails the
                                                    // paste with the "ties across repeats" group.
                                                    if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10500)
                                                            && Score.keyStates.containsKey((barLine.getBarNumber(barLine) - 1) * -1)) {
                                                        errors.add(0, "Paste not possible.");
                                                        errors.add(1, "Ties across repeats are not allowed in this version of " + AppState.appName + ".");
                                                        errors.add(2, "Please make a new selection and/or try again.");
                                                        errors.add(3, "" + this.stave.selectedIndex);
                                                        this.pasteFailed = true;
                                                        return errors;
                                                    }
                                                    int barLineCode;
                                                    if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                        barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                                    } else {
                                                        barLineCode = 10311;
                                                    }
                                                    if (this.stave.mode == 10) {
                                                        this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null,
                                                                null, false, false, false, false, null);
                                                    } else {
                                                        this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY), -1, null,
                                                                null, false, false, false, false, null);
                                                    }
                                                    barLineAdded = true;
                                                }
                                            }

                                            // The next segment starts after the notation that
                                            // follows the last one pasted; failing that, after
                                            // getFollowingNotation's result; then after the new
                                            // bar line; then after the next bar line. If none of
                                            // these exists, the point stays where it is.
                                            Notation nextNotation = this.stave.getNextNotation(this.staveIndex, this.lastPasted.position.x);
                                            Notation followingNotation = this.stave.getFollowingNotation(this.staveIndex, this.lastPasted.position.x);
                                            PointF nextPoint;
                                            if (nextNotation != null) {
                                                nextPoint = new PointF(nextNotation.position.x + nextNotation.width, point.y);
                                            } else if (followingNotation != null) {
                                                nextPoint = new PointF(followingNotation.position.x + followingNotation.width, point.y);
                                            } else if (barLineAdded) {
                                                nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, point.y);
                                            } else {
                                                Notation nextBarLineAfterNewNotation = this.stave.findNextBarLine(this.lastPasted.voice, this.lastPasted.position.x);
                                                if (nextBarLineAfterNewNotation != null) {
                                                    nextPoint = new PointF(nextBarLineAfterNewNotation.width + nextBarLineAfterNewNotation.position.x, point.y);
                                                } else {
                                                    Log.e("PasteSelectionTask", "pasteSelection() :: [4] nextBarLineAfterNewNotation was null. Fix!!! ");
                                                    nextPoint = point;
                                                }
                                            }
                                            // When a notation follows the pasted pieces, the
                                            // earlier note at the clipboard note's voice, x and
                                            // pitch loses its tie start code.
                                            if (nextNotation != null || followingNotation != null) {
                                                Notation tiedNotation = this.stave.getPreviousNoteAtIndex(clipboardNotation.voice, clipboardNotation.position.x, clipboardNotation.index);
                                                if (tiedNotation != null && tiedNotation.drawCommands != null && tiedNotation.drawCommands.contains(10500)) {
                                                    tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                                }
                                            }
                                            barIndex++;
                                            // segmentDuration is still 0 at barIndex 0, so
                                            // durationPasted becomes firstDuration: 4 in the
                                            // example of a 12 fill with limit 16.
                                            durationPasted = firstDuration + segmentDuration;
                                            notationCount = count;
                                            extraDrawCommands = drawCommands;
                                            tieCarried = tie;
                                            segmentPoint = nextPoint;
                                            chordX = segmentChordX;
                                        } else {
                                            // Fill the following bars
                                            int duration;
                                            // Middle bars take a full bar and the last bar takes
                                            // what is left. For tiedDuration 24 after 4 and 16
                                            // have been pasted, that is 4.
                                            if (barIndex == barsToCross) {
                                                duration = tiedDuration - durationPasted;
                                            } else {
                                                duration = maximumDurationOfBar;
                                            }
                                            ArrayList<Integer> fillValues = new ArrayList<Integer>();
                                            // Bars after the first start empty, so splitDuration
                                            // is given an offset of 0.
                                            Bar segmentBar = this.stave.getBar(this.staveIndex, pasteIndex == 0 ? this.startX : segmentPoint.x);
                                            fillValues = Notation.splitDuration(duration, this.stave, segmentBar, 0, AppState.durationMode);
                                            int count = 0;
                                            List<Integer> drawCommands = extraDrawCommands;
                                            boolean tie = tieCarried;
                                            PointF point = segmentPoint;
                                            for (Integer value : fillValues) {
                                                count++;
                                                List<Integer> dCommands = new ArrayList<Integer>();
                                                boolean nextTie;
                                                // A single piece ends the carried tie and reopens it
                                                // unless this is the last bar. With several pieces,
                                                // the first ends and reopens, middle ones end and
                                                // reopen, and the last ends and reopens only before
                                                // the last bar. One piece in the last bar gets just
                                                // [10501].
                                                if (count == 1 && tie && count == fillValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    if (barIndex < barsToCross) {
                                                        dCommands.add(Integer.valueOf(10500));
                                                        nextTie = true;
                                                    } else {
                                                        nextTie = false;
                                                    }
                                                } else {
                                                    nextTie = tie;
                                                }
                                                if (count == 1 && nextTie && fillValues.size() > 1) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = false;
                                                }
                                                if (count > 1 && count < fillValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                } else if (count > 1 && count == fillValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    if (barIndex < barsToCross) {
                                                        dCommands.add(Integer.valueOf(10500));
                                                        nextTie = true;
                                                    } else {
                                                        nextTie = false;
                                                    }
                                                }
                                                // Continuation pieces in later bars carry no
                                                // annotations; only the opening piece gets them.
                                                if (this.stave.mode == 10) {
                                                    this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(point.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, dCommands,
                                                            null, false, true, true, false, null);
                                                } else {
                                                    ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, value.intValue(), point.x);
                                                    if (!existingNotations.isEmpty()) {
                                                        point.x = existingNotations.get(0).position.x;
                                                    }
                                                    this.lastPasted = this.stave.addNotation(clipboardNotation.kind, value, this.staveIndex, point, clipboardNotation.index + clefOffset,
                                                            dCommands, null, chordTieCount > 0, true, true, false, null);
                                                    this.lastPasted.outOfRange = outOfRange;
                                                }
                                                if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501)) {
                                                    Score.updateTies();
                                                    Score.refresh();
                                                }
                                                if (!AppState.silentMode) {
                                                    pastedNotations.add(this.lastPasted);
                                                }
                                                PointF nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, point.y);
                                                tie = nextTie;
                                                point = nextPoint;
                                                drawCommands = dCommands;
                                            }
                                            // Bar lines are added only between bars. The last
                                            // segment leaves segmentPoint after its final piece
                                            // without raising barIndex, and durationPasted
                                            // reaching tiedDuration ends the loop.
                                            if (barIndex < barsToCross) {
                                                Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, this.lastPasted.position.x);
                                                boolean barLineAdded = false;
                                                if (this.stave.getBarLineAfter(this.staveIndex, barLine) == null) {
                                                    if (barLine.getBarNumber(barLine) - 1 == Score.selectedBar) {
                                                        int barLineCode;
                                                        if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                            barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                                        } else {
                                                            barLineCode = 10312;
                                                        }
                                                        if (this.stave.mode == 10) {
                                                            this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY - Stave.unitSize * 1.0F), -1,
                                                                    null, null, false, false, false, false, null);
                                                        } else {
                                                            this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY), -1,
                                                                    null, null, false, false, false, false, null);
                                                        }
                                                        // Here the tie start is removed from the notation
                                                        // just before the new bar line, which is the last
                                                        // piece pasted.
                                                        Notation previousAddedNewNotation = this.stave.getPreviousNotation(this.staveIndex, this.lastPasted.position.x);
                                                        if (previousAddedNewNotation != null && previousAddedNewNotation.drawCommands != null && previousAddedNewNotation.drawCommands.contains(10500)) {
                                                            previousAddedNewNotation.drawCommands.remove(Integer.valueOf(10500));
                                                        } else {
                                                            Log.e("PasteSelectionTask", "pasteSelection() :: Could not remove the NOTATION_CODE_TIE_START from previousAddedNewNotation - Fix!!!");
                                                        }
                                                        if (pasteIndex + 1 < AppState.clipboard.size()) {
                                                            pasteIndex = Integer.MAX_VALUE;
                                                            AppState.pasteInProgress = false;
                                                            errors.add(0, "Paste could not be completed.");
                                                            errors.add(1, "The end of the score was reached before the paste could be completed.");
                                                            errors.add(2, "Please try again.");
                                                            errors.add(3, "" + this.stave.selectedIndex);
                                                        }
                                                        barLineAdded = true;
                                                    } else {
                                                        if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null
                                                                && this.lastPasted.drawCommands.contains(10500)
                                                                && Score.keyStates.containsKey((barLine.getBarNumber(barLine) - 1) * -1)) {
                                                            errors.add(0, "Paste not possible.");
                                                            errors.add(1, "Ties across repeats are not allowed in this version of " + AppState.appName + ".");
                                                            errors.add(2, "Please make a new selection and/or try again.");
                                                            errors.add(3, "" + this.stave.selectedIndex);
                                                            this.pasteFailed = true;
                                                            return errors;
                                                        }
                                                        int barLineCode;
                                                        if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                            barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                                        } else {
                                                            barLineCode = 10311;
                                                        }
                                                        if (this.stave.mode == 10) {
                                                            this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY - Stave.unitSize * 1.0F), -1,
                                                                    null, null, false, false, false, false, null);
                                                        } else {
                                                            this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(point.x, this.stave.staveY), -1,
                                                                    null, null, false, false, false, false, null);
                                                        }
                                                        barLineAdded = true;
                                                    }
                                                }
                                                Notation nextNotation = this.stave.getNextNotation(this.staveIndex, this.lastPasted.position.x);
                                                Notation followingNotation = this.stave.getFollowingNotation(this.staveIndex, this.lastPasted.position.x);
                                                PointF nextPoint;
                                                if (nextNotation != null) {
                                                    nextPoint = new PointF(nextNotation.position.x + nextNotation.width, point.y);
                                                } else if (followingNotation != null) {
                                                    nextPoint = new PointF(followingNotation.position.x + followingNotation.width, point.y);
                                                } else if (barLineAdded) {
                                                    nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, point.y);
                                                } else {
                                                    Notation nextBarLineAfterNewNotation = this.stave.findNextBarLine(this.lastPasted.voice, this.lastPasted.position.x);
                                                    if (nextBarLineAfterNewNotation != null) {
                                                        nextPoint = new PointF(nextBarLineAfterNewNotation.width + nextBarLineAfterNewNotation.position.x, point.y);
                                                    } else {
                                                        Log.e("PasteSelectionTask", "pasteSelection() :: [4] nextBarLineAfterNewNotation was null. Fix!!! ");
                                                        nextPoint = point;
                                                    }
                                                }
                                                if (nextNotation != null || followingNotation != null) {
                                                    // In later bars the earlier tied note is found with
                                                    // findClosestBeforeOfType, matching the clipboard
                                                    // note's voice, x and pitch.
                                                    Notation tiedNotation = this.stave.findClosestBeforeOfType(clipboardNotation.voice, clipboardNotation.position.x, clipboardNotation.index);
                                                    if (tiedNotation != null && tiedNotation.drawCommands != null && tiedNotation.drawCommands.contains(10500)) {
                                                        tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                                    }
                                                }
                                                barIndex++;
                                                segmentPoint = nextPoint;
                                            } else {
                                                segmentPoint = point;
                                            }
                                            // Written back so the next bar continues the tie chain
                                            // with the right point, state and total.
                                            segmentDuration = duration;
                                            notationCount = count;
                                            durationPasted = durationPasted + duration;
                                            tieCarried = tie;
                                            extraDrawCommands = drawCommands;
                                        }
                                    }
                                    // The tie path hands back where the main loop resumes:
                                    // pasteIndex, which is index unless the paste was stopped.
                                    chordContinues = currentChord;
                                    nextIndex = pasteIndex;
                                    previousNPoint = segmentPoint;
                                } else {
                                    // A tie that fits inside the bar becomes a single notation
                                    // when getValueForDuration finds one value for the summed
                                    // duration. A result of -1 means no single value matches, so
                                    // tied pieces are used instead.
                                    Integer noteValue = Notation.getValueForDuration(tiedDuration, true);
                                    if (noteValue.intValue() == -1) {
                                        // No single note has the tied duration, so it is made of several tied notes
                                        float fillX = index == 0 ? this.startX : notePoint.x;
                                        ArrayList<Integer> fillValues = new ArrayList<Integer>();
                                        // The same offset rule as for the first bar of a long tie
                                        // decides where splitDuration starts counting within the
                                        // bar.
                                        Notation previousNotation = this.stave.getPreviousNotation(this.staveIndex, fillX);
                                        Bar fillBar = this.stave.getBar(this.staveIndex, fillX);
                                        if (previousNotation != null) {
                                            if (this.stave.findNextNotation(this.staveIndex, fillX).position.x > previousNotation.position.x) {
                                                fillValues = Notation.splitDuration(tiedDuration, this.stave, fillBar, 0, AppState.durationMode);
                                            } else {
                                                int durationBefore = this.stave.getDurationOfBarBeforeNotation(previousNotation);
                                                fillValues = Notation.splitDuration(tiedDuration, this.stave, fillBar, previousNotation.kind2 + durationBefore, AppState.durationMode);
                                            }
                                        } else {
                                            fillValues = Notation.splitDuration(tiedDuration, this.stave, fillBar, 0, AppState.durationMode);
                                        }
                                        int count = 0;
                                        // The pieces are laid out from notePoint, and
                                        // previousNPoint moves along with them.
                                        previousNPoint = notePoint;
                                        boolean tie = false;
                                        for (Integer value : fillValues) {
                                            count++;
                                            // Pieces after the first start with fresh lists; the
                                            // first keeps the extras without their tie codes.
                                            if (count > 1) {
                                                extraDrawCommands = null;
                                            } else if (extraDrawCommands != null) {
                                                List<Integer> withoutTieStart = Notation.copyDrawCommands(extraDrawCommands, 0);
                                                withoutTieStart.remove(Integer.valueOf(10500));
                                                List<Integer> withoutTieEnd = Notation.copyDrawCommands(withoutTieStart, 1);
                                                withoutTieEnd.remove(Integer.valueOf(10501));
                                                extraDrawCommands = Notation.toDrawCommandList(withoutTieEnd);
                                            }
                                            if (extraDrawCommands == null) {
                                                extraDrawCommands = new ArrayList<Integer>();
                                            }
                                            // Inside one bar the chain is closed: the first piece
                                            // opens, middle pieces end and reopen, and the last
                                            // only ends. Three pieces give [10500], [10501, 10500]
                                            // and [10501].
                                            if (count == 1 && tie && count == fillValues.size()) {
                                                extraDrawCommands.add(Integer.valueOf(10501));
                                                tie = false;
                                            }
                                            boolean nextTie;
                                            if (count == 1 && !tie && fillValues.size() > 1) {
                                                extraDrawCommands.add(Integer.valueOf(10500));
                                                nextTie = true;
                                            } else if (count == 1 && tie && fillValues.size() > 1) {
                                                extraDrawCommands.add(Integer.valueOf(10501));
                                                extraDrawCommands.add(Integer.valueOf(10500));
                                                nextTie = false;
                                            } else {
                                                nextTie = tie;
                                            }
                                            if (count > 1 && count < fillValues.size()) {
                                                extraDrawCommands.add(Integer.valueOf(10501));
                                                extraDrawCommands.add(Integer.valueOf(10500));
                                            } else if (count > 1 && count == fillValues.size()) {
                                                extraDrawCommands.add(Integer.valueOf(10501));
                                            }
                                            if (this.stave.mode == 10) {
                                                this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(previousNPoint.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, extraDrawCommands,
                                                        count == 1 ? annotations : null, false, true, true, false, null);
                                            } else {
                                                // The first piece of a later tied chord member goes
                                                // to chordX; other pieces follow previousNPoint. An
                                                // existing notation there for this value moves
                                                // previousNPoint to its x.
                                                ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, value.intValue(),
                                                        count == 1 ? chordX > -1.0F ? chordX : previousNPoint.x : previousNPoint.x);
                                                if (!existingNotations.isEmpty()) {
                                                    previousNPoint.x = existingNotations.get(0).position.x;
                                                }
                                                float x = count == 1 ? chordX > -1.0F ? chordX : previousNPoint.x : previousNPoint.x;
                                                this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(x, previousNPoint.y), clipboardNotation.index + clefOffset, extraDrawCommands,
                                                        count == 1 && existingNotations.isEmpty() ? annotations : null, chordTieCount > 0, true, true,
                                                        false, null);
                                                this.lastPasted.outOfRange = outOfRange;
                                            }
                                            if (count == 1) {
                                                this.firstPasted = this.lastPasted;
                                            }
                                            if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501)) {
                                                Score.updateTies();
                                                Score.refresh();
                                            }
                                            if (!AppState.silentMode) {
                                                pastedNotations.add(this.lastPasted);
                                            }
                                            PointF nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, previousNPoint.y);
                                            // The opening piece of the first tied chord member
                                            // records its x for the other members.
                                            chordX = count == 1 && tiedChord && chordTieCount == 0 ? this.lastPasted.position.x : chordX;
                                            previousNPoint = nextPoint;
                                            tie = nextTie;
                                        }
                                        // The chain closed inside this bar, so no tie is carried
                                        // into the next notation.
                                        tieCarried = false;
                                        chordContinues = currentChord;
                                        nextIndex = index;
                                    } else {
                                        // The whole tie collapses into one notation whose value
                                        // matches the summed duration, with the extra commands and
                                        // annotations attached.
                                        if (this.stave.mode == 10) {
                                            this.lastPasted = this.stave.addNotation(0, noteValue, this.staveIndex, new PointF(notePoint.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, extraDrawCommands, annotations,
                                                    false, true, true, false, null);
                                        } else {
                                            ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, noteValue.intValue(), notePoint.x);
                                            if (!existingNotations.isEmpty()) {
                                                notePoint.x = existingNotations.get(0).position.x;
                                            }
                                            this.lastPasted = this.stave.addNotation(0, noteValue, this.staveIndex, notePoint, clipboardNotation.index + clefOffset, extraDrawCommands,
                                                    existingNotations.isEmpty() ? annotations : null, chordTieCount > 0, true, true, false, null);
                                            this.lastPasted.outOfRange = outOfRange;
                                        }
                                        this.firstPasted = this.lastPasted;
                                        if (!AppState.silentMode) {
                                            pastedNotations.add(this.lastPasted);
                                        }
                                        // When the next clipboard notation shares this x, the
                                        // position stays put so the chord member lands on the same
                                        // x; otherwise it moves past the new notation.
                                        if (index + 1 < AppState.clipboard.size() && clipboardNotation.position.x == AppState.clipboard.get(index + 1).position.x) {
                                            previousNPoint = new PointF(this.lastPasted.position.x, notePoint.y);
                                            chordContinues = currentChord;
                                        } else {
                                            previousNPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, notePoint.y);
                                            chordContinues = false;
                                        }
                                        nextIndex = index;
                                    }
                                }
                                // Progress is nextIndex as a percentage of the clipboard size;
                                // after 3 of 12 notations it is 25.
                                if (nextIndex < Integer.MAX_VALUE) {
                                    nextIndex++;
                                    publishProgress((int) ((float) nextIndex / AppState.clipboard.size() * 100.0F));
                                }
                            } else {
                                // A notation that does not start a tie: the bar fill is measured
                                // the same way as for tied notes.
                                int durationOfBar;
                                if (chordTieCount != 0 && currentChord) {
                                    durationOfBar = chordStartDurationOfBar;
                                } else {
                                    Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, notePoint.x);
                                    Notation nextBarLine = this.stave.getBarLineAfter(this.staveIndex, barLine);
                                    if (nextBarLine != null) {
                                        durationOfBar = this.stave.getDuration(this.stave.getBarBetween(this.staveIndex, barLine, nextBarLine));
                                    } else {
                                        durationOfBar = this.stave.getDurationOfBarBefore(this.staveIndex, barLine.position.x);
                                    }
                                    if (chordTieCount == 0) {
                                        chordStartDurationOfBar = durationOfBar;
                                    }
                                }
                                // An over-full bar adds the technical error group and sets
                                // pasteFailed; the notation is still handled below.
                                if (durationOfBar > maximumDurationOfBar) {
                                    Log.e("PasteSelectionTask", "pasteSelection() :: [2] currentDurationOfBar > maximumDurationOfBar - Fix!!!");
                                    index = Integer.MAX_VALUE;
                                    AppState.pasteInProgress = false;
                                    errors.add(0, "Paste not possible.");
                                    errors.add(1, "Pasting was not possible because there was a technical problem (duration of bar too long) while adding the notations to paste into the selected stave. We apologise for the inconvenience.");
                                    errors.add(2, "Please try again.");
                                    errors.add(3, "" + this.stave.selectedIndex);
                                    this.pasteFailed = true;
                                }

                                // A notation longer than the room left is split. The part that
                                // fits fills the current bar, a bar line is added if none follows,
                                // and the rest goes into the next bar. With limit 16, fill 12 and
                                // kind2 8, 4 goes before the bar line and 4 after.
                                if (clipboardNotation.kind2 + durationOfBar > maximumDurationOfBar) {
                                    // The notation goes over the bar line, so it is split into tied notations
                                    int firstDuration = maximumDurationOfBar - durationOfBar;
                                    float fillX = index == 0 ? this.startX : notePoint.x;
                                    ArrayList<Integer> notationExtrasToFillFirstPartOfNotationsDuration = new ArrayList<Integer>();
                                    Notation previousNotation = this.stave.getPreviousNotation(this.staveIndex, fillX);
                                    Bar fillBar = this.stave.getBar(this.staveIndex, fillX);
                                    if (previousNotation != null) {
                                        if (this.stave.findNextNotation(this.staveIndex, fillX).position.x > previousNotation.position.x) {
                                            notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, fillBar, 0, AppState.durationMode);
                                        } else {
                                            int durationBefore = this.stave.getDurationOfBarBeforeNotation(previousNotation);
                                            notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, fillBar, previousNotation.kind2 + durationBefore, AppState.durationMode);
                                        }
                                    } else {
                                        notationExtrasToFillFirstPartOfNotationsDuration = Notation.splitDuration(firstDuration, this.stave, fillBar, 0, AppState.durationMode);
                                    }
                                    // When no values fit, pasteIndex becomes Integer.MAX_VALUE.
                                    // The piece loop then adds nothing, the remainder is skipped,
                                    // and the main loop ends.
                                    int pasteIndex;
                                    if (notationExtrasToFillFirstPartOfNotationsDuration.size() == 0) {
                                        Log.e("PasteSelectionTask", "pasteSelection() :: notationExtrasToFillFirstPartOfNotationsDuration.size() = " + notationExtrasToFillFirstPartOfNotationsDuration.size() + " - Fix!!!");
                                        pasteIndex = Integer.MAX_VALUE;
                                        AppState.pasteInProgress = false;
                                        errors.add(0, "Paste not possible.");
                                        errors.add(1, "Pasting was not possible because there was a technical problem (no notes or rests for duration) while adding the notations to paste into the selected stave. We apologise for the inconvenience.");
                                        errors.add(2, "Please try again.");
                                        errors.add(3, "" + this.stave.selectedIndex);
                                        this.pasteFailed = true;
                                    } else {
                                        pasteIndex = index;
                                    }
                                    int count = 0;
                                    boolean tie = tieCarried;
                                    List<Integer> drawCommands = extraDrawCommands;
                                    for (Integer value : notationExtrasToFillFirstPartOfNotationsDuration) {
                                        count++;
                                        List<Integer> dCommands;
                                        if (count > 1) {
                                            dCommands = null;
                                        } else if (drawCommands != null) {
                                            List<Integer> withoutTieStart = Notation.copyDrawCommands(drawCommands, 0);
                                            withoutTieStart.remove(Integer.valueOf(10500));
                                            List<Integer> withoutTieEnd = Notation.copyDrawCommands(withoutTieStart, 1);
                                            withoutTieEnd.remove(Integer.valueOf(10501));
                                            dCommands = Notation.toDrawCommandList(withoutTieEnd);
                                        } else {
                                            dCommands = drawCommands;
                                        }
                                        boolean nextTie;
                                        // Only kind 0 pieces get tie codes, following the same
                                        // rules as the first bar of a long tie. Pieces of other
                                        // kinds are written without ties.
                                        if (clipboardNotation.kind == 0) {
                                            if (dCommands == null) {
                                                dCommands = new ArrayList<Integer>();
                                            }
                                            if (count == 1 && !tie && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                dCommands.add(Integer.valueOf(10500));
                                                nextTie = true;
                                            } else if (count == 1 && tie && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                dCommands.add(Integer.valueOf(10501));
                                                dCommands.add(Integer.valueOf(10500));
                                                nextTie = true;
                                            } else {
                                                nextTie = tie;
                                            }
                                            if (count == 1 && !nextTie && notationExtrasToFillFirstPartOfNotationsDuration.size() > 1) {
                                                dCommands.add(Integer.valueOf(10500));
                                            } else if (count == 1 && nextTie && notationExtrasToFillFirstPartOfNotationsDuration.size() > 1) {
                                                dCommands.add(Integer.valueOf(10501));
                                                dCommands.add(Integer.valueOf(10500));
                                                nextTie = false;
                                            }
                                            if (count > 1 && count < notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                dCommands.add(Integer.valueOf(10501));
                                                dCommands.add(Integer.valueOf(10500));
                                            } else if (count > 1 && count == notationExtrasToFillFirstPartOfNotationsDuration.size()) {
                                                dCommands.add(Integer.valueOf(10501));
                                                dCommands.add(Integer.valueOf(10500));
                                                nextTie = true;
                                            }
                                        } else {
                                            nextTie = false;
                                        }
                                        // In mode 10, kind 500 pieces go two units from staveY
                                        // with index -2, and their value is converted through
                                        // getDurationOfValue and getValueForDuration.
                                        if (this.stave.mode == 10) {
                                            if (clipboardNotation.kind == 0) {
                                                this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(notePoint.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, dCommands,
                                                        count == 1 ? annotations : null, false, true, true, false, null);
                                                if (count == 1) {
                                                    this.firstPasted = this.lastPasted;
                                                }
                                            } else if (clipboardNotation.kind == 500) {
                                                this.lastPasted = this.stave.addNotation(500, Notation.getValueForDuration(Notation.getDurationOfValue(500, value), false), this.staveIndex,
                                                        new PointF(notePoint.x, this.stave.staveY - Stave.unitSize * 2.0F), -2, null,
                                                        count == 1 ? annotations : null, false, true, true, true, null);
                                            }
                                        } else if (clipboardNotation.kind == 0) {
                                            ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, value.intValue(), notePoint.x);
                                            if (!existingNotations.isEmpty()) {
                                                notePoint.x = existingNotations.get(0).position.x;
                                            }
                                            this.lastPasted = this.stave.addNotation(clipboardNotation.kind, value, this.staveIndex, notePoint, clipboardNotation.index + clefOffset, dCommands,
                                                    count == 1 && existingNotations.isEmpty() ? annotations : null, chordTieCount > 0, true, true,
                                                    false, null);
                                            this.lastPasted.outOfRange = outOfRange;
                                            if (count == 1) {
                                                this.firstPasted = this.lastPasted;
                                            }
                                        } else if (clipboardNotation.kind == 500) {
                                            // Outside mode 10, the kind 500 value is first raised
                                            // by 500 and then converted through getDurationOfValue
                                            // and getValueForDuration.
                                            this.lastPasted = this.stave.addNotation(clipboardNotation.kind,
                                                    Integer.valueOf(Notation.getValueForDuration(Notation.getDurationOfValue(500,
                                                    Integer.valueOf(value.intValue() + 500)), false)), this.staveIndex, notePoint, -2,
                                                    null, count == 1 ? annotations : null, false, true, true, true, null);
                                        }
                                        if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501)) {
                                            Score.updateTies();
                                            Score.refresh();
                                        }
                                        if (!AppState.silentMode) {
                                            pastedNotations.add(this.lastPasted);
                                        }
                                        PointF nextPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, notePoint.y);
                                        // For a tied chord, the x just after the first piece is
                                        // kept as chordX when chordTieCount is 1.
                                        chordX = count == 1 && tiedChord && chordTieCount == 1 ? nextPoint.x : chordX;
                                        drawCommands = dCommands;
                                        tie = nextTie;
                                        notePoint = nextPoint;
                                    }

                                    // Add a bar line if there is none after the new notations
                                    Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, this.lastPasted.position.x);
                                    boolean barLineAdded = false;
                                    if (this.stave.getBarLineAfter(this.staveIndex, barLine) == null) {
                                        if (barLine.getBarNumber(barLine) - 1 == Score.selectedBar) {
                                            int barLineCode;
                                            if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                            } else {
                                                barLineCode = 10312;
                                            }
                                            if (this.stave.mode == 10) {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(notePoint.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null, null,
                                                        false, false, false, false, null);
                                            } else {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(notePoint.x, this.stave.staveY), -1, null, null,
                                                        false, false, false, false, null);
                                            }
                                            // The notation whose tie start is removed depends on
                                            // kind. For notes it is the notation just before the
                                            // new bar line; for kind 500 it is the previous note
                                            // at the bar line's index.
                                            Notation previousAddedNewNotation = null;
                                            if (clipboardNotation.kind == 0) {
                                                previousAddedNewNotation = this.stave.getPreviousNotation(this.staveIndex, this.lastPasted.position.x);
                                            } else if (clipboardNotation.kind == 500) {
                                                previousAddedNewNotation = this.stave.getPreviousNoteAtIndex(this.staveIndex, this.lastPasted.position.x, this.lastPasted.index);
                                            }
                                            if (previousAddedNewNotation != null && previousAddedNewNotation.drawCommands != null && previousAddedNewNotation.drawCommands.contains(10500)) {
                                                previousAddedNewNotation.drawCommands.remove(Integer.valueOf(10500));
                                            } else {
                                                Log.e("PasteSelectionTask", "pasteSelection() :: Could not remove the NOTATION_CODE_TIE_START from previousAddedNewNotation - Fix!!!");
                                            }
                                            if (pasteIndex + 1 < AppState.clipboard.size()) {
                                                pasteIndex = Integer.MAX_VALUE;
                                                AppState.pasteInProgress = false;
                                                errors.add(0, "Paste could not be completed.");
                                                errors.add(1, "The end of the score was reached before the paste could be completed.");
                                                errors.add(2, "Please try again.");
                                                errors.add(3, "" + this.stave.selectedIndex);
                                            }
                                            barLineAdded = true;
                                        } else {
                                            if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10500)
                                                    && Score.keyStates.containsKey((barLine.getBarNumber(barLine) - 1) * -1)) {
                                                errors.add(0, "Paste not possible.");
                                                errors.add(1, "Ties across repeats are not allowed in this version of " + AppState.appName + ".");
                                                errors.add(2, "Please make a new selection and/or try again.");
                                                errors.add(3, "" + this.stave.selectedIndex);
                                                this.pasteFailed = true;
                                                return errors;
                                            }
                                            int barLineCode;
                                            if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                            } else {
                                                barLineCode = 10311;
                                            }
                                            if (this.stave.mode == 10) {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(notePoint.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null, null,
                                                        false, false, false, false, null);
                                            } else {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(notePoint.x, this.stave.staveY), -1, null, null,
                                                        false, false, false, false, null);
                                            }
                                            barLineAdded = true;
                                        }
                                    }
                                    Notation nextNotation = this.stave.getNextNotation(this.staveIndex, this.lastPasted.position.x);
                                    Notation followingNotation = this.stave.getFollowingNotation(this.staveIndex, this.lastPasted.position.x);
                                    PointF afterBarPoint;
                                    if (nextNotation != null) {
                                        afterBarPoint = new PointF(nextNotation.position.x + nextNotation.width, notePoint.y);
                                    } else if (followingNotation != null) {
                                        afterBarPoint = new PointF(followingNotation.position.x + followingNotation.width, notePoint.y);
                                    } else if (barLineAdded) {
                                        afterBarPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, notePoint.y);
                                    } else {
                                        Notation nextBarLineAfterNewNotation = this.stave.findNextBarLine(this.lastPasted.voice, this.lastPasted.position.x);
                                        if (nextBarLineAfterNewNotation != null) {
                                            afterBarPoint = new PointF(nextBarLineAfterNewNotation.width + nextBarLineAfterNewNotation.position.x, notePoint.y);
                                        } else {
                                            Log.e("PasteSelectionTask", "pasteSelection() :: [4] nextBarLineAfterNewNotation was null. Fix!!! ");
                                            afterBarPoint = notePoint;
                                        }
                                    }
                                    if (nextNotation != null || followingNotation != null) {
                                        Notation tiedNotation = this.stave.findClosestBeforeOfType(clipboardNotation.voice, clipboardNotation.position.x, clipboardNotation.index);
                                        if (tiedNotation != null && tiedNotation.drawCommands != null && tiedNotation.drawCommands.contains(10500)) {
                                            tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                        }
                                    }

                                    // The remainder is written only when the first part was added
                                    // and the paste was not stopped at the bar line.
                                    if (pasteIndex < Integer.MAX_VALUE) {
                                        // Add the rest of the duration in the next bar
                                        int remainingDuration = clipboardNotation.kind2 - firstDuration;
                                        ArrayList<Integer> remainingValues = new ArrayList<Integer>();
                                        Bar remainingBar = this.stave.getBar(this.staveIndex, pasteIndex == 0 ? this.startX : afterBarPoint.x);
                                        remainingValues = Notation.splitDuration(remainingDuration, this.stave, remainingBar, 0, AppState.durationMode);
                                        int remainingCount = 0;
                                        PointF point = afterBarPoint;
                                        for (Integer value : remainingValues) {
                                            remainingCount++;
                                            List<Integer> dCommands;
                                            boolean nextTie;
                                            if (clipboardNotation.kind == 0) {
                                                dCommands = new ArrayList<Integer>();
                                                // The first remaining piece ends the tie opened
                                                // before the bar line. With several pieces the chain
                                                // continues, and the last piece only ends. Kind 500
                                                // pieces reuse the previous commands and carry no
                                                // tie.
                                                if (remainingCount == 1 && tie && remainingCount == remainingValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    nextTie = false;
                                                } else {
                                                    nextTie = tie;
                                                }
                                                if (remainingCount == 1 && nextTie && remainingValues.size() > 1) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                    nextTie = false;
                                                }
                                                if (remainingCount > 1 && remainingCount < remainingValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                    dCommands.add(Integer.valueOf(10500));
                                                } else if (remainingCount > 1 && remainingCount == remainingValues.size()) {
                                                    dCommands.add(Integer.valueOf(10501));
                                                }
                                            } else {
                                                dCommands = drawCommands;
                                                nextTie = false;
                                            }
                                            if (this.stave.mode == 10) {
                                                if (clipboardNotation.kind == 0) {
                                                    this.lastPasted = this.stave.addNotation(0, value, this.staveIndex, new PointF(point.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, dCommands,
                                                            null, false, true, true, false, null);
                                                } else if (clipboardNotation.kind == 500) {
                                                    this.lastPasted = this.stave.addNotation(500, Notation.getValueForDuration(Notation.getDurationOfValue(500, value), false), this.staveIndex,
                                                            new PointF(point.x, this.stave.staveY - Stave.unitSize * 2.0F), -2, null, null,
                                                            false, true, true, true, null);
                                                }
                                            } else if (clipboardNotation.kind == 0) {
                                                ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, value.intValue(), point.x);
                                                if (!existingNotations.isEmpty()) {
                                                    point.x = existingNotations.get(0).position.x;
                                                }
                                                this.lastPasted = this.stave.addNotation(clipboardNotation.kind, value, this.staveIndex, point, clipboardNotation.index + clefOffset, dCommands,
                                                        null, chordTieCount > 0, true, true, false, null);
                                                this.lastPasted.outOfRange = outOfRange;
                                            } else if (clipboardNotation.kind == 500) {
                                                this.lastPasted = this.stave.addNotation(clipboardNotation.kind,
                                                        Integer.valueOf(Notation.getValueForDuration(Notation.getDurationOfValue(500,
                                                        Integer.valueOf(value.intValue() + 500)), false)), this.staveIndex, point,
                                                        -2, null, null, false, true, true, true, null);
                                            }
                                            if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501)) {
                                                Score.updateTies();
                                                Score.refresh();
                                            }
                                            if (!AppState.silentMode) {
                                                pastedNotations.add(this.lastPasted);
                                            }
                                            point = new PointF(this.lastPasted.position.x + this.lastPasted.width, point.y);
                                            tie = nextTie;
                                            drawCommands = dCommands;
                                        }
                                        // The next clipboard notation starts after the last
                                        // remaining piece.
                                        previousNPoint = point;
                                    } else {
                                        previousNPoint = afterBarPoint;
                                    }
                                    // The tie state and commands left here carry over to the next
                                    // clipboard notation.
                                    tieCarried = tie;
                                    extraDrawCommands = drawCommands;
                                    nextIndex = pasteIndex;
                                } else {
                                    // The notation fits in the bar, so it is pasted whole, with
                                    // the tie codes stripped from its extra commands.
                                    if (extraDrawCommands != null) {
                                        List<Integer> withoutTieStart = Notation.copyDrawCommands(extraDrawCommands, 0);
                                        withoutTieStart.remove(Integer.valueOf(10500));
                                        List<Integer> withoutTieEnd = Notation.copyDrawCommands(withoutTieStart, 1);
                                        withoutTieEnd.remove(Integer.valueOf(10501));
                                        extraDrawCommands = Notation.toDrawCommandList(withoutTieEnd);
                                    }
                                    Integer originalValue = (Integer) clipboardNotation.value;
                                    Integer notationValue;
                                    if (clipboardNotation.kind == 0 && ((Integer) clipboardNotation.value).intValue() > 1220110) {
                                        // Tuplet notes get a new tuplet id when a new tuplet starts
                                        if (((Integer) TupletHelper.getTupletValues2(((Integer) clipboardNotation.value).intValue()).get(TupletHelper.valueKeys[3])).intValue()
                                                == 1) {
                                            tupletId = TupletHelper.nextTupletId();
                                        }
                                        // The pasted value keeps the clipboard value's tuplet
                                        // data, with its group id replaced by tupletId. The pasted
                                        // tuplet therefore forms a group of its own, apart from
                                        // the copied one.
                                        notationValue = TupletHelper.composeTupletId(TupletHelper.stripTupletGroupId(((Integer) clipboardNotation.value).intValue()), tupletId);
                                    } else {
                                        tupletId = -1;
                                        notationValue = originalValue;
                                    }
                                    // Mode 10 places notes on staveY at standardRangeLowestMidi,
                                    // and kind 500 notations two units from staveY. Other modes
                                    // place notes at notePoint with the shifted pitch.
                                    if (this.stave.mode == 10) {
                                        if (clipboardNotation.kind == 0) {
                                            this.lastPasted = this.stave.addNotation(0, notationValue, this.staveIndex, new PointF(notePoint.x, this.stave.staveY), this.stave.instrument.standardRangeLowestMidi, extraDrawCommands, annotations,
                                                    false, true, true, false, null);
                                            this.firstPasted = this.lastPasted;
                                        } else if (clipboardNotation.kind == 500) {
                                            this.lastPasted = this.stave.addNotation(500, notationValue, this.staveIndex, new PointF(notePoint.x, this.stave.staveY - Stave.unitSize * 2.0F), -2, extraDrawCommands, annotations, false,
                                                    true, true, true, null);
                                        }
                                    } else if (clipboardNotation.kind == 0) {
                                        // When notations already exist at this x for this value,
                                        // the new note takes their x, and annotations are added
                                        // only when none existed.
                                        ArrayList<Notation> existingNotations = this.stave.getNotationsAt(this.staveIndex, notationValue.intValue(), notePoint.x);
                                        if (!existingNotations.isEmpty()) {
                                            notePoint.x = existingNotations.get(0).position.x;
                                        }
                                        this.lastPasted = this.stave.addNotation(clipboardNotation.kind, notationValue, this.staveIndex, notePoint, clipboardNotation.index + clefOffset, extraDrawCommands,
                                                existingNotations.isEmpty() ? annotations : null, currentChord, true, true, false, null);
                                        this.lastPasted.outOfRange = outOfRange;
                                        this.firstPasted = this.lastPasted;
                                    } else if (clipboardNotation.kind == 500) {
                                        this.lastPasted = this.stave.addNotation(clipboardNotation.kind, notationValue, this.staveIndex, notePoint, -2, extraDrawCommands, annotations, false, true,
                                                true, true, null);
                                    }
                                    // A tuplet member is beamed and numbered with those pasted before it, as a typed one is.
                                    if (tupletId > -1) {
                                        TupletHelper.layoutTupletNotations(TupletHelper.getTupletNotations(this.lastPasted), false, 0, false);
                                    }
                                    if (!AppState.silentMode) {
                                        pastedNotations.add(this.lastPasted);
                                    }
                                    // When the next clipboard notation is at the same x, the next
                                    // member shares this x. Otherwise the position moves past this
                                    // notation, and chordFinished lets the bar-completion check
                                    // add a bar line.
                                    if (currentChord && index + 1 < AppState.clipboard.size() && AppState.clipboard.get(index + 1).position.x == clipboardNotation.position.x) {
                                        previousNPoint = new PointF(this.lastPasted.position.x, notePoint.y);
                                    } else {
                                        previousNPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, notePoint.y);
                                        chordFinished = true;
                                    }
                                    nextIndex = index;
                                }
                                // A stopped paste keeps Integer.MAX_VALUE in nextIndex, which also
                                // skips the bar-completion check below.
                                if (nextIndex < Integer.MAX_VALUE) {
                                    nextIndex++;
                                    publishProgress((int) ((float) nextIndex / AppState.clipboard.size() * 100.0F));
                                }
                                chordContinues = currentChord;
                            }

                            // Add a bar line when the new notation completes the bar
                            if (nextIndex <= AppState.clipboard.size() && this.lastPasted.kind != 10310) {
                                // A bar line is considered when the duration before lastPasted
                                // plus its own kind2 equals the limit: 12 + 4 with limit 16, for
                                // example. The notation must not leave a chord open, unless the
                                // chord just finished or lastPasted ends a tie without starting a
                                // new one.
                                if (this.stave.getDurationOfBarBeforeNotation(this.lastPasted) + this.lastPasted.kind2 == maximumDurationOfBar && (!chordContinues || chordFinished
                                        || this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10501) && !this.lastPasted.drawCommands.contains(10500))) {
                                    Notation barLine = this.stave.getPreviousBarLine(this.staveIndex, this.lastPasted.position.x);
                                    boolean barLineAdded = false;
                                    if (this.stave.getBarLineAfter(this.staveIndex, barLine) == null) {
                                        if (barLine.getBarNumber(barLine) - 1 == Score.selectedBar) {
                                            int barLineCode;
                                            if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                            } else {
                                                barLineCode = 10312;
                                            }
                                            if (this.stave.mode == 10) {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(previousNPoint.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null, null,
                                                        false, false, false, false, null);
                                            } else {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(previousNPoint.x, this.stave.staveY), -1, null, null,
                                                        false, false, false, false, null);
                                            }
                                            // Here nextIndex is already the index after this
                                            // notation, so a value below the size means notations
                                            // remain; the paste stops with the "end of the score"
                                            // message.
                                            if (nextIndex < AppState.clipboard.size()) {
                                                nextIndex = Integer.MAX_VALUE;
                                                AppState.pasteInProgress = false;
                                                errors.add(0, "Paste could not be completed.");
                                                errors.add(1, "The end of the score was reached before the paste could be completed.");
                                                errors.add(2, "Please try again.");
                                                errors.add(3, "" + this.stave.selectedIndex);
                                            }
                                            barLineAdded = true;
                                        } else {
                                            // Refused as elsewhere when a tie would continue into
                                            // a bar listed in Score.keyStates.
                                            if (this.lastPasted.kind == 0 && this.lastPasted.drawCommands != null && this.lastPasted.drawCommands.contains(10500)
                                                    && Score.keyStates.containsKey((barLine.getBarNumber(barLine) - 1) * -1)) {
                                                errors.add(0, "Paste not possible.");
                                                errors.add(1, "Ties across repeats are not allowed in this version of " + AppState.appName + ".");
                                                errors.add(2, "Please make a new selection and/or try again.");
                                                errors.add(3, "" + this.stave.selectedIndex);
                                                this.pasteFailed = true;
                                                return errors;
                                            }
                                            int barLineCode;
                                            if (Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1) != null) {
                                                barLineCode = Score.keyStates.get((barLine.getBarNumber(barLine) - 1) * -1).intValue() + 10300;
                                            } else {
                                                barLineCode = 10311;
                                            }
                                            if (this.stave.mode == 10) {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(previousNPoint.x, this.stave.staveY - Stave.unitSize * 1.0F), -1, null, null,
                                                        false, false, false, false, null);
                                            } else {
                                                this.lastPasted = this.stave.addNotation(10310, barLineCode, this.staveIndex, new PointF(previousNPoint.x, this.stave.staveY), -1, null, null,
                                                        false, false, false, false, null);
                                            }
                                            barLineAdded = true;
                                        }
                                    }
                                    Notation nextNotation = this.stave.getNextNotation(this.staveIndex, this.lastPasted.position.x);
                                    Notation followingNotation = this.stave.getFollowingNotation(this.staveIndex, this.lastPasted.position.x);
                                    // The next clipboard notation starts after whatever follows
                                    // the last pasted notation, using the same fallbacks as the
                                    // tie paths.
                                    if (nextNotation != null) {
                                        previousNPoint = new PointF(nextNotation.width + nextNotation.position.x, previousNPoint.y);
                                    } else if (followingNotation != null) {
                                        previousNPoint = new PointF(followingNotation.position.x + followingNotation.width, previousNPoint.y);
                                    } else if (barLineAdded) {
                                        previousNPoint = new PointF(this.lastPasted.position.x + this.lastPasted.width, previousNPoint.y);
                                    } else {
                                        Notation nextBarLineAfterNewNotation = this.stave.findNextBarLine(this.lastPasted.voice, this.lastPasted.position.x);
                                        if (nextBarLineAfterNewNotation != null) {
                                            previousNPoint = new PointF(nextBarLineAfterNewNotation.width + nextBarLineAfterNewNotation.position.x, previousNPoint.y);
                                        } else {
                                            Log.e("PasteSelectionTask", "pasteSelection() :: [4] nextBarLineAfterNewNotation was null. Fix!!! ");
                                        }
                                    }
                                } else if (this.stave.getDurationOfBarBeforeNotation(this.lastPasted) > maximumDurationOfBar) {
                                    Log.e("PasteSelectionTask", "pasteSelection() :: pasteIntoStave.getDurationOfBarBeforeNotation(newNotation) > maximumDurationOfBar - Fix!!!");
                                }
                            }

                            // Copy the lyrics of the notation
                            if (clipboardNotation.kind == 0 && this.firstPasted != null && this.firstPasted.kind == 0) {
                                for (Integer lineNumber : clipboardNotation.getLyricLines()) {
                                    if (lineNumber.intValue() > -1) {
                                        // Lyric lines numbered below zero are ignored. For the
                                        // others, the line id is looked up from the clipboard
                                        // note's lyric key and the lyric is attached to
                                        // firstPasted. A failure adds a warning group and moves on
                                        // to the next line.
                                        String lineID = Score.getInstance().lyricsByKey.get(clipboardNotation.getLyricKey(lineNumber.intValue()));
                                        ArrayList<Notation> newNotations = new ArrayList<Notation>(1);
                                        newNotations.add(this.firstPasted);
                                        if (!Score.addReplaceLyrics(lineID, lineNumber.intValue(), newNotations)) {
                                            errors.add(0, "Paste could not be fully completed.");
                                            errors.add(1, "The paste could not be fully completed because of a lyric problem. We apologise for any inconvenience.");
                                            errors.add(2, "Please try again.");
                                            errors.add(3, "" + this.stave.selectedIndex);
                                            continue;
                                        }
                                        // A lyric that was placed makes this piece the scroll
                                        // target, which onPostExecute prefers to lastPasted.
                                        this.scrollTarget = this.firstPasted;
                                    }
                                }
                            }

                            // chordTied carries whether this notation was a tied chord member. i
                            // jumps to nextIndex, and Integer.MAX_VALUE ends the loop.
                            chordTied = tiedChord;
                            i = nextIndex;
                        }

                        // Move the following staves down when the pasted extras need more room
                        if (extrasAdded) {
                            // Notes with extra commands can need more vertical room. The stave's
                            // recorded height is compared with measureClearance, and only a larger
                            // clearance moves anything.
                            float staveHeight = Score.staveHeights.get(this.stave.selectedIndex).floatValue();
                            float requiredHeight = this.stave.measureClearance(this.stave);
                            if (requiredHeight > staveHeight) {
                                // The offset is the shortfall times unitSize. With unitSize 10, a
                                // clearance of 5 against a recorded height of 3 gives 20.
                                float offset = Stave.unitSize * (requiredHeight - staveHeight);
                                this.stave.layout();
                                // Each stave after the selected one has the offset added to its
                                // scale, is laid out again and is positioned by the offset.
                                for (int s = this.stave.selectedIndex + 1; s < Score.getInstance().staves.size(); s++) {
                                    Stave followingStave = Score.getInstance().getStave(s);
                                    followingStave.scale += offset;
                                    followingStave.layout();
                                    followingStave.positionByType(followingStave, offset);
                                }
                            }
                        }
                        // Reached after the loop ends normally or by a stop that did not return
                        // early.
                        AppState.pasteInProgress = false;
                    } else {
                        Log.e("PasteSelectionTask", "pasteSelection() :: previousKeySignature was null - FIX!!!");
                        errors.add(0, "Paste not possible.");
                        errors.add(1, "Pasting was not possible because there was a technical problem (no previous key signature) while adding the notations to paste into the selected stave. We apologise for the inconvenience.");
                        errors.add(2, "Please try again.");
                        errors.add(3, "" + this.stave.selectedIndex);
                        this.pasteFailed = true;
                    }

                    // Pitch skips add a warning rather than a failure, so onPostExecute still
                    // refreshes, scrolls and writes history before showing it.
                    if (this.pitchErrorCount > 0) {
                        errors.add(0, "Paste not fully completed.");
                        errors.add(1, "The paste was not completed for " + this.pitchErrorCount + " of the selected note(s) because of a pitch calculation difficulty.");
                        errors.add(2, "Please try again.");
                        errors.add(3, "" + this.stave.selectedIndex);
                    }

                } else {
                    // No selection
                    errors.add(0, "Paste not possible.");
                    errors.add(1, "Please make a selection to paste.");
                    errors.add(2, "Please try again.");
                    errors.add(3, "" + this.stave.selectedIndex);
                    this.pasteFailed = true;
                }
            } catch (OutOfMemoryError oOfMemoryError) {
                Log.e("PasteSelectionTask", "doInBackground() :: OutOfMemoryError while pasting.");
                errors.add(0, "Paste not possible.");
                errors.add(1, "Unfortunately your device does not have enough available internal memory to paste your selection. Try a smaller selection.");
                errors.add(2, "Please try again.");
                errors.add(3, "" + this.stave.selectedIndex);
                this.pasteFailed = true;

            } catch (RuntimeException runtimeException) {
                Log.e("PasteSelectionTask", "doInBackground() :: Exception caught = " + runtimeException);
                runtimeException.printStackTrace();

                // The Android error raised when views are touched from another thread is
                // recognised by its message text and adds no error group. onPostExecute then
                // treats the paste as complete unless something else failed.
                if ((!runtimeException.toString().contains("Only the original thread"))) {
                    errors.add(0, "Paste not possible.");
                    errors.add(1, "Pasting was not possible because there was a technical problem (runtime error) while adding the notations to paste into the selected stave. We apologise for the inconvenience.");
                    errors.add(2, "Please try again.");
                    errors.add(3, "" + this.stave.selectedIndex);
                    this.pasteFailed = true;

                }
            }
        }
        return errors;

    }

    /**
     * Runs on the UI thread with the percentages passed to publishProgress. It is reached only
     * when canPaste held, so activity is set.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.activity.progressBarHorizontal.setProgress(progress[0].intValue());
    }

    /**
     * Restores the score and options views whenever pasting was allowed. A paste that did not
     * fail, even one with warnings, has its ties updated, the view scrolled to the result and a
     * history row written before any warnings are shown. A failed paste only shows its errors or,
     * in silent mode, clears pasteInProgress.
     */
    @Override
    protected void onPostExecute(ArrayList<String> errors) {
        if (canPaste && activity != null) {
            this.activity.progressBarText.setText(AppState.appName + "\n\nWorking...");

            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBarHorizontal.setVisibility(View.GONE);
            activity.progressBarLayout.setVisibility(View.GONE);
            ScoreActivity.scoreScroller.setVisibility(View.VISIBLE);
            ScoreActivity.optionsScroller.setVisibility(View.VISIBLE);

            if (errors.isEmpty() || !this.pasteFailed) {
                Score.updateTies();

                Score.refresh();

                // Automatically scroll the view as necessary to bring the Paste destination
                // into view
                this.scrollToNotation(this.scrollTarget != null ? this.scrollTarget : this.lastPasted);

                if (!AppState.silentMode) {
                    // The history row holds one record per pasted notation, in Notation's sort
                    // order, separated by "XX". Each record starts with stave index, voice, kind,
                    // value, unscaled x and y, and pitch index, joined by "_". Notes, kind 500
                    // notations and the first record then add markers, draw commands, the unscaled
                    // startX, a chord flag and annotations, with "QQ" standing for an empty list.
                    StringBuilder historyText = new StringBuilder();
                    Collections.sort(pastedNotations);
                    int counter = 0 ;
                    for (Notation notation : pastedNotations) {
                        counter++;
                        // Notations sounding with this one decide the chord flag written further
                        // on: true when there is more than one.
                        List notations = Score.getInstance().getStave(notation.staveIndex).getSimultaneousNotations(notation);

                        historyText.append(notation.staveIndex);
                        historyText.append("_");
                        historyText.append(notation.voice);
                        historyText.append("_");
                        historyText.append(notation.kind);
                        historyText.append("_");
                        historyText.append(notation.value);
                        historyText.append("_");
                        historyText.append(ScoreAppUtil.unscaleValue(notation.position.x));
                        historyText.append("_");
                        historyText.append(ScoreAppUtil.unscaleValue(notation.position.y));
                        historyText.append("_");
                        historyText.append(notation.index);

                        // After the first record, notations other than kind 0 and kind 500 stop
                        // after the seven base fields; the separator is still added between
                        // records.
                        if (counter != 1 && notation.kind != 0 && notation.kind != 500) {
                            if (counter < pastedNotations.size()) {
                                historyText.append("XX");
                            }
                            continue;
                        }

                        historyText.append("_");
                        historyText.append("QQ");

                        historyText.append("_");
                        if (notation.drawCommands != null && !notation.drawCommands.isEmpty()) {
                            historyText.append(Notation.serializeDrawCommands(notation.drawCommands));
                        } else {
                            historyText.append("QQ");
                        }

                        historyText.append("_");
                        historyText.append("QQQ5");

                        historyText.append("_");
                        historyText.append(ScoreAppUtil.unscaleValue(this.startX));

                        historyText.append("_");
                        if (notations.size() > 1) {
                            historyText.append(true);
                        } else {
                            historyText.append(false);
                        }

                        // add annotations to history
                        historyText.append("_");
                        historyText.append("QQQ5");

                        historyText.append("_");
                        if (notation.annotations != null && !notation.annotations.isEmpty()) {
                            historyText.append(TextNonMidi.serializeList(notation.annotations));
                        } else {
                            historyText.append("QQ");
                        }

                        if (counter < pastedNotations.size()) {
                            historyText.append("XX");
                        }
                    }

                    // The finished text is stored as a history row of type 80 and becomes the
                    // current history row.
                    HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(80, historyText.toString()));
                }

                // Inform the user of any problems
                if (!AppState.silentMode && !errors.isEmpty()) {
                    activity.showNotification(errors);
                }

            } else {
                // In silent mode a failure shows nothing and only releases pasteInProgress.
                if (!AppState.silentMode) {
                    activity.showNotification(errors);
                } else {
                    AppState.pasteInProgress = false;
                }
            }
        }

    }

    /**
     * AsyncTask does not call onPostExecute after cancellation, so the only step here is showing
     * the notification with an empty list.
     */
    @Override
    protected void onCancelled() {
        activity.showNotification(new ArrayList<String>());
    }

    /**
     * Runs on the UI thread from onPostExecute. When a lyric target is set, it pauses 400 ms first
     * and later leaves a 10-unit top margin instead of 6. In page mode it switches
     * Score.currentPageNumber to the notation's page and centres on its anchor; in scroll mode it
     * uses the notation's position with a left margin.
     */
    private void scrollToNotation(Notation pastedNotation) {
        if (this.scrollTarget != null) {
            try {
                Thread.sleep(400L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Scroll to display the last added notation
        if (pastedNotation != null) {
            if (AppState.scoreAsPages) {
                // The notation's groupStart is taken as its page number, so the page holding the
                // pasted notation becomes current.
                if (pastedNotation.groupStart != Score.currentPageNumber) {
                    Score.currentPageNumber = pastedNotation.groupStart;
                }

                if (pastedNotation.anchor != null) {
                    // The anchor is centred horizontally: with a screen width of 1000 and an
                    // anchor x of 1500, the scroll x is 1000.
                    ScoreActivity.sceneScroller.scrollToPoint((int) (pastedNotation.anchor.x - AppState.screenRect.width() * 0.5F), (int) (pastedNotation.anchor.y - (this.scrollTarget == null ? 6 : 10) * Stave.unitSize));
                }

            } else {
                // In scroll mode the left margin is 12 units, divided by tupletDivisor when that is
                // positive.
                ScoreActivity.sceneScroller.scrollToPoint((int) (pastedNotation.position.x - (AppState.tupletDivisor > 0 ? Stave.unitSize * (12 / AppState.tupletDivisor) : Stave.unitSize * 12.0F)), (int) (pastedNotation.position.y - (this.scrollTarget == null ? 6 : 10) * Stave.unitSize));
            }
        } else {
            // With nothing to scroll to, the view stays where it is and only a log entry is
            // written.
            Log.e("PasteSelectionTask", "scrollToLastPasted() :: pastedNotation was null - FIX the cause!!!");
        }

    }

    /**
     * Searches forward from startIndex and returns the list position of the first kind 0 notation
     * with the given pitch index whose draw commands contain the tie end 10501, or -1 when there
     * is none. Null entries are passed over. Notes of other pitches in between do not stop the
     * search, so the first later tie end at that pitch is returned.
     */
    private int findTieEnd(ArrayList<Notation> notationsList, int startIndex, int notationIndexValue) {
        for (int i = startIndex; i < notationsList.size(); i++) {
            Notation nextNotation = notationsList.get(i);
            // check for a note at the same index that ends a tie
            if (nextNotation != null && nextNotation.kind == 0 && nextNotation.index == notationIndexValue && nextNotation.drawCommands != null && nextNotation.drawCommands.contains(10501)) {
                return i;
            }
        }
        return -1;
    }
}
