/*
 * Holds a fixed catalogue of enum constants, each pairing a symbol string with an ordered list of
 * note keys, and offers static helpers over that catalogue. notesFor scans the constants for a
 * matching symbol and returns its note list. playChord sends such a list note by note to
 * ScoreAppUtil.playSoundByKey while AppState.playingChord is raised. The chordsOf methods, one per
 * root prefix of the enum, each build a fresh TreeMap of three six-symbol groups, and
 * splitSections builds similar numbered sections by cutting a flat literal list at marker entries.
 * Two public alias maps are filled once by static initialisers when the class is first
 * initialised.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static and there is no instance state, so every method is reached through the
 * class name. Results depend only on the enum constants and the literals written here, apart from
 * the two shared alias maps.
 */
public class ChordLibrary {
    /**
     * Public, static and mutable, so code anywhere can add or change entries after class
     * initialisation. It is filled once by the static block that follows, which runs when the
     * class is initialised and therefore before any method here can execute.
     */
    public static Map<String,String> symbolAliases = new HashMap<String,String>();
    static {

        // A HashMap put replaces the value of any earlier entry whose key is equal. So where keys
        // repeat, only the last value written for that key survives, and the final size is the
        // number of distinct keys rather than the number of calls.
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
        symbolAliases.put( "", "" );
    }

    /**
     * A second alias table of the same shape, filled by its own static block. Static initialisers
     * run in textual order, so this one is populated after symbolAliases and after the field
     * initialiser above it has created the empty map.
     */
    public static Map<String,String> altSymbolAliases = new HashMap<String,String>();
    static {
        // The same replace-on-equal-key rule holds here. The resulting contents are the last value
        // per distinct key, and insertion order is not kept because HashMap does not preserve it.
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
        altSymbolAliases.put( "", "");
    }

    /**
     * Linear search over ChordType.values() in declaration order, comparing each constant's symbol
     * with the argument by String.equals. The first match wins and the loop breaks, so if two
     * constants carry equal symbols, the one declared earlier hides the later one. Returns null
     * when nothing matches, which includes a null argument because equals(null) is false. The
     * result is the constant's own notes list rather than a copy; it came from Arrays.asList, so
     * set works on it but add or remove throws UnsupportedOperationException.
     */
    public static List<String> notesFor(String symbol){
        // Starting at null is what makes a miss return null. A caller must check for it, as
        // playChord does, before iterating.
        List<String> chordNotes = null;
        // values() returns a new array on every call, so each lookup costs one array copy plus at
        // most one comparison per constant, which is 378 comparisons for the blocks declared
        // below.
        for(ChordType chord: ChordType.values()){
            if(chord.symbol.equals( symbol )){
                chordNotes = chord.notes;
                break;
            }
        }
        return chordNotes;
    }

    /**
     * Sounds a list of note keys by calling ScoreAppUtil.playSoundByKey once per entry, in list
     * order, with AppState.playingChord true for the duration of the loop. A null list does
     * nothing and leaves the flag untouched, which lets the result of notesFor be passed straight
     * in even when no symbol matched. An empty list raises and lowers the flag without sounding
     * anything. A seven-note list, such as any thirteenth constant below, makes seven calls.
     */
    public static void playChord(List<String> chord){
        if(chord!=null){
            // Set before the first note and cleared only after the last, so anything reading
            // AppState.playingChord while the loop runs sees true. The flag is a single shared
            // field with no count, so overlapping calls all write to the same value and the first
            // to finish sets it back to false.
            AppState.playingChord = true;
            // Notes are sent in the order the list holds them. For ChordType lists, that is the
            // order written in the enum constant's Arrays.asList call.
            for(String note: chord){
                ScoreAppUtil.playSoundByKey( note );
            }
            // Reset with a plain assignment rather than restored to a saved value, so after any
            // call that reaches this line the flag is false, whatever it was before the call.
            AppState.playingChord = false;
        }
    }

    /**
     * Walks a flat literal list once and cuts it into numbered sections, keyed from 1 upward in a
     * TreeMap. Each string is tested against two marker literals in turn. A match on the first
     * stores the running list under the current number and starts a new list. A match on the
     * second appends the string and stores the running list under the current number without
     * advancing it. Any other string is only appended. A new map and new lists are built on every
     * call.
     */
    public static Map<Integer,List<String>> splitSections(){
        // TreeMap keeps the integer keys sorted, so a caller iterating the result gets section 1,
        // then 2, then 3 and so on, whatever order the puts happened in.
        Map<Integer,List<String>> chordSections = new TreeMap<>();

        // Arrays.asList gives a fixed-size view over the literal array, and the loop below only
        // reads it, front to back. The position of each marker entry in this list is therefore
        // what decides where one section ends and the next begins.
        List<String> strings = Arrays.asList( "", "", "", "", "", "", "", "", "",
                " ", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "" );

        // a separator entry closes the current section and starts the next one
        List<String> sectionChordSymbols = new ArrayList<>( 8 );
        // Section numbers start at 1 and are advanced only by the first branch. The second branch
        // stores under the current number without moving it, so several of its matches in one
        // section keep overwriting the same key with the same list.
        int categoryCounter = 1;
        for(String s: strings){
            // Worked example, writing SEP for an entry matching this first literal: the input a,
            // b, SEP, c, SEP gives {1=[a, b], 2=[c]}. The list started after the last SEP is empty
            // and is never stored. A separator is never added to any section, and two separators
            // in a row store an empty list under their number.
            if(s.equals( "" )){
                // Post-increment stores under the current number first and then advances it. The
                // map now holds this exact list object, which is why the next line creates a new
                // list instead of clearing this one; clearing would also empty the section just
                // stored.
                chordSections.put( categoryCounter++, sectionChordSymbols );
                // Capacity 8 is only an initial size hint; a section longer than eight entries
                // grows as usual.
                sectionChordSymbols = new ArrayList<String>( 8 );
            } else if(s.equals( "" )) {
                // This branch keeps the matching entry in the section and records the running list
                // in the map without advancing the number, so the section is present even if no
                // separator follows. Because the map holds the same list object, entries the else
                // branch appends afterwards still show up in it. Trace, with MARK for an entry
                // matching this second literal: a, MARK, b gives {1=[a, MARK, b]}.
                sectionChordSymbols.add( s );
                chordSections.put( categoryCounter, sectionChordSymbols );
            } else {
                // Appending alone never touches the map. Entries collected after the last put are
                // kept only if a later put stores that list: for a, SEP, b the result is {1=[a]},
                // and b is lost because no put follows it.
                sectionChordSymbols.add( s );
            }
        }

        // Returns the map together with the list objects built above. No other reference to it is
        // kept, so the caller may change it freely.
        return chordSections;
    }

