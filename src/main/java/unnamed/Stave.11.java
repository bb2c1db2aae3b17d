package unnamed;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stave {
    public static float barSpacing;
    public static float barSpacing2;
    public static float unitSize;
    public static float rightMargin;
    public static int defaultBarCount;
    public static float barMargin;
    public static float leftMargin2;
    public float anchorY;
    public float staveY;
    public float thresholdY;
    public int mode = 0;
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public int defaultLineSpacing = 20;
    public int bottomMargin = 120;
    public int baseMarginLyric = 0;
    public int defaultPitch = 77;
    public int bottomMargin2 = 64;
    public int ledgerSpacing = 128;
    public int barSpacing3 = 33;
    public Map<Integer, Float> heightByIndex = null;
    public int voiceCount = 1;
    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public InstrumentNonMidi instrument;
    public float scale;

    // kind 10100: key signature
    protected Notation getPrecedingType10100Data(float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10100) {
                    float pos = element.position.x;
                    if (pos < xPosition && pos >= best) {
                        found = element;
                        best = pos;
                    }
                }
            }
        }
        return found;
    }

    public KeySignature getPrecedingKeySignature(float xPosition) {
        Notation element = getPrecedingType10100Data(xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    // returns only the element from layer
    public Notation getPrecedingType10100DataInLayer(int voiceIndex, float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10100) {
                float pos = element.position.x;
                if (pos < xPosition && pos >= best) {
                    found = element;
                    best = pos;
                }
            }
        }
        return found;
    }

    public KeySignature getPrecedingKeySignatureInLayer(int voiceIndex, float xPosition) {
        Notation element = getPrecedingType10100DataInLayer(voiceIndex, xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    /**
     * The nearest key signature strictly to the right of xPosition, across all layers. On equal
     * distance the first one met wins because the test is a strict <. With no match it returns
     * null.
     */
    public Notation getFollowingType10100Data(float xPosition) {
        float best = Float.MAX_VALUE;
        Notation found = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10100) {
                    float pos = element.position.x;
                    if (pos > xPosition && (pos - xPosition) < best) {
                        found = element;
                        best = pos - xPosition;
                    }
                }
            }
        }
        return found;
    }

    public KeySignature getFollowingKeySignature(float xPosition) {
        Notation element = getFollowingType10100Data(xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    // returns only the element from layer
    protected Notation getFollowingType10100DataInLayer(int voiceIndex, float xPosition) {
        float best = Float.MAX_VALUE;
        Notation found = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10100) {
                float pos = element.position.x;
                if (pos > xPosition && (pos - xPosition) < best) {
                    found = element;
                    best = pos - xPosition;
                }
            }
        }
        return found;
    }

    // following key signature in the layer, only if it lies in the given bar
    public Notation getFollowingKey(int voiceIndex, float xPosition, int bar) {
        Notation found = getFollowingType10100DataInLayer(voiceIndex, xPosition);
        if (found != null) {
            Notation barline = getPrecedingBarLineInLayer(voiceIndex, found.position.x);
            if (barline != null && barline.barOf(barline) == bar) {
                return found;
            }
        }
        return null;
    }

    // following key signature in any layer, only if it lies in the given bar
    protected Notation getFollowingKey(float xPosition, int bar) {
        // Here the bar is checked against the preceding bar line in any layer, not only the layer
        // the key signature came from.
        Notation found = getFollowingType10100Data(xPosition);
        if (found != null) {
            Notation barline = getPrecedingBarLine(found.position.x);
            if (barline != null && barline.barOf(barline) == bar) {
                return found;
            }
        }
        return null;
    }

    // kind 10200: time signature
    // returns only the element from layer
    protected Notation getPrecedingType10200DataInLayer(int voiceIndex, float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10200) {
                float pos = element.position.x;
                if (pos < xPosition && pos >= best) {
                    found = element;
                    best = pos;
                }
            }
        }
        return found;
    }

    public TimeSignature getPrecedingTimeSignatureInLayer(int voiceIndex, float xPosition) {
        Notation element = getPrecedingType10200DataInLayer(voiceIndex, xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    protected Notation getPrecedingType10200Data(float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10200) {
                    float pos = element.position.x;
                    if (pos < xPosition && pos >= best) {
                        found = element;
                        best = pos;
                    }
                }
            }
        }
        return found;
    }

    protected TimeSignature getPrecedingTimeSignature(float xPosition) {
        Notation element = getPrecedingType10200Data(xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    // returns only the element from layer
    public Notation getFollowingType10200DataInLayer(int voiceIndex, float xPosition) {
        float best = Float.MAX_VALUE;
        Notation found = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10200) {
                float pos = element.position.x;
                if (pos > xPosition && (pos - xPosition) < best) {
                    found = element;
                    best = pos - xPosition;
                }
            }
        }
        return found;
    }

    public Notation getFollowingType10200Data(float xPosition) {
        float best = Float.MAX_VALUE;
        Notation found = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10200) {
                    float pos = element.position.x;
                    if (pos > xPosition && (pos - xPosition) < best) {
                        found = element;
                        best = pos - xPosition;
                    }
                }
            }
        }
        return found;
    }

    protected TimeSignature getFollowingTimeSignature(float xPosition) {
        Notation element = getFollowingType10200Data(xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    // following time signature in the layer, only if it lies in the given bar
    public Notation getFollowingType10200(int voiceIndex, float xPosition, int bar) {
        Notation found = getFollowingType10200DataInLayer(voiceIndex, xPosition);
        if (found != null) {
            Notation barline = getPrecedingBarLineInLayer(voiceIndex, found.position.x);
            if (barline != null && barline.barOf(barline) == bar) {
                return found;
            }
        }
        return null;
    }

    // following time signature in any layer, only if it lies in the given bar of its own layer
    protected Notation getFollowingType10200(float xPosition, int bar) {
        // The bar line is looked up in the layer of the found element (found.voice), so the bar
        // number comes from that element's own layer.
        Notation found = getFollowingType10200Data(xPosition);
        if (found != null) {
            Notation barline = getPrecedingBarLineInLayer(found.voice, found.position.x);
            if (barline != null && barline.barOf(barline) == bar) {
                return found;
            }
        }
        return null;
    }

    /**
     * Nearest element of kind 10400 to the left of xPosition in the given stave, not in this one.
     * The stave argument's voiceCount and bars are used throughout.
     */
    public Notation getPrecedingType10400(Stave stave, float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            for (Notation element : stave.bars.get(i).values()) {
                if (element.kind == 10400) {
                    float pos = element.position.x;
                    if (pos < xPosition && pos >= best) {
                        found = element;
                        best = pos;
                    }
                }
            }
        }
        return found;
    }

    // first element of kind 10400 in the last layer that holds one
    public Notation getType10400(Stave stave, float xPosition) {
        Notation found = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            // The break leaves only the inner loop, so the next layer can overwrite the match.
            for (Notation element : stave.bars.get(i).values()) {
                if (element.kind == 10400) {
                    found = element;
                    break;
                }
            }
        }
        return found;
    }

    public Notation getPrecedingType10403(Stave stave, float xPosition) {
        float best = 0.0F;
        Notation found = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            for (Notation element : stave.bars.get(i).values()) {
                if (element.kind == 10403) {
                    float pos = element.position.x;
                    if (pos < xPosition && pos >= best) {
                        found = element;
                        best = pos;
                    }
                }
            }
        }
        return found;
    }

    // first element of kind 10403 in the last layer that holds one
    public Notation getType10403(Stave stave, float xPosition) {
        Notation found = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            for (Notation element : stave.bars.get(i).values()) {
                if (element.kind == 10403) {
                    found = element;
                    break;
                }
            }
        }
        return found;
    }

    // kind 10310: bar line
    public Notation getPrecedingBarLineInLayer(int voiceIndex, float xPosition) {
        float nearest = 0.0F;
        Notation result = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10310) {
                float pos = element.position.x;
                if (pos < xPosition && pos >= nearest) {
                    result = element;
                    nearest = pos;
                }
            }
        }
        return result;
    }

    public Notation getPrecedingBarLine(float xPosition) {
        float nearest = 0.0F;
        Notation result = null;
        for (int i = 0; i < voiceCount; i++) {
            // iterate over a copy of the layer
            @SuppressWarnings("unchecked")
            HashMap<Integer, Notation> layer = (HashMap<Integer, Notation>) ((HashMap<Integer, Notation>) bars.get(i)).clone();
            for (Notation element : layer.values()) {
                if (element.kind == 10310) {
                    float pos = element.position.x;
                    if (pos < xPosition && pos >= nearest) {
                        result = element;
                        nearest = pos;
                    }
                }
            }
        }
        return result;
    }

    public Notation getFollowingBarLineInLayer(int voiceIndex, float xPosition) {
        float nearest = Float.MAX_VALUE;
        Notation result = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10310 || element.kind == 10312) {
                float pos = element.position.x;
                if (pos > xPosition && (pos - xPosition) < nearest) {
                    result = element;
                    nearest = pos - xPosition;
                }
            }
        }
        return result;
    }

    protected Notation getFollowingBarLine(float xPosition) {
        float nearest = Float.MAX_VALUE;
        Notation result = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10310 || element.kind == 10312) {
                    float pos = element.position.x;
                    if (pos > xPosition && (pos - xPosition) < nearest) {
                        result = element;
                        nearest = pos - xPosition;
                    }
                }
            }
        }
        return result;
    }

    // nearest bar line to the right of the given one whose bar number is lower
    public Notation getFollowingBarLine(Notation barLine) {
        float nearest = Float.MAX_VALUE;
        Notation result = null;
        float xPosition = barLine.position.x;
        int bar = barLine.barOf(barLine);
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10310 || element.kind == 10312) {
                    float pos = element.position.x;
                    if (pos > xPosition && element.barOf(element) < bar) {
                        float distance = pos - xPosition;
                        if (distance < nearest) {
                            nearest = distance;
                            result = element;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null barLine gives null instead of failing.
     */
    public Notation getFollowingBarLineInLayer(int voiceIndex, Notation barLine) {
        Notation result = null;
        if (barLine != null) {
            float nearest = Float.MAX_VALUE;
            float xPosition = barLine.position.x;
            int bar = barLine.barOf(barLine);
            for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
                if (element.kind == 10310 || element.kind == 10312) {
                    float pos = element.position.x;
                    if (pos > xPosition && element.barOf(element) < bar) {
                        float distance = pos - xPosition;
                        if (distance < nearest) {
                            result = element;
                            nearest = distance;
                        }
                    }
                }
            }
        }
        return result;
    }

    // bar line of the given bar, taken from the last layer that holds one
    public Notation getBarLine(int bar) {
        Notation found = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10310 && element.barOf(element) == bar) {
                    found = element;
                    break;
                }
            }
        }
        return found;
    }

    public Notation getBarLineInLayer(int voiceIndex, int bar) {
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            if (element.kind == 10310 && element.barOf(element) == bar) {
                return element;
            }
        }
        return null;
    }

    /**
     * With negative numbering, bar - 1 is the bar after the given one. For bar -2 this looks for
     * -3. The first match in any layer is returned.
     */
    protected Notation getPreviousBarLine(int bar) {
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10310 && element.barOf(element) == bar - 1) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Gives a bar line the next negative bar number after the bar line before it. If there is
     * none, the line is numbered -1. For example, a preceding line tagged -2 makes this one -3.
     */
    protected void updateBarLineBarNumber(Notation barLine) {
        if (barLine.kind == 10310 || barLine.kind == 10312) {
            // The lookup point is moved half a bar spacing to the left so that a bar line at or
            // just before this position is not taken as its own predecessor.
            Notation previous = getPrecedingBarLine(barLine.position.x - barSpacing * 0.5F);
            if (previous != null) {
                List<Integer> decorations = barLine.decorations;
                if (decorations == null) {
                    decorations = new ArrayList<>();
                }
                List<Integer> previousDecorations = previous.decorations;
                if (previousDecorations != null) {
                    // bar numbers are stored as negative values
                    for (Integer number : previousDecorations) {
                        if (number.intValue() < 0) {
                            if (!decorations.contains(number.intValue() - 1)) {
                                decorations.add(Integer.valueOf(number.intValue() - 1));
                                // The list is stored back only when a number is added. A fresh
                                // empty list is otherwise dropped.
                                barLine.decorations = decorations;
                            }
                            return;
                        }
                    }
                    return;
                }
                Log.e("Stave",
                        "updateBarLineBarNumber() :: previousBarLineNotationDecorations is null. Should never happen!!!");
            } else {
                List<Integer> decorations = barLine.decorations;
                if (decorations == null) {
                    decorations = new ArrayList<>();
                }
                if (!decorations.contains(-1)) {
                    decorations.add(Integer.valueOf(-1));
                    barLine.decorations = decorations;
                }
            }
        }
    }

    /**
     * Rightmost bar line of kind 10310 in any layer. Only x > 0 counts, so a bar line at 0 is
     * never returned. On equal x the first one met is kept.
     */
    public Notation getLastBarLine() {
        float nearest = 0.0F;
        Notation result = null;
        for (int i = 0; i < voiceCount; i++) {
            for (Notation element : bars.get(i).values()) {
                if (element.kind == 10310) {
                    float pos = element.position.x;
                    if (pos > nearest) {
                        result = element;
                        nearest = pos;
                    }
                }
            }
        }
        return result;
    }

    protected List<Notation> getAllBarLines() {
        List<Notation> list = new ArrayList<>();
        Notation last = getLastBarLine();
        if (last != null) {
            int lastBar = last.barOf(last);
            // Counts down from -1 to the last bar's number. A last bar of -4 yields four entries,
            // for -1, -2, -3 and -4. An entry is null when that layer has no bar line for the bar.
            for (int bar = -1; bar >= lastBar; bar--) {
                list.add(getBarLineInLayer(last.voice, bar));
            }
        }
        return list;
    }

    /**
     * Only elements with x > 0 are considered. An empty layer gives null.
     */
    public Notation getLastElementInLayer(int voiceIndex) {
        float nearest = 0.0F;
        Notation result = null;
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            float pos = element.position.x;
            if (pos > nearest) {
                result = element;
                nearest = pos;
            }
        }
        return result;
    }

    // for staves grouped in modes 6, 7 and 8 the rightmost last element of the whole group
    protected Notation getLastElementInGroup() {
        Notation result = null;
        Notation bottom;
        if (mode != 6 && mode != 7 && mode != 8) {
            bottom = getLastElement(this);
        } else {
            Notation top;
            Notation middle;
            if (mode == 6) {
                top = getLastElement(this);
                Stave next = Score.instance().getStave(selectedIndex + 1);
                if (next != null && next.mode == 7) {
                    middle = getLastElement(next);
                } else {
                    middle = null;
                }
                Stave afterNext = Score.instance().getStave(selectedIndex + 2);
                if (afterNext != null && afterNext.mode == 8) {
                    bottom = getLastElement(afterNext);
                } else {
                    bottom = null;
                }
            } else {
                bottom = null;
                middle = null;
                top = null;
            }
            if (mode == 7) {
                middle = getLastElement(this);
                Stave previous = Score.instance().getStave(selectedIndex - 1);
                if (previous != null && previous.mode == 6) {
                    top = getLastElement(previous);
                }
                Stave next = Score.instance().getStave(selectedIndex + 1);
                if (next != null && next.mode == 8) {
                    bottom = getLastElement(next);
                }
            }
            if (mode == 8) {
                bottom = getLastElement(this);
                Stave beforePrevious = Score.instance().getStave(selectedIndex - 2);
                if (beforePrevious != null && beforePrevious.mode == 6) {
                    top = getLastElement(beforePrevious);
                }
                Stave previous = Score.instance().getStave(selectedIndex - 1);
                if (previous != null && previous.mode == 7) {
                    middle = getLastElement(previous);
                }
            }
            // Ties favour top over middle over bottom because each later stave must be strictly
            // further right. When nothing lies at x > 0, the result is null.
            float x;
            if (top != null && top.position.x > 0.0F) {
                x = top.position.x;
                result = top;
            } else {
                x = 0.0F;
            }
            if (middle != null && middle.position.x > x) {
                x = middle.position.x;
                result = middle;
            }
            if (bottom == null || bottom.position.x <= x) {
                bottom = result;
            }
        }
        return bottom;
    }

    /**
     * Entries of -1 in staveNumbers are skipped. When not limited to selected staves, or when
     * staveNumbers is null, every stave in the score is searched.
     */
    protected Notation getLastElement(int[] staveNumbers) {
        Notation result = null;
        float nearest = 0.0F;
        if (Settings.selectedStavesOnly && staveNumbers != null) {
            for (int number : staveNumbers) {
                if (number != -1) {
                    Notation last = getLastElement(Score.instance().getStaveById(number));
                    if (last != null && last.position.x > nearest) {
                        nearest = last.position.x;
                        result = last;
                    }
                }
            }
        } else {
            for (Stave stave : Score.instance().staves.values()) {
                Notation last = getLastElement(stave);
                if (last != null && last.position.x > nearest) {
                    nearest = last.position.x;
                    result = last;
                }
            }
        }
        return result;
    }

    /**
     * Static variant for the whole score. Only elements with x > 0 count.
     */
    protected static Notation getLastElementOfScore() {
        Notation result = null;
        float nearest = 0.0F;
        for (Stave stave : Score.instance().staves.values()) {
            Notation last = findLastElement(stave);
            if (last != null && last.position.x > nearest) {
                nearest = last.position.x;
                result = last;
            }
        }
        return result;
    }

    public Notation getLastElement(Stave stave) {
        float nearest = 0.0F;
        Notation result = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            for (Notation element : stave.bars.get(i).values()) {
                if (element.position.x > nearest) {
                    nearest = element.position.x;
                    result = element;
                }
            }
        }
        return result;
    }

    protected static Notation findLastElement(Stave stave) {
        float nearest = 0.0F;
        Notation result = null;
        for (int i = 0; i < stave.voiceCount; i++) {
            for (Notation element : stave.bars.get(i).values()) {
                if (element.position.x > nearest) {
                    nearest = element.position.x;
                    result = element;
                }
            }
        }
        return result;
    }

    /**
     * The result is sorted with the natural order of Notation. A null endElement means no right
     * bound and endBar 0, which turns off the bar-line filter.
     */
    public ArrayList<Notation> elementsBetween(int voiceIndex, Notation startElement, Notation endElement) {
        float xPosition = startElement.position.x;
        int startBar = startElement.barOf(startElement);
        float endPosition;
        int endBar;
        if (endElement != null) {
            endPosition = endElement.position.x;
            endBar = endElement.barOf(endElement);
        } else {
            endPosition = Float.MAX_VALUE;
            endBar = 0;
        }
        ArrayList<Notation> list = new ArrayList<>();
        for (Notation element : bars.get(voiceIndex(voiceIndex)).values()) {
            // mode belongs to the stave, not the element. For any mode not listed, every element
            // is skipped and the list comes back empty.
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 10:
                    break;
                default:
                    continue;
            }
            float pos = element.position.x;
            // When starting from the first bar (-1), kinds 10600 and 10403 are taken whatever
            // their position.
            if (startBar == -1 && (element.kind == 10600 || element.kind == 10403)) {
                list.add(element);
                continue;
            }
            // Both bounds are exclusive, so the start and end elements themselves are never
            // included.
            if (pos > xPosition && pos < endPosition) {
                if (element.kind == 10310 && endBar < 0) {
                    // keep only bar lines before the end bar
                    if (element.barOf(element) > endBar) {
                        list.add(element);
                    }
                } else {
                    list.add(element);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Only selected elements strictly between the two positions are collected, grouped by layer
     * index. Layers with no match are left out of the map. A null startElement gives an empty map.
     */
    protected Map<Integer, ArrayList<Notation>> elementsBetweenBars(Notation startElement, Notation endElement) {
        Map<Integer, ArrayList<Notation>> sublayers = new HashMap<>();
        if (startElement != null) {
            float xPosition = startElement.position.x;
            float nextPosition = endElement != null ? endElement.position.x : Float.MAX_VALUE;
            for (int voice = 0; voice < voiceCount; voice++) {
                ArrayList<Notation> list = new ArrayList<>();
                for (Notation element : bars.get(voice).values()) {
                    if (element.selected) {
                        float pos = element.position.x;
                        if (pos > xPosition && pos < nextPosition) {
                            list.add(element);
                        }
                    }
                }
                if (!list.isEmpty()) {
                    sublayers.put(voice, list);
                }
            }
        }
        return sublayers;
    }

    protected ArrayList<Notation> elementsBetweenBarsInLayer(int voiceIndex, Notation startElement, Notation endElement) {
        float xPosition = startElement.position.x;
        float nextPosition = endElement != null ? endElement.position.x : Float.MAX_VALUE;
        ArrayList<Notation> list = new ArrayList<>();
        // Here voiceIndex is used directly as the list index, without the voiceIndex() mapping the
        // other layer lookups apply.
        for (Notation element : bars.get(voiceIndex).values()) {
            if (element.selected) {
                float pos = element.position.x;
                if (pos > xPosition && pos < nextPosition) {
                    list.add(element);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Width is counted once per distinct x, so notes stacked at one position add a single width.
     * For example, selected elements at x 10, 10 and 30 with width 5 each give 10. Unselected
     * elements add nothing.
     */
    public int totalWidthOf(ArrayList<Notation> list) {
        ArrayList<Float> vectors = new ArrayList<>();    // build a list to check for equal positions
        int width = 0;
        for (Notation element : list) {
            if (element.selected && !vectors.contains(element.position.x)) {
                width += element.width;
                vectors.add(Float.valueOf(element.position.x));
            }
        }
        return width;
    }

    /**
     * Width of one full bar: beats times the width of the beat unit. A 3/4 signature gives 3 *
     * quarterWidth. A beat unit not listed, or a null signature, gives -1.
     */
    public int getWidthForDuration(TimeSignature timeSignature) {
        int result = -1;
        if (timeSignature != null) {
            int beats = timeSignature.getBeats();
            switch (timeSignature.getBeatUnit()) {
                case 1:
                    result = Notation.wholeWidth * beats;
                    break;
                case 2:
                    result = Notation.halfWidth * beats;
                    break;
                case 4:
                    result = Notation.quarterWidth * beats;
                    break;
                case 8:
                    result = Notation.eighthWidth * beats;
                    break;
                case 16:
                    result = Notation.sixteenthWidth * beats;
                    break;
                case 32:
                    result = Notation.thirtySecondWidth * beats;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    // width of the elements in front of the element within its bar, plus the extra width if positive
    protected int computeOffsetBefore(Notation element, int extra) {
        int offset = 0;
        // An element of kind 500 whose value is 520 always gets offset 0. For this kind, value
        // must be an Integer or the cast fails.
        if (element.kind != 500 || ((Integer) element.value).intValue() != 520) {
            Stave staff = Score.instance().getStave(element.staveIndex);
            Notation start = staff.getPrecedingBarLineInLayer(element.voice, element.position.x);
            ArrayList<Notation> list = staff.getUniqueNoteHeads(element.voice, start);
            // The loop stops at the first head to the right of the element, so heads after it are
            // not counted. Heads at the element's own x are passed over.
            for (Notation nucleus : list) {
                if (nucleus.position.x < element.position.x) {
                    offset += nucleus.width;
                    continue;
                }
                if (nucleus.position.x != element.position.x) {
                    break;
                }
            }
            // A zero or negative extra is ignored.
            offset = extra > 0 ? offset + extra : offset;
        }
        return offset;
    }

    /**
     * Same sum without the extra width. An empty list of note heads, or none before the element,
     * gives 0.
     */
    protected int computeOffsetBefore(Notation element) {
        Stave staff = Score.instance().getStave(element.staveIndex);
        Notation start = staff.getPrecedingBarLineInLayer(element.voice, element.position.x);
        ArrayList<Notation> list = staff.getUniqueNoteHeads(element.voice, start);
        if (!list.isEmpty()) {
            int offset = 0;
            for (Notation nucleus : list) {
                if (nucleus.position.x < element.position.x) {
                    offset += nucleus.width;
                    continue;
                }
                if (nucleus.position.x == element.position.x) {
                    continue;
                }
                return offset;
            }
            return offset;
        }
        return 0;
    }
}
