/*
 * Shows one page, given as the "marketNo" extra, in a WebView. onCreate configures the view and
 * loads the address at once, then runs the same progress-and-timeout steps as the list screens.
 * Here, though, the worker fetches nothing: it posts SUCCESS at once to cancel the ten-second
 * timer, then an empty string whose handling loads the stored address again, then a message that
 * closes the progress dialog. The timeout alert therefore shows only if the worker's messages are
 * not handled within the limit.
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

public class CxhdInfoDetailActivity extends Activity {
    private static final int SUCCESS = 1;
    private static final int TIME_LIMIT = 10000;
    private static final int TIME_OUT = 0;
    private ProgressDialog pd;
    private Thread worker = null;// 对象化线程
    Timer timer;
    /**
     * Set up in onCreate before anything is loaded, and used again by AnalysisResult.
     */
    WebView webView1 ;
    /**
     * Holds the same address as marketNo, so the second load in AnalysisResult goes to the same
     * page.
     */
    private String schName = "";//用于存放页面获取的参数(页面地址)

    @SuppressLint("HandlerLeak" )
    private Handler checkhandler = new Handler() {
        // Receives what=2 from the worker; AnalysisResult ignores its empty obj.
        public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 2:
                            String value = msg.obj.toString();
                            AnalysisResult(value);
                            break;
                    }
                super.handleMessage(msg);
            };
        };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();//进度条关闭
        }
    };

    @SuppressLint("HandlerLeak")
    final Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SUCCESS:
                    timer.cancel();
                    break;

                case TIME_OUT:
                    // The worker ends right after posting its messages, so this interrupt only
                    // matters if it is still running.
                    worker.interrupt();
                    pd.dismiss();
                    dialog();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_cxhdinfo_det);

        Bundle localBundle = getIntent().getExtras();
        String marketNo = localBundle.getString("marketNo");

        webView1 = findViewById(R.id.webView1);
        // The initial scale is given in percent, here 200; zoom support and the built-in zoom
        // controls are turned off below.
        webView1.setInitialScale(200);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
        // File access is turned off for this WebView, so the loaded address cannot open local
        // files through file URLs.
        webView1.getSettings().setAllowFileAccess(false);
        webView1.getSettings().setSupportZoom(false);
        webView1.getSettings().setBuiltInZoomControls(false);
        webView1. getSettings().setUseWideViewPort(true);
        webView1.getSettings().setLoadWithOverviewMode(true);

        // Loads at once; AnalysisResult loads the same address again when the worker's message is
        // handled.
        webView1.loadUrl(marketNo);
        schName=marketNo;

        SearchResult();
    }

    private void AnalysisResult(String value){
        webView1.loadUrl(schName);
    }

    private void SearchResult(){
        pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");
        startWorker();
        timer = new Timer();
        // 定时器,设置延迟时间
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendTimeOutMsg();
            }
        }, TIME_LIMIT);
    }

    private void startWorker() {
        // 开辟单独线程
        worker = new Thread() {
            @Override
            public void run() {
                try {
                    // Nothing is fetched; the empty value only drives the same message sequence
                    // the list screens use.
                    String value = "";
                    //创建Message对象
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj=value;

                    //创建Message对象
                    Message msgSuc = new Message();
                    msgSuc.what = SUCCESS;

                    //发送消息
                    myHandler.sendMessage(msgSuc);
                    checkhandler.sendMessage(msg);

                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        // 启动线程
        worker.start();
    }

    // 超时后发送消息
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
