/*
 * Offers a menu of charge categories as image tiles, each opening a detail screen with a fixed
 * code and display name in the Intent extras. onCreate first calls checkNetwork. With no usable
 * network it shows a message dialog and wires no tiles. Otherwise each tile's click builds an
 * explicit Intent carrying "code" and "name" extras. Most tiles open ChargeDetActivity, which
 * sends the code to its web service and titles the page with the name; one tile opens
 * ChargeSubDetActivity, a second-level menu.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

public class ChargeSubActivity extends Activity {

	/**
	 * Created only when onCreate finds no network, to show that message.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressDialog pd; // 等待加载对话框
	WebView webView1;

	private String mValue = "";

	private void begin(final Intent inner) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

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
		startActivity(inner);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_charge_sub);

		// Checked once at creation; a network that appears later does not wire the tiles until the
		// activity is created again.
		boolean isConnect = checkNetwork(getApplicationContext());
		if (!isConnect) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setMessage("没有网络，请检查!");
			// This dialog only carries the no-network message; nothing in this class dismisses it.
			mProgressDialog.show();
		} else {

			ImageView iv_cost1 = findViewById(R.id.iv_cost11);
			iv_cost1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Every tile below follows this pattern: an explicit Intent to
					// ChargeDetActivity whose "code" extra becomes the GetChargeByCode request
					// parameter and whose "name" extra becomes the page title.
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("code", "shui");
					bundle.putString("name", "水");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			ImageView iv_cost2 = findViewById(R.id.iv_cost12);
			iv_cost2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "dian");
					bundle.putString("name", "电");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost3 = findViewById(R.id.iv_cost13);
			iv_cost3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "re");
					bundle.putString("name", "热");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost4 = findViewById(R.id.iv_cost21);
			iv_cost4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "qi");
					bundle.putString("name", "燃气");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost5 = findViewById(R.id.iv_cost22);
			iv_cost5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "chuzuche");
					bundle.putString("name", "出租车");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost6 = findViewById(R.id.iv_cost23);
			iv_cost6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "tcsf");
					bundle.putString("name", "停车收费");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost31 = findViewById(R.id.iv_cost31);
			iv_cost31.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "dianshi");
					bundle.putString("name", "有线电视");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost32 = findViewById(R.id.iv_cost32);
			iv_cost32.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "jiaoyu");
					bundle.putString("name", "教育");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost33 = findViewById(R.id.iv_cost33);
			iv_cost33.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// This tile alone opens ChargeSubDetActivity, which reads only the "name"
					// extra for its title; its own tiles then supply codes of their own. The "re"
					// code here is the same one iv_cost13 sends.
					intent.setClass(ChargeSubActivity.this, ChargeSubDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "re");
					bundle.putString("name", "小区物业");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			ImageView iv_cost41 = findViewById(R.id.iv_cost41);
			iv_cost41.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChargeSubActivity.this, ChargeDetActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("code", "laji");
					bundle.putString("name", "垃圾处理");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			});
		}
	}

    /**
     * Returns false and shows a short toast when there is no active network or it is not
     * available; any available active network, Wi-Fi or other, leaves the result true. The toast
     * uses the application context, so it does not depend on the activity.
     */
    public boolean checkNetwork(Context context) {
        boolean connected = true;
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkinfo = con.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            Toast.makeText(context.getApplicationContext(), "请先连接Internet！",
                    Toast.LENGTH_SHORT).show();
            // 注意这里要返回false
            connected = false;
        } else {
            // A device without Wi-Fi has no Wi-Fi network info.
            NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                wifi.isConnectedOrConnecting();
            }
        }
        return connected;
    }

	/**
	 * The settings item is consumed with no action; other items go to Activity's default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
