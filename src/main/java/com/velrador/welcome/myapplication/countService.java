/*
 * Runs as a started service with two background jobs. A "notice" start launches one thread that,
 * every 8 seconds, asks the server for new notices and pending requests for a user when a network
 * is connected. Each non-empty reply raises a system notification, broadcasts the items inside the
 * app and adds their count through linksAddress. A "liked_on_server_when_offline" start waits 3.5
 * seconds, reads the likes stored in SQLite and uploads them, then stops the service by that start
 * id unless polling is on. The pollingNotices flag links the jobs: onDestroy clears it to end the
 * loop, and both likes stop paths check it first.
 */
package com.velrador.welcome.myapplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class countService extends Service {
    
    public countService() {
    }

    /**
     * Reused buffer for both broadcasts; it is cleared and refilled before each one and replaced
     * on every start command.
     */
    private ArrayList<noticeBeanClass> arrayList;
    /**
     * Start id of the latest offline-likes start, used with stopSelf(int) so the service stops
     * only if no newer start has arrived since.
     */
    private int start_id_likes_offline;
    /**
     * True while the notice poller runs; the poll loop and both likes stop paths read it, and
     * onDestroy clears it.
     */
    private boolean pollingNotices;


    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // Each start replaces the list, including starts that only carry the likes flag.
        arrayList = new ArrayList<>();

        // A repeated notice start keeps the poller already running, so there is only one.
        if (!pollingNotices && intent != null && intent.getStringExtra("notice") != null &&
                intent.getStringExtra("notice").equalsIgnoreCase("notice")) {
            // A missing user_id extra gives 0, which is still polled.
            final int user_id =  intent.getIntExtra("user_id",0);
            pollingNotices = true;
            // Notification channels exist only from Android O; the builders below use the same
            // "40056" id, which NotificationCompat ignores on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("40056", "notices", NotificationManager.IMPORTANCE_HIGH));

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Loops until onDestroy clears the flag; each pass fires both fetches
                    // asynchronously and does not wait for their replies before sleeping.
                    while (pollingNotices){
                        NetworkInfo networkInfo = linksAddress.networkInfo(countService.this);

                        if (networkInfo != null && networkInfo.isConnected()) {
                            fetch_notice_with_single_user_id(user_id);
                            fetch_request_with_single_user_id(user_id);
                        }

                        try {
                            // Fixed 8-second gap between passes; without a network a pass only
                            // sleeps.
                            Thread.sleep(8000);

                        } catch (InterruptedException e) {
                            // An interrupt only ends the current sleep; the loop goes on while the
                            // flag is set.
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

        }

        // A START_STICKY restart can call onStartCommand with a null intent, so both jobs check
        // for it; such a start runs neither job.
        if (intent != null && intent.getStringExtra("liked_on_server_when_offline") != null &&
                intent.getStringExtra("liked_on_server_when_offline")
                        .equalsIgnoreCase("liked_on_server_when_offline")) {

            // Kept in a field because the callback in liked_on_server needs it; a later likes
            // start overwrites it.
            start_id_likes_offline = startId;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Waits 3.5 seconds before reading the database and checking the network.
                        Thread.sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sqliteManager sm = new sqliteManager(countService.this);
                    // The stored likes come back as a list of JSON objects and are uploaded as one
                    // batch.
                    ArrayList<JSONObject> allLikes = sm.getAllLikes();
                    sm.close();
                    NetworkInfo networkInfo = linksAddress.networkInfo(countService.this);

                    if (networkInfo != null && networkInfo.isConnected()) {
                        liked_on_server(allLikes);
                    }else{
                        // Offline: stops (unless it polls for notices), and the likes stay in the
                        // database for a later start.
                        if (!pollingNotices) countService.this.stopSelf(start_id_likes_offline);
                        allLikes.clear();
                    }
                }
            }).start();
        }


        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Uploads every stored offline like in one call. Any 2xx with a body deletes all stored
     * offline likes and stops the service, unless it polls for notices. On failure the rows stay
     * and the service keeps running.
     */
    private void liked_on_server(ArrayList<JSONObject> likes){

        // Builds the API from the shared Retrofit instance on each call.
        Retrofit retrofit = serviceGenerator.getRetrofit();
        serviceApi serviceApi = retrofit.create(serviceApi.class);
        serviceApi.likes_offline_magic(likes).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                if (response.isSuccessful() && response.body() != null) {

                    sqliteManager sm = new sqliteManager(countService.this);
                    sm.delete_all_query_likes_offline();
                    sm.close();

                    if (!pollingNotices) countService.this.stopSelf(start_id_likes_offline);

                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

            }
        });
    }



    private void fetch_notice_with_single_user_id(int user_id) {

        Map<String, String> map = new HashMap<>();
        // The user id is sent as the value of a key that names the query.
        map.put("fetch_notice_with_single_user_id", String.valueOf(user_id));


        Retrofit retrofit = serviceGenerator.getRetrofit();
        final serviceApi serviceApi = retrofit.create(serviceApi.class);

        serviceApi.countingNotification(map).enqueue(new Callback<List<noticeBeanClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<noticeBeanClass>> call,
                                   @NonNull Response<List<noticeBeanClass>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    List<noticeBeanClass> notices = response.body();

                        // An empty list means no new notices and leaves the notification,
                        // broadcast and count untouched.
                        if (notices.size() > 0) {

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(countService.this, "40056")
                                            .setSmallIcon(R.drawable.launcher_png)
                                            .setContentTitle("pixster")
                                            .setContentText(notices.size() + " new notiication")
                                            .setAutoCancel(true)
                                            .setSound(Uri.parse
                                                    ("android.resource://" + getPackageName() + "/" + R.raw.notification_sound))
                                            .setColor(Color.RED)
                                            .setPriority(Notification.PRIORITY_HIGH);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (mNotificationManager != null) {
                                // Both fetches post under id 1001, so a request notification
                                // replaces a notice notification still shown, and vice versa.
                                mNotificationManager.notify(1001, mBuilder.build());
                            }

                            // The items are copied into the ArrayList field because
                            // putParcelableArrayListExtra takes an ArrayList of Parcelable items.
                            arrayList.clear();
                            arrayList.addAll(notices);
                            Intent intent = new Intent("count_notice");
                            // setPackage limits delivery to receivers in this app.
                            intent.setPackage(getPackageName());
                            intent.putParcelableArrayListExtra("newNotice",arrayList);
                            sendBroadcast(intent);

                            // Adds this batch's size to the count kept through linksAddress.
                            linksAddress.add_counting_on_shared(countService.this,notices.size());
                        }

                }

            }

            @Override
            public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
            }
        });
    }

    private void fetch_request_with_single_user_id(int user_id) {

        Retrofit retrofit = serviceGenerator.getRetrofit();
        final serviceApi serviceApi = retrofit.create(serviceApi.class);

        Map<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(user_id));
        // Sends user_id twice: under "user_id" and as the value of the query-named key.
        map.put("fetch_pending_request_with_single_user_id",String.valueOf(user_id));

        serviceApi.countingRequest(map).enqueue(new Callback<List<noticeBeanClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<noticeBeanClass>> call,
                                   @NonNull Response<List<noticeBeanClass>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    List<noticeBeanClass> requests = response.body();

                    if (requests.size() > 0) {

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(countService.this, "40056")
                                        .setSmallIcon(R.drawable.launcher_png)
                                        .setContentTitle("pixster")
                                        .setContentText(requests.size() + " new Request")
                                        .setAutoCancel(true)
                                        .setSound(Uri.parse
                                                ("android.resource://" + getPackageName() + "/" + R.raw.notification_sound))
                                        .setColor(Color.RED)
                                        .setPriority(Notification.PRIORITY_HIGH);
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(1001, mBuilder.build());
                        }

                        arrayList.clear();
                        arrayList.addAll(requests);
                        // Same flow as for notices but with the "count_request" action and the
                        // "newRequest" extra, so receivers can tell the two apart.
                        Intent intent = new Intent("count_request");
                        intent.setPackage(getPackageName());
                        intent.putParcelableArrayListExtra("newRequest",arrayList);
                        sendBroadcast(intent);

                        linksAddress.add_counting_on_shared(countService.this,requests.size());

                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Clearing the flag lets the polling thread leave its loop after its current sleep.
     */
    @Override
    public void onDestroy() {
        pollingNotices = false;
        stopSelf();
        super.onDestroy();
    }


}
