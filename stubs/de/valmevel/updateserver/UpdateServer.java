/*
 * A stand-in for the vendor's update server, for trying the program's update
 * check locally. Not part of the program itself.
 */
package de.valmevel.updateserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the update info on the loopback address: any path ending in ".dat"
 * answers with
 *
 * <pre>
 * version=&lt;announced version&gt;
 * file=http://&lt;requested host&gt;/download/wppsi3-setup.exe
 * </pre>
 *
 * and that path serves a small dummy installer. The program reaches it as an
 * HTTP proxy: {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>}.
 */
public final class UpdateServer {

	/** Path of the dummy installer named in the info. */
	private static final String INSTALLER_PATH = "/download/wppsi3-setup.exe";

	private UpdateServer() {
	}

	/**
	 * Starts the server.
	 *
	 * @param args port (default 8099) and version to announce (default 2.0.4)
	 * @throws IOException if the port cannot be opened
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		String version = args.length > 1 ? args[1] : "2.0.4";
		start(port, version);
		System.out.println("Update-Server (Attrappe) auf 127.0.0.1:" + port + ", angekündigte Version " + version);
	}

	/**
	 * Starts a server on the loopback address.
	 *
	 * @param port the port, 0 for any free one
	 * @param version the version to announce
	 * @throws IOException if the port cannot be opened
	 */
	private static void start(int port, String version) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, version));
		server.start();
	}

	private static void handle(HttpExchange exchange, String version) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		int status;
		byte[] body;
		String type;
		if (path.endsWith(".dat")) {
			// Through a proxy the request line carries the full address; else the Host header names it.
			String host = uri.getAuthority() != null ? uri.getAuthority()
					: exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
			}
			String info = "version=" + version + "\nfile=http://" + host + INSTALLER_PATH + "\n";
			status = 200;
			body = info.getBytes(StandardCharsets.ISO_8859_1);
			type = "text/plain; charset=ISO-8859-1";
		} else if (path.equals(INSTALLER_PATH)) {
			status = 200;
			body = ("Attrappe eines Installationsprogramms, Version " + version + "\r\n")
					.getBytes(StandardCharsets.ISO_8859_1);
			type = "application/octet-stream";
		} else {
			status = 404;
			body = "Nicht gefunden\n".getBytes(StandardCharsets.ISO_8859_1);
			type = "text/plain; charset=ISO-8859-1";
		}
		System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
