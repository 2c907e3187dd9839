package com.sydenor.facial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.StaticData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {
	static final String PHONE = "13800138000", PW = "password1";

	private LoginActivity login;

	private void open() {
		// An empty intent: launch sets its class.
		login = host.launch(LoginActivity.class, new Intent());
	}

	private void type(int id, String text) {
		((TextView) login.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		login.findViewById(id).performClick();
		// One step, so work the click posts has run before the next check.
		host.step();
	}

	private boolean shown(int id) {
		return login.findViewById(id).isShown();
	}

	private String string(int id) {
		return login.getString(id);
	}

	/** Waits until the latest toast shows the string. */
	private boolean toast(int id) {
		return host.until(() -> string(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Types phone and password into the login form and presses login. */
	private void logIn(String phone, String password) {
		type(R.id.edit_login1, phone);
		type(R.id.edit_login2, password);
		click(R.id.bnt_login);
	}

	/** Asks for a code with the given view and waits until it is filled into the field. */
	private void code(int ask, int field) {
		click(ask);
		// The field is filled with a 6-character code.
		assertTrue(host.until(() -> text(field).length() == 6, 5000));
	}

	/** Opens the form, asks for a code for the phone and fills the register form's second step. */
	private void registering(String nickname, String password) {
		open();
		click(R.id.text_register);
		type(R.id.edit_register1, PHONE);
		code(R.id.text_authcode_reg, R.id.edit_register2);
		click(R.id.bnt_reg_next);
		type(R.id.ed_nickname, nickname);
		type(R.id.ed_reg_pas, password);
	}

	/** Makes the account, opens the reset form for its phone and asks for a code. */
	private void resetting() throws Exception {
		account(PHONE, PW);
		open();
		type(R.id.edit_login1, PHONE);
		click(R.id.text_forgetpas);
		code(R.id.text_authcode_reset, R.id.edit_resetpas2);
	}

	@Test
	public void logInStartsMainAndKeepsTheAccount() throws Exception {
		String id = account(PHONE, PW);
		open();
		logIn(PHONE, PW);
		assertTrue(host.until(() -> host.current() instanceof MainActivity, 10000));
		LoginData data = new LoginData(host.app);
		// The account id from the server is kept as the stored mac.
		assertEquals(id, data.getMac());
		assertEquals(PHONE, data.getMobileNumber());
		assertEquals(PW, data.getPassWord());
	}

	@Test
	public void storedAccountLogsInByItself() throws Exception {
		openMain(PHONE, PW);
		// Auto-login copies the stored mac into StaticData.wifimac.
		assertEquals(new LoginData(host.app).getMac(), StaticData.wifimac);
	}

	@Test
	public void registerFillsTheLoginForm() throws Exception {
		open();
		click(R.id.text_register);
		assertTrue(shown(R.id.layout_reg1));
		type(R.id.edit_register1, PHONE);
		code(R.id.text_authcode_reg, R.id.edit_register2);
		assertTrue(text(R.id.text_authcode_reg).endsWith(string(R.string.login_hint_retry)));
		click(R.id.bnt_reg_next);
		assertTrue(shown(R.id.layout_reg2));
		type(R.id.ed_nickname, "Ann");
		type(R.id.ed_reg_pas, PW);
		click(R.id.bnt_reg_confirm);
		assertTrue(host.until(() -> shown(R.id.layout_login), 5000));
		assertEquals(PHONE, text(R.id.edit_login1));
		assertEquals(PW, text(R.id.edit_login2));
		assertEquals("true", api("App/login/" + PHONE + "/" + PW).getString("status"));
	}

	@Test
	public void resetChangesThePassword() throws Exception {
		account(PHONE, PW);
		open();
		type(R.id.edit_login1, PHONE);
		click(R.id.text_forgetpas);
		assertTrue(shown(R.id.layout_reset1));
		code(R.id.text_authcode_reset, R.id.edit_resetpas2);
		click(R.id.bnt_reset_next);
		assertTrue(shown(R.id.layout_reset2));
		type(R.id.ed_reset_newpas1, "newpass12");
		type(R.id.ed_reset_newpas2, "newpass13");
		click(R.id.bnt_reset_confirm);
		// Two different new passwords are refused after one step, before any request returns.
		assertEquals(string(R.string.error_login_corfirmpas), ShadowToast.getTextOfLatestToast());
		type(R.id.ed_reset_newpas2, "newpass12");
		click(R.id.bnt_reset_confirm);
		assertTrue(host.until(() -> shown(R.id.layout_login), 5000));
		assertEquals("newpass12", text(R.id.edit_login2));
		assertEquals("true", api("App/login/" + PHONE + "/newpass12").getString("status"));
	}

	@Test
	public void touristLogsInWithoutTheServer() {
		open();
		click(R.id.text_tourists_login);
		// Tourist mode renames the login button.
		assertEquals(string(R.string.tourist_login), text(R.id.bnt_login));
		logIn(PHONE, PW);
		// No waiting: after one step the tourist is already in main, without the server.
		assertTrue(host.current() instanceof MainActivity);
		assertEquals(LoginActivity.touristmac, new LoginData(host.app).getMac());
	}

	@Test
	public void fieldsAreCheckedBeforeSending() {
		open();
		logIn("", PW);
		assertTrue(toast(R.string.error_login_1));
		// A 10-digit phone and a 7-character password are refused before sending.
		logIn("1380013800", PW);
		assertTrue(toast(R.string.error_login_phone));
		logIn(PHONE, "passwor");
		assertTrue(toast(R.string.error_login_password));
		// None of the three left the login screen.
		assertSame(login, host.current());
	}

	@Test
	public void refusalShowsTheErrorTextAndTheFormStays() throws Exception {
		account(PHONE, PW);
		open();
		logIn(PHONE, "password2");
		// The password field keeps what the user typed, both before and after the refusal.
		assertEquals("password2", text(R.id.edit_login2));
		assertTrue(toast(R.string.error_2));
		assertEquals("password2", text(R.id.edit_login2));
		logIn("13900139000", PW);
		assertTrue(toast(R.string.error_1));
		assertSame(login, host.current());
		assertTrue(shown(R.id.layout_login));
		// A refused login leaves the tourist mac stored.
		assertEquals(LoginActivity.touristmac, new LoginData(host.app).getMac());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		registering("Ann", PW);
		// Always differs from the filled code: 111111 if that code is 000000, 000000 otherwise.
		String wrong = text(R.id.ed_reg_authcode).equals("000000") ? "111111" : "000000";
		type(R.id.ed_reg_authcode, wrong);
		click(R.id.bnt_reg_confirm);
		assertTrue(toast(R.string.error_3));
		assertTrue(shown(R.id.layout_reg1));
		// The refusal goes back to the first register step with the code field emptied.
		assertEquals("", text(R.id.edit_register2));
		// No account was made.
		assertEquals("false", api("App/login/" + PHONE + "/" + PW).getString("status"));
	}

	@Test
	public void namesAndPasswordsWithSlashesReachTheServerWhole() throws Exception {
		registering("Ann/Lee", "pass/word#1");
		click(R.id.bnt_reg_confirm);
		assertTrue(host.until(() -> shown(R.id.layout_login), 5000));
		click(R.id.bnt_login);
		assertTrue(host.until(() -> host.current() instanceof MainActivity, 10000));
		// The name reads back whole, slash included, so it was not split into path parts.
		assertEquals("{\"name\":\"Ann/Lee\"}", api("App/getName/" + new LoginData(host.app).getMac()).getString("info"));
	}

	@Test
	public void codeCanBeAskedAgainWhenTheCountdownEnds() throws Exception {
		resetting();
		// Advances the looper clock directly, so the countdown ends without 65 s of real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals(string(R.string.login_hint_get_auth_code), text(R.id.text_authcode_reset));
		// Emptied, so code() waits for the new code and not the old one.
		type(R.id.edit_resetpas2, "");
		code(R.id.text_authcode_reset, R.id.edit_resetpas2);
		click(R.id.image_back);
		click(R.id.text_register);
		type(R.id.edit_register1, "13900139000");
		code(R.id.text_authcode_reg, R.id.edit_register2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		type(R.id.edit_register2, "");
		code(R.id.text_authcode_reg, R.id.edit_register2);
	}

	@Test
	public void resetSendsTheCodeTheUserTyped() throws Exception {
		resetting();
		// Types a code other than the one sent, so the reset must fail.
		type(R.id.edit_resetpas2, text(R.id.edit_resetpas2).equals("000000") ? "111111" : "000000");
		click(R.id.bnt_reset_next);
		type(R.id.ed_reset_newpas1, "newpass12");
		type(R.id.ed_reset_newpas2, "newpass12");
		click(R.id.bnt_reset_confirm);
		assertTrue(toast(R.string.error_3));
		// The old password still works.
		assertEquals("true", api("App/login/" + PHONE + "/" + PW).getString("status"));
	}

	@Test
	public void failedRequestsFreeTheButtons() throws Exception {
		registering("Ann", PW);
		server.stop();
		click(R.id.bnt_reg_confirm);
		assertTrue(toast(R.string.hint_not_network));
		// The button's text is back to confirm, so it can be pressed again.
		assertEquals(string(R.string.confirm), text(R.id.bnt_reg_confirm));
		// Back twice, through the register steps, to the login form.
		click(R.id.image_back);
		click(R.id.image_back);
		type(R.id.edit_login1, PHONE);
		type(R.id.edit_login2, PW);
		// Clears the earlier network toast, so toast() waits for a new one.
		ShadowToast.reset();
		// No step, so the logining text is seen before the request fails.
		login.findViewById(R.id.bnt_login).performClick();
		assertEquals(string(R.string.logining), text(R.id.bnt_login));
		assertTrue(toast(R.string.hint_not_network));
		assertEquals(string(R.string.confirm), text(R.id.bnt_login));
	}
}
