/*
 * Encodes, decodes and lays out tuplets in a score. Tuplet membership lives in the Integer value
 * of kind-0 notations: the six low decimal digits hold number, inTheTimeOf, type, position and
 * noteOrRest, and the digits above the millions hold a group id drawn from AppState.tupletCounter.
 * Lookup methods scan the voice maps of Score.instance() staves for values with a given group id.
 * layoutTupletNotations splits a tuplet's members by the parity of noteOrRest: it sets scale,
 * direction and links on the odd ones and y on the even ones. It then has placeTupletLabel add a
 * kind-301 label whose String value ends in "_<group id>", or has placeTupletBracket move the
 * label that already exists. findTupletLabel, relayoutTuplet and getTupletLabelPosition read that
 * suffix back, so the label text format and the group id encoding have to stay in step.
 */
package unnamed;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static and the class holds no state of its own apart from tupletSpacing. Its
 * methods read and change AppState fields and the staves of Score.instance(), so their results
 * depend on whatever score is loaded when they are called.
 */
public class TupletHelper {
    // Tuplet values...
    public static final String[] valueKeys = new String[] { "number", "inTheTimeOf", "type", "position", "noteOrRest" }; // Left to right corresponds to highest to lowest significance...
    /**
     * Computed once, when the class is initialised, from the Stave.unitSize value at that moment,
     * so later changes to unitSize do not reach it. Label placement uses multiples of it (0.5,
     * 0.9, 1.1, 1.2). The field is public and not final, so any code can reassign it.
     */
    public static float tupletSpacing = Stave.unitSize * 1.5f;

    /**
     * Packs the five fields into one int; for example (3, 2, 4, 2, 1) gives 300000 + 20000 + 400 +
     * 20 + 1 = 320421. type takes two digits (0 to 99) and each other field one digit (0 to 9); a
     * larger value spills into the next field's digits. Every decoder here accepts only results
     * above 220110. The group id is added afterwards by composeTupletId or buildTupletNotation.
     */
    public static int encodeTuplet(int aNumber, int anInTheTimeOf, int aType, int aPosition, int aNoteOrRest) {
        return aNumber * 100000
                + anInTheTimeOf * 10000
                + aType * 100
                + aPosition * 10 // Position of note or rest within tuplet.
                + aNoteOrRest;
    }

    /**
     * Returns the hundred-thousands digit, for example 3 for 320421 or for 5320421. It returns -1
     * for null, for a kind other than 0, or for a value of 220110 or less. Because of
     * short-circuit order the int cast only runs on kind-0 notations, and those must hold an
     * Integer or the cast throws ClassCastException.
     */
    public static int getNumber(Notation aTupletNotation) {
        return aTupletNotation != null
                && aTupletNotation.kind == 0
                && (int)aTupletNotation.value > 220110
                ? getTupletValues2((int) aTupletNotation.value).get(valueKeys[0]) // number
                : -1;
    }

    /**
     * Returns the two-digit type field, for example 4 for 320421, with the same -1 guards as
     * getNumber. layoutTupletNotations treats -1 as "skip this even notation".
     */
    public static int getTupletType(Notation aTupletNotation) {
        return aTupletNotation != null
                && aTupletNotation.kind == 0
                && (int)aTupletNotation.value > 220110
                ? getTupletValues2((int) aTupletNotation.value).get(valueKeys[2]) // type
                : -1;
    }

    /**
     * Returns the tens digit, the member's place in the tuplet, for example 2 for 320421. It
     * returns -1 under the same guards, and layoutTupletNotations skips a notation that gets -1.
     */
    public static int getPosition(Notation aTupletNotation) {
        return aTupletNotation != null
                && aTupletNotation.kind == 0
                && (int)aTupletNotation.value > 220110
                ? getTupletValues2((int) aTupletNotation.value).get(valueKeys[3]) // position
                : -1;
    }

    /**
     * Returns the ones digit. Whether it is odd or even decides how layoutTupletNotations handles
     * the notation, and 0 excludes it as a neighbour in findNotationLeftOf and
     * findNotationRightOf.
     */
    public static int getNoteOrRest(Notation aTupletNotation) {
        return aTupletNotation != null
                && aTupletNotation.kind == 0
                && (int)aTupletNotation.value > 220110
                ? getTupletValues2((int) aTupletNotation.value).get(valueKeys[4]) // noteOrRest
                : -1;
    }

    /**
     * Pre-increments the shared AppState counter, so the first id handed out is the stored value
     * plus one. Each call uses up an id even if the caller never stores it, so call it once per
     * new tuplet.
     */
    public static int nextTupletId() {
        return ++AppState.tupletCounter;
    }

    /**
     * Compares the duration claimed by a tuplet with the notes entered into it.
     *
     * @param aTupletValuesHashMap The decoded tuplet values.
     * @param aNotesCount The number of notes entered into the tuplet.
     * @return The size of the tuplet type times inTheTimeOf, minus number times aNotesCount;
     * 0 when they match or when the input is empty or aNotesCount is not positive.
     */
    protected static int compareTupletValues(HashMap<String, Integer> aTupletValuesHashMap, int aNotesCount) {
        // The map must hold the number, inTheTimeOf and type keys, because a missing key makes get
        // return null and unboxing throws. Maps from getTupletValues2 always hold all five keys.
        // Example: number 3, inTheTimeOf 2, Notation.sizeOf(0, type) giving 4 and aNotesCount 2
        // give 4 * 2 - 2 * 3 = 2.
        if (aTupletValuesHashMap != null && !aTupletValuesHashMap.isEmpty() && aNotesCount > 0) {
            int theTupletTimeValueFromBody = aTupletValuesHashMap.get(valueKeys[1]); // inTheTimeOf
            int theTupletTimeValueFromUser = Notation.sizeOf(0, aTupletValuesHashMap.get(valueKeys[2])) * theTupletTimeValueFromBody;

            int theTupletBodyValueFromBody = aTupletValuesHashMap.get(valueKeys[0]); // number
            int theTupletBodyValueFromUser = aNotesCount * theTupletBodyValueFromBody;
            return theTupletTimeValueFromUser - theTupletBodyValueFromUser;
        }
        return 0;
    }

    /**
     * Takes a fresh group id and puts it above the millions. With AppState.tupletCounter at 4 and
     * pattern 320421 the result is 5 * 1000000 + 320421 = 5320421. The result fits an int only
     * while the id stays at or below 2146. A pattern above 999999 carries into the group-id
     * digits, and a null argument throws when it is unboxed.
     */
    public static int buildTupletNotation(Integer aTupletPatternNotationValue) {
        return nextTupletId() * 1000000 + aTupletPatternNotationValue;
    }

    /**
     * Same encoding as buildTupletNotation but with a caller-supplied id, and it does not touch
     * the counter. Note the argument order, pattern first: composeTupletId(320421, 5) gives
     * 5320421.
     */
    public static int composeTupletId(int aTupletNotationPattern, int aTupletId) {
        return aTupletId * 1000000 + aTupletNotationPattern;
    }

    /**
     * Values of 1220110 or less count as having no group and give -1. Otherwise, for example,
     * 5320421 - 320421 = 5000000, and 5000000 / 1000000 = 5. The Integer argument is unboxed, so
     * null throws NullPointerException.
     */
    public static int getTupletGroupId(Integer compsiteTupletId) {
        // The tuplet group id is held in the digits above the millions.
        return compsiteTupletId > 1220110
                ? (compsiteTupletId - (compsiteTupletId % 1000000)) / 1000000
                : -1;
    }

    /*
        Returns a hashmap containing the values in each level of the given tuplet data encoding, labelled by valueKeys,
        or null if the value is not above the tuplet minimum.
     */
    public static HashMap<String, Integer> getTupletValues2(int aTupletNotationExtra) {
        // Stays null for values of 220110 or less. getNumber and the other getters check the value
        // first, but findNotationLeftOf, findNotationRightOf, hasOnlyBasicTypes and the label code
        // call get on the result directly. Their inputs must therefore already be above 220110.
        HashMap<String, Integer> theTupletValuesHashMap = null;
        if (aTupletNotationExtra > 220110) {
            theTupletValuesHashMap = new HashMap<>();

            // The group id is removed first so that the digit extraction below sees only the
            // six-digit pattern, for example 5320421 becomes 320421. Values of 1220110 or less are
            // read whole, as having no group id.
            if (aTupletNotationExtra > 1220110) {
                int theTupletGroupId = TupletHelper.getTupletGroupId(aTupletNotationExtra);
                aTupletNotationExtra -= theTupletGroupId * 1000000;
            }
            // Digits are peeled off from the lowest up. Each compound assignment shortens the
            // local value, so the order has to mirror encodeTuplet. type takes two digits, which
            // is why the next division is by 100. Trace for 320421: noteOrRest 1, then 32042 gives
            // position 2, then 3204 gives type 4, then 32 gives inTheTimeOf 2, then 3 gives number
            // 3.
            String theNextKey = valueKeys[4]; // "noteOrRest";
            theTupletValuesHashMap.put(theNextKey, aTupletNotationExtra % 10); // ones (rightmost/lowest digit)
            theNextKey = valueKeys[3]; // "position";
            theTupletValuesHashMap.put(theNextKey, (aTupletNotationExtra /= 10) % 10); // tens
            theNextKey = valueKeys[2]; // "type";
            theTupletValuesHashMap.put(theNextKey, (aTupletNotationExtra /= 10) % 100); // hundreds and thousands
            theNextKey = valueKeys[1]; // "inTheTimeOf";
            theTupletValuesHashMap.put(theNextKey, (aTupletNotationExtra /= 100) % 10); // ten-thousands
            theNextKey = valueKeys[0]; // "number";
            theTupletValuesHashMap.put(theNextKey, (aTupletNotationExtra / 10) % 10); // hundred-thousands
        } else {
            // Only logs. The caller still receives null.
            Log.e("Tuplet", "getTupletValues() :: aTupletNotationExtra was not > AppState.TUPLET_NOTATION_EXTRA_MINIMUM_VALUE when aTupletNotationExtra = " + aTupletNotationExtra + " FIX!!!");
        }

        return theTupletValuesHashMap;
    }

