// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: a note-on message with a velocity above 0.
package unnamed;

public class NoteOnEvent extends ChannelEvent
{
    public NoteOnEvent(long tick, int channel, int noteNumber, int velocity)
    {
        super(tick, 0L, NOTE_ON, channel, noteNumber, velocity);
    }
}
