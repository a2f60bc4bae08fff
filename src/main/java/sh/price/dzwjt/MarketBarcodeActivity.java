/*
 * Looks up market prices for a scanned barcode. onCreate opens the scanner at once, and the search
 * icon opens it again. A successful scan fills txtBarcode and calls SearchResult, which shows a
 * progress dialog, starts a worker that calls the SOAP method GetProductListByBarcode, and arms a
 * one-shot timeout timer. The worker posts SUCCESS to myHandler to cancel the timer, sends the
 * reply to checkhandler, whose AnalysisResult turns it into MarketCompareClass rows for the list,
 * and sends an empty message to handler to close the dialog. On timeout, myHandler interrupts the
 * worker, closes the dialog and shows the no-network alert.
 */
package sh.price.dzwjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.myview.MarketCompareClass;
import sh.price.myview.MarketCompareListViewAdapter;

public class MarketBarcodeActivity extends Activity {

	private TextView txtBarcode = null;

	/**
	 * Replaced, not cleared, on every parse, and a new adapter is built around each new list.
	 */
	private List<MarketCompareClass> mArrayList;
	private ListView mListView;
	private MarketCompareListViewAdapter mListViewAdapter;
	/**
	 * Copied from txtBarcode in SearchResult, on the main thread, before the worker starts and
	 * reads it.
	 */
	private String barcode = "";

	/**
	 * Codes for myHandler; checkhandler uses 2, and handler ignores the code.
	 */
	private static final int TIME_OUT = 0;
	private static final int SUCCESS = 1;
	/**
	 * 10 * 1000 ms, so the alert appears ten seconds after SearchResult unless SUCCESS cancels the
	 * timer first.
	 */
	private static final int TIME_LIMIT = 10 * 1000; // 读取超时
	private Thread worker;
	private ProgressDialog pd = null;
	Timer timer;

	// 更新handle
	private Handler checkhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 2 carries the raw reply; AnalysisResult runs here on the main thread because it
			// replaces the list adapter.
			switch (msg.what) {
			case 2: {
				String value = msg.obj.toString();

				AnalysisResult(value);

				// 同步更新数据

				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	// 关闭进度条
	private Handler handler = new Handler() {
		// Any message closes the dialog; only the worker sends one, after the reply.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 取消对话框
			pd.dismiss();
		}
	};

	// 发送超时消息
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;

		myHandler.sendMessage(timeOutMsg);
	}

