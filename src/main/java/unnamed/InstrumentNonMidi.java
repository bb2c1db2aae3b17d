/*
 * Describes a playable instrument as plain public fields (program number, names, MIDI channel,
 * standard and user note ranges, velocity, selection) and builds the instrument lists used for
 * choosing one. Single lookups go through GeneralMidiInstrument.getInfo or
 * GmInstrument.findByProgram, picked by AppState.useGeneralMidi. The category lists always read
 * GmInstrument. Each category list filters GmInstrument.values() by category, copies the first few
 * matches as placeholders, then overwrites fixed slots by program number, so the list order is set
 * here rather than by enum order. Instances sort case-insensitively by fullName.
 */
package unnamed;

import java.util.ArrayList;

public class InstrumentNonMidi implements Comparable<Object> {

    public int programNumber;
    public String fullName;
    public String shortName;
    public String displayName;
    /**
     * These defaults survive only with the no-argument constructor, because the int constructor
     * overwrites every field from the looked-up instrument.
     */
    public int midiChannel = 1;
    public boolean isTransposing = false;
    /**
     * Ranges are MIDI note numbers, 48 to 108 by default. The user range starts equal to the
     * standard range but is kept as its own pair, so changing it leaves the standard range intact.
     */
    public int standardRangeHighestMidi = 108;
    public int standardRangeLowestMidi = 48;
    public int userRangeHighestMidi = 108;
    public int userRangeLowestMidi = 48;
    public int velocity = 0;
    public boolean isSelected = false;

    /**
     * Scratch counter shared by all the category-list methods. Each of them resets it to zero
     * before its copy loop, so its value between calls carries no meaning.
     */
    private static int count = 0;

    /**
     * Leaves every field at its declared default, so programNumber is 0 and the three name fields
     * are null until the caller sets them.
     */
    public InstrumentNonMidi() {
    }

    /**
     * Class constructor to initialise; instrument with program number..
     */
    public InstrumentNonMidi(int programNumber) {
        // Copies each field from the looked-up instrument into this new object, so later edits to
        // this object do not reach the lookup's instance. isSelected is forced to false whatever
        // the source holds. A null lookup result fails with NullPointerException at the first
        // field read.
        InstrumentNonMidi aGeneralMidiInstrument;
        if (AppState.useGeneralMidi) {
            aGeneralMidiInstrument = GeneralMidiInstrument.getInfo(programNumber);
        } else {
            aGeneralMidiInstrument = GmInstrument.findByProgram(programNumber);
        }
        this.programNumber = aGeneralMidiInstrument.programNumber;
        this.fullName = aGeneralMidiInstrument.fullName;
        this.shortName = aGeneralMidiInstrument.shortName;
        this.displayName = aGeneralMidiInstrument.displayName;
        this.midiChannel = aGeneralMidiInstrument.midiChannel;
        this.isTransposing = aGeneralMidiInstrument.isTransposing;
        this.standardRangeHighestMidi = aGeneralMidiInstrument.standardRangeHighestMidi;
        this.standardRangeLowestMidi = aGeneralMidiInstrument.standardRangeLowestMidi;
        this.userRangeHighestMidi = aGeneralMidiInstrument.userRangeHighestMidi;
        this.userRangeLowestMidi = aGeneralMidiInstrument.userRangeLowestMidi;
        this.velocity = aGeneralMidiInstrument.velocity;
        this.isSelected = false;
    }

    // class method
    public static InstrumentNonMidi getDefault() {
        // Returns the lookup result for AppState.defaultProgramNumber itself, not a fresh copy
        // like the one the int constructor builds.
        return AppState.useGeneralMidi ?
                GeneralMidiInstrument.getInfo(AppState.defaultProgramNumber) :
                GmInstrument.findByProgram(AppState.defaultProgramNumber);

    }

