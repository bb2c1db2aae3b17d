/*
 * Plays a MIDI file through MediaPlayer while a PlaybackSync clock reports note events, so the
 * score view can scroll to each note's point. MidiPlayer is a lazily created singleton, and its
 * static fields seekTick, startPosition, scoreLength and playbackClock are shared by the playback
 * task and by the static pause and stop methods. playScore2 writes the score to a temporary file,
 * works out the start offset from the playFromBar preference, and starts a PlayMidiFileTask. That
 * task finds the seek tick and builds the clock before running, then loops in the background until
 * the player is released. stopPlaying2 releases the player, stops the clock, abandons audio focus
 * and clears the Settings flags.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.ScoreActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MidiPlayer
{
    /**
     * Created by getInstance; playMidiFile2 calls instance directly, so getInstance must have run
     * before it.
     */
    public static MidiPlayer instance = null;
    private AudioManager audioManager;
    private boolean focusAbandoned = false;

    public MediaPlayer mediaPlayer;
    /**
     * The tick the clock starts from. onPreExecute sets it, and onEvent moves it to each note
     * reached, so a resume in pauseScore2 restarts from the last event.
     */
    private static long seekTick = 0L;
    /**
     * The millisecond offset given to both the player and the clock; onEvent overwrites it with
     * the time of the last event.
     */
    private static int startPosition;
    /**
     * Replaced by getTotalTicks in onPreExecute before the clock starts; the initial value equals
     * that method's default.
     */
    private static int scoreLength = 1000000;

    private PointF lastPoint = new PointF(200, 200);
    /**
     * Map from note tick to view point. The task constructor re-reads it because
     * Settings.pointsByTick may have been replaced since this object was built.
     */
    private Map<Long, PointF> notePoints = Settings.pointsByTick;
    /**
     * Static so that pauseScore2 can pause and restart the clock of the running task; each
     * startClock replaces it.
     */
    private static PlaybackSync playbackClock;
    private static ScoreActivity activity;

    public static MidiPlayer getInstance()
    {
        if(instance == null)
            instance = new MidiPlayer();
        return instance;
    }

    private void startPlayback(ScoreActivity activity, String filename, int startPosition)
    {
        // Does nothing when the name is null, 4 characters or fewer, missing from disk, or the
        // activity is null; Settings flags stay as the caller set them.
        if((filename != null) && (filename.length() > 4))
            if(ScoreAppUtil.scoreFileExists(filename))
                if(activity != null)
                {
                    MidiPlayer.activity = activity;
                    PlayMidiFileTask task = new PlayMidiFileTask(activity, filename, startPosition);
                    // The task cancels itself in its constructor when the file cannot be loaded,
                    // so a failed load goes to stopPlaying2 instead of running.
                    if(! task.isCancelled())
                        task.execute(new Void[0]);
                    else
                        stopPlaying2(false);
                }
    }

    public MidiPlayer() {}

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Losing focus, whether temporarily or permanently, stops playback instead of pausing
            // it; regaining focus starts nothing again.
            switch(focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Settings.playing = false;
                    stopPlaying2(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Settings.playing = false;
                    stopPlaying2(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Raw AsyncTask: parameters, progress and result are cast to Void[], Integer[] and Boolean in
     * the overrides below.
     */
    class PlayMidiFileTask extends AsyncTask implements PlaybackListener
    {
        private String fileName;
        private MidiFile midiFile;

        public PlayMidiFileTask(ScoreActivity activity, String fileName, int startPosition)
        {
            this.fileName = fileName;
            MidiFile midiFile;
            try
            {
                // The name is resolved against the score directory, so fileName is relative;
                // playInBackground builds the same path for the player.
                midiFile = new MidiFile(new File(ScoreAppUtil.getScoreDirectory().getAbsolutePath(), fileName));
            }
            catch(FileNotFoundException e)
            {
                Log.e("MidiAudio", "PlayMidiFileTask constructor :: FileNotFoundException = " + e);
                midiFile = null;
            }
            catch(IOException e)
            {
                Log.e("MidiAudio", "PlayMidiFileTask constructor :: IOException = " + e);
                midiFile = null;
            }
            if(midiFile != null)
            {
                this.midiFile = midiFile;
                MidiPlayer.startPosition = startPosition;
                notePoints = Settings.pointsByTick;
            }
            else
            {
                String title = "Error preparing for playback.";
                String messageLine1 = "There has been an error getting the file for playback.";
                String messageLine2 = "Please try again.";
                ScoreAppUtil.showMessageDialog(title, messageLine1, messageLine2);
                // Cancelling before execute makes startPlayback skip the task and call
                // stopPlaying2.
                cancel(true);
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return playInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onResult((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] progress)
        {
            updateProgress((Integer[]) progress);
        }

        @Override
        protected void onPreExecute()
        {
            OptionsView.clearSelection2();
            if(Settings.optionsView != null)
                Settings.optionsView.redraw();

            // The seek and the clock are set up only when play-from-bar is enabled and seeking is
            // allowed; otherwise this run creates no new clock and sends no view updates.
            if(Settings.playFromBarEnabled && (! Settings.seekDisabled))
            {
                if(startPosition > 0)
                {
                    int ticksPerQuarter = midiFile.getResolution();
                    float tempo = getTempo(midiFile);
                    double tickRate = MidiUtils.computeTickRate(tempo, ticksPerQuarter);

                    // Dividing the millisecond offset by tickRate gives a tick; for example,
                    // startPosition 3000 with tickRate 1.5 gives myTick 2000.
                    long myTick = Math.round(startPosition / tickRate);
                    Set<Long> tickSet = notePoints.keySet();
                    Iterator<Long> iterator = tickSet.iterator();
                    Long closestTick = Long.MAX_VALUE;

                    // seek to the nearest note tick at or after the start position
                    seekTick = myTick;
                    // Picks the smallest note tick at or after myTick. Example: myTick 2000 with
                    // note ticks {1920, 2040, 2400} gives seekTick 2040; if no tick is that late,
                    // seekTick stays 2000.
                    while (iterator.hasNext())
                    {
                        Long tick = iterator.next();

                        if(tick >= myTick)
                        {
                            if((tick - myTick) < closestTick)
                            {
                                closestTick = tick - myTick;
                                seekTick = tick;
                            }
                        }
                    }

                    scoreLength = getTotalTicks(midiFile);
                }
                else
                {
                    seekTick = 0L;
                    scoreLength = getTotalTicks(midiFile);
                }

                startClock();

                // Scrolls to the starting note at once, before the audio begins.
                if((notePoints != null) && notePoints.containsKey(seekTick))
                {
                    lastPoint = notePoints.get(seekTick);
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPDATE_VIEW, lastPoint));
                }
            }
        }

        protected Boolean playInBackground(Void... params)
        {
            try
            {
                // Does nothing when a player is already playing, but still returns true.
                if(! isPlaying2())
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaplayer)
                        {
                            stopPlaying2(false);
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                        {
                            Log.e("MidiAudio", "doInBackground() :: onError() - MediaPlayer = " + mediaPlayer + " :: what = " + what + " :: extra = " + extra);
                            return false;
                        }
                    });
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
                    {
                        @Override
                        public boolean onInfo(MediaPlayer mp, final int what, final int extra)
                        {
                            return false;
                        }
                    });
                    mediaPlayer.setDataSource(ScoreAppUtil.getScoreDirectory() + "/" + fileName);
                    // prepare is synchronous on this background thread, so seekTo and start follow
                    // only once the file is ready.
                    mediaPlayer.prepare();
                    if(startPosition > 0)
                        mediaPlayer.seekTo(startPosition);
                    audioManager = (AudioManager) Settings.context.getSystemService(Context.AUDIO_SERVICE);
                    int focusRequest = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if(focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    {
                        focusAbandoned = false;

                        if(Settings.playFromBarEnabled && (! Settings.seekDisabled))
                        {
                            // The clock starts with the same tick and millisecond offset used for
                            // the player's seek, so its events line up with the audio.
                            playbackClock.start(seekTick, startPosition, scoreLength);
                            Settings.playbackActive = true;
                        }
                        mediaPlayer.start();
                        // Spins with no sleep until stopPlaying2 sets mediaPlayer to null.
                        // Clearing Settings.playing elsewhere, for example in stopMidiAudio2,
                        // cancels the task here, and the cancel check then releases the player.
                        while(mediaPlayer != null)
                        {
                            if(! Settings.playing)
                                cancel(false);

                            if(isCancelled())
                                stopPlaying2(false);
                        }
                    }
                    else
                        Log.e("MidiAudio", "doInBackground() :: AudioManager.AUDIOFOCUS_REQUEST_FAILED = " + AudioManager.AUDIOFOCUS_REQUEST_FAILED);
                }
            }
            catch(Exception e)
            {
                // Any exception cancels the task; cancel(false) makes isCancelled true, so
                // stopPlaying2 always runs here.
                Log.e("MidiAudio", "PlayMidiFileTask() :: Exception playing audio file where filename = " + fileName + " - Fix if this is really a playing related Exception and not a View related Exception!!!");
                Log.e("MidiAudio", e.getMessage(), e);
                cancel(false);
                if(isCancelled())
                    stopPlaying2(false);
            }
            // Returns true on every path; onResult ignores the value.
            return true;
        }

        protected void updateProgress(Integer... progress)
        {
            // Runs on the UI thread. Only ticks that are in the map and not before seekTick move
            // the view.
            if(Settings.playFromBarEnabled && (! Settings.seekDisabled))
            {
                long currentTick = progress[0];
                if((notePoints != null) && (notePoints.containsKey(currentTick)) && (currentTick >= seekTick))
                {
                    lastPoint = notePoints.get(currentTick);
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPDATE_VIEW, lastPoint));
                }
            }
        }

        protected void onResult(Boolean result)
        {
        }

        @Override
        protected void onCancelled()
        {
            stopPlaying2(false);
        }

        public void startClock()
        {
            // Builds a new clock for this file; the task listens only for NoteOnEvent.
            playbackClock = new PlaybackSync(midiFile);
            playbackClock.addListener(this, NoteOnEvent.class);
        }

        @Override
        public void onStop(boolean finished) {}

        @Override
        public void onEvent(MidiEvent event, long ms)
        {
            // A resume after a pause starts the clock again from the last event reached.
            seekTick = event.getTick();
            startPosition = (int) ms;
            // The tick is narrowed to int to go through publishProgress, and updateProgress widens
            // it back to a long map key.
            publishProgress(new Integer[]{(int) event.getTick()});
        }

        @Override
        public void onPause(boolean requested) {}

    }

    public boolean isPlaying2()
    {
        // Returns false when there is no player or when the query throws.
        boolean isPlaying = false;
        if(mediaPlayer != null)
            try
            {
                isPlaying = mediaPlayer.isPlaying();
            }
            catch(Exception e)
            {
                Log.e("MidiAudio", "Exception while isPlaying()", e);
            }
        return isPlaying;
    }

    public void stopPlaying2(boolean keepScoreScrollerReference)
    {
        // May run several times for one playback (completion, cancel, the loop, focus loss). The
        // player is nulled after release, and focusAbandoned limits abandonAudioFocus to one call
        // per granted request.
        if(mediaPlayer != null)
            try
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            catch(Exception e)
            {
                Log.e("MidiAudio", "Exception while stopping playback", e);
            }

        if(playbackClock != null)
        {
            playbackClock.stop();
            Settings.playbackActive = false;
        }

        if(audioManager != null)
            if(! focusAbandoned)
            {
                audioManager.abandonAudioFocus(audioFocusListener);
                focusAbandoned = true;
            }

        Settings.playing = false;
        Settings.paused = false;

        try
        {
            if(Settings.optionsView != null)
            {
                OptionsView.clearSelection2();
                Settings.optionsView.redraw();
            }
        }
        catch(Exception e)
        {
            Log.e("MidiAudio", "stopPlaying() :: Exception while refreshing the Options that we are ignoring...");
        }

        // Asks the activity to rebuild its options menu now that the playing and paused flags are
        // cleared.
        if(Settings.currentActivity != null)
            Settings.currentActivity.invalidateOptionsMenu();
    }

    public static void stopMidiAudio2()
    {
        // Only stops the player and clears flags. The background loop then sees Settings.playing
        // false, cancels, and calls stopPlaying2, which releases the player.
        Settings.playing = false;
        Settings.paused = false;

        if((instance != null) && (instance.mediaPlayer != null))
            try
            {
                instance.mediaPlayer.stop();
            }
            catch(IllegalStateException e)
            {
                Log.e("MidiAudio", "stopMidiAudio() :: IllegalStateException caught! e = " + e.getMessage());
            }
    }

    public static void playScore2(Score score)
    {
        if(score == null)
        {
            Log.e("MidiAudio", "playScore() :: score was null. Fix!!!");
            String title = "Score could not be played.";
            String messageLine1 = "There was a technical error. We apologize for the inconvenience.";
            String messageLine2 = "Please try again.";
            ScoreAppUtil.showMessageDialog(title, messageLine1, messageLine2);
        }
        else
        {
            // Any old playback file is deleted first, so the scoreFileExists check below reports
            // whether this write succeeded.
            File resouznPlaybackMidiFile = new File(ScoreAppUtil.getScoreDirectory() + "/velmefen_playback.mid");
            if(resouznPlaybackMidiFile.exists())
                resouznPlaybackMidiFile.delete();

            Settings.canWriteMidi = false;
            // Cleared before writeScore; the bar lookup further down reads whatever the write
            // leaves in it.
            Score.barLineStarts.clear();
            String filenameOfTempScoreFile = "velmefen_playback.mid";
            MidiUtils.writeScore(filenameOfTempScoreFile, score);
            Settings.canWriteMidi = true;

            if(ScoreAppUtil.scoreFileExists(filenameOfTempScoreFile))
            {
                // When not locked, an idle player starts playback and any playing or paused state
                // stops it instead, so repeated calls toggle.
                if(Settings.playbackLocked == false)
                {
                    if(!Settings.playing && !Settings.paused)
                    {
                        // warn the user if their volume setting is too loud or too soft
                        AudioManager audioManager = (AudioManager) Settings.context.getSystemService(Context.AUDIO_SERVICE);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Example: with maxVolume 15, volumes 0 to 2 (at most 2.25) get the soft
                        // warning and 13 to 15 (at least 12.75) the loud one.
                        if(currentVolume <= (0.15f * maxVolume))
                        {
                            String volumeTooSoftMessage = "Your device's volume is off or soft. Consider increasing your device's volume.";
                            ScoreAppUtil.showToast(volumeTooSoftMessage, -1, false);
                        }
                        else if(currentVolume >= (maxVolume - (0.15f * maxVolume)))
                        {
                            String volumeTooLoudMessage = "Your device's volume is loud. Consider decreasing your device's volume to avoid possible hearing damage.";
                            ScoreAppUtil.showToast(volumeTooLoudMessage, -1, true);
                        }

                        Settings.playing = true;
                        Settings.paused = false;

                        OptionsView.clearSelection2();
                        Settings.optionsView.redraw();

                        Settings.optionsView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ScoreActivity.optionsScroller.smoothScrollTo(ScoreActivity.optionsScroller.getScrollX() + 5, 50);
                            }
                        });

                        // Bar numbers are negative, so a preference at or above barCount names a
                        // bar inside the score. Example: last bar line -8 and preference -3 give
                        // bar -3; a preference of -10 leaves -1, the first bar.
                        int barCount = Score.getLastBarLineNumber();

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Settings.optionsView.getContext());
                        int requestedStartingBar = -1;
                        if(sharedPreferences.getInt("playFromBar", Settings.defaultPlayFromBar) >= barCount)
                            requestedStartingBar = sharedPreferences.getInt("playFromBar", Settings.defaultPlayFromBar);

                        // Without key states the offset comes from getOffsetMillis; otherwise it
                        // is the bar line's tick converted to milliseconds. Both subtract 50, for
                        // example 2000 gives 1950, and a negative result is clamped to 0 in the
                        // call below.
                        int startingPositionMillis = 0;
                        if(Score.keyStates.isEmpty())
                            startingPositionMillis = Score.getOffsetMillis(requestedStartingBar) - 50;
                        else
                        {
                            if(Score.barLineStarts.get(requestedStartingBar) != null)
                                startingPositionMillis = Score.ticksToMillis(Score.barLineStarts.get(requestedStartingBar)) - 50;
                        }

                        MidiPlayer.getInstance().startPlayback((ScoreActivity) Settings.currentActivity, filenameOfTempScoreFile, startingPositionMillis >= 0 ? startingPositionMillis : 0);
                        Settings.playbackMode = Settings.defaultPlaybackMode;

                        // write for the save
                        filenameOfTempScoreFile = "velmefen_working.mid";
                        // After playback starts, the same score is written again to the working
                        // file.
                        MidiUtils.writeScore(filenameOfTempScoreFile, score);
                    }
                    else if(Settings.playing && !Settings.paused)
                    {
                        stopMidiAudio2();
                    }
                    else if(Settings.playing && Settings.paused)
                    {
                        stopMidiAudio2();
                    }
                    else if(!Settings.playing && Settings.paused)
                    {
                        stopMidiAudio2();
                    }
                }
            }
            else
            {
                String toastMessage = "Your score could not be saved prior to playing it due to a technical difficulty. Please try again.";
                ScoreAppUtil.showToast(toastMessage, -1, true);
            }
        }
    }

    public static void pauseScore2()
    {
        // Does nothing while playback is locked; after the toggle, a clock is stopped whenever
        // Settings.playing is false.
        if(!Settings.playbackLocked)
        {
            if((Settings.playing) || (Settings.paused))
            {
                // Toggles: playing and not paused pauses the player and clock; playing and paused
                // resumes both, the clock from the last event it reached; paused but not playing
                // stops the player.
                if((Settings.playing) && (!Settings.paused))
                {
                    Settings.paused = true;
                    Settings.optionsView.redraw();
                    if((instance != null) && (instance.mediaPlayer != null))
                        try
                        {
                            instance.mediaPlayer.pause();
                        }
                        catch(IllegalStateException e)
                        {
                            Log.e("MidiAudio", "pauseScore() :: IllegalStateException caught! e = " + e.getMessage());
                        }
                    if(playbackClock != null)
                    {
                        playbackClock.pause();
                        Settings.playbackActive = false;
                    }
                }
                else
                {
                    if((Settings.playing) && (Settings.paused))
                    {
                        Settings.paused = false;
                        Settings.optionsView.redraw();
                        if((instance != null) && (instance.mediaPlayer != null))
                            try
                            {
                                instance.mediaPlayer.start();
                            }
                            catch(IllegalStateException e)
                            {
                                Log.e("MidiAudio", "pauseScore() :: IllegalStateException caught! e = " + e.getMessage());
                            }
                        if(playbackClock != null)
                        {
                            playbackClock.start(seekTick, startPosition, scoreLength);
                            Settings.playbackActive = true;
                        }
                    }
                    else if((!Settings.playing) && (Settings.paused))
                    {
                        Settings.paused = false;
                        Settings.optionsView.redraw();
                        if((instance != null) && (instance.mediaPlayer != null))
                            try
                            {
                                instance.mediaPlayer.stop();
                            }
                            catch(IllegalStateException e)
                            {
                                Log.e("MidiAudio", "pauseScore() :: IllegalStateException caught! e = " + e.getMessage());
                            }
                    }
                }
            }

            // A stopped player stops the clock too.
            if((playbackClock != null) && (!Settings.playing))
            {
                playbackClock.stop();
                Settings.playbackActive = false;
            }
        }
    }

    /**
     * Chooses the bar that playback starts from, kept in the playFromBar preference as the number
     * of the bar line that the bar starts at (-1 the first bar, -2 the second, ...).
     */
    public static void showPlayFromBarDialog(Activity activity)
    {
        // Example: last bar line -5 gives 4 entries, "Bar 1" to "Bar 4", and there is always at
        // least one entry. A preference of -3 gives checked min(4, 3) - 1 = 2, that is "Bar 3",
        // while deeper preferences clamp to the last entry.
        String[] bars = new String[Math.max(1, -Score.getLastBarLineNumber() - 1)];
        for(int i = 0; i < bars.length; i++)
            bars[i] = "Bar " + (i + 1);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int checked = Math.min(bars.length, -sharedPreferences.getInt("playFromBar", Settings.defaultPlayFromBar)) - 1;
        new AlertDialog.Builder(activity).setTitle(ToolbarOption.getDescription(2002)).setSingleChoiceItems(bars, checked, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The first entry (which 0) is stored as -1, matching the negative numbering read
                // by playScore2.
                Settings.playFromBar = -(which + 1);
                sharedPreferences.edit().putInt("playFromBar", Settings.playFromBar).apply();
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Chooses the instruments left out of playback, kept in Settings.playbackSettings (true is muted). */
    public static void showMuteDialog(Activity activity)
    {
        List<InstrumentNonMidi> instruments = Score.getInstruments();
        String[] names = new String[instruments.size()];
        boolean[] muted = new boolean[names.length];
        for(int i = 0; i < names.length; i++)
        {
            // Entries are numbered from 1, and each checkbox starts from the current isMuted
            // value.
            names[i] = (i + 1) + ". " + instruments.get(i).fullName;
            muted[i] = isMuted(i);
        }
        new AlertDialog.Builder(activity).setTitle(ToolbarOption.getDescription(2003)).setMultiChoiceItems(names, muted, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                // The list may be shorter than the instrument count, so it is padded with false
                // (unmuted) until index which exists.
                while(Settings.playbackSettings.size() <= which)
                    Settings.playbackSettings.add(false);
                Settings.playbackSettings.set(which, isChecked);
            }
        }).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Whether the instrument at instrumentIndex (Score.getStaveIndex) is muted for playback. */
    public static boolean isMuted(int instrumentIndex)
    {
        // An index out of range, or an entry that is not TRUE, counts as not muted.
        return instrumentIndex >= 0 && instrumentIndex < Settings.playbackSettings.size() && Boolean.TRUE.equals(Settings.playbackSettings.get(instrumentIndex));
    }

    public static void playMidiFile2(String midiFileFilenameWithRelativePath)
    {
        // Plays the given file from its start with none of playScore2's bar lookup or lock check;
        // any playing or paused state stops playback instead.
        if(midiFileFilenameWithRelativePath != null)
        {
            if(ScoreAppUtil.scoreFileExists(midiFileFilenameWithRelativePath))
            {
                if((Settings.playing == false) && (Settings.paused == false))
                {
                    // warn the user if their volume setting is too loud or too soft
                    AudioManager audioManager = (AudioManager) Settings.context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if(currentVolume <= (0.15f * maxVolume))
                    {
                        String volumeTooSoftMessage = "Your device's volume is off or soft. Consider increasing your device's volume.";
                        ScoreAppUtil.showToast(volumeTooSoftMessage, -1, false);
                    }
                    else if(currentVolume >= (maxVolume - (0.15f * maxVolume)))
                    {
                        String volumeTooLoudMessage = "Your device's volume is loud. Consider decreasing your device's volume to avoid possible hearing damage.";
                        ScoreAppUtil.showToast(volumeTooLoudMessage, -1, true);
                    }

                    Settings.playing = true;
                    Settings.paused = false;
                    instance.startPlayback((ScoreActivity) Settings.currentActivity, midiFileFilenameWithRelativePath, 0);
                }
                else if((Settings.playing) && (!Settings.paused))
                {
                    stopMidiAudio2();
                }
                else if((Settings.playing) && (Settings.paused))
                {
                    stopMidiAudio2();
                }
                else if((!Settings.playing) && (Settings.paused))
                {
                    stopMidiAudio2();
                }
            }
            else
                Log.e("MidiAudio", "playMidiFile() :: filenameWithRelativePath = \"" + midiFileFilenameWithRelativePath + "\" could not be found. Fix!!!");
        }
        else
            Log.e("MidiAudio", "playMidiFile() :: filenameWithRelativePath was null. Fix!!!");
    }

    public static MidiFile getMidiFile2(String filenameWithRelativePath)
    {
        // Returns null when the file is missing or cannot be read; the error is only logged.
        MidiFile midiFile = null;
        try
        {
            File midiFileFromFilenameWithPath = new File(ScoreAppUtil.getScoreDirectory().getAbsolutePath(), filenameWithRelativePath);

            midiFile = new MidiFile(midiFileFromFilenameWithPath);
        }
        catch(FileNotFoundException e)
        {
            Log.e("MidiAudio", "getMidiFile() :: FileNotFoundException = " + e);
        }
        catch(IOException e)
        {
            Log.e("MidiAudio", "getMidiFile() :: IOException = " + e);
        }
        return midiFile;
    }

    // only the first track is searched for the tempo
    private float getTempo(MidiFile midiFile)
    {
        // Returns the bpm of the first Articulation in the first track, or -1 when that track has
        // none.
        float tempo = -1f;

        ArrayList<Track> allTracks = midiFile.getTracks();
        if(allTracks != null)
            for(MidiEvent midiEvent : allTracks.get(0).getEvents())
                if(midiEvent.getClass().equals(Articulation.class))
                {
                    Articulation tempArticulation = (Articulation) midiEvent;
                    return tempArticulation.getBpm();
                }

        return tempo;
    }

    private int getTotalTicks(MidiFile midiFile)
    {
        // Returns the tick length of the first Articulation found, searching the tracks in order;
        // when none is found it returns the default below.
        int ticks = 1000000;
        ArrayList<Track> allTracks = midiFile.getTracks();
        if(allTracks != null)
        {
            for(Track eachTrack : allTracks)
            {
                for(MidiEvent midiEvent : eachTrack.getEvents())
                {
                    if(midiEvent.getClass().equals(Articulation.class))
                    {
                        Articulation tempArticulation = (Articulation) midiEvent;
                        return tempArticulation.getTickLength();
                    }
                }
            }
        }
        return ticks;
    }

    private static final int MSG_UPDATE_VIEW = 1;
    /**
     * A no-argument Handler is bound to the Looper of the thread that builds MidiPlayer. Each
     * MSG_UPDATE_VIEW carries a PointF whose position is posted to sceneScroller as a scroll.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            final PointF point = (PointF) msg.obj;

            switch(msg.what)
            {
                case MSG_UPDATE_VIEW:
                    ScoreActivity.sceneScroller.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ScoreActivity.sceneScroller.scrollToPoint((int) point.x, (int) point.y);
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    };

}
