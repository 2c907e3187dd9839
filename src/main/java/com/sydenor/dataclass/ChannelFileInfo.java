/*
 * Holds one channel image record: its id, name, storage folder, saved file name, like count as
 * text, a loaded flag and the decoded Drawable. getUrl builds the download link from the folder
 * and file name.
 */
package com.sydenor.dataclass;

import android.graphics.drawable.Drawable;

//频道中的所有数据信息
public class ChannelFileInfo {
	// 图片的信息
	private String id = null;// 图片的ID
	private String pic_name = null;// 图片的名称
	private String savename = null;// 图片保存的文件名
	private String address = null;// 图片的地址
	private String heart = null;// 图片点赞的人数
	private boolean isloaded = false;// 判断是不是已经加载

	private Drawable mDrawable = null;// 加载的图片

	public void setid(String id) {
		this.id = id;
	}

	public String getid() {
		return id;
	}

	public void setpic_name(String pic_name) {
		this.pic_name = pic_name;
	}

	public String getpic_name() {
		return pic_name;
	}

	public void setsavename(String savename) {
		this.savename = savename;
	}

	public String getsavename() {
		return savename;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public String getaddress() {
		return address;
	}

	public void setheart(String heart) {
		this.heart = heart;
	}

	public String getheart() {
		return heart;
	}

	/**
	 * Joins the media bucket host, address and savename with slashes. Java string concatenation
	 * prints a null field as the text "null", so both fields should be set before this is called.
	 */
	public String getUrl() {
		return "http://media-bucket.example/" + this.address + "/"
				+ this.savename;
	}

	public void setLoadingStatus(boolean isload) {
		this.isloaded = isload;
	}

	public boolean getLoadingStatus() {
		return this.isloaded;
	}

	public void setDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public Drawable getDrawable() {
		return this.mDrawable;
	}
}
