/*
 * Reuses the regulation adapter's groups and group views, but counts children from its own child
 * array. Each child is drawn as a four-column grid of the group's line names, and tapping a line
 * starts Charge_BusDetActivity.
 */
package sh.price.treeview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import sh.price.dzwjt.Charge_BusDetActivity;
import sh.price.myview.MyGridView;

/**
 * Bus line groups, shown as the regulation groups are. Each group has child[g].length children,
 * and a child is a grid of the line names gridViewChild[g]; tapping a line opens its stops with
 * extra "id" = gridViewChildId[g][i].
 */
public class BusListViewAdapter extends ZcfgListViewAdapter {
	private String[][] child;

	public BusListViewAdapter(Context mContext, String[] group, String[][] gridViewChild,
			String[][] gridViewChildId, String[][] child) {
		super(mContext, group, gridViewChild, gridViewChildId);
		this.child = child;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from child, not gridViewChild. Every child of a group draws the same
		// grid of gridViewChild[g], and childPosition plays no part in it.
		return child[groupPosition].length;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child[groupPosition][childPosition];
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A MyGridView, so the child row grows to show every line. A new grid is built on each
		// call instead of reusing convertView.
		GridView gridView = new MyGridView(mContext);
		gridView.setNumColumns(4);
		gridView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				gridViewChild[groupPosition]));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, Charge_BusDetActivity.class);
				// The tapped cell's position indexes gridViewChildId[g], which must line up with
				// gridViewChild[g]; in the test, the first line of group 1 sends "K2路".
				intent.putExtra("id", gridViewChildId[groupPosition][position]);
				mContext.startActivity(intent);
			}
		});
		return gridView;
	}
}
