package unnamed;

/**
 * Names of the key signatures, by scale (0 major, 1 minor) and key (negative counts flats,
 * positive counts sharps, from -7 to 7).
 */
public final class KeySignatureNames {

    /**
     * Index 0 is key -7, index 7 is key 0, index 14 is key 7.
     */
    private static final String[] MAJOR_NAMES = {
            "Cb major", "Gb major", "Db major", "Ab major", "Eb major", "Bb major", "F major",
            "C major",
            "G major", "D major", "A major", "E major", "B major", "F# major", "C# major"
    };

    private static final String[] MINOR_NAMES = {
            "Ab minor", "Eb minor", "Bb minor", "F minor", "C minor", "G minor", "D minor",
            "A minor",
            "E minor", "B minor", "F# minor", "C# minor", "G# minor", "D# minor", "A# minor"
    };

    private KeySignatureNames() {
    }

    /**
     * Returns the name of the key, for example getDisplayName(0, -2) gives "Bb major" and
     * getDisplayName(1, 1) gives "E minor". A key outside -7..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDisplayName(int scale, int key) {
        // Any scale other than 1 is named as major.
        return scale == 1 ? MINOR_NAMES[key + 7] : MAJOR_NAMES[key + 7];
    }
}
