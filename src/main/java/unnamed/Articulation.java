package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A tempo: the MIDI set-tempo meta event, and the payload of a kind-10400 notation. value is the
 * tempo in quarter notes per minute, the unit MIDI files keep; a beat of another length is
 * converted with ticksFor.
 */
public class Articulation extends MidiEvent
{
    private static final String NO_TEMPO_TEXT = "(No Tempo Text)";
    private static final String[] TEMPO_NAMES = {"Grave", "Largo", "Lento", "Larghetto", "Adagio", "Andante",
            "Andantino", "Moderato", "Allegretto", "Allegro", "Vivace", "Presto", "Prestissimo"};
    /** TEMPO_NAMES[i] is for tempos below TEMPO_LIMITS[i]; the last name for any faster one. */
    private static final int[] TEMPO_LIMITS = {40, 50, 56, 66, 76, 92, 100, 112, 120, 156, 176, 200};

    /** The beat-unit glyph codes of a tempo mark (3 a quarter, 10 a dotted quarter...) and their lengths in quarters. */
    private static final int[] BEAT_CODES = {1, 2, 3, 4, 5, 6, 9, 10, 11, 12};
    /**
     * BEAT_QUARTERS[i] is the length of BEAT_CODES[i], so the two arrays must stay the same length
     * and in the same order.
     */
    private static final float[] BEAT_QUARTERS = {4f, 2f, 1f, .5f, .25f, .125f, 3f, 1.5f, .75f, .375f};

    public float value;
    /** Length of the whole MIDI file in ticks, set when the file is read. */
    public int tickLength;

    public Articulation()
    {
        super(0L, 0L);
    }

    public Articulation(long tick, long delta, float value)
    {
        super(tick, delta);
        this.value = value;
    }

    public float getValue()
    {
        return value;
    }

    public void setValue(float value)
    {
        this.value = value;
    }

    public float getBpm()
    {
        return getValue();
    }

    public int getTickLength()
    {
        return tickLength;
    }

    @Override
    protected byte[] getBytes()
    {
        // Microseconds per quarter note is 60,000,000 divided by quarters per minute, so 120 gives
        // 500000. A value of 0 divides to infinity, which Math.round turns into Integer.MAX_VALUE.
        int microsecondsPerQuarter = Math.round(60000000f / value);
        // Set-tempo keeps the value in three big-endian bytes, so 500000 (0x07A120) is written as
        // 07 A1 20. Bits above the 24th are dropped, which happens below about 3.58 quarters per
        // minute.
        return metaBytes(0x51, (microsecondsPerQuarter >> 16) & 0xFF, (microsecondsPerQuarter >> 8) & 0xFF,
                microsecondsPerQuarter & 0xFF);
    }

    /** The tempo words of the new-score picker, "(No Tempo Text)" first. */
    public static ArrayList<String> getTempoTexts()
    {
        ArrayList<String> texts = new ArrayList<String>();
        texts.add(NO_TEMPO_TEXT);
        texts.addAll(Arrays.asList(TEMPO_NAMES));
        return texts;
    }

    /** The beats per minute of the new-score picker: 30 to 240 in steps of 10. */
    public static ArrayList<String> getBeatsPerMinuteValues()
    {
        ArrayList<String> values = new ArrayList<String>();
        for(int bpm = 30; bpm <= 240; bpm += 10)
            values.add("" + bpm);
        return values;
    }

    /** The tempo word for a number of beats per minute, e.g. 100 gives "Moderato". */
    public static String toTempoText(float beatsPerMinute)
    {
        // The limits rise, so the first limit above the tempo wins. 100 is not below 100, so it
        // falls to 112 and gives "Moderato". TEMPO_NAMES must hold one more entry than
        // TEMPO_LIMITS.
        for(int i = 0; i < TEMPO_LIMITS.length; i++)
            if(beatsPerMinute < TEMPO_LIMITS[i])
                return TEMPO_NAMES[i];
        return TEMPO_NAMES[TEMPO_NAMES.length - 1];
    }

    /**
     * The length of the beat of a time signature in quarter notes, the factor from beats per
     * minute to quarters per minute: 4/4 gives 1, 2/2 gives 2, 3/8 gives 0.5 and the compound
     * 6/8, 9/8 and 12/8, beating in dotted quarters, give 1.5.
     */
    public static float ticksFor(int beats, int beatValue)
    {
        float noteLength = 4f / beatValue;
        // Only a count above 3 that divides by 3 is compound, so 3/8 stays 0.5. 6/8 gives 0.5
        // times 3, which is 1.5.
        return (beats > 3 && beats % 3 == 0) ? 3 * noteLength : noteLength;
    }

    /**
     * The glyph code of a beat (ScoreView draws the tempo mark with it) from its length in
     * quarters; a length with no glyph gives the quarter's code.
     */
    public static int toBeatsPerMinute(float beatQuarters)
    {
        for(int i = 0; i < BEAT_QUARTERS.length; i++)
            if(BEAT_QUARTERS[i] == beatQuarters)
                return BEAT_CODES[i];
        return 3;
    }

    /** A tempo in quarters per minute as beats per minute of the beat with glyph code beatCode. */
    public static int convertTempo(int quartersPerMinute, int beatCode)
    {
        for(int i = 0; i < BEAT_CODES.length; i++)
            if(BEAT_CODES[i] == beatCode)
                return Math.round(quartersPerMinute / BEAT_QUARTERS[i]);
        // An unknown code leaves the tempo as it is, the same as for a quarter-note beat.
        return quartersPerMinute;
    }
}
