/*
 * Turns an incoming push payload into an action chosen by its title. The action is one of:
 * rescheduling the verse alarm, opening a link, re-running app configuration, or posting a system
 * notification. dispatch loads the default preferences and the notification manager into fields
 * that showNotification later reads, so it must run first. For ordinary messages,
 * fetchImageAndNotify downloads an optional picture with Volley. On success or failure it passes
 * control to showNotification, which builds the notification, creates its channel on Android O and
 * later, and posts it.
 */
package bible.audio.en.francais.autoritournai;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.activities.PassaRanger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public enum NotificationHelper {
    INSTANCE;

    /**
     * Set by dispatch on every call and read by showNotification, possibly after an asynchronous
     * image download.
     */
    private static NotificationManager notificationManager;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Assigned in dispatch. It must be set before showNotification reads the saved verse time.
     */
    private SharedPreferences prefs;

    private void showNotification(
            final Context context,
            String url,
            String title,
            String message,
            String expirationDate,
            Bitmap bitmap
    ) {
        int launcherIcon = R.drawable.ic_launcher;
        int smallIcon = R.drawable.trenteq_quelqu;
        // A single fixed id means each posted notification replaces the previous one instead of
        // stacking.
        int postId = 514730;
        // Android S requires an explicit mutability flag on a PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // Before Lollipop, the launcher icon is used as the small icon as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = launcherIcon;
        }

        Intent intent;
        // A non-empty url opens in whatever app handles it; otherwise the tap opens the
        // PassaRanger activity.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent().setClass(context, PassaRanger.class);
        }

        intent.putExtra("extranptificationmsg", title);

        // Request code 0 combined with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated to the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);

        // The message body is interpreted as HTML before being shown.
        Spanned description = Html.fromHtml(message);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(appIcon)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(description))
                .setContentText(description);

        // A picture replaces the big-text style, since a builder keeps only the last style set.
        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
        }

        // On Android O and later a notification must name a channel. The channel is created here
        // on each post, using the package name as its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannel = context.getResources().getString(R.string.otalmonChasser);

            NotificationChannel mChannel = new NotificationChannel(
                    notificationChannel, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH
            );

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            builder.setChannelId(notificationChannel);
        }

        // "9:99" is the default returned when no verse time has been saved.
        String savedTime = prefs.getString("verTime", "9:99");

        // Posted only if the payload carries a non-empty expiration value or no verse time is
        // saved. For example, a saved verse time of "8:00" with an empty expiration posts nothing.
        if ((expirationDate != null && !expirationDate.equals(""))
                || savedTime.equals("9:99")
        ) {
            notificationManager.notify(postId, builder.build());
        }
    }

    private void fetchImageAndNotify(
            final Context context,
            final String url,
            final String title,
            final String message,
            String expirationDate,
            String imageUrl
    ) {
        if (!imageUrl.equals("")) {
            final String expiration = expirationDate;
            // A maximum width and height of 0 tell Volley to decode at full size. RGB_565 uses two
            // bytes per pixel instead of four.
            Request<Bitmap> imageRequest = new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            showNotification(context, url, title, message, expiration, bitmap);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download still posts the notification, just without a
                            // picture.
                            showNotification(context, url, title, message, expiration, null);
                        }
                    }
            );
            imageRequest.setTag(this);
            // A new request queue is created for each image.
            Volley.newRequestQueue(context).add(imageRequest);
        } else {
            showNotification(context, url, title, message, expirationDate, null);
        }
    }

    public void dispatch(
            Context context,
            String title,
            String content,
            String url,
            String expirationDate,
            String imageUrl
    ) {
        // Refreshed on every call so that showNotification reads current values.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // If the title or content is null, nothing happens at all.
        if (title != null && content != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The title acts as a command; only titles not listed here become visible
            // notifications.
            switch (title) {
                case "ALA":
                    String dailyTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
                    String dailyFreq = prefs.getString("verFreq", "day");

                    // Re-arms the verse alarm from the saved time and frequency. Missing values
                    // fall back to AppHelper's default time and "day".
                    appHelper.scheduleAlarm(
                            1,
                            dailyTime,
                            context,
                            dailyFreq,
                            "vrmfxhatsa.TrentDaposau",
                            AlarmManager.RTC,
                            "verTime"
                    );
                    break;
                case "WEB":
                    // WEB starts a view intent directly, while URI delegates to AppHelper.openUrl;
                    // both run only if notifications are allowed.
                    if (appHelper.canShowNotifications(context)) {
                        logger.logEvent(context, "Notification", "Received", title + " : " + url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The context here may not be an activity, so a new task is needed to
                        // start one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                case "URI":
                    if (appHelper.canShowNotifications(context)) {
                        logger.logEvent(context, "Notification", "Received", title + " : " + url);
                        appHelper.openUrl(context, url);
                    }
                    break;
                case "FOR":
                    appHelper.configure(MpnoxAchev.getAppContext());
                    break;
                default:
                    logger.logEvent(context, "Notification", "Received", title);
                    fetchImageAndNotify(context, url, title, content, expirationDate, imageUrl);
                    break;
            }
        }
    }
}
