/*
 * Holds one server image record: id, name, storage folder, saved file name, like count as text, a
 * loaded flag and the decoded Drawable. There is no source field, so getUrl always targets the
 * media bucket host.
 */
package com.sydenor.dataclass;

import android.graphics.drawable.Drawable;

//服务器资源
public class ServerPhotoData {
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
		return this.id;
	}

	public void setpic_name(String pic_name) {
		this.pic_name = pic_name;
	}

	public String getpic_name() {
		return this.pic_name;
	}

	public void setsavename(String savename) {
		this.savename = savename;
	}

	public String getsavename() {
		return this.savename;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public String getaddress() {
		return this.address;
	}

	public void setheart(String heart) {
		this.heart = heart;
	}

	public String getheart() {
		return this.heart;
	}

	/**
	 * The link is the host, then address, a slash and savename. Both fields must be set first, or
	 * the text "null" appears in the path.
	 */
	public String getUrl() {
		return "http://media-bucket.example/" + this.address + "/"
				+ this.savename;
	}

	/**
	 * Only stores the flag; the Drawable is set separately through setDrawable.
	 */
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
