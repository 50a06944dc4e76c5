package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvarex.game.flipcard.utils.PreferenceUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Log in, sign up and Home, through the screens and the sign-in and database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    private static void fill(Activity activity, int field, String text) {
        ((MaterialEditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        return ((MaterialEditText) activity.findViewById(field)).getError();
    }

    private static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private UserLogin loginWith(String email, String password) {
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        fill(login, R.id.etLoginEmail, email);
        fill(login, R.id.etLoginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.idle();
        return login;
    }

    @Test
    public void loginChecksEachFieldInOrder() {
        String[][] cases = {
                {"", "secret77", "email", "Provide an EMail address!"},
                {"not-an-email", "secret77", "email", "Provide valid EMail address!"},
                {"ann@example.com", "", "password", "Password empty!"},
                {"ann@example.com", "short", "password", "Min password length is 7"},
        };
        for (String[] c : cases) {
            UserLogin login = loginWith(c[0], c[1]);
            int failing = c[2].equals("email") ? R.id.etLoginEmail : R.id.etLoginPassword;
            int other = c[2].equals("email") ? R.id.etLoginPassword : R.id.etLoginEmail;
            assertEquals(c[3], error(login, failing).toString());
            assertNull(error(login, other));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void rightPasswordOpensHome() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
        FirebaseAuth.getInstance().signOut();

        UserLogin login = loginWith("ann@example.com", "secret77");

        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsSnackbarAndStays() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
        FirebaseAuth.getInstance().signOut();

        UserLogin login = loginWith("ann@example.com", "wrong-password");

        assertEquals("Login Failed! Try again!", snackbarText(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signupButtonOpensSignUp() {
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        login.findViewById(R.id.btnSignup).performClick();

        assertEquals(SignUp.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private SignUp signUp(String username, String email, String password) {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        fill(signUp, R.id.etSignupUsername, username);
        fill(signUp, R.id.etSignupEmail, email);
        fill(signUp, R.id.etSignupPassword, password);
        signUp.findViewById(R.id.btnCreateAccount).performClick();
        TestSupport.idle();
        return signUp;
    }

    @Test
    public void signUpSavesTheUserWithItsTokenAndOpensHome() throws Exception {
        SignUp signUp = signUp("ann", "ann@example.com", "secret77");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = TestSupport.read("users/" + uid, Map.class);
        assertEquals("ann", user.get("username"));
        assertEquals("ann@example.com", user.get("email"));
        assertEquals(uid, user.get("userId"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), user.get("notifyToken"));
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void takenEmailShowsFailureAndStays() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");

        SignUp signUp = signUp("other", "ann@example.com", "secret88");

        assertEquals("Sign up Failed! Try again!", snackbarText(signUp));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void homeShowsTwoTabsPutsUserOnlineAndUploadsUnsentToken() throws Exception {
        signUp("ann", "ann@example.com", "secret77");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("notifyToken").setValue(null);
        assertFalse(PreferenceUtils.isPushTokenAlreadySent(TestSupport.context()));

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TestSupport.idle();

        TabLayout tabs = home.findViewById(R.id.homeTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Game", tabs.getTabAt(0).getText());
        assertEquals("Chat", tabs.getTabAt(1).getText());
        assertTrue(home.findViewById(R.id.card1) != null && home.findViewById(R.id.rvUsers) != null);
        assertEquals("ann", TestSupport.read("chat/online/" + uid, Map.class).get("username"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), TestSupport.read("users/" + uid + "/notifyToken", String.class));
        assertTrue(PreferenceUtils.isPushTokenAlreadySent(TestSupport.context()));
    }
}
