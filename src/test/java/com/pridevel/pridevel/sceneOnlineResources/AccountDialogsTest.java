/*
 * Tests the account dialogs reached from MainMenuActivity's login menu item: email registration,
 * email login, Facebook and Google sign-in, and password reset. Each test runs against a
 * LearningAppServer started for that test. A test opens its dialogs through the menu with login()
 * or openFromLogin(), fills the fields and clicks a button. It then waits through TestApi.await
 * for a visible error text, a toast or the dialog closing. Facebook's LoginButton and GoogleSignIn
 * are told before each click what their next result will be. Outcomes are checked against the
 * single player row in PlayerDatabase, read through currentPlayer.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.core.database.PlayerDatabase;
import com.pridevel.pridevel.core.events.SyncRegistry;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import example.learningapp.LearningAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, login, social login and password reset, from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    private LearningAppServer server;
    private MainMenuActivity activity;
    /**
     * This is the register form's error text view; the other forms report their errors in
     * R.id.errorTV.
     */
    private static final int PROBLEM = R.id.TextView_RegisterProblem;

    @Before
    public void setUp() throws Exception {
        server = TestApi.startServer();
        // The static course list is cleared so that the await below waits for this activity's own
        // load, not one left over from an earlier test.
        CourseRepository.courses = null;
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The launcher's course load gets its guest token first, so it can't reset a new session.
        TestApi.await(() -> CourseRepository.courses != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerByEmail() {
        // Bob exists so that registering with his email later gets the "already been taken" reply.
        server.addUser("Bob", "bob@mail.example", "secret1");
        Dialog form = openFromLogin(R.id.registerButton, "register");
        // The first three problems are asserted right away, without awaiting, so they must be set
        // during the click itself; every call refills all four fields.
        fillRegister(form, "", "ann@mail.example", "secret1", "secret1");
        assertEquals("You need to enter a username", text(form, PROBLEM));
        fillRegister(form, "Ann", "ann@", "secret1", "secret1");
        assertEquals("Enter a valid email", text(form, PROBLEM));
        fillRegister(form, "Ann", "ann@mail.example", "secret1", "secret2");
        assertEquals("Your passwords don't match", text(form, PROBLEM));
        fillRegister(form, "Ann", "bob@mail.example", "secret1", "secret1");
        // This reply and the short-password one below come later than the click, so they are
        // awaited; awaitText matches a part of the text.
        awaitText(form, PROBLEM, "already been taken");
        fillRegister(form, "Ann", "ann@mail.example", "abc", "abc");
        awaitText(form, PROBLEM, "at least 6 characters");
        fillRegister(form, "Ann", "ann@mail.example", "secret1", "secret1");
        TestApi.await(() -> "Registration Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());
        // A successful registration closes the form and leaves the new account as the stored
        // player.
        assertEquals("ann@mail.example", currentPlayer("player_email"));
    }

    @Test
    public void loginWithEmailAndPassword() {
        int id = server.addUser("Bob", "bob@mail.example", "secret1");
        // The flag is kept in an array because the lambda cannot assign a local variable.
        boolean[] synced = {false};
        SyncRegistry.register(() -> synced[0] = true);
        AlertDialog login = login("bob@mail.example", "wrong1");
        awaitText(login, R.id.errorTV, "check your email and password");
        // A failed login stores no player; currentPlayer gives null when there is no player row.
        assertEquals(null, currentPlayer("player_email"));
        AlertDialog retry = login("bob@mail.example", "secret1");
        // Waits for both the sync callback and the dialog closing, because neither one implies the
        // other.
        TestApi.await(() -> synced[0] && !retry.isShowing());
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // player_remote_id holds the same id that the server returned from addUser.
        assertEquals(String.valueOf(id), currentPlayer("player_remote_id"));
    }

    @Test
    public void socialLogin() {
        Dialog form = openFromLogin(R.id.registerButton, "register");
        // The Facebook button is scripted before each click: this one is cancelled and the next
        // one fails; each shows a toast and leaves the form open.
        LoginButton.cancelNextLogin();
        form.findViewById(R.id.facebook_login_button).performClick();
        TestApi.await(() -> "Facebook login cancelled".equals(ShadowToast.getTextOfLatestToast()));
        LoginButton.failNextLogin("no network");
        form.findViewById(R.id.facebook_login_button).performClick();
        TestApi.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Login failed."));
        assertEquals(View.VISIBLE, form.findViewById(R.id.registerFormLL).getVisibility());
        // Google: the stand-in sign-in screen's result goes back to the dialog.
        GoogleSignIn.setNextAccount("google-token", "gail@mail.example");
        form.findViewById(R.id.google_login_button).performClick();
        // The Google click starts an activity; its request Intent is taken here, run in its own
        // activity, and its result is handed back to the main menu activity.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        TestApi.await(() -> !form.isShowing());
        // The stored email is not the account address given above; the check is only that it ends
        // with the Google domain shown.
        assertTrue(currentPlayer("player_email").endsWith("@google.example"));

        // A new login dialog and register form are opened, because the Google sign-in closed the
        // earlier form.
        Dialog again = openFromLogin(R.id.registerButton, "register");
        LoginButton.succeedNextLogin("fb-token");
        again.findViewById(R.id.facebook_login_button).performClick();
        TestApi.await(() -> !again.isShowing());
        assertTrue(currentPlayer("player_email").endsWith("@facebook.example"));
    }

    @Test
    public void passwordReset() {
        server.addUser("Bob", "bob@mail.example", "secret1");
        Dialog reset = openFromLogin(R.id.forgotPasswordButton, "passwordReset");
        // The empty and malformed email checks are asserted without waiting; only the
        // unknown-address reply below is awaited.
        submitReset(reset, "");
        assertEquals("Please enter an email address.", text(reset, R.id.errorTV));
        submitReset(reset, "bob");
        assertEquals("Please enter a valid email address.", text(reset, R.id.errorTV));
        submitReset(reset, "nobody@mail.example");
        awaitText(reset, R.id.errorTV, "No account exists with that email address.");
        submitReset(reset, "bob@mail.example");
        TestApi.await(() -> "Password Reset Email Sent".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isShowing());
    }

    @Test
    public void withNoServerTheFormsComeBackWithAMessage() {
        // Both dialogs are opened while the server still runs, so that only their submissions meet
        // the stopped server.
        Dialog form = openFromLogin(R.id.registerButton, "register");
        Dialog reset = openFromLogin(R.id.forgotPasswordButton, "passwordReset");
        server.stop();
        fillRegister(form, "Ann", "ann@mail.example", "secret1", "secret1");
        awaitText(form, PROBLEM, "Unable to create a user account");
        LoginButton.succeedNextLogin("fb-token");
        form.findViewById(R.id.facebook_login_button).performClick();
        awaitText(form, PROBLEM, "check your internet connection");
        // A failed Facebook sign-in keeps the register form visible so the user can try again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.registerFormLL).getVisibility());
        submitReset(reset, "bob@mail.example");
        awaitText(reset, R.id.errorTV, "Connection failed.");
        // None of the three failures stores a player.
        assertEquals(null, currentPlayer("player_email"));
    }

    private AlertDialog login(String email, String password) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        // Idling the main looper lets the dialog show before it is fetched as the latest
        // AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) login.findViewById(R.id.emailET)).setText(email);
        ((TextView) login.findViewById(R.id.passwordET)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is returned so that callers can wait for it to close after a successful
        // login.
        return login;
    }

    private Dialog openFromLogin(int button, String tag) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        // The idle lets the DialogFragment be added before it is looked up by its tag, "register"
        // or "passwordReset".
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void fillRegister(Dialog form, String name, String email, String password, String confirm) {
        ((TextView) form.findViewById(R.id.EditText_Username1)).setText(name);
        ((TextView) form.findViewById(R.id.EditText_Email1)).setText(email);
        ((TextView) form.findViewById(R.id.EditText_Pwd1)).setText(password);
        ((TextView) form.findViewById(R.id.EditText_Pwd2)).setText(confirm);
        // Every field is set again before each submit, so one call's values never carry over into
        // the next.
        form.findViewById(R.id.emailLoginButton).performClick();
    }

    private void submitReset(Dialog reset, String email) {
        ((TextView) reset.findViewById(R.id.emailET)).setText(email);
        ((AlertDialog) reset).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A hidden error view gives "", so stale text left on it never matches an assertion.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void awaitText(Dialog dialog, int id, String part) {
        TestApi.await(() -> text(dialog, id).contains(part));
    }

    private static String currentPlayer(String column) {
        // The cursor is closed by try-with-resources; only the first row is read, and null comes
        // back when there is no player.
        try (Cursor player = PlayerDatabase.getPlayer()) {
            return player.moveToFirst() ? player.getString(player.getColumnIndex(column)) : null;
        }
    }
}
