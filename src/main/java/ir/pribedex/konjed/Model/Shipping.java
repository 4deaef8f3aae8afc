/*
 * Holds just the "address_1" line of a shipping address; no other JSON fields are mapped.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Shipping {
    @Expose
    @SerializedName("address_1")
    String Address;

    public String getAddress() {
        return Address;
    }
}
