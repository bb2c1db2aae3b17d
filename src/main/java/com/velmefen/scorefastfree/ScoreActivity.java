package com.velmefen.scorefastfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import unnamed.AppState;
import unnamed.Articulation;
import unnamed.Bar;
import unnamed.ChangeCodes;
import unnamed.ChordLibrary;
import unnamed.CreateScoreFromFileTask;
import unnamed.HistoryUtil;
import unnamed.InstrumentNonMidi;
import unnamed.InstrumentsAdapter;
import unnamed.KeySignature;
import unnamed.KeySignatureAdapter;
import unnamed.KeySignatureNonMidi;
import unnamed.MidiPlayer;
import unnamed.MidiUtils;
import unnamed.Notation;
import unnamed.NotationHistory;
import unnamed.PaperSizes;
import unnamed.Score;
import unnamed.ScorePrintAdapter;
import unnamed.ScoreAppUtil;
import unnamed.ScoreSymbolDrawable;
import unnamed.Settings;
import unnamed.SettingsLoader;
import unnamed.Stave;
import unnamed.TempoAdapter;
import unnamed.TimeSignature;
import unnamed.TimeSignatureAdapter;
import unnamed.ToolbarLayout;
import unnamed.ToolbarOption;
import unnamed.ZoomTask;
import unnamed.TupletAdapter;
import unnamed.TupletHelper;

/**
 * The score editor: ScoreView in its scrollers, OptionsView (the toolbar) in optionsScroller, and
 * a progress overlay that the background tasks show while they work.
 */
public class ScoreActivity extends Activity {

	/** False while there is no score to draw (ScoreView.onDraw then draws nothing). */
	public static boolean scoreExists = false;
	/** Whether the editor is in front; ScoreView shows its warning dialogs only then. */
	public static boolean isActive = false;
	/** True while a score is being opened again from the working file. */
	public static boolean restoringScore = false;
	/** True once the score has been edited since it was opened or saved. */
	public static boolean scoreModified = false;

	/** The container of ScoreView; its drawing rectangle is the visible part of the score. */
	public static View scoreScroller;
	/** The scroller that moves over the score in both directions. */
	public static SceneScroller sceneScroller;
	/** The horizontal scroller holding OptionsView. */
	public static HorizontalScrollView optionsScroller;

	// The progress overlay shown by CreateScoreFromFileTask, ZoomTask and PasteTask.
	public View progressBarLayout;
	public TextView progressBarText;
	public ProgressBar progressBar;
	public ProgressBar progressBarHorizontal;

