/*
 * Tests the app's start. The package's launcher intent must resolve to SplashActivity. A correct
 * sign-in opens AdminDashboardActivity and saves the login in DBHelper, and a saved login skips
 * the form entirely. setUp only registers a shop, so credentials exist but no login is stored
 * unless a test calls StandIn.signIn. Registration is tested for one success, then a refusal when
 * the same mobile is sent again, and a short mobile is rejected in the form before any request.
 */
package com.pp.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pp.smartorder.utilities.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the manifest's launcher, sign-in and registration. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // register sets StandIn.username and password, which the login tests type into the form.
        StandIn.register();
    }

    SplashActivity launch() {
        // Building from the launcher intent routes the test through the manifest's launcher entry
        // rather than naming the class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pp.smartorder");
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    void login(SplashActivity activity, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The login request runs in the background, so settling is needed before checking which
        // screen opened.
        StandIn.settle();
    }

    @Test
    public void launcherSignsInAndOpensDashboard() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pp.smartorder");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity activity = launch();
        login(activity, StandIn.username, StandIn.password);
        assertEquals(AdminDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes, so Back cannot return to the form.
        assertTrue(activity.isFinishing());
        // The login must also be stored, which is what lets a later launch skip the form.
        assertTrue(new DBHelper(activity).isLoggedIn());
    }

    @Test
    public void storedLoginSkipsTheForm() throws Exception {
        // With a stored login, launch alone moves on to the dashboard without any click.
        StandIn.signIn();
        SplashActivity activity = launch();
        assertEquals(AdminDashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsTheForm() throws Exception {
        SplashActivity activity = launch();
        // Appending "x" makes the password wrong while keeping the username valid.
        login(activity, StandIn.username, StandIn.password + "x");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // Null means nothing was started, so the form stays in place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!new DBHelper(activity).isLoggedIn());
    }

    RegistrationActivity registration(String mobile) throws Exception {
        // Fills every field, taps create and settles, then returns the screen so callers can check
        // its toast, result and finishing state.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etShopName)).setText("Corner Cafe");
        ((EditText) activity.findViewById(R.id.etShopOwnerName)).setText("Asha");
        ((EditText) activity.findViewById(R.id.etShopAddress)).setText("1 Market Street");
        ((EditText) activity.findViewById(R.id.etShopOwnerMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etShopOwnerEmail)).setText("asha@cafe.in");
        activity.findViewById(R.id.btnCreateAccount).performClick();
        StandIn.settle();
        return activity;
    }

    @Test
    public void registerOpensRegistrationWhichRegistersAShopOnce() throws Exception {
        SplashActivity splash = launch();
        splash.findViewById(R.id.btnRegister).performClick();
        // Registration is started for a result, so it is read from the for-result queue.
        assertEquals(RegistrationActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Built from nanoTime so it differs between calls; the second registration below reuses it
        // exactly to hit the duplicate case.
        String mobile = "91" + (System.nanoTime() % 100000000L + 100000000L);
        RegistrationActivity first = registration(mobile);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration successful!"));
        // On success the screen returns RESULT_OK and closes.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        RegistrationActivity again = registration(mobile);
        assertEquals("Registration failed, Please try again with different mobile number", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open so the user can try another number.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void shortMobileNumberIsRefusedBeforeSending() throws Exception {
        // Five digits fail the form check.
        RegistrationActivity activity = registration("98765");
        assertEquals("Enter only 10 digit mobile no", ((EditText) activity.findViewById(R.id.etShopOwnerMobile)).getError().toString());
        // No toast means no request was answered, so the check stops the form before anything is
        // sent.
        assertNull(ShadowToast.getLatestToast());
    }
}
