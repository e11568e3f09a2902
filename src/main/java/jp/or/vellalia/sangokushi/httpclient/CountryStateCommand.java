/*
 * Builds a request to index.php that carries a fixed data code, plus the session ID when one is
 * given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class CountryStateCommand extends HttpCommand {
	public CountryStateCommand(String method,String sessionID) {
		super(method,sessionID);
		setPath("index.php");
		setParam("data", "C01002");
	}
}
