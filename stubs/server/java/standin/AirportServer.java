/*
 * Stand-in for the airport's servers, which can't be had here: the content server (menu and
 * pages), the flight-info SOAP service, the flight alert SOAP service and the airline logos. Plain
 * JDK HTTP server on 127.0.0.1; every answer is computed from the data files in stubs/server/data
 * and the request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HTTP on the loopback address from one handler that routes by request path, after loading
 * pages.json and flights.json from the data folder once in the constructor; menu.json and the
 * image files are instead read from disk on each request. Page state lives in the in-memory JSON
 * tree, so updatePage raising VersionNumber by one is what makes the GetDataForAndroid path answer
 * Result true, with the page, for a client that sends the older version. Flight and alert requests
 * are read with a regex that takes the first element of a given local name out of the SOAP body,
 * without parsing the XML. The map a caller gets from flight() is the same one the answers read,
 * so edits to it show in later replies. Each request is logged as method and path before routing,
 * and any RuntimeException while answering becomes a 500 carrying the exception text.
 */
public class AirportServer {

	/** Path of the flight-info SOAP service. */
	public static final String FLIGHT_SERVICE_PATH = "/compass.fi.web/services/FlightInfoOperations";
	private static final String ALERT_SERVICE_PATH = "/riyadhWebService/WebServiceMobileRiyadh.asmx";
	private static final String[] FLIGHT_TAGS = { "airlineIata", "airlineImage", "airlineName", "flightNumber", "stad",
			"carousel", "checkin", "originEn", "originAr", "destinationEn", "destinationAr", "remarkEn", "remarkAr", "gate" };

