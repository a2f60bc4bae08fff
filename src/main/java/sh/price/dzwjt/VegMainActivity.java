/*
 * A start menu with three image buttons: two open VegDetailActivity with market type "0" or "1",
 * and the third opens VegSearchActivity with "3". onCreate chooses a compact or full layout from
 * the screen height in density-independent pixels, and each click hands its intent to begin.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class VegMainActivity extends Activity {

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.setContentView(R.layout.view_null);
	}

	/**
	 * Starts the given intent right away on the calling thread.
	 */
	private void begin(final Intent intent) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断系统显示分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	
		// height/density is the screen height in dp. 800 px at density 1.5 gives about 533, below
		// 640, so the compact p_veg_main480 layout is used, while 1280 px at 2.0 gives 640 and the
		// full layout.
		if(height/density < 640){
			setContentView(R.layout.p_veg_main480);
		}else{
			setContentView(R.layout.p_veg_main);			
		}
		
		// These three ids must exist in both layouts, or findViewById returns null and
		// setOnClickListener throws.
		ImageView iv11 = this.findViewById(R.id.imageView11);
		iv11.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VegMainActivity.this, VegDetailActivity.class);
				// The detail screen reads this extra in onCreate and sends it to the service as
				// marketType.
				intent.putExtra("marketType", "0");
				begin(intent);				
			}
		});
		
		ImageView iv21 = this.findViewById(R.id.imageView21);
		iv21.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VegMainActivity.this, VegDetailActivity.class);
				intent.putExtra("marketType", "1");
				begin(intent);				
			}
		});

		ImageView iv31 = this.findViewById(R.id.imageView31);
		iv31.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(VegMainActivity.this, VegSearchActivity.class);
				intent.putExtra("marketType", "3");
				begin(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.veg_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates the full-size layout with attachToRoot false, leaving the fragment manager
			// to add the view to container.
			View rootView = inflater.inflate(R.layout.p_veg_main, container, false);
			return rootView;
		}
	}
}
