/*
 * Starts from the package's launch intent and walks every launcher entry, checking each started
 * class and that each built screen is not finishing. It then checks the extras of the drug and map
 * entries. The other tests cover the address-driven web screens, the suggestion screen's two exits
 * and MyDialog's button routing.
 */
package sh.price.dzwjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sh.price.myview.MyDialog;

/** The launcher, and the screens that need no answer from the service. */
public class LauncherTest extends ScreenTest {

	@Test
	public void launcherStartsEachScreenWithTheExtrasItReads() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sh.price.dzwjt");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView list = main.findViewById(R.id.listView);
		// Must list SCREENS' classes in order; a change on either side breaks this test.
		String[] screens = { "VegMainActivity", "MarketMainActivity", "DrugSearchActivity", "ChargeSubActivity",
				"Charge_BusActivity", "CxhdActivity", "ZcfgActivity", "LyjdActivity", "MarketMapActivity",
				"MarketMapActivity", "MoreActivity", "SettingSuggest" };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			// Each click's intent is taken off the queue before the next click.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("sh.price.dzwjt." + screens[i], started.getComponent().getClassName());
			// Builds the exact class the intent names, so each screen runs onCreate with the
			// launcher's extras.
			Activity screen = Robolectric.buildActivity(activityClass(started), started).setup().get();
			awaitLoaded();
			assertTrue(screens[i], !screen.isFinishing());
		}
		list.performItemClick(null, 2, 2);
		assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
		list.performItemClick(null, 8, 8);
		assertEquals("01", shadowOf(main).getNextStartedActivity().getStringExtra("marketType"));
		list.performItemClick(null, 9, 9);
		assertEquals("02", shadowOf(main).getNextStartedActivity().getStringExtra("marketType"));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Class.forName resolves the name, and a missing class fails the test with an
			// AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void pagesByAddressLoadTheirAddress() {
		String page = "http://127.0.0.1:8090/page/trip";
		WebView web = (WebView) open(LyjdDetActivity.class, "id", page).findViewById(R.id.webView1);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		web = (WebView) open(LyjdDetActivity.class, "id", "javascript:alert(1)").findViewById(R.id.webView1);
		// A javascript: address must not load, so no URL is recorded.
		assertNull(shadowOf(web).getLastLoadedUrl());

		WjxxDetActivity wjxx = open(WjxxDetActivity.class, "id", page);
		// These two screens load after the service answers, so the test waits first.
		awaitLoaded();
		assertEquals(page, shadowOf((WebView) wjxx.findViewById(R.id.webView1)).getLastLoadedUrl());

		ChargeCurrentDetActivity current = open(ChargeCurrentDetActivity.class, "id", page);
		awaitLoaded();
		assertEquals(page, shadowOf((WebView) current.findViewById(R.id.webView1)).getLastLoadedUrl());
		// ChargeCurrentDetActivity must ask for landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, current.getRequestedOrientation());
	}

	@Test
	public void moreShowsItsPage() {
		MoreActivity more = open(MoreActivity.class);
		assertNotNull(more.findViewById(android.R.id.content));
		// The content view must have at least one child, which shows that a layout was set.
		assertTrue(((android.view.ViewGroup) more.findViewById(android.R.id.content)).getChildCount() > 0);
	}

	@Test
	public void suggestionSubmitThanksAndCloses() {
		SettingSuggest suggest = open(SettingSuggest.class);
		// imageView1 submits: the screen toasts its thanks and finishes.
		suggest.findViewById(R.id.imageView1).performClick();
		assertEquals("意见提交成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertTrue(suggest.isFinishing());

		suggest = open(SettingSuggest.class);
		// The title image closes the screen without submitting.
		suggest.findViewById(R.id.img_title).performClick();
		assertTrue(suggest.isFinishing());
	}

	@Test
	public void myDialogHandsEachButtonToItsListener() {
		final List<View> clicked = new ArrayList<View>();
		MyDialog dialog = new MyDialog(open(MoreActivity.class), 0, new MyDialog.LeaveMyDialogListener() {
			@Override
			public void onClick(View v) {
				clicked.add(v);
			}
		});
		dialog.show();
		int[] buttons = { R.id.mycancle, R.id.myedit, R.id.myok, R.id.mysave };
		// Taps the four buttons in order; each tap must reach the listener once, with the tapped
		// view.
		for (int id : buttons) {
			Button button = dialog.findViewById(id);
			assertTrue(button.isShown());
			button.performClick();
		}
		assertEquals(4, clicked.size());
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], clicked.get(i).getId());
		}

		// built with no listener, a tap has nothing to hand on
		MyDialog plain = new MyDialog(open(MoreActivity.class));
		plain.show();
		plain.findViewById(R.id.myok).performClick();
		// The tap neither throws nor closes the dialog.
		assertTrue(plain.isShowing());
	}
}
