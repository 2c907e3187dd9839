package com.sydenor.facial;

import static com.sydenor.facial.UploadTest.IMAGES;
import static com.sydenor.facial.UploadTest.PHOTO;
import static com.sydenor.facial.UploadTest.VIDEO;
import static com.sydenor.facial.UploadTest.VIDEOS;
import static com.sydenor.facial.UploadTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;

import com.sydenor.camera.CameraActivity2;
import com.sydenor.camera.CameraFileActivity;
import com.sydenor.camera.FileSelectDialog;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.mview.CameraTaking;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** The screens Android starts by their declared names: FileSelectActivity, CameraActivity2, CameraFileActivity, BackgroundService. */
public class ScreensTest extends ServerTest {

	private static void press(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Whether the list holds the photo with its size and a thumbnail. */
	private static boolean thumbnail(List<FileUnit> units) {
		for (FileUnit u : new ArrayList<>(units)) {
			if (u.path.endsWith(".jpg") && u.size == PHOTO.length && u.mBitmap != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fileSelectListsPicksAndUploads() throws Exception {
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		openMain("13800000011", "password1");
		FileSelectActivity screen = host.launch(FileSelectActivity.class, new Intent());
		GridView grid = screen.findViewById(R.id.grid_files);
		assertTrue(host.until(() -> grid.getAdapter().getCount() == 3 && thumbnail(FileSelectActivity.mFileUnits), 5000));
		grid.performItemClick(null, 0, 0);
		host.step();
		assertTrue(host.current() instanceof CameraActivity2);
		host.current().findViewById(R.id.imageview_back).performClick();
		host.step();
		assertTrue(host.current() == screen);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		screen.findViewById(R.id.text_confirm).performClick();
		assertTrue(host.until(() -> screen.isDestroyed() && newest("p") != null && newest("v") != null, 10000));
		FileSelectActivity again = host.launch(FileSelectActivity.class, new Intent());
		again.findViewById(R.id.imageview_back).performClick();
		host.step();
		assertTrue(again.isDestroyed());
	}

	@Test
	public void cameraTakesRetakesAndUploads() throws Exception {
		openMain("13800000012", "password1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraActivity2 camera = host.launch(CameraActivity2.class, new Intent());
		CameraTaking view = camera.findViewById(R.id.cameratking);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		View take = camera.findViewById(R.id.image_take);
		press(take, MotionEvent.ACTION_DOWN);
		press(take, MotionEvent.ACTION_UP);
		host.step();
		String first = view.getPicturePath();
		assertTrue(new File(first).exists());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.image_show).getVisibility());
		camera.findViewById(R.id.text_backorcancle).performClick();
		assertFalse(new File(first).exists());
		camera.findViewById(R.id.linear_video).performClick();
		press(take, MotionEvent.ACTION_DOWN);
		assertTrue(view.getRecorderStatus());
		press(take, MotionEvent.ACTION_UP);
		Files.write(new File(view.getRecorderPath()).toPath(), VIDEO);	// what the recorder wrote
		assertEquals(View.VISIBLE, camera.findViewById(R.id.text_confirm).getVisibility());
		camera.findViewById(R.id.text_confirm).performClick();
		assertTrue(host.until(() -> camera.isDestroyed() && newest("v") != null, 10000));
	}

	/** Whether the account's newest photo is the phone's file of that name. */
	private static boolean uploaded(String name) {
		return newest("p") != null && newest("p").optString("pic_name").startsWith(name);
	}

	@Test
	public void cameraFilesOpensFolderPicksAndUploads() throws Exception {
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		Thread.sleep(50);
		host.media(IMAGES, "IMG_2.jpg", "image/jpeg", PHOTO);
		openMain("13800000013", "password1");
		List<String> sent = new ArrayList<>();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				sent.add(i.getAction());
			}
		}, new IntentFilter("main_3_action_open_video"));
		CameraFileActivity screen = host.launch(CameraFileActivity.class, new Intent());
		GridView grid = screen.findViewById(R.id.grid_fileandfolder);
		assertTrue(host.until(() -> grid.getAdapter().getCount() == 5, 5000));	// camera, video, 2 photos, 1 folder
		grid.performItemClick(null, 1, 1);
		host.step();
		assertEquals("main_3_action_open_video", sent.get(0));
		grid.performItemClick(null, 2, 2);	// the newest photo
		screen.findViewById(R.id.text_confirm).performClick();
		assertTrue(host.until(() -> screen.isDestroyed() && uploaded("IMG_2"), 10000));
		CameraFileActivity again = host.launch(CameraFileActivity.class, new Intent());
		GridView folders = again.findViewById(R.id.grid_fileandfolder);
		assertTrue(host.until(() -> folders.getAdapter().getCount() == 5, 5000));
		folders.performItemClick(null, 4, 4);
		GridView files = again.findViewById(R.id.grid_file);
		assertEquals(View.VISIBLE, files.getVisibility());
		assertEquals(2, files.getAdapter().getCount());
		files.performItemClick(null, 1, 1);	// the older one
		again.findViewById(R.id.text_confirm).performClick();
		assertTrue(host.until(() -> again.isDestroyed() && uploaded("IMG_1"), 10000));
	}