	/** Every option code that ToolbarOption.getDescription names; the menu holds those the toolbar does not place. */
	private static final int[] OPTION_CODES = {1, 2, 3, 4, 5, 6, 7, 501, 502, 503, 504, 505, 506, 507, 995,
			2000, 2001, 2002, 2003, 2004, 2050, 2051, 2052, 2058, 2059, 2100, 2101, 2110, 2112, 2113, 2114,
			2115, 2116, 2120, 2121, 2125, 2126, 2201, 2301, 2302, 2303, 2304, 2351, 2352, 2353, 2354, 2400,
			2401, 2450, 2451, 2501, 2502, 2503, 2504, 2520, 2522, 2561, 2562, 2580, 2590, 2591, 2592, 2800,
			10100, 10200, 10400, 10450, 10600, 10802, 10803, 10804, 10805, 10806, 10807, 10901, 10902, 10903,
			10904, 10905, 999999999};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The other screens set these for themselves, so the editor takes them back here and again
		// in onResume.
		Settings.context = this;
		Settings.activityContext = this;
		Settings.currentActivity = this;
		setContentView(R.layout.score_activity);
		sceneScroller = (SceneScroller) findViewById(R.id.scene_scroller);
		// Both names refer to the same view.
		scoreScroller = sceneScroller;
		optionsScroller = (HorizontalScrollView) findViewById(R.id.options_scroller);
		AppState.optionsView = (OptionsView) findViewById(R.id.options_view);
		AppState.scoreView = Settings.scoreView;
		progressBarLayout = findViewById(R.id.progress_layout);
		progressBarText = (TextView) findViewById(R.id.progress_text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar_horizontal);
		// The toolbar is laid out anew for this screen, on top or at the bottom as Settings say.
		OptionsView.selectionCount = 0;
		// The toolbar is placed just below, so a change noted earlier is already dealt with.
		Settings.optionsLayoutChanged = false;
		// Removing and adding it again moves the scroller to the end of score_layout, below the
		// score.
		if (!Settings.displayOptionsTop) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.score_layout);
			layout.removeView(optionsScroller);
			layout.addView(optionsScroller);
		}
		isActive = true;

		Intent intent = getIntent();
		if (intent.getBooleanExtra("com.velmefen.scorefastfree.NewScore", false)) {
			scoreExists = true;
			// The first-time help shows once; the flag is cleared before it opens.
			if (Settings.newScoreFlag) {
				Settings.newScoreFlag = false;
				ScoreAppUtil.showFirstTimeHelp(this);
			}
		}
		else {
			scoreExists = true;
			// Set before the task starts, so onPause does not write over the working file while a
			// score is still loading; resetRestoringFlag ends it.
			restoringScore = true;
			new CreateScoreFromFileTask(intent.getStringExtra("com.velmefen.scorefastfree.SelectedFilePath"), this).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Settings.context = this;
		Settings.currentActivity = this;
		isActive = true;
		// Back in front after a print, whose end (ScorePrintAdapter.onFinish) cleared it.
		scoreExists = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		// The working copy, which Back from Help, About and Settings opens again.
		if (!restoringScore) {
			// Skipped while restoring, so a half-read score never replaces the working copy.
			MidiUtils.writeScore("velmefen_working.mid", Score.getInstance());
		}
		// A score playing stops when the editor is left.
		MidiPlayer.stopMidiAudio2();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A code appears here only when the toolbar does not place it. The item id is the option
		// code itself, which onOptionsItemSelected hands to runOption, so option codes must not
		// equal the R.id values below.
		for (int code : OPTION_CODES) {
			if (ToolbarLayout.findButton(code) == null) {
				menu.add(0, code, 0, ToolbarOption.getDescription(code)).setIcon(new ScoreSymbolDrawable(this, code))
						.setEnabled(code == 2100 ? AppState.undoAvailable : code != 2101 || AppState.redoAvailable);
			}
		}
		menu.add(0, R.id.menu_new_score, 0, R.string.menu_new_score);
		menu.add(0, R.id.menu_open_score, 0, R.string.menu_open_score);
		menu.add(0, R.id.menu_settings, 0, R.string.menu_settings);
		menu.add(0, R.id.menu_help, 0, R.string.menu_help);
		menu.add(0, R.id.menu_about, 0, R.string.help_title_about);
		menu.add(0, R.id.menu_pro, 0, R.string.menu_pro);
		return true;
	}

	/** While a score plays or is paused, the menu's options wait for the stop; its screens stay. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int code : OPTION_CODES) {
			MenuItem item = menu.findItem(code);
			if (item != null) item.setEnabled(!Settings.playing && !Settings.paused);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Parallel to ids: entry i opens screens[i]. Any other id is an option code.
		String[] screens = {"NewScoreActivity", "SelectMidiFile2Activity", "PreferencesActivity", "HelpActivity", "AboutActivity", "ProAdActivity"};
		int[] ids = {R.id.menu_new_score, R.id.menu_open_score, R.id.menu_settings, R.id.menu_help, R.id.menu_about, R.id.menu_pro};
		for (int i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				ScoreAppUtil.navigateTo(this, screens[i]);
				return true;
			}
		}
		runOption(id);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared handler may open a chosen file and finish this activity.
		MainActivity.handleResult(this, requestCode, data);
		if (requestCode == 1) {
			if (Settings.optionsLayoutChanged) {
				// The toolbar moves to the top or the bottom and is built again for its new place.
				Settings.optionsLayoutChanged = false;
				OptionsView.selectionCount = 0;
				LinearLayout layout = (LinearLayout) findViewById(R.id.score_layout);
				layout.removeView(optionsScroller);
				// Index 0 puts the toolbar above the score, 1 below it.
				layout.addView(optionsScroller, Settings.displayOptionsTop ? 0 : 1);
			}
			// Its rows (rebuilt when SettingsLoader reset selectionCount) and its text are measured again.
			AppState.optionsView.requestLayout();
		}
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs a toolbar option or options-menu item: a tool is armed for the next tap on the score
	 * (ScoreView.notationType and notationValue), an action runs at once.
	 */
	public void runOption(int code) {
		// Null for codes the toolbar does not place, such as those reached from the menu.
		ToolbarOption option = ToolbarOption.findByCode(code);
		switch (code) {
			case 2580:
				goHome();
				break;
			case 2592:
				// Disarms everything: no option lit but auto-scroll, no tool, and no pending tool.
				OptionsView.clearSelection2();
				ScoreView.notationType = -1;
				ScoreView.notationValue = null;
				AppState.pendingType = -1;
				AppState.pendingValue = null;
				AppState.pendingActive = false;
				break;
			// Note entry.
			case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 995:
			case 501: case 502: case 503: case 504: case 505: case 506: case 507:
			case 10801: case 10802: case 10803: case 10804: case 10805: case 10806: case 10807: case 10808:
				armTool(code, option);
				break;
			case 999999999:
				showTupletPicker();
				break;
			case 10901: case 10902: case 10903: case 10904: case 10905:
				// 10901 gives +1, 10902 -1, 10904 +2, 10905 -2 and 10903 0, the range spell
				// accepts.
				OptionsView.showHelpDialog(code == 10901 ? 1 : code == 10902 ? -1 : code == 10904 ? 2 : code == 10905 ? -2 : 0);
				break;
			case 2400:
				Score.getInstance().addTieToSelection(Score.getInstance().getSelectedNotations());
				break;
			case 2401:
				Score.getInstance().deleteTieFromSelection(Score.getInstance().getSelectedNotations());
				break;
			case 2301: case 2302:
				// 2301 passes 1 and 2302 -1.
				Score.getInstance().moveSelectedNotes(code == 2301 ? 1 : -1);
				break;
			case 2303: case 2304:
				// 2304 passes 1 and 2303 -1.
				Score.getInstance().shiftSelectedNotes(code == 2304 ? 1 : -1);
				break;
			case 2800:
				Score.getInstance().applyDynamics();
				break;
			case 2501: case 2502: case 2503: case 2504:
				// 2501..2504 give voices 0..3, and every stave gets layers for the chosen one.
				AppState.voiceNumber = code - 2501;
				for (Stave stave : Score.getInstance().staves.values()) {
					stave.addVoiceLayers(AppState.voiceNumber);
				}
				break;

			// Score structure.
			case 10100: case 10200: case 10400: case 10450: case 10600: case 2120: case 2121: case 2125: case 2126:
				showStructureDialog(code);
				break;
			case 2450: case 2451:
				// 2450 arms value 10312 and 2451 value 10314, both with type 10310.
				armTool(code, 10310, code == 2450 ? 10312 : 10314);
				break;
			case 2201:
				// The names of all staves are hidden while the option is selected.
				Score.showStaveNames = !Score.showStaveNames;
				if (option != null) option.selected = !Score.showStaveNames;
				AppState.hiddenStaves.clear();
				// One entry per stave, all equal, rebuilt from scratch on each toggle.
				for (int i = 0; i < Score.getInstance().staves.size(); i++) AppState.hiddenStaves.add(!Score.showStaveNames);
				AppState.scoreView.invalidate();
				break;

			// Selection, delete, copy and paste.
			case 2591:
				Score.clearSelection();
				AppState.scoreView.invalidate();
				break;
			case 2590:
				// A copy of the staves is walked, so the loop does not depend on the map while
				// notations are deleted.
				for (Stave stave : new ArrayList<>(Score.getInstance().staves.values())) {
					stave.deleteSelectedNotations(false, false, false);
				}
				// A key signature selects those of its bar in every stave; staves passed before it was
				// found take theirs out as its undo's redo does (NotationHistory.deleteKeySignature2).
				if (AppState.keySignatureAffectsAll) {
					for (Stave stave : Score.getInstance().staves.values()) {
						stave.deleteSelectedNotations(true, true, false);
					}
				}
				// Cleared after every delete so the next one starts without it.
				AppState.keySignatureAffectsAll = false;
				scoreModified = true;
				AppState.scoreView.invalidate();
				break;
			case 2561:
				copySelection();
				break;
			case 2562:
				// Paste waits for a tap on the score, like an armed tool with no value.
				ScoreView.notationType = 10981;
				ScoreView.notationValue = null;
				break;

			// Files.
			case 2050:
				ScoreAppUtil.saveScore(this);
				break;
			case 2051:
				ScoreAppUtil.saveScoreAs(this);
				break;
			case 2052:
				ScoreAppUtil.saveScoreImage();
				break;
			case 2058:
			case 2059:
				// 2059 passes true, 2058 false.
				ScoreAppUtil.shareScore(this, code == 2059);
				break;

			// Playback.
			case 2000: case 2001:
				if (code == 2000) MidiPlayer.playScore2(Score.getInstance()); else MidiPlayer.pauseScore2();
				// While playing, Play is shown in use (a second tap stops), while paused Pause is.
				for (ToolbarOption each : AppState.toolbarOptions) each.selected = each.optionCode == 2000 ? Settings.playing && !Settings.paused : each.optionCode == 2001 ? Settings.paused : each.optionCode == 2004 && !Settings.seekDisabled;
				break;
			case 2002: MidiPlayer.showPlayFromBarDialog(this); break;
			case 2003: MidiPlayer.showMuteDialog(this); break;
			case 2004:
				Settings.seekDisabled = !Settings.seekDisabled;
				// Its icon is lit while auto-scroll is on.
				if (option != null) option.selected = !Settings.seekDisabled;
				ScoreAppUtil.showToast(Settings.seekDisabled ? "Auto-scroll off" : "Auto-scroll on", -1, false);
				break;

			// Undo and redo.
			case 2100: case 2101:
				if (code == 2100 ? AppState.undoAvailable : AppState.redoAvailable) {
					// Undo starts from undoRowPointer, redo from the row at redoIndex in
					// redoRowIds; with neither available only the redraw happens.
					NotationHistory.applyUndoRedo(code == 2100, code == 2100 ? AppState.undoRowPointer : AppState.redoRowIds.get(AppState.redoIndex));
				}
				AppState.scoreView.invalidate();
				break;

			// View.
			case 2351: case 2352: case 2353:
				// 2351 resets to 1; 2352 adds 0.25 and 2353 takes it away, kept within 0.5 to 3.
				// From 2.9, zoom in gives 3 rather than 3.15; from 0.6, zoom out gives 0.5.
				new ZoomTask(this, true).setZoomFactor(code == 2351 ? 1f : Math.max(0.5f, Math.min(3f, Settings.zoomScale + (code == 2352 ? 0.25f : -0.25f)))).execute();
				break;
			case 2354:
				final String[] percents = {"50", "75", "100", "125", "150", "200", "250", "300"};
				// "125" becomes a factor of 1.25.
				new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(code)).setItems(percents, (dialog, which) -> new ZoomTask(this, true).setZoomFactor(Integer.parseInt(percents[which]) / 100f).execute()).show();
				break;
			case 2520:
				// The flag is flipped inside the call, so its new value is written: on writes row
				// 90, off row 91.
				writeToggleRow(90, "voicesColourChange", AppState.colorByVoice = !AppState.colorByVoice);
				break;
			case 2522:
				writeToggleRow(92, "wholeBarRestsDisplayChange", AppState.showWholeBarRests = !AppState.showWholeBarRests);
				break;
			case 2110:
				writeToggleRow(110, "scoreAsPages", AppState.scoreAsPages = !AppState.scoreAsPages);
				// Switching between pages and one long score needs a new layout, shown from page
				// 1.
				showPage(1);
				break;
			case 2112:
				// When the score is not shown as pages the list is empty and the dialog offers no
				// page.
				String[] numbers = new String[AppState.scoreAsPages ? Score.getInstance().pages.size() : 0];
				for (int i = 0; i < numbers.length; i++) {
					numbers[i] = String.valueOf(i + 1);
				}
				// which counts from 0, pages from 1.
				new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(code)).setItems(numbers, (dialog, which) -> showPage(which + 1)).show();
				break;
			case 2113: case 2114:
				if (AppState.scoreAsPages) {
					// Kept within 1..pages.size(): on the last of 5 pages, Next stays on 5. With
					// no pages the result is 1.
					showPage(Math.max(1, Math.min(Score.getInstance().pages.size(), Score.currentPageNumber + (code == 2114 ? 1 : -1))));
				}
				break;
			case 2115:
				final ArrayList<PrintAttributes.MediaSize> sizes = PaperSizes.listMediaSizes();
				String[] labels = new String[sizes.size()];
				for (int i = 0; i < labels.length; i++) {
					// A tick marks the current page size.
					labels[i] = sizes.get(i).getLabel(getPackageManager()) + (sizes.get(i).equals(Score.pageSize) ? " \u2713" : "");
				}
				new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(code)).setItems(labels, (dialog, which) -> {
					Score.pageSize = sizes.get(which);
					// MediaSize gives its sizes in mils (thousandths of an inch), turned here into
					// pixels for the page layout.
					Settings.pageWidth = PaperSizes.milsToPixelsX(Score.pageSize.getWidthMils());
					Settings.pageHeight = PaperSizes.milsToPixelsY(Score.pageSize.getHeightMils());
					showPage(1);
				}).show();
				break;
			case 2116:
				// Printing needs the page layout, so it is refused while the score is one long
				// strip.
				if (!AppState.scoreAsPages) {
					ScoreAppUtil.showToast(getString(R.string.print_needs_pages), -1, true);
					break;
				}
				List<InstrumentNonMidi> instruments = Score.getInstruments();
				// Entry 0 is the full score and entry i + 1 is instrument i, which the listener
				// maps back with which - 1.
				String[] choices = new String[instruments.size() + 1];
				choices[0] = getString(R.string.print_full_score);
				for (int i = 0; i < instruments.size(); i++) {
					choices[i + 1] = instruments.get(i).fullName;
				}
				new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(code)).setItems(choices, (dialog, which) -> {
					// An empty list prints the full score, else the part of the instrument in it.
					Score.instrumentNumbers.clear();
					if (which > 0) {
						Score.instrumentNumbers.add(which - 1);
					}
					// Selections and links are not printed; the adapter's onFinish ends the print session.
					AppState.printPreviewActive = true;
					((PrintManager) getSystemService(PRINT_SERVICE)).print(Score.getInstance().scoreFileName != null ? Score.getInstance().scoreFileName : Score.getInstance().title, new ScorePrintAdapter(this),
							new PrintAttributes.Builder().setMediaSize(Score.pageSize).build());
				}).show();
				break;

			default:
				if (option != null) {
					// Other codes toggle their option's lit state and do nothing else.
					option.selected = !option.selected;
				}
				break;
		}
		// Every path ends here, so the menu is rebuilt and the toolbar redrawn with the new state.
		invalidateOptionsMenu();
		AppState.optionsView.invalidate();
	}

	/** Arms a tool from the option code: the next tap on the score places type with value. */
	private void armTool(int code, int type, Object value) {
		// Only one tool is lit at a time, auto-scroll aside.
		OptionsView.clearSelection2();
		ToolbarOption option = ToolbarOption.findByCode(code);
		if (option != null) {
			option.selected = true;
		}
		ScoreView.notationType = type;
		ScoreView.notationValue = value;
	}

	private ListView listOf(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		list.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return list;
	}

	private EditText field(LinearLayout layout, String hint, String text) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setText(text);
		layout.addView(field);
		return field;
	}

	/**
	 * The pickers and dialogs of the score structure options: key and time signature pickers arm
	 * their tool, the tempo, title, lyrics and chord dialogs change the score on OK, and the
	 * instrument picker arms the insertion of the chosen instrument (three at most).
	 */
	private void showStructureDialog(final int code) {
		final Score score = Score.getInstance();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(code))
				.setNegativeButton(R.string.dialog_cancel, null);
		final LinearLayout layout = new LinearLayout(this);
		// The key, time signature and tempo pickers show two lists side by side.
		layout.setOrientation(code == 10100 || code == 10200 || code == 10400 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		builder.setView(layout);
		// Holder so listeners built before the dialog can dismiss it; filled at the end.
		final AlertDialog[] shown = new AlertDialog[1];
		// Taken once when the dialog opens; the chord actions use this selection, while the lyric
		// actions read the selection again on OK.
		final ArrayList<Notation> selected = score.getSelectedNotations();
		// These four act on selected notes, so no dialog opens without some.
		if ((code == 2120 || code == 2121 || code == 2125 || code == 2126) && selected.isEmpty()) {
			ScoreAppUtil.showToast("Please select the notes first (long press on a note).", -1, false);
			return;
		}
		if (code == 10100) {
			for (final ArrayList<KeySignatureNonMidi> keys : Arrays.asList(KeySignatureNonMidi.getMajorKeySignatures(), KeySignatureNonMidi.getMinorKeySignatures())) {
				layout.addView(listOf(new KeySignatureAdapter(this, keys), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						armTool(10100, 10100, new KeySignature(0L, 0L, keys.get(position).key, keys.get(position).scale));
						shown[0].dismiss();
					}
				}));
			}
		}
		else if (code == 10200 || code == 10400) {
			// A value is chosen in each list, then OK applies both.
			final ArrayList<ArrayList<?>> lists = new ArrayList<>();
			// Starting positions in the two lists when the score gives none.
			final int[] chosen = {code == 10200 ? 2 : 8, code == 10200 ? 1 : 5};
			lists.add(code == 10200 ? TimeSignature.getNumerators() : Articulation.getTempoTexts());
			lists.add(code == 10200 ? TimeSignature.getDenominators() : Articulation.getBeatsPerMinuteValues());
			// The tempo dialog opens on the score's tempo text and beats per minute, where the lists hold them.
			final Stave first = score.getStaveByIndex(0);
			final Notation mark = code == 10400 ? first.getPrecedingTempoTextNotation(first, Float.MAX_VALUE) : null;
			final String[] tempo = mark != null ? (String[]) mark.value : null;
			// i = 0 looks up tempo[2] in the tempo texts, i = 1 looks up tempo[0] in the beats per
			// minute; a value not in its list keeps the starting position.
			for (int i = 0; tempo != null && i < 2; i++) if (lists.get(i).contains(tempo[2 - 2 * i])) chosen[i] = lists.get(i).indexOf(tempo[2 - 2 * i]);
			for (int i = 0; i < 2; i++) {
				final int column = i;
				final BaseAdapter adapter = code == 10200 ? new TimeSignatureAdapter(this, (ArrayList<TimeSignature>) lists.get(i)) : new TempoAdapter(this, (ArrayList<String>) lists.get(i), i + 1);
				ListView list = listOf(adapter, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						chosen[column] = position;
						for (int j = 0; j < adapter.getCount(); j++) {
							if (code == 10200) ((TimeSignatureAdapter) adapter).getTimeSignature(j).selected = j == position;
							else ((TempoAdapter) adapter).getTempoAt(j).isSelected = j == position;
						}
						adapter.notifyDataSetChanged();
					}
				});
				layout.addView(list);
				// The click with no view runs the listener above and marks the starting item;
				// setSelection then scrolls it into view.
				list.performItemClick(null, chosen[i], chosen[i]);
				list.setSelection(chosen[i]);
			}
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (code == 10200) {
						int numerator = ((TimeSignature) lists.get(0).get(chosen[0])).numerator;
						// Both lists hold TimeSignature entries: the numerator comes from the
						// first, the denominator from the second.
						int denominator = ((TimeSignature) lists.get(1).get(chosen[1])).denominator;
						armTool(10200, 10200, new Bar(0L, 0L, numerator, denominator, TimeSignature.formatLabel(numerator, denominator), TimeSignature.DEFAULT_DIVISION));
					}
					else {
						// Beats per minute from the second list are parsed as a number; the tempo
						// text comes from the first.
						Score.changeTempo(Float.parseFloat((String) lists.get(1).get(chosen[1])), (String) lists.get(0).get(chosen[0]));
					}
				}
			});
		}
		else if (code == 10450) {
			final EditText[] fields = {field(layout, "Title", score.title), field(layout, "Composer", score.composer), field(layout, "Copyright", score.copyright)};
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The new-score screen's rules: each text given, and shorter than 50 characters.
					String[] names = {"title", "composer", "copyright"};
					for (int i = 0; i < 3; i++) {
						String text = fields[i].getText().toString().trim();
						// 49 characters is the longest accepted. The dialog has already closed, so
						// a refused entry is lost after the message.
						if (text.isEmpty() || text.length() >= 50) {
							ScoreAppUtil.showMessageDialog(ScoreActivity.this, text.isEmpty() ? "No score " + names[i] + " entered" : "Score " + names[i] + " too long",
									"Please enter a" + (text.isEmpty() ? " score " : " shorter score ") + names[i] + ".",
									"The score " + names[i] + (text.isEmpty() ? " cannot be empty." : " must be less than 50 characters long."));
							return;
						}
					}
					// All three are checked before any is assigned, so one bad field leaves the
					// score unchanged.
					score.title = fields[0].getText().toString().trim();
					score.composer = fields[1].getText().toString().trim();
					score.copyright = fields[2].getText().toString().trim();
					scoreModified = true;
					AppState.scoreView.invalidate();
				}
			});
		}
		else if (code == 10600) {
			// Checked before the picker opens; three is the most the score may hold.
			if (Score.getInstruments().size() >= 3) {
				ScoreAppUtil.showMessageDialog(this, "Too many instruments", "Sorry but 3 instruments in your score is the maximum.", Settings.proProductName + " enables any number of instruments in your score.");
				return;
			}
			final ExpandableListView list = new ExpandableListView(this);
			list.setAdapter(new InstrumentsAdapter(this));
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// The chosen child item itself is the value placed with type 10601.
					armTool(10600, 10601, list.getExpandableListAdapter().getChild(groupPosition, childPosition));
					ScoreAppUtil.showToast("Tap the stave to add the instrument after, or above the first stave to add it at the top.", -1, false);
					shown[0].dismiss();
					return true;
				}
			});
			layout.addView(list);
		}
		else {
			// Lyrics take a line (1 to 5); chord symbols come from the chord pad or are typed.
			final Spinner line = new Spinner(this);
			// Made for every code so OK can always read a line; only the lyric actions show it.
			line.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Line 1", "Line 2", "Line 3", "Line 4", "Line 5"}));
			// Null for the deletes (2121, 2126), whose OK does not read it.
			final EditText input = code == 2120 || code == 2125 ? field(layout, code == 2120 ? "Words, one a note" : "Chord symbols, one a note", "") : null;
			if (code == 2120 || code == 2121) layout.addView(line);
			if (code == 2125) layout.addView(chordPad(input));
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int lyricLine = line.getSelectedItemPosition() + 1;
					if (code == 2120) Score.addReplaceLyrics(input.getText().toString(), lyricLine, score.getSelectedNoteNotations());
					else if (code == 2121) Score.deleteLyrics(lyricLine, score.getSelectedNoteNotations());
					else if (code == 2125) Score.addReplaceChords(input.getText().toString(), selected);
					else Score.deleteChords(selected);
					AppState.scoreView.invalidate();
				}
			});
		}
		shown[0] = builder.create();
		shown[0].show();
	}

	/**
	 * The chord pad: "[" and "]" page through the chord sections of each root, a chord key sounds
	 * its chord and writes its symbol into the input at the cursor, and "<" and ">" delete the
	 * character before and after the cursor.
	 */
	private View chordPad(final EditText input) {
		// Every section of every root, root by root in this order.
		final List<List<String>> pages = new ArrayList<>();
		for (Map<Integer, List<String>> root : Arrays.asList(ChordLibrary.chordsOfC(), ChordLibrary.chordsOfCSharp(), ChordLibrary.chordsOfDFlat(),
				ChordLibrary.chordsOfD(), ChordLibrary.chordsOfDSharp(), ChordLibrary.chordsOfEFlat(), ChordLibrary.chordsOfE(), ChordLibrary.chordsOfFFlat(),
				ChordLibrary.chordsOfESharp(), ChordLibrary.chordsOfF(), ChordLibrary.chordsOfFSharp(), ChordLibrary.chordsOfGFlat(), ChordLibrary.chordsOfG(),
				ChordLibrary.chordsOfGSharp(), ChordLibrary.chordsOfAFlat(), ChordLibrary.chordsOfA(), ChordLibrary.chordsOfASharp(), ChordLibrary.chordsOfBFlat(),
				ChordLibrary.chordsOfB(), ChordLibrary.chordsOfCFlat(), ChordLibrary.chordsOfBSharp())) {
			pages.addAll(root.values());
		}
		// Starts at 1 because the first press below is "[", which steps back to page 0.
		final int[] page = {1};
		final LinearLayout keys = new LinearLayout(this);
		HorizontalScrollView pad = new HorizontalScrollView(this);
		pad.addView(keys);
		final View.OnClickListener press = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null view stands for "[", used to draw the first page.
				String chord = v == null ? "[" : ((ChordView) v).getChord();
				// The -1 given when the field has no cursor is taken as the start.
				int at = Math.max(0, input.getSelectionStart());
				int step = Arrays.asList("[", "]", "<", ">").indexOf(chord);
				if (step < 0) {
					ChordLibrary.playChord(ChordLibrary.notesFor(chord));
					// A space separates the symbol from the text before it, except at the start.
					input.getText().insert(at, (at > 0 ? " " : "") + chord);
				}
				else if (step == 2 && at > 0) input.getText().delete(at - 1, at);
				else if (step == 3 && at < input.length()) input.getText().delete(at, at + 1);
				else if (step < 2) {
					// Wraps both ways: back from page 0 goes to the last page, forward from the
					// last goes to 0.
					page[0] = (page[0] + (step == 0 ? pages.size() - 1 : 1)) % pages.size();
					keys.removeAllViews();
					// The four control keys lead every page.
					List<String> names = new ArrayList<>(Arrays.asList("[", "]", "<", ">"));
					names.addAll(pages.get(page[0]));
					for (String name : names) {
						ChordView key = new ChordView(ScoreActivity.this, null);
						key.setChord(name);
						key.setOnClickListener(this);
						keys.addView(key);
					}
				}
			}
		};
		press.onClick(null);
		return pad;
	}

	/** Writes the history row of a display toggle; the row's flag tells its undo which way to turn. */
	private void writeToggleRow(int code, String field, boolean on) {
		// Every field but the named one holds "QQ": 22 fields, joined by "_".
		String[] row = Collections.nCopies(22, "QQ").toArray(new String[0]);
		row[ChangeCodes.ChangeIndexMap.indexByName.get(field)] = on ? "1" : "0";
		// The row's code gives the direction: on writes code, off code + 1, so 90 and 91 for voice
		// colours.
		HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(on ? code : code + 1, String.join("_", row)));
		AppState.scoreView.invalidate();
	}

	/** Lays the score out again (on pages when it is shown as pages) and shows the given page from its top. */
	private void showPage(int pageNumber) {
		Score.currentPageNumber = pageNumber;
		if (AppState.scoreAsPages) {
			Score.refreshPages();
		}
		else {
			Score.refreshLayout();
		}
		// Shown from the top, then measured again so the scroller learns the new size.
		sceneScroller.scrollTo(0, 0);
		AppState.scoreView.requestLayout();
		AppState.scoreView.invalidate();
	}

	/**
	 * Copies the selected notes and rests of the first stave voice that holds any, left to right,
	 * into the clipboard that Paste (PasteTask) reads, with the stave they came from.
	 */
	private void copySelection() {
		ArrayList<Notation> copied = new ArrayList<>();
		for (Notation n : Score.getInstance().getSelectedNotations()) {
			// Notes (kind 0) and rests (kind 500) only; the first one kept fixes the stave and
			// voice, and items from any other are skipped.
			if ((n.kind == 0 || n.kind == 500) && (copied.isEmpty() || (n.staveIndex == copied.get(0).staveIndex && n.voice == copied.get(0).voice))) {
				copied.add(n);
			}
		}
		if (copied.isEmpty()) {
			ScoreAppUtil.showToast("Please select the notes to copy first (long press on a note).", -1, false);
			return;
		}
		AppState.clipboard = copied;
		AppState.clipboardSource = Score.getInstance().getStave(copied.get(0).staveIndex);
		AppState.clipboardStaveIndex = copied.get(0).staveIndex;
		ScoreAppUtil.showToast(copied.size() + " notes and rests copied. Tap Paste, then where they go.", -1, false);
	}

	/**
	 * Arms a note (1..7), rest (501..507) or dynamic (10801..10808) for taps on the score; the
	 * armed option tapped again disarms it. Dot (995) dots the armed note or rest and those armed
	 * after it, until it is tapped again.
	 */
	private void armTool(int code, ToolbarOption option) {
		ToolbarOption dot = ToolbarOption.findByCode(995);
		// Dot's state lives in its toolbar option; when the toolbar does not place it, nothing is
		// dotted.
		boolean dotted = dot != null && dot.selected;
		if (code == 995) {
			dotted = !dotted;
			int armed = ScoreView.notationValue instanceof Integer ? (Integer) ScoreView.notationValue : -1;
			// Finds the undotted code of what is armed, since dotted values are 7 above plain
			// ones: armed 10 gives 3, 509 gives 502, and plain 3 stays 3. A dynamic, or nothing
			// armed, gives -1.
			code = (ScoreView.notationType == 0 || ScoreView.notationType == 500) && armed > 0 && armed <= 514 && armed % 500 <= 14 ? (armed % 500 > 7 ? armed - 7 : armed) : -1;
		} else if (option != null && option.selected) {
			// Tapping the armed option again disarms everything.
			runOption(2592);
			return;
		}
		if (code < 0) {
			// Dot with no note or rest armed only clears the toolbar.
			OptionsView.clearSelection2();
		}
		else {
			// Dynamics (above 10800) take type 10800 and are never dotted, rests take type 500,
			// notes 0. A dotted 503 arms 510.
			armTool(code, code > 10800 ? 10800 : code > 500 ? 500 : 0, code < 10800 && dotted ? code + 7 : code);
			AppState.pendingType = ScoreView.notationType;
			AppState.pendingValue = ScoreView.notationValue;
			AppState.pendingActive = true;
		}
		if (dot != null) {
			// Set after armTool, whose clearSelection2 turned Dot off.
			dot.selected = dotted;
		}
	}

	/**
	 * The tuplet picker: the number of notes, then their value; taps on the score then place the
	 * tuplet's notes one after another (3 in the time of 2, 5 in the time of 4 and so on).
	 */
	private void showTupletPicker() {
		final int[] numbers = {2, 3, 4, 5, 6, 7, 8, 9};
		// Parallel to numbers: 3 in the time of 2, 5 in the time of 4, and so on.
		final int[] inTheTimeOf = {3, 2, 3, 4, 4, 4, 6, 8};
		final int[] values = {2, 3, 4, 5};
		// Positions in each grid index numbers and values, so the adapters must list them in this
		// order. The second picker opens only after a number is chosen.
		showPicker(new TupletAdapter(this, numbers, 1), number -> showPicker(new TupletAdapter(this, values, 2), value -> {
			OptionsView.clearSelection2();
			ToolbarOption tuplet = ToolbarOption.findByCode(999999999);
			if (tuplet != null) {
				tuplet.selected = true;
			}
			ScoreView.notationType = AppState.pendingType = 0;
			ScoreView.notationValue = AppState.pendingValue = TupletHelper.buildTupletNotation(
					TupletHelper.encodeTuplet(numbers[number], inTheTimeOf[number], values[value], 1, 1));
			AppState.pendingActive = true;
			AppState.awaitingTuplet = true;
			AppState.optionsView.invalidate();
		}));
	}

	/** A dialog with the adapter's items in a grid; the chosen item's position goes to chosen. */
	private void showPicker(TupletAdapter adapter, IntConsumer chosen) {
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(ToolbarOption.getDescription(999999999))
				.setView(grid).setNegativeButton(R.string.dialog_cancel, null).create();
		grid.setOnItemClickListener((parent, view, position, id) -> {
			// Dismissed before the callback, so the next picker opens with this one closed.
			dialog.dismiss();
			chosen.accept(position);
		});
		dialog.show();
	}

	/** Loads the saved app state before the score is read again from the working file. */
	public static void loadAppState() {
		// Set first, so onPause does not write the working file until resetRestoringFlag.
		restoringScore = true;
		SettingsLoader.loadPreferences(AppState.context);
	}

	/** Ends the restoring of a score. */
	public void resetRestoringFlag() {
		restoringScore = false;
	}

	/**
	 * Tells the user about problems, given as groups of four strings: title, message, hint and
	 * stave index. An empty list means there is nothing to report.
	 */
	public void showNotification(ArrayList<String> notifications) {
		// The overlay is hidden and the paste ended whatever the list holds.
		progressBarLayout.setVisibility(View.GONE);
		scoreScroller.setVisibility(View.VISIBLE);
		optionsScroller.setVisibility(View.VISIBLE);
		AppState.pasteInProgress = false;
		// Only whole groups of four are read: six strings give one message. Each group scrolls to
		// its stave first, so the last group's stave ends in view.
		for (int i = 0; i + 3 < notifications.size(); i += 4) {
			// The fourth string must be a number; a stave that is not found causes no scroll.
			Stave stave = Score.getInstance().getStave(Integer.parseInt(notifications.get(i + 3)));
			if (stave != null) {
				sceneScroller.scrollToPoint(sceneScroller.getScrollX(), (int) stave.topY);
			}
			ScoreAppUtil.showMessageDialog(this, notifications.get(i), notifications.get(i + 1), notifications.get(i + 2));
		}
	}

	/** Recovers from running out of memory; error code 1 means while zooming. */
	public void handleLowMemory(int errorCode) {
		// Other error codes are ignored.
		if (errorCode == 1) {
			ScoreAppUtil.showMessageDialog(this, getString(R.string.low_memory_title), getString(R.string.low_memory_zoom), "");
			// A score already at 1 is left as it is.
			if (Settings.zoomScale != 1f) {
				new ZoomTask(this, false).setZoomFactor(1f).execute();
			}
		}
	}

	/**
	 * Scrolls over the score in both directions.
	 */
	public static class SceneScroller extends FrameLayout {

		public SceneScroller(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** Scrolls so that the point (x, y) of the score is at the top left, kept inside the score. */
		public void scrollToPoint(int x, int y) {
			View content = getChildAt(0);
			// The largest scroll is zero when the score fits: 3000 wide in 1080 gives 1920, 800 in
			// 1080 gives 0.
			int maxX = Math.max(0, content.getWidth() - getWidth());
			int maxY = Math.max(0, content.getHeight() - getHeight());
			scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
		}

		/**
		 * Same as scrollToPoint.
		 */
		public void scrollToPosition(int x, int y) { scrollToPoint(x, y); }

		private float lastX;
		private float lastY;
		private boolean dragging;

		// The score is measured at its own size, wider and taller than the screen.
		@Override
		protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
			// Unspecified both ways, so the score keeps its full size; the parent's size and the
			// margins are ignored.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		// A drag scrolls the score; taps and long presses go on to ScoreView.
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Down is never intercepted, so ScoreView gets taps and long presses; once a move
			// passes the touch slop, the gesture is taken here.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				lastX = event.getX();
				lastY = event.getY();
				dragging = false;
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				dragging = Math.abs(event.getX() - lastX) > slop || Math.abs(event.getY() - lastY) > slop;
			}
			return dragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// A finger moving left scrolls right: the offset is the last position minus the
				// new one.
				scrollToPoint(getScrollX() + (int) (lastX - event.getX()), getScrollY() + (int) (lastY - event.getY()));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		}
	}
}
