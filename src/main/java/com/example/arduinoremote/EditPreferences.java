/*
 * Edits the four settings the app keeps as strings in the default SharedPreferences. onCreate
 * wires the two buttons first and then calls readPreferences, which fills each field from its
 * stored value or from a default. Save writes all four fields back before leaving, and Cancel
 * writes nothing. Either button then starts a new MainActivity and finishes this screen, so the
 * main screen rebuilds itself and rereads the "ip" and "port" keys it shares with this class.
 */
package com.example.arduinoremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditPreferences extends Activity {
	private Button buttonSave, buttonCancel;
	private EditText ipField, portField, wwwrootField,maxInListField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferenses);
		buttonSave = findViewById(R.id.save);
		buttonCancel = findViewById(R.id.cancel);
		ipField = findViewById(R.id.ipAdress);
		portField = findViewById(R.id.port);
		wwwrootField = findViewById(R.id.wwwroot);
		maxInListField = findViewById(R.id.maxinlist);
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View target) {
				// Saving happens before the main screen starts, and commit writes synchronously,
				// so the new MainActivity's onCreate already sees the edited values.
				EditPreferences.this.savePreferences();
				Intent myIntent = new Intent(EditPreferences.this, MainActivity.class);
				EditPreferences.this.startActivity(myIntent);
				EditPreferences.this.finish();
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View target) {
				// Nothing is written here, so the restarted main screen reads whatever was last
				// committed.
				Intent myIntent = new Intent(EditPreferences.this, MainActivity.class);
				EditPreferences.this.startActivity(myIntent);
				EditPreferences.this.finish();
			}
		});
		
		readPreferences();
	}

	/**
	 * Values are stored exactly as typed, without checks; MainActivity parses the port itself and
	 * keeps its own default when that fails.
	 */
	private void savePreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("port", portField.getText().toString());
		editor.putString("ip", ipField.getText().toString());
		editor.putString("wwwroot", wwwrootField.getText().toString());
		editor.putString("maxinlist", maxInListField.getText().toString());
		editor.commit();
	}
	/**
	 * Each field falls back to its default only when its key has never been saved.
	 */
	private void readPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String ip = preferences.getString("ip","192.168.1.30");
		String port = preferences.getString("port","88");
		String wwwroot = preferences.getString("wwwroot","");
		String maxInList = preferences.getString("maxinlist","25");
		ipField.setText(ip);
		portField.setText(port);
		wwwrootField.setText(wwwroot);	
		maxInListField.setText(maxInList);
	}
}
