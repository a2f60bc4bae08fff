/*
 * Shows a web page, whose address arrives as the "id" extra, in a landscape WebView behind a
 * progress dialog with a 10-second timeout. SearchResult shows the dialog, starts a worker thread
 * and schedules a Timer. The worker posts to three main-thread Handlers in turn: myHandler gets
 * SUCCESS and cancels the timer, checkhandler gets message 2 and loads schName, and handler
 * dismisses the dialog. If the Timer fires first, its TIME_OUT message interrupts the worker,
 * dismisses the dialog and shows a no-network alert.
 */
package sh.price.dzwjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

public class ChargeCurrentDetActivity extends Activity {

	private ProgressDialog pd;
	WebView webView1;

	Timer timer;
	private static final int TIME_OUT = 0;
	private static final int TIME_LIMIT = 10000;
	private static final int SUCCESS = 1;

	private Thread worker;

	private String schName = "";

	@Override
	protected void onResume() {
		// Asking only when the screen is not already landscape avoids re-issuing the orientation
		// request on every resume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_charge_current_det);

		// 定义webview标签
		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the launching Intent has no extras, so the caller must
		// supply an "id" extra; its value is the URL loaded later.
		String strValue = bundle.getString("id");
		webView1 = findViewById(R.id.webView1);

		// Initial zoom of 200 percent.
		webView1.setInitialScale(200);

		webView1.getSettings().setJavaScriptEnabled(true); // 允许使用与JS有关的内容
		webView1.getSettings().setPluginState(WebSettings.PluginState.ON); // 使用Flash
		webView1.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据

		webView1.getSettings().setSupportZoom(false); // 不让放大
		webView1.getSettings().setBuiltInZoomControls(false); // 设置不可以缩放

		webView1.getSettings().setUseWideViewPort(true); // 使用宽视口
		webView1.getSettings().setLoadWithOverviewMode(true); // 页面缩放至适应屏幕宽度

		// schName must be set before SearchResult, because the worker's result path loads it.
		schName = strValue;
		SearchResult();
	}

	@SuppressLint("HandlerLeak")
	private Handler checkhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only what 2 is acted on; the message value is not used, and schName is what gets
			// loaded.
			case 2:
				String value = msg.obj.toString();
				AnalysisResult(value);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any message dismisses the dialog; the worker sends this one last, after the page
			// load was posted.
			pd.dismiss();
		}
	};

	private void AnalysisResult(String value) {
		webView1.loadUrl(schName);
	}

	private void SearchResult() {
		// ProgressDialog将一直滚动，直到数据加载完成
		pd = ProgressDialog.show(ChargeCurrentDetActivity.this, "提示信息", "请稍候，数据加载中…");
		// The worker starts before the timer exists; myHandler reads timer only when SUCCESS is
		// handled on the main thread, which happens after onCreate returns and the timer is set.
		startWorker();

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}

	private void startWorker() {
		worker = new Thread() {
			public void run() {
				try {
					String value = "";

					Message msg = new Message();
					msg.what = 2;
					msg.obj = value;

					// 在这里通知主线程更新UI，设置msg.what 为主线程设置的标志
					Message msgSuc = new Message();
					msgSuc.what = SUCCESS;
					// All three handlers run on the main looper, so these messages are handled in
					// send order: timer cancelled, page loaded, dialog dismissed.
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

	@SuppressLint("HandlerLeak")
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// Timeout path: with TIME_LIMIT at 10000 ms, this runs about 10 seconds after
				// SearchResult unless SUCCESS cancelled the timer first.
				worker.interrupt();
				pd.dismiss();// 关闭ProgressDialog
				dialog();
				break;
			case SUCCESS:
				timer.cancel();
				break;
			}
		}
	};

	private void sendTimeOutMsg() {
		Message timeOutMsg = new Message();
		timeOutMsg.what = TIME_OUT;
		myHandler.sendMessage(timeOutMsg);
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
}
