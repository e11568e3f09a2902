/*
 * Battle is the screen where players chat about a battle. onCreate reads the comma-joined intent
 * extra and hands the room ID and the stored country ID to ChatView. loadTweets and sendTweet each
 * start a worker thread running a TwitterRunnable. That runnable posts its result back as a
 * Message to one of the Handlers below, which were built on the activity's thread and so update
 * views there. After a successful send, the sent-result handler clears the editor and calls
 * loadTweets again with ChatView's hashtag, so the new tweet is fetched into the list.
 */
package jp.or.vellalia.sangokushi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.or.vellalia.sangokushi.twitter.TweetArrayAdapter;
import jp.or.vellalia.sangokushi.twitter.TweetItem;
import jp.or.vellalia.sangokushi.twitter.TwitterJSON;
import jp.or.vellalia.sangokushi.twitter.TwitterOAuth;
import jp.or.vellalia.sangokushi.twitter.TwitterOperator;
import jp.or.vellalia.sangokushi.twitter.TwitterRunnable;
import jp.or.vellalia.sangokushi.view.ChatView;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 戦闘画面。Lobbyから "userID,roomID,roomName,userName" を受け取り，部屋と勢力のハッシュタグでチャットする。
 */
public class Battle extends Activity {
	/**
	 * Assigned in onCreate; the handlers, getHashTag and sendTweet all dereference it, so none of
	 * them may run before onCreate.
	 */
	private ChatView mChatView;
	/**
	 * Shown by sendTweet and dismissed by mTweetSentHandler; the handler dismisses whichever
	 * dialog sendTweet showed last.
	 */
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle);
		// Index 1 is the room ID: for "1001,1,官渡之戦,曹操" it is "1". The extra must be present and
		// have at least two fields, or this line or the next use throws.
		String[] extra = getIntent().getStringExtra("String").split(",");
		mChatView = (ChatView) findViewById(R.id.ChatView);
		mChatView.init(this, extra[1], new SangokushiPreferences(this).getCountryID());
	}

	public String getHashTag() {
		return mChatView.getChatTag();
	}

	/**
	 * 認証情報の確認結果を受け取る。確認できなければTwitter認証画面を開く
	 */
	private Handler mTwitterAuthenticateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj is what TwitterCredentialRunnable sends when verification fails, so only
			// then is the sign-in screen opened, with request code Opening.RESULT_OAUTH; a
			// non-null account needs nothing.
			if (msg.obj == null) {
				startActivityForResult(new Intent(Battle.this, TwitterOAuth.class), Opening.RESULT_OAUTH);
			}
		}
	};

	public Handler getTwitterAuthenticateHandler() {
		return mTwitterAuthenticateHandler;
	}

	/**
	 * 検索結果のつぶやきをチャットのリストに表示する
	 */
	private Handler mTweetsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// Null means the search failed (exception or non-200 status), so the list currently
			// shown is left untouched.
			if (json == null) {
				return;
			}
			List<TweetItem> items = new ArrayList<TweetItem>();
			TwitterJSON twitterJson = new TwitterJSON(Battle.this);
			try {
				JSONArray results = json.getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					items.add(new TweetItem(Battle.this, twitterJson, results.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each reload swaps in a new adapter, replacing the previous list rather than
			// appending to it.
			mChatView.getTweetList().setAdapter(new TweetArrayAdapter(Battle.this, R.layout.tweetlist, items));
		}
	};

	public void loadTweets(String hashtag) {
		// Uri.encode turns '#' into %23, e.g. "#osan11" becomes "%23osan11"; left raw, the tag
		// would be read as a URL fragment and dropped from the query.
		final String url = TwitterOperator.SEARCH_TIMELINE_URL_STRING + "?q=" + Uri.encode(hashtag);
		// No consumer: the search request is sent unsigned.
		new Thread(new TwitterRunnable(mTweetsHandler, null) {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					HttpResponse response = mClient.execute(new HttpGet(url));
					// The body is read before the status check, so the entity is consumed whatever
					// the status.
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						json = new JSONObject(body);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				getHandler().sendMessage(getHandler().obtainMessage(0, json));
			}
		}).start();
	}

	/**
	 * つぶやきの送信結果。成功したら入力欄を消して読み直す
	 */
	private Handler mTweetSentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			// obj is the boxed boolean the worker posts; true only for a 200 reply.
			if ((Boolean) msg.obj) {
				mChatView.getTweetEditor().setText("");
				loadTweets(getHashTag());
			} else {
				Toast.makeText(Battle.this, R.string.tweet_error, Toast.LENGTH_LONG).show();
			}
		}
	};

	public void sendTweet(String hashtag) {
		// The room tag is appended after a space, e.g. "赤壁へ急げ #osan11"; an empty editor still
		// yields " " plus the tag.
		final String status = mChatView.getTweetEditor().getText().toString() + " " + hashtag;
		TwitterOperator operator = new TwitterOperator(this);
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterOperator.TWITTER_CONSUMER_KEY, TwitterOperator.TWITTER_CONSUMER_SECRET);
		consumer.setTokenWithSecret(operator.getTwitterToken(), operator.getTwitterSecret());
		// indeterminate and not cancelable: the user cannot dismiss it, so it stays up until
		// mTweetSentHandler runs.
		mProgress = ProgressDialog.show(this, getText(R.string.tweet_progress_title),
				getText(R.string.tweet_progress_text), true, false);
		new Thread(new TwitterRunnable(mTweetSentHandler, consumer) {
			@Override
			public void run() {
				boolean sent = false;
				try {
					HttpPost post = new HttpPost(TwitterOperator.STATUSES_URL_STRING);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("status", status));
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// Signing after the form entity is set lets signpost include the form-encoded
					// status in the OAuth signature.
					getConsumer().sign(post);
					HttpResponse response = mClient.execute(post);
					// Consuming the entity releases the connection even though the body is not
					// used.
					EntityUtils.consume(response.getEntity());
					sent = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				} catch (Exception e) {
					e.printStackTrace();
				}
				getHandler().sendMessage(getHandler().obtainMessage(0, sent));
			}
		}).start();
	}
}
