/*
 * Plays a GCM push end to end: push() broadcasts a message, lets the receiver start
 * GcmIntentService, then runs the service on the test thread, after which the tests read the
 * stored rows, the "BREAKING_NEWS" preferences, the posted notifications and the badge broadcast.
 * The message type decides the route: "1" goes to the preferences, "4" to the table and "3" to a
 * notification alone, while the tags "delete" and "deleteall" prune the table.
 */
package com.renlanix.s24news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final DatabaseHandler db = new DatabaseHandler(app);

	@Test
	public void pushIsStoredUnreadNotifiedAndBadged() {
		push(news("4", "http://publisher.example/a", ""));
		// The service should release the wake lock that the receiver took once it has handled the
		// message.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<News> rows = db.getAllContacts("Results");
		assertEquals(1, rows.size());
		assertEquals("Headline", rows.get(0).getName());
		// The msg field is stored in the code column.
		assertEquals("Body text", rows.get(0).getCode());
		assertEquals("N", rows.get(0).getUnread());
		Notification n = notifications().get(0);
		assertEquals(ListActivity.class.getName(), savedIntent(n.contentIntent).getComponent().getClassName());

		// Creating the splash screen is expected to broadcast the badge with the unread count, 1
		// here, naming SplashScreen as the launch activity.
		Robolectric.buildActivity(SplashScreen.class).create();
		Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
		assertEquals(1, badge.getIntExtra("badge_count", -1));
		assertEquals(SplashScreen.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void deleteDropsReadNewsAndDeleteAllDropsEvery() {
		push(news("4", "l1", ""));
		push(news("4", "l2", ""));
		db.setSeen(db.getAllContacts("Results").get(0).getID(), "Results");
		// Tag-only messages must post nothing, so the count taken here should still hold after
		// both deletes.
		int posted = notifications().size();
		// "delete" drops the read rows, so only the unread second push, l2, survives.
		push(tag("delete"));
		List<News> rows = db.getAllContacts("Results");
		assertEquals(1, rows.size());
		assertEquals("l2", rows.get(0).getLink());
		push(tag("deleteall"));
		assertTrue(db.getAllContacts("Results").isEmpty());
		assertEquals(posted, notifications().size());
	}

	@Test
	public void breakingNewsIsKeptAndNotified() {
		push(news("1", "http://publisher.example/b", ""));
		SharedPreferences sp = app.getSharedPreferences("BREAKING_NEWS", 0);
		assertEquals("Headline", sp.getString("NEWS", null));
		assertEquals("Body text", sp.getString("MSG", null));
		assertEquals("http://publisher.example/b", sp.getString("LINK", null));
		// The type is kept as the string it arrived as.
		assertEquals("1", sp.getString("TYPE", null));
		assertEquals(1, notifications().size());
		assertTrue(db.getAllContacts("Results").isEmpty());
	}

	@Test
	public void eachWebNotificationOpensItsOwnLink() {
		push(news("2", "http://publisher.example/one", ""));
		push(news("2", "http://publisher.example/two", ""));
		List<Notification> posted = notifications();
		assertEquals(2, posted.size());
		for (Notification n : posted) {
			Intent open = savedIntent(n.contentIntent);
			assertEquals(CustomeWebView.class.getName(), open.getComponent().getClassName());
			assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().length() > 0);
		}
		// posted(1) is the earlier push, and it must still open its own link after the second one
		// is posted.
		assertEquals("http://publisher.example/one", savedIntent(posted(1).contentIntent).getStringExtra("link"));
		assertEquals("http://publisher.example/two", savedIntent(posted(0).contentIntent).getStringExtra("link"));
	}

	@Test
	public void imageNotificationsUseTheCustomLayouts() throws Exception {
		File png = File.createTempFile("news", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		push(news("3", "http://publisher.example/three", "file://" + png.getAbsolutePath()));
		push(news("4", "http://publisher.example/four", "file://" + png.getAbsolutePath()));
		// Type 3 uses notywidgetfour and opens the link in a viewer; type 4 uses notywidget and
		// opens the list, and only type 4 adds a row.
		assertEquals(R.layout.notywidgetfour, posted(1).contentView.getLayoutId());
		Intent browser = savedIntent(posted(1).contentIntent);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://publisher.example/three", browser.getDataString());
		assertEquals(R.layout.notywidget, posted(0).contentView.getLayoutId());
		assertEquals(ListActivity.class.getName(), savedIntent(posted(0).contentIntent).getComponent().getClassName());
		assertEquals(1, db.getAllContacts("Results").size());
		String url = "file://" + png.getAbsolutePath();
		// Only a key prefix is compared, since the cache key can carry more after the URI.
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)));
	}

	@Test
	public void messagesWithoutImageLinkAreNotifiedAndEmptyBundleIsNot() {
		Bundle plain = news("4", "http://publisher.example/p", "");
		// A message with no ilink key at all must still be stored.
		plain.remove("ilink");
		push(plain);
		assertEquals(1, db.getAllContacts("Results").size());
		Bundle error = new Bundle();
		error.putString("message_type", "send_error");
		error.putString("error", "SERVICE_NOT_AVAILABLE");
		// An error-type message still posts a notification, which brings the count to 2.
		push(error);
		assertEquals(2, notifications().size());

		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// An intent with empty extras is expected to post nothing.
		service.onHandleIntent(new Intent().putExtras(new Bundle()));
		assertEquals(2, notifications().size());
	}

	/**
	 * Builds a full message under the tag Headline; callers choose the type, the link and the
	 * image link.
	 */
	private static Bundle news(String type, String link, String ilink) {
		Bundle b = tag("Headline");
		b.putString("msg", "Body text");
		b.putString("date", "15-12-2026 ");
		b.putString("link", link);
		b.putString("code", "");
		b.putString("ilink", ilink);
		b.putString("type", type);
		return b;
	}

	private static Bundle tag(String tag) {
		Bundle b = new Bundle();
		b.putString("tag", tag);
		return b;
	}

	/** The host's part: the broadcast reaches the manifest's receiver, then the started service runs. */
	private void push(Bundle fields) {
		// Granted first, so that a receiver guarded by this permission accepts the broadcast.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(fields));
		// Idling runs onReceive, which only records the wakeful start; Robolectric does not run
		// the service, so the next lines build it and call onHandleIntent directly.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Taking the next started service consumes it, so each push handles exactly its own
		// message.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		service.onHandleIntent(started);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The one posted {@code back} before the last; the manager lists them in no set order. */
	private Notification posted(int back) {
		// For example, back 0 looks up NOTIFICATION_ID and back 1 looks up NOTIFICATION_ID - 1,
		// which holds only if each notification takes the id one above the previous.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID - back);
	}

	private static Intent savedIntent(PendingIntent pi) {
		// A PendingIntent can hold several intents, and the last one is the screen that opens.
		Intent[] all = shadowOf(pi).getSavedIntents();
		return all[all.length - 1];
	}
}
