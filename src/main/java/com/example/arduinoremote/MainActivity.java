/*
 * Remote control for five output pins, numbered 3 to 7, over plain HTTP GET. Each pin has an On
 * and an Off button, and whichever button is disabled shows the pin's current state. A click flips
 * that pair and sends the state of every pin as a query string. A worker thread fetches the page,
 * and its reply is then used to re-enable all ten buttons and disable those matching the options
 * the page marks selected. Settings come from SharedPreferences in onCreate, and both menu actions
 * end this activity.
 */
package com.example.arduinoremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button pin3On, pin3Off, pin4On, pin4Off, pin5On, pin5Off, pin6On, pin6Off, pin7On,
			pin7Off;
	private static final int SETTINGS = 5;
	private static final int EXIT = 17;
	/**
	 * Both ip and port are replaced in onCreate from preferences; port keeps 88 when the stored
	 * text is not a valid int.
	 */
	String ip = "192.168.1.30";
	int port = 88;
	/**
	 * The worker thread writes the last raw response here; nothing shown reads it.
	 */
	String reply = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pin3On = findViewById(R.id.pin3On);
		pin3Off = findViewById(R.id.pin3Off);
		pin4On = findViewById(R.id.pin4On);
		pin4Off = findViewById(R.id.pin4Off);
		pin5On = findViewById(R.id.pin5On);
		pin5Off = findViewById(R.id.pin5Off);
		pin6On = findViewById(R.id.pin6On);
		pin6Off = findViewById(R.id.pin6Off);
		pin7On = findViewById(R.id.pin7On);
		pin7Off = findViewById(R.id.pin7Off);

		pin3On.setOnClickListener(this);
		pin3Off.setOnClickListener(this);
		pin4On.setOnClickListener(this);
		pin4Off.setOnClickListener(this);
		pin5On.setOnClickListener(this);
		pin5Off.setOnClickListener(this);
		pin6On.setOnClickListener(this);
		pin6Off.setOnClickListener(this);
		pin7On.setOnClickListener(this);
		pin7Off.setOnClickListener(this);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		ip = preferences.getString("ip", "192.168.1.30");
		String portString = preferences.getString("port", "88");
		// On a parse failure the exception is ignored and port keeps its previous value.
		try {
			port = Integer.parseInt(portString);
		} catch (Exception e) {
		}
		// read pins buttons states.
		sendCommandInThread("");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SETTINGS, 0, "Settings");
		menu.add(0, EXIT, 0, "Exit");
		return true;
	}

	/**
	 * A pin counts as on when its On button is disabled, and query keys 0 to 4 stand for pins 3 to
	 * 7. For example, with only pin 3 on, the result is "/?0=1&1=0&2=0&3=0&4=0".
	 */
	String createParmString() {
		StringBuilder s = new StringBuilder();
		s.append("/?");

		if (pin3On.isEnabled()) {
			s.append("0=0");
		} else {
			s.append("0=1");
		}
		s.append("&");
		if (pin4On.isEnabled()) {
			s.append("1=0");
		} else {
			s.append("1=1");
		}
		s.append("&");
		if (pin5On.isEnabled()) {
			s.append("2=0");
		} else {
			s.append("2=1");
		}
		s.append("&");
		if (pin6On.isEnabled()) {
			s.append("3=0");
		} else {
			s.append("3=1");
		}
		s.append("&");
		if (pin7On.isEnabled()) {
			s.append("4=0");
		} else {
			s.append("4=1");
		}
		return s.toString();
	}

	/**
	 * Only the clicked pair is flipped, but the request carries all five pins' states. The
	 * disabled buttons stay disabled until the reply's handler re-enables them.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(pin3On)) {
			pin3On.setEnabled(false);
			pin3Off.setEnabled(true);
		}
		if (v.equals(pin3Off)) {
			pin3On.setEnabled(true);
			pin3Off.setEnabled(false);
		}
		if (v.equals(pin4On)) {
			pin4On.setEnabled(false);
			pin4Off.setEnabled(true);
		}
		if (v.equals(pin4Off)) {
			pin4On.setEnabled(true);
			pin4Off.setEnabled(false);
		}
		if (v.equals(pin5On)) {
			pin5On.setEnabled(false);
			pin5Off.setEnabled(true);
		}
		if (v.equals(pin5Off)) {
			pin5On.setEnabled(true);
			pin5Off.setEnabled(false);
		}
		if (v.equals(pin6On)) {
			pin6On.setEnabled(false);
			pin6Off.setEnabled(true);
		}
		if (v.equals(pin6Off)) {
			pin6On.setEnabled(true);
			pin6Off.setEnabled(false);
		}
		if (v.equals(pin7On)) {
			pin7On.setEnabled(false);
			pin7Off.setEnabled(true);
		}
		if (v.equals(pin7Off)) {
			pin7On.setEnabled(true);
			pin7Off.setEnabled(false);
		}
		sendCommandInThread(createParmString());
	}

	private void sendCommandInThread(final String params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsed from this local, since another click's thread may overwrite the field.
				final String received = sendCommand(params);
				reply = received;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This runnable is posted before any of the disables below, and runnables
						// posted from one thread run on the UI thread in posting order, so the
						// disables from the reply take effect last.
						pin3On.setEnabled(true);
						pin3Off.setEnabled(true);
						pin4On.setEnabled(true);
						pin4Off.setEnabled(true);
						pin5On.setEnabled(true);
						pin5Off.setEnabled(true);
						pin6On.setEnabled(true);
						pin6Off.setEnabled(true);
						pin7On.setEnabled(true);
						pin7Off.setEnabled(true);

					}
				});

				// Segment 0 is the text before the first option. Segments 1 to 10 map in pairs to
				// pins 3 to 7: an odd n disables that pin's Off button (pin off) and an even n
				// disables its On button (pin on). For example, n = 4 gives pin 3 + (4-1)/2 = 4
				// and disables pin4On. Segments past 10 are ignored, and a reply with no options
				// leaves every button enabled.
				String[] list = received.split("option value=");
				for (int n = 1; n < list.length; n++) {
					if (list[n].contains("selected")) {
						Log.v("test", "Reply " + n + ": selected\n");
						switch (n) {
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin3Off.setEnabled(false);
								}
							});
							break;
						case 2:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin3On.setEnabled(false);
								}
							});
							break;
						case 3:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin4Off.setEnabled(false);
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin4On.setEnabled(false);
								}
							});
							break;
						case 5:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin5Off.setEnabled(false);
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin5On.setEnabled(false);
								}
							});
							break;
						case 7:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin6Off.setEnabled(false);
								}
							});
							break;
						case 8:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin6On.setEnabled(false);
								}
							});
							break;
						case 9:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin7Off.setEnabled(false);
								}
							});
							break;
						case 10:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pin7On.setEnabled(false);
								}
							});
							break;
						}
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case EXIT:
			// System.exit ends the whole process right after finishing this activity.
			finish();
			System.exit(0);
			break;
		case SETTINGS:
			// This activity finishes, and EditPreferences starts a fresh one on Save or Cancel, so
			// onCreate rereads the settings.
			Intent myIntent = new Intent(MainActivity.this, EditPreferences.class);
			MainActivity.this.startActivity(myIntent);
			MainActivity.this.finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	private String sendCommand(String params) {
		StringBuilder content = new StringBuilder();
		// This string is used only for the log line; the request URL is built from its parts, with
		// params as the path and query.
		String urlString =   "http://" + ip + ":" + port + params;
		Log.v("test", "Send Command:" + urlString);
		URL url;
		try {
			url = new URL("http", ip, port, params);
		} catch (Exception e) {
			Log.v("test", "URL:" + e.getMessage());
			Log.v("test", "URL:" + e);
			// On failure the exception message, or "null" where it has none, is returned in place
			// of page text.
			return String.valueOf(e.getMessage());
		}
		InputStreamReader inputReader;
		try {
			inputReader = new InputStreamReader(url.openStream());
		} catch (Exception e) {
			Log.v("test", "InputStreamReader:" + e.getMessage());
			Log.v("test", "InputStreamReader:" + e);
			return String.valueOf(e.getMessage());
		}
		BufferedReader in;
		try {
			in = new BufferedReader(inputReader);
			String str;
			// Each line is kept with a trailing newline. A read error partway through is only
			// logged, and whatever was read so far is returned.
			while ((str = in.readLine()) != null) {
				content.append(str + "\n");
			}
			in.close();
		} catch (MalformedURLException e) {
			Log.v("test", "MalformedURLException:" + e.getMessage());
		} catch (IOException e) {
			Log.v("test", "IOException:" + e.getMessage());
		} finally {
			// Closing the reader here also covers a read that failed before in.close() was
			// reached.
			try {
				inputReader.close();
			} catch (IOException e) {
			}
		}

		return content.toString();

	}

}
