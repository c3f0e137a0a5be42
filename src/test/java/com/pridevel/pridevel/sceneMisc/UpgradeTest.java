/*
 * Runs UpgradeActivity under Robolectric against a LearningAppServer that is started for each test
 * with one user, Ann. setUp also resets the static PaymentClients price and purchase approval, so
 * every test begins from the same payment state. Tests click the purchase button or call
 * onActivityResult directly, then wait for an AlertDialog with an expected title through dialog().
 * signIn is the path the tests share: with nobody signed in, the first purchase click opens
 * "Login", and submitting it leads to "Account Upgrade". Results are read from which views are
 * visible, from dialog titles and from PlayerDatabase's professional flag.
 */
package com.pridevel.pridevel.sceneMisc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.core.database.PlayerDatabase;
import com.pridevel.topgradepayment.PaymentClients;

import example.learningapp.LearningAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private LearningAppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApi.startServer();
        server.addUser("Ann", "ann@example.com", "secret1");
        // PaymentClients holds static state that outlives a test, so the price and the next
        // approval are put back here; a null approval is what makes the unpaid purchase in the
        // second test end in "Error".
        PaymentClients.setListedPrice(PaymentClients.DEFAULT_LISTED_PRICE);
        PaymentClients.approveNextPurchase(null);
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next setUp start a new one with only Ann in it.
        server.stop();
    }

    private static UpgradeActivity start() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // The condition is already true, so this call adds no wait of its own; it is kept only for
        // whatever await runs before it checks.
        TestApi.await(() -> true);
        return activity;
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String title() {
        // Callers must make sure a dialog exists first, because shadowOf fails on a null dialog.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static AlertDialog dialog(String title) {
        // The null check comes before title(), so nothing is read while no dialog has been shown;
        // an older dialog with the same title does not count, because only the latest one is
        // checked.
        TestApi.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(title()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Upgrade with nobody signed in asks for a login; signing in reopens the upgrade dialog. */
    private static AlertDialog signIn(UpgradeActivity activity) {
        // Nobody is signed in yet, so this click opens the Login dialog and not the upgrade
        // dialog.
        activity.findViewById(R.id.purchaseButton).performClick();
        AlertDialog login = dialog("Login");
        ((EditText) login.findViewById(R.id.emailET)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret1");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog("Account Upgrade");
    }

    @Test
    public void showsPriceAsksForLoginAndReopensTheUpgradeDialog() {
        UpgradeActivity activity = start();
        // The price line is matched by substring, so other wording around it does not break the
        // test.
        assertTrue(((TextView) activity.findViewById(R.id.textViewPrice)).getText().toString().contains("Only $0.99/month."));
        assertTrue(shown(activity, R.id.viewToShowBeforeUpgrade));
        assertFalse(shown(activity, R.id.viewToShowAfterUpgrade));

        AlertDialog upgrade = signIn(activity);
        assertTrue(shadowOf(upgrade).getMessage().toString().startsWith("Ann (ann@example.com)"));

        // Sets the flag straight in the database without any purchase; a freshly started activity
        // must then show the after-upgrade view.
        PlayerDatabase.setProfessional(activity, "1", true);
        UpgradeActivity again = start();
        assertTrue(shown(again, R.id.viewToShowAfterUpgrade));
    }

    @Test
    public void unpaidPurchaseEndsWithErrorAndAPaidOneIsRefusedByTheServer() {
        UpgradeActivity activity = start();
        // The approval is still null from setUp, so confirming the upgrade ends in "Error", and
        // the purchase button stays visible so the user can try again.
        signIn(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Error");
        assertTrue(shown(activity, R.id.purchaseButton));

        // Ann is already signed in, so this click goes straight to "Account Upgrade" with no Login
        // step; even though the purchase is approved, the flow ends in "Upgrade Failed" and the
        // flag stays false.
        PaymentClients.approveNextPurchase("token-1");
        activity.findViewById(R.id.purchaseButton).performClick();
        dialog("Account Upgrade").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("Upgrade Failed");
        assertFalse(PlayerDatabase.isProfessional(activity));
        assertTrue(shown(activity, R.id.purchaseButton));
    }

    @Test
    public void otherPurchaseResultsNeverUpgrade() throws Exception {
        UpgradeActivity activity = start();
        signIn(activity);
        // Purchase data that cannot be parsed as JSON ends in "Upgrade Failed".
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        dialog("Upgrade Failed");

        // The button is hidden first, so the assertion below proves that the cancel path makes it
        // visible again.
        activity.findViewById(R.id.purchaseButton).setVisibility(View.GONE);
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        dialog("Upgrade Canceled");
        assertTrue(shown(activity, R.id.purchaseButton));

        // Another product's purchase is not verified: no dialog follows.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"x\",\"purchaseToken\":\"t\"}"));
        // No dialog is expected here, so there is no condition to wait on; a fixed pause lets any
        // late work run before the check.
        Thread.sleep(1000);
        TestApi.await(() -> true);
        // The title is still the one from the cancel, which shows that no new dialog followed the
        // purchase of the other product.
        assertEquals("Upgrade Canceled", title());
    }
}
