/*
 * Runs the title screen: it animates the logo, loops background music while loading, and labels
 * the start button as initialization or start depending on whether a user ID is stored. The start
 * button routes to Initialization or Lobby, and the Twitter button is live only while no Twitter
 * token is stored. A Twitter click calls asyncGetCredential, whose result reaches
 * mAuthenticateHandler: a null result opens the OAuth activity, and a JSON result goes to
 * authenticateServer. That method saves the Twitter id and name, shows a progress dialog, and may
 * post a game-server authentication on a worker thread. mGameAuthenticateHandler then enables the
 * start button, fetches the profile image, closes the dialog and stops the music.
 */
package jp.or.vellalia.sangokushi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URI;

import jp.or.vellalia.sangokushi.httpclient.AuthenticateCommand;
import jp.or.vellalia.sangokushi.httpclient.HttpClient;
import jp.or.vellalia.sangokushi.httpclient.HttpCommand;
import jp.or.vellalia.sangokushi.httpclient.HttpRunnable;
import jp.or.vellalia.sangokushi.model.Player;
import jp.or.vellalia.sangokushi.twitter.TwitterOAuth;
import jp.or.vellalia.sangokushi.twitter.TwitterOperator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Opening extends Activity {
	/*
	 *  Prefに保存するためのキーたち
	 */
	public static final String PREFS_KEY_USERINFO = "PrefsUserInfo";
	public static final String PREFS_KEY_TWITTERINFO = "PrefsTwitterInfo";
	
	private Button mStartButton;
	private Button mTwitterButton;
	// デバッグ用ボタン
	private Button mLobbyButton;
	private ProgressDialog mProgress;
	/*
	 * リザルトコード
	 */
	public static final int RESULT_OAUTH = 1001;
	/**
	 * Request codes for startActivityForResult; only RESULT_OAUTH gets handling in
	 * onActivityResult.
	 */
	public static final int RESULT_INIT = 1002;
	public static final int RESULT_LOBBY = 1003;
	
	/**
	 * OAuth認証をするHttpClient
	 */
	HttpClient mHttpClient;
	
	/**
	 * Read once in onCreate to choose the button label, and again on each start click to choose
	 * the screen.
	 */
	Player mPlayer;
	private TwitterOperator mOperator;
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Created without a looper argument while the activity is built, so it runs on the main thread
	 * and can touch views and start activities.
	 */
	private Handler mAuthenticateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			if ( json != null ) {
				authenticateServer( json );
			} else {
				// ステータス取得に失敗
				startOAuth();
			}
		}
	};
	
	/**
	 * ゲームサーバ認証のハンドラ
	 */
	private Handler mGameAuthenticateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a JSONObject or null; null skips the button and image steps, but the
			// dialog and music steps below still run.
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				try {
					// getJSONObject throws if "account" is absent; the catch then leaves the start
					// button unchanged and no image is fetched.
					JSONObject account = json.getJSONObject("account");
					mStartButton.setText(getString(R.string.start_button));
                	mStartButton.setEnabled(true);
                	
                	String image_path = account.getString( "profile_image_url");
                	downloadTwitterImage( image_path );
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Null only when authenticateServer has not run, so the check keeps this handler from
			// failing.
			if ( mProgress != null) {
				mProgress.dismiss();
			}
			// The isPlaying check means stop is only called on a playing player.
			if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
				// BGMはローディング中だけだから
				// 読み込み完了したら止めてしまう
				mMediaPlayer.stop();
			}
		}
	};
	
	private void downloadTwitterImage(String uri) {
		// A new task is made for each call because an AsyncTask instance can be executed only
		// once; this runs on the main thread, which execute requires.
		DownloadImageTask download = new DownloadImageTask();
		download.execute( uri );
	}

	/**
	 * DEBUG:
	 * ロビー画面を開始する
	 */
	private void startLobby() {
		try {
			Intent intent = new Intent(this, Lobby.class);
			startActivityForResult(intent, RESULT_LOBBY);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初期化画面を開始する
	 */
	private void startInitialize() {
		try {
			Intent intent = new Intent(this, Initialization.class);
			startActivityForResult(intent, RESULT_INIT);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.opening );
		
		// ロゴをくるくるさせるよん
		ImageView iv = (ImageView)findViewById(R.id.logo);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo_scale);
		iv.startAnimation(anim);
		
		// BGM読み込み
		// MP3ファイルをリソースから読み込み
		mMediaPlayer = MediaPlayer.create(this, R.raw.bgm);
		// ループさせるフラグ
		mMediaPlayer.setLooping(true);
		
		mHttpClient = HttpClient.getInstance();
		
		mStartButton = (Button)findViewById( R.id.start_button );
		mTwitterButton = (Button)findViewById( R.id.twitter_button );
		mLobbyButton = (Button)findViewById( R.id.lobby_button );
		
		// DEBUG:デバッグ用ロビーボタン
		mLobbyButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View arg0) {
				startLobby();
			}
		});
		
		// 名前がひとつも設定されていない場合とそうでない場合がある
		int startBtnTitle = R.string.title_start;
		mPlayer = new Player(this);
		if (mPlayer.getUserID() == null) {
			// まだ登録されていなければ「Initialize」
			startBtnTitle = R.string.title_initialization;
		}
		
		mStartButton.setText(startBtnTitle);
		// 何度も遷移できるようにクリックリスナを設定する
		mStartButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Checked again on each click rather than reusing the label chosen earlier, so the
				// target follows the current user ID.
				if (mPlayer.getUserID() == null) {
					startInitialize();
				} else {
					startLobby();
				}
			}		
		} );
		// ゲーマーネームが決まっていればそれをトーストで出す
		if (mPlayer.getUserName() != null) {
			Toast.makeText(this, "ようこそ" + mPlayer.getUserName() + "様", Toast.LENGTH_LONG).show();
		}
		
		// オペレータ生成
		mOperator = new TwitterOperator(this);
		// twitter認証がまだの場合はtwitter認証ボタンを有効にする
		if (mOperator.getTwitterToken() == null) {
			mTwitterButton.setOnClickListener( new View.OnClickListener() {
				public void onClick( View v ) {
	        		mOperator.asyncGetCredential( mAuthenticateHandler );		
				}		
			} );
		} else {
			mTwitterButton.setEnabled( false );
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if ( mMediaPlayer != null ) {
			// onResume also follows onCreate, so this is where the music first starts as well as
			// where it resumes after onPause.
			mMediaPlayer.start();
		}
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		if ( mMediaPlayer != null ) {
			mMediaPlayer.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( mMediaPlayer != null ) {
			// Nulled after release so later callbacks such as mGameAuthenticateHandler skip the
			// released player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * オプションメニューの生成
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );
		// ユーザ状態リセットのメニュー
		menu.add( 0, 10, 0, getText( R.string.menu_reset_userstate ));
		return true;
	}
	
	/**
	 * オプションメニューが選択されたときの処理
	 */
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item ) {
		super.onMenuItemSelected( featureId, item );
		switch ( item.getItemId() ) {
			case 10:
				// 設定を全て消す
				String msg = (String)getText( R.string.menu_reset_userstate_comlplatemessage );
				// userIdが保存されているか
				SangokushiPreferences pref = new SangokushiPreferences( this );
				// Both null and "" count as unregistered and only change the toast; otherwise
				// session, user ID, name and country ID are removed, so the next launch labels the
				// button for initialization.
				if ( pref.getUserID() == null || pref.getUserID().length() == 0) {
					// 登録をしていない場合
					msg = (String)getText( R.string.menu_reset_userstate_notregistered );
				} else {
					pref.removeValue( SangokushiPreferences.SESSION_ID );
					pref.removeValue( SangokushiPreferences.USER_ID );
					pref.removeValue( SangokushiPreferences.USER_NAME );
					pref.removeValue( SangokushiPreferences.COUNTRY_ID );
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				break;
		}
		return true;
	}
	
	private void startOAuth() {
		try {			
			Intent intent = new Intent(this, TwitterOAuth.class);
			startActivityForResult(intent, RESULT_OAUTH);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		switch (requestCode) {
			case RESULT_OAUTH:
				if (resultCode == RESULT_OK) {
					// Any result other than RESULT_OK leaves the button enabled so the user can
					// try OAuth again.
					mTwitterButton.setEnabled( false );
				}
				break;
		}
	}
	
	private void authenticateServer( JSONObject json ) {
		
		// optString returns the bad_value text when a key is missing, so these two strings are
		// never null.
		String screen_name = json.optString( "screen_name", getString( R.string.bad_value ) );
		String twitter_id = json.optString( "id", getString( R.string.bad_value ) );
		// Twitterからの情報を取得
		int friends_count = 0; 
		int followers_count = 0;
		// Each count is read on its own so a missing one stays 0 without losing the other.
		try {
			friends_count = json.getInt( "friends_count" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			followers_count = json.getInt( "followers_count" );			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String profile_image_url = new String( );
		try {
			profile_image_url = json.getString( "profile_image_url" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// オブジェクトをPreferenceに保存
		SharedPreferences settings = getSharedPreferences( "OpenSangokushiPrefsTwitterFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		if( twitter_id == null ) {
			editor.remove( "twitter_id" );
		} else {
			editor.putString( "twitter_id", twitter_id );
		}
		if( screen_name == null ) {
			editor.remove( "twitter_name" );
		} else {
			editor.putString( "twitter_name", screen_name );
		}
		// commit writes synchronously, so the id and name are stored before the request below is
		// built.
		editor.commit();

		// Indeterminate and not cancelable. It is dismissed in mGameAuthenticateHandler, or at the
		// end of this method when no request is started.
		mProgress = ProgressDialog.show(this,
				getText( R.string.auth_progress_title ),
				getText( R.string.auth_progress_text ),
				true, // Indeterminate:
				false // cancel: 
		);
		
		// A request starts only when both keys exist and hold non-null values; in every other case
		// the dialog is dismissed at the end.
		if ( settings.contains( "user_token" ) && settings.contains( "user_secret" ) ) {
			String user_token = settings.getString( "user_token", null );
			String user_secret = settings.getString( "user_secret", null);
			if ( user_token != null && user_secret != null) {
				SangokushiPreferences pref = new SangokushiPreferences( this );
				// The session ID comes from SangokushiPreferences; the stored secret is sent under
				// the oauth_verifier parameter.
				HttpCommand command = new AuthenticateCommand( "post", pref.getSessionID() );
				command.setParam("oauth_token", user_token);
				command.setParam("oauth_verifier", user_secret);
				command.setParam("twitter_id", twitter_id);
				if (mHttpClient == null) {
					mHttpClient = HttpClient.getInstance();
				}
				mHttpClient.setHttpCommand( command );
				// The result comes back through mGameAuthenticateHandler, which dismisses the
				// dialog, so return skips the dismiss below.
				HttpRunnable runnable = new HttpRunnable( mGameAuthenticateHandler, mHttpClient );
				new Thread( runnable ).start();
				return;
			}
		}
		mProgress.dismiss();
	}

	/**
	 * onPreExecute builds the client and request on the main thread, doInBackground downloads on a
	 * worker thread, and onPostExecute shows the bitmap on the main thread.
	 */
	private class DownloadImageTask extends AsyncTask< String, Integer, Bitmap > {
		private DefaultHttpClient mClient;	
		private HttpGet mGetMethod;
		
		/**
		 * 画像のダウンロード開始
		 */
		private Bitmap downloadImage( String uri ) {
			Bitmap ret = null;
			
			try {
				mGetMethod.setURI( new URI( uri ) );
				HttpResponse resp = mClient.execute( mGetMethod );
				// Any status below 400 is decoded, e.g. 200; a 404 or 500 leaves ret null.
				if ( resp.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST ) {
					InputStream is = resp.getEntity().getContent();
					Bitmap bit = createBitmap( is );
					is.close();
					ret = bit;
				}

			} catch( Exception e ) {
				e.printStackTrace();
			}
			// Runs after both success and failure, so each task's client is closed once it has
			// finished.
			mClient.getConnectionManager().shutdown();
			return ret;
		}
		
		/**
		 * ストリームからビットマップの生成
		 */
		private Bitmap createBitmap( InputStream is ) {
			// decodeStream returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeStream( is );
		}
		
		@Override
		protected void onPreExecute() {
			mClient = new DefaultHttpClient();
			mGetMethod = new HttpGet();
		}
		
		@Override
		protected Bitmap doInBackground( String... params) {
			// Only the first argument is used; downloadTwitterImage passes exactly one.
			String uri = params[0];
			
			return downloadImage( uri );
		}
		
		@Override
		protected void onPostExecute( Bitmap result ) {
			setResultImage( result );
		}
	}
	
	private void setResultImage( Bitmap image ) {
		ImageView iv = (ImageView) findViewById( R.id.twitter_image );
		// A null bitmap clears the view, but it is still made visible.
		iv.setImageBitmap( image );
		iv.setVisibility( View.VISIBLE );
	}
}
