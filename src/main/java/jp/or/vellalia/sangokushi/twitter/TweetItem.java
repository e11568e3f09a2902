/*
 * Wraps one status JSON object and derives display strings from it: the poster's name, a formatted
 * creation time, and the tweet body split into a player name and a message. getText reads the raw
 * text through TwitterJSON, parses it and caches both parts in fields. getGameUserName and
 * getTweet call getText only while their field is empty, and getLine always parses again. Fallback
 * strings come from the Context's resources, and the hash tag to strip is taken from the Context
 * only when it is a Battle.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.vellalia.sangokushi.Battle;
import jp.or.vellalia.sangokushi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetItem {
	private JSONObject mUser;
	private JSONObject mStatus;
	private String mPlayerName;
	private String mTweet;
	private Context mContext;
	private String mHashTag;
	private TwitterJSON mJson;
	public TweetItem(Context context, TwitterJSON json, JSONObject status) throws JSONException {
		mContext = context;
		mJson = json;
		mStatus = status;
		
		// Timeline statuses nest the author under "user". Results with only "from_user" get a
		// small object holding that value as "name", so getUserName reads both shapes the same
		// way.
		if (status.has("user")){
			mUser = status.getJSONObject("user");
		} else if (status.has("from_user")) {
			mUser = new JSONObject();
			mUser.putOpt("name", status.get("from_user"));
		}
		// Empty rather than null, so the first getTweet call triggers a parse.
		mTweet = "";
		if (mContext instanceof Battle) {
			mHashTag = ((Battle)mContext).getHashTag();
		}
	}
	public String getCreatedAt(){
		String createdAt = mStatus.optString("created_at", getString(R.string.bad_value));
		// Only a present created_at is parsed and reformatted; otherwise the bad_value text is
		// returned unchanged.
		if (!createdAt.equals(getString(R.string.bad_value))) {
			Date date = new Date(Date.parse(mStatus.optString("created_at")));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd H:mm");
			createdAt = simpleDateFormat.format(date);
		}
		return createdAt;
	}
	public String getText(){
		String tweet = mJson.getCurrentTweet(mStatus);
		// The greedy groups put the last "#" segment in group 3. For example, "[Kan]charge #osan"
		// gives player "Kan" and message "charge ". Text without this shape keeps the account name
		// as the player.
		Pattern pattern = Pattern.compile("^\\[(.*)\\](.*)(#.*)");
		Matcher matcher = pattern.matcher(tweet);
		if (matcher.find()) {
			mPlayerName = matcher.group(1);
			mTweet = matcher.group(2);
		} else {
			mPlayerName = this.getUserName();
			mTweet = tweet;
		}
		if (mHashTag != null) {
			mTweet = mTweet.replace(mHashTag, "");
		}
		return mTweet;
	}
	public String getGameUserName(){
		if (mPlayerName == null || mPlayerName.length() == 0) {
			this.getText();
		}
		return mPlayerName;
	}
	public String getTweet(){
		if (mTweet == null || mTweet.length() == 0) {
			this.getText();
		}
		return mTweet;
	}
	public String getUserName(){
		return mUser.optString("name", getString(R.string.bad_value));
	}
	private String getString(int id) {
		return mContext.getString(id);
	}
	public String getLine() {
		this.getText();
		return mPlayerName + ">>" + mTweet;
	}
}