    /**
     * Returns the six-digit pattern without the group id, for example 5320421 becomes 320421.
     * Values of 1220110 or less come back unchanged.
     */
    public static int stripTupletGroupId(int aTupletNotationExtra) {
        if (aTupletNotationExtra > 1220110) {
            int theTupletGroupId = TupletHelper.getTupletGroupId(aTupletNotationExtra);
            if (theTupletGroupId > -1) {
                aTupletNotationExtra -= theTupletGroupId * 1000000;
            } else {
                Log.e("Tuplet", "getTupletNotationExtraWithoutTupletGroupId() :: aTupletId was -1. FIX!!!");
            }
        }
        return aTupletNotationExtra;
    }

    /**
     * Looks only at the last decimal digit of the code: 0 becomes 2 and 1 becomes 3, for example
     * 120 becomes 122 and 121 becomes 123. Last digits 2 to 9 are left alone. Negative codes give
     * a negative remainder, so they are returned unchanged. shiftNotationCodeDown reverses this.
     */
    public static int shiftNotationCodeUp(int aNotationCode) {
        if (aNotationCode%10 == 0) {
            aNotationCode += 2;
        } else if (aNotationCode%10 == 1) {
            aNotationCode += 2;
        } else if (aNotationCode%10 == 2) {
            // Unchanged.
        } else if (aNotationCode%10 == 3) {
            // Unchanged.
        }
        return aNotationCode;
    }

    /**
     * Moves any last digit from 0 to 3 onto 2: 130, 131 and 133 all become 132, and 132 stays.
     * Last digits 4 to 9 and negative codes are returned unchanged.
     */
    protected static int adjustNotationCodeA(int aNotationCode) {
        if (aNotationCode%10 == 0) {
            aNotationCode += 2;
        } else if (aNotationCode%10 == 1) {
            aNotationCode += 1;
        } else if (aNotationCode%10 == 3) {
            aNotationCode -= 1;
        } else if (aNotationCode%10 == 2) {
            // Unchanged.
        }
        return aNotationCode;
    }
    /**
     * Last digit 2 becomes 0 and 3 becomes 1, for example 122 becomes 120 and 123 becomes 121.
     * This undoes shiftNotationCodeUp for codes that started with a last digit of 0 or 1. Other
     * last digits are returned unchanged.
     */
    public static int shiftNotationCodeDown(int aNotationCode) {
        if (aNotationCode%10 == 2) {
            aNotationCode -= 2;
        } else if (aNotationCode%10 == 3) {
            aNotationCode -= 2;
        } else if (aNotationCode%10 == 0) {
            // Unchanged.
        } else if (aNotationCode%10 == 1) {
            // Unchanged.
        }
        return aNotationCode;
    }

    /**
     * Moves any last digit from 1 to 3 onto 0: 121, 122 and 123 all become 120. Unlike
     * shiftNotationCodeDown it drops the difference between 2 and 3, so the step cannot be
     * reversed.
     */
    public static int shiftNotationCodeDownB(int aNotationCode) {
        if (aNotationCode%10 == 2) {
            aNotationCode -= 2;
        } else if (aNotationCode%10 == 3) {
            aNotationCode -= 3;
        } else if (aNotationCode%10 == 1) {
            aNotationCode -= 1;
        } else if (aNotationCode%10 == 0) {
            // Unchanged.
        }
        return aNotationCode;
    }

    /**
     * @param aTupletNotationExtra An encoded tuplet value.
     * @return inTheTimeOf times the size of the tuplet type, or 0 if the value is not above the tuplet minimum.
     */
    public static int getTupletProduct(int aTupletNotationExtra) {
        int theTupletProduct = 0;
        if (aTupletNotationExtra > 220110) {
            HashMap<String, Integer> theTupletValues2 = getTupletValues2(aTupletNotationExtra);
            // theTupletTypesIndex holds the inTheTimeOf digit. For 320421 or 5320421 the product
            // is 2 * Notation.sizeOf(0, 4), because getTupletValues2 has already removed any group
            // id.
            int theTupletTypesIndex = theTupletValues2.get(valueKeys[1]); // "inTheTimeOf"
            int theUnitInTupletDurationCode = theTupletValues2.get(valueKeys[2]); // "type"
            int theUnitInTupletDuration = Notation.sizeOf(0, theUnitInTupletDurationCode);
            theTupletProduct = theTupletTypesIndex * theUnitInTupletDuration;
        }
        return theTupletProduct;
    }

    /**
     * Returns all the notations in the bar that this argument belongs to, that are part of the tuplet grouping that this argument belongs to,
     * sorted. Will include the argument in this list.
     */
    public static ArrayList<Notation> getTupletNotations(Notation aTupletNotation) {
        // Returns an empty list, never null, whenever the notation has no group id or no members
        // are found, and logs an error in that case. aTupletNotation and its value must not be
        // null.
        ArrayList<Notation> theAllNotationsInTupletInOrder = new ArrayList<>();

        ArrayList<Notation> theAllNotationsInTuplet = new ArrayList<>();
        // The class check runs before the cast, so a notation whose value is a String, such as a
        // label, is rejected here instead of throwing. Only an exact Integer passes.
        if (aTupletNotation.value.getClass().equals(Integer.class) && (int)aTupletNotation.value > 220110) {
            int theTupletId = TupletHelper.getTupletGroupId(((Integer) aTupletNotation.value));
            // Values between 220110 and 1220110 have no group id, so the list stays empty and the
            // error below is logged.
            if (theTupletId > -1) {
                // All voices of the notation's stave are searched, not only its own voice.
                theAllNotationsInTuplet = TupletHelper.getNotationsInTuplet(theTupletId, Score.instance().staveAt(aTupletNotation.staveIndex));
            }
            if (!theAllNotationsInTuplet.isEmpty()) {
                theAllNotationsInTupletInOrder = TupletHelper.sortNotations(theAllNotationsInTuplet);
            } else {
                Log.e("Tuplet", "getAllNotationsInTupletInOrder() :: allNotationsInTuplet was empty! Fix!!!");
            }
        } else {
            Log.e("Tuplet", "getAllNotationsInTupletInOrder() :: aTupletNotation was not a tuplet note or rest! Fix!!!");
        }

        return theAllNotationsInTupletInOrder;
    }

    public static ArrayList<Notation> sortNotations(ArrayList<Notation> theAllNotationsInTuplet) {
        // Sorts a copy by the notations' natural order.
        ArrayList<Notation> theAllNotationsInTupletInOrder = new ArrayList<>(theAllNotationsInTuplet);
        // Collections.sort is stable, so notations that compare equal keep the order
        // getNotationsInTuplet found them in. Notation must be Comparable for this call to
        // compile.
        Collections.sort(theAllNotationsInTupletInOrder);
        return theAllNotationsInTupletInOrder;
    }

    /**
     * Returns a list of the notations in all voices of aBar whose tuplet group id is aTupletId.
     */
    public static ArrayList<Notation> getNotationsInTuplet(int aTupletId, Stave aBar) {
        // Members come out in voice order and then in each voice map's iteration order, unsorted,
        // so callers that need left-to-right order pass the result through sortNotations. bars
        // must hold a map for every voice index below voiceCount. Only kind-0 notations with
        // values above 1220110 are examined, and they must hold Integers.
        ArrayList<Notation> theNotationsInTuplet = new ArrayList<>();
        for (int theVoice = 0; theVoice < aBar.voiceCount; theVoice++) {
            for (Notation theNotation : aBar.bars.get(theVoice).values()) {
                if (theNotation.kind == 0
                        && (int)theNotation.value > 1220110) {
                    int theTupletId = TupletHelper.getTupletGroupId(((Integer) theNotation.value));
                    if (theTupletId > -1) {
                        if (theTupletId == aTupletId) {
                            theNotationsInTuplet.add(theNotation);
                        }
                    }
                }
            }
        }
        return theNotationsInTuplet;
    }

    /**
     * Returns a list of the notations in voice aTargetLayer of aBar whose tuplet group id is aTupletId.
     */
    public static ArrayList<Notation> getNotationsInTupletAt(int aTupletId, Stave aBar, int aTargetLayer) {
        ArrayList<Notation> theNotationsInTuplet = new ArrayList<>();
        // Same filter as getNotationsInTuplet but for one voice; aTargetLayer must be a key of
        // bars or get returns null and the loop throws.
        for (Notation theNotation : aBar.bars.get(aTargetLayer).values()) {
            if (theNotation.kind == 0
                    && (int)theNotation.value > 1220110) {
                int theTupletId = TupletHelper.getTupletGroupId(((Integer) theNotation.value));
                if (theTupletId > -1) {
                    if (theTupletId == aTupletId) {
                        theNotationsInTuplet.add(theNotation);
                    }
                }
            }
        }
        return theNotationsInTuplet;
    }

