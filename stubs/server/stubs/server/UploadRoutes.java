package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement server (not part of the app): the resumable video upload. content/uploadinit opens
 * an upload (InitUploadThread), the bytes go to its uploadUrl on the upload host
 * (UploadTask.UpLoadThread), content/uploadresume tells how many bytes are already held
 * (GetUploadSizeThread), and content/create with fuploadid posts the finished video.
 * <p>
 * Uploads are the records of Store.table("uploads"): {uploadId, token, uid, fname, fsize, fmd5l,
 * data (byte[], the bytes received so far), url (set when complete), time}.
 */
final class UploadRoutes {

	/** ErrorCodeMessage: 发布内容错误 */
	static final String UPLOAD_FAILED = "3001";
	/** ErrorCodeMessage: 上传视频的文件名称不能为空 */
	static final String NO_FNAME = "3004";

	/** The upload host's route; the token names the upload. */
	static final String UPLOAD_PATH = "/v2/resumeUpload";
	static final String UPLOAD_URL = "http://uploads.vendor.example" + UPLOAD_PATH + "?token=";

	private UploadRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("content/uploadinit", UploadRoutes::init);
		StubServer.ROUTES.put("content/uploadresume", UploadRoutes::resume);
		StubServer.ROUTES.put(UPLOAD_PATH, UploadRoutes::upload);
	}

	/**
	 * InitUploadThread: fname (md5 of the path + extension), fsize, fmd5l (md5 of the file), fmd5
	 * (never set). single{uploadId, uploadUrl, token, complete}: complete "true" when the user has
	 * already uploaded this very file, else a new upload with no bytes yet.
	 */
	static Reply init(Request req) {
		String uid = req.login().get("uid");
		String fname = req.param("fname");
		if (fname == null || fname.isEmpty()) {
			throw new Reply.Fail(NO_FNAME);
		}
		String fsize = req.param("fsize");
		if (fsize == null || !fsize.matches("[0-9]+")) {
			throw new Reply.Fail(UPLOAD_FAILED);
		}
		String fmd5l = req.param("fmd5l") == null ? "" : req.param("fmd5l");
		Map<String, Object> upload = null;
		List<Map<String, Object>> t = Store.table("uploads");
		synchronized (t) {
			for (Map<String, Object> u : t) {
				if (uid.equals(u.get("uid")) && fname.equals(u.get("fname")) && fsize.equals(u.get("fsize"))
						&& fmd5l.equals(u.get("fmd5l")) && u.get("url") != null) {
					upload = u;
				}
			}
		}
		if (upload == null) {
			upload = add(uid, fname, fsize, fmd5l, new byte[0]);
		}
		return Reply.ok(single(upload), null);
	}

	/** GetUploadSizeThread: token from uploadinit. single{complete, uploadUrl, uploadSize = bytes held}. */
	static Reply resume(Request req) {
		String uid = req.login().get("uid");
		Map<String, Object> upload = Store.findRecord("uploads", "token", req.param("token"));
		if (upload == null || !uid.equals(upload.get("uid"))) {
			throw new Reply.Fail(UPLOAD_FAILED);
		}
		return Reply.ok(single(upload), null);
	}

	/**
	 * UpLoadThread: POST uploadUrl, multipart/form-data with one part "uploadedfile" holding the
	 * file from the offset the server reported. The closing boundary comes only when the app has
	 * sent the whole file; a paused upload ends the body without it. The bytes are added to those
	 * held; once fsize bytes are held the file is kept in the file store. The app reads the answer
	 * only after the last byte: top-level status "200" = complete.
	 */
	static Reply upload(Request req) {
		Map<String, Object> upload = Store.findRecord("uploads", "token", req.param("token"));
		if (upload == null) {
			return Reply.status(404, "no upload " + req.param("token"));
		}
		byte[] received = fileBytes(req);
		synchronized (upload) {
			if (upload.get("url") == null) {
				byte[] held = (byte[]) upload.get("data");
				byte[] data = Arrays.copyOf(held, held.length + received.length);
				System.arraycopy(received, 0, data, held.length, received.length);
				upload.put("data", data);
				if (data.length == Long.parseLong((String) upload.get("fsize"))) {
					upload.put("url", Store.putFile((String) upload.get("fname"), data));
				}
			}
			Map<String, String> answer = new LinkedHashMap<String, String>();
			answer.put("status", upload.get("url") != null ? "200" : "206");
			answer.put("uploadSize", String.valueOf(((byte[]) upload.get("data")).length));
			return upload.get("url") != null ? Reply.json(answer) : quietly(req, Reply.json(answer));
		}
	}

	/** Answers a paused upload, whose app has most likely closed the connection already. */
	private static Reply quietly(Request req, Reply reply) {
		try {
			req.exchange.getResponseHeaders().set("Content-Type", reply.type);
			req.exchange.sendResponseHeaders(reply.status, reply.body.length);
			req.exchange.getResponseBody().write(reply.body);
		} catch (IOException e) {
			// nobody to answer
		}
		req.exchange.close();
		return null;
	}

	/** A new upload of uid holding the bytes received so far. */
	static Map<String, Object> add(String uid, String fname, String fsize, String fmd5l, byte[] received) {
		Map<String, Object> upload = new LinkedHashMap<String, Object>();
		upload.put("uploadId", Store.nextId("upload"));
		upload.put("token", UUID.randomUUID().toString().replace("-", ""));
		upload.put("uid", uid);
		upload.put("fname", fname);
		upload.put("fsize", fsize);
		upload.put("fmd5l", fmd5l);
		upload.put("data", received);
		upload.put("time", Store.now());
		if (received.length == Long.parseLong(fsize)) {
			upload.put("url", Store.putFile(fname, received));
		}
		Store.table("uploads").add(upload);
		return upload;
	}

	/** The upload's finished file URL for content/create (fuploadid), or null while bytes are missing. */
	static String videoUrl(String uid, String uploadId) {
		Map<String, Object> upload = Store.findRecord("uploads", "uploadId", uploadId);
		return upload == null || !uid.equals(upload.get("uid")) ? null : (String) upload.get("url");
	}

	private static Map<String, String> single(Map<String, Object> upload) {
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("uploadId", (String) upload.get("uploadId"));
		single.put("uploadUrl", UPLOAD_URL + upload.get("token"));
		single.put("token", (String) upload.get("token"));
		single.put("complete", upload.get("url") != null ? "true" : "false");
		single.put("uploadSize", String.valueOf(((byte[]) upload.get("data")).length));
		return single;
	}

	/**
	 * The file bytes of an upload body: after the part's headers, without the closing boundary
	 * when there is one. A body cut before the part's headers ended holds none.
	 */
	private static byte[] fileBytes(Request req) {
		String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n");
		if (start < 0) {
			return new byte[0];
		}
		String end = "\r\n--" + boundary + "--\r\n";
		int stop = body.endsWith(end) ? body.length() - end.length() : body.length();
		return Arrays.copyOfRange(req.body, start + 4, stop);
	}
}
