/*
 * Opens the settings screen from a notification: it applies the saved night mode, logs the launch
 * and starts MilieuDeser without keeping it in history.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.Intent;
import android.os.Bundle;

import bible.audio.en.francais.SplashActivity;

public class JoyeuseTrente extends SplashActivity {
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored modType goes straight to setDefaultNightMode; the default of 1 is
        // MODE_NIGHT_NO.
        modType = prefs.getInt("modType", 1);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent settingsIntent = new Intent(this, MilieuDeser.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
    }
}
