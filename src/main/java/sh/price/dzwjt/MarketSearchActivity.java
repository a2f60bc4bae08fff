/*
 * Searches products by the name typed into a text field and lists the matches in a grid. Tapping
 * the search image shows a progress dialog, starts a worker thread for the SOAP call, and arms a
 * 10-second timer. The worker posts to three handlers on the main thread in order: myHandler
 * cancels the timer, checkhandler parses the reply into grid rows, and handler closes the progress
 * dialog. If the timer fires first, myHandler flags the worker as interrupted, closes the dialog
 * and shows a no-network alert. Tapping a grid cell opens MarketSearchDetActivity with that
 * product's barcode.
 */
package sh.price.dzwjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.adpter.NameAdapter;

public class MarketSearchActivity extends Activity {

	private EditText txt_v;
	private ProgressDialog pd;
	private Thread worker;
	/**
	 * TIME_OUT and SUCCESS are message codes for myHandler. TIME_LIMIT is the wait in
	 * milliseconds, 10 × 1000 = 10,000, before the timeout alert.
	 */
	private static final int TIME_OUT = 0,TIME_LIMIT = 1000 * 10,SUCCESS = 1;
	Timer timer;
	private String searchName = "", mValue = "";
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
		setContentView(R.layout.p_marketsearch);
		
		txt_v = findViewById(R.id.txt_barcode);
		ImageView img_sch = findViewById(R.id.img_search);
		img_sch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				searchName = txt_v.getText().toString();
				
				// An empty field does nothing: no dialog, no request and no timer.
				if (searchName.length() > 0) 
					SearchResult();
			}
		});
	}
	
	private void startWorker(){
    	// The thread only posts messages and never touches views, because views may only change on
    	// the main thread, where the three handlers run. All three share the main looper, so they
    	// handle messages in the order they were sent.
    	worker = new Thread(){
    		public void run(){
        		try {
        			String value = GetResult();
        			// Timed out: the alert has shown, and this late answer is dropped.
        			if (isInterrupted())
        				return;
    				Message msg = new Message();
    				msg.what = 2;
    				msg.obj = value;
    				
    				// SUCCESS is sent first, so the timer is cancelled before the grid is filled
    				// and the dialog closed.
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
	/**
	 * 网络链接失败提示。 Dialog
	 */
	protected void dialog() {
		// Only the TIME_OUT case of myHandler shows this alert. Its one button just closes it.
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
	protected void SearchResult() {
		// Each call replaces pd, worker and timer with new ones. The timer's own thread never
		// touches views; it only posts TIME_OUT to myHandler.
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
	

	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
        timeOutMsg.what = TIME_OUT;
        myHandler.sendMessage(timeOutMsg);
	}
	
	/**
	 * 解析服务器返回的数据
	 * @param value ：返回的数据
	 */
	@SuppressLint("NewApi")
	public void AnalysisResult(String value) {
		// Runs on the main thread from checkhandler. A reply equal to "anyType{}" counts as no
		// rows and leaves the grid empty. Otherwise rows are split on '^' and fields on '$', in
		// the order barcode, name, spec, price, so "1$A$S$9^2$B$T$8" gives two cells. Empty rows,
		// such as those from "^^", are skipped. A row with fewer than four fields throws.
		GridView gridview = findViewById(R.id.mygridview);
		
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		
		if (!value.equals("anyType{}")) {
			
			String[] value_row = value.split("\\^");
			for (int i = 0; i < value_row.length; i ++) {
				if (!value_row[i].isEmpty()) {
					String[] value_column = value_row[i].split("\\$");
		
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("Barcode", value_column[0]);
					item.put("ProductName", value_column[1]);
					item.put("Spc", value_column[2]);
					item.put("Price", value_column[3]);
			
					items.add(item);
				}
			}
		}
		
		// A fresh adapter is set on each search, so earlier results are replaced.
		gridview.setAdapter(new NameAdapter(getApplicationContext(), items));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				NameAdapter o = (NameAdapter)parent.getAdapter();
				// The barcode is the first field of the cell's row. The detail screen reads it
				// back from the "Barcode" extra.
				String Barcode  = (String) o.getRow(position).get("Barcode");
				
				Intent intent = new Intent();
				intent.setClass(MarketSearchActivity.this, MarketSearchDetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Barcode", Barcode);
				intent.putExtras(bundle);
				MarketSearchActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * This handler is created while the activity is built on the main thread, so it runs there.
	 * TIME_OUT sets the worker's interrupt flag, which does not end GetResult early; it only makes
	 * the worker drop its late answer. SUCCESS cancels the timer so that TIME_OUT is never posted.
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
	 * Runs on the worker thread and blocks on the network. It reads txt_v again rather than
	 * searchName. If the call or the read fails it throws, and the grid is left as it was.
	 */
	public String GetResult() {

		String result = "";
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetProductListByName";
		String endPoint = getString(R.string.mobileservice);
		String soapAction = "http://tempuri.org/GetProductListByName";
		
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		rpc.addProperty("productName", txt_v.getText().toString());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// dotNet shapes the request for a .NET-style service, inside a SOAP 1.0 envelope.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		// A failed call is only logged here. The failure surfaces in the next block, when reading
		// the reply fails.
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据
		try {
			// The first property of the reply body is the whole result string that AnalysisResult
			// splits.
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Handles only code 2, whose obj is the reply string from the worker.
	 */
	private Handler checkhandler = new Handler() {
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
	 * The worker sends this last, so the progress dialog stays up until the grid is filled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
		}
	};
}
