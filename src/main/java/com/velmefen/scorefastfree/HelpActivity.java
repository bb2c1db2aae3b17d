package com.velmefen.scorefastfree;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import unnamed.Analytics;
import unnamed.DrawerAdapter;
import unnamed.HelpContent;
import unnamed.HelpTitleAdapter;
import unnamed.IconFont;
import unnamed.ScoreAppUtil;
import unnamed.ScoreSymbolDrawable;
import unnamed.Settings;
import unnamed.SettingsLoader;

public class HelpActivity extends AppCompatActivity {
	private CharSequence title;
	private CharSequence drawerTitle;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private String[] drawerItems;
	private String callingActivity = "";
	protected static int selectedHelpPosition = 1;
	private SharedPreferences preferences;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Settings.applicationContext = getApplicationContext();

		// This may be null when the activity is started without the extra. returnToCallingActivity
		// then falls back to MainActivity.
		callingActivity = getIntent().getStringExtra("com.velmefen.scorefastfree.CallingActivity");

		// Both branches drop the title bar, and only full-screen mode also hides the status bar.
		// Window features must be requested before setContentView or the platform throws.
		if (Settings.fullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
        setContentView(R.layout.fragment_layout);

        // Captured as final so the drawer callbacks below can retitle the action bar.
        final ActionBar actionBar = getSupportActionBar();
        
        title = getTitle();
		drawerTitle = getString(R.string.drawer_title_free);
		drawerLayout = findViewById(R.id.drawer_layout);

		// The drawer toggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		drawerToggle = new ActionBarDrawerToggle(this, 
				drawerLayout,
				R.string.drawer_open, // nav drawer open - description for accessibility
				R.string.drawer_close) { // nav drawer close - description for accessibility

			@Override
			public void onDrawerClosed(View view) {
				// The two callbacks set the action bar title: the activity title in one and the
				// drawer title in the other. Each then rebuilds the menu so onPrepareOptionsMenu
				// can show or hide the action items for the new drawer state.
				super.onDrawerClosed(view);

				actionBar.setTitle(title);

				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				actionBar.setTitle(drawerTitle);

				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);

		drawerList = findViewById(R.id.left_drawer);

		drawerItems = ScoreAppUtil.buildDrawerItems(this);
		
		DrawerAdapter drawerAdapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(drawerAdapter);

		// Set the list's click listener
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        // Set the drawer shadow
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		actionBar.setTitle(getResources().getString(R.string.app_name_free));
        
        // Change the action bar colour to green
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009933")));
        
        actionBar.setSubtitle(getResources().getString(R.string.action_bar_subtitle_help));
        
        // Set the hardware volume controls to control music
  		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle with the drawer state after the layout and any restored state are in
		// place; calling it earlier in onCreate would show a stale indicator.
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

		// Reads the value written in onPause. The default of 1 matches that value and the default
		// used in DetailsFragment.
		selectedHelpPosition = preferences.getInt("selectedHelpPosition", 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cache session data.

		SharedPreferences.Editor editor = preferences.edit();

		// The stored position is always reset to 1, so onResume never restores the last topic
		// viewed; it falls back to the same default used on read.
		editor.putInt("selectedHelpPosition", 1);
		editor.apply();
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
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	
		// Passes the new configuration on to the drawer toggle so its indicator stays correct
		// after rotation.
		drawerToggle.onConfigurationChanged(conf);

		// The locale branches are empty, so a configuration change does nothing beyond updating
		// the toggle.
		if (conf.locale == Locale.ENGLISH) {
		}
		else if (conf.locale == Locale.CHINESE) {
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_activity, menu);

		MenuItem menuPro = menu.add(Menu.NONE, R.id.menu_pro, Menu.NONE, R.string.menu_pro);
        menuPro.setIcon(new ScoreSymbolDrawable(this, 2130));
        MenuItemCompat.setShowAsAction(menuPro, 2);

        MenuItem menuItemNewScore = menu.add(Menu.NONE, R.id.menu_new_score, Menu.NONE, R.string.menu_new_score);
        menuItemNewScore.setIcon(IconFont.loadIcon(this, "\uf016"));
        MenuItemCompat.setShowAsAction(menuItemNewScore, 1);
        
        MenuItem menuItemOpen = menu.add(Menu.NONE, R.id.menu_open_score, Menu.NONE, R.string.menu_open_score);
        menuItemOpen.setIcon(IconFont.loadIcon(this, "\uf044"));
        MenuItemCompat.setShowAsAction(menuItemOpen, 1);
        
        MenuItem menuItemSettings = menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.menu_settings);
        menuItemSettings.setIcon(IconFont.loadIcon(this, "\uf013"));
        MenuItemCompat.setShowAsAction(menuItemSettings, 2);

        return true;
    }


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// If the nav drawer is open, hide action items related to the content
		// view
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
		// These ids are the ones added in onCreateOptionsMenu, so findItem returns non-null only
		// once that has run.
		menu.findItem(R.id.menu_pro).setVisible(!drawerOpen);
		menu.findItem(R.id.menu_new_score).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_open_score).setVisible(!drawerOpen);
        menu.findItem(R.id.menu_settings).setVisible(!drawerOpen);

        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // The drawer toggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        
		// Handle action buttons
		switch(item.getItemId()) {
			case R.id.menu_new_score:
				Analytics.trackEvent("MainActivity", "New Score Menu", "tapped");
				ScoreAppUtil.navigateTo(this, "NewScoreActivity");
				return true;
			case R.id.menu_open_score:
				Analytics.trackEvent("MainActivity", "Open Menu", "tapped");
				ScoreAppUtil.navigateTo(this, "SelectMidiFile2Activity");
				return true;
			case R.id.menu_pro:
				Analytics.trackEvent("MainActivity", "Pro Menu", "tapped");
				ScoreAppUtil.navigateTo(this, "ProAdActivity");
				return true;
			case R.id.menu_settings:
				Analytics.trackEvent("MainActivity", "Settings Menu", "tapped");
				ScoreAppUtil.navigateTo(this, "PreferencesActivity");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/* The click listener for ListView in the navigation drawer */
	class DrawerItemClickListener implements ListView.OnItemClickListener {
		private DrawerItemClickListener() {}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/** Handles a tap on a navigation drawer item */
	private void selectItem(int position) {
		// The item is cleared rather than checked, so no drawer entry stays highlighted, and the
		// drawer closes before navigating.
		drawerList.setItemChecked(position, false);
		drawerLayout.closeDrawer(drawerList);

		switch (position) {
		case 0: // Home
			Analytics.trackEvent("MainActivity Drawer", "Home", "tapped");
			ScoreAppUtil.navigateTo(this, "MainActivity");
			break;
		case 1: // New Score
			Analytics.trackEvent("MainActivity Drawer", "New Score", "tapped");
			ScoreAppUtil.navigateTo(this, "NewScoreActivity");
			break;
		case 2: // Open Score
			Analytics.trackEvent("MainActivity Drawer", "Open", "tapped");
			ScoreAppUtil.navigateTo(this, "SelectMidiFile2Activity");
			break;
		case 3: // Recent Scores
			Analytics.trackEvent("MainActivity Drawer", "Recent Scores", "tapped");
			// The dialog opens only when there is something to show: a recent-score entry or the
			// working file. Otherwise the tap does nothing.
			if (!ScoreAppUtil.getRecentScores(this).isEmpty() || ScoreAppUtil.scoreFileExists("velmefen_working.mid")) {
				ScoreAppUtil.showRecentScoreDialog(this);
			}
			break;
		case 4: // About
			Analytics.trackEvent("MainActivity Drawer", "About", "tapped");
			ScoreAppUtil.navigateTo(this, "AboutActivity");
			break;
		// The user is already on Help, so this case only records the tap.
		case 5: // Help
			Analytics.trackEvent("MainActivity Drawer", "Help", "tapped");
			break;
		case 6: // Contact Us
			Analytics.trackEvent("MainActivity Drawer", "Contact Us", "tapped");
			ScoreAppUtil.sendSupportEmail();
			break;
		case 7: // Website
			Analytics.trackEvent("MainActivity Drawer", "Acmetone Website", "tapped");
			ScoreAppUtil.openUrl(getResources().getString(R.string.help_more_help_website_url));
			break;
		case 8: // Settings
			Analytics.trackEvent("MainActivity Drawer", "Settings", "tapped");
			ScoreAppUtil.navigateTo(this, "PreferencesActivity");
			break;
		case 9: // Pro
			Analytics.trackEvent("MainActivity Drawer", "Pro", "tapped");
			ScoreAppUtil.navigateTo(this, "ProAdActivity");
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returning) {
		switch (requestCode) {
			case 0:
				if (returning != null) {
					String selectedFile = returning.getStringExtra("com.velmefen.scorefastfree.SelectedFile");
					String selectedFilePath = returning.getStringExtra("com.velmefen.scorefastfree.SelectedFilePath");
					// Names of four characters or fewer count as no selection, so only a name
					// longer than an extension alone opens a score.
					if (selectedFile != null && selectedFile.length() > 4) {
						
						// Set working score saved to false
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("workingScoreSaved", false);
						editor.apply();

						// The working score is marked unsaved before ScoreActivity is started, and
						// this activity finishes so it is not left on the back stack.
						Settings.openingScore = true;

						Intent selected = new Intent(this, ScoreActivity.class);
			
						selected.putExtra("com.velmefen.scorefastfree.SelectedFile", selectedFile);
						selected.putExtra("com.velmefen.scorefastfree.SelectedFilePath", selectedFilePath);
						selected.putExtra("com.velmefen.scorefastfree.NewScore", false);
			
						startActivity(selected);
						finish();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ScoreAppUtil.hasStoragePermission(Settings.activityContext)) {
						ScoreAppUtil.showStoragePermissionDialog(Settings.activityContext, null);
					}
				}
				break;
			case 1:
				SettingsLoader.loadPreferences(this);
				ScoreAppUtil.showToast("Your " + Settings.appName + " settings were updated.", -1, false);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Acting only on the first key-down stops a held Back key from launching the
				// calling activity more than once.
				if (event.getRepeatCount() == 0) {
					returnToCallingActivity();
					handled = true;
				}
				break;
			default:
				break;
		}

		return handled ? true : super.onKeyDown(keyCode, event);
	}

	private void returnToCallingActivity() {
		Intent callingIntent;	
		if (callingActivity != null) {
			if (callingActivity.equals("com.velmefen.scorefastfree.MainActivity")) {
				callingIntent = new Intent(this, MainActivity.class);
			} else if (callingActivity.equals("com.velmefen.scorefastfree.NewScoreActivity")) {
				callingIntent = new Intent(this, NewScoreActivity.class);
				callingIntent.putExtra("com.velmefen.scorefastfree.SelectedFile", "");
				callingIntent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", "");
				callingIntent.putExtra("com.velmefen.scorefastfree.NewScore", true);
			} else if (callingActivity.equals("com.velmefen.scorefastfree.ScoreActivity")) {
				// Clears the return flag; Settings.openingScore tells ScoreActivity to load the
				// working score from disk.
				if (Settings.scoreReturnFlag) {
					Settings.scoreReturnFlag = false;
				}
				Settings.openingScore = true;

				callingIntent = new Intent(this, ScoreActivity.class);
				callingIntent.putExtra("com.velmefen.scorefastfree.SelectedFile", "velmefen_working.mid");
				callingIntent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", Settings.workingDirectory + "velmefen_working.midr");
				callingIntent.putExtra("com.velmefen.scorefastfree.NewScore", false);
			} else if (callingActivity.equals("com.velmefen.scorefastfree.ProAdActivity")) {
				callingIntent = new Intent(this, ProAdActivity.class);
			} else if (callingActivity.equals("com.velmefen.scorefastfree.AboutActivity")) {
				callingIntent = new Intent(this, AboutActivity.class);
			} else {
				callingIntent = new Intent(this, MainActivity.class);
			}
		} else {
			callingIntent = new Intent(this, MainActivity.class);
		}
		// CLEAR_TOP reuses an existing instance of the target that is lower in the stack rather
		// than stacking a new copy on top of it.
		callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(callingIntent);
		finish();
	}

	public static class DetailsFragment extends Fragment {
		private static String[] helpTitles;

        public static DetailsFragment newInstance(int index) {
            DetailsFragment f = new DetailsFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);

			// Fills a static shared by every instance; onCreateView sets it again before using it.
			helpTitles = (String[]) HelpContent.helpVariantCodes;

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A null container means this layout has no frame to hold the details, so no view is
            // built.
            if (container == null) {
                // We have different layouts, and in one of them this
                // fragment's containing frame doesn't exist. There is
                // no reason to create its view hierarchy because it
                // won't be displayed.
                return null;
            }

            // Inflate the help details layout
            View helpDetails = inflater.inflate(R.layout.help_details_free, container, false);

			// The index comes from the fragment arguments, so the view can be rebuilt after
			// recreation. Topic 1 is the default when no index was supplied.
			int selectedIndex = getArguments().getInt("index", 1);

            TextView helpDetailsHeadingTextView = helpDetails.findViewById(R.id.helpDetailsHeadingTextView);

            // helpTitlesPrimary, helpVariantCodes and helpDetailsFree are parallel arrays indexed by
            // the same position, so they must be kept the same length and order.
            String topicTitle = HelpContent.helpTitlesPrimary[selectedIndex];

            // Strip the group marker from group titles
            if (topicTitle.startsWith("GROUP_TITLE")) {
                // Group titles carry an 11-character "GROUP_TITLE" marker, so "GROUP_TITLEEditing"
                // becomes "Editing". The prefix length is hard-coded here, so changing the marker
                // means changing this offset too.
                topicTitle = topicTitle.substring(11, topicTitle.length());
            }

            helpDetailsHeadingTextView.setText(topicTitle);
            Analytics.trackEvent("HelpActivity", topicTitle, "tapped");

            LinearLayout helpDetailsIconsLinearLayout = helpDetails.findViewById(R.id.helpDetailsIconsLinearLayout);

            helpTitles = (String[]) HelpContent.helpVariantCodes;

            // The code at selectedIndex must exist and be non-null, so helpVariantCodes has to be
            // at least as long as helpTitlesPrimary. The icon row stays visible for a non-empty code that
            // does not start with "NV-", even though it gets no icons.
            if (helpTitles != null && helpTitles.length > 0 && helpTitles[selectedIndex].length() > 0) {
                // Codes of the form "NV-type-extra-type-extra..." list notation icons to show
                if (helpTitles[selectedIndex].startsWith("NV-")) {
                    String notationTypes = helpTitles[selectedIndex].substring(3, helpTitles[selectedIndex].length());
                    String[] notationTypeArray = notationTypes.split("-");
                    // Codes are type/extra pairs read two at a time, so "NV-3-0-5-1" gives (3,0)
                    // and (5,1). An odd count of numbers overruns the array on i+1, and a token
                    // that is not a number makes parseInt throw.
                    for (int i = 0; i < notationTypeArray.length; i+=2) {
                        NotationView helpNoteView = new NotationView(Settings.activityContext, null);
                        int type = Integer.parseInt(notationTypeArray[i]);
                        int option = Integer.parseInt(notationTypeArray[i+1]);
                        helpNoteView.setNotationTypeAndExtra(type, option);
                        helpNoteView.setPadding(HelpContent.dpPadding, HelpContent.dpPadding*4, HelpContent.dpPadding, HelpContent.dpPadding);
                        helpDetailsIconsLinearLayout.addView(helpNoteView);
                    }
                }
            } else {
                helpDetailsIconsLinearLayout.setVisibility(View.GONE);
            }

            TextView helpDetailsTextView = helpDetails.findViewById(R.id.helpDetailsTextView);

            String description = HelpContent.helpDetailsFree[selectedIndex];

            helpDetailsTextView.setText(description);

            TextView moreHelpButtonTextView = helpDetails.findViewById(R.id.helpDetailsMoreHelpButton);
            moreHelpButtonTextView.setOnClickListener(moreHelpListener);

			TextView emailButton = helpDetails.findViewById(R.id.emailButton);
			emailButton.setOnClickListener(emailListener);

            return helpDetails;
        }

        private View.OnClickListener moreHelpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreAppUtil.openUrl(Settings.activityContext.getResources().getString(R.string.help_more_help_website_url));
            }
        };

		private View.OnClickListener emailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreAppUtil.sendSupportEmail();
			}
		};
	}

    public static class TitlesFragment extends ListFragment {
        boolean detailsAvailable;
        int currentChoice = 0;
        int shownChoice = -1;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Populate list with our static array of titles.
            setListAdapter(new HelpTitleAdapter(getActivity(), (String[]) HelpContent.helpTitlesPrimary));

            // Check to see if we have a frame in which to embed the details
            // fragment directly in the containing UI.
            View detailsFrame = getActivity().findViewById(R.id.details);
            // Dual-pane mode applies only when the details frame is both in the layout and
            // visible.
            detailsAvailable = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null) {
                // Restore last state for checked position.
                currentChoice = savedInstanceState.getInt("curChoice", 1);
                shownChoice = savedInstanceState.getInt("shownChoice", -1);
            }

            if (detailsAvailable) {
                // In dual-pane mode, the list view highlights the selected item.
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Make sure our UI is in the correct state.
                showDetails(currentChoice);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", currentChoice);
            outState.putInt("shownChoice", shownChoice);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
			// Writes the activity-wide static; onPause still stores 1 rather than this value.
			selectedHelpPosition = position;
            showDetails(position);
        }

        /**
         * Helper function to show the details of a selected item, either by
         * displaying a fragment in-place in the current UI, or starting a
         * whole new activity in which it is displayed.
         */
        void showDetails(int index) {
            currentChoice = index;

            if (detailsAvailable) {
                // We can display everything in-place with fragments, so update
                // the list to highlight the selected item and show the data.
                getListView().setItemChecked(index, true);

                // Check what fragment is currently shown, replace if needed.
                if (shownChoice != currentChoice) {
                    // Make new fragment to show this selection.
                    DetailsFragment details = DetailsFragment.newInstance(index);

                    // Execute a transaction, replacing any existing fragment
                    // with this one inside the frame.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.details, details );
                    // 4099 is the value of the standard fade transition constant.
                    ft.setTransition(4099); // fade transition
                    ft.commit();
                    // Recorded only in dual-pane mode; in single-pane mode each tap opens a new
                    // DetailsActivity.
                    shownChoice = index;
                }
            } else {
                // Otherwise we need to launch a new activity to display
                // the selected help details.
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailsActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        }
    }

    public static class DetailsActivity extends FragmentActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // If the screen is now in landscape mode, we can show the
            // details in-line so we don't need this activity.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                finish();
                return;
            }

            // On recreation the fragment manager restores the existing fragment, so a new one is
            // added only on first creation.
            if (savedInstanceState == null) {
                // During initial setup, plug in the details fragment.
                DetailsFragment details = new DetailsFragment();
                // The intent extras carry "index", which arrives as the fragment's arguments, just
                // as newInstance would supply them.
                details.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        }
    }
}
