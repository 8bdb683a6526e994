package stubs.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): the video library and live TV of the square
 * (SquareChanelContentActivity, SquareStarTvActivity, ContentShareSearchActivity,
 * SquareDetailActivity, SquareCommActivity, TVListActivity, TVDetailActivity, PlayActivity).
 * <p>
 * The catalogue is data/library.json, a list of entries with the row keys library/list answers
 * (id, cid, isalbum, name, img, url, rdate, director, actor, duration) and:
 * <ul>
 * <li>albums (isalbum "1"): desc, episodes [{id, name, mmsid, duration, file}];</li>
 * <li>single videos (isalbum "0"): mmsid, desc, file;</li>
 * <li>live channels (cid "0", id = tvid): sid, file, schedule [{time "HHMM", name}]; their rdate
 * and actor are what library/list/recom shows, the live routes take the programme on now.</li>
 * </ul>
 * file names a file of data/files/, played from Store.FILES_URL. What users do to an item (type
 * "pid" with the album id, or "mid" with the video's mmsid, as SquareDetailActivity sends) is kept
 * in "library_actions" {kind vote|like|rating, type, id, uid, vid, cid, title, nick, score, time}
 * and "library_comments" {pkid, type, id, vid, uid, content, time}.
 */
final class LibraryRoutes {

	/** ErrorCodeMessage: 没有相关视频信息 */
	static final String NO_VIDEO = "10002";
	/** BaseFootListActivity.DATASCOUNTLIMIT: a shorter page ends the list. */
	static final int PAGE = 20;

	private static final String[] ROW = { "id", "cid", "isalbum", "name", "img", "url", "rdate", "director", "actor", "duration", "mmsid" };

	private LibraryRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("library/list", LibraryRoutes::list);
		StubServer.ROUTES.put("library/detail", LibraryRoutes::detail);
		StubServer.ROUTES.put("library/check", LibraryRoutes::check);
		StubServer.ROUTES.put("library/vote", req -> act(req, "vote"));
		StubServer.ROUTES.put("library/like", req -> act(req, "like"));
		StubServer.ROUTES.put("library/rating", req -> act(req, "rating"));
		StubServer.ROUTES.put("library/comment", LibraryRoutes::comment);
		StubServer.ROUTES.put("library/comlist", LibraryRoutes::comlist);
		StubServer.ROUTES.put("library/detail/play", LibraryRoutes::play);
		StubServer.ROUTES.put("tv/list", LibraryRoutes::tvList);
		StubServer.ROUTES.put("tv/detail", LibraryRoutes::tvDetail);
		StubServer.ROUTES.put("tv/play", LibraryRoutes::tvPlay);
		StubServer.ROUTES.put("tv/play/tvid", LibraryRoutes::tvPlayTvid);
	}

	/** data/library.json, read anew each time. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> catalogue() throws IOException {
		return (List<Map<String, Object>>) Store.readData("library.json");
	}

	/**
	 * type 4 (SquareChanelContentActivity, cid "0"): the live channels, unpaged. Otherwise albums
	 * and single videos, in catalogue order, page (from 1) of 20: type 3 those of cid; type 2
	 * (SquareStarTvActivity) those with the star kwd among actor or director, of cid when set;
	 * type 1 (ContentShareSearchActivity) those whose name, actor or director holds kwd, of cid
	 * when set.
	 */
	static Reply list(Request req) throws IOException {
		req.login();
		String type = req.param("type");
		String cid = req.param("cid");
		String kwd = req.param("kwd") == null ? "" : req.param("kwd");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> entry : catalogue()) {
			boolean live = "0".equals(entry.get("cid"));
			if ("4".equals(type)) {
				if (live) {
					rows.add(row(live(entry)));
				}
				continue;
			}
			boolean match = !live && (cid == null || cid.isEmpty() || cid.equals(entry.get("cid")));
			if ("2".equals(type)) {
				match &= names(entry, "actor").contains(kwd) || names(entry, "director").contains(kwd);
			} else if ("1".equals(type)) {
				match &= text(entry, "name").contains(kwd) || text(entry, "actor").contains(kwd) || text(entry, "director").contains(kwd);
			}
			if (match) {
				rows.add(row(entry));
			}
		}
		if ("4".equals(type)) {
			return Reply.ok(null, rows);
		}
		int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
		return Reply.ok(null, rows.stream().skip((page - 1) * (long) PAGE).limit(PAGE).collect(Collectors.toList()));
	}

	/**
	 * SquareActionTasker (IS_GETINFO): id, cid, isalbum. single = the row plus desc, with vids =
	 * the episode ids of an album, else the id itself (SquareDetailActivity plays the first);
	 * mmsid (single videos) or the channel's sid (live) is what the user's actions name.
	 */
	static Reply detail(Request req) throws IOException {
		req.login();
		Map<String, Object> entry = entry(req.param("cid"), req.param("isalbum"), req.param("id"));
		Map<String, Object> single = row(entry);
		single.put("desc", text(entry, "desc"));
		List<String> vids = new ArrayList<String>();
		if ("1".equals(entry.get("isalbum"))) {
			episodes(entry).forEach(e -> vids.add(text(e, "id")));
		} else {
			vids.add(text(entry, "id"));
		}
		single.put("vids", vids);
		return Reply.ok(single, null);
	}

	/**
	 * IS_CHECK: type, id. single{vote, like}: "1" when the user did it; rating: the user's score,
	 * only when given (any value locks the button); average: of every score, one decimal.
	 */
	static Reply check(Request req) {
		String uid = req.login().get("uid");
		String type = req.param("type");
		String id = req.param("id");
		List<Map<String, Object>> actions = records("library_actions", a -> Objects.equals(type, a.get("type")) && Objects.equals(id, a.get("id")));
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("vote", "0");
		single.put("like", "0");
		double sum = 0;
		int scores = 0;
		for (Map<String, Object> a : actions) {
			boolean mine = uid.equals(a.get("uid"));
			if ("rating".equals(a.get("kind"))) {
				sum += Double.parseDouble(text(a, "score"));
				scores++;
				if (mine) {
					single.put("rating", text(a, "score"));
				}
			} else if (mine) {
				single.put(text(a, "kind"), "1");
			}
		}
		single.put("average", String.format(Locale.ROOT, "%.1f", scores == 0 ? 0 : sum / scores));
		return Reply.ok(single, null);
	}

	/**
	 * IS_VOTE (vid, cid, title, nick), IS_LIKE (vid), IS_RATING (vid, cid, score): type, id. Each
	 * user does each once; doing it again replaces the first.
	 */
	static Reply act(Request req, String kind) {
		String uid = req.login().get("uid");
		String type = req.param("type");
		String id = req.param("id");
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("kind", kind);
		action.put("type", type);
		action.put("id", id);
		action.put("uid", uid);
		for (String key : new String[] { "vid", "cid", "title", "nick", "score" }) {
			if (req.param(key) != null) {
				action.put(key, req.param(key));
			}
		}
		action.put("time", Store.now());
		List<Map<String, Object>> t = Store.table("library_actions");
		synchronized (t) {
			t.removeIf(a -> kind.equals(a.get("kind")) && Objects.equals(type, a.get("type")) && Objects.equals(id, a.get("id")) && uid.equals(a.get("uid")));
			t.add(action);
		}
		return Reply.ok();
	}

	/** SquareCommActivity: type, id, vid, content. */
	static Reply comment(Request req) {
		String uid = req.login().get("uid");
		String content = req.param("content");
		if (content == null || content.trim().isEmpty()) {
			throw new Reply.Fail(CommentRoutes.COMMENT_EMPTY);
		}
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("pkid", Store.nextId("librarycomment"));
		comment.put("type", req.param("type"));
		comment.put("id", req.param("id"));
		comment.put("vid", req.param("vid"));
		comment.put("uid", uid);
		comment.put("content", content);
		comment.put("time", Store.now());
		Store.table("library_comments").add(comment);
		return Reply.ok();
	}

	/** SquareDetailActivity's list: type, id, lockid; newest first, list[]{content, pkid, ounick, ouid, oupic, tlid, time}. */
	static Reply comlist(Request req) {
		req.login();
		String type = req.param("type");
		String id = req.param("id");
		List<Map<String, Object>> comments = ContentRoutes.newest("library_comments", c -> Objects.equals(type, c.get("type")) && Objects.equals(id, c.get("id")));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : ContentRoutes.page(comments, req.param("lockid"), PAGE)) {
			Map<String, String> author = Store.user((String) c.get("uid"));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("content", c.get("content"));
			item.put("pkid", c.get("pkid"));
			item.put("ounick", text(author, "nick"));
			item.put("ouid", c.get("uid"));
			item.put("oupic", text(author, "pic"));
			item.put("tlid", text(c, "id"));
			item.put("time", c.get("time"));
			list.add(item);
		}
		return Reply.ok(null, list);
	}

	/**
	 * PlayActivity (com.letv.star.square): cid, isalbum, id. single.videourl = the file of the
	 * video: an album's first episode, a single video or an episode by its id, a live channel.
	 */
	static Reply play(Request req) throws IOException {
		req.login();
		String cid = req.param("cid");
		String isalbum = req.param("isalbum");
		String id = req.param("id");
		Map<String, Object> video = null;
		if ("1".equals(isalbum) || "0".equals(cid)) {
			video = entry(cid, isalbum, id);
			if ("1".equals(isalbum)) {
				video = episodes(video).isEmpty() ? null : episodes(video).get(0);
			}
		} else {
			for (Map<String, Object> entry : catalogue()) {
				if ("0".equals(entry.get("isalbum")) && !"0".equals(entry.get("cid")) && Objects.equals(id, entry.get("id"))) {
					video = entry;
				}
				for (Map<String, Object> episode : episodes(entry)) {
					if (Objects.equals(id, episode.get("id"))) {
						video = episode;
					}
				}
			}
		}
		if (video == null) {
			throw new Reply.Fail(NO_VIDEO);
		}
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("videourl", Store.FILES_URL + text(video, "file"));
		return Reply.ok(single, null);
	}

	/** TVListActivity: list[]{tvid, img, name = the programme on now, rdate = its start "HHMM", tvname}. */
	static Reply tvList(Request req) throws IOException {
		req.login();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> channel : channels()) {
			Map<String, Object> now = onNow(channel);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("tvid", text(channel, "id"));
			row.put("img", text(channel, "img"));
			row.put("name", text(now, "name"));
			row.put("rdate", text(now, "time"));
			row.put("tvname", text(channel, "name"));
			list.add(row);
		}
		return Reply.ok(null, list);
	}

	/**
	 * TVDetailActivity: tvid. single{name, tvname, rdate "HHMM", date "yyyyMMdd", sid, img} of the
	 * programme on now (the chat room is tvid + date + rdate); list[]{name, time} = the schedule.
	 */
	static Reply tvDetail(Request req) throws IOException {
		req.login();
		Map<String, Object> channel = channel("id", req.param("tvid"));
		Map<String, Object> now = onNow(channel);
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("name", text(now, "name"));
		single.put("tvname", text(channel, "name"));
		single.put("rdate", text(now, "time"));
		single.put("date", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		single.put("sid", text(channel, "sid"));
		single.put("img", text(channel, "img"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> programme : schedule(channel)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", text(programme, "name"));
			row.put("time", text(programme, "time"));
			list.add(row);
		}
		return Reply.ok(single, list);
	}

	/**
	 * PlayActivity (com.letv.star.tv) with sid: single.url = the channel's stream. A shared live
	 * item without sid is played by its album id (FeedsService), which is the tvid.
	 */
	static Reply tvPlay(Request req) throws IOException {
		req.login();
		String sid = req.param("sid");
		Map<String, Object> channel = null;
		for (Map<String, Object> c : channels()) {
			if (Objects.equals(sid, c.get("sid")) || channel == null && Objects.equals(sid, c.get("id"))) {
				channel = c;
			}
		}
		return stream(channel);
	}

	/** PlayActivity (com.letv.star.tv) without sid: vid = tvid; single.url. */
	static Reply tvPlayTvid(Request req) throws IOException {
		req.login();
		return stream(channel("id", req.param("vid")));
	}

	private static Reply stream(Map<String, Object> channel) {
		if (channel == null) {
			throw new Reply.Fail(NO_VIDEO);
		}
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("url", Store.FILES_URL + text(channel, "file"));
		return Reply.ok(single, null);
	}

	/**
	 * The entry SquareDetailActivity names: a live channel (cid "0", id = tvid, as live() gives
	 * it), an album (isalbum "1") or a single video; none ends the route with NO_VIDEO.
	 */
	static Map<String, Object> entry(String cid, String isalbum, String id) throws IOException {
		for (Map<String, Object> entry : catalogue()) {
			boolean live = "0".equals(entry.get("cid"));
			if (Objects.equals(id, entry.get("id")) && live == "0".equals(cid)
					&& (live || "1".equals(isalbum) == "1".equals(entry.get("isalbum")))) {
				return live ? live(entry) : entry;
			}
		}
		throw new Reply.Fail(NO_VIDEO);
	}

	/**
	 * A live channel as library/list and library/detail show it: rdate "HH:MM" and actor = the
	 * programme on now, mmsid = sid, desc = the schedule as "HH:MM name" lines.
	 */
	private static Map<String, Object> live(Map<String, Object> channel) {
		Map<String, Object> now = onNow(channel);
		Map<String, Object> live = new LinkedHashMap<String, Object>(channel);
		live.put("rdate", clock(text(now, "time")));
		live.put("actor", text(now, "name"));
		live.put("mmsid", text(channel, "sid"));
		live.put("desc", schedule(channel).stream().map(p -> clock(text(p, "time")) + " " + text(p, "name"))
				.collect(Collectors.joining("\n")));
		return live;
	}

	private static List<Map<String, Object>> channels() throws IOException {
		return catalogue().stream().filter(e -> "0".equals(e.get("cid"))).collect(Collectors.toList());
	}

	/** The live channel whose key is value; none ends the route with NO_VIDEO. */
	private static Map<String, Object> channel(String key, String value) throws IOException {
		for (Map<String, Object> channel : channels()) {
			if (Objects.equals(value, channel.get(key))) {
				return channel;
			}
		}
		throw new Reply.Fail(NO_VIDEO);
	}

	/** The programme on now: the last one started by this time of day, else yesterday's last. */
	private static Map<String, Object> onNow(Map<String, Object> channel) {
		List<Map<String, Object>> schedule = schedule(channel);
		String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
		Map<String, Object> on = schedule.isEmpty() ? null : schedule.get(schedule.size() - 1);
		for (Map<String, Object> programme : schedule) {
			if (text(programme, "time").compareTo(now) <= 0) {
				on = programme;
			}
		}
		return on;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> schedule(Map<String, Object> channel) {
		Object schedule = channel.get("schedule");
		return schedule == null ? Collections.<Map<String, Object>> emptyList() : (List<Map<String, Object>>) schedule;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> episodes(Map<String, Object> album) {
		Object episodes = album.get("episodes");
		return episodes == null ? Collections.<Map<String, Object>> emptyList() : (List<Map<String, Object>>) episodes;
	}

	/** The row keys an entry has, as text (library/list, and the start of library/detail's single). */
	static Map<String, Object> row(Map<String, Object> entry) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : ROW) {
			if (entry.containsKey(key)) {
				row.put(key, text(entry, key));
			}
		}
		return row;
	}

	/** "HHMM" as "HH:MM". */
	private static String clock(String hhmm) {
		return hhmm.length() == 4 ? hhmm.substring(0, 2) + ":" + hhmm.substring(2) : hhmm;
	}

	/** A field of names joined by ",". */
	private static List<String> names(Map<String, Object> entry, String key) {
		return Arrays.asList(text(entry, key).split(","));
	}

	private static List<Map<String, Object>> records(String table, Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> t = Store.table(table);
		synchronized (t) {
			return t.stream().filter(filter).collect(Collectors.toList());
		}
	}

	private static String text(Map<?, ?> record, String key) {
		return ContentRoutes.text(record, key);
	}
}
