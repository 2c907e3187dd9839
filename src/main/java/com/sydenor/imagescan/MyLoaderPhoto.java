/*
 * Builds small Bitmaps from local media files. Videos get a micro thumbnail from ThumbnailUtils
 * that is then cropped to the requested size. Images are decoded from disk with a sample size
 * chosen from the file's byte size. getVideoThumbnail takes a frame with MediaMetadataRetriever
 * instead. The two getImageBitmap overloads run the same steps for FileData and FileUnit records,
 * and both send videos through getVidioBitmap. All methods are static and keep no state, and a
 * null result means nothing could be decoded.
 */
package com.sydenor.imagescan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.sydenor.camera.FileData;
import com.sydenor.files.FileUnit;

public class MyLoaderPhoto {

    /**
     * Always asks for the MICRO_KIND frame, then crops it to the requested width and height.
     */
    public static Bitmap getVideoBitmap(String path, int imagewidth, int imageheight) {
	return getVidioBitmap(path, imagewidth, imageheight,
		MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    public static Bitmap getImageBitmap(FileData file, int imagewidth, int imageheight) {
	Bitmap mBitmap = null;
	Options mOptions = new Options();
	if (file.isvideo) {
	    mBitmap = getVidioBitmap(file.filepath, imagewidth, imageheight,
		    MediaStore.Video.Thumbnails.MICRO_KIND);
	} else {
	    mOptions.inJustDecodeBounds = false;
	    mOptions.inPurgeable = true; // 同时设置才会有效
	    mOptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收
	    mOptions.inPreferredConfig = null;
	    mOptions.outWidth = imagewidth;
	    mOptions.outHeight = imageheight;
	    // Size tiers are: under 1 KiB use sample 4, under 100 KiB use 12, under 1 MiB use 16,
	    // under 1 GiB use 20. The decoder rounds a sample that is not a power of two down, so 12
	    // acts as 8 and 20 as 16. For example, a 4000x3200 photo of 2 MiB decodes to about
	    // 250x200. Files of 1 GiB or more match no branch and keep the default sample size.
	    int filesize = file.size;
	    if (filesize < 1024) {
		mOptions.inSampleSize = 4;
	    } else if (filesize < 100 * 1024) {
		mOptions.inSampleSize = 12;
	    } else if (filesize < 1024 * 1024) {
		mOptions.inSampleSize = 16;
	    } else if (filesize < 1024 * 1024 * 1024) {
		mOptions.inSampleSize = 20;
	    }
	    mOptions.inJustDecodeBounds = false;
	    mBitmap = BitmapFactory.decodeFile(file.filepath,
		    mOptions);
	}

	return mBitmap;
    }

    public static Bitmap getImageBitmap(FileUnit file, int imagewidth, int imageheight) {
	Bitmap mBitmap = null;
	Options mOptions = new Options();
	if (file.isvideo) {
	    mBitmap = getVidioBitmap(file.path, imagewidth, imageheight,
		    MediaStore.Video.Thumbnails.MICRO_KIND);
	} else {
	    mOptions.inJustDecodeBounds = false;
	    mOptions.inPurgeable = true; // 同时设置才会有效
	    mOptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收
	    mOptions.inPreferredConfig = null;
	    mOptions.outWidth = imagewidth;
	    mOptions.outHeight = imageheight;
	    // Uses the same tiers as the FileData overload; the size is narrowed to int before the
	    // comparisons.
	    int filesize = (int) file.size;
	    if (filesize < 1024) {
		mOptions.inSampleSize = 4;
	    } else if (filesize < 100 * 1024) {
		mOptions.inSampleSize = 12;
	    } else if (filesize < 1024 * 1024) {
		mOptions.inSampleSize = 16;
	    } else if (filesize < 1024 * 1024 * 1024) {
		mOptions.inSampleSize = 20;
	    }
	    mOptions.inJustDecodeBounds = false;
	    mBitmap = BitmapFactory.decodeFile(file.path,
		    mOptions);
	}

	return mBitmap;
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
	Bitmap bitmap = null;
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	try {
	    retriever.setDataSource(videoPath);
	    bitmap = retriever.getFrameAtTime();
	} catch (IllegalArgumentException ex) {
	    ex.printStackTrace();
	} catch (RuntimeException ex) {
	    ex.printStackTrace();
	} finally {
	    try {
		retriever.release();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	return bitmap;
    }


    public static Bitmap getVidioBitmap(String path, int imagewidth, int imageheight, int kind) {
	Bitmap mBitmap = null;

	// createVideoThumbnail can return null for an unreadable video. OPTIONS_RECYCLE_INPUT lets
	// extractThumbnail recycle that intermediate bitmap after scaling and center-cropping it to
	// imagewidth by imageheight.
	mBitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
	mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, imagewidth,
		imageheight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	return mBitmap;
    }


}
