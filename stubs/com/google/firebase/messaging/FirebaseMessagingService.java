// Stand-in for FirebaseMessagingService (com.google.firebase.messaging): a plain Service with the
// two callbacks the app overrides. Without Firebase nothing delivers messages; a caller (e.g. a
// test) calls onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
