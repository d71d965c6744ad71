/*
 * Runs a Flash game inside a WebView, with on-screen buttons that turn touches into key events.
 * onCreate first reads the button size from the launching intent and checks for the Flash plugin.
 * It then measures the screen as landscape, calls initializeGame, and stacks an ad bar, the
 * WebView, a loading view and a ButtonsView overlay. A chain of dialogs (prePreStartUp,
 * preStartUp, startUp, startUp2) ends in runGameBrowser, which writes and loads the HTML page for
 * the game. Picking a different button size restarts the activity with a "buttonSize" extra.
 * Button objects read the activity's screen size, bitmaps, vibrator and buttonsView, so they work
 * only once onCreate has set those.
 */
package com.gardazo.superrpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The four AdListener callbacks below are empty; the ad view built in onCreate gets a separate
 * SimpleAdListener instead.
 */
public class FlashWebView extends Activity implements AdListener
{
	
	/**
	 * Set in onCreate before initializeGame runs; Button.setPressed vibrates through it when
	 * hapticEnabled is true.
	 */
	public Vibrator v;
	
	/**
	 * These four fields are read only by the package-name check inside startUp2's three quality
	 * handlers.
	 */
	public String webString = "com";
	public String systemString = "ga";
    public String loadString = "rd";
    public String bootString = "azo";
    
    //start Game Stuff
    public String gameName;
	/**
	 * Used to build the expected package name, the .swf file name, the object and embed name, and
	 * the player.html path, so it must match the package suffix exactly.
	 */
	public String game2Name;
	public String admobKeywords;
	/**
	 * startUp2 tests this: 0 loads the .swf from the app's assets, and any other value loads it
	 * from the remote download URL.
	 */
	public int gameOnline;
	/**
	 * A hex colour without the leading '#'; runGameBrowser writes it after '#' in the page
	 * background and in the Flash bgcolor values.
	 */
	public String gameBackground;
	//end Game Stuff
	
	public FlashWebView flashWebView;
	/**
	 * Reference resolution for every layout number: sizes and offsets are multiplied by screen
	 * size over this value, so a 36-unit offset becomes 72 pixels on a 1600-wide screen.
	 */
	public int desiredWidth = 800;
	public int desiredHeight = 480;
	
	
	/**
	 * Sets the per-game constants. onCreate calls this before it builds the ad view and lays out
	 * the buttons, because both read the values set here. The process exits if the package name is
	 * not "com.gardazo." plus game2Name.
	 */
	public void initializeGame()
	{
		
		gameName = "Super RPG";
		game2Name = "superrpg";
		admobKeywords = "Super RPG Simple Difficult Weapons Potions Attack Enemy Boss Android Game";
		gameOnline = 0; //0 for offline mode, 1 for online mode
		gameBackground = "000000"; //background is black
		
	    if(!this.getPackageName().equals("com.gardazo."+game2Name))
	    {
	        game2Name = null;
	        System.exit(0);
	    }
	    
	    admobRefresh = 60; //60 seconds refresh
		
	    // Chooses which of button[0] to button[5] onCreate positions, and sets numberOfButtons.
	    // Layout 0 creates no ButtonsView and hides the "Toggle Haptic" menu item.
	    buttonLayout = 5;
	    /*
	    1: 1 Button
	    2: 4 Buttons
	    3: 5 Buttons, two Half-Sized on Right
	    4: 6 Buttons, four Half-Sized on Right
	    5: 2 Buttons, one on each Side
	    6: 3 Buttons
	    */
	    	
	    //Please ignore everything above
	    //Edit here for Hardware Menu Buttons
	    button[6] = new Button(0,"N/A");
	    // Slots 6 to 8 are never drawn or hit-tested; they back the "In-Game Menu" options items.
	    // A keycode of 0 means onCreateOptionsMenu adds no item for that slot, so all three are
	    // hidden here.
	    button[7] = new Button(0,"N/A");
	    button[8] = new Button(0,"N/A");
		
	    //Edit for change Onscreen Buttons
	    button[0] = new Button(KeyEvent.KEYCODE_SPACE,"_");
	    // Only the first numberOfButtons slots are drawn and touched. With layout 5 that is
	    // button[0] and button[1], both sending space, so button[2] to button[5] are set up but
	    // not reachable.
	    button[1] = new Button(KeyEvent.KEYCODE_SPACE,"_");
	    button[2] = new Button(KeyEvent.KEYCODE_DPAD_UP,"^");
		button[3] = new Button(KeyEvent.KEYCODE_SPACE,"A");
		button[4] = new Button(KeyEvent.KEYCODE_DPAD_DOWN,"V");
	    button[5] = new Button(KeyEvent.KEYCODE_A,"A");
	    
	    //Offset is to move the button text (or you can use it for non-text things)
	    //up:down = -:+
	    //left:right = -:+
		button[0].setOffset(0,0);
		// setOffset scales by screenWidth and screenHeight, which onCreate sets before calling
		// initializeGame, so these values use the full landscape size.
		button[1].setOffset(0,0);
	    button[2].setOffset(0,0);
	    button[3].setOffset(0,0);
	    button[4].setOffset(0,0);
	    button[5].setOffset(0,0);
	    
	    // A nonzero secondary keycode would be sent down and up together with the main one; 0
	    // sends only the main key.
	    button[0].setSecondary(0);
	    button[1].setSecondary(0);
	    button[2].setSecondary(0);
	    button[3].setSecondary(0);
	    button[4].setSecondary(0);
	    button[5].setSecondary(0);
	    
	    /*
	    keycodes:
	    KEYCODE_DPAD_LEFT
	    KEYCODE_DPAD_RIGHT
	    KEYCODE_DPAD_UP
	    KEYCODE_DPAD_DOWN
	    KEYCODE_DPAD_CENTER
	    
	    keycode for letter button:
	    KEYCODE_A - KEYCODE_Z
	    
	    keycode for number buttons:
	    KEYCODE_0 - KEYCODE_9
	    
	    keycodes for other buttons:
	    KEYCODE_SHIFT_LEFT
	    KEYCODE_SHIFT_RIGHT
	    KEYCODE_LEFT_BRACKET for [
	    KEYCODE_RIGHT_BRACKET for ]
	    KEYCODE_BACKSLASH for \
	    KEYCODE_SEMICOLON for ;
	    KEYCODE_APOSTROPHE for '
	    KEYCODE_GRAVE for `
	    KEYCODE_SLASH for /
	    KEYCODE_PERIOD for .
	    KEYCODE_COMMA for ,
	    */
	    
	    rapidFire = false; //toggle to press button while flicking
	    // In rapidFire mode moveCount counts up to this value, and the next move over the game
	    // area injects an up and a down. With 5, every sixth move event re-presses.
	    rapidCount = 5; //flickies per press
	    onTouchMove = false; //press button (down) while flicking game screen
	    hapticEnabled = true; //Toggle Haptic
	    vibrateTime = 25; //in Milliseconds
	    
	    // Both modes inject synthetic events into the WebView, so onTouchMove takes priority and
	    // switches rapidFire off.
	    if(onTouchMove)
	    	rapidFire = false;
	    
	    
	}
	
