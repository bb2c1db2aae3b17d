package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.ScoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide state: every static field and method the code reads as AppState.x, Settings.x or
 * AppGlobals.x. Settings and AppGlobals extend this class and add nothing, so all three names reach
 * the same storage.
 */
public class AppState {

	/** The display the app starts on; sizes below that depend on the screen are taken from it. */
	private static final DisplayMetrics DISPLAY = Resources.getSystem().getDisplayMetrics();

	// ---------------------------------------------------------------- colours (ARGB)

	public static int normalColor = 0xFF000000;
	public static int defaultColor = 0xFF000000;
	public static int textColor = 0xFF000000;
	public static int labelColor = 0xFF333333;
	public static int selectedColor = 0xFFFF0000;
	/** Background of a selected stave item or score text. */
	public static int kindFour = 0x40FF0000;
	/** Background of a score text that is not selected. */
	public static int halfWidth = 0x20000000;
	public static int highlightColor = 0xFFFF8800;
	public static int linkedColor = 0xFF0099CC;
	public static int activeColor = 0xFF009933;
	/** Toolbar options not selected, and the notes of a disabled instrument. */
	public static int inactiveColor = 0xFF808080;
	public static int dimColor = 0xFFC8C8C8;
	public static int accentColor = 0xFF0066CC;
	/**
	 * Alpha 0x18 is 24 of 255, about 9 percent opacity. kindFour's 0x40 is 25 percent and
	 * halfWidth's 0x20 about 12.5 percent.
	 */
	public static int emptyBlockAlphaColor = 0x18000000;
	public static int voice1Color = 0xFF1F4FD1;
	public static int voice2Color = 0xFF1E9A3A;
	public static int voice3Color = 0xFFD17A00;
	public static int voice4Color = 0xFF9C27B0;
	/**
	 * The fill colours are voice1Color to voice4Color with alpha 0x55, which is 85 of 255, one
	 * third opacity.
	 */
	public static int voice1FillColor = 0x551F4FD1;
	public static int voice2FillColor = 0x551E9A3A;
	public static int voice3FillColor = 0x55D17A00;
	public static int voice4FillColor = 0x559C27B0;
	public static int voiceNumberColor = 0xFF000000;
	public static int selectedVoiceColor = 0xFFFF0000;
	/**
	 * These hold the same values as voice1Color to voice4Color but are separate fields, so setting
	 * one set leaves the other.
	 */
	public static int colorMain = 0xFF1F4FD1;
	public static int colorSecond = 0xFF1E9A3A;
	public static int colorThird = 0xFFD17A00;
	public static int colorFourth = 0xFF9C27B0;

	// ---------------------------------------------------------------- typefaces
	// MainActivity loads the one font asset, Bravura, into musicTypeface. There is no icon font
	// asset; typefaces left null draw in the default typeface.

	public static Typeface musicTypeface;
	public static Typeface customTypeface;
	public static Typeface symbolTypeface;
	public static Typeface iconTypeface;
	/**
	 * These start as the platform's default faces, so they are not null unless set so. The four
	 * above start null and draw in the default face until set.
	 */
	public static Typeface chordTypeface = Typeface.DEFAULT;
	public static Typeface textTypeface = Typeface.DEFAULT;
	public static Typeface defaultTypeface = Typeface.DEFAULT;
	public static Typeface labelTypeface = Typeface.DEFAULT;
	public static Typeface typeface = Typeface.DEFAULT;
	public static Typeface boldFont = Typeface.DEFAULT_BOLD;
	public static Typeface headingTypeface = Typeface.DEFAULT_BOLD;
	public static Typeface titleTypeface = Typeface.DEFAULT_BOLD;

	// ---------------------------------------------------------------- contexts and views

	/** The current activity's context (it is cast to Activity); HelpContent needs it set first. */
	public static Context context;
	public static Context applicationContext;
	/** The activity that last stored itself (NewScoreActivity sets it to this). */
	public static Activity activityContext;
	/** The activity that stored itself last (MainActivity does); the score code casts it to ScoreActivity. */
	public static Activity currentActivity;
	public static OptionsView optionsView;
	public static ScoreView scoreView;

	// ---------------------------------------------------------------- names, texts and paths

