package com.sydenor.photos;

import android.graphics.Bitmap;

//图片样式处理
public class PhotoStyle {

	//缩放到指定宽高，传入null时返回null
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		// Aspect ratio is not kept: 400x200 to 100x100 squashes the image.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
