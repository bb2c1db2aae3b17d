/*
 * Builds each row of a help topic list from three parallel string arrays, all read at the same row
 * position: the titles passed in, plus subtitles and notation codes taken from HelpContent. A
 * title starting with GROUP_TITLE becomes a larger, recoloured heading with its subtitle and icons
 * hidden. Any other title shows its subtitle. When its code starts with NV-, it also shows a
 * NotationView icon set from the dash-separated numbers in that code.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.scorefastfree.NotationView;
import com.velmefen.scorefastfree.R;

public class HelpTitleAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] titles;
	private final String[] subtitles;
	private final String[] notationData;

	public HelpTitleAdapter(Context context, String[] titles) {
		super(context, R.layout.help_title_row_layout, titles);
		this.context = context;
		this.titles = titles;

		// Both HelpContent arrays are indexed by the same position as titles, so each needs at
		// least as many entries as titles.
		subtitles = (String[]) HelpContent.helpSummariesPrimary;
		notationData = (String[]) HelpContent.helpVariantCodes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no state carries
		// over between rows.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = layoutInflater.inflate(R.layout.help_title_row_layout,
				parent, false);
		TextView firstLine = (TextView) rowView.findViewById(R.id.firstLine);
		TextView secondLine = (TextView) rowView.findViewById(R.id.secondLine);
		ImageView iconImage = (ImageView) rowView.findViewById(R.id.iconImage);
		NotationView iconView = (NotationView) rowView
				.findViewById(R.id.iconView);

		// The prefix is 11 characters long, so substring(11) keeps only the heading text; for
		// example GROUP_TITLEBasics shows Basics.
		if (titles[position].startsWith("GROUP_TITLE")) {
			firstLine.setText(titles[position].substring(11,
					titles[position].length()));
			firstLine.setTextColor(AppGlobals.context.getResources().getColor(
					R.color.color_tab_not_selected));
			firstLine.setBackgroundColor(AppGlobals.context.getResources()
					.getColor(R.color.color_dark_green));
			firstLine.setTextSize(20f);
			secondLine.setVisibility(View.GONE);
			iconImage.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		} else {
			firstLine.setText(titles[position]);
			firstLine.setBackgroundColor(AppGlobals.context.getResources()
					.getColor(R.color.color_dark_green));
			secondLine.setText(subtitles[position]);
			// An empty code hides both icon views, while a non-empty code without the NV- prefix
			// leaves them as the layout defines them.
			if (notationData[position].length() > 0) {
				// "NV-" entries hold dash-separated notation type/extra codes
				if (notationData[position].startsWith("NV-")) {
					iconImage.setVisibility(View.GONE);
					// Drops the NV- prefix and splits the rest on dashes. For example
					// NV-500-1-2-3-40-7 gives [500,1,2,3,40,7], so the 500 branch passes 40 and 7.
					String[] arr = notationData[position]
							.substring(3, notationData[position].length())
							.split("-");
					// The first number picks which pair of later fields becomes the type and
					// extra; the code must hold at least that many fields.
					if (Integer.parseInt(arr[0]) == 0) {
						iconView.setNotationTypeAndExtra(
								Integer.parseInt(arr[6]),
								Integer.parseInt(arr[7]));
					} else if (Integer.parseInt(arr[0]) == 500) {
						iconView.setNotationTypeAndExtra(
								Integer.parseInt(arr[4]),
								Integer.parseInt(arr[5]));
					} else if (Integer.parseInt(arr[0]) == 10800) {
						iconView.setNotationTypeAndExtra(
								Integer.parseInt(arr[2]),
								Integer.parseInt(arr[3]));
					} else if(Integer.parseInt(arr[0]) == 10310 && Integer.parseInt(arr[1]) == 10311){
						iconView.setNotationTypeAndExtra(Integer.parseInt(arr[2]),	Integer.parseInt(arr[3]));
						
					} else if(Integer.parseInt(arr[0]) == 10310 && Integer.parseInt(arr[1]) == 10314){
						// For the pair 10310 and 10314, the first two numbers are passed as type
						// and extra themselves, the same as the final fallback.
						iconView.setNotationTypeAndExtra(Integer.parseInt(arr[0]),	Integer.parseInt(arr[1]));
						
					} else {
						iconView.setNotationTypeAndExtra(
								Integer.parseInt(arr[0]),
								Integer.parseInt(arr[1]));
					}
				}
			} else {
				iconImage.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			}
		}

		return rowView;
	}
}
