/*
 * Sets up the application process and shows an app-open ad when the app comes back to the
 * foreground. onCreate does several things: it stores the application context in a static field,
 * gives WebView a per-process data directory on Android P and later, and runs library and service
 * setup only in the main process. It also reads the "splash" preference to decide whether a
 * SplashAdManager is created. When the splash ad is enabled, activity start callbacks record the
 * current activity, and the process-wide ON_START event hands it to the manager. The manager shows
 * a cached ad if a fresh one exists and otherwise loads one for next time. The public static
 * fields hold process-wide flags and counters.
 */
package bible.audio.en.francais;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;

public class MpnoxAchev extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static int adClickCount = 0;
    public static int lastReaderOrientation = 0;
    public static boolean admobAdLoaded = false;
    public static boolean interstitialReady = false;
    public static boolean admobEnabled = false;
    public static boolean facebookAdsEnabled = false;
    public static boolean debugMode = false;
    public static boolean premiumUser = false;
    public static boolean rateDialogShown = false;
    public static boolean databaseReady = false;
    public static boolean networkAvailable = false;
    public static boolean notificationsEnabled = false;
    public static boolean readerResumed = false;
    public static boolean splashEnabled = false;
    public static boolean splashInitialized = false;
    public static boolean fullScreenAdShown = false;
    public static String userLanguage;
    /**
     * Assigned once in onCreate, so getAppContext returns null to anything that runs before the
     * application's onCreate.
     */
    private static Context appContext;
    public static int splashStopped = 0;
    public static int admobAdFailures = 0;
    public static int facebookAdFailures = 0;
    public static int blessingRetries = 0;
    public static int fontSize = 0;
    public static int readerOpenCount = 0;
    public static int readerBackPresses = 0;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private int launchCount;
    /**
     * Only created when the splash preference is enabled, and stays null otherwise.
     */
    public SplashAdManager splashAd;
    /**
     * The activity most recently started while no ad was on screen; onMoveToForeground uses it as
     * the ad's host and then clears it.
     */
    private Activity currentActivity;

    /**
     * Scans the running processes for the entry whose pid matches this process. Returns null if no
     * entry matches or the activity manager is unavailable.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return MpnoxAchev.appContext;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    /**
     * The callback runs at once if an ad is already showing or none is loaded, and otherwise runs
     * when the ad is dismissed or fails to show.
     */
    public void showFullScreenAd(Activity activity, AdCallback callback) {
        splashAd.showAdThen(activity, callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities started while an ad is on screen do not replace the stored target for the
        // next ad.
        if (MpnoxAchev.splashEnabled && !MpnoxAchev.this.splashAd.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Registered first so that every later activity start reaches onActivityStarted.
        registerActivityLifecycleCallbacks(this);

        MpnoxAchev.appContext = getApplicationContext();

        // Since Android P, WebView instances in different processes of one app must use separate
        // data directories, so any process other than the main one gets a suffix of its own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        String processName = getProcessName(MpnoxAchev.this);
        String packageName = getAppContext().getPackageName();

        // The main process is the one named after the package; other processes of the app skip
        // library and service setup.
        if (processName.equals(packageName)) {
            appHelper.initLibraries(getAppContext().getApplicationContext());
            appHelper.initServices(getAppContext().getApplicationContext());
        }

        SharedPreferences prefs = MpnoxAchev.getAppContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The default comes from a string resource parsed as an int. Any nonzero value, stored or
        // default, enables the splash ad.
        int isEnabled = prefs.getInt("splash", Integer.parseInt(getString(R.string.dnicanoJoram)));
        MpnoxAchev.splashEnabled = (isEnabled != 0);

        appHelper.configure(MpnoxAchev.getAppContext());

        if (MpnoxAchev.splashEnabled) {
            // The process lifecycle sends a single ON_START when the app as a whole enters the
            // foreground, not one per activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashAd = new SplashAdManager();
        }

        // On releases before S, reflection clears ViewConfiguration's private permanent-menu-key
        // flag, so the device reports no hardware menu key. Any reflection failure is ignored and
        // leaves the flag as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (MpnoxAchev.splashEnabled) {
            // Clearing the stored activity after use means a later foreground event does not reuse
            // an activity from an earlier session.
            splashAd.showAd(currentActivity);
            currentActivity = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Signals that the full-screen ad flow has finished, whether or not an ad was actually
     * displayed.
     */
    public interface AdCallback {
        void onAdDone();
    }

    /**
     * Holds at most one loaded AppOpenAd. isLoading stops overlapping load requests, isShowing
     * stops a second show while one is on screen, and loadedTime dates the cached ad.
     */
    private class SplashAdManager {
        private final String splashAdUnitId = getAppContext().getResources().getString(R.string.jseronApparut);

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowing = false;
        private long loadedTime = 0;

        public SplashAdManager() {
            MpnoxAchev.splashInitialized = true;
        }

        private boolean hasLoadedAd() {
            // A cached ad older than four hours counts as absent. For example, an ad loaded four
            // and a half hours ago fails the age test and is replaced by a new load.
            return appOpenAd != null && isAdFresh(4);
        }

        private void loadAd(Context context) {
            // Returns early while a load is in flight or a fresh ad is cached, so repeated calls
            // issue at most one request.
            if (isLoading || hasLoadedAd()) return;
            isLoading = true;

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.setHttpTimeoutMillis(10000);
            AdRequest request = builder.build();

            AppOpenAd.load(context, splashAdUnitId, request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoading = false;
                    // The age used by isAdFresh is measured from the moment of loading, not from
                    // when the ad is shown.
                    loadedTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    analytics.logEvent(context, "Admob", "Splash", "Error: " + error.getMessage());
                    // Clearing the flag on failure lets the next show attempt start a fresh load.
                    isLoading = false;
                }
            });
        }

        // An ad counts as fresh while it was loaded less than maxHours ago
        private boolean isAdFresh(long maxHours) {
            // With maxHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms. Before any load,
            // loadedTime is 0, so the difference is huge and the ad counts as stale.
            long timeDiff = (new Date()).getTime() - loadedTime;
            return timeDiff < (maxHours * DateUtils.HOUR_IN_MILLIS);
        }

        private void showAd(Activity activity) {
            showAdThen(activity, new AdCallback() {
                @Override
                public void onAdDone() {
                }
            });
        }

        private void showAdThen(Activity activity, AdCallback callback) {
            // The caller continues immediately instead of waiting behind the ad already on screen.
            if (isShowing) {
                callback.onAdDone();
                return;
            }
            // The caller is released first so it is not blocked. Then a load starts so an ad is
            // ready for the next foreground.
            if (!hasLoadedAd()) {
                callback.onAdDone();
                loadAd(activity);
                return;
            }

            // Dismissal and show failure both discard the used ad, reset isShowing, release the
            // caller and preload a replacement, so a shown ad is never reused.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowing = false;
                    callback.onAdDone();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    appOpenAd = null;
                    isShowing = false;
                    callback.onAdDone();
                    loadAd(activity);
                    analytics.logEvent(MpnoxAchev.getAppContext(), "Admob", "FullScreen", "Error: " + error.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    MpnoxAchev.fullScreenAdShown = true;
                }
            });
            // Set before show so that onActivityStarted and any overlapping showAdThen call
            // already see an ad on screen.
            isShowing = true;
            appOpenAd.show(activity);
        }
    }
}
