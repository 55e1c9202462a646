/*
 * Runs as a started service that uploads profile edits: the intent's string map becomes text
 * parts, optional profile and cover image paths become file parts, and a single Retrofit call
 * sends them. The work runs on a new thread that first moves the service to the foreground with an
 * "upload is continuing" notification, using a notification channel on Android O and later. When
 * the server answers with a body, a broadcast named update_data_urgent carries the original map
 * and the returned picture values. Success, an error response and a failed call all end with
 * stopForeground and stopSelf.
 */
package com.velrador.welcome.myapplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class updateServices extends Service {

    private List<MultipartBody.Part> listOfMultipart;
    private NotificationCompat.Builder notificationCompat;
    private NotificationManager manager;

    public updateServices() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent, so there is nothing to upload.
        if(intent==null){
            stopSelf();
            return START_NOT_STICKY;
        }
        // The extra must be a HashMap; any other Serializable type makes this cast throw
        // ClassCastException.
        final HashMap<String,String> sendStringMap=(HashMap<String, String>)
                intent.getSerializableExtra("sendStringMap");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On Android O and later a notification channel must exist before startForeground,
                // so the two paths differ.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startMyOwnForeground();
                else startPreOreo();
                // Eight text fields are copied from the map under the same key names.
                Map<String,RequestBody> map=new HashMap<>();
                map.put("name", stringPart(sendStringMap.get("name")));
                map.put("username", stringPart(sendStringMap.get("username")));
                map.put("website", stringPart( sendStringMap.get("website")));
                map.put("bio", stringPart(sendStringMap.get("bio")));
                map.put("gender", stringPart(sendStringMap.get("gender")));
                map.put("knowAboutIt",stringPart(sendStringMap.get("knowAboutIt")));
                map.put("user_id", stringPart(sendStringMap.get("user_id")));
                map.put("gender_friend_value",stringPart(sendStringMap.get("gender_friend_value")));

                String profile_string_url=sendStringMap.get("profile_string_url");
                String cover_string_url=sendStringMap.get("cover_string_url");
                listOfMultipart=new ArrayList<>();
                Log.i("gender",sendStringMap.get("gender"));

                // A file part is added only for a non-empty path. Both images go under the part
                // name attachment[], profile first, with their names sent separately as
                // profile_name and cover_name.
                if(profile_string_url!=null&&!profile_string_url.equalsIgnoreCase("")) {
                    listOfMultipart.add(prepareFilePart(profile_string_url));
                    // file name sent along with the upload
                    File file=new File(profile_string_url);
                    map.put("profile_name",stringPart(file.getName()));
                }

                if(cover_string_url!=null&&!cover_string_url.equalsIgnoreCase("")) {
                    listOfMultipart.add(prepareFilePart(cover_string_url));
                    // file name sent along with the upload
                    File file=new File(cover_string_url);
                    map.put("cover_name",stringPart(file.getName()));
                }

                serviceApi serviceApi=serviceGenerator.getRetrofit().create(serviceApi.class);
                // if profile url is null and cover url is also null then no need to add them
                Call<loginSqliteTable> call1;
                // With no image parts, for example when both paths are empty, the endpoint without
                // images is used.
                if(listOfMultipart.isEmpty())
                    call1=serviceApi.updateInformationWithoutImage(map);
                else
                    call1=serviceApi.updateInformation(map,listOfMultipart);

                call1.enqueue(new Callback<loginSqliteTable>()
                {

                    @Override
                    public void onResponse(@NonNull Call<loginSqliteTable> call, @NonNull final Response<loginSqliteTable> response) {

                        if(response.isSuccessful()&&response.body()!=null)
                        {

                            Toast.makeText(updateServices.this, "uploading complete refresh page to see changes!", Toast.LENGTH_SHORT).show();
                            loginSqliteTable data= response.body();

                            // The broadcast carries the map as sent plus the profile_pic and
                            // cover_pic values from the server's answer.
                            Intent i=new Intent("update_data_urgent");
                            i.putExtra("sendStringMap",sendStringMap);
                            i.putExtra("profile_pic",data.getProfile_pic());
                            i.putExtra("cover_pic",data.getCover_pic());
                            sendBroadcast(i);
                            // Passing true also removes the ongoing notification.
                            stopForeground(true);
                            stopSelf();

                        }
                        else {
                            // An error status or an empty body is only logged before the service
                            // stops.
                            Log.i("errorServerSide", ""+response);
                            stopForeground(true);
                            stopSelf();

                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<loginSqliteTable> call, @NonNull Throwable t) {
                        // Network or conversion failure: a toast is shown and the service stops.
                        Toast.makeText(updateServices.this, "something went wrong", Toast.LENGTH_SHORT).show();
                        stopForeground(true);
                        stopSelf();
                    }
                });
            }
        }).start();

        // Asks the system to recreate the service if it is killed while started; it then comes back
        // with no intent.
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.example.welcome.myapplication";
        String channelName = "My Background Service";
        // IMPORTANCE_LOW keeps the upload notification silent.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        Intent notificationIntent=new Intent(this,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one when the notification is tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,
                notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        manager.createNotificationChannel(chan);

        notificationCompat = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);
        notificationCompat.setOngoing(true)
                .setSmallIcon(R.drawable.launcher_png)
                .setAutoCancel(false).setColor(Color.RED).setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("upload is continuing").setContentIntent(pendingIntent);

        Notification notification= notificationCompat.build();
        notification.flags=Notification.FLAG_NO_CLEAR;
        // Notification id 1001 is used on both paths, so there is only ever one upload
        // notification.
        startForeground(1001, notificationCompat.build());
    }

    private void startPreOreo(){
        Intent notificationIntent=new Intent(this,MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,
                notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // NotificationCompat ignores the channel id below Android O.
        notificationCompat =new NotificationCompat.Builder(this,"M_CH_ID")
                .setSmallIcon(R.drawable.launcher_png)
                .setAutoCancel(false).setColor(Color.RED).setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("upload is continuing").setContentIntent(pendingIntent);

        Notification notification= notificationCompat.build();
        manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags=Notification.FLAG_NO_CLEAR;
        startForeground(1001, notificationCompat.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }


private MultipartBody.Part prepareFilePart(String uri) {
    File file=new File(uri);
    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
    return MultipartBody.Part.createFormData("attachment[]", file.getName(), requestFile);
    }

    @NonNull
    private RequestBody stringPart(String str) {
        // Wraps a plain string as a text/plain multipart body.
        return RequestBody.create(MediaType.parse("text/plain"), str);
    }

}
