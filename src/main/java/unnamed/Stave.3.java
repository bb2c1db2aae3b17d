package unnamed;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Layout spacing, offsets and zoom are static and shared by every Stave; only the vertical
 * positions, mode, key signature and instrument belong to one stave.
 */
public class Stave {
    public static float noteSpacing;
    public static float lineSpacing;
    public static float barSpacing;
    public static float clefWidth;
    public static int staveCount;
    public static float offsetX;
    public static float offsetY;
    public static float zoom;
    public float topY;
    public float timeSignatureY;
    public float lastY;
    public float bottomY;
    public int mode = 0;
    public int maxBars = 100;
    public int margin = 20;
    public int equivOctaveCount = 0;
    public int currentKeySignature = 77;
    public int staveHeight = 33;
    public Map<Integer, String> indexToLabel = null;
    public InstrumentNonMidi instrument;

    // Extends the ties of the other notes in the chord to the newly added note. The first element of the
    // result is the note itself, or null when the tie chain could not be followed.
    private List<Notation> addToTiedChord2(Stave stave, Notation originalNote) {
        // The returned list always gets the note itself (or null) inserted at index 0, so callers
        // read element 0 for the outcome and the rest as the notes created along the tie chain.
        List<Notation> linkedNotes = new ArrayList();
        // The flag is set here and cleared only at the end of the method, so an exception part-way
        // through leaves it set.
        AppState.tieInProgress = true;
        ArrayList<Notation> simultaneousNotes = stave.getSimultaneousNotations2(originalNote);
        // A single simultaneous notation is the new note alone, so there is no chord tie to copy
        // and the note is returned with no linked notes.
        if (simultaneousNotes.size() > 1) {
            notesLoop:
            for (Notation simultaneousNote : simultaneousNotes) {
                // The new note itself and notations without draw commands carry no tie markers and
                // are skipped.
                if (!(simultaneousNote.equals(originalNote) || simultaneousNote.drawCommands == null)) {
                    // A chord member that carries 10501 is first walked back to the note where its
                    // tie begins, so the chain is followed from its first note.
                    if (simultaneousNote.drawCommands.contains(10501)) {
                        simultaneousNote = stave.getNoteAtStartOfTie2(simultaneousNote);
                        if (simultaneousNote == null) {
                            Log.e("Stave", "addToTiedChord() :: noteAtStartOfTie == null. Fix!!!");
                            Notation precedingBarLine = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                            stave.refreshLayout(true, false, false);
                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine.barNumberOf(precedingBarLine) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                            // Setting originalNote to null is how the failure reaches the caller,
                            // because it becomes element 0 of the result.
                            originalNote = null;
                            break;
                        }
                    }
                    // Only a member that starts a tie (10500) and is not itself a tie end is
                    // followed forward; the walk-back above has already moved tie ends to their
                    // start.
                    if (simultaneousNote.drawCommands.contains(10500) && !simultaneousNote.drawCommands.contains(10501)) {
                        // Looks up the next notation after the new note in the same voice, using
                        // the chord member's index to match the same chord position.
                        Notation nextNote = stave.findClosestAfterOfType(originalNote.voice, originalNote.position.x, simultaneousNote.index);
                        if (nextNote == null) {
                            Log.e("Stave", "addToTiedChord() :: nextNote == null. Fix!!!");
                            Notation precedingBarLine = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                            stave.refreshLayout(true, false, false);
                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine.barNumberOf(precedingBarLine) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                            originalNote = null;
                            break;
                        } else if (nextNote.drawCommands == null) {
                            Log.e("Stave", "addToTiedChord() :: nextNote.notationDecorations != null. Fix!!!");
                            Notation precedingBarLine = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                            stave.refreshLayout(true, false, false);
                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine.barNumberOf(precedingBarLine) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                            originalNote = null;
                            break;
                        } else {
                            // The next note must carry the tie end 10501, otherwise the chord tie
                            // is broken and the else branch below reports an error.
                            if (nextNote.drawCommands.contains(10501)) {
                                Notation newLinkedNote;
                                if (originalNote.drawCommands == null) {
                                    originalNote.drawCommands = new ArrayList();
                                }
                                // Marks the new note as the start of a tie before its partner is
                                // added, so both ends of the tie exist before the next layout
                                // pass.
                                originalNote.drawCommands.add(Integer.valueOf(10500));
                                // In mode 10 the linked note goes to voice 0 at the stave's lastY
                                // and is never linked; in the other modes it keeps the new note's
                                // y and copies its isLinked flag.
                                if (stave.mode == 10) {
                                    newLinkedNote = stave.addNote(nextNote.kind, nextNote.value, 0, new PointF(nextNote.position.x, stave.lastY), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                    if (newLinkedNote.drawCommands == null) {
                                        newLinkedNote.drawCommands = new ArrayList();
                                    }
                                    newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                    newLinkedNote.isLinked = false;
                                    linkedNotes.add(newLinkedNote);
                                } else if (stave.instrument.isTransposing) {
                                    newLinkedNote = stave.addNote(nextNote.kind, nextNote.value, nextNote.voice, new PointF(nextNote.position.x, originalNote.position.y), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                    if (newLinkedNote.drawCommands == null) {
                                        newLinkedNote.drawCommands = new ArrayList();
                                    }
                                    newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                    newLinkedNote.isLinked = originalNote.isLinked;
                                    linkedNotes.add(newLinkedNote);
                                } else {
                                    newLinkedNote = stave.addNote(nextNote.kind, nextNote.value, 0, new PointF(nextNote.position.x, originalNote.position.y), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                    if (newLinkedNote.drawCommands == null) {
                                        newLinkedNote.drawCommands = new ArrayList();
                                    }
                                    newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                    newLinkedNote.isLinked = originalNote.isLinked;
                                    linkedNotes.add(newLinkedNote);
                                }
                                // When the tied-to note also starts a tie, the chain goes on, and
                                // each loop adds one more linked note until a note is found with
                                // no follower.
                                if (nextNote.drawCommands.contains(10500) && newLinkedNote != null) {
                                    while (true) {
                                        // The search moves on from the note added last, so each
                                        // pass moves one tie step to the right.
                                        Notation nextNote2 = stave.findClosestAfterOfType(newLinkedNote.voice, newLinkedNote.position.x, simultaneousNote.index);
                                        if (nextNote2 == null) {
                                            // Running out of following notes is the normal end of
                                            // the chain, not an error: the loop stops and the new
                                            // note stays in element 0.
                                            break notesLoop;
                                        } else if (nextNote2.drawCommands == null) {
                                            Log.e("Stave", "addToTiedChord() :: [In while loop] nextNote.notationDecorations != null. Fix!!!");
                                            Notation precedingBarLine3 = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                                            stave.refreshLayout(true, false, false);
                                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine3.barNumberOf(precedingBarLine3) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                                            originalNote = null;
                                            break notesLoop;
                                        } else if (nextNote2.drawCommands.contains(10501)) {
                                            // The previous linked note becomes a tie start as
                                            // well, so the whole chain from the new note onward
                                            // has matching 10500 and 10501 markers.
                                            newLinkedNote.drawCommands.add(Integer.valueOf(10500));
                                            if (stave.mode == 10) {
                                                newLinkedNote = stave.addNote(nextNote2.kind, nextNote2.value, 0, new PointF(nextNote2.position.x, stave.lastY), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                                if (newLinkedNote.drawCommands == null) {
                                                    newLinkedNote.drawCommands = new ArrayList();
                                                }
                                                newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                                newLinkedNote.isLinked = false;
                                                linkedNotes.add(newLinkedNote);
                                            } else if (stave.instrument.isTransposing) {
                                                newLinkedNote = stave.addNote(nextNote2.kind, nextNote2.value, nextNote2.voice, new PointF(nextNote2.position.x, originalNote.position.y), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                                if (newLinkedNote.drawCommands == null) {
                                                    newLinkedNote.drawCommands = new ArrayList();
                                                }
                                                newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                                newLinkedNote.isLinked = originalNote.isLinked;
                                                linkedNotes.add(newLinkedNote);
                                            } else {
                                                newLinkedNote = stave.addNote(nextNote2.kind, nextNote2.value, 0, new PointF(nextNote2.position.x, originalNote.position.y), originalNote.index, null, null, true, !AppState.narrowOffsets, false, false, null);
                                                if (newLinkedNote.drawCommands == null) {
                                                    newLinkedNote.drawCommands = new ArrayList();
                                                }
                                                newLinkedNote.drawCommands.add(Integer.valueOf(10501));
                                                newLinkedNote.isLinked = originalNote.isLinked;
                                                linkedNotes.add(newLinkedNote);
                                            }
                                        } else {
                                            // A following note without the tie end means the chain
                                            // is broken part-way, and the whole addition is
                                            // reported as failed.
                                            Log.e("Stave", "addToTiedChord() :: [In while loop] nextNote.notationDecorations does not contain Notation.NOTATION_CODE_TIE_END. Fix!!!");
                                            Notation precedingBarLine4 = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                                            stave.refreshLayout(true, false, false);
                                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine4.barNumberOf(precedingBarLine4) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                                            originalNote = null;
                                            break notesLoop;
                                        }
                                    }
                                } else if (originalNote != null) {
                                    // copy the tie shape of the chord onto the new note
                                    int tieType = Notation.tieCodeOf(simultaneousNote);
                                    // tieCodeOf returns -1 when the chord member has no tie shape;
                                    // then nothing is added beyond the 10500 already set.
                                    if (tieType > -1) {
                                        if (originalNote.drawCommands == null) {
                                            originalNote.drawCommands = new ArrayList();
                                        }
                                        // 10800 is always added next to the shape code, so a note
                                        // that has a shape code also carries 10800.
                                        originalNote.drawCommands.add(Integer.valueOf(10800));
                                        if (tieType == 10801) {
                                            originalNote.drawCommands.add(Integer.valueOf(10801));
                                            break;
                                        } else if (tieType == 10802) {
                                            originalNote.drawCommands.add(Integer.valueOf(10802));
                                            break;
                                        } else if (tieType == 10803) {
                                            originalNote.drawCommands.add(Integer.valueOf(10803));
                                            break;
                                        } else if (tieType == 10804) {
                                            originalNote.drawCommands.add(Integer.valueOf(10804));
                                            break;
                                        } else if (tieType == 10805) {
                                            originalNote.drawCommands.add(Integer.valueOf(10805));
                                            break;
                                        } else if (tieType == 10806) {
                                            originalNote.drawCommands.add(Integer.valueOf(10806));
                                            break;
                                        } else if (tieType == 10807) {
                                            originalNote.drawCommands.add(Integer.valueOf(10807));
                                            break;
                                        } else if (tieType == 10808) {
                                            originalNote.drawCommands.add(Integer.valueOf(10808));
                                            break;
                                        } else if (tieType == 10890) {
                                            originalNote.drawCommands.add(Integer.valueOf(10890));
                                            break;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                // Only the first chord member that starts a tie is followed; the
                                // ties of the rest of the chord are assumed to match it.
                                break;
                            } else {
                                Log.e("Stave", "addToTiedChord() :: nextNote.notationDecorations does not contain Notation.NOTATION_CODE_TIE_END. Fix!!!");
                                Notation precedingBarLine = stave.findPrecedingType10310InLayer(originalNote.voice, originalNote.position.x);
                                stave.refreshLayout(true, false, false);
                                ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine.barNumberOf(precedingBarLine) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                                originalNote = null;
                                break;
                            }
                        }
                    }
                }
            }
        }
        linkedNotes.add(0, originalNote);
        AppState.tieInProgress = false;
        return linkedNotes;
    }

    // Fills the bars between the two notes with hidden whole-bar rests; returns the x of the last bar line
    // added (or -1) and the rests that were added.
    public Object[] addHiddenWholeBarRestsToBars2(int phraseIndex, Notation firstNote, Notation lastNote) {
        // The flag is cleared only on a normal return, so an exception here leaves layout marked
        // as in progress.
        AppState.layoutInProgress = true;
        ArrayList<Notation> generatedNotes = new ArrayList<>();
        Object[] result = new Object[2];
        float lastBarlineX;
        if (firstNote != null && lastNote != null) {
            int s = wrapStaveIndex(phraseIndex);
            // Bar numbers grow more negative further along: the loop counts down from the first
            // note's bar to the last note's bar, and the bar-number messages flip the sign for
            // display.
            int startX = firstNote.barNumberOf(firstNote);
            int endX = lastNote.barNumberOf(lastNote);
            // The first rest starts one bar-line width after the first note's x.
            float nextX = firstNote.position.x + Notation.widthOf(10310, Integer.valueOf(10311));
            List<Integer> extraDecorations = new ArrayList<>();
            extraDecorations.add(Integer.valueOf(521));
            List<Integer> addedBars = new ArrayList<>();
            int barNo = startX;
            // The end bar itself is left out, so for bars -3 and -6 the bars filled are -3, -4 and
            // -5.
            while (barNo > endX) {
                addedBars.add(Integer.valueOf(barNo));
                barNo--;
            }
            Notation precedingBarline = findPrecedingTimeSignature(s, firstNote.position.x);
            TimeSignature previousTimeSignature = null;
            int durationInTicks = 0;
            // The rest length comes from the time signature in force at the first note; with none
            // found it stays 0 until a time signature is met in a later bar.
            if (precedingBarline != null) {
                previousTimeSignature = (TimeSignature) precedingBarline.value;
                if (previousTimeSignature != null) {
                    durationInTicks = getWidthForDuration(previousTimeSignature);
                }
            }
            Notation newNote = null;
            Notation previousBarline = null;
            for (Integer bNo : addedBars) {
                int n = bNo.intValue();
                Notation nextKeySignature = findFollowingMatchingType10100(findPrecedingType10310InLayer(s, nextX).position.x, n);
                if (nextKeySignature != null) {
                    Notation previousKeySignature = findPrecedingKeySignature(s, nextKeySignature.position.x);
                    if (previousKeySignature != null) {
                        Notation previousInstrument = findPrecedingInstrument(nextKeySignature.position.x);
                        // Both signatures are built as new copies, so transposing them below does
                        // not change the ones stored on the stave.
                        KeySignature prevKeySignature = new KeySignature(0L, 0L, ((KeySignature) nextKeySignature.value).getKeyCode(), ((KeySignature) nextKeySignature.value).getModeCode());
                        KeySignature followingKeySignature = new KeySignature(0L, 0L, ((KeySignature) previousKeySignature.value).getKeyCode(), ((KeySignature) previousKeySignature.value).getModeCode());
                        if (previousInstrument != null) {
                            InstrumentNonMidi previousInstrumentNonMidi = (InstrumentNonMidi) previousInstrument.value;
                            if (AppState.showExtraSymbols) {
                                if (previousInstrumentNonMidi != null) {
                                    if (previousInstrumentNonMidi.velocity != 0) {
                                        prevKeySignature = new KeySignature(0L, 0L, ((KeySignature) nextKeySignature.value).getKeyCode(), ((KeySignature) nextKeySignature.value).getModeCode());
                                        // When extra symbols are shown, the copies are shifted
                                        // back by the instrument's velocity value; with velocity 0
                                        // they stay as stored.
                                        prevKeySignature.transpose(previousInstrumentNonMidi.velocity * -1);
                                        followingKeySignature = new KeySignature(0L, 0L, ((KeySignature) previousKeySignature.value).getKeyCode(), ((KeySignature) previousKeySignature.value).getModeCode());
                                        followingKeySignature.transpose(previousInstrumentNonMidi.velocity * -1);
                                    } else {
                                        prevKeySignature = new KeySignature(0L, 0L, ((KeySignature) nextKeySignature.value).getKeyCode(), ((KeySignature) nextKeySignature.value).getModeCode());
                                        followingKeySignature = new KeySignature(0L, 0L, ((KeySignature) previousKeySignature.value).getKeyCode(), ((KeySignature) previousKeySignature.value).getModeCode());
                                    }
                                } else {
                                    Log.e("Stave", "addHiddenWholeBarRestsToBars() :: previousInstrumentNonMidi was null. Fix!");
                                }
                            }
                        } else {
                            Log.e("Stave", "addHiddenWholeBarRestsToBars() :: previousInstrument was null. Fix!");
                        }
                        // The key signature is added again at its own x, and nextX then moves past
                        // it by the computed spacing, so the rests start after it.
                        addKeySignatureToStave(this, s, new PointF(nextKeySignature.position.x, this.topY), followingKeySignature, prevKeySignature, true, false, bNo.intValue(), true);
                        float spacing = Score.instance().computeSpacing(findPrecedingType10310InLayer(s, nextX).position.x + 1.0f, bNo.intValue());
                        nextX = nextKeySignature.position.x + spacing;
                    }
                }
                Notation nextTimeSignature = findBeforeMatchingType10200(findPrecedingType10310InLayer(s, nextX).position.x, n);
                if (nextTimeSignature != null) {
                    addTimeSignatureToStave(this, s, new PointF(nextTimeSignature.position.x, this.timeSignatureY), (TimeSignature) nextTimeSignature.value, false, bNo.intValue(), true);
                    nextX = nextTimeSignature.position.x + Notation.widthOf(10200, nextTimeSignature.value);
                    // A time signature met in these bars replaces the one in force and changes the
                    // rest length for this bar and the bars after it.
                    previousTimeSignature = (TimeSignature) nextTimeSignature.value;
                    if (previousTimeSignature != null) {
                        durationInTicks = getWidthForDuration(previousTimeSignature);
                    }
                }
                // The bar length in ticks may not fit one rest symbol, so it is split into several
                // rest codes laid out one after another.
                for (Integer code : Notation.splitIntoCodes(durationInTicks, this, previousTimeSignature, 0, true)) {
                    // Every rest gets decoration 521 and index -2; the rest value is 500 plus the
                    // duration code.
                    newNote = addNote(500, Integer.valueOf(code.intValue() + 500), s, new PointF(nextX, this.lastY), -2, extraDecorations, null, false, true, false, true, null);
                    generatedNotes.add(newNote);
                    nextX = newNote.position.x + Notation.widthOf(500, Integer.valueOf(code.intValue() + 500));
                }
                // The bar line is placed after the last rest of the bar. newNote is still null if
                // no rests have been added yet.
                previousBarline = addAccidental(this, s, newNote);
                nextX = previousBarline.position.x + Notation.widthOf(10310, Integer.valueOf(10311));
            }
            // If the bar range was empty, previousBarline is still null here.
            lastBarlineX = previousBarline.position.x;
        } else {
            lastBarlineX = -1.0f;
        }
        result[0] = Float.valueOf(lastBarlineX);
        result[1] = generatedNotes;
        AppState.layoutInProgress = false;
        return result;
    }

    public void updateAllSlurDecorations() {
        if (AppState.fixedSpacing) {
            // The element type is changed with a cast through the raw ArrayList type, with no
            // check.
            for (Notation barLine : (ArrayList<Notation>) (ArrayList) collectBarLinesBeforeLast()) {
                if (barLine != null) {
                    updateSlurDecorations(barLine);
                }
            }
        }
    }

    /**
     * In fixed spacing, 522 is set on the 520 notations of a bar only when every voice in that bar
     * holds exactly one notation and that notation is a 520; in every other case 522 is removed
     * from them.
     */
    protected void updateSlurDecorations(Notation barLine) {
        if (AppState.fixedSpacing) {
            boolean overrideOtherSlurSymbols = true;
            List<Notation> slurNotes = new ArrayList();
            Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(barLine, findFollowingType10310(barLine.position.x));
            for (Integer voice : result.keySet()) {
                if (result.get(voice).size() == 1) {
                    for (Notation notation : result.get(voice)) {
                        // Any notation that is not a 520 stops the override, but the loop goes on
                        // collecting the 520 notations so that 522 can still be cleared from them
                        // below.
                        if (!(notation.kind == 500 && ((Integer) notation.value).intValue() == 520)) {
                            overrideOtherSlurSymbols = false;
                            continue;
                        }
                        slurNotes.add(notation);
                    }
                } else {
                    overrideOtherSlurSymbols = false;
                }
            }
            if (overrideOtherSlurSymbols) {
                for (Notation slurNote : slurNotes) {
                    if (slurNote.drawCommands != null) {
                        slurNote.setCode(522, true);
                    } else {
                        List<Integer> slur = new ArrayList();
                        slur.add(Integer.valueOf(522));
                        slurNote.drawCommands = slur;
                    }
                }
                return;
            }
            for (Notation slurNote2 : slurNotes) {
                slurNote2.setCode(522, false);
            }
        }
    }

    /**
     * Works out the 520 slur marks for the bar around sus: sus is counted in its voice unless
     * dySus is a 520 too, in which case dySus is taken out of its voice. This runs only when sus
     * itself is a 520.
     */
    protected void updateSlurDecorationsPair(Notation sus, Notation dySus, boolean remove) {
        if (sus.kind == 500 && ((Integer) sus.value).intValue() == 520) {
            boolean overrideOtherSlurSymbols = true;
            List<Notation> slurNotes = new ArrayList();
            Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(findPrecedingType10310InLayer(sus.voice, sus.position.x), findFollowingType10310InLayer(sus.voice, sus.position.x));
            // The value is checked to be an Integer before the cast, because a dySus value can be
            // some other type.
            if (dySus == null || !dySus.value.getClass().equals(Integer.class) || ((Integer) dySus.value).intValue() != 520) {
                if (result.get(Integer.valueOf(sus.voice)) != null) {
                    if (!result.get(Integer.valueOf(sus.voice)).contains(sus)) {
                        result.get(Integer.valueOf(sus.voice)).add(sus);
                    }
                } else {
                    ArrayList<Notation> netList = new ArrayList();
                    netList.add(sus);
                    result.put(Integer.valueOf(sus.voice), netList);
                }
            } else if (result.get(Integer.valueOf(dySus.voice)) != null && result.get(Integer.valueOf(dySus.voice)).contains(dySus)) {
                result.get(Integer.valueOf(dySus.voice)).remove(dySus);
            }
            for (Integer voice : result.keySet()) {
                // A voice with zero or one notation still allows the override here, unlike
                // updateSlurDecorations, which needs exactly one.
                if (result.get(voice).size() <= 1) {
                    for (Notation notation : result.get(voice)) {
                        if (!(notation.kind == 500 && ((Integer) notation.value).intValue() == 520)) {
                            overrideOtherSlurSymbols = false;
                            continue;
                        }
                        slurNotes.add(notation);
                    }
                } else {
                    overrideOtherSlurSymbols = false;
                }
            }
            // When every voice holds one lone 520, remove clears both slur codes, and otherwise
            // 522 replaces 521. When any voice holds more, 521 replaces 522.
            if (overrideOtherSlurSymbols) {
                if (remove) {
                    for (Notation slurNote : slurNotes) {
                        if (slurNote.drawCommands != null) {
                            if (slurNote.drawCommands.contains(Integer.valueOf(521))) {
                                slurNote.setCode(521, false);
                            }
                            if (slurNote.drawCommands.contains(Integer.valueOf(522))) {
                                slurNote.setCode(522, false);
                            }
                        }
                        // An emptied list is set back to null, so a null list means "no draw
                        // commands" in the same way as an empty one.
                        if (slurNote.drawCommands != null && slurNote.drawCommands.isEmpty()) {
                            slurNote.drawCommands = null;
                        }
                    }
                    return;
                }
                for (Notation slurNote2 : slurNotes) {
                    if (slurNote2.drawCommands != null) {
                        if (slurNote2.drawCommands.contains(Integer.valueOf(521))) {
                            slurNote2.setCode(521, false);
                        }
                        if (!slurNote2.drawCommands.contains(Integer.valueOf(522))) {
                            slurNote2.drawCommands.add(Integer.valueOf(522));
                        }
                    } else {
                        List<Integer> slurStart = new ArrayList();
                        slurStart.add(Integer.valueOf(522));
                        slurNote2.drawCommands = slurStart;
                    }
                }
                return;
            }
            for (Notation slurNote22 : slurNotes) {
                if (slurNote22.drawCommands != null) {
                    if (slurNote22.drawCommands.contains(Integer.valueOf(522))) {
                        slurNote22.setCode(522, false);
                    }
                    if (!slurNote22.drawCommands.contains(Integer.valueOf(521))) {
                        slurNote22.drawCommands.add(Integer.valueOf(521));
                    }
                } else {
                    List<Integer> slurEnd = new ArrayList();
                    slurEnd.add(Integer.valueOf(521));
                    slurNote22.drawCommands = slurEnd;
                }
            }
        }
    }

    public void updateAllTieStartNotes() {
        if (AppState.fixedSpacing) {
            for (Notation barLine : (ArrayList<Notation>) (ArrayList) collectBarLinesBeforeLast()) {
                updateTieStartNotes(barLine);
            }
        }
    }

    protected void updateTieStartNotes(Notation barLine) {
        // Nothing is done in fixed spacing unless altBreveEnabled is set, nor for a null notation,
        // a notation that is not a 10310 bar line, or a bar line with value 10312.
        if ((AppState.fixedSpacing && !AppState.altBreveEnabled) || barLine == null || barLine.kind != 10310 || ((Integer) barLine.value).intValue() == 10312) {
            return;
        }
        Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(barLine, findFollowingType10310(barLine.position.x));
        // A second map is copied so the voice loops below work on a separate map from the one
        // being walked.
        Map<Integer, ArrayList<Notation>> resultUnmod = new TreeMap(result);
        List<Float> values = new ArrayList();
        List<Notation> otherTieStartNotes = new ArrayList();
        List<Notation> slursSameX = new ArrayList();
        for (Integer voice : result.keySet()) {
            for (Notation child : result.get(voice)) {
                // Each x is handled once across all voices, so matching notes at one position are
                // grouped only once. Value 520 is left out.
                if (!(child == null || child.kind != 500 || values.contains(Float.valueOf(child.position.x)) || ((Integer) child.value).intValue() == 520)) {
                    values.add(Float.valueOf(child.position.x));
                    // the same note value at the same x in the other voices
                    otherTieStartNotes.clear();
                    otherTieStartNotes.add(child);
                    for (Integer voice2 : resultUnmod.keySet()) {
                        if (!voice2.equals(voice)) {
                            for (Notation notation : resultUnmod.get(voice2)) {
                                // Notes of the same value at the same x in the other voices are
                                // grouped with child as shared tie starts.
                                if (notation.kind == 500 && ((Integer) notation.value).equals((Integer) child.value) && notation.position.x == child.position.x) {
                                    otherTieStartNotes.add(notation);
                                }
                            }
                        }
                    }
                    // other elements at the same x in the other voices
                    slursSameX.clear();
                    for (Integer voice22 : resultUnmod.keySet()) {
                        if (!voice22.equals(voice)) {
                            for (Notation notation2 : resultUnmod.get(voice22)) {
                                if (notation2.position.x == child.position.x) {
                                    if (notation2.kind == 500) {
                                        // A different note value at the same x, or a kind-0
                                        // element, stops the group being drawn as one shared tie
                                        // start.
                                        if (!((Integer) notation2.value).equals((Integer) child.value) && ((Integer) notation2.value).intValue() != 520) {
                                            slursSameX.add(notation2);
                                        }
                                    } else if (notation2.kind == 0) {
                                        slursSameX.add(notation2);
                                    }
                                }
                            }
                        }
                    }
                    // If anything else is at this x, 522 is removed from all of them; if not,
                    // every grouped note gets 522.
                    if (!slursSameX.isEmpty()) {
                        for (Notation sameXNote : slursSameX) {
                            if (sameXNote.kind == 500 && sameXNote.drawCommands != null) {
                                if (sameXNote.drawCommands.contains(Integer.valueOf(522))) {
                                    sameXNote.setCode(522, false);
                                }
                                if (sameXNote.drawCommands.isEmpty()) {
                                    sameXNote.drawCommands = null;
                                }
                            }
                        }
                        for (Notation otherTieStartNote : otherTieStartNotes) {
                            if (otherTieStartNote.kind == 500 && ((Integer) otherTieStartNote.value).intValue() != 520 && otherTieStartNote.drawCommands != null) {
                                if (otherTieStartNote.drawCommands.contains(Integer.valueOf(522))) {
                                    otherTieStartNote.setCode(522, false);
                                }
                                if (otherTieStartNote.drawCommands.isEmpty()) {
                                    otherTieStartNote.drawCommands = null;
                                }
                            }
                        }
                    } else {
                        for (Notation otherTieStartNote2 : otherTieStartNotes) {
                            if (otherTieStartNote2.kind == 500 && ((Integer) otherTieStartNote2.value).intValue() != 520) {
                                if (otherTieStartNote2.drawCommands != null) {
                                    if (!otherTieStartNote2.drawCommands.contains(Integer.valueOf(522))) {
                                        otherTieStartNote2.setCode(522, true);
                                    }
                                } else {
                                    List<Integer> decorations = new ArrayList();
                                    decorations.add(Integer.valueOf(522));
                                    otherTieStartNote2.drawCommands = decorations;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs voices 0 with 1, 1 with 2, and 2 with 3 near child. When one voice of a pair has no
     * note and the other has one, resolveOverlap gets the first notation of the voice with notes
     * and the lowest-index notation of the voice without. Voices above 3 are ignored.
     */
    public void resolveVoiceOverlaps(Notation child) {
        ArrayList<Notation> results4 = null;
        ArrayList<Notation> systemMembers = findNearbyNotes(child, null);
        // A single nearby notation is child alone, so there is nothing to overlap with.
        if (systemMembers.size() != 1) {
            ArrayList<Notation> results3 = null;
            ArrayList<Notation> results2 = null;
            ArrayList<Notation> results1 = null;
            for (Notation member : systemMembers) {
                if (member.voice == 0) {
                    if (results1 == null) {
                        results1 = new ArrayList();
                        results1.add(member);
                    } else {
                        results1.add(member);
                    }
                } else if (member.voice == 1) {
                    if (results2 == null) {
                        results2 = new ArrayList();
                        results2.add(member);
                    } else {
                        results2.add(member);
                    }
                } else if (member.voice == 2) {
                    if (results3 == null) {
                        results3 = new ArrayList();
                        results3.add(member);
                    } else {
                        results3.add(member);
                    }
                } else if (member.voice == 3) {
                    if (results4 == null) {
                        results4 = new ArrayList();
                        results4.add(member);
                    } else {
                        results4.add(member);
                    }
                }
            }
            if (results1 != null && results2 != null) {
                boolean upperHasNotes = containsNotes(results1);
                boolean lowerHasNotes = containsNotes(results2);
                // The non-short-circuit & checks both flags anyway; at most one of the two calls
                // below can run for a pair.
                if (!upperHasNotes & lowerHasNotes) {
                    resolveOverlap(getMinIndexNotation(results1), results2.get(0));
                }
                if (!lowerHasNotes & upperHasNotes) {
                    resolveOverlap(results1.get(0), getMinIndexNotation(results2));
                }
            }
            if (results2 != null && results3 != null) {
                boolean upperHasNotes = containsNotes(results2);
                boolean lowerHasNotes = containsNotes(results3);
                if (!upperHasNotes & lowerHasNotes) {
                    resolveOverlap(getMinIndexNotation(results2), results3.get(0));
                }
                if (!lowerHasNotes & upperHasNotes) {
                    resolveOverlap(results2.get(0), getMinIndexNotation(results3));
                }
            }
            if (results3 != null && results4 != null) {
                boolean upperHasNotes = containsNotes(results3);
                boolean lowerHasNotes = containsNotes(results4);
                if (!upperHasNotes & lowerHasNotes) {
                    resolveOverlap(getMinIndexNotation(results3), results4.get(0));
                }
                if (!lowerHasNotes & upperHasNotes) {
                    resolveOverlap(results3.get(0), getMinIndexNotation(results4));
                }
            }
        }
    }

    /**
     * True once any member has kind 500; an empty list gives false.
     */
    private boolean containsNotes(List<Notation> systemMembers) {
        for (Notation member : systemMembers) {
            if (member.kind == 500) {
                return true;
            }
        }
        return false;
    }
}