	public static String appName = "Score Editor Free";
	public static String proProductName = "Score Editor Pro";
	public static String defaultKeyName = "C major";
	public static String defaultTempoName = "Moderato";
	public static String defaultMeterName = "4/4";
	public static String defaultScoreTitle = "Title";
	public static String defaultScoreComposer = "Composer";
	public static String defaultScoreCopyright = "Copyright";
	public static String newScoreTitle = defaultScoreTitle;
	public static String newScoreComposer = defaultScoreComposer;
	public static String newScoreCopyright = defaultScoreCopyright;
	/**
	 * This is read once, when the class loads, and does not follow later changes to the storage
	 * state.
	 */
	public static String fileSearchRoot = Environment.getExternalStorageDirectory().getPath();
	/** Folder of the working score file, ending in a separator. */
	public static String workingDirectory;
	public static String workingFolder;
	public static String currentAction;
	public static String scoreFilePath = "";

	// ---------------------------------------------------------------- sizes and scales

	public static float density = DISPLAY.density;
	/**
	 * Taken from the system display metrics when the class loads, in the orientation of that
	 * moment, while getScreenRect reads the metrics again each call. The two Rects are separate
	 * objects, so changing one leaves the other.
	 */
	public static Rect screenRect = new Rect(0, 0, DISPLAY.widthPixels, DISPLAY.heightPixels);
	public static Rect contentBounds = new Rect(0, 0, DISPLAY.widthPixels, DISPLAY.heightPixels);
	/**
	 * xdpi and ydpi may differ, so each page side uses the density of its own axis.
	 */
	public static float pixelsPerInchX = DISPLAY.xdpi;
	public static float pixelsPerInchY = DISPLAY.ydpi;
	/** An A4 page (8.27 x 11.69 inches) in pixels. */
	public static float pageWidth = 8.27f * pixelsPerInchX;
	/**
	 * At 320 dots per inch on both axes, the page is 8.27 * 320 = 2646.4 by 11.69 * 320 = 3740.8
	 * pixels.
	 */
	public static float pageHeight = 11.69f * pixelsPerInchY;
	public static float pageLeft = 0f;
	/** Page coordinate tolerance passed with a point when it is mapped onto a page. */
	public static int pageTolerance = 0;
	/** Base unit (dp) of the toolbar sizes; ToolbarOption.unitSize = scale * density. */
	public static float scale = 10f;
	public static float baseUnit = 10f;
	public static float textScale = 15f;
	/** Staff unit in pixels at zoom 1; Stave.unitSize = screenUnit * zoomFactor. */
	public static float screenUnit = 10f * DISPLAY.density;
	/**
	 * Stave.unitSize is screenUnit times this value. At density 2 screenUnit is 20 pixels, so a
	 * zoom of 1.5 gives 30.
	 */
	public static float zoomFactor = 1f;
	/**
	 * This copies screenUnit as it is at class load, and later changes to screenUnit leave it
	 * unchanged. Fields that read another field, such as this one, pageWidth and newScoreTitle,
	 * rely on Java's top-to-bottom static initialisation. The field they read, and DISPLAY above
	 * all, must stay declared above them, or they read 0 or null.
	 */
	public static float defaultUnitSize = screenUnit;
	/** Unit of the main screen's drawing. */
	public static float unitSize = 10f * DISPLAY.density;
	public static float zoomLevel = 1f;
	public static float previousZoomLevel = 1f;
	public static float zoomScale = 1f;
	public static float layoutScale = 1f;
	public static float scaleValue = 1f;
	public static float defaultScaleValue = 1f;
	public static float dividerX = 0f;
	public static float noteEntryAudioVolume = 0.8f;
	/** Scroll margins are 12 units divided by this when it is above 0. */
	public static int tupletDivisor = 0;
	public static long zoomStartTime = 0L;
	public static long lastPageHeightWarningTime = 0L;

	// ---------------------------------------------------------------- counters, indices and codes

