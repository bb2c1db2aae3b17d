// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: a note-off message (a note-on of velocity 0 is read
// as one too).
package unnamed;

public class NoteOffEvent extends ChannelEvent
{
    public NoteOffEvent(long tick, int channel, int noteNumber, int velocity)
    {
        super(tick, 0L, NOTE_OFF, channel, noteNumber, velocity);
    }
}
