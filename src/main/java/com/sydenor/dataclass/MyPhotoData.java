/*
 * Holds one photo record: its id, name, storage folder, saved file name, like count as text, list
 * position, cached Drawable and a loaded flag. getUrl chooses between two download hosts according
 * to the source field.
 */
package com.sydenor.dataclass;

import android.graphics.drawable.Drawable;

//图片的数据信息
public class MyPhotoData {

	private String id = null;// 图片的ID
	private Drawable mDrawable = null;// 存放加载的图片
	private int position = 0;// 当前Drawable在列表中的位置
	private String source = null;// 图片的来源（"0"或为空时从云存储地址加载）
	private String pic_name = null;// 图片的名称
	private String savename = null;// 图片保存的文件名
	private String address = null;// 图片的地址
	private String heart = null;// 图片点赞的人数
	private boolean isloaded = false;// 判断是不是已经加载

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getposition() {
		return this.position;
	}

	public void setDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public Drawable getDrawable() {
		return this.mDrawable;
	}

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

	public void setsavename(String name) {
		this.savename = name;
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

	public String getUrl() {
		// A null source or "0" selects the media bucket host. Any other value, such as "1",
		// selects the uploads path on the numeric host, so address "abc" with savename "x.jpg"
		// ends in Uploads/abc/x.jpg.
		if (this.source != null && !this.source.equals("0")) {
			return "http://203.0.113.10/Public/Uploads/" + this.address
					+ "/" + this.savename;
		} else {
			return "http://media-bucket.example/" + this.address
					+ "/" + this.savename;
		}
	}

	/**
	 * Only records the flag and does not load or clear the stored Drawable.
	 */
	public void setLoadingStatus(boolean isload) {
		this.isloaded = isload;
	}

	public boolean getLoadingStatus() {
		return this.isloaded;
	}

}
