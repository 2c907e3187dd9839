/*
 * Shows a full-screen dialog for picking a local photo or video, previewing it and uploading it,
 * and reflects upload progress that arrives as broadcasts. The constructor registers a receiver
 * for progress, completion, failure and direct-upload actions, and onDestroy must be called later
 * to unregister it. ShowUploadLayout builds the dialog and its views. ChangeFileNumber then scans
 * images on a background thread and videos synchronously to fill the grids. layout_showmode (0
 * photo, 1 video) and image_mode (0 album grid, 1 folder contents) decide which panel
 * ChangeLayoutShow reveals. isupload is set when an upload starts and cleared by the completion or
 * failure broadcasts.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.dataclass.LocalPhoto;
import com.sydenor.dataclass.LocalVideo;
import com.sydenor.imagescan.ChildAdapter;
import com.sydenor.imagescan.GroupAdapter;
import com.sydenor.imagescan.ImageBean;
import com.sydenor.myselfview.RoundProgressBar;
import com.sydenor.photos.PhotoStyle;
import com.sydenor.staticdata.HttpUpLoadFile;
import com.sydenor.staticdata.StaticData;
import com.sydenor.staticdata.UploadFile;
import com.sydenor.videoscan.VideoAdapter;
import com.sydenor.videoscan.VideoInfo;
import com.sydenor.videoscan.VideoScan;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The handlers here are anonymous inner classes holding this instance, so the lint checks for that
 * and for toasts are silenced.
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class DialogShow {

	// Other components broadcast these actions to make the dialog upload the default photo or
	// video path at once, through nowupload.
	public final static String action_upload_photo = "action_upload_photo";
	public final static String action_upload_video = "action_upload_video";

	private Context mContext = null;

	private Dialog mDialog = null;

	private ImageView bnt_photo = null;
	private ImageView bnt_video = null;
	private ImageView bnt_video2 = null;
	private View uploadView = null;

	/**
	 * 0表示照片 1表示视频
	 */
	private int layout_showmode = 0;
	/**
	 * 0表示显示相册 1表示显示子目录
	 */
	private int image_mode = 0;

	private UploadFile mUploadFile = null;

	private LinearLayout layout_select_file = null;

	private LinearLayout include_preview = null;

	// Gates the debug logging in UpLoadFiles and in both comparators.
	private boolean debuge = true;
	private String tag = "DialogShow";

	private ImageView bnt_camera = null;

	// Reused for each outgoing broadcast and replaced every time one is sent.
	private Intent mIntent = null;

	private RelativeLayout include_getimages = null;
	private RelativeLayout include_getimagesgroup = null;
	private RelativeLayout include_video = null;
	private ImageView image_backimagegroup = null;

	// Registered without a handler, so onReceive runs on the main thread and can touch views
	// directly.
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_upload_progress")) {

				int speed = intent.getIntExtra("speed", 0);
				int value = intent.getIntExtra("value", 0);
				// Non-positive progress is drawn as 1 and a zero speed is shown as 1B/S.
				value = value <= 0 ? 1 : value;// 当小于等于0时
				speed = speed == 0 ? 1 : speed;// 当为等于0时
				mRoundProgressBar.setProgress(value);
				if (mDialog != null) {
					// Integer division picks the unit: 2,500,000 gives 2M/S in green, 5,000 gives
					// 4KB/S in blue, 800 gives 800B/S in white.
					if (speed > 1024 * 1024) {
						text_network.setText((speed / (1024 * 1024)) + "M/S");
						text_network.setTextColor(Color.GREEN);
					} else if (speed > 1024) {
						text_network.setText((speed / 1024) + "KB/S");
						text_network.setTextColor(Color.BLUE);
					} else {
						text_network.setText(speed + "B/S");
						text_network.setTextColor(Color.WHITE);
					}

				}
			}

			// Photo done: frees isupload for the next upload, returns the dialog to the selection
			// screen and resets the bar. The action_gettime_axle broadcast is sent even when no
			// dialog is showing.
			if (action.equals("action_my_photo_upload_complete")) {
				isupload = false;
				if (mDialog != null && mDialog.isShowing()) {
					layout_select_file.setVisibility(View.VISIBLE);
					include_preview.setVisibility(View.GONE);
					text_network.setVisibility(View.GONE);
					mRoundProgressBar.setVisibility(View.GONE);
					MainLayout_main.photoEnd = false;
					mRoundProgressBar.setProgress(0);

				}
				// 更新时间轴
				mIntent = new Intent();
				mIntent.setAction("action_gettime_axle");
				mContext.sendBroadcast(mIntent);
			}

			// Video done: the same reset as for photos, without the follow-up broadcast.
			if (action.equals("action_my_video_upload_complete")) {
				isupload = false;
				if (mDialog != null && mDialog.isShowing()) {
					layout_select_file.setVisibility(View.VISIBLE);
					include_preview.setVisibility(View.GONE);
					text_network.setVisibility(View.GONE);
					mRoundProgressBar.setVisibility(View.GONE);
					MainLayout_main.videoEnd = false;
					mRoundProgressBar.setProgress(0);
				}
			}

			if (action.equals(action_upload_photo)) {

				layout_select_file.setVisibility(View.GONE);
				include_preview.setVisibility(View.VISIBLE);
				text_network.setVisibility(View.VISIBLE);
				mRoundProgressBar.setVisibility(View.VISIBLE);
				// isupload is cleared before nowupload, so its guard lets this upload start even
				// if an earlier one was still marked as running.
				isupload = false;

				layout_showmode = 0;
				nowupload();
			}
			if (action.equals(action_upload_video)) {

				layout_select_file.setVisibility(View.GONE);
				include_preview.setVisibility(View.VISIBLE);
				// The speed text and progress ring are left as they are here; nowupload makes them
				// visible when it starts the upload.
				isupload = false;

				layout_showmode = 1;
				nowupload();
			}
			// Failure: shows the server's datas extra in a toast, returns to the selection screen
			// and allows a new upload.
			if (action.equals("action_upload_fail")) {
				String datas = intent.getStringExtra("datas");
				Log.e(tag, "upload fail datas=" + datas);
				Toast.makeText(
						mContext,
						mContext.getResources().getString(R.string.upload_fail)
								+ ":" + datas, 10000).show();

				layout_select_file.setVisibility(View.VISIBLE);
				include_preview.setVisibility(View.GONE);
				isupload = false;
				if (mDialog != null && mDialog.isShowing()) {
					mRoundProgressBar.setProgress(0);
				}
			}
		}
	};

	private int serachstatus = 0;

	// True from the start of an upload until a completion or failure broadcast; it blocks confirm,
	// back and nowupload meanwhile.
	private boolean isupload = false;

	private ImageView image_photo = null;

	// File last tapped in the image or video grid; bnt_confirm uploads it.
	private String path = "";

	private RoundProgressBar mRoundProgressBar = null;
	private TextView text_network = null;

	private ImageView bnt_back = null;
	private Button bnt_confirm = null;

	private ProgressDialog mProgressDialog;
	private List<String> mChildList;
	private ChildAdapter mChildAdapter;

	private GroupAdapter adapter;

	private GridView mGroupGridView;

	private GridView mChildGridView;

	private GridView videoGridView = null;

	// Shared by several buttons and dispatched on view id. Back from a folder resets image_mode,
	// the tabs set layout_showmode, and the camera and video buttons only broadcast requests.
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_backimagegroup:
				image_mode = 0;
				ChangeLayoutShow();
				break;
			case R.id.bnt_photo:
				layout_showmode = 0;
				ChangeLayoutShow();
				break;
			case R.id.bnt_video:
				layout_showmode = 1;
				ChangeLayoutShow();
				break;
			case R.id.bnt_camera:
				mIntent = new Intent();
				mIntent.setAction("main_3_action_open_camera");
				mContext.sendBroadcast(mIntent);
				break;
			case R.id.bnt_video2:
				mIntent = new Intent();
				mIntent.setAction("main_3_action_open_video");
				mContext.sendBroadcast(mIntent);
				break;

			default:
				break;
			}

		}
	};

	// Uploads the default photo or video path. The thumbnail is taken at a fifth of the screen and
	// scaled to full width and 80% height: on 1080x1920 it is 216x384, shown as 1080x1536.
	// ChangeFileNumber then rescans and resets to the album view before the upload starts.
	private void nowupload() {
		switch (layout_showmode) {
		case 0:
			image_photo
					.setImageBitmap(PhotoStyle.resizeImage(
							LocalPhoto.getImageThumbnail(
									StaticData.defualt_photo_path,
									StaticData.screenwidth / 5,
									StaticData.screenheight / 5),
							StaticData.screenwidth,
							StaticData.screenheight * 8 / 10));

			break;
		case 1:
			image_photo
					.setImageBitmap(PhotoStyle.resizeImage(
							LocalVideo.getVideoThumbnail(
									StaticData.defualt_video_path,
									StaticData.screenwidth / 5,
									StaticData.screenheight / 5,
									Images.Thumbnails.MICRO_KIND),
							StaticData.screenwidth,
							StaticData.screenheight * 8 / 10));

			break;
		default:
			break;
		}

		ChangeFileNumber();
		if (!isupload) {
			switch (layout_showmode) {
			case 0:
				UpLoadFiles(StaticData.defualt_photo_path,
						"http://203.0.113.10/api.php/Resource/uploads/"
								+ StaticData.wifimac + "/f/p");

				break;
			case 1:
				UpLoadFiles(StaticData.defualt_video_path,
						"http://203.0.113.10/api.php/Resource/uVideo/"
								+ StaticData.wifimac + "/f/v");

				break;
			default:
				break;
			}

			text_network.setVisibility(View.VISIBLE);
			mRoundProgressBar.setVisibility(View.VISIBLE);
			isupload = true;

			// Resets the baseline that showNetSpeed measures against. The ticker is removed before
			// it is reposted, so only one chain of delayed posts runs.
			lastTimeStamp = 0l;
			lastTotalRxBytes = 0l;
			mHandler.removeCallbacks(mRunnable);
			mHandler.sendEmptyMessage(4);
			mHandler.postDelayed(mRunnable, 1000);

		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.isupload), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 显示文件选项
	 * 
	 */
	public void ShowUploadLayout() {

		// A null photo directory is taken as no storage; the dialog is not built.
		if (StaticData.getPhotoDirPath() == null) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.not_sdcard), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Built only when no dialog exists; a call while one exists does nothing. The dismiss
		// listener clears mDialog, so the next call rebuilds from scratch.
		if (mDialog == null) {

			layout_showmode = 0;
			image_mode = 0;
			mDialog = new Dialog(mContext, R.style.MyDialog);
			uploadView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_main_3_file_list, null);

			bnt_photo = (ImageView) uploadView.findViewById(R.id.bnt_photo);

			bnt_video = (ImageView) uploadView.findViewById(R.id.bnt_video);

			bnt_video2 = (ImageView) uploadView.findViewById(R.id.bnt_video2);
			bnt_video2.setOnClickListener(mClickListener);

			// include

			include_getimages = (RelativeLayout) uploadView
					.findViewById(R.id.include_getimages);
			include_getimagesgroup = (RelativeLayout) uploadView
					.findViewById(R.id.include_getimagesgroup);
			include_video = (RelativeLayout) uploadView
					.findViewById(R.id.include_video);

			mGroupGridView = (GridView) uploadView.findViewById(R.id.main_grid);
			mChildGridView = (GridView) uploadView
					.findViewById(R.id.child_grid);

			videoGridView = (GridView) uploadView.findViewById(R.id.video_grid);

			// 选择文件
			layout_select_file = (LinearLayout) uploadView
					.findViewById(R.id.layout_select_file);
			// 预览
			include_preview = (LinearLayout) uploadView
					.findViewById(R.id.include_preview);

			// Every new dialog opens on the file-selection screen, with the preview hidden.
			layout_select_file.setVisibility(View.VISIBLE);
			include_preview.setVisibility(View.GONE);
			// 这些都是事件
			bnt_photo.setOnClickListener(mClickListener);
			bnt_video.setOnClickListener(mClickListener);

			image_backimagegroup = (ImageView) uploadView
					.findViewById(R.id.image_backimagegroup);
			image_backimagegroup.setOnClickListener(mClickListener);

			bnt_camera = (ImageView) uploadView.findViewById(R.id.bnt_camera);
			bnt_camera.setOnClickListener(mClickListener);

			bnt_back = (ImageView) uploadView.findViewById(R.id.bnt_back);

			bnt_confirm = (Button) uploadView.findViewById(R.id.bnt_confirm);

			image_photo = (ImageView) uploadView.findViewById(R.id.image_photo);

			mRoundProgressBar = (RoundProgressBar) uploadView
					.findViewById(R.id.roundprogressbar);
			text_network = (TextView) uploadView
					.findViewById(R.id.text_networspeed);
			// The range 0 to 100 matches the value extra of the progress broadcast.
			mRoundProgressBar.setMax(100);
			mRoundProgressBar.setProgress(0);
			text_network.setVisibility(View.GONE);
			mRoundProgressBar.setVisibility(View.GONE);

			// Leaving the preview is refused while an upload runs.
			bnt_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isupload) {
						layout_select_file.setVisibility(View.VISIBLE);
						include_preview.setVisibility(View.GONE);
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.isupload), Toast.LENGTH_SHORT).show();
					}

				}
			});
			// Uploads the path chosen in a grid. layout_showmode picks the f/p or f/v endpoint
			// suffix and is passed on as the upload type.
			bnt_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isupload) {

						switch (layout_showmode) {
						case 0:
							UpLoadFiles(
									path,
									"http://203.0.113.10/api.php/Resource/uploads/"
											+ StaticData.wifimac + "/f/p");
							break;
						case 1:
							UpLoadFiles(
									path,
									"http://203.0.113.10/api.php/Resource/uploads/"
											+ StaticData.wifimac + "/f/v");
							break;
						default:
							break;
						}

						text_network.setVisibility(View.VISIBLE);
						mRoundProgressBar.setVisibility(View.VISIBLE);
						isupload = true;

						lastTimeStamp = 0l;
						lastTotalRxBytes = 0l;
						mHandler.removeCallbacks(mRunnable);
						mHandler.sendEmptyMessage(4);
						mHandler.postDelayed(mRunnable, 1000);

					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.isupload), Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Clearing mDialog makes the receiver's dialog checks fail and lets ShowUploadLayout
			// rebuild; the speed ticker is also stopped.
			mDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
					mHandler.removeCallbacks(mRunnable);

				}
			});

			// Back only sets the static UploadFile.isupload flag. Returning false lets the dialog
			// still handle the key as usual.
			mDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回按钮事件
						UploadFile.isupload = true;
					}

					return false;
				}
			});

			mDialog.setContentView(
					uploadView,
					new LinearLayout.LayoutParams(StaticData.screenwidth,
							StaticData.screenheight));
			mDialog.show();
			mDialog.getWindow().setGravity(Gravity.CENTER);

			// Runs after every view field is assigned, because the scan and ChangeLayoutShow use
			// them.
			ChangeFileNumber();

			// position indexes list, which subGroupOfImage builds from the last scan.
			mGroupGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					image_mode = 1;
					ChangeLayoutShow();
					ChangePhotoChild(position);

				}
			});

			// A video tap is acted on only when StaticData.WifiStateHint returns true; the path
			// then comes from mVideoInfos at the same position.
			videoGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (StaticData.WifiStateHint(mContext)) {
						// 进度条清零
						mRoundProgressBar.setProgress(0);
						path = mVideoInfos.get(position).filePath;
						layout_select_file.setVisibility(View.GONE);
						include_preview.setVisibility(View.VISIBLE);

						image_photo.setImageBitmap(PhotoStyle
								.resizeImage(
										LocalVideo
												.getVideoThumbnail(
														path,
														StaticData.screenwidth / 5,
														StaticData.screenheight / 5,
														Images.Thumbnails.MICRO_KIND),
										StaticData.screenwidth,
										StaticData.screenheight * 8 / 10));

					}

				}
			});

		}

		
	}


	// Hides all three panels, then shows one: mode 0 with image_mode 0 shows albums, mode 0 with
	// image_mode 1 shows folder images, and mode 1 shows videos.
	private void ChangeLayoutShow() {
		include_video.setVisibility(View.GONE);
		include_getimagesgroup.setVisibility(View.GONE);
		include_getimages.setVisibility(View.GONE);

		switch (layout_showmode) {
		case 0:
			switch (image_mode) {
			case 0:
				include_getimagesgroup.setVisibility(View.VISIBLE);
				break;
			case 1:
				include_getimages.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		case 1:
			include_video.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 * @param url
	 */
	private void UpLoadFiles(String path, String url) {
		if (debuge)
			Log.d("path", "****url=" + url);

		// A new HttpUpLoadFile is made per call. Any exception from uploadFile is printed and not
		// passed to the caller.
		HttpUpLoadFile mHttpUpLoadFile = new HttpUpLoadFile(mContext);
		try {
			mHttpUpLoadFile.uploadFile(path, url, layout_showmode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private long lastTotalRxBytes = 0l;
	private long lastTimeStamp = 0l;
	// Works in KB: 300 KB received over 2000 ms gives 300*1000/2000 = 150, sent as "150.0kb/s" in
	// message 100. The long division finishes before conversion to float.
	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		float speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		Message msg = mHandler.obtainMessage();
		msg.what = 100;
		msg.obj = String.valueOf(speed) + "kb/s";
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取下载的总流量,单位KB
	 * 
	 * @return
	 */
	public long getTotalRxBytes() {
		// TrafficStats counts received bytes since boot; dividing by 1024 gives KB.
		return TrafficStats.getTotalRxBytes() / 1024;
	}

	/**
	 * 获取上传的总流量，单位KB
	 * 
	 * @return
	 */
	public long getTotalTxBytes() {
		// Reports 0 where the platform returns UNSUPPORTED.
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes() / 1024);
	}

	/**
	 * 关闭文件显示层
	 * 
	 */
	public void CancleUploadLayout() {
		// Dismisses only a showing dialog, but drops the reference in every case, so the next
		// ShowUploadLayout rebuilds.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	// Registers the receiver on the given context; onDestroy must follow, or the registration
	// outlives this object.
	public DialogShow(Context mContext) {
		this.mContext = mContext;
		mUploadFile = new UploadFile(mContext);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_upload_progress");// 进度
		mFilter.addAction("action_my_photo_upload_complete");
		mFilter.addAction("action_my_video_upload_complete");
		mFilter.addAction("action_my_photo_upload_fail");

		
		mFilter.addAction(action_upload_photo);
		mFilter.addAction(action_upload_video);
		mFilter.addAction("action_upload_fail");
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
	}

	// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
	// must run once per construction.
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	// Resets to the album view and starts the asynchronous image scan. It then rebuilds the video
	// list in place; the Activity cast needs an Activity context.
	private void ChangeFileNumber() {
		image_mode = 0;
		getImages();
		ChangeLayoutShow();

		mVideoInfos.clear();
		VideoScan.getVideoList((Activity) mContext, mVideoInfos);
		mVideoAdapter = new VideoAdapter(mContext, mVideoInfos, videoGridView);
		videoGridView.setAdapter(mVideoAdapter);

	}



	// Finds the tapped album's paths by folder name. Each call installs a new click listener that
	// previews a tapped image when WifiStateHint allows it.
	private void ChangePhotoChild(int position) {
		mChildList = mGruopMap.get(list.get(position).getFolderName());
		mChildAdapter = new ChildAdapter(mContext, mChildList, mChildGridView);
		mChildGridView.setAdapter(mChildAdapter);
		mChildGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (StaticData.WifiStateHint(mContext)) {
					// 进度条清零
					mRoundProgressBar.setProgress(0);
					path = mChildList.get(position);
					layout_select_file.setVisibility(View.GONE);
					include_preview.setVisibility(View.VISIBLE);

					image_photo.setImageBitmap(PhotoStyle.resizeImage(
							LocalPhoto.getImageThumbnail(
									path,
									StaticData.screenwidth / 5,
									StaticData.screenheight / 5),
							StaticData.screenwidth,
							StaticData.screenheight * 8 / 10));

				}

			}
		});
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中，按所在文件夹分组
	 */
	private void getImages() {
		// Scanning needs mounted external storage; otherwise a toast is shown and the grids keep
		// their old data.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.file_save_not),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismissed by mScanHandler when SCAN_OK arrives.
		mProgressDialog = ProgressDialog.show(mContext, null, mContext
				.getResources().getString(R.string.loading));

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Filled here and handed to the UI thread whole (SCAN_OK), which alone reads the map.
				HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
				Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext
						.getContentResolver();
				// Only JPEG and PNG rows are returned, ordered by modification date ascending, so
				// each folder's list starts with its oldest file.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						Images.Media.MIME_TYPE + "=? or "
								+ Images.Media.MIME_TYPE + "=?", new String[] {
								"image/jpeg", "image/png" },
						Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {

					String path = mCursor.getString(mCursor
							.getColumnIndex(Images.Media.DATA));

					// Groups by the parent directory's name only, so folders with the same name in
					// different places merge into one group.
					String parentName = new File(path).getParentFile()
							.getName();

					if (!mGruopMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(path);
					}
				}
				mCursor.close();
				// mScanHandler belongs to the thread that built this object, so the result is
				// applied there.
				mScanHandler.obtainMessage(SCAN_OK, mGruopMap).sendToTarget();

			}
		}).start();
	}

	// Sorts newest first: with lastModified 100 and 200 it returns 1, so the second file comes
	// first. Equal times return -1.
	public class PhotoComparator implements Comparator<LocalPhoto> {
		@Override
		public int compare(LocalPhoto file1, LocalPhoto file2) {
			if (debuge)
				Log.d(tag, "***file1lastmodified="
						+ file1.getlastModified() + "*****file2lastmodified="
						+ file2.getlastModified());

			return (file1.getlastModified() < file2.getlastModified()) ? 1 : -1;
		}
	}

	// Same newest-first order as PhotoComparator, for videos.
	public class VideoComparator implements Comparator<LocalVideo> {

		@Override
		public int compare(LocalVideo file1, LocalVideo file2) {
			if (debuge)
				Log.d(tag, "*LocalVideo**file1lastmodified="
						+ file1.getlastModified() + "*****file2lastmodified="
						+ file2.getlastModified());

			return (file1.getlastModified() < file2.getlastModified()) ? 1 : -1;
		}
	}

	// Only code 100 changes the UI, and only while a dialog exists. Codes 0 and 1 just log, and
	// other codes do nothing.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (debuge)
					Log.i(tag, "******update localphoto********");
				break;
			case 1:
				if (debuge)
					Log.i(tag, "******update localvideo********");
				break;
			case 100:
				if (mDialog != null) {
					text_network.setText((String) msg.obj);
				}

				break;
			default:
				break;
			}

		}

	};

	// 每秒重新调度自身并发送一次消息4
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Removing before reposting keeps a single pending copy.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
			mHandler.sendEmptyMessage(4); 
			
		}
	};

	private final static int SCAN_OK = 1;

	// Replaced whole by each scan result; list is rebuilt from it.
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	private List<ImageBean> list = new ArrayList<ImageBean>();

	/**
	 * 图片扫描完成后刷新分组列表
	 */
	private Handler mScanHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// Drops the loading dialog, adopts the scanned map and rebuilds the album grid.
				mProgressDialog.dismiss();
				mGruopMap = (HashMap<String, List<String>>) msg.obj;
				list = subGroupOfImage(mGruopMap);
				adapter = new GroupAdapter(mContext, list, mGroupGridView);
				mGroupGridView.setAdapter(adapter);

				break;
			}
		}
	};

	// The same list object is cleared and refilled by VideoScan; grid positions index into it.
	private List<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();

	private VideoAdapter mVideoAdapter = null;

	/**
	 * 组装分组界面GridView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
	 * 
	 * @param mGruopMap
	 * @return
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		// An empty scan yields null rather than an empty list.
		if (mGruopMap.size() == 0) {
			return null;

		}
		List<ImageBean> list = new ArrayList<ImageBean>();

		// HashMap iteration order is unspecified, so album order in the grid is not fixed.
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();

		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// The folder's first path, its oldest by the scan's sort, becomes the cover image.
			mImageBean.setTopImagePath(value.get(0));
			list.add(mImageBean);

		}

		return list;

	}
}
