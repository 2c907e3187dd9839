/*
 * Loader callbacks whose onCreateLoader does all the work itself. It clears CursorParse's shared
 * static collections, then queries MediaStore for videos and for JPEG and PNG images and passes
 * each cursor to CursorParse. This runs synchronously on the thread that calls it. No Loader
 * object is returned, and the other two callbacks only log.
 */
package com.sydenor.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 加载本地视频和图片数据
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoaderImagesOrVideo implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
	/**
	 * Columns requested for videos: file path, id, title, MIME type and duration.
	 */
	static String[] mediaColumns = {MediaStore.Video.Media.DATA,MediaStore.Video.Media._ID,MediaStore.Video.Media.TITLE,
		MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION};
	
	private Context mContext = null;
	/**
	 * Used only in log output; videos and images are both queried either way.
	 */
	boolean isvideo = false;
	private Cursor mCursor = null;
	private ContentResolver mContentResolver = null;
	
	
	//调试参数
	private boolean debuge = true;
	private String tag = "LoaderImagesV";

	public LoaderImagesOrVideo(Context mContext, boolean isvideo) {
		this.isvideo = isvideo;
		this.mContext = mContext;
		mContentResolver = this.mContext.getContentResolver(); 
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		//清空所有数据
		CursorParse.mAllFileDatas.clear();
		CursorParse.mGruopMap.clear();
		CursorParse.mCurrentFileDatas.clear();
		CursorParse.mFileDatas.clear();
		
		if(debuge) Log.d(tag, "***///*****isvideo="+isvideo+"**onCreateLoader**");

		// managedQuery belongs to Activity, so mContext must be an Activity here or the cast
		// throws ClassCastException.
		mCursor = ((Activity)mContext).managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns ,null,null,null);
		
		CursorParse.PaseVideo(mCursor);
		
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Two placeholders select JPEG or PNG rows, and the sort column with no direction orders
		// them oldest-modified first.
		mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?",
				new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
		
		CursorParse.ParseImages(mCursor);
		
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(debuge) Log.d(tag, "********allfiles size="+CursorParse.mAllFileDatas.size());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(debuge) Log.d(tag, "********isvideo="+isvideo+"**onLoaderReset**");
	}
}