    public static ArrayList<Notation> findTupletNotations(int aCompositeTupletNotationCode) {
        // The argument is compared with each notation's group id, the digits above the millions.
        // Staves are visited in the key order of Score.instance().staves.
        ArrayList<Notation> theTupletNotations = new ArrayList<>();
        for (int i: Score.instance().staves.keySet()) {
            Stave theStave = Score.instance().staveAt(i);
            for (int theVoice = 0; theVoice < theStave.voiceCount; theVoice++) {
                for (Notation theNotation : theStave.bars.get(theVoice).values()) {
                    if (theNotation.kind == 0 && (int)theNotation.value > 1220110) {
                        int theCompositeTupletNotationCode = TupletHelper.getTupletGroupId(((Integer) theNotation.value));
                        if (theCompositeTupletNotationCode > -1) {
                            if (theCompositeTupletNotationCode == aCompositeTupletNotationCode) {
                                theTupletNotations.add(theNotation);
                            }
                        }
                    }
                }
                // Returns after the first voice that produced any match, so later voices and
                // staves are not searched. A group spread over several voices yields only the
                // members of one voice.
                if (!theTupletNotations.isEmpty()) return theTupletNotations;
            }
        }
        return theTupletNotations;
    }

    /**
     * Returns the tuplet notations of the given list whose value is odd, sorted.
     */
    protected static ArrayList<Notation> selectOddNotations(ArrayList<Notation> unselectedNotations) {
        // The other fields and the group id are all multiples of 10, so the parity of the whole
        // value equals the parity of the noteOrRest digit. This keeps members whose noteOrRest is
        // odd. There is no kind check, so every value in the list must be an Integer.
        ArrayList<Notation> selectedNotations = new ArrayList<>();
        for (Notation node : unselectedNotations) {
            if (((int) node.value > 220110)
                    && ((int)node.value % 2 != 0)) {
                selectedNotations.add(node);
            }
        }
        // Sorting matters: layoutTupletNotations treats index 0 as the lead notation and the last
        // index as the last notation.
        Collections.sort(selectedNotations);
        return selectedNotations;
    }

    /**
     * Returns the tuplet notations of the given list whose value is even, sorted.
     */
    protected static ArrayList<Notation> selectEvenNotations(ArrayList<Notation> unselectedNotations) {
        ArrayList<Notation> selectedNotations = new ArrayList<>();
        // Keeps members whose noteOrRest digit is 0, 2, 4, 6 or 8, using the same parity argument
        // as selectOddNotations. Values must be Integers.
        for (Notation node : unselectedNotations) {
            if (((int) node.value > 220110)
                    && (((int) node.value % 2) == 0)) {
                selectedNotations.add(node);
            }
        }
        Collections.sort(selectedNotations);
        return selectedNotations;
    }

    /**
     * Finds the notation with the highest tuplet position below aTupletPosition whose noteOrRest digit is not 0.
     * aTupletPosition must be within the range (0,n] where n = the number of the tuplet.
     */
    protected static Notation findNotationLeftOf(ArrayList<Notation> aTupletNotations, int aTupletPosition) {
        Notation theNotationLeftOf = null;
        if (aTupletNotations != null && !aTupletNotations.isEmpty()) {
            // The tuplet number is read from the first list element alone. Every element must hold
            // a value above 220110, or getTupletValues2 returns null and get throws.
            HashMap<String, Integer> values = TupletHelper.getTupletValues2((int)aTupletNotations.get(0).value);
            if (aTupletPosition > 0 && aTupletPosition <= values.get(valueKeys[0])) {
                // Starting at -1 lets position 0 qualify. The strict comparison keeps the first of
                // two notations at the same position. Example: positions 1 (noteOrRest 1), 2
                // (noteOrRest 0) and 3 (noteOrRest 1) with aTupletPosition 3 give the position-1
                // notation, because position 2 is excluded by its 0.
                int theCurrentLeastTupletPositionValueSoFar = -1;
                for (Notation theTupletNotation : aTupletNotations) {
                    HashMap<String, Integer> theCurrentValues = TupletHelper.getTupletValues2(((Integer) theTupletNotation.value));
                    if (theCurrentValues.get(valueKeys[3]) < aTupletPosition
                            && theCurrentValues.get(valueKeys[4])%10 != 0) {
                        if (theCurrentLeastTupletPositionValueSoFar < theCurrentValues.get(valueKeys[3])) {
                            theCurrentLeastTupletPositionValueSoFar = theCurrentValues.get(valueKeys[3]);
                            theNotationLeftOf = theTupletNotation;
                        }
                    }
                }
            }
        }
        return theNotationLeftOf;
    }

    /**
     * Finds the notation with the lowest tuplet position above aPosition whose noteOrRest digit is not 0.
     * aPosition must be within the range (0,n] where n = the number of the tuplet.
     */
    protected static Notation findNotationRightOf(ArrayList<Notation> aTupletNotations, int aPosition) {
        Notation theNotationRightOf = null;
        if (aTupletNotations != null && !aTupletNotations.isEmpty()) {
            HashMap<String, Integer> values = TupletHelper.getTupletValues2((int)aTupletNotations.get(0).value);
            if (aPosition > 0 && aPosition <= values.get(valueKeys[0])) {
                // 100 is above any one-digit position, so the first qualifying notation always
                // replaces it. Example: positions 3 (noteOrRest 1), 4 (noteOrRest 0) and 5
                // (noteOrRest 1) with aPosition 3 give the position-5 notation.
                int theCurrentMostTupletPositionValueSoFar = 100;
                for (Notation theTupletNotation : aTupletNotations) {
                    HashMap<String, Integer> theCurrentValues = TupletHelper.getTupletValues2(((Integer) theTupletNotation.value));
                    if (theCurrentValues.get(valueKeys[3]) > aPosition
                            && theCurrentValues.get(valueKeys[4])%10 != 0) {
                        if (theCurrentMostTupletPositionValueSoFar > theCurrentValues.get(valueKeys[3])) {
                            theCurrentMostTupletPositionValueSoFar = theCurrentValues.get(valueKeys[3]);
                            theNotationRightOf = theTupletNotation;
                        }
                    }
                }
            }
        }
        return theNotationRightOf;
    }

    protected static ArrayList<Integer> getTupletNoteIds(int aCompositeTupletNotationCode) {
        // Collects ids from AppState.tupletIds that AppState.tupletGroupMap maps to the given
        // code, without duplicates and in tupletIds order. If the code is absent from
        // AppState.tupletGroupIds the list stays empty.
        ArrayList<Integer> theTupletIds = new ArrayList<>();

        HashMap<Integer, Integer> theTupletGroupMap = AppState.tupletGroupMap;
        ArrayList<Integer> theTupletIdsHaystack = AppState.tupletIds;
        ArrayList<Integer> theCompositeTupletNotationCodesSortedReverse = AppState.tupletGroupIds;
        for (int theCompositeTupletNotationCodeHaystack : theCompositeTupletNotationCodesSortedReverse) {
            if (theCompositeTupletNotationCodeHaystack == aCompositeTupletNotationCode) {
                for (int aTupletIdHaystack : theTupletIdsHaystack) {
                    // Short-circuiting means only ids above 220110 are looked up. For those, get
                    // returns an Integer that is unboxed for the == comparison, so each such id
                    // needs an entry in tupletGroupMap or a NullPointerException follows.
                    if (aTupletIdHaystack > 220110
                            && theTupletGroupMap.get(aTupletIdHaystack) == theCompositeTupletNotationCodeHaystack
                            && !theTupletIds.contains(aTupletIdHaystack)) {
                        theTupletIds.add(aTupletIdHaystack);
                    }
                }
            }
        }

        return theTupletIds;
    }