	// 进程状态判断
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case SUCCESS:
				timer.cancel();
				break;
			// 超时
			case TIME_OUT:
				// The worker checks this flag when GetResult returns and then posts nothing.
				worker.interrupt();
				pd.dismiss();
				dialog();
				break;
			}
		}
	};

	private void startWorker() {

		worker = new Thread() {
			public void run() {
				try {

					String value = GetResult(barcode);
					// Timed out: the alert has shown, and this late answer is dropped.
					if (isInterrupted())
						return;

					Message msg = new Message();
					msg.what = 2;
					msg.obj = value;

					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					// Sent in this order on one looper: the timer is cancelled, then the list is
					// filled, and then the dialog closes.
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 开启线程
		worker.start();
	}

	/**
	 * The no-network alert has one button, and that button only closes it.
	 */
	protected void dialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");

		builder.setPositiveButton("知道了",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing may show on this screen once it is gone.
		if (timer != null)
			timer.cancel();
		if (pd != null)
			pd.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.p_marketbarcode);

		txtBarcode = findViewById(R.id.txt_barcode);

		// 初始化MylistView
		init();

		ImageView img_sch = findViewById(R.id.img_search);
		// 扫描条形码功能
		img_sch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 扫描条形码
				Intent openCameraIntent = new Intent(
						MarketBarcodeActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});

		// 扫描条形码
		Intent openCameraIntent = new Intent(MarketBarcodeActivity.this,
				CaptureActivity.class);
		// The scanner opens as soon as the screen is created, with request code 0, the same code
		// the icon uses.
		startActivityForResult(openCameraIntent, 0);
	}

	// 扫描条形码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, since both launches use 0; a cancelled scan keeps the old
		// barcode and list.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			txtBarcode.setText(scanResult);

			try {
				// Blocks the main thread for half a second before searching; if interrupted, the
				// search is skipped and only the stack trace is logged.
				Thread.sleep(500);
				SearchResult();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 查询
	private void SearchResult() {
		// The dialog is shown before the worker starts because handler and myHandler dismiss pd.
		pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");

		// Reads the text just set from the scan, so the search uses what the view shows.
		barcode = txtBarcode.getText().toString();

		startWorker();

		// A new Timer is made for each search; its one task posts TIME_OUT from the timer thread
		// after TIME_LIMIT.
		timer = new Timer();
		// 指定超时时返回消息
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}

	/**
	 * Gives the list an empty adapter, so the view has one before any search.
	 */
	private void init() {
		mListView = findViewById(R.id.listView);
		mArrayList = new ArrayList<MarketCompareClass>();
		mListViewAdapter = new MarketCompareListViewAdapter(mArrayList, this);
		mListView.setAdapter(mListViewAdapter);
	}

	/**
	 * Rows are split by '^' and each row is "master~details". master is "barcode$name$spec$price";
	 * details are '@'-separated "market$price" entries. For example,
	 * "69$Milk$250ml$3.5~A$3.4@B$3.6" gives one product with two market prices. "anyType{}" gives
	 * an empty list.
	 */
	@SuppressLint("NewApi")
	public void AnalysisResult(String value) {

		// Each call starts a new list, so old results vanish even when the reply is empty.
		mArrayList = new ArrayList<MarketCompareClass>();

		if (!value.equals("anyType{}")) {

			String[] value_row = value.split("\\^");

			for (int i = 0; i < value_row.length; i++) {

				if (!value_row[i].isEmpty()) {

					String value_row_dat = value_row[i];

					// Rows shorter than 2 characters are skipped. A row without '~', or with fewer
					// than four '$' fields, throws ArrayIndexOutOfBoundsException. Nothing after
					// the '~' gives a product with no market prices.
					if (value_row_dat.length() < 2)
						continue;

					// The -1 limit keeps the empty part after '~', so value_column[1] exists for
					// "69$Milk$250ml$3.5~".
					String[] value_column = value_row_dat.split("\\~", -1);
					MarketCompareClass bean = new MarketCompareClass();

					String[] mast_arr = value_column[0].split("\\$");
					bean.setProductBarcode(mast_arr[0]);
					bean.setProductName(mast_arr[1]);
					bean.setProductSpc(mast_arr[2]);
					bean.setPrice(mast_arr[3]);

					ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();

					String[] v_det = value_column[1].split("\\@");
					for (int j = 0; j < v_det.length; j++) {
						if (v_det[j].length() < 2)
							continue;
						HashMap<String, Object> marketRow = new HashMap<String, Object>();
						// An entry such as "A$3.4" gives MarketName A and Price 3.4; an entry
						// without '$' throws.
						String[] det_arr = v_det[j].split("\\$");
						marketRow.put("MarketName", det_arr[0]);
						marketRow.put("Price", det_arr[1]);

						arrayListForEveryGridView.add(marketRow);
					}

					bean.setItems(arrayListForEveryGridView);

					mArrayList.add(bean);

				}
			}

		}

		// A new adapter is set instead of notifying the old one, because mArrayList now refers to
		// a new list.
		mListViewAdapter = new MarketCompareListViewAdapter(mArrayList, this);
		mListView.setAdapter(mListViewAdapter);
	}

	// webservice
	public String GetResult(String barcode) {

		String result = "";

		String nameSpace = "http://tempuri.org/";
		String methodName = "GetProductListByBarcode";
		// WebService服务器地址
		String endPoint = this.getString(R.string.mobileservice);
		String soapAction = "http://tempuri.org/GetProductListByBarcode";

		// 创建SoapObject对象
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// The barcode read from txtBarcode is the only request parameter.
		rpc.addProperty("barcode", barcode);

		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);

		envelope.bodyOut = rpc;

		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		/**
		 * 构建传输对象，并指明WSDL文档URL
		 */
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		/**
		 * 调用WebService
		 */
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 获取返回的数据
		 */
		try {
			// If the call failed, this read throws, and so does GetResult.
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the base class.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
