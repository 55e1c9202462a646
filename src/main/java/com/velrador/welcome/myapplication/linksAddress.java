/*
 * Static helpers shared across screens: per-user counters kept in the "optieagle" preferences
 * file, server image URLs loaded through Glide, background sqlite work on likes, number
 * shortening, Retrofit service creation and a few UI aids. Most counter keys end with the id from
 * getUser_id, which reads "SpecialId" and, when it is missing, opens a login screen while still
 * returning -1. Each URL builder starts from linkOfLocation, so changing the server base moves
 * every image address at once. The instance methods drive the spotlight tour and the bottom
 * navigation badges, and the spotlight passes its clicks to the listener given to setListener.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.content.Context.MODE_PRIVATE;

class linksAddress {
    /**
     * Suffixes for thousands, millions and upward, indexed by magnitude minus one in format; six
     * entries are enough for the 19 digits of Long.MAX_VALUE, which is magnitude 6 and takes 'e'.
     */
    private static final char[] SUFFIXES = {'k', 'm', 'b', 't', 'p', 'e'};
    /**
     * Shared by every cacheGlide call and overwritten on each one before it is read, so it holds
     * only the last choice.
     */
    private static int placeholderRes;
    /**
     * Instance state, so only the linksAddress object whose spotLightOnProfile ran will pass
     * clicks to this listener.
     */
    private listener listener;
    /**
     * Turns a decimal seconds string into epoch milliseconds plus 23; for example "5" gives 5023.
     * The Calendar round trip returns the same number it was given, and a non-numeric string
     * throws NumberFormatException.
     */
    static long setMillis(String seconds)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(seconds) * 1000+23);
        return  c.getTime().getTime();
    }
    static void add_counting_on_shared_notice(int value, final Context context)
    {
        // Read-then-write update of the per-user notice counter: the stored value, 0 if absent, is
        // increased by value, so a negative value lowers it.
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        // getUser_id is called once here and again below; when no id is stored, each call can open
        // the login screen and the key ends in -1.
        int count=sharedPreferences.getInt("notice_at_notice_"+getUser_id(context),0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("notice_at_notice_"+getUser_id(context),value+count).apply();
    }
    static int get_counting_on_shared_notice(Context context)
    {
        // Returns 0 when the counter has never been written or was removed.
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        return sharedPreferences.getInt("notice_at_notice_"+getUser_id(context),0);
    }
    static void remove_counting_on_shared_notice(final Context context)
    {
        // Deletes the key, after which the getter reads 0 again.
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("notice_at_notice_"+getUser_id(context)).apply();
    }
    static void add_counting_on_shared_request(int value, final Context context)
    {
        // Same update as the notice counter, on the separate "notice_at_request_" key, so the two
        // totals never mix.
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        int count=sharedPreferences.getInt("notice_at_request_"+getUser_id(context),0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("notice_at_request_"+getUser_id(context),value+count).apply();
    }
    static int get_counting_on_shared_request(Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        return sharedPreferences.getInt("notice_at_request_"+getUser_id(context),0);
    }
    static void remove_counting_on_shared_request(final Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("notice_at_request_"+getUser_id(context)).apply();
    }

    /**
     * Inserts the like on a new thread and returns at once, so the caller is not told when the row
     * is written or whether it failed.
     */
    public static void sqliteLikesGoesOn(final String image_id, final String unKnown, final String user_id, final String date , final Context context)
    {
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final sqliteManager manager=new sqliteManager(context);
                manager.insert_likes_saved_data(user_id,unKnown,image_id,date);
                manager.close();
            }
        });
        thread.start();
    }

    /**
     * Runs the delete on a worker thread but joins it right away, so the caller blocks until it
     * ends; the one-element array lets the Runnable hand back the row count. If the wait is
     * interrupted the method returns 0.
     */
    public static int sqliteLikesDeleteOn(final String image_id, final String user_id , final Context context)
    {
        final int[] ans={0};
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                final sqliteManager manager=new sqliteManager(context);
                ans[0] =manager.deleteMethodOfLikes(user_id,image_id);
                manager.close();
            }
        });
        thread.start();
        try { thread.join(); } catch (InterruptedException e) { e.printStackTrace(); }

   return ans[0];
    }

    public void setListener(linksAddress.listener listener)
    {
        this.listener=listener;
    }
    public interface listener
    {
        void clickedSpotlight(String value);
    }
    /**
     * Builds the profile or cover URL, for example user 7 and "a.jpg" give base +
     * "imageUploads/uploads/7/profileOrCover/a.jpg".
     */
    static String getAddressLinks(final int userid, String userPref)
    {
        return  linkOfLocation() + "imageUploads/uploads/" + userid +"/profileOrCover/"+userPref;

    }
    /**
     * Same layout as getAddressLinks but under the "images" folder.
     */
    static String getImageAddress(final int userid, String image_address)
    {
        return  linkOfLocation() + "imageUploads/uploads/" + userid +"/images/"+image_address;

    }
    /**
     * Loads a profile or cover picture with a gender-based placeholder; isMale is a Boolean, so
     * passing null throws on unboxing.
     */
    static  void cacheGlide(final ImageView imageView, String address, int userid, Context context, Boolean isMale)
    {
        if(isMale)
            placeholderRes=R.drawable.default_male;
        else
            placeholderRes=R.drawable.white_bac;
        // The application context keeps the request from being tied to the caller's lifecycle, and
        // DATA caches the downloaded bytes, not the resized result.
        GlideApp.with(context.getApplicationContext())
                .load(getAddressLinks(userid,address))
                .centerCrop()
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageView);
    }
    static  void cacheGlideOfImages(final ImageView imageView, String address, int userid, Context context)
    {

        // override(80,80) decodes at a small fixed size, which fits thumbnails; this path always
        // uses the male placeholder.
        GlideApp.with(context.getApplicationContext())
                .load(getImageAddress(userid,address))
                .centerCrop()
                .override(80,80)
                .placeholder(R.drawable.default_male)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imageView);
    }
    static NetworkInfo networkInfo(Context context)
    {
        // getActiveNetworkInfo returns null when no network is active, so callers must check for
        // null before reading it.
        return ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
    /**
     * Returns the stored "SpecialId" or -1. When it is missing, the method starts login_activity
     * if sqlite holds no saved accounts, otherwise showLoginUserId, both as a new task that clears
     * the old one; it still returns -1, so the caller continues with that value.
     */
    static int getUser_id(final Context context)
    {
        int id=context.getSharedPreferences("optieagle",MODE_PRIVATE).getInt("SpecialId",-1);
        if(id==-1)
        {
            sqliteManager manager=new sqliteManager(context);
            if(manager.getLoginAccounts().size()==0) {
                manager.close();
                Intent intent = new Intent(context, login_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else {
                manager.close();
                Intent intent = new Intent(context, showLoginUserId.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
        return id;
    }
 /**
  * Shortens a count to its leading digits plus a suffix. 1500 has 4 digits, so magnitude 1 and 1
  * leading digit; the second digit '5' adds ".5", giving "1.5k". 25000 gives "25k", 1050 gives
  * "1k" because its second digit is 0, and values below 1000, negatives included, come back
  * unchanged.
  */
 static String format(long value) {
        if (value < 1000) return String.valueOf(value);
        final String string = String.valueOf(value);
        final int magnitude = (string.length() - 1) / 3;
        final int digits     = (string.length() - 1) % 3 + 1;
        char[] buffer = new char[4]; // room for the leading digits, an optional decimal and the suffix
        for (int i = 0; i < digits; i++) {
            buffer[i] = string.charAt(i);
        }
        int target=digits;
        // Only a single leading digit gets one decimal place; with two or three leading digits the
        // remaining digits are dropped, with no rounding.
        if(digits==1&&string.charAt(1)!='0') buffer[target++]='.';
        if(digits==1&&string.charAt(1)!='0') {
            buffer[target++] = string.charAt(1);
        }
        // target is the index after the last written character, so target+1 characters are
        // returned including the suffix.
        buffer[target] = SUFFIXES[magnitude - 1];
        return new String(buffer, 0, target+1);
    }
    /**
     * Builds a new retrofitOfCache, and so a new Retrofit instance, on every call.
     */
    static serviceApi retrofitOfService(Context context)
    {
        retrofitOfCache retrofitOfCache=new retrofitOfCache(context);
        return retrofitOfCache.getRetrofit().create(serviceApi.class);
    }
    /**
     * Pops the top entry only when more than one remains, so the first fragment is never popped.
     * popBackStack only schedules the pop, so the count read right after can still include that
     * entry.
     */
    static int getBackLayout(FragmentManager fragmentManager) {
            removeLastBackStack(fragmentManager);
            return fragmentManager.getBackStackEntryCount();
    }

    private static void removeLastBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 1) fragmentManager.popBackStack();
    }
private static SharedPreferences getSharedPreferences(FragmentActivity fragmentActivity)
{
    return fragmentActivity.getSharedPreferences("optieagle",MODE_PRIVATE);
}
    static String getMyname(FragmentActivity fragmentActivity)
    {
        SharedPreferences sharedPreferences=getSharedPreferences(fragmentActivity);
        return sharedPreferences.getString("myName","");
    }
    /**
     * Splits value on commas. When look equals who and gender is "Female" or "Male", ignoring
     * case, each item is swapped for its counterpart from the matching class and every item is
     * followed by a comma, so "a,b" gives two entries and a trailing comma. Otherwise value comes
     * back unchanged if lookfor equals who, else "".
     */
    static String getConnectionValue(Context context,String value,String gender,int who,int lookfor,int look)
    {
        String[] data = value.split(",");
        if (look == who && gender != null && gender.equalsIgnoreCase("Female")) {
            StringBuilder ansData_between_and = new StringBuilder();
            female female = new female();
            for (String s : data) {
                if (s != null) {
                    female.setValue(s);
                    String shortened_value = female.getCounterpart();
                    ansData_between_and.append(shortened_value).append(",");
                }
            }
            return ansData_between_and.toString();
        }
        if (look == who && gender != null && gender.equalsIgnoreCase("Male")) {
            StringBuilder ansData_between_and = new StringBuilder();
            male male = new male();
            for (String s : data) {
                if (s != null) {
                    male.setValue(s);
                    String shortened_value = male.getCounterpart();
                    ansData_between_and.append(shortened_value).append(",");
                }
            }
            return ansData_between_and.toString();
        }
        if(lookfor==who)
        {
            return value;
        }
        return "";
    }
    /**
     * Divides by xdpi/160, the horizontal density, so 320 px on a 320 xdpi screen gives 160; the
     * result is rounded.
     */
    static int pxToDp(int px, Context context) {
       return Math.round(px/( context.getResources().getDisplayMetrics().xdpi/160f));
    }
    /**
     * Looks up the current user's login row by id; when no id is stored this also triggers the
     * login redirect in getUser_id.
     */
    static String getGender(FragmentActivity fragmentActivity)
    {
        sqliteManager manager = new sqliteManager(fragmentActivity);
        String id=String.valueOf(getUser_id(fragmentActivity));
        loginSqliteTable loginSqliteTable=manager.getSpecialId(id);
        manager.close();
        return loginSqliteTable.getGender();
    }
    static String linkOfLocation()
    {
        // The server's address, set by the system property "server.base" (runs and tests point it at the stand-in).
        return System.getProperty("server.base", "https://app-server.example/");
    }
    /**
     * Adds a leading "#" only when absent, so "abc" becomes "#abc" and "#abc" stays; a null
     * address throws.
     */
    static String getStringAddress(String address)
    {
        if(!address.startsWith("#"))
        {
            return "#"+address;
        }
        return address;
    }

    static void show_toolbar(FragmentActivity fragmentActivity)
    {
        // The cast throws ClassCastException unless the activity is a MainActivity, and
        // requireNonNull throws when it is null.
        Objects.requireNonNull((MainActivity) fragmentActivity).setToolbarVisibility(true);
    }
    static void hide_toolbar(FragmentActivity fragmentActivity)
    {
        Objects.requireNonNull((MainActivity) fragmentActivity).setToolbarVisibility(false);
    }
    /**
     * Posts to the main looper so it can be called from any thread; the view is highlighted with
     * the heading and message, and a click on it reaches the listener field if one is set.
     */
    void spotLightOnProfile(final View view, String id, final Context context, String message, String heading)
    {
         Handler handler = new Handler(context.getMainLooper());
         handler.post(new Runnable() {
             @Override
             public void run() {
                 // getActivity unwraps the context, so a non-activity context can lead to a null
                 // activity here.
                 new SpotlightView.Builder(getActivity(context))
                         .introAnimationDuration(400)
                         .enableRevealAnimation(true)
                         .performClick(true)
                         .fadeinTextDuration(400)
                         .headingTvColor(Color.parseColor("#eb273f"))
                         .headingTvSize(32)
                         .enableDismissAfterShown(true)
                         .headingTvText(heading)
                         .subHeadingTvColor(Color.parseColor("#ffffff"))
                         .subHeadingTvSize(16)
                         .subHeadingTvText(message)
                         .maskColor(Color.parseColor("#dc000000"))

                         .target(view)
                         .lineAnimDuration(400)
                         .lineAndArcColor(Color.parseColor("#eb273f"))
                         .dismissOnTouch(true)
                         .dismissOnBackPress(true)
                         .usageId(id)
                         .setTypeface(ResourcesCompat.getFont(context, R.font.baumans))
                         .setListener(new SpotlightListener() {
                             @Override
                             public void onUserClicked(String s) {
                                 if (listener != null) listener.clickedSpotlight(s);
                             }
                         })
                         .show();
             }
         });
    }
 /**
  * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; null input,
  * or a context that is neither, gives null.
  */
 Activity  getActivity(Context context)
    {

        if (context == null)
        {
            return null;
        }
        else if (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity)context;
            }
            else
            {
                return getActivity(((ContextWrapper)context).getBaseContext());
            }
        }

        return null;
    }
   /**
    * Marks all four screens for reload when refresh is true; a false call leaves the flags as they
    * were, so only other code clears them.
    */
   static void refreshPage(boolean refresh,Context context)
    {
        if(refresh)
        {
            SharedPreferences preferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean("home",true);
            editor.putBoolean("trending",true);
            editor.putBoolean("search",true);
            editor.putBoolean("notice",true);
            editor.apply();
        }
    }
    /**
     * Binds a red number badge to the bottom navigation item at position, offset 12 and 2 dp;
     * dragging the badge away shows a toast when the drag starts and when it succeeds.
     */
    Badge  addBadgeAt(int position, int number,BottomNavigationViewEx bottomNavigationViewEx,Context context) {
        // add badge
        return new QBadgeView(context)
                .setBadgeNumber(number)
                .setGravityOffset(12, 2, true)
                .bindTarget(bottomNavigationViewEx.getBottomNavigationItemView(position))
                .setBadgeBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_red, null))
                .setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                        if (STATE_START == dragState)
                            Toast.makeText(context, "cancel by drag", Toast.LENGTH_SHORT).show();
                        else if (STATE_SUCCEED == dragState)
                            Toast.makeText(context, "cancel successfully", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    Badge  addBadgeAtViewPager(int position, int number,BottomNavigationViewEx bottomNavigationViewEx,Context context) {
        // add badge
        return new QBadgeView(context)
                .setBadgeNumber(number)
                .setGravityOffset(57, 2, true)
                .bindTarget(bottomNavigationViewEx.getBottomNavigationItemView(position))
                .setBadgeBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.light_red, null))
                .setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                        if (STATE_START == dragState)
                            Toast.makeText(context, "cancel by drag", Toast.LENGTH_SHORT).show();
                        else if (STATE_SUCCEED == dragState)
                            Toast.makeText(context, "cancel successfully", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Oldest of the three counters, on the plain "notice_at_" key; new_value is added to the
     * stored total, which starts at 0.
     */
    static    void  add_counting_on_shared(Context context ,int new_value)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        int count=sharedPreferences.getInt("notice_at_"+getUser_id(context),0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
       editor.putInt("notice_at_"+getUser_id(context),count+new_value).apply();
    }
    static int  getCountingOnShared(Context context )
    {
       // Returns 0 when the key is absent; the key ends in -1 when no user id is stored.
       return context.getSharedPreferences("optieagle",MODE_PRIVATE).getInt("notice_at_"+getUser_id(context),0);
    }
    static void  removeNoticeShared(final Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences("optieagle",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("notice_at_"+getUser_id(context)).apply();
    }
   /**
    * The thread only creates the service and enqueues the call, which then runs asynchronously, so
    * this method returns before the server answers.
    */
   static void setYesOnNotification(final Context context,final int notification_id)
    {
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    serviceApi service=retrofitOfService(context);
                    Map<String,String> details=new HashMap<>();
                    // The server gets the current user id, possibly -1, along with the
                    // notification id.
                    details.put("setYesOnNotice_with_user_id",String.valueOf(linksAddress.getUser_id(context)));
                    details.put("notification_id",String.valueOf(notification_id));
                    service.setYesOnNotice(details)
                            .enqueue(new Callback<success>() {
                                @Override
                                public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                    if (response.isSuccessful()) {
                                        // The body is read but not used, so a successful reply has
                                        // no effect here.
                                        response.body();
                                    }
                                }
                                @Override
                                public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                                    // Shows the failure message, for example a network error, as a
                                    // short toast.
                                    Toast.makeText(context,""+t.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            });
            thread.start();
    }
}
