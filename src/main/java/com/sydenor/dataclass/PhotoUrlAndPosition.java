package com.sydenor.dataclass;

//待下载的图片地址及其在列表中的位置
public class PhotoUrlAndPosition {

	/**
	 * An unset instance reads as position 0 with URL "".
	 */
	private int position = 0;
	private String url = "";

	public void setposition(int position) {
		this.position = position;
	}

	public int getposition() {
		return position;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
