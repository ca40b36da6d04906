// Stand-in for Google Play services' AdRequest: an empty request that the AdView stand-in ignores.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
