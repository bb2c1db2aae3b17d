/*
 * Fills the navigation drawer with rows of a title and an icon. The ArrayAdapter superclass holds
 * the item list, and that list sets how many rows there are. getView takes each row's text from
 * Settings.drawerLabels and pairs it with the icon and content description at the same index in
 * Settings. Row views are recycled through a holder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.scorefastfree.R;

public class DrawerAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] labels;

	private LayoutInflater inflater; 
	//-----------------------------------------------------------------------------------------------------
	
	public DrawerAdapter(Context context, String[] labels) {
		// When no labels are passed, ScoreAppUtil builds the superclass item list from the
		// context, and that list fixes the row count.
		super(context, R.layout.drawer_list_item, labels == null ? ScoreAppUtil.buildDrawerItems(context) : labels);
		this.context = context;
		// getView reads its text and does its matching from Settings.drawerLabels, not from the
		// argument, so that array needs an entry for every position the item list can reach.
		this.labels = Settings.drawerLabels;
		inflater = LayoutInflater.from(context);	
	}
	//-----------------------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
			holder = new DrawerViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.drawer_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.drawer_title_icon);
			// This is taken once at inflation, before any row can grey the title, so the normal
			// colours can be put back each time the view is reused.
			holder.defaultTextColors = holder.title.getTextColors();
			convertView.setTag(holder);
		}
		else
			holder = (DrawerViewHolder) convertView.getTag();

		// update labels & images
		holder.title.setText(labels[position]);
		// A recycled view may have shown the greyed fourth item, and without this reset its grey
		// text and icon tint would stay on another row.
		holder.title.setTextColor(holder.defaultTextColors);
		holder.icon.clearColorFilter();
		// Rows are matched by label text rather than by position, so the first of any duplicate
		// labels wins: if labels[2] equals labels[5], position 5 shows icon 2.
		if(labels[position].equals(labels[0])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[0]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[0]);
		}
		else if(labels[position].equals(labels[1])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[1]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[1]);
		}
		else if(labels[position].equals(labels[2])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[2]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[2]);
		}
		else if(labels[position].equals(labels[3])) {
			// greyed out when there are no recent scores and no working copy
			if(ScoreAppUtil.getRecentScores(context).isEmpty() && !ScoreAppUtil.scoreFileExists("velmefen_working.mid")) {
				// The title and icon are greyed only when the recent-score list is empty and the
				// working MIDI file is missing; if either exists, the row is drawn normally.
				holder.title.setTextColor(context.getResources().getColor(R.color.color_light_gray));
				holder.icon.setColorFilter(context.getResources().getColor(R.color.color_light_gray));
			}else {
				holder.title.setLineSpacing(0, 1.2f);
				holder.title.setTextAppearance(context, android.R.style.TextAppearance_Material_Subhead);
			}
			holder.icon.setImageDrawable(Settings.drawerIcons[3]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[3]);
		}
		else if(labels[position].equals(labels[4])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[4]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[4]);
		}
		else if(labels[position].equals(labels[5])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[5]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[5]);
		}
		else if(labels[position].equals(labels[6])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[6]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[6]);
		}
		else if(labels[position].equals(labels[7])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[7]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[7]);
		}
		else if(labels[position].equals(labels[8])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[8]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[8]);
		}
		else if(labels[position].equals(labels[9])) {
			holder.icon.setImageDrawable(Settings.drawerIcons[9]);
			holder.icon.setContentDescription(Settings.drawerIconDescriptions[9]);
		}
		return convertView;
	}
	//-----------------------------------------------------------------------------------------------------
	static class DrawerViewHolder {
		TextView title;
		ImageView icon;
		ColorStateList defaultTextColors;
	}
	//-----------------------------------------------------------------------------------------------------
}
