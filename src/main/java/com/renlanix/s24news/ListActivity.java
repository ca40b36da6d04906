/*
 * Shows the stored news rows as a list and routes taps to the detail screen. onCreate loads every
 * row of the "Results" table through DatabaseHandler into SampleAdapter in list order, so a tapped
 * position indexes the same News in contacts. The adapter reads the inflater, typeface and image
 * options, and onCreate sets all of them before attaching it. A ticker line built from the
 * "BREAKING_NEWS" preferences opens NewsDetailsView with type 1. A row tap marks that row seen and
 * passes its fields as extras with type 2.
 */
package com.renlanix.s24news;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ListActivity extends ActionBarActivity {
	/**
	 * Set in onCreate before the adapter is attached, because SampleAdapter.getView inflates every
	 * row through it.
	 */
	LayoutInflater inflater;
	/**
	 * Holds the rows in the same order as the adapter, so the click listener can look up a tapped
	 * row by its position.
	 */
	List<News> contacts;
	SampleAdapter adapter;
	DatabaseHandler db;
	ListView list;
	RequestParams params;
	SharedPreferences sp;
	String share;
	private Typeface myTypeface;
	String regId;
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context context;
	String s_id;
	/* FOR PUSH NOTIFICATION */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String IS_REG = "is_registered";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public  static final String EXTRA_MESSAGE = "message";
	public  static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	ProgressDialog dialog;
	boolean is_app_init;
	private static final int REQUEST_CODE_EMAIL = 11;
	/**
	 * Memory and disk caching options, shared by the image loader configuration and by each row's
	 * image request.
	 */
	private DisplayImageOptions options;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		 list = (ListView) findViewById(R.id.list);
		     getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM);
	         getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.titlecolor))));

	         ImageView toptext = new ImageView(this);
	         toptext.setImageResource(R.drawable.logo);
	         getSupportActionBar().setCustomView(toptext);

		
		// Loaded once here so getView can apply it to both text views of each row without reading
		// the asset again.
		myTypeface = Typeface.createFromAsset(this.getAssets(), "gujarati.ttf");
		 options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(options)
		.build();
		// The image loader is a process-wide singleton, so it is initialised here before any row
		// asks it to display an image.
		ImageLoader.getInstance().init(config);
		db = new DatabaseHandler(this);
		    AdView adView = (AdView) findViewById(R.id.adView);
		    LinearLayout bottom = (LinearLayout) findViewById(R.id.bottombar);
		    // The flag string decides which of the ad view and the bottom bar is hidden: "true",
		    // in any case, hides the bar, and anything else hides the ad.
		    if(getResources().getString(R.string.AD_ENABLE).equalsIgnoreCase("true"))
		    			bottom.setVisibility(View.GONE);
			    	else
			    		adView.setVisibility(View.GONE);
					// Without a network the ad is hidden and the bottom bar shown, whatever the
					// flag says; with a network an ad is requested.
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
		SharedPreferences sp=getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
		TextView br = (TextView) findViewById(R.id.brnews);
		// The ticker reads as "NEWS :- MSG" from the saved preferences, falling back to "-" and a
		// welcome text when nothing is stored yet, and the result is parsed as HTML.
		br.setText(Html.fromHtml(sp.getString("NEWS", "-")+" :- "+sp.getString("MSG", "Welcome to S24 NEWS App. You will recive news shortly.")));
		// A TextView scrolls as a marquee only while it is selected, so this starts the ticker if
		// the layout sets marquee ellipsizing.
		br.setSelected(true);
		
		br.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                Intent intent = new Intent(ListActivity.this,NewsDetailsView.class);
				// Type 1 makes NewsDetailsView read the breaking item from the same preferences
				// instead of from extras.
				intent.putExtra("type",1);
				startActivity(intent);
								        
			}
		});
		
		
		 inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 adapter = new SampleAdapter(this);
		 	contacts = db.getAllContacts("Results");
	        // Each row's unread flag is logged, then the row is appended, which keeps database
	        // order in the adapter.
	        for (News cn : contacts) {
	            	Log.e("STATUS",cn.getUnread());
	                adapter.add(cn);
	        }
	        list.setAdapter(adapter);
	     
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The database row is marked seen by its id before the detail screen opens; the
				// in-memory News object is not changed here.
				db.setSeen(contacts.get(position).getID(),"Results");

				Intent intent = new Intent(ListActivity.this,NewsDetailsView.class);
				// The image address is held in the seen field and travels as "ilink", the body as
				// "text" and the name as "tag"; type 2 tells the detail screen to use these
				// extras.
				intent.putExtra("link",contacts.get(position).getLink());
				intent.putExtra("ilink",contacts.get(position).getSeen());
				intent.putExtra("text",contacts.get(position).getCode());
				intent.putExtra("date",contacts.get(position).getDate());
				intent.putExtra("tag",contacts.get(position).getName());
				intent.putExtra("type",2);
				startActivity(intent);
			}
		});
		
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Public, with a single View parameter, which is the signature an android:onClick layout
	 * attribute needs; opens the clientlink resource in whatever app handles the view action.
	 */
	public  void openHind(View v)
	{
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
	startActivity(browserIntent);
	}
	/**
	 * Works like openHind but opens the qrylink resource.
	 */
	public  void openQry(View v)
	{
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
	startActivity(browserIntent);
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Only the about item is handled here, and every item, handled or not, still reaches the
		// superclass, whose answer is returned.
		switch (id) {
		
			case R.id.action_about:
				
					Intent abouti= new Intent(ListActivity.this, MainActivity.class);
                	startActivity(abouti);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds an alert with the given title and custom content view and shows it at once; the
	 * dialog is not kept, so callers cannot dismiss it later.
	 */
	private void show_dialoge(String title,View data) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ListActivity.this);
			
			
			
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
	 * Builds the list rows from News objects using the activity's inflater, typeface and image
	 * options, so it only works as an inner class of a ListActivity whose onCreate has run.
	 */
	public class SampleAdapter extends ArrayAdapter<News> {

		public SampleAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout instead of
			// relying on the base adapter's.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call, and convertView is never reused.
			View view = inflater.inflate(R.layout.result_row, parent, false);
			
			if (view == null) {
				inflater.inflate(R.layout.result_row, parent, false);
	
			}
			TextView title = (TextView) view.findViewById(R.id.date);
			TextView branch = (TextView) view.findViewById(R.id.msg);
			ImageView v=(ImageView)view.findViewById(R.id.img);
			ImageView badge=(ImageView)view.findViewById(R.id.isseen);
			try
			{
			// The view with id date gets the item's name and the view with id msg gets its date
			// field, both parsed as HTML.
			title.setText(Html.fromHtml(getItem(position).getName()));
			branch.setText(Html.fromHtml(getItem(position).date));
			Log.d("image",getItem(position).unread);

			// The seen field holds the image address, and an empty one leaves the image view
			// unset. A null field throws here, and the catch below keeps the partly filled row.
			if(getItem(position).seen.length()>0)
			ImageLoader.getInstance().displayImage(getItem(position).seen, v, options);
			// The badge shows only when unread equals "N", ignoring case; any other value hides
			// it.
			if(getItem(position).unread.equalsIgnoreCase("N"))
				badge.setVisibility(View.VISIBLE);
			else
				badge.setVisibility(View.GONE);
			title.setTypeface(myTypeface);
			branch.setTypeface(myTypeface);
			// Selection and focus let the second line scroll as a marquee if the layout sets one.
			branch.setSelected(true);
			branch.requestFocus();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}

		
	}
	
	
}
