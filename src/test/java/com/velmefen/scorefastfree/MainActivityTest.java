/*
 * Robolectric tests of the title-screen activity: they start MainActivity, act on its drawn
 * buttons, drawer rows, menu items and activity results, and check which intent comes out next.
 * Each test builds fresh activities with start(), and next() idles the main looper before taking
 * the next started intent, so work posted by a click has run before the check. Intents are matched
 * by the short class name of their component and by extras under the app's package prefix. The
 * Help, About and pro advert screens are then built from those intents to check their buttons and
 * the way back home.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {

    /**
     * Prefix of every intent extra key read here; each extra name is appended to it.
     */
    private static final String EXTRA = "com.velmefen.scorefastfree.";

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before a test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a button of the title screen, as a finger lifted over its centre. */
    private static Intent tap(MainActivity activity, RectF button) {
        MainView view = StartApp.findMainView(activity.getWindow().getDecorView());
        // The surface callback is called by hand before the touch, and only an ACTION_UP is sent,
        // with no ACTION_DOWN.
        view.surfaceCreated(view.getHolder());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent next(Activity activity) {
        // Idling first lets posted work, such as a drawer click's handling, run before the started
        // intent is read; without it the intent may not be there yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // For a component in the app's package this is the class name with a leading dot, e.g.
        // ".NewScoreActivity".
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void titleScreenDrawsItsButtons() {
        MainActivity activity = start();
        StartApp.TextCanvas screen = StartApp.drawScreen(activity, 300);
        assertTrue(screen.texts.contains(activity.getString(R.string.new_score_button)));
        assertTrue(screen.texts.contains(activity.getString(R.string.open_score_button)));
        assertTrue(screen.texts.contains(activity.getString(R.string.pro_button)));
    }

    @Test
    public void titleScreenButtonsStartTheirScreens() {
        MainActivity activity = start();
        Intent intent = tap(activity, StartApp.findMainView(activity.getWindow().getDecorView()).newScoreButton);
        assertEquals(".NewScoreActivity", screen(intent));
        assertTrue(intent.getBooleanExtra(EXTRA + "NewScore", false));
        assertTrue(activity.isFinishing());
        // The new-score screen is also set up from the intent it was given, to show that it starts
        // from it.
        Robolectric.buildActivity(NewScoreActivity.class, intent).setup();

        activity = start();
        MainView view = StartApp.findMainView(activity.getWindow().getDecorView());
        tap(activity, view.openScoreButton);
        // The open button starts the file picker for a result, so the intent is read from the
        // for-result record, which carries request code 0.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(".SelectMidiFile2Activity", screen(open.intent));
        assertEquals(0, open.requestCode);
        assertEquals(unnamed.Settings.fileSearchRoot, open.intent.getStringExtra(EXTRA + "FileSearchRoot"));

        activity = start();
        intent = tap(activity, StartApp.findMainView(activity.getWindow().getDecorView()).proButton);
        assertEquals(".ProAdActivity", screen(intent));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerRowsStartWhatTheyName() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Indexed by drawer row: null marks rows that start no screen of the app; rows 6 and 7
        // start mail and web intents, rows 0 and 3 start nothing.
        String[] screens = {null, ".NewScoreActivity", ".SelectMidiFile2Activity", null, ".AboutActivity",
                ".HelpActivity", null, null, ".PreferencesActivity", ".ProAdActivity"};
        for (int row = 0; row < screens.length; row++) {
            // Each started intent is taken off the record by next(), so every row is checked
            // against its own intent and not an earlier one.
            drawer.performItemClick(null, row, row);
            Intent intent = next(activity);
            if (screens[row] != null) {
                assertEquals(screens[row], screen(intent));
                assertEquals(MainActivity.class.getName(), intent.getStringExtra(EXTRA + "CallingActivity"));
            } else if (row == 6) {
                assertEquals(Intent.ACTION_SENDTO, intent.getAction());
                assertEquals("mailto", intent.getData().getScheme());
            } else if (row == 7) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(activity.getString(R.string.help_more_help_website_url), intent.getDataString());
            } else {
                // With nothing started, getNextStartedActivity returns null.
                assertEquals(null, intent);
            }
        }
    }

    @Test
    public void menuItemsStartWhatTheyName() {
        MainActivity activity = start();
        // items and screens are parallel arrays: the menu item at i must start the screen at i.
        int[] items = {R.id.menu_pro, R.id.menu_new_score, R.id.menu_open_score, R.id.menu_help, R.id.menu_settings};
        String[] screens = {".ProAdActivity", ".NewScoreActivity", ".SelectMidiFile2Activity", ".HelpActivity", ".PreferencesActivity"};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i], screen(next(activity)));
        }
    }

    @Test
    public void resultsOpenTheChosenFileAndReloadTheSettings() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_open_score);
        Intent chosen = new Intent().putExtra(EXTRA + "SelectedFile", "song.mid").putExtra(EXTRA + "SelectedFilePath", "/scores/song.mid");
        // The picker's own starting intent is handed back as the request, with the chosen name and
        // path as result data; the activity then opens the score screen on that path and finishes.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, chosen);
        Intent intent = next(activity);
        assertEquals(".ScoreActivity", screen(intent));
        assertEquals("/scores/song.mid", intent.getStringExtra(EXTRA + "SelectedFilePath"));
        assertTrue(activity.isFinishing());

        activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // A settings result with no data is enough to show the toast.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, null);
        assertEquals("Your " + unnamed.Settings.appName + " settings were updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void problemOpeningScoreIsShown() {
        Intent intent = new Intent().putExtra(EXTRA + "ProblemOpeningScore", "The file is not a MIDI file.");
        // An activity launched with this extra shows its text as the message of an alert dialog.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("The file is not a MIDI file.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aboutButtonsSendTheirIntents() {
        MainActivity main = start();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        // The About screen is built from the intent that drawer row 4 starts; the intents its
        // buttons start are read through main's shadow.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main)).setup().get();
        about.findViewById(R.id.moreInfoButton).performClick();
        assertEquals(about.getString(R.string.help_more_help_website_url), next(main).getDataString());
        about.findViewById(R.id.emailButton).performClick();
        assertEquals(Intent.ACTION_SENDTO, next(main).getAction());
    }

    @Test
    public void backFromHelpAndAboutGoesHome() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(main)).setup().get();
        // onKeyDown must report the back key as handled and start home with CLEAR_TOP, so the
        // earlier MainActivity is brought back rather than a second one stacked on it.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = next(help);
        assertEquals(".MainActivity", screen(home));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(help.isFinishing());

        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main)).setup().get();
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(".MainActivity", screen(next(about)));
    }

    @Test
    public void proAdvertOpensTheStorePageAndGoesBackHome() {
        MainActivity main = start();
        // The pro screen is built from the intent started by tapping the title screen's pro
        // button.
        ProAdActivity pro = Robolectric.buildActivity(ProAdActivity.class,
                tap(main, StartApp.findMainView(main.getWindow().getDecorView()).proButton)).setup().get();
        pro.findViewById(R.id.proAdStoreButton).performClick();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(pro.getString(R.string.pro_store_url), store.getDataString());
        pro.onBackPressed();
        assertEquals(".MainActivity", screen(next(pro)));
    }
}
