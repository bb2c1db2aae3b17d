// Stand-in for android.support.v4.app.Fragment (support-v4, obfuscated name v). The support
// library can't be had here, so this is a platform android.app.Fragment whose callbacks hand on
// to the obfuscated override points the app uses.
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class v extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    /** onCreateView(inflater, container, savedInstanceState); no view by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated(savedInstanceState) */
    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** onSaveInstanceState(outState) */
    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /** setArguments(args) */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments() */
    public Bundle g() {
        return getArguments();
    }

    /** getActivity() */
    public Activity i() {
        return getActivity();
    }

    /** getFragmentManager() */
    public FragmentManager k() {
        return new FragmentManager(getFragmentManager());
    }

    /** startActivity(intent) */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
