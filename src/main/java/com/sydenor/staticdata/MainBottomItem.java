package com.sydenor.staticdata;

import android.graphics.drawable.Drawable;

//底部菜单项
public class MainBottomItem {

	private Drawable focusDrawable = null;
	private Drawable notfocusDrawable = null;
	/**
	 * Colours default to 0, which as ARGB is fully transparent; drawables stay null until set.
	 */
	private int focuscolor = 0;
	private int notfocuscolor = 0;
	private boolean isfocus = false;
	private String name = "";

	public void setFoucusDrawable(Drawable drawable) {
		this.focusDrawable = drawable;
	}

	public Drawable getFocusDrawable() {
		return focusDrawable;
	}

	public void setNotFoucsDrawable(Drawable drawable) {
		this.notfocusDrawable = drawable;
	}

	public Drawable getNotFocusDrawable() {
		return notfocusDrawable;
	}

	public void setFoucusColor(int color) {
		this.focuscolor = color;
	}

	public int getFoucusColor() {
		return focuscolor;
	}

	public void setNotFoucusColor(int color) {
		this.notfocuscolor = color;
	}

	public int getNotFoucusColor() {
		return notfocuscolor;
	}

	public void setisfoucus(boolean isfocus) {
		this.isfocus = isfocus;
	}

	public boolean getisfoucus() {
		return isfocus;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getname() {
		return name;
	}
}
