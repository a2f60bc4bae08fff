/*
 * On create, a progress dialog opens, a worker thread calls the CxhdPicList SOAP method, and a
 * Timer is armed to send a timeout after TIME_LIMIT milliseconds. When a reply arrives, the worker
 * posts three messages to handlers on the main thread: SUCCESS cancels the timer, what 2 parses
 * the reply into grid rows, and the third dismisses the progress dialog. If the timer fires first,
 * myHandler interrupts the worker, dismisses the dialog and shows the no-network alert. The fields
 * pd, timer and worker are shared by these paths and are only touched by the handlers on the main
 * thread.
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
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.adpter.CxhdAdapter;

/**
 * Shows a grid built from the CxhdPicList SOAP reply. Tapping a cell opens CxhdPicDetail1Activity
 * and passes that row's id as "marketNo".
 */
public class CxhdPicActivity extends Activity {
	private ProgressDialog pd;
	Timer timer;
	private static final int SUCCESS = 1;
	private Thread worker;
	/**
	 * Passed to GetResult as v, but GetResult adds no property from it, so the request goes out
	 * with no parameters.
	 */
	private String schName="";
	private static final int TIME_LIMIT = 10000; // 10秒上限时间
	/**
	 * The what code myHandler treats as a timeout; the worker also uses it for handler, which
	 * ignores what.
	 */
	private static final int TIME_OUT = 0;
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
		setContentView(R.layout.p_cxhdsub);
		SearchResult();
	}
	@SuppressLint("NewApi")
	public void AnalysisResult(String value){
		GridView gridview=findViewById(R.id.mygridview);
		ArrayList<HashMap<String,Object>> items=new ArrayList<HashMap<String,Object>>();
		// The literal reply "anyType{}" means no rows, so the grid gets an empty adapter.
		if (!value.equals("anyType{}")) {
			// Rows are separated by '^' and fields by '$'; for example "A$B$7^C$D$8^" gives two
			// rows, because String.split drops trailing empty pieces, and the isEmpty check below
			// skips inner ones such as in "^^".
			String[] value_row = value.split("\\^");
			for (int i = 0; i < value_row.length; i++) {
				
				if (!value_row[i].isEmpty()) {
					// Each non-empty row must hold at least three fields, in the order name,
					// address, id.
					String[] value_column = value_row[i].split("\\$");
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", value_column[0]);
					item.put("address", value_column[1]);
					item.put("id", value_column[2]);
					items.add(item);
				}
			}
		}
		// A new adapter and click listener replace any earlier ones, so the grid always shows just
		// this reply.
		CxhdAdapter adapter=new CxhdAdapter(getApplicationContext(),items);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
					CxhdAdapter o = (CxhdAdapter)parent.getAdapter();
					// The id comes from the adapter's row at this position, not from the id
					// argument, which is the adapter's own row id.
					String marketNo = (String) o.getRow(position).get("id");
					Intent intent = new Intent();
					intent.setClass(CxhdPicActivity.this, CxhdPicDetail1Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("marketNo", marketNo);
					intent.putExtras(bundle);
					startActivity(intent);
				
			}
		});
	}
	/**
	 * This runs on the worker thread from startWorker. It throws when the call fails or the reply has
	 * no property 0, so callers never get null.
	 */
	public String  GetResult(String v) {
		String nameSpace = "http://tempuri.org/";
		String methodName = "CxhdPicList";
		String result = "";
		String endPoint = getString(R.string.mobileservice);

		String soapAction = "http://tempuri.org/CxhdPicList";

		// The request carries no properties, so the service is called with no arguments.
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// 生成调用Web Service方法的SOAP请求信息.
		// 该信息由SoapObject的属性指定.

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的Web Service
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);

		// A transport failure is only printed here; bodyIn then holds no SoapObject, and the read
		// below throws.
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
			// Only the first property of the response body is used, as its string form.
			result = object.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}

		return result;
	}
	private Handler checkhandler = new Handler() {
		
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 2 is the what value the worker gives the message that carries the reply string.
			case 2: {
				
				String value = msg.obj.toString();
				AnalysisResult(value);
			}
				break;
			}
		
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog must exist before the worker starts, since every later path dismisses pd.
	 */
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
			@Override
			public void run() {
				try {
					String value = GetResult(schName);
					// Timed out: the alert has shown, and this late answer is dropped.
					if (isInterrupted())
						return;
					// Messages are sent in this order to handlers that share the main looper, so
					// the timer is cancelled before the grid is built and the dialog is dismissed
					// last.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = value;
					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					// handler dismisses pd whatever the what value is; TIME_OUT only fills the
					// field here.
					handler.sendEmptyMessage(TIME_OUT);

				} catch (Exception e) {
					// When GetResult throws, no message is sent, and the pending timer becomes the
					// only path that closes the dialog.
					e.printStackTrace();
				}
			}

		};
		worker.start();
	}
	/**
	 * Runs on the Timer's own thread and only posts, so all UI work stays on the main thread.
	 */
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;
		myHandler.sendMessage(timeOutMsg);
	}

	final Handler myHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// Sets the flag the worker checks once GetResult returns, so a late reply is not
				// shown after the alert.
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
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
		}
	};
	

	/**
	 * Shown only on timeout; the button closes the alert and leaves this screen open with whatever
	 * it shows.
	 */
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
}
