/*
 * Checks what the screens do when the price service is stopped, when it accepts connections but
 * never answers, and when its replies are empty or thin. The helpers count list rows, the market
 * cells of one row, and the alerts shown so far; alerts also fails the test if any alert carries
 * another message. Several tests skip the network and hand reply strings straight to a screen's
 * AnalysisResult. In those strings $ parts the fields, ~ ends a product and its market part
 * follows it, @ ends a market price, and ^ ends a row.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the screens do when the service fails, answers nothing, or finds nothing. */
public class NoServiceTest extends ScreenTest {

	/**
	 * Counts every entry the list adapter holds, including a load-more footer on the screens that
	 * add one.
	 */
	private static int rows(android.app.Activity screen) {
		return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
	}

	/** How many market prices the row at position shows. */
	private static int markets(android.app.Activity screen, int position) {
		ListView list = screen.findViewById(R.id.listView);
		// The row is inflated afresh, so its grid shows the adapter's current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((GridView) row.findViewById(R.id.listview_item_gridview)).getAdapter().getCount();
	}

	/** How many no-network alerts have been shown. */
	private static int alerts() {
		int alerts = 0;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			// ProgressDialog is an AlertDialog too, so the loading dialogs are left out
			// explicitly. Every other shown alert must carry the no-network message.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				assertEquals("目前没有网络，请检查手机的网络设置!", shadowOf((AlertDialog) dialog).getMessage().toString());
				alerts++;
			}
		}
		return alerts;
	}

	@Test
	public void aFailedCallShowsAnEmptyResultAndTheNoNetworkAlert() {
		// Stops the shared server and clears it from the system properties, so the next test's
		// serviceUp starts a new one.
		serviceDown();
		// All the screens are opened before any waiting, so their calls fail side by side.
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "片");
		MarketSearchDetActivity det = open(MarketSearchDetActivity.class, "Barcode", "6901000000011");
		MarketCompareActivity compare = open(MarketCompareActivity.class);
		// the regulations fall back to their own tree, whose third group has no row
		ZcfgActivity zcfg = open(ZcfgActivity.class);
		ChargeDetActivity charge = open(ChargeDetActivity.class, "code", "shui", "name", "水");
		Charge_BusDetActivity bus = open(Charge_BusDetActivity.class, "id", "K1路");
		CxhdPicDetail1Activity pic = open(CxhdPicDetail1Activity.class, "marketNo", "S01");
		ProductListByMarketActivity byMarket = open(ProductListByMarketActivity.class, "marketType", "0", "ProductId", "V01");
		MarketSearchActivity goods = open(MarketSearchActivity.class);
		((EditText) goods.findViewById(R.id.txt_barcode)).setText("牛奶");
		// The goods search calls the service only on a click, so it is clicked after its box is
		// filled.
		goods.findViewById(R.id.img_search).performClick();
		// each screen whose call failed tells of it, at the latest when its 10 s are up
		await(() -> alerts() >= 7, 15);
		// await stops once seven alerts are shown. Exact equality then also rules out an extra
		// alert that arrived in the same step.
		assertEquals(7, alerts());
		assertEquals(1, rows(drugs)); // the hidden footer alone
		assertEquals(0, rows(det));
		assertEquals(1, rows(compare)); // the 合计 row alone: nothing kept, nothing asked
		// A page screen whose call failed loads no URL at all.
		assertNull(shadowOf((WebView) charge.findViewById(R.id.webView1)).getLastLoadedUrl());
		// A failed grid or list screen never sets an adapter. An empty reply does set one, with no
		// cells, as anEmptyReplyShowsNoRows shows.
		assertNull(((GridView) bus.findViewById(R.id.mygridview)).getAdapter());
		assertNull(shadowOf((WebView) pic.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertNull(((ListView) byMarket.findViewById(R.id.listView)).getAdapter());
		assertNull(((GridView) goods.findViewById(R.id.mygridview)).getAdapter());

		ExpandableListView tree = zcfg.findViewById(R.id.expandableListView);
		ExpandableListAdapter groups = tree.getExpandableListAdapter();
		// The fallback tree keeps three groups, five titles in the second and none in the third,
		// and it still expands the empty third group.
		assertEquals(3, groups.getGroupCount());
		assertEquals(5, groups.getChildrenCount(1));
		assertEquals(0, groups.getChildrenCount(2));
		assertTrue(tree.isGroupExpanded(2));
	}

	@Test
	public void aProductWithNoMarketPricesListsWithNone() {
		// One product with barcode, name, size and price and nothing after the ~, so it has no
		// market prices.
		String product = "6901000000011$花生油$5L$79.90~";
		MarketBarcodeActivity barcode = open(MarketBarcodeActivity.class);
		// AnalysisResult runs directly on the test thread with no service call. It must still give
		// one row, whose market grid is empty.
		barcode.AnalysisResult(product);
		assertEquals(0, markets(barcode, 0));
		// The detail screen's own load for barcode "0" is awaited first, so it cannot overwrite
		// the rows handed in next.
		MarketSearchDetActivity det = open(MarketSearchDetActivity.class, "Barcode", "0");
		awaitLoaded();
		det.AnalysisResult(product);
		assertEquals(0, markets(det, 0));

		// One vegetable with name, size, price and id and an empty market part.
		String vegetable = "菠菜$500g$2.50$V01~";
		VegDetailActivity detail = open(VegDetailActivity.class, "marketType", "0");
		awaitLoaded();
		detail.AnalysisResult(vegetable);
		// One row with an empty grid: no market prices still makes a row.
		assertEquals(1, rows(detail));
		assertEquals(0, markets(detail, 0));
		VegSearchActivity search = open(VegSearchActivity.class, "marketType", "3");
		search.AnalysisResult(vegetable);
		assertEquals(0, markets(search, 0));
	}

	@Test
	public void anEmptyReplyShowsNoRows() {
		VegSearchActivity veg = open(VegSearchActivity.class, "marketType", "3");
		((EditText) veg.findViewById(R.id.txt_barcode)).setText("咖啡");
		veg.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		// The only entry is the hidden load-more footer, so the empty reply added no rows.
		assertEquals(1, rows(veg));
		MarketSearchActivity goods = open(MarketSearchActivity.class);
		((EditText) goods.findViewById(R.id.txt_barcode)).setText("咖啡");
		goods.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		// An empty answer sets an adapter with zero cells, unlike a failed call, which sets none.
		assertEquals(0, ((GridView) goods.findViewById(R.id.mygridview)).getAdapter().getCount());
		Charge_BusDetActivity bus = open(Charge_BusDetActivity.class, "id", "K99路");
		awaitLoaded();
		assertEquals(0, ((GridView) bus.findViewById(R.id.mygridview)).getAdapter().getCount());

		// a group with no rows, in the middle and at the end
		ZcfgActivity zcfg = open(ZcfgActivity.class);
		awaitLoaded();
		// One title in the first group, then group ends with nothing between or after them. The
		// tree must keep all three groups, the last two empty.
		zcfg.AnalysisResult("中华人民共和国价格法$2018$全国人大$101~~");
		ExpandableListAdapter groups = ((ExpandableListView) zcfg.findViewById(R.id.expandableListView))
				.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals(1, groups.getChildrenCount(0));
		assertEquals(0, groups.getChildrenCount(1));
		assertEquals(0, groups.getChildrenCount(2));
	}

	@Test
	public void loadMoreShowsFromEighteenRows() {
		StringBuilder drugRows = new StringBuilder();
		StringBuilder vegRows = new StringBuilder();
		// 17 rows, each ended by ^, one short of the 18 from which the footer shows.
		for (int i = 0; i < 17; i++) {
			drugRows.append("药$1.00$店$D01^");
			vegRows.append("菜$500g$1.00$V01~市场$1.00@^");
		}
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "");
		// The footer view is fetched once. The screen changes that same view's visibility, so the
		// later checks see each change.
		View drugMore = ((ListView) drugs.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
		drugs.AnalysisResult(drugRows.toString());
		assertEquals(View.GONE, drugMore.getVisibility());
		// An 18th row, without a trailing ^, makes the footer visible; 17 rows leave it hidden.
		drugs.AnalysisResult(drugRows + "药$1.00$店$D01");
		assertEquals(View.VISIBLE, drugMore.getVisibility());
		// A reply of anyType{} hides the footer again.
		drugs.AnalysisResult("anyType{}");
		assertEquals(View.GONE, drugMore.getVisibility());

		VegSearchActivity veg = open(VegSearchActivity.class, "marketType", "3");
		View vegMore = ((ListView) veg.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
		veg.AnalysisResult(vegRows.toString());
		assertEquals(View.GONE, vegMore.getVisibility());
		veg.AnalysisResult(vegRows + "菜$500g$1.00$V01~市场$1.00@");
		assertEquals(View.VISIBLE, vegMore.getVisibility());
	}

	/** Starts the screen, then leaves it. */
	private static <T extends android.app.Activity> void leave(ActivityController<T> screen) {
		// Runs the lifecycle in order, so the screen is destroyed while its call may still be
		// pending.
		screen.pause().stop().destroy();
	}

	@Test
	public void noAnswerIn10SecondsShowsTheNoNetworkAlertAndALateAnswerIsDropped() throws Exception {
		// The silent socket is closed at the end. The server property is already cleared, so the
		// next test starts a new server.
		try (ServerSocket silent = silentService()) {
			// screens left while they wait are opened first, so their 10 s are up first
			leave(Robolectric.buildActivity(LyjdActivity.class).setup());
			leave(Robolectric.buildActivity(Charge_BusDetActivity.class, new Intent().putExtra("id", "K1路")).setup());
			leave(Robolectric.buildActivity(VegDetailActivity.class, new Intent().putExtra("marketType", "0")).setup());
			// The vegetable search calls only on a click, so it is clicked before the screen is
			// left.
			ActivityController<VegSearchActivity> left = Robolectric.buildActivity(VegSearchActivity.class).setup();
			((EditText) left.get().findViewById(R.id.txt_barcode)).setText("菜");
			left.get().findViewById(R.id.img_search).performClick();
			leave(left);

			LyjdActivity lyjd = open(LyjdActivity.class);
			MarketGroupActivity group = open(MarketGroupActivity.class);
			VegDetailActivity detail = open(VegDetailActivity.class, "marketType", "0");
			// Waits until no loading dialog is still showing, which means every kept screen's 10 s
			// have run out; 15 s leaves room beyond that.
			await(() -> ShadowAlertDialog.getShownDialogs().stream()
					.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()), 15);
			assertEquals(3, alerts()); // none from the screens already left
			// The no-network alert leaves the screens open.
			assertTrue(!lyjd.isFinishing() && !group.isFinishing());

			// Seven queued requests, one from each of the four screens left and the three kept.
			answer(silent, 7);
			// A condition that never holds just runs the looper for about 1 s, giving the late
			// answers time to reach the screens.
			await(() -> false, 1);
			// Once a screen has timed out, a late answer leaves it untouched, with no page,
			// adapter or alert.
			assertNull(shadowOf((WebView) lyjd.findViewById(R.id.webView1)).getLastLoadedUrl());
			assertNull(((GridView) group.findViewById(R.id.mygridview)).getAdapter());
			assertNull(((ListView) detail.findViewById(R.id.listView)).getAdapter());
			assertEquals(3, alerts());
		}
	}

	/** Answers each of the requests waiting at the silent service with one vegetable row. */
	private static void answer(ServerSocket silent, int requests) throws Exception {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><Response xmlns=\"http://tempuri.org/\"><Result>迟到的菜$500g$1.00$V99~市场$1.00@</Result></Response>"
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		// accept gives up after 5 s with an exception, so a missing request fails the test instead
		// of blocking it.
		silent.setSoTimeout(5000);
		for (int i = 0; i < requests; i++) {
			try (Socket request = silent.accept()) {
				InputStream in = request.getInputStream();
				StringBuilder head = new StringBuilder();
				// Reads the request head one byte at a time until the blank line that ends HTTP
				// headers.
				while (!head.toString().endsWith("\r\n\r\n")) {
					head.append((char) in.read());
				}
				// The body's size comes from Content-Length, matched without regard to case. The
				// body is read and dropped, so the whole request is consumed before the reply.
				Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
				length.find();
				in.readNBytes(Integer.parseInt(length.group(1)));
				OutputStream out = request.getOutputStream();
				// An exact Content-Length and Connection: close tell the client where the reply
				// ends; the try block then closes the socket.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
			}
		}
	}
}
