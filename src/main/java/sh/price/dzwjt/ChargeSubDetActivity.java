/*
 * Second-level menu opened from ChargeSubActivity: it titles itself from the "name" extra and
 * offers four tiles. Each tile opens ChargeDetActivity with its own fixed "code" and "name" extras
 * for the web-service lookup. Unlike ChargeSubActivity, it wires the tiles without a network
 * check, so a missing network shows up only through ChargeDetActivity's timeout alert.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ChargeSubDetActivity extends Activity {

	private ProgressDialog mProgressDialog;
	private ProgressDialog pd; // 等待加载对话框
	WebView webView1;

	private String mValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_charge_subdet);

		Intent intent = getIntent();
		// getExtras() is null when the Intent has no extras; ChargeSubActivity always supplies
		// them, and only "name" is read here.
		Bundle bundle = intent.getExtras();

		String strValue = bundle.getString("name");

		TextView title = findViewById(R.id.title);
		title.setText(strValue);

		ImageView iv_cost1 = findViewById(R.id.iv_cost11);
		iv_cost1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Each tile's code becomes the "code" property of ChargeDetActivity's SOAP request
				// and its name the detail page title; iv_cost12 uses the same display name as
				// ChargeSubActivity's parking tile but a different code.
				intent.setClass(ChargeSubDetActivity.this, ChargeDetActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("code", "wuye");
				bundle.putString("name", "物业收费");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		ImageView iv_cost2 = findViewById(R.id.iv_cost12);
		iv_cost2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChargeSubDetActivity.this, ChargeDetActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("code", "wydcsf");
				bundle.putString("name", "停车收费");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		ImageView iv_cost3 = findViewById(R.id.iv_cost13);
		iv_cost3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChargeSubDetActivity.this, ChargeDetActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("code", "wycw");
				bundle.putString("name", "车位场地费");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		ImageView iv_cost4 = findViewById(R.id.iv_cost21);
		iv_cost4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChargeSubDetActivity.this, ChargeDetActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("code", "wycwzl");
				bundle.putString("name", "车位租赁");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

	}

    /**
     * Same rule as ChargeSubActivity.checkNetwork: no active network, or one that is not
     * available, gives a toast and false; otherwise the result is true.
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
            con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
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
