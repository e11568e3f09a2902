/*
 * Builds a request to index.php with a fixed data code, naming the room as roomid and the user as
 * userid.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class LeavingLobbyCommand extends HttpCommand {
    public LeavingLobbyCommand(String method,String id,String player_id,String sessionID) {
        super(method,sessionID);
        setPath("index.php");
        setParam("data","R01004");
	setParam("roomid", id);
	setParam("userid",player_id);
    }
}
