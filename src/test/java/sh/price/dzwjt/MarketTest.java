/*
 * Drives the supermarket screens under Robolectric against the local price service, checking which
 * screen each tap starts, what the lists and grids show, and which quantities the product screens
 * keep in shared preferences. Every list screen shares one layout: a list view of product rows,
 * and in each row a grid with one cell per market price. The helpers rebuild those views through
 * the adapters. Each test opens a screen, waits with awaitLoaded until the loading dialog has
 * closed, and only then reads the adapters.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import com.zxing.activity.CaptureActivity;

import sh.price.versioncontrol.MyProductManager;

/** Supermarket products: search, barcode, the comparison sheet and the groups. */
public class MarketTest extends ScreenTest {

	/**
	 * The screen's rows as its list view's adapter holds them, so a row is read by having the
	 * adapter build it.
	 */
	private static ListAdapter rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.listView)).getAdapter();
	}

	/**
	 * Builds the row at position afresh (null convertView and parent make getView inflate a new
	 * one) and returns the adapter of its inner grid of market prices.
	 */
	private static ListAdapter markets(ListAdapter rows, int position) {
		return ((GridView) rows.getView(position, null, null).findViewById(R.id.listview_item_gridview)).getAdapter();
	}

	/**
	 * The preferences file in which the product screens keep each chosen quantity as a string
	 * keyed by the product's barcode.
	 */
	private static SharedPreferences kept(Context context) {
		return context.getSharedPreferences(MyProductManager.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void mainScreenStartsTheFourScreens() {
		MarketMainActivity main = open(MarketMainActivity.class);
		// Images and screens are paired by index. getNextStartedActivity takes each started intent
		// off the queue, so each assertion reads the intent started by the click just before it.
		int[] images = { R.id.imageView11, R.id.imageView21, R.id.imageView31, R.id.imageView51 };
		Class<?>[] screens = { MarketSearchActivity.class, MarketBarcodeActivity.class, MarketGroupActivity.class,
				MarketCompareActivity.class };
		for (int i = 0; i < 4; i++) {
			main.findViewById(images[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void searchFillsTheGridAndACellOpensItsPricesPerMarket() {
		MarketSearchActivity search = open(MarketSearchActivity.class);
		search.findViewById(R.id.img_search).performClick();
		// With an empty box the click must start no loading dialog. This check has to come before
		// any real search, because a later dialog would stay the latest one.
		assertNull("an empty box starts nothing", ShadowDialog.getLatestDialog());
		((EditText) search.findViewById(R.id.txt_barcode)).setText("牛奶");
		search.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		GridView grid = search.findViewById(R.id.mygridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("纯牛奶", cell(grid.getAdapter(), 0, R.id.text1));
		assertEquals("250ml×12", cell(grid.getAdapter(), 0, R.id.text2));
		assertEquals("45.43", cell(grid.getAdapter(), 0, R.id.text3));
		// Clicks the second cell (position 1, id 1). The search screen then starts the detail
		// screen with that cell's barcode under "Barcode".
		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(MarketSearchDetActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("6902000000021", started.getStringExtra("Barcode"));

		// The detail screen is built from the exact intent the search started, so it gets the
		// barcode the way the app passes it.
		MarketSearchDetActivity det = Robolectric.buildActivity(MarketSearchDetActivity.class, started).setup().get();
		awaitLoaded();
		assertEquals(1, rows(det).getCount());
		assertEquals("酸牛奶", cell(rows(det), 0, R.id.txt_name));
		assertEquals(2, markets(rows(det), 0).getCount());
		assertEquals("百货大楼超市", cell(markets(rows(det), 0), 0, R.id.text1));
		assertEquals("19.90", cell(markets(rows(det), 0), 0, R.id.text2));
	}

	@Test
	public void scannedCodeShowsAndListsItsPricesAndACancelledScanKeepsTheList() {
		MarketBarcodeActivity barcode = open(MarketBarcodeActivity.class);
		// The barcode screen starts the scanner for a result as soon as it is set up, so the
		// request is already queued here.
		ShadowActivity.IntentForResult scan = shadowOf(barcode).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The scanner's content root holds a form whose child 0 is the code box and child 1 its
		// confirm button; the steps below go by that child order.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("6901000000011");
		form.getChildAt(1).performClick();
		// Hands the scanner's result code and intent back as the answer to the scan request. The
		// barcode screen shows the code and asks the service for its prices.
		shadowOf(barcode).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		awaitLoaded();
		assertEquals("6901000000011", text(barcode.getWindow().getDecorView(), R.id.txt_barcode));
		assertEquals(1, rows(barcode).getCount());
		assertEquals("花生油", cell(rows(barcode), 0, R.id.txt_name));
		assertEquals(3, markets(rows(barcode), 0).getCount());
		assertEquals("78.50", cell(markets(rows(barcode), 0), 2, R.id.text2));

		// A cancelled scan with no data must leave both the rows and the code box as the first
		// scan left them. idle runs any posted work before the checks.
		shadowOf(barcode).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(1, rows(barcode).getCount());
		assertEquals("6901000000011", text(barcode.getWindow().getDecorView(), R.id.txt_barcode));
	}

	@Test
	public void tappingARowKeepsTheQuantityAndAnEmptyQuantityKeepsNothing() {
		MarketSearchDetActivity det = open(MarketSearchDetActivity.class, "Barcode", "6903000000017");
		awaitLoaded();
		ListView list = det.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(kept(det).getAll().isEmpty());
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());

		list.getAdapter().getView(0, null, list).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("3");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A confirmed "3" is kept as the string "3" under the barcode the screen was opened with.
		assertEquals("3", kept(det).getString("6903000000017", null));
	}

	@Test
	public void comparisonSheetCostsEachKeptProductAndTotalsEachMarket() {
		// MoreActivity is opened only for its application context, so the quantities can be
		// written before the comparison screen reads them at start.
		Context app = open(MoreActivity.class).getApplicationContext();
		// commit writes at once, so both kept products (the oil with quantity 2 and the yogurt
		// with 1) are there when the comparison screen opens.
		kept(app).edit().putString("6901000000011", "2").putString("6902000000021", "1").commit();
		MarketCompareActivity compare = open(MarketCompareActivity.class);
		awaitLoaded();
		ListAdapter rows = rows(compare);
		// Two product rows, then the 合计 total row, which sits last at index 2.
		assertEquals(3, rows.getCount());
		// The order of the two product rows is not fixed, so oil is whichever index holds 花生油 and
		// the yogurt row is at 1 - oil.
		int oil = cell(rows, 0, R.id.txt_name).equals("花生油") ? 0 : 1;
		// The spec cell joins the size and the kept quantity: 5L and 2 give "5L ×2".
		assertEquals("5L ×2", cell(rows, oil, R.id.txt_spc));
		assertEquals("￥160.26", cell(rows, oil, R.id.txt_priceavg));
		assertEquals("159.80", cell(markets(rows, oil), 0, R.id.text2));
		assertEquals("164.00", cell(markets(rows, oil), 1, R.id.text2));
		assertEquals("酸牛奶", cell(rows, 1 - oil, R.id.txt_name));

		assertEquals("合计", cell(rows, 2, R.id.txt_name));
		ListAdapter totals = markets(rows, 2);
		assertEquals(3, totals.getCount());
		// Total cells are gathered by market name, so the checks hold whatever order the markets
		// come in.
		java.util.Map<String, String> byMarket = new java.util.HashMap<String, String>();
		for (int i = 0; i < 3; i++) {
			byMarket.put(cell(totals, i, R.id.text1), cell(totals, i, R.id.text2));
		}
		// Each total adds the row cells for that market. For example, 183.90 at 百货大楼超市 is 164.00
		// for the oil plus the yogurt's 19.90 seen there in the search test. A market that lacks a
		// product adds nothing for it.
		assertEquals("159.80", byMarket.get("佳乐超市新华店"));
		assertEquals("183.90", byMarket.get("百货大楼超市"));
		assertEquals("175.80", byMarket.get("银座超市东方红店"));

		// a row asks for a new quantity
		((ListView) compare.findViewById(R.id.listView)).getAdapter().getView(oil, null, null).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("5");
		// Confirming 5 replaces the oil's kept "2". The check reads the application context's
		// preferences, the same file the screen writes.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("5", kept(app).getString("6901000000011", null));
	}

	@Test
	public void choosingAGroupFillsTheGridAndACellOpensItsPrices() {
		MarketGroupActivity group = open(MarketGroupActivity.class);
		awaitLoaded();
		GridView grid = group.findViewById(R.id.mygridview);
		assertEquals(3, grid.getAdapter().getCount()); // 粮油, the first group
		((Spinner) group.findViewById(R.id.spinner)).setSelection(1);
		// The spinner reloads the grid in the background. The test first waits until the count
		// changes, because awaitLoaded alone could return at once on the first group's already
		// closed dialog. It then waits for the new dialog to close.
		await(() -> grid.getAdapter().getCount() == 2);
		awaitLoaded();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("纯牛奶", cell(grid.getAdapter(), 0, R.id.text1));
		// The first milk cell opens the detail screen with its own barcode.
		grid.performItemClick(null, 0, 0);
		Intent started = shadowOf(group).getNextStartedActivity();
		assertEquals(MarketSearchDetActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("6902000000014", started.getStringExtra("Barcode"));
	}
}
