/*
 * Reads marketNo from the launching Intent, asks the CxhdPicListByMarketNo1 SOAP method about it,
 * and loads the returned string into a WebView as a URL. Loading follows the same pattern as the
 * grid screen: a progress dialog, a worker thread for the call, and a Timer that fires after
 * TIME_LIMIT milliseconds. The worker's SUCCESS message cancels the timer, what 2 hands the reply
 * to AnalysisResult, and a third message dismisses the dialog. A timeout instead interrupts the
 * worker and shows the no-network alert.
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
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CxhdPicDetail1Activity extends Activity {
	/**
	 * Set once in onCreate before the worker starts; GetResult reads it on the worker thread.
	 */
	private String marketNo="";
	private ProgressDialog pd;
	Timer timer;
	private static final int SUCCESS = 1;
	private Thread worker;
	WebView webView1;
	private static final int TIME_LIMIT = 10000; // 10秒上限时间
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_cxhdpicdetail1);
		Intent intent = this.getIntent();
		// The Intent must carry extras; if the key is absent, getString returns null and that null
		// is what the request sends.
		marketNo=intent.getExtras().getString("marketNo");
		webView1=findViewById(R.id.webView1);
		// The argument is a percentage, so the page starts at twice its size.
		webView1.setInitialScale(200);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView1.getSettings().setAllowFileAccess(true);
		webView1.getSettings().setSupportZoom(false);// 不支持放大缩小
		webView1.getSettings().setBuiltInZoomControls(false);
		// The wide viewport together with overview mode makes a page first show fitted to the
		// view's width.
		webView1.getSettings().setUseWideViewPort(true);
		webView1.getSettings().setLoadWithOverviewMode(true);
		SearchResult();
	}
	@SuppressLint("NewApi")
	public void AnalysisResult(String value){
		// The reply string is loaded as a URL exactly as received. A failed call never gets here.
		webView1.loadUrl(value);
	}
	public String  GetResult() {
		String nameSpace = "http://tempuri.org/";
		String methodName = "CxhdPicListByMarketNo1";
		String result = "";
		String endPoint = getString(R.string.mobileservice);

		String soapAction = "http://tempuri.org/CxhdPicListByMarketNo1";

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// The only request argument; its name must match the parameter of the service method.
		rpc.addProperty("marketNo", marketNo);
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
			// The first property of the response body is taken as the URL string.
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
			// 2 marks the message that carries the reply; other what values only reach the base
			// handler.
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
	 * pd is created before the worker starts because every later path dismisses it.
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
					// Sent in this order to handlers on the same main looper: cancel the timer,
					// load the page, then close the dialog.
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					// handler ignores what and just dismisses pd.
					handler.sendEmptyMessage(TIME_OUT);

				} catch (Exception e) {
					// After a failed call nothing is posted, so only the timer ends the wait.
					e.printStackTrace();
				}
			}

		};
		worker.start();
	}
	/**
	 * Called on the Timer's thread; posting to myHandler moves the work to the main thread.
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
				// The flag is read by the worker after GetResult, so a late reply is dropped.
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
	 * The alert only closes itself; the WebView stays as it was.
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
