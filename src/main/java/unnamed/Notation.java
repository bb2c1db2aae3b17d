package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One item on a stave: a note (kind 0), a rest (500) or a symbol (301 tuplet label, 10000 clef,
 * 10100 key signature, 10200 time signature, 10310 bar line, 10400 tempo, 10403 tempo text, 10600
 * and 10700 instrument, 10800 dynamic). The payload in value depends on the kind: an Integer
 * value code for notes, rests, clefs and bar lines (1..7 whole to sixty-fourth, 8..14 the dotted
 * ones, rests 500 more, 520 a whole-bar rest, above 220110 tuplet-encoded), a KeySignature, a
 * Bar, an Articulation, a String[] or an InstrumentNonMidi.
 *
 * drawCommands holds integer codes: 10500/10501 tie start/end, 10504/10505 tie direction,
 * 10506/10507 split tie halves, 1000000..1799999 tie arc bounds, 10800 and 10801..10808 or 10890
 * dynamics, 2000000..2499999 lyric keys, 3000000..3199999 dynamic text position, and on bar lines
 * a negative entry holding the bar number.
 */
public class Notation implements Comparable<Notation> {

    // Durations in ticks, keyed by the beat unit of a time signature (1 whole .. 32 thirty-second
    // note). Set by initSizes from the score resolution (ticks per quarter note).
    public static int breveWidth;
    public static int kindTwo;
    public static int halfWidth;
    public static int kindFour;
    public static int eighthWidth;
    public static int kindSix;
    public static int dottedHalfWidth;
    // Ticks of value codes 1..14, index 0 unused.
    private static final int[] codeTicks = new int[15];

    // Layout sizes, multiples of the stave unit (the space between two stave lines).
    public static float scaleUnit = Stave.unitSize * 3.5F;
    /**
     * These sizes are computed once, when the class loads, from Stave.unitSize at that moment.
     * Copies such as baseStemLength, currentSpacing and activeNotationSize do not follow later
     * changes to the fields they copy.
     */
    public static float baseStemLength = scaleUnit;
    public static float headWidth = Stave.unitSize * 1.3F;
    public static float headHeight = Stave.unitSize;
    public static float noteHeadWidth = Stave.unitSize * 1.3F;
    public static float noteHeadHeight = Stave.unitSize;
    public static float noteHeight = Stave.unitSize;
    public static float sizeX = Stave.unitSize * 0.2F;
    public static float sizeT = Stave.unitSize * 0.1F;
    public static float sizeZ = Stave.unitSize * 0.5F;
    public static float sizeAa = Stave.unitSize * 0.15F;
    public static float sizeAe = Stave.unitSize * 0.5F;
    public static float sizeAf = Stave.unitSize;
    public static float sizeP = Stave.unitSize * 0.5F;
    public static float sizeQ = Stave.unitSize;
    public static float sizeBA = Stave.unitSize * 0.8F;
    public static float sizeBB = Stave.unitSize * 1.2F;
    public static float sizeBx = Stave.unitSize * 0.6F;
    public static int sizeN = Math.round(Stave.unitSize * 3.0F);
    public static int sizeK = 1;
    public static float ledgerLineHeight = Stave.unitSize * 0.12F;
    public static int ledgerLineRatio = 1;
    public static int ledgerLineScale = 1;
    public static float repeatDotRadius = Stave.unitSize * 0.2F;
    public static float dotRadius = Stave.unitSize * 0.2F;
    public static float strokeWidth = Stave.unitSize * 0.12F;
    public static float baseStrokeWidth = Stave.unitSize * 0.1F;
    public static float defaultStrokeWidth = Stave.unitSize * 0.1F;
    public static float outlineWidth = Stave.unitSize * 0.1F;
    public static float stemWidth = Stave.unitSize * 0.12F;
    public static float thinBarlineWidth = Stave.unitSize * 0.12F;
    public static float thickBarlineWidth = Stave.unitSize * 0.5F;
    public static float thickLineWidth = Stave.unitSize * 0.5F;
    public static float barlineSpacing = Stave.unitSize * 2.0F;
    public static float clefWidth = Stave.unitSize * 3.5F;
    public static float beamWidth = Stave.unitSize * 0.5F;
    public static float baseBeamThickness = Stave.unitSize * 0.75F;
    public static float beamOffset = Stave.unitSize * 0.75F;
    public static float beamHeight = Stave.unitSize * 1.4F;
    public static float beamAngleThreshold = 5.0F;
    public static float beamAngleFactor = 0.02F;
    public static float angleThreshold = 5.0F;
    public static float curveFactor = 0.02F;
    public static float baseWidth = Stave.unitSize * 3.0F;
    public static float widthFactor = 1.0F;
    public static float boundsPadding = Stave.unitSize * 0.3F;
    public static float flagOffset = Stave.unitSize * 0.3F;
    public static float flagWidth = Stave.unitSize;
    public static float hookWidth = Stave.unitSize * 0.6F;
    public static float hookHeight = Stave.unitSize * 0.6F;
    public static float accentOffset = Stave.unitSize;
    public static float tremoloHeight = Stave.unitSize * 0.3F;
    public static float defaultSpacing = Stave.unitSize;
    public static float lyricSpacing = Stave.unitSize * 2.0F;
    public static float currentSpacing = defaultSpacing;
    public static float defaultNotationSize = 1.0F;
    public static float activeNotationSize = defaultNotationSize;
    // Horizontal room of note values 1..6 (whole .. thirty-second), keyed in Stave by beat unit.
    public static float breveSize = Stave.unitSize * 6.0F;
    public static float wholeSize = Stave.unitSize * 4.5F;
    public static float halfSize = Stave.unitSize * 3.5F;
    public static float quarterSize = Stave.unitSize * 3.0F;
    public static float eighthSize = Stave.unitSize * 2.5F;
    public static float sixteenthSize = Stave.unitSize * 2.2F;
    // Accidental glyph geometry, measured from the accidental's left reference and the note centre.
    public static float accidentalOffsetX = Stave.unitSize * 1.6F;
    public static float sharpStemX = Stave.unitSize * 0.15F;
    public static float sharpStemTop = Stave.unitSize * 1.2F;
    public static float sharpStemBottom = Stave.unitSize * 1.4F;
    public static float sharpStemSpacing = Stave.unitSize * 0.4F;
    public static float sharpSecondStemBottom = Stave.unitSize * 1.2F;
    public static float sharpBarLeft = Stave.unitSize * 0.3F;
    public static float sharpBarRight = Stave.unitSize * 0.7F;
    public static float sharpUpperBarTop = Stave.unitSize * 0.3F;
    public static float sharpUpperBarBottom = Stave.unitSize * 0.5F;
    public static float sharpLowerBarTop = Stave.unitSize * 0.5F;
    public static float sharpLowerBarBottom = Stave.unitSize * 0.3F;
    public static float flatStemTop = Stave.unitSize * 1.6F;
    public static float flatStemBottom = Stave.unitSize * 0.5F;
    public static float flatBowlTop = Stave.unitSize * 0.2F;
    public static float flatBowlBottom = Stave.unitSize * 0.5F;
    public static float naturalStemTop = Stave.unitSize * 1.2F;
    public static float naturalStemBottom = Stave.unitSize * 0.6F;
    public static float naturalStemSpacing = Stave.unitSize * 0.5F;
    public static float naturalSecondStemTop = Stave.unitSize * 0.6F;
    public static float naturalSecondStemBottom = Stave.unitSize * 1.2F;
    public static float naturalBarLeft = Stave.unitSize * 0.05F;
    public static float naturalBarRight = Stave.unitSize * 0.55F;
    public static float naturalUpperBarTop = Stave.unitSize * 0.2F;
    public static float naturalUpperBarBottom = Stave.unitSize * 0.35F;
    public static float naturalLowerBarTop = Stave.unitSize * 0.35F;
    public static float naturalLowerBarBottom = Stave.unitSize * 0.2F;
    public static float doubleSharpWidth = Stave.unitSize * 0.7F;
    public static float doubleSharpHalfHeight = Stave.unitSize * 0.35F;
    public static float doubleFlatOffsetX = Stave.unitSize * 0.1F;
    public static float doubleFlatHalfSpacing = Stave.unitSize * 0.3F;
    public static float doubleFlatShiftX = 0.0F;

