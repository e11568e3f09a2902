/*
 * Builds a request to index.php with a fixed data code. The longer constructor also names the room
 * as roomid and the user as userid.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class EnteringLobbyCommand extends HttpCommand {
    /*
     * ロビーに出入りするコマンド
     */
    public EnteringLobbyCommand(String method,String sessionID) {
        super(method,sessionID);
        setPath("index.php");
        setParam("data","R01003");
    }
    /*
     * ロビーに出入りするコマンド
     */
    public EnteringLobbyCommand(String method,String id, String player_id,String sessionID) {
        super(method,sessionID);
        setPath("index.php");
        setParam("data","R01003");
        setParam("roomid",id);
        setParam("userid",player_id);
    }
}
