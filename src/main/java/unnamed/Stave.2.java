package unnamed;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one stave's voice layers as id-to-notation maps and adds notations to them; layout
 * constants are static and shared by every stave.
 */
public class Stave {

    public static float unitSize;
    public static float barSpacing;
    public static float spacingWidth;
    public static float spacingHeight;
    public static int lineCount;
    public static float leftPadding;
    public static float rightPadding;
    public static float topPadding;
    public static float bottomPadding;
    private static List<Integer> clefPitches;
    private static List<String> clefSymbols;
    private static Map<Integer, String> keyNames;

    public float bottomY;
    public float staveY;
    public float thresholdY;
    public float topY;
    public int mode = 0;
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public int maxHeight = 120;
    public int startIndex = 0;
    public int defaultPitch = 77;
    public int middlePitch = 64;
    public int lowestPitch = 33;
    /**
     * Stays null until filled elsewhere; code that reads it must allow for null.
     */
    public Map<Integer, Float> heightByIndex = null;
    public Map<Integer, String> indexToLabel = null;
    public int voiceCount = 1;
    public Map<Integer, Notation> notationsById = new HashMap<>();
    /**
     * Layer for voice 1. It starts null, so adding to voice 1 fails until a map is assigned.
     */
    public Map<Integer, Notation> overflowLayer = null;
    /**
     * Layer for voice 2; it starts null like the voice 1 layer.
     */
    public Map<Integer, Notation> trailingLayer = null;
    /**
     * Layer for voice 3; it starts null like the other extra layers.
     */
    public Map<Integer, Notation> cachedNotations = null;
    /**
     * The index -2 branch of addNote runs once per entry here, but only the first four entries map
     * to a layer.
     */
    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public float clefSym = 3.0F;

    public InstrumentNonMidi instrument;
    public float scale;

