package jp.or.vellalia.sangokushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;

import jp.or.vellalia.sangokushi.twitter.TweetItem;
import jp.or.vellalia.sangokushi.twitter.TwitterOAuth;
import jp.or.vellalia.sangokushi.twitter.TwitterOperator;
import jp.or.vellalia.sangokushi.view.ChatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Twitter sign-in and the battle chat, against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.game.stop();
	}

	@Test
	public void openingsTwitterButtonWithoutATokenStartsTheSignIn() throws Exception {
		Opening opening = Robolectric.setupActivity(Opening.class);
		opening.findViewById(R.id.twitter_button).performClick();
		StandIns.await(() -> shadowOf(opening).peekNextStartedActivity() != null);
		assertEquals(TwitterOAuth.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInStoresTheTokenAndReturnsToOpening() throws Exception {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(TwitterOperator.PREFS, 0);
		TwitterOAuth first = Robolectric.setupActivity(TwitterOAuth.class);
		String requestToken = settings.getString(TwitterOperator.REQUEST_TOKEN, null);
		assertNotNull(requestToken);
		Intent browser = shadowOf(first).getNextStartedActivity();
		assertEquals(TwitterOperator.TWITTER_AUTHORIZE_URL + "?oauth_token=" + requestToken, browser.getDataString());

		TwitterOAuth callback = StandIns.signIn().get();
		assertNotNull(settings.getString(TwitterOperator.USER_TOKEN, null));
		assertNotNull(settings.getString(TwitterOperator.USER_SECRET, null));
		assertFalse(settings.contains(TwitterOperator.REQUEST_TOKEN));
		assertEquals(Activity.RESULT_OK, shadowOf(callback).getResultCode());
		assertEquals(Opening.class.getName(), shadowOf(callback).getNextStartedActivity().getComponent().getClassName());
		assertTrue(callback.isFinishing());

		Opening opening = Robolectric.setupActivity(Opening.class);
		assertFalse(opening.findViewById(R.id.twitter_button).isEnabled());
	}

	@Test
	public void chatWithoutATokenSaysSoAndATapAsksToSignIn() throws Exception {
		Battle battle = battle("2");
		ChatView chat = battle.findViewById(R.id.ChatView);
		assertEquals(battle.getString(R.string.twitter_notauth_message), chat.getText().toString());
		chat.performClick();
		StandIns.await(() -> shadowOf(battle).peekNextStartedActivity() != null);
		assertEquals(TwitterOAuth.class.getName(), shadowOf(battle).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSentTweetIsListedInItsRoomOnly() throws Exception {
		StandIns.signIn();
		Battle battle = battle("1");
		ChatView chat = battle.findViewById(R.id.ChatView);
		assertEquals("#osan11", battle.getHashTag());
		chat.performClick();
		View popup = (View) chat.getTweetList().getParent();
		assertTrue(popup.isShown());

		chat.getTweetEditor().setText("赤壁へ急げ");
		popup.findViewById(R.id.Button01).performClick();
		StandIns.await(() -> chat.getTweetEditor().length() == 0 && tweets(chat).length() > 0);
		assertEquals("赤壁へ急げ", tweets(chat).trim());

		ChatView other = battle("2").findViewById(R.id.ChatView);
		Thread.sleep(300);
		StandIns.await(() -> other.getTweetList().getAdapter() != null);
		assertEquals("", tweets(other));
	}

	@Test
	public void anEmptyTweetIsRefused() throws Exception {
		StandIns.signIn();
		ChatView chat = battle("3").findViewById(R.id.ChatView);
		chat.performClick();
		((View) chat.getTweetList().getParent()).findViewById(R.id.Button01).performClick();
		StandIns.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tweet_error), ShadowToast.getTextOfLatestToast());
	}

	private static Battle battle(String room) {
		new SangokushiPreferences(RuntimeEnvironment.getApplication()).setCountryID("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Battle.class);
		intent.putExtra("String", "1001," + room + ",官渡之戦,曹操");
		ActivityController<Battle> controller = Robolectric.buildActivity(Battle.class, intent);
		return controller.setup().get();
	}

	/** The listed tweets, one a line. */
	private static String tweets(ChatView chat) {
		ListAdapter adapter = chat.getTweetList().getAdapter();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			lines.append(((TweetItem) adapter.getItem(i)).getTweet()).append('\n');
		}
		return lines.toString();
	}
}
