/*
 * Describes one video file on the device by path, name, modification time and an optional cached
 * Bitmap, and builds a scaled frame thumbnail for it. getSmallBitmap passes the stored path and
 * the micro thumbnail kind to getVideoThumbnail.
 */
package com.sydenor.dataclass;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class LocalVideo {
	private String path = null;
	private String name = null;
	private long lastModified = 0;
	private Bitmap mBitmap = null;

	public void setpath(String path) {
		this.path = path;
	}

	public String getpath() {
		return this.path;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getname() {
		return this.name;
	}

	public void setlastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getlastModified() {
		return this.lastModified;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.mBitmap;
	}

	public Bitmap getSmallBitmap(int deviceWidth, int deviceHeight) {
		return getVideoThumbnail(this.path, deviceWidth, deviceHeight,
				MediaStore.Images.Thumbnails.MICRO_KIND);
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		try {
			// If the frame grab returns null, the width logging below throws, and the catch turns
			// that into a null result.
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			// Crops and scales the frame to exactly width by height, and the recycle option
			// releases the intermediate frame bitmap.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
