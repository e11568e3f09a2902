/*
 * Receives a server response text in a Message and parses it on the Handler's thread.
 * handleMessage splits the text on >> into sections. handleHeader then splits the first section on
 * commas: the first field is kept as the request code, and a second field equal to "1" marks an
 * error whose code is the next >> section. Callers read isError, getErrorCode and getResponceArray
 * after a message has been handled, and can split any section further with splitResponceParts.
 */
package jp.or.vellalia.sangokushi.httpclient;

import android.os.Handler;
import android.os.Message;

public class ResponceHandler extends Handler {
	public static final String ERROR_CODE_DEFAULT = "01000";
	public static final String ERROR_CODE_INIT_DUPLICATION_USERNAME = "02000";
	public static final String ERROR_CODE_INIT_NOT_ENTRY = "03000";
	public static final String ERROR_CODE_INIT_NOT_ENTRY_OTHER = "04000";
	public static final String RESPONCE_SEPARATOR = ">>";
	public static final String RESPONCE_PARTS_SEPARATOR = ",";
	private String mRequestCode;
	private String mErrorCode;
	private String mResponce;
	private String[] mResponceArray;
	/**
	 * Starts true, so isError reports an error until a header with at least two fields is parsed.
	 * A shorter header leaves the previous value unchanged.
	 */
	private boolean mErrorFlag = true;
	/*
	 * エラーコード
	 */
	public String getErrorCode() {
		return mErrorCode;
	}
	/*
	 * エラーコード
	 */
	public void setErrorCode(String code){
		mErrorCode = code;
	}
	/*
	 * APIからのレスポンスのテキスト
	 */
	public String getResponce() {
		return mResponce;
	}
	/*
	 * APIからのレスポンスのテキスト
	 */
	public void setResponce(String text){
		mResponce = text;
	}
	/*
	 * レスポンスの配列
	 */
	public String[] getResponceArray(){
		return mResponceArray;
	}
	/*
	 * レスポンスの配列
	 */
	public void setResponceArray(String[] array){
		mResponceArray = array;
	}
	/*
	 * コンストラクタ。
	 */
	public ResponceHandler(){
		super();
	}
	/*
	 * メッセージを処理する。
	 */
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		// The cast expects msg.obj to be a String or null. A null leaves the array from the
		// previous message in place, and handleHeader then parses that array again.
		mResponce = (String) msg.obj;
		if(mResponce != null){
			if(mResponce instanceof String){
				mResponceArray = mResponce.split(RESPONCE_SEPARATOR);
			}
		}
		handleHeader();
	}
	/*
	 * ヘッダ部を処理する
	 */
	private void handleHeader(){
		if(mResponceArray != null){
			if(mResponceArray.length > 0){
				String[] header = mResponceArray[0].split(RESPONCE_PARTS_SEPARATOR);
				if(header != null){
					if(header.length > 1){
						mRequestCode = header[0];
						// For example, the text "X,1>>02000" gives the header ["X","1"], so the
						// flag is set and the error code becomes "02000". Any other second field,
						// such as "0", clears the flag.
						if(header[1].equals("1")){
							mErrorFlag = true;
							mErrorCode = mResponceArray[1];
						}else{
							mErrorFlag = false;
						}
					}
				}
			}
		}
	}
	/*
	 * エラーかどうかを返す
	 */
	public boolean isError(){
		return mErrorFlag;
	}
	/*
	 * マルチプルレスポンスをさらに区切った配列を返す。
	 */
	public static String[] splitResponceParts(String srcText){
		return srcText.split(RESPONCE_PARTS_SEPARATOR);
	}
}
