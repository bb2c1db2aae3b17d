/*
 * Describes one toolbar button: its numeric option code, its centre point, its two label lines,
 * its icon index and the touch rectangle built around that centre. Every option shares static
 * sizes taken from AppState.scale, AppState.density and AppState.largeScreen. Those sizes are set
 * when the class loads and set again by recalculateSizes, so recalculateSizes must run before
 * options are built for new screen values, because each constructor reads them once to build
 * coverage. A constructor fills the labels, from getTextLines or from its arguments, and picks an
 * icon through resolveIconIndex. It then raises OptionsView.selectionCount to the option's right
 * edge. Static helpers turn a code into labels or a description, findByCode searches
 * AppState.toolbarOptions, and compareTo orders options left to right by x.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

import com.velmefen.scorefastfree.OptionsView;

/**
 * Implements Comparable<Object> rather than Comparable<ToolbarOption>, so compareTo receives any
 * object and must check the type itself before it reads location.
 */
public class ToolbarOption implements Comparable<Object> {
    /**
     * Identifies the option. It picks the icon offset, the default labels and the description, and
     * findByCode matches on it. It stays 0 until a constructor sets it.
     */
    public int optionCode = 0;
    /**
     * Centre of the option. Coverage reaches half the option width to each side of location.x and
     * unevenly above and below location.y. The constructor stores the passed PointF object itself,
     * so later changes to that object move location but leave coverage, which is computed only
     * once, where it was.
     */
    public PointF location = null;
    /**
     * The constructor without text fills both lines from getTextLines, and that method can leave
     * either line empty or null.
     */
    public String textLine1 = "";
    public String textLine2 = "";
    /**
     * True for options in the second toolbar row. It moves coverage down by 5% of optionHeight.
     */
    public boolean secondRow = false;
    public boolean selected = false;
    /**
     * A touch-state flag. In this class it is only read by toString.
     */
    public boolean beingTouched = false;
    /**
     * Rectangle built once in the constructor from location and the static sizes. recalculateSizes
     * does not rebuild it, so it keeps the sizes in force when the option was created.
     */
    public RectF coverage = null;
    /**
     * Both constructors overwrite this starting value of 1 with the result of resolveIconIndex.
     */
    public int iconIndex = 1;
    public static float unitSize = AppState.scale * AppState.density; // Base unit for on-screen sizes
    /**
     * Every size below is a multiple of unitSize. The initializers run once at class load in this
     * textual order, so the values match AppState as it was then until recalculateSizes repeats
     * the same formulas.
     */
    public static float optionWidth = unitSize * 4.0F;
    /**
     * Large screens get a taller option: with unitSize 10, optionHeight is 38 instead of 25.
     */
    public static float optionHeight = AppState.largeScreen? unitSize * 3.8F : unitSize * 2.5F;
    public static float padding = unitSize;
    public static float smallPadding = unitSize * 0.55F;
    public static float largeSpacing = unitSize * 1.7F;
    public static float inset = unitSize;
    public static float symbolSize = unitSize * 2.0F;
    public static float labelSize = unitSize * 2.0F;
    // Small note heads and stems drawn in the picker icons (NotationView)
    public static float noteHeadWidth = unitSize * 0.8F;
    public static float noteHeadHeight = unitSize * 0.36F;
    public static float noteStemLength = unitSize * 2.4F;
    /**
     * Reads optionHeight, so it must be computed after that field. With unitSize 10 on a normal
     * screen it comes to 25 + 25 = 50.
     */
    public static float rowHeight = optionHeight + unitSize * 2.5F;

