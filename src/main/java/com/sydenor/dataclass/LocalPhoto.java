/*
 * Describes one image file on the device by path, name, modification time and an optional cached
 * Bitmap. getSmallBitmap passes the stored path to the static getImageThumbnail, which picks a
 * sample factor from the file's size and then decodes the file.
 */
package com.sydenor.dataclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//本地图片资源
public class LocalPhoto {
	private String path = null;
	private String name = null;
	private Bitmap mBitmap = null;
	private long lastModified = 0;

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

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.mBitmap;
	}

	public void setlastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getlastModified() {
		return this.lastModified;
	}

	public Bitmap getSmallBitmap(int deviceWidth, int deviceHeight) {
		return getImageThumbnail(this.path, deviceWidth, deviceHeight);
	}

	public static Bitmap getImageThumbnail(String imagePath, int width,
			int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		try {
			File file = new File(imagePath);
			FileInputStream fis = new FileInputStream(file);
			// The byte count from available() on a fresh stream selects the factor. For example, a
			// 50 KB file is 51,200 bytes, which is below 102,400, so inSampleSize becomes 12.
			// Files of 1,073,741,824 bytes or more keep the default of 1.
			int imgSize = fis.available();
			if (imgSize < 1024) {
				options.inSampleSize = 4;
			} else if (imgSize < 1024 * 100) {
				options.inSampleSize = 12;
			} else if (imgSize < 1024 * 1024) {
				options.inSampleSize = 16;
			} else if (imgSize < 1024 * 1024 * 1024) {
				options.inSampleSize = 20;
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		return bitmap;
	}
}
