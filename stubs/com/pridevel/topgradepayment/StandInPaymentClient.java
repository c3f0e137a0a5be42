// Stand-in for the payment library's client (see PaymentClients): answers on the main thread, as a
// store would, and ends every purchase unpaid unless a test approved it.
package com.pridevel.topgradepayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class StandInPaymentClient implements PaymentClient {

    /** The request code that purchase results come back under. */
    static final int PURCHASE_REQUEST_CODE = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private PaymentListener listener;
    private String productId;
    private String priceText = "";
    private boolean disposed;

    @Override
    public String getPriceText() {
        return priceText;
    }

    @Override
    public void setup(Activity activity, PaymentListener listener, String base64PublicKey, String productId, Context context) {
        if (activity == null || listener == null || productId == null)
            throw new IllegalArgumentException("setup needs an activity, a listener and a product id");
        if (base64PublicKey == null || base64PublicKey.isEmpty())
            throw new IllegalArgumentException("setup needs the store's public key");

        this.activity = activity;
        this.listener = listener;
        this.productId = productId;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed)
                    return;

                String price = PaymentClients.listedPrice();
                if (price == null) {
                    StandInPaymentClient.this.listener.onPurchaseError();
                    return;
                }
                priceText = price;
                StandInPaymentClient.this.listener.onSetupComplete(null);
                StandInPaymentClient.this.listener.onPriceLoaded(price);
            }
        });
    }

    @Override
    public void purchase(final String packageName) {
        if (listener == null)
            throw new IllegalStateException("purchase before setup");

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed)
                    return;

                String token = PaymentClients.takeApprovedPurchase();
                if (token == null || !deliverPaid(packageName, token)) {
                    // No payment was taken
                    listener.onPurchaseError();
                }
            }
        });
    }

    /** Hands a paid purchase to the activity's onActivityResult, as the store's screen would. */
    private boolean deliverPaid(String packageName, String token) {
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("packageName", packageName);
            purchase.put("productId", productId);
            purchase.put("purchaseToken", token);
            Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", purchase.toString());

            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, PURCHASE_REQUEST_CODE, Activity.RESULT_OK, data);
            return true;
        } catch (InvocationTargetException e) {
            // The activity's own failure is not a store failure
            throw new RuntimeException(e.getCause());
        } catch (JSONException | NoSuchMethodException | IllegalAccessException e) {
            return false;
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
        activity = null;
        listener = null;
    }
}
