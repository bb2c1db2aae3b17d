/*
 * Robolectric tests that drive the app's screens through intents, menus and dialogs to check how
 * scores are chosen, saved, listed as recent, shared and reopened. Helpers build an editor with a
 * known score (editorWithNotes), tap notes in through the score view (tapNotes), answer the Save
 * as dialog (saveAs) and reduce a score to comparable strings (notations, music, bar2Signatures).
 * Several tests clear Score's shared instance before reopening, so equal strings afterward show
 * the score was rebuilt from the file or the relaunch intent. Started activities are taken one at
 * a time through next(), which first runs pending main-looper work.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AppState;
import unnamed.Bar;
import unnamed.ChannelEvent;
import unnamed.KeySignature;
import unnamed.MidiFile;
import unnamed.Notation;
import unnamed.NoteOffEvent;
import unnamed.NoteOnEvent;
import unnamed.Score;
import unnamed.ScoreAppUtil;
import unnamed.Settings;
import unnamed.Stave;
import unnamed.Track;

/**
 * Every test runs on a landscape 800 by 480 dp screen at mdpi, where one dp is one pixel, so the
 * pixel offsets tapped in addDMajorAndThreeFour and the screenshots keep the same scale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FilesTest {

    /**
     * Same prefix ScoreAppUtil puts before its extra keys, so the tests read and write the extras
     * the screens use.
     */
    private static final String EXTRA = "com.velmefen.scorefastfree.";

    /**
     * Runs before each test, so every background task started while a file is opened finishes
     * before the call that started it returns.
     */
    @Before
    public void openFilesAtOnce() {
        // CreateScoreFromFileTask reads the file on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Idling first lets any activity start posted to the main looper happen;
     * getNextStartedActivity then removes and returns the oldest started intent, or null when none
     * is left, which the help and about tests use to prove a single start.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new score from the wizard's defaults, with a bar of notes and a rest added to its first stave, counted in their bar as entry counts them. */
    private static ActivityController<ScoreActivity> editorWithNotes() {
        // The home screen is set up first, as in the app, before the wizard is opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        NewScoreActivity wizard = Robolectric.buildActivity(NewScoreActivity.class).setup().get();
        // Tapping Create with the wizard's defaults starts the editor; next(wizard) hands that
        // intent to the editor built below.
        wizard.findViewById(R.id.createLinearLayout).performClick();
        ActivityController<ScoreActivity> editor = Robolectric.buildActivity(ScoreActivity.class, next(wizard)).setup();
        Stave stave = Score.getInstance().staves.get(0);
        float x = 0f;
        for (Notation n : stave.bars.get(0).values()) {
            // Keeps the right edge of the kind 10200 notation (the time signature, as
            // bar2Signatures' cast to Bar shows) so the first note is placed just after it; x
            // stays 0 when there is none.
            x = n.kind == 10200 ? n.position.x + n.width : x;
        }
        // Set only while the notes below go straight into the stave through addNote, and cleared
        // again before the test goes on.
        AppState.isLoadingScore = true;
        // C5 and E5 in layer 0; the y for each pitch is found with the key signature before x, and
        // each added note's width moves x so the next lands to its right.
        for (int pitch : new int[]{72, 76}) {
            x += stave.addNote(0, 3, 0, new PointF(x, stave.getYForMidiNumber(pitch, stave.getPrecedingKeySignatureInLayer(0, x))),
                    pitch, null, null, false, false, false, true, null).width;
        }
        // A rest (pitch -1) on the stave's top line y, placed after the two notes; its width moves
        // x on to where the bar line goes.
        x += stave.addNote(500, 504, 0, new PointF(x, stave.staveY), -1, null, null, false, false, false, true, null).width;
        // The bar line after the rest, given a single -2, the number bar2Signatures takes to be
        // bar 2.
        stave.addNote(10310, 10311, 0, new PointF(x, stave.staveY), -1, new ArrayList<>(Collections.singletonList(-2)), null, false, false, false, false, null);
        AppState.isLoadingScore = false;
        // The title is set here so the recent-scores test can check it survives the save and
        // reopen.
        Score.getInstance().title = "Morning";
        return editor;
    }

    /** Every notation of the score: stave, kind, value (when a number), pitch and place. */
    private static List<String> notations() {
        List<String> all = new ArrayList<>();
        // The TreeMap walks the staves in key order, and the sort below orders the lines too, so
        // two scores with the same content always give equal lists.
        for (Stave stave : new TreeMap<>(Score.getInstance().staves).values()) {
            for (Notation n : stave.bars.get(0).values()) {
                // A value that is not an Integer is left blank, so only numeric values are
                // compared; position and drawCommands make the comparison cover layout as well as
                // pitch.
                all.add(stave.selectedIndex + " " + stave.instrument.fullName + " " + n.kind + " " + (n.value instanceof Integer ? n.value : "")
                        + " " + n.index + " " + n.position + " " + n.drawCommands);
            }
        }
        Collections.sort(all);
        return all;
    }

    /** The notes, rests and bar lines of the stave left to right: kind, value, pitch of a note and its ties. */
    private static String music(Stave stave) {
        List<Notation> all = new ArrayList<>(stave.bars.get(0).values());
        // Sorted with Notation's own ordering, which this helper's comment takes as left to right.
        Collections.sort(all);
        StringBuilder music = new StringBuilder();
        for (Notation n : all) {
            // && binds before ||, so the bar-number test applies only to kind 10310: a bar line
            // counts when getBarNumber is below -1, while every kind 0 and kind 500 is kept.
            if (n.kind == 0 || n.kind == 500 || n.kind == 10310 && n.getBarNumber(n) < -1) {
                // Writes kind:value, then :index for a note and :drawCommands for a note that has
                // them; for example a tied G gives 0:3:67:[10501].
                music.append(n.kind).append(":").append(n.value).append(n.kind == 0 ? ":" + n.index : "")
                        .append(n.drawCommands != null && n.kind == 0 ? ":" + n.drawCommands : "").append(" ");
            }
        }
        return music.toString();
    }

    /** Opens the file in the editor, as a chosen file is opened. */
    private static ScoreActivity open(String path) {
        // The same extras a chosen file carries: its full path, and NewScore false so the editor
        // loads the file instead of starting empty.
        Intent intent = new Intent().putExtra(EXTRA + "SelectedFilePath", path).putExtra(EXTRA + "NewScore", false);
        ScoreActivity editor = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // Runs the posted work of opening, so the score is loaded, or the editor has gone home,
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void openListsTheMidiFilesAndReturnsTheOneChosen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chooser searches from Settings.fileSearchRoot, passed to it by
        // ScoreAppUtil.navigateTo as FileSearchRoot.
        File root = new File(Settings.fileSearchRoot);
        new File(root, "songs").mkdirs();
        new File(root, "songs/b.mid").createNewFile();
        new File(root, "a.mid").createNewFile();
        // notes.txt is not a MIDI file, so only the two .mid files, one of them in a subfolder,
        // should be listed.
        new File(root, "notes.txt").createNewFile();
        shadowOf(main).clickMenuItem(R.id.menu_open_score);
        Intent open = next(main);

        ActivityController<SelectMidiFile2Activity> back = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup();
        back.get().onBackPressed();
        // Backing out of the chooser cancels it and gives no intent, so the caller has no file to
        // open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        assertNull(shadowOf(back.get()).getResultIntent());

        SelectMidiFile2Activity select = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup().get();
        ListView list = (ListView) shadowOf(select).getContentView();
        assertEquals(2, list.getCount());
        // b.mid from the subfolder is the second row; the chooser shows the file name, while the
        // result below carries the full path.
        assertEquals("b.mid", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(new File(root, "songs/b.mid").getPath(), chosen.getStringExtra(EXTRA + "SelectedFilePath"));

        // The chosen file is handed back to the home screen as the answer to its own request, and
        // it then starts the editor with SelectedFile set to the bare name.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, chosen);
        Intent editor = next(main);
        assertEquals(ScoreActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("b.mid", editor.getStringExtra(EXTRA + "SelectedFile"));
    }

    @Test
    public void savedScoreShowsInRecentScoresAndOpensTheSame() {
        ScoreActivity editor = editorWithNotes().get();
        List<String> saved = notations();
        float tempo = Score.initialTempo.getValue();

        editor.runOption(2051);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with the name field left empty: saveScoreAs shows a toast and writes nothing, so no
        // recent score is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a name for your score.", ShadowToast.getTextOfLatestToast());
        assertTrue(ScoreAppUtil.getRecentScores(editor).isEmpty());

        editor.runOption(2051);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Morning");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(ScoreAppUtil.getScoreDirectory(), "Morning.mid");
        assertTrue(file.exists());
        // writeScoreFile sets this flag only after the file is found on disk.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("workingScoreSaved", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Row 3 of the drawer is Recent Scores in buildDrawerItems' order; item 0 of its list is
        // the latest score, the one just saved.
        drawer.performItemClick(null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent reopen = next(main);
        assertEquals(file.getPath(), reopen.getStringExtra(EXTRA + "SelectedFilePath"));

        // Cleared first, so the equal notations, title and tempo below must come from reading
        // Morning.mid.
        Score.getInstance().clear();
        ScoreActivity opened = Robolectric.buildActivity(ScoreActivity.class, reopen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.isFinishing());
        assertEquals(saved, notations());
        assertEquals("Morning", Score.getInstance().title);
        // The tempo is checked to within 0.01 rather than exactly.
        assertEquals(tempo, Score.initialTempo.getValue(), 0.01f);
    }

    @Test
    public void openListsTheSavedScoreFromEveryPlaceAndOpensIt() {
        ScoreActivity editor = editorWithNotes().get();
        List<String> saved = notations();
        editor.runOption(2051);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Sunrise");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_open_score);
        // Three ways to reach the chooser: the editor's menu, drawer row 2 (Open) and the title
        // screen's open button.
        Intent fromEditor = next(editor);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        Intent fromDrawer = next(main);
        MainView title = StartApp.findMainView(main.getWindow().getDecorView());
        // surfaceCreated is called by hand before the touch, and the touch lands on the centre of
        // openScoreButton.
        title.surfaceCreated(title.getHolder());
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, title.openScoreButton.centerX(), title.openScoreButton.centerY(), 0));
        Intent fromTitle = next(main);

        Intent chosen = null;
        for (Intent open : new Intent[]{fromEditor, fromDrawer, fromTitle}) {
            SelectMidiFile2Activity select = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup().get();
            ListView list = (ListView) shadowOf(select).getContentView();
            // Whichever screen started it, the chooser lists the single saved file.
            assertEquals(1, list.getCount());
            assertEquals("Sunrise.mid", list.getItemAtPosition(0));
            shadowOf(list).performItemClick(0);
            chosen = shadowOf(select).getResultIntent();
        }
        // chosen is the result of the last chooser in the loop, the one started from the title
        // screen, which matches fromTitle.
        shadowOf(main).receiveResult(fromTitle, Activity.RESULT_OK, chosen);
        Score.getInstance().clear();
        Robolectric.buildActivity(ScoreActivity.class, next(main)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, notations());
        // The file name in the score is the chosen file's name with .mid, not its path.
        assertEquals("Sunrise.mid", Score.getInstance().scoreFileName);
    }

    @Test
    public void anotherProgramsFileOpensWithItsNotesAndADamagedOneGoesHome() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // 480 ticks per quarter, so a 4/4 bar is 1920 ticks.
        MidiFile midi = new MidiFile(480);
        midi.addTrack(new Track());
        Track track = new Track();
        midi.addTrack(track);
        // A program change for the second track's channel 0 before its notes.
        track.insertEvent(new ChannelEvent(0, 0, ChannelEvent.PROGRAM_CHANGE, 0, 73, 0));
        // C and E, a quarter each, then a G that is held over the bar line (4/4).
        int[][] notes = {{0, 480, 60}, {470, 960, 64}, {1440, 2400, 67}};
        // Each row is start tick, end tick and pitch; the G from 1440 to 2400 is 960 ticks, split
        // at 1920 into 480 in bar 1 and 480 in bar 2.
        for (int[] n : notes) {
            track.insertEvent(new NoteOnEvent(n[0], 0, n[2], 90));
            track.insertEvent(new NoteOffEvent(n[1], 0, n[2], 0));
        }
        File file = new File(Settings.fileSearchRoot, "other.mid");
        midi.writeToFile(file);

        ScoreActivity editor = open(file.getPath());
        assertFalse(editor.isFinishing());
        // Quarters for C and E (E starts a little early), a rest, the G tied over the bar line (its arc below), a dotted half rest.
        assertEquals("0:3:60 0:3:64 500:503 0:3:67:[10500, 10505, 1000216, 1100125, 1200279, 1300144] 10310:10311 0:3:67:[10501] 500:509 10310:10311 ", music(Score.getInstance().staves.get(0)));

        File damaged = new File(Settings.fileSearchRoot, "damaged.mid");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            // The bytes start with a MIDI header tag but are not a valid file, so opening must
            // fail rather than build a score.
            out.write("MThd not really".getBytes());
        }
        editor = open(damaged.getPath());
        Intent home = next(editor);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // On failure the editor goes back home with a ProblemOpeningScore message and finishes
        // itself.
        assertTrue(home.getStringExtra(EXTRA + "ProblemOpeningScore").contains("not able to be opened"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSendsTheFileAndBackFromHelpBringsTheScoreBack() throws Exception {
        ActivityController<ScoreActivity> controller = editorWithNotes();
        ScoreActivity editor = controller.get();
        List<String> before = notations();
        // A file name is set directly, so the share writes Evening.mid in the score folder instead
        // of score.mid.
        Score.getInstance().scoreFileName = "Evening.mid";

        // Option 2058 shares the score as a MIDI file; the assertions below expect a chooser
        // wrapping an ACTION_SEND.
        editor.runOption(2058);
        Intent chooser = next(editor);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file goes out as a content link that the receiving app is granted and reads.
        Uri link = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", link.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File shared = File.createTempFile("shared", ".mid");
        // Reading through the content resolver proves the FileProvider link resolves to real
        // bytes.
        Files.copy(editor.getContentResolver().openInputStream(link), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A standard MIDI file of type 1, which holds several tracks.
        assertEquals(1, new MidiFile(shared).getFileType());

        shadowOf(editor).clickMenuItem(R.id.menu_help);
        Intent help = next(editor);
        // The editor is paused as it is when the help screen covers it.
        controller.pause();
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = next(helpScreen);
        assertEquals(ScoreActivity.class.getName(), back.getComponent().getClassName());
        // The score screen is started once.
        assertNull(next(helpScreen));
        // Cleared so that the equal notations after the relaunch come from what the back intent
        // restores, not from the score left in memory.
        Score.getInstance().clear();
        Robolectric.buildActivity(ScoreActivity.class, back).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, notations());
        assertEquals("Evening.mid", Score.getInstance().scoreFileName);
    }

    @Test
    public void backFromAboutInTheEditorBringsTheScoreBack() {
        ActivityController<ScoreActivity> controller = editorWithNotes();
        List<String> before = notations();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_about);
        Intent about = next(controller.get());
        // Paused as when the about screen comes over the editor.
        controller.pause();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = next(aboutScreen);
        assertEquals(ScoreActivity.class.getName(), back.getComponent().getClassName());
        // The score screen is started once.
        assertNull(next(aboutScreen));
        Score.getInstance().clear();
        Robolectric.buildActivity(ScoreActivity.class, back).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, notations());
    }

    @Test
    public void noFileChosenWithoutStorageAsksForThePermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_open_score);
        // The chooser returns cancelled with no file, which makes the home screen explain and ask
        // for storage.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_CANCELED, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("permission to use storage"));
        // OK calls requestPermissions for WRITE_EXTERNAL_STORAGE, the request checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Taps the score after the first stave's last notation, count times, as the armed tool places notes. */
    static void tapNotes(int count) {
        // Layer 0 of the first stave at its middle line (steps 0).
        tapNotes(Score.getInstance().staves.get(0), 0, count);
    }

    /** Taps the score after the stave's last notation, count times, steps half units above its middle line. */
    private static void tapNotes(Stave stave, int steps, int count) {
        for (int i = 0; i < count; i++) {
            float x = 0f;
            for (Notation n : stave.bars.get(0).values()) {
                // The right edge of the stave's rightmost notation, so each tap falls after all
                // that is already placed.
                x = Math.max(x, n.position.x + n.width);
            }
            // With unitSize 10 and staveY 100, steps 0 taps y 120, steps 2 taps 110 (a unit
            // higher) and steps -1 taps 125.
            float y = stave.staveY + Stave.unitSize * (2 - steps * 0.5f);
            ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x + Stave.unitSize, y, 0);
            // Down and up at the same point, 50 ms apart, one unit right of the last notation.
            ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_UP, x + Stave.unitSize, y, 50);
            // Far enough apart that two taps are not a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
    }

    /** Types the name into the Save as dialog that is showing and taps OK. */
    private static void saveAs(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails here when the dialog showing is not Save as, before any name is typed.
        assertEquals("Save as", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveOfANewScoreAsksForItsNameAndLeavesTheSongSavedBefore() throws Exception {
        ScoreActivity editor = ScoreEditorTest.openEditor();
        // Option 3 arms the tool that places the quarter notes (value 3) expected in these tests.
        ScoreEditorTest.tapOption(3);
        tapNotes(2);
        editor.runOption(2051);
        saveAs("First Song");
        File first = new File(ScoreAppUtil.getScoreDirectory(), "First Song.mid");
        // The bytes of the first file are kept to check below that the second score does not
        // overwrite it.
        byte[] firstSong = java.nio.file.Files.readAllBytes(first.toPath());

        ScoreEditorTest.openEditor();
        ScoreEditorTest.tapOption(3);
        tapNotes(3);
        // Clears earlier dialogs so the dialog read by saveAs is the one 2050 opens.
        ShadowAlertDialog.reset();
        // Save (2050) of a new score with no file name falls to saveScoreAs, so it asks for a name
        // instead of writing to First Song.mid.
        ScoreEditorTest.tapOption(2050);
        assertTrue(java.util.Arrays.equals(firstSong, java.nio.file.Files.readAllBytes(first.toPath())));
        saveAs("Second Song");
        assertTrue(new File(ScoreAppUtil.getScoreDirectory(), "Second Song.mid").exists());
        // The toast shows the name with .mid added.
        assertEquals("Your score was saved as \"Second Song.mid\".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnfinishedBarReopensOpenAndItsFourthQuarterClosesIt() {
        ScoreActivity editor = ScoreEditorTest.openEditor();
        ScoreEditorTest.tapOption(3);
        tapNotes(3);
        editor.runOption(2051);
        saveAs("Three Quarters");
        shadowOf(editor).clickMenuItem(R.id.menu_open_score);
        Intent open = next(editor);
        SelectMidiFile2Activity select = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup().get();
        shadowOf((ListView) shadowOf(select).getContentView()).performItemClick(0);
        // The chooser's answer goes to the editor, which starts a new editor with the chosen file.
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Score.getInstance().clear();
        Robolectric.buildActivity(ScoreActivity.class, next(editor)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Three quarters on the treble's middle line, B4 (71), and no bar line, since bar 1 is not
        // full.
        assertEquals("0:3:71 0:3:71 0:3:71 ", music(Score.getInstance().staves.get(0)));

        ScoreEditorTest.tapOption(3);
        tapNotes(2);
        // The fourth quarter closes bar 1, the fifth starts bar 2, as in a fresh score.
        assertEquals("0:3:71 0:3:71 0:3:71 0:3:71 10310:10311 0:3:71 ", music(Score.getInstance().staves.get(0)));
    }

    /** D major and then 3/4 added at the first stave's bar 2 from the options menu: each picked, a tap after the bar line, OK. */
    private static void addDMajorAndThreeFour(ScoreActivity editor) {
        Stave treble = Score.getInstance().staves.get(0);
        // The line at the start of bar 2; both taps below are measured in pixels from it.
        float x = treble.getBarLine(-2).position.x;
        // Option code, item picked in its first list, tap this far after the bar line.
        for (int[] pick : new int[][]{{10100, 5, 5}, {10200, 1, 40}}) {
            shadowOf(editor).clickMenuItem(pick[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).performItemClick(null, pick[1], pick[1]);
            if (pick[0] == 10200) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_DOWN, x + pick[2], treble.staveY + Stave.unitSize * 2, 0);
            ScoreEditorTest.touch(AppState.scoreView, MotionEvent.ACTION_UP, x + pick[2], treble.staveY + Stave.unitSize * 2, 50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            // After the tap another dialog shows, and its OK places the signature.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The key and time signatures of the stave's bar 2, in every voice: fifths for a key, beats for a time. */
    private static String bar2Signatures(Stave stave) {
        List<String> all = new ArrayList<>();
        // stave.bars holds one map per voice, so a signature kept in any voice is found.
        for (Map<Integer, Notation> voice : stave.bars) {
            for (Notation n : voice.values()) {
                if ((n.kind == 10100 || n.kind == 10200) && n.getBarNumber(n) == -2) {
                    // A key gives its fifths (D major has two sharps, so 2) and a time its beats
                    // (3 for 3/4); sorting makes the string independent of voice order.
                    all.add(n.kind + ":" + (n.kind == 10100 ? ((KeySignature) n.value).getFifths() : ((Bar) n.value).getBeats()));
                }
            }
        }
        Collections.sort(all);
        return all.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aKeyAndTimeChangeReopenedReachTheBassFilledAfter() throws Exception {
        // The treble's full bar takes D major and 3/4 at bar 2, the bass stays empty; Save as, Open.
        ScoreActivity editor = ScoreEditorTest.openEditor();
        ScoreEditorTest.tapOption(3);
        // Four quarters fill the treble's bar 1, so bar 2 exists for the signatures.
        tapNotes(4);
        addDMajorAndThreeFour(editor);
        editor.runOption(2051);
        saveAs("Key Change");
        // The file is reopened straight from its path, giving a score built only from the saved
        // file.
        editor = open(new File(ScoreAppUtil.getScoreDirectory(), "Key Change.mid").getPath());
        ScoreEditorTest.screenshot(editor, "38-key-reopened");

        // The bass filled: a full bar, then F3 and C3 in bar 2 take D major's sharps and 3/4.
        Stave bass = Score.getInstance().staves.get(1);
        ScoreEditorTest.tapOption(3);
        // The bass middle line is D3 (50); four quarters fill its bar 1.
        tapNotes(bass, 0, 4);
        // One unit above the middle line is F3 (53); D major's sharp makes it 54, and half a unit
        // below, C3 (48) becomes 49.
        tapNotes(bass, 2, 1);
        tapNotes(bass, -1, 1);
        ScoreEditorTest.screenshot(editor, "38-key-bass-filled");
        // The bass takes D major and 3/4 at bar 2 though only the treble had them added before the
        // save.
        assertEquals("[10100:2, 10200:3]", bar2Signatures(bass));
        assertEquals("0:3:50 0:3:50 0:3:50 0:3:50 10310:10311 0:3:54 0:3:49 ", music(bass));
        // As in the treble, bar 2 draws its bar line, D major, 3/4, then F3, each right of the one before.
        Map<Integer, Float> x = new TreeMap<>();
        for (Notation n : bass.bars.get(0).values()) {
            if (n.getBarNumber(n) == -2) {
                // Keeps the leftmost x of each kind in bar 2, so the order check compares where
                // each kind starts.
                x.merge(n.kind, n.position.x, Math::min);
            }
        }
        // Bar line, then key, then time, then the first note, from left to right.
        assertTrue(x.toString(), x.get(10310) < x.get(10100) && x.get(10100) < x.get(10200) && x.get(10200) < x.get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signaturesInEveryStaveReopenOnceAfterTwoSaves() throws Exception {
        // Both staves of the piano with a full bar, then D major and 3/4 at bar 2 (which go into both).
        ScoreActivity editor = ScoreEditorTest.openEditor();
        ScoreEditorTest.tapOption(3);
        tapNotes(4);
        tapNotes(Score.getInstance().staves.get(1), 0, 4);
        addDMajorAndThreeFour(editor);
        // Two rounds of Save as under the same name and reopen, so any doubling of signatures on
        // save or load would show up.
        for (int save = 0; save < 2; save++) {
            editor.runOption(2051);
            saveAs("Twice");
            editor = open(new File(ScoreAppUtil.getScoreDirectory(), "Twice.mid").getPath());
        }
        ScoreEditorTest.screenshot(editor, "38-twice-reopened");
        for (Stave stave : Score.getInstance().staves.values()) {
            // Each stave has exactly one key and one time at bar 2 after both rounds.
            assertEquals("[10100:2, 10200:3]", bar2Signatures(stave));
        }
    }
}
