package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.sydenor.staticdata.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Uploads from the paired mirror page: the picker, the camera, failures, and the rules they rest on. */
public class UploadTest extends ServerTest {
	/**
	 * VIDEO is 11 bytes; the size test sets maxsize to 10 and then to 11.
	 */
	static final byte[] PHOTO = "photo bytes".getBytes(), VIDEO = "video bytes".getBytes();
	static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	MainActivity main;
	Dialog picker;

	@Before
	public void unpaired() {
		MainLayout_main.isconnected = false;	// static: a mirror paired in an earlier test is gone
	}

	@After
	public void limit() {
		// maxsize is static: it goes back to 1024 x 1024 x 1024 bytes so a small limit from one
		// test doesn't reach the next.
		StaticData.maxsize = 1024 * 1024 * 1024;
	}

	/** The paired mirror page with the upload picker open. */
	private void openPicker(String phone) throws Exception {
		main = openMain(phone, "password1");
		pair(main);
		main.findViewById(R.id.image_upload).performClick();
		// The picker is the dialog the upload button has just shown.
		picker = ShadowDialog.getLatestDialog();
	}

	/**
	 * No view is passed and the id equals the position. Position 0 takes a photo, 1 a video; from
	 * 2 on are the device's media, newest first.
	 */
	private void tap(int position) {
		((GridView) picker.findViewById(R.id.grid_fileandfolder)).performItemClick(null, position, position);
	}

	private void pick(int... positions) {
		for (int p : positions) {
			tap(p);
		}
		picker.findViewById(R.id.text_confirm).performClick();
	}

