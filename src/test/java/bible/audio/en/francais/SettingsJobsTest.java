/*
 * Robolectric tests of the MilieuDeser settings screen and its SettingsFragment. They cover how
 * the screen is reached from the system's notification settings, which switches the remote config
 * and the device let it show, and how the time and frequency settings arm, re-arm and cancel the
 * daily-verse alarm. They then follow that alarm through its notification to the reader, and cover
 * night mode, the toolbar service, text-to-speech lists, permission switches and the options menu.
 * Two stores are in play. appPrefs holds app-level keys such as state, toolbar and modType, and
 * defaultPrefs holds the values of the preference screen, such as verTime. setUp resets statics
 * and readies the database first, because each fresh application would otherwise see state left
 * over from earlier tests.
 */
package bible.audio.en.francais;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.ArrivaEsdra;
import bible.audio.en.francais.provisipeleri.DailyVerseReceiver;
import bible.audio.en.francais.provisipeleri.JoyeuseTrente;
import bible.audio.en.francais.provisipeleri.MilieuDeser;
import onboarding.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Action the daily-verse alarm intent must carry, compared as-is.
     */
    private static final String ACTION = "vrmfxhatsa.TrentDaposau";
    private Application app;
    private SharedPreferences appPrefs;
    private SharedPreferences defaultPrefs;
    private MilieuDeser activity;
    private ActivityController<MilieuDeser> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.readyDatabase();
        app = RuntimeEnvironment.getApplication();
        appPrefs = AppHelper.INSTANCE.getPreferences(app);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The default night mode is a static that outlives a test, so each test starts from "night
        // off".
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private SettingsFragment openSettings(Intent intent) {
        controller = Robolectric.buildActivity(MilieuDeser.class, intent).setup();
        activity = controller.get();
        // Fragment transactions and listeners posted during setup run before the fragment is
        // looked up.
        shadowOf(getMainLooper()).idle();
        // The fragment is placed directly in the activity's content view, so it is found by that
        // container id.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private SettingsFragment openSettings() {
        return openSettings(new Intent(app, MilieuDeser.class));
    }

    private static boolean visible(SettingsFragment fragment, String key) {
        return fragment.findPreference(key).isVisible();
    }

    private void toggle(SettingsFragment fragment, String key) {
        fragment.findPreference(key).performClick();
        // Preference changes can post work to the main looper; idling runs it before the test
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private Intent nextStarted() {
        // Consumes the intent, so consecutive calls see consecutive starts.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void systemNotificationSettingsOpenTheSettingsScreen() {
        // This is the intent the system sends to open an app's notification preferences; the
        // manifest must route it to JoyeuseTrente.
        Intent fromSystem = new Intent(Intent.ACTION_MAIN)
                .addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(fromSystem, 0);
        assertEquals(JoyeuseTrente.class.getName(), entry.activityInfo.name);

        Robolectric.buildActivity(JoyeuseTrente.class, fromSystem).setup();
        Intent settings = nextStarted();
        assertEquals(MilieuDeser.class.getName(), settings.getComponent().getClassName());
        // JoyeuseTrente only forwards to settings, and NO_HISTORY keeps the settings screen out of
        // the back stack.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        SettingsFragment fragment = openSettings(settings);
        // The daily-verse frequency is a ListPreference, as the alarm test below relies on.
        assertTrue(fragment.findPreference("pref_daily_verses") instanceof ListPreference);
        assertEquals(app.getString(R.string.settings_title), activity.getTitle().toString());
    }

    @Test
    public void startUpRulesHideAndShowTheSwitches() {
        // Defaults (state, find and toolbar on) with a vendor autostart screen on the device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // With defaults and an autostart screen resolvable on the device, every listed switch
        // shows, but the phone-state switch stays hidden.
        SettingsFragment fragment = openSettings();
        for (String key : new String[]{"pref_toolbar", "pref_caller", "pref_perm_location", "pref_perm_overlay",
                "pref_perm_autostart", "pref_permissions"}) {
            assertTrue(key, visible(fragment, key));
        }
        assertFalse(visible(fragment, "pref_perm_state"));

        // The remote config turns state, find and toolbar off; no autostart screen on the device.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // A value of 0 for state, find and toolbar turns each feature off; with the autostart
        // screen removed, all six keys hide.
        appPrefs.edit().putInt("state", 0).putInt("find", 0).putInt("toolbar", 0).commit();
        // Visibility is decided when the fragment is built, so it is opened again after the inputs
        // change.
        fragment = openSettings();
        for (String key : new String[]{"pref_toolbar", "pref_caller", "pref_perm_location", "pref_perm_overlay",
                "pref_perm_autostart", "pref_permissions"}) {
            assertFalse(key, visible(fragment, key));
        }

        // With the app's notifications off, the toolbar notification cannot be offered.
        appPrefs.edit().putInt("toolbar", 1).commit();
        // Even with toolbar set to 1, disabled app notifications hide the toolbar switch.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(visible(openSettings(), "pref_toolbar"));
    }

    @Test
    public void timeAndFrequencyScheduleRescheduleAndCancelTheAlarm() {
        SettingsFragment fragment = openSettings();
        // btnDateFilter opens a TimePickerDialog on current platform versions.
        fragment.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The hour is stored without padding, so 7:30 becomes "7:30", not "07:30".
        assertEquals("7:30", defaultPrefs.getString("verTime", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // With no frequency chosen yet, the alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ACTION, fired.getAction());
        assertEquals(DailyVerseReceiver.class.getName(), fired.getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger falls at the chosen local time, 7:30.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        ListPreference frequency = fragment.findPreference("pref_daily_verses");
        // Value "1" means weekly; the alarm is replaced rather than added (still one), and the
        // stored time is kept.
        frequency.setValue("1");
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().getIntervalMs());
        assertEquals("7:30", defaultPrefs.getString("verTime", null));

        // Value "2" cancels the alarm entirely.
        frequency.setValue("2");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Home re-arms from the stored time and frequency: "never" stays off.
        AppHelper.INSTANCE.scheduleNotifications(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void legacyTimeDialogShowsAndKeepsNoonAsTwelvePm() {
        SettingsFragment fragment = openSettings();
        // Noon is the edge case for a 12-hour display, since 12 must show as 12 PM rather than 0
        // PM.
        defaultPrefs.edit().putString("verTime", "12:30").commit();
        // The dialog of Android 5 and 6.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked to Android 6 for the click alone, so the screen builds its older
        // spinner dialog; finally restores the real level so later code sees it even if the click
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            fragment.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hour and AM/PM spinners, read together, give "12 PM" for a stored 12:30.
        assertEquals("12 PM", ((Spinner) dialog.findViewById(R.id.kquittesNombr)).getSelectedItem() + " "
                + ((Spinner) dialog.findViewById(R.id.nterritApproc)).getSelectedItem());
        // Confirming unchanged spinners must write back "12:30", not 0:30 or 24:30.
        dialog.findViewById(R.id.lpreveObeiss).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("12:30", defaultPrefs.getString("verTime", null));
    }

    @Test
    public void homeSchedulesTheDailyVerseWhoseNotificationOpensIt() throws Exception {
        // Ref=Splash makes home behave as if opened from the splash, which arms the daily-verse
        // alarm and sets isAlarm to 1.
        Robolectric.buildActivity(CeluiciRwbat.class, new Intent(app, CeluiciRwbat.class).putExtra("Ref", "Splash")).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, appPrefs.getInt("isAlarm", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The alarm goes off.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        List<String> daily = AppHelper.INSTANCE.getDailyVerseData(app);
        // The stored daily verse has eight elements: index 1 is the text, 2 the book number, 3 the
        // book name, 4 the verse and 5 the chapter.
        assertEquals(8, daily.size());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(3010);
        assertEquals(daily.get(1), shadowOf(notification).getContentText().toString());
        // The title is book name, chapter and verse, so elements Exode, 2 and 1 give "Exode 2:1".
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), shadowOf(notification).getContentTitle().toString());

        // Its tap opens the daily verse, whose verse opens the reader that clears the notification.
        notification.contentIntent.send();
        Intent open = nextStarted();
        assertEquals(TaposacBaals.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getStringExtra("from"));
        assertEquals(daily.get(1), open.getStringExtra("v_text"));
        // The screen opened by the notification is built from that intent and idled so its content
        // loads.
        TaposacBaals card = Robolectric.buildActivity(TaposacBaals.class, open).setup().get();
        shadowOf(getMainLooper()).idle();
        card.findViewById(R.id.uegareeQuicon).performClick();
        Intent reader = nextStarted();
        // The reader intent marks Daily=1 and passes the book and verse parsed from the stored
        // strings.
        assertEquals(1, reader.getIntExtra("Daily", 0));
        assertEquals(Integer.parseInt(daily.get(2)), reader.getIntExtra("Book", 0));
        assertEquals(Integer.parseInt(daily.get(4)), reader.getIntExtra("Ver", 0));
        Robolectric.buildActivity(CouvrPhilos.class, reader).setup();
        shadowOf(getMainLooper()).idle();
        // Opening the reader with Daily set cancels notification 3010.
        assertNull(shadowOf(manager).getNotification(3010));
    }

    @Test
    public void nightSwitchFollowsAndSetsTheStoredMode() {
        // A modType of 2 shows the night switch as checked; turning it off stores 1 and applies
        // MODE_NIGHT_NO at once.
        appPrefs.edit().putInt("modType", 2).commit();
        SettingsFragment fragment = openSettings();
        TwoStatePreference night = fragment.findPreference("pref_night_mode");
        assertTrue(night.isChecked());
        toggle(fragment, "pref_night_mode");
        assertEquals(1, appPrefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheToolbarService() {
        SettingsFragment fragment = openSettings();
        // The switch starts off, so the first click turns it on, starts ArrivaEsdra and stores
        // toolbar_mode 1; the second stops the service and stores 2.
        toggle(fragment, "pref_toolbar");
        assertEquals(ArrivaEsdra.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, appPrefs.getInt("toolbar_mode", 0));
        toggle(fragment, "pref_toolbar");
        assertEquals(ArrivaEsdra.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, appPrefs.getInt("toolbar_mode", 0));
    }

    @Test
    public void speechListsComeFromTheEngineAndAreStored() {
        // The shadow engine reports only the languages and voices added here: French is available,
        // and one French and one US voice are installed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-frc-local", Locale.FRANCE, Voice.QUALITY_HIGH,
                Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, Voice.QUALITY_HIGH,
                Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        SettingsFragment fragment = openSettings();
        // The shadow never calls onInit on its own, so the test reports success to the engine the
        // fragment created.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference language = fragment.findPreference("pref_audio_lang");
        assertTrue(language.isSelectable());
        assertTrue(Arrays.asList(language.getEntryValues()).contains("fr_FR"));
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        // Of the two voices, only the fr_FR one is listed.
        assertEquals(1, voices.getEntries().length);
        // The label is the locale followed by the last two parts of the voice name, with the first
        // capitalised.
        assertEquals("fr_FR (Frc local)", voices.getEntries()[0]);
        // The value packs name, locale, quality (QUALITY_HIGH is 400), latency (LATENCY_NORMAL is
        // 300), network need and features, separated by semicolons.
        assertEquals("fr-fr-x-frc-local;fr_FR;400;300;false;[]", voices.getEntryValues()[0]);

        language.setValue("fr_FR");
        voices.setValue(voices.getEntryValues()[0].toString());
        assertEquals("fr_FR", defaultPrefs.getString("pref_audio_lang", null));
        assertEquals("fr-fr-x-frc-local;fr_FR;400;300;false;[]", defaultPrefs.getString("pref_audio_voices", null));
        // Back from another screen, the engine still answers for a newly chosen language.
        controller.pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void permissionSwitchesAskAndADenialTurnsThemOff() {
        // A resolvable vendor protection screen makes the autostart switch show and gives it a
        // target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        SettingsFragment fragment = openSettings();

        toggle(fragment, "pref_perm_location");
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answering the permission request with a denial turns the switch off, stores false and
        // shows a toast.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((TwoStatePreference) fragment.findPreference("pref_perm_location")).isChecked());
        assertFalse(defaultPrefs.getBoolean("pref_perm_location", true));
        assertEquals(app.getString(R.string.lvienstPiege), ShadowToast.getTextOfLatestToast());

        toggle(fragment, "pref_perm_overlay");
        // The overlay switch sends the user to the system overlay settings for a result; a cancel
        // is treated as a denial.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(activity).receiveResult(overlay, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(((TwoStatePreference) fragment.findPreference("pref_perm_overlay")).isChecked());
        assertFalse(defaultPrefs.getBoolean("pref_perm_overlay", true));

        // The caller switch hides and shows the phone state and overlay switches.
        toggle(fragment, "pref_caller");
        assertFalse(visible(fragment, "pref_perm_overlay"));
        toggle(fragment, "pref_caller");
        assertTrue(visible(fragment, "pref_perm_state") && visible(fragment, "pref_perm_overlay"));

        toggle(fragment, "pref_perm_autostart");
        // The autostart switch opens the vendor screen and records chinesePermission as 1.
        assertEquals("com.huawei.systemmanager", nextStarted().getComponent().getPackageName());
        assertEquals(1, appPrefs.getInt("chinesePermission", 0));
    }

    @Test
    public void subscribeTextSizeAndMenuReachTheirScreens() {
        SettingsFragment fragment = openSettings();
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(EnversQuapos.class.getName(), nextStarted().getComponent().getClassName());
        // Text size opens a dialog with a seek bar, not a new screen.
        fragment.findPreference("pref_text_size").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_size_bar));

        // The settings and store items are hidden on the settings screen itself.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_store).isVisible());
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_home, R.id.menu_ads};
        Class<?>[] screens = {FondeesVerront.class, NotesListActivity.class, ServantRepondr.class,
                CeluiciRwbat.class, EnversQuapos.class};
        // Each item is checked against the screen at the same index, and each start is consumed in
        // turn.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback wraps an email intent in a chooser; its recipient comes from the bahumaPris
        // string.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.bahumaPris), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Home/up finishes the settings activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
