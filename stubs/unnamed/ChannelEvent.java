// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: a channel voice message (note, controller, program,
// pitch bend...).
package unnamed;

public class ChannelEvent extends MidiEvent
{
    public static final int NOTE_OFF = 0x8;
    public static final int NOTE_ON = 0x9;
    public static final int PROGRAM_CHANGE = 0xC;

    /** Upper four bits of the status byte, 0x8 to 0xE. */
    protected final int type;
    protected final int channel;
    protected final int data1;
    protected final int data2;

    public ChannelEvent(long tick, long delta, int type, int channel, int data1, int data2)
    {
        super(tick, delta);
        this.type = type;
        this.channel = channel;
        this.data1 = data1;
        this.data2 = data2;
    }

    /** Program change and channel pressure carry one data byte, the others two. */
    static int dataLength(int type)
    {
        return (type == PROGRAM_CHANGE || type == 0xD) ? 1 : 2;
    }

    @Override
    protected byte[] getBytes()
    {
        byte status = (byte) ((type << 4) | (channel & 0x0F));
        if(dataLength(type) == 1)
            return new byte[]{status, (byte) data1};
        return new byte[]{status, (byte) data1, (byte) data2};
    }
}
