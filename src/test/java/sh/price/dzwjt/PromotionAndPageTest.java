/*
 * Follows the promotion, regulation and tourist screens from their lists to the web page each one
 * finally loads. Each test starts the next screen from the intent the previous one started, as the
 * app would. It checks what ends up on the page screens through the WebView shadow's last loaded
 * URL.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Promotions, policies and regulations, and the tourist spots. */
public class PromotionAndPageTest extends ScreenTest {

	/**
	 * The last URL the screen's webView1 was told to load, or null if none.
	 */
	private static String loaded(android.app.Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/**
	 * Waits for the grid's data before clicking, since an empty grid has no cell at position.
	 * Returns the intent the click started.
	 */
	private static Intent tapCell(android.app.Activity screen, int position) {
		awaitLoaded();
		GridView grid = screen.findViewById(R.id.mygridview);
		grid.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void promotionNewsListsAndATapLoadsItsPage() {
		CxhdActivity cxhd = open(CxhdActivity.class);
		cxhd.findViewById(R.id.imageView3).performClick();
		// Built from the exact intent CxhdActivity started on the tap.
		CxhdInfoActivity info = Robolectric.buildActivity(CxhdInfoActivity.class, shadowOf(cxhd).getNextStartedActivity())
				.setup().get();
		awaitLoaded();
		GridView grid = info.findViewById(R.id.mygridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("粮油特价周", cell(grid.getAdapter(), 1, R.id.text1));
		assertEquals("佳乐超市新华店", cell(grid.getAdapter(), 1, R.id.text2));
		Intent started = tapCell(info, 1);
		assertEquals(CxhdInfoDetailActivity.class.getName(), started.getComponent().getClassName());
		// A news cell passes its page address itself under "marketNo", and the detail screen loads
		// that address unchanged.
		assertEquals("http://127.0.0.1:8090/page/cxhd/2", started.getStringExtra("marketNo"));
		CxhdInfoDetailActivity page = Robolectric.buildActivity(CxhdInfoDetailActivity.class, started).setup().get();
		awaitLoaded();
		assertEquals("http://127.0.0.1:8090/page/cxhd/2", loaded(page));
	}

	@Test
	public void promotionPicturesListAndATapLoadsTheMarketsPage() {
		CxhdActivity cxhd = open(CxhdActivity.class);
		cxhd.findViewById(R.id.imageView4).performClick();
		CxhdPicActivity pics = Robolectric.buildActivity(CxhdPicActivity.class, shadowOf(cxhd).getNextStartedActivity())
				.setup().get();
		awaitLoaded();
		assertEquals(3, ((GridView) pics.findViewById(R.id.mygridview)).getAdapter().getCount());
		assertEquals("冬季保暖用品展", cell(((GridView) pics.findViewById(R.id.mygridview)).getAdapter(), 1, R.id.text1));
		Intent started = tapCell(pics, 1);
		assertEquals(CxhdPicDetail1Activity.class.getName(), started.getComponent().getClassName());
		// A picture cell passes only the market number. The detail screen builds the page address
		// from it.
		assertEquals("S02", started.getStringExtra("marketNo"));
		CxhdPicDetail1Activity page = Robolectric.buildActivity(CxhdPicDetail1Activity.class, started).setup().get();
		awaitLoaded();
		assertEquals("http://127.0.0.1:8090/page/pic/S02", loaded(page));
	}

	@Test
	public void regulationsShowThreeExpandedGroupsAndATitleLoadsItsPage() {
		ZcfgActivity zcfg = open(ZcfgActivity.class);
		awaitLoaded();
		ExpandableListView tree = zcfg.findViewById(R.id.expandableListView);
		ExpandableListAdapter groups = tree.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("行政法规", groups.getGroup(1));
		for (int i = 0; i < 3; i++) {
			// All three groups start expanded, with two titles each.
			assertEquals(true, tree.isGroupExpanded(i));
			assertEquals(2, groups.getChildrenCount(i));
		}
		assertEquals("明码标价和禁止价格欺诈规定", groups.getChild(2, 0));
		// Builds the title's child view afresh and clicks it; the click starts the regulation page
		// screen.
		groups.getChildView(2, 0, false, null, tree).performClick();
		Intent started = shadowOf(zcfg).getNextStartedActivity();
		assertEquals(ZcfgDetActivity.class.getName(), started.getComponent().getClassName());
		ZcfgDetActivity page = Robolectric.buildActivity(ZcfgDetActivity.class, started).setup().get();
		awaitLoaded();
		assertEquals("http://127.0.0.1:8090/page/zcfg/301", loaded(page));
	}

	@Test
	public void touristSpotsLoadTheTripPage() {
		LyjdActivity lyjd = open(LyjdActivity.class);
		awaitLoaded();
		// The tourist screen loads its page with no list in between.
		assertEquals("http://127.0.0.1:8090/page/trip", loaded(lyjd));
	}
}
