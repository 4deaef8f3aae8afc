/*
 * Holds update details: a version string, a flag and a link, each mapped by @SerializedName. None
 * of them has @Expose, and isUdate stays false when its key is missing.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.SerializedName;

public class Update {

    @SerializedName("version")
    String version;
    @SerializedName("is_update")
    boolean isUdate;
    @SerializedName("update_link")
    String updateLink;



    public String getVersion() {
        return version;
    }

    public boolean isUdate() {
        return isUdate;
    }

    public String getUpdateLink() {
        return updateLink;
    }
}