    /**
     * Stores a notation in the layer chosen by index, then updates the score's right edge, voice
     * layout, tuplets, key and time signature carry-over, stave heights and undo history. With
     * index -2 the returned notation is the copy made for the last bar entry handled, or null if
     * bars is empty.
     */
    public Notation addNote(int kind, Object value, int index, PointF position,
                            int aWidth, List<Integer> aVoice, List<TextNonMidi> aText,
                            boolean aChord, boolean isInternal, boolean isDragged, boolean isHidden, ArrayList<Notation> aPreviousNotations) {

        Notation notation = null;
        // index -2 puts a copy of the notation into every voice layer
        if (index == -2) {
            // Key signature and bar values are rebuilt for each layer so no two layers share one
            // mutable value object. Other values are shared by reference.
            for (int i = 0; i < bars.size(); i++) {
                Object objectClone;
                if (value.getClass().equals(KeySignature.class)) {
                    KeySignature ks = (KeySignature) value;
                    // The two leading 0L arguments are passed the same way for every rebuilt key
                    // signature.
                    objectClone = new KeySignature(0L, 0L, ks.getKey(), ks.getScale());
                } else if (value.getClass().equals(Bar.class)) {
                    Bar b = (Bar) value;
                    objectClone = new Bar(0L, 0L, b.getBeatCount(),
                            b.getBeatValue(), b.computeDuration(b.getBeatCount(), b.getBeatValue()), b.getTiming());
                } else {
                    objectClone = value;
                }
                switch (i) {
                    case 0: {
                        // The position is copied and the voice list is copied if present, so
                        // moving one layer's copy leaves the others unchanged. The text list is
                        // still shared.
                        notation = new Notation(this, kind, objectClone, i, new PointF(position.x, position.y), aWidth, aVoice != null ? new ArrayList<Integer>(aVoice) : aVoice, aText, aChord, isInternal, isDragged, isHidden);
                        notationsById.put(getNextId(i), notation);
                        break;
                    }
                    case 1: {
                        notation = new Notation(this, kind, objectClone, i, new PointF(position.x, position.y), aWidth, aVoice != null ? new ArrayList<Integer>(aVoice) : aVoice, aText, aChord, isInternal, isDragged, isHidden);
                        overflowLayer.put(getNextId(i), notation);
                        break;
                    }
                    case 2: {
                        notation = new Notation(this, kind, objectClone, i, new PointF(position.x, position.y), aWidth, aVoice != null ? new ArrayList<Integer>(aVoice) : aVoice, aText, aChord, isInternal, isDragged, isHidden);
                        trailingLayer.put(getNextId(i), notation);
                        break;
                    }
                    case 3: {
                        notation = new Notation(this, kind, objectClone, i, new PointF(position.x, position.y), aWidth, aVoice != null ? new ArrayList<Integer>(aVoice) : aVoice, aText, aChord, isInternal, isDragged, isHidden);
                        cachedNotations.put(getNextId(i), notation);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // A single notation keeps the caller's PointF and voice list without copying them, so
            // later changes by the caller show through.
            notation = new Notation(this, kind, value, index, position, aWidth, aVoice, aText, aChord, isInternal, isDragged, isHidden);
            // A negative voice goes to layer 0. Voices above 3 are stored nowhere, but processing
            // goes on.
            switch (notation.voice > -1 ? notation.voice : 0) {
                case 0: {
                    notationsById.put(getNextId(notation.voice > -1 ? notation.voice : 0), notation);
                    break;
                }
                case 1: {
                    overflowLayer.put(getNextId(notation.voice > -1 ? notation.voice : 0), notation);
                    break;
                }
                case 2: {
                    trailingLayer.put(getNextId(notation.voice > -1 ? notation.voice : 0), notation);
                    break;
                }
                case 3: {
                    cachedNotations.put(getNextId(notation.voice > -1 ? notation.voice : 0), notation);
                    break;
                }
                default:
                    break;
            }
        }

        // The score's right edge is set from the notation at this stave's own score index. If none
        // is found there, the next line throws.
        Notation scoreContext = notationAt(Score.staveIndexOf(Score.scoreOf(this)));
        float averageXPosition = scoreContext.position.x;

        // If the edge is less than half a bar spacing past that notation, it is moved to one full
        // spacing past it.
        boolean isRightSideBeginning = Score.maxRightX < averageXPosition + barSpacing * 0.5F;
        if (isRightSideBeginning) {
            Score.maxRightX = averageXPosition + barSpacing;
        }
        boolean isNotationAtRight = Score.maxRightX < notation.position.x;
        // The edge must lie a full bar spacing past the new notation's right side. For example, x
        // 200, width 30 and spacing 40 give 270.
        float rightX = notation.position.x + notation.width + barSpacing;
        if (isNotationAtRight || rightX > Score.maxRightX) {
            Score.maxRightX = rightX;
        }

        // The right edge never lies left of the page's right side.
        if (Score.maxRightX < AppState.pageRect.right) {
            Score.maxRightX = AppState.pageRect.right;
        }

        // Tied notes are laid out again before the tuplet and accidental handling. Values of
        // 220110 and above are tuplet-encoded and skip this step.
        if (notation.isTied && Notation.isFixed(notation) && (Integer) notation.value < 220110) {
            if (instrument.isTransposing) {
                Notation xn = findPrecedingType10310InLayer(notation.voice, notation.position.x);
                if (xn != null) {
                    List<Integer> vcs = getOccupiedVoices(this, xn.getBarIndex(xn));
                    // A stem direction is forced only when another voice in the bar holds more
                    // than one item, or one item that is not kind 500 with value 520. Voices 0 and
                    // 2 get 1 and the others get -1.
                    if (vcs.size() > 1) {
                        boolean isOtherVoiceOccupied = false;
                        for (Integer voice : vcs) {
                            if (voice == notation.voice) {
                                continue;
                            }
                            ArrayList<Notation> notations = collectFlaggedElementsInLayer(voice, xn, findFollowingType10310InLayer(voice, notation.position.x));
                            if (notations.size() != 1 || notations.get(0).kind != 500 || (Integer) notations.get(0).value != 520) {
                                isOtherVoiceOccupied = true;
                                break;
                            }
                        }
                        if (isOtherVoiceOccupied) {
                            // The notation is passed as both target and source.
                            notation.balanceNodes(this, notation, true, notation.voice == 0 || notation.voice == 2 ? 1 : -1);
                        } else {
                            notation.balanceNodes(this, notation, false, 0);
                        }
                    } else {
                        notation.balanceNodes(this, notation, false, 0);
                    }
                }
            } else {
                notation.layoutNodes(this, notation, false, 0);
            }
        }
        // The selected value is unpacked only when it is above 220110. A value of exactly 220110
        // passes neither this test nor the tied-note test.
        if (notation.selected && (Integer) notation.value > 220110) {
            HashMap values = TupletHelper.getTupletValues2((Integer) notation.value);
            // Integer objects are compared by reference here, so equal values above the boxed
            // cache range can test as unequal.
            boolean isRegular = values.get(TupletHelper.valueKeys[3]) == values.get(TupletHelper.valueKeys[0]);
            if (isRegular) {
                ArrayList<Notation> notationsInTuplet = TupletHelper.getNotationsInTuplet(TupletHelper.getTupletGroupId((Integer) notation.value), this);
                // The tuplet members are sorted before layout and hinting, which rely on their
                // order.
                Collections.sort(notationsInTuplet);
                Notation xn = findPrecedingType10310InLayer(notation.voice, notation.position.x);
                if (xn != null) {
                    List<Integer> vcs = getOccupiedVoices(this, xn.getBarIndex(xn));
                    // Unlike the tied-note step, a single occupied voice counts when it is not
                    // this notation's own voice.
                    if (vcs.size() > 1 || vcs.size() == 1 && vcs.get(0) != notation.voice) {
                        boolean isOtherVoiceOccupied = false;
                        for (Integer voice : vcs) {
                            if (voice == notation.voice) {
                                continue;
                            }
                            ArrayList<Notation> list = collectFlaggedElementsInLayer(voice, xn, findFollowingType10310InLayer(voice, notation.position.x));
                            if (list.size() != 1 || list.get(0).kind != 500 || (Integer) list.get(0).value != 520) {
                                isOtherVoiceOccupied = true;
                                break;
                            }
                        }
                        if (isOtherVoiceOccupied) {
                            TupletHelper.layoutTupletNotations(notationsInTuplet, true, notation.voice == 0 || notation.voice == 2 ? 1 : -1, true);
                        } else {
                            TupletHelper.layoutTupletNotations(notationsInTuplet, false, 0, false);
                        }
                    } else {
                        TupletHelper.layoutTupletNotations(notationsInTuplet, false, 0, false);
                    }
                }
                notation.markHints(this, notationsInTuplet);

                Notation before = findPrecedingType10310InLayer(notation.voice, notation.position.x);
                Notation after = findFollowingType10310InLayer(notation.voice, notation.position.x);
                // The capacity check runs only when no bar line follows the notation, meaning it
                // is the last bar in its layer.
                if (after == null) {
                    Bar timing = getBarAt(notation.voice, notation.position.x);
                    if (timing != null) {
                        // Half width stands in when the beat value is not one of those listed.
                        int maxDuration = Notation.halfWidth;
                        switch (timing.getBeatValue()) {
                            case 16: {
                                maxDuration = Notation.eighthWidth;
                                break;
                            }
                            case 8: {
                                maxDuration = Notation.kindFour;
                                break;
                            }
                            case 2: {
                                maxDuration = Notation.kindTwo;
                                break;
                            }
                            case 1: {
                                maxDuration = Notation.breveWidth;
                                break;
                            }
                            case 4: {
                                maxDuration = Notation.halfWidth;
                                break;
                            }
                            case 32: {
                                maxDuration = Notation.kindSix;
                                break;
                            }
                            default:
                                break;
                        }
                        // Capacity is the unit for the beat value times the beat count. Four beats
                        // of unit u give 4u.
                        maxDuration = maxDuration * timing.getBeatCount();
                        // This uses the preceding bar line, so a tuplet with no bar line before it
                        // throws here.
                        int crossDuration = sumDurationAt(notation.voice, before.position.x);
                        if (crossDuration > maxDuration) {
                            Log.e("Stave", "addNotationToStave() :: currentDurationOfBar > maximumDurationOfBar FIX!!!");
                        } else if (crossDuration == maxDuration) {
                            Notation nota = getNotationTick(notation.voice);
                            if (nota != null) {
                                if (findFollowingType10310InLayer(notation.voice, notation.position.x) == null) {
                                    addAccidental(this, notation.voice, nota);
                                }
                            } else {
                                addAccidental(this, notation.voice, notation);
                            }
                        }
                    }
                }
                // History is written only for direct user edits. It is skipped during loading,
                // playback, undo and batch edits.
                if (!AppState.isLoadingScore && !AppState.isPlaybackActive && !AppState.isUndoing && !AppState.isBatchEdit) {
                    StringBuilder sb = new StringBuilder();
                    // Any earlier selection is written ahead of the tuplet rows and then cleared,
                    // so it is recorded only once.
                    if (AppState.pendingSelection != null && AppState.pendingSelection.isEmpty() == false) {
                        for (Notation n : AppState.pendingSelection) {
                            sb.append(n.bar);
                            sb.append("_");
                            sb.append(n.voice);
                            sb.append("_");
                            sb.append(n.kind);
                            sb.append("_");
                            sb.append(n.value);
                            sb.append("_");
                            // Positions are stored unscaled so history can be replayed at any
                            // zoom.
                            sb.append(ScaleUtil.unscaleValue(n.position.x));
                            sb.append("_");
                            sb.append(ScaleUtil.unscaleValue(n.position.y));
                            sb.append("_");
                            sb.append(n.index);
                            sb.append("XX");
                        }
                    }
                    AppState.pendingSelection = null;
                    for (Notation n : notationsInTuplet) {
                        sb.append(n.bar);
                        sb.append("_");
                        sb.append(n.voice);
                        sb.append("_");
                        sb.append(n.kind);
                        sb.append("_");
                        sb.append(n.value);
                        sb.append("_");
                        sb.append(ScaleUtil.unscaleValue(n.position.x));
                        sb.append("_");
                        sb.append(ScaleUtil.unscaleValue(n.position.y));
                        sb.append("_");
                        sb.append(n.index);
                        sb.append("_");
                        sb.append(n.isLinked);
                        sb.append("_");
                        sb.append(Notation.encodeDrawCommands(n.drawCommands));
                        sb.append("_");
                        // These fixed markers keep the field count the same as in other history
                        // rows.
                        sb.append("QQQ6");
                        sb.append("_");
                        sb.append(false);
                        sb.append("_");
                        sb.append("QQQ5");
                        sb.append("_");
                        if (n.annotations != null && !n.annotations.isEmpty()) {
                            sb.append(TextNonMidi.serializeList(n.annotations));
                        } else {
                            sb.append("QQ");
                        }
                        // This test does not depend on the loop, so every member, the last
                        // included, gets the separator when there are two or more.
                        if (0 < notationsInTuplet.size() - 1) {
                            sb.append("XX");
                        }
                    }
                    String aHistoryKey = HistoryUtil.addRow2(2, sb.toString());
                    HistoryUtil.setCurrentHistoryRow(aHistoryKey);
                }
            }
        }
        // For value 1 or 8 of kind 0, the other voices' columns at this x are laid out again. This
        // happens only with at least two occupied voices, a barline-type item next, and no note
        // already at this x.
        if (notation.kind == 0 && ((Integer) notation.value == 1 || (Integer) notation.value == 8)) {
            Notation before = findPrecedingType10310InLayer(notation.voice, notation.position.x);
            if (before != null) {
                List<Integer> vcs = getOccupiedVoices(this, before.getBarIndex(before));
                if (vcs.size() >= 2) {
                    Notation follower = findNoteAfterInStaff(notation.voice, notation.position.x);
                    if (follower != null) {
                        // Kinds 10310, 10000, 10100 and 10200 are the barline-type items that
                        // start this column rework.
                        if (follower.kind == 10310 || follower.kind == 10000 ||
                                follower.kind == 10100 || follower.kind == 10200) {
                            if (findNoteAtInStaff(notation.voice, notation.position.x) == null) {
                                for (Integer voice : vcs) {
                                    if (voice == notation.voice) {
                                        continue;
                                    } else {
                                        reprocessColumn(this, voice, notation.position.x, voice == 0 || voice == 2 ? 1 : -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Rests other than value 520 take the same column rework as the notes above.
        if ((notation.kind == 500 && (Integer) notation.value != 520)) {
            Notation before = findPrecedingType10310InLayer(notation.voice, notation.position.x);
            if (before != null) {
                List<Integer> vcs = getOccupiedVoices(this, before.getBarIndex(before));
                if (vcs.size() >= 2) {
                    Notation follower = findNoteAfterInStaff(notation.voice, notation.position.x);
                    if (follower != null) {
                        if (follower.kind == 10310 || follower.kind == 10000 ||
                                follower.kind == 10100 || follower.kind == 10200) {
                            if (findNoteAtInStaff(notation.voice, notation.position.x) == null) {
                                for (Integer voice : vcs) {
                                    if (voice == notation.voice) {
                                        continue;
                                    } else {
                                        reprocessColumn(this, voice, notation.position.x, voice == 0 || voice == 2 ? 1 : -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A new bar line carries over any key signature queued for its bar index. Copies made with
        // index -2 never carry one over.
        if (notation.kind == 10310 && index != -2) {
            int keyValue = notation.getBarIndex(notation);
            if (Score.pageSizes.containsKey(keyValue)) {
                if (Score.pageSizes.get(keyValue) != null) {
                    if (keyValue != -1 && !AppState.isPlaybackActive) {
                        KeySignatureNonMidi kns = Score.pageSizes.get(keyValue);
                        // The carried key signature sits just right of the bar line on the stave
                        // line.
                        PointF aPar = new PointF(notation.position.x + Notation.widthOf(10310, notation.value), Stave.this.staveY);
                        KeySignature oldValue = getKeySignatureAt(notation.voice, notation.position.x);
                        KeySignature newValue = new KeySignature(0L, 0L, kns.key, kns.scale);
                        addKeySignatureToStave(this, notation.voice, aPar, oldValue, newValue, true, false, keyValue, true);
                        Score.getInstance().registerKeySignatureChange(this, keyValue);
                    }
                }
            }

        }
        // A queued time signature goes after the bar line, or after a following key signature if
        // one exists.
        if (notation.kind == 10310 && index != -2) {

            int keyValue = notation.getBarIndex(notation);
            if (Score.pageSizeChanges.containsKey(keyValue)) {
                if (Score.pageSizeChanges.get(keyValue) != null) {
                    if (keyValue != -1 && !AppState.isPlaybackActive) {
                        TimeSignature ts = Score.pageSizeChanges.get(keyValue);

                        float wider = 0;
                        PointF aPar = new PointF(notation.position.x + Notation.widthOf(10310, notation.value), Stave.this.bottomY);

                        // a following key signature pushes the time signature behind it
                        Notation nextKeySign = findFollowingType10100InLayer(notation.voice, notation.position.x);
                        if (nextKeySign != null) {
                            KeySignature ks = (KeySignature) nextKeySign.value;
                            int keyValue2 = ks.getKey();
                            KeySignature kax = null;
                            // A key value of 0 needs the current key to find its width.
                            if (keyValue2 == 0) {
                                kax = getKeySignatureAt(notation.voice, notation.position.x);
                            }
                            float keyWidth = Notation.widthOf(keyValue2, kax);
                            wider = keyWidth;
                            aPar.x = nextKeySign.position.x + wider;
                        }
                        // The time signature is rebuilt as a new Bar so the queued object is never
                        // placed directly.
                        addTimeSignatureToStave(this, notation.voice, aPar, new Bar(0L, 0L, ts.beatCount, ts.beatValue, ts.duration, ts.timing),
                                false, keyValue, true);
                    }
                }
            }
        }
        if (notation.kind == 10200) {
            // A time signature needs a bar line before it, or this throws.
            Notation t = findPrecedingType10310InLayer(notation.voice, notation.position.x);
            int barIndex = t.getBarIndex(t);
            // Batch edits pass this stave so the change applies only here.
            if (AppState.isBatchEdit) {
                Score.addTimeSignatureChange(this, barIndex, new TimeSignature((Bar) notation.value));
            } else {
                Score.addTimeSignatureChange(barIndex, new TimeSignature((Bar) notation.value));
            }
        }
        // Notes and non-520 rests update tie starts from the bar line at their x across all
        // layers.
        if ((notation.kind == 500 && (Integer) notation.value != 520) || notation.kind == 0) {
            Notation xn = findPrecedingType10310(notation.position.x);
            updateTieStartNotes(xn);
        }
        if (voiceCount > 1) {
            if (notation.kind == 500 || notation.kind == 0) {
                alignTieGroups(notation);
            }
        }
        // Bounds are computed only for single adds.
        if (index != -2) {
            notation.computeBounds();
        }
        if (notation.kind == 0 && notation.drawCommands != null && notation.drawCommands.contains(10800)) {
            updateTies(notation, null);
        }
        // A note below the threshold may need more stave height. Every later stave is moved down
        // by the extra amount times the unit size.
        if (notation.kind == 0 && notation.position.y > thresholdY) {
            // This unboxes a value from the map, so a missing selectedIndex entry throws.
            float maxY = Score.heightByStave.get(selectedIndex);
            float highestY = 0;
            highestY = Stave.this.measureClearance(this);
            if (highestY > maxY) {
                float f2 = Stave.unitSize * (highestY - maxY);
                layout();
                Stave nextStave;
                // move every following stave down by the extra height
                for (int i1 = Stave.this.selectedIndex + 1; i1 < Score.getInstance().staves.size(); i1++) {
                    nextStave = Score.getInstance().getStave(i1);
                    nextStave.scale += f2;
                    nextStave.layout();
                    nextStave.shiftNotations(nextStave, f2);
                }
                Score.relayoutPages();
            }
        }

        if (instrument.isTransposing) {
            if (notation.kind == 0 && (Integer) notation.value < 220110) {
                // On transposing instruments the bounds of every simultaneous note are redone so
                // that notes sharing a column stay in line.
                ArrayList<Notation> m = Score.getInstance().getStave(selectedIndex).getSimultaneousNotations2(notation);
                if (m.size() > 1) {
                    for (Notation x : m) {
                        x.computeBounds();
                    }
                }
            }
        }

        List<Notation> nodes = null;
        if (!AppState.isDragging && notation.kind == 0 && aChord && !AppState.isBatchEdit && !AppState.isUndoing && !AppState.isLoadingScore) {
            // The chord helper may swap the notation returned; its first node becomes the result.
            nodes = addToTiedChord2(this, notation);
            notation = nodes.get(0);
        }

        if (!AppState.isPlaybackActive) {
            if (AppState.isAutoLayout && !Score.isRefreshing && !AppState.isUndoing) {
                if (!AppState.isBatchEdit && !AppState.isDragging) {
                    Score.relayoutPages();
                    Score.relayoutStaves();
                }
            }
        }
        if (!AppState.isPlaybackActive && !AppState.isUndoing && !AppState.isSilent &&
                !AppState.isBatchEdit && !AppState.isLoadingScore && !AppState.isDragging) {
            // Only notes and rests below 220110 get a history row. Kind 0 uses row type 0 and the
            // others use type 1.
            if (notation != null && (kind == 0 || kind == 500) && (Integer) value < 220110) {
                StringBuilder sb = new StringBuilder();
                if (aPreviousNotations != null && !aPreviousNotations.isEmpty()) {
                    for (Notation x : aPreviousNotations) {
                        sb.append(x.bar);
                        sb.append("_");
                        sb.append(x.voice);
                        sb.append("_");
                        sb.append(x.kind);
                        sb.append("_");
                        sb.append(x.value);
                        sb.append("_");
                        sb.append(ScaleUtil.unscaleValue(x.position.x));
                        sb.append("_");
                        sb.append(ScaleUtil.unscaleValue(x.position.y));
                        sb.append("_");
                        sb.append(x.index);
                        sb.append("XX");
                    }
                }
                sb.append(notation.bar);
                sb.append("_");
                sb.append(notation.voice);
                sb.append("_");
                sb.append(notation.kind);
                sb.append("_");
                sb.append(notation.value);
                sb.append("_");
                sb.append(ScaleUtil.unscaleValue(notation.position.x));
                sb.append("_");
                sb.append(ScaleUtil.unscaleValue(notation.position.y));
                sb.append("_");
                sb.append(notation.index);
                if (kind == 0) {
                    ArrayList<Notation> m = getSimultaneousNotations2(notation);
                    sb.append("_");
                    sb.append(notation.isLinked);
                    sb.append("_");
                    sb.append(Notation.encodeDrawCommands(notation.drawCommands));
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    sb.append("QQ");
                    sb.append("_");
                    // The last flag records whether the note shares its column with other notes.
                    if (m.size() > 1) {
                        sb.append(true);
                    } else {
                        sb.append(false);
                    }
                } else {
                    sb.append("_" + "QQQ8");
                    sb.append("_");
                    sb.append(false);
                }
                sb.append("_");
                sb.append("QQQ5");
                sb.append("_");
                if (notation.annotations != null && !notation.annotations.isEmpty()) {
                    sb.append(TextNonMidi.serializeList(notation.annotations));
                } else {
                    sb.append("QQ");
                }
                if (nodes != null && nodes.size() > 1) {
                    sb.append("XX");
                    int xIndex = 0;
                    // Node 0 is already written as the main notation, so the extra chord nodes
                    // start at 1.
                    for (int j = 1; j < nodes.size(); j++) {
                        xIndex++;
                        Notation x = nodes.get(j);
                        if (x != null) {
                            sb.append(x.bar);
                            sb.append("_");
                            sb.append(x.voice);
                            sb.append("_");
                            sb.append(x.kind);
                            sb.append("_");
                            sb.append(x.value);
                            sb.append("_");
                            sb.append(ScaleUtil.unscaleValue(x.position.x));
                            sb.append("_");
                            sb.append(ScaleUtil.unscaleValue(x.position.y));
                            sb.append("_");
                            sb.append(x.index);
                            if (kind == 0) {
                                sb.append("_");
                                sb.append(x.isLinked);
                                sb.append("_");
                                sb.append(Notation.encodeDrawCommands(x.drawCommands));
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append("QQ");
                                sb.append("_");
                                sb.append(true);
                            }
                            if (xIndex < nodes.size() - 1) {
                                sb.append("XX");
                            }
                        } else {
                            Log.e("Stave", "addNotationToStave() :: aTiedNote was null when being added to the history. Fix!!!");
                        }
                    }
                }
                HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(kind == 0 ? 0 : 1, sb.toString()));
            }
        }

        if (!AppState.isDragging) {

            // Resetting the cached height forces a full recompute unless a drag is in progress.
            Score.lastHeight = -1.0F;
            Score.refreshHeight();
        }
        return notation;
    }

    /**
     * Adds a hidden closing bar line right after aNote, unless aNote is itself a barline-type
     * item. It returns null in that case.
     */
    public Notation addAccidental(Stave stave, int voice, Notation aNote) {
        Notation item = null;
        if (aNote.kind != 10310 && aNote.kind != 10000 && aNote.kind != 10100 && aNote.kind != 10200) {
            int voice_ = stave.wrapStaveIndex(voice);
            // 10311 is the default bar-line value. A negative bar offset or a repeat key can
            // change it.
            int key = 10311;
            if (Score.barOffset < 0) {
                Notation keySign = stave.findPrecedingType10310InLayer(voice_, aNote.position.x);
                if (keySign != null) {
                    int keyValue = keySign.getBarIndex(keySign);
                    int xStart = keyValue - 1;
                    // The bar just before the offset gets value 10312.
                    if (xStart == Score.barOffset) {
                        key = 10312;
                    }
                }
            }
            if (!Score.repeatKeys.isEmpty()) {
                Notation keySign = stave.findPrecedingType10310InLayer(voice_, aNote.position.x);
                if (keySign != null) {
                    int keyValue = keySign.getBarIndex(keySign);
                    int xStart = keyValue - 1;
                    // Repeat keys are looked up by the negated preceding bar index, and the stored
                    // value is offset by 10300.
                    if (Score.repeatKeys.containsKey(xStart * -1)) {
                        int offset = Score.repeatKeys.get(xStart * -1) + 10300;
                        key = offset;
                    }
                }
            }
            // In mode 10 the bar line is raised by one unit size.
            if (stave.mode == 10) {
                item = stave.addNote(10310, key, voice_, new PointF(aNote.position.x + aNote.width, stave.staveY - unitSize * 1.0F), -1, null, null, false, false, false, true, null);
            } else {
                item = stave.addNote(10310, key, voice_, new PointF(aNote.position.x + aNote.width, stave.staveY), -1, null, null, false, false, false, true, null);
            }
        }
        return item;
    }
}
