/*
 * Shows the About screen of the free app. Its two buttons open the help website and start a
 * support email. A navigation drawer and the action-bar menu send the user to other screens
 * through ScoreAppUtil.navigateTo, and every tap is logged with Analytics first. onCreate saves
 * the calling screen's class name from the intent; when Back is pressed, returnToPreviousActivity
 * builds an intent for that screen and finishes this one. The drawer toggle changes the title on
 * each open or close and invalidates the menu, so onPrepareOptionsMenu hides or shows the added
 * items. onActivityResult opens ScoreActivity for a chosen file (request 0) and reloads the shared
 * Settings after a settings change (request 1).
 */
package com.velmefen.scorefastfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import unnamed.Analytics;
import unnamed.DrawerAdapter;
import unnamed.IconFont;
import unnamed.ScoreAppUtil;
import unnamed.ScoreSymbolDrawable;
import unnamed.Settings;
import unnamed.SettingsLoader;

public class AboutActivity extends AppCompatActivity {
 
    /**
     * Fully qualified class name of the screen that opened this one. It is null when the
     * CallingActivity extra was absent, and returnToPreviousActivity then sends the user to
     * MainActivity.
     */
    private String previousActivity = "";
    private CharSequence   screenTitle;
    private CharSequence   drawerTitle;
    private DrawerLayout   drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView       drawerList;
    /**
     * Drawer labels from ScoreAppUtil.buildDrawerItems. A row's index in this array is the
     * position that selectDrawerItem switches on, so their order must match the cases 0 through 9
     * there.
     */
    private String[]       recentFiles;
    private View.OnClickListener moreInfoListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ScoreAppUtil.openUrl(Settings.context.getResources().getString(R.string.help_more_help_website_url));
        }
    };
    private View.OnClickListener emailListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ScoreAppUtil.sendSupportEmail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context in the static Settings before the rest of setup runs.
        Settings.applicationContext = getApplicationContext();
        previousActivity = getIntent().getStringExtra("com.velmefen.scorefastfree.CallingActivity");
        // Both branches remove the title bar, and full screen also sets FLAG_FULLSCREEN. Window
        // features have to be requested before setContentView, so this block must stay ahead of
        // the layout call below.
        if (Settings.fullScreen == true) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.about_free);
        TextView buttonMoreInfo = (TextView)findViewById(R.id.moreInfoButton);
        buttonMoreInfo.setOnClickListener(moreInfoListener);
        TextView buttonEmail = (TextView)findViewById(R.id.emailButton);
        buttonEmail.setOnClickListener(emailListener);
        // While this screen is in front, the hardware volume keys change the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // action bar
        final ActionBar actionBar = getSupportActionBar();
        // Taken from getTitle() before the action bar title is set to app_name_free further down.
        // Closing the drawer therefore shows this value, not app_name_free.
        screenTitle = getTitle();
        drawerTitle = getString(R.string.drawer_title_free);

        // navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the action bar. The two overrides swap titles and rebuild
        // the menu each time the drawer finishes opening or closing.
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close){
            // drawer closed
            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
                actionBar.setTitle(screenTitle);
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which shows the menu
                // items now that the drawer is closed.
                invalidateOptionsMenu();
            }

            // drawer opened
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                actionBar.setTitle(drawerTitle);
                // The rebuild after opening hides every added menu item while the drawer covers
                // the screen.
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList = (ListView)findViewById(R.id.left_drawer);
        recentFiles = ScoreAppUtil.buildDrawerItems(this);
        drawerList.setAdapter(new DrawerAdapter(this, recentFiles));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The shadow is drawn on the start edge, which is the side the drawer list slides in from.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        actionBar.setTitle(getResources().getString(R.string.app_name_free));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009933")));
        actionBar.setSubtitle(getResources().getString(R.string.action_bar_subtitle_about));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity state is restored, so the toggle's indicator matches whether the
        // drawer is open. It depends on drawerToggle having been built in onCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its indicator is refreshed.
        drawerToggle.onConfigurationChanged(newConfig);
        if (newConfig.locale == Locale.ENGLISH) {
        }
        if (newConfig.locale == Locale.CHINESE) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The XML menu is inflated first, then five items are added in code. Their ids are what
        // onPrepareOptionsMenu and onOptionsItemSelected look up. A show-as-action value of 2
        // means always and 1 means if room, so New and Open can drop into the overflow menu.
        getMenuInflater().inflate(R.menu.about_activity, menu);
        MenuItem pro = menu.add(0, R.id.menu_pro, 0, R.string.menu_pro);
        pro.setIcon(new ScoreSymbolDrawable(this, 2130));
        MenuItemCompat.setShowAsAction(pro, 2);
        MenuItem mainMenuNewScore = menu.add(0, R.id.menu_new_score, 0, R.string.menu_new_score);
        mainMenuNewScore.setIcon(IconFont.loadIcon(this, "\uf016"));
        MenuItemCompat.setShowAsAction(mainMenuNewScore, 1);
        MenuItem mainMenuOpen = menu.add(0, R.id.menu_open_score, 0, R.string.menu_open_score);
        mainMenuOpen.setIcon(IconFont.loadIcon(this, "\uf044"));
        MenuItemCompat.setShowAsAction(mainMenuOpen, 1);
        MenuItem mainMenuHelp = menu.add(0, R.id.menu_help, 0, R.string.menu_help);
        mainMenuHelp.setIcon(IconFont.loadIcon(this, "\uf128"));
        MenuItemCompat.setShowAsAction(mainMenuHelp, 2);
        MenuItem mainMenuSettings = menu.add(0, R.id.menu_settings, 0, R.string.menu_settings);
        mainMenuSettings.setIcon(IconFont.loadIcon(this, "\uf013"));
        MenuItemCompat.setShowAsAction(mainMenuSettings, 2);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // The five items all take the same visibility. Each findItem call depends on
        // onCreateOptionsMenu having added that id.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        menu.findItem(R.id.menu_pro).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_new_score).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_open_score).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_help).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_settings).setVisible(!drawerOpen);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toggle gets the first chance, so tapping the home icon opens or closes the drawer
        // and never reaches the switch.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        // Each case logs an event, navigates by class-name string and consumes the tap. Ids that
        // are not listed fall through to the superclass.
        switch(item.getItemId()){
            case R.id.menu_pro:
                Analytics.trackEvent("MainActivity", "Pro Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "ProAdActivity");
                return true;
            case R.id.menu_new_score:
                Analytics.trackEvent("MainActivity", "New Score Menu", "tapped");
                ScoreAppUtil.navigateTo(this, "NewScoreActivity");
                return true;
            case R.id.menu_open_score:
                Analytics.trackEvent("MainActivity","Open Menu","tapped");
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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class DrawerItemClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // Passes only the row position on; the view and id are ignored.
            selectDrawerItem(position);
        }
    }

    private void selectDrawerItem(int position){
        // Unchecks the row so no item stays highlighted, and closes the drawer before any
        // navigation starts.
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
        // Positions outside 0 to 9 do nothing. At position 3, the recent-scores dialog opens only
        // if the recent list is not empty or velmefen_working.mid exists; otherwise only the event
        // is logged.
        switch(position){
            case 0:
                Analytics.trackEvent("MainActivity Drawer", "Home", "tapped");
                ScoreAppUtil.navigateTo(this, "MainActivity");
                break;
            case 1:
                Analytics.trackEvent("MainActivity Drawer", "New Score", "tapped");
                ScoreAppUtil.navigateTo(this, "NewScoreActivity");
                break;
            case 2:
                Analytics.trackEvent("MainActivity Drawer", "Open", "tapped");
                ScoreAppUtil.navigateTo(this, "SelectMidiFile2Activity");
                break;
            case 3:
                Analytics.trackEvent("MainActivity Drawer", "Recent Scores", "tapped");
                if(!ScoreAppUtil.getRecentScores(this).isEmpty() || ScoreAppUtil.scoreFileExists("velmefen_working.mid")) {
                    ScoreAppUtil.showRecentScoreDialog(this);
                }
                break;
            case 4:
                // Only logs the event; no navigation happens from this screen.
                Analytics.trackEvent("MainActivity Drawer", "About", "tapped");
                break;
            case 5:
                Analytics.trackEvent("MainActivity Drawer", "Help", "tapped");
                ScoreAppUtil.navigateTo(this, "HelpActivity");
                break;
            case 6:
                Analytics.trackEvent("MainActivity Drawer", "Contact Us", "tapped");
                ScoreAppUtil.sendSupportEmail();
                break;
            case 7:
                Analytics.trackEvent("MainActivity Drawer", "Notewave Website", "tapped");
                ScoreAppUtil.openUrl(getResources().getString(R.string.help_more_help_website_url));
                break;
            case 8:
                Analytics.trackEvent("MainActivity Drawer", "Settings", "tapped");
                ScoreAppUtil.navigateTo(this, "PreferencesActivity");
                break;
            case 9:
                Analytics.trackEvent("MainActivity Drawer", "Pro", "tapped");
                ScoreAppUtil.navigateTo(this, "ProAdActivity");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request codes 0 and 1 are handled; any other result is ignored.
        switch(requestCode){
            case 0: // a file was selected
                if(data != null){
                    String docName = data.getStringExtra("com.velmefen.scorefastfree.SelectedFile");
                    String docPath = data.getStringExtra("com.velmefen.scorefastfree.SelectedFilePath");
                    // A name must be longer than four characters; a null name fails too. For
                    // example, ".mid" has exactly four characters and is rejected.
                    if(docName != null && docName.length() > 4) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        // Marks the working score as unsaved before the chosen file opens. apply()
                        // writes the preference asynchronously.
                        preferencesEditor.putBoolean("workingScoreSaved", false);
                        preferencesEditor.apply();
                        Settings.openingScore = true;
                        Intent intent = new Intent(this, ScoreActivity.class);
                        intent.putExtra("com.velmefen.scorefastfree.SelectedFile", docName);
                        intent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", docPath);
                        intent.putExtra("com.velmefen.scorefastfree.NewScore", false);
                        startActivity(intent);
                        // Finishes this screen so it is not left behind the opened score.
                        finish();
                    }
                    else{
                        // On API 23 and later, a rejected name triggers a storage-permission
                        // prompt when permission is missing; on older versions nothing happens.
                        if(android.os.Build.VERSION.SDK_INT >= 23){
                            if (!ScoreAppUtil.hasStoragePermission(Settings.context)) {
                                ScoreAppUtil.showStoragePermissionDialog(Settings.context, null);
                            }
                        }
                    }
                }
                break;
            case 1: // settings were changed
                // Reloads the preferences into the static Settings before the confirmation toast
                // is shown.
                SettingsLoader.loadPreferences(this);
                ScoreAppUtil.showToast("Your "+Settings.appName+" settings were updated.", -1, false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean success = false;
        // Handles only the first key-down of Back (repeat count 0); repeats from a held key go to
        // the superclass. Returning true consumes the event, so the default Back handling does not
        // also run.
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            returnToPreviousActivity();
            success = true;
        }
        else{
            success = super.onKeyDown(keyCode, event);
        }
        return success;
    }

    /**
     * This chooses the screen to return to from previousActivity's class name (the extra
     * CallingActivity). Unknown names and null both go to MainActivity.
     */
    private void returnToPreviousActivity(){
        Intent intent = null;
        if(previousActivity != null){
            // send user back to previous activity
            if(previousActivity.equals("com.velmefen.scorefastfree.MainActivity")){
                intent = new Intent(this, MainActivity.class);
            }
            else if(previousActivity.equals("com.velmefen.scorefastfree.NewScoreActivity")){
                // NewScoreActivity receives an empty file name and path with NewScore set to true.
                intent = new Intent(this, NewScoreActivity.class);
                intent.putExtra("com.velmefen.scorefastfree.SelectedFile","");
                intent.putExtra("com.velmefen.scorefastfree.SelectedFilePath","");
                intent.putExtra("com.velmefen.scorefastfree.NewScore",true);
            }
            else if(previousActivity.equals("com.velmefen.scorefastfree.ScoreActivity")) {
                // Clears the ScoreActivity restoring flag and sets openingScore, then reopens the
                // working score by name with NewScore false.
                if(ScoreActivity.restoringScore == true){
                    ScoreActivity.restoringScore = false;
                }
                Settings.openingScore = true;
                intent = new Intent(this, ScoreActivity.class);
                intent.putExtra("com.velmefen.scorefastfree.SelectedFile","velmefen_working.mid");
                intent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", Settings.workingDirectory+"velmefen_working.midr");
                intent.putExtra("com.velmefen.scorefastfree.NewScore",false);
            }
            else if(previousActivity.equals("com.velmefen.scorefastfree.HelpActivity")){
                intent = new Intent(this, HelpActivity.class);
            }
            else if(previousActivity.equals("com.velmefen.scorefastfree.ProAdActivity")){
                intent = new Intent(this, ProAdActivity.class);
            }
            else{
                intent = new Intent(this, MainActivity.class);
            }
        }
        else{
            intent = new Intent(this, MainActivity.class);
        }
        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // removed. finish() then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
