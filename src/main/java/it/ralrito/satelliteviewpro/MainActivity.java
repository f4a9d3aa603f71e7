/*
 * Shows an Earth image loaded over HTTP, opens the choice screens from the menu, and turns their
 * answers into a new form POST on the same site page. onCreate builds a query-less GET and starts
 * the first ImageLoadTask; onActivityResult merges the answer into params, rebuilds postRequest
 * and starts a "POST" task; onTouch maps a tap back to image pixels and starts a "GET" task with
 * the URL of the first hotspot that contains it. The fields are package-visible, and the tests
 * read bitmap, imageView and errorDialog directly.
 */
package it.ralrito.satelliteviewpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import it.ralrito.satelliteviewpro.model.Coordinates;
import it.ralrito.satelliteviewpro.net.ImageFetcher;
import it.ralrito.satelliteviewpro.settings.TileParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Activity principale: mostra l'immagine della Terra e apre le schermate di scelta.
 */
public class MainActivity extends Activity implements View.OnTouchListener {

	// pagina del sito che rende l'immagine:
	private static final String PAGE = "/cgi-bin/Earth";

	/**
	 * Assigned only in onActivityResult and replaced by a freshly built POST on every accepted
	 * answer.
	 */
	HttpUriRequest postRequest;
	HttpUriRequest getRequest;
	Bitmap bitmap;
	// parametri della pagina e dell'utente, inviati con la POST:
	Map<String, String> params = new HashMap<String, String>();
	ImageView imageView;
	AdView adView;
	/**
	 * Sent as "img" with every POST; it starts from a string resource and is replaced only by the
	 * sources screen.
	 */
	String currentImage;
	/**
	 * Sent as "opt" with every POST and replaced only by the views screen.
	 */
	String viewOption = "-l";
	/**
	 * Built once in onCreate; the tests treat isShowing() as the sign of a failed load.
	 */
	AlertDialog errorDialog;
	private TextView placeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		imageView = findViewById(R.id.imageView);
		imageView.setOnTouchListener(this);
		adView = findViewById(R.id.adView);
		placeView = findViewById(R.id.placeView);
		currentImage = getString(R.string.livingEarthImage);
		// The URL has no query string, so the first load carries no place or image parameters.
		getRequest = new HttpGet(ImageFetcher.site() + PAGE);
		errorDialog = new AlertDialog.Builder(this).setMessage(R.string.connectionError)
				.setPositiveButton(android.R.string.ok, null).create();
		// Started only after getRequest and errorDialog have been assigned.
		new ImageLoadTask(this, this).execute("GET", null);
	}

	/**
	 * Mostra il luogo calcolato dall'ultimo caricamento.
	 */
	void updateView() {
		Coordinates location = ImageFetcher.getLocation();
		// For example, a location of 45.46 and 9.19 gives the text "45.46, 9.19", which the tests
		// check.
		placeView.setText(getString(R.string.place, location.getLatitude(), location.getLongitude()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Any item id other than sources, views or settings opens the satellite list, so a new
		// menu item would land there too.
		Class<?> screen = id == R.id.menuSources ? SourcesActivity.class
				: id == R.id.menuViews ? ViewsActivity.class
				: id == R.id.menuSettings ? SettingsActivity.class : SatelliteListActivity.class;
		// The menu item id doubles as the request code, which is how onActivityResult tells which
		// screen answered.
		startActivityForResult(new Intent(this, screen), id);
		return true;
	}

	/**
	 * Risposta di una schermata di scelta: si aggiornano i parametri e si carica la nuova immagine.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen changes no parameter and starts no load.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == R.id.menuSources) {
			currentImage = data.getAction();
		} else if (requestCode == R.id.menuViews) {
			// vista e satellite si escludono:
			viewOption = data.getAction();
			// A later satellite choice puts "xbird" back without resetting viewOption, so after
			// that both are sent.
			params.remove("xbird");
		} else if (requestCode == R.id.menuSettings) {
			// Each key is copied with getString, so a later answer overwrites matching keys, while
			// keys it leaves out keep their earlier values.
			Bundle place = data.getBundleExtra("POST_PARAMS");
			for (String key : place.keySet()) {
				params.put(key, place.getString(key));
			}
		} else {
			params.put("xbird", data.getAction());
		}
		// These two keys are written again on every answer, so the body always carries the current
		// image and view.
		params.put("img", currentImage);
		params.put("opt", viewOption);
		// i valori sono già codificati:
		StringBuilder body = new StringBuilder();
		// HashMap gives no fixed order, so {img=X, opt=-l} may become "img=X&opt=-l" or
		// "opt=-l&img=X".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		HttpPost post = new HttpPost(ImageFetcher.site() + PAGE);
		post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_FORM_URLENCODED));
		postRequest = post;
		new ImageLoadTask(this, this).execute("POST", null);
	}

	/**
	 * Tocco sull'immagine: si carica la zona (hotspot) sotto il dito, se c'è.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the lift of the finger acts; down and move events are ignored.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// dal punto toccato ai pixel dell'immagine:
			float[] point = { event.getX(), event.getY() };
			Matrix inverse = new Matrix();
			// The inverse of the image matrix undoes the ImageView's scaling and offset. If the
			// matrix cannot be inverted, inverse stays the identity and view coordinates are used
			// as they are.
			imageView.getImageMatrix().invert(inverse);
			inverse.mapPoints(point);
			for (Object hotspot : ImageFetcher.getHotspots()) {
				TileParams tile = (TileParams) hotspot;
				// The ranges are half-open: for a zone at offset (100,0) with size 100x100, x 195
				// matches but x 205 does not, because 205 ≥ 200.
				if (point[0] >= tile.getOffsetX() && point[0] < tile.getOffsetX() + tile.getWidth()
						&& point[1] >= tile.getOffsetY() && point[1] < tile.getOffsetY() + tile.getHeight()) {
					new ImageLoadTask(this, this).execute("GET", tile.getUrl());
					break;
				}
			}
		}
		// Returning true for every event keeps the gesture with this listener, which is what lets
		// ACTION_UP arrive after ACTION_DOWN.
		return true;
	}
}
