package com.velrador.welcome.myapplication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This started service fetches the connection list for one user id, stores it through
 * sqliteManager, then broadcasts it with action connectionList.
 */
public class serviceOfProfile extends Service {

    private NetworkInfo networkInfo;
    // Written by the callbacks and onDestroy on the main thread and polled by the worker's loop.
    private volatile boolean isLoop = true;
    private volatile boolean isChecker = true;
    private String friend_list_value;


    public serviceOfProfile() {
    }

    /**
     * The work runs on a new thread because onStartCommand is called on the main thread. Every
     * start creates another thread, and all of them share the same flag fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent, so there is no user id to fetch for.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // here we create thread for connection list and done all the stuff
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("currentThread", String.valueOf(Thread.currentThread().getId()));

                // this is for getting user id in server
                int user_id = intent.getIntExtra("search_id", -1);

                // this is retrofit body for posting on server
                RequestBody fetchConnectionFromUserId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(user_id));
                // over here we call connection manager for indicating the networks

                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // isChecker keeps at most one request in flight: it is cleared before enqueue and
                // set again only on failure or when there is no network. A non-successful response
                // or a null body leaves it cleared and ends the loop, so no further request is sent.
                while (isLoop) {
                    // loop is used to continuous go on until if not get the data
                    if (isChecker) {
                        // if check is true it will come on
                        isChecker = false;
                        // this is the networkInfo object which manage active network info
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null when no network is active, and the
                        // null check covers that case.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // this is check network is connected or not
                            // here we hit the server for getting data
                            serviceApi service = serviceGenerator.getRetrofit().create(serviceApi.class);
                            Call<success> call = service.fetch_connections(fetchConnectionFromUserId);
                            // enqueue returns at once and the callback arrives on another thread,
                            // so the loop keeps spinning while the request is pending.
                            call.enqueue(new Callback<success>() {
                                @Override
                                public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        // over here successful response insert in data base
                                        final profileSqliteBeanClass profileSqliteBeanClass = new profileSqliteBeanClass();
                                        // The value is kept in a field because the database thread
                                        // below reads it for the broadcast.
                                        friend_list_value = response.body().getRename();
                                        profileSqliteBeanClass.setFriend_list_value(friend_list_value);
                                        profileSqliteBeanClass.setUser_id(String.valueOf(user_id));

                                        // The database work runs on its own thread instead of the
                                        // callback thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final sqliteManager sqliteManager = new sqliteManager(serviceOfProfile.this);
                                                sqliteManager.deleteConnectionList(profileSqliteBeanClass);
                                                // Crypto exceptions from the insert are only
                                                // printed. The close and the broadcast still happen
                                                // after a failed insert.
                                                try {
                                                    sqliteManager.insertConnectionData(profileSqliteBeanClass);
                                                } catch (IllegalBlockSizeException e) {
                                                    e.printStackTrace();
                                                } catch (InvalidKeyException e) {
                                                    e.printStackTrace();
                                                } catch (BadPaddingException e) {
                                                    e.printStackTrace();
                                                } catch (NoSuchAlgorithmException e) {
                                                    e.printStackTrace();
                                                } catch (NoSuchPaddingException e) {
                                                    e.printStackTrace();
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                sqliteManager.close();
                                                // Receivers must register for the action
                                                // connectionList. The list arrives in the extra
                                                // friend_list.
                                                Intent data = new Intent("connectionList");
                                                data.putExtra("friend_list", friend_list_value);
                                                serviceOfProfile.this.sendBroadcast(data);
                                            }
                                        }).start();
                                    }
                                    // Clearing isLoop ends the while loop once an answer has
                                    // arrived: with a body even before the database thread
                                    // finishes, without one (an error status) with no retry.
                                    isLoop = false;
                                }

                                @Override
                                public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                                    // Setting isChecker again makes the next pass of the loop send
                                    // a fresh request.
                                    isChecker = true;
                                }
                            });
                        } else {
                            // With no network, the loop retries on the very next pass without any
                            // delay.
                            isLoop = true;
                            isChecker = true;
                        }
                    }
                }
                // The service stops once the loop has ended: a reply has come, or onDestroy
                // cleared both flags.
                stopSelf();
            }
        }).start();

        // this is end of thread and proceed further

        return START_STICKY;
    }

    /**
     * Clearing the flags makes the worker loop exit. A call already enqueued is not cancelled, so
     * its callback can still store data and broadcast.
     */
    @Override
    public void onDestroy() {
        // here is the on destroy if on destroy is called on this service
        // it will stop his thread
        isChecker = false;
        isLoop = false;
        stopSelf();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