	/**
	 * Builds an HTML page that embeds the .swf at gameSize percent of the page, with the chosen
	 * quality and scale mode. It writes the page to the app-private file "player.html" and loads
	 * it into the WebView. A failed write is only printed, and the load still goes ahead with
	 * whatever file is already there.
	 */
	public void runGameBrowser(Context ctx, String gameURL, String gameQuality, String ratioSet, int gameSize)
	{
		
		try {
            // Values are joined in without escaping, so gameURL, gameQuality and ratioSet must not
            // contain single quotes. Quality and scale appear both as object params and as embed
            // attributes.
            String playerHtml = "<html><head><meta http-equiv='content-type' content='text/html; charset=ISO-8859-1'></head><center><body topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' bgcolor='#"+gameBackground+"'><object classid='clsid:D27CDB6E-AE6D-11cf-96B8-444553540000' codebase='http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=6,0,40,0' id='"+game2Name+"' height='"+gameSize + "%' width='"+gameSize+"%'><param name='movie' value='"+gameURL+"'><parem name='scale' value='" + ratioSet  + "'><parem name='AllowFullScreen' value='false'><parem name='AllowScriptAccess' value='always'><parem name='bgcolor' value='#"+gameBackground+"'><param name='quality' value='"+gameQuality+"'><param name='allownetworking' value='internal'><embed href='"+gameURL+"' allownetworking='internal' quality='"+gameQuality+"' name='"+game2Name+"' bgcolor='#"+gameBackground+"' scale='" + ratioSet + "' type='application/x-shockwave-flash' allowfullscreen='false' allowscriptaccess='always' pluginspage='http://www.macromedia.com/go/getflashplayer' align='center' height='"+gameSize + "%' width='"+gameSize+"%'></object></center></body></html>";
		    // MODE_PRIVATE replaces the file's contents on every call, so each start writes a
		    // fresh page for the current choices.
		    FileOutputStream fOut = ctx.openFileOutput("player.html",
		    Context.MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(playerHtml);
		    osw.flush();
		    osw.close();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
	    // This path matches the openFileOutput directory only because the package name is
	    // "com.gardazo." plus game2Name.
	    webview.loadUrl("file:///data/data/com.gardazo."+ game2Name + "/files/player.html");
	}
	
	/**
	 * First, cancelable welcome dialog. "Start Game" moves on to preStartUp, and the other two
	 * buttons open an external link and end the process. Cancelling it shows no later dialog and
	 * loads nothing, until the "StartUp Menu" item calls this again.
	 */
	public void prePreStartUp(Context ctx)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   
	    builder.setCancelable(true);
	    builder.setTitle("Welcome to "+gameName+"!");
	    builder.setMessage("Thanks for Installing a Pixel Harbor Game.\nPlease Report Any Bugs to our Community Forums.\nYou May Also Suggest Games for Us to Port on our Forums.");
	    builder.setInverseBackgroundForced(true);
	    builder.setPositiveButton("Start Game", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	preStartUp(ctx);
	        }
	    });
	    
