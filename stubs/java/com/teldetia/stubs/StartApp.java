/*
 * HOST: the start command, not app code. It runs the app the way its host does: Robolectric plays
 * the phone, the stand-in site (SiteServer) runs on 127.0.0.1, and the launcher SplashActivity is
 * started. It prints where the app lands and that screen's visible texts, and the site's address
 * and sample user, which are what a person types into the sign-in screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.teldetia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetia.android.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Retrofit hands its answers to the main looper only on Android's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        SiteServer site = SiteServer.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("The app landed on " + screen.getClass().getSimpleName() + ". It shows:");
            printTexts(screen.getWindow().getDecorView());
            System.out.println("Stand-in site: " + site.getSiteUrl() + "  user: " + SiteServer.USERNAME
                    + "  password: " + SiteServer.PASSWORD);
        } finally {
            site.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
