package com.sydenor.staticdata;

//一条消息：isSend为true表示自己发送的
public class MsgData {
	private boolean isSend = false;
	private String msg = "";

	/**
	 * With no setters, a message never changes after construction.
	 */
	public MsgData(boolean isSend, String msg) {
		this.isSend = isSend;
		this.msg = msg;
	}

	public boolean getIsSend() {
		return isSend;
	}

	public String getMsg() {
		return msg;
	}
}
