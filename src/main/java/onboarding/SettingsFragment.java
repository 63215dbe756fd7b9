/*
 * Builds the app's settings screen from a preference XML and adapts it to the API level and to
 * flags kept in the helper's preference store. onAttach caches the context and activity.
 * onCreatePreferences then loads the screen, hides switches that do not apply, wires click
 * handlers and starts a TextToSpeech engine whose onInit callback fills the language and voice
 * lists. After that, onSharedPreferenceChanged dispatches on the changed key to request
 * permissions, start or stop the toolbar service, flip night mode, rebuild voices or reschedule
 * the verse alarm. Permission results come back through EasyPermissions keyed by request codes 25
 * and 35, and the teardown callbacks dismiss open dialogs and stop the speech engine.
 */
package onboarding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.ArrivaEsdra;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import androidx.appcompat.app.AppCompatDelegate;
import bible.audio.en.francais.dialogs.TextSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

/**
 * Acts as its own listener for four callback sources: preference changes, the platform time
 * picker, TextToSpeech initialisation and EasyPermissions results, so each handler reads the same
 * cached fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Shared helper singleton that reads the app's own settings store, schedules alarms and builds
     * permission requests; it is used throughout instead of local logic.
     */
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Becomes true once any autostart intent resolves to an activity; it stays true and decides
     * whether the autostart switch is shown.
     */
    private boolean hasAutostartApp = false;
    /**
     * Legacy spinner-based time dialog, kept in a field so onDestroy can dismiss it if it is still
     * open.
     */
    private Dialog customTimeDialog;
    /**
     * Platform time picker used from API 24 up, kept for the same dismissal in onDestroy.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * List preferences looked up once in onCreatePreferences and reused later by the TTS
     * callbacks, the time picker and the change handler.
     */
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference voicesPref;
    /**
     * Created in onCreatePreferences, stopped in onPause and shut down by the teardown callbacks;
     * the populate methods treat null as "no engine".
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach, replaced by the application context in onCreatePreferences if still null,
     * and cleared in onDetach.
     */
    private Context context;
    private Activity activity;
    /**
     * Verse alarm time as an "hours:minutes" string, shared by the time picker and the
     * daily-verses branch of the change handler.
     */
    private String verseTime;
    /**
     * Cached copy of the "modType" setting; 2 means night mode is on, and any other value is
     * handled as off.
     */
    private int nightModeType;
    private boolean textSizePending;
    /**
     * Default SharedPreferences from the framework PreferenceManager, distinct from the helper's
     * settings store; the permission switches are written back through it when a request fails.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Permission switches; their visibility is decided in onCreatePreferences and later by the
     * pref_caller change.
     */
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    /**
     * Both bounds are inclusive, so isSdkInRange(21, 22) is true on API 21 and on API 22.
     */
    private static boolean isSdkInRange(final int minSdk, final int maxSdk) {
        return android.os.Build.VERSION.SDK_INT >= minSdk && android.os.Build.VERSION.SDK_INT <= maxSdk;
    }

    /**
     * True only on API 21 and 22; the time picker adds API 23 to this with a separate check.
     */
    private static boolean isLegacyLollipop() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Runs after onAttach, so context is normally already cached. It reads stored flags first,
     * then hides preferences, then creates the TTS engine and registers the listener and click
     * handlers; the permission category check at the end depends on the visibility set above it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int prefsResource;
        SharedPreferences settings;

        // si version android >= LOLLIPOP
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // charge les préférences à partir du fichier XML d'origine
            prefsResource = R.xml.pref;
        } else {
            // The two XML files declare the toolbar, caller and night switches with different
            // widget types, which is why the branches below look them up as SwitchPreference or
            // CheckBoxPreference.
            prefsResource = R.xml.pref_low;
        }

        // active le menu d'options
        setHasOptionsMenu(true);

        // charge les préférences depuis le XML
        addPreferencesFromResource(prefsResource);

        // Falls back to the application context when onAttach has not cached one.
        if(context == null) {
            context = MpnoxAchev.getAppContext();
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // Window setup is skipped when the fragment has no activity or window yet.
            appHelper.setupWindow(context, getActivity().getWindow());
        }

        // The helper's settings store holds the integer flags read here, whereas sharedPrefs is
        // the framework default store backing the preference widgets.
        settings = appHelper.getPreferences(context);
        // Defaults to 1, so an unset value counts as night mode off.
        nightModeType  = settings.getInt("modType", 1);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallbacks are string resources parsed as int, so each of these resources must hold a
        // plain integer or Integer.parseInt throws.
        int fontSize = settings.getInt("fontSize", Integer.parseInt(context.getString(R.string.jpoissTrenten)));
        int permissionState = settings.getInt("state", Integer.parseInt(context.getString(R.string.uroyaleAccou)));
        int locationState = settings.getInt("find", Integer.parseInt(context.getString(R.string.gserezVictime)));

        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        SwitchPreference autostartPref = findPreference("pref_perm_autostart");

        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        voicesPref = findPreference("pref_audio_voices");

        // Taille de police dans l'application
        String fontSizeString = "1." + fontSize + "f";
        // Float.parseFloat accepts the trailing "f" suffix, so a stored fontSize of 2 gives "1.2f"
        // and the scale 1.2, while 15 gives "1.15f" and 1.15.
        Float fontSizeFloat = Float.parseFloat(fontSizeString);
        appHelper.applyFontScale(context, this.getResources().getConfiguration(), fontSizeFloat);

        if(statePref != null) {
            // The phone state switch starts hidden on every API level; only a later change of
            // pref_caller can show it again.
            statePref.setVisible(false);
        }

        // si version android >= LOLLIPOP
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SwitchPreference tools = findPreference("pref_toolbar");
            SwitchPreference caller = findPreference("pref_caller");
            SwitchPreference night = findPreference("pref_night_mode");

            // si la barre de tâches est désactivée dans les settings
            if(tools != null) {
                // The toolbar switch is hidden when the stored toolbar flag is 0 or when the
                // helper reports the option as hidden.
                int toolbarPref = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.pqgombMaposon)));
                if (toolbarPref == 0 || appHelper.isToolbarOptionHidden(context)) {
                    tools.setVisible(false);
                }
            }
            // si l'état est désactivé dans les settings
            if (permissionState == 0) {
                if(caller!= null) {
                    caller.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            // The switch is checked only for mode 2; every other stored value shows it unchecked.
            if (nightModeType == 2) {
                if (night != null) {
                    night.setChecked(true);
                }
            } else {
                if (night != null) {
                    night.setChecked(false);
                }
            }

        } else {
            // Same rules as the branch above, applied to the checkbox widgets from the
            // pre-Lollipop XML.
            CheckBoxPreference tools = findPreference("pref_toolbar");
            CheckBoxPreference caller = findPreference("pref_caller");
            CheckBoxPreference night = findPreference("pref_night_mode");

            // si la barre de tâches est désactivée dans les settings
            if(tools != null) {
                int toolbarPref = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.pqgombMaposon)));
                if (toolbarPref == 0 || appHelper.isToolbarOptionHidden(context)) {
                    tools.setVisible(false);
                }
            }
            // si l'état est désactivé dans les settings

            if (permissionState == 0) {
                if(caller != null) {
                    caller.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            if (nightModeType == 2) {
                if (night != null) {
                    night.setChecked(true);
                }
            } else {
                if (night != null) {
                    night.setChecked(false);
                }
            }
        }

        // Runtime permissions exist only from API 23, so below it all four permission switches and
        // their whole category are hidden.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autostartPref != null) {
                autostartPref.setVisible(false);
            }

            PreferenceCategory pref_permissions = findPreference("pref_permissions");
            if(pref_permissions != null) {
                pref_permissions.setVisible(false);
            }

        } else {
            // On API 23 and up the location switch is hidden only when the stored "find" flag is
            // 0.
            if(locationState == 0) {
                locationPref.setVisible(false);
            }
        }

        // Stops at the first intent that resolves to an activity; one match is enough to show the
        // autostart switch.
        for (Intent intent : appHelper.autostartIntents) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                hasAutostartApp = true;
                break;
            }
        }
        if (autostartPref != null) {
            autostartPref.setVisible(hasAutostartApp);
        }

        // Construction is asynchronous; onInit runs later and only then are the language and voice
        // lists filled.
        tts = new TextToSpeech(MpnoxAchev.getAppContext(), this, "com.google.android.tts");

        // Uses the activity cached in onAttach for the screen log.
        analytics.logScreen(activity, "Settings");

        // Registered here at creation; onResume and onPause also register and unregister through
        // the preference screen's own SharedPreferences.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // ouvre le sélecteur de l'heure des versets
        Preference sub_expday = findPreference("btnDateFilter");
        // Returning false from this click listener lets the preference continue its own click
        // handling after the time picker opens.
        if (sub_expday != null) {
            sub_expday.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // lorsque la préférence est cliquée
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePickerDialog();
                    return false;
                }
            });
        }

        // ouvre l'écran d'abonnement
        Preference subscribe = findPreference("pref_subscribe");
        // Logs the click, then opens the subscription screen from the cached activity.
        if (subscribe != null) {
            subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent search = new Intent(activity, EnversQuapos.class);
                    SettingsFragment.this.startActivity(search);
                    return true;
                }
            });
        }
        // quand le fontSize est cliqué
        Preference fontSizePreference = findPreference("pref_text_size");
        if(fontSizePreference != null) {
            fontSizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // ouvre le dialogue de la taille du texte
                    TextSizeDialog.INSTANCE.show(context, 1,1,1,1, "", 7);
                    // Marks that the dialog was shown, so that onStop and onDestroy dismiss it.
                    textSizePending = true;
                    return true;
                }
            });
        }

        // The category is hidden only when all four switches exist and are all hidden; if any
        // lookup returned null, the category stays visible.
        if (statePref != null && !statePref.isVisible()
            && autostartPref != null && !autostartPref.isVisible()
            && locationPref != null && !locationPref.isVisible()
            && overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory pref_permissions = findPreference("pref_permissions");
            if(pref_permissions != null) {
                pref_permissions.setVisible(false);
            }
        }
    }

    /**
     * Accepts null; stop interrupts any current speech before shutdown releases the engine.
     */
    private void stopTts(TextToSpeech textToSpeech) {
        if (textToSpeech != null) {
            // interrompt le texte to speech
            textToSpeech.stop();
            // vide les resources du text to speech
            textToSpeech.shutdown();
        }
    }

    /**
     * Keeps every device locale the engine reports as at least language-available, labels it by
     * its display name with the first letter upper-cased, sorts by label and fills the language
     * list.
     */
    private void populateLanguageList() {
        List<LocaleItem> locales = new ArrayList<>();
        String langCode;
        String langLabel;

        // retourne un tableau avec les locales disponibles
        Locale[] locale = Locale.getAvailableLocales();
        for (Locale loc : locale) {
            try {
                if (tts != null) {
                    // ajoute le label dans le preference set qui prend en charge la langue actuelle
                    if (tts.isLanguageAvailable(loc) >= TextToSpeech.LANG_AVAILABLE) {
                        langCode = loc.toString();
                        // For a locale whose display name is "français (Canada)" the label becomes
                        // "Français (Canada)", while the stored value is loc.toString(), such as
                        // "fr_CA".
                        langLabel = loc.getDisplayName().substring(0, 1).toUpperCase() + loc.getDisplayName().substring(1);
                        locales.add(new LocaleItem(langCode, langLabel));
                    }
                }
            } catch (MissingResourceException err) {
                // ignore les locales sans données
                continue;
            }
        }

        // trie la liste et remplit le preference set
        Collections.sort(locales, LocaleItem.BY_LABEL);
        int numLocales = locales.size();
        CharSequence[] entries = new CharSequence[numLocales];
        CharSequence[] entryValues = new CharSequence[locales.size()];

        for (int i = 0; i < numLocales; i += 1) {
            entries[i] = locales.get(i).label;
            entryValues[i] = locales.get(i).tag;
        }

        // With no supported locale found, the preference keeps whatever entries and selectability
        // the XML gave it.
        if (numLocales > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setSelectable(true);
        }

        // Only when no language was ever stored does it set the resource default; a stored choice
        // is left alone.
        String audioLanguage = sharedPrefs.getString("pref_audio_lang", null);

        if (audioLanguage == null) {
            String lang = getString(R.string.bvemzsCellule);
            audioLangPref.setValue(lang);
        }
    }

    /**
     * Lists the engine's voices whose locale starts with the chosen language, each saved with a
     * composite value, and turns each voice name into a readable label. Without an engine or below
     * API 21 the voice preference is hidden.
     */
    private void populateVoiceList() {
        if (tts != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String language;
            Intent installIntent;
            List<LocaleItem> voicesList = new ArrayList<>();

            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // The stored language is read again for every voice; a value like "fr_FR"
                        // is cut to "fr", so voices of every French region match by prefix below.
                        language = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.bvemzsCellule));
                        if (language.contains("_")) {
                            language = language.split("_")[0];
                        }
                        if (voice.getLocale().toString().startsWith(language)) {
                            // The stored value joins name, locale, quality, latency, network flag
                            // and feature set with ";"; only the voice name is kept as the label.
                            String langTag = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            voicesList.add(new LocaleItem(langTag, voice.getName()));
                        }
                    }
                } else {
                    // crée un intent pour demander à l'application text to speech d'installer les templates de voix
                    installIntent = new Intent();
                    // A null voice set makes it open the engine's install-data screen instead of
                    // listing voices.
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }

            // trie la liste et remplit le preference set
            Collections.sort(voicesList, LocaleItem.BY_LABEL);
            int numVoices = voicesList.size();
            CharSequence[] entries = new CharSequence[numVoices];
            CharSequence[] entryValues = new CharSequence[voicesList.size()];

            // The three rewrites below run in sequence on the same string, so the output of one
            // can be reshaped by the next.
            for (int i = 0; i < numVoices; i += 1) {
                String[] strPart;
                String str = voicesList.get(i).label;
                // For a name such as "fr-FR#female_1-local", the part after "#" becomes "female 1
                // local" and the locale part "fr-FR" gives "fr_FR (" plus the helper's display
                // name of that text plus ")".
                if (str.contains("#")) {
                    strPart = str.split("#");
                    str = strPart[1].replace("_", " ").replace("-", " ");
                    strPart = strPart[0].split("-");
                    str = strPart[0] + "_" + strPart[1].toUpperCase() + " (" + appHelper.toDisplayName(str) + ")";
                }
                // For a name such as "fr-fr-x-abc-local", the part after "-x-" becomes "abc local"
                // and the locale part gives "fr_FR (" plus its display name plus ")".
                if (str.contains("-x-")) {
                    strPart = str.split("-x-");
                    str = strPart[1].replace("-", " ");
                    String[] countryPart = strPart[0].split("-");
                    str = countryPart[0] + "_" + countryPart[1].toUpperCase() + " (" + appHelper.toDisplayName(str) + ")";
                }
                // A remaining two-part name "a-b" becomes "a (" plus display name of "b" plus ")",
                // a three-part "a-b-c" becomes "a_b (…c…)", and other part counts keep the string
                // unchanged.
                if (str.contains("-")) {
                    strPart = str.split("-");
                    if (strPart.length == 2) {
                        str = strPart[0] + " (" + appHelper.toDisplayName(strPart[1]) + ")";
                    } else if (strPart.length == 3) {
                        str = strPart[0] + "_" + strPart[1] + " (" + appHelper.toDisplayName(strPart[2]) + ")";
                    }
                }
                entries[i] = str;
                entryValues[i] = voicesList.get(i).tag;
            }

            // As with languages, an empty voice list leaves the XML entries in place.
            if (numVoices > 0) {
                voicesPref.setEntries(entries);
                voicesPref.setEntryValues(entryValues);
                voicesPref.setSelectable(true);
            }

        } else {
            voicesPref.setVisible(false);
        }
    }

    // crée le menu dans l'activité
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Dividers separate the menu groups declared in the inflated menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.geniss_rentren, menu);
        MenuItem nav_settings = menu.findItem(R.id.menu_settings);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        // masque la boutique et les vidéos si elles sont indisponibles
        if (!appHelper.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }
        // The settings entry is always hidden because this screen is the settings screen.
        nav_settings.setVisible(false);
    }

    // action lors du bouton cliqué dans le menu de l'activité
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menu_choice;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            menu_choice = new Intent(activity, FondeesVerront.class);
        } else if (itemId == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            menu_choice = new Intent(activity, NotesListActivity.class);

        } else if (itemId == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            menu_choice = new Intent(activity, ServantRepondr.class);

        } else if (itemId == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // Builds a send intent with the recipient and a subject that appends the package name,
            // typed "message/rfc822" and shown through a chooser.
            Intent in = new Intent(Intent.ACTION_SEND);
            String emailM = getResources().getString(R.string.bahumaPris);
            String subject = getResources().getString(R.string.idetaiLorucha) + ": " + context.getPackageName();
            in.putExtra(Intent.EXTRA_EMAIL, new String[]{emailM});
            in.putExtra(Intent.EXTRA_SUBJECT, subject);
            in.setType("message/rfc822");
            startActivity(Intent.createChooser(in, getResources().getString(R.string.mtroisiDoit)));
            return true;

        } else if (itemId == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            appHelper.openLink(context, "str");
            return true;
        }
        else if (itemId == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            appHelper.openLink(context, "vid");
            return true;
        }
        else if (itemId == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // When either resource string is empty, the click is consumed and no screen opens.
            if (context.getResources().getString(R.string.nagirasChevau).equals("") || context.getResources().getString(R.string.vbeaucoExerc).equals("")) {
                return true;
            }
            menu_choice = new Intent(activity, EnversQuapos.class);
        }
        else if (itemId == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            menu_choice = new Intent(activity, CeluiciRwbat.class);
        } else if (itemId == android.R.id.home) {
            // The up arrow goes back through the activity and then still lets the superclass
            // handle the item.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Every branch that reaches this line has assigned menu_choice, so the launch always has
        // an intent.
        activity.startActivity(menu_choice);
        return true;
    }

    /**
     * Whatever the request code, on API 23 and up it rechecks overlay permission and turns the
     * overlay setting and switch off if it is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                // désactive le paramètre
                sharedPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.lvienstPiege)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the saved verse time, then shows either a custom spinner dialog in 12-hour form on API
     * 21 to 23 or the platform 24-hour picker on newer versions; both end by scheduling the alarm
     * through the helper.
     */
    private void showTimePickerDialog() {

        // récupère les préférences par défaut
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // prend l'heure enregistrée ou celle par défaut
        verseTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
        // "0:00" counts as no time set and is replaced by the helper's default, as an empty value
        // would be.
        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }
        String[] timeParts = verseTime.split(":");
        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);

        // si version android est lollipop ou marshmallow
        if (isLegacyLollipop() || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String am_pm = "AM";

            // heure
            if (hours >= 12) {
                // 24-hour to 12-hour: 18 becomes 6 with PM, 12 stays 12 with PM, and 0 stays 0
                // with AM, shown as "00".
                if (hours > 12) hours -= 12;
                am_pm = "PM";
            }
            String theHour;
            // Hours and minutes are zero-padded so they match the padded spinner entries selected
            // below.
            if (hours < 10) {
                theHour = "0" + hours;
            } else {
                theHour = String.valueOf(hours);
            }

            // minute
            String theMin;
            if (minutes < 10) {
                theMin = "0" + minutes;
            } else {
                theMin = String.valueOf(minutes);
            }

            // crée un adapter pour le drop-down des heures
            List<String> theHours = new ArrayList<>();
            // Thirteen entries, "00" to "12", covering every value the conversion above can
            // produce.
            for (int i = 0; i <= 12; i++){
                String pick1 = Integer.toString(i);
                if (i < 10) {
                    pick1 = "0"+pick1;
                }
                theHours.add(pick1);
            }
            ArrayAdapter<String> adapterHours = new ArrayAdapter<>(context, R.layout.dukng_saposen, theHours);

            // crée un adapter pour le drop-down des minutes
            List<String> theMinutes = new ArrayList<>();
            // Sixty entries, "00" to "59".
            for (int i = 0; i <= 59; i++){
                String pick2 = Integer.toString(i);
                if (i < 10) {
                    pick2 = "0"+pick2;
                }
                theMinutes.add(pick2);
            }
            ArrayAdapter<String> adapterMinutes = new ArrayAdapter<>(context,  R.layout.dukng_saposen, theMinutes);

            // crée un adapter pour le drop-down AM/PM
            List<String> thePM = new ArrayList<>();
            thePM.add("AM");
            thePM.add("PM");
            ArrayAdapter<String> adapterAmPm = new ArrayAdapter<>(context,  R.layout.dukng_saposen, thePM);

            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bassi_quaposi, null);

            final Spinner spinnHours = layout.findViewById(R.id.kquittesNombr);
            spinnHours.setAdapter(adapterHours);
            final Spinner spinnMin = layout.findViewById(R.id.xfaiteCroya);
            spinnMin.setAdapter(adapterMinutes);
            final Spinner spinnAmPm = layout.findViewById(R.id.nterritApproc);
            spinnAmPm.setAdapter(adapterAmPm);

            // getPosition finds the padded strings built above, so a saved 18:05 preselects "06",
            // "05" and "PM".
            spinnHours.setSelection(adapterHours.getPosition(theHour));
            spinnMin.setSelection(adapterMinutes.getPosition(theMin));
            spinnAmPm.setSelection(adapterAmPm.getPosition(am_pm));

            Button actionCanc = layout.findViewById(R.id.laveugleDiren);
            actionCanc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customTimeDialog.dismiss();
                }
            });

            Button actionSet = layout.findViewById(R.id.lpreveObeiss);
            actionSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String selectedHours = spinnHours.getSelectedItem().toString();
                    int newHours = Integer.parseInt(selectedHours);
                    String selectedAmPm = spinnAmPm.getSelectedItem().toString();
                    // PM adds 12 back below 12, so "06" with PM gives 18 and the alarm time "18:05",
                    // and "12" with PM stays 12. The minute keeps its leading zero here.
                    if (selectedAmPm.equals("PM") && newHours < 12)
                        newHours = newHours + 12;
                    // si l'utilisateur souhaite recevoir des versets tous les jours
                    if (dailyVersesPref.getValue().equals("0")) {
                        // Only values "0" and "1" schedule an alarm here; for any other value the
                        // dialog simply closes.
                        appHelper.scheduleAlarm(1, newHours + ":" + spinnMin.getSelectedItem().toString(), context, "day", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                        // si l'utilisateur souhaite recevoir des versets tous les 7 jours
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.scheduleAlarm(1, newHours + ":" + spinnMin.getSelectedItem().toString(), context, "week", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });

            customTimeDialog.setContentView(layout);
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            // The dialog is shown only while the cached activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        // sinon
        } else {
            // lance le dialog qui sélectionne l'heure
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hours, minutes, true);
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }

        }
    }

    /**
     * The minute is not zero-padded here, so 7:05 is saved as "7:5"; showTimePickerDialog parses
     * that back to 7 and 5 without trouble.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // si l'utilisateur souhaite recevoir des versets tous les jours
        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "vrmfxhatsa.TrentDaposau", 1, "verTime");
            // si l'utilisateur souhaite recevoir des versets tous les 7 jours
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "vrmfxhatsa.TrentDaposau", 1, "verTime");
        }
    }

    // désinscrit l'écouteur des préférences
    @Override
    public void onPause() {
        super.onPause();
        // tts is created only in onCreatePreferences, so it is only stopped here; the teardown
        // methods shut it down.
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            tts.stop();
        }
    }

    // inscrit l'écouteur des préférences
    @Override
    public void onResume() {
        // Registering again on resume pairs with the unregister in onPause.
        super.onResume();
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // textSizePending is set only by the font size click and never cleared. Once that click
        // happens, every later pass through onStop and onDestroy dismisses the dialog.
        if (textSizePending) {
            TextSizeDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Stops and shuts down the engine and drops the cached context, which onCreatePreferences
        // would replace with the application context if it ran again.
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        this.context = null;
    }

    @Override
    public void onDestroy() {
        // Shuts down the engine, closes the text size dialog if it was ever opened and dismisses
        // then cancels whichever time dialog was created.
        stopTts(tts);

        if (textSizePending) {
            TextSizeDialog.INSTANCE.dismiss();
        }
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // arrête le text to speech
        stopTts(tts);
        super.onDestroyView();
    }

    // réagit aux changements du preference set
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        int parsedHour;
        int parsedMin;

        int verse_mode = 0;

        // The helper's store is read from the application context so the writes below do not
        // depend on the fragment's cached context.
        SharedPreferences settings = appHelper.getPreferences(MpnoxAchev.getAppContext());

        if (prefs != null) {
            // si l'utilisateur veut autoriser la localisation
            if (key.equals("pref_perm_location")) {
                // si l'option est activée, demandez l'autorisation
                if (prefs.getBoolean("pref_perm_location", true)) {
                    // Request code 25 must match the location case in onPermissionsDenied and onPermissionsGranted.
                    boolean hasPermissionLocation = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Nothing is requested when the permission is already held.
                    if (!hasPermissionLocation) {
                        // affiche la demande d'autorisation
                        EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    // Turning the switch off only shows a toast; the permission itself stays as it
                    // is.
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.lpharisiLumie)), Toast.LENGTH_LONG).show();
                }
            }

            // si l'utilisateur veut autoriser le téléphone
            if (key.equals("pref_perm_state")) {
                // si l'option est activée, demandez l'autorisation
                if (prefs.getBoolean("pref_perm_state", true)) {
                    // Request code 35 must match the phone state case in onPermissionsDenied and onPermissionsGranted.
                    boolean hasPermissionPhone = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
                    if (!hasPermissionPhone) {
                        // affiche la demande d'autorisation
                        EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.lpharisiLumie)), Toast.LENGTH_LONG).show();
                }
            }
            // si l'utilisateur veut autoriser les fenêtres flottantes
            if (key.equals("pref_perm_overlay")) {
                // Only switching on starts the request; onActivityResult later turns the switch
                // back off if overlays still cannot be drawn.
                if (prefs.getBoolean("pref_perm_overlay", true)) {
                    // utilise un helper pour lancer la demande
                    appHelper.requestOverlayPermission(context, this);
                }
            }
            // Runs on any change of the autostart switch, on or off, launching the first
            // resolvable intent and recording "chinesePermission" as 1.
            if (key.equals("pref_perm_autostart")) {
                for (Intent intent : appHelper.autostartIntents) {
                    ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        startActivity(intent);
                        if (settings != null) {
                            settings.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }
            if (key.equals("pref_toolbar")) {
                // nouvelle valeur pour la toolbar
                boolean toolbarPref = appHelper.isToolbarEnabled(context);
                if (!toolbarPref) {
                    context.stopService(new Intent(context, ArrivaEsdra.class));
                    if (settings != null) {
                        settings.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (settings != null) {
                        settings.edit().putInt("toolbar_mode", 1).apply();
                    }
                    appHelper.startToolbarService(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(toolbarPref));
            }

            // The caller switch drives the visibility of the state and overlay switches, mirroring
            // the permissionState rule in onCreatePreferences.
            if (key.equals("pref_caller")) {
                boolean callerPref = prefs.getBoolean("pref_caller", true);
                if(statePref != null) {
                    statePref.setVisible(callerPref);
                }
                if(overlayPref != null) {
                    overlayPref.setVisible(callerPref);
                }
            }

            if (key.equals("pref_night_mode")) {
                analytics.logEvent(MpnoxAchev.getAppContext(), "Preferences", "Action", "NightMode");
                // The mode is toggled from the cached nightModeType, not from the new switch
                // value, so the field must match the "modType" read in onCreatePreferences. Any value other than 1
                // or 2 is reset to 1.
                if (nightModeType == 2) {
                    nightModeType = 1;
                    if (settings != null) {
                        settings.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (nightModeType == 1) {
                    nightModeType = 2;
                    if (settings != null) {
                        settings.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    nightModeType = 1;
                    if (settings != null) {
                        settings.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            // Copies the list preference's current value under its own key.
            if (key.equals("pref_audio_voices") && voicesPref != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor voiceseditor = prefs.edit();
                voiceseditor.putString("pref_audio_voices", voicesPref.getValue());
                voiceseditor.apply();
            }

            // A new language rebuilds the voice list, since voices are filtered by the stored
            // language.
            if (key.equals("pref_audio_lang")) {
                populateVoiceList();
            }

            // à spécifier si l'utilisateur veut recevoir tous les jours ou tous les 7 jours
            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                // prend l'heure enregistrée ou celle par défaut
                verseTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
                // A stored "07:05" is split into parsedHour 7 and parsedMin 5, so the alarm string
                // built below is "7:5".
                if (verseTime.equals("0:00")) {
                    verseTime = appHelper.getDefaultVerseTime();
                }
                String[] time = verseTime.split(":");
                parsedMin = Integer.parseInt(time[1]);
                parsedHour = Integer.parseInt(time[0]);

                // Maps "0", "1" and "2" to modes 0 to 2; anything else becomes -1.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        verse_mode = 0;
                        break;
                    case "1":
                        verse_mode = 1;
                        break;
                    case "2":
                        verse_mode = 2;
                        break;
                    default:
                        verse_mode = -1;
                        break;
                }
                // Mode 0 schedules a daily alarm, 1 weekly, 2 passes "never" to the helper, and -1
                // matches no case, so nothing is scheduled.
                switch (verse_mode) {
                    case 0:
                        // si l'utilisateur souhaite recevoir des versets tous les jours
                        appHelper.scheduleAlarm(1, parsedHour + ":" + parsedMin, context, "day", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case 1:
                        appHelper.scheduleAlarm(1, parsedHour + ":" + parsedMin, context, "week", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case 2:
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        appHelper.scheduleAlarm(1, parsedHour + ":" + parsedMin, context, "never", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                        break;
                }

            }
        }

    }

    @Override
    public void onInit(int status) {
        // remplit la liste des langues et des voix pour le text to speech
        populateLanguageList();
        populateVoiceList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                sharedPrefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                sharedPrefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
            default:
                break;
        }
        // The toast is shown for every denied request code, including ones not matched above.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.lvienstPiege)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = this.getActivity();
    }

    /**
     * Pairs a stored value with the label shown in a list preference, for both languages and
     * voices.
     */
    static class LocaleItem implements Comparable<LocaleItem> {
        // valeur enregistrée dans le preference set
        private final String tag;
        // fourni à l'utilisateur comme libellé
        private final String label;

        LocaleItem(String tag, String label) {
            this.tag = tag;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        // Compare et classe les locales dans le preference set
        public static Comparator<LocaleItem> BY_LABEL = new Comparator<LocaleItem>() {
            @Override
            public int compare(LocaleItem o1, LocaleItem o2) {
                return o1.getLabel().toUpperCase().compareToIgnoreCase(o2.getLabel().toUpperCase());
            }
        };

        @Override
        public int compareTo(@NonNull LocaleItem another) {
            return 0;
        }
    }
}
