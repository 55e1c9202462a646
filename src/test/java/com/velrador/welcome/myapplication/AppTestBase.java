package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.facebook.internal.FacebookInitProvider;

import stub.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend once and points the app at it (the "server.base" setting read by
 * linksAddress.linkOfLocation), and lets the app's main looper and network threads run.
 */
public abstract class AppTestBase {
    static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer(0);
            server.start();
        }
        System.setProperty("server.base", server.getBaseUrl());
    }

    /** Robolectric starts no content provider of the manifest; the Facebook SDK starts through its own. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Runs the main looper (and the clock) until the condition holds; network replies arrive on it. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent nextActivity(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** An account made on the stand-in server; every one has its own username and number. */
    static final class Account {
        int id;
        String name, username, mobile, password, gender;
    }

    private static int accounts;

    /** Makes a registered account through the app's own calls (signUp, then friend_list as chooseConnectionList sends it). */
    static Account newAccount(String name, String gender) throws Exception {
        Account account = new Account();
        int n = ++accounts;
        account.name = name;
        account.gender = gender;
        account.username = name.toLowerCase().replace(" ", "") + n + "_" + (System.nanoTime() % 100000);
        account.mobile = String.valueOf(9000000000L + Math.abs(account.username.hashCode()) % 999999999L);
        account.password = "Secret@" + n;
        serviceApi api = serviceGenerator.getRetrofit().create(serviceApi.class);
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("username", account.username);
        data.put("mobileNumber", account.mobile);
        data.put("countryCode", "IN");
        data.put("gender", gender);
        data.put("register", "NotRegister");
        account.id = Integer.parseInt(api.signUp(data, account.password).execute().body().getRename());
        Map<String, String> kinds = new HashMap<>();
        kinds.put("user_id", String.valueOf(account.id));
        kinds.put("friend_list_value", "Friend");
        api.friend_list(kinds).execute();
        return account;
    }

    /** Logs in through the log-in screen as a user would, and returns the main screen it opens. */
    static MainActivity logIn(Account account) throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        waitUntil("the log-in form", () -> login.findViewById(R.id.login) != null);
        ((EditText) login.findViewById(R.id.username)).setText(account.username);
        ((EditText) login.findViewById(R.id.password)).setText(account.password);
        login.findViewById(R.id.login).performClick();
        return launch(nextActivity(login));
    }

    /** The visible texts of a view tree, in order. */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
