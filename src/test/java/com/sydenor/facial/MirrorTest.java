package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenor.staticdata.StaticData;

import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MirrorTest extends ServerTest {
	static final String PHONE = "13800000005", PW = "secret123";

	@Test
	public void pairsByQrCodeAndLoadsHairstyles() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		main.findViewById(R.id.image_connect_mirror).performClick();
		host.step();
		scan("ip:127.0.0.1,port:1,code:NOBODY42");
		assertTrue(host.until(() -> main.getString(R.string.sweep_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(MainLayout_main.isconnected);

		pair(main);
		assertTrue(main.findViewById(R.id.layout_connectedwindow).isShown());
		assertTrue(main.findViewById(R.id.include_dressing).isShown());
		assertFalse(main.findViewById(R.id.include_dressing_table).isShown());
		GridView files = main.findViewById(R.id.grid_all_hairstyle_type_file);
		assertTrue(host.until(() -> files.getChildCount() >= 12 && thumbWidth(files.getChildAt(0)) == 64, 10000));
	}

	@Test
	public void staysPairedWhileTheMirrorAnswersAndDropsWhenItFallsSilent() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		String friend = account("13800000006", PW);
		api("Friend/addFriend/" + friend + "/" + StaticData.wifimac);
		pair(main);
		host.run(12000);
		assertTrue(MainLayout_main.isconnected);
		assertEquals("2", online(friend));

		mirror.stop();
		long silent = System.currentTimeMillis();
		assertTrue(host.until(() -> !MainLayout_main.isconnected, 14000));
		assertTrue(System.currentTimeMillis() - silent > 6000);
		assertTrue(main.findViewById(R.id.include_dressing_table).isShown());
		assertFalse(main.findViewById(R.id.layout_connectedwindow).isShown());
		assertTrue(host.until(() -> "1".equals(online(friend)), 25000));
	}

	@Test
	public void tapsShowHairstylesPhotosAndVideosOnTheMirror() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		upload(StaticData.wifimac, "p", "look.jpg", PNG);
		upload(StaticData.wifimac, "v", "clip.mp4", new byte[100]);
		pair(main);
		GridView files = main.findViewById(R.id.grid_all_hairstyle_type_file);
		assertTrue(host.until(() -> files.getChildCount() > 0, 5000));
		files.performItemClick(files.getChildAt(0), 0, 0);
		GridView photos = tab(main, R.id.text_my_hairstyle, R.id.grid_my_hairstyle, 1);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		GridView videos = tab(main, R.id.text_my_video, R.id.grid_my_video, 1);
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		JSONObject photo = mine("p", 0), video = mine("v", 0);
		assertTrue(host.until(() -> mirror.shown().size() == 3, 3000));
		assertEquals(Arrays.asList("0,hair/1,s1.jpg",
				"0," + photo.getString("address") + "," + photo.getString("savename") + ",1",
				"1," + video.getString("address") + "," + video.getString("savename") + ",1"), mirror.shown());
	}

	@Test
	public void myPhotosPageByTwelveWithThumbnailsAndPagingEndsAtAShortPage() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		for (int i = 1; i <= 13; i++) {
			upload(StaticData.wifimac, "p", "p" + i + ".jpg", PNG);
		}
		pair(main);
		GridView videos = tab(main, R.id.text_my_video, R.id.grid_my_video, 0);
		TextView hint = main.findViewById(R.id.include_dressing).findViewById(R.id.text_show);
		assertTrue(host.until(() -> hint.isShown() && hint.getText().toString().equals(main.getString(R.string.hint_request_data4_null)), 5000));
		assertFalse(videos.isShown());

		GridView photos = tab(main, R.id.text_my_hairstyle, R.id.grid_my_hairstyle, 12);
		assertTrue(host.until(() -> thumbWidth(photos.getChildAt(0)) == 8, 5000));
		drag(photos);
		assertTrue(main.findViewById(R.id.include_dressing).findViewById(R.id.layout_load_more).isShown());
		assertTrue(host.until(() -> photos.getAdapter().getCount() == 13, 3000));
		assertTrue(MainLayout_main.photoEnd);
		host.run(6000);
		assertEquals(13, photos.getAdapter().getCount());
	}

	@Test
	public void longPressDeletesMyPhotoAndARefusalToasts() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		upload(StaticData.wifimac, "p", "one.jpg", PNG);
		upload(StaticData.wifimac, "p", "two.jpg", PNG);
		pair(main);
		GridView files = main.findViewById(R.id.grid_all_hairstyle_type_file);
		assertTrue(host.until(() -> files.getChildCount() > 0, 5000));
		longPress(files, 0);
		yes("Delete short_1.jpg?");
		assertTrue(host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Delte Fail:"), 5000));

		GridView photos = tab(main, R.id.text_my_hairstyle, R.id.grid_my_hairstyle, 2);
		longPress(photos, 0);
		yes("Delete two.jpg?");
		assertTrue(host.until(() -> photos.getAdapter().getCount() == 1, 5000));
		assertEquals("one.jpg", mine("p", 0).getString("pic_name"));
		assertEquals(1, new JSONArray(api("Resource/gPVList/p/" + StaticData.wifimac + "/f/1").getString("info")).length());
	}

	@Test
	public void disconnectAsksThenUnbinds() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		pair(main);
		main.findViewById(R.id.image_broke).performClick();
		yes(null);
		assertTrue(host.until(() -> !mirror.connected(), 1500));
		assertFalse(MainLayout_main.isconnected);
		assertTrue(main.findViewById(R.id.include_dressing_table).isShown());
		assertFalse(main.findViewById(R.id.layout_connectedwindow).isShown());
	}

	@Test
	public void longPressDeletesAPngPhotoWithoutShowingIt() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		upload(StaticData.wifimac, "p", "one.png", PNG);
		upload(StaticData.wifimac, "p", "two.png", PNG);
		pair(main);
		GridView photos = tab(main, R.id.text_my_hairstyle, R.id.grid_my_hairstyle, 2);
		longPress(photos, 0);
		yes("Delete two.png?");
		assertTrue(host.until(() -> photos.getAdapter().getCount() == 1, 5000));
		assertEquals("one.png", mine("p", 0).getString("pic_name"));
		host.run(500);
		assertTrue(mirror.shown().isEmpty());
	}

	@Test
	public void allHairstylesPageOnAfterTheTabIsOpenedAgain() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		pair(main);
		GridView files = main.findViewById(R.id.grid_all_hairstyle_type_file);
		assertTrue(host.until(() -> files.getAdapter().getCount() == 12, 5000));
		drag(files);
		assertTrue(host.until(() -> files.getAdapter().getCount() > 12, 5000));
		int twoPages = files.getAdapter().getCount();
		tab(main, R.id.text_my_hairstyle, R.id.grid_my_hairstyle, 0);
		main.findViewById(R.id.text_all_hairstyle).performClick();
		assertTrue(host.until(() -> files.getAdapter().getCount() == 12 && files.getChildCount() > 0, 5000));
		drag(files);
		assertTrue(host.until(() -> files.getAdapter().getCount() == twoPages, 5000));
	}

	@Test
	public void latestVideoShownOnTheMirrorReloadsMyVideos() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		pair(main);
		GridView videos = tab(main, R.id.text_my_video, R.id.grid_my_video, 0);
		upload(StaticData.wifimac, "v", "clip.mp4", new byte[100]);
		main.sendBroadcast(new Intent("action_get_latest_data").putExtra("mode", 1));	// as an upload's end sends it
		assertTrue(host.until(() -> mirror.shown().size() == 1, 5000));
		assertTrue(host.until(() -> videos.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void aLiveRequestThatFailsCanBeClosed() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = bareMirror(main, "QX7CODE9");
		host.run(300);
		write(bare, "QX7CODE9");
		main.findViewById(R.id.image_liveplay).performClick();
		host.step();
		Dialog live = ShadowDialog.getLatestDialog();
		live.findViewById(R.id.image_live_start).performClick();
		main.sendBroadcast(new Intent("action_liveing_fail").putExtra("data", "busy"));
		host.step();
		assertEquals(main.getString(R.string.liveing_fail), ShadowToast.getTextOfLatestToast());
		live.findViewById(R.id.image_back).performClick();
		host.step();
		assertFalse(live.isShowing());
	}

	/** A chunk goes through the checks in order and only the first that matches acts. */
	@Test
	public void aMirrorMessageActsOnlyThroughItsFirstMatchingCheck() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = bareMirror(main, "QX7CODE9");
		host.run(300);
		write(bare, "cmd_send_heart,QX7CODE9");	// a keep-alive: nothing more, even with the code in it
		assertFalse(MainLayout_main.isconnected);
		write(bare, "QX7CODE9cmd_get_send_heart,1");	// the code: paired, the live state is not read
		assertTrue(MainLayout_main.isconnected);
		assertTrue(main.findViewById(R.id.layout_connectedwindow).isShown());
		assertEquals(0, MainLayout_main.live_status);
		write(bare, "cmd_get_send_heart,1");
		assertEquals(1, MainLayout_main.live_status);
	}

	/** Each chunk resets the count of unanswered heartbeats; the fifth tick without one unbinds. */
	@Test
	public void heartbeatCounterDropsThePairingAfterFourUnansweredBeats() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = bareMirror(main, "QX7CODE9");
		StringBuffer heard = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (InputStream in = bare.getInputStream()) {
				byte[] b = new byte[1024];
				for (int n; (n = in.read(b)) > 0;) {
					heard.append(new String(b, 0, n, "GB2312"));
				}
			} catch (Exception e) {
				// the app closed the connection
			}
		});
		reader.start();
		host.run(300);
		write(bare, "QX7CODE9");
		assertTrue(host.until(() -> beats(heard) >= 2, 6000));
		int before = beats(heard);
		write(bare, "cmd_send_heart");
		assertTrue(MainLayout_main.isconnected);
		assertTrue(host.until(() -> !reader.isAlive(), 14000));
		assertEquals(before + 4, beats(heard));
		assertFalse(MainLayout_main.isconnected);
		assertTrue(main.findViewById(R.id.include_dressing_table).isShown());
	}

	/** A connection reset by the mirror ends the app's reading at once (its end is broadcast), as the mirror closing it does. */
	@Test
	public void aResetConnectionEndsTheReading() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = bareMirror(main, "QX7CODE9");
		host.run(300);
		write(bare, "QX7CODE9");
		assertTrue(MainLayout_main.isconnected);
		int ended = readEnds();
		bare.setSoLinger(true, 0);
		bare.close();
		assertTrue(host.until(() -> readEnds() > ended, 1500));
	}

	private int readEnds() {
		int n = 0;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			n += "action_show_window_upload".equals(i.getAction()) && i.getExtras() == null ? 1 : 0;
		}
		return n;
	}

	private static int beats(CharSequence heard) {
		return heard.toString().split("cmd_send_heart,", -1).length - 1;
	}

	private void write(Socket s, String msg) throws Exception {
		s.getOutputStream().write(msg.getBytes("GB2312"));
		host.run(400);
	}

	/** Opens a tab of the mirror page and waits for its grid to list the given number of files. */
	private GridView tab(MainActivity main, int tab, int grid, int count) {
		main.findViewById(tab).performClick();
		GridView g = main.findViewById(grid);
		assertTrue(host.until(() -> g.getAdapter().getCount() == count && g.getChildCount() == count, 5000));
		return g;
	}

	/** The pixel width of the picture an item of a grid shows. */
	private static int thumbWidth(View item) {
		Drawable d = item == null ? null : ((ImageView) item.findViewById(R.id.image_icon)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The account's photo or video at the given place in the server's list, newest first. */
	private static JSONObject mine(String kind, int i) throws Exception {
		return new JSONArray(api("Resource/gPVList/" + kind + "/" + StaticData.wifimac + "/f/1").getString("info")).getJSONObject(i);
	}

	/** The online state the friend list gives for the account's friend (this test's account). */
	private static String online(String account) {
		try {
			return new JSONArray(api("Friend/gFList/" + account + "/1").getString("info")).getJSONObject(0).getString("online");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Answers "yes" in the question dialog that is open (its title checked unless null). */
	private void yes(String title) {
		host.step();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		if (title != null) {
			assertEquals(title, ((TextView) d.findViewById(R.id.text_title)).getText().toString());
		}
		d.findViewById(R.id.text_yes).performClick();
		host.step();
	}

	private void longPress(GridView g, int position) {
		View item = g.getChildAt(position);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		Dialog before = ShadowDialog.getLatestDialog();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != before, 5000));
		t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags the grid upwards by a finger on its last item, as to see its end. */
	private void drag(GridView g) {
		View last = g.getChildAt(g.getChildCount() - 1);
		float x = last.getLeft() + last.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
	}
}
