/*
 * A PopupWindow subclass that adds nothing beyond its context constructor.
 */
package jp.or.vellalia.sangokushi.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * ChatViewが開くチャットのポップアップ
 */
public class ChatPopupWindow extends PopupWindow {
	public ChatPopupWindow(Context context) {
		super(context);
	}
}
