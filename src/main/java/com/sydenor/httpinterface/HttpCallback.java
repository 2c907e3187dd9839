package com.sydenor.httpinterface;

/**
 * Callback for a text request; both methods run from the shared async client's response handlers.
 */
public interface HttpCallback {
	/**
	 * 网络根请求回调函数
	 * @param paramInt
	 * @param paramString
	 */
	public void onSucess(int paramInt, String paramString);
	
	/**
	 * 网络请求失败回调函数
	 * @param paramString
	 */
	public void onFails(String paramString);
}