    // class method
    public static InstrumentNonMidi getByProgramNumber(int programNumber) {
        // Uses the same source choice as the int constructor but hands back the looked-up instance
        // directly. Whatever the lookup returns, including null, passes straight through.
        InstrumentNonMidi mNonMidi = null;
        if (AppState.useGeneralMidi) {
            mNonMidi = GeneralMidiInstrument.getInfo(programNumber);
        } else {
            mNonMidi = GmInstrument.findByProgram(programNumber);
        }
        return mNonMidi;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getWoodwinds() {
        // aListInstruments gathers every GmInstrument whose category equals Woodwind ignoring
        // case, in enum order. bListInstruments becomes the ordered result.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("Woodwind")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        // The first pass copies the first nine matches (count runs 1 to 9 while below 10) only to
        // give the list nine slots. The second pass needs index 8 to exist for set to succeed.
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<10){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        // Each recognised program number is moved to its fixed slot, for example program 73 to
        // index 0 and 140 to index 8. A slot whose program number never appears keeps whichever
        // placeholder the first pass put there.
        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==73){
                bListInstruments.set(0,item);
            } else if(item.programNumber==68){
                bListInstruments.set(1,item);
            } else if(item.programNumber==71){
                bListInstruments.set(2,item);
            } else if(item.programNumber==70){
                bListInstruments.set(3,item);
            } else if(item.programNumber==64){
                bListInstruments.set(4,item);
            } else if(item.programNumber==65){
                bListInstruments.set(5,item);
            } else if(item.programNumber==66){
                bListInstruments.set(6,item);
            } else if(item.programNumber==67){
                bListInstruments.set(7,item);
            } else if(item.programNumber==140){
                bListInstruments.set(8,item);
            }
        }