	/** Bar numbers are negative; bars numbered at or below this cannot be added (10 bars). */
	public static int maxBars = -11;
	/** 10401 or 10402, from the notation terms preference. */
	public static int notationMode = 10401;
	/** The mode staves are referred to; -1 for none. */
	public static int referenceMode = -1;
	public static int voiceNumber = 0;
	public static int altVoiceIndex = 0;
	public static int instrumentOffset = 0;
	public static int defaultProgramNumber = 0;
	public static int idCounter = 0;
	public static int tupletCounter = 0;
	public static int clipboardStaveIndex = -1;
	public static int currentEditAction = -1;
	/** 1 after an undo, 2 after a redo. */
	public static int lastHistoryAction = 0;
	public static int redoIndex = -1;
	public static long undoRowPointer = 0L;
	public static int pendingType = -1;
	public static int pendingIndex = 0;
	/** The bar playback starts from; -1 is the beginning. */
	public static int playFromBar = -1;
	public static int defaultPlayFromBar = -1;
	public static int playbackMode = 0;
	public static int defaultPlaybackMode = 0;
	public static int lastPlayedIndex = 0;
	/**
	 * -1 means no tick has been played yet, and clearState puts it back to that.
	 */
	public static long lastPlayTick = -1L;
	public static int selectedTrack = -1;
	public static int currentPageIndex = 0;

	// ---------------------------------------------------------------- collections

	public static ArrayList<ToolbarOption> toolbarOptions = new ArrayList<>();
	public static List<Notation> clipboard = new ArrayList<>();
	public static List<Notation> pendingSelection;
	public static List<Boolean> selectedFlags = new ArrayList<>();
	/** Per stave index: true when the stave's label is hidden. */
	public static List<Boolean> hiddenStaves = new ArrayList<>();
	public static List<String> chordList = new ArrayList<>();
	/** Set from the first hidden whole-bar rests added; null until then. */
	public static ArrayList<?> hiddenRestPositions;
	public static ArrayList<Long> redoRowIds = new ArrayList<>();
	public static ArrayList<Integer> tupletIds = new ArrayList<>();
	public static ArrayList<Integer> tupletGroupIds = new ArrayList<>();
	public static HashMap<Integer, Integer> tupletGroupMap = new HashMap<>();
	public static ArrayList<Integer> selectedItems = new ArrayList<>();
	public static List<InstrumentNonMidi> instrumentChoices = new ArrayList<>();
	public static List<Object> playbackSettings = new ArrayList<>();
	/** Playback tick -> score point to scroll to. */
	public static Map<Long, PointF> pointsByTick = new HashMap<>();
	/** Last loaded value of each preference key. */
	public static Map<String, Object> preferenceCache = new HashMap<>();
	/**
	 * Each array starts as ten null entries and has no room for more.
	 */
	public static String[] drawerLabels = new String[10];
	public static Drawable[] drawerIcons = new Drawable[10];
	public static String[] drawerIconDescriptions = new String[10];
	/** The natural (white-key) MIDI pitches 0 to 127, with their letters and names. */
	public static Integer[] notePitches;
	public static String[] noteNames;
	public static String[] noteSymbols;

	static {
		// These are the semitone offsets of C, D, E, F, G, A and B within an octave. Their order
		// must match the letters below, since index i picks both.
		int[] steps = {0, 2, 4, 5, 7, 9, 11};
		String letters = "CDEFGAB";
		List<Integer> pitches = new ArrayList<>();
		List<String> names = new ArrayList<>();
		List<String> symbols = new ArrayList<>();
		// This covers the whole MIDI range 0 to 127 and gives 75 naturals: 7 in each of the ten
		// octaves from 0 to 119, then 120, 122, 124, 125 and 127. The three arrays hold the same
		// pitch at the same index, in rising order.
		for (int pitch = 0; pitch < 128; pitch++) {
			for (int i = 0; i < steps.length; i++) {
				if (pitch % 12 == steps[i]) {
					pitches.add(pitch);
					names.add(String.valueOf(letters.charAt(i)));
					// The octave number is pitch / 12 - 1, so 60 gives C4, 61 is skipped as a
					// sharp, and 0 gives C-1.
					symbols.add(letters.charAt(i) + String.valueOf(pitch / 12 - 1));
				}
			}
		}
		// All three arrays are filled once, when the class loads, and nothing in this class
		// reassigns them.
		notePitches = pitches.toArray(new Integer[0]);
		noteNames = names.toArray(new String[0]);
		noteSymbols = symbols.toArray(new String[0]);
	}

