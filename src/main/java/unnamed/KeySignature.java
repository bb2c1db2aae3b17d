package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A key signature: the MIDI key-signature meta event, and the payload of a kind-10100 notation.
 * key counts sharps (positive) or flats (negative), -7 to 7; scale is 0 for major, 1 for minor.
 * getKey() gives the scale, the way the key-signature code of Stave uses it next to getFifths().
 */
public class KeySignature extends MidiEvent
{
    /**
     * Letter index 0 to 6 is C to B here; NATURAL_PITCHES gives each letter's pitch class, and the
     * alterations below use the same index.
     */
    private static final String LETTERS = "CDEFGAB";
    private static final int[] NATURAL_PITCHES = {0, 2, 4, 5, 7, 9, 11};
    /** Suffixes by alteration from -2 to 2: double flat, flat, natural, sharp, double sharp. */
    private static final char[] SUFFIXES = {'f', 'b', 'n', '#', 's'};

    /**
     * Spelling of each pitch class (index 0 to 11) in each key (-7 to 7): a letter and a suffix
     * from SUFFIXES. letterNamesByKey is for major keys; altLetterNamesByKey for minor keys,
     * where the leading note of the minor scale is raised.
     */
    public static final Map<Integer, String[]> letterNamesByKey = new HashMap<Integer, String[]>();
    public static final Map<Integer, String[]> altLetterNamesByKey = new HashMap<Integer, String[]>();

    static
    {
        // Keys run from 7 flats (-7) to 7 sharps (7), 15 entries in each map.
        for(int key = -7; key <= 7; key++)
        {
            int[] alterations = new int[7];
            for(int i = 0; i < Math.abs(key); i++)
                // sharps come in the order F C G D A E B, flats in the reverse order
                alterations[key > 0 ? (3 + 4 * i) % 7 : (6 + 3 * i) % 7] = key > 0 ? 1 : -1;

            String[] names = new String[12];
            for(int letter = 0; letter < 7; letter++)
            {
                // notes of the key keep the key's accidental; other white keys are naturals
                names[(NATURAL_PITCHES[letter] + alterations[letter] + 12) % 12] = spell(letter, alterations[letter]);
                // A natural only fills a pitch still empty, so in key -7, Cb keeps pitch 11 and Bn
                // is never written.
                if(names[NATURAL_PITCHES[letter]] == null)
                    names[NATURAL_PITCHES[letter]] = spell(letter, 0);
            }
            for(int letter = 0; letter < 7; letter++)
            {
                // the black keys left: sharps of the letter below in sharp keys and C, else flats
                int pitch = (NATURAL_PITCHES[letter] + (key >= 0 ? 1 : -1) + 12) % 12;
                if(names[pitch] == null)
                    names[pitch] = spell(letter, key >= 0 ? 1 : -1);
            }
            letterNamesByKey.put(key, names);

            String[] minorNames = names.clone();
            // the leading note is the fifth degree of the relative major, raised a semitone
            int leadingLetter = (4 * (key + 7) + 4) % 7;
            // Reaches 2, a double sharp, in keys 6 and 7, where the letter is already sharp (C##
            // in D# minor).
            int leadingAlteration = alterations[leadingLetter] + 1;
            // This replaces the major spelling of that pitch: in key -1, pitch 1 goes from Db to
            // C#.
            minorNames[(NATURAL_PITCHES[leadingLetter] + leadingAlteration + 12) % 12] = spell(leadingLetter, leadingAlteration);
            altLetterNamesByKey.put(key, minorNames);
        }
    }

    private static String spell(int letter, int alteration)
    {
        // Alteration must lie in -2..2 to index SUFFIXES.
        return "" + LETTERS.charAt(letter) + SUFFIXES[alteration + 2];
    }

    public int key;
    public int scale;

    public KeySignature(long tick, long delta, int key, int scale)
    {
        super(tick, delta);
        this.key = key;
        this.scale = scale;
    }

    public int getFifths()
    {
        return key;
    }

    public int getScale()
    {
        return scale;
    }

    /**
     * Returns the scale, not the key.
     */
    public int getKey()
    {
        return getScale();
    }

    public int getKeyCode()
    {
        return getFifths();
    }

    public int getKeyValue()
    {
        return getFifths();
    }

    public int getModeCode()
    {
        return getScale();
    }

    public int getAccidentalType()
    {
        return getScale();
    }

    /**
     * Moves the key by a number of semitones, in place, to the spelling with the fewest
     * accidentals (F sharp rather than G flat); returns this key signature.
     */
    public KeySignature transpose(int semitones)
    {
        // A whole number of octaves leaves key untouched, so 7 or -7 stays as it is.
        if(semitones % 12 != 0)
        {
            // Each semitone is 7 fifths modulo 12; the double modulo keeps negative keys and
            // downward moves in 0..11. Key 0 up 2 gives 14 % 12 = 2, D major.
            int fifths = (((key + 7 * semitones) % 12) + 12) % 12;
            // 0..6 stay sharps and 7..11 become -5..-1 flats, so 6 (F#) is kept over Gb, and -6, 7
            // and -7 never come out of a transpose.
            key = fifths > 6 ? fifths - 12 : fifths;
        }
        return this;
    }

    @Override
    protected byte[] getBytes()
    {
        // The key byte is two's complement, so -2 flats is written 0xFE.
        return metaBytes(0x59, key & 0xFF, scale);
    }
}
