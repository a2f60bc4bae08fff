package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the screens do when the service fails, answers nothing, or finds nothing. */
public class NoServiceTest extends ScreenTest {

	private static int rows(android.app.Activity screen) {
		return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
	}

	@Test
	public void aFailedCallShowsAnEmptyResult() {
		serviceDown();
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "片");
		awaitLoaded();
		assertEquals(1, rows(drugs)); // the hidden footer alone
		MarketSearchDetActivity det = open(MarketSearchDetActivity.class, "Barcode", "6901000000011");
		awaitLoaded();
		assertEquals(0, rows(det));
		MarketCompareActivity compare = open(MarketCompareActivity.class);
		awaitLoaded();
		assertEquals(1, rows(compare)); // the 合计 row alone

		// the regulations fall back to their own tree, whose third group has no row
		ZcfgActivity zcfg = open(ZcfgActivity.class);
		awaitLoaded();
		ExpandableListView tree = (ExpandableListView) zcfg.findViewById(R.id.expandableListView);
		ExpandableListAdapter groups = tree.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals(5, groups.getChildrenCount(1));
		assertEquals(0, groups.getChildrenCount(2));
		assertTrue(tree.isGroupExpanded(2));
	}

	@Test
	public void anEmptyReplyShowsNoRows() {
		VegSearchActivity veg = open(VegSearchActivity.class, "marketType", "3");
		((EditText) veg.findViewById(R.id.txt_barcode)).setText("咖啡");
		veg.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		assertEquals(1, rows(veg));
		MarketSearchActivity goods = open(MarketSearchActivity.class);
		((EditText) goods.findViewById(R.id.txt_barcode)).setText("咖啡");
		goods.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		assertEquals(0, ((GridView) goods.findViewById(R.id.mygridview)).getAdapter().getCount());
		Charge_BusDetActivity bus = open(Charge_BusDetActivity.class, "id", "K99路");
		awaitLoaded();
		assertEquals(0, ((GridView) bus.findViewById(R.id.mygridview)).getAdapter().getCount());
	}

	@Test
	public void loadMoreShowsFromEighteenRows() {
		StringBuilder drugRows = new StringBuilder();
		StringBuilder vegRows = new StringBuilder();
		for (int i = 0; i < 17; i++) {
			drugRows.append("药$1.00$店$D01^");
			vegRows.append("菜$500g$1.00$V01~市场$1.00@^");
		}
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "");
		View drugMore = ((ListView) drugs.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
		drugs.AnalysisResult(drugRows.toString());
		assertEquals(View.GONE, drugMore.getVisibility());
		drugs.AnalysisResult(drugRows + "药$1.00$店$D01");
		assertEquals(View.VISIBLE, drugMore.getVisibility());
		drugs.AnalysisResult("anyType{}");
		assertEquals(View.GONE, drugMore.getVisibility());

		VegSearchActivity veg = open(VegSearchActivity.class, "marketType", "3");
		View vegMore = ((ListView) veg.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
		veg.AnalysisResult(vegRows.toString());
		assertEquals(View.GONE, vegMore.getVisibility());
		veg.AnalysisResult(vegRows + "菜$500g$1.00$V01~市场$1.00@");
		assertEquals(View.VISIBLE, vegMore.getVisibility());
	}

	@Test
	public void noAnswerIn10SecondsShowsTheNoNetworkAlert() throws Exception {
		try (ServerSocket silent = silentService()) {
			LyjdActivity lyjd = open(LyjdActivity.class);
			MarketGroupActivity group = open(MarketGroupActivity.class);
			await(() -> ShadowAlertDialog.getShownDialogs().size() >= 4, 15);
			int alerts = 0;
			for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
					assertEquals("目前没有网络，请检查手机的网络设置!",
							org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getMessage().toString());
					alerts++;
				}
			}
			assertEquals(2, alerts);
			assertTrue(!lyjd.isFinishing() && !group.isFinishing());
		}
	}
}
