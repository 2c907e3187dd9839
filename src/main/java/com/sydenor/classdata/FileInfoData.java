/*
 * Static helpers that read a file's size, modification time and name, and a video's duration, from
 * a path. Each one catches any exception and returns a default of 0 or "".
 */
package com.sydenor.classdata;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件数据
 * 
 * @category 获取文件所需要的数据
 * 
 */
public class FileInfoData {

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件大小
	 */
	public static int getFilesize(String path){
		int size = 0;
		try{
			FileInputStream mFileInputStream = new FileInputStream(path);
			// available() on a fresh local file stream is the number of bytes left, which is the
			// whole file size; the int result caps it at about 2 GB.
			size = mFileInputStream.available();
			mFileInputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	/**
	 * 获取文件修改时间
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件修改时间
	 */
	public static long getFilelastModified(String path){
		long lastModified = 0;
		try{
			File mFile = new File(path);
			// File.lastModified gives milliseconds since the epoch, or 0 when the file does not
			// exist.
			lastModified = mFile.lastModified();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return lastModified;
	}
	
	/**
	 * 获取文件名字
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件名字
	 */
	public static String getFileName(String path){
		String Name = "";
		try{
			Name = new File(path).getName();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return Name;
	}

	/**
	 * 获取视频时长
	 * 
	 * @param videoPath
	 *            文件路径
	 * @return 视频时长(毫秒)
	 */
	public static long getVideoTime(String videoPath) {
		long videotime = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is text in milliseconds; a null or non-numeric value makes
			// Long.valueOf throw, and the method then returns 0.
			videotime = Long.valueOf(time);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Releasing in finally frees the retriever even when setDataSource fails.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return videotime;
	}
}
