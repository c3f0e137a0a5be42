// Stand-in for the payment library's listener: what a PaymentClient reports back.
package com.pridevel.topgradepayment;

import android.os.Bundle;

public interface PaymentListener {

    /** The store could not be reached, or a purchase ended without payment. */
    void onPurchaseError();

    /** The product's price, as the store shows it. */
    void onPriceLoaded(String price);

    /** The client is ready for purchases. */
    void onSetupComplete(Bundle savedInstanceState);
}