    /**
     * Builds an option whose labels come from getTextLines for the current AppState.notationMode.
     * The static sizes must already suit the screen, since coverage is computed from them here and
     * never again.
     */
    public ToolbarOption(int code, PointF toolbarLocation, boolean secondaryRow) {
        optionCode = code;
        location = toolbarLocation;
        // Only code 2004, which getDescription calls Play auto-scroll, starts selected, and only
        // while AppState.seekDisabled is false. The other constructor applies the same rule.
        selected = code == 2004 && !AppState.seekDisabled;
        // The labels depend on AppState.notationMode at construction time; SettingsLoader has the
        // toolbar built again when the style changes.
        String result[] = getTextLines(code);
        // getTextLines leaves both entries null for a mode or code it does not list, so textLine1
        // and textLine2 can end up null rather than empty.
        this.textLine1 = result[0];
        this.textLine2 = result[1];
        secondRow = secondaryRow;
        // The rectangle is optionWidth wide and centred on location.x. On normal screens it
        // reaches further above location.y than below it (0.75 against 0.45 of optionHeight). On
        // large screens it reaches less above than below (0.5 against 0.7). Example with unitSize
        // 10, a normal screen and location (100, 200): width 40 and height 25 give left 80, top
        // 181.25, right 120 and bottom 211.25. In the second row, top and bottom both move down by
        // 1.25.
        coverage = new RectF(location.x - 0.5F * ToolbarOption.optionWidth,
                location.y - (AppState.largeScreen? ToolbarOption.optionHeight * 0.5F : ToolbarOption.optionHeight * 0.75F) + (secondRow? 0.05F * ToolbarOption.optionHeight : 0.0F),
                location.x + 0.5F * ToolbarOption.optionWidth,
                location.y + (AppState.largeScreen? 0.7F * ToolbarOption.optionHeight : 0.45F * ToolbarOption.optionHeight) + (secondRow? 0.05F * ToolbarOption.optionHeight : 0.0F));
        // resolveIconIndex also writes the field itself, so this assignment stores the same value
        // again.
        iconIndex = this.resolveIconIndex(code);
        // Raises OptionsView.selectionCount to this option's right edge, truncated to int, when
        // that edge lies further right than the stored value. It is never lowered here, so after a
        // set of options is built it holds the furthest right edge among them.
        if (coverage.right > OptionsView.selectionCount) OptionsView.selectionCount = (int)coverage.right;
    }

    /**
     * Same as the other constructor, except that the caller supplies both label lines, so
     * AppState.notationMode plays no part.
     */
    public ToolbarOption(int code, PointF toolbarLocation, String line1, String line2, boolean secondaryRow) {
        optionCode = code;
        location = toolbarLocation;
        selected = code == 2004 && !AppState.seekDisabled;
        textLine1 = line1;
        textLine2 = line2;
        secondRow = secondaryRow;
        // Same coverage formula as the other constructor. A change to one should also go into the
        // other, or options built by the two constructors will cover different areas.
        coverage = new RectF(location.x - 0.5F * ToolbarOption.optionWidth,
                location.y - (AppState.largeScreen? ToolbarOption.optionHeight * 0.5F : ToolbarOption.optionHeight * 0.75F) + (secondRow? 0.05F * ToolbarOption.optionHeight : 0.0F),
                location.x + 0.5F * ToolbarOption.optionWidth,
                location.y + (AppState.largeScreen? 0.7F * ToolbarOption.optionHeight : 0.45F * ToolbarOption.optionHeight) + (secondRow? 0.05F * ToolbarOption.optionHeight : 0.0F));
        iconIndex = this.resolveIconIndex(code);
        if (coverage.right > OptionsView.selectionCount) OptionsView.selectionCount = (int)coverage.right;
    }

