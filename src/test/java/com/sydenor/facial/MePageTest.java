package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sydenor.timeaxle.BigPhotoShow;

import java.util.Date;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" page (MainLayout_me): nickname, QR code, adding a friend, the timeline and its photos. */
public class MePageTest extends ServerTest {
	private MainActivity main;
	private ListView timeline;

	/** Logs the account in and shows its "me" page once the first timeline answer is in. */
	private void openMe(String id) throws Exception {
		main = openMain(id, "13800000001", "password1");
		showPage(main, 4);
		timeline = main.findViewById(R.id.list_timeline);
		assertTrue(host.until(() -> !meText(R.id.text_show).equals(main.getString(R.string.hint_request_data)), 5000));
		host.run(500);
	}

	private boolean showing(int id) {
		return ((View) timeline.getParent()).findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String meText(int id) {
		return ((TextView) ((View) timeline.getParent()).findViewById(id)).getText().toString();
	}

	/** The date the server gives an upload made with this day shift. */
	private static String day(int shift) {
		return String.format("%tF", new Date(System.currentTimeMillis() + shift * 86400000L));
	}

	private String date(int row) {
		timeline.setSelection(row);
		host.run(100);
		View v = timeline.getChildAt(row - timeline.getFirstVisiblePosition());
		return ((TextView) v.findViewById(R.id.text_date)).getText().toString();
	}

	private static String qrText(Dialog dialog) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_Qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	@Test
	public void nicknameComesFromServerAndIsChanged() throws Exception {
		String me = account("13800000001", "password1");
		api("App/setName/" + me + "/Bob");
		openMe(me);
		assertEquals("Bob", ((TextView) main.findViewById(R.id.text_nickname)).getText().toString());

		main.findViewById(R.id.image_headportrait).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bnt_confirm).performClick();
		assertEquals(main.getString(R.string.hint_nickname_error), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edit_nickname)).setText("Alice");
		dialog.findViewById(R.id.bnt_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(host.until(() -> ((TextView) main.findViewById(R.id.text_nickname)).getText().toString().equals("Alice"), 5000));
		assertEquals("{\"name\":\"Alice\"}", api("App/getName/" + me).getString("info"));
	}

