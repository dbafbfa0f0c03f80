/*
 * Robolectric tests drive the login screen as a user would, by setting field text and clicking
 * views, and then check view visibility, field errors, toasts, the next started activity and the
 * saved preferences. Accounts are made through FirebaseAuth, and settings are written under Users
 * in FirebaseDatabase. Both keep their data in static instances, so each test uses its own email
 * address. Database reads call back through the main looper, so a test calls idle after each click
 * or read before it checks results.
 */
package beldatra.com.mysmartmirror2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Login_ActivityTest {

    /**
     * Rebuilt before every test by openScreen, and rebuilt again partway through the register
     * test.
     */
    private Login_Activity screen;

    @Before
    public void openScreen() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        screen = Robolectric.buildActivity(Login_Activity.class).setup().get();
    }

    @Test
    public void modesSwitchAndBackReturnsToLoginModeThenCloses() {
        // Register mode is expected to show the register button and name field and to hide every
        // login-only control.
        click(R.id.goToRegisterBtn);
        assertVisibility(View.VISIBLE, R.id.registerBtn, R.id.nameEdit);
        assertVisibility(View.GONE, R.id.loginBtn, R.id.goToRegisterBtn, R.id.txtView_account_message);

        click(R.id.backBtnEmailLogin);
        assertLoginMode();
        click(R.id.goToRegisterBtn);
        screen.onBackPressed();
        assertLoginMode();
        assertFalse(screen.isFinishing());

        click(R.id.backBtnEmailLogin);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logInCopiesDetailsToPreferencesAndOpensWebView() {
        String uid = signUp("reader@example.com", "secret1");
        Map<String, Object> details = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            details.put("URL" + i, i == 1 ? "Null" : "https://example.com/" + i);
        }
        details.put("isDateTimeShow", true);
        details.put("ClockFormat", 1);
        details.put("SelectedTime", 30);
        users().child(uid).child("Details").setValue(details);

        // The padded email only matches the account if the screen trims it, because
        // signInWithEmailAndPassword looks the password up by the exact email string.
        type(R.id.emailEdit, " reader@example.com ");
        type(R.id.passwordEdit, "secret1");
        click(R.id.loginBtn);
        // This is checked before idle, so the sign-in callbacks posted to the main looper have not
        // yet hidden the indicator.
        assertVisibility(View.VISIBLE, R.id.avi);
        idle();

        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = screen.getSharedPreferences("smart_mirror", 0);
        assertEquals("https://example.com/0", prefs.getString("URL0", null));
        assertEquals("https://example.com/4", prefs.getString("URL4", null));
        assertFalse(prefs.contains("URL1"));
        assertEquals(30, prefs.getInt("SelectedTime", -1));
        assertEquals(1, prefs.getInt("ClockFormat", -1));
        assertTrue(prefs.getBoolean("isDateTimeShow", false));
    }

    @Test
    public void logInRejectsEmptyFieldsAndWrongPasswordAndFlagsMissingDetails() {
        // Empty fields are checked one at a time: the email error first, then the password error
        // once an email is typed, and the indicator never appears.
        click(R.id.loginBtn);
        assertEquals("Please Provide with your Email Id", text(R.id.emailEdit).getError().toString());
        type(R.id.emailEdit, "someone@example.com");
        click(R.id.loginBtn);
        assertEquals("Please Enter a password", text(R.id.passwordEdit).getError().toString());
        assertVisibility(View.GONE, R.id.avi);

        // signUp also signs in as the new account; the login that follows still goes through the
        // password check.
        signUp("someone@example.com", "right-password");
        type(R.id.passwordEdit, "wrong-password");
        click(R.id.loginBtn);
        idle();
        assertAuthenticationFailed();

        // This account has no Details node, as after a failed registration write
        type(R.id.passwordEdit, "right-password");
        click(R.id.loginBtn);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data Error"));
        assertEquals(Splash_Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerStoresProfileAndDefaultsThenOpensSplash() {
        click(R.id.goToRegisterBtn);
        click(R.id.registerBtn);
        assertEquals("Name Required!", text(R.id.nameEdit).getError().toString());

        type(R.id.nameEdit, "Ann Lee ");
        type(R.id.emailEdit, " new@example.com ");
        type(R.id.passwordEdit, "secret2");
        click(R.id.registerBtn);
        idle();

        DataSnapshot user = read(users().child(FirebaseAuth.getInstance().getUid()));
        assertEquals("new@example.com", user.child("Personal Info").child("Email").getValue(String.class));
        assertEquals("Ann Lee ", user.child("Personal Info").child("Name").getValue(String.class));
        DataSnapshot details = user.child("Details");
        for (int i = 0; i < 5; i++) {
            assertEquals("Null", details.child("URL" + i).getValue(String.class));
        }
        assertEquals(Boolean.FALSE, details.child("isDateTimeShow").getValue(Boolean.class));
        assertEquals(Integer.valueOf(0), details.child("ClockFormat").getValue(Integer.class));
        assertEquals(Integer.valueOf(0), details.child("SelectedTime").getValue(Integer.class));
        // The defaults are written, but the test still expects the "Data Error" toast and
        // Splash_Activity, just as for an account with no Details.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data Error"));
        assertEquals(Splash_Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A fresh screen registers the same email again, and createUserWithEmailAndPassword
        // rejects it because that email already has an account.
        openScreen();
        click(R.id.goToRegisterBtn);
        type(R.id.nameEdit, "Ann");
        type(R.id.emailEdit, "new@example.com");
        type(R.id.passwordEdit, "other");
        click(R.id.registerBtn);
        idle();
        assertAuthenticationFailed();
    }

    /**
     * Ignores the returned Task; a new account is signed in at once, so getUid then returns its
     * uid.
     */
    private static String signUp(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        return FirebaseAuth.getInstance().getUid();
    }

    private static DatabaseReference users() {
        return FirebaseDatabase.getInstance().getReference().child("Users");
    }

    /**
     * A one-element array lets the anonymous listener hand back the snapshot, and idle runs the
     * posted callback before the method returns.
     */
    private static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] result = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    /**
     * Runs every task queued on the main looper, including database read callbacks and Task
     * listeners.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText text(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String value) {
        text(id).setText(value);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** The failure toast, the indicator hidden again, and the screen left open. */
    private void assertAuthenticationFailed() {
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed"));
        assertVisibility(View.GONE, R.id.avi);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    private void assertLoginMode() {
        assertVisibility(View.VISIBLE, R.id.loginBtn, R.id.goToRegisterBtn, R.id.txtView_account_message);
        assertVisibility(View.GONE, R.id.registerBtn);
        assertVisibility(View.INVISIBLE, R.id.nameEdit);
    }

    /**
     * Checks each listed view against the same visibility, so one call covers a whole group.
     */
    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, screen.findViewById(id).getVisibility());
        }
    }
}
