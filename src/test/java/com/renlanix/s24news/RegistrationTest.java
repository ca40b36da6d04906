/*
 * Runs MainActivity's registration flow against local HTTP servers restarted for every test: a
 * number is typed or taken from an account, a gateway sends the confirmation SMS, the test feeds
 * that SMS back as the radio would, an account is picked, and the backend records the registration
 * before the site reloads with it. Background HTTP replies reach the activity only when the main
 * looper is idled, which waitFor does in a loop.
 */
package com.renlanix.s24news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.renlanix.s24news.stubs.LocalServers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private LocalServers servers;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServers() throws Exception {
		// servers records what the gateway sent in outbox and what the backend received in
		// registrations.
		servers = new LocalServers();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void typedNumberIsVerifiedBySmsThenRegisteredAndSiteReloaded() throws Exception {
		installPlayServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		typeNumber("9876543210");
		waitFor(RegistrationTest::waitingForSms);
		Map<String, String> sms = servers.outbox.get(0);
		assertEquals("9876543210", sms.get("to"));

		// Replaying the gateway's own message text is what confirms the number.
		receiveSms(sms.get("message"));
		assertEquals("Your mobile verified successfully.", ShadowToast.getTextOfLatestToast());
		pickAccount(main);
		// Waits until the site reloads with the registration id in its query.
		waitFor(() -> String.valueOf(shadowOf(main.webView).getLastLoadedUrl()).contains("regId=APA91"));

		Map<String, String> reg = servers.registrations.get(0);
		assertEquals("reader@example.com", reg.get("email"));
		assertEquals("9876543210", reg.get("contactno"));
		assertEquals("stwentyfournews", reg.get("appname"));
		String expected = "http://publisher.example/?mobile_no=9876543210&email=reader@example.com&regId=" + reg.get("regid");
		assertEquals(expected, shadowOf(main.webView).getLastLoadedUrl());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// A second launch should go straight to the registered site, with no new dialogs and no
		// account picker.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(expected, shadowOf(again.webView).getLastLoadedUrl());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void emptyNumberIsAskedAgain() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with nothing typed should show a toast and a fresh number dialog, and send
		// nothing.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Enter Valid No", ShadowToast.getTextOfLatestToast());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != ask && again.isShowing());
		assertTrue(servers.outbox.isEmpty());
	}

	@Test
	public void viberNumberIsTakenWithoutAskingAndWrongCodeIsRefused() throws Exception {
		// An account of this type supplies the number, so only progress dialogs may appear and no
		// number is asked for.
		shadowOf(AccountManager.get(app)).addAccount(new Account("5551234", "com.viber.voip.account"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(RegistrationTest::waitingForSms);
		assertEquals("5551234", servers.outbox.get(0).get("to"));
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown instanceof ProgressDialog);
		}

		// A code other than the one sent leaves PROPERTY_IS_CONFORM unset and starts no picker.
		receiveSms("CONFORMATION_NO:C0");
		assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("GCM", 0).getBoolean(MainActivity.PROPERTY_IS_CONFORM, false));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void gatewayFailureClosesTheSendingDialog() throws Exception {
		// With the servers down the gateway call fails, and every dialog must close.
		servers.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		typeNumber("9876543210");
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void backendFailureIsTriedThreeTimesOnly() throws Exception {
		// Marking the number confirmed skips the number and SMS steps and goes straight to the
		// account picker and the backend.
		confirmed();
		installPlayServices();
		servers.stop();
		AtomicInteger tries = new AtomicInteger();
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		backend.createContext("/", ex -> {
			tries.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		backend.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			pickAccount(main);
			waitFor(() -> tries.get() >= 3);
			// The pause gives a fourth try time to show up before the count is checked.
			Thread.sleep(500);
			assertEquals(3, tries.get());
			assertFalse(app.getSharedPreferences("GCM", 0).getBoolean(MainActivity.IS_REG, false));
		} finally {
			// Stopping in finally frees the port for the next test even when an assert fails.
			backend.stop(0);
		}
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShows() {
		// Without the Play services package installed, the activity should show the error dialog
		// and not ask for an account.
		confirmed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void offlineTheDataDialogShows() {
		confirmed();
		installPlayServices();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Oops!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	private void confirmed() {
		app.getSharedPreferences("GCM", 0).edit().putBoolean(MainActivity.PROPERTY_IS_CONFORM, true).commit();
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Registering a package under this name is how the tests make Play services look present.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** The user types a number into the number dialog and confirms it. */
	private static void typeNumber(String number) {
		// The dialog's custom view is expected to be the number field.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText(number);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The user picks an account in the chooser that registration opens. */
	private static void pickAccount(MainActivity main) {
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// The account chooser must be started for result with request code 11, and the chosen name
		// comes back under KEY_ACCOUNT_NAME.
		assertEquals(11, picker.requestCode);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.com"));
	}

	/** The gateway answered: the sending dialog is gone and the waiting one shows. */
	private static boolean waitingForSms() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Throws if no dialog has been shown yet; the check needs a closed progress dialog plus
		// the newest one open.
		Dialog last = shown.get(shown.size() - 1);
		return last instanceof ProgressDialog && last.isShowing()
				&& shown.stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing());
	}

	/** Lets the HTTP threads answer and runs what they post to the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about 5 s; each round idles the main looper so callbacks
		// posted by HTTP threads run, and the final assert fails if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The phone's part: an SMS-DELIVER PDU (UCS-2 body) broadcast as the radio would. */
	private void receiveSms(String body) {
		// UTF-16BE uses two bytes per character, so "CONFORMATION_NO:C0" gives 36 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte is the body length in bytes; one byte holds up to 255, so bodies of
		// up to 127 characters fit.
		byte[] head = { 0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x62, 0x21, 0x51, 0, 0, 0, 0,
				(byte) text.length };
		byte[] pdu = new byte[head.length + text.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(text, 0, pdu, head.length, text.length);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BROADCAST_SMS);
		// pdus carries an array of raw PDUs, one per SMS part; this message is a single part.
		app.sendBroadcast(new Intent(MainActivity.ACTION_SMS_RECEIVED).putExtra("pdus", new Object[] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
