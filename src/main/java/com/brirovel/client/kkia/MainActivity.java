/*
 * Hosts the app's main screen: a center content area between a left and a right sliding menu, with
 * the center fragment swapped in response to callbacks from the two side panels. onCreate seeds
 * default settings in the "Settings" preferences, configures the sliding menu, installs the three
 * fragments and registers for push messages. A broadcast receiver relaunches this activity for
 * each message broadcast it receives. Left-panel item clicks are mapped by link id to flight-list
 * fragments, external links opened outside the app, or static web pages, all placed in the same
 * content frame. Language is read from preferences each time it is needed rather than cached.
 */
package com.brirovel.client.kkia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brirovel.client.kkia.flightinfo.FlightInfoListFragment;
import com.brirovel.client.kkia.leftpanel.LeftPanelChildItem;
import com.brirovel.client.kkia.leftpanel.LeftPanelFragment;
import com.brirovel.client.kkia.leftpanel.LeftPanelGroupItem;
import com.brirovel.client.kkia.leftpanel.leftToMainActivityListener;
import com.brirovel.client.kkia.rightpanel.RightPanelFragment;
import com.brirovel.client.kkia.rightpanel.mainToRightFragmentListener;
import com.brirovel.client.kkia.rightpanel.rightToMainActivityListener;

import java.util.HashMap;

