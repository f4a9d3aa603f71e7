package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

/**
 * Se l'utente preme su una riga nella lista dei satelliti, vengo lanciati da qui.
 */
class SatelliteClickListener implements AdapterView.OnItemClickListener {
	
	final SatelliteListActivity activity;
	
	/**
	 * Costruttore con l'activity della lista selezionabile.
	 */
	SatelliteClickListener(final SatelliteListActivity ac) {
		this.activity = ac;
	}

	/**
	 * Viene ritornato all'activity principale il valore (tipicamente un identificativo satellitare)
	 * selezionato dall'utente.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		String selectedValue = (String) parent.getAdapter().getItem(position);
		activity.setResult(Activity.RESULT_OK, new Intent(selectedValue));
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		activity.finish();
	}
	
}