    /** Orders simultaneous notations from the top of the stave down. */
    public static Comparator<Notation> notationComparator = new Comparator<Notation>() {
        @Override
        public int compare(Notation a, Notation b) {
            // y grows downward, so a smaller y is higher on the stave.
            int c = Float.compare(a.position.y, b.position.y);
            return c != 0 ? c : Integer.compare(a.index, b.index);
        }
    };

    static {
        // Static initialisers run in textual order, so codeTicks and the sizes above already exist
        // here. The table follows Score.scoreResolution as read when the class loads; a later
        // change takes effect only through another initSizes call.
        initSizes(Score.scoreResolution);
    }

    public int kind;
    public int kind2;
    public Object value;
    public int voice;
    public int staveIndex;
    public Stave stave;
    public int index;
    public PointF position;
    public PointF anchor;
    public PointF pagePosition;
    public List<Integer> drawCommands;
    public List<TextNonMidi> annotations;
    public List<Integer> attributes;
    public boolean isLinked;
    public boolean isTied;
    public boolean visible;
    public boolean hidden;
    public boolean selected;
    public boolean selected2;
    public boolean outOfRange;
    public int direction;
    public float scale = 1.0F;
    public float accidental = 100.0F;
    public int groupStart;
    public int beatIndex;
    public int offsetFlag;
    public float width;
    /** Spacing between this note's beams or flags; Stave widens it at the ends of a sloped beam. */
    public float minWidth = baseBeamThickness;
    public float height;
    public RectF bounds;
    public RectF area;
    public List<Float> widths;
    public List<Float> xPositions;
    public List<Float> yPositions;
    public Notation leftNeighbour;
    public Notation parent;
    public Notation lower;
    public Notation prev;
    public String pitchName = "Unknown";
    public String fullName = "Unknown";
    public String label;

    /**
     * Made by Stave.addNote only. The stave gives the notation its stave number (staveIndex); a note gets
     * its pitch (from its line when index is negative) and pitch names from the key signature in
     * force at its position, and its ledger lines. The
     * flags become isLinked (chord member), visible (starts selected), isTied (Stave.addNote lays
     * out its beam group) and selected (Stave.addNote lays out its tuplet).
     */
    public Notation(Stave stave, int kind, Object value, int voice, PointF position, int index,
                    List<Integer> drawCommands, List<TextNonMidi> annotations, boolean inChord,
                    boolean isInternal, boolean isDragged, boolean isHidden) {
        this.kind = kind;
        this.value = value;
        this.voice = voice;
        // position is kept as given, so moves change the caller's PointF. anchor is a separate
        // copy.
        this.position = position;
        this.anchor = new PointF(position.x, position.y);
        this.index = index;
        this.drawCommands = drawCommands;
        this.annotations = annotations;
        this.isLinked = inChord;
        this.visible = isInternal;
        // Only notes and rests take part in beam groups, chords and tuplets: Stave reads the value
        // of a notation with these flags as a number.
        this.isTied = isDragged && (kind == 0 || kind == 500);
        this.selected = isHidden && (kind == 0 || kind == 500);
        this.staveIndex = stave.selectedIndex;
        this.stave = stave;
        this.kind2 = sizeOf(kind, value);
        this.width = widthOf(kind, value);
        this.label = describeCode(kind, value);
        this.height = computeHeight();
        // A bar line that already has a number, or has none before it in its layer, is left as it
        // is.
        if (kind == 10310 && getBarNumber(this) == 0 && voice > -1 && voice < stave.bars.size()
                && stave.getPrecedingBarLineInLayer(voice, position.x) != null) {
            // A bar line closing a bar opens the next one: its number follows the one before it.
            this.drawCommands = drawCommands != null ? drawCommands : new ArrayList<Integer>();
            // Example: a preceding bar line holding -3 gives this one -4. When drawCommands was
            // passed in, the number goes into the caller's list itself.
            this.drawCommands.add(getBarNumber(stave.getPrecedingBarLineInLayer(voice, position.x)) - 1);
        }
        // Only a note in a layer of the stave gets a pitch here; elsewhere index stays as given.
        if (kind == 0 && voice > -1 && voice < stave.bars.size()) {
            // A note placed by a tap comes without a pitch and takes the one of its line.
            setPitch(stave, index > -1 ? index : stave.getMidiNumberForYAndPitch(position.y, stave.getPrecedingKeySignatureInLayer(voice, position.x)));
        }
        if (kind == 0) {
            widths = computeWidths(stave);
            // A stemmed note points its stem away from the middle line until a beam group or
            // chord gives it another direction.
            if (baseCode(kind, value) % 7 != 1) {
                direction = stave.mode == 10 || stave.getOffsetFromBaseline(position.y) <= 0.0F ? 1 : -1;
            }
        }
        // This comes last, so the box includes the stem of the direction just chosen.
        computeBounds();
    }

    // ---- duration table ----

    /** Fills the duration table for a resolution in ticks per quarter note. */
    public static void initSizes(int resolution) {
        // Example, resolution 480: codes 1..7 are 1920, 960, 480, 240, 120, 60 and 30 ticks, and
        // codes 8..14 half as much again (2880 .. 45). Integer division truncates, so a resolution
        // not divisible by 16 gives inexact short values.
        for (int code = 1; code <= 7; code++) {
            codeTicks[code] = resolution * 4 / (1 << (code - 1));
            codeTicks[code + 7] = codeTicks[code] * 3 / 2;
        }
        breveWidth = codeTicks[1];
        kindTwo = codeTicks[2];
        halfWidth = codeTicks[3];
        kindFour = codeTicks[4];
        eighthWidth = codeTicks[5];
        kindSix = codeTicks[6];
        dottedHalfWidth = codeTicks[9];
    }

