// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: reads and writes standard MIDI files (SMF type 0 or
// 1, ticks per quarter note timing).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MidiFile
{
    private int fileType;
    private int resolution;
    private final ArrayList<Track> tracks = new ArrayList<Track>();

    // read position while a file is parsed
    private byte[] bytes;
    private int position;

    /** A new type 1 file with no tracks, timed in resolution ticks per quarter note. */
    public MidiFile(int resolution)
    {
        this.fileType = 1;
        this.resolution = resolution;
    }

    public MidiFile(File file) throws FileNotFoundException, IOException
    {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try
        {
            bytes = new byte[(int) file.length()];
            in.readFully(bytes);
        }
        finally
        {
            in.close();
        }
        position = 0;
        read();
        bytes = null;
    }

    public int getFileType()
    {
        return fileType;
    }

    /** Ticks per quarter note. */
    public int getResolution()
    {
        return resolution;
    }

    public ArrayList<Track> getTracks()
    {
        return tracks;
    }

    /** The number of events in all tracks, end-of-track events not counted. */
    public int getEventCount()
    {
        int count = 0;
        for(Track track : tracks)
            count += track.getEventCount();
        return count;
    }

    public void addTrack(Track track)
    {
        tracks.add(track);
    }

    /** The tick where the longest track ends. */
    public long getLengthInTicks()
    {
        long length = 0L;
        for(Track track : tracks)
            length = Math.max(length, track.getLengthInTicks());
        return length;
    }

    public void writeToFile(File file) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'M', 'T', 'h', 'd'});
        writeInt(out, 6, 4);
        writeInt(out, fileType, 2);
        writeInt(out, tracks.size(), 2);
        writeInt(out, resolution, 2);
        for(Track track : tracks)
            out.write(track.toChunk());

        FileOutputStream fileOut = new FileOutputStream(file);
        try
        {
            out.writeTo(fileOut);
        }
        finally
        {
            fileOut.close();
        }
    }

    static void writeInt(OutputStream out, int value, int byteCount) throws IOException
    {
        for(int i = byteCount - 1; i >= 0; i--)
            out.write((value >>> (8 * i)) & 0xFF);
    }

    private void read() throws IOException
    {
        if(! "MThd".equals(readId()))
            throw new IOException("Not a MIDI file: no MThd header");
        int headerEnd = readInt(4) + position;
        fileType = readInt(2);
        int trackCount = readInt(2);
        int division = readInt(2);
        if((division & 0x8000) != 0)
            throw new IOException("SMPTE time division is not supported");
        resolution = division;
        position = headerEnd;

        while(tracks.size() < trackCount && position + 8 <= bytes.length)
        {
            String id = readId();
            int end = readInt(4) + position;
            if(end > bytes.length || end < position)
                throw new IOException("MIDI chunk runs past the end of the file");
            if(id.equals("MTrk"))
                tracks.add(readTrack(end));
            position = end;
        }

        // the tempo events carry the length of the whole file for the player
        int length = (int) getLengthInTicks();
        for(Track track : tracks)
            for(MidiEvent event : track.getEvents())
                if(event instanceof Articulation)
                    ((Articulation) event).tickLength = length;
    }

    private Track readTrack(int end) throws IOException
    {
        Track track = new Track();
        long tick = 0L;
        int runningStatus = 0;
        while(position < end)
        {
            long delta = readVariableLength();
            tick += delta;
            int status = readByte();
            if(status < 0x80)
            {
                // running status: this byte is the first data byte
                if(runningStatus == 0)
                    throw new IOException("MIDI data byte without a status at tick " + tick);
                position--;
                status = runningStatus;
            }

            if(status == 0xFF)
            {
                runningStatus = 0;
                int type = readByte();
                int length = (int) readVariableLength();
                int[] data = new int[length];
                for(int i = 0; i < length; i++)
                    data[i] = readByte();
                if(type == 0x2F)
                {
                    track.setEndTick(tick);
                    break;
                }
                track.insertEvent(metaEvent(tick, delta, type, data));
            }
            else if(status == 0xF0 || status == 0xF7)
            {
                // system exclusive data is skipped: nothing in the app uses it
                runningStatus = 0;
                int length = (int) readVariableLength();
                position += length;
            }
            else
            {
                runningStatus = status;
                int type = status >> 4;
                int channel = status & 0x0F;
                int data1 = readByte();
                int data2 = ChannelEvent.dataLength(type) == 2 ? readByte() : 0;
                MidiEvent event;
                if(type == ChannelEvent.NOTE_ON && data2 > 0)
                    event = new NoteOnEvent(tick, channel, data1, data2);
                else if(type == ChannelEvent.NOTE_ON || type == ChannelEvent.NOTE_OFF)
                    event = new NoteOffEvent(tick, channel, data1, data2);
                else
                    event = new ChannelEvent(tick, delta, type, channel, data1, data2);
                event.delta = delta;
                track.insertEvent(event);
            }
        }
        return track;
    }

    private MidiEvent metaEvent(long tick, long delta, int type, int[] data)
    {
        if(type == 0x51 && data.length == 3)
        {
            int microsecondsPerQuarter = (data[0] << 16) | (data[1] << 8) | data[2];
            return new Articulation(tick, delta, 60000000f / microsecondsPerQuarter);
        }
        if(type == 0x58 && data.length == 4)
            return new Bar(tick, delta, data[0], 1 << data[1], data[2], data[3]);
        if(type == 0x59 && data.length == 2)
            return new KeySignature(tick, delta, (byte) data[0], data[1]);
        byte[] raw = new byte[data.length];
        for(int i = 0; i < data.length; i++)
            raw[i] = (byte) data[i];
        return new MetaEvent(tick, delta, type, raw);
    }

    private int readByte() throws IOException
    {
        if(position >= bytes.length)
            throw new IOException("Unexpected end of MIDI file");
        return bytes[position++] & 0xFF;
    }

    private int readInt(int byteCount) throws IOException
    {
        int value = 0;
        for(int i = 0; i < byteCount; i++)
            value = (value << 8) | readByte();
        return value;
    }

    private String readId() throws IOException
    {
        char[] id = new char[4];
        for(int i = 0; i < 4; i++)
            id[i] = (char) readByte();
        return new String(id);
    }

    private long readVariableLength() throws IOException
    {
        long value = 0L;
        for(int i = 0; i < 4; i++)
        {
            int b = readByte();
            value = (value << 7) | (b & 0x7F);
            if((b & 0x80) == 0)
                break;
        }
        return value;
    }
}
