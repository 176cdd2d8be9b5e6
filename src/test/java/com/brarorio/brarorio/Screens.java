package com.brarorio.brarorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests and the start runner do as Android's host: run the main looper, read screens. */
public class Screens {

    /** Runs the main looper (requests come back through it) until the condition holds, for at most 10 s. */
    public static boolean idleUntil(Callable<Boolean> condition) {
        // Gives up after 10000 ms of wall-clock time and returns false rather than throwing, so
        // callers must assert the result.
        return idleUntil(condition, 10000);
    }

    /** Lets requests in flight come back: runs the main looper for about a second and a half. */
    public static void settle() {
        // The condition never holds, so this always idles the full 1500 ms; use it where nothing
        // observable marks the end.
        idleUntil(() -> false, 1500);
    }

    /**
     * Each round idles the main looper for up to 100 ms, tests the condition, then sleeps 20 ms of
     * real time so other threads can deliver.
     */
    private static boolean idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition and an interrupted sleep come out wrapped; an
            // AssertionError passes through unwrapped.
            throw new RuntimeException(e);
        }
        return false;
    }

    /** The texts that a screen shows: every visible, non-empty TextView (buttons and fields too). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree; texts are trimmed, blank ones dropped,
     * in depth-first order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible view under root whose text is the given one (a dialog's or a popup's button); false if none. */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Text is compared after trimming; when performClick finds no listener it returns false
        // and the search goes on to later siblings.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in through the log-in screen as a user would: asks the code, types what the SMS brought, logs in. */
    public static LoginActivity signIn(String mobile) {
        Intent intent = ActivityFactory.getActivity(2);
        intent.putExtra("from", 7);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(mobile);
        // The code from any earlier sign-in is remembered, so only a newly sent one ends the wait.
        final String before = ApiServer.lastCode(mobile);
        login.findViewById(R.id.btn_getcode).performClick();
        if (!idleUntil(() -> ApiServer.lastCode(mobile) != null && !ApiServer.lastCode(mobile).equals(before))) {
            throw new AssertionError("no code was sent to " + mobile);
        }
        ((EditText) login.findViewById(R.id.edt_code)).setText(ApiServer.lastCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
        if (!idleUntil(() -> login.isFinishing() && UserManager.getInstance().getUser() != null)) {
            throw new AssertionError("log-in did not finish: " + texts(login));
        }
        return login;
    }

    /** Runs the services started so far, as Android would (each taken once); returns their names. */
    @SuppressWarnings("unchecked")
    public static List<String> runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<String>();
        Intent intent;
        // getNextStartedService removes each Intent, so a later call runs only newer ones;
        // services started while this loop runs are picked up too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            out.add(intent.getComponent().getShortClassName());
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return out;
    }
}