    /**
     * Lays out the notations of one tuplet: scales, directions and neighbour links of the odd notations and the
     * heights of the even ones, then places or moves the tuplet label.
     *
     * @param aTupletNotations The notations of the tuplet.
     * @param allegedlyOkayToArrowsAssumeBarColumnFormatting Whether aDirection is used as given.
     * @param aDirection The direction to use when the previous flag is set.
     * @param allegedlyOkayToIgnoreAccidentalRearrangement Whether the column of the other occupied voice may be reprocessed.
     */
    public static void layoutTupletNotations(ArrayList<Notation> aTupletNotations, boolean allegedlyOkayToArrowsAssumeBarColumnFormatting, final int aDirection, boolean allegedlyOkayToIgnoreAccidentalRearrangement) {
        // aTupletNotations must not be null, and every value in it must be an Integer above 220110
        // for the odd and even selections to work. Order of work: odd members first, then even
        // members, then the optional column reprocessing, then the label.
        if (!aTupletNotations.isEmpty()) {
            ArrayList<Notation> theTupletOddNotationsOnly = TupletHelper.selectOddNotations(aTupletNotations);
            if (!theTupletOddNotationsOnly.isEmpty()) {
                // The fixed distance, in units, between the single odd notation and the even
                // notations in the one-odd case.
                float theMinimumLineLengthScale = 2f;
                // The stave of the first sorted odd notation is used for every member, including
                // its mode and staveY.
                Stave theBarOfTupletNotations = Score.instance().staveAt(theTupletOddNotationsOnly.get(0).staveIndex);
                // Clears earlier layout so the branches below start from scale 1 and no links.
                // Links that a branch does not set again stay null. minWidth is not reset here.
                for (Notation aTupletNotation : theTupletOddNotationsOnly) {
                    aTupletNotation.scale = 1f;
                    aTupletNotation.leftNeighbour = null;
                    aTupletNotation.parent = null;
                    aTupletNotation.prev = null;
                    aTupletNotation.lower = null;
                }
                // With a single odd notation there is no slope to follow: it is its own parent and
                // gets a direction alone.
                if (theTupletOddNotationsOnly.size() == 1) {
                    theTupletOddNotationsOnly.get(0).scale = 1;
                    theTupletOddNotationsOnly.get(0).parent = theTupletOddNotationsOnly.get(0);
                    theTupletOddNotationsOnly.get(0).leftNeighbour = null;
                    if (allegedlyOkayToArrowsAssumeBarColumnFormatting) {
                        theTupletOddNotationsOnly.get(0).direction = aDirection;
                    } else {
                        // Mode 10 always points direction 1. Otherwise the sign of the offset from
                        // the baseline decides, and an offset of exactly 0 gives 1.
                        if (theBarOfTupletNotations.mode == 10) {
                            theTupletOddNotationsOnly.get(0).direction = 1;
                        } else if (theBarOfTupletNotations.getOffsetFromBaseline(theTupletOddNotationsOnly.get(0).position.y) <= 0) {
                            theTupletOddNotationsOnly.get(0).direction = 1;
                        } else {
                            theTupletOddNotationsOnly.get(0).direction = -1;
                        }
                    }

                    // Place all even notations relative to the odd notation.
                    ArrayList<Notation> theTupletEvenNotationsOnly = selectEvenNotations(aTupletNotations);
                    // In mode 10 every even notation sits 2 units from staveY. Otherwise both
                    // directions put it 2 units less in y than the odd notation. A direction other
                    // than 1 or -1, possible only when the caller's aDirection is used, leaves the
                    // even notations where they were.
                    for (Notation aTupletNotation : theTupletEvenNotationsOnly) {
                        if (theBarOfTupletNotations.mode == 10) {
                            aTupletNotation.position.y = theBarOfTupletNotations.staveY - Stave.unitSize * 2;
                        } else if (theTupletOddNotationsOnly.get(0).direction == 1) {
                            aTupletNotation.position.y = theTupletOddNotationsOnly.get(0).position.y - Stave.unitSize * theMinimumLineLengthScale;
                        } else if (theTupletOddNotationsOnly.get(0).direction == -1) {
                            aTupletNotation.position.y = theTupletOddNotationsOnly.get(0).position.y - Stave.unitSize * theMinimumLineLengthScale;
                        }
                    }
                } else {
                    // The type of the first odd notation decides the treatment of the whole tuplet
                    // below.
                    int theTupletType = (Integer) getTupletValues2((Integer) theTupletOddNotationsOnly.get(0).value).get(valueKeys[2]);
                    Notation tupletLeadNode = theTupletOddNotationsOnly.get(0);
                    Notation tupletLastNode = theTupletOddNotationsOnly.get(theTupletOddNotationsOnly.size() - 1);
                    int theDirection = aDirection;
                    if (!allegedlyOkayToArrowsAssumeBarColumnFormatting) {
                        if (theBarOfTupletNotations.mode == 10) {
                            theDirection = 1;
                        } else {
                            // Sums the baseline offsets of all odd notations. For example offsets
                            // -3, 1 and 1 sum to -1, which gives direction 1. A sum of exactly 0
                            // also gives 1.
                            int theTupletDirectionTotalEffective = 0;
                            for (Notation theTupletNotation : theTupletOddNotationsOnly) {
                                theTupletDirectionTotalEffective += theBarOfTupletNotations.getOffsetFromBaseline(theTupletNotation.position.y);
                            }
                            if (theTupletDirectionTotalEffective <= 0) {
                                theDirection = 1;
                            } else {
                                theDirection = -1;
                            }
                        }
                    }
                    // For these types each odd notation gets the same scale and base width and no
                    // neighbour links, and no slope is computed. The prev/lower chain and the even
                    // placement further down still run.
                    if (theTupletType == 1 || theTupletType == 2 || theTupletType == 3
                            || theTupletType == 8 || theTupletType == 9 || theTupletType == 10
                            || theTupletType == 501 || theTupletType == 502 || theTupletType == 503
                            || theTupletType == 508 || theTupletType == 509 || theTupletType == 510) {
                        for (Notation theTupletNotation : theTupletOddNotationsOnly) {
                            theTupletNotation.scale = Notation.toUnits(Notation.scaleUnit);
                            theTupletNotation.leftNeighbour = null;
                            theTupletNotation.parent = null;
                            theTupletNotation.minWidth = Notation.baseWidth;
                        }
                    } else {
                        float tupletLeadNodeX = tupletLeadNode.position.x;
                        float tupletLeadNodeY = tupletLeadNode.position.y;
                        float tupletLastNodeX = tupletLastNode.position.x;
                        float tupletLastNodeY = tupletLastNode.position.y;
                        // The first atan2 argument is an absolute value, so the angle lies between
                        // 0 and pi: 0 when lead and last are level, above 90 degrees when last
                        // lies left of lead. Example: lead (0, 100) and last (40, 80) give
                        // atan2(20, 40), about 26.6 degrees, with tan 0.5.
                        double theArrowBodyFrontToBackAngleInRadians = Math.atan2(Math.abs(tupletLeadNodeY - tupletLastNodeY), tupletLastNodeX - tupletLeadNodeX);
                        double theArrowBodyFrontToBackAngleInDegrees = Math.toDegrees(theArrowBodyFrontToBackAngleInRadians);
                        float theMinimumTupletBodyScale = Notation.scaleUnit;
                        // Largest distance of a middle notation beyond the line from the lead to the last notation.
                        float nodeMiddleYMax = 0;
                        // Only the middle notations (indices 1 to size - 2) are measured. With
                        // exactly two odd notations the loop does not run and nodeMiddleYMax stays
                        // 0.
                        for (int i = 1; i < theTupletOddNotationsOnly.size() - 1; i++) {
                            Notation theTupletMiddleNotation = theTupletOddNotationsOnly.get(i);
                            float theTupletMiddleNoteX = theTupletMiddleNotation.position.x;
                            float theTupletMiddleNoteY = theTupletMiddleNotation.position.y;
                            // For direction 1 with the line rising toward last: a middle at or
                            // past lastY adds its y gap to last plus the slope over its x distance
                            // to last. Otherwise only the slope over the distance to the nearer
                            // end counts. Example: lead (0, 100), last (40, 80), middle (10, 70)
                            // gives (80 - 70) + 0.5 * (40 - 10) = 25.
                            if (theDirection == 1) {
                                if (tupletLastNodeY <= tupletLeadNodeY) {
                                    if (theTupletMiddleNoteY <= tupletLastNodeY) {
                                        if ((float) ((tupletLastNodeY - theTupletMiddleNoteY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX))) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) ((tupletLastNodeY - theTupletMiddleNoteY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)));
                                        }
                                    } else if (tupletLastNodeX - theTupletMiddleNoteX <= theTupletMiddleNoteX - tupletLeadNodeX) {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX));
                                        }
                                    } else {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX));
                                        }
                                    }
                                } else if (tupletLastNodeY > tupletLeadNodeY) {
                                    if (theTupletMiddleNoteY <= tupletLeadNodeY) {
                                        if ((float) ((tupletLeadNodeY - theTupletMiddleNoteY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX))) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) ((tupletLeadNodeY - theTupletMiddleNoteY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)));
                                        }
                                    } else if (tupletLastNodeX - theTupletMiddleNoteX <= theTupletMiddleNoteX - tupletLeadNodeX) {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX));
                                        }
                                    } else {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX));
                                        }
                                    }
                                }
                            } else {
                                // Direction -1 mirrors the direction-1 cases: comparisons flip to
                                // >=, and the roles of lead and last as reference end swap, so the
                                // same measure of overshoot is taken on the other side of the
                                // line.
                                if (tupletLastNodeY <= tupletLeadNodeY) {
                                    if (theTupletMiddleNoteY >= tupletLeadNodeY) {
                                        if ((float) ((theTupletMiddleNoteY - tupletLeadNodeY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX))) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) ((theTupletMiddleNoteY - tupletLeadNodeY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)));
                                        }
                                    } else if (tupletLastNodeX - theTupletMiddleNoteX <= theTupletMiddleNoteX - tupletLeadNodeX) {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX));
                                        }
                                    } else {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX));
                                        }
                                    }
                                } else if (tupletLastNodeY > tupletLeadNodeY) {
                                    if (theTupletMiddleNoteY >= tupletLastNodeY) {
                                        if ((float) ((theTupletMiddleNoteY - tupletLastNodeY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX))) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) ((theTupletMiddleNoteY - tupletLastNodeY) + (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)));
                                        }
                                    } else if (tupletLastNodeX - theTupletMiddleNoteX <= theTupletMiddleNoteX - tupletLeadNodeX) {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (tupletLastNodeX - theTupletMiddleNoteX));
                                        }
                                    } else {
                                        if ((float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX)) > nodeMiddleYMax) {
                                            nodeMiddleYMax = (float) (Math.tan(theArrowBodyFrontToBackAngleInRadians) * (theTupletMiddleNoteX - tupletLeadNodeX));
                                        }
                                    }
                                }
                            }
                        }

                        float theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing;
                        // All odd notations start from the minimum body scale plus the largest
                        // middle overshoot; mode 10 ignores the middles. With the example above
                        // the target is scaleUnit + 25, converted with Notation.toUnits for the
                        // lead and, further down, for the last notation.
                        theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing = theMinimumTupletBodyScale + (theBarOfTupletNotations.mode == 10 ? 0 : nodeMiddleYMax);
                        tupletLeadNode.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing);

                        for (int i = 1; i < theTupletOddNotationsOnly.size() - 1; i++) {
                            Notation theTupletMiddleNotation = theTupletOddNotationsOnly.get(i);

                            float theTupletMiddleNoteX = theTupletMiddleNotation.position.x;
                            float theTupletMiddleNoteY = theTupletMiddleNotation.position.y;

                            // Equals the absolute value of (middle x - lead x) * tan(angle), the
                            // line's y change from the lead to this middle. For the middle at x 10
                            // in the example it is 0.5 * 10 = 5.
                            float theArrowBodyLineGradientBasedYComponentVeryMaybe = Math.abs((float) ((theTupletMiddleNoteX - tupletLeadNodeX) / Math.cos(theArrowBodyFrontToBackAngleInRadians) * Math.sin(theArrowBodyFrontToBackAngleInRadians)));
                            // Each case adjusts the target by the middle's y distance from the
                            // lead and by the slope term, with signs set by direction, line slope
                            // and which side of the lead y the middle sits on. Example middle (10,
                            // 70): scaleUnit + 25 - (100 - 70) + 5 gives scaleUnit, so the middle
                            // that set the maximum ends at the minimum scale.
                            if (theDirection == 1) {
                                if (tupletLastNodeY <= tupletLeadNodeY && theTupletMiddleNoteY <= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing - (tupletLeadNodeY - theTupletMiddleNoteY) + theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY <= tupletLeadNodeY && theTupletMiddleNoteY >= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing + (theTupletMiddleNoteY - tupletLeadNodeY) + theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY >= tupletLeadNodeY && theTupletMiddleNoteY <= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing - (tupletLeadNodeY - theTupletMiddleNoteY) - theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY >= tupletLeadNodeY && theTupletMiddleNoteY >= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing + (theTupletMiddleNoteY - tupletLeadNodeY) - theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing);
                                }
                            } else {
                                if (tupletLastNodeY <= tupletLeadNodeY && theTupletMiddleNoteY <= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing + (tupletLeadNodeY - theTupletMiddleNoteY) - theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY <= tupletLeadNodeY && theTupletMiddleNoteY >= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing - (theTupletMiddleNoteY - tupletLeadNodeY) - theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY >= tupletLeadNodeY && theTupletMiddleNoteY <= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing + (tupletLeadNodeY - theTupletMiddleNoteY) + theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else if (tupletLastNodeY >= tupletLeadNodeY && theTupletMiddleNoteY >= tupletLeadNodeY) {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing - (theTupletMiddleNoteY - tupletLeadNodeY) + theArrowBodyLineGradientBasedYComponentVeryMaybe);
                                } else {
                                    theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing);
                                }
                            }
                            // Mode 10 overrides the per-middle result with the flat target,
                            // matching the lead and last.
                            if (theBarOfTupletNotations.mode == 10) {
                                theTupletMiddleNotation.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing);
                            }
                        }

                        tupletLastNode.scale = Notation.toUnits(theTargetLineYOffsetFromTupletNoteOrRestsTrapezoidMiddleButUnitsAreYYyyWeirdOtherThing);
                        // Only this sloped branch links the ends: the lead is its own left
                        // neighbour and both ends point to the last as parent.
                        tupletLeadNode.leftNeighbour = tupletLeadNode;
                        tupletLeadNode.parent = tupletLastNode;
                        tupletLastNode.leftNeighbour = tupletLeadNode;
                        tupletLastNode.parent = tupletLastNode;

                        // Wider ends for steep lines: at 30 degrees the minimum width becomes
                        // baseWidth * (1 + curveFactor * 30). At or below Notation.angleThreshold
                        // minWidth keeps whatever value it had before this call, since the reset
                        // loop leaves it alone.
                        if (theArrowBodyFrontToBackAngleInDegrees > Notation.angleThreshold) {
                            tupletLeadNode.minWidth = (float) (Notation.baseWidth * (1 + Notation.curveFactor * theArrowBodyFrontToBackAngleInDegrees));
                            tupletLastNode.minWidth = (float) (Notation.baseWidth * (1 + Notation.curveFactor * theArrowBodyFrontToBackAngleInDegrees));
                        }
                    }

                    // Direction and bounds are applied to lead, middles and last only after their
                    // scales and links are final. A theDirection other than 1 or -1 leaves
                    // direction and bounds untouched.
                    if (theDirection == 1) {
                        tupletLeadNode.direction = 1;
                        tupletLeadNode.computeBounds();
                    } else if (theDirection == -1) {
                        tupletLeadNode.direction = -1;
                        tupletLeadNode.computeBounds();
                    }

                    for (int i = 1; i < theTupletOddNotationsOnly.size() - 1; i++) {
                        Notation theTupletMiddleNotation = theTupletOddNotationsOnly.get(i);
                        if (theDirection == 1) {
                            theTupletMiddleNotation.direction = 1;
                            theTupletMiddleNotation.computeBounds();
                        } else if (theDirection == -1) {
                            theTupletMiddleNotation.direction = -1;
                            theTupletMiddleNotation.computeBounds();
                        }
                    }
                    if (theDirection == 1) {
                        tupletLastNode.direction = 1;
                        tupletLastNode.computeBounds();
                    } else if (theDirection == -1) {
                        tupletLastNode.direction = -1;
                        tupletLastNode.computeBounds();
                    }
                    // Builds a chain in sorted order: lead.lower is the second notation, each
                    // middle points back with prev and forward with lower, last.prev is the
                    // second-to-last. With two odd notations, lead.lower is last and last.prev is
                    // lead.
                    tupletLeadNode.prev = null;
                    if (theTupletOddNotationsOnly.size() > 1) {
                        tupletLeadNode.lower = theTupletOddNotationsOnly.get(1);
                        for (int i = 1; i < theTupletOddNotationsOnly.size() - 1; i++) {
                            Notation theTupletMiddleNotation = theTupletOddNotationsOnly.get(i);
                            theTupletMiddleNotation.prev = theTupletOddNotationsOnly.get(i - 1);
                            theTupletMiddleNotation.lower = theTupletOddNotationsOnly.get(i + 1);
                        }
                        tupletLastNode.prev = theTupletOddNotationsOnly.get(theTupletOddNotationsOnly.size() - 2);
                    } else if (theTupletOddNotationsOnly.size() == 1) {
                        tupletLeadNode.lower = theTupletOddNotationsOnly.get(0);
                        tupletLastNode.prev = theTupletOddNotationsOnly.get(0);
                    }
                    tupletLastNode.lower = null;
                    // Even notations are placed after the odd ones, because their heights are read
                    // from the odd notations' final positions.
                    ArrayList<Notation> theTupletEvenNotationsOnly = selectEvenNotations(aTupletNotations);
                    for (Notation aTupletNotation : theTupletEvenNotationsOnly) {
                        // Place each even notation on the line between its odd neighbours.
                        if (theBarOfTupletNotations.mode == 10) {
                            aTupletNotation.position.y = theBarOfTupletNotations.staveY - Stave.unitSize * 2;
                        } else {
                            // getPosition returns -1 unless the notation is kind 0 with a tuplet
                            // value. Such a notation is skipped entirely, computeBounds included.
                            int theTupletPosition = getPosition(aTupletNotation);
                            if (theTupletPosition != -1) {
                                int theCurrentNoteOrRestTupleTypeCode = getTupletType(aTupletNotation);
                                if (theCurrentNoteOrRestTupleTypeCode > -1) {
                                    // Types 5, 6, 7, 12, 13 and 14 get a larger gap from the
                                    // neighbour line: 3.2 instead of 3 units for direction 1, and
                                    // 2 instead of 1 unit for direction -1.
                                    boolean theNoteIsBasicType =
                                            theCurrentNoteOrRestTupleTypeCode == 5 || theCurrentNoteOrRestTupleTypeCode == 12
                                                    || theCurrentNoteOrRestTupleTypeCode == 6 || theCurrentNoteOrRestTupleTypeCode == 13
                                                    || theCurrentNoteOrRestTupleTypeCode == 7 || theCurrentNoteOrRestTupleTypeCode == 14;

                                    // Neighbours come from the full list, so even members whose
                                    // noteOrRest is 2, 4, 6 or 8 can serve as neighbours. Only
                                    // noteOrRest 0 is excluded.
                                    Notation theLeftNeighbour = TupletHelper.findNotationLeftOf(aTupletNotations, theTupletPosition);
                                    Notation theRightNeighbour = TupletHelper.findNotationRightOf(aTupletNotations, theTupletPosition);

                                    if (theLeftNeighbour != null && theRightNeighbour != null) {
                                        float theLeftX = theLeftNeighbour.position.x;
                                        float theRightX = theRightNeighbour.position.x;
                                        float theLeftY = theLeftNeighbour.position.y;
                                        float theRightY = theRightNeighbour.position.y;
                                        // Interpolates along the line between the neighbours.
                                        // Example: left (0, 100), right (40, 80), even note at x
                                        // 20 gives atan2(20, 40), so theTestY = 20 * 0.5 = 10.
                                        // Direction 1 gives y = 100 - 3 units - 10, and direction
                                        // -1 gives 100 - 1 unit - 15. Basic types use 3.2 and 2
                                        // units instead.
                                        double theTestGradient = Math.atan2(Math.abs(theLeftY - theRightY), theRightX - theLeftX);
                                        float theCurrentNoteOrRestX = aTupletNotation.position.x;
                                        float theTestY = Math.abs((float) ((theCurrentNoteOrRestX - theLeftNeighbour.position.x) / Math.cos(theTestGradient) * Math.sin(theTestGradient)));

                                        if (theDirection == 1) {
                                            if (theRightY <= theLeftY) {
                                                aTupletNotation.position.y = theLeftY - (!theNoteIsBasicType
                                                        ? Stave.unitSize * 3
                                                        : Stave.unitSize * 3.2f) - (theTestY * 1);
                                            } else if (theRightY > theLeftY) {
                                                aTupletNotation.position.y = theLeftY - (!theNoteIsBasicType
                                                        ? Stave.unitSize * 3
                                                        : Stave.unitSize * 3.2f) + (theTestY * 1);
                                            }
                                        } else if (theDirection == -1) {
                                            if (theRightY <= theLeftY) {
                                                aTupletNotation.position.y = theLeftY - (!theNoteIsBasicType
                                                        ? Stave.unitSize * 1
                                                        : Stave.unitSize * 2) - (theTestY * 1.5f);
                                            } else if (theRightY > theLeftY) {
                                                aTupletNotation.position.y = theLeftY - (!theNoteIsBasicType
                                                        ? Stave.unitSize * 1
                                                        : Stave.unitSize * 2) + (theTestY * 1.5f);
                                            }
                                        }
                                    } else if (theLeftNeighbour != null && theRightNeighbour == null) {
                                        aTupletNotation.position.y = theLeftNeighbour.position.y;
                                    } else if (theLeftNeighbour == null && theRightNeighbour != null) {
                                        aTupletNotation.position.y = theRightNeighbour.position.y;
                                    }
                                    // Bounds are recomputed whether or not y changed, for every
                                    // even member whose type decoded.
                                    aTupletNotation.computeBounds();
                                }
                            }
                        }
                    }
                }

                // Optionally reprocesses the column of the one other voice that shares this bar.
                if (allegedlyOkayToIgnoreAccidentalRearrangement) {
                    // Uses the first and last of the list as passed in, not sorted, so callers
                    // should pass members in order.
                    Notation firstTupletNoteOrRest = aTupletNotations.get(0);
                    Notation lastTupletNoteOrRest = aTupletNotations.get(aTupletNotations.size() - 1);
                    // Without a preceding bar line in this voice nothing is reprocessed.
                    Notation lastNoteOrRestBeforeCurrentRhythmGroup = theBarOfTupletNotations.getPrecedingBarLineInLayer(firstTupletNoteOrRest.voice, firstTupletNoteOrRest.position.x);
                    if (lastNoteOrRestBeforeCurrentRhythmGroup != null) {
                        List<Integer> theOccupiedVoicesExcludingCurrent = theBarOfTupletNotations.getOccupiedVoices(theBarOfTupletNotations, lastNoteOrRestBeforeCurrentRhythmGroup.getBarNumber(lastNoteOrRestBeforeCurrentRhythmGroup));
                        // Integer.valueOf makes this remove the element with that value;
                        // List.remove(int) would remove by index instead. The list returned by
                        // getOccupiedVoices has to support removal.
                        theOccupiedVoicesExcludingCurrent.remove(Integer.valueOf(firstTupletNoteOrRest.voice));
                        if (theOccupiedVoicesExcludingCurrent.size() == 1) {
                            Notation aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice = theBarOfTupletNotations.findNoteBeforeInStaff(firstTupletNoteOrRest.voice, firstTupletNoteOrRest.position.x);
                            // Reprocesses only when the note before the tuplet in its voice is one
                            // of these four kinds and nothing follows the tuplet's last notation
                            // in its voice.
                            if (aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice != null
                                    && (aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice.kind == 10310
                                    || aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice.kind == 10000
                                    || aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice.kind == 10100
                                    || aPseudoSignificantTypeAtTheRightEndOfAppropriateVoice.kind == 10200)
                                    && theBarOfTupletNotations.findNoteAfterInStaff(lastTupletNoteOrRest.voice, lastTupletNoteOrRest.position.x) == null) {
                                int aDirectionThatMatchesTheNewColumnsRelationshipWithinThisColumn;
                                // Voices 0 and 2 get direction 1; any other voice gets -1.
                                if (theOccupiedVoicesExcludingCurrent.get(0) == 0 || theOccupiedVoicesExcludingCurrent.get(0) == 2) {
                                    aDirectionThatMatchesTheNewColumnsRelationshipWithinThisColumn = 1;
                                } else {
                                    aDirectionThatMatchesTheNewColumnsRelationshipWithinThisColumn = -1;
                                }
                                theBarOfTupletNotations.reprocessColumn(theBarOfTupletNotations, theOccupiedVoicesExcludingCurrent.get(0), firstTupletNoteOrRest.position.x, aDirectionThatMatchesTheNewColumnsRelationshipWithinThisColumn);
                            }
                        }
                    }
                }
            } else {
                // With no odd members the even ones get a flat height: staveY, or 2 units less in
                // mode 10.
                ArrayList<Notation> theTupletEvenNotationsOnly = selectEvenNotations(aTupletNotations);
                if (!theTupletEvenNotationsOnly.isEmpty()) {
                    Stave theBarOfTupletNotations = Score.instance().staves.get(theTupletEvenNotationsOnly.get(0).staveIndex);
                    for (Notation aTupletNotation : theTupletEvenNotationsOnly) {
                        if (theBarOfTupletNotations.mode == 10) {
                            aTupletNotation.position.y = theBarOfTupletNotations.staveY - Stave.unitSize * 2;
                        } else {
                            aTupletNotation.position.y = theBarOfTupletNotations.staveY;
                        }
                    }
                }
            }
            // Re-fetches every member of the group in the first notation's stave, sorted. If that
            // notation has no group id the list is empty, an error is logged and no label is
            // placed or moved.
            ArrayList<Notation> tupletNotations = getTupletNotations(aTupletNotations.get(0));
            if (!tupletNotations.isEmpty()) {
                Notation tupletNotation = tupletNotations.get(0);
                // A label that already exists is moved rather than duplicated.
                if (findTupletLabel(tupletNotation) != null) {
                    placeTupletBracket(tupletNotation);
                } else {
                    placeTupletLabel(tupletNotation);
                }
            }
        }
    }

    /**
     * Adds the tuplet label notation for the tuplet of aTupletNotation if it has none yet.
     */
    protected static void placeTupletLabel(Notation aTupletNotation) {
        // The value is cast to Integer, so this throws for String-valued notations such as labels.
        int theCompositeTupletNotationCode = getTupletGroupId(((Integer) aTupletNotation.value));
        if (theCompositeTupletNotationCode > -1) {
            Stave theMainBar = Score.instance().staveAt(aTupletNotation.staveIndex);
            Notation theTupletLabelAlreadyPlaced = findTupletLabel(aTupletNotation);
            // findTupletLabel searches only the voice of aTupletNotation, so a label in another
            // voice is not seen and a second one may be added.
            if (theTupletLabelAlreadyPlaced == null) {
                ArrayList<Notation> theTupletNotations = getNotationsInTuplet(theCompositeTupletNotationCode, theMainBar);
                if (!theTupletNotations.isEmpty()) {
                    // The label starts at aTupletNotation's position. It stays there if the chosen
                    // member's direction is not 1, -1 or 0, or if no direction-0 sub-branch
                    // applies.
                    float xOfTupletlabel = aTupletNotation.position.x;
                    float yOfTupletl = aTupletNotation.position.y;
                    ArrayList<Notation> allNotationsInTuplet = new ArrayList<Notation>(theTupletNotations);
                    for (Notation aTupletNotation1 : theTupletNotations) {
                        int theCurrentTupletNotationValue = (Integer) aTupletNotation1.value;
                        HashMap<String, Integer> theCurrentTupletValues = TupletHelper.getTupletValues2(theCurrentTupletNotationValue);
                        // A member with a non-zero noteOrRest uses its own scale as the label
                        // offset. A zero noteOrRest sets the flag to 1 when every member's
                        // noteOrRest is 0 or 2.
                        int typeAsflag2 = 0;
                        float theLowestYInTupletForNotesFlag = 1;
                        if (theCurrentTupletValues.get(valueKeys[4]) != 0) {
                            typeAsflag2 = 0;
                            theLowestYInTupletForNotesFlag = aTupletNotation1.scale;
                        } else {
                            typeAsflag2 = hasOnlyBasicTypes(theTupletNotations) ? 1 : 0;
                            theLowestYInTupletForNotesFlag = 1;
                        }
                        // Picks the middle member of an odd tuplet: number 3 gives position 2,
                        // number 5 gives position 3 (Math.round(2.5f) is 3). Position 1 is
                        // excluded, so a tuplet of number 1 matches neither this branch nor the
                        // even one and gets no label.
                        if (theCurrentTupletValues.get(valueKeys[0]) % 2 != 0
                                && theCurrentTupletValues.get(valueKeys[3]) != 1
                                && Math.round(theCurrentTupletValues.get(valueKeys[0]) * .5f) == theCurrentTupletValues.get(valueKeys[3])) {
                            // 3 in the time of 2 is written as "3_<id>"; anything else as
                            // "number:inTheTimeOf_<id>", for example "5:4_7". The group id must
                            // stay after the last underscore, because findTupletLabel and
                            // parseTupletSuffix read it from there.
                            String theTupletLabel = theCurrentTupletValues.get(valueKeys[0]) == 3
                                    && theCurrentTupletValues.get(valueKeys[1]) == 2
                                    ? "3_" + theCompositeTupletNotationCode
                                    : theCurrentTupletValues.get(valueKeys[0]) + ":" + theCurrentTupletValues.get(valueKeys[1]) + "_" + theCompositeTupletNotationCode;

                            // The alternate layout moves the label by half a unit in x and adds
                            // the member's scale times scaleUnit to the y offset. The standard
                            // layout uses only multiples of tupletSpacing.
                            if (AppState.useAlternateLayout) {
                                if (aTupletNotation1.direction == 1) {
                                    xOfTupletlabel = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    yOfTupletl = aTupletNotation1.position.y - theLowestYInTupletForNotesFlag * Notation.scaleUnit - (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == -1) {
                                    xOfTupletlabel = aTupletNotation1.position.x - Stave.unitSize * 0.5f;
                                    yOfTupletl = aTupletNotation1.position.y + theLowestYInTupletForNotesFlag * Notation.scaleUnit + (TupletHelper.tupletSpacing * 1.2f);
                                } else if (aTupletNotation1.direction == 0) {
                                    xOfTupletlabel = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            // Both operands are Integer objects, so != compares
                                            // object identity, not numeric value. This always
                                            // skips the current member's own value object.
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                        yOfTupletl = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            } else {
                                if (aTupletNotation1.direction == 1) {
                                    xOfTupletlabel = aTupletNotation1.position.x;
                                    yOfTupletl = aTupletNotation1.position.y + (TupletHelper.tupletSpacing * 1.1f);
                                } else if (aTupletNotation1.direction == -1) {
                                    xOfTupletlabel = aTupletNotation1.position.x;
                                    yOfTupletl = aTupletNotation1.position.y - (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == 0) {
                                    xOfTupletlabel = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                        yOfTupletl = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            }
                            // Adds the label as a kind-301 notation in the middle member's voice.
                            // The break means only the first matching member produces a label.
                            theMainBar.addNote(301, theTupletLabel, aTupletNotation1.voice, new PointF(xOfTupletlabel, yOfTupletl), -1, null, null, false, false, false, false, null);
                            break;
                        } else if ((theCurrentTupletValues.get(valueKeys[0])%2 == 0) && (theCurrentTupletValues.get(valueKeys[0])/2 == theCurrentTupletValues.get(valueKeys[3]))) {
                            String theTupletLabel = theCurrentTupletValues.get(valueKeys[0]) + ":" + theCurrentTupletValues.get(valueKeys[1]) + "_" + theCompositeTupletNotationCode;
                            if (AppState.useAlternateLayout) {
                                if (aTupletNotation1.direction == 1) {
                                    // Even tuplets offset x by a share of the member's width: 0.7
                                    // for direction 1 and 0.3 for -1 in the alternate layout, 0.5
                                    // in the standard one.
                                    xOfTupletlabel = aTupletNotation1.position.x + (aTupletNotation1.width * 0.7f);
                                    yOfTupletl = aTupletNotation1.position.y - theLowestYInTupletForNotesFlag * Notation.scaleUnit - (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == -1) {
                                    xOfTupletlabel = aTupletNotation1.position.x + (aTupletNotation1.width * 0.3f);
                                    yOfTupletl = aTupletNotation1.position.y + theLowestYInTupletForNotesFlag * Notation.scaleUnit + (TupletHelper.tupletSpacing * 1.2f);
                                } else if (aTupletNotation1.direction == 0) {
                                    xOfTupletlabel = aTupletNotation1.position.x + Stave.unitSize * .5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                        yOfTupletl = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            } else {
                                if (aTupletNotation1.direction == 1) {
                                    xOfTupletlabel = aTupletNotation1.position.x + (aTupletNotation1.width * 0.5f);
                                    yOfTupletl = aTupletNotation1.position.y + (TupletHelper.tupletSpacing * 1.1f);
                                } else if (aTupletNotation1.direction == -1) {
                                    xOfTupletlabel = aTupletNotation1.position.x + (aTupletNotation1.width * 0.5f);
                                    yOfTupletl = aTupletNotation1.position.y - (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == 0) {
                                    xOfTupletlabel = aTupletNotation1.position.x + Stave.unitSize * .5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            yOfTupletl = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                        yOfTupletl = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            }
                            theMainBar.addNote(301, theTupletLabel, aTupletNotation1.voice, new PointF(xOfTupletlabel, yOfTupletl), -1, null, null, false, false, false, false, null);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the existing tuplet label of the tuplet of aTupletNotation.
     */
    protected static void placeTupletBracket(Notation aTupletNotation) {
        // Moves the existing label only. If findTupletLabel finds none this does nothing, and it
        // never adds a label.
        int theCompositeTupletNotationCode = getTupletGroupId((Integer) aTupletNotation.value);
        if (theCompositeTupletNotationCode > -1) {
            Notation theTupletLabel = findTupletLabel(aTupletNotation);
            if (theTupletLabel != null) {
                Stave theMainBar = Score.instance().staveAt(aTupletNotation.staveIndex);
                ArrayList<Notation> theTupletNotations = getNotationsInTuplet(theCompositeTupletNotationCode, theMainBar);
                if (!theTupletNotations.isEmpty()) {
                    ArrayList<Notation> allNotationsInTuplet = new ArrayList<Notation>(theTupletNotations);
                    // Members are visited in getNotationsInTuplet order; the first middle member
                    // found sets the label position. If no member sits at the middle position the
                    // label stays where it was.
                    for (Notation aTupletNotation1 : theTupletNotations) {
                        int theCurrentTupletNotationValue = (Integer) aTupletNotation1.value;
                        HashMap<String, Integer> theCurrentTupletValues = TupletHelper.getTupletValues2(theCurrentTupletNotationValue);
                        int typeAsflag2 = 0;
                        float theLowestYInTupletForNotesFlag = 1;
                        if (theCurrentTupletValues.get(valueKeys[4]) != 0) {
                            typeAsflag2 = 0;
                            theLowestYInTupletForNotesFlag = aTupletNotation1.scale;
                        } else {
                            typeAsflag2 = hasOnlyBasicTypes(theTupletNotations) ? 1 : 0;
                            theLowestYInTupletForNotesFlag = 1;
                        }
                        // Uses the same middle-member rule as placeTupletLabel and, in the standard
                        // layout, its offsets, so a moved label stands where a new one was placed.
                        if (theCurrentTupletValues.get(valueKeys[0]) % 2 != 0
                                && theCurrentTupletValues.get(valueKeys[3]) != 1
                                && Math.round(theCurrentTupletValues.get(valueKeys[0]) * .5f) == theCurrentTupletValues.get(valueKeys[3])) {
                            // In the alternate layout odd tuplets use 0.5 and 0.9 spacing here,
                            // where placeTupletLabel uses 0.9 and 1.2, so a moved label sits
                            // closer to the notes than a freshly placed one.
                            if (AppState.useAlternateLayout) {
                                if (aTupletNotation1.direction == 1) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    theTupletLabel.position.y = aTupletNotation1.position.y - theLowestYInTupletForNotesFlag * Notation.scaleUnit - (TupletHelper.tupletSpacing * 0.5f);
                                } else if (aTupletNotation1.direction == -1) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x - Stave.unitSize * 0.5f;
                                    theTupletLabel.position.y = aTupletNotation1.position.y + theLowestYInTupletForNotesFlag * Notation.scaleUnit + (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == 0) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                    theTupletLabel.position.y = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            } else {
                                if (aTupletNotation1.direction == 1) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x;
                                    theTupletLabel.position.y = aTupletNotation1.position.y + (TupletHelper.tupletSpacing * 1.1f);
                                } else if (aTupletNotation1.direction == -1) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x;
                                    theTupletLabel.position.y = aTupletNotation1.position.y - (TupletHelper.tupletSpacing * 0.9f);
                                } else if (aTupletNotation1.direction == 0) {
                                    theTupletLabel.position.x = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                    if (typeAsflag2 != 0) {
                                        Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                        if (theLabelStave.mode == 10) {
                                            theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                        } else {
                                            theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                        }
                                    } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                        float theLowestY = aTupletNotation1.position.y;
                                        for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                            if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                                HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                                if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                    if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                        theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                    }
                                                }
                                            }
                                        }
                                    theTupletLabel.position.y = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                    }
                                }
                            }
                            // Bounds are recomputed from the label's new position before the loop
                            // ends.
                            theTupletLabel.computeBounds();
                            break;
                        } else if (theCurrentTupletValues.get(valueKeys[0])%2 == 0 && theCurrentTupletValues.get(valueKeys[0])/2 == theCurrentTupletValues.get(valueKeys[3])) {
                        // The even-tuplet offsets here match those in placeTupletLabel in both
                        // layouts.
                        if (AppState.useAlternateLayout) {
                            if (aTupletNotation1.direction == 1) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + (aTupletNotation1.width * 0.7f);
                                theTupletLabel.position.y = aTupletNotation1.position.y - theLowestYInTupletForNotesFlag * Notation.scaleUnit - (TupletHelper.tupletSpacing * 0.9f);
                            } else if (aTupletNotation1.direction == -1) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + (aTupletNotation1.width * 0.3f);
                                theTupletLabel.position.y = aTupletNotation1.position.y + theLowestYInTupletForNotesFlag * Notation.scaleUnit + (TupletHelper.tupletSpacing * 1.2f);
                            } else if (aTupletNotation1.direction == 0) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                if (typeAsflag2 != 0) {
                                    Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                    if (theLabelStave.mode == 10) {
                                        theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                    } else {
                                        theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                    }
                                } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                    float theLowestY = aTupletNotation1.position.y;
                                    for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                        if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                            HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                            if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                    theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                }
                                            }
                                        }
                                    }
                                    theTupletLabel.position.y = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                }
                            }
                        } else {
                            if (aTupletNotation1.direction == 1) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + (aTupletNotation1.width * 0.5f);
                                theTupletLabel.position.y = aTupletNotation1.position.y + (TupletHelper.tupletSpacing * 1.1f);
                            } else if (aTupletNotation1.direction == -1) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + (aTupletNotation1.width * 0.5f);
                                theTupletLabel.position.y = aTupletNotation1.position.y - (TupletHelper.tupletSpacing * 0.9f);
                            } else if (aTupletNotation1.direction == 0) {
                                theTupletLabel.position.x = aTupletNotation1.position.x + Stave.unitSize * 0.5f;
                                if (typeAsflag2 != 0) {
                                    Stave theLabelStave = Score.instance().staveAt(aTupletNotation.staveIndex);
                                    if (theLabelStave.mode == 10) {
                                        theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 1.75f;
                                    } else {
                                        theTupletLabel.position.y = theLabelStave.staveY - Stave.unitSize * 0.75f;
                                    }
                                } else if (typeAsflag2 == 0 && theCurrentTupletValues.get(valueKeys[4]) % 2 == 0) {
                                    float theLowestY = aTupletNotation1.position.y;
                                    for (Notation aTupletNotation2 : allNotationsInTuplet) {
                                        if ((Integer) aTupletNotation2.value != (Integer) aTupletNotation1.value) {
                                            HashMap<String, Integer> theOtherValues = TupletHelper.getTupletValues2((int)aTupletNotation2.value);
                                            if (theOtherValues.get(valueKeys[4]) % 2 != 0) {
                                                if (aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit) < theLowestY) {
                                                    theLowestY = aTupletNotation2.position.y - (aTupletNotation2.scale * Notation.scaleUnit);
                                                }
                                            }
                                        }
                                    }
                                    theTupletLabel.position.y = theLowestY - (TupletHelper.tupletSpacing * 0.5f);
                                }
                            }
                        }
                        theTupletLabel.computeBounds();
                        break;
                    }
                    }
                }
            }
        }
    }

    public static void relayoutTuplet(Notation aTupletLabel) {
        // The group id comes from the String suffix of the label, and the members from every voice
        // of the label's stave.
        int theTupletId = parseTupletSuffix(aTupletLabel);
        Stave theStave = Score.instance().staveAt(aTupletLabel.staveIndex);
        ArrayList<Notation> theTuplet = getNotationsInTuplet(theTupletId, theStave);
        if (!theTuplet.isEmpty()) {
            // The first member in voice-map order is passed on. placeTupletBracket looks the label
            // up again only in that member's voice, so the label moves only if it shares that
            // voice.
            placeTupletBracket(theTuplet.get(0));
        }
    }

    /**
     * Computes a position for the tuplet label on the page, between the first and last notation of the tuplet.
     */
    public static PointF getTupletLabelPosition(Notation theTupletHeadNote) {
        PointF thePointF = new PointF();
        // The group id is parsed from this notation's String value, so the argument must be a
        // label-style notation. If no members are found the returned point keeps PointF's default
        // (0, 0).
        int theTupletIdLookup = parseTupletSuffix(theTupletHeadNote);
        Stave theStave = Score.instance().staveAt(theTupletHeadNote.staveIndex);
        ArrayList<Notation> notationsInTuplet = getNotationsInTuplet(theTupletIdLookup, theStave);
        if (!notationsInTuplet.isEmpty()) {
            ArrayList<Notation> orderedTupletNotations = sortNotations(notationsInTuplet);
            // x lies between the first and last anchors of the sorted members: anchors at 100 and
            // 300 give 100 + 200 * 0.47 = 194 when the first member's direction is -1, otherwise
            // 100 + 200 * 0.56 = 212.
            if (orderedTupletNotations.get(0).direction == -1) {
                thePointF.x = orderedTupletNotations.get(0).anchor.x + ((orderedTupletNotations.get(orderedTupletNotations.size() - 1).anchor.x - orderedTupletNotations.get(0).anchor.x) * 0.47f);
            } else {
                thePointF.x = orderedTupletNotations.get(0).anchor.x + ((orderedTupletNotations.get(orderedTupletNotations.size() - 1).anchor.x - orderedTupletNotations.get(0).anchor.x) * 0.56f);
            }
            // The page is looked up by groupStart, and in mode 10 the details by beatIndex and
            // selectedIndex. The index is offset by 1000 when parts are printed (printInstrumentsOnly).
            Page thePage = Score.instance().pages.get(theTupletHeadNote.groupStart);
            // The stave group number is used only by the branch that is not mode 10.
            int theStaveGroupNumber = Page.staveGroupNumberAtY(thePage, orderedTupletNotations.get(0).anchor.y);
            if (theStave.mode == 10) {
                // Element 1 of the stave group details is cast to Float and raised by 4.2 units.
                thePointF.y = (Float) thePage.staveGroupDetails.get(theTupletHeadNote.beatIndex).get(AppState.printInstrumentsOnly ? theStave.selectedIndex - 1000 : theStave.selectedIndex).get(1) - (Stave.unitSize * 4.2f);
            } else {
                // Outside mode 10, y is the stave group's top-left y plus the notation's own y,
                // minus Score.staveStartX.
                thePointF.y = thePage.getStaveGroupTopLeft(theStaveGroupNumber).y + theTupletHeadNote.position.y - Score.staveStartX;
            }
        }
        return thePointF;
    }

    protected static int parseTupletSuffix(Notation aTupletHeadNote) {
        // Parses the digits after the last underscore, for example "5:4_7" gives 7. If there is no
        // underscore, lastIndexOf returns -1 and the whole string is parsed. A non-numeric suffix
        // throws NumberFormatException, and a non-String value throws ClassCastException.
        return Integer.parseInt(((String)aTupletHeadNote.value).substring(((String)aTupletHeadNote.value).lastIndexOf('_') + 1));
    }

    protected static boolean hasOnlyBasicTypes(ArrayList<Notation> theNotations) {
        // Returns true for an empty list, and otherwise only when every member's noteOrRest digit
        // is 0 or 2. Every value must be an Integer above 220110, or getTupletValues2 returns null
        // and get throws.
        for (Notation theNote : theNotations) {
            HashMap<String, Integer> values = TupletHelper.getTupletValues2(((Integer) theNote.value));
            if  (values.get(valueKeys[4]) != 0 && values.get(valueKeys[4]) != 2) {
                return false;
            }
        }
        return true;
    }

    protected static Notation findTupletLabel(Notation aTupletNotation) {
        // Searches only the given notation's own voice and returns the first kind-301 notation
        // whose suffix equals that notation's group id. Every kind-301 value in that voice must be
        // a String ending in digits after its last underscore, or parsing throws.
        Stave theMainBar = Score.instance().staveAt(aTupletNotation.staveIndex);
        for (Notation aNotation : theMainBar.bars.get(aTupletNotation.voice).values()) {
            if (aNotation.kind == 301) {
                int theLabelsCompositeTupletNotationCode = Integer.parseInt(((String)aNotation.value).substring(((String) aNotation.value).lastIndexOf('_') + 1, ((String) aNotation.value).length()));
                if (theLabelsCompositeTupletNotationCode == getTupletGroupId((Integer) aTupletNotation.value)) {
                    return aNotation;
                }
            }
        }
        return null;
    }
}
