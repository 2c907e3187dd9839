package com.sydenor.testmyself;

import android.content.Context;

/**
 * 播放控制: tells its listeners when the controls are shown (playback has begun) and hidden
 * (playback has stopped).
 */
public class NEMediaController {
	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private OnShownListener mOnShownListener = null;
	private OnHiddenListener mOnHiddenListener = null;

	public NEMediaController(Context context) {
	}

	/**
	 * Only one listener of each kind is kept. Passing null removes it.
	 */
	public void setOnShownListener(OnShownListener listener) {
		mOnShownListener = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		mOnHiddenListener = listener;
	}

	/**
	 * Without a listener this does nothing. No shown state is kept, so every call notifies again.
	 */
	public void show() {
		if (mOnShownListener != null) {
			mOnShownListener.onShown();
		}
	}

	public void hide() {
		if (mOnHiddenListener != null) {
			mOnHiddenListener.onHidden();
		}
	}
}
