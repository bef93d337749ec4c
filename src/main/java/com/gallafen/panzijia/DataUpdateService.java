/*
 * A started service with no behaviour of its own; onBind returns null, so clients cannot bind to
 * it.
 */
package com.gallafen.panzijia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataUpdateService extends Service {
    public DataUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
