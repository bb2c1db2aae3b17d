package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeySignatureTest {

    /**
     * Builds a key of the given fifths with scale 0 at tick 0 and returns its fifths count after
     * transposing by the given semitones.
     */
    private static int transposed(int key, int semitones) {
        return new KeySignature(0L, 0L, key, 0).transpose(semitones).getFifths();
    }

    @Test
    public void transposeMovesTheKeyByFifthsAndKeepsTheScale() {
        assertEquals(2, transposed(0, 2));     // C up a tone: D, two sharps
        assertEquals(-3, transposed(-1, -2));  // F down a tone: E flat
        assertEquals(4, transposed(-3, 1));    // E flat up a semitone: E, four sharps
        assertEquals(-1, transposed(-1, 12));  // an octave leaves the key alone
        assertEquals(6, transposed(0, 6));     // the tritone is spelt F sharp, not G flat
        // Transposing keeps the scale value: scale 1 is still 1 after moving up seven semitones.
        assertEquals(1, new KeySignature(0L, 0L, 0, 1).transpose(7).getScale());
    }
}
