/*
 * Shows a web page whose address arrives in the starting intent's "id" extra, inside a WebView
 * with JavaScript enabled. It reuses the fetch pattern of the search screens: a progress dialog, a
 * 10-second time-out and a worker thread. Here, though, the worker makes no network call and at
 * once posts a success note, an empty reply and a close request. The reply's handler then calls
 * loadUrl on the main thread, so the dialog closes as soon as loading begins, not when the page
 * finishes.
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

public class WjxxDetActivity extends Activity {
    WebView webView1;
    private String schName = "";
    private ProgressDialog pd;
    private Thread worker;
    private static final int TIME_OUT = 0;
    private static final int SUCCESS = 1;
    private static final int TIME_LIMIT = 10000;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_wjxx_det);
        Bundle extras = this.getIntent().getExtras();
        // The intent must carry extras with an "id" entry; without extras getExtras returns null
        // and this line throws.
        String url = extras.getString("id");
        webView1 = findViewById(R.id.webView1);
        // The page starts at a 200 percent scale.
        webView1.setInitialScale(200);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView1.getSettings().setAllowFileAccess(true);
        webView1.getSettings().setSupportZoom(false);
        webView1.getSettings().setBuiltInZoomControls(false);
        webView1.getSettings().setUseWideViewPort(true);
        webView1.getSettings().setLoadWithOverviewMode(true);

        // Kept in schName for AnalysisResult, which runs later from checkhandler.
        schName = url;
        SearchResult();
    }
    /**
     * Ignores the reply text and loads the saved address.
     */
    private void AnalysisResult(String value){
        webView1.loadUrl(schName);
    }
    /*
    * 描述：显示加载提示，启动加载并设置超时
    * */
    private void SearchResult(){
        pd = ProgressDialog.show(WjxxDetActivity.this, "提示信息","请稍候，数据加载中…");
        startWorker();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                sendTimeOutMsg();// 超过规定时间后,无论是否成功,发送查询超时提示,并取消此次连接

            }
        }, TIME_LIMIT);
    }

    private void startWorker() {
        worker =  new Thread() {
            public void run() {
                try {
                    // No fetch happens here, so the reply is always empty.
                    String value = "";
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = value;
                    Message msgSuc = new Message();
                    msgSuc.what = SUCCESS;
                    // Sent first, so the timer is cancelled before the page load is requested.
                    myHandler.sendMessage(msgSuc);//如果可以连接通知线程成功
                    checkhandler.sendMessage(msg);//操作结束后，通知UI修改线程的内容
                    handler.sendEmptyMessage(0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        worker.start();
    }

    private void sendTimeOutMsg() {// 告诉 myHandler ,到时间了！
        Message timeOutMsg = new Message();
        timeOutMsg.what = TIME_OUT;
        myHandler.sendMessage(timeOutMsg);
    }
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
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 关闭加载提示
            pd.dismiss();
        }
    };
    //超时与加载完成的消息处理
    final Handler myHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    worker.interrupt();
                    pd.dismiss();
                    dialog();
                    break;
                case SUCCESS://加载完成，取消超时定时器
                    timer.cancel();// 关闭定时器
                    break;
                default:
                    break;
            }
        };
    };
    //AlertDialog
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
