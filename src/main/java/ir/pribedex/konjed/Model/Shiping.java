/*
 * Reads the JSON "settings" object as a Delivery, which in turn holds the cost.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.SerializedName;

public class Shiping {

    @SerializedName("settings")
    private Delivery settings;

    public Delivery getSettings() {
        return settings;
    }
}
