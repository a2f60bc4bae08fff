/*
 * Adapts three parallel arrays to an ExpandableListView: group holds the headers, gridViewChild[g]
 * the titles under header g, and gridViewChildId[g] the id of the title at the same index. Group
 * and child views are plain platform text rows inflated fresh on each call, and each child's own
 * click listener starts ZcfgDetActivity. The fields are protected so that BusListViewAdapter can
 * build its grids from them.
 */
package sh.price.treeview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import sh.price.dzwjt.ZcfgDetActivity;

/**
 * Regulation groups with the titles of their documents. A group without a row in gridViewChild
 * has no children. Tapping a title opens its page with extra "id" = gridViewChildId[g][c].
 */
public class ZcfgListViewAdapter extends BaseExpandableListAdapter {
	protected Context mContext;
	protected String[] group;
	protected String[][] gridViewChild;
	protected String[][] gridViewChildId;

	public ZcfgListViewAdapter(Context mContext, String[] group, String[][] gridViewChild,
			String[][] gridViewChildId) {
		this.mContext = mContext;
		this.group = group;
		this.gridViewChild = gridViewChild;
		this.gridViewChildId = gridViewChildId;
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups past the end of gridViewChild count zero children; for example, with four headers
		// and three child rows, the fourth group is empty when expanded.
		return groupPosition < gridViewChild.length ? gridViewChild[groupPosition].length : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list asks only for counted children, so the index stays within gridViewChild.
		return gridViewChild[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// With attachToRoot false, inflate returns the text row itself without adding it to
		// parent, because the list adds the returned views itself.
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(
				android.R.layout.simple_expandable_list_item_1, parent, false);
		view.setText(group[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(
				android.R.layout.simple_list_item_1, parent, false);
		view.setText(gridViewChild[groupPosition][childPosition]);
		// The listener is set on the row view. groupPosition and childPosition are final, so the
		// listener keeps this row's indexes.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZcfgDetActivity.class);
				intent.putExtra("id", gridViewChildId[groupPosition][childPosition]);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
