/*
 * STAND-IN: a plain replacement for the SDK's ad backend, which can't be had here. It serves the
 * SDK's protocol on loopback from the data file stubs/ads.properties and the placeholder creatives
 * beside it. It is no ad server: no targeting, no accounts, nothing kept after it stops.
 *
 * Start it alone with: java stubs/java/backend/AdBackend.java PORT [DATA_FILE]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdBackend
{
	// ###########################################################################
	// # DATA
	// ###########################################################################

	private final Properties data = new Properties();
	private final File folder;
	private final HttpServer server;
	private final AtomicInteger counter = new AtomicInteger();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>(); // session id -> app id
	private final Set<String> servedAds = ConcurrentHashMap.newKeySet();

	/**
	 * One line for each request answered, as printed.
	 */
	public final List<String> answered = new CopyOnWriteArrayList<String>();


	// ###########################################################################
	// # INITIALIZATION
	// ###########################################################################

	public AdBackend(int port, File dataFile) throws IOException
	{
		try (InputStream input = new FileInputStream(dataFile))
		{
			data.load(input);
		}
		folder = dataFile.getAbsoluteFile().getParentFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sdk/", exchange -> answer(exchange));
		server.createContext("/files/", exchange -> serveFile(exchange));
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		AdBackend backend = new AdBackend(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/ads.properties"));
		System.out.println("Stand-in ad backend on " + backend.baseUrl());
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}


	// ###########################################################################
	// # ACTIONS
	// ###########################################################################

	private void answer(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String appId = field(body, "appId");
		String sessionId = field(body, "sessionId");
		boolean knownSession = sessionId != null && appId != null && appId.equals(sessions.get(sessionId));

		if (path.equals("/sdk/session"))
		{
			if (!Arrays.asList(data.getProperty("apps", "").split(",")).contains(appId))
			{
				refuse(exchange, path, "Unknown app id " + appId);
				return;
			}
			String id = "session-" + counter.incrementAndGet();
			sessions.put(id, appId);
			String gaid = field(body, "gaid");
			reply(exchange, "session " + id + " for app " + appId, "{\"session\":{\"_id\":" + quote(id)
					+ ",\"uuid\":" + quote(UUID.randomUUID().toString()) + ",\"sdk\":" + quote(field(body, "sdk"))
					+ ",\"platform\":" + quote(field(body, "platform")) + ",\"location\":" + quote(field(body, "location"))
					+ ",\"userId\":" + quote(gaid == null || gaid.isEmpty() ? "anonymous" : gaid) + "}}");
		}
		else if (!knownSession)
		{
			refuse(exchange, path, "Unknown session " + sessionId);
		}
		else if (path.equals("/sdk/ad"))
		{
			String type = String.valueOf(field(body, "type")).toLowerCase();
			String clickUrl = data.getProperty(type + ".clickUrl");
			if (clickUrl == null)
			{
				refuse(exchange, path, "No " + type + " ad");
				return;
			}
			String id = "ad-" + counter.incrementAndGet();
			servedAds.add(id);
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
			StringBuilder ad = new StringBuilder("{\"ad\":{\"_id\":" + quote(id) + ",\"clickUrl\":" + quote(clickUrl));
			for (String part : new String[] { "landscape", "portrait", "video" })
			{
				String file = data.getProperty(type + "." + part);
				if (file == null)
					continue;
				ad.append(",\"").append(part).append("\":{\"_id\":").append(quote(file)).append(",\"url\":").append(quote(base + file));
				// Images give their own size; the video file has none.
				BufferedImage image = part.equals("video") ? null : ImageIO.read(new File(folder, file));
				if (image != null)
					ad.append(",\"width\":").append(image.getWidth()).append(",\"height\":").append(image.getHeight());
				ad.append("}");
			}
			reply(exchange, type + " ad " + id + " for " + sessionId, ad.append("}}").toString());
		}
		else if (path.equals("/sdk/impression") || path.equals("/sdk/click"))
		{
			String adId = field(body, "adId");
			if (!servedAds.contains(adId))
			{
				refuse(exchange, path, "Unknown ad " + adId);
				return;
			}
			reply(exchange, path.substring(5) + " " + adId + " for " + sessionId, "{}");
		}
		else
		{
			refuse(exchange, path, "Unknown request");
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(folder, name);
		// Only files below the data file's folder are served.
		if (name.contains("..") || !file.isFile())
		{
			send(exchange, 404, "not found " + name, new byte[0]);
			return;
		}
		send(exchange, 200, "file " + name, Files.readAllBytes(file.toPath()));
	}

	private void reply(HttpExchange exchange, String line, String json) throws IOException
	{
		send(exchange, 200, line, ("{\"success\":true,\"data\":" + json + "}").getBytes(StandardCharsets.UTF_8));
	}

	private void refuse(HttpExchange exchange, String path, String message) throws IOException
	{
		send(exchange, 403, "refused " + path + ": " + message,
				("{\"success\":false,\"error\":{\"message\":" + quote(message) + "}}").getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int status, String line, byte[] body) throws IOException
	{
		answered.add(line);
		System.out.println("[ad backend] " + line);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(body);
		}
	}

	// -------------------- JSON

	/**
	 * The string value of the first field with this name in the request body, or null.
	 */
	private static String field(String json, String name)
	{
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	private static String quote(String value)
	{
		return value == null ? "\"\"" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
