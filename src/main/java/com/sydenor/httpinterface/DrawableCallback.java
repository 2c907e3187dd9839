package com.sydenor.httpinterface;

import android.graphics.Bitmap;

/**
 * 
 * 加载网络图片的接口函数
 *
 */
public interface DrawableCallback {
	/**
	 * 成功时调用
	 * @param bitmap 返回值图片
	 */
	public void onSucess(int status, Bitmap bitmap);
	
	/**
	 * 失败时调用
	 */
	public void onFail(String e);
}
