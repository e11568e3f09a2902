/*
 * Builds a request to index.php with a fixed data code, plus the session ID when one is given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class LobbyStatusCommand extends HttpCommand {
    public LobbyStatusCommand(String method, String sessionID) {
        super(method,sessionID);
        setPath("index.php");
        setParam("data","R01002");
    }
}