    /** The plain value code (1..14) of a note, rest or tuplet value, or -1. */
    private static int baseCode(int kind, Object value) {
        if ((kind != 0 && kind != 500) || !(value instanceof Integer)) {
            return -1;
        }
        int v = (Integer) value;
        // Tuplet-encoded values carry their plain value code under valueKeys[2].
        if (v > 220110) {
            v = TupletHelper.getTupletValues2(v).get(TupletHelper.valueKeys[2]);
        } else if (v > 500) {
            v -= 500;
        }
        return v >= 1 && v <= 14 ? v : -1;
    }

    /** Duration in ticks of a note or rest value; a tuplet member gets its share of the tuplet. */
    public static int sizeOf(int kind, Object value) {
        if ((kind == 0 || kind == 500) && value instanceof Integer && (Integer) value > 220110) {
            int number = TupletHelper.getTupletValues2((Integer) value).get(TupletHelper.valueKeys[0]);
            // A count of zero gives 0 ticks instead of dividing by zero.
            return number > 0 ? TupletHelper.getTupletProduct((Integer) value) / number : 0;
        }
        int code = baseCode(kind, value);
        // Values without a code, including the whole-bar rest 520, last 0 ticks here.
        return code > 0 ? codeTicks[code] : 0;
    }

    public static int getDurationOfValue(int kind, Object value) {
        return sizeOf(kind, value);
    }

    /** The note (or, with isNote false, rest) value lasting exactly duration ticks, or -1. */
    public static int getValueForDuration(int duration, boolean isNote) {
        // The first code with exactly that many ticks wins, plain before dotted. Example at
        // resolution 480: 720 gives 10 (510 for a rest), and 700 gives -1.
        for (int code = 1; code <= 14; code++) {
            if (codeTicks[code] == duration) {
                return isNote ? code : 500 + code;
            }
        }
        return -1;
    }

    /**
     * Splits a duration that starts offset ticks into a bar into value codes, longest first. A
     * piece that does not start on a beat stops at the next beat. Dotted values are used only
     * when dotted is true.
     */
    public static ArrayList<Integer> splitDuration(int duration, Stave stave, TimeSignature timeSignature, int offset, boolean dotted) {
        return splitCodes(duration, timeSignature != null ? unitTicks(timeSignature.getBeatUnit()) : 0, offset, dotted);
    }

    /**
     * Beat units 1, 2, 4 .. 64 map to codes 1..7; for example, 4 gives codeTicks[3], one quarter
     * note. Any other unit gives 0, which splitCodes takes as no beat.
     */
    private static int unitTicks(int beatUnit) {
        for (int code = 1; code <= 7; code++) {
            if (1 << (code - 1) == beatUnit) {
                return codeTicks[code];
            }
        }
        return 0;
    }

    private static ArrayList<Integer> splitCodes(int duration, int beat, int offset, boolean dotted) {
        ArrayList<Integer> codes = new ArrayList<>();
        // Example, resolution 480, beat 480, offset 240, duration 960: without dots the codes are
        // 4, 3, 4 (240 to the beat, then 480, then 240). With dots they are 4, 10 (240, then 720).
        int position = offset;
        int left = duration;
        while (left > 0) {
            // Off a beat, a piece may only reach the next beat. On a beat, or with no beat (0), it
            // may take all that is left.
            int room = beat > 0 && position % beat != 0 ? Math.min(left, beat - position % beat) : left;
            int best = -1;
            // Greedy: the longest allowed value that fits. Plain codes come first, and only
            // strictly more ticks replace the best so far, so on equal ticks the lower code wins.
            for (int code = 1; code <= 14; code++) {
                if ((code <= 7 || dotted) && codeTicks[code] <= room
                        && (best == -1 || codeTicks[code] > codeTicks[best])) {
                    best = code;
                }
            }
            // Nothing fits once less than the shortest value is left, and that remainder is not in
            // the result. Without this break the loop would not end.
            if (best == -1) {
                break;
            }
            codes.add(best);
            position += codeTicks[best];
            left -= codeTicks[best];
        }
        return codes;
    }

    // ---- sizes and descriptions ----

    /** Horizontal room taken by a notation of this kind and value. */
    public static float widthOf(int kind, Object value) {
        switch (kind) {
            case 0:
            case 500: {
                // This is checked before baseCode, which maps 520 to -1.
                if (kind == 500 && value instanceof Integer && (Integer) value == 520) {
                    return breveSize;
                }
                int code = baseCode(kind, value);
                int plain = code > 7 ? code - 7 : code;
                float w;
                switch (plain) {
                    case 1: w = breveSize; break;
                    case 2: w = wholeSize; break;
                    case 3: w = halfSize; break;
                    case 4: w = quarterSize; break;
                    case 5: w = eighthSize; break;
                    case 6:
                    // Codes 6 and 7 share one width.
                    case 7: w = sixteenthSize; break;
                    default: return 0.0F;
                }
                // A dotted value is one unit wider than its plain value.
                return code > 7 ? w + Stave.unitSize : w;
            }
            case 10000:
                return clefWidth;
            case 10100:
                return value instanceof KeySignature ? spacingFor(((KeySignature) value).getFifths(), null) : 0.0F;
            case 10200:
                return Stave.unitSize * 3.0F;
            case 10310:
                return barlineSpacing;
            default:
                return 0.0F;
        }
    }

    /**
     * Width of a key signature with the given number of sharps (positive) or flats (negative),
     * with room for the naturals that cancel the previous key when one is given.
     */
    public static float spacingFor(int fifths, KeySignature previous) {
        int signs = Math.abs(fifths);
        if (previous != null) {
            int old = previous.getFifths();
            // With opposite signs every old sign is cancelled; on the same side with fewer signs,
            // only the dropped ones are. Example: 3 sharps after 2 flats is 5 signs, 6.5 units; 1
            // sharp after 4 sharps is 4 signs, 5.5 units.
            if (old * fifths < 0) {
                signs += Math.abs(old);
            } else if (Math.abs(old) > Math.abs(fifths)) {
                signs += Math.abs(old) - Math.abs(fifths);
            }
        }
        return signs * Stave.unitSize + Stave.unitSize * 1.5F;
    }

    private static final String[] VALUE_NAMES = {"", "whole note", "half note", "quarter note",
            "eighth note", "sixteenth note", "thirty-second note", "sixty-fourth note"};

