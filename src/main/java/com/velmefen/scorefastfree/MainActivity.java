/*
 * Sets up the shared Settings fields that the other screens read (contexts, screen rectangle,
 * music typeface, working directory, preferences), then builds the title screen's navigation
 * drawer and action bar menu. Each drawer row and menu item either opens a screen by name through
 * ScoreAppUtil.navigateTo or runs an action. Opening or closing the drawer swaps the action bar
 * title and calls invalidateOptionsMenu, so onPrepareOptionsMenu hides or shows the items.
 * handleResult is static so ScoreActivity can send its results through the same code: a chosen
 * file opens the editor, and a return from the settings reloads the preferences.
 */
package com.velmefen.scorefastfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.Analytics;
import unnamed.DrawerAdapter;
import unnamed.IconFont;
import unnamed.ScoreAppUtil;
import unnamed.ScoreSymbolDrawable;
import unnamed.Settings;
import unnamed.SettingsLoader;

/**
 * The launcher: sets up the screen sizes, typefaces and contexts that the other screens read, then
 * shows MainView, the animated title screen with the buttons New score, Open and Pro, beside the
 * navigation drawer and the menu that AboutActivity and HelpActivity copy.
 */
public class MainActivity extends AppCompatActivity {

    private CharSequence screenTitle;
    private CharSequence drawerTitle;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScoreActivity sets these same fields when it is created, so they point at whichever of
        // these screens was created last.
        Settings.context = this;
        Settings.activityContext = this;
        Settings.currentActivity = this;
        Settings.applicationContext = getApplicationContext();
        Settings.screenRect = Settings.getScreenRect(this);
        Settings.musicTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bravura.otf");
        Settings.workingDirectory = ScoreAppUtil.getScoreDirectory() + "/";
        // Preferences are loaded before Settings.fullScreen is read just below.
        SettingsLoader.loadPreferences(this);
        if (Settings.fullScreen) {
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.main_activity);

