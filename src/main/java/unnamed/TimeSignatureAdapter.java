/*
 * Shows a list of time signatures, each drawn by a NotationView with type code 10200 and the
 * TimeSignature object as its extra. Each row is highlighted according to the item's selected
 * flag. A position past the end of the list falls back to the third entry, both when an item is
 * requested and when a row is drawn.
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

public class TimeSignatureAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, so changes the caller makes to the list show up on the next
	 * getCount or getView.
	 */
	private ArrayList<TimeSignature> timeSignatures;

	static class ViewHolder {
		public NotationView notationView;
	}

	public TimeSignatureAdapter(Context context, ArrayList<TimeSignature> timeSignatures) {
		this.timeSignatures = timeSignatures;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return timeSignatures.size();
	}
	
	@Override
	public Object getItem(int i) {
		return getTimeSignature(i);
	}

	/**
	 * For example, with 5 entries a position of 7 returns entry 2. The list needs at least 3
	 * entries, or the fallback itself goes out of range.
	 */
	public TimeSignature getTimeSignature(int position) {
		// out-of-range positions fall back to the third entry
		if(position >= timeSignatures.size()){
			position = 2;
		}
		return timeSignatures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.time_signatures_list_item_icon_text, null);
			holder = new ViewHolder();
			holder.notationView = (NotationView) convertView.findViewById(R.id.timeSignatureNotationView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position >= timeSignatures.size()){
			position = 2;
		}
		holder.notationView.setNotationTypeAndExtra(10200, timeSignatures.get(position));
		// The flag is set both ways because a recycled view may still carry the previous row's
		// selection.
		if(timeSignatures.get(position).selected){
			holder.notationView.selected=true;
		}
		else{
			holder.notationView.selected=false;
		}
		return convertView;
	}

}
