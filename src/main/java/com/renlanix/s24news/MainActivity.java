/*
 * Hosts the app's news site in a WebView, and first runs a phone-number check and a GCM push
 * registration for that site. At start the page address is built from the phone number, account
 * email and registration id saved in the private "GCM" preferences file, so it carries only what
 * earlier runs stored. If the number is not yet confirmed, a random code is stored and sent by SMS
 * to that number, and the SMS receiver compares incoming text against it; a match marks the number
 * confirmed and starts registration. Registration goes through a Google account picker,
 * onActivityResult, a background GCM register call and a backend request whose success stores the
 * id and reloads the page with it. The WebView client passes several link schemes, https included,
 * to other apps and keeps the same WebView across configuration changes.
 */
package com.renlanix.s24news;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends ActionBarActivity {
	/**
	 * Made visible when a page starts loading and hidden when it finishes, by CustomClient.
	 */
	ProgressBar progress;
	Typeface myTypeface;
	private DisplayImageOptions options;
	ListView list;
	LayoutInflater inflater;
	SharedPreferences sp; 
	Context context;
	List<News> contacts;
	SampleAdapter adapter;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PROPERTY_EMAIL_ID="email_id";
	public static final String PROPERTY_CONTACT_NO="contact_no";
	public static final String PROPERTY_IS_CONFORM="is_conform";
	public static final String PROPERTY_CONFORM_NO="confrom_no";
	/**
	 * GCM sender ID.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String IS_REG = "is_registered";

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	String regId;
	/**
	 * Start page address with mobile_no, email and regId query values; built in onCreate before
	 * initUI loads it, and rebuilt after backend registration succeeds.
	 */
	String url;
	/**
	 * Waiting dialog shown after the code SMS is sent; onSmsReceived cancels it when a matching
	 * code arrives.
	 */
	ProgressDialog dialog;
	String share;
	String s_id;
	RequestParams params;
	/**
	 * Counts failed backend registration calls for this activity instance; it is only ever
	 * incremented, so all retries share one budget of three attempts.
	 */
	int backendTries;
	boolean is_app_init;
	/**
	 * Phone number found among device accounts or typed by the user; stays null when no account
	 * matches in onCreate.
	 */
	String sim_number;
	protected WebView webView;
	protected FrameLayout webViewPlaceholder;
	/**
	 * Last fully loaded page, reloaded after a link is handed to another app.
	 */
	String currenturl="";
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Turns each SMS_RECEIVED broadcast's pdus extra into SmsMessage objects, one per PDU, and
	 * passes the array to onSmsReceived; other actions and a null action are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		private static final String EXTRA_PDUS = "pdus";
		private static final String TAG = "SMSReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_SMS_RECEIVED)) {
					Object[] pdus = (Object[]) intent.getExtras().get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdus[i]);
					}
					onSmsReceived(messages);
				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_view);
		url = getResources().getString(R.string.mainurl);
		// The query values come from preferences, so on a first run all three are empty and the
		// page loads without them until registration rebuilds the address.
		url = url
				+ "?mobile_no="
				+ getContactNo(getApplicationContext())
				+ "&email="
				+ getEmailid()
				+ "&regId="
				+ getRegistrationId(getApplicationContext());
		progress = (ProgressBar) findViewById(R.id.progress);
		context = getApplicationContext();
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccounts();
		// The Viber account name holds the phone number
		for (Account ac : accounts) {
			String acname = ac.name;
			String actype = ac.type;
			Log.i("TYpe : ", actype);
			if(actype.trim().equalsIgnoreCase("com.viber.voip.account"))
			{
		 		 sim_number =acname;
		 		 Log.i("SIm IN IF", "Accounts : " + acname+", "+actype);
		    }
		}
		// GCM registration starts here only when the number is already confirmed, or when
		// verification is switched off (see isConform); otherwise onSmsReceived starts it after a
		// code match.
		if(!isConform(getApplicationContext())){
			
			if(sim_number!="" && sim_number !=null){
				
				storeContactNo(getApplicationContext(), sim_number);
				startConformingMobile();
			}else{
					getPhoneAlert();
				}
		}else{
			
			startGCMregistering();
		}
		
		
		// The action bar shows only a custom view: the logo image on a background parsed from the
		// titlecolor string resource.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getResources().getString(
						R.string.titlecolor))));
		ImageView toptext = new ImageView(this);
		toptext.setImageResource(R.drawable.logo);
		getSupportActionBar().setCustomView(toptext);
	
		// The asset font is applied to both text views of each SampleAdapter row.
		myTypeface = Typeface.createFromAsset(getAssets(), "gujarati.ttf");
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();

		// The image loader is set up once here with memory and disk caching; SampleAdapter's
		// displayImage calls depend on this init having run.
		ImageLoader.getInstance().init(config);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		LinearLayout bottom = (LinearLayout) this.findViewById(R.id.bottombar);
		// With AD_ENABLE set to true the ad replaces the bottom bar, and any other value hides the
		// ad. Without a network the ad is hidden and the bottom bar shown whatever the setting.
		if (getResources().getString(R.string.AD_ENABLE)
				.equalsIgnoreCase("true")) {
			bottom.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.GONE);
		}
		if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}
		// Must follow the url build above, because initUI loads url only when it first creates the
		// WebView.
		initUI();
		
		// Only broadcasters holding BROADCAST_SMS can reach the receiver; it stays registered
		// until onDestroy, so a code arriving at any point while the activity lives is checked.
		registerReceiver(receiver, new IntentFilter(ACTION_SMS_RECEIVED),
				android.Manifest.permission.BROADCAST_SMS, null);

	}

	/**
	 * Asks for the number in a dialog that cannot be dismissed. An empty entry shows a toast and
	 * opens a fresh dialog; a non-empty one is stored and starts the SMS check, so the flow cannot
	 * go on without some number.
	 */
	private void getPhoneAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				this);
		alert.setTitle(getResources().getString(R.string.inputtitle));
		alert.setMessage(getResources().getString(R.string.inputmessage));
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setCancelable(false);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialoge, int whichButton) {
				sim_number = input.getText().toString();
				if(sim_number.length()==0)
				{
					Toast.makeText(getApplicationContext(), "Enter Valid No", Toast.LENGTH_SHORT).show();
					getPhoneAlert();
				}else{
					
					storeContactNo(getApplicationContext(), sim_number);
					startConformingMobile();
				}
			}
		});
		alert.show();	
		
	}
	/**
	 * The WebView is detached from the old placeholder before the layout is replaced, because
	 * initUI adds the same, already loaded WebView to the new placeholder, and a view that still
	 * has a parent cannot be added again. The page is not reloaded, since initUI loads url only
	 * for a new WebView.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    if(webView != null){
	        webViewPlaceholder.removeView(webView);
	    }
	    super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.webview);
	    initUI();
	}
	/**
	 * Runs the account-picking step when the backend has never confirmed registration, or when
	 * getRegistrationId reports no usable id. Both branches check the network, then Play Services.
	 * Success opens a picker limited to Google accounts with request code 11, which
	 * onActivityResult handles; a Play Services problem shows its error dialog. A missing picker
	 * activity is ignored and the flow stops there.
	 */
	public void startGCMregistering(){
		sp = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		is_app_init = sp.getBoolean(IS_REG, false);

		if(!is_app_init){

			
			if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
				if(status == ConnectionResult.SUCCESS){
					
					try{
						String accountType = "com.google";
						Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{ accountType}, false, null, null, null, null);
						startActivityForResult(intent,11);
				
					}catch(ActivityNotFoundException e){
					}
				}else{
					final int requestCode = 10;
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
					dialog.show();
				}
				
			} else {
				// Offline, only an alert is shown; the next start tries again, since onCreate
				// calls this method again for a confirmed number.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						this);
				alert.setCancelable(true);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data! Please check your internet connection");
				alert.show();
			}
		
		}else if(getRegistrationId(getApplicationContext())==""){
				
			if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
				if(status == ConnectionResult.SUCCESS){
					
					try{
						String accountType = "com.google";
						Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{ accountType}, false, null, null, null, null);
						startActivityForResult(intent,11);
				
					}catch(ActivityNotFoundException e){
				}
				}else{
					final int requestCode = 10;
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
					dialog.show();
				}
				
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						this);
				alert.setCancelable(true);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data! Please check your internet connection");
				alert.show();
			}
		}	
	}
	
	/**
	 * Only the first message part's body is checked. The text after the last colon is compared,
	 * ignoring case, with the stored code: the body CONFORMATION_NO:C42305 splits into
	 * CONFORMATION_NO and C42305, and C42305 is compared. A body with no colon is compared whole.
	 * A match closes the waiting dialog, marks the number confirmed and starts registration; any
	 * other SMS only shows a toast.
	 */
	protected void onSmsReceived(SmsMessage[] messages) {
		String[] code=messages[0].getDisplayMessageBody().split(":");
		
		if(getConformNo(getApplicationContext()).equalsIgnoreCase(code[code.length-1])){
					if (dialog != null) dialog.cancel();
					Toast.makeText(getApplicationContext(), "Your mobile verified successfully.", Toast.LENGTH_LONG).show();
					setConform(getApplicationContext(),true);
					startGCMregistering();
				}else{
					Toast.makeText(getApplicationContext(), "Invalid request", Toast.LENGTH_LONG).show();
					Log.e("INVALID CODE", code[code.length-1]);	
		}
	}

	/**
	 * Each row shows an item's name, then its code and date on two lines (both parsed as HTML),
	 * plus the image found at the URL held in seen.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = inflater.inflate(R.layout.result_row, parent, false);

			if (convertView == null) {
				inflater.inflate(R.layout.result_row, parent, false);
			}

			TextView title = (TextView) convertView.findViewById(R.id.date);
			TextView branch = (TextView) convertView.findViewById(R.id.msg);
			ImageView v = (ImageView) convertView.findViewById(R.id.img);

			try {
				title.setText(Html.fromHtml(getItem(position).name));
				branch.setText(Html.fromHtml(getItem(position).code + "<br>"
						+ getItem(position).date));
				 Log.d("image", getItem(position).seen);
				 // The image is requested only for a non-empty seen value; an empty one leaves the
				 // image view as inflated.
				 if(getItem(position).seen.length() > 0){
				 ImageLoader.getInstance().displayImage(
				  getItem(position).seen, v, options);
				 }

				title.setTypeface(myTypeface);
				branch.setTypeface(myTypeface);
				branch.setSelected(true);
				branch.requestFocus();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder for one row's values. The constructor takes link before code and seen, so its
	 * argument order differs from the field list.
	 */
	private class SampleItem {
		public String name, code, seen, date, link;
		public int id;

		public SampleItem(int id, String name, String date, String link,
				String code, String seen) {
			this.id = id;
			this.name = name;
			this.date = date;
			this.code = code;
			this.link = link;
			this.seen = seen;
		}
	}

	/**
	 * Must run after setContentView, because it looks up the placeholder in the current layout.
	 * The WebView is created, configured and pointed at url only once per activity instance; later
	 * calls just add that same instance to the new placeholder.
	 */
	private void initUI() {
		webViewPlaceholder = (FrameLayout) findViewById(R.id.webViewPlaceholder);
		webViewPlaceholder.setBackgroundColor(Color.parseColor(getResources()
				.getString(R.string.screenbackcolor)));
		if (webView == null) {
			webView = new WebView(this);
			webView.setBackgroundColor(Color.parseColor(getResources()
					.getString(R.string.screenbackcolor)));
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);

			/**
			 * Set Scrollbar style
			 */
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			/**
			 * Enable to hide scrollbar
			 */
			webView.setScrollbarFadingEnabled(true);

			/**
			 * Loading images from the web
			 */
			webView.getSettings().setLoadsImagesAutomatically(true);

			webView.setWebViewClient(new CustomClient());

			webView.loadUrl(url);
	    }

		webViewPlaceholder.addView(webView);
	}

	/**
	 * If go to back in Browser
	 */
	@Override
	public void onBackPressed() {
		// Back steps through web history only while the WebView has focus; otherwise the activity
		// closes.
		if (webView.isFocused() && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			this.finish();
		}
	}

	/**
	 * Save browser when the screen orientation changes
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's history goes into the same bundle as the activity state.
		// onRestoreInstanceState reads it back into the WebView that onCreate's initUI has already
		// created.
		webView.saveState(outState);
	}

	/**
	 * Restore browser when the screen orientation changes
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	private class CustomClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Kept for shouldOverrideUrlLoading, which reloads this page after handing a link
			// elsewhere.
			currenturl = url;

			progress.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error swaps in a page bundled in the app's assets.
			view.loadUrl("file:///android_asset/html/nointernet.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// True tells the WebView not to load the address itself; only the final else returns
			// false and lets ordinary links load in place. rtsp, rtmp, https, tel, market, mailto
			// and sms addresses open in whatever app handles them, and the current page is then
			// reloaded.
			boolean result = true;
			// A link that no installed app opens, or an add: link short of its fields, is dropped.
			try {
			if (url.startsWith("rtsp:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				view.loadUrl(currenturl);
				result = true;
			} else if (url.startsWith("notify:")) {

				// notify: opens ListActivity and, unlike the other schemes, does not reload the
				// current page.
				Intent abouti = new Intent(MainActivity.this,
						ListActivity.class);
				startActivity(abouti);
				result = true;
			} else if (url.startsWith("rtmp:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("https:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("tel:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("market:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("mailto:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("sms:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				result = true;
				view.loadUrl(currenturl);
			} else if (url.startsWith("add:")) {
				/**
				 * URL Format <add:Phone,Name,Email>
				 */
				String[] contact = url.split(",");
				String name = contact[1];
				String mobile = contact[0].split(":")[1];
				String email = contact[2];
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				intent.setType("vnd.android.cursor.dir/contact");
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
				startActivity(intent);
				result = true;
				view.loadUrl(currenturl);
			} else {
				result = false;
			}
			} catch (ActivityNotFoundException | ArrayIndexOutOfBoundsException e) {
			}
			return result;
		}
	}

	/**
	 * Saves the bitmap into the device's image store under the title Title, and returns a Uri
	 * parsed from the path that insertImage gives back.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return Uri.parse(path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * openHind and openQry take a View so they can serve as click handlers; each opens a link from
	 * a string resource in a viewing app.
	 */
	public void openHind(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
		startActivity(browserIntent);
	}

	public void openQry(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
		startActivity(browserIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		// The about item opens ListActivity, and the item is then still passed to the superclass
		// handler.
		case R.id.action_about:
			Intent abouti = new Intent(this, ListActivity.class);
			startActivity(abouti);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds and at once shows a dialog whose body is the caller's view, under the given title.
	 */
	private void show_dialoge(String title, View data) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder.setView(data);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Returns the stored GCM id, or an empty string when none is stored or when it was saved under
	 * a different versionCode than the running app. A missing version reads as Integer.MIN_VALUE
	 * and is compared like any other value.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    Log.i("ID", registrationId);
	    if (registrationId == "" || registrationId == null) {
	        Log.i("GCM", "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i("GCM", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	/**
	 * gcm.register blocks on the network, so it runs in a background task. The new id goes into
	 * the regId field, which sendRegistrationIdToBackend reads, and it is stored locally only
	 * after the backend accepts it. Any exception is logged and ends the attempt.
	 */
	private void registerInBackground(final String s_id, final String sim) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = gcm.register(SENDER_ID);
                    Log.d("GCM REGISTRATION ID", regId);
                    if(regId != "" || regId != null){
                    sendRegistrationIdToBackend(s_id, sim);
                   
                    }
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
             
                 }.execute(null, null, null); 
    }
	/**
	 * True only when Play Services is usable. A recoverable problem shows the platform's dialog
	 * with request code PLAY_SERVICES_RESOLUTION_REQUEST; an unrecoverable one is only logged.
	 */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GCM", "This device is not supported.");
               
            }
            return false;
        }
        return true;
    }

	/**
	 * Sends the account email, the regId field, the phone number, the type resource and a fixed
	 * app name to the backend. On success the backend flag is set, the id is saved with the app
	 * version, and the page address is rebuilt and reloaded so the site gets the new id.
	 */
	private void sendRegistrationIdToBackend(String s_id, String sim) {
		
		params = new RequestParams();
		params.put("email", s_id);
		params.put("regid", regId);
		params.put("contactno", sim);
		params.put("type", getResources().getString(R.string.type));
		params.put("appname", "stwentyfournews");
		Log.d("param", params.toString());
		Api_web.get("http://backend.example/android/register.asp", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						try { 
							SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = prefs.edit();
						    // IS_REG true makes startGCMregistering skip its first branch on later
						    // starts.
						    ed.putBoolean(IS_REG, true);
						    ed.commit();
						    ed.clear();
							Log.d("DATA FROM SERVER", data.toString());
							// Must come before the address is rebuilt, because getRegistrationId
							// there reads the id just saved.
							storeRegistrationId(context, regId);
							url = getResources().getString(R.string.mainurl);
							url = url
									+ "?mobile_no="
									+ getContactNo(getApplicationContext())
									+ "&email="
									+ getEmailid()
									+ "&regId="
									+ getRegistrationId(getApplicationContext());
							
							webView.loadUrl(url);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Log.d("Fail", "" + response);
						// Three tries at most; the next start registers again.
						if (++backendTries < 3)
							sendRegistrationIdToBackend(s_id, sim);

					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	/**
	 * The code is stored before the SMS request is built, so the message body and onSmsReceived
	 * read the same value. The body is CONFORMATION_NO: followed by the code, which is why
	 * onSmsReceived takes the text after the last colon.
	 */
	private void startConformingMobile() {
		final ProgressDialog dialogC=ProgressDialog.show(this, "", "Conforming your mobile...!", true);
		dialogC.setCancelable(false);
		dialogC.show();
		storeConfromNo(getApplicationContext(),random_conform());
		RequestParams param = new RequestParams();
		param.put("username", "YOUR_SMS_USERNAME");
		param.put("password", "YOUR_SMS_PASSWORD");
		param.put("sender", "YOUR_SENDER_ID");
		param.put("to",getContactNo(getApplicationContext()));
		param.put("message", "CONFORMATION_NO:"+getConformNo(getApplicationContext()));
		param.put("route","Other");
		Api_web.get("http://sms.example/smsapi.aspx", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						try { 
							Log.e("SMS_API_RESPONSE", data);
							// The sending dialog gives way to the waiting dialog, which is kept in
							// the dialog field so onSmsReceived can close it.
							dialogC.cancel();
							// The code's SMS may come before this answer.
							if (!isConform(getApplicationContext())) {
								dialog=ProgressDialog.show(MainActivity.this, "", "waiting for conformation...!!!", true);
								dialog.setCancelable(false);
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// On failure only the dialog closes; the number stays unconfirmed, so the
						// next start runs the check again with a new code.
						dialogC.cancel();
					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	/**
	 * C followed by two values from 0 to 9998, joined without padding: draws of 42 and 305 give
	 * C42305, so a code has 2 to 8 digits.
	 */
	private String random_conform() {
		Random r = new SecureRandom();
		return "C"+r.nextInt(9999)+r.nextInt(9999);
	}
	/**
	 * These helpers all use the private GCM preferences file and commit synchronously.
	 */
	private void storeConfromNo(Context context, String no) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_CONFORM_NO, no);
	    editor.commit();
	}
	/**
	 * Empty when no code has been stored yet.
	 */
	private String getConformNo(Context context) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    return prefs.getString(PROPERTY_CONFORM_NO, "");
	}
	private void storeContactNo(Context context, String no) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_CONTACT_NO, no);
	    editor.commit();
	}
	private String getContactNo(Context context) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    return prefs.getString(PROPERTY_CONTACT_NO, "");
	}
	private void setConform(Context context,boolean b) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(PROPERTY_IS_CONFORM, b);
	    editor.commit();
	}
	/**
	 * An empty is_mobile_verification resource counts as confirmed for every caller, which skips
	 * the SMS check in onCreate. Otherwise the stored flag decides; it stays false until
	 * onSmsReceived sets it.
	 */
	private boolean isConform(Context context) {
		if(getResources().getString(R.string.is_mobile_verification).length()==0){
			
			return true;
		}else{
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    return prefs.getBoolean(PROPERTY_IS_CONFORM, false);
		}
	}
	
	/**
	 * Saves the id with the current versionCode, so getRegistrationId discards it after an app
	 * update.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	/**
	 * Reads the versionCode of the app's own package; a lookup failure is rethrown as an unchecked
	 * exception.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// Handles only the account picker result (code 11) with RESULT_OK; a cancelled picker does
		// nothing and leaves registration to the next startGCMregistering call. The chosen account
		// name is saved as the email first, and registration starts only when no usable id is
		// stored.
		if (requestCode == 11  && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
           storeEmailid(accountName);
          
            context = getApplicationContext();
		    // Check device for Play Services APK.
		    if (checkPlayServices()) {
		        gcm = GoogleCloudMessaging.getInstance(this);
		        regId = getRegistrationId(context);

		        if (regId == null || regId == "") {
		        	registerInBackground(accountName, getContactNo(getApplicationContext()));
		    	}
		    }
  
        }
    }
	
	
	/**
	 * The saved account name is what the page address sends as email.
	 */
	private void storeEmailid(String accountName) {

	    final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_EMAIL_ID, accountName);
	    editor.commit();
		
	}
	private String getEmailid() {
		 final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		    return prefs.getString(PROPERTY_EMAIL_ID, "");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}
}
