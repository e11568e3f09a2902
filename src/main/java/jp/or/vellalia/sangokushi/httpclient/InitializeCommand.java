/*
 * Builds a request to index.php with a fixed data code, plus the session ID when one is given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class InitializeCommand extends HttpCommand {
	/*
	 * 初期化
	 */
	public InitializeCommand(String method,String sessionID) {
		super(method,sessionID);
		setPath("index.php");
		setParam("data","U01001");
	}
}
