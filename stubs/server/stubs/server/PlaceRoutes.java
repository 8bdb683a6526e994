package stubs.server;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): places. content/checkin lists the named places near
 * a point (the points of interest of data/pois.json and the places of the posts held);
 * content/near (MapHomeActivity, over https) the posts whose place lies in the map's area.
 */
final class PlaceRoutes {

	/** ErrorCodeMessage: 坐标不能为空 */
	static final String NO_POINT = "6001";
	/** ErrorCodeMessage: 坐标不是数字 */
	static final String BAD_POINT = "6002";
	/** How far a check-in place may be, in metres. */
	static final double CHECKIN_RADIUS = 5000;
	/** MapHomeActivity keeps the first 200 entries. */
	static final int NEAR_MAX = 200;

	private PlaceRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("content/checkin", PlaceRoutes::checkin);
		StubServer.ROUTES.put("content/near", PlaceRoutes::near);
	}

	/**
	 * CheckInActivity: lat, lon (degrees). list[]{name, dist ("&lt;metres&gt;米", shown as is), lat,
	 * lon}: the places within CHECKIN_RADIUS, nearest first, each name once.
	 */
	@SuppressWarnings("unchecked")
	static Reply checkin(Request req) throws IOException {
		req.login();
		double lat = point(req.param("lat"));
		double lon = point(req.param("lon"));
		Map<String, Map<String, String>> places = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, Object> poi : (List<Map<String, Object>>) Store.readData("pois.json")) {
			place(places, (String) poi.get("name"), (String) poi.get("lat"), (String) poi.get("lon"));
		}
		List<Map<String, Object>> posts = Store.table("posts");
		synchronized (posts) {
			for (Map<String, Object> post : posts) {
				place(places, ContentRoutes.text(post, "loc"), ContentRoutes.text(post, "lat"), ContentRoutes.text(post, "lon"));
			}
		}
		List<Map<String, String>> list = places.values().stream()
				.filter(p -> metres(lat, lon, p) <= CHECKIN_RADIUS)
				.sorted(Comparator.comparingDouble(p -> metres(lat, lon, p)))
				.map(p -> {
					Map<String, String> one = new LinkedHashMap<String, String>(p);
					one.put("dist", Math.round(metres(lat, lon, p)) + "米");
					return one;
				}).collect(Collectors.toList());
		return Reply.ok(null, list);
	}

	/**
	 * MapHomeActivity: lat, lon (the centre), offsety (half the latitude span), offsetx (half the
	 * longitude span), in degrees. list[]: the newest NEAR_MAX posts placed in that area, each
	 * {lat, lon, type (= cat), nick, pic (the author's), time, desc, tlid, tluid}; VedioOverlay
	 * loads desc as the image for types 1, 2 and 6 and shows it as text otherwise.
	 */
	static Reply near(Request req) {
		req.login();
		double lat = point(req.param("lat"));
		double lon = point(req.param("lon"));
		double dy = point(req.param("offsety"));
		double dx = point(req.param("offsetx"));
		List<Map<String, Object>> posts = ContentRoutes.newest("posts", p -> {
			Double plat = degrees(ContentRoutes.text(p, "lat"));
			Double plon = degrees(ContentRoutes.text(p, "lon"));
			return plat != null && plon != null && Math.abs(plat - lat) <= dy && Math.abs(plon - lon) <= dx;
		});
		return Reply.ok(null, posts.stream().limit(NEAR_MAX).map(PlaceRoutes::nearItem).collect(Collectors.toList()));
	}

	private static Map<String, String> nearItem(Map<String, Object> post) {
		Map<String, String> author = Store.user((String) post.get("uid"));
		String cat = ContentRoutes.text(post, "cat");
		String desc = ContentRoutes.text(post, "desc");
		if (cat.equals("1") || cat.equals("2")) {
			desc = post.get("img") instanceof Map ? ContentRoutes.text((Map<?, ?>) post.get("img"), "url") : "";
		} else if (cat.equals("6")) {
			desc = post.get("album") instanceof Map ? ContentRoutes.text((Map<?, ?>) post.get("album"), "pic") : "";
		}
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("lat", ContentRoutes.text(post, "lat"));
		item.put("lon", ContentRoutes.text(post, "lon"));
		item.put("type", cat);
		item.put("nick", ContentRoutes.text(author, "nick"));
		item.put("pic", ContentRoutes.text(author, "pic"));
		item.put("time", ContentRoutes.text(post, "time"));
		item.put("desc", desc);
		item.put("tlid", (String) post.get("pkid"));
		item.put("tluid", (String) post.get("uid"));
		return item;
	}

	/** Adds a named place with numeric coordinates, unless one of that name is there. */
	private static void place(Map<String, Map<String, String>> places, String name, String lat, String lon) {
		if (name != null && !name.isEmpty() && degrees(lat) != null && degrees(lon) != null && !places.containsKey(name)) {
			Map<String, String> place = new LinkedHashMap<String, String>();
			place.put("name", name);
			place.put("lat", lat);
			place.put("lon", lon);
			places.put(name, place);
		}
	}

	/** A coordinate parameter; missing or not a number ends the route. */
	private static double point(String value) {
		if (value == null || value.isEmpty()) {
			throw new Reply.Fail(NO_POINT);
		}
		Double d = degrees(value);
		if (d == null) {
			throw new Reply.Fail(BAD_POINT);
		}
		return d;
	}

	/** Text as degrees, or null when it is no number. */
	static Double degrees(String value) {
		try {
			return value == null ? null : Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Metres from (lat, lon) to a place. */
	private static double metres(double lat, double lon, Map<String, String> place) {
		return metres(lat, lon, degrees(place.get("lat")), degrees(place.get("lon")));
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
