/*
 * Builds the comparison sheet from the barcodes kept in MyProductManager's preferences. fetch runs
 * on ServiceCallActivity's worker thread, asks the service once per barcode and joins the rows
 * with '^'. show then parses them with the barcode at field 0, scales every price by the kept
 * quantity and appends the 合计 row. load must run after kept is set, because fetch reads kept on
 * the worker thread.
 */
package sh.price.dzwjt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sh.price.myview.MarketCompareClass;
import sh.price.myview.MarketCompareListViewAdapter;
import sh.price.versioncontrol.MyProductManager;

/**
 * The comparison sheet: each kept product with its cost (price times the kept quantity) at each
 * market, and a row 合计 with each market's total over the products it sells.
 */
public class MarketCompareActivity extends ServiceCallActivity {
	private ListView mListView;
	private SharedPreferences kept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_marketsearch_det);
		mListView = findViewById(R.id.listView);
		kept = getSharedPreferences(MyProductManager.PREFS_NAME, MODE_PRIVATE);
		load();
	}

	@Override
	protected String fetch() {
		StringBuilder rows = new StringBuilder();
		for (String barcode : kept.getAll().keySet()) {
			String value = call(this, "GetProductListByBarcode", "barcode", barcode);
			// A barcode the service does not know answers "anyType{}" and adds no row. A failed
			// call throws out of fetch, so no answer is posted and the timer shows the no-network
			// alert.
			if (!value.equals("anyType{}")) {
				rows.append(value).append('^');
			}
		}
		return rows.toString();
	}

	@Override
	protected void show(String value) {
		ArrayList<MarketCompareClass> items = parse(value, 0);
		Map<String, BigDecimal> totals = new LinkedHashMap<String, BigDecimal>();
		BigDecimal total = BigDecimal.ZERO;
		for (MarketCompareClass bean : items) {
			// A barcode missing from the preferences counts as quantity "0", which makes all its
			// costs 0.00.
			String quantity = kept.getString(bean.getProductBarcode(), "0");
			bean.setProductSpc(bean.getProductSpc() + " ×" + quantity);
			bean.setPrice(cost(bean.getPrice(), quantity));
			// total sums the scaled average prices; for example, an average of 2.5 kept ×3 adds
			// 7.50.
			total = total.add(new BigDecimal(bean.getPrice()));
			for (HashMap<String, Object> market : bean.getItems()) {
				String price = cost((String) market.get("Price"), quantity);
				market.put("Price", price);
				// Totals are keyed by market name in first-seen order. A market that does not sell
				// a product adds nothing for it, so its total covers only what it sells.
				BigDecimal sum = totals.get(market.get("MarketName"));
				totals.put((String) market.get("MarketName"), new BigDecimal(price).add(sum == null ? BigDecimal.ZERO : sum));
			}
		}
		MarketCompareClass sumRow = new MarketCompareClass();
		sumRow.setProductName("合计");
		sumRow.setProductSpc("");
		sumRow.setProductBarcode("");
		sumRow.setPrice(total.toPlainString());
		ArrayList<HashMap<String, Object>> markets = new ArrayList<HashMap<String, Object>>();
		for (Map.Entry<String, BigDecimal> entry : totals.entrySet()) {
			HashMap<String, Object> market = new HashMap<String, Object>();
			market.put("MarketName", entry.getKey());
			market.put("Price", entry.getValue().toPlainString());
			markets.add(market);
		}
		sumRow.setItems(markets);
		items.add(sumRow);
		mListView.setAdapter(new MarketCompareListViewAdapter(items, this));
	}

	/**
	 * Multiplies exactly and rounds half up to two places: "1.235" × "1" gives "1.24", and "2.5" ×
	 * "3" gives "7.50". A price or quantity that is not a number throws NumberFormatException.
	 */
	private static String cost(String price, String quantity) {
		return new BigDecimal(price).multiply(new BigDecimal(quantity)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
