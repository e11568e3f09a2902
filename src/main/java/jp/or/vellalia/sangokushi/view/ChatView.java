/*
 * A text view that opens a popup chat for one hashtag and leaves loading and sending tweets to the
 * hosting Battle activity. init must run before any click: it stores the activity, builds the tag,
 * creates the popup and registers the view as its own click listener. onClick serves both the view
 * itself and the popup's send button. Tapping the view hides the popup or, once a Twitter token
 * exists, loads tweets and shows it. Every editor interaction defers showing the soft keyboard
 * through a Handler.
 */
package jp.or.vellalia.sangokushi.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.or.vellalia.sangokushi.Battle;
import jp.or.vellalia.sangokushi.R;
import jp.or.vellalia.sangokushi.twitter.TwitterOperator;

public class ChatView extends TextView implements View.OnClickListener {
    private TwitterOperator mOperator;
    /**
     * Built in init as "#osan" + room_id + country_id, e.g. room "12" and country "3" give
     * "#osan123"; null until init runs.
     */
    private String mChatTag;

    private ChatPopupWindow mPopupWindow;
    private ListView mTweetList;
    private EditText mTweetEditor;
    private Button mSendButton;
    private Activity mActivity;

    public String getChatTag() {
		return mChatTag;
	}

	public ListView getTweetList() {
		return this.mTweetList;
	}
	
	public EditText getTweetEditor() {
		return this.mTweetEditor;
	}

	public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * None of the constructors set any field, so every field stays null until this runs.
     */
    public void init(Activity activity, String room_id, String country_id) {
        this.mActivity = activity;
        // tweetTagを生成
        this.mChatTag = "#osan" + room_id + country_id;
        // ポップアップビューの作成
        this.mPopupWindow = createPopUpWindow();
        // クリックリスナー登録
        setOnClickListener(this);

        this.mOperator = new TwitterOperator(this.mActivity);
        // Twitterの認証情報が未設定の場合
        if(this.mOperator.getTwitterToken() == null) {
            // Without a token, no tweets are loaded here; the first tap then asks for credentials
            // instead.
            setText(R.string.twitter_notauth_message);
        } else {
            // Tweetを取得
            loadTweets(this.mChatTag);
        }
    }

    /**
     * Each view is looked up only while its field is null, so a repeated call keeps the views
     * found first but re-registers the listeners on them.
     */
    private ChatPopupWindow createPopUpWindow() {
        LinearLayout popupView = (LinearLayout) this.mActivity.getLayoutInflater().
                inflate(R.layout.popup, null);
        ChatPopupWindow popupWindow = new ChatPopupWindow(this.mActivity);

        // サイズを調整
        popupWindow.setWindowLayoutMode(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // ポップアップViewを設定
        popupWindow.setContentView(popupView);

        // ハンドラを登録
        if(this.mTweetList == null)
            this.mTweetList = (ListView) popupWindow.getContentView().findViewById(R.id.TweetListView);
        if(this.mTweetEditor == null)
            this.mTweetEditor = (EditText) popupWindow.getContentView().findViewById(R.id.EditText01);
        if(this.mSendButton == null)
            this.mSendButton = (Button) popupWindow.getContentView().findViewById(R.id.Button01);
        // The send button shares this view's onClick, which tells the two sources apart.
        this.mSendButton.setOnClickListener(this);
        this.mTweetEditor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatView.this.showInputMethod();
			}
		});
        this.mTweetEditor.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					ChatView.this.showInputMethod();
				}
			}
		});
        // Returning false lets the editor still handle the touch normally, such as taking focus
        // and placing the cursor.
        this.mTweetEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ChatView.this.showInputMethod();
				return false;
			}
		});
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // The send button is checked first; any other view except this one is ignored.
        if(v.equals(mSendButton)) {
            sendTweet(mChatTag);
        } else if(v.equals(this)) {
            if(this.mPopupWindow.isShowing()) {
                this.mPopupWindow.dismiss();
            } else {
                // Guards against a null operator by creating one here, as init does.
                if(this.mOperator == null) {
                    this.mOperator = new TwitterOperator(this.mActivity);
                }
                // Twitterの認証情報が未設定の場合
                if(this.mOperator.getTwitterToken() == null) {
                    // On this path the popup stays hidden; the user must tap again once
                    // credentials are obtained.
                    this.mOperator.asyncGetCredential(((Battle)this.mActivity).
                    		getTwitterAuthenticateHandler());
                } else {
                    // Tweetを取得
                    loadTweets(mChatTag);
                    // ポップアップを表示
                    this.mPopupWindow.showAsDropDown(this, 0, 0);
                    // Runs after the popup is shown, so the editor can take focus inside it.
                    mTweetEditor.setFocusable(true);
                }
            }
        }
    }

    /**
     * The activity given to init must be a Battle, or this cast and those in sendTweet and onClick
     * throw ClassCastException.
     */
    public void loadTweets(String hashtag) {
        ((Battle)this.mActivity).loadTweets(hashtag);
    }

    /**
     * Like loadTweets, this casts the stored activity to Battle.
     */
    public void sendTweet(String hashtag) {
        ((Battle)this.mActivity).sendTweet(hashtag);
    }

    Handler mTweetEditorHandler;
    private void showInputMethod() {
    	// A new Handler is created on each call, bound to the calling thread's looper.
    	mTweetEditorHandler = new Handler();
		// The Runnable becomes the message callback, so showSoftInput runs only after the current
		// click, touch or focus event has returned.
		Message m = Message.obtain(mTweetEditorHandler, new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) ChatView.this.mActivity.
						getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(ChatView.this.mTweetEditor, InputMethodManager.SHOW_IMPLICIT);
				
			}
		});
		mTweetEditorHandler.sendMessage(m);
    }
}
