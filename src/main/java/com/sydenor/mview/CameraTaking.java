package com.sydenor.mview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera preview with photo and video capture. The preview runs while the surface exists; a picture
 * is saved as JPEG into StaticData.getPhotoDirPath() and announced with the broadcast
 * "action_take_picture_success"; a video is recorded as .mp4 into StaticData.getVideoDirPath().
 * Paths are "" while there is no capture.
 */
@SuppressWarnings("deprecation")
public class CameraTaking extends SurfaceView implements SurfaceHolder.Callback {
	private Context mContext = null;
	private Camera mCamera = null;
	private MediaRecorder mMediaRecorder = null;
	private boolean isRecording = false;
	private String picturePath = "";
	private String recorderPath = "";
	private boolean debuge = true;
	private String tag = "CameraTaking";

	public CameraTaking(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The preview then follows the surface: started on create and change, camera released on
		// destroy.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		restartPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		restartPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Recorder first: stopRecorder relocks the camera, which must happen before closeCamera
		// releases it.
		stopRecorder();
		closeCamera();
	}

	//竖屏时预览和照片都旋转90度
	private int getDegrees() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
	}

	public void restartPreview() {
		// While recording the camera is unlocked and used by MediaRecorder, so the preview is left
		// alone.
		if (isRecording)
			return;
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
				// Camera.open returns null when there is no back-facing camera.
				if (mCamera == null)
					return;
				// Rotation is read only when the camera opens; a later orientation change applies
				// after reopening.
				mCamera.setDisplayOrientation(getDegrees());
				Camera.Parameters mParameters = mCamera.getParameters();
				mParameters.setRotation(getDegrees());
				mCamera.setParameters(mParameters);
			}
			// Stopped first because surfaceChanged may arrive while the preview is running.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void takePicture() {
		String dir = StaticData.getPhotoDirPath();
		if (mCamera == null || dir == null)
			return;
		new File(dir).mkdirs();
		final String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
		try {
			// The preview stops after a shot and stays frozen until restartPreview, for example
			// through deletePicture.
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						FileOutputStream out = new FileOutputStream(path);
						out.write(data);
						out.close();
						// Set only after the whole JPEG is written, so a failed write keeps the
						// previous path.
						picturePath = path;
						mContext.sendBroadcast(new Intent("action_take_picture_success"));
					} catch (Exception e) {
						e.printStackTrace();
						restartPreview();
					}
				}
			});
		} catch (RuntimeException e) {
			//上一张还没拍完或预览未开始
			e.printStackTrace();
		}
	}

	public String getPicturePath() {
		return picturePath;
	}

	//删除照片，重新预览以便重拍
	public void deletePicture() {
		if (!picturePath.equals(""))
			new File(picturePath).delete();
		picturePath = "";
		restartPreview();
	}

	public void startRecord() {
		String dir = StaticData.getVideoDirPath();
		if (mCamera == null || dir == null || isRecording)
			return;
		new File(dir).mkdirs();
		// Set before setup so deleteVideo can remove a partly written file on failure.
		recorderPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
		try {
			Camera.Size mSize = mCamera.getParameters().getPreviewSize();
			// Unlocked so MediaRecorder can use the camera; stopRecorder locks it again.
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			// MediaRecorder needs sources, then output format, then encoders and sizes, then
			// prepare.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setVideoSize(mSize.width, mSize.height);
			// 3 * 1024 * 1024 = 3,145,728 bits per second.
			mMediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
			mMediaRecorder.setOrientationHint(getDegrees());
			mMediaRecorder.setOutputFile(recorderPath);
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// Set only after start succeeded, so a failed setup leaves recording false.
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			stopRecorder();
			deleteVideo();
		}
		if (debuge)
			Log.d(tag, "startRecord path=" + recorderPath + " recording=" + isRecording);
	}

	//停止录像并保留文件
	public void stopRecord() {
		stopRecorder();
	}

	public boolean getRecorderStatus() {
		return isRecording;
	}

	public String getRecorderPath() {
		return recorderPath;
	}

	public void deleteVideo() {
		stopRecorder();
		if (!recorderPath.equals(""))
			new File(recorderPath).delete();
		recorderPath = "";
	}

	//停止并释放MediaRecorder，把相机还给预览
	public void stopRecorder() {
		if (mMediaRecorder == null)
			return;
		if (isRecording) {
			// Cleared before stop so a throwing stop still leaves the state as not recording.
			isRecording = false;
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				//录制时间太短，没有有效数据
				e.printStackTrace();
				new File(recorderPath).delete();
				recorderPath = "";
			}
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		if (mCamera != null)
			mCamera.lock();
	}
}
