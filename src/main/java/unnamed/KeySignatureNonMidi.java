/*
 * Pairs a display name with a scale code and a key number, and builds the seven-entry lists used
 * for choosing a key signature. Names come from KeySignatureNames.getDisplayName(scale, key), and
 * instances sort case-insensitively by that name.
 */
package unnamed;

import java.util.ArrayList;

public class KeySignatureNonMidi implements Comparable<Object> {

    public String displayName;
    public int scale;
    public int key;
    public boolean isMinor;

    /**
     * Looks up the name from the same two numbers and always sets isMinor to false, whatever the
     * scale.
     */
    public KeySignatureNonMidi(int scale, int key){
        displayName = KeySignatureNames.getDisplayName(scale,key);
        this.scale = scale;
        this.key = key;
        this.isMinor = false;
    }

    /**
     * Class constructor to initialise; displayName, scale, key, and isMinor.
     */
    public KeySignatureNonMidi(String displayName, int scale, int key, boolean isMinor) {
        this.displayName = displayName;
        this.scale = scale;
        this.key = key;
        this.isMinor = isMinor;
    }

    // class method
    public static ArrayList<KeySignatureNonMidi> getMajorKeySignatures() {
        // Walks keys -3, -2 and -1, then 0, then 1, 2 and 3. The list therefore always holds seven
        // entries, ordered from the most negative key to the most positive, all with scale 0.
        ArrayList<KeySignatureNonMidi> aListKeysignatures = new ArrayList<>();
        for (int i = -3; i < 0; i++) {
            String bKeySignatureDisplayName = KeySignatureNames.getDisplayName(0,i);
            KeySignatureNonMidi flats = new KeySignatureNonMidi(
                    bKeySignatureDisplayName,
                    0,
                    i,
                    false);
            aListKeysignatures.add(flats);
        }
        String name = KeySignatureNames.getDisplayName(0,0);
        aListKeysignatures.add(
                new KeySignatureNonMidi(name,0,0,false));
        for (int i = 1; i < 4; i++) {
            String cKeySignatureDisplayName = KeySignatureNames.getDisplayName(0,i);
            KeySignatureNonMidi sharps = new KeySignatureNonMidi(
                    cKeySignatureDisplayName,
                    0,
                    i,
                    false);
            aListKeysignatures.add(sharps);
        }
        return aListKeysignatures;
    }

    // class method
    public static ArrayList<KeySignatureNonMidi> getMinorKeySignatures() {
        // Uses the same seven keys as the major list but passes scale 1 to both the name lookup
        // and the object. isMinor is still given false, so code telling the two lists apart must
        // read scale.
        ArrayList<KeySignatureNonMidi> aListKeysignatures = new ArrayList<>();
        for (int i = -3; i < 0; i++) {
            String bKeySignatureDisplayName = KeySignatureNames.getDisplayName(1,i);
            KeySignatureNonMidi flats = new KeySignatureNonMidi(
                    bKeySignatureDisplayName,
                    1,
                    i,
                    false);
            aListKeysignatures.add(flats);
        }
        String name = KeySignatureNames.getDisplayName(1,0);
        aListKeysignatures.add(
                new KeySignatureNonMidi(name,1,0,false));
        for (int i = 1; i < 4; i++) {
            String cKeySignatureDisplayName = KeySignatureNames.getDisplayName(1,i);
            KeySignatureNonMidi sharps = new KeySignatureNonMidi(
                    cKeySignatureDisplayName,
                    1,
                    i,
                    false);
            aListKeysignatures.add(sharps);
        }
        return aListKeysignatures;
    }
    // instance method
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For a name N with scale 1 and key -2, the text is N (scale = 1; key = -2).
        sb.append(displayName).append(" (");
        sb.append("scale = ").append(this.scale).append("; ");
        sb.append("key = ").append(this.key).append(")");
        return sb.toString();
    }

    // instance method
    @Override
    public int compareTo(final Object anotherKeySignature) throws ClassCastException {
        if (!(anotherKeySignature instanceof KeySignatureNonMidi)) {
            throw new ClassCastException("A KeySignatureNonMidi object was expected in compareTo(...)");
        }
        // Sorting uses only displayName ignoring case, so entries with equal names but a different
        // scale or key compare equal. Non-instances throw ClassCastException.
        return compareNames(displayName, ((KeySignatureNonMidi) anotherKeySignature).displayName);
    }

    // instance method
    private int compareNames(String name1, String name2) {
        return name1.compareToIgnoreCase(name2);
    }

}
