// Stand-in for the ZarinPal purchase library (com.zarinpal.ewallets.purchase): holds only the members the app calls.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.net.Uri;

/**
 * The payment gateway, standing in unpaid: a payment request always fails and a payment coming
 * back from the gateway is not paid. Only a test may mark the next payment as paid, with
 * {@link #setPaidForTest(String, long)}; the app never does.
 */
public class ZarinPal {

    /** The status the gateway gives a request it refuses. */
    private static final int STATUS_FAILED = -1;

    private static String paidRefIdForTest;
    private static long paidAmountForTest;

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /**
     * Always answers with a failure status and no gateway address.
     */
    public void startPayment(PaymentRequest paymentRequest, OnCallbackRequestPaymentListener listener) {
        // The library sends the request to the gateway; this stub never does and always reports
        // failure.
        listener.onCallbackResultPaymentRequest(STATUS_FAILED, null, null, null);
    }

    /**
     * Does nothing without a return address. With one, answers not paid, unless a test marked
     * this payment paid: then answers paid with that reference and amount, once.
     */
    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        if (uri == null) {
            return;
        }
        if (paidRefIdForTest == null) {
            listener.onCallbackResultVerificationPayment(false, null, null);
            return;
        }
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setAmount(paidAmountForTest);
        String refID = paidRefIdForTest;
        paidRefIdForTest = null;
        paidAmountForTest = 0;
        listener.onCallbackResultVerificationPayment(true, refID, paymentRequest);
    }

    /**
     * For tests only: the next verification of a return address answers paid, with this
     * reference and a payment request of this amount.
     */
    public static void setPaidForTest(String refId, long amount) {
        paidRefIdForTest = refId;
        paidAmountForTest = amount;
    }
}
