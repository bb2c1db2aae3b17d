package unnamed;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds notation for one line/stave of music. i.e. Instances of this class
 * holds a list of all notations associated with each stave and each music
 * instrument line
 */
public class Stave {
    public InstrumentNonMidi instrument;
    public int mode = 0;
    public int selectedIndex = -1;
    public static int defaultBarCount;
    public int maxWidth = 100;
    public static float unitSize;
    public static float leftMargin2;
    public static float barSpacing, barSpacing2, barMargin;
    public int defaultLineSpacing = 20;
    public float anchorY, staveY;
    public float scale;
    public int bottomMargin = 12 * 10;
    public int barSpacing3 = 33;
    public Map<Float, String> floatToSymbol = null;
    public int voiceCount = 1;
    public List<Map<Integer, Notation>> bars = new ArrayList<Map<Integer, Notation>>(); //list of maps. Each map holds a list of notations in the staff or voice

    /**
     * Returns true if a particular note is in the key of the stave, false otherwise.
     * @param pitchName e.g. "Cn" or "G#".
     * @param key Stave key.
     * @return True if note is in key, false otherwise.
     */
    public static boolean isAccidentalInKey(String pitchName, int key) {
        // Only two-character names are judged, a letter followed by 'n', 'b' or '#'. Null, shorter
        // or longer names are never in key.
        if (pitchName == null || pitchName.length() != 2)
            return false;

        char letter = pitchName.charAt(0);
        char accidental = pitchName.charAt(1);
        boolean inKey = false;

        // A positive key counts sharps and a negative key counts flats. Any key outside -7..7
        // matches no case and returns false. For example, with key 2, "F#" and "C#" are in key,
        // but "Fn" and "Cb" are not.
        switch (key) {
            case -7:
                switch (accidental) {
                    case 'b':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                            case 'G':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;

                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -6:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'G':
                            case 'C':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -5:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'G':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -4:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'F':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                            case 'E':
                            case 'D':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -3:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -2:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case -1:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'F':
                            case 'G':
                            case 'A':
                            case 'E':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case 'b':
                        switch (letter) {
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            // With no sharps or flats, every natural is in key and every altered note is out of
            // key, whatever the letter.
            case 0:
                switch (accidental) {
                    case 'n':
                        inKey = true;
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 1:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'G':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 2:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'B':
                            case 'D':
                            case 'E':
                            case 'G':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 3:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'D':
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'G':
                            case 'C':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 4:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'E':
                            case 'A':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 5:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 6:
                switch (accidental) {
                    case 'n':
                        switch (letter) {
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                            case 'E':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
            case 7:
                switch (accidental) {
                    case '#':
                        switch (letter) {
                            case 'C':
                            case 'D':
                            case 'G':
                            case 'F':
                            case 'A':
                            case 'E':
                            case 'B':
                                inKey = true;
                                break;
                            default:
                                inKey = false;
                                break;
                        }
                        break;
                    default:
                        inKey = false;
                        break;
                }
                break;
        }

        return inKey;
    }

    public String getLabel(float line) {
        String label = "";
        // The lookup needs an exact float match on the boxed key, so a line that differs by
        // rounding gets the empty label.
        if (floatToSymbol.containsKey(line))
            label = floatToSymbol.get(line);
        return label;
    }

    /**
     * Returns a note in this stave with the same name (C, D, E, F, G, A, B) as a reference note.
     * It only searches tied notes lying between the preceding note and the reference note.
     * If there are more than 1 notes of the same name, only the last relative to the reference note is returned.
     * @param aRefNote Reference note.
     * @return A note whose name matches that of the reference note. Null if there are no notes with the same name.
     */
    public Notation findPrevSameLetter(Notation aRefNote) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                String refNoteLetter = refNoteName.substring(0, 1);
                // Candidates must lie strictly between this preceding notation and the reference
                // note, so ties from before that notation are ignored.
                Notation prevNote = findPrecedingType10310InLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                // Only the reference note's own voice is searched.
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        String theNoteName = theNote.pitchName;
                        if (theNoteName != null) {
                            if (theNoteName.length() == 2) {
                                float theNoteX = theNote.position.x;
                                String theNoteLetter = theNoteName.substring(0, 1);
                                float theNoteDistance2 = theNoteX;
                                // Both bounds are strict, so a tied note at exactly the same x as
                                // the preceding notation or the reference is skipped.
                                if (theNoteDistance2 > prevNote.position.x && theNoteDistance2 < refNoteX) {
                                    // With >=, a later note in map order at an equal x replaces an
                                    // earlier one, so the last candidate found wins ties.
                                    if (theNoteDistance2 >= prevNoteDistance2) {
                                        // Only the letter is compared, case-insensitively, so a
                                        // different accidental on the same letter still matches.
                                        if (refNoteLetter.equalsIgnoreCase(theNoteLetter)) {
                                            sameLetterNote = theNote;
                                            prevNoteDistance2 = theNoteDistance2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return sameLetterNote;
    }

    /**
     * Returns the last tied note in this stave that lies between the preceding note and a reference note
     * and has the same pitch name (letter and accidental) as the reference note.
     * @param aRefNote Reference note.
     * @return A note whose name matches that of the reference note. Null if there are no notes with the same name.
     */
    protected Notation findNextSameLetter(Notation aRefNote) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                Notation prevNote = findPrecedingType10310InLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        float theNoteX = theNote.position.x;
                        float theNoteDistance2 = theNoteX;
                        String theNoteName = theNote.pitchName;
                        // Here the full two-character name is compared, so letter and accidental
                        // must both match, ignoring case.
                        if ((theNoteDistance2 > prevNote.position.x) &&
                                (theNoteDistance2 < refNoteX) &&
                                (theNoteDistance2 >= prevNoteDistance2) &&
                                (theNoteName != null) &&
                                (theNoteName.length() == 2) &&
                                (refNoteName.equalsIgnoreCase(theNoteName))) {
                            sameLetterNote = theNote;
                            prevNoteDistance2 = theNoteDistance2;
                        }
                    }
                }
            }
        }
        return sameLetterNote;
    }

    /**
     * Returns the last tied note in this stave that lies between the preceding note and a reference note
     * and has the same letter (C, D, E, F, G, A, B) but a different accidental than the reference note.
     * @param aRefNote Reference note.
     * @param aDontProcess Note to skip. May be null.
     * @return A matching note. Null if there is none.
     */
    protected Notation findNextDifferentLetter(Notation aRefNote, Notation aDontProcess) {
        Notation sameLetterNote = null;
        String refNoteName = aRefNote.pitchName;
        float refNoteX = aRefNote.position.x;
        if (refNoteName != null) {
            if (refNoteName.length() == 2) {
                String refNoteLetter = refNoteName.substring(0, 1);
                String refAccidental = refNoteName.substring(1, 2);
                Notation prevNote = findPrecedingType10310InLayer(aRefNote.voice, refNoteX);
                float prevNoteDistance2 = 0;
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    // The skipped note is compared with equals, so any note equal to it is
                    // excluded too.
                    if ((aDontProcess == null) || (!aDontProcess.equals(theNote))) {
                        if (theNote.isTied) {
                            float theNoteX = theNote.position.x;
                            String theNoteName = theNote.pitchName;
                            if (theNoteName != null) {
                                if (theNoteName.length() == 2) {
                                    String theNoteLetter = theNoteName.substring(0, 1);
                                    String theNotePrefix = theNoteName.substring(1, 2);
                                    float theNoteDistance2 = theNoteX;
                                    if (theNoteDistance2 > prevNote.position.x && theNoteDistance2 < refNoteX) {
                                        if (theNoteDistance2 >= prevNoteDistance2) {
                                            // The letter must match and the accidental must
                                            // differ. For example, with reference "Fn", a tied
                                            // "F#" matches but "Fn" does not.
                                            if (refNoteLetter.equalsIgnoreCase(theNoteLetter) &&
                                                    !refAccidental.equalsIgnoreCase(theNotePrefix)) {
                                                sameLetterNote = theNote;
                                                prevNoteDistance2 = theNoteDistance2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return sameLetterNote;
    }

    /**
     * Return a list of TIED notes with the same letter (A, B, C, D, E, F, G) and which are located after
     * a reference note and before the following note in the musical score.
     *
     * @param aRefNote Reference note.
     * @return List of TIED notes. Null if there were no notes with the same base letter after the note.
     */
    public ArrayList<Notation> getNotesSameLetterAfter(Notation aRefNote) {
        ArrayList<Notation> sameLetterNotes = null;
        // Names that are not exactly two characters yield null rather than an empty list.
        if (aRefNote.pitchName == null)
            return null;
        if (aRefNote.pitchName.length() != 2)
            return null;
        String refNoteBaseLetter = aRefNote.pitchName.substring(0, 1);
        float refNoteX = aRefNote.position.x;
        if (refNoteBaseLetter != null) {
            if (refNoteBaseLetter.length() == 1) {
                // When no following notation exists, 100000000 stands in as the upper bound, so
                // everything right of the reference qualifies.
                Notation nextNote = findFollowingType10310InLayer(aRefNote.voice, refNoteX);
                for (Notation theNote : bars.get(aRefNote.voice).values()) {
                    if (theNote.isTied) {
                        if (theNote.pitchName != null) {
                            if (theNote.pitchName.length() == 2) {
                                float theNoteX = theNote.position.x;
                                String theNoteBaseLetter = theNote.pitchName.substring(0, 1);
                                // Both bounds are strict, so notes at the reference x or the
                                // following notation's x are excluded.
                                if ((theNoteX < (nextNote != null ? nextNote.position.x : 100000000)) &&
                                        (theNoteX > refNoteX)) {
                                    if (theNoteBaseLetter != null) {
                                        if (theNoteBaseLetter.length() == 1) {
                                            if (refNoteBaseLetter.equalsIgnoreCase(theNoteBaseLetter)) {
                                                if (sameLetterNotes != null)
                                                    sameLetterNotes.add(theNote);
                                                else {
                                                    // The list is created lazily, so callers get null,
                                                    // never an empty list, when nothing matches.
                                                    sameLetterNotes = new ArrayList();
                                                    sameLetterNotes.add(theNote);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (sameLetterNotes != null)
            Collections.sort(sameLetterNotes);
        return sameLetterNotes;
    }

    /**
     * Checks whether a position lies on the grid, i.e. its distance from staveY is
     * within 1% of a multiple of unitSize.
     *
     * @param line Vertical position.
     * @return True if the position is aligned to the grid, false otherwise.
     */
    public boolean isAlignedToGrid(float line) {
        float delta = 0;
        // The distance is taken as an absolute value so positions above and below staveY are
        // treated alike.
        if (line > staveY) {
            delta = line - staveY;
        } else if (line < staveY) {
            delta = staveY - line;
        }
        // Example: with unitSize 10, staveY 100 and line 129.95, delta is 29.95 % 10 = 9.95. Then
        // 10 - 9.95 = 0.05 is within 0.1, so the line counts as aligned.
        delta = (float) delta % unitSize;
        // Delta is close to zero or to a whole unit.
        return (delta <= (unitSize * 0.01f)) || (unitSize - delta <= (unitSize * 0.01f));
    }

    /**
     * Returns a signed distance from the baseline: positive above it and negative below it. The
     * baseline sits two units below staveY unless mode is 10. Example: with staveY 100 and
     * unitSize 10, the baseline is 120, so line 110 gives 10 and line 130 gives -10.
     */
    protected float getOffsetFromBaseline(float line) {
        float delta = 0;
        float baseline = staveY + unitSize * 2;
        if (mode == 10)
            baseline = staveY;
        if (line > baseline) {
            delta = line - baseline;
            delta *= -1;
        } else if (line < baseline) {
            delta = baseline - line;
        }
        return delta;
    }

    /**
     * Finds the notation in a layer that is closest before a horizontal position, ignoring kind 10403.
     *
     * @param currentLayer Layer index.
     * @param lineNumber Horizontal position.
     * @return Notation immediately before the position. Null if there was none.
     */
    public Notation findNoteBeforeInStaff(int currentLayer, float lineNumber) {
        Notation prevNote = null;
        // Starting at 0 means notations at negative x are never returned, while one at exactly 0
        // can be.
        float prevNoteX = 0;
        // The layer index goes through wrapStaveIndex before indexing bars.
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                float theNoteX = theNote.position.x;
                if (theNoteX < lineNumber) {
                    // With >=, a later entry at the same x replaces an earlier one.
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findNoteBeforeExcluding(int currentLayer, float lineNumber, int noteType) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            // Both kind 10403 and the caller's kind are skipped.
            if (theNote.kind != 10403 && theNote.kind != noteType) {
                float theNoteX = theNote.position.x;

                if (theNoteX < lineNumber) {
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }

    protected Notation findNoteBeforeAnyStaff(float line) {
        Notation prevNote = null;
        float prevNoteX = 0;
        // This covers voices 0 to voiceCount - 1, so bars must hold at least voiceCount maps.
        for (int staffIndex = 0; staffIndex < voiceCount; staffIndex++) {
            for (Notation theNote : bars.get(staffIndex).values()) {
                if (theNote.kind != 10403) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < line) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findNoteAfterInStaff(int currentLayer, float lineNumber) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                float theNoteX = theNote.position.x;
                // Only positions strictly to the right count. With a strict <, the first entry
                // found at the nearest x is kept on ties.
                if (theNoteX > lineNumber) {
                    float absDistanceToNextNote = theNoteX - lineNumber;
                    if (absDistanceToNextNote < cpDistanceToNextNote) {
                        cpDistanceToNextNote = absDistanceToNextNote;
                        nextNote = theNote;
                    }
                }
            }
        }
        return nextNote;
    }

    public Notation findNoteAfterExcluding(int currentLayer, float lineNumber, int noteType) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(currentLayer)).values()) {
            if (theNote.kind != 10403) {
                if (theNote.kind != noteType) {
                    float theNoteX = theNote.position.x;

                    if (theNoteX > lineNumber) {
                        float absDistanceToNextNote = theNoteX - lineNumber;
                        if (absDistanceToNextNote < cpDistanceToNextNote) {
                            cpDistanceToNextNote = absDistanceToNextNote;
                            nextNote = theNote;
                        }
                    }
                }
            }
        }
        return nextNote;
    }

    protected Notation findNoteAfterAnyStaff(float line) {
        float cpDistanceToNextNote = Float.MAX_VALUE;
        Notation nextNote = null;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                if (theNote.kind != 10403) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX > line) {
                        float absDistanceToNextNote = theNoteX - line;
                        if (absDistanceToNextNote < cpDistanceToNextNote) {
                            cpDistanceToNextNote = absDistanceToNextNote;
                            nextNote = theNote;
                        }
                    }
                }
            }
        }
        return nextNote;
    }

    public Notation findRestingNoteBefore(int layer, float atPx) {
        float prevDistance = 0;
        Notation prevNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            // Here "resting" means the selected flag is set. Kind is not checked.
            if (theNote.selected)
                if (theNote.position.x < atPx)
                    if (theNote.position.x >= prevDistance) {
                        prevNote = theNote;
                        prevDistance = theNote.position.x;
                    }
        }
        return prevNote;
    }

    protected Notation findTiedNoteOfType(int currentLayer, float atPx, int noteType) {
        // The match is made on index, not kind. First the resting notation itself is tested, then
        // the notations simultaneous with it.
        Notation theNote = findRestingNoteBefore(currentLayer, atPx);
        if (theNote != null) {
            if (theNote.index == noteType)
                return theNote;
            ArrayList<Notation> notes = getSimultaneousNotations2(theNote);
            if (notes != null) {
                if (!notes.isEmpty()) {
                    Iterator<Notation> iterator = notes.iterator();
                    while (iterator.hasNext()) {
                        theNote = iterator.next();
                        if (theNote.index == noteType) {
                            return theNote;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Notation findClosestBeforeOfType(int layer, float atPx, int noteType) {
        float prevDistance = Float.MAX_VALUE;
        Notation prevNote = null;
        // A copy is sorted, so bars is left untouched. The strict < keeps the first match in
        // sorted order when distances tie.
        List<Notation> lNotes = new ArrayList<Notation>(bars.get(wrapStaveIndex(layer)).values());
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            // Only tied notations whose index equals noteType and that lie strictly before atPx
            // qualify.
            if (theNote.isTied)
                if (theNote.index == noteType) {
                    if (theNote.position.x < atPx) {
                        float thisDistance = atPx - theNote.position.x;
                        if (thisDistance < prevDistance) {
                            prevNote = theNote;
                            prevDistance = thisDistance;
                        }
                    }
                }
        }
        if (prevNote == null)
            return null;
        else
            return prevNote;
    }

    public Notation findRestingNoteAfter(int layer, float atPx) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            if (theNote.selected)
                if (theNote.position.x > atPx) {
                    float thisDistance = theNote.position.x - atPx;
                    if (thisDistance < nextDistance) {
                        nextNote = theNote;
                        nextDistance = thisDistance;
                    }
                }
        }
        return nextNote;
    }

    protected Notation findRestingNoteAfterBounded(int layer, float atPx) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // The search is capped at the next 10310 notation. Without one, there is no upper bound.
        Notation eNextNote = findFollowingType10310InLayer(wrapStaveIndex(layer), atPx);
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.selected)
                if (theNote.position.x > atPx)
                    if ((eNextNote == null) || (theNote.position.x < eNextNote.position.x)) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
        }
        return nextNote;
    }

    public Notation findClosestAfterOfType(int layer, float atPx, int noteType) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // Sorting a copy keeps the map unchanged. Here layer is used as given, without
        // wrapStaveIndex.
        List<Notation> lNotes = new ArrayList<Notation>(bars.get(layer).values());
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            if (theNote.isTied) {
                if (theNote.index == noteType) {
                    if (theNote.position.x > atPx) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
                }
            }
        }
        if (nextNote == null)
            return null;
        else
            return nextNote;
    }

    protected Notation findClosestAfterInList(int layer, float atPx, int noteType, List<Notation> lNotes) {
        float nextDistance = Float.MAX_VALUE;
        Notation nextNote = null;
        // This sorts the caller's list in place, so the caller sees the new order after the call.
        Collections.sort(lNotes);
        for (Notation theNote : lNotes) {
            if (theNote.isTied) {
                if (theNote.index == noteType) {
                    if (theNote.position.x > atPx) {
                        float thisDistance = theNote.position.x - atPx;
                        if (thisDistance < nextDistance) {
                            nextNote = theNote;
                            nextDistance = thisDistance;
                        }
                    }
                }
            }
        }
        if (nextNote == null)
            return null;
        else
            return nextNote;
    }

    //Attempts to locate the end note of a tie.
    public Notation getTieEnd(Notation aNote) {
        Notation tiedToNote = null;

        if (aNote.drawCommands != null) {
            // A start marker 10500 on this note is paired with an end marker 10501 on the nearest
            // later tied note of the same index and voice. If that note lacks 10501, null is
            // returned.
            if (aNote.drawCommands.contains(10500)) {
                tiedToNote = findClosestAfterOfType(aNote.voice, aNote.position.x, aNote.index);
                if (tiedToNote != null) {
                    if (tiedToNote.drawCommands != null) {
                        if (tiedToNote.drawCommands.contains(10501))
                            return tiedToNote;
                    }
                }
            }
        }
        return null;
    }

    public Notation getTieEndInList(Notation aNote, List<Notation> lNotes) {
        Notation tiedToNote = null;

        if (aNote.drawCommands != null) {
            if (aNote.drawCommands.contains(10500)) {
                // Same pairing as getTieEnd, but candidates come from the caller's list, which
                // gets sorted.
                tiedToNote = findClosestAfterInList(aNote.voice, aNote.position.x, aNote.index, lNotes);
                if (tiedToNote != null) {
                    if (tiedToNote.drawCommands != null) {
                        if (tiedToNote.drawCommands.contains(10501))
                            return tiedToNote;
                    }
                }
            }
        }
        return null;
    }

    //Attempts to locate the start note of a tie.
    public Notation getTieStart(Notation aNote) {
        Notation tiedFromNote = null;

        if (aNote.drawCommands != null) {
            // This mirrors getTieEnd: an end marker 10501 here must meet a start marker 10500 on
            // the nearest earlier tied note of the same index.
            if (aNote.drawCommands.contains(10501)) {
                tiedFromNote = findClosestBeforeOfType(aNote.voice, aNote.position.x, aNote.index);
                if (tiedFromNote != null) {
                    if (tiedFromNote.drawCommands != null) {
                        if (tiedFromNote.drawCommands.contains(10500))
                            return tiedFromNote;
                    }
                }
            }
        }
        return null;
    }

    //Locate the first note that started the chain of tied notes
    public Notation getNoteAtStartOfTie2(Notation aTiedNote) {
        Notation previousNote = null;
        // Only kind 0 notations with draw commands are considered.
        if ((aTiedNote != null) && (aTiedNote.kind == 0) && (aTiedNote.drawCommands != null)) {
            // A note that starts a tie without ending one is the chain's first note, so it is
            // returned as is.
            if (aTiedNote.drawCommands.contains(10500) && !aTiedNote.drawCommands.contains(10501))
                previousNote = aTiedNote;
            else {
                //The note is not the first to start a tie
                if (aTiedNote.drawCommands.contains(10501)) {
                    previousNote = findClosestBeforeOfType(aTiedNote.voice, aTiedNote.position.x, aTiedNote.index);
                    // Each step moves to a notation strictly left of the current one, so the walk
                    // ends. It stops at the first note carrying 10500 without 10501.
                    while ((previousNote != null)) {
                        if ((previousNote.drawCommands != null) &&
                                (previousNote.drawCommands.contains(10500)) &&
                                (!previousNote.drawCommands.contains(10501))) {
                            break;
                        } else if ((previousNote.drawCommands != null) && previousNote.drawCommands.contains(10501)) {
                            previousNote = findClosestBeforeOfType(previousNote.voice, previousNote.position.x, previousNote.index);
                        } else {
                            // A note on the walk that carries no end marker breaks the chain, so
                            // null is returned rather than a partial start.
                            previousNote = null; //There is an error
                            Log.e("Stave", "getNoteAtStartOfTie() :: previousNote is not part of the tie. Fix!!!");
                            break;
                        }
                    }
                    if (previousNote == null)
                        return null;
                    else
                        return previousNote;
                }
                // Reached when the note carries 10500 together with 10501 on one path, or neither
                // marker. The result is then null.
                Log.e("Stave", "getNoteAtStartOfTie() :: No previous tie decorations were found. Fix!!!");
            }
        } else
            Log.e("Stave", "getNoteAtStartOfTie() :: Something wrong with aTiedNote. Not a note that is part of a tie? Fix!!!");
        return previousNote;
    }

    /**
     * Builds the chain only from its first note: kind 0, carrying 10500 but not 10501. In any
     * other case the list is empty, never null.
     */
    public ArrayList<Notation> getTiedNoteChain(Notation aTiedNote) {
        ArrayList<Notation> lTiedNotes = new ArrayList<Notation>();
        if (aTiedNote != null)
            if (aTiedNote.kind == 0)
                if (aTiedNote.drawCommands != null)
                    if (aTiedNote.drawCommands.contains(10500)) {
                        if (!aTiedNote.drawCommands.contains(10501)) {
                            //The note is the first to start the tie
                            lTiedNotes.add(aTiedNote);
                            Notation nextNote = getTieEnd(aTiedNote);
                            // Each getTieEnd step returns a notation strictly right of the last
                            // one, so the loop ends.
                            while (true) {
                                if (nextNote != null) {
                                    lTiedNotes.add(nextNote);
                                    // drawCommands is non-null here, because getTieEnd only
                                    // returns notes whose draw commands contain 10501.
                                    if (nextNote.drawCommands.contains(10500)) {
                                        nextNote = getTieEnd(nextNote);
                                    } else {
                                        break;
                                    }
                                } else
                                    break;
                            }
                        }
                    }
        return lTiedNotes;
    }

    public Notation findHeldNoteBefore(int layer, float atPx) {
        float distance = 0;
        Notation holdingNote = null;
        // Layer is used as given, without wrapStaveIndex. Tied notes at negative x are never
        // found, since the distance starts at 0.
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.isTied) {
                if (theNote.position.x < atPx)
                    if (theNote.position.x >= distance) {
                        holdingNote = theNote;
                        distance = theNote.position.x;
                    }
            }
        }
        return holdingNote;
    }

    /**
     * Finds the closest tied note after a position.
     *
     * @param layer Layer index.
     * @param atPx Horizontal position.
     * @return Closest tied note after the position. Null if there was none.
     */
    public Notation findHeldNoteAfter(int layer, float atPx) {
        float distance = Float.MAX_VALUE;
        Notation holdingNote = null;
        // The strict < keeps the first tied note found at the nearest x.
        for (Notation theNote : bars.get(layer).values()) {
            if (theNote.isTied) {
                if (theNote.position.x > atPx) {
                    float thisDistance = theNote.position.x - atPx;
                    if (thisDistance < distance) {
                        holdingNote = theNote;
                        distance = thisDistance;
                    }
                }
            }
        }
        return holdingNote;
    }

    protected Notation findGraceNoteBeforeAnyStaff(float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                // Only kind 10700 counts. The latest x strictly before atPx across all voices
                // wins, with later voices winning ties.
                if (theNote.kind == 10700) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < atPx) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findChordNoteBeforeAnyStaff(float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (int staveIndex = 0; staveIndex < voiceCount; staveIndex++) {
            for (Notation theNote : bars.get(staveIndex).values()) {
                // Same search as for grace notes, but for kind 10600.
                if (theNote.kind == 10600) {
                    float theNoteX = theNote.position.x;
                    if (theNoteX < atPx) {
                        if (theNoteX >= prevNoteX) {
                            prevNote = theNote;
                            prevNoteX = theNoteX;
                        }
                    }
                }
            }
        }
        return prevNote;
    }

    public Notation findDecorationNoteBefore(int layer, float atPx) {
        Notation prevNote = null;
        float prevNoteX = 0;
        for (Notation theNote : bars.get(wrapStaveIndex(layer)).values()) {
            // Only kind 10000 in the wrapped layer counts. Entries at negative x are never
            // returned.
            if (theNote.kind == 10000) {
                float theNoteX = theNote.position.x;
                if (theNoteX < atPx) {
                    if (theNoteX >= prevNoteX) {
                        prevNote = theNote;
                        prevNoteX = theNoteX;
                    }
                }
            }
        }
        return prevNote;
    }
}
