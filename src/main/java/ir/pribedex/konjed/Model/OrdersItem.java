/*
 * Holds one order line: a name, an int quantity and a price kept as a string. It is Serializable,
 * so it can go through Java serialization.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrdersItem implements Serializable {

    @Expose
    @SerializedName("name")
    String ordersItemName;
    @Expose
    @SerializedName("quantity")
    int quantity;
    @Expose
    @SerializedName("price")
    String ordersItemPrice;

    public String getOrdersItemName() {
        return ordersItemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getOrdersItemPrice() {
        return ordersItemPrice;
    }
}
