/*
 * Holds one constant per program, and a constant's position in declaration order is its program
 * number: the first 128, up to GUNSHOT, follow the General MIDI program order, and 24 extra
 * instruments take numbers 128 to 151. Each constant carries a display name, a short name, a
 * category, playable and sounding ranges written as "low-high" MIDI note strings, a transposition,
 * a clef value and a polyphonic flag. findByProgram finds a constant by number, parses its range
 * strings into ints and copies everything into a new InstrumentNonMidi. mapSpecialProgram turns
 * each extra number into one of the first 128 numbers, or -1. Because numbers come from ordinals,
 * inserting or reordering constants renumbers every constant after that point and breaks the case
 * values in mapSpecialProgram.
 */
package unnamed;

/**
 * Enum of program names used when looking up instrument names,
 * brief names, and names for display.
 */
@SuppressWarnings("WeakerAccess")
public enum GmInstrument {

    /**
     * Ordinal 0. The arguments are, in order: display name, short name, category, playable range,
     * sounding range, transposition in semitones, clef and polyphonic flag. Here both ranges run
     * from MIDI note 21 to 108.
     */
    ACOUSTIC_GRAND_PIANO ("Piano", "Pno.", "Keyboard", "21-108", "21-108", 0, 5, true),
    BRIGHT_ACOUSTIC_PIANO ("Piano - Bright Acoustic", "Ac.Pno.", "Keyboard", "21-108", "21-108", 0, 5, true),
    ELECTRIC_GRAND_PIANO ("Piano - Electric Grand", "E.Gr.Pno.", "Keyboard", "21-108", "21-108", 0, 5, true),
    HONKYTONK_PIANO ("Piano - Honkytonk", "Ht.Pno.", "Keyboard", "21-108", "21-108", 0, 5, true),
    ELECTRIC_PIANO_1 ("Piano - Electric", "E.Pno.", "Keyboard", "21-108", "21-108", 0, 5, true),
    ELECTRIC_PIANO_2 ("Piano - Electric 2", "E.Pno.2", "Keyboard", "21-108", "21-108", 0, 5, true),
    HARPSICHORD ("Harpsichord", "Hpd.", "Keyboard", "36-100", "36-100", 0, 5, true),
    CLAVINET ("Clavinet", "Clvn.", "Keyboard", "29-88", "29-88", 0, 5, true),
    CELESTA ("Celesta", "Cel", "Keyboard", "36-96", "36-96", 12, 5, true),
    GLOCKENSPIEL ("Glockenspiel", "Glock.", "Percussion", "60-81", "60-81", 24, 1, true),
    /**
     * Entries with empty range strings get the defaults of 48 to 108 in findByProgram for both the
     * standard and the user range.
     */
    MUSIC_BOX ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    VIBRAPHONE ("Vibraphone", "Vib.", "Percussion", "53-89", "53-89", 0, 1, true),
    MARIMBA ("Marimba", "Mar.", "Percussion", "48-76", "48-76", 0, 5, true),
    XYLOPHONE ("Xylophone", "Xyl.", "Percussion", "53-96", "53-96", 12, 1, true),
    TUBULAR_BELLS ("Tubular Bells", "T.Bls.", "Percussion", "60-77", "60-77", 0, 1, true),
    DULCIMER ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    DRAWBAR_ORGAN ("Organ - Drawbar", "Db.Org.", "Keyboard", "21-108", "21-108", 0, 5, true),
    PERCUSSIVE_ORGAN ("Organ - Percussive", "Pc.Org.", "Keyboard", "21-108", "21-108", 0, 5, true),
    ROCK_ORGAN ("Organ - Rock", "R.Org.", "Keyboard", "21-108", "21-108", 0, 5, true),
    CHURCH_ORGAN ("Organ - Pipe", "P.Org.", "Keyboard", "21-108", "21-108", 0, 5, true),
    REED_ORGAN ("Organ - Reed", "Rd.Org.", "Keyboard", "21-108", "21-108", 0, 5, true),
    /**
     * The sounding range is empty, so findByProgram copies the parsed playable range, giving a
     * user range of 30 to 100.
     */
    ACCORDION ("Accordion", "Acc.", "", "30-100", "", 0, 5, true),
    HARMONICA ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    TANGO_ACCORDION ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ACOUSTIC_GUITAR_NYLON ("Guitar - Acoustic (Nylon)", "Ac.Gtr.(Nyl.)", "Other", "52-95", "52-95", -12, 1, true),
    ACOUSTIC_GUITAR_STEEL ("Guitar - Acoustic (Steel)", "Ac.Gtr.(Stl.)", "Other", "52-95", "52-95", -12, 1, true),
    ELECTRIC_GUITAR_JAZZ ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ELECTRIC_GUITAR_CLEAN ("Guitar - Electic", "E.Gtr", "Other", "52-95", "52-95", -12, 1, true),
    ELECTRIC_GUITAR_MUTED ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    OVERDRIVEN_GUITAR ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    DISTORTION_GUITAR ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    GUITAR_HARMONICS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ACOUSTIC_BASS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ELECTRIC_BASS_FINGER ("Guitar - Electric Bass", "E.Gtr.B", "Other", "40-83", "40-83", -12, 2, false),
    ELECTRIC_BASS_PICK ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FRETLESS_BASS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SLAP_BASS_1 ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SLAP_BASS_2 ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SYNTH_BASS_1 ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SYNTH_BASS_2 ("Synth Bass 2", "", "", "", "", 0, 1, false),
    /**
     * VIOLIN is ordinal 40. Its playable range 55-96 and its sounding range 55-108 are parsed
     * separately, into the standard range and the user range.
     */
    VIOLIN ("Violin", "Vln.", "String", "55-96", "55-108", 0, 1, true),
    VIOLA ("Viola", "Vla.", "String", "48-91", "48-95", 0, 3, true),
    CELLO ("Cello", "Vlc.", "String", "36-72", "36-84", 0, 2, true),
    CONTRABASS ("Bass", "B.", "String", "40-69", "36-72", -12, 2, true),
    TREMOLO_STRINGS ("Tremolo Strings", "Tr. Str.", "", "20-90", "", 0, 1, true),
    PIZZICATO_STRINGS ("Pizzicato Strings", "Pz. Str.", "", "20-90", "", 0, 1, true),
    ORCHESTRAL_HARP ("Orchestral Harp", "Hpe.", "Other", "23-104", "23-104", 0, 5, true),
    TIMPANI ("Timpani", "Timp.", "Percussion", "38-60", "38-60", 0, 2, false),
    STRING_ENSEMBLE_1 ("String Ensemble 1", "Str. Ens. 1", "", "20-90", "", 0, 1, true),
    STRING_ENSEMBLE_2 ("String Ensemble 2", "Str. Ens. 2", "", "20-90", "", 0, 1, true),
    SYNTH_STRINGS_1 ("Synth Strings 1", "Syn. Str. 1", "", "20-90", "", 0, 1, true),
    SYNTH_STRINGS_2 ("Synth String 2", "Syn. Str. 2", "", "20-90", "", 0, 1, true),
    CHOIR_AAHS ("Voice", "Voice", "", "", "", 0, 1, true),
    VOICE_OOHS ("Voice", "Voice", "", "", "", 0, 1, true),
    SYNTH_CHOIR ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ORCHESTRA_HIT ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    TRUMPET ("Trumpet (C)", "Trp. (C)", "Brass", "54-84", "54-88", 0, 1, false),
    TROMBONE ("Tenor Trombone", "Tbn.", "Brass", "40-70", "40-74", 0, 4, false),
    TUBA ("Tuba", "Tba.", "Brass", "26-63", "26-66", 0, 2, false),
    MUTED_TRUMPET ("Trumpet (muted)", "Trp. (mut)", "", "54-88", "54-88", 0, 1, false),
    FRENCH_HORN ("Horn (C)", "Hn. (C)", "Brass", "42-82", "42-84", 0, 1, false),
    BRASS_SECTION ("Brass Section", "Brs. Sec.", "", "20-80", "", 0, 1, false),
    SYNTH_BRASS_1 ("Synth Brass 1", "Syn. Brs.", "", "20-80", "", 0, 1, false),
    SYNTH_BRASS_2 ("Synth Brass 2", "Syn. Brs. 2", "", "20-80", "", 0, 1, false),
    SOPRANO_SAX ("Soprano Saxophone", "Sop. Sax.", "Woodwind", "58-89", "58-93", 0, 1, false),
    ALTO_SAX ("Alto Saxophone", "Alt. Sax.", "Woodwind", "58-89", "58-93", 0, 1, false),
    TENOR_SAX ("Tenor Saxophone", "Tnr. Sax.", "Woodwind", "58-89", "58-93", -12, 1, false),
    BARITONE_SAX ("Baritone Saxophone", "Btn. Sax.", "Woodwind", "58-89", "58-93", -12, 1, false),
    OBOE ("Oboe", "Ob.", "Woodwind", "58-91", "58-92", 0, 1, false),
    ENGLISH_HORN ("Cor Anglais", "Cor Ang.", "Woodwind", "59-91", "58-92", 0, 1, false),
    BASSOON ("Bassoon", "Bn.", "Woodwind", "34-70", "34-75", 0, 2, false),
    CLARINET ("Clarinet", "Cl.", "Woodwind", "52-89", "52-92", 0, 1, false),
    PICCOLO ("Piccolo", "Pic.", "Woodwind", "62-92", "62-96", 12, 1, false),
    FLUTE ("Flute", "Fl.", "Woodwind", "59-92", "59-96", 0, 1, false),
    RECORDER ("Recorder", "Rec.", "Woodwind", "60-86", "60-86", 0, 1, false),
    PAN_FLUTE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    BLOWN_BOTTLE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SHAKUHACHI ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    WHISTLE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    OCARINA ("Ocarina", "Oc.", "Other", "0-127", "0-127", 0, 1, false),
    LEAD_1_SQUARE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_2_SAWTOOTH ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_3_CALLIOPE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_4_CHIFF ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_5_CHARANG ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_6_VOICE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_7_FIFTHS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    LEAD_8_BASS_AND_LEAD ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_1_NEW_AGE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_2_WARM ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_3_POLYSYNTH ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_4_CHOIR ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_5_BOWED ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_6_METALLIC ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_7_HALO ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    PAD_8_SWEEP ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_1_RAIN ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_2_SOUNDTRACK ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_3_CRYSTAL ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_4_ATMOSPHERE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_5_BRIGHTNESS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_6_GOBLINS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_7_ECHOES ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FX_8_SCIFI ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SITAR ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    BANJO ("Banjo", "Bnj.", "Other", "60-88", "60-88", -12, 1, true),
    SHAMISEN ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    KOTO ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    KALIMBA ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    BAGPIPE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    FIDDLE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    SHANAI ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    TINKLE_BELL ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    /**
     * The playable range "-" splits into two empty halves, so findByProgram gives 48 to 108. The
     * empty sounding range then copies those same values.
     */
    AGOGO ("Agogo", "Ago.", "", "-", "", 0, 10, false),
    STEEL_DRUMS ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    /**
     * A one-note range such as "77-77" parses to a lowest and a highest of 77.
     */
    WOODBLOCK ("Wood Block", "Wd.Bl.", "Percussion", "77-77", "77-77", 0, 10, false),
    TAIKO_DRUM ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    MELODIC_TOM ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SYNTH_DRUM ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    REVERSE_CYMBAL ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    GUITAR_FRET_NOISE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    BREATH_NOISE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    SEASHORE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    BIRD_TWEET ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    TELEPHONE_RING ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    HELICOPTER ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    APPLAUSE ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    /**
     * GUNSHOT is ordinal 127, the last of the first 128. Every constant below it is numbered 128
     * to 151 and has a case in mapSpecialProgram.
     */
    GUNSHOT ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, false),
    /**
     * BASS_FLUTE is ordinal 128, which mapSpecialProgram maps to 73, the ordinal of FLUTE.
     */
    BASS_FLUTE ("Bass Flute", "B.Fl.", "Woodwind", "59-88", "59-92", -12, 1, false),
    OBOE_DAMORE ("Oboe d'amore", "Ob.dA.", "Woodwind", "59-91", "59-92", 0, 1, false),
    /**
     * CLARINET_Eb and CLARINET_A repeat all of CLARINET's values. Only their program numbers
     * differ (130 and 131), and both map to 71.
     */
    CLARINET_Eb ("Clarinet", "Cl.", "Woodwind", "52-89", "52-92", 0, 1, false),
    CLARINET_A ("Clarinet", "Cl.", "Woodwind", "52-89", "52-92", 0, 1, false),
    BASS_CLARINET ("Bass Clarinet", "B.Cl.", "Woodwind", "51-88", "51-92", -12, 1, false),
    CONTRABASSOON ("Contrabassoon", "C.Bn.", "Woodwind", "34-70", "34-75", -12, 2, false),
    BASS_TROMBONE ("Bass Trombone", "B.Tbn.", "Brass", "36-67", "36-70", 0, 2, false),
    SOPRANO_VOICE ("Soprano Voice", "S", "Other", "60-81", "58-83", 0, 1, false),
    ALTO_VOICE ("Alto Voice", "A", "Other", "57-76", "55-78", 0, 1, false),
    TENOR_VOICE ("Tenor Voice", "T", "Other", "59-79", "57-81", -12, 1, false),
    BASS_VOICE ("Bass Voice", "B", "Other", "37-60", "35-62", 0, 2, false),
    SOPRANINO_RECORDER ("Sopranino Recorder", "Sop.Rec.", "Woodwind", "65-91", "65-91", 12, 1, false),
    DESCANT_RECORDER ("Descant Recorder", "Des.Rec.", "Woodwind", "60-86", "60-86", 12, 1, false),
    TREBLE_RECORDER ("Treble Recorder", "Tr.Rec.", "Woodwind", "65-91", "65-91", 0, 1, false),
    TENOR_RECORDER ("Tenor Recorder", "Tnr.Rec.", "Woodwind", "60-86", "60-86", 0, 1, false),
    BASS_RECORDER ("Bass Recorder", "B.Rec.", "Woodwind", "41-67", "41-67", 12, 2, false),
    TENOR_DRUM ("Tenor Drum", "Tnr.Dr.", "Percussion", "45-45", "45-45", 0, 10, false),
    BASS_DRUM ("Bass Drum", "B.Dr.", "Percussion", "35-35", "35-35", 0, 10, false),
    TREBLE_INSTRUMENT ("Treble Instrument", "T.I.", "Other", "48-96", "48-96", 0, 1, false),
    BASS_INSTRUMENT ("Bass Instrument", "B.I.", "Other", "24-72", "24-72", 0, 2, false),
    /**
     * STRING_QUARTET through CHOIR are ordinals 148 to 151, which mapSpecialProgram maps to -1.
     * Their "0-127" ranges parse to 0 and 127.
     */
    STRING_QUARTET ("String Quartet", "Str.Qrt.", "String", "0-127", "0-127", 0, 1, false),
    WOODWIND_QUINTET ("Woodwind Quintet", "W.Qnt.", "Woodwind", "0-127", "0-127", 0, 1, false),
    BRASS_QUINTET ("Brass Quintet", "Br.Qnt.", "Brass", "0-127", "0-127", 0, 1, false),
    /**
     * CHOIR is the last constant, ordinal 151, so count() returns 152.
     */
    CHOIR ("Choir SATB", "SATB", "Other", "0-127", "0-127", 0, 1, false);

    private final String displayName;          // name given to instrument values for display purpose
    private final String shortName;            // name given to instrument (may be empty) for short values
    private final String category;           // category of instruments
    /**
     * Must be empty or contain a hyphen with digits or nothing on each side. findByProgram does
     * the parsing, and the constructor does not check this.
     */
    private final String playableRange;         // instrument's playable range (written as "54-84" --- lowest-highest)
    private final String soundingRange;      // instrument's sounding range (written as "54-84"--- lowest-highest)
    /**
     * Boxed value that findByProgram copies into the instrument's velocity field.
     */
    private final Integer transposition;   // instruments transposition in semitones
    /**
     * Boxed value that findByProgram copies into the instrument's midiChannel field.
     */
    private final Integer clef;           // instrument's typical clef
    /**
     * Boxed value that findByProgram copies into the instrument's isTransposing field.
     */
    private final Boolean polyphonic;   // is instrument typically polyphonic?

    // enum name constructor
    GmInstrument(final String displayName, final String shortName, final String category, final String playableRange,
                 final String soundingRange, final Integer transposition, final Integer clef,
                 final Boolean polyphonic) {
        // Stores the arguments without checking them. A malformed range string fails only later,
        // when findByProgram parses it.
        this.displayName = displayName;
        this.shortName = shortName;
        this.category = category;
        this.playableRange = playableRange;
        this.soundingRange = soundingRange;
        this.transposition = transposition;
        this.clef = clef;
        this.polyphonic = polyphonic;
    }

    // getters
    public String getDisplayName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCategory() {
        return category;
    }

    public String getPlayableRange() {
        return playableRange;
    }

    public String getSoundingRange() {
        return soundingRange;
    }

    public Integer getTransposition() {
        return transposition;
    }

    public Integer getClef() {
        return clef;
    }

    public Boolean getPolyphonic() {
        return polyphonic;
    }

    /**
     * The number is the constant's position in the declaration, so it moves if constants are
     * inserted or reordered. For example, VIOLIN is 40 and BASS_FLUTE is 128.
     */
    public int getProgramNumber() {
        return this.ordinal();
    }

    /**
     * Method to return a count of the number of different instruments
     * in this enum
     * @return  the number of enum values
     */
    public static int count() {
        // With the constants declared here this is 152. mapSpecialProgram uses it as the exclusive
        // upper bound for the numbers it remaps.
        return values().length;
    }

    /**
     * Scans values() in order until an ordinal equals programNumber, so at most one constant
     * matches. For a number outside 0 to 151, such as -1 or 152, nothing matches. The fresh object
     * is then returned without any of the assignments below.
     */
    public static InstrumentNonMidi findByProgram (int programNumber){

        // Fallback bounds, used when a range string is empty or one side of its hyphen is empty or
        // "-".
        int defaultHighest = 108;
        int defaultLowest = 48;

        // Created before the loop, so a miss still returns a non-null object.
        InstrumentNonMidi instrument = new InstrumentNonMidi();
        for (GmInstrument gmInstrument: GmInstrument.values()){
            if (gmInstrument.getProgramNumber()==programNumber){
                // Copies the constant's values one to one: display name into fullName, category
                // into displayName, transposition into velocity, clef into midiChannel and the
                // polyphonic flag into isTransposing.
                instrument.programNumber = programNumber;
                instrument.fullName = gmInstrument.getDisplayName();
                instrument.shortName = gmInstrument.getShortName();
                instrument.displayName = gmInstrument.getCategory();
                instrument.velocity = gmInstrument.getTransposition();
                instrument.midiChannel = gmInstrument.getClef();
                instrument.isTransposing = gmInstrument.getPolyphonic();

                // playable range
                // "54-84" --- lowest-highest
                String standardRange = gmInstrument.getPlayableRange();
                // Shared by both range blocks. Every branch assigns them before they are read. The
                // sounding block overwrites them only after the playable values have been stored.
                int lowest;
                // Parsing splits at the first hyphen. "54-84" gives a highest of 84 from the text
                // after it and a lowest of 54 from the text before it. A non-empty string with no
                // hyphen makes substring(0, -1) throw StringIndexOutOfBoundsException, and
                // non-digit text makes parseInt throw NumberFormatException.
                int highest;
                // if there is at least something
                if (standardRange.length()>0){
                    // get highest
                    String standardRangeHighest = standardRange.substring(standardRange.indexOf("-")+1, standardRange.length());
                    // if it is not empty or "-"
                    if (standardRangeHighest.length()>0 && !standardRangeHighest.equalsIgnoreCase("-")){
                        //lets convert it to int
                        highest = Integer.parseInt(standardRangeHighest);
                    } else {
                        // otherwise use default
                        highest = defaultHighest;
                    }
                    // now lets get the lowest out of the string
                    String standardRangeLowest = standardRange.substring(0, standardRange.indexOf("-"));
                    // if it is not empty or "-"
                    if (standardRangeLowest.length()>0 && !standardRangeLowest.equalsIgnoreCase("-")){
                        // lets convert it to int
                        lowest = Integer.parseInt(standardRangeLowest);
                    } else {
                        // otherwise use default
                        lowest = defaultLowest;
                    }
                } else {
                    // An empty playable range gives 108 and 48 without any parsing.
                    highest = defaultHighest;
                    lowest = defaultLowest;
                }
                // Stored before the sounding range is read, because an empty sounding range falls
                // back to these two fields.
                instrument.standardRangeHighestMidi = highest;
                instrument.standardRangeLowestMidi = lowest;

                // sounding range
                String soundingRange = gmInstrument.getSoundingRange();
                // if there is at least something
                if (soundingRange.length()>0){
                    // get highest
                    String soundingRangeHighest = soundingRange.substring(soundingRange.indexOf("-")+1, soundingRange.length());
                    // if it is not empty or "-"
                    if (soundingRangeHighest.length()>0 && !soundingRangeHighest.equalsIgnoreCase("-")){
                        //lets convert it to int
                        highest = Integer.parseInt(soundingRangeHighest);
                    } else {
                        // otherwise use default
                        highest = defaultHighest;
                    }
                    // now lets get the lowest out of the string
                    String soundingRangeLowest = soundingRange.substring(0, soundingRange.indexOf("-"));
                    // if it is not empty or "-"
                    if (soundingRangeLowest.length()>0 && !soundingRangeLowest.equalsIgnoreCase("-")){
                        // lets convert it to int
                        lowest = Integer.parseInt(soundingRangeLowest);
                    } else {
                        // otherwise use default
                        lowest = defaultLowest;
                    }
                } else {
                    // Only a fully empty sounding range copies the playable result. A sounding
                    // range of "-" or one with an empty half uses 48 and 108 for that side
                    // instead.
                    highest = instrument.standardRangeHighestMidi;
                    lowest = instrument.standardRangeLowestMidi;
                }
                // The parsed sounding range becomes the user range. For VIOLIN this gives 55 to
                // 108, while its standard range is 55 to 96.
                instrument.userRangeHighestMidi = highest;
                instrument.userRangeLowestMidi = lowest;

                // Ordinals are unique, so no later constant could match and the scan can stop.
                break;
            }
        }
        return instrument;

    }

    /**
     * Maps each number from 128 to 151 to the ordinal of a related constant among the first 128,
     * or to -1. Every other input, including negatives and numbers of 152 or more, is returned
     * unchanged.
     */
    public static int mapSpecialProgram(int programNumber){

        int result = programNumber;

        // The upper bound comes from count(), so it moves if constants are added. For example, 127
        // and 152 skip the switch and are returned as they are.
        if (programNumber > 127 && programNumber < GmInstrument.count()){
            switch (programNumber){
                // 128, BASS_FLUTE, maps to 73, FLUTE.
                case 128:
                    result = 73;
                    break;
                // 129, OBOE_DAMORE, maps to 68, OBOE.
                case 129:
                    result = 68;
                    break;
                // 130 to 132, the CLARINET_Eb, CLARINET_A and BASS_CLARINET constants, all map to
                // 71, CLARINET.
                case 130:
                    result = 71;
                    break;
                case 131:
                    result = 71;
                    break;
                case 132:
                    result = 71;
                    break;
                // 133, CONTRABASSOON, maps to 70, BASSOON.
                case 133:
                    result = 70;
                    break;
                // 134, BASS_TROMBONE, maps to 57, TROMBONE.
                case 134:
                    result = 57;
                    break;
                // 135 to 138, the four voice constants, map to 52, CHOIR_AAHS.
                case 135:
                    result = 52;
                    break;
                case 136:
                    result = 52;
                    break;
                case 137:
                    result = 52;
                    break;
                case 138:
                    result = 52;
                    break;
                // 139 to 143, BASS_FLUTE's neighbours OBOE_DAMORE aside, are the five recorder
                // constants from SOPRANINO_RECORDER to BASS_RECORDER, and all map to 74, RECORDER.
                case 139:
                    result = 74;
                    break;
                case 140:
                    result = 74;
                    break;
                case 141:
                    result = 74;
                    break;
                case 142:
                    result = 74;
                    break;
                case 143:
                    result = 74;
                    break;
                // 144 and 145, TENOR_DRUM and BASS_DRUM, map to 117, MELODIC_TOM.
                case 144:
                    result = 117;
                    break;
                case 145:
                    result = 117;
                    break;
                // 146 and 147, TREBLE_INSTRUMENT and BASS_INSTRUMENT, map to 52, CHOIR_AAHS, the
                // same as the voices.
                case 146:
                    result = 52;
                    break;
                case 147:
                    result = 52;
                    break;
                // 148 to 151 give -1. Apart from negative input passed straight through, this is
                // the only negative result.
                case 148:
                    result = -1;
                    break;
                case 149:
                    result = -1;
                    break;
                case 150:
                    result = -1;
                    break;
                case 151:
                    result = -1;
                    break;
                // Every number from 128 to 151 has a case. The default is reached only if
                // constants are added after CHOIR, and that number is then returned unchanged.
                default:
                    break;
            }
        }
        // The result is the unchanged input, a number between 52 and 117, or -1.
        return result;
    }
}