    /** A short description, e.g. "dotted quarter note", "eighth rest" or "bar line". */
    public static String describeCode(int kind, Object value) {
        switch (kind) {
            case 0:
            case 500: {
                if (kind == 500 && value instanceof Integer && (Integer) value == 520) {
                    return "whole-bar rest";
                }
                int code = baseCode(kind, value);
                if (code < 1) {
                    return kind == 0 ? "note" : "rest";
                }
                String name = (code > 7 ? "dotted " : "") + VALUE_NAMES[code > 7 ? code - 7 : code];
                if (kind == 500) {
                    // "dotted quarter note" becomes "dotted quarter rest".
                    name = name.replace("note", "rest");
                }
                // The cast holds because baseCode returns 1 or more only for an Integer value.
                return (Integer) value > 220110 ? "tuplet " + name : name;
            }
            case 301: return "tuplet";
            case 10000: return "clef";
            case 10100: return "key signature";
            case 10200: return "time signature";
            case 10310:
            case 10312: return "bar line";
            case 10400: return "tempo";
            case 10403: return "tempo text";
            case 10600:
            case 10700: return "instrument";
            case 10800: return "dynamic";
            default: return "notation";
        }
    }

    public static String labelOf(int kind, Object value) {
        return describeCode(kind, value);
    }

    /** "numerator/denominator", as shown beside a tempo. */
    public static String formatTempoTimeSignature(int numerator, int denominator) {
        return numerator + "/" + denominator;
    }

    /** Stem length expressed in stem units, so that scale * scaleUnit gives the length. */
    public static float stemScaleFor(float length) {
        // Example: a stem of 7 units gives 2.0, since scaleUnit is 3.5 units.
        return length / scaleUnit;
    }

    public static float toUnits(float length) {
        return stemScaleFor(length);
    }

    /** True for a note value that is drawn with a flag or beam (eighth and shorter). */
    public static boolean isFixed(Notation n) {
        int code = baseCode(n.kind, n.value);
        // Plain codes 4..7 (eighth to sixty-fourth), dotted or not.
        return n.kind == 0 && code > 0 && (code > 7 ? code - 7 : code) >= 4;
    }

    public float computeHeight() {
        if (kind == 0) {
            return noteHeight;
        }
        return kind == 500 ? Stave.unitSize * 3.0F : Stave.unitSize * 4.0F;
    }

    // ---- decoration codes ----

    /** Adds (on) or removes a code from a list; a code is held at most once. */
    public static void setDrawCommand(List<Integer> commands, int code, boolean on) {
        if (commands == null) {
            return;
        }
        if (on) {
            if (!commands.contains(code)) {
                commands.add(code);
            }
        } else {
            // Integer.valueOf makes this List.remove(Object), which removes the code by value.
            // remove(int) would take it as a position.
            commands.remove(Integer.valueOf(code));
        }
    }

    public void setCode(int code, boolean on) {
        // Unlike setDrawCommand, a missing list is created here so the code is not lost.
        if (drawCommands == null) {
            drawCommands = new ArrayList<>();
        }
        setDrawCommand(drawCommands, code, on);
    }

    public void addDrawCommand(int code, boolean on) {
        setCode(code, on);
    }

    public void setCommand(int code, boolean on) {
        setCode(code, on);
    }

    public void setDecoration(int code, boolean on) {
        setCode(code, on);
    }

    public void addDecoration(int code, boolean on) {
        setCode(code, on);
    }

    /** Codes joined with "YY", as stored in history rows; "QQ" for none. */
    public static String encodeDrawCommands(List<Integer> commands) {
        // Empty and null lists both give "QQ", and both read back as null from parseDecorations.
        if (commands == null || commands.isEmpty()) {
            return "QQ";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer code : commands) {
            if (sb.length() > 0) {
                sb.append("YY");
            }
            // Example: [10500, -3] gives "10500YY-3".
            sb.append(code);
        }
        return sb.toString();
    }

    public static String serializeDrawCommands(List<Integer> commands) {
        return encodeDrawCommands(commands);
    }

    public static String joinCodes(List<Integer> commands) {
        return encodeDrawCommands(commands);
    }

    /** Reverses encodeDrawCommands; an empty field gives null. */
    public static List<Integer> parseDecorations(String text) {
        if (text == null || text.isEmpty() || text.equals("QQ")) {
            return null;
        }
        List<Integer> commands = new ArrayList<>();
        for (String part : text.split("YY")) {
            if (!part.isEmpty() && !part.equals("QQ")) {
                // Empty parts are skipped. A part that is not an integer makes Integer.valueOf
                // throw NumberFormatException.
                commands.add(Integer.valueOf(part));
            }
        }
        return commands;
    }

    /**
     * A copy of the codes without the tie drawing data of one end: end 0 is the tie start (arc
     * bounds 1000000..1399999 and 10506), end 1 the tie end (1400000..1799999 and 10507). The
     * direction codes go too unless the other end still needs them.
     */
    public static List<Integer> stripTieData(List<Integer> commands, int end) {
        // This is always a new list; the input list is not changed.
        List<Integer> result = new ArrayList<>();
        if (commands == null) {
            return result;
        }
        // keepDirection looks at the other end's marker. Stripping the start keeps 10504/10505
        // while 10507 remains; stripping the end keeps them while 10500 remains.
        boolean keepDirection = commands.contains(end == 0 ? 10507 : 10500);
        for (Integer code : commands) {
            // && binds tighter than ||, so each end drops its split marker or any code in its arc
            // range.
            boolean drop = end == 0
                    ? code == 10506 || code >= 1000000 && code < 1400000
                    : code == 10507 || code >= 1400000 && code < 1800000;
            if (!keepDirection && (code == 10504 || code == 10505)) {
                drop = true;
            }
            if (!drop) {
                result.add(code);
            }
        }
        return result;
    }

    public static List<Integer> normalizeDecorations(List<Integer> commands, int end) {
        return stripTieData(commands, end);
    }

    public static List<Integer> copyDrawCommands(List<Integer> commands, int end) {
        return stripTieData(commands, end);
    }

    public static List<Integer> shiftCodes(List<Integer> commands, int end) {
        return stripTieData(commands, end);
    }

    /** Drops tie direction and split codes left over once no tie code remains. Never null. */
    public static List<Integer> normaliseCodes(List<Integer> commands) {
        // Unlike stripTieData, a non-null list is changed in place and returned itself.
        List<Integer> result = commands != null ? commands : new ArrayList<Integer>();
        if (!result.contains(10500) && !result.contains(10501)) {
            for (int code = 10504; code <= 10507; code++) {
                // Removes by value, as in setDrawCommand.
                result.remove(Integer.valueOf(code));
            }
        }
        return result;
    }

    public static List<Integer> toDrawCommandList(List<Integer> commands) {
        return normaliseCodes(commands);
    }

    /** The tie direction code (10504 above, 10505 below) of a notation, or -1. */
    public static int tieCodeOf(Notation n) {
        if (n.drawCommands != null) {
            if (n.drawCommands.contains(10504)) {
                return 10504;
            }
            if (n.drawCommands.contains(10505)) {
                return 10505;
            }
        }
        return -1;
    }

