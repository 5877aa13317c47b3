/*
 * In-app browser screen: the user types or follows a URL, the page loads in a WebView, and the
 * Next button hands the current URL to the printer list as a web-page print job. WebView callbacks
 * keep the static mLastestURL and the address field in step with the page being loaded. They also
 * post messages to mHandler, which turns the title-bar progress indicator on and off. onStart
 * posts MSG_LOAD_LAST_PAGE, so the most recent URL is reloaded each time the screen becomes
 * visible.
 */
package com.vallenor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.util.DPLog;
import com.vallenor.util.Util;

public class WebActivity extends SuperActivity implements android.view.View.OnTouchListener
{
	private static final String TAG = WebActivity.class.getSimpleName();
	/**
	 * This scheme is prepended by loadPage when the typed text has no scheme.
	 */
	private static final String HTTP_HEAD = "http://";

	private WebView webView;

	private EditText etxtUrl;
	private Button btnGo;
	private Button btnNext;

	/**
	 * Being static, this field lets the last page outlive the activity, so the next instance
	 * reloads it; the initial value is the start page.
	 */
	private static String mLastestURL = "http://www.vallenor.com/go/docprintapp";
	/**
	 * Message codes handled by mHandler, with values 0 to 3.
	 */
	private static final int MSG_BEGIN_LOAD_URL = 0;
	private static final int MSG_FINISH_LOAD_URL = MSG_BEGIN_LOAD_URL + 1;
	private static final int MSG_FAIL_LOAD_URL = MSG_BEGIN_LOAD_URL + 2;
	private static final int MSG_LOAD_LAST_PAGE = MSG_BEGIN_LOAD_URL + 3;
	