    /**
     * Builds a fresh three-entry TreeMap of symbol strings for the C-prefixed constants. Key 1
     * holds six symbols whose note lists have three or four entries, key 2 six symbols whose lists
     * all have four, and key 3 six whose lists have five, six or seven. Every chordsOf method
     * below uses this layout, with the constant suffixes in the same order. A caller can therefore
     * index any root's result by 1, 2 or 3 and position 0 to 5 and reach the constant with the
     * same suffix.
     */
    public static Map<Integer,List<String>> chordsOfC(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        // Capacity 6 matches the six symbols added per group; it is only a sizing hint, not a
        // limit.
        List<String> symbols = new ArrayList<String>( 6 );

        // Only the symbol string is stored, not the enum constant. A caller that wants the notes
        // must go back through notesFor, which returns the first constant whose symbol is equal.
        symbols.add( ChordType.CMAJ.symbol ); // CMAJ
        symbols.add( ChordType.CMIN.symbol ); // CMIN
        symbols.add( ChordType.CAUG.symbol ); // CAUG
        symbols.add( ChordType.CDIM.symbol ); // CDIM
        symbols.add( ChordType.CMAJ6.symbol ); // CMAJ6
        symbols.add( ChordType.CMIN6.symbol ); // CMIN6

        // The map keeps a reference to this list, which is why the next group starts a new
        // ArrayList rather than clearing and refilling this one. Reusing it would leave keys 1, 2
        // and 3 pointing at one list holding only the last six symbols.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CDOM7.symbol ); // CDOM7
        symbols.add( ChordType.CMAJ7.symbol ); // CMAJ7
        symbols.add( ChordType.CMIN7.symbol ); // CMIN7
        symbols.add( ChordType.CAUG7.symbol ); // CAUG7
        symbols.add( ChordType.CDIM7.symbol ); // CDIM7
        symbols.add( ChordType.CMINMAJ7.symbol ); // CMINMAJ7

        // Summing the enum's note counts, group 1 lists 3+3+3+3+4+4 = 20 notes and this group
        // lists 4×6 = 24. A caller playing a whole group through notesFor and playChord makes that
        // many playSoundByKey calls.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CDOM9.symbol ); // CDOM9
        symbols.add( ChordType.CMAJ9.symbol ); // CMAJ9
        symbols.add( ChordType.CDOM11.symbol ); // CDOM11
        symbols.add( ChordType.CMAJ11.symbol ); // CMAJ11
        symbols.add( ChordType.CDOM13.symbol ); // CDOM13
        symbols.add( ChordType.CMAJ13.symbol ); // CMAJ13

        // Group 3 spans 5+5+6+6+7+7 = 36 notes. The method has no branches, so the result always
        // has exactly the keys 1, 2 and 3 with six symbols each.
        map.put(3, symbols);
        // A new map and new lists are made on every call, so a caller may change the result
        // without affecting later calls or other callers.
        return map;
    }

