package unnamed;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Stave {

    public static float unitSize;
    public static float barSpacing;
    public static float barSpacing2;
    public static float barMargin;
    public static int defaultBarCount;
    public static float headerPad;
    public static float leftMargin2;
    public static float originY;
    public static float flagPad;
    public float bottomY;
    public float staveY;
    public float thresholdY;
    public float anchorY;
    public int mode = 0;
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public int currentKeySignature = 0;
    public int defaultPitch = 77;
    public int barSpacing3 = 33;
    public int extraRows = 0;
    public InstrumentNonMidi instrument;
    public float scale;

    /**
     * Acts only on a kind 0 and kind 500 pair where the left element has the lower voice. Only the
     * kind 500 element moves, then its bounds are recomputed so later overlap checks see the new
     * place.
     */
    private void resolveOverlap(Notation leftNote, Notation rightNote) {
        // A pair of the same kind, or one where the left voice is equal or higher, is left
        // untouched.
        if ((leftNote.kind == 0 && rightNote.kind == 500 || leftNote.kind == 500 && rightNote.kind == 0) && leftNote.voice < rightNote.voice) {
            if (leftNote.kind == 500) {
                float overlap = computeOverlap(leftNote, rightNote);
                Stave stave = Score.getInstance().getStave(leftNote.bar);
                // These four values are held at least three units inside the limits between scale
                // and anchorY. Every other value needs only one unit.
                if (leftNote.value.equals(501) || leftNote.value.equals(508) || leftNote.value.equals(502) || leftNote.value.equals(509)) {
                    // The result is clamped instead of moved freely. With unitSize 10 and anchorY
                    // 300, a move that would reach y 290 stops at 270.
                    if (leftNote.position.y + overlap > stave.anchorY - Stave.unitSize * 3) {
                        leftNote.position.y = stave.anchorY - Stave.unitSize * 3;
                    } else if (leftNote.position.y + overlap < stave.scale + Stave.unitSize * 3) {
                        leftNote.position.y = stave.scale + Stave.unitSize * 3;
                    } else {
                        leftNote.position.y += overlap;
                    }
                } else if (leftNote.position.y + overlap > stave.anchorY - Stave.unitSize * 1) {
                    leftNote.position.y = stave.anchorY - Stave.unitSize * 1;
                } else if (leftNote.position.y + overlap < stave.scale + Stave.unitSize * 1) {
                    leftNote.position.y = stave.scale + Stave.unitSize * 1;
                } else {
                    leftNote.position.y += overlap;
                }
                // After clamping, an element still above staveY that sits clear of the other is
                // moved down by that gap.
                if (leftNote.position.y < stave.staveY && rightNote.bounds.top - leftNote.bounds.bottom > 0) {
                    leftNote.position.y += rightNote.bounds.top - leftNote.bounds.bottom;
                }
                leftNote.computeBounds();
            } else if (rightNote.kind == 500) {
                float overlap = computeOverlap(leftNote, rightNote);
                Stave stave = Score.getInstance().getStave(rightNote.bar);
                if (rightNote.value.equals(501) || rightNote.value.equals(508) || rightNote.value.equals(502) || rightNote.value.equals(509)) {
                    if (rightNote.position.y + overlap > stave.anchorY - Stave.unitSize * 3) {
                        rightNote.position.y = stave.anchorY - Stave.unitSize * 3;
                    } else if (rightNote.position.y + overlap < stave.scale + Stave.unitSize * 3) {
                        rightNote.position.y = stave.scale + Stave.unitSize * 3;
                    } else {
                        rightNote.position.y += overlap;
                    }
                } else if (rightNote.position.y + overlap > stave.anchorY - Stave.unitSize * 1) {
                    rightNote.position.y = stave.anchorY - Stave.unitSize * 1;
                } else if (rightNote.position.y + overlap < stave.scale + Stave.unitSize * 1) {
                    rightNote.position.y = stave.scale + Stave.unitSize * 1;
                } else {
                    rightNote.position.y += overlap;
                }
                // This uses thresholdY rather than staveY. When nothing overlapped and the element
                // lies below the threshold, it is pulled up by the gap.
                if (overlap == 0 && rightNote.position.y > stave.thresholdY) {
                    rightNote.position.y -= rightNote.bounds.top - leftNote.bounds.bottom;
                }
                rightNote.computeBounds();
            }
        }
    }

    // Vertical overlap of the two bounds, rounded to a whole value that never rounds down to zero.
    private float computeOverlap(Notation leftNote, Notation rightNote) {
        float overlap;
        if (leftNote.kind == 500) {
            // An element of kind 500 lying above or level with the other is pushed up by a
            // negative overlap, and only while its bottom is below the other's top.
            if (leftNote.bounds.centerY() <= rightNote.bounds.centerY()) {
                if (leftNote.bounds.bottom > rightNote.bounds.top) {
                    overlap = rightNote.bounds.top - leftNote.bounds.bottom;
                } else {
                    overlap = 0;
                }
            } else if (leftNote.bounds.centerY() > rightNote.bounds.centerY()) {
                overlap = -(leftNote.bounds.bottom - rightNote.bounds.top);
            } else {
                overlap = 0;
            }
        } else if (rightNote.kind == 500) {
            // The same cases mirrored for an element of kind 500 in the right-hand position. Here
            // the upper branch has no touch check and the lower branch does.
            if (rightNote.bounds.centerY() <= leftNote.bounds.centerY()) {
                overlap = -(rightNote.bounds.top - leftNote.bounds.bottom);
            } else if (rightNote.bounds.centerY() > leftNote.bounds.centerY()) {
                if (leftNote.bounds.bottom > rightNote.bounds.top) {
                    overlap = leftNote.bounds.bottom - rightNote.bounds.top;
                } else {
                    overlap = 0;
                }
            } else {
                overlap = 0;
            }
        } else {
            overlap = 0;
        }
        if (overlap != 0) {
            boolean isPositive;
            if (overlap > 0) {
                isPositive = true;
            } else {
                isPositive = false;
            }
            // Math.round on a float yields an int, so a value like 2.5 becomes 3 and -2.5 becomes
            // -2 because it rounds half up.
            overlap = Math.round(overlap);
            if (overlap == 0) {
                overlap = isPositive ? 1 : -1;
            }
        }
        return overlap;
    }

    /**
     * Gathers the kind 0 notes that share note1's x inside the span between type 10310 markers,
     * leaving out note2, and buckets them by stem group. Stem and flag commands are then
     * rewritten. Returns null when note1 is not a stemmed kind 0 note, or when nothing is left to
     * group.
     */
    public TreeMap<Integer, ArrayList<Notation>> groupByStemDirection(Notation note1, Notation note2) {
        TreeMap<Integer, ArrayList<Notation>> voiceNotations = null;
        if (note1 != null && note1.kind == 0 && note1.drawCommands != null && note1.drawCommands.contains(10800)) {
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(findPrecedingType10310InLayer(note1.voice, note1.position.x), findFollowingType10310(note1.position.x));
            ArrayList<Notation> notations = new ArrayList<Notation>();
            voiceNotations = new TreeMap<Integer, ArrayList<Notation>>();
            for (Iterator<Integer> layerIterator = groupedNotations.keySet().iterator(); layerIterator.hasNext(); ) {
                Integer notationLayerId = layerIterator.next();
                ArrayList<Notation> layerNotations = groupedNotations.get(notationLayerId);
                for (Iterator<Notation> notationIterator = layerNotations.iterator(); notationIterator.hasNext(); ) {
                    Notation notation = notationIterator.next();
                    if (notation.kind == 0 && notation.position.x == note1.position.x) {
                        if (note2 != null) {
                            if (!notation.equals(note2)) {
                                notations.add(notation);
                            }
                        } else {
                            notations.add(notation);
                        }
                    }
                }
            }
            // note1 is counted even when the range search misses it. Passing note2 equal to note1
            // removes note1 instead, so one note can be taken out of its chord before it is
            // relaid.
            if (!notations.contains(note1)) {
                if (note2 != null) {
                    if (!note1.equals(note2)) {
                        notations.add(note1);
                    }
                } else {
                    notations.add(note1);
                }
            } else if (note2 != null && note1.equals(note2)) {
                notations.remove(note1);
            }
            if (notations.isEmpty()) {
                voiceNotations = null;
            } else {
                // maxY starts at 0, so a note at a negative y is never taken as maxNote.
                float maxY = 0;
                for (Notation notation : notations) {
                    int notationDirection = Notation.getStemGroup(notation);
                    if (notationDirection != -1) {
                        if (voiceNotations.containsKey(notationDirection)) {
                            voiceNotations.get(notationDirection).add(notation);
                        } else {
                            voiceNotations.put(notationDirection, new ArrayList<Notation>());
                            voiceNotations.get(notationDirection).add(notation);
                        }
                    }
                }
                // When exactly two stem groups exist, only the highest and lowest notes across
                // both groups keep their stem and flag. Every other note has its stem and flag
                // commands cleared. With a single group, or three or more, each group keeps its
                // own minimum-index note.
                switch (voiceNotations.keySet().size()) {
                    case 0:
                        break;
                    case 2:
                        Notation minNote = null;
                        Notation maxNote = null;
                        float minY = Float.MAX_VALUE;
                        for (Iterator<Integer> notationIndexIterator = voiceNotations.keySet().iterator(); notationIndexIterator.hasNext(); ) {
                            Integer notationIndex = notationIndexIterator.next();
                            ArrayList<Notation> notationList = voiceNotations.get(notationIndex);
                            for (Notation notation : notationList) {
                                if (notation.position.y < minY) {
                                    minY = notation.position.y;
                                    minNote = notation;
                                }
                                if (notation.position.y > maxY) {
                                    maxY = notation.position.y;
                                    maxNote = notation;
                                }
                            }
                        }
                        for (Iterator<Integer> notationIndexIterator = voiceNotations.keySet().iterator(); notationIndexIterator.hasNext(); ) {
                            Integer notationIndex = notationIndexIterator.next();
                            ArrayList<Notation> notationList = voiceNotations.get(notationIndex);
                            for (Iterator<Notation> notationIterator = notationList.iterator(); notationIterator.hasNext(); ) {
                                Notation notation = notationIterator.next();
                                if (!notation.equals(maxNote) && !notation.equals(minNote)) {
                                    notation.setCommand(10899, false);
                                    notation.setCommand(10896, false);
                                    notation.setCommand(10897, false);
                                    notation.setCommand(10800, true);
                                    // Group 10890 is never set as a command itself, and its outer
                                    // notes get no 10896 or 10897 flags.
                                    if (notationIndex != 10890) {
                                        notation.setCommand(notationIndex, true);
                                    }
                                    notation.setCommand(3000000, false);
                                    notation.setCommand(3100000, false);
                                } else {
                                    if (notationIndex != 10890) {
                                        notation.setCommand(10899, true);
                                        if (notation.equals(maxNote)) {
                                            notation.setCommand(10896, false);
                                            notation.setCommand(10897, true);
                                        } else if (notation.equals(minNote)) {
                                            notation.setCommand(10897, false);
                                            notation.setCommand(10896, true);
                                        }
                                    }
                                    notation.setCommand(10800, true);
                                    if (notationIndex != 10890) {
                                        notation.setCommand(notationIndex, true);
                                    }
                                    // Stem commands are appended after the flags are set. Nothing
                                    // removes commands from earlier runs here, so repeated calls
                                    // can add them again.
                                    if (!Settings.suppressStemCommands) {
                                        notation.drawCommands.addAll(Notation.getStemCommands(notation));
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        for (Iterator<Integer> notationIndexIterator = voiceNotations.keySet().iterator(); notationIndexIterator.hasNext(); ) {
                            Integer notationIndex = notationIndexIterator.next();
                            ArrayList<Notation> notationList = voiceNotations.get(notationIndex);
                            Notation minNote = getMinIndexNotation(notationList);
                            for (Iterator<Notation> notationIterator = notationList.iterator(); notationIterator.hasNext(); ) {
                                Notation notation = notationIterator.next();
                                if (!notation.equals(minNote)) {
                                    notation.setCommand(10899, false);
                                    notation.setCommand(10896, false);
                                    notation.setCommand(10897, false);
                                    notation.setCommand(10800, true);
                                    // Unlike the two-group case, here the group key is set as a
                                    // command even when it is 10890.
                                    notation.setCommand(notationIndex, true);
                                    notation.setCommand(3000000, false);
                                    notation.setCommand(3100000, false);
                                } else {
                                    if (notationIndex != 10890) {
                                        notation.setCommand(10899, true);
                                        notation.setCommand(10896, false);
                                        notation.setCommand(10897, true);
                                    }
                                    notation.setCommand(10800, true);
                                    notation.setCommand(notationIndex, true);
                                    if (!Settings.suppressStemCommands) {
                                        notation.drawCommands.addAll(Notation.getStemCommands(notation));
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
        return voiceNotations;
    }

    /**
     * Same grouping as groupByStemDirection but with no changes to any note. The result is an
     * empty map, never null, when nothing qualifies.
     */
    protected TreeMap<Integer, ArrayList<Notation>> collectStemGroups(Notation note1, Notation note2) {
        TreeMap<Integer, ArrayList<Notation>> voiceNotations = new TreeMap<Integer, ArrayList<Notation>>();
        if (note1 != null && note1.kind == 0 && note1.drawCommands != null && note1.drawCommands.contains(10800)) {
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(findPrecedingType10310InLayer(note1.voice, note1.position.x), findFollowingType10310(note1.position.x));
            ArrayList<Notation> notations = new ArrayList<Notation>();
            for (Iterator<Integer> layerIterator = groupedNotations.keySet().iterator(); layerIterator.hasNext(); ) {
                Integer notationLayerId = layerIterator.next();
                ArrayList<Notation> layerNotations = groupedNotations.get(notationLayerId);
                for (Iterator<Notation> notationIterator = layerNotations.iterator(); notationIterator.hasNext(); ) {
                    Notation notation = notationIterator.next();
                    if (notation.kind == 0 && notation.position.x == note1.position.x) {
                        if (note2 != null) {
                            if (!notation.equals(note2)) {
                                notations.add(notation);
                            }
                        } else {
                            notations.add(notation);
                        }
                    }
                }
            }
            if (!notations.contains(note1)) {
                if (note2 != null) {
                    if (!note1.equals(note2)) {
                        notations.add(note1);
                    }
                } else {
                    notations.add(note1);
                }
            } else if (note2 != null && note1.equals(note2)) {
                notations.remove(note1);
            }
            if (!notations.isEmpty()) {
                for (Notation notation : notations) {
                    int notationDirection = Notation.getStemGroup(notation);
                    if (notationDirection != -1) {
                        if (voiceNotations.containsKey(notationDirection)) {
                            voiceNotations.get(notationDirection).add(notation);
                        } else {
                            voiceNotations.put(notationDirection, new ArrayList<Notation>());
                            voiceNotations.get(notationDirection).add(notation);
                        }
                    }
                }
            }
        }
        return voiceNotations;
    }

    /**
     * Notes of kind 0 at exactly note1's x within the marker span, with the same note1 and note2
     * inclusion rules. Unlike the stem methods, this does not require note1 to have command 10800.
     */
    protected ArrayList<Notation> collectChordNotes(Notation note1, Notation note2) {
        ArrayList<Notation> notations = new ArrayList<Notation>();
        if (note1 != null && note1.kind == 0) {
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(findPrecedingType10310InLayer(note1.voice, note1.position.x), findFollowingType10310(note1.position.x));
            for (Iterator<Integer> layerIterator = groupedNotations.keySet().iterator(); layerIterator.hasNext(); ) {
                Integer notationLayerId = layerIterator.next();
                ArrayList<Notation> layerNotations = groupedNotations.get(notationLayerId);
                for (Iterator<Notation> notationIterator = layerNotations.iterator(); notationIterator.hasNext(); ) {
                    Notation notation = notationIterator.next();
                    if (notation.kind == 0 && notation.position.x == note1.position.x) {
                        if (note2 != null) {
                            if (!notation.equals(note2)) {
                                notations.add(notation);
                            }
                        } else {
                            notations.add(notation);
                        }
                    }
                }
            }
            if (!notations.contains(note1)) {
                if (note2 != null) {
                    if (!note1.equals(note2)) {
                        notations.add(note1);
                    }
                } else {
                    notations.add(note1);
                }
            } else if (note2 != null && note1.equals(note2)) {
                notations.remove(note1);
            }
        }
        return notations;
    }

    /**
     * Accepts any kind within 5% of a unit on either side of note1's x, e.g. within ±0.5 when
     * unitSize is 10, so elements slightly offset from the note are included.
     */
    protected ArrayList<Notation> collectNotationsNearX(Notation note1, Notation note2) {
        ArrayList<Notation> notations = new ArrayList<Notation>();
        if (note1 != null) {
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(findPrecedingType10310InLayer(note1.voice, note1.position.x), findFollowingType10310(note1.position.x));
            for (Iterator<Integer> layerIterator = groupedNotations.keySet().iterator(); layerIterator.hasNext(); ) {
                Integer notationLayerId = layerIterator.next();
                ArrayList<Notation> layerNotations = groupedNotations.get(notationLayerId);
                for (Iterator<Notation> notationIterator = layerNotations.iterator(); notationIterator.hasNext(); ) {
                    Notation notation = notationIterator.next();
                    if (notation.position.x >= note1.position.x - Stave.unitSize * .05f && notation.position.x <= note1.position.x + Stave.unitSize * .05f) {
                        if (note2 != null) {
                            if (!notation.equals(note2)) {
                                notations.add(notation);
                            }
                        } else {
                            notations.add(notation);
                        }
                    }
                }
            }
            if (!notations.contains(note1)) {
                if (note2 != null) {
                    if (!note1.equals(note2)) {
                        notations.add(note1);
                    }
                } else {
                    notations.add(note1);
                }
            } else if (note2 != null && note1.equals(note2)) {
                notations.remove(note1);
            }
        }
        return notations;
    }

    /**
     * Walks back through earlier notes in the layer until it finds the first stemmed kind 0 note
     * and returns its direction code. It returns 10890 when no such note exists, or when the found
     * note carries none of the listed codes.
     */
    public int findPrecedingStemDirection(int layer, float xPosition) {
        int stemValue;
        // Each step restarts the search from the previous note's x, so notes sharing that x are
        // not revisited.
        Notation previousNote = findRestingNoteBefore(layer, xPosition);
        while (previousNote != null) {
            if (previousNote.kind == 0 && previousNote.drawCommands != null && previousNote.drawCommands.contains(10800)) {
                if (previousNote.drawCommands.contains(10801)) {
                    stemValue = 10801;
                    return stemValue;
                } else if (previousNote.drawCommands.contains(10802)) {
                    return 10802;
                } else if (previousNote.drawCommands.contains(10803)) {
                    return 10803;
                } else if (previousNote.drawCommands.contains(10804)) {
                    return 10804;
                } else if (previousNote.drawCommands.contains(10805)) {
                    return 10805;
                } else if (previousNote.drawCommands.contains(10806)) {
                    return 10806;
                } else if (previousNote.drawCommands.contains(10807)) {
                    return 10807;
                } else if (previousNote.drawCommands.contains(10808)) {
                    return 10808;
                } else if (previousNote.drawCommands.contains(10890)) {
                    return 10890;
                }
                break;
            } else {
                previousNote = findRestingNoteBefore(layer, previousNote.position.x);
            }
        }
        return 10890;
    }

    /**
     * Returns -1 when the note is null, not stemmed, or carries only 10890 or no direction. 10890
     * is therefore never returned here, unlike findPrecedingStemDirection.
     */
    public int getStemDirection(Notation note) {
        int stemValue = 10801;
        if (note != null && note.drawCommands != null && note.drawCommands.contains(10800)) {
            if (note.drawCommands.contains(10801)) {
                return stemValue;
            } else if (note.drawCommands.contains(10802)) {
                return 10802;
            } else if (note.drawCommands.contains(10803)) {
                return 10803;
            } else if (note.drawCommands.contains(10804)) {
                return 10804;
            } else if (note.drawCommands.contains(10805)) {
                return 10805;
            } else if (note.drawCommands.contains(10806)) {
                return 10806;
            } else if (note.drawCommands.contains(10807)) {
                return 10807;
            } else if (note.drawCommands.contains(10808)) {
                return 10808;
            }
        }
        return -1;
    }

    /**
     * Semitone shift between Settings.referenceMode and this stave's mode. It is 0 when the
     * reference is -1, when both match, or when a pair is not listed. Mode 1 pairs with 6 and mode
     * 2 pairs with 7 as equivalents.
     */
    protected int getTranspositionOffset(Stave stave) {
        int pitchOffset = 0;
        if (Settings.referenceMode > -1 && Settings.referenceMode != stave.mode) {
            if ((Settings.referenceMode == 1 && stave.mode == 6) || (Settings.referenceMode == 6 && stave.mode == 1)) {
                pitchOffset = 0;
            } else if ((Settings.referenceMode == 1 || Settings.referenceMode == 6) && (stave.mode == 2 || stave.mode == 7)) {
                pitchOffset = -24;
            } else if ((Settings.referenceMode == 1 || Settings.referenceMode == 6) && (stave.mode == 3)) {
                pitchOffset = -12;
            } else if ((Settings.referenceMode == 1 || Settings.referenceMode == 6) && (stave.mode == 4)) {
                pitchOffset = -12;
            } else if ((Settings.referenceMode == 2 && stave.mode == 7) || (Settings.referenceMode == 7 && stave.mode == 2)) {
                pitchOffset = 0;
            } else if ((Settings.referenceMode == 2 || Settings.referenceMode == 7) && (stave.mode == 1 || stave.mode == 6)) {
                pitchOffset = 24;
            } else if (Settings.referenceMode == 2 && stave.mode == 3) {
                pitchOffset = 12;
            } else if (Settings.referenceMode == 2 && stave.mode == 4) {
                pitchOffset = 12;
            } else if ((Settings.referenceMode == 3 && (stave.mode == 1 || stave.mode == 6))) {
                pitchOffset = 0;
            } else if ((Settings.referenceMode == 3 && (stave.mode == 2 || stave.mode == 7))) {
                pitchOffset = 0;
            } else if ((Settings.referenceMode == 3 && (stave.mode == 4))) {
                pitchOffset = 0;
            } else if (Settings.referenceMode == 4 && (stave.mode == 1 || stave.mode == 6)) {
                pitchOffset = 12;
            } else if (Settings.referenceMode == 4 && (stave.mode == 2 || stave.mode == 7)) {
                pitchOffset = -12;
            } else if (Settings.referenceMode == 4 && (stave.mode == 3)) {
                pitchOffset = 0;
            } else if (Settings.referenceMode == 10 && (stave.mode == 1 || stave.mode == 6)) {
                pitchOffset = 0;
            } else if (Settings.referenceMode == 10 && (stave.mode == 2 || stave.mode == 7)) {
                pitchOffset = 0;
            } else if (Settings.referenceMode == 10 && (stave.mode == 3)) {
                pitchOffset = 0;
            } else if (Settings.referenceMode == 10 && (stave.mode == 4)) {
                pitchOffset = 0;
            }
        } else {
            pitchOffset = 0;
        }
        return pitchOffset;
    }

    /**
     * Relays every kind 0 note between the type 10310 markers around xPosition in one layer. Notes
     * already placed as part of a tuplet or a stack go into handledNotes so they are not laid out
     * twice.
     */
    protected void relayoutLayer(Stave stave, int layer, float xPosition, int restOffset) {
        Notation startNote = stave.findPrecedingType10310InLayer(layer, xPosition);
        if (startNote != null) {
            ArrayList<Notation> allNotes = stave.collectElementsBetween(layer, startNote, stave.findFollowingType10310InLayer(layer, startNote.position.x));
            // Notes laid out together with an earlier one are skipped
            ArrayList<Notation> handledNotes = new ArrayList<Notation>();
            for (Notation note : allNotes) {
                if (note.kind != 0 || handledNotes.contains(note)) {
                    continue;
                }
                // Values 2, 3, 9 and 10, and tuplet values whose third component is one of these,
                // take the tuplet path. Values 4 to 7 and 11 to 14 take the linked-note path.
                // Plain values go to shiftStack.
                if ((Integer) note.value != 3 && (Integer) note.value != 10 && (Integer) note.value != 2 && (Integer) note.value != 9) {
                    // Values above 220110 are unpacked by TupletHelper. The component at
                    // valueKeys[2] decides the branch.
                    if (((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 3) ||
                            ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 10) ||
                            ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 2) ||
                            ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 9)) {
                        ArrayList<Notation> tupletNotes = TupletHelper.getNotationsInTuplet(TupletHelper.getTupletGroupId((Integer) note.value), stave);
                        for (Notation tupletNote : tupletNotes) {
                            handledNotes.add(tupletNote);
                        }
                        TupletHelper.layoutTupletNotations(tupletNotes, true, restOffset, false);
                        TupletHelper.placeTupletBracket(note);
                    } else if ((Integer) note.value != 4 && (Integer) note.value != 5 && (Integer) note.value != 6 && (Integer) note.value != 7 && (Integer) note.value != 11 && (Integer) note.value != 12 && (Integer) note.value != 13 && (Integer) note.value != 14) {
                        if (((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 4) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 11) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 5) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 12) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 6) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 13) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 7) ||
                                ((Integer) note.value > 220110 && (Integer) TupletHelper.getTupletValues2((Integer) note.value).get(TupletHelper.valueKeys[2]) == 14)) {
                            ArrayList<Notation> tupletNotes = TupletHelper.getTupletNotations(note);
                            for (Notation tupletNote : tupletNotes) {
                                handledNotes.add(tupletNote);
                            }
                            TupletHelper.layoutTupletNotations(tupletNotes, true, restOffset, false);
                            TupletHelper.placeTupletBracket(note);
                        }
                    } else {
                        for (Iterator<Notation> it = stave.collectLinkedNotes(note).iterator(); it.hasNext(); ) {
                            for (Notation hiddenNote : stave.getSimultaneousNotations2((Notation) it.next())) {
                                handledNotes.add(hiddenNote);
                            }
                        }
                        // Transposing instruments are balanced rather than laid out directly.
                        if (stave.instrument.isTransposing) {
                            note.balanceNodes(stave, note, true, restOffset);
                        } else {
                            note.layoutNodes(stave, note, true, restOffset);
                        }
                    }
                } else {
                    for (Notation hiddenNote : stave.getSimultaneousNotations2(note)) {
                        handledNotes.add(hiddenNote);
                    }
                    Notation.shiftStack(stave, note, restOffset);
                }
            }
        }
    }

    /**
     * True when one element's right edge lands within 1% of its own width of the other's x. Equal
     * x values are never adjacent. For example, with x 100 and width 20, a second x between 119.8
     * and 120.2 counts.
     */
    protected boolean areAdjacent(Notation element1, Notation element2) {
        boolean spaceAvailable = false;
        float x1 = element1.position.x;
        float x2 = element2.position.x;
        if ((x1 < x2)) {
            if (x1 + element1.width >= x2 - element1.width * .01 && x1 + element1.width <= x2 + element1.width * .01) {
                spaceAvailable = true;
            }
        } else if ((x1 > x2)) {
            if (x2 + element2.width >= x1 - element2.width * .01 && x2 + element2.width <= x1 + element2.width * .01) {
                spaceAvailable = true;
            }
        }
        return spaceAvailable;
    }

    /**
     * Applies the key signature change straight away when confirmations are skipped. Otherwise the
     * change runs only after OK. The second message is appended after a blank line only when it is
     * non-empty.
     */
    public void confirmAndApply(String dialogTitle, String warningMessage1, String warningMessage2,
                                final Stave stave, final int layer, final Notation entrySign,
                                final KeySignature newKeySignature, final float xPosition) {
        if (Settings.skipConfirmations) {
            replaceKeySignature2(stave, layer, entrySign, newKeySignature, xPosition);
            return;
        }
        String warningMessage = warningMessage1;
        if (warningMessage2 != null && warningMessage2.length() > 0) {
            warningMessage += "\n\n" + warningMessage2;
        }
        new AlertDialog.Builder(Settings.activity)
                .setIcon(R.drawable.ic_action_warning)
                .setTitle(dialogTitle)
                .setMessage(warningMessage)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        replaceKeySignature2(stave, layer, entrySign, newKeySignature, xPosition);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // On cancel, the selected element's dirty flag is cleared and the view
                        // refreshes, so the old state is redrawn without applying the change.
                        OptionsView.selectedElement.dirty = false;
                        Settings.scoreView.refresh();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