    /** The dynamic code (10801..10808, or 10890) a note carries, or -1. */
    public static int getStemGroup(Notation n) {
        if (n.drawCommands != null) {
            for (Integer code : n.drawCommands) {
                if (code >= 10801 && code <= 10808 || code == 10890) {
                    return code;
                }
            }
        }
        return -1;
    }

    /** The codes without the dynamic text position (3000000..3199999). Never null. */
    public static List<Integer> clearDynamicDrawData(List<Integer> commands) {
        List<Integer> result = new ArrayList<>();
        if (commands != null) {
            for (Integer code : commands) {
                if (code < 3000000 || code >= 3200000) {
                    result.add(code);
                }
            }
        }
        return result;
    }

    /** Position codes of the dynamic text, three units under the stave, in score coordinates. */
    public static List<Integer> getDynamicDrawValues(Notation n) {
        return dynamicCodes(n, n.position);
    }

    /** As getDynamicDrawValues, in page coordinates. */
    public static List<Integer> getPageDynamicDrawValues(Notation n) {
        return dynamicCodes(n, n.anchor);
    }

    private static List<Integer> dynamicCodes(Notation n, PointF at) {
        List<Integer> codes = new ArrayList<>();
        Stave stave = Score.getInstance().getStaveByIndex(n.staveIndex);
        // below is the distance from the note down to thresholdY, taken from score coordinates
        // even when at is the anchor. With no stave it is four units.
        float below = stave != null ? stave.thresholdY - n.position.y : Stave.unitSize * 4.0F;
        codes.add(3000000 + band(at.x));
        // Example, unit 10, thresholdY 200, note y 180: below is 20, and an at.y of 180 gives 230,
        // so the code is 3100230.
        codes.add(3100000 + band(at.y + below + Stave.unitSize * 3.0F));
        return codes;
    }

    /** A coordinate as the offset of a code band, which holds 1..99999. */
    private static int band(float v) {
        // Keeps each offset inside its band so it cannot reach the next code's band: -5 becomes 1,
        // 123456.7 becomes 99999, and 42.6 becomes 43.
        return Math.max(1, Math.min(99999, Math.round(v)));
    }

    // ---- ties ----

    /** Recomputes the tie arc from first to second in score coordinates. */
    public static void updateTieDrawing(Notation first, Notation second) {
        // Strip first so repeated calls do not pile up arc codes. stripTieData returns a new list,
        // so the adds below never meet null, and the notes' old lists are replaced rather than
        // changed.
        first.drawCommands = stripTieData(first.drawCommands, 0);
        second.drawCommands = stripTieData(second.drawCommands, 1);
        int up = tieDirection(first);
        setDrawCommand(first.drawCommands, up == 1 ? 10504 : 10505, true);
        // Only the first note carries the arc of a tie that is not split.
        first.drawCommands.addAll(arcCodes(first.position.x, second.position.x, first.position.y, up, 1000000));
    }

    /**
     * Recomputes the tie in page coordinates. When the two notes sit on different lines the tie
     * is drawn in two halves: the first note's half runs on to its right, the second note's half
     * comes in from its left.
     */
    public static void updatePageTieDrawing(Notation first, Notation second) {
        first.drawCommands = stripTieData(first.drawCommands, 0);
        second.drawCommands = stripTieData(second.drawCommands, 1);
        int up = tieDirection(first);
        int directionCode = up == 1 ? 10504 : 10505;
        setDrawCommand(first.drawCommands, directionCode, true);
        if (first.groupStart == second.groupStart && first.beatIndex == second.beatIndex) {
            first.drawCommands.addAll(arcCodes(first.anchor.x, second.anchor.x, first.anchor.y, up, 1000000));
        } else {
            // Each half spans eight units from its own head.
            float reach = Stave.unitSize * 4.0F;
            setDrawCommand(first.drawCommands, 10506, true);
            first.drawCommands.addAll(arcCodes(first.anchor.x, first.anchor.x + reach * 2.0F, first.anchor.y, up, 1000000));
            // Only a split tie puts the direction code on the second note as well.
            setDrawCommand(second.drawCommands, directionCode, true);
            setDrawCommand(second.drawCommands, 10507, true);
            second.drawCommands.addAll(arcCodes(second.anchor.x - reach * 2.0F, second.anchor.x, second.anchor.y, up, 1400000));
        }
    }

    /** Ties curve away from the stem: above (1) for a stem down, below (-1) otherwise. */
    private static int tieDirection(Notation n) {
        // Direction 0 (no stem) ties below.
        return n.direction == -1 ? 1 : -1;
    }

    /** Bounds of the ellipse whose top (up) or bottom quarter joins the two heads. */
    private static List<Integer> arcCodes(float x1, float x2, float y, int up, int base) {
        // Each end is pulled 0.4 head widths inward from its head centre.
        float left = x1 + headWidth * 0.4F;
        float right = x2 - headWidth * 0.4F;
        // The tie ends are the 45-degree points of an ellipse. a * 0.707 is half the span, so a =
        // span / 1.414. Heads closer than one unit still get an arc one unit wide, and b = 0.3a
        // keeps the arc flat.
        float a = Math.max(right - left, Stave.unitSize) / 1.414F;
        float b = a * 0.3F;
        float cx = (left + right) * 0.5F;
        // The centre is set so the 45-degree end points lie 0.6 units above (up) or below the head
        // centre. The arc then bulges b * 0.293 further out from there.
        float cy = up == 1 ? y - Stave.unitSize * 0.6F + b * 0.707F : y + Stave.unitSize * 0.6F - b * 0.707F;
        List<Integer> codes = new ArrayList<>();
        // Example, unit 10 (headWidth 13), heads at x 100 and 160, y 200, up, base 1000000: the
        // span is 49.6, a 35.08, b 10.52 and cy 201.44. That gives 1000095, 1100191, 1200165 and
        // 1300212. Each bound has its own band of 100000 above base.
        codes.add(base + band(cx - a));
        codes.add(base + 100000 + band(cy - b));
        codes.add(base + 200000 + band(cx + a));
        codes.add(base + 300000 + band(cy + b));
        return codes;
    }

    // ---- bar numbers ----

    /**
     * The bar number of a bar line, stored negative in its codes (-1 first bar), or 0. Any other
     * notation of a layer answers the number of the bar line before it: the bar it stands in.
     */
    public int getBarNumber(Notation barLine) {
        // Recurses once: a non-bar-line asks the bar line before it, which reads its own codes.
        // Outside a known layer, the codes are read directly.
        if (barLine.kind != 10310 && barLine.stave != null && barLine.voice > -1 && barLine.voice < barLine.stave.bars.size()) {
            Notation before = barLine.stave.getPrecedingBarLineInLayer(barLine.voice, barLine.position.x);
            return before != null ? getBarNumber(before) : 0;
        }
        if (barLine.drawCommands != null) {
            for (Integer code : barLine.drawCommands) {
                // Only the first negative code counts.
                if (code < 0) {
                    return code;
                }
            }
        }
        return 0;
    }

