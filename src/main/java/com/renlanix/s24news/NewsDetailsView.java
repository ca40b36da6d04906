/*
 * Shows one news item: a title, the date above the body text, an image and a read-more control.
 * The "type" extra chooses the source, taking the saved breaking-news preferences for 1 and the
 * intent extras otherwise. onCreate stores the result in fields that the click listeners and the
 * menu read later. Taps on the image or on read-more open the link, either through the system view
 * action or in CustomeWebView. The share menu items take the drawing cache of the scroll view,
 * write it to external storage as a PNG and send its file Uri with the body text.
 */
package com.renlanix.s24news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;

public class NewsDetailsView extends ActionBarActivity {
	private Typeface myTypeface;
	private DisplayImageOptions options;
	private String date, ti;
	TextView tv;
	String url = "";
	String text;
	String ilink;
	ShareActionProvider mShareActionProvider; 
	/**
	 * The scroll view whose drawing cache becomes the shared snapshot.
	 */
	View imageHolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM);
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.titlecolor))));
        ImageView toptext = new ImageView(this);
        toptext.setImageResource(R.drawable.logo);
        getSupportActionBar().setCustomView(toptext);
		imageHolder = findViewById(R.id.scrollView1);
        // Enabled so that getDrawingCache returns a bitmap of the screen content when a share item
        // is picked.
        imageHolder.setDrawingCacheEnabled(true);
		ImageView img = (ImageView) findViewById(R.id.img);
		         tv = (TextView) findViewById(R.id.details);
		TextView title = (TextView) findViewById(R.id.titleD);
		ImageView readmore = (ImageView) findViewById(R.id.readmore);
		myTypeface = Typeface.createFromAsset(this.getAssets(), "gujarati.ttf");
		title.setText("");
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	    AdView adView = (AdView) findViewById(R.id.adView);
	    LinearLayout bottom = (LinearLayout) findViewById(R.id.bottombar);
	    // Same ad rule as the list screen: the flag hides the bar or the ad, and a missing network
	    // then hides the ad and shows the bar regardless.
	    if(getResources().getString(R.string.AD_ENABLE).equalsIgnoreCase("true"))
    			bottom.setVisibility(View.GONE);
	    	else
	    		adView.setVisibility(View.GONE);
			if(DatabaseHandler.isNetworkAvailable(getApplicationContext()))
			{
			AdRequest adRequest = new AdRequest.Builder().build();
		   adView.loadAd(adRequest);
			}
			else
			{
				adView.setVisibility(View.GONE);
				bottom.setVisibility(View.VISIBLE);
			}
		// getInt gives 0 for a missing type, so any value other than 1 takes the extras path.
		Bundle where = getIntent().getExtras();
		SharedPreferences sp = getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
		
		if (where.getInt("type") == 1) {
			// Breaking news comes from the same preferences the list screen's ticker reads; CODE
			// supplies the image address, and LINK falls back to a fixed address.
			ti = sp.getString("NEWS", "");
			url = sp.getString("LINK", "http://publisher.example");
			text = sp.getString("MSG", "");
			ilink=sp.getString("CODE", "");
			date=sp.getString("DATE", "");
		}
		else{
			// These keys match the extras ListActivity puts: tag, link, text, ilink and date.
			ti = where.getString("tag");
			url = where.getString("link");
			text = where.getString("text");
			ilink=where.getString("ilink");
			date=where.getString("date");
		}
		Log.d("img link",url + "");
		// An empty image address hides both the image and read-more.
		if(ilink.length()==0)
		{
			img.setVisibility(View.GONE);
			readmore.setVisibility(View.GONE);
		}
		if(url.length()==0)
			readmore.setVisibility(View.GONE);
		Log.e("LINK TO  BE OPEN", url);
		
		// Listeners are attached only when there is a link, so with no link the image ignores taps
		// and read-more stays hidden.
		if(url.length()!=0)
		{
			readmore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This is a plain case-sensitive substring test. A link containing "youtube",
					// such as a watch page address, goes to whichever app handles the view action,
					// and any other link opens in CustomeWebView under the "link" extra.
					if(url.contains("youtube"))
									{
										Intent videoIntent = new Intent(Intent.ACTION_VIEW);
										videoIntent.setData(Uri.parse(url));
										startActivity(videoIntent);
									}else
									{
										Intent intent = new Intent(NewsDetailsView.this,CustomeWebView.class);
										intent.putExtra("link",url);
										startActivity(intent);
									}
									
								
					
				}
			});
			img.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Same routing as read-more, so tapping the image also opens the link.
					if(url.contains("youtube"))
									{
										Intent videoIntent = new Intent(Intent.ACTION_VIEW);
										videoIntent.setData(Uri.parse(url));
										startActivity(videoIntent);
									}else
									{
										Intent intent = new Intent(NewsDetailsView.this,CustomeWebView.class);
										intent.putExtra("link",url);
										startActivity(intent);
									}
									
								
					
				}
			});
		}
		else
		{
			readmore.setVisibility(View.GONE);
		}
		// Called even when the image view was hidden for an empty address.
		ImageLoader.getInstance().displayImage(ilink, img, options);

		title.setText(Html.fromHtml(ti));
		// The date and body are joined with an HTML line break before parsing, so markup in either
		// is rendered.
		tv.setText(Html.fromHtml(date+"<br>"+text));
		title.setTypeface(myTypeface);
		tv.setTypeface(myTypeface);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Shares only with the package named below, and the snapshot is taken only after
		// resolveActivity finds an app there that can receive the intent.
		case R.id.action_whats:
			try{
			  Intent intent = new Intent(Intent.ACTION_SEND);
			    // A wildcard type lets the target accept both the image stream and the text.
			    intent.setType("*/*");
			    intent.setPackage("com.whatsapp");
			    if (intent.resolveActivity(getPackageManager()) != null) {

				    // The screen snapshot is saved to storage first. If saving fails, the null
				    // path makes new File throw, and the catch below shows the toast.
				    Uri image=getImageUri(NewsDetailsView.this,imageHolder.getDrawingCache()); 
					intent.putExtra(Intent.EXTRA_STREAM, image);
			        // The sharecontent resource is appended to the body, and the whole is parsed
			        // as HTML and flattened to plain text.
			        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text+getResources().getString(R.string.sharecontent)).toString());
				    startActivity(Intent.createChooser(intent, "Share with"));
			    } else {
					 // Shown when no installed app handles the targeted intent.
					 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			         alert.setCancelable(true);
			         alert.setTitle("Oops!!!");
			         alert.setMessage("Please install WhatsApp application to share.");
			     	alert.show();
			    }
			}
			catch(Exception e)
			{
				// Any failure in building or starting the share, not only a missing card, shows
				// this toast.
				Toast.makeText(this, "No memory card found!", Toast.LENGTH_LONG).show();
			}
			break;
			// Offers the same snapshot and text to any app through the chooser.
			case R.id.action_share:
			try{
				 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				 Uri image=getImageUri(NewsDetailsView.this,imageHolder.getDrawingCache()); 
				 sharingIntent.setType("image/png");
				 sharingIntent.putExtra(Intent.EXTRA_STREAM, image);
		         sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text+getResources().getString(R.string.sharecontent)).toString());
		         startActivity(Intent.createChooser(sharingIntent, "Share image using"));
			}catch(Exception e)
			{
				Toast.makeText(this, "No memory card found!", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);
        return super.onCreateOptionsMenu(menu);
    }
	/**
	 * Same as in ListActivity; the signatures suit an android:onClick attribute.
	 */
	public  void openHind(View v)
	{
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
	startActivity(browserIntent);
	}
	public  void openQry(View v)
	{
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
	startActivity(browserIntent);
	}
