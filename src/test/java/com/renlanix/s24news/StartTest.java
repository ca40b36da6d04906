/*
 * Checks the splash screen's hand-off: a touch should start MainActivity and finish the splash, a
 * splash that was left or rotated away must never start it, and MainActivity should come up with
 * the logo, the WebView and the number dialog.
 */
package com.renlanix.s24news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashTouchOpensMainWithSiteAndNumberDialog() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		// Polls up to 50 times at 20 ms, about 1 s, since the start follows the touch
		// asynchronously.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(20);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ImageView logo = (ImageView) main.getSupportActionBar().getCustomView();
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		FrameLayout holder = (FrameLayout) main.findViewById(R.id.webViewPlaceholder);
		// The WebView is expected as the placeholder's first child.
		assertTrue(holder.getChildAt(0) instanceof WebView);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.inputtitle), shadowOf(dialog).getTitle());
	}

	@Test
	public void splashLeftOrRotatedOpensMainOnlyFromTheShownOne() throws Exception {
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		// A 300 ms splash time lets the 800 ms sleep cover the whole wait.
		left.get()._splashTime = 300;
		left.get().onBackPressed();
		// Destroyed after back, this splash must not start MainActivity when its time runs out.
		left.pause().stop().destroy();
		ActivityController<SplashScreen> turned = Robolectric.buildActivity(SplashScreen.class).setup();
		turned.get()._splashTime = 300;
		// After recreate, turned.get() is the new instance; neither it nor the destroyed one may
		// start MainActivity without a touch.
		turned.recreate();
		Thread.sleep(800);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertNull(app.getNextStartedActivity());

		turned.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(500);
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// Exactly one start: a second poll must find nothing.
		assertNull(app.getNextStartedActivity());
	}
}
