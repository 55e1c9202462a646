/*
 * Shared base for the app's Robolectric tests. A static BackendServer is started once per JVM, and
 * its address is published as the server.base system property before any test runs. Before each
 * test, the app's two static Retrofits (serviceGenerator and retrofitOfCache) are nulled, rebuilt,
 * and swapped reflectively for copies whose clients consult the failing set; after each test,
 * settle drains calls still under way. Tests combine the static helpers: waitUntil pumps the
 * paused main looper while real OkHttp threads answer, accounts and content are made through
 * serviceApi calls, and screens are reached by tapping views.
 */
package com.velrador.welcome.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import com.facebook.internal.FacebookInitProvider;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend once and points the app at it (the "server.base" setting read by
 * linksAddress.linkOfLocation), and lets the app's main looper and network threads run.
 * Also the steps the test classes share: accounts, posts and follows made through the app's own
 * calls, the screens opened and the views tapped as a user would.
 */
public abstract class AppTestBase {
    /**
     * Static, so it outlives a test class; startServer checks for null so later classes in the
     * same JVM reuse the running server.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // 0 is passed as the port, and the address actually in use is read back with
            // getBaseUrl.
            server = new BackendServer(0);
            server.start();
        }
        // Set at every class start, not only the first. serviceGenerator fixes its base address
        // when it is first loaded, so the property must be in place before that.
        System.setProperty("server.base", server.getBaseUrl());
    }

    /**
     * Each test is a fresh start of the app: Robolectric makes a new application, but the app's own
     * static Retrofits stay in the JVM; the cached one holds the first test's context (its network
     * check), so both are built anew. Robolectric starts no content provider of the manifest; the
     * Facebook SDK starts through its own.
     */
    @Before
    public void freshApp() throws Exception {
        // Nulls the static retrofit field of both classes, so the next getRetrofit builds a fresh
        // instance for this test's application.
        for (Class<?> c : new Class<?>[]{serviceGenerator.class, retrofitOfCache.class}) field(c, "retrofit").set(null, null);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        failing.clear();
        // Order matters here. getRetrofit must first build the app's own instance; failingOn then
        // wraps it and writes the wrapped copy back into the same field.
        failingOn(serviceGenerator.class, serviceGenerator.getRetrofit());
        failingOn(retrofitOfCache.class, new retrofitOfCache(RuntimeEnvironment.getApplication()).getRetrofit());
    }

    /** Form fields (or file names) whose calls the backend answers with HTTP 500 and no body while they are listed here. */
    static final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** The app's own Retrofit, its client given a switch that fails the calls that name a field listed in failing. */
    private static void failingOn(Class<?> c, Retrofit app) throws Exception {
        // Rebuilds the app's client with one more interceptor; newBuilder keeps its timeouts and
        // other settings.
        OkHttpClient client = ((OkHttpClient) app.callFactory()).newBuilder().addInterceptor(chain -> {
            // The whole request body is copied into a buffer and read as UTF-8 text, so a name can
            // be found anywhere in it: a form key, a value or a multipart file name. A request
            // without a body reads as empty text and never matches.
            Buffer sent = new Buffer();
            if (chain.request().body() != null) chain.request().body().writeTo(sent);
            String form = sent.readUtf8();
            for (String name : failing) {
                // Matching is by substring. While write_page_name_on_server is listed, any call
                // whose body contains that text gets a 500 with an empty body and never reaches
                // the server.
                if (form.contains(name)) return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(500).message("failing").body(ResponseBody.create(null, "")).build();
            }
            return chain.proceed(chain.request());
        }).build();
        // The copy keeps the app's base URL and converters; only the client differs.
        field(c, "retrofit").set(null, app.newBuilder().client(client).build());
    }

