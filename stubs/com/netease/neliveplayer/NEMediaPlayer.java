// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.NEMediaPlayer): it decodes
// and renders nothing; start() reads the stream from its URL on a worker thread until it ends,
// and reports to its listeners on the main looper.
package com.netease.neliveplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NEMediaPlayer implements NELivePlayer {
	private static final int PREPARED = 0, COMPLETION = 1, ERROR = 2;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUrl;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private Thread mThread;
	private HttpURLConnection mConnection;
	private boolean mPaused = false;
	private boolean mReleased = false;

	public NEMediaPlayer() {
	}

	/**
	 * The level is ignored here.
	 */
	public void setLogLevel(int level) {
	}

	/**
	 * A fixed string here; the SDK returns its own version.
	 */
	public String getVersion() {
		return "stand-in";
	}

	public void setDataSource(String url) {
		mUrl = url;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public synchronized void start() {
		mPaused = false;
		notifyAll();
		if (mThread == null && !mReleased) {
			mThread = new Thread(mReader);
			mThread.start();
		}
	}

	public synchronized void pause() {
		mPaused = true;
	}

	/** Stops reading; no listener is called afterwards. */
	public synchronized void release() {
		mReleased = true;
		notifyAll();
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	private final Runnable mReader = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				synchronized (NEMediaPlayer.this) {
					if (mReleased) {
						return;
					}
					mConnection = connection;
				}
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				boolean first = true;
				while (in.read(buffer) != -1) {
					if (first) {
						first = false;
						post(PREPARED);
					}
					synchronized (NEMediaPlayer.this) {
						while (mPaused && !mReleased) {
							NEMediaPlayer.this.wait();
						}
						if (mReleased) {
							return;
						}
					}
				}
				in.close();
				post(COMPLETION);
			} catch (Exception e) {
				post(ERROR);
			}
		}
	};

	private void post(final int what) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (NEMediaPlayer.this) {
					if (mReleased) {
						return;
					}
				}
				if (what == PREPARED && mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(NEMediaPlayer.this);
				} else if (what == COMPLETION && mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(NEMediaPlayer.this);
				} else if (what == ERROR && mOnErrorListener != null) {
					mOnErrorListener.onError(NEMediaPlayer.this);
				}
			}
		});
	}
}
