package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): the chat rooms of live programmes (ChatHomeActivity).
 * chat/omsg and chat/pub come to the chat API host like any route; the room's stream comes from
 * network/CSocketClient, a plain socket to chat.videoapp.example:80 that sends
 * "GET /chat/sub/&lt;cid&gt; HTTP/1.0" with a header line beginning with a space, which the JDK
 * HttpServer refuses. stubs/hosts therefore sends that name to {@link #SUB_ADDRESS}, where a
 * ServerSocket of its own (started with the server) keeps each subscription open and writes
 * every new message of its room to it as {"single":{uid, content, time, userpic}}, the flat
 * object CSocketClient.netdataParse cuts out.
 * <p>
 * Messages are the records of Store.table("chat"): {pkid, cid, uid, content, time}.
 */
final class ChatRoutes {

	/** chat.videoapp.example in stubs/hosts. */
	static final String SUB_ADDRESS = StubServer.address("chat.videoapp.example", "127.0.0.2");
	static final String SUB_PATH = "/chat/sub/";

	/** cid -> the open subscriptions of that room */
	private static final Map<String, List<Socket>> rooms = new ConcurrentHashMap<String, List<Socket>>();

	private ChatRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("/chat/omsg", ChatRoutes::omsg);
		StubServer.ROUTES.put("/chat/pub", ChatRoutes::pub);
	}

	/**
	 * GET: cid, count, score = the time of the oldest message shown ("" on the first load). The
	 * room's last count messages older than score, oldest first: list[]{uid, content, time, userpic}.
	 */
	static Reply omsg(Request req) {
		String cid = req.param("cid");
		String score = req.param("score");
		double before = score == null || score.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(score);
		int count = req.param("count") == null ? 10 : Integer.parseInt(req.param("count"));
		List<Map<String, Object>> older = ContentRoutes.newest("chat",
				m -> Objects.equals(cid, m.get("cid")) && Double.parseDouble((String) m.get("time")) < before);
		List<Map<String, String>> list = older.stream().limit(count).map(ChatRoutes::item).collect(Collectors.toList());
		Collections.reverse(list);
		return Reply.ok(null, list);
	}

	/** POST: uid, cid, content (no token). The message goes to the room's subscriptions; single = the message. */
	static Reply pub(Request req) {
		return Reply.ok(item(add(req.param("cid"), req.param("uid"), req.param("content"))), null);
	}

	/** Keeps a message of uid in room cid and writes it to the room's open subscriptions. */
	static Map<String, Object> add(String cid, String uid, String content) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("pkid", Store.nextId("chat"));
		message.put("cid", cid);
		message.put("uid", uid);
		message.put("content", content);
		message.put("time", Store.now());
		Store.table("chat").add(message);
		byte[] data = ("{\"single\":" + Json.write(item(message)) + "}\r\n").getBytes(StandardCharsets.UTF_8);
		for (Socket socket : room(cid)) {
			try {
				synchronized (socket) {
					OutputStream out = socket.getOutputStream();
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				room(cid).remove(socket);
			}
		}
		return message;
	}

	/** One message as ChatHomeAdapter reads it; userpic is the user's picture now. */
	static Map<String, String> item(Map<String, Object> message) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("uid", ContentRoutes.text(message, "uid"));
		item.put("content", ContentRoutes.text(message, "content"));
		item.put("time", ContentRoutes.text(message, "time"));
		item.put("userpic", ContentRoutes.text(Store.user((String) message.get("uid")), "pic"));
		return item;
	}

	static List<Socket> room(String cid) {
		return rooms.computeIfAbsent(String.valueOf(cid), c -> new CopyOnWriteArrayList<Socket>());
	}

	/** Listens on SUB_ADDRESS:80, one thread per subscription (StubServer.start). */
	static void startSubscriptions() throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(SUB_ADDRESS, 80));
		daemon("stub-chat", () -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					daemon("stub-chat-sub", () -> subscribe(socket));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the request up to its empty line; a GET of SUB_PATH + cid is answered with a 200
	 * header and stays open in the room until the app closes it.
	 */
	private static void subscribe(Socket socket) {
		String cid = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				// header lines; CSocketClient's begins with a space
			}
			OutputStream out = socket.getOutputStream();
			if (request.length < 2 || !request[0].equals("GET") || !request[1].startsWith(SUB_PATH)) {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			cid = request[1].substring(SUB_PATH.length());
			synchronized (socket) {
				out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			room(cid).add(socket);
			while (in.read() != -1) {
				// the app sends nothing more; the end of the stream is its close()
			}
		} catch (IOException e) {
			// the app went away
		} finally {
			if (cid != null) {
				room(cid).remove(socket);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private static void daemon(String name, Runnable run) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}
}
