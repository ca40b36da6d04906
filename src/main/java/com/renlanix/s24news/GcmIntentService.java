/*
 * Handles incoming GCM intents on the IntentService worker thread. Data messages tagged "delete"
 * or "deleteall" clear stored news through DatabaseHandler. Other data messages, and send-error
 * and deleted notices, that have non-empty extras go to sendNotification. sendNotification reads
 * the "type" extra to pick an icon and a side effect: saving breaking news to shared preferences,
 * adding a database row, or preparing a CustomeWebView intent. It then posts one of three
 * notifications: a standard one opening the page, a custom layout with a downloaded image and text
 * drawn by buildUpdate, or a standard one opening ListActivity.
 */
package com.renlanix.s24news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {

	public static final String TAG = "GCM Demo";

	/**
	 * Set only when a "type" extra is present; otherwise it keeps its earlier value.
	 */
	int appIcon;
	/**
	 * Static and incremented before each notify, so ids start at 2 and stay distinct while the
	 * process lives. The count restarts at 1 with a new process.
	 */
	public static int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Intent intent;
	String mTitle;
	/**
	 * is_web and four are reset at the start of each sendNotification call. They carry the type
	 * decision to the branch that builds the notification.
	 */
	boolean is_web = false;
	TaskStackBuilder stackBuilder;
	PendingIntent pendingIntent = null;
	private DisplayImageOptions options;
	boolean four=false;
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Empty extras post nothing, but the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; unknown message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Send-error and deleted notices are passed on with whatever extras arrived, and
				// are handled like any other message.
				sendNotification(extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(extras);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// "delete" / "deleteall" tags clear stored news instead of notifying
				if (extras.containsKey("tag") ){
					// Compared ignoring case, so "DELETE" also clears stored news and posts no
					// notification.
					if (extras.getString("tag").equalsIgnoreCase("delete")){
						Log.d("DELETE ", "MUST BE HERE");
						delete(false);
					}
					else if (extras.getString("tag").equalsIgnoreCase("deleteall")){
						delete(true);
					}
					else {
						sendNotification(extras);
					}
				}
				else {
					sendNotification(extras);
				}
				// Logged only for data messages.
				Log.i(TAG, "Received: " + extras.toString());

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);

	}
	
	/**
	 * Opens a new DatabaseHandler on each call and passes the flag through. What false and true
	 * remove is decided by DatabaseHandler.delete.
	 */
	private void delete(boolean all) {
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		db.delete(all);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	// Put the message into a notification and post it.
	private void sendNotification(Bundle msg) {
		Log.d("RECIEVED", msg.toString());
		is_web = false;
		four = false;
		// "type" must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException on anything else. For example, "2" sets is_web, picks key_13 and
		// prepares CustomeWebView with the "link" extra.
		if (msg.getString("type") != null) {
			if (Integer.parseInt(msg.getString("type")) == 3) {
				four = true;
				appIcon = R.drawable.key_14;
			} else if (Integer.parseInt(msg.getString("type")) == 2) {
				is_web = true;
				intent = new Intent(GcmIntentService.this, CustomeWebView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("link", msg.getString("link"));
				appIcon = R.drawable.key_13;
			} else if( Integer.parseInt(msg.getString("type")) == 1){
				SharedPreferences sp = getSharedPreferences("BREAKING_NEWS",Context.MODE_PRIVATE);
				SharedPreferences.Editor ed=sp.edit();
				ed.putString("NEWS", msg.getString("tag"));
				ed.putString("LINK", msg.getString("link"));
				ed.putString("MSG", msg.getString("msg"));
				ed.putString("CODE", msg.getString("code"));
				ed.putString("ILINK", msg.getString("ilink"));
				ed.putString("DATE", msg.getString("date"));
				ed.putString("TYPE", msg.getString("type"));
				ed.commit();
				appIcon = R.drawable.key_12;
			}
			else {
				Log.d("IN DB ", msg.toString());
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				db.addContact(
						new News(msg.getString("tag"), msg.getString("date"), msg
								.getString("link"), msg.getString("msg"), msg
								.getString("code"), "N"), "Results");
				appIcon = R.drawable.key_11;
			}
		}

		// The branches are checked in order: web first, then a non-empty "ilink", then the plain
		// case. So a type 3 message without "ilink" gets the plain notification that opens
		// ListActivity.
		if (is_web) {
			stackBuilder = TaskStackBuilder.create(this);
			// this.intent is the CustomeWebView intent from type 2.
			stackBuilder.addNextIntent(this.intent);

			// Extras are not part of PendingIntent matching: each notification takes its own id
			// as request code, so a newer message does not rewrite the link an older one opens.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID + 1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					getApplicationContext()).setSmallIcon(appIcon)
					.setContentTitle(Html.fromHtml(msg.getString("tag")))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(msg
									.getString("msg"))).setAutoCancel(true)
					.setContentText(
							Html.fromHtml(msg.getString("date").concat(
									msg.getString("tag"))));
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mNotificationManager.notify(++NOTIFICATION_ID, mBuilder.build());
		} else if (msg.getString("ilink", "").length() != 0) {

			Log.e("Bundle", msg.toString());

			// Caches the image in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					GcmIntentService.this)
					.defaultDisplayImageOptions(options).build();
			ImageLoader.getInstance().init(config);

			// loadImageSync blocks until the download finishes, which is acceptable because
			// onHandleIntent runs on a worker thread.
			Bitmap loadedImage = ImageLoader.getInstance().loadImageSync(
					msg.getString("ilink"), options);

			Intent notificationIntent = new Intent(getApplicationContext(),
					ListActivity.class);

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

			int icon = appIcon;
			CharSequence tickerText = Html.fromHtml(msg.getString("tag"));
			long when = System.currentTimeMillis();

			// Built directly, not with the compat builder, so that contentView and bigContentView
			// can be set to the custom layout.
			Notification notification = new Notification(icon, tickerText, when);

			PendingIntent contentIntent;
			RemoteViews contentView;
			if (four) {
				// Type 3 opens the link in a browser
				contentView = new RemoteViews(getPackageName(),
						R.layout.notywidgetfour);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getString("link")));
				// Request code 0 with no flags. Intent matching compares the data Uri, so each
				// distinct link gets its own PendingIntent.
				contentIntent = PendingIntent.getActivity(this, 0,
						browserIntent, 0);
				
			} else {
				contentView = new RemoteViews(getPackageName(),
						R.layout.notywidget);
			
			 contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			}
			contentView.setImageViewBitmap(R.id.imgnoty, loadedImage);
			// notytext receives a bitmap of the rendered tag rather than plain text.
			contentView.setImageViewBitmap(R.id.notytext,
					buildUpdate(msg.getString("tag"), getApplicationContext()));

			notification.contentView = contentView;
			notification.bigContentView = contentView;
			notification.contentIntent = contentIntent;
			// Plain assignment, so only auto-cancel is set and the notification is dismissed on
			// tap.
			notification.flags =  Notification.FLAG_AUTO_CANCEL;
			
			// Lights, vibration and sound together make up the same set that DEFAULT_ALL gives in
			// the other branches.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			
			mNotificationManager.notify(++NOTIFICATION_ID, notification);

		} else {

			Log.e("Bundle", msg.toString());
			Intent intent = new Intent(getApplicationContext(),
					ListActivity.class);

			stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addNextIntent(intent);

			// Fixed request code 1 with FLAG_UPDATE_CURRENT. The ListActivity intent carries no
			// extras, so reusing one PendingIntent changes nothing.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					getApplicationContext()).setSmallIcon(appIcon)
					.setContentTitle(Html.fromHtml(msg.getString("tag", "")))
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(msg
									.getString("msg"))).setAutoCancel(true)
					.setContentText(
							Html.fromHtml(msg.getString("date", "").concat(
									msg.getString("tag", ""))));
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mNotificationManager.notify(++NOTIFICATION_ID, mBuilder.build());
		}

	}

	// Renders the text with the bundled font into a bitmap for the custom notification layout
	static Bitmap buildUpdate(String text, Context context) {
		// The font asset is loaded again on every call.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"gujarati.ttf");
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// The bitmap is 10 px narrower than the screen and a fixed 100 px tall. On a 720 px screen
		// it is 710 by 100, and at 2 bytes per pixel for ARGB_4444 that is 142,000 bytes.
		Bitmap alteredBitmap = Bitmap.createBitmap(size.x-10, 100,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(alteredBitmap);
		TextPaint tp = new TextPaint();
		tp.setTypeface(tf);
		tp.setColor(Color.WHITE);
		tp.setTextSize(24);
		tp.setAntiAlias(true);
		// Lines wrap at the full screen width, so up to 10 px at the right edge fall outside the
		// bitmap. Any line drawn below 100 px is cut off, which leaves room for about three lines
		// of 24 px text.
		StaticLayout sl = new StaticLayout(text, tp, size.x,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		sl.draw(canvas);

		return alteredBitmap;
	}

}
