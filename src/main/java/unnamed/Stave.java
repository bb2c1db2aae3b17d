package unnamed;

import android.annotation.SuppressLint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import android.graphics.PointF;
import android.util.Log;
import java.util.Collections;
import java.util.TreeMap;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.R;
import java.util.Iterator;
import com.velmefen.scorefastfree.ScoreView;
import java.util.ListIterator;
import android.content.Intent;
import com.velmefen.scorefastfree.NewScoreActivity;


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
     * unchanged, and the entry in Score.staveHeights is still written.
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
                        clefBias = Score.staveHeights.get(selectedIndex - 1000);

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
        // The stave's area runs from where it starts (the bottom of the stave above) to anchorY, as
        // high as clefOffset and a deletion move the staves below, so the staves tile the score's
        // height and its taps.
        topY = scale;
        bottomY = anchorY;
        // Time signatures sit three units below the top line, as the new score places them.
        timeSignatureY = staveY + 3 * unitSize;
        // Rests and linked notes added for the stave stand at staveY, where a tapped rest stands.
        lastY = staveY;
        // Records this stave's clearance so that a mode 6 stave with an id 1000 higher can reuse
        // it.
        Score.staveHeights.put(selectedIndex, clefBias);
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
    public static float spacingWidth;
    public static float spacingHeight;
    public static int lineCount;
    public static float leftPadding;
    public static float rightPadding;
    public static float topPadding;
    public static float bottomPadding;
    public int maxHeight = 120;
    public int startIndex = 0;
    public int middlePitch = 64;
    public int lowestPitch = 33;
    public float clefSym = 3.0F;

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
                    objectClone = new KeySignature(0L, 0L, ks.getFifths(), ks.getScale());
                } else if (value.getClass().equals(Bar.class)) {
                    Bar b = (Bar) value;
                    objectClone = new Bar(0L, 0L, b.getBeatCount(),
                            b.getBeatValue(), TimeSignature.formatLabel(b.getBeatCount(), b.getBeatValue()), b.getGrouping());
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
                updateBarLineBarNumber(notation);
                Score.updateShortestDuration(notation, null, 0, 0, false);
            }
        } else {
            // A single notation keeps the caller's PointF and voice list without copying them, so
            // later changes by the caller show through.
            notation = new Notation(this, kind, value, index, position, aWidth, aVoice, aText, aChord, isInternal, isDragged, isHidden);
            updateBarLineBarNumber(notation);
            Score.updateShortestDuration(notation, null, 0, 0, false);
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
        Notation scoreContext = getLastElementInLayer(Score.getStaveIndex(this));
        float averageXPosition = scoreContext.position.x;

        // If the edge is less than half a bar spacing past that notation, it is moved to one full
        // spacing past it.
        boolean isRightSideBeginning = Score.widestVoiceWidth < averageXPosition + barSpacing * 0.5F;
        if (isRightSideBeginning) {
            Score.widestVoiceWidth = averageXPosition + barSpacing;
        }
        boolean isNotationAtRight = Score.widestVoiceWidth < notation.position.x;
        // The edge must lie a full bar spacing past the new notation's right side. For example, x
        // 200, width 30 and spacing 40 give 270.
        float rightX = notation.position.x + notation.width + barSpacing;
        if (isNotationAtRight || rightX > Score.widestVoiceWidth) {
            Score.widestVoiceWidth = rightX;
        }

        // The right edge never lies left of the page's right side.
        if (Score.widestVoiceWidth < AppState.screenRect.right) {
            Score.widestVoiceWidth = AppState.screenRect.right;
        }

        // Tied notes are laid out again before the tuplet and accidental handling. Values of
        // 220110 and above are tuplet-encoded and skip this step.
        if (notation.isTied && Notation.isFixed(notation) && (Integer) notation.value < 220110) {
            if (instrument.isTransposing) {
                Notation xn = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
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
                            ArrayList<Notation> notations = elementsBetween(voice, xn, getFollowingBarLineInLayer(voice, notation.position.x));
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
                Notation xn = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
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
                            ArrayList<Notation> list = elementsBetween(voice, xn, getFollowingBarLineInLayer(voice, notation.position.x));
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

                Notation before = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
                Notation after = getFollowingBarLineInLayer(notation.voice, notation.position.x);
                // The capacity check runs only when no bar line follows the notation, meaning it
                // is the last bar in its layer.
                if (after == null) {
                    Bar timing = getTimeSignatureAt(notation.voice, notation.position.x);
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
                            Notation nota = getLastElementInLayer(notation.voice);
                            if (nota != null) {
                                if (getFollowingBarLineInLayer(notation.voice, notation.position.x) == null) {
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
                if (!AppState.isLoadingScore && !AppState.playbackActive && !AppState.isUndoRedo && !AppState.isBatchEdit) {
                    StringBuilder sb = new StringBuilder();
                    // Any earlier selection is written ahead of the tuplet rows and then cleared,
                    // so it is recorded only once.
                    if (AppState.pendingSelection != null && AppState.pendingSelection.isEmpty() == false) {
                        for (Notation n : AppState.pendingSelection) {
                            sb.append(n.staveIndex);
                            sb.append("_");
                            sb.append(n.voice);
                            sb.append("_");
                            sb.append(n.kind);
                            sb.append("_");
                            sb.append(n.value);
                            sb.append("_");
                            // Positions are stored unscaled so history can be replayed at any
                            // zoom.
                            sb.append(ScoreAppUtil.unscaleValue(n.position.x));
                            sb.append("_");
                            sb.append(ScoreAppUtil.unscaleValue(n.position.y));
                            sb.append("_");
                            sb.append(n.index);
                            sb.append("XX");
                        }
                    }
                    AppState.pendingSelection = null;
                    for (Notation n : notationsInTuplet) {
                        sb.append(n.staveIndex);
                        sb.append("_");
                        sb.append(n.voice);
                        sb.append("_");
                        sb.append(n.kind);
                        sb.append("_");
                        sb.append(n.value);
                        sb.append("_");
                        sb.append(ScoreAppUtil.unscaleValue(n.position.x));
                        sb.append("_");
                        sb.append(ScoreAppUtil.unscaleValue(n.position.y));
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
                    long aHistoryKey = HistoryUtil.addRow2(2, sb.toString());
                    HistoryUtil.setCurrentHistoryRow(aHistoryKey);
                }
            }
        }
        // For value 1 or 8 of kind 0, the other voices' columns at this x are laid out again. This
        // happens only with at least two occupied voices, a barline-type item next, and no note
        // already at this x.
        if (notation.kind == 0 && ((Integer) notation.value == 1 || (Integer) notation.value == 8)) {
            Notation before = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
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
            Notation before = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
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
        // index -2, and bar lines read from a file (whose stave holds its own), never carry one over.
        if (notation.kind == 10310 && index != -2) {
            int keyValue = notation.getBarIndex(notation);
            if (Score.keySignatureMap.containsKey(keyValue)) {
                if (Score.keySignatureMap.get(keyValue) != null) {
                    if (keyValue != -1 && !AppState.playbackActive && !AppState.isLoadingScore) {
                        KeySignatureNonMidi kns = Score.keySignatureMap.get(keyValue);
                        // The carried key signature sits just right of the bar line on the stave
                        // line.
                        PointF aPar = new PointF(notation.position.x + Notation.widthOf(10310, notation.value), Stave.this.staveY);
                        KeySignature oldValue = getPrecedingKeySignatureInLayer(notation.voice, notation.position.x);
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
            if (Score.timeSignatureMap.containsKey(keyValue)) {
                if (Score.timeSignatureMap.get(keyValue) != null) {
                    if (keyValue != -1 && !AppState.playbackActive && !AppState.isLoadingScore) {
                        TimeSignature ts = Score.timeSignatureMap.get(keyValue);

                        float wider = 0;
                        PointF aPar = new PointF(notation.position.x + Notation.widthOf(10310, notation.value), Stave.this.timeSignatureY);

                        // a following key signature pushes the time signature behind it
                        Notation nextKeySign = getFollowingKeySignatureNotationInLayer(notation.voice, notation.position.x);
                        if (nextKeySign != null) {
                            KeySignature ks = (KeySignature) nextKeySign.value;
                            int keyValue2 = ks.getFifths();
                            KeySignature kax = null;
                            // A key value of 0 needs the current key to find its width.
                            if (keyValue2 == 0) {
                                kax = getPrecedingKeySignatureInLayer(notation.voice, notation.position.x);
                            }
                            float keyWidth = Notation.spacingFor(keyValue2, kax);
                            wider = keyWidth;
                            aPar.x = nextKeySign.position.x + wider;
                        }
                        // The time signature is rebuilt as a new Bar so the queued object is never
                        // placed directly.
                        addTimeSignatureToStave(this, notation.voice, aPar, new Bar(0L, 0L, ts.numerator, ts.denominator, ts.ticksPerBeat, ts.subdivisions),
                                false, keyValue, true);
                    }
                }
            }
        }
        if (notation.kind == 10200) {
            // A time signature needs a bar line before it, or this throws.
            Notation t = getPrecedingBarLineInLayer(notation.voice, notation.position.x);
            int barIndex = t.getBarIndex(t);
            // Batch edits pass this stave so the change applies only here.
            if (AppState.isBatchEdit) {
                Score.initInstrumentShortestDurations(this, barIndex, new TimeSignature((Bar) notation.value));
            } else {
                Score.putTimeSignature(barIndex, new TimeSignature((Bar) notation.value));
            }
        }
        // Notes and non-520 rests update tie starts from the bar line at their x across all
        // layers.
        if ((notation.kind == 500 && (Integer) notation.value != 520) || notation.kind == 0) {
            Notation xn = getPrecedingBarLine(notation.position.x);
            updateTieStartNotes(xn);
        }
        if (voiceCount > 1) {
            if (notation.kind == 500 || notation.kind == 0) {
                resolveVoiceOverlaps(notation);
            }
        }
        // Bounds are computed only for single adds.
        if (index != -2) {
            notation.computeBounds();
        }
        if (notation.kind == 0 && notation.drawCommands != null && notation.drawCommands.contains(10800)) {
            updateTies(notation, notation.index);
        }
        // A note below the threshold may need more stave height. Every later stave is moved down
        // by the extra amount times the unit size.
        if (notation.kind == 0 && notation.position.y > thresholdY) {
            // This unboxes a value from the map, so a missing selectedIndex entry throws.
            float maxY = Score.staveHeights.get(selectedIndex);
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
                    nextStave.positionByType(nextStave, f2);
                }
                Score.updateDrawingValues();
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
        if (!AppState.isDragging && notation.kind == 0 && aChord && !AppState.isBatchEdit && !AppState.isUndoRedo && !AppState.isLoadingScore) {
            // The chord helper may swap the notation returned; its first node becomes the result.
            nodes = addToTiedChord2(this, notation);
            notation = nodes.get(0);
        }

        if (!AppState.playbackActive) {
            if (AppState.isAutoLayout && !Score.layoutInProgress && !AppState.isUndoRedo) {
                if (!AppState.isBatchEdit && !AppState.isDragging) {
                    Score.updateDrawingValues();
                    Score.updateContinuousDrawingValues();
                }
            }
        }
        if (!AppState.playbackActive && !AppState.isUndoRedo && !AppState.pasteInProgress &&
                !AppState.isBatchEdit && !AppState.isLoadingScore && !AppState.isDragging) {
            // Only notes and rests below 220110 get a history row. Kind 0 uses row type 0 and the
            // others use type 1.
            if (notation != null && (kind == 0 || kind == 500) && (Integer) value < 220110) {
                StringBuilder sb = new StringBuilder();
                if (aPreviousNotations != null && !aPreviousNotations.isEmpty()) {
                    for (Notation x : aPreviousNotations) {
                        sb.append(x.staveIndex);
                        sb.append("_");
                        sb.append(x.voice);
                        sb.append("_");
                        sb.append(x.kind);
                        sb.append("_");
                        sb.append(x.value);
                        sb.append("_");
                        sb.append(ScoreAppUtil.unscaleValue(x.position.x));
                        sb.append("_");
                        sb.append(ScoreAppUtil.unscaleValue(x.position.y));
                        sb.append("_");
                        sb.append(x.index);
                        sb.append("XX");
                    }
                }
                sb.append(notation.staveIndex);
                sb.append("_");
                sb.append(notation.voice);
                sb.append("_");
                sb.append(notation.kind);
                sb.append("_");
                sb.append(notation.value);
                sb.append("_");
                sb.append(ScoreAppUtil.unscaleValue(notation.position.x));
                sb.append("_");
                sb.append(ScoreAppUtil.unscaleValue(notation.position.y));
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
                            sb.append(x.staveIndex);
                            sb.append("_");
                            sb.append(x.voice);
                            sb.append("_");
                            sb.append(x.kind);
                            sb.append("_");
                            sb.append(x.value);
                            sb.append("_");
                            sb.append(ScoreAppUtil.unscaleValue(x.position.x));
                            sb.append("_");
                            sb.append(ScoreAppUtil.unscaleValue(x.position.y));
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
            Score.cachedInstrumentsHeight = -1.0F;
            Score.getInstrumentsHeight();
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
            if (Score.selectedBar < 0) {
                Notation keySign = stave.getPrecedingBarLineInLayer(voice_, aNote.position.x);
                if (keySign != null) {
                    int keyValue = keySign.getBarIndex(keySign);
                    int xStart = keyValue - 1;
                    // The bar just before the offset gets value 10312.
                    if (xStart == Score.selectedBar) {
                        key = 10312;
                    }
                }
            }
            if (!Score.keyStates.isEmpty()) {
                Notation keySign = stave.getPrecedingBarLineInLayer(voice_, aNote.position.x);
                if (keySign != null) {
                    int keyValue = keySign.getBarIndex(keySign);
                    int xStart = keyValue - 1;
                    // Repeat keys are looked up by the negated preceding bar index, and the stored
                    // value is offset by 10300.
                    if (Score.keyStates.containsKey(xStart * -1)) {
                        int offset = Score.keyStates.get(xStart * -1) + 10300;
                        key = offset;
                    }
                }
            }
            // The new bar line carries its number, one below the number of the bar line before it.
            Notation openingBarLine = stave.getPrecedingBarLineInLayer(voice_, aNote.position.x);
            ArrayList<Integer> barNumber = new ArrayList<Integer>();
            barNumber.add(openingBarLine.getBarIndex(openingBarLine) - 1);
            // In mode 10 the bar line is raised by one unit size.
            if (stave.mode == 10) {
                item = stave.addNote(10310, key, voice_, new PointF(aNote.position.x + aNote.width, stave.staveY - unitSize * 1.0F), -1, barNumber, null, false, false, false, true, null);
            } else {
                item = stave.addNote(10310, key, voice_, new PointF(aNote.position.x + aNote.width, stave.staveY), -1, barNumber, null, false, false, false, true, null);
            }
        }
        return item;
    }

    public static float noteSpacing;
    public static float lineSpacing;
    public static float clefWidth;
    public static int staveCount;
    public static float offsetX;
    public static float offsetY;
    public static float zoom;
    public float timeSignatureY;
    public float lastY;
    public int maxBars = 100;
    public int margin = 20;
    public int equivOctaveCount = 0;
    public int staveHeight = 33;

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
                            Notation precedingBarLine = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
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
                            Notation precedingBarLine = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
                            stave.refreshLayout(true, false, false);
                            ScoreAppUtil.showToast("It is not possible to add a " + Notation.labelOf(originalNote.kind, originalNote.value) + " in bar " + (precedingBarLine.barNumberOf(precedingBarLine) * -1) + ", because of a technical error. Please try again.", -1, stave.instrument.isTransposing);
                            originalNote = null;
                            break;
                        } else if (nextNote.drawCommands == null) {
                            Log.e("Stave", "addToTiedChord() :: nextNote.notationDecorations != null. Fix!!!");
                            Notation precedingBarLine = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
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
                                            Notation precedingBarLine3 = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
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
                                            Notation precedingBarLine4 = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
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
                                Notation precedingBarLine = stave.getPrecedingBarLineInLayer(originalNote.voice, originalNote.position.x);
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
            Notation precedingBarline = getPrecedingTimeSignatureNotationInLayer(s, firstNote.position.x);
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
                Notation nextKeySignature = getFollowingKey(getPrecedingBarLineInLayer(s, nextX).position.x, n);
                if (nextKeySignature != null) {
                    Notation previousKeySignature = getPrecedingKeySignatureNotationInLayer(s, nextKeySignature.position.x);
                    if (previousKeySignature != null) {
                        Notation previousInstrument = findChordNoteBeforeAnyStaff(nextKeySignature.position.x);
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
                        addKeySignatureToStave(this, s, new PointF(nextKeySignature.position.x, this.staveY), followingKeySignature, prevKeySignature, true, false, bNo.intValue(), true);
                        float spacing = Score.instance().computeMinWidth(getPrecedingBarLineInLayer(s, nextX).position.x + 1.0f, bNo.intValue());
                        nextX = nextKeySignature.position.x + spacing;
                    }
                }
                Notation nextTimeSignature = getFollowingTimeSignatureNotationInBar(getPrecedingBarLineInLayer(s, nextX).position.x, n);
                if (nextTimeSignature != null) {
                    addTimeSignatureToStave(this, s, new PointF(nextTimeSignature.position.x, this.timeSignatureY), (Bar) nextTimeSignature.value, false, bNo.intValue(), true);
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
                for (Integer code : Notation.splitDuration(durationInTicks, this, previousTimeSignature, 0, true)) {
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
            for (Notation barLine : (ArrayList<Notation>) (ArrayList) getAllBarLines()) {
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
            Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(barLine, getFollowingBarLine(barLine.position.x));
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
            Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(getPrecedingBarLineInLayer(sus.voice, sus.position.x), getFollowingBarLineInLayer(sus.voice, sus.position.x));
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
            for (Notation barLine : (ArrayList<Notation>) (ArrayList) getAllBarLines()) {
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
        Map<Integer, ArrayList<Notation>> result = collectFlaggedElementsByLayer(barLine, getFollowingBarLine(barLine.position.x));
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
        ArrayList<Notation> systemMembers = collectNotationsNearX(child, null);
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
    public static int defaultBarCount;
    public int extraRows = 0;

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
                Stave stave = Score.getInstance().getStave(leftNote.staveIndex);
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
                Stave stave = Score.getInstance().getStave(rightNote.staveIndex);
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
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(getPrecedingBarLineInLayer(note1.voice, note1.position.x), getFollowingBarLine(note1.position.x));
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
                                        notation.drawCommands.addAll(Notation.getDynamicDrawValues(notation));
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        for (Iterator<Integer> notationIndexIterator = voiceNotations.keySet().iterator(); notationIndexIterator.hasNext(); ) {
                            Integer notationIndex = notationIndexIterator.next();
                            ArrayList<Notation> notationList = voiceNotations.get(notationIndex);
                            minNote = getMinIndexNotation(notationList);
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
                                        notation.drawCommands.addAll(Notation.getDynamicDrawValues(notation));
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
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(getPrecedingBarLineInLayer(note1.voice, note1.position.x), getFollowingBarLine(note1.position.x));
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
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(getPrecedingBarLineInLayer(note1.voice, note1.position.x), getFollowingBarLine(note1.position.x));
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
            Map<Integer, ArrayList<Notation>> groupedNotations = collectFlaggedElementsByLayer(getPrecedingBarLineInLayer(note1.voice, note1.position.x), getFollowingBarLine(note1.position.x));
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
        Notation startNote = stave.getPrecedingBarLineInLayer(layer, xPosition);
        if (startNote != null) {
            ArrayList<Notation> allNotes = stave.elementsBetween(layer, startNote, stave.getFollowingBarLineInLayer(layer, startNote.position.x));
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
        if (Settings.isUndoRedo) {
            replaceKeySignature2(stave, layer, entrySign, newKeySignature, xPosition);
            return;
        }
        String warningMessage = warningMessage1;
        if (warningMessage2 != null && warningMessage2.length() > 0) {
            warningMessage += "\n\n" + warningMessage2;
        }
        new AlertDialog.Builder(Settings.currentActivity)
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
                        AppState.optionsView.dirty = false;
                        Settings.scoreView.invalidate();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    public static float unitWidth;
    public static float unitHeight;
    public static float topMargin;
    public static float keySignatureWidth;
    public int clefType = 0;
    
    private void replaceKeySignature2(Stave my_stave, int voice, Notation notation, KeySignature keySignature, float f) {
    	Score.getInstance().beginEdit();
        PointF this_point = notation.position;
        KeySignature previousKeySignature = ((KeySignature) notation.value);
        Notation grace_note = my_stave.findGraceNoteBeforeAnyStaff(notation.position.x);
        // These are the defaults for a stave that has no preceding grace note, or when
        // AppState.useNonMidi is off. In those cases both signatures are copied as written, with
        // no transposition.
        KeySignature k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
        KeySignature k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());

        if (grace_note != null) {
        	InstrumentNonMidi InstrumentNonMidi = ((InstrumentNonMidi) grace_note.value);
        	if (AppState.useNonMidi) {
	        	if (InstrumentNonMidi != null) {
	        		if (InstrumentNonMidi.velocity != 0) {
	        			k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
	        			// The velocity is negated here, while addKeySignatureToStave transposes by
	        			// +velocity. The two shifts cancel, so the signature stored on the stave
	        			// ends up untransposed.
	        			k2a.transpose(InstrumentNonMidi.velocity * -1);
						k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
						k3a.transpose(InstrumentNonMidi.velocity * -1);
	        		} else {
	        			k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
						k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
	        		}
	        	} else {
	        		// ** DEBUG **
	        		Log.e("Stave", "replaceKeySignature() :: previousInstrumentNonMidi was null. Fix!");
	        	}
        	}
        } else {
			// ** DEBUG **
			Log.e("Stave", "replaceKeySignature() :: previousInstrument was null. Fix!");
        }
        
        Score score = Score.getInstance();
        Notation notation_type10310_2 = my_stave.getPrecedingBarLine(f);
        int bar_number = notation_type10310_2.getBarNumber(notation_type10310_2);
        // The replaced key signature takes its own width away (the first notation of the first bar is its clef).
        float offset_for_bar = notation.width;
        KeySignature replacedKeySignature = null;

        for (Stave stave : score.staves.values()) {
            PointF point = new PointF(f, stave.staveY);

            // The change is handled only when f lies within 0.2 unit sizes of the existing key
            // signature on either side. With unitSize 20 the window is ±4, so a tap anywhere from
            // x-4 to x+4 counts as replacing it.
            if (notation.position.x - (0.2F * Stave.unitSize) <= f && f <= notation.position.x + (0.2F * Stave.unitSize)) {
                Notation notation_6 = stave.getPrecedingBarLine(this_point.x);
                if (notation_6 != null && notation_6.getBarNumber(notation_6) == bar_number) {
                	// The bar is pulled back by its current offset before the old signature is
                	// restored and the new one added. Adding then re-widens it by the new
                	// signature's spacing, so the old width is not counted twice.
                	shiftAllLayersAfter(stave, this_point.x, -offset_for_bar);

                    for (int layerIndex = 0; layerIndex < stave.voiceCount; layerIndex++) {
                    	Map<Integer, Notation> notation_map = stave.bars.get(layerIndex);

	                    for (Integer notationIndex : notation_map.keySet()) {
	                        Notation _notation = notation_map.get(notationIndex);
	                        // 10100 marks a key signature notation. A match must lie strictly
	                        // within one unit size of the tapped signature.
	                        if (_notation.kind == 10100 && _notation.position.x > notation.position.x - Stave.unitSize && _notation.position.x < notation.position.x + Stave.unitSize) {
	                            // Only the first matching signature across all staves and layers
	                            // is kept as the replaced one. It is later written to history as
	                            // the old value.
	                            if (replacedKeySignature == null) {
	                                replacedKeySignature = ((KeySignature) _notation.value);
	                                Notation replacedKeySignaturePreviousGraceNote = stave.findGraceNoteBeforeAnyStaff(_notation.position.x);
	                                KeySignature k2b = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());

	                                if (replacedKeySignaturePreviousGraceNote != null) {
	                                	InstrumentNonMidi replacedKeySignaturePreviousInstrumentNonMidi = ((InstrumentNonMidi) replacedKeySignaturePreviousGraceNote.value);
	                                	if (AppState.useNonMidi) {
		            		        		if (replacedKeySignaturePreviousInstrumentNonMidi != null) {
		            		        			if (replacedKeySignaturePreviousInstrumentNonMidi.velocity != 0) {
		            		        				k2b = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());
		            		        				k2b.transpose(replacedKeySignaturePreviousInstrumentNonMidi.velocity * -1);
		            		        			} else {
		            		        				k2a = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());
		            		        			} 
		            		        		} else {
		            		        			// ** DEBUG **
		            		        			Log.e("Stave", "replaceKeySignature() :: replacedKeySignaturePreviousInstrumentNonMidi was null. Fix!");
		            		        		}
	                                	}
	                                } else {
	                                	Log.e("Stave", "replaceKeySignature() :: replacedKeySignaturePreviousInstrument was null. Fix!");
	                                }
	                            }
	
	                            // Restore previously hidden notation.
	                            _notation.visible = true;
	                            // The restored signature is now visible again. This drops the
	                            // first other notation in the same voice with the same label near
	                            // it, so the position keeps a single copy.
	                            removeOverlappingNote(stave, _notation);
	                            // At most one key signature is processed per layer.
	                            break;
	                        }
	                    }
                    }
                }
            }

            // A stave with fewer voices than the requested voice receives the signature on voice
            // 0. Every stave gets it, with onlySpecifiedStaff false so all of its layers are
            // covered.
            addKeySignatureToStave(stave, stave.voiceCount > voice ? voice : 0, point, k2a, k3a, true, false, bar_number, false);
        }

        Score.getInstance().adjustNotationWidths(my_stave, bar_number);
        
        if (Score.pendingShift > 0.0F) {
            // An existing pending shift grows by however much the bar's offset changed. For
            // example, an offset going from 30 to 45 with pendingShift 10 gives 25.
            Score.pendingShift = Score.getInstance().computeMinWidth(this_point.x, bar_number) - offset_for_bar + Score.pendingShift;
        }

        // #### History ####
		if (!AppState.isUndoRedo) {
			// History row type 40 records an added key signature and 41 a replaced one. The 41 row
			// carries the old fifths and key before the new ones, all joined by "YY".
			int key_sig_index = 40;
			String history_value = keySignature.getFifths() + "YY" + keySignature.getKey();
			if (replacedKeySignature != null) {
				key_sig_index = 41;
				history_value = replacedKeySignature.getFifths() + "YY" + replacedKeySignature.getKey() + "YY" + keySignature.getFifths() + "YY" + keySignature.getKey();
			}
			// The x and topY values are stored unscaled, so replaying history does not depend on
			// the zoom at the time of recording.
			long row_ids = HistoryUtil.addRow2(key_sig_index, my_stave.selectedIndex + "_" + voice + "_10100_" + history_value + "_" + ScoreAppUtil.unscaleValue(f) + "_" + ScoreAppUtil.unscaleValue(my_stave.staveY) + "_-1");
			HistoryUtil.splitRowIds(row_ids);
		}

        // The selection and cached value are cleared before redrawing, so no stale selection
        // survives the bar relayout.
        ScoreView.selectedIndex = -1;
        ScoreView.cachedValue = null;
        AppState.scoreView.invalidate();
        OptionsView.clearSelection2();
        AppState.optionsView.redraw();
    }
    
    /**
     * Removes at most one notation: the first one in the same voice whose label matches without
     * regard to case and whose x lies strictly within one unit size. _key stays -1 when nothing
     * matches.
     */
    private void removeOverlappingNote(Stave myStave, Notation notation) {
		Map<Integer, Notation> notations = myStave.bars.get(notation.voice);
		int _key = -1;
		
		for (Integer key : notations.keySet()) {
			Notation _notation = notations.get(key);
			if (
				_notation.label.equalsIgnoreCase(notation.label) && 
				_notation.position.x > notation.position.x - unitSize && 
				_notation.position.x < notation.position.x + unitSize
			) {
				_key = key;
				break;
			}
		}
		
		if (_key > -1) {
			notations.remove(_key);
		}
	}
    
    /**
     * Adds keySignature in every layer whose preceding bar line belongs to bar_number. With
     * onlySpecifiedStaff set, only the given voice is used. previousKeySignature is the one in
     * force before the change, and a null value means none is known. The method returns the
     * notation added in the last layer, or null if no layer received one.
     */
    protected Notation addKeySignatureToStave(Stave stave, int voice, PointF point, KeySignature keySignature, KeySignature previousKeySignature, boolean shiftAfter, boolean enableMode, int bar_number, boolean onlySpecifiedStaff) {
        Notation notation = null;
        
		for (int layer = 0; layer < stave.voiceCount; layer++) {
			if (!onlySpecifiedStaff || (onlySpecifiedStaff && layer == voice)) {
		        int accidentalLabel = 0;
		        Notation previousBarLine = stave.getPrecedingBarLineInLayer(layer, point.x);
		        
		        if (previousBarLine != null) {
		        	int previous_bar_number = previousBarLine.getBarNumber(previousBarLine);
		        	// Layers whose preceding bar line belongs to another bar are left unchanged.
		        	if (previous_bar_number == bar_number) {
		        		int boleanValue = 0; // false
		        		KeySignature k2 = null;
		        		KeySignature k3 = null;
		        		
						Notation grace_note = stave.findGraceNoteBeforeAnyStaff(point.x);
						if (grace_note != null) {
							InstrumentNonMidi InstrumentNonMidi = ((InstrumentNonMidi) grace_note.value);
							if (AppState.useNonMidi) {
								if (InstrumentNonMidi != null) {
									if (InstrumentNonMidi.velocity != 0) {
										k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
										// The transposition is by +velocity, the opposite of the
										// negated shift applied in replaceKeySignature2.
										k2.transpose(InstrumentNonMidi.velocity);
										if (previousKeySignature != null) {
											k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
											k3.transpose(InstrumentNonMidi.velocity);
										}
									} else {
										k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
										if (previousKeySignature != null) {
											k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
										}
									}
								} else {
									Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousInstrumentNonMidi was null. Fix!");
								}
							} else {
								k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
								if (previousKeySignature != null) {
									k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
								}
							}
						} else {
							Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousInstrument was null. Fix!");
						}
						
		            	if (shiftAfter) {
		        			// The default spacing is the width for k3's accidentals alone. It is
		        			// widened below when a leading natural is needed.
		        			float spacing = Notation.spacingFor(k3.getFifths(), null);
		        			Notation addLeadingNaturalNotation = stave.getPrecedingKeySignatureNotationInLayer(layer, point.x);
		        			KeySignature kcheck = null;
		        			if (addLeadingNaturalNotation != null) {
		        				kcheck = ((KeySignature) addLeadingNaturalNotation.value);
		        			}
		        			
		        			// Changing to a key with no accidentals needs the old signature drawn
		        			// as cancelling naturals. The label encodes the old key: 10110 plus
		        			// the count for sharps, 10120 plus the count for flats. So -3 gives
		        			// 10123 and 2 gives 10112. Values outside -7..7 give 0.
		        			if (k3.getFifths() == 0) {
		        				// Add key/leading natural symbol
		        				if (kcheck != null) {
		        					boleanValue = 1;
		        					// Accidental labels: 10110 + sharps, 10120 + flats.
		        					switch (kcheck.getFifths()) {
		        						case -7: {
		        							accidentalLabel = 10127;
		        						}
		        							break;
		        						case -6: {
		        							accidentalLabel = 10126;
		        						}
		        							break;
		        						case -5: {
		        							accidentalLabel = 10125;
		        						}
		        							break;
		        						case -4: {
		        							accidentalLabel = 10124;
		        						}
		        							break;
		        						case -3: {
		        							accidentalLabel = 10123;
		        						}
		        							break;
		        						case -2: {
		        							accidentalLabel = 10122;
		        						}
		        							break;
		        						case -1: {
		        							accidentalLabel = 10121;
		        						}
		        							break;
		        						case 0: {
		        							accidentalLabel = 10110;
		        						}
		        							break;
		        						case 1: {
		        							accidentalLabel = 10111;
		        						}
		        							break;
		        						case 2: {
		        							accidentalLabel = 10112;
		        						}
		        							break;
		        						case 3: {
		        							accidentalLabel = 10113;
		        						}
		        							break;
		        						case 4: {
		        							accidentalLabel = 10114;
		        						}
		        							break;
		        						case 5: {
		        							accidentalLabel = 10115;
		        						}
		        							break;
		        						case 6: {
		        							accidentalLabel = 10116;
		        						}
		        							break;
		        						case 7: {
		        							accidentalLabel = 10117;
		        						}
		        							break;
		        						default: {
		        							accidentalLabel = 0;
		        						}
		        							break;
		        					}
		        					spacing = Notation.spacingFor(k3.getFifths(), kcheck);
		        				}
		        			}
		    				// When the bar already holds an identical signature, nothing is
		    				// shifted, applied or added, so repeating the same change does not
		    				// widen the bar again.
		    				if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
								shiftLayerAfter(stave, layer, point.x - 1, spacing);
		    				}
		        		} else {
		        			boleanValue = 0;
		        		}
		
		        		// Notes are re-spelled only up to the first key signature after the next
		        		// bar line. Beyond it, that signature governs.
		        		Notation followingBarNotation2 = stave.getFollowingBarLineInLayer(layer, point.x);
		            	Notation followingKeySignature = null;
		            	if (followingBarNotation2 != null) {
		            		followingKeySignature = stave.getFollowingKeySignatureNotationInLayer(layer, followingBarNotation2.position.x);
		            	}
		        		
		            	// Apply new key signature.
		            	if (shiftAfter) {
			    			if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
				                applyKeySignatureToNotes(stave, layer, point.x, k2, k3, followingKeySignature);
			    			}
		            	} else {
		            		KeySignature previousKeySignature2 = stave.getPrecedingKeySignature(previousBarLine.position.x);
		            		KeySignature k5 = null;
		            		if (previousKeySignature2 != null) {
		            			k5 = new KeySignature(0L, 0L, previousKeySignature2.getFifths(), previousKeySignature2.getKey());
		            		} else {
		            			Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousKeySignature was null. Fix!");
		            		}
            				// Without a shift, notes are re-spelled from the bar line itself,
            				// against the signature in force there.
            				applyKeySignatureToNotes(stave, layer, previousBarLine.position.x, k2, k5, followingKeySignature);
		            	}
		
		                // Add opening key signature.
		    			if (shiftAfter) {
			    			if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
								ArrayList<Integer> drawCommands = null;
		            			// The draw commands are 10109 followed by the cancelled key's
		            			// label. A fresh list is handed to addNote.
		            			if (boleanValue != 0) {
		            				drawCommands = new ArrayList<Integer>();
		                    		drawCommands.add(10109);
		                    		drawCommands.add(accidentalLabel);
		            			}
		            			notation = stave.addNote(10100, new KeySignature(0L, 0L, k3.getFifths(), k3.getKey()), layer, new PointF(point.x, point.y), -1, (drawCommands != null ? new ArrayList<Integer>(drawCommands) : null), null, false, false, enableMode, false, null);
			    			}
		    			}
	
		    			if (previousKeySignature != null) {
		    				KeySignatureNonMidi keySignatureNonMidi = new KeySignatureNonMidi(previousKeySignature.getKey(), previousKeySignature.getFifths());
		    				// The key in force before the change is recorded against the preceding
		    				// bar's number.
		    				Score.putKeySignature(Integer.valueOf(previous_bar_number), keySignatureNonMidi);
		            	}
		    			
		    			// Update the leading natural of the following key signature.
		    			if (boleanValue == 0 && followingKeySignature != null && followingKeySignature.drawCommands != null && !followingKeySignature.drawCommands.isEmpty() && followingKeySignature.drawCommands.contains(10109)) {
		            		// Remove the old accidental label.
		            		if (followingKeySignature.drawCommands.contains(10110)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10110)); } else 
		            		if (followingKeySignature.drawCommands.contains(10111)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10111)); } else 
		            		if (followingKeySignature.drawCommands.contains(10112)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10112)); } else 
		            		if (followingKeySignature.drawCommands.contains(10113)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10113)); } else 
		            		if (followingKeySignature.drawCommands.contains(10114)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10114)); } else 
		            		if (followingKeySignature.drawCommands.contains(10115)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10115)); } else 
		            		if (followingKeySignature.drawCommands.contains(10116)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10116)); } else 
		            		if (followingKeySignature.drawCommands.contains(10117)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10117)); } else 
		            		if (followingKeySignature.drawCommands.contains(10121)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10121)); } else 
		            		if (followingKeySignature.drawCommands.contains(10122)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10122)); } else 
		            		if (followingKeySignature.drawCommands.contains(10123)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10123)); } else 
		            		if (followingKeySignature.drawCommands.contains(10124)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10124)); } else 
		            		if (followingKeySignature.drawCommands.contains(10125)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10125)); } else 
		            		if (followingKeySignature.drawCommands.contains(10126)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10126)); } else 
		            		if (followingKeySignature.drawCommands.contains(10127)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10127)); }
		            		
		            		int fifths_key = 0;
		            		if (previousKeySignature == null) {
		            			previousKeySignature = stave.getPrecedingKeySignatureInLayer(layer, point.x);
		            		}
		            		// fifths_key is the number of accidentals regardless of sign. For
		            		// example, -4 adds 10124 and gives 4.
		            		switch (previousKeySignature.getFifths()) {
			                    case -7: {
			                    	followingKeySignature.drawCommands.add(10127);
			                    	fifths_key = 7;
			                    }
			                    	break;
			                    case -6: {
			                    	followingKeySignature.drawCommands.add(10126);
			                    	fifths_key = 6;
			                    }
			                    	break;
			                    case -5: {
			                    	followingKeySignature.drawCommands.add(10125);
			                    	fifths_key = 5;
			                    }
			                    	break;
			                    case -4: {
			                    	followingKeySignature.drawCommands.add(10124);
			                    	fifths_key = 4;
			                    }
			                    	break;
			                    case -3: {
			                    	followingKeySignature.drawCommands.add(10123);
			                    	fifths_key = 3;
			                    }
			                    	break;
			                    case -2: {
			                    	followingKeySignature.drawCommands.add(10122);
			                    	fifths_key = 2;
			                    }
			                    	break;
			                    case -1: {
			                    	followingKeySignature.drawCommands.add(10121);
			                    	fifths_key = 1;
			                    }
			                    	break;
			                    case 0: {
			                    	followingKeySignature.drawCommands.add(10110);
			                    	fifths_key = 0;
			                    }
			                        break;
			                    case 1: {
			                    	followingKeySignature.drawCommands.add(10111);
			                    	fifths_key = 1;
			                    }
			                        break;
			                    case 2: {
			                    	followingKeySignature.drawCommands.add(10112);
			                    	fifths_key = 2;
			                    }
			                        break;
			                    case 3: {
			                    	followingKeySignature.drawCommands.add(10113);
			                    	fifths_key = 3;
			                    }
			                        break;
			                    case 4: {
			                    	followingKeySignature.drawCommands.add(10114);
			                    	fifths_key = 4;
			                    }
			                        break;
			                    case 5: {
			                    	followingKeySignature.drawCommands.add(10115);
			                    	fifths_key = 5;
			                    }
			                        break;
			                    case 6: {
			                    	followingKeySignature.drawCommands.add(10116);
			                    	fifths_key = 6;
			                    }
			                        break;
			                    case 7: {
			                    	followingKeySignature.drawCommands.add(10117);
			                    	fifths_key = 7;
			                    }
			                        break;
			                    default:
			                    	break;
			                }
		                    
		            		// Add leading natural spacing to following key signature.
		                    float previousWidth = followingKeySignature.width;
		                    float leadingNaturalSpacing = Notation.spacingFor(fifths_key, null);
		                    // The width is replaced, not added to, and later notations move by the
		                    // difference. A width going from 30 to 40 shifts everything after the
		                    // following signature by 10.
		                    followingKeySignature.width = leadingNaturalSpacing;
		                    float addedSpacing = leadingNaturalSpacing - previousWidth;
		                    
		                    // Shift following key signature...
		                    shiftLayerAfter(stave, layer, followingKeySignature.position.x, addedSpacing);
		                    
		                    // Get and rerender bar.
	                    	Notation _notation = stave.getPrecedingBarLineInLayer(layer, followingKeySignature.position.x);
	                    	// The bar holding the following signature is relaid out, not the bar
	                    	// that was edited.
	                    	Score.getInstance().adjustNotationWidths(stave, _notation.getBarNumber(_notation));
		            	}
		        	}
		        } else {
		        	// ** DEBUG **
		        	Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousBarLine was null for stave number " + stave.selectedIndex + " Fix!!!");
		        }
			}
		}
		
		return notation;
    }
    
    /**
     * Re-spells notes in the voice whose x lies strictly between diff and the following key
     * signature, or to the end when there is none. Here k3 is the new key and k2 the old one, so
     * callers pass their new key first. A null k2 is replaced by the signature preceding diff.
     */
    protected void applyKeySignatureToNotes(Stave stave, int voice, float diff, KeySignature k3, KeySignature k2, Notation followingKeySignature) {
        float followingKeySignatureX = followingKeySignature != null ? followingKeySignature.position.x : Float.MAX_VALUE;
        
        if (k2 == null) {
        	k2 = stave.getPrecedingKeySignatureInLayer(voice, diff);
        }
        	
		Map<Integer, Notation> notations = stave.bars.get(voice);
		for (int key : notations.keySet()) {
			Notation _notation = notations.get(key);
			// Only notations with isTied set are re-spelled.
			if (_notation != null && _notation.isTied && _notation.position.x > diff && _notation.position.x < followingKeySignatureX) {
				String _note = "";
				// The letter is taken from the first character only when the pitch name has more
				// than one character. Shorter names leave _note empty and the note is skipped.
				if (_notation.pitchName.length() > 1) {
					_note = _notation.pitchName.substring(0, 1);
				}
				int index = 0;
				boolean abort = false;
				if (_note.length() > 0) {
	    			int k3_fifths = k3.getFifths();
	    			int k2_fifths = k2.getFifths();
	    			// index is the number of staff steps the written note moves, from the
	    			// accidental the old key gives this letter to the one the new key gives. For
	    			// example, sharp in the new key and flat in the old gives -2, and flat in the
	    			// new key and sharp in the old gives 2.
	    			if (isAccidentalInKey(_note + "#", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 0;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = -1;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = -2;
	        			}
	    			} else if (isAccidentalInKey(_note + "n", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 1;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = 0;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = -1;
	        			}
	        		} else if (isAccidentalInKey(_note + "b", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 2;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = 1;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = 0;
	        			}
	        		}
	    			// If after ledger lines at bottom of stave. 
	    			if (index < 0 && _notation.index + index < stave.barSpacing3) {
	    				abort = true;
	    			}
	    			// If after ledger lines at top of stave. 
	    			else if (index > 0 && _notation.index + index > stave.ledgerSpacing) {
	    				abort = true;
	    			}
				} else {
					abort = true;
				}
				
				// Mode 10 staves are never re-spelled. index is zeroed as well, so no warning
				// toast is shown for them.
				if (stave.mode == 10) {
					abort = true;
					index = 0;
				}
				
				int return_1 = 0; // false
		    	if (!abort) {
		    		return_1 = 1;
		    	}
		    	
		    	if (return_1 != 0) {
					_notation.resolveAccidental(k3, k2);
					// Both overloads run, first resolving against the old and new keys and then
					// against the stave. The result is then copied to the rest of the chord.
					_notation.resolveAccidental(stave, _notation, k2);
					_notation.applyAccidentalToChord(stave, _notation);
				} else if (return_1 == 0 && index != 0) {
					_notation.readAccidental(_notation);
					Notation _notation2 = stave.getPrecedingBarLineInLayer(_notation.voice, _notation.position.x);
					// Bar numbers are kept negative, so the value is negated for display. A stored
					// -3 is shown as bar 3. The voice is shown counting from 1.
					String msg = "The key signature change could not be applied to the " + _notation.accidentalGlyph(_notation.pitchName) + " in bar " + ((_notation2.getBarNumber(_notation2) * -1)) + " in voice " + (voice + 1) + " because that would make the note outside the stave's allowed notes.";
					ScoreAppUtil.showToast(msg, -1, true);
				}
			}
		}
	}

    /**
     * Returns true only when the first key signature after previousBarLine lies in that same bar
     * and matches both fifths and key. A null keySignature always gives false.
     */
    public boolean isKeySignatureSame(Stave stave, int layer, KeySignature keySignature, Notation previousBarLine) {
    	if (keySignature != null) {
			Notation nextKeySignature = stave.getFollowingKeySignatureNotationInLayer(layer, previousBarLine.position.x);
			if (nextKeySignature != null) {
				Notation nextBarLine = stave.getPrecedingBarLineInLayer(layer, nextKeySignature.position.x);
				if (nextBarLine.getBarNumber(nextBarLine) == previousBarLine.getBarNumber(previousBarLine)) {
					KeySignature _keySignature = (KeySignature) nextKeySignature.value;
					if (_keySignature != null && keySignature.getFifths() == _keySignature.getFifths() && keySignature.getKey() == _keySignature.getKey()) {
						return true;
					}
				}
			}
    	}
		
		return false;
	}

	public void showConfirmDialog(String subject, String message, String message2, final Stave stave, final int voice, final Bar bar, final PointF point) {
        // An undo or redo replay applies the change without asking.
        if (AppState.isUndoRedo) {
        	addTimeSignature2(stave, voice, bar, point);
		} else {
	        if (message2 != null && message2.length() > 0) {
	            message += "\n\n" + message2;
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.currentActivity)
	                .setIcon(R.drawable.ic_action_warning)
	                .setTitle(subject)
	                .setMessage(message)
	                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        addTimeSignature2(stave, voice, bar, point);
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // On cancel, the pending options edit is marked clean and nothing is
	                        // added.
	                        AppState.optionsView.dirty = false;
	                        AppState.optionsView.redraw();
	                        dialog.dismiss();
	                    }
	                });
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
    }

    private void addTimeSignature2(Stave stave, int voice, Bar bar, PointF point) {
        Notation previousBarLine = stave.getPrecedingBarLine(point.x);
        
        // Bar numbers are stored as negatives, so only values of -1 or below are recorded in the
        // score's time signature table.
        if (previousBarLine.getBarNumber(previousBarLine) <= -1) {
        	Score.putTimeSignature(previousBarLine.getBarNumber(previousBarLine), new TimeSignature(bar.getBeats(), bar.getBeatType(), TimeSignature.formatLabel(bar.getBeats(), bar.getBeatType()), bar.getGrouping()));
        } else {
        	// ** DEBUG **
			Log.e("Stave", "addTimeSignature() :: previousBarLineNotation bar number was >= -1. FIX!!!");
        }
        
        Score score = Score.getInstance();
        Iterator<Stave> stavesIterator = score.staves.values().iterator();
        
        while (stavesIterator.hasNext()) {
        	Stave _stave = stavesIterator.next();
			Notation lastBarLine = _stave.findLastBarLine();
            // Only staves whose last bar line is this same bar receive the time signature, so it
            // is added only when the edit is in the final bar.
            if (lastBarLine.getBarNumber(lastBarLine) == previousBarLine.getBarNumber(previousBarLine)) {
        		// Each stave uses its own timeSignatureY, so the signature sits on that stave and not
        		// at the tapped stave's height.
        		addTimeSignatureToStave(_stave, voice, new PointF(point.x, _stave.timeSignatureY), bar, true, previousBarLine.getBarNumber(previousBarLine), false);
        	}
        }
        // The staves took it together, so its undo takes it out of them together.
        AppState.timeSignatureAffectsAll = true;
				
        // The view is redrawn unless an undo or redo replays this and both signature kinds are hidden.
        if (!AppState.timeSignatureHidden || !AppState.isUndoRedo || !AppState.keySignatureHidden) {
	        AppState.scoreView.invalidate();
	        OptionsView.clearSelection2();
	        AppState.optionsView.redraw();
        }
        
        // #### History_Internal ####
        if (!AppState.isUndoRedo) {
    		if (!AppState.keySignatureHidden && !AppState.timeSignatureHidden) {
		        // History row type 50 records a time signature. beats, beat type, style and
		        // grouping are joined by "YY", and the position is stored unscaled.
		        long hist_rows = HistoryUtil.addRow2(50, stave.selectedIndex + "_" + voice + "_10200_" + bar.getBeats() + "YY" + bar.getBeatType() + "YY" + bar.getDisplayNumerator() + "YY" + bar.getGrouping() + "_" + ScoreAppUtil.unscaleValue(point.x) + "_" + ScoreAppUtil.unscaleValue(point.y) + "_-1");
		        HistoryUtil.splitRowIds(hist_rows);
    		}
        }
	}
    
    protected Notation addTimeSignatureToStave(Stave stave, int voice, PointF point, Bar bar, boolean enableMode, int barNumber, boolean onlySpecifiedStaff) {
    	Notation notation = null;

    	// For bar -1 the existing first time signature in the voice is cleared first, so the
    	// opening bar ends up with only one.
    	if (barNumber == -1) {
    		Notation timeSignature = stave.getFollowingTimeSignatureNotationInLayer(voice, 0);
    		stave.removeOverlap(stave, timeSignature);
    	}
    	
    	// Mode 10 staves hold a single time signature on voice 0.
    	if (stave.mode == 10) {
    		// On a mode 10 stave the signature goes one unit size below staveY. The bar passed in
    		// is used as given, without a copy.
    		notation = stave.addNote(10200, bar, 0, new PointF(point.x, stave.staveY + (1.0F * Stave.unitSize)), -2, null, null, false, false, enableMode, false, null);
    	}
    	else {
	    	for (int layer = 0; layer < stave.voiceCount; layer++) {
	    		if (!onlySpecifiedStaff || (onlySpecifiedStaff && layer == voice)) {
					Notation previousBarLine = stave.getPrecedingBarLineInLayer(layer, point.x);
					if (previousBarLine != null && previousBarLine.getBarNumber(previousBarLine) == barNumber) {
						// Each layer gets its own Bar copy, so editing one layer's signature does
						// not change another's.
						notation = stave.addNote(10200, new Bar(0L, 0L, bar.getBeats(), bar.getBeatType(), TimeSignature.formatLabel(bar.getBeats(), bar.getBeatType()), bar.getGrouping()), layer, new PointF(point.x, point.y), -2, null, null, false, false, enableMode, false, null);
			        }
		    	}
	    	}
    	}
    	
		return notation;
	}
    
    /**
     * Applies the same rule as removeOverlappingNote: the first notation in the voice whose label
     * matches without regard to case and whose x lies strictly within one unit size is removed,
     * and at most one is removed.
     */
    private void removeDuplicateNote(Stave myStave, Notation notation) {
		Map<Integer, Notation> notations = myStave.bars.get(notation.voice);
		int _key = -1;
		
		for (Integer key : notations.keySet()) {
			Notation _notation = notations.get(key);
			if (
				_notation.label.equalsIgnoreCase(notation.label) && 
				_notation.position.x > notation.position.x - unitSize && 
				_notation.position.x < notation.position.x + unitSize
			) {
				_key = key;
				break;
			}
		}
		
		if (_key > -1) {
			notations.remove(_key);
		}
	}
	public static float x, y;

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

    public void shiftLayerAfter(Stave stave, int whichLayer, float xAnchor, float xShift) {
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
                note.staveIndex = val;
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
    public static float halfLineSpacing;
    public static float ledgerLineExtension;
    public static float timeSignatureWidth;
    public static float barlineWidth;
    public static float noteHeadWidth;
    public static float noteHeadHeight;
    public static float stemWidth;
    public static float minNoteSpacing;
    public static float maxNoteSpacing;
    private static List<Integer> voiceIds;
    private static List<String> voiceNames;
    public float staveLeft;
    public float staveTop;
    public float staveWidth;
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
    public int activeVoice = 0;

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
        // A key signature taken out of every stave is one undo step: its row comes from the pass that
        // found the other staves' (and set keySignatureAffectsAll); the passes after it write none.
        boolean keySignatureRowWritten = AppState.keySignatureAffectsAll;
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
        // 12 before anything is removed, so undo can restore the whole group at once; not in a replay.
        if (!affectedStaves.isEmpty() && !AppState.useNewSignatures && !AppState.isUndoRedo) {
            //render the whole tuplet group as a single history row
            for (Integer b : affectedStaves) {
                ArrayList<Notation> tupletNotations = TupletHelper.findTupletNotations(b.intValue());
                Collections.sort(tupletNotations);
                StringBuilder sb1 = new StringBuilder();
                for (int i1 = 0; i1 < tupletNotations.size(); i1++) {
                    Notation n10 = tupletNotations.get(i1);
                    sb1.append(n10.staveIndex);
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
                                        "The first key signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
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
                        // across the whole score. Another stave's key, selected or not, makes the
                        // delete one for every stave (one undo row, from this pass).
                        for (Stave stave1 : Score.getInstance().staves.values()) {
                            if (stave1.getBarLine(barIndex) != null) {
                                Notation ksn = stave1.getFollowingKeySignatureNotation(note.position.x);
                                if (ksn != null && stave1 != this && note.barIndexOf(stave1.getStaveKeyNote(ksn.position.x)) == barIndex) {
                                    AppState.keySignatureAffectsAll = true;
                                }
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
                AppState.keySignatureAffectsAll = true;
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
        {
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
                                        "The first time signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
                                        ""
                                );
                                continue;
                            }

                            note = getStaveKeyNote(n1.position.x);
                            int barIndex = note.barIndexOf(note);
                            for (Stave stave1 : Score.getInstance().staves.values()) {
                                if (stave1.getBarLine(barIndex) != null) {
                                    Notation ksn = stave1.getFollowingTimeSignatureNotationInLayer(note.voice, note.position.x);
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
                    AppState.timeSignatureAffectsAll = true;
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
                            if (getPrecedingKeySignatureNotationInLayer(n1.voice, n1.position.x) == null) {
                                if (!hasDisplayedKeyWarning) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Key Signature cannot be deleted.",
                                            "The first key signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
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
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.staveIndex).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmKeyDataList.isEmpty()) {
                                            rmKeyDataList.add(0, Integer.valueOf(n1.staveIndex));
                                            rmKeyDataList.add(1, Integer.valueOf(n1.voice));
                                            rmKeyDataList.add(2, n1.position);
                                            KeySignature ky = (KeySignature) n1.value;
                                            rmKeyDataList.add(3, Integer.valueOf(ky.getKeyCode()));
                                            rmKeyDataList.add(4, Integer.valueOf(ky.getScale()));
                                        }
                                        // The signature's width is removed, so every following
                                        // layer shifts left by -n1.width; the key is then added
                                        // back with the stored bar index timing_key.
                                        removeOverlappingNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.staveIndex), n1.position.x, -n1.width);
                                        addKeySignatureToStave(this, n1.voice, n1.position, (KeySignature) n1.value, null, false, false, timing_key, true);
                                        break;
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    // Double deletion handles time signatures only. Its removal shifts following
                    // layers and drops the bar's entry from Score's time signatures, so no stave takes it later.
                    if (isDoubleDeletion) {
                        if (n1.kind == 10200) {
                            if (getPrecedingTimeSignatureNotationInLayer(n1.voice, n1.position.x) == null) {
                                ScoreAppUtil.showMessageDialog(
                                        "Time Signature cannot be deleted.",
                                        "The first time signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
                                        ""
                                );
                                n1.visible = false;
                                n1.hidden = false;
                                n1.selected2 = false;
                                continue;
                            }
                            Notation note = getStaveKeyNote(n1.position.x);
                            int timing_key = note.barIndexOf(note);
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.staveIndex).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmTimeDataList.isEmpty()) {
                                            rmTimeDataList.add(0, Integer.valueOf(n1.staveIndex));
                                            rmTimeDataList.add(1, Integer.valueOf(n1.voice));
                                            rmTimeDataList.add(2, n1.position);
                                            Bar b1 = (Bar) n1.value;
                                            rmTimeDataList.add(3, Integer.valueOf(b1.getBeatCount()));
                                            rmTimeDataList.add(4, Integer.valueOf(b1.getBeatUnit()));
                                            rmTimeDataList.add(5, Integer.valueOf(b1.getDisplayNumerator()));
                                            rmTimeDataList.add(6, Integer.valueOf(b1.getGrouping()));
                                        }
                                        removeDuplicateNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.staveIndex), n1.position.x, -n1.width);
                                        Score.updateTimeSignature(Integer.valueOf(timing_key), getTimeSignatureAt(note.voice, note.position.x));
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
                            if (getPrecedingKeySignatureNotationInLayer(n1.voice, n1.position.x) == null) {
                                if (!hasDisplayedKeyWarning) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Key Signature cannot be deleted.",
                                            "The first key signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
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
                            ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.staveIndex).bars.listIterator();
                            while (it1.hasNext()) {
                                Map<Integer, Notation> m2 = it1.next();
                                for (Integer k1 : m2.keySet()) {
                                    if (n1 == m2.get(k1)) {
                                        if (rmKeyDataList.isEmpty()) {
                                            rmKeyDataList.add(0, Integer.valueOf(n1.staveIndex));
                                            rmKeyDataList.add(1, Integer.valueOf(n1.voice));
                                            rmKeyDataList.add(2, n1.position);
                                            KeySignature ky = (KeySignature) n1.value;
                                            rmKeyDataList.add(3, Integer.valueOf(ky.getKeyCode()));
                                            rmKeyDataList.add(4, Integer.valueOf(ky.getScale()));
                                        }
                                        removeOverlappingNote(this, n1);
                                        shiftAllLayersAfter(Score.getInstance().getStave(n1.staveIndex), n1.position.x, -n1.width);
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
                                if (getPrecedingTimeSignatureNotationInLayer(n1.voice, n1.position.x) == null) {
                                    ScoreAppUtil.showMessageDialog(
                                            "Time Signature cannot be deleted.",
                                            "The first time signature in the " + Score.getInstance().getStave(n1.staveIndex).instrument.fullName + " stave cannot be deleted.",
                                            ""
                                    );
                                    n1.visible = false;
                                    n1.hidden = false;
                                    n1.selected2 = false;
                                    continue;
                                }
                                Notation note = getStaveKeyNote(n1.position.x);
                                int timing_key = note.barIndexOf(note);
                                ListIterator<Map<Integer, Notation>> it1 = Score.getInstance().getStave(n1.staveIndex).bars.listIterator();
                                while (it1.hasNext()) {
                                    Map<Integer, Notation> m2 = it1.next();
                                    for (Integer k1 : m2.keySet()) {
                                        if (n1 == m2.get(k1)) {
                                            if (rmTimeDataList.isEmpty()) {
                                                rmTimeDataList.add(0, Integer.valueOf(n1.staveIndex));
                                                rmTimeDataList.add(1, Integer.valueOf(n1.voice));
                                                rmTimeDataList.add(2, n1.position);
                                                Bar b1 = (Bar) n1.value;
                                                rmTimeDataList.add(3, Integer.valueOf(b1.getBeatCount()));
                                                rmTimeDataList.add(4, Integer.valueOf(b1.getBeatUnit()));
                                                rmTimeDataList.add(5, Integer.valueOf(b1.getDisplayNumerator()));
                                                rmTimeDataList.add(6, Integer.valueOf(b1.getGrouping()));
                                            }
                                            removeDuplicateNote(this, n1);
                                            shiftAllLayersAfter(Score.getInstance().getStave(n1.staveIndex), n1.position.x, -n1.width);
                                            // After the shift, the bar now in force at the key
                                            // note's position is registered as the time signature
                                            // for timing_key.
                                            Bar b1 = Score.getInstance().getStave(n1.staveIndex).getTimeSignatureAt(note.voice, note.position.x);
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
                                            first.minWidth = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                            last.minWidth = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                        } else {
                                            first.minWidth = Notation.baseBeamThickness;
                                            last.minWidth = Notation.baseBeamThickness;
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
                                        first.minWidth = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                        last.minWidth = (float) (Notation.baseBeamThickness * (1.0 + Notation.beamAngleFactor * degrees));
                                    } else {
                                        first.minWidth = Notation.baseBeamThickness;
                                        last.minWidth = Notation.baseBeamThickness;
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
                                    Notation n6 = getPrecedingBarLineInLayer(occupiedVoices.get(0).intValue(), n1.position.x);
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
                            // undo row in the same '_' field layout as the tuplet rows; not in a replay.
                            if (!AppState.useNewSignatures && !AppState.isUndoRedo) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(n1.staveIndex);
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
                        if (n1.kind == 10600 && !deletedInstruments.contains(n1.staveIndex)) {
                            InstrumentNonMidi inst = (InstrumentNonMidi) n1.value;
                            showErrorDialog(
                                    "Delete instrument?",
                                    "Delete the selected " + inst.fullName + " and its stave" + (inst.midiChannel == 5 ? "s?" : "?"),
                                    "WARNING! Are you really sure? Deleting an instrument cannot be undone and clears the current \"Undo/Redo\" history.",
                                    n1.staveIndex,
                                    inst
                            );
                            deletedInstruments.add(Integer.valueOf(n1.staveIndex));
                        }
                    }
                }
            }
        }
        // A single undo row stores only the first removed key signature. Fields are joined by '_',
        // key code and scale type by "YY", and the row ends with -1. An undo or redo replay writes
        // none, as entry's rows are not written in one: its inverse row takes the replayed row's
        // place, and a row written here would leave nothing to redo.
        if (!AppState.useNewSignatures && !rmKeyDataList.isEmpty() && !keySignatureRowWritten && !AppState.isUndoRedo) {
            String str = (Integer) rmKeyDataList.get(0) + "_" +
                    (Integer) rmKeyDataList.get(1) + "_10100_" +
                    (Integer) rmKeyDataList.get(3) + "YY" +
                    (Integer) rmKeyDataList.get(4) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmKeyDataList.get(2)).x) + "_" +
                    ScoreAppUtil.unscaleValue(((PointF) rmKeyDataList.get(2)).y) + "_-1";
            HistoryUtil.splitRowIds(HistoryUtil.addRow2(42, str));
        }
        // A single undo row stores only the first removed time signature; its four numbers are
        // joined by "YY". A replay writes none, as above.
        if (!AppState.useNewSignatures && !rmTimeDataList.isEmpty() && !AppState.isUndoRedo) {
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
        if (AppState.autoRefresh && !Score.layoutInProgress) {
            Score.refreshLayout();
        } else {
            Score.resetLayout();
            Score.refreshLayout();
        }
        // -1 marks the cached total instrument height as stale so it is worked out again.
        Score.cachedInstrumentsHeight = -1.0F;
        Score.getInstrumentsHeight();
    }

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
            int barUnits = getBarUnits(getPrecedingTimeSignatureNotationInLayer(barLine.voice, barLine.position.x));
            Notation previousBarLine = getPrecedingBarLineInLayer(barLine.voice, barLine.position.x);
            if (previousBarLine != null) {
                if (sumDurations(collectElementsBetween(barLine.voice, previousBarLine, barLine)) >= barUnits) {
                    canDelete = false;
                }
            } else {
                canDelete = false;
            }
        }
        if (canDelete) {
            Stave stave = Score.getInstance().getStave(barLine.staveIndex);
            int voice = barLine.voice;
            int barIndex = barLine.indexInBar(barLine);
            // First, update the following bar line
            Notation following = stave.getFollowingKeySignatureNotationInLayer(barLine.voice, barLine.position.x);
            if (following != null) {
                Notation preceding = stave.getPrecedingBarLineInLayer(barLine.voice, following.position.x);
                // The following notation is made visible and its overlap removed only if its own
                // preceding bar line is the one being deleted, i.e. it sits directly in the bar
                // that is being merged.
                if (preceding != null && preceding.indexInBar(preceding) == barLine.indexInBar(barLine)) {
                    following.visible = true;
                    removeOverlappingNote(stave, following);
                }
            }
            // Second, update the following bar data notation
            Notation followingData = stave.getFollowingTimeSignatureNotationInLayer(barLine.voice, barLine.position.x);
            if (followingData != null) {
                Notation preceding = stave.getPrecedingBarLineInLayer(barLine.voice, followingData.position.x);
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
                        Notation sameBarLine = other.getBarLineInLayer(layer, barIndex);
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
                Score.clearShortestDurations(Integer.valueOf(barIndex));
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
                        Notation otherFollowing = other.getFollowingKeySignatureNotationInLayer(
                                layer,
                                barLine.position.x
                        );
                        if (otherFollowing != null) {
                            Notation otherPreceding = other.getPrecedingBarLineInLayer(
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
                        Notation otherData = other.getFollowingTimeSignatureNotationInLayer(
                                layer,
                                barLine.position.x
                        );
                        if (otherData != null) {
                            Notation otherPreceding = other.getPrecedingBarLineInLayer(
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
                Bar precedingBar = (Bar) stave.getPrecedingTimeSignature(barLine.position.x);
                Score.updateTimeSignature(Integer.valueOf(barIndex), precedingBar);
            }

            // Verify if we are deleting a tuplet bar line that may be used for displaying a local tuplet!
            if ((Integer) barLine.value == 10312) {
                ArrayList<Stave> staves = Score.getStavesWithBarLine(barLine);
                if (staves.size() == 1 && staves.get(0).selectedIndex == barLine.staveIndex) {
                    Score.pendingTupletStart = 0;
                    Score.pendingTupletEnd = -1.0F;
                    Score.refreshLayout();
                }
            }

            // The key is removed before the recursive search so findBarLineInLayerWithIndex cannot
            // return this same bar line again and loop on it.
            bars.get(barLine.voice).remove(key);
            // Then delete every remaining bar line with the same index in this voice
            Notation remaining = getBarLineInLayer(barLine.voice, barIndex);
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
                        Notation duplicate = getBarLineInLayer(barLine.voice, barIndex);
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
                    "It is not possible to delete the bar line " + barLine.indexInBar(barLine) * -1 + " as it is currently needed by other notations in the " + Score.getInstance().getStave(barLine.staveIndex).instrument.displayName + " stave.",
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
                Stave stave = Score.getInstance().getStave(notation.staveIndex);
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
                Stave stave = Score.getInstance().getStave(notation.staveIndex);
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
                    if (!AppState.isUndoRedo) {
                        // The history row is built before value and fields are reset so it records
                        // the note as it was.
                        String entry = new StringBuilder()
                                .append(note.staveIndex)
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
                    note.clearPitch(this);
                    note.drawCommands = null;
                    note.isTied = false;
                    note.label = Notation.describeCode(note.kind, note.value);
                    note.direction = 0;
                    note.scale = 1.0F;
                    note.height = note.computeHeight();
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
                        Stave s2 = Score.instance.getStave(note.staveIndex);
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

                    if (!AppState.isUndoRedo) {
                        String entry = new StringBuilder()
                                .append(note.staveIndex)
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

                    if (!AppState.isUndoRedo) {
                        String entry = new StringBuilder()
                                .append(note.staveIndex)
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
                        if (!AppState.isUndoRedo) {
                            String entry = new StringBuilder()
                                    .append(note.staveIndex)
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
                        note.clearPitch(this);
                        note.drawCommands = null;
                        note.isTied = false;
                        note.label = Notation.describeCode(note.kind, note.value);
                        note.direction = 0;
                        note.scale = 1.0F;
                        note.height = note.computeHeight();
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
                            Stave s2 = Score.instance.getStave(note.staveIndex);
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
                        if (!AppState.isUndoRedo) {
                            String entry = new StringBuilder()
                                    .append(note.staveIndex)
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
            Notation next = getFollowingBarLineInLayer(note.voice, note.position.x);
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
        Notation previousBarLine = getPrecedingBarLineInLayer(note.voice, note.position.x);
        if (previousBarLine != null) {
            List<Integer> occupied = getOccupiedVoices(this, previousBarLine.indexInBar(previousBarLine));
            if (occupied.size() > 1) {
                for (Integer voice : occupied) {
                    int dir = (voice == 0 || voice == 2) ? 1 : -1;
                    reprocessColumn(this, voice, note.position.x, dir);
                }
            } else if (occupied.size() == 1) {
                Notation next = getFollowingBarLineInLayer(occupied.get(0), note.position.x);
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
     * accidentals are adjusted; without it only the shift is done. The notes of its letter after
     * it in its bar are spelled again first.
     */
    private void shiftFollowingNotes(Notation note) {
        resolveNotesSameLetterAfter(note);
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

    public static float gapX;
    public static float gapY;
    public static float shiftX;
    public static float shiftY;
    public static float labelOffsetY = unitSize * 4.0f;
    public int state = 0;

    /**/////////////////////////////////////////////////////////////////////////////////

    protected void adjustAccidentals(Notation note, boolean aIsAroundNote) {

        // get beat part durations of the note (pairs of beat index and duration)
        if (note == null || !note.selected) return;
        // The result is a flat list of (beat index, duration) pairs; index 0 holds the first beat
        // the note touches. Later loops depend on this even/odd layout.
        ArrayList<Integer> aBoundingDurations = getBeatPartDurations(note, 0, Settings.beatsInUnits);

        // find bar containing note
        Notation barl = getPrecedingBarLine(note.position.x);
        int aBarIndex = note.getBarIndex(barl);

        // find time signature effective at note's position
        TimeSignature timesig = getPrecedingTimeSignatureInLayer(note.voice, note.position.x);

        // get length of measure
        int aBarLength = getWidthForDuration(timesig);

        // find duration of one beat
        int aD = getNotationDuration(timesig, Settings.beatsInUnits);

        // figure out how many beats are in the measure
        int aBeatCount = aBarLength / aD;

        TreeMap<Integer, Integer> aBeatMap = new TreeMap<Integer, Integer>();

        for (int j = 0; j < aBeatCount; j++)
        {
        	// When the selected note has no beat parts, aBeatMap stays empty. Every later update
        	// then sees null for each beat, and only the guarded loop over aBetweenUnchanged copes
        	// with that.
        	if (!aBoundingDurations.isEmpty()) {

        		// beats before the first bounding beat take the bar's shortest duration,
        		// the others the duration of one beat
	        	if ((j + 1) < aBoundingDurations.get(0))
	        	{
	        		// Uses the bar's stored shortest durations, indexed by 0-based j, while the
	        		// map key is 1-based j + 1.
	        		aBeatMap.put((j+1), Score.shortestDurations.get(aBarIndex)[j]);
	        	}
	        	else {
	        		aBeatMap.put((j + 1), getNotationDuration(timesig, Settings.beatsInUnits));
	        	}
        	}
        }

        // get the note heads of all staves in the bar, except those of the note's own voice
        ArrayList<Notation> aNotesBetween = collectNotes(aBarIndex, barl, true, null, Settings.beatsInUnits);
        ArrayList<Notation> aBetweenUpdated = getUniqueNoteHeads(note.voice, barl);
        ArrayList<Notation> aBetweenUnchanged = new ArrayList<Notation>(aBetweenUpdated);
        // What remains are the note heads of other voices and staves, which can change the
        // smallest subdivision of each beat.
        aNotesBetween.removeAll(aBetweenUpdated);
        if (!aNotesBetween.isEmpty()) {

        	// update aBeatMap with new durations
        	for (Notation n : aNotesBetween)
        	{
            	ArrayList<Integer> aDurations = getBeatPartDurations(n, 0, Settings.beatsInUnits);
            	for (int m=0; m < aDurations.size(); m += 2) {
            		// Durations come as flat pairs of beat index and duration, so m steps by 2. A
            		// beat index missing from aBeatMap makes get return null, and the unboxing
            		// throws here.
            		if (aDurations.get(m+1) < aBeatMap.get(aDurations.get(m))) {
            			aBeatMap.put(aDurations.get(m), aDurations.get(m+1));
            		}
            	}
            	// update aBeatMap with new duration that takes the note's x offset
            	int aNoteOffset = computeOffsetAccumulated(n);
            	// Beat index is 1-based: the offset is rounded down to a whole beat, then 1 is
            	// added. With aD = 480 and an offset of 1000, 1000 % 480 = 40, (1000 - 40) / 480 =
            	// 2, so the note falls in beat 3.
            	int aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
            	// check if offset from start of the beat is smaller than the duration in aBeatMap
            	if (aNoteOffset % aD > 0 && (((int) aBeatMap.get(aBeatIndex)) > (aNoteOffset % aD))) {
            		// if so, update aBeatMap
            		aBeatMap.put(aBeatIndex, (aNoteOffset % aD));
            	}
            	// also, check if offset that takes into account this note's kind2 and offset is
            	// smaller than the duration in aBeatMap
            	if (((aNoteOffset % aD) + n.kind2) < aD) {
            		int aBoundingBeatEndPart = aD - ((aNoteOffset % aD) + n.kind2);
            		if (((aNoteOffset % aD) > 0) && (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatEndPart)) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
            		}
        		}
        	}
        }

    	// update beats x: the beat(s) between
        for (int j=0; j < aBoundingDurations.size(); j+=2)
        {
        	// get notes spanning a beat subdivision
        	ArrayList<Notation> aNotesSpanning = getNotationsWithBeat(note.voice, barl, aBoundingDurations.get(j), Settings.beatsInUnits);
        	for (Notation n : aNotesSpanning)
        	{
        		// remove updated note from aNoteSpanning
        		aBetweenUnchanged.remove(n);

        		// if aIsAroundNote, find beat index from the note's offset, otherwise
        		// from the offset shifted by note.kind2
        		int aNoteOffset = computeOffsetAccumulated(n);

        		int aBeatIndex;
        		// When aIsAroundNote is false, positions are shifted by the selected note's kind2,
        		// as if every later note were pushed back by that duration.
        		if (aIsAroundNote) {
        			aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
        		}
        		else {
        			aBeatIndex = (((note.kind2+aNoteOffset) - ((note.kind2+aNoteOffset) % aD)) / aD) + 1;
        		}

        		// check if the note's kind2 is smaller than the duration in aBeatMap
        		if (((int) aBeatMap.get(aBeatIndex)) > n.kind2) {
        			// if so, update aBeatMap
        			aBeatMap.put(aBeatIndex, n.kind2);
        		}

        		int aBoundingBeatStartPart;
        		if (aIsAroundNote) {
            		aBoundingBeatStartPart = aNoteOffset % aD;
        		}
        		else {
        			aBoundingBeatStartPart = (note.kind2+aNoteOffset) % aD;
        		}

        		// also, check if offset from start of the beat is
            	// smaller than the duration in aBeatMap
            	if (aBoundingBeatStartPart > 0) {

            		if (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatStartPart) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatStartPart);
            		}
        		}

            	// The gap left between the note's end and the next beat line. With aD = 480, a
            	// start part of 120 and kind2 = 240, (120 + 240) % 480 = 360, so 120 remains. A
            	// note that ends exactly on a beat line gives aD, not 0.
            	int aBoundingBeatEndPart = aD - (aBoundingBeatStartPart + n.kind2) % aD;
            	if (aIsAroundNote) {
            		aBeatIndex = ((aNoteOffset + n.kind2) - (aNoteOffset + n.kind2) % aD)/aD + 1;
            	}
            	else {
            		aBeatIndex = ((aNoteOffset + (note.kind2 + n.kind2)) - (aNoteOffset + (note.kind2 + n.kind2)) % aD)/aD + 1;
            	}
        		// The end can land past the last beat of the bar, so beats beyond aBeatCount are
        		// skipped. The aBeatMap.get below would otherwise return null and fail on
        		// unboxing.
        		if (aBoundingBeatEndPart > 0 && aBeatIndex <= aBeatCount)
        		{
            		if (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatEndPart) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
            		}
        		}
        	}
        }

        // Unlike the loops above, every map lookup here checks for null, so beats outside aBeatMap
        // are passed over.
        for (Notation n : aBetweenUnchanged)
        {
        	// get beat part durations
        	ArrayList<Integer> aDurations;
        	if (aIsAroundNote) {
        		aDurations = getBeatPartDurations(n, 0, Settings.beatsInUnits);
        	}
        	else {
        		aDurations = getBeatPartDurations(n, note.kind2, Settings.beatsInUnits);
        	}
        	// accumulated duration of the beat parts so far
        	int aFirstBounding = 0;
        	for (int j=0; j < aDurations.size(); j += 2)
            {
        		// get beat index
        		int aNoteOffset = computeOffsetAccumulated(n);
        		int aBeatIndex;
        		if (aIsAroundNote) {
        			aBeatIndex = (((aFirstBounding + aNoteOffset) - ((aFirstBounding + aNoteOffset) % aD)) / aD) + 1;
        		}
        		else {
        			aBeatIndex = (((aFirstBounding + aNoteOffset + note.kind2) - ((aFirstBounding + aNoteOffset + note.kind2) % aD)) / aD) + 1;
        		}
                if (aDurations.get(j+1) != null && aBeatMap.get(aBeatIndex) != null && aDurations.get(j+1) != null && aDurations.get(j+1) > 0 && aBeatMap.get(aBeatIndex) > aDurations.get(j+1))
                {
                	aBeatMap.put(aBeatIndex, aDurations.get(j+1));
                }
                if (aDurations.get(j+1) != null) aFirstBounding += aDurations.get(j+1);
            }

        	// update aBeatMap with new duration that takes the note's offset
        	int aNoteOffset = computeOffsetAccumulated(n);
        	int aBeatIndex;
        	int aBoundingBeatStartPart;
        	if (aIsAroundNote) {
        		aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
        		aBoundingBeatStartPart = aNoteOffset % aD;
        	}
        	else {
        		aBeatIndex = ((aNoteOffset + note.kind2 - ((aNoteOffset + note.kind2) % aD)) / aD) + 1;
        		aBoundingBeatStartPart = (aNoteOffset + note.kind2) % aD;
        	}
        	// check if offset from start of the beat is smaller than the duration in aBeatMap
        	if (aBeatMap.get(aBeatIndex) != null && (aBoundingBeatStartPart > 0) && (((int) aBeatMap.get(aBeatIndex)) > (aBoundingBeatStartPart))) {
        		// if so, update aBeatMap
        		aBeatMap.put(aBeatIndex, aBoundingBeatStartPart);
        	}

    		// get beat index of the note's end
        	int aBoundingBeatEndPart = aD - (aBoundingBeatStartPart + n.kind2) % aD;
        	if (aIsAroundNote) {
            	aBeatIndex = (((aNoteOffset + n.kind2) - ((aNoteOffset + n.kind2) % aD)) / aD) + 1;
        	}
        	else {
        		aBeatIndex = (((aNoteOffset + note.kind2 + n.kind2) - ((aNoteOffset + note.kind2 + n.kind2) % aD)) / aD) + 1;
        	}
    		if (aBeatMap.get(aBeatIndex) != null && (aBoundingBeatEndPart > 0) && aBeatIndex <= aBeatCount && (((int) aBeatMap.get(aBeatIndex)) > (aBoundingBeatEndPart)))
    		{
    			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
    		}
        }

        // update all the notes' placement
        for (Integer j : aBeatMap.keySet()) {
            Score.updateShortestDuration(null, barl, j, aBeatMap.get(j), true);
        }

    	// update all the elements
        if (aIsAroundNote) {

        	adjustWidthOfNotationsFromNotation(this, note.voice, note, aBarIndex, 0, Settings.beatsInUnits);
	        adjustWidthOfNotationsInOtherStaves(note, aBarIndex, selectedIndex, note.voice, null, Settings.beatsInUnits);
        }
        else {

        	adjustWidthOfNotationsFromNotation(this, note.voice, note, aBarIndex, note.kind2, Settings.beatsInUnits);
        	adjustWidthOfNotationsInOtherStaves(note, aBarIndex, selectedIndex, note.voice, null, Settings.beatsInUnits);
        }

    	// Runs last, after the notations from the note onward and those in other staves have been
    	// resized.
    	adjustWidthOfNotationsBeforeNotation(this, note.voice, note, aBarIndex, Settings.beatsInUnits);
    }

    /**
     * With aSelectedOnly every stave is collected; otherwise aStaffIndex is used, where -1 marks
     * an empty slot and each index is offset by 1000 for getStave. A null aStaffIndex throws when
     * aSelectedOnly is false.
     */
    protected ArrayList<Notation> collectNotes(int aBarIndex, Notation aBarArticulation, boolean aSelectedOnly, int[] aStaffIndex, boolean aIsAroundNote) {

    	ArrayList<Notation> aNotesSet = new ArrayList<Notation>();
    	ArrayList<Stave> aStaffList = new ArrayList<Stave>();

    	if (aSelectedOnly) {
    		for (int o=0; o < Score.get().staves.size(); o++) {
    			aStaffList.add(Score.get().getStave(o));
    		}
    	}
    	else {
    		for (int o=0; o < aStaffIndex.length; o++)
    		{
    			if (aStaffIndex[o] != -1) aStaffList.add(Score.get().getStave(aStaffIndex[o] + 1000));
    		}
    	}

	    for (Stave staff : aStaffList)
    	{
    		for (int i=0; i < staff.voiceCount; i++)
    		{
    			// get all individual noteheads of voice i in the bar
    			ArrayList<Notation> aNoteHeadSet = staff.getUniqueNoteHeads(i, aBarArticulation);
    			for (Notation n : aNoteHeadSet)
	    		{
	    			aNotesSet.add(n);
	    		}
	    	}
    	}

    	return aNotesSet;
    }

    protected void showErrorDialog(String aTitle, String aMessage, String aMessageExtra, final int aInstrumentIndex, InstrumentNonMidi aInstrument)
    {
    	if (aMessageExtra != null && aMessageExtra.length() > 0) aMessage += "\n\n" + aMessageExtra;

    	new AlertDialog.Builder(Settings.currentActivity)
    	.setIcon(R.drawable.ic_action_warning)
    	.setTitle(aTitle)
    	.setMessage(aMessage)
    	.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// remove playback settings for removed instrument
    			dialog.dismiss();

    	   		// get the instrument to delete
        		Stave aInstrument = Score.get().getStave(aInstrumentIndex);
        		if (!Settings.playbackSettings.isEmpty())
        			{
        				// The list is rebuilt without the entry at the removed instrument's index.
        				// Entries at or beyond the instrument count are dropped too.
        				int aPlaybackSettingIndex = Score.getStaveIndex(aInstrument);
        				int aSize = Score.getInstruments().size();
        				List aNewList = new ArrayList(Settings.playbackSettings.size());
        				for (int m=0; m < aPlaybackSettingIndex; m++) aNewList.add(Settings.playbackSettings.get(m));
        				for (int m=aPlaybackSettingIndex+1; m < aSize; m++) aNewList.add(Settings.playbackSettings.get(m));
        				Settings.playbackSettings.clear();	// delete all the stored settings
        				Settings.playbackSettings.addAll(aNewList);	// add back the settings except for the instrument deleted
        			}

	        	// delete instrument chosen
	        	deleteInstrument(aInstrument);
    	    }
        }).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {

            	dialog.dismiss();	// need to dismiss the warning window
        	}
        }).create().show();
    }

    // delete instrument from score
    protected void deleteInstrument(Stave aInstrument_THIS)
    {
    	if (aInstrument_THIS == null) return;

    	Score aScore = Score.get();
    	Map<Integer, Stave> aStaves = aScore.staves;

    	// The removed instrument's position in the staves map; every later stave moves down by
    	// lNum.
    	int aIndexToRemove = aInstrument_THIS.selectedIndex;

    	// prop value by which to reduce staff y
    	float aPropertyValue;

    	// find y shift
    	if (aInstrument_THIS.mode == 6)
    	{
	    	aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;

	    	// look to instrument after
	    	Stave aFollowingInstrument = Score.get().getStave(aInstrument_THIS.selectedIndex + 1);
	    	if (aFollowingInstrument != null)
	    	{
	    		aPropertyValue += (aFollowingInstrument.anchorY - aFollowingInstrument.scale);
	    	}
    	}
    	else if (aInstrument_THIS.mode == 7)
    	{
	    	aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;

	    	// look to instrument before
	    	Stave aPrecedingInstrument = Score.get().getStave(aInstrument_THIS.selectedIndex - 1);
	    	if (aPrecedingInstrument != null)
	    	{
	    		aPropertyValue += (aPrecedingInstrument.anchorY - aPrecedingInstrument.scale);
	    	}
    	}
    	else {
    		aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;
    	}

    	// number of instrument to delete
    	int lNum = 1;
    	// In mode 6 the count comes from clefGroup(5), so more than one stave can go at once.
    	if (aInstrument_THIS.mode == 6) lNum = clefGroup(5);

    	// Deletion goes ahead only if at least one stave would remain; otherwise a dialog offers
    	// to start a new score.
    	if (lNum != aStaves.size())	// make sure not trying to delete the only instrument present
    	{
    		// save instrument header from first stave boundary notations
    		Notation aInstrumentHeader = null;

			// save name of first instrument if deleting the first one
			Notation aLongInstrumentName = null;

			// The header and name label live on the first stave only. They are saved before the
			// shift so they can be placed on the stave that becomes first.
			if (aStaves.size() > 0 && aIndexToRemove == 0)
	    	{
				Stave aStave = (Stave) aStaves.get(0);

				// save instrument header for printing on the next instrument
				aInstrumentHeader = aStave.getPrecedingTempoNotation(aStave, Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001)) + Notation.widthOf(10100, new KeySignature(0L, 0L, 7, 0)) + Stave.gapX);
				aLongInstrumentName = aStave.getPrecedingTempoTextNotation(aStave, Score.noteStartX + Score.selectionWidth + Notation.widthOf(10000, Integer.valueOf(10001)) + Notation.widthOf(10100, new KeySignature(0L, 0L, 7, 0)) + Stave.gapX);
	    	}

    		// renumber and shift the instruments after the one(s) to be removed
    		for (int i = aIndexToRemove+lNum; i < aStaves.size(); i++)
        	{
    			Stave anInstrument = (Stave) aStaves.get(i);
    			// Indices are renumbered and y positions shifted before the map is rebuilt, so the
    			// staves keep consistent keys and coordinates.
    			anInstrument.selectedIndex = i-lNum;
    			anInstrument.setItemValue(anInstrument, i-lNum);

    			// call setters to effect changes
    			anInstrument.shiftOffsets(-aPropertyValue);
    			anInstrument.positionByType(anInstrument, -aPropertyValue);
    			anInstrument.layout();
        	}

			Map<Integer, Stave> aNewInstruments = new HashMap<Integer, Stave>();
    		Integer aInstrumentNumber = -1;
    		int aSkip = lNum;		// skip the instrument(s) to be removed
    		for (int y = 0; y < aStaves.size(); y++)
        	{
				if (y < aIndexToRemove)
	   	    	{
					aNewInstruments.put(y, aStaves.get(y));
	   		   	}
		    	else	// dealing with instruments after the one(s) to be removed
		    	{
		    		// Stops when the removed staves are the last ones, since nothing follows them
		    		// to copy.
		    		if (y==aIndexToRemove && aIndexToRemove == aStaves.size()-aSkip) break;

		    		// Staves after the removed range get keys lowered by aSkip, which keeps the
		    		// keys contiguous from 0.
		    		if (y>aIndexToRemove+aSkip-1)
		    		{
						aNewInstruments.put(y-aSkip, aStaves.get(y));
		    		}
		    	}
        	}
    		// if first instrument was deleted, the following instrument replaces it
    		// so update its boundary notations
    		if (aNewInstruments.size() > 0 && aIndexToRemove == 0)
    		{
    			// add the saved header to the new first instrument in the score
    			((Stave) aNewInstruments.get(0)).addNote(10400, (Articulation) aInstrumentHeader.value, 0, new PointF(Score.noteStartX, ((Stave) aNewInstruments.get(0)).staveY), -1, null, null, false, false, false, false, null);

    			// only add instrument name label if there is one present
    			if (aLongInstrumentName != null) ((Stave) aNewInstruments.get(0)).addNote(10403, ((String[]) aLongInstrumentName.value), 0, new PointF(Score.noteStartX, ((Stave) aNewInstruments.get(0)).staveY - Stave.labelOffsetY), -1, null, null, false, false, false, true, null);
    		}

    		// copy over instruments that remain
    		aScore.staves = aNewInstruments;

    		// update selection to first instrument
    		if (aScore.staves.size() > 0) {
    			Score.selectedBarNumber = 0;
    		}
    		else {
    			Score.selectedBarNumber = -1;
    		}
    		Settings.refreshViews();
    		Score.refreshScoreView();
    		
    		// Undo history is cleared, because earlier edits refer to the stave layout that has
    		// just changed.
    		HistoryUtil.clearHistory();
    	}
    	else
    	{

    		new AlertDialog.Builder(Settings.currentActivity)
	    	.setIcon(R.drawable.ic_action_warning)
	    	.setTitle("Deleting the only instrument!")
	    	.setMessage(Settings.activityContext.getString(R.string.dialog_instrument_delete_cant) + "\n\n" + Settings.activityContext.getString(R.string.dialog_instrument_delete_cant_warning))
	    	.setPositiveButton(R.string.dialog_create_new_score,new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which)
	    		{
	    			dialog.dismiss();
	    			Intent aIntent = new Intent(Settings.activityContext, NewScoreActivity.class);
	        		aIntent.putExtra("com.velmefen.scorefastfree.SelectedFile", "");
	        		Settings.activityContext.startActivity(aIntent);
	    	    }
	        }).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {

	            	dialog.dismiss();	// need to dismiss the warning window
	        	}
	        }).create().show();
    	}
    }

    protected boolean isSamePosition(Notation noteA, Notation noteB)
    {
    	return noteA.position.x == noteB.position.x && noteA.position.y == noteB.position.y;
    }

    public int getMidiNumberForY(float y)
    {
    	int aPitch = -1;
    	// An exact float key is rare, so the nearest stored height is used. In mode 10,
    	// nearestYKey returns y unchanged, and a missed lookup gives -1.
    	if (!floatToPitch.containsKey(y)) y = nearestYKey(y);
    	if (floatToPitch.containsKey(y)) aPitch = floatToPitch.get(y);
    	return aPitch;
    }

    protected int getMidiNumberForYAndPitch(float y, KeySignature defaultKeySignature)
    {
    	if (defaultKeySignature == null) return -1;

    	int aAccidentalValue = defaultKeySignature.getAccidentalType();
    	int aKeySignatureType = defaultKeySignature.getKeyValue();

    	int aPitch = -1;
    	if (!floatToPitch.containsKey(y)) y = nearestYKey(y);

    	// A height with no label means no pitch, even if floatToPitch has one.
    	if (!floatToLabel.containsKey(y)) return -1;

    	if (aKeySignatureType == 0 && floatToPitch.containsKey(y)) {
    		// if key signature value = 0, then just return that thing
			aPitch = floatToPitch.get(y);
		}
		else if (!isLetterValidForAccidental(floatToLabel.get(y), aKeySignatureType)) {
			// letter not affected by key signature
			if (floatToPitch.containsKey(y)) aPitch = floatToPitch.get(y);
		}
		else {
			// letter affected the key signature
			if (aKeySignatureType > 0 && aAccidentalValue == 0) {
	    		if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
	    	}
	    	else if (aKeySignatureType > 0 && aKeySignatureType < 5 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 5 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				// After raising the pitch by one, this case also raises pitch class 6 once more,
				// giving a double-sharp step. The 6- and 7-key cases below do the same for classes
				// 2 and 8.
				if (aPitch % 12 == 6) aPitch += 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 6 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				if (aPitch % 12 == 2) aPitch += 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 7 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				if (aPitch % 12 == 8) aPitch += 1;
			}
			// Negative key values lower every affected letter by one semitone, whatever the
			// accidental type.
			if (aKeySignatureType < 0) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) - 1;
			}
		}

    	return aPitch;
    }

    public float nearestYKey(float y)
    {
    	float aValue;
        float aNearestValue = y;

        if (mode == 10)
        {
        	// use exact value
        }
        else
        {
        aValue = Float.MAX_VALUE;
        // Linear scan over all stored heights. Ties keep the first key seen, and an empty map
        // returns y itself.
        for (float n : floatToPitch.keySet())
        {
        	float aDifference = Math.abs(y - n);
        	if (aDifference < aValue)
        	{
        		aValue = aDifference;
        		aNearestValue = n;
        	}
        }
        }

        return aNearestValue;
    }

    public float getYForMidiNumber(int aMidiNumber, KeySignature aKeySignature)
    {
    	float aValue = -1;

    	// if there's no MIDI number or mode is 10, use the stave's y
    	if (aMidiNumber == -1 || mode == 10)
    	{
    		aValue = staveY;
    	}
    	else
    	{
	    	if (aKeySignature != null)
	    	{
	    		String aLetterName = getLetterNameOfMidiNumber2(aMidiNumber, aKeySignature);

		    	// if letter name preserved and the pitch needs to be changed...
				if (aLetterName != null && aLetterName.length() == 2)
				{
					switch  (aLetterName.charAt(1))
					{
						case '#':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber-1))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber-1);
				    		}
				    		break;
						case 'b':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber+1))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber+1);
				    		}
				    		break;
						case 'n':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber);
				    		}
				    		break;
						case 's':
							// if MIDI number - 2 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber-2))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber-2);
				    		}
				    		break;
						case 'f':
							// if MIDI number + 2 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber+2))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber+2);
				    		}
				    		break;
					}
				}
				else if (aLetterName != null && aLetterName.length() == 0)
				{
	    			if (heightByIndex.containsKey(aMidiNumber))
		    		{
		    			aValue = heightByIndex.get(aMidiNumber);
		    		}
				}
				else
				{
	    			if (heightByIndex.containsKey(aMidiNumber))
		    		{
		    			aValue = heightByIndex.get(aMidiNumber);
		    		}
				}
	        }

	    	// if the value hasn't been found, keep looking for a valid one upward
	    	if (aValue == -1 && !heightByIndex.containsKey(aMidiNumber))
	    	{
	    		int aFound = -1;
				for (int i=1; aMidiNumber+i < 128; i++)
				{
					if (heightByIndex.containsKey(aMidiNumber+i)) {
						aFound = (i + aMidiNumber);
						break;
					}
				}
		    	if (aFound != -1) aValue = heightByIndex.get(aFound);
		    	else
				{
			    	// if aValue still hasn't been found, keep looking for a valid one downward
		    		aFound = -1;
		    		for (int i=1; aMidiNumber-i > -1; i++)
		    		{
		    			if (heightByIndex.containsKey(aMidiNumber-i)) {
		    				aFound = aMidiNumber-i;
		    				break;
		    			}
		    		}
					if (aFound != -1) aValue = heightByIndex.get(aFound);
				}
	    	}

	    	// -1 is returned as the failure value, so a real height of -1 cannot be told apart
	    	// from it.
	    	if (aValue == -1)
	    	{
	    		Log.e("Stave", "getYAtMidiNumber() :: Problem calculating Y!");
	    	}
    	}
    	
    	return aValue;
    }

    public String getLetterNameOfMidiNumber2(int aMidiNumber, KeySignature aKeySignature)
    {
    	String aLetterName = "";
    	if (aMidiNumber > -1)
    	{
    		// find the pitch class
    		int aMidiModuloOctave = aMidiNumber % 12;

    		if (aKeySignature != null)
    		{
	    		// find which table to map to by looking at the accidental type
	    		if (aKeySignature.getAccidentalType() == 0)
		    	{
	        		// look in the table for accidental type 0 and get letter name for MIDI number
		    		aLetterName = KeySignature.letterNamesByKey.get(aKeySignature.getKeyValue())[aMidiModuloOctave];

		    	}
		    	else if (aKeySignature.getAccidentalType() == 1)
		    	{
		    		// look in the table for accidental type 1 and get letter name for MIDI number
		    		aLetterName = KeySignature.altLetterNamesByKey.get(aKeySignature.getKeyValue())[aMidiModuloOctave];

		    	}
    		}

    		// Names shorter than two characters are logged as errors but still returned; callers
    		// treat an empty name as "use the exact height".
    		if (aLetterName.length() < 2) Log.e("Stave", "getLetterNameOfMidiNumber() :: Problem calculating letter name OR accidental suffix - aLetterName = " + aLetterName);
    	}

    	return aLetterName;
    }

    protected static boolean isLetterValidForAccidental(String aLetterName, int aKeySignatureValue)
    {
    	boolean aValid = false;
    	// Only a bare single-letter name can count; names with a suffix always return false.
    	if (aLetterName != null && aLetterName.length() == 1)
    	{
	    	// Positive values count sharps and negative values count flats. Each case lists which
	    	// letters that key alters, and unlisted values return false.
	    	switch (aKeySignatureValue)
	    	{
		    	case 7:	// B#
			    	aValid = true;
			    	break;
		    	case 6: // E#
		    		if (!aLetterName.equalsIgnoreCase("B")) aValid = true;
					break;
		    	case 5: // A#
			    	if (!aLetterName.equalsIgnoreCase("B") && !aLetterName.equalsIgnoreCase("E")) aValid = true;
					break;
		    	case 4: // D#
		    		if (!aLetterName.equalsIgnoreCase("B") && !aLetterName.equalsIgnoreCase("E") && !aLetterName.equalsIgnoreCase("A")) aValid = true;
					break;
		    	case 3: // G#
		    		if (aLetterName.equalsIgnoreCase("F") || aLetterName.equalsIgnoreCase("C") || aLetterName.equalsIgnoreCase("G")) aValid = true;
					break;
		    	case 2: // C#
			    	if (aLetterName.equalsIgnoreCase("F") || aLetterName.equalsIgnoreCase("C")) aValid = true;
					break;
		    	case 1: // F#
			    	if (aLetterName.equalsIgnoreCase("F")) aValid = true;
					break;
		    	case -1: // Bb
			    	if (aLetterName.equalsIgnoreCase("B")) aValid = true;
					break;
		    	case -2:	// Eb
			    	if (aLetterName.equalsIgnoreCase("B") || aLetterName.equalsIgnoreCase("E")) aValid = true;
					break;
		    	case -3:	// Ab
			    	if (aLetterName.equalsIgnoreCase("B") || aLetterName.equalsIgnoreCase("E") || aLetterName.equalsIgnoreCase("A")) aValid = true;
					break;
		    	case -4: // Db
			    	if (!aLetterName.equalsIgnoreCase("F") && !aLetterName.equalsIgnoreCase("C") && !aLetterName.equalsIgnoreCase("G")) aValid = true;
					break;
		    	case -5:	// Gb
			    	if (!aLetterName.equalsIgnoreCase("F") && !aLetterName.equalsIgnoreCase("C")) aValid = true;
					break;
		    	case -6:	// Cb
			    	if (!aLetterName.equalsIgnoreCase("F")) aValid = true;
					break;
		    	case -7: // Fb
			    	aValid = true;
			    	break;
		    }
    	}
    	return aValid;
    }

    /**
     * Returns true if a particular note is in the key of the stave, false otherwise.
     * @param pitchName e.g. "Cn" or "G#".
     * @param key Stave key.
     * @return True if note is in key, false otherwise.
     */
    public static boolean isAccidentalInKey(String pitchName, int key) {
        // Only two-character names are judged, a letter followed by 'n', 'b' or '#'. Null, shorter
        // or longer names are never in key.
        if (pitchName == null || pitchName.length() != 2)
            return false;

        char letter = pitchName.charAt(0);
        char accidental = pitchName.charAt(1);
        boolean inKey = false;

        // A positive key counts sharps and a negative key counts flats. Any key outside -7..7
        // matches no case and returns false. For example, with key 2, "F#" and "C#" are in key,
        // but "Fn" and "Cb" are not.
        switch (key) {
            case -7:
                switch (accidental) {
                    case 'b':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                            case 'G':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;

                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -6:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'G':
                            case 'C':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -5:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'G':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -4:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'F':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -3:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -2:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -1:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                            case 'A':
                            case 'E':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            // With no sharps or flats, every natural is in key and every altered note is out of
            // key, whatever the letter.
            case 0:
                switch (accidental) {
                    case 'n':
                        inKey = true;
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 1:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 2:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'B':
                            case 'D':
                            case 'E':
                            case 'G':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 3:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'D':
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'G':
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 4:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 5:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 6:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                            case 'E':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 7:
                switch (accidental) {
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
        }

        return inKey;
    }

    public String getLabel(float line) {
        String label = "";
        // The lookup needs an exact float match on the boxed key, so a line that differs by
        // rounding gets the empty label.
        if (floatToSymbol.containsKey(line))
            label = floatToSymbol.get(line);
        return label;
    }

    /**
     * Returns a note in this stave with the same name (C, D, E, F, G, A, B) as a reference note.
     * It only searches tied notes lying between the preceding note and the reference note.
     * If there are more than 1 notes of the same name, only the last relative to the reference note is returned.
     * @param aRefNote Reference note.
     * @return A note whose name matches that of the reference note. Null if there are no notes with the same name.
     */
    public Notation findPrevSameLetter(Notation aRefNote) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                String refNoteLetter = refNoteName.substring(0, 1);
                // Candidates must lie strictly between this preceding notation and the reference
                // note, so ties from before that notation are ignored.
                Notation prevNote = getPrecedingBarLineInLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                // Only the reference note's own voice is searched.
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        String theNoteName = theNote.pitchName;
                        if (theNoteName != null) {
                            if (theNoteName.length() == 2) {
                                float theNoteX = theNote.position.x;
                                String theNoteLetter = theNoteName.substring(0, 1);
                                float theNoteDistance2 = theNoteX;
                                // Both bounds are strict, so a tied note at exactly the same x as
                                // the preceding notation or the reference is skipped.
                                if (theNoteDistance2 > prevNote.position.x && theNoteDistance2 < refNoteX) {
                                    // With >=, a later note in map order at an equal x replaces an
                                    // earlier one, so the last candidate found wins ties.
                                    if (theNoteDistance2 >= prevNoteDistance2) {
                                        // Only the letter is compared, case-insensitively, so a
                                        // different accidental on the same letter still matches.
                                        if (refNoteLetter.equalsIgnoreCase(theNoteLetter)) {
                                            sameLetterNote = theNote;
                                            prevNoteDistance2 = theNoteDistance2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return sameLetterNote;
    }

    /**
     * Returns the last tied note in this stave that lies between the preceding note and a reference note
     * and has the same pitch name (letter and accidental) as the reference note.
     * @param aRefNote Reference note.
     * @return A note whose name matches that of the reference note. Null if there are no notes with the same name.
     */
    protected Notation findNextSameLetter(Notation aRefNote) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                Notation prevNote = getPrecedingBarLineInLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        float theNoteX = theNote.position.x;
                        float theNoteDistance2 = theNoteX;
                        String theNoteName = theNote.pitchName;
                        // Here the full two-character name is compared, so letter and accidental
                        // must both match, ignoring case.
                        if ((theNoteDistance2 > prevNote.position.x) &&
                                (theNoteDistance2 < refNoteX) &&
                                (theNoteDistance2 >= prevNoteDistance2) &&
                                (theNoteName != null) &&
                                (theNoteName.length() == 2) &&
                                (refNoteName.equalsIgnoreCase(theNoteName))) {
                            sameLetterNote = theNote;
                            prevNoteDistance2 = theNoteDistance2;
                        }
                    }
                }
            }
        }
        return sameLetterNote;
    }

    /**
     * Returns the last tied note in this stave that lies between the preceding note and a reference note
     * and has the same letter (C, D, E, F, G, A, B) but a different accidental than the reference note.
     * @param aRefNote Reference note.
     * @param aDontProcess Note to skip. May be null.
     * @return A matching note. Null if there is none.
     */
    protected Notation findNextDifferentLetter(Notation aRefNote, Notation aDontProcess) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                String refNoteLetter = refNoteName.substring(0, 1);
                String refAccidental = refNoteName.substring(1, 2);
                Notation prevNote = getPrecedingBarLineInLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    // The skipped note is compared with equals, so any note equal to it is
                    // excluded too.
                    if ((aDontProcess == null) || (!aDontProcess.equals(theNote))) {
                        if (theNote.isTied) {
                            float theNoteX = theNote.position.x;
                            String theNoteName = theNote.pitchName;
                            if (theNoteName != null) {
                                if (theNoteName.length() == 2) {
                                    String theNoteLetter = theNoteName.substring(0, 1);
                                    String theNotePrefix = theNoteName.substring(1, 2);
                                    float theNoteDistance2 = theNoteX;
                                    if (theNoteDistance2 > prevNote.position.x && theNoteDistance2 < refNoteX) {
                                        if (theNoteDistance2 >= prevNoteDistance2) {
                                            // The letter must match and the accidental must
                                            // differ. For example, with reference "Fn", a tied
                                            // "F#" matches but "Fn" does not.
                                            if (refNoteLetter.equalsIgnoreCase(theNoteLetter) &&
                                                    !refAccidental.equalsIgnoreCase(theNotePrefix)) {
                                                sameLetterNote = theNote;
                                                prevNoteDistance2 = theNoteDistance2;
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
        return sameLetterNote;
    }

    /**
     * Return a list of TIED notes with the same letter (A, B, C, D, E, F, G) and which are located after
     * a reference note and before the following note in the musical score.
     *
     * @param aRefNote Reference note.
     * @return List of TIED notes. Null if there were no notes with the same base letter after the note.
     */
    public ArrayList<Notation> getNotesSameLetterAfter(Notation aRefNote) {
        ArrayList<Notation> sameLetterNotes = null;
        // Names that are not exactly two characters yield null rather than an empty list.
        if (aRefNote.pitchName == null)
            return null;
        if (aRefNote.pitchName.length() != 2)
            return null;
        String refNoteBaseLetter = aRefNote.pitchName.substring(0, 1);
        float refNoteX = aRefNote.position.x;
        if (refNoteBaseLetter != null) {
            if (refNoteBaseLetter.length() == 1) {
                // When no following notation exists, 100000000 stands in as the upper bound, so
                // everything right of the reference qualifies.
                Notation nextNote = getFollowingBarLineInLayer(aRefNote.voice, refNoteX);
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        if (theNote.pitchName != null) {
                            if (theNote.pitchName.length() == 2) {
                                float theNoteX = theNote.position.x;
                                String theNoteBaseLetter = theNote.pitchName.substring(0, 1);
                                // Both bounds are strict, so notes at the reference x or the
                                // following notation's x are excluded.
                                if ((theNoteX < (nextNote != null ? nextNote.position.x : 100000000)) &&
                                        (theNoteX > refNoteX)) {
                                    if (theNoteBaseLetter != null) {
                                        if (theNoteBaseLetter.length() == 1) {
                                            if (refNoteBaseLetter.equalsIgnoreCase(theNoteBaseLetter)) {
                                                if (sameLetterNotes != null)
                                                    sameLetterNotes.add(theNote);
                                                else {
                                                    // The list is created lazily, so callers get null,
                                                    // never an empty list, when nothing matches.
                                                    sameLetterNotes = new ArrayList();
                                                    sameLetterNotes.add(theNote);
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
        if (sameLetterNotes != null)
            Collections.sort(sameLetterNotes);
        return sameLetterNotes;
    }

    /** Spells the notes of aRefNote's letter after it in its bar again, as entry spells a note. */
    public void resolveNotesSameLetterAfter(Notation aRefNote) {
        ArrayList<Notation> notes = getNotesSameLetterAfter(aRefNote);
        if (notes != null) {
            for (Notation n : notes) {
                n.resolveAccidental(this, n, getPrecedingKeySignatureInLayer(n.voice, n.position.x));
            }
        }
    }

    /**
     * Checks whether a position lies on the grid, i.e. its distance from staveY is
     * within 1% of a multiple of unitSize.
     *
     * @param line Vertical position.
     * @return True if the position is aligned to the grid, false otherwise.
     */
    public boolean isAlignedToGrid(float line) {
        float delta = 0;
        // The distance is taken as an absolute value so positions above and below staveY are
        // treated alike.
        if (line > staveY) {
            delta = line - staveY;
        } else if (line < staveY) {
            delta = staveY - line;
        }
        // Example: with unitSize 10, staveY 100 and line 129.95, delta is 29.95 % 10 = 9.95. Then
        // 10 - 9.95 = 0.05 is within 0.1, so the line counts as aligned.
        delta = (float) delta % unitSize;
        // Delta is close to zero or to a whole unit.
        return (delta <= (unitSize * 0.01f)) || (unitSize - delta <= (unitSize * 0.01f));
    }

    /**
     * Returns a signed distance from the baseline: positive above it and negative below it. The
     * baseline sits two units below staveY unless mode is 10. Example: with staveY 100 and
     * unitSize 10, the baseline is 120, so line 110 gives 10 and line 130 gives -10.
     */
    protected float getOffsetFromBaseline(float line) {
        float delta = 0;
        float baseline = staveY + unitSize * 2;
        if (mode == 10)
            baseline = staveY;
        if (line > baseline) {
            delta = line - baseline;
            delta *= -1;
        } else if (line < baseline) {
            delta = baseline - line;
        }
        return delta;
    }

    /**
     * Finds the notation in a layer that is closest before a horizontal position, ignoring kind 10403.
     *
     * @param currentLayer Layer index.
     * @param lineNumber Horizontal position.
     * @return Notation immediately before the position. Null if there was none.
     */
    public Notation findNoteBeforeInStaff(int currentLayer, float lineNumber) {
        Notation prevNote = null;
        // Starting at 0 means notations at negative x are never returned, while one at exactly 0
        // can be.
        float prevNoteX = 0;
        // The layer index goes through wrapStaveIndex before indexing bars.
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                float theNoteX = theNote.position.x;
                if (theNoteX < lineNumber) {
                    // With >=, a later entry at the same x replaces an earlier one.
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findNoteBeforeExcluding(int currentLayer, float lineNumber, int noteType) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            // Both kind 10403 and the caller's kind are skipped.
            if (theNote.kind != 10403 && theNote.kind != noteType) {
                float theNoteX = theNote.position.x;

                if (theNoteX < lineNumber) {
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }

    protected Notation findNoteBeforeAnyStaff(float line) {
        Notation prevNote = null;
        float prevNoteX = 0;
        // This covers voices 0 to voiceCount - 1, so bars must hold at least voiceCount maps.
        for (int staffIndex = 0; staffIndex < voiceCount; staffIndex++) {
            for (Notation theNote : bars.get(staffIndex).values()) {
                if (theNote.kind != 10403) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < line) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findNoteAfterInStaff(int currentLayer, float lineNumber) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                float theNoteX = theNote.position.x;
                // Only positions strictly to the right count. With a strict <, the first entry
                // found at the nearest x is kept on ties.
                if (theNoteX > lineNumber) {
                    float absDistanceToNextNote = theNoteX - lineNumber;
                    if (absDistanceToNextNote < cpDistanceToNextNote) {
                        cpDistanceToNextNote = absDistanceToNextNote;
                        nextNote = theNote;
                    }
                }
            }
        }
        return nextNote;
    }

    public Notation findNoteAfterExcluding(int currentLayer, float lineNumber, int noteType) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                if (theNote.kind != noteType) {
                    float theNoteX = theNote.position.x;

                    if (theNoteX > lineNumber) {
                        float absDistanceToNextNote = theNoteX - lineNumber;
                        if (absDistanceToNextNote < cpDistanceToNextNote) {
                            cpDistanceToNextNote = absDistanceToNextNote;
                            nextNote = theNote;
                        }
                    }
                }
            }
        }
        return nextNote;
    }

    protected Notation findNoteAfterAnyStaff(float line) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                if (theNote.kind != 10403) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX > line) {
                        float absDistanceToNextNote = theNoteX - line;
                        if (absDistanceToNextNote < cpDistanceToNextNote) {
                            cpDistanceToNextNote = absDistanceToNextNote;
                            nextNote = theNote;
                        }
                    }
                }
            }
        }
        return nextNote;
    }

    public Notation findRestingNoteBefore(int layer, float atPx) {
        float prevDistance = 0;
        Notation prevNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            // Here "resting" means the selected flag is set. Kind is not checked.
            if (theNote.selected)
                if (theNote.position.x < atPx)
                    if (theNote.position.x >= prevDistance) {
                        prevNote = theNote;
                        prevDistance = theNote.position.x;
                    }
        }
        return prevNote;
    }

    protected Notation findTiedNoteOfType(int currentLayer, float atPx, int noteType) {
        // The match is made on index, not kind. First the resting notation itself is tested, then
        // the notations simultaneous with it.
        Notation theNote = findRestingNoteBefore(currentLayer, atPx);
        if (theNote != null) {
            if (theNote.index == noteType)
                return theNote;
            ArrayList<Notation> notes = getSimultaneousNotations2(theNote);
            if (notes != null) {
                if (!notes.isEmpty()) {
                    Iterator<Notation> iterator = notes.iterator();
                    while (iterator.hasNext()) {
                        theNote = iterator.next();
                        if (theNote.index == noteType) {
                            return theNote;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Notation findClosestBeforeOfType(int layer, float atPx, int noteType) {
        float prevDistance = Float.MAX_VALUE;
        Notation prevNote = null;
        // A copy is sorted, so bars is left untouched. The strict < keeps the first match in
        // sorted order when distances tie.
        List<Notation> lNotes = new ArrayList<Notation>(bars.get(wrapStaveIndex(layer)).values());
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            // Only tied notations whose index equals noteType and that lie strictly before atPx
            // qualify.
            if (theNote.isTied)
                if (theNote.index == noteType) {
                    if (theNote.position.x < atPx) {
                        float thisDistance = atPx - theNote.position.x;
                        if (thisDistance < prevDistance) {
                            prevNote = theNote;
                            prevDistance = thisDistance;
                        }
                    }
                }
        }
        if (prevNote == null)
            return null;
        else
            return prevNote;
    }

    public Notation findRestingNoteAfter(int layer, float atPx) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            if (theNote.kind == 0 || theNote.kind == 500)
                if (theNote.position.x > atPx) {
                    float thisDistance = theNote.position.x - atPx;
                    if (thisDistance < nextDistance) {
                        nextNote = theNote;
                        nextDistance = thisDistance;
                    }
                }
        }
        return nextNote;
    }

    protected Notation findRestingNoteAfterBounded(int layer, float atPx) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // The search is capped at the next 10310 notation. Without one, there is no upper bound.
        Notation eNextNote = getFollowingBarLineInLayer(wrapStaveIndex(layer), atPx);
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.kind == 0 || theNote.kind == 500)
                if (theNote.position.x > atPx)
                    if ((eNextNote == null) || (theNote.position.x < eNextNote.position.x)) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
        }
        return nextNote;
    }

    public Notation findClosestAfterOfType(int layer, float atPx, int noteType) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // Sorting a copy keeps the map unchanged. Here layer is used as given, without
        // wrapStaveIndex.
        List<Notation> lNotes = new ArrayList<Notation>(bars.get(layer).values());
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            if (theNote.isTied) {
                if (theNote.index == noteType) {
                    if (theNote.position.x > atPx) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
                }
            }
        }
        if (nextNote == null)
            return null;
        else
            return nextNote;
    }

    protected Notation findClosestAfterInList(int layer, float atPx, int noteType, List<Notation> lNotes) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // This sorts the caller's list in place, so the caller sees the new order after the call.
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            if (theNote.isTied) {
                if (theNote.index == noteType) {
                    if (theNote.position.x > atPx) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
                }
            }
        }
        if (nextNote == null)
            return null;
        else
            return nextNote;
    }

    //Attempts to locate the end note of a tie.
    public Notation getTieEnd(Notation aNote) {
        Notation tiedToNote = null;

        if (aNote.drawCommands != null) {
            // A start marker 10500 on this note is paired with an end marker 10501 on the nearest
            // later tied note of the same index and voice. If that note lacks 10501, null is
            // returned.
            if (aNote.drawCommands.contains(10500)) {
                tiedToNote = findClosestAfterOfType(aNote.voice, aNote.position.x, aNote.index);
                if (tiedToNote != null) {
                    if (tiedToNote.drawCommands != null) {
                        if (tiedToNote.drawCommands.contains(10501))
                            return tiedToNote;
                    }
                }
            }
        }
        return null;
    }

    public Notation getTieEndInList(Notation aNote, List<Notation> lNotes) {
        Notation tiedToNote = null;

        if (aNote.drawCommands != null) {
            if (aNote.drawCommands.contains(10500)) {
                // Same pairing as getTieEnd, but candidates come from the caller's list, which
                // gets sorted.
                tiedToNote = findClosestAfterInList(aNote.voice, aNote.position.x, aNote.index, lNotes);
                if (tiedToNote != null) {
                    if (tiedToNote.drawCommands != null) {
                        if (tiedToNote.drawCommands.contains(10501))
                            return tiedToNote;
                    }
                }
            }
        }
        return null;
    }

    //Attempts to locate the start note of a tie.
    public Notation getTieStart(Notation aNote) {
        Notation tiedFromNote = null;

        if (aNote.drawCommands != null) {
            // This mirrors getTieEnd: an end marker 10501 here must meet a start marker 10500 on
            // the nearest earlier tied note of the same index.
            if (aNote.drawCommands.contains(10501)) {
                tiedFromNote = findClosestBeforeOfType(aNote.voice, aNote.position.x, aNote.index);
                if (tiedFromNote != null) {
                    if (tiedFromNote.drawCommands != null) {
                        if (tiedFromNote.drawCommands.contains(10500))
                            return tiedFromNote;
                    }
                }
            }
        }
        return null;
    }

    //Locate the first note that started the chain of tied notes
    public Notation getNoteAtStartOfTie2(Notation aTiedNote) {
        Notation previousNote = null;
        // Only kind 0 notations with draw commands are considered.
        if ((aTiedNote != null) && (aTiedNote.kind == 0) && (aTiedNote.drawCommands != null)) {
            // A note that starts a tie without ending one is the chain's first note, so it is
            // returned as is.
            if (aTiedNote.drawCommands.contains(10500) && !aTiedNote.drawCommands.contains(10501))
                previousNote = aTiedNote;
            else {
                //The note is not the first to start a tie
                if (aTiedNote.drawCommands.contains(10501)) {
                    previousNote = findClosestBeforeOfType(aTiedNote.voice, aTiedNote.position.x, aTiedNote.index);
                    // Each step moves to a notation strictly left of the current one, so the walk
                    // ends. It stops at the first note carrying 10500 without 10501.
                    while ((previousNote != null)) {
                        if ((previousNote.drawCommands != null) &&
                                (previousNote.drawCommands.contains(10500)) &&
                                (!previousNote.drawCommands.contains(10501))) {
                            break;
                        } else if ((previousNote.drawCommands != null) && previousNote.drawCommands.contains(10501)) {
                            previousNote = findClosestBeforeOfType(previousNote.voice, previousNote.position.x, previousNote.index);
                        } else {
                            // A note on the walk that carries no end marker breaks the chain, so
                            // null is returned rather than a partial start.
                            previousNote = null; //There is an error
                            Log.e("Stave", "getNoteAtStartOfTie() :: previousNote is not part of the tie. Fix!!!");
                            break;
                        }
                    }
                    if (previousNote == null)
                        return null;
                    else
                        return previousNote;
                }
                // Reached when the note carries 10500 together with 10501 on one path, or neither
                // marker. The result is then null.
                Log.e("Stave", "getNoteAtStartOfTie() :: No previous tie decorations were found. Fix!!!");
            }
        } else
            Log.e("Stave", "getNoteAtStartOfTie() :: Something wrong with aTiedNote. Not a note that is part of a tie? Fix!!!");
        return previousNote;
    }

    /**
     * Builds the chain only from its first note: kind 0, carrying 10500 but not 10501. In any
     * other case the list is empty, never null.
     */
    public ArrayList<Notation> getTiedNoteChain(Notation aTiedNote) {
        ArrayList<Notation> lTiedNotes = new ArrayList<Notation>();
        if (aTiedNote != null)
            if (aTiedNote.kind == 0)
                if (aTiedNote.drawCommands != null)
                    if (aTiedNote.drawCommands.contains(10500)) {
                        if (!aTiedNote.drawCommands.contains(10501)) {
                            //The note is the first to start the tie
                            lTiedNotes.add(aTiedNote);
                            Notation nextNote = getTieEnd(aTiedNote);
                            // Each getTieEnd step returns a notation strictly right of the last
                            // one, so the loop ends.
                            while (true) {
                                if (nextNote != null) {
                                    lTiedNotes.add(nextNote);
                                    // drawCommands is non-null here, because getTieEnd only
                                    // returns notes whose draw commands contain 10501.
                                    if (nextNote.drawCommands.contains(10500)) {
                                        nextNote = getTieEnd(nextNote);
                                    } else {
                                        break;
                                    }
                                } else
                                    break;
                            }
                        }
                    }
        return lTiedNotes;
    }

    public Notation findHeldNoteBefore(int layer, float atPx) {
        float distance = 0;
        Notation holdingNote = null;
        // Layer is used as given, without wrapStaveIndex. Tied notes at negative x are never
        // found, since the distance starts at 0.
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.isTied) {
                if (theNote.position.x < atPx)
                    if (theNote.position.x >= distance) {
                        holdingNote = theNote;
                        distance = theNote.position.x;
                    }
            }
        }
        return holdingNote;
    }

    /**
     * Finds the closest tied note after a position.
     *
     * @param layer Layer index.
     * @param atPx Horizontal position.
     * @return Closest tied note after the position. Null if there was none.
     */
    public Notation findHeldNoteAfter(int layer, float atPx) {
        float distance = Float.MAX_VALUE;
        Notation holdingNote = null;
        // The strict < keeps the first tied note found at the nearest x.
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.isTied) {
                if (theNote.position.x > atPx) {
                    float thisDistance = theNote.position.x - atPx;
                    if (thisDistance < distance) {
                        holdingNote = theNote;
                        distance = thisDistance;
                    }
                }
            }
        }
        return holdingNote;
    }

    protected Notation findGraceNoteBeforeAnyStaff(float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                // Only kind 10700 counts. The latest x strictly before atPx across all voices
                // wins, with later voices winning ties.
                if (theNote.kind == 10700) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < atPx) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findChordNoteBeforeAnyStaff(float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                // Same search as for grace notes, but for kind 10600.
                if (theNote.kind == 10600) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < atPx) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findDecorationNoteBefore(int layer, float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            // Only kind 10000 in the wrapped layer counts. Entries at negative x are never
            // returned.
            if (theNote.kind == 10000) {
                float theNoteX = theNote.position.x;
                if (theNoteX < atPx) {
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }
    public int baseMarginLyric = 0;

    // kind 10100: key signature
    protected Notation getPrecedingKeySignatureNotation(float xPosition) {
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
        Notation element = getPrecedingKeySignatureNotation(xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    // returns only the element from layer
    public Notation getPrecedingKeySignatureNotationInLayer(int voiceIndex, float xPosition) {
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
        Notation element = getPrecedingKeySignatureNotationInLayer(voiceIndex, xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    /**
     * The nearest key signature strictly to the right of xPosition, across all layers. On equal
     * distance the first one met wins because the test is a strict <. With no match it returns
     * null.
     */
    public Notation getFollowingKeySignatureNotation(float xPosition) {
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
        Notation element = getFollowingKeySignatureNotation(xPosition);
        return element != null ? (KeySignature) element.value : null;
    }

    // returns only the element from layer
    protected Notation getFollowingKeySignatureNotationInLayer(int voiceIndex, float xPosition) {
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
        Notation found = getFollowingKeySignatureNotationInLayer(voiceIndex, xPosition);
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
        Notation found = getFollowingKeySignatureNotation(xPosition);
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
    protected Notation getPrecedingTimeSignatureNotationInLayer(int voiceIndex, float xPosition) {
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
        Notation element = getPrecedingTimeSignatureNotationInLayer(voiceIndex, xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    protected Notation getPrecedingTimeSignatureNotation(float xPosition) {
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
        Notation element = getPrecedingTimeSignatureNotation(xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    // returns only the element from layer
    public Notation getFollowingTimeSignatureNotationInLayer(int voiceIndex, float xPosition) {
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

    public Notation getFollowingTimeSignatureNotation(float xPosition) {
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
        Notation element = getFollowingTimeSignatureNotation(xPosition);
        return element != null ? (TimeSignature) element.value : null;
    }

    // following time signature in the layer, only if it lies in the given bar
    public Notation getFollowingTimeSignatureNotationInBar(int voiceIndex, float xPosition, int bar) {
        Notation found = getFollowingTimeSignatureNotationInLayer(voiceIndex, xPosition);
        if (found != null) {
            Notation barline = getPrecedingBarLineInLayer(voiceIndex, found.position.x);
            if (barline != null && barline.barOf(barline) == bar) {
                return found;
            }
        }
        return null;
    }

    // following time signature in any layer, only if it lies in the given bar of its own layer
    protected Notation getFollowingTimeSignatureNotationInBar(float xPosition, int bar) {
        // The bar line is looked up in the layer of the found element (found.voice), so the bar
        // number comes from that element's own layer.
        Notation found = getFollowingTimeSignatureNotation(xPosition);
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
    public Notation getPrecedingTempoNotation(Stave stave, float xPosition) {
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
    public Notation getTempoNotation(Stave stave, float xPosition) {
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

    public Notation getPrecedingTempoTextNotation(Stave stave, float xPosition) {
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
    public Notation getTempoTextNotation(Stave stave, float xPosition) {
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
                List<Integer> decorations = barLine.drawCommands;
                if (decorations == null) {
                    decorations = new ArrayList<>();
                }
                List<Integer> previousDecorations = previous.drawCommands;
                if (previousDecorations != null) {
                    // bar numbers are stored as negative values
                    for (Integer number : previousDecorations) {
                        if (number.intValue() < 0) {
                            if (!decorations.contains(number.intValue() - 1)) {
                                decorations.add(Integer.valueOf(number.intValue() - 1));
                                // The list is stored back only when a number is added. A fresh
                                // empty list is otherwise dropped.
                                barLine.drawCommands = decorations;
                            }
                            return;
                        }
                    }
                    return;
                }
                Log.e("Stave",
                        "updateBarLineBarNumber() :: previousBarLineNotationDecorations is null. Should never happen!!!");
            } else {
                List<Integer> decorations = barLine.drawCommands;
                if (decorations == null) {
                    decorations = new ArrayList<>();
                }
                if (!decorations.contains(-1)) {
                    decorations.add(Integer.valueOf(-1));
                    barLine.drawCommands = decorations;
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
                    Notation last = getLastElement(Score.instance().getStaveByIndex(number));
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
     * halfWidth (the quarter-note ticks). A beat unit not listed, or a null signature, gives -1.
     */
    public int getWidthForDuration(TimeSignature timeSignature) {
        int result = -1;
        if (timeSignature != null) {
            int beats = timeSignature.getBeats();
            switch (timeSignature.getBeatUnit()) {
                case 1:
                    result = Notation.breveWidth * beats;
                    break;
                case 2:
                    result = Notation.kindTwo * beats;
                    break;
                case 4:
                    result = Notation.halfWidth * beats;
                    break;
                case 8:
                    result = Notation.kindFour * beats;
                    break;
                case 16:
                    result = Notation.eighthWidth * beats;
                    break;
                case 32:
                    result = Notation.kindSix * beats;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    // duration of the elements in front of the element within its bar, plus the extra if positive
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
                    offset += nucleus.kind2;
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
                    offset += nucleus.kind2;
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
	
	/**
	 * Sums kind2 of the resting notes in a voice from x onward. Each step searches again from the
	 * last x, and notations sharing an x are counted once.
	 */
	public int sumDurationAt(int voice, float x) {
		int sum = 0;
		float xPosition = -1;
		Notation notation = findRestingNoteAfterBounded(voice, x);
		if(notation != null) {
			// If no notation lies after x the result is 0. The loop ends only when the bounded
			// search returns null.
			while(notation != null) {
				if(notation.position.x != xPosition) {
					xPosition = notation.position.x;
					sum += notation.kind2;
					notation = findRestingNoteAfterBounded(voice, xPosition);
				}
				else notation = findRestingNoteAfterBounded(voice, xPosition);
			}
		}
		return sum;
	}
	
	/**
	 * Gives the duration of one counted beat in the bar's time signature, or -1 for a beat size
	 * other than 1, 2, 4, 8, 16 or 32.
	 */
	protected int getNotationDuration(TimeSignature aBar, boolean inTuplet) {
		int notationDuration = -1;
		int count = aBar.getBeats();
		
		switch(aBar.getBeatSize()) {
			case 1:
				notationDuration = Notation.sizeOf(0, 1);
				break;
			case 2:
				notationDuration = Notation.sizeOf(0, 2);
				break;
			case 4:
				if(inTuplet) {
					// In a tuplet, a quarter-size bar with a beat count that is a multiple of 3
					// and above 3 takes the sizeOf(0, 9) beat. Any other quarter-size bar takes
					// sizeOf(0, 3).
					if(count % 3 == 0 && count > 3) {
						notationDuration = Notation.sizeOf(0, 9);
					}
					else {
						notationDuration = Notation.sizeOf(0, 3);
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 3);
				}
				break;
			case 8:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 10);
					}
					else {
						// With fewer than 6 beats that are not a multiple of 3, the whole bar
						// counts as one beat. For example, 5 beats gives sizeOf(0, 4) * 5, which
						// matches getBeatsForDuration returning 1.
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 4) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 4);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 4);
				}
				break;
			case 16:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 11);
					}
					else {
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 5) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 5);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 5);
				}
				break;
			case 32:
				if(inTuplet) {
					if(count % 3 == 0) {
						notationDuration = Notation.sizeOf(0, 12);
					}
					else {
						if(count % 3 != 0 && count < 6) {
							notationDuration = Notation.sizeOf(0, 6) * count;
						}
						else {
							notationDuration = Notation.sizeOf(0, 6);
						}
					}
				}
				else {
					notationDuration = Notation.sizeOf(0, 6);
				}
				break;
		}
		
		return notationDuration;
	}

	/**
	 * Gives the number of beats the bar is counted in, matching getNotationDuration case by case.
	 * Returns -1 for an unknown beat size.
	 */
	protected int getBeatsForDuration(Bar aBar, boolean inTuplet) {
		int beats = aBar.getBeats();

		switch(aBar.getBeatSize()) {
		case 1:
			break;
		case 2:
			break;
		case 4:
			if(inTuplet) {
				// For example, 6 beats in a tuplet are counted as 2 beats, each of sizeOf(0, 9).
				if(beats % 3 == 0 && beats > 3) {
					beats /= 3;
				}
			}
			break;
		case 8:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		case 16:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		case 32:
			if(inTuplet) {
				if(beats % 3 == 0) {
					beats /= 3;
				}
				else {
					if(beats % 3 != 0 && beats < 6) {
						beats = 1;
					}
				}
			}
			break;
		default:
			beats = -1;
			break;
		}
	
		return beats;
	}
	
	/**
	 * Gives the tick of a notation as the tick at the start of its bar plus its offset within the
	 * bar. Returns 0, with a log entry, when no preceding bar line is found in the voice.
	 */
	protected long getNotationTick2(Notation aNotation) {
		long ticks = 0;
		Notation previousBarLine = getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
		if(previousBarLine != null) {
			ticks = getTickAt(previousBarLine.getBarNumber(previousBarLine)) + computeOffsetAccumulated(aNotation);
		}
		else {
			Log.e("Stave","getNotationTick(Notation aNotation) :: previousBarLine was null. Fix!!!");
		}
		return ticks;
	}

	/**
	 * Gives the tick at the start of a bar. Bar numbers are used through Math.abs, so a negative
	 * number counts like its positive. Score.pageSizeChanges must hold a key -1 for the starting
	 * time signature.
	 */
	protected long getTickAt(int barNumber) {
		long ticks = 0;
		int cumulativeBars = 0;
		TimeSignature startingTimeSignature = Score.timeSignatureMap.get(-1);
		Bar adHocBar = new Bar(0, 0, startingTimeSignature.numerator, startingTimeSignature.denominator, startingTimeSignature.ticksPerBeat, startingTimeSignature.subdivisions);
		// When only the starting signature exists, every bar has the same length. For example, bar
		// 3 starts at 2 * getWidthForDuration(bar).
		if(Score.timeSignatureMap.keySet().size() == 1) {
			ticks = getWidthForDuration(adHocBar) * (Math.abs(barNumber)-1);
		}
		else {
			List<Integer> barNumbersOfTimeSignaturesInScore = Score.getTimeSignatureKeys();
			int closestPreviousBarNumberOfTimeSignaturesInScore = findPreviousBeat(barNumber, barNumbersOfTimeSignaturesInScore);
			ticks = getTicksBeforeBeat(closestPreviousBarNumberOfTimeSignaturesInScore, barNumbersOfTimeSignaturesInScore);
			
			TimeSignature aTimeSignature = Score.timeSignatureMap.get(closestPreviousBarNumberOfTimeSignaturesInScore);
			// Counts the full bars between the last signature change and the requested bar, and
			// adds them at that signature's bar length.
			cumulativeBars = Math.abs(barNumber - closestPreviousBarNumberOfTimeSignaturesInScore);
			adHocBar = new Bar(0, 0, aTimeSignature.numerator, aTimeSignature.denominator, aTimeSignature.ticksPerBeat, aTimeSignature.subdivisions);
			ticks += (getWidthForDuration(adHocBar) * cumulativeBars);
		}
		
		return ticks;
	}

	/**
	 * Adds up the ticks from the start up to the bar of the given signature change. Each span is
	 * counted at the length of the signature that was in force before it.
	 */
	private long getTicksBeforeBeat(int closestPreviousBarNumberOfTimeSignaturesInScore, List<Integer> barNumbersOfTimeSignaturesInScore) {
		int durationOfBarInPreviousTimeSignature;
		long cumulativeTicksAtSpecifiedBarLine = 0;
		
		// Returns 0 when there is no change besides the starting one, or when the target lies
		// beyond the second list entry.
		if(barNumbersOfTimeSignaturesInScore.size() > 1 && closestPreviousBarNumberOfTimeSignaturesInScore <= barNumbersOfTimeSignaturesInScore.get(1)) {
			TimeSignature startingTimeSignature = Score.timeSignatureMap.get(-1);
			Bar adHocBar = new Bar(0, 0, startingTimeSignature.numerator, startingTimeSignature.denominator, startingTimeSignature.ticksPerBeat, startingTimeSignature.subdivisions);
			
			durationOfBarInPreviousTimeSignature = getWidthForDuration(adHocBar);
			
			int previousBarNumber = -1;
			for(int aBarNumberOfTimeSignature : barNumbersOfTimeSignaturesInScore) {
				if(aBarNumberOfTimeSignature != -1) {
				
					// The first span runs from -1. For example, a change at bar 5 adds 6 bars of
					// the starting length.
					cumulativeTicksAtSpecifiedBarLine += (durationOfBarInPreviousTimeSignature * Math.abs(aBarNumberOfTimeSignature - previousBarNumber));
					//stop once the ticks up to the requested time signature are counted
					if(aBarNumberOfTimeSignature == closestPreviousBarNumberOfTimeSignaturesInScore) break;
					TimeSignature aTimeSignature = Score.timeSignatureMap.get(aBarNumberOfTimeSignature);
					
					adHocBar = new Bar(0, 0, aTimeSignature.numerator, aTimeSignature.denominator, aTimeSignature.ticksPerBeat, aTimeSignature.subdivisions);
					durationOfBarInPreviousTimeSignature = getWidthForDuration(adHocBar);
					previousBarNumber = aBarNumberOfTimeSignature;
				}
			}
		}
		return cumulativeTicksAtSpecifiedBarLine;
	}

	/**
	 * Picks the last entry whose absolute value does not exceed the given bar, and stops at the
	 * first larger one. This assumes the list is sorted in ascending order. Returns -1 if none
	 * qualifies.
	 */
	private int findPreviousBeat(int aBeatNumber, List<Integer> beatNumbers) {
		int target = -1;
		int closestDiff = Integer.MAX_VALUE;
		for(Integer sortedIndex : beatNumbers) {
			int diff = Math.abs(aBeatNumber) - Math.abs(sortedIndex);
			if(diff < 0 || diff >= closestDiff) {
				break;
			}
			closestDiff = diff;
			target = sortedIndex;
		}	
		return target;
	}
	
	/**
	 * Collects the visible notations at aNotation's place in every voice's bar that has the same
	 * bar number as aNotation. The x is nudged by half a unit so that a bar line at exactly that x
	 * still counts as preceding it.
	 */
	public ArrayList<Notation> getSimultaneousNotations(Notation aNotation) {
		ArrayList<Notation> simultaneousNotations = new ArrayList<>();
		for(int voice=0;voice<voiceCount;voice++) {
			Notation previousBarLine = getPrecedingBarLineInLayer(voice, aNotation.position.x + unitSize * 0.5f);
			// This assumes every voice has a preceding bar line at this x. A null result here
			// would throw.
			if(previousBarLine.getBarNumber(previousBarLine) == aNotation.getBarNumber(aNotation)) {
				for (Notation notation : getVisibleNotationsAtTick(previousBarLine)) {
					// Only the notations at the notation's own place stand with it.
					if (notation.position.x == aNotation.position.x) {
						simultaneousNotations.add(notation);
					}
				}
			}	
		}
		Collections.sort(simultaneousNotations);
		return simultaneousNotations;
	}
	
	/**
	 * Keeps only kinds 0, 500, 10000, 10100 and 10200 from the notations between this bar line and
	 * the next one in the same voice.
	 */
	public ArrayList<Notation> getVisibleNotationsAtTick(Notation aBarLine) {

		ArrayList<Notation> viewableNotations = new ArrayList<>();
		Notation next2 = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, next2);
		for(Notation aNotationInVisibleNotations : visibleNotations) {
			if(aNotationInVisibleNotations.kind == 0 || aNotationInVisibleNotations.kind == 500 || aNotationInVisibleNotations.kind == 10000 || aNotationInVisibleNotations.kind == 10100 || aNotationInVisibleNotations.kind == 10200) {
				viewableNotations.add(aNotationInVisibleNotations);
			}
		}
		Collections.sort(viewableNotations);
		return viewableNotations;
	}

	public ArrayList<Notation> getSimultaneousNoteHeads(Notation aNotation) {
		ArrayList<Notation> simultaneousNoteHeads = new ArrayList<>();
		for(int voice=0;voice<voiceCount;voice++) {
			Notation previousBarLine = getPrecedingBarLineInLayer(voice, aNotation.position.x + unitSize * 0.5f);
			if(previousBarLine.getBarNumber(previousBarLine) == aNotation.getBarNumber(aNotation)) {
				for (Notation head : getNoteHeadsAtTick(previousBarLine)) {
					// Only the heads at the notation's own place sound with it.
					if (head.position.x == aNotation.position.x) {
						simultaneousNoteHeads.add(head);
					}
				}
			}	
		}
		Collections.sort(simultaneousNoteHeads);
		return simultaneousNoteHeads;
	}
	
	/**
	 * Note heads are kinds 0 and 500.
	 */
	public ArrayList<Notation> getNoteHeadsAtTick(Notation aBarLine) {

		ArrayList<Notation> viewableNoteHeads = new ArrayList<>();
		Notation next2 = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, next2);
		for(Notation aNotationInVisibleNotations : visibleNotations) {
			if(aNotationInVisibleNotations.kind == 0 || aNotationInVisibleNotations.kind == 500) {
				viewableNoteHeads.add(aNotationInVisibleNotations);
			}
		}
		Collections.sort(viewableNoteHeads);
		return viewableNoteHeads;
	}

	public ArrayList<Notation> getNoteHeadsBefore(Notation aReferenceNotation, Notation aBarLine) {
		ArrayList<Notation> noteHeadsBefore = new ArrayList<>();
		//only one note head per x position is taken
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				// The test is strict, so a note head at the reference x is left out.
				// getNoteHeadsFrom includes that x instead, and together the two methods split the
				// bar.
				if(aReferenceNotation.position.x > aPotentialNoteHead.position.x) {
					boolean noteHeadIsAlreadyAccountedFor = false; 
					// Keeps only the first note head found at each x, so a chord adds one entry.
					// Which one is kept depends on the order collectElementsBetween returns.
					for(Notation aNoteHead : noteHeadsAccountedFor) {
						if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
							noteHeadIsAlreadyAccountedFor = true;
						}
					}
					if(!noteHeadIsAlreadyAccountedFor) {
						noteHeadsBefore.add(aPotentialNoteHead);
						noteHeadsAccountedFor.add(aPotentialNoteHead);
					}
				}
			}
		}
		
		Collections.sort(noteHeadsBefore);
		return noteHeadsBefore;
	}

	public ArrayList<Notation> getNoteHeadsFrom(Notation aReferenceNotation, Notation aBarLine) {

		ArrayList<Notation> noteHeadsFrom = new ArrayList<>();
		//only one note head per x position is taken
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aBarLine.voice, aBarLine);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aBarLine.voice, aBarLine, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				if(aReferenceNotation.position.x <= aPotentialNoteHead.position.x) {
					boolean noteHeadIsAlreadyAccountedFor = false; 
					for(Notation aNoteHead : noteHeadsAccountedFor) {
						if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
							noteHeadIsAlreadyAccountedFor = true;
						}
					}
					if(!noteHeadIsAlreadyAccountedFor) {
						noteHeadsFrom.add(aPotentialNoteHead);
						noteHeadsAccountedFor.add(aPotentialNoteHead);
					}
				}
			}
		}
		
		Collections.sort(noteHeadsFrom);
		return noteHeadsFrom;
	}

	/**
	 * aStaveNumber is passed as the voice index to the layer lookups.
	 */
	public ArrayList<Notation> getUniqueNoteHeads(int aStaveNumber, Notation aReferenceNotation) {
		
		ArrayList<Notation> uniqueNoteHeads = new ArrayList<>();
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		
		Notation barLine = findNearestBarLineInLayer(aStaveNumber, aReferenceNotation);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aStaveNumber, aReferenceNotation, barLine);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				boolean noteHeadIsAlreadyAccountedFor = false; 
				for(Notation aNoteHead : noteHeadsAccountedFor) {
					if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
						noteHeadIsAlreadyAccountedFor = true;
					}
				}
				if(!noteHeadIsAlreadyAccountedFor) {
					uniqueNoteHeads.add(aPotentialNoteHead);
					noteHeadsAccountedFor.add(aPotentialNoteHead);
				}
			}
		}
		Collections.sort(uniqueNoteHeads);
		return uniqueNoteHeads;
	}

	public ArrayList<Notation> getNotationsWithBeat(int aStaveNumber, Notation aReferenceNotation, int aBeatNumber, boolean inTuplet) {
		ArrayList<Notation> notationsWithBeat = new ArrayList<>();
		ArrayList<Notation> noteHeadsAccountedFor = new ArrayList<>();
		Bar aBar;
		// A bar number of -1 takes the time signature after x, and any other bar number takes the
		// one before it in the voice.
		if(aReferenceNotation.getBarNumber(aReferenceNotation) == -1) {
			aBar = (Bar) getFollowingTimeSignature(aReferenceNotation.position.x);
		}
		else {
			aBar = getTimeSignatureAt(aReferenceNotation.voice, aReferenceNotation.position.x);
		}
		Notation nextTimeSignature = getFollowingBarLineInLayer(aStaveNumber, aReferenceNotation.position.x);
		ArrayList<Notation> visibleNotations = collectElementsBetween(aStaveNumber, aReferenceNotation, nextTimeSignature);
		for(Notation aPotentialNoteHead : visibleNotations) {
			if(aPotentialNoteHead.kind == 0 || aPotentialNoteHead.kind == 500) {
				boolean noteHeadIsAlreadyAccountedFor = false; 
				for(Notation aNoteHead : noteHeadsAccountedFor) {
					if(aNoteHead.position.x == aPotentialNoteHead.position.x) {
						noteHeadIsAlreadyAccountedFor = true;
					}
				}
				if(!noteHeadIsAlreadyAccountedFor) {
					// Only note heads that fit in the bar and fall on the requested 1-based beat
					// are kept, one per x.
					if(hasRoomInBar(aPotentialNoteHead, inTuplet)) {
						if(getBeatNumber(computeOffsetAccumulated(aPotentialNoteHead), aBar, inTuplet) == aBeatNumber) {
							notationsWithBeat.add(aPotentialNoteHead);
							noteHeadsAccountedFor.add(aPotentialNoteHead);
						}	
					}
				}
			}
		}
		Collections.sort(notationsWithBeat);
		return notationsWithBeat;
	}
	
	/**
	 * Gives the bar width for the time signature. In a tuplet it is the sum of the widths of the
	 * unique note heads, and it falls back to the plain width when there are none. Returns 0 for a
	 * null bar or an unknown beat size.
	 */
	protected float getNotationWidth(Bar aBar, int aStaveNumber, Notation aReferenceNotation, boolean inTuplet) {
		
		float width = 0;
		if(aBar != null) {
			int count = aBar.getBeats();
			if(!inTuplet) {
				switch(aBar.getBeatSize()) {
					case 1: width = count * Notation.breveSize; break;
					case 2: width = count * Notation.wholeSize; break;
					case 4: width = count * Notation.halfSize; break;
					case 8: width = count * Notation.quarterSize; break;
					case 16: width = count * Notation.eighthSize; break;
					case 32: width = count * Notation.sixteenthSize; break;
				}
			}
			else {
				ArrayList<Notation> uniqueNoteHeads = getUniqueNoteHeads(aStaveNumber, aReferenceNotation);
				if(uniqueNoteHeads != null && !uniqueNoteHeads.isEmpty()) {
					for(Notation aNotation : uniqueNoteHeads) {
						width += aNotation.width;
					}	
				}
				else {
					switch(aBar.getBeatSize()) {
					case 1: width = count * Notation.breveSize; break;
					case 2: width = count * Notation.wholeSize; break;
					case 4: width = count * Notation.halfSize; break;
					case 8: width = count * Notation.quarterSize; break;
					case 16: width = count * Notation.eighthSize; break;
					case 32: width = count * Notation.sixteenthSize; break;
					}
				}
			}
		}
		return width;
	}
	
	/**
	 * Gives the 1-based beat that a duration offset into the bar falls on. For example, an offset
	 * of 250 with a beat length of 100 gives beat 3. Returns -1 when the offset reaches the bar's
	 * length.
	 */
	protected int getBeatNumber(int aPosition, Bar aBar, boolean inTuplet) {
		int beatNumber = -1;
		if(aPosition < getWidthForDuration(aBar)) {
			int noteLength = getNotationDuration(aBar, inTuplet);
			beatNumber = ((aPosition - aPosition % noteLength)/ noteLength) + 1;
		}
		else {
			Log.e("Stave","getBeatNumberOfDurationIntoBar() :: durationIntoBar >= durationOfBar Fix!");
		}
		return beatNumber;
	}
	
	//returns pairs of (beat number, duration within that beat)
	protected ArrayList<Integer> getBeatPartDurations(Notation aNotation, int aBeatPart, boolean inTuplet) {
		ArrayList<Integer> durations = new ArrayList<>();
		if(aNotation.kind2 > 0) {
			Stave stave = Score.getInstance().getStave(aNotation.staveIndex);
			Bar aBar = (Bar) stave.getPrecedingTimeSignature(aNotation.position.x);
			if(aBar != null) {
				int durationRemaining = aNotation.kind2;	
				int durationOfBeat = getNotationDuration(aBar, inTuplet);
				int durationOfBar = getWidthForDuration(aBar);
				int durationOfBarBeforeBeatPart;
				if(aBeatPart == 0) {
					durationOfBarBeforeBeatPart = stave.computeOffsetAccumulated(aNotation);
				}
				else {
					durationOfBarBeforeBeatPart = stave.computeOffsetBefore(aNotation, aBeatPart);
				}
				
				// An offset equal to the bar's length still passes here, but getBeatNumber then
				// returns -1, which leads to the empty-list branch below.
				if(durationOfBarBeforeBeatPart <= durationOfBar) {
					int beatNumberOfBeatPart = getBeatNumber(durationOfBarBeforeBeatPart, aBar, inTuplet);
					if(beatNumberOfBeatPart > 0) {
						durations.add(beatNumberOfBeatPart);
						int index = 0;
						// Decides whether the rest of the duration fits in the current beat. When
						// it does not, only the part up to the beat boundary is recorded and the
						// remainder moves to later beats.
						if((durationOfBarBeforeBeatPart % durationOfBeat == 0
								? (durationOfBeat < durationRemaining ? durationRemaining : durationOfBeat - durationRemaining)
								: durationOfBarBeforeBeatPart % durationOfBeat + durationRemaining) <= durationOfBeat) {
							durations.add(durationRemaining);
							durationRemaining = 0;
						}
						else {
							durations.add(durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
							durationRemaining -= (durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
						}
						while(durationRemaining > 0) {
							// index points at the last recorded beat, so index - 1 is the duration
							// just added. That duration advances the offset into the next beat.
							index += 2;
							beatNumberOfBeatPart++;
							durations.add(beatNumberOfBeatPart);
							durationOfBarBeforeBeatPart += durations.get(index - 1);
							if((durationOfBarBeforeBeatPart % durationOfBeat == 0
									? (durationOfBeat < durationRemaining ? durationRemaining : durationOfBeat - durationRemaining)
									: durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat + durationRemaining) <= durationOfBeat) {
								durations.add(durationRemaining);
								durationRemaining = 0;
							}
							else {
								durations.add(durationOfBeat - durationOfBarBeforeBeatPart % durationOfBeat);
								durationRemaining -= durationOfBeat;
							}
						}
					}
					else {
						Log.e("Stave","getNotationsDurationBeatPartDurations() :: beatNumberOfBeatPart was < 1. Fix!!!");
						durations = new ArrayList<>();
					}					
				}
				else {
					Log.e("Stave","getNotationsDurationBeatPartDurations() :: durationOfBarBeforeBeatPart > durationOfBar Fix!!!");
				}

			}
			else {
				Log.e("Stave","getNotationsDurationBeatPartDurations() :: previousTimeSignature was null when aNotation = " + aNotation);
				ScoreAppUtil.showMessageDialog("Previous Time Signature not found.", "There seems to be no Time Signature before where you are editing in the score.", "Please insert a Time Signature and try again.");
			}
		}
		else {
			Log.e("Stave","getNotationsDurationBeatPartDurations() :: aNotation.notationDuration was NOT > 0. Fix!");
		}
		return durations;
	}
	
	/**
	 * Widens the note heads in the bar at firstNotation for the chosen staves, and returns the
	 * total width added. In a tuplet every stave is used. Otherwise only the staves listed in
	 * excludeStaveIndexes are used.
	 */
	protected float adjustWidthOfAllStaves(int aBar, int aStave, Notation firstNotation, boolean inTuplet, int[] excludeStaveIndexes, boolean powerOf2) {
		
		float totalWidening = 0;
		if(AppState.adjustWidths == true) {
			ArrayList<Stave> persistentStavesNeedingAdjustment = new ArrayList<>();
			if(inTuplet) {
				for(int i=0;i<Score.getInstance().staves.size();i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(i));
				}
			}
			else {
				for(int i=0;i<excludeStaveIndexes.length;i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(excludeStaveIndexes[i]));	
				}
			}
			
			ArrayList<Float> accountedForNoteHeadsForVoice = new ArrayList<>();
			
			for(Stave stave : persistentStavesNeedingAdjustment) {
				for(int voice=0;voice<stave.voiceCount;voice++) {
					Notation previousBarLine = stave.getPrecedingBarLineInLayer(voice, firstNotation.position.x + Stave.unitSize);

					if(previousBarLine != null) {
						ArrayList<Notation> noteHeads = stave.getNoteHeadsAtTick(previousBarLine);
						if(!noteHeads.isEmpty()) {
							// Kind 0 heads at the same x shift the layer only once per voice, so a
							// chord is not shifted again for each of its heads. Kind 500 always
							// shifts.
							accountedForNoteHeadsForVoice.clear();
							for(Notation aNoteHead : noteHeads) {
								float notationsAdjustmentValue = adjustNotationsWidth2(stave, aNoteHead, aBar, aStave, false, powerOf2);
								if(notationsAdjustmentValue != 0) {
									if(aNoteHead.kind == 500) {
										shiftLayerAfter(stave, voice, aNoteHead.position.x, notationsAdjustmentValue);
									}
									else if(aNoteHead.kind == 0 && !accountedForNoteHeadsForVoice.contains(aNoteHead.position.x)) {
										shiftLayerAfter(stave, voice, aNoteHead.position.x, notationsAdjustmentValue);
										accountedForNoteHeadsForVoice.add(aNoteHead.position.x);
									}
									totalWidening += notationsAdjustmentValue;
								}
								
								// This assumes value is an Integer. A value above 220110 gets its
								// tuplet bracket placed again after the shift.
								if(((Integer) aNoteHead.value).intValue() > 220110) {
									TupletHelper.placeTupletBracket(aNoteHead);
								}
							}
						}
					}
				}
			}
		}
		
		return totalWidening;
	}
	
	protected void adjustWidthOfNotationsInOtherStaves(Notation aReferenceNotation, int aBar, int aStave, int aVoice, int[] excludeStaveIndexes, boolean inTuplet) {
		if(AppState.adjustWidths == true) {
			ArrayList<Stave> persistentStavesNeedingAdjustment = new ArrayList<>();
			if(excludeStaveIndexes != null) {
				for(int aStaveIndex : excludeStaveIndexes) {
					if(aStaveIndex != -1) {
						// Stave indexes are looked up with an offset of 1000, and an entry of -1
						// is skipped. A null array means every stave in the score.
						persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(aStaveIndex + 1000));	
					}
				}
			}
			else {
				for(int i=0;i<Score.getInstance().staves.size();i++) {
					persistentStavesNeedingAdjustment.add(Score.getInstance().getStave(i));
				}
			}
			
			for(Stave aStave2 : persistentStavesNeedingAdjustment) {
				for(int voice=0;voice<aStave2.voiceCount;voice++) {
					// Skips the voice that is being edited, which is found by comparing
					// selectedIndex with aStave and wrapStaveIndex(aVoice).
					if(!(aStave2.selectedIndex == aStave && voice == wrapStaveIndex(aVoice))) {
						Notation previousBarLine = aStave2.getPrecedingBarLineInLayer(voice, aReferenceNotation.position.x);

						if(previousBarLine != null) {
							if(previousBarLine.getBarNumber(previousBarLine) == aBar) {
								ArrayList<Notation> noteHeads = aStave2.getUniqueNoteHeads(voice, previousBarLine);
								if(!noteHeads.isEmpty()) {
									for(Notation aNoteHead : noteHeads) {
										float binaryWidth = aNoteHead.width;
										ArrayList<Integer> notationsDurationBeatPartDurations = aStave2.getBeatPartDurations(aNoteHead, 0, inTuplet);
										if(!notationsDurationBeatPartDurations.isEmpty()) {
											float aNotationsAdjustedWidth = 0;
											for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
												float shortestDurationInBeatsMaybeAsPowerOf2;
												if(AppState.useInstrumentDurations == true) {
													// The table is indexed by beat number - 1. Unlike
													// adjustWidthOfNotationsBeforeNotation, there is no
													// bounds check here.
													shortestDurationInBeatsMaybeAsPowerOf2 = ((float)Score.shortestInstrumentDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1]);
												}
												else {
													shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
												}
												// Each beat part's width is its duration divided by
												// that beat's shortest duration, times baseWidth *
												// widthFactor. For example, a duration of 2 against
												// a shortest duration of 1 gives twice the base
												// unit.
												aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
											}
		
											// A total of 0 leaves the old width unchanged, so the
											// shift below is also 0.
											if(aNotationsAdjustedWidth == 0) {
												Log.e("Stave","adjustWidthOfNotationsInBarAllStavesExceptSpecifiedVoice() :: aNotationsAdjustedWidth = 0. Fix!!!");
											}
											else {
												aNoteHead.width = aNotationsAdjustedWidth;
											}
											propagateNotationWidth(aStave2, aNoteHead);
											float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
											if(notationsAdjustmentValue2 != 0) {
												//offset only while the layer is shifted
												aNoteHead.offsetFlag += 500;
												aStave2.shiftLayerAfter(aStave2, voice, aNoteHead.position.x, notationsAdjustmentValue2);
												aNoteHead.offsetFlag -= 500;
											}
											
											if(((Integer) aNoteHead.value).intValue() > 220110) {
												TupletHelper.placeTupletBracket(aNoteHead);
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
	
	protected void adjustWidthOfNotationsBeforeNotation(Stave aStave, int aVoice, Notation aReferenceNotation, int aBar, boolean inTuplet) {
		if(AppState.adjustWidths == true) {
			Notation previousBarLine = aStave.getPrecedingBarLineInLayer(aReferenceNotation.voice, aReferenceNotation.position.x);

			if(previousBarLine != null) {
				ArrayList<Notation> noteHeads = aStave.getNoteHeadsBefore(aReferenceNotation, previousBarLine);
				if(!noteHeads.isEmpty()) {
					for(Notation aNoteHead : noteHeads) {
						float binaryWidth = aNoteHead.width;
						ArrayList<Integer> notationsDurationBeatPartDurations = aStave.getBeatPartDurations(aNoteHead, 0, inTuplet);
						if(!notationsDurationBeatPartDurations.isEmpty()) {
							float aNotationsAdjustedWidth = 0;
							for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
								if(AppState.useInstrumentDurations == true) {
									if((notationsDurationBeatPartDurations.get(bp) - 1) < Score.shortestInstrumentDurations.get(aBar).length && (notationsDurationBeatPartDurations.get(bp) - 1) >= 0) {
										float shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestInstrumentDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
										aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
									}
									else {
										Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() [instrument only] :: notationsDurationBeatPartDurations.get(bp) - 1 >= Score.shortestDurationInBeats.get(barNumber).length which would have caused an ArrayIndexOutOfBoundsException - Fix!!!");
									}
								}
								else {
									if((notationsDurationBeatPartDurations.get(bp) - 1) < Score.shortestDurations.get(aBar).length && (notationsDurationBeatPartDurations.get(bp) - 1) >= 0) {
										float shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
										aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
									}
									else {
										Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() :: notationsDurationBeatPartDurations.get(bp) - 1 >= Score.shortestDurationInBeats.get(barNumber).length which would have caused an ArrayIndexOutOfBoundsException - Fix!!!");
									}
								}
							}
			
							if(aNotationsAdjustedWidth == 0) {
								Log.e("Stave","adjustWidthOfNotationsInBarBeforeNotation() :: aNotationsAdjustedWidth = 0. Fix!!!");
							}
							else {
								aNoteHead.width = aNotationsAdjustedWidth;
							}
							propagateNotationWidth(aStave, aNoteHead);
							float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
							if(notationsAdjustmentValue2 != 0) {
								//offset only while the layer is shifted
								aNoteHead.offsetFlag += 500;
								aStave.shiftLayerAfter(aStave, aVoice, aNoteHead.position.x, notationsAdjustmentValue2);
								aNoteHead.offsetFlag -= 500;
								
								// The reference moves by the same amount as the layer after it, so
								// later lookups by its x still find it.
								aReferenceNotation.position.x = notationsAdjustmentValue2 + aReferenceNotation.position.x;
							}
							
							if(((Integer) aNoteHead.value).intValue() > 220110) {
								TupletHelper.placeTupletBracket(aNoteHead);
							}
						}
					}
				}			
			}
		}
	}

	protected void adjustWidthOfNotationsFromNotation(Stave aStave, int aVoice, Notation aReferenceNotation, int aBar, int aBeatPart, boolean inTuplet) {
		if(AppState.adjustWidths == true) {
			Notation previousBarLine = aStave.getPrecedingBarLineInLayer(aReferenceNotation.voice, aReferenceNotation.position.x);

			if(previousBarLine != null) {
				ArrayList<Notation> noteHeads = aStave.getNoteHeadsFrom(aReferenceNotation, previousBarLine);
				// The reference note is removed so that its own width is not recomputed here.
				noteHeads.remove(aReferenceNotation);
			
				if(!noteHeads.isEmpty()) {
					for(Notation aNoteHead : noteHeads) {
						float binaryWidth = aNoteHead.width;
						ArrayList<Integer> notationsDurationBeatPartDurations = aStave.getBeatPartDurations(aNoteHead, aBeatPart, inTuplet);
						if(!notationsDurationBeatPartDurations.isEmpty()) {
							float aNotationsAdjustedWidth = 0;
							for(int bp=0;bp<notationsDurationBeatPartDurations.size();bp+=2) {
								float shortestDurationInBeatsMaybeAsPowerOf2;
								if(AppState.useInstrumentDurations == true) {
									shortestDurationInBeatsMaybeAsPowerOf2 = ((float)Score.shortestInstrumentDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1]);
								}
								else {
									shortestDurationInBeatsMaybeAsPowerOf2 = Score.shortestDurations.get(aBar)[notationsDurationBeatPartDurations.get(bp) - 1];
								}
								aNotationsAdjustedWidth += (((float)notationsDurationBeatPartDurations.get(bp + 1)) / (shortestDurationInBeatsMaybeAsPowerOf2)) * (Notation.baseWidth * Notation.widthFactor);
							}
			
							if(aNotationsAdjustedWidth == 0) {
								Log.e("Stave","adjustWidthOfNotationsInBarFromNotation() :: aNotationsAdjustedWidth = 0. Fix!!!");
							}
							else {
								aNoteHead.width = aNotationsAdjustedWidth;
							}
							propagateNotationWidth(aStave, aNoteHead);
							float notationsAdjustmentValue2 = aNoteHead.width - binaryWidth;
							if(notationsAdjustmentValue2 != 0) {
								//offset only while the layer is shifted
								aNoteHead.offsetFlag += 500;
								aStave.shiftLayerAfter(aStave, aNoteHead.voice, aNoteHead.position.x, notationsAdjustmentValue2);
								aNoteHead.offsetFlag -= 500;
							}
							if(((Integer) aNoteHead.value).intValue() > 220110) {
								TupletHelper.placeTupletBracket(aNoteHead);
							}
						}
					}
				}			
			}
		}
	}


	protected void propagateNotationWidth(Stave referenceStave, Notation targetNotation) {
			ArrayList<Notation> sNotations = referenceStave.getSimultaneousNotations2(targetNotation);
			for (Notation sNotation : sNotations) {
				sNotation.width = targetNotation.width;
			}

	}

	protected float adjustNotationsWidth2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean checkForSimultaneousNotesAtAnyBeat, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			ArrayList<Integer> beatsAffected2 = new ArrayList<Integer>();
			float widthBeforeAdjustment = aNotation.width;

			if (Score.shortestDurations.get(voice) == null) {
				Bar timeSignatureBefore = getTimeSignatureAt(aNotation.voice, aNotation.position.x);
				TimeSignature timeSignature2 = new TimeSignature(timeSignatureBefore);
				Score.initShortestDurations(voice, timeSignature2);
			}

			Notation aNotationPrevious = stave.getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				Notation aNotationPrevious1 = stave.getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
				if (checkForSimultaneousNotesAtAnyBeat) {
					Notation notationBefore = null;
					// kind 500 with value 520 never looks for a preceding note
					if (!(aNotation.kind == 500 && (Integer) aNotation.value == 520)) {
						notationBefore = stave.findRestingNoteAfterBounded(aNotation.voice, aNotation.position.x - Stave.unitSize * 0.05f);
					}

					if (notationBefore != null) {
						Bar timeSignatureBefore = getTimeSignatureAt(aNotation.voice, aNotation.position.x);
						int timeSignatureDuration = stave.getWidthForDuration(timeSignatureBefore);
						int shortestDurationInTimeSignature = stave.getNotationDuration(timeSignatureBefore, getMaxDurationsOfSimultaneousNotesInBB);
						// Number of beats in the bar, e.g. a bar width of 4 units divided by a
						// beat of 1 unit gives 4 beats. A zero beat duration would throw here.
						int beatLimit = timeSignatureDuration / shortestDurationInTimeSignature;

						// shortest duration allowed per beat, keyed by 1-based beat number
						TreeMap<Integer, Integer> maximumsInBB = new TreeMap<Integer, Integer>();

						for (int i = 0; i < beatLimit; i++) {
							if ((i + 1) < notationsDurationBeatPartDurations.get(0)) {
								maximumsInBB.put(i + 1, Score.shortestDurations.get(voice)[i]);
							} else {
								maximumsInBB.put(i + 1, getNotationDuration(timeSignatureBefore, AppState.beatsInUnits));
							}
						}

						//Check integrity of maximum size of beats
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave = collectNotes(voice, aNotationPrevious, true, null, getMaxDurationsOfSimultaneousNotesInBB);
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave2 = getUniqueNoteHeads(aNotation.voice, aNotationPrevious1);
						ArrayList<Notation> simultaneousNotesInSameScoreAndStave3 = new ArrayList<Notation>(simultaneousNotesInSameScoreAndStave2);

						simultaneousNotesInSameScoreAndStave.removeAll(simultaneousNotesInSameScoreAndStave2);
						if (!simultaneousNotesInSameScoreAndStave.isEmpty()) {
							for (Notation simultaneousNotation2 : simultaneousNotesInSameScoreAndStave) {
								ArrayList<Integer> simultaneousNotesDurationBeatPartDurations = stave.getBeatPartDurations(simultaneousNotation2, 0, getMaxDurationsOfSimultaneousNotesInBB);
								for (int beatPart = 0; beatPart < simultaneousNotesDurationBeatPartDurations.size(); beatPart += 2) {
									// Beat-part lists alternate beat number and duration, so even
									// indexes are 1-based beat numbers and the next entry is the
									// duration inside that beat. A beat number not present in the
									// map unboxes null and throws.
									if (simultaneousNotesDurationBeatPartDurations.get(beatPart + 1) < maximumsInBB.get(simultaneousNotesDurationBeatPartDurations.get(beatPart))) {
										maximumsInBB.put(simultaneousNotesDurationBeatPartDurations.get(beatPart), simultaneousNotesDurationBeatPartDurations.get(beatPart + 1));
									}
								}
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation2);

								// Converts an absolute offset into a 1-based beat number: with a
								// beat of 4, an offset of 9 gives (9 - 1) / 4 + 1 = 3.
								int vPos = (offsetAbsSimultaneous - offsetAbsSimultaneous %
										shortestDurationInTimeSignature) / shortestDurationInTimeSignature + 1;

								// A note that starts part way into a beat limits that beat to the
								// distance from the beat start, e.g. offset 9 with beat 4 limits
								// beat 3 to 1.
								int offsetInBeat = offsetAbsSimultaneous % shortestDurationInTimeSignature;
								if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > offsetInBeat)) {
									maximumsInBB.put(vPos, offsetInBeat);
								}
								if (simultaneousNotation2.kind2 + offsetInBeat < shortestDurationInTimeSignature) {
									// What is left of the beat after the note ends, e.g. beat 4,
									// offset in beat 1 and duration 2 leaves 1. It is applied only
									// when the note also starts off the beat.
									int remainingInBeat = shortestDurationInTimeSignature - (simultaneousNotation2.kind2 + offsetInBeat);

									if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > remainingInBeat)) {
										maximumsInBB.put(vPos, remainingInBeat);
									}
								}
							}
						}

						for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
							ArrayList<Notation> simultaneousNotesInSameChord = stave.getNotationsWithBeat(aNotation.voice, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), getMaxDurationsOfSimultaneousNotesInBB);
							for (Notation simultaneousNotation : simultaneousNotesInSameChord) {
								simultaneousNotesInSameScoreAndStave3.remove(simultaneousNotation);
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								// Beat that holds the point where this note's duration ends when
								// counted from the chord note's start.
								int vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))
										/ shortestDurationInTimeSignature + 1;

								// This branch checks for null before reading the map, so a beat
								// past the end of the bar is skipped instead of throwing.
								if (maximumsInBB.get(vPos) != null) {
									if (maximumsInBB.get(vPos) > simultaneousNotation.kind2) {
										maximumsInBB.put(vPos, simultaneousNotation.kind2);
									}

									offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
									int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										maximumsInBB.put(vPos, offsetAbsRemaining);
									}

									// Space left in the beat after the chord note, e.g. beat 4,
									// chord duration 3 and remainder 2 give 4 - 5 % 4 = 3. A
									// remainder of exactly one beat makes this equal to the beat
									// length.
									offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;
									offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
									vPos = (offsetAbsSimultaneous -
											(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

									// Only beats inside the bar are narrowed, so a note that runs
									// into the next bar does not limit a beat that is not in this
									// map.
									if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										int maximumDurationOfSameSponge = offsetAbsRemaining;
										maximumsInBB.put(vPos, maximumDurationOfSameSponge);
									}
								}
							}
						}

						// Only note heads not already handled as chord notes above are left in
						// this list, so each head is counted once.
						for (Notation simultaneousNotation : simultaneousNotesInSameScoreAndStave3) {
							ArrayList<Integer> shortestDurationsInBeats2 = stave.getBeatPartDurations(simultaneousNotation, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
							int maximumDurationOfSameSponge2 = 0;
							for (int beatPart = 0; beatPart < shortestDurationsInBeats2.size(); beatPart += 2) {
								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								// Steps through the note's beat parts and adds the duration seen
								// so far, so each part lands on the beat it falls in.
								int vPos = ((offsetAbsSimultaneous + maximumDurationOfSameSponge2 + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2 + maximumDurationOfSameSponge2) % shortestDurationInTimeSignature))/
										shortestDurationInTimeSignature + 1;
								if (maximumsInBB.get(vPos) != null && shortestDurationsInBeats2.get(beatPart + 1) > 0 && maximumsInBB.get(vPos) > shortestDurationsInBeats2.get(beatPart + 1)) {
									maximumsInBB.put(vPos, shortestDurationsInBeats2.get(beatPart + 1));
								}
								maximumDurationOfSameSponge2 += shortestDurationsInBeats2.get(beatPart + 1);
							}

							int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
							int vPos;

							vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
									((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))/
									shortestDurationInTimeSignature + 1;

							offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
							int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;

							if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
								maximumsInBB.put(vPos, offsetAbsRemaining);
							}

							offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;

							offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
							vPos = (offsetAbsSimultaneous -
									(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

							if (maximumsInBB.get(vPos) != null && offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
								int maximumDurationOfSameSponge = offsetAbsRemaining;
								maximumsInBB.put(vPos, maximumDurationOfSameSponge);
							}
						}

						// Every beat is written back in ascending order because the map is sorted,
						// so earlier beats are resized before later ones.
						for (Integer vPos : maximumsInBB.keySet()) {
							Score.applyDurationWidth(null, aNotationPrevious1, vPos, maximumsInBB.get(vPos), true);
						}

						// Runs after the per-beat limits are stored, so notes from this one onward
						// are measured against the updated table.
						adjustWidthOfNotationsFromNotation(stave, aNotation.voice, aNotation, voice, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
					}
				}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					// The recorded table may be shorter than the beat numbers found, e.g. after a
					// time signature change. Such a beat adds no width and is only logged.
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurations.get(voice).length) {
						Log.e("Stave", "adjustNotationsWidth() :: Adjusting width of aNotation beat is too high when beatNumber = " + (notationsDurationBeatPartDurations.get(beatPart) - 1) + " when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString() + " when aNotation = " + aNotation + " Fix!!!");
					} else {
						int shortestDurationInBeat = Score.shortestDurations.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							// Width grows in proportion to the note's share of the beat's shortest
							// duration: duration 2 against a shortest duration of 1 gives 2 times
							// the base note size.
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							if (!beatsAffected2.contains(notationsDurationBeatPartDurations.get(beatPart))) {
								beatsAffected2.add(notationsDurationBeatPartDurations.get(beatPart));
							}

							// the beat is shorter than its recorded shortest duration: shrink it first
							Score.applyDurationWidth(null, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), aNotation.kind2, false);

							// Read again because the call above can lower the stored value, and
							// the width must use the new one.
							shortestDurationInBeat = Score.shortestDurations.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
							float additionalWidthForTyplet = (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
							aNotationsAdjustedWidth += additionalWidthForTyplet;
						}
					}
				}

				// A zero width is still stored, so the note collapses; the log entry is the only
				// sign of it.
				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustNotationsWidth() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustNotationsWidth() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}

			//Check if simultaneous notations in other parts / voices and modify them width
			adjustWidthOfNotationsInOtherStaves(aNotation, voice, stave.selectedIndex, aNotation.voice, null, getMaxDurationsOfSimultaneousNotesInBB);

			//Adjust the notations before this one
			adjustWidthOfNotationsBeforeNotation(stave, aNotation.voice, aNotation, voice, getMaxDurationsOfSimultaneousNotesInBB);
			// Returns the change in width, which is positive when the note grew. It is zero when
			// width adjustment is switched off.
			adjusted = aNotation.width - widthBeforeAdjustment;
		}
		return adjusted;
	}

	/**
	 * Same steps as adjustNotationsWidth2, but it uses the per-instrument tables and limits the
	 * search for notes to this stave's instrument mask.
	 */
	protected float adjustNotationsWidthInstrumentOnly2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean checkForSimultaneousNotesAtAnyBeat, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			ArrayList<Integer> beatsAffected2 = new ArrayList<Integer>();
			float widthBeforeAdjustment = aNotation.width;

			if (Score.shortestInstrumentDurations.get(voice) == null) {
				Bar timeSignatureBefore = getTimeSignatureAt(aNotation.voice, aNotation.position.x);
				TimeSignature timeSignature2 = new TimeSignature(timeSignatureBefore);
				Score.initInstrumentShortestDurations(stave, voice, timeSignature2);
			}

			Notation aNotationPrevious = stave.getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				Notation aNotationPrevious1 = stave.getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
					if (checkForSimultaneousNotesAtAnyBeat) {
						Notation aNotationBefore = null;
						// kind 500 with value 520 never looks for a preceding note
						if (!(aNotation.kind == 500 && (Integer) aNotation.value == 520)) {
							aNotationBefore = stave.findRestingNoteAfterBounded(aNotation.voice, aNotation.position.x - Stave.unitSize * 0.05f);
						}

						if (aNotationBefore != null) {
							Bar timeSignatureBefore = getTimeSignatureAt(aNotation.voice, aNotation.position.x);
							int timeSignatureDuration = stave.getWidthForDuration(timeSignatureBefore);
							int shortestDurationInTimeSignature = stave.getNotationDuration(timeSignatureBefore, getMaxDurationsOfSimultaneousNotesInBB);
							int beatLimit = timeSignatureDuration / shortestDurationInTimeSignature;

							// shortest duration allowed per beat, keyed by 1-based beat number
							TreeMap<Integer, Integer> maximumsInBB = new TreeMap<Integer, Integer>();

							for (int i = 0; i < beatLimit; i++) {
								if ((i + 1) < notationsDurationBeatPartDurations.get(0)) {
									maximumsInBB.put(i + 1, Score.shortestInstrumentDurations.get(voice)[i]);
								} else {
									maximumsInBB.put(i + 1, getNotationDuration(timeSignatureBefore, AppState.beatsInUnits));
								}
							}

							// Passing false and the instrument mask keeps the collected notes to
							// the staves of this instrument.
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave = collectNotes(voice, aNotationPrevious, false, Score.getStaveIndexes(Score.getStaveIndex(stave)), getMaxDurationsOfSimultaneousNotesInBB);
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave2 = getUniqueNoteHeads(aNotation.voice, aNotationPrevious1);
							ArrayList<Notation> simultaneousNotesInSameScoreAndStave3 = new ArrayList<Notation>(simultaneousNotesInSameScoreAndStave2);

							simultaneousNotesInSameScoreAndStave.removeAll(simultaneousNotesInSameScoreAndStave2);
								for (Notation simultaneousNotation2 : simultaneousNotesInSameScoreAndStave) {
									ArrayList<Integer> simultaneousNotesDurationBeatPartDurations = stave.getBeatPartDurations(simultaneousNotation2, 0, getMaxDurationsOfSimultaneousNotesInBB);
									for (int beatPart = 0; beatPart < simultaneousNotesDurationBeatPartDurations.size(); beatPart += 2) {
										if (simultaneousNotesDurationBeatPartDurations.get(beatPart + 1) < maximumsInBB.get(simultaneousNotesDurationBeatPartDurations.get(beatPart))) {
											maximumsInBB.put(simultaneousNotesDurationBeatPartDurations.get(beatPart), simultaneousNotesDurationBeatPartDurations.get(beatPart + 1));
										}
									}

									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation2);

									int vPos = (offsetAbsSimultaneous - offsetAbsSimultaneous %
											shortestDurationInTimeSignature) / shortestDurationInTimeSignature + 1;

									int offsetInBeat = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > offsetInBeat)) {
										maximumsInBB.put(vPos, offsetInBeat);
									}
									if (simultaneousNotation2.kind2 + offsetInBeat < shortestDurationInTimeSignature) {
										int remainingInBeat = shortestDurationInTimeSignature - (simultaneousNotation2.kind2 + offsetInBeat);

										if (offsetInBeat > 0 && (maximumsInBB.get(vPos) > remainingInBeat)) {
											maximumsInBB.put(vPos, remainingInBeat);
										}
									}
								}

							for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
								ArrayList<Notation> simultaneousNotesInSameChord = stave.getNotationsWithBeat(aNotation.voice, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), getMaxDurationsOfSimultaneousNotesInBB);
								for (Notation simultaneousNotation : simultaneousNotesInSameChord) {
									simultaneousNotesInSameScoreAndStave3.remove(simultaneousNotation);
									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
									int vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
											((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))
											/ shortestDurationInTimeSignature + 1;

									// Unlike the general version, there is no null check here, so
									// a beat outside the map throws.
									if (maximumsInBB.get(vPos) > simultaneousNotation.kind2) {
										maximumsInBB.put(vPos, simultaneousNotation.kind2);
									}

									offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
									int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;
									if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										maximumsInBB.put(vPos, offsetAbsRemaining);
									}

									offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;
									offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
									vPos = (offsetAbsSimultaneous -
											(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

									if (offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
										int maximumDurationOfSameSponge = offsetAbsRemaining;
										maximumsInBB.put(vPos, maximumDurationOfSameSponge);
									}
								}
							}

							for (Notation simultaneousNotation : simultaneousNotesInSameScoreAndStave3) {
								ArrayList<Integer> shortestDurationsInBeats2 = stave.getBeatPartDurations(simultaneousNotation, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
								int maximumDurationOfSameSponge2 = 0;
								for (int beatPart = 0; beatPart < shortestDurationsInBeats2.size(); beatPart += 2) {
									int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
									int vPos = ((offsetAbsSimultaneous + maximumDurationOfSameSponge2 + aNotation.kind2) -
											((offsetAbsSimultaneous + aNotation.kind2 + maximumDurationOfSameSponge2) % shortestDurationInTimeSignature))/
											shortestDurationInTimeSignature + 1;
									if (shortestDurationsInBeats2.get(beatPart + 1) > 0 && maximumsInBB.get(vPos) > shortestDurationsInBeats2.get(beatPart + 1)) {
										maximumsInBB.put(vPos, shortestDurationsInBeats2.get(beatPart + 1));
									}
									maximumDurationOfSameSponge2 += shortestDurationsInBeats2.get(beatPart + 1);
								}

								int offsetAbsSimultaneous = stave.computeOffsetAccumulated(simultaneousNotation);
								int vPos;

								vPos = ((offsetAbsSimultaneous + aNotation.kind2) -
										((offsetAbsSimultaneous + aNotation.kind2) % shortestDurationInTimeSignature))/
										shortestDurationInTimeSignature + 1;

								offsetAbsSimultaneous = offsetAbsSimultaneous + aNotation.kind2;
								int offsetAbsRemaining = offsetAbsSimultaneous % shortestDurationInTimeSignature;

								if (offsetAbsRemaining > 0 && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
									maximumsInBB.put(vPos, offsetAbsRemaining);
								}

								offsetAbsRemaining = shortestDurationInTimeSignature - (simultaneousNotation.kind2 + offsetAbsRemaining) % shortestDurationInTimeSignature;

								offsetAbsSimultaneous = offsetAbsSimultaneous + simultaneousNotation.kind2;
								vPos = (offsetAbsSimultaneous -
										(offsetAbsSimultaneous % shortestDurationInTimeSignature)) / shortestDurationInTimeSignature + 1;

								if (offsetAbsRemaining > 0 && vPos <= beatLimit && (maximumsInBB.get(vPos) > offsetAbsRemaining)) {
									int maximumDurationOfSameSponge = offsetAbsRemaining;
									maximumsInBB.put(vPos, maximumDurationOfSameSponge);
								}
							}

							for (Integer vPos : maximumsInBB.keySet()) {
								Score.updateShortestDurationInstrument(null, aNotationPrevious1, vPos, maximumsInBB.get(vPos), true);
							}

							adjustWidthOfNotationsFromNotation(stave, aNotation.voice, aNotation, voice, aNotation.kind2, getMaxDurationsOfSimultaneousNotesInBB);
						}
					}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					// The bound check reads the general table while the value below is read from
					// the instrument table. Both must therefore have at least as many beats.
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurations.get(voice).length) {
						Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: Adjusting width of aNotation beat is too high when beatNumber = "+(notationsDurationBeatPartDurations.get(beatPart) - 1)+" when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString() + " Fix!!!");
					} else {
						int shortestDurationInBeat = Score.shortestInstrumentDurations.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							if (!beatsAffected2.contains(notationsDurationBeatPartDurations.get(beatPart))) {
								beatsAffected2.add(notationsDurationBeatPartDurations.get(beatPart));
							}

							// the beat is shorter than its recorded shortest duration: shrink it first
							Score.updateShortestDurationInstrument(null, aNotationPrevious1, notationsDurationBeatPartDurations.get(beatPart), aNotation.kind2, false);

							shortestDurationInBeat = Score.shortestInstrumentDurations.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
							float additionalWidthForTyplet = (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
							aNotationsAdjustedWidth += additionalWidthForTyplet;
						}
					}
				}

				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustNotationsWidthInstrumentOnly() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}

			//Check if simultaneous notations in other parts / voices and modify them width
			adjustWidthOfNotationsInOtherStaves(aNotation, voice, stave.selectedIndex, aNotation.voice, Score.getStaveIndexes(Score.getStaveIndex(stave)), getMaxDurationsOfSimultaneousNotesInBB);

			//Adjust the notations before this one
			adjustWidthOfNotationsBeforeNotation(stave, aNotation.voice, aNotation, voice, getMaxDurationsOfSimultaneousNotesInBB);
			adjusted = aNotation.width - widthBeforeAdjustment;
		}
		return adjusted;
	}

	/**
	 * Recomputes only this note's width from the stored shortest durations. It never changes the
	 * tables or any other note.
	 */
	protected float adjustOnlyNotationsWidth2(Stave stave, Notation aNotation, int voice, int beatNumber, boolean getMaxDurationsOfSimultaneousNotesInBB) {
		float adjusted = 0;

		if (AppState.adjustWidths) {
			float widthBeforeAdjustment = aNotation.width;

			ArrayList<Integer> notationsDurationBeatPartDurations = stave.getBeatPartDurations(aNotation, 0, getMaxDurationsOfSimultaneousNotesInBB);

			if (!notationsDurationBeatPartDurations.isEmpty()) {

				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) == beatNumber) {
						break;
					}
				}

				float aNotationsAdjustedWidth = 0;
				for (int beatPart = 0; beatPart < notationsDurationBeatPartDurations.size(); beatPart += 2) {
					if (notationsDurationBeatPartDurations.get(beatPart) - 1 >= Score.shortestDurations.get(voice).length) {
						Log.e("Stave", "adjustOnlyNotationsWidth() :: Adjusting width of aNotation when beatNumber is too high. Fix!!! beatNumber = "+(notationsDurationBeatPartDurations.get(beatPart) - 1)+" when notationsDurationBeatPartDurations = " + notationsDurationBeatPartDurations.toString());
					} else {
						int shortestDurationInBeat = Score.shortestDurations.get(voice)[notationsDurationBeatPartDurations.get(beatPart) - 1];
						if (notationsDurationBeatPartDurations.get(beatPart + 1) >= shortestDurationInBeat) {
							aNotationsAdjustedWidth += (notationsDurationBeatPartDurations.get(beatPart + 1) / (float) shortestDurationInBeat) * (Notation.sizeN * Notation.sizeK);
						} else {
							// When a beat part is shorter than the recorded shortest duration, it
							// adds no width here, because the table is left as it is.
							Log.e("Stave", "adjustOnlyNotationsWidth() :: (notationsDurationBeatPartDurations.get(bp + 1) < shortestDurationInBeat)...");
						}
					}
				}

				if (aNotationsAdjustedWidth == 0) {
					Log.e("Stave", "adjustOnlyNotationsWidth() :: aNotationsAdjustedWidth = 0. Fix!!!");
				}

				aNotation.width = aNotationsAdjustedWidth;
			} else {
				Log.e("Stave", "adjustOnlyNotationsWidth() :: notationsDurationBeatPartDurations.isEmpty() Fix!!!");
			}
			adjusted = aNotation.width - widthBeforeAdjustment;
		}

		return adjusted;
	}

	/**
	 * Only kinds 0 and 500 are handled. When a new duration is shorter than the shortest one
	 * recorded for its beat, the table is lowered and every stave is adjusted again.
	 */
	public void doDurationChanges2(Stave stave, Notation aNotation) {

		if (aNotation != null) {
			if ((aNotation.kind == 0) || (aNotation.kind == 500)) {

				Bar timeSignatureBefore = (Bar) stave.getPrecedingTimeSignature(aNotation.position.x);
				if (timeSignatureBefore != null) {
					Notation aNotationPrevious = stave.getPrecedingBarLineInLayer(aNotation.voice, aNotation.position.x);
					// The voice number is taken from the preceding marker, not from the note
					// itself. If there is no preceding marker, this throws.
					int voiceNumber = aNotationPrevious.getBarNumber(aNotationPrevious);

					int offsetAbsDurationBeforeNotation = stave.computeOffsetAccumulated(aNotation);
					// An offset at or past the bar length means the note lies outside the bar
					// found, so nothing is changed.
					if (offsetAbsDurationBeforeNotation >= stave.getWidthForDuration(timeSignatureBefore)) {

						Log.e("Stave", "doDurationChanges() :: durationOfBarBeforeNotation > duration of bar! " +
								"Fix - previousBarLine is probably not the real bar line needed or a needed bar line was not inserted when it should have been!");
					} else {
						int beatNumber = stave.getBeatNumber(stave.computeOffsetAccumulated(aNotation),
								timeSignatureBefore, AppState.beatsInUnits);
						if (Score.shortestDurations.get(voiceNumber)[beatNumber - 1] > aNotation.kind2) {
							Score.applyDurationWidth(null, aNotationPrevious, beatNumber, aNotation.kind2, false);
							stave.adjustWidthOfAllStaves(voiceNumber, beatNumber, aNotationPrevious, true, null, true);
						}
					}
				} else {
					Log.e("Stave", "doDurationChanges() :: previousTimeSignature was null. Fix!");
					ScoreAppUtil.showMessageDialog("Previous Time Signature not found.",
							"There seems to be no Time Signature before where you are editing in the score.",
							"Please insert a Time Signature and try again.");
				}
			}
		}
	}

	/**
	 * For transposing instruments this collects the tied notes of the same value within a tenth of
	 * a unit horizontally, keeping one per vertical position. Otherwise it returns only the note
	 * itself.
	 */
	public ArrayList<Notation> getSimultaneousNotations2(Notation aNotate) {

		float refPos = aNotate.position.x;
		int value = (Integer) aNotate.value;
		ArrayList<Notation> simultaneousNotes = new ArrayList<Notation>();
		ArrayList<Notation> headNotes = new ArrayList<Notation>();

		if (instrument.isTransposing) {
			// The note's voice is used as the index into bars, so it must be a valid index.
			Iterator<Notation> iSimultaneous = bars.get(aNotate.voice).values().iterator();
			boolean samePitchAsNoteHead = false;

			while (iSimultaneous.hasNext()) {

				Notation notation = iSimultaneous.next();
				if (notation.isTied) {
					float testPos = notation.position.y;

					if (value == (Integer) notation.value) {
						float position = notation.position.x;

						// within a tenth of a unit of the reference position
						if ((refPos - Stave.unitSize * 0.1f) <= position
								&& position <= refPos + Stave.unitSize * 0.1f) {
							Iterator<Notation> iHead = headNotes.iterator();
							samePitchAsNoteHead = false;
							while (iHead.hasNext()) {
								Notation note = iHead.next();
								if (note.position.y == testPos) {
									samePitchAsNoteHead = true;
									break;
								}
							}
							if (samePitchAsNoteHead == false) {
								simultaneousNotes.add(notation);
								headNotes.add(notation);
							}
						}
					}
				}
			}
		} else {
			simultaneousNotes.add(aNotate);
		}

		// Some values above 220110 that end in 0 or 2 always include the note itself, even when it
		// was not found as tied.
		if (((Integer) aNotate.value) > 220110 && ((Integer) aNotate.value % 10 == 0 || (Integer) aNotate.value % 10 == 2)) {
			if (simultaneousNotes.contains(aNotate) == false) {
				simultaneousNotes.add(aNotate);
			}
		}

		Collections.sort(simultaneousNotes, Notation.notationComparator);
		return simultaneousNotes;
	}

	/**
	 * Same search as the transposing branch of getSimultaneousNotations2, with the voice, value
	 * and position given directly.
	 */
	public ArrayList<Notation> getNotationsAtPosition(int voice, int value, float refPos) {
		ArrayList<Notation> simultaneousNotes = new ArrayList<Notation>();
		ArrayList<Notation> headNotes = new ArrayList<Notation>();
		Iterator<Notation> iSimultaneous = bars.get(voice).values().iterator();
		boolean samePitchAsNoteHead = false;
		while (iSimultaneous.hasNext()) {

			Notation notation = iSimultaneous.next();
			if (notation.isTied) {
				float testPos = notation.position.y;

				if (value == (Integer) notation.value) {
					float position = notation.position.x;

					// within a tenth of a unit of the reference position
					if ((refPos - Stave.unitSize * 0.1f) <= position
							&& position <= refPos + Stave.unitSize * 0.1f) {
						Iterator<Notation> iHead = headNotes.iterator();
						samePitchAsNoteHead = false;
						while (iHead.hasNext()) {
							Notation note = iHead.next();
							if (note.position.y == testPos) {
								samePitchAsNoteHead = true;
								break;
							}
						}
						if (samePitchAsNoteHead == false) {
							simultaneousNotes.add(notation);
							headNotes.add(notation);
						}
					}
				}
			}
		}

		Collections.sort(simultaneousNotes, Notation.notationComparator);
		return simultaneousNotes;
	}


	/**
	 * Returns the note with the highest index, or null for a null or empty list. Indexes below 0
	 * are never matched.
	 */
	protected Notation getMaxIndexNotation(ArrayList<Notation> notes) {
		int max = -1;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index > max) {
						max = note.index;
						match = note;
					}
				}
			}
		}
		return match;
	}

	protected Notation getMaxIndexNotationExcluding(ArrayList<Notation> notes, Notation excluded) {
		int max = -1;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					// Notes at the same position as the excluded one are skipped.
					if (isSamePosition(excluded, note) == false) {
						if (note.index > max) {
							max = note.index;
							match = note;
						}
					}
				}
			}
		}
		return match;
	}


	/**
	 * Returns the note whose index comes next after the excluded note's index. Gaps of 1000 or
	 * more are never matched, and excluded must not be null.
	 */
	protected Notation getNextIndexNotation(ArrayList<Notation> notes, Notation excluded) {
		int min = 1000;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index > excluded.index) {
						if ((note.index - excluded.index) < min) {
							min = note.index - excluded.index;
							match = note;
						}
					}
				}
			}
		}
		return match;
	}

	/**
	 * Returns the note with the lowest index below 200, or null if there is none.
	 */
	public Notation getMinIndexNotation(ArrayList<Notation> notes) {
		int min = 200;
		Notation match = null;
		if (notes != null) {
			if (notes.size() > 0) {
				Iterator<Notation> iNotes = notes.iterator();
				while (iNotes.hasNext()) {
					Notation note = iNotes.next();
					if (note.index < min) {
						min = note.index;
						match = note;
					}
				}
			}
		}
		return match;
	}
	public int counterThree = 0;
	public int maximumLyricsLine = 0;
	public static float footerPad;

	/**
	 * Only notations with an index below 200 can be picked, because the search starts at 200; null
	 * comes back when the list is null, empty, or holds nothing else below that limit.
	 */
	protected Notation findClosestEarlier(ArrayList<Notation> currentBeatNotations, Notation focusNote) {
		// the notation with the lowest index that is not at the position of focusNote
		Notation closestEarlierNeighbour = null;
		// Starting value caps the accepted index at 199, not a true minimum over any range.
		int closestOffset = 200;
		if (currentBeatNotations != null) {
			if (currentBeatNotations.size() > 0) {
				for (Notation n : currentBeatNotations) {
					if (!isSamePosition(focusNote, n)) {
						if (n.index < closestOffset) {
							closestOffset = n.index;
							closestEarlierNeighbour = n;
						}
					}
				}
			}
		}
		return closestEarlierNeighbour;
	}
	
	/**
	 * Only notations with an index strictly below focusNote.index are candidates, and the gap must
	 * be under 1000; otherwise null is returned.
	 */
	protected Notation findClosestLater(ArrayList<Notation> currentBeatNotations, Notation focusNote) {
		// the notation whose index is closest below the index of focusNote
		Notation closestLaterNeighbour = null;
		int closestOffset = 1000;
		if (currentBeatNotations != null) {
			if (currentBeatNotations.size() > 0) {
				for (Notation n : currentBeatNotations) {
					if (n.index < focusNote.index) {
						if (focusNote.index - n.index < closestOffset) {
							closestOffset = focusNote.index - n.index;
							closestLaterNeighbour = n;
						}
					}
				}
			}
		}
		return closestLaterNeighbour;
	}
	
	/**
	 * Returns false, never a dialog, when no time signature precedes the note or its note value is
	 * not 1, 2, 4, 8, 16 or 32. With ignoreDottedDuration false, note values 8, 16 and 32 always
	 * give false.
	 */
	protected boolean fitsInBeat(Notation note, boolean ignoreDottedDuration) {
		// check if the note starts on a beat of the time signature preceding it, accounting for dotted beats
		boolean fits = true;
		Bar bs = getTimeSignatureAt(note.voice, note.position.x);
		if (bs != null) {
			int note_index = computeOffsetAccumulated(note);
			switch (bs.getNoteValue()){
			case 1: if (note_index % Notation.breveWidth == 0) {return fits;}
				break;
			case 2: if (note_index % Notation.kindTwo == 0) {return fits;}
				break;
			// In 4-based time the dotted width is used only for beat counts that are multiples of
			// 3 and above 3, e.g. 6 or 9, not 3.
			case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
				if (note_index % Notation.dottedHalfWidth == 0) {
					return fits;
				}
			} else	if (note_index % Notation.halfWidth == 0) {return fits;}
				break;
			// A beat count that is a multiple of 3 checks against three of the smaller units; a
			// beat count of exactly 6 is always caught here, so the inner "< 6" and "> 6" tests
			// below never see 6.
			case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.kindFour * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.kindFour == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.kindFour == 0) {return fits;}
				}
			}
				break;
			case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.eighthWidth * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.eighthWidth == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.eighthWidth == 0) {return fits;}
				}
			} 
				break;
			case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.kindSix * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.kindSix == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.kindSix == 0) {return fits;}
				}
			} 
				break;
			default: break;
			}
		}
		return false;
	}
			
	/**
	 * Both notes must share bar and voice, and the staff pitch found before each must match;
	 * otherwise false with no dialog. The dialog only appears once those hold and no time
	 * signature is found.
	 */
	protected boolean isGroupable(Notation focusNote, Notation newNote, int extraOffset, boolean ignoreDottedDuration) {
		// whether both notes fall into the same beat group of the preceding time signature
		boolean groupable = false;
		if ((focusNote.staveIndex == newNote.staveIndex) && (focusNote.voice == newNote.voice)) {
			Bar bs = getTimeSignatureAt(focusNote.voice, focusNote.position.x);
			Notation u1 = getPrecedingBarLineInLayer(focusNote.voice, focusNote.position.x);
			Notation u2 = getPrecedingBarLineInLayer(newNote.voice, newNote.position.x);
			// Both u1 and u2 are dereferenced, so a voice with nothing found before the note
			// throws here.
			if (u1.getBarNumber(u1) == u2.getBarNumber(u2)) {
				if (bs != null && u1.getBarNumber(u1) == u2.getBarNumber(u2)) {
					int effectiveDuration = getNotationDuration(bs, ignoreDottedDuration);
					int focusNoteOffset = computeOffsetAccumulated(focusNote);
					int newNoteOffset;
					// A positive extraOffset measures the new note from focusNote's own offset
					// instead of its stored position, so a note not yet placed can be tested.
					if (extraOffset > 0) {
						newNoteOffset = computeOffsetAccumulated(focusNote) + extraOffset;
					} else {
						newNoteOffset = computeOffsetAccumulated(newNote);
					}
					// Each case rounds both offsets down to the start of their group and compares;
					// with a group width of 8, offsets 10 and 14 both round to 8 and group, while
					// 14 and 17 do not.
					switch (bs.getNoteValue()) {
					case 1:
						if ((focusNoteOffset - focusNoteOffset % Notation.breveWidth) == (
								newNoteOffset - (newNoteOffset % Notation.breveWidth))) {
							return true;
						}
						break;
					case 2: if ((focusNoteOffset - focusNoteOffset % Notation.kindTwo) ==  (
							newNoteOffset - (newNoteOffset % Notation.kindTwo))) {
						return true;
					}
						break;
					case 4:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.halfWidth * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.halfWidth * 3)))) {
							return true;
						}
					} else if ((focusNoteOffset - focusNoteOffset % Notation.halfWidth) ==  (
							newNoteOffset - (newNoteOffset % Notation.halfWidth))) {
						return true;
					}
						break;
					case 8:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.kindFour * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.kindFour * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						// Under 6 beats the group width comes from getNotationDuration, and the
						// notes must also be of the same kind.
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.kindFour) == (
								newNoteOffset - (newNoteOffset % Notation.kindFour))
								&& ((Integer)focusNote.value == 5 || (Integer)focusNote.value == 6 ||
										(Integer)focusNote.value == 7)
								&& focusNote.isSameKind(focusNote, newNote) == true) {
							return true;
						}
					}
						break;
					case 16:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.eighthWidth * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.eighthWidth * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.eighthWidth) == (
								newNoteOffset - (newNoteOffset % Notation.eighthWidth))
								&& ((Integer)focusNote.value == 6 ||
										(Integer)focusNote.value == 7)
								&& focusNote.isSameKind(focusNote, newNote) == true) {
							return true;
						}
					}
						break;
					case 32:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.kindSix * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.kindSix * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.kindSix) == (
								newNoteOffset - (newNoteOffset % Notation.kindSix))
								&& ((Integer)focusNote.value == 7 &&
								focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						}
					} 
						break;
					default:
						break;
					}
					// Reached only when no case returned true, so the result stays false.
					groupable = false;
				} else {
					ScoreAppUtil.showMessageDialog("Time Signature not found.",
							"There seems to be no Time Signature before where you are editing in the score.",
							"Please insert a Time Signature.");
				}
			}
		}
		return groupable;
	}
		
	/**
	 * A note longer than the whole group width is rejected before any position is looked at.
	 */
	protected boolean hasRoomInBar(Notation note, boolean ignoreDottedDuration) {
		// whether the note ends within its beat group of the preceding time signature
		boolean roomInBar = false;
		Bar bs = getTimeSignatureAt(note.voice, note.position.x);
		if (bs != null) {
			// getNotationDuration is called again in each case below with the same arguments, so
			// it must give the same width each time.
			if (note.kind2 > getNotationDuration(bs, ignoreDottedDuration)) {
				return roomInBar;
			} else {
				int note_index = computeOffsetAccumulated(note);
				switch (bs.getNoteValue()){
				// Room exists when the offset inside the group plus the note length does not pass
				// the group width; with width 12, offset 8 and length 4 fits, length 5 does not.
				case 1: if (((note_index % Notation.breveWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 2: if (((note_index % Notation.kindTwo) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
					if (((note_index % Notation.dottedHalfWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (((note_index % Notation.halfWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.kindFour * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					// Below 6 beats the absolute offset is used rather than the offset inside the
					// group, so the note must end within the first group width from the start.
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.kindFour) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.eighthWidth * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.eighthWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.kindSix * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.kindSix) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				// Unknown note values give false without the dialog; only a missing time signature
				// shows it.
				default: return roomInBar;
				}
			}
		} else {
			ScoreAppUtil.showMessageDialog("Time Signature not found.",
					"There seems to be no Time Signature before where you are editing in the score.",
					"Please insert a Time Signature.");
			return false;
		}
		return roomInBar;
	}
	
	
	
	/**
	 * Walking stops only at null: a link that is not fixed or not aligned is skipped, but the walk
	 * carries on past it. Alignment is tested against the link just before it, not against
	 * stavenote. The result is empty when stavenote is null or not fixed, and otherwise always
	 * holds stavenote first before sorting.
	 */
	protected List<Notation> collectLinkedNotes(Notation stavenote) {
		// Returns the note itself and the fixed notes chained to it through prev and lower
		// that pass isHorizontallyAligned(), sorted
		List<Notation> results = new ArrayList<Notation>();
		// Sorting relies on the natural ordering of Notation.
		if (stavenote != null && Notation.isFixed(stavenote)) {
			results.add(stavenote);
			// chain through prev
			Notation prev = stavenote.prev;
			Notation neighbour = prev;
			if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(stavenote, neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.prev;
					if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(prev, neighbour)) {
						results.add(neighbour);
					}
					prev = neighbour;
				}
			}
			// chain through lower
			Notation lower = stavenote.lower;
			neighbour = lower;
			if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(stavenote, neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.lower;
					if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(lower, neighbour)) {
						results.add(neighbour);
					}
					lower = neighbour;
				}
			}
		}
		Collections.sort(results);
		return results;
	}
	
	/**
	 * Like collectLinkedNotes but without the alignment test; every fixed note along both chains
	 * is gathered, unfixed ones are passed over, not treated as an end.
	 */
	protected List<Notation> collectAdjacentNotes(Notation stavenote) {
		// Returns the note itself and all fixed notes chained to it through prev and lower, sorted
		List<Notation> results = new ArrayList<Notation>();
		if (stavenote != null && Notation.isFixed(stavenote)) {
			results.add(stavenote);
			// chain through prev
			Notation prev = stavenote.prev;
			Notation neighbour = prev;
			if (neighbour != null && Notation.isFixed(neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.prev;
					if (neighbour != null && Notation.isFixed(neighbour)) {
						results.add(neighbour);
					}
				}
			}
			// chain through lower
			Notation lower = stavenote.lower;
			neighbour = lower;
			if (neighbour != null && Notation.isFixed(neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.lower;
					if (neighbour != null && Notation.isFixed(neighbour)) {
						results.add(neighbour);
					}
				}
			}
		}
		Collections.sort(results);
		return results;
	}
	
	/**
	 * Sums the offsets from the baseline over the first chord of the linked group: a total of zero
	 * or less picks the highest index note, a positive total the lowest. Offsets of -3 and +2 sum
	 * to -1 and pick the highest index.
	 */
	protected Notation findBeamCenter(Notation stavenote) {
		int averageHeight = 0;
		int upOrDown = 1;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			// lifted is never empty here, because stavenote itself was added.
			Notation liftedNote = lifted.get(0);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			for (Notation n : staveGroup) {
				averageHeight += getOffsetFromBaseline(n.position.y);
			}
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				return getMaxIndexNotation(staveGroup);
			} else if (upOrDown == -1) {
				return getMinIndexNotation(staveGroup);
			}
		}
		return null;
	}
	
	/**
	 * Same choice as findBeamCenter, but taken from the last chord of the sorted group.
	 */
	protected Notation findBeamEnd(Notation stavenote) {
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			Notation liftedNote = lifted.get(lifted.size() - 1);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			int averageHeight = 0;
			for (Notation n : staveGroup) {
				averageHeight += getOffsetFromBaseline(n.position.y);
			}
			int upOrDown;
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				return getMaxIndexNotation(staveGroup);
			} else if (upOrDown == -1) {
				return getMinIndexNotation(staveGroup);
			}
		}
		return null;
	}
	
	/**
	 * Null when the chord holds a single note, because there is no other note to return.
	 */
	protected Notation findAlternateNote(Notation stavenote, Notation editedNote) {
		// picks the outer note of the first chord of the group, ignoring editedNote when weighing the heights;
		// if that note sits at editedNote's position, the next one inwards is returned
		int averageHeight = 0;
		int upOrDown = 1;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			Notation liftedNote = lifted.get(0);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			Notation notation;
			if (staveGroup.size() > 1) {
				for (Notation n : staveGroup) {
					if (!isSamePosition(editedNote, n)) {
						averageHeight += getOffsetFromBaseline(n.position.y);
					}
				}
				if (averageHeight <= 0) {
					upOrDown = 1;
				} else {
					upOrDown = -1;
				}
				if (upOrDown == 1) {
					notation = getMaxIndexNotation(staveGroup);
					if (notation.position.x == editedNote.position.x &&
							notation.position.y == editedNote.position.y) {
						// Index 1 and size-2 assume the chord list is ordered so that the next
						// note inwards sits beside the outer one.
						notation = staveGroup.get(1);
					}
					return notation;
				} else if (upOrDown == -1) {
					notation = getMinIndexNotation(staveGroup);
					if (notation.position.x == editedNote.position.x &&
							notation.position.y == editedNote.position.y) {
						notation = staveGroup.get(staveGroup.size() - 2);
					}
					return notation;
				}
			}
		}
		return null;
	}
	
	/**
	 * stavenotes must not be empty: when no entry shares stavenote's x, the first entry is used.
	 */
	protected Notation findNoteInGroup(List<Notation> stavenotes, Notation stavenote, Notation notationEdited) {
		// picks the outer note of the chord at stavenote's x position, ignoring notationEdited if given
		int averageHeight = 0;
		int upOrDown = 1;
		int i = 0;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			for (i = 0; i < stavenotes.size(); i++) {
				if (stavenotes.get(i).position.x == stavenote.position.x) {
					break;
				}
			}
			// no match falls back to the first note
			if (i >= stavenotes.size()) {
				i = 0;
			}
			ArrayList<Notation> staveGroup = getSimultaneousNotations(stavenotes.get(i));
			for (Notation n : staveGroup) {
				if (notationEdited != null) {
					if (!isSamePosition(notationEdited, n)) {
						averageHeight += getOffsetFromBaseline(n.position.y);
					}
				} else {
					averageHeight += getOffsetFromBaseline(n.position.y);
				}
			}
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				if (notationEdited != null) {
					return getMaxIndexNotationExcluding(staveGroup, notationEdited);
				} else {
					return getMaxIndexNotation(staveGroup);
				}
			} else if (upOrDown == -1) {
				// With notationEdited set, the downward case takes the lowest index under 200 that
				// is not at notationEdited's position.
				if (notationEdited != null) {
					return findClosestEarlier(staveGroup, notationEdited);
				} else {
					return getMinIndexNotation(staveGroup);
				}
			}
		}
		return null;
	}
		
	/**
	 * Linked lengths 4, 4 and 8 with metaIndex 2 give 18.
	 */
	protected int sumLinkedLengths(Notation stavenote, int metaIndex) {
		// for the group of notes linked to stavenote,
		// return the sum of their .kind2 values plus metaIndex
		int sum = 0 + metaIndex;
		List<Notation> lifted = collectLinkedNotes(stavenote);
		for (Notation i : lifted) {
			sum += i.kind2;
		}
		return sum;
	}
	
	/**
	 * Compares the total linked length, started from focusNoteStartValue, with one group width; a
	 * missing time signature shows the dialog and returns false. Unknown note values, and 8, 16 or
	 * 32 with ignoreDottedDuration false, give false.
	 */
	protected boolean fitsInMeasure(Notation focusNote, int focusNoteStartValue, boolean ignoreDottedDuration) {
		// whether the linked notes of focusNote, starting from focusNoteStartValue,
		// fit within one beat group of the preceding time signature
		boolean fitsInBar = true;
		int linkedSum = sumLinkedLengths(focusNote, focusNoteStartValue);
		Bar bs = getTimeSignatureAt(focusNote.voice, focusNote.position.x);
		if (bs != null) {
			switch (bs.getNoteValue()){
			case 1: if (linkedSum <= Notation.breveWidth) {return fitsInBar;}
				break;
			case 2: if (linkedSum <= Notation.kindTwo) {return fitsInBar;}
				break;
			case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
				if (linkedSum <= (Notation.halfWidth * 3)) {
					return fitsInBar;
				}
			} else {
				if (linkedSum <= Notation.halfWidth) {return fitsInBar;}
			}
				break;
			case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.kindFour * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					// Below 6 beats the limit is the whole bar of units, e.g. 5 beats allow five
					// unit widths; above 6 only one unit width.
					if (linkedSum <= (Notation.kindFour * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.kindFour)) {return fitsInBar;}
				}
			}
				break;
			case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.eighthWidth * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					if (linkedSum  <= (Notation.eighthWidth * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.eighthWidth)) {return fitsInBar;}
				}
			}
			break;
			case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.kindSix * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					if (linkedSum  <= (Notation.kindSix * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.kindSix)) {return fitsInBar;}
				}
			}
				break;
			default: break;
			}
		} else {
			ScoreAppUtil.showMessageDialog("Time Signature not found.",
					"There seems to be no Time Signature before where you are editing in the score.",
					"Please insert a Time Signature.");
			return false;
		}
		return false;
	}

	/**
	 * Acts only when a note rests before editedNote, editedNote does not start on a dotted beat,
	 * that note has a lower link and the two values differ. The values are compared as boxed
	 * Integers with !=, which tests identity, not numeric value.
	 */
	public void relinkNotes(Notation editedNote) {
		if (editedNote != null) {
			// re-links the ends of the group that holds the note resting before editedNote
			Notation pen = findRestingNoteBefore(editedNote.voice, editedNote.position.x);
			if (pen != null && !fitsInBeat(editedNote, true)) {
				if (pen.lower != null) {
					if ((Integer) editedNote.value != (Integer) pen.value) {
						List<Notation> editedNoteGroup;
						// Values above 220110 leave the group null, so nothing is relinked.
						if (((Integer) pen.value).intValue() <= 220110) {
							editedNoteGroup = collectLinkedNotes(pen);
						} else {
							editedNoteGroup = null;
						}
						if (editedNoteGroup != null && !editedNoteGroup.isEmpty()) {
							Notation penLower = pen.lower;
							// first chord of the group
							Notation preNotation = editedNoteGroup.get(0);
							ArrayList<Notation> preNotationGroup = getSimultaneousNotations(editedNoteGroup.get(0));
							// The direction of the first chord picks its outer note: 1 the highest
							// index, -1 the lowest; any other value keeps the first entry.
							int preDirection = preNotation.direction;
							if (preDirection == 1) {
								preNotation = getMaxIndexNotation(preNotationGroup);
							} else if (preDirection == -1) {
								preNotation = getMinIndexNotation(preNotationGroup);
							}
							// When the group starts at pen's x, its outer note becomes its own
							// parent and loses its lower and left links.
							if (preNotation.position.x == pen.position.x) {
								preNotation.lower = null;
								preNotation.leftNeighbour = null;
								preNotation.parent = preNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : preNotationGroup) {
									// Notes are matched by index, so other chord notes sharing
									// that index keep their links.
									if (noteInGroup.index != preNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							} else {
								// link the first chord with the chord of pen
								ArrayList<Notation> penGroup = getSimultaneousNotations(pen);
								Notation penNotation = penGroup.get(0);
								int penDirection = penNotation.direction;
								if (penDirection == 1) {
									penNotation = getMaxIndexNotation(penGroup);
								} else if (penDirection == -1) {
									penNotation = getMinIndexNotation(penGroup);
								}
								// The outer note of the first chord points leftNeighbour at itself
								// and takes the outer note of pen's chord as parent, which becomes
								// its own parent.
								preNotation.leftNeighbour = preNotation;
								preNotation.parent = penNotation;
								penNotation.leftNeighbour = preNotation;
								penNotation.parent = penNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : penGroup) {
									if (noteInGroup.index != penNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							}
							// last chord of the group
							Notation lastNotation = editedNoteGroup.get(editedNoteGroup.size()-1);
							// penLower was saved before any links changed, since the steps above
							// may clear lower links.
							List<Notation> lastNotationGroup = getSimultaneousNotations(editedNoteGroup.get(editedNoteGroup.size()-1));
							int lastDirection = lastNotation.direction;
							if (lastDirection == 1) {
								lastNotation = getMaxIndexNotation(new ArrayList<>(lastNotationGroup));
							} else if (lastDirection == -1) {
								lastNotation = getMinIndexNotation(new ArrayList<>(lastNotationGroup));
							}
							if (lastNotation.position.x == penLower.position.x) {
								lastNotation.lower = null;
								lastNotation.leftNeighbour = null;
								lastNotation.parent = lastNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : lastNotationGroup) {
									if (noteInGroup.index != lastNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							} else {
								// link the last chord with the chord below pen
								preNotationGroup = getSimultaneousNotations(penLower);
								preNotation = preNotationGroup.get(0);
								preDirection = preNotation.direction;
								if (preDirection == 1) {
									preNotation = getMaxIndexNotation(preNotationGroup);
								} else if (preDirection == -1) {
									preNotation = getMinIndexNotation(preNotationGroup);
								}
								preNotation.leftNeighbour = preNotation;
								preNotation.parent = lastNotation;
								lastNotation.leftNeighbour = preNotation;
								lastNotation.parent = lastNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : preNotationGroup) {
									if (noteInGroup.index != preNotation.index) {
										noteInGroup.prev = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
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
	 * Empty when no bar line has index start. Stave types 6, 7 and 8 list each voice holding at
	 * least one flagged element between that bar line and the one found by
	 * findBarLineWithPreviousIndex.
	 */
	public List<Integer> getOccupiedVoices(Stave stave, int start) {
		// stave types 6, 7 and 8 report the voices that hold elements, all others report voice 0
		List<Integer> layerDict = new ArrayList<Integer>();
		Notation inv = stave.getBarLine(start);
		if (inv != null) {
			if (stave.mode == 6 || stave.mode == 7 || stave.mode == 8) {
				Map<Integer, ArrayList<Notation>> temp = stave.elementsBetweenBars(inv, stave.getPreviousBarLine(start));
				for (Integer c : temp.keySet()) {
					if (!temp.get(c).isEmpty()) {
						layerDict.add(c);
					}
				}
			} else {
				layerDict.add(0);
			}
		}
		return layerDict;
	}

	
	/**
	 * With voiceCount 2, index 1 is kept and index 2 becomes 0.
	 */
	/**
	 * Opens the voice layers up to voice on a stave that holds voices (types 6, 7 and 8). Each new
	 * layer starts with copies of the bar lines, clefs, key and time signatures of the first.
	 */
	public void addVoiceLayers(int voice) {
		while ((mode == 6 || mode == 7 || mode == 8) && voiceCount <= voice && voiceCount < 4) {
			Map<Integer, Notation> layer = new HashMap<>();
			for (Notation n : notationsById.values()) {
				if (n.kind == 10310 || n.kind == 10000 || n.kind == 10100 || n.kind == 10200) {
					layer.put(nextIdFor(voiceCount), new Notation(this, n.kind, n.value, voiceCount, new PointF(n.position.x, n.position.y), n.index,
							n.drawCommands != null ? new ArrayList<Integer>(n.drawCommands) : null, null, false, false, false, false));
				}
			}
			if (voiceCount == 1) {
				overflowLayer = layer;
			} else if (voiceCount == 2) {
				trailingLayer = layer;
			} else {
				cachedNotations = layer;
			}
			bars.add(layer);
			voiceCount++;
		}
	}

	protected int wrapStaveIndex(int staveIndex) {
		// falls back to 0 when staveIndex is beyond the voices of this stave
		if (staveIndex + 1 > voiceCount) {
			return 0;
		}
		return staveIndex;
	}
	
	/**
	 * Returns the 1-based place of stave among staves of the same instrument, skipping types 7 and
	 * 8, or -1 when fewer than two such staves exist or there is only one stave at all. Staves are
	 * read with get(i), so their keys must run from 0 to size-1.
	 */
	public static int indexAmongSameInstrument(Stave stave) {
		int indexAmongSameInstrument = -1;
		int indexCharted = 0;
		if (Score.instance().staves.size() > 1) {
			String instrument = stave.instrument.fullName;
			Map<Integer, Stave> indexAmongDict = Score.instance().staves;
			for (int i = 0; i < indexAmongDict.size(); i++) {
				if (indexAmongDict.get(i).mode != 7 && indexAmongDict.get(i).mode != 8 && instrument.equals(indexAmongDict.get(i).instrument.fullName)) {
					// counts the staves of the same instrument, skipping stave types 7 and 8
					indexCharted += 1;
					// With legacyNumbering the given stave's number is taken 1000 above the stored
					// one, so 1003 matches 3.
					if (AppState.legacyNumbering ? stave.selectedIndex -1000 == indexAmongDict.get(i).selectedIndex : stave.selectedIndex == indexAmongDict.get(i).selectedIndex) {
						indexAmongSameInstrument = indexCharted;
					}
				}
			}
		}
		return indexCharted >= 2 ? indexAmongSameInstrument : -1;
	}
	
	/**
	 * Returns the counter value before it is raised, so the first id of each voice is 0. Any voice
	 * outside 0 to 3 gets 0 and changes no counter, so repeated calls can give the same id.
	 */
	protected Integer nextIdFor(int voice) {
		Integer t2 = 0;
		switch (voice) {
		case 0:
			t2 = counterZero;
			counterZero++;
			break;
		case 1:
			t2 = counterOne;
			counterOne++;
			break;
		case 2:
			t2 = accidentalCount;
			accidentalCount++;
			break;
		case 3:
			t2 = counterThree;
			counterThree++;
			break;
		default:
			break;
		}
		return t2;
	}
	
	/**
	 * Linear search by equals over the voice's map; -1 when no entry matches. bars must already
	 * hold a map for the note's voice.
	 */
	protected Integer indexOfNote(Notation stavenote) {
		Integer noteIndex = -1;
		Map<Integer, Notation> notationDict = bars.get(stavenote.voice);
		for (Integer c : notationDict.keySet()) {
			if (notationDict.get(c).equals(stavenote)) {
				noteIndex = c;
				return noteIndex;
			}
		}
		return noteIndex;
	}
	
	/**
	 * Only notations of kind 0 with draw commands count; negative numbers are skipped, so a stave
	 * with none gives 0.
	 */
	public int findMaxLyricNumber() {
		int maxNumberOnStave = 0;
		for (int voice = 0; voice < (this.voiceCount); voice++) {
			for (Notation stavenote : this.bars.get(voice).values()) {
				if (stavenote.kind == 0) {
					if (stavenote.drawCommands != null && !stavenote.drawCommands.isEmpty()) {
						for (Integer lyricNumberFromHitTestDict : stavenote.getBeamPositions()) {
							if (lyricNumberFromHitTestDict > -1 && (lyricNumberFromHitTestDict > maxNumberOnStave)) {
								maxNumberOnStave = lyricNumberFromHitTestDict;
							}
						}
					}
				}
			}
		}
		return maxNumberOnStave;
	}
	
	/** Instrument names sit two units above the top stave line, as positionByType places them on percussion staves. */
	public static float nameOffset = unitSize * 2.0f;
	public static float chordOffset;
	public static float symbolSize;

	// The forms other classes call the methods above by.
	public Notation addNotation(int kind, Object value, int index, PointF position, int aWidth, List<Integer> aVoice, List<TextNonMidi> aText, boolean aChord, boolean isInternal, boolean isDragged, boolean isHidden, ArrayList<Notation> aPreviousNotations) { return addNote(kind, value, index, position, aWidth, aVoice, aText, aChord, isInternal, isDragged, isHidden, aPreviousNotations); }

	protected int voiceIndex(int voice) { return wrapStaveIndex(voice); }

	protected Integer getNextId(int voice) { return nextIdFor(voice); }

	protected Notation findNearestBarLineInLayer(int voiceIndex, Notation barLine) { return getFollowingBarLineInLayer(voiceIndex, barLine); }

	protected Notation getStaveKeyNote(float xPosition) { return getPrecedingBarLine(xPosition); }

	protected ArrayList<Notation> collectElementsBetween(int voiceIndex, Notation startElement, Notation endElement) { return elementsBetween(voiceIndex, startElement, endElement); }

	protected Map<Integer, ArrayList<Notation>> collectFlaggedElementsByLayer(Notation startElement, Notation endElement) { return elementsBetweenBars(startElement, endElement); }

	public void reprocessColumn(Stave stave, int layer, float xPosition, int restOffset) { relayoutLayer(stave, layer, xPosition, restOffset); }

	protected boolean isHorizontallyAligned(Notation noteA, Notation noteB) { return isSamePosition(noteA, noteB); }

	/** The notation of a layer standing exactly at x (kind 10403 text aside), or null. */
	protected Notation findNoteAtInStaff(int currentLayer, float x) {
		for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
			if (theNote.kind != 10403 && theNote.position.x == x) return theNote;
		}
		return null;
	}

	public Notation getBarLineBefore(float xPosition) { return getPrecedingBarLine(xPosition); }

	public Notation getPreviousBarLine(int voiceIndex, float xPosition) { return getPrecedingBarLineInLayer(voiceIndex, xPosition); }

	public Notation findBreak(int voiceIndex, float xPosition) { return getPrecedingBarLineInLayer(voiceIndex, xPosition); }

	public Notation getNextBarLine(int voiceIndex, float xPosition) { return getFollowingBarLineInLayer(voiceIndex, xPosition); }

	public Notation findNextBarLine(int voiceIndex, float xPosition) { return getFollowingBarLineInLayer(voiceIndex, xPosition); }

	public Notation getBarLineAfter(int voiceIndex, Notation barLine) { return getFollowingBarLineInLayer(voiceIndex, barLine); }

	public Notation getNextBarLineAfter(Notation barLine) { return getFollowingBarLine(barLine); }

	public Notation findLastBarLine() { return getLastBarLine(); }

	public Notation getBarLineInVoice(int voiceIndex, int bar) { return getBarLineInLayer(voiceIndex, bar); }

	public Notation getNotationAt(int bar) { return getBarLine(bar); }

	public Bar getTimeSignatureAt(int voiceIndex, float xPosition) { return (Bar) getPrecedingTimeSignatureInLayer(voiceIndex, xPosition); }

	public Bar getBar(int voiceIndex, float xPosition) { return (Bar) getPrecedingTimeSignatureInLayer(voiceIndex, xPosition); }

	public Notation getKeyNotation(int voiceIndex, float xPosition) { return getPrecedingKeySignatureNotationInLayer(voiceIndex, xPosition); }

	public ArrayList<Notation> getNotationsAt(int voice, int value, float refPos) { return getNotationsAtPosition(voice, value, refPos); }

	public Notation getNoteBefore(int currentLayer, float x) { return findNoteBeforeInStaff(currentLayer, x); }

	public Notation getPreviousNote(int currentLayer, float x) {
		// The note before x: the bar lines, clefs and signatures on the way are passed over.
		Notation note = findNoteBeforeInStaff(currentLayer, x);
		while (note != null && note.kind != 0) note = findNoteBeforeInStaff(currentLayer, note.position.x);
		return note;
	}

	public Notation getPreviousNotation(int currentLayer, float x) { return findNoteBeforeInStaff(currentLayer, x); }

	public Notation getNoteAfter(int currentLayer, float x) { return findNoteAfterInStaff(currentLayer, x); }

	public Notation getNextNotation(int currentLayer, float x) { return findNoteAfterInStaff(currentLayer, x); }

	// PasteTask reads it as the last notation of the layer up to x: the start of its bar count, and the bar line it goes on after.
	public Notation findNextNotation(int currentLayer, float x) { return findNoteBeforeInStaff(currentLayer, x); }

	public Notation getFollowingNotation(int currentLayer, float x) { return findNoteAfterInStaff(currentLayer, x); }

	public Notation nextNotationInVoice(int currentLayer, float x) { return findNoteAfterInStaff(currentLayer, x); }

	public Notation getNoteBeforeExcluding(int currentLayer, float x, int noteType) { return findNoteBeforeExcluding(currentLayer, x, noteType); }

	public Notation getNoteAfterExcluding(int currentLayer, float x, int noteType) { return findNoteAfterExcluding(currentLayer, x, noteType); }

	public Notation getNoteAt(float x) { return getPrecedingBarLine(x); }

	public Notation getPreviousNoteAtIndex(int layer, float atPx, int index) { return findClosestBeforeOfType(layer, atPx, index); }

	public Notation nextTiedNotation(Notation aNote) { return getTieEnd(aNote); }

	public Notation tieGroupOf(Notation aTiedNote) { return getNoteAtStartOfTie2(aTiedNote); }

	public ArrayList<Notation> notationsInTieGroup(Notation firstNote) { return getTiedNoteChain(firstNote); }

	public Notation addAccidentalAfter(Stave stave, int voice, Notation aNote) { return addAccidental(stave, voice, aNote); }

	/** After a dynamic is placed on sus: the dynamic codes of its chord, without dySus, are grouped anew. */
	public void updateSlurDecorationsPair(Notation sus, Notation dySus) { groupByStemDirection(sus, dySus); }

	public int computeOffsetAccumulated(Notation element) { return computeOffsetBefore(element); }

	public int getDurationOfBarBeforeNotation(Notation element) { return computeOffsetBefore(element); }

	public int getDurationOfBarBefore(int voice, float x) { return sumDurationAt(voice, x); }

	public int getDuration(TimeSignature timeSignature) { return getWidthForDuration(timeSignature); }

	public float requiredHeight(Stave st) { return measureClearance(st); }

	public void shiftBy(Stave stave, float yShift) { positionByType(stave, yShift); }

	public void relayout(boolean isVertical, boolean isTransitioning, boolean isDoubleDeletion) { deleteSelectedNotations(isVertical, isTransitioning, isDoubleDeletion); }

	public void refreshLayout(boolean isVertical, boolean isTransitioning, boolean isDoubleDeletion) { deleteSelectedNotations(isVertical, isTransitioning, isDoubleDeletion); }

	// Editing steps of jobs not joined yet (paste, undo, print, lyrics spacing, dynamics).
	/** The time signature in force in the bar that ends at nextBarLine. */
	public Bar getBarBetween(int voice, Notation barLine, Notation nextBarLine) { return getBar(voice, nextBarLine.position.x); }

	/** Every notation of every voice in the bar that barLine opens, up to the next bar line of its voice. */
	public ArrayList<Notation> getNotationsInBar(Notation barLine) {
		ArrayList<Notation> notations = new ArrayList<>();
		Notation next = getFollowingBarLineInLayer(barLine.voice, barLine.position.x);
		float end = next == null ? Float.MAX_VALUE : next.position.x;
		for (int voice = 0; voice < voiceCount; voice++) {
			for (Notation n : bars.get(voice).values()) {
				if (n.position.x > barLine.position.x && n.position.x < end) {
					notations.add(n);
				}
			}
		}
		return notations;
	}

	/** The notes and rests of every voice in the bar that barLine opens. */
	public ArrayList<Notation> getVoiceNotationsInBar(Notation barLine) {
		ArrayList<Notation> notations = getNotationsInBar(barLine);
		notations.removeIf(n -> n.kind != 0 && n.kind != 500);
		return notations;
	}

	/** The whole-bar rest (kind 500, value 520) of the voice in the bar that holds x, or null. */
	public Notation wholeBarRestAt(int voice, float x) {
		Notation barLine = getPrecedingBarLineInLayer(voice, x);
		for (Notation n : bars.get(voiceIndex(voice)).values()) {
			if (n.kind == 500 && Integer.valueOf(520).equals(n.value) && getPrecedingBarLineInLayer(voice, n.position.x) == barLine) {
				return n;
			}
		}
		return null;
	}

	public Notation nextNotationAfter(int voice, Notation notation) { return findNoteAfterInStaff(voice, notation.position.x); }

	/** The last whole-bar rest of the voice that carries the hidden mark 521, or null. */
	public Notation hiddenWholeBarRest(int voice) {
		Notation hidden = null;
		for (Notation n : bars.get(voiceIndex(voice)).values()) {
			if (n.kind == 500 && Integer.valueOf(520).equals(n.value) && n.drawCommands != null && n.drawCommands.contains(521)
					&& (hidden == null || n.position.x > hidden.position.x)) {
				hidden = n;
			}
		}
		return hidden;
	}

	/** Takes the hidden mark off the rest and settles the bar's forced-display mark 522 again. */
	public void showWholeBarRest(Stave stave, int voice, Notation rest) {
		rest.setCode(521, false);
		Notation barLine = stave.getPrecedingBarLineInLayer(voice, rest.position.x);
		if (barLine != null) {
			stave.updateSlurDecorations(barLine);
		}
	}

	/** The bar line opening the voice's bar at x: its anchor and page (groupStart) are where page view goes. */
	public Notation anchorNotationAt(int voice, float x) { return getPrecedingBarLineInLayer(voice, x); }

	public void refreshNote(Notation notation) { resolveVoiceOverlaps(notation); }

	/**
	 * Sets the value (a row's notationExtra) of the notation; -1 takes a note out of its tuplet,
	 * whose label (kind 301, its text ending in "_" and the group id) goes with it.
	 */
	public void setNotationExtra(Notation notation, Integer value) {
		if (notation.value instanceof Integer && (Integer) notation.value > 220110 && value <= 220110) {
			String group = "_" + TupletHelper.getTupletGroupId((Integer) notation.value);
			bars.get(voiceIndex(notation.voice)).values().removeIf(label -> label.kind == 301 && ((String) label.value).endsWith(group));
		}
		notation.value = value;
	}

	public void removeTie(Notation notation, int index) { updateTies(notation, index); }

	public Notation findNotationForVoice(int voice) { return getLastElementInLayer(voice); }

	/** The clef nearest before x in the layer, which stands right after its bar line, or null. */
	public Notation getNotationAfterBarLine(int voice, float x) {
		Notation clef = null;
		for (Notation n : bars.get(voiceIndex(voice)).values()) {
			if (n.kind == 10000 && n.position.x < x && (clef == null || n.position.x > clef.position.x)) {
				clef = n;
			}
		}
		return clef;
	}

	/** The bar line (any voice) opening the bar at x; its bar number names the bar for notesAt. */
	public Notation noteAt(float x) { return getPrecedingBarLine(x); }

	/** The notes of every voice in the bar whose bar line carries the (negative) number bar. */
	public ArrayList<Notation> notesAt(Stave stave, int bar) {
		ArrayList<Notation> notes = new ArrayList<>();
		for (int voice = 0; voice < stave.voiceCount; voice++) {
			for (Notation barLine : new ArrayList<>(stave.bars.get(voice).values())) {
				if (barLine.kind == 10310 && barLine.getBarNumber(barLine) == bar) {
					for (Notation n : stave.elementsBetween(voice, barLine, stave.getFollowingBarLineInLayer(voice, barLine.position.x))) {
						if (n.kind == 0) {
							notes.add(n);
						}
					}
				}
			}
		}
		return notes;
	}

	/** The ticks (kind2) of the notations, those sharing an x (a chord) counted once. */
	public int sumDurations(ArrayList<Notation> notations) {
		int sum = 0;
		float x = Float.NaN;
		for (Notation n : notations) {
			if (n.kind2 > 0 && n.position.x != x) {
				sum += n.kind2;
				x = n.position.x;
			}
		}
		return sum;
	}

	public int getNoteType(Notation notation) { return Notation.getStemGroup(notation); }

	/** The dynamic (10801..10808, or 10890 for none) of the note nearest before x in the layer that has one. */
	public int findDynamicAt(int voice, float x) {
		Notation nearest = null;
		for (Notation n : bars.get(voiceIndex(voice)).values()) {
			if (n.kind == 0 && n.position.x < x && Notation.getStemGroup(n) != -1 && (nearest == null || n.position.x > nearest.position.x)) {
				nearest = n;
			}
		}
		return nearest != null ? Notation.getStemGroup(nearest) : 10890;
	}

	public int getDuration(Notation notation) { return notation.kind2; }

	/** The number of the time signature's counted beats that the duration lasts. */
	public float toBeats(int duration, Bar timeSignature, boolean beatsInUnits) { return duration / (float) getNotationDuration(timeSignature, beatsInUnits); }

	/**
	 * Widens (or narrows back) the note or rest for the spacing now in force, Notation.currentSpacing
	 * a beat in place of the other spacing, and returns the change of its width.
	 */
	public float computeLyricWidth(Stave stave, Notation notation, int barNumber, float beats, boolean beatsInUnits) {
		float previousSpacing = Notation.currentSpacing == Notation.lyricSpacing ? Notation.defaultSpacing : Notation.lyricSpacing;
		float change = beats * (Notation.currentSpacing - previousSpacing);
		notation.width += change;
		return change;
	}

	/** The bar line that opens the bar holding x in the layer; its bar index names the bar. */
	protected Notation getNoteHeadsAtTickOf(int voice, float x) { return getPrecedingBarLineInLayer(voice, x); }

	/** Takes the ties of a note that is going away off it and off the notes tied to it. */
	protected void unregisterIndex(Notation notation, int index) { updateTies(notation, index); }

	/** The notation of the layer at x, else the first one after x. */
	protected Notation getNoteAtOrAfterTie(int voice, float x) { return findNoteAtInStaff(voice, x) != null ? findNoteAtInStaff(voice, x) : findNoteAfterInStaff(voice, x); }

	/** The key or time signature that directly follows x in the layer, or null. */
	protected Notation getKeyOrTimeAfter(int voice, float x) {
		Notation next = findNoteAfterInStaff(voice, x);
		return next != null && (next.kind == 10100 || next.kind == 10200) ? next : null;
	}

	/** The ticks of one full bar of a time signature notation. */
	protected int getBarUnits(Notation timeSignature) { return getWidthForDuration((TimeSignature) timeSignature.value); }

	@Override
	public boolean equals(Object that) {
		// Equality uses only mode, anchorY and selectedIndex, matching the fields hashCode mixes
		// in.
		return this == that || that instanceof Stave &&
				((Stave)that).mode == mode && ((Stave)that).anchorY == anchorY && ((Stave)that).selectedIndex == selectedIndex;
	}

	@Override
	public int hashCode() {
		return ((mode + 589) * 31 + (Float.floatToIntBits(anchorY))) * 31 + selectedIndex;
	}

	@Override
	public String toString() {
		// instrument must be set, or this throws.
		return "stave's instrument = " + instrument.fullName + " :: " + "staveType = " + mode + " :: " +
				"staveNumber = " + selectedIndex + " :: " + "staveTopY = " + scale + " :: " + "staveTopLineY = " + staveY
				+ " :: " + "staveBottomLineY = " + thresholdY + " :: " + "staveBottomY = " + anchorY +
				" :: " + "maximumLyricsLine = " + maximumLyricsLine + " :: " + "lyricsLine1TopToStaveBottomLineYMultiplier = "
				+ clefBias;
	}

}
