package it.ralrito.satelliteviewpro;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lista dei satelliti da cui guardare la Terra.
 */
public class SatelliteListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.satellites)));
		getListView().setOnItemClickListener(new SatelliteClickListener(this));
		// il listener nasconde la tastiera della vista col fuoco:
		getListView().setFocusableInTouchMode(true);
		getListView().requestFocus();
	}
}
