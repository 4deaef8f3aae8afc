/*
 * Gson model of a customer: an id, the names and the nested billing and shipping objects, each
 * filled from the JSON key of the same name. Absent keys leave the objects null and id at 0.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {
    @Expose
    @SerializedName("id")
    int id;
    @Expose
    @SerializedName("first_name")
    String firstName;
    @Expose
    @SerializedName("last_name")
    String lastName;
    @Expose
    @SerializedName("billing")
    Billing billing;
    @Expose
    @SerializedName("shipping")
    Shipping shipping;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Billing getBilling() {
        return billing;
    }

    public Shipping getShipping() {
        return shipping;
    }
}
