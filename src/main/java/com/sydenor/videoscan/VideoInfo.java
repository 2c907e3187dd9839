package com.sydenor.videoscan;

import android.graphics.Bitmap;

/**
 * Plain holder for one scanned video; getVideoList fills every field except thumbPath and mBitmap.
 */
public class VideoInfo
{
	public String filePath;			//视频文件路径
	public String thumbPath;			//视频缩略图文件路径
	public Bitmap mBitmap;		//视频缩略图
	public String mimeType;		//视频文件类型
	public long  filesize;        //视频文件大小
	public String title;          //视频文件标题，在数据库中
}
