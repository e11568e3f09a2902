package jp.or.vellalia.sangokushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import jp.or.vellalia.sangokushi.twitter.TwitterOAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.GameServer;
import stubs.TwitterServer;

/** Starts the stand-ins for each test, and walks the app through the steps that other jobs start from. */
abstract class StandIns {
	private static TwitterServer twitter;
	static GameServer game;

	@Before
	public void startStandIns() throws IOException {
		if (twitter == null) {
			twitter = new TwitterServer(80);
		}
		game = new GameServer(0);
		System.setProperty("sangokushi.server", "http://127.0.0.1:" + game.getPort() + "/");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.or.vellalia.sangokushi/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void stopGameServer() {
		game.stop();
	}

	/** Idles the main looper until a reply from a worker thread has done what the test waits for. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the activity that the given one started, with its intent, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the app and taps its start button, which goes to registration while no user is stored. */
	static Initialization openRegistration() {
		Opening opening = Robolectric.setupActivity(Opening.class);
		opening.findViewById(R.id.start_button).performClick();
		return next(opening, Initialization.class);
	}

	/** Types a name on the registration screen and taps 仮登録. */
	static void register(Initialization init, String name) throws InterruptedException {
		((EditText) init.findViewById(R.id.edittext_name)).setText(name);
		ShadowToast.reset();
		init.findViewById(R.id.presetBtn).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
	}

	/** Taps ログイン on the registration screen: the lobby opens. */
	static Lobby login(Initialization init) throws InterruptedException {
		init.findViewById(R.id.loginBtn).performClick();
		await(() -> shadowOf(init).peekNextStartedActivity() != null);
		return next(init, Lobby.class);
	}

	/** Taps a battle in the lobby and 参戦する in its dialog. */
	static void joinBattle(Lobby lobby, int position) {
		shadowOf((ListView) lobby.findViewById(R.id.ListView01)).performItemClick(position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in to Twitter from the opening screen: TwitterOAuth opens the authorize page, "allow" calls back. */
	static TwitterOAuth signIn() throws Exception {
		Opening opening = Robolectric.setupActivity(Opening.class);
		opening.findViewById(R.id.twitter_button).performClick();
		await(() -> shadowOf(opening).peekNextStartedActivity() != null);
		Intent browser = shadowOf(next(opening, TwitterOAuth.class)).getNextStartedActivity();
		HttpURLConnection allow = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		allow.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(allow.getHeaderField("Location"));
		return Robolectric.buildActivity(TwitterOAuth.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();
	}
}
