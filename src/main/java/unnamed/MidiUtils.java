/*
 * Converts between the app's Score and standard MIDI files, in both directions. writeScore puts a
 * conductor track first, holding the score's header as tagged text events plus tempo, time and key
 * meta events. It then writes one track per stave with a stave tag, a program change, an "n" text
 * event for each notation and note on/off pairs for playback. writeMidi reads such a file back by
 * replaying the "n" events through addNotation and decodeValue, while tracks without a stave tag
 * go through readNotes, placeNotes and split, which quantize and lay out plain notes. Both
 * directions work on the Score singleton and on static fields of Score, Settings and AppState.
 */
package unnamed;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The app's own code between Scores and MIDI files. */
public class MidiUtils
{
    /** Milliseconds per tick at bpm quarter notes per minute and ppq ticks per quarter note. */
    public static double computeTickRate(float bpm, int ppq)
    {
        // For example, 120 bpm at 480 ticks per quarter gives 60000 / 57600, about 1.04 ms per
        // tick. The division is in floating point, so a bpm of 0 gives Infinity rather than
        // throwing.
        return 60000.0 / (bpm * ppq);
    }

    /** Reads the MIDI file at path; null when it can't be read. */
    public static MidiFile loadMidi(String path)
    {
        try
        {
            return new MidiFile(new File(path));
        }
        catch(IOException e)
        {
            Log.e("MidiUtils", "loadMidi() :: could not read \"" + path + "\" = " + e);
            // The failure is only logged; writeMidi turns the null into
            // Settings.midiProblemOccurred.
            return null;
        }
    }

