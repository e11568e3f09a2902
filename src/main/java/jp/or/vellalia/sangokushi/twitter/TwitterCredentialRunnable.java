/*
 * TwitterCredentialRunnable is meant to run on a worker thread. It sends a GET to the verify URL,
 * signed with the consumer from its TwitterRunnable parent, and posts the parsed account JSON to
 * the handler. It posts null instead when the status is not 200 or anything throws, which Battle's
 * authenticate handler takes as the cue to open sign-in.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.os.Handler;
import android.os.Message;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Twitterの認証情報を確認し，アカウントのJSONをハンドラに渡す。確認できなければnullを渡す。
 */
public class TwitterCredentialRunnable extends TwitterRunnable {

	public TwitterCredentialRunnable(Handler handler, OAuthConsumer consumer) {
		super(handler, consumer);
	}

	@Override
	public void run() {
		JSONObject json = null;
		try {
			HttpGet get = new HttpGet(TwitterOperator.VERIFY_URL_STRING);
			// The consumer must already carry the user's token and secret, since signing uses
			// them.
			getConsumer().sign(get);
			HttpResponse response = mClient.execute(get);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json = new JSONObject(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A bare Message has what 0; receivers look only at obj.
		Message msg = new Message();
		msg.obj = json;
		getHandler().sendMessage(msg);
	}
}
