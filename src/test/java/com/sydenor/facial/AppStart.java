package com.sydenor.facial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;
import standin.MirrorServer;

/**
 * The app's start in its host (mvn -Pstart test): starts the stand-in server and mirror on this machine
 * (printing the text of the mirror's QR code),
 * points the app's HTTP at it, sends the connectivity broadcast, launches BootActivity and lets
 * the app move on by itself. Each screen it reaches is printed with its visible texts and saved
 * as a picture under target/screens. -Dstart.seconds sets how long it runs (default 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port unless -Dserver.port is given.
		CloudServer server = new CloudServer(Integer.getInteger("server.port", 0));
		server.start();
		// The mirror also listens on a free port and is handed the server's port.
		MirrorServer mirror = new MirrorServer(0, server.port());
		mirror.start();
		System.out.println("Mirror QR text: " + mirror.qrText());
		// The app's plain HTTP requests go to the local server, which acts as their proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Host host = new Host().connect();
		host.launch(BootActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity shown = null;
		int screens = 0;
		long since = System.currentTimeMillis();
		// With the default, end = start + 20 * 1000 = 20000 ms.
		long end = since + Integer.getInteger("start.seconds", 20) * 1000L;
		while (System.currentTimeMillis() < end) {
			host.step();
			Activity current = host.current();
			// A new activity restarts the one-second settle timer.
			if (current != shown) {
				shown = current;
				since = System.currentTimeMillis();
			} else if (since > 0 && System.currentTimeMillis() - since > 1000) {
				// since = 0 marks this screen as reported, so each screen is reported once after
				// it has stayed for more than one second.
				since = 0;
				report(current, ++screens);
			}
		}
		mirror.stop();
		server.stop();
	}

	private static void report(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + n + ": " + activity.getClass().getName() + texts);
		// createBitmap throws if the decor view has zero width or height, so the window must
		// already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden views and everything under them add no text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
