/*
 * Stand-in for the app's HTTP backend (tabernas-data, valoraciones, publi-server, the news hosts) and,
 * as plain stand-ins, for Google's static map, reverse geocode and directions services. It serves by Host
 * header; every answer is computed from the request and the files under its data folder. It reads
 * HTTP/1.1 on a plain socket, one request per connection, since the app's URLs hold characters
 * (such as '|') that a strict URI parser refuses.
 * Run on its own: java -cp <test classes and class path> backend.Backend PORT DATA_FOLDER
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private final File data;
	private final JSONObject db;

	Backend(File data) throws IOException, JSONException {
		this.data = data;
		this.db = new JSONObject(new String(Files.readAllBytes(new File(data, "db.json").toPath()), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Backend stand-in listening on port " + args[0]);
		Thread.currentThread().join();
	}

	/** Starts the stand-in; returns false when the port is already taken (by an earlier start). */
	public static boolean start(int port, File data) throws Exception {
		final Backend backend = new Backend(data);
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return false;
		}
		final ExecutorService workers = Executors.newFixedThreadPool(4);
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					workers.execute(() -> backend.serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		}, "backend-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		return true;
	}

	/** One request: the request line, the headers, a body of Content-Length bytes; then the answer. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line; !(line = readLine(in)).isEmpty();)
				headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int n = 0; n < body.length;)
				n += in.read(body, n, body.length - n);
			Response response;
			try {
				response = handle(String.valueOf(headers.get("host")), requestLine[1], body);
			} catch (Exception e) {
				response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			OutputStream out = s.getOutputStream();
			// Every answer closes the connection and calls any status other than 200 "Error". An
			// HTTP/1.1 server would normally keep the connection open and give each status its own
			// reason phrase.
			out.write(("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + response.type
					+ "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(response.body);
			out.flush();
		} catch (Exception e) {
			// The client went away.
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	private static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	Response handle(String hostHeader, String target, byte[] body) throws Exception {
		String host = hostHeader.replaceAll(":\\d+$", "").toLowerCase();
		int mark = target.indexOf('?');
		String path = mark < 0 ? target : target.substring(0, mark);
		String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
		if (host.startsWith("maps.google")) {
			if (path.contains("staticmap"))
				return new Response(200, "image/png", staticMap());
			if (path.contains("geocode"))
				return json(reverseGeocode(q.get("latlng").split(",")));
			// Any other maps.google request is answered as directions from saddr to daddr, both
			// given as "lat,lng".
			return new Response(200, "application/vnd.google-earth.kml+xml", directions(q.get("saddr"), q.get("daddr")).getBytes(StandardCharsets.UTF_8));
		}
		switch (page) {
		case "querytabernas.aspx": return json(queryTabernas(q));
		case "querytabernafromid.aspx": return json(envelope(filter("locales", "id", q.get("id"))));
		case "querymunicipios.aspx": return json(queryMunicipios(q.get("provincia")));
		case "queryeventosprovincia.aspx": return json(envelope(eventos(q)));
		case "queryeventosprovinciacodered.aspx": return new Response(200, "text/plain", codedEvents(eventos(q)).getBytes(StandardCharsets.UTF_8));
		case "queryofertasgastepote.aspx": return json(ofertas(q.get("provincia")));
		case "valoracionestaberna.aspx": return json(valoraciones(Integer.parseInt(q.get("local"))));
		case "puntuartaberna.aspx": return new Response(puntuar(body) ? 200 : 400, "text/plain", new byte[0]);
		case "queryfilesnumber.aspx": return json(filesNumber(q));
		default:
			File f = new File(new File(data, host), URLDecoder.decode(path, "UTF-8"));
			if (f.isFile() && f.getCanonicalPath().startsWith(data.getCanonicalPath()))
				return new Response(200, contentType(page), Files.readAllBytes(f.toPath()));
			return new Response(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Locals of a province (of a municipio when > 0), or those within distancia degrees of a point, with every list. */
	private JSONObject queryTabernas(Map<String, String> q) throws JSONException {
		String prov = q.get("provincia");
		JSONArray results = new JSONArray();
		JSONArray locales = db.getJSONArray("locales");
		for (int i = 0; i < locales.length(); i++) {
			JSONObject l = locales.getJSONObject(i);
			boolean in;
			if (q.containsKey("latitud")) {
				double d = Double.parseDouble(q.get("distancia"));
				in = Math.abs(l.getDouble("latitude") - Double.parseDouble(q.get("latitud"))) <= d
						&& Math.abs(l.getDouble("longitude") - Double.parseDouble(q.get("longitud"))) <= d;
			} else {
				int mun = q.containsKey("municipio") ? Integer.parseInt(q.get("municipio")) : 0;
				in = l.getString("provincia").equals(prov) && (mun <= 0 || l.getInt("municipio") == mun);
			}
			if (in)
				results.put(l);
		}
		if (prov == null && results.length() > 0)
			prov = results.getJSONObject(0).getString("provincia");
		JSONObject out = envelope(results);
		list(out, "num_provincias", "provincias", db.getJSONArray("provincias"));
		list(out, "num_tipolocales", "tipolocales", db.getJSONArray("tipolocales"));
		list(out, "num_tipoeventos", "tipoeventos", db.getJSONArray("tipoeventos"));
		list(out, "num_tipocomidas", "tipocomidas", db.getJSONArray("tipocomidas"));
		list(out, "num_tipocomidarapida", "comidasrapidas", db.getJSONArray("comidasrapidas"));
		list(out, "num_zonas", "zonasybarrios", filter("zonasybarrios", "provincia", prov));
		list(out, "num_rutas", "rutasppote", filter("rutasppote", "provincia", prov));
		list(out, "num_municipios", "municipios", filter("municipios", "provincia", prov));
		JSONObject portada = db.getJSONObject("portadas").optJSONObject(String.valueOf(prov));
		out.put("img_publi_id", portada == null ? 0 : portada.getInt("img_publi_id"));
		out.put("img_publi", portada == null ? "" : portada.getString("img_publi"));
		return out;
	}

	private JSONObject ofertas(String prov) throws JSONException {
		JSONObject out = envelope(filter("ofertas", "id_provincia", prov));
		return out.put("ofertas", out.remove("results"));
	}

	private JSONObject queryMunicipios(String prov) throws JSONException {
		JSONArray results = new JSONArray();
		JSONArray muns = filter("municipios", "provincia", prov);
		for (int i = 0; i < muns.length(); i++)
			results.put(new JSONObject().put("id", muns.getJSONObject(i).getInt("idMunicipio"))
					.put("id_provincia", prov).put("municipio", muns.getJSONObject(i).getString("desc")));
		return envelope(results);
	}

	private JSONArray eventos(Map<String, String> q) throws JSONException {
		JSONArray all = filter("eventos", "id_provincia", q.get("provincia"));
		int mun = q.containsKey("municipio") ? Integer.parseInt(q.get("municipio")) : 0;
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (mun <= 0 || all.getJSONObject(i).getInt("id_municipio") == mun)
				out.put(all.getJSONObject(i));
		return out;
	}

	/** "NNNN" then a "yyyymmddTT" record per event: its last day and its type. */
	private static String codedEvents(JSONArray eventos) throws JSONException {
		StringBuilder sb = new StringBuilder(String.format("%04d", eventos.length()));
		for (int i = 0; i < eventos.length(); i++)
			sb.append(String.format("%08d%02d", eventos.getJSONObject(i).getLong("date_to"), eventos.getJSONObject(i).getInt("id_evento")));
		return sb.toString();
	}

	/** The ratings in the order of the posted record. */
	private static final String[] RATINGS = {"servicio", "comida", "ambiente", "pintxopote", "calidadprecio"};

	private synchronized JSONObject valoraciones(int local) throws JSONException {
		JSONArray all = filter("valoraciones", "local", String.valueOf(local));
		JSONArray results = new JSONArray();
		double[] sums = new double[RATINGS.length];
		int approved = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject v = all.getJSONObject(i);
			results.put(new JSONObject().put("Valoration", v.getString("Valoration")).put("Status", v.getInt("Status"))
					.put("Name", v.getString("Name")).put("Date", v.getString("Date")).put("Time", v.getString("Time")));
			if (v.getInt("Status") == 1) {
				approved++;
				for (int r = 0; r < RATINGS.length; r++)
					sums[r] += v.getInt(RATINGS[r]);
			}
		}
		JSONObject out = new JSONObject().put("num_records", results.length()).put("results", results);
		for (int r = 0; r < RATINGS.length; r++)
			out.put(RATINGS[r], approved == 0 ? 0.0 : sums[r] / approved);
		return out;
	}

	/** Reads the fixed-width rating record and stores it, so that the next ValoracionesTaberna answer holds it. */
	private synchronized boolean puntuar(byte[] body) throws JSONException {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		if (s.length() < 16)
			return false;
		JSONObject v = new JSONObject().put("local", Integer.parseInt(s.substring(0, 4)));
		for (int r = 0; r < RATINGS.length; r++)
			v.put(RATINGS[r], Integer.parseInt(s.substring(4 + 2 * r, 6 + 2 * r)));
		int pos = 16;
		String[] fields = new String[4];
		for (int f = 0; f < 4; f++) {
			int len = Integer.parseInt(s.substring(pos, pos + 3));
			fields[f] = s.substring(pos + 3, pos + 3 + len);
			pos += 3 + len;
		}
		Date now = new Date();
		v.put("Name", fields[1]).put("phone", fields[2]).put("Valoration", fields[3]).put("Status", 1)
				.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(now)).put("Time", new SimpleDateFormat("HH:mm").format(now));
		db.getJSONArray("valoraciones").put(v);
		return true;
	}

	/**
	 * Counts and names the files of a local (named after its 4-digit id) in the publicity server's
	 * Downloads/<prov>/<type>/, on whichever host it is asked.
	 */
	private JSONObject filesNumber(Map<String, String> q) throws JSONException {
		File dir = new File(data, "www.publi-server.example/Downloads/" + q.get("provincia") + "/" + q.get("type"));
		String prefix = String.format("%04d", Integer.parseInt(q.get("id")));
		String[] names = dir.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		JSONArray jpgs = new JSONArray(), htmls = new JSONArray();
		for (String n : names) {
			if (!n.startsWith(prefix))
				continue;
			if (n.toLowerCase().endsWith(".jpg") && !"H".equals(q.get("typefile")))
				jpgs.put(new JSONObject().put("file_name", n));
			else if (n.toLowerCase().endsWith(".html"))
				htmls.put(new JSONObject().put("file_name", n));
		}
		JSONArray results = new JSONArray();
		if (jpgs.length() > 0)
			results.put(new JSONObject().put("jpg_components", jpgs));
		if (htmls.length() > 0)
			results.put(new JSONObject().put("html_components", htmls));
		return new JSONObject().put("num_jpg", jpgs.length()).put("num_html", htmls.length()).put("results", results);
	}

	/**
	 * Reverse geocode: the address of the local nearest to the point, as components street number, route,
	 * municipio, province, region, country and postal code.
	 */
	private JSONObject reverseGeocode(String[] latlng) throws JSONException {
		double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
		JSONArray locales = db.getJSONArray("locales");
		// Nearness is a plain hypotenuse in degrees, with no correction for longitude shrinking
		// with latitude. The first local is kept when two are equally near.
		JSONObject nearest = locales.getJSONObject(0);
		for (int i = 1; i < locales.length(); i++) {
			JSONObject l = locales.getJSONObject(i);
			if (Math.hypot(l.getDouble("latitude") - lat, l.getDouble("longitude") - lng)
					< Math.hypot(nearest.getDouble("latitude") - lat, nearest.getDouble("longitude") - lng))
				nearest = l;
		}
		String address = nearest.getString("address"), prov = nearest.getString("provincia");
		int cut = address.lastIndexOf(' ');
		JSONObject provincia = filter("provincias", "id", prov).getJSONObject(0);
		String municipio = "";
		JSONArray muns = filter("municipios", "provincia", prov);
		for (int i = 0; i < muns.length(); i++)
			if (muns.getJSONObject(i).getInt("idMunicipio") == nearest.getInt("municipio"))
				municipio = muns.getJSONObject(i).getString("desc");
		String[][] parts = {{address.substring(cut + 1), "street_number"}, {address.substring(0, Math.max(cut, 0)), "route"},
				{municipio, "locality"}, {provincia.getString("desc"), "administrative_area_level_2"},
				{provincia.getString("region"), "administrative_area_level_1"}, {provincia.getString("country"), "country"},
				{nearest.getString("postalcode"), "postal_code"}};
		JSONArray components = new JSONArray();
		for (String[] part : parts)
			components.put(new JSONObject().put("long_name", part[0]).put("short_name", part[0]).put("types", new JSONArray().put(part[1])));
		// The answer is always "OK" with one result holding only address_components. Google's
		// geocoder can answer ZERO_RESULTS, and it gives several results, each with
		// formatted_address and geometry as well.
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject().put("address_components", components)));
	}

	/** A KML route drawn straight from origin to destination in ten steps. */
	static String directions(String from, String to) {
		String[] a = from.split(","), b = to.split(",");
		double la = Double.parseDouble(a[0]), lo = Double.parseDouble(a[1]);
		double lb = Double.parseDouble(b[0]), ob = Double.parseDouble(b[1]);
		StringBuilder coords = new StringBuilder();
		// Writes 11 evenly spaced points on the straight line, longitude before latitude as KML
		// requires, where Google's directions follow the roads. For example, from 42.0,-2.0 to
		// 43.0,-3.0 the step at 5 is "-2.5,42.5,0".
		for (int i = 0; i <= 10; i++)
			coords.append(lo + (ob - lo) * i / 10).append(',').append(la + (lb - la) * i / 10).append(",0 ");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.0\"><Document><name>" + from + " to " + to
				+ "</name><Placemark><name>Route</name><description>Straight route</description><GeometryCollection><LineString><coordinates>"
				+ coords.toString().trim() + "</coordinates></LineString></GeometryCollection></Placemark></Document></kml>";
	}

	/** Plain placeholder for a static map: grey ground, a red mark in the middle. */
	private static byte[] staticMap() throws IOException {
		// A fixed 340x260 image with a 20 px red dot at its centre, so it never shows a real map.
		BufferedImage img = new BufferedImage(340, 260, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xE0E0E0));
		g.fillRect(0, 0, 340, 260);
		g.setColor(Color.RED);
		g.fillOval(160, 120, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private JSONObject envelope(JSONArray results) throws JSONException {
		return new JSONObject().put("err_code", 0).put("err_description", "").put("num_records", results.length()).put("results", results);
	}

	private static void list(JSONObject out, String numKey, String key, JSONArray items) throws JSONException {
		out.put(numKey, items.length()).put(key, items);
	}

	private JSONArray filter(String table, String key, String value) throws JSONException {
		JSONArray all = db.getJSONArray(table), out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString(key).equals(value))
				out.put(all.getJSONObject(i));
		return out;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static String contentType(String page) {
		if (page.endsWith(".html") || page.endsWith(".htm"))
			return "text/html; charset=iso-8859-1";
		if (page.endsWith(".xml"))
			return "text/xml; charset=iso-8859-1";
		return page.endsWith(".png") ? "image/png" : "image/jpeg";
	}

	private static Response json(JSONObject o) {
		return new Response(200, "text/plain; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
