/*
 * Runs a capture screen over a CameraTaking view that switches between photo mode and video mode,
 * where an empty picture or recorder path means nothing has been captured yet. In photo mode a
 * picture is taken when the shutter is released; in video mode recording lasts while the shutter
 * is held. A Handler and Runnable form a once-per-second loop that updates the elapsed time while
 * recording. After every touch, click, timer tick or picture-success broadcast, ChangeLayout
 * rebuilds the controls from camera_mode and CameraTaking's path and recording state. Confirm puts
 * the captured file into FileUpload's shared list, starts the upload and closes the screen.
 */
package com.sydenor.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.classdata.FileInfoData;
import com.sydenor.facial.R;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.files.MyDateFormat;
import com.sydenor.imagescan.MyLoaderPhoto;
import com.sydenor.mview.CameraTaking;
import com.sydenor.staticdata.StaticData;

@SuppressLint("HandlerLeak")
public class CameraActivity2 extends Activity {
	private int camera_mode = 0;//0拍照，1摄像
	private ImageView imageview_back = null;
	
	private TextView text_confirm = null;
	private String tag = "CameraSelectActivity";
	private boolean debuge = true;
	
	private String photopath = "";
	
	private TextView text_linear= null;
	private ImageView image_take= null;
	/**
	 * Target size for the video thumbnail; the height is 5/12 of the screen height, so a
	 * 1920-pixel-tall screen gives 800 and a 1080-pixel-wide screen gives 1080.
	 */
	private int photowidth = 0;
	private int photoheight = 0;
	private boolean openPreview = false;
	
	
	/**
	 * Wall-clock millis when the current recording began, set on ACTION_DOWN; elapsed time is
	 * measured from it.
	 */
	private long time = 0;
	private ImageView image_photo = null;
	private TextView text_time = null;
	private ImageView bit1 = null;
	private ImageView bit2 = null;
	private TextView left1 = null;
	private TextView left2 = null;
	private TextView right1 = null;
	private TextView right2 = null;
	
	private LinearLayout linear_photo = null;
	private LinearLayout linear_video = null;
	private TextView text_camera_photo = null;
	private TextView text_camera_video = null;
	
	private TextView text_backorcancle = null;
	
	private CameraTaking mCameraTaking = null;
	private ImageView image_lens = null;
	
