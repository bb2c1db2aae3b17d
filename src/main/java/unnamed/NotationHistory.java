/*
 * Replays one stored edit-history row on the live score, either to undo or to redo it, and then
 * writes a new row that would reverse the replay. applyUndoRedo reads the row through HistoryUtil.
 * applyHistoryAction splits the row's text on "XX" into sub-rows and each sub-row on "_" into
 * fields, locating each field through ChangeCodes.ChangeIndexMap.indexByName. It then dispatches
 * on the action code to one handler, which finds notations by their stored coordinates (scaled
 * back to the view) and inserts, marks, moves or rewrites them. Handlers share state through
 * AppState and Score statics: undoNotCompleted carries any failure back up and causes the whole
 * history to be cleared. Voice, bar, anchor point and insert flags are set before each
 * AppState.scoreView.insertNotation call.
 */
package unnamed;

import android.graphics.PointF;
import android.util.Log;

import com.velmefen.scorefastfree.OptionsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every member is static. Results travel through return values, the
 * AppState and Score statics, and the history store reached through HistoryUtil. One call to
 * applyUndoRedo runs a whole replay. The private handlers are reached only through
 * applyHistoryAction. encodeNotation is the one other public member, and within this class
 * insertNotation also uses it to build its returned rows.
 */
public class NotationHistory {

    /**
     * Replays the history row numbered rowToReadInMaster as an undo (isUndo true) or as a redo,
     * then updates the undo pointer, the redo list and the two availability flags.
     * HistoryUtil.readRow yields the action code in element 0 and the details text in element 1. A
     * null or empty code means the row is missing: only an error is logged and the voice is
     * restored. Handlers overwrite AppState.voiceNumber whenever they insert, so the value saved
     * on entry is written back at the end on every path.
     */
    public static void applyUndoRedo(boolean isUndo, long rowToReadInMaster) {
        // Cleared first, so a failure flag left over from an earlier call cannot make this replay
        // look failed before anything has run.
        AppState.undoNotCompleted = false;
        int oldVoiceNumber = AppState.voiceNumber;
        // The flag values on entry are kept, so the options view and menu are redrawn further down
        // only when one of the flags actually changes.
        boolean oldUndoValue = AppState.undoAvailable;
        boolean oldRedoValue = AppState.redoAvailable;
        // Element 0 must parse as an int further down. A row with a non-numeric code would throw
        // NumberFormatException at the call below rather than being treated as missing.
        String[] historyDetails = HistoryUtil.readRow(rowToReadInMaster);
        if (historyDetails[0] != null && !historyDetails[0].isEmpty()) {
            // isUndoRedo is true only while the row is being replayed. It is cleared again at the
            // end of this branch on both the success path and the failure path.
            AppState.isUndoRedo = true;
            // Returns the id of the reversing row that was just written, or -1 when none was
            // written. A -1 also means the stored history has already been cleared and the error
            // dialog shown.
            long rowIdOfHistoryChangeMade = applyHistoryAction(rowToReadInMaster,
                    Integer.parseInt(historyDetails[0]), historyDetails[1], isUndo);
            // Bookkeeping moves forward only when the handler left no failure flag and a reversing
            // row exists. The same two conditions are tested again below to set the availability
            // flags.
            if (!AppState.undoNotCompleted && rowIdOfHistoryChangeMade != -1L) {
                if (isUndo) {
                    // After an undo the pointer moves one row back, so the next undo reads the row
                    // before this one. Example: undoing row 7 leaves the pointer at 6. Undoing row
                    // 1 leaves it at 0, which disables undo below.
                    AppState.undoRowPointer = rowToReadInMaster - 1L;
                    // The redo list is created on the first undo. An index of -1 marks the list as
                    // empty.
                    if (AppState.redoRowIds == null) {
                        AppState.redoRowIds = new ArrayList<>();
                        AppState.redoIndex = -1;
                    }
                    // If the previous step was a redo (lastHistoryAction 2), the list is emptied
                    // before the new id is pushed. Ids collected before that redo are therefore
                    // dropped, and this undo starts a fresh redo sequence.
                    if (AppState.lastHistoryAction == 2) {
                        AppState.redoRowIds.clear();
                        AppState.redoIndex = -1;
                    }
                    // The pushed id belongs to the reversing row just written, which is the row a
                    // later redo must read. redoIndex then points at it. Example: starting from an
                    // empty list, one undo gives the list [id] and index 0.
                    AppState.redoRowIds.add(Long.valueOf(rowIdOfHistoryChangeMade));
                    AppState.redoIndex++;
                    // Records the direction of this step (1 for undo, 2 for redo). The check above
                    // reads it on the next call.
                    AppState.lastHistoryAction = 1;
                } else {
                    // After a redo, the undo pointer becomes the id of the row this redo wrote, so
                    // the next undo reverses exactly that redo.
                    AppState.undoRowPointer = rowIdOfHistoryChangeMade;
                    // The index steps back one place, but the list itself is not shortened here.
                    // Example: index 0 becomes -1, which disables redo below.
                    AppState.redoIndex--;
                    AppState.lastHistoryAction = 2;
                }
            } else {
                Log.e("History", "undo() :: AppState.undoNotCompleted = true. Fix???");
                // Every path that reaches here has already had its stored history cleared and its
                // error dialog shown inside applyHistoryAction. The pointer, list and index are
                // reset to match, so neither direction has anything left to read.
                AppState.undoRowPointer = 0L;
                if (AppState.redoRowIds != null) {
                    AppState.redoRowIds.clear();
                } else {
                    AppState.redoRowIds = new ArrayList<>(0);
                }
                AppState.redoIndex = -1;
            }
            // Availability follows from the pointers just set: undo needs a pointer of at least 1,
            // and redo needs redoIndex of at least 0. The step just taken always enables the
            // opposite direction.
            if (!AppState.undoNotCompleted && rowIdOfHistoryChangeMade != -1L) {
                if (isUndo) {
                    // Example: a pointer of 0 after undoing row 1 gives undoAvailable false. A
                    // pointer of 6 keeps undo enabled.
                    if (AppState.undoRowPointer < 1L) {
                        AppState.undoAvailable = false;
                    } else {
                        AppState.undoAvailable = true;
                    }
                    AppState.redoAvailable = true;
                } else {
                    // Example: redoIndex going from 0 to -1 on the last available redo disables
                    // redo. A higher index keeps it enabled.
                    if (AppState.redoIndex < 0) {
                        AppState.redoAvailable = false;
                    } else {
                        AppState.redoAvailable = true;
                    }
                    AppState.undoAvailable = true;
                }
                // The redraw happens only when a flag differs from its value on entry, so a replay
                // that leaves both flags unchanged does not touch the view or the menu.
                if (oldUndoValue != AppState.undoAvailable || oldRedoValue != AppState.redoAvailable) {
                    // AppState.optionsView must already be set, because it is used without a null
                    // check. currentActivity may be null, in which case only the view is redrawn.
                    AppState.optionsView.invalidate();
                    if (AppState.currentActivity != null) {
                        AppState.currentActivity.invalidateOptionsMenu();
                    }
                }
            } else {
                // On failure both directions are disabled, and the view and menu are refreshed
                // even if the flags were already false.
                AppState.undoAvailable = false;
                AppState.redoAvailable = false;
                AppState.optionsView.invalidate();
                if (AppState.currentActivity != null) {
                    AppState.currentActivity.invalidateOptionsMenu();
                }
            }
            // The edit-action marker and both replay flags are reset here on every path of this
            // branch. This covers handlers that return early, such as pasteNotations, which leaves
            // currentEditAction at 80 when it fails.
            AppState.currentEditAction = -1;
            AppState.undoNotCompleted = false;
            AppState.isUndoRedo = false;
        } else {
            // A missing row changes nothing apart from the voice restore below. Flags and pointers
            // keep their values.
            Log.e("History", "undo() :: The row at " + rowToReadInMaster + " doesn't exist. Shouldn't happen. Fix!!!");
        }
        AppState.voiceNumber = oldVoiceNumber;
    }

