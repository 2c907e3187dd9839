package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends ServerTest {
	@Test
	public void splashShowsVersionThenLoginForm() {
		BootActivity boot = host.launch(BootActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("V1.0", ((TextView) boot.findViewById(R.id.text_version)).getText().toString());
		// At 1.5 s the splash is still in front; the login form must follow within 5 s more.
		host.run(1500);
		assertSame(boot, host.current());
		assertTrue(host.until(() -> host.current() instanceof LoginActivity, 5000));
		assertTrue(host.current().findViewById(R.id.edit_login1).isShown());
		assertTrue(boot.isDestroyed());
	}
}
