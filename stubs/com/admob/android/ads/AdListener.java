// Stand-in for the AdMob SDK's AdListener: the four callbacks FlashWebView overrides. No ad service
// is behind it, so nothing calls them.
package com.admob.android.ads;

public interface AdListener
{
	public void onFailedToReceiveAd(AdView adView);
	public void onFailedToReceiveRefreshedAd(AdView adView);
	public void onReceiveAd(AdView adView);
	public void onReceiveRefreshedAd(AdView adView);
}
