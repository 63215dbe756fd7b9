package bible.audio.en.francais.provisipeleri;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that the toolbar service (ArrivaEsdra) stops once it runs in the foreground.
 */
public class EntonneParts extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
