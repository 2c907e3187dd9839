package com.sydenor.imagescan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 文件夹封面
 */
public class MyImageView extends ImageView {
	/**
	 * Only the layout-inflation constructor exists, so an AttributeSet is required.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
