/*
 * Holds a tempo value as text with a numeric type tag and a selection flag, and sorts by that
 * text.
 */
package unnamed;

public class TempoNonMidi implements Comparable<Object> {

    public String value;
    public int valueType;
    public boolean isSelected;

    /**
     * Class constructor to initialise; value, valueType.
     */
    public TempoNonMidi(String value, int valueType) {
        this.value = value;
        this.valueType = valueType;
        this.isSelected = false;
    }

    // instance method
    @Override
    public String toString() {
        return "value = " + value + " - valueType = " + valueType;
    }

    // instance method
    @Override
    public int compareTo(final Object anotherTempoValueNonMidi) throws ClassCastException {
        if (!(anotherTempoValueNonMidi instanceof TempoNonMidi)) {
            throw new ClassCastException("A TempoNonMidi object was expected in compareTo(...)");
        }
        // Anything that is not a TempoNonMidi, including null, throws ClassCastException before
        // the values are compared.
        return compareValues(value, ((TempoNonMidi) anotherTempoValueNonMidi).value);
    }

    // instance method
    private int compareValues(String value1, String value2){
        // This is plain case-sensitive string order, not numeric order: "100" sorts before "60"
        // because '1' precedes '6'.
        return value1.compareTo(value2);
    }
}
