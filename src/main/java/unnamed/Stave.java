package unnamed;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Stave {

    // Scale and layout sizes, mostly in multiples of unitSize
    public static float unitSize   = AppState.screenUnit * AppState.zoomFactor;
    public static float barSpacing = unitSize * 20f;
    public static float barSpacing2 = unitSize * 0.125f;
    public static float barMargin = unitSize * 0.48f;

    public static int   idCounter     = -1;

    public static float headerPad  = 14.0f * unitSize;
    public static float clefPad    = 16.5f * unitSize;
    public static float keyPad     = 12.0f * unitSize;
    public static float leftMargin2 = 3.5f * unitSize;
    public static float originY    = unitSize * 2.0f;
    public static float rightMargin = unitSize * 15.08f;
    public static float lineOffset  = unitSize * 4.08f;

     public static float leftMargin = 1.5f;
     public static float beamSpan       = unitSize * 4.0f;
     public static float lineHeight     = unitSize * 2.3f;
     public static float dotPad         = unitSize * 1.7f;
     public static float flagPad        = unitSize * 1.5f;

    public static float zeroSize   = unitSize * 0.0f;
    public  static float threeUnits  = unitSize * 3.0f;

    private static List<Integer> clefPitches  = Arrays.asList(AppState.notePitches);
    private static List<String> clefNames   = Arrays.asList(AppState.noteNames);
    private static List<String> clefSymbols = Arrays.asList(AppState.noteSymbols);
    private static Map<Integer, String>          pitchNames  = new HashMap<>();
    private static Map<Integer, String>          keyNames = new HashMap<>();

    static {
        for (int i = 0; i < clefPitches.size(); i++) {
            pitchNames.put(clefPitches.get(i), clefNames.get(i));
        }
        for (int i = 0; i < clefPitches.size(); i++) {
            keyNames.put(clefPitches.get(i), clefSymbols.get(i));
        }
    }

    public int mode = 0;
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public int defaultLineSpacing = 20;
    public int bottomMargin = 120;
    public int currentKeySignature = 0;
    public int defaultPitch = 77;
    public int bottomMargin2 = 64;
    public int ledgerSpacing = 128;
    public int barSpacing3 = 33;

    public float scale;
    public float topY;
    public float bottomY;
    public float staveY;
    public float thresholdY;
    public float anchorY;

    public Map<Float, Integer> floatToPitch = null;
    public Map<Integer, Float> heightByIndex = null;
    public Map<Float, String> floatToLabel = null;
    public Map<Float, String> floatToSymbol = null;
    public Map<Integer, String>           indexToLabel = null;

    public int voiceCount = 1;
    public Map<Integer, Notation> notationsById = new HashMap<>();
    public Map<Integer, Notation> overflowLayer = null;
    public Map<Integer, Notation> trailingLayer = null;
    public Map<Integer, Notation> cachedNotations = null;
    public int                             counterZero = 0;
    public int                             counterOne = 0;
    public int                             accidentalCount = 0;
    public int                             counterTwo = 0;

    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public int                             dotCount = 0;

    public float clefBias = 3;
    public final float baseLevel = 3;

    public InstrumentNonMidi instrument;

    @SuppressLint("UseSparseArrays")
    public Stave(int mode, InstrumentNonMidi instrument, float scale, int selectedIndex) {
        if (mode != -1) {
            this.mode = mode;
        } else {
            this.mode = 1;
        }

        this.instrument = instrument;
        maxWidth     = instrument.standardRangeHighestMidi;
        defaultLineSpacing        = instrument.standardRangeLowestMidi;
        bottomMargin = instrument.userRangeHighestMidi;
        currentKeySignature  = instrument.userRangeLowestMidi;

        if (selectedIndex == -1) {
            this.selectedIndex = nextId();
        }
        else {
            this.selectedIndex = selectedIndex;
        }
        this.scale = scale;

        bars.add(notationsById);
        voiceCount = 1;
        layout();
    }

    protected static void resetIds() {
        idCounter = -1;
    }

    private static int nextId() {
        return ++idCounter;
    }

    // Returns the space (in units, at least 3) needed for notes reaching above the stave
    public float measureClearance (Stave st){

        float buffer = 0;
        float maxBendY = -1;
        float maxTremoloY = -1;
        float clearance = 0;
        float bandY = st.thresholdY;
        if (st.mode != 10) {
            for (int v = 0; v < st.voiceCount; v++)
            for (Notation n : st.bars.get(v).values()) {
                if (n.kind == 500 && ((int) n.value == 510 || (int) n.value == 503 || (int) n.value == 511 || (int) n.value == 504 ||
                        (int) n.value == 512 || (int) n.value == 505 || (int) n.value == 513 || (int) n.value == 506 || (int) n.value == 514 || (int) n.value == 507)) {
                    // Once one of these values is seen, the 1.5-unit buffer stays set for every
                    // later notation in the scan, across all voices. It does not apply only to
                    // that notation.
                    buffer = 1.5f * unitSize;
                }
                if ((n.kind == 0 || n.kind == 500) && n.position.y > bandY - buffer) {
                    float y = n.position.y + buffer;
                    if (y > maxBendY) {
                        // Stores y plus one unit. The comparison is against y alone, so a later
                        // note can raise maxBendY to its own y plus one unit, even if that is
                        // below the stored value.
                        maxBendY = 1f * unitSize + y;
                    }
                    if (n.drawCommands != null && n.drawCommands.contains(10899)) {
                        float ty = y + (1f * unitSize + Notation.tremoloHeight);
                        if (ty > maxTremoloY) {
                            maxTremoloY = ty;
                        }
                    }
                }
            }
        }
        if (maxBendY > -1 || maxTremoloY > -1) {
            if (maxBendY > maxTremoloY) {
                clearance = (maxBendY - bandY) / unitSize;
            }
            else if (maxTremoloY > maxBendY || maxTremoloY == maxBendY) {
                clearance = (maxTremoloY - bandY) / unitSize;
            }
        }
        // Example: with thresholdY 100, unitSize 10 and maxBendY 125, clearance is 2.5, which is
        // below 3 and becomes 3.
        if (clearance < st.baseLevel)
            clearance = 3;

        return clearance;
    }

    /**
     * Sets the pitch window and the vertical anchor for the current mode, then rebuilds the pitch
     * maps. The order matters: clefBias must be known before anchorY, anchorY before
     * buildPitchMaps, and the maps before staveY is read. A mode not listed here leaves staveY
     * unchanged, and the entry in Score.staveClearances is still written.
     */
    public void layout() {

        switch (mode) {
            case 10: {
                defaultPitch = instrument.standardRangeLowestMidi;
                bottomMargin2 = instrument.standardRangeLowestMidi;
                ledgerSpacing = instrument.standardRangeLowestMidi;
                barSpacing3 = instrument.standardRangeLowestMidi;
                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }
                // Each unit of clefBias above 3 moves the anchor down one unitSize, and each dot
                // moves it down dotPad. noteY subtracts both terms again, so the offsets stay
                // consistent.
                anchorY = (scale + keyPad + leftMargin2) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;
                buildPitchMaps();
                // This unboxes the value, so it throws if defaultPitch did not get a slot. For
                // mode 10 that means defaultPitch, the standard lowest note, must lie in the user
                // range and be one of clefPitches.
                staveY = (float) heightByIndex.get(defaultPitch);
                thresholdY = staveY ;
                break;
            }
            case 1:{
                defaultPitch = 77;
                bottomMargin2 = 64;
                // The top of the pitch window is never below 96. The bottom, set on the next line,
                // is never above 48. These bounds feed lowerOctaveBase and upperOctaveBase in
                // buildPitchMaps.
                ledgerSpacing = (bottomMargin < 96 ? 96 : bottomMargin);
                barSpacing3 = (currentKeySignature > 48 ? 48 : currentKeySignature);

                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }
                float sharpOffset  = instrument.programNumber == 60 ? leftMargin2 : 0f;
                float flatOffset = instrument.programNumber == 40 ? leftMargin2 : 0f;
                anchorY = (scale + headerPad + sharpOffset + flatOffset + originY) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;

                buildPitchMaps();

                staveY = (float) heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }
            case 2: {
                defaultPitch = 57;
                bottomMargin2 = 43;
                ledgerSpacing = (bottomMargin < 72 ? 72 : bottomMargin);
                barSpacing3 = (currentKeySignature > 24 ? 24 : currentKeySignature);

                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }
                float sharpOffset  = instrument.programNumber == 42 ? leftMargin2 : 0f;
                anchorY = (scale + headerPad + sharpOffset + originY) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;

                buildPitchMaps();

                staveY = (float)heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }
            case 3: {
                defaultPitch = 67;
                bottomMargin2 = 53;
                 ledgerSpacing = (bottomMargin < 84 ? 84: bottomMargin);
                 barSpacing3 = (currentKeySignature > 36 ? 36: currentKeySignature);
                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }

                anchorY = (scale + headerPad + originY) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;
                buildPitchMaps();
                staveY = (float) heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }

            case 4: {
                defaultPitch = 64;
                bottomMargin2 = 50;
                ledgerSpacing = (bottomMargin < 84 ? 84: bottomMargin);
                barSpacing3 = (currentKeySignature > 36? 36 : currentKeySignature);
                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }

                anchorY = (scale + headerPad + originY) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;
                buildPitchMaps();
                staveY = (float) heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }
            case 6: {
                defaultPitch = 77;
                bottomMargin2 = 64;
                ledgerSpacing = 108;
                barSpacing3 = 51;
                if (!AppState.lockStaveSpacing) {
                    if (AppState.useLinkedSpacing) {
                        // reuse the spacing stored for the linked stave
                        clefBias = Score.staveClearances.get(selectedIndex - 1000);

                    } else {
                        clefBias = measureClearance(this);
                    }
                }

                anchorY = (scale + clefPad + 1f * unitSize ) + ((float) (clefBias - 3)) * unitSize + ((float) dotCount) * dotPad;
                buildPitchMaps();
                staveY = (float) heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }

            case 7 : {
                defaultPitch = 57;
                bottomMargin2 = 43;
                ledgerSpacing = 68 ;
                barSpacing3 = 13;
                if (!AppState.lockStaveSpacing) {
                    clefBias = measureClearance(this);
                }

                anchorY =    (scale + clefPad) + ((float) (clefBias - 3)) * unitSize + ((float)dotCount) * dotPad;
                buildPitchMaps();
                staveY = (float)heightByIndex.get(defaultPitch);
                thresholdY = staveY + 4 * unitSize ;
                break;
            }
        }
        topY = staveY;
        bottomY = staveY + threeUnits;
        // Records this stave's clearance so that a mode 6 stave with an id 1000 higher can reuse
        // it.
        Score.staveClearances.put(selectedIndex, clefBias);
    }

    public static int clefGroup(int mode){
        int clefMode;
        switch (mode){
            case 2:
            case 1:
            case 3:
            case 4:
                clefMode = 1;
                break;
            case 10:
                clefMode = 1;
                break;
            case 5:
                clefMode = 2;
                break;
            default:
                clefMode = 0;
                break;
        }
        return clefMode;
    }

    /**
     * Gives the clef offset for the mode held in instrument.midiChannel. It matches the fixed part
     * of anchorY in layout, without scale, clefBias and dots. Mode 6 in layout adds one more unit
     * that is not included here.
     */
    public static float clefOffset(InstrumentNonMidi instrument) {
        int mode = instrument.midiChannel;
        float clefOffset;

        switch (mode){
            case 1:
                float sharpOffset  = instrument.programNumber == 60 ? leftMargin2 : 0f;
                float flatOffset = instrument.programNumber == 40 ? leftMargin2 : 0f;
                clefOffset =    headerPad + sharpOffset  + flatOffset + originY;
                break;

            case 2:
                float sharpOffset2  = instrument.programNumber == 42 ? leftMargin2 : 0f;
                clefOffset = (headerPad +  sharpOffset2  + originY);
                break;
            case 3:
                clefOffset = (headerPad + originY);
                break;
            case 4:
                clefOffset = (headerPad + originY);
                break;
            case 6:
                clefOffset = clefPad;
                break;
            case 7:
                clefOffset = clefPad;
                break;

            case 8:
                clefOffset = clefPad;
                break;

            case 10:
                clefOffset = keyPad + leftMargin2;
                break;

            case 5:
                clefOffset = 2 * clefPad;
                break;

            default:
                clefOffset = 0;
                break;
        }
        return clefOffset;
    }

    /**
     * Maps each pitch slot's y to its pitch, name and symbol, then builds the inverse maps. If two
     * pitches land on the same y, the later pitch wins in floatToPitch, and heightByIndex keeps
     * only that pitch.
     */
    protected void buildPitchMaps() {
        floatToPitch = new HashMap<>();
        floatToLabel = new HashMap<>();
        floatToSymbol = new HashMap<>();

        int startingPitch;
        int endingPitch;

        if (mode != 10) {
            // The pitch window runs from the octave base below barSpacing3 to the octave base
            // above ledgerSpacing, clamped to the MIDI range 0 to 127. For example, 48 and 96 give
            // 36 to 108.
            startingPitch = lowerOctaveBase(barSpacing3);
            if (startingPitch < 0) {
                startingPitch = 0;
            }
            endingPitch = upperOctaveBase(ledgerSpacing);
            if (endingPitch > 127) {
                endingPitch = 127;
            }
        }
        else {
            // tab: pitch slots are the instrument's user range
            startingPitch = instrument.userRangeLowestMidi;
            endingPitch = instrument.userRangeHighestMidi;
        }

        for (int i = startingPitch; i <= endingPitch; i++) {
            if (clefPitches.contains(i)) {
                float offset = noteY(mode, i);
                float lineIndex;
                if (mode == 6) {
                    // For mode 6, pitches below barSpacing3 are skipped. For mode 7, the loop
                    // stops after ledgerSpacing because pitches only rise from there.
                    if (i < barSpacing3)
                        continue;
                    lineIndex = offset + (1f * unitSize);
                } else if (mode == 7) {
                    if (i > ledgerSpacing)
                        break;
                    lineIndex = offset + (2f * unitSize);
                } else {
                    // Example: with barSpacing3 48, stepIndex is 7, so every slot is shifted down
                    // by 3.5 units.
                    lineIndex = offset + ((unitSize / 2) * stepIndex(barSpacing3));
                }
                floatToPitch.put(lineIndex, i);
                floatToLabel.put(lineIndex, pitchNames.get(i));
                floatToSymbol.put(lineIndex, keyNames.get(i));
            }
        }

        heightByIndex = new HashMap<>();
        Set<Float> keySet = new TreeSet<>(floatToPitch.keySet());
        for (Float k : keySet) {
            Integer key = floatToPitch.get(k);
            heightByIndex.put(key, k);
        }

        indexToLabel = new HashMap<>();
        Set<Integer> keySet2 = new TreeSet<>(heightByIndex.keySet());
        for (Integer k : keySet2) {
             String  key = floatToLabel.get(heightByIndex.get(k));
            indexToLabel.put(k, key);
        }
    }

    /**
     * Gives the multiple of 12 strictly below a non-negative value. For example, 48 gives 36 and
     * 50 gives 48.
     */
    private int lowerOctaveBase(int spacing) {
        int remainder = spacing % 12;
        int octave = (spacing - remainder) / 12;
        return (remainder == 0 ? octave - 1 : octave) * 12;
    }

    /**
     * Gives the next multiple of 12 strictly above a non-negative value. For example, 96 gives 108
     * and 100 gives 108.
     */
    private int upperOctaveBase(int ledgerSpacing) {
        return ((ledgerSpacing - ledgerSpacing % 12) / 12 + 1) * 12;
    }

    /**
     * Scales the position within the octave (1 to 12, with 0 counted as 12) onto 7 steps,
     * truncating. For example, 12 gives 7 and 6 gives 3.
     */
    private int stepIndex(int barSpacing3) {
        int remainder = barSpacing3 % 12;
        int note = (remainder == 0 ? 12 : remainder);
        float fraction = note / 12f;
        return (int) (fraction * 7);
    }

    /**
     * Gives the y of a pitch, going up half a unit per diatonic step from the octave base of
     * barSpacing3. Any remainder not in the notes table counts as index 0, so it shares the y of
     * the octave base. Mode 10 gives the same y for every pitch. Modes not listed return 0.
     */
    protected float noteY(int mode, int note) {
        float pitchOffset = 0;
        int[] notes = {0, 2, 4, 5, 7, 9, 11};

        int left = lowerOctaveBase(barSpacing3);

        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4: {
                int rem = note - lowerOctaveBase(barSpacing3);
                int remainder = rem % 12;
                int offset = (rem - remainder) / 12;
                // Each octave is 7 steps of half a unit each. For example, 14 semitones above the
                // base is offset 1 with remainder 2, so the y rises by 7 plus 1 half-units.
                pitchOffset = anchorY - originY - (offset * 7) * (unitSize / 2);
                pitchOffset = pitchOffset - ((float) (clefBias - 3)) * unitSize;
                pitchOffset = pitchOffset - ((float) dotCount) * dotPad;
                int index = 0;
                for (int i = 0; i < notes.length; i++) {
                    if (remainder == notes[i]) {
                        index = i;
                        break;
                    }
                }
                pitchOffset = pitchOffset - index * (unitSize / 2);
                break;
            }
            case 6:{
                int rem = note - left;
                int remainder = rem % 12;
                int offset = (rem - remainder) / 12;
                pitchOffset = anchorY - (offset * 7) * (unitSize / 2);
                pitchOffset = pitchOffset - ((float) (clefBias - 3)) * unitSize;
                pitchOffset = pitchOffset - ((float) dotCount) * dotPad;
                int index = 0;
                for (int i = 0; i < notes.length; i++) {
                    if (remainder == notes[i]) {
                        index = i;
                        break;
                    }
                }
                pitchOffset = pitchOffset - index * (unitSize / 2);
                break;
            }

            case 7:
            case 8: {
                int rem = note - lowerOctaveBase(barSpacing3);
                int remainder = rem % 12;
                int offset = (rem - remainder) / 12;
                pitchOffset = anchorY - originY - (offset * 7) * (unitSize / 2);
                pitchOffset = pitchOffset - ((float) (clefBias - 3)) * unitSize;
                pitchOffset = pitchOffset - ((float) dotCount) * dotPad;
                int index = 0;
                for (int i = 0; i < notes.length; i++) {
                    if (remainder == notes[i]) {
                        index = i;
                        break;
                    }
                }
                pitchOffset = pitchOffset - index * (unitSize / 2);
                break;
            }
            case 10: {
                pitchOffset = anchorY - originY - keyPad * 0.65f;
                pitchOffset = pitchOffset - ((float) (clefBias - 3)) * unitSize;
                pitchOffset = pitchOffset - ((float) dotCount) * dotPad;
                break;
            }
        }
        return pitchOffset;
    }

}
