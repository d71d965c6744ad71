/*
 * Robolectric tests drive the launcher activity through its chain of dialogs, its on-screen
 * buttons, its key and menu handling and its lifecycle, reading FlashWebView's fields directly to
 * check layout and state. Before each test, createPlugin makes the plugin file and any missing
 * parent folders, and removePlugin undoes only what was made. Most tests start the activity with
 * launch, press dialog buttons with click, and check the latest dialog through dialog and message.
 * Paths that call System.exit run inside exitStatus, so the test JVM survives and the exit code
 * can be asserted.
 */
package com.gardazo.superrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs FlashWebView as the launcher starts it, in landscape, with an empty file standing in for the
 * Flash Player plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlashWebViewTest
{
	/**
	 * Only whether this file exists matters: missingPluginOffersMarketAndFinishes deletes it and
	 * then gets the not-found dialog.
	 */
	public File flashPlugin = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
	/** The highest folder that the test makes for the plugin, or null if all were there. */
	public File madeFolder;
	
	@Before
	public void createPlugin() throws Exception
	{
		// Walks up from the plugin's folder until it reaches one that exists, overwriting
		// madeFolder each step, so it ends as the topmost missing folder; for example, if only
		// /data exists it ends as /data/data, and if the plugin's folder already exists the body
		// never runs and it stays null.
		for(File folder = flashPlugin.getParentFile(); !folder.exists(); folder = folder.getParentFile())
			madeFolder = folder;
		// The folders must exist first, because createNewFile throws IOException when the parent
		// is missing.
		flashPlugin.getParentFile().mkdirs();
		flashPlugin.createNewFile();
	}
	
	@After
	public void removePlugin()
	{
		flashPlugin.delete();
		// Deletes deepest first, since File.delete fails on a folder that is not empty, and stops
		// once madeFolder itself is removed, so folders that existed before the test are kept; if
		// madeFolder is null nothing is removed.
		for(File folder = flashPlugin.getParentFile(); madeFolder != null; folder = folder.getParentFile())
		{
			folder.delete();
			if(folder.equals(madeFolder))
				madeFolder = null;
		}
	}
	
	/** Starts the activity that the manifest names for the launcher. */
	public FlashWebView launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardazo.superrpg");
		// asSubclass throws ClassCastException if the manifest's launcher entry is not a
		// FlashWebView, which fails every test that calls launch.
		Class<? extends FlashWebView> main = Class.forName(intent.getComponent().getClassName()).asSubclass(FlashWebView.class);
		// setup runs create, start, postCreate, resume and makes the activity visible, so the
		// welcome dialog is already showing on return.
		return Robolectric.buildActivity(main, intent).setup().get();
	}
	
	public AlertDialog dialog()
	{
		// Each new dialog becomes the latest, so the helpers always act on the one shown most
		// recently, even across several launches in one test.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
	
	public void click(int which)
	{
		dialog().getButton(which).performClick();
		// AlertDialog delivers button clicks through a Handler message, so the main looper must be
		// idled before the listener has run and any next dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void startShowsWelcomeAndButtonsOnBottomEdge() throws Exception
	{
		FlashWebView activity = launch();
		assertEquals("Welcome to Super RPG!", shadowOf(dialog()).getTitle().toString());
		assertEquals(2, activity.numberOfButtons);
		// Both buttons sit on the bottom edge: their top is the screen height minus the bitmap
		// height, button 0 touches the left edge and button 1's right edge meets the screen width.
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
		assertTrue(message().startsWith("Adobe Flash 10.1 Plugin Not Found!"));
		click(AlertDialog.BUTTON_POSITIVE);
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// checked once.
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
		// In qualityChoiceLoadsGame, aspect POSITIVE gives scale='default' and NEGATIVE gives
		// 'exactfit'; quality NEUTRAL gives medium and NEGATIVE gives high.
		click(aspect);
		click(quality);
		File player = new File(activity.getFilesDir(), "player.html");
		// Polls for up to 100 × 100 ms = 10 s. The quality check keeps a page left by an earlier
		// play in the same test from being taken as the new one.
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
		// Never reached, because fail throws; the compiler needs a return.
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
		// The game is loaded from the page written into the app's files folder, not from the asset
		// directly.
		assertEquals("file:///data/data/com.gardazo.superrpg/files/player.html", shadowOf(activity.webview).getLastLoadedUrl());
		
		// Menu item id 3 is StartUp Menu, which reopens the welcome dialog so play can walk the
		// chain again.
		shadowOf(activity).clickMenuItem(3);
		page = play(activity, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEGATIVE, "high");
		assertTrue(page.contains("scale='exactfit'"));
	}
	
	/** FlashWebView that notes the keys reaching its onKeyDown and onKeyUp. */
	public static class KeyRecorder extends FlashWebView
	{
		public List<String> keys = new ArrayList<String>();
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			keys.add("down " + keyCode);
			// super is called so the activity's own key handling still runs while keys are
			// recorded, for example "down 62".
			return super.onKeyDown(keyCode, event);
		}
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			keys.add("up " + keyCode);
			return super.onKeyUp(keyCode, event);
		}
	}
	
	public String message()
	{
		return shadowOf(dialog()).getMessage().toString();
	}
	
	/** Runs the action with System.exit trapped, and returns the exit status, or -1 if none. */
	public int exitStatus(Runnable action)
	{
		// An array, so the anonymous SecurityManager can write the status.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}
			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				// Throwing makes System.exit return without ending the JVM; the catch below
				// swallows it, and whatever the action does after exit is skipped.
				throw new SecurityException("exit " + code);
			}
		});
		try
		{
			action.run();
		}
		catch(SecurityException e)
		{
		}
		finally
		{
			// Removes the manager even when the action throws, so later tests run without it.
			System.setSecurityManager(null);
		}
		return status[0];
	}
	
	/** Touches the middle of on-screen button b through the activity's window. */
	public boolean touch(FlashWebView activity, int action, int b)
	{
		// Every button is taken to be bitmap[0]'s size; the integer halving gives, for a 101-pixel
		// width, an offset of 50.
		float x = activity.button[b].getX() + activity.bitmap[0].getWidth() / 2;
		float y = activity.button[b].getY() + activity.bitmap[0].getHeight() / 2;
		// Going through the activity's window runs its touch handling; the result says whether the
		// touch was consumed.
		return activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	@Test
	public void welcomeButtons() throws Exception
	{
		launch();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(message().startsWith("Please Select Button Size"));
		
		// Each launch shows a new welcome dialog, which becomes the one the helpers act on.
		FlashWebView activity = launch();
		assertEquals(0, exitStatus(() -> click(AlertDialog.BUTTON_NEUTRAL)));
		assertEquals("http://forums.pixelharbor.example", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
		
		activity = launch();
		assertEquals(0, exitStatus(() -> click(AlertDialog.BUTTON_NEGATIVE)));
		assertEquals("market://search?q=pub:\"Pixel Harbor\"", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void buttonSizeRestartsWithLargerButtons() throws Exception
	{
		String aspect = "Do you wish to maintain aspect ratio or stretch game?";
		launch();
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(aspect, message());
		
		FlashWebView activity = launch();
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, restart.getIntExtra("buttonSize", -1));
		
		// Started from the restart intent itself, not through launch, so that the buttonSize extra
		// is read.
		FlashWebView large = Robolectric.buildActivity(FlashWebView.class, restart).setup().get();
		assertEquals(aspect, message());
		// With button size 2, the screen is split into twelfths, 8 for the web view and 4 for the
		// buttons; the division runs first, so a height of 480 gives 40 × 8 = 320 and 40 × 4 =
		// 160.
		assertEquals(large.screenHeight / 12 * 8, large.webview.getLayoutParams().height);
		assertEquals(large.screenHeight / 12 * 4, large.bitmap[0].getHeight());
	}
	
	@Test
	public void onScreenButtonsSendKeys() throws Exception
	{
		// Built without the launcher intent, so KeyRecorder itself is the activity.
		KeyRecorder activity = Robolectric.buildActivity(KeyRecorder.class).setup().get();
		assertTrue(touch(activity, MotionEvent.ACTION_DOWN, 0));
		assertTrue(activity.button[0].getPressed());
		assertTrue(shadowOf(activity.v).isVibrating());
		touch(activity, MotionEvent.ACTION_MOVE, 1);
		assertFalse(activity.button[0].getPressed());
		assertTrue(activity.button[1].getPressed());
		touch(activity, MotionEvent.ACTION_UP, 1);
		assertFalse(activity.button[1].getPressed());
		String space = " " + KeyEvent.KEYCODE_SPACE;
		// Both buttons send the space key, and sliding from one button to the other releases the
		// first before pressing the second, giving down, up, down, up.
		assertEquals(List.of("down" + space, "up" + space, "down" + space, "up" + space), activity.keys);
		
		// A touch on the game area is left for the views beneath the buttons.
		assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0)));
		assertEquals(4, activity.keys.size());
	}
	
	@Test
	public void backAsksBeforeQuitting() throws Exception
	{
		FlashWebView activity = launch();
		WebView webview = activity.webview;
		// View has no getter for its key listener, so it is read from the framework's private
		// fields; renaming them in the framework breaks this line.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webview, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		keys.onKey(webview, KeyEvent.KEYCODE_BACK, back);
		assertEquals("Quit Game", shadowOf(dialog()).getTitle().toString());
		// NEGATIVE dismisses the quit dialog and keeps the activity running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(activity.isFinishing());
		
		keys.onKey(webview, KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, exitStatus(() -> click(AlertDialog.BUTTON_POSITIVE)));
		// Quitting destroys the web view and sets the field to null before exiting with status 0.
		assertTrue(shadowOf(webview).wasDestroyCalled());
		assertNull(activity.webview);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void optionsMenu() throws Exception
	{
		FlashWebView activity = launch();
		// RoboMenu collects the items the activity adds, so their titles can be read back in
		// order.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for(int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		assertEquals(List.of("StartUp Menu", "Toggle Keyboard", "Toggle Haptic", "Quit Game"), titles);
		
		AlertDialog welcome = dialog();
		// Item ids 3 to 6 follow the titles' order: StartUp Menu, Toggle Keyboard, Toggle Haptic,
		// Quit Game.
		shadowOf(activity).clickMenuItem(3);
		assertNotSame(welcome, dialog());
		assertEquals("Welcome to Super RPG!", shadowOf(dialog()).getTitle().toString());
		
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(activity).clickMenuItem(4);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		shadowOf(activity).clickMenuItem(4);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		
		shadowOf(activity).clickMenuItem(5);
		// With haptic turned off, the touch is still consumed but starts no vibration.
		assertTrue(touch(activity, MotionEvent.ACTION_DOWN, 0));
		assertFalse(shadowOf(activity.v).isVibrating());
		
		assertEquals(0, exitStatus(() -> shadowOf(activity).clickMenuItem(6)));
		assertNull(activity.webview);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void pauseAndResumeReachWebView() throws Exception
	{
		// Stopping before resume lets the test take the web view first and then check resume and
		// pause separately.
		ActivityController<FlashWebView> controller = Robolectric.buildActivity(FlashWebView.class).create().start();
		WebView webview = controller.get().webview;
		controller.resume();
		assertTrue(shadowOf(webview).wasOnResumeCalled());
		controller.pause();
		assertTrue(shadowOf(webview).wasOnPauseCalled());
	}
}
