/*
 * Shows a help or info HTML page from the app assets in a WebView, under two action-bar tabs,
 * picking a Dutch, French or default file from the device language. While a page loads, a
 * background LoadingThread flips the shared showPatienceText flag every 800 ms and posts updateGUI
 * to the main-thread handler, which alternates the loading text. When the page finishes, the
 * WebViewClient hides that text, shows the page and logos, and stops the thread. Each tab
 * selection stops any running thread before starting a new load.
 */
package com.cyrorio.medicijncontrole;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.helper.ScreenTools;

import java.io.InputStream;
import java.util.Locale;

/**
 * Show information contained into HTML file.
 *
 */
public class InfoActivity extends Activity implements TabListener
{
	protected ImageView cyroRioImage, sswgImage;
	protected TextView loadingText, htmlView;
	protected WebView webView;
	protected LinearLayout logoContainer;
	protected boolean showPatienceText = true;
	protected Handler handler;
	/**
	 * Static, so the field is shared by all instances of the activity; it is set in loadData and
	 * cleared in stopLoadingThread.
	 */
	protected static LoadingThread loadingThread;
	
	/**
	 * Pixel limits used by loadData to size both logos.
	 */
	protected static final int LOGO_MAX_PIXEL_SIZE = 300;
	protected static final int LOGO_MARGINS_HORIZONTAL = 20;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		loadingText = (TextView) findViewById(R.id.loading_text);
		cyroRioImage = (ImageView) findViewById(R.id.cyrorio_image);
		sswgImage = (ImageView) findViewById(R.id.sswg_image);
		htmlView = (TextView) findViewById(R.id.help_info_content);
		webView = (WebView) findViewById(R.id.web_info_content);
		logoContainer = (LinearLayout) findViewById(R.id.logo_container);
		handler = new Handler();
		
