// Stand-in for the deals service, which can't be had here. It answers
// GET /deals?lat=..&lng=.. with the deals within RADIUS metres of that point, nearest first, one a
// line: distance in metres, price and description, tab-separated. The deals come from the data
// file beside it (latitude, longitude, price, description; tab-separated), read on each request.
// Start: java stubs/servers/DealsServer.java [port] [file]
// (defaults: 18082, the port of R.string.deals_url, and stubs/servers/deals.tsv)
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsServer {
	static final double RADIUS = 1000;

	public static HttpServer start(int port, final Path file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/deals", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
				query.put(pair.split("=")[0], pair.split("=")[1]);
			double lat = Double.parseDouble(query.get("lat"));
			double lng = Double.parseDouble(query.get("lng"));
			List<Object[]> near = new ArrayList<>();
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String[] deal = line.split("\t", 4);
				if (deal.length < 4 || line.startsWith("#"))
					continue;
				double distance = distance(lat, lng, Double.parseDouble(deal[0]), Double.parseDouble(deal[1]));
				if (distance <= RADIUS)
					near.add(new Object[] { distance, deal[2] + "\t" + deal[3] });
			}
			near.sort(Comparator.comparingDouble(deal -> (Double) deal[0]));
			StringBuilder body = new StringBuilder();
			for (Object[] deal : near)
				body.append(Math.round((Double) deal[0])).append('\t').append(deal[1]).append('\n');
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/servers/deals.tsv");
		start(port, file);
		System.out.println("deals service on http://127.0.0.1:" + port + "/deals, answering from " + file);
	}
}