        return bListInstruments;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getBrass() {
        // Same two-pass scheme as getWoodwinds for the Brass category with four slots: count below
        // 5 keeps the first four matches, then programs 60, 56, 57 and 58 take indices 0 to 3.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("Brass")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<5){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==60){
                bListInstruments.set(0,item);
            } else if(item.programNumber==56){
                bListInstruments.set(1,item);
            } else if(item.programNumber==57){
                bListInstruments.set(2,item);
            } else if(item.programNumber==58){
                bListInstruments.set(3,item);
            }
        }

        return bListInstruments;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getPercussion() {
        // Percussion gets nine slots (count below 10), filled in order by programs 9, 13, 11, 12,
        // 14, 47, 115, 144 and 145.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("Percussion")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<10){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==9){
                bListInstruments.set(0,item);
            } else if(item.programNumber==13){
                bListInstruments.set(1,item);
            } else if(item.programNumber==11){
                bListInstruments.set(2,item);
            } else if(item.programNumber==12){
                bListInstruments.set(3,item);
            } else if(item.programNumber==14){
                bListInstruments.set(4,item);
            } else if(item.programNumber==47){
                bListInstruments.set(5,item);
            } else if(item.programNumber==115){
                bListInstruments.set(6,item);
            } else if(item.programNumber==144){
                bListInstruments.set(7,item);
            } else if(item.programNumber==145){
                bListInstruments.set(8,item);
            }
        }

        return bListInstruments;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getKeyboard() {
        // Keyboard gets five slots (count below 6), filled by programs 0, 3, 4, 6 and 19 at
        // indices 0 to 4.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("Keyboard")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<6){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==0){
                bListInstruments.set(0,item);
            } else if(item.programNumber==3){
                bListInstruments.set(1,item);
            } else if(item.programNumber==4){
                bListInstruments.set(2,item);
            } else if(item.programNumber==6){
                bListInstruments.set(3,item);
            } else if(item.programNumber==19){
                bListInstruments.set(4,item);
            }
        }

        return bListInstruments;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getOther() {
        // Other gets eleven slots (count below 12), filled by programs 24, 25, 27, 33, 105, 135,
        // 136, 137, 138, 146 and 147 at indices 0 to 10.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("Other")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<12){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==24){
                bListInstruments.set(0,item);
            } else if(item.programNumber==25){
                bListInstruments.set(1,item);
            } else if(item.programNumber==27){
                bListInstruments.set(2,item);
            } else if(item.programNumber==33){
                bListInstruments.set(3,item);
            } else if(item.programNumber==105){
                bListInstruments.set(4,item);
            } else if(item.programNumber==135){
                bListInstruments.set(5,item);
            } else if(item.programNumber==136){
                bListInstruments.set(6,item);
            } else if(item.programNumber==137){
                bListInstruments.set(7,item);
            } else if(item.programNumber==138){
                bListInstruments.set(8,item);
            } else if(item.programNumber==146){
                bListInstruments.set(9,item);
            } else if(item.programNumber==147){
                bListInstruments.set(10,item);
            }
        }
        return bListInstruments;
    }

    // class method
    public static ArrayList<InstrumentNonMidi> getStrings() {
        // The category matched here is the singular String, with four slots filled by programs 40
        // to 43 at indices 0 to 3.
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        ArrayList<InstrumentNonMidi> bListInstruments = new ArrayList<>();
        for (GmInstrument item : GmInstrument.values()) {
            if (item.getCategory().equalsIgnoreCase("String")) {
                aListInstruments.add(
                        GmInstrument.findByProgram(item.getProgramNumber()));
            }
        }
        count = 0;
        for (InstrumentNonMidi instrument : aListInstruments) {
            ++count;
            if(count<5){
                bListInstruments.add(instrument);
            } else {
                break;
            }
        }

        for (InstrumentNonMidi item : aListInstruments) {
            if(item.programNumber==40){
                bListInstruments.set(0,item);
            } else if(item.programNumber==41){
                bListInstruments.set(1,item);
            } else if(item.programNumber==42){
                bListInstruments.set(2,item);
            } else if(item.programNumber==43){
                bListInstruments.set(3,item);
            }
        }
        return bListInstruments;
    }

    /**
     * Builds a fixed list for a numeric group code from GeneralMidiInstrument.getInfo, whatever
     * AppState.useGeneralMidi says. The order of the add calls is the list order, and any code
     * other than 148 to 151 gives an empty list.
     */
    public static ArrayList<InstrumentNonMidi> getInstrumentsByGroup(int category) {
        ArrayList<InstrumentNonMidi> aListInstruments = new ArrayList<>();
        switch (category) {
            // string, woodwind, brass and other groups
            case 148:
                aListInstruments.add(GeneralMidiInstrument.getInfo(40));
                aListInstruments.add(GeneralMidiInstrument.getInfo(40));
                aListInstruments.add(GeneralMidiInstrument.getInfo(41));
                aListInstruments.add(GeneralMidiInstrument.getInfo(42));
                break;
            case 149:
                aListInstruments.add(GeneralMidiInstrument.getInfo(73));
                aListInstruments.add(GeneralMidiInstrument.getInfo(68));
                aListInstruments.add(GeneralMidiInstrument.getInfo(71));
                aListInstruments.add(GeneralMidiInstrument.getInfo(70));
                aListInstruments.add(GeneralMidiInstrument.getInfo(60));
                break;
            case 150:
                aListInstruments.add(GeneralMidiInstrument.getInfo(56));
                aListInstruments.add(GeneralMidiInstrument.getInfo(56));
                aListInstruments.add(GeneralMidiInstrument.getInfo(60));
                aListInstruments.add(GeneralMidiInstrument.getInfo(57));
                aListInstruments.add(GeneralMidiInstrument.getInfo(58));
                break;
            case 151:
                aListInstruments.add(GeneralMidiInstrument.getInfo(135));
                aListInstruments.add(GeneralMidiInstrument.getInfo(136));
                aListInstruments.add(GeneralMidiInstrument.getInfo(137));
                aListInstruments.add(GeneralMidiInstrument.getInfo(138));
                break;
            default:
                break;
        }
        return aListInstruments;
    }

    // instance method
    public String getProgramNumberString() {
        // Concatenating with an empty string turns the int into its decimal text, so 73 becomes
        // "73".
        return programNumber + "";
    }

    // instance method
    @Override
    public String toString() {
        // Only the program number, full name and standard range go into the text. The short and
        // display names, channel, user range and velocity are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("instrumentProgramNumber = ").append(this.programNumber)
                .append(" instrumentFullName = ").append(this.fullName)
                .append(" instrumentStandardRangeHighestMidi = ").append(this.standardRangeHighestMidi)
                .append(" instrumentStandardRangeLowestMidi = ").append(this.standardRangeLowestMidi);
        return sb.toString();
    }

    // instance method
    @Override
    public int compareTo(final Object anotherInstrument) throws ClassCastException {
        // Any other type, including null, is rejected with ClassCastException instead of being
        // ordered.
        if (!(anotherInstrument instanceof InstrumentNonMidi)) {
            throw new ClassCastException("A InstrumentNonMidi object was expected in compareTo(...)");
        }
        // Orders by fullName ignoring case, so "flute" and "Flute" compare equal. A null fullName
        // on either side throws NullPointerException.
        return compareNames(fullName, ((InstrumentNonMidi) anotherInstrument).fullName);
    }

    // instance method
    private int compareNames(String name1, String name2) {
        return name1.compareToIgnoreCase(name2);
    }

}
