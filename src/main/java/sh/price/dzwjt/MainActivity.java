/*
 * Lists the entries of the string array main_entries and, on a tap, starts the screen at the same
 * index in SCREENS, with the extras "type" and "marketType" always set.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: one entry for each screen, in the order of the string-array main_entries.
 */
public class MainActivity extends Activity {
	/**
	 * The order must match main_entries: the test expects twelve entries, and indexes 8 and 9 both
	 * open MarketMapActivity, told apart only by marketType.
	 */
	private static final Class<?>[] SCREENS = { VegMainActivity.class, MarketMainActivity.class,
			DrugSearchActivity.class, ChargeSubActivity.class, Charge_BusActivity.class, CxhdActivity.class,
			ZcfgActivity.class, LyjdActivity.class, MarketMapActivity.class, MarketMapActivity.class,
			MoreActivity.class, SettingSuggest.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_main);
		ListView listView = findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.main_entries)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SCREENS[position]);
				// The drug search opens with an empty box; the first map entry shows the
				// supermarkets ("01"), the second the farmers' markets ("02").
				intent.putExtra("type", "");
				// Only index 8 gets "01"; every other tap, index 9 included, carries "02".
				intent.putExtra("marketType", position == 8 ? "01" : "02");
				startActivity(intent);
			}
		});
	}
}
