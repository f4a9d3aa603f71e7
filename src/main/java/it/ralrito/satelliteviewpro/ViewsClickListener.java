package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Una delle opzioni è stata selezionata dall'utente.
 */
class ViewsClickListener implements View.OnClickListener {
	
	final ViewsActivity activity;
	
	// Il gruppo degli items selezionabili:
	private final RadioGroup group;
	
	/**
	 * Costruttore con la lista selezionabile.
	 */
	ViewsClickListener(final ViewsActivity ac, final RadioGroup listRadio) {
		this.activity = ac;
		this.group = listRadio;
	}

	/**
	 * Viene ritornato all'activity principale il valore scelto.
	 */
	public void onClick(View v) {
		int selectedRadio = group.getCheckedRadioButtonId();
		String selectedValue = "-l";
		switch(selectedRadio) {
			case R.id.radioNight:
				selectedValue = "-n";
				break;
			case R.id.radioSun:
				selectedValue = "-s";
				break;
			case R.id.radioMoon:
				selectedValue = "-m";
		}
		activity.setResult(Activity.RESULT_OK, new Intent(selectedValue));
		activity.finish();
	}
}
