/*
 * Stand-in for the vendor's members-only update and download site (www.updates.example,
 * www.sites-vendor.example), which cannot be reached from here. It answers over HTTPS with the
 * certificate of the given PKCS12 key store (password vendor-site), asks every request for Basic
 * credentials and refuses every answer: no number is valid here.
 *
 *   java stubs/vendor-site/VendorSite.java KEYSTORE [port]     (port 443 by default)
 *
 * run.sh makes the key store, starts this stand-in and has the program trust it (VENDOR_SITE=local, --test).
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorSite {

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		char[] password = "vendor-site".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
