package stubs.server;

import java.net.URLConnection;

/**
 * Replacement server (not part of the app): the basic routes: version/new (the update check),
 * the statistics host's /collect/l and the file store's /files/&lt;name&gt;.
 */
final class BaseRoutes {

	private BaseRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("version/new", BaseRoutes::versionNew);
		StubServer.ROUTES.put("/collect/l", BaseRoutes::collect);
		StubServer.ROUTES.put("/files/", BaseRoutes::file);
	}

	/** UpdateVersionSerivce reads data.single{des,url,ver,name}. */
	static Reply versionNew(Request req) {
		return Reply.ok(Store.version(), null);
	}

	/** SatistacsUtil: GET http://stats.example/collect/l?&lt;record&gt;; the answer is only logged. */
	static Reply collect(Request req) {
		Store.addStat(req.rawQuery);
		return Reply.ok();
	}

	static Reply file(Request req) {
		String name = req.path.substring("/files/".length());
		byte[] data = Store.files().get(name);
		if (data == null) {
			return Reply.status(404, "no file " + name);
		}
		String type = URLConnection.guessContentTypeFromName(name);
		return Reply.bytes(data, type != null ? type : "application/octet-stream");
	}
}
