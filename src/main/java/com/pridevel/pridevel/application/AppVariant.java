/*
 * Reports whether this build is the language-learning variant by delegating to
 * PaymentChecks.isLanguagesPayment(), so the two checks always agree.
 */
package com.pridevel.pridevel.application;

/**
 * Which variant of the app this build is.
 */
public class AppVariant {

    /**
     * True for the language learning variant.
     */
    public static boolean isLanguageLearning() {
        return PaymentChecks.isLanguagesPayment();
    }
}
