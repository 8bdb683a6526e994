package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Replacement server (not part of the app): the backend the app reaches on this machine.
 * stubs/hosts sends every host name the app calls to 127.0.0.1; this server answers them all on
 * port 80 (http) and 443 (https, key store stubs/server.p12, password letvstar), with one handler;
 * the chat subscription host goes to 127.0.0.2:80 (ChatRoutes).
 * <p>
 * Tests: {@link #ensureStarted()} (through com.letv.star.testsupport.Server). Alone:
 * {@code java -cp <classes> stubs.server.StubServer [stubs dir]}.
 */
public final class StubServer {

	/** Where the hosts file sends the app's hosts (127.0.0.1 in stubs/hosts). */
	public static final String ADDRESS = address("mobile.api.example", "127.0.0.1");
	public static final String KEYSTORE_PASSWORD = "letvstar";

	/** "r" value or path -> route; route classes add themselves in the static block. */
	static final Map<String, Route> ROUTES = new HashMap<String, Route>();

	static {
		BaseRoutes.register();
		UserRoutes.register();
		ContentRoutes.register();
		CommentRoutes.register();
		TrendRoutes.register();
		PublishRoutes.register();
		UploadRoutes.register();
		PlaceRoutes.register();
		FriendsRoutes.register();
		SearchRoutes.register();
		SnsRoutes.register();
		SettingRoutes.register();
		SquareRoutes.register();
		LibraryRoutes.register();
		LetterRoutes.register();
		ChatRoutes.register();
	}

	/** The address the JVM's hosts file gives the name, or the fallback when it has none. */
	static String address(String host, String fallback) {
		try {
			return java.net.InetAddress.getByName(host).getHostAddress();
		} catch (java.io.IOException e) {
			return fallback;
		}
	}

	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM, whatever class loader calls it: Robolectric gives each
	 * sandbox its own copy of this class, so the call goes to the system class loader's copy,
	 * which holds the one server and the one Store.
	 */
	public static void ensureStarted() {
		try {
			Class<?> c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			c.getMethod("start").invoke(null);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("stub server did not start", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("stub server not on the system class path", e);
		}
	}

	/** Starts this copy's server; a second call does nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		File stubs = new File(System.getProperty("stubs.dir", "stubs"));
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubs, "server.p12"))) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer h = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
		HttpsServer hs = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
		hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { h, hs }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(pool);
			s.start();
		}
		ChatRoutes.startSubscriptions();
		http = h;
		https = hs;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("stubs.dir", args[0]);
		}
		start();
		System.out.println("stub server on http://" + ADDRESS + ":80 and https://" + ADDRESS + ":443");
	}

	private static void handle(HttpExchange ex) {
		// a video letter's parts (header filename) are taken one at a time, in the order they came:
		// each goes where the part before it ended (LetterRoutes.upload)
		String letter = ex.getRequestHeaders().getFirst("filename");
		synchronized (letter == null ? ex : LetterRoutes.parts(letter)) {
			answer(ex);
		}
	}

	private static void answer(HttpExchange ex) {
		try {
			Request req = new Request(ex);
			String key = req.path;
			if ("/index.php".equals(req.path)) {
				key = req.param("r");
			} else if (req.path.startsWith("/files/")) {
				key = "/files/";
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("method", req.method);
			record.put("host", req.host);
			record.put("path", req.path);
			record.put("https", ex instanceof HttpsExchange);
			record.put("r", req.param("r"));
			record.put("params", new LinkedHashMap<String, String>(req.params));
			Store.requests().add(record);

			Route route = key == null ? null : ROUTES.get(key);
			Reply reply;
			if (route == null) {
				System.err.println("stub server: no route for " + req.method + " " + req.host + ex.getRequestURI());
				reply = Reply.status(404, "no route " + key);
			} else {
				try {
					reply = route.handle(req);
				} catch (Reply.Fail f) {
					reply = Reply.fail(f.code);
				}
			}
			if (reply != null) {
				send(ex, reply);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, Reply.status(500, String.valueOf(t)));
			} catch (Exception ignored) {
				// the exchange is already answered or closed
				ex.close();
			}
		}
	}

	private static void send(HttpExchange ex, Reply reply) throws Exception {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		}
		ex.close();
	}
}
