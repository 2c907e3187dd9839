package com.sydenor.staticdata;

import android.content.Context;
import android.content.SharedPreferences;

//应用的持久数据
public class ShareData {

	private SharedPreferences mPreferences = null;

	public ShareData(Context context) {
		// All values live in the private "sharedata" file. Every setter uses commit(), so the
		// write is finished before it returns.
		mPreferences = context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
	}

	public void setRegistration(boolean registration) {
		mPreferences.edit().putBoolean("registration", registration).commit();
	}

	public boolean getRegistration() {
		// This is false until setRegistration has been called.
		return mPreferences.getBoolean("registration", false);
	}

	public void setNickname(String nickname) {
		mPreferences.edit().putString("nickname", nickname).commit();
	}

	public String getNickname() {
		// Unset string values read as "" rather than null.
		return mPreferences.getString("nickname", "");
	}

	public void setPushId(String pushid) {
		mPreferences.edit().putString("pushid", pushid).commit();
	}

	public String getPushId() {
		return mPreferences.getString("pushid", "");
	}

	public void setMobileIdentification(String identification) {
		mPreferences.edit().putString("mobileidentification", identification).commit();
	}

	public String getMobileIdentification() {
		return mPreferences.getString("mobileidentification", "");
	}

	public String getMobileNumber() {
		return mPreferences.getString("mobilenumber", "");
	}
}
