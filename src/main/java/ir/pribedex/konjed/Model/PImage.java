/*
 * Wraps one image entry, keeping only its "src" URL, which can be read or replaced.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PImage {
    @Expose
    @SerializedName("src")
    String pImgUrl ;

    public String getpImgUrl() {
        return pImgUrl;
    }

    public void setpImgUrl(String pImgUrl) {
        this.pImgUrl = pImgUrl;
    }
}