	/** The account's newest photo (p) or video (v) as the server lists it, null when there is none. */
	static JSONObject newest(String kind) {
		try {
			// Any failure, an empty list included, gives null. The account is whatever
			// StaticData.wifimac holds at the time.
			return new JSONArray(api("Resource/gPVList/" + kind + "/" + StaticData.wifimac + "/f/a").getString("info")).getJSONObject(0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The mirror message for the newest photo (p) or video (v). */
	private static String shown(String kind) {
		JSONObject o = newest(kind);
		// For a photo: 0,address,savename,1; a video starts with 1. Throws when there is no such
		// file.
		return (kind.equals("p") ? "0," : "1,") + o.optString("address") + "," + o.optString("savename") + ",1";
	}

	/** Answers the capture the app has just asked for, as the camera app does (a photo goes to EXTRA_OUTPUT). */
	private void capture(Intent data) throws Exception {
		// No result intent means a photo; a given one means a video.
		capture(data, data == null);
	}

	/** The same, for a photo whose result intent may be given (many camera apps send one without a data uri). */
	private void capture(Intent data, boolean photo) throws Exception {
		host.step();
		// The capture request is the last intent started outside the app; it is removed so the
		// next capture finds its own.
		Intent request = host.others.remove(host.others.size() - 1);
		assertEquals(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
		if (photo) {
			// The photo must be at EXTRA_OUTPUT before the result arrives.
			host.write(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), PHOTO);
		}
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
	}

	private Intent video(String name, String mime) throws Exception {
		return new Intent().setData(host.media(VIDEOS, name, mime, VIDEO));
	}

	@Test
	public void pickedPhotoUploadsAndShowsOnMirror() throws Exception {
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		openPicker("13800000001");
		pick(2);
		assertTrue(host.until(() -> !mirror.shown().isEmpty(), 10000));
		assertEquals(shown("p"), mirror.shown().get(0));
		GridView photos = main.findViewById(R.id.grid_my_hairstyle);
		assertTrue(host.until(() -> photos.getAdapter().getCount() == 1, 5000));
		assertFalse(picker.isShowing());
	}

	@Test
	public void cameraPhotoAndVideoUpload() throws Exception {
		openPicker("13800000002");
		tap(0);
		capture(null);
		assertTrue(host.until(() -> mirror.shown().size() == 1, 10000));
		assertEquals(shown("p"), mirror.shown().get(0));
		// The picker closed after the first upload, so it is opened again.
		main.findViewById(R.id.image_upload).performClick();
		picker = ShadowDialog.getLatestDialog();
		tap(1);
		capture(video("VID_1.mp4", "video/mp4"));
		assertTrue(host.until(() -> mirror.shown().size() == 2, 10000));
		assertEquals(shown("v"), mirror.shown().get(1));
	}

	@Test
	public void capturedVideoMustBeMp4NotOverMaxsize() throws Exception {
		main = openMain("13800000004", "password1");
		// 11 bytes against a limit of 10: refused as too big.
		StaticData.maxsize = VIDEO.length - 1;
		// The broadcast opens the capture without the picker or a paired mirror.
		main.sendBroadcast(new Intent("main_3_action_open_video"));
		capture(video("VID_1.mp4", "video/mp4"));
		assertEquals(main.getString(R.string.file_too_big), ShadowToast.getTextOfLatestToast());
		// At exactly the limit the size passes, so only the 3gp type is refused.
		StaticData.maxsize = VIDEO.length;
		main.sendBroadcast(new Intent("main_3_action_open_video"));
		capture(video("VID_2.3gp", "video/3gpp"));
		assertEquals(main.getString(R.string.error_upload), ShadowToast.getTextOfLatestToast());
		// A further second leaves room for a stray upload before checking that none came.
		host.run(1000);
		assertNull(newest("v"));
		main.sendBroadcast(new Intent("main_3_action_open_video"));
		capture(video("VID_3.mp4", "video/mp4"));
		assertTrue(host.until(() -> newest("v") != null, 10000));
	}

	@Test
	public void batchAsksForTheNewestOnceAfterTheLastFile() throws Exception {
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		// Keeps the photo's date after the video's.
		Thread.sleep(50);
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);	// newer, so listed first
		openPicker("13800000005");
		// Position 2 is the photo, 3 the video.
		pick(2, 3);
		assertTrue(host.until(() -> !mirror.shown().isEmpty(), 10000));
		// A further second for a second message, which must not come: only the last file is shown.
		host.run(1000);
		assertEquals(1, mirror.shown().size());
		assertEquals(shown("v"), mirror.shown().get(0));
		assertTrue(newest("p") != null);	// the first file went up too
	}

	@Test
	public void refusedUploadShowsErrorAndCloses() throws Exception {
		Uri photo = host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		openPicker("13800000003");
		// The same port, so the proxy properties still reach the new server.
		int port = server.port();
		server.stop();
		server = new CloudServer(port);	// the server no longer knows the account: it refuses with code 7
		server.start();
		pick(2);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.until(() -> !progress.isShowing(), 10000));
		assertEquals(main.getString(R.string.error_7), ShadowToast.getTextOfLatestToast());
		host.write(photo, new byte[0]);	// FileUpload's own refusal is no JSON
		main.findViewById(R.id.image_upload).performClick();
		picker = ShadowDialog.getLatestDialog();
		pick(2);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(host.until(() -> !again.isShowing(), 5000));
		assertEquals(main.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedFirstFileOfBatchClosesTheDialog() throws Exception {
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		Thread.sleep(50);
		Uri photo = host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);	// newer, so listed first
		openPicker("13800000006");
		host.write(photo, new byte[0]);	// emptied after listing: FileUpload refuses the first file
		// The dialog must close even though a second file was picked.
		pick(2, 3);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.until(() -> !progress.isShowing(), 10000));
		assertEquals(main.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPhotoWithResultIntentButNoUriUploads() throws Exception {
		main = openMain("13800000007", "password1");
		main.sendBroadcast(new Intent("main_3_action_open_camera"));
		// An empty result intent: the photo must come from EXTRA_OUTPUT.
		capture(new Intent(), true);
		assertTrue(host.until(() -> newest("p") != null, 10000));
	}
}
