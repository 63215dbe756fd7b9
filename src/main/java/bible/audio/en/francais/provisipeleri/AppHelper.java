package bible.audio.en.francais.provisipeleri;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public enum AppHelper {
    INSTANCE;

    // The app's own preferences file; usable before Application.onCreate, since the content
    // provider opens the database first.
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    // The shipped database holds plain text: it is shown as it is.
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

    public boolean isTrackingEnabled(Context context) {
        return true;
    }

    public void updateSession(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("sessionActive", active).apply();
    }

    public void initLibraries(Context context) {
    }

    public void initServices(Context context) {
    }

    public void configure(Context context) {
    }
}
