/*
 * Holds one HTTP request to the game server: a path, a method, and parameters gathered either into
 * a form list for POST or into a URL query string otherwise. Subclass constructors call the base
 * constructor, set the path and add their parameters. execute then adds a sid parameter and builds
 * an Apache HttpGet or HttpPost against a base URL read from the sangokushi.server system
 * property. The method must be fixed in the constructor before any parameter is added, because
 * setParam chooses where to store each parameter from it.
 */
package jp.or.vellalia.sangokushi.httpclient;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class HttpCommand {
	
	public static final String POST = "post";
	public static final String GET = "get";
	
	private String mPath;
	private String mMethod;
	private String mQuery = "";
	private String mSessionID;
	private List<NameValuePair> mNameValuePair = null;
	
	protected void setPath(String path){
		mPath = path;
	}
	public String getSessionID(){
		return mSessionID;
	}
	public List<NameValuePair> getNameValuePair(){
		return mNameValuePair;
	}
	public void setNameValuePair(List<NameValuePair> entity){
		mNameValuePair = entity;
	}
	/*
	 * パラメタを追加する
	 */
	public void setParam(String key,String value){
		// Pairs go to the form list only when the method is the POST constant, and the list is
		// created on the first add. For any other method value, key=value is appended to the
		// query, with only the value passed through Uri.encode and entries joined by &.
		if(mMethod == POST){
			if(mNameValuePair == null)mNameValuePair = new ArrayList<NameValuePair>();
			mNameValuePair.add(new BasicNameValuePair(key,value));
		}else{
			if (mQuery != "") mQuery += "&";
			mQuery += key + "=" + Uri.encode(value);
		}
	}
	
	public HttpCommand(String method,String sessionID){
		mMethod = method;
		// A null session ID leaves mSessionID null and adds no sessionid parameter.
		if(sessionID != null){
			mSessionID = sessionID;
			setParam("sessionid",sessionID);
		}
	}
	public HttpRequestBase execute(String sessionid){
        HttpPost method = null;

        // sid is added on every call, so calling execute twice on one command sends sid twice.
        setParam("sid", sessionid);
		try {
			String url = System.getProperty("sangokushi.server", "http://203.0.113.10/") + mPath;
			// Non-POST requests return here with the query appended after ?, and skip the header
			// and entity steps.
			if (mMethod != POST) return new HttpGet(url + "?" + mQuery);
			method = new HttpPost(url);
			method.addHeader("Content-Type", "application/x-www-form-urlencoded");
			Log.d("execute","path=" + mPath);

			method.setEntity(new UrlEncodedFormEntity(getNameValuePair(), "UTF-8"));
		
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return method;
		
	}
	
}
