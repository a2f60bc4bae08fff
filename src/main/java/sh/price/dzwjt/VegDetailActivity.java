/*
 * Shows today's prices for one produce category, compared across markets, fetched from a SOAP web
 * service. onCreate and each category tap set schName and call SearchResult, which opens a
 * progress dialog, starts a worker thread that calls GetResult, and arms a 10-second timer. On
 * success the worker posts three messages to main-thread handlers: myHandler cancels the timer,
 * checkhandler parses the reply through AnalysisResult into a new list adapter, and handler closes
 * the dialog. If the timer fires first, myHandler interrupts the worker, closes the dialog and
 * shows a no-network alert. The fields pd, timer, worker and schName are shared between these
 * steps and are replaced on every search.
 */
package sh.price.dzwjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.myview.MarketCompareClass;
import sh.price.myview.VegCompareListViewAdapter;

public class VegDetailActivity extends Activity {

	/**
	 * The seven category buttons. The selected one shows the drawable whose name ends in an
	 * underscore, and the rest show their plain drawables.
	 */
	ImageView img_title, img1, img2, img3, img4, img5, imgOther, imgall;
	TextView t;
	/**
	 * Replaced in onCreate by the launching intent's "marketType" extra, then sent as a service
	 * parameter and copied into every parsed item.
	 */
	String marketType = "0";
	private ListView mListView;

