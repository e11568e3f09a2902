/*
 * Builds a request to index.php with a fixed data code and the room given as roomid.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class RoomInfoCommand extends HttpCommand {
	/*
	 * ルーム情報を取得する
	 */
	public RoomInfoCommand(String method, String sessionID, String roomid) {
		super(method, sessionID);
		setPath("index.php");
		setParam("data", "R01005");
		setParam("roomid", roomid);
	}
}
