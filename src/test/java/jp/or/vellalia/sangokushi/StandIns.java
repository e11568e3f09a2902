package jp.or.vellalia.sangokushi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import jp.or.vellalia.sangokushi.twitter.TwitterOAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.GameServer;
import stubs.TwitterServer;

/** Starts the stand-ins for a test, and walks the app through the steps that other jobs start from. */
final class StandIns {
	private static TwitterServer twitter;
	static GameServer game;

	static void start() throws IOException {
		if (twitter == null) {
			twitter = new TwitterServer(80);
		}
		game = new GameServer(0);
		System.setProperty("sangokushi.server", "http://127.0.0.1:" + game.getPort() + "/");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.or.vellalia.sangokushi/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Idles the main looper until a reply from a worker thread has done what the test waits for. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Types a name on the registration screen and taps 仮登録. */
	static Initialization register(String name) throws InterruptedException {
		Initialization init = Robolectric.setupActivity(Initialization.class);
		((EditText) init.findViewById(R.id.edittext_name)).setText(name);
		ShadowToast.reset();
		init.findViewById(R.id.presetBtn).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return init;
	}

	/** Signs in to Twitter as a person would: TwitterOAuth opens the authorize page, "allow" calls back. */
	static ActivityController<TwitterOAuth> signIn() throws Exception {
		TwitterOAuth first = Robolectric.setupActivity(TwitterOAuth.class);
		Intent browser = shadowOf(first).getNextStartedActivity();
		HttpURLConnection allow = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		allow.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(allow.getHeaderField("Location"));
		return Robolectric.buildActivity(TwitterOAuth.class, new Intent(Intent.ACTION_VIEW, callback)).setup();
	}
}
