// Stand-in for the AdMob SDK's AdView: an empty View that keeps the settings FlashWebView gives it.
// It requests and shows no ads.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdListener adListener;
	public int primaryTextColor;
	public int secondaryTextColor;
	public String keywords;
	public int requestInterval;
	
	public AdView(Context context)
	{
		super(context);
	}
	public void setAdListener(AdListener _adListener)
	{
		adListener = _adListener;
	}
	public void setPrimaryTextColor(int _color)
	{
		primaryTextColor = _color;
	}
	public void setSecondaryTextColor(int _color)
	{
		secondaryTextColor = _color;
	}
	public void setKeywords(String _keywords)
	{
		keywords = _keywords;
	}
	public void setRequestInterval(int _seconds)
	{
		requestInterval = _seconds;
	}
}