    /** The answers to this test's calls arrive while its screens are there, not in the next test's main looper. */
    @After
    public void settle() throws Exception {
        // Bounded to five seconds, so a hanging call cannot stall the suite. Each round advances
        // the main looper 50 ms so that replies posted back can run.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !calmed()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final idle runs whatever the last replies posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No call of the app's HTTP clients is under way. */
    static boolean calmed() throws Exception {
        for (Class<?> c : new Class<?>[]{serviceGenerator.class, retrofitOfCache.class}) {
            Retrofit r = (Retrofit) field(c, "retrofit").get(null);
            // runningCallsCount counts both enqueued calls in flight and synchronous execute calls
            // still running, so calls made directly by a test also keep this false.
            if (r != null && ((OkHttpClient) r.callFactory()).dispatcher().runningCallsCount() > 0) return false;
        }
        return true;
    }

    /** A field the code keeps to itself (declared in that class). */
    static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared in that exact class, not inherited ones, and
        // throws NoSuchFieldException otherwise; setAccessible opens private ones.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The value of an object's own field. */
    static Object field(Object o, String name) throws Exception { return field(o.getClass(), name).get(o); }

    // ------------------------------------------------------------------ waiting and starting

    /** Runs the main looper (and the clock) until the condition holds; network replies arrive on it. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after fifteen seconds with a failure naming what was awaited. Each round
        // advances the looper clock 50 ms, checks, then sleeps 10 ms of real time so network
        // threads can deliver. Because the check comes after the idle, even a condition that is
        // already true runs one round; that is why waitUntil with () -> true is used elsewhere to
        // let posted work run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the fragment's paged list has had its last, empty page (rows rebound while a tap is under way lose it). */
    static void lastPage(Fragment f) throws Exception {
        // Reads, reflectively, the noMoreItems flag of the object held in the fragment's
        // noPaginate field; both names must match the fragments' fields.
        waitUntil("the last page", () -> (Boolean) field(field(f, "noPaginate"), "noMoreItems"));
    }

    /**
     * Pulls the paged list to refresh at its end and, while the refresh loads, lets the end ask for the next page as a
     * scroll there does; before and after, the list is nudged as a user would until its last page has come.
     */
    static void pullWhileTheNextPageLoads(Fragment f, RecyclerView list, View pullLayout) throws Exception {
        Callable<Boolean> atTheEnd = () -> {
            // Scrolling up one pixel and then far down makes the list see a fresh scroll toward
            // its end, which is what asks for the next page.
            list.scrollBy(0, -1);
            list.scrollBy(0, 2000);
            return (Boolean) field(field(f, "noPaginate"), "noMoreItems");
        };
        waitUntil("the last page", atTheEnd);
        HomeFeedTest.pull(pullLayout);
        ((Runnable) field(field(f, "noPaginate"), "loadMore")).run();
        waitUntil("the last page again", atTheEnd);
    }

    /**
     * The fragment's rows (the list in its field rows) are the server's pages, asked from offset 0 on until one is
     * empty: each once, in order, by key. Returns the server's keys.
     */
    @SuppressWarnings("unchecked")
    static <T> List<Object> assertEachRowOnce(Fragment f, String rows, java.util.function.Function<Integer, retrofit2.Call<List<T>>> page,
                                              java.util.function.Function<T, Object> key) throws Exception {
        List<Object> server = new ArrayList<>(), shown = new ArrayList<>();
        // Each page is asked with an offset equal to the number of keys gathered so far. For
        // example, pages of 10, 10 and 3 ask offsets 0, 10 and 20; offset 23 then returns empty
        // and ends the loop.
        for (List<T> asked; !(asked = page.apply(server.size()).execute().body()).isEmpty(); ) {
            for (T b : asked) server.add(key.apply(b));
        }
        // The cast is unchecked, so the rows in the field must be of the page's type T or
        // key.apply throws ClassCastException.
        for (Object b : (List<?>) field(f, rows)) shown.add(key.apply((T) b));
        assertEquals("each row once, in order", server, shown);
        return server;
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent nextActivity(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so each start can be
        // taken only once.
        waitUntil("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // fully shown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The last intent that started the service (with that extra, when one is named). */
    static Intent startedService(Class<? extends Service> type, String extra) {
        Intent found = null;
        // getAllStartedServices keeps every start, so the loop ends on the last match. When extra
        // is given, only starts carrying that string extra count, and no match fails the
        // assertion.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())
                    && (extra == null || i.getStringExtra(extra) != null)) found = i;
        }
        assertNotNull(type.getSimpleName() + " started", found);
        return found;
    }

    /** Runs a started service as the system would: the intent handed over through a parcel (later changes to the sender's lists stay behind). */
    static <T extends Service> ServiceController<T> runService(Class<T> type, Intent sent) {
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        // Rewinds the parcel so createFromParcel reads from the start; the parcel is recycled once
        // the copy exists.
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(type, delivered).create().startCommand(0, 1);
    }

    /** Runs the profile services the app has started (serviceOfProfile, updateServices), as the system would. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent from the queue, so starts of other services
        // are taken out and dropped as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(serviceOfProfile.class.getName()) || name.equals(updateServices.class.getName()))
                runService(Class.forName(name).asSubclass(Service.class), intent);
        }
    }

    // ------------------------------------------------------------------ accounts and content on the server

    static serviceApi api() { return serviceGenerator.getRetrofit().create(serviceApi.class); }

    /** A text/plain part of a multipart call. */
    static RequestBody plain(String s) { return RequestBody.create(MediaType.parse("text/plain"), s); }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Reads arguments two at a time as key and value: map("a", "1") gives {a=1}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Fails the test unless the HTTP status is 2xx; the body is not read.
     */
    static void call(retrofit2.Call<?> call) throws Exception { assertTrue(call.execute().isSuccessful()); }

    /** An account made on the stand-in server; every one has its own username and number. */
    static final class Account {
        int id;
        String name, username, mobile, password, gender;
    }

    /**
     * Shared by every test in the JVM, so usernames stay distinct even when nanoTime gives the
     * same remainder.
     */
    private static int accounts;

    /** Makes a registered account through the app's own calls (signUp, then friend_list as chooseConnectionList sends it). */
    static Account newAccount(String name, String gender) throws Exception {
        Account account = new Account();
        int n = ++accounts;
        account.name = name;
        account.gender = gender;
        // For example, "Bug Finder" as account 3 with a nanoTime remainder of 4521 gives
        // bugfinder3_4521.
        account.username = name.toLowerCase().replace(" ", "") + n + "_" + (System.nanoTime() % 100000);
        // A ten-digit number from 9000000000 upward: the username's hash, made non-negative and
        // taken modulo 999999999, is added, so a hash of 123 gives 9000000123.
        account.mobile = String.valueOf(9000000000L + Math.abs(account.username.hashCode()) % 999999999L);
        account.password = "Secret@" + n;
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("username", account.username);
        data.put("mobileNumber", account.mobile);
        data.put("countryCode", "IN");
        data.put("gender", gender);
        data.put("register", "NotRegister");
        // signUp answers the new id as text in the rename field; a reply without a body makes this
        // line throw.
        account.id = Integer.parseInt(api().signUp(data, account.password).execute().body().getRename());
        Map<String, String> kinds = new HashMap<>();
        kinds.put("user_id", String.valueOf(account.id));
        kinds.put("friend_list_value", "Friend");
        // The answer to friend_list is not checked.
        api().friend_list(kinds).execute();
        return account;
    }

    /** Stores an account on the device as the log-in screen does. */
    static void storeAccount(int id, String username, String gender) throws Exception {
        loginSqliteTable row = new loginSqliteTable();
        row.setUser_id(id);
        row.setName(username);
        row.setUsername(username);
        row.setGender(gender);
        row.setProfile_pic("noProfileImage");
        row.setString_key("SpecialId:" + id);
        sqliteManager db = new sqliteManager(RuntimeEnvironment.getApplication());
        db.insertLoginData(row);
        db.close();
    }

    private static byte[] jpeg;

    /** Posts pictures as downloadService sends them (one uploadedPhoto call per file, chained by the answer); returns the post id. */
    static int post(Account owner, String status, int files) throws Exception {
        // The 8 by 8 JPEG is made once and reused by every post in the JVM.
        if (jpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg = out.toByteArray();
        }
        String lastId = "", magic = "";
        ArrayList<String> mention = new ArrayList<>(), tags = new ArrayList<>();
        // Words starting with @ or # become the mention and tag lists without the sign, so "hi
        // @ana #sun" gives [ana] and [sun].
        for (String s : status.split(" ")) {
            if (s.startsWith("@")) mention.add(s.substring(1));
            if (s.startsWith("#")) tags.add(s.substring(1));
        }
        for (int i = 0; i < files; i++) {
            MultipartBody.Part part = MultipartBody.Part.createFormData("uploaded_files", "pic" + i + ".jpg", RequestBody.create(MediaType.parse("image/*"), jpeg));
            // Each file is sent with its index and with the two values the previous answer gave
            // (both empty for the first). The answer is split on ";" into the next pair, so after
            // the last file lastId holds the post id. With files at 0, lastId stays empty and
            // parseInt throws NumberFormatException.
            String[] answer = api().uploadedPhoto(part, plain(String.valueOf(owner.id)), plain(String.valueOf(i)), plain(lastId), plain(magic),
                    plain(status), mention, tags, plain(String.valueOf(new Date().getTime()))).execute().body().getRename().split(";");
            lastId = answer[0];
            magic = answer[1];
        }
        return Integer.parseInt(lastId);
    }

    /**
     * Starts at class load time and only grows, so comments get mktime values one apart: T+1, T+2
     * and so on, even within the same millisecond.
     */
    private static long clock = System.currentTimeMillis();

    /** A comment as showComments sends it (without mention); each one a moment later than the one before. */
    static void comment(Account who, int post, String text) throws Exception {
        call(api().insert_commenting_without_mention(map("user_id", String.valueOf(who.id), "image_id", String.valueOf(post), "image_url", "",
                "mktime", String.valueOf(++clock), "commenting_more_text_on_server", text)));
    }

    /** Follows as find_connect sends it. */
    static void follow(Account who, Account whom) throws Exception {
        call(api().insert_follow_data(map("sent_id", String.valueOf(who.id), "accept_id", String.valueOf(whom.id),
                "mktime", String.valueOf(new Date().getTime()), "send_follow_request_into_two_people", "send_request_what")));
    }

    /** Likes as the feed sends it. */
    static void like(Account who, int post) throws Exception {
        call(api().getLikesOnAction(map("image_id", String.valueOf(post), "user_id", String.valueOf(who.id),
                "mktime", String.valueOf(new Date().getTime()), "getLikesOnPost", "getLikesOnPost", "unKnown", "get_heart")));
    }

    /** The post as the server gives it to a viewer (counts and the viewer's own marks; fetch_likes_and_comment_count, as the post view asks); null when it is gone. */
    static imageOrVideoData postSeenBy(Account viewer, int post) throws Exception {
        List<imageOrVideoData> l = api().fetch_likes_and_comment_count(map("fetch_likes_and_comment_count", String.valueOf(post),
                "user_id", String.valueOf(viewer.id))).execute().body();
        // An empty list means the server no longer has the post, which is returned as null.
        return l.isEmpty() ? null : l.get(0);
    }

    /** A picture file of one's own (JPEG, or PNG when so named) in the app's files. */
    static File picture(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file name decides the format: a .png suffix gives PNG, and anything else gives
            // JPEG at quality 90.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static void grantStorage() {
        // Robolectric's shadow application grants both permissions at once, so the app's
        // permission check passes without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The file picker's answer as the picker gives it. */
    static void pickPictures(Activity activity, File... files) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The app must have started the picker activity for a result. The chosen paths go back to
        // that activity under SELECTED_PHOTOS with RESULT_OK.
        assertEquals("droidninja.filepicker.FilePickerActivity", asked.intent.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        for (File f : files) chosen.add(f.getPath());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));
    }

    // ------------------------------------------------------------------ log-in and codes

    /** Types into the log-in form and taps log in; returns the form. */
    static View logInWith(login_activity login, String who, String password) throws Exception {
        View form = shown(login, "loginAccount").getView();
        type(form, R.id.username, who);
        type(form, R.id.password, password);
        form.findViewById(R.id.login).performClick();
        return form;
    }

    /** Logs in through the log-in screen as a user would, and returns the main screen it opens. */
    static MainActivity logIn(Account account) throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        logInWith(login, account.username, account.password);
        return launch(nextActivity(login));
    }

