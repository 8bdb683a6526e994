package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement server (not part of the app): everything the server keeps, in memory, one copy per
 * JVM (the system class loader's, see StubServer.ensureStarted).
 * <p>
 * The public static methods take and give only JDK types (Map, List, String, byte[]), so tests
 * call them by reflection from Robolectric's sandbox (com.letv.star.testsupport.Server). The
 * collections handed out are the live ones: a test may read them, or seed them directly.
 */
public final class Store {

	/** Files are served back under this prefix (GET /files/&lt;name&gt;, any host of stubs/hosts). */
	public static final String FILES_URL = "http://upload.videoapp.example/files/";

	private static final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** token -> uid */
	private static final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** refresh token -> uid */
	private static final Map<String, String> refreshTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private static final Map<String, List<Map<String, Object>>> tables = Collections.synchronizedMap(new HashMap<String, List<Map<String, Object>>>());
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final List<List<String>> stats = Collections.synchronizedList(new ArrayList<List<String>>());
	private static final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private static final Map<String, Object> version = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	private static final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	static {
		reset();
	}

	private Store() {
	}

	/** stubs.dir/server/data: version.json, files/ (served under /files/), catalogue data. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.dir", "stubs"), "server/data");
	}

	/** Forgets everything and reloads the data files. */
	public static synchronized void reset() {
		users.clear();
		tokens.clear();
		refreshTokens.clear();
		tables.clear();
		ids.clear();
		stats.clear();
		files.clear();
		version.clear();
		requests.clear();
		try {
			version.putAll(readData("version.json"));
			File[] dataFiles = new File(dataDir(), "files").listFiles();
			if (dataFiles != null) {
				for (File f : dataFiles) {
					files.put(f.getName(), Files.readAllBytes(f.toPath()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server data in " + dataDir(), e);
		}
	}

	/** A JSON file of the data folder, read with Json.read. */
	@SuppressWarnings("unchecked")
	public static <T> T readData(String name) throws IOException {
		byte[] text = Files.readAllBytes(new File(dataDir(), name).toPath());
		return (T) Json.read(new String(text, StandardCharsets.UTF_8));
	}

	/** Next id of a sequence ("user", "post", ...), counting from 1, as text. */
	public static synchronized String nextId(String sequence) {
		Integer n = ids.get(sequence);
		n = n == null ? 1 : n + 1;
		ids.put(sequence, n);
		return String.valueOf(n);
	}

	// --- users and tokens

	/** Stores a user under a new "uid" (a copy of fields plus the uid) and returns the stored map. */
	public static synchronized Map<String, String> addUser(Map<String, String> fields) {
		Map<String, String> user = Collections.synchronizedMap(new LinkedHashMap<String, String>(fields));
		String uid = nextId("user");
		user.put("uid", uid);
		users.put(uid, user);
		return user;
	}

	public static Map<String, String> user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	/** The first user whose field key equals value, or null. */
	public static synchronized Map<String, String> findUser(String key, String value) {
		if (value == null) {
			return null;
		}
		synchronized (users) {
			for (Map<String, String> user : users.values()) {
				if (value.equals(user.get(key))) {
					return user;
				}
			}
		}
		return null;
	}

	/** uid -> user, in the order they were added. */
	public static Map<String, Map<String, String>> users() {
		return users;
	}

	/** A new access token and refresh token for uid: {"uid","token","refresh"}. */
	public static synchronized Map<String, String> issueToken(String uid) {
		Map<String, String> pair = new LinkedHashMap<String, String>();
		pair.put("uid", uid);
		pair.put("token", UUID.randomUUID().toString().replace("-", ""));
		pair.put("refresh", UUID.randomUUID().toString().replace("-", ""));
		tokens.put(pair.get("token"), uid);
		refreshTokens.put(pair.get("refresh"), uid);
		return pair;
	}

	public static String uidForToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Trades a refresh token for a new pair (issueToken); the old refresh token is used up. Null if unknown. */
	public static synchronized Map<String, String> refresh(String refreshToken) {
		String uid = refreshToken == null ? null : refreshTokens.remove(refreshToken);
		return uid == null ? null : issueToken(uid);
	}

	/** Ends an access token (logout). */
	public static void revokeToken(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	/** token -> uid */
	public static Map<String, String> tokens() {
		return tokens;
	}

	// --- other records

	/** A named list of records (posts, comments, follows, ...), created empty on first use. */
	public static synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of a table whose field key equals value, or null. */
	public static Map<String, Object> findRecord(String table, String key, String value) {
		if (value == null) {
			return null;
		}
		List<Map<String, Object>> t = table(table);
		synchronized (t) {
			for (Map<String, Object> record : t) {
				if (value.equals(record.get(key))) {
					return record;
				}
			}
		}
		return null;
	}

	/** Server time as the app reads it: epoch seconds, as text. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// --- posts, comments, follows and trends (tables "posts", "comments", "follows", "trends")

	/**
	 * Stores a post of uid in "posts": a copy of fields plus "pkid", "uid" and, when not given,
	 * "time". Fields are Strings ("cat" is required: 1 video, 2 picture, 3 text, ...; "desc",
	 * "loc", "lat", "lon", "url", "mmsid", "bimg"; "with" = uids joined by ","), except "img",
	 * "album" and "link", which are Maps of Strings. Returns the stored record.
	 */
	public static Map<String, Object> addPost(String uid, Map<String, Object> fields) {
		Map<String, Object> post = Collections.synchronizedMap(new LinkedHashMap<String, Object>(fields));
		post.put("pkid", nextId("post"));
		post.put("uid", uid);
		post.putIfAbsent("time", now());
		table("posts").add(post);
		return post;
	}

	/** uid follows ouid ("follows" holds {uid, ouid, time}); a second call changes nothing. */
	public static synchronized void follow(String uid, String ouid) {
		if (!isFollowing(uid, ouid)) {
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("uid", uid);
			record.put("ouid", ouid);
			record.put("time", now());
			table("follows").add(record);
		}
	}

	public static boolean isFollowing(String uid, String ouid) {
		List<Map<String, Object>> t = table("follows");
		synchronized (t) {
			for (Map<String, Object> record : t) {
				if (uid.equals(record.get("uid")) && ouid.equals(record.get("ouid"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A comment of uid on the post tlid in "comments" {pkid, tlid, uid, type, cont, time}: type
	 * "text", or "face" with cont "1".."5", which replaces uid's earlier face on that post.
	 */
	public static synchronized Map<String, Object> addComment(String tlid, String uid, String type, String cont) {
		if ("face".equals(type)) {
			table("comments").removeIf(c -> "face".equals(c.get("type")) && tlid.equals(c.get("tlid")) && uid.equals(c.get("uid")));
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("pkid", nextId("comment"));
		comment.put("tlid", tlid);
		comment.put("uid", uid);
		comment.put("type", type);
		comment.put("cont", cont);
		comment.put("time", now());
		table("comments").add(comment);
		return comment;
	}

	/**
	 * A trend entry that uid sees in trend/list: a copy of fields (type, ouid = who did it, desc,
	 * tlid, tluid, tlcat, tldesc, url) plus "pkid", "uid" and "time"; "isread" becomes "1" once
	 * trend/list has shown it.
	 */
	public static Map<String, Object> addTrend(String uid, Map<String, Object> fields) {
		Map<String, Object> trend = Collections.synchronizedMap(new LinkedHashMap<String, Object>(fields));
		trend.put("pkid", nextId("trend"));
		trend.put("uid", uid);
		trend.put("time", now());
		table("trends").add(trend);
		return trend;
	}

	/** Records of GET /collect/l, each the raw query split on '&'. */
	public static List<List<String>> stats() {
		return stats;
	}

	static void addStat(String rawQuery) {
		stats.add(new ArrayList<String>(Arrays.asList((rawQuery == null ? "" : rawQuery).split("&", -1))));
	}

	/** The newest version that version/new reports (des, url, ver, name), from data/version.json. */
	public static Map<String, Object> version() {
		return version;
	}

	/** Every request, oldest first: {method, host, path, https, r, params}. */
	public static List<Map<String, Object>> requests() {
		return requests;
	}

	// --- files

	/**
	 * Keeps data under a new unique name ("&lt;id&gt;_&lt;name&gt;", the name reduced to safe
	 * characters) and returns its URL.
	 */
	public static String putFile(String name, byte[] data) {
		String safe = (name == null ? "" : name).replaceAll("[^A-Za-z0-9._-]", "_");
		String stored = nextId("file") + "_" + safe;
		files.put(stored, data);
		return FILES_URL + stored;
	}

	/** name -> bytes, uploads and data/files alike. */
	public static Map<String, byte[]> files() {
		return files;
	}

	// --- social circle, search, Sina and settings (SocialStore)

	/** The stars of data/stars.json as users ("type" "1", "cid" = their categories joined by ","), added once after a reset. */
	public static List<Map<String, String>> stars() {
		return SocialStore.stars();
	}

	/** uid's place for the nearby search (search/areauser), as text degrees. */
	public static void setPlace(String uid, String lat, String lon) {
		SocialStore.setPlace(uid, lat, lon);
	}

	/** The last code sms/code sent to tel, or null. */
	public static String smsCode(String tel) {
		return SocialStore.smsCode(null, tel);
	}

	/** A Sina account sns/bind accepts: name, pwd and the names of its friends; returns the record. */
	public static Map<String, Object> addSina(String name, String pwd, List<String> friends) {
		return SocialStore.addSina(name, pwd, friends);
	}

	/** Binds uid to the Sina account name, as sns/bind does. */
	public static void bindSina(String uid, String name) {
		SocialStore.bindSina(user(uid), name);
	}

	/** uid's switches {uid, in{relation, comment, with, checkin, reword}, out{same}, rel}, "1" = on; the live record. */
	public static Map<String, Object> switches(String uid) {
		return SocialStore.switches(uid);
	}

	// --- uploads (UploadRoutes): table "uploads" {uploadId, token, uid, fname, fsize, fmd5l,
	// data = the bytes received (byte[]), url = the kept file once fsize bytes are in, time}

	/**
	 * An upload of uid that already holds received, as a paused UploadTask leaves it (or, with
	 * fsize bytes, a finished one that content/uploadinit answers with complete "true" for the same
	 * fname, fsize and fmd5l). Returns the record: "uploadId" (a post's fuploadid), "token".
	 */
	public static Map<String, Object> addUpload(String uid, String fname, String fsize, String fmd5l, byte[] received) {
		return UploadRoutes.add(uid, fname, fsize, fmd5l, received);
	}

	/** The upload with this token (content/uploadinit's "token"), the live record; null if none. */
	public static Map<String, Object> upload(String token) {
		return findRecord("uploads", "token", token);
	}

	// --- library, letters and chat (LibraryRoutes, LetterRoutes, ChatRoutes): tables
	// "library_actions", "library_comments", "letters", "letteruploads", "chat"

	/** The catalogue, data/library.json (albums with episodes, single videos, live channels with schedules). */
	public static List<Map<String, Object>> library() throws IOException {
		return LibraryRoutes.catalogue();
	}

	/** A text letter from pubuid to recuid, not yet read, kept as letter/create keeps it (no follow check). */
	public static Map<String, Object> addLetter(String pubuid, String recuid, String desc) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("desc", desc);
		return LetterRoutes.add(pubuid, recuid, "text", fields);
	}

	/** Video letter bytes of uid under fname, filesize in all, of which received are in (as lletter.php leaves a paused upload). */
	public static Map<String, Object> addLetterUpload(String uid, String fname, String filesize, byte[] received) {
		return LetterRoutes.addUpload(uid, fname, filesize, received);
	}

	/** A message of uid in chat room cid, written to the room's open subscriptions as chat/pub does. */
	public static Map<String, Object> addChat(String cid, String uid, String content) {
		return ChatRoutes.add(cid, uid, content);
	}

	/** How many subscriptions (CSocketClient's GET /chat/sub/&lt;cid&gt;) room cid has open. */
	public static int chatSubscribers(String cid) {
		return ChatRoutes.room(cid).size();
	}
}
