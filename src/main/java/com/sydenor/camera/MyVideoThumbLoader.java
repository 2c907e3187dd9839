package com.sydenor.camera;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sydenor.facial.R;
import com.sydenor.imagescan.MyLoaderPhoto;
import com.sydenor.photos.ImageLoaderSync;

//异步加载视频缩略图
public class MyVideoThumbLoader {

	private static final int thumbsize = 200;

	public void showThumbByAsynctack(String path, ImageView imgview) {
		ImageLoaderSync.show(imgview, path, R.drawable.friends_sends_pictures_no,
				new ImageLoaderSync.BitmapLoader() {
					@Override
					public Bitmap load(String key) {
						// Runs on a worker thread. The cache is keyed by path alone, so a cached
						// bitmap of another size for that path is reused.
						return MyLoaderPhoto.getVideoBitmap(key, thumbsize, thumbsize);
					}
				});
	}
}
