package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends ServerTest {
	static final int SIZE = 300000;
	/**
	 * Two different keys: KEY signs the installed app, OTHER a foreign archive.
	 */
	static final Signature KEY = new Signature("0102030405"), OTHER = new Signature("0a0b0c0d0e");

	private File apk;
	private ShadowPackageManager pm;

	@Before
	public void installed() {
		// The app is expected to save the download here under this fixed name, whatever file name
		// the server offers.
		apk = new File(Environment.getExternalStorageDirectory(), "facial.apk");
		pm = shadowOf(host.app.getPackageManager());
		pm.getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[] { KEY };
	}

	/** The server offers the version; its archive reads, as Android would read it, as the app's package with the key. */
	private void offer(String version, Signature key) {
		// SIZE zero bytes, not a real package. The archive info below is what the package manager
		// reports for that file instead.
		server.setVersion(version, "Faster start", "facial " + version + ".apk", new byte[SIZE]);
		PackageInfo archive = new PackageInfo();
		archive.packageName = host.app.getPackageName();
		archive.signatures = new Signature[] { key };
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	/** Launches the splash and waits for the update dialog. */
	private Dialog boot() {
		host.launch(BootActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
		return ShadowDialog.getLatestDialog();
	}

	private boolean login(long millis) {
		return host.until(() -> host.current() instanceof LoginActivity, millis);
	}

	/** The splash goes on to login after 3 s without offering anything. */
	private void noUpdate() {
		host.launch(BootActivity.class, new Intent(Intent.ACTION_MAIN));
		// Still the splash at 2.5 s and login by 4 s: the hand-over falls between.
		host.run(2500);
		assertTrue(host.current() instanceof BootActivity);
		assertTrue(login(1500));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		offer("1.1", KEY);
		Dialog dialog = boot();
		assertEquals("New version: 1.1\nCurrent version: 1.0\n\nFaster start",
				((TextView) dialog.findViewById(R.id.text_version_intro)).getText().toString());
		SeekBar bar = dialog.findViewById(R.id.seek_progress1);
		// An array, so the lambda can keep the highest progress seen.
		int[] seen = { 0 };
		assertTrue(host.until(() -> {
			// Progress counts only while the bar's max equals the download's 300000 bytes.
			if (dialog.isShowing() && bar.getMax() == SIZE) {
				seen[0] = Math.max(seen[0], bar.getProgress());
			}
			return !dialog.isShowing();
		}, 10000));
		assertTrue(seen[0] > 0);
		assertTrue(login(1000));
		// The first intent started outside the app must be the installer's.
		Intent install = host.others.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(SIZE, apk.length());
	}

	@Test
	public void foreignPackageIsDeletedAndLoginOpens() {
		offer("1.1", OTHER);
		boot();
		assertTrue(login(10000));
		assertEquals(host.app.getString(R.string.version_update_error), ShadowToast.getTextOfLatestToast());
		// The foreign archive is deleted and no install is started.
		assertFalse(apk.exists());
		assertTrue(host.others.isEmpty());
	}

	@Test
	public void sameVersionGoesToLoginAfterThreeSeconds() {
		noUpdate();
	}

	@Test
	public void versionsAreComparedAsNumbers() {
		// As text 10.0 sorts before 9.5; as numbers it is newer, so boot() must still see the
		// dialog.
		pm.getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "9.5";
		offer("10.0", KEY);
		boot();
		assertTrue(login(10000));
	}
}
