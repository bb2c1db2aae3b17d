/*
 * Lists key signatures as notation views, one for each entry in the caller's list, and marks minor
 * keys as selected. Positions at or past the list size are read as index 3, both when an item is
 * fetched and when a row is drawn. Recycled rows keep their NotationView in a holder stored in the
 * view's tag.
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

public class KeySignatureAdapter extends BaseAdapter {
	
	private ArrayList<KeySignatureNonMidi> items;
	private LayoutInflater inflater;
	
	public KeySignatureAdapter(Context context, ArrayList<KeySignatureNonMidi> items) {
		// The caller's list itself is kept, so entries added to it later count on the next
		// getCount call.
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public KeySignatureNonMidi getKeySignatureAt(int position) {
		// out of range positions fall back to index 3
		if(position >= items.size())
			position = 3;
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getKeySignatureAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeySignatureViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.key_signatures_list_item_icon_text, null);
			holder = new KeySignatureViewHolder();
			holder.notationView = (NotationView) convertView.findViewById(R.id.keySignatureNotationView);
			convertView.setTag(holder);
		}
		else {
			holder = (KeySignatureViewHolder) convertView.getTag();
		}
		// out of range positions fall back to index 3
		if(position >= items.size())
			position = 3;
		holder.notationView.setNotationTypeAndExtra(10100, items.get(position));
		// The selected flag is set on every call, so a recycled view never keeps the previous
		// row's state.
		if(items.get(position).isMinor)
			holder.notationView.selected = true;
		else
			holder.notationView.selected = false;
		return convertView;
	}
	//-----------------------------------------------------------------------------------------------------
	static class KeySignatureViewHolder {
		NotationView notationView;
	}
}
