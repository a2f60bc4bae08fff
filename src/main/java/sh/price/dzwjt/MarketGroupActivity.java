/*
 * Reuses MarketSearchActivity's screen logic but swaps in the p_marketgroup layout. GetResult asks
 * the service for the selected group's products instead of a typed name, and each spinner
 * selection runs SearchResult with the new group.
 */
package sh.price.dzwjt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Products by group: the name search's grid, filled with the chosen group's products instead of
 * the typed name's, under a group spinner in place of the search box; tapping one opens its
 * prices per market.
 */
public class MarketGroupActivity extends MarketSearchActivity {
	private String group = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_marketgroup);
		Spinner spinner = findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// group must be set before SearchResult runs, because GetResult reads it; until a
				// selection arrives it stays empty.
				group = (String) parent.getItemAtPosition(position);
				SearchResult();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** Rows "Barcode$ProductName$Spc$Price" split by '^', as GetProductListByName sends them. */
	@Override
	public String GetResult() {
		return ServiceCallActivity.call(this, "GetProductListByGroup", "group", group);
	}
}
