/*
 * Binds each drug price map to a grid_item cell: ProductName to text1, SuperMarketName to text2
 * and Price to text3, so the market sits between the name and the price.
 */
package sh.price.adpter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.dzwjt.R;

/**
 * Drug price rows: name, price and the market that asks it.
 */
public class BarcodeAdapter extends SimpleAdapter {

	public BarcodeAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		super(context, items, R.layout.grid_item, new String[] { "ProductName", "Price", "SuperMarketName" },
				new int[] { R.id.text1, R.id.text3, R.id.text2 });
	}
}
