/*
 * Drives the charge and bus screens with Robolectric through ScreenTest's helpers. Each test taps
 * tiles and checks the intent each tap starts. It then builds the started screen from that intent
 * and checks what the screen shows after its load.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** Charge standards, property charges and bus lines. */
public class ChargeAndBusTest extends ScreenTest {

	@Test
	public void eachTileOpensItsChargePage() {
		ChargeSubActivity sub = open(ChargeSubActivity.class);
		// tiles and codes are parallel: the tile at index i must send the charge code at index i.
		int[] tiles = { R.id.iv_cost11, R.id.iv_cost12, R.id.iv_cost13, R.id.iv_cost21, R.id.iv_cost22,
				R.id.iv_cost23, R.id.iv_cost31, R.id.iv_cost32, R.id.iv_cost41 };
		String[] codes = { "shui", "dian", "re", "qi", "chuzuche", "tcsf", "dianshi", "jiaoyu", "laji" };
		for (int i = 0; i < tiles.length; i++) {
			sub.findViewById(tiles[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each tap is checked
			// against its own start.
			Intent started = shadowOf(sub).getNextStartedActivity();
			assertEquals(ChargeDetActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(codes[i], started.getStringExtra("code"));
		}
		// Taps the water tile again, because the loop already took its intent, and builds the
		// detail screen from the new one.
		sub.findViewById(R.id.iv_cost11).performClick();
		ChargeDetActivity det = Robolectric.buildActivity(ChargeDetActivity.class, shadowOf(sub).getNextStartedActivity())
				.setup().get();
		awaitLoaded();
		assertEquals("水", text(det.getWindow().getDecorView(), R.id.text_title));
		assertEquals("http://127.0.0.1:8090/page/charge/shui",
				shadowOf((WebView) det.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void withNoNetworkAMessageShowsAndNoTileWorks() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the screen sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ChargeSubActivity sub = open(ChargeSubActivity.class);
		assertEquals("请先连接Internet！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("没有网络，请检查!", ((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage());
		// With no network, the tile must start nothing, so the queue stays empty.
		sub.findViewById(R.id.iv_cost11).performClick();
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void propertyTileOpensItsFourCharges() {
		ChargeSubActivity sub = open(ChargeSubActivity.class);
		sub.findViewById(R.id.iv_cost33).performClick();
		Intent started = shadowOf(sub).getNextStartedActivity();
		assertEquals(ChargeSubDetActivity.class.getName(), started.getComponent().getClassName());
		ChargeSubDetActivity property = Robolectric.buildActivity(ChargeSubDetActivity.class, started).setup().get();
		assertEquals("小区物业", text(property.getWindow().getDecorView(), R.id.title));
		int[] tiles = { R.id.iv_cost11, R.id.iv_cost12, R.id.iv_cost13, R.id.iv_cost21 };
		String[] codes = { "wuye", "wydcsf", "wycw", "wycwzl" };
		for (int i = 0; i < 4; i++) {
			property.findViewById(tiles[i]).performClick();
			started = shadowOf(property).getNextStartedActivity();
			assertEquals(ChargeDetActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(codes[i], started.getStringExtra("code"));
		}
		// started still holds the last tile's intent, so the detail screen shows the wycwzl page.
		ChargeDetActivity det = Robolectric.buildActivity(ChargeDetActivity.class, started).setup().get();
		awaitLoaded();
		assertEquals("车位租赁", text(det.getWindow().getDecorView(), R.id.text_title));
		assertEquals("http://127.0.0.1:8090/page/charge/wycwzl",
				shadowOf((WebView) det.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void busGroupsAreExpandedAndALineListsItsStops() {
		Charge_BusActivity bus = open(Charge_BusActivity.class);
		ExpandableListView groups = bus.findViewById(R.id.expandableListView);
		// All nine groups must start expanded.
		assertEquals(9, groups.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < 9; i++) {
			assertTrue(groups.isGroupExpanded(i));
		}
		// Builds group 1's first child directly; its grid holds the group's eleven line names.
		GridView lines = (GridView) groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
		assertEquals(11, lines.getAdapter().getCount());
		assertEquals("K2路", lines.getAdapter().getItem(0));
		// Position 0 sends the first line's id, which in this data equals its name.
		lines.performItemClick(null, 0, 0);
		Intent started = shadowOf(bus).getNextStartedActivity();
		assertEquals(Charge_BusDetActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("K2路", started.getStringExtra("id"));

		Charge_BusDetActivity stops = Robolectric.buildActivity(Charge_BusDetActivity.class, started).setup().get();
		awaitLoaded();
		assertEquals("K2路", text(stops.getWindow().getDecorView(), R.id.text_title));
		ListAdapter grid = ((GridView) stops.findViewById(R.id.mygridview)).getAdapter();
		// Seven stops, first to last: text1 holds each stop's index and text2 its name.
		assertEquals(7, grid.getCount());
		assertEquals("1", cell(grid, 0, R.id.text1));
		assertEquals("汽车总站", cell(grid, 0, R.id.text2));
		assertEquals("经济开发区", cell(grid, 6, R.id.text2));
	}
}
