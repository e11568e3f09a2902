/*
 * Models one player on a tiled battle map: country, rank code, power, mobility, grid position and
 * the sprites used to draw it. setInfo takes a 1-based cell number and turns it into a column and
 * a row on a 45-cell-wide grid. draw renders the sprite when the position lies inside a 16-by-16
 * window of 32-pixel tiles and records that window's origin. drawMovingArea and hitTest reuse the
 * origin, so draw must run first for them to match the current view. The user ID and name are read
 * through SangokushiPreferences and written to the SharedPreferences file named by PREFS.
 */
package jp.or.vellalia.sangokushi.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import jp.or.vellalia.sangokushi.R;
import jp.or.vellalia.sangokushi.SangokushiPreferences;

public class Player {

	public static final String PREFS = "OpenSangokushiPrefsPlayerFile";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String COMMANDER = "b";
	public static final String GENERAL = "s";
	public static final String USER = "u";

	/**
	 * Country IDs stored in mCountry. The starting value -1 matches none of them, so both name
	 * getters return an empty string until a country is set.
	 */
	private static final int GI = 0;
	private static final int GO = 1;
	private static final int SYUKU = 2;
	
	/**
	 * Width of the map grid in cells, used by setInfo to split a cell number into a column and a
	 * row.
	 */
	private static final int cell_x = 45;
	private static final int cell_y = 45;
	private SharedPreferences mSettings;
	/**
	 * Rank code: GENERAL, COMMANDER or USER. getCommanderClass maps it to a display label, and
	 * draw chooses the king sprite for GENERAL.
	 */
	private String mCommanderClass = USER;
	private int mPower = 0;
	private int mMobilty = 0;
	private Bitmap mMapchipUp, mMapchipDown, mMapchipUpKing, mMapchipDownKing;
	private String mName;
	/**
	 * Top-left cell of the view window passed to the last draw call. hitTest and drawMovingArea
	 * measure from it.
	 */
	private int mCurrentMapX = 0;
	private int mCurrentMapY = 0;
	private boolean mMySelf = false;

	private int mCountry = -1;
	/**
	 * Radius, in cells, of the movement area drawn by drawMovingArea.
	 */
	private int mMoveArea = 5;
	private SangokushiPreferences mPreferences;
	private Context mContext;

	/**
	 * Current column of the player on the grid. mMapY below holds the row. Both are set by setInfo
	 * or setPoint.
	 */
	public int mMapX = 4;

	public int mMapY = 7;

	public Player(Context context) {
		mContext = context;
		mName = "";
		initialize();
	}

	public Player(Context context, String name) {
		mContext = context;
		mName = name;
		initialize();
	}

	public void setMySelf() {
		mMySelf = true;
	}

	public boolean getMySelf() {
		return mMySelf;
	}

	public void setCountry(int country) {
		mCountry = country;
	}

	/*
	 * 情報をセットする。
	 */
	public void setInfo(int power,int mobilty, String cmdClass, int country, int cell) {
		// For example, cell 94 gives column 93 % 45 = 3 and row 93 / 45 = 2.
		mMapX = (cell - 1) % cell_x;
		mMapY = (cell - 1) / cell_x;
		mCountry = country;
		mPower = power;
		mMobilty = mobilty;
		mCommanderClass = cmdClass;
	}

	public String getCountry() {
		String country = "";
		switch (mCountry) {
		case Player.GI:
			country = "GI";
			break;
		case Player.GO:
			country = "GO";
			break;
		case Player.SYUKU:
			country = "SYUKU";
			break;
		}
		return country;
	}
	public int getCountryID() {
		return mCountry;
	}

