package com.sydenor.httpinterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * 加载网络指令类
 *
 */
public class HttpRequestCmd {
	/**
	 * One client is shared by every request from this class, so all requests use the same client
	 * settings.
	 */
	private static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
	private static String returnString = "";
	private static String returndrawable = "";

	/**
	 * 网络根请求函数
	 * @param url 请求地址
	 */
	public static void getHttpData(String url,
			final HttpCallback mHttpCallback) {
		returnString = "";
		// The call returns at once; the result comes later through mHttpCallback, never as a
		// return value.
		HttpProxy.apply(mAsyncHttpClient.getHttpClient());
		mAsyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// If decoding fails (no body), an empty string is passed on, never an earlier body.
				try {
					returnString = new String(responseBody, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					returnString = "";
				}
				mHttpCallback.onSucess(statusCode, returnString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure responseBody may be null; the exception is caught and onFails then
				// gets an empty string.
				try {
					returnString = new String(responseBody, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					returnString = "";
				}
				mHttpCallback.onFails(returnString);
			}

		});
	}

	/**
	 * 加载网络图片函数
	 * @param uri 图片地址
	 */
	public static void getDrawable(String uri,
			final DrawableCallback mDrawableCallback) {
		returndrawable = "";
		HttpProxy.apply(mAsyncHttpClient.getHttpClient());
		mAsyncHttpClient.get(uri, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// An exception from the callback itself is caught here.
				try {
					// decodeByteArray returns null for bytes that are not an image, so onSucess
					// may receive a null bitmap; so does a response with no body.
					Bitmap mBitmap = responseBody == null ? null : BitmapFactory.decodeByteArray(
							responseBody, 0, responseBody.length);
					mDrawableCallback.onSucess(statusCode, mBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// With no body (e.g. a timeout) onFail gets an empty string.
				try {
					returndrawable = responseBody == null ? "" : new String(responseBody, "UTF-8");
					mDrawableCallback.onFail(returndrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
