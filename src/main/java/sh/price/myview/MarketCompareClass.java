/*
 * Holds one parsed row as strings. ServiceCallActivity.parse fills it, and MarketCompareActivity
 * rewrites it in place, overwriting the price, the spec and each items map's "Price" with
 * quantity-scaled values.
 */
package sh.price.myview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One product row of a price comparison: the product, its average price and its price at each
 * market (items, each with "MarketName" and "Price").
 */
public class MarketCompareClass {
	private String productName;
	private String productSpc;
	private String price;
	private String productBarcode;
	private String marketType;
	/**
	 * Each map has "MarketName" and "Price". setItems keeps the list it is given, so edits to
	 * these maps show in the bean and in any adapter built on it.
	 */
	private ArrayList<HashMap<String, Object>> items;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSpc() {
		return productSpc;
	}

	public void setProductSpc(String productSpc) {
		this.productSpc = productSpc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductBarcode() {
		return productBarcode;
	}

	public void setProductBarcode(String productBarcode) {
		this.productBarcode = productBarcode;
	}

	public String getMarketType() {
		return marketType;
	}

	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items = items;
	}
}