    /**
     * Reads the MIDI file at path into the Score, for the task that opens it. A file this app
     * wrote gives back its notations from their text events; any other file gives its notes at
     * the nearest values the app writes. Sets Settings.midiProblemOccurred when nothing could be
     * read, and Settings.midiProblemCountMaxReached when too many notes could not be.
     */
    public static void writeMidi(String path, CreateScoreFromFileTask task)
    {
        // Both flags are cleared first so that the result of an earlier load doesn't carry over to
        // this one.
        Settings.midiProblemOccurred = false;
        Settings.midiProblemCountMaxReached = false;
        MidiFile midiFile = loadMidi(path);
        if(midiFile == null || midiFile.getTracks().isEmpty())
        {
            Settings.midiProblemOccurred = true;
            return;
        }
        // Kept so that readNotes can rescale this file's ticks to the score's resolution.
        int fileResolution = midiFile.getResolution();
        Articulation tempo = null;
        TimeSignature time = null;
        KeySignature key = null;
        // A file of another program is titled by its name.
        String[] info = {new File(path).getName().replaceAll("\\.midr?$", ""), "", "", ""};
        String tempoText = null;
        Map<Integer, String> lyrics = new HashMap<Integer, String>();
        Map<Integer, String> chords = new HashMap<Integer, String>();
        // Only track 0, the conductor track writeScore fills, is searched for the header. Of
        // tempo, time and key, only the first event of each counts, and fields is non-null only
        // for this app's own text events, with the tag in fields[0].
        for(MidiEvent event : midiFile.getTracks().get(0).getEvents())
        {
            String[] fields = fields(event);
            if(event instanceof Articulation && tempo == null)
                tempo = (Articulation) event;
            else if(event instanceof TimeSignature && time == null)
                time = (TimeSignature) event;
            else if(event instanceof KeySignature && key == null)
                key = (KeySignature) event;
            else if(fields != null && fields[0].equals("score"))
                info = new String[]{fields[1], fields[2], fields[3], fields[4]};
            else if(fields != null && fields[0].equals("tempoText"))
                tempoText = fields[1];
            else if(fields != null && (fields[0].equals("lyric") || fields[0].equals("chord")))
                (fields[0].equals("lyric") ? lyrics : chords).put(Integer.valueOf(fields[1]), fields[2]);
        }
        // A file without these events is read as 4/4 in C major, and at 120 quarters per minute
        // below.
        if(time == null)
            time = new TimeSignature(4, 4);
        if(key == null)
            key = new KeySignature(0L, 0L, 0, 0);
        float quartersPerMinute = tempo != null ? tempo.getBpm() : 120f;
        String beatsPerMinute = "" + Math.round(quartersPerMinute / Articulation.ticksFor(time.numerator, time.denominator));

        // The singleton and the static score state are emptied before any instrument is added, so
        // nothing from the score open before carries over.
        Score score = Score.getInstance();
        score.clear();
        score.clearPages();
        Score.initialTempo = null;
        Score.tempoText = null;
        Score.startOffset = 0.0f;
        Score.keyStates.clear();
        Score.scheduledNotes.clear();
        score.title = info[0];
        score.composer = info[1];
        score.copyright = info[2];
        score.lyricsByKey.clear();
        score.lyricsByKey.putAll(lyrics);
        score.chordsByKey.clear();
        score.chordsByKey.putAll(chords);
        // The working copy keeps the name of the file the score came from.
        score.scoreFileName = ! path.contains("velmefen_working.mid") ? new File(path).getName() : info[3].isEmpty() ? null : info[3];
        String[] tempoAndText = {tempoText != null ? tempoText : Articulation.toTempoText(Float.parseFloat(beatsPerMinute)), beatsPerMinute};
        // KeySignatureNonMidi takes the scale first and the fifths second, the reverse of
        // KeySignature.
        KeySignatureNonMidi keySignature = new KeySignatureNonMidi(key.getScale(), key.getFifths());

        // The flag stays on while staves are built and is reset in finally, so a parse exception
        // such as NumberFormatException can't leave it set.
        AppState.isLoadingScore = true;
        try
        {
            // Staves still to be filled from the instrument added last (a piano brings two).
            ArrayList<Stave> newStaves = new ArrayList<Stave>();
            ArrayList<Stave> importedStaves = new ArrayList<Stave>();
            ArrayList<ArrayList<int[]>> importedNotes = new ArrayList<ArrayList<int[]>>();
            int problems = 0;
            int importedInstruments = 0;
            // Track 0 goes through this loop too. In a file from writeScore it carries no stave
            // tag and no note events, so it adds no stave and no problems.
            for(Track track : midiFile.getTracks())
            {
                ArrayList<String[]> notations = new ArrayList<String[]>();
                String staveProgram = null;
                int program = -1;
                for(MidiEvent event : track.getEvents())
                {
                    String[] fields = fields(event);
                    if(fields != null && fields[0].equals("stave"))
                        staveProgram = fields[1];
                    else if(fields != null && fields[0].equals("n"))
                        notations.add(fields);
                    else if(program == -1 && event instanceof ChannelEvent && ((ChannelEvent) event).type == ChannelEvent.PROGRAM_CHANGE)
                        program = ((ChannelEvent) event).data1;
                }
                // A track written by writeScore. addInstrument runs only when no stave is waiting:
                // a piano's first track adds two staves and takes the first, and the next track,
                // tagged with the same program, takes the second. This works only if the tracks
                // keep the order in which the staves were written.
                if(staveProgram != null)
                {
                    if(newStaves.isEmpty())
                        newStaves.addAll(score.addInstrument(new InstrumentNonMidi(Integer.parseInt(staveProgram)), keySignature, time, tempoAndText));
                    Stave stave = newStaves.remove(0);
                    for(String[] n : notations)
                        addNotation(stave, n);
                    continue;
                }
                ArrayList<int[]> notes = readNotes(track, fileResolution);
                // The last element is the count of unpaired note events, and it is removed before
                // the list is tested for being empty.
                problems += notes.remove(notes.size() - 1)[0];
                // The free edition's limit of three instruments holds for imported files too.
                if(! notes.isEmpty() && importedInstruments++ < 3)
                {
                    // A track without a program change has program -1 and is looked up as program
                    // 0. getDefault is used when no instrument matches.
                    InstrumentNonMidi instrument = InstrumentNonMidi.getByProgramNumber(Math.max(program, 0));
                    ArrayList<Stave> staves = score.addInstrument(instrument != null ? instrument : InstrumentNonMidi.getDefault(), keySignature, time, tempoAndText);
                    importedStaves.addAll(staves);
                    // A two-stave instrument gets the notes below middle C on its lower stave.
                    ArrayList<int[]> lower = new ArrayList<int[]>();
                    // Walking backwards lets notes be removed without shifting indexes still to be
                    // visited, and inserting at 0 keeps the lower list in start order. For
                    // {0,480,64}, {0,480,48} and {480,960,55}, the upper list keeps 64 and the
                    // lower one gets 48, then 55.
                    for(int i = notes.size() - 1; staves.size() > 1 && i >= 0; i--)
                        if(notes.get(i)[2] < 60)
                            lower.add(0, notes.remove(i));
                    // One note list per stave, in the order addInstrument returned the staves, so
                    // that placeNotes pairs importedNotes with importedStaves by index.
                    importedNotes.add(notes);
                    if(staves.size() > 1)
                        importedNotes.add(lower);
                }
            }
            if(! importedStaves.isEmpty())
                problems += placeNotes(importedStaves, importedNotes, time);
            // The problem flag is set only above MAXIMUM_PROBLEM_COUNT: 11 problems set it, while
            // 10 don't.
            if(score.staves.isEmpty())
                Settings.midiProblemOccurred = true;
            else
            {
                Settings.midiProblemCountMaxReached = problems > MAXIMUM_PROBLEM_COUNT;
                score.adjustBarWidths();
                Score.prepareScore();
            }
        }
        finally
        {
            AppState.isLoadingScore = false;
        }
    }

