/*
 * Holds one order as Gson reads it, with nested billing and shipping objects and its line items.
 * Every field is read-only after parsing.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Orders {
    @Expose
    @SerializedName("number")
    String orderNumber;
    @Expose
    @SerializedName("status")
    String status;
    /**
     * The total is kept as a string, so callers must parse it before any arithmetic.
     */
    @Expose
    @SerializedName("total")
    String totalPrice;
    @Expose
    @SerializedName("billing")
    Billing billing;
    @Expose
    @SerializedName("shipping")
    Shipping shipping;
    /**
     * Maps the JSON "line_items" array and is null when that key is absent.
     */
    @Expose
    @SerializedName("line_items")
    List<OrdersItem> ordersItems;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public Billing getBilling() {
        return billing;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public List<OrdersItem> getOrdersItems() {
        return ordersItems;
    }
}
