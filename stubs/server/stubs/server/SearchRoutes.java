package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not part of the app): finding users (by nick, phone number, place) and
 * the stars and dramas of data/stars.json (stars are users, see SocialStore.stars). User rows
 * are FriendsRoutes.row.
 */
final class SearchRoutes {

	/** ErrorCodeMessage: 坐标不能为空 */
	static final String NO_PLACE = "6001";
	/** ErrorCodeMessage: 坐标不是数字 */
	static final String BAD_PLACE = "6002";

	private SearchRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("search/user", SearchRoutes::user);
		StubServer.ROUTES.put("search/teluser", SearchRoutes::telUser);
		StubServer.ROUTES.put("search/areauser", SearchRoutes::areaUser);
		StubServer.ROUTES.put("search/activestar", SearchRoutes::activeStar);
		StubServer.ROUTES.put("search/hotalbum", SearchRoutes::hotAlbum);
		StubServer.ROUTES.put("star/main", SearchRoutes::starMain);
		StubServer.ROUTES.put("star/list", SearchRoutes::starList);
	}

	/** SearchActivity, SearchSelectUserActivity: users whose nick holds key (any case); type "1" stars only. Paged by lockid. */
	static Reply user(Request req) {
		String me = req.login().get("uid");
		SocialStore.stars();
		String key = req.param("key").toLowerCase();
		boolean stars = "1".equals(req.param("type"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (Store.users()) {
			for (Map<String, String> user : Store.users().values()) {
				if (ContentRoutes.text(user, "nick").toLowerCase().contains(key) && (!stars || "1".equals(user.get("type")))) {
					rows.add(FriendsRoutes.row(me, user));
				}
			}
		}
		return Reply.ok(null, FriendsRoutes.page(rows, req.param("lockid")));
	}

	/** ContactListActivity: the other users whose verified phone is one of tel (numbers joined by ","); rows add "tel". */
	static Reply telUser(Request req) {
		String me = req.login().get("uid");
		List<String> tels = new ArrayList<String>();
		for (String tel : req.param("tel").split(",")) {
			tels.add(tel.trim());
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (Store.users()) {
			for (Map<String, String> user : Store.users().values()) {
				if (!me.equals(user.get("uid")) && user.get("tel") != null && tels.contains(user.get("tel"))) {
					Map<String, Object> row = FriendsRoutes.row(me, user);
					row.remove("pkid");
					row.put("tel", user.get("tel"));
					rows.add(row);
				}
			}
		}
		return Reply.ok(null, rows);
	}

	/**
	 * NearListActivity: keeps lat/lon as the user's place, then answers the other users with a
	 * place, nearest first; rows add "dis" (metres) and "time" (when the place was kept). Paged
	 * by lockid.
	 */
	static Reply areaUser(Request req) {
		String me = req.login().get("uid");
		String lat = req.param("lat");
		String lon = req.param("lon");
		if (lat == null || lon == null) {
			throw new Reply.Fail(NO_PLACE);
		}
		double la;
		double lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lon);
		} catch (NumberFormatException e) {
			throw new Reply.Fail(BAD_PLACE);
		}
		SocialStore.setPlace(me, lat, lon);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> places = Store.table("places");
		synchronized (places) {
			for (Map<String, Object> place : places) {
				Map<String, String> user = Store.user((String) place.get("uid"));
				if (!me.equals(place.get("uid")) && user != null) {
					Map<String, Object> row = FriendsRoutes.row(me, user);
					double dis = PlaceRoutes.metres(la, lo, Double.parseDouble((String) place.get("lat")), Double.parseDouble((String) place.get("lon")));
					row.put("dis", String.valueOf(Math.round(dis)));
					row.put("time", place.get("time"));
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong((String) a.get("dis")), Long.parseLong((String) b.get("dis"))));
		return Reply.ok(null, FriendsRoutes.page(rows, req.param("lockid")));
	}

	/** FansListActivity rel=10: the stars, those with the most posts first; single.count, paged by lockid. */
	static Reply activeStar(Request req) {
		String me = req.login().get("uid");
		List<Map<String, String>> stars = SocialStore.stars();
		stars.sort((a, b) -> posts(b.get("uid")) - posts(a.get("uid")));
		return FriendsRoutes.counted(FriendsRoutes.rows(me, stars), req.param("lockid"));
	}

	/**
	 * DramaListActivity (AnalyzeJson4DramaImpl): the dramas of data/stars.json, those most posted
	 * about (posts whose album name is the title) first: {title, pic, stars[{ouid, nick, pic,
	 * rel}]}, plus tlid, tluid and tlcat of the newest such post when there is one.
	 */
	@SuppressWarnings("unchecked")
	static Reply hotAlbum(Request req) throws Exception {
		String me = req.login().get("uid");
		List<Map<String, String>> stars = SocialStore.stars();
		List<Map<String, Object>> dramas = (List<Map<String, Object>>) Store.<Map<String, Object>> readData("stars.json").get("dramas");
		Map<Map<String, Object>, List<Map<String, Object>>> postsOf = new LinkedHashMap<Map<String, Object>, List<Map<String, Object>>>();
		for (Map<String, Object> drama : dramas) {
			postsOf.put(drama, ContentRoutes.newest("posts", p -> p.get("album") instanceof Map
					&& drama.get("title").equals(((Map<String, Object>) p.get("album")).get("name"))));
		}
		dramas.sort((a, b) -> postsOf.get(b).size() - postsOf.get(a).size());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> drama : dramas) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("title", drama.get("title"));
			item.put("pic", drama.get("pic"));
			if (!postsOf.get(drama).isEmpty()) {
				Map<String, Object> post = postsOf.get(drama).get(0);
				item.put("tlid", post.get("pkid"));
				item.put("tluid", post.get("uid"));
				item.put("tlcat", ContentRoutes.text(post, "cat"));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, String> star : stars) {
				if (((List<String>) drama.get("stars")).contains(star.get("nick"))) {
					Map<String, Object> row = FriendsRoutes.row(me, star);
					row.remove("pkid");
					rows.add(row);
				}
			}
			item.put("stars", rows);
			list.add(item);
		}
		return Reply.ok(null, list);
	}

	/**
	 * SearchStartListActivity: single{name (the prompt), nav (the categories [{cid, name, pic}]),
	 * count}; list = every star, most followed first.
	 */
	static Reply starMain(Request req) throws Exception {
		String me = req.login().get("uid");
		Map<String, Object> data = Store.readData("stars.json");
		List<Map<String, String>> stars = SocialStore.stars();
		stars.sort((a, b) -> FriendsRoutes.followersOf(b.get("uid")).size() - FriendsRoutes.followersOf(a.get("uid")).size());
		Map<String, Object> single = new LinkedHashMap<String, Object>();
		single.put("name", data.get("name"));
		single.put("nav", data.get("categories"));
		single.put("count", String.valueOf(stars.size()));
		return Reply.ok(single, FriendsRoutes.rows(me, stars));
	}

	/** StarHomeListActivity: the stars of category cid (every star without cid): {ouid, nick, pic}. */
	static Reply starList(Request req) {
		req.login();
		String cid = req.param("cid");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> star : SocialStore.stars()) {
			if (cid == null || Arrays.asList(star.get("cid").split(",")).contains(cid)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ouid", star.get("uid"));
				row.put("nick", ContentRoutes.text(star, "nick"));
				row.put("pic", ContentRoutes.text(star, "pic"));
				rows.add(row);
			}
		}
		return Reply.ok(null, rows);
	}

	private static int posts(String uid) {
		return ContentRoutes.newest("posts", p -> uid.equals(p.get("uid"))).size();
	}
}
