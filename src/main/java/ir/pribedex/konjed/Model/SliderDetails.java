/*
 * Holds the "acf" block: nested update details and a shop_status flag. shopStatus has no @Expose,
 * so a Gson set to require @Expose skips it and it stays false.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SliderDetails {
    @Expose
    @SerializedName("app_update")
    Update update;

    public Update getUpdate() {
        return update;
    }

    public boolean getShopStatus() {
        return shopStatus;
    }

    @SerializedName("shop_status")

    boolean shopStatus;

}
