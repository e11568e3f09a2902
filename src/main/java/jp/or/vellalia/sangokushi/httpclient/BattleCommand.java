/*
 * Builds POST requests to index.php that carry a fixed data code, and adds the user, the room and
 * a target cell number for either a move or a battle.
 */
package jp.or.vellalia.sangokushi.httpclient;

public class BattleCommand extends HttpCommand {
    private String mUserid;
    private String mRoomid;
    /**
     * Stores the user and room that MoveCell and BattlePlayer add as parameters. Until this method
     * or the three-argument constructor runs, both fields stay null.
     */
    public void setUserAndRoom(String user,String room){
    	mUserid = user;
        mRoomid = room;
    }
    public void MoveCell(int x,int y){
		// Converts grid coordinates to a 1-based cell number on a 45-cell-wide grid. For example,
		// x=3 and y=2 give 45*2+3+1=94. Player.setInfo turns such a number back into a column and
		// a row.
		int cell = (45 * y) + x + 1;
		setParam("userid",mUserid);
		setParam("roomid",mRoomid);
        setParam("movemapchipno", Integer.toString(cell));
	}
    public void BattlePlayer(int x,int y){
		int cell = (45 * y) + x + 1;
		setParam("userid",mUserid);
		setParam("roomid",mRoomid);
        setParam("battlemapchipno", Integer.toString(cell));
	}
    public BattleCommand(String sessionID) {
        super(POST,sessionID);
        setPath("index.php");
        setParam("data", "B01001");

    }
    public BattleCommand(String user,String room,String sessionID) {
        super(POST,sessionID);
        mUserid = user;
        mRoomid = room;
        setPath("index.php");
        setParam("data", "B01001");

    }
	public BattleCommand(String method,String sessionID) {
		super(POST,sessionID);
		setPath("index.php");
		setParam("data", "B01001");
	}
}
