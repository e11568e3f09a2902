/*
 * Shows the lobby. On each resume it fetches the lobby list, builds five battle_Status slots,
 * fills a ListView with their labels, loads the user's win and loss record, and picks a map image
 * by country ID. Every server call sets a command on the shared HttpClient instance and calls
 * execute() on the calling thread, and each battle slot makes one more battle-result request
 * through getBattle. Tapping an entry opens a dialog with that battle's summary. Joining sends a
 * leave request and then an enter request for the chosen room, and starts Battle only when the
 * enter reply signals success. mPref must be set in onResume before makeBattleStatus runs, since
 * getBattle reads the session ID from it.
 */
package jp.or.vellalia.sangokushi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jp.or.vellalia.sangokushi.httpclient.BattleResultCommand;
import jp.or.vellalia.sangokushi.httpclient.EnteringLobbyCommand;
import jp.or.vellalia.sangokushi.httpclient.HttpClient;
import jp.or.vellalia.sangokushi.httpclient.LeavingLobbyCommand;
import jp.or.vellalia.sangokushi.httpclient.LobbyInfoCommand;
import jp.or.vellalia.sangokushi.httpclient.UserStatusCommand;

public class Lobby extends Activity {

	private String[] battleStatusList;

	/**
	 * Records are separated by ">>" and fields by ",". Record 0 is skipped, and records 1 to 5
	 * fill slots 0 to 4, so the reply needs at least six records. A null reply leaves all five
	 * slots null. This also resets battleStatusList to five empty entries for onResume to fill, or
	 * to none for a null reply.
	 */
	public battle_Status[] makeBattleStatus(String result) {
		int max_data = 5; // 表示データの件数
		battleStatusList = new String[result != null ? max_data : 0];
		battle_Status[] bs = new battle_Status[max_data];
		if (result != null) {
			String[] param = result.split(">>", 0);
			int j = 1;
			// i counts filled slots while j walks records 1 to 5; both advance once per pass, so
			// slot i always takes record i+1.
			for (int i = 0; j < 6; j++) {
				// Each record needs at least eight fields, since index 7 (days elapsed) is read
				// below.
				String[] value = param[j].split(",", 0);
				bs[i] = new battle_Status();
				// [0:room id, 1:場所, 2:tag("0":EMPTY,"2":ONGOING),
				// 3:attack country id, 4:defence country id, 7:経過日数]
				bs[i].setlocation(value[1]);
				bs[i].setRoomid(Integer.parseInt(value[0]));

				// Only tag "2" marks a battle as ongoing; "0" and any other tag count as not
				// ongoing.
				if ("0".equals(value[2])) {
					bs[i].setOngoing(false);
				} else if ("2".equals(value[2])) {
					bs[i].setOngoing(true);
				} else {
					bs[i].setOngoing(false);
				}

				// This replaces the plain location set above, so getlocation and getRoomName both
				// return the name with the "之戦" suffix.
				String location = value[1] + "之戦";
				bs[i].setlocation(location);

				// A blocking request per slot, so a full lobby list costs five extra requests on
				// every resume.
				String temp[] = this.getBattle(value[0], value[3],
						value[4]).split(",", 0);
				// temp holds getBattle's six fields in order, for example "A,2,300,B,1,150" gives
				// attack general A with 2 members and 300 troops against B with 1 member and 150
				// troops.
				bs[i].setGeneralAndPeople(temp[0], Integer.parseInt(temp[1]),
						Integer.parseInt(temp[2]), temp[3], Integer
								.parseInt(temp[4]), Integer.parseInt(temp[5]));
				bs[i].setAttackCountry(value[3]);
				bs[i].setDefenceCountry(value[4]);
				bs[i].setPastDay(value[7]);
				i++;
			}
		}
		return bs;
	}

