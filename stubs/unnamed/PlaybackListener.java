// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: what a PlaybackSync tells its listeners.
package unnamed;

public interface PlaybackListener
{
    /** An event of the registered class is due; ms is its time from the start of the file. */
    void onEvent(MidiEvent event, long ms);

    /** Playback ended: finished is true at the end of the events, false after stop(). */
    void onStop(boolean finished);

    /** Playback was paused; requested is true when pause() was called. */
    void onPause(boolean requested);
}
