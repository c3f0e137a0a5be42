/*
 * Sells a professional-account subscription and shows whether the player already has one. On
 * creation it picks the brief and the before/after panel to show, sets up the payment client with
 * this activity as its listener, and registers for sync events. When the price loads, the purchase
 * button is enabled. Tapping it reads the first player row, asks for confirmation and starts the
 * purchase. The purchase result comes back through onActivityResult, which passes the token to
 * upgradeAccount to verify it off the UI thread, mark the player professional and update the
 * screen, using the player cursor opened by showUpgradeDialog.
 */
package com.pridevel.pridevel.sceneMisc;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.core.database.PlayerDatabase;
import com.pridevel.pridevel.core.events.SyncListener;
import com.pridevel.pridevel.core.events.SyncRegistry;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.AppVariant;
import com.pridevel.pridevel.network.billing.PurchaseVerifier;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.LoginDialog;
import com.pridevel.topgradepayment.PaymentListener;
import com.pridevel.topgradepayment.PaymentClients;
import com.pridevel.topgradepayment.PaymentClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment client and the sync registry both call back into this instance, because it is their
 * listener.
 */
public class UpgradeActivity extends BaseActivity implements SyncListener, PaymentListener {

    /**
     * Built when the activity object is created, before onCreate runs; setup must be called before
     * purchase, and dispose is called in onDestroy.
     */
    PaymentClient paymentClient = PaymentClients.create();
    PurchaseVerifier purchaseVerifier;
    /**
     * Set each time showUpgradeDialog runs; upgradeAccount later reads the row this cursor is
     * positioned on, so the dialog must have found a player before a purchase result is handled.
     */
    Cursor playerCursor;
    /**
     * Only a purchase whose productId equals this value leads to an account upgrade in
     * onActivityResult.
     */
    String productId;
    LinearLayout beforeUpgradeView;
    CardView afterUpgradeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init purchase verifier
        purchaseVerifier = new PurchaseVerifier(getApplicationContext());

        productId = getResources().getString(R.string.shopSubscriptionID);

        setContentView(R.layout.activity_shop);

        //Setup language learning view
        View languageLearningView = findViewById(R.id.languageLearningBrief);
        View standardView = findViewById(R.id.standardBrief);
        // Exactly one of the two briefs is visible, depending on the app variant.
        if (AppVariant.isLanguageLearning()) {
            languageLearningView.setVisibility(View.VISIBLE);
            standardView.setVisibility(View.GONE);
        } else {
            languageLearningView.setVisibility(View.GONE);
            standardView.setVisibility(View.VISIBLE);
        }

        //Set progress bar colour for pre lolipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar p = (ProgressBar) findViewById(R.id.progressBar);
            p.getIndeterminateDrawable().setColorFilter(p.getContext().getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }

        //Set the price
        TextView priceGoesHere = (TextView) findViewById(R.id.textView5);
        // Gets early price text from the client before setup; onPriceLoaded later writes the full
        // message into a different view.
        priceGoesHere.setText(paymentClient.getPriceText());

        beforeUpgradeView = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
        afterUpgradeView = (CardView) findViewById(R.id.viewToShowAfterUpgrade);

        String base64EncodedPublicKey = getResources().getString(R.string.base64);

        //Setup payment client
        paymentClient.setup(this, this, base64EncodedPublicKey, productId, getApplicationContext());

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        //Show professional account message where applicable
        if (PlayerDatabase.isProfessional(getApplicationContext())){
            beforeUpgradeView.setVisibility(View.GONE);
            afterUpgradeView.setVisibility(View.VISIBLE);
        }else{
            beforeUpgradeView.setVisibility(View.VISIBLE);
            afterUpgradeView.setVisibility(View.GONE);
        }

        //Register to receive events for syncing
        SyncRegistry.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncRegistry.unregister(this);
        paymentClient.dispose();