	/**
	 * Totals one room's members per side from the battle-result reply and returns them as six
	 * comma-joined fields that makeBattleStatus parses.
	 */
	public String getBattle(String roomid, String attack, String defence) {
		int attackPeoples = 0;
		int attackSoldiers = 0;
		int defencePeoples = 0;
		int defenceSoldiers = 0;
		String attackGeneral = "";
		String defenceGeneral = "";

		// バトルリザルト取得
		BattleResultCommand brc = new BattleResultCommand("post", mPref
				.getSessionID());
		brc.setParam("roomid", roomid);
		final HttpClient brc_httpClient = HttpClient.getInstance();
		brc_httpClient.setHttpCommand(brc);

		String strResult = (String) brc_httpClient.execute();
		// 2 件目以降: [0:役割("s":総大将), 1:名前, 2:国ID, 4:兵力]
		String result_temp[] = strResult.split(">>", 0);

		// Record 0 is skipped; each later record is one member.
		for (int i = 1; i < result_temp.length; i++) {
			String[] temp = result_temp[i].split(",", 0);
			// A record whose country matches neither side is ignored, and the attack side is
			// checked first. For example, with attack "1", rows "s,A,1,x,100" and "m,B,1,x,50"
			// give 2 members, 150 troops and general A.
			if (attack.equals(temp[2])) {
				attackSoldiers = attackSoldiers + Integer.parseInt(temp[4]);
				attackPeoples++;
				// Only role "s" sets a general; if several rows have it the last one wins, and
				// with none the name stays empty.
				if (temp[0].equals("s")) {
					attackGeneral = temp[1];
				}
			} else if (defence.equals(temp[2])) {
				defenceSoldiers = defenceSoldiers + Integer.parseInt(temp[4]);
				defencePeoples++;
				if (temp[0].equals("s")) {
					defenceGeneral = temp[1];
				}
			}
		}

		return attackGeneral + "," + String.valueOf(attackPeoples) + ","
				+ String.valueOf(attackSoldiers) + "," + defenceGeneral + ","
				+ String.valueOf(defencePeoples) + ","
				+ String.valueOf(defenceSoldiers);
	}

	/**
	 * Request code passed when starting Battle from the join button.
	 */
	public static final int RESULT_BATTLE = 1001;

	/**
	 * Holds this activity for the dialog builder, Intent and Toast calls inside the nested
	 * listener classes.
	 */
	private Activity me;
	private ImageView map;

	private TextView userName;
	private TextView userWin;
	private TextView userLose;

	/**
	 * user_id, room_id and room_name are set by a list tap and the join button, then read by the
	 * leave and enter requests and the Battle extra.
	 */
	private String user_id;
	private String room_id;
	private String room_name;

	private SangokushiPreferences mPref;

