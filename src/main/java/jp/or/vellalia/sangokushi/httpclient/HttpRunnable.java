/*
 * Lets an HttpClient call run as a Runnable, for example on a worker thread, and passes its result
 * to a Handler. run calls execute on the client, puts the returned object in a Message's obj field
 * and sends it, so the Handler processes the result on its own thread.
 */
package jp.or.vellalia.sangokushi.httpclient;

import android.os.Handler;
import android.os.Message;

/**
 * HttpClientのRunnableを実装したクラス
 */
public class HttpRunnable implements Runnable {
    private Handler mHandler;
    private HttpClient mClient;
    /**
     * コンストラクタ
     * @param handler ハンドラインスタンス
     */
    public HttpRunnable(Handler handler,HttpClient httpClient){
        mHandler = handler;
        mClient = httpClient;
    }
    @Override
    public void run() {
        Object result = mClient.execute();
        
        Message msg = new Message();
        msg.obj = result;

        /* 以上、処理済みを伝える */
        mHandler.sendMessage(msg);
    }
}
