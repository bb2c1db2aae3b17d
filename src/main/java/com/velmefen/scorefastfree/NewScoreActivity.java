package com.velmefen.scorefastfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Articulation;
import unnamed.Settings;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.KeySignatureAdapter;
import unnamed.TempoAdapter;
import unnamed.TimeSignatureAdapter;
import unnamed.InstrumentsAdapter;
import unnamed.InstrumentNonMidi;
import unnamed.KeySignatureNonMidi;
import unnamed.TempoNonMidi;
import unnamed.TimeSignature;
import unnamed.Analytics;
import unnamed.ScoreSymbolDrawable;
import unnamed.SettingsLoader;
import unnamed.IconFont;
import unnamed.ScoreAppUtil;

/**
 * Each tab is a header LinearLayout paired with a RelativeLayout panel. onCreate starts with the
 * instruments panel VISIBLE and the other four GONE, and after any tab click exactly one panel is
 * VISIBLE.
 */
public class NewScoreActivity extends AppCompatActivity {

    /**
     * Default shared preferences of the application context; every key read in onCreate and
     * restorePreferences is written back by savePreferences under the same name.
     */
    protected SharedPreferences preferences;
    /**
     * Gates only the scoreInstrumentsSelected key in savePreferences. It starts true and
     * createClick can set it false; nothing shown sets it back, so from then on this instance
     * leaves the stored instrument list as it was.
     */
    private boolean savePreferencesEnabled = true;
    /**
     * Applied only to tempoSelectedText; it comes either from Settings.customTypeface or from the
     * bundled font asset loaded in onCreate.
     */
    private Typeface typeface;

    /**
     * Ordered list of chosen instruments, duplicates allowed; its order is the order addInstrument
     * is called in createClick.
     */
    protected List<InstrumentNonMidi> selectedInstruments;
    /**
     * Current key and time choices, handed unchanged to every addInstrument call when the score is
     * created.
     */
    protected KeySignatureNonMidi keySignature;
    protected TimeSignature timeSignature;

    /**
     * Built once when the class loads and shared by every instance. The galleries' adapters are
     * built from these lists, and timeSignatureTabClick indexes the numerator and denominator
     * lists directly with the gallery positions, so list index and gallery position must stay
     * aligned.
     */
    private static final ArrayList<KeySignatureNonMidi> majorKeySignatures = KeySignatureNonMidi.getMajorKeySignatures();
    private static final ArrayList<KeySignatureNonMidi> minorKeySignatures = KeySignatureNonMidi.getMinorKeySignatures();
    private static final ArrayList<TimeSignature> timeSignatureNumerators = TimeSignature.getNumerators();
    private static final ArrayList<TimeSignature> timeSignatureDenominators = TimeSignature.getDenominators();
    private static final ArrayList<String> tempoTexts = Articulation.getTempoTexts();
    private static final ArrayList<String> beatsPerMinuteValues = Articulation.getBeatsPerMinuteValues();

    private ImageView createIcon;
    private TextView createText;

    private ImageView instrumentsIcon;
    private TextView instrumentsText;
    private RelativeLayout instrumentsLayout;
    private TextView instrumentsInstructions;
    private TextView instrumentsSelectedText;
    private TextView clearInstrumentsButton;
    private ExpandableListView instrumentsList;

    private ImageView keySignatureIcon;
    private TextView keySignatureText;
    private RelativeLayout keySignaturesLayout;
    private TextView keySignatureInstructions;
    private TextView keySignatureSelectedTitle;
    private TextView keySignatureSelectedText;
    /**
     * Index into both key galleries. A scale type of 0 means the choice sits in the major gallery
     * and 1 means the minor one, matching what selectMajorKeySignature and selectMinorKeySignature
     * record.
     */
    private int keySignaturePosition = 3;
    private int keySignatureScaleType = 0;

    private Gallery majorGallery;
    private Gallery minorGallery;

    private ImageView timeSignatureIcon;
    private TextView timeSignatureText;
    private RelativeLayout timeSignaturesLayout;
    private TextView timeSignatureInstructions;
    private TextView timeSignatureSelectedTitle;
    private TextView timeSignatureSelectedText;
    /**
     * Indexes into the numerator and denominator lists; these initial values match the fallbacks
     * used when reading preferences.
     */
    private int numeratorPosition = 2;
    private int denominatorPosition = 1;

    private Gallery numeratorGallery;
    private Gallery denominatorGallery;

    private ImageView tempoIcon;
    private TextView tempoText;
    private RelativeLayout temposLayout;
    private TextView tempoInstructions;
    private TextView tempoSelectedTitle;
    private TextView tempoSelectedText;
    /**
     * Gallery indexes plus the matching string values. onCreate and the select methods replace the
     * initial strings with the entries' value fields, and createClick passes the strings to
     * addInstrument.
     */
    private int tempoTextPosition = 4;
    private int beatsPerMinutePosition = 5;
    private String tempoTextValue = "Moderato";
    private String beatsPerMinuteValue = "80";

    private Gallery tempoTextGallery;
    private Gallery beatsPerMinuteGallery;

    private ImageView otherIcon;
    private TextView otherText;
    private RelativeLayout othersLayout;
    private TextView otherInstructions;
    private EditText titleEditText;
    private EditText composerEditText;
    private EditText copyrightEditText;
    private String scoreTitle = Settings.defaultScoreTitle;
    private String scoreComposer = Settings.defaultScoreComposer;
    private String scoreCopyright = Settings.defaultScoreCopyright;

    /**
     * Kept from instrumentsLayout so the global focus listener below can be attached to the
     * window's view tree.
     */
    ViewTreeObserver treeObserver = null;

