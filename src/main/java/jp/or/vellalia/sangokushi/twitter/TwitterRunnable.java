/*
 * Base for background Twitter requests. It keeps the Handler and OAuth consumer it was built with
 * and prepares an Apache HTTP client that gives up after 10 seconds when connecting and after 20
 * seconds when waiting for data. The client is protected, so subclasses can send requests with
 * these limits.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.os.Handler;

import oauth.signpost.OAuthConsumer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TwitterRunnable implements Runnable {
	private OAuthConsumer mConsumer;
	private Handler mHandler;
	/**
	 * In milliseconds; used as the socket read timeout.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * In milliseconds; the time allowed to establish a connection.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private HttpParams mHttpParams;
	protected DefaultHttpClient mClient;
	public Handler getHandler() {
		return mHandler;
	}

	public OAuthConsumer getConsumer() {
		return mConsumer;
	}
	
	public TwitterRunnable(Handler handler, OAuthConsumer consumer) {
		mHandler = handler;
		mConsumer = consumer;
		mClient = new DefaultHttpClient();
		mHttpParams = mClient.getParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, TIMEOUT);
	}

	@Override
	public void run() {
	}

}
