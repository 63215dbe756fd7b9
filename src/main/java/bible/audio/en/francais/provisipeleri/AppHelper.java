package bible.audio.en.francais.provisipeleri;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EmbuscGarde;
import bible.audio.en.francais.activities.PassaRanger;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Helpers shared by the screens and services. The app's own preferences are the file
 * "BiblePreferences"; the settings screen's are the default preferences.
 */
public enum AppHelper {
    INSTANCE;

    // A verse's "mark" column holds the position of its colour name here plus one; 0 is no mark.
    private static final String[] MARK_NAMES = {"SoftGreen", "SoftGray", "SoftBlue", "SoftViolet",
            "SoftMarineblue", "SoftBrown", "SoftPink", "SoftOrange", "SoftYellow", "SoftSkyblue"};
    private static final int[] MARK_COLORS = {R.color.mark_green, R.color.mark_gray, R.color.mark_blue,
            R.color.mark_violet, R.color.mark_marineblue, R.color.mark_brown, R.color.mark_pink,
            R.color.mark_orange, R.color.mark_yellow, R.color.mark_skyblue};
    // Backgrounds of the verse image; "imgBg" is a position in this list.
    private static final int[] VERSE_BACKGROUNDS = {R.color.verse_background_1, R.color.verse_background_2,
            R.color.verse_background_3, R.color.verse_background_4, R.color.verse_background_5,
            R.color.verse_background_6};
    private static final String DAILY_VERSE_ACTION = "vrmfxhatsa.TrentDaposau";
    private static final int OVERLAY_REQUEST = 5469;

