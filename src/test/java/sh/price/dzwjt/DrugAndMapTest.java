/*
 * Checks the drug search's paging and the market maps. Searches run either through the screen's
 * box or through its "type" extra, pages are counted through the list adapter, and the map tests
 * read markers from the BaiduMap. The last test checks that the map screen opens while its service
 * call is still waiting.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drug prices and the market maps. */
public class DrugAndMapTest extends ScreenTest {

	@Test
	public void drugSearchListsPricesWithMarketsAndLoadsPageTwo() {
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "");
		assertNull("an empty type searches nothing", ShadowDialog.getLatestDialog());
		drugs.findViewById(R.id.img_search).performClick();
		assertNull("an empty box starts nothing", ShadowDialog.getLatestDialog());

		((EditText) drugs.findViewById(R.id.txt_barcode)).setText("片");
		drugs.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		ListView list = drugs.findViewById(R.id.listView);
		ListAdapter rows = list.getAdapter();
		assertEquals(21, rows.getCount()); // 20 rows and the footer
		assertEquals("对乙酰氨基酚片 0.5g×12片", cell(rows, 0, R.id.text1));
		assertEquals("仁和大药房", cell(rows, 0, R.id.text2));
		assertEquals("3.50", cell(rows, 0, R.id.text3));
		// Position 20 is the footer after the twenty rows; its button asks for the next page.
		View more = rows.getView(20, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.loadMoreButton).performClick();
		awaitLoaded();
		// Page two adds four rows, giving 24 rows plus the footer, so row 23 is the last one.
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("甲硝唑片 0.2g×21片", cell(list.getAdapter(), 23, R.id.text1));
		assertEquals("康泰药店", cell(list.getAdapter(), 23, R.id.text2));
		// The footer hides after the last page.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aTypeSearchesAtOnce() {
		// A non-empty type is searched as soon as the screen opens, with no tap.
		DrugSearchActivity drugs = open(DrugSearchActivity.class, "type", "阿莫西林");
		awaitLoaded();
		ListAdapter rows = ((ListView) drugs.findViewById(R.id.listView)).getAdapter();
		assertEquals(3, rows.getCount()); // two drugstores and the footer
		assertEquals("百姓药店", cell(rows, 1, R.id.text2));
	}

	/**
	 * Gets the BaiduMap behind the screen's bmapview.
	 */
	private static BaiduMap map(MarketMapActivity screen) {
		return ((MapView) screen.findViewById(R.id.bmapview)).getMap();
	}

	@Test
	public void mapsMarkEachMarketOfTheTypeAndAMarkerTapToastsItsName() {
		MarketMapActivity supermarkets = open(MarketMapActivity.class, "marketType", "01");
		assertEquals("超市地图", text(supermarkets.getWindow().getDecorView(), R.id.text_title));
		BaiduMap map = map(supermarkets);
		// Markers arrive asynchronously, so the test waits for the count before reading them.
		await(() -> map.getMarkers().size() == 3);
		assertEquals(3, map.getMarkers().size());
		assertEquals("佳乐超市新华店", map.getMarkers().get(0).getTitle());
		assertEquals(37.441313, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.365825, map.getMapStatus().target.longitude, 1e-9);
		// Tapping the third marker must toast its title.
		map.performMarkerClick(map.getMarkers().get(2));
		assertEquals("银座超市东方红店", ShadowToast.getTextOfLatestToast());

		MarketMapActivity farmers = open(MarketMapActivity.class, "marketType", "02");
		assertEquals("农贸市场地图", text(farmers.getWindow().getDecorView(), R.id.text_title));
		await(() -> map(farmers).getMarkers().size() == 2);
		assertEquals(2, map(farmers).getMarkers().size());
		assertEquals("解放路农贸市场", map(farmers).getMarkers().get(1).getTitle());
	}

	@Test
	public void theMapOpensWhileTheServiceHasNotAnswered() throws Exception {
		try (ServerSocket silent = silentService()) {
			// giveUp closes the socket after 10 s, so the test cannot hang on a screen that waits
			// for the service.
			Timer giveUp = new Timer();
			giveUp.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						silent.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}, 10000);
			MarketMapActivity supermarkets = open(MarketMapActivity.class, "marketType", "01");
			// The socket being still open means open returned before giveUp fired, so the screen
			// did not block on the call.
			assertFalse("the screen waited for the service", silent.isClosed());
			giveUp.cancel();
			assertEquals("超市地图", text(supermarkets.getWindow().getDecorView(), R.id.text_title));
			// No answer has come yet, so the map holds no markers.
			assertEquals(0, map(supermarkets).getMarkers().size());
		}
	}
}