	    builder.setNeutralButton("Community", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	String url = "http://forums.pixelharbor.example";
           	    i.setData(Uri.parse(url));
            	startActivity(i);
            	// finish followed by System.exit ends the process right after the viewer intent is
            	// handed off, so the game does not keep running behind the browser or market.
            	finish();
            	System.exit(0);
            }
	    });
	    
	    builder.setNegativeButton("Other Games", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	String url = "market://search?q=pub:\"Pixel Harbor\"";
           	    i.setData(Uri.parse(url));
            	startActivity(i);
            	finish();
            	System.exit(0);
            }
	    });


	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Asks for the button size: Normal is 0, Large is 1, Oversized is 2. Heights are fixed in
	 * onCreate, so a choice equal to the current buttonSize continues to startUp at gameSize 100.
	 * Any other choice restarts the activity with the new extra, and the restart skips the welcome
	 * dialog and opens startUp directly.
	 */
	public void preStartUp(Context ctx)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   
	    builder.setCancelable(false);
	    builder.setTitle("Welcome to "+gameName+"!");
	    builder.setMessage("Please Select Button Size to Play the Game.\nLarger Buttons Means You Will Have a Smaller Game Screen.");
	    builder.setInverseBackgroundForced(true);
	    builder.setPositiveButton("Normal (Default)", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// buttonSize is 0 when the activity was started without extras, so "Normal" on a
	        	// first run continues without a restart.
	        	if(buttonSize == 0)
		        	startUp(ctx, 100);
	        	else
	        	{
	        		// The current intent is reused, so the new extra replaces any earlier
	        		// "buttonSize". The activity finishes before the copy starts.
	        		Intent intent = flashWebView.getIntent();
	        		intent.putExtra("buttonSize", 0);
	                flashWebView.finish();
	                startActivity(intent);
	        	}
	        }
	    });
	    
	    builder.setNeutralButton("Large", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	if(buttonSize == 1)
		        	startUp(ctx, 100);
            	else
            	{
            		Intent intent = flashWebView.getIntent();
	        		intent.putExtra("buttonSize", 1);
	                flashWebView.finish();
	                startActivity(intent);
            	}
            }
	    });
	    
	    builder.setNegativeButton("Oversized", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	if(buttonSize == 2)
		        	startUp(ctx, 100);
            	else
            	{
            		Intent intent = flashWebView.getIntent();
	        		intent.putExtra("buttonSize", 2);
	                flashWebView.finish();
	                startActivity(intent);
            	}
            }
	    });


	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Asks for the Flash scale mode and passes gameSize on unchanged: "default" keeps the aspect
	 * ratio, and "exactfit" stretches the movie to fill the object area.
	 */
	public void startUp(Context ctx, int gameSize)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   
	    builder.setCancelable(false);
	    builder.setTitle("Welcome to "+gameName+"!");
	    builder.setMessage("Do you wish to maintain aspect ratio or stretch game?");
	    builder.setInverseBackgroundForced(true);
	    builder.setPositiveButton("Aspect Ratio (Default)", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	startUp2(ctx,"default",gameSize);
	        }
	    });
	    
	    builder.setNegativeButton("Stretch to Screen", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	startUp2(ctx,"exactfit",gameSize);
            }
	    });


	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Asks for the Flash quality and passes "low", "medium" or "high" to runGameBrowser. Each
	 * handler waits 3 seconds on a timer thread before loading. Every caller in this class passes
	 * this activity as ctx, so ctx and flashWebView refer to the same activity here.
	 */
	public void startUp2(Context ctx, final String aspectRatio, final int gameSize)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   
	    builder.setCancelable(false);
	    builder.setTitle("Welcome to "+gameName+"!");
	    builder.setMessage("Please Select Game Quality for Your Device:");
	    builder.setInverseBackgroundForced(true);
	    builder.setPositiveButton("Low", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	Timer timer = new Timer();
	        	// A new Timer is made for each click. The load runs on that timer's thread 3
	        	// seconds later, and the timer is cancelled so that its thread ends.
	        	timer.schedule(new TimerTask(){
	    		    public void run() {
	    		    	timer.cancel();
	    	        	// The four string fields joined with dots give the same "com.gardazo."
	    	        	// plus game2Name package name that initializeGame checks. If they differ,
	    	        	// nothing is loaded.
	    	        	if(getPackageName().equals(webString+"."+systemString+loadString+bootString+"."+game2Name))
	                    {
	        	        	if(gameOnline == 0)
	        		        	runGameBrowser(ctx,"file:///android_asset/"+game2Name+".swf", "low", aspectRatio, gameSize);
	        	        	else
	        		        	runGameBrowser(flashWebView,"http://pixelharbor.example/download/"+game2Name+".swf", "low", aspectRatio, gameSize);
	                    }
	    		    }
	        	}, 3000);
	        }
	    });
	    
	    builder.setNeutralButton("Medium", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	// Same steps as the Low handler; only the quality string differs.
            	Timer timer = new Timer();
	        	timer.schedule(new TimerTask(){
	    		    public void run() {
	    		    	timer.cancel();
	    	        	if(getPackageName().equals(webString+"."+systemString+loadString+bootString+"."+game2Name))
	                    {
	        	        	if(gameOnline == 0)
	        		        	runGameBrowser(ctx,"file:///android_asset/"+game2Name+".swf", "medium", aspectRatio, gameSize);
	        	        	else
	        		        	runGameBrowser(flashWebView,"http://pixelharbor.example/download/"+game2Name+".swf", "medium", aspectRatio, gameSize);
	                    }
	    		    }
	        	}, 3000);
            }
	    });
	    
	    builder.setNegativeButton("High", new DialogInterface.OnClickListener()
	    {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	// Same steps as the Low handler, with "high" quality.
            	Timer timer = new Timer();
	        	timer.schedule(new TimerTask(){
	    	        public void run() {
	    	        	timer.cancel();
	    	        	if(getPackageName().equals(webString+"."+systemString+loadString+bootString+"."+game2Name))
	                    {
	        	        	if(gameOnline == 0)
	        		        	runGameBrowser(ctx,"file:///android_asset/"+game2Name+".swf", "high", aspectRatio, gameSize);
	        	        	else
	        		        	runGameBrowser(flashWebView,"http://pixelharbor.example/download/"+game2Name+".swf", "high", aspectRatio, gameSize);
	                    }
	    	        }
	        	}, 3000);
            }
	    });


	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
    /**
     * Created and configured once in onCreate. The quit paths destroy it and set it to null just
     * before the process exits.
     */
    public WebView webview;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		// Extras are present only after preStartUp restarts the activity with a new size. getInt
		// gives 0 when the key is missing, the same as Normal.
		if(getIntent().getExtras()!=null)
		{
			buttonSize = getIntent().getExtras().getInt("buttonSize");
		}
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anonymous listeners and the inner classes use this reference to reach the activity for
        // dialogs, intents and key dispatch.
        flashWebView = this;

        
        // When the plugin library is missing, a non-cancelable dialog sends the user to the market
        // and finishes. Layout still runs below, but no startup dialog is shown, because that step
        // also checks the file.
        File flashPlugin = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
        if(!flashPlugin.exists())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Adobe Flash 10.1 Plugin Not Found! Hit OK to attempt to download it from the Market.")
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                       	Intent i = new Intent(Intent.ACTION_VIEW);
                       	String url = "market://details?id=com.adobe.flashplayer";
                		i.setData(Uri.parse(url));
                       	startActivity(i);
                       	finish();
                       }
                   });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
        Display display = getWindowManager().getDefaultDisplay();
   
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Forces landscape numbers: a display reported as 480 by 854 becomes screenWidth 854 and
        // screenHeight 480.
        if(screenWidth < screenHeight)
        {
		    screenHeight = display.getWidth();
		    screenWidth = display.getHeight();
        }
        
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
		// Must run after the screen size is known, because setOffset scales by it. It must also
		// run before the ad and layout code, which read admobKeywords, admobRefresh and
		// buttonLayout.
		initializeGame();
        
        final AdView ad = new AdView(this);
        ad.setAdListener(new SimpleAdListener());
        ad.setVisibility(1);
        ad.setBackgroundColor(Color.BLACK);
        ad.setPrimaryTextColor(Color.WHITE);
        ad.setSecondaryTextColor(Color.GRAY);
        ad.setKeywords(admobKeywords);
        ad.setRequestInterval(admobRefresh);
        LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.addView(ad);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		
		// Layout 6 moves the ad right by 36 design units; on an 854-wide screen that is
		// (int)(36/800*854) = 38 pixels.
		int adOffset = 0;
		if(buttonLayout == 6){
			adOffset = (int) ((36f/desiredWidth)*screenWidth);
		}
		
		// Left padding is a base plus one fifth of the width minus 9 design units. Top padding
		// puts the ad in the bottom strip. For 854 by 480: (int)(854 - 9.6075) = 844, 844 / 5 =
		// 168, plus 15 gives 183, and top = 2 + 480/6*5 = 402. For an 800-wide screen: 791 / 5 =
		// 158, minus 3 gives 155.
		if(screenWidth == 854){
			ad.setPadding(15 + (int) (screenWidth - (9f/desiredWidth*screenWidth)) / 5 + adOffset, 2 + (screenHeight/6*5), 0, 0);
		}else{
			ad.setPadding(-3 + (int) (screenWidth - (9f/desiredWidth*screenWidth)) / 5 + adOffset, 2 + (screenHeight/6*5), 0, 0);
		}
		setContentView(mLinearLayout, mLayoutParams);


        if (webview == null)
        {
         webview = new WebView(this);
         webview.setBackgroundColor(Color.BLACK);
         webview.getSettings().setJavaScriptEnabled(true);
         webview.getSettings().setPluginsEnabled(true);//necessary for flash
         webview.getSettings().setAllowFileAccess(true);
         webview.getSettings().setSupportZoom(false);
         webview.getSettings().setBuiltInZoomControls(false);
         webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
         webview.setInitialScale(1);
         webview.setSoundEffectsEnabled(false);
        }

        // After a size restart the extras are present, so the welcome dialog is skipped and the
        // aspect-ratio dialog opens directly.
        if (flashPlugin.exists())
        {
        	if(getIntent().getExtras() != null)
	        	startUp(this, 100);
        	else
        		prePreStartUp(this);
        }
        
        // Back key asks for confirmation before quitting. The listener returns false in every
        // case, so the WebView still receives each key event as well.
        webview.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
            	{
            	    AlertDialog.Builder builder = new AlertDialog.Builder(flashWebView);
            	    builder.setCancelable(true);
            	    builder.setTitle("Quit Game");
            	    builder.setMessage("Are you sure you want to quit?");
            	    builder.setInverseBackgroundForced(true);
            	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            		{
            	        public void onClick(DialogInterface dialog, int which)
            	        {
            				// The WebView is destroyed and the field cleared before finish and the
            				// process exit.
            				webview.destroy();
            				webview = null;
            	        	finish();
                    		System.exit(0);
            	        }
            	    });
            	    
            	    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            	    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	dialog.dismiss();
                        }
            	    });


            	    AlertDialog alert = builder.create();
            	    alert.show();
        		}
        		return false;
            }
        });
        
        // The game area takes 5/6, 9/12 or 8/12 of the height for sizes 0, 1 and 2; on a 480-high
        // screen that is 400, 360 and 320. The button bitmaps later take the remaining 80, 120 or
        // 160. The loading view is added after the WebView, with the same size, so it sits on top
        // of it.
        if(buttonSize == 0)
        {
	        addContentView(webview, new LinearLayout.LayoutParams(screenWidth, (screenHeight/6*5)));
	        addContentView(new LoadingFlashGame(this), new LinearLayout.LayoutParams(screenWidth, (screenHeight/6*5)));
        }
        else if(buttonSize == 1)
        {
	        addContentView(webview, new LinearLayout.LayoutParams(screenWidth, (screenHeight/12*9)));
	        addContentView(new LoadingFlashGame(this), new LinearLayout.LayoutParams(screenWidth, (screenHeight/12*9)));
        }
        else if(buttonSize == 2){
	        addContentView(webview, new LinearLayout.LayoutParams(screenWidth, (screenHeight/12*8)));
	        addContentView(new LoadingFlashGame(this), new LinearLayout.LayoutParams(screenWidth, (screenHeight/12*8)));
        }
        
        // Any touch on the game first releases menu keys latched by the options menu, then handles
        // the onTouchMove and rapidFire injections. It returns false, so the WebView still
        // processes the real event.
        webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent ev)
            {
        		if(button[6].getPressed())
        			button[6].setPressed(false);
    		    if(button[7].getPressed())
    				button[7].setPressed(false);
    		    if(button[8].getPressed())
    		    	button[8].setPressed(false);
            	
            	int action = ev.getAction();
            	switch(action & MotionEvent.ACTION_MASK)
            	{
            		case MotionEvent.ACTION_DOWN:
            				if(touchDown != true)
            				{
                				touchDown = true;
                				// On the first real down in the game area, it injects a move, an
                				// up and a down, so the game sees a new press. dispatchedUp is set
                				// before the injected up because dispatchTouchEvent re-enters this
                				// listener. The injected up then only clears dispatchedUp, and the
                				// injected down is ignored while touchDown is true, so only the
                				// real up resets touchDown.
                				if ( onTouchMove && ev.getY()<(screenHeight/6*5))
                				{
                					ev.setAction(MotionEvent.ACTION_MOVE);
                					view.dispatchTouchEvent(ev);
                					ev.setAction(MotionEvent.ACTION_UP);
                					dispatchedUp = true;
                					view.dispatchTouchEvent(ev);
                					ev.setAction(MotionEvent.ACTION_DOWN);
                					view.dispatchTouchEvent(ev);
                				}
            				}
                		break;
                	
            		case MotionEvent.ACTION_UP:
            			if(dispatchedUp)
            				dispatchedUp = false;
            			else
            				touchDown = false;
                		break;
                		
                	case MotionEvent.ACTION_MOVE:
                		if ( rapidFire &&  ev.getY()<(screenHeight/6*5))
                		{
                			// Counts move events while a finger drags over the game area; each
                			// time the count passes rapidCount, an up and a down are injected and
                			// counting starts again.
                			if(moveCount < rapidCount)
                				moveCount++;
                			else
                			{
	                			ev.setAction(MotionEvent.ACTION_UP);
	            				view.dispatchTouchEvent(ev);
	            				ev.setAction(MotionEvent.ACTION_DOWN);
	            				view.dispatchTouchEvent(ev);
	            				moveCount = 0;
                			}
                		}
                		break;
            	}
            	return false;
            }
        });
        
        
        // Removes 9 design units from the width (854 becomes 844). Button positions, bitmap
        // scaling, the overlay and the loading view's drawing use this reduced width. The ad
        // padding, the WebView size and the button offsets have already used the full width.
        screenWidth = (int) (screenWidth - (9f/desiredWidth*screenWidth));//9 needs to change when adjusting positions
        if(buttonSize == 0)
        {
	        // Bitmap slots: 0 is a full button, 1 a half-height button, 2 a full pressed button, 3
	        // a half-height pressed one. Each is scaled to the screen, trimmed to 6/7 of its width
	        // (integer width/7*6), and given the height of the strip below the game area.
	        bitmap[0] = loadBitmap(R.drawable.button);
	        bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7*6), (screenHeight/6), true);
	        bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()), (bitmap[0].getHeight()/2), true);
	        bitmap[2] = loadBitmap(R.drawable.buttonpressed);
	        bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7*6), (screenHeight/6), true);
	        bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()), (bitmap[2].getHeight()/2), true);
        }
        else if(buttonSize == 1){
	        bitmap[0] = loadBitmap(R.drawable.button);
	        bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7*6), (screenHeight/12*3), true);
	        bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()), (bitmap[0].getHeight()/2), true);
	        bitmap[2] = loadBitmap(R.drawable.buttonpressed);
	        bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7*6), (screenHeight/12*3), true);
	        bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()), (bitmap[2].getHeight()/2), true);
        }
        else if(buttonSize == 2)
        {
	        bitmap[0] = loadBitmap(R.drawable.button);
	        bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7*6), (screenHeight/12*4), true);
	        bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()), (bitmap[0].getHeight()/2), true);
	        bitmap[2] = loadBitmap(R.drawable.buttonpressed);
	        bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7*6), (screenHeight/12*4), true);
	        bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()), (bitmap[2].getHeight()/2), true);
        }
        // Default row: button 0 at bottom left, button 1 to its right, buttons 2 and 3 at the
        // right edge. The layout branches below move or shrink some of these.
        button[0].setCoords(0,screenHeight - bitmap[0].getHeight());
        button[1].setCoords(bitmap[0].getWidth(),screenHeight - bitmap[0].getHeight());
        button[2].setCoords(screenWidth - (bitmap[0].getWidth() * 2),screenHeight - bitmap[0].getHeight());
        button[3].setCoords(screenWidth - bitmap[0].getWidth(),screenHeight - bitmap[0].getHeight());
        
        if(buttonLayout == 1)
        	numberOfButtons = 1;
        else if(buttonLayout == 2)
        	numberOfButtons = 4;
        else if(buttonLayout == 3)
        {
        	// Layout 3 stacks two half-height buttons at the right edge: button 3 in the top half
        	// of the strip, button 4 in the bottom half.
        	button[3].setHalfSized(1);
        	button[4].setCoords(screenWidth - bitmap[0].getWidth(),screenHeight - (bitmap[0].getHeight()/2));
        	button[4].setHalfSized(1);
        	numberOfButtons = 5;
        }
        else if(buttonLayout == 4)
        {
        	// Layout 4 turns the two right-hand columns into four half-height buttons: 2 and 3 on
        	// top, 4 and 5 below.
        	button[2].setHalfSized(1);
        	button[3].setHalfSized(1);
        	button[4].setCoords(screenWidth - (bitmap[0].getWidth() * 2),screenHeight - (bitmap[0].getHeight()/2));
        	button[4].setHalfSized(1);
        	button[5].setCoords(screenWidth - bitmap[0].getWidth(),screenHeight - (bitmap[0].getHeight()/2));
        	button[5].setHalfSized(1);
        	numberOfButtons = 6;
        }
        else if(buttonLayout == 5)
        {
	        // Layout 5 moves button 1 to the right edge, giving one button at each side.
	        button[1].setCoords(screenWidth - bitmap[0].getWidth(),screenHeight - bitmap[0].getHeight());
	        numberOfButtons = 2;
        }
        else if(buttonLayout == 6)
        {
	        // Layout 6 moves button 2 to the right edge, so buttons 0 and 1 sit at the left.
	        button[2].setCoords(screenWidth - bitmap[0].getWidth(),screenHeight - bitmap[0].getHeight());
	        numberOfButtons = 3;
        }
        
        
        
        // The overlay covers the whole content area and is added last, so it sees touches first.
        // Any touch it does not claim goes on to the views beneath, including the WebView.
        if(buttonLayout != 0)
        {
	         buttonsView = new ButtonsView(this);
	         addContentView(buttonsView,mLayoutParams);
	    
	    	// Tracks which pointer index holds each button and which pointer is forwarded to the
	    	// WebView (webviewPointer, -1 for none). Stored indexes are shifted when a pointer
	    	// other than the last one goes down or up, so they keep following the same fingers.
	    	buttonsView.setOnTouchListener(new View.OnTouchListener()
	    	{
	            @Override
	            public boolean onTouch(View view, MotionEvent ev)
	            {
	            	boolean _return = false;
	            	int action = ev.getAction();
	        		if(button[6].getPressed())
	        			button[6].setPressed(false);
	    		    if(button[7].getPressed())
	    				button[7].setPressed(false);
	    		    if(button[8].getPressed())
	    		    	button[8].setPressed(false);
	    		    
		            switch(action & MotionEvent.ACTION_MASK)
		            {
			        	case MotionEvent.ACTION_POINTER_DOWN:
			        		// The pointer index is read from the action bits, which mark the
			        		// finger that just went down.
			        		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	
			        		Log.d("debug", "ACTION_POINTER_DOWN in key area???");
			        		float x = ev.getX(pointerIndex);
	        				float y = ev.getY(pointerIndex);
	        				// The new finger's index is not the last one, so every stored button
	        				// pointer and webviewPointer is moved up by one.
	        				if(pointerIndex < ev.getPointerCount()-1){
	        					for(int i=0;i<numberOfButtons;i++)
	    	        			{
		        					if(button[i].getPointer() != -1)
		        						button[i].setPointer(button[i].getPointer()+1);
	    	        			}
		        				if(webviewPointer != -1)
		        					webviewPointer++;
		        			}
	        				
	        				
		    	        	for(int i=0;i<numberOfButtons;i++)
		    	        	{
		    	        		// Hit test with strict bounds, so a touch exactly on an edge
		    	        		// misses. Width and height come from bitmap[halfSize], which gives
		    	        		// full-size or half-height buttons.
		    	        		if(x>button[i].getX()&&x<(button[i].getX()+bitmap[button[i].getHalfSized()].getWidth())&&y>button[i].getY()&&y<(button[i].getY()+bitmap[button[i].getHalfSized()].getHeight()))
		    	        			if(!button[i].getPressed())
		    	        			{
			    	        			button[i].setPressed(true);
			    		                button[i].setPointer(pointerIndex);
			    		                _return = true;
		    	        			}
		    		        }
		    	        	// A second finger above the button strip is passed to the WebView as a
		    	        	// plain ACTION_DOWN, moved to that finger's position, and
		    	        	// webviewPointer starts tracking it.
		    	        	if(y < screenHeight/6*5)
		    	        	{
		    	        		ev.setAction(MotionEvent.ACTION_DOWN);
		    	        		ev.setLocation(ev.getX(pointerIndex),ev.getY(pointerIndex));
		    	        		webview.dispatchTouchEvent(ev);
		    	        		
		    	        		webviewPointer = pointerIndex;
		    	        		
		    	        		_return = true;
		    	        	}
			        		break;
			        		
			        	case MotionEvent.ACTION_POINTER_UP:
				    		pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				    		// When the lifted finger is the one forwarded to the WebView, it is
				    		// sent an ACTION_UP at that finger's position and the tracking ends.
				    		if(webviewPointer == pointerIndex)
		    	        	{
				    			Log.d("debug", "wut pointer_up");
		    	        		ev.setAction(MotionEvent.ACTION_UP);
		    	        		ev.setLocation(ev.getX(pointerIndex),ev.getY(pointerIndex));
		    	        		webview.dispatchTouchEvent(ev);
		    	        		
		    	        		webviewPointer = -1;
		    	        		
		    	        		_return = true;
		    	        	}

			        		for(int i=0;i<numberOfButtons;i++)
	    	        		{
	    	        			if(button[i].getPointer() == pointerIndex && button[i].getPressed())
	    			        	{
	    	        				button[i].setPressed(false);
	    			        		button[i].setPointer(-1);
	    			        		_return = true;
	    			        	}
	    	        		}
	    	        		// After a finger other than the last lifts, every stored index is
	    	        		// lowered by one to match the renumbered pointers.
	    	        		if(pointerIndex < ev.getPointerCount()-1)
	    	        		{
	    	        			for(int i=0;i<numberOfButtons;i++)
	    	        			{
		        					if(button[i].getPointer() != -1)
		        						button[i].setPointer(button[i].getPointer()-1);
	    	        			}
		        				if(webviewPointer != -1)
		        					webviewPointer--;
	    	        		}

			        		break;
			        		
			                // First finger down: it only presses a button, recorded as pointer 0.
			                // When no button is hit the listener returns false, so the touch falls
			                // through to the WebView.
			                case MotionEvent.ACTION_DOWN:
			                        float xd = ev.getX();
			                        float yd = ev.getY();
			                        
			                        for(int i=0;i<numberOfButtons;i++)
				                    {
				                            if(xd>button[i].getX()&&xd<(button[i].getX()+bitmap[button[i].getHalfSized()].getWidth())&&yd>button[i].getY()&&yd<(button[i].getY()+bitmap[button[i].getHalfSized()].getHeight()))
				                            	if(!button[i].getPressed())
				                            	{
						                            button[i].setPressed(true);
						                            button[i].setPointer(0);
						                            _return = true;
				                            	}
				                    }
			                        break;
			                        
			                // The last finger lifting releases every pressed button, whatever
			                // pointer it was tied to.
			                case MotionEvent.ACTION_UP:
				                    for(int i=0;i<numberOfButtons;i++)
				                    {
				                            if(button[i].getPressed())
				                            {
				                                    button[i].setPressed(false);
				                                    button[i].setPointer(-1);
				                                    _return = true;
				                            }
				                    }
			                        break;
			                        
			                // A finger holding button i that slides onto a button not yet pressed
			                // releases i and presses the new button with the same pointer, so a
			                // thumb can roll between buttons. The move is then forwarded to the
			                // WebView if a finger is tracked there.
			                case MotionEvent.ACTION_MOVE:
				                    for(int i=0;i<numberOfButtons;i++)
				                    {
				                            if(button[i].getPointer() != -1)
				                            {
				                                    int thePointer = button[i].getPointer();
				                                    float xm = ev.getX(button[i].getPointer());
				                                    float ym = ev.getY(button[i].getPointer());
				                                    
				                                    for(int i2=0;i2<numberOfButtons;i2++)
				                                    {
				                                            if(xm>button[i2].getX()&&xm<(button[i2].getX()+bitmap[button[i2].getHalfSized()].getWidth())&&ym>button[i2].getY()&&ym<(button[i2].getY()+bitmap[button[i2].getHalfSized()].getHeight()))
				                                            {
				                                            	if(!button[i2].getPressed())
				                                            	{
						                                            button[i].setPressed(false);
						                                            button[i].setPointer(-1);
						                                            button[i2].setPressed(true);
						                                            button[i2].setPointer(thePointer);
				                                            	}
				                                            }
				                                    }
				                            }
				                    }
				                    
		    	        			if(webviewPointer != -1)
		    	        			{
				                        ev.setLocation(ev.getX(webviewPointer),ev.getY(webviewPointer));
				                        webview.dispatchTouchEvent(ev);
		    	        			}

				                    
				                    _return = true;
			                        break;
			                        
			                // Other actions, such as cancel, are consumed so they do not reach the
			                // WebView.
			                default:
			                        _return = true;
			                        break;
		            }
			        return _return;
	            }
	    	});
        }
    }
        
    /**
     * One game key: its keycode and optional second keycode, its position, its scaled text offset,
     * a half-size flag that also works as a bitmap index, and the index of the finger holding it.
     * setPressed turns state changes into vibration, key events and a redraw.
     */
    public class Button
    {
            public int keycode;
            public int secondaryControl;
            public int x;
            public int y;
            public int offsetX;
            public int offsetY;
            public boolean isPressed = false;
            /**
             * -1 means no finger is holding this button.
             */
            public int pointer = -1;
            public int halfSize;
            public String buttonText;
            
            public Button(int _keycode, String _buttonText)
            {
                    keycode = _keycode;
                    buttonText = _buttonText;
            }
            public int getKeycode()
            {
                    return keycode;
            }
            public void setPointer(int _pointer)
            {
                    pointer = _pointer;
            }
            public void setSecondary(int _secondary)
            {
                    secondaryControl = _secondary;
            }
            /**
             * Sends key down or key up on every call, even if the state is unchanged; that is how
             * the options menu forces a fresh press. Vibration happens only on press. The redraw
             * needs buttonsView and the bitmaps to exist.
             */
            public void setPressed(boolean pressed)
            {
                    isPressed = pressed;
                    if(isPressed)
                    {
                    	if(hapticEnabled)
                    		v.vibrate(vibrateTime);
                    	// The key goes through the activity's dispatchKeyEvent rather than
                    	// straight to the WebView.
                    	flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
                        if(secondaryControl != 0)
                        	flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, secondaryControl));
                        // Only the button's own area is redrawn. Pressed and normal bitmaps have
                        // the same size, so bitmap[halfSize] covers both.
                        buttonsView.invalidate(x,y,(x+bitmap[halfSize].getWidth()),(y+bitmap[halfSize].getHeight()));
                    }
                    else
                    {
                        flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
                        if(secondaryControl != 0)
                        	flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, secondaryControl));
                        buttonsView.invalidate(x,y,(x+bitmap[halfSize].getWidth()),(y+bitmap[halfSize].getHeight()));
                    }
            }
            public void setX(int _x)
            {
                    x = _x;
            }
            public void setY(int _y)
            {
                    y = _y;
            }
            public void setCoords(int _x, int _y)
            {
                    x = _x;
                    y = _y;
            }
            /**
             * Offsets are in design units; x = 40 on an 854-wide screen becomes (int)(40/800*854)
             * = 42 pixels.
             */
            public void setOffset(int _x, int _y)
            {
            		offsetX = (int) ((_x/(float)desiredWidth)*screenWidth);
            		offsetY = (int) ((_y/(float)desiredHeight)*screenHeight);
            }
            public void setHalfSized(int _halfSize)
            {
            		halfSize = _halfSize;
            }
            public int getX()
            {
                    return x;
            }
            public int getY()
            {
                    return y;
            }
            public int getHalfSized()
            {
            		return halfSize;
            }
            public int getOffsetX()
            {
            		return offsetX;
            }
            public int getOffsetY()
            {
            		return offsetY;
            }
            public boolean getPressed()
            {
                    return isPressed;
            }
            public int getPointer()
            {
                    return pointer;
            }
            
    }
    
    /**
     * Scales a drawable by screen size over design size, using screenWidth as it stands when
     * called. A 200 by 100 image on an 854 by 480 screen becomes (int)213.5 = 213 wide and 100
     * high.
     */
    public Bitmap loadBitmap(int resId)
    {
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
	    
	    float widthDivider = (float)bitmap.getWidth()/desiredWidth;
	    float heightDivider = (float)bitmap.getHeight()/desiredHeight;

	    float scaledWidth = screenWidth*widthDivider;
	    float scaledHeight = screenHeight*heightDivider;
	    
	    bitmap = Bitmap.createScaledBitmap(bitmap, (int)scaledWidth, (int)scaledHeight, true);
	    return bitmap;
    }
    
    public int rapidCount;
    public boolean rapidFire;
    public boolean onTouchMove;
    public int numberOfButtons;
    public int buttonLayout;
    public int admobRefresh = 0;
    public boolean hapticEnabled = false;
    public int vibrateTime;
    
    /**
     * Set just before an injected up, so the webview touch listener can tell it apart from a real
     * finger lift.
     */
    public boolean dispatchedUp = false;
    public int moveCount = 0;
    
    public int leftPointer = -1;
    public int rightPointer = -1;
    
    /**
     * Pointer index currently forwarded from the overlay to the WebView, or -1 when none.
     */
    public int webviewPointer = -1;
    public int screenWidth;
    public int screenHeight;
    
    public int dispatchedTouchCount = 0;
    public boolean touchDown = false;
    
    public ButtonsView buttonsView;
    /**
     * Slots 0 to 5 are on-screen buttons and 6 to 8 are options-menu keys.
     */
    public Button[] button = new Button[10];
    public Bitmap[] bitmap = new Bitmap[4];
    
    /**
     * 0, 1 or 2 from the restart extra; it picks the game-area height and the button bitmap height
     * in onCreate.
     */
    public int buttonSize;
    /**
     * Full-size view drawn over the WebView: the loading image centred on the screen, with the
     * game name above it, lined up with the image's left edge. Text is 84 on screens under 750
     * wide and 36 on wider ones.
     */
    public class LoadingFlashGame extends View
    {
    	
    	public Paint paint3 = new Paint();
    	public Paint paint4;
    	public LoadingFlashGame(Context context)
    	{
    		super(context);
    		paint3.setAlpha(255);
            paint3.setColor(Color.WHITE);
            if(screenWidth < 750)
            	paint3.setTextSize(84);
            else
            	paint3.setTextSize(36);
            loadingFlashGame = loadBitmap(R.drawable.loadingflashgame);
            
    	}
    	Bitmap loadingFlashGame;
    	@Override
    	protected void onDraw(Canvas canvas)
    	{
    		canvas.drawBitmap(loadingFlashGame,(screenWidth/2)-(loadingFlashGame.getWidth()/2),(screenHeight/2)-(loadingFlashGame.getHeight()/3),null);
    		// The text baseline sits two image heights above the centre, so a tall image can push
    		// the name off the top of the screen.
    		canvas.drawText(gameName, (screenWidth/2)-(loadingFlashGame.getWidth()/2),(screenHeight/2)-(loadingFlashGame.getHeight()*2),paint3);
    	}
    }
    
    /**
     * Full-screen overlay that draws the first numberOfButtons buttons and their labels. Labels
     * are 42 and 30 for full and half-height buttons, or 18 and 12 when the reduced screenWidth is
     * under 750.
     */
    public class ButtonsView extends View
    {
            public Paint paint = new Paint();
            public Paint paint2;
            public ButtonsView(Context context)
            {
                    super(context);
                    paint.setAlpha(255);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(42);
                    
                    paint2 = new Paint();
                    paint2.setAlpha(255);
                    paint2.setColor(Color.WHITE);
                    paint2.setTextSize(30);
                    
                    if(screenWidth<750)
                    {
                    	paint.setTextSize(18);
                    	paint2.setTextSize(12);
                    }
            }
            
            @Override
            protected void onDraw(Canvas canvas)
            {
                    for(int i=0;i<numberOfButtons;i++)
                    {
                    	int drawPressed = 0;
                    	if(button[i].getPressed())
                    	{
                    		// drawPressed comes out as 2 in both branches, so a pressed button
                    		// uses bitmap[halfSize + 2] and an idle one uses bitmap[halfSize].
                    		if(button[i].getHalfSized() == 0)
                    			drawPressed = (2-button[i].getHalfSized());
                    		else
                    			drawPressed = 2;
                    	}
                        canvas.drawBitmap(bitmap[button[i].getHalfSized()+drawPressed],button[i].getX(),button[i].getY(),null);
                        if(button[i].getHalfSized() == 0)
                        {
                            // Label placement differs for wider screens: the label starts 4/13 of
                            // the button width in, otherwise 1/3 in and 4 pixels lower. Both add
                            // the button's scaled offset.
                            if(screenWidth>854)
                                canvas.drawText(button[i].buttonText,button[i].getX()+((bitmap[0].getWidth()/13)*4) + button[i].getOffsetX(),button[i].getY()+((bitmap[0].getHeight()/3)*2) + button[i].getOffsetY(),paint);
                            else
                                canvas.drawText(button[i].buttonText,button[i].getX()+(bitmap[0].getWidth()/3) + button[i].getOffsetX(),button[i].getY()+((bitmap[0].getHeight()/3)*2)+4 + button[i].getOffsetY(),paint);
                        }
                        else
                            canvas.drawText(button[i].buttonText,button[i].getX()+((bitmap[0].getWidth()*3)/8) + button[i].getOffsetX(),button[i].getY()+((bitmap[1].getHeight()/5f)*4f) + button[i].getOffsetY(),paint2);
                            
                    }
            }
    }
    
    /**
     * Pauses the WebView through reflection, so the code runs on platform levels where
     * WebView.onPause may be absent. Each listed failure is only printed.
     */
    @Override
    public void onPause()
    {
    	Log.d("FlashWebView", "onPause called");
        super.onPause();
        try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
			        .invoke(webview, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * Mirror of onPause for WebView.onResume, with the same reflection and printed failures.
     */
    @Override
    public void onResume()
    {
    	Log.d("FlashWebView", "onResume called");
        super.onResume();
        try {
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
			        .invoke(webview, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }


	@Override
	public void onFailedToReceiveAd(AdView arg0) {
	}


	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
	}

	@Override
	public void onReceiveAd(AdView arg0) {
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) {
	}
	

	
	/**
	 * Item ids 0 to 2 map to button[6] to button[8], and appear only for a nonzero keycode.
	 * "Toggle Haptic" appears only when a button layout exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    if(button[6].getKeycode() != 0)
	    	menu.add(0, 0, 0, "In-Game Menu");
	    if(button[7].getKeycode() != 0)
	    	menu.add(0, 1, 0, "In-Game Menu");
	    if(button[8].getKeycode() != 0)
	    	menu.add(0, 2, 0, "In-Game Menu");
	    menu.add(0, 3, 0, "StartUp Menu");
	    menu.add(0, 4, 0, "Toggle Keyboard");
	    if(buttonLayout != 0)
	    	menu.add(0, 5, 0, "Toggle Haptic");
	    menu.add(0, 6, 0, "Quit Game");
	    return true;
	}
	
	/**
	 * Returns true for handled ids; any other id returns false so the framework handles it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean _return = true;
	    
	    switch(item.getItemId())
	    {
		    case 0:
		    	// An unpressed menu key gets an up and then a down, so the game sees a clean new
		    	// press. The key stays latched until the item is chosen again or any touch lands
		    	// on the game or the overlay.
		    	if(!button[6].getPressed())
		    	{
		    		button[6].setPressed(false);
			    	button[6].setPressed(true);
		    	}
		    	else
	        		button[6].setPressed(false);
		    	break;
		    case 1:
		    	if(!button[7].getPressed())
		    	{
		    		button[7].setPressed(false);
			    	button[7].setPressed(true);
		    	}
		    	else
	        		button[7].setPressed(false);
		    	break;
		    case 2:
		    	if(!button[8].getPressed())
		    	{
		    		button[8].setPressed(false);
			    	button[8].setPressed(true);
		    	}
		    	else
	        		button[8].setPressed(false);
		    	break;
		    case 3:
		    	// Starts the welcome dialog chain again; finishing it loads the game page once
		    	// more.
		    	prePreStartUp(flashWebView);
		    	break;
			case 4:
				 InputMethodManager mgr = (InputMethodManager)flashWebView.getSystemService(Context.INPUT_METHOD_SERVICE);            
				 mgr.toggleSoftInput(0,0);
				 break;
			case 5:
				if(hapticEnabled)
					hapticEnabled = false;
				else
					hapticEnabled = true;
				break;
			case 6:
				// Same shutdown as the "Yes" answer to the Back-key dialog.
				webview.destroy();
				webview = null;
	        	finish();
        		System.exit(0);
        		break;
		    default:
		    	_return = false;
	    }
	    return _return;
	}

}
