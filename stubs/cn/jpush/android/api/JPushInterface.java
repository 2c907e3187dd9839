// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface): there is no push
// service; the alias is accepted at once, and deliverMessage plays the push server's part.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String mAlias = null;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Records the alias and answers code 0 (success) later on the main looper.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		mAlias = alias;
		// Always code 0 here; the SDK gives a nonzero code when setting the alias fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * A custom message from the push server: broadcast to the app's own receivers, with the
	 * app's package as category, as the SDK delivers it.
	 */
	public static void deliverMessage(Context context, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
