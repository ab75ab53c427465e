/*
 * Stand-in for the vendor's members-only update and download site (www.updates.example,
 * www.sites-vendor.example), which cannot be reached from here. It asks every request for
 * Basic credentials and refuses every answer: no number is valid here.
 *
 *   java stubs/vendor-site/VendorSite.java [port]     (port 80 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class VendorSite {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			boolean answered = exchange.getRequestHeaders().containsKey("Authorization");
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (answered ? " with credentials: refused" : ": credentials asked"));
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Members\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		System.out.println("vendor site stand-in on 127.0.0.1:" + port);
	}
}
