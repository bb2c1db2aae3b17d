/*
 * Holds a fixed table of instrument descriptions, one constant per instrument, where each
 * constant's declaration position doubles as its program number. The static getInfo method scans
 * the constants for the one whose position matches a requested number. It copies that constant's
 * text, integer and boolean values into a new InstrumentNonMidi. It then parses the two "low-high"
 * range strings into MIDI note bounds, falling back to fixed defaults. The constants are immutable
 * and no other state is shared, so calls need no particular order.
 */
package unnamed;

/**
 * Constant order is significant, because getIndex returns the ordinal and getInfo matches program
 * numbers against it. The first 128 constants, ACOUSTIC_GRAND_PIANO through GUNSHOT, take ordinals
 * 0 to 127, following the General MIDI program order. Inserting, removing or reordering any
 * constant shifts the number of every constant after it.
 */
public enum GeneralMidiInstrument {

    /**
     * Arguments are, in order: full name, short name, category, sounding range, written range,
     * transpose, clef, and pitched. Both ranges are "low-high" strings of MIDI note numbers. For
     * example, "21-108" gives low 21 and high 108 in getInfo.
     */
    ACOUSTIC_GRAND_PIANO("Piano", "Pno.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    BRIGHT_ACOUSTIC_PIANO("Piano - Bright Acoustic", "Ac.Pno.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    ELECTRIC_GRAND_PIANO("Piano - Electric Grand", "E.Gr.Pno.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    HONKYTONK_PIANO("Piano - Honkytonk", "Ht.Pno.", "Keyboard", "21-108", "21-108",0 ,5 , true),

    ELECTRIC_PIANO_1("Piano - Electric", "E.Pno", "Keyboard", "21-108", "21-108",0 ,5 , true),
    ELECTRIC_PIANO_2("Piano - Electric 2", "E.Pno.2", "Keyboard", "21-108", "21-108",0 ,5 , true),
    HARPSICHORD("Harpsichord", "Hpd.", "Keyboard", "36-100", "36-100",0 ,5 , true),
    CLAVINET("Clavinet", "Clvn.", "Keyboard", "29-88", "29-88",0 ,5 , true),
    CELESTA("Celesta", "Cel", "Keyboard", "36-96", "36-96", 12, 5, true),

    GLOCKENSPIEL("Glockenspiel", "Glock.", "Percussion", "60-81", "60-81", 24 , 1, true),
    MUSIC_BOX("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    VIBRAPHONE("Vibraphone", "Vib.", "Percussion", "53-89", "53-89", 0 , 1, true),
    MARIMBA("Marimba", "Mar.", "Percussion", "48-76", "48-76", 0 , 5, true),
    XYLOPHONE("Xylophone", "Xyl.", "Percussion", "53-96", "53-96", 12 , 1, true),
    TUBULAR_BELLS("Tubular Bells", "T.Bls.", "Percussion", "60-77", "60-77", 0 , 1, true),

    DULCIMER("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),

    DRAWBAR_ORGAN("Organ - Drawbar", "Db.Org.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    PERCUSSIVE_ORGAN("Organ - Percussive", "Pc.Org.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    ROCK_ORGAN("Organ - Rock", "R.Org.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    CHURCH_ORGAN("Organ - Pipe", "P.Org.", "Keyboard", "21-108", "21-108",0 ,5 , true),
    REED_ORGAN("Organ - Reed", "Rd.Org.", "Keyboard", "21-108", "21-108",0 ,5 , true),

    ACCORDION("Accordion", "Acc.", "", "30-100", "",0 ,5 , true),
    HARMONICA("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    TANGO_ACCORDION("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),

    ACOUSTIC_GUITAR_NYLON("Guitar - Acoustic (Nylon)", "Ac.Gtr.(Nyl.)", "Other", "52-95", "52-95", -12 , 1, true),
    ACOUSTIC_GUITAR_STEEL("Guitar - Acoustic (Steel)", "Ac.Gtr.(Stl.)", "Other", "52-95", "52-95", -12 , 1, true),
    ELECTRIC_GUITAR_JAZZ("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ELECTRIC_GUITAR_CLEAN("Guitar - Electic", "E.Gtr", "Other", "52-95", "52-95", -12 , 1, true),
    ELECTRIC_GUITAR_MUTED("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true), //Electric guitar with palm muting
    OVERDRIVEN_GUITAR("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    DISTORTION_GUITAR("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    GUITAR_HARMONICS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),

    ACOUSTIC_BASS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    ELECTRIC_BASS_FINGER("Guitar - Electric Bass", "E.Gtr.B", "Other", "40-83", "40-83", -12 , 2, false),
    ELECTRIC_BASS_PICK("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FRETLESS_BASS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SLAP_BASS_1("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SLAP_BASS_2("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SYNTH_BASS_1("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SYNTH_BASS_2("Synth Bass 2", "", "", "", "", 0 , 1, false),

    /**
     * Here the written range is wider than the sounding range, so getInfo gives different standard
     * and user bounds. Violin, for instance, gets standard 55..96 but user 55..108.
     */
    VIOLIN("Violin", "Vln.", "String", "55-96", "55-108", 0 , 1, true),
    VIOLA("Viola", "Vla.", "String", "48-91", "48-95", 0 , 3, true),
    CELLO("Cello", "Vlc.", "String", "36-72", "36-84", 0 , 2, true),
    CONTRABASS("Bass", "B.", "String", "40-69", "36-72", -12 , 2, true),

    /**
     * An empty written range makes getInfo copy the parsed pitch range into the user bounds. This
     * entry therefore gets user 20..90 as well as standard 20..90.
     */
    TREMOLO_STRINGS("Tremolo Strings", "Tr. Str.", "", "20-90", "",0 , 1, true), //String instruments rapidly repeating one note
    PIZZICATO_STRINGS("Pizzicato Strings", "Pz. Str.", "", "20-90", "", 0, 1, true),

    ORCHESTRAL_HARP("Orchestral Harp", "Hpe.", "Other", "23-104", "23-104", 0 , 5, true),
    TIMPANI("Timpani", "Timp.", "Percussion", "38-60", "38-60",0 ,2 , false),

    STRING_ENSEMBLE_1("String Ensemble 1", "Str. Ens. 1", "", "20-90", "", 0, 1, true),
    STRING_ENSEMBLE_2("String Ensemble 2", "Str. Ens. 2", "", "20-90", "", 0, 1, true),
    SYNTH_STRINGS_1("Synth Strings 1", "Syn. Str. 1", "", "20-90", "", 0, 1, true),
    SYNTH_STRINGS_2("Synth String 2" , "Syn. Str. 2", "", "20-90", "", 0, 1, true),

    /**
     * With both ranges empty, getInfo skips parsing entirely. Both the standard and user bounds
     * stay at the defaults 48..108.
     */
    CHOIR_AAHS("Voice", "Voice", "", "", "", 0, 1, true),
    VOICE_OOHS("Voice", "Voice", "", "", "", 0, 1, true),
    SYNTH_CHOIR("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),
    ORCHESTRA_HIT("ZZZ dummy name - replace!", "", "", "", "", 0, 1, true),

    TRUMPET("Trumpet (Bb)", "Trp. (Bb)", "Brass", "54-84", "54-88", -2 , 1, false),
    TROMBONE("Tenor Trombone", "Tbn.", "Brass", "40-70", "40-74", 0 , 4, false),
    TUBA("Tuba", "Tba.", "Brass", "26-63", "26-66", 0 , 2, false),
    MUTED_TRUMPET("Trumpet (muted)", "Trp. (mut)", "", "54-88", "54-88", 0 , 1, false),
    FRENCH_HORN("Horn (F)", "Hn. (F)", "Brass", "42-82", "42-84", -7 , 1, false),
    BRASS_SECTION("Brass Section", "Brs. Sec.", "", "20-80", "", 0, 1, false),
    SYNTH_BRASS_1("Synth Brass 1", "Syn. Brs.", "", "20-80", "", 0, 1, false),
    SYNTH_BRASS_2("Synth Brass 2", "Syn. Brs. 2","", "20-80", "", 0, 1, false),

    SOPRANO_SAX("Soprano Saxophone", "Sop. Sax.", "Woodwind", "58-89", "58-93", -2 , 1, false),
    ALTO_SAX("Alto Saxophone", "Alt. Sax.", "Woodwind", "58-89", "58-93", -9 , 1, false),
    TENOR_SAX("Tenor Saxophone", "Tnr. Sax.", "Woodwind", "58-89", "58-93",-14 , 1, false),
    BARITONE_SAX("Baritone Saxophone", "Btn. Sax.", "Woodwind", "58-89", "58-93", -21 , 1, false),

    OBOE("Oboe", "Ob.", "Woodwind", "58-91", "58-92", 0 , 1, false),
    ENGLISH_HORN("Cor Anglais", "Cor Ang.", "Woodwind", "59-91", "58-92", -7 , 1, false),
    BASSOON("Bassoon", "Bn.", "Woodwind", "34-70", "34-75",0 ,2 , false),
    CLARINET("Clarinet (Bb)", "Cl. (Bb)", "Woodwind", "52-89", "52-92", -2 , 1, false),
    PICCOLO("Piccolo", "Pic.", "Woodwind", "62-92", "62-96", 12 , 1, false),
    FLUTE("Flute", "Fl.", "Woodwind", "59-92", "59-96", 0 , 1, false),
    RECORDER("Recorder", "Rec.", "Woodwind", "60-86", "60-86",0 ,1 , false),
    PAN_FLUTE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    BLOWN_BOTTLE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SHAKUHACHI("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    WHISTLE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    OCARINA("Ocarina", "Oc.", "Other", "0-127", "0-127", 0 , 1, false),

    LEAD_1_SQUARE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_2_SAWTOOTH("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_3_CALLIOPE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_4_CHIFF("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_5_CHARANG("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_6_VOICE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_7_FIFTHS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    LEAD_8_BASS_AND_LEAD("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    PAD_1_NEW_AGE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_2_WARM("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_3_POLYSYNTH("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_4_CHOIR("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_5_BOWED("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_6_METALLIC("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_7_HALO("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    PAD_8_SWEEP("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    FX_1_RAIN("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_2_SOUNDTRACK("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_3_CRYSTAL("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_4_ATMOSPHERE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_5_BRIGHTNESS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_6_GOBLINS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_7_ECHOES("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FX_8_SCIFI("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    SITAR("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    BANJO("Banjo", "Bnj.", "Other", "60-88", "60-88", -12 , 1, true),
    SHAMISEN("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    KOTO("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    KALIMBA("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    BAGPIPE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    FIDDLE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),

    SHANAI("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    TINKLE_BELL("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    /**
     * A range of just "-" parses to empty low and high parts. Both therefore fall back to the
     * defaults, giving 48..108.
     */
    AGOGO("Agogo", "Ago.", "", "-", "",0 ,10 , false),
    STEEL_DRUMS("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, true),
    /**
     * A single-note instrument uses the same number on both sides. "77-77" gives low and high both
     * 77.
     */
    WOODBLOCK("Wood Block", "Wd.Bl.", "Percussion", "77-77", "77-77", 0, 10, false),
    TAIKO_DRUM("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    MELODIC_TOM("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SYNTH_DRUM("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    REVERSE_CYMBAL("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    GUITAR_FRET_NOISE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    BREATH_NOISE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    SEASHORE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    BIRD_TWEET("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    TELEPHONE_RING("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    HELICOPTER("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    APPLAUSE("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),
    GUNSHOT("ZZZ dummy name - replace!", "", "", "", "", 0 , 1, false),

    /**
     * Constants from here on lie outside the 0 to 127 General MIDI block. They take ordinals 128
     * to 151, so getInfo reaches them only with program numbers in that range.
     */
    BASS_FLUTE("Bass Flute", "B.Fl.", "Woodwind", "59-88", "59-92", 0 , 1, false),
    OBOE_DAMORE("Oboe d'amore", "Ob.dA.", "Woodwind", "59-91", "59-92", -3 , 1, false),
    CLARINET_Eb("Clarinet (Eb)", "Cl.(Eb)", "Woodwind", "52-89", "52-92", 3 , 1, false),
    CLARINET_A("Clarinet (A)", "Cl.(A)", "Woodwind", "52-89", "52-92", -3 , 1, false),
    BASS_CLARINET("Bass Clarinet (Bb)", "B.Cl.(Bb)", "Woodwind", "51-88", "51-92", -14 , 1, false),
    CONTRABASSOON("Contrabassoon", "C.Bn.", "Woodwind", "34-70", "34-75", -12 , 2, false),
    BASS_TROMBONE("Bass Trombone", "B.Tbn.", "Brass", "36-67", "36-70", 0 , 2, false),
    SOPRANO_VOICE("Soprano Voice", "S", "Other", "60-81", "58-83", 0 , 1, false),
    ALTO_VOICE("Alto Voice", "A", "Other", "57-76", "55-78", 0 , 1, false),
    TENOR_VOICE("Tenor Voice", "T", "Other", "59-79", "57-81", -12 , 1, false),
    BASS_VOICE("Bass Voice", "B", "Other", "37-60", "35-62", 0 , 2, false),
    SOPRANINO_RECORDER("Sopranino Recorder", "Sop.Rec.", "Woodwind", "65-91", "65-91", 12 , 1, false),
    DESCANT_RECORDER("Descant Recorder", "Des.Rec.", "Woodwind", "60-86", "60-86", 12 , 1, false),
    TREBLE_RECORDER("Treble Recorder", "Tr.Rec.", "Woodwind", "65-91", "65-91", 0 , 1, false),
    TENOR_RECORDER("Tenor Recorder", "Tnr.Rec.", "Woodwind", "60-86", "60-86", 0 , 1, false),
    BASS_RECORDER("Bass Recorder", "B.Rec.", "Woodwind", "41-67", "41-67", 12 , 2, false),
    TENOR_DRUM("Tenor Drum", "Tnr.Dr.", "Percussion", "45-45", "45-45", 0 , 10, false),
    BASS_DRUM("Bass Drum", "B.Dr.", "Percussion", "35-35", "35-35", 0 , 10, false),
    TREBLE_INSTRUMENT("Treble Instrument", "T.I.", "Other", "48-96", "48-96", 0 , 1, false),
    BASS_INSTRUMENT("Bass Instrument", "B.I.", "Other", "24-72", "24-72", 0 , 2, false),
    STRING_QUARTET("String Quartet", "Str.Qrt.", "String", "0-127", "0-127", 0 , 1, false),
    WOODWIND_QUINTET("Woodwind Quintet", "W.Qnt.", "Woodwind", "0-127", "0-127", 0 , 1, false),
    BRASS_QUINTET("Brass Quintet", "Br.Qnt.", "Brass", "0-127", "0-127", 0 , 1, false),
    CHOIR("Choir SATB", "SATB", "Other", "0-127", "0-127", 0 , 1, false);

    private final String name;
    private final String shortName;
    private final String category;
    private final String pitchRange;
    private final String writtenRange;
    /**
     * A signed integer stored per instrument. getInfo passes it through unchanged without any
     * arithmetic.
     */
    private final Integer transpose;
    /**
     * A small integer stored per instrument and passed through unchanged by getInfo. This file
     * never interprets the value itself.
     */
    private final Integer clef;
    private final Boolean pitched;

    /**
     * Every constant supplies literal values, so none of the boxed fields is ever null. That means
     * the getters and getInfo can unbox them without a null check.
     */
    private GeneralMidiInstrument(String fullName, String shortName, String category, String pitchRange,
                                  String writtenRange, Integer transpose, Integer clef, Boolean pitched) {
        this.name = fullName;
        this.shortName = shortName;
        this.category = category;
        this.pitchRange = pitchRange;
        this.writtenRange = writtenRange;
        this.transpose = transpose;
        this.clef = clef;
        this.pitched = pitched;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCategory() {
        return category;
    }

    public String getPitchRange() {
        return pitchRange;
    }

    public String getWrittenRange() {
        return writtenRange;
    }

    public Integer getTranspose() {
        return transpose;
    }

    public Integer getClef() {
        return clef;
    }

    public Boolean getPitched() {
        return pitched;
    }

    /**
     * Returns the ordinal, which is the only link between a constant and a program number. It
     * changes whenever constants before this one are added, removed or moved.
     */
    public int getIndex() {
        return this.ordinal();
    }

    // Ranges are "low-high" MIDI note strings; missing parts fall back to the defaults below,
    // and an empty written range falls back to the pitch range.
    public static InstrumentNonMidi getInfo(int programNumber){
        // Defaults used for any range end that is missing. They apply when a range string is
        // empty, or when one side of the "-" is empty, giving 48..108.
        int gmDefaultRangeHigh = 108;
        int gmDefaultRangeLow = 48;
        // Created before the search, so an unmatched program number still returns this object.
        // That happens for a negative number or one of 152 or more. In that case the method sets
        // none of its fields.
        InstrumentNonMidi instrumentNonMidi = new InstrumentNonMidi();
        // A linear scan over all constants. Ordinals are unique, so at most one constant can
        // match, and the break below stops at it.
        for (GeneralMidiInstrument gmInstrument : GeneralMidiInstrument.values()) {
            if (gmInstrument.getIndex() == programNumber) {
                instrumentNonMidi.programNumber = programNumber;
                instrumentNonMidi.fullName = gmInstrument.getName();
                instrumentNonMidi.shortName = gmInstrument.getShortName();
                // The category, transpose, clef and pitched values are copied into displayName,
                // velocity, midiChannel and isTransposing respectively. This is done by direct
                // assignment, with no conversion beyond the field types.
                instrumentNonMidi.displayName = gmInstrument.getCategory();
                instrumentNonMidi.velocity =  gmInstrument.getTranspose();
                instrumentNonMidi.midiChannel = gmInstrument.getClef();
                instrumentNonMidi.isTransposing = gmInstrument.getPitched();
                // min and max are reused for both range strings. Each use overwrites them before
                // reading, so no value carries over from the pitch range into the written range.
                String min =""; String max;
                int stdHi = gmDefaultRangeHigh;
                int stdLo = gmDefaultRangeLow;
                String stdRangeString = gmInstrument.getPitchRange();
                // An empty pitch range skips parsing and leaves stdHi and stdLo at 108 and 48. A
                // non-empty string is assumed to contain a "-". Without one, indexOf returns -1,
                // and substring(0, -1) throws StringIndexOutOfBoundsException. A non-numeric side
                // makes parseInt throw NumberFormatException.
                if (stdRangeString.length() > 0) {
                    // Takes everything after the first "-" as the high end. For "38-60", indexOf
                    // gives 2, so max is "60" and stdHi becomes 60. The equalsIgnoreCase("-")
                    // check treats a lone "-" left over as missing.
                    max = stdRangeString.substring(stdRangeString.indexOf("-") + 1, stdRangeString.length());
                    if (max.length() > 0 && !max.equalsIgnoreCase("-")) stdHi = Integer.parseInt(max);
                    // Takes everything before the first "-" as the low end. For "38-60", min is
                    // "38", so stdLo is 38. For "-", min is "", so stdLo stays at 48.
                    min = stdRangeString.substring(0, stdRangeString.indexOf("-"));
                    if (min.length() > 0 && !min.equalsIgnoreCase("-")) stdLo = Integer.parseInt(min);
                }
                // Standard bounds are set on every match, even when the pitch range was empty. So
                // a matched instrument always has numeric standard bounds.
                instrumentNonMidi.standardRangeHighestMidi = stdHi;
                instrumentNonMidi.standardRangeLowestMidi = stdLo;
                // The written range is parsed with the same steps as the pitch range. It fills the
                // user bounds rather than the standard ones.
                stdRangeString = gmInstrument.getWrittenRange();
                if (stdRangeString.length() > 0) {
                    // Written defaults restart at 108 and 48 rather than at the parsed pitch
                    // range. So a written range of "-" gives user 48..108 even when the pitch
                    // range was, say, "30-100".
                    int writHi = gmDefaultRangeHigh;
                    int writLo =gmDefaultRangeLow;
                    max = stdRangeString.substring(stdRangeString.indexOf("-") + 1, stdRangeString.length());
                    if (max.length() > 0 && !max.equalsIgnoreCase("-")) writHi = Integer.parseInt(max);
                    min = stdRangeString.substring(0, stdRangeString.indexOf("-"));
                    if (min.length() > 0 && !min.equalsIgnoreCase("-")) writLo = Integer.parseInt(min);
                    instrumentNonMidi.userRangeHighestMidi = writHi;
                    instrumentNonMidi.userRangeLowestMidi = writLo;
                } else {
                    instrumentNonMidi.userRangeHighestMidi = instrumentNonMidi.standardRangeHighestMidi;
                    instrumentNonMidi.userRangeLowestMidi = instrumentNonMidi.standardRangeLowestMidi;
                }
                // Stops the scan once the single matching constant has been copied. Later
                // constants cannot overwrite the result.
                break;
            }
        }
        // Returns a fresh object on each call. Callers receive a new, unshared instance every
        // time.
        return instrumentNonMidi;
    }
}
