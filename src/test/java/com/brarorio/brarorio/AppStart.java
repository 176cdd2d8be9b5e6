package com.brarorio.brarorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.start.StartFragmentActivity;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement API server and launches the app from its
 * launcher as Android does, printing what each screen shows and what it started.
 * Run with -Dtest=AppStart; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ApiServer.start();
        final StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        show("Loading screen", start);
        Screens.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        System.out.println("services started: " + Screens.runStartedServices());
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("next screen: " + next.getComponent().getShortClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Screens.settle();
        System.out.println("services started: " + Screens.runStartedServices());
        int[] tabs = { R.id.tab1, R.id.tab4, R.id.tab2, R.id.tab3 };
        String[] names = { "Home tab", "Inquiry tab", "Messages tab", "Me tab" };
        for (int i = 0; i < tabs.length; i++) {
            main.onTabClicked(main.findViewById(tabs[i]));
            Screens.settle();
            show(names[i], main);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                System.out.println("  opened: " + started.getComponent().getShortClassName());
            }
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
