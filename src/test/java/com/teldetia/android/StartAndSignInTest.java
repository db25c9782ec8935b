/*
 * Checks the app from its splash screen through sign-in and sign-out. startApp builds
 * SplashActivity, moves the main looper one second and expects the splash to be finishing, so the
 * next started activity shows where it routed. The sign-in tests type into LoginActivity's fields
 * and then check what UserManager stored, or that nothing was stored. waitForInfo and infoMessage
 * read the information dialog by its tag for refusals. A last test registers a browser for the
 * documentation link, so both help entries can start it.
 */
package com.teldetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.teldetia.android.activities.LoginActivity;
import com.teldetia.android.activities.MainActivity;
import com.teldetia.android.activities.SplashActivity;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.Tags;
import com.teldetia.android.managers.UserManager;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * J1 start, J2 sign in, J3 sign out and the dialogs' EventBus actions.
 */
public class StartAndSignInTest extends AppTestSupport {

    private static SplashActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time is allowed for the splash to pick its next screen and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return splash;
    }

    private static DialogFragment waitForInfo(Activity activity) {
        waitFor("information dialog", () -> activity.getFragmentManager().findFragmentByTag(Tags.INFO_TAG) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(Tags.INFO_TAG);
    }

    private static String infoMessage(DialogFragment info) {
        // The message is read from the dialog fragment's own view.
        return ((TextView) info.getView().findViewById(R.id.info_message)).getText().toString();
    }

    @Test
    public void freshStartSignsInAndStoresTheSite() {
        LoginActivity login = next(startApp(), LoginActivity.class);
        // mSite is the stub site the test talks to, so signing in makes real requests to it.
        type(login, R.id.login_site_url, mSite.getSiteUrl());
        type(login, R.id.login_username, SiteServer.USERNAME);
        type(login, R.id.login_password, SiteServer.PASSWORD);
        click(login, R.id.login_sign_in);
        waitFor("sign-in", login::isFinishing);
        // The events start a task of their own, so Back cannot lead to the sign-in screen.
        assertNotEquals(0, shadowOf(login).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        next(login, MainActivity.class);

        UserManager user = UserManager.getInstance();
        // The stored endpoint is the typed address plus /wp-json/.
        assertEquals(mSite.getSiteUrl() + "/wp-json/", user.getEndpointUrl());
        assertEquals(SiteServer.USERNAME, user.getUsername());
        assertNotNull(user.getAuthToken());
        // A successful sign-in also stores the branding options and a non-empty logo text. The
        // header authorization worked, so the query-string flag stays off.
        assertTrue(user.isUserBrandingOptionsSaved());
        assertFalse(user.getUserLogoText().isEmpty());
        assertFalse(user.isNeededStringQueryAuthorization());

        // A start with the stored token goes straight to the events.
        next(startApp(), MainActivity.class);
        // The sign-in screen offers the last site and user again.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(mSite.getSiteUrl(), ((TextView) again.findViewById(R.id.login_site_url)).getText().toString());
        assertEquals(SiteServer.USERNAME, ((TextView) again.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void emptyFieldOrBadAddressIsRefusedWithoutRequest() {
        LoginActivity login = next(startApp(), LoginActivity.class);
        type(login, R.id.login_site_url, mSite.getSiteUrl());
        type(login, R.id.login_username, SiteServer.USERNAME);
        click(login, R.id.login_sign_in);
        // The missing password is reported before any request, and the dialog is dismissed so the
        // next refusal can show.
        assertEquals(login.getString(R.string.login_empty_fields_error), infoMessage(waitForInfo(login)));
        waitForInfo(login).dismiss();

        type(login, R.id.login_site_url, "not a url");
        type(login, R.id.login_password, SiteServer.PASSWORD);
        click(login, R.id.login_sign_in);
        // The dialog is polled until it shows the invalid-address message rather than the earlier
        // one.
        waitFor("message", () -> login.getString(R.string.login_invalid_url_error).equals(infoMessage(waitForInfo(login))));

        assertFalse(login.isFinishing());
        // Neither refusal stores an endpoint or a token.
        assertNull(UserManager.getInstance().getEndpointUrl());
        assertNull(UserManager.getInstance().getAuthToken());
    }

    @Test
    public void signOutReturnsToSignIn() {
        MainActivity main = signIn(SiteServer.PASSWORD);
        // Signing out starts the sign-in screen in a new task, finishes the events screen and
        // clears authorization, so the next start routes to sign-in.
        shadowOf(main).clickMenuItem(R.id.action_log_out);
        assertNotEquals(0, shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(UserManager.getInstance().isUserAuthorised());
        next(startApp(), LoginActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndItsOkSignsOut() {
        MainActivity main = signIn("wrong");
        DialogFragment info = waitForInfo(main);
        assertTrue(infoMessage(info), infoMessage(info).toLowerCase().contains("password"));
        info.getView().findViewById(R.id.info_confirm).performClick();
        // Idling runs the work posted by the dialog's OK button, which ends in sign-out and the
        // sign-in screen.
        shadowOf(Looper.getMainLooper()).idle();
        next(main, LoginActivity.class);
        assertFalse(UserManager.getInstance().isUserAuthorised());
    }

    @Test
    public void helpOpensTheDocumentation() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.DOCUMENTATION_LINK));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The package manager gets an activity that handles the documentation link's view intent,
        // so the help action has something to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);

        LoginActivity login = next(startApp(), LoginActivity.class);
        click(login, R.id.login_help);
        assertEquals(Const.DOCUMENTATION_LINK, shadowOf(login).getNextStartedActivity().getDataString());
        MainActivity main = signIn(SiteServer.PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_help);
        // The help entries on the sign-in screen and in the events menu both open the same link.
        assertEquals(Const.DOCUMENTATION_LINK, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
