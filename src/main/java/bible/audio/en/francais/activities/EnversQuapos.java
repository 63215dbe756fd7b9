/*
 * Runs the subscription purchase screen on the anjlab BillingProcessor. onCreate creates and
 * initialises the processor, and onBillingInitialized sets purchaseReady, which the buy button
 * needs along with connectivity and billing support before it calls subscribe. A successful
 * purchase stores an encoded record and the isPurchased flag in prefs, registers a token through
 * PareiMagni, and then shows a non-cancellable dialog. That dialog's button schedules PassaRanger
 * through AlarmManager and ends the process. The processor is released and set to null in both
 * onPause and onDestroy.
 */
package bible.audio.en.francais.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.autoritournai.PareiMagni;

import com.anjlab.android.iab.v3.PurchaseInfo;

import com.anjlab.android.iab.v3.BillingProcessor;

public class EnversQuapos extends SplashActivity implements BillingProcessor.IBillingHandler {
    /**
     * Static, so all instances share it; each onCreate sets it from a string resource, and the buy
     * and manage handlers read it.
     */
    private static String subscriptionSku = null;
    /**
     * Set only by onBillingInitialized, so buy clicks before the billing service is ready do
     * nothing.
     */
    private boolean purchaseReady;
    private BillingProcessor billing;
    private int fontSize;
    private String deviceId;
    /**
     * The activity passed to subscribe, and checked for isFinishing before the restart dialog is
     * shown.
     */
    private androidx.appcompat.app.AppCompatActivity hostActivity;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daposa_invoq);
        MpnoxAchev.readerBackPresses = 0;
        if(getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
        hostActivity = EnversQuapos.this;
        appHelper.setupWindow(appContext, EnversQuapos.this.getWindow());
        if (logger != null) logger.logScreen(EnversQuapos.this, "Subscription");
        subscriptionSku = appContext.getResources().getString(R.string.nagirasChevau);
        String googleKey = appContext.getResources().getString(R.string.vbeaucoExerc);
        // A stored purchase disables the buy button; the subscription-management link stays
        // active.
        boolean purchaseDone = prefs.getBoolean("isPurchased", false);
        deviceId = appHelper.getDeviceId(appContext);
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        // removeAds is written as 1 every time this screen is created, whatever the purchase
        // state.
        prefs.edit().putInt("removeAds", 1).apply();
        billing = new BillingProcessor(appContext.getApplicationContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", googleKey, EnversQuapos.this);
        billing.initialize();
        Button buyButton = (Button) findViewById(R.id.buy);
        if (purchaseDone) {
            buyButton.setEnabled(false);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every condition must hold, and billing is null once onPause has run; any failed
                // check makes the click a no-op with no message.
                if (billing!=null && appHelper.isOnline(appContext) && purchaseReady && BillingProcessor.isIabServiceAvailable(appContext.getApplicationContext()) && billing.isSubscriptionUpdateSupported()) {
                    billing.subscribe(hostActivity, subscriptionSku);
                }
            }
        });
        TextView freeTrialText = (TextView) findViewById(R.id.ecesseraExtremi);
        freeTrialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appHelper.isOnline(appContext)) {
                    // Opens the store's subscription management page for this SKU and package, but
                    // only when online.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionSku + "&package=" + appContext.getPackageName())));
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
        // Released and nulled before super, so any later check sees null.
        if (billing != null) { billing.release(); billing = null; }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A null details object returns without storing anything or showing the dialog.
        if (details == null) return;
        long transactionDate = details.purchaseData.purchaseTime.getTime();
        String orderId = details.purchaseData.purchaseToken;
        String purchaseToken = String.valueOf(details.purchaseData.purchaseTime);
        String signature = details.signature;
        String payload = String.valueOf(transactionDate);
        // Fields are joined with "|" in a fixed order: device id, product id, orderId and
        // purchaseToken as assigned above, the purchase time in milliseconds, and the signature.
        // The joined string passes through appHelper.encode before it is saved.
        String purchaseInfo = deviceId + "|" + productId + "|" + orderId + "|" + purchaseToken + "|" + payload + "|" + signature;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("purchaseInfo", appHelper.encode(purchaseInfo));
        editor.putBoolean("isPurchased", true);
        editor.apply();
        // Runs after the editor's apply, so the isPurchased flag is already set in memory when the
        // token is registered and the dialog opens.
        PareiMagni.getInstance().registerToken(EnversQuapos.this);
        if (logger != null) logger.logEvent(appContext, "Subscription", "Result", "Success");
        showRestartDialog();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (logger != null) logger.logEvent(appContext, "Subscription", "Result", "Error: " + error);
        // Every billing error shows the same long toast and logs the error text.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.jobserAnnonce), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {
        purchaseReady = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed and consumed here.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); return true; }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        if (billing != null) { billing.release(); billing = null; }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        String formatting = "1."+fontSize+"f";
        appHelper.applyFontScale(EnversQuapos.this, this.getResources().getConfiguration(), Float.parseFloat(formatting));
        // ExtraData is cleared to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Asks the user to restart, then schedules a relaunch and exits the process
    private void showRestartDialog() {
        // Built on appContext and shown only while hostActivity exists and is not finishing;
        // otherwise the purchase is saved without a restart prompt.
        Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout view = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.montaie_mourron, null);
        Button restartButton = view.findViewById(R.id.ocraindChange);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent mStartActivity = new Intent(EnversQuapos.this, PassaRanger.class);
                PendingIntent mPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE
                    // is added there; FLAG_CANCEL_CURRENT replaces any earlier pending intent with
                    // the same request code.
                    mPendingIntent = PendingIntent.getActivity(EnversQuapos.this, 3432456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    mPendingIntent = PendingIntent.getActivity(EnversQuapos.this, 3432456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The relaunch fires about 100 ms later on the RTC clock, which does not wake the
                // device; System.exit then kills the process, so the restart relies on this alarm
                // having been set.
                if (mgr != null) mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        });
        dialog.setContentView(view);
        // Non-cancellable, so the restart button is the only way to leave the dialog.
        dialog.setCancelable(false);
        if (hostActivity != null && !hostActivity.isFinishing()) { dialog.show(); }
    }
}
