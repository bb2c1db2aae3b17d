// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: one MTrk chunk of a MIDI file.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The events of one track, kept in tick order (events on the same tick keep their order). */
public class Track
{
    private final ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();
    /** Tick of the end-of-track event, which is not kept among the events. */
    private long endTick = 0L;

    public List<MidiEvent> getEvents()
    {
        return events;
    }

    public int getEventCount()
    {
        return events.size();
    }

    /** Adds an event after every event whose tick is not later than its own. */
    public void insertEvent(MidiEvent event)
    {
        int low = 0;
        int high = events.size();
        while(low < high)
        {
            int middle = (low + high) >>> 1;
            if(events.get(middle).getTick() <= event.getTick())
                low = middle + 1;
            else
                high = middle;
        }
        events.add(low, event);
    }

    public void setEndTick(long endTick)
    {
        this.endTick = endTick;
    }

    /** The tick where the track ends: its end-of-track event, or its last event if later. */
    public long getLengthInTicks()
    {
        long last = events.isEmpty() ? 0L : events.get(events.size() - 1).getTick();
        return Math.max(endTick, last);
    }

    /** The whole MTrk chunk: header, length, the events with their delta times, end of track. */
    byte[] toChunk() throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        long previousTick = 0L;
        for(MidiEvent event : events)
        {
            event.delta = event.getTick() - previousTick;
            previousTick = event.getTick();
            body.write(variableLength(event.delta));
            body.write(event.getBytes());
        }
        body.write(variableLength(getLengthInTicks() - previousTick));
        body.write(new byte[]{(byte) 0xFF, 0x2F, 0x00});

        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write(new byte[]{'M', 'T', 'r', 'k'});
        MidiFile.writeInt(chunk, body.size(), 4);
        body.writeTo(chunk);
        return chunk.toByteArray();
    }

    /** A MIDI variable-length quantity: 7 bits a byte, high bit set on all but the last. */
    static byte[] variableLength(long value)
    {
        int count = 1;
        while((value >>> (7 * count)) != 0 && count < 4)
            count++;
        byte[] bytes = new byte[count];
        for(int i = 0; i < count; i++)
        {
            int shift = 7 * (count - 1 - i);
            bytes[i] = (byte) (((value >>> shift) & 0x7F) | (i < count - 1 ? 0x80 : 0));
        }
        return bytes;
    }
}
