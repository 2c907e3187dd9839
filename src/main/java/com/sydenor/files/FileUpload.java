package com.sydenor.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydenor.facial.R;
import com.sydenor.httpinterface.HttpProxy;
import com.sydenor.myselfview.RoundProgress;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FileUpload {
	public static List<FileUnit> mFileUnits=new ArrayList<FileUnit>();
	private Context mContext=null;
	private Intent mIntent=null;
	public static final String action_start_upload_file="action_start_upload_file";
	private int progressvalue=0;
	private int bytenumber=0;
	private int speed=0;
	private long seconds=1;
	private boolean debuge=true;
	private String tag="FileUpload";
	Dialog mDialog=null;
	private Resources mResources=null;
	private View uploadView =null;
	private RoundProgress mRoundProgress=null;
	private int fileposition=0;
	
	public FileUpload(Context mContext) {
		this.mContext=mContext;
		mResources=mContext.getResources();
	}
	
	public void StartUpload(){
		seconds=1;
		speed=0;
		bytenumber=0;
		progressvalue=0;
		fileposition=0;
		
		if (mFileUnits.size()==0) {
			Toast.makeText(mContext, mResources.getString(R.string.please_upload_file), Toast.LENGTH_SHORT).show();
		}else {
			ShowProgress();
			mIntent=new Intent();
			mIntent.setAction(action_start_upload_file);
			mContext.sendBroadcast(mIntent);
		}
	}
	
	private void ShowProgress() {
		if (mDialog==null) {
			mDialog=new Dialog(mContext, R.style.MyDialog);
			uploadView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_upload, null);
			mRoundProgress=(RoundProgress) uploadView.findViewById(R.id.roundprogress_upload);
			progressvalue=0;
			mRoundProgress.setCurrentNumber(progressvalue, 0);
			mRoundProgress.setNetWorkSpeed(bytenumber);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mHandler.removeCallbacks(mRunnable);
					mIntent=new Intent();
					mIntent.setAction("action_show_window_upload");
					mContext.sendBroadcast(mIntent);
					
					mIntent=new Intent();
					mIntent.setAction("action_change_video_and_photo");
					mContext.sendBroadcast(mIntent);
					
					mDialog=null;
				}
			});
			
			mDialog.addContentView(uploadView, new RelativeLayout.LayoutParams(mResources.getDisplayMetrics().widthPixels,
					mResources.getDisplayMetrics().heightPixels));
			mDialog.show();
			mDialog.getWindow().setGravity(Gravity.CENTER);
			mHandler.sendEmptyMessage(2);
		}
	}
	
	// 0: refresh the progress view, 1: upload finished or failed, 2: upload the current file
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				speed = (int) (bytenumber / 8 / seconds);
				if (progressvalue <= 0) {
					progressvalue = 1;
				}
				if (speed == 0) {
					speed = 1;
				}
				mRoundProgress.setFilePostion((fileposition + 1) + "/"
						+ mFileUnits.size());
				mRoundProgress.setCurrentNumber(progressvalue, 100);
				mRoundProgress.setNetWorkSpeed(bytenumber);
				seconds++;
				if (debuge) {
					Log.d(tag, "btnumber=" + bytenumber + "**seconds=" + seconds
							 + "**progressvalue=" + progressvalue +"**totalSize=");
				}
				break;
			case 1:
				if (debuge) {
					Log.d(tag, "btnumber=" + bytenumber + "~~~~sendhandler1*****fileposition=" + fileposition);
				}
				mHandler.removeCallbacks(mRunnable);
				if (mDialog!=null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 2:
				if (fileposition < mFileUnits.size()) {
					uploadFile(mFileUnits.get(fileposition));
				}
				break;
			}
		};
	};
	
	Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};
	private String upload_url = "";
	
	public void uploadFile(final FileUnit mFileUnit) {
		try {
			firstprogress = true;
			File file = new File(mFileUnit.path);
			if (debuge) {
				Log.d(tag, "~~~~~~~~~path=" + mFileUnit.path);
			}
			if (!file.exists() || (file.length() <= 0)) {
				mIntent = new Intent();
				mIntent.putExtra("data", "file  not exsit");
				mIntent.setAction("action_my_photo_upload_fail");
				mHandler.sendEmptyMessage(1);
				mContext.sendBroadcast(mIntent);

			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				HttpProxy.apply(client.getHttpClient());
				RequestParams params = new RequestParams();
				if (mFileUnit.isvideo) {
					params.put("video", file);
					upload_url = "http://203.0.113.252/api.php/Resource/uploads/"
							+ StaticData.wifimac + "/f/v";
				} else {
					params.put("img", file);
					upload_url = "http://203.0.113.252/api.php/Resource/uploads/"
							+ StaticData.wifimac + "/f/p";
				}
				if (debuge) {
					Log.d(tag, "~~~~~~~~~upload_url=" + upload_url);
				}
				client.post(upload_url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						progressvalue = (int) (((double) bytesWritten / totalSize) * 100.0);
						bytenumber = bytesWritten;
						if (firstprogress) {
							mHandler.sendEmptyMessage(0);
							firstprogress = false;
						}
					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
						if (debuge) {
							Log.d(tag, "~~~~~~~onRetry~~~~~~~~");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.removeCallbacks(mRunnable);
						if (debuge) {
							Log.d(tag, "~~~~~~~onFailure~~~~~~~~" + "url="
									+ upload_url);
						}
						try {
							String result = responseBody == null ? "" : new String(responseBody, "utf-8");
							mIntent = new Intent();
							mIntent.putExtra("data", result);
							mIntent.setAction("action_my_photo_upload_fail");
							mContext.sendBroadcast(mIntent);
							mHandler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (debuge) {
							Log.d(tag, "~~~~~~~onSuccess~~~~~~~~");
						}
						mHandler.removeCallbacks(mRunnable);
						try {
							String result = new String(responseBody, "UTF-8");
							if (debuge) {
								Log.d(tag, "~~~~uploadfile~~~onSuccess~~~~~~~~result"
										+ result);
							}
							JSONObject mObject = new JSONObject(result);
							if (mObject.getString("status").equals("true")) {
								if (fileposition == mFileUnits.size() - 1) {
									mIntent = new Intent();
									mIntent.setAction("action_get_latest_data");
									if (mFileUnit.isvideo) {
										mIntent.putExtra("mode", 1);
									} else {
										mIntent.putExtra("mode", 0);
									}
									mContext.sendBroadcast(mIntent);
									mHandler.sendEmptyMessage(1);
								} else {
									fileposition++;
									mHandler.sendEmptyMessage(2);
								}

							} else {
								mIntent = new Intent();
								mIntent.putExtra("data", result);
								mIntent.setAction("action_my_photo_upload_fail");
								mContext.sendBroadcast(mIntent);
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mIntent = new Intent();
							mIntent.putExtra("data", e.getMessage());
							mIntent.setAction("action_my_photo_upload_fail");
							mContext.sendBroadcast(mIntent);
							mHandler.sendEmptyMessage(1);
						}

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIntent = new Intent();
			mIntent.putExtra("data", e.getMessage());
			mIntent.setAction("action_my_photo_upload_fail");
			mContext.sendBroadcast(mIntent);
			mHandler.sendEmptyMessage(1);
		}
	}
	
	private boolean firstprogress=false;
}
