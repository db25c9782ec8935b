package com.teldetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.teldetia.android.activities.LoginActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.api.ApiManager;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.Registration;
import com.teldetia.stubs.SiteServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part of every test: a fresh stand-in site, a fresh process (the app's singletons, its
 * static state and the default EventBus of an earlier test are dropped, as a new process would),
 * and waiting for the site's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static {
        // Retrofit hands its answers to the main looper only on Android's VM, as on a phone;
        // without this they would run on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected SiteServer mSite;

    @Before
    public void startSite() throws Exception {
        for (Object[] field : new Object[][]{{UserManager.class, "INSTANCE", null}, {ApiManager.class, "INSTANCE", null},
                {EventBus.class, "defaultInstance", null}, {Registration.class, "dateTimeId", 0},
                {TeldeTiaApp.class, "mEventDetailsEventId", -1}, {TeldeTiaApp.class, "mEventDetailsIsChecked", false},
                {TeldeTiaApp.class, "mEventDetailsSelectedTabPosition", 0}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
        mSite = SiteServer.start();
    }

    @After
    public void stopSite() {
        mSite.stop();
    }

    /**
     * Runs the main looper until the condition holds, the site's answers arriving meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Creates and shows the activity that `from` started last, which must be of the given type.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in on the sign-in screen and returns the main screen it opens.
     */
    protected MainActivity signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_site_url, mSite.getSiteUrl());
        type(login, R.id.login_username, SiteServer.USERNAME);
        type(login, R.id.login_password, password);
        click(login, R.id.login_sign_in);
        waitFor("sign-in", login::isFinishing);
        return next(login, MainActivity.class);
    }
}
