/*
 * Shows the views layout and hands its radio group to a ViewsClickListener on OK; MainActivity
 * takes the result Intent's action as the new "opt" and drops any satellite choice.
 */
package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Scelta della vista: lato notturno, dal Sole, dalla Luna.
 */
public class ViewsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views);
		RadioGroup group = findViewById(R.id.viewsGroup);
		findViewById(R.id.okButton).setOnClickListener(new ViewsClickListener(this, group));
	}
}
