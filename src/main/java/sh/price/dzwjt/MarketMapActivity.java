/*
 * Shows a Baidu map of markets of one type. onCreate reads marketType from the extras, sets the
 * title, calls init and centers the map. init sets up the map, changes the StrictMode policies and
 * starts a thread that fetches coordinates through the SOAP method GetLatLng; that thread then
 * places one titled marker per market on the main thread. Tapping a marker shows its title as a
 * toast. onResume, onPause and onDestroy are passed on to the map view, and onDestroy clears
 * mMapView, which the marker code checks before it touches the map.
 */
package sh.price.dzwjt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sh.price.mymap.CurrentLatLng;

public class MarketMapActivity extends Activity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private MarkerOptions markerOptions;
	private Marker marker;

	/**
	 * onCreate replaces the default "01" with the extra; "01" picks the supermarket title, and any
	 * other value picks the other title.
	 */
	public String marketType = "01";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView for the title bar to be dropped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.p_map);

		TextView tv = findViewById(R.id.text_title);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		marketType = bundle.getString("marketType");
		if (marketType.equals("01")) {
			tv.setText("超市地图");
		} else {
			tv.setText("农贸市场地图");
		}

		init();

		// 设置当前位置
		if (CurrentLatLng.getLat() > 0 && CurrentLatLng.getLng() > 0) {
			SetCurrentPosition(CurrentLatLng.getLat(), CurrentLatLng.getLng());

		} else {
			SetCurrentPosition(37.441313, 116.365825);
		}
	}

	// 设置当前位置
	private void SetCurrentPosition(double lat1, double lng1) {
		LatLng cenpt_my = new LatLng(lat1, lng1);

		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt_my).zoom(15)
				.build();

		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	private void init() {
		mMapView = findViewById(R.id.bmapview);

		mBaiduMap = mMapView.getMap();

		// 设置是否显示缩放控件
		mMapView.showZoomControls(true);

		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);

		// This replaces the default thread policy: disk and network use on the main thread is only
		// logged, where the default policy would throw NetworkOnMainThreadException.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Leaked SQLite or closable objects are logged and then, because of penaltyDeath, end the
		// process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
				.build());

		// GetResult blocks until the service replies and returns "" on any failure, so it runs on
		// a worker thread, and the markers are placed on the main thread.
		new Thread() {
			@Override
			public void run() {
				final String v_latlng = GetResult(marketType);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The map view is gone once the screen is destroyed.
						if (mMapView == null)
							return;

						// An empty reply and "anyType{}" both leave the map without markers.
						if (!v_latlng.equals("anyType{}") && v_latlng.length() > 0) {
							// 标注
							String[] v_latlng1 = v_latlng.split("\\^");
							for (int i = 0; i < v_latlng1.length; i++) {
								String v_market = v_latlng1[i];

								if (v_market.length() == 0)
									continue;

								// Each row is "name$lat,lng", so "A$1.5,2.5" gives a marker titled
								// A at latitude 1.5 and longitude 2.5; a row missing '$' or ','
								// throws on the main thread.
								String marketName = v_market.split("\\$")[0];
								String latlng = v_market.split("\\$")[1];

								double lat = Double.valueOf(latlng.split(",")[0]);
								double lng = Double.valueOf(latlng.split(",")[1]);

								LatLng cenpt = new LatLng(lat, lng);

								// 构建Marker图标
								BitmapDescriptor bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.icon_openmap_focuse_mark);
								// 构建MarkerOption，用于在地图上添加Marker
								markerOptions = new MarkerOptions().icon(bitmap).position(cenpt);
								// 在地图上添加Marker，并显示
								marker = (Marker) (mBaiduMap.addOverlay(markerOptions));
								// This title is what the click listener shows in the toast.
								marker.setTitle(marketName);
							}
						}
					}
				});
			}
		}.start();

		// Shows the tapped marker's title as a short toast and returns false.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker clicked) {
				Toast.makeText(getApplicationContext(), clicked.getTitle(),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the base call and then set to null, which tells a late
		// marker task to stop.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

		// After teardown, an empty layout replaces the map layout.
		setContentView(R.layout.view_null); // 设置一个空布局

	}
	
	

	// webservice获取经纬度
	public String GetResult(String marketType) {
		String result = "";

		String nameSpace = "http://tempuri.org/";
		String methodName = "GetLatLng";
		// WebService服务器地址
		String endPoint = this.getString(R.string.mobileservice);
		String soapAction = "http://tempuri.org/GetLatLng";

		// 创建SoapObject对象
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// The requested market type, the same value that chose the title, is the only parameter.
		rpc.addProperty("marketType", marketType);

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
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 获取返回的数据
		 */
		try {
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
