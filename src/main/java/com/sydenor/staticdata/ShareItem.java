package com.sydenor.staticdata;

//分享项：名称和图标资源id
public class ShareItem {
	private String name = "";
	private int drawableid = 0;

	/**
	 * drawableid is the icon's resource id and is shown next to name.
	 */
	public ShareItem(String name, int drawableid) {
		this.name = name;
		this.drawableid = drawableid;
	}

	/**
	 * There are only getters, so an item is fixed once built.
	 */
	public String getname() {
		return name;
	}

	public int getdrawableid() {
		return drawableid;
	}
}
