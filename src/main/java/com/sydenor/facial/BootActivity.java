/*
 * Shows a splash screen with the app version, checks a server for a newer version, and then either
 * moves on to the login screen or downloads and installs an update. onResume schedules mRunnable,
 * which after three seconds sends message 0 to open LoginActivity and finish. Meanwhile
 * CheckVersion fetches JSON. If it reports a higher version, message 1 cancels that timer, shows a
 * progress dialog that keys cannot dismiss, and starts a download thread. The thread reports back
 * through the handler: 4 refreshes progress each second, 2 installs a download whose package name
 * and signatures match the installed app, and 3 reports failure.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.httpinterface.HttpCallback;
import com.sydenor.httpinterface.HttpProxy;
import com.sydenor.httpinterface.HttpRequestCmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 
 * <br>功能简述:引导画面 
 */
@SuppressLint("HandlerLeak")
public class BootActivity extends Activity {
	/**
	 * 检查版本信息
	 */
	public static final String versionuri="http://203.0.113.10/api.php/Version/uVersion/1/3";
	/**
	 * 新版本apk下载地址
	 */
	public static String newapkuri="http://updates.example/Version/";
	String versionName="";
	private ImageView image_bg=null;
	private TextView text_version=null;
	
	private Resources mResources=null;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Created on the main thread with the activity, so messages from the download thread and the
	 * HTTP callback update the dialog and seek bar on the UI thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mHandler.removeCallbacks(mRunnable);
				Intent mIntent=new Intent(BootActivity.this,LoginActivity.class);
				startActivity(mIntent);
				finish();
				break;
			
			case 1:
				mHandler.removeCallbacks(mRunnable);
				updateApk();
				break;
				
			case 2:	//安装APK
				installupdate();
				break;
				
			case 3:	//下载apk失败
				// Failure acts only while the dialog is showing. It then dismisses the dialog,
				// starts login navigation at once and shows an error toast.
				if(updateDialog!=null && updateDialog.isShowing()){
					updateDialog.dismiss();
					mHandler.removeCallbacks(mRunnable);
					mHandler.post(mRunnable);
					Toast.makeText(BootActivity.this, mResources.getString(R.string.version_update_error), Toast.LENGTH_LONG).show();
				}
				break;
				