        // The cursor exists only if showUpgradeDialog ran at least once, so closing depends on the
        // null check.
        if (playerCursor != null) {
            playerCursor.close();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Buy IAP
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String purchasedId = jo.getString("productId");
                    String token = jo.getString("purchaseToken");

                    // A purchase for a different product does not change the account.
                    if (purchasedId.equals(productId)) {
                        upgradeAccount(token);
                    }

                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Upgrade Failed");
                    builder.setMessage("Upgrade failed, please contact us for further assistance.");
                    builder.setNegativeButton(R.string.close, null);
                    builder.show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Upgrade Canceled");
                builder.setMessage("The upgrade has been canceled.");
                builder.setNegativeButton(R.string.close, null);
                builder.show();

                setPurchaseInProgress(false);
            }
        }
    }

    @Override
    public void onPurchaseError() {
        // Shows the purchase button again before the error dialog, so the user can retry.
        setPurchaseInProgress(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("There was a problem getting the in-app purchase info, please check your internet connection or send us an email.");
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    @Override
    public void onPriceLoaded(final String price) {
        // Show price and setup upgrade button
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutGooglePlayLoaded).setVisibility(View.VISIBLE);

        TextView textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewPrice.setText("Unlock all the benefits of a professional account for the price of a coffee. \n Only " + price + "/month.");

        findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog();
            }
        });
    }

    private void showUpgradeDialog() {
        // Uses only the first player row; with no cursor or an empty one, the login prompt is
        // shown instead of the confirmation.
        playerCursor = PlayerDatabase.getPlayer();
        if (playerCursor != null) {
            if (playerCursor.moveToFirst()) {

                String playerName = playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                String playerEmail = playerCursor.getString(playerCursor.getColumnIndex("player_email"));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Account Upgrade");
                builder.setMessage(playerName + " (" + playerEmail + ") will be upgrade to a Professional Account. Do you want to upgrade this account?");
                builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the button and shows the progress bar until onActivityResult,
                        // onPurchaseError, onSetupComplete or upgradeAccount resets it.
                        setPurchaseInProgress(true);
                        paymentClient.purchase(getPackageName());
                    }
                });

                builder.setNegativeButton("Cancel", null);
                builder.show();
            } else {
                showLoginPrompt();
            }

        } else {
            showLoginPrompt();
        }
    }

    /**
     * The button and the progress bar are always in opposite visibility states.
     */
    private void setPurchaseInProgress(Boolean inProgress) {
        if (inProgress) {
            findViewById(R.id.purchaseButton).setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.purchaseButton).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    private void showLoginPrompt() {
        LoginDialog loginDialog = new LoginDialog(getFragmentManager(),getBaseContext());
        loginDialog.show(this);
    }

    @Override
    public void onSetupComplete(Bundle savedInstanceState) {
        // The bundle argument is not used; completing setup simply makes the purchase button
        // available.
        setPurchaseInProgress(false);
    }

    public void upgradeAccount(final String purchaseToken) {

        // Kept in a variable so the worker thread can pass the activity as the context for the
        // database update.
        final UpgradeActivity activity = this;

        //Set the information
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Get data to upload to server
                String remoteUUID = playerCursor.getString(playerCursor.getColumnIndex("player_remote_id"));
                String localID = playerCursor.getString(playerCursor.getColumnIndex("_id"));
                final String playerName = playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                final String playerEmail = playerCursor.getString(playerCursor.getColumnIndex("player_email"));

                // Verification runs here, off the main thread. The local professional flag is set
                // only when the result is TRUE, so null or FALSE leave the database unchanged.
                final Boolean success = purchaseVerifier.verifyPurchase(remoteUUID, purchaseToken);
                if (Boolean.TRUE.equals(success)) {
                    PlayerDatabase.setProfessional(activity, localID, true);
                }

                // Dialogs and view changes must run on the main thread, so the outcome is posted
                // back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPurchaseInProgress(false);

                        if (success) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                            builder.setTitle("Account Upgraded");
                            builder.setMessage(playerName + "(email: " + playerEmail + ") has been successfully upgraded.");
                            builder.setNegativeButton(R.string.close, null);
                            builder.show();

                            // Looks the panels up again by id; these are the same views held in
                            // the fields set up in onCreate.
                            LinearLayout beforeUpgradeView = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
                            CardView afterUpgradeView = (CardView) findViewById(R.id.viewToShowAfterUpgrade);

                            beforeUpgradeView.setVisibility(View.GONE);
                            afterUpgradeView.setVisibility(View.VISIBLE);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                            builder.setTitle("Upgrade Failed");
                            builder.setMessage(playerName + "(email: " + playerEmail + ") could not be upgraded on our servers. Please email us so we can upgrade you manually.");
                            builder.setNegativeButton(R.string.close, null);
                            builder.show();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void sync() {
        showUpgradeDialog();
    }
}
