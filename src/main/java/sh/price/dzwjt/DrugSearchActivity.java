/*
 * Searches drugs by name through the GetDrugListByName SOAP method, one page at a time, and shows
 * the rows in a ListView with a load-more footer. A search from the image button or from the
 * "type" extra replaces items and resets pageIndex to 1, while the footer button raises pageIndex
 * and fetches the next page into the same list. Each request follows the screen's usual pattern of
 * progress dialog, worker thread and timeout Timer. The reply reaches checkhandler, which appends
 * the rows, then either installs a new adapter for page 1 or notifies the existing one. The footer
 * shows only when a page looks full.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.adpter.BarcodeAdapter;

public class DrugSearchActivity extends Activity {
	private ListView mListView;
	private BarcodeAdapter mListViewAdapter;
	private ProgressDialog pd;
	Timer timer;
	private static final int SUCCESS = 1;
	private Thread worker;
	private String searchName = "";
	/**
	 * Page number sent with the request, starting at 1; a new search resets it and the footer
	 * button raises it.
	 */
	private int pageIndex = 1;
	private static final int TIME_LIMIT = 10000; // 10秒上限时间
	private static final int TIME_OUT = 0;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * The list the adapter reads and AnalysisResult appends to; a new search swaps in a new list,
	 * which is why page 1 gets a new adapter.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	private EditText txt_v;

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
		setContentView(R.layout.p_drug_search);
		init();
		txt_v = findViewById(R.id.txt_barcode);
		ImageView img_sch = findViewById(R.id.img_search);
		img_sch.setFocusable(true);
		img_sch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box starts nothing; a non-empty one starts a fresh search from page 1.
				searchName = txt_v.getText().toString();
				if (searchName.length() > 0) {
					items = new ArrayList<HashMap<String, Object>>();
					pageIndex = 1;
					SearchResult();
				}
			}
		});
		// The Intent must carry extras holding "type"; a non-empty value is searched at once, as
		// if it had been typed.
		String code = this.getIntent().getExtras().getString("type");
		if (code.length() > 0) {
			if (code.substring(1, 1) == "D") {
				txt_v.setText(code);
			}
			searchName = code;
			items = new ArrayList<HashMap<String, Object>>();
			pageIndex = 1;
			SearchResult();
		}
	}

	private void init() {
		mListView = findViewById(R.id.listView);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		loadMoreView = layoutInflater.inflate(R.layout.loadmore, null);
		loadMoreButton = loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page number rises before the request, so GetResult asks for the next page.
				pageIndex = pageIndex + 1;
				SearchResult();
			}
		});
		items = new ArrayList<HashMap<String, Object>>();
		// The footer is not selectable and starts hidden until a full page arrives.
		mListView.addFooterView(loadMoreView, null, false);
		loadMoreView.setVisibility(View.GONE);
		// 初始化BaseAdapter
		mListViewAdapter = new BarcodeAdapter(this, items);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnScrollListener(new OnScrollListenerImpl());
	}

	/**
	 * Both callbacks are empty, so scrolling loads nothing; only the footer button fetches more.
	 */
	private class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	@SuppressLint("NewApi")
	public void AnalysisResult(String value) {
		if (!value.equals("anyType{}")) {
			String[] value_row = value.split("\\^");
			for (int i = 0; i < value_row.length; i++) {
				if (!value_row[i].isEmpty()) {
					// Each non-empty row must have at least four '$'-separated fields, in the
					// order name, price, market name, market number.
					String[] value_column = value_row[i].split("\\$");
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("ProductName", value_column[0]);
					item.put("Price", value_column[1]);
					item.put("SuperMarketName", value_column[2]);
					item.put("MarketNo", value_column[3]);
					items.add(item);
				}
			}
			// The count is of '^' pieces before empty ones are skipped, with trailing empties
			// already dropped by split; for example 18 rows give 18 and show the footer, while 17
			// hide it.
			if (value_row.length < 18) {
				loadMoreView.setVisibility(View.GONE);
			} else {
				loadMoreView.setVisibility(View.VISIBLE);
			}
		} else {
			// A reply of "anyType{}" means no more rows, so the footer is hidden.
			loadMoreView.setVisibility(View.GONE);
		}
	}

	public String GetResult() {

		String nameSpace = "http://tempuri.org/";
		String methodName = "GetDrugListByName";
		String result = "";
		String endPoint = getString(R.string.mobileservice);

		String soapAction = "http://tempuri.org/GetDrugListByName";

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// Both names must match the service method's parameters; pageIndex goes as an int.
		rpc.addProperty("productName", searchName); // 与服务器中目标函数的参数相匹配
		rpc.addProperty("pageIndex", pageIndex); // 与服务器中目标函数的参数相匹配
		// 生成调用Web Service方法的SOAP请求信息.
		// 该信息由SoapObject的属性指定.

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的Web Service
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);

		try {
			// 调用Web Service
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取返回的数据

		SoapObject object = null;
		try {
			object = (SoapObject) envelope.bodyIn;
			// Only the first property of the response body is used, as one row string.
			result = object.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}

		return result;
	}

	private Handler checkhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				String value = msg.obj.toString();
				AnalysisResult(value);
				// Page 1 gets a new adapter because items is a new list after a search; later
				// pages grew the list the current adapter already holds.
				if (pageIndex == 1) {
					mListViewAdapter = new BarcodeAdapter(
							DrugSearchActivity.this, items);
					mListView.setAdapter(mListViewAdapter);
				} else {
					// 更新数据，设置数据已被修改
					mListViewAdapter.notifyDataSetChanged(); // 更新ListView
				}
			}
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void SearchResult() {
		// 创建ProgressDialog对象
		pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");
		startWorker();

		// 定义定时器，在10秒后没有查询到结果就自动中断
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);

	}

	private void startWorker() {
		worker = new Thread() {
			public void run() {
				try {
					String value = GetResult();
					// Timed out: the alert has shown, and this late answer is dropped.
					if (isInterrupted())
						return;
					Message msg = new Message();
					msg.what = 2;
					msg.obj = value;
					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					// Sent in order to handlers on the main looper: cancel the timer, show the
					// rows, then close the dialog.
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					// handler ignores what and just dismisses pd.
					handler.sendEmptyMessage(TIME_OUT);

				} catch (Exception e) {
					// After a failed call nothing is posted, so the timeout alert is what ends the
					// wait; pageIndex keeps its raised value.
					e.printStackTrace();
				}
			}

		};
		worker.start();
	}

	/**
	 * Runs on the Timer's thread and posts to the main thread.
	 */
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;
		myHandler.sendMessage(timeOutMsg);
	}

	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// Sets the flag the worker checks after GetResult, so a late page is not appended.
				worker.interrupt(); // 终止线程thread
				pd.dismiss();
				dialog();
				break;
			case SUCCESS:
				timer.cancel(); // 取消定时器Timer
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
		}
	};

	/**
	 * The alert only closes itself; items and pageIndex stay as they were.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
