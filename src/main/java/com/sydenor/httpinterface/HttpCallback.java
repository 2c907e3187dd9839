package com.sydenor.httpinterface;

/**
 * Callback for a text request; both methods run from the shared async client's response handlers.
 */
public interface HttpCallback {
	/**
	 * 网络根请求回调函数
	 * @param status
	 * @param data
	 */
	public void onSucess(int status, String data);
	
	/**
	 * 网络请求失败回调函数
	 * @param data
	 */
	public void onFails(String data);
}
