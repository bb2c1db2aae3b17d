/*
 * Robolectric tests of playback: a MIDI file is written and opened in the editor, and the toolbar
 * play, pause and related options are tapped. While playing, the editor writes the score to a
 * playback MIDI file, which playbackFile reads back into a short text for each track to compare.
 * Scrolling is checked against Settings.pointsByTick, which maps ticks to x positions in the
 * score. Playback state lives in static fields of Settings and MidiPlayer, so the @After method
 * stops playback and clears that state between tests. The player and the editor do work off the
 * main thread, so checks use waitFor.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppState;
import unnamed.Articulation;
import unnamed.Bar;
import unnamed.ChannelEvent;
import unnamed.MidiEvent;
import unnamed.MidiFile;
import unnamed.MidiPlayer;
import unnamed.Notation;
import unnamed.NoteOffEvent;
import unnamed.NoteOnEvent;
import unnamed.Score;
import unnamed.ScoreAppUtil;
import unnamed.Settings;
import unnamed.Stave;
import unnamed.ToolbarOption;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlaybackTest {

    /**
     * The violin's eight pitches, each held for four quarters: index i / 4 in openSong.
     */
    private static final int[] VIOLIN = {60, 62, 64, 65, 67, 69, 71, 72};
    /**
     * One pitch for each of the piano's four quarters in bar 1.
     */
    private static final int[] PIANO = {48, 52, 55, 48};
    private ScoreActivity editor;

    /** Opens a file of 8 bars at 240 quarters a minute: a violin's quarters, four a pitch, and a piano's four quarters in its first bar. */
    private void openSong() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // 480 ticks to a quarter, so quarter i starts at i * 480 and ends 480 later.
        MidiFile song = new MidiFile(480);
        Track conductor = new Track();
        conductor.insertEvent(new Articulation(0L, 0L, 240f));
        // Four-four time, so the 32 violin quarters make 8 bars.
        conductor.insertEvent(new Bar(0L, 0L, 4, 4, 24, 8));
        song.addTrack(conductor);
        for (int[] part : new int[][] {VIOLIN, PIANO}) {
            Track track = new Track();
            // Program 40 for the violin track and program 0 for the piano.
            track.insertEvent(new ChannelEvent(0L, 0L, ChannelEvent.PROGRAM_CHANGE, 0, part == VIOLIN ? 40 : 0, 0));
            for (int i = 0; i < (part == VIOLIN ? 32 : 4); i++) {
                track.insertEvent(new NoteOnEvent(i * 480, 0, part[part == VIOLIN ? i / 4 : i], 90));
                track.insertEvent(new NoteOffEvent(i * 480 + 480, 0, part[part == VIOLIN ? i / 4 : i], 0));
            }
            song.addTrack(track);
        }
        File file = new File(ScoreAppUtil.getScoreDirectory(), "song.mid");
        song.writeToFile(file);
        editor = Robolectric.buildActivity(ScoreActivity.class,
                new Intent().putExtra("com.velmefen.scorefastfree.SelectedFilePath", file.getPath())).setup().visible().get();
        // Opening runs in the background; this waits until the score reports -9, the last bar line
        // number this song gives.
        waitFor(() -> Score.getLastBarLineNumber() == -9);
        // The shadow media player needs its data source registered; 8000 ms is the song's length:
        // 32 quarters at 240 a minute.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ScoreAppUtil.getScoreDirectory() + "/velmefen_playback.mid"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 seconds, draining the main looper each time; then the
        // condition must hold.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** A finger down and up on the toolbar option with this code. */
    private void tap(int code) {
        ToolbarOption option = ToolbarOption.findByCode(code);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share down time 0 and are sent before one idle, unlike the single-event
            // touches in NoteEntryTest.
            Settings.optionsView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    option.coverage.centerX(), option.coverage.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the item at this position in the latest dialog's list, with no view and the
        // position as the id.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notes of the playback file, per track: the program and the pitches at their quarters (and ticks past one). */
    private static List<String> playbackFile() throws Exception {
        // data1 is private, so reflection reads it: the program of a program change, or the pitch
        // of a note.
        Field data1 = ChannelEvent.class.getDeclaredField("data1");
        data1.setAccessible(true);
        List<String> tracks = new ArrayList<>();
        for (Track track : new MidiFile(new File(ScoreAppUtil.getScoreDirectory(), "velmefen_playback.mid")).getTracks()) {
            StringBuilder text = new StringBuilder();
            for (MidiEvent event : track.getEvents()) {
                if (event instanceof Articulation) text.append("tempo ").append(((Articulation) event).getBpm());
                // An exact class match, so only plain ChannelEvents, such as the program changes,
                // are written as programs.
                if (event.getClass() == ChannelEvent.class) text.append("program ").append(data1.getInt(event));
                // The playback file has 10080 ticks to a quarter; a note at 13440 prints as
                // 1+3360.
                if (event instanceof NoteOnEvent) text.append(" ").append(data1.getInt(event)).append("@").append(event.getTick() / 10080)
                        .append(event.getTick() % 10080 == 0 ? "" : "+" + event.getTick() % 10080);
            }
            tracks.add(text.toString());
        }
        return tracks;
    }

    private static String violin() {
        StringBuilder notes = new StringBuilder();
        // Gives " 60@0 60@1 60@2 60@3 62@4" and so on up to " 72@31".
        for (int i = 0; i < 32; i++) notes.append(" ").append(VIOLIN[i / 4]).append("@").append(i);
        return notes.toString();
    }

    private boolean idle() {
        // Idle means not playing, not paused, neither option 2000 nor 2001 lit, and the menu
        // enabled again.
        return !Settings.playing && !Settings.paused && !ToolbarOption.findByCode(2000).selected
                && !ToolbarOption.findByCode(2001).selected && menuEnabled();
    }

    /** Whether the options menu, as it is opened, offers its options (page view, 2120, for one). */
    private boolean menuEnabled() {
        // Builds the menu fresh, as the activity would when it is opened, so the result follows
        // the current playback state.
        Menu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        editor.onPrepareOptionsMenu(menu);
        return menu.findItem(2120).isEnabled();
    }

    @After
    public void stop() throws Exception {
        // Another tap on option 2000 stops playback or pause, as the tests below use it.
        if (Settings.playing || Settings.paused) tap(2000);
        waitFor(() -> MidiPlayer.instance == null || MidiPlayer.instance.mediaPlayer == null);
        // Settings are static and outlive each test, so leftover playback choices and seek state
        // are cleared here.
        Settings.playbackSettings.clear();
        Settings.seekDisabled = false;
    }

    @Test
    public void playWritesTheScoreAndFollowsItThenPlayAgainStops() throws Exception {
        openSong();
        tap(2000);
        waitFor(() -> MidiPlayer.getInstance().isPlaying2());
        assertTrue(ToolbarOption.findByCode(2000).selected);
        // The piano's program appears twice, after the violin's notes.
        assertEquals("[tempo 240.0, program 40" + violin() + ", program 0, program 0 48@0 52@1 55@2 48@3]", playbackFile().toString());
        // The clock follows the notes: in bar 3 the score is scrolled to that bar.
        waitFor(() -> ScoreActivity.sceneScroller.getScrollX() == Math.round(Settings.pointsByTick.get(80640L).x));
        tap(2000);
        waitFor(this::idle);
        // Without auto-scroll the score stays where it is; its icon is lit while it is on.
        assertTrue(ToolbarOption.findByCode(2004).selected);
        tap(2004);
        assertEquals("Auto-scroll off", ShadowToast.getTextOfLatestToast());
        assertFalse(ToolbarOption.findByCode(2004).selected);
        tap(2000);
        waitFor(() -> MidiPlayer.getInstance().isPlaying2());
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // Auto-scroll is off, so 1.2 s into playback the scroll is still at bar 3, where the last
        // run left it.
        assertEquals(Math.round(Settings.pointsByTick.get(80640L).x), ScoreActivity.sceneScroller.getScrollX());
        assertFalse(ToolbarOption.findByCode(2004).selected);
    }

    @Test
    public void playFromBarStartsThereAndMutedStavesAreLeftOut() throws Exception {
        openSong();
        tap(2002);
        // Item 4 stores -5 as playFromBar.
        chooseInDialog(4);
        assertEquals(-5, PreferenceManager.getDefaultSharedPreferences(editor).getInt("playFromBar", 0));
        tap(2003);
        // Item 1 in the second dialog mutes the piano: its track keeps only program changes, no
        // notes.
        chooseInDialog(1);
        tap(2000);
        waitFor(() -> MidiPlayer.getInstance().isPlaying2());
        assertEquals("[tempo 240.0, program 40" + violin() + ", program 0, program 0]", playbackFile().toString());
        // Bar 5 starts 16 quarters in, 4 seconds at 240 a minute; the player starts just before it.
        int position = MidiPlayer.getInstance().mediaPlayer.getCurrentPosition();
        assertTrue(Math.abs(position - 4000) < 100);
        // The score is scrolled to bar 5, at 4 * 40320 ticks.
        assertEquals(Math.round(Settings.pointsByTick.get(4 * 40320L).x), ScoreActivity.sceneScroller.getScrollX());
    }

    @Test
    public void pauseResumesWhereItWasAndStopReturnsToIdle() throws Exception {
        openSong();
        tap(2000);
        // 40320 ticks is the start of bar 2.
        waitFor(() -> ScoreActivity.sceneScroller.getScrollX() == Math.round(Settings.pointsByTick.get(40320L).x));
        // The options menu is disabled during playback.
        assertFalse(menuEnabled());
        tap(2001);
        assertTrue(Settings.paused && ToolbarOption.findByCode(2001).selected && !ToolbarOption.findByCode(2000).selected);
        assertFalse(MidiPlayer.getInstance().isPlaying2());
        tap(2001);
        // A second tap on 2001 resumes: playing again, with option 2000 lit.
        assertTrue(MidiPlayer.getInstance().isPlaying2() && ToolbarOption.findByCode(2000).selected && Settings.playbackActive);
        // The clock goes on from bar 2, where it was paused, and does not scroll back to bar 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(Settings.pointsByTick.get(40320L).x), ScoreActivity.sceneScroller.getScrollX());
        tap(2001);
        // From pause, option 2001 and then 2000 bring the editor back to idle.
        tap(2000);
        waitFor(this::idle);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTripletPlaysEachNoteInItsTimeAndItsRestIsSilent() throws Exception {
        // A triplet of eighths from the tuplet picker (three in the time of two), moved up two steps
        // (its 3 stands above it), its first note deleted (it becomes a tuplet rest), then a quarter.
        editor = ScoreEditorTest.openEditor();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ScoreAppUtil.getScoreDirectory() + "/velmefen_playback.mid"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        tap(3);
        tap(999999999);
        // The tuplet picker's items 1 and 2, as in NoteEntryTest's tuplet test.
        ClipboardTest.pick(1);
        ClipboardTest.pick(2);
        FilesTest.tapNotes(3);
        tap(2301);
        tap(2301);
        Notation first = new TreeSet<>(Score.getInstance().getSelectedNotations()).first();
        tap(2591);
        // A press of 1000 ms on the lowest selected note, half a unit right of its x, selects it
        // for deletion by option 2590.
        ClipboardTest.press(AppState.scoreView, first.position.x + Stave.unitSize * 0.5F, first.position.y, 1000);
        tap(2590);
        tap(3);
        FilesTest.tapNotes(1);
        ScoreEditorTest.screenshot(editor, "playback-triplet");
        tap(2000);
        waitFor(() -> MidiPlayer.getInstance().isPlaying2());
        // The rest is silent, the notes start a third and two thirds into the beat, the quarter on the next.
        assertEquals("[tempo 80.0, program 0 74@0+3360 74@0+6720 71@1, program 0]", playbackFile().toString());
    }
}