	private final Path data;
	private final HttpServer server;
	private final JsonObject pages;
	private final List<Map<String, String>> flights;
	private final Set<String> alerts = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private AirportServer(Path data, int port) throws IOException {
		this.data = data;
		pages = new Gson().fromJson(read("pages.json"), JsonObject.class);
		flights = new Gson().fromJson(read("flights.json"), new TypeToken<List<Map<String, String>>>() {}.getType());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts on the given port, or on a free one when it is 0. */
	public static AirportServer start(int port) throws IOException {
		AirportServer airportServer = new AirportServer(Paths.get("stubs", "server", "data"), port);
		airportServer.server.start();
		return airportServer;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String flightServiceUrl() {
		return url() + FLIGHT_SERVICE_PATH + "?WSDL";
	}

	/** "METHOD path" of every request so far. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The stored flight alerts, each "device token|airline code + flight number". */
	public Set<String> alerts() {
		return new LinkedHashSet<String>(alerts);
	}

	/** Publishes a newer version of a page (e.g. "aboutEN") with this title and HTML description. */
	public synchronized void updatePage(String fileName, String title, String description) {
		JsonObject page = findPage(fileName);
		page.addProperty("Title", title);
		page.addProperty("Description", escape(description));
		page.addProperty("VersionNumber", page.get("VersionNumber").getAsInt() + 1);
	}

	/** The data of one flight; changes to it show in the answers that follow. */
	public Map<String, String> flight(String airlineIata, String flightNumber) {
		for (Map<String, String> flight : flights) {
			if (flight.get("airlineIata").equals(airlineIata) && flight.get("flightNumber").equals(flightNumber)) {
				return flight;
			}
		}
		return null;
	}

	public void removeFlight(String airlineIata, String flightNumber) {
		flights.remove(flight(airlineIata, flightNumber));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + path);
		try {
			if (path.equals("/RiyadhWebService/menu.json")) {
				send(exchange, 200, "application/json", read("menu.json"));
			} else if (path.equals("/riyadhcms/api/StaticPages/GetAllData")) {
				send(exchange, 200, "application/json", allPages());
			} else if (path.startsWith("/riyadhcms/api/StaticPages/GetDataForAndroid/")) {
				String[] parts = path.split("/");
				send(exchange, 200, "application/json", newerPage(parts[parts.length - 2], Integer.parseInt(parts[parts.length - 1])));
			} else if (path.equals(FLIGHT_SERVICE_PATH)) {
				send(exchange, 200, "text/xml", flightInfo(body));
			} else if (path.equals(ALERT_SERVICE_PATH) && query != null && query.startsWith("op=")) {
				send(exchange, 200, "text/xml", flightTrack(query.substring(3), body));
			} else if ((path.startsWith("/airlines/") || path.startsWith("/images/")) && !path.contains("..")
					&& Files.isRegularFile(data.resolve(path.substring(1)))) {
				send(exchange, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
			} else {
				send(exchange, 404, "text/plain", "Not found: " + path);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private synchronized String allPages() {
		JsonObject answer = new JsonObject();
		for (String language : new String[] { "en", "ar" }) {
			JsonArray content = new JsonArray();
			for (JsonElement page : pages.getAsJsonArray(language)) {
				content.add(withImages(page.getAsJsonObject()));
			}
			JsonObject languageData = new JsonObject();
			languageData.add("content", content);
			answer.add(language, languageData);
		}
		return answer.toString();
	}

	/** The page when this server holds it at a higher version than the one asked about. */
	private synchronized String newerPage(String fileName, int version) {
		JsonObject page = findPage(fileName);
		JsonObject answer = new JsonObject();
		boolean newer = page != null && page.get("VersionNumber").getAsInt() > version;
		answer.addProperty("Result", newer);
		if (newer) {
			answer.add("StaticPages", withImages(page));
		}
		return answer.toString();
	}

	private JsonObject findPage(String fileName) {
		for (String language : new String[] { "en", "ar" }) {
			for (JsonElement page : pages.getAsJsonArray(language)) {
				if (page.getAsJsonObject().get("FileName").getAsString().equals(fileName)) {
					return page.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject withImages(JsonObject page) {
		JsonObject copy = page.deepCopy();
		copy.addProperty("HeaderImageForPhone", url() + "/images/header_phone.png");
		copy.addProperty("HeaderImageForTablet", url() + "/images/header_tablet.png");
		return copy;
	}

	/**
	 * getCurrentFlightList answers today's flights of the airport, type and leg (and airline, when
	 * one is given); getList answers the one flight with that airline and number whose time lies
	 * between minStad and maxStad. The flights go in the body as escaped XML.
	 */
	private String flightInfo(String body) {
		String operation = body.contains("getList>") ? "getList" : "getCurrentFlightList";
		String airline = tag(body, "airlineIataCode");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StringBuilder list = new StringBuilder("<flights>");
		synchronized (flights) {
			for (Map<String, String> flight : flights) {
				String stad = today + "T" + flight.get("time");
				boolean match = flight.get("code").equals(tag(body, "code"))
						&& flight.get("flightType").equals(tag(body, "flightType"))
						&& flight.get("flightLeg").equals(tag(body, "flightLeg"))
						&& (airline.length() == 0 || flight.get("airlineIata").equals(airline));
				if (operation.equals("getList")) {
					match = match && flight.get("flightNumber").equals(tag(body, "flightNumber"))
							&& within(stad, tag(body, "minStad"), tag(body, "maxStad"));
				}
				if (match) {
					list.append("<flight>");
					for (String name : FLIGHT_TAGS) {
						list.append('<').append(name).append('>').append(name.equals("stad") ? stad : flight.get(name))
								.append("</").append(name).append('>');
					}
					list.append("</flight>");
				}
			}
		}
		list.append("</flights>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns2:" + operation + "Response xmlns:ns2=\"http://services.ws.fi.tav.aero\"><return>"
				+ escape(list.toString())
				+ "</return></ns2:" + operation + "Response></soap:Body></soap:Envelope>";
	}

	private static boolean within(String stad, String minStad, String maxStad) {
		try {
			SimpleDateFormat window = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			Date time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(stad);
			return !time.before(window.parse(minStad)) && !time.after(window.parse(maxStad));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * FlightTrack stores the alert of a device for a flight; FlightTrackDelete removes it (the app
	 * sends the airline code and number joined in FlightNumberStr there).
	 */
	private String flightTrack(String operation, String body) {
		String token = tag(body, "DeviceTokenStr");
		String result;
		if (operation.equals("FlightTrack")) {
			String flightNo = tag(body, "AirlineIataCodeStr") + tag(body, "FlightNumberStr");
			alerts.add(token + "|" + flightNo);
			result = "Alert added for " + flightNo + " (" + tag(body, "FlightLegStr") + ", " + tag(body, "OriginStr") + " - "
					+ tag(body, "DestinationStr") + ")";
		} else if (operation.equals("FlightTrackDelete")) {
			String flightNo = tag(body, "FlightNumberStr");
			result = alerts.remove(token + "|" + flightNo) ? "Alert deleted for " + flightNo : "No alert for " + flightNo;
		} else {
			result = "Unknown operation " + operation;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>" + result
				+ "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The text of the first element with this local name, or "". */
	private static String tag(String xml, String name) {
		Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</(?:\\w+:)?" + name + ">").matcher(xml);
		return matcher.find() ? matcher.group(1) : "";
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
