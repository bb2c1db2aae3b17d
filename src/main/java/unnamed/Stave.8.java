package unnamed;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Stave {
    public static float unitSize;
    public static float originY;
    public static float barSpacing;
    public static float lineHeight;
    public static int defaultBarCount;
    public static float barSpacing2;
    public static float barMargin;
    public static float leftMargin;
    public static float leftMargin2;
    public static float rightMargin;
    public static float beamSpan;
    public static float lineSpacing;
    public float staveY;
    public float anchorY;
    public float thresholdY;
    public int mode = 0;                   // Notation placement mode
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public int bottomMargin = 120;
    public int currentKeySignature = 0;
    public int bottomMargin2 = 64;
    public int ledgerSpacing = 128;
    public int barSpacing3 = 33;
    public Map<Float, Integer> floatToPitch = null;
    public Map<Integer, Float> heightByIndex = null;
    public Map<Float, String> floatToSymbol = null;
    public Map<Integer, String> indexToLabel = null;
    public int voiceCount = 1;             // Number of voices on this stave
    public List<Map<Integer, Notation>> bars = new ArrayList<>();    // Notations of each voice, keyed by their map key
    public float clefBias = 3.0F;
    public final float baseLevel;
    public InstrumentNonMidi instrument;   // Instrument definition for this stave
    public float scale;

    /**
     * Deletes a bar line of kind 10310 from this stave's voice map under the given key, and keeps
     * the score-wide bar index list in step with every stave and layer. Recurses to remove further
     * bar lines sharing the same index.
     */
    private void deleteBarLine2(Notation barLine, Integer key) {
        if (barLine == null || barLine.kind != 10310) {
            return;
        }
        // An index of -1 marks the first bar line of a stave, which is never deletable.
        if (barLine.indexInBar(barLine) == -1) {
            ScoreAppUtil.showMessageDialog("Cannot delete the first bar line.", "It is not possible to delete the first bar line in a stave.", "");
            // The selection flags are cleared on every refused deletion so the bar line is not
            // offered for deletion again.
            barLine.visible = false;
            barLine.hidden = false;
            barLine.selected2 = false;
            return;
        }

        // The bar line may only go if nothing follows it and the preceding bar is not yet full
        boolean canDelete = findRestingNoteAfter(barLine.voice, barLine.position.x) == null;
        if (canDelete) {
            int barUnits = getBarUnits(getPrecedingType10200DataInLayer(barLine.voice, barLine.position.x));
            Notation previousBarLine = findPrecedingType10310InLayer(barLine.voice, barLine.position.x);
            if (previousBarLine != null) {
                if (sumUnits(collectElementsBetween(barLine.voice, previousBarLine, barLine)) >= barUnits) {
                    canDelete = false;
                }
            } else {
                canDelete = false;
            }
        }
        if (canDelete) {
            Stave stave = Score.getInstance().getStave(barLine.bar);
            int voice = barLine.voice;
            int barIndex = barLine.indexInBar(barLine);
            // First, update the following bar line
            Notation following = stave.findFollowingType10100InLayer(barLine.voice, barLine.position.x);
            if (following != null) {
                Notation preceding = stave.findPrecedingType10310InLayer(barLine.voice, following.position.x);
                // The following notation is made visible and its overlap removed only if its own
                // preceding bar line is the one being deleted, i.e. it sits directly in the bar
                // that is being merged.
                if (preceding != null && preceding.indexInBar(preceding) == barLine.indexInBar(barLine)) {
                    following.visible = true;
                    removeOverlappingNote(stave, following);
                }
            }
            // Second, update the following bar data notation
            Notation followingData = stave.findFollowingType10200InLayer(barLine.voice, barLine.position.x);
            if (followingData != null) {
                Notation preceding = stave.findPrecedingType10310InLayer(barLine.voice, followingData.position.x);
                if (preceding != null && preceding.indexInBar(preceding) == barLine.indexInBar(barLine)) {
                    followingData.visible = true;
                    removeDuplicateNote(stave, followingData);
                }
            }

            // Third, check if the index is used by other notations in other staves (layers included)!
            boolean unusedElsewhere = true;
            Iterator<Integer> staveKeys = Score.getInstance().staves.keySet().iterator();
            outer:
            while (staveKeys.hasNext()) {
                int staveKey = staveKeys.next().intValue();
                Stave other = Score.getInstance().staves.get(staveKey);
                for (int layer = 0; layer < other.voiceCount; layer++) {
                    // Every layer of every stave is checked except the voice that owns the bar
                    // line being deleted; other layers of the same stave still count.
                    if (!other.equals(stave) || layer != voice) {
                        Notation sameBarLine = other.findBarLineInLayerWithIndex(layer, barIndex);
                        // An index counts as in use only where a bar line with that index in
                        // another layer is followed by a resting note; an empty trailing bar line
                        // does not block removal.
                        if (sameBarLine != null && other.findRestingNoteAfter(layer, sameBarLine.position.x) != null) {
                            unusedElsewhere = false;
                            break outer;
                        }
                    }
                }
            }

            // We can only remove the index from the Score list (indices) only if it is unused in all staves (and possibly all layers)!
            if (unusedElsewhere) {
                // Only runs when no other stave or layer still needs the index.
                Score.removeBarIndex(Integer.valueOf(barIndex));
            }

            // Fourth, check if the index is used by following bar lines in other staves (layers included)!
            boolean noFollowingBarLine = true;
            Iterator<Integer> staveKeys2 = Score.getInstance().staves.keySet().iterator();
            outer:
            while (staveKeys2.hasNext()) {
                int staveKey = staveKeys2.next().intValue();
                Stave other = Score.getInstance().staves.get(staveKey);
                if (!other.equals(stave)) {
                    for (int layer = 0; layer < other.voiceCount; layer++) {
                        Notation otherFollowing = other.findFollowingType10100InLayer(
                                layer,
                                barLine.position.x
                        );
                        if (otherFollowing != null) {
                            Notation otherPreceding = other.findPrecedingType10310InLayer(
                                    layer,
                                    otherFollowing.position.x
                            );
                            if (otherPreceding != null
                                    && otherPreceding.indexInBar(otherPreceding) == barLine.indexInBar(barLine)) {
                                noFollowingBarLine = false;
                                break outer;
                            }
                        }
                    }
                }
            }

            // Runs only when no other stave has a following bar line whose preceding bar line
            // carries this index.
            if (noFollowingBarLine) {
                Score.restoreBarIndex(Integer.valueOf(barIndex));
            }

            // Fifth, check if it is used by following bar data notations in other staves (layers included)!
            boolean noFollowingData = true;
            Iterator<Integer> staveKeys3 = Score.getInstance().staves.keySet().iterator();
            outer:
            while (staveKeys3.hasNext()) {
                int staveKey = staveKeys3.next().intValue();
                Stave other = Score.getInstance().staves.get(staveKey);
                if (!other.equals(stave)) {
                    for (int layer = 0; layer < other.voiceCount; layer++) {
                        Notation otherData = other.findFollowingType10200InLayer(
                                layer,
                                barLine.position.x
                        );
                        if (otherData != null) {
                            Notation otherPreceding = other.findPrecedingType10310InLayer(
                                    layer,
                                    otherData.position.x
                            );
                            if (otherPreceding != null
                                    && otherPreceding.indexInBar(otherPreceding) == barLine.indexInBar(barLine)) {
                                noFollowingData = false;
                                break outer;
                            }
                        }
                    }
                }
            }

            // We can only reassign values to the Score list (bars) only if it is unused in all other staves!
            if (noFollowingData) {
                // The bar data preceding the deleted bar line takes over the index, so later
                // lookups by this index find the earlier bar's settings.
                Bar precedingBar = stave.getPrecedingType10200Data(barLine.position.x);
                Score.replaceBarIndex(Integer.valueOf(barIndex), precedingBar);
            }

            // Verify if we are deleting a tuplet bar line that may be used for displaying a local tuplet!
            if ((Integer) barLine.value == 10312) {
                ArrayList<Stave> staves = Score.getStavesFor(barLine);
                if (staves.size() == 1 && staves.get(0).selectedIndex == barLine.bar) {
                    Score.pendingTupletStart = 0;
                    Score.pendingTupletEnd = -1.0F;
                    Score.refreshLayout();
                }
            }

            // The key is removed before the recursive search so findBarLineInLayerWithIndex cannot
            // return this same bar line again and loop on it.
            bars.get(barLine.voice).remove(key);
            // Then delete every remaining bar line with the same index in this voice
            Notation remaining = findBarLineInLayerWithIndex(barLine.voice, barIndex);
            if (remaining != null) {
                Integer remainingKey = indexOfNote(remaining);
                if (remainingKey > -1) {
                    deleteBarLine2(
                            remaining,
                            remainingKey
                    );
                    // Each recursive call removes one map entry, so the loop ends once no bar line
                    // with this index is left in the voice or one is found without a key above -1.
                    do {
                        Notation duplicate = findBarLineInLayerWithIndex(barLine.voice, barIndex);
                        if (duplicate != null) {
                            Integer duplicateKey = indexOfNote(duplicate);
                            if (duplicateKey > -1) {
                                deleteBarLine2(duplicate, duplicateKey);
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                }
            }
        } else {
            // A bar line reaching this branch with none of these flags set was not picked by the
            // user, so the refusal is only logged and no dialog is shown.
            if (!barLine.visible && !barLine.hidden && !barLine.selected2) {
                Log.e(
                        "Stave",
                        "deleteBarLine() :: The app is trying to delete the bar line when it shouldn't (it wasn't specifically selected for deletion by the user)! Fix!!!"
                );
                return;
            }

            ScoreAppUtil.showMessageDialog(
                    "Cannot delete a needed bar line.",
                    "It is not possible to delete the bar line " + barLine.indexInBar(barLine) * -1 + " as it is currently needed by other notations in the " + Score.getInstance().getStave(barLine.bar).instrument.displayName + " stave.",
                    ""
            );
            barLine.visible = false;
            barLine.hidden = false;
            barLine.selected2 = false;
        }
    }

    /**
     * Clears tie marks from a note. A tie start is removed from this note and, when a following
     * note exists, the matching tie end on that note is removed too; a tie end is handled the same
     * way with the previous note. Codes are shifted before removal and normalised after.
     */
    public void updateTies(Notation notation, int bar) {
        if (notation == null) {
            return;
        }
        // 0: note; 10500 / 10501: tie start / tie end
        if (notation.kind == 0
                && notation.drawCommands != null
                && !notation.drawCommands.isEmpty()) {
            if (notation.drawCommands.contains(10500)) {
                notation.drawCommands = Notation.shiftCodes(
                        notation.drawCommands, 0);
                Stave stave = Score.getInstance().getStave(notation.bar);
                Notation nextNote = stave.findClosestAfterOfType(
                        notation.voice, notation.position.x, bar);
                if (nextNote != null) {
                    notation.drawCommands.remove(Integer.valueOf(10500));
                    if (nextNote.drawCommands != null
                            && !nextNote.drawCommands.isEmpty()
                            && nextNote.drawCommands.contains(10501)) {
                        nextNote.drawCommands = Notation.shiftCodes(
                                nextNote.drawCommands, 1);
                        nextNote.drawCommands.remove(Integer.valueOf(10501));
                        nextNote.drawCommands = Notation.normaliseCodes(
                                nextNote.drawCommands);
                    }
                } else {
                    notation.drawCommands.remove(Integer.valueOf(10500));
                }
                notation.drawCommands = Notation.normaliseCodes(
                        notation.drawCommands);
                // An emptied code list is stored as null so later checks on drawCommands != null
                // mean at least one code is present.
                if (notation.drawCommands.isEmpty()) {
                    notation.drawCommands = null;
                }
                if (nextNote != null
                        && nextNote.drawCommands != null
                        && nextNote.drawCommands.isEmpty()) {
                    nextNote.drawCommands = null;
                }
            }
            if (notation.drawCommands != null
                    && !notation.drawCommands.isEmpty()
                    && notation.drawCommands.contains(10501)) {
                notation.drawCommands = Notation.shiftCodes(
                        notation.drawCommands, 1);
                Stave stave = Score.getInstance().getStave(notation.bar);
                Notation previousNote = stave.findClosestBeforeOfType(
                        notation.voice, notation.position.x, bar);
                if (previousNote != null) {
                    notation.drawCommands.remove(Integer.valueOf(10501));
                    if (previousNote.drawCommands != null
                            && !previousNote.drawCommands.isEmpty()
                            && previousNote.drawCommands.contains(10500)) {
                        previousNote.drawCommands = Notation.shiftCodes(
                                previousNote.drawCommands, 1);
                        previousNote.drawCommands.remove(Integer.valueOf(10500));
                        previousNote.drawCommands = Notation.normaliseCodes(
                                previousNote.drawCommands);
                    }
                } else {
                    notation.drawCommands.remove(Integer.valueOf(10501));
                }
                notation.drawCommands = Notation.normaliseCodes(
                        notation.drawCommands);
                if (notation.drawCommands.isEmpty()) {
                    notation.drawCommands = null;
                }
                if (previousNote != null
                        && previousNote.drawCommands != null
                        && previousNote.drawCommands.isEmpty()) {
                    previousNote.drawCommands = null;
                }
            }
        }
    }

    /**
     * Removes a note or turns it into its lower form, writing a history row before or after the
     * change. Values above 220110 are shifted down in place with type 13 history; other values are
     * removed from the voice with type 10 history.
     */
    public void replaceNotation(Notation note, Integer key) {
        // Record in history
        if (note.kind == 0) {
            if (!this.instrument.isTransposing) {
                // For values above 220110 the note is kept and rewritten rather than removed, so
                // its bar lines and following notes stay in place.
                if ((Integer) note.value > 220110) {
                    if (!AppState.disableHistory) {
                        // The history row is built before value and fields are reset so it records
                        // the note as it was.
                        String entry = new StringBuilder()
                                .append(note.bar)
                                .append("_")
                                .append(note.voice)
                                .append("_")
                                .append(note.kind)
                                .append("_")
                                .append(note.value)
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.x))
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.y))
                                .append("_")
                                .append(note.index)
                                .append("_")
                                .append(note.isLinked)
                                .append("_")
                                .append(
                                        note.drawCommands != null
                                                && !note.drawCommands.isEmpty()
                                                ? Notation.joinCodes(note.drawCommands)
                                                : "QQ"
                                )
                                .append("_")
                                .append("QQQ6")
                                .append("_")
                                .append(false)
                                .append("_")
                                .append("QQQ5")
                                .append("_")
                                .append(
                                        note.annotations != null
                                                && !note.annotations.isEmpty()
                                                ? TextNonMidi.serializeList(note.annotations)
                                                : "QQ"
                                )
                                .toString();
                        HistoryUtil.setCurrentHistoryRow(
                                HistoryUtil.addRow2(13, entry)
                        );
                    }
                    // After the shift every derived field is reset to defaults, so the note is
                    // laid out again from scratch instead of keeping sizes, links or pitch names
                    // from the old value.
                    note.value = TupletHelper.shiftNotationCodeDownB((Integer) note.value);
                    note.attachTo(this);
                    note.drawCommands = null;
                    note.flagged = false;
                    note.label = Notation.keyOf(note.kind, note.value);
                    note.direction = 0;
                    note.scale = 1.0F;
                    note.height = note.getPadding();
                    note.widths = null;
                    note.index = 60;
                    note.pitchName = "Unknown";
                    note.fullName = "Unknown";
                    note.prev = null;
                    note.lower = null;
                    note.leftNeighbour = null;
                    note.parent = null;
                    note.isLinked = false;
                    // In mode 10 the note is placed two units above the stave line, or one unit
                    // for values 1 and 8.
                    if (this.mode == 10) {
                        Stave s2 = Score.instance.getStave(note.bar);
                        if ((int) note.value != 1 && (int) note.value != 8) {
                            note.position.y = s2.staveY - unitSize * 2.0F;
                        } else {
                            note.position.y = s2.staveY - unitSize * 1.0F;
                        }
                    }
                    TupletHelper.layoutTupletNotations(TupletHelper.getTupletNotations(note), false, 0, false);
                    note.computeBounds();
                } else {
                    // The note must leave the voice map before the bar line checks, because those
                    // look for resting notes after a bar line and would still find this one.
                    bars.get(note.voice).remove(key);
                    deleteBarLineBefore(note);
                    deleteBarLineAfter(note);
                    // Following notes are shifted left by this note's width only after the bar
                    // lines around it are settled.
                    shiftFollowingNotes(note);
                    updateStemDirections(note);

                    if (!AppState.disableHistory) {
                        String entry = new StringBuilder()
                                .append(note.bar)
                                .append("_")
                                .append(note.voice)
                                .append("_")
                                .append(note.kind)
                                .append("_")
                                .append(note.value)
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.x))
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.y))
                                .append("_")
                                .append(note.index)
                                .append("_")
                                .append(note.isLinked)
                                .append("_")
                                .append(
                                        note.drawCommands != null
                                                && !note.drawCommands.isEmpty()
                                                ? Notation.joinCodes(note.drawCommands)
                                                : "QQ"
                                )
                                .append("_")
                                .append("QQQ6")
                                .append("_")
                                .append(false)
                                .append("_")
                                .append("QQQ5")
                                .append("_")
                                .append(
                                        note.annotations != null
                                                && !note.annotations.isEmpty()
                                                ? TextNonMidi.serializeList(note.annotations)
                                                : "QQ"
                                )
                                .toString();
                        HistoryUtil.setCurrentHistoryRow(
                                HistoryUtil.addRow2(10, entry)
                        );
                    }
                }
            } else {
                // On a transposing instrument a note that shares its position with other notes is
                // removed alone; the remaining members only get their bounds recomputed and
                // nothing is shifted.
                ArrayList<Notation> group = getSimultaneousNotations2(note);
                int groupSize = group.size();
                if (groupSize > 1) {
                    bars.get(note.voice).remove(key);
                    for (Notation member : group) {
                        if (!member.equals(note)) {
                            member.computeBounds();
                        }
                    }
                    if (note.drawCommands != null
                            && note.drawCommands.contains(10800)) {
                        groupByStemDirection(note, null);
                    }

                    if (!AppState.disableHistory) {
                        String entry = new StringBuilder()
                                .append(note.bar)
                                .append("_")
                                .append(note.voice)
                                .append("_")
                                .append(note.kind)
                                .append("_")
                                .append(note.value)
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.x))
                                .append("_")
                                .append(ScoreAppUtil.scalePoint(note.position.y))
                                .append("_")
                                .append(note.index)
                                .append("_")
                                .append(note.isLinked)
                                .append("_")
                                .append(
                                        note.drawCommands != null
                                                && !note.drawCommands.isEmpty()
                                                ? Notation.joinCodes(note.drawCommands)
                                                : "QQ"
                                )
                                .append("_")
                                .append("QQQ6")
                                .append("_")
                                .append(true)
                                .append("_")
                                .append("QQQ5")
                                .append("_")
                                .append(
                                        note.annotations != null
                                                && !note.annotations.isEmpty()
                                                ? TextNonMidi.serializeList(note.annotations)
                                                : "QQ"
                                )
                                .toString();
                        HistoryUtil.setCurrentHistoryRow(
                                HistoryUtil.addRow2(10, entry)
                        );
                    }
                } else {
                    if ((Integer) note.value > 220110) {
                        if (!AppState.disableHistory) {
                            String entry = new StringBuilder()
                                    .append(note.bar)
                                    .append("_")
                                    .append(note.voice)
                                    .append("_")
                                    .append(note.kind)
                                    .append("_")
                                    .append(note.value)
                                    .append("_")
                                    .append(ScoreAppUtil.scalePoint(note.position.x))
                                    .append("_")
                                    .append(ScoreAppUtil.scalePoint(note.position.y))
                                    .append("_")
                                    .append(note.index)
                                    .append("_")
                                    .append("QQ")
                                    .append("_")
                                    .append(
                                            note.drawCommands != null
                                                    && !note.drawCommands.isEmpty()
                                                    ? Notation.joinCodes(note.drawCommands)
                                                    : "QQ"
                                    )
                                    .append("_")
                                    .append("QQQ6")
                                    .append("_")
                                    .append(false)
                                    .append("_")
                                    .append("QQQ5")
                                    .append("_")
                                    .append(
                                            note.annotations != null
                                                    && !note.annotations.isEmpty()
                                                    ? TextNonMidi.serializeList(note.annotations)
                                                    : "QQ"
                                    )
                                    .toString();
                            HistoryUtil.setCurrentHistoryRow(
                                    HistoryUtil.addRow2(13, entry)
                            );
                        }
                        note.value = TupletHelper.shiftNotationCodeDownB((Integer) note.value);
                        note.attachTo(this);
                        note.drawCommands = null;
                        note.flagged = false;
                        note.label = Notation.keyOf(note.kind, note.value);
                        note.direction = 0;
                        note.scale = 1.0F;
                        note.height = note.getPadding();
                        note.widths = null;
                        note.index = 60;
                        note.pitchName = "Unknown";
                        note.fullName = "Unknown";
                        note.prev = null;
                        note.lower = null;
                        note.leftNeighbour = null;
                        note.parent = null;
                        note.isLinked = false;
                        if (this.mode == 10) {
                            Stave s2 = Score.instance.getStave(note.bar);
                            if ((int) note.value != 1 && (int) note.value != 8) {
                                note.position.y = s2.staveY - unitSize * 2.0F;
                            } else {
                                note.position.y = s2.staveY - unitSize * 1.0F;
                            }
                        }
                        TupletHelper.layoutTupletNotations(TupletHelper.getTupletNotations(note), false, 0, false);
                        note.computeBounds();
                    } else {
                        bars.get(note.voice).remove(key);
                        deleteBarLineBefore(note);
                        deleteBarLineAfter(note);
                        shiftFollowingNotes(note);
                        updateStemDirections(note);
                        if (!AppState.disableHistory) {
                            String entry = new StringBuilder()
                                    .append(note.bar)
                                    .append("_")
                                    .append(note.voice)
                                    .append("_")
                                    .append(note.kind)
                                    .append("_")
                                    .append(note.value)
                                    .append("_")
                                    .append(ScoreAppUtil.scalePoint(note.position.x))
                                    .append("_")
                                    .append(ScoreAppUtil.scalePoint(note.position.y))
                                    .append("_")
                                    .append(note.index)
                                    .append("_")
                                    .append(note.isLinked)
                                    .append("_")
                                    .append(
                                            note.drawCommands != null
                                                    && !note.drawCommands.isEmpty()
                                                    ? Notation.joinCodes(note.drawCommands)
                                                    : "QQ"
                                    )
                                    .append("_")
                                    .append("QQQ6")
                                    .append("_")
                                    .append(false)
                                    .append("_")
                                    .append("QQQ5")
                                    .append("_")
                                    .append(
                                            note.annotations != null
                                                    && !note.annotations.isEmpty()
                                                    ? TextNonMidi.serializeList(note.annotations)
                                                    : "QQ"
                                    )
                                    .toString();
                            HistoryUtil.setCurrentHistoryRow(
                                    HistoryUtil.addRow2(10, entry)
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * If the notation after this note is a bar line with no resting note after it, that bar line
     * is deleted too. The visible flag is set first so deleteBarLine2 treats it as chosen for
     * deletion if it has to refuse.
     */
    private void deleteBarLineBefore(Notation note) {
        if (note.kind == 0) {
            Notation next = findNoteAfterInStaff(note.voice, note.position.x);
            if (next != null
                    && next.kind == 10310) {
                Notation nextNext = findRestingNoteAfter(next.voice, next.position.x);
                if (nextNext != null) {
                    return;
                }
                Map<Integer, Notation> barMap = bars.get(next.voice);
                // The key is looked up by equality because deleteBarLine2 needs the map key, not
                // just the notation.
                for (Integer key : barMap.keySet()) {
                    if (barMap.get(key).equals(next)) {
                        next.visible = true;
                        deleteBarLine2(next, key);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same as deleteBarLineBefore, but searches the following bar line and also accepts kind 500.
     */
    private void deleteBarLineAfter(Notation note) {
        if (note.kind == 0
                || note.kind == 500) {
            Notation next = findFollowingBarLine(note.voice, note.position.x);
            if (next != null
                    && next.kind == 10310) {
                Notation nextNext = findRestingNoteAfter(next.voice, next.position.x);
                if (nextNext != null) {
                    return;
                }
                Map<Integer, Notation> barMap = bars.get(next.voice);
                for (Integer key : barMap.keySet()) {
                    if (barMap.get(key).equals(next)) {
                        next.visible = true;
                        deleteBarLine2(next, key);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With several voices occupied in the bar, voices 0 and 2 get direction 1 and the others -1.
     * With a single voice, notes of values 2, 3, 9 and 10 point by their height: on or below the
     * baseline offset 0 gives 1, above it -1.
     */
    private void updateStemDirections(Notation note) {
        Notation previousBarLine = findPrecedingType10310InLayer(note.voice, note.position.x);
        if (previousBarLine != null) {
            List<Integer> occupied = getOccupiedVoices(this, previousBarLine.indexInBar(previousBarLine));
            if (occupied.size() > 1) {
                for (Integer voice : occupied) {
                    int dir = (voice == 0 || voice == 2) ? 1 : -1;
                    reprocessColumn(this, voice, note.position.x, dir);
                }
            } else if (occupied.size() == 1) {
                Notation next = findFollowingBarLine(occupied.get(0), note.position.x);
                for (Notation member : collectElementsBetween(occupied.get(0), previousBarLine, next)) {
                    if (member.kind == 0
                            && ((int) member.value == 3
                            || (int) member.value == 10
                            || (int) member.value == 2
                            || (int) member.value == 9)) {
                        float lineOffset = getOffsetFromBaseline(member.position.y);
                        if (lineOffset <= 0.0F) {
                            member.direction = 1;
                        } else {
                            member.direction = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * With adjustWidths on, redraw is enabled only around the shift and suppressed again before
     * accidentals are adjusted; without it only the shift is done.
     */
    private void shiftFollowingNotes(Notation note) {
        if (AppState.adjustWidths) {
            Score.suppressRedraw = false;
            shiftLayerAfter(
                    this,
                    note.voice,
                    note.position.x,
                    -note.width
            );
            Score.suppressRedraw = true;
            adjustAccidentals(note, true);
        } else {
            shiftLayerAfter(
                    this,
                    note.voice,
                    note.position.x,
                    -note.width
            );
        }
    }

}