        final ActionBar actionBar = getSupportActionBar();
        screenTitle = getTitle();
        drawerTitle = getString(R.string.drawer_title_free);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The subclass adds a title swap to the toggle's own indicator handling.
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, and that hides or shows the
        // action items.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                actionBar.setTitle(screenTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                actionBar.setTitle(drawerTitle);
                invalidateOptionsMenu();
            }
        };
        // Without this registration the toggle's callbacks, and so the title swap, would never
        // run.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new DrawerAdapter(this, ScoreAppUtil.buildDrawerItems(this)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDrawerItem(position);
            }
        });
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // screenTitle was read from getTitle() before this line, so closing the drawer shows that
        // title rather than this app name.
        actionBar.setTitle(getString(R.string.app_name_free));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009933")));

        // CreateScoreFromFileTask comes back here with the reason a score could not be opened.
        String problem = getIntent().getStringExtra("com.velmefen.scorefastfree.ProblemOpeningScore");
        if (problem != null) {
            ScoreAppUtil.showMessageDialog(this, "Problem opening score", problem, null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the drawer indicator match whether the drawer
        // was left open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The numbers passed to setShowAsAction are the MenuItemCompat constants: 2 shows the item
        // always and 1 only if there is room.
        MenuItem pro = menu.add(0, R.id.menu_pro, 0, R.string.menu_pro);
        pro.setIcon(new ScoreSymbolDrawable(this, 2130));
        MenuItemCompat.setShowAsAction(pro, 2);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_new_score, 0, R.string.menu_new_score).setIcon(IconFont.loadIcon(this, "\uf016")), 1);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_open_score, 0, R.string.menu_open_score).setIcon(IconFont.loadIcon(this, "\uf044")), 1);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_help, 0, R.string.menu_help).setIcon(IconFont.loadIcon(this, "\uf128")), 2);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_settings, 0, R.string.menu_settings).setIcon(IconFont.loadIcon(this, "\uf013")), 2);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The action items hide while the drawer is open, so they don't cover it.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        // Every item is hidden, Pro included, not only the ones shown in the bar.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the drawer indicator is handled by the toggle first and goes no further.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_pro:
                Analytics.trackEvent("MainActivity", "Pro Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "ProAdActivity");
                return true;
            case R.id.menu_new_score:
                Analytics.trackEvent("MainActivity", "New Score Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "NewScoreActivity");
                return true;
            case R.id.menu_open_score:
                Analytics.trackEvent("MainActivity", "Open Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "SelectMidiFile2Activity");
                return true;
            case R.id.menu_help:
                Analytics.trackEvent("MainActivity", "Help Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "HelpActivity");
                return true;
            case R.id.menu_settings:
                Analytics.trackEvent("MainActivity", "Settings Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "PreferencesActivity");
                return true;
        }
        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /** Drawer rows, from ScoreAppUtil.buildDrawerItems: 0 Home through 9 Pro. */
    private void selectDrawerItem(int position) {
        // Unchecking the row keeps it from staying highlighted when the drawer opens again.
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
        // The array is indexed by drawer row, so position must be 0 to 9 or this method and the
        // drawerLabels lookup below throw. For example, row 4 opens AboutActivity. Rows with null
        // are handled by the branches below, or not at all for row 0.
        String[] screens = {null, "NewScoreActivity", "SelectMidiFile2Activity", null, "AboutActivity",
                "HelpActivity", null, null, "PreferencesActivity", "ProAdActivity"};
        Analytics.trackEvent("MainActivity Drawer", Settings.drawerLabels[position], "tapped");
        if (screens[position] != null) {
            ScoreAppUtil.navigateTo(this, screens[position]);
        }
        else if (position == 3) {
            // The recent scores dialog opens only if there is a recent score or a working file.
            // Otherwise the tap does nothing beyond closing the drawer.
            if (!ScoreAppUtil.getRecentScores(this).isEmpty() || ScoreAppUtil.scoreFileExists("velmefen_working.mid")) {
                ScoreAppUtil.showRecentScoreDialog(this);
            }
        }
        else if (position == 6) {
            ScoreAppUtil.sendSupportEmail();
        }
        else if (position == 7) {
            ScoreAppUtil.openUrl(getString(R.string.help_more_help_website_url));
        }
        // Row 0, Home, is this screen.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not passed on, so what happens depends only on the request code and
        // whether data came back.
        handleResult(this, requestCode, data);
    }

    /** Results 0 (a file chosen to open) and 1 (back from the settings), as every screen takes them. */
    static void handleResult(Activity activity, int requestCode, Intent data) {
        // A request 0 with no data, as when the chooser returns nothing, does nothing.
        if (requestCode == 0 && data != null) {
            // A file was chosen: the editor opens it, and Back from there does not return here.
            String docName = data.getStringExtra("com.velmefen.scorefastfree.SelectedFile");
            // The name must be more than 4 characters: "a.mid" (5) opens, while null or a name of
            // 4 characters or fewer falls to the permission check below.
            if (docName != null && docName.length() > 4) {
                // The working score is marked unsaved before the chosen file replaces it in the
                // editor.
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                        .putBoolean("workingScoreSaved", false).apply();
                Settings.openingScore = true;
                Intent intent = new Intent(activity, ScoreActivity.class);
                intent.putExtra("com.velmefen.scorefastfree.SelectedFile", docName);
                intent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", data.getStringExtra("com.velmefen.scorefastfree.SelectedFilePath"));
                // With NewScore false, ScoreActivity.onCreate loads the score from
                // SelectedFilePath with CreateScoreFromFileTask.
                intent.putExtra("com.velmefen.scorefastfree.NewScore", false);
                activity.startActivity(intent);
                // The calling screen is finished, and ScoreActivity's Back starts MainActivity
                // again with FLAG_ACTIVITY_CLEAR_TOP.
                activity.finish();
            }
            else if (!ScoreAppUtil.hasStoragePermission(Settings.context)) {
                // Uses Settings.context, the last screen registered there, rather than the
                // activity passed in.
                ScoreAppUtil.showStoragePermissionDialog(Settings.context, null);
            }
        }
        else if (requestCode == 1) {
            // Request 1 is the return from PreferencesActivity, so the changed settings are read
            // back into Settings before ScoreActivity rebuilds its toolbar from them.
            SettingsLoader.loadPreferences(activity);
            ScoreAppUtil.showToast("Your " + Settings.appName + " settings were updated.", -1, false);
        }
    }
}
