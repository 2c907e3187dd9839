package com.sydenor.staticdata;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

//网络状态
public class NetWorkStatus {

	public static boolean isWifiEnabled(Context context) {
		// Taken from the application context so the manager does not keep an Activity alive.
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return mWifiManager != null && mWifiManager.isWifiEnabled();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null)
			return false;
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// False while a network is still connecting.
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	/**
	 * Wi-Fi MAC as "xx:xx:xx:xx:xx:xx"; newer systems hide it from WifiInfo, then the wlan0
	 * interface is asked. Returns "" when neither knows it.
	 */
	public static String getWifiMac(Context context) {
		String mac = null;
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiInfo != null)
				mac = mWifiInfo.getMacAddress();
		}
		// Newer systems report the fixed placeholder 02:00:00:00:00:00 instead of the real
		// address.
		if (mac == null || mac.equals("") || mac.equals("02:00:00:00:00:00")) {
			try {
				NetworkInterface mInterface = NetworkInterface.getByName("wlan0");
				byte[] address = mInterface == null ? null : mInterface.getHardwareAddress();
				if (address != null && address.length > 0) {
					StringBuilder builder = new StringBuilder();
					for (byte b : address) {
						if (builder.length() > 0)
							builder.append(':');
						// Each byte becomes two lowercase hex digits; the byte -85 becomes "ab".
						builder.append(String.format("%02x", b));
					}
					mac = builder.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mac == null ? "" : mac;
	}

	/**
	 * The phone's IPv4 address, the Wi-Fi one (wlan*) first; null when there is none.
	 */
	public static String getLocalHostIp() {
		String ip = null;
		try {
			// getNetworkInterfaces returns null when there are none; the resulting exception is
			// caught and null returned.
			for (NetworkInterface mInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (mInterface.isLoopback() || !mInterface.isUp())
					continue;
				for (InetAddress mAddress : Collections.list(mInterface.getInetAddresses())) {
					if (!(mAddress instanceof Inet4Address))
						continue;
					// The first wlan IPv4 wins at once; otherwise the first IPv4 on any other up
					// interface is kept.
					if (mInterface.getName().startsWith("wlan"))
						return mAddress.getHostAddress();
					if (ip == null)
						ip = mAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}
}
