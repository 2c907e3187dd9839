package com.sydenor.staticdata;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as multipart/form-data (part "img" for a photo, "video" for a video) on a worker
 * thread. Broadcasts action_upload_progress (int "speed" in bytes/s, int "value" in percent) while
 * sending, then action_my_photo_upload_complete (action_my_video_upload_complete for a video) when
 * the server answers status "true", or
 * action_upload_fail with String "datas" (the reply's info or the error message).
 */
public class HttpUpLoadFile {
	/**
	 * The part ends at this boundary, so it must not occur in the file bytes.
	 */
	private static final String BOUNDARY = "----sydenorUploadBoundary7MA4YWxk";
	private Context mContext = null;
	private boolean debuge = true;
	private String tag = "HttpUpLoadFile";

	public HttpUpLoadFile(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * @param mode 0照片 1视频
	 */
	public void uploadFile(final String path, final String url, final int mode) {
		// One thread per call; parallel uploads share the broadcast actions and cannot be told
		// apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = upload(path, url, mode);
					if (debuge)
						Log.d(tag, "upload result=" + result);
					JSONObject mObject = new JSONObject(result);
					// A reply that is not JSON or lacks "status" throws and is reported as a
					// failure.
					if (mObject.getString("status").equals("true")) {
						mContext.sendBroadcast(new Intent(mode == 1 ? "action_my_video_upload_complete" : "action_my_photo_upload_complete"));
					} else {
						// Without "info" the whole raw reply is sent.
						sendFail(mObject.optString("info", result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// getMessage may be null, so "datas" can be null.
					sendFail(e.getMessage());
				}
			}
		}).start();
	}

	private String upload(String path, String url, int mode) throws Exception {
		File file = new File(path);
		// Opened before connecting, so a missing file fails before any request is made.
		InputStream in = new FileInputStream(file);
		HttpURLConnection conn = null;
		try {
			byte[] head = ("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + (mode == 1 ? "video" : "img")
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			// The fixed length below is head + file + end, e.g. 150 + 1,000 + 42 = 1,192; a file
			// changing size mid-upload breaks the request.
			long filesize = file.length();

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			//定长流式发送，写出的字节即为已上传的字节
			conn.setFixedLengthStreamingMode(head.length + filesize + end.length);

			OutputStream out = conn.getOutputStream();
			out.write(head);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int lastvalue = -1;
			long starttime = System.currentTimeMillis();
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				int value = filesize > 0 ? (int) (sent * 100 / filesize) : 100;
				// Broadcast only when the percentage changes, so at most about 101 times.
				if (value != lastvalue) {
					lastvalue = value;
					// At least 1 ms, avoiding division by zero right after the start.
					long time = Math.max(1, System.currentTimeMillis() - starttime);
					Intent mIntent = new Intent("action_upload_progress");
					// Counts file bytes only, e.g. 8,192 bytes in 500 ms gives 16,384 bytes/s.
					mIntent.putExtra("speed", (int) (sent * 1000 / time));
					mIntent.putExtra("value", value);
					mContext.sendBroadcast(mIntent);
				}
			}
			out.write(end);
			out.close();

			int code = conn.getResponseCode();
			// Any other reply code, e.g. 500, is reported as "HTTP 500".
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + code);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			is.close();
			return bos.toString("UTF-8");
		} finally {
			in.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	private void sendFail(String datas) {
		Intent mIntent = new Intent("action_upload_fail");
		mIntent.putExtra("datas", datas);
		mContext.sendBroadcast(mIntent);
	}
}
