/*
 * Fetches the image site's HTML page, parses it as XML and copies its input, select and textarea
 * values into the caller's params map. It also derives signed coordinates from the user's
 * settings, collects rectangular clickable areas and zoom links, and finally downloads and decodes
 * the image named by the first img tag. Every piece of state is static: httpClient exists only
 * while one fetch runs, while location, zoomLinks and hotspots keep the latest results for
 * getLocation and getHotspots. Those getters reflect only what the most recent fetch call
 * produced.
 */
package it.ralrito.satelliteviewpro.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import it.ralrito.satelliteviewpro.model.Coordinates;
import it.ralrito.satelliteviewpro.settings.Credentials;
import it.ralrito.satelliteviewpro.settings.TileParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageFetcher {
	
	/**
	 * Created at the start of each fetch and shut down and nulled in finally, so open and
	 * fetchBitmap work only inside fetch.
	 */
	private static DefaultHttpClient 
		httpClient = null;
	
	/**
	 * Null until the first fetch, then replaced at every call. A fetch that fails midway can leave
	 * it at 0,0 or with only the latitude set.
	 */
	private static Coordinates location = null;
	/**
	 * Replaced only when the page has at least one a tag; otherwise the previous links remain.
	 */
	private static Credentials zoomLinks;
	/**
	 * Cleared and refilled on each fetch that gets as far as the area tags.
	 */
	private static List hotspots = new ArrayList();

	/**
	 * Indirizzo del sito delle immagini; la proprietà di sistema "satelliteview.site" lo cambia (es. un sito locale).
	 */
	public static String site() {
		// Prefix for every relative path, such as the img src here and the GET path built in
		// ImageLoadTask.
		return System.getProperty("satelliteview.site", "http://www.fourmilab.ch");
	}
	
	@SuppressWarnings("unchecked")
	public static Bitmap fetch(HttpUriRequest request, Map params) throws Exception {
		httpClient = new DefaultHttpClient();
		location = new Coordinates();
		InputStream inputStream = null;
		try {
			// popolamento tramite xml
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder(); 
			inputStream = open(request); 
			// The request is reopened until a non-null stream comes back; exceptions from execute
			// are not retried and propagate instead.
			while (null == inputStream) {
				inputStream = open(request);
			}
			Document document = builder.parse(inputStream);
			// immagine ottenuta, da interpretare per ricavare i parametri POST successivi:
			NodeList imgList = document.getElementsByTagName("img");
			// With no img tag, src is empty and the final image request goes to the bare site
			// address.
			String src = imgList.item(0) != null ? imgList.item(0).getAttributes().getNamedItem("src").getNodeValue() : "";
			NodeList nodeList = document.getElementsByTagName("input");
			// elenco dei valori da postare al server:
			for(int k=0; k<nodeList.getLength(); k++) {
				// Each named input puts its value (empty if the value attribute is missing) into
				// params, so a later input with the same name overwrites an earlier one.
				Node namedItem = nodeList.item(k).getAttributes().getNamedItem("name");
				String expression = namedItem != null ? namedItem.getNodeValue() : "";
				Node valueItem = nodeList.item(k).getAttributes().getNamedItem("value");
				String value = valueItem != null ? valueItem.getNodeValue() : "";
				if(!"".equals(expression)) {
					params.put(expression, value);
				}
			}
			// elenco dei rimanenti parametri (valori settati dall'utente):
			String latValue = (String)params.get("lat");
			// The lat and lon keys must already be in params, or the call fails. The replacement
			// is textual: "45°30'" becomes "45.30'" and then "45.30", which parses as 45.3.
			if(latValue.contains("°")) {
				latValue = latValue.replace("°", ".");
			}
			if(latValue.contains("'")) {
				latValue = latValue.replace("'", "");
			}
			String lonValue = (String)params.get("lon");
			if(lonValue.contains("°")) {
				lonValue = lonValue.replace("°", ".");
			}
			if(lonValue.contains("'")) {
				lonValue = lonValue.replace("'", "");
			}
			String ns = (String)params.get("ns");
			String ew = (String)params.get("ew");
			// Only the exact labels "South" and "West" flip the sign, so 45.3 with "South" becomes
			// -45.3.
			if("South".equals(ns)) {
				location.setLatitude(Double.parseDouble(latValue) * -1);
			} else {
				location.setLatitude(Double.parseDouble(latValue));
			}
			if("West".equals(ew)) {
				location.setLongitude(Double.parseDouble(lonValue) * -1);
			} else {
				location.setLongitude(Double.parseDouble(lonValue));
			}
			
			
			// select:
			NodeList selectList = document.getElementsByTagName("select");
			String expSelect;
			// For each select, the first child whose trimmed text is non-empty supplies the value
			// stored under the select's name, or under "" when it has no name.
			for(int c=0; c<selectList.getLength(); c++) {
				Node expSelNode = selectList.item(c).getAttributes().getNamedItem("name");
				expSelect = expSelNode != null ? expSelNode.getNodeValue() : "";
				NodeList nodeSelect = selectList.item(c).getChildNodes();
				String valueSelect = "";
				for(int l=0; l<nodeSelect.getLength(); l++) {
					valueSelect = (nodeSelect.item(l).getFirstChild() != null ? nodeSelect.item(l).getFirstChild().getNodeValue() : null);
					valueSelect = (valueSelect != null ? valueSelect.trim() : "");
					if("\n".equals(valueSelect) || "".equals(valueSelect)) {
						continue;
					}
					params.put(expSelect, valueSelect);
					break;
				}
			} // fine elenco select
			
			// fonti hotspots:
			hotspots.clear();
			NodeList areaList = document.getElementsByTagName("area");
			for(int a=0; a<areaList.getLength(); a++) {
				Node areaNode = areaList.item(a).getAttributes().getNamedItem("coords");
				String coords[] = areaNode != null ? areaNode.getNodeValue().split(",") : new String[] {};
				// Areas with fewer than four comma-separated numbers are skipped. The first four
				// values are stored in order as width, height, offsetX and offsetY, and are not
				// trimmed, so "10, 20" makes parseInt fail and the whole fetch fails.
				if(coords.length < 4) {
					continue; // zona senza rettangolo (es. cerchio): non si può toccare
				}
				TileParams tile = new TileParams();
				tile.setWidth(Integer.parseInt(coords[0]));
				tile.setHeight(Integer.parseInt(coords[1]));
				tile.setOffsetX(Integer.parseInt(coords[2]));
				tile.setOffsetY(Integer.parseInt(coords[3]));
				
				Node areaHref = areaList.item(a).getAttributes().getNamedItem("href"); 
				tile.setUrl(areaHref != null ? areaHref.getNodeValue() : "");
				hotspots.add(tile);
			}
			
			// text area:
			NodeList textAreaList = document.getElementsByTagName("textarea");
			// Only the first textarea is read, and it must have a name attribute. Its text, or ""
			// if it is empty, is URL-encoded before being stored.
			if(null != textAreaList && textAreaList.getLength() > 0) {
			    params.put(textAreaList.item(0).getAttributes().getNamedItem("name").getNodeValue(), 
			    	(URLEncoder.encode(textAreaList.item(0).getFirstChild() != null ? 
			    		   textAreaList.item(0).getFirstChild().getNodeValue() : "", "UTF-8")));
			}

			// a href:
			NodeList aList = document.getElementsByTagName("a");
			// Only links whose text is exactly "in" or "out" are recorded, and a later match
			// overwrites an earlier one.
			if(aList != null && aList.getLength() > 0) {
				zoomLinks = new Credentials();
				String aValue = "";
				for(int r=0; r<aList.getLength(); r++) {
					aValue = aList.item(r).getFirstChild() != null ? aList.item(r).getFirstChild().getNodeValue() : "";
					if("in".equals(aValue)) {
						String inHref = aList.item(r).getAttributes().getNamedItem("href").getNodeValue();
						Log.i("ZoomIn", inHref);
						zoomLinks.setZoomIn(inHref);
					}
					if("out".equals(aValue)) {
						String outHref = aList.item(r).getAttributes().getNamedItem("href").getNodeValue();
						Log.i("ZoomOut", outHref);
						zoomLinks.setZoomOut(outHref);
					}
				}
			}
			
			// carica l'immagine dalla URI restituita:
			return fetchBitmap(new HttpGet(site() + src));
		} catch(Exception ex) {
			// Only the message is kept, so callers lose the original exception type and stack
			// trace.
			throw new Exception(ex.getMessage());
		} finally {
			// The finally block runs after the bitmap has been decoded, so the client is shut down
			// only once the image stream has been read.
			if (null != inputStream) {
				inputStream.close();
			}
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
	
	public static Coordinates getLocation() {
		return location;
	}
	
	private static InputStream open(HttpUriRequest request) throws IOException {
		// Returns the response body stream, which the caller must consume or close.
		return httpClient.execute(request).getEntity().getContent();
	}
	
	
	private static Bitmap fetchBitmap(HttpUriRequest request) throws IOException {
		// BitmapFactory returns null when the bytes cannot be decoded, and fetch passes that null
		// on to its caller.
		return BitmapFactory.decodeStream(open(request));
	}

	
	/**
	 * Returns the live list, which the next fetch clears and refills.
	 */
	public static List getHotspots() {
		return hotspots;
	}
}
