package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Stave {
	public static float unitSize, barSpacing, barSpacing2, barMargin;
	public static int defaultBarCount;
	public static float x, y;

    public float staveY, thresholdY, anchorY;
    public int mode=0, selectedIndex=-1;
    public int maxWidth=100, voiceCount=1;
    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public InstrumentNonMidi instrument;
    public float scale;

    /**
     * Removes at most one note per voice: the first whose label matches ignoring case and whose x
     * lies strictly within one unitSize of note's x; later matches in the same voice stay.
     */
    private void removeOverlap(Stave stave, Notation note) {

        int p;
        for (int j1 = 0; j1 < stave.voiceCount; j1++) {
            Map<Integer, Notation> nSet2 = stave.bars.get(j1);
            Iterator<Integer> iter2 = nSet2.keySet().iterator();
            int j = -1;
            while (iter2.hasNext()) {
                p = iter2.next();
                Notation not2 = nSet2.get(p);
                if (not2.label.equalsIgnoreCase(note.label)
                        && not2.position.x > note.position.x - unitSize
                        && not2.position.x < note.position.x + unitSize) {
                    j = p;
                    // Stopping here also avoids removing from the map while its key iterator is
                    // live, which would fail on the next step.
                    break;
                }
            }
            if (j > -1) {
                nSet2.remove(j);
            }
        }

    }

    protected void shiftLayerAfter(Stave stave, int whichLayer, float xAnchor, float xShift) {
        // A note moves only if its voice field equals the layer it is stored in, so a note filed
        // under another voice number keeps its place.
        for (Notation note : stave.bars.get(whichLayer).values()) {
            if (note.voice == whichLayer && note.position.x > xAnchor) {
                note.moveX(xShift);
            }
        }
    }

    protected void shiftAllLayersAfter(Stave stave, float xAnchor, float xShift) {

        for (int j = 0; j < stave.voiceCount; j++) {
            for (Notation note : stave.bars.get(j).values()) {
                if (note.position.x > xAnchor) {
                    note.moveX(xShift);
                }
            } }

    }

    protected void shiftLayerExcept(Stave stave, int j, float xAnchor, float xShift, Notation exceptedNotation) {
        for (Notation note : stave.bars.get(j).values()) {
            // The 0.05 unitSize tolerance lets a note sitting at the anchor, or a hair left of it
            // from float rounding, move too; e.g. with unitSize 10 any x >= anchor - 0.5 moves.
            if (note.position.x >= xAnchor - 0.05f * unitSize
                    && (exceptedNotation == null || note.index != exceptedNotation.index)) {
                note.moveX(xShift);
            }
        }
    }

    protected void shiftLayerWithMargin(Stave stave, int j, float xAnchor, float xShift) {
        for (Notation note : stave.bars.get(j).values()) {
            // Unlike shiftLayerExcept, notes within 0.05 unitSize right of the anchor stay put, so
            // a note at the anchor itself is never pushed.
            if (note.position.x > xAnchor + unitSize * 0.05f) {
                note.moveX(xShift);
            }
        }
    }

    public void shiftAllLayers(float xAnchor, float xShift) {
        for (int j = 0; j < voiceCount; j++) {
            shiftLayerLinked(j, xAnchor, xShift);
        }
    }

    /**
     * Modes 6, 7 and 8 mark staves linked in that order at consecutive indexes, and neighbours are
     * looked up from selectedIndex, not from this stave's own place.
     */
    protected void shiftLayerLinked(int whichLayer, float xAnchor, float xShift) {
        boolean b1 = true;
        for (Notation note : bars.get(whichLayer).values()) {
            if (note.position.x > xAnchor) {
                // a note stays in place if a linked neighbouring stave (modes 6, 7, 8) has a note after the anchor:
                if (mode == 6) {
                    Stave stave2 = Score.instance().getStave(selectedIndex + 1);
                    if (stave2 != null && stave2.mode == 7 && stave2.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                    Stave stave3 = Score.instance().getStave(selectedIndex + 2);
                    if (stave3 != null && stave3.mode == 8 && stave3.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                } else if (mode == 7) {
                    Stave stave2 = Score.instance().getStave(selectedIndex - 1);
                    if (stave2 != null && stave2.mode == 6 && stave2.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                    Stave stave3 = Score.instance().getStave(selectedIndex + 1);
                    if (stave3 != null && stave3.mode == 8 && stave3.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                } else if (mode == 8) {
                    Stave stave2 = Score.instance().getStave(selectedIndex - 2);
                    if (stave2 != null && stave2.mode == 6 && stave2.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                    Stave stave3 = Score.instance().getStave(selectedIndex - 1);
                    if (stave3 != null && stave3.mode == 7 && stave3.findNoteAfterAnyStaff(xAnchor) != null) {
                        b1 = false;
                    }
                }
                if (b1) {
                    note.moveX(xShift);
                }
                // Reset per note, because the linked check runs again for every note past the
                // anchor.
                b1 = true;
            }
        }
    }

    public void positionByType(Stave stave, float yShift) {

        for (int j = 0; j < stave.voiceCount; j++) {
            for (Notation note : stave.bars.get(j).values()) {

                // sets y-position
                if (stave.mode == 10) {
                    switch (note.kind) {
                        case 0: {
                            note.position.y = stave.staveY;
                            break;
                        }
                        case 301:
                            note.position.y = stave.staveY - unitSize * 4;
                            break;
                        case 500:
                            note.position.y = stave.staveY - unitSize * 2;
                            break;
                        case 10000:
                            note.position.y = stave.staveY - unitSize * 4;
                            break;
                        case 10100:
                            note.position.y = stave.staveY - unitSize;
                            break;
                        case 10200:
                            note.position.y = stave.staveY;
                            break;
                        case 10310:
                            note.position.y = stave.staveY - unitSize;
                            break;
                        case 10403:
                            note.position.y = stave.staveY - unitSize * 5;
                            break;
                        case 10600:
                            note.position.y = stave.staveY - unitSize * 3;
                            break;
                    }
                    // updates bounds:
                    note.computeBounds();
                }

                else {
                    note.moveY(yShift);
                }

            }
        }

    }

    public void setItemValue(Stave stave, int val) {
        for (int j = 0; j < stave.voiceCount; j++) {
            for (Notation note : stave.bars.get(j).values()) {
                note.bar = val;
            }
        }
    }

    public void shiftOffsets(float shift) {
        staveY += shift;
        thresholdY += shift;
        // scale moves by the same shift as the y offsets.
        scale += shift;

        anchorY += shift;
    }

    /**
     * Maps each bar index to the keys of its flagged notes (visible, hidden or selected2), sorted
     * in descending order.
     */
    public HashMap<Integer, ArrayList<Integer>> buildLinkMap() {
        HashMap<Integer, ArrayList<Integer>> linkSet = new HashMap<>();
        int j = -1;
        for (Map<Integer, Notation> nSet : bars) {
            int j2;
            j++;
            linkSet.put(j, new ArrayList<>());
            for (int ling : nSet.keySet()) {
                Notation not2 = nSet.get(ling);
                if (not2.visible || not2.hidden || not2.selected2) {
                    // A key is filed under the note's voice, not the bar it was found in; that
                    // voice must already have a list, so it must not exceed the current bar index,
                    // or get returns null and add throws.
                    j2 = not2.voice;
                    linkSet.get(j2).add(ling);
                }
            }
            // Sorting only the current bar's list means keys filed into an earlier list after that
            // list was sorted stay unsorted.
            Collections.sort(linkSet.get(j));
            Collections.reverse(linkSet.get(j));
        }
        return linkSet;
    }

    /**
     * True when any flagged note of kind 10600 is found in the first voiceCount bars.
     */
    protected boolean hasFlaggedItem() {
        boolean b = false;
        for (int j = 0; j < voiceCount; j++) {
            for (Notation note : bars.get(j).values()) {
                if (note.visible || note.hidden || note.selected2) {
                    if (note.kind == 10600) {
                        b = true;
                        // This break only leaves the inner loop; the outer loop keeps scanning,
                        // which changes cost but not the result.
                        break;
                    }
                }
            }
        }
        return b;
    }

    public static void clearFlags(Stave stave) {
        for (int j = 0; j < stave.voiceCount; j++) {
            for (Notation not3 : stave.bars.get(j).values()) {
                // Notes of kind 10600 keep their flags, so hasFlaggedItem can still report them
                // after a clear.
                if (not3.kind != 10600) {
                    not3.visible = false;
                    not3.hidden = false;
                    not3.selected2 = false;
                } }
        }
    }

}