    /**
     * Shared counter, so two numbers asked for within the same microsecond still differ.
     */
    private static int numbers;

    /** An Indian mobile number nobody has used yet. */
    static String freshNumber() {
        // For example, a remainder of 123456 and counter 1 give 9100000000 + 12345600 + 1 =
        // 9112345601; the factor 100 leaves the last two digits for the counter.
        return String.valueOf(9100000000L + (System.nanoTime() % 1000000) * 100 + ++numbers);
    }

    /** Picks the country by its name in the picker, types the number and taps next. */
    static void putNumber(Fragment put, String country, String number) {
        // The country picker's spinner is taken as the first child of the ccp view.
        Spinner countries = (Spinner) ((ViewGroup) put.getView().findViewById(R.id.ccp)).getChildAt(0);
        for (int i = 0; i < countries.getCount(); i++) {
            // An entry matches when it starts with the name followed by " (". Every match sets the
            // selection, so the last matching entry stays selected.
            if (countries.getItemAtPosition(i).toString().startsWith(country + " (")) countries.setSelection(i);
        }
        type(put.getView(), R.id.editText_carrierNumber, number);
        put.getView().findViewById(R.id.next).performClick();
    }

    /** Types the code into the PIN boxes, one digit each. */
    static void typePin(Fragment otp, String code) {
        Pinview pin = otp.getView().findViewById(R.id.iv_phone);
        // Each digit goes into the Pinview child at the same index, so the code must be no longer
        // than the number of boxes.
        for (int i = 0; i < code.length(); i++) ((EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    /** A code that differs from this one in every digit. */
    static String wrong(String code) {
        StringBuilder out = new StringBuilder();
        // Each digit is raised by one modulo 10, so 4907 becomes 5018; only digits are expected.
        for (char c : code.toCharArray()) out.append((char) ('0' + (c - '0' + 1) % 10));
        return out.toString();
    }

    /** The code sent to the (Indian) number, once the app has its answer too (the server keeps it before answering). */
    static String sentCode(String number) throws Exception {
        OkHttpClient http = (OkHttpClient) serviceGenerator.getRetrofit().callFactory();
        // Requires both that the server has recorded the code under country code 91 and that the
        // app's client is idle, so the app has its answer before the code is typed.
        waitUntil("the code sent to " + number, () -> server.sentCode("91", number) != null && http.dispatcher().runningCallsCount() == 0);
        // One more looper round lets the reply posted to the main thread run.
        waitUntil("the answer to arrive", () -> true);
        return server.sentCode("91", number);
    }

    // ------------------------------------------------------------------ screens

    /** Waits until the fragment with this tag is shown in the activity. */
    static Fragment shown(FragmentActivity activity, String tag) throws Exception {
        final Fragment[] found = new Fragment[1];
        // Finding the tag is not enough: the fragment must also be visible, meaning added, not
        // hidden and with its view attached to a window.
        waitUntil(tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && found[0].isVisible());
        return found[0];
    }

    /** The visible fragment of that type anywhere under the activity, or null. */
    static <T extends Fragment> T shown(FragmentActivity main, Class<T> type) { return find(main.getSupportFragmentManager().getFragments(), type); }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
            // Descends only into fragments attached to a host, since getChildFragmentManager
            // throws for a fragment that is not. The search is depth-first, so the first visible
            // match in list order wins.
            T in = f.getHost() != null ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (in != null) return in;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, String tag) {
        return parent == null ? null : (T) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The top fragment of a tab's own stack. */
    static Fragment top(MainActivity main, String tab) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
        // A tab's child stack puts its pages in the container whose id is the tab's root view id,
        // so findFragmentById with that id gives the page on top.
        return f == null || f.getView() == null ? null : f.getChildFragmentManager().findFragmentById(f.getView().getId());
    }

    /** Taps a tab of the main screen's navigation. */
    static void tab(MainActivity main, int itemId) throws Exception {
        main.findViewById(itemId).performClick();
        // The always-true wait runs one looper round so the tab switch posted by the click takes
        // place.
        waitUntil("the tab to switch", () -> true);
    }

    static void back(MainActivity main) throws Exception {
        // Sent to MainActivity's onKeyDown directly, so the app's own back handling runs.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("back", () -> true);
    }

    /** The home tab's feed list. */
    static RecyclerView feed(MainActivity main) {
        Fragment f = child(main.getSupportFragmentManager().findFragmentByTag("home"), "home_feed");
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }

    static search_box openSearch(MainActivity main) throws Exception {
        tab(main, R.id.search_button);
        // Both the search_box child and its view are awaited, because the child can exist before
        // its view has been created.
        waitUntil("search tab", () -> child(main.getSupportFragmentManager().findFragmentByTag("search"), "search_box") != null
                && child(main.getSupportFragmentManager().findFragmentByTag("search"), "search_box").getView() != null);
        return child(main.getSupportFragmentManager().findFragmentByTag("search"), "search_box");
    }

    /** Focuses the search box as a tap would, and lets the history it loads (on its own thread) arrive. */
    static void focus(EditText edit) throws Exception {
        edit.requestFocus();
        // Waits until no JVM thread has a frame of search_box or its inner classes on its stack.
        // Inner class names begin with the outer name and a $, so they match the prefix too.
        waitUntil("the history load", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement e : stack) if (e.getClassName().startsWith(search_box.class.getName())) return false;
            return true;
        });
        waitUntil("its rows", () -> true);
    }

