/*
 * Shows a page in a WebView whose address comes from a SOAP service. onCreate configures the view
 * and calls SearchResult, which shows a progress dialog, starts a worker thread and arms a
 * one-shot timer. The worker calls GetResult and then posts three messages to handlers created
 * with the activity on the main thread: SUCCESS to myHandler to cancel the timer, code 2 with the
 * reply to checkhandler to load it, and an empty one to handler to close the dialog. If the timer
 * fires first, myHandler interrupts the worker, closes the dialog and shows the no-network alert.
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
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LyjdActivity extends Activity {

	WebView webView1 = null;
	private String schName = "";
	/**
	 * Codes that myHandler switches on; checkhandler uses its own code 2, and handler ignores the
	 * code.
	 */
	private static final int TIME_OUT = 0;
	private static final int SUCCESS = 1;
	/**
	 * 10 * 1000 is 10000 ms, so the timeout fires ten seconds after SearchResult unless SUCCESS
	 * cancels the timer first.
	 */
	private static final int TIME_LIMIT = 10 * 1000; // 读取超时

	private ProgressDialog pd = null;
	Timer timer;

	/**
	 * Set by startWorker; myHandler interrupts it on timeout so that it drops its late answer.
	 */
	private Thread worker;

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

		setContentView(R.layout.p_lyjd);

		// 获取Webview
		webView1 = findViewById(R.id.webView1);
		// The page starts at 200 percent scale.
		webView1.setInitialScale(200);

		// 启用支持javascript
		WebSettings settings = webView1.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置可以访问文件
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		// 设置支持缩放
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// 将图片调整到合适的大小
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		this.SearchResult();
	}

	// webservice
	public String GetResult(String v) {
		// The request carries no parameters. On any failure this throws, from the second catch
		// below.
		String result = "";

		String nameSpace = "http://tempuri.org/";
		String methodName = "TripList";
		// WebService服务器地址
		String endPoint = this.getString(R.string.mobileservice);
		String soapAction = "http://tempuri.org/TripList";

		// 创建SoapObject对象
		SoapObject rpc = new SoapObject(nameSpace, methodName);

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
			// A failure here is only logged, so reading bodyIn below fails and throws.
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 获取返回的数据
		 */
		try {
			// The reply's first property, as text, becomes the address that checkhandler later
			// loads.
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The worker sends no SUCCESS, so the timer shows the no-network alert.
			throw new RuntimeException(e);
		}

		return result;
	}

	private void AnalysisResult(String value) {
		// Runs on the main thread through checkhandler; the whole reply is used as the address.
		webView1.loadUrl(value);
	}

	private void SearchResult() {
		// The dialog has to exist before the worker starts, because handler and myHandler both
		// dismiss pd.
		pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");

		startWorker();

		// The single task runs once, after TIME_LIMIT, on the timer's own thread, so it only posts
		// a message.
		timer = new Timer();
		// 指定超时时返回消息
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}

	// Webservice没有响应的时候，会报错，所以，放在读线程中，此时如果有超时的消息，则表示没有网络
	private void startWorker() {
		worker = new Thread() {
			public void run() {
				try {

					String value = GetResult(schName);
					// Timed out: the alert has shown, and this late answer is dropped.
					if (isInterrupted())
						return;

					Message msg = new Message();
					// Code 2 routes the reply to checkhandler's only case.
					msg.what = 2;
					msg.obj = value;

					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					// All three handlers share the main looper, so the messages are handled in the
					// order sent: the timer is cancelled, the page loads, and then the dialog
					// closes.
					myHandler.sendMessage(msgSuc);
					checkhandler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Only logged; the open dialog is closed later by the timeout path.
					e.printStackTrace();
				}
			}
		};

		// 开启线程
		worker.start();
	}

	// 发送超时消息
	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;

		myHandler.sendMessage(timeOutMsg);
	}

	// 更新handle
	@SuppressLint("HandlerLeak")
	private Handler checkhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 2 does work; other codes go straight to the base handler.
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
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Any message closes the dialog; only the worker sends one, after a reply has arrived.
			super.handleMessage(msg);
			// 取消对话框
			pd.dismiss();
		}
	};

	// 进程状态判断
	@SuppressLint("HandlerLeak")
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

	/**
	 * The alert has a single button, and that button only closes it.
	 */
	protected void dialog() {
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

}
