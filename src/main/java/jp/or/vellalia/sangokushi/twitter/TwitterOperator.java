/*
 * Holds the Twitter endpoints, preference keys and callback URI shared by the sign-in activity and
 * the request code, and wraps the stored access token. Building an instance opens the PREFS file
 * and loads any saved access token into a signpost consumer. asyncGetCredential then hands that
 * consumer and a Handler to a TwitterCredentialRunnable on a new thread. The getters read the same
 * preferences and return null when a key is missing.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class TwitterOperator {

	/*
	 * Twitterに登録したアプリのキーと秘密キー
	 */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/*
	 * リクエスト用のURL
	 */
	public static final String TWITTER_REQUEST_TOKEN_URL = "http://twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_TOKEN_URL = "http://twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "http://twitter.com/oauth/authorize";
	public static final String TWITTER_UPDATE_URL = "http://twitter.com/statuses/update.json";
	
	public static final String VERIFY_URL_STRING = "http://twitter.com/account/verify_credentials.json";
	
	public static final String USER_TWITTER_ID = "twitter_id";
	public static final String USER_TWITTER_NAME = "twitter_name";
	public static final String HOME_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/home_timeline.json";
	public static final String FRIENDS_TIMELINE_URL_STRING = "http://api.twitter.com/1/statuses/friends_timeline.json";
	public static final String USER_TIMELINE_URL_STRING = "http://twitter.com/statuses/user_timeline.json";
	public static final String PUBLIC_TIMELINE_URL_STRING = "http://twitter.com/statuses/public_timeline.json";
	public static final String SEARCH_TIMELINE_URL_STRING = "http://search.twitter.com/search.json";
	public static final String STATUSES_URL_STRING = "http://twitter.com/statuses/update.json";
	public static final String REQUEST_TOKEN = "request_token";
	public static final String REQUEST_SECRET = "request_secret";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";
	/**
	 * Name of the private preferences file. TwitterOAuth writes the token keys to it and this
	 * class reads them.
	 */
	public static final String PREFS = "OpenSangokushiPrefsTwitterFile";
	public static final String DEFAULT_HASHTAG = "#osan";
	/**
	 * TwitterOAuth.onResume compares against this scheme to recognize the browser's return.
	 */
	public static final Uri CALLBACK_URI = Uri.parse("twitter-oauth://sangokushi");

	private SharedPreferences mSettings;
	/**
	 * Returns null unless the key has been stored. mSettings is set in the constructor, so the
	 * null check only matters before that.
	 */
	public String getTwitterID(){
		String id = null;
		if (mSettings != null && mSettings.contains(USER_TWITTER_ID)) {
			id = mSettings.getString(USER_TWITTER_ID, null);
		}
		return id;
	}
	public String getTwitterToken(){
		String token = null;
		if (mSettings != null && mSettings.contains(USER_TOKEN)) {
			token = mSettings.getString(USER_TOKEN, null);
		}
		return token;
	}
	public String getTwitterSecret(){
		String secret = null;
		if (mSettings != null && mSettings.contains(USER_SECRET)) {
			secret = mSettings.getString(USER_SECRET, null);
		}
		return secret;
	}
	/**
	 * Filled only when both token keys are stored; otherwise both stay null.
	 */
	public String mToken;
	public String mSecret;
	private Context mContext;
	private OAuthConsumer mConsumer;
	
	public TwitterOperator(Context context) {
		mContext = context;
		mSettings = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mConsumer = new CommonsHttpOAuthConsumer(TwitterOperator.TWITTER_CONSUMER_KEY, TwitterOperator.TWITTER_CONSUMER_SECRET);
		this.setToken();
	}
	private void setToken(){
		// Both keys are required, so a half-saved pair leaves the consumer without a token.
		if (mSettings.contains(USER_TOKEN) && mSettings.contains(USER_SECRET)) {
			mToken = mSettings.getString(TwitterOperator.USER_TOKEN, null);
			mSecret = mSettings.getString(TwitterOperator.USER_SECRET, null);
			if (mToken != null && mSecret != null) {
				mConsumer.setTokenWithSecret(mToken, mSecret);
			}
		}
	}
	public void asyncGetCredential(Handler handler) {
		// The request runs on a new thread, so the caller is not blocked. The runnable gets the
		// given handler and this instance's consumer.
		TwitterCredentialRunnable runnable = new TwitterCredentialRunnable(handler, mConsumer);
		new Thread(runnable).start();
	}
}
