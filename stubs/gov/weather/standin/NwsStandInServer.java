/*
 * Stand-in for the National Weather Service feeds the weather bar reads (www.weather.gov's
 * current observations, graphical.weather.gov's zip lookup, and the condition icons). Those hosts
 * cannot be reached here, so this small HTTP server on loopback answers them from its own fixed
 * tables below. Only tests use it (the start runs the free version, where weather is locked): they
 * send the code's own URLs to it by setting the JVM's http.proxyHost=127.0.0.1 and
 * http.proxyPort=getPort(); the icons are fetched from it directly,
 * as each observation names this server's address in icon_url_base.
 */
package gov.weather.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class NwsStandInServer {

	// ===========================================================
	// Constants: the stand-in's data
	// ===========================================================

	/**
	 * Observing stations: id, location, latitude, longitude, time zone, weather, icon, temp_f.
	 * Stations of the app's station index that are not listed here answer 404, as a station
	 * without a current observation does.
	 */
	public static final String[][] STATIONS = {
		{ "KDAL", "Dallas Love Field, TX", "32.8471", "-96.8518", "America/Chicago", "Fair", "skc.png", "72.0" },
		{ "KDFW", "Dallas/Fort Worth International Airport, TX", "32.8974", "-97.0220", "America/Chicago", "Partly Cloudy", "sct.png", "71.1" },
		{ "KADS", "Dallas, Addison Airport, TX", "32.9686", "-96.8364", "America/Chicago", "Mostly Cloudy", "bkn.png", "70.0" },
		{ "KAUS", "Austin-Bergstrom International Airport, TX", "30.1945", "-97.6699", "America/Chicago", "Light Rain", "ra.png", "64.9" },
		{ "KIAH", "Houston Intercontinental Airport, TX", "29.9844", "-95.3414", "America/Chicago", "Overcast", "ovc.png", "77.0" },
		{ "KORD", "Chicago O'Hare International Airport, IL", "41.9602", "-87.9316", "America/Chicago", "Light Snow", "sn.png", "28.9" },
		{ "KDEN", "Denver International Airport, CO", "39.8561", "-104.6737", "America/Denver", "Fair", "skc.png", "45.0" },
		{ "KLAX", "Los Angeles International Airport, CA", "33.9382", "-118.3866", "America/Los_Angeles", "Fair", "skc.png", "66.0" },
		{ "KSEA", "Seattle-Tacoma International Airport, WA", "47.4447", "-122.3144", "America/Los_Angeles", "Light Rain", "ra.png", "51.1" },
		{ "KJFK", "New York, Kennedy International Airport, NY", "40.6392", "-73.7639", "America/New_York", "Partly Cloudy", "sct.png", "55.9" },
	};

	/**
	 * Zip codes the lookup knows: zip, latitude, longitude.
	 */
	public static final String[][] ZIPS = {
		{ "75270", "32.78", "-96.80" },
		{ "75001", "32.96", "-96.84" },
		{ "78701", "30.27", "-97.74" },
		{ "77002", "29.76", "-95.36" },
		{ "60601", "41.89", "-87.62" },
		{ "80202", "39.75", "-105.00" },
		{ "90012", "34.06", "-118.24" },
		{ "98101", "47.61", "-122.33" },
		{ "10001", "40.75", "-73.99" },
	};

	/**
	 * Condition icons served, each drawn as a small picture of this colour.
	 */
	private static final Object[][] ICONS = {
		{ "skc.png", new Color(255, 200, 0) },
		{ "sct.png", new Color(170, 200, 240) },
		{ "bkn.png", new Color(150, 160, 180) },
		{ "ovc.png", new Color(120, 120, 120) },
		{ "ra.png", new Color(40, 90, 200) },
		{ "sn.png", new Color(240, 240, 255) },
	};

	private static final String OBS_HOST = "www.weather.gov";
	private static final String OBS_PATH = "/xml/current_obs/";
	private static final String ZIP_HOST = "graphical.weather.gov";
	private static final String ZIP_PATH = "/xml/sample_products/browser_interface/ndfdXMLclient.php";
	private static final String ZIP_PARAM = "listZipCodeList=";
	private static final String ICON_PATH = "/images/wtf/small/";
	private static final int ICON_WIDTH = 55;
	private static final int ICON_HEIGHT = 58;

	// ===========================================================
	// Fields
	// ===========================================================

	private final HttpServer server;

	// ===========================================================
	// Constructors
	// ===========================================================

	private NwsStandInServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts on 127.0.0.1 at a free port.
	 */
	public static NwsStandInServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final NwsStandInServer standIn = new NwsStandInServer(server);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				standIn.answer(exchange);
			}
		});
		server.start();
		return standIn;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getPort() {
		return server.getAddress().getPort();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = uri.getPath();
			byte[] body = null;
			String type = "text/xml";
			if (OBS_HOST.equals(host) && path.startsWith(OBS_PATH) && path.endsWith(".xml")) {
				body = observation(path.substring(OBS_PATH.length(), path.length() - ".xml".length()));
			} else if (ZIP_HOST.equals(host) && path.equals(ZIP_PATH)) {
				body = zipLookup(uri.getRawQuery());
			} else if (path.startsWith(ICON_PATH)) {
				body = icon(path.substring(ICON_PATH.length()));
				type = "image/png";
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * The latest observation of a station in the current_obs format, or null for an unknown one.
	 * It is dated at the last hour's 53rd minute, when stations report.
	 */
	private byte[] observation(String stationId) {
		for (String[] s : STATIONS) {
			if (s[0].equals(stationId)) {
				TimeZone zone = TimeZone.getTimeZone(s[4]);
				Calendar time = Calendar.getInstance(zone);
				if (time.get(Calendar.MINUTE) < 53) {
					time.add(Calendar.HOUR_OF_DAY, -1);
				}
				time.set(Calendar.MINUTE, 53);
				time.set(Calendar.SECOND, 0);
				SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
				rfc822.setTimeZone(zone);
				double tempF = Double.parseDouble(s[7]);
				String tempC = String.format(Locale.US, "%.1f", (tempF - 32) * 5 / 9);
				// The NWS current_obs document carries many more elements, such as wind, humidity,
				// pressure and visibility; only these are given here.
				String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
						+ "<current_observation version=\"1.0\">\n"
						+ "\t<credit>NOAA's National Weather Service</credit>\n"
						+ "\t<location>" + escape(s[1]) + "</location>\n"
						+ "\t<station_id>" + s[0] + "</station_id>\n"
						+ "\t<latitude>" + s[2] + "</latitude>\n"
						+ "\t<longitude>" + s[3] + "</longitude>\n"
						+ "\t<observation_time_rfc822>" + rfc822.format(time.getTime()) + "</observation_time_rfc822>\n"
						+ "\t<weather>" + s[5] + "</weather>\n"
						+ "\t<temp_f>" + s[7] + "</temp_f>\n"
						+ "\t<temp_c>" + tempC + "</temp_c>\n"
						+ "\t<icon_url_base>http://127.0.0.1:" + getPort() + ICON_PATH + "</icon_url_base>\n"
						+ "\t<icon_url_name>" + s[6] + "</icon_url_name>\n"
						+ "</current_observation>\n";
				return xml.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/**
	 * "lat,lon" of a known zip in latLonList; an unknown zip gets an empty list.
	 */
	private byte[] zipLookup(String query) {
		String latLon = "";
		// Only a single zip is looked up: a space-separated list, which the NDFD service answers
		// pair by pair, gets an empty list here.
		String zip = query != null && query.startsWith(ZIP_PARAM) ? query.substring(ZIP_PARAM.length()) : "";
		for (String[] z : ZIPS) {
			if (z[0].equals(zip)) {
				latLon = z[1] + "," + z[2];
			}
		}
		String xml = "<?xml version=\"1.0\"?>\n<dwml version=\"1.0\"><latLonList>" + latLon + "</latLonList></dwml>\n";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A small PNG for a known icon name: its colour with a darker border; null for others.
	 */
	private byte[] icon(String name) throws IOException {
		for (Object[] i : ICONS) {
			if (i[0].equals(name)) {
				BufferedImage image = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				Color color = (Color) i[1];
				g.setColor(color.darker());
				g.fillRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
				g.setColor(color);
				g.fillRect(2, 2, ICON_WIDTH - 4, ICON_HEIGHT - 4);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
