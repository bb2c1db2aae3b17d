package unnamed;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds one stave's layout metrics, playback settings and per-voice notation maps; the static
 * fields are shared sizing values for every stave.
 */
public class Stave {
    public static float unitSize;
    public static float lineSpacing;
    public static float halfLineSpacing;
    public static float ledgerLineExtension;
    public static int staveCount;
    public static float leftMargin;
    public static float rightMargin;
    public static float clefWidth;
    public static float keySignatureWidth;
    public static float timeSignatureWidth;
    public static float barlineWidth;
    public static float noteHeadWidth;
    public static float noteHeadHeight;
    public static float stemWidth;
    public static float minNoteSpacing;
    public static float maxNoteSpacing;
    private static List<Integer> voiceIds;
    private static List<String> voiceNames;
    private static Map<Integer, String> clefNames;
    public float staveLeft;
    public float staveTop;
    public float staveWidth;
    public int mode = 0;
    public int selectedIndex = -1;
    public int volume = 100;
    public int reverb = 20;
    public int tempo = 120;
    public int program = 77;
    public int pan = 64;
    public int maxVelocity = 128;
    public int chorus = 33;
    public Map<Float, Integer> indexByPosition = null;
    public Map<Integer, Float> positionByIndex = null;
    public Map<Float, String> labelByPosition = null;
    public Map<Integer, String> labelByIndex = null;
    public int voiceCount = 1;
    public int activeVoice = 0;
    /**
     * One map per voice, keyed by the notation's slot in that voice; deleteSelectedNotations
     * treats staveNotationMap keys as indices into this list.
     */
    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public InstrumentNonMidi instrument;
    public float scale;

