/*
 * Runs the start screen where a player registers a user name and then logs in. While the activity
 * is in the foreground it listens for GPS fixes and keeps the latest latitude and longitude, which
 * the registration request sends along with the name. Each button builds a command, sets it on the
 * shared HttpClient instance and runs it on a new thread through an HttpRunnable that is given the
 * matching handler, mPresetHandler or mLoginHandler. Registration stores the session, user and
 * country IDs in SangokushiPreferences. Login reads the user ID back from there and opens Lobby,
 * so a registration must have been saved before login can proceed.
 */
package jp.or.vellalia.sangokushi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import jp.or.vellalia.sangokushi.httpclient.HttpClient;
import jp.or.vellalia.sangokushi.httpclient.HttpRunnable;
import jp.or.vellalia.sangokushi.httpclient.InitializeCommand;
import jp.or.vellalia.sangokushi.httpclient.LoginCommand;
import jp.or.vellalia.sangokushi.httpclient.ResponceHandler;

public class Initialization extends Activity implements View.OnClickListener, LocationListener {

	private LocationManager mLocationManager;		// GPS
	/**
	 * Holds degrees and stays 0 until the first fix arrives, and again after the provider is
	 * disabled, so registration can send 0,0.
	 */
	private double mLatitude;						// 緯度
	private double mLongitude;						// 経度
	
	private ImageButton mPresetButton;				// 仮登録
	private ImageButton mLoginButton;				// ログイン
	private EditText mUserNameTextBox;				// ユーザ名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initialization);
		
		// Kept for the activity's lifetime: onResume starts updates, and onPause and onDestroy
		// stop them, each guarded against a null service.
		mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
	}
	
	@Override
	protected void onDestroy() {

		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {

		// The views are looked up again on every resume, and onClick tells the buttons apart by
		// comparing against these references.
		mPresetButton = (ImageButton)findViewById(R.id.presetBtn);
		mPresetButton.setOnClickListener(this);
		mLoginButton = (ImageButton)findViewById(R.id.loginBtn);
		mLoginButton.setOnClickListener(this);

		mUserNameTextBox = (EditText)findViewById(R.id.edittext_name);
		
		if (mLocationManager != null) {
			// A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the provider
			// reports.
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					0,
					0,
					this
					);
		}
		
		super.onResume();
	}

	public void onClick(View v) {
		
		if (v.equals(mPresetButton)) {
			
			// A missing or empty name only shows an error dialog; no request is sent.
			if (mUserNameTextBox.getText() == null || mUserNameTextBox.getText().length() == 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("エラー");
				alertDialog.setMessage("ユーザー名を入力して下さい");
				alertDialog.show();
			} else {
			
				SangokushiPreferences pref = new SangokushiPreferences(this);
				// Uses whatever session ID the preferences hold at this point, which may be before
				// any registration has stored one.
				InitializeCommand command = new InitializeCommand("post", pref.getSessionID());
				command.setParam("un", mUserNameTextBox.getText().toString());
				command.setParam("lat", String.valueOf(mLatitude));
				command.setParam("lon", String.valueOf(mLongitude));
				
				HttpClient httpclient = HttpClient.getInstance();
				// The command is placed on the shared client before the background thread is
				// started with it.
				httpclient.setHttpCommand(command);
				
				// HTTP通信
				HttpRunnable runnable = new HttpRunnable(this.mPresetHandler, httpclient);
				new Thread(runnable).start();
			}
		} else if (v.equals(mLoginButton)) {
			
			// ログインボタンでユーザID，セッションIDを確認してロビーに飛ぶ
			SangokushiPreferences pref = new SangokushiPreferences(this);
			
			// A null user ID means no registration has been saved yet, so login is refused with a
			// toast and nothing is sent.
			if (pref.getUserID() == null) {
				String message = "ユーザー名を登録して下さい。";
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			} else {
				LoginCommand command = new LoginCommand("post", pref.getSessionID());
				command.setParam("userid", pref.getUserID());
				
				HttpClient httpclient = HttpClient.getInstance();
				httpclient.setHttpCommand(command);
				
				// HTTP通信
				HttpRunnable runnable = new HttpRunnable(this.mLoginHandler, httpclient);
				new Thread(runnable).start();
			}
		}
	}

	public void onLocationChanged(Location location) {
		this.mLatitude = location.getLatitude();
		this.mLongitude = location.getLongitude();
	}

	public void onProviderDisabled(String provider) {
		// GPSが検出できないので緯度，経度に0を格納する
		this.mLatitude = 0;
		this.mLongitude = 0;
	}

	public void onProviderEnabled(String provider) {
		// nothing to do
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		// nothing to do
	}

	/**
	 * 仮登録の処理をするハンドラ
	 */
	private ResponceHandler mPresetHandler = new ResponceHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this.isError()) {
				String message = "登録時にエラーが発生しました。";

				// Only the duplicate-name error code gets its own message; every other error shows
				// the generic one.
				if (this.getErrorCode().equals(ResponceHandler.ERROR_CODE_INIT_DUPLICATION_USERNAME)) {
					message = "ユーザー名は既に利用されています。別なユーザー名を指定して下さい";
				}
				Toast.makeText(Initialization.this, message, Toast.LENGTH_LONG).show();
			} else {
				// Reply element 1 carries the user and country IDs, while element 0 carries the
				// new session ID in its third field.
				String[] responces = ResponceHandler.splitResponceParts(this.getResponceArray()[1]);
				String[] responces2_for_sessionID = ResponceHandler.splitResponceParts(this.getResponceArray()[0]);
				
				// For example, parts ["12","2",x] store user ID 12 and country ID 2; a reply of
				// any other length saves nothing and shows no message.
				if (responces.length == 3) {
					// 登録完了応答が返却された場合は，セッションID，ユーザID，国IDを保存する
					// 長さが3でなかったら異常なレスポンスなので何もしない
					
					SangokushiPreferences pref = new SangokushiPreferences(Initialization.this);
					pref.setSessionID(responces2_for_sessionID[2]);
					pref.setUserID(responces[0]);
					// The name is read from the text box when the reply arrives, so text edited
					// after tapping is what gets stored.
					pref.setUserName(Initialization.this.mUserNameTextBox.getText().toString());
					pref.setCountryID(responces[1]);
					
					String message = "登録しました。「参加する」をタップして下さい。";
					Toast.makeText(Initialization.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * ログインの処理をするハンドラ
	 */
	private ResponceHandler mLoginHandler = new ResponceHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this.isError()) {
				String message = "ログイン時にエラーが発生しました。";
				Toast.makeText(Initialization.this, message, Toast.LENGTH_LONG).show();
			} else {
				try{
					Intent intent = new Intent(Initialization.this, Lobby.class);

					// Lobby is started with RESULT_LOBBY as the request code.
					Initialization.this.startActivityForResult(intent, SangokushiPreferences.RESULT_LOBBY);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
}
