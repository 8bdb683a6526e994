package stubs.server;

/**
 * Replacement server (not part of the app): one route. index.php routes are registered under
 * their "r" value (e.g. "version/new"), others under their path (e.g. "/collect/l").
 * A route that answers through req.exchange itself (e.g. a held chat connection) returns null
 * and closes the exchange when done.
 */
public interface Route {
	Reply handle(Request req) throws Exception;
}