/**
 * Writes the bitmap as a PNG to newsshare/image.png under the external storage root, creating the
 * folder when needed. The fixed name means each share replaces the previous file. Returns the
 * absolute path, or null after logging when any step throws.
 */
public String saveImageToExternalStorage(Bitmap bitmap) { 

    String fullPath =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/newsshare/"; 
    try { 
        File dir = new File(fullPath); 

        if (!dir.exists()) { 
            dir.mkdirs(); 
        } 
        File file = new File(fullPath, "image.png"); 

        // Deleting and then recreating the file gives an empty file before writing.
        if (file.exists ()) file.delete (); 
        file.createNewFile(); 
        try (FileOutputStream fOut = new FileOutputStream(file)) { 
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
            fOut.flush(); 
        } 
        return file.getAbsolutePath(); 

    } catch (Exception e) { 

        Log.e("saveToExternalStorage()", e.getMessage()); 

        return null; 
    } 

} 

public Uri getImageUri(Context inContext, Bitmap inImage) { 

    String path = saveImageToExternalStorage(inImage); 
    // A file: Uri, so the receiving app can open it. A null path throws here.
    return Uri.fromFile(new File(path)); 
} 
/**
 * Text-only form of the targeted share: the text is parsed as HTML and sent as plain text, with
 * the same alert when the package is missing.
 */
protected void shareWithWhatsApp(String text) {
	 Intent whatsappIntent = new Intent(Intent.ACTION_SEND);

	    whatsappIntent.setType("text/plain");
	    whatsappIntent.setPackage("com.whatsapp");

	    if (whatsappIntent.resolveActivity(getPackageManager()) != null) {
	        whatsappIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
		    startActivity(Intent.createChooser(whatsappIntent, "Share with"));
	    } else {
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);
	         alert.setCancelable(true);
	         alert.setTitle("Oops!!!");
	         alert.setMessage("Please install WhatsApp application to share.");
	     	alert.show();
	    }
}
}
