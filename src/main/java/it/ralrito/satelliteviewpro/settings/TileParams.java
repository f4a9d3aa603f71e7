/*
 * One clickable zone of the image, in image pixels, that MainActivity.onTouch tests a tap against
 * before loading url. Nothing here checks the size, so a zone with zero or negative width or
 * height can never be hit.
 */
package it.ralrito.satelliteviewpro.settings;

/**
 * Zona (hotspot) dell'immagine, in pixel dell'immagine, con la URL che carica quella porzione.
 */
public class TileParams {

	private int width;

	private int height;

	private int offsetX;

	private int offsetY;

	private String url;


	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getOffsetX() {
		return offsetX;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	public int getOffsetY() {
		return offsetY;
	}
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
