/*
 * Binds each stop's map to a grid_item cell, its line index "lIndex" to text1 and its "name" to
 * text2; cells follow the list's order.
 */
package sh.price.adpter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.dzwjt.R;

/**
 * Bus stop cells: the stop's number on the line and its name.
 */
public class BusDetAdapter extends SimpleAdapter {

	public BusDetAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items, R.layout.grid_item, new String[] { "lIndex", "name" },
				new int[] { R.id.text1, R.id.text2 });
	}
}