    /** Opens the other user's profile as a user would: the search tab, the username typed, the row tapped. */
    static profile openProfileOf(MainActivity main, Account other) throws Exception {
        View box = openSearch(main).getView();
        waitUntil("the search box", () -> box.findViewById(R.id.search_on_box_edit).isShown());
        ((EditText) box.findViewById(R.id.search_on_box_edit)).setText(other.username);
        RecyclerView list = box.findViewById(R.id.search_result);
        // The row is found by the username among its visible texts, and its doubleRipple is tapped
        // as a finger would.
        waitUntil("the search result", () -> visibleTexts(list).contains(other.username));
        tapRipple(rowOf(list, other.username).findViewById(R.id.doubleRipple));
        final profile[] found = new profile[1];
        waitUntil("the profile", () -> (found[0] = shown(main, profile.class)) != null);
        // The profile counts as loaded once both counts are all digits and the round_to_round view
        // is no longer shown.
        waitUntil("the profile's counts", () -> text(found[0], R.id.followers).matches("\\d+") && text(found[0], R.id.following).matches("\\d+")
                && !found[0].getView().findViewById(R.id.round_to_round).isShown());
        return found[0];
    }

    /** One's own profile, opened from the picture at the top of the main screen. */
    static myProfile openOwnProfile(MainActivity main) throws Exception {
        tapRipple(main.findViewById(R.id.doubleRipple));
        waitUntil("one's own profile", () -> shown(main, myProfile.class) != null
                && !shown(main, myProfile.class).getView().findViewById(R.id.round_to_round).isShown());
        return shown(main, myProfile.class);
    }