			case 4: //更新显示
				if(updateDialog!=null && updateDialog.isShowing()){
					seek_progress1.setMax(maxvalue);
					seek_progress1.setProgress(currenvalue);
				}
				mHandler.removeCallbacks(upRunnable);
				// upRunnable re-sends 4 each second, forming a refresh loop. The loop stops when
				// onDismiss or onDestroy removes the callback, and the download thread starts it
				// with its first message.
				mHandler.postDelayed(upRunnable, 1000);
				break;
			}
		}
	};
	Runnable upRunnable =new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(4);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_boot);
		image_bg=(ImageView) findViewById(R.id.image_bg);
		image_bg.setBackgroundResource(R.drawable.logo);
		text_version=(TextView) findViewById(R.id.text_version);
		currenVersion=getVersionName();
		versionName="V"+currenVersion;
		text_version.setText(versionName);
		
		mResources=getResources();
		screenWidth=mResources.getDisplayMetrics().widthPixels;
		screenHeight=mResources.getDisplayMetrics().heightPixels;
		// newVersion starts empty so that onResume runs the version check. Once a response fills
		// it, later resumes skip the check.
		newVersion="";
	}
	/** 安装apk**/
	private void installupdate(){
		if(updateDialog!=null && updateDialog.isShowing()){
			updateDialog.dismiss();
			mHandler.removeCallbacks(mRunnable);
			// Reposting mRunnable without delay queues navigation to login. The installer intent
			// below is started in this same call, before that queued message runs.
			mHandler.post(mRunnable);
		}
		if(debuge){
			Log.d(tag,"installupdate");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK)), 
				"application/vnd.android.package-archive");  
		startActivity(intent);
	}
	/**
	 * <br>功能简述:检查版本信息 
	 */
	private void CheckVersion(){
		// Resetting the base keeps a repeated check from appending savename a second time.
		newapkuri="http://updates.example/Version/";
		HttpRequestCmd.getHttpData(versionuri, new HttpCallback() {
			
			@Override
			public void onSucess(int statecode, String data) {
				try{
					JSONObject mJsonObject=new JSONObject(data);
					String status=mJsonObject.getString("status");
					String info=mJsonObject.getString("info");
					// Any status other than "true" leaves newVersion empty, so the next onResume
					// checks again. JSON errors are printed and the splash timer keeps running.
					if(status.equals("true")){
						JSONObject mObject=new JSONObject(info);
						newVersion=mObject.getString("version");
						versionintro=mObject.getString("title");
						String savename=mObject.getString("savename");
						newapkuri=newapkuri+savename;
						newapkuri=newapkuri.replace(" ", "");
						// Versions are compared part by part as numbers, so "1.10" is higher than "1.9".
						// Non-numeric parts throw, and no update is offered.
						String[] current=currenVersion.split("\\."), newvs=newVersion.split("\\.");
						int compare=0;
						// Missing trailing parts count as 0. For example, "1.2" against "1.2.1"
						// compares 0 with 1 in the third part, so compare becomes positive and an
						// update is offered. Equal versions leave compare at 0.
						for(int i=0;compare==0 && i<Math.max(current.length, newvs.length);i++)
							compare=Integer.compare(i<newvs.length?Integer.parseInt(newvs[i]):0, i<current.length?Integer.parseInt(current[i]):0);
						if(compare>0){
							mHandler.sendEmptyMessage(1);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFails(String data) {
				mHandler.removeCallbacks(mRunnable);
				// A failed request restarts the full three-second wait before login.
				mHandler.postDelayed(mRunnable, 3000);
			}
		});
	}

	private String currenVersion="";
	private String newVersion="";
	private String versionintro="";
	private Dialog updateDialog=null;
	private SeekBar seek_progress1=null;
	private Thread downfileThread=null;
	private String UPDATE_SERVERAPK = "facial.apk";//升级下载下来的文件名字
	private boolean debuge=true;
	private String tag="BootActivity";
	private int maxvalue=0;
	private int currenvalue=0;
	/**弹出更新对话框**/
	private void updateApk(){
		// Progress starts at 0 of 100 until the download thread learns the content length.
		maxvalue=100;
		currenvalue=0;
		updateDialog=new Dialog(this,R.style.MyDialog);
		View mView=LayoutInflater.from(this).inflate(R.layout.layout_updateapk,null);
		TextView text_version_intro=(TextView) mView.findViewById(R.id.text_version_intro);
		seek_progress1=(SeekBar) mView.findViewById(R.id.seek_progress1);
		seek_progress1.setMax(maxvalue);
		seek_progress1.setProgress(currenvalue);
		
		String currentString=mResources.getString(R.string.version_current)+currenVersion;
		String newString=mResources.getString(R.string.version_new)+newVersion;
		text_version_intro.setText(newString+"\n"+currentString+"\n\n"+versionintro);
		
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming every key, including Back, together with
				// setCanceledOnTouchOutside(false), keeps the dialog open until the handler
				// dismisses it.
				return true;
			}
		});
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the reference makes the isShowing checks in messages 3 and 4 and in
				// installupdate skip the dialog once it is gone.
				updateDialog=null;
				mHandler.removeCallbacks(upRunnable);
			}
		});
		
		// The dialog is sized to four fifths of the width and half the height, for example 864 by
		// 960 on a 1080x1920 screen.
		updateDialog.setContentView(mView, new LinearLayout.LayoutParams((screenWidth*4)/5, screenHeight/2));
		updateDialog.show();
		updateDialog.getWindow().setGravity(Gravity.CENTER);
		
		downFile(newapkuri);
	}
	public void downFile(final String url) {
		if(debuge){
			Log.d(tag,"downFile="+url);
		}
		downfileThread=new Thread(){
			@Override
			public void run() {
			mHandler.sendEmptyMessage(4);
			try {
			  HttpClient client = HttpProxy.apply(new DefaultHttpClient());
			  HttpGet get = new HttpGet(url);
			  HttpResponse response = client.execute(get);
			  HttpEntity entity = response.getEntity();
			  long length = entity.getContentLength();
			  // getContentLength is negative when the server omits the length. The maximum then
			  // falls back to 1024, so the seek bar shows full after the first 1024 bytes.
			  maxvalue=(int)length;
			  if(maxvalue<=0){
				  maxvalue=1024;
			  }
			  InputStream is = entity.getContent();
			  FileOutputStream fileOutputStream = null;
			  if(is != null) {
			    File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
			    // An existing file is replaced rather than appended to.
			    if(file.exists()){
			     file.delete();
			     file.createNewFile();
			    }
			    fileOutputStream = new FileOutputStream(file);
			    byte[] b = new byte[1024];
				    int charb = -1;
				    int count = 0;
				    while((charb = is.read(b)) != -1) {
				     fileOutputStream.write(b, 0, charb);
				     count=count+charb;
				     // This thread writes currenvalue and message 4 reads it on the main thread,
				     // so the bar shows the byte count as of the last one-second refresh.
				     currenvalue=count;
				    }
				    is.close();
			  }
			  fileOutputStream.flush();
			  if (fileOutputStream != null) {
			   fileOutputStream.close();
			  }
			  
			  File apkFile = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
			  // Only a package whose name and signing certificates match this app's goes to the
			  // installer. Anything else is deleted and reported through message 3.
			  if(hasMatchingSignature(apkFile)){
				  mHandler.sendEmptyMessage(2);
			  }else{
				  apkFile.delete();
				  mHandler.sendEmptyMessage(3);
			  }
			 } catch (Exception e) {
				 e.printStackTrace();
				 mHandler.sendEmptyMessage(3);
			 }
			 
			 downfileThread.interrupt();
			 downfileThread=null;
			}
			};
			downfileThread.start();
			
	}


	/**下载的apk须与当前应用包名及签名一致**/
	private boolean hasMatchingSignature(File apk) {
		try{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			if(!getPackageName().equals(archive.packageName)){
				return false;
			}
			// Arrays.equals compares the signatures element by element in order, so both sides
			// must hold the same certificates in the same sequence.
			return Arrays.equals(archive.signatures, installed.signatures);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**获取当前apk版本**/
	private String getVersionName() {
		// "0" is returned when the package lookup throws.
		String version="0";
		try{
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Each resume restarts the three-second splash timer, so coming back from the background
		// shows the full splash again before login.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 3000);
		if(newVersion.equals("")){
			CheckVersion();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both callbacks stops the pending navigation and the progress loop once the
		// activity is gone.
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(upRunnable);
		try{
			if(downfileThread!=null){
				downfileThread.interrupt();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
