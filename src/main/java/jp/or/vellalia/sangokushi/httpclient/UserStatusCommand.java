/*
 * Builds a request to index.php with a fixed data code, plus the session ID when one is given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class UserStatusCommand extends HttpCommand {
	/*
	 * ユーザ状態を取得する
	 */
	public UserStatusCommand(String method, String sessionID) {
		super(method, sessionID);
		setPath("index.php");
		setParam("data", "U01005");
	}
}
