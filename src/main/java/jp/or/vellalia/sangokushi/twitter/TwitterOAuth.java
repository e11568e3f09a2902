/*
 * Runs the OAuth 1.0a sign-in in two passes of this activity. When started without intent data, it
 * fetches a request token, saves it in the shared preferences and opens the authorization page in
 * a browser. The browser later returns to CALLBACK_URI. onResume then exchanges the verifier for
 * an access token, stores it, clears the request token and opens Opening. The preferences carry
 * the request token between passes, because each pass builds a fresh consumer in onCreate.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import jp.or.vellalia.sangokushi.Opening;

import junit.framework.Assert;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class TwitterOAuth extends Activity {
	private OAuthConsumer mConsumer = null;
	private OAuthProvider mProvider = null;
	SharedPreferences mSettings;
	private boolean mInitialOnResume = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConsumer = new CommonsHttpOAuthConsumer(TwitterOperator.TWITTER_CONSUMER_KEY, TwitterOperator.TWITTER_CONSUMER_SECRET);
		mProvider = new CommonsHttpOAuthProvider(TwitterOperator.TWITTER_REQUEST_TOKEN_URL, TwitterOperator.TWITTER_ACCESS_TOKEN_URL, TwitterOperator.TWITTER_AUTHORIZE_URL);
		// Signpost's 1.0a mode sends the callback with the request-token call and the verifier
		// with the access-token call.
		mProvider.setOAuth10a(true);
		mSettings = getSharedPreferences(TwitterOperator.PREFS, MODE_PRIVATE);
		
		final Intent intent = getIntent();
		// Only the first pass starts the flow; the callback pass arrives with the redirect URI as
		// its data. Failures here are only printed, and nothing finishes the activity.
		if (intent.getData() == null) {
			try {
				String authUrl = mProvider.retrieveRequestToken(mConsumer, TwitterOperator.CALLBACK_URI.toString());
				// Saved before leaving for the browser, since this instance may be gone when the
				// callback returns.
				saveRequestInformation(mSettings, mConsumer.getToken(), mConsumer.getTokenSecret());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
		}
		
	}
	protected void onResume() {
		super.onResume();
		final Intent intent = getIntent();
		final Uri     uri    = intent.getData();
		// Only URIs with the callback scheme are handled; any other launch falls to the
		// first-launch branch.
		if (uri != null && TwitterOperator.CALLBACK_URI.getScheme().equals(uri.getScheme())) {
			String token = mSettings.getString(TwitterOperator.REQUEST_TOKEN, null);
			String secret = mSettings.getString(TwitterOperator.REQUEST_SECRET, null);
			final Intent openingIntent = new Intent(this, Opening.class);
			try {
				if (token != null && secret != null) {
					// Puts the saved request token into the new consumer, so the access-token
					// request is signed with it.
					mConsumer.setTokenWithSecret(token, secret);
				}
				String otoken   = uri.getQueryParameter("oauth_token");
				String verifier = uri.getQueryParameter("oauth_verifier");
				// The token echoed in the callback must equal the request token restored above.
				Assert.assertEquals(otoken, mConsumer.getToken());
				mProvider.retrieveAccessToken(mConsumer, verifier);
				token = mConsumer.getToken();
				secret = mConsumer.getTokenSecret();
				saveAuthInformation(mSettings, token,  secret);
				// Passing nulls removes the request token keys, since the request token is used up
				// once exchanged.
				saveRequestInformation(mSettings, null, null);
				openingIntent.putExtra("user_token", token);
				openingIntent.putExtra("user_secret", secret);
				setResult(RESULT_OK, openingIntent);
		   } catch (OAuthMessageSignerException e) {
			   e.printStackTrace();
		   } catch (OAuthNotAuthorizedException e) {
			   e.printStackTrace();
		   } catch (OAuthExpectationFailedException e) {
			   e.printStackTrace();
		   } catch (OAuthCommunicationException e) {
			   e.printStackTrace();
		   } finally {
			   startActivity(openingIntent);
			   finish();
		   }
		} else if (mInitialOnResume) {
            // Launched for the first time.
        	mInitialOnResume = false;
        }
	}
	/**
	 * Each null argument removes its key instead of storing null. commit writes synchronously
	 * before returning.
	 */
	static public void saveRequestInformation(SharedPreferences settings, String token, String secret) {
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(TwitterOperator.REQUEST_TOKEN);
		} else {
			editor.putString(TwitterOperator.REQUEST_TOKEN, token);
		}
		if (secret == null) {
			editor.remove(TwitterOperator.REQUEST_SECRET);
		} else {
			editor.putString(TwitterOperator.REQUEST_SECRET, secret);
		}
		editor.commit();
	}
	/**
	 * Follows the same null rule as saveRequestInformation, applied to the access token keys that
	 * TwitterOperator reads.
	 */
	static public void saveAuthInformation(SharedPreferences settings, String token, String secret) {
		SharedPreferences.Editor editor = settings.edit();
		if (token == null) {
			editor.remove(TwitterOperator.USER_TOKEN);
		} else {
			editor.putString(TwitterOperator.USER_TOKEN, token);
		}
		if (secret == null) {
			editor.remove(TwitterOperator.USER_SECRET);
		} else {
			editor.putString(TwitterOperator.USER_SECRET, secret);
		}
		editor.commit();
	}
}
