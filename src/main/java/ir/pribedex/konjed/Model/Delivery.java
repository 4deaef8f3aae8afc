/*
 * Holds the JSON "cost" object as a Cost, exposed read-only.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.SerializedName;

public class Delivery {

    @SerializedName("cost")
    private Cost cost;

    public Cost getCost() {
        return cost;
    }
}