	@Test
	public void backgroundServiceScansAndRescans() throws Exception {
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		List<Intent> updates = new ArrayList<>();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				updates.add(i);
			}
		}, new IntentFilter(BackgroundService.action_update_video_and_photo));
		Robolectric.buildService(BackgroundService.class, new Intent()).create().startCommand(0, 1);
		assertTrue(host.until(() -> found(".jpg") && !updates.isEmpty(), 5000));
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		int before = updates.size();
		host.app.sendBroadcast(new Intent(BackgroundService.action_change_video_and_photo));
		assertTrue(host.until(() -> found(".mp4") && updates.size() > before, 5000));
	}

	private static boolean found(String ext) {
		for (FileUnit u : new ArrayList<>(BackgroundService.mFileUnits)) {
			if (u.path.endsWith(ext) && u.mFile.exists()) {
				return true;
			}
		}
		return false;
	}

	/** A photo whose media row is dated the given second, as the media scanner dates it by its file; the next one is newer. */
	private void photo(String name, String mime, long second) throws Exception {
		Uri uri = host.media(IMAGES, name, mime, PHOTO);
		ContentValues date = new ContentValues();
		date.put(MediaStore.MediaColumns.DATE_MODIFIED, second);
		host.app.getContentResolver().update(uri, date, null, null);
		Thread.sleep(20);
	}

	@Test
	public void cameraFilesListsTheNewestPhotosAndUploadsAPickOnce() throws Exception {
		for (int i = 1; i <= 10; i++) {
			photo("IMG_" + i + ".jpg", "image/jpeg", i);
		}
		photo("IMG_11.png", "image/png", 11);
		openMain("13800000014", "password1");
		CameraFileActivity screen = host.launch(CameraFileActivity.class, new Intent());
		GridView grid = screen.findViewById(R.id.grid_fileandfolder);
		assertTrue(host.until(() -> grid.getAdapter().getCount() == 13, 5000));	// camera, video, 10 newest photos, 1 folder
		grid.performItemClick(null, 2, 2);	// the newest photo, the PNG
		grid.performItemClick(null, 12, 12);	// its folder, where it shows picked too
		screen.findViewById(R.id.text_confirm).performClick();
		assertEquals(1, FileUpload.mFileUnits.size());
		assertTrue(FileUpload.mFileUnits.get(0).path.contains("IMG_11"));
		assertTrue(host.until(() -> screen.isDestroyed() && uploaded("IMG_11"), 10000));
	}

	@Test
	public void pickerBackLeavesTheFolderAndItsPicksStay() throws Exception {
		for (int i = 1; i <= 11; i++) {
			photo("IMG_" + i + ".jpg", "image/jpeg", i);
		}
		MainActivity main = openMain("13800000015", "password1");
		pair(main);
		main.findViewById(R.id.image_upload).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView folders = picker.findViewById(R.id.grid_fileandfolder), files = picker.findViewById(R.id.grid_file);
		folders.performItemClick(null, 12, 12);	// camera, video, the 10 newest photos, their folder
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isShowing());
		assertEquals(View.VISIBLE, folders.getVisibility());
		folders.performItemClick(null, 12, 12);
		files.performItemClick(null, 10, 10);	// the oldest, only in the folder
		picker.findViewById(R.id.imageview_back).performClick();
		host.app.sendBroadcast(new Intent(FileSelectDialog.action_change_menu_andcurrent));	// as after a capture
		host.step();
		picker.findViewById(R.id.text_confirm).performClick();
		assertEquals(1, FileUpload.mFileUnits.size());
		assertTrue(FileUpload.mFileUnits.get(0).path.contains("IMG_1-"));
		assertTrue(host.until(() -> !picker.isShowing() && uploaded("IMG_1"), 10000));
		for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(FileSelectDialog.class.getName()));
		}
	}
}
