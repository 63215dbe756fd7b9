/*
 * Runs the splash screen. On create it reads counters and defaults from shared preferences,
 * detects devices that need autostart or Xiaomi handling, and, when online, posts a Volley
 * request. The JSON reply to that request is stored back into preferences and then triggers a Play
 * in-app update check. A delayed runnable waits until a preferences flag is set or the database is
 * ready. It then picks one of two destination screens from the permission flags, the config values
 * and how often the second screen was already shown, optionally after a full-screen ad. Lifecycle
 * callbacks cancel and repost that runnable, and onStart queries the install referrer and saves
 * its string in preferences.
 */
package bible.audio.en.francais.activities;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.autoritournai.PareiMagni;
import app.bible.database.BibleDatabase;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PassaRanger extends SplashActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {

    /**
     * These permission and device flags are copied into the launched intent. neverPermissions
     * comes from preferences and on its own makes the decision choose destination 1.
     */
    private boolean permLocation, permState, permOverlay, permChinese, permXiaomi, neverPermissions;
    private boolean isChinese = false, isXiaomi = false, referrerRequested;
    /**
     * timesPerm counts how often destination 2 was chosen and is persisted as "timesPerm".
     * findConfig, stateConfig and splashConfig start from preferences, or from integer string
     * resources when unset, and applyRemoteConfig can overwrite them. A splashConfig of 1 enables
     * the ad before launch.
     */
    private int timesPerm, findConfig, stateConfig, fontSize, splashConfig;
    private InstallReferrerClient referrerClient;
    private Runnable pendingRunnable;
    private AppUpdateManager updateManager;
    private RequestQueue requestQueue;
    /**
     * Set to true only when an immediate update flow was started. While it is true, onResume
     * neither reposts the decision nor logs the screen.
     */
    private boolean updateFlowStarted;
    /**
     * Has no overrides and is used only to post and remove pendingRunnable.
     */
    private static class RangerHandler extends Handler {
        public RangerHandler(PassaRanger owner) {
            new WeakReference<>(owner);
        }

    }
    private final RangerHandler handler = new RangerHandler(this);

    /**
     * Location and state are set to true unconditionally. Overlay counts as granted when the
     * helper reports that no overlay permission is needed, or on API 23+ when canDrawOverlays is
     * true. The Chinese and Xiaomi flags are refreshed only on those devices and otherwise stay
     * false.
     */
    private void refreshPermissionState() {
        permLocation = true;
        permState = true;
        permOverlay = !appHelper.needsOverlayPermission(appContext) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext));
        if (isChinese) permChinese = appHelper.hasChinesePermission(appContext);
        if (isXiaomi) permXiaomi = appHelper.hasXiaomiPermission(appContext);
    }

    /**
     * The ad is shown only when splashConfig is 1, MpnoxAchev.splashInitialized is set and the
     * application is a MpnoxAchev. In that case launchScreen runs from onAdDone, and on every
     * other path it runs at once.
     */
    private void showAdThenLaunch(final int destination) {
        final Application app = getApplication();
        if (splashConfig == 1 && MpnoxAchev.splashInitialized) {
            if (app instanceof MpnoxAchev) {
                ((MpnoxAchev) app).showFullScreenAd(this, new MpnoxAchev.AdCallback() {
                    @Override
                    public void onAdDone() {
                        launchScreen(destination);
                    }
                });
            } else {
                launchScreen(destination);
            }
        } else {
            launchScreen(destination);
        }
    }

    /**
     * Reached from the success listener added in applyRemoteConfig. Only UPDATE_AVAILABLE with
     * IMMEDIATE allowed starts the flow, and the request code comes back through onActivityResult.
     * If SendIntentException is thrown, updateFlowStarted keeps its previous value.
     */
    private void startUpdateFlow(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, PassaRanger.this,
                        529136521);
                updateFlowStarted = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updateFlowStarted = false;
        }
    }

    /**
     * Destination 1 opens CeluiciRwbat and 2 opens DaposhJuacm. Any other value builds no intent,
     * so the splash stays open. Calling finish after startActivity takes the splash off the back
     * stack.
     */
    private void launchScreen(int destination) {
        Intent intent = null;
        if (destination == 1) {
            intent = new Intent(PassaRanger.this, CeluiciRwbat.class);
        } else if (destination == 2) {
            intent = new Intent(PassaRanger.this, DaposhJuacm.class);
        }

        if (intent != null) {
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Xiaomi", isXiaomi);
            intent.putExtra("Ref", "Splash");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each call replaces pendingRunnable, so onPause, onResume and onDestroy always act on the
     * latest posted instance.
     */
    private void scheduleDecision(final int delay) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: on a first run the preference flag is false, and if the database is not
                // ready after 5000 ms the runnable reposts itself with 3000 ms. It keeps retrying
                // every 3 s until one of the two becomes true.
                if (!prefs.getBoolean("jbethseAdressa", false)
                        && !MpnoxAchev.databaseReady) {
                    scheduleDecision(3000);
                    return;
                }
                // Example: findConfig 0 and stateConfig 0 give destination 1 whatever the
                // permissions. With findConfig 1, stateConfig 1, no Chinese or Xiaomi device,
                // overlay false and timesPerm 0, no clause holds, so destination 2 is chosen and
                // timesPerm becomes 1. After a second such launch it is 2, and on the next launch
                // the timesPerm >= 2 clause picks destination 1.
                if ((permLocation && permState && permOverlay && !isChinese && !isXiaomi)
                        || neverPermissions
                        || timesPerm >= 2
                        || (findConfig == 0 && stateConfig == 0)
                        || (findConfig == 0 && stateConfig == 1 && permState && permOverlay)
                        || (findConfig == 1 && stateConfig == 0 && permLocation)
                        || (permLocation && permState && permOverlay && permChinese && permXiaomi)) {
                    showAdThenLaunch(1);
                } else {
                    showAdThenLaunch(2);
                    // Incremented right after the launch call, which may still be waiting on the
                    // ad. It is persisted so the cap of two carries across app starts.
                    timesPerm++;
                    prefs.edit().putInt("timesPerm", timesPerm).apply();
                }
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() { }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Acts only after onStart called startConnection. On OK the referrer string is saved as
        // "installReferer", and a RemoteException is logged instead.
        if (referrerRequested) {
            if (referrerClient != null) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response != null) {
                                String data = response.getInstallReferrer();
                                SharedPreferences preferences = prefs;
                                if (preferences != null) {
                                    preferences.edit().putString("installReferer", data).apply();
                                }
                            }
                        } catch (RemoteException e) {
                            if (logger != null)
                                logger.logEvent(appContext,
                                        "Install referer", "Error", String.valueOf(e));
                            e.printStackTrace();
                        }
                        // Reached for OK whether or not reading succeeded. The two failure codes
                        // below also close the connection, while other response codes leave it
                        // open.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:

                        referrerClient.endConnection();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.espri_mourra);
        appHelper.setupWindow(appContext, getWindow());
        // Reset so that onResume does not log the screen on the first resume after create.
        MpnoxAchev.splashStopped = 0;
        bible.audio.en.francais.MpnoxAchev.premiumUser = true;
        // On pre-M devices this persists neverPermissions, which is read just below, so the
        // decision there always picks destination 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){ 
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        // Counts every creation of this activity and persists the total.
        int timesApp = prefs.getInt("timesApp", 0) + 1;
        prefs.edit().putInt("timesApp", timesApp).apply();
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);
        // A stored value from an earlier config reply takes precedence over the resource default.
        // Integer.parseInt throws NumberFormatException if the resource text is not an integer.
        findConfig = prefs.getInt("find", Integer.parseInt(getString(R.string.gserezVictime)));
        stateConfig = prefs.getInt("state", Integer.parseInt(getString(R.string.uroyaleAccou)));
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        splashConfig = prefs.getInt("splash", Integer.parseInt(getString(R.string.dnicanoJoram)));
        // The "Action" extra is saved as "ExtraData". When extras exist without it, a null is
        // written, which SharedPreferences treats as removing the key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String action = extras.getString("Action");
            prefs.edit().putString("ExtraData", action).apply();
        }
        if (logger != null) logger.logScreen(this, "Splash");
        // The loop stops at the first autostart intent that resolves to an activity. The persisted
        // "is_chinese" flag is only ever set here, never cleared.
        for (Intent intent : appHelper.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }
        if (appHelper.isXiaomiDevice()) {
            isXiaomi = true;
            prefs.edit().putBoolean("is_xiaomi", true).apply();
        }
        appHelper.initSdk(MpnoxAchev.getAppContext());
        // Offline launches skip remote config, token registration and the database init task, so
        // the decision relies on the preference flag or on databaseReady being set elsewhere.
        if (appHelper.isOnline(this)) {
            if (logger != null) {
                logger.initFacebook(getApplicationContext());
                logger.init(getApplicationContext());
            }
            appHelper.initDeviceData(getApplicationContext());
            final String url = getResources()
                    .getString(R.string.rtribuAmalek) + getPackageName() + ".json";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Encoding as ISO-8859-1 and decoding as UTF-8 reinterprets the
                                // response's characters as UTF-8 bytes. For example the two
                                // characters U+00C3 U+00A9 become "%C3%A9", which decodes to "é".
                                String decoded = URLDecoder.decode(URLEncoder.encode(response,
                                        "iso8859-1"), "UTF-8");
                                applyRemoteConfig(decoded);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                if (logger != null) logger.logEvent(appContext, "Message", "Error", String.valueOf(e));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (logger != null)
                        logger.logEvent(appContext, "Json", "Read", "Error: " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> splashParams = new HashMap<>();
                    // The POST body carries a single "request" parameter holding the
                    // helper-encoded request data.
                    splashParams.put("request", appHelper.encode(appHelper.buildRequestParams(appContext)));
                    return splashParams;
                }
            };
            // A 12.5 s timeout with zero retries means exactly one attempt, after which
            // onErrorResponse only logs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0));
            // The class tag lets onDestroy cancel this request through cancelAll.
            stringRequest.setTag(PassaRanger.class);
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
            PareiMagni.getInstance().registerToken(getApplicationContext());
            BibleDatabase.DatabaseInitTask task = new BibleDatabase.DatabaseInitTask(database);
            task.execute();
        }
        // updateFlowStarted is set only later by startUpdateFlow, after the config reply arrives,
        // so a fresh create schedules the decision 5 s out.
        if (!updateFlowStarted) {
            scheduleDecision(5000);
        }
        // Permission state is refreshed only when some permission matters. Otherwise the flags
        // stay false and the decision depends on the config, neverPermissions or timesPerm
        // clauses.
        if (!neverPermissions && (findConfig == 1 || stateConfig == 1
                || (!appHelper.hasChinesePermission(appContext) && isChinese)
                || (!appHelper.hasXiaomiPermission(appContext) && isXiaomi))) {
            refreshPermissionState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops a screen launch after destroy. Stopping the queue and
        // cancelling tagged requests keeps a late reply from reaching applyRemoteConfig.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue.cancelAll(PassaRanger.class);
        }
        appHelper.setNetworkListener(false, this);
        if (updateManager != null) {
            updateManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending decision so no screen is started while paused; onResume posts it
        // again.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize is appended as the digits after "1.", so 2 gives 1.2 while 15 gives 1.15 and 10
        // gives 1.1. A negative value produces a string that parseFloat rejects.
        String size = "1." + fontSize + "f";
        float currentSize = Float.parseFloat(size);
        appHelper.applyFontScale(this, getResources().getConfiguration(), currentSize);
        // Stores the helper-encoded language, which onCreate reads into MpnoxAchev.userLanguage on
        // the next creation.
        prefs.edit()
                .putString("pherodeEsdras",
                        appHelper.encode(appHelper.getUserLanguage()))
                .apply();
        // splashStopped is 0 after onCreate and 1 after any onStop, so this runs only when returning
        // to the splash.
        if (MpnoxAchev.splashStopped == 1 && !updateFlowStarted) {
            logger.logScreen(this, "Splash");
        }
        if (appHelper.shouldFinish(this)) {
            finish();
        }
        // The decision that onPause cancelled is posted again, unless an update flow has started.
        if (pendingRunnable != null && !updateFlowStarted) {
            // Removing first avoids a second copy being queued. The repost always uses 5000 ms,
            // whatever delay the runnable was last posted with.
            handler.removeCallbacks(pendingRunnable);
            handler.postDelayed(pendingRunnable, 5000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result arrives in onInstallReferrerSetupFinished, which acts only because
        // referrerRequested is set here.
        if (appHelper.shouldCheckReferrer(getApplicationContext())) {
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                referrerRequested = true;
            } finally {
                if (logger != null)
                    logger.logEvent(appContext, "Referer", "Error", "No");
            }
        }
        if (appHelper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the splash went to the background, which onResume checks before logging the
        // screen again.
        MpnoxAchev.splashStopped = 1;
        if (updateManager != null) {
            updateManager.unregisterListener(this);
        }
    }

    /**
     * Every key is read with get, which throws JSONException when a key is absent. Keys read
     * before the missing one keep their values and the rest stay null; for example, if "find" is
     * missing, only run, natives, inters and exits are set. An empty object leaves all of them
     * null. A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public void applyRemoteConfig(String response) {

        SharedPreferences.Editor editor = prefs.edit();

        String natives = null, inters = null, exits = null, nat = null, store = null,
                video = null, shortcut = null, toolbar = null, toolPrompt = null,
                callPrompt = null, firstInter = null, otherInter = null,
                run = null, splash = null, find = null, state = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() != 0) {
                run = String.valueOf(jsonObject.get("run"));
                natives = String.valueOf(jsonObject.get("natives"));
                inters = String.valueOf(jsonObject.get("inters"));
                exits = String.valueOf(jsonObject.get("exits"));
                find = String.valueOf(jsonObject.get("find"));
                toolbar = String.valueOf(jsonObject.get("toolbar"));
                nat = String.valueOf(jsonObject.get("nat"));
                state = String.valueOf(jsonObject.get("state"));
                store = String.valueOf(jsonObject.get("store"));
                video = String.valueOf(jsonObject.get("video"));
                shortcut = String.valueOf(jsonObject.get("shortcut"));
                toolPrompt = String.valueOf(jsonObject.get("tool_prompt"));
                callPrompt = String.valueOf(jsonObject.get("call_prompt"));
                firstInter = String.valueOf(jsonObject.get("first_inter"));
                otherInter = String.valueOf(jsonObject.get("other_inter"));
                splash = String.valueOf(jsonObject.get("splash"));
            }
        } catch (JSONException e) {
            if (logger != null)
                logger.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
            e.printStackTrace();
        }
        // Only "0" and "1" change "isPurchased", and any other value leaves it as stored.
        if (run != null) {
            switch (run) {
                case "0":
                    editor.putBoolean("isPurchased", false).apply();
                    break;
                case "1":
                    editor.putBoolean("isPurchased", true).apply();
                    break;
            }
        }
        // The in-memory copy lets showAdThenLaunch use the remote value in this session, not just
        // on the next start.
        if (splash != null) {
            splashConfig = Integer.parseInt(splash);
        }

        if (natives != null) {
            editor.putInt("natives", Integer.parseInt(natives)).apply();
        }

        if (inters != null) {
            editor.putInt("inters", Integer.parseInt(inters)).apply();
        }

        if (exits != null) {
            editor.putInt("exits", Integer.parseInt(exits)).apply();
        }

        if (nat != null) {
            editor.putInt("nat", Integer.parseInt(nat)).apply();
        }

        if (store != null) {
            editor.putInt("store", Integer.parseInt(store)).apply();
        }

        if (video != null) {
            editor.putInt("video", Integer.parseInt(video)).apply();
        }

        if (shortcut != null) {
            editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
        }

        if (toolbar != null) {
            editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
        }

        if (toolPrompt != null) {
            editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
        }

        if (callPrompt != null) {
            editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
        }

        if (firstInter != null) {
            editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
        }

        if (otherInter != null) {
            editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
        }

        if (splash != null) {
            editor.putInt("splash", Integer.parseInt(splash)).apply();
        }

        // find and state also update the fields, so a decision still pending sees the remote
        // values.
        if (find != null) {
            editor.putInt("find", Integer.parseInt(find)).apply();
            findConfig = Integer.parseInt(find);
        }

        if (state != null) {
            editor.putInt("state", Integer.parseInt(state)).apply();
            stateConfig = Integer.parseInt(state);
        }

        // Runs after every successful config reply whatever its content, but only on API 21+. The
        // info listener forwards to startUpdateFlow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateManager = AppUpdateManagerFactory.create(getApplicationContext());
            updateManager.getAppUpdateInfo().addOnSuccessListener(info -> startUpdateFlow(info));
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
    }
}
