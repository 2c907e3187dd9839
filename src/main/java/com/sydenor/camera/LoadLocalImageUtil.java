package com.sydenor.camera;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sydenor.dataclass.LocalPhoto;
import com.sydenor.facial.R;
import com.sydenor.photos.ImageLoaderSync;

//异步加载SD卡上的图片（按文件大小缩小）
public class LoadLocalImageUtil {

	private static LoadLocalImageUtil instance = null;

	/**
	 * Synchronized so two threads calling this first cannot each create an instance.
	 */
	public static synchronized LoadLocalImageUtil getInstance() {
		if (instance == null)
			instance = new LoadLocalImageUtil();
		return instance;
	}

	public void displayFromSDCard(String path, ImageView imageView) {
		// The path is both cache key and view tag, so a recycled view keeps only the bitmap for
		// its latest path.
		ImageLoaderSync.show(imageView, path, R.drawable.friends_sends_pictures_no,
				new ImageLoaderSync.BitmapLoader() {
					@Override
					public Bitmap load(String key) {
						return LocalPhoto.getImageThumbnail(key, 0, 0);
					}
				});
	}
}
