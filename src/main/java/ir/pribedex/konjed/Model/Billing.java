/*
 * Gson model of a billing block that maps first_name, last_name and phone to read-only fields,
 * which stay null when a key is absent.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Billing {
    @Expose
    @SerializedName("first_name")
    String firstName;
    @Expose
    @SerializedName("last_name")
    String lastName;
    @Expose
    @SerializedName("phone")
    String phooneNumber;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhooneNumber() {
        return phooneNumber;
    }
}
