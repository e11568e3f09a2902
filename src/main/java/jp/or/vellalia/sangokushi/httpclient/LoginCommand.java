/*
 * Builds a request to index.php with a fixed data code and an optional session ID.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class LoginCommand extends HttpCommand {
	/*
	 * ログイン
	 */
	public LoginCommand(String method,String sessionID) {
		super(method,sessionID);
		setPath("index.php");
		setParam("data","U01002");
	}
}
