/*
 * Feeds an expandable list of instruments grouped into six fixed categories. The constructor fills
 * the group names and the child lists in the same order, so group index i in groupNames always
 * pairs with list i in childItems. It also keeps each list in its own field, and getInstrument
 * reaches those fields by the same indices. Group and child rows recycle their views through small
 * holder objects. The group index also picks each row's icon, colour and background, so the order
 * set in the constructor must match the order of the switch cases.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmefen.scorefastfree.R;

import java.util.ArrayList;

public class InstrumentsAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Supplies the group name strings and the resources for the icons and backgrounds.
	 */
	protected Context context;
	    
	private ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * Parallel to groupNames: entry i holds the children of group i.
	 */
	private ArrayList<ArrayList<InstrumentNonMidi>> childItems = new ArrayList<ArrayList<InstrumentNonMidi>>();
	private LayoutInflater inflater;

	/**
	 * These per-category fields point at the same lists added to childItems and are read by
	 * getInstrument.
	 */
	private ArrayList<InstrumentNonMidi> woodwinds;
	private ArrayList<InstrumentNonMidi> brass;
	private ArrayList<InstrumentNonMidi> percussion;
	private ArrayList<InstrumentNonMidi> keyboards;
	private ArrayList<InstrumentNonMidi> otherInstruments;
	private ArrayList<InstrumentNonMidi> strings;

	/**
	 * Cached in the row's tag so that a recycled group row skips the findViewById lookups.
	 */
	static class GroupViewHolder {
		TextView label;
		ImageView icon;
		LinearLayout container;
	}

	static class ChildViewHolder {
		TextView label;
		LinearLayout container;
	}

	/**
	 * Empties only the two parallel lists, so getGroupCount then returns 0 while the category
	 * fields still hold their lists.
	 */
	public void clearData() {

		groupNames.clear();
		childItems.clear();

	}

	public InstrumentsAdapter(Context context) {

		this.context = context;
		// Both lists were just created by their initialisers, so this call finds them empty.
		clearData();
		
		// get category names and add them to groupNames arrayList
		groupNames.add(this.context.getString(R.string.woodwind));
		groupNames.add(this.context.getString(R.string.brass));
		groupNames.add(this.context.getString(R.string.percussion));
		groupNames.add(this.context.getString(R.string.keyboard));
		groupNames.add(this.context.getString(R.string.other));
		groupNames.add(this.context.getString(R.string.string));
		// Each category list is appended right after it is fetched, in the same order as the group
		// names above.
		woodwinds = InstrumentNonMidi.getWoodwinds();
		childItems.add(woodwinds);
		brass = InstrumentNonMidi.getBrass();
		childItems.add(brass);
		percussion = InstrumentNonMidi.getPercussion();
		childItems.add(percussion);
		keyboards = InstrumentNonMidi.getKeyboard();
		childItems.add(keyboards);
		otherInstruments = InstrumentNonMidi.getOther();
		childItems.add(otherInstruments);
		strings = InstrumentNonMidi.getStrings();
		childItems.add(strings);
		
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Ids come straight from positions, which stay stable because the groups and their contents
	 * are fixed after construction.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	// ! CHILDREN

	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	/**
	 * The id is only the child position, so children in different groups share ids such as 0.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;

		// A view is inflated only when there is none to recycle; a recycled view brings its holder
		// back through getTag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.instruments_child_list_item, null);
			holder = new ChildViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.instrumentsChildTextView);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Reads through getInstrument and the category fields rather than childItems; both refer
		// to the same lists.
		holder.label.setText(getInstrument(groupPosition, childPosition).fullName);
		
		// Groups 0 to 5 each get a child colour. Any other index leaves whatever background the
		// recycled view already had.
		switch (groupPosition) {
		default:
			break;
		case 0:
			holder.container.setBackgroundResource(R.color.color_instrument_child_1);
			holder.label.setBackgroundResource(R.color.color_instrument_child_1);
			break;
		case 1:
			holder.container.setBackgroundResource(R.color.color_instrument_child_2);
			holder.label.setBackgroundResource(R.color.color_instrument_child_2);
			break;
		case 2:
			holder.container.setBackgroundResource(R.color.color_instrument_child_3);
			holder.label.setBackgroundResource(R.color.color_instrument_child_3);
			break;
		case 3:
			holder.container.setBackgroundResource(R.color.color_instrument_child_4);
			holder.label.setBackgroundResource(R.color.color_instrument_child_4);
			break;
		case 4:
			holder.container.setBackgroundResource(R.color.color_instrument_child_5);
			holder.label.setBackgroundResource(R.color.color_instrument_child_5);
			break;
		case 5:
			holder.container.setBackgroundResource(R.color.color_instrument_child_6);
			holder.label.setBackgroundResource(R.color.color_instrument_child_6);
			break;
		}

		return convertView;
	}

	// ! GROUP

	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	public int getGroupCount() {
		return groupNames.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;

		if (convertView == null) {

			// Inflated with no parent, so the layout's root layout parameters are not applied from
			// a parent.
			convertView = inflater.inflate(R.layout.instruments_group_list_item, null);
			holder = new GroupViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.instrumentsGroupTextView);

			holder.icon = (ImageView) convertView.findViewById(R.id.instrumentsGroupImageView);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			convertView.setTag(holder);

		} else {

			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.label.setText(groupNames.get(groupPosition));

		// The size is 1.2 times AppGlobals.textScale in dip; for example a textScale of 15 gives
		// 18 dip.
		holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.2f * AppGlobals.textScale);

		// Each bind decodes a 145 by 45 icon for the group and sets matching drawable backgrounds
		// on both the container and the label.
		switch (groupPosition) {
		default:
			break;

			case 0:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.clarinet_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_1_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_1_background));
				break;

			case 1:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.cornet_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_2_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_2_background));
				break;

			case 2:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.glockenspiel_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_3_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_3_background));
				break;

			case 3:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.keyboard_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_4_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_4_background));
				break;

			case 4:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.electric_guitar_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_5_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_5_background));
				break;

			case 5:
				holder.icon.setImageBitmap(BitmapUtils
						.decodeSampledResource(context.getResources(),
								R.drawable.violin_colour_145x45, 145, 45));
				holder.container.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_6_background));
				holder.label.setBackground(context.getResources().getDrawable(
						R.drawable.instruments_group_6_background));
				break;
		}

		return convertView;

	}
	
	/**
	 * Maps the group index to its category field and returns null for any group outside 0 to 5.
	 */
	private InstrumentNonMidi getInstrument(int groupPosition, int childPosition){
		
		InstrumentNonMidi instrument = null;
		switch (groupPosition) {
		default:
			break;
		case 0:
			instrument = woodwinds.get(childPosition);
			break;
		case 1:
			instrument = brass.get(childPosition);
			break;
		case 2:
			instrument = percussion.get(childPosition);
			break;
		case 3:
			instrument = keyboards.get(childPosition);
			break;
		case 4:
			instrument = otherInstruments.get(childPosition);
			break;
		case 5:
			instrument = strings.get(childPosition);
			break;
		}
		return instrument;
	}

}
