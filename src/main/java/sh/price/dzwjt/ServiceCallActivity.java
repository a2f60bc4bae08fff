/*
 * Subclasses call load once their views are ready. load shows the progress dialog and starts both
 * a 10 s timer and a worker thread that runs fetch, and whichever finishes first decides the
 * outcome. The worker's answer reaches show on the main thread through handler and cancels the
 * timer. The timer instead interrupts the worker, dismisses the progress dialog and shows dialog.
 * call and parse are the shared helpers for the service call and the row format.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.myview.MarketCompareClass;

/**
 * Loads a screen's data as the other screens do: a progress dialog, the service call on a worker
 * thread, and the no-network alert when no answer has come in 10 s, or the call failed. A late
 * answer is dropped, and nothing shows once the screen is gone.
 */
public abstract class ServiceCallActivity extends Activity {
	/**
	 * Milliseconds before the timer gives up on the worker.
	 */
	private static final int TIME_LIMIT = 10000;
	/**
	 * Created on the main thread along with the activity, so both posted runnables run there.
	 */
	private final Handler handler = new Handler();
	private ProgressDialog progress;
	private Timer timer;
	private Thread worker;

	/** Runs on the worker thread and returns the service's answer. */
	protected abstract String fetch();

	/** Runs on the main thread with what fetch returned. */
	protected abstract void show(String value);

	protected void load() {
		progress = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");
		timer = new Timer();
		// The timer thread may not touch views, so it only posts the timeout steps to the main
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Sets the worker's interrupt flag; the worker checks it, so an answer
						// that arrives later is never shown.
						worker.interrupt();
						progress.dismiss();
						dialog();
					}
				});
			}
		}, TIME_LIMIT);
		worker = new Thread() {
			@Override
			public void run() {
				final String value;
				try {
					value = fetch();
				} catch (RuntimeException e) {
					e.printStackTrace();
					return; // the timer shows the no-network alert
				}
				// Set by the timer or by onDestroy. The check comes after fetch, so a late answer
				// is dropped instead of posted.
				if (isInterrupted()) {
					return; // timed out, or the screen is gone
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cancelled before show so the timeout steps do not also run after a
						// successful load.
						timer.cancel();
						show(value);
						progress.dismiss();
					}
				});
			}
		};
		worker.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// worker is null when load was never called, so a screen without a service call skips this
		// cleanup.
		if (worker != null) {
			worker.interrupt();
			timer.cancel();
			progress.dismiss();
			// Drops any show or timeout runnable still queued, so nothing reaches the finished
			// screen.
			handler.removeCallbacksAndMessages(null);
		}
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Calls the service's method with the given name and value pairs. Returns the first property
	 * of the reply, or "anyType{}" when it is empty; throws when the call fails.
	 */
	static String call(Context context, String method, String... nameValues) {
		// nameValues alternate name and value; for example, call(ctx, "GetProductListByGroup",
		// "group", g) adds the single property group=g. The SOAP action is the namespace followed
		// by the method name.
		String nameSpace = "http://tempuri.org/";
		SoapObject rpc = new SoapObject(nameSpace, method);
		for (int i = 0; i < nameValues.length; i += 2) {
			rpc.addProperty(nameValues[i], nameValues[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		try {
			// The endpoint comes from the string resource mobileservice. Any transport or reply
			// error is rethrown unchecked, and fetch passes it on to the worker's catch.
			new HttpTransportSE(context.getString(R.string.mobileservice)).call(nameSpace + method, envelope);
			return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses the price lists' rows, "master~MarketName$Price@…" split by '^'. The master has four
	 * '$' fields: the product's code at codeField, then its name, spec and average price in order.
	 */
	static ArrayList<MarketCompareClass> parse(String value, int codeField) {
		// For example, with codeField 0 the row "B1$Rice$5kg$12.50~M1$12.00@M2$13.00" gives
		// barcode B1, name Rice, spec 5kg, price 12.50 and two markets. With codeField 3, the last
		// master field is the code instead.
		ArrayList<MarketCompareClass> items = new ArrayList<MarketCompareClass>();
		if (value.equals("anyType{}")) {
			return items;
		}
		for (String row : value.split("\\^")) {
			// Skips rows too short to hold data, such as the empty row between two '^'s.
			if (row.length() < 2) {
				continue;
			}
			String[] value_column = row.split("\\~");
			// Copied into an ArrayList because remove on the fixed-size list from Arrays.asList
			// throws. Removing the code shifts the name, spec and price to indexes 0 to 2.
			List<String> mast = new ArrayList<String>(Arrays.asList(value_column[0].split("\\$")));
			MarketCompareClass bean = new MarketCompareClass();
			bean.setProductBarcode(mast.remove(codeField));
			bean.setProductName(mast.get(0));
			bean.setProductSpc(mast.get(1));
			bean.setPrice(mast.get(2));
			ArrayList<HashMap<String, Object>> markets = new ArrayList<HashMap<String, Object>>();
			// A row with no '~' gets an empty market list rather than a null one.
			for (String det : value_column.length > 1 ? value_column[1].split("\\@") : new String[0]) {
				// Skips market entries shorter than two characters, such as the empty one between
				// two '@'s.
				if (det.length() >= 2) {
					String[] det_arr = det.split("\\$");
					HashMap<String, Object> market = new HashMap<String, Object>();
					market.put("MarketName", det_arr[0]);
					market.put("Price", det_arr[1]);
					markets.add(market);
				}
			}
			bean.setItems(markets);
			items.add(bean);
		}
		return items;
	}
}
