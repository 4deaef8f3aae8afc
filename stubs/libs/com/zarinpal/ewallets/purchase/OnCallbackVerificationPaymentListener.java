// Stand-in for the ZarinPal purchase library (com.zarinpal.ewallets.purchase): holds only the members the app calls.
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
