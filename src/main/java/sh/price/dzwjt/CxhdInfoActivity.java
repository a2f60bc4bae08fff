/*
 * Lists entries fetched from the CxhdInfoList SOAP call in a grid and opens a detail page for the
 * entry tapped. onCreate goes straight to SearchResult, which shows a progress dialog, starts the
 * worker thread and arms a ten-second Timer. The worker posts SUCCESS to myHandler to cancel the
 * timer, then the raw text to checkhandler, which parses it and binds CxhdAdapter, then an empty
 * message to handler to close the dialog. A timeout instead interrupts the worker, closes the
 * dialog and shows the no-network alert. Tapping a cell passes that row's file path to
 * CxhdInfoDetailActivity as "marketNo".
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

public class CxhdInfoActivity extends Activity {
    private static final int SUCCESS = 1;
    private static final int TIME_LIMIT = 10000;
    private static final int TIME_OUT = 0;
    private ProgressDialog pd;
    private Thread worker = null;// 对象化线程
    Timer timer;
    /**
     * The worker passes this to GetResult, but GetResult adds no request properties, so its value
     * has no effect on the call.
     */
    private String schName = "";//查询参数

    @SuppressLint("HandlerLeak")
    private Handler checkhandler = new Handler() {
        // Runs on the main thread; what=2 carries the service's reply text in obj, which
        // AnalysisResult turns into grid rows.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    //分析webservice返回结果
                    String value = msg.obj.toString();
                    AnalysisResult(value);
                    break;
            }
            super.handleMessage(msg);
        }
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
                    // Stops the pending timeout, so the alert never shows after a good answer.
                    timer.cancel();
                    break;

                case TIME_OUT:
                    // The worker reads the interrupt flag once GetResult returns, so a reply that
                    // arrives after the alert is dropped.
                    worker.interrupt();
                    pd.dismiss();
                    dialog();
                    break;
            }
        }

    };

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

        final GridView gridview = findViewById(R.id.mygridview);

        final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        // "anyType{}" means the service returned nothing, and the grid is then bound to an empty
        // list.
        if(value.equals("anyType{}")==false){

            // For example "n$a$p$7^" gives one row: split drops the trailing empty string, and
            // empty rows between two "^" are skipped below.
            String[] value_row=value.split("\\^");//行分隔符号

            for(int i=0;i<value_row.length;i++){

                if(value_row[i].isEmpty()==true){
                    continue;
                }

                // Each non-empty row must have at least four "$"-separated columns (name, address,
                // file path, id); with fewer, this throws ArrayIndexOutOfBoundsException.
                String[] value_column=value_row[i].split("\\$");//列分隔符号
                final HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("name", value_column[0]);//名称
                item.put("address", value_column[1]);//地址
                item.put("filepath",  value_column[2]);//文件路径
                item.put("id",  value_column[3]);//id
                items.add(item);

            }
        }//值不为空
        //创建适配器，用于绑定数据
        CxhdAdapter m = new CxhdAdapter(getApplicationContext(), items);
        gridview.setAdapter(m);

        //单击项目打开详情页面
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //事件处理方法参数id指向每列数据的id
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                //获取选中项的文件路径
                CxhdAdapter o = (CxhdAdapter) parent.getAdapter();
                // The row is read back through the adapter bound above, so position indexes the
                // same items list. Only filepath is passed on, and the detail screen loads it as a
                // web address.
                String filePath = (String) o.getRow(position).get("filepath");

                //意图跳转每列对应的页面
                Intent intent = new Intent();
                //设置意图的目标是CxhdInfoDetailActivity
                intent.setClass(CxhdInfoActivity.this,
                        CxhdInfoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("marketNo", filePath);
                intent.putExtras(bundle);
                //发送意图
                startActivity(intent);
            }
        });
    }

    /**
     * v is not added to the request: CxhdInfoList is called with no properties, and the result is
     * the first property of the response body as text.
     */
    public String GetResult(String v){
        String result = "";
        String nameSpace="http://tempuri.org/";//名称空间
        String methodName = "CxhdInfoList";//调用的方法名称
        String endPoint =getString(R.string.mobileservice);//EndPoint
        String soapAction = "http://tempuri.org/CxhdInfoList";//SOAP Action

        //soapObject对象的生成
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        //soapObject.dotNet:if the web server was written in Microsoft.Net,you must set it true（传递中文）
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = rpc;
        //dotNet
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);//设置调用的属性

        HttpTransportSE transport = new HttpTransportSE(endPoint);
        //调用
        try
        {
            // Transport errors are only logged; the next step then meets a null or non-SoapObject
            // body, and the last step turns that into a RuntimeException.
            transport.call(soapAction, envelope);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        //获取返回的数据
        SoapObject object = null;
        try {
            object = (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
        }


        //获取返回的结果
        try {
            result = object.getProperty(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The worker sends no SUCCESS, so the timer shows the no-network alert.
            throw new RuntimeException(e);
        }
        return result;
    }

    //后台数据获取

    private void SearchResult(){
        // The dialog is up before the worker starts, so handler's dismiss always has a dialog to
        // close.
        pd = ProgressDialog.show(this, "提示信息", "请稍候，数据加载中…");
        startWorker();
        // Assigned before SUCCESS can be handled, because that message waits on the main thread
        // until onCreate returns.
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
        // 开辟单独线程用于获取数据
        worker = new Thread() {
            @Override
            public void run() {
                try {
                    //获取数据
                    String value = GetResult(schName);
                    // Timed out: the alert has shown, and this late answer is dropped.
                    if (isInterrupted())
                        return;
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
                    // A failed fetch ends here silently, and the timer's alert is then the only
                    // sign of it.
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
