/*
 * Stand-in for the Getui push SDK (see PushManager): the SDK's service that the app subclasses and
 * declares. Here it holds no connection; PushManager delivers to the intent service directly.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
