package com.sydenor.testmyself;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网易视频云接口
 */
public class Netease {
	private static final String addressUrl = "http://vcloud.163.com/app/address";

	/**
	 * 获取频道地址: asks for the addresses of channel cid and keeps its pull address in
	 * StaticDate.ChannelInfo.httpPullUrl (null when the reply has none). Blocking.
	 */
	public static String getPullStreamUrl(String cid) throws Exception {
		// This is cleared first, so a failed or empty reply leaves null and never the previous
		// channel's address.
		StaticDate.ChannelInfo.httpPullUrl = null;
		HttpURLConnection connection = (HttpURLConnection) new URL(addressUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			JSONObject body = new JSONObject();
			body.put("cid", cid);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The whole body is collected before decoding, so a multi-byte UTF-8 character split
			// across reads stays intact.
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(reply.toString("UTF-8"));
			JSONObject ret = json.optJSONObject("ret");
			// The address is kept only when code is 200 and ret has a non-null httpPullUrl.
			// Otherwise null is returned.
			if (json.optInt("code") == 200 && ret != null && !ret.isNull("httpPullUrl")) {
				StaticDate.ChannelInfo.httpPullUrl = ret.getString("httpPullUrl");
			}
		} finally {
			// Disconnect runs even when writing, reading or parsing throws, and the exception
			// still reaches the caller.
			connection.disconnect();
		}
		return StaticDate.ChannelInfo.httpPullUrl;
	}
}
