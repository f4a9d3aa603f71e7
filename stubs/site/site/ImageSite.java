package site;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in del sito delle immagini, per le prove e per l'avvio sotto Robolectric: un server HTTP (JDK) su
 * loopback che risponde a GET e POST con una pagina XHTML calcolata dai parametri (luogo predefinito se
 * mancano) e con il PNG 300x300 che la pagina indica, disegnato dagli stessi parametri.
 */
public class ImageSite {

	private static final String PAGE = "/cgi-bin/Earth", IMAGE = "/image";

	private static String address;

	/**
	 * Avvia il server (una volta) su una porta libera e vi punta l'app.
	 */
	public static synchronized String start() throws IOException {
		if (address == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", ImageSite::answer);
			server.start();
			address = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("satelliteview.site", address);
		return address;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String query = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), UTF_8) : exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
		}
		byte[] body;
		int status = 200;
		try {
			double lat = Double.parseDouble(p.getOrDefault("lat", "45.46")) * ("South".equals(p.get("ns")) ? -1 : 1);
			double lon = Double.parseDouble(p.getOrDefault("lon", "9.19")) * ("West".equals(p.get("ew")) ? -1 : 1);
			double alt = Double.parseDouble(p.getOrDefault("alt", "36000"));
			body = exchange.getRequestURI().getPath().startsWith(IMAGE) ? image(p, lat, lon, alt) : page(p, lat, lon, alt).getBytes(UTF_8);
		} catch (NumberFormatException e) {
			status = 400;
			body = ("bad value: " + e.getMessage()).getBytes(UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Parametri di un luogo, con latitudine e longitudine col segno. */
	private static String query(Map<String, String> p, double lat, double lon, double alt) {
		lat = Math.max(-90, Math.min(90, lat));
		lon = lon > 180 ? lon - 360 : lon < -180 ? lon + 360 : lon;
		return String.format(Locale.ROOT, "lat=%.2f&amp;lon=%.2f&amp;ns=%s&amp;ew=%s&amp;alt=%.0f&amp;img=%s&amp;opt=%s",
				Math.abs(lat), Math.abs(lon), lat < 0 ? "South" : "North", lon < 0 ? "West" : "East", alt,
				p.getOrDefault("img", "learth"), p.getOrDefault("opt", "-l"))
				+ (p.containsKey("xbird") ? "&amp;xbird=" + p.get("xbird") : "");
	}

	private static String page(Map<String, String> p, double lat, double lon, double alt) {
		String here = query(p, lat, lon, alt);
		StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"" + PAGE + "\">");
		page.append("<img src=\"" + IMAGE + "?" + here + "\" usemap=\"#tiles\"/>");
		for (String field : here.split("&amp;")) {
			String[] kv = field.split("=");
			if (!"opt".equals(kv[0])) {
				page.append("<input type=\"hidden\" name=\"" + kv[0] + "\" value=\"" + kv[1] + "\"/>");
			}
		}
		page.append("<input type=\"text\" name=\"date\"/>");
		page.append("<select name=\"opt\"><option>" + p.getOrDefault("opt", "-l") + "</option></select>");
		page.append("<textarea name=\"caption\">" + here.replace("&amp;", " ") + "</textarea></form>");
		// zone vicine: nord, sud, ovest, est (larghezza, altezza, x, y), poi un cerchio sul luogo:
		page.append("<map name=\"tiles\">");
		page.append("<area coords=\"100,100,100,0\" href=\"" + PAGE + "?" + query(p, lat + 10, lon, alt) + "\"/>");
		page.append("<area coords=\"100,100,100,200\" href=\"" + PAGE + "?" + query(p, lat - 10, lon, alt) + "\"/>");
		page.append("<area coords=\"100,100,0,100\" href=\"" + PAGE + "?" + query(p, lat, lon - 10, alt) + "\"/>");
		page.append("<area coords=\"100,100,200,100\" href=\"" + PAGE + "?" + query(p, lat, lon + 10, alt) + "\"/>");
		page.append("<area shape=\"circle\" coords=\"150,150,5\" href=\"" + PAGE + "?" + query(p, lat, lon, alt / 2) + "\"/>");
		page.append("</map><a href=\"" + PAGE + "?" + query(p, lat, lon, alt / 2) + "\">in</a>");
		page.append("<a href=\"" + PAGE + "?" + query(p, lat, lon, alt * 2) + "\">out</a></body></html>");
		return page.toString();
	}

	/** Sfondo dalla vista o dal satellite, disco dalla sorgente e dall'altitudine, punto bianco sul luogo. */
	private static byte[] image(Map<String, String> p, double lat, double lon, double alt) throws IOException {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(p.getOrDefault("xbird", p.getOrDefault("opt", "-l")).hashCode() & 0x3f3f3f));
		g.fillRect(0, 0, 300, 300);
		int radius = (int) (40 + 100 * 36000 / (36000 + alt));
		g.setColor(new Color(p.getOrDefault("img", "learth").hashCode() | 0x404040));
		g.fillOval(150 - radius, 150 - radius, 2 * radius, 2 * radius);
		g.setColor(Color.WHITE);
		g.fillOval(145 + (int) (lon / 180 * radius), 145 - (int) (lat / 90 * radius), 10, 10);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
