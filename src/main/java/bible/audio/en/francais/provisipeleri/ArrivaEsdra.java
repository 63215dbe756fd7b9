/*
 * Runs as a foreground service that keeps a notification with six shortcut buttons on screen. Both
 * onCreate and onStartCommand call startNotification, which builds the channel, the custom layout
 * and the notification; the foregroundStarted flag makes later calls return early. Each button
 * sends an intent with its own action to CeluilaBalust, while tapping the notification body opens
 * CeluiciRwbat. The active state is recorded through AppHelper when the notification starts and
 * cleared on destroy or task removal.
 */
package bible.audio.en.francais.provisipeleri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.R;

// Notification service

public class ArrivaEsdra extends Service {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set only after startForeground succeeds, so a failed attempt is retried on the next start
     * command.
     */
    private boolean foregroundStarted = false;
    public String channelId;

    private void startNotification(Context context) {
        if (foregroundStarted) return;

        // The channel id must be set before createNotificationChannel runs, because that method
        // reads it.
        channelId = context.getPackageName() + ".toolbarService";
        createNotificationChannel();

        Intent notificationIntent = new Intent(context, CeluiciRwbat.class);

        RemoteViews remoteViews;
        int layoutId;
        // Android 12 and later gets its own layout; older versions choose between two other
        // layouts depending on whether they are at least Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            layoutId = R.layout.statue_pleine;
        else
            layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.soixant_serva : R.layout.ennemis_solitu;
        remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        Intent bibleIntent = new Intent(this, CeluilaBalust.class);
        Intent favoritesIntent = new Intent(this, CeluilaBalust.class);
        Intent notesIntent = new Intent(this, CeluilaBalust.class);
        Intent dailyIntent = new Intent(this, CeluilaBalust.class);
        Intent randomIntent = new Intent(this, CeluilaBalust.class);
        Intent settingsIntent = new Intent(this, CeluilaBalust.class);

        bibleIntent.setAction("Bible");
        favoritesIntent.setAction("Favorites");
        notesIntent.setAction("Notes");
        dailyIntent.setAction("Daily");
        randomIntent.setAction("Random");
        settingsIntent.setAction("Settings");

        // Android 12 requires every PendingIntent to state its mutability. FLAG_UPDATE_CURRENT
        // lets a later call replace the extras of an existing matching intent.
        final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        // Each button gets its own request code (0 to 5) and its own action, so the six
        // PendingIntents stay distinct.
        remoteViews.setOnClickPendingIntent(R.id.mplutotRetirai, PendingIntent.getService(this, 0, bibleIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.wbanliSmgox, PendingIntent.getService(this, 1, favoritesIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.xkofwiEgmz, PendingIntent.getService(this, 2, notesIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.cuyxcqRelat, PendingIntent.getService(this, 3, dailyIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.rygjmuServait, PendingIntent.getService(this, 4, randomIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.tdtqmDrusill, PendingIntent.getService(this, 5, settingsIntent, flag));

        PendingIntent contentPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE)
                : PendingIntent.getActivity(context, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder = builder.setContentTitle(getResources().getString(R.string.nfoudresMauvais))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentPendingIntent)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(remoteViews)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.nfoudresMauvais)))
                .setContentIntent(contentPendingIntent);

        Notification notification = builder.build();
        // The same views also serve as the expanded layout.
        notification.bigContentView = remoteViews;

        try {
            startForeground(1, notification);
            foregroundStarted = true;
        } catch (Exception ex) {
            analytics.logEvent(context, "Tool service", "User country", "Error: " + ex);
        }
        appHelper.setServiceActive(getApplicationContext(), true);
        // AppHelper is marked active even when startForeground threw, and the EntonneParts service
        // is stopped either way.
        stopService(new Intent(this, EntonneParts.class));
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelName = getPackageName() + ".service";
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notifyMan = getSystemService(NotificationManager.class);
            if (notifyMan != null)
                notifyMan.createNotificationChannel(chan);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setServiceActive(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNotification(this);
        // A null intent means the system restarted the service after killing it. Returning
        // START_NOT_STICKY in that case stops further automatic restarts, while a normal start
        // asks to be restarted.
        return intent == null ? Service.START_NOT_STICKY : Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears both the active flag and the task-removed flag; the
        // notification itself is not touched here.
        appHelper.setServiceActive(getApplicationContext(), false);
        appHelper.setTaskRemoved(getApplicationContext(), false);
    }
}
