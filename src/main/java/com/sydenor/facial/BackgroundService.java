/*
 * Keeps a shared, static list of photos and videos found under the DCIM folder of external
 * storage, and tells the rest of the app when it changes. On creation the service registers a
 * receiver and starts a scan. An AsyncTask walks the folder tree recursively and adds .jpg and
 * .mp4 files to mFileUnits. A handler message then starts a thread that loads thumbnails, removes
 * entries whose file is gone and sorts them newest first. Changes are announced through the
 * action_update_video_and_photo broadcast. The scan, the thumbnail thread and the main thread all
 * modify mFileUnits, so other code reading it should lock on it as this service does.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sydenor.classdata.FileInfoData;
import com.sydenor.files.FileUnit;
import com.sydenor.imagescan.MyLoaderPhoto;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * <br>功能简述:后台运行扫描文件 
 */
@SuppressLint("HandlerLeak")
public class BackgroundService extends Service{
	/**
	 * 更新widget广播
	 */
	public static final String action_update_video_and_photo = "action_update_video_and_photo";
	/**
	 * 重新扫描文件广播
	 */
	public static final String action_change_video_and_photo = "action_change_video_and_photo";
	/**
	 * 检查文件是否存在
	 */
	public static final String action_check_file_exsit = "action_check_file_exsit";
	private boolean debuge=true;
	private String tag="BackgroundService";
	/**
	 * 视频和图片列表
	 */
	public static List<FileUnit> mFileUnits=new ArrayList<FileUnit>();
	
