/*
 * Keeps the player's session ID, user ID, gamer name and country ID as strings, with getters that
 * return null for any absent key. Opening checks the user ID to tell registered from unregistered
 * players, and its reset menu removes the four keys via removeValue.
 */
package jp.or.vellalia.sangokushi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "OpenSangokushiPrefs" file, opened in private mode. Each setter and removeValue
 * commits at once.
 */
public class SangokushiPreferences {
	/**
	 * ゲーム全体でのPreferenceのキー
	 */
	public static final String PREFS = "OpenSangokushiPrefs";
	public static final String SESSION_ID = "SessionID";
	public static final String USER_ID = "UserID";
	public static final String USER_NAME = "UserName";
	public static final String COUNTRY_ID = "CountryID";
	
	
	/*
	 *  リザルトコード
	 */
	public static final int RESULT_OAUTH = 1001;
	/**
	 * The same values as Opening's request codes.
	 */
	public static final int RESULT_INIT = 1002;
	public static final int RESULT_LOBBY = 1003;
	
	private Context mContext;
	private SharedPreferences mSettings;

	/**
	 * Replaced by a fresh editor on each write or removal.
	 */
	private SharedPreferences.Editor mEditor;

	public SangokushiPreferences(Context context) {
		mContext = context;
		// The file is opened once here; each getter reads this same SharedPreferences instance.
		mSettings = mContext.getSharedPreferences( PREFS, Context.MODE_PRIVATE );
	}

	/**
	 * セッションID
	 */
	public String getSessionID() {
		return getStringPrefValue(SESSION_ID);
	}

	public void setSessionID(String sessionID) {
		setStringPrefValue(SESSION_ID, sessionID);	
	}
	
	/**
	 * ユーザID
	 */
	public String getUserID () {
		return getStringPrefValue(USER_ID);
	}
	
	public void setUserID( String id ) {
		setStringPrefValue(USER_ID, id);
	}
	
	/**
	 * ゲーマーネーム
	 */
	public String getUserName() {
		return getStringPrefValue(USER_NAME);
	}
	
	public void setUserName( String name ) {
		setStringPrefValue(USER_NAME, name);
	}
	
	/**
	 * 勢力ID
	 */
	public String getCountryID() {
		return getStringPrefValue(COUNTRY_ID);
	}
	
	public void setCountryID( String conutryID ) {
		setStringPrefValue(COUNTRY_ID, conutryID);
	}
	
	/** 
	 * 文字列引数の保存
	 */
	private boolean setStringPrefValue(String key,String value){
		mEditor = mSettings.edit();
		mEditor.putString(key, value);
		// Android treats putString with a null value like remove, so setUserID(null) later makes
		// getUserID return null; the setters discard this commit result.
		return mEditor.commit();
	}

	/**
	 * 値の取得
	 * 
	 * @return Keyに対応する値
	 */
	private String getStringPrefValue(String Key) {
		String value = null;

		// The contains check returns null for absent keys.
		if (mSettings.contains(Key)) {
			value = mSettings.getString(Key, value);
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * value値の削除
	 * 
	 * @param key
	 *            key値
	 * @return 成功したか否か(true or false)
	 */
	public boolean removeValue(String key) {
		mEditor = mSettings.edit();
		mEditor.remove(key);
		// Returns whether the commit succeeded; Opening's reset menu ignores it.
		return mEditor.commit();
	}
}
