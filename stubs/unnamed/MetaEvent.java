// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: a meta event with no class of its own (texts, track
// names, markers...). Tempo, time and key signatures are Articulation, Bar and KeySignature.
package unnamed;

public class MetaEvent extends MidiEvent
{
    protected final int type;
    protected final byte[] data;

    public MetaEvent(long tick, long delta, int type, byte[] data)
    {
        super(tick, delta);
        this.type = type;
        this.data = data;
    }

    @Override
    protected byte[] getBytes()
    {
        byte[] length = Track.variableLength(data.length);
        byte[] bytes = new byte[2 + length.length + data.length];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) type;
        System.arraycopy(length, 0, bytes, 2, length.length);
        System.arraycopy(data, 0, bytes, 2 + length.length, data.length);
        return bytes;
    }
}