	@Override
	protected void onResume() {
		userName = (TextView) findViewById(R.id.TextView01);
		userWin = (TextView) findViewById(R.id.TextView04);
		userLose = (TextView) findViewById(R.id.TextView06);

		// 地図ビュー
		map = (ImageView) findViewById(R.id.map);
		ListView list1 = (ListView) findViewById(R.id.ListView01);

		me = this; // Activity の参照を取得（ダイアログ表示に使用）

		mPref = new SangokushiPreferences(this);

		/*
		 * ロビー情報取得
		 */
		LobbyInfoCommand command = new LobbyInfoCommand("post", mPref
				.getSessionID());
		HttpClient httpclient = HttpClient.getInstance();
		httpclient.setHttpCommand(command);
		// Runs on the UI thread during onResume and blocks it until the reply arrives.
		String result = (String) httpclient.execute();
		Log.d("Lobby", "result=" + result);
		// Also resizes battleStatusList: a null reply leaves it empty while bs stays five null
		// slots.
		battle_Status[] bs = this.makeBattleStatus(result);

		// リスト用データに変換
		for (int i = 0; i < bs.length; i++) {
			// Null slots are skipped and leave their list label null.
			if (bs[i] != null) {
				battleStatusList[i] = bs[i].getlocation();
				// For example, pastDay 3 gives "X之戦   3日経過", and pastDay 0 gives "X之戦   開戦前".
				if (bs[i].pastDay > 0) {
					// 既に戦いが始まっている
					battleStatusList[i] += "   " + bs[i].getPastDay() + "日経過";
				} else {
					// 戦いが始まっていない
					battleStatusList[i] += "   開戦前";
				}
			}
		}
		// List positions line up one to one with bs indices, which the click listener relies on.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list, battleStatusList);
		list1.setAdapter(adapter);
		list1.setSelection(0);

		list1.setOnItemClickListener(new MyClickAdapter(bs, bs.length));

		// ユーザステータスを表示
		userName.setText(mPref.getUserName());

		/*
		 * ユーザー情報取得
		 */
		UserStatusCommand mUserStatusCommand = new UserStatusCommand("post",
				mPref.getSessionID());
		mUserStatusCommand.setParam("userid", mPref.getUserID());

		final HttpClient ust_httpClient = HttpClient.getInstance();
		ust_httpClient.setHttpCommand(mUserStatusCommand);

		String ust_result = (String) ust_httpClient.execute();

		// A null reply leaves the win and loss labels as they were.
		if (ust_result != null) this.makeUserStatus(ust_result);

		// 地図ビュー
		Resources r = this.getResources();
		//国ID 1=魏、2=呉、3=蜀
		Bitmap bmp_map = BitmapFactory.decodeResource(r, R.drawable.gi_bg);

		// Country 2 selects go_bg and 3 selects syoku_bg; 1 and any other ID keep the gi_bg
		// decoded above.
		switch (Integer.parseInt(mPref.getCountryID())) {
		case 2:
			// 呉
			bmp_map = BitmapFactory.decodeResource(r, R.drawable.go_bg);
			break;
		case 3:
			// 蜀
			bmp_map = BitmapFactory.decodeResource(r, R.drawable.syoku_bg);
			break;
		default:
			break;
		}
		map.setImageBitmap(bmp_map);

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby);
	}

	/**
	 * リストがクリックされた場合にインテントを呼び出すクラス
	 * 
	 */
	class MyClickAdapter implements AdapterView.OnItemClickListener {
		battle_Status[] bs_copy;

		// コンストラクタ
		public MyClickAdapter(battle_Status[] _bs, int num) {
			// Keeps the same array that was passed in, not a copy.
			bs_copy = _bs;
		}

		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			AlertDialog.Builder bldr = new AlertDialog.Builder(me);
			bldr.setTitle("戦況");
			bldr.setMessage(bs_copy[position].getAll_jp());

			// Set when the entry is tapped, before the dialog opens, so the join button acts on
			// the most recently tapped entry.
			room_id = Integer.toString(bs_copy[position].getRoomid());
			room_name = bs_copy[position].getRoomName();

			// The cancel button only sets RESULT_OK and does nothing else.
			DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Button", Integer.toString(which));
					setResult(Activity.RESULT_OK);
				}
			};
			bldr.setPositiveButton("参戦する",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Button push", "compete");
							this.startBattle();
						}

						private void startBattle() {
							try {
								Log.d("Debug", "Intent call");

								user_id = mPref.getUserID();
								// A leave request for the same room goes out before the enter
								// request.
								this.leaveRoom();
								// On failure enterRoom has already shown its toast, so nothing
								// more happens here.
								if (this.enterRoom()) {
									// Battle に遷移
									Intent intent = new Intent(me,
											Battle.class);

									// Bundle を詰める
									String msg = user_id + "," + room_id + ","
											+ room_name + ","
											+ mPref.getUserName();
									// The extra under key "String" is user ID, room ID, room name
									// and user name joined by commas, for example "u,7,X之戦,n".
									intent.putExtra("String", msg);

									startActivityForResult(intent, RESULT_BATTLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(me, "参戦に失敗しました。",
										Toast.LENGTH_LONG).show();
							}

						}

						private void leaveRoom() {
							// 退出情報を送る
							LeavingLobbyCommand command = new LeavingLobbyCommand(
									"post", room_id, user_id,
									mPref.getSessionID());
							Log.d("Debug", "leave_room");
							Log.d("room_id", room_id);
							Log.d("user_id", user_id);
							HttpClient httpclient = HttpClient.getInstance();
							httpclient.setHttpCommand(command);
							String result = (String) httpclient.execute();
							Log.d("leave_room_result", result);
						}

						private boolean enterRoom() {
							// 参戦情報を送る

							EnteringLobbyCommand command = new EnteringLobbyCommand(
									"post", room_id, user_id,
									mPref.getSessionID());
							Log.d("Debug", "leave_room");
							Log.d("room_id", room_id);
							Log.d("user_id", user_id);
							HttpClient httpclient = HttpClient.getInstance();
							httpclient.setHttpCommand(command);
							String result = (String) httpclient.execute();
							Log.d("enter_room_result", result);
							// 先頭行の 2 番目の値が "0" なら参戦成功
							String[] resArray = result.split(">>", 0);
							String[] dataArray1 = resArray[0].split(",", 0);
							if (dataArray1[1].equals("0")) {
								return true;
							} else {
								Log.d("enter_room_res", dataArray1[1]);
								Toast.makeText(me, "参戦に失敗しました。",
										Toast.LENGTH_LONG).show();
								return false;
							}

						}
					});
			bldr.setNegativeButton(getString(R.string.cancel), listner);
			bldr.create();
			bldr.show();

		}
	}

	/**
	 * Holds one lobby entry's display data, filled field by field by makeBattleStatus and
	 * getBattle and read by the list and the dialog.
	 */
	public class battle_Status {
		/*
		 * 場所
		 */
		private String location;
		/*
		 * 進行中かどうか
		 */
		private boolean ongoing;
		/*
		 * 攻める部隊参加人数
		 */
		private int attackPeoples;

		public void setAttackCountry(String countryID) {
			// IDs 1 to 3 map to country names; any other ID leaves the field unchanged, null by
			// default, which getAll_jp then prints as "null".
			switch (Integer.parseInt(countryID)) {
			case 1:
				attackCountry = "魏";
				break;
			case 2:
				attackCountry = "呉";
				break;
			case 3:
				attackCountry = "蜀";
				break;
			}
		}

		public void setDefenceCountry(String countryID) {
			switch (Integer.parseInt(countryID)) {
			case 1:
				defenceCountry = "魏";
				break;
			case 2:
				defenceCountry = "呉";
				break;
			case 3:
				defenceCountry = "蜀";
				break;
			}
		}

		public void setPastDay(String pastday) {
			// Throws NumberFormatException when the field is not an integer, which aborts
			// makeBattleStatus.
			this.pastDay = Integer.parseInt(pastday);
		}

		public int getPastDay() {
			return this.pastDay;
		}

		/*
		 * 攻める部隊兵力
		 */
		private int attackSoldiers;
		/*
		 * 守る部隊参加人数
		 */
		private int defencePeoples;
		/*
		 * 守る部隊兵力
		 */
		private int defenceSoldiers;

		private String attackCountry;
		private String defenceCountry;

		private String attackGeneral;
		private String defenceGeneral;

		/*
		 * 経過日数
		 */
		private int pastDay = 0;

		/*
		 * 場所ＩＤ Activity の受け渡しに使用
		 */
		private int roomid;

		public String getlocation() {
			return this.location;
		}

		public int getRoomid() {
			return this.roomid;
		}

		public String getRoomName() {
			return this.location;
		}

		public void setRoomid(int id) {
			this.roomid = id;
		}

		public void setlocation(String location) {
			this.location = location;
		}

		public void setOngoing(boolean _ongoing) {
			ongoing = _ongoing;
		}

		public void setGeneralAndPeople(String attack_general,
				int attack_people, int attack_soldiers, String defence_general,
				int defence_people, int defence_soldiers) {
			attackGeneral = attack_general;
			attackPeoples = attack_people;
			attackSoldiers = attack_soldiers;
			defenceGeneral = defence_general;
			defencePeoples = defence_people;
			defenceSoldiers = defence_soldiers;
		}

		public boolean isOngoing() {
			return ongoing;
		}

		/**
		 * Both layouts differ only in the header: pastDay 0 prints "開戦前", and for example pastDay
		 * 5 prints "5日".
		 */
		public String getAll_jp() {
			String buff;
			if (pastDay == 0) {
				buff = location + "   開戦前\n\n" + attackCountry + " 軍   総大将 "
						+ attackGeneral + "\n  参加人数 " + attackPeoples
						+ "人   兵力 " + attackSoldiers + "\n                   VS\n"
						+ defenceCountry + " 軍   総大将 " + defenceGeneral
						+ "\n  参加人数 " + defencePeoples + "人   兵力 "
						+ defenceSoldiers + "\n";
			} else {
				buff = location + "   " + pastDay + "日\n\n" + attackCountry
						+ " 軍   総大将 " + attackGeneral + "\n  参加人数 "
						+ attackPeoples + "人   兵力 " + attackSoldiers
						+ "\n                   VS\n" + defenceCountry
						+ " 軍   総大将 " + defenceGeneral + "\n  参加人数 "
						+ defencePeoples + "人   兵力 " + defenceSoldiers + "\n";
			}

			return buff;
		}

	}

	/**
	 * Record 1 must be "wins,losses", for example "3,1" shows "3回" and "1回"; any other field count
	 * shows 取得NG in both labels and a toast with code U01005 and the raw record.
	 */
	private void makeUserStatus(String result) {
		String ust[] = result.split(">>");

		String win_lose[] = ust[1].split(",");
		if (win_lose.length == 2) {
			userWin.setText(win_lose[0] + "回");
			userLose.setText(win_lose[1] + "回");
		} else {
			String error_text = "戦歴の取得に失敗しました" + "\n(error:U01005"
					+ " >>" + ust[1] + ")";
			userWin.setText("取得NG");
			userLose.setText("取得NG");
			Log.d("Lobby", "U01005 result is " + ust[1]);
			Toast.makeText(this, error_text, Toast.LENGTH_LONG).show();
		}
	}

}
