/*
 * Reads fields from Twitter status and user JSON objects. Any missing value is replaced by a
 * resource string instead of throwing, so callers always get text back.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.content.Context;

import jp.or.vellalia.sangokushi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterJSON {
	Context mContext;
	public TwitterJSON(Context context) {
		mContext = context;
	}

	public String getCurrentTweet(JSONObject json){
		return json.optString("text", (String)this.getString(R.string.bad_value));
	}
	
	public String getUserName(JSONObject json){
		return json.optString("name", (String)this.getString(R.string.bad_value));
	}
	/**
	 * Expects a user object with a nested "status" object; if that is absent, the tweet_error text
	 * is returned.
	 */
	public String getLastTweet(JSONObject json){
		String tweet;
		try {
			JSONObject status = json.getJSONObject("status");
			tweet = this.getCurrentTweet(status);
		} catch (JSONException e) {
			e.printStackTrace();
			tweet = (String) this.getString(R.string.tweet_error);
		}
		return tweet;
	}

	private CharSequence getString(int id) {
		return mContext.getText(id);
	}

}
