/*
 * Reads the external video rows from MediaStore and adds a VideoInfo to a caller-supplied list for
 * each row whose MIME type contains "mp4" or "MP4". Path, MIME type and title come from the
 * cursor. The size comes from opening the file. Files of zero size, files that cannot be opened
 * and files larger than StaticData.maxsize are skipped.
 */
package com.sydenor.videoscan;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class VideoScan
{	
    //查找缩略图用到的临时信息
    static String[] thumbColumns = new String[] {
    	MediaStore.Video.Thumbnails.DATA,
    	MediaStore.Video.Thumbnails.VIDEO_ID
    };
    //查找视频相关信息的全局信息
    static String[] mediaColumns = new String[] {
    	MediaStore.Video.VideoColumns.DATA,
    	MediaStore.Video.VideoColumns._ID,
    	MediaStore.Video.VideoColumns.TITLE,
    	MediaStore.Video.VideoColumns.MIME_TYPE
    };
    private static boolean debuge=true;
    /**
     * Appends without clearing mVideoInfos, so calling twice on the same list duplicates entries.
     */
    public static void getVideoList(Activity mActivity,List<VideoInfo> mVideoInfos)
    {
    	Cursor mCursor = mActivity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
    	// An empty query result makes moveToFirst return false and leaves the list unchanged.
    	if (mCursor.moveToFirst())
    	{
    		do 
    		{
    			VideoInfo mInfo =new VideoInfo();
    			mInfo.filePath=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
    			mInfo.mimeType=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
    			mInfo.title=mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
    			
    			if(debuge)Log.e("tag", "~~~~~~~~~filepath="+mInfo.filePath+",\ntype="+mInfo.mimeType);
    			// For example, "video/mp4" passes, while a null type or "video/3gpp" is skipped.
    			if(mInfo.mimeType!=null&&(mInfo.mimeType.contains("mp4")||mInfo.mimeType.contains("MP4")))
    			{
    				File mFile=new File(mInfo.filePath);
    				mInfo.filesize=0;
    				
    				try {
    					FileInputStream mFileInputStream=new FileInputStream(mFile);
    					try {
    						// The byte count available() reports is used as the file size; it is
    						// an int.
    						mInfo.filesize=mFileInputStream.available();
    					} finally {
    						mFileInputStream.close();
    					}
    					// A zero size is pushed past maxsize so empty or unreadable-length files
    					// get filtered out; so is a file that cannot be opened (below).
    					if(mInfo.filesize==0)
    						mInfo.filesize=StaticData.maxsize+2;
    					Log.d("file","*****file size="+mInfo.filesize+",file path="+mInfo.filePath);
    				} catch (Exception e) {
    					e.printStackTrace();
    					mInfo.filesize=StaticData.maxsize+2;
    				}
    				
    				// The limit is inclusive: a file exactly maxsize bytes long is kept, and the
    				// maxsize+2 marker is dropped.
    				if(mInfo.filesize<=StaticData.maxsize)//文件大小限制
    				mVideoInfos.add(mInfo);
    			}
    		} while (mCursor.moveToNext());
    		if(debuge)Log.e("tag", "~~~~~~~~~mvideoinfos size="+mVideoInfos.size());
    	}
    	
    }
}
