// Stand-in for android.support.v7.app.ActionBarDrawerToggle (appcompat-v7). The support library
// can't be had here, so this works on the platform action bar: its home button opens and closes
// the start drawer, and its description follows the drawer's state. There is no animated
// drawer-arrow icon; the platform up arrow is shown instead.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerDescription;
    private final int closeDrawerDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerDescription, int closeDrawerDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerDescription = openDrawerDescription;
        this.closeDrawerDescription = closeDrawerDescription;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setDescription(closeDrawerDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setDescription(openDrawerDescription);
    }

    /**
     * Unlike the real toggle this also turns the home button on, because the screens with a drawer
     * never do (only NewScoreActivity, which has no drawer, does) and without it the drawer could
     * not be opened (this DrawerLayout has no swipe).
     */
    public void syncState() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
        setDescription(drawerLayout.isDrawerOpen(Gravity.START)
                ? closeDrawerDescription : openDrawerDescription);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** The home button toggles the start drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    private void setDescription(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(resId);
        }
    }
}