	// 初始化一个onclickListener
	private View.OnClickListener img_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String vegType = "";
			// Matches on the clicked view's id entry name, e.g. "sh.price.dzwjt:id/img_veg3"
			// becomes "img_veg3", so the layout ids must keep exactly these spellings. A view
			// matching no branch leaves vegType "" and still runs a query.
			String name = v.getResources().getResourceName(v.getId());
			String vName = name.substring(name.indexOf("/") + 1);
			if (vName.equals("img_veg1")) {
				vegType = "1";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1_));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_veg2")) {
				vegType = "2";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2_));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_veg3")) {
				vegType = "3";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3_));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_veg4")) {
				vegType = "4";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4_));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_veg5")) {
				vegType = "5";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5_));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_vegother")) {
				vegType = "other";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother_));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
			} else if (vName.equals("img_vegall")) {
				vegType = "all";
				img1.setImageDrawable(getResources().getDrawable(R.drawable.v1));
				img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
				img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
				imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
				imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall_));
			}
			// Must be set before SearchResult(), because the worker thread reads schName when it
			// starts.
			schName = vegType;
			SearchResult();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing may show on this screen once it is gone.
		if (timer != null)
			timer.cancel();
		if (pd != null)
			pd.dismiss();
		this.setContentView(R.layout.view_null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.p_vegdetail);
		// getExtras() returns null when the intent carries no extras, so the launcher must supply
		// "marketType". VegMainActivity passes "0" or "1".
		final Bundle extras = this.getIntent().getExtras();
		marketType = extras.getString("marketType");

		t = findViewById(R.id.txt_time1);
		// Shows the device's current date in yyyy-MM-dd form. It is not taken from the service
		// reply.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		t.setText(date);

		// 绑定ImageView
		img_title = findViewById(R.id.img_title);
		img1 = findViewById(R.id.img_veg1);
		img2 = findViewById(R.id.img_veg2);
		img3 = findViewById(R.id.img_veg3);
		img4 = findViewById(R.id.img_veg4);
		img5 = findViewById(R.id.img_veg5);
		imgOther = findViewById(R.id.img_vegother);
		imgall = findViewById(R.id.img_vegall);
		mListView = findViewById(R.id.listView);

		img_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		img1.setOnClickListener(img_listener);
		img2.setOnClickListener(img_listener);
		img3.setOnClickListener(img_listener);
		img4.setOnClickListener(img_listener);
		img5.setOnClickListener(img_listener);
		imgOther.setOnClickListener(img_listener);
		imgall.setOnClickListener(img_listener);

		// The thread policy only logs disk and network use on the main thread, while the VM policy
		// kills the process on a leaked SQLite or closable object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
		.penaltyLog().penaltyDeath().build());

		// Starts with category 1 highlighted and queried, the same state a tap on img_veg1
		// produces.
		img1.setImageDrawable(getResources().getDrawable(R.drawable.v1_));
		img2.setImageDrawable(getResources().getDrawable(R.drawable.v2));
		img3.setImageDrawable(getResources().getDrawable(R.drawable.v3));
		img4.setImageDrawable(getResources().getDrawable(R.drawable.v4));
		img5.setImageDrawable(getResources().getDrawable(R.drawable.v5));
		imgOther.setImageDrawable(getResources().getDrawable(R.drawable.vother));
		imgall.setImageDrawable(getResources().getDrawable(R.drawable.vall));
		schName = "1";
		SearchResult();
	}

	@SuppressLint("NewApi")
	public void AnalysisResult(String value) {
		// Runs on the main thread through checkhandler. The reply is rows split by ^, each
		// "name$spec$price$barcode~market$price@market$price", so "a$b$c$d~m1$2@m2$3^" gives one
		// item with two market rows. A row lacking the ~ or with fewer than four leading $-fields
		// throws ArrayIndexOutOfBoundsException.
		ArrayList<MarketCompareClass> items = new ArrayList<MarketCompareClass>();
		MarketCompareClass item;
		// "anyType{}" is how ksoap2 prints an empty response. It ends in an empty list.
		if (!value.equals("anyType{}")) {
			// 每个产品 ^为换行符
			String[] value_row_strings = value.split("\\^");
			for (int i = 0; i < value_row_strings.length; i++) {
				if (value_row_strings[i].isEmpty()) {
					continue;
				}
				String value_row_dat = value_row_strings[i];
				if (value_row_dat.length() != 0) {

					// The limit keeps an empty market part, as in "name$spec$price$id~".
					String[] value_mast = value_row_dat.split("\\~", -1);

					// split drops trailing empty strings, so an empty barcode such as "a$b$c$~"
					// leaves three fields and index 3 throws.
					String[] value_mast_split = value_mast[0].split("\\$");

					item = new MarketCompareClass();
					item.setProductName(value_mast_split[0]);
					item.setProductSpc(value_mast_split[1]);
					item.setPrice(value_mast_split[2]);
					item.setProductBarcode(value_mast_split[3]);
					item.setMarketType(marketType);

					// 产品每个超市
					ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();

					// 产品每个超市 @为换行符
					String[] value_det_strings = value_mast[1].split("\\@");

					for (int j = 0; j < value_det_strings.length; j++) {
						if (value_det_strings[j].length() != 0) {
							// Each market row needs both a name and a price field, or index 1
							// throws.
							String[] value_column = value_det_strings[j].split("\\$");

							HashMap<String, Object> marketRow = new HashMap<String, Object>();
							marketRow.put("MarketName", value_column[0]);
							marketRow.put("Price", value_column[1]);

							arrayListForEveryGridView.add(marketRow);
						}
					}
					item.setItems(arrayListForEveryGridView);

					items.add(item);
				}
			}

		}
		// A new adapter is set on every call, so an empty reply clears the list shown by an
		// earlier search.
		VegCompareListViewAdapter mListViewAdapter = new VegCompareListViewAdapter(
				items, this);
		mListView.setAdapter(mListViewAdapter);
	}

	/**
	 * <菜种详细>
	 * 
	 * @param Code 菜种
	 * @return 服务返回结果
	 */
	public String GetResult(String Code) {
		// Runs on the worker thread. A failed call or an unreadable body throws; it never returns
		// null.
		String result = "";
		// The namespace, method name and SOAPAction must match the service's declaration. The URL
		// comes from the mobileservice string resource.
		String ServiceNameSpace = "http://tempuri.org/";
		String ServiceMethod = "VegDetByCate";
		String ServiceUrl = getString(R.string.mobileservice);
		String ServiceSoapAction = "http://tempuri.org/VegDetByCate";

		// 调用 2 步, 调用时先建立请求对象
		SoapObject request = new SoapObject(ServiceNameSpace, ServiceMethod);

		// 设置参数列表
		request.addProperty("vegType", Code);
		request.addProperty("marketType", marketType);

		// 创建 SoapSerializationEnvelope 对象，同时指定 soap 版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;

		// Turns on ksoap2's .NET compatibility mode, which changes how the request and its
		// parameters are serialised.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 调用 3 步, 添加 Android 传输对象
		HttpTransportSE androidHttpTransport = new HttpTransportSE(ServiceUrl);

		// 调用 4 步, 调用 call 发送请求
		try {
			// A failed call is only logged here. bodyIn then stays null, so the getProperty call
			// below throws and the error is rethrown from there.
			androidHttpTransport.call(ServiceSoapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 调用 5 步, 返回 SoapObject 接收返回数据
		SoapObject object = null;
		try {
			// If the server returns a fault, bodyIn is not a SoapObject. The cast then throws, and
			// that is passed on.
			object = (SoapObject) envelope.bodyIn;
			// The first property of the reply body holds the whole encoded string that
			// AnalysisResult parses.
			result = object.getProperty(0).toString();

		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Category code for the next query: "1" to "5", "other", "all", or "" for an unmatched view.
	 * The worker reads it once, when it starts.
	 */
	private String schName = "";

	// 开始查询，并设置超时
	private void SearchResult() {
		// Each call builds a new dialog, worker and timer and overwrites the fields, so the
		// handlers reach only the latest search's objects.
		pd = ProgressDialog
				.show(this, "提示信息",
						"请稍候，数据加载中…");
		startWorker();
		timer = new Timer();
		// Runs once after TIME_LIMIT milliseconds, 10000 or 10 seconds. It fires on the Timer's
		// own thread, so it only posts a message rather than touching views.
		timer.schedule(new TimerTask() {
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}

	private ProgressDialog pd;

	/**
	 * Message codes for myHandler. checkhandler uses 2 for a result, and handler ignores the code.
	 */
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int TIME_LIMIT = 10000;
	Timer timer;

	private Thread worker; // 声明线程


	@SuppressLint("HandlerLeak")
	private Handler checkhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String value = msg.obj.toString();
				AnalysisResult(value);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the progress dialog whatever the message code. The worker sends it last, after the
	 * result.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss(); // 关闭
		}
	};

	private void startWorker() {
		worker = new Thread() {
			@Override
			public void run() {
				try {
					// interrupt() does not stop this blocking call. The flag is only honoured by
					// the check after it returns.
					String value = GetResult(schName);
					// Timed out: the alert has shown, and this late answer is dropped.
					if (isInterrupted())
						return;
					Message msg = new Message();
					msg.what = 2;
					msg.obj = value;
					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					// All three handlers share the main looper, so the messages run in send order:
					// timer cancelled, list filled, dialog closed.
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		worker.start();
	}

	/**
	 * Runs on the Timer thread and hands the timeout to the main thread, where views may be
	 * changed.
	 */
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;
		myHandler.sendMessage(timeOutMsg);
	}

	/**
	 * TIME_OUT interrupts the worker, closes the dialog and shows the no-network alert. The
	 * worker drops a result arriving after that.
	 */
	final Handler myHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				worker.interrupt(); // 中断线程
				pd.dismiss();
				dialog();
				break;
			case SUCCESS:
				// Stops the pending timeout so the alert is not shown after a result has arrived.
				timer.cancel();
				break;
			}
		}
	};

	/**
	 * Shows the no-network alert. Its only button just dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");
		builder.setPositiveButton("知道了",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
