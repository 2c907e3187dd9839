package com.sydenor.photos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.sydenor.facial.R;

//异步加载图片并缓存
public class ImageLoaderSync {

	/** Makes the bitmap for a key; runs on a worker thread. */
	public interface BitmapLoader {
		Bitmap load(String key);
	}

	/**
	 * The limit is one eighth of the heap in bytes, matching sizeOf; a 256 MB heap gives 32 MB.
	 */
	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three loads run at once; the rest wait in the queue.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	private GetPhoto mGetPhoto = null;

	public ImageLoaderSync(Context context) {
		mGetPhoto = new GetPhoto(context);
	}

	public void displayImage(ImageView view, String url) {
		show(view, url, R.drawable.icon_logo, new BitmapLoader() {
			@Override
			public Bitmap load(String key) {
				return mGetPhoto.getHttpWallpaperBitmap(key, 0);
			}
		});
	}

	/**
	 * Tags the view with key and shows the cached bitmap, or the placeholder (0 keeps the current
	 * image) while loader runs; the result is set only if the view's tag is still key.
	 */
	public static void show(final ImageView view, final String key, int placeholder,
			final BitmapLoader loader) {
		// Tagged first, so a pending load for the view's previous key is ignored. Call on the UI
		// thread.
		view.setTag(key);
		Bitmap mBitmap = mCache.get(key);
		if (mBitmap != null) {
			view.setImageBitmap(mBitmap);
			return;
		}
		if (placeholder != 0)
			view.setImageResource(placeholder);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loader.load(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failures are not cached, so the next show for this key tries again.
				if (bitmap == null)
					return;
				mCache.put(key, bitmap);
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A reused view has a new tag; the result is dropped here but stays
						// cached.
						if (key.equals(view.getTag()))
							view.setImageBitmap(result);
					}
				});
			}
		});
	}
}
