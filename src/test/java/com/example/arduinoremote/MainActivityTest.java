/*
 * Drives MainActivity under Robolectric against a Board HTTP server on loopback, whose on array
 * both sets up the pins and records what the app switched. Each start or click first takes a
 * snapshot of the live threads, performs the action, and then awaitReply joins the new non-daemon
 * threads and runs the main looper, so the UI updates posted by the request threads are applied
 * before any assertion. Preferences written by store() decide which address and port the activity
 * contacts. EditPreferencesTest reuses store, closedPort and start.
 */
package com.example.arduinoremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import stubs.Board;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Ordered pin 3 to 7, with a pin's On button at index 2k and its Off button at 2k+1, where k
	 * is the pin minus 3; assertShowsBoard and the label check rely on this layout.
	 */
	private static final int[] BUTTONS = { R.id.pin3On, R.id.pin3Off, R.id.pin4On, R.id.pin4Off,
			R.id.pin5On, R.id.pin5Off, R.id.pin6On, R.id.pin6Off, R.id.pin7On, R.id.pin7Off };
	/**
	 * Set only by startOnBoard, so it stays null in the tests that use a closed port, and
	 * stopBoard then skips it.
	 */
	private Board board;

	static void store(String ip, String port) {
		// commit() writes synchronously, so an activity built right after reads these values; the
		// other keys are left untouched.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ip", ip).putString("port", port).commit();
	}

	/** A loopback port where nothing listens. */
	static String closedPort() throws IOException {
		// Port 0 lets the system choose a free port, and closing the socket before returning
		// leaves nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	static Set<Thread> threads() {
		// The copy makes a fixed snapshot, so threads started afterwards are not in it.
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Waits, bounded, for the request threads started since {@code before}, then runs what they posted. */
	static void awaitReply(Set<Thread> before) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Daemon threads are skipped, and each join waits at most 5 seconds, so a thread that
			// hangs delays the test without blocking it forever.
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(5000);
			}
		}
		// Runs the tasks the request threads posted to the main thread, such as the button
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start(Intent intent) throws InterruptedException {
		// The snapshot is taken before the build, so the threads started during create and resume
		// count as new.
		Set<Thread> before = threads();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		awaitReply(before);
		return activity;
	}

	/** Starts the stand-in on a free loopback port with the given pins on, and MainActivity on it. */
	private MainActivity startOnBoard(int... pinsOn) throws Exception {
		board = new Board(0);
		for (int pin : pinsOn) {
			// Index is pin minus 3: pins 4 and 6 set on[1] and on[3].
			board.on[pin - 3] = true;
		}
		// With port 0 the server chose its own port, so the bound port is read back from its
		// address.
		store("127.0.0.1", String.valueOf(board.server.getAddress().getPort()));
		return start(null);
	}

	private void click(MainActivity activity, int id) throws InterruptedException {
		Set<Thread> before = threads();
		activity.findViewById(id).performClick();
		awaitReply(before);
	}

	/** A pin's On button is disabled while the board has it on, its Off button while off. */
	private void assertShowsBoard(MainActivity activity) {
		for (int k = 0; k < 5; k++) {
			// For example, with pin 4 on, on[1] is true, so BUTTONS[2] (pin 4 On) must be disabled
			// and BUTTONS[3] (pin 4 Off) enabled.
			assertEquals("pin " + (k + 3) + " On", !board.on[k], activity.findViewById(BUTTONS[2 * k]).isEnabled());
			assertEquals("pin " + (k + 3) + " Off", board.on[k], activity.findViewById(BUTTONS[2 * k + 1]).isEnabled());
		}
	}

	@After
	public void stopBoard() {
		if (board != null) {
			// A delay of 0 stops the server at once, so no handler from this test keeps running
			// into the next one.
			board.server.stop(0);
		}
	}

	@Test
	public void launcherOpensTenPinButtons() throws Exception {
		store("127.0.0.1", closedPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.arduinoremote");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = start(launch);
		for (int n = 0; n < BUTTONS.length; n++) {
			Button button = activity.findViewById(BUTTONS[n]);
			// n / 2 + 3 gives the pin and the parity gives the label; for n = 3 that is "Pin 4
			// Off".
			assertEquals("Pin " + (n / 2 + 3) + (n % 2 == 0 ? " On" : " Off"), button.getText().toString());
		}
	}

	@Test
	public void settingsMenuOpensEditPreferencesAndFinishes() throws Exception {
		store("127.0.0.1", closedPort());
		MainActivity activity = start(null);
		// RoboMenu is a plain menu that the test can fill by calling the activity's own
		// onCreateOptionsMenu.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem settings = menu.getItem(0);
		assertEquals("Settings", settings.getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(settings));
		assertEquals(EditPreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startReadsPinsFromBoard() throws Exception {
		MainActivity activity = startOnBoard(4, 6);
		assertShowsBoard(activity);
	}

	@Test
	public void pinOnSwitchesBoard() throws Exception {
		MainActivity activity = startOnBoard(4, 6);
		click(activity, R.id.pin5On);
		// Pins 4 and 6 started on, and pin 5 On sets index 2, which leaves indices 1 to 3 true.
		assertArrayEquals(new boolean[] { false, true, true, true, false }, board.on);
		assertShowsBoard(activity);
	}

	@Test
	public void pinOffSwitchesBoard() throws Exception {
		MainActivity activity = startOnBoard(3, 5, 7);
		click(activity, R.id.pin5Off);
		// Pins 3, 5 and 7 are indices 0, 2 and 4; pin 5 Off clears only index 2.
		assertArrayEquals(new boolean[] { true, false, false, false, true }, board.on);
		assertShowsBoard(activity);
	}

	@Test
	public void unreachableBoardEnablesAllButtons() throws Exception {
		store("127.0.0.1", closedPort());
		MainActivity activity = start(null);
		click(activity, R.id.pin3On);
		assertFalse(activity.reply.isEmpty());
		// The reply holds some text, but none of the board's select markup, so it cannot be a
		// board page.
		assertFalse(activity.reply.contains("option value="));
		for (int id : BUTTONS) {
			assertTrue(activity.findViewById(id).isEnabled());
		}
	}
}
