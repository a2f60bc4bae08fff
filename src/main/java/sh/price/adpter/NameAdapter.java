/*
 * Binds product maps to grid_item cells, "ProductName" to text1, "Spc" to text2 and "Price" to
 * text3, and returns a tapped cell's map through getRow.
 */
package sh.price.adpter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.dzwjt.R;

/**
 * Product cells: name, spec and average price.
 */
public class NameAdapter extends SimpleAdapter {

	public NameAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items, R.layout.grid_item, new String[] { "ProductName", "Spc", "Price" },
				new int[] { R.id.text1, R.id.text2, R.id.text3 });
	}

	/** The row of the tapped cell. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getRow(int position) {
		// The cast holds because every item is one of the maps the constructor was given.
		return (HashMap<String, Object>) getItem(position);
	}
}
