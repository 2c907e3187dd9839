package com.sydenor.files;

import android.graphics.Bitmap;

import java.io.File;

public class FileUnit {
	public String path="";
	public String name="";
	public Bitmap mBitmap;
	public boolean selected;
	public boolean isvideo;
	public long size = 0;
	public String time="0";
	public File mFile=null;
	
	public String getTime() {
		String result = "";
		try {
			int seconds = Integer.valueOf(time);
			seconds = seconds / 1000;
			int finalsec = seconds % 60;
			int min = (seconds - finalsec) / 60;
			int h = min / 60;
			int finalmin = min - 60 * h;
			if (h < 10) {
				result = result + "0" + h;
			} else {
				result = result + h;
			}
			result = result + ":";
			if (finalmin < 10) {
				result = result + "0" + finalmin;
			} else {
				result = result + finalmin;
			}
			result = result + ":";
			if (finalsec < 10) {
				result = result + "0" + finalsec;
			} else {
				result = result + finalsec;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return result;
	}
}
