package com.sydenor.testmyself;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

/**
 * 直播画面: plays its path through an NEMediaPlayer. The buffer prompt shows until the first data
 * arrives; a failure is broadcast as action_live_error.
 */
public class NEVideoView extends SurfaceView implements NELivePlayer.OnPreparedListener,
		NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener {
	private NEMediaPlayer mMediaPlayer = null;
	private NEMediaController mMediaController = null;
	private View mBufferPrompt = null;
	private String mVideoPath = null;
	private NELivePlayer.OnCompletionListener mOnCompletionListener = null;
	private boolean mPaused = false;

	public NEVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The player has a single way to read a stream, so buffer strategy, media type, decoder and
	// background choices change nothing here.
	public void setBufferStrategy(int strategy) {
	}

	public void setMediaType(String type) {
	}

	public void setHardwareDecoder(boolean hardware) {
	}

	public void setPauseInBackground(boolean pause) {
	}

	public void setMediaController(NEMediaController controller) {
		mMediaController = controller;
	}

	public void setBufferPrompt(View view) {
		mBufferPrompt = view;
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
	}

	public void setOnCompletionListener(NELivePlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * The player is built on the first start only, and later starts resume it. The path is read
	 * only here, so setVideoPath must come first.
	 */
	public void start() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new NEMediaPlayer();
			mMediaPlayer.setDataSource(mVideoPath);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			// The prompt is shown once per new player and hidden again by onPrepared, completion
			// or error.
			setBufferPromptVisible(true);
		}
		mPaused = false;
		mMediaPlayer.start();
	}

	public void pause() {
		// The pause is recorded even when no player exists yet, so isPaused reports true then.
		mPaused = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * After release, the next start builds a new player from mVideoPath and shows the buffer
	 * prompt again.
	 */
	public void release_resource() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(NELivePlayer player) {
		setBufferPromptVisible(false);
		if (mMediaController != null) {
			mMediaController.show();
		}
	}

	@Override
	public void onCompletion(NELivePlayer player) {
		// The prompt and controller are hidden before the outer listener runs, so it sees the
		// stopped state.
		stopped();
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(player);
		}
	}

	@Override
	public void onError(NELivePlayer player) {
		stopped();
		Intent mIntent = new Intent("action_live_error");
		// The broadcast is limited to this app's package, so only its own receivers get it.
		mIntent.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(mIntent);
	}

	private void stopped() {
		setBufferPromptVisible(false);
		if (mMediaController != null) {
			mMediaController.hide();
		}
	}

	private void setBufferPromptVisible(boolean visible) {
		if (mBufferPrompt != null) {
			mBufferPrompt.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