    /**
     * Builds the screen in a fixed order: window features, content view, typeface, action bar,
     * static reset, then each tab from its stored preferences. Later sections depend on earlier
     * ones; for example, the tempo label needs the timeSignature built in the time section, so
     * that section must stay first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Settings.applicationContext = getApplicationContext();

        // requestWindowFeature must run before setContentView below, or Android throws. Both
        // branches drop the title bar, and only the full-screen branch also hides the status bar.
        if (Settings.fullScreen)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.new_score_free);

        // Custom font.
        if (Settings.customTypeface != null)
        {
            typeface = Settings.customTypeface;
        }
        else
        {
            // Settings.activityContext is only set to this activity further down, so the font
            // asset is loaded through this activity's own assets.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Bravura.otf");
        }

        // Support action bar.
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setTitle(getResources().getString(R.string.app_name_free));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009933")));
        actionBar.setSubtitle(getResources().getString(R.string.action_bar_subtitle_new_score));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Save this context.
        Settings.activityContext = this;

        // Reset Score values.
        Score.playbackBarPosition = 0;
        // These resets clear static playback and editing state shared with other screens, so no
        // earlier score is treated as playing, stopped, pending a stop or dirty while this screen
        // is open.
        Score.playbackSeconds = -1.0f;
        Score.resetAll();
        Score.keyStates.clear();
        Settings.playing = false;
        Settings.stopped = false;
        Settings.dirtyFlag = false;
        Settings.stopRequested = false;
        Settings.lastPlayedNote = null;
        Settings.lastPlayedIndex = 0;

        // Use the music volume control commands on the device.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Small symbol used to fill in the new score headings.
        Rect coords = new Rect(0, 0, (int) (Stave.unitSize * 1.0f), (int) (Stave.unitSize * 1.0f));

        // Create.
        final LinearLayout create = (LinearLayout) findViewById(R.id.createLinearLayout);
        // The create header acts as the submit button; createClick holds all validation and
        // score-building logic.
        create.setOnClickListener(createClick);

        createIcon = (ImageView) findViewById(R.id.newScoreCreateIcon);
        // The same coords square sizes every header icon, so all five tab icons and the create
        // icon share one size derived from the current Stave.unitSize.
        ScoreSymbolDrawable drawableCreate = new ScoreSymbolDrawable(this, 999986, coords);
        createIcon.setImageDrawable(drawableCreate);
        createIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));

        createText = (TextView) findViewById(R.id.newScoreCreate);
        createText.setTextColor(getResources().getColor(R.color.color_tab_selected));

        // Select Instruments.
        final LinearLayout selectInstruments = (LinearLayout) findViewById(R.id.instrumentsLinearLayout);
        selectInstruments.setOnClickListener(instrumentsTabClick);

        instrumentsIcon = (ImageView) findViewById(R.id.newScoreInstrumentsIcon);
        ScoreSymbolDrawable drawableInstruments = new ScoreSymbolDrawable(this, 999981, coords);
        instrumentsIcon.setImageDrawable(drawableInstruments);
        instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));

        instrumentsText = (TextView) findViewById(R.id.newScoreInstruments);
        instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_selected));
        instrumentsText.setTextScaleX(1.4f);

        // The list is created before the stored selection loads, so restorePreferences and the
        // child-click listener always find a non-null list.
        selectedInstruments = new ArrayList<InstrumentNonMidi>();

        // Load the stored instruments selected.
        String instrumentsSelected = preferences.getString("scoreInstrumentsSelected", "");
        // The stored value is a comma-separated list of program numbers in the form
        // savePreferences writes, for example "1,41" restores two entries in that order. An entry
        // that is not an integer, such as one with a space, throws NumberFormatException, which is
        // logged and skipped while the remaining entries still load.
        if (instrumentsSelected.length() > 0)
        {
            String[] instruments = instrumentsSelected.split(",");
            for (String programNumber : instruments)
            {
                try {
                    InstrumentNonMidi instrument = InstrumentNonMidi.getByProgramNumber(Integer.parseInt(programNumber));
                    selectedInstruments.add(instrument);
                }
                catch (NumberFormatException nfe) {
                    Log.e("NewScoreActivity", "restorePreferences :: NumberFormatException parsing programNumber - " + nfe);
                }
            }
        }

        instrumentsLayout = (RelativeLayout) findViewById(R.id.newScoreInstrumentsLayout);

        instrumentsInstructions = (TextView) findViewById(R.id.newScoreInstrumentsInstructions);
        instrumentsInstructions.setText(getString(R.string.new_score_instrument_selection_instructions));

        instrumentsSelectedText = (TextView) findViewById(R.id.newScoreInstrumentsSelectedTitle);
        // With nothing chosen, the label shows the prompt in yellow. Otherwise it shows white
        // names joined by "; " with no trailing separator, so three instruments give "A; B; C",
        // and the singular title string is used when exactly one instrument is selected.
        if (selectedInstruments.isEmpty())
        {
            instrumentsSelectedText.setTextColor(getResources().getColor(R.color.yellow_a));
            instrumentsSelectedText.setText(getString(R.string.new_score_instruments_selected_title) + " " + getString(R.string.new_score_instruments_selected));
        }
        else
        {
            String instNames = "";
            int num = 0;

            for (InstrumentNonMidi instrument : selectedInstruments)
            {
                // num counts entries already appended, so the separator is added after every name
                // except the last.
                num ++;
                instNames += instrument.fullName;
                if (num < selectedInstruments.size()) instNames += "; ";
            }

            instrumentsSelectedText.setTextColor(getResources().getColor(R.color.color_white));
            instrumentsSelectedText.setText((selectedInstruments.size() == 1 ? getString(R.string.new_score_instrument_selected_title) : getString(R.string.new_score_instruments_selected_title)) + " " + instNames);
        }

        clearInstrumentsButton = (TextView) findViewById(R.id.newScoreClearInstrumentSelections);
        clearInstrumentsButton.setOnClickListener(clearInstrumentsClick);

        instrumentsList = (ExpandableListView) findViewById(R.id.newScoreInstrumentsList);
        // The expandable list shows the instrument catalogue from InstrumentsAdapter; taps on a
        // child go to instrumentChildClick, which appends to selectedInstruments.
        InstrumentsAdapter adapter = new InstrumentsAdapter(this);
        instrumentsList.setAdapter(adapter);
        instrumentsList.setOnChildClickListener(instrumentChildClick);
        instrumentsList.requestLayout();

        instrumentsLayout.setVisibility(View.VISIBLE);

        // Select a key signature.
        final LinearLayout selectKeySignature = (LinearLayout) findViewById(R.id.keySignatureLinearLayout);
        selectKeySignature.setOnClickListener(keySignatureTabClick);

        keySignatureIcon = (ImageView) findViewById(R.id.newScoreKeySignatureIcon);
        ScoreSymbolDrawable drawableKeySignature = new ScoreSymbolDrawable(this, 999982, coords);
        keySignatureIcon.setImageDrawable(drawableKeySignature);
        // Every tab except instruments starts dimmed, matching the panel visibility set below.
        keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

        keySignatureText = (TextView) findViewById(R.id.newScoreKeySignature);
        keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
        keySignatureText.setTextScaleX(1.0f);

        keySignature = new KeySignatureNonMidi(0, 0); // default to C major

        keySignaturesLayout = (RelativeLayout) findViewById(R.id.newScoreKeySignaturesLayout);
        keySignaturesLayout.setVisibility(View.GONE);

        keySignatureInstructions = (TextView) findViewById(R.id.newScoreKeySignatureInstructions);
        keySignatureInstructions.setText(getString(R.string.new_score_key_signature_selection_instructions));

        keySignatureSelectedTitle = (TextView) findViewById(R.id.newScoreKeySignatureSelectedTitle);
        keySignatureSelectedTitle.setText(getString(R.string.new_score_key_signature_selected_title));

        keySignatureSelectedText = (TextView) findViewById(R.id.newScoreKeySignatureSelected);

        // The fallbacks 3 and 0 mirror the field initialisers, so a first run starts at index 3 of
        // the major list.
        keySignaturePosition = preferences.getInt("keySignaturesSelectedPosition", 3);
        keySignatureScaleType = preferences.getInt("keySignaturesSelectedScaleType", 0);

        majorGallery = (Gallery)findViewById(R.id.keySignatureSelectionMajorGallery);
        majorGallery.setAdapter(new KeySignatureAdapter(this, majorKeySignatures));

        minorGallery = (Gallery)findViewById(R.id.keySignatureSelectionMinorGallery);
        minorGallery.setAdapter(new KeySignatureAdapter(this, minorKeySignatures));
        minorGallery.setOnItemClickListener(minorKeySignatureItemClick);
        // Each gallery is moved to the stored position before its selection listener is set, so
        // only a tap or scroll chooses a key; the stored key is restored below.
        minorGallery.setSelection(keySignaturePosition, true);
        minorGallery.setOnItemSelectedListener(minorKeySignatureSelected);

        majorGallery.setOnItemClickListener(majorKeySignatureItemClick);
        majorGallery.setSelection(keySignaturePosition, true);
        majorGallery.setOnItemSelectedListener(majorKeySignatureSelected);

        // Clears isMinor on every entry of both key lists before one entry is flagged below, so
        // after onCreate at most one entry across the two galleries is marked.
        KeySignatureAdapter ksAdapterMinor = (KeySignatureAdapter)minorGallery.getAdapter();
        for(int i = 0; i < ksAdapterMinor.getCount(); i++)
        {
           ksAdapterMinor.getKeySignatureAt(i).isMinor = false;
        }

        KeySignatureAdapter ksAdapterMajor = (KeySignatureAdapter)majorGallery.getAdapter();
        for(int i = 0; i < ksAdapterMajor.getCount(); i++)
        {
            ksAdapterMajor.getKeySignatureAt(i).isMinor = false;
        }

        // Scale type 0 restores the choice in the major gallery and 1 in the minor one; any other
        // stored value leaves no entry marked. The select call runs with updateKeySignature true,
        // so it also sets keySignature and the label, and the flag is set again after
        // notifyDataSetChanged.
        if (keySignatureScaleType == 0)
        {
            selectMajorKeySignature(keySignaturePosition, true);
            ksAdapterMajor.notifyDataSetChanged();

            ksAdapterMajor.getKeySignatureAt(keySignaturePosition).isMinor = true;
        }
        else if (keySignatureScaleType == 1)
        {
            selectMinorKeySignature(keySignaturePosition, true);
            ksAdapterMinor.notifyDataSetChanged();

            ksAdapterMinor.getKeySignatureAt(keySignaturePosition).isMinor = true;
        }

        // keySignature is then replaced by a new KeySignatureNonMidi built from the stored scale
        // type and the key field of the major-list entry at the same index. The label gets the
        // title string in front of the display name, a form that keySignatureTabClick later
        // replaces with the display name alone.
        keySignature = new KeySignatureNonMidi(keySignatureScaleType, ksAdapterMajor.getKeySignatureAt(keySignaturePosition).key);
        keySignatureSelectedText.setText(getString(R.string.new_score_key_signature_selected_title) + keySignature.displayName);

        // Reset on every onCreate. Only keySignatureTabClick sets it to true, and createClick uses
        // it to decide whether to reread the key from preferences.
        Settings.keySignatureChosen = false;

        // Select a time signature.
        final LinearLayout selectTimeSignature = (LinearLayout) findViewById(R.id.timeSignatureLinearLayout);
        selectTimeSignature.setOnClickListener(timeSignatureTabClick);

        timeSignatureIcon = (ImageView) findViewById(R.id.newScoreTimeSignatureIcon);
        ScoreSymbolDrawable drawableTimeSignature = new ScoreSymbolDrawable(this, 999983, coords);
        timeSignatureIcon.setImageDrawable(drawableTimeSignature);
        timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

        timeSignatureText = (TextView) findViewById(R.id.newScoreTimeSignature);
        timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
        timeSignatureText.setTextScaleX(1.0f);

        // Placeholder until the two galleries are restored; it is replaced a few steps below.
        timeSignature = new TimeSignature(4, 4); // default to 4/4

        timeSignaturesLayout = (RelativeLayout) findViewById(R.id.newScoreTimeSignaturesLayout);
        timeSignaturesLayout.setVisibility(View.GONE);

        timeSignatureInstructions = (TextView) findViewById(R.id.newScoreTimeSignatureInstructions);
        timeSignatureInstructions.setText(getString(R.string.new_score_time_signature_selection_instructions));

        timeSignatureSelectedTitle = (TextView) findViewById(R.id.newScoreTimeSignatureSelectedTitle);
        timeSignatureSelectedTitle.setText(getString(R.string.new_score_time_signature_selected_title));

        timeSignatureSelectedText = (TextView) findViewById(R.id.newScoreTimeSignatureSelected);
        // Negative extra spacing with a 0.8 multiplier pulls the two lines of the label together,
        // so the numerator sits close above the denominator.
        timeSignatureSelectedText.setLineSpacing(-0.8f, 0.8f);
        timeSignatureSelectedText.setPadding(0,0,0,8);

        numeratorGallery = (Gallery)findViewById(R.id.timeSignatureSelectionNumeratorGallery);
        numeratorGallery.setAdapter(new TimeSignatureAdapter(this, timeSignatureNumerators));
        // Unlike the key galleries, the time galleries get their listeners before setSelection
        // moves them to the stored index.
        numeratorGallery.setOnItemClickListener(numeratorItemClick);
        numeratorGallery.setOnItemSelectedListener(numeratorSelected);

        numeratorPosition = preferences.getInt("timeSignaturesNumeratorSelectedPosition", 2);
        numeratorGallery.setSelection(numeratorPosition, true);

        // Clears the selected flag on every numerator entry and sets it only on the stored one, so
        // the adapter draws a single highlighted numerator; the denominator block below does the
        // same.
        TimeSignatureAdapter tsAdapterNumerators = (TimeSignatureAdapter)numeratorGallery.getAdapter();
        for(int i = 0; i < tsAdapterNumerators.getCount(); i++)
        {
            tsAdapterNumerators.getTimeSignature(i).selected = false;
        }
        tsAdapterNumerators.getTimeSignature(numeratorPosition).selected = true;
        tsAdapterNumerators.notifyDataSetChanged();

        denominatorGallery = (Gallery)findViewById(R.id.timeSignatureSelectionDenominatorGallery);
        denominatorGallery.setAdapter(new TimeSignatureAdapter(this, timeSignatureDenominators));
        denominatorGallery.setOnItemClickListener(denominatorItemClick);
        denominatorGallery.setOnItemSelectedListener(denominatorSelected);

        denominatorPosition = preferences.getInt("timeSignaturesDenominatorSelectedPosition", 1);
        denominatorGallery.setSelection(denominatorPosition, true);

        TimeSignatureAdapter tsAdapterDenominators = (TimeSignatureAdapter)denominatorGallery.getAdapter();
        for(int i = 0; i < tsAdapterDenominators.getCount(); i++)
        {
            tsAdapterDenominators.getTimeSignature(i).selected = false;
        }
        tsAdapterDenominators.getTimeSignature(denominatorPosition).selected = true;
        tsAdapterDenominators.notifyDataSetChanged();

        // Builds the starting time signature from the two restored entries. For example, numerator
        // entry 3 and denominator entry 4 give numerator 3, denominator 4, a label from
        // TimeSignature.formatLabel(3, 4), and the fixed last argument 8 that the select methods
        // also pass.
        timeSignature = new TimeSignature(tsAdapterNumerators.getTimeSignature(numeratorPosition).numerator,
                tsAdapterDenominators.getTimeSignature(denominatorPosition).denominator,
                TimeSignature.formatLabel(tsAdapterNumerators.getTimeSignature(numeratorPosition).numerator, tsAdapterDenominators.getTimeSignature(denominatorPosition).denominator),
                8);
        // Numerator and denominator are stacked on two lines, for example "3\n4".
        timeSignatureSelectedText.setText(timeSignature.numerator + "\n" + timeSignature.denominator);

        // Select tempo text and/or Bpm.
        final LinearLayout selectTempo = (LinearLayout) findViewById(R.id.tempoLinearLayout);
        selectTempo.setOnClickListener(tempoTabClick);

        tempoIcon = (ImageView) findViewById(R.id.newScoreTempoIcon);
        ScoreSymbolDrawable drawableTempo = new ScoreSymbolDrawable(this, 999984, coords);
        tempoIcon.setImageDrawable(drawableTempo);
        tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

        tempoText = (TextView) findViewById(R.id.newScoreTempo);
        tempoText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
        tempoText.setTextScaleX(1.0f);

        temposLayout = (RelativeLayout) findViewById(R.id.newScoreTemposLayout);
        temposLayout.setVisibility(View.GONE);

        tempoInstructions = (TextView) findViewById(R.id.newScoreTempoInstructions);
        tempoInstructions.setText(getString(R.string.new_score_tempo_selection_instructions));

        tempoSelectedTitle = (TextView) findViewById(R.id.newScoreTempoSelectedTitle);
        tempoSelectedTitle.setText(getString(R.string.new_score_tempo_selected_title));

        tempoSelectedText = (TextView) findViewById(R.id.newScoreTempoSelected);
        tempoSelectedText.setPadding(0, 0, 0, 8);
        // The custom typeface goes only on this label.
        tempoSelectedText.setTypeface(typeface);

        tempoTextGallery = (Gallery)findViewById(R.id.tempoSelectionTempoTextGallery);
        tempoTextGallery.setAdapter(new TempoAdapter(this, tempoTexts, 1));
        tempoTextGallery.setOnItemClickListener(tempoTextItemClick);
        tempoTextGallery.setOnItemSelectedListener(tempoTextSelected);

        tempoTextPosition = preferences.getInt("tempoTextSelectedPosition", 8);
        tempoTextGallery.setSelection(tempoTextPosition, true);

        TempoAdapter tempoAdapterValues = (TempoAdapter)tempoTextGallery.getAdapter();
        // As with the time galleries, only the restored entry keeps isSelected true, so each tempo
        // gallery shows one highlighted item.
        for(int i = 0; i < tempoAdapterValues.getCount(); i++)
        {
            tempoAdapterValues.getTempoAt(i).isSelected = false;
        }
        tempoAdapterValues.getTempoAt(tempoTextPosition).isSelected = true;
        tempoAdapterValues.notifyDataSetChanged();

        beatsPerMinuteGallery = (Gallery)findViewById(R.id.tempoSelectionBeatsPerMinuteGallery);
        beatsPerMinuteGallery.setAdapter(new TempoAdapter(this, beatsPerMinuteValues, 2));
        beatsPerMinuteGallery.setOnItemClickListener(beatsPerMinuteItemClick);
        beatsPerMinuteGallery.setOnItemSelectedListener(beatsPerMinuteSelected);

        beatsPerMinutePosition = preferences.getInt("tempoBeatsPerMinuteSelectedPosition", 5);
        beatsPerMinuteGallery.setSelection(beatsPerMinutePosition, true);

        TempoAdapter tempoAdapterBpms = (TempoAdapter)beatsPerMinuteGallery.getAdapter();
        for(int i = 0; i < tempoAdapterBpms.getCount(); i++)
        {
            tempoAdapterBpms.getTempoAt(i).isSelected = false;
        }
        tempoAdapterBpms.getTempoAt(beatsPerMinutePosition).isSelected = true;
        tempoAdapterBpms.notifyDataSetChanged();

        // The two tempo strings come from the restored entries, replacing the field initialisers.
        // The label blanks tempo text equal to "(No Tempo Text)", ignoring case, and here always
        // keeps the following space, so "Moderato" with "80" gives "Moderato " +
        // formatTempoTimeSignature(...) + " = 80". This line needs the timeSignature built in the
        // time section.
        tempoTextValue = tempoAdapterValues.getTempoAt(tempoTextPosition).value;
        beatsPerMinuteValue = tempoAdapterBpms.getTempoAt(beatsPerMinutePosition).value;
        tempoSelectedText.setText((tempoTextValue.equalsIgnoreCase("(No Tempo Text)") ? "" : tempoTextValue) + " " + Notation.formatTempoTimeSignature(timeSignature.numerator, timeSignature.denominator) + " = " + beatsPerMinuteValue);

        // Other: title, composer, copyright.
        final LinearLayout other = (LinearLayout) findViewById(R.id.otherLinearLayout);
        other.setOnClickListener(otherTabClick);

        otherIcon = (ImageView) findViewById(R.id.newScoreOtherIcon);
        ScoreSymbolDrawable drawableOther = new ScoreSymbolDrawable(this, 999985, coords);
        otherIcon.setImageDrawable(drawableOther);
        otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

        otherText = (TextView) findViewById(R.id.newScoreOther);
        otherText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
        otherText.setTextScaleX(1.0f);

        othersLayout = (RelativeLayout) findViewById(R.id.newScoreOthersLayout);
        othersLayout.setVisibility(View.GONE);

        otherInstructions = (TextView) findViewById(R.id.newScoreOtherInstructions);
        otherInstructions.setText(getString(R.string.new_score_other_selection_instructions));

        titleEditText = (EditText) findViewById(R.id.scoreTitleEditText);
        if (preferences.getString(getString(R.string.preference_key_new_score_title), "").length() > 0)
        {
            titleEditText.setText(preferences.getString(getString(R.string.preference_key_new_score_title), ""));
        }
        else
        {
            titleEditText.setText(getString(R.string.new_score_other_selected_score_title));
        }

        composerEditText = (EditText) findViewById(R.id.scoreComposerEditText);
        if (preferences.getString(getString(R.string.preference_key_new_score_composer), "").length() > 0)
        {
            composerEditText.setText(preferences.getString(getString(R.string.preference_key_new_score_composer), ""));
        }
        else
        {
            composerEditText.setText(getString(R.string.new_score_other_selected_score_composer));
        }

        copyrightEditText = (EditText) findViewById(R.id.scoreCopyrightEditText);
        if (preferences.getString(getString(R.string.preference_key_new_score_copyright), "").length() > 0)
        {
            copyrightEditText.setText(preferences.getString(getString(R.string.preference_key_new_score_copyright), ""));
        }
        else
        {
            copyrightEditText.setText(getString(R.string.new_score_other_selected_score_copyright));
        }

        // The editor-action listeners validate a box only when the keyboard's Done, Next or enter
        // action fires; createClick validates all three boxes again regardless.
        titleEditText.setOnEditorActionListener(titleEditorAction);
        composerEditText.setOnEditorActionListener(composerEditorAction);
        copyrightEditText.setOnEditorActionListener(copyrightEditorAction);

        // Single line and caps words for the edit text controls.
        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        composerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        copyrightEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // When nothing is stored, these fields fall back to the Settings defaults, not the
        // resource strings shown in the boxes. createClick reads the boxes before validating, so
        // the box text is what a new score receives.
        scoreTitle = preferences.getString(getString(R.string.preference_key_new_score_title), Settings.defaultScoreTitle);
        scoreComposer = preferences.getString(getString(R.string.preference_key_new_score_composer), Settings.defaultScoreComposer);
        scoreCopyright = preferences.getString(getString(R.string.preference_key_new_score_copyright), Settings.defaultScoreCopyright);

        // Watch focus changes while the instruments layout is shown.
        treeObserver = instrumentsLayout.getViewTreeObserver();
        treeObserver.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (Settings.keyboardVisible && instrumentsLayout.getVisibility() == View.VISIBLE) {
                    // Show first time help dialogs.
                    ScoreAppUtil.showFirstTimeHelp(Settings.activityContext);
                }
            }
        });
    }

    /**
     * Activity is started.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Activity has been restarted, following being stopped.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Activity is resumed so prepare any resources and state needed.
     */
    @Override
    protected void onResume()
    {
        // Runs after onCreate on the first start and after every return to this screen, so choices
        // stored while this screen was away replace the fields.
        super.onResume();
        restorePreferences();
    }

