package com.sydenor.staticdata;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sydenor.communication.Communication;
import com.sydenor.facial.R;
import com.sydenor.files.FileUpload;

//全局数据
public class StaticData {

	public static int screenwidth = 0;
	public static int screenheight = 0;

	public static String wifimac = "";// 登录用户的MAC（用户ID）
	public static String closeip = "";
	public static String defualt_photo_path = "";// 最后拍摄的照片
	public static String defualt_video_path = "";// 最后录制的视频

	// 镜子的TCP地址，由扫码设置
	public static String ip_communication = "";
	public static int port_communication = 0;
	public static String qrcode = "";// 镜子二维码中的识别码

	public static String mobileidentification = "";
	public static String moblienumber = "";

	public static int bindstatusvalue = 0;// 未收到心跳的次数
	public static int latestmode = 0;// 0 照片, 1 视频

	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB). The product still fits in an int before it
	 * is widened to long.
	 */
	public static long maxsize = 1024 * 1024 * 1024;// 文件最大字节数

	public static Communication mCommunication = null;
	public static FileUpload mFileUpload = null;

	/**
	 * This starts true so that the very first unusable check already shows the hint.
	 */
	private static boolean lastusable = true;

	/**
	 * Whether the network is usable; a hint is shown only when it becomes unusable, so callers
	 * polling it do not repeat the toast.
	 */
	public static boolean WifiStateHint(final Context context) {
		boolean usable = NetWorkStatus.isNetworkAvailable(context);
		if (!usable && lastusable) {
			// The toast is posted to the main looper, so this method may be called from any
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, context.getResources().getString(
							R.string.please_connect_network), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// This is updated on every call, so the hint shows again after the network comes back and
		// is lost once more.
		lastusable = usable;
		return usable;
	}

	/**
	 * Photos and videos share one directory. Both methods return null when external storage is not
	 * mounted.
	 */
	public static String getPhotoDirPath() {
		return getCameraDirPath();
	}

	public static String getVideoDirPath() {
		return getCameraDirPath();
	}

	// 外部存储的相机目录，没有SD卡时返回null
	private static String getCameraDirPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath();
	}
}