    /**
     * Deletes the selected notations of this stave. Before anything is removed, the selection is
     * widened with linked items: the rests and text of a whole tuplet, the tied notes of a chord,
     * and the matching key or time signature in every stave. Most selected items are then removed
     * one at a time by kind. When isTransitioning is set, only key signatures are handled; when
     * isDoubleDeletion is set, only time signatures are handled. After the removals, undo rows are
     * written and the score is refreshed.
     */
    public void deleteSelectedNotations(boolean isVertical, boolean isTransitioning, boolean isDoubleDeletion) {
        // Despite the name, this list collects tuplet group ids, not stave indices; later steps
        // test membership by group id.
        List<Integer> affectedStaves = new ArrayList<Integer>();
        // Tracks which bars already raised the instrument-delete confirmation, so each one is
        // asked about once.
        List<Integer> deletedInstruments = new ArrayList<Integer>();
        // Filled from the first key signature removed: index 0 bar, 1 voice, 2 position, 3 key
        // code, 4 scale type. The read at the end depends on this order.
        ArrayList<Object> rmKeyDataList = new ArrayList<>();
        // Filled from the first time signature removed: index 0 bar, 1 voice, 2 position, 3 beats
        // per measure, 4 beat unit, 5 and 6 display numerator and denominator.
        ArrayList<Object> rmTimeDataList = new ArrayList<>();
        // Notes of tied chords that must not be removed on their own; the main loop skips anything
        // in this list.
        List<Notation> erasableNotations = new ArrayList<Notation>();

        // Modes 6, 7 and 8 mark three neighbouring staves that act as one group. Clearing flags on
        // one of them also clears the others, found at selectedIndex offsets of -2..+2, but only
        // when that neighbour really has the expected mode.
        if (hasFlaggedItem()) {
            if (mode == 6) {
                clearFlags(this);
                Stave stave2 = Score.getInstance().getStave(this.selectedIndex + 1);
                if ((stave2 != null) && stave2.mode == 7) {
                    clearFlags(stave2);
                }
                Stave stave3 = Score.getInstance().getStave(this.selectedIndex + 2);
                if ((stave3 != null) && stave3.mode == 8) {
                    clearFlags(stave3);
                }
            } else if (mode == 7) {
                clearFlags(this);
                Stave stave1 = Score.getInstance().getStave(this.selectedIndex - 1);
                if ((stave1 != null) && stave1.mode == 6) {
                    clearFlags(stave1);
                }
                Stave stave3 = Score.getInstance().getStave(this.selectedIndex + 1);
                if ((stave3 != null) && stave3.mode == 8) {
                    clearFlags(stave3);
                }
            } else if (mode == 8) {
                clearFlags(this);
                Stave stave1 = Score.getInstance().getStave(this.selectedIndex - 2);
                if ((stave1 != null) && stave1.mode == 6) {
                    clearFlags(stave1);
                }
                Stave stave2 = Score.getInstance().getStave(this.selectedIndex - 1);
                if ((stave2 != null) && stave2.mode == 7) {
                    clearFlags(stave2);
                }
            } else {
                clearFlags(this);
            }
        }

        // Lists of indices keyed by voice. Everything below adds to or removes from these lists,
        // so the main loop only sees the final selection.
        Map<Integer, ArrayList<Integer>> staveNotationMap = buildLinkMap();
        List<Notation> deletableNotationsIndices = new ArrayList<Notation>();
        for (Integer staveIndex : staveNotationMap.keySet()) {
            for (Integer barIndex : staveNotationMap.get(staveIndex)) {
                Notation notation = bars.get(staveIndex).get(barIndex);
                // Tuplet rests are kind 0 values above 220110 that are even. A tuplet is widened
                // only when every even (rest) member is present, meaning the group is all rests; a
                // partly selected tuplet is left for the dialog in the main loop.
                if (notation.kind == 0 &&
                        ((Integer) notation.value).intValue() > 220110 &&
                        ((Integer) notation.value).intValue() % 2 == 0) {
                    List<Notation> tupletNotations = TupletHelper.selectEvenNotations(TupletHelper.getTupletNotations(notation));
                    if (tupletNotations.size() > 1) {
                        HashMap<String, Integer> tupletParams = TupletHelper.getTupletValues2(((Integer) notation.value).intValue());
                        // The group counts as whole only when its rest count equals the group size
                        // stored at valueKeys[0]. For example, a triplet needs exactly 3 rest
                        // notations.
                        if (tupletNotations.size() == tupletParams.get(TupletHelper.valueKeys[0]).intValue()) {
                            for (Notation n3 : tupletNotations) {
                                // The visible flag doubles as a selection mark here; members that
                                // are already marked are skipped, so nothing is added twice.
                                if (!(n3.visible) && !(n3.selected2) && !(n3.hidden)) {
                                    n3.visible = true;
                                    deletableNotationsIndices.add(n3);
                                }
                            }
                            //let's also get its tuplet text, if it exists, and add it in too.
                            for (Notation n4 : bars.get(staveIndex).values()) {
                                // Tuplet text ends with "_<groupId>"; only the first text matching
                                // this group is taken, which assumes one text per group.
                                if (n4.kind == 301 && Integer.parseInt(((String) n4.value).substring(((String) n4.value).lastIndexOf('_') + 1, ((String) n4.value).length()))
                                        == TupletHelper.getTupletGroupId((Integer) notation.value)) {
                                    if (!(n4.visible) && !(n4.selected2) && !(n4.hidden)) {
                                        n4.visible = true;
                                        deletableNotationsIndices.add(n4);
                                    }
                                    break;
                                }
                            }
                            int noteGroupId = TupletHelper.getTupletGroupId((Integer) notation.value);
                            if (!affectedStaves.contains(noteGroupId)) {
                                affectedStaves.add(Integer.valueOf(noteGroupId));
                            }
                        }
                    }
                }
            }
        }
        // The added notations are found in their voice map by equals, and their keys are appended.
        // Sorting in descending order makes later index-based removals start from the highest key.
        if (!deletableNotationsIndices.isEmpty()) {
            for (Notation n5 : deletableNotationsIndices) {
                Map<Integer, Notation> m9 = bars.get(n5.voice);
                for (Integer b : m9.keySet()) {
                    if (m9.get(b).equals(n5)) {
                        staveNotationMap.get(n5.voice).add(b);
                        Collections.sort(staveNotationMap.get(n5.voice));
                        Collections.reverse(staveNotationMap.get(n5.voice));
                        break;
                    }
                }
            }
        }
        // On the older signature path, each affected tuplet group is saved as one undo row of type
        // 12 before anything is removed, so undo can restore the whole group at once.
        if (!affectedStaves.isEmpty() && !AppState.useNewSignatures) {
            //render the whole tuplet group as a single history row
            for (Integer b : affectedStaves) {
                ArrayList<Notation> tupletNotations = TupletHelper.findTupletNotations(b.intValue());
                Collections.sort(tupletNotations);
                StringBuilder sb1 = new StringBuilder();
                for (int i1 = 0; i1 < tupletNotations.size(); i1++) {
                    Notation n10 = tupletNotations.get(i1);
                    sb1.append(n10.bar);
                    sb1.append('_');
                    sb1.append(n10.voice);
                    sb1.append('_');
                    sb1.append(n10.kind);
                    sb1.append('_');
                    sb1.append(n10.value);
                    sb1.append('_');
                    // Positions are stored unscaled, so the row can still be replayed after the
                    // zoom changes.
                    sb1.append(ScoreAppUtil.unscaleValue(n10.position.x));
                    sb1.append('_');
                    sb1.append(ScoreAppUtil.unscaleValue(n10.position.y));
                    sb1.append('_');
                    sb1.append(n10.index);
                    sb1.append('_');
                    sb1.append(n10.isLinked);
                    sb1.append('_');
                    if (n10.drawCommands != null && !n10.drawCommands.isEmpty()) {
                        sb1.append(Notation.serializeDrawCommands(n10.drawCommands));
                    } else {
                        // "QQ" is written in place of an empty field so that '_' splitting still
                        // yields the same number of fields.
                        sb1.append("QQ");
                    }
                    sb1.append('_');
                    sb1.append("QQQ6");
                    sb1.append('_');
                    sb1.append(false);
                    sb1.append('_');
                    sb1.append("QQQ5");
                    sb1.append('_');
                    if (n10.annotations != null && !n10.annotations.isEmpty()) {
                        sb1.append(TextNonMidi.serializeList(n10.annotations));
                    } else {
                        sb1.append("QQ");
                    }
                    if (i1 < tupletNotations.size() - 1) {
                        // "XX" separates notations within one row. It is appended only between
                        // entries, so N notations give N-1 separators.
                        sb1.append("XX");
                    }
                }
                HistoryUtil.splitRowIds(HistoryUtil.addRow2(12, sb1.toString()));
            }
        }
        // Flags for preventing dialog boxes from popping up for every single notation that changes.
        // The message should be displayed only once.
        boolean hasDisplayedLeftTiePrefs = false;
        // Draw commands 10500 or 10501 on a note in a multi-note chord mean it belongs to a tie.
        // If the tie chain is not fully selected, the chain is protected and the warning is shown
        // only once per call.
        for (Integer b : staveNotationMap.keySet()) {
            ArrayList<Integer> list2 = staveNotationMap.get(b);
            for (Integer i : list2) {
                Notation n1 = bars.get(b).get(i);
                if (n1.kind == 0 && !(erasableNotations.contains(n1)) &&
                        n1.drawCommands != null &&
                        (n1.drawCommands.contains(10500) ||
                                n1.drawCommands.contains(10501)) &&
                        getSimultaneousNotations2(n1).size() > 1) {
                    Notation note = getNoteAtStartOfTie2(n1);
                    if (note != null) {
                        List<Notation> notations = getTiedNoteChain(note);
                        for (Notation n8 : notations) {
                            if (!(n8.visible) && !(n8.selected2) && !(n8.hidden)) {
                                // Clears the marks on n1 itself while protecting chain member n8.
                                // n1 is only added to the protected list on the first hit, when
                                // the dialog is shown.
                                n1.visible = false;
                                n1.selected2 = false;
                                n1.hidden = false;
                                erasableNotations.add(n8);
                                if (!hasDisplayedLeftTiePrefs) {
                                    erasableNotations.add(n1);
                                    ScoreAppUtil.showMessageDialog(
                                            "Tied note cannot be deleted.",
                                            "You must together delete all notes in a tie that" +
                                                    " is part of a tied note chord.",
                                            ""
                                    );
                                    hasDisplayedLeftTiePrefs = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        List<Notation> sigMasterNotes = new ArrayList<Notation>();
        // During a transition, key signatures are left as selected; the per-stave key handling
        // happens later in the isTransitioning branch of the main loop.
        if (!isTransitioning) {
            boolean hasDisplayedKeyWarning = false;
            for (Integer b : staveNotationMap.keySet()) {
                Iterator<Integer> it = staveNotationMap.get(b).iterator();
                while (it.hasNext()) {
                    Integer i = it.next();
                    Notation n1 = bars.get(b).get(i);
                    //if one of the selected notes is a key signature, collect the key signatures of the same bar in all staves
                    if (n1.kind == 10100 && n1.value.getClass().equals(KeySignature.class)) {
                        Notation note = getStaveKeyNote(n1.position.x);
                        //if this is the initial key signature for the instrument don't let it be deleted
                        if (note.barIndexOf(note) == -1) {
                            n1.visible = false;
                            n1.hidden = false;
                            n1.selected2 = false;
                            it.remove();
                            if (!hasDisplayedKeyWarning) {
                                ScoreAppUtil.showMessageDialog(
                                        "Key Signature cannot be deleted.",
                                        "The first key signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                        "It can only be replaced by another key signature."
                                );
                                hasDisplayedKeyWarning = true;
                            }
                            continue;
                        }

                        note = getStaveKeyNote(n1.position.x);
                        int barIndex = note.barIndexOf(note);
                        // Selecting one key signature selects the key signature of the same bar in
                        // every stave that has that bar line, so a key change stays the same
                        // across the whole score.
                        for (Stave stave1 : Score.getInstance().staves.values()) {
                            if (stave1.getBarLineByIndex(barIndex) != null) {
                                Notation ksn = stave1.findKeyNoteAtX(note.position.x);
                                if (ksn != null && note.barIndexOf(stave1.getStaveKeyNote(ksn.position.x)) == barIndex
                                        && !(ksn.visible) && !(ksn.selected2) && !(ksn.hidden)) {
                                    ksn.visible = true;
                                    sigMasterNotes.add(ksn);
                                }
                            }
                        }
                    }
                }
            }
            // The key signatures found in other staves are located in this stave's voice maps by
            // bar index, and one key per voice is added to the deletion list.
            if (!sigMasterNotes.isEmpty()) {
                AppState.keySignaturesChanged = true;
                for (Notation n5 : sigMasterNotes) {
                    Notation note = getStaveKeyNote(n5.position.x);
                    int b1 = note.barIndexOf(note);
                    Map<Integer, Notation> m7 = bars.get(n5.voice);
                    for (Integer i2 : m7.keySet()) {
                        Notation p = m7.get(i2);
                        if (p.kind == 10100) {
                            note = getStaveKeyNote(p.position.x);
                            if (note.barIndexOf(note) == b1) {
                                staveNotationMap.get(n5.voice).add(i2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        //if one of the selected notes is a time signature, collect the time signatures of the same bar in all staves
        if (AppState.useNewSignatures) {
            sigMasterNotes = new ArrayList<Notation>();
            if (!isDoubleDeletion) {
                for (Integer b : staveNotationMap.keySet()) {
                    Iterator<Integer> it = staveNotationMap.get(b).iterator();
                    while (it.hasNext()) {
                        Integer i = it.next();
                        Notation n1 = bars.get(b).get(i);
                        if (n1.kind == 10200 && n1.value.getClass().equals(Bar.class)) {
                            Notation note = getStaveKeyNote(n1.position.x);
                            //if this is the initial time signature for the instrument don't let it be deleted
                            if (note.barIndexOf(note) == -1) {
                                n1.visible = false;
                                n1.hidden = false;
                                n1.selected2 = false;
                                it.remove();
                                ScoreAppUtil.showMessageDialog(
                                        "Time Signature cannot be deleted.",
                                        "The first time signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                        ""
                                );
                                continue;
                            }

                            note = getStaveKeyNote(n1.position.x);
                            int barIndex = note.barIndexOf(note);
                            for (Stave stave1 : Score.getInstance().staves.values()) {
                                if (stave1.getBarLineByIndex(barIndex) != null) {
                                    Notation ksn = stave1.getNoteForTimeSignature(note.voice, note.position.x);
                                    if (ksn != null && note.barIndexOf(stave1.getStaveKeyNote(ksn.position.x)) == barIndex
                                            && !(ksn.visible) && !(ksn.selected2) && !(ksn.hidden)) {
                                        ksn.visible = true;
                                        sigMasterNotes.add(ksn);
                                    }
                                }
                            }
                        }
                    }
                }
                if (!sigMasterNotes.isEmpty()) {
                    AppState.timeSignaturesChanged = true;
                    for (Notation n5 : sigMasterNotes) {
                        Notation note = getStaveKeyNote(n5.position.x);
                        int b1 = note.barIndexOf(note);
                        Map<Integer, Notation> m7 = bars.get(n5.voice);
                        for (Integer i2 : m7.keySet()) {
                            Notation p = m7.get(i2);
                            if (p.kind == 10200 && note.barIndexOf(getStaveKeyNote(p.position.x)) == b1) {
                                staveNotationMap.get(n5.voice).add(i2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Main removal pass. Entries set to null or placed in erasableNotations are skipped. Each
        // kind branch ends with continue, so only one branch ever runs for a given notation.
        boolean hasDisplayedKeyWarning = false;
        for (Integer b : staveNotationMap.keySet()) {
            Iterator<Integer> it = staveNotationMap.get(b).iterator();
            while (it.hasNext()) {
                Integer i = it.next();
                Notation n1 = bars.get(b).get(i);
                if (n1 != null && !erasableNotations.contains(n1)) {
                    // Transition mode handles key signatures only; every other kind falls through
                    // to continue untouched.
                    if (isTransitioning) {
                        if (n1.kind == 10100) {
                            // No earlier key note in the layer means this is the first key of the
                            // stave, which cannot be deleted.
                            if (getKeyNoteInLayer(n1.voice, n1.position.x) == null) {
                                if (!hasDisplayedKeyWarning) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Key Signature cannot be deleted.",
                                            "The first key signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                            "It can only be replaced by another key signature."
                                    );
                                    hasDisplayedKeyWarning = true;
                                }
                                n1.visible = false;
                                n1.hidden = false;
                                n1.selected2 = false;
                                continue;
                            }
                            Notation note = getStaveKeyNote(n1.position.x);
                            int timing_key = note.barIndexOf(note);
                            // This walk over all voice maps only confirms by identity that n1 is
                            // still stored; the first match is used and the walk then stops.
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.bar).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmKeyDataList.isEmpty()) {
                                            rmKeyDataList.add(0, Integer.valueOf(n1.bar));
                                            rmKeyDataList.add(1, Integer.valueOf(n1.voice));
                                            rmKeyDataList.add(2, n1.position);
                                            KeySignature ky = (KeySignature) n1.value;
                                            rmKeyDataList.add(3, Integer.valueOf(ky.getKeyCode()));
                                            rmKeyDataList.add(4, Integer.valueOf(ky.getScaleType()));
                                        }
                                        // The signature's width is removed, so every following
                                        // layer shifts left by -n1.width; the key is then added
                                        // back with the stored bar index timing_key.
                                        removeOverlappingNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.bar), n1.position.x, -n1.width);
                                        addKeySignatureToStave(this, n1.voice, n1.position, (KeySignature) n1.value, null, false, false, timing_key, true);
                                        break;
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    // Double deletion handles time signatures only. Its removal shifts following
                    // layers but does not update Score time signatures, unlike the normal path.
                    if (isDoubleDeletion) {
                        if (n1.kind == 10200) {
                            if (getTimeNoteInLayer(n1.voice, n1.position.x) == null) {
                                ScoreAppUtil.showMessageDialog(
                                        "Time Signature cannot be deleted.",
                                        "The first time signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                        ""
                                );
                                n1.visible = false;
                                n1.hidden = false;
                                n1.selected2 = false;
                                continue;
                            }
                            Notation note = getStaveKeyNote(n1.position.x);
                            // The result is not used.
                            note.barIndexOf(note);
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.bar).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmTimeDataList.isEmpty()) {
                                            rmTimeDataList.add(0, Integer.valueOf(n1.bar));
                                            rmTimeDataList.add(1, Integer.valueOf(n1.voice));
                                            rmTimeDataList.add(2, n1.position);
                                            Bar b1 = (Bar) n1.value;
                                            rmTimeDataList.add(3, Integer.valueOf(b1.getBeatsPerMeasure()));
                                            rmTimeDataList.add(4, Integer.valueOf(b1.getBeatUnit()));
                                            rmTimeDataList.add(5, Integer.valueOf(b1.getDisplayNumerator()));
                                            rmTimeDataList.add(6, Integer.valueOf(b1.getDisplayDenominator()));
                                        }
                                        removeDuplicateNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.bar), n1.position.x, -n1.width);
                                        break;
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    // Kind 10000 entries are never removed by this pass.
                    if (n1.kind != 10000) {
                        if (n1.kind == 10100) {
                            if (getKeyNoteInLayer(n1.voice, n1.position.x) == null) {
                                if (!hasDisplayedKeyWarning) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Key Signature cannot be deleted.",
                                            "The first key signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                            "It can only be replaced by another key signature."
                                    );
                                    hasDisplayedKeyWarning = true;
                                }
                                n1.visible = false;
                                n1.hidden = false;
                                n1.selected2 = false;
                                continue;
                            }
                            Notation note = getStaveKeyNote(n1.position.x);
                            int timing_key = note.barIndexOf(note);
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.bar).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmKeyDataList.isEmpty()) {
                                            rmKeyDataList.add(0, Integer.valueOf(n1.bar));
                                            rmKeyDataList.add(1, Integer.valueOf(n1.voice));
                                            rmKeyDataList.add(2, n1.position);
                                            KeySignature ky = (KeySignature) n1.value;
                                            rmKeyDataList.add(3, Integer.valueOf(ky.getKeyCode()));
                                            rmKeyDataList.add(4, Integer.valueOf(ky.getScaleType()));
                                        }
                                        removeOverlappingNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.bar), n1.position.x, -n1.width);
                                        addKeySignatureToStave(this, n1.voice, n1.position, (KeySignature) n1.value, null, false, false, timing_key, true);
                                        // Records that the key signature changed at this bar so
                                        // the score can update the notes that depend on it.
                                        Score.markKeySignatureChanged(Integer.valueOf(timing_key));
                                        break;
                                    }
                                }
                            }
                            continue;
                        }
                        if (n1.kind == 10200) {
                            if (AppState.useNewSignatures) {
                                if (getTimeNoteInLayer(n1.voice, n1.position.x) == null) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Time Signature cannot be deleted.",
                                            "The first time signature in the " + Score.getInstance().getStave(n1.bar).instrument.fullName + " stave cannot be deleted.",
                                            ""
                                    );
                                    n1.visible = false;
                                    n1.hidden = false;
                                    n1.selected2 = false;
                                    continue;
                                }
                                Notation note = getStaveKeyNote(n1.position.x);
                                int timing_key = note.barIndexOf(note);
                                ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.bar).bars.listIterator();
                                while (it1.hasNext()) {
                                    Map<Integer, Notation> m2 = it1.next();
                                    for (Integer k1 : m2.keySet()) {
                                        if (n1 == m2.get(k1)) {
                                            if (rmTimeDataList.isEmpty()) {
                                                rmTimeDataList.add(0, Integer.valueOf(n1.bar));
                                                rmTimeDataList.add(1, Integer.valueOf(n1.voice));
                                                rmTimeDataList.add(2, n1.position);
                                                Bar b1 = (Bar) n1.value;
                                                rmTimeDataList.add(3, Integer.valueOf(b1.getBeatsPerMeasure()));
                                                rmTimeDataList.add(4, Integer.valueOf(b1.getBeatUnit()));
                                                rmTimeDataList.add(5, Integer.valueOf(b1.getDisplayNumerator()));
                                                rmTimeDataList.add(6, Integer.valueOf(b1.getDisplayDenominator()));
                                            }
                                            removeDuplicateNote(this, n1);
                                            shiftAllLayersAfter(Score.getInstance().getStave(n1.bar), n1.position.x, -n1.width);
                                            // After the shift, the bar now in force at the key
                                            // note's position is registered as the time signature
                                            // for timing_key.
                                            Bar b1 = Score.getInstance().getStave(n1.bar).getBarAt(note.voice, note.position.x);
                                            Score.putTimeSignature(Integer.valueOf(timing_key), b1);
                                            break;
                                        }
                                    }
                                }
                            }
                            continue;
                        }
                        // Fixed notes that are not tuplet rests (value at most 220110, or odd).
                        // Removing one means the beam group it was in has to be rebuilt.
                        if (n1.kind == 0 && Notation.isFixed(n1) &&
                                (((Integer) n1.value).intValue() <= 220110 || ((Integer) n1.value).intValue() % 2 != 0)) {
                            List<Notation> notationsInTailedGroup;
                            // Odd tuplet values (the notes) take their group from the tuplet; any
                            // other note uses its adjacent beamed notes.
                            if (((Integer) n1.value).intValue() > 220110) {
                                //get notations in tuplet group
                                notationsInTailedGroup = TupletHelper.selectOddNotations(TupletHelper.getTupletNotations(n1));
                            } else {
                                notationsInTailedGroup = collectAdjacentNotes(n1);
                            }
                            //position of the deleted note in its group, 0 if not found
                            int a = 0;
                            while (true) {
                                if (a >= notationsInTailedGroup.size()) {
                                    a = 0;
                                    break;
                                }
                                if (notationsInTailedGroup.get(a).position.x == n1.position.x) {
                                    break;
                                }
                                a++;
                            }
                            // A note that stands alone. For transposing instruments in a chord,
                            // the remaining chord notes get a fresh root, stem ending and
                            // direction.
                            if (notationsInTailedGroup.size() == 1) {
                                if (instrument.isTransposing) {
                                    ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                    if (notationsInChordOfSameDuration.size() == 0) {
                                        Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() == 1 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                    } else if (notationsInChordOfSameDuration.size() != 1) {
                                        // When the stem goes up (1), the chord's extreme note is
                                        // at index 0, so index 1 becomes the new root; when it
                                        // goes down (-1), size-2 is used. Index 1 exists because
                                        // the size here is not 1.
                                        if (n1.direction == 1) {
                                            if (n1.position.y == notationsInChordOfSameDuration.get(0).position.y) {
                                                Notation note = notationsInChordOfSameDuration.get(1);
                                                if (note != null) {
                                                    note.leftNeighbour = null;
                                                    note.parent = note;
                                                    note.scale = 1f;
                                                }
                                            }
                                        } else if (n1.direction == -1 && n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                            Notation note = notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2);
                                            if (note != null) {
                                                note.leftNeighbour = null;
                                                note.parent = note;
                                                note.scale = 1f;
                                            }
                                        }
                                        // If the deleted note is the last chord note and carries
                                        // 10899, the 10899 marker moves to its neighbour. A
                                        // neighbour with no commands first gets 10800, followed by
                                        // the first of 10801 to 10808 or 10890 that the deleted
                                        // note had.
                                        if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                        notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                        notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                        } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                        }
                                                        notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                    } else {
                                                        notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                    }
                                                }
                                            }
                                        }
                                        int direction = 0;
                                        Notation chord = getNoteHeadsAtTickOf(notationsInChordOfSameDuration.get(0).voice, notationsInChordOfSameDuration.get(0).position.x);
                                        if (chord != null) {
                                            // When more than one voice shares the bar, voices 0
                                            // and 2 get stems up and the others get stems down.
                                            // Otherwise the direction comes from the sign of the
                                            // summed offsets of the remaining notes: a sum of 0 or
                                            // less points up.
                                            if (getOccupiedVoices(this, chord.barIndexOf(chord)).size() > 1) {
                                                //S = up, A = down
                                                if (notationsInChordOfSameDuration.get(0).voice != 0 &&
                                                        notationsInChordOfSameDuration.get(0).voice != 2) {
                                                    direction = -1;
                                                } else {
                                                    direction = 1;
                                                }
                                            } else {
                                                for (Notation n7 : notationsInChordOfSameDuration) {
                                                    direction = n7.position.y != n1.position.y ? (int) (getOffsetFromBaseline(n7.position.y) + direction) : direction;
                                                }
                                                if (direction <= 0) {
                                                    direction = 1;
                                                } else {
                                                    direction = -1;
                                                }
                                            }
                                        }
                                        for (Notation n7 : notationsInChordOfSameDuration) {
                                            n7.direction = direction;
                                        }
                                    }
                                }
                                // The index is unregistered before replacement so later lookups
                                // cannot find the deleted note.
                                unregisterIndex(n1, n1.index);
                                n1.applyChordAccidentals(this, n1);
                                replaceNotation(n1, i);
                            } else if (notationsInTailedGroup.size() == 2) {
                                if (n1.position.x == notationsInTailedGroup.get(0).position.x) {
                                    if (!instrument.isTransposing) {
                                        Notation prevNote = notationsInTailedGroup.get(1);
                                        prevNote.prev = null;
                                        prevNote.leftNeighbour = null;
                                        prevNote.parent = prevNote;
                                        prevNote.scale = 1f;
                                        // A note on or below the baseline (offset 0 or less) gets
                                        // its stem up.
                                        if (getOffsetFromBaseline(prevNote.position.y) <= 0f) {
                                            prevNote.direction = 1;
                                        } else {
                                            prevNote.direction = -1;
                                        }
                                    } else {
                                        ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                        if (notationsInChordOfSameDuration.size() == 0) {
                                            Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() == 2 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                        } else if (notationsInChordOfSameDuration.size() == 1) {
                                            Notation note = findBeamEnd(notationsInTailedGroup.get(1));
                                            ArrayList<Notation> notationsInAltChord = getSimultaneousNotations2(note);
                                            note.prev = null;
                                            note.leftNeighbour = null;
                                            note.parent = note;
                                            if (notationsInAltChord.size() > 1) {
                                                for (Notation n : notationsInAltChord) {
                                                    if (n.index != note.index) {
                                                        n.prev = null;
                                                        n.leftNeighbour = null;
                                                        n.parent = null;
                                                    }
                                                }
                                            }
                                        } else {
                                            Notation note = findBeamCenter(notationsInTailedGroup.get(0));
                                            ArrayList<Notation> notationsInAltChordA = getSimultaneousNotations2(note);
                                            Notation note2 = findBeamEnd(notationsInTailedGroup.get(1));
                                            ArrayList<Notation> notationsInAltChordB = getSimultaneousNotations2(note2);
                                            // If the deleted note was the chord note that carried
                                            // the beam, the beam moves to the next note in the
                                            // chord (index 1, or size-2 for a downward stem) so
                                            // the beam stays attached.
                                            if (n1.index == note.index) {
                                                if (note.direction == 1) {
                                                    Notation note0 = notationsInAltChordA.get(1);
                                                    if (note0 != null) {
                                                        note0.lower = note2;
                                                        note0.leftNeighbour = note0;
                                                        note0.parent = note2;
                                                        note2.leftNeighbour = note0;
                                                        note2.parent = note2;
                                                        note0.scale = 1f;
                                                        note = note0;
                                                    }
                                                } else if (note.direction == -1) {
                                                    Notation note0 = notationsInAltChordA.get(notationsInAltChordA.size() - 2);
                                                    if (note0 != null) {
                                                        note0.lower = note2;
                                                        note0.leftNeighbour = note0;
                                                        note0.parent = note2;
                                                        note2.leftNeighbour = note0;
                                                        note2.parent = note2;
                                                        note0.scale = 1f;
                                                        note = note0;
                                                    }
                                                }
                                            }
                                            if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                            }
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        } else {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        }
                                                    }
                                                }
                                            }
                                            note2.prev = note;
                                            note2.leftNeighbour = note;
                                            note2.parent = note2;
                                            if (notationsInAltChordB.size() > 1) {
                                                for (Notation n : notationsInAltChordB) {
                                                    if (n.index != note2.index) {
                                                        n.prev = note;
                                                        n.leftNeighbour = null;
                                                        n.parent = null;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (n1.position.x == notationsInTailedGroup.get(1).position.x) {
                                    if (!instrument.isTransposing) {
                                        Notation note = notationsInTailedGroup.get(0);
                                        note.lower = null;
                                        note.leftNeighbour = null;
                                        note.parent = note;
                                        note.scale = 1f;
                                        Notation note1 = getNoteHeadsAtTickOf(note.voice, note.position.x);
                                        if (note1 != null) {
                                            if (getOccupiedVoices(this, note1.barIndexOf(note1)).size() > 1) {
                                                //S = up, A = down
                                                if (note.voice != 0 && note.voice != 2) {
                                                    note.direction = -1;
                                                } else {
                                                    note.direction = 1;
                                                }
                                            } else if (getOffsetFromBaseline(note.position.y) <= 0f) {
                                                note.direction = 1;
                                            } else {
                                                note.direction = -1;
                                            }
                                        }
                                    } else {
                                        ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                        if (notationsInChordOfSameDuration.size() == 0) {
                                            Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() == 2 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                        } else if (notationsInChordOfSameDuration.size() == 1) {
                                            Notation note = findBeamCenter(notationsInTailedGroup.get(0));
                                            ArrayList<Notation> notationsInAltChord = getSimultaneousNotations2(note);
                                            note.lower = null;
                                            note.leftNeighbour = null;
                                            note.parent = note;
                                            if (notationsInAltChord.size() > 1) {
                                                for (Notation n : notationsInAltChord) {
                                                    if (n.index != note.index) {
                                                        n.lower = null;
                                                        n.leftNeighbour = null;
                                                        n.parent = null;
                                                    }
                                                }
                                            }
                                        } else {
                                            Notation note2 = findBeamEnd(notationsInTailedGroup.get(1));
                                            ArrayList<Notation> notationsInAltChordB = getSimultaneousNotations2(note2);
                                            Notation note = findBeamCenter(notationsInTailedGroup.get(0));
                                            ArrayList<Notation> notationsInAltChordA = getSimultaneousNotations2(note);
                                            if (n1.index == note2.index) {
                                                if (note2.direction == 1) {
                                                    Notation note1 = notationsInAltChordB.get(1);
                                                    if (note1 != null) {
                                                        note1.prev = note;
                                                        note.leftNeighbour = note;
                                                        note.parent = note1;
                                                        note1.leftNeighbour = note;
                                                        note1.parent = note1;
                                                        note1.scale = 1f;
                                                        note2 = note1;
                                                    }
                                                } else if (note2.direction == -1) {
                                                    Notation note1 = notationsInAltChordB.get(notationsInAltChordB.size() - 2);
                                                    if (note1 != null) {
                                                        note1.prev = note;
                                                        note.leftNeighbour = note;
                                                        note.parent = note1;
                                                        note1.leftNeighbour = note;
                                                        note1.parent = note1;
                                                        note1.scale = 1f;
                                                        note2 = note1;
                                                    }
                                                }
                                            }
                                            if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                            }
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        } else {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        }
                                                    }
                                                }
                                            }
                                            note.lower = note2;
                                            note.leftNeighbour = note;
                                            note.parent = note2;
                                            if (notationsInAltChordA.size() > 1) {
                                                for (Notation n : notationsInAltChordA) {
                                                    if (n.index != note.index) {
                                                        n.lower = note2;
                                                        n.leftNeighbour = null;
                                                        n.parent = null;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The stem direction of every chord in the group is set again.
                                // chord holds the last group member's chord;
                                // getSimultaneousNotations2 is assumed to return at least one note
                                // for it.
                                int direction = 0;
                                HashMap<Float, ArrayList<Notation>> noteCollInterval = new HashMap<>();
                                ArrayList<Notation> chord = null;
                                for (Notation n1a : notationsInTailedGroup) {
                                    chord = getSimultaneousNotations2(n1a);
                                    noteCollInterval.put(n1a.position.x, chord);
                                }
                                Notation chordA = getNoteHeadsAtTickOf(chord.get(0).voice, chord.get(0).position.x);
                                if (chordA != null) {
                                    if (getOccupiedVoices(this, chordA.barIndexOf(chordA)).size() > 1) {
                                        //S = up, A = down
                                        if (chord.get(0).voice != 0 && chord.get(0).voice != 2) {
                                            direction = -1;
                                        } else {
                                            direction = 1;
                                        }
                                    } else {
                                        int offsetSum = 0;
                                        for (Notation n7 : notationsInTailedGroup) {
                                            for (Notation n8 : getSimultaneousNotations2(n7)) {
                                                // The deleted note's own position is left out of the
                                                // offset sum so it does not affect the new
                                                // direction.
                                                if (!isSamePosition(n1, n8)) {
                                                    offsetSum = (int) (getOffsetFromBaseline(n8.position.y) + offsetSum);
                                                }
                                            }
                                        }
                                        if (offsetSum <= 0) {
                                            direction = 1;
                                        } else {
                                            direction = -1;
                                        }
                                    }
                                }
                                for (int i11 = 0; i11 < notationsInTailedGroup.size(); i11++) {
                                    for (Notation n333 : noteCollInterval.get(notationsInTailedGroup.get(i11).position.x)) {
                                        if (direction == 1) {
                                            n333.direction = 1;
                                            n333.computeBounds();
                                        } else if (direction == -1) {
                                            n333.direction = -1;
                                            n333.computeBounds();
                                        }
                                    }
                                }
                                unregisterIndex(n1, n1.index);
                                n1.applyChordAccidentals(this, n1);
                                replaceNotation(n1, i);
                            } else if (notationsInTailedGroup.size() > 2) {
                                if (n1.position.x == notationsInTailedGroup.get(0).position.x) {
                                    if (!instrument.isTransposing) {
                                        Notation note1 = notationsInTailedGroup.get(1);
                                        Notation note2 = notationsInTailedGroup.get(notationsInTailedGroup.size() - 1);
                                        note1.prev = null;
                                        note1.leftNeighbour = note1;
                                        note1.parent = note2;
                                        note2.leftNeighbour = note1;
                                        note2.parent = note2;
                                    } else {
                                        ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                        if (notationsInChordOfSameDuration.size() == 0) {
                                            Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() > 2 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                        } else if (notationsInChordOfSameDuration.size() == 1) {
                                            Notation note1 = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(1), null);
                                            Notation note2 = findBeamEnd(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                            for (Notation n2 : getSimultaneousNotations2(note1)) {
                                                n2.prev = null;
                                                if (n2.index != note1.index) {
                                                    n2.leftNeighbour = null;
                                                    n2.parent = null;
                                                }
                                            }
                                            note1.leftNeighbour = note1;
                                            note1.parent = note2;
                                            note2.leftNeighbour = note1;
                                            note2.parent = note2;
                                        } else {
                                            Notation note = findBeamCenter(notationsInTailedGroup.get(0));
                                            ArrayList<Notation> notationsInAltChordA = getSimultaneousNotations2(note);
                                            Notation note2 = findBeamEnd(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                            if (n1.index == note.index) {
                                                if (note.direction == 1) {
                                                    Notation note1 = notationsInAltChordA.get(1);
                                                    if (note1 != null) {
                                                        note1.lower = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(1), null);
                                                        note1.leftNeighbour = note1;
                                                        note1.parent = note2;
                                                        note2.leftNeighbour = note1;
                                                        note2.parent = note2;
                                                        note1.scale = 1f;
                                                        note = note1;
                                                    }
                                                } else if (note.direction == -1) {
                                                    Notation note1 = notationsInAltChordA.get(notationsInAltChordA.size() - 2);
                                                    if (note1 != null) {
                                                        note1.lower = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(1), null);
                                                        note1.leftNeighbour = note1;
                                                        note1.parent = note2;
                                                        note2.leftNeighbour = note1;
                                                        note2.parent = note2;
                                                        note1.scale = 1f;
                                                        note = note1;
                                                    }
                                                }
                                            }
                                            Iterator<Notation> it2 = getSimultaneousNotations2(
                                                    findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(1), null)).iterator();
                                            while (it2.hasNext()) {
                                                it2.next().prev = note;
                                            }
                                            if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                            }
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        } else {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (n1.position.x == notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                    if (!instrument.isTransposing) {
                                        Notation note1 = notationsInTailedGroup.get(notationsInTailedGroup.size() - 2);
                                        Notation note2 = notationsInTailedGroup.get(0);
                                        note1.lower = null;
                                        note2.leftNeighbour = note2;
                                        note2.parent = note1;
                                        note1.leftNeighbour = note2;
                                        note1.parent = note1;
                                    } else {
                                        ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                        if (notationsInChordOfSameDuration.size() == 0) {
                                            Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() > 2 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                        } else if (notationsInChordOfSameDuration.size() == 1) {
                                            Notation note1 = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(notationsInTailedGroup.size() - 2), null);
                                            Notation note2 = findBeamCenter(notationsInTailedGroup.get(0));
                                            for (Notation n2 : getSimultaneousNotations2(note1)) {
                                                n2.lower = null;
                                                if (n2.index != note1.index) {
                                                    n2.leftNeighbour = null;
                                                    n2.parent = null;
                                                }
                                            }
                                            note2.leftNeighbour = note2;
                                            note2.parent = note1;
                                            note1.leftNeighbour = note2;
                                            note1.parent = note1;
                                        } else {
                                            Notation note2 = findBeamEnd(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                            ArrayList<Notation> notationsInAltChordB = getSimultaneousNotations2(note2);
                                            Notation note = findBeamCenter(notationsInTailedGroup.get(0));
                                            if (n1.index == note2.index) {
                                                if (note2.direction == 1) {
                                                    Notation note1 = notationsInAltChordB.get(1);
                                                    if (note1 != null) {
                                                        note1.prev = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(notationsInTailedGroup.size() - 2), null);
                                                        note.leftNeighbour = note;
                                                        note.parent = note1;
                                                        note1.leftNeighbour = note;
                                                        note1.parent = note1;
                                                        note1.scale = 1f;
                                                        note2 = note1;
                                                    }
                                                } else if (note2.direction == -1) {
                                                    Notation note1 = notationsInAltChordB.get(notationsInAltChordB.size() - 2);
                                                    if (note1 != null) {
                                                        note1.prev = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(notationsInTailedGroup.size() - 2), null);
                                                        note.leftNeighbour = note;
                                                        note.parent = note1;
                                                        note1.leftNeighbour = note;
                                                        note1.parent = note1;
                                                        note1.scale = 1f;
                                                        note2 = note1;
                                                    }
                                                }
                                            }
                                            Iterator<Notation> it2 = getSimultaneousNotations2(findNoteInGroup(notationsInTailedGroup,
                                                    notationsInTailedGroup.get(notationsInTailedGroup.size() - 2), null)).iterator();
                                            while (it2.hasNext()) {
                                                it2.next().lower = note2;
                                            }
                                            if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                            }
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        } else {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (n1.position.x != notationsInTailedGroup.get(0).position.x &&
                                        n1.position.x != notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                    if (!instrument.isTransposing) {
                                        Notation note1 = notationsInTailedGroup.get(a - 1);
                                        Notation note2 = notationsInTailedGroup.get(a + 1);
                                        note1.lower = note2;
                                        note2.prev = note1;
                                    } else {
                                        ArrayList<Notation> notationsInChordOfSameDuration = getSimultaneousNotations2(n1);
                                        if (notationsInChordOfSameDuration.size() == 0) {
                                            Log.e("Stave", "deleteSelectedNotations() :: allNotationsInTailedGroup.size() > 2 and notationsInChordOfSameDuration.size() == 0 so something wrong. FIX!!!");
                                        } else if (notationsInChordOfSameDuration.size() == 1) {
                                            Notation note1 = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(a - 1), n1);
                                            Notation note2 = findNoteInGroup(notationsInTailedGroup, notationsInTailedGroup.get(a + 1), n1);
                                            if (note1 != null && note2 != null) {
                                                ArrayList<Notation> notationsInAltChordA = getSimultaneousNotations2(note1);
                                                ArrayList<Notation> notationsInAltChordB = getSimultaneousNotations2(note2);
                                                for (Notation n : notationsInAltChordA) {
                                                    n.lower = note2;
                                                }
                                                for (Notation n : notationsInAltChordB) {
                                                    n.prev = note1;
                                                }
                                            }
                                        } else {
                                            if (n1.position.y == notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).position.y) {
                                                if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands != null) {
                                                    if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10899)) {
                                                        if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands == null) {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).drawCommands = new ArrayList<>();
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10800, true);
                                                            if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10801)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10801, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10802)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10802, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10803)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10803, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10804)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10804, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10805)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10805, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10806)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10806, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10807)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10807, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10808)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10808, true);
                                                            } else if (notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 1).drawCommands.contains(10890)) {
                                                                notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10890, true);
                                                            }
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        } else {
                                                            notationsInChordOfSameDuration.get(notationsInChordOfSameDuration.size() - 2).addDrawCommand(10899, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //recollect the remaining group
                                if (!instrument.isTransposing) {
                                    if (n1.position.x == notationsInTailedGroup.get(0).position.x) {
                                        notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                    } else if (n1.position.x == notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                        notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(0));
                                    } else if (n1.position.x != notationsInTailedGroup.get(0).position.x &&
                                            n1.position.x != notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                        notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(0));
                                    }
                                } else {
                                    ArrayList<Notation> notationsInChord = getSimultaneousNotations2(n1);
                                    if (n1.position.x == notationsInTailedGroup.get(0).position.x) {
                                        if (notationsInChord.size() == 1) {
                                            notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                        } else {
                                            // For a chord at the group start, the group is rebuilt
                                            // from the chord's other note so the rebuild starts
                                            // from a note that stays.
                                            notationsInTailedGroup = collectAdjacentNotes(findAlternateNote(n1, n1));
                                        }
                                    } else if (n1.position.x == notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                        if (notationsInChord.size() == 1) {
                                            notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(0));
                                        } else {
                                            notationsInTailedGroup = collectAdjacentNotes(findNoteInGroup(notationsInTailedGroup, n1, n1));
                                        }
                                    } else if (n1.position.x != notationsInTailedGroup.get(0).position.x &&
                                            n1.position.x != notationsInTailedGroup.get(notationsInTailedGroup.size() - 1).position.x) {
                                        if (notationsInChord.size() == 1) {
                                            notationsInTailedGroup = collectAdjacentNotes(notationsInTailedGroup.get(0));
                                        } else {
                                            notationsInTailedGroup = collectAdjacentNotes(findNoteInGroup(notationsInTailedGroup, n1, n1));
                                        }
                                    }
                                }
                                unregisterIndex(n1, n1.index);
                                n1.applyChordAccidentals(this, n1);
                                replaceNotation(n1, i);
                                // Non-transposing path: a group that drops to one note becomes a
                                // plain note with scale 1 and no links; larger groups get their
                                // stem lengths worked out again.
                                if (!instrument.isTransposing) {
                                    if (notationsInTailedGroup.size() == 1) {
                                        Notation single = notationsInTailedGroup.get(0);
                                        single.scale = 1.0F;
                                        single.parent = single;
                                        single.leftNeighbour = null;
                                        single.prev = null;
                                        single.lower = null;
                                        Notation chordHead = getNoteHeadsAtTickOf(single.voice, single.position.x);
                                        if (chordHead != null) {
                                            if (getOccupiedVoices(this, chordHead.barIndexOf(chordHead)).size() > 1) {
                                                if (single.voice != 0 && single.voice != 2) {
                                                    single.direction = -1;
                                                } else {
                                                    single.direction = 1;
                                                }
                                            } else if (getOffsetFromBaseline(single.position.y) <= 0.0F) {
                                                single.direction = 1;
                                            } else {
                                                single.direction = -1;
                                            }
                                        }
                                    } else {
                                        float stemLength = Notation.baseStemLength;
                                        int offsetSum = 0;
                                        Notation chordHead = getNoteHeadsAtTickOf(notationsInTailedGroup.get(0).voice, notationsInTailedGroup.get(0).position.x);
                                        int direction;
                                        if (chordHead != null) {
                                            if (getOccupiedVoices(this, chordHead.barIndexOf(chordHead)).size() > 1) {
                                                if (notationsInTailedGroup.get(0).voice != 0 && notationsInTailedGroup.get(0).voice != 2) {
                                                    direction = -1;
                                                } else {
                                                    direction = 1;
                                                }
                                            } else {
                                                for (Notation n7 : notationsInTailedGroup) {
                                                    offsetSum = (int) (getOffsetFromBaseline(n7.position.y) + offsetSum);
                                                }
                                                if (offsetSum <= 0) {
                                                    direction = 1;
                                                } else {
                                                    direction = -1;
                                                }
                                            }
                                        } else {
                                            direction = 0;
                                        }
                                        Notation first = notationsInTailedGroup.get(0);
                                        Notation last = notationsInTailedGroup.get(notationsInTailedGroup.size() - 1);
                                        float x = first.position.x;
                                        float y = first.position.y;
                                        float x1 = last.position.x;
                                        float y1 = last.position.y;
                                        // Beam slope from the first note to the last. For example,
                                        // dy=10 and dx=40 give atan(0.25), about 14 degrees.
                                        // extraLength is the largest amount an inner note sticks
                                        // through that line, so every stem still reaches the beam.
                                        double angle = Math.atan2(Math.abs(y - y1), x1 - x);
                                        double degrees = Math.toDegrees(angle);
                                        //extra stem length needed so the beam clears the inner notes
                                        float extraLength;
                                        if (notationsInTailedGroup.size() > 2) {
                                            extraLength = 0.0F;
                                            for (int i6 = 1; i6 < notationsInTailedGroup.size() - 1; i6++) {
                                                Notation middle = notationsInTailedGroup.get(i6);
                                                float x2 = middle.position.x;
                                                float y2 = middle.position.y;
                                                if (direction == 1) {
                                                    if (y1 <= y) {
                                                        if (y2 <= y1) {
                                                            // This case is an up stem, a rising beam (y1 <= y)
                                                            // and an inner note above the end note. The needed
                                                            // extra is its height over the end plus the slope
                                                            // times its distance to the end.
                                                            if ((float) (y1 - y2 + Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle) + (y1 - y2));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    } else if (y1 > y) {
                                                        if (y2 <= y) {
                                                            if ((float) (y - y2 + Math.tan(angle) * (x2 - x)) > extraLength) {
                                                                extraLength = (float) ((x2 - x) * Math.tan(angle) + (y - y2));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    }
                                                } else if (y1 <= y) {
                                                    if (y2 >= y) {
                                                        if ((float) (y2 - y + Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle) + (y2 - y));
                                                        }
                                                    } else if (x1 - x2 <= x2 - x) {
                                                        if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                            extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                        }
                                                    } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                        extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                    }
                                                } else if (y1 > y) {
                                                    if (y2 >= y1) {
                                                        if ((float) (y2 - y1 + Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                            extraLength = (float) ((x1 - x2) * Math.tan(angle) + (y2 - y1));
                                                        }
                                                    } else if (x1 - x2 <= x2 - x) {
                                                        if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                            extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                        }
                                                    } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                        extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                    }
                                                }
                                            }
                                        } else {
                                            extraLength = 0.0F;
                                        }
                                        float totalLength = stemLength + extraLength;
                                        // The ends use the total length; each inner note adds or
                                        // subtracts its slope offset and its height difference
                                        // from the first note, so all stems end on the same beam
                                        // line.
                                        first.scale = Notation.stemScaleFor(totalLength);
                                        if (notationsInTailedGroup.size() > 2) {
                                            for (int i6 = 1; i6 < notationsInTailedGroup.size() - 1; i6++) {
                                                Notation middle = notationsInTailedGroup.get(i6);
                                                float x2 = middle.position.x;
                                                float y2 = middle.position.y;
                                                // slopeOffset works out to (x2-x)·tan(angle), the
                                                // beam's rise above the first note at x2. For
                                                // example, with x2-x=20 and tan=0.25 it is 5.
                                                float slopeOffset = Math.abs((float) ((x2 - x) / Math.cos(angle)
                                                        * Math.sin(angle)));
                                                float noteLength;
                                                if (direction == 1) {
                                                    if (y1 <= y && y2 <= y) {
                                                        noteLength = slopeOffset + (totalLength - (y - y2));
                                                    } else if (y1 <= y && y2 >= y) {
                                                        noteLength = slopeOffset + (y2 - y + totalLength);
                                                    } else if (y1 >= y && y2 <= y) {
                                                        noteLength = totalLength - (y - y2) - slopeOffset;
                                                    } else if (y1 >= y && y2 >= y) {
                                                        noteLength = y2 - y + totalLength - slopeOffset;
                                                    } else {
                                                        noteLength = totalLength;
                                                    }
                                                } else if (y1 <= y && y2 <= y) {
                                                    noteLength = y - y2 + totalLength - slopeOffset;
                                                } else if (y1 <= y && y2 >= y) {
                                                    noteLength = totalLength - (y2 - y) - slopeOffset;
                                                } else if (y1 >= y && y2 <= y) {
                                                    noteLength = slopeOffset + (y - y2 + totalLength);
                                                } else if (y1 >= y && y2 >= y) {
                                                    noteLength = slopeOffset + (totalLength - (y2 - y));
                                                } else {
                                                    noteLength = totalLength;
                                                }
                                                middle.scale = Notation.stemScaleFor(noteLength);
                                            }
                                        }
                                        last.scale = Notation.stemScaleFor(totalLength);
                                        if (direction == 1) {
                                            first.direction = 1;
                                            first.computeBounds();
                                        } else if (direction == -1) {
                                            first.direction = -1;
                                            first.computeBounds();
                                        }
                                        for (int i6 = 1; i6 < notationsInTailedGroup.size() - 1; i6++) {
                                            Notation middle = notationsInTailedGroup.get(i6);
                                            if (direction == 1) {
                                                middle.direction = 1;
                                                middle.computeBounds();
                                            } else if (direction == -1) {
                                                middle.direction = -1;
                                                middle.computeBounds();
                                            }
                                        }
                                        if (direction == 1) {
                                            last.direction = 1;
                                            last.computeBounds();
                                        } else if (direction == -1) {
                                            last.direction = -1;
                                            last.computeBounds();
                                        }
                                        // Steeper beams are drawn thicker: base·(1+factor·degrees)
                                        // above the threshold, and the plain base thickness below
                                        // it.
                                        if (degrees > Notation.beamAngleThreshold) {
                                            first.beamThickness = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                            last.beamThickness = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                        } else {
                                            first.beamThickness = Notation.baseBeamThickness;
                                            last.beamThickness = Notation.baseBeamThickness;
                                        }
                                    }
                                } else {
                                    float stemLength = Notation.baseStemLength;
                                    int direction = 0;
                                    HashMap<Float, ArrayList<Notation>> noteCollInterval = new HashMap<>();
                                    ArrayList<Notation> chord = null;
                                    for (Notation n1a : notationsInTailedGroup) {
                                        chord = getSimultaneousNotations2(n1a);
                                        noteCollInterval.put(n1a.position.x, chord);
                                    }
                                    // chord.get(0) is read before the isEmpty test on the next
                                    // line, so an empty chord would fail here first.
                                    Notation chordHead = getNoteHeadsAtTickOf(chord.get(0).voice, chord.get(0).position.x);
                                    if (chordHead != null && !chord.isEmpty()) {
                                        if (getOccupiedVoices(this, chordHead.barIndexOf(chordHead)).size() > 1) {
                                            if (chord.get(0).voice != 0 && chord.get(0).voice != 2) {
                                                direction = -1;
                                            } else {
                                                direction = 1;
                                            }
                                        } else {
                                            int offsetSum = 0;
                                            for (Notation n7 : notationsInTailedGroup) {
                                                for (Notation n8 : getSimultaneousNotations2(n7)) {
                                                    if (!isSamePosition(n1, n8)) {
                                                        offsetSum = (int) (getOffsetFromBaseline(n8.position.y) + offsetSum);
                                                    }
                                                }
                                            }
                                            if (offsetSum <= 0) {
                                                direction = 1;
                                            } else {
                                                direction = -1;
                                            }
                                        }
                                    }
                                    Notation first = findBeamCenter(notationsInTailedGroup.get(0));
                                    Notation last = findBeamEnd(notationsInTailedGroup.get(notationsInTailedGroup.size() - 1));
                                    float x = first.position.x;
                                    float y = first.position.y;
                                    float x1 = last.position.x;
                                    float y1 = last.position.y;
                                    double angle = Math.atan2(Math.abs(y - y1), x1 - x);
                                    double degrees = Math.toDegrees(angle);
                                    //extra stem length needed so the beam clears the inner chords
                                    float extraLength;
                                    if (notationsInTailedGroup.size() > 2) {
                                        extraLength = 0.0F;
                                        for (int i5 = 1; i5 < notationsInTailedGroup.size() - 1; i5++) {
                                            for (Notation middle : noteCollInterval.get(notationsInTailedGroup.get(i5).position.x)) {
                                                float x2 = middle.position.x;
                                                float y2 = middle.position.y;
                                                if (direction == 1) {
                                                    if (y1 <= y) {
                                                        if (y2 <= y1) {
                                                            if ((float) (y1 - y2 + Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle) + (y1 - y2));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    } else if (y1 > y) {
                                                        if (y2 <= y) {
                                                            if ((float) (y - y2 + Math.tan(angle) * (x2 - x)) > extraLength) {
                                                                extraLength = (float) ((x2 - x) * Math.tan(angle) + (y - y2));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    }
                                                } else if (direction == -1) {
                                                    if (y1 <= y) {
                                                        if (y2 >= y) {
                                                            if ((float) (y2 - y + Math.tan(angle) * (x2 - x)) > extraLength) {
                                                                extraLength = (float) ((x2 - x) * Math.tan(angle) + (y2 - y));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    } else if (y1 > y) {
                                                        if (y2 >= y1) {
                                                            if ((float) (y2 - y1 + Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle) + (y2 - y1));
                                                            }
                                                        } else if (x1 - x2 <= x2 - x) {
                                                            if ((float) (Math.tan(angle) * (x1 - x2)) > extraLength) {
                                                                extraLength = (float) ((x1 - x2) * Math.tan(angle));
                                                            }
                                                        } else if ((float) (Math.tan(angle) * (x2 - x)) > extraLength) {
                                                            extraLength = (float) ((x2 - x) * Math.tan(angle));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        extraLength = 0.0F;
                                    }
                                    float totalLength = stemLength + extraLength;
                                    first.scale = Notation.stemScaleFor(totalLength);
                                    // Other notes in the first chord lengthen their stems by their
                                    // height difference from the beam note, so they reach the same
                                    // beam line.
                                    if (noteCollInterval.get(x).size() > 1) {
                                        if (direction == 1) {
                                            for (Notation n5 : noteCollInterval.get(x)) {
                                                if (n5.index != first.index) {
                                                    n5.scale = Notation.stemScaleFor(n5.position.y - y + totalLength);
                                                }
                                            }
                                        } else if (direction == -1) {
                                            for (Notation n5 : noteCollInterval.get(x)) {
                                                if (n5.index != first.index) {
                                                    n5.scale = Notation.stemScaleFor(y - n5.position.y + totalLength);
                                                }
                                            }
                                        }
                                    }
                                    if (notationsInTailedGroup.size() > 2) {
                                        for (int i5 = 1; i5 < notationsInTailedGroup.size() - 1; i5++) {
                                            float x2 = notationsInTailedGroup.get(i5).position.x;
                                            for (Notation middle : noteCollInterval.get(x2)) {
                                                float y2 = middle.position.y;
                                                float slopeOffset = Math.abs((float) ((x2 - x) / Math.cos(angle)
                                                        * Math.sin(angle)));
                                                float noteLength;
                                                if (direction == 1) {
                                                    if (y1 <= y && y2 <= y) {
                                                        noteLength = totalLength - (y - y2) + slopeOffset;
                                                    } else if (y1 <= y && y2 >= y) {
                                                        noteLength = y2 - y + totalLength + slopeOffset;
                                                    } else if (y1 >= y && y2 <= y) {
                                                        noteLength = totalLength - (y - y2) - slopeOffset;
                                                    } else if (y1 >= y && y2 >= y) {
                                                        noteLength = y2 - y + totalLength - slopeOffset;
                                                    } else {
                                                        noteLength = totalLength;
                                                    }
                                                } else if (direction == -1) {
                                                    if (y1 <= y && y2 <= y) {
                                                        noteLength = y - y2 + totalLength - slopeOffset;
                                                    } else if (y1 <= y && y2 >= y) {
                                                        noteLength = totalLength - (y2 - y) - slopeOffset;
                                                    } else if (y1 >= y && y2 <= y) {
                                                        noteLength = y - y2 + totalLength + slopeOffset;
                                                    } else if (y1 >= y && y2 >= y) {
                                                        noteLength = totalLength - (y2 - y) + slopeOffset;
                                                    } else {
                                                        noteLength = totalLength;
                                                    }
                                                } else {
                                                    noteLength = totalLength;
                                                }
                                                middle.scale = Notation.stemScaleFor(noteLength);
                                            }
                                        }
                                    }
                                    last.scale = Notation.stemScaleFor(totalLength);
                                    if (noteCollInterval.get(x1).size() > 1) {
                                        if (direction == 1) {
                                            for (Notation n5 : noteCollInterval.get(x1)) {
                                                if (n5.index != last.index) {
                                                    n5.scale = Notation.stemScaleFor(n5.position.y - y1 + totalLength);
                                                }
                                            }
                                        } else if (direction == -1) {
                                            for (Notation n5 : noteCollInterval.get(x1)) {
                                                if (n5.index != last.index) {
                                                    n5.scale = Notation.stemScaleFor(y1 - n5.position.y + totalLength);
                                                }
                                            }
                                        }
                                    }
                                    if (degrees > Notation.beamAngleThreshold) {
                                        first.beamThickness = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                        last.beamThickness = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                    } else {
                                        first.beamThickness = Notation.baseBeamThickness;
                                        last.beamThickness = Notation.baseBeamThickness;
                                    }
                                    for (int i5 = 0; i5 < notationsInTailedGroup.size(); i5++) {
                                        for (Notation n333 : noteCollInterval.get(notationsInTailedGroup.get(i5).position.x)) {
                                            if (direction == 1) {
                                                n333.direction = 1;
                                                n333.computeBounds();
                                            } else if (direction == -1) {
                                                n333.direction = -1;
                                                n333.computeBounds();
                                            }
                                        }
                                    }
                                }
                            }
                            // If the deletion reduced the clearance this stave needs, the stave is
                            // laid out again and every stave below moves up by unitSize times the
                            // height reduction.
                            float height = Score.staveHeights.get(selectedIndex).floatValue();
                            float currentHeight = measureClearance(this);
                            if (currentHeight < height) {
                                float toScaleFactor = Stave.unitSize * (height - currentHeight);
                                layout();
                                for (int i16 = selectedIndex + 1; i16 < Score.getInstance().staves.size(); i16++) {
                                    Stave stave1 = Score.getInstance().getStave(i16);
                                    stave1.scale -= toScaleFactor;
                                    stave1.layout();
                                    stave1.positionByType(stave1, -toScaleFactor);
                                }
                            }
                            continue;
                        }
                        // A note that is not fixed: it is taken out of its chord stack, if it is
                        // part of a chord, then unregistered and replaced. No beam rebuild is
                        // done.
                        if (n1.kind == 0 && !Notation.isFixed(n1) &&
                                (((Integer) n1.value).intValue() <= 220110 || ((Integer) n1.value).intValue() % 2 != 0)) {
                            if (getSimultaneousNotations2(n1).size() > 1) {
                                n1.removeFromStack(this, n1);
                            }
                            unregisterIndex(n1, n1.index);
                            n1.applyChordAccidentals(this, n1);
                            replaceNotation(n1, i);
                            float height = Score.staveHeights.get(selectedIndex).floatValue();
                            float currentHeight = measureClearance(this);
                            if (currentHeight < height) {
                                float toScaleFactor = Stave.unitSize * (height - currentHeight);
                                layout();
                                for (int i16 = selectedIndex + 1; i16 < Score.getInstance().staves.size(); i16++) {
                                    Stave stave1 = Score.getInstance().getStave(i16);
                                    stave1.scale -= toScaleFactor;
                                    stave1.layout();
                                    stave1.positionByType(stave1, -toScaleFactor);
                                }
                            }
                            continue;
                        }
                        // A tuplet rest is removed only when its group was found complete in the
                        // earlier pass; otherwise its selection is cleared and the user is told
                        // how to delete the tuplet.
                        if (n1.kind == 0 && ((Integer) n1.value).intValue() > 220110 &&
                                ((Integer) n1.value).intValue() % 2 == 0) {
                            if (affectedStaves.contains(TupletHelper.getTupletGroupId((Integer) n1.value))) {
                                bars.get(n1.voice).remove(i);
                                HashMap<String, Integer> tupletParams = TupletHelper.getTupletValues2(((Integer) n1.value).intValue());
                                // This compares two Integer objects with ==, which is reference
                                // equality, so it only matches when both refer to the same object.
                                if (tupletParams.get(TupletHelper.valueKeys[3]) == tupletParams.get(TupletHelper.valueKeys[0])) {
                                    Notation note = getNoteAtOrAfterTie(n1.voice, n1.position.x);
                                    if (note != null && note.kind == 10310 && getKeyOrTimeAfter(note.voice, note.position.x) == null) {
                                        Map<Integer, Notation> m2 = bars.get(note.voice);
                                        for (Integer i9 : m2.keySet()) {
                                            if (m2.get(i9).equals(note)) {
                                                note.visible = true;
                                                deleteBarLine2(note, i9);
                                                break;
                                            }
                                        }
                                    }
                                    deleteBarLineAfter(n1);
                                }
                                // In fast deletion the relayout is allowed only around the shift
                                // and then suppressed again, and accidentals are adjusted by hand
                                // instead.
                                if (AppState.fastDeletion) {
                                    Score.suppressRelayout = false;
                                    shiftLayerAfter(this, n1.voice, n1.position.x, -n1.width);
                                    Score.suppressRelayout = true;
                                    adjustAccidentals(n1, true);
                                    continue;
                                }
                                shiftLayerAfter(this, n1.voice, n1.position.x, -n1.width);
                                continue;
                            }
                            n1.visible = false;
                            n1.hidden = false;
                            n1.selected2 = false;
                            ScoreAppUtil.showMessageDialog(
                                    "Tuplet rest could not be deleted.",
                                    "A tuplet rest that is part of a tuplet that is not all rests cannot be deleted.",
                                    "To delete a tuplet, select all the notes in the tuplet, then tap the delete option which will change all the selected tuplet's notes into rests. Then select all the tuplet's rests and tap the delete option again."
                            );
                            continue;
                        }
                        // Tuplet text: on the new signature path it is always removed; otherwise
                        // it is removed only together with a complete group of rests.
                        if (n1.kind == 301) {
                            if (AppState.useNewSignatures) {
                                bars.get(n1.voice).remove(i);
                                continue;
                            }
                            String text = (String) n1.value;
                            if (affectedStaves.contains(Integer.parseInt(text.substring(text.lastIndexOf('_') + 1, text.length())))) {
                                bars.get(n1.voice).remove(i);
                                continue;
                            }
                            n1.visible = false;
                            n1.hidden = false;
                            n1.selected2 = false;
                            ScoreAppUtil.showMessageDialog(
                                    "Tuplet text could not be deleted.",
                                    "The tuplet text '" + text.substring(0, text.lastIndexOf('_'))
                                            + "' that is part of a tuplet that is not all rests cannot be deleted.",
                                    "To delete a tuplet including its tuplet text, select all the notes in the tuplet, then tap the delete option which will change all the selected tuplet's notes into rests. Then select all the tuplet's rests and tap the delete option again."
                            );
                            continue;
                        }
                        // Rest-like kind 500. After removal, a bar line left without a key or time
                        // change behind it is removed, following items shift left, and tie starts
                        // and stem directions for the column are worked out again.
                        if (n1.kind == 500) {
                            bars.get(n1.voice).remove(i);
                            // Value 520 is tied to slur decorations, which are updated with its
                            // removal.
                            if (((Integer) n1.value).intValue() == 520) {
                                updateSlurDecorationsPair(n1, n1, false);
                            }
                            Notation note = getNoteAtOrAfterTie(n1.voice, n1.position.x);
                            if (note != null && note.kind == 10310 && getKeyOrTimeAfter(note.voice, note.position.x) == null) {
                                Map<Integer, Notation> m2 = bars.get(note.voice);
                                for (Integer i9 : m2.keySet()) {
                                    if (m2.get(i9).equals(note)) {
                                        note.visible = true;
                                        deleteBarLine2(note, i9);
                                        break;
                                    }
                                }
                            }
                            deleteBarLineAfter(n1);
                            if (AppState.fastDeletion) {
                                Score.suppressRelayout = false;
                                shiftLayerAfter(this, n1.voice, n1.position.x, -n1.width);
                                Score.suppressRelayout = true;
                                adjustAccidentals(n1, true);
                            } else {
                                shiftLayerAfter(this, n1.voice, n1.position.x, -n1.width);
                            }
                            updateTieStartNotes(getStaveKeyNote(n1.position.x));
                            Notation n4 = getNoteHeadsAtTickOf(n1.voice, n1.position.x);
                            if (n4 != null) {
                                List<Integer> occupiedVoices = getOccupiedVoices(this, n4.barIndexOf(n4));
                                if (occupiedVoices.size() > 1) {
                                    for (Integer i10 : occupiedVoices) {
                                        // With several voices sharing the bar, voices 0 and 2 get
                                        // stems up and the others get stems down.
                                        int idr = i10.intValue() != 0 && i10.intValue() != 2 ? -1 : 1;
                                        reprocessColumn(this, i10.intValue(), n1.position.x, idr);
                                    }
                                } else if (occupiedVoices.size() == 1) {
                                    Notation n6 = findPrecedingType10310InLayer(occupiedVoices.get(0).intValue(), n1.position.x);
                                    for (Notation n5 : collectElementsBetween(occupiedVoices.get(0).intValue(), n4, n6)) {
                                        // Only note values 2, 3, 9 and 10 get their stem direction
                                        // set again, from the sign of their baseline offset.
                                        if (n5.kind == 0 && (((Integer) n5.value).intValue() == 3
                                                || ((Integer) n5.value).intValue() == 10
                                                || ((Integer) n5.value).intValue() == 2
                                                || ((Integer) n5.value).intValue() == 9)) {
                                            if (getOffsetFromBaseline(n5.position.y) <= 0.0F) {
                                                n5.direction = 1;
                                            } else {
                                                n5.direction = -1;
                                            }
                                        }
                                    }
                                }
                            }
                            // On the older signature path, the removed rest is saved as a type 11
                            // undo row in the same '_' field layout as the tuplet rows.
                            if (!AppState.useNewSignatures) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(n1.bar);
                                sb.append('_');
                                sb.append(n1.voice);
                                sb.append('_');
                                sb.append(n1.kind);
                                sb.append('_');
                                sb.append(n1.value);
                                sb.append('_');
                                sb.append(ScoreAppUtil.unscaleValue(n1.position.x));
                                sb.append('_');
                                sb.append(ScoreAppUtil.unscaleValue(n1.position.y));
                                sb.append('_');
                                sb.append(n1.index);
                                sb.append('_');
                                sb.append("QQ");
                                sb.append('_');
                                if (n1.drawCommands != null && !n1.drawCommands.isEmpty()) {
                                    sb.append(Notation.serializeDrawCommands(n1.drawCommands));
                                } else {
                                    sb.append("QQ");
                                }
                                sb.append('_');
                                sb.append("QQQ6");
                                sb.append('_');
                                sb.append(false);
                                sb.append('_');
                                sb.append("QQQ5");
                                sb.append('_');
                                if (n1.annotations != null && !n1.annotations.isEmpty()) {
                                    sb.append(TextNonMidi.serializeList(n1.annotations));
                                } else {
                                    sb.append("QQ");
                                }
                                HistoryUtil.splitRowIds(HistoryUtil.addRow2(11, sb.toString()));
                            }
                            continue;
                        }
                        if (n1.kind == 10310) {
                            deleteBarLine2(n1, i);
                            continue;
                        }
                        if (n1.kind == 10400) {
                            bars.get(n1.voice).remove(i);
                            continue;
                        }
                        if (n1.kind == 10403) {
                            bars.get(n1.voice).remove(i);
                            continue;
                        }
                        // Each instrument is asked about only once per call, even when several of
                        // its items are selected. The message uses the plural "staves" when
                        // midiChannel is 5.
                        if (n1.kind == 10600 && !deletedInstruments.contains(n1.bar)) {
                            InstrumentNonMidi inst = (InstrumentNonMidi) n1.value;
                            showConfirmDialog(
                                    "Delete instrument?",
                                    "Delete the selected " + inst.fullName + " and its stave" + (inst.midiChannel == 5 ? "s?" : "?"),
                                    "WARNING! Are you really sure? Deleting an instrument cannot be undone and clears the current \"Undo/Redo\" history.",
                                    n1.bar,
                                    inst
                            );
                            deletedInstruments.add(Integer.valueOf(n1.bar));
                        }
                    }
                }
            }
        }
        // A single undo row stores only the first removed key signature. Fields are joined by '_',
        // key code and scale type by "YY", and the row ends with -1.
        if (!AppState.useNewSignatures && !rmKeyDataList.isEmpty()) {
            String str = (Integer) rmKeyDataList.get(0) + "_" +
                    (Integer) rmKeyDataList.get(1) + "_10100_" +
                    (Integer) rmKeyDataList.get(3) + "YY" +
                    (Integer) rmKeyDataList.get(4) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmKeyDataList.get(2)).x) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmKeyDataList.get(2)).y) + "_-1";
            HistoryUtil.splitRowIds(HistoryUtil.addRow2(42, str));
        }
        // A single undo row stores only the first removed time signature; its four numbers are
        // joined by "YY".
        if (!AppState.useNewSignatures && !rmTimeDataList.isEmpty()) {
            String str = (Integer) rmTimeDataList.get(0) + "_" +
                    (Integer) rmTimeDataList.get(1) + "_10200_" +
                    (Integer) rmTimeDataList.get(3) + "YY" +
                    (Integer) rmTimeDataList.get(4) + "YY" +
                    (Integer) rmTimeDataList.get(5) + "YY" +
                    (Integer) rmTimeDataList.get(6) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmTimeDataList.get(2)).x) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmTimeDataList.get(2)).y) + "_-1";
            HistoryUtil.splitRowIds(HistoryUtil.addRow2(51, str));
        }
        // Layout is reset first unless auto refresh is on and no refresh is already running.
        if (AppState.autoRefresh && !Score.isRefreshing) {
            Score.refreshLayout();
        } else {
            Score.resetLayout();
            Score.refreshLayout();
        }
        // -1 marks the cached total instrument height as stale so it is worked out again.
        Score.totalHeightOfInstruments = -1.0F;
        Score.notifyChanged();
    }
}
