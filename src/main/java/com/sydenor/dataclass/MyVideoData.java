/*
 * Plain holder for one video record's id, source, name, storage folder, saved file name and like
 * count, all kept as strings exactly as set. Unlike the photo records, it has no URL builder,
 * Drawable or loaded flag.
 */
package com.sydenor.dataclass;

//视频的数据信息
public class MyVideoData {

	private String id = null;// 视频文件的ID
	private String source = null;// 视频的来源
	private String pic_name = null;// 视频的名称
	private String savename = null;// 视频保存的文件名
	private String address = null;// 视频的地址
	/**
	 * The like count is held as text, so any arithmetic on it needs parsing first.
	 */
	private String heart = null;// 视频点赞的人数

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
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

}
