/*
 * Tests the settings screen with Robolectric by opening it, reading or typing its four text
 * fields, and checking what lands in the default shared preferences. FIELDS and KEYS pair each
 * field with its preference key by index, and every helper walks them in that order, so value
 * lists are always given as ip, port, wwwroot, maxinlist. Clicking Save or Cancel must finish the
 * screen and start MainActivity, and that activity is then launched through MainActivityTest.start
 * so its network threads have finished before the test checks it.
 */
package com.example.arduinoremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditPreferencesTest {
	private static final int[] FIELDS = { R.id.ipAdress, R.id.port, R.id.wwwroot, R.id.maxinlist };
	/**
	 * Parallel to FIELDS: index n pairs a field with its key, and reordering only one of them
	 * breaks every test.
	 */
	private static final String[] KEYS = { "ip", "port", "wwwroot", "maxinlist" };

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static EditPreferences open() {
		// setup() runs the lifecycle through resume, so the fields already hold their loaded
		// values when this returns.
		return Robolectric.buildActivity(EditPreferences.class).setup().get();
	}

	private static String[] shown(EditPreferences activity) {
		String[] values = new String[FIELDS.length];
		for (int n = 0; n < FIELDS.length; n++) {
			values[n] = ((EditText) activity.findViewById(FIELDS[n])).getText().toString();
		}
		return values;
	}

	/**
	 * Needs at least FIELDS.length values, or setText indexing fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void type(EditPreferences activity, String... values) {
		for (int n = 0; n < FIELDS.length; n++) {
			((EditText) activity.findViewById(FIELDS[n])).setText(values[n]);
		}
	}

	/** Clicks the button, checks that MainActivity is started in place of this screen, and starts it. */
	private static MainActivity click(EditPreferences activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		assertTrue(activity.isFinishing());
		// The Intent recorded by the shadow is handed to MainActivityTest.start, so the returned
		// MainActivity receives the same extras the screen sent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return MainActivityTest.start(next);
	}

	private static void assertStored(String... values) {
		for (int n = 0; n < KEYS.length; n++) {
			// A key that was never written reads as null here, so passing null asserts that it
			// stays absent.
			assertEquals(KEYS[n], values[n], preferences().getString(KEYS[n], null));
		}
	}

	@Test
	public void showsStoredValuesOrDefaults() {
		// Nothing is stored yet in this test's application, so these are the defaults; the empty
		// entry is wwwroot.
		assertEquals("[192.168.1.30, 88, , 25]", Arrays.toString(shown(open())));
		preferences().edit().putString("ip", "127.0.0.1").putString("port", "8088")
				.putString("wwwroot", "/www").putString("maxinlist", "10").commit();
		assertEquals("[127.0.0.1, 8088, /www, 10]", Arrays.toString(shown(open())));
	}

	@Test
	public void saveStoresFieldsAndNewMainActivityUsesThem() throws Exception {
		// A port where nothing listens makes MainActivity's startup request fail instead of
		// reaching a real server.
		String port = MainActivityTest.closedPort();
		EditPreferences activity = open();
		type(activity, "127.0.0.1", port, "/www", "10");
		MainActivity main = click(activity, R.id.save);
		assertStored("127.0.0.1", port, "/www", "10");
		assertEquals("127.0.0.1", main.ip);
		assertEquals(Integer.parseInt(port), main.port);
	}

	@Test
	public void cancelKeepsStoredValues() throws Exception {
		String port = MainActivityTest.closedPort();
		MainActivityTest.store("127.0.0.1", port);
		EditPreferences activity = open();
		type(activity, "127.0.0.2", "1", "/other", "5");
		MainActivity main = click(activity, R.id.cancel);
		// store() wrote only ip and port, so the null values show that Cancel saved none of the
		// typed fields.
		assertStored("127.0.0.1", port, null, null);
		assertEquals(Integer.parseInt(port), main.port);
	}

	@Test
	public void portThatIsNoNumberIsSavedAndMainActivityKeeps88() throws Exception {
		EditPreferences activity = open();
		type(activity, "127.0.0.1", "abc", "", "25");
		MainActivity main = click(activity, R.id.save);
		assertStored("127.0.0.1", "abc", "", "25");
		// The text "abc" is saved as typed, but the test expects MainActivity to fall back to port
		// 88, the same default the screen shows.
		assertEquals(88, main.port);
	}
}
