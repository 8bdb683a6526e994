package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): private letters between two users who follow each
 * other (PMContactsListActivity, PrivateMessageContentActivity, PrivateMessageUtil), and the
 * bytes of video letters (PMVideoUploadTask: the upload host's lletterstar.php and lletter.php).
 * <p>
 * Letters are the records of Store.table("letters"): {pkid, pubuid, recuid, type text|video,
 * desc, pic, picsize, conid, url (a video's file), time, isread "0"|"1" (read by recuid),
 * pubdel / recdel "1" once the sender / recipient deleted it}. Video bytes are the records of
 * "letteruploads": {fname, uid, filesize, data (byte[], received so far), url and conid once
 * filesize bytes are in}.
 */
final class LetterRoutes {

	/** ErrorCodeMessage: 私信类型不允许 */
	static final String TYPE_REFUSED = "1402";
	/** ErrorCodeMessage: 内容ID不能为空 */
	static final String NO_CONTENT_ID = "1403";
	/** ErrorCodeMessage: 私信ID不能为空 */
	static final String NO_LETTER_ID = "1404";
	/** ErrorCodeMessage: 视频私信，视频上传IP地址错误 */
	static final String BAD_UPLOAD = "1405";
	/** ErrorCodeMessage: 尚未关注，不能发布私信 (the sender does not follow the recipient) */
	static final String NOT_FOLLOWING = "1406";
	/** ErrorCodeMessage: 不是粉丝，不能发布私信 (the recipient does not follow the sender) */
	static final String NOT_FAN = "1407";
	/** PrivateMessageContentActivity.checkPMCount: a page this long makes the app drop the letters it holds. */
	static final int CHAT_PAGE = 50;
	/** fname -> the lock of its parts. */
	private static final Map<String, Object> PARTS = new ConcurrentHashMap<String, Object>();

	private LetterRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("letter/contact", LetterRoutes::contact);
		StubServer.ROUTES.put("letter/chat", LetterRoutes::chat);
		StubServer.ROUTES.put("letter/create", LetterRoutes::create);
		StubServer.ROUTES.put("letter/delcontact", LetterRoutes::delcontact);
		StubServer.ROUTES.put("letter/destroy", LetterRoutes::destroy);
		StubServer.ROUTES.put("letter/play", LetterRoutes::play);
		StubServer.ROUTES.put("/lletterstar.php", LetterRoutes::uploadSize);
		StubServer.ROUTES.put("/lletter.php", LetterRoutes::upload);
	}

	/**
	 * PMContactsListActivity: one row per user the user has letters with, from the newest letter
	 * between them: pkid, pubuid, recuid, time, type, desc, pubsuctype "1", and the other user's
	 * nick and pic, unread = that user's letters not yet read. isnew "1": rows newer than lockid
	 * (the highest pkid the app holds), "0": older than lockid; newest first, 20 at most.
	 */
	static Reply contact(Request req) {
		String uid = req.login().get("uid");
		boolean isnew = !"0".equals(req.param("isnew"));
		int lock = req.param("lockid") == null ? 0 : Integer.parseInt(req.param("lockid"));
		Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> letter : ContentRoutes.newest("letters", l -> visible(l, uid))) {
			last.putIfAbsent(other(letter, uid), letter);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
			Map<String, Object> letter = e.getValue();
			int pkid = Integer.parseInt((String) letter.get("pkid"));
			if (isnew ? pkid <= lock : pkid >= lock) {
				continue;
			}
			String ouid = e.getKey();
			Map<String, String> other = Store.user(ouid);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "pkid", "pubuid", "recuid", "time", "type", "desc" }) {
				row.put(key, ContentRoutes.text(letter, key));
			}
			row.put("pic", ContentRoutes.text(other, "pic"));
			row.put("nick", ContentRoutes.text(other, "nick"));
			row.put("unread", String.valueOf(ContentRoutes.newest("letters",
					l -> ouid.equals(l.get("pubuid")) && uid.equals(l.get("recuid")) && visible(l, uid) && !"1".equals(l.get("isread"))).size()));
			row.put("pubsuctype", "1");
			list.add(row);
			if (list.size() == ContentRoutes.PAGE) {
				break;
			}
		}
		return Reply.ok(null, list);
	}

	/**
	 * PrivateMessageContentActivity: the letters between uid and ouid, oldest first. isnew "1"
	 * (first load and the 3 s poll): the newest 50 above lockid; without isnew (pull-down): the
	 * newest 50 below lockid. The recipient's letters shown count as read.
	 */
	static Reply chat(Request req) {
		String uid = req.login().get("uid");
		String ouid = req.param("ouid");
		boolean isnew = "1".equals(req.param("isnew"));
		int lock = req.param("lockid") == null ? 0 : Integer.parseInt(req.param("lockid"));
		List<Map<String, Object>> letters = ContentRoutes.newest("letters", l -> visible(l, uid) && ouid != null
				&& (ouid.equals(l.get("pubuid")) || ouid.equals(l.get("recuid"))));
		letters = letters.stream().filter(l -> isnew ? pkid(l) > lock : pkid(l) < lock).limit(CHAT_PAGE)
				.collect(Collectors.toList());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Map<String, Object> letter = letters.get(i);
			if (uid.equals(letter.get("recuid"))) {
				letter.put("isread", "1");
			}
			list.add(item(letter));
		}
		return Reply.ok(null, list);
	}

	/**
	 * PrivateMessageUtil: ouid, type text (desc) or video (fname and ip of a finished upload,
	 * file pic = the sender's thumbnail, kept by URL). The two users must follow each other. single = the
	 * letter as letter/chat gives it (the app keeps its pkid; a video's conid plays it).
	 */
	static Reply create(Request req) {
		String uid = req.login().get("uid");
		String ouid = req.param("ouid");
		String type = req.param("type");
		if (!"text".equals(type) && !"video".equals(type)) {
			throw new Reply.Fail(TYPE_REFUSED);
		}
		if (ouid == null || !Store.isFollowing(uid, ouid)) {
			throw new Reply.Fail(NOT_FOLLOWING);
		}
		if (!Store.isFollowing(ouid, uid)) {
			throw new Reply.Fail(NOT_FAN);
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("desc", req.param("desc") == null ? "" : req.param("desc"));
		if ("video".equals(type)) {
			Map<String, Object> upload = Store.findRecord("letteruploads", "fname", req.param("fname"));
			if (upload == null || upload.get("url") == null || !StubServer.ADDRESS.equals(req.param("ip"))) {
				throw new Reply.Fail(BAD_UPLOAD);
			}
			fields.put("desc", "");
			fields.put("conid", upload.get("conid"));
			fields.put("url", upload.get("url"));
			Request.Part pic = req.files.get("pic");
			fields.put("pic", pic == null ? "" : Store.putFile(pic.filename, pic.data));
		}
		return Reply.ok(item(add(uid, ouid, type, fields)), null);
	}

	/** PMContactsListActivity (long press): ouid. The user's letters with ouid go from the user's lists. */
	static Reply delcontact(Request req) {
		String uid = req.login().get("uid");
		String ouid = req.param("ouid");
		for (Map<String, Object> letter : ContentRoutes.newest("letters", l -> visible(l, uid))) {
			if (ouid != null && ouid.equals(other(letter, uid))) {
				hide(letter, uid);
			}
		}
		return Reply.ok();
	}

	/** DeletePMTasker: id = pkid of a letter of the user's; it goes from the user's lists. */
	static Reply destroy(Request req) {
		String uid = req.login().get("uid");
		Map<String, Object> letter = Store.findRecord("letters", "pkid", req.param("id"));
		if (letter == null || !visible(letter, uid)) {
			throw new Reply.Fail(NO_LETTER_ID);
		}
		hide(letter, uid);
		return Reply.ok();
	}

	/** PlayActivity (com.letv.star.pm): vid = conid of a video letter of pubuid that the user holds; single.url = its file. */
	static Reply play(Request req) {
		String uid = req.login().get("uid");
		String vid = req.param("vid");
		if (vid == null || vid.isEmpty()) {
			throw new Reply.Fail(NO_CONTENT_ID);
		}
		List<Map<String, Object>> letters = ContentRoutes.newest("letters", l -> vid.equals(l.get("conid"))
				&& "video".equals(l.get("type")) && l.get("pubuid").equals(req.param("pubuid")) && visible(l, uid));
		if (letters.isEmpty()) {
			throw new Reply.Fail(LibraryRoutes.NO_VIDEO);
		}
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("url", ContentRoutes.text(letters.get(0), "url"));
		return Reply.ok(single, null);
	}

	/**
	 * HttpUtil.getUploadSize: GET lletterstar.php?uid=, headers filename and filesize; the answer
	 * is the number of bytes already held for filename, as text.
	 */
	static Reply uploadSize(Request req) {
		Map<String, Object> upload = Store.findRecord("letteruploads", "fname", header(req, "filename"));
		return Reply.status(200, String.valueOf(upload == null ? 0 : ((byte[]) upload.get("data")).length));
	}

	/**
	 * PMVideoUploadTask.doUpload: POST lletter.php?uid=, headers filename and filesize, the body =
	 * the file's next bytes (10 MiB at most per request; the next one comes before this one's
	 * answer, and StubServer.handle takes it after this one). When filesize bytes are in, the file is
	 * kept (Store.putFile) and the answer is "1000:&lt;ip&gt;", the ip letter/create sends back;
	 * before that, the bytes held.
	 */
	static Reply upload(Request req) {
		String fname = header(req, "filename");
		long filesize = Long.parseLong(header(req, "filesize"));
		Map<String, Object> upload;
		synchronized (LetterRoutes.class) {
			upload = Store.findRecord("letteruploads", "fname", fname);
			if (upload == null) {
				upload = addUpload(req.param("uid"), fname, String.valueOf(filesize), new byte[0]);
			}
		}
		synchronized (upload) {
			byte[] held = (byte[]) upload.get("data");
			byte[] data = Arrays.copyOf(held, held.length + req.body.length);
			System.arraycopy(req.body, 0, data, held.length, req.body.length);
			upload.put("data", data);
			complete(upload);
			if (upload.get("url") != null) {
				return Reply.status(200, "1000:" + StubServer.ADDRESS);
			}
			return Reply.status(200, String.valueOf(data.length));
		}
	}

	/** The lock under which the parts of the file fname are taken (StubServer.handle). */
	static Object parts(String fname) {
		return PARTS.computeIfAbsent(fname, name -> new Object());
	}

	/** Keeps a letter: fields (desc; a video's conid, url, pic) plus pkid, pubuid, recuid, type, time and isread "0". */
	static Map<String, Object> add(String pubuid, String recuid, String type, Map<String, Object> fields) {
		Map<String, Object> letter = new LinkedHashMap<String, Object>();
		letter.put("pkid", Store.nextId("letter"));
		letter.put("pubuid", pubuid);
		letter.put("recuid", recuid);
		letter.put("type", type);
		letter.put("desc", "");
		letter.put("pic", "");
		letter.put("picsize", "");
		letter.put("conid", "");
		letter.putAll(fields);
		letter.put("time", Store.now());
		letter.put("isread", "0");
		Store.table("letters").add(letter);
		return letter;
	}

	/** An upload of video letter bytes, holding received so far. */
	static Map<String, Object> addUpload(String uid, String fname, String filesize, byte[] received) {
		Map<String, Object> upload = new LinkedHashMap<String, Object>();
		upload.put("fname", fname);
		upload.put("uid", uid);
		upload.put("filesize", filesize);
		upload.put("data", received);
		complete(upload);
		Store.table("letteruploads").add(upload);
		return upload;
	}

	/** Once filesize bytes are in, the file is kept (url) and gets the conid a letter plays it by. */
	private static void complete(Map<String, Object> upload) {
		byte[] data = (byte[]) upload.get("data");
		if (upload.get("url") == null && data.length >= Long.parseLong((String) upload.get("filesize"))) {
			upload.put("url", Store.putFile((String) upload.get("fname"), data));
			upload.put("conid", Store.nextId("lettervideo"));
		}
	}

	/** One letter as letter/chat and letter/create give it. */
	static Map<String, Object> item(Map<String, Object> letter) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "pkid", "time", "pubuid", "recuid", "type", "desc", "pic", "picsize", "conid", "isread" }) {
			item.put(key, ContentRoutes.text(letter, key));
		}
		return item;
	}

	/** Whether uid sent or received the letter and has not deleted it. */
	static boolean visible(Map<String, Object> letter, String uid) {
		return uid.equals(letter.get("pubuid")) && !"1".equals(letter.get("pubdel"))
				|| uid.equals(letter.get("recuid")) && !"1".equals(letter.get("recdel"));
	}

	/** The letter goes from uid's lists; a letter to uid counts as read. */
	private static void hide(Map<String, Object> letter, String uid) {
		if (uid.equals(letter.get("pubuid"))) {
			letter.put("pubdel", "1");
		}
		if (uid.equals(letter.get("recuid"))) {
			letter.put("recdel", "1");
			letter.put("isread", "1");
		}
	}

	/** The other user of a letter of uid. */
	private static String other(Map<String, Object> letter, String uid) {
		return (String) (uid.equals(letter.get("pubuid")) ? letter.get("recuid") : letter.get("pubuid"));
	}

	private static int pkid(Map<String, Object> letter) {
		return Integer.parseInt((String) letter.get("pkid"));
	}

	private static String header(Request req, String name) {
		return req.exchange.getRequestHeaders().getFirst(name);
	}
}
