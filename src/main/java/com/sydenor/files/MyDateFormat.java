package com.sydenor.files;

public class MyDateFormat {

	public static String getTime(int time) {
		String result = "";
		int seconds = time;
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
		return result;
	}
	
}
