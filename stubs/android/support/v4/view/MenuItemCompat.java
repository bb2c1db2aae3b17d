// Stand-in for android.support.v4.view.MenuItemCompat (support-v4). The support library can't be
// had here, so this calls the platform MenuItem directly.
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {

    private MenuItemCompat() {
    }

    public static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