    /**
     * Replays one row's action and writes the row that reverses it, returning the new row's id or
     * -1. The details hold one or more sub-rows joined by "XX". The chosen handler either returns
     * fresh details for the new row or returns nothing, and in the second case the stored details
     * are reused. Failures travel through AppState.undoNotCompleted and end with the stored
     * history cleared, insertingTuplet reset and an error dialog.
     */
    private static long applyHistoryAction(long rowToUndo, int actionCodeFromDatabase,
            String historyDetailsFromDatabase, boolean isUndo) {
        // Reset before dispatch because handlers only ever set the flag to true. Its value after
        // the switch alone decides whether a row is written.
        AppState.undoNotCompleted = false;
        // String.split drops trailing empty strings, so a details text that ends in "XX" yields no
        // empty last sub-row. A text without "XX" yields a single sub-row.
        String[] historyDetailsArray = historyDetailsFromDatabase.split("XX");
        String historyDetailsUpdated;
        // Handlers whose reversed details depend on the score assign historyDetailsUpdated. The
        // others leave it null, and the write-back further down uses the stored text in those
        // cases.
        switch (actionCodeFromDatabase) {
            case 0:
                // deleteNote2 receives the raw sub-rows and splits each one itself, without
                // expanding placeholders.
                deleteNote2(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 1:
                // deleteRest2 likewise splits the raw sub-rows itself and returns nothing.
                deleteRest2(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 2:
                // deleteTuplet2 returns one six-field row per tuplet member. That text becomes the
                // reversing row's details, or counts as failure when it is empty.
                historyDetailsUpdated = deleteTuplet2(historyDetailsArray);
                break;
            case 3:
                // A sub-row containing "QQQ" holds placeholders, which
                // HistoryUtil.expandPlaceholders replaces before the split. The same test recurs
                // in every case that receives rows written by encodeNotation or changeLyrics-style
                // handlers.
                for (String singleRow : historyDetailsArray) {
                    changeTupletNoteToRest(singleRow.contains("QQQ")
                            ? HistoryUtil.expandPlaceholders(singleRow).split("_") : singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 10:
                for (String singleRow : historyDetailsArray) {
                    String[] singleRowSplit;
                    if (singleRow.contains("QQQ")) {
                        singleRowSplit = HistoryUtil.expandPlaceholders(singleRow).split("_");
                    } else {
                        singleRowSplit = singleRow.split("_");
                    }
                    // Whole-bar rest rows (extra 520) add nothing in this case: they are neither
                    // shifted nor restored.
                    if (Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) != 520) {
                        // Field 15 tells whether the note shared its column (Stave.addNote, and
                        // replaceNotation for a note taken out of a chord). A note alone in its
                        // column left its layer shifted left by its width, so what follows its place
                        // moves right again first.
                        if (!Boolean.parseBoolean(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationOutOfRange")])) {
                            Stave stave = Score.getScore().getStaveNumbered(Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                            // The shift starts 0.2 unit left of the stored x, so a notation
                            // standing exactly at that x counts as following it. The width is that
                            // of a kind-0 notation with the row's extra.
                            stave.shiftLayerAfter(stave, Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                                    (Float.parseFloat(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]) - 0.2F) * Stave.unitSize,
                                    Notation.widthOf(0, Integer.valueOf(Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))));
                        }
                        // restoreNotation runs only after any shift. It also runs for a note that
                        // shared its column, where no shift was made.
                        restoreNotation(singleRowSplit);
                    }
                }
                historyDetailsUpdated = null;
                break;
            case 11:
                for (String singleRow : historyDetailsArray) {
                    String[] singleRowSplit;
                    if (singleRow.contains("QQQ")) {
                        singleRowSplit = HistoryUtil.expandPlaceholders(singleRow).split("_");
                    } else {
                        singleRowSplit = singleRow.split("_");
                    }
                    // A whole-bar rest row is inserted again only when it is the only sub-row.
                    // Inside a larger group it is skipped.
                    if (Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
                        if (historyDetailsArray.length == 1) {
                            deleteRestNotation(singleRowSplit);
                        }
                    } else {
                        // As in case 10: a rest (always alone in its column) left its layer shifted
                        // left by its width, so what follows its place moves right again first.
                        Stave stave = Score.getScore().getStaveNumbered(Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                        // Unlike case 10, no notationOutOfRange test is made, and the width is
                        // taken for kind 500 rather than kind 0.
                        stave.shiftLayerAfter(stave, Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                                (Float.parseFloat(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]) - 0.2F) * Stave.unitSize,
                                Notation.widthOf(500, Integer.valueOf(Integer.parseInt(singleRowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))));
                        // deleteRestNotation inserts the notation described by the row at its
                        // stored place, using the row's own kind and extra.
                        deleteRestNotation(singleRowSplit);
                    }
                }
                historyDetailsUpdated = null;
                break;
            case 12:
                // insertNotation rebuilds a whole tuplet from its member rows and returns their
                // encodings. An empty result means a member failed or the group was incomplete.
                historyDetailsUpdated = insertNotation(historyDetailsArray);
                break;
            case 13:
                for (String singleRow : historyDetailsArray) {
                    // changeTupletRestToNote rewrites the kind-0 notation at each row's place
                    // using the row's extra, pitch and decorations.
                    changeTupletRestToNote(singleRow.contains("QQQ")
                            ? HistoryUtil.expandPlaceholders(singleRow).split("_") : singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 20:
                // changeAccidental2 returns rows with the pitch data swapped. The write-back
                // stores them under the same code 20, not under the inverse code.
                historyDetailsUpdated = changeAccidental2(historyDetailsArray);
                break;
            case 30:
                historyDetailsUpdated = null;
                for (String singleRow : historyDetailsArray) {
                    // Only the last sub-row's returned text survives the loop, so the reversing
                    // row describes the last dynamic change alone. These sub-rows are split
                    // without placeholder expansion.
                    historyDetailsUpdated = changeDynamic2(singleRow.split("_"));
                }
                break;
            case 40:
                for (String singleRow : historyDetailsArray) {
                    // The key-signature and time-signature cases 40 to 51 split sub-rows without
                    // placeholder expansion. Each handler reads only the fields it needs by name.
                    deleteKeySignature2(singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 41:
                historyDetailsUpdated = null;
                for (String singleRow : historyDetailsArray) {
                    // As in case 30, only the last sub-row's returned text is kept for the
                    // reversing row.
                    historyDetailsUpdated = replaceKeySignature(singleRow.split("_"));
                }
                break;
            case 42:
                for (String singleRow : historyDetailsArray) {
                    // addKeySignature returns nothing. The write-back reuses the stored text under
                    // the inverse code.
                    addKeySignature(singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 50:
                for (String singleRow : historyDetailsArray) {
                    // Each found time signature is marked, and its stave is relayouted inside
                    // deleteTimeSignature2.
                    deleteTimeSignature2(singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 51:
                for (String singleRow : historyDetailsArray) {
                    // addTimeSignature builds a Bar from the row and inserts it. The stored text
                    // is reused for the reversing row.
                    addTimeSignature(singleRow.split("_"));
                }
                historyDetailsUpdated = null;
                break;
            case 60:
                // moveUpOrDown returns rows that carry the negated step count, so storing them
                // again under code 60 moves the notation back on the next replay.
                historyDetailsUpdated = moveUpOrDown(historyDetailsArray);
                break;
            case 61:
                // moveLeftOrRight returns rows with the negated sideways count, stored again under
                // code 61.
                historyDetailsUpdated = moveLeftOrRight(historyDetailsArray);
                break;
            case 70:
                // deleteTie2 and addTie2 read their sub-rows in pairs, so an odd count leaves the
                // last row untied.
                deleteTie2(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 71:
                addTie2(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 80:
                // deletePaste2 reverses historyDetailsArray in place through Arrays.asList.
                // Nothing after this case reads that array, and the write-back uses the original
                // text.
                deletePaste2(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 81:
                // pasteNotations sets currentEditAction to 80, so restoreNotation marks each
                // notation it inserts visible.
                pasteNotations(historyDetailsArray);
                historyDetailsUpdated = null;
                break;
            case 90:
            case 91:
                // Both codes of the pair flip the same setting. The new value comes from the row's
                // own field, and the reversing row's text is produced by
                // HistoryUtil.toggleVoicesColour below.
                for (String singleRow : historyDetailsArray) {
                    setVoicesColour(singleRow.split("_"));
                    AppState.scoreView.invalidate();
                    AppState.optionsView.invalidate();
                }
                historyDetailsUpdated = null;
                break;
            case 92:
            case 93:
                for (String singleRow : historyDetailsArray) {
                    // As with the colour pair, the row's field decides the new value, and
                    // HistoryUtil.toggleWholeBarRests builds the reversing text.
                    setWholeBarRestsDisplay(singleRow.split("_"));
                    AppState.scoreView.invalidate();
                    AppState.optionsView.invalidate();
                }
                historyDetailsUpdated = null;
                break;
            case 100:
                historyDetailsUpdated = null;
                for (String singleRow : historyDetailsArray) {
                    // As in case 30, only the last sub-row's returned text survives the loop.
                    historyDetailsUpdated = updateTempo2(singleRow.split("_"));
                }
                break;
            case 110:
            case 111:
                for (String singleRow : historyDetailsArray) {
                    // The row's field picks page or continuous layout.
                    // HistoryUtil.toggleScoreAsPages builds the reversing text.
                    setScoreAsPages(singleRow.split("_"));
                    AppState.scoreView.invalidate();
                    AppState.optionsView.invalidate();
                }
                historyDetailsUpdated = null;
                break;
            case 120:
                // Codes 120 and 121 share changeLyrics, and codes 130 and 131 share changeChords.
                // Each writes its returned text under the inverse code, and an empty result counts
                // as failure.
                historyDetailsUpdated = changeLyrics(historyDetailsArray);
                break;
            case 121:
                historyDetailsUpdated = changeLyrics(historyDetailsArray);
                break;
            case 130:
                historyDetailsUpdated = changeChords(historyDetailsArray);
                break;
            case 131:
                historyDetailsUpdated = changeChords(historyDetailsArray);
                break;
            default:
                // An unknown code changes nothing in the score, but the final else below still
                // writes the stored text under the inverse code.
                historyDetailsUpdated = null;
                break;
        }
        long rowIdInserted;
        // Nothing is written when a handler set the failure flag. The else branch at the end
        // clears the history instead.
        if (!AppState.undoNotCompleted) {
            // For codes 12 and 2 the handler's returned text is required. An empty result is
            // treated as failure (-1) rather than falling back to the stored text.
            if (actionCodeFromDatabase == 12 || actionCodeFromDatabase == 2) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    rowIdInserted = HistoryUtil.addRow2(
                            ChangeCodes.inverseChangeCode(actionCodeFromDatabase), historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for DELETE_TUPLET_ACTION or ADD_TUPLET_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 60) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Move rows keep code 60, because the returned text already holds the negated
                    // steps. The same holds for code 61 below.
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for MOVE_UP_DOWN_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 61) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for MOVE_LEFT_RIGHT_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 90 || actionCodeFromDatabase == 91) {
                // For the toggle pairs, the stored text is passed through the matching HistoryUtil
                // toggle together with the code and written under the inverse code. No empty check
                // is made on these paths.
                rowIdInserted = HistoryUtil.addRow2(ChangeCodes.inverseChangeCode(actionCodeFromDatabase),
                        HistoryUtil.toggleVoicesColour(actionCodeFromDatabase, historyDetailsFromDatabase));
            } else if (actionCodeFromDatabase == 92 || actionCodeFromDatabase == 93) {
                rowIdInserted = HistoryUtil.addRow2(ChangeCodes.inverseChangeCode(actionCodeFromDatabase),
                        HistoryUtil.toggleWholeBarRests(actionCodeFromDatabase, historyDetailsFromDatabase));
            } else if (actionCodeFromDatabase == 20) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Accidental rows keep code 20. The returned rows already place the current
                    // pitch where the next replay looks the note up.
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for CHANGE_ACCIDENTAL_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 30) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Dynamic rows keep code 30. The returned row already has its two dynamic
                    // values swapped.
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for CHANGE_DYNAMIC_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 40 || actionCodeFromDatabase == 42) {
                // Key-signature add and delete share their data: the same stored text is written
                // under the inverse code.
                rowIdInserted = HistoryUtil.addRow2(ChangeCodes.inverseChangeCode(actionCodeFromDatabase),
                        historyDetailsFromDatabase);
            } else if (actionCodeFromDatabase == 41) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Replace rows keep code 41, because replaceKeySignature returns the two
                    // signature pairs swapped.
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for REPLACE_KEY_SIGNATURE_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 50 || actionCodeFromDatabase == 51) {
                // Time-signature add and delete share their data in the same way as key
                // signatures.
                rowIdInserted = HistoryUtil.addRow2(ChangeCodes.inverseChangeCode(actionCodeFromDatabase),
                        historyDetailsFromDatabase);
            } else if (actionCodeFromDatabase == 100) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Tempo rows keep code 100, because updateTempo2 returns the two tempo pairs
                    // swapped.
                    rowIdInserted = HistoryUtil.addRow2(actionCodeFromDatabase, historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for UPDATE_TEMPO_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 110 || actionCodeFromDatabase == 111) {
                // The page-layout toggle passes its text through HistoryUtil.toggleScoreAsPages,
                // as the other toggles do.
                rowIdInserted = HistoryUtil.addRow2(ChangeCodes.inverseChangeCode(actionCodeFromDatabase),
                        HistoryUtil.toggleScoreAsPages(actionCodeFromDatabase, historyDetailsFromDatabase));
            } else if (actionCodeFromDatabase == 121 || actionCodeFromDatabase == 120) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Lyrics rows are written under the inverse code with the text changeLyrics
                    // built from the notes it found.
                    rowIdInserted = HistoryUtil.addRow2(
                            ChangeCodes.inverseChangeCode(actionCodeFromDatabase), historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for DELETE_LYRICS_ACTION or ADD_LYRICS_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else if (actionCodeFromDatabase == 131 || actionCodeFromDatabase == 130) {
                if (historyDetailsUpdated != null && !historyDetailsUpdated.isEmpty()) {
                    // Chord rows are written the same way with the text changeChords built.
                    rowIdInserted = HistoryUtil.addRow2(
                            ChangeCodes.inverseChangeCode(actionCodeFromDatabase), historyDetailsUpdated);
                } else {
                    Log.e("History", "handleUndoAction() :: " +
                            "historyDetailsUpdated was null or empty for DELETE_LYRICS_ACTION or ADD_LYRICS_ACTION. Fix!!!");
                    rowIdInserted = -1L;
                }
            } else {
                // The remaining codes (0, 1, 3, 10, 11, 13, 70, 71, 80, 81 and unknown codes)
                // reuse the stored text under the inverse code.
                rowIdInserted = HistoryUtil.addRow2(
                        ChangeCodes.inverseChangeCode(actionCodeFromDatabase), historyDetailsFromDatabase);
            }
            // A -1 here comes either from an empty handler result or from addRow2 itself. The
            // whole stored history is dropped, insertingTuplet is reset, and undoNotCompleted is
            // set so that applyUndoRedo takes its reset branch.
            if (rowIdInserted == -1L) {
                HistoryUtil.clearHistory();
                AppState.insertingTuplet = false;
                Log.e("History", "handleUndoAction() :: rowIdAdded == -1, " +
                        "so no history changes or new history rows were created (and the current " +
                        "history was cleared), when action = " + actionCodeFromDatabase);
                // The dialog title and text name the direction from isUndo. The message says that
                // earlier edits can no longer be undone or redone, which matches the cleared
                // history.
                ScoreAppUtil.showMessageDialog(
                        ((isUndo) ? "Undo" : "Redo") + " could not complete.",
                        "There was a technical error while performing the "
                                + ((isUndo) ? "\"Undo\"" : "\"Redo\"") + ". No " + ((isUndo) ? "undo" : "redo")
                                + " was performed. Score edits before now will not be able " +
                                "to be undone/redone. Score edits from now will be able to be undone/redone.",
                        "Please accept our apologies for the inconvenience.");
                // Setting the flag here is what sends applyUndoRedo into its reset branch, even
                // when the handler itself reported success.
                AppState.undoNotCompleted = true;
            }
        } else {
            // A handler failure gets the same treatment: history cleared, tuplet flag reset, -1
            // returned and the same dialog shown. The flag stays true for applyUndoRedo.
            HistoryUtil.clearHistory();
            rowIdInserted = -1L;
            AppState.insertingTuplet = false;
            Log.e("History", "handleUndoAction() :: AppState.undoNotCompleted was true, " +
                    "so no history changes or new history rows were created, when action = "
                    + actionCodeFromDatabase);
            ScoreAppUtil.showMessageDialog(
                    ((isUndo) ? "Undo" : "Redo") + " could not complete.",
                    "There was a technical error while performing the "
                            + ((isUndo) ? "\"Undo\"" : "\"Redo\"") + ". No " + ((isUndo) ? "undo" : "redo")
                            + " was performed. Score edits before now will not be able " +
                            "to be undone/redone. Score edits from now will be able to be undone/redone.",
                    "Please accept our apologies for the inconvenience.");
        }
        // Callers treat -1 as failure. Any other value is the id of the reversing row.
        return rowIdInserted;
    }

    /**
     * Inserts one notation from an encoded row and returns it, or null when insertion fails. The
     * stave field goes into Score.selectedBarNumber and the voice into AppState.voiceNumber, and
     * both stay set after return. Decorations are applied only when the row has more than 8
     * fields, and text annotations only when it has more than 20, so a short row restores the bare
     * notation.
     */
    private static Notation restoreNotation(String[] deletedNotationArray) {
        Score.selectedBarNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        AppState.voiceNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        // Stored coordinates are unscaled, so they are scaled to the current view first.
        // scoreView.insertNotation reads the position from anchorPoint, not from an argument.
        PointF positionToCreate = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        AppState.scoreView.anchorPoint = positionToCreate;
        // The chord flag is taken from the noteInChord field for this one insertion and is set
        // back to false before the method returns, whether or not the insertion succeeded.
        AppState.insertingIntoChord = Boolean.parseBoolean(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("noteInChord")]);
        // Kind comes from notationCode and value from notationExtra. The stave argument is the
        // stave number just stored in selectedBarNumber.
        Notation notationInserted = AppState.scoreView.insertNotation(Score.selectedBarNumber,
                Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]),
                Integer.valueOf(Integer.parseInt(
                        deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")])));
        if (notationInserted != null) {
            notationInserted.drawCommands = deletedNotationArray.length > 8
                    ? Notation.parseDecorations(
                    deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationDecorations")]) : null;
            notationInserted.annotations = deletedNotationArray.length > 20
                    ? TextNonMidi.deserializeList(
                    deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationTextDecorations")]) : null;
            // Each annotation is styled against the stave and the inserted notation. The
            // annotation itself is passed both as the receiver and as the last argument.
            if (notationInserted.annotations != null && !notationInserted.annotations.isEmpty()) {
                for (TextNonMidi annotationToHandle : notationInserted.annotations) {
                    annotationToHandle.applyChordStyle(Score.getScore().getStaveNumbered(Score.selectedBarNumber),
                            notationInserted, annotationToHandle);
                }
            }
            // A note gets back its recorded pitch, spelt on its line, as the accidental options do.
            Stave stave = Score.getScore().getStaveNumbered(Score.selectedBarNumber);
            // Spelling is skipped for staves in mode 10 and for anything other than kind 0. The
            // offset is the recorded pitch minus the pitch mapped to the line nearest the
            // notation's y. Example: recorded 62 with the nearest line mapping to 60 gives spell
            // an offset of 2.
            if (notationInserted.kind == 0 && stave.mode != 10) {
                OptionsView.spell(notationInserted, Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")])
                        - stave.floatToPitch.get(stave.nearestYKey(notationInserted.position.y)));
            }
            // currentEditAction is 80 only while pasteNotations runs, so only pasted notations are
            // marked visible here.
            if (AppState.currentEditAction == 80) {
                notationInserted.visible = true;
            }
        }
        AppState.insertingIntoChord = false;
        return notationInserted;
    }

    /**
     * Marks the notation now standing at each row's place by setting visible, then scrolls to the
     * last one and relayouts its stave. Rows are split without placeholder expansion. Per row,
     * whole-bar rest rows select the notation after that rest; tuplet rows are matched by pitch
     * or, for some tuplet values, like a rest; other notes are matched by pitch. A pitch miss is
     * retried ignoring pitch. Any miss sets undoNotCompleted.
     */
    private static void deleteNote2(String[] insertedNotationArray) {
        Score.getScore().clearSelection();
        PointF pointToScrollTo = null;
        // staveNumber stays -1 until some notation is found. The end test treats -1 as failure
        // even when the flag is clear.
        int staveNumber = -1;
        for (String s : insertedNotationArray) {
            String[] rowSplit = s.split("_");
            PointF notationToDeleteLocation;
            // For a whole-bar rest row (extra 520), the notation to mark is the first one after
            // that rest in the same voice.
            if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
                Stave stave = Score.getScore().getStaveNumbered(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                PointF restLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                // The rest must be found: its position is read on the next statement without a
                // null check.
                Notation restNotation = stave.wholeBarRestAt(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        restLocation.x);
                Notation notationSelectionNote = stave.nextNotationInVoice(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        restNotation.position.x);
                if (notationSelectionNote != null) {
                    notationSelectionNote.visible = true;
                    // This branch records the stave's selectedIndex, whereas the other branches
                    // record the found notation's staveIndex.
                    staveNumber = stave.selectedIndex;
                } else {
                    AppState.undoNotCompleted = true;
                }
                // The stored rest position is the scroll target.
                notationToDeleteLocation = restLocation;
            } else {
                Notation notationSelection;
                // Extras above 220110 are decoded by TupletHelper.getTupletValues2 into a map that
                // is read through TupletHelper.valueKeys.
                if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) > 220110) {
                    HashMap<String, Integer> tupletValues = TupletHelper.getTupletValues2(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                    // A tuplet member whose valueKeys[4] entry is 0 or 2 is matched like a rest:
                    // two units below the stored y, without pitch. Any other entry is matched by
                    // pitch.
                    if (tupletValues.get(TupletHelper.valueKeys[4]) != 0
                            && tupletValues.get(TupletHelper.valueKeys[4]) != 2) {
                        notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                        notationSelection = Score.findNotation(notationToDeleteLocation, 0,
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                    } else {
                        notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                        // Example: with unitSize 10 px, a stored y that scales to 120 is searched
                        // for at 140.
                        notationToDeleteLocation.y += Stave.unitSize * 2.0F;
                        notationSelection = Score.findNotationIgnoringPitch(notationToDeleteLocation, 0,
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                    }
                } else {
                    notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                    notationSelection = Score.findNotation(notationToDeleteLocation, 0,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                }
                if (notationSelection != null) {
                    notationSelection.visible = true;
                    // staveNumber takes the found notation's own stave, so the relayout at the end
                    // targets the stave the notation is on.
                    staveNumber = notationSelection.staveIndex;
                    // In page mode the scroll target becomes an anchor point and the current page
                    // becomes that notation's groupStart. anchorNotationAt is tried first, and the
                    // notation's own anchor is the fallback. Outside page mode the scaled stored
                    // point stays the target.
                    if (AppState.scoreAsPages) {
                        Notation anchorNotation = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                .anchorNotationAt(notationSelection.voice, notationSelection.position.x);
                        if (anchorNotation != null) {
                            notationToDeleteLocation = anchorNotation.anchor;
                            Score.currentPageNumber = anchorNotation.groupStart;
                        } else {
                            notationToDeleteLocation = notationSelection.anchor;
                            Score.currentPageNumber = notationSelection.groupStart;
                        }
                    }
                    // A note carrying decoration 10500, the mark addTie2 gives the left note of a
                    // pair, pulls in the rest of its chain. Each following tied note is marked
                    // while it carries 10500 itself, and the first one without it is marked and
                    // ends the walk. Example: A(10500) → B(10500) → C marks B and C.
                    if (notationSelection.kind == 0 && notationSelection.drawCommands != null
                            && notationSelection.drawCommands.contains(10500)) {
                        Stave stave = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                        // A chain of size 1 holds only the note itself, so the walk is skipped.
                        if (stave.getTiedNoteChain(notationSelection).size() > 1) {
                            Notation tiedNotation = stave.nextTiedNotation(notationSelection);
                            while (tiedNotation != null) {
                                tiedNotation.visible = true;
                                if (tiedNotation.drawCommands.contains(10500)) {
                                    tiedNotation = stave.nextTiedNotation(tiedNotation);
                                } else {
                                    tiedNotation = null;
                                }
                            }
                        }
                    }
                } else {
                    Notation retriedSelection;
                    // Retry ignoring pitch. A chord note is searched 0.3 sizeQ higher on the
                    // already scaled point. Otherwise the point is rebuilt from the row, because
                    // the tuplet branch may have moved it two units down.
                    if (Boolean.parseBoolean(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("noteInChord")])) {
                        notationToDeleteLocation.y -= Notation.sizeQ * 0.3F;
                        retriedSelection = Score.findNotationIgnoringPitch(notationToDeleteLocation, 0,
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                    } else {
                        notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                        retriedSelection = Score.findNotationIgnoringPitch(notationToDeleteLocation, 0,
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                    }
                    // A miss on the retry ends the loop at once, and rows after it are not
                    // examined.
                    if (retriedSelection == null) {
                        Log.e("History", "deleteNote() :: notationSelection was null " +
                                "when notationToDeleteLocation.x = " + notationToDeleteLocation.x +
                                " and notationToDeleteLocation.y = " + notationToDeleteLocation.y + " Fix!!!");
                        AppState.undoNotCompleted = true;
                        break;
                    }
                    retriedSelection.visible = true;
                    staveNumber = retriedSelection.staveIndex;
                    if (AppState.scoreAsPages) {
                        Notation anchorNotation = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                .anchorNotationAt(retriedSelection.voice, retriedSelection.position.x);
                        if (anchorNotation != null) {
                            notationToDeleteLocation = anchorNotation.anchor;
                            Score.currentPageNumber = anchorNotation.groupStart;
                        } else {
                            notationToDeleteLocation = retriedSelection.anchor;
                            Score.currentPageNumber = retriedSelection.groupStart;
                        }
                    }
                    // Same tie-chain walk as for a note found by pitch, applied to the note found
                    // by the retry.
                    if (retriedSelection.kind == 0 && retriedSelection.drawCommands != null
                            && retriedSelection.drawCommands.contains(10500)) {
                        Stave stave = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                        if (stave.getTiedNoteChain(retriedSelection).size() > 1) {
                            Notation tiedNotation = stave.nextTiedNotation(retriedSelection);
                            while (tiedNotation != null) {
                                tiedNotation.visible = true;
                                if (tiedNotation.drawCommands.contains(10500)) {
                                    tiedNotation = stave.nextTiedNotation(tiedNotation);
                                } else {
                                    tiedNotation = null;
                                }
                            }
                        }
                    }
                }
            }
            // Only the last row's place survives as the scroll target.
            pointToScrollTo = notationToDeleteLocation;
        }
        // Success needs a clear flag, at least one found notation and a scroll point. The view
        // then scrolls, and the stave recorded last is relayouted with flags (true, false, false).
        if (!AppState.undoNotCompleted && staveNumber > -1 && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
            Score.getScore().getStaveNumbered(staveNumber).relayout(true, false, false);
        } else {
            Log.e("History", "deleteNote() :: " +
                    "Any or all !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or staveNumber = " + staveNumber +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo note (delete) did not succeed. Fix!!!");
            // On failure the selection is cleared so the marks set above do not remain.
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * Inserts the notation described by one encoded row at its stored place and returns it, or
     * null when insertion fails. Unlike restoreNotation, it leaves the chord flag alone and
     * restores text annotations but never drawCommands. Both Score.selectedBarNumber and
     * AppState.voiceNumber keep the row's values after return.
     */
    private static Notation deleteRestNotation(String[] insertedNotationArray) {
        Score.selectedBarNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        AppState.voiceNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        PointF positionToCreate = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        AppState.scoreView.anchorPoint = positionToCreate;
        // Kind comes from notationCode, so the same method serves both rest rows and the other
        // rows case 11 hands it.
        Notation aNotation = AppState.scoreView.insertNotation(Score.selectedBarNumber,
                Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]),
                Integer.valueOf(Integer.parseInt(
                        insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")])));
        // A whole bar rest: bring back the hidden one when the bar is otherwise empty
        if (Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
            Stave stave = Score.getScore().getStaveNumbered(
                    Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
            Notation restNotation = stave.wholeBarRestAt(
                    Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                    positionToCreate.x);
            // The hidden rest is shown only when a whole-bar rest is found at the scaled x and
            // nothing follows it in the voice. Otherwise nothing more happens.
            if (restNotation != null && stave.nextNotationAfter(
                    Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                    restNotation) == null) {
                Notation hiddenRest = stave.hiddenWholeBarRest(
                        Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                if (hiddenRest != null) {
                    stave.showWholeBarRest(stave,
                            Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            hiddenRest);
                }
            }
        }
        if (aNotation != null) {
            // Annotations need more than 20 fields in the row. Shorter rows leave annotations
            // null.
            aNotation.annotations = insertedNotationArray.length > 20
                    ? TextNonMidi.deserializeList(
                    insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationTextDecorations")]) : null;
            if (aNotation.annotations != null && !aNotation.annotations.isEmpty()) {
                for (TextNonMidi annotationToHandle : aNotation.annotations) {
                    annotationToHandle.applyChordStyle(Score.getScore().getStaveNumbered(Score.selectedBarNumber),
                            aNotation, annotationToHandle);
                }
            }
            // As in restoreNotation, the result is marked visible only while a paste is being
            // replayed.
            if (AppState.currentEditAction == 80) {
                aNotation.visible = true;
            }
        }
        return aNotation;
    }

    /**
     * Undo of rest insertion: marks each stored rest visible for removal, trying the shifted rest
     * position first and then its x in its stave and voice.
     */
    private static void deleteRest2(String[] insertedNotationArray) {
        Score.getScore().clearSelection();
        PointF pointToScrollTo = null;
        int staveNumber = -1;
        for (String insNotArr : insertedNotationArray) {
            String[] rowSplit = insNotArr.split("_");
            // Whole-bar rest row: as in deleteNote2, the notation after the rest at that x in the
            // voice is the one marked.
            if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
                Stave stave = Score.getScore().getStaveNumbered(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                PointF notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                Notation restNotation = stave.wholeBarRestAt(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        notationToDeleteLocation.x);
                Notation notationSelectionNote = stave.nextNotationInVoice(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        restNotation.position.x);
                if (notationSelectionNote != null) {
                    notationSelectionNote.visible = true;
                    // In page mode the scroll target is an anchor and the page switches. Otherwise
                    // the scaled stored point is used.
                    staveNumber = stave.selectedIndex;
                    if (AppState.scoreAsPages) {
                        Notation anchorNotation = stave.anchorNotationAt(notationSelectionNote.voice,
                                notationSelectionNote.position.x);
                        if (anchorNotation != null) {
                            pointToScrollTo = anchorNotation.anchor;
                            Score.currentPageNumber = anchorNotation.groupStart;
                        } else {
                            pointToScrollTo = notationSelectionNote.anchor;
                            Score.currentPageNumber = notationSelectionNote.groupStart;
                        }
                    } else {
                        pointToScrollTo = notationToDeleteLocation;
                    }
                } else {
                    Log.e("History", "deleteRest() :: notationSelectionNote " +
                            "was null (for a whole bar rest) when notationToDeleteLocation.x = " +
                            notationToDeleteLocation.x + " and notationToDeleteLocation.y = " +
                            notationToDeleteLocation.y + " Fix!!!");
                    // A missing follower only sets the flag. Unlike the retry branch below, the
                    // loop goes on with later rows.
                    AppState.undoNotCompleted = true;
                }
            } else {
                PointF notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                // Rests are matched two stave units below their stored Y; the retry further down
                // finds the rest by its x.
                notationToDeleteLocation.y += Stave.unitSize * 2.0F;
                // Kind 500 restricts this first lookup to rests, searched without pitch.
                Notation notationSelectionNote = Score.findNotationIgnoringPitch(notationToDeleteLocation, 500,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                if (notationSelectionNote != null) {
                    notationSelectionNote.visible = true;
                    staveNumber = notationSelectionNote.staveIndex;
                    if (AppState.scoreAsPages) {
                        Notation anchorNotation = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                .anchorNotationAt(notationSelectionNote.voice, notationSelectionNote.position.x);
                        if (anchorNotation != null) {
                            pointToScrollTo = anchorNotation.anchor;
                            Score.currentPageNumber = anchorNotation.groupStart;
                        } else {
                            pointToScrollTo = notationSelectionNote.anchor;
                            Score.currentPageNumber = notationSelectionNote.groupStart;
                        }
                    } else {
                        pointToScrollTo = notationToDeleteLocation;
                    }
                } else {
                    // The two units are taken back before the retry and the logging, so the logged
                    // y is the stored one.
                    notationToDeleteLocation.y -= Stave.unitSize * 2.0F;
                    // Drawing sets a rest's box to its glyph, so the rest is found by its x.
                    Notation retriedSelection = Score.getScore().getStaveNumbered(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                            .nextNotationInVoice(Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            notationToDeleteLocation.x - Notation.boundsPadding);
                    // The retry accepts only kind 500. Anything else found first at that x counts
                    // as a miss and ends the loop.
                    if (retriedSelection == null || retriedSelection.kind != 500) {
                        Log.e("History", "deleteRest() :: notationSelectionNote " +
                                "was null (using original Y) when notationToDeleteLocation.x = " +
                                notationToDeleteLocation.x +
                                " and notationToDeleteLocation.y = " + notationToDeleteLocation.y +
                                " Fix!!!");
                        AppState.undoNotCompleted = true;
                        break;
                    }
                    retriedSelection.visible = true;
                    staveNumber = retriedSelection.staveIndex;
                    if (AppState.scoreAsPages) {
                        Notation anchorNotation = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                .anchorNotationAt(retriedSelection.voice, retriedSelection.position.x);
                        if (anchorNotation != null) {
                            pointToScrollTo = anchorNotation.anchor;
                            Score.currentPageNumber = anchorNotation.groupStart;
                        } else {
                            pointToScrollTo = retriedSelection.anchor;
                            Score.currentPageNumber = retriedSelection.groupStart;
                        }
                    } else {
                        pointToScrollTo = notationToDeleteLocation;
                    }
                }
            }
        }
        // Same final test as deleteNote2: a clear flag, a found notation and a scroll point lead
        // to a scroll and a stave relayout.
        if (!AppState.undoNotCompleted && staveNumber > -1 && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
            Score.getScore().getStaveNumbered(staveNumber).relayout(true, false, false);
        } else {
            Log.e("History", "deleteRest() :: " +
                    "Any or all !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or staveNumber = " + staveNumber +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo note (delete) did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * Rebuilds a tuplet from its member rows, inserting each as kind 0 in member order, and
     * returns their encodeNotation strings joined by "XX". The group size comes from the first
     * row's extra (valueKeys[0]), and each row goes to slot valueKeys[3] - 1 in whatever order the
     * rows arrive. Insertion starts once as many rows as the size have been placed. A null
     * insertion sets undoNotCompleted and returns an empty string.
     */
    private static String insertNotation(String[] insertedNotationArray) {
        String tempToReturn = "";
        int tupletSize = TupletHelper.getTupletValues2(Integer.parseInt(insertedNotationArray[0].split("_")[
                ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")])).get(TupletHelper.valueKeys[0]);
        // Pre-filled with empty strings so set() can place rows out of order. Example: a size-3
        // tuplet stored as members 2, 3, 1 ends up as [row1, row2, row3].
        List<String> tupletArray = new ArrayList<>(tupletSize);
        for (int i = 0; i < tupletSize; i++) {
            tupletArray.add(i, "");
        }
        int rowsAdded = 0;
        for (String s : insertedNotationArray) {
            String[] rowSplit;
            if (s.contains("QQQ")) {
                rowSplit = HistoryUtil.expandPlaceholders(s).split("_");
            } else {
                rowSplit = s.split("_");
            }
            // The raw row s is stored with its placeholders unexpanded. The insertion loop below
            // splits it again.
            tupletArray.set(TupletHelper.getTupletValues2(Integer.parseInt(
                    rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))
                    .get(TupletHelper.valueKeys[3]) - 1, s);
            rowsAdded++;
            if (rowsAdded == tupletSize) {
                int tupletAddedCounter = 0;
                for (String tupletRow : tupletArray) {
                    String[] tupletSplitInRowFormatting = tupletRow.split("_");
                    // insertingTuplet is set true before each member's insertion. Within this
                    // class it is set back to false only on the failure paths of
                    // applyHistoryAction and inside pasteNotations.
                    AppState.insertingTuplet = true;
                    Score.selectedBarNumber = Integer.parseInt(
                            tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
                    AppState.voiceNumber = Integer.parseInt(
                            tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
                    PointF positionToInsert = ScoreAppUtil.scalePoint(new PointF(
                            Float.parseFloat(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                            Float.parseFloat(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                    AppState.scoreView.anchorPoint = positionToInsert;
                    // As in cases 10 and 11: the member's delete left its layer shifted left by its
                    // width, so what follows its place moves right again first.
                    Stave stave = Score.getScore().getStaveNumbered(Score.selectedBarNumber);
                    stave.shiftLayerAfter(stave, AppState.voiceNumber, positionToInsert.x - 0.2F * Stave.unitSize,
                            Notation.widthOf(0, Integer.valueOf(Integer.parseInt(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))));
                    // The chord flag is forced off on both sides of the call, so no member is
                    // inserted into a chord.
                    AppState.insertingIntoChord = false;
                    // The kind is fixed at 0 here rather than read from the row.
                    Notation newNotation = AppState.scoreView.insertNotation(Score.selectedBarNumber, 0,
                            Integer.valueOf(Integer.parseInt(
                                    tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")])));
                    AppState.insertingIntoChord = false;
                    if (newNotation != null) {
                        newNotation.drawCommands = tupletSplitInRowFormatting.length > 8
                                ? Notation.parseDecorations(tupletSplitInRowFormatting[
                                ChangeCodes.ChangeIndexMap.indexByName.get("notationDecorations")]) : null;
                        newNotation.annotations = tupletSplitInRowFormatting.length > 20
                                ? TextNonMidi.deserializeList(tupletSplitInRowFormatting[
                                ChangeCodes.ChangeIndexMap.indexByName.get("notationTextDecorations")]) : null;
                        if (newNotation.annotations != null && !newNotation.annotations.isEmpty()) {
                            for (TextNonMidi annotationToHandle : newNotation.annotations) {
                                annotationToHandle.applyChordStyle(
                                        Score.getScore().getStaveNumbered(Score.selectedBarNumber),
                                        newNotation, annotationToHandle);
                            }
                        }
                        if (AppState.currentEditAction == 80) {
                            newNotation.visible = true;
                        }
                    }
                    // A member that could not be inserted fails the whole redo.
                    if (newNotation == null) {
                        AppState.undoNotCompleted = true;
                        return "";
                    }
                    // The encoding is taken right after insertion, before the even-valued members
                    // are rewritten below, so it records each member as it was inserted.
                    tempToReturn = tempToReturn + encodeNotation(newNotation);
                    // The separator goes only between members. Example: size 3 gives enc1 XX enc2
                    // XX enc3.
                    if (tupletAddedCounter < tupletArray.size() - 1) {
                        tempToReturn = tempToReturn + "XX";
                        tupletAddedCounter++;
                    }
                }
                // A tuplet rest (an even value) is inserted on the line of its stored y as a note
                // would be; it is made the rest it was, as its delete left it.
                for (String tupletRow : tupletArray) {
                    // Parity is read from the raw row's extra. changeTupletNoteToRest then finds
                    // the member again from that row's stored x.
                    if (Integer.parseInt(tupletRow.split("_")[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) % 2 == 0) {
                        changeTupletNoteToRest(tupletRow.split("_"));
                    }
                }
            }
        }
        // An empty string also comes back when fewer rows than the tuplet size arrive, because
        // nothing is inserted in that case.
        return tempToReturn;
    }

    /**
     * Marks every member of each stored tuplet, sets each member's extra to -1 through
     * setNotationExtra, and returns one row per member. A group is handled only when the row of
     * its last member (valueKeys[3] equal to valueKeys[0]) comes up, and earlier member rows do
     * nothing. Whole-bar rest rows mark the notation after the rest. The view scrolls to the first
     * member and relayouts its stave.
     */
    private static String deleteTuplet2(String[] insertedNotationArray) {
        Score.getScore().clearSelection();
        String tempToReturn = "";
        int staveNumber = -1;
        PointF pointToScrollTo = null;
        for (String s : insertedNotationArray) {
            String[] rowSplit;
            if (s.contains("QQQ")) {
                rowSplit = HistoryUtil.expandPlaceholders(s).split("_");
            } else {
                rowSplit = s.split("_");
            }
            if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
                Stave stave = Score.getScore().getStaveNumbered(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                PointF notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                Notation restNotation = stave.wholeBarRestAt(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        notationToDeleteLocation.x);
                Notation notationSelectionNote = stave.nextNotationInVoice(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        restNotation.position.x);
                if (notationSelectionNote != null) {
                    notationSelectionNote.visible = true;
                } else {
                    AppState.undoNotCompleted = true;
                }
            } else {
                HashMap<String, Integer> tupletValues = TupletHelper.getTupletValues2(
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                // Example: for a size-3 tuplet only the row with member number 3 triggers the
                // group. Rows 1 and 2 change nothing.
                if (tupletValues.get(TupletHelper.valueKeys[3]) == tupletValues.get(TupletHelper.valueKeys[0])) {
                    tupletValues = TupletHelper.getTupletValues2(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                    // Members are collected from the stave by the group id decoded from the extra
                    // and ordered by TupletHelper.sortNotations. The output rows follow that
                    // order.
                    ArrayList<Notation> allNotationsInTupletWithTupletGroupId = TupletHelper.sortNotations(
                            TupletHelper.getNotationsInTuplet(
                                    TupletHelper.getTupletGroupId(Integer.valueOf(Integer.parseInt(
                                            rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))),
                                    Score.getScore().getStaveNumbered(Integer.parseInt(
                                            rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))));
                    // If the stave holds a different number of members than the stored size, the
                    // whole call fails.
                    if (allNotationsInTupletWithTupletGroupId.size() != tupletValues.get(TupletHelper.valueKeys[0])) {
                        Log.e("History", "deleteTuplet() :: allNotationsInTupletWithTupletGroupId.size() != tupletValues.get(Tuplet.TUPLET_VALUES_NAMES[0]). Fix!!!");
                        AppState.undoNotCompleted = true;
                        break;
                    }
                    Stave stave = Score.getScore().getStaveNumbered(allNotationsInTupletWithTupletGroupId.get(0).staveIndex);
                    staveNumber = stave.selectedIndex;
                    int tupletNotationCounter = 0;
                    for (Notation deletedNotation : allNotationsInTupletWithTupletGroupId) {
                        // Each output row has six fields in the order encodeNotation begins with:
                        // stave, voice, kind 0, value, unscaled x and unscaled y. The voice is the
                        // row's, and the value is read before setNotationExtra resets the extra
                        // below.
                        tempToReturn = tempToReturn + staveNumber + "_"
                                + Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")])
                                + "_0_" + deletedNotation.value + "_"
                                + ScoreAppUtil.unscaleValue(deletedNotation.position.x) + "_"
                                + ScoreAppUtil.unscaleValue(deletedNotation.position.y);
                        if (tupletNotationCounter < allNotationsInTupletWithTupletGroupId.size() - 1) {
                            tempToReturn = tempToReturn + "XX";
                        }
                        tupletNotationCounter++;
                        stave.setNotationExtra(deletedNotation, Integer.valueOf(-1));
                        deletedNotation.visible = true;
                        // Only the first member sets the scroll target. In page mode the page
                        // switches to the anchor's group when it differs from the current one.
                        if (tupletNotationCounter == 1) {
                            if (AppState.scoreAsPages) {
                                Notation nn = stave.anchorNotationAt(deletedNotation.voice, deletedNotation.position.x);
                                if (nn != null) {
                                    if (Score.currentPageNumber != nn.groupStart) {
                                        pointToScrollTo = nn.anchor;
                                        Score.currentPageNumber = nn.groupStart;
                                    } else {
                                        pointToScrollTo = nn.anchor;
                                    }
                                } else {
                                    pointToScrollTo = deletedNotation.anchor;
                                }
                            } else {
                                pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                        Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                            }
                        }
                    }
                }
            }
        }
        // A run in which no last-member row appeared leaves staveNumber at -1 and fails here.
        if (!AppState.undoNotCompleted && staveNumber > -1 && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
            Score.getScore().getStaveNumbered(staveNumber).relayout(true, false, false);
        } else {
            Log.e("History", "deleteTuplet() :: " +
                    "Any or all !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or staveNumber = " + staveNumber +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo note (delete) did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
        return tempToReturn;
    }

    /**
     * Turns the kind-0 tuplet member at a row's place into its rest form in place. The value is
     * shifted by TupletHelper.shiftNotationCodeDownB, and pitch, decorations, ties, links and
     * names are reset. The member is the next notation in the voice from 0.2 unit left of the
     * stored x, and it must be kind 0 with a row extra above 220110. The tuplet is then laid out
     * again and the pages refreshed. A mismatch sets undoNotCompleted.
     */
    private static void changeTupletNoteToRest(String[] insertedNotationArray) {
        int staveNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        int voiceNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        Stave s = Score.getScore().getStaveNumbered(staveNumber);
        PointF pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        // Starting 0.2 unit left of the stored x lets a notation standing exactly at that x be
        // found.
        Notation nextNotation = s.nextNotationInVoice(voiceNumber, pointToScrollTo.x - Stave.unitSize * 0.2F);
        int notationExtra = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]);
        // The extra tested is the row's extra, not the found notation's value.
        if (nextNotation != null && nextNotation.kind == 0 && notationExtra > 220110) {
            // kind is left unchanged. Only the value, the pitch data and the drawing fields are
            // rewritten.
            nextNotation.value = TupletHelper.shiftNotationCodeDownB((Integer) nextNotation.value);
            nextNotation.clearPitch(s);
            nextNotation.drawCommands = null;
            nextNotation.isTied = false;
            nextNotation.label = Notation.describeCode(nextNotation.kind, nextNotation.value);
            nextNotation.direction = 0;
            nextNotation.scale = 1.0F;
            nextNotation.height = nextNotation.computeHeight();
            nextNotation.widths = null;
            nextNotation.index = 60;
            nextNotation.pitchName = "Unknown";
            nextNotation.fullName = "Unknown";
            nextNotation.prev = null;
            nextNotation.lower = null;
            nextNotation.leftNeighbour = null;
            nextNotation.parent = null;
            nextNotation.isLinked = false;
            // On staves in mode 10, the member is placed by value: two units above staveY, or one
            // unit above for values 1 and 8. Other staves keep the current y.
            if (s.mode == 10) {
                if ((Integer) nextNotation.value != 1 && (Integer) nextNotation.value != 8) {
                    nextNotation.position.y = s.staveY - Stave.unitSize * 2.0F;
                } else {
                    nextNotation.position.y = s.staveY - Stave.unitSize * 1.0F;
                }
            }
            // The whole tuplet is laid out first, then the bounds are computed, then the page
            // split is refreshed.
            TupletHelper.layoutTupletNotations(TupletHelper.getTupletNotations(nextNotation), false, 0, false);
            nextNotation.computeBounds();
            Score.refreshPages();
            if (AppState.scoreAsPages) {
                pointToScrollTo = nextNotation.anchor;
                Score.currentPageNumber = nextNotation.groupStart;
            }
        } else {
            Log.e("History", "changeTupletNoteIntoTupletRest() :: aNotation " +
                    "was null, or was not Notation.NOTATION_CODE_NOTE, or was " +
                    "not > TUPLET_NOTATION_EXTRA_MINIMUM_VALUE. Fix!!!");
            AppState.undoNotCompleted = true;
            pointToScrollTo = null;
        }
        // The scroll goes to the scaled stored point, or to the member's anchor in page mode.
        if (!AppState.undoNotCompleted && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "changeTupletNoteIntoTupletRest() :: " +
                    "Either !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo tuplet rest into tuplet note did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * The opposite rewrite. The kind-0 notation at the row's place gets the row's extra shifted by
     * TupletHelper.shiftNotationCodeDown, the stored pitch, decorations and link flag, and isTied
     * true. It is then put back into its slot of the tuplet list before layout. The same 0.2-unit
     * lookup and extra test as changeTupletNoteToRest apply.
     */
    private static void changeTupletRestToNote(String[] insertedNotationArray) {
        int staveNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        int voiceNumber = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        Stave s = Score.getScore().getStaveNumbered(staveNumber);
        PointF pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        Notation nextNotation = s.nextNotationInVoice(voiceNumber, pointToScrollTo.x - Stave.unitSize * 0.2F);
        int notationExtra = Integer.parseInt(
                insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]);
        if (nextNotation != null && nextNotation.kind == 0 && notationExtra > 220110) {
            // Member number from valueKeys[3]. It is used below as the one-based slot this
            // notation fills in the tuplet list.
            int indexOfTupletNotationInTuplet =
                    TupletHelper.getTupletValues2(notationExtra).get(TupletHelper.valueKeys[3]);
            // The value is set to the raw extra and then replaced by its shifted form, so only the
            // shifted form remains.
            nextNotation.value = notationExtra;
            nextNotation.value = TupletHelper.shiftNotationCodeDown((Integer) nextNotation.value);
            // position and pointToScrollTo are now the same PointF object. The mode-10 y change
            // below therefore also moves the scroll target, unless page mode replaces the target.
            nextNotation.position = pointToScrollTo;
            nextNotation.setPitch(s,
                    Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
            nextNotation.isTied = true;
            // isLinked is read from the row's notationOutOfRange field.
            nextNotation.isLinked = Boolean.parseBoolean(
                    insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationOutOfRange")]);
            nextNotation.drawCommands = insertedNotationArray.length > 8
                    ? Notation.parseDecorations(
                    insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationDecorations")]) : null;
            nextNotation.label = Notation.describeCode(nextNotation.kind, nextNotation.value);
            nextNotation.height = Notation.noteHeight;
            nextNotation.widths = nextNotation.computeWidths(s);
            if (s.mode == 10) {
                nextNotation.position.y = s.staveY;
            }
            ArrayList<Notation> notations = TupletHelper.getTupletNotations(nextNotation);
            // Slot indexOfTupletNotationInTuplet - 1 is overwritten with this notation. Example:
            // member 2 of 3 replaces index 1.
            notations.set(indexOfTupletNotationInTuplet - 1, nextNotation);
            TupletHelper.layoutTupletNotations(notations, false, 0, false);
            nextNotation.computeBounds();
            Score.refreshPages();
            if (AppState.scoreAsPages) {
                pointToScrollTo = nextNotation.anchor;
                Score.currentPageNumber = nextNotation.groupStart;
            }
        } else {
            Log.e("History", "changeTupletRestIntoTupletNote() :: aNotation " +
                    "was null, or was not Notation.NOTATION_CODE_NOTE, or was " +
                    "not > TUPLET_NOTATION_EXTRA_MINIMUM_VALUE. Fix!!!");
            AppState.undoNotCompleted = true;
            pointToScrollTo = null;
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "changeTupletRestIntoTupletNote() :: " +
                    "Either !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo tuplet note into tuplet rest did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * For each row, finds the note named by its accidentalChange field and applies the accidental
     * stored there again, returning rows with the pitch data swapped for the next replay. The
     * field splits on "YY": part 2 is the pitch used to find the note, and the second character of
     * part 1 picks the value passed to OptionsView.showHelpDialog. A pitch miss is retried without
     * pitch, and a second miss ends the loop with undoNotCompleted set.
     */
    private static String changeAccidental2(String[] deletedNotationArray) {
        StringBuilder tempToReturn = new StringBuilder();
        Score.getScore().clearSelection();
        PointF pointToScrollTo = null;
        // Counts the rows handled, so "XX" goes between output rows but not after the last one.
        int accidentalCounter = 0;
        for (String s : deletedNotationArray) {
            accidentalCounter++;
            String[] deletedNotationSplitInRowFormatting;
            if (s.contains("QQQ")) {
                deletedNotationSplitInRowFormatting = HistoryUtil.expandPlaceholders(s).split("_");
            } else {
                deletedNotationSplitInRowFormatting = s.split("_");
            }
            int accidentalValueForUndo;
            Notation aNotation;
            String[] accidentalChangeArray = deletedNotationSplitInRowFormatting[
                    ChangeCodes.ChangeIndexMap.indexByName.get("accidentalChange")].split("YY");
            PointF noteForAccidentalChangeLocation = ScoreAppUtil.scalePoint(new PointF(
                    Float.parseFloat(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                    Float.parseFloat(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
            // Searched by the pitch in part 2 first. The match is marked visible before the
            // accidental is applied.
            aNotation = Score.findNotation(noteForAccidentalChangeLocation, 0,
                    Integer.parseInt(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                    Integer.parseInt(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                    Integer.parseInt(accidentalChangeArray[2]));
            if (aNotation != null) {
                aNotation.visible = true;
            } else {
                Notation notationSelection = Score.findNotationIgnoringPitch(noteForAccidentalChangeLocation, 0,
                        Integer.parseInt(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(deletedNotationSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                if (notationSelection == null) {
                    Log.e("History", "changeAccidental() :: notationSelectionNote " +
                            "was null when noteForAccidentalChangeLocation.x = " +
                            noteForAccidentalChangeLocation.x +
                            " and noteForAccidentalChangeLocation.y = " +
                            noteForAccidentalChangeLocation.y +
                            " and Integer.parseInt(accidentalChangeArray[2]) = " +
                            Integer.parseInt(accidentalChangeArray[2]) + " Fix!!!");
                    AppState.undoNotCompleted = true;
                    break;
                } else {
                    notationSelection.visible = true;
                    aNotation = notationSelection;
                }
            }
            // The scroll target ends up as the last row's note: its anchor in page mode, otherwise
            // the scaled stored point.
            if (AppState.scoreAsPages) {
                pointToScrollTo = aNotation.anchor;
                Score.currentPageNumber = aNotation.groupStart;
            } else {
                pointToScrollTo = noteForAccidentalChangeLocation;
            }
            // Example: a part 1 of "C#" gives "#" at index 1 and the value 1. 'f' gives -2, 'b'
            // -1, 'n' 0 and 's' 2, and any other character gives 0.
            if (accidentalChangeArray[1].substring(1, 2).equals("f")) {
                accidentalValueForUndo = -2;
            } else if (accidentalChangeArray[1].substring(1, 2).equals("b")) {
                accidentalValueForUndo = -1;
            } else if (accidentalChangeArray[1].substring(1, 2).equals("n")) {
                accidentalValueForUndo = 0;
            } else if (accidentalChangeArray[1].substring(1, 2).equals("#")) {
                accidentalValueForUndo = 1;
            } else if (accidentalChangeArray[1].substring(1, 2).equals("s")) {
                accidentalValueForUndo = 2;
            } else {
                accidentalValueForUndo = 0;
            }
            // The value is passed on while the note is marked, and the selection is cleared right
            // after.
            OptionsView.showHelpDialog(
                    accidentalValueForUndo
            );
            Score.getScore().clearSelection();
            // The new row puts the old parts 2 and 3 first, followed by the note's current index
            // and pitch name. The next replay therefore searches by the index this note has now.
            // QQQ5 is a placeholder that is expanded before that replay splits the row.
            tempToReturn.append(aNotation.staveIndex).append("_")
                              .append(aNotation.voice).append("_")
                              .append(aNotation.kind).append("_")
                              .append(aNotation.value).append("_")
                              .append(ScoreAppUtil.unscaleValue(aNotation.position.x)).append("_")
                              .append(ScoreAppUtil.unscaleValue(aNotation.position.y)).append("_")
                              .append(aNotation.index).append("_")
                              .append("QQQ5").append("_")
                              .append(accidentalChangeArray[2]).append("YY")
                              .append(accidentalChangeArray[3]).append("YY")
                              .append(aNotation.index).append("YY")
                              .append(aNotation.pitchName);
            if (accidentalCounter < deletedNotationArray.length) {
                tempToReturn.append("XX");
            }
        }
        // Failure covers both a set flag and a run in which no row was handled.
        if (AppState.undoNotCompleted || pointToScrollTo == null) {
            Log.e("History", "changeAccidental() :: " +
                    "Either !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo accidental change did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        } else {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        }
        return tempToReturn.toString();
    }

    /**
     * Moves each stored notation back by the negated step count of its moveUpDown field and
     * returns rows for the next replay. The field splits on "YY": part 0 is the step count, part 1
     * is compared with the note's pitch name after the move, and part 2 is carried forward. Kinds
     * other than notes and rests are found without pitch. Notes and rests go through pitch, tuplet
     * and pitchless lookups, then a search by kind alone. After a move, ties to unmarked partners
     * are stripped and stave heights adjusted.
     */
    private static String moveUpOrDown(String[] movedNotationArray) {
        StringBuilder tempToReturn = new StringBuilder();
        PointF pointToScrollTo = null;
        Score.getScore().clearSelection();
        // Counts rows so "XX" goes only between output rows.
        int moveUpDownCounter = 0;
        for (String mnArr : movedNotationArray) {
            moveUpDownCounter++;
            String[] rowSplit = mnArr.split("_");
            String[] moveUpDownSplit = rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("moveUpDown")].split("YY");
            int notationToMoveCode = Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]);
            AppState.voiceNumber = Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
            PointF notationToMoveLocation = ScoreAppUtil.scalePoint(new PointF(
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
            // Rests are searched two units below the stored y, as in deleteRest2.
            if (notationToMoveCode == 500) {
                notationToMoveLocation.y += Stave.unitSize * 2.0F;
            }
            // Kinds other than 0 and 500 take a short path with no tie, height or pitch-name
            // handling.
            if (notationToMoveCode != 0 && notationToMoveCode != 500) {
                Notation aNotationToUndo = Score.findNotationIgnoringPitch(notationToMoveLocation, notationToMoveCode,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        AppState.voiceNumber);
                if (aNotationToUndo != null) {
                    aNotationToUndo.visible = true;
                    // The stored steps are negated: a row recording +3 moves the notation by -3.
                    int steps = Integer.parseInt(moveUpDownSplit[0]) * -1;
                    Object[] moveNotationUpOrDownObjectArray = aNotationToUndo.moveUpOrDown(steps,
                            Score.getScore().getStaveNumbered(aNotationToUndo.staveIndex));
                    // All five returned entries must be non-null. Entry 0 is the new location, and
                    // entry 1 is written into the row's seventh field.
                    if (moveNotationUpOrDownObjectArray[0] != null && moveNotationUpOrDownObjectArray[1] != null
                            && moveNotationUpOrDownObjectArray[2] != null && moveNotationUpOrDownObjectArray[3] != null
                            && moveNotationUpOrDownObjectArray[4] != null) {
                        PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                        // Only the negated steps and the location are recorded. The pitch-name
                        // parts are written as QQ, because this path never reads them.
                        tempToReturn.append(aNotationToUndo.staveIndex + "_" + aNotationToUndo.voice + "_"
                                + aNotationToUndo.kind + "_QQ_" + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                + "_QQ_QQ_" + steps + "YYQQYYQQ");
                        if (moveUpDownCounter < movedNotationArray.length) {
                            tempToReturn.append("XX");
                        }
                        if (AppState.scoreAsPages) {
                            notationToMoveLocation = aNotationToUndo.anchor;
                            Score.currentPageNumber = aNotationToUndo.groupStart;
                        }
                    } else {
                        Log.e("History",
                                "moveUpDown() :: moveNotationUpOrDownObjectArray had null value(s) (not note or rest or tuplet) when notationToMoveLocation = "
                                        + notationToMoveLocation + ". Fix!!!");
                        AppState.undoNotCompleted = true;
                        // On failure the target is left as the previous row's, which may still be
                        // null.
                        notationToMoveLocation = pointToScrollTo;
                    }
                } else {
                    Log.e("History",
                            "moveUpDown() :: notationSelection was null (not note or rest or tuplet) when notationToMoveLocation = "
                                    + notationToMoveLocation + ". Fix!!!");
                    AppState.undoNotCompleted = true;
                    notationToMoveLocation = pointToScrollTo;
                }
            } else {
                Notation aNotationToUndo;
                // A row whose midiPitch is -1 is not searched by pitch. It goes to the tuplet rule
                // or to the pitchless lookup.
                if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]) != -1) {
                    aNotationToUndo = Score.findNotation(notationToMoveLocation, notationToMoveCode,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            AppState.voiceNumber,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                } else if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) > 220110) {
                    HashMap<String, Integer> tupletValues = TupletHelper.getTupletValues2(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                    // For a valueKeys[4] entry other than 0 or 2, no lookup happens here. The null
                    // result sends the row to findNotationOfType below.
                    if (tupletValues.get(TupletHelper.valueKeys[4]) != 0
                            && tupletValues.get(TupletHelper.valueKeys[4]) != 2) {
                        aNotationToUndo = null;
                    } else {
                        // As in deleteNote2, the 0-or-2 case is searched two units lower without
                        // pitch.
                        notationToMoveLocation.y += Stave.unitSize * 2.0F;
                        aNotationToUndo = Score.findNotationIgnoringPitch(notationToMoveLocation, notationToMoveCode,
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                AppState.voiceNumber);
                    }
                } else {
                    aNotationToUndo = Score.findNotationIgnoringPitch(notationToMoveLocation, notationToMoveCode,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            AppState.voiceNumber);
                }
                if (aNotationToUndo != null) {
                    int positionInScore = aNotationToUndo.index;
                    aNotationToUndo.visible = true;
                    int steps = Integer.parseInt(moveUpDownSplit[0]) * -1;
                    Object[] moveNotationUpOrDownObjectArray = aNotationToUndo.moveUpOrDown(steps,
                            Score.getScore().getStaveNumbered(aNotationToUndo.staveIndex));
                    if (moveNotationUpOrDownObjectArray[0] != null && moveNotationUpOrDownObjectArray[1] != null
                            && moveNotationUpOrDownObjectArray[2] != null && moveNotationUpOrDownObjectArray[3] != null
                            && moveNotationUpOrDownObjectArray[4] != null) {
                        Stave stave = Score.getScore().getStaveNumbered(aNotationToUndo.staveIndex);
                        if (aNotationToUndo.kind == 0) {
                            // A note is refreshed on its stave after the move, before ties and
                            // heights are examined.
                            stave.refreshNote(aNotationToUndo);
                        }
                        // The tie group counts as fully chosen only if every member is visible,
                        // selected2 or hidden.
                        if (aNotationToUndo.drawCommands != null && (aNotationToUndo.drawCommands.contains(10500)
                                || aNotationToUndo.drawCommands.contains(10501))) {
                            ArrayList<Notation> tiedNotations = stave.notationsInTieGroup(stave.tieGroupOf(aNotationToUndo));
                            boolean allTiedSelected = true;
                            for (Notation tiedNotation : tiedNotations) {
                                if (!tiedNotation.visible && !tiedNotation.selected2 && !tiedNotation.hidden) {
                                    allTiedSelected = false;
                                    break;
                                }
                            }
                            // A tie with an unselected partner is removed
                            if (!allTiedSelected) {
                                for (Notation tiedNotation : tiedNotations) {
                                    if (tiedNotation.drawCommands.contains(10500)) {
                                        // normalizeDecorations runs with 0 or 1 before each tie
                                        // mark is taken out. Marks 10505 and 10504 are removed
                                        // too, and an emptied list becomes null.
                                        tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 0);
                                        tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                    }
                                    if (tiedNotation.drawCommands.contains(10501)) {
                                        tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 1);
                                        tiedNotation.drawCommands.remove(Integer.valueOf(10501));
                                    }
                                    tiedNotation.drawCommands.remove(Integer.valueOf(10505));
                                    tiedNotation.drawCommands.remove(Integer.valueOf(10504));
                                    if (tiedNotation.drawCommands.isEmpty()) {
                                        tiedNotation.drawCommands = null;
                                    }
                                }
                            }
                            // Layout and pages are refreshed whenever the notation had a tie mark,
                            // whether or not anything was stripped.
                            Score.refreshLayout();
                            Score.refreshPages();
                        }
                        // The stave height changes when a note goes below the threshold
                        if (steps > 0 && stave.mode != 10 && (aNotationToUndo.kind == 0 || aNotationToUndo.kind == 500)
                                && aNotationToUndo.position.y > stave.thresholdY) {
                            float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                            float originalBarLineHeight = stave.requiredHeight(stave);
                            if (originalBarLineHeight > availableHeightToUse) {
                                // The height gap is in stave units, multiplied by unitSize.
                                // Example: a required height of 9, a recorded height of 8 and a
                                // unitSize of 12 px give 12 px, by which each later stave's scale
                                // grows and by which it is shifted.
                                float availableHeightDelta = Stave.unitSize * (originalBarLineHeight - availableHeightToUse);
                                stave.layout();
                                for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                    Stave nextStave = Score.getScore().getStaveNumbered(j);
                                    nextStave.scale += availableHeightDelta;
                                    nextStave.layout();
                                    nextStave.shiftBy(nextStave, availableHeightDelta);
                                }
                            }
                        }
                        // Mirror case for a negative step: when the stave now needs less than
                        // recorded, later staves are reduced and shifted back by the gap.
                        if (steps < 0 && stave.mode != 10 && (aNotationToUndo.kind == 0 || aNotationToUndo.kind == 500)
                                && aNotationToUndo.position.y > stave.thresholdY) {
                            float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                            float originalBarLineHeight = stave.requiredHeight(stave);
                            if (originalBarLineHeight < availableHeightToUse) {
                                float availableHeightDelta = Stave.unitSize * (availableHeightToUse - originalBarLineHeight);
                                stave.layout();
                                for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                    Stave nextStave = Score.getScore().getStaveNumbered(j);
                                    nextStave.scale -= availableHeightDelta;
                                    nextStave.layout();
                                    nextStave.shiftBy(nextStave, -availableHeightDelta);
                                }
                            }
                        }
                        // With no pitch part, or when the name after the move equals part 1, the
                        // row is written directly. Part 2 is carried forward, or QQ when it is
                        // absent.
                        if (moveUpDownSplit.length <= 1 || aNotationToUndo.pitchName.equals(moveUpDownSplit[1])) {
                            PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                            // The new parts are the negated steps, then the old part 2 (which the
                            // next replay compares), then the current pitch name (which it carries
                            // forward).
                            tempToReturn.append(aNotationToUndo.staveIndex + "_" + aNotationToUndo.voice + "_"
                                    + aNotationToUndo.kind + "_" + aNotationToUndo.value + "_"
                                    + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                    + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                    + "_QQ_QQ_" + steps + "YY" + (moveUpDownSplit.length > 2 ? moveUpDownSplit[2] : "QQ")
                                    + "YY" + aNotationToUndo.pitchName);
                            if (moveUpDownCounter < movedNotationArray.length) {
                                tempToReturn.append("XX");
                            }
                            if (AppState.scoreAsPages) {
                                notationToMoveLocation = aNotationToUndo.anchor;
                                Score.currentPageNumber = aNotationToUndo.groupStart;
                            }
                        } else {
                            // The names differ: the character at index 1 of part 1 is parsed by
                            // HistoryUtil.parseAccidental, where -999 rejects the row. A valid
                            // value is passed to OptionsView.showHelpDialog, as in
                            // changeAccidental2.
                            int accidentalValueForUndo = HistoryUtil.parseAccidental(moveUpDownSplit[1].substring(1, 2));
                            if (accidentalValueForUndo != -999) {
                                OptionsView.showHelpDialog(accidentalValueForUndo);
                                PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                                tempToReturn.append(aNotationToUndo.staveIndex + "_" + aNotationToUndo.voice + "_"
                                        + aNotationToUndo.kind + "_" + aNotationToUndo.value + "_"
                                        + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                        + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                        + "_QQ_QQ_" + steps + "YY" + moveUpDownSplit[2] + "YY" + aNotationToUndo.pitchName);
                                if (moveUpDownCounter < movedNotationArray.length) {
                                    tempToReturn.append("XX");
                                }
                                if (AppState.scoreAsPages) {
                                    notationToMoveLocation = aNotationToUndo.anchor;
                                    Score.currentPageNumber = aNotationToUndo.groupStart;
                                }
                            } else {
                                Log.e("History",
                                        "moveUpDown() :: accidentalValueForUndo was not valid (not rechecking for note in chord) when notationToMoveLocation = "
                                                + notationToMoveLocation + ". Fix!!!");
                                AppState.undoNotCompleted = true;
                                notationToMoveLocation = pointToScrollTo;
                            }
                        }
                    } else {
                        Log.e("History",
                                "moveUpDown() :: moveNotationUpOrDownObjectArray had null value(s) (not rechecking for note in chord) when notationToMoveLocation = "
                                        + notationToMoveLocation + ". Fix!!!");
                        AppState.undoNotCompleted = true;
                        notationToMoveLocation = pointToScrollTo;
                    }
                } else {
                    // Third attempt: findNotationOfType searches by point and kind only, without
                    // stave or voice.
                    Notation notationWithoutPitch = Score.findNotationOfType(notationToMoveLocation, notationToMoveCode);
                    if (notationWithoutPitch != null) {
                        int positionInScore = notationWithoutPitch.index;
                        notationWithoutPitch.visible = true;
                        int steps = Integer.parseInt(moveUpDownSplit[0]) * -1;
                        Object[] moveNotationUpOrDownObjectArray = notationWithoutPitch.moveUpOrDown(steps,
                                Score.getScore().getStaveNumbered(notationWithoutPitch.staveIndex));
                        if (moveNotationUpOrDownObjectArray[0] != null && moveNotationUpOrDownObjectArray[1] != null
                                && moveNotationUpOrDownObjectArray[2] != null && moveNotationUpOrDownObjectArray[3] != null
                                && moveNotationUpOrDownObjectArray[4] != null) {
                            Stave stave = Score.getScore().getStaveNumbered(notationWithoutPitch.staveIndex);
                            if (notationWithoutPitch.kind == 0) {
                                Score.getScore().getStaveNumbered(notationWithoutPitch.staveIndex).refreshNote(notationWithoutPitch);
                            }
                            // Same tie check and stripping as for the first match.
                            if (notationWithoutPitch.drawCommands != null && (notationWithoutPitch.drawCommands.contains(10500)
                                    || notationWithoutPitch.drawCommands.contains(10501))) {
                                ArrayList<Notation> tiedNotations = stave.notationsInTieGroup(stave.tieGroupOf(notationWithoutPitch));
                                boolean allTiedSelected = true;
                                for (Notation tiedNotation : tiedNotations) {
                                    if (!tiedNotation.visible && !tiedNotation.selected2 && !tiedNotation.hidden) {
                                        allTiedSelected = false;
                                        break;
                                    }
                                }
                                if (!allTiedSelected) {
                                    for (Notation tiedNotation : tiedNotations) {
                                        if (tiedNotation.drawCommands.contains(10500)) {
                                            tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 0);
                                            tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                        }
                                        if (tiedNotation.drawCommands.contains(10501)) {
                                            tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 1);
                                            tiedNotation.drawCommands.remove(Integer.valueOf(10501));
                                        }
                                        tiedNotation.drawCommands.remove(Integer.valueOf(10505));
                                        tiedNotation.drawCommands.remove(Integer.valueOf(10504));
                                        if (tiedNotation.drawCommands.isEmpty()) {
                                            tiedNotation.drawCommands = null;
                                        }
                                    }
                                }
                                Score.refreshLayout();
                                Score.refreshPages();
                            }
                            // Same stave-height adjustment as for the first match.
                            if (steps > 0 && stave.mode != 10 && (notationWithoutPitch.kind == 0 || notationWithoutPitch.kind == 500)
                                    && notationWithoutPitch.position.y > stave.thresholdY) {
                                float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                                float originalBarLineHeight = stave.requiredHeight(stave);
                                if (originalBarLineHeight > availableHeightToUse) {
                                    float availableHeightDelta = Stave.unitSize * (originalBarLineHeight - availableHeightToUse);
                                    stave.layout();
                                    for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                        Stave nextStave = Score.getScore().getStaveNumbered(j);
                                        nextStave.scale += availableHeightDelta;
                                        nextStave.layout();
                                        nextStave.shiftBy(nextStave, availableHeightDelta);
                                    }
                                }
                            }
                            if (steps < 0 && stave.mode != 10 && (notationWithoutPitch.kind == 0 || notationWithoutPitch.kind == 500)
                                    && notationWithoutPitch.position.y > stave.thresholdY) {
                                float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                                float originalBarLineHeight = stave.requiredHeight(stave);
                                if (originalBarLineHeight < availableHeightToUse) {
                                    float availableHeightDelta = Stave.unitSize * (availableHeightToUse - originalBarLineHeight);
                                    stave.layout();
                                    for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                        Stave nextStave = Score.getScore().getStaveNumbered(j);
                                        nextStave.scale -= availableHeightDelta;
                                        nextStave.layout();
                                        nextStave.shiftBy(nextStave, -availableHeightDelta);
                                    }
                                }
                            }
                            // This path compares names without the length check of the first path,
                            // so part 1 must be present in the row.
                            if (notationWithoutPitch.pitchName.equals(moveUpDownSplit[1])) {
                                PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                                tempToReturn.append(notationWithoutPitch.staveIndex + "_" + notationWithoutPitch.voice + "_"
                                        + notationWithoutPitch.kind + "_" + notationWithoutPitch.value + "_"
                                        + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                        + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                        + "_QQ_QQ_" + steps + "YY" + moveUpDownSplit[2] + "YY" + notationWithoutPitch.pitchName);
                                if (moveUpDownCounter < movedNotationArray.length) {
                                    tempToReturn.append("XX");
                                }
                                if (AppState.scoreAsPages) {
                                    notationToMoveLocation = notationWithoutPitch.anchor;
                                    Score.currentPageNumber = notationWithoutPitch.groupStart;
                                }
                            } else {
                                int accidentalValueForUndo = HistoryUtil.parseAccidental(moveUpDownSplit[1].substring(1, 2));
                                if (accidentalValueForUndo != -999) {
                                    OptionsView.showHelpDialog(accidentalValueForUndo);
                                    PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                                    tempToReturn.append(notationWithoutPitch.staveIndex + "_" + notationWithoutPitch.voice + "_"
                                            + notationWithoutPitch.kind + "_" + notationWithoutPitch.value + "_"
                                            + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                            + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                            + "_QQ_QQ_" + steps + "YY" + moveUpDownSplit[2] + "YY" + notationWithoutPitch.pitchName);
                                    if (moveUpDownCounter < movedNotationArray.length) {
                                        tempToReturn.append("XX");
                                    }
                                    if (AppState.scoreAsPages) {
                                        notationToMoveLocation = notationWithoutPitch.anchor;
                                        Score.currentPageNumber = notationWithoutPitch.groupStart;
                                    }
                                } else {
                                    Log.e("History",
                                            "moveUpDown() :: accidentalValueForUndo was not valid (not using midiPitch) when notationToMoveLocation = "
                                                    + notationToMoveLocation + ". Fix!!!");
                                    AppState.undoNotCompleted = true;
                                    notationToMoveLocation = pointToScrollTo;
                                }
                            }
                        } else {
                            Log.e("History",
                                    "moveUpDown() :: moveNotationUpOrDownObjectArray had null value(s) (not using midiPitch) when notationToMoveLocation = "
                                            + notationToMoveLocation + ". Fix!!!");
                            AppState.undoNotCompleted = true;
                            notationToMoveLocation = pointToScrollTo;
                        }
                    } else if (notationToMoveCode != 0) {
                        Log.e("History",
                                "moveUpDown() :: notationSelection was null when notationToMoveLocation = "
                                        + notationToMoveLocation + ". Fix!!!");
                        AppState.undoNotCompleted = true;
                        notationToMoveLocation = pointToScrollTo;
                    } else {
                        // A chord note is retried 0.3 sizeQ higher, still searched by kind alone.
                        notationToMoveLocation.y -= Notation.sizeQ * 0.3F;
                        Notation noteInChord = Score.findNotationOfType(notationToMoveLocation, notationToMoveCode);
                        if (noteInChord == null) {
                            Log.e("History",
                                    "moveUpDown() :: notationSelection was null (after rechecking for note in chord) when notationToMoveLocation = "
                                            + notationToMoveLocation + ". Fix!!!");
                            AppState.undoNotCompleted = true;
                            notationToMoveLocation = pointToScrollTo;
                        } else {
                            int positionInScore = noteInChord.index;
                            noteInChord.visible = true;
                            int steps = Integer.parseInt(moveUpDownSplit[0]) * -1;
                            Object[] moveNotationUpOrDownObjectArray = noteInChord.moveUpOrDown(steps,
                                    Score.getScore().getStaveNumbered(noteInChord.staveIndex));
                            if (moveNotationUpOrDownObjectArray[0] != null && moveNotationUpOrDownObjectArray[1] != null
                                    && moveNotationUpOrDownObjectArray[2] != null && moveNotationUpOrDownObjectArray[3] != null
                                    && moveNotationUpOrDownObjectArray[4] != null) {
                                Stave stave = Score.getScore().getStaveNumbered(noteInChord.staveIndex);
                                if (noteInChord.kind == 0) {
                                    Score.getScore().getStaveNumbered(noteInChord.staveIndex).refreshNote(noteInChord);
                                }
                                if (noteInChord.drawCommands != null && (noteInChord.drawCommands.contains(10500)
                                        || noteInChord.drawCommands.contains(10501))) {
                                    ArrayList<Notation> tiedNotations = stave.notationsInTieGroup(stave.tieGroupOf(noteInChord));
                                    boolean allTiedSelected = true;
                                    for (Notation tiedNotation : tiedNotations) {
                                        if (!tiedNotation.visible && !tiedNotation.selected2 && !tiedNotation.hidden) {
                                            allTiedSelected = false;
                                            break;
                                        }
                                    }
                                    if (!allTiedSelected) {
                                        for (Notation tiedNotation : tiedNotations) {
                                            if (tiedNotation.drawCommands.contains(10500)) {
                                                tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 0);
                                                tiedNotation.drawCommands.remove(Integer.valueOf(10500));
                                            }
                                            if (tiedNotation.drawCommands.contains(10501)) {
                                                tiedNotation.drawCommands = Notation.normalizeDecorations(tiedNotation.drawCommands, 1);
                                                tiedNotation.drawCommands.remove(Integer.valueOf(10501));
                                            }
                                            tiedNotation.drawCommands.remove(Integer.valueOf(10505));
                                            tiedNotation.drawCommands.remove(Integer.valueOf(10504));
                                            if (tiedNotation.drawCommands.isEmpty()) {
                                                tiedNotation.drawCommands = null;
                                            }
                                        }
                                    }
                                    Score.refreshLayout();
                                    Score.refreshPages();
                                }
                                if (steps > 0 && stave.mode != 10 && (noteInChord.kind == 0 || noteInChord.kind == 500)
                                        && noteInChord.position.y > stave.thresholdY) {
                                    float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                                    float originalBarLineHeight = stave.requiredHeight(stave);
                                    if (originalBarLineHeight > availableHeightToUse) {
                                        float availableHeightDelta = Stave.unitSize * (originalBarLineHeight - availableHeightToUse);
                                        stave.layout();
                                        for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                            Stave nextStave = Score.getScore().getStaveNumbered(j);
                                            nextStave.scale += availableHeightDelta;
                                            nextStave.layout();
                                            nextStave.shiftBy(nextStave, availableHeightDelta);
                                        }
                                    }
                                }
                                if (steps < 0 && stave.mode != 10 && (noteInChord.kind == 0 || noteInChord.kind == 500)
                                        && noteInChord.position.y > stave.thresholdY) {
                                    float availableHeightToUse = Score.staveHeights.get(stave.selectedIndex);
                                    float originalBarLineHeight = stave.requiredHeight(stave);
                                    if (originalBarLineHeight < availableHeightToUse) {
                                        float availableHeightDelta = Stave.unitSize * (availableHeightToUse - originalBarLineHeight);
                                        stave.layout();
                                        for (int j = stave.selectedIndex + 1; j < Score.getScore().staves.size(); j++) {
                                            Stave nextStave = Score.getScore().getStaveNumbered(j);
                                            nextStave.scale -= availableHeightDelta;
                                            nextStave.layout();
                                            nextStave.shiftBy(nextStave, -availableHeightDelta);
                                        }
                                    }
                                }
                                // Same name comparison and row layout as on the other paths.
                                if (noteInChord.pitchName.equals(moveUpDownSplit[1])) {
                                    PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                                    tempToReturn.append(noteInChord.staveIndex + "_" + noteInChord.voice + "_"
                                            + noteInChord.kind + "_" + noteInChord.value + "_"
                                            + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                            + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                            + "_QQ_QQ_" + steps + "YY" + moveUpDownSplit[2] + "YY" + noteInChord.pitchName);
                                    if (moveUpDownCounter < movedNotationArray.length) {
                                        tempToReturn.append("XX");
                                    }
                                    if (AppState.scoreAsPages) {
                                        notationToMoveLocation = noteInChord.anchor;
                                        Score.currentPageNumber = noteInChord.groupStart;
                                    }
                                } else {
                                    int accidentalValueForUndo = HistoryUtil.parseAccidental(moveUpDownSplit[1].substring(1, 2));
                                    if (accidentalValueForUndo != -999) {
                                        OptionsView.showHelpDialog(accidentalValueForUndo);
                                        PointF movedLocation = (PointF) moveNotationUpOrDownObjectArray[0];
                                        tempToReturn.append(noteInChord.staveIndex + "_" + noteInChord.voice + "_"
                                                + noteInChord.kind + "_" + noteInChord.value + "_"
                                                + ScoreAppUtil.unscaleValue(movedLocation.x) + "_"
                                                + ScoreAppUtil.unscaleValue(movedLocation.y) + "_" + moveNotationUpOrDownObjectArray[1]
                                                + "_QQ_QQ_" + steps + "YY" + moveUpDownSplit[2] + "YY" + noteInChord.pitchName);
                                        if (moveUpDownCounter < movedNotationArray.length) {
                                            tempToReturn.append("XX");
                                        }
                                        if (AppState.scoreAsPages) {
                                            notationToMoveLocation = noteInChord.anchor;
                                            Score.currentPageNumber = noteInChord.groupStart;
                                        }
                                    } else {
                                        Log.e("History",
                                                "moveUpDown() :: accidentalValueForUndo was not valid (after rechecking for note in chord) when notationToMoveLocation = "
                                                        + notationToMoveLocation + ". Fix!!!");
                                        AppState.undoNotCompleted = true;
                                        notationToMoveLocation = pointToScrollTo;
                                    }
                                }
                            } else {
                                Log.e("History",
                                        "moveUpDown() :: moveNotationUpOrDownObjectArray had null value(s) (after rechecking for note in chord) when notationToMoveLocation = "
                                                + notationToMoveLocation + ". Fix!!!");
                                AppState.undoNotCompleted = true;
                                notationToMoveLocation = pointToScrollTo;
                            }
                        }
                    }
                }
            }
            // Each row's final point becomes the scroll target. Failed rows leave the previous
            // target in place.
            pointToScrollTo = notationToMoveLocation;
        }
        // Success also needs at least one row written.
        if (!AppState.undoNotCompleted && pointToScrollTo != null && !tempToReturn.toString().isEmpty()) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "moveUpDown() :: Either AppState.undoNotCompleted was true or " +
                    "pointToScrollTo was null or historyDetailsUpdated.toString() was empty, " +
                    "so undo move up/down did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
        // The selection is cleared after the rows are built, on both outcomes.
        Score.getScore().clearSelection();
        return tempToReturn.toString();
    }

    /**
     * Moves each stored notation sideways by the negated moveLeftRight count and returns rows
     * holding that count. The lookup is by kind without pitch, with none of the retries
     * moveUpOrDown uses. A row is recorded only when Notation.moveLeftOrRight returns non-null.
     * Failures set undoNotCompleted, but the loop goes on with later rows.
     */
    private static String moveLeftOrRight(String[] movedNotationArray) {
        StringBuilder tempToReturn = new StringBuilder();
        PointF pointToScrollTo = null;
        Score.getScore().clearSelection();
        int moveLeftRightCounter = 0;
        for (String mnArr : movedNotationArray) {
            moveLeftRightCounter++;
            String[] rowSplit = mnArr.split("_");
            PointF notationToMoveLocation = ScoreAppUtil.scalePoint(new PointF(
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
            Notation aNotationToUndo = Score.findNotationIgnoringPitch(notationToMoveLocation,
                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]),
                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
            if (aNotationToUndo != null) {
                aNotationToUndo.visible = true;
                int steps = Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("moveLeftRight")]) * -1;
                if (aNotationToUndo.moveLeftOrRight(steps, Score.getScore().getStaveNumbered(aNotationToUndo.staveIndex)) != null) {
                    // The row records the position after the move, the index, nine QQ fields and
                    // the negated steps last. Example: a stored 2 moves by -2 and writes -2, which
                    // the next replay turns into +2.
                    tempToReturn.append(aNotationToUndo.staveIndex + "_" + aNotationToUndo.voice + "_" + aNotationToUndo.kind
                            + "_QQ_" + ScoreAppUtil.unscaleValue(aNotationToUndo.position.x) + "_"
                            + ScoreAppUtil.unscaleValue(aNotationToUndo.position.y) + "_" + aNotationToUndo.index
                            + "_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_QQ_" + steps);
                    if (moveLeftRightCounter < movedNotationArray.length) {
                        tempToReturn.append("XX");
                    }
                    if (AppState.scoreAsPages) {
                        pointToScrollTo = aNotationToUndo.anchor;
                        Score.currentPageNumber = aNotationToUndo.groupStart;
                    } else {
                        pointToScrollTo = notationToMoveLocation;
                    }
                } else {
                    Log.e("History",
                            "moveLeftRight() :: movedNotationLocation was null when notationToMoveLocation = " +
                                    notationToMoveLocation + ". Fix!!!");
                    AppState.undoNotCompleted = true;
                }
            } else {
                Log.e("History",
                        "moveLeftRight() :: notationSelection was null when notationToMoveLocation = " +
                                notationToMoveLocation + ". Fix!!!");
                AppState.undoNotCompleted = true;
            }
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null && !tempToReturn.toString().isEmpty()) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "moveLeftRight() :: Any of " + "!AppState.undoNotCompleted = " +
                    !AppState.undoNotCompleted + " or notationToScrollTo = " + pointToScrollTo +
                    " or historyDetailsUpdated.toString() = " + tempToReturn.toString() +
                    ", so undo move left/right did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
        Score.getScore().clearSelection();
        return tempToReturn.toString();
    }

    /**
     * Sets colorByVoice from the row's voicesColourChange field: 1 turns it off, and any other
     * number turns it on. The caller redraws both views.
     */
    private static void setVoicesColour(String[] voicesColourChangedArray) {
        if (Integer.parseInt(voicesColourChangedArray[ChangeCodes.ChangeIndexMap.indexByName.get("voicesColourChange")]) == 1) {
            AppState.colorByVoice = false;
        } else {
            AppState.colorByVoice = true;
        }
    }

    /**
     * Sets showWholeBarRests from the wholeBarRestsDisplayChange field: 1 turns it off, and any
     * other number turns it on.
     */
    private static void setWholeBarRestsDisplay(String[] wholeBarRestsChangedArray) {
        if (Integer.parseInt(wholeBarRestsChangedArray[ChangeCodes.ChangeIndexMap.indexByName.get("wholeBarRestsDisplayChange")]) == 1) {
            AppState.showWholeBarRests = false;
        } else {
            AppState.showWholeBarRests = true;
        }
    }

    /**
     * Finds the note at the row's place by pitch and puts back the dynamic held in part 0 of the
     * dynamicChange field, returning a row with parts 0 and 1 swapped. Values 10801 to 10808 and
     * 10890 are kept, and any other value becomes 10890. For 10890 Score.applyDynamics runs and
     * nothing is inserted. Otherwise a kind-10800 notation with that value is inserted 0.1 unit
     * right of the note. A missed note gives an empty string and sets undoNotCompleted.
     */
    private static String changeDynamic2(String[] deletedNotationArray) {
        Score.getScore().clearSelection();
        String[] dynamicChangeArray =
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("dynamicChange")].split("YY");
        PointF noteForDynamicChangeLocation = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        Notation noteToHaveDynamicChange = Score.findNotation(noteForDynamicChangeLocation, 0,
                Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
        String tempToReturn;
        if (noteToHaveDynamicChange != null) {
            noteToHaveDynamicChange.visible = true;
            int dynamicChangeToOldValue = Integer.parseInt(dynamicChangeArray[0]);
            int dynamicChangeForUndo;
            // The chain maps each listed value to itself, so only unlisted values change, and they
            // become 10890.
            if (dynamicChangeToOldValue == 10801) {
                dynamicChangeForUndo = 10801;
            } else if (dynamicChangeToOldValue == 10802) {
                dynamicChangeForUndo = 10802;
            } else if (dynamicChangeToOldValue == 10803) {
                dynamicChangeForUndo = 10803;
            } else if (dynamicChangeToOldValue == 10804) {
                dynamicChangeForUndo = 10804;
            } else if (dynamicChangeToOldValue == 10805) {
                dynamicChangeForUndo = 10805;
            } else if (dynamicChangeToOldValue == 10806) {
                dynamicChangeForUndo = 10806;
            } else if (dynamicChangeToOldValue == 10807) {
                dynamicChangeForUndo = 10807;
            } else if (dynamicChangeToOldValue == 10808) {
                dynamicChangeForUndo = 10808;
            } else if (dynamicChangeToOldValue == 10890) {
                dynamicChangeForUndo = 10890;
            } else {
                dynamicChangeForUndo = 10890;
            }
            if (dynamicChangeForUndo == 10890) {
                Score.getScore().applyDynamics();
            } else {
                // Stave, voice and anchor are set before the insertion, which reads them from this
                // shared state.
                Score.selectedBarNumber = Integer.parseInt(
                        deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
                AppState.voiceNumber = Integer.parseInt(
                        deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
                noteForDynamicChangeLocation.x += Stave.unitSize * 0.1F;
                AppState.scoreView.anchorPoint = noteForDynamicChangeLocation;
                AppState.scoreView.insertNotation(Score.selectedBarNumber, 10800, Integer.valueOf(dynamicChangeForUndo));
            }
            Score.getScore().clearSelection();
            // Example: a field of "10803YY10805" produces "10805YY10803", so the next replay
            // applies 10805.
            tempToReturn = noteToHaveDynamicChange.staveIndex + "_" + noteToHaveDynamicChange.voice + "_"
                    + noteToHaveDynamicChange.kind + "_" + noteToHaveDynamicChange.value + "_"
                    + ScoreAppUtil.unscaleValue(noteToHaveDynamicChange.position.x) + "_"
                    + ScoreAppUtil.unscaleValue(noteToHaveDynamicChange.position.y) + "_"
                    + noteToHaveDynamicChange.index + "_QQ_QQ_QQ_QQ_QQ_QQ_"
                    + dynamicChangeArray[1] + "YY" + dynamicChangeArray[0];
            if (AppState.scoreAsPages) {
                noteForDynamicChangeLocation = noteToHaveDynamicChange.anchor;
                Score.currentPageNumber = noteToHaveDynamicChange.groupStart;
            }
        } else {
            Log.e("History", "changeDynamic() :: notationSelectionNote was null " +
                    "when noteForDynamicChangeLocation.x = " + noteForDynamicChangeLocation.x +
                    " and noteForDynamicChangeLocation.y = " + noteForDynamicChangeLocation.y +
                    " and midiPitch = " +
                    Integer.parseInt(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]) + " Fix!!!");
            AppState.undoNotCompleted = true;
            noteForDynamicChangeLocation = null;
            tempToReturn = "";
        }
        // The scroll uses the note's anchor in page mode, otherwise the scaled stored point.
        if (!AppState.undoNotCompleted && noteForDynamicChangeLocation != null && !tempToReturn.isEmpty()) {
            HistoryUtil.scrollToPoint(noteForDynamicChangeLocation);
        } else {
            Log.e("History", "changeDynamic() :: Any of " + "!AppState.undoNotCompleted = " +
                    !AppState.undoNotCompleted + " or notationToScrollTo = " + noteForDynamicChangeLocation +
                    " or historyDetailsUpdated.toString() = " + tempToReturn +
                    ", so undo change dynamic did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
        return tempToReturn;
    }

    /**
     * Inserts a key signature (kind 10100) at the row's scaled place. It is built from the first
     * two "YY" parts of notationExtra, with zeros for the first two constructor arguments.
     */
    private static void addKeySignature(String[] deletedNotationArray) {
        Score.selectedBarNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        AppState.voiceNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        PointF noteForKeySignatureChangeLocation = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        AppState.scoreView.anchorPoint = noteForKeySignatureChangeLocation;
        String[] keySignatureToAddStringSplit =
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")].split("YY");
        KeySignature keySignatureToAdd = new KeySignature(0L, 0L, Integer.parseInt(keySignatureToAddStringSplit[0]),
                Integer.parseInt(keySignatureToAddStringSplit[1]));
        AppState.scoreView.insertNotation(Score.selectedBarNumber, 10100, keySignatureToAdd);
    }

    /**
     * Inserts the key signature from parts 0 and 1 of notationExtra and returns a row with the two
     * pairs swapped. Example: "aYYbYYcYYd" inserts (a, b) and returns "cYYdYYaYYb", so the next
     * replay inserts (c, d). The location fields are copied unscaled, exactly as stored, and the
     * row ends in -1. No lookup of an existing signature is made.
     */
    private static String replaceKeySignature(String[] deletedNotationArray) {
        Score.selectedBarNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        AppState.voiceNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        PointF noteForKeySignatureChangeLocation = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        AppState.scoreView.anchorPoint = noteForKeySignatureChangeLocation;
        String[] keySignatureToAddStringSplit =
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")].split("YY");
        KeySignature keySignatureToAdd = new KeySignature(0L, 0L, Integer.parseInt(keySignatureToAddStringSplit[0]),
                Integer.parseInt(keySignatureToAddStringSplit[1]));
        AppState.scoreView.insertNotation(Score.selectedBarNumber, 10100, keySignatureToAdd);
        String historyDetails = keySignatureToAddStringSplit[2] + "YY" + keySignatureToAddStringSplit[3] + "YY"
                + keySignatureToAddStringSplit[0] + "YY" + keySignatureToAddStringSplit[1];
        return deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")] + "_"
                + deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")] + "_10100_"
                + historyDetails + "_"
                + deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")] + "_"
                + deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")] + "_-1";
    }

    /**
     * Marks the key signature (kind 10100) at the row's place and relayouts its stave. When
     * keySignatureAffectsAll is set, every stave is relayouted with flags (true, true, false). A
     * missing signature sets undoNotCompleted.
     */
    private static void deleteKeySignature2(String[] insertedNotationArray) {
        Score.getScore().clearSelection();
        PointF pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        Notation notationSelectionKeySignature = Score.findNotationIgnoringPitch(pointToScrollTo, 10100,
                Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
        if (notationSelectionKeySignature != null) {
            notationSelectionKeySignature.visible = true;
            Score.getScore().getStaveNumbered(Integer.parseInt(
                    insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                    .relayout(true, false, false);
            if (AppState.keySignatureAffectsAll) {
                for (int j = 0; j < Score.getScore().staves.size(); j++) {
                    Score.getScore().staves.get(j).relayout(true, true, false);
                }
            }
            // The flag is cleared on the success path only. A miss leaves it as it was.
            AppState.keySignatureAffectsAll = false;
            if (AppState.scoreAsPages) {
                Notation anchorNotation = Score.getScore().getStaveNumbered(Integer.parseInt(
                        insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                        .anchorNotationAt(notationSelectionKeySignature.voice, notationSelectionKeySignature.position.x);
                if (anchorNotation != null) {
                    pointToScrollTo = anchorNotation.anchor;
                    Score.currentPageNumber = anchorNotation.groupStart;
                } else {
                    pointToScrollTo = notationSelectionKeySignature.anchor;
                    Score.currentPageNumber = notationSelectionKeySignature.groupStart;
                }
            }
        } else {
            Log.e("History", "deleteKeySignature() :: notationSelectionKeySignature " +
                    "was null when keySignatureToDeleteLocation.x = " +
                    pointToScrollTo.x + " and keySignatureToDeleteLocation.y = " +
                    pointToScrollTo.y + " Fix!!!");
            AppState.undoNotCompleted = true;
            pointToScrollTo = null;
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "deleteKeySignature() :: Any of " +
                    "!AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or notationToScrollTo = " + pointToScrollTo +
                    ", so undo add key signature did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * Inserts a time signature (kind 10200) built as a Bar from the four "YY" parts of
     * notationExtra, with zeros for the first two arguments.
     */
    private static void addTimeSignature(String[] deletedNotationArray) {
        Score.selectedBarNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
        AppState.voiceNumber = Integer.parseInt(
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
        PointF noteForTimeSignatureChangeLocation = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        AppState.scoreView.anchorPoint = noteForTimeSignatureChangeLocation;
        String[] deletedNotationSplitStringSplit =
                deletedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")].split("YY");
        Bar bar = new Bar(0L, 0L, Integer.parseInt(deletedNotationSplitStringSplit[0]),
                Integer.parseInt(deletedNotationSplitStringSplit[1]),
                Integer.parseInt(deletedNotationSplitStringSplit[2]),
                Integer.parseInt(deletedNotationSplitStringSplit[3]));
        AppState.scoreView.insertNotation(Score.selectedBarNumber, 10200, bar);
    }

    /**
     * Same as deleteKeySignature2 for kind 10200. When timeSignatureAffectsAll is set, every stave
     * is relayouted with flags (true, false, true), and the flag is then cleared.
     */
    private static void deleteTimeSignature2(String[] insertedNotationArray) {
        Score.getScore().clearSelection();
        PointF pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                Float.parseFloat(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
        Notation notationSelectionTimeSignature = Score.findNotationIgnoringPitch(pointToScrollTo, 10200,
                Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                Integer.parseInt(insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
        if (notationSelectionTimeSignature != null) {
            notationSelectionTimeSignature.visible = true;
            Score.getScore().getStaveNumbered(Integer.parseInt(
                    insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                    .relayout(true, false, false);
            if (AppState.timeSignatureAffectsAll) {
                for (int j = 0; j < Score.getScore().staves.size(); j++) {
                    Score.getScore().staves.get(j).relayout(true, false, true);
                }
            }
            AppState.timeSignatureAffectsAll = false;
            if (AppState.scoreAsPages) {
                Notation anchorNotation = Score.getScore().getStaveNumbered(Integer.parseInt(
                        insertedNotationArray[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                        .anchorNotationAt(notationSelectionTimeSignature.voice, notationSelectionTimeSignature.position.x);
                if (anchorNotation != null) {
                    pointToScrollTo = anchorNotation.anchor;
                    Score.currentPageNumber = anchorNotation.groupStart;
                } else {
                    pointToScrollTo = notationSelectionTimeSignature.anchor;
                    Score.currentPageNumber = notationSelectionTimeSignature.groupStart;
                }
            }
        } else {
            Log.e("History", "deleteTimeSignature() :: notationSelectionTimeSignature " +
                    "was null when timeSignatureToDeleteLocation.x = " +
                    pointToScrollTo.x + " and timeSignatureToDeleteLocation.y = " +
                    pointToScrollTo.y + " Fix!!!");
            AppState.undoNotCompleted = true;
            pointToScrollTo = null;
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null) {
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "deleteTimeSignature() :: Any of " +
                    "!AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or notationToScrollTo = " + pointToScrollTo +
                    ", so undo add time signature did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
    }

    /**
     * Ties notations in pairs of rows. Odd-numbered rows are searched into notation2 and
     * even-numbered rows into notation1, both by pitch. After each pair, the left notation gets
     * 10500 and the right gets 10501, each list is normalised with 0 or 1, and the tie drawing for
     * the current view mode is updated. A missing notation ends the call with the flag set.
     */
    private static void addTie2(String[] deletedNotationArray) {
        Notation notation1 = null;
        int notationDeleteCounter = 0;
        Notation notation2 = null;
        for (String s : deletedNotationArray) {
            notationDeleteCounter++;
            String[] rowSplit = s.split("_");
            Score.getScore().clearSelection();
            PointF notationLocation = ScoreAppUtil.scalePoint(new PointF(
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
            if (notationDeleteCounter % 2 == 1) {
                notation2 = Score.findNotation(notationLocation, 0,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
            } else {
                notation1 = Score.findNotation(notationLocation, 0,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
            }
            if (notationDeleteCounter % 2 == 0) {
                if (notation2 == null || notation1 == null) {
                    Log.e("History", "addTie() :: notation1 and/or notation2 " +
                            "were/was null. Fix!!!");
                    AppState.undoNotCompleted = true;
                    Score.getScore().clearSelection();
                    return;
                }
                notation2.visible = true;
                notation1.visible = true;
                // Example: rows at x 40 then x 20 fill notation2 with x 40 and notation1 with x
                // 20, so notation1 gets 10500 and notation2 gets 10501. Equal x adds no mark.
                if (notation2.position.x < notation1.position.x) {
                    // A null list is replaced by a new one holding the mark. An existing list gets
                    // the mark through addDecoration with true.
                    if (notation2.drawCommands == null) {
                        List<Integer> commands1 = new ArrayList<>();
                        commands1.add(Integer.valueOf(10500));
                        notation2.drawCommands = commands1;
                    } else {
                        notation2.addDecoration(10500, true);
                    }
                    if (notation1.drawCommands == null) {
                        List<Integer> commands2 = new ArrayList<>();
                        commands2.add(Integer.valueOf(10501));
                        notation1.drawCommands = commands2;
                    } else {
                        notation1.addDecoration(10501, true);
                    }
                    notation2.drawCommands = Notation.normalizeDecorations(notation2.drawCommands, 0);
                    notation1.drawCommands = Notation.normalizeDecorations(notation1.drawCommands, 1);
                    if (AppState.scoreAsPages) {
                        Notation.updatePageTieDrawing(notation2, notation1);
                    } else {
                        Notation.updateTieDrawing(notation2, notation1);
                    }
                    // Only the final pair scrolls, and it scrolls to the left notation.
                    if (notationDeleteCounter == deletedNotationArray.length) {
                        if (AppState.scoreAsPages) {
                            Score.currentPageNumber = notation2.groupStart;
                            HistoryUtil.scrollToPoint(notation2.anchor);
                        } else {
                            HistoryUtil.scrollToPoint(notation2.position);
                        }
                    }
                } else if (notation2.position.x > notation1.position.x) {
                    if (notation1.drawCommands == null) {
                        List<Integer> commands1 = new ArrayList<>();
                        commands1.add(Integer.valueOf(10500));
                        notation1.drawCommands = commands1;
                    } else {
                        notation1.addDecoration(10500, true);
                    }
                    if (notation2.drawCommands == null) {
                        List<Integer> commands2 = new ArrayList<>();
                        commands2.add(Integer.valueOf(10501));
                        notation2.drawCommands = commands2;
                    } else {
                        notation2.addDecoration(10501, true);
                    }
                    notation1.drawCommands = Notation.normalizeDecorations(notation1.drawCommands, 0);
                    notation2.drawCommands = Notation.normalizeDecorations(notation2.drawCommands, 1);
                    if (AppState.scoreAsPages) {
                        Notation.updatePageTieDrawing(notation1, notation2);
                    } else {
                        Notation.updateTieDrawing(notation1, notation2);
                    }
                    if (notationDeleteCounter == deletedNotationArray.length) {
                        if (AppState.scoreAsPages) {
                            Score.currentPageNumber = notation1.groupStart;
                            HistoryUtil.scrollToPoint(notation1.anchor);
                        } else {
                            HistoryUtil.scrollToPoint(notation1.position);
                        }
                    }
                }
                Score.getScore().clearSelection();
            }
        }
    }

    /**
     * Uses the same pairing as addTie2, and each found pair is passed to
     * Score.deleteTieFromSelection. After the last pair the pages are refreshed. The view scrolls
     * to notation2's anchor in page mode, or otherwise to the last row's scaled point.
     */
    private static void deleteTie2(String[] deletedNotationArray) {
        Notation notation1 = null;
        int notationDeleteCounter = 0;
        Notation notation2 = null;
        for (String s : deletedNotationArray) {
            notationDeleteCounter++;
            String[] rowSplit = s.split("_");
            Score.getScore().clearSelection();
            PointF notationLocation = ScoreAppUtil.scalePoint(new PointF(
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
            if (notationDeleteCounter % 2 == 1) {
                notation2 = Score.findNotation(notationLocation, 0,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
            } else {
                notation1 = Score.findNotation(notationLocation, 0,
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                        Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
            }
            if (notationDeleteCounter % 2 == 0) {
                if (notation2 == null || notation1 == null) {
                    Log.e("History", "deleteTie() :: notation1 and/or notation2 " +
                            "were/was null. Fix!!!");
                    AppState.undoNotCompleted = true;
                    Score.getScore().clearSelection();
                    return;
                }
                notation2.visible = true;
                notation1.visible = true;
                ArrayList<Notation> notationsToUntie = new ArrayList<>();
                notationsToUntie.add(notation2);
                notationsToUntie.add(notation1);
                Score.getScore().deleteTieFromSelection(notationsToUntie);
                if (notationDeleteCounter == deletedNotationArray.length) {
                    Score.refreshPages();
                    if (AppState.scoreAsPages) {
                        Score.currentPageNumber = notation2.groupStart;
                        HistoryUtil.scrollToPoint(notation2.anchor);
                    } else {
                        HistoryUtil.scrollToPoint(notationLocation);
                    }
                }
                Score.getScore().clearSelection();
            }
        }
    }

    /**
     * Inserts every pasted notation again from its encoded row. Tuplet notes (extra above 220110)
     * are gathered in member order as insertNotation does and inserted together, with their stored
     * kind, once the group is complete. Plain notes, and rests other than whole-bar ones, go
     * through restoreNotation, and other rows are skipped. A failed insertion marks everything
     * pasted so far, relayouts the stave and sets undoNotCompleted.
     */
    private static void pasteNotations(String[] pasteToInsertArray) {
        AppState.currentEditAction = 80;
        List<String> tupletArray = new ArrayList<>();
        List<Notation> pastedNotations = new ArrayList<>();
        int tupletCounter = 0;
        for (String pArr : pasteToInsertArray) {
            String[] rowSplit;
            if (pArr.contains("QQQ")) {
                rowSplit = HistoryUtil.expandPlaceholders(pArr).split("_");
            } else {
                rowSplit = pArr.split("_");
            }
            if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) == 0) {
                if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) > 220110) {
                    // A new list sized for the group is made only at a group's first member.
                    // tupletCounter counts the members gathered so far.
                    if (tupletCounter == 0) {
                        int tupletSize = TupletHelper.getTupletValues2(Integer.parseInt(
                                rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))
                                .get(TupletHelper.valueKeys[0]);
                        tupletArray = new ArrayList<>(tupletSize);
                        for (int i = 0; i < tupletSize; i++) {
                            tupletArray.add(i, "");
                        }
                    }
                    HashMap<String, Integer> tupletValues = TupletHelper.getTupletValues2(Integer.parseInt(
                            rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                    // Rows are kept raw and are expanded again at insertion.
                    tupletArray.set(tupletValues.get(TupletHelper.valueKeys[3]) - 1, pArr);
                    tupletCounter++;
                    // The group is inserted as soon as the count equals its size. The list and
                    // counter then reset for the next group.
                    if (tupletCounter == tupletValues.get(TupletHelper.valueKeys[0])) {
                        int tupletAddedCounter = 0;
                        for (String tupletRow : tupletArray) {
                            String[] tupletSplitInRowFormatting;
                            if (tupletRow.contains("QQQ")) {
                                tupletSplitInRowFormatting = HistoryUtil.expandPlaceholders(tupletRow).split("_");
                            } else {
                                tupletSplitInRowFormatting = tupletRow.split("_");
                            }
                            AppState.insertingTuplet = true;
                            Score.selectedBarNumber = Integer.parseInt(
                                    tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]);
                            AppState.voiceNumber = Integer.parseInt(
                                    tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
                            PointF positionToInsert = ScoreAppUtil.scalePoint(new PointF(
                                    Float.parseFloat(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                    Float.parseFloat(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                            AppState.scoreView.anchorPoint = positionToInsert;
                            AppState.insertingIntoChord = false;
                            // Unlike insertNotation, the stored kind is passed and no layer shift
                            // is made first.
                            Notation newNotation = AppState.scoreView.insertNotation(Score.selectedBarNumber,
                                    Integer.parseInt(tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]),
                                    Integer.valueOf(Integer.parseInt(
                                            tupletSplitInRowFormatting[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")])));
                            if (newNotation == null) {
                                for (Notation pastedNotation : pastedNotations) {
                                    pastedNotation.visible = true;
                                }
                                Score.getScore().getStaveNumbered(Score.selectedBarNumber).relayout(true, false, false);
                                AppState.undoNotCompleted = true;
                                return;
                            }
                            newNotation.drawCommands = tupletSplitInRowFormatting.length > 8
                                    ? Notation.parseDecorations(tupletSplitInRowFormatting[
                                    ChangeCodes.ChangeIndexMap.indexByName.get("notationDecorations")]) : null;
                            newNotation.annotations = tupletSplitInRowFormatting.length > 20
                                    ? TextNonMidi.deserializeList(tupletSplitInRowFormatting[
                                    ChangeCodes.ChangeIndexMap.indexByName.get("notationTextDecorations")]) : null;
                            if (newNotation.annotations != null && !newNotation.annotations.isEmpty()) {
                                for (TextNonMidi annotationToHandle : newNotation.annotations) {
                                    annotationToHandle.applyChordStyle(
                                            Score.getScore().getStaveNumbered(Score.selectedBarNumber),
                                            newNotation, annotationToHandle);
                                }
                            }
                            // Tuplet members are marked visible directly, because this path does
                            // not go through restoreNotation.
                            newNotation.visible = true;
                            pastedNotations.add(newNotation);
                            AppState.insertingIntoChord = false;
                            tupletAddedCounter++;
                            if (tupletAddedCounter == tupletArray.size() - 1) {
                                AppState.insertingTuplet = false;
                            }
                        }
                        tupletArray.clear();
                        tupletCounter = 0;
                    }
                } else {
                    Notation note = restoreNotation(rowSplit);
                    if (note == null) {
                        for (Notation pastedNotation : pastedNotations) {
                            pastedNotation.visible = true;
                        }
                        Score.getScore().getStaveNumbered(Score.selectedBarNumber).relayout(true, false, false);
                        AppState.undoNotCompleted = true;
                        return;
                    }
                    pastedNotations.add(note);
                }
            } else if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) == 500
                    && Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) != 520) {
                // restoreNotation puts back the rest's marks too: a hidden whole-bar rest keeps its 521.
                Notation restNotation = restoreNotation(rowSplit);
                if (restNotation == null) {
                    for (Notation pastedNotation : pastedNotations) {
                        pastedNotation.visible = true;
                    }
                    Score.getScore().getStaveNumbered(Score.selectedBarNumber).relayout(true, false, false);
                    AppState.undoNotCompleted = true;
                    return;
                }
                pastedNotations.add(restNotation);
            }
        }
        // On success the selection is cleared and the action reset. The early returns leave the
        // action at 80, and applyUndoRedo resets it afterwards.
        Score.getScore().clearSelection();
        AppState.currentEditAction = -1;
    }

    /**
     * Marks every notation a paste inserted, working from the last row back to the first, then
     * relayouts the stave recorded last. currentEditAction is 81 during the call. Tuplets are
     * handled when their last member's row appears, as in deleteTuplet2. Notes follow deleteNote2
     * without the tie walk, and rests follow deleteRest2. Any miss sets undoNotCompleted.
     */
    private static void deletePaste2(String[] pasteToDeleteArray) {
        AppState.currentEditAction = 81;
        PointF pointToScrollTo = null;
        Score.getScore().clearSelection();
        int staveNumber = -1;
        // Arrays.asList returns a view of the array, so the reverse also reverses the caller's
        // array in place.
        List<String> pasteToDeleteArrayAsList = Arrays.asList(pasteToDeleteArray);
        Collections.reverse(pasteToDeleteArrayAsList);
        List<Notation> deletedNotations = new ArrayList<>();
        for (String pArr : pasteToDeleteArrayAsList) {
            String[] rowSplit;
            if (pArr.contains("QQQ")) {
                rowSplit = HistoryUtil.expandPlaceholders(pArr).split("_");
            } else {
                rowSplit = pArr.split("_");
            }
            if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) == 0) {
                if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) > 220110) {
                    HashMap<String, Integer> tupletValues = TupletHelper.getTupletValues2(Integer.parseInt(
                            rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                    if (tupletValues.get(TupletHelper.valueKeys[3]) == tupletValues.get(TupletHelper.valueKeys[0])) {
                        tupletValues = TupletHelper.getTupletValues2(Integer.parseInt(
                                rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]));
                        ArrayList<Notation> allNotationsInTupletWithTupletGroupId = TupletHelper.sortNotations(
                                TupletHelper.getNotationsInTuplet(
                                        TupletHelper.getTupletGroupId(Integer.valueOf(Integer.parseInt(
                                                rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]))),
                                        Score.getScore().getStaveNumbered(Integer.parseInt(
                                                rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))));
                        if (allNotationsInTupletWithTupletGroupId.size() != tupletValues.get(TupletHelper.valueKeys[0])) {
                            Log.e("History", "deletePaste() :: allNotationsInTupletWithTupletGroupId.size() != tupletValues.get(Tuplet.TUPLET_VALUES_NAMES[0]). Fix!!!");
                            AppState.undoNotCompleted = true;
                            break;
                        }
                        Stave stave = Score.getScore().getStaveNumbered(allNotationsInTupletWithTupletGroupId.get(0).staveIndex);
                        staveNumber = stave.selectedIndex;
                        int tupletNotationCounter = 0;
                        for (Notation deletedNotation : allNotationsInTupletWithTupletGroupId) {
                            // Extras are set to -1 and the members marked. Unlike deleteTuplet2,
                            // no rows are written.
                            stave.setNotationExtra(deletedNotation, Integer.valueOf(-1));
                            deletedNotation.visible = true;
                            deletedNotations.add(deletedNotation);
                            // Only the first member of each group sets the scroll target.
                            if (++tupletNotationCounter == 1) {
                                if (AppState.scoreAsPages) {
                                    Notation nn = stave.anchorNotationAt(deletedNotation.voice, deletedNotation.position.x);
                                    if (nn != null) {
                                        if (Score.currentPageNumber != nn.groupStart) {
                                            pointToScrollTo = nn.anchor;
                                            Score.currentPageNumber = nn.groupStart;
                                        } else {
                                            pointToScrollTo = nn.anchor;
                                        }
                                    } else {
                                        pointToScrollTo = deletedNotation.anchor;
                                    }
                                } else {
                                    pointToScrollTo = ScoreAppUtil.scalePoint(new PointF(
                                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                                }
                            }
                        }
                    }
                } else {
                    PointF noteToPasteLocation = ScoreAppUtil.scalePoint(new PointF(
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                    // Notes are matched by pitch first. The retries follow deleteNote2.
                    Notation noteWithPaste = Score.findNotation(noteToPasteLocation, 0,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                    if (noteWithPaste != null) {
                        noteWithPaste.visible = true;
                        deletedNotations.add(noteWithPaste);
                        staveNumber = noteWithPaste.staveIndex;
                        if (AppState.scoreAsPages) {
                            Notation nn = Score.getScore().getStaveNumbered(
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                    .anchorNotationAt(noteWithPaste.voice, noteWithPaste.position.x);
                            if (nn != null) {
                                if (Score.currentPageNumber != nn.groupStart) {
                                    pointToScrollTo = nn.anchor;
                                    Score.currentPageNumber = nn.groupStart;
                                } else {
                                    pointToScrollTo = nn.anchor;
                                }
                            } else {
                                pointToScrollTo = noteWithPaste.anchor;
                            }
                        } else {
                            pointToScrollTo = noteToPasteLocation;
                        }
                    } else {
                        Notation retriedNote;
                        if (Boolean.parseBoolean(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("noteInChord")])) {
                            noteToPasteLocation.y -= Notation.sizeQ * 0.3F;
                            retriedNote = Score.findNotationIgnoringPitch(noteToPasteLocation, 0,
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                        } else {
                            noteToPasteLocation = ScoreAppUtil.scalePoint(new PointF(
                                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                                    Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                            retriedNote = Score.findNotationIgnoringPitch(noteToPasteLocation, 0,
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                        }
                        if (retriedNote == null) {
                            Log.e("History", "deletePaste() :: notationSelection " +
                                    "was null when notationToDeleteLocation.x = " +
                                    noteToPasteLocation.x + " and notationToDeleteLocation.y = " +
                                    noteToPasteLocation.y + " Fix!!!");
                            AppState.undoNotCompleted = true;
                            break;
                        }
                        retriedNote.visible = true;
                        deletedNotations.add(retriedNote);
                        staveNumber = retriedNote.staveIndex;
                        if (AppState.scoreAsPages) {
                            Notation nn = Score.getScore().getStaveNumbered(
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                    .anchorNotationAt(retriedNote.voice, retriedNote.position.x);
                            if (nn != null) {
                                if (Score.currentPageNumber != nn.groupStart) {
                                    pointToScrollTo = nn.anchor;
                                    Score.currentPageNumber = nn.groupStart;
                                } else {
                                    pointToScrollTo = nn.anchor;
                                }
                            } else {
                                pointToScrollTo = retriedNote.anchor;
                            }
                        } else {
                            pointToScrollTo = noteToPasteLocation;
                        }
                    }
                }
            } else if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) == 500) {
                // Whole-bar rest row: the notation after the rest in the voice is the one marked.
                if (Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationExtra")]) == 520) {
                    Stave stave = Score.getScore().getStaveNumbered(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]));
                    PointF notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                    Notation restNotation = stave.wholeBarRestAt(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            notationToDeleteLocation.x);
                    Notation notationSelectionNote = stave.nextNotationInVoice(
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                            restNotation.position.x);
                    if (notationSelectionNote != null) {
                        notationSelectionNote.visible = true;
                        deletedNotations.add(notationSelectionNote);
                        staveNumber = stave.selectedIndex;
                        if (AppState.scoreAsPages) {
                            Notation nn = stave.anchorNotationAt(notationSelectionNote.voice, notationSelectionNote.position.x);
                            if (nn != null) {
                                if (Score.currentPageNumber != nn.groupStart) {
                                    pointToScrollTo = nn.anchor;
                                    Score.currentPageNumber = nn.groupStart;
                                } else {
                                    pointToScrollTo = nn.anchor;
                                }
                            } else {
                                pointToScrollTo = notationSelectionNote.anchor;
                            }
                        } else {
                            pointToScrollTo = notationToDeleteLocation;
                        }
                    } else {
                        Log.e("History", "deletePaste() :: notationSelectionNote was null " +
                                "(for a whole bar rest) when notationToDeleteLocation.x = " +
                                notationToDeleteLocation.x + " and notationToDeleteLocation.y = " +
                                notationToDeleteLocation.y + " Fix!!!");
                        AppState.undoNotCompleted = true;
                    }
                } else {
                    PointF notationToDeleteLocation = ScoreAppUtil.scalePoint(new PointF(
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                            Float.parseFloat(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                    // Other rests are searched two units below the stored y, and retried by x at
                    // the original y.
                    notationToDeleteLocation.y += Stave.unitSize * 2.0F;
                    Notation notationSelectionNote = Score.findNotationIgnoringPitch(notationToDeleteLocation, 500,
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]));
                    if (notationSelectionNote != null) {
                        notationSelectionNote.visible = true;
                        deletedNotations.add(notationSelectionNote);
                        staveNumber = notationSelectionNote.staveIndex;
                        if (AppState.scoreAsPages) {
                            Notation nn = Score.getScore().getStaveNumbered(
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                    .anchorNotationAt(notationSelectionNote.voice, notationSelectionNote.position.x);
                            if (nn != null) {
                                if (Score.currentPageNumber != nn.groupStart) {
                                    pointToScrollTo = nn.anchor;
                                    Score.currentPageNumber = nn.groupStart;
                                } else {
                                    pointToScrollTo = nn.anchor;
                                }
                            } else {
                                pointToScrollTo = notationSelectionNote.anchor;
                            }
                        } else {
                            pointToScrollTo = notationToDeleteLocation;
                        }
                    } else {
                        notationToDeleteLocation.y -= Stave.unitSize * 2.0F;
                        // Drawing sets a rest's box to its glyph, so the rest is found by its x.
                        Notation retriedRest = Score.getScore().getStaveNumbered(
                                Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                .nextNotationInVoice(Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]),
                                notationToDeleteLocation.x - Notation.boundsPadding);
                        if (retriedRest == null || retriedRest.kind != 500) {
                            Log.e("History", "deletePaste() :: notationSelection " +
                                    "was null (using original Y) when notationToDeleteLocation.x = " +
                                    notationToDeleteLocation.x +
                                    " and notationToDeleteLocation.y = " + notationToDeleteLocation.y +
                                    " Fix!!!");
                            AppState.undoNotCompleted = true;
                            break;
                        }
                        retriedRest.visible = true;
                        deletedNotations.add(retriedRest);
                        staveNumber = retriedRest.staveIndex;
                        if (AppState.scoreAsPages) {
                            Notation nn = Score.getScore().getStaveNumbered(
                                    Integer.parseInt(rowSplit[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]))
                                    .anchorNotationAt(retriedRest.voice, retriedRest.position.x);
                            if (nn != null) {
                                if (Score.currentPageNumber != nn.groupStart) {
                                    pointToScrollTo = nn.anchor;
                                    Score.currentPageNumber = nn.groupStart;
                                } else {
                                    pointToScrollTo = nn.anchor;
                                }
                            } else {
                                pointToScrollTo = retriedRest.anchor;
                            }
                        } else {
                            pointToScrollTo = notationToDeleteLocation;
                        }
                    }
                }
            }
        }
        // Here the stave is relayouted before the scroll, the opposite of the order in
        // deleteNote2.
        if (!AppState.undoNotCompleted && staveNumber > -1 && pointToScrollTo != null) {
            Score.getScore().getStaveNumbered(staveNumber).relayout(true, false, false);
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "deletePaste() :: " +
                    "Any or all !AppState.undoNotCompleted = " + !AppState.undoNotCompleted +
                    " or staveNumber = " + staveNumber +
                    " or pointToScrollTo = " + pointToScrollTo +
                    ", so undo paste (delete) did not succeed. Fix!!!");
            Score.getScore().clearSelection();
            AppState.undoNotCompleted = true;
        }
        AppState.currentEditAction = -1;
    }

    /**
     * Applies the tempo in part 0 and the text in part 1 of the updateTempo field through
     * Score.changeTempo. It returns a row whose tempo field lists parts 2, 3, 0 and 1, so the next
     * replay applies the other pair. The row starts with "0_0_" and fills fifteen fields with QQ.
     * The view then scrolls to the tempo mark before the end of stave 0, on page 1.
     */
    private static String updateTempo2(String[] tempoUpdated) {
        StringBuilder tempToReturn = new StringBuilder();
        if (Score.instance.getStaveNumbered(0) != null) {
            String[] tempoUpdatedSplit =
                    tempoUpdated[ChangeCodes.ChangeIndexMap.indexByName.get("updateTempo")].split("YY");
            float selectedTempo = Float.parseFloat(tempoUpdatedSplit[0]);
            String newTempoText = tempoUpdatedSplit[1];
            Score.changeTempo(selectedTempo, newTempoText);
            // Example: "90.0YYslowYY120YYfast" applies 90.0 with "slow" and returns
            // "120.0YYfastYY90.0YYslow". Part 2 passes through Float.parseFloat, so "120" is
            // written as "120.0".
            tempToReturn.append(0).append("_").append(0).append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append("QQ").append("_")
                              .append(Float.parseFloat(tempoUpdatedSplit[2])).append("YY")
                              .append(tempoUpdatedSplit[3]).append("YY")
                              .append(selectedTempo).append("YY")
                              .append(newTempoText);
            Stave stave = Score.getScore().staves.get(0);
            // A tempo notation must exist before the end of stave 0, because its position is read
            // at once.
            Notation notation = stave.getPrecedingTempoNotation(stave, Float.MAX_VALUE);
            Score.currentPageNumber = 1;
            HistoryUtil.scrollToPoint(notation.position);
            Score.getScore().clearSelection();
        } else {
            Log.e("History", "updateTempo() :: Score.score.getStaveNumbered(0) was null. Fix!!!");
            // Without a first stave nothing is applied, and the empty result makes the write-back
            // fail.
            AppState.undoNotCompleted = true;
        }
        return tempToReturn.toString();
    }

    /**
     * A scoreAsPages field of 1 switches to continuous layout and refreshes it. Any other value
     * switches to pages and refreshes them.
     */
    private static void setScoreAsPages(String[] scoreAsPagesChangedArray) {
        if (Integer.parseInt(scoreAsPagesChangedArray[ChangeCodes.ChangeIndexMap.indexByName.get("scoreAsPages")]) == 1) {
            AppState.scoreAsPages = false;
            Score.refreshLayout();
        } else {
            AppState.scoreAsPages = true;
            Score.refreshPages();
        }
    }

    /**
     * Puts lyrics back on the note rows of a group and returns rows for the next replay. The
     * lyricsChange field splits on "YY": part 0 is the lyric number and part 1 the text or "JJ".
     * "JJ" rows go to the joined list, and the other rows go to the added list with their texts
     * joined. Notes are found by pitch, then without pitch, then 0.3 sizeQ higher.
     * Score.addReplaceLyrics and Score.addJoinedLyrics apply the two lists, and the view scrolls
     * to the lyric line.
     */
    private static String changeLyrics(String[] lyricsChangeArray) {
        AppState.currentEditAction = 120;
        Score.getScore().clearSelection();
        StringBuilder tempToReturn = new StringBuilder();
        PointF pointToScrollTo = null;
        String lyricToChange = "";
        int lyricNumber = -1;
        ArrayList<Notation> joinedLyricNotes = new ArrayList<>();
        ArrayList<Notation> addedLyricNotes = new ArrayList<>();
        ArrayList<ArrayList<Object>> allJoinedAddedLyricNotesArray = new ArrayList<>();
        ArrayList<ArrayList<Object>> allAddedLyricNotesArray = new ArrayList<>();
        for (String senc : lyricsChangeArray) {
            String[] senArr;
            if (senc.contains("QQQ")) {
                senArr = HistoryUtil.expandPlaceholders(senc).split("_");
            } else {
                senArr = senc.split("_");
            }
            // Rows of kinds other than 0 are skipped and leave the scroll target unchanged.
            if (Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) == 0) {
                String[] lyricToChangeInRowFormatSplit =
                        senArr[ChangeCodes.ChangeIndexMap.indexByName.get("lyricsChange")].split("YY");
                boolean lyricsTiedThrough;
                if (lyricToChangeInRowFormatSplit[1].equals("JJ")) {
                    lyricsTiedThrough = true;
                } else {
                    // Each text is prefixed with a space, so the result starts with one. Example:
                    // texts "la" and "di" give " la di".
                    lyricToChange = lyricToChange + " " + lyricToChangeInRowFormatSplit[1];
                    lyricsTiedThrough = false;
                }
                // The lyric number kept is the last note row's.
                lyricNumber = Integer.parseInt(lyricToChangeInRowFormatSplit[0]);
                int notationInserted = Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]);
                AppState.voiceNumber = Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
                PointF notationToChangeLyricLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                Notation notationToChange = Score.findNotation(notationToChangeLyricLocation, notationInserted,
                        Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        AppState.voiceNumber,
                        Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                if (notationToChange != null) {
                    notationToChange.visible = true;
                    // Each entry pairs the notation with its split field, for building the output
                    // rows.
                    ArrayList<Object> tempAdd = new ArrayList<>(2);
                    if (lyricsTiedThrough) {
                        tempAdd.add(0, notationToChange);
                        tempAdd.add(1, lyricToChangeInRowFormatSplit);
                        allJoinedAddedLyricNotesArray.add(tempAdd);
                        joinedLyricNotes.add(notationToChange);
                    } else {
                        tempAdd.add(0, notationToChange);
                        tempAdd.add(1, lyricToChangeInRowFormatSplit);
                        allAddedLyricNotesArray.add(tempAdd);
                        addedLyricNotes.add(notationToChange);
                    }
                    if (AppState.scoreAsPages) {
                        pointToScrollTo = notationToChange.anchor;
                        Score.currentPageNumber = notationToChange.groupStart;
                    } else {
                        pointToScrollTo = notationToChangeLyricLocation;
                    }
                } else {
                    Notation nn = Score.findNotationIgnoringPitch(notationToChangeLyricLocation, notationInserted,
                            Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            AppState.voiceNumber);
                    if (nn != null) {
                        nn.visible = true;
                        ArrayList<Object> tempAdd = new ArrayList<>(2);
                        if (lyricsTiedThrough) {
                            tempAdd.add(0, nn);
                            tempAdd.add(1, lyricToChangeInRowFormatSplit);
                            allJoinedAddedLyricNotesArray.add(tempAdd);
                            joinedLyricNotes.add(nn);
                        } else {
                            tempAdd.add(0, nn);
                            tempAdd.add(1, lyricToChangeInRowFormatSplit);
                            allAddedLyricNotesArray.add(tempAdd);
                            addedLyricNotes.add(nn);
                        }
                        if (AppState.scoreAsPages) {
                            notationToChangeLyricLocation = nn.anchor;
                            Score.currentPageNumber = nn.groupStart;
                        }
                        pointToScrollTo = notationToChangeLyricLocation;
                    } else {
                        notationToChangeLyricLocation.y -= Notation.sizeQ * 0.3F;
                        Notation noteInChord = Score.findNotationIgnoringPitch(notationToChangeLyricLocation, notationInserted,
                                Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                AppState.voiceNumber);
                        if (noteInChord != null) {
                            noteInChord.visible = true;
                            ArrayList<Object> tempAdd = new ArrayList<>(2);
                            if (lyricsTiedThrough) {
                                tempAdd.add(0, noteInChord);
                                tempAdd.add(1, lyricToChangeInRowFormatSplit);
                                allJoinedAddedLyricNotesArray.add(tempAdd);
                                joinedLyricNotes.add(noteInChord);
                            } else {
                                tempAdd.add(0, noteInChord);
                                tempAdd.add(1, lyricToChangeInRowFormatSplit);
                                allAddedLyricNotesArray.add(tempAdd);
                                addedLyricNotes.add(noteInChord);
                            }
                            if (AppState.scoreAsPages) {
                                notationToChangeLyricLocation = noteInChord.anchor;
                                Score.currentPageNumber = noteInChord.groupStart;
                            }
                            pointToScrollTo = notationToChangeLyricLocation;
                        } else {
                            Log.e("History", "addChangeDeleteLyrics() :: " +
                                    "notationSelection was null when notationToChangeLyricLocation = " +
                                    notationToChangeLyricLocation + ". Fix!!!");
                            AppState.undoNotCompleted = true;
                        }
                    }
                }
            }
        }
        // Added lyrics are applied only with non-empty text, a lyric number above 0 and at least
        // one added note.
        if (!lyricToChange.isEmpty() && lyricNumber > 0 && !addedLyricNotes.isEmpty()) {
            Score.addReplaceLyrics(lyricToChange, lyricNumber, addedLyricNotes);
            int counter = 0;
            for (ArrayList<Object> dnArr : allAddedLyricNotesArray) {
                Notation givenNote = (Notation) dnArr.get(0);
                String[] givenNoteData = (String[]) dnArr.get(1);
                // The new part 1 is the old part 2, and the new part 2 is the old part 1. Example:
                // "1YYlaYYdi" becomes "1YYdiYYla", so the next replay applies "di".
                String newHistoryPartToAdd = lyricNumber + "YY" + givenNoteData[2] + "YY" + givenNoteData[1];
                tempToReturn.append(givenNote.staveIndex + "_" + givenNote.voice + "_" + givenNote.kind + "_QQ_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.x) + "_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.y) + "_" + givenNote.index + "_QQQ12_"
                        + newHistoryPartToAdd);
                counter++;
                // The separator test compares a counter for this list with the total number of
                // input rows, skipped rows included.
                if (counter < lyricsChangeArray.length) {
                    tempToReturn.append("XX");
                }
            }
        }
        // Joined notes need only a lyric number above 0.
        if (lyricNumber > 0 && !joinedLyricNotes.isEmpty()) {
            Score.addJoinedLyrics(lyricNumber, joinedLyricNotes);
            int counter = 0;
            for (ArrayList<Object> dnArr : allJoinedAddedLyricNotesArray) {
                Notation givenNote = (Notation) dnArr.get(0);
                String[] givenNoteData = (String[]) dnArr.get(1);
                String newHistoryPartToAdd = lyricNumber + "YY" + givenNoteData[2] + "YY" + givenNoteData[1];
                tempToReturn.append(givenNote.staveIndex + "_" + givenNote.voice + "_" + givenNote.kind + "_QQ_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.x) + "_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.y) + "_" + givenNote.index + "_QQQ12_"
                        + newHistoryPartToAdd);
                counter++;
                if (counter < lyricsChangeArray.length) {
                    tempToReturn.append("XX");
                }
            }
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null && !tempToReturn.toString().isEmpty()) {
            // Scroll to the lyric line of the stave
            if (AppState.scoreAsPages) {
                Stave stave = Score.findStaveOnPage(
                        Score.getScore().pages.get(Integer.valueOf(Score.currentPageNumber)), pointToScrollTo.y);
                // Lyric line y = clefBias × unitSize + thresholdY + lyricNumber × dotPad. Example:
                // clefBias 2, unitSize 10, thresholdY 300, lyric 2 and dotPad 25 give 370.
                pointToScrollTo.y = stave.clefBias * Stave.unitSize + stave.thresholdY + lyricNumber * Stave.dotPad;
            } else {
                Stave stave = Score.getScore().findStaveAtY(pointToScrollTo.y);
                pointToScrollTo.y = stave.clefBias * Stave.unitSize + stave.thresholdY + lyricNumber * Stave.dotPad;
            }
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "addChangeDeleteLyrics() :: Either " +
                    "AppState.undoNotCompleted was true or pointToScrollTo was null " +
                    "or historyDetailsUpdated.toString() was empty, so undo lyrics did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
        Score.getScore().clearSelection();
        AppState.currentEditAction = -1;
        return tempToReturn.toString();
    }

    /**
     * Uses the same scheme as changeLyrics for chord symbols. Part 0 of chordChange is the text or
     * "JJ", and texts are joined by single spaces with no leading space. Rows of kinds other than
     * 0 and 500 keep the previous scroll target. Score.addReplaceChords and Score.addJoinedChords
     * apply the two lists, and no chord number is involved.
     */
    private static String changeChords(String[] chordsChangeArray) {
        AppState.currentEditAction = 130;
        Score.getScore().clearSelection();
        StringBuilder tempToReturn = new StringBuilder();
        PointF pointToScrollTo = null;
        String chordToChange = "";
        ArrayList<Notation> joinedChordNotes = new ArrayList<>();
        ArrayList<Notation> addedChordNotes = new ArrayList<>();
        ArrayList<ArrayList<Object>> allJoinedChordsArray = new ArrayList<>();
        ArrayList<ArrayList<Object>> allAddedChordsArray = new ArrayList<>();
        for (String senc : chordsChangeArray) {
            String[] senArr;
            if (senc.contains("QQQ")) {
                senArr = HistoryUtil.expandPlaceholders(senc).split("_");
            } else {
                senArr = senc.split("_");
            }
            PointF notationToChangeChordLocation;
            if (Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) != 0
                    && Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]) != 500) {
                // A row that is neither a note nor a rest keeps the target, because
                // pointToScrollTo is reassigned from this value after the branch.
                notationToChangeChordLocation = pointToScrollTo;
            } else {
                String[] chordToChangeInRowFormatSplit =
                        senArr[ChangeCodes.ChangeIndexMap.indexByName.get("chordChange")].split("YY");
                boolean chordTiedThrough;
                if (chordToChangeInRowFormatSplit[0].equals("JJ")) {
                    chordTiedThrough = true;
                } else {
                    // Example: "C" then "G7" gives "C G7".
                    chordToChange = chordToChange.isEmpty()
                            ? chordToChangeInRowFormatSplit[0] : chordToChange + " " + chordToChangeInRowFormatSplit[0];
                    chordTiedThrough = false;
                }
                int notationInserted = Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationCode")]);
                AppState.voiceNumber = Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("voiceNumber")]);
                notationToChangeChordLocation = ScoreAppUtil.scalePoint(new PointF(
                        Float.parseFloat(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.x")]),
                        Float.parseFloat(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("notationLocation.y")])));
                Notation notationToChange = Score.findNotation(notationToChangeChordLocation, notationInserted,
                        Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                        AppState.voiceNumber,
                        Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("midiPitch")]));
                if (notationToChange != null) {
                    notationToChange.visible = true;
                    ArrayList<Object> tempAdd = new ArrayList<>(2);
                    if (chordTiedThrough) {
                        tempAdd.add(0, notationToChange);
                        tempAdd.add(1, chordToChangeInRowFormatSplit);
                        allJoinedChordsArray.add(tempAdd);
                        joinedChordNotes.add(notationToChange);
                    } else {
                        tempAdd.add(0, notationToChange);
                        tempAdd.add(1, chordToChangeInRowFormatSplit);
                        allAddedChordsArray.add(tempAdd);
                        addedChordNotes.add(notationToChange);
                    }
                    if (AppState.scoreAsPages) {
                        notationToChangeChordLocation = notationToChange.anchor;
                        Score.currentPageNumber = notationToChange.groupStart;
                    }
                } else {
                    Notation nn = Score.findNotationIgnoringPitch(notationToChangeChordLocation, notationInserted,
                            Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                            AppState.voiceNumber);
                    if (nn != null) {
                        nn.visible = true;
                        ArrayList<Object> tempAdd = new ArrayList<>(2);
                        if (chordTiedThrough) {
                            tempAdd.add(0, nn);
                            tempAdd.add(1, chordToChangeInRowFormatSplit);
                            allJoinedChordsArray.add(tempAdd);
                            joinedChordNotes.add(nn);
                        } else {
                            tempAdd.add(0, nn);
                            tempAdd.add(1, chordToChangeInRowFormatSplit);
                            allAddedChordsArray.add(tempAdd);
                            addedChordNotes.add(nn);
                        }
                        if (AppState.scoreAsPages) {
                            notationToChangeChordLocation = nn.anchor;
                            Score.currentPageNumber = nn.groupStart;
                        }
                    } else {
                        notationToChangeChordLocation.y -= Notation.sizeQ * 0.3F;
                        Notation noteInChord = Score.findNotationIgnoringPitch(notationToChangeChordLocation, notationInserted,
                                Integer.parseInt(senArr[ChangeCodes.ChangeIndexMap.indexByName.get("staveNumber")]),
                                AppState.voiceNumber);
                        if (noteInChord != null) {
                            noteInChord.visible = true;
                            ArrayList<Object> tempAdd = new ArrayList<>(2);
                            if (chordTiedThrough) {
                                tempAdd.add(0, noteInChord);
                                tempAdd.add(1, chordToChangeInRowFormatSplit);
                                allJoinedChordsArray.add(tempAdd);
                                joinedChordNotes.add(noteInChord);
                            } else {
                                tempAdd.add(0, noteInChord);
                                tempAdd.add(1, chordToChangeInRowFormatSplit);
                                allAddedChordsArray.add(tempAdd);
                                addedChordNotes.add(noteInChord);
                            }
                            if (AppState.scoreAsPages) {
                                notationToChangeChordLocation = noteInChord.anchor;
                                Score.currentPageNumber = noteInChord.groupStart;
                            }
                        } else {
                            Log.e("History", "addChangeDeleteChords() :: " +
                                    "notationSelection was null when notationToChangeChordLocation = " +
                                    notationToChangeChordLocation + ". Fix!!!");
                            AppState.undoNotCompleted = true;
                            // A miss keeps the previous target and sets the flag, and the loop
                            // goes on.
                            notationToChangeChordLocation = pointToScrollTo;
                        }
                    }
                }
            }
            pointToScrollTo = notationToChangeChordLocation;
        }
        // trim() rejects text made only of spaces.
        if (!chordToChange.trim().isEmpty() && !addedChordNotes.isEmpty()) {
            Score.addReplaceChords(chordToChange, addedChordNotes);
            int counter = 0;
            for (ArrayList<Object> cArr : allAddedChordsArray) {
                Notation givenNote = (Notation) cArr.get(0);
                String[] givenNoteData = (String[]) cArr.get(1);
                // The new part 0 is the old part 1, and the new part 1 is the old part 0. Example:
                // "CYYD" becomes "DYYC".
                String historyChordText = givenNoteData[1] + "YY" + givenNoteData[0];
                tempToReturn.append(givenNote.staveIndex + "_" + givenNote.voice + "_" + givenNote.kind + "_QQ_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.x) + "_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.y) + "_" + givenNote.index + "_QQQ13_"
                        + historyChordText);
                counter++;
                if (counter < chordsChangeArray.length) {
                    tempToReturn.append("XX");
                }
            }
        }
        if (!joinedChordNotes.isEmpty()) {
            Score.addJoinedChords(joinedChordNotes);
            int counter = 0;
            for (ArrayList<Object> cArr : allJoinedChordsArray) {
                Notation givenNote = (Notation) cArr.get(0);
                String[] givenNoteData = (String[]) cArr.get(1);
                String historyChordText = givenNoteData[1] + "YY" + givenNoteData[0];
                tempToReturn.append(givenNote.staveIndex + "_" + givenNote.voice + "_" + givenNote.kind + "_QQ_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.x) + "_"
                        + ScoreAppUtil.unscaleValue(givenNote.position.y) + "_" + givenNote.index + "_QQQ13_"
                        + historyChordText);
                counter++;
                if (counter < chordsChangeArray.length) {
                    tempToReturn.append("XX");
                }
            }
        }
        if (!AppState.undoNotCompleted && pointToScrollTo != null && !tempToReturn.toString().isEmpty()) {
            // Scroll to the chord line above the stave
            if (AppState.scoreAsPages) {
                pointToScrollTo.y = Score.findStaveOnPage(
                        Score.getScore().pages.get(Integer.valueOf(Score.currentPageNumber)), pointToScrollTo.y)
                        .staveY - Stave.threeUnits;
            } else {
                // The chord line sits threeUnits above the stave's staveY.
                pointToScrollTo.y = Score.getScore().findStaveAtY(pointToScrollTo.y).staveY - Stave.threeUnits;
            }
            HistoryUtil.scrollToPoint(pointToScrollTo);
        } else {
            Log.e("History", "addChangeDeleteChords() :: Either " +
                    "AppState.undoNotCompleted was true or pointToScrollTo was null " +
                    "or historyDetailsUpdated.toString() was empty, so undo chords did not succeed. Fix!!!");
            AppState.undoNotCompleted = true;
        }
        Score.getScore().clearSelection();
        AppState.currentEditAction = -1;
        return tempToReturn.toString();
    }

    /**
     * Encodes a notation as one "_"-separated row: stave, voice, kind, value, unscaled x and y,
     * index, isLinked, the draw commands or QQ, the placeholders QQQ6 and QQQ5 around a false
     * flag, an empty field, then the annotations or QQ. Readers scale the coordinates back with
     * ScoreAppUtil.scalePoint and expand the placeholders before splitting.
     */
    public static String encodeNotation(Notation aNotation) {
        StringBuilder notationToInsertAsString = new StringBuilder();
        notationToInsertAsString.append(aNotation.staveIndex).append("_")
                                .append(aNotation.voice).append("_")
                                .append(aNotation.kind).append("_")
                                .append(aNotation.value).append("_")
                                .append(ScoreAppUtil.unscaleValue(aNotation.position.x)).append("_")
                                .append(ScoreAppUtil.unscaleValue(aNotation.position.y)).append("_")
                                .append(aNotation.index).append("_")
                                .append(aNotation.isLinked).append("_");
        // An empty list is written as QQ, the same as a null one.
        if (aNotation.drawCommands != null && !aNotation.drawCommands.isEmpty()) {
            notationToInsertAsString.append(Notation.encodeDrawCommands(aNotation.drawCommands));
        } else {
            notationToInsertAsString.append("QQ");
        }
        // The doubled "_" leaves one empty field just before the annotations.
        notationToInsertAsString.append("_")
                                .append("QQQ6").append("_")
                                .append(false).append("_")
                                .append("QQQ5").append("_")
                                .append("_");
        if (aNotation.annotations != null && !aNotation.annotations.isEmpty()) {
            notationToInsertAsString.append(TextNonMidi.serializeList(aNotation.annotations));
        } else {
            notationToInsertAsString.append("QQ");
        }
        return notationToInsertAsString.toString();
    }
}
