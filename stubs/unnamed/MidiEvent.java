// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: the base of every event in a Track.
package unnamed;

/**
 * One event of a track: its absolute tick and the delta to the event before it. Subclasses give
 * the bytes written after the delta time.
 */
public abstract class MidiEvent
{
    protected long tick;
    protected long delta;

    protected MidiEvent(long tick, long delta)
    {
        this.tick = tick;
        this.delta = delta;
    }

    public long getTick()
    {
        return tick;
    }

    /** The status byte and data of this event, as written after its delta time. */
    protected abstract byte[] getBytes();

    /** Bytes of a meta event: 0xFF, its type, the data length, then the data bytes. */
    protected static byte[] metaBytes(int type, int... data)
    {
        byte[] bytes = new byte[3 + data.length];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) type;
        bytes[2] = (byte) data.length;
        for(int i = 0; i < data.length; i++)
            bytes[3 + i] = (byte) data[i];
        return bytes;
    }
}
