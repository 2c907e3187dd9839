/*
 * Builds the same picker data as static, process-wide lists from MediaStore cursors supplied by
 * the caller. ParseImages and PaseVideo add each file to mGruopMap (by parent folder name) and to
 * mAllFileDatas. ChangeFirstShow then rebuilds mFileDatas as two placeholder tiles, the ten newest
 * files and one tile per folder. ChangeCurrentShow fills mCurrentFileDatas with a sorted copy of
 * one folder's files and needs mFileDatas already built. Because the FileData objects are shared
 * between the lists, a selection flag set through one list shows in all of them.
 */
package com.sydenor.camera;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.sydenor.classdata.FileInfoData;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CursorParse
{
	/**
	 * 获取视频信息。
	 */
	static String[] mediaColumns = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION,};
	public static HashMap<String, List<FileData>> mGruopMap = new HashMap<String, List<FileData>>();
	//用来显示文件夹和其中一个文件(视频和图片)的集合
	public static List<FileData> mFileDatas = new ArrayList<FileData>();
	//用来显示所有的文件,用于排序
	public static List<FileData> mAllFileDatas = new ArrayList<FileData>();
	//用来显示当前的文件,用于排序
	public static List<FileData> mCurrentFileDatas = new ArrayList<FileData>();
	private static boolean debuge = true;
	private static String tag = CursorParse.class.getSimpleName();

	static int heightPixels = 0;
	static int widthPixels = 0;
	public static int width = 0;
	public static int height = 0;
	//当前所在的文件夹。
	public static int position = 0;
	/**
	 * Set to true only at the end of PaseVideo, after videos have been merged.
	 */
	public static boolean loading = false;

	//更改主页面显示的内容
	public static void ChangeFirstShow()
	{
		if (debuge)
		{
			Log.d(tag, "****" + mAllFileDatas.size() + "**mfile size="
					+ mFileDatas.size()+"**mcurrentsize="+mCurrentFileDatas.size());
		}
		
		try
		{
			Collections.sort(mAllFileDatas, new FileComparator());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Rebuilt from scratch on each call. For example, 25 files in 3 folders give 2
		// placeholders, the 10 newest files and 3 folder tiles, 15 entries in all.
		mFileDatas.clear();
		mFileDatas.add(new FileData());
		mFileDatas.add(new FileData());
		if(mAllFileDatas.size()>10)
		{
			for (int i = 0; i < 10; i++)
			{
				mFileDatas.add(mAllFileDatas.get(i));
			}
		}else
		{
			for (int i = 0; i < mAllFileDatas.size(); i++)
			{
				mFileDatas.add(mAllFileDatas.get(i));
			}
		}
		subGroupOfImage(mGruopMap);
		if (debuge)
		{
			Log.d(tag, "****" + mAllFileDatas.size() + "**mfile size="
					+ mFileDatas.size()+"**mcurrentsize="+mCurrentFileDatas.size());
		}
	}

	//更改当前页面显示的内容
	public static void ChangeCurrentShow(int position)
	{
		mCurrentFileDatas.clear();
		if(mFileDatas.size()>position)
		{
			// position must index a folder tile built by subGroupOfImage. The items are copied
			// into a separate list, so the sort below leaves the group lists in mGruopMap in their
			// original order.
			for(int i=0;i<mGruopMap.get(mFileDatas.get(position).parentName).size();i++)
			{
				mCurrentFileDatas.add(mGruopMap.get(mFileDatas.get(position).parentName).get(i));
			}
		}
		if (debuge)
		{
			Log.d(tag, "****" + mAllFileDatas.size() + "**mfile size="
					+ mFileDatas.size()+"**mcurrentsize="+mCurrentFileDatas.size());
		}
		try
		{
			Collections.sort(mCurrentFileDatas, new FileComparator());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void ParseImages(Cursor mCursor) {
		
		while (mCursor.moveToNext())
		{
			String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File mFile = new File(path);
			String parentName = mFile.getParentFile().getName();
			FileData mFileData = new FileData();
			mFileData.parentName = parentName;
			mFileData.filepath = path;
			mFileData.isvideo = false;
			mFileData.lasttime = mFile.lastModified();
			mFileData.size = FileInfoData.getFilesize(path);
			mFileData.parentPath = mFile.getParentFile().getAbsolutePath();
			if (!mGruopMap.containsKey(parentName)) {
				List<FileData> chileList = new ArrayList<FileData>();
				chileList.add(mFileData);
				mGruopMap.put(parentName, chileList);
			} else {
				mGruopMap.get(parentName).add(mFileData);
			}
			mAllFileDatas.add(mFileData);
			// mFileDatas is empty only before the first rebuild, so this builds a first screen
			// after the first image; after that it always holds at least the two placeholders.
			if(mFileDatas.size()==0)
				{
					ChangeFirstShow();
				}
		}
		// The final rebuild picks up every image, now sorted with the rest.
		ChangeFirstShow();
		
	}

	public static void PaseVideo(Cursor cursor) {
		// moveToFirst is called once and the do-while then handles the first row before advancing;
		// each row's failure is caught on its own, so one bad row does not stop the rest.
		cursor.moveToFirst();
		do

		{
			try {
				String filepath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));// 获取视频路径;
				String mime = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				if (mime != null && (mime.contains("mp4") || mime.contains("MP4"))) {
					File mFile = new File(filepath);
					FileData mFileData = new FileData();
					mFileData.parentName = mFile.getParentFile().getName();
					mFileData.filepath = filepath;
					mFileData.isvideo = true;
					mFileData.duration = duration;
					mFileData.size = FileInfoData.getFilesize(filepath);
					mFileData.lasttime = mFile.lastModified();
					mFileData.parentPath = mFile.getParentFile()
							.getAbsolutePath();
					// Videos at or above StaticData.maxsize are left out of both the groups and
					// the full list, a limit that images do not have.
					if(mFileData.size<StaticData.maxsize)
					{
					if (!mGruopMap.containsKey(mFileData.parentName)) {
						List<FileData> chileList = new ArrayList<FileData>();
						chileList.add(mFileData);
						mGruopMap.put(mFileData.parentName, chileList);
					} else {
						mGruopMap.get(mFileData.parentName).add(mFileData);
					}
					mAllFileDatas.add(mFileData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (cursor.moveToNext());
		loading = true;
		ChangeFirstShow();

	}

	private static void subGroupOfImage(HashMap<String, List<FileData>> mGruopMap) {
		if (mGruopMap.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, List<FileData>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<FileData>> entry = it.next();
			FileData mFileData = new FileData();
			String key = entry.getKey();
			List<FileData> value = entry.getValue();
			mFileData.isfolder = true;
			mFileData.parentName = key;
			if(value!=null)
			{
				// count records how many files the folder holds, for display on the tile.
				mFileData.count = value.size();
			}
			if (value.size() > 0) {
				// The first file's path and type go into filepath and isvideo, so the tile's
				// thumbnail can be loaded like a file's.
				mFileData.filepath = value.get(0).filepath;
				mFileData.parentPath = value.get(0).parentPath;
				mFileData.isvideo = value.get(0).isvideo;
			}

			mFileDatas.add(mFileData);

		}
	}

	public static class FileComparator implements Comparator<FileData> {
		@Override
		public int compare(FileData file1, FileData file2) {
			return Long.compare(file2.lasttime, file1.lasttime);
		}
	}

	
	
	public static void cancleSelect()
	{
		// A single loop runs up to the largest of the three sizes. For example, sizes 30, 15 and 8
		// give 30 passes, and each list is cleared only while i is within its bounds.
		for(int i=0;i<Math.max(mAllFileDatas.size(),Math.max(mFileDatas.size(),mCurrentFileDatas.size()));i++)
		{
			if(i<mAllFileDatas.size())
			{
				mAllFileDatas.get(i).isselected=false;
			}
			if(i<mFileDatas.size())
			{
				mFileDatas.get(i).isselected=false;
			}
			if(i<mCurrentFileDatas.size())
			{
				mCurrentFileDatas.get(i).isselected=false;
			}
		}
	}
}
