// Stand-in for the NetEase live player SDK (com.netease.neliveplayer.NELivePlayer): the player's
// callbacks, which NEMediaPlayer (also a stand-in) makes on the main looper.
package com.netease.neliveplayer;

public interface NELivePlayer {
	/** The first data of the stream has arrived. */
	interface OnPreparedListener {
		void onPrepared(NELivePlayer player);
	}

	/** The stream has ended. */
	interface OnCompletionListener {
		void onCompletion(NELivePlayer player);
	}

	/** The stream could not be read. */
	interface OnErrorListener {
		void onError(NELivePlayer player);
	}
}
