// Stand-in for android.support.v4.app.Fragment (support-v4). The support library can't be had
// here, so this is a platform android.app.Fragment; the app overrides and calls the platform's
// members of the same names (onCreateView, onActivityCreated, onSaveInstanceState, setArguments,
// getArguments, getActivity, getFragmentManager, startActivity).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
