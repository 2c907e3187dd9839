package com.sydenor.facial;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/** Runs each test with the stand-in server on this machine and the app's HTTP pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected CloudServer server;
	protected Host host;

	@Before
	public void startServer() throws Exception {
		server = new CloudServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		host = new Host().connect();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
