/*
 * Shows a remote page in a WebView whose address is a resource prefix plus the "whoUrl" extra and
 * a trailing slash, with an action bar title chosen from that extra. The WebChromeClient drives
 * the progress bar and cancels every JavaScript alert, confirm and prompt. The WebViewClient
 * tracks load failure through loadFailed and hands mailto, tel, sms and map links to other apps.
 * Back presses step through the WebView history before leaving, and the WebView is paused, resumed
 * and destroyed along with the activity.
 */
package bible.audio.en.francais.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;

public class EmbuscGarde extends SplashActivity {
	private String pageUrl;
	private WebView webView;
	private TextView messageView;
	/**
	 * Reset in onPageStarted, set by onReceivedError and read in onPageFinished, so it describes
	 * only the current load.
	 */
	private boolean loadFailed;

	@Override
	public void onBackPressed() {
		// Back walks the WebView's own history first; only when there is none does the activity
		// handle it.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seigne_vfzwu);
		final ProgressBar progressBar = findViewById(R.id.lproposDemeu);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		webView = findViewById(R.id.tthimnTaposau);
		appHelper.setupWindow(appContext, EmbuscGarde.this.getWindow());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			final LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.command_vierge, null);
			// messageView is assigned only here, so it stays null when there is no support action
			// bar.
			messageView = view.findViewById(R.id.sprophLaposam);
			actionBar.setCustomView(view);
			actionBar.setDisplayShowCustomEnabled(true);
		}
		MpnoxAchev.readerBackPresses = 0;
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			pageUrl = extras.getString("whoUrl");
			if(pageUrl != null) {
				// Default title; "vid" and "str" select their own strings, and any other value,
				// for example "abc", keeps this default.
				int msgId = R.string.nfoudresMauvais;
				switch(pageUrl) {
					case "vid":
						msgId = R.string.rmiwntCoins;
						break;
					case "str":
						msgId = R.string.ttireraDenombr;
						break;
				}
				if (logger != null) logger.logScreen(EmbuscGarde.this, pageUrl);
				messageView.setText(getResources().getString(msgId));
			}
		}
		// Hardware layers are used from KitKat on, software layers on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings settings = webView.getSettings();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Cancelling and returning true suppresses the dialog, and the script sees a
				// cancelled result; confirm and prompt below do the same.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				result.cancel();
				return true;
			}
		});
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// This callback only records the failure; visibility is decided in onPageFinished.
				loadFailed = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// A failed load leaves the WebView invisible instead of showing the error page;
				// the progress bar is hidden in both cases.
				if(loadFailed) {
					webView.setVisibility(View.INVISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Clearing the flag at every start means one failed load does not hide later
				// pages.
				loadFailed = false;
				webView.requestFocus();
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself; false lets
				// ordinary links load in place.
				boolean urlProcessed = false;
				if(MailTo.isMailTo(url)) {
					String address, subject, body;
					MailTo mailTo = MailTo.parse(url);
					// Missing mailto parts become empty strings, so no extra is null.
					address = mailTo.getTo()!=null ? mailTo.getTo() : "";
					subject = mailTo.getSubject()!=null ? mailTo.getSubject() : "";
					body = mailTo.getBody()!=null ? mailTo.getBody() : "";
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailIntent.putExtra(Intent.EXTRA_TEXT, body);
					emailIntent.setType("message/rfc822");
					// A missing handler is only logged; the link still counts as handled, so the
					// WebView never tries to open it.
					try {
						startActivity(Intent.createChooser(emailIntent, "Send email using:"));
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					urlProcessed = true;
				}
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					urlProcessed = true;
				}
				if (url.startsWith("sms:") || url.startsWith("smsto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					urlProcessed = true;
				}
				// whatsapp links are consumed with no action, so tapping one does nothing.
				if (url.startsWith("whatsapp:")) {
					urlProcessed = true;
				}
				if (url.startsWith("map:")) {
					// Everything after the four-character "map:" prefix becomes the query;
					// "map:Paris" opens the maps URL with q=Paris.
					String loc = "http://maps.google.com/maps?q=" + url.substring(4);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					urlProcessed = true;
				}
				return urlProcessed;
			}
		});
		// Loads only when online and an extra was given; otherwise a long snackbar is shown and
		// the WebView stays empty.
		if (appHelper.isOnline(appContext) && pageUrl!=null) {
			webView.loadUrl(appContext.getResources().getString(R.string.rtribuAmalek)+pageUrl+"/");
		} else {
			appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.yabandoGraisse)), "LONG", 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the WebView here releases its resources together with the activity.
		if(webView != null) { webView.destroy(); }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView!=null) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView!=null) {
			webView.onResume();
		}
	}
}