	public static String getCountryName(int country) {
		String countryName = "";
		switch (country) {
		case Player.GI:
			countryName = "魏";
			break;
		case Player.GO:
			countryName = "呉";
			break;
		case Player.SYUKU:
			countryName = "蜀";
			break;
		}
		return countryName;
	}
	public String getCountryName() {
		String countryName = "";
		switch (mCountry) {
		case Player.GI:
			countryName = "魏";
			break;
		case Player.GO:
			countryName = "呉";
			break;
		case Player.SYUKU:
			countryName = "蜀";
			break;
		}
		return countryName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public String getUserID() {
		// Created on first use and then shared with getUserName.
		if (mPreferences == null)mPreferences = new SangokushiPreferences(mContext);
		return mPreferences.getUserID();
	}

	public int getPower() {
		return mPower;
	}

	public String getCommanderID() {
		return mCommanderClass;
	}

	public String getCommanderClass() {
		Log.d("getCommanderClass", "class=\"" + mCommanderClass + "\"");
		return mCommanderClass.equals(GENERAL) ? "総大将" : (mCommanderClass
				.equals(COMMANDER) ? "武将" : "隊長");
	}
	public void setUserID(String id) {
		// Relies on initialize having opened mSettings, which both constructors ensure. A null id
		// removes the key instead of storing it, and commit writes the change synchronously.
		SharedPreferences.Editor editor = mSettings.edit();
		if (id == null) {
			editor.remove(USER_ID);
		} else {
			editor.putString(USER_ID, id);
		}
		editor.commit();
	}
	public String getUserName() {
		if (mPreferences == null)mPreferences = new SangokushiPreferences(mContext);
		return mPreferences.getUserName();
	}

	public void setUserName(String name) {
		SharedPreferences.Editor editor = mSettings.edit();
		if (name == null) {
			editor.remove(USER_NAME);
		} else {
			editor.putString(USER_NAME, name);
		}
		editor.commit();
	}


	public void setPoint(int x,int y){
        mMapX = x;
        mMapY = y;
	}
	/**
	 * Decodes the four sprites once for each Player and opens the PREFS file in private mode.
	 */
	private void initialize() {
		Resources r = mContext.getResources();
		mMapchipUp = BitmapFactory.decodeResource(r, R.drawable.player);
		mMapchipDown = BitmapFactory.decodeResource(r, R.drawable.player_back);
		mMapchipUpKing = BitmapFactory.decodeResource(r, R.drawable.king);
		mMapchipDownKing = BitmapFactory.decodeResource(r,
				R.drawable.king_back);
		mSettings = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void draw(Canvas canvas, float screenFactor, int mapX, int mapY) {
		int x = -1;
		int y = -1;
		Bitmap mapchip;
		// Only the GENERAL rank uses a king sprite. Every other rank uses the plain player sprite.
		if (mCommanderClass.equals(GENERAL)) {
			mapchip = mMapchipDownKing;
		} else {
			mapchip = mMapchipUp;
		}
		mCurrentMapX = mapX;
		mCurrentMapY = mapY;

		// A coordinate is visible when it lies 0 to 15 cells past the window origin. Otherwise it
		// stays -1 and nothing is drawn. For example, window x 10 and player x 13 give pixel x
		// (13-10)*32 = 96.
		if (mapX <= mMapX && mapX + 15 >= mMapX) {
			x = (mMapX - mapX) * 32;
		}
		if (mapY <= mMapY && mapY + 15 >= mMapY) {
			y = (mMapY - mapY) * 32;
		}
		if (x >= 0 && y >= 0) {
			Matrix matrix = new Matrix();
			// Scales the sprite to a 32-by-32 tile whatever its source size. A new scaled copy is
			// created on every draw.
			float mx = 32 / (float) mapchip.getWidth();
			float my = 32 / (float) mapchip.getHeight();

			// 倍率変更のためのパラメータ設定
			matrix.setScale(mx, my);

			Bitmap mapchip2 = Bitmap.createBitmap(mapchip, 0, 0, mapchip
					.getWidth(), mapchip.getHeight(), matrix, true);
			canvas.drawBitmap(mapchip2, x, y, null);
		}
	}

	public void drawOnWholeMap(Canvas canvas, int mapX, int mapY) {
		Paint point = new Paint();
		// The player's own marker is red. Other players are coloured by country alone: cyan,
		// yellow or white. A country outside the three keeps the Paint's default colour.
		if (mMySelf == true) {
			point.setColor(Color.RED);
		} else {
			switch (mCountry) {
			case GI:
				if (mCommanderClass.equals(COMMANDER)) {
					point.setColor(Color.CYAN);
				} else if (mCommanderClass.equals(GENERAL)) {
					point.setColor(Color.CYAN);
				} else {
					point.setColor(Color.CYAN);
				}
				break;
			case GO:
				if (mCommanderClass.equals(COMMANDER)) {
					point.setColor(Color.YELLOW);
				} else if (mCommanderClass.equals(GENERAL)) {
					point.setColor(Color.YELLOW);
				} else {
					point.setColor(Color.YELLOW);
				}
				break;
			case SYUKU:
				if (mCommanderClass.equals(COMMANDER)) {
					point.setColor(Color.WHITE);
				} else if (mCommanderClass.equals(GENERAL)) {
					point.setColor(Color.WHITE);
				} else {
					point.setColor(Color.WHITE);
				}
				break;
			}
		}
		point.setStyle(Paint.Style.FILL);
		// Here mapX and mapY are the pixel size of one cell on the whole map. For example, cell
		// (4,7) with 3-pixel cells fills the square from (12,21) to (15,24).
		int x = mMapX * mapX;
		int y = mMapY * mapY;
		canvas.drawRect(x, y, x + mapX, y + mapY, point);
	}

	public int calcDrawArea(int x, int mcurrent) {
		// Returns the offset of x inside the 16-cell window starting at mcurrent, or -1 when x
		// falls outside it. For example, with a window at 10, x 12 gives 2 and x 26 gives -1.
		if (mcurrent <= x && x <= mcurrent + 15) {
			return x - mcurrent;
		} else {
			return -1;
		}
	}

	public void drawMovingArea(Canvas canvas) {
		int x1;
		int x2;
		int y1;
		int y2;
		// The area spans mMoveArea cells on each side of the player, with one extra cell on the
		// far edge to cover the player's own column and row. For example, with player x 12, radius
		// 5 and window 10, x1 from 7 is -1 and x2 from 18 is 8.
		x1 = calcDrawArea(mMapX - mMoveArea, mCurrentMapX);
		y1 = calcDrawArea(mMapY - mMoveArea, mCurrentMapY);
		x2 = calcDrawArea(mMapX + mMoveArea + 1, mCurrentMapX);
		y2 = calcDrawArea(mMapY + mMoveArea + 1, mCurrentMapY);

		// When one edge falls off the screen, it is clamped to the window border so that a partly
		// visible area still draws. If any edge is still -1 after these checks, nothing is drawn.
		if (x1 < 0 && x2 > 0)
			x1 = 0;
		if (x1 > 0 && x2 < 0)
			x2 = 15;
		if (y1 < 0 && y2 > 0)
			y1 = 0;
		if (y1 > 0 && y2 < 0)
			y2 = 15;
		if (x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0)
			return;
		x1 = x1 * 32;
		y1 = y1 * 32;
		x2 = x2 * 32;
		y2 = y2 * 32;
		// Drawn as a translucent red fill with an alpha of 40 out of 255.
		Paint area = new Paint();
		area.setColor(Color.RED);
		area.setAlpha(40);
		area.setStyle(Paint.Style.FILL);
		canvas.drawRect(x1, y1, x2, y2, area);
	}

	public boolean hitTest(float x, float y) {
		// Tests a screen point against the player's 32-pixel tile, placed relative to the window
		// origin from the last draw. Points on the edges count as inside.
		int x1 = 32 * (mMapX - mCurrentMapX);
		int y1 = 32 * (mMapY - mCurrentMapY);
		int x2 = x1 + 32;
		int y2 = y1 + 32;
		if (x1 <= x && x <= x2 && y1 <= y && y <= y2)
			return true;
		return false;
	}

}
