/*
 * Reads the product id and the market type from the extras, then loads through
 * ServiceCallActivity: fetch calls ProductListByMarket with both, and show lists one row per
 * market.
 */
package sh.price.dzwjt;

import android.os.Bundle;
import android.widget.ListView;

import sh.price.myview.VegListByMarketAdapter;

/**
 * One vegetable's price at every market of the type it was chosen from (extras "marketType" and
 * "ProductId").
 */
public class ProductListByMarketActivity extends ServiceCallActivity {
	private String marketType = "";
	private String productId = "";
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_marketsearch_det);
		Bundle extras = getIntent().getExtras();
		marketType = extras.getString("marketType");
		productId = extras.getString("ProductId");
		mListView = findViewById(R.id.listView);
		// Both fields are set before load, because fetch reads them on the worker thread.
		load();
	}

	@Override
	protected String fetch() {
		return call(this, "ProductListByMarket", "ProductId", productId, "marketType", marketType);
	}

	/**
	 * parse gets field 3 because the product id comes last in the master, after the name, spec and
	 * average price.
	 */
	@Override
	protected void show(String value) {
		// The row is "name$spec$avgPrice$productId~market$price@…", as VegDetByCate sends it.
		mListView.setAdapter(new VegListByMarketAdapter(parse(value, 3), this));
	}
}
