package com.sydenor.dataclass;

//频道列表中一个频道的信息
public class ChannelListData {

	/**
	 * Fields start as "" instead of null, so getters return null only after a setter was given
	 * null.
	 */
	private String id = "";// 频道ID
	private String num = "";// 频道中的文件数
	private String title = "";// 频道名称
	private String y_id = "";// "1" 为隐藏
	public String intro = "";// 频道简介

	public void setid(String id) {
		this.id = id;
	}

	public String getid() {
		return id;
	}

	public void setnum(String num) {
		this.num = num;
	}

	public String getnum() {
		return num;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public String gettitle() {
		return title;
	}

	public void sety_id(String y_id) {
		this.y_id = y_id;
	}

	public String gety_id() {
		return y_id;
	}
}
