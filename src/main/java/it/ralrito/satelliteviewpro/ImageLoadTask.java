/*
 * Downloads a new satellite image on a background thread and then refreshes the main screen.
 * onPreExecute shows a progress dialog, doInBackground hands its string arguments to loadImage,
 * and onPostExecute passes the outcome to showResult on the UI thread. All data moves through
 * fields of the shared MainActivity: loadImage reads its requests and params and stores the
 * decoded bitmap, and showResult reads bitmap, params, currentImage and viewOption. On success the
 * image is shown, the view is updated and a summary toast appears; on failure the activity's error
 * dialog is shown.
 */
package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.d_2;

import it.ralrito.satelliteviewpro.net.ImageFetcher;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class ImageLoadTask extends AsyncTask<String, Integer, Boolean> {
	
	/**
	 * Source of the prepared requests and the params map, and target of the result: loadImage
	 * writes bitmap on the worker thread and showResult reads it later on the UI thread.
	 */
	final MainActivity activity;
	private ProgressDialog progressDialog;

	/**
	 * Costruttore.
	 */
	public ImageLoadTask(MainActivity ac, Activity ctx) {
		this.activity = ac;
		// The dialog is built on the separate ctx argument, not on the MainActivity reference.
		progressDialog = new ProgressDialog(ctx);
	}
	
	/**
	 * Tentativo di caricamento della nuova immagine.
	 */
	protected Boolean loadImage(String... params) {
		// The first argument picks the request: "POST" uses activity.postRequest; otherwise a
		// non-null second argument becomes a GET to site() plus that path, else
		// activity.getRequest is used. Unless the first argument is "POST", callers must pass at
		// least two arguments, and this lookup runs outside the try block.
		HttpUriRequest request = "POST".equals(params[0]) ? activity.postRequest : 
			( params[1] != null ? new HttpGet(ImageFetcher.site() + params[1]) : activity.getRequest); 
		try {
			// Besides returning the bitmap, fetch writes the page's form values into
			// activity.params, so later requests and the toast see them.
			activity.bitmap = ImageFetcher.fetch(request, activity.params);
			return true;
		} catch (Exception ex) {
			// Any failure, such as a network or parse error, is only logged, and the false result
			// makes showResult open the error dialog.
			Log.e(this.getClass().getName(), ex.toString());
			return false;
		}
	}
	
	/**
	 * Aggiornamento async interfaccia utente.
	 * @param result
	 */
	protected void showResult(Boolean result) {
		if(result) {
			activity.imageView.setImageBitmap(activity.bitmap);
			activity.updateView();
			
			// richiedo banner pubblicitario:
			activity.adView.a(new d_2().a());
			
			// con una toast mostro le informazioni su sorgente dell'immagine, parametri impostati dall'utente:
			StringBuilder stringBuilder = new StringBuilder();
			// The toast text is a "powered by" source line, then a view line, then one line for
			// each coordinate setting that is present.
			stringBuilder.append(activity.getText(R.string.poweredByLabel)).append(": ");
			// Informazioni sorgente:
			stringBuilder.append(activity.getText(R.string.livingEarthImage).equals(activity.currentImage) ? activity.getText(R.string.livingEarthSource) 	: 
								 activity.getText(R.string.nasaBlueImage).equals(activity.currentImage) ? 	activity.getText(R.string.nasaBlueSource) 		: 
								 activity.getText(R.string.nasaImage).equals(activity.currentImage) ? 		activity.getText(R.string.nasaSource) 			: 
								 activity.getText(R.string.topoMapImage).equals(activity.currentImage) ? 	activity.getText(R.string.topoMapSource) 		: 
								 activity.getText(R.string.cloudImage).equals(activity.currentImage) ? 		activity.getText(R.string.cloudSource) 			: 
								 activity.getText(R.string.idCloudImage).equals(activity.currentImage) ? 	activity.getText(R.string.irCloudSource) 		: 
								 activity.getText(R.string.waterVapourImage).equals(activity.currentImage) ? activity.getText(R.string.waterSource) 			: 
								 activity.getText(R.string.waterVapourRawImage).equals(activity.currentImage) ? activity.getText(R.string.waterRawSource) 	: activity.getText(R.string.livingEarthSource));
			// If params contains "xbird", the satellite value is shown; otherwise viewOption "-n",
			// "-m" or "-s" selects the night, moon or sun label, and any other value also falls
			// back to the sun label.
			stringBuilder.append("\n");
			// Informazioni sulla vista scelta:
			if(activity.params.containsKey("xbird")) {
				// un satellite, valorizza il parametro:
				stringBuilder.append(activity.getText(R.string.satelliteSelect));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("xbird"));
				stringBuilder.append("\n");
			} else {
				// Notturna/Sole/Luna:
				stringBuilder.append( "-n".equals(activity.viewOption) ? activity.getText(R.string.nightSideView)   : 
								      "-m".equals(activity.viewOption) ? activity.getText(R.string.moonView) 	   : 
								      "-s".equals(activity.viewOption) ? activity.getText(R.string.sunView) 	   : activity.getText(R.string.sunView));
				stringBuilder.append("\n");
			}
			// altitudine:
			if(activity.params.containsKey("alt")) {
				// Altitude, latitude, longitude, N-S and E-W lines are added only when their key
				// is present, always in this order, and each value is printed exactly as stored in
				// params.
				stringBuilder.append(activity.getText(R.string.altitude));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("alt"));
				stringBuilder.append("\n");
			}
			// latitudine:
			if(activity.params.containsKey("lat")) {
				stringBuilder.append(activity.getText(R.string.latitude));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("lat"));
				stringBuilder.append("\n");
			}
			// longitudine:
			if(activity.params.containsKey("lon")) {
				stringBuilder.append(activity.getText(R.string.longitude));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("lon"));
				stringBuilder.append("\n");
			}
			// N - S:
			if(activity.params.containsKey("ns")) {
				stringBuilder.append(activity.getText(R.string.directionNS));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("ns"));
				stringBuilder.append("\n");
			}
			// E - W:
			if(activity.params.containsKey("ew")) {
				stringBuilder.append(activity.getText(R.string.directionEW));
				stringBuilder.append(": ");
				stringBuilder.append(activity.params.get("ew"));
				stringBuilder.append("\n");
			}

			Toast.makeText(activity, stringBuilder.toString(), Toast.LENGTH_LONG).show();
		}
		// The progress dialog is dismissed on both outcomes and before the error dialog opens.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(!result) {
			activity.errorDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(String... request) {
		// Runs on the worker thread, so loadImage must not touch any views.
		return loadImage(request);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread, which is why all view and dialog updates live in showResult.
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown before the background work starts and is closed in showResult.
		progressDialog.setMessage(activity.getText(R.string.connectionWait));
		progressDialog.show();
	}

}
