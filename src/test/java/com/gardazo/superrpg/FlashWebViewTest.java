package com.gardazo.superrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs FlashWebView as the launcher starts it, in landscape, with an empty file standing in for the
 * Flash Player plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlashWebViewTest
{
	public File flashPlugin = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
	public File flashRoot = new File("/data/data/com.adobe.flashplayer");
	public boolean madeRoot;
	
	@Before
	public void createPlugin() throws Exception
	{
		madeRoot = !flashRoot.exists();
		flashPlugin.getParentFile().mkdirs();
		flashPlugin.createNewFile();
	}
	
	@After
	public void removePlugin()
	{
		flashPlugin.delete();
		if(madeRoot)
		{
			flashPlugin.getParentFile().delete();
			flashRoot.delete();
		}
	}
	
	/** Starts the activity that the manifest names for the launcher. */
	public FlashWebView launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardazo.superrpg");
		Class<? extends FlashWebView> main = Class.forName(intent.getComponent().getClassName()).asSubclass(FlashWebView.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}
	
	public AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
	
	public void click(int which)
	{
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void startShowsWelcomeAndButtonsOnBottomEdge() throws Exception
	{
		FlashWebView activity = launch();
		assertEquals("Welcome to Super RPG!", shadowOf(dialog()).getTitle().toString());
		assertEquals(2, activity.numberOfButtons);
		int top = activity.screenHeight - activity.bitmap[0].getHeight();
		assertEquals(0, activity.button[0].getX());
		assertEquals(top, activity.button[0].getY());
		assertEquals(activity.screenWidth, activity.button[1].getX() + activity.bitmap[0].getWidth());
		assertEquals(top, activity.button[1].getY());
	}
	
	@Test
	public void missingPluginOffersMarketAndFinishes() throws Exception
	{
		flashPlugin.delete();
		FlashWebView activity = launch();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Adobe Flash 10.1 Plugin Not Found!"));
		click(AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
		assertTrue(activity.isFinishing());
	}
}