    /**
     * Same three-group layout as chordsOfC, drawn from the CS-prefixed constants, which form the
     * enum's second block. The CS and DF constants are separate enum entries, so this method and
     * chordsOfDFlat return lists built from different constants even where a caller treats them as
     * one root.
     */
    public static Map<Integer,List<String>> chordsOfCSharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.CSMAJ.symbol );
        symbols.add( ChordType.CSMIN.symbol );
        symbols.add( ChordType.CSAUG.symbol );
        symbols.add( ChordType.CSDIM.symbol );
        symbols.add( ChordType.CSMAJ6.symbol );
        symbols.add( ChordType.CSMIN6.symbol );

        // Key 1 takes the first six CS constants in enum order. The map is a TreeMap, so key 1
        // comes first on iteration even though later keys are added after it.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CSDOM7.symbol );
        symbols.add( ChordType.CSMAJ7.symbol );
        symbols.add( ChordType.CSMIN7.symbol );
        symbols.add( ChordType.CSAUG7.symbol );
        symbols.add( ChordType.CSDIM7.symbol );
        symbols.add( ChordType.CSMINMAJ7.symbol );

        // A new list was started for this group on the line that reassigned symbols, so key 1
        // still holds only its own six entries after this put.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CSDOM9.symbol );
        symbols.add( ChordType.CSMAJ9.symbol );
        symbols.add( ChordType.CSDOM11.symbol );
        symbols.add( ChordType.CSMAJ11.symbol );
        symbols.add( ChordType.CSDOM13.symbol );
        symbols.add( ChordType.CSMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Builds the DF-prefixed groups, the third block of the enum. As in every chordsOf method, the
     * symbols are read from the constants at call time, so a reassigned symbol field would show up
     * in the next call's result.
     */
    public static Map<Integer,List<String>> chordsOfDFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.DFMAJ.symbol );
        symbols.add( ChordType.DFMIN.symbol );
        symbols.add( ChordType.DFAUG.symbol );
        symbols.add( ChordType.DFDIM.symbol );
        symbols.add( ChordType.DFMAJ6.symbol );
        symbols.add( ChordType.DFMIN6.symbol );

        // Position 0 of key 1 is always the MAJ-suffixed constant and position 5 the MIN6 one;
        // this holds across all the chordsOf methods.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DFDOM7.symbol );
        symbols.add( ChordType.DFMAJ7.symbol );
        symbols.add( ChordType.DFMIN7.symbol );
        symbols.add( ChordType.DFAUG7.symbol );
        symbols.add( ChordType.DFDIM7.symbol );
        symbols.add( ChordType.DFMINMAJ7.symbol );

        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DFDOM9.symbol );
        symbols.add( ChordType.DFMAJ9.symbol );
        symbols.add( ChordType.DFDOM11.symbol );
        symbols.add( ChordType.DFMAJ11.symbol );
        symbols.add( ChordType.DFDOM13.symbol );
        symbols.add( ChordType.DFMAJ13.symbol );

        // Key 3 ends with the MAJ13 constant, whose note list is the longest in its block at seven
        // entries.
        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the D-prefixed constants, laid out exactly as chordsOfC. A caller selecting by
     * root can switch between these methods without changing how it indexes the result.
     */
    public static Map<Integer,List<String>> chordsOfD(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.DMAJ.symbol );
        symbols.add( ChordType.DMIN.symbol );
        symbols.add( ChordType.DAUG.symbol );
        symbols.add( ChordType.DDIM.symbol );
        symbols.add( ChordType.DMAJ6.symbol );
        symbols.add( ChordType.DMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DDOM7.symbol );
        symbols.add( ChordType.DMAJ7.symbol );
        symbols.add( ChordType.DMIN7.symbol );
        symbols.add( ChordType.DAUG7.symbol );
        symbols.add( ChordType.DDIM7.symbol );
        symbols.add( ChordType.DMINMAJ7.symbol );

        // Key 2 positions run DOM7, MAJ7, MIN7, AUG7, DIM7, MINMAJ7, matching the enum's
        // declaration order inside each block.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DDOM9.symbol );
        symbols.add( ChordType.DMAJ9.symbol );
        symbols.add( ChordType.DDOM11.symbol );
        symbols.add( ChordType.DMAJ11.symbol );
        symbols.add( ChordType.DDOM13.symbol );
        symbols.add( ChordType.DMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the DS-prefixed constants. Each call costs eighteen field reads and three list
     * allocations, with no lookup through values().
     */
    public static Map<Integer,List<String>> chordsOfDSharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.DSMAJ.symbol );
        symbols.add( ChordType.DSMIN.symbol );
        symbols.add( ChordType.DSAUG.symbol );
        symbols.add( ChordType.DSDIM.symbol );
        symbols.add( ChordType.DSMAJ6.symbol );
        symbols.add( ChordType.DSMIN6.symbol );

        // Only references to the symbol strings are added, so building these lists copies no
        // string data.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DSDOM7.symbol );
        symbols.add( ChordType.DSMAJ7.symbol );
        symbols.add( ChordType.DSMIN7.symbol );
        symbols.add( ChordType.DSAUG7.symbol );
        symbols.add( ChordType.DSDIM7.symbol );
        symbols.add( ChordType.DSMINMAJ7.symbol );

        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.DSDOM9.symbol );
        symbols.add( ChordType.DSMAJ9.symbol );
        symbols.add( ChordType.DSDOM11.symbol );
        symbols.add( ChordType.DSMAJ11.symbol );
        symbols.add( ChordType.DSDOM13.symbol );
        symbols.add( ChordType.DSMAJ13.symbol );

        // The third put completes the result; nothing after this point changes the map.
        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the EF-prefixed constants, in the standard three-key layout. Passing any returned
     * symbol to notesFor yields four notes for every entry of key 2.
     */
    public static Map<Integer,List<String>> chordsOfEFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.EFMAJ.symbol );
        symbols.add( ChordType.EFMIN.symbol );
        symbols.add( ChordType.EFAUG.symbol );
        symbols.add( ChordType.EFDIM.symbol );
        symbols.add( ChordType.EFMAJ6.symbol );
        symbols.add( ChordType.EFMIN6.symbol );

        // Key 1 mixes list lengths: positions 0 to 3 map to three-note constants and positions 4
        // and 5 to four-note ones.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.EFDOM7.symbol );
        symbols.add( ChordType.EFMAJ7.symbol );
        symbols.add( ChordType.EFMIN7.symbol );
        symbols.add( ChordType.EFAUG7.symbol );
        symbols.add( ChordType.EFDIM7.symbol );
        symbols.add( ChordType.EFMINMAJ7.symbol );

        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.EFDOM9.symbol );
        symbols.add( ChordType.EFMAJ9.symbol );
        symbols.add( ChordType.EFDOM11.symbol );
        symbols.add( ChordType.EFMAJ11.symbol );
        symbols.add( ChordType.EFDOM13.symbol );
        symbols.add( ChordType.EFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the E-prefixed constants. The returned lists are ordinary ArrayLists, unlike the
     * fixed-size notes lists, so a caller may add or remove symbols.
     */
    public static Map<Integer,List<String>> chordsOfE(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.EMAJ.symbol );
        symbols.add( ChordType.EMIN.symbol );
        symbols.add( ChordType.EAUG.symbol );
        symbols.add( ChordType.EDIM.symbol );
        symbols.add( ChordType.EMAJ6.symbol );
        symbols.add( ChordType.EMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.EDOM7.symbol );
        symbols.add( ChordType.EMAJ7.symbol );
        symbols.add( ChordType.EMIN7.symbol );
        symbols.add( ChordType.EAUG7.symbol );
        symbols.add( ChordType.EDIM7.symbol );
        symbols.add( ChordType.EMINMAJ7.symbol );

        // The TreeMap stores this list object itself, so changes a caller makes through map.get(2)
        // also change what the map holds.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.EDOM9.symbol );
        symbols.add( ChordType.EMAJ9.symbol );
        symbols.add( ChordType.EDOM11.symbol );
        symbols.add( ChordType.EMAJ11.symbol );
        symbols.add( ChordType.EDOM13.symbol );
        symbols.add( ChordType.EMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the FF-prefixed constants, which form their own enum block separate from the
     * E-prefixed one, so the two methods never share symbols unless the constants' symbol values
     * happen to be equal.
     */
    public static Map<Integer,List<String>> chordsOfFFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.FFMAJ.symbol );
        symbols.add( ChordType.FFMIN.symbol );
        symbols.add( ChordType.FFAUG.symbol );
        symbols.add( ChordType.FFDIM.symbol );
        symbols.add( ChordType.FFMAJ6.symbol );
        symbols.add( ChordType.FFMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FFDOM7.symbol );
        symbols.add( ChordType.FFMAJ7.symbol );
        symbols.add( ChordType.FFMIN7.symbol );
        symbols.add( ChordType.FFAUG7.symbol );
        symbols.add( ChordType.FFDIM7.symbol );
        symbols.add( ChordType.FFMINMAJ7.symbol );

        // If an FF symbol equals a symbol declared earlier in the enum, notesFor returns that
        // earlier constant's notes instead of the FF one, because its scan stops at the first
        // match.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FFDOM9.symbol );
        symbols.add( ChordType.FFMAJ9.symbol );
        symbols.add( ChordType.FFDOM11.symbol );
        symbols.add( ChordType.FFMAJ11.symbol );
        symbols.add( ChordType.FFDOM13.symbol );
        symbols.add( ChordType.FFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the ES-prefixed constants, laid out as chordsOfC. The enum declares this block
     * between the FF and F blocks, and that order matters only to notesFor's first-match search.
     */
    public static Map<Integer,List<String>> chordsOfESharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.ESMAJ.symbol );
        symbols.add( ChordType.ESMIN.symbol );
        symbols.add( ChordType.ESAUG.symbol );
        symbols.add( ChordType.ESDIM.symbol );
        symbols.add( ChordType.ESMAJ6.symbol );
        symbols.add( ChordType.ESMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ESDOM7.symbol );
        symbols.add( ChordType.ESMAJ7.symbol );
        symbols.add( ChordType.ESMIN7.symbol );
        symbols.add( ChordType.ESAUG7.symbol );
        symbols.add( ChordType.ESDIM7.symbol );
        symbols.add( ChordType.ESMINMAJ7.symbol );

        // Six four-note symbols go under key 2, as in every other root.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ESDOM9.symbol );
        symbols.add( ChordType.ESMAJ9.symbol );
        symbols.add( ChordType.ESDOM11.symbol );
        symbols.add( ChordType.ESMAJ11.symbol );
        symbols.add( ChordType.ESDOM13.symbol );
        symbols.add( ChordType.ESMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the F-prefixed constants. Like the other chordsOf methods, it accepts no
     * arguments and has no failure path; it fails only if a referenced constant is missing, which
     * the compiler would reject.
     */
    public static Map<Integer,List<String>> chordsOfF(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.FMAJ.symbol );
        symbols.add( ChordType.FMIN.symbol );
        symbols.add( ChordType.FAUG.symbol );
        symbols.add( ChordType.FDIM.symbol );
        symbols.add( ChordType.FMAJ6.symbol );
        symbols.add( ChordType.FMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FDOM7.symbol );
        symbols.add( ChordType.FMAJ7.symbol );
        symbols.add( ChordType.FMIN7.symbol );
        symbols.add( ChordType.FAUG7.symbol );
        symbols.add( ChordType.FDIM7.symbol );
        symbols.add( ChordType.FMINMAJ7.symbol );

        // As elsewhere, key 2 is stored after key 1 and before key 3; the order of puts does not
        // affect the TreeMap's iteration order.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FDOM9.symbol );
        symbols.add( ChordType.FMAJ9.symbol );
        symbols.add( ChordType.FDOM11.symbol );
        symbols.add( ChordType.FMAJ11.symbol );
        symbols.add( ChordType.FDOM13.symbol );
        symbols.add( ChordType.FMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the FS-prefixed constants, built the same way. A caller holding both this result
     * and chordsOfGFlat's gets two independent maps.
     */
    public static Map<Integer,List<String>> chordsOfFSharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.FSMAJ.symbol );
        symbols.add( ChordType.FSMIN.symbol );
        symbols.add( ChordType.FSAUG.symbol );
        symbols.add( ChordType.FSDIM.symbol );
        symbols.add( ChordType.FSMAJ6.symbol );
        symbols.add( ChordType.FSMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FSDOM7.symbol );
        symbols.add( ChordType.FSMAJ7.symbol );
        symbols.add( ChordType.FSMIN7.symbol );
        symbols.add( ChordType.FSAUG7.symbol );
        symbols.add( ChordType.FSDIM7.symbol );
        symbols.add( ChordType.FSMINMAJ7.symbol );

        // The variable symbols is reassigned on the next statement, so this put is the last point
        // where the key 2 list is touched by the method.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.FSDOM9.symbol );
        symbols.add( ChordType.FSMAJ9.symbol );
        symbols.add( ChordType.FSDOM11.symbol );
        symbols.add( ChordType.FSMAJ11.symbol );
        symbols.add( ChordType.FSDOM13.symbol );
        symbols.add( ChordType.FSMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the GF-prefixed constants. With 6 symbols per key and 3 keys, every chordsOf
     * result holds 18 symbols, one for each constant in its enum block.
     */
    public static Map<Integer,List<String>> chordsOfGFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.GFMAJ.symbol );
        symbols.add( ChordType.GFMIN.symbol );
        symbols.add( ChordType.GFAUG.symbol );
        symbols.add( ChordType.GFDIM.symbol );
        symbols.add( ChordType.GFMAJ6.symbol );
        symbols.add( ChordType.GFMIN6.symbol );

        // Each put targets a different integer key, so no earlier entry is ever replaced.
        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GFDOM7.symbol );
        symbols.add( ChordType.GFMAJ7.symbol );
        symbols.add( ChordType.GFMIN7.symbol );
        symbols.add( ChordType.GFAUG7.symbol );
        symbols.add( ChordType.GFDIM7.symbol );
        symbols.add( ChordType.GFMINMAJ7.symbol );

        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GFDOM9.symbol );
        symbols.add( ChordType.GFMAJ9.symbol );
        symbols.add( ChordType.GFDOM11.symbol );
        symbols.add( ChordType.GFMAJ11.symbol );
        symbols.add( ChordType.GFDOM13.symbol );
        symbols.add( ChordType.GFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the G-prefixed constants in the standard layout: key 1 for the first six suffixes
     * of the block, key 2 for the next six and key 3 for the last six.
     */
    public static Map<Integer,List<String>> chordsOfG(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.GMAJ.symbol );
        symbols.add( ChordType.GMIN.symbol );
        symbols.add( ChordType.GAUG.symbol );
        symbols.add( ChordType.GDIM.symbol );
        symbols.add( ChordType.GMAJ6.symbol );
        symbols.add( ChordType.GMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GDOM7.symbol );
        symbols.add( ChordType.GMAJ7.symbol );
        symbols.add( ChordType.GMIN7.symbol );
        symbols.add( ChordType.GAUG7.symbol );
        symbols.add( ChordType.GDIM7.symbol );
        symbols.add( ChordType.GMINMAJ7.symbol );

        // Seventh-suffix symbols go under key 2; their notes lists all have four entries.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GDOM9.symbol );
        symbols.add( ChordType.GMAJ9.symbol );
        symbols.add( ChordType.GDOM11.symbol );
        symbols.add( ChordType.GMAJ11.symbol );
        symbols.add( ChordType.GDOM13.symbol );
        symbols.add( ChordType.GMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the GS-prefixed constants. The method reads only enum fields and allocates new
     * collections, so concurrent callers each get their own result.
     */
    public static Map<Integer,List<String>> chordsOfGSharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.GSMAJ.symbol );
        symbols.add( ChordType.GSMIN.symbol );
        symbols.add( ChordType.GSAUG.symbol );
        symbols.add( ChordType.GSDIM.symbol );
        symbols.add( ChordType.GSMAJ6.symbol );
        symbols.add( ChordType.GSMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GSDOM7.symbol );
        symbols.add( ChordType.GSMAJ7.symbol );
        symbols.add( ChordType.GSMIN7.symbol );
        symbols.add( ChordType.GSAUG7.symbol );
        symbols.add( ChordType.GSDIM7.symbol );
        symbols.add( ChordType.GSMINMAJ7.symbol );

        // Because each group is a separate ArrayList, removing a symbol from key 2 leaves keys 1
        // and 3 unchanged.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.GSDOM9.symbol );
        symbols.add( ChordType.GSMAJ9.symbol );
        symbols.add( ChordType.GSDOM11.symbol );
        symbols.add( ChordType.GSMAJ11.symbol );
        symbols.add( ChordType.GSDOM13.symbol );
        symbols.add( ChordType.GSMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the AF-prefixed constants, following the suffix order used by every chordsOf
     * method.
     */
    public static Map<Integer,List<String>> chordsOfAFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.AFMAJ.symbol );
        symbols.add( ChordType.AFMIN.symbol );
        symbols.add( ChordType.AFAUG.symbol );
        symbols.add( ChordType.AFDIM.symbol );
        symbols.add( ChordType.AFMAJ6.symbol );
        symbols.add( ChordType.AFMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.AFDOM7.symbol );
        symbols.add( ChordType.AFMAJ7.symbol );
        symbols.add( ChordType.AFMIN7.symbol );
        symbols.add( ChordType.AFAUG7.symbol );
        symbols.add( ChordType.AFDIM7.symbol );
        symbols.add( ChordType.AFMINMAJ7.symbol );

        // Position 4 of key 2 is the DIM7 constant; positions line up with the other roots, so a
        // single index picks the same suffix in any key's result.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.AFDOM9.symbol );
        symbols.add( ChordType.AFMAJ9.symbol );
        symbols.add( ChordType.AFDOM11.symbol );
        symbols.add( ChordType.AFMAJ11.symbol );
        symbols.add( ChordType.AFDOM13.symbol );
        symbols.add( ChordType.AFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the A-prefixed constants. Feeding each of its 18 symbols through notesFor and
     * playChord would make 20 + 24 + 36 = 80 playSoundByKey calls in total.
     */
    public static Map<Integer,List<String>> chordsOfA(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.AMAJ.symbol );
        symbols.add( ChordType.AMIN.symbol );
        symbols.add( ChordType.AAUG.symbol );
        symbols.add( ChordType.ADIM.symbol );
        symbols.add( ChordType.AMAJ6.symbol );
        symbols.add( ChordType.AMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ADOM7.symbol );
        symbols.add( ChordType.AMAJ7.symbol );
        symbols.add( ChordType.AMIN7.symbol );
        symbols.add( ChordType.AAUG7.symbol );
        symbols.add( ChordType.ADIM7.symbol );
        symbols.add( ChordType.AMINMAJ7.symbol );

        // The key 2 list holds six entries at this point and is not changed after this.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ADOM9.symbol );
        symbols.add( ChordType.AMAJ9.symbol );
        symbols.add( ChordType.ADOM11.symbol );
        symbols.add( ChordType.AMAJ11.symbol );
        symbols.add( ChordType.ADOM13.symbol );
        symbols.add( ChordType.AMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the AS-prefixed constants, in the same three-key layout.
     */
    public static Map<Integer,List<String>> chordsOfASharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.ASMAJ.symbol );
        symbols.add( ChordType.ASMIN.symbol );
        symbols.add( ChordType.ASAUG.symbol );
        symbols.add( ChordType.ASDIM.symbol );
        symbols.add( ChordType.ASMAJ6.symbol );
        symbols.add( ChordType.ASMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ASDOM7.symbol );
        symbols.add( ChordType.ASMAJ7.symbol );
        symbols.add( ChordType.ASMIN7.symbol );
        symbols.add( ChordType.ASAUG7.symbol );
        symbols.add( ChordType.ASDIM7.symbol );
        symbols.add( ChordType.ASMINMAJ7.symbol );

        // A caller iterating values() of the result sees this list second, after key 1, because
        // TreeMap orders its integer keys.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.ASDOM9.symbol );
        symbols.add( ChordType.ASMAJ9.symbol );
        symbols.add( ChordType.ASDOM11.symbol );
        symbols.add( ChordType.ASMAJ11.symbol );
        symbols.add( ChordType.ASDOM13.symbol );
        symbols.add( ChordType.ASMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the BF-prefixed constants. The AS and BF blocks are distinct enum entries, so
     * their symbols are looked up independently by notesFor.
     */
    public static Map<Integer,List<String>> chordsOfBFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.BFMAJ.symbol );
        symbols.add( ChordType.BFMIN.symbol );
        symbols.add( ChordType.BFAUG.symbol );
        symbols.add( ChordType.BFDIM.symbol );
        symbols.add( ChordType.BFMAJ6.symbol );
        symbols.add( ChordType.BFMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BFDOM7.symbol );
        symbols.add( ChordType.BFMAJ7.symbol );
        symbols.add( ChordType.BFMIN7.symbol );
        symbols.add( ChordType.BFAUG7.symbol );
        symbols.add( ChordType.BFDIM7.symbol );
        symbols.add( ChordType.BFMINMAJ7.symbol );

        // Key 2 again takes the six four-note symbols, ordered by suffix as in the enum.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BFDOM9.symbol );
        symbols.add( ChordType.BFMAJ9.symbol );
        symbols.add( ChordType.BFDOM11.symbol );
        symbols.add( ChordType.BFMAJ11.symbol );
        symbols.add( ChordType.BFDOM13.symbol );
        symbols.add( ChordType.BFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the B-prefixed constants in the standard layout.
     */
    public static Map<Integer,List<String>> chordsOfB(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.BMAJ.symbol );
        symbols.add( ChordType.BMIN.symbol );
        symbols.add( ChordType.BAUG.symbol );
        symbols.add( ChordType.BDIM.symbol );
        symbols.add( ChordType.BMAJ6.symbol );
        symbols.add( ChordType.BMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BDOM7.symbol );
        symbols.add( ChordType.BMAJ7.symbol );
        symbols.add( ChordType.BMIN7.symbol );
        symbols.add( ChordType.BAUG7.symbol );
        symbols.add( ChordType.BDIM7.symbol );
        symbols.add( ChordType.BMINMAJ7.symbol );

        // Each group is created, filled and stored before the next begins; none is revisited after
        // its put.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BDOM9.symbol );
        symbols.add( ChordType.BMAJ9.symbol );
        symbols.add( ChordType.BDOM11.symbol );
        symbols.add( ChordType.BMAJ11.symbol );
        symbols.add( ChordType.BDOM13.symbol );
        symbols.add( ChordType.BMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the CF-prefixed constants, which are declared near the end of the enum. A
     * notesFor search for one of these symbols scans past most other blocks before it can match.
     */
    public static Map<Integer,List<String>> chordsOfCFlat(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.CFMAJ.symbol );
        symbols.add( ChordType.CFMIN.symbol );
        symbols.add( ChordType.CFAUG.symbol );
        symbols.add( ChordType.CFDIM.symbol );
        symbols.add( ChordType.CFMAJ6.symbol );
        symbols.add( ChordType.CFMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CFDOM7.symbol );
        symbols.add( ChordType.CFMAJ7.symbol );
        symbols.add( ChordType.CFMIN7.symbol );
        symbols.add( ChordType.CFAUG7.symbol );
        symbols.add( ChordType.CFDIM7.symbol );
        symbols.add( ChordType.CFMINMAJ7.symbol );

        // The standard DOM7 to MINMAJ7 order again fills key 2.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.CFDOM9.symbol );
        symbols.add( ChordType.CFMAJ9.symbol );
        symbols.add( ChordType.CFDOM11.symbol );
        symbols.add( ChordType.CFMAJ11.symbol );
        symbols.add( ChordType.CFDOM13.symbol );
        symbols.add( ChordType.CFMAJ13.symbol );

        map.put(3, symbols);
        return map;
    }

    /**
     * Groups for the BS-prefixed constants, the last block of the enum. A notesFor search that
     * matches only here runs through all 378 constants.
     */
    public static Map<Integer,List<String>> chordsOfBSharp(){
        Map<Integer,List<String>> map = new TreeMap<Integer, List<String>>();
        List<String> symbols = new ArrayList<String>( 6 );

        symbols.add( ChordType.BSMAJ.symbol );
        symbols.add( ChordType.BSMIN.symbol );
        symbols.add( ChordType.BSAUG.symbol );
        symbols.add( ChordType.BSDIM.symbol );
        symbols.add( ChordType.BSMAJ6.symbol );
        symbols.add( ChordType.BSMIN6.symbol );

        map.put(1, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BSDOM7.symbol );
        symbols.add( ChordType.BSMAJ7.symbol );
        symbols.add( ChordType.BSMIN7.symbol );
        symbols.add( ChordType.BSAUG7.symbol );
        symbols.add( ChordType.BSDIM7.symbol );
        symbols.add( ChordType.BSMINMAJ7.symbol );

        // Key 2 for this root follows the same suffix order as every other root.
        map.put(2, symbols);

        symbols = new ArrayList<String>( 6 );
        symbols.add( ChordType.BSDOM9.symbol );
        symbols.add( ChordType.BSMAJ9.symbol );
        symbols.add( ChordType.BSDOM11.symbol );
        symbols.add( ChordType.BSMAJ11.symbol );
        symbols.add( ChordType.BSDOM13.symbol );
        symbols.add( ChordType.BSMAJ13.symbol );

        // Final group stored; the result has keys 1 to 3 with six symbols each, like every other
        // chordsOf method.
        map.put(3, symbols);
        return map;
    }

    /**
     * Each constant pairs a symbol with an ordered note-key list. Declaration order is what
     * values() returns and so what notesFor searches, first match first. Constants come in blocks
     * of eighteen per root prefix, with suffixes in the same order the chordsOf methods use.
     * Note-list length grows from three for the first four suffixes of a block to seven for the
     * last two.
     */
    public enum ChordType {
        /**
         * First block, read by chordsOfC. In every block, the first four constants carry
         * three-note lists.
         */
        CMAJ("", Arrays.asList( "", "", "") ),
        CMIN("", Arrays.asList( "", "", "") ),
        CAUG("", Arrays.asList( "", "", "") ),
        CDIM("", Arrays.asList( "", "", "") ),
        /**
         * Four-note lists run from the MAJ6 suffix through MINMAJ7, eight constants per block,
         * covering the last two symbols of key 1 and all six of key 2 in a chordsOf result.
         */
        CMAJ6("", Arrays.asList( "", "", "", "") ),
        CMIN6("", Arrays.asList( "", "", "", "") ),
        CDOM7("", Arrays.asList( "", "", "", "") ),
        CMAJ7("", Arrays.asList( "", "", "", "") ),
        CMIN7("", Arrays.asList( "", "", "", "") ),
        CAUG7("", Arrays.asList( "", "", "", "") ),
        CDIM7("", Arrays.asList( "", "", "", "") ),
        CMINMAJ7("", Arrays.asList( "", "", "", "") ),
        /**
         * Two five-note constants, then a pair with six notes and a pair with seven. playChord
         * makes that many playSoundByKey calls for each.
         */
        CDOM9("", Arrays.asList( "", "", "", "", "") ),
        CMAJ9("", Arrays.asList( "", "", "", "", "") ),
        CDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        CMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        CDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        CMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * CS block, read by chordsOfCSharp, with the same eighteen suffixes in the same order.
         */
        CSMAJ("", Arrays.asList( "", "", "") ),
        CSMIN("", Arrays.asList( "", "", "") ),
        CSAUG("", Arrays.asList( "", "", "") ),
        CSDIM("", Arrays.asList( "", "", "") ),
        CSMAJ6("", Arrays.asList( "", "", "", "") ),
        CSMIN6("", Arrays.asList( "", "", "", "") ),
        CSDOM7("", Arrays.asList( "", "", "", "") ),
        CSMAJ7("", Arrays.asList( "", "", "", "") ),
        CSMIN7("", Arrays.asList( "", "", "", "") ),
        CSAUG7("", Arrays.asList( "", "", "", "") ),
        CSDIM7("", Arrays.asList( "", "", "", "") ),
        CSMINMAJ7("", Arrays.asList( "", "", "", "") ),
        CSDOM9("", Arrays.asList( "", "", "", "", "") ),
        CSMAJ9("", Arrays.asList( "", "", "", "", "") ),
        CSDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        CSMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        CSDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        CSMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * DF block, read by chordsOfDFlat.
         */
        DFMAJ("", Arrays.asList( "", "", "") ),
        DFMIN("", Arrays.asList( "", "", "") ),
        DFAUG("", Arrays.asList( "", "", "") ),
        DFDIM("", Arrays.asList( "", "", "") ),
        DFMAJ6("", Arrays.asList( "", "", "", "") ),
        DFMIN6("", Arrays.asList( "", "", "", "") ),
        DFDOM7("", Arrays.asList( "", "", "", "") ),
        DFMAJ7("", Arrays.asList( "", "", "", "") ),
        DFMIN7("", Arrays.asList( "", "", "", "") ),
        DFAUG7("", Arrays.asList( "", "", "", "") ),
        DFDIM7("", Arrays.asList( "", "", "", "") ),
        DFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        DFDOM9("", Arrays.asList( "", "", "", "", "") ),
        DFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        DFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        DFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        DFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        DFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * D block, read by chordsOfD.
         */
        DMAJ("", Arrays.asList( "", "", "") ),
        DMIN("", Arrays.asList( "", "", "") ),
        DAUG("", Arrays.asList( "", "", "") ),
        DDIM("", Arrays.asList( "", "", "") ),
        DMAJ6("", Arrays.asList( "", "", "", "") ),
        DMIN6("", Arrays.asList( "", "", "", "") ),
        DDOM7("", Arrays.asList( "", "", "", "") ),
        DMAJ7("", Arrays.asList( "", "", "", "") ),
        DMIN7("", Arrays.asList( "", "", "", "") ),
        DAUG7("", Arrays.asList( "", "", "", "") ),
        DDIM7("", Arrays.asList( "", "", "", "") ),
        DMINMAJ7("", Arrays.asList( "", "", "", "") ),
        DDOM9("", Arrays.asList( "", "", "", "", "") ),
        DMAJ9("", Arrays.asList( "", "", "", "", "") ),
        DDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        DMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        DDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        DMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * DS block, read by chordsOfDSharp.
         */
        DSMAJ("", Arrays.asList( "", "", "") ),
        DSMIN("", Arrays.asList( "", "", "") ),
        DSAUG("", Arrays.asList( "", "", "") ),
        DSDIM("", Arrays.asList( "", "", "") ),
        DSMAJ6("", Arrays.asList( "", "", "", "") ),
        DSMIN6("", Arrays.asList( "", "", "", "") ),
        DSDOM7("", Arrays.asList( "", "", "", "") ),
        DSMAJ7("", Arrays.asList( "", "", "", "") ),
        DSMIN7("", Arrays.asList( "", "", "", "") ),
        DSAUG7("", Arrays.asList( "", "", "", "") ),
        DSDIM7("", Arrays.asList( "", "", "", "") ),
        DSMINMAJ7("", Arrays.asList( "", "", "", "") ),
        DSDOM9("", Arrays.asList( "", "", "", "", "") ),
        DSMAJ9("", Arrays.asList( "", "", "", "", "") ),
        DSDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        DSMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        DSDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        DSMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * EF block, read by chordsOfEFlat.
         */
        EFMAJ("", Arrays.asList( "", "", "") ),
        EFMIN("", Arrays.asList( "", "", "") ),
        EFAUG("", Arrays.asList( "", "", "") ),
        EFDIM("", Arrays.asList( "", "", "") ),
        EFMAJ6("", Arrays.asList( "", "", "", "") ),
        EFMIN6("", Arrays.asList( "", "", "", "") ),
        EFDOM7("", Arrays.asList( "", "", "", "") ),
        EFMAJ7("", Arrays.asList( "", "", "", "") ),
        EFMIN7("", Arrays.asList( "", "", "", "") ),
        EFAUG7("", Arrays.asList( "", "", "", "") ),
        EFDIM7("", Arrays.asList( "", "", "", "") ),
        EFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        EFDOM9("", Arrays.asList( "", "", "", "", "") ),
        EFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        EFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        EFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        EFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        EFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * E block, read by chordsOfE.
         */
        EMAJ("", Arrays.asList( "", "", "") ),
        EMIN("", Arrays.asList( "", "", "") ),
        EAUG("", Arrays.asList( "", "", "") ),
        EDIM("", Arrays.asList( "", "", "") ),
        EMAJ6("", Arrays.asList( "", "", "", "") ),
        EMIN6("", Arrays.asList( "", "", "", "") ),
        EDOM7("", Arrays.asList( "", "", "", "") ),
        EMAJ7("", Arrays.asList( "", "", "", "") ),
        EMIN7("", Arrays.asList( "", "", "", "") ),
        EAUG7("", Arrays.asList( "", "", "", "") ),
        EDIM7("", Arrays.asList( "", "", "", "") ),
        EMINMAJ7("", Arrays.asList( "", "", "", "") ),
        EDOM9("", Arrays.asList( "", "", "", "", "") ),
        EMAJ9("", Arrays.asList( "", "", "", "", "") ),
        EDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        EMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        EDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        EMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * FF block, read by chordsOfFFlat. It is declared before the ES and F blocks, so notesFor
         * reaches it first.
         */
        FFMAJ("", Arrays.asList( "", "", "") ),
        FFMIN("", Arrays.asList( "", "", "") ),
        FFAUG("", Arrays.asList( "", "", "") ),
        FFDIM("", Arrays.asList( "", "", "") ),
        FFMAJ6("", Arrays.asList( "", "", "", "") ),
        FFMIN6("", Arrays.asList( "", "", "", "") ),
        FFDOM7("", Arrays.asList( "", "", "", "") ),
        FFMAJ7("", Arrays.asList( "", "", "", "") ),
        FFMIN7("", Arrays.asList( "", "", "", "") ),
        FFAUG7("", Arrays.asList( "", "", "", "") ),
        FFDIM7("", Arrays.asList( "", "", "", "") ),
        FFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        FFDOM9("", Arrays.asList( "", "", "", "", "") ),
        FFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        FFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        FFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        FFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        FFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * ES block, read by chordsOfESharp.
         */
        ESMAJ("", Arrays.asList( "", "", "") ),
        ESMIN("", Arrays.asList( "", "", "") ),
        ESAUG("", Arrays.asList( "", "", "") ),
        ESDIM("", Arrays.asList( "", "", "") ),
        ESMAJ6("", Arrays.asList( "", "", "", "") ),
        ESMIN6("", Arrays.asList( "", "", "", "") ),
        ESDOM7("", Arrays.asList( "", "", "", "") ),
        ESMAJ7("", Arrays.asList( "", "", "", "") ),
        ESMIN7("", Arrays.asList( "", "", "", "") ),
        ESAUG7("", Arrays.asList( "", "", "", "") ),
        ESDIM7("", Arrays.asList( "", "", "", "") ),
        ESMINMAJ7("", Arrays.asList( "", "", "", "") ),
        ESDOM9("", Arrays.asList( "", "", "", "", "") ),
        ESMAJ9("", Arrays.asList( "", "", "", "", "") ),
        ESDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        ESMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        ESDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        ESMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * F block, read by chordsOfF.
         */
        FMAJ("", Arrays.asList( "", "", "") ),
        FMIN("", Arrays.asList( "", "", "") ),
        FAUG("", Arrays.asList( "", "", "") ),
        FDIM("", Arrays.asList( "", "", "") ),
        FMAJ6("", Arrays.asList( "", "", "", "") ),
        FMIN6("", Arrays.asList( "", "", "", "") ),
        FDOM7("", Arrays.asList( "", "", "", "") ),
        FMAJ7("", Arrays.asList( "", "", "", "") ),
        FMIN7("", Arrays.asList( "", "", "", "") ),
        FAUG7("", Arrays.asList( "", "", "", "") ),
        FDIM7("", Arrays.asList( "", "", "", "") ),
        FMINMAJ7("", Arrays.asList( "", "", "", "") ),
        FDOM9("", Arrays.asList( "", "", "", "", "") ),
        FMAJ9("", Arrays.asList( "", "", "", "", "") ),
        FDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        FMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        FDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        FMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * FS block, read by chordsOfFSharp.
         */
        FSMAJ("", Arrays.asList( "", "", "") ),
        FSMIN("", Arrays.asList( "", "", "") ),
        FSAUG("", Arrays.asList( "", "", "") ),
        FSDIM("", Arrays.asList( "", "", "") ),
        FSMAJ6("", Arrays.asList( "", "", "", "") ),
        FSMIN6("", Arrays.asList( "", "", "", "") ),
        FSDOM7("", Arrays.asList( "", "", "", "") ),
        FSMAJ7("", Arrays.asList( "", "", "", "") ),
        FSMIN7("", Arrays.asList( "", "", "", "") ),
        FSAUG7("", Arrays.asList( "", "", "", "") ),
        FSDIM7("", Arrays.asList( "", "", "", "") ),
        FSMINMAJ7("", Arrays.asList( "", "", "", "") ),
        FSDOM9("", Arrays.asList( "", "", "", "", "") ),
        FSMAJ9("", Arrays.asList( "", "", "", "", "") ),
        FSDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        FSMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        FSDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        FSMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * GF block, read by chordsOfGFlat.
         */
        GFMAJ("", Arrays.asList( "", "", "") ),
        GFMIN("", Arrays.asList( "", "", "") ),
        GFAUG("", Arrays.asList( "", "", "") ),
        GFDIM("", Arrays.asList( "", "", "") ),
        GFMAJ6("", Arrays.asList( "", "", "", "") ),
        GFMIN6("", Arrays.asList( "", "", "", "") ),
        GFDOM7("", Arrays.asList( "", "", "", "") ),
        GFMAJ7("", Arrays.asList( "", "", "", "") ),
        GFMIN7("", Arrays.asList( "", "", "", "") ),
        GFAUG7("", Arrays.asList( "", "", "", "") ),
        GFDIM7("", Arrays.asList( "", "", "", "") ),
        GFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        GFDOM9("", Arrays.asList( "", "", "", "", "") ),
        GFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        GFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        GFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        GFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        GFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * G block, read by chordsOfG.
         */
        GMAJ("", Arrays.asList( "", "", "") ),
        GMIN("", Arrays.asList( "", "", "") ),
        GAUG("", Arrays.asList( "", "", "") ),
        GDIM("", Arrays.asList( "", "", "") ),
        GMAJ6("", Arrays.asList( "", "", "", "") ),
        GMIN6("", Arrays.asList( "", "", "", "") ),
        GDOM7("", Arrays.asList( "", "", "", "") ),
        GMAJ7("", Arrays.asList( "", "", "", "") ),
        GMIN7("", Arrays.asList( "", "", "", "") ),
        GAUG7("", Arrays.asList( "", "", "", "") ),
        GDIM7("", Arrays.asList( "", "", "", "") ),
        GMINMAJ7("", Arrays.asList( "", "", "", "") ),
        GDOM9("", Arrays.asList( "", "", "", "", "") ),
        GMAJ9("", Arrays.asList( "", "", "", "", "") ),
        GDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        GMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        GDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        GMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * GS block, read by chordsOfGSharp.
         */
        GSMAJ("", Arrays.asList( "", "", "") ),
        GSMIN("", Arrays.asList( "", "", "") ),
        GSAUG("", Arrays.asList( "", "", "") ),
        GSDIM("", Arrays.asList( "", "", "") ),
        GSMAJ6("", Arrays.asList( "", "", "", "") ),
        GSMIN6("", Arrays.asList( "", "", "", "") ),
        GSDOM7("", Arrays.asList( "", "", "", "") ),
        GSMAJ7("", Arrays.asList( "", "", "", "") ),
        GSMIN7("", Arrays.asList( "", "", "", "") ),
        GSAUG7("", Arrays.asList( "", "", "", "") ),
        GSDIM7("", Arrays.asList( "", "", "", "") ),
        GSMINMAJ7("", Arrays.asList( "", "", "", "") ),
        GSDOM9("", Arrays.asList( "", "", "", "", "") ),
        GSMAJ9("", Arrays.asList( "", "", "", "", "") ),
        GSDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        GSMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        GSDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        GSMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * AF block, read by chordsOfAFlat.
         */
        AFMAJ("", Arrays.asList( "", "", "") ),
        AFMIN("", Arrays.asList( "", "", "") ),
        AFAUG("", Arrays.asList( "", "", "") ),
        AFDIM("", Arrays.asList( "", "", "") ),
        AFMAJ6("", Arrays.asList( "", "", "", "") ),
        AFMIN6("", Arrays.asList( "", "", "", "") ),
        AFDOM7("", Arrays.asList( "", "", "", "") ),
        AFMAJ7("", Arrays.asList( "", "", "", "") ),
        AFMIN7("", Arrays.asList( "", "", "", "") ),
        AFAUG7("", Arrays.asList( "", "", "", "") ),
        AFDIM7("", Arrays.asList( "", "", "", "") ),
        AFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        AFDOM9("", Arrays.asList( "", "", "", "", "") ),
        AFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        AFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        AFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        AFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        AFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * A block, read by chordsOfA.
         */
        AMAJ("", Arrays.asList( "", "", "") ),
        AMIN("", Arrays.asList( "", "", "") ),
        AAUG("", Arrays.asList( "", "", "") ),
        ADIM("", Arrays.asList( "", "", "") ),
        AMAJ6("", Arrays.asList( "", "", "", "") ),
        AMIN6("", Arrays.asList( "", "", "", "") ),
        ADOM7("", Arrays.asList( "", "", "", "") ),
        AMAJ7("", Arrays.asList( "", "", "", "") ),
        AMIN7("", Arrays.asList( "", "", "", "") ),
        AAUG7("", Arrays.asList( "", "", "", "") ),
        ADIM7("", Arrays.asList( "", "", "", "") ),
        AMINMAJ7("", Arrays.asList( "", "", "", "") ),
        ADOM9("", Arrays.asList( "", "", "", "", "") ),
        AMAJ9("", Arrays.asList( "", "", "", "", "") ),
        ADOM11("", Arrays.asList( "", "", "", "", "", "") ),
        AMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        ADOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        AMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * AS block, read by chordsOfASharp.
         */
        ASMAJ("", Arrays.asList( "", "", "") ),
        ASMIN("", Arrays.asList( "", "", "") ),
        ASAUG("", Arrays.asList( "", "", "") ),
        ASDIM("", Arrays.asList( "", "", "") ),
        ASMAJ6("", Arrays.asList( "", "", "", "") ),
        ASMIN6("", Arrays.asList( "", "", "", "") ),
        ASDOM7("", Arrays.asList( "", "", "", "") ),
        ASMAJ7("", Arrays.asList( "", "", "", "") ),
        ASMIN7("", Arrays.asList( "", "", "", "") ),
        ASAUG7("", Arrays.asList( "", "", "", "") ),
        ASDIM7("", Arrays.asList( "", "", "", "") ),
        ASMINMAJ7("", Arrays.asList( "", "", "", "") ),
        ASDOM9("", Arrays.asList( "", "", "", "", "") ),
        ASMAJ9("", Arrays.asList( "", "", "", "", "") ),
        ASDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        ASMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        ASDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        ASMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * BF block, read by chordsOfBFlat.
         */
        BFMAJ("", Arrays.asList( "", "", "") ),
        BFMIN("", Arrays.asList( "", "", "") ),
        BFAUG("", Arrays.asList( "", "", "") ),
        BFDIM("", Arrays.asList( "", "", "") ),
        BFMAJ6("", Arrays.asList( "", "", "", "") ),
        BFMIN6("", Arrays.asList( "", "", "", "") ),
        BFDOM7("", Arrays.asList( "", "", "", "") ),
        BFMAJ7("", Arrays.asList( "", "", "", "") ),
        BFMIN7("", Arrays.asList( "", "", "", "") ),
        BFAUG7("", Arrays.asList( "", "", "", "") ),
        BFDIM7("", Arrays.asList( "", "", "", "") ),
        BFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        BFDOM9("", Arrays.asList( "", "", "", "", "") ),
        BFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        BFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        BFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        BFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        BFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * B block, read by chordsOfB.
         */
        BMAJ("", Arrays.asList( "", "", "") ),
        BMIN("", Arrays.asList( "", "", "") ),
        BAUG("", Arrays.asList( "", "", "") ),
        BDIM("", Arrays.asList( "", "", "") ),
        BMAJ6("", Arrays.asList( "", "", "", "") ),
        BMIN6("", Arrays.asList( "", "", "", "") ),
        BDOM7("", Arrays.asList( "", "", "", "") ),
        BMAJ7("", Arrays.asList( "", "", "", "") ),
        BMIN7("", Arrays.asList( "", "", "", "") ),
        BAUG7("", Arrays.asList( "", "", "", "") ),
        BDIM7("", Arrays.asList( "", "", "", "") ),
        BMINMAJ7("", Arrays.asList( "", "", "", "") ),
        BDOM9("", Arrays.asList( "", "", "", "", "") ),
        BMAJ9("", Arrays.asList( "", "", "", "", "") ),
        BDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        BMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        BDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        BMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * CF block, read by chordsOfCFlat. Although its constants share a first letter with the C
         * block, they are separate entries with their own symbols and note lists.
         */
        CFMAJ("", Arrays.asList( "", "", "") ),
        CFMIN("", Arrays.asList( "", "", "") ),
        CFAUG("", Arrays.asList( "", "", "") ),
        CFDIM("", Arrays.asList( "", "", "") ),
        CFMAJ6("", Arrays.asList( "", "", "", "") ),
        CFMIN6("", Arrays.asList( "", "", "", "") ),
        CFDOM7("", Arrays.asList( "", "", "", "") ),
        CFMAJ7("", Arrays.asList( "", "", "", "") ),
        CFMIN7("", Arrays.asList( "", "", "", "") ),
        CFAUG7("", Arrays.asList( "", "", "", "") ),
        CFDIM7("", Arrays.asList( "", "", "", "") ),
        CFMINMAJ7("", Arrays.asList( "", "", "", "") ),
        CFDOM9("", Arrays.asList( "", "", "", "", "") ),
        CFMAJ9("", Arrays.asList( "", "", "", "", "") ),
        CFDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        CFMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        CFDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        CFMAJ13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * BS block, read by chordsOfBSharp and declared last, so notesFor reaches it only after
         * every other constant has failed to match.
         */
        BSMAJ("", Arrays.asList( "", "", "") ),
        BSMIN("", Arrays.asList( "", "", "") ),
        BSAUG("", Arrays.asList( "", "", "") ),
        BSDIM("", Arrays.asList( "", "", "") ),
        BSMAJ6("", Arrays.asList( "", "", "", "") ),
        BSMIN6("", Arrays.asList( "", "", "", "") ),
        BSDOM7("", Arrays.asList( "", "", "", "") ),
        BSMAJ7("", Arrays.asList( "", "", "", "") ),
        BSMIN7("", Arrays.asList( "", "", "", "") ),
        BSAUG7("", Arrays.asList( "", "", "", "") ),
        BSDIM7("", Arrays.asList( "", "", "", "") ),
        BSMINMAJ7("", Arrays.asList( "", "", "", "") ),
        BSDOM9("", Arrays.asList( "", "", "", "", "") ),
        BSMAJ9("", Arrays.asList( "", "", "", "", "") ),
        BSDOM11("", Arrays.asList( "", "", "", "", "", "") ),
        BSMAJ11("", Arrays.asList( "", "", "", "", "", "") ),
        BSDOM13("", Arrays.asList( "", "", "", "", "", "", "") ),
        /**
         * The semicolon ends the constant list. Each Arrays.asList above is evaluated once, when
         * the enum is initialised, so every lookup shares the same list objects.
         */
        BSMAJ13("", Arrays.asList( "", "", "", "", "", "", "") );

        /**
         * Package-private and not final, so code in the same package can reassign it. notesFor
         * matches on this value, and the chordsOf methods copy it into their lists at call time,
         * so such a change would alter both.
         */
        String symbol;
        /**
         * Holds the very list passed to the constructor. notesFor hands out this same reference,
         * so calling set on the returned list changes the constant's notes for every later caller
         * and for playChord.
         */
        List<String> notes;
        /**
         * Enum constructors are implicitly private and run once per constant during enum
         * initialisation. This one stores both arguments as given, with no check or copy.
         */
        ChordType(String symbol, List<String> notes) {
            this.symbol = symbol;
            this.notes = notes;
        }
    }
}
