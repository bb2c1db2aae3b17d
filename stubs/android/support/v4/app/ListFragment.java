// Stand-in for android.support.v4.app.ListFragment (support-v4). The support library can't be had
// here. It must extend the Fragment stand-in, so instead of extending the platform ListFragment it
// builds its own ListView.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView list;

    /** A ListView that reports taps to onListItemClick. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        if (adapter != null) {
            list.setAdapter(adapter);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /** Null until the view is created. */
    public ListView getListView() {
        // This gives null before onCreateView, where the support ListFragment throws
        // IllegalStateException.
        return list;
    }

    /** Does nothing by default. */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