    /**
     * Recomputes every shared size from the current AppState.scale, AppState.density and
     * AppState.largeScreen, using the same formulas as the field initializers. It leaves existing
     * options untouched, so their coverage keeps the old sizes and they need to be built again to
     * match.
     */
    public static void recalculateSizes() {
        unitSize = AppState.scale * AppState.density; // Base unit for on-screen sizes
        optionWidth = unitSize * 4.0F;
        optionHeight = AppState.largeScreen? unitSize * 3.8F : unitSize * 2.5F;
        padding = unitSize;
        smallPadding = unitSize * 0.55F;
        largeSpacing = unitSize * 1.7F;
        inset = unitSize;
        symbolSize = unitSize * 2.0F;
        labelSize = unitSize * 2.0F;
        noteHeadWidth = unitSize * 0.8F;
        noteHeadHeight = unitSize * 0.36F;
        noteStemLength = unitSize * 2.4F;
        // Must follow the optionHeight assignment above, or rowHeight would be computed from the
        // previous height.
        rowHeight = optionHeight + unitSize * 2.5F;
    }

    // Icon indices are offsets from the base index in HelpContent
    private int resolveIconIndex(int optionCode) {
        // Any code not listed below keeps this default, which is the same offset 0 used for codes
        // 1 to 7.
        iconIndex= HelpContent.defaultSpacing;
        // Several codes share one icon. Codes 1 to 7 share offset 0, rests 501 to 507 share offset
        // 1, and 2112, 2113 and 2114 all give defaultSpacing + 34 while 2115 gives + 35. Only
        // exact listed values change the default.
        switch (optionCode) {
            case 1:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 2:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 3:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 4:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 5:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 6:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 7:
                iconIndex = HelpContent.defaultSpacing;
                break;
            case 501:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 502:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 503:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 504:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 505:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 506:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            case 507:
                iconIndex = HelpContent.defaultSpacing + 1;
                break;
            // Code 999999999, which getDescription names Tuplet, is an ordinary case label here
            // and maps to offset 5.
            case 999999999:
                iconIndex = HelpContent.defaultSpacing + 5;
                break;
            case 995:
                iconIndex = HelpContent.defaultSpacing + 2;
                break;
            case 2000:
                iconIndex = HelpContent.defaultSpacing + 20;
                break;
            case 2001:
                iconIndex = HelpContent.defaultSpacing + 20;
                break;
            case 2002:
                iconIndex = HelpContent.defaultSpacing + 20;
                break;
            case 2003:
                iconIndex = HelpContent.defaultSpacing + 20;
                break;
            case 2004:
                iconIndex = HelpContent.defaultSpacing + 20;
                break;
            case 2050:
                iconIndex = HelpContent.defaultSpacing + 21;
                break;
            case 2051:
                iconIndex = HelpContent.defaultSpacing + 21;
                break;
            case 2052:
                iconIndex = HelpContent.defaultSpacing + 21;
                break;
            case 2058:
                iconIndex = HelpContent.defaultSpacing + 22;
                break;
            case 2059:
                iconIndex = HelpContent.defaultSpacing + 22;
                break;
            case 2100:
                iconIndex = HelpContent.defaultSpacing + 32;
                break;
            case 2101:
                iconIndex = HelpContent.defaultSpacing + 32;
                break;
            case 2110:
                iconIndex = HelpContent.defaultSpacing + 33;
                break;
            case 2112:
                iconIndex = HelpContent.defaultSpacing + 34;
                break;
            case 2113:
                iconIndex = HelpContent.defaultSpacing + 34;
                break;
            case 2114:
                iconIndex = HelpContent.defaultSpacing + 34;
                break;
            case 2115:
                iconIndex = HelpContent.defaultSpacing + 35;
                break;
            case 2116:
                iconIndex = HelpContent.defaultSpacing + 36;
                break;
            case 2120:
                iconIndex = HelpContent.defaultSpacing + 12;
                break;
            case 2121:
                iconIndex = HelpContent.defaultSpacing + 12;
                break;
            case 2125:
                iconIndex = HelpContent.defaultSpacing + 13;
                break;
            case 2126:
                iconIndex = HelpContent.defaultSpacing + 13;
                break;
            case 2201:
                iconIndex = HelpContent.defaultSpacing + 11;
                break;
            case 2301:
                iconIndex = HelpContent.defaultSpacing + 19;
                break;
            case 2302:
                iconIndex = HelpContent.defaultSpacing + 19;
                break;
            case 2303:
                iconIndex = HelpContent.defaultSpacing + 19;
                break;
            case 2304:
                iconIndex = HelpContent.defaultSpacing + 19;
                break;
            case 2351:
                iconIndex = HelpContent.defaultSpacing + 18;
                break;
            case 2352:
                iconIndex = HelpContent.defaultSpacing + 18;
                break;
            case 2353:
                iconIndex = HelpContent.defaultSpacing + 18;
                break;
            case 2354:
                iconIndex = HelpContent.defaultSpacing + 18;
                break;
            case 2400:
                iconIndex = HelpContent.defaultSpacing + 7;
                break;
            case 2401:
                iconIndex = HelpContent.defaultSpacing + 7;
                break;
            case 2450:
                iconIndex = HelpContent.defaultSpacing + 16;
                break;
            case 2451:
                iconIndex = HelpContent.defaultSpacing + 17;
                break;
            case 2501:
                iconIndex = HelpContent.defaultSpacing + 29;
                break;
            case 2502:
                iconIndex = HelpContent.defaultSpacing + 29;
                break;
            case 2503:
                iconIndex = HelpContent.defaultSpacing + 29;
                break;
            case 2504:
                iconIndex = HelpContent.defaultSpacing + 29;
                break;
            case 2520:
                iconIndex = HelpContent.defaultSpacing + 30;
                break;
            case 2522:
                iconIndex = HelpContent.defaultSpacing + 31;
                break;
            case 2561:
                iconIndex = HelpContent.defaultSpacing + 25;
                break;
            case 2562:
                iconIndex = HelpContent.defaultSpacing + 26;
                break;
            case 2580:
                iconIndex = HelpContent.defaultSpacing + 28;
                break;
            case 2590:
                iconIndex = HelpContent.defaultSpacing + 23;
                break;
            case 2591:
                iconIndex = HelpContent.defaultSpacing + 24;
                break;
            case 2592:
                iconIndex = HelpContent.defaultSpacing + 27;
                break;
            case 2800:
                iconIndex = HelpContent.defaultSpacing + 4;
                break;
            case 10100:
                iconIndex = HelpContent.defaultSpacing + 8;
                break;
            case 10200:
                iconIndex = HelpContent.defaultSpacing + 9;
                break;
            case 10400:
                iconIndex = HelpContent.defaultSpacing + 14;
                break;
            case 10450:
                iconIndex = HelpContent.defaultSpacing + 15;
                break;
            case 10600:
                iconIndex = HelpContent.defaultSpacing + 10;
                break;
            case 10801:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10802:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10803:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10804:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10805:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10806:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10807:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10808:
                iconIndex = HelpContent.defaultSpacing + 3;
                break;
            case 10901:
                iconIndex = HelpContent.defaultSpacing + 6;
                break;
            case 10902:
                iconIndex = HelpContent.defaultSpacing + 6;
                break;
            case 10903:
                iconIndex = HelpContent.defaultSpacing + 6;
                break;
            case 10904:
                iconIndex = HelpContent.defaultSpacing + 6;
                break;
            case 10905:
                iconIndex = HelpContent.defaultSpacing + 6;
                break;
        }
        // Returns the field it has just written, so one call both sets iconIndex and reports it.
        return iconIndex;
    }