    /**
     * Writes score as the MIDI file fileName in the score directory, and fills Score.barLineStarts
     * and Settings.pointsByTick (the start of the bar each note plays in). The playback file
     * (written while Settings.canWriteMidi is off) leaves out the notes of muted instruments.
     */
    public static void writeScore(String fileName, Score score)
    {
        // A fresh map is made on each write; its keys are note start ticks, and a later note
        // starting at the same tick replaces the earlier entry.
        Settings.pointsByTick = new HashMap<Long, PointF>();
        int resolution = Score.getScoreResolution();
        MidiFile midiFile = new MidiFile(resolution);
        // Added first so that it is track 0, the only track writeMidi reads the header from.
        Track conductor = new Track();
        midiFile.addTrack(conductor);
        // text() writes a null field as an empty string, so a null file name reads back as "" and
        // writeMidi turns that into null.
        conductor.insertEvent(text(0L, "score", score.title, score.composer, score.copyright, score.scoreFileName));
        conductor.insertEvent(text(0L, "tempoText", Score.tempoText));
        for(Map.Entry<Integer, String> lyric : score.lyricsByKey.entrySet())
            conductor.insertEvent(text(0L, "lyric", "" + lyric.getKey(), lyric.getValue()));
        for(Map.Entry<Integer, String> chord : score.chordsByKey.entrySet())
            conductor.insertEvent(text(0L, "chord", "" + chord.getKey(), chord.getValue()));
        if(Score.initialKeySignature != null)
            conductor.insertEvent(new KeySignature(0L, 0L, Score.initialKeySignature.getFifths(), Score.initialKeySignature.getScale()));

        int channel = 0;
        // A TreeMap orders the staves by their integer keys, so the tracks follow stave order,
        // which writeMidi's pairing of stave tags relies on.
        for(Stave stave : new TreeMap<Integer, Stave>(score.staves).values())
        {
            Track track = new Track();
            midiFile.addTrack(track);
            // A stave with mode 10 always uses channel 9. The others count up and skip 9: counts 0
            // to 8 give channels 0 to 8, counts 9 to 14 give 10 to 15, and count 15 wraps to
            // channel 0.
            int trackChannel = stave.mode == 10 ? 9 : channel % 15 < 9 ? channel++ % 15 : channel++ % 15 + 1;
            boolean muted = ! Settings.canWriteMidi && MidiPlayer.isMuted(Score.getStaveIndex(stave));
            track.insertEvent(new MetaEvent(0L, 0L, 0x03, stave.instrument.fullName.getBytes(StandardCharsets.UTF_8)));
            // The lower stave of a two-stave instrument gets the stave its instrument brought.
            track.insertEvent(text(0L, "stave", "" + stave.instrument.programNumber));
            track.insertEvent(new ChannelEvent(0L, 0L, ChannelEvent.PROGRAM_CHANGE, trackChannel, stave.instrument.programNumber, 0));
            // Each entry of bars is one voice, written in turn into the same track, each starting
            // again from tick 0.
            for(int voice = 0; voice < stave.bars.size(); voice++)
            {
                ArrayList<Notation> notations = new ArrayList<Notation>(stave.bars.get(voice).values());
                Collections.sort(notations);
                long tick = 0L;
                long barStart = 0L;
                long duration = 0L;
                long barTicks = resolution * 4L;
                boolean header = true;
                float lastX = Float.NaN;
                float barX = 0f;
                Map<Integer, Long> tiedStarts = new HashMap<Integer, Long>();
                for(Notation n : notations)
                {
                    boolean sounding = n.kind == 0 || n.kind == 500;
                    int barNumber = n.kind == 10310 ? n.getBarNumber(n) : 0;
                    // header stays true only while every notation so far is silent and not a bar
                    // line numbered below -1. The first note, rest or such bar line ends it for
                    // the rest of the voice.
                    header = header && ! sounding && barNumber > -2;
                    if(n.kind == 10200)
                        barTicks = ((TimeSignature) n.value).getBeats() * resolution * 4L / ((TimeSignature) n.value).getBeatValue();
                    if(n.kind == 10310)
                    {
                        // With the previous bar starting at 0, 1920 ticks to a bar, notes ending
                        // at 960 and a bar number of -2, this gives max(960, 1920) = 1920. An
                        // underfilled bar still takes its full length, while an overfull one
                        // ending at 2400 moves the bar line to 2400.
                        tick = barStart = Math.max(tick + duration, barStart + (barNumber < -1 ? barTicks : 0));
                        duration = 0L;
                        barX = n.position.x;
                        if(stave.selectedIndex == 0 && voice == 0)
                            Score.barLineStarts.put(barNumber, (int) tick);
                    }
                    else if(! sounding || n.position.x != lastX)
                    {
                        tick += duration;
                        duration = ! sounding ? 0L : n.kind == 500 && ((Integer) n.value) == 520 ? barTicks : n.kind2;
                    }
                    lastX = sounding ? n.position.x : lastX;
                    // Key, time and tempo changes are copied from one voice of one stave only, so
                    // the conductor track gets each change once, at the tick reached in that
                    // voice.
                    if(stave.selectedIndex == 0 && voice == 0 && (n.kind == 10100 || n.kind == 10200 || n.kind == 10400))
                        conductor.insertEvent(n.kind == 10100 ? new KeySignature(tick, 0L, ((KeySignature) n.value).getFifths(), ((KeySignature) n.value).getScale())
                                : n.kind == 10200 ? new Bar(tick, 0L, ((TimeSignature) n.value).getBeats(), ((TimeSignature) n.value).getBeatValue(), 24, 8)
                                : new Articulation(tick, 0L, ((Articulation) n.value).getValue()));
                    // Notations before the first note, rest or numbered bar line get no "n" event.
                    if(header)
                        continue;
                    // Field order matches what addNotation reads: n[1] kind, n[2] voice, n[3]
                    // value, n[4] pitch, n[5] and n[6] position, n[7] chord flag, n[8] draw
                    // commands, n[9] annotations.
                    track.insertEvent(text(tick, "n", "" + n.kind, "" + n.voice, encodeValue(n.value), "" + n.index,
                            "" + ScoreAppUtil.unscaleValue(n.position.x), "" + ScoreAppUtil.unscaleValue(n.position.y - stave.staveY),
                            "" + n.isLinked, Notation.encodeDrawCommands(n.drawCommands), TextNonMidi.serializeList(n.annotations)));
                    // The index must lie in the MIDI note range 0 to 127 for a note event to be
                    // written.
                    if(n.kind == 0 && n.index >= 0 && n.index < 128 && ! muted && ! ((Integer) n.value > 220110 && (Integer) n.value % 2 == 0))
                    {
                        // A tie sounds as one note from the start of the first to the end of the last.
                        boolean tieEnd = n.drawCommands != null && n.drawCommands.contains(10501) && tiedStarts.containsKey(n.index);
                        // For three tied quarters at ticks 0, 480 and 960, the first two carry
                        // 10500 and store start 0, and the last carries 10501 and takes it. One
                        // note then sounds from 0 to 1440.
                        long start = tieEnd ? tiedStarts.remove(n.index) : tick;
                        if(n.drawCommands != null && n.drawCommands.contains(10500))
                            tiedStarts.put(n.index, start);
                        else
                        {
                            track.insertEvent(new NoteOnEvent(start, trackChannel, n.index, 90));
                            track.insertEvent(new NoteOffEvent(tick + duration, trackChannel, n.index, 0));
                            Settings.pointsByTick.put(start, new PointF(barX, 0f));
                        }
                    }
                }
            }
        }
        try
        {
            // A failed write is only logged; barLineStarts and pointsByTick have already been
            // filled.
            midiFile.writeToFile(new File(ScoreAppUtil.getScoreDirectory(), fileName));
        }
        catch(IOException e)
        {
            Log.e("MidiUtils", "writeScore() :: could not write \"" + fileName + "\" = " + e);
        }
    }

