package bible.audio.en.francais.provisipeleri;

import android.os.Bundle;

import bible.audio.en.francais.SplashActivity;

import onboarding.SettingsFragment;

// The settings screen: hosts onboarding.SettingsFragment, which also handles the menu and the up button.
public class MilieuDeser extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
