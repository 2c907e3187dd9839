/*
 * Holds one entry of the media picker, a file or a folder, with its path, selection state,
 * optional cached thumbnail and a duration string that getTime formats as hh:mm:ss.
 */
package com.sydenor.camera;

import android.graphics.Bitmap;

public class FileData {

	public String parentName = "";
	public boolean isfolder = false;// 是否是文件夹
	public String filepath = "";
	public String parentPath = "";
	public long lasttime = 0;// 最后更新时间
	public String duration = "0";// 时间长度
	public boolean isvideo = false;// 是否是视频
	public String firstpath = "";
	public boolean isselected = false;
	public Bitmap mBitmap = null;
	public int size = 0;// 文件大小
	public int count = 0;// 文件夹内文件的数量

	/**
	 * Treats duration as milliseconds: "3725000" gives 3725 seconds, so 5 seconds, 62 minutes and
	 * 1 hour, with minutes then reduced to 2, returning "01:02:05". A non-numeric duration throws
	 * at Integer.valueOf and the empty string is returned.
	 */
	public String getTime() {
		String timeString = "";
		try {
			int time = Integer.valueOf(duration);
			time = time / 1000;
			int sencond = time % 60;
			int minites = (time - sencond) / 60;
			int hour = minites / 60;// 时

			minites = minites - hour * 60;// 分
			if (hour < 10) {
				timeString = timeString + "0" + hour;
			} else {
				timeString = timeString + hour;
			}
			timeString = timeString + ":";
			if (minites < 10) {
				timeString = timeString + "0" + minites;
			} else {

				timeString = timeString + minites;
			}
			timeString = timeString + ":";
			if (sencond < 10) {
				timeString = timeString + "0" + sencond;
			} else {
				timeString = timeString + sencond;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return timeString;
	}

}
