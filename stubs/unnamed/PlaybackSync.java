// Stand-in for the outside MIDI file library (a standard MIDI file reader/writer) that can't be
// had here. Written from the app's own calls: a clock that walks the events of a MidiFile in tick
// order at the file's tempo and tells its listeners, without making any sound.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSync
{
    private final int resolution;
    /** All events of all tracks in tick order. */
    private final Track merged = new Track();
    private final List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
    private final List<Class<? extends MidiEvent>> listenerClasses = new ArrayList<Class<? extends MidiEvent>>();
    private Thread thread;

    public PlaybackSync(MidiFile midiFile)
    {
        resolution = midiFile.getResolution();
        for(Track track : midiFile.getTracks())
            for(MidiEvent event : track.getEvents())
                merged.insertEvent(event);
    }

    /** Listener is called for every event that is an instance of eventClass. */
    public synchronized void addListener(PlaybackListener listener, Class<? extends MidiEvent> eventClass)
    {
        listeners.add(listener);
        listenerClasses.add(eventClass);
    }

    /**
     * Starts walking from the first event at or after seekTick, with the clock at startMs
     * milliseconds into the file, and ends after the last event at or before lengthTicks. A walk
     * already running is ended first without telling the listeners.
     */
    public synchronized void start(final long seekTick, final int startMs, final int lengthTicks)
    {
        halt();
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                walk(seekTick, startMs, lengthTicks);
            }
        }, "PlaybackSync");
        thread.start();
    }

    public void pause()
    {
        if(halt())
            for(PlaybackListener listener : listenersCopy())
                listener.onPause(true);
    }

    public void stop()
    {
        if(halt())
            for(PlaybackListener listener : listenersCopy())
                listener.onStop(false);
    }

    /** Ends the running walk, if any; returns whether one was running. */
    private synchronized boolean halt()
    {
        Thread running = thread;
        thread = null;
        if(running == null)
            return false;
        running.interrupt();
        return true;
    }

    private synchronized List<PlaybackListener> listenersCopy()
    {
        return new ArrayList<PlaybackListener>(listeners);
    }

    private void walk(long seekTick, int startMs, int lengthTicks)
    {
        long startNanos = System.nanoTime();
        double ms = 0.0;
        long previousTick = 0L;
        double msPerTick = MidiUtils.computeTickRate(120f, resolution);
        for(MidiEvent event : merged.getEvents())
        {
            if(event.getTick() > lengthTicks)
                break;
            ms += (event.getTick() - previousTick) * msPerTick;
            previousTick = event.getTick();
            if(event instanceof Articulation)
                msPerTick = MidiUtils.computeTickRate(((Articulation) event).getBpm(), resolution);
            if(event.getTick() < seekTick)
                continue;

            long waitMs = Math.round(ms) - startMs - (System.nanoTime() - startNanos) / 1000000L;
            try
            {
                if(waitMs > 0)
                    Thread.sleep(waitMs);
            }
            catch(InterruptedException e)
            {
                return;
            }
            if(Thread.currentThread() != runningThread())
                return;
            dispatch(event, Math.round(ms));
        }
        synchronized(this)
        {
            if(thread != Thread.currentThread())
                return;
            thread = null;
        }
        for(PlaybackListener listener : listenersCopy())
            listener.onStop(true);
    }

    private synchronized Thread runningThread()
    {
        return thread;
    }

    private void dispatch(MidiEvent event, long ms)
    {
        List<PlaybackListener> targets = new ArrayList<PlaybackListener>();
        synchronized(this)
        {
            for(int i = 0; i < listeners.size(); i++)
                if(listenerClasses.get(i).isInstance(event))
                    targets.add(listeners.get(i));
        }
        for(PlaybackListener listener : targets)
            listener.onEvent(event, ms);
    }
}
