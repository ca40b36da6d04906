package com.renlanix.s24news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Shows the splash for up to 5000 ms, then opens MainActivity. A touch ends it early.
 */
public class SplashScreen extends Activity
{
		protected volatile boolean _active = true;
		protected int _splashTime = 5000;
		public void onCreate(Bundle savedInstanceState)
		{	super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			Context context = getApplicationContext();
			DatabaseHandler db=new DatabaseHandler(getApplicationContext());
			// The launcher badge is set from the stored unread count before the wait begins.
			BadgeUtils.setBadge(context, db.getUnread());
			Thread splashTread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					try {
						// Polls every 100 ms, so a full wait is 50 sleeps. Clearing _active ends
						// the loop within one sleep.
						while (_active && (waited < _splashTime)) {
							sleep(100);
							if (_active) {
								waited += 100;
							}
						}
					} catch (InterruptedException e) {
						// do nothing
					} 
					
					finally
					{
						// In finally, so MainActivity starts after a timeout, a touch or an
						// interrupt alike, but not from a splash that was left or rotated away.
						if (!isFinishing() && !isChangingConfigurations()) {
							finish();
							Intent myIntent = new Intent(	SplashScreen.this,MainActivity.class);
							
							SplashScreen.this.startActivity(myIntent);
						}
					}
				}
			};
			splashTread.start();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only the first press counts. Later touches are consumed and do nothing more.
				_active = false;
				
			}
			return true;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Ends the wait, so a splash that is gone opens nothing.
			_active = false;
		}
}
