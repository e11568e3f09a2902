/*
 * HttpClient is the single client shared by the whole process for game-server requests, created
 * lazily by getInstance. Callers first store an HttpCommand with setHttpCommand and then call
 * execute. execute asks that command to build the request from its own session ID, sends it
 * through one shared DefaultHttpClient and returns the body: a JSONObject when the body parses as
 * one, the raw string otherwise, or null on failure. The command is shared state, so a caller's
 * set and execute must not be separated by another caller's set.
 */
package jp.or.vellalia.sangokushi.httpclient;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームサーバとの通信をするクライアント。アプリ全体で一つを共有する。
 */
public class HttpClient {
	private static HttpClient sInstance;
	private DefaultHttpClient mClient = new DefaultHttpClient();
	private HttpCommand mCommand;

	public static synchronized HttpClient getInstance() {
		if (sInstance == null) sInstance = new HttpClient();
		return sInstance;
	}

	public void setHttpCommand(HttpCommand command) {
		mCommand = command;
	}

	/*
	 * コマンドを送信し，応答の本文を返す。JSONオブジェクトならJSONObject，それ以外は文字列，失敗したらnull
	 */
	public synchronized Object execute() {
		try {
			HttpResponse response = mClient.execute(mCommand.execute(mCommand.getSessionID()));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Any status of 300 or above gives null, even when the server sent a body.
			if (response.getStatusLine().getStatusCode() >= 300) return null;
			// Only a body starting with '{' is tried as JSON; a reply such as "R01001,0>>1,官渡…"
			// comes back as a String. If JSON parsing fails, the raw body is returned instead.
			if (body.trim().startsWith("{")) {
				try {
					return new JSONObject(body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
