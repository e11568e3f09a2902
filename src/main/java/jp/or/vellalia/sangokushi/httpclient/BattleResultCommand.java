/*
 * Builds a request to index.php with a fixed data code. One constructor also names the room
 * through a roomid parameter.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class BattleResultCommand extends HttpCommand {
	public BattleResultCommand(String method,String sessionID,String roomid) {
		super(method,sessionID);
		setPath("index.php");
		setParam("data", "B01002");
		setParam("roomid",roomid );
	}
	public BattleResultCommand(String method,String sessionID) {
		super(method,sessionID);
		setPath("index.php");
		setParam("data", "B01002");
	}
}