    /**
     * Activity is paused, potentially in between being resumed again.
     * Do any cleanup that is needed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Pause, stop and destroy each write the same keys from the current fields; apply() queues
        // the write without blocking the UI thread.
        savePreferences();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        savePreferences();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        savePreferences();
    }

    /**
     * Create the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_score_activity, menu);

        // Go Pro!
        MenuItem itemPro = menu.add(0, R.id.menu_pro, 0, R.string.menu_pro);
        itemPro.setIcon(new ScoreSymbolDrawable(this, 2130));
        MenuItemCompat.setShowAsAction(itemPro, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Help.
        MenuItem itemHelp = menu.add(0, R.id.menu_help, 0, R.string.menu_help);
        itemHelp.setIcon(IconFont.loadIcon(this, "\uf128"));
        MenuItemCompat.setShowAsAction(itemHelp, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Preferences/Settings.
        MenuItem itemSettings = menu.add(0, R.id.menu_settings, 0, R.string.menu_settings);
        itemSettings.setIcon(IconFont.loadIcon(this, "\uf013"));
        MenuItemCompat.setShowAsAction(itemSettings, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Prepare the menu.
     * Runs each time the menu is shown; you can safely add and remove items in the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Select menu options.
     * Invoke menu choices.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item logs an analytics event and then navigates by activity name through
        // ScoreAppUtil.navigateTo. Returning true marks the item as consumed, while unknown ids go
        // to the superclass.
        switch (item.getItemId()) {
            // Back to home screen.
            case android.R.id.home:
                // Analytics.
                Analytics.trackEvent("NewScoreActivity", "Up - Home", "tapped");
                // Home screen.
                ScoreAppUtil.navigateTo(this, "MainActivity");
                return true;

            // Go Pro!
            case R.id.menu_pro:
                // Analytics.
                Analytics.trackEvent("NewScoreActivity", "Pro Menu", "tapped");

                // Open upgrade activity.
                ScoreAppUtil.navigateTo(this, "ProAdActivity");
                return true;

            // Help.
            case R.id.menu_help:
                // Analytics.
                Analytics.trackEvent("NewScoreActivity", "Help Menu", "tapped");

                // Open help activity.
                ScoreAppUtil.navigateTo(this, "HelpActivity");
                return true;

            // Preference/Settings.
            case R.id.menu_settings:
                // Analytics.
                Analytics.trackEvent("NewScoreActivity", "Settings", "tapped");

                // Open settings.
                ScoreAppUtil.navigateTo(this, "PreferencesActivity");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Process choices from this activity.
     **/
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Request code 0 carries a chosen file in the intent extras and code 1 follows the
        // settings screen; any other code is ignored.
        switch (requestCode)
        {
            case 0:
                if (data != null)
                {
                    String selectedFilename = data.getStringExtra("com.velmefen.scorefastfree.SelectedFile");
                    String filePath = data.getStringExtra("com.velmefen.scorefastfree.SelectedFilePath");

                    // If proper score file selected, then open it. Prompt for Device Storage Access permission if necessary.
                    if (selectedFilename != null && selectedFilename.length() > 4)
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewScoreActivity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("workingScoreSaved", false);  // false ensures the file selected is loaded instead of the working score, when ScoreActivity starts
                        prefsEditor.apply();

                        // Set just as createClick sets it before starting ScoreActivity, so the
                        // editor sees the same flag for an opened file as for a new score.
                        Settings.newScoreFlag = true;

                        // Start score editor activity.
                        Intent i = new Intent(this, ScoreActivity.class);
                        i.putExtra("com.velmefen.scorefastfree.SelectedFile", selectedFilename);
                        i.putExtra("com.velmefen.scorefastfree.SelectedFilePath", filePath);
                        i.putExtra("com.velmefen.scorefastfree.NewScore", false);
                        startActivity(i);
                        finish();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Check for storage permission.
                        if (!ScoreAppUtil.hasStoragePermission(Settings.activityContext))
                        {
                            // If not then prompt the user.
                            ScoreAppUtil.showStoragePermissionDialog(Settings.activityContext, null);
                        }
                    }
                }
                break;

