/*
 * Shows the sources layout and hands its radio group to a SourcesClickListener on OK; MainActivity
 * reads the chosen source from the result Intent's action and sends it as "img".
 */
package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Scelta della sorgente delle immagini.
 */
public class SourcesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sources);
		RadioGroup group = findViewById(R.id.sourcesGroup);
		findViewById(R.id.okButton).setOnClickListener(new SourcesClickListener(this, group));
	}
}
