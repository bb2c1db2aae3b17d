package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import unnamed.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FilesTest {

    private static final String EXTRA = "com.velmefen.scorefastfree.";

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openListsTheMidiFilesAndReturnsTheOneChosen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = new File(Settings.fileSearchRoot);
        new File(root, "songs").mkdirs();
        new File(root, "songs/b.mid").createNewFile();
        new File(root, "a.mid").createNewFile();
        new File(root, "notes.txt").createNewFile();
        shadowOf(main).clickMenuItem(R.id.menu_open_score);
        Intent open = next(main);

        ActivityController<SelectMidiFile2Activity> back = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        assertNull(shadowOf(back.get()).getResultIntent());

        SelectMidiFile2Activity select = Robolectric.buildActivity(SelectMidiFile2Activity.class, open).setup().get();
        ListView list = (ListView) shadowOf(select).getContentView();
        assertEquals(2, list.getCount());
        assertEquals("b.mid", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(new File(root, "songs/b.mid").getPath(), chosen.getStringExtra(EXTRA + "SelectedFilePath"));

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, chosen);
        Intent editor = next(main);
        assertEquals(ScoreActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("b.mid", editor.getStringExtra(EXTRA + "SelectedFile"));
    }
}