    public int barNumberOf(Notation barLine) {
        return getBarNumber(barLine);
    }

    public int barIndexOf(Notation barLine) {
        return getBarNumber(barLine);
    }

    public int barOf(Notation barLine) {
        return getBarNumber(barLine);
    }

    public int indexInBar(Notation barLine) {
        return getBarNumber(barLine);
    }

    public int getBarIndex(Notation barLine) {
        return getBarNumber(barLine);
    }

    public int isSameKind(Notation barLine) {
        return getBarNumber(barLine);
    }

    /** True when both are of the same kind with the same value. */
    public boolean isSameKind(Notation a, Notation b) {
        return a.kind == b.kind && (a.value == null ? b.value == null : a.value.equals(b.value));
    }

    /** Offset of a notation from the stave line, in half units. */
    public static int lineOffsetOf(Stave stave, Notation n) {
        // Example, staveY 100, unit 10: y 135 gives 7.
        return Math.round((n.position.y - stave.staveY) / (Stave.unitSize * 0.5F));
    }

    // ---- lyrics ----

    /** The key of this note's lyric on a line (1-based), or -1. */
    public int getLyricKey(int line) {
        return Score.findLyricKey(drawCommands, line);
    }

    /** One entry for each of the five lyric lines: the line number if it holds a lyric, else -1. */
    public List<Integer> getLyricLines() {
        List<Integer> lines = new ArrayList<>();
        for (int line = 1; line <= 5; line++) {
            lines.add(getLyricKey(line) > -1 ? line : -1);
        }
        return lines;
    }

    public List<Integer> getBeamPositions() {
        return getLyricLines();
    }

    public boolean hasLyrics(List<Integer> lines) {
        for (Integer line : lines) {
            if (line > -1) {
                return true;
            }
        }
        return false;
    }

    // ---- position, bounds and pitch ----

    /** Bounding box in score (bounds) and page (area) coordinates; notes include the stem. */
    public void computeBounds() {
        bounds = boxAt(position);
        area = boxAt(anchor != null ? anchor : position);
    }

    private RectF boxAt(PointF at) {
        if (kind == 0) {
            float half = headWidth * 0.6F;
            RectF box = new RectF(at.x - half, at.y - headHeight * 0.5F, at.x + half, at.y + headHeight * 0.5F);
            // Direction 1 puts the stem above the head and -1 below it; its length is scale *
            // scaleUnit.
            if (direction == 1) {
                box.top -= scale * scaleUnit;
            } else if (direction == -1) {
                box.bottom += scale * scaleUnit;
            }
            return box;
        }
        // Other kinds are at least one unit wide and start boundsPadding left of their point.
        float w = Math.max(width, Stave.unitSize);
        return new RectF(at.x - boundsPadding, at.y - height * 0.5F, at.x + w, at.y + height * 0.5F);
    }

    /**
     * Only position, bounds and annotations move; anchor and area do not.
     */
    public void moveX(float dx) {
        position.x += dx;
        if (bounds != null) {
            bounds.offset(dx, 0.0F);
        }
        if (annotations != null) {
            for (TextNonMidi text : annotations) {
                text.x += dx;
            }
        }
    }

    public void moveY(float dy) {
        position.y += dy;
        if (bounds != null) {
            bounds.offset(0.0F, dy);
        }
        // widths holds the ledger line y positions, so they follow the note.
        if (widths != null) {
            List<Float> moved = new ArrayList<>();
            for (Float y : widths) {
                moved.add(y + dy);
            }
            widths = moved;
        }
        if (annotations != null) {
            for (TextNonMidi text : annotations) {
                text.y += dy;
            }
        }
    }

    /** Y positions of the ledger lines a note needs above or below the stave, or null. */
    public List<Float> computeWidths(Stave stave) {
        List<Float> lines = new ArrayList<>();
        float top = stave.staveY;
        float bottom = stave.thresholdY;
        // A slack of 0.1 unit lets a note that sits a rounding hair short of a line still get that
        // line.
        float slack = Stave.unitSize * 0.1F;
        for (float y = top - Stave.unitSize; y >= position.y - slack; y -= Stave.unitSize) {
            lines.add(y);
        }
        for (float y = bottom + Stave.unitSize; y <= position.y + slack; y += Stave.unitSize) {
            lines.add(y);
        }
        // No lines gives null, not an empty list; moveY checks for null.
        return lines.isEmpty() ? null : lines;
    }

    /** Gives a note the MIDI pitch and the names it has under the key signature at its place. */
    public void setPitch(Stave stave, int midiPitch) {
        index = midiPitch;
        KeySignature key = stave.getPrecedingKeySignatureInLayer(voice, position.x);
        if (spell(stave, key)) {
            resolveAccidental(stave, this, key);
        }
    }

    /** Names the pitch index under key; false when the stave gives no two-letter name. */
    private boolean spell(Stave stave, KeySignature key) {
        String name = stave.getLetterNameOfMidiNumber2(index, key);
        // Any other length leaves pitchName and fullName as they were, and setPitch then skips the
        // accidental.
        if (name.length() != 2) {
            return false;
        }
        pitchName = name;
        // The octave comes from the MIDI number, not the letter: 66 named F# gives F#4, and 60
        // named B# gives B#4.
        fullName = name + (index / 12 - 1);
        return true;
    }

    /** Drops what a note had from its pitch, for a notation that no longer sounds one. */
    public void clearPitch(Stave stave) {
        accidental = 100.0F;
        kind2 = sizeOf(kind, value);
        width = widthOf(kind, value);
        xPositions = null;
        yPositions = null;
    }

    /** Sets the accidental of n from the suffix of its pitch name: b, n, #, s (double sharp), f (double flat). */
    public void readAccidental(Notation n) {
        int sign = n.pitchName != null && n.pitchName.length() == 2 ? HistoryUtil.parseAccidental(n.pitchName.substring(1)) : -999;
        // 100 marks no accidental shown. It is used when the parser gives -999 or the name is not
        // two chars long.
        n.accidental = sign != -999 ? sign : 100.0F;
    }

    /** A pitch name with its accidental as a sign, e.g. "F#" gives "F\u266f". */
    public String accidentalGlyph(String name) {
        if (name == null || name.length() != 2) {
            return name;
        }
        switch (name.charAt(1)) {
            case '#': return name.charAt(0) + "\u266f";
            case 'b': return name.charAt(0) + "\u266d";
            case 'n': return name.charAt(0) + "\u266e";
            // These two are surrogate pairs, so the result is three chars long, not two.
            case 's': return name.charAt(0) + "\ud834\udd2a";
            case 'f': return name.charAt(0) + "\ud834\udd2b";
            default: return name;
        }
    }

