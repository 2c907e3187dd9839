/*
 * Runs one login screen that switches between five panels: login, two registration steps and two
 * password-reset steps. show_mode picks the flow (1 login, 2 register, 3 reset), and mode_register
 * and mode_resetpas count the step inside it. Click handlers change these fields and then call
 * ChangeLayout, which turns them into panel visibility, titles and button labels. Network calls
 * through HttpRequestCmd report their outcome by sending numbered messages to mHandler, which
 * updates the same fields and redraws. Credentials and a mac value kept in LoginData drive an
 * automatic login at startup and are rewritten after each successful login, registration or reset.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.error.ErrorInfor;
import com.sydenor.httpinterface.HttpCallback;
import com.sydenor.httpinterface.HttpRequestCmd;
import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.NetWorkStatus;
import com.sydenor.staticdata.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Broadcast action that makes mBroadcastReceiver finish this activity, so other screens can
	 * close the login screen by sending it.
	 */
	public static final String action_finish_login="action_finish_login";
	
	/**
	 * Registration step: 0 inactive, 1 shows layout_reg1 (phone and code), 2 shows layout_reg2
	 * (nickname and password); ChangeLayout forces it to 0 whenever show_mode is 1.
	 */
	private int mode_register = 0;
	/**
	 * Active flow: 1 login, 2 register, 3 reset password; the back arrow lowers the current flow's
	 * step and falls back to 1 once that step reaches 0.
	 */
	private int show_mode = 1;
	private LinearLayout layout_login, layout_reg1, layout_reg2, layout_reset1,
			layout_reset2;
	private TextView text_title, text_forgetpas, text_register,
			text_authcode_reg, text_authcode_reset;
	private ImageView image_back;

	/**
	 * Reset step, same scheme as mode_register: 1 shows layout_reset1, 2 shows layout_reset2.
	 */
	private int mode_resetpas = 0;
	private LoginData mLoginData = null;
	private Resources mResources = null;

	/**
	 * retry is appended to the remaining seconds on the code button during a countdown;
	 * get_auth_code is the label put back once the countdown stops.
	 */
	private String retry = null;
	private String get_auth_code = null;
	/**
	 * ChangeLayout writes these into the login fields on every redraw, so they must be updated
	 * from the fields first or the user's typing is replaced.
	 */
	private String txt_mobile_number = "";
	private String txt_password = "";
	/**
	 * Number of the last login or code request; register and resetNewPassword send this value
	 * rather than reading a field, so a code must be requested before those steps.
	 */
	private String current_phoneNumber = "";
	/**
	 * Code taken from the "num" field of the code-request reply; message 5 copies it into the code
	 * fields, and returning to login or a server error clears it.
	 */
	private String current_authcode = "";

	private boolean debuge = true;
	private String tag = "LoginActivity";
	/**
	 * In onCreate a stored mac equal to this value is treated like an empty one: no automatic
	 * login is attempted.
	 */
	public static final String touristmac = "pXMT8S65zRTb4cPxSdFxEj326ZpeWBzh";

	/**
	 * These flags block a second request while one is pending and switch the button labels in
	 * ChangeLayout; login and its callbacks reset loging on each exit path.
	 */
	private boolean loging = false;
	private boolean registering = false;

	private TextView text_tourists_login=null;
	/**
	 * When true, ChangeLayout always shows the login panel, login skips the server and only stores
	 * the credentials, and messages 2 and 3 are ignored.
	 */
	private boolean istourist=false;
	

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only finishes this activity
	 * while it exists.
	 */
	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(action_finish_login))
				finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		mLoginData=new LoginData(this);
		// The stored mac must be copied before the automatic-login decision below reads
		// StaticData.wifimac.
		StaticData.wifimac=mLoginData.getMac();
		
		mResources = getResources();
		
		get_auth_code = mResources
				.getString(R.string.login_hint_get_auth_code);
		
		retry = mResources.getString(R.string.login_hint_retry);
		txt_mobile_number=mLoginData.getMobileNumber();
		txt_password=mLoginData.getPassWord();
		
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(action_finish_login);
		registerReceiver(mBroadcastReceiver, mFilter);
		
		// Every init method must run before ChangeLayout, which touches views from all five
		// panels.
		initView();
		initlogion();
		initreg1();
		initreg2();
		initreset1();
		initreset2();
		
		String moblienumber=mLoginData.getMobileNumber();
		String passoword=mLoginData.getPassWord();
		// A stored mac, which login saves on a successful server reply, triggers an automatic
		// login with the saved number and password; otherwise a saved number alone switches to
		// tourist mode.
		if(!StaticData.wifimac.equals("")&&!StaticData.wifimac.equals(touristmac))
		{
			login(moblienumber, passoword);
		}
		else
			if(!moblienumber.equals(""))
		 		istourist=true;
		ChangeLayout();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {

		layout_login = (LinearLayout) findViewById(R.id.layout_login);
		layout_reg1 = (LinearLayout) findViewById(R.id.layout_reg1);
		layout_reg2 = (LinearLayout) findViewById(R.id.layout_reg2);
		layout_reset1 = (LinearLayout) findViewById(R.id.layout_reset1);
		layout_reset2 = (LinearLayout) findViewById(R.id.layout_reset2);
		text_title = (TextView) findViewById(R.id.text_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		// The back arrow and the tourist toggle share the activity-level mClickListener, while
		// each panel gets its own listener in its init method.
		image_back.setOnClickListener(mClickListener);
		
		text_tourists_login=(TextView) findViewById(R.id.text_tourists_login);
		text_tourists_login.setOnClickListener(mClickListener);
		
		
	}
	
	  @Override
	    protected void onResume() {
	        super.onResume();
	        JPushInterface.onResume(this);
	    }
	  
	  @Override
	    protected void onPause() {
	        super.onPause();
	        JPushInterface.onPause(this);
	    }

	/**
	 * Wires the login panel: the password-visibility icon, the login button and the links to the
	 * register and reset flows.
	 */
	private void initlogion() {
		edit_login1 = (EditText) findViewById(R.id.edit_login1);
		edit_login2 = (EditText) findViewById(R.id.edit_login2);
		image_show2 = (ImageView) findViewById(R.id.image_show2);
		bnt_login = (Button) findViewById(R.id.bnt_login);
		text_forgetpas = (TextView) findViewById(R.id.text_forgetpas);
		text_register = (TextView) findViewById(R.id.text_register);

		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.image_show2:
					ChangeShowPassword(image_show2, edit_login2);
					break;
				case R.id.bnt_login:
					// While loging is true a second tap sends no request; the typed values are
					// still copied to txt_mobile_number and txt_password so the redraw keeps them
					// and shows the busy label.
					if (!loging) {
						loging = true;
						String moblienumber = edit_login1.getText().toString();
						String passoword = edit_login2.getText().toString();
						login(moblienumber, passoword);
						
					}
					txt_mobile_number = edit_login1.getText().toString();
					txt_password = edit_login2.getText().toString();
					ChangeLayout();
					break;
				case R.id.text_forgetpas:
					// Opens reset step 1 and copies the typed number into both the registration
					// and reset phone fields, so either flow starts with it filled in.
					mode_resetpas = 1;
					show_mode = 3;
					txt_mobile_number = edit_login1.getText().toString();
					edit_register1.setText(txt_mobile_number);
					edit_resetpas1.setText(txt_mobile_number);
					ChangeLayout();
					break;
				case R.id.text_register:
					mode_register = 1;
					show_mode = 2;
					txt_mobile_number = edit_login1.getText().toString();
					edit_register1.setText(txt_mobile_number);
					edit_resetpas1.setText(txt_mobile_number);
					ChangeLayout();
					break;
				}
			}
		};

		bnt_login.setOnClickListener(mClickListener);
		image_show2.setOnClickListener(mClickListener);
		text_forgetpas.setOnClickListener(mClickListener);
		text_register.setOnClickListener(mClickListener);
	}

	

	/**
	 * Wires registration step 1: requesting a code and moving on once the phone number and code
	 * pass the length checks.
	 */
	private void initreg1() {
		text_authcode_reg = (TextView) findViewById(R.id.text_authcode_reg);
		edit_register1 = (EditText) findViewById(R.id.edit_register1);
		edit_register2 = (EditText) findViewById(R.id.edit_register2);
		bnt_reg_next = (Button) findViewById(R.id.bnt_reg_next);
		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.text_authcode_reg:
					// time_register is 60 only when no countdown is running, because the handler
					// and ChangeLayout put it back to 60, so taps during a countdown send nothing.
					if (time_register == 60) {
						getAuthcode(edit_register1.getText().toString(), false);
					}
					break;
				case R.id.bnt_reg_next:
					String moblienumber = edit_register1.getText().toString();
					String authcode = edit_register2.getText().toString();
					if (moblienumber == null || authcode == null
							|| moblienumber.equals("") || authcode.equals("")) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_2),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Only lengths are checked: the number must be exactly 11 characters and the
					// code at least 6; for example a 10-character number shows error_login_phone
					// and stays on this step.
					if (moblienumber.length() != 11) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_phone),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (authcode.length() < 6) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_authcode),
								Toast.LENGTH_LONG).show();
						return;
					}
					// The typed code is not compared with current_authcode here; step 2 sends the
					// code held in ed_reg_authcode, which message 5 filled in.
					mode_register = 2;
					ChangeLayout();

					break;
				}
				// Reached after either case; the validation returns above skip it, so a rejected
				// step stays on screen unchanged.
				ChangeLayout();
			}
		};
		text_authcode_reg.setOnClickListener(mClickListener);
		bnt_reg_next.setOnClickListener(mClickListener);
	}

	/**
	 * Wires registration step 2: visibility toggles for the password and code fields and the
	 * confirm button that calls register.
	 */
	private void initreg2() {
		bnt_reg_confirm = (Button) findViewById(R.id.bnt_reg_confirm);
		ed_nickname = (EditText) findViewById(R.id.ed_nickname);
		ed_reg_pas = (EditText) findViewById(R.id.ed_reg_pas);
		ed_reg_authcode = (EditText) findViewById(R.id.ed_reg_authcode);
		image_show_regpas = (ImageView) findViewById(R.id.image_show_regpas);
		image_show_reg_authcode = (ImageView) findViewById(R.id.image_show_reg_authcode);

		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.image_show_regpas:
					ChangeShowPassword(image_show_regpas, ed_reg_pas);
					break;
				case R.id.image_show_reg_authcode:
					ChangeShowPassword(image_show_reg_authcode, ed_reg_authcode);
					break;
				case R.id.bnt_reg_confirm:
					if(!registering)
					{
						String nickname = ed_nickname.getText().toString();
						String authcode = ed_reg_authcode.getText().toString();
						String password = ed_reg_pas.getText().toString();
						register(nickname, password, authcode);
						registering = true;
					}
					ChangeLayout();
					break;
				}
			}
		};

		image_show_reg_authcode.setOnClickListener(mClickListener);
		image_show_regpas.setOnClickListener(mClickListener);
		bnt_reg_confirm.setOnClickListener(mClickListener);
	}

	/**
	 * Mirrors initreg1 for the reset flow, requesting the code with isreset set to true.
	 */
	private void initreset1() {
		text_authcode_reset = (TextView) findViewById(R.id.text_authcode_reset);
		edit_resetpas1 = (EditText) findViewById(R.id.edit_resetpas1);
		edit_resetpas2 = (EditText) findViewById(R.id.edit_resetpas2);
		bnt_reset_next = (Button) findViewById(R.id.bnt_reset_next);
		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.text_authcode_reset:
					// The same idle test as registration, using time_resetpas.
					if (time_resetpas == 60) {
						getAuthcode(edit_resetpas1.getText().toString(), true);
					}
					break;
				case R.id.bnt_reset_next:
					String moblienumber = edit_resetpas1.getText().toString();
					String authcode = edit_resetpas2.getText().toString();
					if (moblienumber == null || authcode == null
							|| moblienumber.equals("") || authcode.equals("")) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_2),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (moblienumber.length() != 11) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_phone),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (authcode.length() < 6) {
						Toast.makeText(LoginActivity.this,
								mResources.getString(R.string.error_login_authcode),
								Toast.LENGTH_LONG).show();
						return;
					}
					mode_resetpas = 2;
					ChangeLayout();

					break;
				}
				ChangeLayout();
			}
		};
		text_authcode_reset.setOnClickListener(mClickListener);
		bnt_reset_next.setOnClickListener(mClickListener);
	}

	/**
	 * Wires reset step 2: visibility toggles for both new-password fields and the confirm button.
	 */
	private void initreset2() {
		ed_newpas1 = (EditText) findViewById(R.id.ed_reset_newpas1);
		ed_newpas2 = (EditText) findViewById(R.id.ed_reset_newpas2);
		image_show_newpas1 = (ImageView) findViewById(R.id.image_show_newpas1);
		image_show_newpas2 = (ImageView) findViewById(R.id.image_show_newpas2);
		bnt_reset_confirm = (Button) findViewById(R.id.bnt_reset_confirm);
		View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.image_show_newpas1:
					ChangeShowPassword(image_show_newpas1, ed_newpas1);
					break;
				case R.id.image_show_newpas2:
					ChangeShowPassword(image_show_newpas2, ed_newpas2);
					break;
				case R.id.bnt_reset_confirm:
					//请求网络 修改密码
					resetNewPassword(ed_newpas1.getText().toString(),
							ed_newpas2.getText().toString());
					break;
				}
			}
		};

		image_show_newpas1.setOnClickListener(mClickListener);
		image_show_newpas2.setOnClickListener(mClickListener);
		bnt_reset_confirm.setOnClickListener(mClickListener);
	}

	/**
	 * Hides every panel, then shows them in three passes: by show_mode, then by mode_register,
	 * then by mode_resetpas; tourist mode overrides the result last. Example: show_mode 2 with
	 * mode_register 2 sets the register title, stops the countdown and shows only layout_reg2.
	 */
	private void ChangeLayout() {
		layout_login.setVisibility(View.GONE);
		layout_reg1.setVisibility(View.GONE);
		layout_reset1.setVisibility(View.GONE);
		layout_reg2.setVisibility(View.GONE);
		layout_reset2.setVisibility(View.GONE);
		image_back.setVisibility(View.INVISIBLE);
		if (registering)
			bnt_reg_confirm.setText(getResources().getString(R.string.registering));
		else
			bnt_reg_confirm.setText(getResources().getString(R.string.confirm));
		
			
		if (loging)
			bnt_login.setText(getResources().getString(R.string.logining));
		else
			bnt_login.setText(getResources().getString(R.string.confirm));
		
			
			
		// Returning to login clears both step counters, stops any countdown and empties every code
		// field, so a later flow starts fresh.
		switch (show_mode) {
		case 1:
			mode_register = 0;
			mode_resetpas = 0;
			layout_login.setVisibility(View.VISIBLE);
			text_title.setText(mResources.getString(R.string.login));
			time_register = 60;
			time_resetpas = 60;
			current_authcode = "";
			mHandler.removeCallbacks(mRunnable);
			text_authcode_reg.setText(get_auth_code);
			text_authcode_reset.setText(get_auth_code);
			edit_register2.setText(current_authcode);
			ed_reg_authcode.setText(current_authcode);
			edit_resetpas2.setText(current_authcode);
			break;
		case 2:
			mode_resetpas = 0;
			// Both flows copy the login number into txt_mobile_number so the write-back at the end
			// of this method does not clear it.
			txt_mobile_number = edit_login1.getText().toString();
			image_back.setVisibility(View.VISIBLE);
			text_title.setText(mResources.getString(R.string.register));
			break;
		case 3:
			txt_mobile_number = edit_login1.getText().toString();
			mode_register = 0;
			image_back.setVisibility(View.VISIBLE);
			text_title.setText(mResources.getString(R.string.resetpassword));
			break;
		}

		// Step 2 stops the countdown and resets both counters to 60, so going back to step 1 lets
		// the user request a new code at once.
		switch (mode_register) {
		case 1:
			layout_reg1.setVisibility(View.VISIBLE);
			break;
		case 2:
			time_register = 60;
			time_resetpas = 60;
			mHandler.removeCallbacks(mRunnable);
			text_authcode_reg.setText(get_auth_code);
			text_authcode_reset.setText(get_auth_code);
			
			layout_reg2.setVisibility(View.VISIBLE);
			break;
		}

		switch (mode_resetpas) {
		case 1:
			layout_reset1.setVisibility(View.VISIBLE);
			break;
		case 2:
			time_register = 60;
			time_resetpas = 60;
			mHandler.removeCallbacks(mRunnable);
			text_authcode_reg.setText(get_auth_code);
			text_authcode_reset.setText(get_auth_code);
			
			layout_reset2.setVisibility(View.VISIBLE);
			text_title.setText(mResources.getString(R.string.newpassword));
			break;
		}
		
		edit_login1.setText(txt_mobile_number);
		edit_login2.setText(txt_password);
		
		// Tourist mode replaces the visibility chosen above: only the login panel shows, the
		// button reads tourist login and the back arrow is hidden.
		if(istourist)
		{
			text_tourists_login.setTextColor(mResources.getColor(R.color.color_foucus));
			bnt_login.setText(getResources().getString(R.string.tourist_login));
			layout_login.setVisibility(View.VISIBLE);
			layout_reg1.setVisibility(View.GONE);
			layout_reset1.setVisibility(View.GONE);
			layout_reg2.setVisibility(View.GONE);
			layout_reset2.setVisibility(View.GONE);
			image_back.setVisibility(View.INVISIBLE);
		}
		else		
			text_tourists_login.setTextColor(mResources.getColor(R.color.white));
		
		
	}

	/**
	 * Toggles one field between hidden and plain text and swaps its icon. Any type other than 129
	 * becomes 129, so a field that starts as plain text is hidden on the first tap.
	 */
	private void ChangeShowPassword(ImageView icon, EditText ed) {
		int inputType = ed.getInputType();
		// 129 = text password input type, 1 = plain text
		if (inputType != 129) {
			ed.setInputType(129);
			icon.setImageResource(R.drawable.login_password_1);
		} else {
			ed.setInputType(1);
			icon.setImageResource(R.drawable.login_password_0);
		}
		ed.requestFocus();

	}

	/**
	 * Shared listener for the back arrow and the tourist toggle.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_back:
				switch (show_mode) {
				case 2:
					// Example: show_mode 2 with mode_register 2 goes to 1 and shows layout_reg1; a
					// second tap reaches 0 and returns to the login panel.
					mode_register--;
					if (mode_register <= 0)
						show_mode = 1;
					ChangeLayout();
					break;
				case 3:
					mode_resetpas--;
					if (mode_resetpas <= 0)
						show_mode = 1;
					ChangeLayout();
					break;
				default:
					ChangeLayout();
				}
				// Returns so the ChangeLayout call after the switch does not run a second time.
				return;
				
			case R.id.text_tourists_login:
				// Only flips the flag; the redraw below applies the tourist colours and panels.
				istourist=!(istourist);
				break;
				
			}

			ChangeLayout();
		}
	};
	// login
	private EditText edit_login1 = null;
	private EditText edit_login2;
	private ImageView image_show2;
	private Button bnt_login = null;

	// register
	private EditText edit_register1, edit_register2;
	private Button bnt_reg_next;
	/**
	 * Seconds left before another code may be requested; 60 means no countdown is running.
	 */
	private int time_register = 60;

	// reset password
	private EditText edit_resetpas1, edit_resetpas2;
	private Button bnt_reset_next;
	private int time_resetpas = 60;

	// register next
	private Button bnt_reg_confirm;
	private EditText ed_nickname;
	private EditText ed_reg_pas;
	private EditText ed_reg_authcode;
	private ImageView image_show_regpas;
	private ImageView image_show_reg_authcode;

	// reset password secend
	private Button bnt_reset_confirm;
	private EditText ed_newpas1;
	private EditText ed_newpas2;
	private ImageView image_show_newpas1;
	private ImageView image_show_newpas2;

	/**
	 * Each tick posts message 0 or 1 for the active flow; in login mode it posts nothing, which
	 * ends any countdown.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			switch (show_mode) {
			case 2:
				mHandler.sendEmptyMessage(0);
				break;
			case 3:
				mHandler.sendEmptyMessage(1);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Removing the pending tick before posting the next keeps at most one in the
				// queue. The label goes from 60 down to 0 at one-second steps; the tick after that
				// finds -1, restores 60 and the normal label.
				mHandler.removeCallbacks(mRunnable);
				if (time_register < 0) {
					time_register = 60;
					mode_register = 1;
					text_authcode_reg.setText(get_auth_code);
				} else {
					mHandler.postDelayed(mRunnable, 1000);
					text_authcode_reg.setText((time_register) + retry);
					time_register--;
				}
				break;
			case 1:
				mHandler.removeCallbacks(mRunnable);
				if (time_resetpas < 0) {
					time_resetpas = 60;
					mode_resetpas = 1;
					text_authcode_reset.setText(get_auth_code);
				} else {
					mHandler.postDelayed(mRunnable, 1000);
					text_authcode_reset.setText((time_resetpas) + retry);
					time_resetpas--;
				}
				break;
				
			case 2:
				if(!istourist)
				{
					StaticData.wifimac=mLoginData.getMac();
					Intent mIntent= new Intent(LoginActivity.this, MainActivity.class);
					startActivity(mIntent);
				}
				break;
				
			case 3:
				if(!istourist)
				{
					// Clears the code and sends the active flow back to step 1 before showing the
					// server's text through ErrorInfor and redrawing.
					switch (show_mode) {
					case 1:
						break;
					case 2:
						current_authcode = "";
						mode_register = 1;
						edit_register2.setText(current_authcode);
						ed_reg_authcode.setText(current_authcode);
						break;
					case 3:
						current_authcode = "";
						mode_resetpas = 1;
						edit_resetpas2.setText(current_authcode + "");
						break;
					}
					ErrorInfor.showError(LoginActivity.this, (String) msg.obj);
					ChangeLayout();
				}
				
				break;
			case 4:
				// Sent after a successful registration or reset, which already set show_mode to 1;
				// reloads the saved credentials so the login panel shows them.
				txt_mobile_number=mLoginData.getMobileNumber();
				txt_password=mLoginData.getPassWord();
				ChangeLayout();
				break;
			case 5:
				// Starts the countdown of the active flow through message 0 or 1 and fills the
				// code fields with current_authcode.
				switch (show_mode) {
				case 1:
					
					break;
				case 2:
					mode_register = 1;
					mHandler.sendEmptyMessage(0);
					edit_register2.setText(current_authcode);
					ed_reg_authcode.setText(current_authcode);
					break;
				case 3:
					mode_resetpas = 1;
					mHandler.sendEmptyMessage(1);
					edit_resetpas2.setText(current_authcode + "");
					break;
				}
				ChangeLayout();
				break;
			}

		}
	};

	/**
	 * Checks the network hint, then that both values are present, the number has 11 characters and
	 * the password at least 8; each failing check shows a toast and clears loging.
	 */
	private void login(String moblienumber, String password) {
		if (!StaticData.WifiStateHint(this)) {
			loging = false;
			return;
		}

		if (moblienumber == null || password == null || moblienumber.equals("")
				|| password.equals("")) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_1),
					Toast.LENGTH_LONG).show();
			loging = false;
			return;
		}
		if (moblienumber.length() != 11) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_phone),
					Toast.LENGTH_LONG).show();
			loging = false;
			return;
		}
		if (password.length() < 8) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_password),
					Toast.LENGTH_LONG).show();
			loging = false;
			return;
		}
		// Tourist login makes no request: it stores the number and password locally and opens
		// MainActivity at once.
		if (istourist) {
			
			StaticData.wifimac=mLoginData.getMac();
			mLoginData.setMoblieNumber(moblienumber);
			mLoginData.setPassWord(password);
			Intent mIntent = new Intent(LoginActivity.this,	MainActivity.class);
			startActivity(mIntent);
			loging = false;
			return;
		}
		current_phoneNumber = moblienumber;
		// Both the number and the password travel as URL-encoded path segments of a GET request.
		final String url = "http://203.0.113.10/api.php/App/login/"
				+ Uri.encode(moblienumber) + "/" + Uri.encode(password);
		HttpRequestCmd.getHttpData(url, new HttpCallback() {

			@Override
			public void onSucess(int statecode, String data) {
				try {
					if (debuge)
						Log.d(tag, "**login**data=" + data);

					JSONObject mJsonObject = new JSONObject(data);
					String status = mJsonObject.getString("status");
					String info = mJsonObject.getString("info");
					// On success, info holds a JSON array string; each element's "mac" is saved
					// with the credentials, and message 2 opens MainActivity.
					if (status.equals("true")) {
						JSONArray mArray = new JSONArray(info);
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mJsonObject2 = (JSONObject) mArray
									.opt(i);
							String mac = mJsonObject2.getString("mac");
							mLoginData.setMac(mac);
							mLoginData.setMoblieNumber(moblienumber);
							mLoginData.setPassWord(password);
							loging = false;
							mHandler.sendEmptyMessage(2);
						}
					} else {
						loging = false;
						Message mMessage = new Message();
						mMessage.what = 3;
						mMessage.obj = info;
						mHandler.sendMessage(mMessage);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A reply that fails to parse is handled like a network failure: toast and
					// redraw.
					onFails(data);
				}
			}

			@Override
			public void onFails(String data) {
				loging = false;
				Toast.makeText(LoginActivity.this,
						mResources.getString(R.string.hint_not_network),
						Toast.LENGTH_LONG).show();
				ChangeLayout();
			}
		});
	}

	/**
	 * Holds the last URL built by getAuthcode, register or resetNewPassword, which their callbacks
	 * log.
	 */
	private String uri = "";

	/**
	 * Sends the device's wifi mac without colons and the number to the code endpoint, or to the
	 * reset endpoint when isreset is true; a reply starts the countdown via message 5.
	 */
	private void getAuthcode(String moblienumber, final boolean isreset) {
		if (!StaticData.WifiStateHint(this)) {
			return;
		}

		current_phoneNumber = moblienumber;

		String mac = NetWorkStatus.getWifiMac(this);
		// Example: "12:34:56:78:9A:BC" becomes "123456789ABC".
		mac = mac.replace(":", "");

		if (!isreset)
			uri = "http://203.0.113.10/api.php/App/gSms/" + mac + "/"
					+ Uri.encode(current_phoneNumber);
		else
			uri = "http://203.0.113.10/api.php/App/findPwd/" + mac + "/"
					+ Uri.encode(moblienumber);

		HttpRequestCmd.getHttpData(uri, new HttpCallback() {

			@Override
			public void onSucess(int statecode, String data) {
				try {
					if (debuge)
						Log.d(tag, "**nextstep**uri=" + uri + "**data=" + data);

					JSONObject mJsonObject = new JSONObject(data);
					String status = mJsonObject.getString("status");
					String info = mJsonObject.getString("info");
					// Each array element's "num" becomes current_authcode, and message 5 fills the
					// code fields and starts the countdown.
					if (status.equals("true")) {
						JSONArray mArray = new JSONArray(info);
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mJsonObject2 = (JSONObject) mArray
									.opt(i);
							current_authcode = mJsonObject2.getString("num");
							mHandler.sendEmptyMessage(5);
						}
					} else
					{
						Message mMessage = new Message();
						mMessage.what = 3;
						mMessage.obj = info;
						mHandler.sendMessage(mMessage);
					}

				} catch (Exception e) {
					// Parse failures are only logged; the countdown never starts, so time_register
					// stays 60 and the user can tap again.
					e.printStackTrace();
				}
			}

			@Override
			public 	void onFails(String data) {
			}
		});

	}

	/**
	 * Requires a nickname, a password of at least 8 characters and a code of at least 6, then
	 * registers current_phoneNumber with them.
	 */
	private void register(final String nickname, final String password,
			final String authcode) {
		if (!StaticData.WifiStateHint(this)) {
			registering = false;
			return;
		}

		if (nickname == null || authcode == null || password == null
				|| nickname.equals("") || authcode.equals("")
				|| password.equals("")) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_3),
					Toast.LENGTH_LONG).show();
			registering = false;
			return;
		}
		if (password.length() < 8) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_password),
					Toast.LENGTH_LONG).show();
			registering = false;
			return;
		}
		if (authcode.length() < 6) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_authcode),
					Toast.LENGTH_LONG).show();
			registering = false;
			return;
		}

		String mac = getWifiMac();

		// The password is sent twice, as the password and as its confirmation.
		uri = "http://203.0.113.10/api.php/App/register/" + mac + "/"
				+ Uri.encode(current_phoneNumber) + "/" + Uri.encode(nickname) + "/" + Uri.encode(password) + "/"
				+ Uri.encode(password) + "/" + Uri.encode(authcode);

		HttpRequestCmd.getHttpData(uri, new HttpCallback() {

			@Override
			public void onSucess(int statecode, String data) {
				try {
					if (debuge)
						Log.d(tag, "**register**data=" + data);

					JSONObject mJsonObject = new JSONObject(data);
					String status = mJsonObject.getString("status");
					registering = false;
					// show_mode is set to 1 before message 4, so the redraw returns to the login
					// panel holding the new credentials.
					if (status.equals("true")) {
						show_mode = 1;
						mLoginData.setMoblieNumber(current_phoneNumber);
						mLoginData.setPassWord(password);
						mHandler.sendEmptyMessage(4);
					} else {
						Message mMessage = new Message();
						mMessage.what = 3;
						mMessage.obj = mJsonObject.optString("info");
						mHandler.sendMessage(mMessage);
					}

				} catch (Exception e) {
					e.printStackTrace();
					onFails(data);
				}
			}

			@Override
			public 	void onFails(String data) {
				registering = false;
				Toast.makeText(LoginActivity.this,
						mResources.getString(R.string.hint_not_network),
						Toast.LENGTH_LONG).show();
				ChangeLayout();
			}
		});
	}

	/**
	 * Same mac formatting as in getAuthcode: the colons are stripped.
	 */
	private String getWifiMac() {
		String mac = NetWorkStatus.getWifiMac(this);
		mac = mac.replace(":", "");
		return mac;
	}

	// 发送修改密码 请求

	private void resetNewPassword(final String newpassword,
			final String newpassword2) {
		// Requires both new passwords to be present and equal, then sends them with
		// current_phoneNumber and the code from edit_resetpas2.
		if (!StaticData.WifiStateHint(this))
			return;

		// Only emptiness and equality are checked here; unlike login, no minimum length is
		// enforced.
		if (newpassword == null || newpassword2 == null
				|| newpassword.equals("") || newpassword2.equals("")) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_password),
					Toast.LENGTH_LONG).show();

		} else if (!newpassword.equals(newpassword2)) {
			Toast.makeText(LoginActivity.this,
					mResources.getString(R.string.error_login_corfirmpas),
					Toast.LENGTH_LONG).show();

			
		} else {
			uri = "http://203.0.113.10/api.php/App/resetPwd/" + getWifiMac()
					+ "/" + Uri.encode(current_phoneNumber) + "/" + Uri.encode(newpassword) + "/"
					+ Uri.encode(newpassword2) + "/" + Uri.encode(edit_resetpas2.getText().toString());

			HttpRequestCmd.getHttpData(uri, new HttpCallback() {

				@Override
				public void onSucess(int statecode, String data) {
					try {
						if (debuge)
							Log.d(tag, "**register**data="
									+ data);

						JSONObject mJsonObject = new JSONObject(data);
						String status = mJsonObject.getString("status");
						// On success the new password is saved and message 4 returns the screen to
						// login with it filled in.
						if (status.equals("true")) {
							show_mode = 1;
							mLoginData.setMoblieNumber(current_phoneNumber);
							mLoginData.setPassWord(newpassword);
							mHandler.sendEmptyMessage(4);
						} else {
							Message mMessage = new Message();
							mMessage.what = 3;
							mMessage.obj = mJsonObject.optString("info");
							mHandler.sendMessage(mMessage);
						}

					} catch (Exception e) {
						// Parse errors are only logged, leaving the reset panel as it was.
						e.printStackTrace();
					}
				}

				@Override
				public 	void onFails(String data) {
				}
			});
		}

	}
}
