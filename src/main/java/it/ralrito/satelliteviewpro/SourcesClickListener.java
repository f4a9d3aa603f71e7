/*
 * Maps the checked radio button to the matching image-source string resource, returns it as the
 * action of the result Intent, and closes the activity.
 */
package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Se l'utente preme OK da questa activity sceglie una sorgente d'immagini.
 */
class SourcesClickListener implements View.OnClickListener {
	
	final SourcesActivity activity;

	// Il gruppo degli items selezionabili:
	private final RadioGroup group;
	
	/**
	 * Costruttore con la lista selezionabile.
	 */
	SourcesClickListener(final SourcesActivity ac, final RadioGroup listRadio) {
		this.activity = ac;
		this.group = listRadio;
	}

	/**
	 * Viene ritornato all'activity principale il valore scelto.
	 */
	public void onClick(View v) {
		int selectedRadio = group.getCheckedRadioButtonId();
		// Living Earth is the default when nothing is checked or the checked id matches no case.
		String selectedValue = activity.getString(R.string.livingEarthImage);
		switch(selectedRadio) {
			case R.id.livingEarth:
				selectedValue = activity.getString(R.string.livingEarthImage);
				break;
			case R.id.nasaBlue:
				selectedValue = activity.getString(R.string.nasaBlueImage);
				break;
			case R.id.nasaVisible:
				selectedValue = activity.getString(R.string.nasaImage);
				break;
			case R.id.topoMap:
				selectedValue = activity.getString(R.string.topoMapImage);
				break;
			case R.id.cloud:
				selectedValue = activity.getString(R.string.cloudImage);
				break;
			case R.id.idCloud:
				selectedValue = activity.getString(R.string.idCloudImage);
				break;
			case R.id.waterVapour:
				selectedValue = activity.getString(R.string.waterVapourImage);
				break;
			case R.id.waterVapourRaw:
				selectedValue = activity.getString(R.string.waterVapourRawImage);
				break;
		}
		// The chosen name is carried as the Intent action. ImageLoadTask compares currentImage
		// against these same string resources to pick the source label, so the two lists must stay
		// in step.
		activity.setResult(Activity.RESULT_OK, new Intent(selectedValue));
		activity.finish();
	}
}
