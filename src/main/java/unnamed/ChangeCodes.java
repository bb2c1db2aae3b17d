package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Action codes of the history rows and the field layout of their details.
 */
public final class ChangeCodes {

    private ChangeCodes() {
    }

    /**
     * Returns the code of the row that undoes an action of the given code: adding and deleting a
     * note (0/10), a rest (1/11) or a tuplet (2/12), tuplet notes and rests (3/13), key signatures
     * (40/42), time signatures (50/51), ties (70/71), pastes (80/81), and the toggles and text
     * changes 90/91, 92/93, 110/111, 120/121 and 130/131 swap. Any other code, such as 20, 30,
     * 41, 60, 61 or 100, is its own inverse.
     */
    public static int inverseChangeCode(int actionCode) {
        // Each pair must map both ways, so that inverting twice gives the code back. A new pair
        // needs both cases.
        switch (actionCode) {
            case 0: return 10;
            case 10: return 0;
            case 1: return 11;
            case 11: return 1;
            case 2: return 12;
            case 12: return 2;
            case 3: return 13;
            case 13: return 3;
            case 40: return 42;
            case 42: return 40;
            case 50: return 51;
            case 51: return 50;
            case 70: return 71;
            case 71: return 70;
            case 80: return 81;
            case 81: return 80;
            case 90: return 91;
            case 91: return 90;
            case 92: return 93;
            case 93: return 92;
            case 110: return 111;
            case 111: return 110;
            case 120: return 121;
            case 121: return 120;
            case 130: return 131;
            case 131: return 130;
            default: return actionCode;
        }
    }

    /**
     * Where each field sits in a history row split at "_", once every "QQQn" has been written out
     * as n fields (HistoryUtil.expandPlaceholders). A notation row is stave, voice, code, extra,
     * x, y, pitch, in-chord flag, decorations, then fixed empty fields, the out-of-range flag at
     * 15 and the text decorations at 21; the change rows keep the first seven fields and put
     * their change in the field named here.
     */
    public static final class ChangeIndexMap {

        /**
         * No name maps to 18, so that field is never read or written by name.
         */
        public static final Map<String, Integer> indexByName;

        static {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("staveNumber", 0);
            map.put("voiceNumber", 1);
            map.put("notationCode", 2);
            map.put("notationExtra", 3);
            map.put("notationLocation.x", 4);
            map.put("notationLocation.y", 5);
            map.put("midiPitch", 6);
            map.put("noteInChord", 7);
            map.put("notationDecorations", 8);
            map.put("moveUpDown", 9);
            map.put("voicesColourChange", 10);
            map.put("wholeBarRestsDisplayChange", 11);
            map.put("accidentalChange", 12);
            map.put("dynamicChange", 13);
            map.put("scoreAsPages", 14);
            map.put("notationOutOfRange", 15);
            map.put("moveLeftRight", 16);
            map.put("updateTempo", 17);
            map.put("lyricsChange", 19);
            map.put("chordChange", 20);
            map.put("notationTextDecorations", 21);
            // Unmodifiable, so the layout cannot change at run time. Keys must match these strings
            // exactly.
            indexByName = Collections.unmodifiableMap(map);
        }

        private ChangeIndexMap() {
        }
    }
}
