/*
 * Holds a coupon as Gson reads it, and every field is exposed read-only through a getter. Int
 * fields such as amount, usage_count and usage_limit become 0 when missing from the JSON, and
 * free_shipping becomes false. date_expires stays an unparsed string.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coupon {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("amount")
    private int amount;

    /**
     * Kept as raw text; callers compare it against whatever values the server sends.
     */
    @Expose
    @SerializedName("discount_type")
    private String discount_type;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("date_expires")
    private String date_expires;

    @Expose
    @SerializedName("usage_count")
    private int usage_count;

    @Expose
    @SerializedName("usage_limit")
    private int usage_limit;

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public String getDescription() {
        return description;
    }

    public String getDate_expires() {
        return date_expires;
    }

    public int getUsage_count() {
        return usage_count;
    }

    public int getUsage_limit() {
        return usage_limit;
    }

    public boolean getFree_shipping() {
        return free_shipping;
    }

    /**
     * Its declaration comes after the getter, which does not matter to Gson.
     */
    @Expose
    @SerializedName("free_shipping")
    private boolean free_shipping;



}