    private static final int MAXIMUM_PROBLEM_COUNT = 10;
    /**
     * The ASCII unit separator and record separator control characters.
     */
    private static final String SEPARATOR = "\u001F";
    private static final String LIST_SEPARATOR = "\u001E";

    /** A text meta event of this app: a tag and its fields, joined by SEPARATOR. */
    private static MetaEvent text(long tick, String... fields)
    {
        // Each field, the last one included, is followed by SEPARATOR. fields() takes that
        // trailing separator as the mark of this app's own events.
        StringBuilder text = new StringBuilder();
        for(String field : fields)
            text.append(field == null ? "" : field).append(SEPARATOR);
        return new MetaEvent(tick, 0L, 0x01, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The tag and fields of a text event this app wrote, or null for any other event. */
    private static String[] fields(MidiEvent event)
    {
        if(! (event instanceof MetaEvent) || ((MetaEvent) event).type != 0x01)
            return null;
        String text = new String(((MetaEvent) event).data, StandardCharsets.UTF_8);
        return text.endsWith(SEPARATOR) ? text.split(SEPARATOR, -1) : null;
    }

    private static String encodeValue(Object value)
    {
        // Each value gets a one-letter type prefix that decodeValue switches on; a key of two
        // sharps in major becomes "K2,0".
        if(value instanceof KeySignature)
            return "K" + ((KeySignature) value).getFifths() + "," + ((KeySignature) value).getScale();
        if(value instanceof TimeSignature)
            return "T" + ((TimeSignature) value).getBeats() + "," + ((TimeSignature) value).getBeatValue();
        if(value instanceof Articulation)
            return "A" + ((Articulation) value).getValue();
        if(value instanceof String[])
            return "S" + TextUtils.join(LIST_SEPARATOR, (String[]) value);
        if(value instanceof String)
            return "W" + value;
        return "I" + value;
    }

    private static Object decodeValue(String text)
    {
        String[] parts = text.substring(1).split(",");
        switch(text.charAt(0))
        {
            case 'K':
                return new KeySignature(0L, 0L, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            case 'T':
                // A time signature comes back as a Bar with 24 and 8, the same values writeScore
                // gives the conductor track's Bar events.
                return new Bar(0L, 0L, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 24, 8);
            case 'A':
                return new Articulation(0L, 0L, Float.parseFloat(parts[0]));
            case 'S':
                return text.substring(1).split(LIST_SEPARATOR, -1);
            case 'W':
                return text.substring(1);
            default:
                return Integer.valueOf(text.substring(1));
        }
    }

    /**
     * Puts back one notation as writeScore wrote it: kind, voice, value, pitch, x, y, chord, codes,
     * texts; a note or rest flagged as entry flags it, so that Stave.addNote links its beam group
     * and lays its tuplet out.
     */
    private static void addNotation(Stave stave, String[] n)
    {
        // x and y are read as multiples of Stave.unitSize, with y measured from the top of this
        // stave, so the stave can lie anywhere on the page.
        PointF position = new PointF(Float.parseFloat(n[5]) * Stave.unitSize, stave.staveY + Float.parseFloat(n[6]) * Stave.unitSize);
        // The text "QQ" is read as no annotations.
        List<TextNonMidi> texts = n[9].equals("QQ") ? null : TextNonMidi.deserializeList(n[9]);
        Object value = decodeValue(n[3]);
        // The fields go to addNote in the order kind, value, voice, position, pitch, draw
        // commands, texts and chord flag.
        Notation notation = stave.addNote(Integer.parseInt(n[1]), value, Integer.parseInt(n[2]), position, Integer.parseInt(n[4]),
                Notation.parseDecorations(n[8]), texts, Boolean.parseBoolean(n[7]), false, true, true, null);
        // A key change is queued for its bar again, as Stave.addNote queues a time signature, so that a stave filled later takes it.
        if(notation.kind == 10100)
            Score.putKeySignature(notation.getBarIndex(notation), new KeySignatureNonMidi(((KeySignature) value).getScale(), ((KeySignature) value).getFifths()));
    }

    /**
     * The notes of a track of another program as {start, end, pitch} in score ticks, starts and
     * ends moved to the nearest sixteenth, and last {count of note events that could not be paired}.
     */
    private static ArrayList<int[]> readNotes(Track track, int fileResolution)
    {
        ArrayList<int[]> notes = new ArrayList<int[]>();
        Map<Integer, Long> starts = new HashMap<Integer, Long>();
        int unpaired = 0;
        // A sixteenth note in score ticks.
        long grid = Score.getScoreResolution() / 4;
        for(MidiEvent event : track.getEvents())
        {
            if(! (event instanceof NoteOnEvent || event instanceof NoteOffEvent))
                continue;
            ChannelEvent note = (ChannelEvent) event;
            // For example, with a file resolution of 96 and a score resolution of 480, the grid is
            // 120. Tick 50 scales to 250, and 250 / 120 rounds to 2, giving 240.
            long tick = Math.round(event.getTick() * (double) Score.getScoreResolution() / fileResolution / grid) * grid;
            // The same pitch on different channels is tracked separately.
            int key = note.channel * 128 + note.data1;
            if(event instanceof NoteOnEvent && note.data2 > 0)
                unpaired += starts.put(key, tick) != null ? 1 : 0;
            else if(starts.containsKey(key))
            {
                long start = starts.remove(key);
                // A note whose rounded end doesn't pass its start is kept one sixteenth long.
                notes.add(new int[]{(int) start, (int) Math.max(tick, start + grid), note.data1});
            }
            else
                unpaired++;
        }
        Collections.sort(notes, new Comparator<int[]>()
        {
            @Override
            public int compare(int[] a, int[] b)
            {
                // Notes are ordered by start, then by pitch, so placeNotes sees the notes of a
                // chord next to each other.
                return a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[2], b[2]);
            }
        });
        // Appended last, so the caller must remove it before using the notes. Starts never closed
        // count as unpaired too.
        notes.add(new int[]{unpaired + starts.size()});
        return notes;
    }

    /**
     * Lays the imported notes out on their staves: chords of the notes that start together, rests
     * in the gaps, values split at beats and bar lines and tied across them, each tick at one x on
     * every stave. Returns the number of notes past the free edition's last bar.
     */
    private static int placeNotes(ArrayList<Stave> staves, ArrayList<ArrayList<int[]>> notes, TimeSignature time)
    {
        int barTicks = time.numerator * Score.getScoreResolution() * 4 / time.denominator;
        // End ticks are capped at lastBar * barTicks.
        int lastBar = -AppState.maxBars - 1;
        int dropped = 0;
        // Per stave, what sounds from each tick: the pitches (none for a rest) and the length.
        ArrayList<TreeMap<Integer, int[]>> pieces = new ArrayList<TreeMap<Integer, int[]>>();
        TreeMap<Integer, Float> widths = new TreeMap<Integer, Float>();
        int total = barTicks;
        for(ArrayList<int[]> staveNotes : notes)
            for(int[] note : staveNotes)
                total = Math.max(total, Math.min(note[1], lastBar * barTicks));
        total = (total + barTicks - 1) / barTicks * barTicks;
        for(ArrayList<int[]> staveNotes : notes)
        {
            TreeMap<Integer, int[]> staveValues = new TreeMap<Integer, int[]>();
            int tick = 0;
            for(int i = 0; i < staveNotes.size(); )
            {
                int start = staveNotes.get(i)[0];
                int end = Integer.MAX_VALUE;
                ArrayList<Integer> pitches = new ArrayList<Integer>();
                // Notes with the same start form one chord, which ends with its shortest note.
                for(; i < staveNotes.size() && staveNotes.get(i)[0] == start; i++)
                {
                    pitches.add(staveNotes.get(i)[2]);
                    end = Math.min(end, staveNotes.get(i)[1]);
                }
                // A chord also ends where the next chord starts, so the pieces of one stave never
                // overlap.
                if(i < staveNotes.size())
                    end = Math.min(end, staveNotes.get(i)[0]);
                // Each pitch of a chord cut at the cap counts toward the returned total.
                if(end > lastBar * barTicks)
                {
                    dropped += pitches.size();
                    end = lastBar * barTicks;
                }
                if(start >= end)
                    continue;
                // Fills the gap since the last chord with rests; split adds nothing when tick
                // equals start.
                split(staveValues, tick, start, new int[0], barTicks, time);
                int[] chord = new int[pitches.size()];
                for(int p = 0; p < chord.length; p++)
                    chord[p] = pitches.get(p);
                split(staveValues, start, end, chord, barTicks, time);
                tick = end;
            }
            // Rests run on to total, so each stave covers the same span.
            split(staveValues, tick, total, new int[0], barTicks, time);
            pieces.add(staveValues);
            // Each start tick becomes one column, as wide as the widest value at that tick on any
            // stave, which lines the staves up.
            for(Map.Entry<Integer, int[]> piece : staveValues.entrySet())
            {
                float width = Notation.widthOf(0, piece.getValue()[0]);
                widths.put(piece.getKey(), Math.max(width, widths.containsKey(piece.getKey()) ? widths.get(piece.getKey()) : 0f));
            }
        }
        float x = 0f;
        // Placement starts after the rightmost time signature in the first voice of any of these
        // staves.
        for(Stave stave : staves)
            for(Notation n : stave.bars.get(0).values())
                if(n.kind == 10200)
                    x = Math.max(x, n.position.x + n.width);
        float barLineWidth = Notation.widthOf(10310, 10311);
        for(Map.Entry<Integer, Float> column : widths.entrySet())
        {
            int tick = column.getKey();
            for(int s = 0; s < staves.size(); s++)
            {
                Stave stave = staves.get(s);
                int[] piece = pieces.get(s).get(tick);
                // A bar line goes on every stave, numbered -(tick / barTicks) - 1, so the first
                // one, at tick barTicks, gets -2. A stave with mode 10 places it one unit higher.
                if(tick % barTicks == 0 && tick > 0)
                    stave.addNote(10310, 10311, 0, new PointF(x, stave.mode == 10 ? stave.staveY - Stave.unitSize : stave.staveY), -1,
                            new ArrayList<Integer>(Collections.singletonList(-(tick / barTicks) - 1)), null, false, false, false, false, null);
                float noteX = x + (tick % barTicks == 0 && tick > 0 ? barLineWidth : 0f);
                if(piece == null)
                    continue;
                // A piece with no pitches is a rest, placed with value 500 plus its code.
                if(piece.length == 2)
                    stave.addNote(500, 500 + piece[0], 0, new PointF(noteX, stave.staveY), -1, null, null, false, false, false, false, null);
                for(int p = 2; p < piece.length; p++)
                {
                    ArrayList<Integer> ties = new ArrayList<Integer>();
                    // Flag 1 (tied from the piece before) becomes 10501 and flag 2 (tied to the
                    // next) becomes 10500, the draw codes writeScore follows to join tied notes.
                    if((piece[1] & 1) != 0)
                        ties.add(10501);
                    if((piece[1] & 2) != 0)
                        ties.add(10500);
                    float y = stave.getYForMidiNumber(piece[p], stave.getPrecedingKeySignatureInLayer(0, noteX));
                    // A pitch that gets a negative y from getYForMidiNumber is counted as dropped
                    // instead of placed.
                    if(y < 0)
                    {
                        dropped++;
                        continue;
                    }
                    // The chord flag is set on each pitch after the first.
                    stave.addNote(0, piece[0], 0, new PointF(noteX, y), piece[p],
                            ties.isEmpty() ? null : ties, null, p > 2, false, true, false, null);
                }
            }
            // x moves past this tick's bar line, if any, and the widest value in the column.
            x += (tick % barTicks == 0 && tick > 0 ? barLineWidth : 0f) + column.getValue();
        }
        // A closing bar line goes at total on every stave.
        for(Stave stave : staves)
            stave.addNote(10310, 10311, 0, new PointF(x, stave.mode == 10 ? stave.staveY - Stave.unitSize : stave.staveY), -1,
                    new ArrayList<Integer>(Collections.singletonList(-(total / barTicks) - 1)),
                    null, false, false, false, false, null);
        return dropped;
    }

    /**
     * Adds the values from start to end to pieces as {value code, tie flags (1 tied from the one
     * before, 2 tied to the next), pitches...}, split at bar lines and beats.
     */
    private static void split(TreeMap<Integer, int[]> pieces, int start, int end, int[] pitches, int barTicks, TimeSignature time)
    {
        int tick = start;
        while(tick < end)
        {
            // The end of the bar that tick lies in; each pass handles at most one bar.
            int barEnd = (tick / barTicks + 1) * barTicks;
            for(int code : Notation.splitDuration(Math.min(end, barEnd) - tick, null, time, tick % barTicks, true))
            {
                int[] piece = new int[2 + pitches.length];
                piece[0] = code;
                int length = Notation.sizeOf(0, code);
                // Rests carry no tie flags. For a note from 1440 to 2400 with 1920 ticks to a bar,
                // the piece at 1440 gets 2 and the piece at 1920 gets 1, and a piece in the middle
                // of a longer note gets 3.
                piece[1] = pitches.length == 0 ? 0 : (tick > start ? 1 : 0) | (tick + length < end ? 2 : 0);
                System.arraycopy(pitches, 0, piece, 2, pitches.length);
                pieces.put(tick, piece);
                tick += length;
            }
            // Stops when the codes from splitDuration fall short of both the bar end and end; with
            // an empty list of codes, tick doesn't move, so without this the loop would never end.
            if(tick < barEnd && tick < end)
                break;
        }
    }
}
