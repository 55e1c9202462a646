package com.velrador.welcome.myapplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Foreground service that uploads the paths from the "song" extra one at a time and shows the
 * count and percent in notification 1001.
 */
public class downloadService extends Service implements ProgressUpdateClass.UploadClassListener {
    private Call<success>call;
    private Thread threadNotice;
    // Written by the upload callbacks on the main thread and polled by the upload loop's thread.
    private volatile boolean readyForNext;
    private volatile int fileIndex,uploadPercent;
    private boolean isError;
    ArrayList<String> arrayList=new ArrayList<>();
    private String lastId="",nameOfMagic="",comment_box="";
    private ArrayList<String>mention,hash_tags;
    private ProgressUpdateClass progressUpdateClass;
    private NotificationCompat.Builder notificationCompat;
    private NotificationManager manager;
    private int user_id;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent, so there is nothing to upload.
        if(intent==null){
            stopSelf();
            return START_NOT_STICKY;
        }
        arrayList=intent.getStringArrayListExtra("song");
        comment_box=intent.getStringExtra("comment_box");
        comment_box =comment_box==null?"":comment_box;
        // When the extra is absent, -1 is sent as the user id.
        user_id=intent.getIntExtra("user_id",-1);
        mention=new ArrayList<>();hash_tags=new ArrayList<>();
        // The upload loop below polls continuously, so it runs on its own thread and not on the
        // main thread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    startMyOwnForeground();
                }else {
                    startPreOreo();
                }
                serviceApi api=serviceGenerator.getRetrofit().create(serviceApi.class);
                // readyForNext is the gate for the loop. A request is built only after a callback has
                // set it back to true, so at most one upload is in flight.
                fileIndex=0;readyForNext=true;

                // upload the files one after another; each response releases the next upload
                while (fileIndex<arrayList.size()){
                    // While the gate is false the loop only spins and waits for the callback.
                    if(readyForNext){
                        readyForNext=false;
                        if(fileIndex!=arrayList.size()){
                            if(fileIndex<arrayList.size()){
                                final File file=new File(arrayList.get(fileIndex));
                                progressUpdateClass=new ProgressUpdateClass(file,downloadService.this);
                                RequestBody userId = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(user_id));
                                // list_id is the zero-based position of the file in the list.
                                RequestBody list_id= RequestBody.create(MediaType.parse("text/plain"),String.valueOf(fileIndex));
                                // lastId and nameOfMagic are empty for the first file. After that
                                // they hold the two parts of the previous response's rename value,
                                // so each upload refers to the one before it.
                                RequestBody last_id= RequestBody.create(MediaType.parse("text/plain"),String.valueOf(lastId));
                                RequestBody name_of_magic= RequestBody.create(MediaType.parse("text/plain"),nameOfMagic);
                                RequestBody comment_box = RequestBody.create(MediaType.parse("text/plain"),downloadService.this.comment_box);
                                RequestBody date_time = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(new Date().getTime()));
                                /**collect mentions and hash tags**/
                                if(fileIndex==0){
                                    // Mentions and hash tags are collected only for the first
                                    // file, and the same lists are then sent with every later
                                    // file. Words are split on single spaces, so "hi @ann #sun"
                                    // gives mention [ann] and hash_tags [sun]. A lone "@" adds an
                                    // empty string.
                                    String[]words=downloadService.this.comment_box.split(" ");
                                    for(String s:words){
                                        if(s!=null&&s.startsWith("@")){
                                            mention.add(s.substring(1));
                                        }
                                    }
                                    for(String s:words){
                                        if(s!=null&&s.startsWith("#")){
                                            hash_tags.add(s.substring(1));
                                        }
                                    }
                                }
                                MultipartBody.Part image=MultipartBody.Part.createFormData("uploaded_files", file.getName(), progressUpdateClass);
                                call=api.uploadedPhoto(image,userId,list_id,last_id,name_of_magic,comment_box,mention,hash_tags,date_time);
                            }else if(fileIndex>=arrayList.size()){
                                break;
                            }
                            // When fileIndex has reached the list size, or a failure pushed it past, the
                            // loop breaks before reaching this point, so call always holds the
                            // request built just above.
                            call.enqueue(new Callback<success>() {
                                @Override
                                public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                    // On success fileIndex moves to the next file and the gate reopens.
                                    // Any other response ends the run as a network failure does.
                                    if(response.isSuccessful()&&fileIndex<arrayList.size()){
                                        fileIndex++;
                                        // The rename value needs at least two ';'-separated parts.
                                        // For example, "42;abc" gives lastId "42" and nameOfMagic
                                        // "abc"; with only one part, strings[1] throws.
                                        String[] strings=response.body().getRename().split(";");
                                        lastId=strings[0];
                                        nameOfMagic=strings[1];
                                        threadNotice_start();
                                        readyForNext=true;
                                    }else {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                    }

                                }

                                @Override
                                public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                                    readyForNext=true;
                                    // A network IOException ends the whole run. fileIndex is pushed past
                                    // the list size so the loop exits, and isError, set first so
                                    // the loop sees it as it exits, suppresses the final
                                    // notification and later progress updates. Any other
                                    // failure only reopens the gate, so the same file is tried
                                    // again.
                                    if (t instanceof IOException) {
                                        stopForeground(true);
                                        stopSelf();
                                        isError=true;
                                        fileIndex = arrayList.size() + 1;
                                        notificationCompat.setContentTitle("something went wrong try again!")
                                                .setAutoCancel(true).setSmallIcon(R.drawable.info)
                                                .setSound(Uri.parse("android.resource://" + downloadService.this.getPackageName() + "/" + R.raw.notification_sound));
                                        manager.notify(1001, notificationCompat.build());
                                        Toast.makeText(downloadService.this, "something went wrong please Report about jordan", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(downloadService.this, "server failed :(", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
                // After an IOException or an error response the service has already been stopped
                // in its callback, and the error notification must stay in place.
                if(!isError){
                    // Leaving the foreground removes notification 1001, so the result is posted after it.
                    stopForeground(true);
                    threadNotice_start();
                    stopSelf();
                }
            }
        });
        thread.start();
        // START_STICKY asks the system to recreate the service if it is killed; it then comes
        // back with no intent.
        return START_STICKY;
    }
    /**start service for Oreo phone**/
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String channelName = "My Background Service";
        // This channel id must match the one given to the builder below, or the notification has
        // no channel on API 26 and above.
        NotificationChannel chan = new NotificationChannel("com.example.welcome.myapplication", channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        Intent intent=new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.createNotificationChannel(chan);
        notificationCompat =new NotificationCompat.Builder(this, "com.example.welcome.myapplication");
        Notification notification = notificationCompat
                .setOngoing(true)
                .setSmallIcon(R.drawable.launcher_png)
                .setAutoCancel(false)
                .setColor(Color.RED)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100,0,true)
                .setContentTitle("0/"+arrayList.size()+" FILES UPLOADED")
                .setContentIntent(pendingIntent)
                .build();
        notification.flags=Notification.FLAG_NO_CLEAR;
        // Every later notify call uses id 1001, so progress and result updates replace this
        // foreground notification.
        startForeground(1001, notificationCompat.build());
    }
    /**start service for
     *Pre-Oreo phone**/
    private void startPreOreo() {
        Intent intent=new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationCompat =new NotificationCompat.Builder(this, "M_CH_ID");
        Notification notification = notificationCompat.setSmallIcon(R.drawable.launcher_png)
                .setAutoCancel(false)
                .setColor(Color.RED)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100,0,true)
                .setContentTitle("0/"+arrayList.size()+" FILES UPLOADED")
                .setContentIntent(pendingIntent)
                .build();
        manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags=Notification.FLAG_NO_CLEAR;
        startForeground(1001, notificationCompat.build());
    }
    /**update notification**/
    private void threadNotice_start() {
        threadNotice=new Thread(new Runnable() {
            @Override
            public void run() {
                // fileIndex equals the list size only after the last file succeeded, so this branch
                // switches to the success title and icon.
                if(fileIndex==arrayList.size()){
                    notificationCompat.setContentTitle(fileIndex+" FILES UPLOADED successfully")
                            .setSmallIcon(R.drawable.ic_check_white_48dp)
                            .setSound(Uri.parse("android.resource://" + downloadService.this.getPackageName() + "/" + R.raw.notification_sound));
                    manager.notify(1001, notificationCompat.build());
                }else {
                    notificationCompat.setContentTitle(fileIndex+"/"+arrayList.size()+" FILES UPLOADED");
                    manager.notify(1001, notificationCompat.build());
                }
            }
        });
        threadNotice.start();
    }
    /**update percent of upload process**/
    @Override
    public void onProgressUpload(int percent) {
        // Kept in a field because the posting thread reads it later. The value is a percent of
        // 100.
        uploadPercent=percent;
        // Once an IOException has occurred, no more progress is posted, so the error title is not
        // overwritten.
        if(!isError){
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    notificationCompat.setProgress(100,uploadPercent,false)
                            .setContentText(uploadPercent+"%").setAutoCancel(true);
                    manager.notify(1001,notificationCompat.build());
                }
            });
            thread.start();
        }
    }
}
