/*
 * Binds promotion maps to grid_item cells, "name" to text1 and "address" to text2, and hands a
 * tapped cell's map back through getRow.
 */
package sh.price.adpter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.dzwjt.R;

/**
 * Promotion cells: name and address.
 */
public class CxhdAdapter extends SimpleAdapter {

	public CxhdAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items, R.layout.grid_item, new String[] { "name", "address" },
				new int[] { R.id.text1, R.id.text2 });
	}

	/** The row of the tapped cell. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getRow(int position) {
		// SimpleAdapter's getItem returns the map at that position in the list the constructor was
		// given, so the cast holds and a caller can read any key from it.
		return (HashMap<String, Object>) getItem(position);
	}
}
