/*
 * Builds the shared toolbar as a collection of ToolbarOption entries in AppState.toolbarOptions,
 * and finds an entry again by its option code. buildToolbar first empties the collection. It then
 * picks one of three layouts from AppState.isFullMode and AppState.isCompactMode and places each
 * option in a grid of equal-width slots, with the horizontal position taken from a running slot
 * index. The full layout is one row of 42 options; the other two split the same 42 codes into two
 * rows of 21, at the Y values ToolbarOption.labelSize and ToolbarOption.rowHeight. It also sets
 * AppState.dividerX from the top row. findButton only searches what the last build left in the
 * collection, so lookups depend on buildToolbar having run for the current mode.
 */
package unnamed;

import android.graphics.PointF;

import com.velmefen.scorefastfree.R;

/**
 * Holds only static methods and keeps no state of its own: every result is written into AppState
 * fields, so any code reading AppState.toolbarOptions or AppState.dividerX sees the layout from
 * the most recent call to buildToolbar.
 */
public class ToolbarLayout {
	
	/**
	 * Builds the toolbar by creating a list of ToolbarOptions, and setting their
	 * positions. Adjusts options for full and compact mode
	 */
	public static void buildToolbar() {
		
		// Emptying the collection first lets buildToolbar be called again, for example after the
		// mode flags change, without adding a second copy of every code. If stale entries stayed,
		// findButton would return whichever matching entry it met first, which could be at an old
		// position. If a string lookup below throws, the collection is left empty rather than half
		// old and half new.
		AppState.toolbarOptions.clear();

		// startX is never changed in any branch, so slot 0 of every row begins at X = 0 and each
		// row is laid out from the left edge.
		float startX = 0;
		// This starting value is never used: every branch overwrites startY before the first
		// option is created.
		float startY = 0;

		// Half a slot width is added so that each option's X falls in the middle of its slot
		// rather than on its left edge. For example, if optionWidth were 80, offsetX would be 40
		// and slot 3 would get X = 0 + 40 + 3 * 80 = 280, midway between its edges at 240 and 320.
		float offsetX = ToolbarOption.optionWidth / 2.0F;

		// The first argument of each ToolbarOption is the action code the option triggers
		if (AppState.isFullMode) {
			
			// The full layout is tested first, so if both isFullMode and isCompactMode are true
			// the full layout wins and the compact flag has no effect. This branch builds a single
			// row, so every option shares this Y value and passes false as its last argument.
			startY = ToolbarOption.labelSize;

			// One local variable is reused for every entry. This is harmless because each new
			// object is added to the collection before the variable is assigned the next one.
			ToolbarOption option;

			// x is the slot index: its value when an option is created fixes that option's column,
			// and it is incremented right after each add. Inserting, removing or reordering an
			// entry therefore shifts every later entry in this row by one slot.
			int x = 0;
			
			// Each labelled option takes two strings resolved from resources through
			// AppState.context at build time, so the text follows the locale in effect at that
			// moment. AppState.context must already be set when this runs; if it is null, this
			// first lookup throws NullPointerException and the collection stays empty after the
			// clear above.
			option = new ToolbarOption(2580,	new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.home_line_1), AppState.context.getString(R.string.home_line_2), false);
			AppState.toolbarOptions.add(option);
			// After this increment x is 1, so the next option is placed one optionWidth to the
			// right, at offsetX + optionWidth.
			x++;

			// The code 2592 sits in slot 1 here. In both two-row layouts it is in slot 0 of
			// whichever row does not start with 2580.
			option = new ToolbarOption(2592, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_options_line_1), AppState.context.getString(R.string.unselect_options_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2050 and 2051 are adjacent in this row. In the two-row layouts they are split,
			// one in each row, both at slot 1.
			option = new ToolbarOption(2050, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_line_1), AppState.context.getString(R.string.save_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2051, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_as_line_1), AppState.context.getString(R.string.save_as_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// This is the fifth entry, in slot 4. Its left edge is the value written to
			// AppState.dividerX just below.
			option = new ToolbarOption(2100, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.undo_line_1), AppState.context.getString(R.string.undo_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// This is computed from x after the increment, so it marks the left edge of the option
			// just added, not its right edge. Here x is 5, giving dividerX = 4 * optionWidth, the
			// left edge of slot 4, which holds code 2100. If optionWidth were 80, that is 320. It
			// is set only once per build.
			AppState.dividerX = ToolbarOption.optionWidth * (x - 1);

			// Entries from here on are positioned exactly as before the divider was set; the
			// divider does not add a gap between slots.
			option = new ToolbarOption(2101, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.redo_line_1), AppState.context.getString(R.string.redo_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2301 and 2302 are neighbours in this row. The two-row layouts keep 2301 in the
			// top row and 2302 in the second row, both at slot 3.
			option = new ToolbarOption(2301, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_up_line_1), AppState.context.getString(R.string.move_selected_up_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2302, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_down_line_1), AppState.context.getString(R.string.move_selected_down_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 1 to 5 use the shorter constructor with no label strings, so any text or image
			// they show is not supplied by this method.
			option = new ToolbarOption(1, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(3, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(4, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(5, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// Code 995 follows straight after code 5 here, in slot 13. In the two-row layouts it
			// stays next to code 5 in the same row.
			option = new ToolbarOption(995, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.dot_line_1), AppState.context.getString(R.string.dot_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 501 to 505 also use the constructor without label strings. In the full row
			// they come right after 995, at slots 14 to 18.
			option = new ToolbarOption(501, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(502, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(503, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(504, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(505, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 999999999 is treated like any other code here: it takes the next slot, and
			// findButton matches it by plain integer equality.
			option = new ToolbarOption(999999999, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tuplet_line_1), AppState.context.getString(R.string.tuplet_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2400 and 2401 are adjacent here, at slots 20 and 21. The two-row layouts put
			// them in different rows.
			option = new ToolbarOption(2400, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_line_1), AppState.context.getString(R.string.tie_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2401, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_delete_line_1), AppState.context.getString(R.string.tie_delete_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// The order here is 10902, 10903, 10901; the two-row layouts keep 10902 and 10901
			// together and put 10903 in the other row.
			option = new ToolbarOption(10902, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.flat_line_1), AppState.context.getString(R.string.flat_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(10903, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.natural_line_1), AppState.context.getString(R.string.natural_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10901, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.sharp_line_1), AppState.context.getString(R.string.sharp_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 10806 down to 10803 fill four consecutive slots here, 25 to 28. The two-row
			// layouts put 10805 and 10806 in one row and 10804 and 10803 in the other.
			option = new ToolbarOption(10806, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.piano_line_1), AppState.context.getString(R.string.piano_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10805, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_piano_line_1), AppState.context.getString(R.string.mezzo_piano_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10804, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_forte_line_1), AppState.context.getString(R.string.mezzo_forte_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10803, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.forte_line_1), AppState.context.getString(R.string.forte_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// Code 2800 comes right after the four dynamics codes in this row. In the two-row
			// layouts it is in the row holding 10805 and 10806.
			option = new ToolbarOption(2800, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.no_dynamic_on_selected_line_1), AppState.context.getString(R.string.no_dynamic_on_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_final_line_1), AppState.context.getString(R.string.bar_line_final_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2451, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_repeats_line_1), AppState.context.getString(R.string.bar_line_repeats_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 10450, at slot 32, is one of the entries the two-row layouts place in the same
			// row as codes 1 to 5.
			option = new ToolbarOption(10450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.change_title_line_1), AppState.context.getString(R.string.change_title_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2201, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.show_hide_instrument_name_line_1), AppState.context.getString(R.string.show_hide_instrument_name_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2561, 2590 and 2591 are consecutive here. In the two-row layouts 2591 is in a
			// different row from the other two.
			option = new ToolbarOption(2561, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.select_line_1), AppState.context.getString(R.string.select_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2590, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.delete_selected_line_1), AppState.context.getString(R.string.delete_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(2591, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_selected_line_1), AppState.context.getString(R.string.unselect_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			// The playback entries continue the same slot sequence, so there is no gap between
			// them and the editing entries before them.
			x++;


			//----------------- Main screen playback buttons

			option = new ToolbarOption(2000, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_line_1), AppState.context.getString(R.string.play_line_2), false);
			// This is slot 37. The five playback codes from 2000 to 2004 take slots 37 to 41, the
			// last five in the row.
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(2001, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.pause_line_1), AppState.context.getString(R.string.pause_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2002, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_from_bar_line_1), AppState.context.getString(R.string.play_from_bar_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2003, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mute_staves_line_1), AppState.context.getString(R.string.mute_staves_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// This is the 42nd and last option in the full row, in slot 41.
			option = new ToolbarOption(2004, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_auto_scroll_line_1), AppState.context.getString(R.string.play_auto_scroll_line_2), false);
			AppState.toolbarOptions.add(option);
			// After this increment x is 42, so the row spans 42 * optionWidth; with a width of 80
			// that is 3360. Nothing in this method limits the row to the screen width.
			x++;
			
			
		} else if (AppState.isCompactMode) {
			
			//---------------- Build the toolbar for COMPACT MODE

			startY = ToolbarOption.labelSize;

			// x and option are declared again because each branch has its own scope, so the slot
			// index starts fresh at 0 for this layout.
			ToolbarOption option;

			// The slot index again fixes each option's column. In this branch it is reset to 0
			// once more before the second row starts.
			int x = 0;
			
			// The compact top row begins with the same code as the full row, at the same X, since
			// both use slot 0.
			option = new ToolbarOption(2580,	new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.home_line_1), AppState.context.getString(R.string.home_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Only three options come before the divider in this layout, so dividerX ends up
			// smaller than in the full layout.
			option = new ToolbarOption(2051, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_as_line_1), AppState.context.getString(R.string.save_as_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2101, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.redo_line_1), AppState.context.getString(R.string.redo_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Here x is 3, so dividerX = 2 * optionWidth, the left edge of slot 2, which holds
			// code 2101. With an optionWidth of 80 that is 160. The second row below never changes
			// this value.
			AppState.dividerX = ToolbarOption.optionWidth * (x - 1);

			// Code 2301 sits in slot 3 of the top row. Its partner 2302 is in slot 3 of the second
			// row, directly beneath it.
			option = new ToolbarOption(2301, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_up_line_1), AppState.context.getString(R.string.move_selected_up_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// In this layout the unlabelled codes 501 to 505 are in the top row, at slots 4 to 8.
			// Codes 1 to 5 are in the second row at the same slots, so each lies directly above
			// its counterpart.
			option = new ToolbarOption(501, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(502, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(503, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(504, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(505, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 999999999 is in slot 9 of the top row, directly above 995, which is in slot 9
			// of the second row.
			option = new ToolbarOption(999999999, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tuplet_line_1), AppState.context.getString(R.string.tuplet_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2401, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_delete_line_1), AppState.context.getString(R.string.tie_delete_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// Code 10903 is in slot 11 of this row, while 10902 and 10901 are in slots 11 and 12
			// of the second row.
			option = new ToolbarOption(10903, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.natural_line_1), AppState.context.getString(R.string.natural_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2800, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.no_dynamic_on_selected_line_1), AppState.context.getString(R.string.no_dynamic_on_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			//-------------------------------- Dynamics
			
			option = new ToolbarOption(10805, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_piano_line_1), AppState.context.getString(R.string.mezzo_piano_line_2), false);
			// Codes 10805 and 10806 are added in that order here, the reverse of the full row, at
			// slots 13 and 14.
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10806, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.piano_line_1), AppState.context.getString(R.string.piano_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_final_line_1), AppState.context.getString(R.string.bar_line_final_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2561, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.select_line_1), AppState.context.getString(R.string.select_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(2201, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.show_hide_instrument_name_line_1), AppState.context.getString(R.string.show_hide_instrument_name_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2002 and 2003 stay in the top row, while 2000, 2001 and 2004 go to the second
			// row.
			option = new ToolbarOption(2002, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_from_bar_line_1), AppState.context.getString(R.string.play_from_bar_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2003, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mute_staves_line_1), AppState.context.getString(R.string.mute_staves_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2590 is the 21st entry of the top row, in slot 20.
			option = new ToolbarOption(2590, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.delete_selected_line_1), AppState.context.getString(R.string.delete_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			// After this increment x is 21, so the top row spans 21 * optionWidth, half the width
			// of the full row.
			x++;

			//---------------- Top row is done
			
			startY = ToolbarOption.rowHeight;
			// Resetting x makes the second row start again at slot 0, so its columns line up under
			// the top row. Without the reset it would continue from slot 21, to the right of the
			// top row. startY has already been switched to rowHeight for this row.
			x = 0;

			// Every entry in the second row passes true as its last argument, while every top-row
			// entry passes false. The same split holds in the other two-row layout.
			option = new ToolbarOption(2592, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_options_line_1), AppState.context.getString(R.string.unselect_options_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2050 sits in slot 1 of this row, directly beneath 2051 in the top row.
			option = new ToolbarOption(2050, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_line_1), AppState.context.getString(R.string.save_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2100, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.undo_line_1), AppState.context.getString(R.string.undo_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2302, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_down_line_1), AppState.context.getString(R.string.move_selected_down_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 1 to 5 take slots 4 to 8 of the second row, still using the constructor
			// without label strings.
			option = new ToolbarOption(1, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(3, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(4, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(5, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;
			
			// Code 995 is in slot 9, right after code 5, keeping the same neighbour it has in the
			// full row.
			option = new ToolbarOption(995, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.dot_line_1), AppState.context.getString(R.string.dot_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2400, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_line_1), AppState.context.getString(R.string.tie_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10902, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.flat_line_1), AppState.context.getString(R.string.flat_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10901, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.sharp_line_1), AppState.context.getString(R.string.sharp_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 10804 and 10803 are in slots 13 and 14 of the second row, directly beneath
			// 10805 and 10806.
			option = new ToolbarOption(10804, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_forte_line_1), AppState.context.getString(R.string.mezzo_forte_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10803, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.forte_line_1), AppState.context.getString(R.string.forte_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2451, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_repeats_line_1), AppState.context.getString(R.string.bar_line_repeats_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2591, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_selected_line_1), AppState.context.getString(R.string.unselect_selected_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.change_title_line_1), AppState.context.getString(R.string.change_title_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2000 is in slot 18 of this row, one column to the left of 2002, which is in
			// slot 19 of the top row.
			option = new ToolbarOption(2000, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_line_1), AppState.context.getString(R.string.play_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(2001, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.pause_line_1), AppState.context.getString(R.string.pause_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2004 is the 21st entry of the second row, in slot 20.
			option = new ToolbarOption(2004, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_auto_scroll_line_1), AppState.context.getString(R.string.play_auto_scroll_line_2), true);
			AppState.toolbarOptions.add(option);
			// The second row also ends with x at 21, so both compact rows are equally wide and
			// together hold the same 42 codes as the full row, each once.
			x++;

		} else {
			
			//---------------- Build the two-row toolbar with the rows swapped

			startY = ToolbarOption.labelSize;

			// This branch runs only when both isFullMode and isCompactMode are false. It reuses
			// the compact slot arithmetic and the same 21-and-21 split.
			ToolbarOption option;

			// The slot index starts at 0 for this branch's top row, as in the other two layouts.
			int x = 0;

			// This top row holds the codes the compact layout puts in its second row, except slot
			// 3, described below. The first row still passes false as its last argument.
			option = new ToolbarOption(2592, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_options_line_1), AppState.context.getString(R.string.unselect_options_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2050, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_line_1), AppState.context.getString(R.string.save_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2100, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.undo_line_1), AppState.context.getString(R.string.undo_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			// As in compact mode, x is 3, so dividerX = 2 * optionWidth. Here slot 2 holds code
			// 2100, not 2101.
			AppState.dividerX = ToolbarOption.optionWidth * (x - 1);

			// Slot 3 of the top row holds 2301 in both two-row layouts. It is the one position
			// that does not switch rows along with the rest.
			option = new ToolbarOption(2301, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_up_line_1), AppState.context.getString(R.string.move_selected_up_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// In this layout codes 1 to 5 are in the top row, slots 4 to 8, above codes 501 to 505
			// in the second row.
			option = new ToolbarOption(1, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(3, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(4, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(5, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(995, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.dot_line_1), AppState.context.getString(R.string.dot_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2400 is in slot 10 of this row, above 2401 in slot 10 of the second row.
			option = new ToolbarOption(2400, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_line_1), AppState.context.getString(R.string.tie_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(10902, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.flat_line_1), AppState.context.getString(R.string.flat_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10901, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.sharp_line_1), AppState.context.getString(R.string.sharp_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			//------------- Dynamics ----------------------------------------------------------------------

			option = new ToolbarOption(10804, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_forte_line_1), AppState.context.getString(R.string.mezzo_forte_line_2), false);
			// Codes 10804 and 10803 are in slots 13 and 14 here, with 10805 and 10806 beneath them
			// in the second row.
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10803, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.forte_line_1), AppState.context.getString(R.string.forte_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			//---------- Program options -------------------------------------------------------------------

			option = new ToolbarOption(2451, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_repeats_line_1), AppState.context.getString(R.string.bar_line_repeats_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2591, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.unselect_selected_line_1), AppState.context.getString(R.string.unselect_selected_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.change_title_line_1), AppState.context.getString(R.string.change_title_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 2000, 2001 and 2004 end this top row at slots 18 to 20.
			option = new ToolbarOption(2000, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_line_1), AppState.context.getString(R.string.play_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2001, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.pause_line_1), AppState.context.getString(R.string.pause_line_2), false);
			AppState.toolbarOptions.add(option);
			x++;
			
			option = new ToolbarOption(2004, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_auto_scroll_line_1), AppState.context.getString(R.string.play_auto_scroll_line_2), false);
			AppState.toolbarOptions.add(option);
			// After this increment x is 21, matching the width of the compact top row.
			x++;
			

			//---------------- Top row is done
			
			startY = ToolbarOption.rowHeight;
			// The reset again aligns the second row's columns under the top row, now at Y =
			// rowHeight.
			x = 0;

			// Code 2580 starts the second row in this layout, and like every second-row entry it
			// passes true as its last argument.
			option = new ToolbarOption(2580,	new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.home_line_1), AppState.context.getString(R.string.home_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2051, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.save_as_line_1), AppState.context.getString(R.string.save_as_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2101, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.redo_line_1), AppState.context.getString(R.string.redo_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2302 stays in slot 3 of the second row, the same place it has in the compact
			// layout.
			option = new ToolbarOption(2302, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.move_selected_down_line_1), AppState.context.getString(R.string.move_selected_down_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Codes 501 to 505 take slots 4 to 8 of the second row here.
			option = new ToolbarOption(501, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(502, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(503, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(504, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(505, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), true);
			AppState.toolbarOptions.add(option);
			x++;
			
			// Code 999999999 is in slot 9, beneath 995 in the top row.
			option = new ToolbarOption(999999999, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tuplet_line_1), AppState.context.getString(R.string.tuplet_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2401, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.tie_delete_line_1), AppState.context.getString(R.string.tie_delete_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10903, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.natural_line_1), AppState.context.getString(R.string.natural_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2800 is in slot 12, directly beneath 10901.
			option = new ToolbarOption(2800, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.no_dynamic_on_selected_line_1), AppState.context.getString(R.string.no_dynamic_on_selected_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10805, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mezzo_piano_line_1), AppState.context.getString(R.string.mezzo_piano_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(10806, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.piano_line_1), AppState.context.getString(R.string.piano_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2450 is in slot 15, beneath 2451, matching the compact pairing with the rows
			// exchanged.
			option = new ToolbarOption(2450, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.bar_line_final_line_1), AppState.context.getString(R.string.bar_line_final_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2561, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.select_line_1), AppState.context.getString(R.string.select_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2201, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.show_hide_instrument_name_line_1), AppState.context.getString(R.string.show_hide_instrument_name_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2002, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.play_from_bar_line_1), AppState.context.getString(R.string.play_from_bar_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			option = new ToolbarOption(2003, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.mute_staves_line_1), AppState.context.getString(R.string.mute_staves_line_2), true);
			AppState.toolbarOptions.add(option);
			x++;

			// Code 2590 is the 21st entry of the second row, so every layout ends up with the same
			// 42 codes, each appearing once.
			option = new ToolbarOption(2590, new PointF(startX + offsetX + (x * ToolbarOption.optionWidth), startY), AppState.context.getString(R.string.delete_selected_line_1), AppState.context.getString(R.string.delete_selected_line_2), true);
			AppState.toolbarOptions.add(option);
			// The final value of x is unused; only the options added and AppState.dividerX outlive
			// the call.
			x++;

		}

	}

	
/**
 * Returns the toolbar option with a given option code
 * @param optionCode
 * @return the matching option, or null if there is none
 */
	public static ToolbarOption findButton(int optionCode) {

		// This is a linear scan over whatever the last buildToolbar call stored, so it costs one
		// comparison per option, up to 42. If buildToolbar has not run yet, the loop body never
		// executes.
		for (ToolbarOption option : AppState.toolbarOptions) {
			// Codes are compared as ints with ==, so only an exact match counts. Because each
			// layout holds each code once, the first match is the only one.
			if (option.optionCode == optionCode) {
				// This returns the object stored in the shared collection, so changes made through
				// it are seen by every other reader of AppState.toolbarOptions. A reference kept
				// across a later buildToolbar call points to an object no longer in the
				// collection.
				return option;
			}
		}

		// Callers must handle null. That happens for a code that is not in the current layout, or
		// for any code while the collection is empty, for example before the first build or after
		// a build that failed partway.
		return null;
	}
}
