// Stand-in for Google Play services' AdView: no ad service here, so it is an empty view
// that layouts can hold and loadAd does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing; the real AdView loads ads.
	 */
	public void loadAd(AdRequest request) {
	}
}
