/*
 * Gson model of a cost entry with an id, a label and an int price read from the JSON key "value".
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.SerializedName;

public class Cost {

    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private int price;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getPrice() {
        return price;
    }
}
