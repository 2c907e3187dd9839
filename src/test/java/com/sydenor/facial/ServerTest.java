package com.sydenor.facial;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.sydenor.staticdata.LoginData;
import com.zf.myzxing.CaptureActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.MirrorServer;

/**
 * Runs each test with the stand-in server on this machine and the app's HTTP pointed at it,
 * and gives the steps that many tests share: an account, the main screen, a paired mirror.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/** An 8 x 8 picture; the seeded hairstyle pictures are 64 x 64, the placeholder icon 96 x 96. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mNQWJCAFTEMLQkAEmxIAX2FrTcAAAAASUVORK5CYII=");

	protected CloudServer server;
	protected MirrorServer mirror;
	protected Host host;

	@Before
	public void startServer() throws Exception {
		MainLayout_main.isconnected = false;	// static state a pairing leaves behind
		MainLayout_main.live_status = 0;
		server = new CloudServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		host = new Host().connect();
	}

	@After
	public void stopServer() {
		// Only tests that called pair() have a mirror to stop.
		if (mirror != null) {
			mirror.stop();
		}
		// The proxy properties stay set; the next startServer points them at its own server.
		server.stop();
	}

	/** Asks the server's API directly (through the proxy setting) and returns the answer's JSON. */
	protected static JSONObject api(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/api.php/" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Creates an account through the server's API and returns its id. */
	protected static String account(String phone, String password) throws Exception {
		// The answer's info field is a string holding a JSON array, so it is parsed again; the
		// first entry's num is the SMS code.
		String code = new JSONArray(api("App/gSms/0/" + phone).getString("info")).getJSONObject(0).getString("num");
		api("App/register/0/" + phone + "/nick/" + password + "/" + password + "/" + code);
		// The account id is the mac field of the login answer's first entry.
		return new JSONArray(api("App/login/" + phone + "/" + password).getString("info")).getJSONObject(0).getString("mac");
	}

	/** Opens the main screen as the app does for a stored login: LoginActivity logs in by itself. */
	protected MainActivity openMain(String phone, String password) throws Exception {
		return openMain(account(phone, password), phone, password);
	}

	/** The same for an account made before (its id from {@link #account}). */
	protected MainActivity openMain(String id, String phone, String password) throws Exception {
		// Stored before the launch, so LoginActivity finds a login and skips the form.
		LoginData login = new LoginData(host.app);
		login.setMac(id);
		login.setMoblieNumber(phone);
		login.setPassWord(password);
		host.launch(LoginActivity.class, new Intent());
		assertTrue(host.until(() -> host.current() instanceof MainActivity, 10000));
		host.run(500);
		return (MainActivity) host.current();
	}

	/** Uploads a file for the account through the server's API, as the app's upload does (kind p: photo, v: video). */
	protected static void upload(String account, String kind, String name, byte[] data) throws Exception {
		// The boundary here must match the one in the body lines below, which end with the closing
		// --b0undary--.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.252/api.php/Resource/uploads/" + account + "/f/" + kind).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = c.getOutputStream()) {
			// The form field is img for kind p and video for any other kind.
			out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + (kind.equals("p") ? "img" : "video")
					+ "\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Success is judged only by a quoted true somewhere in the answer.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"true\""));
	}

	/** Types the text into the QR scanner's stand-in, once it is open, and presses OK. */
	protected void scan(String text) {
		assertTrue(host.until(() -> host.current() instanceof CaptureActivity, 5000));
		View root = host.current().getWindow().getDecorView();
		// These are the first EditText and Button in the scanner's view tree, depth first. If
		// either is missing, find gives null and this throws.
		find(root, EditText.class).setText(text);
		find(root, Button.class).performClick();
		host.step();
	}

	/** Pairs the mirror page with a stand-in mirror through the scanner, as a user does. */
	protected void pair(MainActivity main) throws Exception {
		mirror = new MirrorServer(0, server.port());
		mirror.start();
		main.findViewById(R.id.image_connect_mirror).performClick();
		host.step();
		scan(mirror.qrText());
		// Both the static flag and main back in front are needed, within 10 s.
		assertTrue(host.until(() -> MainLayout_main.isconnected && host.current() == main, 10000));
	}

	/** Shows the main screen's page at the given index (0 shop ... 3 friends, 4 me) by its bottom item. */
	protected void showPage(MainActivity main, int index) {
		((GridView) main.findViewById(R.id.grid_item)).performItemClick(null, index, index);
		// The click above passes no view and an id equal to the position, so the page is chosen by
		// position alone.
		host.step();
	}

	/** Scrolls the list to its last row and drags it there as a finger does, so it comes to rest at the end. */
	protected void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		host.run(100);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		// A drag reports touch-scroll and then idle to a scroll listener, which setSelection alone
		// doesn't. This one moves the finger up 10 px every 100 ms: 100 px in all, over 1000 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		// The finger rests 1 s at y - 100 before lifting, so the release has no speed to fling
		// with.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
		host.step();
	}

	/**
	 * Connects the mirror page through the scanner to a bare socket that says only what the test
	 * writes (the code confirms the pairing); the socket's input holds what the app sends.
	 */
	protected Socket bareMirror(MainActivity main, String code) throws Exception {
		// Backlog 1, loopback only. The listening socket closes on return; the accepted one stays
		// open and is the caller's to close.
		try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			main.findViewById(R.id.image_connect_mirror).performClick();
			host.step();
			scan("ip:127.0.0.1,port:" + listen.getLocalPort() + ",code:" + code);
			// accept() waits without limit, so this returns only once the app connects.
			return listen.accept();
		}
	}

	/** The first view of the given class in the tree, depth first. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View view, Class<T> cls) {
		// The view itself is checked first; null when nothing in the tree matches.
		if (cls.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Uploads a small photo for the account through the server's upload API, dated today + day days. */
	protected void upload(String account, int day) throws Exception {
		// If the upload throws, the shift is not set back to 0.
		server.uploadDayShift = day;
		upload(account, "p", "p.png", PNG);
		server.uploadDayShift = 0;
	}

	/** Opens a live channel for the account in the live cloud and returns its cid. */
	protected static String live(String account) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://vcloud.163.com/app/channel/create").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"name\":\"" + account + "\"}").getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ret").getString("cid");
		}
	}
}
