package it.ralrito.satelliteviewpro.settings;

/**
 * Coppia di valori: ImageFetcher vi tiene i link di zoom "in" e "out" della pagina.
 */
public class Credentials {

	private String zoomIn;

	private String zoomOut;


	public void setZoomIn(String zoomIn) {
		this.zoomIn = zoomIn;
	}
	public void setZoomOut(String zoomOut) {
		this.zoomOut = zoomOut;
	}
}