    /** Spells this note again for a new key signature. */
    public void resolveAccidental(KeySignature oldKey, KeySignature newKey) {
        Stave stave = Score.getInstance().getStaveByIndex(staveIndex);
        if (stave != null && kind == 0 && newKey != null) {
            spell(stave, newKey);
            // The head goes where the new name says, e.g. F named E# to the E line.
            float dy = stave.getYForMidiNumber(index, newKey) - position.y;
            // moveY moves position, bounds, ledger lines and annotations but not anchor, so anchor
            // follows separately. The ledger lines are then recomputed, since their number can
            // change.
            moveY(dy);
            anchor.y += dy;
            widths = computeWidths(stave);
        }
    }

    /**
     * Shows n's accidental only when its pitch is not in the key, or when an earlier note of its
     * letter in the bar has another accidental (a natural after a sharp, say).
     */
    public void resolveAccidental(Stave stave, Notation n, KeySignature key) {
        readAccidental(n);
        Notation sameLetter = stave.findPrevSameLetter(n);
        // With no key every accidental stays shown. An earlier note of the same letter spelled
        // differently keeps this one shown even when it is in the key.
        if (key != null && Stave.isAccidentalInKey(n.pitchName, key.getKeyValue())
                && (sameLetter == null || sameLetter.pitchName.equals(n.pitchName))) {
            n.accidental = 100.0F;
        }
    }

    /** Copies n's spelling to the chord notes at its pitch in the other voices. */
    public void applyAccidentalToChord(Stave stave, Notation n) {
        for (Notation other : stave.getSimultaneousNotations2(n)) {
            // Chord notes are matched by MIDI pitch (index).
            if (other != n && other.index == n.index) {
                other.pitchName = n.pitchName;
                other.fullName = n.fullName;
                other.accidental = n.accidental;
            }
        }
    }

    /**
     * Moves a notation of any kind by steps half units (positive is up), position and anchor, and
     * gives a note its new pitch. Returns {new position, MIDI pitch, pitch name, old pitch name,
     * history row}.
     */
    public Object[] moveUpOrDown(int steps, Stave stave) {
        Object[] result = new Object[5];
        String oldName = pitchName;
        // Screen y grows downward, so positive steps give negative dy; 2 steps move one unit up.
        float dy = -steps * Stave.unitSize * 0.5F;
        moveY(dy);
        anchor.y += dy;
        if (kind == 0) {
            KeySignature key = stave.getPrecedingKeySignatureInLayer(voice, position.x);
            int pitch = stave.getMidiNumberForYAndPitch(position.y, key);
            // -1 means no pitch for that y, so the note moves but keeps its old pitch and names.
            if (pitch > -1) {
                setPitch(stave, pitch);
            }
            widths = computeWidths(stave);
        }
        computeBounds();
        result[0] = new PointF(position.x, position.y);
        result[1] = index;
        result[2] = pitchName;
        result[3] = oldName;
        // Positions pass through ScoreAppUtil.unscaleValue. Changing the field order or the "_",
        // "QQ" and "YY" pieces changes the history row format.
        result[4] = staveIndex + "_" + voice + "_" + kind + "_QQ_" + ScoreAppUtil.unscaleValue(position.x) + "_"
                + ScoreAppUtil.unscaleValue(position.y) + "_" + index + "_QQ_QQ_" + steps + "YY" + oldName + "YY" + pitchName;
        return result;
    }

    /**
     * Moves a note or rest half a unit per step sideways; returns the shift, or null if it cannot
     * move: right, its head would reach the box of the next notation of its layer; left, its head
     * would reach the head of the note before it, or its centre the box of anything else before it
     * (where it was placed after a bar line or signature). Notes of its chord, within half a head,
     * and tuplet labels are passed over.
     */
    public PointF moveLeftOrRight(int steps, Stave stave) {
        if (kind != 0 && kind != 500) {
            return null;
        }
        // A step is half a unit. 0 steps passes both checks and returns a zero shift.
        float dx = steps * Stave.unitSize * 0.5F;
        float half = headWidth * 0.6F;
        Notation next = stave.findNoteAfterExcluding(voice, position.x + half, 301);
        Notation prev = stave.findNoteBeforeExcluding(voice, position.x - half, 301);
        // Moving right compares the head's right side with the next box's left. Moving left
        // compares against the previous box's right: the head's left side for a previous note, the
        // centre for any other kind.
        if (dx > 0 && next != null && position.x + dx + half > next.bounds.left
                || dx < 0 && prev != null && position.x + dx - (prev.kind == 0 ? half : 0) < prev.bounds.right) {
            return null;
        }
        moveX(dx);
        // moveX leaves anchor alone, so it is moved here too.
        anchor.x += dx;
        computeBounds();
        // The score's right edge follows a note moved past it, as it follows an added one.
        Score.updateWidestVoiceWidth();
        return new PointF(dx, 0.0F);
    }

    // ---- layout of beams, stems and chords ----

    /**
     * Lays out the beam group of n on a stave with one note a column: n is linked with the flagged
     * notes of its value and voice next to it in the same beat group (prev and lower chain them, the lead
     * is its own leftNeighbour and has the last as parent, a lone note is its own parent), and
     * the group gets one stem direction, stemDirection when forced, else away from the middle
     * line, with stems that end on one beam line.
     */
    public void layoutNodes(Stave stave, Notation n, boolean forced, int stemDirection) {
        layoutGroup(stave, n, forced, stemDirection, false);
    }

    /** As layoutNodes where a column may hold a chord: its outer note carries the beam. */
    public void balanceNodes(Stave stave, Notation n, boolean forced, int stemDirection) {
        layoutGroup(stave, n, forced, stemDirection, true);
    }

    private static boolean isBeamable(Stave stave, Notation other, Notation n) {
        // Values must be equal, so a dotted eighth does not beam with a plain eighth.
        return other.kind == 0 && isFixed(other) && other.value.equals(n.value) && stave.isGroupable(other, n, 0, true);
    }

