package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Replacement server (not part of the app): publishing (UploadUtil.doUploadInfo), the users
 * recently put "with" a post, and the recommended library entries to share. A post is kept in
 * Store.table("posts") (Store.addPost) with what the app sent, and is shown by ContentRoutes.
 */
final class PublishRoutes {

	/** ErrorCodeMessage: 上传的图片不能为空 */
	static final String NO_PICTURE = "0003";
	/** ErrorCodeMessage: 发布内容错误 */
	static final String CREATE_FAILED = "3001";
	/** ErrorCodeMessage: 发布内容不能为空 */
	static final String NO_TEXT = "3002";
	/** ErrorCodeMessage: 发布内容的类型不能为空 */
	static final String NO_TYPE = "3003";
	/** ErrorCodeMessage: 专辑信息为空 */
	static final String NO_ALBUM = "3007";
	/** ErrorCodeMessage: 发布内容失败 */
	static final String NO_VIDEO = "3008";
	/** ErrorCodeMessage: checkin 传递的gps坐标是无效的 */
	static final String BAD_CHECKIN = "3014";

	/** Parameters that are not part of the post. */
	private static final Set<String> NOT_KEPT = new LinkedHashSet<String>(
			Arrays.asList("oauth_token", "version", "agent", "uid", "nick", "type"));

	private PublishRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("content/create", PublishRoutes::create);
		StubServer.ROUTES.put("content/with", PublishRoutes::with);
		StubServer.ROUTES.put("library/list/recom", PublishRoutes::recom);
	}

	/**
	 * UploadUtil.doUploadInfo: type (cat) 1 video (fuploadid of a finished upload, direction), 2
	 * picture, 3 text, 4 check-in, 6 album share (album = JSON text), 7 link (link); with every one
	 * desc, with (uids joined by ","), fname, loc, lat, lon, share and sina_oauth when shared to
	 * Sina. The picture (type 2) and the video's thumbnail (type 1) come as file part "pic"; a
	 * "pic" sent as text is the phone's own path and is kept as text. single = the new feed item
	 * (CommImpl; UploadTask adds it to the timeline by its pkid).
	 */
	static Reply create(Request req) {
		Map<String, String> user = req.login();
		String cat = req.param("type");
		if (cat == null || cat.isEmpty()) {
			throw new Reply.Fail(NO_TYPE);
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		req.params.forEach((key, value) -> {
			if (!NOT_KEPT.contains(key)) {
				fields.put(key, value);
			}
		});
		fields.put("cat", cat);
		fields.remove("album");
		fields.remove("link");
		Request.Part pic = req.files.get("pic");
		if (pic != null) {
			String url = Store.putFile(pic.filename, pic.data);
			Map<String, String> img = new LinkedHashMap<String, String>();
			img.put("url", url);
			img.put("size", size(pic.data));
			fields.put("img", img);
			fields.put("bimg", url);
		}
		switch (cat) {
		case "1":
			String video = UploadRoutes.videoUrl(user.get("uid"), req.param("fuploadid"));
			if (video == null) {
				throw new Reply.Fail(NO_VIDEO);
			}
			fields.put("url", video);
			break;
		case "2":
			if (pic == null) {
				throw new Reply.Fail(NO_PICTURE);
			}
			break;
		case "3":
			if (ContentRoutes.text(fields, "desc").trim().isEmpty()) {
				throw new Reply.Fail(NO_TEXT);
			}
			break;
		case "4":
			if (PlaceRoutes.degrees(req.param("lat")) == null || PlaceRoutes.degrees(req.param("lon")) == null) {
				throw new Reply.Fail(BAD_CHECKIN);
			}
			break;
		case "6":
			fields.put("album", album(req.param("album")));
			break;
		case "7":
			Map<String, String> link = new LinkedHashMap<String, String>();
			link.put("type", "");
			link.put("title", "");
			link.put("url", req.param("link"));
			fields.put("link", link);
			break;
		default:
			throw new Reply.Fail(CREATE_FAILED);
		}
		Map<String, Object> single = ContentRoutes.feed(Store.addPost(user.get("uid"), fields));
		// CommImpl keeps single's other values as text, so the comment lists stay out of it
		single.remove("comments");
		single.remove("faces");
		return Reply.ok(single, null);
	}

	/**
	 * Url.friend.recent_selected_users (its caller, SelectUsersActivity, is missing): the users
	 * the user put "with" posts, the most recent first, as list[]{ouid, nick, pic}.
	 */
	static Reply with(Request req) {
		String uid = req.login().get("uid");
		Set<String> uids = new LinkedHashSet<String>();
		for (Map<String, Object> post : ContentRoutes.newest("posts", p -> uid.equals(p.get("uid")))) {
			for (String with : ContentRoutes.text(post, "with").split(",")) {
				if (Store.user(with.trim()) != null) {
					uids.add(with.trim());
				}
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String with : uids) {
			Map<String, String> user = Store.user(with);
			Map<String, String> one = new LinkedHashMap<String, String>();
			one.put("ouid", with);
			one.put("nick", ContentRoutes.text(user, "nick"));
			one.put("pic", ContentRoutes.text(user, "pic"));
			list.add(one);
		}
		return Reply.ok(null, list);
	}

	/**
	 * ContentShareActivity: the entries of data/library.json (id, cid, isalbum, img, url, name,
	 * rdate, director, actor, duration), one group per cid in the order the cids first appear;
	 * ShareContentAdapter heads each group.
	 */
	@SuppressWarnings("unchecked")
	static Reply recom(Request req) throws IOException {
		req.login();
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> entry : (List<Map<String, Object>>) Store.readData("library.json")) {
			groups.computeIfAbsent((String) entry.get("cid"), cid -> new ArrayList<Map<String, Object>>()).add(entry);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		groups.values().forEach(list::addAll);
		return Reply.ok(null, list);
	}

	/** The album of a share (SquareDetailActivity, TVDetailActivity: JSON text), every value as text. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> album(String json) {
		Object value;
		try {
			value = json == null || json.isEmpty() ? null : Json.read(json);
		} catch (IllegalArgumentException e) {
			value = null;
		}
		if (!(value instanceof Map)) {
			throw new Reply.Fail(NO_ALBUM);
		}
		Map<String, String> album = new LinkedHashMap<String, String>();
		((Map<String, Object>) value).forEach((key, v) -> album.put(key, v == null ? "" : v.toString()));
		return album;
	}

	/** A picture's "W*H" (FeedsService: img.size); "" when it is no image ImageIO reads. */
	private static String size(byte[] data) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			return image == null ? "" : image.getWidth() + "*" + image.getHeight();
		} catch (IOException e) {
			return "";
		}
	}
}
