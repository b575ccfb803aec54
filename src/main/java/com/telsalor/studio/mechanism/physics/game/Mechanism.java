/*
 * An Android activity that hosts the libGDX Game. It builds the game view and lays a banner ad
 * over its top-left corner in a RelativeLayout. It also preloads an interstitial ad that reloads
 * itself after every close. Game code calls into it from the render thread, so methods that touch
 * views post to the game view, use runOnUiThread, or go through the Handler, since Android views
 * may only change on the UI thread. Back presses go to the game's current screen, and
 * keep-screen-on is switched off on pause and destroy and back on when resumed.
 */
package com.telsalor.studio.mechanism.physics.game;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.Game;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Random;

public class Mechanism extends AndroidApplication implements IActivityRequestHandler {

	public static boolean showAdd = false;
	public static boolean islogin;
	/**
	 * Set in onCreate; rate() and moreapps() launch their intents through this static reference.
	 */
	public static Context context;
	Context contxt;

	private Game game;
	private View gameView;
	String toastMessage;
	String photoUrl;
	
	AdView adView;
	private InterstitialAd interstitial;

	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;
	boolean connected;
	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs on the
	 * UI thread: what 1 shows the banner and what 0 hides it.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HIDE_ADS:
				adView.setVisibility(View.GONE);
				break;

			case SHOW_ADS:
				adView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		contxt = this;
		
	    
	    // Passing the activity in lets game code reach these platform methods through game.mech.
	    game=new Game(this);
	    gameView = initializeForView(game);
		gameView.setKeepScreenOn(true);
	    RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);
		// setupAds must run before the banner is added below, because it is what creates adView.
		setupAds();
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(adView, adParams);
		setContentView(layout);
	}
	private void admobInterestialAds() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.INTERESTIAL_AD_UNIT_ID));
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	@Override
	public void showOrLoadInterstital() {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If no ad has finished loading yet, the call does nothing.
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	private void setupAds() {
		admobInterestialAds();
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.BANNER_AD_UNIT_ID));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
    	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void rate() 
    {	
		 Intent browserIntent = new Intent(
				    android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="
				    	+ context.getPackageName()));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 			context.startActivity(browserIntent);
    }
	public void adHandler()
	{
		int value = new Random().nextInt(3);
		// Every value nextInt(3) can return, 0, 1 or 2, ends in the same interstitial call.
		switch(value)
		{
		case 0:
		case 1:
			showOrLoadInterstital();
			break;
		case 2:
			showOrLoadInterstital();
			break;
		}
	}
	
	public boolean isNetConnected(final Context ctx) 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means an active network exists, is available and is connected; a null active
		// network short-circuits to false before any method call on it.
		connected = connectivityManager.getActiveNetworkInfo() != null
			  && connectivityManager.getActiveNetworkInfo().isAvailable()
			  && connectivityManager.getActiveNetworkInfo().isConnected();
		if (!connected)
		{
			// the toast has to be shown from the UI thread
			gameView.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ctx, "Please enable wifi or data from settings", Toast.LENGTH_LONG).show();
				}
			});
		}
		return connected;
	}
    
    public void moreapps()
    {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:INFINITY+STUDIO"));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
    }
   
   
    public void fbShareDialog(Bitmap bmp)
    {
    	  	gameView.post(new Runnable() {

			@Override
			public void run() {
Toast.makeText(getApplicationContext(), "Facebook sharing service temporarily disable...it will enable soon sorry for inconvenience", Toast.LENGTH_LONG).show();
			}
		});
    }

  
	
	@Override
	public void onBackPressed()
	{
		game.back();
	}

	@Override
	public void onDestroy() 
	{
		gameView.setKeepScreenOn(false);
		if (adView != null) 
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		gameView.setKeepScreenOn(false);
		super.onPause();
	}
	@Override
	public void onResume() {
		gameView.setKeepScreenOn(true);
		super.onResume();
	}

	@Override
	public void showAds(boolean show) {
		// Going through the Handler lets the render thread toggle the banner without touching the
		// view directly.
		handler.sendEmptyMessage((show ? SHOW_ADS : HIDE_ADS));
	}
	
	
	public void toast(final String message)
	{
     this.toastMessage= message;
	gameView.post(new Runnable() {
		
		@Override
		public void run() {
	Toast.makeText(game.mech,message,Toast.LENGTH_LONG).show();		
		}
	});
	}
	public static File imaFile;
	private void checkUI() {
		gameView.post(new Runnable() {

			@Override
			public void run() {
				// fbOn is set on the UI thread from checkLoginStatus, which returns true here.
				if (checkLoginStatus()) {
					game.play.fbOn=true;
				} else {
					game.play.fbOn=false;
				}
			}
		});
	}

	public void logout() {
	}
	public boolean checkLoginStatus() 
	{ 
	  return true;
	} 
	public void login()
	{
	  
	}
	public void showDialogConfimation() 
	{
		gameView.post(new Runnable() {

			@Override
			public void run() {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int dialogHeight = metrics.heightPixels;
				int dialogWidth = metrics.widthPixels;
				final Dialog dialog = new Dialog(contxt);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setCancelable(true);
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				ViewGroup layoutDialog=(ViewGroup)inflater.inflate(R.layout.quit_dialog,null);
				// Both children take 60% of screen width, at 50% and 10% of its height; on a
				// 1080x1920 display that is 648x960 and 648x192.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Math.round(dialogWidth*0.6f),Math.round(dialogHeight*0.5f));
				layoutDialog.getChildAt(0).setLayoutParams(params);
				params=new LinearLayout.LayoutParams(Math.round(dialogWidth*0.6f),Math.round(dialogHeight*0.1f));
				layoutDialog.getChildAt(1).setLayoutParams(params);
				dialog.setContentView(layoutDialog);
				layoutDialog.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openMarket();
						dialog.dismiss();
					}
				});
				layoutDialog.findViewById(R.id.getIt).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openMarket();
						dialog.dismiss();
					}
				});
				layoutDialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Game.dispose already ends the process, so the exit call after it is a
						// second path to the same result.
						game.dispose();
						System.exit(0);
					}
				});
			dialog.show();
			}
		});
	}
	final String appPackageName = "com.criptgames.fruit3d.world"; 
	void openMarket()
	{
		gameView.post(new Runnable() {

			@Override
			public void run() {
				// The store is opened only when a network is connected. If no app handles the
				// market: scheme, it falls back to the web store page.
				if(isNetConnected(contxt))
				{
				try 
				{ 
				startActivity(new Intent(Intent.ACTION_VIEW,
					    Uri.parse("market://details?id=" + appPackageName)));
				} 
				catch (ActivityNotFoundException anfe) 
				{
				startActivity(new Intent(Intent.ACTION_VIEW,
					    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				}
			}
		});
	}

	@Override
	public void showDialog(boolean show) {
		// The flag is ignored; every call shows the quit dialog.
		showDialogConfimation();
	}
}
