package com.gardazo.superrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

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
	
	/** Walks Start Game and Normal, then the given aspect and quality buttons, and waits for the page. */
	public String play(FlashWebView activity, int aspect, int quality, String qualityName) throws Exception
	{
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		click(aspect);
		click(quality);
		File player = new File(activity.getFilesDir(), "player.html");
		for(int i = 0; i < 100; i++)
		{
			Thread.sleep(100);
			if(shadowOf(activity.webview).getLastLoadedUrl() != null && player.exists())
			{
				String page = new String(Files.readAllBytes(player.toPath()));
				if(page.contains("quality='" + qualityName + "'"))
					return page;
			}
		}
		fail("the game was not loaded");
		return null;
	}
	
	@Test
	public void qualityChoiceLoadsGame() throws Exception
	{
		FlashWebView activity = launch();
		String page = play(activity, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, "medium");
		assertTrue(page.contains("<param name='movie' value='file:///android_asset/superrpg.swf'>"));
		assertTrue(page.contains("scale='default'"));
		assertTrue(page.contains("bgcolor='#000000'"));
		assertEquals("file:///data/data/com.gardazo.superrpg/files/player.html", shadowOf(activity.webview).getLastLoadedUrl());
		
		shadowOf(activity).clickMenuItem(3);
		page = play(activity, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEGATIVE, "high");
		assertTrue(page.contains("scale='exactfit'"));
	}
}
