// Stand-in for the payment library's client: sells one subscription product. Only the members the
// app calls.
package com.pridevel.topgradepayment;

import android.app.Activity;
import android.content.Context;

public interface PaymentClient {

    /** The price text loaded by setup; empty until then. */
    String getPriceText();

    /**
     * Connects to the store for productId; the listener hears onSetupComplete and onPriceLoaded,
     * or onPurchaseError when the store cannot be reached. A paid purchase comes back to the
     * activity's onActivityResult under request code 1001 with INAPP_PURCHASE_DATA.
     */
    void setup(Activity activity, PaymentListener listener, String base64PublicKey, String productId, Context context);

    /** Buys the product for the app with this package name. */
    void purchase(String packageName);

    /** Lets go of the activity and listener; nothing is reported afterwards. */
    void dispose();
}
