package unnamed;

import java.util.ArrayList;

/**
 * A time signature: the MIDI time-signature meta event, the payload of a kind-10200 notation
 * (made as a Bar, so it can be used under both names), and an item of the new-score pickers.
 * ticksPerBeat is the MIDI clocks per metronome click (24 a quarter note), subdivisions the
 * 32nd notes per quarter note.
 */
public class TimeSignature extends MidiEvent
{
    /**
     * 24 MIDI clocks make a quarter note, so by default the metronome clicks once a quarter note.
     */
    public static final int DEFAULT_METER = 24;
    /**
     * 8 32nd notes make one quarter note.
     */
    public static final int DEFAULT_DIVISION = 8;

    public int numerator;
    public int denominator;
    public int ticksPerBeat;
    public int subdivisions;
    /** Marks the picker item that is chosen. */
    public boolean selected;

    public TimeSignature(long tick, long delta, int numerator, int denominator, int meter, int division)
    {
        super(tick, delta);
        this.numerator = numerator;
        this.denominator = denominator;
        this.ticksPerBeat = meter;
        this.subdivisions = division;
    }

    public TimeSignature(int numerator, int denominator, int meter, int division)
    {
        this(0L, 0L, numerator, denominator, meter, division);
    }

    public TimeSignature(int numerator, int denominator)
    {
        this(numerator, denominator, DEFAULT_METER, DEFAULT_DIVISION);
    }

    public TimeSignature(TimeSignature other)
    {
        // selected is not passed on, so a copy always starts unselected.
        this(other.tick, other.delta, other.numerator, other.denominator, other.ticksPerBeat, other.subdivisions);
    }

    /** The numerator picker: one item for each of 2 to 12, with no denominator. */
    public static ArrayList<TimeSignature> getNumerators()
    {
        ArrayList<TimeSignature> items = new ArrayList<TimeSignature>();
        // Each item has denominator 0, and these items are never written as events.
        for(int numerator = 2; numerator <= 12; numerator++)
            items.add(new TimeSignature(numerator, 0));
        return items;
    }

    /** The denominator picker: 2, 4, 8 and 16, with no numerator. */
    public static ArrayList<TimeSignature> getDenominators()
    {
        ArrayList<TimeSignature> items = new ArrayList<TimeSignature>();
        // Doubling gives 2, 4, 8 and 16. Each item has numerator 0.
        for(int denominator = 2; denominator <= 16; denominator *= 2)
            items.add(new TimeSignature(0, denominator));
        return items;
    }

    /** The MIDI clocks per metronome click of a time signature: 24 for 4/4, 36 for 6/8, 48 for 2/2. */
    public static int formatLabel(int numerator, int denominator)
    {
        return Math.round(DEFAULT_METER * Articulation.ticksFor(numerator, denominator));
    }

    /** The length of the beat of numerator/denominator in quarter notes. */
    public float durationOf(int numerator, int denominator)
    {
        return Articulation.ticksFor(numerator, denominator);
    }

    public int getBeatCount()
    {
        return numerator;
    }

    public int getBeats()
    {
        return getBeatCount();
    }

    public int getBeatValue()
    {
        return denominator;
    }

    public int getBeatType()
    {
        return getBeatValue();
    }

    public int getBeatUnit()
    {
        return getBeatValue();
    }

    public int getBeatSize()
    {
        return getBeatValue();
    }

    public int getNoteValue()
    {
        return getBeatValue();
    }

    /** The meter: MIDI clocks per metronome click. */
    public int getDisplayNumerator()
    {
        return ticksPerBeat;
    }

    /** The 32nd notes per quarter note. */
    public int getGrouping()
    {
        return subdivisions;
    }

    @Override
    protected byte[] getBytes()
    {
        // The MIDI meta event 0x58 stores the denominator as a power of two. For 6/8 it writes 6,
        // 3, 24, 8, since 8 has 3 trailing zero bits. A denominator that is not a power of two is
        // written as the power of its lowest set bit: 6 gives 1, read back as 2. A denominator of
        // 0 gives 32.
        return metaBytes(0x58, numerator, Integer.numberOfTrailingZeros(denominator), ticksPerBeat, subdivisions);
    }
}
