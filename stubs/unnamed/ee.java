// Stand-in for android.support.v4.view.MenuItemCompat (support-v4, obfuscated name ee). The
// support library can't be had here, so this calls the platform MenuItem directly.
package unnamed;

import android.view.MenuItem;

public final class ee {

    private ee() {
    }

    public static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    /** setShowAsAction(item, actionEnum) */
    public static void a(MenuItem item, int actionEnum) {
        setShowAsAction(item, actionEnum);
    }
}
