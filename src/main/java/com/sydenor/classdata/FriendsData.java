/*
 * Holds one contact's icon, name and MAC text, plus jp_cid and live_status strings, each set and
 * read through unchecked accessors.
 */
package com.sydenor.classdata;

import android.graphics.drawable.Drawable;

/**
 * 成员联系人数据
 * 
 * 
 */
public class FriendsData {
	
	private Drawable mDrawable = null;
	private String name = null;
	/**
	 * Defaults to "0" rather than null, so the getter returns text even before a setter has run.
	 */
	private String jp_cid = "0";
	private String live_status = "0";
	private String mac = null;
	
	public void setIcon(Drawable mDrawable){
		this.mDrawable = mDrawable;
	}
	public Drawable getIcon(){
		return this.mDrawable;
	}
	
	public void setname(String name) {
		this.name = name;
	}
	public String getname(){
		return this.name;
	}
	
	public void setmac(String mac) {
		this.mac = mac;
	}
	public String getmac(){
		return this.mac;
	}
	
	public void setjp_cid(String jp_cid){
		this.jp_cid = jp_cid;
	}
	public String getjp_cid(){
		return this.jp_cid;
	}
	
	public void setlive_status(String live_status){
		this.live_status = live_status;
	}
	public String getlive_status(){
		return this.live_status;
	}
}
