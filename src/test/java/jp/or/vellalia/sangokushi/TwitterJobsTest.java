/*
 * These Robolectric tests cover Twitter sign-in through TwitterOAuth and the Battle chat, which
 * keeps its Twitter state in the TwitterOperator.PREFS preferences. lobby() registers 諸葛亮 as the
 * first user on a fresh GameServer, which makes him country 1, and logs in. battle() joins the
 * lobby item at the given position and starts the Battle screen that the lobby launched. The
 * helper tweets() reads the chat list's adapter back as text, one tweet per line.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Twitter sign-in and the battle chat, against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest extends StandIns {
	@Test
	public void openingsTwitterButtonWithoutATokenOpensTheAuthorizePage() throws Exception {
		Opening opening = Robolectric.setupActivity(Opening.class);
		opening.findViewById(R.id.twitter_button).performClick();
		StandIns.await(() -> shadowOf(opening).peekNextStartedActivity() != null);
		TwitterOAuth oauth = StandIns.next(opening, TwitterOAuth.class);
		// Before opening the browser, TwitterOAuth must have saved a request token, and the
		// authorize URL carries that same token.
		String requestToken = settings().getString(TwitterOperator.REQUEST_TOKEN, null);
		assertNotNull(requestToken);
		Intent browser = shadowOf(oauth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(TwitterOperator.TWITTER_AUTHORIZE_URL + "?oauth_token=" + requestToken, browser.getDataString());
	}

	@Test
	public void theCallbackStoresTheTokenAndReturnsToOpening() throws Exception {
		// After the callback, the user token and secret are stored, the request token is removed,
		// and the activity returns RESULT_OK and hands back to Opening.
		TwitterOAuth callback = StandIns.signIn();
		assertNotNull(settings().getString(TwitterOperator.USER_TOKEN, null));
		assertNotNull(settings().getString(TwitterOperator.USER_SECRET, null));
		assertFalse(settings().contains(TwitterOperator.REQUEST_TOKEN));
		assertEquals(Activity.RESULT_OK, shadowOf(callback).getResultCode());
		assertEquals(Opening.class.getName(), shadowOf(callback).getNextStartedActivity().getComponent().getClassName());
		assertTrue(callback.isFinishing());

		Opening opening = Robolectric.setupActivity(Opening.class);
		// Once a token is stored, the Twitter button is disabled.
		assertFalse(opening.findViewById(R.id.twitter_button).isEnabled());
	}

	@Test
	public void chatWithoutATokenSaysSoAndATapAsksToSignIn() throws Exception {
		// Item 1 is room 2 (countries 1 and 2), so the country-1 user can join it.
		Battle battle = battle(lobby(), 1);
		ChatView chat = battle.findViewById(R.id.ChatView);
		assertEquals(battle.getString(R.string.twitter_notauth_message), chat.getText().toString());
		chat.performClick();
		StandIns.await(() -> shadowOf(battle).peekNextStartedActivity() != null);
		assertEquals(TwitterOAuth.class.getName(), shadowOf(battle).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSentTweetIsListedInItsRoomOnly() throws Exception {
		// Starts the Opening that the callback launched, then continues as a signed-in user.
		StandIns.next(StandIns.signIn(), Opening.class);
		Lobby lobby = lobby();
		Battle battle = battle(lobby, 0);
		ChatView chat = battle.findViewById(R.id.ChatView);
		assertEquals("#osan11", battle.getHashTag());
		chat.performClick();
		// The list's parent is the popup's content; isShown tells that the popup is open.
		View popup = (View) chat.getTweetList().getParent();
		assertTrue(popup.isShown());

		chat.getTweetEditor().setText("赤壁へ急げ");
		popup.findViewById(R.id.Button01).performClick();
		// Waits for both effects of a successful send: the editor cleared and the reloaded list no
		// longer empty.
		StandIns.await(() -> chat.getTweetEditor().length() == 0 && tweets(chat).length() > 0);
		// The listed text must equal what was typed, without the hashtag that sendTweet appended.
		assertEquals("赤壁へ急げ", tweets(chat).trim());

		ChatView other = battle(lobby, 1).findViewById(R.id.ChatView);
		// The new room's chat loads on its own thread. The adapter is set only when its search
		// succeeds, and an empty result means the first room's tweet is not in it.
		Thread.sleep(300);
		StandIns.await(() -> other.getTweetList().getAdapter() != null);
		assertEquals("", tweets(other));
	}

	@Test
	public void anEmptyTweetIsRefused() throws Exception {
		StandIns.next(StandIns.signIn(), Opening.class);
		// Item 2 is room 3 (countries 1 and 3), open to country 1.
		ChatView chat = battle(lobby(), 2).findViewById(R.id.ChatView);
		chat.performClick();
		// Resetting first means the await sees only a toast raised by this send, which here must
		// be the failure toast.
		ShadowToast.reset();
		((View) chat.getTweetList().getParent()).findViewById(R.id.Button01).performClick();
		StandIns.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(chat.getContext().getString(R.string.tweet_error), ShadowToast.getTextOfLatestToast());
	}

	private static SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE, the mode the app itself is expected to use for this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences(TwitterOperator.PREFS, 0);
	}

	/** A new user of country 1 (魏) in the lobby. */
	private static Lobby lobby() throws InterruptedException {
		Initialization init = StandIns.openRegistration();
		StandIns.register(init, "諸葛亮");
		return StandIns.login(init);
	}

	private static Battle battle(Lobby lobby, int position) {
		StandIns.joinBattle(lobby, position);
		return StandIns.next(lobby, Battle.class);
	}

	/** The listed tweets, one a line. */
	private static String tweets(ChatView chat) {
		ListAdapter adapter = chat.getTweetList().getAdapter();
		StringBuilder lines = new StringBuilder();
		// A null adapter, meaning no search has succeeded yet, gives an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			lines.append(((TweetItem) adapter.getItem(i)).getTweet()).append('\n');
		}
		return lines.toString();
	}
}
