/*
 * Drives the news list, details, share and bottom-bar screens under Robolectric: tests seed news
 * through DatabaseHandler or the "BREAKING_NEWS" preferences, build the activity, then check its
 * views, the intents it starts and the toasts it shows. The intent caught from one screen is fed
 * to the next screen's builder, so each test follows the path a user would take.
 */
package com.renlanix.s24news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the Robolectric application, so it opens the same database file as the activities
	 * under test.
	 */
	private final DatabaseHandler db = new DatabaseHandler(app);

	@Test
	public void listShowsRowsWithBadgeAndTapMarksReadAndOpensDetails() {
		// The fourth argument travels on as the "text" extra and the fifth as "ilink", which is
		// empty for this row.
		db.addContact(new News("Old news", "01-12-2026", "http://publisher.example/old", "Old text", "", "N"), "Results");
		db.addContact(new News("New news", "02-12-2026", "http://publisher.example/new", "New text",
				"file:///tmp/new.png", "N"), "Results");
		// getAllContacts sorts by id, so index 0 is the first row added; marking it "Y" should
		// hide its badge while the second row keeps it.
		db.setSeen(db.getAllContacts("Results").get(0).getID(), "Results");
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		// With no breaking news saved, the line ends with the welcome text.
		assertTrue(((TextView) list.findViewById(R.id.brnews)).getText().toString().endsWith(
				"Welcome to S24 NEWS App. You will recive news shortly."));
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Makes the ListView create its adapter rows so that getChildAt returns them.
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getChildCount());
		assertRow(rows.getChildAt(0), "Old news", "01-12-2026", View.GONE);
		assertRow(rows.getChildAt(1), "New news", "02-12-2026", View.VISIBLE);

		// Clicks position 1, the newer row: it should be marked "Y" and its fields copied into a
		// type 2 details intent.
		shadowOf(rows).performItemClick(1);
		assertEquals("Y", db.getAllContacts("Results").get(1).getUnread());
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailsView.class.getName(), details.getComponent().getClassName());
		assertEquals(2, details.getIntExtra("type", 0));
		assertEquals("http://publisher.example/new", details.getStringExtra("link"));
		assertEquals("file:///tmp/new.png", details.getStringExtra("ilink"));
		assertEquals("New text", details.getStringExtra("text"));
		assertEquals("02-12-2026", details.getStringExtra("date"));
		assertEquals("New news", details.getStringExtra("tag"));

		// Building the details screen from the captured intent checks that the extras alone are
		// enough to render it.
		NewsDetailsView view = Robolectric.buildActivity(NewsDetailsView.class, details).setup().get();
		assertEquals("New news", ((TextView) view.findViewById(R.id.titleD)).getText().toString());
		// The details text is the date, a newline, then the body.
		assertEquals("02-12-2026\nNew text", ((TextView) view.findViewById(R.id.details)).getText().toString());
		view.findViewById(R.id.readmore).performClick();
		Intent page = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomeWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://publisher.example/new", page.getStringExtra("link"));
	}

	@Test
	public void breakingLineOpensTypeOneDetails() {
		// commit writes at once, so the list built next reads these values.
		app.getSharedPreferences("BREAKING_NEWS", 0).edit().putString("NEWS", "Flash").putString("MSG", "Big")
				.putString("LINK", "https://www.youtube.com/watch?v=1").putString("CODE", "file:///tmp/b.png").commit();
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		TextView line = (TextView) list.findViewById(R.id.brnews);
		// The line joins NEWS and MSG with " :- ".
		assertEquals("Flash :- Big", line.getText().toString());
		line.performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(1, details.getIntExtra("type", 0));
		// From the list, the about item leads to MainActivity.
		shadowOf(list).clickMenuItem(R.id.action_about);
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		NewsDetailsView view = Robolectric.buildActivity(NewsDetailsView.class, details).setup().get();
		assertEquals(View.VISIBLE, view.findViewById(R.id.readmore).getVisibility());
		// Tapping the image of type 1 news opens the news link, not the image link, in a viewer.
		view.findViewById(R.id.img).performClick();
		Intent video = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=1", video.getDataString());
	}

	@Test
	public void detailsHideImageAndReadMoreWithoutLinks() {
		// An empty image link hides the image, and read more stays hidden when either link is
		// empty.
		NewsDetailsView noImage = details("http://publisher.example/x", "");
		assertEquals(View.GONE, noImage.findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, noImage.findViewById(R.id.readmore).getVisibility());
		NewsDetailsView noLink = details("", "file:///tmp/x.png");
		assertEquals(View.VISIBLE, noLink.findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, noLink.findViewById(R.id.readmore).getVisibility());
	}

	@Test
	public void shareSavesSnapshotAndOpensChooser() throws Exception {
		// The share item is expected to save a snapshot under newsshare on external storage and
		// wrap a SEND of it in a chooser; the text is the body followed by sharecontent with its
		// newlines turned to spaces, so "Body" plus that string.
		NewsDetailsView view = details("http://publisher.example/x", "");
		shadowOf(view).clickMenuItem(R.id.action_share);
		File saved = new File(Environment.getExternalStorageDirectory(), "newsshare/image.png");
		assertTrue(saved.length() > 0);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Body" + app.getString(R.string.sharecontent).replace("\n", " "),
				send.getStringExtra(Intent.EXTRA_TEXT));

		ResolveInfo whatsApp = new ResolveInfo();
		whatsApp.activityInfo = new ActivityInfo();
		whatsApp.activityInfo.packageName = "com.whatsapp";
		whatsApp.activityInfo.name = "com.whatsapp.Share";
		// Registering a match for a SEND of any type limited to this package lets the second share
		// item target it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("*/*").setPackage("com.whatsapp"), whatsApp);
		shadowOf(view).clickMenuItem(R.id.action_whats);
		send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", send.getPackage());

		saved.delete();
		saved.getParentFile().delete();
		// A plain file where the newsshare directory belongs keeps the directory from being made,
		// so saving fails, the toast shows and nothing starts.
		assertTrue(saved.getParentFile().createNewFile());
		shadowOf(view).clickMenuItem(R.id.action_share);
		assertEquals("No memory card found!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void bottomBarOpensClientAndQueryLinks() {
		for (Class<? extends Activity> screen : List.of(MainActivity.class, CustomeWebView.class, ListActivity.class,
				NewsDetailsView.class)) {
			// Every screen gets type and link extras so that the screens needing them can build;
			// the bar's first child should open clientlink and the second qrylink.
			Intent start = new Intent(app, screen).putExtra("type", 1).putExtra("link", "http://publisher.example/");
			Activity a = Robolectric.buildActivity(screen, start).setup().get();
			ViewGroup bar = (ViewGroup) a.findViewById(R.id.bottombar);
			bar.getChildAt(0).performClick();
			assertEquals(app.getString(R.string.clientlink), shadowOf(a).getNextStartedActivity().getDataString());
			bar.getChildAt(1).performClick();
			assertEquals(app.getString(R.string.qrylink), shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	private NewsDetailsView details(String link, String ilink) {
		// Type 2 details with a fixed title, body and date; only the two links vary.
		Intent i = new Intent(app, NewsDetailsView.class).putExtra("type", 2).putExtra("tag", "Title")
				.putExtra("link", link).putExtra("ilink", ilink).putExtra("text", "Body").putExtra("date", "d");
		return Robolectric.buildActivity(NewsDetailsView.class, i).setup().get();
	}

	private static void assertRow(View row, String title, String date, int badge) {
		// The title is expected in the view with id date, and the date in the one with id msg.
		assertEquals(title, ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertEquals(date, ((TextView) row.findViewById(R.id.msg)).getText().toString());
		assertEquals(badge, row.findViewById(R.id.isseen).getVisibility());
	}
}
