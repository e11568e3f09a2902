/*
 * Builds a request to index.php that carries a fixed data code, plus the session ID when one is
 * given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class LobbyInfoCommand extends HttpCommand {
    /*
     * ロビー情報を取得する
     */
    public LobbyInfoCommand(String method,String sessionID) {
        super(method,sessionID);
        setPath("index.php");
        setParam("data","R01001");
    }
}