	private int outwidth;
	private int outheight;
	/**
	 * A comma-joined record of every path already added, such as
	 * ",/sdcard/DCIM/a.jpg,/sdcard/DCIM/b.mp4". It is static and is not reset in this class, so a
	 * file added once is not added again on later rescans.
	 */
	public static String fileallPath="";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Resources mResources=getResources();
		int screenWidth=mResources.getDisplayMetrics().widthPixels;
		int screenHeight=mResources.getDisplayMetrics().heightPixels;
		//图片的缩放尺寸
		outwidth=screenWidth/3;
		// The thumbnail size is a third of the screen width and a fifth of eight ninths of the
		// height. For example, 1080x1920 gives 360 by 341, because 1920*8/9 is 1706 in integer
		// math and 1706/5 is 341.
		outheight=screenHeight*8/9;
		outheight=outheight/5;
		
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(action_change_video_and_photo);
		mFilter.addAction(action_check_file_exsit);
		// The receiver must be registered before it can hear rescan or check requests, and
		// onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, mFilter);
		//开始读取文件
		ChangeFileList();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(action_change_video_and_photo)){
				//重新扫描文件
				ChangeFileList();
			}else if(action.equals(action_check_file_exsit)){
				//检查文件是否存在
				mHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * 
	 * <br>功能简述:扫描图片和文件 
	 */
	private void ChangeFileList(){
		if(debuge){
			Log.d(tag,"********ChangeFileList**********");
		}
		try{
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this, getResources().getString(R.string.file_save_not), Toast.LENGTH_SHORT).show();
			}else{
				synchronized(mFileUnits){
					// An empty list first gets one blank FileUnit. The thumbnail pass skips index
					// 0 when loading bitmaps.
					if(mFileUnits.size()==0){
						FileUnit mFileUnit=new FileUnit();
						mFileUnits.add(mFileUnit);
					}
				}
				// Scanning runs in an AsyncTask so that directory walks and size or duration
				// lookups stay off the main thread.
				new LoadingFile().execute("");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * 递归扫描路径下的图片和视频，加入列表
	 * @param path
	 */
	public void getImagesAndVideo(String path) {
		// Once the list holds more than 100 entries, the walk stops adding and only sends an
		// update broadcast. Each pending recursive call reaches this check and returns at once.
		if(mFileUnits.size()>100){
			mHandler.sendEmptyMessage(0);
			return;
		}
		File mFile=new File(path);
		if(!mFile.exists()){
			return;
		}
		if(mFile.isFile()){
			String filenameString=mFile.getName();
			if(filenameString==null || filenameString.equals("")){
				return;
			}
			if(filenameString.endsWith(".jpg") || filenameString.endsWith(".JPG")){
				//图片
				FileUnit mFileUnit=new FileUnit();
				String pathString=mFile.getAbsolutePath();
				long isize=FileInfoData.getFilesize(pathString);
				// Images get the fixed time string "100", while videos get their duration from
				// FileInfoData.
				String itime="100";
				
				mFileUnit.isvideo=false;
				mFileUnit.path=pathString;
				mFileUnit.size=isize;
				mFileUnit.time=itime;
				mFileUnit.name=FileInfoData.getFileName(pathString);
				mFileUnit.mFile=mFile;
				// Accepts only non-empty files within StaticData.maxsize whose path is not already
				// in fileallPath. The check matches whole entries of the joined string.
				if(isize>0 && isize<=StaticData.maxsize
						&& (!(fileallPath+",").contains(","+pathString+",") || fileallPath.equals(""))){
					synchronized(mFileUnits){
						mFileUnits.add(mFileUnit);
					}
					fileallPath+=","+pathString;
				}
			}else if(filenameString.endsWith(".mp4") ||filenameString.endsWith(".MP4")){
				FileUnit mFileUnit=new FileUnit();
				String pathString=mFile.getAbsolutePath();
				long isize=FileInfoData.getFilesize(pathString);
				
				mFileUnit.isvideo=true;
				mFileUnit.path=pathString;
				mFileUnit.size=isize;
				mFileUnit.time=FileInfoData.getVideoTime(pathString)+"";
				mFileUnit.name=FileInfoData.getFileName(pathString);
				mFileUnit.mFile=mFile;
				
				if(isize>0 && isize<=StaticData.maxsize
						&& (!(fileallPath+",").contains(","+pathString+",") || fileallPath.equals(""))){
					synchronized(mFileUnits){
						mFileUnits.add(mFileUnit);
					}
					fileallPath+=","+pathString;
					//开始加载文件图片
					mHandler.sendEmptyMessage(0);
				}
				
				
			}
		}else if(mFile.isDirectory()){
			File[] mFiles=mFile.listFiles();
			if(mFiles==null){
				return;
			}
			for(int i=0;i<mFiles.length;i++){
				getImagesAndVideo(mFiles[i].getAbsolutePath());
				// An update broadcast follows every child entry visited, so listeners refresh step
				// by step while the walk runs.
				mHandler.sendEmptyMessage(0);
			}
		}
		
	}
	
	
	class LoadingFile extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// Message 1, which starts thumbnail loading, is sent only after the whole recursive
			// walk of DCIM has returned.
			getImagesAndVideo(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM");
			mHandler.sendEmptyMessage(1);
			return 2;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

	}
	
	/**
	 * Created on the main thread along with the service, so its messages run there. Message 0
	 * broadcasts an update, 1 starts the thumbnail thread and 2 drops entries whose files are
	 * missing.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent mIntent=new Intent();
				mIntent.setAction(action_update_video_and_photo);
				sendBroadcast(mIntent);
				break;
				
			case 1:
				new Thread(new Runnable(){
					public void run() {
						// Works on a copy, so removals and sorts of the list move nothing under i.
						List<FileUnit> units;
						synchronized(mFileUnits){
							units=new ArrayList<FileUnit>(mFileUnits);
						}
						for(int i=0;i<units.size();i++){
							try{
								// A bitmap is loaded at most once per entry, and index 0 of the
								// copy is always skipped.
								if(units.get(i).mBitmap==null && i!=0){
									units.get(i).mBitmap=MyLoaderPhoto.getImageBitmap(units.get(i),outwidth,outheight);
								}
								// A vanished file's entry is removed from the shared list by
								// object identity. The copy still holds it, so the loop index
								// stays valid.
								if(!units.get(i).mFile.exists()){
									synchronized(mFileUnits){
										mFileUnits.remove(units.get(i));
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							//进行排序
							try{
								// Sorting and broadcasting after each entry lets listeners show
								// thumbnails as they arrive. The sort and broadcast after the loop
								// still run when the copy is empty and the loop body never
								// executes.
								synchronized(mFileUnits){
									Collections.sort(mFileUnits, new FileComparator());
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							mHandler.sendEmptyMessage(0);
						}
						//进行排序
						try{
							synchronized(mFileUnits){
								Collections.sort(mFileUnits, new FileComparator());
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(0);
					}
				}).start();
				break;
				
			case 2:
				// Runs on the main thread; it drops entries whose file is null or gone, stepping
				// the index back so the entry moved into the gap is checked too.
				synchronized(mFileUnits){
					for(int i=0;i<mFileUnits.size();i++){
						if(mFileUnits.get(i).mFile==null || !mFileUnits.get(i).mFile.exists()){
							mFileUnits.remove(i);
							i=i-1;
						}
					}
				}
				mHandler.sendEmptyMessage(0);
				break;
			}
		}
		
	};
	
	public class FileComparator implements Comparator<FileUnit> { 
	     public int compare(FileUnit file1, FileUnit file2) {//按修改时间倒序  
	         // Newest first; equal times compare as 0.
	         if(file1.mFile.lastModified() > file2.mFile.lastModified()) { 
	              return -1; 
	          } else if(file1.mFile.lastModified() < file2.mFile.lastModified()) { 
	              return 1; 
	          } 
	          return 0;
	    } 
	} 
	

}
