package unnamed;

/**
 * One entry of the tuplet picker: the tuplet number drawn on the button and the type that picks
 * the notation code the picker shows (0 and 1 draw code 301, 2 draws code 0).
 */
public class FingerInfo {

    public int number;
    public int type;
    /**
     * Every new entry starts unselected.
     */
    public boolean selected = false;

    public FingerInfo(int number, int type) {
        this.number = number;
        this.type = type;
    }
}
