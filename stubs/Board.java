/*
 * Stand-in for the remote board, a device that drives pins 3 to 7 over HTTP; it is not the
 * board's own firmware. Written from what MainActivity sends and reads: it holds the five pins'
 * on/off state and reports it as one select a pin. Start: java stubs/Board.java 8088
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Board implements HttpHandler {
	/** The state of pins 3 to 7 under keys 0 to 4; all off at start. */
	public final boolean[] on = new boolean[5];
	public final HttpServer server;

	public Board(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Board board = new Board(Integer.parseInt(args[0]));
		System.out.println("Board stand-in on http://127.0.0.1:" + board.server.getAddress().getPort());
	}

	/** "/" only reports; "/?0=v&1=v&2=v&3=v&4=v" first sets key k on for v = 1 and off for v = 0. */
	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=");
				on[Integer.parseInt(keyValue[0])] = keyValue[1].equals("1");
			}
		}
		StringBuilder page = new StringBuilder("<html><body><form>\n");
		for (int k = 0; k < on.length; k++) {
			page.append("Pin ").append(k + 3).append(" <select name=").append(k).append(">");
			page.append("<option value=0").append(on[k] ? "" : " selected").append(">Off</option>");
			page.append("<option value=1").append(on[k] ? " selected" : "").append(">On</option>");
			page.append("</select><br>\n");
		}
		page.append("</form></body></html>\n");
		byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
