// Stand-in for the ZarinPal purchase library (com.zarinpal.ewallets.purchase): holds only the members the app calls.
package com.zarinpal.ewallets.purchase;

/**
 * What is to be paid at the gateway.
 */
public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
