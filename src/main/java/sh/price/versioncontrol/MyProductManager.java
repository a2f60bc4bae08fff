/*
 * Each instance carries one barcode and one quantity. MyProduct_add stores them in the
 * "my_product" preferences and toasts the outcome, and adding the same barcode again replaces its
 * quantity.
 */
package sh.price.versioncontrol;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps on the device the quantity of each product put on the comparison sheet, by barcode.
 */
public class MyProductManager {
	/** The preferences file: barcode to quantity. MarketCompareActivity lists what it holds. */
	public static final String PREFS_NAME = "my_product";

	private Context mContext;
	private String barcode;
	private String quantity;

	public MyProductManager(Context mContext, String barcode, String quantity) {
		this.mContext = mContext;
		this.barcode = barcode;
		this.quantity = quantity;
	}

	/** Keeps the quantity for the barcode; an empty quantity keeps nothing. */
	public void MyProduct_add() {
		if (quantity.length() == 0) {
			Toast.makeText(mContext, "请输入购买数量", Toast.LENGTH_SHORT).show();
			return;
		}
		mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(barcode, quantity).apply();
		Toast.makeText(mContext, "已加入比价单", Toast.LENGTH_SHORT).show();
	}
}
