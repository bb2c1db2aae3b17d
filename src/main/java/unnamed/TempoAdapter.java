/*
 * Lists tempo choices as notation views, building one TempoNonMidi for each string passed in, all
 * with the same int value. Positions at or past the list size are read as index 5 in both
 * getTempoAt and getView. Each item's valueType picks the notation type its row draws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmefen.scorefastfree.NotationView;
import com.velmefen.scorefastfree.R;

import java.util.ArrayList;

public class TempoAdapter extends BaseAdapter {
	
	/**
	 * The list is filled only in the constructor, so getCount stays at the number of strings
	 * given.
	 */
	private ArrayList<TempoNonMidi> items = new ArrayList<TempoNonMidi>();
	private LayoutInflater inflater;
	
	public TempoAdapter(Context context, ArrayList<String> strings, int intValue) {
		for(String type : strings)
			items.add(new TempoNonMidi(type, intValue));
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public TempoNonMidi getTempoAt(int position) {
		// out of range positions fall back to index 5
		if(position >= items.size())
			position = 5;
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTempoAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TempoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tempos_item, null);
			holder = new TempoViewHolder();
			holder.notationView = (NotationView) convertView.findViewById(R.id.tempoNotationView);
			convertView.setTag(holder);
		}
		else
			holder = (TempoViewHolder) convertView.getTag();
		// out of range positions fall back to index 5
		if(position >= items.size())
			position = 5;
		// valueType 1 and 2 each pick a different notation type, and the item is passed along as
		// the extra to draw.
		if(items.get(position).valueType == 1)
			holder.notationView.setNotationTypeAndExtra(10401, items.get(position));
		else if(items.get(position).valueType == 2)
			holder.notationView.setNotationTypeAndExtra(10404, items.get(position));
		// This is set on every call, so a recycled view drops the selection of the row it showed
		// before.
		if(items.get(position).isSelected)
			holder.notationView.selected = true;
		else
			holder.notationView.selected = false;
		return convertView;
	}
	//-----------------------------------------------------------------------------------------------------
	static class TempoViewHolder {
		NotationView notationView;
	}
}
