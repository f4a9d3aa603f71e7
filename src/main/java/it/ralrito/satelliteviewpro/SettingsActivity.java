package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Impostazione del luogo: latitudine, longitudine, altitudine, N/S, E/W.
 */
public class SettingsActivity extends Activity {

	// parametri del luogo, ritornati all'activity principale:
	final Bundle params = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findViewById(R.id.okButton).setOnClickListener(new SettingsSaveListener(this,
				findViewById(R.id.groupNS), findViewById(R.id.groupEW)));
	}
}
