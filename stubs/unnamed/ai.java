// Stand-in for android.support.v4.app.ListFragment (support-v4, obfuscated name ai). The support
// library can't be had here. It must extend the Fragment stand-in, so instead of extending the
// platform ListFragment it builds its own ListView.
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ai extends Fragment {
    private ListAdapter adapter;
    private ListView list;

    /** onCreateView: a ListView that reports taps to a(ListView, View, int, long). */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a((ListView) parent, view, position, id);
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

    /** setListAdapter(adapter) */
    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /** getListView(); null until the view is created. */
    public ListView a() {
        return list;
    }

    /** onListItemClick(l, v, position, id); does nothing by default. */
    public void a(ListView l, View v, int position, long id) {
    }
}
