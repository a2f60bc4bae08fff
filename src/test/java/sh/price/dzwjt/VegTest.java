/*
 * Checks the vegetable screens: category lists per market type, the search with its load-more
 * footer, and one vegetable at every market of a type. The category images change drawables to
 * show the chosen category, and the drawable helper reads which resource each image was created
 * from. Each test waits for the loading dialog to close before it reads the rows.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Vegetable prices: by category, by name, and one vegetable at every market. */
public class VegTest extends ScreenTest {

	private static ListAdapter rows(android.app.Activity screen) {
		return ((ListView) screen.findViewById(R.id.listView)).getAdapter();
	}

	private static int drawable(ImageView image) {
		// The resource id the image's drawable was loaded from, which tells the chosen category
		// image from the others.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainScreenOpensDetailsWithTheMarketTypeAndTheSearch() {
		mainScreenOpens();
		// Adds the h720dp qualifier, so the second pass runs against the taller layout, which must
		// carry the same ids and behave the same way.
		RuntimeEnvironment.setQualifiers("+h720dp"); // the taller layout
		mainScreenOpens();
	}

	private static void mainScreenOpens() {
		VegMainActivity main = open(VegMainActivity.class);
		int[] images = { R.id.imageView11, R.id.imageView21, R.id.imageView31 };
		// Paired by index: the first two images open the detail screen with types "0" and "1", and
		// the third opens the search with "3".
		String[] screens = { "VegDetailActivity", "VegDetailActivity", "VegSearchActivity" };
		String[] types = { "0", "1", "3" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(images[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("sh.price.dzwjt." + screens[i], started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("marketType"));
		}
	}

	@Test
	public void detailOpensOnCategoryOneAndATapListsAnotherCategory() {
		VegDetailActivity detail = open(VegDetailActivity.class, "marketType", "0");
		awaitLoaded();
		// The header shows today's date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail.getWindow().getDecorView(), R.id.txt_time1));
		// Category one starts chosen, shown by its v1_ image.
		assertEquals(R.drawable.v1_, drawable((ImageView) detail.findViewById(R.id.img_veg1)));
		ListAdapter rows = rows(detail);
		// 18 rows, each with an average price and a market grid.
		assertEquals(18, rows.getCount());
		View first = rows.getView(0, null, null);
		assertEquals("菠菜", text(first, R.id.txt_name));
		assertEquals("￥2.50", text(first, R.id.txt_priceavg));
		ListAdapter markets = ((GridView) first.findViewById(R.id.listview_item_gridview)).getAdapter();
		assertEquals(2, markets.getCount());
		assertEquals("城东蔬菜批发市场", cell(markets, 0, R.id.text1));
		assertEquals("2.40", cell(markets, 0, R.id.text2));

		detail = open(VegDetailActivity.class, "marketType", "1");
		awaitLoaded();
		// Tapping category four swaps its image to v4_, returns category one and "all" to their
		// plain images, and reloads the list with that category's three rows.
		detail.findViewById(R.id.img_veg4).performClick();
		awaitLoaded();
		assertEquals(R.drawable.v4_, drawable((ImageView) detail.findViewById(R.id.img_veg4)));
		assertEquals(R.drawable.v1, drawable((ImageView) detail.findViewById(R.id.img_veg1)));
		assertEquals(R.drawable.vall, drawable((ImageView) detail.findViewById(R.id.img_vegall)));
		rows = rows(detail);
		assertEquals(3, rows.getCount());
		assertEquals("豆芽菜", cell(rows, 0, R.id.txt_name));
		assertEquals("豆角", cell(rows, 2, R.id.txt_name));
		// farmers' markets only
		assertEquals(2, ((GridView) rows.getView(0, null, null).findViewById(R.id.listview_item_gridview)).getAdapter().getCount());
	}

	@Test
	public void tappingANameListsThatVegetableAtEveryMarketOfTheType() {
		VegDetailActivity detail = open(VegDetailActivity.class, "marketType", "0");
		awaitLoaded();
		// A tap on the first row's name, not on the row itself.
		rows(detail).getView(0, null, null).findViewById(R.id.txt_name).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductListByMarketActivity.class.getName(), started.getComponent().getClassName());
		// The detail screen passes its own market type and the row's product id.
		assertEquals("0", started.getStringExtra("marketType"));
		assertEquals("V01", started.getStringExtra("ProductId"));

		ProductListByMarketActivity byMarket = open(ProductListByMarketActivity.class, "marketType", "1", "ProductId", "V01");
		awaitLoaded();
		ListAdapter rows = rows(byMarket);
		assertEquals(1, rows.getCount());
		assertEquals("菠菜", cell(rows, 0, R.id.txt_name));
		ListAdapter markets = ((GridView) rows.getView(0, null, null).findViewById(R.id.listview_item_gridview)).getAdapter();
		assertEquals(2, markets.getCount());
		assertEquals("解放路农贸市场", cell(markets, 1, R.id.text1));
		assertEquals("2.80", cell(markets, 1, R.id.text2));
	}

	@Test
	public void searchListsMatchesInAllMarketsAndLoadsTheNextPage() {
		VegSearchActivity search = open(VegSearchActivity.class, "marketType", "3");
		// With an empty box the click must start no loading dialog, checked before any real
		// search.
		search.findViewById(R.id.img_search).performClick();
		assertNull("an empty box starts nothing", ShadowDialog.getLatestDialog());

		((EditText) search.findViewById(R.id.txt_barcode)).setText("菜");
		search.findViewById(R.id.img_search).performClick();
		awaitLoaded();
		ListView list = search.findViewById(R.id.listView);
		// With 20 rows the footer sits at position 20. This same view is checked again after
		// loading more.
		View more = list.getAdapter().getView(20, null, list); // the load-more footer
		assertEquals(21, list.getAdapter().getCount()); // 20 rows and the footer
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("菠菜", cell(list.getAdapter(), 0, R.id.txt_name));
		// all markets, wholesale and farmers'
		assertEquals(4, ((GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.listview_item_gridview)).getAdapter().getCount());

		// The next page adds 5 rows, so 25 rows plus the footer make 26. Fewer than 18 new rows
		// hide the footer.
		more.findViewById(R.id.loadMoreButton).performClick();
		awaitLoaded();
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("黄花菜", cell(list.getAdapter(), 24, R.id.txt_name));
		assertEquals(View.GONE, more.getVisibility());

		// from the search list a tap on a name starts nothing
		list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name).performClick();
		// A null intent means the tap started no screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