	// ---------------------------------------------------------------- other objects

	public static Score scoreDocument;
	public static Score pendingScore;
	public static Stave pendingStave;
	public static Stave clipboardSource;
	public static Object pendingValue;
	public static Notation lastPlayedNote;
	public static ToolbarOption selectedTool;
	public static EditText copyrightEditor;
	/** The dotted argument given to Notation.splitDuration while pasting. */
	public static boolean durationMode = false;

	// ---------------------------------------------------------------- analytics

	/** The tracker kinds of the analytics service. */
	public enum TrackerName { APP_TRACKER }

	public static TrackerName trackerName = TrackerName.APP_TRACKER;
	/**
	 * While this is null, Analytics drops every event.
	 */
	public static AnalyticsTracker.Tracker tracker;

	// ---------------------------------------------------------------- preferences (flags)

	public static boolean displayOptionText = true;
	public static boolean displayOptionsTop = false;
	public static boolean displayOptionsOneRow = false;
	public static boolean optionsLayoutChanged = false;
	public static boolean fullScreen = false;
	public static boolean noteEntryAudioPlay = true;
	public static boolean displayNoteName = false;
	public static boolean displayNoteNameOctave = false;
	public static boolean displayMidiNumber = false;
	public static boolean firstTimeHelpMessageScore = true;
	public static boolean firstTimeHelpMessageNewScore = true;
	/** Off until the preferences are first loaded, which then obtains the tracker. */
	public static boolean collectAnalytics = false;

	// ---------------------------------------------------------------- playback flags

	public static boolean playing = false;
	public static boolean paused = false;
	public static boolean stopped = false;
	public static boolean stopRequested = false;
	public static boolean playbackActive = false;
	public static boolean playbackLocked = false;
	public static boolean playbackReady = false;
	public static boolean playFromBarEnabled = true;
	public static boolean seekDisabled = false;
	public static boolean canWriteMidi = true;
	public static boolean autoplayEnabled = false;
	public static boolean playingChord = false;

	// ---------------------------------------------------------------- screen and display flags

	public static boolean scoreAsPages = false;
	public static boolean printInstrumentsOnly = false;
	public static boolean printPreviewActive = false;
	public static boolean highlightAll = false;
	public static boolean colorByVoice = false;
	public static boolean alternateLayout = false;
	public static boolean useAlternateLayout = false;
	public static boolean useGroupLayout = false;
	public static boolean showAllNotes = false;
	public static boolean showExtraSymbols = false;
	/** True draws every whole rest, also those drawWholeRest hides (a bar holding more than one note). */
	public static boolean showWholeBarRests = false;
	public static boolean showHelpOnOpen = false;
	public static boolean keySignatureHidden = false;
	public static boolean timeSignatureHidden = false;
	public static boolean simpleMode = false;
	/**
	 * This is the width in dp at class load. 1200 pixels at density 2 gives 600 dp, which counts
	 * as large, while the same screen turned to a narrower width after load does not change it.
	 */
	public static boolean largeScreen = DISPLAY.widthPixels / DISPLAY.density >= 600f;
	public static boolean isFullMode = false;
	public static boolean isCompactMode = true;
	public static boolean altMode = false;
	public static boolean bassMode = false;
	public static boolean mapEnabled = false;
	public static boolean drawingPaused = false;
	public static boolean pageHeightWarningsOff = false;
	public static boolean keyboardVisible = false;

	// ---------------------------------------------------------------- stave index flags
	// When set, stave indices are stored 1000 above their position.

	public static boolean legacyNumbering = false;

	// ---------------------------------------------------------------- layout flags

