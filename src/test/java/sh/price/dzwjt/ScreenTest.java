/*
 * Base class for the screen tests. It runs them under Robolectric, makes sure one PriceService
 * server is running before each test, and drains the main looper after each one. Its helpers open
 * a screen with string extras, and wait while background calls finish by sleeping and idling the
 * main looper in turn, because the screens post their answers there. It also reads text from views
 * and adapter rows. awaitLoaded only works for screens that show a loading dialog, since it
 * watches the latest dialog.
 */
package sh.price.dzwjt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import priceservice.PriceService;

/**
 * Screens run as the app runs them, against the price service stand-in on this machine, which
 * this class starts at the address R.string.mobileservice names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/** Kept in the system properties, so that every Robolectric sandbox finds the one server. */
	private static final String SERVER = "priceservice.server";

	@Before
	public void serviceUp() throws Exception {
		// Starts a server only when none is recorded, so it starts once per run, or again after a
		// test called serviceDown.
		if (System.getProperties().get(SERVER) == null) {
			System.getProperties().put(SERVER, PriceService.start(PriceService.PORT, Paths.get(PriceService.DATA)));
		}
	}

	@After
	public void settle() {
		// Runs work still posted on the main looper, so it does not carry over past the test.
		idle();
	}

	static void serviceDown() {
		// remove hands back the recorded server; stop(0) closes it without waiting for open
		// exchanges.
		HttpServer server = (HttpServer) System.getProperties().remove(SERVER);
		if (server != null) {
			server.stop(0);
		}
	}

	/** A server at the service's address that takes connections and never answers. */
	static ServerSocket silentService() throws Exception {
		serviceDown();
		ServerSocket socket = new ServerSocket();
		// Lets the bind succeed right after the real server let go of the port.
		socket.setReuseAddress(true);
		// The socket binds but nothing accepts, so clients connect into the backlog and get no
		// reply until answer accepts them.
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PriceService.PORT));
		return socket;
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Extras come in key and value pairs, so an odd count throws.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup takes the screen through create, start and resume, so its first calls are already
		// running.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or about 8 s have passed. */
	static void await(BooleanSupplier done) {
		await(done, 8);
	}

	static void await(BooleanSupplier done, int seconds) {
		idle();
		// seconds × 50 rounds of 20 ms, for example 400 rounds for 8 s. Idling adds to that, so
		// the real wait is somewhat longer.
		for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Waits until the screen's loading dialog has closed: its answer is on the screen. */
	static void awaitLoaded() {
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// True only once a dialog has been shown and then closed. A closed dialog from earlier
			// also counts.
			return dialog != null && !dialog.isShowing();
		});
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the row (or cell) at position, as the list shows it. */
	static String cell(Adapter adapter, int position, int id) {
		// The view is built with no convertView and no parent.
		return text(adapter.getView(position, null, null), id);
	}
}
