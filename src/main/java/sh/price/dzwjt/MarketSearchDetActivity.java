/*
 * Shows one product and each market's price for it in a list, for a barcode passed in by
 * MarketSearchActivity. onCreate reads the barcode, and init starts the same pattern as the search
 * screen: a progress dialog, a worker thread making the SOAP call, and a 10-second timer. The
 * worker posts to myHandler to cancel the timer, to checkhandler to parse the reply into
 * mArrayList and refresh the list, and then to handler to close the dialog. On a timeout the
 * no-network alert is shown instead. A scroll listener records the visible range as the list
 * moves.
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
import android.widget.AbsListView;
import android.widget.ListView;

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

public class MarketSearchDetActivity extends Activity {
	private ListView mListView;
	private MarketCompareListViewAdapter mListViewAdapter;
	private List<MarketCompareClass> mArrayList; // 存储商品信息
	private ProgressDialog pd;
	private Thread worker;
	/**
	 * checkhandler uses pageIndex to choose between setting a new adapter (1) and refreshing the
	 * current one. The scroll listener writes visibleLastIndex and _visibleItemCount.
	 */
	private int pageIndex = 1, visibleLastIndex = 0, _visibleItemCount = 0;
	private static final int TIME_OUT = 0,TIME_LIMIT = 1000 * 10,SUCCESS = 1;
	Timer timer;
	private String Barcode = "";
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing may show on this screen once it is gone.
		if (timer != null)
			timer.cancel();
		if (pd != null)
			pd.dismiss();
		// After teardown, the content is swapped for the view_null layout.
		setContentView(R.layout.view_null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_marketsearch_det);
		
		// Needs an extras bundle. If the activity starts without one, getExtras() returns null and
		// this throws. The search screen always sends "Barcode" in one.
		Barcode = this.getIntent().getExtras().getString("Barcode");

		init();
	}

	/**
	 * SearchResult runs before the adapter is set, but the reply cannot be handled early.
	 * checkhandler runs on the main thread, which is still inside onCreate, so mListViewAdapter is
	 * set before any reply reaches it.
	 */
	private void init() {
		mListView = findViewById(R.id.listView);
		mArrayList = new ArrayList<MarketCompareClass>();
		SearchResult();
		mListViewAdapter = new MarketCompareListViewAdapter(mArrayList, this);
		mListView.setAdapter(mListViewAdapter);
		
		mListView.setOnScrollListener(new OnScrollListenerImpl());
	}

	@SuppressLint("NewApi")
	public void AnalysisResult(String value) {
		// Rows are split by '^'. Each row is "master~details". The master is
		// Barcode$Name$Spc$Price, and the details are '@'-separated MarketName$Price entries.
		// "1$A$S$9~M$8@N$7" gives one product with two markets. Rows or entries shorter than 2
		// characters are skipped. A row without '~' throws; one with nothing after it lists the
		// product with no markets.
		if (!value.equals("anyType{}")) {
		 
			String[] value_row = value.split("\\^");
			for (int i = 0; i < value_row.length; i++) {
				if (!value_row[i].isEmpty()) {
					String value_row_dat = value_row[i];
			
					if (value_row_dat.length() >= 2) {
						String[] value_column = value_row_dat.split("\\~", -1);

						MarketCompareClass bean = new MarketCompareClass();

						// A master part with fewer than four '$' fields throws here.
						String[] mast_arr =  value_column[0].split("\\$");
						bean.setProductBarcode(mast_arr[0]);
						bean.setProductName(mast_arr[1]);
						bean.setProductSpc(mast_arr[2]);
						bean.setPrice(mast_arr[3]);

						// 存储一个商品数据信息到HashMap中
						ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();
						
						// 写入每一个商品的信息
						String v_det[] = value_column[1].split("\\@");
						for (int j = 0; j < v_det.length; j++) {
							if (v_det[j].length() >= 2) {
								// 定义marketRow,设置marketRow中的参数
								HashMap<String, Object> marketRow = new HashMap<String, Object>();
								// A market entry with no '$' throws when its price is read.
								String det_arr[] = v_det[j].split("\\$");
								marketRow.put("MarketName", det_arr[0]);
								marketRow.put("Price", det_arr[1]);
								arrayListForEveryGridView.add(marketRow);
							}
						}

						bean.setItems(arrayListForEveryGridView);
						// Products are appended and mArrayList is never cleared here, so a second
						// parse adds to the first.
						mArrayList.add(bean);
					}
				}
			}
		}
	}

	private Handler checkhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String value = msg.obj.toString();
				AnalysisResult(value);

				// On page 1, a fresh adapter is set over mArrayList. Later pages only tell the
				// existing adapter that its data changed.
				if (pageIndex == 1) {
					mListViewAdapter = new MarketCompareListViewAdapter(mArrayList, MarketSearchDetActivity.this);
					mListView.setAdapter(mListViewAdapter);
				}else{
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The worker sends this last, so the dialog closes after the list is filled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
		}
	};

	/**
	 * Runs on the worker thread and blocks on the network. It sends the Barcode field read in
	 * onCreate. A failed call is only logged; the exception comes when the reply's first property
	 * can't be read.
	 */
	public String GetResult() {

		String result = "";
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetProductListByBarcode";
		String endPoint = getString(R.string.mobileservice);
		String soapAction = "http://tempuri.org/GetProductListByBarcode";

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("barcode", Barcode);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}
		return result;
	}
	/**
	 * The 10-second timer starts after the worker. Its thread only posts TIME_OUT to myHandler and
	 * never touches views.
	 */
	private void SearchResult(){
		pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");
    	startWorker();
		timer = new Timer();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}
	private void startWorker(){
    	// Messages go to the three handlers in send order on the main looper. SUCCESS cancels the
    	// timer before the reply is parsed and the dialog closed.
    	worker = new Thread(){
    		public void run(){
        		try {
        			String v = GetResult();
        			// Timed out: the alert has shown, and this late answer is dropped.
        			if (isInterrupted())
        				return;
        			Message msg = new Message();
    				msg.what = 2;
    				msg.obj = v;
    				
    				Message msgSuc = new Message();
    				msgSuc.what = SUCCESS;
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
	
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
        timeOutMsg.what = TIME_OUT;
        myHandler.sendMessage(timeOutMsg);
	}
	
	/**
	 * TIME_OUT sets the worker's interrupt flag so it drops a late reply, closes the progress
	 * dialog and shows the alert. SUCCESS cancels the timer so that TIME_OUT is never posted.
	 */
	final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
           case TIME_OUT:
        	   worker.interrupt();
        	   pd.dismiss();
        	   
        	   dialog();
        	   
        	   break;
           case SUCCESS:
        	   timer.cancel();
        	   break;
           default:
        	   break;
           }
        }
     };
	/**
	 * 网络链接失败提示。 Dialog
	 */
	protected void dialog() {
		// Only TIME_OUT shows this alert. Its one button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Only onScroll does any work; scroll state changes are ignored.
	 */
	private class OnScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			_visibleItemCount = visibleItemCount;
			// This is the index of the last visible row. With firstVisibleItem 3 and 5 rows
			// visible, it is 3 + 5 - 1 = 7.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

	}
}
