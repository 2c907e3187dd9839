package com.sydenor.photos;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydenor.dataclass.LocalPhoto;
import com.sydenor.dataclass.LocalVideo;

//获取图片
public class GetPhoto {

	private Context mContext = null;

	public GetPhoto(Context context) {
		mContext = context;
	}

	/**
	 * Downloads and decodes the image; blocks, so call it off the UI thread. When that fails the
	 * drawable resid is decoded instead, or null is returned when resid is 0.
	 */
	public Bitmap getHttpWallpaperBitmap(String url, int resid) {
		Bitmap mBitmap = null;
		HttpURLConnection mConnection = null;
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			// A timeout throws, which falls through to the resid fallback.
			mConnection.setConnectTimeout(10000);
			mConnection.setReadTimeout(20000);
			InputStream mInputStream = mConnection.getInputStream();
			// decodeStream returns null for data that is not an image, which also leads to the
			// fallback.
			mBitmap = BitmapFactory.decodeStream(mInputStream);
			mInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnected on success and failure alike.
			if (mConnection != null)
				mConnection.disconnect();
		}
		if (mBitmap == null && resid != 0)
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);
		return mBitmap;
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		return LocalPhoto.getImageThumbnail(imagePath, width, height);
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		return LocalVideo.getVideoThumbnail(videoPath, width, height, kind);
	}
}
