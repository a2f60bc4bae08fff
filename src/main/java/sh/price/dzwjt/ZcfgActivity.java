/*
 * Fetches a list in three parts from the ZcfgList SOAP method and shows it in an
 * ExpandableListView under three fixed group titles, each child carrying a display text and an id.
 * onCreate starts one fetch, which shows a progress dialog, runs GetResult on a worker thread and
 * starts a 10-second Timer. The worker then posts a success note to myHandler, the reply to
 * checkhandler, which builds the list, and a close request to handler, in that order on the main
 * thread. A time-out instead closes the dialog and shows a no-network alert. onDestroy cancels the
 * timer and closes the dialog.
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
import android.widget.ExpandableListView;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.treeview.ZcfgListViewAdapter;

public class ZcfgActivity extends Activity {
    private static final String TAG="Main";
    ExpandableListView mExpandableListView;
    ZcfgListViewAdapter mExpandableListViewAdapter;
    private String schName = "";
    private ProgressDialog pd;
    private Thread worker;
    private static final int TIME_OUT = 0;
    private static final int SUCCESS = 1;
    private static final int TIME_LIMIT = 10000;
    Timer timer;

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
        setContentView(R.layout.p_zcfg);
        SearchResult();
    }
    @SuppressLint("NewApi")
    public void AnalysisResult(String value){
        String[] group = {"法律", "行政法规", "规章"};
        // Used only when the reply brings no data.
        String[][] gridViewChild = {
                {"10", "11", "12"},
                {"20", "21", "22","23","24"}};
        String[][] gridViewChildId={
                {"110", "111", "112"},
                {"220", "221", "222","223","224"}};
        if (!value.equals("anyType{}") && value.length() > 0) {
            // The limit keeps empty groups, so "a~b~" yields three parts. A group with no rows
            // gets no children.
            String[] value_groups = value.split("\\~", -1);
            //法律
            String value_group1 = value_groups[0];
            //行政法规
            String value_group2 = value_groups[1];
            //规章
            String value_group3 = value_groups[2];

            //法律
            String[] value_row1 = value_group1.isEmpty() ? new String[0] : value_group1.split("\\^");
            // The empty check before this keeps an empty group at zero children; splitting ""
            // alone would give one empty row, which has no field 3.
            String[] gridViewChild1 = new String[value_row1.length];
            String[] gridViewChildId1 = new String[value_row1.length];
            for (int i = 0; i < value_row1.length; i++) {
                // Any row with fewer than four fields throws at value_column[3].
                String[] value_column = value_row1[i].split("\\$");
                gridViewChild1[i]=value_column[0];
                // Fields 1 and 2 of a row are not read.
                gridViewChildId1[i]=value_column[3];
            }

            //行政法规
            String[] value_row2 = value_group2.isEmpty() ? new String[0] : value_group2.split("\\^");
            String[] gridViewChild2 = new String[value_row2.length];
            String[] gridViewChildId2 = new String[value_row2.length];
            for (int i = 0; i < value_row2.length; i++) {
                String[] value_column = value_row2[i].split("\\$");
                gridViewChild2[i]=value_column[0];
                gridViewChildId2[i]=value_column[3];
            }

            //规章
            String[] value_row3 = value_group3.isEmpty() ? new String[0] : value_group3.split("\\^");
            String[] gridViewChild3 = new String[value_row3.length];
            String[] gridViewChildId3 = new String[value_row3.length];
            for (int i = 0; i < value_row3.length; i++) {
                String[] value_column = value_row3[i].split("\\$");
                gridViewChild3[i]=value_column[0];
                gridViewChildId3[i]=value_column[3];
            }

            // The three parsed groups replace both defaults, so the adapter gets one child array
            // per group title.
            gridViewChild =new String[][]{gridViewChild1, gridViewChild2, gridViewChild3};
            gridViewChildId =new String[][]{gridViewChildId1, gridViewChildId2, gridViewChildId3};
        }

        // Looked up on each call, and each call builds a new adapter, so a repeated fetch replaces
        // the list rather than adding to it.
        mExpandableListView = findViewById(R.id.expandableListView);
        mExpandableListViewAdapter = new ZcfgListViewAdapter(this, group, gridViewChild,gridViewChildId);
        mExpandableListView.setAdapter(mExpandableListViewAdapter);
        // All three groups start expanded.
        mExpandableListView.expandGroup(0);
        mExpandableListView.expandGroup(1);
        mExpandableListView.expandGroup(2);
    }
    /**
     * Unlike the search screen, a failure here is only logged and "" is returned, so the worker
     * still reports success and AnalysisResult keeps the built-in lists.
     */
    public String GetResult( String v){

        String result="";

        //设置命名空间
        String nameSpace="http://tempuri.org/";
        //调用的方法名称
        String methodName="ZcfgList";
        //EndPoint
        String endPoint=getString(R.string.mobileservice);
        //SOAP Action
        String soapAction="http://tempuri.org/ZcfgList";

        //创建SoapObject对象
        SoapObject soapObject = new SoapObject(nameSpace, methodName);

        //获取SoapSerializationEnvelope实例
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        // bodyOut and setOutputSoapObject both point the envelope at the same request object.
        envelope.bodyOut = soapObject;
        // 设置调用的.net 的WebService
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);

        //HttpTransportSE对象来发起SOAP请求
        HttpTransportSE httpTranstation=new HttpTransportSE(endPoint);

        // A blocking call, which is why GetResult runs only on the worker thread.
        try {
            //调用WebService
            httpTranstation.call(soapAction, envelope);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //读取WebService返回的结果
            result=((SoapObject)envelope.bodyIn).getProperty(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /*
    * 描述：显示加载提示，启动查询并设置超时
    * */
    private void SearchResult(){
        // pd is set before the worker starts, so handler and the time-out find a dialog to
        // dismiss.
        pd = ProgressDialog.show(ZcfgActivity.this, "提示信息","请稍候，数据加载中…");
        startWorker();
        // The timer thread only posts TIME_OUT, so dialogs are touched only on the main thread.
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
                    String value = GetResult(schName);
                    // Timed out: the alert has shown, and this late answer is dropped.
                    if (isInterrupted())
                        return;
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = value;
                    // Sent before the reply so the timer is cancelled before parsing starts.
                    Message msgSuc = new Message();
                    msgSuc.what = SUCCESS;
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
    //超时与查询完成的消息处理
    final Handler myHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // The worker drops a reply arriving after the time-out.
                    worker.interrupt();
                    pd.dismiss();
                    dialog();
                    break;
                case SUCCESS://查询完成，取消超时定时器
                    // Stops this fetch's time-out so no alert follows a reply.
                    timer.cancel();// 关闭定时器
                    break;
                default:
                    break;
            }
        };
    };
    //AlertDialog
    protected void dialog() {
        // Shown only after a time-out.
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
