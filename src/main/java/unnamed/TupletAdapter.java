/*
 * Shows a list of tuplet choices, each a FingerInfo built from one entry of the given type array
 * and the shared clef. Types 0 and 1 are drawn with notation code 301 and type 2 with code 0. The
 * selected flag controls the highlight on each row.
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

public class TupletAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FingerInfo> tuplets = new ArrayList<FingerInfo>();
	
	static class ViewHolder {
		public NotationView notationView;
	}

	/**
	 * Builds one FingerInfo per type in array order, all with the same clef, so list positions
	 * match array indices.
	 */
	public TupletAdapter(Context context, int[] tupletTypes, int clef) {
		for(int i: tupletTypes){
			tuplets.add(new FingerInfo(i, clef));
		}
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return tuplets.size();
	}
	
	@Override
	public Object getItem(int i) {
		return getTuplet(i);
	}

	public FingerInfo getTuplet(int position) {
		return tuplets.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuplets_item, null);
			holder = new ViewHolder();
			holder.notationView = (NotationView) convertView.findViewById(R.id.tupletNotationView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any type other than 0, 1 or 2 sets nothing here, so a recycled view keeps the notation
		// it showed before.
		if(tuplets.get(position).type == 0 || tuplets.get(position).type == 1){
			holder.notationView.setNotationTypeAndExtra(301, tuplets.get(position));
		}
		else if(tuplets.get(position).type == 2){
			holder.notationView.setNotationTypeAndExtra(0, tuplets.get(position));
		}
		// Set both ways because the recycled view may still hold the previous row's selection.
		if(tuplets.get(position).selected){
			holder.notationView.selected=true;
		}
		else{
			holder.notationView.selected=false;
		}
		return convertView;
	}

}
