/*
 * Starts the app through the launch intent the package manager gives for its package, so whichever
 * activity the manifest marks as launcher is the one tested, and checks where it leads with and
 * without a signed-in user. launch resolves that activity's class by name, builds it with the
 * launch intent and idles the main looper before returning it.
 */
package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: the activity that the manifest names for MAIN/LAUNCHER. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Leaves no user signed in at the start of each test.
        TestSupport.resetProcess();
    }

    private Activity launch() throws Exception {
        Intent launcher = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity activity = launch();

        // With no user signed in, the login screen stays open with its fields and buttons.
        assertTrue(activity instanceof UserLogin);
        assertNotNull(activity.findViewById(R.id.etLoginEmail));
        assertNotNull(activity.findViewById(R.id.etLoginPassword));
        assertTrue(activity.findViewById(R.id.btnLogin).isShown());
        assertTrue(activity.findViewById(R.id.btnSignup).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        // Creating the account leaves the user signed in, which makes the launcher forward to
        // Home.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");

        Activity activity = launch();

        // The launcher activity finishes and hands over to Home.
        assertTrue(activity.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
