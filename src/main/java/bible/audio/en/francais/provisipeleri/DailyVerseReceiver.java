/*
 * Turns one alarm broadcast into a stored daily verse and a notification. The five-item list from
 * getRandomBlessing is read by index: 0 is the verse number, 1 the book id, 2 the chapter, 3 the
 * book name and 4 the text. Those items go out twice, in two different layouts: once as a JSON
 * array in the preferences and once as intent extras for TaposacBaals. Code that reads either
 * layout must keep the same positions and keys. On API 26 and later the notification channel is
 * created before notify, on every broadcast.
 */
package bible.audio.en.francais.provisipeleri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.R;
import bible.audio.en.francais.activities.TaposacBaals;

/**
 * Receives the daily-verse alarm ("vrmfxhatsa.TrentDaposau", set by AppHelper.scheduleAlarm): draws
 * a verse, stores it as the day's verse that AppHelper.getDailyVerseData returns, and posts
 * notification 3010, which opens it as the daily verse (TaposacBaals, as the menus' and the
 * toolbar's "Daily" do); from there the reader opens with Daily = 1, which clears it too.
 */
public class DailyVerseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        // The receiver can run when no screen has opened the database, so it opens it here if
        // needed; an already open database is left as it is.
        if (!database.isOpen()) database.openDatabase();
        // verse number, book id, chapter, book name, text
        ArrayList<String> verse = database.getRandomBlessing();
        // A list with fewer than five items holds no usable verse, so the method returns without
        // storing or notifying, and any verse stored earlier stays in the preferences. Every index
        // read below, up to 4, depends on this guard.
        if (verse.size() < 5) return;

        // The book id is needed as an int both for getChapterCount and for the "b_id" extra; a
        // non-numeric value would throw NumberFormatException and end onReceive before anything is
        // stored.
        int bookId = Integer.parseInt(verse.get(1));
        int chapterCount = database.getChapterCount(bookId);
        int background = AppHelper.INSTANCE.getImageBackground(context);
        // Locale.US keeps the digits of the stored day in ASCII whatever the device language, so
        // the string always has the yyyy-MM-dd form.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONArray daily = new JSONArray();
        // The array order is chapter count, text, book id, book name, verse number, chapter, day
        // and background, all as strings. For example, verse 1 of Exode chapter 2 (book 2, 3
        // chapters, background 4) is stored as "3", text, "2", "Exode", "1", "2", day, "4".
        daily.put(String.valueOf(chapterCount)).put(verse.get(4)).put(verse.get(1)).put(verse.get(3))
                .put(verse.get(0)).put(verse.get(2)).put(day).put(String.valueOf(background));
        // apply() writes asynchronously; a later read from the same SharedPreferences object still
        // sees the new value at once.
        AppHelper.INSTANCE.getPreferences(context).edit().putString("dailyVerse", daily.toString()).apply();

        // These extras carry the same verse as the stored array, with the verse and chapter
        // numbers converted to ints. NEW_TASK is needed because a receiver's context is not an
        // activity; CLEAR_TOP closes anything above a TaposacBaals that is already in the task.
        Intent open = new Intent(context, TaposacBaals.class)
                .putExtra("ChapQuant", chapterCount)
                .putExtra("v_text", verse.get(4))
                .putExtra("b_name", verse.get(3))
                .putExtra("v_number", Integer.parseInt(verse.get(0)))
                .putExtra("c_number", Integer.parseInt(verse.get(2)))
                .putExtra("b_id", bookId)
                .putExtra("imgBg", background)
                .putExtra("from", "daily")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 3010, so a tap always opens the newest verse rather than an older one. FLAG_IMMUTABLE
        // exists only from API 23, hence the version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title reads book, chapter and verse, for example "Exode 2:1" when the list holds 1,
        // 2, 2, Exode.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.trenteq_quelqu)
                .setContentTitle(verse.get(3) + " " + verse.get(2) + ":" + verse.get(0))
                .setContentText(verse.get(4))
                .setStyle(new Notification.BigTextStyle().bigText(verse.get(4)))
                .setContentIntent(PendingIntent.getActivity(context, 3010, open, flags))
                .setAutoCancel(true);
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // change its importance, so calling this on each broadcast is harmless; the channel's
        // visible name is the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = context.getString(R.string.otalmonChasser);
            manager.createNotificationChannel(new NotificationChannel(channel, context.getPackageName(),
                    NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(channel);
        }
        // Reusing id 3010 replaces the previous verse's notification if it is still showing,
        // instead of adding a second one.
        manager.notify(3010, builder.build());
    }
}