	private String pageViewName = "WebView";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Requested so setProgressBarIndeterminateVisibility can show a spinner in the title bar.
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTitle( R.string.BTN_WEB_PAGES );
		setContentView( R.layout.webpage );

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );

		webView = (WebView) findViewById( R.id.webview );
		btnGo = (Button) findViewById( R.id.btnWebgo );
		btnNext = (Button) findViewById( R.id.btnWebNext );
		etxtUrl = (EditText) findViewById( R.id.etxtUrl );
		etxtUrl.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				// Only the keyboard's Go action loads a page; returning true consumes every editor
				// action, so other actions do nothing.
				if(actionId == EditorInfo.IME_ACTION_GO)
				{
					loadPage();
				}
				return true;
			}
		} );

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled( true );
		settings.setBuiltInZoomControls( true );
		settings.setUseWideViewPort( true );
		settings.setLoadWithOverviewMode( true );
		webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
		WebSettings webSettings = webView.getSettings();
		// A cached copy is used whenever one exists, even if stale; the network is used only on a
		// cache miss.
		webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
		webView.setOnTouchListener( this );
		webView.setWebViewClient( new WebViewClient()
		{
			// Every link is loaded inside this WebView rather than handed to another app, and the
			// spinner starts first.
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				mHandler.sendEmptyMessage( MSG_BEGIN_LOAD_URL );
				view.loadUrl( url );
				return true;
			}

			public void onPageFinished( WebView view, String url )
			{
				DPLog.i(TAG, "onPageFinished");
				DPLog.i(TAG, "onPageFinished, url:" + url);
				super.onPageFinished( view, url );
				mHandler.sendEmptyMessage( MSG_FINISH_LOAD_URL );
				DPLog.i(TAG, "onPageFinished, view.getUrl():" + view.getUrl());
			}

			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{
				super.onPageStarted( view, url, favicon );
				// The URL is recorded as soon as loading starts and copied into the address field,
				// so Next prints this page before it finishes.
				mLastestURL = url;
				if(mLastestURL != null && !mLastestURL.equals( "" ))
				{
					changeEditTextContext();
				}
				mHandler.sendEmptyMessage( MSG_BEGIN_LOAD_URL );
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Every load error is reported with the no-network message, whatever errorCode
				// says.
				errorMSG = getString(R.string.MSG_ERROR_NO_USABLE_NETWORK);
                mHandler.sendEmptyMessage(MSG_FAIL_LOAD_URL);
			}
		} );
		webView.setWebChromeClient( new WebChromeClient()
		{

			public void onProgressChanged( WebView view, int progress )
			{
				super.onProgressChanged( view, progress );
				String url = view.getUrl();
				// During loading, the address field is rewritten whenever the WebView's URL
				// differs from the stored one.
				if((url != null) && (!url.equals( mLastestURL )))
				{
					mLastestURL = url;
					changeEditTextContext();
				}
			}
		} );

		setListener();
		// One page view is tracked per creation of the activity.
		googleAnalytics.trackPageView(pageViewName);
	}

	private void setListener()
	{
		btnGo.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				loadPage();			
			}
		} );
		btnNext.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Nothing happens unless Util.checkNetwork returns true.
				if (Util.checkNetwork(WebActivity.this)) {
					// With no recorded URL, the typed text is used as is, without the scheme
					// loadPage would add; empty text only stops the spinner.
					if( mLastestURL.equals( "" ) )
					{
						String strET = etxtUrl.getText().toString().trim();
						if( strET.equals( "" ) )
						{
							mHandler.sendEmptyMessage( MSG_FAIL_LOAD_URL );
							return;
						}
						mLastestURL = strET;
					}
					// The URL serves as both path and title, with type text/html; the file reaches
					// the printer list through the application object, not the intent.
					GCPFile gcpFile = new GCPFile();
					gcpFile.setGlobelType( GLOBALFILETYPE.WEBPAGE_FILE );
					gcpFile.setFilePath( mLastestURL );
					gcpFile.setFileType( "text/html" );
					gcpFile.setFileTitle( mLastestURL );
					mApp.setGcpFileForSubmit( gcpFile );
					Intent printerIntent = new Intent( WebActivity.this, PrinterListActivity.class );
					WebActivity.this.startActivity( printerIntent );
				}
			}
		} );
	}

	/**
	 * Created when the activity is constructed, so its messages run on the main thread; WebView
	 * callbacks post here to change the spinner.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage( android.os.Message msg )
		{
			super.handleMessage( msg );
			switch ( msg.what )
			{
				case MSG_BEGIN_LOAD_URL:
					setProgressBarIndeterminateVisibility( true );
					break;
				case MSG_FINISH_LOAD_URL:
					setProgressBarIndeterminateVisibility( false );
					break;
				// A failure hides the spinner the same way a finished load does.
				case MSG_FAIL_LOAD_URL:
					setProgressBarIndeterminateVisibility( false );
					break;
				case MSG_LOAD_LAST_PAGE:
					// Reloads the stored URL and shows it in the address field; a null or empty
					// URL leaves the view unchanged.
					if (mLastestURL != null && !"".equals(mLastestURL))
					{
						changeEditTextContext();
						setProgressBarIndeterminateVisibility( true );
						etxtUrl.setText( mLastestURL );
						webView.loadUrl( mLastestURL );
					}
					break;
			}
		};
	};
	protected void onStart()
	{
		super.onStart();
		// Removing any pending message first keeps at most one reload queued if onStart runs again
		// before the handler does.
		mHandler.removeMessages(MSG_LOAD_LAST_PAGE);
		mHandler.sendEmptyMessage(MSG_LOAD_LAST_PAGE);
		
	}
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		// The WebView takes focus when touched; returning false lets it still handle the touch
		// itself.
		if(v == webView)
		{
			webView.requestFocus( View.FOCUS_DOWN );
		}
		return false;
	}

	private void loadPage()
	{
		String url = etxtUrl.getText().toString().trim();
		if(!url.equals( "" ))
		{
			// Prepend the scheme only when the address does not start with one
			if (!url.toLowerCase().startsWith( HTTP_HEAD ) && !url.toLowerCase().startsWith( "https://" ))
			{
				url = HTTP_HEAD + url;
			}
			// The URL is stored before loading, so Next and onStart use it even if the load fails.
			mLastestURL = url;
			webView.requestFocus();
			InputMethodManager in = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
			// Hides the soft keyboard that was open for typing the address.
			in.hideSoftInputFromWindow( etxtUrl.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			webView.loadUrl( url );
		}
	}

	private void changeEditTextContext()
	{
		// This overwrites anything the user is typing whenever a new URL is recorded.
		etxtUrl.setText( mLastestURL );
	}
}
