package com.sydenor.staticdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydenor.facial.LoginActivity;

//登录信息
public class LoginData {

	private SharedPreferences mPreferences = null;

	public LoginData(Context context) {
		// Values live in the private "logindata" file; missing keys read as "", except mac.
		mPreferences = context.getSharedPreferences("logindata", Context.MODE_PRIVATE);
	}

	// 未登录过时为游客的MAC
	public String getMac() {
		return mPreferences.getString("mac", LoginActivity.touristmac);
	}

	public void setMac(String mac) {
		// commit writes to disk before returning, blocking the calling thread.
		mPreferences.edit().putString("mac", mac).commit();
	}

	public String getMobileNumber() {
		return mPreferences.getString("mobilenumber", "");
	}

	public void setMoblieNumber(String mobilenumber) {
		mPreferences.edit().putString("mobilenumber", mobilenumber).commit();
	}

	public String getPassWord() {
		return mPreferences.getString("password", "");
	}

	public void setPassWord(String password) {
		mPreferences.edit().putString("password", password).commit();
	}
}