    /** The board tab, its settings list shown. */
    static Dashbord openBoard(MainActivity main) throws Exception {
        tab(main, R.id.navigation_dashboard);
        waitUntil("board", () -> child(main.getSupportFragmentManager().findFragmentByTag("board"), "manage_account") != null
                && child(main.getSupportFragmentManager().findFragmentByTag("board"), "manage_account").isVisible());
        return (Dashbord) main.getSupportFragmentManager().findFragmentByTag("board");
    }

    /** Waits for the parent's child fragment with that tag (a board page, a page of a profile stack) to show. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T opened(Fragment parent, String tag) throws Exception {
        waitUntil(tag, () -> child(parent, tag) != null && child(parent, tag).isVisible());
        return (T) child(parent, tag);
    }

    /** The stack of pages (a post, a profile) the home tab opens over its feed. */
    static Fragment profileStack(MainActivity main) {
        return child(main.getSupportFragmentManager().findFragmentByTag("home"), "parent_of_profile");
    }

    // ------------------------------------------------------------------ views

    /** A tap on a view as the finger gives it: down and up, then the frames drawn (a RippleView acts when its ripple has been drawn through). */
    static void tapRipple(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, 50 ms apart, at point (1,1), so the view sees a short
        // tap inside its bounds.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // At least 1 by 1, because createBitmap rejects a zero width or height, for example for a
        // view not yet measured.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // Eighty rounds each draw a frame and advance the main looper 20 ms, 1.6 s of looper time
        // in all.
        for (int i = 0; i < 80; i++) {
            // The ripple's last frame restores one canvas state more than it saved.
            Canvas c = new Canvas(b);
            c.save();
            v.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        waitUntil("the tap", () -> true);
    }

    /** Taps the confirm (or cancel) button of the alert the app shows last. */
    static void answerAlert(boolean confirm) throws Exception {
        // Takes the most recently created dialog, so it must be the alert in question and be
        // showing.
        waitUntil("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(confirm ? R.id.confirm_button : R.id.cancel_button).performClick();
        waitUntil("the alert to close", () -> !d.isShowing());
    }

    /** Writes the note (a star's, the app's feedback) into the Feedback dialog the fragment shows and presses its first button. */
    static void note(Fragment parent, String text) throws Exception {
        // The Feedback DialogFragment is found under the tag feedback among the parent's children.
        // Its dialog exists only after creation, hence both checks.
        waitUntil("the note dialog", () -> child(parent, "feedback") != null && ((DialogFragment) child(parent, "feedback")).getDialog() != null);
        AlertDialog d = (AlertDialog) ((DialogFragment) child(parent, "feedback")).getDialog();
        ((EditText) d.findViewById(R.id.feedback)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The visible texts of a view tree, in order. */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so the walk stops there; texts come out
        // depth-first, in child order.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The contrast ratio of a button's text colour against its own background (or the white page under it). */
    static double contrast(TextView button) {
        // Only a plain colour background is read; any other drawable, or none, counts as white.
        int back = button.getBackground() instanceof ColorDrawable ? ((ColorDrawable) button.getBackground()).getColor() : Color.WHITE;
        float a = Color.luminance(button.getCurrentTextColor()), b = Color.luminance(back);
        // Ratio of the lighter to the darker relative luminance, each plus 0.05: black on white
        // gives (1 + 0.05) / (0 + 0.05) = 21, and equal colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView, and
     * NullPointerException when there is none.
     */
    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String text(Fragment f, int id) { return text(f.getView(), id); }

    static void type(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }

    /** The first view of that type in the tree. */
    @SuppressWarnings("unchecked")
    static <T extends View> T findView(View v, Class<T> type) {
        // Depth-first, checking the root itself first.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = findView(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The view of that id in the list's row at that position, when the row is laid out. */
    static <T extends View> T row(RecyclerView list, int position, int id) {
        // Null when the list is null or no holder is laid out at that position, for example a row
        // that has not yet been bound.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /** The number of rows the list's adapter holds, 0 when it has none yet. */
    static int items(RecyclerView list) { return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount(); }

    static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.addAll(visibleTexts(list.getChildAt(i)));
        return out;
    }

    static View rowOf(RecyclerView list, String text) {
        // Returns the first row whose visible texts contain the text exactly; the error lists
        // every row's texts to show what was there instead.
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /** Waits for a shown list under the view to hold a row of its own (not only the loading row a paged list shows first). */
    static RecyclerView rows(View root) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil("a list with rows", () -> (found[0] = withRows(root)) != null);
        return found[0];
    }

    /** The shown list under the view that holds a row of its own, or null. */
    static RecyclerView withRows(View v) {
        if (!v.isShown()) return null;
        // A first child containing the spin view is the paged list's loading row, so such a list
        // does not count yet.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getChildCount() > 0
                && ((RecyclerView) v).getChildAt(0).findViewById(R.id.spin) == null) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = withRows(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The text of the latest toast, plain or styled (Toasty's own view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A plain toast's text comes from the shadow. A toast with its own view and no shadow text
        // gets its TextViews' texts joined in tree order instead.
        if (ShadowToast.getTextOfLatestToast() != null || toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder out = new StringBuilder();
        collect(toast.getView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Robolectric's legacy ImageDecoder lacks SDK 35's file-descriptor form, which ImageView.setImageURI of a
     * file uses; this one reads the file. For the tests that show a picture from its file (@Config shadows).
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) throws java.io.IOException {
            // The descriptor's file is read as a stream and passed to the stream form of nCreate;
            // the length argument is not used.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
        }
    }
}
