package unnamed;

import android.graphics.PointF;

import com.velmefen.scorefastfree.ScoreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The undo/redo history: rows of (action code, details) kept in memory, a row's id being its
 * place counted from 1. AppState.undoRowPointer is the row the next undo replays; redoRowIds and
 * redoIndex list the rows a redo replays (NotationHistory moves them on each replay).
 * Details hold notations joined by "XX", their fields joined by "_" and parts of a field joined by
 * "YY". "QQ" is an empty field and "QQQn" stands for n empty fields.
 */
public class HistoryUtil {

    /**
     * A static field, so there is one history for the whole process. A row's id is its list index
     * plus 1.
     */
    private static final ArrayList<String[]> rows = new ArrayList<>();

    private static final Pattern EMPTY_FIELDS = Pattern.compile("QQQ(\\d+)");

    /** The row that the running undo or redo replays (the last one read). */
    private static long replayedRow = 0L;

    /**
     * Writes a row and returns its id. A new edit (not an undo or redo replay) first drops the
     * rows above the undo pointer, which were undone and can no longer be redone. The inverse row
     * of a replay takes the place of the row replayed, so the row before it stays the previous
     * edit, which the next undo (the pointer less one) replays.
     */
    public static long addRow2(int actionCode, String details) {
        if (!AppState.isUndoRedo) {
            // For example, a pointer of 3 with 5 rows drops rows 5 and 4, and a pointer of 0 drops
            // every row.
            while (rows.size() > AppState.undoRowPointer) {
                rows.remove(rows.size() - 1);
            }
        } else if (replayedRow >= 1 && replayedRow <= rows.size()) {
            // Ids count from 1 and list indexes from 0.
            rows.set((int) replayedRow - 1, new String[] {String.valueOf(actionCode), details});
            return replayedRow;
        }
        rows.add(new String[] {String.valueOf(actionCode), details});
        return rows.size();
    }

    /** Returns {action code, details} of the row, or two nulls when there is no such row. */
    public static String[] readRow(long rowId) {
        // Stored even when out of range, so a following replay write appends instead of
        // overwriting.
        replayedRow = rowId;
        if (rowId < 1 || rowId > rows.size()) {
            // Gives an array of two nulls, not null, so callers check its elements.
            return new String[2];
        }
        return rows.get((int) rowId - 1);
    }

    /** Makes the new edit's row the next one to undo; nothing is left to redo. */
    public static void setCurrentHistoryRow(long rowId) {
        // Worked out before the state changes. The views are redrawn only when undo was
        // unavailable or redo was available, that is, when the menu's enabled items change.
        boolean changed = !AppState.undoAvailable || AppState.redoAvailable;
        AppState.undoRowPointer = rowId;
        if (AppState.redoRowIds != null) {
            AppState.redoRowIds.clear();
        }
        AppState.redoIndex = -1;
        AppState.lastHistoryAction = 0;
        AppState.undoAvailable = true;
        AppState.redoAvailable = false;
        if (changed) {
            // Only currentActivity is checked for null; optionsView is used directly.
            AppState.optionsView.invalidate();
            if (AppState.currentActivity != null) {
                AppState.currentActivity.invalidateOptionsMenu();
            }
        }
    }

    /** Stave's and Score's name for setCurrentHistoryRow. */
    public static void splitRowIds(long rowId) {
        setCurrentHistoryRow(rowId);
    }

    /** Deletes every row; nothing is left to undo or redo. */
    public static void clearHistory() {
        rows.clear();
        AppState.undoRowPointer = 0L;
        if (AppState.redoRowIds != null) {
            AppState.redoRowIds.clear();
        }
        AppState.redoIndex = -1;
        AppState.lastHistoryAction = 0;
        AppState.undoAvailable = false;
        AppState.redoAvailable = false;
    }

    /** Writes each "QQQn" of the row out as n "QQ" fields, so that splitting at "_" finds every field. */
    public static String expandPlaceholders(String row) {
        Matcher matcher = EMPTY_FIELDS.matcher(row);
        StringBuffer expanded = new StringBuffer();
        while (matcher.find()) {
            // For example, "1_QQQ3_2" becomes "1_QQ_QQ_QQ_2". The replacement holds no $ or \, so
            // appendReplacement takes it literally.
            matcher.appendReplacement(expanded, String.join("_", Collections.nCopies(Integer.parseInt(matcher.group(1)), "QQ")));
        }
        matcher.appendTail(expanded);
        return expanded.toString();
    }

    /** The accidental of a pitch name's second character: f -2, b -1, n 0, # 1, s 2, else -999. */
    public static int parseAccidental(String accidental) {
        switch (accidental) {
            case "f": return -2;
            case "b": return -1;
            case "n": return 0;
            case "#": return 1;
            case "s": return 2;
            // -999 lies outside -2..2, so callers can tell an unknown character from a real
            // accidental.
            default: return -999;
        }
    }

    /** Scrolls the score so that the point is in the middle of the screen. */
    public static void scrollToPoint(PointF point) {
        // The casts truncate toward zero. A point within half a screen of the top or left gives a
        // negative scroll position, which is passed on as it is.
        ScoreActivity.sceneScroller.scrollToPoint((int) (point.x - AppState.screenRect.width() * 0.5F),
                (int) (point.y - AppState.screenRect.height() * 0.5F));
    }

    /** The details of a voices-colour row (codes 90/91) with the flag flipped, for the inverse row. */
    public static String toggleVoicesColour(int actionCode, String details) {
        return toggleFlag(details, "voicesColourChange");
    }

    /** The details of a whole-bar-rests row (codes 92/93) with the flag flipped, for the inverse row. */
    public static String toggleWholeBarRests(int actionCode, String details) {
        return toggleFlag(details, "wholeBarRestsDisplayChange");
    }

    /** The details of a score-as-pages row (codes 110/111) with the flag flipped, for the inverse row. */
    public static String toggleScoreAsPages(int actionCode, String details) {
        return toggleFlag(details, "scoreAsPages");
    }

    /** Turns the flag field named by key of each notation in details from 1 to 0 and otherwise to 1. */
    private static String toggleFlag(String details, String key) {
        // A key missing from the map gives null, and unboxing it throws NullPointerException.
        int index = ChangeCodes.ChangeIndexMap.indexByName.get(key);
        // The limit -1 keeps trailing empty fields, so the join rebuilds the row with every field.
        // Details must already be expanded, because a "QQQn" would shift the index onto the wrong
        // field.
        String[] notations = details.split("XX", -1);
        for (int i = 0; i < notations.length; i++) {
            String[] fields = notations[i].split("_", -1);
            // Anything but "1", including "QQ" or "", becomes "1".
            fields[index] = fields[index].equals("1") ? "0" : "1";
            notations[i] = String.join("_", fields);
        }
        return String.join("XX", notations);
    }
}
