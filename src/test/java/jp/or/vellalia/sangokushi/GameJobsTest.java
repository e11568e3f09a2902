/*
 * These Robolectric tests drive Opening, Initialization, Lobby and the httpclient commands against
 * the GameServer that StandIns starts before each test. Because that server starts empty, each
 * test's first user gets ID 1001 and country 1, and later users get 1002, 1003 and so on, with
 * countries cycling 2, 3, 1. The helpers reply, registerOnServer and join call ResponceHandler and
 * HttpClient directly on the test thread, without any screen, to build server state such as other
 * players and battle members.
 */
package jp.or.vellalia.sangokushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Message;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.or.vellalia.sangokushi.httpclient.BattleCommand;
import jp.or.vellalia.sangokushi.httpclient.EnteringLobbyCommand;
import jp.or.vellalia.sangokushi.httpclient.HttpClient;
import jp.or.vellalia.sangokushi.httpclient.HttpCommand;
import jp.or.vellalia.sangokushi.httpclient.InitializeCommand;
import jp.or.vellalia.sangokushi.httpclient.LobbyInfoCommand;
import jp.or.vellalia.sangokushi.httpclient.ResponceHandler;
import jp.or.vellalia.sangokushi.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens that talk to the game's server, against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends StandIns {
	@Test
	public void openingOffersRegistrationThenTheLobby() throws Exception {
		// With no user stored, the start button offers registration; after registering, the same
		// button opens the lobby.
		Opening opening = Robolectric.setupActivity(Opening.class);
		Button start = opening.findViewById(R.id.start_button);
		assertEquals(opening.getString(R.string.title_initialization), start.getText().toString());
		start.performClick();
		StandIns.register(StandIns.next(opening, Initialization.class), "劉備");
		start.performClick();
		assertNotNull(StandIns.next(opening, Lobby.class));

		// A fresh Opening reads the stored user: the button changes title and a toast greets the
		// name.
		opening = Robolectric.setupActivity(Opening.class);
		assertEquals(opening.getString(R.string.title_start), ((Button) opening.findViewById(R.id.start_button)).getText().toString());
		assertEquals("ようこそ劉備様", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingsMusicPlaysAgainAfterAPauseAndIsReleasedAtDestroy() {
		ActivityController<Opening> controller = Robolectric.buildActivity(Opening.class).setup();
		// The player is private, so it is read by reflection. EMULATE makes a call in the wrong
		// state put the player into its error state as a device does, which would leave isPlaying
		// false.
		MediaPlayer bgm = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
		shadowOf(bgm).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause().resume();
		assertTrue(bgm.isPlaying());
		controller.pause().stop().destroy();
		// END is the state reached only after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
	}

	@Test
	public void optionsMenuResetsOnlyARegisteredUser() throws Exception {
		Opening opening = Robolectric.setupActivity(Opening.class);
		// Item ID 10 is selected with nobody registered, so the not-registered toast appears.
		opening.onMenuItemSelected(0, new RoboMenuItem(10));
		assertEquals(opening.getString(R.string.menu_reset_userstate_notregistered), ShadowToast.getTextOfLatestToast());

		opening.findViewById(R.id.start_button).performClick();
		StandIns.register(StandIns.next(opening, Initialization.class), "関羽");
		// Once a user is registered, the same item clears the user ID, session and country.
		opening.onMenuItemSelected(0, new RoboMenuItem(10));
		assertEquals(opening.getString(R.string.menu_reset_userstate_comlplatemessage), ShadowToast.getTextOfLatestToast());
		SangokushiPreferences pref = new SangokushiPreferences(opening);
		assertNull(pref.getUserID());
		assertNull(pref.getSessionID());
		assertNull(pref.getCountryID());
	}

	@Test
	public void registrationStoresTheUserAndATakenNameIsRefused() throws Exception {
		Initialization init = StandIns.openRegistration();
		StandIns.register(init, "張飛");
		SangokushiPreferences pref = new SangokushiPreferences(init);
		// For the first user the server gives ID 1001 + 0 users, country 0 % 3 + 1 = 1, and a
		// session that is a UUID without dashes, hence 32 characters.
		assertEquals("1001", pref.getUserID());
		assertEquals("張飛", pref.getUserName());
		assertEquals("1", pref.getCountryID());
		assertEquals(32, pref.getSessionID().length());

		// The repeated name is refused with error 02000; the stored ID must still be the first
		// one.
		StandIns.register(init, "張飛");
		assertEquals("ユーザー名は既に利用されています。別なユーザー名を指定して下さい", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", pref.getUserID());
	}

	@Test
	public void anEmptyNameShowsTheErrorDialogAndSendsNothing() throws Exception {
		Initialization init = StandIns.openRegistration();
		init.findViewById(R.id.presetBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ユーザー名を入力して下さい", shadowOf(dialog).getMessage().toString());
		// The sleep and idle give any stray worker reply time to post a toast, so the null check
		// below is meaningful.
		Thread.sleep(300);
		shadowOf(init.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		// The server still has no user: the next registration receives the first ID, 1001.
		assertEquals("1001", registerOnServer("趙雲"));
	}

	@Test
	public void loginWithoutARegisteredUserIsRefused() {
		StandIns.openRegistration().findViewById(R.id.loginBtn).performClick();
		assertEquals("ユーザー名を登録して下さい。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lobbyListsTheBattlesAndTheRecord() throws Exception {
		Initialization init = StandIns.openRegistration();
		StandIns.register(init, "黄忠");
		Lobby lobby = StandIns.login(init);
		ListAdapter battles = ((ListView) lobby.findViewById(R.id.ListView01)).getAdapter();
		// The server has 5 rooms. Room 1 (官渡, 3 days) leads the list and room 2 (赤壁, 0 days) shows
		// as not started. Both win and loss counts come back as 0.
		assertEquals(5, battles.getCount());
		assertEquals("官渡之戦   3日経過", battles.getItem(0));
		assertEquals("赤壁之戦   開戦前", battles.getItem(1));
		assertEquals("黄忠", ((TextView) lobby.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("0回", ((TextView) lobby.findViewById(R.id.TextView04)).getText().toString());
		assertEquals("0回", ((TextView) lobby.findViewById(R.id.TextView06)).getText().toString());
	}

	@Test
	public void lobbyShowsNoRecordForAnUnknownUserAndNoBattlesWithoutItsServer() {
		SangokushiPreferences pref = new SangokushiPreferences(RuntimeEnvironment.getApplication());
		// User 9999 does not exist on the server, so the record request U01005 fails with 03000
		// and the lobby shows 取得NG.
		pref.setUserID("9999");
		pref.setCountryID("2");
		Lobby lobby = Robolectric.setupActivity(Lobby.class);
		assertEquals("取得NG", ((TextView) lobby.findViewById(R.id.TextView04)).getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("error:U01005"));

		// Nothing listens on port 1, so the lobby request fails and the list is empty. StandIns
		// resets the property before the next test.
		System.setProperty("sangokushi.server", "http://127.0.0.1:1/");
		lobby = Robolectric.setupActivity(Lobby.class);
		assertEquals(0, ((ListView) lobby.findViewById(R.id.ListView01)).getAdapter().getCount());
	}

	@Test
	public void tappingABattleShowsItsForcesAndJoinsIt() throws Exception {
		Initialization init = StandIns.openRegistration();
		// Users created: 曹操 1001 (country 1), 孫権 1002 (2), 劉備 1003 (3), 夏侯惇 1004 (3 % 3 + 1 = 1).
		// Room 1, between countries 1 and 2, gets members 1001, 1004 and 1002 in that order.
		StandIns.register(init, "曹操");
		registerOnServer("孫権");
		registerOnServer("劉備");
		join("1001", "1");
		join(registerOnServer("夏侯惇"), "1");
		join("1002", "1");
		Lobby lobby = StandIns.login(init);
		shadowOf((ListView) lobby.findViewById(R.id.ListView01)).performItemClick(0);
		String forces = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Country 1 has 2 members × 100 soldiers = 200, led by 曹操, its first member; 孫権 is country
		// 2's only member.
		assertTrue(forces, forces.contains("魏 軍   総大将 曹操\n  参加人数 2人   兵力 200"));
		assertTrue(forces, forces.contains("呉 軍   総大将 孫権\n  参加人数 1人   兵力 100"));

		StandIns.joinBattle(lobby, 0);
		Battle battle = StandIns.next(lobby, Battle.class);
		// The extra carries the user ID, room ID, room name and user name, which Battle splits on
		// commas.
		assertEquals("1001,1,官渡之戦,曹操", battle.getIntent().getStringExtra("String"));
	}

	@Test
	public void joiningABattleOfOtherCountriesFails() throws Exception {
		Initialization init = StandIns.openRegistration();
		StandIns.register(init, "司馬懿");
		Lobby lobby = StandIns.login(init);
		// The first user is country 1, and item 3 is room 4 (夷陵, countries 2 and 3), so the join
		// is refused with 04000 and no activity starts.
		StandIns.joinBattle(lobby, 3);
		assertEquals("参戦に失敗しました。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lobby).getNextStartedActivity());
	}

	@Test
	public void responceHandlerReadsTheHeaderAndTheErrorCode() {
		// In the header a status of 1 marks an error; the code follows ">>". A null obj, as from a
		// failed request, also counts as an error.
		ResponceHandler refused = reply("U01002,1>>03000");
		assertTrue(refused.isError());
		assertEquals("03000", refused.getErrorCode());
		assertFalse(reply("U01002,0").isError());
		assertTrue("a failed request is an error", reply(null).isError());
	}

	@Test
	public void aGetCommandSendsItsParametersInTheQuery() {
		HttpClient client = HttpClient.getInstance();
		// The server merges query and body parameters, so a GET command's data code still arrives.
		// The reply does not start with '{', so execute returns it as a String.
		client.setHttpCommand(new LobbyInfoCommand(HttpCommand.GET, "abc"));
		assertTrue(((String) client.execute()).startsWith("R01001,0>>1,官渡"));
	}

	@Test
	public void battleCellNumbersRoundTripThroughThePlayer() {
		// The cell number MoveCell puts in the fourth pair, 94, is fed back into Player, which
		// must yield the same x 3 and y 2.
		BattleCommand command = new BattleCommand("1001", "3", null);
		command.MoveCell(3, 2);
		assertEquals("94", command.getNameValuePair().get(3).getValue());
		Player player = new Player(RuntimeEnvironment.getApplication());
		player.setInfo(100, 5, Player.GENERAL, 1, 94);
		assertEquals(3, player.mMapX);
		assertEquals(2, player.mMapY);
	}

	/**
	 * Calls handleMessage directly, so no looper has to run.
	 */
	private static ResponceHandler reply(String text) {
		ResponceHandler handler = new ResponceHandler();
		Message msg = new Message();
		msg.obj = text;
		handler.handleMessage(msg);
		return handler;
	}

	/** Registers a user through the app's own command, as another player's phone would. */
	private static String registerOnServer(String name) {
		// The reply looks like "U01001,0,<session>>>1002,2,孫権"; the part after ">>", up to its
		// first comma, is the new user ID.
		InitializeCommand command = new InitializeCommand("post", null);
		command.setParam("un", name);
		HttpClient client = HttpClient.getInstance();
		client.setHttpCommand(command);
		return ((String) client.execute()).split(">>")[1].split(",")[0];
	}

	/**
	 * The join must succeed with exactly "R01003,0"; any refusal fails the test here.
	 */
	private static void join(String user, String room) {
		HttpClient client = HttpClient.getInstance();
		client.setHttpCommand(new EnteringLobbyCommand("post", room, user, null));
		assertEquals("R01003,0", client.execute());
	}
}
