/*
 * Stand-in for the smart mirror: its side of the app's TCP protocol.
 * QR text: ip:<address>,port:<port>,code:<code>. The app's first message is <code>; the mirror
 * confirms with "bind:<code>", answers each "cmd_send_heart,<account>" with
 * "cmd_get_send_heart,<live state>", records each "0|1,address,savename[,source]" it is asked to
 * show, and opens/closes a live channel on the live video cloud stand-in (reached through the
 * CloudServer as an HTTP proxy) for "cmd_I_want_to_live" / "cmd_live_cancle".
 * Input is unframed GB2312 text; output is one message per write, no line ends, with a gap.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MirrorServer {
	static final String CHARSET = "GB2312";
	static final long GAP = 150;	// ms between two writes

	private final int requestedPort, cloudPort;
	private final String code;
	private final Pattern messages;
	private final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket server;
	private volatile Socket client;
	private volatile boolean running;
	private volatile int liveState;
	private String account, cid;
	private long lastWrite;

	public MirrorServer(int port, int cloudPort) {
		this.requestedPort = port;
		this.cloudPort = cloudPort;
		// 8 uppercase letters and digits, with at least one letter so that no reply can hold it by chance
		Random random = new Random();
		String c;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 8; i++) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(36)));
			c = b.toString();
		} while (!c.matches(".*[A-Z].*"));
		code = c;
		// Each message runs until the next known message start: [01], / cmd_ / the code / the end.
		String q = Pattern.quote(code), end = "(?=[01],|cmd_|" + q + "|$)";
		messages = Pattern.compile(q + "|cmd_send_heart,[A-Za-z0-9]*?" + end + "|cmd_[A-Za-z_]+?" + end
				+ "|[01],[^,]*,[^,]*?(?:,[^,]*?)?" + end);
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
		running = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						if (running) e.printStackTrace();
					}
				}
			}
		}, "mirror");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		running = false;
		try {
			if (server != null) server.close();
			Socket s = client;
			if (s != null) s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public String qrText() {
		return "ip:" + server.getInetAddress().getHostAddress() + ",port:" + port() + ",code:" + code;
	}

	public String code() {
		return code;
	}

	public List<String> shown() {
		synchronized (shown) {
			return new ArrayList<String>(shown);
		}
	}

	public int liveState() {
		return liveState;
	}

	/** Whether an app is connected. */
	public boolean connected() {
		return client != null;
	}

	/** One app connection, until it or the mirror closes it; any live show ends with it. */
	private void serve(Socket s) {
		client = s;
		boolean paired = false;
		System.out.println("mirror: app connected from " + s.getRemoteSocketAddress());
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[1024];
			read: for (int n; (n = in.read(buf)) > 0;) {
				Matcher m = messages.matcher(new String(buf, 0, n, CHARSET));
				while (m.find()) {
					String msg = m.group();
					if (msg.equals(code)) {
						paired = true;
						send(s, "bind:" + code);
					} else if (!paired) {
						System.out.println("mirror: ignored before pairing: " + msg);
					} else if (msg.startsWith("cmd_send_heart,")) {
						account = msg.substring("cmd_send_heart,".length());
						send(s, "cmd_get_send_heart," + liveState);
					} else if (msg.equals("cmd_I_want_to_live")) {
						if (cid == null) cid = createChannel(account);
						if (cid != null) {
							liveState = 1;
							send(s, "cid:" + cid);
						}
					} else if (msg.equals("cmd_live_cancle")) {
						endLive();
					} else if (msg.equals("cmd_remove_binding")) {
						break read;
					} else if (msg.startsWith("0,") || msg.startsWith("1,")) {
						shown.add(msg);
						System.out.println("mirror: showing " + msg);
					} else {
						System.out.println("mirror: unknown message " + msg);
					}
				}
			}
		} catch (IOException e) {
			if (running) System.out.println("mirror: connection lost: " + e.getMessage());
		} finally {
			endLive();
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
			System.out.println("mirror: app disconnected");
		}
	}

	/** One message per write, no line end, at least GAP ms after the previous write. */
	private void send(Socket s, String msg) throws IOException {
		long wait = lastWrite + GAP - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		OutputStream out = s.getOutputStream();
		out.write(msg.getBytes(CHARSET));
		out.flush();
		lastWrite = System.currentTimeMillis();
	}

	private void endLive() {
		if (cid != null) {
			post("/app/channel/delete", "{\"cid\":" + CloudServer.q(cid) + "}");
			System.out.println("mirror: live show ended, channel " + cid);
		}
		cid = null;
		liveState = 0;
	}

	private String createChannel(String account) {
		String answer = post("/app/channel/create", "{\"name\":" + CloudServer.q(account == null ? "" : account) + "}");
		String id = answer == null ? null : CloudServer.field(answer, "cid");
		System.out.println("mirror: live channel for " + account + ": " + (id != null ? id : answer));
		return id;
	}

	/** POSTs JSON to the live video cloud through the cloud stand-in as a proxy; the answer, or null. */
	private String post(String path, String json) {
		try {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), cloudPort));
			HttpURLConnection c = (HttpURLConnection) new URL("http://vcloud.163.com" + path).openConnection(proxy);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			c.getOutputStream().write(json.getBytes("UTF-8"));
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return new String(CloudServer.readAll(in), "UTF-8");
		} catch (IOException e) {
			System.out.println("mirror: live cloud not reachable: " + e);
			return null;
		}
	}

	/** args: [port] [cloudPort] */
	public static void main(String[] args) throws Exception {
		MirrorServer mirror = new MirrorServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		mirror.start();
		System.out.println("Mirror stand-in listening on 127.0.0.1:" + mirror.port());
		System.out.println("QR text: " + mirror.qrText());
		Thread.currentThread().join();
	}
}
