/*
 * An Android Service that does no work of its own; onBind returns null, so it cannot be bound.
 */
package com.velrador.welcome.myapplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class serviceInBackground extends Service {


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
