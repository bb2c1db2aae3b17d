// Stand-in for android.support.v4.app.FragmentActivity (support-v4). The support library can't be
// had here, so this is a platform Activity whose fragments are platform fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * This gives a new wrapper on each call, where the support method returns the same manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