    // Vendor screens where the user lets the app start by itself. The first one that resolves
    // also tells a Chinese system.
    public final List<Intent> autostartIntents = Arrays.asList(
            screen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            screen("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            screen("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            screen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            screen("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    private final Random random = new Random();
    private int chapterViews;

    private static Intent screen(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    // ---- Preferences and session ----

    // The app's own preferences; usable before Application.onCreate, since the content provider
    // opens the database first.
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Every screen marks the session active when it starts; the exit dialogs and the closing
    // home screen mark it ended.
    public void updateSession(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("sessionActive", active).apply();
    }

    // A launcher start (icon or shortcut) on top of the app's running task only brings that task
    // back: the new screen closes.
    public boolean shouldFinish(Activity activity) {
        Intent intent = activity.getIntent();
        return !activity.isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    // Fills in the settings' defaults (R.xml.pref) once, so that every screen reads them.
    public void initSettings(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.pref, false);
    }

    // Applies the stored settings to the process: the text language and the day/night mode.
    public void configure(Context context) {
        SharedPreferences prefs = getPreferences(context);
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        final int nightMode = prefs.getInt("modType", 1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> AppCompatDelegate.setDefaultNightMode(nightMode));
        }
    }

    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    // Analytics events are kept out of automated monkey runs.
    public boolean isTrackingEnabled(Context context) {
        return !ActivityManager.isUserAMonkey();
    }

    // ---- Text ----

    // The shipped database holds plain text: it is shown as it is, whatever the language.
    public String convertText(String text, String language) {
        return text;
    }

    // A note's stored date (yyyy-MM-dd HH:mm:ss) in the device's medium date and short time form.
    public String formatDate(String date) {
        try {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    // Base64 of the UTF-8 text, as stored and sent to the app's server.
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // A voice name part ("female 1 local") as a label ("Female 1 local").
    public String toDisplayName(String name) {
        String label = name.trim();
        return label.isEmpty() ? label : label.substring(0, 1).toUpperCase(Locale.ROOT) + label.substring(1);
    }

    // The shared text of a verse: quoted text and reference, then the app's store page, except
    // for Facebook, whose post carries the link itself. WhatsApp shows the reference in bold.
    public String buildShareText(Context context, String channel, String bookName, String chapter, String verse, String text) {
        String reference = bookName + " " + chapter + ":" + verse;
        if (channel.equals("WA")) {
            reference = "*" + reference + "*";
        }
        String message = "\"" + text + "\"\n" + reference;
        if (channel.equals("FB")) {
            return message;
        }
        return message + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    // ---- Window and views ----

    public void setupWindow(Context context, Window window) {
        int color = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    // kind tells what the message is about (0 copy or information, 1 favourite, 2 note, 3 mark,
    // 4 speech); every kind shows alike.
    public void showSnackbar(Context context, View root, String message, String length, int kind) {
        Snackbar.make(root, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    // Fades the view's background from one colour to another; repeat is how many more times the
    // fade runs. The view ends with a plain colour background.
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int repeat) {
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat);
        animator.addUpdateListener(animation -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    public void animateList(ListView list, int duration) {
        list.setAlpha(0f);
        list.animate().alpha(1f).setDuration(duration);
    }

    public void scrollToTop(AbsListView list, int duration) {
        list.smoothScrollToPositionFromTop(0, 0, duration);
    }

    // The row view at a list position: the shown one, or a new one from the adapter when the row
    // is off screen.
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        if (position < first || position >= first + list.getChildCount()) {
            return list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    // Height in px of the system navigation bar (at the side in landscape), 0 when there is none.
    public int getBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // Long verses get smaller: 2 sp less for each full 100 characters past the first 100, down
    // to 60 % of the size.
    public float fitTextSize(int size, String text) {
        int steps = Math.max(0, text.length() - 100) / 100;
        return Math.max(size * 0.6f, size - 2f * steps);
    }

    // ---- Mark colours ----

    public int getColorId(String colorName) {
        return Arrays.asList(MARK_NAMES).indexOf(colorName) + 1;
    }

    public String getColorName(int mark) {
        return mark >= 1 && mark <= MARK_NAMES.length ? MARK_NAMES[mark - 1] : "";
    }

    public int getColorByName(Context context, String colorName) {
        int mark = getColorId(colorName);
        return mark == 0 ? 0 : ContextCompat.getColor(context, MARK_COLORS[mark - 1]);
    }

    // ---- Verse image ----

    // A background for the verse image, drawn at random.
    public int getImageBackground(Context context) {
        return random.nextInt(VERSE_BACKGROUNDS.length);
    }

    public Drawable getBackground(Context context, int background) {
        return new ColorDrawable(ContextCompat.getColor(context,
                VERSE_BACKGROUNDS[Math.abs(background) % VERSE_BACKGROUNDS.length]));
    }

    // The view as drawn on screen, or null before it has a size.
    public Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the captured verse among the shared pictures (in Pictures/folder), as name.jpg titled
     * with the reference and described with the verse, so that another app can receive it. With
     * replace, an image saved before under the same name goes first. Null when nothing was saved.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean capture, String title, String description,
                              String name, String folder, boolean replace) {
        if (!capture || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String fileName = name + ".jpg";
        try {
            if (replace) {
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{fileName});
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        folder.isEmpty() ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/" + folder);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Other apps ----

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    // A Facebook app is there: it receives shares, and Audience Network ads need it.
    public boolean isFacebookAvailable(Context context) {
        return isAppInstalled(context, "com.facebook.katana") || isAppInstalled(context, "com.facebook.orca")
                || isAppInstalled(context, "com.facebook.android") || isAppInstalled(context, "com.facebook.lite");
    }

    // "1" when the social app (1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 WeChat) is
    // installed, otherwise "0".
    public String getSocialLink(int app, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", "com.tencent.mm"};
        return app >= 1 && app <= packages.length && isAppInstalled(context, packages[app - 1]) ? "1" : "0";
    }

    // ---- Navigation ----

    private void startScreen(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Opens the reader on a chapter at a verse (0: none); daily 1 records it as the last read.
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        startScreen(context, new Intent(context, CouvrPhilos.class)
                .putExtra("Book", bookId)
                .putExtra("Chap", chapter)
                .putExtra("Ver", verse)
                .putExtra("ChapQuant", chapterCount)
                .putExtra("BookName", bookName)
                .putExtra("Daily", daily));
    }

    // The store ("str") and video ("vid") pages are offered when the remote configuration says so.
    public boolean isFeatureEnabled(Context context, String feature) {
        return getPreferences(context).getInt(feature.equals("str") ? "store" : "video", 0) != 0;
    }

    public void openLink(Context context, String feature) {
        startScreen(context, new Intent(context, EmbuscGarde.class).putExtra("whoUrl", feature));
    }

    // A web, store or other link, in the app that takes it; nothing happens when none does.
    public void openUrl(Context context, String url) {
        try {
            startScreen(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Once the store page has been opened, the play prompt is not offered again.
    public void rateApp(Context context) {
        getPreferences(context).edit().putInt("rateMeNow", 1).apply();
        try {
            startScreen(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public void finishIntro(Context context, String referer) {
        startScreen(context, new Intent(context, CeluiciRwbat.class).putExtra("Ref", referer));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---- Prompts ----

    private Dialog showDialog(Context context, Dialog dialog) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private boolean isToolbarOffered(Context context) {
        int toolbar = getPreferences(context).getInt("toolbar", Integer.parseInt(context.getString(R.string.pqgombMaposon)));
        return toolbar != 0 && !isToolbarOptionHidden(context);
    }

    /**
     * The "tool" prompt offers the toolbar notification, the "dial" prompt the verse after a
     * call (its switches are in the settings). Each comes while the remote configuration allows
     * it (tool_prompt, call_prompt) and until it is answered (rateMeTool, rateMeCall); null when
     * it is not to come.
     */
    public Dialog createDialog(final Context context, String kind) {
        final SharedPreferences prefs = getPreferences(context);
        final boolean tool = kind.equals("tool");
        if (tool ? prefs.getInt("tool_prompt", 1) == 0 || !isToolbarOffered(context) || isToolbarEnabled(context)
                : prefs.getInt("call_prompt", 1) == 0
                || prefs.getInt("state", Integer.parseInt(context.getString(R.string.uroyaleAccou))) == 0) {
            return null;
        }
        final String answered = tool ? "rateMeTool" : "rateMeCall";
        return showDialog(context, new AlertDialog.Builder(context)
                .setMessage(tool ? R.string.prompt_toolbar : R.string.prompt_caller)
                .setPositiveButton(R.string.prompt_yes, (dialog, which) -> {
                    prefs.edit().putInt(answered, 1).apply();
                    if (tool) {
                        getDefaultPreferences(context).edit().putBoolean("pref_toolbar", true).apply();
                        prefs.edit().putInt("toolbar_mode", 1).apply();
                        startToolbarService(context);
                    } else {
                        startScreen(context, new Intent(context, MilieuDeser.class));
                    }
                })
                .setNegativeButton(R.string.prompt_no, (dialog, which) -> prefs.edit().putInt(answered, 1).apply())
                .create());
    }

    // Rating needs the store, so the play prompt comes only online.
    public boolean shouldShowPlayPrompt(Context context) {
        return isOnline(context);
    }

    public Dialog createPlayDialog(final Context context, Activity activity) {
        return showDialog(activity, new AlertDialog.Builder(activity)
                .setMessage(R.string.prompt_play)
                .setPositiveButton(R.string.prompt_rate, (dialog, which) -> rateApp(context))
                .setNegativeButton(R.string.prompt_later, null)
                .create());
    }

    // The hint about reading aloud comes the first three times.
    public boolean shouldShowSpeechHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int shown = prefs.getInt("speechHint", 0);
        prefs.edit().putInt("speechHint", shown + 1).apply();
        return shown < 3;
    }

    // ---- Home-screen shortcut ----

    // The remote configuration's "shortcut": 0 none, otherwise the version of the shortcut to
    // have on the home screen.
    public int getShortcutVersion(Context context) {
        return getPreferences(context).getInt("shortcut", 0);
    }

    public boolean isShortcutSupported(Context context) {
        return getShortcutVersion(context) != 0 && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context) {
        Intent launch = new Intent(context, PassaRanger.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(getAppName(context))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    // ---- Daily verse ----

    /**
     * The day's verse as the daily-verse receiver stores it (pref "dailyVerse", a JSON array of
     * 8 strings: chapter count, text, book id, book name, verse, chapter, date, background), or
     * an empty list when there is none.
     */
    public ArrayList<String> getDailyVerseData(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(getPreferences(context).getString("dailyVerse", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                verse.add(stored.getString(i));
            }
        } catch (JSONException e) {
            verse.clear();
        }
        if (verse.size() < 8) {
            verse.clear();
        }
        return verse;
    }

    // The time now, "H:M", which stands for the daily verse's time until one is chosen.
    public String getDefaultVerseTime() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
    }

    /**
     * Sets the alarm that sends action to DailyVerseReceiver at time ("H:M") every day or week,
     * or cancels it for "never". The time is kept under timeKey and the frequency under
     * "verFreq", in the default preferences where the settings read them.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency, String action, int alarmType, String timeKey) {
        getDefaultPreferences(context).edit().putString(timeKey, time).putString("verFreq", frequency).apply();
        Intent intent = new Intent(action).setClass(context, DailyVerseReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(pendingIntent);
        if (frequency.equals("never")) {
            return;
        }
        String[] hourMinute = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        long interval = frequency.equals("week") ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY;
        alarmManager.setRepeating(alarmType, next.getTimeInMillis(), interval, pendingIntent);
    }

    // Alarms do not outlive a restart of the device: the daily verse is set again from the
    // stored time and frequency.
    public void scheduleNotifications(Context context) {
        SharedPreferences settings = getDefaultPreferences(context);
        String time = settings.getString("verTime", null);
        if (time != null && time.contains(":")) {
            scheduleAlarm(1, time, context, settings.getString("verFreq", "day"), DAILY_VERSE_ACTION, AlarmManager.RTC, "verTime");
        }
    }

    public boolean canShowNotifications(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // ---- Toolbar notification and permissions ----

    public boolean isToolbarEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean("pref_toolbar", false);
    }

    // The toolbar is a notification: with the app's notifications off it cannot show.
    public boolean isToolbarOptionHidden(Context context) {
        return !canShowNotifications(context);
    }

    public void startToolbarService(Context context) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, ArrivaEsdra.class));
        } catch (IllegalStateException e) {
            // Android 12 and later refuse a foreground service started from the background.
            AnalyticsTracker.INSTANCE.logEvent(context, "Tool service", "Start", "Error: " + e);
        }
    }

    // Starts the toolbar notification when it is switched on.
    public void initServices(Context context) {
        if (isToolbarEnabled(context)) {
            startToolbarService(context);
        }
    }

    public void setServiceActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("serviceActive", active).apply();
    }

    public void setTaskRemoved(Context context, boolean removed) {
        getPreferences(context).edit().putBoolean("taskRemoved", removed).apply();
    }

    public void setCallActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("callActive", active).apply();
    }

    // The user has restricted the app's background work (Android 9 and later).
    public boolean isRestricted(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager != null && manager.isBackgroundRestricted();
    }

    // From Android 6 the app may draw over other apps only once the user allows it.
    public boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    // Opens the system screen of that permission; the fragment gets its result.
    public void requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), OVERLAY_REQUEST);
        }
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.permission_rationale))
                .build();
    }

    // Set to 1 once the vendor's autostart screen has been opened from the settings.
    public boolean hasChinesePermission(Context context) {
        return getPreferences(context).getInt("chinesePermission", 0) == 1;
    }

    // Set to 1 by the intro's Xiaomi page once the user has opened its permission screen.
    public boolean hasXiaomiPermission(Context context) {
        return getPreferences(context).getInt("xiaomiPermission", 0) == 1;
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---- Ads ----

    // The purchase state, stored by the subscription screen and the remote configuration.
    public boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    public void saveAdState(Context context, String state) {
        getPreferences(context).edit().putString("adState", state).apply();
    }

    // AdMob: its banners and natives may load from now on, and an interstitial is loaded.
    public void initLibraries(Context context) {
        if (!isAdFree(context)) {
            MpnoxAchev.admobEnabled = true;
            AdmobInterstitialManager.INSTANCE.loadAd(context, context.getString(R.string.admob_interstitial_unit));
        }
    }

    // Audience Network: its natives may load from now on, and an interstitial is loaded.
    public void initSdk(Context context) {
        if (!isAdFree(context)) {
            MpnoxAchev.facebookAdsEnabled = true;
            InterstitialAdManager.INSTANCE.loadAd(context);
        }
    }

    /**
     * While the remote configuration's "inters" allows it, an interstitial comes at the
     * "first_inter"th chapter opened and then every "other_inter" chapters: AdMob's, else
     * Audience Network's.
     */
    public void showInterstitial(Context context, AppCompatActivity activity) {
        SharedPreferences prefs = getPreferences(context);
        int first = prefs.getInt("first_inter", 1);
        int every = Math.max(1, prefs.getInt("other_inter", 1));
        chapterViews++;
        if (prefs.getInt("inters", 0) == 0 || chapterViews < first || (chapterViews - first) % every != 0) {
            return;
        }
        if (!AdmobInterstitialManager.INSTANCE.showAd(context, activity)) {
            InterstitialAdManager.INSTANCE.showAd(context);
        }
    }

    // The remote configuration's "natives": 0 none, 1 Audience Network, 2 AdMob native, 3 web
    // banner, 4 AdMob banner.
    public int getAdType(Context context) {
        return getPreferences(context).getInt("natives", 0);
    }

    // The remote configuration's "nat": 1 asks AdMob for a native ad.
    public int getNativeAdMode(Context context) {
        return getPreferences(context).getInt("nat", 0);
    }

    // An anchored banner as wide as the screen.
    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    // Fills a native ad layout through its views ad_headline, ad_body (shown when withBody) and
    // ad_call_to_action.
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withBody) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView action = adView.findViewById(R.id.ad_call_to_action);
        if (headline != null) {
            headline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headline);
        }
        if (body != null) {
            body.setText(nativeAd.getBody());
            body.setVisibility(withBody && nativeAd.getBody() != null ? View.VISIBLE : View.GONE);
            adView.setBodyView(body);
        }
        if (action != null) {
            action.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(action);
        }
        adView.setNativeAd(nativeAd);
    }

    // ---- Network ----

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // The splash stops listening to the network as it closes; nothing in the app starts listening
    // (every call passes false), so there is no listener to stop.
    public void setNetworkListener(boolean listen, Activity activity) {
    }

    // ---- Device and app ----

    public void initDeviceData(Context context) {
        AnalyticsTracker.INSTANCE.logEvent(context, "Device", getCountry(context),
                Build.MANUFACTURER + " " + Build.MODEL + ", Android " + getVersion() + ", " + getInstallSource(context));
    }

    // The install referrer is asked for until the splash has stored it ("installReferer").
    public boolean shouldCheckReferrer(Context context) {
        return !getPreferences(context).contains("installReferer");
    }

    // What the remote configuration is asked with (the form field "request", encoded).
    public String buildRequestParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("package", context.getPackageName());
            params.put("ver_code", getVersionCode(context));
            params.put("language", getUserLanguage());
            params.put("country", getCountry(context));
            params.put("uid", getDeviceId(context));
        } catch (JSONException ignored) {
        }
        return params.toString();
    }

    public String getUserLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppName() {
        return getAppName(MpnoxAchev.getAppContext());
    }

    // The Android version of the device.
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getVersionCode(Context context) {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The country of the SIM, else of the network, else of the device's language settings.
    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if ((country == null || country.isEmpty()) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    // The package of the store that installed the app, "" when unknown.
    public String getInstallSource(Context context) {
        PackageManager manager = context.getPackageManager();
        String source = null;
        try {
            source = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? manager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : manager.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException ignored) {
        }
        return source == null ? "" : source;
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
    }
}
