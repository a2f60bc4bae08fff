/*
 * Searches a SOAP web service by a typed product name and lists each matching product with its
 * price per market, one page at a time. A tap on the search icon starts again at page one, and the
 * footer button fetches the next page into the same list. Each fetch shows a progress dialog, runs
 * GetResult on a worker thread and starts a 10-second Timer. The worker then posts, in this order,
 * a success note to myHandler, the raw reply to checkhandler and a close request to handler, and
 * all three run on the main thread. If the timer fires first, myHandler stops waiting, closes the
 * dialog and shows a no-network alert.
 */
package sh.price.dzwjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.myview.MarketCompareClass;
import sh.price.myview.VegCompareListViewAdapter;

public class VegSearchActivity extends Activity {
    /**
     * Rows shown by the list; a new search replaces it with a fresh list, and AnalysisResult
     * appends to it for later pages.
     */
    private List<MarketCompareClass> mArrayList;
    private ListView mListView;
    private VegCompareListViewAdapter mListViewAdapter;
    private EditText txt_v;
    /**
     * Read from the search box on each tap; a search runs only when it is non-empty, and load-more
     * pages reuse the same text.
     */
    private String searchName = "";
    private ProgressDialog pd;
    private Thread worker;
    private View loadMoreView;
    private Button loadMoreButton;
    /**
     * Page sent to the service: 1 for a new search, then raised by one on each load-more tap.
     */
    private int pageIndex = 1;
    /**
     * Sent to the service as marketType and never changed here.
     */
    private String marketType = "3";
    /**
     * What codes for myHandler; checkhandler uses the separate code 2 for the reply.
     */
    private static final int TIME_OUT = 0;
    private static final int SUCCESS = 1;
    /**
     * Milliseconds before the timer reports a time-out.
     */
    private static final int TIME_LIMIT = 10000;
    /**
     * Replaced on each fetch, so the SUCCESS message cancels only the latest timer.
     */
    Timer timer;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing may show on this screen once it is gone.
        if (timer != null)
            timer.cancel();
        if (pd != null)
            pd.dismiss();
        setContentView(R.layout.view_null);
        // 清除所有待处理的消息
        checkhandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_vegsearch);
        init();
        txt_v = findViewById(R.id.txt_barcode);

        ImageView img_sch = findViewById(R.id.img_search);
        img_sch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                searchName=txt_v.getText().toString();

                if(searchName.length()>0){
                    pageIndex = 1;
                    // A fresh list rather than a cleared one, so checkhandler must build a new
                    // adapter for page one, because the old adapter still holds the previous list.
                    mArrayList = new ArrayList<MarketCompareClass>();
                    SearchResult();
                }
            }
        });
    }
    //初始化
    private void init(){

        mListView = findViewById(R.id.listView);

        //LoadMore
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because addFooterView attaches it below.
        loadMoreView = inflater.inflate(R.layout.loadmore,null);
        loadMoreButton  = loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The next page's rows are appended to mArrayList when its reply is parsed.
                pageIndex=pageIndex+1;
                SearchResult();
            }

        });


        mArrayList = new ArrayList<MarketCompareClass>();
        // Added before setAdapter, which older platform versions require for footers; false keeps
        // the footer row itself unselectable, so only its button reacts.
        mListView.addFooterView(loadMoreView,null,false);
        // Stays hidden until AnalysisResult sees a full page.
        loadMoreView.setVisibility(View.GONE);//隐藏加载更多
        mListViewAdapter = new VegCompareListViewAdapter(mArrayList, this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnScrollListener(new OnScrollListenerImpl());
    }

    @SuppressLint("NewApi")
    public void AnalysisResult(String value){

        if (!value.equals("anyType{}")) {
            String[] value_row = value.split("\\^");

            for (int i = 0; i < value_row.length; i++) {
                if (!value_row[i].isEmpty()) {
                    String value_row_dat = value_row[i];
                    // Rows shorter than 2 characters are skipped. A kept row must contain '~' and
                    // four '$' fields in its master part, or the indexing below throws. Nothing
                    // after the '~' gives a product with no market prices.
                    if (value_row_dat.length() >= 2) {
                        String[] value_column = value_row_dat.split("\\~", -1);

                        MarketCompareClass bean = new MarketCompareClass();

                        String[] mast_arr = value_column[0].split("\\$");
                        bean.setProductBarcode(mast_arr[3]);
                        bean.setProductName(mast_arr[0]);
                        bean.setProductSpc(mast_arr[1]);
                        bean.setPrice(mast_arr[2]);
                        bean.setMarketType("3");

                        ArrayList<HashMap<String, Object>> arrayListForEveryGridView = new ArrayList<HashMap<String, Object>>();
                        String[] v_det = value_column[1].split("\\@");

                        for(int j = 0;j<v_det.length;j++) {
                            // Entries under 2 characters, such as an empty one between two '@',
                            // are skipped; a kept entry needs a '$' or det_arr[1] throws.
                            if (v_det[j].length()>=2){
                                HashMap<String, Object> marketRow = new HashMap<String, Object>();
                                String[] det_arr = v_det[j].split("\\$");
                                marketRow.put("MarketName", det_arr[0]);
                                marketRow.put("Price", det_arr[1]);
                                arrayListForEveryGridView.add(marketRow);
                            }
                        }
                        bean.setItems(arrayListForEveryGridView);
                        mArrayList.add(bean);
                    }
                }
            }
            // The count includes skipped rows, so a reply that splits into 5 pieces hides the
            // footer and one of 18 or more pieces shows it.
            if (value_row.length<18){
                loadMoreView.setVisibility(View.GONE);//隐藏加载更多
            }else{
                loadMoreView.setVisibility(View.VISIBLE);//显示加载更多
            }
        }else{
            loadMoreView.setVisibility(View.GONE);//隐藏加载更多
        }
    }

    /*
    * 描述：处理大盘菜名搜索，ksoap2调用WebService
    * */
    public String GetResult(){

        // Throws when either the call or reading the reply fails: the second catch passes it on.
        String result="";

        //设置命名空间
        String nameSpace="http://tempuri.org/";
        //调用的方法名称
        String methodName="VegDetByCate";
        //EndPoint
        String endPoint=getString(R.string.mobileservice);
        //SOAP Action
        String soapAction="http://tempuri.org/VegDetByCate";

        //创建SoapObject对象
        SoapObject soapObject = new SoapObject(nameSpace, methodName);

        //Property which is sent to server.
        soapObject.addProperty("vegType",searchName);
        // pageIndex goes as an int, so load-more sends the same name again with page 2, 3 and so
        // on.
        soapObject.addProperty("marketType", marketType);
        soapObject.addProperty("pageIndex", pageIndex);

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
            // The worker sends no SUCCESS, so the timer shows the no-network alert.
            throw new RuntimeException(e);
        }

        return result;
    }

    /*
    * 描述：显示加载提示，启动查询并设置超时
    * */
    private void SearchResult(){
        // Each fetch shows a new dialog and overwrites pd, which handler or the time-out later
        // dismisses.
        pd = ProgressDialog.show(VegSearchActivity.this, "提示信息","请稍候，数据加载中…");
        startWorker();
        timer = new Timer();
        // The timer runs on its own thread, so it only posts to myHandler, and the dialog work
        // happens on the main thread.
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
                    String value = GetResult();
                    // Timed out: the alert has shown, and this late answer is dropped.
                    if (isInterrupted())
                        return;
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = value;
                    // Sent before the reply so the timer is cancelled before parsing starts, and
                    // the close request goes last so the dialog stays up until the list is
                    // updated.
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
    /**
     * Created on the main thread, so its messages run there and may touch views; code 2 carries
     * the reply text.
     */
    private Handler checkhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String value = msg.obj.toString();
                    AnalysisResult(value);
                    // Page one needs a new adapter because the search replaced mArrayList; later
                    // pages only grew the list the current adapter already holds.
                    if (pageIndex == 1){
                        mListViewAdapter = new VegCompareListViewAdapter(mArrayList, VegSearchActivity.this);
                        mListView.setAdapter(mListViewAdapter);
                    }else {
                    mListViewAdapter.notifyDataSetChanged();}
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses whichever dialog pd points to at that moment.
            super.handleMessage(msg);
            // 关闭加载提示
            pd.dismiss();
        }
    };
    //超时与查询完成的消息处理
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // The worker drops a reply that comes after the time-out.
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
        // Shown only after a time-out, whatever its cause.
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
    private class OnScrollListenerImpl implements AbsListView.OnScrollListener{
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