public class MainActivity extends SlidingFragmentActivity implements leftToMainActivityListener, rightToMainActivityListener
{
	/**
	 * Tags why the activity was started; each constant carries an integer code so it can be
	 * round-tripped through an int with getCode and fromInteger.
	 */
	public enum CallType {
		NOTIFICATION(0), ACTIVITY_OPEN(1), ALERT_ADDED(2);
		private int code;
		CallType(int c){
			code=c;
		}
		public int getCode(){
			return code;
		}
	    /**
	     * Inverse of getCode: 1 gives ACTIVITY_OPEN, and any value outside 0 to 2 gives null
	     * rather than throwing, so callers must check for null.
	     */
	    public static CallType fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return NOTIFICATION;
	        case 1:
	            return ACTIVITY_OPEN;
	        case 2:
	            return ALERT_ADDED;
	        default:
	        	return null;
	        }
	    }
	}
	LinearLayout actionbarbg;
	
	/**
	 * Set in onCreate and not cleared in the shown code, so getInstance returns the most recently
	 * created instance, or null before any was created.
	 */
	static MainActivity activityInstance;
	public static MainActivity getInstance(){
     	   return activityInstance;
    	}
    public CenterPanelFragment centerpanelFragment;
    public LeftPanelFragment leftpanelFragment;
    public RightPanelFragment rightpanelFragment;
    /**
     * The same object as rightpanelFragment, seen through the interface used to tell it that a
     * menu opened.
     */
    mainToRightFragmentListener maintorightListener;
    
    SlidingMenu sm;
    LinearLayout bglayout;
    
    String closelabel;
    private String facebooklink="https://www.facebook.com/exampleairport";
    private String twitterlink="https://twitter.com/exampleairport";
    private String instagramlink="https://instagram.com/exampleairport";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activityInstance=this;
		
		SharedPreferences prefs = getSharedPreferences("Settings",Context.MODE_PRIVATE);
		String restoredText = prefs.getString("airport", null);

		// With no stored airport, all four defaults are written together in one edit.
		if (restoredText==null){
			SharedPreferences.Editor editor = getSharedPreferences("Settings",Context.MODE_PRIVATE).edit();
			editor.putString("airport", "Istanbul");
			editor.putString("airportname", "Istanbul Ataturk Airport");
			editor.putString("airportnametr", "İstanbul Atatürk Havalimanı");
			editor.putString("language", "EN");
			// commit writes synchronously, so the stored values are visible to the reads later in
			// this method.
			editor.commit();		
		}
		// A stored airport without a language also gets "EN", so no screen reads a null language.
		if (prefs.getString("language", null)==null){
			prefs.edit().putString("language", "EN").commit();
		}
		
		// configure the SlidingMenu
		sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        centerpanelFragment=new CenterPanelFragment();
        
        leftpanelFragment=new LeftPanelFragment(this);
        rightpanelFragment=new RightPanelFragment(this);
        
        maintorightListener=rightpanelFragment;
        
        // Forwards the menu-opened event to the right panel so it can react to being shown.
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                maintorightListener.rightmenuOpened();
            }
        });

		// set the Above View
		setContentView(R.layout.content_frame);
		
		// bglayout can only be found after setContentView; airportChanged then calls showContent
		// and installs a center fragment.
		bglayout=(LinearLayout) findViewById(R.id.bglayout);
		airportChanged();

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_framelayout,
						centerpanelFragment).commit();

		// set the Behind View
		this.setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_frame, leftpanelFragment).commit();

		// The secondary menu on the right is only reachable because LEFT_RIGHT mode was set above.
		getSlidingMenu().setSecondaryMenu(R.layout.rightmenu_frame);
	    getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.rightmenu_frame, rightpanelFragment).commit();

		
	   // Resolves the theme's action bar height so the backdrop view behind the overlaid action
	   // bar matches it; for example a 48dp bar on a 2x screen gives 96 pixels.
	   TypedValue tv = new TypedValue();
	    getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
	    int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

	     actionbarbg=(LinearLayout) findViewById(R.id.actionbarbg);

		  android.view.ViewGroup.LayoutParams params = actionbarbg.getLayoutParams();
		  // Changes the height to the specified *pixels*
		  params.height = actionBarHeight;

			// Make sure GCM is supported and all set
	        try {
				// checkDevice and checkManifest throw when push messaging is not supported or not
				// declared; the catch then skips both the receiver registration and the register
				// call.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
						DISPLAY_MESSAGE_ACTION), Manifest.permission.C2D_MESSAGE, null);

				// An empty id means the device is not yet registered; register is called either
				// way, so registration is requested on every create.
				final String regId = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.register(this, SENDER_ID);
				if (!regId.equals("")) {
					Log.e("MainActivity", "Already registered");
				}
			} catch (Exception e) {
				Log.e("exception", e.toString());
			}
		
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is not registered when the GCM checks in onCreate failed
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("exception", e.toString());
		}
	}

	final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Broadcast action shared by displayMessage and the receiver registered in onCreate; both
	 * sides must use this exact string.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.brirovel.client.kkia.DISPLAY_MESSAGE";

	/**
	 * Extra keys used both on the broadcast and inside the bundle handed to the relaunched
	 * activity.
	 */
	static final String EXTRA_MESSAGE = "alertMessage";
	static final String READABLE_MESSAGE = "readableMessage";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message, String readableMessage) {
		// Limiting the intent to this package and requiring C2D_MESSAGE means only receivers
		// inside this app that hold that permission get the broadcast.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(READABLE_MESSAGE, readableMessage);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
	}

	/**
	 * Receiving push messages All Push Messages will be handled here.
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// displayMessage sets both keys, so broadcasts it sends carry both strings.
			String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
			String readableMessage = intent.getExtras().getString(READABLE_MESSAGE);
			
			Bundle b = new Bundle();
		    b.putString(EXTRA_MESSAGE, newMessage);
		    b.putString(READABLE_MESSAGE, readableMessage);
		    
		    Intent newIntent = new Intent(context,MainActivity.class);
		    // Starting an activity from a receiver's context requires NEW_TASK; CLEAR_TOP removes
		    // any activities above an existing MainActivity in that task.
		    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    newIntent.putExtra("MessageReceived", b);
		    // The enum is stored as a Serializable extra, not as its integer code.
		    newIntent.putExtra("CallType", CallType.NOTIFICATION);			
			context.startActivity(newIntent);
		}
	};
    
    private Menu mOptionsMenu;
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
    	// The two handled items report true; every other item takes its result from the
    	// superclass.
    	boolean wasSuccessful=true;
        switch (item.getItemId()) {

        case R.id.actionmenuitem:
            Log.i("onOptionsItemSelected", "right click");
            // The action item opens the right menu, while the home icon toggles the left one.
            showSecondaryMenu();
            break;
            
        case android.R.id.home: 
            Log.i("onOptionsItemSelected", "left click");
        	toggle();
            break;

        default:
            wasSuccessful = super.onOptionsItemSelected(item);
        }
        
        return wasSuccessful;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	this.mOptionsMenu = menu;
    	
    	// Picks one of three menus: the departure menu when the flag is "yes" and flightleg is
    	// "DEP", the arrival menu when the flag is "yes" with any other leg, and the plain menu
    	// when the flag is absent or has any other value.
    	SharedPreferences not_prefs = getSharedPreferences("Notification",Context.MODE_PRIVATE);
		String hasnotification = not_prefs.getString("hasnotification", null);    	
    	if (hasnotification!=null) {
    		if (hasnotification.equals("yes")) {
    			// Requires flightleg to be stored alongside the "yes" flag.
    			if (not_prefs.getString("flightleg", null).equals("DEP")) getSupportMenuInflater().inflate(R.menu.maindeparture, mOptionsMenu);
    			else getSupportMenuInflater().inflate(R.menu.mainarrival, mOptionsMenu); 		
    		} else
		    	getSupportMenuInflater().inflate(R.menu.main, mOptionsMenu);    		
    	} else
	    	getSupportMenuInflater().inflate(R.menu.main, mOptionsMenu);    	
    	
    	getSupportActionBar().setIcon(R.drawable.buttonmenu);
    	
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_background));
        
        // The custom view replaces the title; tapping its logo installs a new CenterPanelFragment
        // without a back-stack entry.
        getSupportActionBar().setDisplayShowCustomEnabled(true); 
        getSupportActionBar().setCustomView(R.layout.customactionbar);        
        ImageView riyadhdisilogoImageView=(ImageView)getSupportActionBar().getCustomView().findViewById(R.id.riyadhdisilogoImageView);
        riyadhdisilogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        CenterPanelFragment centerpanelFragment=new CenterPanelFragment();
	                getSupportFragmentManager()
			                .beginTransaction()
			                .replace(R.id.content_framelayout,
						centerpanelFragment).commit();
            }
        });
        
    	// Returning true makes the menu visible.
    	return true;
    }
    
    @Override
    public void airportChanged() {
		// showContent closes an open side menu so the new center fragment is visible.
		showContent();
		SharedPreferences prefs = getSharedPreferences("Settings",Context.MODE_PRIVATE);
		prefs.getString("airport", null);

		// A new instance each time, so the center panel is built from scratch rather than reusing
		// the previous fragment.
		CenterPanelFragment centerpanelFragment=new CenterPanelFragment();
	
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_framelayout,
				centerpanelFragment).commit();
    }
    
    @Override
    public void languageChanged() {
		// Same swap as airportChanged, used after the language setting changes.
		showContent();
    	CenterPanelFragment centerpanelFragment=new CenterPanelFragment();
	
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_framelayout,
				centerpanelFragment).commit();
    }
    
    
    @Override
    public void openAugmentedDetail(String url) {
    	
    	// Replaces the center panel with a web view of url; no back-stack entry is added.
    	CenterWebViewFragment centerwebviewFragment=new CenterWebViewFragment(url);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_framelayout,
				centerwebviewFragment).commit();
    }
    
    @Override
    public void mainitemClicked(LeftPanelGroupItem group) { 
    	showContent();
		SharedPreferences prefs = getSharedPreferences("Settings",Context.MODE_PRIVATE);
		prefs.getString("airport", null);
		prefs.getString("language", null);
    }
    
    @Override
    public void subitemClicked(LeftPanelGroupItem group, LeftPanelChildItem item) {
    	FragmentTransaction ft;
    	showContent();
		SharedPreferences prefs = getSharedPreferences("Settings",Context.MODE_PRIVATE);
		prefs.getString("airport", null);
		prefs.getString("language", null);
		
		// Each flight-list branch passes the same code string and pushes onto the back stack, so
		// back returns to the previous center panel; for example link id "domarr" gives
		// newInstance(code, "DOM", "ARR").
		String codestr=getCodeStr();
		if (item.getLinkid().equals("intdep")) {
			Fragment flightinfoFragment=FlightInfoListFragment.newInstance(codestr,"INT","DEP");
			ft = getSupportFragmentManager().beginTransaction();
		   ft.replace(R.id.content_framelayout, flightinfoFragment);
		   ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		   ft.addToBackStack(null);
		   ft.commit();
		} else
			if (item.getLinkid().equals("intarr")) {
				Fragment flightinfoFragment=FlightInfoListFragment.newInstance(codestr,"INT","ARR");
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_framelayout, flightinfoFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
		   	} else
				if (item.getLinkid().equals("domdep")) {
					Fragment flightinfoFragment=FlightInfoListFragment.newInstance(codestr,"DOM","DEP");
					ft = getSupportFragmentManager().beginTransaction();
					 ft.replace(R.id.content_framelayout, flightinfoFragment);
					 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					 ft.addToBackStack(null);
					 ft.commit();
		   		} else
				if (item.getLinkid().equals("domarr")) {
					Fragment flightinfoFragment=FlightInfoListFragment.newInstance(codestr,"DOM","ARR");
					ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_framelayout, flightinfoFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
		   		} else 
		   	if (item.getLinkid().equals("facebook")) {
            	// Social links open outside the app through ACTION_VIEW, leaving the center panel
            	// as it was.
            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebooklink));
                startActivity(i);
		   		} else 
		   	if (item.getLinkid().equals("twitter")) {
            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterlink));
                startActivity(i);		   			
			   } else 
			   	if (item.getLinkid().equals("instagram")) {
	            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramlink));
	                startActivity(i);
			   		} 
			   	else {
			   		// Any other link id is handed to StaticPageWebViewFragment as it stands,
			   		// without a back-stack entry.
			   		StaticPageWebViewFragment staticPageWebViewFragment = new StaticPageWebViewFragment(item.getLinkid());
			   		getSupportFragmentManager().beginTransaction().replace(R.id.content_framelayout, staticPageWebViewFragment).commit();
			   	}
	 
    }    

	public String getCodeStr(){
		// Returns a fixed value regardless of the stored airport.
		return "RUH";
	}


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    }
    
    @Override
    public void infobuttonClicked(String alerttitle, String url) { 
    	showContent();
		// Title and close label come from the stored language: "EN" gives English text and any
		// other value the alternate text, so alerttitle "B12" becomes "GATE B12". With no stored
		// language the title stays empty and closelabel keeps whatever it held before.
		String title="";
		
		SharedPreferences prefs = getSharedPreferences("Settings",Context.MODE_PRIVATE);
	       String language = prefs.getString("language", null);
	       if (language!=null) {
	    	   if (language.equals("EN")) {
				   closelabel="Close";
				   title="GATE "+alerttitle;
	    	   }else {
				   closelabel="Kapat";
				   title="KAPI "+alerttitle;
	    	   }
	       }
	       
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);

		WebView wv = new WebView(this);
		
		// The cache is cleared so each dialog fetches the page fresh.
		wv.clearCache(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);

		wv.setScrollbarFadingEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setDomStorageEnabled(true);
		
		// Overview mode with a wide viewport and initial scale 1 zooms the page out to fit the
		// dialog width.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setInitialScale(1);
		
		wv.loadUrl(url);
		// Loading the url in the same view and returning true keeps link navigation inside the
		// dialog instead of handing it to another app.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		alert.setView(wv);
		alert.setNegativeButton(closelabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.show();
    }

    @Override
    public void gotoFlightTrackMapFragment(HashMap<String,String> item){
	}

    String codeid="";

	/**
	 * Armed by the first back press and disarmed 3 seconds later; a second press inside that
	 * window finishes the activity.
	 */
	private Boolean exit = false;
    @Override
    public void onBackPressed() 
    {
    	String exittext;
    	String language = getSharedPreferences("Settings",Context.MODE_PRIVATE).getString("language", null);
       // Any language other than "EN" gets the non-English message.
       if (language.equals("EN")) exittext="Press back again to close application";
       else exittext="اضغط مرة أخرى للخروج";

       if (exit) {
           finish(); // finish activity
       } else {
           Toast.makeText(this, exittext,
                   Toast.LENGTH_LONG).show();
           exit = true;
           // The Handler is created on the UI thread, so the reset runs on the same thread that
           // reads exit; 3 * 1000 ms gives the 3-second window.
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   exit = false;
               }
           }, 3 * 1000);

       }
    }
}
