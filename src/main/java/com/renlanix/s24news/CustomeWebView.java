/*
 * Shows one web page, taken from the "link" intent extra, in a WebView that is built once and
 * re-attached to the placeholder each time the layout is inflated, so a configuration change keeps
 * the loaded page and its history. A private WebViewClient toggles the progress bar and records
 * the last finished URL in currenturl. It also hands links with certain schemes to other apps and
 * then reloads currenturl. Both menu actions draw the page into a bitmap, write it as a JPEG
 * through saveImageToExternalStorage and getImageUri, and send the file Uri with an ACTION_SEND
 * chooser. Below the page either an ad or a bottom bar is shown, chosen by a string resource and
 * by network availability.
 */
package com.renlanix.s24news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CustomeWebView extends ActionBarActivity{
	protected FrameLayout webViewPlaceholder;
	/**
	 * Kept across initUI calls, so the same WebView object is moved into each new layout instead
	 * of being recreated.
	 */
	protected WebView webView;
	String url;
	ProgressBar progress;
	private ProgressDialog mSpinner;
	ShareActionProvider mShareActionProvider;
	/**
	 * Last URL whose load finished. shouldOverrideUrlLoading reloads it after handing a link to
	 * another app. It stays empty until the first page finishes.
	 */
	String currenturl="";
	View imageHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.mainLayout);
		imageHolder =rl.getRootView();
		imageHolder.setDrawingCacheEnabled(true);
		// Shows only the custom view, so the logo ImageView set below takes the place of the
		// title.
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.titlecolor))));
		
		ImageView toptext = new ImageView(CustomeWebView.this);
		toptext.setImageResource(R.drawable.logo);
		getSupportActionBar().setCustomView(toptext);
		
		// getExtras() returns null when the starting intent carries no extras, so any caller must
		// pass a "link" extra. GcmIntentService does this for type 2 messages.
		url=getIntent().getExtras().getString("link");
		progress = (ProgressBar)findViewById(R.id.progress);
	
		// initUI is called again from onConfigurationChanged after the layout is re-inflated.
		initUI();
	}

	protected void initUI() {

		webViewPlaceholder = (FrameLayout) findViewById(R.id.webViewPlaceholder);
	
		// Only the first call builds the view and loads the URL. Later calls reuse the existing
		// view, so a rotation does not reload the page.
		if (webView==null){
			webView=new WebView(CustomeWebView.this);
			webView.setBackgroundColor(Color.parseColor(getResources().getString(R.string.screenbackcolor)));
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			// The client drives the progress bar, records currenturl and routes links by scheme.
			webView.setWebViewClient(new CustomClient());
			webView.loadUrl(url);
		}
		
		// The placeholder belongs to the layout just inflated. A view can have only one parent, so
		// onConfigurationChanged must detach the WebView from the old placeholder before this
		// call.
		webViewPlaceholder.addView(webView);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		LinearLayout bottom_bar=(LinearLayout) findViewById(R.id.bottombar);
		
		// An AD_ENABLE value of "true", in any letter case, hides the bottom bar and keeps the ad.
		// Any other value hides the ad instead.
		if (getResources().getString(R.string.AD_ENABLE).equalsIgnoreCase("true")){
			bottom_bar.setVisibility(LinearLayout.GONE);
		}
		else{
			adView.setVisibility(View.GONE);
		}
		
		// Being offline overrides that choice: the ad is hidden and the bottom bar is shown even
		// when ads are enabled. When online, the ad is requested even if it was hidden above.
		if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			adView.loadAd(adRequest);
		}
		else{
			adView.setVisibility(View.GONE);
			bottom_bar.setVisibility(View.VISIBLE);
		}
	
	}
	/**
	 * webViewPlaceholder still refers to the old layout at this point, which is why the view is
	 * removed before setContentView replaces the layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Detach the existing WebView and re-attach it to the freshly inflated layout
		if(webView!=null)
			webViewPlaceholder.removeView(webView);
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.webview);
		initUI();
	}

	@Override
	public void onBackPressed() {
		// We check if the webview is active and can go back a page before we exit the activity
		if (webView.isFocused() && webView.canGoBack())
			webView.goBack();
		else {
			  super.onBackPressed();
			  finish();
			}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's back/forward list in the bundle. onRestoreInstanceState puts it
		// back into the WebView that onCreate built, whose loadUrl has already started by then.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}
	/**
	 * Inner class, so it reads and writes the activity's progress and currenturl fields directly.
	 */
	private class CustomClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
			
		};
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After an error this becomes the offline asset's URL once that page finishes loading.
			currenturl=url;
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any reported load error replaces the page with the bundled offline page.
			view.loadUrl("file:///android_asset/html/nointernet.html");
		}
		
		/**
		 * Returning true stops the WebView from loading the URL itself. The final false lets every
		 * other URL load in place.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // A link that no installed app opens, or an add: link short of its fields, is dropped.
	        try {
	        // Schemes are tested in order, by case-sensitive prefix. A match is opened with
	        // ACTION_VIEW by whatever app handles it, then currenturl is reloaded so the WebView
	        // shows the last finished page again.
	        if (url.startsWith("rtsp:")) {
                Uri stream = Uri.parse (url);
                Intent videointent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(videointent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        
	        
	        if (url.startsWith("rtmp:")) {
                Uri stream = Uri.parse (url);
                Intent videointent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(videointent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        // https: links also leave the WebView, so only http and other unmatched schemes load
	        // inside it.
	        if (url.startsWith("https:")) {
                Uri stream = Uri.parse (url);
                Intent videointent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(videointent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        if (url.startsWith("market:")) {
                Uri stream = Uri.parse (url);
                Intent videointent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(videointent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        if (url.startsWith("tel:")) {
                Uri stream = Uri.parse (url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(intent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        if (url.startsWith("sms:")) {
                Uri stream = Uri.parse (url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(intent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        if (url.startsWith("mailto:")) {
                Uri stream = Uri.parse (url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, stream);
                startActivity(intent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        if (url.startsWith("add:")) {
	        	// Format: add:<phone>,<name>,<email>
	        	String[] contact = url.split(",");
	        	String name = contact[1];
	        	// Takes the text after the first colon of "add:<phone>". A phone number that
	        	// itself holds a colon is cut at that colon.
	        	String mobile =contact[0].split(":")[1];
	        	String email = contact[2];
	        	Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
	        	intent.setType("vnd.android.cursor.dir/contact");
	        	intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
	        	intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
	        	intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
	        	startActivity(intent);
                view.loadUrl(currenturl );
	            return true;
	        }
	        } catch (ActivityNotFoundException | ArrayIndexOutOfBoundsException e) {
	            return true;
	        }
			
	        return false;
	    }
		

	}
	
	
	/**
	 * Writes to one fixed directory and file name, so each capture replaces the previous one. On
	 * success it returns the absolute path. On any exception it logs and returns null.
	 */
	public String saveImageToExternalStorage(Bitmap image) {
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/abtaknews/" ;
        try {
            File dir = new File(fullPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(fullPath, "image.jpeg");
            // Deletes first so that createNewFile starts from an empty file.
            if (file.exists ()) file.delete();
            file.createNewFile();
            // try-with-resources closes the stream even when compress or flush throws.
            try (OutputStream fOut = new FileOutputStream(file)) {
                // 100 means no compression, the lower you go, the stronger the compression
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }

            return file.getAbsolutePath();

        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            return null;
        }
	}
	
	/**
	 * A file: Uri of the saved capture, so the receiving app can open it.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		// When saving failed the path is null, and new File(null) throws NullPointerException.
		// Both menu handlers catch that and show their toast.
		return Uri.fromFile(new File(saveImageToExternalStorage(inImage)));
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_whats:
			  try {
			        // Draws the whole page at its content size into an ARGB_8888 bitmap at 4 bytes
			        // per pixel. A page of 1080 by 5000 pixels therefore needs 21,600,000 bytes.
			        Picture picture = webView.capturePicture();

			        Bitmap b = Bitmap.createBitmap(picture.getWidth(),
			                        picture.getHeight(), Bitmap.Config.ARGB_8888);
			        Canvas c = new Canvas(b);

			        picture.draw(c);

			        Intent whatsIntent = new Intent(Intent.ACTION_SEND);
					whatsIntent.setType("*/*");
					// Targets a single package. resolveActivity returns null when that package
					// cannot take ACTION_SEND, and the alert is shown instead, so the image is
					// written only when a target exists.
					whatsIntent.setPackage("com.whatsapp");
					if (whatsIntent.resolveActivity(getPackageManager()) != null) {
						Uri image=getImageUri(CustomeWebView.this,b);
						
						whatsIntent.putExtra(android.content.Intent.EXTRA_STREAM, image);
						whatsIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("Hello").toString());
						startActivity(Intent.createChooser(whatsIntent, "Share with"));
					}
					else {
						AlertDialog.Builder alert = new AlertDialog.Builder(CustomeWebView.this);
						alert.setCancelable(true);
						alert.setTitle("Oops!!!");
						alert.setMessage("Please install WhatsApp application to share.");
						alert.show();
						
					}
				} catch (Exception e2) {
					// Every exception in this branch, whether from capture, bitmap allocation or
					// saving, shows this same toast.
					Toast.makeText(CustomeWebView.this, "No memory card found!", Toast.LENGTH_LONG).show();
				}
			  break;
			case R.id.action_share:
				  try {
				        Picture picture = webView.capturePicture();

				        Bitmap b = Bitmap.createBitmap(picture.getWidth(),
				                        picture.getHeight(), Bitmap.Config.ARGB_8888);
				        Canvas c = new Canvas(b);

				        picture.draw(c);
				        
				        Uri imageUri=getImageUri(getApplicationContext(),b);


						android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
						// Unlike the package-bound action above, this one runs without a resolve
						// check, and the chooser lists every app that accepts a JPEG stream.
						shareIntent.setType("image/jpeg");
				        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
						
						startActivity(Intent.createChooser(shareIntent, "Share"));
					} catch (Exception e2) {
						Toast.makeText(CustomeWebView.this, "No memory card found!", Toast.LENGTH_LONG).show();
					}
				  break;
			
		}
		// Handled items still reach super, and its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news, menu);
		return super.onCreateOptionsMenu(menu);	
	}
	/**
	 * Takes the clicked View, the signature a layout android:onClick handler needs. It opens the
	 * URL from a string resource in another app.
	 */
	public void openHind(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
		startActivity(browserIntent);
	}
	/**
	 * Same pattern as openHind, using a different string resource.
	 */
	public void openQry(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
		startActivity(browserIntent);
	}
}
