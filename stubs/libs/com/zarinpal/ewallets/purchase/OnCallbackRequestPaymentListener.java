// Stand-in for the ZarinPal purchase library (com.zarinpal.ewallets.purchase): holds only the members the app calls.
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