    private static void layoutGroup(Stave stave, Notation n, boolean forced, int stemDirection, boolean chords) {
        ArrayList<Notation> heads = new ArrayList<>();
        heads.add(n);
        // Tuplet-encoded values stay a group of one. The cast holds because isFixed is true only
        // for Integer values.
        if (isFixed(n) && (Integer) n.value <= 220110) {
            // Walks outwards one neighbour at a time and stops at the first note that cannot join,
            // so a group is always a run of adjacent notes.
            for (Notation x = stave.findNoteBeforeInStaff(n.voice, n.position.x); x != null && isBeamable(stave, x, n); x = stave.findNoteBeforeInStaff(n.voice, x.position.x)) {
                heads.add(0, x);
            }
            for (Notation x = stave.findNoteAfterInStaff(n.voice, n.position.x); x != null && isBeamable(stave, x, n); x = stave.findNoteAfterInStaff(n.voice, x.position.x)) {
                heads.add(x);
            }
        }
        ArrayList<ArrayList<Notation>> columns = new ArrayList<>();
        float offsets = 0.0F;
        for (Notation head : heads) {
            ArrayList<Notation> column = chords ? stave.getSimultaneousNotations2(head) : new ArrayList<Notation>();
            if (!column.contains(head)) {
                column.add(head);
            }
            for (Notation note : column) {
                offsets += stave.getOffsetFromBaseline(note.position.y);
            }
            columns.add(column);
        }
        // Direction comes from the summed offsets of every note in every column, so one far note
        // can outweigh several near the middle line. A forced direction of 0 falls back to this
        // rule.
        int direction = forced && stemDirection != 0 ? stemDirection : stave.mode == 10 || offsets <= 0.0F ? 1 : -1;
        // The carrier of a column is its note farthest along the stem.
        ArrayList<Notation> carriers = new ArrayList<>();
        for (ArrayList<Notation> column : columns) {
            Notation carrier = column.get(0);
            for (Notation note : column) {
                // Links are cleared on every note of the group before they are set again, so a
                // relayout leaves no earlier link between notes of this group.
                note.prev = note.lower = note.leftNeighbour = note.parent = null;
                note.direction = direction;
                // Up stems (1) take the highest note (smallest y), down stems the lowest.
                if (direction == 1 ? note.position.y < carrier.position.y : note.position.y > carrier.position.y) {
                    carrier = note;
                }
            }
            carriers.add(carrier);
        }
        Notation first = carriers.get(0);
        Notation last = carriers.get(carriers.size() - 1);
        float x0 = first.position.x;
        // The beam line starts a full stem from the first carrier and runs parallel to the line
        // through the first and last carrier heads.
        float tip0 = first.position.y - direction * baseStemLength;
        float slope = last == first ? 0.0F : (last.position.y - first.position.y) / (last.position.x - x0);
        // The beam line moves away from the heads until every carrier has a full stem.
        float shortfall = 0.0F;
        for (Notation carrier : carriers) {
            float length = direction * (carrier.position.y - (tip0 + slope * (carrier.position.x - x0)));
            shortfall = Math.max(shortfall, baseStemLength - length);
        }
        // Example, stem up, stem 35: carriers at (0,100), (30,80) and (60,120) give slope 1/3 and
        // tip0 65. The middle stem would be only 5 long, so a shortfall of 30 lifts tip0 to 35.
        // The stems become 65, 35 and 65 (scale 1.86, 1, 1.86).
        tip0 -= direction * shortfall;
        for (ArrayList<Notation> column : columns) {
            for (Notation note : column) {
                // Every note of a column gets a stem to the beam line, not only the carrier, so
                // inner chord notes get longer stems.
                note.scale = stemScaleFor(direction * (note.position.y - (tip0 + slope * (note.position.x - x0))));
                note.computeBounds();
            }
        }
        // A lone carrier is its own parent and keeps no prev, lower or leftNeighbour.
        if (carriers.size() == 1) {
            first.parent = first;
            return;
        }
        // prev and lower chain the carriers left to right. Only the first and last get
        // leftNeighbour and parent.
        for (int i = 0; i < carriers.size(); i++) {
            carriers.get(i).prev = i > 0 ? carriers.get(i - 1) : null;
            carriers.get(i).lower = i < carriers.size() - 1 ? carriers.get(i + 1) : null;
        }
        first.leftNeighbour = first;
        first.parent = last;
        last.leftNeighbour = first;
        last.parent = last;
        // Beams steeper than beamAngleThreshold degrees are spaced wider. Example: slope 1/3 is
        // about 18.4 degrees, so the factor is 1 + 0.02 * 18.4 = 1.37, and 0.75 units becomes
        // about 1.03. Only the first and last carriers are updated.
        double degrees = Math.toDegrees(Math.atan(Math.abs(slope)));
        first.minWidth = last.minWidth = degrees > beamAngleThreshold
                ? (float) (baseBeamThickness * (1.0 + beamAngleFactor * degrees)) : baseBeamThickness;
    }

    /**
     * Called when the last note of a tuplet is placed: its notes become the selection, as a newly
     * placed note is (not when undone, redone or read from a file), and the tuplet no longer waits for notes.
     */
    public void markHints(Stave stave, ArrayList<Notation> tupletNotations) {
        for (Notation note : tupletNotations) {
            note.visible = !AppState.isUndoRedo && !AppState.isLoadingScore;
        }
        AppState.awaitingTuplet = false;
    }

    /**
     * Gives the stems of a note and the notes stacked with it one direction: the given one, or
     * else away from the middle of the stave (down when the stack sits above it).
     */
    public static void shiftStack(Stave stave, Notation n, int direction) {
        ArrayList<Notation> stack = stave.getSimultaneousNotations2(n);
        if (!stack.contains(n)) {
            stack.add(n);
        }
        int stem = direction;
        if (stem == 0) {
            float sum = 0.0F;
            for (Notation note : stack) {
                sum += note.position.y;
            }
            // y grows downward, so a mean above the middle line gives -1 (down).
            stem = sum / stack.size() < (stave.staveY + stave.thresholdY) * 0.5F ? -1 : 1;
        }
        for (Notation note : stack) {
            note.direction = stem;
            // Stems go back to the base length, and any beam lengths are dropped.
            note.scale = 1.0F;
            note.computeBounds();
        }
    }

    /**
     * Takes n out of the chord it is stacked in: the other notes drop their links to it and get
     * one stem direction again, away from the middle of the stave.
     */
    public void removeFromStack(Stave stave, Notation n) {
        ArrayList<Notation> stack = stave.getSimultaneousNotations2(n);
        stack.remove(n);
        float sum = 0.0F;
        for (Notation note : stack) {
            if (note.parent == n) {
                // A note whose parent was n becomes its own parent, as a lone note is.
                note.parent = note;
            }
            if (note.leftNeighbour == n) {
                note.leftNeighbour = null;
            }
            if (note.prev == n) {
                note.prev = null;
            }
            if (note.lower == n) {
                note.lower = null;
            }
            sum += note.position.y;
        }
        // With n the only note, this loop does not run, so the division by a zero size never
        // happens.
        for (Notation note : stack) {
            note.direction = sum / stack.size() < (stave.staveY + stave.thresholdY) * 0.5F ? -1 : 1;
            note.computeBounds();
        }
    }

    /** Spells the accidentals of the notes stacked with n again against the key, as n leaves them. */
    public void applyChordAccidentals(Stave stave, Notation n) {
        KeySignature key = stave.getPrecedingKeySignatureInLayer(n.voice, n.position.x);
        for (Notation other : stave.getSimultaneousNotations2(n)) {
            if (other != n && other.kind == 0) {
                resolveAccidental(stave, other, key);
            }
        }
    }

    /** Orders notations left to right, then top to bottom. */
    @Override
    public int compareTo(Notation other) {
        int c = Float.compare(position.x, other.position.x);
        // Equal x falls back to notationComparator: y, then index.
        return c != 0 ? c : notationComparator.compare(this, other);
    }
}
