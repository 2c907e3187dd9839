package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenor.httpinterface.DrawableCallback;
import com.sydenor.httpinterface.HttpRequestCmd;
import com.sydenor.staticdata.ShareData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelTest extends ServerTest {
	private MainActivity main;
	private GridView list, files;
	private View page;

	@Before
	public void openChannelPage() throws Exception {
		// MainLayout_main's static state is reset so an earlier test's connection or live status
		// does not carry over.
		MainLayout_main.isconnected = false;
		MainLayout_main.live_status = 0;
		main = openMain("13800000009", "password9");
		((GridView) main.findViewById(R.id.grid_item)).performItemClick(null, 1, 1);
		list = main.findViewById(R.id.grid_channel_list);
		files = main.findViewById(R.id.grid_channel_file);
		page = (View) list.getParent();
		// The first page of channels holds ten entries.
		assertTrue(host.until(() -> list.getAdapter().getCount() == 10, 10000));
	}

	@Test
	public void listShowsVisibleChannelsWithTheirIcons() {
		assertTrue(new ShareData(main).getRegistration());
		String[] titles = { "Jijia", "Aisi", "Kenzhou", "Tuoke", "International", "Classic" };
		int[] icons = { R.drawable.video_item3, R.drawable.video_item4, R.drawable.video_item5, R.drawable.video_item1,
				R.drawable.video_item2, R.drawable.video_item6 };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getChildAt(i), R.id.text_name));
			// Icons are compared by the resource they were created from.
			assertEquals(icons[i], shadowOf(icon(list, i).getDrawable()).getCreatedFromResId());
		}
		// text_show stays hidden while the list has channels.
		assertFalse(page.findViewById(R.id.text_show).isShown());
	}

	@Test
	public void channelOpensItsFilesAndBackReturnsToTheList() {
		click(list, 5);	// Classic has no files
		assertEquals(main.getString(R.string.hint_not_channel_file), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isShown());
		click(list, 1);	// Aisi: two photos, one video
		assertTrue(host.until(() -> files.getChildCount() == 3, 5000));
		assertFalse(list.isShown());
		assertEquals("Aisi", text(page, R.id.text_title));
		assertEquals("look_1.jpg", text(files.getChildAt(0), R.id.text_name));
		assertTrue(host.until(() -> icon(files, 0).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon(files, 0).getDrawable()).getBitmap().getWidth() == 64, 5000));
		// The video cell shows the device icon instead of a thumbnail.
		assertEquals(R.drawable.icon_device, shadowOf(icon(files, 2).getDrawable()).getCreatedFromResId());
		page.findViewById(R.id.bnt_back).performClick();
		host.step();
		assertTrue(list.isShown());
		assertFalse(files.isShown());
		assertEquals(main.getString(R.string.videolist), text(page, R.id.text_title));
	}

	@Test
	public void fileTapShowsItOnThePairedMirrorOnly() throws Exception {
		click(list, 1);
		assertTrue(host.until(() -> files.getChildCount() == 3, 5000));
		click(files, 0);
		// Before pairing, a tap only shows a toast and sends nothing to the mirror.
		assertEquals(main.getString(R.string.please_connect), ShadowToast.getTextOfLatestToast());
		pair(main);
		click(files, 0);
		click(files, 2);
		// After pairing, the photo at 0 and the video at 2 reach the mirror in tap order.
		assertTrue(host.until(() -> mirror.shown().size() == 2, 5000));
		// seed ids: 22 hairstyle files, 12 of Jijia, then Aisi's
		assertEquals(Arrays.asList("0,channel/2,s35.jpg,1", "1,channel/2,s37.mp4,1"), mirror.shown());
	}

	@Test
	public void pagesOfTenLoadAtTheEndAndAShortPageAddsNothingTwice() {
		click(list, 0);	// Jijia: twelve files
		assertTrue(host.until(() -> files.getAdapter().getCount() == 10, 5000));
		// Ten files plus Jijia's last two give 12.
		assertEquals(12, loadMore(files, "action_channel_file"));
		assertEquals(12, loadMore(files, "action_channel_file"));	// the short page again
		page.findViewById(R.id.bnt_back).performClick();
		host.step();
		assertEquals(11, loadMore(list, "action_channel_list"));	// page 2: the hidden Backstage, then Evening
		assertEquals("Evening", text(list.getAdapter().getView(10, null, list), R.id.text_name));
		// Asking beyond the last page leaves the count at 11.
		assertEquals(11, loadMore(list, "action_channel_list"));
	}

	/** An image request that ends with no response body (a timeout) still reports its failure. */
	@Test
	public void anImageRequestTimingOutCallsOnFail() throws Exception {
		String[] failed = new String[1];
		// The proxy points at a socket that no one reads, with backlog 1 on loopback, so the
		// request can only end by timing out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			// The host comes from the documentation address range. With the proxy set, only the
			// silent socket is contacted.
			HttpRequestCmd.getDrawable("http://203.0.113.20/Public/Uploads/a.png", new DrawableCallback() {
				public void onSucess(int status, Bitmap bitmap) {
				}

				public void onFail(String data) {
					failed[0] = data;
				}
			});
			// The wait of 20000 ms leaves room for the request's own timeout to pass.
			assertTrue(host.until(() -> failed[0] != null, 20000));
		}
		// The failure reports an empty string, not null.
		assertEquals("", failed[0]);
	}

	/** Scrolls the grid to its end and returns its count once the app has handled the reply. */
	private int loadMore(GridView grid, String action) {
		// Replies are counted before the swipe, so only a new broadcast ends the wait.
		int n = replies(action);
		swipe(grid);
		assertTrue(host.until(() -> replies(action) > n, 5000));
		// One more step lets the adapter take in the reply before its count is read.
		host.step();
		return grid.getAdapter().getCount();
	}

	private void click(GridView grid, int i) {
		// The shown child is passed, so i must be one of the visible cells.
		grid.performItemClick(grid.getChildAt(i), i, i);
		host.step();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ImageView icon(GridView grid, int i) {
		return grid.getChildAt(i).findViewById(R.id.image_icon);
	}

	private int replies(String action) {
		int n = 0;
		// This counts every broadcast with this action that the app has sent so far.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Drags the grid's content up from its last shown cell, slowly as a finger does, and lets go. */
	private void swipe(GridView grid) {
		View last = grid.getChildAt(grid.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// d = y / 10 lets ten moves carry the finger from the cell's centre to the top. For
		// example, y = 300 gives 30 px moves, 100 ms apart.
		float x = last.getLeft() + last.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f, d = y / 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * d, 0));
		}
		// The finger lifts at y = 0, 1100 ms after it went down.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 0, 0));
		host.step();
	}
}
