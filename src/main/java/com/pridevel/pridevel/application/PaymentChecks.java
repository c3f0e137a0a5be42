/*
 * Answers which product a payment belongs to by comparing one fixed payment key with each
 * product's Google and Amazon keys.
 */
package com.pridevel.pridevel.application;

public class PaymentChecks {
    public static Boolean isCoursePayment() {
        return "languagesGooglePayment".equals( "courseGooglePayment" ) ||
                "languagesGooglePayment".equals( "courseAmazonPayment" );
    }

    public static Boolean isFlashcardPayment() {
        return "languagesGooglePayment".equals( "flashcardGooglePayment" ) ||
                "languagesGooglePayment".equals( "flashcardAmazonPayment" );
    }

    public static Boolean isQuizPayment() {
        return "languagesGooglePayment".equals( "quizGooglePayment" ) ||
                "languagesGooglePayment".equals( "quizAmazonPayment" );
    }

    public static Boolean isLanguagesPayment() {
        // The first comparison matches the fixed key, so only this check returns true; the other
        // three return false.
        return "languagesGooglePayment".equals( "languagesGooglePayment" ) ||
                "languagesGooglePayment".equals( "languagesAmazonPayment" );
    }
}
