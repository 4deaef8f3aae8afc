/*
 * Gson model of one product in the shop's list. Prices come as strings, so callers must parse them
 * before doing sums, and stock is both a flag and a count. Absent keys leave the objects null,
 * inStock false and quantity 0. The setters let local code change the id, name, price, images and
 * quantity after parsing.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Product {
    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("name")
    String productName;
    @Expose
    @SerializedName("price")
    String price;
    @Expose
    @SerializedName("regular_price")
    String regularPrice;
    @Expose
    @SerializedName("price_html")
    String price_html;
    @Expose
    @SerializedName("description")
    String description;
    /**
     * getpImages returns this list itself, so changes made to it change the product.
     */
    @Expose
    @SerializedName("images")
    List<PImage> pImages;
    @Expose
    @SerializedName("in_stock")
    boolean inStock;
    @Expose
    @SerializedName("stock_quantity")
    int quantity;
    /**
     * Ids of the product's variations, in the order the server sends them.
     */
    @Expose
    @SerializedName("variations")
    ArrayList<Integer> variations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getPrice_html() {
        return price_html;
    }

    public String getDescription() {
        return description;
    }

    public List<PImage> getpImages() {
        return pImages;
    }

    public void setpImages(List<PImage> pImages) {
        this.pImages = pImages;
    }

    public boolean getInStock() {
        return inStock;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ArrayList<Integer> getVariations() {
        return variations;
    }
}
