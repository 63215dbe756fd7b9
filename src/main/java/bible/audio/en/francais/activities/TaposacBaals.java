/*
 * Shows one verse full screen over a background image, either passed in through intent extras or
 * drawn at random from the database, and lets the user open its chapter, draw another random verse
 * or share a screenshot of it. onCreate picks the verse, then posts a runnable that measures the
 * ad container to choose the text size and ad layouts before the verse text appears. Unless the
 * user has purchased or turned off banners, one ad path starts from the helper's ad type, and
 * failures hand off between the Facebook native, Google native and Google banner loaders, with
 * most hand-offs counting in adAttempts until the web banner takes over. Lifecycle methods pause,
 * resume and release the ad views and the pending runnable, and the EasyPermissions callbacks
 * finish share requests by their request code.
 */
package bible.audio.en.francais.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.provisipeleri.MaitrSourc;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses appContext, appHelper, prefs, logger and database, which are not declared here and so come
 * from SplashActivity; implementing PermissionCallbacks lets EasyPermissions report permission
 * results back to this activity.
 */
public class TaposacBaals extends SplashActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    private TextView referenceView;
    private MaitrSourc verseTextView;
    private String bookName, verseText;
    /**
     * fromCall is true whenever the shown verse is random, and only then does the background tap
     * also draw a new verse; pageError is reset when a web page starts and set on a load error, so
     * onPageFinished knows whether to hide the web view.
     */
    private boolean fromCall, pageError;
    /**
     * Holds one random row from the database, read by position: 0 verse number, 1 book id, 2
     * chapter number, 3 book name, 4 verse text; it is empty when the database returns nothing.
     */
    private ArrayList<String> verseList;
    /**
     * textSize is the base size in sp chosen from the ad container height before fitting; fontSize
     * is the stored preference that onResume turns into a font scale.
     */
    private int chapterCount, verseNumber, chapterNumber, bookId, backgroundId, textSize, fontSize;
    /**
     * cacheKey is handed to saveShareImage when sharing; reference is only read from the intent
     * and carried through saved state.
     */
    private String reference, source, verseLabel, cacheKey;
    private LinearLayout adContainer, nativeAdContent;
    private RelativeLayout rootLayout;
    private AdView bannerAdView;
    private WebView webView;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private MediaView adIconView, adMediaView;
    private NativeAdView nativeAdView;
    private NativeAdListener nativeAdListener;
    /**
     * adAttempts starts at 1 and rises on counted hand-offs; all three loaders switch to the web
     * banner once it exceeds 6. The Google native path inflates adLayoutId, the Facebook path
     * inflates adContentLayoutId, both set by the sizing runnable.
     */
    private int adAttempts = 1, adLayoutId, adContentLayoutId;
    /**
     * Set only below API 21, where the older layout and the low-resolution title icon are used.
     */
    private boolean legacyLayout;
    /**
     * Holds the most recently posted container runnable, either the verse sizing one or the banner
     * one, so onPause and onDestroy can cancel it and onResume can post it again; the sizing
     * runnable clears it once it has run.
     */
    private Runnable layoutRunnable;
    private androidx.appcompat.app.AppCompatActivity activity;
    private com.google.android.gms.ads.nativead.NativeAd gmsNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Default layout for devices below API 21; it is replaced with the newer layout on API 21
        // and above.
        int layoutResId = R.layout.jchve_sacri;
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = TaposacBaals.this;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            layoutResId = R.layout.connait_maiso;
        } else {
            legacyLayout = true;
        }
        setContentView(layoutResId);
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        appHelper.setupWindow(appContext, getWindow());
        rootLayout = findViewById(R.id.zmarchaCapose);
        adContainer = findViewById(R.id.bxvswnLaposag);
        verseTextView = findViewById(R.id.uegareeQuicon);
        referenceView = findViewById(R.id.vpersuaVkeow);
        TextView packageNameView = findViewById(R.id.rphiliBalan);
        // Views are emptied first; the verse and reference only get their text when the sizing
        // runnable runs.
        verseTextView.setText("");
        referenceView.setText("");
        packageNameView.setText("");
        packageNameView.setText(appContext.getPackageName());
        adLayoutId = R.layout.meure_justif;
        adContentLayoutId = R.layout.quelque_ephes;
        if (actionbar != null) {
            actionbar.hide();
        }
        if (logger != null) {
            logger.logScreen(this, "After");
        }
        // Both flags default to false, so a fresh install shows ads whenever the device is online.
        final boolean isPurchased = prefs.getBoolean("isPurchased", false);
        final boolean noBanner = prefs.getBoolean("noBanner", false);
        // The default font size comes from a string resource parsed with parseInt, so that
        // resource must hold a plain integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        // Resets the shared static counter each time this screen is created.
        MpnoxAchev.readerBackPresses = 0;
        // The ad type picks the first loader; any value outside 0 to 4 loads no ad at all.
        if (appHelper.isOnline(appContext) && !noBanner && !isPurchased) {
            int ad = appHelper.getAdType(appContext);
            switch (ad) {
                case 0:
                    // Only type 0 clears the container before starting the Facebook path; type 1
                    // starts it with whatever the container already holds.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadGmsNativeAd();
                    break;
                case 3:
                    // Load web banner
                    loadWebBanner();
                    break;
                case 4:
                    // Load banner ad
                    loadBannerAd();
                    break;
            }
        }
        // Drawn on every creation, though only the random paths read it; the non-call extras path
        // ignores it.
        verseList = database.getRandomBlessing();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getString("from");
            reference = extras.getString("ref");
            // The "call" source shows a random verse and sets fromCall, which lets the background
            // tap also swap the verse.
            if (source != null && source.equals("call")) {
                fromCall = true;
                if (verseList.size() > 0) {
                    // If the list is empty, the verse fields keep their defaults, a null text and
                    // zero numbers, and the screen still opens.
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    // A background id is picked by the helper rather than taken from the caller.
                    backgroundId = appHelper.getImageBackground(appContext);
                    chapterCount = database.getChapterCount(bookId);
                }
            } else {
                // Callers that pass a specific verse get the title icon and text set here; below
                // API 21 a different drawable is used.
                final ImageView titleIcon = findViewById(R.id.ssaisReunis);
                final TextView title = findViewById(R.id.xkfisqFleuv);
                titleIcon.setImageResource(legacyLayout ? R.drawable.ic_low_image : R.drawable.sauves_eloign);
                title.setText(R.string.nentendiGpuje);
                // Missing extras fall back to the Bundle defaults: null for the strings and 0 for
                // the numbers.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            // Only a random launch comes without extras: it stays random after recreation.
            fromCall = true;
            // Reached only with no intent extras; since intent extras survive recreation, a launch
            // that had extras takes the extras branch again, and a "call" launch draws a new
            // random verse instead of restoring the saved one.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            reference = savedInstanceState.getString("ref");
        } else {
            fromCall = true;
            // A second draw is tried once when the first came back empty.
            if(verseList.size() == 0) {
                verseList = database.getRandomBlessing();
            }
            // With no verse to show, the screen closes.
            if (verseList.size() == 0) {
                finish();
                return;
            }
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));
            bookId = Integer.parseInt(verseList.get(1));
            backgroundId = appHelper.getImageBackground(appContext);
            chapterCount = database.getChapterCount(bookId);
        }
        // Built by string concatenation, so bookId 1, chapter 12 and verse 3 give the package name
        // followed by "_1123".
        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // Applies the background chosen above, then fades the whole layout in.
        rootLayout.setBackground(appHelper.getBackground(appContext, backgroundId));
        Animation animation2 = AnimationUtils.loadAnimation(appContext, R.anim.semaki_maladi);
        rootLayout.startAnimation(animation2);
        // The quoted text is used both for size fitting and for display, so the quotes count
        // toward the fitted size.
        final String fVerseText = "\"" + verseText + "\"";
        // For book name "X", chapter 3 and verse 16 this gives "X 3:16".
        verseLabel = bookName + " " + chapterNumber + ":" + verseNumber;
        // Fallback base size; the posted runnable always overwrites it before fitting.
        textSize = 15;
        // Queued on the container so its height is read on a later pass of the main thread, after
        // layout; the verse text stays empty until this runs.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {

                // Height is converted from pixels to dp before the thresholds are checked: a 200
                // dp container takes the large layouts with base size 16, and a container that
                // still reports 0 falls into the banner case with base size 10.
                int height = appHelper.pxToDp(appContext, adContainer.getHeight());
                if (height <= 150) {
                    // Banner
                    adLayoutId = R.layout.daposhu_habitee;
                    adContentLayoutId = R.layout.entra_devait;
                    textSize = 10;
                } else if (height > 150 && height <= 190) {
                    // Small
                    adLayoutId = R.layout.meure_justif;
                    adContentLayoutId = R.layout.quelque_ephes;
                    textSize = 14;
                } else if (height > 190 && height <= 250) {
                    // Large
                    adLayoutId = R.layout.laposho_servi;
                    adContentLayoutId = R.layout.japosen_annonc;
                    textSize = 16;
                } else if (height > 250 && height <= 350) {
                    // Larger
                    adLayoutId = R.layout.maledi_laposeg;
                    adContentLayoutId = R.layout.parfums_voila;
                    textSize = 18;
                } else if (height > 350 && height <= 450) {
                    // The 350 to 450 and 450 to 550 ranges use the same two layouts and differ
                    // only in base text size.
                    adLayoutId = R.layout.aupre_triomp;
                    adContentLayoutId = R.layout.naposa_parmi;
                    textSize = 22;
                } else if (height > 450 && height <= 550) {
                    adLayoutId = R.layout.aupre_triomp;
                    adContentLayoutId = R.layout.naposa_parmi;
                    textSize = 24;
                } else {
                    // Larger
                    textSize = 26;
                    adLayoutId = R.layout.aupre_triomp;
                    adContentLayoutId = R.layout.naposa_parmi;
                }
                // fitTextSize gets the base size and the quoted verse, so longer verses can end up
                // smaller than the base.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.fitTextSize(textSize, fVerseText));
                // Fade in and set text
                Animation animation2 = AnimationUtils.loadAnimation(appContext, R.anim.semaki_maladi);
                verseTextView.startAnimation(animation2);
                verseTextView.setText(fVerseText);
                referenceView.setText(verseLabel);
                // Cleared so that a later onResume does not post this sizing pass again.
                layoutRunnable = null;
            }
        });
        // Both the verse and the reference open the same chapter view, positioned at the current
        // verse, with the same fixed final argument of 1.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void loadGmsNativeAd() {
        // Once more than 6 attempts have been counted, the web banner is used instead.
        if (adAttempts <= 6) {
            if (MpnoxAchev.admobEnabled && adContainer != null) {
                // Only native mode 1 requests a native ad; any other mode goes straight to the
                // banner loader without counting an attempt.
                if (appHelper.getNativeAdMode(appContext) == 1) {
                    AdLoader.Builder gmsBuilder = new AdLoader.Builder(appContext, getString(R.string.alaposoiSauvere));
                    gmsBuilder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {

                            // isDestroyed exists only from API 17, so older devices rely on the
                            // finishing and configuration-change checks alone.
                            boolean isDestroyed = false;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            } else {
                                isDestroyed = false;
                            }
                            // An ad that arrives while the activity is finishing, destroyed or
                            // being recreated is released at once instead of being shown.
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // The ad being replaced is destroyed first, so only one loaded native
                            // ad is held at a time.
                            if (gmsNativeAd != null) {
                                gmsNativeAd.destroy();
                            }
                            gmsNativeAd = unifiedNativeAd;
                            // Inflate the native ad layout and fill it with the loaded ad.

                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(
                                    adLayoutId, null);

                            // The inflated layout is whatever adLayoutId holds when the ad
                            // arrives, so if the sizing runnable has not yet run it is the small
                            // default set in onCreate.
                            appHelper.populateNativeAdView(unifiedNativeAd, nativeAdView, true);

                            // Ensure that the parent view doesn't already contain an ad view.
                            adContainer.removeAllViews();

                            // Place the ad view into the parent.
                            adContainer.addView(nativeAdView);

                        }
                    });

                    // Set ad options
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    // Video in native ads starts muted.
                    gmsBuilder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

                    final AdRequest.Builder request = new AdRequest.Builder();

                    AdListener adListener = new AdListener() {

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            logger.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the ad is closed.
                            logger.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        // A failed native request counts one attempt and moves on to the banner
                        // loader, whose own failure moves on to the Facebook path.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Code to be executed when the ad request fails.
                            adContainer.removeView(nativeAdView);
                            logger.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            incrementAttempts();
                            loadBannerAd();
                        }
                    };
                    AdLoader adLoader = gmsBuilder.withAdListener(adListener).build();

                    adLoader.loadAd(request.build());
                } else {
                    loadBannerAd();
                }
            } else {
                // Without Google ads enabled or a container, one attempt is counted and the
                // Facebook path is tried.
                incrementAttempts();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Every counted hand-off passes through here. With neither network usable, a start on the
     * Facebook path runs 1 to 2 (Facebook), 2 to 3 (Google), and so on until the Facebook loader
     * sees 7 and loads the web banner.
     */
    private void incrementAttempts() {
        adAttempts += 1;
    }

    private void loadBannerAd() {
        if (adAttempts <= 6) {
            if (MpnoxAchev.admobEnabled && adContainer != null) {

                // This replaces the reference to the sizing runnable, so pause, resume and destroy
                // act on the banner runnable from here on.
                adContainer.post(layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;

                        int height = appHelper.pxToDp(appContext, adContainer.getHeight());
                        int width = appHelper.pxToDp(appContext, adContainer.getWidth());
                        int barHeight = appHelper.pxToDp(appContext, appHelper.getBarHeight(appContext));
                        // In portrait, a 360 by 200 dp container with a 24 dp bar gives an ad
                        // height of 200 - 24 - 10 = 166 and a width of 360 - 70 = 290, so the
                        // banner is 290 by 166 dp.
                        int adHeight = height - barHeight;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape the bar height is ignored for the ad height, which is
                            // the container height less 70, while the width loses the bar height
                            // plus 30.
                            adHeight = height - 70;
                            width -= barHeight;
                            width -= 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight -= 10;
                            width -= 70;
                        }
                        // Fall back to full width with automatic height when no space is measured
                        AdSize adSize = width > 0 && adHeight > 0 ? new AdSize(width, adHeight) : new AdSize(-1, -2);

                        // A new banner view is created on each run, and the field keeps only the
                        // newest one for pause, resume and destroy.
                        bannerAdView = new AdView(appContext);
                        bannerAdView.setAdSize(adSize);
                        bannerAdView.setAdUnitId(appContext.getString(R.string.bcontreeCepend));

                        // Centers the banner inside the container when it is smaller than the
                        // space.
                        adContainer.setGravity(Gravity.CENTER);

                        final AdRequest.Builder request = new AdRequest.Builder();

                        // Add the AdView to the view hierarchy.
                        adContainer.addView(bannerAdView);

                        // The banner is added to the container before its request is sent.
                        bannerAdView.loadAd(request.build());

                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClicked() {
                                // Code to be executed when the user clicks on an ad.
                                logger.logEvent(appContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                // Code to be executed when the ad is closed.
                                logger.logEvent(appContext, "Admob", "Banner", "Closed");
                            }

                            // A failed banner is removed, one attempt is counted and the Facebook
                            // path is tried next.
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Code to be executed when the ad request fails.
                                adContainer.removeView(bannerAdView);
                                logger.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
                                incrementAttempts();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdLoaded() {
                            }
                        });
                    }
                });

            } else {
                // Without Google ads enabled or a container, the Facebook path is tried without
                // counting an attempt.
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        // When offline nothing is loaded and the web view keeps its layout visibility.
        if (appHelper.isOnline(appContext)) {
            // Show the web ad
            webView = findViewById(R.id.sjeunesBeesth);
            // The web view is looked up in the current layout, and nothing happens if that layout
            // has none.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                WebSettings webSettings = null;
                // Hardware layering is used from API 19 and software layering below it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                webSettings = webView.getSettings();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are set per WebView and only from API 21, where that
                    // call exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);

                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Reset at the start of each page so an error from an earlier page does
                        // not hide the next one.
                        pageError = false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Hides the banner only when an error was reported between page start and
                        // finish.
                        if (pageError) {
                            // Hide the web view when the page failed to load
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // The address is a base URL from resources plus "a/", the package name and
                // ".banner.html", so the rule above keeps this page inside the WebView.
                webView.loadUrl(getResources().getString(R.string.rtribuAmalek) + "a/" + getPackageName() + ".banner.html");
            }
        }

    }


    /**
     * Entry point for the Facebook native ad; like the other loaders it first checks the shared
     * attempt counter.
     */
    private void loadFacebookNativeAd() {
        if (adAttempts <= 6) {
            // Facebook native ads need the Facebook check, MpnoxAchev.facebookAdsEnabled and a container.
            // Otherwise one attempt is counted and GMS is tried.
            if (appHelper.isFacebookAvailable(appContext) && MpnoxAchev.facebookAdsEnabled && adContainer != null) {
                // The placement id comes from a string resource.
                nativeAd = new NativeAd(appContext, getString(R.string.glaposevRebecca));

                nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {


                        // A Facebook error counts one attempt and hands off to the Google native
                        // loader.
                        logger.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        incrementAttempts();
                        loadGmsNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // nativeAd is set to null only in onDestroy, so this branch covers a load
                        // that finishes after teardown; it moves to the Google loader without
                        // counting an attempt.
                        if (nativeAd == null) {
                            // Handle the error scenario gracefully
                            logger.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadGmsNativeAd();
                            return;
                        }

                        // Clears any views registered by an earlier load before new ones are
                        // registered below.
                        nativeAd.unregisterView();
                        // The Facebook ad goes into its own NativeAdLayout, found in the activity
                        // layout, rather than into adContainer, and is made visible here.
                        nativeAdLayout = findViewById(R.id.kfiletsFuyait);
                        if (nativeAdLayout != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(TaposacBaals.this);
                            // Inflated with attachToRoot false so the layout parameters come from
                            // the parent while the view is added explicitly below.
                            nativeAdContent = (LinearLayout) inflater.inflate(adContentLayoutId, nativeAdLayout, false);
                        }
                        // If either view is missing, the ad has loaded but nothing is shown or
                        // registered.
                        if (nativeAdContent != null && nativeAdLayout != null) {
                            nativeAdLayout.addView(nativeAdContent);

                            adIconView = nativeAdContent.findViewById(R.id.nmettrRefuse);
                            TextView nativeAdTitle = nativeAdContent.findViewById(R.id.dbrebisRamas);
                            TextView nativeAdBody = nativeAdContent.findViewById(R.id.fsuivezSympat);
                            adMediaView = nativeAdContent.findViewById(R.id.native_ad_media);
                            Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.zmbedcMakke);

                            // Set the Text.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                            // The ad options container is emptied first so repeated loads leave a
                            // single options icon.
                            LinearLayout adChoicesContainer = findViewById(R.id.ldoncNeanmo);
                            AdOptionsView adOptionsView = new AdOptionsView(TaposacBaals.this, nativeAd, nativeAdLayout);
                            adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(appContext, R.color.ecavalieEngra));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(15);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);


                            // Taps on the icon, title, body and call-to-action button count as ad
                            // clicks; the media view is passed separately in the registration
                            // below.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(adIconView);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);


                            // Registering binds the loaded ad to these views so the SDK can track
                            // impressions and clicks.
                            nativeAd.registerViewForInteraction(nativeAdContent, adMediaView, adIconView, clickableViews);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        logger.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // The listener is attached through the load config rather than set on the ad
                // directly.
                NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build();

                nativeAd.loadAd(config);
            } else {
                // Facebook unavailable, turned off or without a container counts one attempt
                // before the Google native loader is tried.
                incrementAttempts();
                //change to gmsNative
                loadGmsNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @Override
    public void onPause() {
        // The web view and banner are paused before the pending runnable is cancelled and the
        // superclass is paused.
        if (webView != null) {
            webView.onPause();
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        // Drops any pending layout runnable so it cannot measure or add views while the activity
        // is paused; onResume posts it again.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match the intent extra names, so the saved-state branch in onCreate reads them with
        // the same strings.
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", reference);
    }

    @Override
    public void onResume() {
        // The preference is appended after "1.", so fontSize 2 gives "1.2f" and a scale of 1.2,
        // while 15 gives "1.15f" and 1.15; parseFloat accepts the trailing f.
        final String strFontsize = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(strFontsize));
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        // Removing before posting leaves at most one pending copy of the runnable, whichever one
        // the field holds.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
            adContainer.post(layoutRunnable);
        }
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        logger.logEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        logger.logEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Releases each ad object and view that was created, cancels the pending runnable and
        // empties the containers.
        super.onDestroy();

        if (gmsNativeAd != null) {
            gmsNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // After destroy and unregister the field is set to null, which makes a late onAdLoaded
        // take its null branch instead of filling views.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.unregisterView();
            nativeAd = null;
        }
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }
        // Drops the listener reference held by this activity.
        if (nativeAdListener != null) {
            nativeAdListener = null;
        }
        // The Facebook media views are destroyed only if a loaded ad was placed and they were
        // found.
        if (adIconView != null) {
            adIconView.destroy();
        }
        if (adMediaView != null) {
            adMediaView.destroy();
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A screen opened from a "call" source clears the helper's call-active flag and uses
        // finishAffinity to close every activity in this task's affinity, not only this one.
        if (source != null && source.equals("call")) {
            appHelper.setCallActive(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Dispatches taps by view id: the title pair changes the background, four pairs share to a
     * target, and the last pair opens CeluiciRwbat.
     */
    public void xlevereEstell(View v) {
        switch (v.getId()) {
            case R.id.xkfisqFleuv:
            case R.id.ssaisReunis:
                // A new random background is drawn and faded in on every title tap, whatever the
                // source.
                rootLayout.setBackground(appHelper.getBackground(appContext, appHelper.getImageBackground(appContext)));
                Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.semaki_maladi);
                rootLayout.startAnimation(animation);
                // Only random screens also swap the verse; if the new draw is empty, the previous
                // verse stays on screen.
                if (fromCall) {
                    verseList = database.getRandomBlessing();
                    if (verseList.size() > 0) {
                        verseText = verseList.get(4);
                        bookName = verseList.get(3);
                        verseNumber = Integer.parseInt(verseList.get(0));
                        chapterNumber = Integer.parseInt(verseList.get(2));
                        bookId = Integer.parseInt(verseList.get(1));
                        chapterCount = database.getChapterCount(bookId);
                        // Key and label are rebuilt so that a later share saves the image under
                        // the new verse; the text size from the sizing pass is reused as is.
                        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        verseLabel = bookName + " " + chapterNumber + ":" + verseNumber;
                        referenceView.setText(verseLabel);
                        verseTextView.setText("\"" + verseText + "\"");
                    }
                }
                break;
            // Share buttons pass capture set to true, unlike the permission callbacks.
            case R.id.sdelivBrule:
            case R.id.wnerijPartici:
                shareVerse(rootLayout, true, "all");
                break;
            case R.id.fprovoquHaisse:
            case R.id.tsaposinExercen:
                shareVerse(rootLayout, true, "fb");
                break;
            case R.id.pfigureDerrier:
            case R.id.horpheElevaie:
                shareVerse(rootLayout, true, "wp");
                break;
            case R.id.mjourslaTrone:
            case R.id.fparentMettio:
                shareVerse(rootLayout, true, "ig");
                break;
            case R.id.enombriBetail:
            case R.id.cahithGaqrj:

                startActivity(new Intent(this, CeluiciRwbat.class));
                break;
        }
    }

    /**
     * Builds one ACTION_SEND intent with the app name as subject and the helper's share text,
     * optionally pins it to one app for the chosen target, then attaches a captured image when
     * some app can take it.
     */
    private void shareVerse(View view, boolean capture, String platform) {
        String shareText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareText);

        // The intent starts out as an image share so the activity query below checks for apps that
        // accept images.
        share.setType("image/jpeg");
        switch (platform) {
            case "fb":
                // Pins the intent to the first of the four packages the helper reports as
                // installed, in the order checked; if none is found the intent stays open to any
                // app.
                if (appHelper.isFacebookAvailable(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "After", "Share image", "Facebook");
                        }
                        if (appHelper.isAppInstalled(appContext, "com.facebook.katana")){
                            share.setPackage("com.facebook.katana");
                        } else if (appHelper.isAppInstalled(appContext, "com.facebook.orca")){
                            share.setPackage("com.facebook.orca");
                        } else if (appHelper.isAppInstalled(appContext, "com.facebook.android")){
                            share.setPackage("com.facebook.android");
                        } else if (appHelper.isAppInstalled(appContext, "com.facebook.lite")){
                            share.setPackage("com.facebook.lite");
                        }
                    }
                    catch (ActivityNotFoundException ignored) {

                    }
                }
                break;
            case "wp":
                // The "wp" target is pinned to its package only when the helper reports it
                // installed; otherwise the share stays unpinned.
                if (appHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }

                        share.setPackage("com.whatsapp");

                    } catch (ActivityNotFoundException ignored) {

                    }
                }
                break;
            case "ig":
                // The "ig" target is pinned the same way, only when the helper reports the app
                // available.
                if (appHelper.isInstagramAvailable(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "After", "Share image", "Instagram");
                        }

                        share.setPackage("com.instagram.android");

                    } catch (ActivityNotFoundException ignored) {

                    }
                }
                break;
            // The "all" target, and any other value, leaves the intent unpinned for the chooser.
            default:

                break;
        }

        String shareVia = appContext.getResources().getString(R.string.dpreferOiseaux);

        // If any activity, limited to the pinned package when one was set, accepts the image
        // share, the view is captured and attached; otherwise the share falls back to plain text.
        if (getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

            // Capture image of the share window
            Uri uri = captureShareUri(view , capture);
            // If no image was saved, the intent keeps its image type but carries only the subject
            // and text.
            if (uri != null) {
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            share.setType("text/plain");
        }
        try {
            // The chooser uses a title from resources; a missing handler is caught and ignored.
            startActivity(Intent.createChooser(share, shareVia));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Captures the given view as a bitmap and lets the helper save it with the verse label, text
     * and cacheKey; selectMode is passed through unchanged and an empty string fills one argument.
     */
    private Uri captureShareUri(View rootView, boolean selectMode){
        Bitmap bitmap = appHelper.captureView(rootView);
        return appHelper.saveShareImage(appContext, bitmap, selectMode, verseLabel, verseText, cacheKey, "", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass gets the raw result first, before EasyPermissions maps it to the
        // callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls back into onPermissionsGranted or onPermissionsDenied above.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