            case 1:
                // Reloads the stored settings into the Settings statics, then confirms with a
                // toast.
                SettingsLoader.loadPreferences(this);
                ScoreAppUtil.showToast("Your " + Settings.appName + " settings were updated.", -1, false);
                break;

            default:
                // do nothing
                break;
        }
    }

    /**
     * Restore Shared Preferences.
     */
    private void restorePreferences()
    {
        // Restore the instruments selected.
        String instrumentsSelected = "";
        int num = 0;

        for (InstrumentNonMidi instrument : selectedInstruments)
        {
            num ++;
            instrumentsSelected += instrument.programNumber;
            if (num < selectedInstruments.size()) instrumentsSelected += ",";
        }

        // Have the instrument selections changed outside this Activity?
        if (!instrumentsSelected.equalsIgnoreCase(preferences.getString("scoreInstrumentsSelected", "")))
        {
            instrumentsSelected = preferences.getString("scoreInstrumentsSelected", "");
            selectedInstruments.clear();
            // An empty stored string leaves the list cleared, which matches the empty string that
            // clearInstrumentsClick and an empty savePreferences write.
            if (instrumentsSelected.length() > 0) {
                String[] instruments = instrumentsSelected.split(",");
                for (String programNumber : instruments) {
                    try {
                        InstrumentNonMidi instrument = InstrumentNonMidi.getByProgramNumber(Integer.parseInt(programNumber));
                        selectedInstruments.add(instrument);
                    } catch (NumberFormatException nfe) {
                        Log.e("NewScoreActivity", "restorePreferences :: NumberFormatException parsing programNumber - " + nfe);
                    }
                }
            }
        }

        // Restore the other selections.
        keySignatureScaleType = preferences.getInt("keySignaturesSelectedScaleType", 0);
        keySignaturePosition = preferences.getInt("keySignaturesSelectedPosition", 3);
        numeratorPosition = preferences.getInt("timeSignaturesNumeratorSelectedPosition", 2);
        denominatorPosition = preferences.getInt("timeSignaturesDenominatorSelectedPosition", 1);
        tempoTextPosition = preferences.getInt("tempoTextSelectedPosition", 8);
        beatsPerMinutePosition = preferences.getInt("tempoBeatsPerMinuteSelectedPosition", 5);

        scoreTitle = preferences.getString(getString(R.string.preference_key_new_score_title), Settings.defaultScoreTitle);
        scoreComposer = preferences.getString(getString(R.string.preference_key_new_score_composer), Settings.defaultScoreComposer);
        scoreCopyright = preferences.getString(getString(R.string.preference_key_new_score_copyright), Settings.defaultScoreCopyright);
    }

    /**
     * Save Shared Preferences.
     */
    private void savePreferences()
    {
        // Writes every key that onCreate and restorePreferences read, taken from the current
        // fields. The instrument key is skipped once savePreferencesEnabled is false, which leaves
        // the previously stored value in place.
        SharedPreferences.Editor prefsEditor = preferences.edit();

        // Only when instruments selected from this Activity do we save the instrument selections here.
        if (savePreferencesEnabled)
        {
            // The instruments selected.
            String instrumentsSelected = "";
            int num = 0;
            for (InstrumentNonMidi instrument : selectedInstruments)
            {
                num ++;
                // The same comma join used in restorePreferences and createClick; all three must
                // produce identical strings for the equality checks to work, for example "1,41".
                instrumentsSelected += instrument.programNumber;
                if (num < selectedInstruments.size()) instrumentsSelected += ",";
            }

            prefsEditor.putString("scoreInstrumentsSelected", instrumentsSelected);
        }

        // Save the other selections.
        prefsEditor.putInt("keySignaturesSelectedScaleType", keySignatureScaleType);
        prefsEditor.putInt("keySignaturesSelectedPosition", keySignaturePosition);
        prefsEditor.putInt("timeSignaturesNumeratorSelectedPosition", numeratorPosition);
        prefsEditor.putInt("timeSignaturesDenominatorSelectedPosition", denominatorPosition);
        prefsEditor.putInt("tempoTextSelectedPosition", tempoTextPosition);
        prefsEditor.putInt("tempoBeatsPerMinuteSelectedPosition", beatsPerMinutePosition);

        prefsEditor.putString(getString(R.string.preference_key_new_score_title), scoreTitle);
        prefsEditor.putString(getString(R.string.preference_key_new_score_composer), scoreComposer);
        prefsEditor.putString(getString(R.string.preference_key_new_score_copyright), scoreCopyright);

        prefsEditor.apply();
    }

    /**
     * Called when the screen orientation or keyboard visibility changes because of a user action.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the locale changes.
        if (newConfig.locale == Locale.ENGLISH){
            // do nothing
        }

        // Checks the language changes.
        if (newConfig.locale == Locale.CHINESE){
            // do nothing
        }

        // Checks whether a hardware keyboard is available.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            // do nothing
        }
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
            // do nothing
        }
    }

    /**
     * Called when the activity has detected the user's press of the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first Back press goes to the home screen through navigateTo and is consumed. A
        // repeated Back event while the key is held, and every other key, fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // Home Screen.
            ScoreAppUtil.navigateTo(this, "MainActivity");

            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Create Score button click.
     */
    private View.OnClickListener createClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clear the instrument choices.
            Settings.instrumentChoices.clear();

            // Process the selections.
            boolean validSelections = true;

            // Instruments.
            if (selectedInstruments.size() > 3)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "Too many instruments", "Sorry but 3 instruments in your score is the maximum.", Settings.proProductName + " enables any number of instruments in your score.");
                validSelections = false;
            }

            // Check the user's settings for the score title, composer, copyright.
            scoreTitle = titleEditText.getText().toString();
            scoreComposer = composerEditText.getText().toString();
            scoreCopyright = copyrightEditText.getText().toString();

            if (scoreTitle.length() == 0)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "No score title entered", "Please enter a score title.", "The score title cannot be empty.");
                validSelections = false;
            }
            else if (scoreTitle.length() >= 50)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "Score title too long", "Please enter a shorter score title.", "The score title must be less than 50 characters long.");
                validSelections = false;
            }

            if (scoreComposer.length() == 0)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "No score composer entered", "Please enter a score composer.", "The score composer cannot be empty.");
                validSelections = false;
            }
            else if (scoreComposer.length() >= 50)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "Score composer too long", "Please enter a shorter score composer.", "The score composer must be less than 50 characters long.");
                validSelections = false;
            }

            if (scoreCopyright.length() == 0)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "No score copyright entered", "Please enter a score copyright.", "The score copyright cannot be empty.");
                validSelections = false;
            }
            else if (scoreCopyright.length() >= 50)
            {
                ScoreAppUtil.showMessageDialog(v.getContext(), "Score copyright too long", "Please enter a shorter score copyright.", "The score copyright must be less than 50 characters long.");
                validSelections = false;
            }

            // OK, keep going.
            if (validSelections)
            {
                createText.setTextColor(getResources().getColor(R.color.color_tab_selected));
                createText.setTextScaleX(1.4f);

                // Play the score from the beginning.
                Settings.clearState();

                // playFromBar is set to -1 in Settings and stored immediately with apply(), so the
                // saved value matches before the editor starts.
                Settings.playFromBar = -1;
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putInt("playFromBar", Settings.playFromBar);
                prefsEditor.apply();

                // Retrieve the selections saved in Preferences and use them if not selected above.
                if (selectedInstruments.isEmpty())
                {
                    savePreferencesEnabled = false;

                    String instrumentsSelected = preferences.getString("scoreInstrumentsSelected", "");
                    if (instrumentsSelected.length() > 0)
                    {
                        String[] instruments = instrumentsSelected.split(",");
                        for (String programNumber : instruments)
                        {
                            try {
                                InstrumentNonMidi instrument = InstrumentNonMidi.getByProgramNumber(Integer.parseInt(programNumber));
                                selectedInstruments.add(instrument);
                            }
                            catch (NumberFormatException nfe) {
                                Log.e("NewScoreActivity", "newScoreCreateListener :: NumberFormatException parsing programNumber - " + nfe);
                            }
                        }
                    }
                    else
                    {
                        InstrumentNonMidi instrument = InstrumentNonMidi.getDefault();
                        selectedInstruments.add(instrument);
                    }
                }
                else
                {
                    // Don't save the instrument selections again if they are unchanged.
                    String instrumentsSelected = "";
                    int num = 0;

                    for (InstrumentNonMidi instrument : selectedInstruments)
                    {
                        num ++;
                        instrumentsSelected += instrument.programNumber;
                        if (num < selectedInstruments.size()) instrumentsSelected += ",";
                    }

                    // An unchanged list turns saving off, while a changed list leaves it on so
                    // savePreferences below writes the new join, for example "1,41".
                    if (instrumentsSelected.equalsIgnoreCase(preferences.getString("scoreInstrumentsSelected", "")))
                    {
                        savePreferencesEnabled = false;
                    }
                }

                // Load up the score and reset it.
                Score thisScore = Score.getInstance();
                if (thisScore != null)
                {
                    // New fresh data, not from disk.
                    thisScore.clear();
                    thisScore.clearPages();

                    Score.shortestDurations.clear();

                    Score.keySignatureMap.clear();
                    Score.timeSignatureMap.clear();
                    thisScore.selectedStave = null;
                    Settings.scoreFilePath = "";
                    thisScore.scoreFileName = null;
                    Score.initialTempo = null;
                    Score.tempoText = null;
                    Score.startOffset = 0.0f;
                    Score.currentPageNumber = 1;
                    Score.keyStates.clear();
                    Settings.playbackReady = false;
                }
                else
                {
                    Log.e("NewScoreActivity", "newScoreCreateListener :: score == null. Fix!!!");
                    ScoreAppUtil.showMessageDialog(v.getContext(), "Technical error.", "There has been a technical error. We apologize for the inconvenience.", "Please try again.");
                    validSelections = false;
                }

                // Second gate: only a non-null score reaches this block.
                if (validSelections)
                {
                    // Clear the scheduled notes (playback).
                    Score.scheduledNotes.clear();

                    // Set the font size to the user's default.
                    Notation.activeNotationSize = Notation.defaultNotationSize;

                    // Set the score's title, composer and copyright.
                    Score.getInstance().title = scoreTitle;
                    Score.getInstance().composer = scoreComposer;
                    Score.getInstance().copyright = scoreCopyright;
                    // Zoom and unit size return to their defaults, so the new score opens at
                    // standard size whatever zoom an earlier score used.
                    Settings.scaleValue = 1.0f; // Run at 100% default unit size (zoom).
                    Settings.defaultScaleValue = Settings.scaleValue;
                    Stave.unitSize = Settings.defaultUnitSize;

                    // This ensures the score directory exists.
                    ScoreAppUtil.getScoreDirectory();

                    // If the key tab was never opened on this screen, the key is rebuilt from
                    // stored preferences using the key of the major-list entry at the stored
                    // index. Otherwise the keySignature set by the last gallery choice is used as
                    // it stands.
                    if (!Settings.keySignatureChosen) {
                        keySignaturePosition = preferences.getInt("keySignaturesSelectedPosition", 3);
                        keySignatureScaleType = preferences.getInt("keySignaturesSelectedScaleType", 0);

                        // Set the key signature.
                        KeySignatureAdapter majorSigs = (KeySignatureAdapter) majorGallery.getAdapter();
                        // Set the default key signature used when adding instruments.
                        keySignature = new KeySignatureNonMidi(keySignatureScaleType, majorSigs.getKeySignatureAt(keySignaturePosition).key);
                    }

                    // Element 0 holds the tempo text, passed as is even when it equals "(No Tempo
                    // Text)", and element 1 holds the beats-per-minute string. The same array goes
                    // to every addInstrument call.
                    String[] tempoInfo = new String[2];
                    tempoInfo[0] = tempoTextValue;
                    tempoInfo[1] = beatsPerMinuteValue;

                    // Save the user's preferences.
                    savePreferences();

                    // Analytics.
                    if (Settings.collectAnalytics)
                    {
                        // "New score instrument(s)";
                        String instrumentNames = "";
                        int j = 0;
                        for (InstrumentNonMidi instrument : selectedInstruments)
                        {
                            j ++;
                            if (instrument != null) instrumentNames += instrument.fullName;
                            if (j < selectedInstruments.size()) instrumentNames += "; ";
                        }
                        // "New score key signature";
                        String keySignatureText = keySignature.displayName;
                        // "New score time signature";
                        String timeSignatureText = timeSignature.numerator + "/" + timeSignature.denominator;
                        // "New score tempo"
                        String tempoText = (tempoTextValue.equalsIgnoreCase("(No Tempo Text)") ? "" : tempoTextValue + " ") + Notation.formatTempoTimeSignature(timeSignature.numerator, timeSignature.denominator) + " = " + beatsPerMinuteValue;
                        //  "New score title, etc."
                        String titleText = scoreTitle + "; " + scoreComposer + "; " + scoreCopyright;

                        long newScoreSettingsHash = hashSettings(instrumentNames, keySignatureText, timeSignatureText, tempoText, titleText);

                        Analytics.trackEvent("NewScoreActivity", "New score instrument(s)", instrumentNames, newScoreSettingsHash);
                        Analytics.trackEvent("NewScoreActivity", "New score key signature", keySignatureText, newScoreSettingsHash);
                        Analytics.trackEvent("NewScoreActivity", "New score time signature", timeSignatureText, newScoreSettingsHash);
                        Analytics.trackEvent("NewScoreActivity", "New score tempo", tempoText, newScoreSettingsHash);
                        Analytics.trackEvent("NewScoreActivity", "New score title, etc.", titleText, newScoreSettingsHash);
                    }

                    // Add the selected instruments to the score.
                    for (InstrumentNonMidi instrument : selectedInstruments)
                    {
                        if (instrument != null)
                        {
                            // An entry whose program number is 0x94 or higher and whose standard
                            // range spans 0 to 127 stands for a group. For 0x94 through 0x97, each
                            // instrument returned by getInstrumentsByGroup for that number is
                            // added in turn, and any other number in that range adds nothing.
                            // Every other entry is added on its own.
                            if (instrument.programNumber >= 0x94 && instrument.standardRangeLowestMidi == 0 && instrument.standardRangeHighestMidi == 127)
                            {
                                switch (instrument.programNumber)
                                {
                                    case 0x94:
                                        for (InstrumentNonMidi percussionInstrument : InstrumentNonMidi.getInstrumentsByGroup(0x94))
                                        {
                                            thisScore.addInstrument(percussionInstrument, keySignature, timeSignature, tempoInfo);
                                        }
                                        break;

                                    case 0x95:
                                        for (InstrumentNonMidi percussionInstrument : InstrumentNonMidi.getInstrumentsByGroup(0x95))
                                        {
                                            thisScore.addInstrument(percussionInstrument, keySignature, timeSignature, tempoInfo);
                                        }
                                        break;

                                    case 0x96:
                                        for (InstrumentNonMidi percussionInstrument : InstrumentNonMidi.getInstrumentsByGroup(0x96))
                                        {
                                            thisScore.addInstrument(percussionInstrument, keySignature, timeSignature, tempoInfo);
                                        }
                                        break;

                                    case 0x97:
                                        for (InstrumentNonMidi percussionInstrument : InstrumentNonMidi.getInstrumentsByGroup(0x97))
                                        {
                                            thisScore.addInstrument(percussionInstrument, keySignature, timeSignature, tempoInfo);
                                        }
                                        break;

                                    default:
                                        // What to do? Nothing!
                                        break;
                                }
                            }
                            else
                            {
                                // Single instruments.
                                thisScore.addInstrument(instrument, keySignature, timeSignature, tempoInfo);
                            }
                        }
                    }

                    // Bar widths are adjusted once, after all instruments are in and before
                    // prepareScore runs.
                    thisScore.adjustBarWidths();

                    // Set flag for ScoreActivity etc.
                    Settings.newScoreFlag = true;

                    Score.prepareScore();

                    // Start score activity.
                    Intent i = new Intent(NewScoreActivity.this, ScoreActivity.class);
                    // An empty file name and path are passed with NewScore true, the opposite of
                    // the file-open path in onActivityResult. finish() then removes this screen
                    // from the back stack.
                    i.putExtra("com.velmefen.scorefastfree.SelectedFile", "");
                    i.putExtra("com.velmefen.scorefastfree.SelectedFilePath", "");
                    i.putExtra("com.velmefen.scorefastfree.NewScore", true);
                    startActivity(i);
                    finish();
                }
            }
            else
            {
                // Shown in addition to any specific dialogs raised above, whenever at least one
                // check failed.
                ScoreAppUtil.showMessageDialog(v.getContext(), "Not all selections are valid", "Please correct any errors so that I can create a new score for you.", "For example, are the score's title and composer entered correctly in the \"Other\" tab?");
            }
        }
    };

    /**
     * Click Instruments tab.
     */
    private View.OnClickListener instrumentsTabClick = new View.OnClickListener() {
        // All five tab listeners follow one pattern: dim the other four icons and labels to the
        // not-selected colour at scale 1.0, hide their panels, then highlight their own at scale
        // 1.4 and show its panel. Adding or removing a tab means editing all five.
        @Override
        public void onClick(View v) {
            keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

            keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureText.setTextScaleX(1.0f);
            timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureText.setTextScaleX(1.0f);
            tempoText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            tempoText.setTextScaleX(1.0f);
            otherText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            otherText.setTextScaleX(1.0f);

            keySignaturesLayout.setVisibility(View.GONE);
            timeSignaturesLayout.setVisibility(View.GONE);
            temposLayout.setVisibility(View.GONE);
            othersLayout.setVisibility(View.GONE);

            instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));
            instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_selected));
            instrumentsText.setTextScaleX(1.4f);

            instrumentsLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Click Key Signature tab.
     */
    private View.OnClickListener keySignatureTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

            instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            instrumentsText.setTextScaleX(1.0f);
            timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureText.setTextScaleX(1.0f);
            tempoText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            tempoText.setTextScaleX(1.0f);
            otherText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            otherText.setTextScaleX(1.0f);

            instrumentsLayout.setVisibility(View.GONE);
            timeSignaturesLayout.setVisibility(View.GONE);
            temposLayout.setVisibility(View.GONE);
            othersLayout.setVisibility(View.GONE);

            keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));
            keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_selected));
            keySignatureText.setTextScaleX(1.4f);

            // Format and display the selected.
            keySignatureSelectedText.setText(keySignature.displayName);

            keySignaturesLayout.setVisibility(View.VISIBLE);

            // The key signature tab was opened, so don't use the defaults.
            Settings.keySignatureChosen = true;
        }
    };

    /**
     * Click Time Signature tab.
     */
    private View.OnClickListener timeSignatureTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

            instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            instrumentsText.setTextScaleX(1.0f);
            keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureText.setTextScaleX(1.0f);
            tempoText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            tempoText.setTextScaleX(1.0f);
            otherText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            otherText.setTextScaleX(1.0f);

            instrumentsLayout.setVisibility(View.GONE);
            keySignaturesLayout.setVisibility(View.GONE);
            temposLayout.setVisibility(View.GONE);
            othersLayout.setVisibility(View.GONE);

            timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));
            timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_selected));
            timeSignatureText.setTextScaleX(1.4f);

            // Format and display the selected.
            timeSignatureSelectedText.setText(timeSignatureNumerators.get(numeratorPosition).numerator + "\n" + timeSignatureDenominators.get(denominatorPosition).denominator);

            timeSignaturesLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Click Tempo tab.
     */
    private View.OnClickListener tempoTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

            instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            instrumentsText.setTextScaleX(1.0f);
            keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureText.setTextScaleX(1.0f);
            timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureText.setTextScaleX(1.0f);
            otherText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            otherText.setTextScaleX(1.0f);

            instrumentsLayout.setVisibility(View.GONE);
            keySignaturesLayout.setVisibility(View.GONE);
            timeSignaturesLayout.setVisibility(View.GONE);
            othersLayout.setVisibility(View.GONE);

            tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));
            tempoText.setTextColor(getResources().getColor(R.color.color_tab_selected));
            tempoText.setTextScaleX(1.4f);

            // Format and display the selected.
            tempoSelectedText.setText((tempoTextValue.equalsIgnoreCase("(No Tempo Text)") ? "" : tempoTextValue + " ") + Notation.formatTempoTimeSignature(timeSignature.numerator, timeSignature.denominator) + " = " + beatsPerMinuteValue);

            temposLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Click Other tab.
     */
    private View.OnClickListener otherTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            instrumentsIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));
            tempoIcon.setColorFilter(getResources().getColor(R.color.color_tab_not_selected));

            instrumentsText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            instrumentsText.setTextScaleX(1.0f);
            keySignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            keySignatureText.setTextScaleX(1.0f);
            timeSignatureText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            timeSignatureText.setTextScaleX(1.0f);
            tempoText.setTextColor(getResources().getColor(R.color.color_tab_not_selected));
            tempoText.setTextScaleX(1.0f);

            instrumentsLayout.setVisibility(View.GONE);
            keySignaturesLayout.setVisibility(View.GONE);
            timeSignaturesLayout.setVisibility(View.GONE);
            temposLayout.setVisibility(View.GONE);

            otherIcon.setColorFilter(getResources().getColor(R.color.color_tab_selected));
            otherText.setTextColor(getResources().getColor(R.color.color_tab_selected));
            otherText.setTextScaleX(1.4f);

            othersLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Instrument selected in list.
     */
    private ExpandableListView.OnChildClickListener instrumentChildClick = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The tapped child is read from the list's adapter by group and child position.
            InstrumentsAdapter mAdapter = (InstrumentsAdapter)instrumentsList.getExpandableListAdapter();
            InstrumentNonMidi instrument = (InstrumentNonMidi)mAdapter.getChild(groupPosition, childPosition);
            StringBuilder instNames = new StringBuilder();
            int num = 0;

            // With three already chosen, a tap only shows a toast and leaves the list unchanged.
            // Otherwise the instrument is appended, and tapping the same instrument again adds a
            // second copy.
            if (selectedInstruments.size() >= 3)
                ScoreAppUtil.showToast("Sorry but 3 instruments in your score is the maximum. " + Settings.proProductName + " enables any number of instruments in your score.", -1, true);
            else
                selectedInstruments.add(instrument);

            num = 0;
            // The label is rebuilt from the whole list whether or not anything was added, joined
            // with "; " as in onCreate.
            for (InstrumentNonMidi instrumentA : selectedInstruments) {
                num ++;
                instNames.append(instrumentA.fullName);
                if (num < selectedInstruments.size()) instNames.append("; ");
            }

            instrumentsSelectedText.setTextColor(getResources().getColor(R.color.color_white));
            instrumentsSelectedText.setText((selectedInstruments.size() == 1 ? getString(R.string.new_score_instrument_selected_title) : getString(R.string.new_score_instruments_selected_title)) + " " + instNames.toString());

            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }

    };

    /**
     * Clear instruments selected.
     */
    private View.OnClickListener clearInstrumentsClick = new View.OnClickListener() {
        // Clears both the in-memory list and the stored key at once, so a later pause saves the
        // same empty string and onResume's comparison finds the two equal.
        @Override
        public void onClick(View v) {
            // Clear the list of selected instruments.
            selectedInstruments.clear();

            // Clear out the Preferences.
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("scoreInstrumentsSelected", "");
            prefsEditor.apply();

            // Update the onscreen prompt.
            instrumentsSelectedText.setTextColor(getResources().getColor(R.color.yellow_a));
            instrumentsSelectedText.setText(getString(R.string.new_score_instruments_selected_title) + " " + getString(R.string.new_score_instruments_selected));
        }
        
    };

    /**
     * Triggered when major key signature scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener majorKeySignatureSelected = new AdapterView.OnItemSelectedListener()
    {
        // Scrolling the major gallery chooses the major entry at that index and clears every mark
        // in the minor gallery; the minor listener is the mirror image. The two galleries scroll
        // independently, but keySignaturePosition and the scale type are shared, so the last
        // gallery touched decides the key.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectMajorKeySignature(position, true);
            selectMinorKeySignature(position, false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // This text replaces the key label until an item is selected again.
            keySignatureSelectedText.setText("Please select a key signature.");
        }
    };

    /**
     * Triggered when minor key signature scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener minorKeySignatureSelected = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectMinorKeySignature(position, true);
            selectMajorKeySignature(position, false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            keySignatureSelectedText.setText("Please select a key signature.");
        }
    };

    /**
     * Triggered when major key signature clicked in the Gallery control.
     **/
    private AdapterView.OnItemClickListener majorKeySignatureItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A tap has the same effect as scrolling to the item, so both paths leave identical
            // state.
            selectMajorKeySignature(position, true);
            selectMinorKeySignature(position, false);
        }
    };

    /**
     * Triggered when minor key signature clicked in the Gallery control.
     **/
    private AdapterView.OnItemClickListener minorKeySignatureItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectMinorKeySignature(position, true);
            selectMajorKeySignature(position, false);
        }
    };

    // ************************************************************************
    // Time Signatures.
    // ************************************************************************

    /**
     * Triggered when numerator scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener numeratorSelected = new AdapterView.OnItemSelectedListener()
    {
        // Both scrolling and tapping the numerator gallery end in selectNumerator; the denominator
        // listeners below work the same way with selectDenominator.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectNumerator(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            timeSignatureSelectedText.setText("Please select a time signature.");
        }
    };

    /**
     * Triggered when denominator scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener denominatorSelected = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectDenominator(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            timeSignatureSelectedText.setText("Please select a time signature.");
        }
    };

    /**
     * Triggered when numerator clicked with the Gallery control.
     **/
    private AdapterView.OnItemClickListener numeratorItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectNumerator(position);
        }
    };

    /**
     * Triggered when denominator clicked with the Gallery control.
     **/
    private AdapterView.OnItemClickListener denominatorItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectDenominator(position);
        }
    };

    // ************************************************************************
    // Tempo.
    // ************************************************************************

    /**
     * Triggered when tempo text scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener tempoTextSelected = new AdapterView.OnItemSelectedListener()
    {
        // Both tempo galleries route scroll and tap to selectTempoText or selectBeatsPerMinute,
        // which rebuild the shared tempo label from both current values.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectTempoText(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            tempoSelectedText.setText("Please select a tempo text (if wanted).");
        }
    };

    /**
     * Triggered when beats per minute scrolled with the Gallery control.
     **/
    private AdapterView.OnItemSelectedListener beatsPerMinuteSelected = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
        {
            selectBeatsPerMinute(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            tempoSelectedText.setText("Please select a beats per minute number.");
        }
    };

    /**
     * Triggered when tempo text clicked with the Gallery control.
     **/
    private AdapterView.OnItemClickListener tempoTextItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectTempoText(position);
        }
    };

    /**
     * Triggered when beats per minute clicked with the Gallery control.
     **/
    private AdapterView.OnItemClickListener beatsPerMinuteItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectBeatsPerMinute(position);
        }
    };

    /**
     * Triggered when the score's title changed by the user.
     */
    private TextView.OnEditorActionListener titleEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Acts on Done, Next, or IME_NULL, which a hardware enter key produces. An empty title
            // only shows a dialog. A title of 50 or more characters shows a dialog and empties the
            // box. Otherwise all three fields are copied from the boxes.
            boolean validAction = false;
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_NULL:
                    validAction = true;
                    break;
                default:
                    break;
            }
            if(validAction)
            {
                String text = titleEditText.getText().toString();

                if (text.length() == 0)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "No score title entered", "Please enter a score title.", "The score title cannot be empty.");
                }
                else if (text.length() >= 50)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "Score title too long", "Please enter a shorter score title.", "The score title must be less than 50 characters long.");
                    titleEditText.setText("");
                }
                else
                {
                    scoreTitle = text;
                    scoreComposer = composerEditText.getText().toString();
                    scoreCopyright = copyrightEditText.getText().toString();
                }
            }

            // Returning false lets the default editor action, such as moving focus on Next, still
            // run.
            return false;
        }
    };

    /**
     * Triggered when the composer changed by the user.
     */
    private TextView.OnEditorActionListener composerEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean validAction = false;
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_NULL:
                    validAction = true;
                    break;
                default:
                    break;
            }
            if(validAction)
            {
                String text = composerEditText.getText().toString();

                if (text.length() == 0)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "No score composer entered", "Please enter a score composer.", "The score composer cannot be empty.");
                }
                else if (text.length() >= 50)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "Score composer too long", "Please enter a shorter score composer.", "The score composer must be less than 50 characters long.");
                    composerEditText.setText("");
                }
                else
                {
                    scoreComposer = text;
                    scoreTitle = titleEditText.getText().toString();
                    scoreCopyright = copyrightEditText.getText().toString();
                }
            }

            return false;
        }
    };

    /**
     * Triggered when the copyright changed by the user.
     */
    private TextView.OnEditorActionListener copyrightEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean validAction = false;
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_NULL:
                    validAction = true;
                    break;
                default:
                    break;
            }
            if(validAction)
            {
                String text = copyrightEditText.getText().toString();

                if (text.length() == 0)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "No score copyright entered", "Please enter a score copyright.", "The score copyright cannot be empty.");
                }
                else if (text.length() >= 50)
                {
                    ScoreAppUtil.showMessageDialog(v.getContext(), "Score copyright too long", "Please enter a shorter score copyright.", "The score copyright must be less than 50 characters long.");
                    copyrightEditText.setText("");
                }
                else
                {
                    scoreCopyright = text;
                    scoreTitle = titleEditText.getText().toString();
                    scoreComposer = composerEditText.getText().toString();
                }
            }

            return false;
        }
    };

    /**
     * Select a major key signature.
     * @param position of key signature in major array.
     */
    private void selectMajorKeySignature(int position, boolean updateKeySignature)
    {
        // Unselect all.
        KeySignatureAdapter thisAdapter = (KeySignatureAdapter)majorGallery.getAdapter();
        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getKeySignatureAt(i).isMinor = false;
        }

        if (updateKeySignature)
        {
            keySignaturePosition = position;
            keySignatureScaleType = 0;

            // Format and display the selected.
            keySignature = thisAdapter.getKeySignatureAt(keySignaturePosition);
            keySignatureSelectedText.setText(keySignature.displayName);
            thisAdapter.getKeySignatureAt(keySignaturePosition).isMinor = true;
        }

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Select a minor key signature.
     * @param position of key signature in minor array.
     */
    private void selectMinorKeySignature(int position, boolean updateKeySignature)
    {
        // Unselect all.
        KeySignatureAdapter thisAdapter = (KeySignatureAdapter)minorGallery.getAdapter();
        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getKeySignatureAt(i).isMinor = false;
        }

        if (updateKeySignature)
        {
            keySignaturePosition = position;
            keySignatureScaleType = 1;

            // Format and display the selected.
            keySignature = thisAdapter.getKeySignatureAt(keySignaturePosition);
            keySignatureSelectedText.setText(keySignature.displayName);
            thisAdapter.getKeySignatureAt(keySignaturePosition).isMinor = true;
        }

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Select numerator of the time signature.
     * @param position in an array, starting at 0.
     */
    private void selectNumerator(int position)
    {
        // Keeps the current denominator and takes the numerator from the tapped entry, so 4/4
        // followed by entry 3 gives 3/4 with the label "3\n4". A fresh TimeSignature replaces the
        // field, while the list entries only carry the selected flag. The tempo label is not
        // refreshed here; tempoTabClick rebuilds it.
        numeratorPosition = position;

        TimeSignatureAdapter thisAdapter = (TimeSignatureAdapter)numeratorGallery.getAdapter();

        TimeSignature ts = thisAdapter.getTimeSignature(position);
        timeSignature = new TimeSignature(ts.numerator, timeSignature.denominator, TimeSignature.formatLabel(ts.numerator, timeSignature.denominator), 8);
        timeSignatureSelectedText.setText(timeSignature.numerator + "\n" + timeSignature.denominator);

        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getTimeSignature(i).selected = false;
        }
        ts.selected = true;

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Select denominator of the time signature.
     * @param position in an array, starting at 0.
     */
    private void selectDenominator(int position)
    {
        // The mirror of selectNumerator: it keeps the current numerator, so 3/4 followed by
        // denominator entry 8 gives 3/8 and the label "3\n8".
        denominatorPosition = position;

        TimeSignatureAdapter thisAdapter = (TimeSignatureAdapter)denominatorGallery.getAdapter();

        TimeSignature ts = thisAdapter.getTimeSignature(position);
        timeSignature = new TimeSignature(timeSignature.numerator, ts.denominator, TimeSignature.formatLabel(timeSignature.numerator, ts.denominator), 8);
        timeSignatureSelectedText.setText(timeSignature.numerator + "\n" + timeSignature.denominator);

        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getTimeSignature(i).selected = false;
        }
        ts.selected = true;

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Select tempo text above the score.
     * @param position in an array, starting at 0.
     */
    private void selectTempoText(int position)
    {
        // Stores the index and value, then rebuilds the label with the current beats per minute.
        // "Moderato" with "80" gives "Moderato " + formatTempoTimeSignature(...) + " = 80", while
        // "(No Tempo Text)" drops both the text and its space. Only this entry is left flagged.
        tempoTextPosition = position;

        TempoAdapter thisAdapter = (TempoAdapter)tempoTextGallery.getAdapter();

        TempoNonMidi tempo = thisAdapter.getTempoAt(position);

        tempoTextValue = tempo.value;
        tempoSelectedText.setText((tempoTextValue.equalsIgnoreCase("(No Tempo Text)") ? "" : tempoTextValue + " ") + Notation.formatTempoTimeSignature(timeSignature.numerator, timeSignature.denominator) + " = " + beatsPerMinuteValue);

        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getTempoAt(i).isSelected = false;
        }
        tempo.isSelected = true;

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Select beats per minute above the score.
     * @param position in an array, starting at 0.
     */
    private void selectBeatsPerMinute(int position)
    {
        // The mirror of selectTempoText: it stores the beats-per-minute value and rebuilds the
        // same label using the current tempo text.
        beatsPerMinutePosition = position;

        TempoAdapter thisAdapter = (TempoAdapter)beatsPerMinuteGallery.getAdapter();

        TempoNonMidi beatsPerMinute = thisAdapter.getTempoAt(position);

        beatsPerMinuteValue = beatsPerMinute.value;
        tempoSelectedText.setText((tempoTextValue.equalsIgnoreCase("(No Tempo Text)") ? "" : tempoTextValue + " ") + Notation.formatTempoTimeSignature(timeSignature.numerator, timeSignature.denominator) + " = " + beatsPerMinuteValue);

        for(int i = 0; i < thisAdapter.getCount(); i++)
        {
            thisAdapter.getTempoAt(i).isSelected = false;
        }
        beatsPerMinute.isSelected = true;

        thisAdapter.notifyDataSetChanged();
    }

    /**
     * Hash of the new score settings, used as the analytics event value.
     * Different settings may share the same hash.
     **/
    private long hashSettings(String instruments, String keySignature, String timeSignature, String articulation, String other)
    {
        // Firstly, initialise hash value to prime number.
        long result = 17;
        int k = 7; // prime number in use

        // Instruments.
        result = k * result + instruments.hashCode();

        // Key signature.
        result = k * result + keySignature.hashCode();

        // Time signature.
        result = k * result + timeSignature.hashCode();

        // Tempo.
        result = k * result + articulation.hashCode();

        // Other.
        result = k * result + other.hashCode();

        return result;
    }

}