    /**
     * Returns a new two-element array of upper and lower labels, chosen first by
     * AppState.notationMode and then by code. Only modes 10401 and 10402 are listed, with codes 1
     * to 7 and 501 to 507. Any other mode or code leaves both entries at the array's default of
     * null, not an empty string.
     */
    public static String[] getTextLines(int optionCode) {
        String[] resultString = new String[2];
        // The outer switch has no default branch, so a mode other than 10401 or 10402 goes
        // straight to the return with both entries null.
        switch (AppState.notationMode) {
            // Mode 10401 uses British names. A long name is split with a hyphen across both lines,
            // for example code 6 gives Demisemi- over quaver. A short note name leaves the top
            // line empty and puts the name on the lower line.
            case 10401:
                switch (optionCode) {
                    case 1:
                        resultString[0] = "";
                        resultString[1] = "Semibreve";
                        break;
                    case 2:
                        resultString[0] = "";
                        resultString[1] = "Minim";
                        break;
                    case 3:
                        resultString[0] = "";
                        resultString[1] = "Crotchet";
                        break;
                    case 4:
                        resultString[0] = "";
                        resultString[1] = "Quaver";
                        break;
                    case 5:
                        resultString[0] = "";
                        resultString[1] = "Semiquaver";
                        break;
                    case 6:
                        resultString[0] = "Demisemi-";
                        resultString[1] = "quaver";
                        break;
                    case 7:
                        resultString[0] = "Hemidemisemi-";
                        resultString[1] = "quaver";
                        break;
                    case 501:
                        resultString[0] = "Semibreve";
                        resultString[1] = "rest";
                        break;
                    case 502:
                        resultString[0] = "Minim";
                        resultString[1] = "rest";
                        break;
                    case 503:
                        resultString[0] = "Crotchet";
                        resultString[1] = "rest";
                        break;
                    case 504:
                        resultString[0] = "Quaver";
                        resultString[1] = "rest";
                        break;
                    case 505:
                        resultString[0] = "Semiquaver";
                        resultString[1] = "rest";
                        break;
                    case 506:
                        resultString[0] = "Demisemi-";
                        resultString[1] = "quaver rest";
                        break;
                    case 507:
                        resultString[0] = "Hemidemisemi-";
                        resultString[1] = "quaver rest";
                        break;
                }
                break;
            // Mode 10402 uses American names, with the value on the top line and note or rest
            // below it; for example code 3 gives Quarter over note.
            case 10402:
                switch (optionCode) {
                    case 1:
                        resultString[0] = "Whole";
                        resultString[1] = "note";
                        break;
                    case 2:
                        resultString[0] = "Half";
                        resultString[1] = "note";
                        break;
                    case 3:
                        resultString[0] = "Quarter";
                        resultString[1] = "note";
                        break;
                    case 4:
                        resultString[0] = "Eighth";
                        resultString[1] = "note";
                        break;
                    case 5:
                        resultString[0] = "Sixteenth";
                        resultString[1] = "note";
                        break;
                    case 6:
                        resultString[0] = "Thirty-second";
                        resultString[1] = "note";
                        break;
                    case 7:
                        resultString[0] = "Sixty-fourth";
                        resultString[1] = "note";
                        break;
                    case 501:
                        resultString[0] = "Whole";
                        resultString[1] = "rest";
                        break;
                    case 502:
                        resultString[0] = "Half";
                        resultString[1] = "rest";
                        break;
                    case 503:
                        resultString[0] = "Quarter";
                        resultString[1] = "rest";
                        break;
                    case 504:
                        resultString[0] = "Eighth";
                        resultString[1] = "rest";
                        break;
                    case 505:
                        resultString[0] = "Sixteenth";
                        resultString[1] = "rest";
                        break;
                    case 506:
                        resultString[0] = "Thirty-second";
                        resultString[1] = "rest";
                        break;
                    case 507:
                        resultString[0] = "Sixty-fourth";
                        resultString[1] = "rest";
                        break;
                }
                break;
        }
        return resultString;
    }

