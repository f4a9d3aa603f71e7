package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Recupera i parametri arrivati dall'utente e li carica nel bundle passato al sito
 * al momento del submit.
 */
class SettingsSaveListener implements View.OnClickListener {
	
	final SettingsActivity activity;

	// The radio groups to check:
	private final RadioGroup nsGroup;
	private final RadioGroup ewGroup;
	
	/**
	 * Costruttore con controlli su cui lavorare.
	 * @param radioGroupNS il gruppo di radio nord-sud
	 * @param radioGroupEW il gruppo di radio est-ovest
	 */
	SettingsSaveListener(final SettingsActivity activity, final RadioGroup radioGroupNS, final RadioGroup radioGroupEW) {
		this.activity = activity;
		this.nsGroup = radioGroupNS;
		this.ewGroup = radioGroupEW;
	}

	/**
	 * Si costruisce il bundle da ritornare all'activity principale.
	 */
	@Override
	public void onClick(View v) {
		// get selected radio button from radioGroup
		int selectedIdNS = this.nsGroup.getCheckedRadioButtonId();
		int selectedIdEW = this.ewGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		RadioButton radioButtonNS = this.activity.findViewById(selectedIdNS);
		RadioButton radioButtonEW = this.activity.findViewById(selectedIdEW);
		
		String ns = (String)radioButtonNS.getText();
		String ew = (String)radioButtonEW.getText();
		
		// controlli text:
		EditText latText = activity.findViewById(R.id.editLat); 
		EditText lonText = activity.findViewById(R.id.editLon); 
		EditText altText = activity.findViewById(R.id.editAlt); 
		
		try {
			
			// elimino i simboli di grado e di minuto che non c'entrano con il sito e li cambio con "." per il punto di separazione decimale:
			String lat = latText.getText().toString();
			if(lat.contains("°")) {
				lat = lat.replace("°", ".");
			}
			if(lat.contains("'")) {
				lat = lat.replace("'", "");
			}
			
			String lon = lonText.getText().toString();
			if(lon.contains("°")) {
				lon = lon.replace("°", ".");
			}
			if(lon.contains("'")) {
				lon = lon.replace("'", "");
			}
			
			// aggiungo i parametri al bundle (codificandoli):
			activity.params.putString("lat", URLEncoder.encode(lat, "UTF-8"));
			activity.params.putString("lon", URLEncoder.encode(lon, "UTF-8"));
			activity.params.putString("alt", URLEncoder.encode(altText.getText().toString(), "UTF-8"));
			activity.params.putString("ns", ns);
			activity.params.putString("ew", ew);
			Log.i(this.getClass().getName(), "Bundle : " + activity.params.toString());
						
			// lancio il bundle al chiamante, chiudendo questa activity:
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("POST_PARAMS", activity.params));
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			activity.finish();
		} catch(UnsupportedEncodingException uee) {
			Log.e(this.getClass().getName(), uee.getMessage());
		}
	}
}
