/*
 * Builds a grid of the JPEG and MP4 files found on external storage, lets the user toggle which
 * ones are selected, and hands the selected entries to the upload list. onResume makes sure a
 * placeholder entry sits at index 0, which opens CameraActivity2 when tapped, then starts
 * LoadingFile to walk storage on a background thread. Each accepted file is posted to mHandler, so
 * the shared static mFileUnits list grows on the main thread. When the walk ends, message 1 sorts
 * the entries newest-first and starts a thread that loads bitmaps and drops files that no longer
 * exist. The broadcast "action_start_upload_file" closes the screen.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.adapter.CameraFileAdapter;
import com.sydenor.camera.CameraActivity2;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.imagescan.MyLoaderPhoto;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The anonymous mHandler below is what this suppression covers.
 */
@SuppressLint("HandlerLeak")
public class FileSelectActivity extends Activity {

	static String[] thumbColumns = { MediaStore.Video.Media.DATA,
			MediaStore.Video.Thumbnails.VIDEO_ID };
	/**
	 * Projection for getVideoList, which reads the path, MIME type and duration columns by name.
	 */
	static String[] mediaColumns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
			MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION };
	private GridView mGridView = null;
	private CameraFileAdapter mCameraFileAdapter = null;
	private static boolean debuge = true;
	private static String tag = "FileSelectActivity";
	private Intent mIntent = null;
	private ImageView image_back;
	private TextView text_confirm;
	/**
	 * Static, so it outlives this activity and is shared with the adapter, which holds the same
	 * list object; index 0 is the camera placeholder.
	 */
	public static List<FileUnit> mFileUnits = new ArrayList<FileUnit>();
	/**
	 * Comma-joined paths already added, used to skip repeats across scans: after /a.jpg and /b.jpg
	 * it is ",/a.jpg,/b.jpg", and a check for /a.jpg searches ",/a.jpg,/b.jpg," for ",/a.jpg,", so
	 * the trailing comma stops /a.jpg from matching /a.jpg2.
	 */
	public static String fileallPath = "";
	/**
	 * Counts toggled-on tiles and decides whether the confirm button is shown.
	 */
	private int selectedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_camera_files);

		Resources mResources = getResources();
		int width = mResources.getDisplayMetrics().widthPixels;
		int height = mResources.getDisplayMetrics().heightPixels;
		// Thumbnail size given to MyLoaderPhoto: a 1080x1920 screen gives 360 wide and
		// 1920*8/9=1706, then 1706/5=341 high.
		outwidth = width / 3;
		outheight = height * 8 / 9;
		outheight = outheight / 5;
		initView();

		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_start_upload_file");
		registerReceiver(mBroadcastReceiver, mFilter);

		text_confirm.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		try {
			String state = Environment.getExternalStorageState();

			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this,
						getResources().getString(R.string.file_save_not), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The placeholder is only added to an empty list; because the list is static,
				// later resumes keep the existing entry 0.
				if (mFileUnits.size() == 0) {
					FileUnit mFileUnit = new FileUnit();
					mFileUnits.add(mFileUnit);
				}
				mHandler.sendEmptyMessage(0);

				// A new scan runs on every resume, and fileallPath keeps already-listed files from
				// being added twice.
				new LoadingFile().execute("");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// The static list survives into the next instance, whose selectedCount starts at 0, so the
		// flags are cleared to match that count.
		for (int i = 0; i < mFileUnits.size(); i++) {
			mFileUnits.get(i).selected = false;
		}
	}
	
	BroadcastReceiver      mBroadcastReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if (intent.getAction().equals("action_start_upload_file"))
	        	{
	        		FileSelectActivity.this.finish();
	        	}
	        }
	    };

	private void initView() {
		image_back = (ImageView) findViewById(R.id.imageview_back);
		text_confirm = (TextView) findViewById(R.id.text_confirm);
		image_back.setOnClickListener(mClickListener);
		text_confirm.setOnClickListener(mClickListener);

		mGridView = (GridView) findViewById(R.id.grid_files);
		mCameraFileAdapter = new CameraFileAdapter(this, mFileUnits);
		mGridView.setAdapter(mCameraFileAdapter);

		mGridView.setOnItemClickListener(mItemClickListener);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The counter is adjusted from the old flag before the flag is flipped; clamping at 0
			// keeps the confirm button hidden once nothing is selected.
			if (position != 0) {
				if (mFileUnits.get(position).selected) {
					selectedCount--;
				} else
					selectedCount++;
				if (selectedCount <= 0) {
					selectedCount = 0;
					text_confirm.setVisibility(View.INVISIBLE);
				} else
					text_confirm.setVisibility(View.VISIBLE);

				mFileUnits.get(position).selected = !mFileUnits.get(position).selected;
				mCameraFileAdapter.notifyDataSetChanged();
			} else {
				mIntent = new Intent(FileSelectActivity.this,
						CameraActivity2.class);
				startActivity(mIntent);
			}

		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageview_back:

				// Broadcasts "action_show_window_upload" before closing; this is the only exit,
				// since onKeyDown swallows the back key.
				mIntent = new Intent();
				mIntent.setAction("action_show_window_upload");
				sendBroadcast(mIntent);
				FileSelectActivity.this.finish();
				break;
			case R.id.text_confirm:
				// Replaces the upload list with the selected entries, then starts the upload; the
				// screen closes when the upload broadcast arrives.
				FileUpload.mFileUnits.clear();
				for (int i = 0; i < mFileUnits.size(); i++) {
					if (mFileUnits.get(i).selected) {
						FileUpload.mFileUnits.add(mFileUnits.get(i));
					}
				}
				StaticData.mFileUpload.StartUpload();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back.
		return true;
	}

	// 递归查找 jpg 和 mp4 文件
	public void getImagesAndVideo(String mPath) {
		File mFile = new File(mPath);
		if (mFile.exists()) {
			if (mFile.isFile()) {
				String picName = mFile.getName();
				if (picName != null && !picName.equals("")) {
					if (picName.endsWith(".jpg") || picName.endsWith(".JPG")) {
						FileUnit mFileUnit = new FileUnit();
						String picPath = mFile.getAbsolutePath().toString();
						long picsize = getFilesize(picPath);
						// Images get the fixed time string "100"; videos get their duration in
						// milliseconds.
						String pictime = "100";

						mFileUnit.isvideo = false;
						mFileUnit.path = picPath;
						mFileUnit.size = picsize;
						mFileUnit.time = pictime;
						mFileUnit.name = getFileName(picPath);
						mFileUnit.mFile = mFile;
						if (picsize > 0 && picsize <= StaticData.maxsize) {
							if (!(fileallPath + ",").contains("," + picPath + ",")
									|| fileallPath.equals("")) {
								// Posted as message 2 rather than added directly, so the list is
								// only changed on the main thread.
								mHandler.obtainMessage(2, mFileUnit).sendToTarget();
								fileallPath = fileallPath + "," + picPath;
							}
						}
					} else if (picName.endsWith(".mp4")
							|| picName.endsWith(".MP4")) {
						FileUnit mFileUnit = new FileUnit();
						String videoPath = mFile.getAbsolutePath().toString();
						long videosize = getFilesize(videoPath);
						long videotime = getVideoTime(videoPath);
						
						mFileUnit.isvideo = true;
						mFileUnit.path = videoPath;
						mFileUnit.size = videosize;
						mFileUnit.time = videotime + "";
						mFileUnit.name = getFileName(videoPath);
						mFileUnit.mFile = mFile;
						
						if (videosize > 0&&videosize <= StaticData.maxsize) {
							if (!(fileallPath + ",").contains("," + videoPath + ",")
									|| fileallPath.equals("")) {
								mHandler.obtainMessage(2, mFileUnit).sendToTarget();
								fileallPath = fileallPath + "," + videoPath;
							}
						}
					}
				}
			} else if (mFile.isDirectory()) {
				// listFiles returns null for an unreadable directory, and that branch is then
				// skipped.
				File[] fl = mFile.listFiles();
				if (fl == null) {
					return;
				}
				for (int i = 0; i < fl.length; i++) {
					getImagesAndVideo(fl[i].getAbsolutePath());
				}
			}
		} 
	}

	/**
	 * 获取得到所有的图片
	 */
	private void getImages() {

		// 获得唯一标识的Uri
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Queries MediaStore for JPEG and PNG images, oldest-modified first, and adds them
		// straight to the list with no size check.
		ContentResolver mContentResolver = this.getContentResolver();

		// 只查找jpg和png的图片
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
						"image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);

		while (mCursor.moveToNext()) {

			// 获取图片的路径
			String path = mCursor.getString(mCursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			FileUnit mFileUnit = new FileUnit();
			mFileUnit.path = path;
			mFileUnit.size = getFilesize(path);
			mFileUnit.name = getFileName(path);
			mFileUnit.mFile = new File(path);
			if (!(fileallPath + ",").contains("," + path + ",") || fileallPath.equals("")) {
				mFileUnits.add(mFileUnit);
				fileallPath = fileallPath + "," + path;
				mHandler.sendEmptyMessage(0);
			}
		}
		mCursor.close();
	}

	/**
	 * Takes available() on a freshly opened stream as the byte count; a failed open returns 0,
	 * which the callers' size>0 check rejects.
	 */
	public static int getFilesize(String file) {
		int size = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();// 文件大小
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * File.lastModified gives 0 for a missing file.
	 */
	public long getFilelastModified(String mPath) {
		long mtime = 0;
		try {
			File videoFile = new File(mPath);
			mtime = videoFile.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mtime;
	}

	private String getFileName(String pathandname) {
		String Name = "";
		try {
			File mFile = new File(pathandname);
			Name = mFile.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Name;
	}

	/**
	 * The MediaStore counterpart for videos: it keeps MP4 MIME types, uses the real size only for
	 * the maxsize filter while leaving size 0, and takes time from the DURATION column string.
	 */
	private void getVideoList() {
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				mediaColumns, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				FileUnit mFileUnit = new FileUnit();
				String videopath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String videotype = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String videotime = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				if (videotype != null
						&& (videotype.contains("mp4") || videotype
								.contains("MP4"))) {
					mFileUnit.isvideo = true;
					mFileUnit.path = videopath;
					mFileUnit.size = 0;
					mFileUnit.time = videotime;
					mFileUnit.name = getFileName(videopath);
					mFileUnit.mFile = new File(videopath);
					long videosize = getFilesize(videopath);

					if (videosize > 0&&videosize <= StaticData.maxsize) {
						if (!(fileallPath + ",").contains("," + videopath + ",")
								|| fileallPath.equals("")) {
							mFileUnits.add(mFileUnit);
							fileallPath = fileallPath + "," + videopath;
							mHandler.sendEmptyMessage(0);
						}
					}
				}

			} while (cursor.moveToNext());
		}
	}

	/**
	 * Duration in milliseconds; a null or unparsable value makes Long.valueOf throw, and the
	 * method then returns 0, with the retriever released either way.
	 */
	private long getVideoTime(String mPath) {
		long time = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(mPath); // 本地视频的路径
			String duration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			time = Long.valueOf(duration);
			// 这里获取的是毫秒
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	private int outwidth = 0;
	private int outheight = 0;

	Handler mHandler = new Handler() {
		public void handleMessage(Message mMessage) {
			// 0 refreshes the grid, 1 sorts and starts loading bitmaps, 2 appends a scanned entry,
			// 3 removes an entry.
			switch (mMessage.what) {
			case 0:
				mCameraFileAdapter.notifyDataSetChanged();
				break;
			case 1:

				try {
					// Entry 0 is the camera tile and stays first.
					Collections.sort(mFileUnits.subList(1, mFileUnits.size()), new FileComparator());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);

				// The thread reads a copy; the list changes only on this thread (cases 2 and 3).
				final List<FileUnit> units = new ArrayList<FileUnit>(mFileUnits);
				// Fills in missing bitmaps on the shared FileUnit objects and posts a refresh
				// after each entry, so thumbnails appear one by one.
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < units.size(); i++) {
							if (units.get(i).mBitmap == null && i != 0)
								units.get(i).mBitmap = MyLoaderPhoto
										.getImageBitmap(units.get(i),
												outwidth, outheight);
							try {
								// Entry 0 is the camera tile and has no file.
								if (i != 0 && !units.get(i).mFile.exists()) {
									// Message 3 removes the vanished entry by object identity on
									// the main thread.
									mHandler.obtainMessage(3, units.get(i)).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.obtainMessage(3, units.get(i)).sendToTarget();
							}

							mHandler.sendEmptyMessage(0);
						}
					}
				}).start();
				break;
			case 2:
				mFileUnits.add((FileUnit) mMessage.obj);
				mCameraFileAdapter.notifyDataSetChanged();
				break;
			case 3:
				mFileUnits.remove(mMessage.obj);
				mCameraFileAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Orders by lastModified, newest first: 2000 against 1000 gives -1, so the 2000 entry comes
	 * first, and equal times give 0.
	 */
	public class FileComparator implements Comparator<FileUnit> {

		@Override
		public int compare(FileUnit file1, FileUnit file2) {
			int ret = 0;
			if (file1.mFile.lastModified() > file2.mFile.lastModified()) {
				ret = -1;
			} else if (file1.mFile.lastModified() < file2.mFile.lastModified()) {
				ret = 1;
			}
			return ret;
		}
	}

	class LoadingFile extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(String... mfile) {
			getImagesAndVideo(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// Handler messages run in the order they were posted, so every message-2 add from the
			// walk is applied before this sort.
			mHandler.sendEmptyMessage(1);
			// onPostExecute does nothing, so this result is not used.
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
