// Stand-in for android.support.v4.app.FragmentTransaction (support-v4, obfuscated name af). The
// support library can't be had here, so this wraps the platform android.app.FragmentTransaction.
package unnamed;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class af {
    private final FragmentTransaction transaction;

    public af(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(containerViewId, fragment) */
    public af a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace(containerViewId, fragment) */
    public af b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** setTransition(transit); the support constants have the same values as the platform ones. */
    public af a(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /** commit() */
    public int a() {
        return transaction.commit();
    }
}