    /**
     * An unknown code returns an empty string, never null. The wording here does not depend on
     * AppState.notationMode, unlike getTextLines.
     */
    public static String getDescription(int optionCode) {
        String optionDescription = "";
        // Note and rest codes get the British names here whatever the mode. For example, code 3
        // gives Crotchet even in mode 10402, where getTextLines gives Quarter over note.
        switch (optionCode) {
            case 1:
                optionDescription = "Semibreve";
                break;
            case 2:
                optionDescription = "Minim";
                break;
            case 3:
                optionDescription = "Crotchet";
                break;
            case 4:
                optionDescription = "Quaver";
                break;
            case 5:
                optionDescription = "Semiquaver";
                break;
            case 6:
                optionDescription = "Demisemiquaver";
                break;
            case 7:
                optionDescription = "Hemidemisemiquaver";
                break;
            case 501:
                optionDescription = "Semibreve rest";
                break;
            case 502:
                optionDescription = "Minim rest";
                break;
            case 503:
                optionDescription = "Crotchet rest";
                break;
            case 504:
                optionDescription = "Quaver rest";
                break;
            case 505:
                optionDescription = "Semiquaver rest";
                break;
            case 506:
                optionDescription = "Demisemiquaver rest";
                break;
            case 507:
                optionDescription = "Hemidemisemiquaver rest";
                break;
            case 995:
                optionDescription = "Dot";
                break;
            case 2000:
                optionDescription = "Play";
                break;
            case 2001:
                optionDescription = "Pause";
                break;
            case 2002:
                optionDescription = "Play from bar";
                break;
            case 2003:
                optionDescription = "Set staves to mute";
                break;
            case 2004:
                optionDescription = "Play auto-scroll";
                break;
            case 2050:
                optionDescription = "Save";
                break;
            case 2051:
                optionDescription = "Save as...";
                break;
            case 2052:
                optionDescription = "Save score as image";
                break;
            case 2058:
                optionDescription = "Share score as MIDI file";
                break;
            case 2059:
                optionDescription = "Share score as image file";
                break;
            case 2100:
                optionDescription = "Undo";
                break;
            case 2101:
                optionDescription = "Redo";
                break;
            case 2110:
                optionDescription = "Page view";
                break;
            case 2112:
                optionDescription = "Select page";
                break;
            case 2113:
                optionDescription = "Display previous page";
                break;
            case 2114:
                optionDescription = "Display next page";
                break;
            case 2115:
                optionDescription = "Page settings";
                break;
            case 2116:
                optionDescription = "Print pages";
                break;
            case 2120:
                optionDescription = "Lyrics";
                break;
            case 2121:
                optionDescription = "Lyrics delete";
                break;
            case 2125:
                optionDescription = "Chords";
                break;
            case 2126:
                optionDescription = "Chords delete";
                break;
            case 2201:
                optionDescription = "Show hide instrument name";
                break;
            case 2301:
                optionDescription = "Move selected up";
                break;
            case 2302:
                optionDescription = "Move selected down";
                break;
            case 2303:
                optionDescription = "Move selected left";
                break;
            case 2304:
                optionDescription = "Move selected right";
                break;
            case 2351:
                optionDescription = "No zoom";
                break;
            case 2352:
                optionDescription = "Zoom in";
                break;
            case 2353:
                optionDescription = "Zoom out";
                break;
            case 2354:
                optionDescription = "Zoom percentage";
                break;
            case 2400:
                optionDescription = "Tie selected";
                break;
            case 2401:
                optionDescription = "Delete tie from selected";
                break;

            case 2450:
                optionDescription = "Final bar line";
                break;
            case 2451:
                optionDescription = "Repeat bar line";
                break;
            // Voices 1 to 4 map in order to codes 2501 to 2504, and all four share icon offset 29
            // in resolveIconIndex.
            case 2501:
                optionDescription = "Voice 1";
                break;
            case 2502:
                optionDescription = "Voice 2";
                break;
            case 2503:
                optionDescription = "Voice 3";
                break;
            case 2504:
                optionDescription = "Voice 4";
                break;
            case 2520:
                optionDescription = "Display voices coloured";
                break;
            case 2522:
                optionDescription = "Display hidden whole bar rests";
                break;
            case 2561:
                optionDescription =  "Selection";
                break;
            case 2562:
                optionDescription = "Paste";
                break;
            case 2580:
                optionDescription =  "Home";
                break;
            case 2590:
                optionDescription = "Delete selected";
                break;
            case 2591:
                optionDescription = "Unselect selected";
                break;
            case 2592:
                optionDescription = "Unselect option(s)";
                break;
            case 2800:
                optionDescription = "No dynamic on selected";
                break;
            case 10100:
                optionDescription = "Add key signature";
                break;
            case 10200:
                optionDescription = "Add time signature";
                break;
            case 10400:
                optionDescription = "Change score's tempo";
                break;
            case 10450:
                optionDescription = "Change score's title, etc.";
                break;
            case 10600:
                optionDescription = "Add instrument";
                break;

            // Dynamics step one code at a time from Fortissimo at 10802 down to Pianissimo at
            // 10807.
            case 10802:
                optionDescription = "Fortissimo";
                break;
            case 10803:
                optionDescription = "Forte";
                break;
            case 10804:
                optionDescription = "Mezzo forte";
                break;
            case 10805:
                optionDescription = "Mezzo piano";
                break;
            case 10806:
                optionDescription = "Piano";
                break;
            case 10807:
                optionDescription = "Pianissimo";
                break;

            // Accidentals 10901 to 10905 share one icon offset (+6) in resolveIconIndex, but each
            // gets its own text here.
            case 10901:
                optionDescription = "Sharp";
                break;
            case 10902:
                optionDescription = "Flat";
                break;
            case 10903:
                optionDescription = "Natural";
                break;
            case 10904:
                optionDescription = "Double sharp";
                break;
            case 10905:
                optionDescription = "Double flat";
                break;
            case 999999999:
                optionDescription = "Tuplet";
                break;

        }
        return optionDescription;
    }

