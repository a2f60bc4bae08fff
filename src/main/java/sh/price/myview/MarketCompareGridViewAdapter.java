/*
 * Binds each market map of a comparison row to a grid_item cell, "MarketName" to text1 and "Price"
 * to text2, in the order of the row's items list.
 */
package sh.price.myview;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.dzwjt.R;

/**
 * The cells of one product row: each market's name and its price.
 */
public class MarketCompareGridViewAdapter extends SimpleAdapter {

	public MarketCompareGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items, R.layout.grid_item, new String[] { "MarketName", "Price" },
				new int[] { R.id.text1, R.id.text2 });
	}
}
