/*
 * Shows a web page whose address arrives as the "id" extra of the launching intent, behind a
 * progress dialog and a timeout. onCreate configures the WebView and calls SearchResult, which
 * shows the dialog, starts a worker thread and schedules a TIME_OUT message. The worker posts
 * SUCCESS to myHandler, which cancels the timer, then a what=2 message to checkhandler, which
 * loads the page, then an empty message to handler, which dismisses the dialog. If the timer fires
 * first, myHandler interrupts the worker, dismisses the dialog and shows a no-network alert.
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

public class ZcfgDetActivity extends Activity {
	/**
	 * Delay in milliseconds (10000 ms = 10 s) before the timer thread posts TIME_OUT.
	 */
	private static final int TIME_LIMIT= 10000;//解析超时
	private static final int TIME_OUT=0;//超时，没有数据
	private static final int SUCCESS=1;//成功，成功断掉超时任务
	private Thread worker;
	Timer timer;//开启一个定时器来判断
	private ProgressDialog pd;
	/**
	 * Holds the address that AnalysisResult loads; onCreate sets it before SearchResult so the
	 * load never sees the initial value.
	 */
	private String schName ="";
	WebView webView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_zcfg_det);
		Bundle mybundle = this.getIntent().getExtras();
		String id = mybundle.getString("id");
		webView1 = findViewById(R.id.webView1);
		webView1.setInitialScale(200);   //此处为缩放至200%
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setPluginState(WebSettings.PluginState.ON); 
		webView1.getSettings().setAllowFileAccess(true);
		webView1.getSettings().setSupportZoom(false);                   //设置webview不支持缩放
		webView1.getSettings().setBuiltInZoomControls(false);           //设置不显示缩放按钮
		webView1.getSettings().setUseWideViewPort(true);
		webView1.getSettings().setLoadWithOverviewMode(true);
		schName = id;
		SearchResult();
	}
	
    /**
     * The message text is not used; the page loaded is always schName.
     */
    private void AnalysisResult(String str)
    {
    	webView1.loadUrl(schName);
    }
	@SuppressLint("HandlerLeak")
	private Handler checkhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 triggers a load; other codes fall through untouched.
			switch (msg.what) {
			case 2:
			{
				String str = msg.obj.toString();
				AnalysisResult(str);
			}				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				pd.dismiss();
		}
	};
	/**
	 * pd and timer are assigned here on the UI thread before any posted message can be handled, so
	 * the handlers that dismiss pd or cancel timer find them set.
	 */
	private void SearchResult() {
		//每次加载新页面都有一个进度条出现
		pd= ProgressDialog.show(this,"提示信息", "请稍候，数据加载中…");
		startWorker();
		//启动超时线程
		timer=new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts a message and leaves the
		// UI work to myHandler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				sendTimeOutMsg();
			}
		}, TIME_LIMIT);
	}
	final Handler myHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				//超时的操作，停止解析，（杀死线程），停止进度条，提示用户
				worker.interrupt();
				pd.dismiss();
				dialog();
				break;
			case SUCCESS:
				//解析成功的操作，取消超时检测
				timer.cancel();
				break;
			}
		}
	};
	private void startWorker()
	{
		worker = new Thread(){

			@Override
			public void run() {
				try {
					//在这里解析，解析成功，发送一条空的消息即可
					Message msg=new Message();
					msg.what=2;
					msg.obj="";
					
					Message msg2=new Message();
					msg2.what=SUCCESS;
					// Sent in this order, so the timeout is cancelled before the page load is
					// queued and the progress dialog is dismissed last.
					myHandler.sendMessage(msg2);
					checkhandler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		worker.start();
	}
	//发送超时消息,超时发送
	private void sendTimeOutMsg(){
		Message timeoutMsg=new Message();
		timeoutMsg.what=TIME_OUT;
		myHandler.sendMessage(timeoutMsg);
	}
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("目前没有网络，请检查手机的网络设置!");
		builder.setTitle("提示");
		builder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
}
