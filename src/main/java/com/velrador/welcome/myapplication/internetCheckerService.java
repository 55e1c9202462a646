/*
 * Watches network connectivity on a background thread started in onStartCommand, polling
 * ConnectivityManager in a loop until onDestroy clears isLoop. When the state changes it sends a
 * "connectedNetwork" broadcast whose boolean extra "connection" tells receivers whether a network
 * is connected; binding is not offered.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

@SuppressLint("Registered")
public class internetCheckerService extends Service {


    private boolean isLoop = true;
    /**
     * True means a "connected" broadcast is still due, and isDisconnect does the same for
     * "disconnected". Both start true so the first pass reports the current state: polls of up,
     * up, down send one true and then one false.
     */
    private boolean isConnected = true;
    private boolean isDisconnect = true;
    private NetworkInfo networkInfo;

    public internetCheckerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("startCommand", "onStartCommand");
        // Each onStartCommand call starts another thread, and all of them share the same flags.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

                // broadcast only on transitions between connected and disconnected
                while (isLoop) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        isDisconnect = true;
                        if (isConnected) {
                            Intent intent = new Intent("connectedNetwork");
                            intent.putExtra("connection", true);
                            sendBroadcast(intent);
                            isConnected = false;
                        }

                    } else {
                        isConnected = true;
                        if (isDisconnect) {
                            Intent intent = new Intent("connectedNetwork");
                            intent.putExtra("connection", false);
                            sendBroadcast(intent);
                            isDisconnect = false;
                        }

                    }

                }

            }
        }).start();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;


    }

    @Override
    public void onDestroy() {
        // The polling thread sees this on its next loop check and exits after finishing its
        // current pass.
        isLoop = false;
        super.onDestroy();
    }
}
