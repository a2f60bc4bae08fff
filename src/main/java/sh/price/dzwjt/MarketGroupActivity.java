package sh.price.dzwjt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import sh.price.adpter.NameAdapter;

/**
 * Products by group: the chosen group's products in a grid; tapping one opens its prices per
 * market, as the name search does.
 */
public class MarketGroupActivity extends ServiceCallActivity {
	private String group = "";
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_marketgroup);
		gridview = (GridView) findViewById(R.id.mygridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NameAdapter o = (NameAdapter) parent.getAdapter();
				Intent intent = new Intent(MarketGroupActivity.this, MarketSearchDetActivity.class);
				intent.putExtra("Barcode", (String) o.getItem1(position).get("Barcode"));
				startActivity(intent);
			}
		});
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				group = (String) parent.getItemAtPosition(position);
				load();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected String fetch() {
		return call(this, "GetProductListByGroup", "group", group);
	}

	@Override
	protected void show(String value) {
		// Rows "Barcode$ProductName$Spc$Price" split by '^', as GetProductListByName sends them.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		if (!value.equals("anyType{}")) {
			for (String row : value.split("\\^")) {
				if (!row.isEmpty()) {
					String[] value_column = row.split("\\$");
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("Barcode", value_column[0]);
					item.put("ProductName", value_column[1]);
					item.put("Spc", value_column[2]);
					item.put("Price", value_column[3]);
					items.add(item);
				}
			}
		}
		gridview.setAdapter(new NameAdapter(this, items));
	}
}
