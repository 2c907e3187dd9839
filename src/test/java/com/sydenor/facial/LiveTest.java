package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiveTest extends ServerTest {
	static final String PHONE = "13800000010", PW = "secret123";

	@Test
	public void goesLiveWatchesTheStreamAndEndsIt() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		pair(main);
		host.run(2500);	// the mirror learns the account from a heartbeat
		com.sydenor.testmyself.MainActivity player = startLive(main);
		// live_status is static, so the mirror's report is read from the class, not from an
		// activity.
		assertTrue(host.until(() -> MainLayout_main.live_status == 1, 5000));
		TextView name = player.findViewById(R.id.file_name);
		// The name field ends in .flv once the player has its stream.
		assertTrue(host.until(() -> name.getText().toString().endsWith(".flv"), 10000));
		View exit = player.findViewById(R.id.player_exit);	// Exit shows its shape, the name stands right of its frame
		assertTrue(((ImageButton) exit).getDrawable() != null && name.getLeft() >= ((View) exit.getParent()).getRight());
		assertTrue(host.until(() -> over() != null, 10000));
		TextView duration = over().findViewById(R.id.text_duration);
		// The actual text is the failure message. The pattern allows a live show of 1 to 5
		// seconds.
		assertTrue(duration.getText().toString(), duration.getText().toString().matches("Live duration: 00:00:0[1-5]"));
		// Starting from the live-over dialog ends the show. The mirror then reports not live and
		// the player closes back to main.
		over().findViewById(R.id.image_live_start).performClick();
		assertTrue(host.until(() -> host.current() == main, 3000));
		assertTrue(host.until(() -> mirror.liveState() == 0, 3000));
		assertTrue(host.until(() -> MainLayout_main.live_status == 0, 5000));
	}

	@Test
	public void exitButtonClosesThePlayer() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		pair(main);
		host.run(2500);
		com.sydenor.testmyself.MainActivity player = startLive(main);
		TextView name = player.findViewById(R.id.file_name);
		assertTrue(host.until(() -> name.getText().toString().endsWith(".flv"), 10000));
		player.findViewById(R.id.player_exit).performClick();
		assertTrue(host.until(() -> host.current() == main, 3000));
		assertTrue(player.isDestroyed());
		assertTrue(main.findViewById(R.id.layout_connectedwindow).isShown());
	}

	@Test
	public void aChannelWithoutPullUrlTimesOut() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = pairedBare(main);
		// This channel id has no pull url on the server, so the player waits until it gives up.
		liveOnBare(main, bare, "0123456789abcdef");
		assertTrue(host.until(() -> main.getString(R.string.live_timeout).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(host.until(() -> host.current() == main, 3000));
	}

	/** The player's address request fails: the player closes at once with the timeout toast. */
	@Test
	public void aFailedAddressRequestClosesThePlayer() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = pairedBare(main);
		// The server fails the address request instead of answering it.
		server.vcloudDown = true;
		liveOnBare(main, bare, "0123456789abcdef");
		// A 3 s limit, against 10 s for a channel without a pull url: the player must close on the
		// failure, not after waiting out its timeout.
		assertTrue(host.until(() -> main.getString(R.string.live_timeout).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(host.until(() -> host.current() == main, 3000));
	}

	/** The player is left before its address request returns: it does not start playing afterwards. */
	@Test
	public void aPlayerLeftBeforeItsAddressComesStaysIdle() throws Exception {
		String me = account(PHONE, PW);
		MainActivity main = openMain(me, PHONE, PW);
		Socket bare = pairedBare(main);
		// The address answer comes 2 s late, leaving time to finish the player before it arrives.
		server.addressDelay = 2000;
		com.sydenor.testmyself.MainActivity player = liveOnBare(main, bare, live(me));
		player.finish();
		assertTrue(host.until(() -> host.current() == main, 1000));
		// Well past the 2 s delay, so a late answer has had time to arrive.
		host.run(7500);
		// No video view means the late answer started no playback.
		assertNull(player.mVideoView);
	}

	/** The live button is refused for 3 s after a request, and does nothing while the mirror reports a live show. */
	@Test
	public void liveRequestsAreRefusedWithin3sAndWhileLive() throws Exception {
		MainActivity main = openMain(PHONE, PW);
		Socket bare = pairedBare(main);
		main.findViewById(R.id.image_liveplay).performClick();
		Dialog prepare = ShadowDialog.getLatestDialog();
		prepare.findViewById(R.id.image_live_start).performClick();
		assertEquals(main.getString(R.string.live_prepare), ((TextView) prepare.findViewById(R.id.text_live_start)).getText().toString());
		prepare.onBackPressed();	// no answer from the mirror: the user leaves the dialog
		// Lets the dismissal run before the live button is pressed again.
		host.step();
		main.findViewById(R.id.image_liveplay).performClick();
		// A second press within 3 s only toasts; assertSame shows no new dialog opened.
		assertEquals(main.getString(R.string.time_to_more), ShadowToast.getTextOfLatestToast());
		assertSame(prepare, ShadowDialog.getLatestDialog());
		// After 3 s the refusal has ended; the heartbeat below then reports a live show, which
		// blocks the button by itself.
		host.run(3000);
		// GB2312, as the app reads the mirror's messages.
		bare.getOutputStream().write("cmd_get_send_heart,1".getBytes("GB2312"));
		assertTrue(host.until(() -> MainLayout_main.live_status == 1, 3000));
		main.findViewById(R.id.image_liveplay).performClick();
		assertSame(prepare, ShadowDialog.getLatestDialog());
		bare.getOutputStream().write("cmd_get_send_heart,0".getBytes("GB2312"));
		assertTrue(host.until(() -> MainLayout_main.live_status == 0, 3000));
		main.findViewById(R.id.image_liveplay).performClick();
		// Neither refused nor live: a press opens a new prepare dialog.
		assertNotSame(prepare, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the prepare dialog with the panel's live button and presses start; returns the player the mirror's answer opens. */
	private com.sydenor.testmyself.MainActivity startLive(MainActivity main) {
		main.findViewById(R.id.image_liveplay).performClick();
		Dialog prepare = ShadowDialog.getLatestDialog();
		assertTrue(prepare.isShowing());
		prepare.findViewById(R.id.image_live_start).performClick();
		assertTrue(host.until(() -> host.current() instanceof com.sydenor.testmyself.MainActivity, 5000));
		assertTrue(!prepare.isShowing());
		return (com.sydenor.testmyself.MainActivity) host.current();
	}

	/** Presses live and start; the bare mirror hears the request and answers with the channel id; returns the player that opens. */
	private com.sydenor.testmyself.MainActivity liveOnBare(MainActivity main, Socket bare, String cid) throws Exception {
		main.findViewById(R.id.image_liveplay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_live_start).performClick();
		assertTrue(heard(bare).contains("cmd_I_want_to_live"));
		bare.getOutputStream().write(("cid:" + cid).getBytes("GB2312"));
		assertTrue(host.until(() -> host.current() instanceof com.sydenor.testmyself.MainActivity, 3000));
		return (com.sydenor.testmyself.MainActivity) host.current();
	}

	/** The live-over dialog, once it shows. */
	private static Dialog over() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.text_duration) != null ? d : null;
	}

	/** What the app has sent to the bare mirror since the last look. */
	private String heard(Socket bare) throws Exception {
		// Lets the app's queued sends reach the socket before it is read.
		host.run(500);
		// A read that waits 300 ms with nothing arriving ends the loop. The timeout stays set on
		// the socket for later reads.
		bare.setSoTimeout(300);
		StringBuilder heard = new StringBuilder();
		byte[] b = new byte[4096];
		try {
			// Reads until the mirror side closes or the timeout fires.
			for (int n; (n = bare.getInputStream().read(b)) > 0;) {
				heard.append(new String(b, 0, n, "GB2312"));
			}
		} catch (SocketTimeoutException e) {
			// nothing more for now
		}
		return heard.toString();
	}

	/** A bare mirror socket that has confirmed the pairing with its code. */
	private Socket pairedBare(MainActivity main) throws Exception {
		Socket bare = bareMirror(main, "QX7CODE9");
		// Gives the app time to connect before the mirror confirms.
		host.run(300);
		// The mirror confirms the pairing by sending back the same code it was given.
		bare.getOutputStream().write("QX7CODE9".getBytes("GB2312"));
		// isconnected is static, so the paired state outlives this activity.
		assertTrue(host.until(() -> MainLayout_main.isconnected, 3000));
		return bare;
	}
}