		// create tabs
		// setup action bar for tabs
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The first tab added becomes selected, so the help page loads as soon as the tabs are
		// created.
		actionBar.addTab(actionBar.newTab().setText(R.string.help).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.info).setTabListener(this));
		// action bar start up
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction transaction)
	{
	}
	

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction)
	{
		// stop old loadingThread with load data
		stopLoadingThread();
		
		// Clears what the WebView holds before the next page is loaded into it.
		webView.clearCache(true);
		webView.freeMemory();
		webView.stopLoading();
		
		if(tab.getText().equals(getResources().getString(R.string.info)))
		{
			htmlView.setVisibility(View.GONE);
			cyroRioImage.setVisibility(View.GONE);
			sswgImage.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			
			// The language code picks the file. For example, "nl" loads info_nl.html, "fr" loads
			// info_fr.html, and any other language falls back to info.html.
			if(Locale.getDefault().getLanguage().equals("nl"))
			{
				loadData("info_nl.html");
			}
			else if(Locale.getDefault().getLanguage().equals("fr"))
			{
				loadData("info_fr.html");
			}
			else
			{
				loadData("info.html");
			}
		}
		else if(tab.getText().equals(getResources().getString(R.string.help)))
		{
			htmlView.setVisibility(View.GONE);
			cyroRioImage.setVisibility(View.GONE);
			sswgImage.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			
			if(Locale.getDefault().getLanguage().equals("nl"))
			{
				loadData("help_nl.html");
			}
			else if(Locale.getDefault().getLanguage().equals("fr"))
			{
				loadData("help_fr.html");
			}
			else
			{
				loadData("help.html");
			}
		}
	}
	

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction)
	{
	}
	
	private void loadData(String fileName)
	{
		try
		{
			// The thread is started before the assets are read, so the loading text begins
			// alternating for the new page.
			loadingThread = new LoadingThread(true);
			loadingThread.start();
			
			// force change to drawables
			Drawable logo = Drawable.createFromStream(getAssets().open("logo_optima_statera_freedom_720.png"), null);
			cyroRioImage.setImageDrawable(logo);
			Drawable sswgLogo = Drawable.createFromStream(getAssets().open("sswg_shield_720.png"), null);
			sswgImage.setImageDrawable(sswgLogo);
			
			// resize image as a square, with a given max size
			Point size = ScreenTools.getScreenPixelSize(getBaseContext());
			int min = 0;
			if(size.x < size.y)
			{
				min = size.x;
			}else
			{
				min = size.y;
			}
			// margins
			min = min - LOGO_MARGINS_HORIZONTAL;
			// set image as half of short side
			int iconSize = min/2;
			if(iconSize > LOGO_MAX_PIXEL_SIZE)
			{
				iconSize = LOGO_MAX_PIXEL_SIZE;
			}
			cyroRioImage.setMinimumWidth(iconSize);
			cyroRioImage.setMaxWidth(iconSize);
			cyroRioImage.setMinimumHeight(iconSize);
			cyroRioImage.setMaxHeight(iconSize);
			
			sswgImage.setMinimumWidth(iconSize);
			sswgImage.setMaxWidth(iconSize);
			sswgImage.setMinimumHeight(iconSize);
			sswgImage.setMaxHeight(iconSize);
			
			InputStream is = getAssets().open(fileName);
			
			// The buffer is sized from available() and filled with a single read. The String is
			// decoded with the platform default charset.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			String htmlData = new String(buffer);
			webView.loadData(htmlData, "text/html", "UTF-8");
			
			// When the page finishes, the loading text is hidden and the content and logos are
			// shown, and only then is the loading thread stopped.
			WebViewClient webClient = new WebViewClient() 
			{
				@Override
		        public void onPageFinished(WebView view, String url) 
				{
					htmlView.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
					cyroRioImage.setVisibility(View.VISIBLE);
					sswgImage.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					
					stopLoadingThread();
		        }
		    };
		    webView.setWebViewClient(webClient);
		}
		catch (Exception e)
		{
			Log.e("Info.loadData", e.toString());
		}
	}
	
	/**
	 * Clearing the flag ends the loop, interrupting wakes the thread from its sleep, and nulling
	 * the field makes a second call do nothing.
	 */
	private void stopLoadingThread()
	{
		// stop old loadingThread with load data
		try
		{
			if (loadingThread != null)
			{
				loadingThread.stopLoading();
				loadingThread.interrupt();
				loadingThread = null;
				Log.i("Info.stopLoadingThread", "stop");
			}
		}
		catch (Exception e)
		{
			Log.e("Error interrupting thread", e.toString());
		}
	}
	
	/**
	 * Used to show a symbol that indicates the application is loading data.
	 *
	 */
	private class LoadingThread extends Thread implements Runnable
	{ 
		private boolean loading = false;
		
		public LoadingThread(boolean loading)
		{
			this.loading = loading;
		}
		
		public void stopLoading()
		{
			loading = false;
		}
		
		@Override
	    public void run()
		{
			try
			{
				while(loading == true)
				{
					// The flag flips on every pass, so the text alternates every 800 ms. The post
					// makes updateGUI run on the main thread, which owns loadingText.
					showPatienceText = (showPatienceText == true) ? false : true;
					handler.post(updateGUI);
					
					try
					{
						// An interrupt during this sleep is caught and logged. The loop then
						// rechecks the flag, which stopLoading has already cleared, so the thread
						// ends.
						Thread.sleep(800);
					}
					catch (Exception e)
					{
						Log.e("Info thread error", e.toString());
					}
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	
	private Runnable updateGUI = new Runnable()
	{
		@Override
		public synchronized void run() 
		{
			// When showPatienceText is true the "patience" text is shown, otherwise the "busy loading"
			// text.
			String[] loadingStates = { getResources().getString(R.string.patience), getResources().getString(R.string.busy_loading) };
			// A true flag selects the first entry of loadingStates, the patience text.
			if(showPatienceText == true)
			{
				loadingText.setText(loadingStates[0]);
			}
			else
			{
				loadingText.setText(loadingStates[1]);
			}
		}
	};
}
