package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.ShareData;
import com.zf.myzxing.CaptureActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTest {
	/**
	 * Broadcasts caught by listen, in the order sent.
	 */
	private final List<Intent> sent = new ArrayList<>();

	@Before
	public void reset() {
		// isconnected is static and would carry a pairing over from an earlier test.
		MainLayout_main.isconnected = false;
	}

	/** Records the app's broadcasts of the given actions. */
	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		// Registered on the application and never unregistered, so it hears for the whole test.
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, filter);
	}

	private static void tap(MainActivity main, int tab) {
		GridView grid = main.findViewById(R.id.grid_item);
		// Position and id are both the tab index.
		grid.performItemClick(grid.getChildAt(tab), tab, tab);
	}

	private static void back(MainActivity main) {
		// Down then up, as the system delivers a key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Tab order (mall, channel, mirror, friends, me) and exactly the page's tab focused. */
	private static void assertTabs(MainActivity main, int focused) {
		// Tab order: mall, channel, mirror, friends, me.
		int[] names = {R.string.item_shopping, R.string.main_item5, R.string.main_item3, R.string.main_item2, R.string.main_item1};
		int[][] icons = {{R.drawable.icon_shop_a, R.drawable.icon_shop_b}, {R.drawable.icon_chanel_a, R.drawable.icon_chanel_b},
				{R.drawable.icon_mirrow_a, R.drawable.icon_mirrow_b}, {R.drawable.icon_friends_a, R.drawable.icon_friends_b},
				{R.drawable.icon_mine_a, R.drawable.icon_mine_b}};
		GridView grid = main.findViewById(R.id.grid_item);
		assertEquals(5, grid.getChildCount());
		assertEquals(focused, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		for (int i = 0; i < 5; i++) {
			View cell = grid.getChildAt(i);
			TextView name = cell.findViewById(R.id.text_name);
			// The mirror cell, index 2, draws its icon in image_mirr; the others use image_icon.
			ImageView icon = cell.findViewById(i == 2 ? R.id.image_mirr : R.id.image_icon);
			assertEquals(main.getString(names[i]), name.getText().toString());
			assertEquals(i == 2, cell.findViewById(R.id.relative_mirr).isShown());
			assertEquals(main.getColor(i == focused ? R.color.color_foucus : R.color.color_foucus_not), name.getCurrentTextColor());
			// Column 1 of icons is the focused drawable, column 0 the plain one.
			assertEquals(icons[i][i == focused ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void opensOnMirrorPageWithFiveTabs() throws Exception {
		MainActivity main = openMain("13800000001", "password1");
		assertTabs(main, 2);
		assertTrue(main.findViewById(R.id.image_connect_mirror).isShown());
	}

	@Test
	public void tabsAndSwipeMovePagerFocusAndRefreshes() throws Exception {
		MainActivity main = openMain("13800000002", "password1");
		listen(MainLayout_main.main_3_action_update, "action_change_friends");
		tap(main, 3);
		host.step();
		assertTabs(main, 3);
		// Opening friends sends two broadcasts: the update with mode 1, then
		// action_change_friends.
		assertTrue(host.until(() -> sent.size() == 2, 3000));
		assertEquals(1, sent.get(0).getIntExtra("mode", -1));
		assertEquals("action_change_friends", sent.get(1).getAction());
		// the friends list refreshes every 5 s while shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(host.until(() -> sent.size() == 3, 3000));

		// a swipe to the right goes back to the mirror page
		sent.clear();
		ViewPager pager = main.findViewById(R.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// Drags right from x 40 to 290 in 50 px moves 10 ms apart, which turns to the previous
		// page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 200, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 50, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 290, 200, 0));
		host.run(500);
		assertTabs(main, 2);
		// Only the mode 0 update; the mirror page sends no friends refresh.
		assertEquals(1, sent.size());
		assertEquals(0, sent.get(0).getIntExtra("mode", -1));
		// 6 s is past the 5 s refresh period: no further broadcast means the refresh stopped when
		// friends was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		host.run(1000);
		assertEquals(1, sent.size());
	}

	@Test
	public void backOpensExitDialogOrHintsToDisconnect() throws Exception {
		MainActivity main = openMain("13800000003", "password1");
		back(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.hint_back_activity), ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
		assertEquals(main.getString(R.string.hint_back_yes), ((TextView) dialog.findViewById(R.id.text_yes)).getText().toString());
		TextView no = dialog.findViewById(R.id.text_no);
		assertEquals(main.getString(R.string.hint_back_no), no.getText().toString());
		no.performClick();
		host.step();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		pair(main);
		back(main);
		// While paired, back only toasts; the latest dialog is still the one from before.
		assertEquals(main.getString(R.string.hint_connected_please_off), ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pushAliasIsTheAccountAndRegisteredOnce() throws Exception {
		MainActivity main = openMain("13800000004", "password1");
		String id = new LoginData(main).getMac();
		assertEquals(id, new ShareData(main).getPushId());
		// JPushInterface keeps the alias in a static field, read here by reflection.
		Field alias = JPushInterface.class.getDeclaredField("mAlias");
		alias.setAccessible(true);
		assertEquals(id, alias.get(null));
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(300);
		// With the push id stored, a connectivity broadcast leaves one success.
		assertEquals(1, aliasSuccesses());
		new ShareData(main).setPushId("");
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(300);
		// Once the push id is cleared, the next connectivity broadcast registers the alias again.
		assertEquals(2, aliasSuccesses());
	}

	@Test
	public void statusReportsStopWithTheScreen() throws Exception {
		MainActivity main = openMain("13800000007", "password1");
		assertTrue(statusReports() > 0);
		main.finish();
		host.step();
		long reports = statusReports();
		// 25 s of looper time after the finish, with real time after it, adds no report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		host.run(500);
		assertEquals(reports, statusReports());
	}

	private static long statusReports() {
		return ShadowLog.getLogsForTag("status").stream().filter(l -> l.msg.contains("updateDevicestatus")).count();
	}

	private static long aliasSuccesses() {
		return ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.contains("alias success")).count();
	}

	@Test
	public void pushMessageInFrontIsToasted() throws Exception {
		MainActivity main = openMain("13800000005", "password1");
		JPushInterface.deliverMessage(main, "Your upload is ready", "{\"id\":\"7\"}");
		host.step();
		// The toast shows the message, then the extras, each followed by a newline.
		assertEquals("Your upload is ready\n{\"id\":\"7\"}\n", ShadowToast.getTextOfLatestToast());
		// with the scanner in front, nothing is shown
		main.findViewById(R.id.image_connect_mirror).performClick();
		host.step();
		assertTrue(host.current() instanceof CaptureActivity);
		int shown = ShadowToast.shownToastCount();
		JPushInterface.deliverMessage(main, "Later", "");
		host.step();
		// The toast count did not change.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void mallPageLoadsLinkKeepsLinksInsideAndBackGoesBackFirst() throws Exception {
		MainActivity main = openMain("13800000006", "password1");
		tap(main, 0);
		host.step();
		assertTabs(main, 0);
		WebView web = main.findViewById(R.id.webview_mall);
		assertTrue(web.isShown());
		assertEquals(MainLayout_shopping.mall_link, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing: the pages' history is entered as the engine would
		shadowOf(web).pushEntryToHistory(MainLayout_shopping.mall_link);
		String item = "http://mall.example/shop/item?id=3";
		// True: the link is loaded in the same WebView instead of going to another app.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, item));
		assertEquals(item, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(item);
		back(main);
		// The first back steps back in the page history and opens no dialog.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(MainLayout_shopping.mall_link, web.getUrl());
		assertNull(ShadowDialog.getLatestDialog());
		back(main);
		// With no history left, back opens the exit dialog.
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
