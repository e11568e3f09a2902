/*
 * Builds a request command for the authenticate/auth path, adding the session ID as a parameter
 * when one is given.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class AuthenticateCommand extends HttpCommand {
    /*
     * 認証
     */
    public AuthenticateCommand(String method,String sessionID) {
        super(method,sessionID);
        setPath("authenticate/auth");
    }
}
