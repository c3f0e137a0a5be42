// Stand-in for the payment library's factory. There is no store here: the product is listed at a
// price, and every purchase ends unpaid (the listener hears onPurchaseError). Only a test's own
// call to approveNextPurchase lets the next purchase come back paid.
package com.pridevel.topgradepayment;

public final class PaymentClients {

    /** The price the stand-in store lists the product at. */
    public static final String DEFAULT_LISTED_PRICE = "$0.99";

    private static String listedPrice = DEFAULT_LISTED_PRICE;
    private static String approvedPurchaseToken;

    private PaymentClients() {
        throw new AssertionError("No instances");
    }

    public static PaymentClient create() {
        return new StandInPaymentClient();
    }

    /** Test hook: the price the store lists; null means the store cannot be reached. */
    public static synchronized void setListedPrice(String price) {
        listedPrice = price;
    }

    /** Test hook: the next purchase comes back paid, with this purchase token. */
    public static synchronized void approveNextPurchase(String purchaseToken) {
        approvedPurchaseToken = purchaseToken;
    }

    static synchronized String listedPrice() {
        return listedPrice;
    }

    /** The approved purchase token, once; null when no purchase was approved. */
    static synchronized String takeApprovedPurchase() {
        String token = approvedPurchaseToken;
        approvedPurchaseToken = null;
        return token;
    }
}
