/*
 * Checks the WebViewClient rules that MainActivity and CustomeWebView share, plus back handling,
 * saved state, rotation and sharing for the page screen. Each test reaches the WebView as the
 * first child of webViewPlaceholder and calls the client's callbacks directly, then reads the
 * started intents and the last loaded URL.
 */
package com.renlanix.s24news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private static final String PAGE = "http://publisher.example/page";
	private final Context app = RuntimeEnvironment.getApplication();
	private final Intent newsLink = new Intent(app, CustomeWebView.class).putExtra("link", PAGE);

	@Test
	public void linkRulesSendSchemesOutAndKeepHttpInside() throws Exception {
		for (Activity a : new Activity[] { main(), Robolectric.buildActivity(CustomeWebView.class, newsLink).setup().get() }) {
			WebView web = webView(a);
			WebViewClient client = shadowOf(web).getWebViewClient();
			View progress = a.findViewById(R.id.progress);
			// Starting a page shows the progress view, and finishing it hides the view.
			client.onPageStarted(web, PAGE, null);
			assertEquals(View.VISIBLE, progress.getVisibility());
			client.onPageFinished(web, PAGE);
			assertEquals(View.GONE, progress.getVisibility());
			for (String url : new String[] { "rtsp://v.example/s", "rtmp://v.example/s", "https://secure.example/",
					"tel:5551234", "market://details?id=x", "mailto:desk@example.com", "sms:5551234" }) {
				// Loading another page first moves the last loaded URL off PAGE, so the check
				// below shows that handing a link out reloads PAGE.
				web.loadUrl("http://publisher.example/other");
				// Each of these schemes, https included, returns true and leaves as an ACTION_VIEW
				// intent carrying the same URL.
				assertTrue(client.shouldOverrideUrlLoading(web, url));
				Intent out = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, out.getAction());
				assertEquals(url, out.getDataString());
				assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
			}
			// Plain http stays in the view: the call returns false and nothing is started.
			assertFalse(client.shouldOverrideUrlLoading(web, "http://publisher.example/next"));
			assertNull(shadowOf(a).getNextStartedActivity());

			// add: is split at commas into phone, name and email, in that order, and opens the
			// contacts insert screen.
			assertTrue(client.shouldOverrideUrlLoading(web, "add:5551234,Ann Reader,ann@example.com"));
			Intent contact = shadowOf(a).getNextStartedActivity();
			assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
			assertEquals("Ann Reader", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
			assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
			assertEquals("ann@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

			client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
			// Any load error swaps in the bundled no-internet page, and opening the asset proves
			// the file ships in the assets.
			assertEquals("file:///android_asset/html/nointernet.html", shadowOf(web).getLastLoadedUrl());
			app.getAssets().open("html/nointernet.html").close();

			// With activity checks on, no activity handles the rtsp link, so starting it would
			// throw; the client is still expected to return true without the exception escaping.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			assertTrue(client.shouldOverrideUrlLoading(web, "rtsp://v.example/s"));
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		}
	}

	@Test
	public void notifyLinkAndAboutItemOpenTheList() {
		MainActivity main = main();
		// A notify: link opens the news list.
		assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "notify:"));
		assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backGoesBackInThePageThenClosesAndStateKeepsThePage() {
		ActivityController<CustomeWebView> c = Robolectric.buildActivity(CustomeWebView.class, newsLink).setup();
		WebView web = c.get().webView;
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory("http://publisher.example/second");
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		// State saved with two history entries should restore the page at the newer one.
		CustomeWebView restored = Robolectric.buildActivity(CustomeWebView.class, newsLink).setup(state).get();
		assertEquals("http://publisher.example/second", restored.webView.getUrl());

		// A touched page takes the focus; Robolectric's WebView provider can't, so the test gives it.
		ReflectionHelpers.callInstanceMethod(View.class, restored.webView, "handleFocusGainInternal",
				ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
		// The first back steps back in history and keeps the screen open; the second, with no
		// history left, finishes it.
		restored.onBackPressed();
		assertEquals(PAGE, restored.webView.getUrl());
		assertFalse(restored.isFinishing());
		restored.onBackPressed();
		assertTrue(restored.isFinishing());
	}

	@Test
	public void rotationMovesTheSameWebViewWithoutReloading() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<CustomeWebView> page = Robolectric.buildActivity(CustomeWebView.class, newsLink).setup();
		for (ActivityController<? extends Activity> c : new ActivityController<?>[] { main, page }) {
			Activity a = c.get();
			WebView web = webView(a);
			Configuration land = new Configuration(a.getResources().getConfiguration());
			land.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// Because the change keeps the same activity, the screen handles rotation itself, and
			// the same WebView must still sit inside the placeholder under mainLayout.
			c.configurationChange(land);
			assertSame(a, c.get());
			assertSame(web, webView(a));
			assertSame(a.findViewById(R.id.mainLayout), a.findViewById(R.id.webViewPlaceholder).getParent());
		}
	}

	@Test
	public void pageShareWithoutCaptureShowsTheToast() {
		CustomeWebView page = Robolectric.buildActivity(CustomeWebView.class, newsLink).setup().get();
		for (int item : new int[] { R.id.action_share, R.id.action_whats }) {
			// Reset so that each item's toast is checked on its own.
			ShadowToast.reset();
			// With no snapshot saved for this page, both share items should show the toast and
			// start nothing.
			shadowOf(page).clickMenuItem(item);
			assertEquals("No memory card found!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView webView(Activity a) {
		return (WebView) ((ViewGroup) a.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
	}
}
