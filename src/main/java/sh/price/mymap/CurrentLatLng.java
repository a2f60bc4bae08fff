/*
 * Keeps one process-wide latitude, longitude and device id in static fields, shared by every
 * caller through static getters and setters; the coordinates read 0.0 until set.
 */
package sh.price.mymap;

public class CurrentLatLng {
	private static double lat = 0.0;
	private static double lng = 0.0;
	private static String devId="";
	
	public static double getLat(){
		return lat;
	}
	
	public static void setLat(double _lat){
		lat = _lat;
	}
	
	public static double getLng(){
		return lng;
	}
	
	public static void setLng(double _lng){
		lng = _lng;
	}
	
	public static String getDevId(){
		return devId;
	}
	
	public static void setDevId(String _DevId){
		devId = _DevId;
	}
}
