// Stand-in for the app's update service, which can't be had here. It answers GET /version with
// the newest version of the app, read anew on each request from the data file beside it
// (properties versionCode and url).
// Start: java stubs/servers/UpdateServer.java [port] [file]
// (defaults: 18081, the port of R.string.update_url, and stubs/servers/update.properties)
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
	public static HttpServer start(int port, final Path file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/version", exchange -> {
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/servers/update.properties");
		start(port, file);
		System.out.println("update service on http://127.0.0.1:" + port + "/version, answering " + file);
	}
}
