// Stand-in for the game's score server, which can't be had here: a small HTTP server on this machine.
package scores;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers HttpRequest's /score.php?action=download and ?action=send&name=..&score=..&crc=..
 * with the table "name,score,name,score,..." (highest first, at most 10 rows) that
 * MenuScreen.setLines reads.
 * Scores are kept in memory. Start: java stubs/scores/ScoreServer.java PORT
 */
public class ScoreServer {

	private final List<String[]> scores = new ArrayList<String[]>();

	public static HttpServer start(int port) throws IOException {
		final ScoreServer table = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/score.php", exchange -> table.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("score server on port " + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		try {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			if ("send".equals(query.get("action"))) {
				status = send(query.get("name"), query.get("score"), query.get("crc"));
			} else if (!"download".equals(query.get("action"))) {
				status = 400;
			}
		} catch (IllegalArgumentException e) {
			status = 400;
		}
		byte[] body = (status == 200 ? table() : "").getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Keeps the score when crc is the sum of the name's chars plus the score, mod 213, as the game computes it. */
	private synchronized int send(String name, String score, String crc) {
		int sum = Integer.parseInt(score);
		for (int i = 0; i < name.length(); i++) {
			sum += name.charAt(i);
		}
		if (sum % 213 != Integer.parseInt(crc)) {
			return 403;
		}
		int at = 0;
		while (at < scores.size() && Integer.parseInt(scores.get(at)[1]) >= Integer.parseInt(score)) {
			at++;
		}
		scores.add(at, new String[] {name, score});
		return 200;
	}

	private synchronized String table() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < scores.size() && i < 10; i++) {
			text.append(i > 0 ? "," : "").append(scores.get(i)[0]).append(',').append(scores.get(i)[1]);
		}
		return text.toString();
	}
}
