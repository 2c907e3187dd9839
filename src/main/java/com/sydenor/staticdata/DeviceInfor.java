package com.sydenor.staticdata;

//设备信息：状态(0-3)和mac
public class DeviceInfor {
	private int status = 0;
	private String mac = "";

	/**
	 * No range check: status is stored as given.
	 */
	public DeviceInfor(int status, String mac) {
		this.status = status;
		this.mac = mac;
	}

	public int getstatus() {
		return status;
	}

	public String getmac() {
		return mac;
	}
}
