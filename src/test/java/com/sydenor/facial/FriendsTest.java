package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydenor.timeaxle.BigPhotoShow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The friends page (MainLayout_friends, FriendsAdapter): the list, a friend's timeline, a friend's live show. */
public class FriendsTest extends ServerTest {
	// the shared guest account (LoginActivity.touristmac): it has no nickname, the server says "0"
	private static final String TOURIST = "pXMT8S65zRTb4cPxSdFxEj326ZpeWBzh";
	private MainActivity main;
	private ListView friends;

	private void openFriends(String me) throws Exception {
		main = openMain(me, "13800000001", "password1");
		// Page 3 of the main screen holds the friends list.
		showPage(main, 3);
		friends = main.findViewById(R.id.list_friends);
	}

	private View row(int i) {
		host.run(100);
		return friends.getChildAt(i);
	}

	private String name(int i) {
		return ((TextView) row(i).findViewById(R.id.text_friend_name)).getText().toString();
	}

	private int icon(int i) {
		return shadowOf(((ImageView) row(i).findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsFriendsAndReloads() throws Exception {
		String me = account("13800000001", "password1");
		String friend = account("13800000002", "password2");
		openFriends(me);
		// With no friends, text_show asks the user to add some.
		assertTrue(host.until(() -> main.getString(R.string.please_add_friends).equals(
				((TextView) ((View) friends.getParent()).findViewById(R.id.text_show)).getText().toString()), 5000));

		// The friend is given state 1 before the friendship exists, so the reloaded row shows that
		// state's icon.
		api("App/uData/" + friend + "/1");
		api("Friend/addFriend/" + friend + "/" + me);
		// The list must pick up the new friend by itself within seven seconds.
		assertTrue(host.until(() -> friends.getCount() == 1, 7000));
		assertEquals("nick", name(0));
		assertEquals(friend, ((TextView) row(0).findViewById(R.id.text_friend_mac)).getText().toString());
		assertEquals(R.drawable.friend_status_1, icon(0));
	}

	@Test
	public void stateIconsAndGuestName() throws Exception {
		String me = account("13800000001", "password1");
		String[] others = { account("13800000002", "password2"), account("13800000003", "password3"),
				account("13800000004", "password4"), account("13800000005", "password5"), TOURIST };
		for (String other : others) {
			api("Friend/addFriend/" + me + "/" + other);
		}
		api("App/uData/" + others[1] + "/1");
		api("App/uData/" + others[2] + "/2");
		live(others[3]);
		openFriends(me);
		assertTrue(host.until(() -> friends.getChildCount() == 5, 5000));
		// Rows follow the add order: no state, state 1, state 2, live, and the guest last.
		int[] icons = { R.drawable.friend_status_0, R.drawable.friend_status_1, R.drawable.friend_status_12,
				R.drawable.friend_status_2, R.drawable.friend_status_0 };
		for (int i = 0; i < 5; i++) {
			assertEquals(icons[i], icon(i));
		}
		// The guest row shows the tourists string instead of a name.
		assertEquals(main.getString(R.string.tourists), name(4));

		row(4).findViewById(R.id.image_icon_top).performClick();
		host.step();
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		// The timeline popup also uses the tourists string as the guest's title.
		assertEquals(main.getString(R.string.tourists),
				((TextView) popup.getContentView().findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void friendsTimelineInPopup() throws Exception {
		String me = account("13800000001", "password1");
		String friend = account("13800000002", "password2");
		api("Friend/addFriend/" + me + "/" + friend);
		// Thirteen uploads are made, one per day from today back to 12 days ago.
		for (int d = 0; d >= -12; d--) {
			upload(friend, d);
		}
		openFriends(me);
		assertTrue(host.until(() -> friends.getChildCount() == 1, 5000));
		row(0).findViewById(R.id.image_icon_top).performClick();
		host.step();
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("nick", ((TextView) content.findViewById(R.id.text_title)).getText().toString());
		ListView timeline = content.findViewById(R.id.list_friends_timeaxle);
		// Twelve entries show first, and scrolling to the end loads the thirteenth.
		assertTrue(host.until(() -> timeline.getCount() == 12, 5000));
		scrollToEnd(timeline);
		assertTrue(host.until(() -> timeline.getCount() == 13, 5000));

		timeline.setSelection(0);
		// The first entry's photo must load before the tap opens BigPhotoShow.
		assertTrue(host.until(() -> ((ImageView) timeline.getChildAt(0).findViewById(R.id.image_1)).getDrawable() != null, 5000));
		timeline.performItemClick(timeline.getChildAt(0), 0, 0);
		host.step();
		assertTrue(host.current() instanceof BigPhotoShow);
		assertEquals(friend, host.current().getIntent().getStringExtra("mac"));
		host.current().finish();
		host.step();

		content.findViewById(R.id.bnt_back).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void liveFriendsIconOpensPlayer() throws Exception {
		// The static isshow flag is cleared so an earlier test cannot change whether the player
		// opens.
		com.sydenor.testmyself.MainActivity.isshow = false;
		String me = account("13800000001", "password1");
		String offline = account("13800000002", "password2");
		String onAir = account("13800000003", "password3");
		api("Friend/addFriend/" + me + "/" + offline);
		api("Friend/addFriend/" + me + "/" + onAir);
		String cid = live(onAir);
		openFriends(me);
		assertTrue(host.until(() -> friends.getChildCount() == 2, 5000));

		row(0).findViewById(R.id.image_icon).performClick();
		// An offline friend's icon only shows a toast and starts no activity.
		assertEquals(main.getString(R.string.friend_live_not_play), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).peekNextStartedActivity());

		row(1).findViewById(R.id.image_icon).performClick();
		Intent player = shadowOf(host.app).peekNextStartedActivity();
		assertEquals(com.sydenor.testmyself.MainActivity.class.getName(), player.getComponent().getClassName());
		// The player is started with the live friend's channel cid.
		assertEquals(cid, player.getStringExtra("cid"));
	}
}