    /**
     * Debug text listing code, selection, location, coverage, labels, row and touch flag. Coverage
     * is printed in the order top, left, bottom, right, which differs from the left, top, right,
     * bottom order of RectF's constructor.
     */
    public String toString() {
        String optionString = "optionCode = " + this.optionCode + "; selected = " + this.selected
                + "; optionLocation = " + this.location.x + ", " + this.location.y
                + "; coverage = " + this.coverage.top + ", " + this.coverage.left + ", " + this.coverage.bottom + ", " + this.coverage.right
                + "; textLine1 = " + this.textLine1 + "; textLine2 = " + this.textLine2 + "; row2 = " + this.secondRow + "; beingTouched = " + this.beingTouched;
        return optionString;
    }

    /**
     * Orders options by location.x only, so a sorted list runs left to right. Two options at the
     * same x, such as ones stacked in different rows, compare as equal. Anything that is not a
     * ToolbarOption, null included, fails the instanceof test and throws ClassCastException.
     */
    public int compareTo(Object optionToCompare) throws ClassCastException {
        if (!(optionToCompare instanceof ToolbarOption)) throw new ClassCastException("An Option object was expected in compareTo(...)");
        return compareCoords(this.location.x, ((ToolbarOption) optionToCompare).location.x);
    }

    /**
     * Returns 1, -1 or 0 by plain comparison. If either value is NaN, both tests fail and the
     * result is 0.
     */
    private int compareCoords(float a, float b) {
        int floatComparison = 0;
        if (a > b) floatComparison = 1;
        else if (a < b) floatComparison = -1;
        return floatComparison;
    }

    /**
     * Searches AppState.toolbarOptions in order and returns the first option with the given code,
     * or null when none matches, so callers must check the result. If two options share a code,
     * the one earlier in that collection wins.
     */
    public static ToolbarOption findByCode(int optionCode) {
        ToolbarOption foundOption = null;
        for (ToolbarOption searchOption : AppState.toolbarOptions) {
            if (searchOption.optionCode == optionCode) {
                foundOption = searchOption;
                break;
            }
        }
        return foundOption;
    }
}