	public static boolean lockStaveSpacing = false;
	public static boolean fixedSpacing = false;
	public static boolean altBreveEnabled = false;
	public static boolean narrowOffsets = false;
	// Stave's re-working of a bar's widths after a delete (adjustAccidentals): nothing in the first commit
	// turns it on, and note entry gives a note its Notation.widthOf alone, so a delete keeps the widths entry gave.
	public static boolean adjustWidths = false;
	public static boolean lyricsSpacingEnabled = false;
	public static boolean useLinkedSpacing = false;
	public static boolean useAreaBounds = false;
	public static boolean useNewPages = false;
	public static boolean useNewSignatures = false;
	public static boolean useNonMidi = false;
	public static boolean useGeneralMidi = false;
	public static boolean useInstrumentDurations = false;
	public static boolean transposeKeys = false;
	/** The inTuplet argument of the stave's duration and width methods. */
	public static boolean beatsInUnits = false;
	public static boolean snapToTouch = false;
	public static boolean autoScroll = true;
	public static boolean autoRefresh = true;
	public static boolean isAutoLayout = false;
	public static boolean layoutInProgress = false;
	public static boolean suspendRedraw = false;
	public static boolean refreshing = false;
	public static boolean zooming = false;

	// ---------------------------------------------------------------- editing state

	public static boolean editingEnabled = true;
	public static boolean savedEditingEnabled = true;
	public static boolean dirtyFlag = false;
	public static boolean newScoreFlag = false;
	public static boolean keySignatureChosen = false;
	public static boolean selectedStavesOnly = false;
	public static boolean skipConfirmations = false;
	public static boolean suppressStemCommands = false;
	public static boolean insertingNote = false;
	public static boolean deletingNote = false;
	public static boolean toolActive = false;
	public static boolean tupletSelecting = false;
	public static boolean titleEditing = false;
	public static boolean isNoteBeingAdded = false;
	/** True while PasteTask pastes; the notations it adds then write no history rows of their own. */
	public static boolean pasteInProgress = false;
	public static boolean silentMode = false;
	public static boolean isBatchEdit = false;
	public static boolean isDragging = false;
	public static boolean isLoadingScore = false;
	public static boolean fastDeletion = false;
	public static boolean tieInProgress = false;
	public static boolean awaitingTuplet = false;
	public static boolean insertingTuplet = false;
	public static boolean insertingIntoChord = false;
	public static boolean keySignatureAffectsAll = false;
	public static boolean timeSignatureAffectsAll = false;
	public static boolean pendingActive = false;
	public static boolean openingScore = false;
	public static boolean hasPendingScore = false;
	public static boolean scoreReturnFlag = false;
	public static boolean midiProblemOccurred = false;
	public static boolean midiProblemCountMaxReached = false;
	public static boolean modeAdjust = false;

	// ---------------------------------------------------------------- undo history state

	public static boolean undoAvailable = false;
	public static boolean redoAvailable = false;
	public static boolean undoNotCompleted = false;
	public static boolean undoRedoFailed = false;
	/** True while NotationHistory replays a row; the edits it makes then write no history rows. */
	public static boolean isUndoRedo = false;
	public static boolean isUndoRedoPending = false;

	// ---------------------------------------------------------------- methods

	/** The display's size in pixels. */
	public static Rect getScreenRect(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}

	/** The tracker of the given kind from the analytics service. */
	public static AnalyticsTracker.Tracker getTracker(TrackerName name) {
		// applicationContext must be set before this is called.
		return AnalyticsTracker.getInstance(applicationContext).newTracker(name.name());
	}

	/** Puts playback and the tool being used back to idle, before a new score is made. */
	public static void clearState() {
		// The score document, the undo history flags and the preference flags are left as they
		// are.
		playing = false;
		paused = false;
		stopped = false;
		stopRequested = false;
		playbackActive = false;
		playbackLocked = false;
		lastPlayedNote = null;
		lastPlayedIndex = 0;
		lastPlayTick = -1L;
		// This is set to null, not emptied, so code that uses it afterwards must first give it a
		// new map.
		pointsByTick = null;
		insertingNote = false;
		deletingNote = false;
		selectedTool = null;
		toolActive = false;
		tupletSelecting = false;
		zooming = false;
		titleEditing = false;
		copyrightEditor = null;
		pendingType = -1;
		pendingValue = null;
		pendingStave = null;
		pendingActive = false;
		pendingSelection = null;
		currentEditAction = -1;
	}

	/** Redraws the score and the toolbar. */
	public static void refreshViews() {
		// scoreView and optionsView must both be set first, and View.invalidate must be called on
		// the UI thread.
		scoreView.invalidate();
		optionsView.redraw();
	}
}