	/**
	 * Redraws the controls when the action_take_picture_success broadcast arrives, so the preview
	 * and confirm button appear once a picture is reported.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_take_picture_success")) {
				ChangeLayout();
			}
		}
	};
	
	private ImageView image_show = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.layout_camera);
		mCameraTaking = (CameraTaking)findViewById(R.id.cameratking);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Integer arithmetic multiplies before dividing, so 1920 * 5 / 12 gives exactly 800
		// without early truncation.
		photoheight = metrics.heightPixels * 5 / 12;
		photowidth = metrics.widthPixels;
		
		image_lens = (ImageView) findViewById(R.id.image_lens);
		image_lens.setOnClickListener(mClickListener);
		imageview_back = (ImageView)findViewById(R.id.imageview_back);
		text_confirm = (TextView)findViewById(R.id.text_confirm);
		imageview_back.setOnClickListener(mClickListener);
		text_confirm.setOnClickListener(mClickListener);
		
		linear_photo = (LinearLayout)findViewById(R.id.linear_camera);
		linear_video = (LinearLayout)findViewById(R.id.linear_video);
		linear_photo.setOnClickListener(mClickListener);
		linear_video.setOnClickListener(mClickListener);
		image_photo = (ImageView)findViewById(R.id.image_photo);
		image_photo.setOnClickListener(mClickListener);
		
		
		
		text_time = (TextView)findViewById(R.id.text_time);
		bit1 = (ImageView) findViewById(R.id.bit1);
		bit2 = (ImageView) findViewById(R.id.bit2);
		
		left1 = (TextView) findViewById(R.id.text_left1);
		left2 = (TextView) findViewById(R.id.text_left2);
		right1 = (TextView) findViewById(R.id.text_right1);
		right2 = (TextView) findViewById(R.id.text_right2);
		
		text_camera_photo = (TextView)findViewById(R.id.text_camera_photo);
		text_camera_video = (TextView)findViewById(R.id.text_camera_video);
		linear_photo.setOnClickListener(mClickListener);
		linear_video.setOnClickListener(mClickListener);
		
		text_linear = (TextView)findViewById(R.id.text_linear);
		image_take = (ImageView)findViewById(R.id.image_take);
		image_take.setOnTouchListener(mOnTouchListener);
		image_show = (ImageView)findViewById(R.id.image_show);
		// Shows zero elapsed time before any recording starts.
		text_time.setText(MyDateFormat.getTime((int)time));
		text_backorcancle = (TextView)findViewById(R.id.text_backorcancle);
		text_backorcancle.setOnClickListener(mClickListener);
		ChangeLayout();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_take_picture_success");
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		registerReceiver(mBroadcastReceiver, mFilter);
		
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recorder is stopped before the camera is closed, and the timer callbacks and queued
		// ticks are removed so no tick touches views after destruction.
		mCameraTaking.stopRecorder();
		mCameraTaking.closeCamera();
		unregisterReceiver(mBroadcastReceiver);
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeMessages(1);
	}
	
	/**
	 * Posts message 1 rather than touching views directly; handleMessage reposts this runnable,
	 * which keeps the timer loop running.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Elapsed millis since recording began, e.g. a start 3500 ms ago gives 3500,
				// passed to MyDateFormat for display.
				int times = (int)(System.currentTimeMillis() - time);
				if(debuge)Log.d(tag,"+mOnTouchListener+times="+times);
				text_time.setText(MyDateFormat.getTime(times));
				ChangeLayout();
				// Removing any pending runnable before reposting keeps a single tick in the queue
				// even if message 1 arrives twice.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Returns true for every event so the view keeps receiving the gesture; without consuming
	 * ACTION_DOWN the ACTION_UP that takes the picture or stops recording would not arrive.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(debuge)Log.d(tag,"+++++++++++mOnTouchListener++++++++++action="+event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://按下
				if(debuge)Log.d(tag,"+++++++++++ACTION_DOWN++++++++++");
				// Recording starts on press only when no clip exists yet; the first tick is sent
				// immediately and then repeats every second.
				if(camera_mode == 1){
					if(mCameraTaking.getRecorderPath().equals("")){
						mCameraTaking.startRecord();
						time = System.currentTimeMillis();
						mHandler.sendEmptyMessage(1);
					}
				}
				break;
			case MotionEvent.ACTION_UP://松开
				if(debuge)Log.d(tag,"+++++++++++ACTION_UP++++++++++");
				// A picture is taken on release only if none is held, so repeated taps do not
				// overwrite an unconfirmed photo.
				if(camera_mode == 0){
					if(mCameraTaking.getPicturePath().equals("")){
						mCameraTaking.takePicture();
					}
				}else{
					// Stops only while recording, then clears the timer so text_time keeps the
					// final duration.
					if(mCameraTaking.getRecorderStatus()){
						mCameraTaking.stopRecord();
						mHandler.removeCallbacks(mRunnable);
						mHandler.removeMessages(1);
					}
				}
				break;
			default:
				break;
			}
			// Relayout runs for every touch event, including moves.
			ChangeLayout();
			return true;
		}
	};
	
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_confirm: {
				// Clearing the shared static list first means only this one capture is queued for
				// upload.
				FileUpload.mFileUnits.clear();
				FileUnit mFileUnit = new FileUnit();
				if(camera_mode == 0){
					mFileUnit.path = mCameraTaking.getPicturePath();
					mFileUnit.size = FileInfoData.getFilesize(mCameraTaking.getPicturePath());
				}else{
					mFileUnit.path = mCameraTaking.getRecorderPath();
					mFileUnit.isvideo = true;
					mFileUnit.size = FileInfoData.getFilesize(mCameraTaking.getRecorderPath());
				}
				
				
				FileUpload.mFileUnits.add(mFileUnit);
				StaticData.mFileUpload.StartUpload();
				
				finish();
				break;
			}
			
			// With nothing captured in the current mode this closes the screen; otherwise it
			// discards the capture and stays open for a retake.
			case R.id.imageview_back:
				switch (camera_mode) {
				case 0:
					if(mCameraTaking.getPicturePath().equals("")){
						finish();
					}else{
						mCameraTaking.deletePicture();
					}
					break;

				case 1:
					if(mCameraTaking.getRecorderPath().equals("")){
						finish();
					}else{
						mCameraTaking.deleteVideo();
					}
					break;
				}
				break;
			// Same behaviour as the back arrow; ChangeLayout labels this control back or cancel to
			// match.
			case R.id.text_backorcancle:
				
				switch (camera_mode) {
				case 0:
					if(mCameraTaking.getPicturePath().equals("")){
						finish();
					}else{
						mCameraTaking.deletePicture();
					}
					break;
				case 1:
					if(mCameraTaking.getRecorderPath().equals("")){
						finish();
					}else{
						mCameraTaking.deleteVideo();
					}
					break;
				}
				break;
			// Switching modes restarts the preview only if the new mode has nothing captured; a
			// capture in the other mode is kept.
			case R.id.linear_camera:
				camera_mode = 0;
				if(mCameraTaking.getPicturePath().equals("")){
					mCameraTaking.restartPreview();
				}
				break;
			case R.id.linear_video:
				camera_mode = 1;
				if(mCameraTaking.getRecorderPath().equals("")){
					mCameraTaking.restartPreview();
				}
				
				break;

			// Discards both any picture and any video, then closes.
			case R.id.image_photo:
				mCameraTaking.deletePicture();
				mCameraTaking.deleteVideo();
				finish();
				break;

			default:
				break;
			}
			ChangeLayout();
		}
	};
	
	boolean isPreview = true;


	
	
	
	

	String TAG = "MainActivity";
	
	private int mode_record = 0;

	
	/**
	 * Every mode-dependent widget is first reset to hidden and the labels to their defaults, then
	 * only the current mode's widgets are shown. Without the reset, widgets from the previous mode
	 * or state would stay visible.
	 */
	private void ChangeLayout(){
		bit1.setVisibility(View.INVISIBLE);
		bit2.setVisibility(View.INVISIBLE);
		left1.setVisibility(View.GONE);
		left2.setVisibility(View.GONE);
		right1.setVisibility(View.GONE);
		right2.setVisibility(View.GONE);
		text_linear.setVisibility(View.INVISIBLE);
		text_camera_photo.setTextColor(getResources().getColor(R.color.txt_topcolor1));
		text_camera_video.setTextColor(getResources().getColor(R.color.txt_topcolor1));
		text_confirm.setVisibility(View.GONE);
		image_show.setVisibility(View.GONE);
		text_time.setVisibility(View.GONE);
		image_lens.setVisibility(View.GONE);
		
		text_backorcancle.setText(getResources().getString(R.string.bnt_back));
		
		switch (camera_mode) {
		case 0://拍照
			left1.setVisibility(View.VISIBLE);
			right1.setVisibility(View.VISIBLE);
			bit1.setVisibility(View.VISIBLE);
			text_camera_photo.setTextColor(getResources().getColor(R.color.color_foucus));
			// The lens control is shown only before a picture exists.
			if(mCameraTaking.getPicturePath().equals("")){
				image_lens.setVisibility(View.VISIBLE);
			}
			if(!mCameraTaking.getPicturePath().equals("")){//已经拍照
				text_confirm.setVisibility(View.VISIBLE);
				image_show.setVisibility(View.VISIBLE);
				// Null options decode the saved picture at full resolution for the preview.
				Bitmap mBitmap = BitmapFactory.decodeFile(mCameraTaking.getPicturePath(), null);
				image_show.setImageBitmap(mBitmap);
				
				text_backorcancle.setText(getResources().getString(R.string.bnt_cancle));
			}
			break;
	
		case 1://录像
			left2.setVisibility(View.VISIBLE);
			right2.setVisibility(View.VISIBLE);
			bit2.setVisibility(View.VISIBLE);
			image_show.setVisibility(View.GONE);
			
			// The lens control is shown only before recording has produced a path.
			if(mCameraTaking.getRecorderPath().equals("")){
				image_lens.setVisibility(View.VISIBLE);
			}
			
			text_camera_video.setTextColor(getResources().getColor(R.color.color_foucus));
			// Confirm and the thumbnail appear only when a clip exists and recording has stopped,
			// so they stay hidden during recording.
			if(!mCameraTaking.getRecorderPath().equals("") && !mCameraTaking.getRecorderStatus()){
				text_confirm.setVisibility(View.VISIBLE);
				image_show.setVisibility(View.VISIBLE);
				image_show.setImageBitmap(MyLoaderPhoto.getVideoBitmap(mCameraTaking.getRecorderPath(), photowidth, photoheight));
			}
			// The timer is visible from the moment recording creates a path, including while
			// recording is still in progress.
			if(!mCameraTaking.getRecorderPath().equals("")){
				text_time.setVisibility(View.VISIBLE);
			}
			// The back label changes to cancel only after recording stops with a saved clip.
			if(!mCameraTaking.getRecorderStatus() && !mCameraTaking.getRecorderPath().equals("")){
				text_backorcancle.setText(getResources().getString(R.string.bnt_cancle));
			}
			break;
		}
			
	}
}
