package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/** The app's own code between Scores and MIDI files. */
public class MidiUtils
{
    /** Milliseconds per tick at bpm quarter notes per minute and ppq ticks per quarter note. */
    public static double computeTickRate(float bpm, int ppq)
    {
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
            return null;
        }
    }

    /** Reads the MIDI file at path into the Score, for the task that opens it. */
    public static void writeMidi(String path, CreateScoreFromFileTask task)
    {
        throw new UnsupportedOperationException("gap");
    }

    /** Writes score as the MIDI file fileName in the score directory. */
    public static void writeScore(String fileName, Score score)
    {
        throw new UnsupportedOperationException("gap");
    }
}