	@Test
	public void nicknameOfOneToTenCharacters() throws Exception {
		String me = account("13800000001", "password1");
		openMe(me);
		main.findViewById(R.id.image_headportrait).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.edit_nickname);
		name.setText("Abcdefghijk");
		dialog.findViewById(R.id.bnt_confirm).performClick();
		assertEquals(main.getString(R.string.hint_nickname_to_length), ShadowToast.getTextOfLatestToast());
		assertEquals("", name.getText().toString());
		assertTrue(dialog.isShowing());
		name.setText("Abcdefghij");
		dialog.findViewById(R.id.bnt_confirm).performClick();
		assertTrue(host.until(() -> ((TextView) main.findViewById(R.id.text_nickname)).getText().toString().equals("Abcdefghij"), 5000));
		assertEquals("{\"name\":\"Abcdefghij\"}", api("App/getName/" + me).getString("info"));
	}

	@Test
	public void nicknameWithSlashSpaceAndAccentIsStoredAsTyped() throws Exception {
		String me = account("13800000001", "password1");
		openMe(me);
		main.findViewById(R.id.image_headportrait).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_nickname)).setText("AC/DC Zo\u00eb");
		dialog.findViewById(R.id.bnt_confirm).performClick();
		assertTrue(host.until(() -> ((TextView) main.findViewById(R.id.text_nickname)).getText().toString().equals("AC/DC Zo\u00eb"), 5000));
		assertEquals("AC/DC Zo\u00eb", new JSONObject(api("App/getName/" + me).getString("info")).getString("name"));
	}

	@Test
	public void qrCodeHoldsAccountOrNoNetwork() throws Exception {
		String me = account("13800000001", "password1");
		openMe(me);
		main.findViewById(R.id.image_to_qrcode).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		host.step();
		main.findViewById(R.id.image_Qrcode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("mac:" + me, qrText(dialog));

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.step();
		assertEquals(main.getString(R.string.hint_not_network), qrText(dialog));
	}

	@Test
	public void scanningFriendsCodeAddsFriend() throws Exception {
		String me = account("13800000001", "password1");
		String friend = account("13800000002", "password2");
		openMe(me);
		main.findViewById(R.id.linear_scan_one_scan).performClick();
		host.step();
		scan("mac:" + me);
		assertTrue(host.until(() -> main.getString(R.string.hint_add_friends_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));

		main.findViewById(R.id.image_sweep).performClick();
		host.step();
		scan("mac:" + friend);
		assertTrue(host.until(() -> main.getString(R.string.hint_add_friends_sucessful).equals(ShadowToast.getTextOfLatestToast()), 5000));
		ListView friends = main.findViewById(R.id.list_friends);
		assertTrue(host.until(() -> friends.getCount() == 1, 5000));
		assertTrue(api("Friend/gFList/" + friend + "/1").getString("info").contains(me));
	}

	@Test
	public void timelineListsEntriesAndPages() throws Exception {
		String me = account("13800000001", "password1");
		openMe(me);
		assertEquals(main.getString(R.string.hint_not_timeaxle), meText(R.id.text_show));
		assertFalse(showing(R.id.list_timeline));

		for (int d = 0; d >= -12; d--) {
			upload(me, d);
		}
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.until(() -> timeline.getCount() == 12, 5000));
		host.run(1000);
		assertEquals(day(0), date(0));
		View first = timeline.getChildAt(0);
		assertTrue(((ImageView) first.findViewById(R.id.image_1)).getDrawable() != null);

		scrollToEnd(timeline);
		assertTrue(host.until(() -> timeline.getCount() == 13, 5000));
		assertEquals(day(-12), date(12));
		host.run(1000);
		timeline.setSelection(0);
		host.run(100);
		assertNull(((ImageView) timeline.getChildAt(0).findViewById(R.id.image_2)).getDrawable());
	}

	@Test
	public void timelineSkipsRepeatedEntryAndRereadsShortLastPage() throws Exception {
		String me = account("13800000001", "password1");
		for (int d = 0; d >= -11; d--) {
			upload(me, d);
		}
		openMe(me);
		assertEquals(12, timeline.getCount());

		// A newer day pushes the oldest entry onto page 2: it is not listed twice.
		upload(me, 1);
		scrollToEnd(timeline);
		host.run(1500);
		assertEquals(12, timeline.getCount());

		// Page 2 came back short, so the next scroll reads page 2 again after what it had.
		upload(me, -12);
		scrollToEnd(timeline);
		assertTrue(host.until(() -> timeline.getCount() == 13, 5000));
		assertEquals(day(-12), date(12));
	}

	@Test
	public void entryOpensItsPhotosOneAfterAnother() throws Exception {
		String me = account("13800000001", "password1");
		for (int i = 0; i < 13; i++) {
			upload(me, 0);
		}
		openMe(me);
		assertTrue(host.until(() -> ((ImageView) timeline.getChildAt(0).findViewById(R.id.image_3)).getDrawable() != null, 5000));
		timeline.performItemClick(timeline.getChildAt(0), 0, 0);
		host.step();
		assertTrue(host.current() instanceof BigPhotoShow);
		ViewPager pager = find(host.current().getWindow().getDecorView(), ViewPager.class);
		assertTrue(host.until(() -> pager.getAdapter().getCount() == 12, 5000));
		pager.setCurrentItem(11);
		assertTrue(host.until(() -> pager.getAdapter().getCount() == 13, 5000));
	}
	@Test
	public void recycledRowsShowOnlyTheirOwnPhotosAndRestAtTheTopLoadsNothing() throws Exception {
		String me = account("13800000001", "password1");
		for (int d = 0; d >= -11; d--) {
			upload(me, d);
		}
		upload(me, 0);
		upload(me, 0);
		openMe(me);
		assertTrue(host.until(() -> ((ImageView) timeline.getChildAt(0).findViewById(R.id.image_3)).getDrawable() != null, 5000));
		scrollToEnd(timeline);
		host.run(1500);
		int answers = timelineAnswers();
		timeline.setSelection(0);
		host.run(100);
		long t = SystemClock.uptimeMillis();
		float x = timeline.getWidth() / 2f, y = timeline.getHeight() / 4f;
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * 10, 0));
		}
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + 100, 0));
		host.run(1500);
		assertEquals(answers, timelineAnswers());
		// the list hands the first row (three photos) back for the second entry (one photo)
		View row = timeline.getAdapter().getView(1, timeline.getChildAt(0), timeline);
		assertNull(((ImageView) row.findViewById(R.id.image_2)).getDrawable());
	}

	/** How many timeline answers the app has broadcast so far. */
	private int timelineAnswers() {
		int n = 0;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (i.getAction().matches("action_(get_time_axle|get_time_axle_little_file|not_time_axle)")) {
				n++;
			}
		}
		return n;
	}
}
