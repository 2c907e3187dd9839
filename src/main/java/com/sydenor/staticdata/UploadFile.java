package com.sydenor.staticdata;

import android.content.Context;

//上传状态：上传对话框按返回键时置为true
public class UploadFile {
	/**
	 * The flag is static, so one value is shared by every instance and caller.
	 */
	public static boolean isupload = false;
	private Context mContext = null;

	public UploadFile(Context mContext) {
		this.mContext = mContext;
	}
}
