/*
 * Robolectric tests that drive MainActivity against the local ImageSite server and check the
 * resulting toasts, place text and ImageFetcher's location. launch builds the activity and waits
 * for its first load; open clicks a menu item, keeps the started Intent in request and builds that
 * screen; answer sends the screen's result back and waits again. Calls must go open, then the
 * screen interactions, then answer, because answer reuses the Intent that open stored. waitForLoad
 * detects the end of a load by a new toast or the error dialog.
 */
package it.ralrito.satelliteviewpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import it.ralrito.satelliteviewpro.net.ImageFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.ImageSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by open and read by answer, so each answer must follow the open for the same screen.
	 */
	private Intent request;

	@Before
	public void startSite() throws Exception {
		// Runs before each test; it starts the server only once but always resets the site
		// property, which undoes the change made in failedLoadShowsError.
		ImageSite.start();
	}

	/** Avvia l'app e attende il primo caricamento. */
	private static MainActivity launch() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoad(activity, 0);
		return activity;
	}

	/** Attende la fine di un caricamento: un nuovo toast o il dialogo d'errore. */
	private static void waitForLoad(MainActivity activity, int toasts) throws InterruptedException {
		// Polls up to 300 times at 20 ms, about 6 seconds. It stops as soon as the toast count
		// moves off the given value or the dialog shows, and it never fails by itself, so a
		// timeout surfaces only in the later assertions.
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts && !activity.errorDialog.isShowing(); i++) {
			Thread.sleep(20);
			// Idling the main looper runs callbacks posted from the background load, which is
			// where toasts and the dialog appear.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		String place = ((TextView) activity.findViewById(R.id.placeView)).getText().toString();
		String toast = ShadowToast.getTextOfLatestToast();
		// Checks that the view shows exactly the bitmap object kept in the field, not a copy.
		assertSame(activity.bitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
		// With no parameters, ImageSite falls back to 45.46 and 9.19.
		assertEquals("45.46, 9.19", place);
		assertTrue(toast, toast.contains("Living Earth") && toast.contains("Latitude: 45.46"));
		System.out.println("Screen: place " + place + ", picture " + activity.bitmap.getWidth() + "x"
				+ activity.bitmap.getHeight() + "\nToast: " + toast);
	}

	/** Apre una schermata dal menu dell'activity principale. */
	private <T extends Activity> T open(MainActivity main, int item, Class<T> screen) {
		shadowOf(main).clickMenuItem(item);
		// Consumes the started Intent, which also checks that the menu item used
		// startActivityForResult.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), request.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, request).setup().get();
		// Robolectric non segue il fuoco da solo: gli si passa quello della schermata
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		return activity;
	}

	/** Consegna la risposta della schermata all'activity principale e attende il caricamento; ritorna il toast. */
	private String answer(MainActivity main, Activity screen) throws InterruptedException {
		// OK must have finished the screen; otherwise it returned no result.
		assertTrue(screen.isFinishing());
		// Taken before delivery, so waitForLoad waits for the toast of this new load.
		int toasts = ShadowToast.shownToastCount();
		// receiveResult matches the stored Intent to its request code, so onActivityResult takes
		// the branch for this screen.
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitForLoad(main, toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sceglie un'opzione di una schermata a radio; ritorna il toast del nuovo caricamento. */
	private String pick(int item, Class<? extends Activity> screenClass, int radio) throws InterruptedException {
		MainActivity main = launch();
		Activity screen = open(main, item, screenClass);
		screen.findViewById(radio).performClick();
		screen.findViewById(R.id.okButton).performClick();
		return answer(main, screen);
	}

	@Test
	public void sourceIsCredited() throws Exception {
		assertTrue(pick(R.id.menuSources, SourcesActivity.class, R.id.nasaBlue).contains("Powered by: NASA Blue Marble"));
	}

	@Test
	public void nightSideView() throws Exception {
		assertTrue(pick(R.id.menuViews, ViewsActivity.class, R.id.radioNight).contains("Night side"));
	}

	private String setPlace(MainActivity main, String lat, String lon) throws InterruptedException {
		SettingsActivity screen = open(main, R.id.menuSettings, SettingsActivity.class);
		((EditText) screen.findViewById(R.id.editLat)).setText(lat);
		screen.findViewById(R.id.radioSouth).performClick();
		((EditText) screen.findViewById(R.id.editLon)).setText(lon);
		screen.findViewById(R.id.radioWest).performClick();
		((EditText) screen.findViewById(R.id.editAlt)).setText("1000");
		screen.findViewById(R.id.okButton).performClick();
		return answer(main, screen);
	}

	@Test
	public void placeSouthWest() throws Exception {
		// Expects the degree-minute text "45°30'" to arrive as 45.30, and the South and West
		// radios to make both stored coordinates negative.
		String toast = setPlace(launch(), "45°30'", "10");
		assertTrue(toast, toast.contains("Altitude: 1000\nLatitude: 45.30\nLongitude: 10.00\nN/S: South\nE/W: West"));
		assertEquals(-45.3, ImageFetcher.getLocation().getLatitude(), 1e-9);
		assertEquals(-10, ImageFetcher.getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void satelliteIsNamed() throws Exception {
		MainActivity main = launch();
		SatelliteListActivity screen = open(main, R.id.menuSatellites, SatelliteListActivity.class);
		// Position 1 of the satellites list is expected to produce "Satellite: Hubble".
		shadowOf(screen.getListView()).performItemClick(1);
		assertTrue(answer(main, screen).contains("Satellite: Hubble"));
	}

	/** Tocca l'immagine nel punto dato in pixel dell'immagine. */
	private static void tap(MainActivity main, float x, float y) {
		float[] point = { x, y };
		// Applies the image matrix forward, the reverse of onTouch, so the tap lands on the given
		// image pixel whatever the scaling.
		main.imageView.getImageMatrix().mapPoints(point);
		// Sends DOWN first so the listener keeps the gesture, then UP, which is the event onTouch
		// acts on.
		main.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		main.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point[0], point[1], 0));
	}

	@Test
	public void tapLoadsTile() throws Exception {
		MainActivity main = launch();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// vicino all'angolo della zona nord, fuori da ogni zona e dentro quella nord:
		tap(main, 205, 95);
		// A tap that misses every zone must not lead to any dialog.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		tap(main, 195, 95);
		// The launch already produced one toast, so this waits for a second one.
		waitForLoad(main, 1);
		// The north zone's link adds 10 to the latitude: 45.46 becomes 55.46.
		assertEquals(55.46, ImageFetcher.getLocation().getLatitude(), 1e-9);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Latitude: 55.46"));
	}

	@Test
	public void failedLoadShowsError() throws Exception {
		MainActivity main = launch();
		// An empty latitude is expected to make the load fail and show the error dialog.
		setPlace(main, "", "10");
		assertTrue(main.errorDialog.isShowing());
		// Points the app at a loopback port where the test expects no server, so the next launch's
		// first GET cannot connect.
		System.setProperty("satelliteview.site", "http://127.0.0.1:1");
		main = launch();
		assertTrue(main.errorDialog.isShowing());
		// Only the first successful launch showed a toast; neither failed load adds one.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
